/*
 * Drives the Dashboard's home tab against the test server. A signed-in student or a stored profile
 * opens Dashboard_activity, and openDashboard waits until the slider, activity tabs, subject grid
 * and state list have all arrived. Tests then pick from spinners, tap views or call the fragment's
 * loaders directly, and check started intents and recorded requests. The static MyApplication
 * lists and fields are shared with the app; emptyLists clears them before and after each test, and
 * freshPicasso resets the image loader. Every Dashboard started goes into opened, so closeHomes
 * can remove its home fragment once the test ends.
 */
package in.quavaria.learning;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Job 6: the home tab of the Dashboard (source row, class and state choice, subjects, activity tabs, slider). */
public class HomeTabTest extends Support {
    private Dashboard_activity dash;
    private Dashboard_home_frag home;
    private View root;
    /**
     * Holds every Dashboard started through dashboard(), including ones a later openDashboard
     * replaced, so closeHomes reaches all of them.
     */
    private final List<Dashboard_activity> opened = new java.util.ArrayList<>();

    /**
     * Resets the image loader and empties the shared lists before any screen is built. The source
     * row and state spinner therefore fill from this test's server replies, not from an earlier
     * test.
     */
    @Before
    public void freshProcess() throws Exception {
        freshPicasso();
        emptyLists();
    }

    /** Starts a Dashboard, remembered so that its home tab can be taken down after the test. */
    private Dashboard_activity dashboard(Intent i) {
        Dashboard_activity d = start(Dashboard_activity.class, i);
        opened.add(d);
        return d;
    }

    /**
     * Takes the home tabs down, so their slider timers stop loading pages while later tests run. Replies still on
     * their way are let in first: one that came in the next test would fill the grid (a static view) there.
     */
    @After
    public void closeHomes() {
        // seen holds the request count last observed and since holds when it changed;
        // single-element arrays let the lambda update them. Starting at -1 makes the first check
        // record the current count and time. The wait ends once more than 300 ms pass with no new
        // request. Example: the count stays 12 across 301 ms, so the wait returns.
        int[] seen = {-1};
        long[] since = new long[1];
        await(() -> {
            if (server.requests().size() != seen[0]) {
                seen[0] = server.requests().size();
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 300;
        });
        for (Dashboard_activity d : opened) {
            androidx.fragment.app.Fragment f = d.getSupportFragmentManager().findFragmentById(R.id.container1);
            // findFragmentById yields null when the tab is already gone.
            // commitNowAllowingStateLoss removes the fragment at once, even if the activity has
            // already saved its state.
            if (f != null) d.getSupportFragmentManager().beginTransaction().remove(f).commitNowAllowingStateLoss();
        }
    }

    /** The shared lists as a new app process has them (also left so for the tests that follow). */
    @After
    public void emptyLists() {
        // Clears each list in place, so code holding these same list objects sees them empty.
        // selectedsubsoource goes back to 0.
        for (List<?> l : new List<?>[]{MyApplication.stateID, MyApplication.stateName, MyApplication.sourceID, MyApplication.sourceName,
                MyApplication.subsourceID, MyApplication.subsourceName, MyApplication.linksourceID}) l.clear();
        MyApplication.selectedsubsoource = 0;
    }

    private void openDashboard(Intent i) {
        // dash, home and root are replaced together, so after a second call every helper reads the
        // newest Dashboard's views.
        dash = dashboard(i);
        home = (Dashboard_home_frag) dash.getSupportFragmentManager().findFragmentById(R.id.container1);
        root = home.getView();
        // The state list can come in after the source row has put the shared state names into its spinner.
        await(() -> home.sliderPager.getAdapter() != null && tabs().getChildCount() > 0 && grid().getChildCount() > 0
                && MyApplication.stateID.size() > 1);
        // Drains intents started while the Dashboard opened, so a test's next nextStarted()
        // returns the intent from its own tap.
        while (nextStarted() != null) { }
    }

    /** The home tab of student 201 (state 1, class 6). */
    private void openHome() {
        signIn("201", "2", 1, "6");
        openDashboard(intent(Dashboard_activity.class));
    }

    private ViewGroup tabs() { return root.findViewById(R.id.activitieslayout); }

    private RecyclerView grid() { return root.findViewById(R.id.gridview); }

    private Spinner source(int index) {
        // The sliding row holds one group per source, with the spinner as each group's first
        // child. The tests use index 0 as the state spinner and 1 as the sub-source spinner.
        return (Spinner) ((ViewGroup) ((ViewGroup) root.findViewById(R.id.slidinglayout)).getChildAt(index)).getChildAt(0);
    }

    private String text(int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /** Shows slider page n and taps its picture (or, on page 0, the most-viewed card). */
    private Intent tapPage(int n) {
        // Switches without smooth scrolling, then idles the main looper so the pager lays out the
        // page.
        home.sliderPager.setCurrentItem(n, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // The pager keeps neighbouring pages as children, so the wanted page is found by content.
        // Page 0 is matched by its visible main_layout; page n by info text equal to slider n-1's
        // text.
        for (int i = 0; i < home.sliderPager.getChildCount(); i++) {
            View c = home.sliderPager.getChildAt(i);
            TextView info = c.findViewById(R.id.info);
            if (n == 0 ? c.findViewById(R.id.main_layout).getVisibility() == View.VISIBLE
                    : info.getText().toString().equals(MyApplication.sliders.get(n - 1).getSlidertext())) page = c;
        }
        assertNotNull("page " + n, page);
        page.findViewById(n == 0 ? R.id.videolayout : R.id.imgmain).performClick();
        return nextStarted();
    }

    private static String started(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        signIn("201", "2", 1, "6");
        Dashboard_activity d = dashboard(intent(Dashboard_activity.class));
        // false from onKeyDown means the activity did not consume the volume key, so the system
        // handles it.
        assertFalse(d.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** A Dashboard made again (as on rotation) leaves one lifecycle tracker, not two. */
    @Test
    public void dashboardMadeAgainTracksEachEventOnce() {
        signIn("201", "2", 1, "6");
        // One Dashboard is built and destroyed first and the log is cleared. A second one must
        // then log exactly one "resumed Dashboard_activity" under the lifecycle tag.
        Robolectric.buildActivity(Dashboard_activity.class, intent(Dashboard_activity.class)).setup().destroy();
        ShadowLog.clear();
        dashboard(intent(Dashboard_activity.class));
        long resumed = ShadowLog.getLogsForTag("lifecycle").stream().filter(l -> l.msg.equals("resumed Dashboard_activity")).count();
        assertEquals(1, resumed);
    }

    @Test
    public void homeShowsTheStudentsContentAndASubjectOpensItsTopics() {
        openHome();
        assertEquals("User 201", text(R.id.profile_text));
        assertEquals("Student 6th", text(R.id.classtext));
        assertEquals(View.GONE, root.findViewById(R.id.complete_profile).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.c_profile_id).getVisibility());
        for (String s : new String[]{"Mathematics", "Science", "English"}) assertNotNull(s, findText(grid(), s));
        for (String s : new String[]{"Videos", "Quick View", "Books", "Live Classes"}) assertNotNull(s, findText(tabs(), s));
        assertEquals("State 1", source(0).getItemAtPosition(0));
        assertEquals("Riverland State", source(0).getItemAtPosition(1));
        assertEquals(2, source(0).getAdapter().getCount());
        assertEquals("Open Library", source(1).getItemAtPosition(0));
        assertEquals("Open Lessons", source(1).getItemAtPosition(1));
        assertEquals(4, home.sliderPager.getAdapter().getCount());
        assertNotNull(findText(home.sliderPager, "Adding fractions"));
        assertNotNull(findText(home.sliderPager, "By: Asha Teacher"));

        ((View) findText(grid(), "Mathematics").getParent()).performClick();
        Intent topics = nextStarted();
        assertEquals(TopicList.class.getName(), started(topics));
        assertEquals("1", topics.getStringExtra("subject_id"));
        assertEquals("Mathematics", topics.getStringExtra("subject_name"));
        assertEquals("6", topics.getStringExtra("class_id"));
        assertEquals("1", topics.getStringExtra("state_id"));
        assertEquals("1", topics.getStringExtra("status_id"));
    }

    @Test
    public void eachTapOpensItsScreen() {
        openHome();
        findText(tabs(), "Quick View").performClick();
        assertEquals(QuickViewPage.class.getName(), started(nextStarted()));
        findText(tabs(), "Books").performClick();
        assertEquals(BooksPage.class.getName(), started(nextStarted()));
        root.findViewById(R.id.sandwich).performClick();
        assertEquals(Navigationdrawer.class.getName(), started(nextStarted()));

        Intent sliding = tapPage(1);
        assertEquals(SlidingActivity.class.getName(), started(sliding));
        assertEquals("Welcome to the learning app", sliding.getStringExtra("title"));
        assertEquals("Watch lessons in your own language.", sliding.getStringExtra("description"));
        assertEquals("https://lessons.example/media/sliders/slider1.png", sliding.getStringExtra("url"));
        assertEquals(QuickViewPage.class.getName(), started(tapPage(2)));
        assertEquals(Editprofile.class.getName(), started(tapPage(3)));

        Intent play = tapPage(0);
        assertEquals(PlayVideoActivity.class.getName(), started(play));
        assertEquals("3", play.getStringExtra("type"));
        // Clears recorded requests so the avatar check below sees only what PlayVideoActivity
        // asked for, including the uploader's image path.
        server.reset();
        PlayVideoActivity p = start(PlayVideoActivity.class, play);
        assertEquals("Adding fractions", ((TextView) p.findViewById(R.id.videotitle)).getText().toString());
        assertEquals("Asha Teacher", ((TextView) p.findViewById(R.id.uploadedby)).getText().toString());
        ImageView avatar = p.findViewById(R.id.userimage);
        await(() -> avatar.getDrawable() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/media/images/101.jpg")));
    }

    @Test
    public void classChoiceReloadsTheSubjects() {
        openHome();
        Spinner classes = root.findViewById(R.id.classsspinner);
        // Position 6 holds "7th". Selecting it must reload the grid with class_id 7, where English
        // is not offered and Mathematics has subject id 4.
        assertEquals("7th", classes.getItemAtPosition(6));
        classes.setSelection(6);
        await(() -> findText(grid(), "English") == null && findText(grid(), "Mathematics") != null);
        assertEquals("7", server.last("classes_subjects").param("class_id"));
        assertNotNull(findText(grid(), "Science"));
        ((View) findText(grid(), "Mathematics").getParent()).performClick();
        Intent topics = nextStarted();
        assertEquals("4", topics.getStringExtra("subject_id"));
        assertEquals("7", topics.getStringExtra("class_id"));
    }

    @Test
    public void stateChoiceReloadsSliderTabsAndSubjects() {
        openHome();
        // Index 1 is the second state. The await needs its slider text, no Live Classes tab and an
        // empty grid, and all three loads must then carry state_id 2.
        source(0).setSelection(1);
        await(() -> findText(home.sliderPager, "Algebra basics") != null && findText(tabs(), "Live Classes") == null
                && grid().getChildCount() == 0);
        assertEquals("2", server.last("classes_subjects").param("state_id"));
        assertEquals("2", server.last("activity_list").param("state_id"));
        assertEquals("2", server.last("slider_list").param("state_id"));
        assertEquals(3, home.sliderPager.getAdapter().getCount());

        // Page 2 of this state's slider opens a web address through ACTION_VIEW rather than a
        // screen of the app.
        Intent link = tapPage(2);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example/", link.getDataString());
        findText(tabs(), "Quick View").performClick();
        assertEquals("2", nextStarted().getStringExtra("state_id"));
    }

    @Test
    public void subSourceChoiceShowsItsSubjectsAndTopics() {
        openHome();
        // The second sub-source sends subsource_id 3 and source_id 2 and leaves one tab and one
        // subject. Its topic list keeps only topics having that sub-source's videos.
        source(1).setSelection(1);
        await(() -> findText(tabs(), "Books") == null && findText(grid(), "Science") == null);
        assertEquals("3", server.last("subsource_subjects").param("subsource_id"));
        assertEquals("6", server.last("subsource_subjects").param("class_id"));
        assertEquals("2", server.last("activity_list").param("source_id"));
        assertEquals(1, tabs().getChildCount());
        assertEquals(1, grid().getChildCount());

        ((View) findText(grid(), "Mathematics").getParent()).performClick();
        TopicList topics = start(TopicList.class, nextStarted());
        RecyclerView list = topics.findViewById(R.id.recycleV);
        await(() -> list.getChildCount() > 0);
        assertEquals("3", server.last("subsource_chapters").param("subsource_id"));
        assertNotNull(findText(list, "Decimals"));
        assertNotNull(findText(list, "Open lesson: decimals"));
        assertNull("a topic without this sub-source's videos is left out", findText(list, "Fractions"));

        // touching the state spinner again goes back to the state's own subjects
        source(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> findText(grid(), "English") != null && findText(tabs(), "Live Classes") != null);
        ((View) findText(grid(), "Mathematics").getParent()).performClick();
        TopicList again = start(TopicList.class, nextStarted());
        await(() -> ((RecyclerView) again.findViewById(R.id.recycleV)).getChildCount() > 0);
        assertNotNull(findText(again.findViewById(R.id.recycleV), "Fractions"));
    }

    @Test
    public void rebuiltRowKeepsTheChosenStateWhenItsSpinnerIsTouchedAgain() {
        openHome();
        // A second Dashboard is opened over the first and its row is built from the shared lists.
        // After state index 1 is chosen, touching the spinner again must leave state_id at 2.
        openDashboard(intent(Dashboard_activity.class));
        source(0).setSelection(1);
        await(() -> findText(home.sliderPager, "Algebra basics") != null);
        source(0).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(2, MyApplication.state_id);
    }

    @Test
    public void aRequestFailingAfterTheHomeTabIsGoneShowsNothing() throws Exception {
        openHome();
        // Reflection reaches the private loadSliders. It is pointed at a path the server has no
        // list for, and the fragment is removed straight away, so the failure reply arrives with
        // no home tab to update. The test ends once the call is recorded.
        java.lang.reflect.Method load = Dashboard_home_frag.class.getDeclaredMethod("loadSliders", String.class);
        load.setAccessible(true);
        load.invoke(home, "https://lessons.example/no_such_list/");
        dash.getSupportFragmentManager().beginTransaction().remove(home).commitNowAllowingStateLoss();
        waitForCall("no_such_list");
    }

    @Test
    public void repliesArrivingAfterTheHomeTabIsGoneLeaveTheNewTab() throws Exception {
        openHome();
        // Keeps the first home fragment, opens a new Dashboard and notes its grid adapter. The old
        // fragment is then made to load class 7 subjects and state 7 activities before being
        // removed. Once both requests are seen, the new grid must still have the same adapter
        // object.
        Dashboard_home_frag gone = home;
        openDashboard(intent(Dashboard_activity.class));
        RecyclerView.Adapter<?> shown = grid().getAdapter();
        gone.loadSubject("https://lessons.example/classes_subjects/?state_id=1&class_id=7&subject_id=0", 1);
        java.lang.reflect.Method activities = Dashboard_home_frag.class.getDeclaredMethod("loadactivities", String.class);
        activities.setAccessible(true);
        activities.invoke(gone, "https://lessons.example/activity_list/?source_id=0&state_id=7");
        gone.getParentFragmentManager().beginTransaction().remove(gone).commitNowAllowingStateLoss();
        waitFor(() -> "7".equals(server.last("classes_subjects").param("class_id"))
                && "7".equals(server.last("activity_list").param("state_id")));
        waitForCall("activity_list");
        assertSame(shown, grid().getAdapter());
    }

    @Test
    public void teacherWithAnIncompleteProfileIsAskedToCompleteIt() {
        // Stores a local profile for user 103 instead of signing in. The Dashboard then raises the
        // update-profile dialog, shows complete_profile and hides the class text.
        new ProfileDB(RuntimeEnvironment.getApplication()).lst("103", "Sunil Tutor", "1", "4", "1", "0000",
                "sunil.tutor@mail.example", 1, "9000000103", "path", "State 1", "7", "0", "", "0", "", 0);
        openDashboard(intent(Dashboard_activity.class));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(dash.getString(R.string.please_update_profile), shadowOf(ask).getMessage().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.complete_profile).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.classtext).getVisibility());

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the dialog button runs before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Editprofile.class.getName(), started(nextStarted()));
        root.findViewById(R.id.complete_profile).performClick();
        assertEquals(Editprofile.class.getName(), started(nextStarted()));
        root.findViewById(R.id.c_profile_id).performClick();
        Intent hub = nextStarted();
        assertEquals(OnlineClassActivity.class.getName(), started(hub));
        assertEquals("3", hub.getStringExtra("frag"));
    }

    @Test
    public void reopenedHomeIsRebuiltFromTheSharedLists() {
        openHome();
        // Clears recorded requests after the first open. The second Dashboard must not ask for
        // source_list or state_list, yet show the same entries, rebuilt from the lists the first
        // one filled.
        server.reset();
        openDashboard(intent(Dashboard_activity.class));
        assertNull(server.last("source_list"));
        assertNull(server.last("state_list"));
        assertEquals("Riverland State", source(0).getItemAtPosition(1));
        assertEquals("Open Lessons", source(1).getItemAtPosition(1));
        assertNotNull(findText(grid(), "English"));
        assertNotNull(findText(tabs(), "Live Classes"));
        assertNotNull(findText(home.sliderPager, "Adding fractions"));
    }

    @Test
    public void fragExtraPicksTheStartingTab() {
        signIn("201", "2", 1, "6");
        // Each pair is a frag extra character and the only container that must then be visible: o
        // gives container3, h container2, p container4. The character is kept as its int code and
        // cast back for the extra.
        int[][] tabs = {{'o', R.id.container3}, {'h', R.id.container2}, {'p', R.id.container4}};
        for (int[] t : tabs) {
            Dashboard_activity d = dashboard(intent(Dashboard_activity.class).putExtra("frag", "" + (char) t[0]));
            for (int c : new int[]{R.id.container1, R.id.container2, R.id.container3, R.id.container4, R.id.container5}) {
                assertEquals((char) t[0] + " container " + c, c == t[1] ? View.VISIBLE : View.GONE, d.findViewById(c).getVisibility());
            }
        }
        while (nextStarted() != null) { }
        // After draining earlier intents, v keeps container1 visible and starts
        // Create_video_student with role "2".
        Dashboard_activity d = dashboard(intent(Dashboard_activity.class).putExtra("frag", "v"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.container1).getVisibility());
        Intent hub = nextStarted();
        assertEquals(Create_video_student.class.getName(), started(hub));
        assertEquals("2", hub.getStringExtra("role"));
    }

    @Test
    public void sliderAdvancesAndWrapsToTheFirstPage() {
        // Deleting two sliders leaves two pages, matching the count checked below. The awaits then
        // see the timer move to page 1 and wrap back to page 0.
        server.store().delete("sliders", "slider_id", "2");
        server.store().delete("sliders", "slider_id", "4");
        openHome();
        assertEquals(2, home.sliderPager.getAdapter().getCount());
        await(() -> home.sliderPager.getCurrentItem() == 1);
        await(() -> home.sliderPager.getCurrentItem() == 0);
    }
}
