/*
 * Tests the Dashboard's requests tab for preset users made by signIn. Each test opens the
 * Dashboard with "frag"="p" and reaches the RequestTopicAtivity in container4 and its form, My
 * Requests and teacher-list fragments directly. The tests check the sent parameters, the toasts
 * and the server store rows, which rowsOf counts by matching their text. pick waits for the
 * requests to the server to stop before it selects, so later loads cannot reset a choice. The last
 * tests hold an ActivityController so that the Dashboard can be destroyed while requests are still
 * running, and one of them stops the server so the requests hang.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import stubserver.Req;

/** Job 20: the Dashboard's requests tab — students ask for and delete requests, teachers list and delete them. */
public class RequestsTest extends Support {

    /** Opens the Dashboard on its requests tab ("frag" = "p"), as a tap on that tab does. */
    private RequestTopicAtivity openRequests(String userId, String role, String classId) {
        signIn(userId, role, 1, classId);
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class).putExtra("frag", "p"));
        // The condition is already true, so this only gives the pending work whatever processing
        // waitFor does while it checks.
        waitFor(() -> true);
        return (RequestTopicAtivity) d.getSupportFragmentManager().findFragmentById(R.id.container4);
    }

    private static void showTab(RequestTopicAtivity tab, int index) {
        ((TabLayout) tab.getView().findViewById(R.id.tablayout)).getTabAt(index).view.performClick();
        waitFor(() -> true);
    }

    /** The student's My Requests page, and the teacher's Requests page. */
    private static View mine(RequestTopicAtivity tab) {
        // This is null until the fragment has made its view, and row accepts that.
        return tab.myRequestsFragment.getView();
    }

    private static View list(RequestTopicAtivity tab) {
        return tab.requestTeachersFragment.getView();
    }

    /** The list row showing text, or null (also while the page has no view). */
    private static View row(View page, String text) {
        if (page == null) return null;
        // A RecyclerView has children only for rows that are laid out, so a row scrolled out of
        // view is not found.
        ViewGroup list = page.findViewById(R.id.recycleView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Picks the spinner entry that shows name, as a tap in its drop-down does, once the lists the
     * form is loading have arrived (a user sees them before picking).
     */
    private void pick(View root, int spinnerId, String name) {
        Spinner s = root.findViewById(spinnerId);
        waitFor(() -> indexOf(s, name) >= 0);
        // Loops until the request count stays the same for a whole 300 ms window; for example, if
        // it rises from 4 to 5 during the first window, a second window has to pass with 5 before
        // picking.
        for (int seen = -1; seen != server.requests().size(); ) {
            seen = server.requests().size();
            long quiet = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() >= quiet);
        }
        s.setSelection(indexOf(s, name));
        waitFor(() -> true);
    }

    private int rowsOf(String table, String key, String value) {
        int n = 0;
        for (Object row : server.store().rows(table)) {
            // Matches only a quoted string value, so a field stored as a bare number is never
            // counted.
            if (row.toString().contains("\"" + key + "\":\"" + value + "\"")) n++;
        }
        return n;
    }

    @Test
    public void studentAsksForAChapterVideoAndSeesTheRequest() {
        RequestTopicAtivity tab = openRequests("201", "2", "6");
        View form = tab.requestTopicsFragment.getView();
        form.findViewById(R.id.submit).performClick();
        // An empty form is refused.
        assertEquals("Please Fill all fields", ShadowToast.getTextOfLatestToast());

        pick(form, R.id.classSpinner, "6th");
        pick(form, R.id.subjectSpinner, "Mathematics");
        pick(form, R.id.chapterSpinner, "Decimals");
        ((EditText) form.findViewById(R.id.description)).setText("Decimals on a number line");
        waitFor(() -> true);
        // Picking and typing must not submit.
        assertNull(server.last("studentrequestTopic_Submit"));
        form.findViewById(R.id.submit).performClick();
        waitForCall("studentrequestTopic_Submit");
        Req sent = server.last("studentrequestTopic_Submit");
        assertEquals("6", sent.param("class_id"));
        // The subject and chapter ids are the server's ids for Mathematics and Decimals.
        assertEquals("1", sent.param("subject_id"));
        assertEquals("2", sent.param("chapter_id"));
        assertEquals("201", sent.param("user_id"));
        assertEquals("Decimals on a number line", sent.param("description"));
        assertEquals("Request submitted successfully", ShadowToast.getTextOfLatestToast());
        // Exactly one stored request names chapter 2.
        assertEquals(1, rowsOf("video_requests", "chapter_id", "2"));

        // The form comes back empty, with each class once.
        View again = tab.requestTopicsFragment.getView();
        assertEquals("", ((EditText) again.findViewById(R.id.description)).getText().toString());
        // The class list must hold 13 entries after the reset, so reloading it did not add the
        // classes a second time.
        assertEquals(13, ((Spinner) again.findViewById(R.id.classSpinner)).getAdapter().getCount());

        // Tab index 1 is the student's My Requests page.
        showTab(tab, 1);
        waitFor(() -> row(mine(tab), "Decimals") != null);
        assertNotNull(findText(row(mine(tab), "Decimals"), "Pending"));
    }

    @Test
    public void studentDeletesPendingRequestWithReasonAndUploadedOneDirectly() {
        RequestTopicAtivity tab = openRequests("201", "2", "6");
        showTab(tab, 1);
        // Both requests are preset on the server, one pending and one uploaded.
        waitFor(() -> row(mine(tab), "Fractions") != null && row(mine(tab), "Plants") != null);
        assertNotNull(findText(row(mine(tab), "Fractions"), "Pending"));
        assertNotNull(findText(row(mine(tab), "Plants"), "Uploaded"));

        row(mine(tab), "Fractions").findViewById(R.id.delete).performClick();
        // Deleting a pending request asks for a reason in a dialog.
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.submit).performClick();
        // Submitting with no reason chosen is refused.
        assertEquals("Please select any option", ShadowToast.getTextOfLatestToast());
        // Choosing rb2 is what sends status 2.
        reason.findViewById(R.id.rb2).performClick();
        reason.findViewById(R.id.submit).performClick();
        waitForCall("deleteRequestStudent");
        Req sent = server.last("deleteRequestStudent");
        assertEquals("1", sent.param("request_id"));
        assertEquals("2", sent.param("status"));
        assertEquals("s", sent.param("role"));
        assertEquals("201", sent.param("user_id"));
        assertEquals("Request deleted successfully", ShadowToast.getTextOfLatestToast());
        // A student's delete removes the request row from the store.
        assertEquals(0, rowsOf("video_requests", "request_id", "1"));
        waitFor(() -> row(mine(tab), "Plants") != null && row(mine(tab), "Fractions") == null);

        int dialogs = ShadowDialog.getShownDialogs().size();
        // An uploaded request is deleted without the reason dialog and is sent with status 1.
        row(mine(tab), "Plants").findViewById(R.id.delete).performClick();
        waitFor(() -> "2".equals(server.last("deleteRequestStudent").param("request_id")));
        assertEquals("1", server.last("deleteRequestStudent").param("status"));
        assertEquals(0, rowsOf("video_requests", "request_id", "2"));
        // The nodata view must show once the list is empty.
        waitFor(() -> mine(tab).findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());   // the progress dialog only
    }

    @Test
    public void teacherSeesClassRequestsAndDeletesAnUploadedOne() {
        RequestTopicAtivity tab = openRequests("101", "1", "6");
        // A teacher gets no tab bar, only the list of requests.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tablayout).getVisibility());
        waitFor(() -> row(list(tab), "Fractions") != null && row(list(tab), "Plants") != null);
        assertEquals("Video Requests", ((TextView) list(tab).findViewById(R.id.title)).getText().toString());
        View pending = row(list(tab), "Fractions");
        assertNotNull(findText(pending, "Pending"));
        // A pending row offers upload and not delete, and an uploaded row hides upload.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.upload).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.delete).getVisibility());
        View uploaded = row(list(tab), "Plants");
        assertEquals(View.GONE, uploaded.findViewById(R.id.upload).getVisibility());

        uploaded.findViewById(R.id.delete).performClick();
        waitForCall("deleteRequestStudent");
        Req sent = server.last("deleteRequestStudent");
        assertEquals("2", sent.param("request_id"));
        assertEquals("t", sent.param("role"));
        assertEquals("101", sent.param("user_id"));
        assertEquals("Request deleted successfully", ShadowToast.getTextOfLatestToast());
        // A teacher's delete only hides the request for that teacher: one request_hidden row is
        // added, and the video request stays.
        assertEquals(1, rowsOf("request_hidden", "user_id", "101"));
        assertEquals(1, rowsOf("video_requests", "request_id", "2"));
        waitFor(() -> row(list(tab), "Fractions") != null && row(list(tab), "Plants") == null);
    }

    /** Live dispatcher threads of Volley request queues (each queue starts four). */
    private static long volleyThreads() {
        // Counts threads by class name over every live thread in the JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Each pick loads its next list through a queue of its own, which ends once the reply is in. */
    @Test
    public void formPicksLeaveNoRequestThreadsRunning() {
        RequestTopicAtivity tab = openRequests("201", "2", "6");
        View form = tab.requestTopicsFragment.getView();
        // The baseline is taken after the Dashboard has loaded, so only threads added by the picks
        // are counted.
        long before = volleyThreads();
        pick(form, R.id.classSpinner, "6th");
        pick(form, R.id.subjectSpinner, "Mathematics");
        waitFor(() -> indexOf(form.findViewById(R.id.chapterSpinner), "Decimals") >= 0);
        // Waits up to 5000 ms for the count to fall back to the baseline, with nothing to run on
        // the way.
        until(() -> volleyThreads() <= before, 5000, () -> { });
    }

    /** The Dashboard on its requests tab, kept by its controller so the test can leave it. */
    private ActivityController<Dashboard_activity> requestsScreen(String userId, String role) {
        signIn(userId, role, 1, "6");
        ActivityController<Dashboard_activity> c = Robolectric.buildActivity(Dashboard_activity.class,
                intent(Dashboard_activity.class).putExtra("frag", "p")).setup();
        waitFor(() -> true);
        return c;
    }

    private static RequestTopicAtivity tabOf(ActivityController<Dashboard_activity> c) {
        return (RequestTopicAtivity) c.get().getSupportFragmentManager().findFragmentById(R.id.container4);
    }

    @Test
    public void teacherLeavesBeforeTheDeleteAnswers() {
        ActivityController<Dashboard_activity> c = requestsScreen("101", "1");
        waitFor(() -> row(list(tabOf(c)), "Plants") != null);
        row(list(tabOf(c)), "Plants").findViewById(R.id.delete).performClick();
        // The latest dialog is the progress dialog that the delete shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The Dashboard is destroyed while the delete is still running.
        c.pause().stop().destroy();
        // The reply that comes after destruction must still close the progress dialog.
        waitFor(() -> !progress.isShowing());
        // The delete still took effect on the server.
        assertEquals(1, rowsOf("request_hidden", "user_id", "101"));
    }

    @Test
    public void studentLeavesBeforeTheListsFailToLoad() throws Exception {
        ActivityController<Dashboard_activity> c = requestsScreen("201", "2");
        View form = tabOf(c).requestTopicsFragment.getView();
        pick(form, R.id.classSpinner, "6th");
        waitFor(() -> indexOf(form.findViewById(R.id.subjectSpinner), "Mathematics") >= 0);
        // Stopping the server frees the port for the silent socket below.
        server.stop();
        // A port that takes connections and never answers: the requests wait until it closes.
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            // The subject pick starts requests to the silent port, and they wait for a reply.
            pick(form, R.id.subjectSpinner, "Mathematics");
            // A new requests tab replaces this one (its lists' requests wait as well), then the user leaves.
            c.get().findViewById(R.id.profile).performClick();
            waitFor(() -> true);
            // The Dashboard is destroyed while its requests are still waiting, and then
            // try-with-resources closes the socket.
            c.pause().stop().destroy();
        }
        // The closed port fails every waiting request; the next test starts the stand-in again.
        long quiet = System.currentTimeMillis() + 1000;
        // Waits a second so the failure callbacks run on the destroyed screens before the test
        // ends.
        waitFor(() -> System.currentTimeMillis() >= quiet);
    }
}
