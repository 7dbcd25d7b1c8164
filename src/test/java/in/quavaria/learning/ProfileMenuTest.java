/*
 * Drives the dashboard's side menu, the profile editor, the language picker and the help tab,
 * checking the screens as well as what reaches the test server and local storage. Most tests first
 * sign in with signIn or write a ProfileDB row directly, because these screens read the current
 * user from that row. Menu rows are tapped through tapRow, which idles the main looper so the
 * resulting start is recorded before nextStarted or waitStarted reads it. Edit-profile tests end
 * by checking three things: the update_user parameters, the server's stored user, and the local
 * row returned by getUserID.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import stubserver.Req;

/** Jobs 14-17: the side menu, edit profile, change language and the help tab. */
public class ProfileMenuTest extends Support {

    /** External storage is mounted, as on a device (Editprofile checks it for its crop file). */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * performItemClick needs the row's view, so the child at the same index is passed. This
     * matches the adapter position only while the first visible row is row 0. Idling the main
     * looper runs the work the click posts.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The side menu as the user opens it: the home tab's menu button. */
    private Navigationdrawer openMenu() {
        // The menu is opened the way a user opens it, from the sandwich button in the home tab's
        // container1. The recorded intent is then started for real so that the menu's own views
        // can be inspected.
        Dashboard_activity dash = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        dash.findViewById(R.id.container1).findViewById(R.id.sandwich).performClick();
        return start(Navigationdrawer.class, waitStarted(Navigationdrawer.class));
    }

    @Test
    public void sideMenuShowsUserAndOpensEachEntry() {
        signIn("201", "2", 1, "6");
        Navigationdrawer menu = openMenu();
        assertEquals("User 201", ((TextView) menu.findViewById(R.id.profile_text)).getText().toString());
        ListView list = menu.findViewById(R.id.navigationlist);
        // The menu has seven rows. This test checks rows 0 to 4, and the next test checks rows 5
        // and 6.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Privacy Policy", ((TextView) list.getChildAt(4).findViewById(R.id.textv)).getText().toString());

        // Rows 0 and 1 open screens of the app. Row 2 wraps a share intent in a chooser whose text
        // carries the store listing. Rows 3 and 4 start view intents, and only their data strings
        // are compared.
        tapRow(list, 0);
        assertNotNull(waitStarted(Editprofile.class));
        tapRow(list, 1);
        assertNotNull(waitStarted(ChangeLanguage.class));
        tapRow(list, 2);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=in.quavaria.learning"));
        tapRow(list, 3);
        assertEquals("market://details?id=in.quavaria.learning", nextStarted().getDataString());
        tapRow(list, 4);
        assertEquals("https://portal.example/media/privacy_policy.html", nextStarted().getDataString());

        // The close button finishes the menu activity.
        menu.findViewById(R.id.close).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sideMenuOpensOurProductAndHelp() {
        signIn("201", "2", 1, "6");
        ListView list = openMenu().findViewById(R.id.navigationlist);
        tapRow(list, 5);
        assertEquals("https://play.google.com/store/apps/details?id=in.quavaria.tripura", nextStarted().getDataString());
        tapRow(list, 6);
        // The help row does not open a screen of its own: it restarts the dashboard with the frag
        // extra set to h.
        assertEquals("h", waitStarted(Dashboard_activity.class).getStringExtra("frag"));
    }

    /** Before the app folder exists (it is made on the first update), the picker still gets a file to write. */
    @Test
    public void pictureTargetExistsBeforeTheAppFolderDoes() {
        // With write permission granted, the click starts the picker at once. Its output extra
        // must already name an existing file, even though this test never created the app folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("201", "2", 1, "6");
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        edit.findViewById(R.id.editpic).performClick();
        Uri target = shadowOf(edit).getNextStartedActivityForResult().intent.getParcelableExtra("output");
        assertTrue(new File(target.getPath()).isFile());
    }

    /** Storage denied with "don't ask again": no new request. */
    @Test
    public void pictureStorageDeniedForGoodIsNotAskedAgain() {
        signIn("201", "2", 1, "6");
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        edit.findViewById(R.id.editpic).performClick();
        // The click first asks for storage permission. That request object is kept so the denial
        // can be replayed against it.
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        // Replays request code 1 with -1, PackageManager.PERMISSION_DENIED, for both requested
        // permissions.
        edit.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{-1, -1});
        // assertSame holds only if no newer request has been recorded since the denial.
        assertSame(asked, shadowOf(edit).getLastRequestedPermission());
    }

    @Test
    public void refusedUpdateShowsTheServersMessage() {
        signIn("299", "2", 1, "6");   // a user the server does not know
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        ((EditText) edit.findViewById(R.id.new_pass)).setText("pw1");
        ((EditText) edit.findViewById(R.id.confirm_pass)).setText("pw1");
        edit.findViewById(R.id.edit).performClick();
        // The server's refusal text is expected to appear unchanged as the latest toast.
        waitForCall("update_user");
        waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editProfileSendsUpdateAndUpdatesLocalProfile() {
        signIn("201", "2", 1, "6");
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        EditText name = edit.findViewById(R.id.ename);
        // The form starts filled from the signed-in profile: name, gender, birth year and class.
        assertEquals("User 201", name.getText().toString());
        assertEquals("Male", ((Spinner) edit.findViewById(R.id.egender)).getSelectedItem());
        assertEquals("1990", ((Spinner) edit.findViewById(R.id.edob)).getSelectedItem());
        assertEquals("6th", ((Spinner) edit.findViewById(R.id.classsp)).getSelectedItem());
        name.setText("Mina Renamed");
        ((Spinner) edit.findViewById(R.id.classsp)).setSelection(7);   // 6th first, then 1st..12th without it: 7 is 8th
        // Idling lets the spinner's selection handling run before Save is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.new_pass)).setText("s3cret");
        ((EditText) edit.findViewById(R.id.confirm_pass)).setText("s3cret");
        edit.findViewById(R.id.edit).performClick();

        waitForCall("update_user");
        // The selected 8th class is sent as class_id 8. img_status is 0 here, where no picture was
        // picked, and 1 in the photo test below.
        Req sent = server.last("update_user");
        assertEquals("201", sent.param("user_id"));
        assertEquals("Mina Renamed", sent.param("name"));
        assertEquals("8", sent.param("class_id"));
        assertEquals("1990", sent.param("birth_year"));
        assertEquals("s3cret", sent.param("password"));
        assertEquals("0", sent.param("img_status"));
        // A successful update starts the dashboard and changes both the server's user row and the
        // local profile.
        assertNotNull(waitStarted(Dashboard_activity.class));
        assertTrue(server.store().where("users", "name", "Mina Renamed").size() == 1);
        // Columns are read by index: 1 is the name, 11 is the class id, and 16 reads 1 after the
        // update.
        Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getUserID();
        c.moveToFirst();
        assertEquals("Mina Renamed", c.getString(1));
        assertEquals("8", c.getString(11));
        assertEquals(1, c.getInt(16));
        c.close();
    }

    /** A signed-in user with a photo (issue 10: kept as .QuavaRiaLearning/<user_id>.jpg) picks a new one. */
    @Test
    public void editProfileUploadsNewPhotoAndSideMenuShowsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seeds the photo the app keeps for user 101 from the server's copy, so that the editor
        // opens showing the stored 16-pixel-wide picture.
        File photo = new File(Environment.getExternalStorageDirectory(), ".QuavaRiaLearning/101.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Files.readAllBytes(server.store().media("images/101.jpg").toPath()));
        new ProfileDB(RuntimeEnvironment.getApplication()).lst("101", "Asha Teacher", "2", "1", "1", "1985",
                "asha.teacher@mail.example", 1, "9000000101", "images/101.jpg", "Greenland State", "6", "11", "West District", "111", "Hill Block", 1);
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        ImageView shown = edit.findViewById(R.id.img);
        assertEquals(16, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        edit.findViewById(R.id.editpic).performClick();
        // Permission is granted, so the click goes straight to ACTION_PICK. The picker's output
        // extra names the file the cropped picture is to be written to.
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker saves the cropped picture where it was asked to (a 32 x 16 image here).
        byte[] picked = Files.readAllBytes(server.store().media("sliders/slider1.png").toPath());
        // Writing into that file stands in for the picker. The result intent carries no data
        // because the editor is expected to read the file it named.
        Files.write(new File(((Uri) pick.intent.getParcelableExtra("output")).getPath()).toPath(), picked);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(32, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        ((EditText) edit.findViewById(R.id.new_pass)).setText("pw1");
        ((EditText) edit.findViewById(R.id.confirm_pass)).setText("pw1");
        edit.findViewById(R.id.edit).performClick();

        waitForCall("update_user");
        // With a new picture, img_status becomes 1 and the user_image bytes are exactly the file
        // written above. The server keeps the upload under the existing path, and the local photo
        // file is overwritten with the same bytes.
        assertEquals("1", server.last("update_user").param("img_status"));
        assertArrayEquals(picked, server.last("update_user").files.get("user_image"));
        assertNotNull(waitStarted(Dashboard_activity.class));
        assertEquals(1, server.store().where("uploads", "path", "images/101.jpg").size());
        assertArrayEquals(picked, Files.readAllBytes(photo.toPath()));

        // A freshly started side menu is expected to show the new 32-pixel-wide photo from that
        // same local file.
        Navigationdrawer menu = start(Navigationdrawer.class, intent(Navigationdrawer.class));
        assertEquals(32, ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void editProfileRefusesMismatchedPasswordsAndUnchosenFields() {
        // A new sign-up: profile not complete, so the spinners start on their "Select" entries.
        new ProfileDB(RuntimeEnvironment.getApplication()).lst("203", "Neha New", "0", "2", "0", "0000",
                "neha@mail.example", 1, "9123456789", "path", "Greenland State", "1", "11", "West District", "0", "Select block", 0);
        Editprofile edit = start(Editprofile.class, intent(Editprofile.class));
        ((EditText) edit.findViewById(R.id.new_pass)).setText("abc123");
        ((EditText) edit.findViewById(R.id.confirm_pass)).setText("abc124");
        edit.findViewById(R.id.edit).performClick();
        // A password mismatch is reported twice, as a toast and as an error on the confirm field,
        // and nothing is sent.
        assertEquals("Password not matched", ShadowToast.getTextOfLatestToast());
        assertEquals("Password Not Matched", String.valueOf(((EditText) edit.findViewById(R.id.confirm_pass)).getError()));

        ((EditText) edit.findViewById(R.id.confirm_pass)).setText("abc123");
        edit.findViewById(R.id.edit).performClick();
        // Once the passwords match, the spinners still left on Select block the save. After
        // idling, no update_user request has reached the server.
        assertEquals("Select All fields", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(server.last("update_user"));
    }

    @Test
    public void changedLanguageIsAppliedWhenDashboardOpens() {
        // Choosing a language can change the JVM's default locale. Restoring the saved locale in
        // finally keeps that change from reaching later tests.
        Locale before = Locale.getDefault();
        try {
            signIn("201", "2", 1, "6");
            Dashboard_activity dash = start(Dashboard_activity.class, intent(Dashboard_activity.class));
            dash.findViewById(R.id.container1).findViewById(R.id.languagename).performClick();
            ChangeLanguage languages = start(ChangeLanguage.class, waitStarted(ChangeLanguage.class));
            ListView list = languages.findViewById(R.id.languagelist);
            // The list has nine languages, and index 2 is Hindi written in its own script.
            assertEquals(9, list.getAdapter().getCount());
            assertEquals("हिंदी", list.getAdapter().getItem(2));
            tapRow(list, 2);

            // The choice is stored as the code hi under selected_language in the language
            // preferences. The picker then finishes and restarts the dashboard with
            // FLAG_ACTIVITY_CLEAR_TOP.
            assertEquals("hi", RuntimeEnvironment.getApplication().getSharedPreferences("language", Context.MODE_PRIVATE)
                    .getString("selected_language", ""));
            assertTrue(languages.isFinishing());
            Intent again = waitStarted(Dashboard_activity.class);
            assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // Starting the recorded intent applies the stored language: the new dashboard's
            // configuration locale is hi, and the home tab shows the language's own name.
            Dashboard_activity reopened = start(Dashboard_activity.class, again);
            assertEquals("hi", reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
            assertEquals("हिंदी", ((TextView) reopened.findViewById(R.id.container1).findViewById(R.id.languagename)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void helpTabShowsItsLinks() {
        signIn("201", "2", 1, "6");
        Dashboard_activity dash = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        View help = dash.findViewById(R.id.container2);
        // Tabs switch by visibility. The help container starts GONE and trades places with
        // container1 when the bottom bar's help button is tapped.
        assertEquals(View.GONE, help.getVisibility());
        dash.findViewById(R.id.customBottomBar).findViewById(R.id.help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(View.GONE, dash.findViewById(R.id.container1).getVisibility());

        // Drains the starts recorded so far, so that each of the next reads belongs to the link
        // tapped just before it.
        while (nextStarted() != null) { }
        assertNotNull(findText(help, "User Guide"));
        assertNotNull(findText(help, "Our Website"));
        findText(help, "Privacy Policy").performClick();
        assertEquals("https://portal.example/media/privacy_policy.html", nextStarted().getDataString());
        findText(help, "User Guide").performClick();
        assertEquals("https://staging.school-portal.example/media/user_guide/app.pdf", nextStarted().getDataString());
    }
}
