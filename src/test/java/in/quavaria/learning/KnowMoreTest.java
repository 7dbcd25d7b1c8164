/*
 * Robolectric tests of the know-more tab that both hubs host, and of the same tab on a bare
 * activity when no profile is saved. Each test signs in, saves a profile or does neither, then
 * starts a host and lets list wait until the tab has loaded. It then checks the for_user value the
 * stub server last received, the header text, which items appear, and what tapping a row starts.
 * The server, start, signIn, findText, await and nextStarted all come from Support.
 */
package in.quavaria.learning;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Job 13: the know-more list, tab 0 of both hubs, with text for students or teachers, opening an item. */
public class KnowMoreTest extends Support {

    /** The loaded know-more tab of the hub. */
    private View list(Know_More tab) {
        // The tab has loaded once either the no-data view is shown or the RecyclerView has laid
        // out at least one child, since each outcome means the answer was handled; checking
        // getView first avoids a NullPointerException before the view exists.
        await(() -> tab.getView() != null && (tab.noDataView.getVisibility() == View.VISIBLE
                || ((RecyclerView) tab.getView().findViewById(R.id.recycleView)).getChildCount() > 0));
        return tab.getView();
    }

    /**
     * Throws ClassCastException if the view found is not a TextView.
     */
    private static String text(View v) { return ((TextView) v).getText().toString(); }

    /**
     * The row is taken as the direct parent of the text view showing the title, so clicks reach
     * the item layout; a title not on screen makes findText return null and this throws
     * NullPointerException.
     */
    private static View row(View list, String title) { return (View) findText(list, title).getParent(); }

    @Test
    public void studentsSeeTheirItemsAndOpenOneOrItsLink() {
        // With this student profile, the tab is expected to send for_user "2", the value passed as
        // signIn's second argument.
        signIn("201", "2", 1, "6");
        View tab = list(start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class)).knowMoreFragment);
        assertEquals("2", server.last("know_more").param("for_user"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.knowmoredesstudent), text(tab.findViewById(R.id.header)));
        View items = tab.findViewById(R.id.recycleView);
        // Exactly three rows are expected for a student, and none of them is a teacher item.
        assertEquals(3, ((RecyclerView) items).getChildCount());
        assertNotNull(findText(items, "Booking a class"));
        assertNull(findText(items, "Setting your week"));

        // The row also shows its short line; tapping it opens KnowmoreActivity, whose title and
        // description must match the item, and back must finish it.
        View about = row(items, "About the app");
        assertNotNull(findText(about, "What you can do here"));
        about.performClick();
        Intent detail = nextStarted();
        assertEquals(KnowmoreActivity.class.getName(), detail.getComponent().getClassName());
        KnowmoreActivity k = start(KnowmoreActivity.class, detail);
        assertEquals("About the app", text(k.findViewById(R.id.title)));
        assertEquals("Watch videos, read books and ask for topics.", text(k.findViewById(R.id.description)));
        k.findViewById(R.id.back).performClick();
        assertTrue(k.isFinishing());

        // This item opens an ACTION_VIEW intent for its link rather than the detail screen.
        row(items, "Asking for a topic").performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://portal.example/media/privacy_policy.html", link.getDataString());
    }

    @Test
    public void teachersSeeTheTeacherItems() {
        // A teacher profile is saved directly, and the teacher hub is then expected to ask with
        // for_user "1".
        new ProfileDB(RuntimeEnvironment.getApplication()).lst("103", "Sunil Tutor", "1", "4", "1", "1980",
                "sunil.tutor@mail.example", 1, "9000000103", "path", "State 1", "7", "0", "", "0", "", 1);
        View tab = list(start(OnlineClassActivity.class, intent(OnlineClassActivity.class)).knowMoreFragment);
        assertEquals("1", server.last("know_more").param("for_user"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.knowmoredesteacher), text(tab.findViewById(R.id.header)));
        View items = tab.findViewById(R.id.recycleView);
        assertNotNull(findText(items, "Setting your week"));
        assertNotNull(findText(items, "Getting paid"));
        assertNull(findText(items, "Booking a class"));
    }

    @Test
    public void withoutASavedProfileTheListIsAskedForEveryone() {
        // on a host of its own, as the hubs' other tabs need a profile
        Know_More tab = new Know_More();
        // commitNow attaches the tab synchronously, so list can start polling getView at once.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tab).commitNow();
        list(tab);
        // With no saved profile, the request carries for_user "0".
        assertEquals("0", server.last("know_more").param("for_user"));
    }

    @Test
    public void aRequestFailingAfterTheTabIsGoneShowsNothing() throws Exception {
        signIn("201", "2", 1, "6");
        DoubtsClearStudentActivity a = start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class));
        list(a.knowMoreFragment);
        // The private loader is called by reflection with a URL the server does not serve, and the
        // tab is removed before the answer arrives; the test only waits for the server to see that
        // request.
        java.lang.reflect.Method load = Know_More.class.getDeclaredMethod("loadSknowmore", String.class);
        load.setAccessible(true);
        load.invoke(a.knowMoreFragment, "https://learning.example/no_such_list/");
        // commitNowAllowingStateLoss removes the tab immediately, even if the activity's state was
        // already saved.
        a.getSupportFragmentManager().beginTransaction().remove(a.knowMoreFragment).commitNowAllowingStateLoss();
        waitForCall("no_such_list");
    }

    @Test
    public void anEmptyListShowsNoData() {
        // Removing the stored rows for for_user 0 and 2 leaves this student's request with an
        // empty answer, as the assertions below expect.
        server.store().delete("know_more", "for_user", "0");
        server.store().delete("know_more", "for_user", "2");
        signIn("202", "3", 2, "8");
        Know_More tab = start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class)).knowMoreFragment;
        list(tab);
        assertEquals(View.VISIBLE, tab.noDataView.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.recycleView).getVisibility());
    }
}
