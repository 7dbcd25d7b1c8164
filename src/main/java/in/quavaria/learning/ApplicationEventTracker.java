/*
 * Logs, under the tag "lifecycle", the creation and each resumption of every activity once this
 * object is registered for lifecycle callbacks. The other five callbacks are empty; they exist
 * only to satisfy the interface.
 */
package in.quavaria.learning;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/** Logs the app's activity lifecycle, registered by Dashboard_activity. */
public class ApplicationEventTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // getLocalClassName gives the class name relative to the application's package rather than
        // the full name.
        Log.d("lifecycle", "created " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("lifecycle", "resumed " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
