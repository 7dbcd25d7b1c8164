/*
 * Hosts the main screen: onCreate attaches one fragment to each of five FrameLayouts, and only one
 * container is visible at a time. The bottom navigation listener, the "frag" intent extra and the
 * back key switch which container is visible, and each records the visible tab in currentTab. The
 * user's id, name, role, photo and type are read from the local profile database, and role decides
 * whether the video item, the floating button and the doubts layout open student screens or the
 * upload and online class screens. When the device is connected, one AsyncTask compares the
 * installed version name with the one read from the store page and can show an update dialog.
 * Another posts the stored push token with the user id when the activity is started with the "not"
 * extra.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Dashboard_activity extends AppCompatActivity {
    private HelpFrgament helpFragment;
    private Dashboard_home_frag homeFragment;
    private LibraryFragment libraryFragment;
    private RequestTopicAtivity requestFragment;
    private CreateVideoFragment createVideoFragment;
    private BottomNavigationView mBottomNavigationView;
    Animation slideInLeft, slideInRight;
    ImageView fab;
    AlertDialog.Builder updateDialogBuilder;
    HttpResponse httpResponse;
    FrameLayout homeContainer, helpContainer, libraryContainer, profileContainer, videoContainer;
    /**
     * classId and learnType start as "1" and are replaced from the "class_id" and "learn" extras
     * in onCreate. Both must parse as integers, because the home fragment is built with
     * Integer.parseInt. currentTab holds the label of the visible tab, and onKeyDown compares it
     * against "homefragment".
     */
    String userId, classId = "1", learnType = "1", userName, role, status, userPhoto, fragmentExtra, message, currentTab;
    /**
     * Filled from the package's versionName in onCreate. It stays empty if that lookup fails, and
     * then any non-empty version read from the store differs from it.
     */
    String appVersion = "";
    int userType;
    ProfileDB profileDb;
    LinearLayout doubtsClearLayout;
    ApplicationEventTracker eventTracker;

    /**
     * Shows the chosen tab's container and hides the other four. Returning true makes the item the
     * selected one; unknown ids return false and leave the selection unchanged. The library and
     * profile cases build and attach a new fragment on every visit, so those tabs reload each time
     * they are chosen.
     */
    @SuppressLint("NonConstantResourceId")
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {
        String tab;
        switch (item.getItemId()) {
            case R.id.home:
                doubtsClearLayout.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.VISIBLE);
                libraryContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                tab = "homefragmen";
                break;
            case R.id.video:
                doubtsClearLayout.setVisibility(View.GONE);
                // For roles "2" and "3" this item opens Create_video_student instead. The early
                // return skips the currentTab update, so the previous tab's container stays
                // visible and only the doubts layout is hidden.
                if (role.equals("2") | role.equals("3")) {
                    startActivity(new Intent(Dashboard_activity.this, Create_video_student.class).putExtra("role", role));
                    return true;
                }
                videoContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                tab = "video";
                break;
            case R.id.help:
                doubtsClearLayout.setVisibility(View.GONE);
                helpContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                tab = "help";
                break;
            case R.id.library:
                doubtsClearLayout.setVisibility(View.GONE);
                // The new fragment replaces whatever container3 held, including the one attached
                // in onCreate.
                libraryFragment = LibraryFragment.newInstance(0);
                setUpLibraryFragment(libraryFragment, classId);
                libraryContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                tab = "offline";
                break;
            case R.id.profile:
                // Rebuilt from the current role and swapped into container4 on each selection.
                requestFragment = RequestTopicAtivity.newInstance(role);
                setUpProfileFragment(requestFragment, classId);
                doubtsClearLayout.setVisibility(View.GONE);
                profileContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                tab = "profile";
                break;
            default:
                return false;
        }
        currentTab = tab;
        return true;

    };

    /**
     * Reads the first row of the profile cursor, keeping its user id and storing column 11 in
     * MyApplication.class_id. The cursor must hold at least one row: after moveToNext fails on an
     * empty cursor, getString throws.
     */
    private void classdb() {
        @SuppressLint("Recycle") Cursor cursor = profileDb.getUserID();
        cursor.moveToNext();
        userId = cursor.getString(0);
        MyApplication.class_id = cursor.getInt(11);
    }

    /**
     * The five setUp methods differ only in the container id. Each one replaces the container's
     * current fragment. commitAllowingStateLoss does not throw if the activity state is already
     * saved, but the change may then be lost on restore.
     */
    private void setUpHomeFragment(Fragment fragment, String classId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container1, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setUpHelpFragment(Fragment fragment, String classId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container2, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setUpLibraryFragment(Fragment fragment, String classId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container3, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setUpProfileFragment(Fragment fragment, String classId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container4, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void setUpVideoFragment(Fragment fragment, String classId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container5, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String languageToLoad;
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        languageToLoad = preferences.getString("selected_language", "");
        Log.e("lname", "" + languageToLoad);
        // The saved language is applied before setContentView, so the layout inflated next uses
        // that locale's strings.
        if (languageToLoad != null) {
            MyApplication.setLocale(this, languageToLoad);
        }
        setContentView(R.layout.activity_dashboard_activity);
        homeContainer = findViewById(R.id.container1);
        helpContainer = findViewById(R.id.container2);
        libraryContainer = findViewById(R.id.container3);
        profileContainer = findViewById(R.id.container4);
        videoContainer = findViewById(R.id.container5);
        doubtsClearLayout = findViewById(R.id.doubtsclear);
        profileDb = new ProfileDB(this);
        // classdb only runs while MyApplication.stateID is empty. The profile loop further down
        // sets userId again in every case.
        if (MyApplication.stateID.size() == 0) {
            classdb();
        }

        updateDialogBuilder = new AlertDialog.Builder(this);

        mBottomNavigationView = findViewById(R.id.customBottomBar);
        mBottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        BottomNavigationViewHelper.removeShiftMode(mBottomNavigationView);

        fab = findViewById(R.id.fab);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

        // Missing extras fall back to "1". For example, an intent with only class_id "4" gives
        // classId "4" and learnType "1".
        if (getIntent().getStringExtra("class_id") == null) {
            classId = "1";
        } else {
            classId = getIntent().getStringExtra("class_id");
        }
        Log.e("classdashboard", "" + classId);
        if (getIntent().getStringExtra("learn") == null) {
            learnType = "1";
        } else {
            learnType = getIntent().getStringExtra("learn");
        }
        Log.e("classdashboard", "" + classId);
        Log.e("classdashboard", "" + classId);

        // The loop keeps the values of the last row if the cursor holds several. role, which the
        // equals checks below rely on, is only assigned when at least one row exists.
        @SuppressLint("Recycle") Cursor cursor = profileDb.getUserID();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                role = cursor.getString(3);
                userId = cursor.getString(0);
                userName = cursor.getString(1);
                userPhoto = cursor.getString(9);
                userType = cursor.getInt(4);
            }
        }

        // Create the fragments for every tab
        homeFragment = Dashboard_home_frag.newInstance(Integer.parseInt(classId), Integer.parseInt(learnType), languageToLoad);
        requestFragment = RequestTopicAtivity.newInstance(role);
        helpFragment = HelpFrgament.newInstance();
        libraryFragment = LibraryFragment.newInstance(0);
        createVideoFragment = CreateVideoFragment.newInstance();
        fab.setAnimation(slideInLeft);
        // A null "frag" extra shows home. "p", "o", "h" and "v" select profile, library, help and
        // video. Any other value changes no visibility and leaves currentTab unassigned.
        fragmentExtra = getIntent().getStringExtra("frag");
        // All five fragments are attached up front, so a tab switch in the listener only has to
        // toggle container visibility, except for the library and profile tabs.
        setUpHomeFragment(homeFragment, classId);
        setUpHelpFragment(helpFragment, classId);
        setUpLibraryFragment(libraryFragment, classId);
        setUpProfileFragment(requestFragment, classId);
        setUpVideoFragment(createVideoFragment, classId);
        if (fragmentExtra == null) {
            homeContainer.setVisibility(View.VISIBLE);
            libraryContainer.setVisibility(View.GONE);
            helpContainer.setVisibility(View.GONE);
            profileContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
            doubtsClearLayout.setVisibility(View.VISIBLE);
            currentTab = "homefragment";
        } else {
            if (fragmentExtra.equals("p")) {
                profileContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                // setSelectedItemId runs the navigation listener. Its profile case builds and
                // attaches another RequestTopicAtivity in place of the one attached above.
                mBottomNavigationView.setSelectedItemId(R.id.profile);
                currentTab = "profile";
            } else if (fragmentExtra.equals("o")) {
                libraryFragment = LibraryFragment.newInstance(1);
                libraryContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                // Selecting the library item runs the listener's library case. That case attaches
                // a fresh LibraryFragment.newInstance(0) to container3 and assigns the field
                // again.
                mBottomNavigationView.setSelectedItemId(R.id.library);
                currentTab = "offline";
            } else if (fragmentExtra.equals("h")) {
                helpFragment = HelpFrgament.newInstance();
                helpContainer.setVisibility(View.VISIBLE);
                homeContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                profileContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                mBottomNavigationView.setSelectedItemId(R.id.help);
                currentTab = "help";
            } else if (fragmentExtra.equals("v")) {
                // With role "2" or user type 2, home stays visible and the student video screen is
                // opened on top. currentTab is still set to "video" after either branch.
                if (role.equals("2") | (userType == 2)) {
                    homeContainer.setVisibility(View.VISIBLE);
                    libraryContainer.setVisibility(View.GONE);
                    helpContainer.setVisibility(View.GONE);
                    profileContainer.setVisibility(View.GONE);
                    videoContainer.setVisibility(View.GONE);
                    doubtsClearLayout.setVisibility(View.VISIBLE);
                    mBottomNavigationView.setSelectedItemId(R.id.home);
                    startActivity(new Intent(Dashboard_activity.this, Create_video_student.class).putExtra("role", role));
                } else {
                    createVideoFragment = CreateVideoFragment.newInstance();
                    videoContainer.setVisibility(View.VISIBLE);
                    homeContainer.setVisibility(View.GONE);
                    libraryContainer.setVisibility(View.GONE);
                    profileContainer.setVisibility(View.GONE);
                    helpContainer.setVisibility(View.GONE);
                    Log.e("detail", MyApplication.i + "#" + MyApplication.f + "#");
                    // This call runs the listener's video case. For example, role "3" with user
                    // type 1 reaches this branch, and the listener then starts
                    // Create_video_student rather than leaving the video container in front.
                    mBottomNavigationView.setSelectedItemId(R.id.video);
                }
                currentTab = "video";
            }
        }

        // The third menu item and the floating button follow the role. Roles "2" and "3" get the
        // app icon and the "LearnHub" title; every other role gets the camera icon and the upload
        // string.
        if (role.equals("2") | role.equals("3")) {
            fab.setImageResource(R.drawable.appicon);
            mBottomNavigationView.getMenu().getItem(2).setEnabled(true);
            mBottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.appicon);
            mBottomNavigationView.getMenu().getItem(2).setTitle("LearnHub");

        } else {

            fab.setImageResource(R.drawable.vicon);
            mBottomNavigationView.getMenu().getItem(2).setIcon(R.drawable.ic_videocam_black_24dp);
            mBottomNavigationView.getMenu().getItem(2).setTitle(getString(R.string.bottom_nav_upload));
        }
        slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        // This replaces the slideInLeft animation set on the button earlier in onCreate.
        fab.setAnimation(slideInRight);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the navigation item, this check also sends user type 2 to the student
                // screen whatever the role.
                if (role.equals("2") | role.equals("3") | (userType == 2)) {
                    startActivity(new Intent(Dashboard_activity.this, Create_video_student.class).putExtra("role", role));
                } else {
                    startActivity(new Intent(Dashboard_activity.this, Create_video.class));
                }
            }
        });
        // Each run of onCreate registers one tracker with the application, and onDestroy removes it.
        eventTracker = new ApplicationEventTracker();
        getApplication().registerActivityLifecycleCallbacks(eventTracker);


        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The store version check runs only when connected and on API level 21 or later.
        if ((ConnectivityReceiver.isConnected()) & (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {

            new GetVersionCode().execute();
        }

        if (ConnectivityReceiver.isConnected()) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
            String token = sharedPreferences.getString(getString(R.string.FCM_TOKEN), "");
            Log.e("token", "" + token);
            // The token is sent only when the activity was started with the "not" extra.
            if (getIntent().getStringExtra("not") != null) {
                new SubmitServer().execute("https://learning.example/insert_fcm/", token);
            }
        }
        doubtsClearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Roles "2" and "3" go to the student doubts screen; every other role goes to the
                // online class screen.
                if (role.equals("2") | role.equals("3")) {
                    startActivity(new Intent(Dashboard_activity.this, DoubtsClearStudentActivity.class));
                } else {
                    startActivity(new Intent(Dashboard_activity.this, OnlineClassActivity.class));
                }
            }
        });
    }

    /**
     * Consumes the back key and leaves every other key to the default handling. Back on the home
     * tab moves the task to the background instead of finishing, and back on any other tab returns
     * to home.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentTab.equals("homefragment")) {
                moveTaskToBack(true);
            } else {
                homeContainer.setVisibility(View.VISIBLE);
                profileContainer.setVisibility(View.GONE);
                helpContainer.setVisibility(View.GONE);
                libraryContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                // Selecting home also runs the listener's home case, which writes its own label
                // into currentTab. The assignment below then overwrites it with "homefragment".
                mBottomNavigationView.setSelectedItemId(R.id.home);
                Toast.makeText(Dashboard_activity.this, "Click again to exit", Toast.LENGTH_SHORT).show();
                currentTab = "homefragment";
                doubtsClearLayout.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(eventTracker);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * doInBackground takes the URL as params[0] and the token as params[1]. It reads the user id
     * from the first profile row, closing the cursor in finally, and posts user_id and token_id as
     * form fields. It then parses the JSON reply, stores message and status in the activity's
     * fields and returns status. Any protocol, IO or JSON error returns null instead.
     */
    private class SubmitServer extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String token = params[1];
            String userid;
            Cursor cursor = null;
            try {
                cursor = profileDb.getUserID();
                cursor.moveToNext();
                userid = cursor.getString(0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> nameValuePairs = new ArrayList<>(5);
            nameValuePairs.add(new BasicNameValuePair("user_id", userid));
            nameValuePairs.add(new BasicNameValuePair("token_id", token));

            // If the form body cannot be encoded, the exception is only printed, and the request
            // below is still executed.
            try {
                // Add your data
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }

            try {
                // Execute HTTP Post Request
                httpResponse = httpclient.execute(httpPost);
                String responseString = EntityUtils.toString(httpResponse.getEntity());
                JSONObject json = new JSONObject(responseString);
                // getString throws JSONException when a key is absent, so a reply without
                // "message" or "status" ends in null.
                message = json.getString("message");
                status = json.getString("status");
                return status;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Toast toast;
            // Shows the returned status text, or a fixed error text when doInBackground returned
            // null.
            if (response != null) {
                toast = Toast.makeText(getApplicationContext(), response, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getApplicationContext(), "errorrr", Toast.LENGTH_SHORT);
            }
            toast.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Loads the app's store details page with Jsoup, with a 30 second timeout. It finds the
     * element whose own text contains "Current Version", takes its closest parent, and uses the
     * text of that parent's last descendant as the version. Any exception is swallowed and yields
     * null, including first() returning null when the label is missing. onPostExecute ignores null
     * or empty results. Otherwise it shows the dialog when the text differs from appVersion; for
     * example, installed "1.2" against store "1.3" shows it.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {

            String newVersion = null;
            try {
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();
                if (document != null) {
                    newVersion = document.getElementsContainingOwnText("Current Version").parents().first()
                            .getAllElements().last().text();
                }

            } catch (Exception e) {
            }
            return newVersion;
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                if (!appVersion.equals(onlineVersion)) {
                    //show dialog
                    updateDialogBuilder.setTitle(getString(R.string.update_app));
                    updateDialogBuilder.setMessage(getString(R.string.update_app_text));

                    // Not cancelable, so back and outside touches cannot dismiss the dialog. Its
                    // only button opens the store listing through a market URI.
                    updateDialogBuilder.setCancelable(false);
                    updateDialogBuilder.setPositiveButton("UPGRADE", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("market://details?id=in.quavaria.learning");
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    });
                    AlertDialog alertDialog = updateDialogBuilder.create();
                    if (!alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
            }
        }
    }
}
