/*
 * Follows a teacher's video upload from the Create_video form to the test server and back, and
 * checks what students get instead. Submitting the form stores a row, read through
 * ProfileDB.getVideo, and asks for an UpdateService start. startedUpload fetches that start, and
 * Robolectric runs it. The tests then read the row's status, the file listed by
 * OutsideApi.driveFiles and the upload_video request. Upload state lives in MyApplication statics
 * that freshUploadState resets before each test. PICKED is registered to read back VIDEO, so the
 * bytes that arrive can be compared exactly. Other tests cover form checks, going offline
 * mid-upload, an upload made for a request, and the student dashboard.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;

import stubserver.OutsideApi;
import stubserver.Req;

/** Jobs 18 and 19: a teacher uploads a video (form, Drive, upload_video, uploads list); students get LearnHub instead. */
public class UploadVideoTest extends Support {

    /**
     * Content URI the picker result hands back; freshUploadState makes reading it yield VIDEO.
     */
    private static final Uri PICKED = Uri.parse("content://com.android.providers.media.documents/document/video%3A42");
    private static final byte[] VIDEO = new byte[5000];

    static {
        // Each byte is i * 7 cut to a byte, so the content varies and the byte-for-byte
        // comparisons can detect a reordered or shortened file.
        for (int i = 0; i < VIDEO.length; i++) VIDEO[i] = (byte) (i * 7);
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshUploadState() {
        // These fields are static and outlive a test, so each is reset before the next form is
        // opened.
        MyApplication.isUploading = false;
        MyApplication.uploadControl.resume();
        MyApplication.uploadControl.isCancelled();
        MyApplication.selectedClassId = 0;
        MyApplication.class_id = 0;
        MyApplication.state_id = 0;
        // The supplier returns a new stream each time PICKED is opened.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(VIDEO));
    }

    /** Teacher 101 opens the fab's upload screen (Create_video) and waits for its language list. */
    private Activity openForm() {
        signIn("101", "1", 1, "6");
        Activity a = start(Create_video.class, intent(Create_video.class));
        // The language spinner fills after the screen starts, and until "Hindi" is present the
        // form is not ready.
        waitFor(() -> indexOf(a.findViewById(R.id.languageSpinner), "Hindi") >= 0);
        return a;
    }

    /** Picks the spinner entry that shows name, as a tap in its drop-down does. */
    private static void pick(View root, int spinnerId, String name) {
        Spinner s = root.findViewById(spinnerId);
        // Waits for the entry because a spinner may still be empty when it is picked.
        waitFor(() -> indexOf(s, name) >= 0);
        s.setSelection(indexOf(s, name));
        // An always-true wait, which lets work queued by the selection run before the next spinner
        // is read.
        waitFor(() -> true);
    }

    /** Taps "Choose video" and hands the picked file back as the system picker does. */
    private static void chooseVideo(Activity a) {
        a.findViewById(R.id.chooseVideo).performClick();
        // The picker start is only recorded; its intent must be ACTION_GET_CONTENT for any video
        // type.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        assertEquals("video/*", asked.intent.getType());
        // Hands PICKED back as the picker's OK result, as a real selection would.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the whole form (class 6, Mathematics, Fractions, Hindi) and the video, then taps Upload. */
    private static void fillAndSubmit(Activity a) {
        View root = a.getWindow().getDecorView();
        // Picked in this order, and pick waits for each name to appear in its spinner before
        // selecting it.
        pick(root, R.id.classSpinner, "6th");
        pick(root, R.id.subjectSpinner, "Mathematics");
        pick(root, R.id.chapterSpinner, "Fractions");
        finishAndSubmit(a, root);
    }

    /** Language, title, description and video, then Upload; waits for the stored row. */
    private static void finishAndSubmit(Activity a, View form) {
        pick(form, R.id.languageSpinner, "Hindi");
        type(form, R.id.videoTitle, "Adding fractions");
        type(form, R.id.description, "Like denominators");
        chooseVideo(a);
        form.findViewById(R.id.submit).performClick();
        // Status 0 is what the stored row holds right after submit; see uploadStatus for the other
        // values.
        waitFor(() -> uploadStatus() == 0);
    }

    /** The UpdateService start the form asked for, taken from the started services. */
    private static Intent startedUpload() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        // Skips other started services, such as the NetworkService the form starts, and returns
        // null once no UpdateService start is left.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (UpdateService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Status of the only upload_video row (-1 with none). */
    private static int uploadStatus() {
        ProfileDB db = new ProfileDB(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getVideo()) {
            // Column 8 of the getVideo cursor holds the status. The tests expect 0 after submit, 1
            // while waiting offline, 2 when the backend refuses, and 3 once uploaded; runUpload
            // also stops on 11.
            return c.moveToNext() ? c.getInt(8) : -1;
        } finally {
            // Closed in finally, so the database is also released on the return path.
            db.close();
        }
    }

    /** Runs the started upload as the device would and waits until it ends (uploaded or failed). */
    private static void runUpload(Intent upload) {
        // After handleIntent returns, the row's status is polled until it reaches 3 or 11.
        Robolectric.buildIntentService(UpdateService.class, upload).create().handleIntent();
        waitFor(() -> uploadStatus() == 3 || uploadStatus() == 11);
    }

    /** The teacher's request list in the Dashboard's requests tab (an empty view until it exists). */
    private static View requests(Dashboard_activity d) {
        RequestTopicAtivity tab = (RequestTopicAtivity) d.getSupportFragmentManager().findFragmentById(R.id.container4);
        View page = tab == null || tab.requestTeachersFragment == null ? null : tab.requestTeachersFragment.getView();
        // Returns a plain empty View while the requests fragment or its view is missing, so
        // findText inside a waitFor finds nothing instead of throwing.
        return page != null ? page : new View(d);
    }

    /** A video_requests row of the stand-in (its JSON lives outside the sandbox, so it is read as text). */
    private JSONObject request(String id) throws Exception {
        // Each row is turned into text and parsed again into this test's JSONObject; returns null
        // when no row has that request_id.
        for (Object row : server.store().rows("video_requests")) {
            JSONObject q = new JSONObject(row.toString());
            if (id.equals(q.getString("request_id"))) return q;
        }
        return null;
    }

    private static JSONObject onlyDriveFile() throws Exception {
        Map<String, ?> files = OutsideApi.driveFiles();
        // Exactly one file must have reached the drive, and its JSON is parsed the same way as the
        // request rows.
        assertEquals(1, files.size());
        return new JSONObject(files.values().iterator().next().toString());
    }

    @Test
    public void teacherUploadGoesThroughDriveAndBackend() throws Exception {
        signIn("101", "1", 1, "6");
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // The dashboard's floating button opens Create_video.
        d.findViewById(R.id.fab).performClick();
        Intent fab = nextStarted();
        assertEquals(Create_video.class.getName(), fab.getComponent().getClassName());
        Activity a = start(Create_video.class, fab);
        fillAndSubmit(a);
        Intent upload = startedUpload();
        assertNotNull(upload);
        // The toast confirms the start before the service has run.
        assertEquals("Upload started", ShadowToast.getTextOfLatestToast());
        // position "0" refers to the first row of the uploads list.
        assertEquals("0", upload.getStringExtra("position"));

        runUpload(upload);
        assertEquals(3, uploadStatus());
        JSONObject file = onlyDriveFile();
        // The drive file is named after the ctime extra plus ".mp4", and its bytes must equal
        // VIDEO exactly.
        assertEquals(upload.getStringExtra("ctime") + ".mp4", file.getString("name"));
        assertArrayEquals(VIDEO, OutsideApi.driveFileBytes(file.getString("id")));

        Req sent = server.last("upload_video");
        assertEquals("Adding fractions", sent.param("title"));
        assertEquals("Like denominators", sent.param("description"));
        assertEquals("6", sent.param("class_id"));
        assertEquals("1", sent.param("subject_id"));
        assertEquals("1", sent.param("topic_id"));
        // Choosing Hindi is sent as language_id "2"; the class, subject and topic ids come from
        // the picked spinner entries.
        assertEquals("2", sent.param("language_id"));
        assertEquals("101", sent.param("user_id"));
        assertEquals("1", sent.param("state_id"));
        // A form opened from the floating button has no request behind it, so request_id is "0".
        assertEquals("0", sent.param("request_id"));
        // drive_url carries the drive file's id, not a link.
        assertEquals(file.getString("id"), sent.param("drive_url"));
        assertEquals("Video uploaded successfully!!!", ShadowToast.getTextOfLatestToast());

        View list = a.findViewById(R.id.uploadList);
        waitFor(() -> findText(list, "Uploaded") != null);
        assertNotNull(findText(list, "Adding fractions"));
        // After success the row shows Uploaded at 100%, and the in-progress layout is hidden.
        assertNotNull(findText(list, "100%"));
        assertEquals(View.GONE, a.findViewById(R.id.uploadingLayout).getVisibility());

        // The file at finalpath exists after the upload; deleting the row must remove both the row
        // and the file, then show nodata.
        File copy = new File(upload.getStringExtra("finalpath"));
        assertTrue(copy.exists());
        list.findViewById(R.id.uploadDelete).performClick();
        assertEquals(-1, uploadStatus());
        assertFalse(copy.exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void notificationBarFollowsThePercentOfALargeUpload() throws Exception {
        // 32 << 20 is 33,554,432 bytes, enough to pass the int overflow point noted below before
        // 70 % is reached.
        byte[] large = new byte[32 << 20];
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICKED, () -> new ByteArrayInputStream(large));
        fillAndSubmit(openForm());
        Robolectric.buildIntentService(UpdateService.class, startedUpload()).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // Past 21,474,836 bytes (64 % of this file) total * 100 no longer fits an int.
        until(() -> percentShown(shown[0] = shadowOf(nm).getAllNotifications().stream().findFirst().orElse(null)) >= 70, 30000, () -> { });
        // The notification bar's progress value must equal the percent written in its text.
        assertEquals(percentShown(shown[0]), shown[0].extras.getInt(Notification.EXTRA_PROGRESS));
        // Cancelling must end the upload and remove its notification within 15 seconds.
        MyApplication.uploadControl.cancel();
        until(() -> shadowOf(nm).getAllNotifications().isEmpty(), 15000, () -> { });
    }

    /** The percent in the upload notification's text ("73/100"), or -1 without one. */
    private static int percentShown(Notification n) {
        // A missing notification gives "", and a missing text gives "null"; neither ends in
        // "/100", so both return -1.
        String text = n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // Strips the four characters of "/100", so "73/100" gives 73.
        return text.endsWith("/100") ? Integer.parseInt(text.substring(0, text.length() - 4)) : -1;
    }

    @Test
    public void uploadTheBackendRefusesIsNotMarkedUploaded() {
        fillAndSubmit(openForm());
        // Deleting user 101 on the server makes the backend refuse the upload_video call that
        // follows.
        server.store().delete("users", "user_id", "101");
        Robolectric.buildIntentService(UpdateService.class, startedUpload()).create().handleIntent();
        waitForCall("upload_video");
        // Waits for a toast other than "Upload started", which stays the latest until the reply
        // arrives.
        waitFor(() -> !"Upload started".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("something went wrong", ShadowToast.getTextOfLatestToast());
        // A refused upload stays at status 2 rather than 3.
        assertEquals(2, uploadStatus());
    }

    @Test
    public void formRefusesMissingTitleVideoOrDetails() {
        Activity a = openForm();
        View root = a.getWindow().getDecorView();
        // The checks run in order: title, then the chosen video, then the remaining fields; each
        // submit below passes one more check.
        root.findViewById(R.id.submit).performClick();
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        // The title field also shows the message as its error.
        assertEquals("Please enter a title", String.valueOf(((EditText) root.findViewById(R.id.videoTitle)).getError()));

        type(root, R.id.videoTitle, "Adding fractions");
        root.findViewById(R.id.submit).performClick();
        assertEquals("Please choose a video", ShadowToast.getTextOfLatestToast());

        chooseVideo(a);
        // The chosen label is the document id of PICKED, with %3A shown as a colon.
        assertEquals("video:42", ((TextView) root.findViewById(R.id.chosenVideo)).getText().toString());
        root.findViewById(R.id.submit).performClick();
        // Title and video are set but the spinners were never picked, so this submit is refused as
        // well.
        assertEquals("Please Fill all fields", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // No UpdateService start and no stored row remain after any of the refusals.
        assertNull(startedUpload());
        assertEquals(-1, uploadStatus());
    }

    @Test
    public void uploadPausesWhileOfflineAndResumesThroughNetworkService() throws Exception {
        Activity a = openForm();
        // Opening the form starts NetworkService first; create() runs its onCreate, so it is
        // running when the connectivity broadcasts below are sent.
        Intent network = shadowOf(app).getNextStartedService();
        assertEquals(NetworkService.class.getName(), network.getComponent().getClassName());
        Robolectric.buildService(NetworkService.class, network).create();
        fillAndSubmit(a);
        Intent upload = startedUpload();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Clearing the active network and sending CONNECTIVITY_ACTION puts the app offline before
        // the upload runs.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
        Robolectric.buildIntentService(UpdateService.class, upload).create().handleIntent();
        waitFor(() -> MyApplication.isUploading);
        // Half a second lets the upload reach its waiting state; status 1 and an empty drive then
        // show that nothing was sent.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, uploadStatus());
        assertTrue(OutsideApi.driveFiles().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.uploadingLayout).getVisibility());
        View form = a.getWindow().getDecorView();
        type(form, R.id.videoTitle, "Second video");
        chooseVideo(a);
        form.findViewById(R.id.submit).performClick();
        // A second submit while the first upload is pending is refused with a toast.
        assertEquals("Please wait until the current upload finishes", ShadowToast.getTextOfLatestToast());

        // A connected Wi-Fi network and a new broadcast let NetworkService resume the pending
        // upload.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> uploadStatus() == 3);
        assertArrayEquals(VIDEO, OutsideApi.driveFileBytes(onlyDriveFile().getString("id")));
        // The bytes and title that arrive are the first upload's, not the second form's.
        assertEquals("Adding fractions", server.last("upload_video").param("title"));
        // No new UpdateService start was needed, because the upload resumed through
        // NetworkService.
        assertNull(startedUpload());
    }

    @Test
    public void requestUploadArrivesPrefilledAndMarksTheRequestUploaded() throws Exception {
        signIn("101", "1", 1, "6");
        // frag "p" opens the Dashboard on its requests tab.
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class).putExtra("frag", "p"));
        waitFor(() -> findText(requests(d), "Fractions") != null);
        View header = (View) findText(requests(d), "Fractions").getParent();
        // Tapping the header expands the request so its upload button can be reached.
        header.performClick();
        ((View) header.getParent()).findViewById(R.id.upload).performClick();
        Intent videoTab = nextStarted();
        // The upload button starts the Dashboard again with frag "v", the video tab.
        assertEquals("v", videoTab.getStringExtra("frag"));

        Dashboard_activity v = start(Dashboard_activity.class, videoTab);
        View form = v.getSupportFragmentManager().findFragmentById(R.id.container5).getView();
        // The video tab's form lives in container5, which must be visible.
        assertEquals(View.VISIBLE, v.findViewById(R.id.container5).getVisibility());
        Spinner chapter = form.findViewById(R.id.chapterSpinner);
        // Class, subject and chapter arrive preselected from the request; the wait is on the
        // chapter.
        waitFor(() -> "Fractions".equals(String.valueOf(chapter.getSelectedItem())));
        assertEquals("6th", ((Spinner) form.findViewById(R.id.classSpinner)).getSelectedItem());
        assertEquals("Mathematics", ((Spinner) form.findViewById(R.id.subjectSpinner)).getSelectedItem());
        // The four selected* statics sum to 0 once the form has been filled from them.
        assertEquals(0, MyApplication.selectedClassId + MyApplication.selectedSubjectId + MyApplication.selectedTopicId + MyApplication.selectedRequestId);

        finishAndSubmit(v, form);
        runUpload(startedUpload());
        assertEquals(3, uploadStatus());
        Req sent = server.last("upload_video");
        // The upload is tied to request 1, whose subject and topic ids are both 1.
        assertEquals("1", sent.param("request_id"));
        assertEquals("1", sent.param("subject_id"));
        assertEquals("1", sent.param("topic_id"));
        // The server's request row shows status "1" after the upload.
        assertEquals("1", request("1").getString("status"));

        v.findViewById(R.id.profile).performClick();
        waitFor(() -> findText(requests(v), "Fractions") != null);
        // Back on the profile tab, the request's header shows Uploaded.
        assertNotNull(findText((View) findText(requests(v), "Fractions").getParent(), "Uploaded"));
    }

    @Test
    public void studentsGetLearnHubAndRestrictUpload() {
        signIn("201", "2", 1, "6");
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        Fragment upload = d.getSupportFragmentManager().findFragmentById(R.id.container5);
        // A student sees the restrict container with its notice instead of the form.
        assertEquals(View.VISIBLE, upload.getView().findViewById(R.id.restrictContainer).getVisibility());
        assertEquals(View.GONE, upload.getView().findViewById(R.id.formScroll).getVisibility());
        assertNotNull(findText(upload.getView(), "Video upload is not available for your account."));

        d.findViewById(R.id.video).performClick();
        Intent hub = nextStarted();
        assertEquals(Create_video_student.class.getName(), hub.getComponent().getClassName());
        // The video button opens Create_video_student and passes the role along.
        assertEquals("2", hub.getStringExtra("role"));

        Create_video_student s = start(Create_video_student.class, hub);
        assertEquals("Class 6", ((TextView) s.findViewById(R.id.classname)).getText().toString());
        View grid = s.findViewById(R.id.subjectGrid);
        waitFor(() -> findText(grid, "English") != null);
        assertNotNull(findText(grid, "Mathematics"));
        ((View) findText(grid, "Science").getParent()).performClick();
        Intent topics = nextStarted();
        assertEquals(TopicList.class.getName(), topics.getComponent().getClassName());
        // Tapping the Science cell (the label's parent) starts TopicList with subject_id "2" and
        // the student's class 6 and state 1.
        assertEquals("2", topics.getStringExtra("subject_id"));
        assertEquals("6", topics.getStringExtra("class_id"));
        assertEquals("1", topics.getStringExtra("state_id"));

        s.findViewById(R.id.allVideos).performClick();
        // allVideos opens QuickViewPage.
        assertEquals(QuickViewPage.class.getName(), nextStarted().getComponent().getClassName());
    }
}
