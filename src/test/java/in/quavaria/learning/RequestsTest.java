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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;

/** Job 20: the Dashboard's requests tab — students ask for and delete requests, teachers list and delete them. */
public class RequestsTest extends Support {

    /** Opens the Dashboard on its requests tab ("frag" = "p"), as a tap on that tab does. */
    private RequestTopicAtivity openRequests(String userId, String role, String classId) {
        signIn(userId, role, 1, classId);
        Dashboard_activity d = start(Dashboard_activity.class, intent(Dashboard_activity.class).putExtra("frag", "p"));
        waitFor(() -> true);
        return (RequestTopicAtivity) d.getSupportFragmentManager().findFragmentById(R.id.container4);
    }

    private static void showTab(RequestTopicAtivity tab, int index) {
        ((TabLayout) tab.getView().findViewById(R.id.tablayout)).getTabAt(index).view.performClick();
        waitFor(() -> true);
    }

    /** The student's My Requests page, and the teacher's Requests page. */
    private static View mine(RequestTopicAtivity tab) {
        return tab.myRequestsFragment.getView();
    }

    private static View list(RequestTopicAtivity tab) {
        return tab.requestTeachersFragment.getView();
    }

    /** The list row showing text, or null (also while the page has no view). */
    private static View row(View page, String text) {
        if (page == null) return null;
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
            if (row.toString().contains("\"" + key + "\":\"" + value + "\"")) n++;
        }
        return n;
    }

    @Test
    public void studentAsksForAChapterVideoAndSeesTheRequest() {
        RequestTopicAtivity tab = openRequests("201", "2", "6");
        View form = tab.requestTopicsFragment.getView();
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please Fill all fields", ShadowToast.getTextOfLatestToast());

        pick(form, R.id.classSpinner, "6th");
        pick(form, R.id.subjectSpinner, "Mathematics");
        pick(form, R.id.chapterSpinner, "Decimals");
        ((EditText) form.findViewById(R.id.description)).setText("Decimals on a number line");
        waitFor(() -> true);
        assertNull(server.last("studentrequestTopic_Submit"));
        form.findViewById(R.id.submit).performClick();
        waitForCall("studentrequestTopic_Submit");
        Req sent = server.last("studentrequestTopic_Submit");
        assertEquals("6", sent.param("class_id"));
        assertEquals("1", sent.param("subject_id"));
        assertEquals("2", sent.param("chapter_id"));
        assertEquals("201", sent.param("user_id"));
        assertEquals("Decimals on a number line", sent.param("description"));
        assertEquals("Request submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowsOf("video_requests", "chapter_id", "2"));

        // The form comes back empty, with each class once.
        View again = tab.requestTopicsFragment.getView();
        assertEquals("", ((EditText) again.findViewById(R.id.description)).getText().toString());
        assertEquals(13, ((Spinner) again.findViewById(R.id.classSpinner)).getAdapter().getCount());

        showTab(tab, 1);
        waitFor(() -> row(mine(tab), "Decimals") != null);
        assertNotNull(findText(row(mine(tab), "Decimals"), "Pending"));
    }

    @Test
    public void studentDeletesPendingRequestWithReasonAndUploadedOneDirectly() {
        RequestTopicAtivity tab = openRequests("201", "2", "6");
        showTab(tab, 1);
        waitFor(() -> row(mine(tab), "Fractions") != null && row(mine(tab), "Plants") != null);
        assertNotNull(findText(row(mine(tab), "Fractions"), "Pending"));
        assertNotNull(findText(row(mine(tab), "Plants"), "Uploaded"));

        row(mine(tab), "Fractions").findViewById(R.id.delete).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        reason.findViewById(R.id.submit).performClick();
        assertEquals("Please select any option", ShadowToast.getTextOfLatestToast());
        reason.findViewById(R.id.rb2).performClick();
        reason.findViewById(R.id.submit).performClick();
        waitForCall("deleteRequestStudent");
        Req sent = server.last("deleteRequestStudent");
        assertEquals("1", sent.param("request_id"));
        assertEquals("2", sent.param("status"));
        assertEquals("s", sent.param("role"));
        assertEquals("201", sent.param("user_id"));
        assertEquals("Request deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rowsOf("video_requests", "request_id", "1"));
        waitFor(() -> row(mine(tab), "Plants") != null && row(mine(tab), "Fractions") == null);

        int dialogs = ShadowDialog.getShownDialogs().size();
        row(mine(tab), "Plants").findViewById(R.id.delete).performClick();
        waitFor(() -> "2".equals(server.last("deleteRequestStudent").param("request_id")));
        assertEquals("1", server.last("deleteRequestStudent").param("status"));
        assertEquals(0, rowsOf("video_requests", "request_id", "2"));
        waitFor(() -> mine(tab).findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());   // the progress dialog only
    }

    @Test
    public void teacherSeesClassRequestsAndDeletesAnUploadedOne() {
        RequestTopicAtivity tab = openRequests("101", "1", "6");
        assertEquals(View.GONE, tab.getView().findViewById(R.id.tablayout).getVisibility());
        waitFor(() -> row(list(tab), "Fractions") != null && row(list(tab), "Plants") != null);
        assertEquals("Video Requests", ((TextView) list(tab).findViewById(R.id.title)).getText().toString());
        View pending = row(list(tab), "Fractions");
        assertNotNull(findText(pending, "Pending"));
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
        assertEquals(1, rowsOf("request_hidden", "user_id", "101"));
        assertEquals(1, rowsOf("video_requests", "request_id", "2"));
        waitFor(() -> row(list(tab), "Fractions") != null && row(list(tab), "Plants") == null);
    }
}
