package in.quavaria.learning;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's Application. Holds the process-wide state the screens share: the chosen state, class
 * and source, the cached lists of the home tab, and the controls of the running download and upload.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    static int state_id, class_id, selectedsubsoource;
    static List<Integer> stateID = new ArrayList<>(), sourceID = new ArrayList<>(), subsourceID = new ArrayList<>(),
            linksourceID = new ArrayList<>(), activityID = new ArrayList<>(), subjectID = new ArrayList<>();
    static List<String> stateName = new ArrayList<>(), sourceName = new ArrayList<>(), subsourceName = new ArrayList<>(),
            activityName = new ArrayList<>(), subjectName = new ArrayList<>();
    static ArrayList<SlidingList> mostViewed = new ArrayList<>(), sliders = new ArrayList<>();
    static int viewscount, videos_count, i, f;

    // Set by RequestTeachers when a request's "upload" opens the video tab.
    static int selectedClassId, selectedSubjectId, selectedTopicId, selectedRequestId;

    // Download state: downloadRunning is true while a download runs.
    static boolean downloadRunning, isDownloading, isUploading;
    static int downloadprogress, playpausestatus;

    // One control per transfer kind.
    static Control downloadControl = new Control();
    static Control uploadControl = new Control();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    static MyApplication getInstance() {
        return instance;
    }

    /** Applies the saved language code (e.g. "hi") to the app's resources; "" keeps the current one. */
    static void setLocale(Context context, String language) {
        if (language.isEmpty()) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /** Pause, resume and cancel of one running transfer, checked by its loop between chunks. */
    static class Control {
        private boolean paused, cancelled;

        synchronized void pause() {
            paused = true;
        }

        synchronized void resume() {
            paused = false;
            notifyAll();
        }

        synchronized void cancel() {
            cancelled = true;
            paused = false;
            notifyAll();
        }

        synchronized void waitIfPaused() throws InterruptedException {
            while (paused) {
                wait();
            }
        }

        /** True once after a cancel: the loop that sees it stops, and the next transfer starts clean. */
        synchronized boolean isCancelled() {
            boolean was = cancelled;
            cancelled = false;
            return was;
        }
    }
}
