/*
 * Robolectric tests of offline videos: a download started from PlayVideoActivity, pausing,
 * resuming, cancelling, failing and retrying it, the Dashboard library that lists, plays and
 * deletes it, and DownloadService started on its own. Downloads share static state in
 * MyApplication, which is reset before each test. Frames are advanced by hand through waitFrames.
 * Progress is read from the offline video row: status is 1 while held paused, 2 when finished, 3
 * just after a cancel, 4 after a failure, and -1 when there is no row.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 9 and 10: download a video for offline use, then play and delete it from the library. */
public class OfflineVideoTest extends Support {

    /**
     * The video id goes into the player's extras, the expected file name and the expected stream
     * path.
     */
    private static final String VIDEO = "vidFrac0001";
    /**
     * The byte length of the stub server's sample video, which is the file length expected after a
     * full download.
     */
    private static final int SAMPLE = 16078;

    @Before
    public void freshDownloadState() {
        // These statics persist across tests in the same process, so a download left running or
        // paused by an earlier test would otherwise leak into this one.
        MyApplication.downloadRunning = false;
        MyApplication.playpausestatus = 0;
        MyApplication.downloadprogress = 0;
        // Releases any pause an earlier test left on the shared download control.
        MyApplication.downloadControl.resume();
        MyApplication.downloadControl.isCancelled();
        // Storage permissions are granted up front so the download never stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void releaseHeldDownload() {
        // Resumes any download a test left paused so its worker is not held, and unpauses frames
        // because the choreographer setting is global.
        MyApplication.downloadControl.resume();
        ShadowChoreographer.setPaused(false);
    }

    /**
     * The play/pause icon blinks without end while a download runs, and an endless animation keeps the main
     * looper from ever going idle. So frames are held (see freshDownloadState), and this waits for cond while moving the clock
     * one frame at a time.
     */
    private static void waitFrames(BooleanSupplier cond) {
        // Each step advances the main looper by 16 ms, about one frame, until cond holds; 15000 is
        // passed to until as its limit.
        until(cond, 15000, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)));
        // One more frame lets UI work posted at the moment cond turned true run before the test
        // checks it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private PlayVideoActivity openPlayer() {
        // The '#'-separated video_detail begins with VIDEO, which the download uses for its row
        // and its file.
        Intent i = intent(PlayVideoActivity.class)
                .putExtra("data", "1#Mathematics#6#1#1")
                .putExtra("video_detail", VIDEO + "#User 101#101#4#2024-01-10#Fractions#120")
                .putExtra("title", "Adding fractions")
                .putExtra("description", "Add fractions with like denominators")
                .putExtra("record_lang", "Language: English");
        return start(PlayVideoActivity.class, i);
    }

    /** Starts the player's download, taps pause once, waits until the download is under way and returns the button. */
    private static View startPaused(PlayVideoActivity a) {
        // The pause tap comes before any frame is advanced, so the worker is held at its start;
        // later tests find status 1 and an empty file.
        a.findViewById(R.id.downloadVideo).performClick();
        View playPause = a.findViewById(R.id.play_pause);
        playPause.performClick();
        waitFrames(() -> !notifications().isEmpty());
        return playPause;
    }

    private static File videoFile() {
        // The video is stored as a dot-prefixed file inside a hidden folder on external storage.
        return new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/.offlinevideos/." + VIDEO + ".mp4");
    }

    private static int status() {
        // try-with-resources closes the cursor; column 11 of the video's row is its status, and -1
        // means no row was found.
        try (Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getOfflineVideoSingle(VIDEO)) {
            return c.moveToNext() ? c.getInt(11) : -1;
        }
    }

    @Test
    public void downloadPlayAndDeleteOnFreshDevice() {
        // On a fresh device the folder does not exist, so the download must create it.
        assertFalse(videoFile().getParentFile().exists());
        PlayVideoActivity a = openPlayer();
        a.findViewById(R.id.downloadVideo).performClick();
        // Both the stored status and the global running flag must settle before the file is
        // checked.
        waitFrames(() -> status() == 2 && !MyApplication.downloadRunning);
        assertEquals("/stream/" + VIDEO + "/18.mp4", server.last("stream").path);
        assertEquals(SAMPLE, videoFile().length());
        assertEquals("Video Downloaded Successfully", ShadowToast.getTextOfLatestToast());
        // Lets the status poll update the player, which then shows the downloaded mark and "100".
        poll();
        assertEquals(View.VISIBLE, a.findViewById(R.id.downloaded).getVisibility());
        assertEquals("100", ((TextView) a.findViewById(R.id.pbtext)).getText().toString());
        assertTrue(notifications().isEmpty());
        // A player opened again for the same video hides the download button, because a finished
        // row exists.
        assertEquals(View.GONE, openPlayer().findViewById(R.id.downloadVideo).getVisibility());

        signIn("201", "2", 1, "6");
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // Sign-in is needed for the Dashboard, whose library button shows the offline tab in
        // container3.
        d.findViewById(R.id.library).performClick();
        View tab = d.findViewById(R.id.container3);
        waitFrames(() -> findText(tab, "Adding fractions") != null);
        assertNotNull(findText(tab, "Class - 6"));

        // Tapping the video starts OfflineVideoActivity with the id, and its VideoView must point
        // at the downloaded file.
        tab.findViewById(R.id.videolayout).performClick();
        Intent play = nextStarted();
        assertEquals(VIDEO, play.getStringExtra("videoid"));
        OfflineVideoActivity player = start(OfflineVideoActivity.class, play);
        String path = shadowOf((VideoView) player.findViewById(R.id.videoPlay)).getVideoPath();
        assertEquals(videoFile().getAbsolutePath(), new File(path).getAbsolutePath());

        // Confirming the delete removes both the file and the row, then starts the Dashboard again
        // with frag "o", the extra libraryListsOnlyFinishedDownloads uses to open the library.
        tab.findViewById(R.id.delete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFrames(() -> !ask.isShowing());
        assertFalse(videoFile().exists());
        assertEquals(-1, status());
        assertEquals("o", nextStarted().getStringExtra("frag"));
    }

    @Test
    public void pauseHoldsTheDownloadAndResumeFinishesIt() {
        PlayVideoActivity a = openPlayer();
        View playPause = startPaused(a);
        // Real wall-clock time is used because the download runs on its own thread; frames keep
        // advancing for 500 ms to show that the pause holds.
        long held = System.currentTimeMillis() + 500;
        waitFrames(() -> System.currentTimeMillis() > held);
        assertEquals(1, status());
        assertEquals(0, videoFile().length());
        assertEquals(View.VISIBLE, a.findViewById(R.id.canceldownload).getVisibility());
        assertEquals("Adding fractions", shadowOf(notifications().get(0)).getContentTitle());
        // A player reopened while the download is paused shows cancel and hides download,
        // following the row's status 1.
        PlayVideoActivity reopened = openPlayer();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.canceldownload).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.downloadVideo).getVisibility());

        // A second tap on the same button resumes the download, which then finishes and clears its
        // notification.
        playPause.performClick();
        waitFrames(() -> status() == 2 && !MyApplication.downloadRunning);
        assertEquals(SAMPLE, videoFile().length());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void cancelRemovesThePartialFileAndTheRowAndANewDownloadStartsClean() {
        PlayVideoActivity a = openPlayer();
        View playPause = startPaused(a);
        // A long press opens the popup menu, whose item1 cancels; the row's status is 3 as soon as
        // the menu action returns.
        playPause.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.item1, 0);
        assertEquals(3, status());
        waitFrames(() -> "Download cancelled".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(videoFile().exists());
        assertTrue(notifications().isEmpty());
        // After the cancel toast, the next poll finds the row gone (-1) and the player shows
        // "Cancelled".
        poll();
        assertEquals(-1, status());
        assertEquals("Cancelled", ((TextView) a.findViewById(R.id.downloadtext)).getText().toString());

        // A fresh download after a cancel must behave like a first one: its first tap pauses
        // rather than resumes.
        View again = startPaused(openPlayer());
        long held = System.currentTimeMillis() + 500;
        waitFrames(() -> System.currentTimeMillis() > held);
        assertEquals("the first tap after a cancel pauses", 1, status());
        again.performClick();
        waitFrames(() -> status() == 2 && !MyApplication.downloadRunning);
        assertEquals(SAMPLE, videoFile().length());
    }

    @Test
    public void failedDownloadCanBeRetriedAndResumesThePartialFile() throws Exception {
        // A file left longer than the video asks for a range the stream doesn't have (416), so the download itself fails.
        byte[] sample = Files.readAllBytes(server.store().media("outside/sample.mp4").toPath());
        videoFile().getParentFile().mkdirs();
        // The file is 16078 + 1000 = 17078 bytes long, so the resume asks for bytes=17078-, past
        // the end of the video.
        Files.write(videoFile().toPath(), Arrays.copyOf(sample, SAMPLE + 1000));
        PlayVideoActivity a = openPlayer();
        a.findViewById(R.id.downloadVideo).performClick();
        // The failure's toast and the status poll's may come in either order.
        waitFrames(() -> status() == 4 && !MyApplication.downloadRunning && ShadowToast.showedToast("Error while downloading"));
        // The poll shows "Retry" and the connection-lost toast.
        poll();
        assertEquals("Retry", ((TextView) a.findViewById(R.id.downloadtext)).getText().toString());
        assertTrue(ShadowToast.showedToast("Internet connection lost"));

        // What a connection dropped midway leaves on disk; the retry asks for the rest.
        Files.write(videoFile().toPath(), Arrays.copyOf(sample, 5000));
        // The retry asks for bytes=5000-, the length already on disk, and appending the remaining
        // 11078 bytes must rebuild the sample byte for byte.
        a.findViewById(R.id.rightimage).performClick();
        waitFrames(() -> status() == 2 && !MyApplication.downloadRunning);
        assertEquals("bytes=5000-", server.last("stream").headers.get("range"));
        assertArrayEquals(sample, Files.readAllBytes(videoFile().toPath()));
    }

    @Test
    public void aResumeAnsweredWithTheWholeVideoReplacesThePartialFile() throws Exception {
        byte[] sample = Files.readAllBytes(server.store().media("outside/sample.mp4").toPath());
        videoFile().getParentFile().mkdirs();
        Files.write(videoFile().toPath(), Arrays.copyOf(sample, 5000));
        // This stub flag makes the server answer the range request with the whole video; appending
        // would give 5000 + 16078 = 21078 bytes, so an exact match proves the partial file was
        // replaced.
        stubserver.OutsideApi.wholeStreams = true;
        openPlayer().findViewById(R.id.downloadVideo).performClick();
        waitFrames(() -> status() == 2 && !MyApplication.downloadRunning);
        assertEquals("bytes=5000-", server.last("stream").headers.get("range"));
        assertArrayEquals(sample, Files.readAllBytes(videoFile().toPath()));
    }

    @Test
    public void libraryListsOnlyFinishedDownloads() {
        ProfileDB db = new ProfileDB(RuntimeEnvironment.getApplication());
        // One finished row (status 2) and one failed row (status 4); the library must list only
        // the first and hide its no-data view.
        db.offlinevideoinsert("Adding fractions", "d", "Mathematics", "6", "English", "Fractions", VIDEO, "User 101", "2024-01-10", VIDEO, "100", 2);
        db.offlinevideoinsert("Parts of a plant", "d", "Science", "6", "Hindi", "Plants", "vidPlnt0004", "User 101", "2024-02-03", "vidPlnt0004", "40", 4);
        signIn("201", "2", 1, "6");
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class).putExtra("frag", "o"));
        View tab = d.findViewById(R.id.container3);
        waitFrames(() -> findText(tab, "Adding fractions") != null);
        assertNull(findText(tab, "Parts of a plant"));
        assertEquals(View.GONE, tab.findViewById(R.id.nodata).getVisibility());
    }

    /** DownloadService started as its code expects (url, video_id, title, notid, receiver) saves the video and reports progress. */
    @Test
    public void downloadServiceSavesTheVideoAndReportsProgress() {
        // A row with status 1 is inserted first, the state a running download has in the player
        // tests, so the service has a row to mark finished.
        new ProfileDB(RuntimeEnvironment.getApplication()).offlinevideoinsert("Adding fractions", "d", "Mathematics", "6",
                "English", "Fractions", VIDEO, "User 101", "2024-01-10", VIDEO, "0", 1);
        List<Integer> progress = new ArrayList<>();
        // Results are delivered through a main-looper handler, so they arrive as waitFrames
        // advances; only progress codes are kept.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle data) {
                if (code == DownloadService.UPDATE_PROGRESS) progress.add(data.getInt("progress"));
            }
        };
        // The url's path matches the stream path the stub server serves for this video.
        Intent i = intent(DownloadService.class).putExtra("url", "https://www.youtube.com/stream/" + VIDEO + "/18.mp4")
                .putExtra("video_id", VIDEO).putExtra("title", "Adding fractions").putExtra("notid", "7").putExtra("receiver", receiver);
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1; the test then waits
        // on the service's finished field.
        DownloadService service = Robolectric.buildService(DownloadService.class, i).create().startCommand(0, 1).get();
        waitFrames(() -> service.finished);
        assertEquals(2, status());
        // The last progress value reported must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals(SAMPLE, videoFile().length());
        assertTrue(notifications().isEmpty());
    }

    /** Lets the player's 3-second status poll run once. */
    private static void poll() {
        // Advances the main looper's clock by 3 seconds, so a status poll scheduled every 3
        // seconds runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the notifications the shadow still holds, so an empty list means the download's
        // notification was cleared.
        return shadowOf(nm).getAllNotifications();
    }
}
