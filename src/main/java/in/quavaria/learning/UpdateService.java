/*
 * Uploads a video file to Google Drive in the background, then registers it with the app's
 * backend. onHandleIntent reads the user and state ids from ProfileDB and the path, title, token,
 * position and creation time from the intent, then starts the task AsyncTask. The task opens a
 * resumable Drive session with a metadata POST and streams the file with a PUT, updating a
 * notification, the static progress views and the stored percent. onPostExecute stores the Drive
 * id, and uploadVideo posts the stored video details to the backend. ProfileDB rows keyed by
 * creation time move through status 1, then 2, then 3, or 11 on failure.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {
    HttpResponse httpResponse;
    String status;
    String message;
    /**
     * Request values copied from the latest intent; the task and uploadVideo read these shared
     * fields, not their own copies.
     */
    String accessToken = "";
    String creationTime;
    String title;
    String path;
    NotificationManager notificationManager;
    /**
     * Set in the finally block of putFileWithUploadID to the number of file bytes written to the
     * connection, counted from the start position.
     */
    long bytesUploaded = 0;
    boolean isRunning = false;
    ProfileDB profileDb;
    String userId = "";
    String position = "";
    /**
     * Static views that onProgressUpdate writes to on the main thread; setProgressViews must have
     * assigned them before the first progress update arrives.
     */
    static TextView progressText;
    static ProgressBar progressBar;
    String requestId = "";
    String StateId;

    /**
     * Registers the screen's progress text and bar so that every running task reports its percent
     * to the same pair of views.
     */
    static void setProgressViews(TextView progressText, ProgressBar progressBar) {
        UpdateService.progressText = progressText;
        UpdateService.progressBar = progressBar;
    }

    public UpdateService() {
        super("UpdateService");

        profileDb = new ProfileDB(this);
    }

    @SuppressLint("WrongThread")
    @Override
    protected void onHandleIntent(Intent intent) {
        // Column 0 holds the user id and column 7 the state id; with several rows the last row
        // wins, and a null or empty cursor leaves userId "" and StateId null.
        Cursor userDetails = profileDb.getUserID();
        if (userDetails != null) {
            while (userDetails.moveToNext()) {
                StateId = userDetails.getString(7);
                userId = userDetails.getString(0);
            }
        }

        creationTime = intent.getStringExtra("ctime");
        path = intent.getStringExtra("finalpath");
        title = intent.getStringExtra("title");
        accessToken = intent.getStringExtra("token");
        position = intent.getStringExtra("position");
        requestId = intent.getStringExtra("request_id");
        // Integer.parseInt throws if the "position" extra is missing or not numeric, before any
        // upload starts.
        MyObject myObject = new MyObject(path, Integer.parseInt(position));
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        // executeOnExecutor returns at once, so onHandleIntent ends while the upload runs on the
        // thread pool, and tasks from several intents can run side by side.
        new task().executeOnExecutor(executor, myObject);

    }


    /**
     * position carries the list position from the "position" extra; it is the row passed to
     * notifyItemChanged.
     */
    private class MyObject {
        private String finalpath;
        private int position;

        MyObject(String finalpath, int position) {
            this.finalpath = finalpath;
            this.position = position;
        }
    }

    /**
     * Takes one MyObject and publishes progress as strings (percent, a flag "1", list position).
     * Its result is "driveId#creationTime" on success and null on any failure or cancellation.
     */
    public class task extends AsyncTask<MyObject, String, String> {

        private WeakReference<MyObject> myObjectWeakReference;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the upload and marks the row for this creation time
            // as status 1.
            profileDb.updatestatus(1, creationTime);
        }

        @Override
        protected String doInBackground(MyObject... myObjects) {
            // Kept so that onProgressUpdate and onPostExecute can read the list position after
            // doInBackground returns.
            myObjectWeakReference = new WeakReference<>(myObjects[0]);
            String path = myObjectWeakReference.get().finalpath;
            File f = new File(path);
            String fileName = f.getName();
            String contentLength = String.valueOf(f.length());
            String mimeType = "video/mp4";

            Log.d("a", "[sendResumableHttpRequest] fileName : " + fileName);
            Log.d("a", "[sendResumableHttpRequest] contentLength : " + contentLength);
            Log.d("a", "[sendResumableHttpRequest] mimeType : " + mimeType);
            try {
                // First step of the Drive resumable protocol: a POST carrying only JSON metadata,
                // while the X-Upload headers announce the type and size of the bytes that the
                // later PUT sends.
                String url = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable";
                URL urlToRequest = new URL(url);
                HttpsURLConnection urlConnection = (HttpsURLConnection) urlToRequest.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);


                urlConnection.setConnectTimeout(3000);

                urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                urlConnection.setRequestProperty("X-Upload-Content-Type", mimeType);
                urlConnection.setRequestProperty("X-Upload-Content-Length", String.format(Locale.ENGLISH, "%d", f.length()));
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                String jsonBody;
                // Takes the host part after "//" and picks which parent folder id the metadata
                // JSON names.
                String serverSplit = "https://videoportal.example".split("//")[1];
                if (serverSplit.equals("videoportal.example"))
                    jsonBody = "{\"name\": \"" + fileName + "\", \"parents\": [\"YOUR_DRIVE_FOLDER_ID\"]}";
                else
                    jsonBody = "{\"name\": \"" + fileName + "\", \"parents\": [\"YOUR_TEST_DRIVE_FOLDER_ID\"]}";

                // The length counts jsonBody's bytes in the default charset, which matches the
                // bytes written at the next step.
                urlConnection.setRequestProperty("Content-Length", String.format(Locale.ENGLISH, "%d", jsonBody.getBytes().length));

                Log.e("conn", "" + urlConnection);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(jsonBody.getBytes());

                outputStream.close();
                urlConnection.connect();

                // The session URI comes back in the Location header. For "...&upload_id=XYZ",
                // splitting on "upload_id" gives "=XYZ" and removing '=' leaves "XYZ". A null
                // header throws here, which the catch below turns into a null result.
                String location = urlConnection.getHeaderField("Location");
                Log.e("location", "" + location);
                String upload_id = "";
                if (location.contains("upload_id")) {
                    upload_id = location.split("upload_id")[1];
                    upload_id = upload_id.replace("=", "");
                    Log.e("a", "" + upload_id);
                }
                Log.e("range", "a" + urlConnection.getHeaderFields());
                Log.e("path", "a" + path);

                // A start position of 0 asks putFileWithUploadID to send the whole file in one
                // PUT.
                String fileId = putFileWithUploadID(path, accessToken, 0, upload_id, myObjectWeakReference.get().position);
                // putFileWithUploadID returns the literal "id" when it got no Drive file id, so
                // that value is mapped to null here. A real id is joined to creationTime: "abc"
                // and "12345" give "abc#12345", which onPostExecute splits on '#'.
                if (fileId != null && !fileId.equals("id")) {
                    fileId = fileId+"#"+creationTime;
                } else {
                    fileId = null;
                }
                return fileId;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("a", "exception");
            }
            return null;
        }


        /**
         * Streams the file to the session and returns the "id" field from Drive's JSON reply. It
         * returns " " when the reply has no id, null when the upload is cancelled, and "id" when
         * there is no body, the response is not 200, or an exception occurs.
         */
        private String putFileWithUploadID(String path, String accessToken, long startPosition, String uploadID, final int position) {
            {
                // The flag stays true until uploadVideo sees the backend's "Success".
                MyApplication.isUploading = true;
                Log.e("a", "[putFileWithUploadID] +++");
                File f = new File(path);

                String fileName = f.getName();
                String contentLength = String.valueOf(f.length());
                String mimeType = "video/mp4";

                Log.e("a", "[putFileWithUploadID] fileName : " + fileName);
                Log.d("a", "[putFileWithUploadID] contentLength : " + contentLength);
                Log.d("a", "[putFileWithUploadID] mimeType : " + mimeType);
                String url = "https://www.googleapis.com/upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadID;

                long totalBytesFromDataInputStream = startPosition;

                try {
                    HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("PUT");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    urlConnection.setRequestProperty("Content-Type", "video/mp4");
                    urlConnection.setConnectTimeout(3000);
                    if (startPosition == 0) {
                        // The file's length is sent up front, so the bytes go out as they are
                        // written instead of being buffered in memory until the end.
                        urlConnection.setFixedLengthStreamingMode(f.length());
                        String contentRange = "bytes " + (startPosition + 1) + "-" + (Long.parseLong(contentLength) - 1) + "/" + contentLength;
                        Log.e("a", "Content-Range : " + contentRange);
                        urlConnection.setDoOutput(true);

                    } else {

                        // Resume branch, traced for a 1000-byte file with startPosition 499: it
                        // becomes 500, the fragment length is 500 and the header reads "bytes
                        // 500-999/1000".
                        startPosition += 1;
                        long contentLengthOfFragment = Long.parseLong(contentLength) - startPosition;
                        urlConnection.setRequestProperty("Content-Length", "*/");
                        String contentRange = "bytes " + startPosition + "-" + (Long.parseLong(contentLength) - 1) + "/" + Long.parseLong(contentLength);
                        urlConnection.setRequestProperty("Content-Range", contentRange);
                        Log.d("a", "[putFileWithUploadID] Content-Length : " + String.valueOf(contentLengthOfFragment));
                        Log.d("a", "[putFileWithUploadID] Content-Range : " + contentRange);
                    }

                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder notificationBuilder = null;
                    // API 26 and later require a notification channel; older versions use the
                    // builder without one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_LOW);

                        notificationChannel.enableVibration(false);
                        notificationManager.createNotificationChannel(notificationChannel);

                        notificationBuilder = new NotificationCompat.Builder(UpdateService.this, notificationChannel.getId());
                        Log.e("ifcon", "a");

                    } else {

                        notificationBuilder = new NotificationCompat.Builder(UpdateService.this);
                        Log.e("elsecon", "a");

                    }

                    Intent notificationIntent = new Intent(UpdateService.this, Dashboard_activity.class).putExtra("frag", "v");
                    // A tap on the notification opens Dashboard_activity with the extra frag=v.
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 2, notificationIntent, 0);
                    final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.myapp_icon);
                    notificationBuilder.setSmallIcon(R.drawable.ic_file_upload_black_24dp)
                            .setContentTitle(title).setContentText("").setPriority(NotificationCompat.PRIORITY_LOW).setProgress(100, 0, false).setOngoing(true)
                            .setLargeIcon(bitmap);
                    notificationBuilder.setContentIntent(pendingIntent);

                    notificationBuilder.setAutoCancel(true);

                    // The notification id is creationTime parsed as a long and cast to int. Every
                    // later notify and cancel call uses the same conversion, so they all reach
                    // this one notification.
                    long id = Long.parseLong(creationTime);
                    notificationManager.notify((int) id, notificationBuilder.build());

                    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                    DataInputStream inputStream = new DataInputStream(new FileInputStream(f));
                    int bytesRead = -1;
                    // The file is copied in chunks of up to 1024 bytes. After each chunk is
                    // written, waitIfPaused can block the loop until the upload is resumed.
                    byte[] buffer = new byte[1024];
                    // Read data from the video file and write it into the connection output stream.

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        // Skipping is done by counting startPosition down by each chunk. With 1500
                        // and full chunks, the first chunk leaves 476 and is skipped; the second
                        // reaches -548 and is written in full.
                        if (startPosition > 0) {
                            // Skip chunks the server already received.
                            startPosition = startPosition - bytesRead;
                            if (startPosition < 0) {
                                outputStream.write(buffer, 0, bytesRead);
                                totalBytesFromDataInputStream += bytesRead;
                                {
                                    try {

                                        MyApplication.uploadControl.waitIfPaused();

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {

                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesFromDataInputStream += bytesRead;

                            {
                                try {
                                    MyApplication.uploadControl.waitIfPaused();

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }


                        // Cancellation is checked after every chunk. It removes the notification
                        // and returns null, which doInBackground passes on as null, so
                        // onPostExecute stores status 11.
                        if (!MyApplication.uploadControl.isCancelled()) {
                            long total = totalBytesFromDataInputStream;
                            Log.e("uploaded", "data" + total);
                            String notificationId = creationTime;

                            // Integer percent of bytes sent: 512 of 2048 bytes gives 512*100/2048
                            // = 25.
                            String calculationPercent = String.valueOf(total * 100 / Integer.parseInt(contentLength));
                            notificationBuilder.setContentText(calculationPercent + "/" + 100);
                            notificationBuilder.setProgress(100, (int) (total * 100 / Integer.parseInt(contentLength)), false);

                            // Sends the percent, the flag "1" and the list position to
                            // onProgressUpdate on the main thread.
                            publishProgress(String.valueOf(total * 100 / Integer.parseInt(contentLength)), "" + 1, position + "");
                            notificationManager.notify((int) Long.parseLong(notificationId), notificationBuilder.build());
                        } else {

                            Log.e("uploaded3", "data");
                            notificationManager.cancel((int) Long.parseLong(creationTime));

                            return null;
                        }

                    }
                    // The ongoing notification is removed once all chunks are written, before the
                    // server's reply is read.
                    notificationManager.cancel((int) Long.parseLong(creationTime));
                    Log.e("upload", "100 percent completed");
                    outputStream.flush();
                    outputStream.close();
                    // getResponseCode completes the request. Only a 200 reply has its body read,
                    // so any other code leaves result empty and the method returns "id".
                    int responsecode = urlConnection.getResponseCode();
                    Log.e("upload", "after connect" + responsecode);
                    String result = "";
                    if (responsecode == HttpURLConnection.HTTP_OK) {
                        Log.e("upload", "ok");
                        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        String resultString = "";
                        while ((resultString = reader.readLine()) != null) {
                            result += resultString;
                        }
                    } else {
                        Log.e("upload", "not ok");
                    }


                    Log.e("respcode", "response : " + responsecode);
                    String range = urlConnection.getHeaderField("Range");

                    Log.e("range", "a" + urlConnection.getHeaderFields());
                    Log.e("range2", "a" + range);
                    if (range != null && range.length() > 0) {
                        String receivedBytesRange = range.split("-")[1];
                    }

                    Log.e("resp", "response : " + result);
                    if (result.length() != 0) {

                        JSONObject json = new JSONObject(result);
                        String driveFileId = " ";
                        try {
                            driveFileId = json.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return driveFileId;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure, the bytes written so far are still recorded before the
                    // method falls through to return "id".
                    bytesUploaded = totalBytesFromDataInputStream;
                    Log.d("a", "[putFileWithUploadID] totalBytesFromDataInputStream:" + totalBytesFromDataInputStream);
                } finally {
                    // Runs on every exit so the uploaded byte count is always stored.
                    Log.e("recieved", "finally" + totalBytesFromDataInputStream);
                    bytesUploaded = totalBytesFromDataInputStream;
                }
                Log.d("a", "[putFileWithUploadID] ---");
                // Reached without a Drive id; doInBackground maps this value to null.
                return "id";
            }
        }


        /**
         * Runs on the main thread. It stores values[0] as the row's percent, mirrors it in the
         * static views, and refreshes the adapter row once it reaches 100.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            double val = Double.parseDouble(values[0]);
            int percent = (int) val;
            profileDb.updatepercent(String.valueOf(percent), creationTime);
            progressText.setText("" + percent);
            progressBar.setProgress(percent);
            if (percent == 100) {
                Upload_Video_fragment.bd.notifyItemChanged(myObjectWeakReference.get().position);
            }
            values[1].equals("0");

        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                // strings[0] is the Drive id and strings[1] the creation time that keys the
                // ProfileDB row and the notification.
                String[] strings = s.split("#");
                Log.e("token", "" + strings[0]);
                profileDb.updatedriveid(strings[0], strings[1]);
                // Status 2 marks the file as stored on Drive, before the backend has been told.
                profileDb.updatestatus(2, strings[1]);

                long val = Long.parseLong(strings[1]);
                notificationManager.cancel((int) val);
                // The creation time is passed as gid, the key uploadVideo uses to load the row and
                // later set status 3.
                uploadVideo(userId, strings[1], StateId, myObjectWeakReference.get().position);
            } else {
                long val = Long.parseLong(creationTime);
                // notificationManager is assigned only in putFileWithUploadID, so it is still
                // null when the metadata POST step threw.
                if (notificationManager != null)
                    notificationManager.cancel((int) val);
                // Status 11 marks a failed or cancelled Drive upload for this creation time.
                profileDb.updatestatus(11, creationTime);

            }
            // Runs in both branches so the list row shows the new status.
            Upload_Video_fragment.bd.notifyItemChanged(myObjectWeakReference.get().position);

        }
    }


    /**
     * Posts the video's stored details as a multipart form to the backend and sets status 3 on
     * success. The form's state_id comes from the StateId field, and gid is the creation time used
     * as the row key.
     */
    public void uploadVideo(final String UID, final String gid, final String stateId, final int pos) {
        class UploadVideo extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                // Only the backend's "Success" status counts; another status, or null when the
                // request or the JSON parsing failed, leaves the row on Drive (2).
                if ("Success".equals(s)) {
                    MyApplication.isUploading = false;
                    Toast.makeText(UpdateService.this, "Video uploaded successfully!!!", Toast.LENGTH_LONG).show();

                    profileDb.updatestatus(3, gid);
                    Upload_Video_fragment.bd.notifyItemChanged(pos);

                } else {

                    Toast.makeText(UpdateService.this, "something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                String url = strings[0];

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost(url);
                Cursor cur = null;
                try {


                    // Columns used: 0 title, 1 description, 2 "subject#request", 3 class, 4
                    // language, 5 topic, 10 Drive URL. A column 2 value of "7#42" sends subject_id
                    // 7 and request_id 42.
                    cur = profileDb.getVideosingle(gid);
                    cur.moveToNext();


                    // With no matching row, the POST is sent without a body.
                    if (cur.getCount() > 0) {
                        HttpEntity httpEntity = MultipartEntityBuilder.create()
                                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                                .addTextBody("description", cur.getString(1))
                                .addTextBody("title", cur.getString(0))
                                .addTextBody("subject_id", cur.getString(2).split("#")[0])
                                .addTextBody("topic_id", cur.getString(5))
                                .addTextBody("language_id", cur.getString(4))
                                .addTextBody("class_id", cur.getString(3))
                                .addTextBody("user_id", UID)
                                .addTextBody("drive_url", cur.getString(10))
                                .addTextBody("request_id", cur.getString(2).split("#")[1])
                                .addTextBody("state_id", String.valueOf(StateId))
                                .build();

                        request.setEntity(httpEntity);
                    }
                } finally {
                    if (cur != null) cur.close();
                }
                try {

                    // The reply must be JSON with "message" and "status". Both go into the service
                    // fields, and status is returned to onPostExecute.
                    httpResponse = httpClient.execute(request);
                    HttpEntity resEntity = httpResponse.getEntity();
                    final String response_str = EntityUtils.toString(resEntity);

                    Log.e("response", response_str);

                    JSONObject jsonObject = new JSONObject(response_str);
                    message = jsonObject.getString("message");
                    status = jsonObject.getString("status");
                    return status;

                } catch (ClientProtocolException ex) {
                    ex.printStackTrace();
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

        }

        String url = "https://videoportal.example/" + "upload_video/";
        UploadVideo uploadVideo = new UploadVideo();
        // execute uses AsyncTask's default serial executor, and onPostExecute shows the outcome as
        // a toast.
        uploadVideo.execute(url);

    }

}
