/*
 * Backs a RecyclerView list that shows either videos or books from one row layout, chosen by
 * listType. Each row shows either its video section or its PDF section. Tapping a video launches
 * PlayVideoActivity with the row's details, and tapping a book opens its PDF link in a viewer.
 * There are two download paths: DownloadFile streams a file into an AppDownloads folder with a
 * progress dialog, and DownloadPdf hands a URL to the system DownloadManager. Storage permission
 * is requested with code 12, after which onRequestPermissionsResult downloads the book that the
 * last book tap stored in pdfLink and bookName.
 */
package in.quavaria.learning;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the permission-result callback so that request code 12 can start a download from
 * inside the adapter.
 */
public class videopdfadapter_new extends RecyclerView.Adapter<videopdfadapter_new.MyViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Selects what the list shows: 1 for videoList, 2 for bookList; any other value gives an empty
     * list.
     */
    int listType;

    /**
     * The raw '#'-joined constructor string, passed unchanged to PlayVideoActivity as the "data"
     * extra.
     */
    String dataString;
    /**
     * Link and name of the last tapped book, kept so the permission callback can download it once
     * access is granted.
     */
    String pdfLink, bookName;
    AlertDialog.Builder alertBuilder;
    Context context;
    List<String> labels = new ArrayList<>();
    List<Integer> integerList = new ArrayList<>();
    ProfileDB profileDb;
    int counter = 0;
    /**
     * Shared dialog that DownloadFile shows and updates; it is recreated in onCreateViewHolder.
     */
    ProgressDialog progressDialog;
    Handler handler;
    int subjectId;
    String subjectName;
    String classId;
    String stateId;
    List<Booklist> bookList = new ArrayList<>();
    List<VideoList> videoList = new ArrayList<>();

    /**
     * Parses data as subjectId#subjectName#classId#stateId, e.g. "5#Maths#10#2" gives subjectId 5,
     * subjectName "Maths", classId "10" and stateId "2".
     */
    public videopdfadapter_new(Context context, int listType, String data, List<Booklist> bookList, List<VideoList> videoList) {
        this.context = context;
        this.listType = listType;
        this.bookList = bookList;
        this.videoList = videoList;
        dataString = data;
        // Needs at least four parts with a numeric first part, or the indexing or parseInt below
        // throws.
        String parts[] = data.split("#");
        subjectId = Integer.parseInt(parts[0]);
        subjectName = parts[1];
        classId = parts[2];
        stateId = parts[3];
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_child_content_new, parent, false);

        // Each new holder replaces these shared fields, so a later download uses the dialog made
        // by the most recent onCreateViewHolder call.
        progressDialog = new ProgressDialog(context);
        handler = new Handler();
        profileDb = new ProfileDB(context);
        return new MyViewHolder(view);
    }

    /**
     * Asks for both storage permissions under request code 12, the only code
     * onRequestPermissionsResult acts on.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                12);
    }


    /**
     * Requests write access first, then read access, one per call, with codes 2 and 1. Only when
     * both are already granted does it enqueue the user guide through DownloadPdf and show a
     * notice that the download has begun.
     */
    private void defaultPermissionCheck() {

        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            Log.e("requestCode", "2rrrr");
        } else if (readPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
            Log.e("requestCode", "1rrr");
        } else {
            DownloadPdf("https://staging.content.example/media/user_guide/app.pdf", "read");
            Log.e("requestCode", "3rrrrr");

            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle("Pdf download started !!!");
            alertBuilder
                    .setMessage("Please see downloading status\non notification and find pdf files on download folder")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alertDialog = alertBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Checks write access only; read access is not consulted before downloading.
     */
    private boolean hasWritePermission() {
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return writePermission == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Shows a fixed 1000 by 1000 pixel dialog with two choices for mediaLink. Read online opens
     * the media URL with an ACTION_VIEW intent; download asks for confirmation and then runs
     * DownloadFile to save the file as fileName.
     */
    private void opendialog(String mediaLink, String fileName) {
        Dialog dialog = new Dialog(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pdffun, null);
        dialog.setContentView(dialogView);
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(1000, 1000);
        ImageView cancel = dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout onlineReadLayout = dialogView.findViewById(R.id.onlineRead);
        LinearLayout downloadLayout = dialogView.findViewById(R.id.downloadVideo);

        onlineReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/media/" + mediaLink)));
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write access this only requests permission; any download after that
                // comes from onRequestPermissionsResult, which uses the stored pdfLink and
                // bookName.
                if (!hasWritePermission()) {
                    askForPermission();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle("Alert!");
                    builder.setMessage("Are you sure want to download this Attachment");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The download starts only when ConnectivityReceiver.isConnected() is
                            // true; otherwise a toast is shown and nothing runs.
                            if (ConnectivityReceiver.isConnected()) {
                                // Arguments are the URL, the target file name and a language tag
                                // that doInBackground reads into lang.
                                new DownloadFile().execute("https://content.example/media/" + mediaLink, fileName, "es");
                            } else {
                                Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Follows the AsyncTask lifecycle: onPreExecute shows the dialog on the UI thread,
     * doInBackground copies the URL's bytes to a file off that thread, publishProgress feeds
     * onProgressUpdate, and onPostExecute shows the returned message.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {
        private String fileName;
        private String folder;
        private boolean isDownloaded;

        /**
         * Returns a message instead of throwing: the saved path on success, or a fixed error text
         * when any exception is caught.
         */
        protected String doInBackground(String... aurl) {
            int count;

            try {

                URL url = new URL(aurl[0]);
                aurl[1].split("/");
                String lang = aurl[2];
                // connect() is called so that getContentLength can report the size used as the
                // divisor for the percentage below.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();

                // Opens a second stream from the URL for the body, buffered in 8192 bytes.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                fileName = aurl[1];
                // Files go to AppDownloads under the external storage root; mkdirs creates the
                // folder on first use.
                folder = Environment.getExternalStorageDirectory() + File.separator + "AppDownloads/";
                File directory = new File(folder);

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                byte data[] = new byte[1024];

                long total = 0;
                File outputFile = new File(directory, fileName);
                // Rejects names that resolve outside the folder, e.g. "../a.pdf" canonicalises to
                // the parent of AppDownloads, fails the prefix test and ends in the error message.
                String basePath = directory.getCanonicalPath() + File.separator;
                if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                OutputStream output = new FileOutputStream(outputFile);

                // Reads 1024-byte chunks until -1. total is a long, so total * 100 cannot
                // overflow; e.g. 512 of 2048 bytes gives 51200 / 2048 = 25 percent.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d("tag", "Progress: " + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                // Flushes and closes the output before returning, so the file holds every byte
                // written once the success message is shown.
                output.flush();
                output.close();
                input.close();
                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                // Any failure, including a rejected file name, becomes the generic message that
                // showResult displays.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                return "Something went wrong";

            }

        }


        protected void onProgressUpdate(String... progress) {
            // progress[0] is the whole-number percentage string sent by publishProgress.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }


        @Override
        protected void onPostExecute(String message) {
            showResult(message);
        }

        @Override
        protected void onPreExecute() {
            // Sets up the shared dialog as a non-cancelable horizontal bar before any bytes are
            // read, so the progress updates have a bar to fill.
            super.onPreExecute();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        private void showResult(String message) {
            // Dismisses the progress dialog and shows the result as a long toast.
            progressDialog.dismiss();

            Toast.makeText(context, message, Toast.LENGTH_LONG).show();


        }
    }

    /*-----------------------Download files into Downloads------------------------------*/

    public void DownloadPdf(String url, String fileName) {

        // Hands the download to the system DownloadManager. Spaces become underscores and ".pdf"
        // is appended, so "User Guide" is saved as User_Guide.pdf in the public Downloads folder.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        fileName = fileName.replace(" ", "_");

        //Title for your downloaded item
        request.setTitle(fileName);

        // HONEYCOMB is API 11; from that level on, media scanning is enabled and the title is set
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setTitle(fileName);
        }

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".pdf");

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        request.setMimeType("application/pdf");

        request.allowScanningByMediaScanner();
        // Allows the download over both mobile data and Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        assert manager != null;
        // The id returned by enqueue is discarded; the method returns as soon as the request is
        // queued.
        manager.enqueue(request);

    }


    @Override
    public int getItemCount() {
        if (listType == 1) {
            return videoList.size();
        } else if (listType == 2) {
            return bookList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 12 is handled here; codes 1 and 2 from defaultPermissionCheck get no follow-up
        // in this method.
        if (requestCode == 12) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in
            // askForPermission's array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted: start the download of the last clicked book.
                Toast.makeText(context, "Permission granted :)", Toast.LENGTH_LONG).show();
                new DownloadFile().execute("https://content.example/media/" + pdfLink, bookName, "es");
            } else {
                Toast.makeText(context, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                // A denial immediately asks again with the same code.
                askForPermission();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Any listType other than 1 binds as a book, but getItemCount yields no rows for values
        // other than 1 and 2.
        if (listType == 1) {
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.pdfLayout.setVisibility(View.GONE);
            videoList.get(position).getVideoid();
            holder.titleText.setText(videoList.get(position).getTitle());
            // Packs seven fields into the text, in the order video id, uploader, uploader id,
            // rating, update time, topic name and views, joined by '#'. The video listener reads
            // this text back as "video_detail".
            holder.videoIdText.setText(videoList.get(position).getVideoid() + "#" + videoList.get(position).getUploaded_by() + "#" +
                    videoList.get(position).getUploaded_by_id() + "#" + videoList.get(position).getRating() + "#" + videoList.get(position).getUpdatedon() + "#" + videoList.get(position).getTopic_name() + "#" + videoList.get(position).getViews());
            holder.descriptionText.setText(videoList.get(position).getDescription());
            holder.recordedLanguageText.setText("Language: " + videoList.get(position).getRecorded_language());
            holder.classNameText.setText("Class - " + videoList.get(position).getClass_name());
            holder.uploadedByText.setText(videoList.get(position).getUploaded_by());
            // Picasso loads the YouTube thumbnail for this video id into videoThumb.
            Picasso.get()
                    .load("https://img.youtube.com/vi/" + videoList.get(position).getVideoid() + "/0.jpg")
                    .into(holder.videoThumb);
        } else {
            holder.videoLayout.setVisibility(View.GONE);
            holder.pdfLayout.setVisibility(View.VISIBLE);
            // Wraps the name in HTML so Html.fromHtml renders it large with the medium smaller
            // below; e.g. "Physics" with medium "English" shows as Physics over (English).
            String bookName = "<big>" + bookList.get(position).getBookname() + "</big> <br> <small>(" + bookList.get(position).getMedium() + ")</small> <br>";
            holder.bookNameText.setText(Html.fromHtml(bookName));
        }

        // Both listeners are set on every row, but a GONE section takes no taps, so book rows only
        // reach this listener and video rows only the next one.
        holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped book for the permission callback before opening it.
                pdfLink = bookList.get(position).getPdflink();
                bookName = bookList.get(position).getBookname();
                if (pdfLink.split(":")[0].equals("https")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLink)));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://content.example/media/"+bookList.get(position).getPdflink())));
                }
            }
        });
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's texts as read back from the views, so video_detail is the
                // '#'-joined string set on videoIdText and record_lang includes the "Language: "
                // prefix.
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("data", dataString);
                intent.putExtra("video_detail", holder.videoIdText.getText().toString());
                intent.putExtra("title", holder.titleText.getText().toString());
                intent.putExtra("description", holder.descriptionText.getText().toString());
                intent.putExtra("record_lang", holder.recordedLanguageText.getText().toString());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds one row's views, looked up once per inflated row so that binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView videoThumb;
        ImageView videoIcon;
        RelativeLayout progressLayout;
        LinearLayout pdfLayout;
        ImageView pdfThumb;
        ProgressBar progressBar;
        TextView progressText;
        RelativeLayout videoLayout;
        TextView bookNameText;
        TextView titleText;
        TextView descriptionText;
        TextView recordedLanguageText;
        TextView classNameText;
        TextView videoIdText;
        TextView uploadedByText;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.appid);
            videoIcon = itemView.findViewById(R.id.videoic);
            progressLayout = itemView.findViewById(R.id.progresslayout);
            progressBar = itemView.findViewById(R.id.pb);
            progressText = itemView.findViewById(R.id.pbtext);
            videoLayout = itemView.findViewById(R.id.videolayout);
            pdfLayout = itemView.findViewById(R.id.pdflayout);
            pdfThumb = itemView.findViewById(R.id.pdfthumb);
            bookNameText = itemView.findViewById(R.id.bookname);
            titleText = itemView.findViewById(R.id.title);
            descriptionText = itemView.findViewById(R.id.description);
            recordedLanguageText = itemView.findViewById(R.id.recordedlang);
            classNameText = itemView.findViewById(R.id.class_name);
            videoIdText = itemView.findViewById(R.id.videoid);
            uploadedByText = itemView.findViewById(R.id.uploded);
        }
    }
}
