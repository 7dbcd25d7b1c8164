/*
 * Plays a YouTube video with its metadata and lets the user save that video for offline viewing.
 * The metadata comes from the launching intent in one of four layouts. A download click inserts a
 * ProfileDB row and resolves a stream URL through YouTubeUriExtractor. DownloadVideo then writes
 * the file under .QuavaRiaLearning/.offlinevideos and records status and percent in that same row.
 * progressRunnable reads the row every 3 seconds on the main-thread handler and switches between
 * the download, progress and finished layouts. Pause, resume and cancel go through
 * MyApplication.downloadControl, which the download loop checks on each buffer, and the static
 * MyApplication.downloadRunning flag makes both download click handlers refuse a second start.
 */
package in.quavaria.learning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import at.huber.youtubeExtractor.YouTubeUriExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PlayVideoActivity extends AppCompatActivity {

    ImageView rightImage;
    ImageView playPauseButton;
    TextView downloadText;
    RelativeLayout cancelDownloadLayout;
    LinearLayout downloadedLayout;
    LinearLayout downloadVideoLayout;
    TextView videoTitleText,uploadedByText;
    LinearLayout suggestionLayout;
    CircleImageView userImage;
    TextView progressText;
    ProgressBar progressBar;
    Button backButton;
    TextView descriptionText;
    TextView uploadedOnText;
    TextView languageText;
    TextView subjectNameText;
    TextView viewsText;

    Handler handler;
    /**
     * Set only by downloadV2, from the id the system DownloadManager returns for the enqueued
     * request.
     */
    long downloadId;
    DownloadManager downloadManager;
    LinearLayout tabLayout;
    ProfileDB profileDb;
    Animation slideDownAnimation;
    List<VideoList> videoList;
    List<SlidingList> slidingList;
    String uploadedBy,subjectName,chapterName,uploadedOn,recordLanguage,
            videoTitle,videoId,videoDescription,uploadedByName,totalCount,stateId,views;
    String courseId,chapterId,extraId,userId;
    /**
     * 0 means the suggestion layout is hidden and 1 means it is shown; the suggestion button flips
     * it on every click.
     */
    int suggestionState=0;
    /**
     * Gate for progressRunnable: while false, run() does nothing and does not repost itself, so
     * the polling chain ends. Each terminal status sets it false, and each click that starts a
     * download sets it back to true.
     */
    boolean downloadActive=true;
    /**
     * Becomes true only when the poller sees status 4. The rightImage click handler acts only
     * while it is true, so the retry icon does nothing after a cancel or a finished download.
     */
    boolean retryAvailable =false;


    /**
     * Stays 0 when the intent has no "type" extra, otherwise becomes 1, 2 or 3. After the branches
     * it decides whether the avatar is built from userId or was already loaded from a user_image
     * value.
     */
    int typeCode=0;

    private static final int PERMISSION_REQUEST_CODE = 1;

    /**
     * Asks for both storage permissions at once; the answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE, and the click that triggered the request is not repeated.
     */
    private void askForPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
        Log.e("permissions","askpermi");
    }

    /**
     * Returns true only when both the write and the read permission are granted; the download and
     * retry handlers check this before anything else.
     */
    private boolean defaultPermissionCheck() {
        int write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        return write == PackageManager.PERMISSION_GRANTED  && read == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hands the URL to the system DownloadManager with default request settings and keeps the
     * returned id in downloadId. The file and status bookkeeping of DownloadVideo is not involved
     * on this path.
     */
    public void downloadV2(String url) {

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

        downloadId = downloadManager.enqueue(request);

    }
    /**
     * Resolves the watch page for videoId into direct stream URLs on a background task, so this
     * method returns before any URL is known. The download itself starts only inside
     * onUrisAvailable.
     */
    public void downloadVd(final String videoId, final View view){

        String youtubeLink = "https://www.youtube.com/watch?v="+videoId;

        YouTubeUriExtractor youTubeUriExtractor = new YouTubeUriExtractor(PlayVideoActivity.this) {
            @Override
            public void onUrisAvailable(String youtubeId, String youtubeTitle, SparseArray<YtFile> ytFiles) {
                // If extraction returns null, or no stream for itag 18, nothing else happens. The
                // row inserted by the click handler keeps the status it was given there.
                int itag = 18;
                if (ytFiles != null && ytFiles.get(itag) != null) {
                    String downloadUrlString = ytFiles.get(itag).getUrl();

                    Log.e("download URL :", downloadUrlString);

                    // The current time in milliseconds, as a string, tags this download.
                    // doInBackground parses it back to a long and casts it to int for the
                    // notification id, which keeps only the low 32 bits.
                    downloadTag = String.valueOf(System.currentTimeMillis());
                    // Status 1 is written before the task is launched, so it can't overwrite the
                    // status of a download that ends at once; onPreExecute writes it again.
                    profileDb.updateOfflinevideostatus(1,PlayVideoActivity.this.videoId);
                    // Parameter order is URL, videoId (used as the file name), title, tag.
                    // doInBackground reads indexes 0, 1 and 3.
                    new DownloadVideo().execute(downloadUrlString,videoId,PlayVideoActivity.this.videoTitle,downloadTag);

                }
            }
        };
        youTubeUriExtractor.execute(youtubeLink);


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    String downloadTag;

    @SuppressLint("PrivateResource")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_output);



        // Created on the main thread in onCreate, so progressRunnable, posted through this
        // handler, runs on the UI thread and may touch views.
        handler=new Handler();


        profileDb=new ProfileDB(this);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        viewsText = (TextView) findViewById(R.id.views);

        // The pause state lives in static MyApplication fields, so every screen that reads them
        // sees the same state as the background download loop.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // State 0 pauses the control, stores 1, shows the pause icon and stops the blink.
                // Any other value resumes, stores 0 and blinks again. Both branches keep
                // downloadRunning true, so a paused download still blocks a new one.
                if (MyApplication.playpausestatus == 0) {
                    MyApplication.downloadRunning = true;
                    MyApplication.downloadControl.pause();
                    MyApplication.playpausestatus = 1;
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                    playPauseButton.clearAnimation();

                } else {
                    playPauseButton.setAnimation(AnimationUtils.loadAnimation(PlayVideoActivity.this, R.anim.blink));

                    MyApplication.downloadRunning = true;
                    MyApplication.downloadControl.resume();
                    MyApplication.playpausestatus = 0;
                    playPauseButton.setImageResource(R.drawable.ic_file_download_black_24dp);


                }

            }
        });
        rightImage= (ImageView) findViewById(R.id.rightimage);
        downloadText= (TextView) findViewById(R.id.downloadtext);
        cancelDownloadLayout= (RelativeLayout) findViewById(R.id.canceldownload);
        downloadedLayout= (LinearLayout) findViewById(R.id.downloaded);
        videoTitleText= (TextView) findViewById(R.id.videotitle);
        progressBar= (ProgressBar) findViewById(R.id.pb);
        progressText= (TextView) findViewById(R.id.pbtext);
        userImage= (CircleImageView) findViewById(R.id.userimage);
        descriptionText= (TextView) findViewById(R.id.videodescription);
        languageText= (TextView) findViewById(R.id.videolanguage);
        uploadedOnText= (TextView) findViewById(R.id.uploadedon);
        subjectNameText= (TextView) findViewById(R.id.subname);
        suggestionLayout= (LinearLayout) findViewById(R.id.suggestion_layout);
        uploadedByText= (TextView) findViewById(R.id.uploadedby);
        tabLayout= (LinearLayout) findViewById(R.id.tlayout);
        LinearLayout videoOutputLayout= (LinearLayout) findViewById(R.id.video_output);
        downloadVideoLayout = (LinearLayout) findViewById(R.id.downloadVideo);


        slideDownAnimation= AnimationUtils.loadAnimation(this,R.anim.mydoown);
        videoOutputLayout.setAnimation(slideDownAnimation);

        // Selects one of four intent layouts: no type, or the strings "1", "2" and "3". Any other
        // value matches no branch and leaves every metadata field null.
        String type= getIntent().getStringExtra("type");

        // With no type, metadata arrives as two '#'-joined strings: data is
        // courseId#subjectName#chapterId#stateId#extraId, and video_detail is
        // videoId#uploadedBy#userId#uploadedByName#uploadedOn#chapterName#views. For example,
        // "c1#Math#7#3#0" gives courseId "c1" and chapterId "7". split drops trailing empty parts,
        // so "c1#Math##" yields two elements, and reading index 2 then throws
        // ArrayIndexOutOfBoundsException.
        if (type==null){

            String data1 = getIntent().getStringExtra("data");
            String[] data=data1.split("#");
            courseId =  data[0];
            subjectName =  data[1];
            chapterId = data[2];
            stateId = data[3];
            extraId = data[4];

            String videodetails=getIntent().getStringExtra("video_detail");
            String[] videodata=videodetails.split("#");

            videoId = videodata[0];
            uploadedBy = videodata[1];
            userId = videodata[2];
            uploadedByName = videodata[3];
            uploadedOn = videodata[4];
            chapterName = videodata[5];
            views=videodata[6];
            videoTitle = getIntent().getStringExtra("title");
            videoDescription = getIntent().getStringExtra("description");
            recordLanguage = getIntent().getStringExtra("record_lang");
        }
        else if (getIntent().getStringExtra("type").equals("1")){
            typeCode=1;
            subjectName = getIntent().getStringExtra("sub_name");
            chapterName = getIntent().getStringExtra("chapter_name");
            videoTitle = getIntent().getStringExtra("title");
            videoDescription = getIntent().getStringExtra("description");
            videoId = getIntent().getStringExtra("video_id");
            uploadedOn = getIntent().getStringExtra("uploaded_on");
            recordLanguage = getIntent().getStringExtra("record_lang");
            views = getIntent().getStringExtra("views");
            Cursor cursor=null;
            try{
                cursor=profileDb.getUserID();
                // moveToNext places the cursor on the first row. If the cursor has no rows, the
                // getString calls below throw.
                cursor.moveToNext();
                uploadedBy=cursor.getString(1);
                userId = cursor.getString(0);
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }

        else if (getIntent().getStringExtra("type").equals("2")) {

            // Type 2 also carries a serialized VideoList list and an uploader image name. userId
            // is not set on this path, which is why the avatar is loaded here rather than after
            // the branches.
            typeCode=2;
            subjectName = getIntent().getStringExtra("sub_name");
            chapterName = getIntent().getStringExtra("chapter_name");
            videoTitle = getIntent().getStringExtra("title");
            videoDescription = getIntent().getStringExtra("description");
            videoId = getIntent().getStringExtra("video_id");
            uploadedOn = getIntent().getStringExtra("uploaded_on");
            recordLanguage = getIntent().getStringExtra("record_lang");
            uploadedBy = getIntent().getStringExtra("uploadedby");
            totalCount = getIntent().getStringExtra("totalcount");
            views = getIntent().getStringExtra("views");
            stateId = getIntent().getStringExtra("state_id");
            videoList = (List<VideoList>) getIntent().getSerializableExtra("LIST");


            // The single & evaluates both sides. A missing user_image extra therefore throws at
            // the first length() call, and an empty value or the literal "path" skips the avatar
            // load.
            if (getIntent().getStringExtra("user_image").length()!=0 &
                    !getIntent().getStringExtra("user_image").equals("path")) {

                Picasso.get().load("https://media.example/media/" + getIntent().getStringExtra("user_image")).into(userImage);


            }


        }
        else if (getIntent().getStringExtra("type").equals("3")) {

            // Type 3 takes all metadata from the first SlidingList element. An empty list throws
            // at get(0).
            typeCode=3;


            slidingList = (List<SlidingList>) getIntent().getSerializableExtra("LIST");
            subjectName=slidingList.get(0).getSubject_name();
            chapterName=slidingList.get(0).getChapter_name();
            videoTitle=slidingList.get(0).getTopicname();
            videoDescription=slidingList.get(0).getDescription();
            videoId=slidingList.get(0).getVideoid();
            uploadedOn=slidingList.get(0).getUpdatedon();
            recordLanguage=slidingList.get(0).getLanguagename();
            uploadedBy = slidingList.get(0).getUsername();

            views=slidingList.get(0).getViews();

            // The same rule as type 2: an empty image name or the literal "path" leaves the
            // default avatar in place.
            if (slidingList.get(0).getUserimage().length()!=0 &
                    !slidingList.get(0).getUserimage().equals("path")) {

                Picasso.get().load("https://media.example/media/" + slidingList.get(0).getUserimage()).into(userImage);


            }



        }

        uploadedByText.setText(uploadedBy);
        videoTitleText.setText(videoTitle);
        viewsText.setText(views);
        descriptionText.setText(videoDescription);
        uploadedOnText.setText("Uploaded on : "+uploadedOn);
        languageText.setText(recordLanguage);


        // Types 0 and 1 build the avatar from userId plus ".jpg". Types 2 and 3 keep the image
        // already loaded from user_image.
        if (typeCode!=2&typeCode!=3){

            Picasso.get().load("https://media.example/media/images/"+userId+".jpg").into(userImage);
        }

        // Check whether this video has already been downloaded completely
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+".QuavaRiaLearning/.offlinevideos/";
        // A video counts as downloaded only when two things hold: a file named "." + videoId +
        // ".mp4" exists (videoId "abc" gives ".abc.mp4"), and its row has status 2. A partial file
        // with another status leaves the download button visible, and a later download appends to
        // that file through the Range request in doInBackground.
        File directory = new File(path);
        // listFiles returns null when the directory does not exist, and the null check then leaves
        // isDownloaded false.
        File[] files = directory.listFiles();
        boolean isDownloaded=false;
        if (files!=null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getAbsoluteFile().getName().equals("." + videoId + ".mp4")) {
                    Cursor cursor=null;
                    try {
                        cursor=profileDb.getOfflineVideoSingle(videoId);
                        cursor.moveToNext();
                        // moveToNext has already run, so this count check is what keeps getInt
                        // from reading an empty cursor when no row exists for videoId.
                        if (cursor.getCount()>0) {
                            if (cursor.getInt(11)==2) {
                                isDownloaded = true;
                            }
                        }
                    }finally {
                        if (cursor!=null){
                            cursor.close();
                        }
                    }

                }

                Log.e("xxyyzz",files.length+"  full path"+files[i].getAbsoluteFile().getName());
            }
        }
        if (isDownloaded){
            downloadVideoLayout.setVisibility(View.GONE);
            downloadedLayout.setVisibility(View.VISIBLE);
        }else {
            downloadVideoLayout.setVisibility(View.VISIBLE);
            downloadedLayout.setVisibility(View.GONE);
        }
        // The download click checks three things in order: permission, then connectivity, then the
        // shared downloadRunning flag. Only when all three pass does it insert the row, start URL
        // extraction and begin polling.
        downloadVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (defaultPermissionCheck()) {
                    if (ConnectivityReceiver.isConnected()) {
                        if (!MyApplication.downloadRunning) {
                            Log.e("videoid", videoId);
                            // Inserts the offline row with percent "0" and status 0. That status
                            // matches none of the poller's branches until onPreExecute writes 1.
                            profileDb.offlinevideoinsert(videoTitle, videoDescription, subjectName, chapterId, recordLanguage, chapterName, videoId, uploadedBy, uploadedOn, videoId, "0", 0);
                            downloadVd(videoId, view);
                            downloadActive = true;
                            // Polling starts at once. While the row is still at status 0, each run
                            // only reposts itself every 3 seconds.
                            handler.post(progressRunnable);
                        } else {
                            Toast.makeText(PlayVideoActivity.this, "One process is already running", Toast.LENGTH_SHORT).show();
                        }

                    } else {

                        Toast.makeText(PlayVideoActivity.this, "Please check your internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    askForPermissions();
                }


            }
        });

        YouTubePlayerView youTubePlayerView = findViewById(R.id.youtube_player_view);
        // Registered as a lifecycle observer, so the player view receives this activity's
        // lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);


        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Starts playback of videoId at 0 seconds as soon as the embedded player reports
                // ready.
                youTubePlayer.loadVideo(videoId, 0);
            }
        });

        final YouTubePlayerTracker tracker = new YouTubePlayerTracker();
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
                super.onVideoDuration(youTubePlayer, duration);
            }

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float loadedFraction) {
                super.onVideoLoadedFraction(youTubePlayer, loadedFraction);
            }
        });

        // Full screen forces landscape and hides the tab layout; leaving full screen restores
        // portrait and the tab layout.
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                tabLayout.setVisibility(View.GONE);

            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                tabLayout.setVisibility(View.VISIBLE);
            }
        });

        final Button suggestionButton= (Button) findViewById(R.id.click_suggestion);
        backButton= (Button) findViewById(R.id.topic_btn_back);
        subjectNameText.setText(subjectName);
        Log.e("subjectname",subjectName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each click flips the suggestion layout between shown and hidden, using suggestionState
        // as the current state.
        suggestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (suggestionState==0){
                    suggestionLayout.setVisibility(View.VISIBLE);
                    suggestionState=1;
                }else {
                    suggestionLayout.setVisibility(View.GONE);
                    suggestionState=0;
                }
            }
        });

        // If the row already has status 1 when the screen opens, the progress UI is shown straight
        // away. This covers a download that is still running from an earlier visit.
        Cursor  cursor=null;
        try {
            cursor=profileDb.getOfflineVideoSingle(videoId);
            cursor.moveToNext();
            if (cursor.getCount()>0) {
                if (cursor.getInt(11)==1) {
                    playPauseButton.setAnimation(AnimationUtils.loadAnimation(PlayVideoActivity.this, R.anim.blink));

                    cancelDownloadLayout.setVisibility(View.VISIBLE);
                    downloadedLayout.setVisibility(View.GONE);
                    downloadVideoLayout.setVisibility(View.GONE);
                    progressBar.setProgress(MyApplication.downloadprogress);
                    // Thread.run() executes the runnable on the calling UI thread, without a new
                    // thread. That first run then keeps itself going through handler.postDelayed,
                    // because downloadActive starts as true.
                    new Thread(progressRunnable).run();
                }
            }
        }finally {
            if (cursor!=null){
                cursor.close();
            }
        }

        // Retry reuses the existing row instead of inserting a new one. doInBackground then
        // appends to the partial file left by the failed attempt.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (retryAvailable) {
                    if (defaultPermissionCheck()) {
                        if (ConnectivityReceiver.isConnected()) {

                            if (!MyApplication.downloadRunning) {
                                downloadedLayout.setVisibility(View.GONE);
                                downloadVd(videoId, view);

                                // Status 1 is written right after extraction starts. This makes
                                // the poller show the progress layout again without waiting for
                                // onPreExecute.
                                profileDb.updateOfflinevideostatus(1, videoId);

                                downloadActive = true;
                                handler.post(progressRunnable);

                            } else {
                                Toast.makeText(PlayVideoActivity.this, "One process is already running", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            Toast.makeText(PlayVideoActivity.this, "Please check your internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        askForPermissions();
                    }
                }
            }
        });


        // A long press on the play/pause icon opens a popup whose menu offers the cancel entry.
        playPauseButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ContextThemeWrapper ctw = new ContextThemeWrapper( PlayVideoActivity.this, R.style.PopupMenu );
                PopupMenu dropDownMenu = new PopupMenu(ctw, playPauseButton);
                MenuInflater menuInflater = dropDownMenu.getMenuInflater();
                menuInflater.inflate(R.menu.cancel, dropDownMenu.getMenu());
                dropDownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {

                        switch (item.getItemId()) {
                            // Cancel updates the UI, clears the shared flags and stores status 3.
                            // downloadControl.cancel makes the download loop break at its next
                            // buffer. onPostExecute then sees the short byte count together with
                            // status 3, removes the notification and deletes the file; the poller,
                            // on status 3, also deletes the file and the row.
                            case R.id.item1:
                                cancelDownloadLayout.setVisibility(View.GONE);
                                downloadedLayout.setVisibility(View.VISIBLE);
                                downloadVideoLayout.setVisibility(View.GONE);
                                downloadText.setText("Cancelled");
                                rightImage.setImageResource(R.drawable.ic_cancel_black_24dp);
                                retryAvailable =false;
                                MyApplication.downloadRunning = false;
                                MyApplication.playpausestatus = 0;

                                MyApplication.downloadControl.cancel();

                                profileDb.updateOfflinevideostatus(3, videoId);
                        }

                        return true;
                    }
                });

                dropDownMenu.show();

                return false;
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only the request code from askForPermissions is handled. A grant shows a toast, and the user
     * must tap the download again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("permissions","beforeif");
        if (requestCode == PERMISSION_REQUEST_CODE) {
            Log.e("permissions","insideif");
            // The length check makes sure both result slots exist. An empty result array, which
            // comes from an interrupted request, falls through to the denial toast.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted :)", Toast.LENGTH_LONG).show();
            } else {
                Log.e("permissions","insideif");
                Toast.makeText(this, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
            }
        }
    }

    // Polls the stored download status (column 11: 1 running, 2 done, 3 cancelled, 4 failed) and updates the UI
    Runnable progressRunnable = new Runnable() {
        // Reads the row for videoId and sets the layouts to match its status. A status without a
        // branch, such as 0, changes nothing and only reposts.
        @Override
        public void run() {
            if (downloadActive) {
                Cursor cursor = null;
                try {
                    cursor = profileDb.getOfflineVideoSingle(videoId);
                    cursor.moveToNext();
                    if (cursor.getCount() > 0) {
                        // The progress value comes from MyApplication.downloadprogress, which the
                        // download loop updates on every buffer, so progress shows even when this
                        // screen is not the one running the task.
                        if (cursor.getInt(11) == 1) {
                            playPauseButton.setAnimation(AnimationUtils.loadAnimation(PlayVideoActivity.this, R.anim.blink));
                            cancelDownloadLayout.setVisibility(View.VISIBLE);
                            downloadedLayout.setVisibility(View.GONE);
                            downloadVideoLayout.setVisibility(View.GONE);
                            progressBar.setProgress(MyApplication.downloadprogress);
                        } else if (cursor.getInt(11) == 3) {
                            cancelDownloadLayout.setVisibility(View.GONE);
                            downloadedLayout.setVisibility(View.VISIBLE);
                            downloadVideoLayout.setVisibility(View.GONE);
                            downloadText.setText("Cancelled");
                            rightImage.setImageResource(R.drawable.ic_cancel_black_24dp);
                            retryAvailable = false;
                            progressBar.setProgress(MyApplication.downloadprogress);
                            downloadActive = false;
                            handler.removeCallbacks(this);

                            String fileName = "." + videoId + ".mp4";
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".QuavaRiaLearning/.offlinevideos/";
                            File file = new File(path, fileName);
                            if (file.exists())
                                file.delete();
                            profileDb.deleteVideo(videoId);
                        } else if (cursor.getInt(11) == 4) {
                            cancelDownloadLayout.setVisibility(View.GONE);
                            downloadedLayout.setVisibility(View.VISIBLE);
                            downloadVideoLayout.setVisibility(View.GONE);
                            downloadText.setText("Retry");
                            rightImage.setImageResource(R.drawable.ic_refresh_black_24dp);
                            retryAvailable = true;
                            progressBar.setProgress(MyApplication.downloadprogress);
                            Toast.makeText(PlayVideoActivity.this, "Internet connection lost", Toast.LENGTH_SHORT).show();
                            downloadActive = false;
                            handler.removeCallbacks(this);

                        } else if (cursor.getInt(11) == 2) {
                            cancelDownloadLayout.setVisibility(View.GONE);
                            downloadedLayout.setVisibility(View.VISIBLE);
                            downloadVideoLayout.setVisibility(View.GONE);
                            progressBar.setProgress(MyApplication.downloadprogress);
                            downloadActive = false;
                            handler.removeCallbacks(this);
                        }
                    }

                }finally {
                    if (cursor!=null){
                        cursor.close();
                    }
                }
                // This repost runs even after a terminal branch has removed the pending callbacks.
                // The extra run then finds downloadActive false and stops without posting again.
                handler.postDelayed(this, 3000);
            }
        }
    };

    /**
     * Receives results on the handler it is built with. Only UPDATE_PROGRESS is acted on: each
     * result writes the percent to the views and the row, and 100 also stores status 2 and shows
     * the finished layout.
     */
    private class DownloadReceiver extends ResultReceiver {

        public DownloadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultCode==DownloadService.UPDATE_PROGRESS){
                int progress = resultData.getInt("progress");
                Log.e("abcd",""+progress);
                progressText.setText(""+progress);
                progressBar.setProgress(progress);
                profileDb.updatepercentOffline(String.valueOf(progress),videoId);
                if (progress==100){
                    profileDb.updateOfflinevideostatus(2,videoId);
                    downloadedLayout.setVisibility(View.VISIBLE);
                    downloadVideoLayout.setVisibility(View.GONE);
                    cancelDownloadLayout.setVisibility(View.GONE);
                }
            }


        }
    }


    /**
     * Downloads params[0] to a dot-prefixed file named from params[1] in
     * .QuavaRiaLearning/.offlinevideos, appending to a partial file if one exists. Progress is reported
     * through publishProgress, a notification and MyApplication.downloadprogress.
     */
    private class DownloadVideo extends AsyncTask<String, Integer, String> {



        String fileName;
        /**
         * downloadedBytes includes any bytes already on disk before this run, so the percentage
         * starts at the resumed position instead of 0.
         */
        long downloadedBytes=0; long downloadcomplete=0; int downloadPercentage=0;
        NotificationManager mNotifyManager = null;
        /**
         * The sum of this response's Content-Length and the file length after the output stream is
         * opened. onPostExecute compares it with downloadedBytes to tell a finished download from
         * an early stop.
         */
        int totalBytes=0;
        /**
         * The download tag parsed to a long. It is cast to int wherever it serves as the
         * notification id.
         */
        long notID = 0;




        @Override
        protected void onPreExecute() {
            downloadVideoLayout.setVisibility(View.GONE);
            cancelDownloadLayout.setVisibility(View.VISIBLE);
            profileDb.updateOfflinevideostatus(1, videoId);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values[0]);

            Log.e("progress",""+values[0]);
            progressText.setText(""+values[0]);
            progressBar.setProgress(values[0]);
            profileDb.updatepercentOffline(String.valueOf(values[0]), videoId);

        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);

            if (message !=null){
                Log.e("Error"," no erorororooror");
                String videoFileName="."+fileName+".mp4";
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".QuavaRiaLearning/.offlinevideos/";
                File file = new File(path, videoFileName);
                if (downloadedBytes < totalBytes) {
                    Toast.makeText(PlayVideoActivity.this, "Download cancelled", Toast.LENGTH_LONG).show();
                    Cursor cursor = null;
                    try {
                        cursor = profileDb.getOfflineVideoSingle(videoId);
                        cursor.moveToNext();
                        if (cursor.getCount() > 0) {
                            if (cursor.getInt(11)!=3)
                                profileDb.updateOfflinevideostatus(4, videoId);
                            else {
                                mNotifyManager.cancel((int) notID);
                                MyApplication.downloadRunning = false;
                                if (file.exists())
                                    file.delete();
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Reached when the loop ran to the end of the stream, so the byte count met or
                    // passed totalBytes.
                    profileDb.updateOfflinevideostatus(2, videoId);
                    MyApplication.downloadRunning = false;
                    Toast.makeText(PlayVideoActivity.this, "Video Downloaded Successfully", Toast.LENGTH_LONG).show();
                }

            }else{
                Log.e("Error","download failed");
                Toast.makeText(PlayVideoActivity.this,"Error while downloading",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;

            int BUFFER_SIZE = 4096;
            try {
                URL url = new URL(params[0]);
                fileName=params[1];
                String downloadTag=params[3];
                // A tag that is not a number throws NumberFormatException here, which the
                // IOException handler does not catch.
                notID=Long.parseLong(downloadTag);

                is = url.openStream();
                HttpURLConnection urlConnection = null;
                File outputFile = null;

                urlConnection = (HttpURLConnection) url.openConnection();
                File targetDirectory = new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/.offlinevideos/");

                // Creates the hidden target directory with any missing parents before the first
                // write.
                if (!targetDirectory.exists())
                    targetDirectory.mkdirs();

                int downloadedSize = 0;

                if (urlConnection != null) {

                    String videoFileName="."+fileName+".mp4";
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".QuavaRiaLearning/.offlinevideos/";
                    outputFile= new File(path, videoFileName);

                    // Resume case: a partial file of 500000 bytes sends "bytes=500000-". Only the
                    // rest of the video is requested, and the rest is appended below.
                    if (outputFile.exists()) {
                        downloadedSize = (int) outputFile.length();
                        // Resume a partial download from the bytes already on disk
                        urlConnection.setRequestProperty("Range", "bytes=" + (downloadedSize) + "-");
                    } else
                        outputFile.createNewFile();

                    is = urlConnection.getInputStream();
                    // A server that ignores the Range header answers 200 with the whole video,
                    // which then replaces the partial file instead of being appended to it.
                    if (downloadedSize > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
                        downloadedSize = 0;

                    urlConnection.connect();
                    urlConnection.setConnectTimeout(3000);

                    FileOutputStream fos = null;
                    // Append mode keeps the resumed bytes. The other constructor truncates the
                    // file, which also makes outputFile.length() 0 on the next line.
                    if (downloadedSize > 0)
                        fos = new FileOutputStream(outputFile, true);
                    else
                        fos = new FileOutputStream(outputFile);

                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = 0;

                    downloadedBytes = downloadedSize;
                    // For a resumed request, with 500000 bytes on disk and a Content-Length of
                    // 1500000, the total is 2000000. When the length is unknown, getContentLength
                    // returns -1; with an empty file the total is then -1, and the loop skips
                    // progress, pause and cancel and writes every buffer.
                    totalBytes = urlConnection.getContentLength() + (int)outputFile.length();

                    mNotifyManager = (NotificationManager) PlayVideoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder builder;


                    // Android O and later need a channel before posting. The channel here has low
                    // importance and vibration disabled; older versions use the builder without a
                    // channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = "Name";
                        int importance = NotificationManager.IMPORTANCE_LOW;
                        NotificationChannel channel = new NotificationChannel("ID", name, importance);
                        channel.enableVibration(false);

                        mNotifyManager.createNotificationChannel(channel);
                        builder = new NotificationCompat.Builder(PlayVideoActivity.this,channel.getId());
                        Log.e("ifcon","a");
                    } else {
                        builder = new NotificationCompat.Builder(PlayVideoActivity.this);
                        Log.e("elsecon","a");
                    }
                    Intent intent = new Intent(PlayVideoActivity.this, Dashboard_activity.class);

                    // Tapping the notification opens Dashboard_activity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(PlayVideoActivity.this, 2, intent, 0);
                    Bitmap icon = BitmapFactory.decodeResource(PlayVideoActivity.this.getResources(),
                            R.drawable.myapp_icon);


                    // The notification is ongoing and starts at 0 of 100; each buffer later
                    // replaces its text and progress.
                    builder.setSmallIcon(R.drawable.ic_file_download_black_24dp)
                            .setContentTitle(PlayVideoActivity.this.videoTitle)
                            .setContentText("").setPriority(NotificationCompat.PRIORITY_LOW)
                            .setProgress(100, 0, false)
                            .setOngoing(true)
                            .setLargeIcon(icon);


                    builder.setContentIntent(pendingIntent);
                    builder.setDefaults(0);
                    builder.setAutoCancel(true);
                    mNotifyManager=(NotificationManager)  PlayVideoActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotifyManager.notify((int) notID, builder.build());




                    if (is != null) {
                        // read returns -1 at the end of the stream. Each earlier pass handles up
                        // to BUFFER_SIZE bytes.
                        while ((len = is.read(buffer)) != -1) {

                            // Set on every buffer, so both download click handlers refuse a new
                            // start while bytes are flowing.
                            MyApplication.downloadRunning=true;

                            // The count is raised before the cancel check. A cancelled run
                            // therefore also counts the one buffer it reads but never writes.
                            downloadedBytes += len;



                            if (totalBytes > 0) {


                                try {
                                    // Blocks this background thread while the user has paused. An
                                    // interrupt is only logged, and the loop carries on.
                                    MyApplication.downloadControl.waitIfPaused();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }


                                // Breaking here leaves downloadedBytes below totalBytes, which
                                // onPostExecute treats as a cancelled or lost download.
                                if (MyApplication.downloadControl.isCancelled())
                                    break;

                                // The long multiply avoids int overflow: 1500000 bytes of 2000000
                                // gives 150000000 / 2000000 = 75.
                                int percentage = (int) ((downloadedBytes * 100) / totalBytes);
                                Log.e("pppp",percentage+"");
                                publishProgress(percentage);

                                builder.setContentText(percentage+"/100");
                                builder.setProgress(100, percentage, false);
                                mNotifyManager.notify((int) notID, builder.build());
                                // The same percentage as a string. Reaching exactly "100" clears
                                // the notification and stores status 2 from this background
                                // thread, ahead of onPostExecute.
                                String percentText=String.valueOf((downloadedBytes * 100) / totalBytes);

                                MyApplication.downloadprogress=Integer.parseInt(percentText);

                                if (percentText.equals("100")){
                                    Log.e("100com","a");
                                    if (mNotifyManager!=null)
                                        mNotifyManager.cancel((int) notID);
                                    profileDb.updateOfflinevideostatus(2,videoId);
                                }

                            }
                            // The write comes after the pause and cancel checks, so a cancel
                            // discards the current buffer instead of writing it.
                            fos.write(buffer, 0, len);


                        }
                    }

                    // Reached only when the loop ends or breaks. An exception while writing skips
                    // this close.
                    fos.close();

                }

                // A loop that stopped early (cancel) is told apart in onPostExecute by comparing
                // downloadedBytes with totalBytes; an IOException returns null instead.
                return "learning";

            } catch (IOException e) {
                // On an I/O failure, the notification is removed and the shared running flag is
                // cleared. Status 4 is stored unless the row already holds the cancel status 3, so
                // a user cancel is never reported as a lost connection.
                e.printStackTrace();
                if (mNotifyManager!=null)
                    mNotifyManager.cancel((int) notID);
                MyApplication.downloadRunning=false;
                Cursor cursor=null;
                try {
                    cursor=profileDb.getOfflineVideoSingle(videoId);
                    cursor.moveToNext();
                    if (cursor.getCount()>0) {
                        if (cursor.getInt(11) != 3)
                            profileDb.updateOfflinevideostatus(4, videoId);

                    }
                }finally {
                    if (cursor!=null){
                        cursor.close();
                    }
                }

                // A null result sends onPostExecute to the error toast, without the byte
                // comparison.
                return null;
            } finally {

                // The input stream is closed on both the success path and the failure path.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
