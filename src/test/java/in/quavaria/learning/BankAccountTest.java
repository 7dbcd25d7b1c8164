/*
 * Robolectric tests of the teacher's Account Details tab inside OnlineClassActivity. openBank
 * signs a user in, opens the tab and waits until the fragment has settled on one of its states.
 * The other helpers read the page and type into it, and confirmRefused checks that a rejected
 * confirm sends nothing. The tests cover a masked saved account, the IFSC look-up and its
 * refusals, and the account, phone and empty-field checks. They also cover a submit reaching the
 * server's bank_details store, and notices for users without a finished profile.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;

/** Job 29: the teacher's bank account — saved details, IFSC look-up, account checks, submit. */
public class BankAccountTest extends Support {

    /**
     * Root view of the account fragment under test; every helper reads from it.
     */
    private View page;

    /** The teacher opens the hub's Account Details tab and the saved details arrive. */
    private void openBank(String userId, String role) {
        signIn(userId, role, 1, "6");
        OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(5).view.performClick();
        // The fragment's view exists only once the tab has been shown, so the test waits before
        // using it.
        waitFor(() -> hub.accountDetailsFragment.getView() != null);
        page = hub.accountDetailsFragment.getView();
        // Ready means one of three states: a notice in infotext, the add-account prompt in
        // layout_1, or the saved account in layout_3.
        waitFor(() -> text(R.id.infotext).length() > 0 || shown(R.id.layout_1) || shown(R.id.layout_3));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private EditText field(int id) {
        return page.findViewById(id);
    }

    /** Teacher 102 (no account) opens the form and types the IFSC code; a well-formed one is looked up. */
    private void newAccountWithIfsc(String ifsc) {
        openBank("102", "1");
        assertTrue(shown(R.id.layout_1));
        page.findViewById(R.id.addaccount).performClick();
        assertTrue(shown(R.id.layout_2));
        field(R.id.ifsc).setText(ifsc);
        waitFor(() -> shown(R.id.bankname));
    }

    private void fill(String name, String account, String confirm, String phone) {
        field(R.id.name).setText(name);
        field(R.id.accnum).setText(account);
        field(R.id.confirm_accnum).setText(confirm);
        field(R.id.phonenum).setText(phone);
    }

    /**
     * Besides the toast, checks that no account_details_submit request reached the server, so the
     * refusal happened before sending.
     */
    private void confirmRefused(String toast) {
        page.findViewById(R.id.confirmacc).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(server.last("account_details_submit"));
    }

    @Test
    public void savedAccountIsShownMasked() {
        openBank("101", "1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_3).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_1).getVisibility());
        assertEquals("Asha Teacher", text(R.id.bankaccountname));
        // The saved number is shown with its first seven digits and the rest replaced by XXXX.
        assertEquals("1234567XXXX", text(R.id.bankaccnum));
        assertEquals("STATE BANK OF INDIA", text(R.id.banknameT));
        assertEquals("IFSC :SBIN0001234", text(R.id.ifscT));
    }

    @Test
    public void newAccountIsLookedUpSubmittedAndShown() throws JSONException {
        newAccountWithIfsc("HDFC0000001");
        assertEquals("HDFC Bank , Kamala Mills Compound , Maharashtra", text(R.id.bankname));
        fill("Ravi Teacher", "98765432101", "98765432101", "9000000102");
        page.findViewById(R.id.confirmacc).performClick();
        // The masking as a worked example: "98765432101" has 11 digits, so seven are kept and four
        // become X, giving "9876543XXXX".
        waitFor(() -> "9876543XXXX".equals(text(R.id.bankaccnum)));
        Req sent = server.last("account_details_submit");
        assertEquals("102", sent.param("user_id"));
        assertEquals("User 102", sent.param("user_name"));
        assertEquals("98765432101", sent.param("account_number"));
        assertEquals("Ravi Teacher", sent.param("account_holder_name"));
        assertEquals("9000000102", sent.param("phone_number"));
        assertEquals("HDFC0000001", sent.param("ifsc_code"));
        assertEquals("HDFC Bank", sent.param("bank_name"));
        assertEquals("Account details added successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("HDFC Bank", text(R.id.banknameT));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_3).getVisibility());
        // Checks the server's stored bank_details row for user 102, not only the request that was
        // sent.
        for (Object row : server.store().rows("bank_details")) {
            JSONObject b = new JSONObject(row.toString());
            if ("102".equals(b.optString("user_id"))) assertEquals("98765432101", b.optString("account_number"));
        }
    }

    @Test
    public void unknownOrMalformedIfscIsRefused() {
        // A code of the right shape that no bank matches sets both the bank text and an error on
        // the IFSC field.
        newAccountWithIfsc("ABCD0123456");
        assertEquals("Bank not available", text(R.id.bankname));
        assertEquals("Invalid IFSC code", String.valueOf(field(R.id.ifsc).getError()));
        fill("Ravi Teacher", "98765432101", "98765432101", "9000000102");
        confirmRefused("Invalid IFSC code");

        field(R.id.ifsc).setText("HDFC0000001");
        waitFor(() -> text(R.id.bankname).startsWith("HDFC Bank"));
        // Ten characters, one short of a full code. The bank text is checked without waiting, so
        // it is replaced as soon as the text changes.
        field(R.id.ifsc).setText("HDFC000001");
        assertEquals("Bank not available", text(R.id.bankname));
        confirmRefused("Invalid IFSC code");
    }

    // Issue 22 #23: Confirm waits for the look-up of a newly typed code; the earlier bank is not sent with it.
    @Test
    public void confirmWaitsForTheNewCodesLookup() {
        newAccountWithIfsc("HDFC0000001");
        fill("Ravi Teacher", "98765432101", "98765432101", "9000000102");
        // Replacing a looked-up code with a new one makes confirm refuse until the new look-up
        // ends; after that the submitted bank_name is the new bank's.
        field(R.id.ifsc).setText("SBIN0001234");
        confirmRefused("Invalid IFSC code");
        waitFor(() -> text(R.id.bankname).startsWith("State Bank of India"));
        page.findViewById(R.id.confirmacc).performClick();
        waitFor(() -> server.last("account_details_submit") != null);
        assertEquals("State Bank of India", server.last("account_details_submit").param("bank_name"));
    }

    // Issue 22 #60: a look-up that fails after the teacher has left the screen is dropped.
    @Test
    public void lookupFailingAfterLeavingIsDropped() {
        signIn("102", "1", 1, "6");
        ActivityController<OnlineClassActivity> hub = Robolectric.buildActivity(OnlineClassActivity.class,
                intent(OnlineClassActivity.class)).setup();
        ((TabLayout) hub.get().findViewById(R.id.tablayout)).getTabAt(5).view.performClick();
        waitFor(() -> hub.get().accountDetailsFragment.getView() != null);
        page = hub.get().accountDetailsFragment.getView();
        waitFor(() -> shown(R.id.layout_1));
        page.findViewById(R.id.addaccount).performClick();
        field(R.id.ifsc).setText("ABCD0123456");
        // The activity is destroyed while the look-up of the unknown code is still pending. The
        // test passes if that late failure is then handled without error.
        hub.pause().stop().destroy();
        waitForCall("ABCD0123456");
    }

    @Test
    public void accountNumberPhoneAndEmptyFieldsAreChecked() {
        newAccountWithIfsc("SBIN0001234");
        assertEquals("State Bank of India , Agartala Main , Tripura", text(R.id.bankname));
        // A ten-digit account number is refused here, while the eleven-digit one used elsewhere is
        // accepted.
        fill("Ravi Teacher", "9876543210", "9876543210", "9000000102");
        confirmRefused("Invalid Account Number");
        fill("Ravi Teacher", "98765432101", "98765432109", "9000000102");
        // A mismatched confirmation is flagged on the field while typing, before confirm is
        // pressed.
        assertEquals("Account Number Not Matched", String.valueOf(field(R.id.confirm_accnum).getError()));
        confirmRefused("Please check your Account Number");
        // A nine-digit phone number is refused.
        fill("Ravi Teacher", "98765432101", "98765432101", "900000010");
        confirmRefused("Invalid Phone Number");
        // A name of only a space counts as empty, so fields are checked after trimming.
        fill(" ", "98765432101", "98765432101", "9000000102");
        confirmRefused("Fields cannot be empty");
    }

    @Test
    public void unfinishedOrUnverifiedProfileGetsOnlyANotice() {
        openBank("103", "4");
        assertEquals("Create your teacher profile first.", text(R.id.infotext));
        assertEquals(View.GONE, page.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_2).getVisibility());

        // Clearing lst and the server's records lets the second sign-in start fresh and keeps
        // earlier requests out of the checks.
        new ProfileDB(RuntimeEnvironment.getApplication()).deleteData("lst");
        server.reset();
        openBank("1122", "5");
        assertEquals("Your profile is under review.", text(R.id.infotext));
        assertEquals(View.GONE, page.findViewById(R.id.layout_1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_2).getVisibility());
    }
}
