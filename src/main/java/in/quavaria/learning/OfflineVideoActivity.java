/*
 * Plays a downloaded video full screen from external storage. onCreate reads the video id from the
 * launching intent, attaches a MediaController to the VideoView and points the view at the local
 * file built from that id. A toast appears when playback ends, and onDestroy drops the player and
 * controller references.
 */
package in.quavaria.learning;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class OfflineVideoActivity extends AppCompatActivity {
    VideoView videoView;
    MediaController mediaController;
    RelativeLayout videoLayout;
    String videoId;
    ImageView backButton;
    int playbackPosition = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_offline_video);

        backButton = (ImageView) findViewById(R.id.back);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);

        // If the extra is absent, videoId is null, and string concatenation then builds a file
        // name of .null.mp4.
        videoId = getIntent().getStringExtra("videoid");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoPlay);
        mediaController.setPadding(10, 10, 10, 10);
        // The link runs both ways: the controller drives the VideoView, and the VideoView shows
        // the controller when touched.
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        // Completion only shows a toast. The video is neither restarted nor closed.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(OfflineVideoActivity.this, "Video Completed ", Toast.LENGTH_LONG).show();
            }
        });

        mediaController.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            }
        });


        // The file name is the id with a leading dot. For example, videoid "abc" gives <external
        // storage>/.QuavaRiaLearning/.offlinevideos//.abc.mp4. Playback does not start here; it
        // starts from the controller.
        videoView.setVideoPath(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + ".QuavaRiaLearning/.offlinevideos/" + File.separator + "."
                + videoId + ".mp4"
        );

    }

    @Override
    protected void onDestroy() {

        // The references are cleared before super.onDestroy, so the activity no longer holds the
        // view or the controller.
        videoView = null;
        mediaController = null;
        super.onDestroy();
    }
}
