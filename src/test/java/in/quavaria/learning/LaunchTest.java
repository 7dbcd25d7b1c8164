/*
 * Checks where SplashScreen sends the user: to Home_activity when no profile is saved, and to
 * Dashboard_activity after signIn has saved one.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;

/** Job 1: the launcher routes to the login screen without a profile and to the Dashboard with one. */
public class LaunchTest extends Support {

    private Intent launch() {
        start(SplashScreen.class, intent(SplashScreen.class));
        // Polls until the splash starts its next activity and keeps it in the launched field,
        // because a lambda cannot assign a local variable.
        waitFor(() -> {
            Intent next = nextStarted();
            if (next == null) return false;
            launched = next;
            return true;
        });
        return launched;
    }

    private Intent launched;

    @Test
    public void withoutProfileOpensLogin() {
        assertEquals(Home_activity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void withProfileOpensDashboard() {
        signIn("201", "2", 1, "6");
        assertEquals(Dashboard_activity.class.getName(), launch().getComponent().getClassName());
    }
}
