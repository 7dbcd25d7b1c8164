package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Req;

/** Job 28: the teacher's week schedule — saved week, picking slots (kept in teacher_slots), submit, update, status texts. */
public class WeekScheduleTest extends Support {

    private View page;

    /** The teacher opens the hub's Week Schedule tab and the saved week arrives. */
    private void openWeek(String userId, String role) {
        signIn(userId, role, 1, "6");
        OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
        ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(4).view.performClick();
        waitFor(() -> hub.weekScheduleFragment.getView() != null);
        page = hub.weekScheduleFragment.getView();
        TextView info = page.findViewById(R.id.infotext);
        waitFor(() -> info.getText().length() > 0 || shown(R.id.dislplayslots) || shown(R.id.slot_layout));
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The saved week as shown: one "day: times" line per row of the summary. */
    private List<String> shownWeek() {
        RecyclerView days = page.findViewById(R.id.recyclerview_d);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++) {
            View row = days.getChildAt(i);
            StringBuilder line = new StringBuilder(((TextView) row.findViewById(R.id.dayname)).getText());
            ViewGroup times = row.findViewById(R.id.slots_list);
            for (int j = 0; j < times.getChildCount(); j++) {
                line.append(j == 0 ? ":" : ",").append(((TextView) times.getChildAt(j)).getText().toString().replaceAll("\\s+", " ").trim());
            }
            out.add(line.toString());
        }
        return out;
    }

    /** The teacher's week in the stand-in's store as "day/slot" pairs. */
    private List<String> storedWeek(String userId) throws JSONException {
        List<String> out = new ArrayList<>();
        for (Object row : server.store().rows("slots")) {
            JSONObject s = new JSONObject(row.toString());
            if (userId.equals(s.optString("user_id"))) out.add(s.optString("day_id") + "/" + s.optString("slot_id"));
        }
        return out;
    }

    /** The row of the slot list once it is laid out. */
    private View slotRow(String time) {
        RecyclerView slots = page.findViewById(R.id.recyclerview);
        View[] row = new View[1];
        waitFor(() -> {
            for (int i = 0; i < slots.getChildCount() && row[0] == null; i++) {
                if (findText(slots.getChildAt(i), time) != null) row[0] = slots.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private void submit() {
        page.findViewById(R.id.next2).performClick();
    }

    @Test
    public void savedWeekIsShownDayByDay() {
        openWeek("101", "1");
        assertTrue(shown(R.id.dislplayslots));
        assertEquals(View.GONE, page.findViewById(R.id.slot_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.infotext).getVisibility());
        waitFor(() -> shownWeek().size() == 7);
        List<String> week = shownWeek();
        assertEquals("Sunday:From : 09:00:00 To : 10:00:00,From : 18:00:00 To : 19:00:00", week.get(0));
        assertEquals("Monday:From : 09:00:00 To : 10:00:00,From : 11:00:00 To : 12:00:00,From : 18:00:00 To : 19:00:00",
                week.get(1));
    }

    @Test
    public void firstWeekIsPickedKeptLocallyAndSubmitted() throws JSONException {
        openWeek("102", "1");
        assertTrue(shown(R.id.slot_layout));
        findText(page, "Monday").performClick();
        submit();
        assertEquals("Please select above checkbox", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.agree).performClick();
        submit();
        assertEquals("Please Select any slot", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("slot_details_submit"));

        slotRow("09:00:00-10:00:00").findViewById(R.id.check).performClick();
        slotRow("11:00:00-12:00:00").findViewById(R.id.time).performClick();
        findText(page, "Tuesday").performClick();
        slotRow("20:00:00-21:00:00").findViewById(R.id.check).performClick();
        findText(page, "Monday").performClick();
        assertTrue(((CheckBox) slotRow("11:00:00-12:00:00").findViewById(R.id.check)).isChecked());
        Cursor ticked = new ProfileDB(RuntimeEnvironment.getApplication()).getTeacherSelectedSlots();
        assertEquals(3, ticked.getCount());
        ticked.close();

        submit();
        waitFor(() -> shown(R.id.dislplayslots));
        Req sent = server.last("slot_details_submit");
        assertEquals("102", sent.param("user_id"));
        assertEquals("2#2#3", sent.param("day_id"));
        assertEquals("1#3#7", sent.param("slot_id"));
        assertEquals("Slots submitted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("2/1", "2/3", "3/7"), storedWeek("102"));
        List<String> week = List.of("Monday:From : 09:00:00 To : 10:00:00,From : 11:00:00 To : 12:00:00",
                "Tuesday:From : 20:00:00 To : 21:00:00");
        waitFor(() -> week.equals(shownWeek()));
    }

    // Issue 22 #22: the week picker built again after its tab was left has one chip a day.
    @Test
    public void pickerBuiltAgainHasOneChipADay() {
        openWeek("102", "1");
        assertEquals(7, ((ViewGroup) page.findViewById(R.id.gridlayout)).getChildCount());
        OnlineClassActivity hub = (OnlineClassActivity) page.getContext();
        // The pager settles on the teachers tab, which drops this tab's view, and comes back.
        ViewPager pager = hub.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(4, false);
        page = hub.weekScheduleFragment.getView();
        waitFor(() -> shown(R.id.slot_layout));
        assertEquals(7, ((ViewGroup) page.findViewById(R.id.gridlayout)).getChildCount());
    }

    @Test
    public void updateReplacesTheSavedWeek() throws JSONException {
        openWeek("101", "1");
        findText(page, "Update").performClick();
        waitFor(() -> shown(R.id.back));
        assertTrue(shown(R.id.slot_layout));
        findText(page, "Friday").performClick();
        slotRow("20:00:00-21:00:00").findViewById(R.id.check).performClick();
        page.findViewById(R.id.agree).performClick();
        submit();
        waitFor(() -> List.of("Friday:From : 20:00:00 To : 21:00:00").equals(shownWeek()));
        assertEquals(List.of("6/7"), storedWeek("101"));
    }

    @Test
    public void unfinishedOrUnverifiedProfileGetsOnlyANotice() {
        openWeek("103", "4");
        assertEquals("Create your teacher profile first.", ((TextView) page.findViewById(R.id.infotext)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.slot_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.dislplayslots).getVisibility());

        new ProfileDB(RuntimeEnvironment.getApplication()).deleteData("lst");
        server.reset();
        openWeek("1122", "5");
        assertEquals("Your profile is under review.", ((TextView) page.findViewById(R.id.infotext)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.slot_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.dislplayslots).getVisibility());
    }
}
