/*
 * Shows either video rows or book rows in a RecyclerView, chosen by the mode passed in: mode 1
 * lists VideoList entries, mode 2 lists Booklist entries, and any other mode lists nothing. Both
 * kinds share one row layout, and binding hides the half that does not apply. Tapping a video
 * opens PlayVideoActivity with its details, and tapping a book opens its PDF address with
 * ACTION_VIEW. opendialog offers a download path through storage-permission checks and the
 * DownloadFile task, and the pdfLink and bookTitle fields carry the chosen book across a
 * permission request.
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

public class Video_PdfAdapter extends RecyclerView.Adapter<Video_PdfAdapter.MyViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {
    AlertDialog.Builder dialogBuilder;
    List<String> names = new ArrayList<>();
    List<Integer> ids = new ArrayList<>();
    List<Booklist> books = new ArrayList<>();
    List<VideoList> videos = new ArrayList<>();
    Context context;
    /**
     * progressDialog, handler and profileDb are created in onCreateViewHolder, not in the
     * constructor. They stay null until the first row is created, and each new holder replaces
     * them, so DownloadFile drives whichever progressDialog was created last.
     */
    ProgressDialog progressDialog;
    int mode;
    String data;
    /**
     * Set when a book row is tapped and read again by onRequestPermissionsResult, so a download
     * resumed after the permission prompt uses the last book tapped.
     */
    String pdfLink, bookTitle;
    int counter = 0;
    int subjectId;
    String subjectName, classId, stateId;
    ProfileDB profileDb;
    Handler handler;


    /**
     * Both lists are kept by reference, without copying. data is also kept whole, because the
     * video click passes it on unchanged to PlayVideoActivity.
     */
    public Video_PdfAdapter(Context context, int mode, String data, List<Booklist> pdflist, List<VideoList> videolist) {
        this.context = context;
        this.mode = mode;
        this.books = pdflist;
        this.videos = videolist;
        this.data = data;

        // data needs at least four '#'-separated parts with a whole number first. For example,
        // "7#Maths#3#2" gives subjectId 7, subjectName "Maths", classId "3" and stateId "2". Fewer
        // parts throw ArrayIndexOutOfBoundsException, and a non-numeric first part throws
        // NumberFormatException.
        String[] parts = data.split("#");
        subjectId = Integer.parseInt(parts[0]);
        subjectName = parts[1];
        classId = parts[2];
        stateId = parts[3];

    }


    /**
     * Asks for write and read storage access together under request code 12, the code
     * onRequestPermissionsResult checks for before resuming a download. context must be an
     * Activity, or the cast throws ClassCastException.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 12);
    }


    /**
     * Requests at most one missing permission per call, write first under code 2 and then read
     * under code 1, and returns right after asking. Only when both are already granted does it
     * queue the user-guide PDF through DownloadManager and show a notice pointing to the
     * notification area. Reaching the download therefore takes one extra call for each permission
     * still missing.
     */
    private void defaultPermissionCheck() {

        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (write == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            Log.e("requestCode", "2rrrr");
            return;
        }
        if (read == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            Log.e("requestCode", "1rrr");

            return;
        }

        // DownloadPdf turns the name "read" into read.pdf in the public Downloads folder.
        DownloadPdf("https://staging.school-portal.example/media/user_guide/app.pdf", "read");
        Log.e("requestCode", "3rrrrr");

         // Because the notice is not cancelable, only its ok button closes it, and the download
         // continues in DownloadManager either way.
         dialogBuilder=new AlertDialog.Builder(context);
       //set title for alert dialog
        dialogBuilder.setTitle("Pdf download started !!!");
        //set message for alert dialog
        dialogBuilder.setMessage("Please see downloading status\n" +
                "on notification and find pdf files on download folder")
                .setCancelable(false)
        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
        //it will close the alert dialog
        dialog.cancel();
        }
        });

        //create alert dialog
        AlertDialog alertdialog=dialogBuilder.create();
              //display dialog box
        alertdialog.show();
    }

    private boolean hasWritePermission() {
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (write == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Builds a chooser dialog for one PDF. The cancel icon closes it, online reading opens the
     * library address built from link through ACTION_VIEW, and download asks for confirmation
     * before starting DownloadFile with link and name. Without write access, the download option
     * only requests permissions. A grant then reaches onRequestPermissionsResult, which uses the
     * pdfLink and bookTitle fields rather than these arguments.
     */
    private void opendialog(String link, String name) {

        Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pdffun, null);
        dialog.setContentView(view);
        dialog.show();
        // Not cancelable, so back presses and outside taps leave the dialog open until the cancel
        // icon or an option closes it. The window is fixed at 1000 by 1000 pixels.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(1000, 1000);

        ImageView cancel = view.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        LinearLayout onlineReadLayout = view.findViewById(R.id.onlineRead);
        LinearLayout downloadLayout = view.findViewById(R.id.downloadVideo);
        onlineReadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://library.school-portal.example/media/" + link)));
            }
        });
        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasWritePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setCancelable(false);
                    builder.setTitle("Alert!");
                    builder.setMessage("Are you sure want to download this Attachment");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Connectivity is checked only when Yes is pressed. When offline, a
                            // toast is shown and no task starts.
                            if (ConnectivityReceiver.isConnected()) {
                                new DownloadFile().execute("https://library.school-portal.example/media/" + link, name,"es");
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
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    askForPermission();

                }
            }
        });
    }
    /**
     * Hands the transfer to the system DownloadManager, so it runs outside the app and reports
     * progress in the notification area. The method returns as soon as the request is queued.
     * Spaces in fileName become underscores and .pdf is appended, so "user guide" is saved as
     * user_guide.pdf in the public Downloads folder.
     */
    public void DownloadPdf(String download_file_url, String fileName) {


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_file_url)); //Create a DownloadManager.Request with download's url.


        String nameOfFile = fileName.replace(" ", "_");//Create a name for the saved instance of file

        request.setTitle(nameOfFile);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            request.allowScanningByMediaScanner();
            request.setTitle(nameOfFile);
        }
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nameOfFile + ".pdf");//Save into the public Downloads folder

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE); //Get an instance of DownloadManager


        request.setMimeType("application/pdf");
        request.allowScanningByMediaScanner();

        // Both Wi-Fi and mobile data are allowed, so the download does not wait for Wi-Fi.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE); //Allow downloads on Wifi or Mobile network.

        // The assert only acts when assertions are enabled. Otherwise, a null service fails at
        // enqueue with a NullPointerException.
        assert downloadManager != null;
        downloadManager.enqueue(request);//Queue the download.
    }


    @Override
    public int getItemCount() {

        // A mode outside 1 and 2 yields zero rows without touching either list.
        if (mode == 2)
            return books.size();

        else if (mode == 1)
            return videos.size();

        else
            return 0;

    }

    /**
     * Every mode other than 1 is bound as a book row. Because getItemCount returns zero for modes
     * other than 1 and 2, only mode 2 reaches that branch.
     */
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        if (mode == 1) {
            // Rows are recycled, so the visibility of both halves is set on every bind. Setting
            // only one would let a recycled row show the other kind's content.
            holder.videoLayoutMain.setVisibility(View.VISIBLE);
            holder.pdfLayout.setVisibility(View.GONE);

            String videoId = videos.get(position).getVideoid();
            String title = videos.get(position).getTitle();
            // The title goes through Html.fromHtml, so any markup and entities in it are rendered,
            // while the other fields are shown as plain text.
            holder.title.setText(Html.fromHtml(title));


            // Packs seven fields into one '#'-joined string in this order: id, uploader, uploader
            // id, rating, updated date, topic name, views. For example, id "v1" and views "30"
            // give "v1#…#30". The string sits in a row text view and is read back by the video
            // click as the video_detail extra, and a null field appears as the word null.
            holder.videoId.setText(videos.get(position).getVideoid() + "#" +
                    videos.get(position).getUploaded_by() + "#" + videos.get(position).getUploaded_by_id()
                    + "#" + videos.get(position).getRating() + "#" + videos.get(position).getUpdatedon()
                    + "#" + videos.get(position).getTopic_name() + "#" + videos.get(position).getViews());

            holder.description.setText(videos.get(position).getDescription());
            holder.recordedLanguage.setText("Language: " + videos.get(position).getRecorded_language());

            holder.className.setText("Class - " + videos.get(position).getClass_name());
            holder.uploadedBy.setText("By - " + videos.get(position).getUploaded_by());
            // The thumbnail address is built from the video id on YouTube's image host. Picasso
            // fetches it off the main thread and sets it on the row's image view.
            String imgUrl = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
            Picasso.get().load(imgUrl).into(holder.thumbnail);
        } else
        {
            holder.videoLayoutMain.setVisibility(View.GONE);
            holder.pdfLayout.setVisibility(View.VISIBLE);
            // The book name is enlarged and the medium is shown smaller in brackets beneath it,
            // all through HTML tags rendered by Html.fromHtml.
            String bname = "<big>" + books.get(position).getBookname() + "</big> <br> <small>(" + books.get(position).getMedium() + ")</small> <br>";
            holder.bookName.setText(Html.fromHtml(bname));
        }

        // Reads books at the bound position. In mode 1 the pdf layout is hidden, so only book rows
        // reach this listener. It also records pdfLink and bookTitle for a later
        // permission-triggered download.
        holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pdfLink = books.get(position).getPdflink();

                bookTitle = books.get(position).getBookname();
                // An address whose text before the first colon is exactly https opens as given.
                // Anything else is treated as a path under the library media base, so
                // "books/a.pdf" is appended to that base. A null link throws NullPointerException
                // here.
                if (pdfLink.split(":")[0].equals("https")) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLink)));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://library.school-portal.example/media/" + books.get(position).getPdflink())));
                }
            }
        });

        // Extras are read from the row's text views at tap time rather than from the list, so they
        // carry the displayed forms: the title after HTML rendering and the language with its
        // "Language: " prefix.
        holder.videoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayVideoActivity.class);
                intent.putExtra("data", data);
                intent.putExtra("video_detail", holder.videoId.getText().toString());
                intent.putExtra("title", holder.title.getText().toString());
                intent.putExtra("description", holder.description.getText().toString());
                intent.putExtra("record_lang", holder.recordedLanguage.getText().toString());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.topic_child_content, parent, false);
        progressDialog = new ProgressDialog(context);
        handler = new Handler();
        profileDb = new ProfileDB(context);
        return new MyViewHolder(view);
    }

    /**
     * Handles only request code 12 from askForPermission, and grantResults[0] is the write
     * permission because it was requested first. On a grant, it restarts the download for the last
     * tapped book from pdfLink and bookTitle. On a denial, it shows a toast and asks again, which
     * repeats the prompt until access is granted or the system suppresses further prompts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 12) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission granted :)", Toast.LENGTH_LONG).show();
                new DownloadFile().execute("https://library.school-portal.example/media/" + pdfLink, bookTitle,"es");
            } else {
                Toast.makeText(context, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                askForPermission();
            }
        }
    }


    /**
     * Downloads one address to device storage on a background thread while a horizontal progress
     * dialog covers the screen. The parameters are the address first and the file name to save
     * under second. The result string, for success or failure, is shown as a toast.
     */
    private class DownloadFile extends AsyncTask<String, String, String> {

        String folder;

        private String fileName;
        private boolean isDownloaded;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog is visible before any
            // bytes arrive. Because it is not cancelable, it stays until onPostExecute.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                String filename = f_url[1];
                String[] substrurl = filename.split("/");
                String lang = f_url[2];
                // This connection is used only to read the content length, and the bytes
                // themselves come through a second stream from url.openStream().
                URLConnection conection = url.openConnection();
                conection.connect();
                // used to show a 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                    fileName = f_url[1];
                    // Files go into a StudyAppFiles folder at the root of external storage, which
                    // is created on first use together with any missing parent folders.
                    folder = Environment.getExternalStorageDirectory() + File.separator + "StudyAppFiles/";
                    //create folder if it does not exist
                    File directory = new File(folder);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                // Output stream
                File outputFile = new File(directory, fileName);
                // Comparing canonical paths catches names such as "../x.pdf" that would resolve
                // outside the folder. Such a name closes the input and throws, and the catch below
                // turns that into the failure message.
                String basePath = directory.getCanonicalPath() + File.separator;
                if (!outputFile.getCanonicalPath().startsWith(basePath)) {
                    input.close();
                    throw new IOException("Invalid file name: " + fileName);
                }
                OutputStream output = new FileOutputStream(outputFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // Progress is the percentage of bytes read so far. For example, 512 of 2048
                    // bytes gives (512*100)/2048 = 25. total is a long, so multiplying by 100
                    // stays within range for large files.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    Log.d("tag", "Progress: " + (int) ((total * 100) / lenghtOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                return "Downloaded at: " + folder + fileName;

            } catch (Exception e) {
                // Every exception, such as an unreachable address, a rejected name or a zero
                // content length in the division above, is only logged. Control then falls through
                // to the generic failure message.
                Log.e("Error: ", String.valueOf(e.getMessage()));
            }
            return "Something went wrong";
        }

        /**
         * Runs on the main thread through onProgressUpdate, and the string it receives is the
         * whole-number percentage published above.
         */
        protected void updateProgress(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(String message) {
            // dismiss the dialog after the file was downloaded
            showResult(message);
        }

        /**
         * Dismisses the shared progress dialog and shows the message as a long toast, for success
         * and failure alike.
         */
        protected void showResult(String message) {
            progressDialog.dismiss();
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

            toast.show();
        }
    }

    /**
     * All fields for both the video half and the book half are resolved up front, so binding can
     * switch between the two halves through visibility alone.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView videoIcon;
        LinearLayout videoLayoutMain;
        TextView uploadedBy;
        ImageView thumbnail;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        RelativeLayout videoLayout;

        LinearLayout pdfLayout;
        ImageView pdfThumb;
        TextView bookName;
        TextView title, description, recordedLanguage, className, videoId;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            videoIcon = itemView.findViewById(R.id.videoic);
            videoLayoutMain = itemView.findViewById(R.id.videolayoutmain);
            uploadedBy = itemView.findViewById(R.id.uploadedby);
            thumbnail = itemView.findViewById(R.id.appid);
            progressLayout = itemView.findViewById(R.id.progresslayout);
            progressBar = itemView.findViewById(R.id.pb);
            progressText = itemView.findViewById(R.id.pbtext);
            videoLayout = itemView.findViewById(R.id.videolayout);

            pdfLayout = itemView.findViewById(R.id.pdflayout);
            pdfThumb = itemView.findViewById(R.id.pdfthumb);
            bookName = itemView.findViewById(R.id.bookname);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            recordedLanguage = itemView.findViewById(R.id.recordedlang);
            className = itemView.findViewById(R.id.class_name);
            videoId = itemView.findViewById(R.id.videoid);

        }

    }
}
