package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.Req;

/** Jobs 23 and 24: booking a class with teacher 101 (BookClass, LiveClass) and paying for it (PaymentActivity). */
public class BookingTest extends Support {

    private BookClassActivity activity;
    private View page;

    /** Student 201 opens the booking screen the way AllTeacher's "Book now" does. */
    private void open(String educatorId, String name) {
        signIn("201", "2", 1, "6");
        activity = start(BookClassActivity.class, intent(BookClassActivity.class)
                .putExtra("educator_id", educatorId).putExtra("educator_name", name));
        page = activity.bookClass.getView();
        waitFor(() -> ((Spinner) page.findViewById(R.id.classSpinner)).getAdapter() != null);
    }

    /** The first day of the month `ahead` months from now that falls on the weekday (Calendar.MONDAY ...). */
    private static Calendar day(int ahead, int weekday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, ahead);
        while (c.get(Calendar.DAY_OF_WEEK) != weekday) c.add(Calendar.DAY_OF_MONTH, 1);
        return c;
    }

    /** Pages the calendar `ahead` months (negative: back) and taps the day cell. */
    private void tap(int ahead, int dayOfMonth) {
        MonthView month = page.findViewById(R.id.month_view);
        for (int i = 0; i < Math.abs(ahead); i++) findText(month, ahead > 0 ? ">" : "<").performClick();
        findText(month, String.valueOf(dayOfMonth)).performClick();
        waitFor(() -> true);
    }

    private void pick(int spinnerId, String item) {
        Spinner s = page.findViewById(spinnerId);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i).toString())) {
                s.setSelection(i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(item + " not offered by " + items(s));
    }

    private static List<String> items(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(s.getAdapter().getItem(i).toString());
        return out;
    }

    private List<String> slots() {
        ViewGroup radios = page.findViewById(R.id.radiolayout);
        List<String> out = new ArrayList<>();
        if (radios.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < radios.getChildCount(); i++) out.add(((TextView) radios.getChildAt(i)).getText().toString());
        return out;
    }

    private void awaitSlots() {
        awaitSlots(null);
    }

    /** Waits until the slot reply is shown: slot buttons other than the stale first one, or the no-slot text. */
    private void awaitSlots(View stale) {
        ViewGroup radios = page.findViewById(R.id.radiolayout);
        waitFor(() -> radios.getVisibility() == View.VISIBLE && (stale == null || radios.getChildAt(0) != stale)
                || page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    private static String date(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-", Locale.US).format(c.getTime()) + c.get(Calendar.DAY_OF_MONTH);
    }

    /** Opens Asha Teacher's booking, taps the day and picks class 6 Mathematics and the 09-10 slot. */
    private void pickNineOClock(Calendar monday) {
        open("101", "Asha Teacher");
        tap(1, monday.get(Calendar.DAY_OF_MONTH));
        pick(R.id.classSpinner, "6");
        pick(R.id.subjectSpinner, "Mathematics");
        awaitSlots();
        findText(page.findViewById(R.id.radiolayout), "09:00:00 AM-10:00:00 AM").performClick();
    }

    /** Books the first Monday of next month, class 6 Mathematics, 09-10, up to the payment screen. */
    private PaymentActivity bookUpToPayment(Calendar monday) {
        pickNineOClock(monday);
        page.findViewById(R.id.pay).performClick();
        Intent next = nextStarted();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        PaymentActivity pay = start(PaymentActivity.class, next);
        waitFor(() -> ((TextView) pay.findViewById(R.id.totalsum)).length() > 0);
        return pay;
    }

    /** Opens the booking-number dialog and submits the text typed into it. */
    private void submitNumber(PaymentActivity pay, String number) {
        pay.findViewById(R.id.proceedlayout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.bookingNumber)).setText(number);
        d.findViewById(R.id.submit).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Issue 5: a tapped day shows its date, asks for that day's slots by weekday id, and a past day is refused.
    @Test
    public void tappedDayLoadsItsSlotsAndPastDayIsRefused() {
        Calendar monday = day(1, Calendar.MONDAY);
        open("101", "Asha Teacher");
        tap(1, monday.get(Calendar.DAY_OF_MONTH));
        assertEquals(new SimpleDateFormat("EEE MMM dd yyyy", Locale.US).format(monday.getTime()), text(page, R.id.dayname));
        assertEquals(View.VISIBLE, page.findViewById(R.id.splayout).getVisibility());
        assertEquals(List.of("Class", "6", "7"), items(page.findViewById(R.id.classSpinner)));
        pick(R.id.classSpinner, "7");
        assertEquals(List.of("Subject", "Mathematics"), items(page.findViewById(R.id.subjectSpinner)));
        pick(R.id.classSpinner, "6");
        assertEquals(List.of("Subject", "Mathematics", "Science"), items(page.findViewById(R.id.subjectSpinner)));
        pick(R.id.subjectSpinner, "Science");
        awaitSlots();
        Req slots = server.last("teacher_slot_details");
        assertEquals("101", slots.param("educator_id"));
        assertEquals(date(monday), slots.param("booking_date"));
        assertEquals(String.valueOf(Calendar.MONDAY), slots.param("day_id"));
        // Monday is the weekday on which teacher 101 also teaches 11-12.
        assertEquals(List.of("09:00:00 AM-10:00:00 AM", "11:00:00 AM-12:00:00 PM", "06:00:00 PM-07:00:00 PM"), slots());

        Calendar saturday = day(1, Calendar.SATURDAY);
        View monday9 = ((ViewGroup) page.findViewById(R.id.radiolayout)).getChildAt(0);
        findText(page.findViewById(R.id.month_view), String.valueOf(saturday.get(Calendar.DAY_OF_MONTH))).performClick();
        pick(R.id.classSpinner, "6");
        pick(R.id.subjectSpinner, "Mathematics");
        awaitSlots(monday9);
        assertEquals(String.valueOf(Calendar.SATURDAY), server.last("teacher_slot_details").param("day_id"));
        assertEquals(date(saturday), server.last("teacher_slot_details").param("booking_date"));
        assertEquals(List.of("09:00:00 AM-10:00:00 AM", "06:00:00 PM-07:00:00 PM"), slots());

        tap(-2, 1);
        assertEquals(View.GONE, page.findViewById(R.id.splayout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.prevslot).getVisibility());
        assertTrue(text(page, R.id.prevslot).contains("previous date"));
        Calendar past = day(-1, Calendar.SUNDAY);
        past.set(Calendar.DAY_OF_MONTH, 1);
        assertTrue(server.requests().stream().noneMatch(r -> date(past).equals(r.param("booking_date"))));
    }

    // A slot picked for one day is dropped when another day is tapped: Pay then asks for a slot again.
    @Test
    public void newDayDropsThePickedSlot() {
        Calendar monday = day(1, Calendar.MONDAY);
        pickNineOClock(monday);
        assertEquals(View.VISIBLE, page.findViewById(R.id.pay).getVisibility());

        findText(page.findViewById(R.id.month_view), String.valueOf(day(1, Calendar.TUESDAY).get(Calendar.DAY_OF_MONTH))).performClick();
        waitFor(() -> true);
        page.findViewById(R.id.pay).performClick();
        assertEquals("Please select slot", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // Issue 22 #3: a slot picked for one subject is dropped when another subject is picked.
    @Test
    public void newSubjectDropsThePickedSlot() {
        pickNineOClock(day(1, Calendar.MONDAY));
        pick(R.id.subjectSpinner, "Science");
        page.findViewById(R.id.pay).performClick();
        assertEquals("Please select slot", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // Issue 22 #64: the teacher's classes arriving after the student has left the screen are dropped.
    @Test
    public void classesArrivingAfterLeavingAreDropped() {
        signIn("201", "2", 1, "6");
        // As over a slow network, the stand-in answers only after the student has left: its store is held till then.
        synchronized (server.store()) {
            Robolectric.buildActivity(BookClassActivity.class, intent(BookClassActivity.class)
                    .putExtra("educator_id", "101").putExtra("educator_name", "Asha Teacher")).setup().pause().stop().destroy();
        }
        waitForCall("teacher_class_subject_details");
    }

    // Slots the server marks unavailable are not offered; with none left the screen says so.
    @Test
    public void unavailableSlotsAreNotOffered() throws Exception {
        for (Object row : server.store().rows("teacher_profiles")) {
            if (row.toString().contains("\"user_id\":\"101\"")) row.getClass().getMethod("put", String.class, Object.class).invoke(row, "max_students", "0");
        }
        open("101", "Asha Teacher");
        tap(1, day(1, Calendar.TUESDAY).get(Calendar.DAY_OF_MONTH));
        pick(R.id.classSpinner, "7");
        pick(R.id.subjectSpinner, "Mathematics");
        awaitSlots();
        assertEquals(List.of(), slots());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pay).getVisibility());
    }

    // Issue 6: paying with a booking number posts the whole booking; an empty number is refused first.
    @Test
    public void bookingNumberBooksTheChosenSlot() {
        Calendar monday = day(1, Calendar.MONDAY);
        PaymentActivity pay = bookUpToPayment(monday);
        assertEquals("Mathematics", text(pay.getWindow().getDecorView(), R.id.subjectname));
        assertEquals("Class -6", text(pay.getWindow().getDecorView(), R.id.classname));
        assertEquals(date(monday), text(pay.getWindow().getDecorView(), R.id.bookingdate));
        assertEquals("09:00:00 AM-10:00:00 AM with Asha Teacher", text(pay.getWindow().getDecorView(), R.id.teacherslot));
        assertEquals("Rs.45", text(pay.getWindow().getDecorView(), R.id.priceofclass));
        assertEquals("18%", text(pay.getWindow().getDecorView(), R.id.tax));
        assertEquals("5%", text(pay.getWindow().getDecorView(), R.id.servicecharge));
        assertEquals("Rs.55.35", text(pay.getWindow().getDecorView(), R.id.totalsum));

        pay.findViewById(R.id.bookingcheck).performClick();
        submitNumber(pay, "  ");
        waitFor(() -> true);
        assertEquals("Booking Number Can't be Empty", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("student_slot_book"));

        submitNumber(pay, "BK-3");
        waitForCall("student_slot_book");
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        Req sent = server.last("student_slot_book");
        assertEquals("201", sent.param("user_id"));
        assertEquals("1", sent.param("state_id"));
        assertEquals(date(monday), sent.param("booking_date"));
        assertEquals("101", sent.param("educator_id"));
        assertEquals("1", sent.param("slot_id"));
        assertEquals("6", sent.param("class_id"));
        assertEquals("1", sent.param("subject_id"));
        assertEquals("BK-3", sent.param("booking_number"));
        assertEquals("", sent.param("transaction_id"));
        assertEquals("2", sent.param("payment_mode"));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Success", shadowOf(done).getTitle().toString());
        assertEquals("Your class is booked. Booking Number : BK-5", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(pay.isFinishing());

        // Issue 7: the booking shows up in the hub's Transactions tab.
        DoubtsClearStudentActivity hub = start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(3).view.performClick();
        waitFor(() -> findText(hub.transactionsFragment.getView(), "Booking Number : BK-5") != null);
        View row = findText(hub.transactionsFragment.getView(), "Booking Number : BK-5");
        assertNotNull(row);
        ViewGroup card = (ViewGroup) row.getParent();
        assertEquals(date(monday).replaceAll("-(\\d)$", "-0$1") + "   09:00:00 AM-10:00:00 AM", text(card, R.id.bookingdate));
        assertEquals("Paid with a booking number", text(card, R.id.paymentmode));
        assertEquals("Used Booking Number : BK-3", text(card, R.id.transactionid));
    }

    // Pay online opens Razorpay Checkout for the total in paise; an unpaid result shows the error and books nothing.
    @Test
    public void unpaidOnlinePaymentBooksNothing() throws Exception {
        // The manifest names no com.razorpay.ApiKey yet (see the report); Checkout reads the key from there.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("in.quavaria.learning");
        if (app.applicationInfo.metaData == null) app.applicationInfo.metaData = new Bundle();
        app.applicationInfo.metaData.putString("com.razorpay.ApiKey", "rzp_test_stand_in");
        // No Google Play services here: Checkout's advertising-id lookup must find its service unbindable, as on
        // such a device, or its AsyncTask waits for ever and holds up every later AsyncTask.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PaymentActivity pay = bookUpToPayment(day(1, Calendar.MONDAY));
        pay.findViewById(R.id.onlinecheck).performClick();
        pay.findViewById(R.id.proceedlayout).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent checkout = shadowOf(pay).peekNextStartedActivityForResult().intent;
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals(5535, Double.parseDouble(options.getString("amount")), 0);
        assertEquals("INR", options.getString("currency"));
        assertEquals("u201@mail.example", options.getJSONObject("prefill").getString("email"));
        assertEquals("90000201", options.getJSONObject("prefill").getString("contact"));

        shadowOf(pay).receiveResult(checkout, Activity.RESULT_CANCELED, new Intent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Error!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment failed: 0"));
        assertNull(server.last("student_slot_book"));
        assertFalse(pay.isFinishing());
    }

    // Refusals: no payment method picked, and a booking number the server will not take again.
    @Test
    public void paymentIsRefusedWithoutMethodOrWithAnUnusableNumber() {
        PaymentActivity pay = bookUpToPayment(day(1, Calendar.MONDAY));
        pay.findViewById(R.id.proceedlayout).performClick();
        assertEquals("Select any payment method", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        pay.findViewById(R.id.bookingcheck).performClick();
        submitNumber(pay, "BK-4");
        waitForCall("student_slot_book");
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert!!", shadowOf(refused).getTitle().toString());
        assertEquals("This booking number can not be used for another booking", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(pay.isFinishing());
    }

    /** Moves the default time zone so that the local clock reads hh:mm now (the app and the stand-in share it). */
    private void clockAt(int hour, int minute) {
        long utc = System.currentTimeMillis() / 60000 % (24 * 60);
        long offset = Math.floorMod(hour * 60 + minute - utc + 12 * 60, 24 * 60) - 12 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    // Today at half past noon: the slots that have ended are disabled, the evening one can still be picked.
    @Test
    public void todaysEndedSlotsCannotBePicked() {
        clockAt(12, 30);
        Calendar today = Calendar.getInstance();
        open("101", "Asha Teacher");
        tap(0, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(View.VISIBLE, page.findViewById(R.id.splayout).getVisibility());
        pick(R.id.classSpinner, "6");
        pick(R.id.subjectSpinner, "Mathematics");
        awaitSlots();
        ViewGroup radios = page.findViewById(R.id.radiolayout);
        for (int i = 0; i < radios.getChildCount(); i++) {
            TextView slot = (TextView) radios.getChildAt(i);
            assertEquals(slot.getText().toString(), slot.getText().toString().startsWith("06:00:00 PM"), slot.isEnabled());
        }
        assertEquals(date(today), server.last("teacher_slot_details").param("booking_date"));
    }

    // The same on a device that shows the time in 24 hours.
    @Test
    public void todaysEndedSlotsCannotBePickedUnderA24HourClock() {
        Locale.setDefault(Locale.UK);
        todaysEndedSlotsCannotBePicked();
    }

    // Issue 7: the LiveClass tab offers today's slots that have not ended yet and books one for today.
    @Test
    public void liveClassOffersTodaysRemainingSlots() {
        clockAt(12, 30);
        Calendar today = Calendar.getInstance();
        open("101", "Asha Teacher");
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        View live = activity.liveClass.getView();
        Spinner subjects = live.findViewById(R.id.subjectSpinner);
        waitFor(() -> subjects.getAdapter() != null && (live.findViewById(R.id.pay).getVisibility() == View.VISIBLE
                || live.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
        assertEquals(date(today), server.last("teacher_slot_details").param("booking_date"));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_WEEK)), server.last("teacher_slot_details").param("day_id"));
        ViewGroup group = live.findViewById(R.id.slotgroup);
        assertEquals(1, group.getChildCount());
        assertEquals("06:00:00 PM-07:00:00 PM", ((TextView) group.getChildAt(0)).getText().toString());

        live.findViewById(R.id.pay).performClick();
        assertEquals("Please select subject", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Class and subject", "6 - Mathematics", "6 - Science", "7 - Mathematics"), items(subjects));
        subjects.setSelection(3);
        live.findViewById(R.id.pay).performClick();
        assertEquals("Please select slot", ShadowToast.getTextOfLatestToast());
        ((RadioButton) group.getChildAt(0)).performClick();
        live.findViewById(R.id.pay).performClick();
        assertEquals(PaymentActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(date(today), BookClassActivity.bookingDate);
        assertEquals("6", BookClassActivity.slotId);
        assertEquals("7", BookClassActivity.classId);
        assertEquals("4", BookClassActivity.subjectId);
    }
}
