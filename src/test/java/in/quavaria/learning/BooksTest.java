/*
 * Exercises the books screen against the test server. Each test sets the shared class selection,
 * opens BooksPage and waits for its first booklist_new request, then drives the search box, the
 * subject filter or a list tap. It checks the parameters the server recorded and which of the two
 * lists the screen shows. subjects() and results() return the subject-grouped list and the
 * search-result list, which the screen switches between. calls() counts requests by endpoint, so a
 * test can wait for the second full-list load that clearing a search or filter triggers.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;

import stubserver.Req;
import stubserver.Store;

/** Job 12: books of the class by subject, subject filter, search, and opening a book's PDF in another app. */
public class BooksTest extends Support {

    private BooksPage page;

    /**
     * Sets the static selection before any screen opens. The first test checks that these values
     * come back in the request as state_id 1, class_id 6 and subsource_id 0.
     */
    @Before
    public void classSixOfStateOne() {
        MyApplication.state_id = 1;
        MyApplication.class_id = 6;
        MyApplication.selectedsubsoource = 0;
    }

    /**
     * Blocks until the initial booklist_new request has reached the server, so every later count
     * of that endpoint starts from 1.
     */
    private void open() {
        page = start(BooksPage.class, intent(BooksPage.class));
        waitForCall("booklist_new");
    }

    private View subjects() {
        return page.findViewById(R.id.recycleV);
    }

    private View results() {
        return page.findViewById(R.id.recyclesearchView);
    }

    /**
     * Counts every recorded request whose endpoint equals the name. After a search or filter is
     * cleared, the tests wait for booklist_new to reach 2, meaning the screen asked for the full
     * list a second time.
     */
    private int calls(String endpoint) {
        int n = 0;
        for (Req r : server.requests()) if (endpoint.equals(r.endpoint)) n++;
        return n;
    }

    /** Adds a row to the stand-in's books table (its org.json classes are not the sandbox's, hence reflection). */
    private void addBook(String json) throws Exception {
        Class<?> row = Store.class.getClassLoader().loadClass("org.json.JSONObject");
        // getMethod finds insert(String, JSONObject) by the class just loaded. The row is built
        // from the JSON text through that class's String constructor and stored in the books
        // table.
        Store.class.getMethod("insert", String.class, row).invoke(server.store(), "books", row.getConstructor(String.class).newInstance(json));
    }

    @Test
    public void showsTheClassBooksBySubjectAndOpensAPdf() {
        open();
        Req r = server.last("booklist_new");
        assertEquals("1", r.param("state_id"));
        assertEquals("6", r.param("class_id"));
        assertEquals("0", r.param("subject_id"));
        assertEquals("0", r.param("subsource_id"));
        // Waits for the English book, then checks the other class 6 subjects. A class 7 book must
        // be absent because the request asked for class 6 only.
        waitFor(() -> findText(subjects(), "English Reader 6") != null);
        assertNotNull(findText(subjects(), "Mathematics"));
        assertNotNull(findText(subjects(), "Science Textbook 6"));
        assertNull(findText(subjects(), "Mathematics Textbook 7"));

        ((View) findText(subjects(), "Mathematics Textbook 6").getParent()).performClick();
        // findText returns the title view, so the row itself, its parent, takes the tap. The
        // started ACTION_VIEW intent carries the PDF address built from the book's pdf_link.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://books.example/media/books/maths6.pdf", view.getDataString());
    }

    @Test
    public void searchListsMatchingBooksAndClearingItRestoresTheSubjects() {
        open();
        ((SearchView) page.findViewById(R.id.searchV)).setQuery("plant", false);
        waitForCall("booklist_new_search");
        assertEquals("plant", server.last("booklist_new_search").param("search_item"));
        waitFor(() -> findText(results(), "Science Textbook 6") != null);
        assertNull(findText(results(), "Mathematics Textbook 6"));
        assertEquals(View.GONE, subjects().getVisibility());

        ((SearchView) page.findViewById(R.id.searchV)).setQuery("", false);
        // An empty query must bring back the subject list through a fresh booklist_new, taking the
        // count from 1 to 2.
        waitFor(() -> calls("booklist_new") == 2);
        waitFor(() -> findText(subjects(), "English Reader 6") != null);
        assertEquals(View.VISIBLE, subjects().getVisibility());
        assertEquals(View.GONE, results().getVisibility());
    }

    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads. A new request queue starts dispatchers of
        // its own when started, so an unchanged count after typing shows no new queue was made.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    @Test
    public void typingStartsNoNewRequestThreads() {
        open();
        long before = volleyThreads();
        for (String q : new String[]{"p", "pl", "pla"}) ((SearchView) page.findViewById(R.id.searchV)).setQuery(q, false);
        assertEquals(before, volleyThreads());
    }

    @Test
    public void aSearchClearedBeforeItsReplyLeavesTheSubjectsShown() {
        open();
        SearchView search = page.findViewById(R.id.searchV);
        search.setQuery("plant", false);
        search.setQuery("", false);
        // The query is set and cleared back to back, and the test waits until both the single
        // search and the second full list were sent. A search reply arriving after the clear must
        // not bring back the results or nodata views.
        waitFor(() -> calls("booklist_new_search") == 1 && calls("booklist_new") == 2);
        waitForCall("booklist_new_search");
        assertEquals(View.GONE, results().getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.nodata).getVisibility());
        assertEquals(View.VISIBLE, subjects().getVisibility());
    }

    @Test
    public void subjectFilterShowsOnlyTheTickedSubjectsBooks() {
        open();
        waitFor(() -> findText(subjects(), "English Reader 6") != null);
        // Opens the filter panel and its subject list. Ticking English and applying sends
        // booklist_new_search with subject_id 3 and an empty search_item.
        page.findViewById(R.id.filter).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.filterview).getVisibility());
        page.findViewById(R.id.subjecttext).performClick();
        View english = findText(page.findViewById(R.id.filterlistsubject), "English");
        english.performClick();
        page.findViewById(R.id.applyfilter).performClick();
        waitForCall("booklist_new_search");
        Req r = server.last("booklist_new_search");
        assertEquals("3", r.param("subject_id"));
        assertEquals("", r.param("search_item"));
        waitFor(() -> findText(results(), "English Reader 6") != null);
        assertNull(findText(results(), "Science Textbook 6"));

        page.findViewById(R.id.filter).performClick();
        // Tapping the same English item again unticks it. Applying with no subject ticked falls
        // back to a second booklist_new and the subject list.
        english.performClick();
        page.findViewById(R.id.applyfilter).performClick();
        waitFor(() -> calls("booklist_new") == 2);
        waitFor(() -> findText(subjects(), "Science Textbook 6") != null);
        assertEquals(View.GONE, results().getVisibility());
    }

    @Test
    public void aSubjectWithManyBooksShowsTwoUntilSeeMoreIsTapped() throws Exception {
        // Adds Maths Practice 7, 8 and 9 as class 6 Mathematics books, giving that subject four
        // books. Only two, Textbook 6 and Practice 7, are shown until the expand link is tapped.
        for (int i = 7; i <= 9; i++) {
            addBook("{book_id:'" + i + "', book_name:'Maths Practice " + i + "', pdf_link:'books/maths6.pdf', medium:'English',"
                    + " subject_id:'1', class_id:'6', state_id:'1', subsource_id:'0', chapter_name:'Practice'}");
        }
        open();
        waitFor(() -> findText(subjects(), "See more") != null);
        assertNotNull(findText(subjects(), "Mathematics Textbook 6"));
        assertNotNull(findText(subjects(), "Maths Practice 7"));
        assertNull(findText(subjects(), "Maths Practice 9"));

        // After expanding, the link reads "Click for less" and the rows that were held back are
        // visible.
        findText(subjects(), "Click for more").performClick();
        waitFor(() -> findText(subjects(), "Click for less") != null);
        assertEquals(View.VISIBLE, ((View) findText(subjects(), "Maths Practice 8").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) findText(subjects(), "Maths Practice 9").getParent()).getVisibility());
    }
}
