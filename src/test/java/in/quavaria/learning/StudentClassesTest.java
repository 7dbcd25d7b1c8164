/*
 * Tests the student hub DoubtsClearStudentActivity: the Dashboard button that opens it, its tab
 * titles, the Transactions list, and the My Class tab where a calendar day lists the student's
 * bookings and offers class feedback. Each test first saves a profile with Support.signIn, so the
 * hub's requests carry that user id. openDay must run before tapDay, answer and rate, because it
 * sets the page field they all search; the feedback tests then pick a rating or remark and check
 * the student_feedback request that reached the server and the state of the row's link.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Req;

/** Job 21 (the student hub and its Transactions tab) and job 25 (My Class: a day's bookings and class feedback). */
public class StudentClassesTest extends Support {

    /**
     * The My Class fragment's view, set by openDay; null until then.
     */
    private View page;

    private static String text(View root, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of one id in each row of a list. */
    private static List<String> column(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        // Reads only the row views that exist, so callers wait until a list has laid out all its
        // rows.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), id));
        return out;
    }

    /** Student 201 opens My Class in the hub, pages back to January 2025 and taps the day. */
    private void openDay(String day) {
        // Saves user 201's profile, so the hub's requests are sent for that student.
        signIn("201", "2", 1, "6");
        DoubtsClearStudentActivity hub = start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        page = hub.myClassFragment.getView();
        MonthView month = page.findViewById(R.id.month_view);
        toJanuary2025(month);
        tapDay(day);
    }

    /** Taps the day and waits for its bookings on screen (a new list, or the no-booking text). */
    private void tapDay(String day) {
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        // Keeps the adapter shown before the tap, so the wait can tell a new day's list from the
        // old one.
        Object shown = rows.getAdapter();
        findText(page.findViewById(R.id.month_view), day).performClick();
        // The wait ends when the no-booking text shows, or when a new adapter has been set and
        // every one of its items has a row on screen.
        waitFor(() -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE
                || rows.getAdapter() != shown && rows.getChildCount() == rows.getAdapter().getItemCount());
    }

    /** Taps the row's feedback link and answers the "did the class take place?" dialog. */
    private TextView answer(String yesOrNo) {
        // findText returns the first matching view, so the first row that offers feedback is the
        // one answered.
        TextView link = (TextView) findText(page.findViewById(R.id.recyclerView), "Click here to give feedback");
        link.performClick();
        // Chooses between the dialog's Yes and No buttons by the given word.
        ShadowDialog.getLatestDialog().findViewById(yesOrNo.equals("Yes") ? R.id.yes : R.id.no).performClick();
        return link;
    }

    private void rate(int smiley) {
        // Index 0 is a filler, so smiley 1 to 5 map straight to sm1 to sm5.
        page.findViewById(new int[]{0, R.id.sm1, R.id.sm2, R.id.sm3, R.id.sm4, R.id.sm5}[smiley]).performClick();
    }

    // Job 21: the Dashboard's bar opens the student hub; its tabs and the Transactions list of the student.
    @Test
    public void dashboardBarOpensHubWithTransactions() {
        // Saves user 202's profile, whose transactions the server holds.
        signIn("202", "3", 2, "8");
        Dashboard_activity dashboard = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // Drains the activities the Dashboard started on its own, so the next started intent is
        // the one from the tap.
        while (nextStarted() != null) { }
        dashboard.findViewById(R.id.doubtsclear).performClick();
        Intent opened = nextStarted();
        assertEquals(DoubtsClearStudentActivity.class.getName(), opened.getComponent().getClassName());

        DoubtsClearStudentActivity hub = start(DoubtsClearStudentActivity.class, opened);
        TabLayout tabs = hub.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Learning Steps", "My Class", "Teachers", "Transactions"), titles);
        assertEquals(0, tabs.getSelectedTabPosition());
        // Transactions are not requested until their tab is opened.
        assertNull(server.last("student_transactions"));

        tabs.getTabAt(3).view.performClick();
        ViewGroup rows = hub.transactionsFragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals("202", server.last("student_transactions").param("user_id"));
        // The row shows the booking date and the slot times joined by three spaces.
        assertEquals(List.of("2025-01-06   09:00:00 AM-10:00:00 AM"), column(rows, R.id.bookingdate));
        View row = rows.getChildAt(0);
        assertEquals("Mathematics - 6", text(row, R.id.subjectname));
        assertEquals("with Asha Teacher", text(row, R.id.teachername));
        assertEquals("Paid online (Razorpay)", text(row, R.id.paymentmode));
        assertEquals("Transaction Id : pay_stub2", text(row, R.id.transactionid));
        assertEquals("Booking Number : BK-2", text(row, R.id.bookingnumber));

        // The back button finishes the hub.
        hub.findViewById(R.id.back).performClick();
        assertTrue(hub.isFinishing());
    }

    // Job 25: a day's bookings with their status; feedback is offered only for a confirmed class not yet rated.
    @Test
    public void dayShowsBookingsWithTheirStatus() {
        openDay("6");
        Req asked = server.last("getConfirmation_slot");
        assertEquals("201", asked.param("user_id"));
        // The day is sent without a leading zero, as "2025-01-6".
        assertEquals("2025-01-6", asked.param("booking_date"));
        assertEquals("Mon Jan 06 2025", text(page, R.id.dayname));
        ViewGroup rows = page.findViewById(R.id.recyclerView);
        // The confirmed booking offers feedback; the rejected one shows no link and hints that its
        // number can be used for another booking.
        assertEquals(List.of("Confirm", "Rejected"), column(rows, R.id.status));
        assertEquals(List.of("09:00:00 AM-10:00:00 AM with Asha Teacher", "06:00:00 PM-07:00:00 PM with Asha Teacher"),
                column(rows, R.id.slotnameteacher));
        assertEquals(List.of("Please contact your teacher on WhatsApp", "You can use this booking number for another booking"),
                column(rows, R.id.infotext));
        assertEquals("Booking Number : BK-3", text(rows.getChildAt(1), R.id.bookingnumber));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.feedbacktext).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.feedbacktext).getVisibility());

        // Day 8 holds a class already rated: its link reads "Class completed" and is disabled.
        tapDay("8");
        TextView done = rows.getChildAt(0).findViewById(R.id.feedbacktext);
        assertEquals("Class completed", done.getText().toString());
        assertFalse(done.isEnabled());

        // Day 9 has no bookings: the no-booking text shows and the list is hidden.
        tapDay("9");
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, rows.getVisibility());
    }

    // A low rating needs a reason; the rating, reason and booking reach the server and the row is closed.
    @Test
    public void lowRatingIsSentWithItsReason() {
        openDay("6");
        // Yes switches to the rating layout and loads the reasons for a low rating.
        TextView link = answer("Yes");
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_2).getVisibility());
        // Waits until the four reasons from the server are shown.
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.reasonlayout)).getChildCount() == 4);
        // A low rating opens the reason list and waits for Submit instead of sending.
        rate(2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rlayout).getVisibility());
        page.findViewById(R.id.submit).performClick();
        // Submit without a reason only shows a toast, and nothing is sent.
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("student_feedback"));

        findText(page.findViewById(R.id.reasonlayout), "Poor audio or video").performClick();
        page.findViewById(R.id.submit).performClick();
        waitForCall("student_feedback");
        waitFor(() -> "Class completed".contentEquals(link.getText()));
        Req sent = server.last("student_feedback");
        assertEquals("201", sent.param("user_id"));
        assertEquals("1", sent.param("booking_id"));
        assertEquals("1", sent.param("student_booking_id"));
        assertEquals("1", sent.param("status"));
        assertEquals("2", sent.param("rating"));
        // A class that took place is sent with "-" as its remark.
        assertEquals("-", sent.param("remark"));
        assertEquals("3", sent.param("reason_id"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        // After the server accepts, the screen returns to the day's list and the link is disabled.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_1).getVisibility());
        assertFalse(link.isEnabled());
    }

    // A high rating is sent at once, without a reason picked earlier for a low one.
    @Test
    public void highRatingIsSentAtOnceWithoutReason() {
        openDay("6");
        answer("Yes");
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.reasonlayout)).getChildCount() == 4);
        // A reason is picked under a low rating first, to show that it is dropped later.
        rate(1);
        findText(page.findViewById(R.id.reasonlayout), "Teacher joined late").performClick();
        // A high rating is sent at once, with no Submit and reason_id 0.
        rate(5);
        waitForCall("student_feedback");
        assertEquals("5", server.last("student_feedback").param("rating"));
        assertEquals("0", server.last("student_feedback").param("reason_id"));
    }

    // Issue 22 #40: feedback the server refuses (here: given meanwhile elsewhere) keeps the feedback screen open.
    @Test
    public void refusedFeedbackKeepsTheScreenOpen() throws Exception {
        openDay("6");
        // Marks BK-1 as rated in the server's store after the day has loaded, so the row still
        // offers feedback but the server refuses it.
        for (Object row : server.store().rows("bookings")) {
            if (row.toString().contains("\"booking_number\":\"BK-1\"")) row.getClass().getMethod("put", String.class, Object.class).invoke(row, "after_class", "1");
        }
        TextView link = answer("Yes");
        rate(5);
        waitForCall("student_feedback");
        assertEquals("Feedback already submitted", ShadowToast.getTextOfLatestToast());
        // After the refusal the rating layout stays open and the link keeps its text.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_2).getVisibility());
        assertEquals("Click here to give feedback", link.getText().toString());
    }

    // A class that did not take place needs a remark, which is sent with status 2.
    @Test
    public void classNotHeldIsSentWithRemark() {
        openDay("6");
        // No opens a dialog that asks for a remark.
        TextView link = answer("No");
        Dialog remark = ShadowDialog.getLatestDialog();
        // Submitting an empty remark only shows a toast.
        remark.findViewById(R.id.submit).performClick();
        assertEquals("Please enter remark", ShadowToast.getTextOfLatestToast());
        ((EditText) remark.findViewById(R.id.remark)).setText("  Teacher did not join  ");
        remark.findViewById(R.id.submit).performClick();
        waitForCall("student_feedback");
        waitFor(() -> "Class Not Completed".contentEquals(link.getText()));
        Req sent = server.last("student_feedback");
        assertEquals("2", sent.param("status"));
        assertEquals("0", sent.param("rating"));
        assertEquals("0", sent.param("reason_id"));
        // The remark is sent with its leading and trailing spaces removed.
        assertEquals("Teacher did not join", sent.param("remark"));
        assertEquals("1", sent.param("student_booking_id"));
        assertFalse(link.isEnabled());
    }
}
