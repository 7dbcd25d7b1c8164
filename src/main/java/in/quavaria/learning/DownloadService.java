/*
 * Downloads one video for each queued intent into a hidden folder on external storage, resuming
 * from any partial file. It reports the percent done three ways: to the caller's ResultReceiver,
 * to an ongoing notification and to MyApplication.downloadprogress. The intent must carry the url,
 * video_id, title, notid (a numeric string) and receiver extras. MyApplication.downloadControl is
 * shared state that can pause the read loop or stop it between chunks. Success and failure are
 * recorded in ProfileDB as offline-video statuses 2 and 4, and onDestroy clears
 * MyApplication.isDownloading and removes the notification.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService
{

    public static final String ACTION_MyUpdate = "in.quavaria.learning.UPDATE";
    public static final String ACTION_MyIntentService = "in.quavaria.learning.RESPONSE";

    public static final String EXTRA_KEY_UPDATE = "EXTRA_UPDATE";
    public static final String EXTRA_KEY_IN = "EXTRA_IN";
    public static final String EXTRA_KEY_OUT = "EXTRA_OUT";
    private static BroadcastReceiver network;
    /**
     * Result code sent with each progress Bundle so the receiver can tell these updates apart from
     * other results.
     */
    public static final int UPDATE_PROGRESS = 8344;
    /**
     * Assigned in onHandleIntent and read again in onDestroy to cancel the same notification.
     */
    NotificationManager notificationManager;
    long notificationId;
    boolean finished = false;
    boolean destroyed = false;
    /**
     * Built during field initialization with the service as its context, and used for the status
     * writes on success and on failure.
     */
    ProfileDB profileDb = new ProfileDB(this);
    public DownloadService()
    {
        super("DownloadService");
    }

    @Override
    public void onDestroy()
    {
        MyApplication.isDownloading = false;

        destroyed = true;
        // Removes the progress notification even when the loop stopped early, for example after a
        // cancel break.
        notificationManager.cancel((int) notificationId);

        super.onDestroy();
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent)
    {
        String urlToDownload = intent.getStringExtra("url");
        String videoid = intent.getStringExtra("video_id");
        String title = intent.getStringExtra("title");

        // notid must parse as a long; it is cast to int for every notify and cancel call, so both
        // calls use the same narrowed id.
        notificationId = Long.parseLong(intent.getStringExtra("notid"));
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        ResultReceiver   receiver = intent.getParcelableExtra("receiver");
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator+".QuavaRiaLearning/.offlinevideos/";
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            ConnectivityReceiver.isConnected();
            String path=Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + ".QuavaRiaLearning/.offlinevideos/"+"."+videoid+".mp4";
            File videoFile = new File(path);
            int downloadedSize = 0;
            // resume a partial download from where the existing file ends
            if (videoFile.exists()) {
                // The existing length is both the Range start and the starting total, so a
                // 400-byte partial file requests bytes=400- and counts from 400.
                downloadedSize = (int) videoFile.length();
                connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");

            } else {
                videoFile.createNewFile();
            }
            connection.connect();
            connection.setConnectTimeout(3000);
            int fileLength = connection.getContentLength();

            // When resuming, getContentLength covers only the remaining bytes, so the file's
            // current size is added back: 600 remaining plus 400 on disk gives 1000.
            fileLength += videoFile.length();

            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream;
            // Append mode keeps the bytes already on disk; otherwise the stream opens the path
            // from the start.
            if (downloadedSize > 0) {
                outputStream = new FileOutputStream(videoFile, true);
            } else {
                outputStream = new FileOutputStream(path);
            }
            //is used to read the data from stream
            byte data[] = new byte[1024];
            long count ;
            long total = downloadedSize;




            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From Android O a notification needs a channel, so the builder is tied to this
                // channel's id there.
                NotificationChannel notificationChannel = new NotificationChannel("ID", "Name",NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new NotificationCompat.Builder(this,notificationChannel.getId());
                Log.e("ifcon","a");
            }
            else
            {
                notificationBuilder= new NotificationCompat.Builder(this);
                Log.e("elsecon","a");
            }

            Intent notificationIntent = new Intent(this, Dashboard_activity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, notificationIntent, 0);

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.myapp_icon);

            notificationBuilder.setSmallIcon(R.drawable.ic_file_download_black_24dp)
                    .setContentTitle(title)
                    .setContentText("")
                    .setPriority(NotificationCompat.PRIORITY_MIN)
            .setProgress(100, 0, false)
                    .setOngoing(true).setLargeIcon(icon);

                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setDefaults(0);
                notificationBuilder.setAutoCancel(true);
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify((int) notificationId, notificationBuilder.build());

            Log.e("ff","a");
            // Each chunk of up to 1024 bytes is added to total before the pause and cancel checks,
            // so the reported progress includes the chunk about to be written.
            while ( ( count = inputStream.read(data)) != -1)
            {
                total += count;
                Log.e("beforethread","a");
                try {
                    // Blocks here while the shared control is paused; an interrupt is only logged
                    // and the loop carries on.
                    MyApplication.downloadControl.waitIfPaused();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // On cancel the loop exits and the streams are still flushed and closed, which
                // leaves the partial file for a later Range resume.
                if (MyApplication.downloadControl.isCancelled())
                {
                    break;
                }
                    Log.e("inwhile","a");

                    Bundle resultData = new Bundle();
                    // Integer percent from the running total: with 500 of 1000 bytes this gives
                    // 50, which also drives the notification text and progress bar below.
                    resultData.putInt("progress", (int) (total * 100 / fileLength));
                    receiver.send(UPDATE_PROGRESS, resultData);
Log.e("pppp",String.valueOf(total*100/fileLength));
                    notificationBuilder.setContentText((int) (total * 100 / fileLength) + "/100");
                    notificationBuilder.setProgress(100, (int) (total * 100 / fileLength), false);
                    notificationManager.notify((int) notificationId, notificationBuilder.build());
                    String percentText = String.valueOf(total * 100 / fileLength) ;
                    MyApplication.downloadprogress = Integer.parseInt(percentText);
                // The text equals 100 once total reaches fileLength; then the notification is
                // removed, the row gets status 2 and a toast is shown.
                if (percentText.equals("100"))
                {
                    Log.e("100com","a");
                    notificationManager.cancel((int) notificationId);
                    profileDb.updateOfflinevideostatus(2,videoid);
                    Toast.makeText(DownloadService.this, "Downloaded successfully,You can find this video in offline session", Toast.LENGTH_LONG).show();

                }

                // Only count bytes are written, because the last read may fill just part of the
                // buffer.
                outputStream.write(data, 0, (int) count);

            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        }
        catch (IOException e) {

            e.printStackTrace();
        Log.e("execp","aaaaaaaaaa");
//          then notification manager cancles the notification
            notificationManager.cancel((int) notificationId);
            MyApplication.isDownloading = false;
            Cursor c = null;
            try {
                 // Reads the video's row and sets status 4 unless column 11 already holds status
                 // 3; the finally block closes the cursor even if the lookup throws.
                 c=profileDb.getOfflineVideoSingle(videoid);
                 c.moveToNext();
                if (c.getInt(11)!=3)
                    profileDb.updateOfflinevideostatus(4,videoid);
            }
            finally {
                if (c != null)
                    c.close();
            }

            }
        Log.e("execp","closed");
        finished = true;

        }
}
