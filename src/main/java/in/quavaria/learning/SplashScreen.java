/*
 * Launch screen: it shows a full-screen layout, asks ProfileDB for the stored user ID and sets
 * loggedIn if any row comes back. It then waits two seconds on a Timer thread, starts the
 * dashboard when logged in or the home screen otherwise, and finishes itself.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set in onCreate before the timer is scheduled, and read later on the timer thread.
     */
    boolean loggedIn = false;
    ProfileDB profileDb;
    private void callToRun() {

            // run() executes on the Timer's background thread, not the UI thread.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {

                    Intent intent = null;
                    if (loggedIn == true) {
                        intent = new Intent(SplashScreen.this, Dashboard_activity.class);
                    } else
                      {
                        intent = new Intent(SplashScreen.this, Home_activity.class);
                    }
                    startActivity(intent);
                    SplashScreen.this.finish();
                }
            };

            Timer timer = new Timer();
            // Delay is 2000 ms from the end of onCreate; the timer runs once.
            timer.schedule(task, 2000);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        profileDb = new ProfileDB(this);
        Cursor cursor = null;
        // Lets any disk or network work on the main thread pass StrictMode checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        try {
            // The moveToNext result is ignored; only getCount decides, so one or more rows means
            // logged in.
            cursor = profileDb.getUserID();
            cursor.moveToNext();
            if (cursor.getCount() > 0)
                loggedIn = true;
            else
                loggedIn = false;
        } finally {
            // Closes the cursor in the finally block even if the count check throws.
            if (cursor != null)
                cursor.close();
        }




        callToRun();
    }}
