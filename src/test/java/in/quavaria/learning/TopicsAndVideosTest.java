/*
 * Exercises TopicList and the screens it leads to against the test server's data. openTopics
 * starts TopicList with the extras a subject tile sends, then waits until either a topic row or
 * the no-data text appears, so every test begins from a settled screen. row and card climb from a
 * title TextView to the row or card that holds it. The tests tap that view's videoic or gridclick,
 * then start the recorded intent themselves. Two tests build TopicAdapter_new and Video_Adapter
 * directly on a bare RecyclerView instead of going through an activity.
 */
package in.quavaria.learning;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;


/** Jobs 7 and 8: a subject's topics with their videos, video search, the topic grid and the player screen. */
public class TopicsAndVideosTest extends Support {

    /**
     * Runs before each test; selectedsubsoource is a static field, so it is reset here rather than
     * left over from an earlier test.
     */
    @Before
    public void shared() throws Exception {
        freshPicasso();
        MyApplication.selectedsubsoource = 0;
    }

    /** The intent the home tab's subject tile sends. */
    private static Intent subject(String id, String name, String cls, String state) {
        // These are the five extras the tile sends, with status_id fixed at "1".
        return intent(TopicList.class).putExtra("subject_id", id).putExtra("subject_name", name)
                .putExtra("class_id", cls).putExtra("state_id", state).putExtra("status_id", "1");
    }

    private TopicList openTopics(Intent i) {
        TopicList a = start(TopicList.class, i);
        // Waits for either outcome, so a subject without videos also returns.
        await(() -> a.noDataText.getVisibility() == View.VISIBLE || ((RecyclerView) a.findViewById(R.id.recycleV)).getChildCount() > 0);
        return a;
    }


    /** The topic row whose title is topic. */
    private static View row(View list, String topic) {
        View t = findText(list, topic);
        assertNotNull(topic, t);
        // A topic title sits two levels below its row view, so its grandparent is the row.
        return (View) t.getParent().getParent();
    }

    /** The video card showing title. */
    private static View card(View root, String title) {
        // Same two-level climb for a video card; unlike row, a missing title fails here with a
        // NullPointerException instead of an assertion.
        return (View) findText(root, title).getParent().getParent();
    }

    /** Adds a row to the stand-in's table (its JSON classes live in the test's parent class loader). */
    private void addRow(String table, String json) throws Exception {
        // JSONObject is loaded through Store's class loader so its type matches the parameter of
        // Store.insert, which the sandbox's own org.json class would not.
        Class<?> j = stubserver.Store.class.getClassLoader().loadClass("org.json.JSONObject");
        // insert is looked up and called reflectively with that type, on the object server.store()
        // returns, passing a JSONObject built from the json text.
        stubserver.Store.class.getMethod("insert", String.class, j).invoke(server.store(), table, j.getConstructor(String.class).newInstance(json));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void topicsListTheirVideosAndACardPlaysIt() {
        TopicList a = openTopics(subject("1", "Mathematics", "6", "1"));
        View list = a.findViewById(R.id.recycleV);
        assertEquals("Mathematics", text(a, R.id.subname));
        View fractions = row(list, "Fractions");
        assertNotNull(findText(fractions, "Adding fractions"));
        assertNotNull(findText(fractions, "Fractions in Hindi"));
        // With only two videos, the Fractions row hides its grid button.
        assertEquals(View.GONE, fractions.findViewById(R.id.gridclick).getVisibility());
        assertNotNull(findText(row(list, "Decimals"), "Decimal place value"));
        assertNull("a video waiting for review is not listed", findText(list, "Pending review"));

        card(fractions, "Adding fractions").findViewById(R.id.videoic).performClick();
        Intent play = nextStarted();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());

        // A tap only records the start, so the test starts PlayVideoActivity itself with the
        // recorded intent.
        PlayVideoActivity p = start(PlayVideoActivity.class, play);
        assertEquals("Adding fractions", text(p, R.id.videotitle));
        assertEquals("Add fractions with like denominators", text(p, R.id.videodescription));
        assertEquals("Asha Teacher", text(p, R.id.uploadedby));
        assertEquals("Uploaded on : 2024-01-10", text(p, R.id.uploadedon));
        assertEquals("120", text(p, R.id.views));
        assertEquals("Mathematics", text(p, R.id.subname));
        android.widget.ImageView avatar = p.findViewById(R.id.userimage);
        // The uploader's avatar loads asynchronously; once it is drawn, the server must have
        // received the request for user 101's image path.
        await(() -> avatar.getDrawable() != null);
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/media/images/101.jpg")));
    }

    @Test
    public void topicWithMoreThanTwoVideosOpensTheGrid() throws Exception {
        // A third Fractions video with subject 1, class 6, state 1 and subsource 0, the same keys
        // as the subject opened below, so it joins that row.
        addRow("videos", "{\"id\": \"99\", \"video_url\": \"vidFrac0099\", \"title\": \"Fractions on a number line\", "
                + "\"description\": \"d\", \"topic_id\": \"1\", \"subject_id\": \"1\", \"class_id\": \"6\", \"state_id\": \"1\", "
                + "\"language_id\": \"1\", \"subsource_id\": \"0\", \"status_id\": \"1\", \"uploaded_by_id\": \"101\", \"views\": \"5\"}");
        TopicList a = openTopics(subject("1", "Mathematics", "6", "1"));
        View fractions = row(a.findViewById(R.id.recycleV), "Fractions");
        View grid = fractions.findViewById(R.id.gridclick);
        // With three videos the grid button now shows.
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performClick();
        Intent all = nextStarted();
        assertEquals(VideoActivity.class.getName(), all.getComponent().getClassName());

        VideoActivity v = start(VideoActivity.class, all);
        assertEquals("Fractions", text(v, R.id.topic_title));
        RecyclerView cards = v.findViewById(R.id.recycle);
        // The grid screen lists all three Fractions videos as cards.
        await(() -> cards.getChildCount() == 3);
        card(cards, "Fractions on a number line").findViewById(R.id.videoic).performClick();
        PlayVideoActivity p = start(PlayVideoActivity.class, nextStarted());
        assertEquals("Fractions on a number line", text(p, R.id.videotitle));
    }

    @Test
    public void searchShowsMatchesNothingFoundAndClearingReturnsTopics() {
        TopicList a = openTopics(subject("1", "Mathematics", "6", "1"));
        SearchView search = a.findViewById(R.id.searchV);
        View results = a.findViewById(R.id.recyclesearchV);
        // Passing false means the query is not submitted; the search runs from the text change
        // alone.
        search.setQuery("place value", false);
        await(() -> findText(results, "Decimal place value") != null);
        // The request carries the typed text and the subject id from the opening intent.
        assertEquals("place value", server.last("search_videos").param("search_item"));
        assertEquals("1", server.last("search_videos").param("subject_id"));
        // While results show, the topic list is hidden and videos that do not match are absent.
        assertEquals(View.GONE, a.findViewById(R.id.recycleV).getVisibility());
        assertNull(findText(results, "Adding fractions"));
        ((View) findText(results, "Decimal place value").getParent().getParent()).findViewById(R.id.videoic).performClick();
        Intent play = nextStarted();
        // data joins the opening extras with '#': subject_id 1 and subject_name Mathematics, then
        // class_id 6, then state_id and status_id (both 1) give "1#Mathematics#6#1#1".
        assertEquals("1#Mathematics#6#1#1", play.getStringExtra("data"));
        PlayVideoActivity p = start(PlayVideoActivity.class, play);
        assertEquals("Decimal place value", text(p, R.id.videotitle));

        search.setQuery("volcano", false);
        // With no match, the no-data text shows and the results list is hidden.
        await(() -> a.noDataText.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());

        // Clearing the query restores the topic list at once, with no wait for a reply.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recycleV).getVisibility());
        assertEquals(View.GONE, a.noDataText.getVisibility());
    }

    @Test
    public void readListsTheSubjectsBooks() {
        TopicList a = openTopics(subject("1", "Mathematics", "6", "1"));
        View list = a.findViewById(R.id.recycleV);
        // Read switches the same list to book rows labelled by class, and the topic rows
        // disappear.
        a.findViewById(R.id.btnread).performClick();
        await(() -> findText(list, "Class - 6th") != null);
        assertNull(findText(list, "Fractions"));
    }

    @Test
    public void typingASearchStartsNoNewRequestThreads() {
        SearchView search = openTopics(subject("1", "Mathematics", "6", "1")).findViewById(R.id.searchV);
        // Counts Volley's NetworkDispatcher threads. Each RequestQueue that is started adds its
        // own, so an equal count after typing means no queue was started for each query.
        java.util.function.LongSupplier threads = () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        long before = threads.getAsLong();
        // Three growing queries, as if typed one letter at a time.
        for (String q : new String[]{"p", "pl", "pla"}) search.setQuery(q, false);
        assertEquals(before, threads.getAsLong());
    }

    @Test
    public void videoAdapterGivesTheListAHolder() {
        RecyclerView parent = new RecyclerView(org.robolectric.RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(parent.getContext()));
        // Built with a null first argument; only the inflated holder is checked, and it must
        // contain the videoic view.
        Video_Adapter videos = new Video_Adapter(null, "Fractions", java.util.Arrays.asList("Adding fractions"));
        assertNotNull(videos.createViewHolder(parent, 0).itemView.findViewById(R.id.videoic));
    }

    @Test
    public void aRecycledTopicRowTakesItsOwnHeight() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        RecyclerView parent = new RecyclerView(c);
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(c));
        java.util.List<VideoList> list = new java.util.ArrayList<>();
        // Three entries for topic 1 and one for topic 2, all with status 1.
        for (String topic : new String[]{"1", "1", "1", "2"}) {
            VideoList v = new VideoList();
            v.setTopic_id(topic);
            v.setStatus_id("1");
            list.add(v);
        }
        // Topic titles and ids pair by position: Fractions is topic 1 and Decimals is topic 2.
        TopicAdapter_new topics = new TopicAdapter_new(c, java.util.Arrays.asList("Fractions", "Decimals"), java.util.Arrays.asList(1, 2),
                "1#Mathematics#6#1#1", 1, new java.util.ArrayList<>(), list);
        TopicAdapter_new.MyViewHolder row = topics.createViewHolder(parent, 0);
        topics.bindViewHolder(row, 0);
        // Topic 1, with three videos, gets a fixed child list height of 700.
        assertEquals(700, row.childRecycler.getLayoutParams().height);
        // The same holder rebound to topic 2, which has one video, must return to WRAP_CONTENT
        // instead of keeping 700.
        topics.bindViewHolder(row, 1);
        assertEquals(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, row.childRecycler.getLayoutParams().height);
    }

    @Test
    public void subjectWithoutVideosShowsNoData() {
        // Subject 4 in class 7 and state 2 has no videos in the server's data.
        TopicList a = openTopics(subject("4", "Mathematics", "7", "2"));
        assertEquals(View.VISIBLE, a.noDataText.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recycleV).getVisibility());
    }

    @Test
    public void playerButtonsToggleSuggestionsAndGoBack() {
        TopicList a = openTopics(subject("1", "Mathematics", "6", "1"));
        card(row(a.findViewById(R.id.recycleV), "Decimals"), "Decimal place value").findViewById(R.id.videoic).performClick();
        PlayVideoActivity p = start(PlayVideoActivity.class, nextStarted());
        assertNotNull(p.findViewById(R.id.youtube_player_view));
        View suggestions = p.findViewById(R.id.suggestion_layout);
        int hidden = suggestions.getVisibility();
        // Each tap on click_suggestion flips the suggestions between VISIBLE and GONE.
        p.findViewById(R.id.click_suggestion).performClick();
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        p.findViewById(R.id.click_suggestion).performClick();
        assertEquals(View.GONE, suggestions.getVisibility());
        // Back finishes the player.
        p.findViewById(R.id.topic_btn_back).performClick();
        assertTrue(p.isFinishing());
    }
}
