/*
 * Drives the app's sign-in paths under Robolectric against the StubServer: the Google button on
 * Home_activity, the mobile-number dialog and the permission prompts around them. Each test taps a
 * view, waits through Support until the server has answered and the main looper has handled the
 * reply, then checks what reached the server, the row saved in ProfileDB, the downloaded photo
 * file and which activity was started next. Which permissions are granted before the tap decides
 * the path: with them the app goes on at once, without them it first asks with a request code that
 * the test then answers through onRequestPermissionsResult.
 */
package in.quavaria.learning;

import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 2 and 3: Google and mobile sign-in, and (issue 10) the profile photo downloaded at sign-in and shown. */
public class SignInTest extends Support {

    /**
     * Grants on the Robolectric application, so the app's later permission checks see these as
     * allowed; it has to run before the tap that checks them.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Waits until the app starts an activity of the type, skipping others it started on the way. */

    /** Taps the Google button and hands back what the sign-in screen returns (an account, or a status). */
    private Home_activity googleSignIn(Intent signInResult) {
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        SignInButton button = home.findViewById(R.id.sign_in_button);
        // Clicks the button's first child, the inner view the SignInButton shows, which reaches
        // the app's click handling as a tap on the button would.
        button.getChildAt(0).performClick();
        // The app must have started the Google sign-in screen for a result with request code 1.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1, asked.requestCode);
        // A status extra stands for a failed or cancelled sign-in and comes back as
        // RESULT_CANCELED; an account extra comes back as RESULT_OK.
        shadowOf(home).receiveResult(asked.intent, signInResult.hasExtra("googleSignInStatus")
                ? Activity.RESULT_CANCELED : Activity.RESULT_OK, signInResult);
        return home;
    }

    private static Intent account(String email) {
        // Builds a GoogleSignInAccount from a plain Account of type "com.google", so only the
        // e-mail is filled in.
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(new Account(email, "com.google")));
    }

    private static Cursor profile() {
        Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getUserID();
        // Null when ProfileDB holds no row, so assertNull(profile()) means sign-in saved nothing.
        return c.moveToFirst() ? c : null;
    }

    private static void assertShowsPhoto(ImageView view) {
        // The view must hold a BitmapDrawable, or the cast fails before the null check.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertNotNull("no photo shown", shown);
        assertEquals(16, shown.getWidth());   // the stand-in's images/101.jpg is 16 x 16
        assertEquals(16, shown.getHeight());
    }

    @Test
    public void googleSignInOfKnownUserSavesProfileAndShowsPhotoEverywhere() throws Exception {
        // Storage is granted first, so the photo download is not held for a permission request.
        grant(WRITE_EXTERNAL_STORAGE);
        googleSignIn(account("asha.teacher@mail.example"));
        waitForCall("check_user_email");
        // The Google account's e-mail is what the app looks up on the server.
        assertEquals("asha.teacher@mail.example", server.last("check_user_email").param("email"));
        // waitStarted skips any other activities started on the way to the Dashboard.
        Intent dashboard = waitStarted(Dashboard_activity.class);
        assertEquals("not", dashboard.getStringExtra("not"));

        // Spot-checks columns of the saved row against the known user's data on the server.
        Cursor c = profile();
        assertEquals("101", c.getString(0));
        assertEquals("1", c.getString(3));
        assertEquals("Greenland State", c.getString(10));
        assertEquals("West District", c.getString(13));
        assertEquals(1, c.getInt(16));
        c.close();
        // The photo is saved in a hidden folder under external storage and named after the user
        // id; comparing every byte with the served media file proves the whole file was written.
        File photo = new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/101.jpg");
        assertArrayEquals(Files.readAllBytes(server.store().media("images/101.jpg").toPath()), Files.readAllBytes(photo.toPath()));

        // The photo on the home tab, then in the side menu opened from it, then in edit profile opened from the menu.
        Dashboard_activity dash = start(Dashboard_activity.class, dashboard);
        View home = dash.findViewById(R.id.container1);
        assertShowsPhoto(home.findViewById(R.id.img));
        // The menu button starts Navigationdrawer; its intent is taken from the started list and
        // built by start, so its views exist.
        home.findViewById(R.id.sandwich).performClick();
        Navigationdrawer menu = start(Navigationdrawer.class, waitStarted(Navigationdrawer.class));
        assertShowsPhoto(menu.findViewById(R.id.img));
        ListView list = menu.findViewById(R.id.navigationlist);
        // The first menu entry opens Editprofile, where the same photo must show again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Editprofile edit = start(Editprofile.class, waitStarted(Editprofile.class));
        assertShowsPhoto(edit.findViewById(R.id.img));
    }

    @Test
    public void googleSignInOfNewUserOpensRegistrationAndCancelSendsNothing() {
        // Storage is granted so that the only thing the app waits for is the server's reply.
        grant(WRITE_EXTERNAL_STORAGE);
        googleSignIn(account("new.person@mail.example"));
        waitForCall("check_user_email");
        // An unknown e-mail routes to registration with value "e", and no profile row is saved.
        Intent register = waitStarted(RegisterActivity_new.class);
        assertEquals("e", register.getStringExtra("value"));
        assertNull(profile());
        RegisterActivity_new form = start(RegisterActivity_new.class, register);
        assertFalse(form.findViewById(R.id.email).isFocusable());   // the e-mail is the Google account's
        assertTrue(form.findViewById(R.id.mobile).isFocusable());

        // Clears the recorded calls, so a check_user_email seen below could only come from the
        // cancelled attempt.
        server.reset();
        googleSignIn(new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.CANCELED)));
        // Runs the posted toast before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Sign in cancel", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("check_user_email"));
    }

    @Test
    public void mobileSignInRefusesShortNumberAndSignsInKnownUser() {
        // Phone permissions are granted first, so the tap opens the number dialog without a
        // request.
        grant(READ_PHONE_NUMBERS, READ_PHONE_STATE);
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        home.findViewById(R.id.signupmobile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.contact_1);
        // Five digits are refused: a toast is shown and the dialog stays open for another try.
        number.setText("90000");
        dialog.findViewById(R.id.mobilebutton).performClick();
        assertEquals("please enter valid number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Ten digits are accepted and sent as the contact parameter of check_user.
        number.setText("9000000201");
        dialog.findViewById(R.id.mobilebutton).performClick();
        waitForCall("check_user");
        assertEquals("9000000201", server.last("check_user").param("contact"));
        assertEquals("not", waitStarted(Dashboard_activity.class).getStringExtra("not"));
        Cursor c = profile();
        assertEquals("201", c.getString(0));
        assertEquals("2", c.getString(3));
        assertEquals("9000000201", c.getString(8));
        // Matches the fixed "path" value also saved by Support.signIn.
        assertEquals("path", c.getString(9));
        c.close();
    }

    /** The server sends district_id null for a user who never chose one. */
    @Test
    public void mobileSignInOfUserWithoutDistrictOpensDashboard() throws Exception {
        // Edits the user's row in the server's store through its put method found by reflection,
        // setting district_id to the string "null" as the server sends it.
        Object row = ((java.util.List<?>) server.store().where("users", "contact", "9000000201")).get(0);
        row.getClass().getMethod("put", String.class, Object.class).invoke(row, "district_id", "null");
        grant(READ_PHONE_NUMBERS, READ_PHONE_STATE);
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        home.findViewById(R.id.signupmobile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contact_1)).setText("9000000201");
        dialog.findViewById(R.id.mobilebutton).performClick();
        assertNotNull(waitStarted(Dashboard_activity.class));
        // The profile saves the text "Not selected" in place of the missing district.
        assertEquals("Not selected", profile().getString(13));
    }

    /** Storage denied with "don't ask again": no new request. */
    @Test
    public void storageDeniedForGoodIsNotAskedAgain() {
        // Storage is not granted here, so the Google sign-in asks for it with request code 1.
        Home_activity home = googleSignIn(account("asha.teacher@mail.example"));
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        // Answers with -1, PERMISSION_DENIED, for every asked permission.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{-1, -1});
        // The last request is still the same object, so the app made no new request after the
        // denial.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
    }

    /** A known user with a photo: the download waits for the storage permission, then the Dashboard opens. */
    @Test
    public void knownUserWithPhotoIsHeldUntilStorageIsAllowed() {
        // Only phone permissions are granted, so the number dialog opens while storage is still
        // missing.
        grant(READ_PHONE_NUMBERS, READ_PHONE_STATE);
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        home.findViewById(R.id.signupmobile).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.contact_1)).setText("9000000101");
        dialog.findViewById(R.id.mobilebutton).performClick();
        waitForCall("check_user");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The app asks for storage with request code 2 and holds back both the download and the
        // profile save until the answer.
        assertEquals(2, asked.requestCode);
        assertNull(server.last("media"));
        assertNull(profile());

        grant(WRITE_EXTERNAL_STORAGE);
        // The grant is given before the result is delivered, so the app's own permission check
        // agrees with the result.
        home.onRequestPermissionsResult(2, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull(waitStarted(Dashboard_activity.class));
        // The photo is fetched from the server's media path only after storage is allowed.
        assertEquals("/media/images/101.jpg", server.last("media").path);
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/101.jpg").isFile());
        assertEquals("101", profile().getString(0));
    }

    @Test
    public void mobileSignInAsksPhonePermissionThenRoutesNewNumberToRegistration() {
        // No permission is granted, so the tap must ask for the phone permissions with request
        // code 100 instead of opening the dialog.
        Home_activity home = start(Home_activity.class, intent(Home_activity.class));
        home.findViewById(R.id.signupmobile).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertNull(ShadowDialog.getLatestDialog());

        grant(READ_PHONE_NUMBERS, READ_PHONE_STATE);
        // Once the request is answered with both permissions granted, the app opens the number
        // dialog itself.
        home.onRequestPermissionsResult(100, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no number dialog after the permission was granted", dialog);
        ((EditText) dialog.findViewById(R.id.contact_1)).setText("9123456789");
        dialog.findViewById(R.id.mobilebutton).performClick();
        waitForCall("check_user");
        // An unknown number routes to registration with value "m" and the typed number as contact,
        // saves no profile and closes the dialog.
        Intent register = waitStarted(RegisterActivity_new.class);
        assertEquals("m", register.getStringExtra("value"));
        assertEquals("9123456789", register.getStringExtra("contact"));
        assertNull(profile());
        assertFalse(dialog.isShowing());
    }
}
