/*
 * Drives the registration screens under Robolectric against a local test server and checks three
 * results: the registration_submit parameters, the row left in ProfileDB, and the activity started
 * next. The helpers choose and tap each change the UI and then idle the main looper, so listeners,
 * toasts and visibility changes are done before a test asserts. RegisterActivity_new tests fill
 * the details step and go through continueb for district, role and teaching-in. Register tests
 * move through that wizard's own next buttons, and one run starts at Home and reads the one-time
 * code from the posted notification. greenlandIs25 edits server rows, so it must run before the
 * form that loads them is started.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Req;

/** Jobs 4 and 5: sign-up on RegisterActivity_new, and sign-up with a verified number (Otp_activity, Register wizard). */
public class RegistrationTest extends Support {

    /**
     * Picks the spinner entry with the text, once the server's list has filled it and has stood for half a second:
     * the list asked for by the placeholder choice may arrive later and reset the spinner.
     */
    private static void choose(Spinner spinner, String text) {
        // The lambda can only capture effectively final locals, so the last adapter seen and the
        // time it changed are kept in one-element arrays.
        Object[] seen = new Object[1];
        long[] since = new long[1];
        waitFor(() -> {
            // This compares identity, so a replaced adapter restarts the clock even if its entries
            // look the same.
            if (spinner.getAdapter() != seen[0]) {
                seen[0] = spinner.getAdapter();
                since[0] = System.currentTimeMillis();
            }
            // For example, an adapter that appears at 0 ms and is replaced at 300 ms makes the
            // condition true no sooner than 800 ms.
            return seen[0] != null && indexOf(spinner, text) >= 0 && System.currentTimeMillis() - since[0] > 500;
        });
        spinner.setSelection(indexOf(spinner, text));
        // Idling runs the selection listener, which for a state spinner asks the server for that
        // state's districts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void tap(View root, int id) {
        // performClick runs the handler directly, and the idle then runs what it posted, such as
        // toasts and step changes.
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The stand-in's id of the user with the number (its rows come from another class loader, so read as text). */
    private String userId(String contact) {
        // Takes the first matching user row and throws if the number has no user, so call this
        // only after a registration has been stored.
        String row = ((java.util.List<?>) server.store().where("users", "contact", contact)).get(0).toString();
        // Expects user_id as a quoted run of digits in the row's text, and yields null if it is
        // stored in any other form.
        Matcher m = Pattern.compile("\"user_id\":\"(\\d+)\"").matcher(row);
        return m.find() ? m.group(1) : null;
    }

    private static Cursor profile() {
        Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getUserID();
        // Returns null for an empty table, so tests can assert that no profile was saved; a cursor
        // that is returned must be closed by the caller.
        return c.moveToFirst() ? c : null;
    }

    /** RegisterActivity_new as mobile sign-in opens it for a new number, with the details step filled. */
    private RegisterActivity_new mobileForm(String contact) {
        // The extras "value"="m" and the contact are what the form reads as a mobile sign-up, so
        // the mobile field should come prefilled.
        RegisterActivity_new form = start(RegisterActivity_new.class, intent(RegisterActivity_new.class)
                .putExtra("value", "m").putExtra("contact", contact));
        ((EditText) form.findViewById(R.id.fullname)).setText("Neha New");
        ((EditText) form.findViewById(R.id.email)).setText("neha.new@mail.example");
        return form;
    }

    @Test
    public void signUpSavesProfileAndOpensDashboard() {
        RegisterActivity_new form = mobileForm("9123456789");
        assertEquals("9123456789", ((EditText) form.findViewById(R.id.mobile)).getText().toString());
        choose(form.findViewById(R.id.spinnerstate), "Greenland State");
        choose(form.findViewById(R.id.spinnerdistrict), "East District");
        // The first continue leaves the details step, the second takes the role, and the third
        // submits.
        tap(form.getWindow().getDecorView(), R.id.continueb);
        tap(form.getWindow().getDecorView(), R.id.btn_Student);
        tap(form.getWindow().getDecorView(), R.id.continueb);

        // Submission is asynchronous, so the request is awaited before it is read.
        waitForCall("registration_submit");
        Req sent = server.last("registration_submit");
        assertEquals("POST", sent.method);
        assertEquals("Neha New", sent.param("name"));
        assertEquals("9123456789", sent.param("contact"));
        assertEquals("2", sent.param("role_id"));
        // The expected ids are the server's ids for the state and district names chosen above.
        assertEquals("1", sent.param("state_id"));
        assertEquals("12", sent.param("district_id"));
        assertEquals("not", waitStarted(Dashboard_activity.class).getStringExtra("not"));
        Cursor c = profile();
        // Column 0 must hold the id the server gave this number, so the profile is the one the
        // server's reply filled.
        assertEquals(userId("9123456789"), c.getString(0));
        assertEquals("Greenland State", c.getString(10));
        assertEquals("East District", c.getString(13));
        // Column 16 reads 0 after this sign-up, while the wizard path in
        // signUpWithVerifiedNumberFromHomeToDashboard leaves 1.
        assertEquals(0, c.getInt(16));
        c.close();
    }

    @Test
    public void signUpStepsRefuseMissingChoicesAndTeacherPicksTeachingIn() {
        RegisterActivity_new form = mobileForm("9123456789");
        View root = form.getWindow().getDecorView();
        choose(form.findViewById(R.id.spinnerstate), "Greenland State");
        // Waiting for the district list means the refusal below comes from the empty choice and
        // not from a list that had not yet loaded.
        waitForCall("district_list");
        tap(root, R.id.continueb);
        assertEquals("Please Select all fields", ShadowToast.getTextOfLatestToast());
        // After the refusal the role step must stay hidden.
        assertEquals(View.GONE, form.findViewById(R.id.role_layout).getVisibility());

        choose(form.findViewById(R.id.spinnerdistrict), "West District");
        tap(root, R.id.continueb);
        // The first continue reaches the role step, and the second, with no role picked, is
        // refused.
        tap(root, R.id.continueb);
        assertEquals("Please Select Role", ShadowToast.getTextOfLatestToast());
        tap(root, R.id.btn_teacher);
        tap(root, R.id.continueb);
        assertEquals(View.VISIBLE, form.findViewById(R.id.teacher_type_layout).getVisibility());
        tap(root, R.id.continueb);
        assertEquals("Please select Teaching In", ShadowToast.getTextOfLatestToast());
        // None of the refused steps may submit anything.
        assertNull(server.last("registration_submit"));

        tap(root, R.id.btn_private_school);
        tap(root, R.id.continueb);
        waitForCall("registration_submit");
        assertEquals("5", server.last("registration_submit").param("role_id"));
        // Choosing a private school as a teacher must send role 5 and teaching_in 2.
        assertEquals("2", server.last("registration_submit").param("teaching_in"));
        assertNotNull(waitStarted(Dashboard_activity.class));
    }

    /** Gives the stand-in's Greenland State (and its districts) the id 25, the state with government-school teachers (role 4). */
    private void greenlandIs25() throws Exception {
        // The rows come from another class loader, so put is looked up and called by reflection;
        // both tables are changed so that districts still match their state's new id.
        for (String table : new String[]{"states", "districts"})
            for (Object row : (java.util.List<?>) server.store().where(table, "state_id", "1"))
                row.getClass().getMethod("put", String.class, Object.class).invoke(row, "state_id", "25");
    }

    @Test
    public void teacherWhoSwitchesToPrivateSchoolRegistersAsTeacher() throws Exception {
        greenlandIs25();
        RegisterActivity_new form = mobileForm("9123456789");
        View root = form.getWindow().getDecorView();
        choose(form.findViewById(R.id.spinnerstate), "Greenland State");
        choose(form.findViewById(R.id.spinnerdistrict), "West District");
        tap(root, R.id.continueb);
        tap(root, R.id.btn_teacher);
        tap(root, R.id.continueb);
        // Picking the government school and then the private school must end with the same role as
        // picking the private school alone.
        tap(root, R.id.btn_govt_school);
        tap(root, R.id.btn_private_school);
        tap(root, R.id.continueb);
        waitForCall("registration_submit");
        assertEquals("5", server.last("registration_submit").param("role_id"));
    }

    @Test
    public void signUpWithRegisteredNumberSavesNothing() {
        // This number already has a user on the server.
        RegisterActivity_new form = mobileForm("9000000201");
        View root = form.getWindow().getDecorView();
        choose(form.findViewById(R.id.spinnerstate), "Greenland State");
        choose(form.findViewById(R.id.spinnerdistrict), "West District");
        tap(root, R.id.continueb);
        tap(root, R.id.btn_parent);
        tap(root, R.id.continueb);
        waitForCall("registration_submit");
        // The submit went out, but a refused sign-up must save no profile and start no activity.
        assertNull(profile());
        assertNull(nextStarted());
        // The server must still hold exactly one user for the number, so no duplicate was created.
        assertEquals(1, server.store().where("users", "contact", "9000000201").size());
    }

    private static String codeFromNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Goes through every posted notification and returns the first six-digit run from one
        // titled "Verification code"; it returns null if there is none.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Matcher m = Pattern.compile("(\\d{6})").matcher(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            if ("Verification code".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE)) && m.find()) return m.group(1);
        }
        return null;
    }

    /** Home's register button, the one-time code, then the Register wizard through to the Dashboard. */
    @Test
    public void signUpWithVerifiedNumberFromHomeToDashboard() {
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        home.findViewById(R.id.register_btn).performClick();
        // The intent Home started is run by hand, because Robolectric does not launch activities
        // by itself.
        Otp_activity otp = start(Otp_activity.class, waitStarted(Otp_activity.class));
        View o = otp.getWindow().getDecorView();
        ((EditText) otp.findViewById(R.id.number)).setText("91234");
        tap(o, R.id.sendcode);
        // A five-digit number is refused before any code is sent.
        assertEquals("please enter valid number", ShadowToast.getTextOfLatestToast());
        assertNull(codeFromNotification());

        ((EditText) otp.findViewById(R.id.number)).setText("9123456780");
        tap(o, R.id.sendcode);
        String code = codeFromNotification();
        assertNotNull("no code notification", code);
        ((EditText) otp.findViewById(R.id.code)).setText(code.startsWith("1") ? "2" + code.substring(1) : "1" + code.substring(1));
        tap(o, R.id.verify);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code must start no activity.
        assertNull(nextStarted());
        ((EditText) otp.findViewById(R.id.code)).setText(code);
        tap(o, R.id.verify);
        Intent toRegister = waitStarted(Register.class);
        assertEquals("9123456780", toRegister.getStringExtra("contact"));
        // After a correct code Otp_activity finishes, so Back cannot return to it.
        assertTrue(otp.isFinishing());

        Register wizard = start(Register.class, toRegister);
        View w = wizard.getWindow().getDecorView();
        choose(wizard.findViewById(R.id.spinnerstate), "Greenland State");
        choose(wizard.findViewById(R.id.spinnerdistrict), "West District");
        // Only the wizard has a block step, and its choice is sent as block_id 112 and saved in
        // column 15.
        choose(wizard.findViewById(R.id.spinnerblock), "Lake Block");
        tap(w, R.id.location_next);
        tap(w, R.id.btn_Student);
        tap(w, R.id.role_next);
        ((EditText) wizard.findViewById(R.id.name_text)).setText("Vijay Verified");
        tap(w, R.id.name_next);
        tap(w, R.id.btn_male);
        tap(w, R.id.gender_next);
        ((EditText) wizard.findViewById(R.id.email_text)).setText("vijay@mail.example");
        tap(w, R.id.email_next);
        choose(wizard.findViewById(R.id.birthspinner), "2009");
        tap(w, R.id.birth_next);
        choose(wizard.findViewById(R.id.classspinner), "6th");
        // Picking the class on the last step is what submits the registration.
        tap(w, R.id.class_next);

        waitForCall("registration_submit");
        Req sent = server.last("registration_submit");
        assertEquals("9123456780", sent.param("contact"));
        assertEquals("Vijay Verified", sent.param("name"));
        assertEquals("1", sent.param("gender"));
        assertEquals("2009", sent.param("birth_year"));
        assertEquals("6", sent.param("class_id"));
        assertEquals("112", sent.param("block_id"));
        assertEquals("not", waitStarted(Dashboard_activity.class).getStringExtra("not"));
        Cursor c = profile();
        assertEquals("9123456780", c.getString(8));
        assertEquals("Lake Block", c.getString(15));
        // Column 8 holds the verified number, and column 16 reads 1 on this path.
        assertEquals(1, c.getInt(16));
        c.close();
    }

    @Test
    public void wizardRefusesMissingStateAndBirthYearAndParentSkipsClass() {
        Register wizard = start(Register.class, intent(Register.class).putExtra("contact", "9123456781"));
        View w = wizard.getWindow().getDecorView();
        // Waiting for the state list means the refusal comes from having no choice and not from a
        // list still loading.
        waitForCall("state_list");
        tap(w, R.id.location_next);
        assertEquals("Please Select Any State", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, wizard.findViewById(R.id.role_layout).getVisibility());

        choose(wizard.findViewById(R.id.spinnerstate), "Riverland State");
        tap(w, R.id.location_next);
        tap(w, R.id.btn_parent);
        tap(w, R.id.role_next);
        ((EditText) wizard.findViewById(R.id.name_text)).setText("Pooja Parent");
        tap(w, R.id.name_next);
        tap(w, R.id.btn_female);
        tap(w, R.id.gender_next);
        // The email step is skipped, so no email is typed.
        tap(w, R.id.email_skip);
        tap(w, R.id.birth_next);
        assertEquals("Please Select Birth year", ShadowToast.getTextOfLatestToast());
        choose(wizard.findViewById(R.id.birthspinner), "1980");
        tap(w, R.id.birth_next);

        waitForCall("registration_submit");
        Req sent = server.last("registration_submit");
        assertEquals("3", sent.param("role_id"));
        // A parent never reaches the class step, so class_id goes out as 0.
        assertEquals("0", sent.param("class_id"));
        assertEquals("2", sent.param("state_id"));
        // The assertion accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, wizard.findViewById(R.id.class_layout).getVisibility());
        assertNotNull(waitStarted(Dashboard_activity.class));
    }

    @Test
    public void wizardTeacherBackFromGovernmentSchoolStillReachesTeachingIn() throws Exception {
        greenlandIs25();
        Register wizard = start(Register.class, intent(Register.class).putExtra("contact", "9123456781"));
        View w = wizard.getWindow().getDecorView();
        choose(wizard.findViewById(R.id.spinnerstate), "Greenland State");
        tap(w, R.id.location_next);
        tap(w, R.id.btn_teacher);
        tap(w, R.id.role_next);
        tap(w, R.id.btn_govt_school);
        // After going back from the government-school choice, role_next must show the teaching-in
        // step again.
        tap(w, R.id.teacher_type_back);
        tap(w, R.id.role_next);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.teacher_type_layout).getVisibility());
    }

    /** A new state empties the district choice at once, before (here: without) its districts coming. */
    @Test
    public void wizardStateChangeLeavesOnlyTheDistrictPlaceholder() {
        Register wizard = start(Register.class, intent(Register.class).putExtra("contact", "9123456781"));
        Spinner state = wizard.findViewById(R.id.spinnerstate), district = wizard.findViewById(R.id.spinnerdistrict);
        choose(state, "Greenland State");
        choose(district, "East District");
        // With no active network the new state's districts are not loaded, so only the clearing of
        // the old district list can be seen.
        shadowOf((ConnectivityManager) wizard.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        state.setSelection(indexOf(state, "Riverland State"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A count of 1 means the district spinner keeps only its placeholder entry.
        assertEquals(1, district.getCount());
    }
}
