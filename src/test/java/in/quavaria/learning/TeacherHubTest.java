/*
 * Checks where the teacher hub can be reached from and what it shows. doubtsBarOpens signs a user
 * in, starts the Dashboard and taps its doubts-clear bar, then returns the class of the activity
 * that tap started. A teacher role ("1") gets OnlineClassActivity and a student role ("3") gets
 * DoubtsClearStudentActivity. The second test opens the hub with and without a "frag" extra, then
 * reads its tab titles and the profile fragment's text.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 26: the teacher hub — reached from the Dashboard's doubts-clear bar, its tabs, and the profile tab. */
public class TeacherHubTest extends Support {

    /** The screen the Dashboard's doubts-clear bar opens for the signed-in role. */
    private String doubtsBarOpens(String userId, String role) {
        signIn(userId, role, 1, "6");
        Dashboard_activity dashboard = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // Empties the queue of starts the Dashboard made while starting, so the nextStarted after
        // the click returns the one the bar asked for.
        while (nextStarted() != null) { }
        dashboard.findViewById(R.id.doubtsclear).performClick();
        Intent next = nextStarted();
        dashboard.finish();
        return next.getComponent().getClassName();
    }

    @Test
    public void doubtsBarOpensTheTeacherHubForTeachersOnly() {
        assertEquals(OnlineClassActivity.class.getName(), doubtsBarOpens("101", "1"));
        // Removes the ProfileDB "lst" data the first call left behind before the student signs in.
        new ProfileDB(RuntimeEnvironment.getApplication()).deleteData("lst");
        assertEquals(DoubtsClearStudentActivity.class.getName(), doubtsBarOpens("202", "3"));
    }

    @Test
    public void hubTabsAndTheProfileTabFromTheFragExtra() {
        signIn("103", "4", 1, "7");
        // A "frag" of "3" selects tab index 3, "My Profile"; the hub started at the end without
        // the extra stays on tab 0.
        OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class).putExtra("frag", "3"));
        TabLayout tabs = hub.findViewById(R.id.tablayout);
        String[] titles = {"Teaching Steps", "Teachers", "Classes", "My Profile", "Week Schedule", "Account Details"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        assertEquals(3, tabs.getSelectedTabPosition());
        // The profile fragment builds its view after the activity starts, so the test waits for it
        // before reading any field.
        waitFor(() -> hub.profileAccountFragment.getView() != null);
        View profile = hub.profileAccountFragment.getView();
        assertEquals("Name    -      User 103", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("Role         -      Teacher(Tripura)", ((TextView) profile.findViewById(R.id.role)).getText().toString());
        assertEquals("Contact      -      90000103", ((TextView) profile.findViewById(R.id.contact)).getText().toString());
        assertEquals("Email ID   -   u103@mail.example", ((TextView) profile.findViewById(R.id.email)).getText().toString());
        assertEquals("State        -      State 1", ((TextView) profile.findViewById(R.id.state)).getText().toString());

        OnlineClassActivity plain = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
        assertEquals(0, ((TabLayout) plain.findViewById(R.id.tablayout)).getSelectedTabPosition());
    }
}
