/*
 * Drives the Teachers tab (AllTeacher) in both hubs and checks its list against the test server's
 * teacher_details_doubts requests. open signs a user in, picks the tab by role and stores the
 * tab's root view in page, which every other helper reads. nextList pairs an action with the
 * request it should cause. It counts requests to that endpoint, runs the action, waits until a new
 * request was sent and its reply is on screen, then returns the newest request so its parameters
 * can be checked. scrollToEnd, filter and openDetails press the same controls a user would.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.Req;

/** Job 22: the Teachers tab (AllTeacher) — list, paging, search, filters, details and their actions. */
public class TeachersTest extends Support {

    /**
     * Root view of the Teachers tab under test; set by open and replaced when the tab's view is
     * built again.
     */
    private View page;

    /** A user opens the Teachers tab of their hub: students the student hub, teachers the teacher hub. */
    private void open(String userId, String role) {
        signIn(userId, role, 1, "6");
        // Roles "2" and "3" use the student hub, where Teachers is tab index 2; any other role
        // uses the teacher hub, where it is index 1.
        boolean student = role.equals("2") || role.equals("3");
        if (student) {
            DoubtsClearStudentActivity hub = start(DoubtsClearStudentActivity.class, intent(DoubtsClearStudentActivity.class));
            ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(2).view.performClick();
            waitFor(() -> hub.teachersFragment.getView() != null);
            page = hub.teachersFragment.getView();
        } else {
            OnlineClassActivity hub = start(OnlineClassActivity.class, intent(OnlineClassActivity.class));
            ((TabLayout) hub.findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
            // The teacher hub's fragment is found by type among the fragment manager's fragments,
            // and only once its view exists.
            waitFor(() -> hub.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AllTeacher && f.getView() != null));
            page = hub.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AllTeacher).findFirst().get().getView();
        }
        // Ready means an adapter with at least one laid-out row and a filled class list in the
        // filter panel, whose entries filter taps.
        waitFor(() -> list().getAdapter() != null && list().getChildCount() > 0
                && ((ViewGroup) page.findViewById(R.id.filterlistclass)).getChildCount() > 0);
    }

    private RecyclerView list() {
        return page.findViewById(R.id.recycleView);
    }

    private List<String> names() {
        RecyclerView rv = list();
        // Returns an empty list while the list container is hidden, as after a search with no
        // match, so rows left from before are not read.
        if (page.findViewById(R.id.relative).getVisibility() != View.VISIBLE) return List.of();
        // Reads only attached children; nextList waits until their count equals the adapter's item
        // count, so after it this is the whole list.
        return java.util.stream.IntStream.range(0, rv.getChildCount())
                .mapToObj(i -> ((TextView) rv.getChildAt(i).findViewById(R.id.teachername)).getText().toString())
                .collect(Collectors.toList());
    }

    private int calls() {
        // Counts every teacher_details_doubts request the server has seen in this test, so the
        // difference across an action is the number that action caused.
        return (int) server.requests().stream().filter(r -> "teacher_details_doubts".equals(r.endpoint)).count();
    }

    /** Runs the action and waits for the list request it makes and for the reply on screen. */
    private Req nextList(Runnable action) {
        int before = calls();
        // The adapter on screen before the action; a reply counts as arrived only once a different
        // adapter object is set or the no-data view shows.
        Object shown = list().getAdapter();
        action.run();
        // Both conditions are needed: the request can be counted before its reply is bound to the
        // list.
        waitFor(() -> calls() > before && (page.findViewById(R.id.nodata).getVisibility() == View.VISIBLE
                || list().getAdapter() != shown && list().getChildCount() == list().getAdapter().getItemCount()));
        // The request that satisfied the wait is the newest one to that endpoint, so it is the one
        // returned.
        return server.last("teacher_details_doubts");
    }

    private void scrollToEnd() {
        NestedScrollView scroll = page.findViewById(R.id.nested);
        // Scrolls to the bottom of the scroll view's only child, the position at which the tab
        // asks for its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom());
        // A device reports the scroll when it draws the next frame.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private void filter(String... boxes) {
        page.findViewById(R.id.filter).performClick();
        for (String box : boxes) {
            // Labels ending in "th" are class boxes under classtext, and all others are subject
            // boxes under subjecttext; a label named twice is tapped twice.
            page.findViewById(box.endsWith("th") ? R.id.classtext : R.id.subjecttext).performClick();
            findText(page.findViewById(R.id.filterview), box).performClick();
        }
    }

    private void openDetails(String name) {
        ((View) findText(list(), name).getParent()).findViewById(R.id.arrow).performClick();
        // Expanding a row must show layout_2, the details panel the later assertions read.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_2).getVisibility());
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    // The state's 22 verified teachers come 20 a page; a filter applied after paging lists its teachers from the first.
    @Test
    public void pagesTwentyAtATimeThenFilters() {
        open("201", "2");
        // The first list request carries state_id "1" for this user.
        assertEquals("1", server.last("teacher_details_doubts").param("state_id"));
        assertEquals(20, names().size());
        assertEquals("Asha Teacher", names().get(0));
        Req page2 = nextList(this::scrollToEnd);
        // With no class chosen, the second page is requested with class_ids "0".
        assertEquals("0", page2.param("class_ids"));
        // The second page adds the two remaining teachers: 20 + 2 = 22.
        assertEquals(22, names().size());
        assertEquals("Uma Reddy", names().get(21));
        int before = calls();
        scrollToEnd();
        // All 22 are loaded, so scrolling to the end again must send no request.
        assertEquals(before, calls());

        Req filtered = nextList(() -> {
            filter("7th");
            page.findViewById(R.id.applyfilter).performClick();
        });
        // Filtering by 7th sends class_ids "7" and subject_ids "0". The nine teachers shown start
        // from the first match rather than continuing after the 22 already paged.
        assertEquals("7", filtered.param("class_ids"));
        assertEquals("0", filtered.param("subject_ids"));
        assertEquals(List.of("Asha Teacher", "Divya Nair", "Esha Gupta", "Indu Menon", "Jatin Shah", "Nikhil Verma",
                "Oviya Raj", "Sunil Yadav", "Tara Singh"), names());
    }

    // Issue 22 #38, #50: after a filter the later pages leave out the earlier search, and a page is asked for once.
    @Test
    public void laterPagesFollowTheListShown() {
        open("201", "2");
        // A search comes first, then an apply with no box chosen; the paging after it must not
        // carry the search term.
        nextList(() -> ((SearchView) page.findViewById(R.id.searchV)).setQuery("Anil", true));
        nextList(() -> {
            filter();
            page.findViewById(R.id.applyfilter).performClick();
        });
        assertEquals(20, names().size());
        int before = calls();
        // Two scrolls inside one action must cause only one page request, which is checked below
        // as before + 1.
        nextList(() -> {
            scrollToEnd();
            scrollToEnd();
        });
        // There are 22 rows again, ending with the same last teacher as the unsearched list, so
        // page two was asked for without the search.
        assertEquals(22, names().size());
        assertEquals("Uma Reddy", names().get(21));
        assertEquals(before + 1, calls());
    }

    // A list built again after its tab was left starts from the first teacher, not from the page reached before.
    @Test
    public void listBuiltAgainStartsFromTheFirstTeacher() {
        open("101", "1");
        nextList(this::scrollToEnd);
        OnlineClassActivity hub = (OnlineClassActivity) page.getContext();
        // The pager settles on the week tab, which drops this tab's view, and comes back.
        ViewPager pager = hub.findViewById(R.id.viewpager);
        // Index 4 is the week schedule tab; switching there drops the Teachers tab's view, and
        // switching back builds it again.
        pager.setCurrentItem(4, false);
        pager.setCurrentItem(1, false);
        // The old page view no longer belongs to the tab, so the helpers must read the new one.
        page = hub.allTeacherFragment.getView();
        waitFor(() -> list().getChildCount() > 0);
        // After the rebuild the list shows the first 20 teachers again, not the 22 it reached
        // before leaving.
        assertEquals(20, names().size());
        assertEquals("Asha Teacher", names().get(0));
    }

    // Search narrows the list and the details show only the found teacher's classes; filters combine class and subject.
    @Test
    public void searchAndFiltersNarrowTheList() {
        open("201", "2");
        Req search = nextList(() -> ((SearchView) page.findViewById(R.id.searchV)).setQuery("Anil", true));
        // The query is sent as search_item, and only the matching teacher is listed.
        assertEquals("Anil", search.param("search_item"));
        assertEquals(List.of("Anil Kumar"), names());
        openDetails("Anil Kumar");
        assertEquals("User Id -EDU1101", text(R.id.userid));
        // The details list only the found teacher's class and subject, each as "Class N : Subject"
        // followed by a newline.
        assertEquals("Class 6 : Mathematics\n", text(R.id.clssub));
        // The arrow inside layout_2 collapses the details again.
        page.findViewById(R.id.layout_2).findViewById(R.id.arrow).performClick();

        Req filtered = nextList(() -> {
            // Taps 6th, 7th, English, then 7th again. The second tap clears 7th, so the request
            // sends class_ids "6" and subject_ids "3" for English alone.
            filter("6th", "7th", "English", "7th");
            page.findViewById(R.id.applyfilter).performClick();
        });
        assertEquals("6", filtered.param("class_ids"));
        assertEquals("3", filtered.param("subject_ids"));
        assertEquals(List.of("Chetan Rao", "Hari Das", "Meera Bose", "Rhea Paul"), names());

        // A query with no match hides the list container, so names returns an empty list and
        // nodata shows instead.
        nextList(() -> ((SearchView) page.findViewById(R.id.searchV)).setQuery("nobody", true));
        assertEquals(List.of(), names());
        assertEquals(View.VISIBLE, page.findViewById(R.id.nodata).getVisibility());
    }

    // A teacher's profile, its WhatsApp, intro video and share actions, and booking for a student.
    @Test
    public void detailsOpenWhatsAppVideoShareAndBooking() {
        open("201", "2");
        openDetails("Asha Teacher");
        assertEquals("Asha Teacher", text(R.id.username));
        assertEquals("User Id -EDU101", text(R.id.userid));
        assertEquals("Hindi', 'English", text(R.id.linst));
        assertEquals("6 Year  - 4 Months ", text(R.id.texperience));
        assertEquals("Class 6 : Mathematics\nClass 6 : Science\nClass 7 : Mathematics\n", text(R.id.clssub));

        page.findViewById(R.id.whatsappnumber).performClick();
        // The tap starts a chooser, and the actual SENDTO intent is carried in its EXTRA_INTENT
        // extra.
        Intent whatsapp = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, whatsapp.getAction());
        // The chat is addressed to the teacher's contact as an smsto: number and is limited to one
        // package.
        assertEquals("smsto:9000000101", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        page.findViewById(R.id.intro).performClick();
        // Intro opens the teacher's intro video id through a vnd.youtube URI.
        assertEquals("vnd.youtube:intro101abc", nextStarted().getDataString());

        page.findViewById(R.id.booknow).performClick();
        Intent book = nextStarted();
        assertEquals(BookClassActivity.class.getName(), book.getComponent().getClassName());
        // Booking passes the teacher's user id and name to BookClassActivity as extras.
        assertEquals("101", book.getStringExtra("educator_id"));
        assertEquals("Asha Teacher", book.getStringExtra("educator_name"));

        page.findViewById(R.id.layout_2).findViewById(R.id.arrow).performClick();
        // Collapsing the details brings back layout_1, the row that holds the share button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_1).getVisibility());
        page.findViewById(R.id.share).performClick();
        // Share also goes through a chooser, with an ACTION_SEND intent inside it.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String sent = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text contains the app's store page and ends with the intro line followed by
        // the video's watch link.
        assertTrue(sent, sent.contains("https://play.google.com/store/apps/details?id=in.quavaria.learning"));
        assertTrue(sent, sent.endsWith("Watch this Introduction of Educator Asha Teacher\n\n\nhttps://www.youtube.com/watch?v=intro101abc"));
    }

    // Teachers browse the same list in their hub but are not offered "Book now".
    @Test
    public void teachersCannotBook() {
        open("101", "1");
        openDetails("Anil Kumar");
        // Role "1" still sees the list and the details, but the booking button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.booknow).getVisibility());
        assertEquals("Class 6 : Mathematics\n", text(R.id.clssub));
    }
}
