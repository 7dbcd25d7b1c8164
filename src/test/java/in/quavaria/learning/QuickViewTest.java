/*
 * Opens the quick-view video list for state 1, class 6 and checks its pages, filters and search
 * against the test server's video table. homeChoice sets the MyApplication fields the page reads
 * before each test. open starts the page and waits until both the rows and the subject filter list
 * have filled. addVideos inserts twenty more rows, so the five seeded videos become 25, which is
 * two pages of 20. Tests then click the next, prev, filter and search controls and read the page
 * label, the row count and the parameters of the last quick_list_language request.
 */
package in.quavaria.learning;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;


/** Job 11: the quick view list (pages of 20, language and subject filters, search) and playing from it. */
public class QuickViewTest extends Support {
    /**
     * The page under test. It is reassigned when a test reopens the page from its own list.
     */
    private QuickViewPage q;

    @Before
    public void homeChoice() throws Exception {
        freshPicasso();
        // what the home tab has set for student 201 (state 1, class 6, the state's own content)
        MyApplication.state_id = 1;
        MyApplication.class_id = 6;
        MyApplication.selectedsubsoource = 0;
    }

    /** Twenty more approved English videos of state 1, class 6, so the list has 25 (two pages). */
    private void addVideos() throws Exception {
        // JSONObject is loaded through the server's class loader, so that the parameter type used
        // in getMethod is the one Store.insert is declared with under that loader.
        Class<?> j = stubserver.Store.class.getClassLoader().loadClass("org.json.JSONObject");
        for (int i = 1; i <= 20; i++) {
            // Ids 101 to 120 are titled Extra lesson 1 to 20. Their state, class, language and
            // status match the seeded class 6 English videos, so every one of them appears in the
            // unfiltered list.
            String row = "{\"id\": \"" + (100 + i) + "\", \"video_url\": \"vidExtr" + i + "\", \"title\": \"Extra lesson " + i
                    + "\", \"description\": \"d\", \"topic_id\": \"4\", \"subject_id\": \"3\", \"class_id\": \"6\", \"state_id\": \"1\","
                    + " \"language_id\": \"1\", \"subsource_id\": \"0\", \"status_id\": \"1\", \"uploaded_by_id\": \"103\", \"views\": \"1\"}";
            stubserver.Store.class.getMethod("insert", String.class, j).invoke(server.store(), "videos", j.getConstructor(String.class).newInstance(row));
        }
    }

    private void open() {
        q = start(QuickViewPage.class, intent(QuickViewPage.class).putExtra("state_id", "1"));
        // The rows and the subject filter fill from separate answers, so both must be non-empty
        // before a test acts.
        await(() -> rows().getChildCount() > 0 && ((ViewGroup) q.findViewById(R.id.filterlistsubject)).getChildCount() > 0);
    }

    private RecyclerView rows() { return q.findViewById(R.id.recycleView); }

    private String page() { return ((TextView) q.findViewById(R.id.pagetext)).getText().toString(); }

    private int vis(int id) { return q.findViewById(id).getVisibility(); }

    /**
     * Filter entries are CheckBoxes found by their label. performClick toggles the box, so ticking
     * the same name twice clears it, as the filters test does with Hindi.
     */
    private void tick(int list, String name) {
        ((CheckBox) findText(q.findViewById(list), name)).performClick();
    }

    @Test
    public void listShowsTheClassVideosAndOnePlays() {
        open();
        // Five videos fit on one page, so both paging arrows stay INVISIBLE.
        assertEquals(5, rows().getChildCount());
        assertEquals("Page 1 of 1", page());
        assertEquals(View.INVISIBLE, vis(R.id.next));
        assertEquals(View.INVISIBLE, vis(R.id.prev));
        // The topic text sits two levels below the row's root view, so its grandparent is the row.
        View row = (View) findText(rows(), "Topic : Adding fractions").getParent().getParent();
        assertNotNull(findText(row, "Mathematics"));
        assertNotNull(findText(row, "Asha Teacher"));
        assertNotNull(findText(row, "Language : English"));
        assertNotNull(findText(row, "120"));

        row.findViewById(R.id.vicon).performClick();
        Intent play = nextStarted();
        // A play started from the quick view carries the type extra 2.
        assertEquals("2", play.getStringExtra("type"));
        // Clearing the server's request log means the final assert can only match an avatar
        // request made by the player itself.
        server.reset();
        PlayVideoActivity p = start(PlayVideoActivity.class, play);
        assertEquals("Adding fractions", ((TextView) p.findViewById(R.id.videotitle)).getText().toString());
        assertEquals("Asha Teacher", ((TextView) p.findViewById(R.id.uploadedby)).getText().toString());
        assertEquals("English", ((TextView) p.findViewById(R.id.videolanguage)).getText().toString());
        ImageView avatar = p.findViewById(R.id.userimage);
        await(() -> avatar.getDrawable() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/media/images/101.jpg")));
    }

    @Test
    public void nextAndPreviousStepThroughPagesOfTwenty() throws Exception {
        addVideos();
        open();
        // The first page holds 20 of the 25 videos, and page 2 holds the remaining 5.
        assertEquals(20, rows().getChildCount());
        assertEquals("Page 1 of 2", page());
        assertEquals(View.VISIBLE, vis(R.id.next));
        q.findViewById(R.id.next).performClick();
        await(() -> page().equals("Page 2 of 2") && rows().getChildCount() == 5);
        assertEquals(View.INVISIBLE, vis(R.id.next));
        assertEquals(View.VISIBLE, vis(R.id.prev));
        q.findViewById(R.id.prev).performClick();
        await(() -> page().equals("Page 1 of 2") && rows().getChildCount() == 20);
        assertEquals(View.INVISIBLE, vis(R.id.prev));
        assertEquals(View.VISIBLE, vis(R.id.next));
    }

    @Test
    public void aPageReopenedFromItsListGoesOnToTheNextPage() throws Exception {
        addVideos();
        open();
        // Reopens the page with its loaded list and a total count of 25. Tapping next must still
        // fetch page 2, whose rows include Extra lesson 20.
        q = start(QuickViewPage.class, intent(QuickViewPage.class).putExtra("LIST", new java.util.ArrayList<>(q.pageVideos))
                .putExtra("totalcount", "25"));
        assertEquals("Page 1 of 2", page());
        q.findViewById(R.id.next).performClick();
        await(() -> page().equals("Page 2 of 2") && rows().getChildCount() == 5);
        assertNotNull(findText(rows(), "Topic : Extra lesson 20"));
    }

    @Test
    public void onlyTheLastTypedQueryFillsTheResults() throws Exception {
        addVideos();
        open();
        SearchView search = q.findViewById(R.id.searchV);
        // Two queries are typed in quick succession and both reach the server, but only the answer
        // for the last one, plant, may fill searchResults.
        search.setQuery("english", false);
        search.setQuery("plant", false);
        waitFor(() -> server.requests().stream().filter(r -> r.endpoint.equals("quick_list_language")).count() == 2);
        waitForCall("quick_list_language");
        assertEquals(1, q.searchResults.size());
        assertEquals("Parts of a plant", q.searchResults.get(0).getTitle());
    }

    @Test
    public void filtersNarrowTheListFromAnyPage() throws Exception {
        addVideos();
        open();
        // The filter is applied from page 2 to show that filtering brings the list back to page 1.
        q.findViewById(R.id.next).performClick();
        await(() -> page().equals("Page 2 of 2"));

        q.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, vis(R.id.filterview));
        assertEquals(View.GONE, vis(R.id.main_layout));
        // With Hindi ticked, the request sends selected_language 2 and selected_subject 0, since
        // no subject is ticked.
        tick(R.id.filterlistlanguage, "Hindi");
        q.findViewById(R.id.applyfilter).performClick();
        await(() -> findText(rows(), "Topic : Fractions in Hindi") != null || vis(R.id.nodata) == View.VISIBLE);
        assertEquals("2", server.last("quick_list_language").param("selected_language"));
        assertEquals("0", server.last("quick_list_language").param("selected_subject"));
        assertEquals(View.VISIBLE, vis(R.id.main_layout));
        assertEquals(1, rows().getChildCount());
        assertEquals("Page 1 of 1", page());

        q.findViewById(R.id.filter).performClick();
        q.findViewById(R.id.subjecttext).performClick();
        assertEquals(View.VISIBLE, vis(R.id.filterlistsubject));
        // Hindi stays ticked and Science is added, sent as subject 2. No video matches both, so
        // the no-data view shows.
        tick(R.id.filterlistsubject, "Science");
        q.findViewById(R.id.applyfilter).performClick();
        await(() -> vis(R.id.nodata) == View.VISIBLE);
        assertEquals("2", server.last("quick_list_language").param("selected_subject"));

        q.findViewById(R.id.filter).performClick();
        q.findViewById(R.id.languagetext).performClick();
        // Ticking Hindi again clears it, so the language goes back to 0 and only the Science video
        // remains.
        tick(R.id.filterlistlanguage, "Hindi");
        q.findViewById(R.id.applyfilter).performClick();
        await(() -> findText(rows(), "Topic : Parts of a plant") != null);
        assertEquals("0", server.last("quick_list_language").param("selected_language"));
        assertEquals(1, rows().getChildCount());

        q.findViewById(R.id.filter).performClick();
        // Back inside the filter view closes that view without finishing the page.
        q.findViewById(R.id.back).performClick();
        assertEquals(View.GONE, vis(R.id.filterview));
        assertFalse(q.isFinishing());
    }

    @Test
    public void searchResultsLoadTheRestAtTheBottom() throws Exception {
        addVideos();
        open();
        ((SearchView) q.findViewById(R.id.searchV)).setQuery("english", false);
        // Search shows the first 20 results with the next/prev row hidden. The remaining results
        // load only when the list is scrolled to its end.
        await(() -> vis(R.id.nextlayout) == View.INVISIBLE && rows().getChildCount() == 20);
        assertNull(findText(rows(), "Topic : Extra lesson 20"));
        androidx.core.widget.NestedScrollView scroll = q.findViewById(R.id.nested);
        // Scrolls until the bottom of the content meets the bottom of the viewport.
        scroll.scrollTo(0, scroll.getChildAt(0).getBottom() - scroll.getHeight());
        // the host draws no frames, so the scroll notice a frame would give is sent here
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The further result is appended to the 20 already shown, giving 21 rows, rather than
        // replacing them.
        await(() -> rows().getChildCount() == 21);
        assertNotNull(findText(rows(), "Topic : Extra lesson 20"));
    }

    @Test
    public void searchFindsVideosOrNothingAndClearingReturnsToTheList() {
        open();
        SearchView search = q.findViewById(R.id.searchV);
        search.setQuery("plant", false);
        await(() -> rows().getChildCount() == 1 && findText(rows(), "Topic : Parts of a plant") != null);
        // The typed text is sent as the search_item parameter.
        assertEquals("plant", server.last("quick_list_language").param("search_item"));

        search.setQuery("volcano", false);
        await(() -> vis(R.id.nodata) == View.VISIBLE);

        // An empty query restores the unfiltered five-row list and hides the no-data view.
        search.setQuery("", false);
        await(() -> rows().getChildCount() == 5);
        assertEquals(View.GONE, vis(R.id.nodata));
        assertEquals("Page 1 of 1", page());
    }
}
