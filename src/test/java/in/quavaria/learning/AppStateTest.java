/*
 * JUnit tests under Robolectric of the app-wide pieces that background jobs depend on. They check
 * that the connectivity check tracks the active network and that the saved language applies or is
 * kept. They check that the profile database survives an upgrade from an older version, and how
 * the shared pause, resume and cancel controls for transfers behave across threads.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The shared state the jobs rest on: connectivity, the saved language, download and upload controls. */
public class AppStateTest extends Support {

    @Test
    public void connectivityFollowsTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(ConnectivityReceiver.isConnected());
        // Clearing the active network info is how Robolectric models having no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ConnectivityReceiver.isConnected());
    }

    @Test
    public void setLocaleChangesTheAppLanguage() {
        Context app = RuntimeEnvironment.getApplication();
        MyApplication.setLocale(app, "hi");
        assertEquals("hi", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // An empty language code leaves the previous locale in place, so "hi" is still expected.
        MyApplication.setLocale(app, "");
        assertEquals("hi", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** An install with an older profile database: the upgrade leaves the tables usable. */
    @Test
    public void profileIsSavedAfterADatabaseUpgrade() {
        // Builds an older database at version 6 with a bare lst table, so that signing in must go
        // through ProfileDB's upgrade path.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase(ProfileDB.DATABASE, Context.MODE_PRIVATE, null);
        old.execSQL("create table lst(user_id TEXT)");
        old.setVersion(6);
        old.close();
        signIn("201", "2", 1, "6");
        Cursor c = new ProfileDB(RuntimeEnvironment.getApplication()).getUserID();
        assertTrue(c.moveToFirst());
        assertEquals("201", c.getString(0));
        c.close();
    }

    @Test
    public void pauseBlocksTheTransferUntilResume() throws Exception {
        CountDownLatch passed = new CountDownLatch(1);
        MyApplication.uploadControl.pause();
        // The waiting runs on a second thread, since waitIfPaused blocks the caller while paused.
        Thread loop = new Thread(() -> {
            try {
                MyApplication.uploadControl.waitIfPaused();
                passed.countDown();
            } catch (InterruptedException ignored) {
            }
        });
        loop.start();
        // Still blocked after 300 ms shows the pause holds; the later 2-second wait only needs
        // resume to release it.
        assertFalse(passed.await(300, TimeUnit.MILLISECONDS));
        MyApplication.uploadControl.resume();
        assertTrue(passed.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void cancelIsSeenOnceAndReleasesAPause() throws Exception {
        MyApplication.downloadControl.pause();
        MyApplication.downloadControl.cancel();
        // Returns at once despite the pause, because cancel releases a paused waiter.
        MyApplication.downloadControl.waitIfPaused();
        assertTrue(MyApplication.downloadControl.isCancelled());
        // The cancel flag is consumed by the first read, so a second check reports false.
        assertFalse(MyApplication.downloadControl.isCancelled());
    }
}
