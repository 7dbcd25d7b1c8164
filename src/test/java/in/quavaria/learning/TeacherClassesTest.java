/*
 * Tests the teacher's Classes tab of OnlineClassActivity for teacher 101: a calendar day lists the
 * booked slots, a slot takes the teacher's feedback, and its student list accepts or rejects
 * pending students. openDay sets the page field that the rest of a test searches, and students
 * must run before submitStudents. The booking helper reads the server's store back as JSON, so a
 * test can check the change a request made there. One test moves the default time zone to make the
 * local time 3 PM, and restoreClock puts the zone back after every test.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.Req;

/** Job 27: the teacher's classes tab — a day's booked slots, class feedback, accepting and rejecting students. */
public class TeacherClassesTest extends Support {

    /**
     * The Classes fragment's view, set by openDay or by the time-zone test.
     */
    private View page;

    /** Teacher 101 opens the hub's Classes tab, pages the calendar back to January 2025 and taps the day. */
    private void openDay(String day) {
        // Saves teacher 101's profile, so requests are sent for that teacher.
        signIn("101", "1", 1, "6");
        OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
        // The tab's fragment may build its view after the click, so the test waits for it before
        // searching.
        waitFor(() -> hub.onlineClassesFragment.getView() != null);
        page = hub.onlineClassesFragment.getView();
        MonthView month = page.findViewById(R.id.month_view);
        toJanuary2025(month);
        findText(month, day).performClick();
        RecyclerView classes = page.findViewById(R.id.recyclerView);
        // The day is loaded once the card shows and the list has at least one row.
        waitFor(() -> page.findViewById(R.id.cardView).getVisibility() == View.VISIBLE && classes.getChildCount() > 0);
    }

    /** A booking row of the stand-in's store (its JSON classes live outside the sandbox, so it is read as text). */
    private JSONObject booking(String number) throws JSONException {
        // Parses each row's text as JSON and returns the first with that booking number, or null
        // when none has it.
        for (Object row : server.store().rows("bookings")) {
            JSONObject b = new JSONObject(row.toString());
            if (number.equals(b.optString("booking_number"))) return b;
        }
        return null;
    }

    @Test
    public void bookedSlotOfTheDayTakesTeacherFeedback() throws JSONException {
        openDay("6");
        // The day is sent without a leading zero, as "2025-01-6".
        assertEquals("2025-01-6", server.last("teacher_selected_slots").param("booking_date"));
        assertEquals("Mon Jan 06 2025", ((TextView) page.findViewById(R.id.dayname)).getText().toString());
        TextView feedback = (TextView) findText(page, "Click here to give feedback");
        assertNotNull(findText(page, "09:00:00 - 10:00:00"));
        feedback.performClick();
        // The Yes button is found by its text inside the dialog's content view.
        findText(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "Yes").performClick();
        waitFor(() -> "Class completed".contentEquals(feedback.getText()));
        Req sent = server.last("teacher_feedback");
        assertEquals("101", sent.param("user_id"));
        assertEquals("1", sent.param("booking_id"));
        assertEquals("1", sent.param("status"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isEnabled());
        // The server's store records the teacher's feedback on BK-1.
        assertEquals("1", booking("BK-1").optString("teacher_after_class"));
    }

    /** Opens the student list of the 09:00 class of 6 January 2025 (BK-1 accepted, BK-2 pending). */
    private View students() {
        // Opens the list for the 09:00 class of 6 January, the one that holds both students.
        openDay("6");
        findText(page, "See students").performClick();
        RecyclerView list = page.findViewById(R.id.recyclerView2);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_2).getVisibility());
        assertEquals("Mathematics", ((TextView) page.findViewById(R.id.subjectname)).getText().toString());
        View mina = list.getChildAt(0), karan = list.getChildAt(1);
        assertNotNull(findText(mina, "Mina Student"));
        // An accepted student shows a status image and no checkbox; a pending one has a checkbox.
        assertEquals(View.INVISIBLE, mina.findViewById(R.id.checkBox).getVisibility());
        assertEquals(View.VISIBLE, mina.findViewById(R.id.statusimg).getVisibility());
        assertNotNull(findText(karan, "Karan Student"));
        assertEquals(View.VISIBLE, karan.findViewById(R.id.checkBox).getVisibility());
        // Returns Karan's row, the pending one.
        return karan;
    }

    private void submitStudents(String statuses, String karanNow) throws JSONException {
        // Accept sends every student of the booking, ids and statuses each joined by "#" in list
        // order, then returns to the day's list.
        page.findViewById(R.id.accept).performClick();
        waitFor(() -> page.findViewById(R.id.layout_1).getVisibility() == View.VISIBLE);
        Req sent = server.last("teacher_student_linking");
        assertEquals("1", sent.param("booking_id"));
        assertEquals("201#202", sent.param("student_id"));
        assertEquals(statuses, sent.param("status"));
        assertEquals("Students updated successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.findViewById(R.id.layout_2).getVisibility());
        assertEquals(karanNow, booking("BK-2").optString("status"));
        // BK-1 was accepted already and stays at status 1 either way.
        assertEquals("1", booking("BK-1").optString("status"));
    }

    @Test
    public void tickedPendingStudentIsAccepted() throws JSONException {
        // Ticking Karan sends status 1 for both students and accepts BK-2.
        students().findViewById(R.id.checkBox).performClick();
        submitStudents("1#1", "1");
    }

    @Test
    public void untickedPendingStudentIsRejected() throws JSONException {
        // Leaving Karan unticked sends status 2 for him, so BK-2 is rejected.
        students();
        submitStudents("1#2", "2");
    }

    /**
     * Captured when JUnit creates the test instance, before any test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
    }

    // Issue 22 #53: at 3 PM (on a 12-hour device) today's 09-10 class has ended, as it has at 11 AM: no feedback link yet.
    @Test
    public void afternoonSeesTodaysMorningClassEnded() throws Exception {
        // Finds the offset that makes the local time 3 PM, wrapped into -12 to +12 hours; for
        // example 10:00 UTC is 600 minutes, (900 - 600 + 720) mod 1440 - 720 = 300, so GMT+05:00,
        // while 20:00 UTC gives 420 - 720 = -300, so GMT-05:00.
        long utc = System.currentTimeMillis() / 60000 % (24 * 60), offset = Math.floorMod(15 * 60 - utc + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // Moves BK-1 to today's date, formatted in the zone just set.
        for (Object row : server.store().rows("bookings")) {
            if (row.toString().contains("\"booking_number\":\"BK-1\"")) row.getClass().getMethod("put", String.class, Object.class)
                    .invoke(row, "booking_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        }
        signIn("101", "1", 1, "6");
        OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
        waitFor(() -> hub.onlineClassesFragment.getView() != null);
        page = hub.onlineClassesFragment.getView();
        // The calendar opens on the current month, so today's number is tapped without paging.
        findText(page.findViewById(R.id.month_view), String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).performClick();
        RecyclerView classes = page.findViewById(R.id.recyclerView);
        waitFor(() -> classes.getChildCount() > 0);
        // Today's 09-10 class has ended, and the row shows no feedback link.
        assertEquals(View.GONE, classes.getChildAt(0).findViewById(R.id.feedbacktext).getVisibility());
    }

    @Test
    public void finishedClassAndEmptyDayShowNoFeedbackLink() {
        // Day 8 holds the class already rated.
        openDay("8");
        TextView done = (TextView) findText(page, "Class completed");
        assertNotNull(findText(page, "11:00:00 - 12:00:00"));
        assertFalse(done.isEnabled());
        // Day 7 has no bookings: the no-booking text shows and the list is hidden.
        findText(page.findViewById(R.id.month_view), "7").performClick();
        waitFor(() -> page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.recyclerView).getVisibility());
        // The empty day is still requested, as "2025-01-7".
        assertEquals("2025-01-7", server.last("teacher_selected_slots").param("booking_date"));
    }
}
