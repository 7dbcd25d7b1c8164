package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

/** Jobs 9 and 10: download a video for offline use, then play and delete it from the library. */
public class OfflineVideoTest extends Support {

    private static final String VIDEO = "vidFrac0001";
    private static final int SAMPLE = 16078;

    @Before
    public void freshDownloadState() {
        Robolectric.setupContentProvider(PicassoProvider.class, "in.quavaria.learning.com.squareup.picasso");
        MyApplication.c = false;
        MyApplication.playpausestatus = 0;
        MyApplication.downloadprogress = 0;
        MyApplication.b.resume();
        MyApplication.b.isCancelled();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private PlayVideoActivity openPlayer() {
        Intent i = intent(PlayVideoActivity.class)
                .putExtra("data", "1#Mathematics#6#1#1")
                .putExtra("video_detail", VIDEO + "#User 101#101#4#2024-01-10#Fractions#120")
                .putExtra("title", "Adding fractions")
                .putExtra("description", "Add fractions with like denominators")
                .putExtra("record_lang", "Language: English");
        return start(PlayVideoActivity.class, i);
    }

    private static File videoFile() {
        return new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/.offlinevideos/." + VIDEO + ".mp4");
    }

    private static int status() {
        try (Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getOfflineVideoSingle(VIDEO)) {
            return c.moveToNext() ? c.getInt(11) : -1;
        }
    }

    @Test
    public void downloadPlayAndDeleteOnFreshDevice() {
        assertFalse(videoFile().getParentFile().exists());
        PlayVideoActivity a = openPlayer();
        a.findViewById(R.id.downloadVideo).performClick();
        waitFor(() -> status() == 2 && !MyApplication.c);
        assertEquals("/stream/" + VIDEO + "/18.mp4", server.last("stream").path);
        assertEquals(SAMPLE, videoFile().length());
        assertEquals("Video Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloaded).getVisibility());
        assertEquals("100", ((TextView) a.findViewById(R.id.pbtext)).getText().toString());
        assertTrue(notifications().isEmpty());

        signIn("201", "2", 1, "6");
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        d.findViewById(R.id.library).performClick();
        View tab = d.findViewById(R.id.container3);
        waitFor(() -> findText(tab, "Adding fractions") != null);
        assertNotNull(findText(tab, "Class - 6"));

        tab.findViewById(R.id.videolayout).performClick();
        Intent play = nextStarted();
        assertEquals(VIDEO, play.getStringExtra("videoid"));
        OfflineVideoActivity player = start(OfflineVideoActivity.class, play);
        String path = shadowOf((VideoView) player.findViewById(R.id.videoPlay)).getVideoPath();
        assertEquals(videoFile().getAbsolutePath(), new File(path).getAbsolutePath());

        tab.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(videoFile().exists());
        assertEquals(-1, status());
        assertEquals("o", nextStarted().getStringExtra("frag"));
    }

    private static java.util.List<android.app.Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }
}
