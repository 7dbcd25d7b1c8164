package in.quavaria.learning;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared set-up of the job tests: the stand-in server, a signed-in profile, and waiting for replies. */
@RunWith(AppTestRunner.class)
public abstract class Support {
    protected StubServer server;
    /** The activities this test started; closed after it, so that no timer of theirs posts into the next test. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // A device installs the manifest's providers at start; Picasso.get() needs its own.
        Robolectric.setupContentProvider(PicassoProvider.class, "in.quavaria.learning.com.squareup.picasso");
    }

    @After
    public void closeStarted() {
        for (ActivityController<?> c : started) c.close();
        started.clear();
    }

    /** Runs step until cond holds, with a short real pause after each, or fails after the given time. */
    protected static void until(BooleanSupplier cond, long millis, Runnable step) {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            step.run();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until cond holds (server replies arrive on it), or fails after 15 s. */
    protected static void waitFor(BooleanSupplier cond) {
        until(cond, 15000, () -> shadowOf(Looper.getMainLooper()).idle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until cond holds, letting the host's clock follow real time: Picasso's
     * dispatcher hands finished images over after a delay measured on that clock.
     */
    protected static void await(BooleanSupplier cond) {
        until(cond, 45000, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new Picasso for this test, as in a new app process, not one left from another test. */
    protected static void freshPicasso() throws Exception {
        java.lang.reflect.Field f = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits until the server has answered a request to the endpoint, then lets the app handle it. */
    protected void waitForCall(String endpoint) {
        waitFor(() -> server.last(endpoint) != null);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Saves the profile row of a user of the stand-in's data, as sign-in does. */
    protected static void signIn(String userId, String role, int stateId, String classId) {
        new ProfileDB(RuntimeEnvironment.getApplication()).lst(userId, "User " + userId, "1", role, "1", "1990",
                "u" + userId + "@mail.example", stateId, "90000" + userId, "path", "State " + stateId, classId, "11", "District",
                "111", "Block", 1);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    protected static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The started activity that the app asked for next. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the type, skipping the others it started. */
    protected static Intent waitStarted(Class<?> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The position of the spinner's entry that shows name, or -1 (also while it has no list). */
    protected static int indexOf(Spinner s, String name) {
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(s.getAdapter().getItem(i)))) return i;
        }
        return -1;
    }

    /** Pages the calendar back from this month to January 2025, the month of the stand-in's bookings. */
    protected static void toJanuary2025(MonthView month) {
        Calendar now = Calendar.getInstance();
        int back = (now.get(Calendar.YEAR) - 2025) * 12 + now.get(Calendar.MONTH);
        for (int i = 0; i < back; i++) findText(month, "<").performClick();
        assertNotNull(findText(month, "January 2025"));
    }

    /** The first view under root that shows the text. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = findText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
