/*
 * Feeds messages and tokens to the messaging service directly and checks three outcomes: the
 * notification it posts, the token upload after sign-in, and the store-version update prompt. Push
 * tests build a RemoteMessage from a Bundle, call onMessageReceived on a service set up by
 * Robolectric, then read notification id 1 from the shadow NotificationManager. Token and update
 * tests open the dashboard and follow the requests it makes to the test server, read with
 * server.last or counted with calls. storeVersion edits the server's store row, so the next
 * dashboard start sees a different version.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Req;

/** Job 30 (push message and FCM token) and job 31 (update check against the store page). */
public class PushAndUpdateTest extends Support {

    /**
     * Counts the recorded requests to one endpoint, giving 0 if none was made.
     */
    private int calls(String endpoint) {
        int n = 0;
        for (Req r : server.requests()) if (endpoint.equals(r.endpoint)) n++;
        return n;
    }

    @Test
    public void pushMessageShowsNotificationThatOpensDashboard() {
        Bundle fcm = new Bundle();
        fcm.putString("gcm.n.e", "1");
        fcm.putString("gcm.n.title", "New lesson");
        fcm.putString("gcm.n.body", "Fractions part 2 is out");
        fcm.putString("img", "https://portal.example/media/images/101.jpg");
        // The img field is expected to be downloaded and attached to the notification as its big
        // picture.
        Robolectric.setupService(MyFirebase_message.class).onMessageReceived(new RemoteMessage(fcm));

        assertEquals("/media/images/101.jpg", server.last("media").path);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(1);
        assertNotNull(shown);
        assertEquals("New lesson", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Fractions part 2 is out", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertNotNull("picture not attached", shown.extras.get(Notification.EXTRA_PICTURE));
        // The notification's tap target is a PendingIntent, and its saved intent names the
        // dashboard.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Dashboard_activity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushMessageIsTakenWithoutNotification() {
        // Only the img data field is set, with none of the notification fields, so no notification
        // with id 1 is posted.
        Bundle fcm = new Bundle();
        fcm.putString("img", "https://portal.example/media/images/101.jpg");
        Robolectric.setupService(MyFirebase_message.class).onMessageReceived(new RemoteMessage(fcm));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void newTokenIsSentOnlyWhenDashboardOpensAfterSignIn() {
        // A token that arrives before sign-in is kept on the device until a later dashboard start
        // sends it.
        Robolectric.setupService(MyFirebase_message.class).onNewToken("token-201-a");
        signIn("201", "2", 1, "6");

        // Opened from the launcher (no "not" extra): the token stays on the device.
        start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // Waiting for the store call gives the launcher-style start time to run its start-up
        // requests before the second start.
        waitForCall("store");
        // Opened right after sign-in: the token goes to insert_fcm.
        start(Dashboard_activity.class, intent(Dashboard_activity.class).putExtra("not", "not"));
        waitForCall("insert_fcm");
        Req sent = server.last("insert_fcm");
        assertEquals("POST", sent.method);
        assertEquals("201", sent.param("user_id"));
        assertEquals("token-201-a", sent.param("token_id"));
        // Exactly one insert_fcm is made across both starts, because the launcher-style start sent
        // none.
        assertEquals(1, calls("insert_fcm"));
        assertEquals(1, server.store().where("users", "fcm_token", "token-201-a").size());
        waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Sets the version the stand-in's store page shows for the app. */
    private void storeVersion(String version) throws Exception {
        // The row's class is reached only through the server, so put is invoked by reflection on
        // the first matching row.
        Object row = ((java.util.List<?>) server.store().where("store_page", "package", "in.quavaria.learning")).get(0);
        row.getClass().getMethod("put", String.class, Object.class).invoke(row, "version", version);
    }

    /** The showing dialog titled "Update available", or null. */
    private static AlertDialog updateDialog() {
        // Only dialogs still showing are inspected, so dismissed dialogs from earlier dashboards
        // are skipped. The title view is the one in AppCompat's alert layout.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.isShowing() ? d.findViewById(androidx.appcompat.R.id.alertTitle) : null;
            if (d instanceof AlertDialog && title != null && "Update available".contentEquals(title.getText())) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void updateDialogShowsOnlyWhenStoreVersionDiffers() throws Exception {
        signIn("201", "2", 1, "6");
        start(Dashboard_activity.class, intent(Dashboard_activity.class));
        waitForCall("store");
        assertEquals("in.quavaria.learning", server.last("store").param("id"));
        // No answer can prove that a dialog never appears, so the test lets one second pass after
        // the store call before asserting that none is shown.
        long settle = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settle);
        assertNull("update dialog for the same version", updateDialog());

        // A store version of 1.1 differs from the app's own version, so the next dashboard start
        // is expected to raise the prompt.
        storeVersion("1.1");
        start(Dashboard_activity.class, intent(Dashboard_activity.class));
        waitFor(() -> updateDialog() != null);
        // Clears the earlier starts, so the next start read is the store page opened by the
        // positive button.
        while (nextStarted() != null) { }
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("market://details?id=in.quavaria.learning", nextStarted().getDataString());
    }
}
