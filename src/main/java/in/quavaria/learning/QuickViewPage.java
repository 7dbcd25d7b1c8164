/*
 * Shows a list of videos twenty at a time, fetched over HTTP with Volley and drawn by the inner
 * RecyclerView adapter, with a filter panel of language and subject checkboxes and a search box.
 * onCreate finds the views, wires every listener and starts two loads: loadSpinnerData builds the
 * checkboxes, and loadQuick fetches the list unless a list already arrives in the intent. Each
 * loadQuick reply is a JSON array, and a window of up to twenty items from it is appended to
 * videoList, starting at videoOffset, or to searchResults, starting at searchOffset, when search
 * text is present. The next and previous buttons move that window through videoList, and only call
 * loadQuick when the wanted page is not held yet, so videoOffset, pageIndex and totalCount must
 * stay in step between the buttons and the reply handler. Search results are not paged with the
 * buttons; they grow by one window each time the scroll view reaches its bottom.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickViewPage extends AppCompatActivity {
    RecyclerView recyclerView;
    ProgressBar progressBar,videoProgress;
    LinearLayoutManager layoutManager;
    RelativeLayout contentLayout,nextLayout;
    Button prevButton,nextButton;
    /**
     * Zero-based index of the page on screen; every page label shows pageIndex + 1, and the next
     * and previous buttons move it by one.
     */
    int pageIndex = 0;
    TextView pageText,noDataText;
    ImageView backButton;
    /**
     * Items of the current list received so far, in reply order; pages are cut from it by index,
     * so position i here must match position i in the server array.
     */
    List<VideoList> videoList = new ArrayList<>();
    /**
     * The page on screen: either fresh copies of up to 20 videoList items made by the buttons, or
     * the slice loadQuick has just added.
     */
    List<VideoList> pageVideos = new ArrayList<>();
    /**
     * Search items gathered so far across replies; the adapter shows all of them at once rather
     * than a single page.
     */
    List<VideoList> searchResults = new ArrayList<>();

    /**
     * Index in videoList just past the page on screen, which is also where the next page starts;
     * after page 2 of a 45-item list it is 40.
     */
    int videoOffset = 0;
    /**
     * Number of search items already held, used as the start of the next window taken from a
     * search reply.
     */
    int searchOffset = 0;
    /**
     * Length of the array in the latest search reply; scrolling asks for more only while
     * searchResults is shorter than this.
     */
    int searchTotal = 0;
    /**
     * Length of the array in the latest list reply, or the intent's totalcount; page counts round
     * it up to whole pages of 20.
     */
    int totalCount = 0;
    int pendingCount = 0;
    LinearLayout languageFilterList;
    LinearLayout subjectFilterList;
    Spinner languageSpinner;
    ImageView filterButton;
    ScrollView filterView;
    LinearLayout mainLayout;
    TextView languageTab,subjectTab,applyFilterButton;
    /**
     * languageIds and languageNames are parallel: the checkbox at position i shows
     * languageNames.get(i) and adds languageIds.get(i) when ticked. subjectIds and subjectNames
     * below follow the same rule.
     */
    List<Integer> languageIds = new ArrayList<>();
    List<String> languageNames = new ArrayList<>();
    /**
     * Ids ticked in the filter panel, in the order they were clicked; they are joined with commas
     * into the request address.
     */
    List<Integer> selectedLanguageIds = new ArrayList<>();
    List<Integer> selectedSubjectIds = new ArrayList<>();

    List<Integer> subjectIds = new ArrayList<>();
    List<String> subjectNames = new ArrayList<>();
    SearchView searchView;
    /**
     * Current text of the search box; loadQuick and the next button choose search or list handling
     * by whether its trimmed form is empty.
     */
    String searchText = "";
    NestedScrollView nestedScrollView;
    /**
     * 1 while the filter panel replaces the main layout, 0 otherwise; both back paths check it.
     */
    int filterVisible = 0;
    ProfileDB profileDb = new ProfileDB(this);
    RequestQueue requestQueue;
    /**
     * The url of the latest loadQuick request; replies to earlier ones are dropped.
     */
    String lastUrl;
    /**
     * Back first closes the filter panel and restores the main layout, and only leaves the screen
     * when the panel is already closed.
     */
    @Override
    public void onBackPressed() {

        if (filterVisible == 1){
            mainLayout.setVisibility(View.VISIBLE);
            filterView.setVisibility(View.GONE);
            filterVisible = 0;
        }
        else
        super.onBackPressed();
    }

    /**
     * Every listener registered here shares the fields above, so which one fired last decides how
     * the next loadQuick reply is handled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_view_page);
        nextLayout = findViewById(R.id.nextlayout);
        pageText = findViewById(R.id.pagetext);
        prevButton = findViewById(R.id.prev);


        nextButton = findViewById(R.id.next);
        // Connectivity is read once here, and every listener below reuses this value instead of
        // asking again.
        Boolean connected = ConnectivityReceiver.isConnected();
        searchView = findViewById(R.id.searchV);

        languageSpinner = findViewById(R.id.language);
        filterButton = findViewById(R.id.filter);


        videoProgress = findViewById(R.id.pbv);
        progressBar = findViewById(R.id.pb);
        recyclerView = findViewById(R.id.recycleView);
        contentLayout = findViewById(R.id.relative);
        backButton = findViewById(R.id.back);
        nestedScrollView = findViewById(R.id.nested);
        noDataText = findViewById(R.id.nodata);
        // Turned off so the list scrolls with the surrounding NestedScrollView, whose scroll
        // listener below is what detects the bottom.
        recyclerView.setNestedScrollingEnabled(false);

        layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        mainLayout = findViewById(R.id.main_layout);
        languageFilterList = findViewById(R.id.filterlistlanguage);
        subjectFilterList = findViewById(R.id.filterlistsubject);

        filterView = findViewById(R.id.filterview);

        languageTab = findViewById(R.id.languagetext);
        subjectTab = findViewById(R.id.subjecttext);
        applyFilterButton = findViewById(R.id.applyfilter);

        // Applying a filter closes the panel, resets paging and reloads the list from its first
        // window using the ticked ids.
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("selected language",String.valueOf(selectedLanguageIds));
                Log.e("selected subject",String.valueOf(selectedSubjectIds));

                mainLayout.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
                filterVisible = 0;
                // A new filter starts again from its first page.
                pageIndex = 0;
                prevButton.setVisibility(View.INVISIBLE);
                // Together with videoList.clear() below, this makes the reply's window start at
                // index 0.
                videoOffset = 0;

                String strL = "";
                String strS = "";

                // Each id is prefixed with a comma, so ids 3 and 5 give ",3,5"; substring(1) later
                // drops the first comma and sends "3,5". substring is only reached when the
                // matching list is non-empty.
                for (int i = 0;i<selectedLanguageIds.size();i++){
                    strL = strL + ","+ String.valueOf(selectedLanguageIds.get(i));
                }

                for (int i = 0;i<selectedSubjectIds.size();i++){
                    strS = strS + ","+ String.valueOf(selectedSubjectIds.get(i));
                }

                // The four branches pick the request from which lists are non-empty: a filled list
                // sends its joined ids, an empty one sends 0, and with both empty the plain
                // quick_list endpoint is used with no selection parameters. Plain & evaluates both
                // size checks and gives the same result as && here.
                if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() != 0){
                    if (connected){
                        // Cleared so the reply's items are appended to an empty list beginning at
                        // index 0.
                        videoList.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject="+strS.substring(1));
                    }
                    else {
                        Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() == 0){
                    if (connected){
                        videoList.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject=0");
                    }
                    else {
                        Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else if (selectedLanguageIds.size() == 0 & selectedSubjectIds.size() != 0){
                    if (connected){
                        videoList.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject="+strS.substring(1));
                    }
                    else {
                        Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else {

                    if (connected){
                        videoList.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        loadQuick("https://portal.example/quick_list/?state_id="+ MyApplication.state_id+"&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id);
                    }
                    else {
                        Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });



        // The filter checkboxes are built from the reply to this request; the four lists are
        // emptied first because loadSpinnerData only appends to them.
        if (connected){
            languageIds.clear();
            languageNames.clear();
            subjectIds.clear();
            subjectNames.clear();
            loadSpinnerData("https://portal.example/state_language/?state_id="+MyApplication.state_id);
        }
        else {
            Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
        }


        // Opens the filter panel in place of the main layout; filterVisible records this for the
        // back handling.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterVisible = 1;
                mainLayout.setVisibility(View.GONE);
                filterView.setVisibility(View.VISIBLE);
            }
        });

        // The two tabs switch which checkbox list is visible and colour the active tab blue; ticks
        // in the hidden list are kept.
        languageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.blue));
                subjectTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                languageFilterList.setVisibility(View.VISIBLE);
                subjectFilterList.setVisibility(View.GONE);
            }
        });

        subjectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                subjectTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.blue));
                languageFilterList.setVisibility(View.GONE);
                subjectFilterList.setVisibility(View.VISIBLE);
            }
        });


        // onBackPressed repeats the same panel check, so when it is reached from here the panel is
        // already closed and the screen is left.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterVisible == 1){
                    mainLayout.setVisibility(View.VISIBLE);
                    filterView.setVisibility(View.GONE);
                    filterVisible = 0;
                }
                else
                onBackPressed();
            }
        });



        // A list passed in the intent is shown as the first page with no request; "LIST" and
        // "totalcount" are the same keys the adapter's play click puts into its own intent.
        if (getIntent().getSerializableExtra("LIST") != null){

            videoList = (List<VideoList>) getIntent().getSerializableExtra("LIST");
            // totalcount arrives as a String; Integer.parseInt throws NumberFormatException if it
            // is missing or not a number.
            totalCount = Integer.parseInt(getIntent().getStringExtra("totalcount"));
            // The list is shown as the first page, so next goes on from its end.
            videoOffset = videoList.size();
            // (totalCount + 19) / 20 rounds up to whole pages: 45 items give 64 / 20 = 3.
            pageText.setText("Page 1 of " + ((totalCount + 19) / 20));

            recyclerView.setHasFixedSize(true);
            // The adapter gets videoList itself, so this first page shows every passed item rather
            // than a 20-item slice, and pageVideos stays empty.
            QuickViewAdapter adapter = new QuickViewAdapter(videoList);
            recyclerView.setAdapter(adapter);
            nextLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(0);
            layoutManager.scrollToPosition(0);
        }

        else {
            // With no list in the intent, the unfiltered list is fetched from its first window.
            if (connected){
                videoList.clear();
                progressBar.setVisibility(View.VISIBLE);
                loadQuick("https://portal.example/quick_list/?state_id="+MyApplication.state_id+"&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id);
            }

            else
                Toast.makeText(this, "No Internet connection", Toast.LENGTH_SHORT).show();

        }


        // setIconified(false) opens the search field, and clearFocus keeps it from holding focus
        // when the screen starts.
        searchView.setIconified(false);
        searchView.clearFocus();
        // Runs before the query listener is attached below, so clearing the text here starts no
        // load.
        searchView.setQuery("",false);

        // Every change of text starts a request; the lastUrl check in loadQuick makes only the
        // reply for the newest text count.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting adds nothing, since every change already loads; returning false
                // leaves the submit to the SearchView's own handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mainLayout.setVisibility(View.VISIBLE);
                filterView.setVisibility(View.GONE);
                searchText = newText;

                // These start as ",1" and are reset to "" at the first selected id, so with
                // nothing selected substring(1) gives "1", and with ids 4 and 7 it gives "4,7".
                String strL = ",1";
                String strS = ",1";

                for (int i = 0;i<selectedLanguageIds.size();i++){
                    if (i == 0){
                        strL = "";
                    }
                    strL = strL + ","+ String.valueOf(selectedLanguageIds.get(i));
                }

                for (int i = 0;i<selectedSubjectIds.size();i++){
                    if (i == 0){
                        strS = "";
                    }
                    strS = strS + ","+ String.valueOf(selectedSubjectIds.get(i));
                }

                // Non-blank text searches from the first window; the request sends 0 for both
                // selections and passes the text through Uri.encode so spaces and symbols are
                // escaped in the address.
                if (newText.trim().length() != 0){

                    if (connected){
                        searchResults.clear();
                        progressBar.setVisibility(View.VISIBLE);
                        searchOffset = 0;
                        loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject=0&search_item="+Uri.encode(newText));
                    }
                    else {
                        Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Clearing the text returns to the list, with paging reset and the same four
                    // request choices as applying a filter.
                    pageIndex = 0;
                    prevButton.setVisibility(View.INVISIBLE);
                    videoOffset = 0;
                    if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() != 0){
                        if (connected){
                            videoList.clear();
                            progressBar.setVisibility(View.VISIBLE);
                            loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject="+strS.substring(1));
                        }
                        else {
                            Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }

                    else if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() == 0){
                        if (connected){
                            videoList.clear();
                            progressBar.setVisibility(View.VISIBLE);
                            loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject=0");
                        }
                        else {
                            Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (selectedLanguageIds.size() == 0 & selectedSubjectIds.size() != 0){
                        if (connected){
                            videoList.clear();
                            progressBar.setVisibility(View.VISIBLE);
                            loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject="+strS.substring(1));
                        }
                        else {
                            Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {

                        if (connected){
                            videoList.clear();
                            progressBar.setVisibility(View.VISIBLE);
                            loadQuick("https://portal.example/quick_list/?state_id="+ MyApplication.state_id+"&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id);
                        }
                        else {
                            Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
                return false;
            }
        });


        // Shows the next page of 20, from videoList when it is already held, or by asking
        // loadQuick for the next window when it is not.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                prevButton.setVisibility(View.VISIBLE);
                // pageIndex is raised before it is known whether a page can be shown; the offline
                // branches below lower it again.
                pageIndex = pageIndex + 1;

                // videoOffset at or past the end of videoList means the next page has not been
                // received yet and must be requested.
                if (videoOffset >= videoList.size()){

                    // A request is made only while fewer items are held than the last reply
                    // reported.
                    if (videoList.size() < totalCount){
                        progressBar.setVisibility(View.VISIBLE);
                        // loadQuick slices its reply from videoOffset, so setting it to the held
                        // count makes the reply add the items that come right after those already
                        // held.
                        videoOffset = videoList.size();
                        String strL = ",1";
                        String strS = ",1";

                        for (int i = 0;i<selectedLanguageIds.size();i++){
                            if (i == 0){
                                strL = "";
                            }
                            strL = strL + ","+ String.valueOf(selectedLanguageIds.get(i));
                        }

                        for (int i = 0;i<selectedSubjectIds.size();i++){
                            if (i == 0){
                                strS = "";
                            }
                            strS = strS + ","+ String.valueOf(selectedSubjectIds.get(i));
                        }

                        // Rebuilds the same request the current filter or search was loaded with,
                        // so the reply is sliced from the same list.
                        if (searchText.trim().length() == 0){
                            if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() != 0){
                                if (connected){
                                    loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject="+strS.substring(1));
                                }
                                else {
                                    // Undoes the increment above, since no page is loaded without
                                    // a connection.
                                    pageIndex = pageIndex - 1;
                                    Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (selectedLanguageIds.size() != 0 & selectedSubjectIds.size() == 0){
                                if (connected){
                                    loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language="+strL.substring(1)+"&selected_subject=0");
                                }
                                else {
                                    pageIndex = pageIndex - 1;
                                    Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else if (selectedLanguageIds.size() == 0 & selectedSubjectIds.size() != 0){
                                if (connected){
                                    loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject="+strS.substring(1));
                                }
                                else {
                                    pageIndex = pageIndex - 1;
                                    Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else {

                                if (connected){
                                    loadQuick("https://portal.example/quick_list/?state_id="+ MyApplication.state_id+"&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id);
                                }
                                else {

                                    pageIndex = pageIndex - 1;
                                    Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                                }
                            }

                        }

                        else {
                            if (connected){
                                // With search text, the term is sent along with selected_subject
                                // taken from strS, which is "1" when no subject is ticked.
                                loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject="+strS.substring(1)+"&search_item="+Uri.encode(searchText));
                            }
                            else {
                                pageIndex = pageIndex - 1;
                                Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
                else {

                    // The next page is already in videoList, so it is rebuilt here with no
                    // request.
                    pageVideos.clear();

                    // Window of up to 20 indices starting at videoOffset and stopped at
                    // totalCount; each index in it must already exist in videoList.
                    for (int i = 0 + videoOffset; i < 20+videoOffset; i++){
                        if (i < totalCount){
                            VideoList video = new VideoList();
                            video.setClass_name(videoList.get(i).getClass_name());
                            video.setSubject_name(videoList.get(i).getSubject_name());
                            video.setTopic_name(videoList.get(i).getTopic_name());
                            video.setUploaded_by(videoList.get(i).getUploaded_by());
                            video.setPath(videoList.get(i).getPath());
                            video.setVideoid(videoList.get(i).getVideoid());
                            video.setTitle(videoList.get(i).getTitle());
                            video.setDescription(videoList.get(i).getDescription());
                            // A views value of the text "null" is shown as "0".
                            video.setViews(videoList.get(i).getViews().equals("null") ? "0" : videoList.get(i).getViews());
                            video.setUpdatedon(videoList.get(i).getUpdatedon());
                            video.setRecorded_language(videoList.get(i).getRecorded_language());
                            video.setStatename(videoList.get(i).getStatename());
                            pageVideos.add(video);
                        }
                    }

                    // Rounds up to whole pages: 45 items give 2 full pages plus 1, so 3.
                    int totalPages;
                    if (totalCount % 20 == 0)
                        totalPages = totalCount / 20;
                    else
                        totalPages = (totalCount / 20) + 1;

                    pageText.setText("Page "+(pageIndex+1 )+" of "+totalPages);

                    // Moves past the page just built; on the last page of 45 items, 40 + 5 = 45.
                    videoOffset = videoOffset + pageVideos.size();

                    // Next is hidden once the whole list is held and the window has reached its
                    // end.
                    if (videoList.size() == totalCount & videoOffset == videoList.size()){
                        nextButton.setVisibility(View.INVISIBLE);
                    }
                    else
                        nextButton.setVisibility(View.VISIBLE);


                    // Each new page starts at the top of the outer scroll view.
                    nestedScrollView.scrollTo(0,0);

                    progressBar.setVisibility(View.GONE);
                    if (videoList.size() != 0){
                        noDataText.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        videoProgress.setVisibility(View.GONE);
                        recyclerView.setHasFixedSize(true);
                        QuickViewAdapter adapter = new QuickViewAdapter(pageVideos);
                        recyclerView.setAdapter(adapter);
                        nextLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        layoutManager.scrollToPosition(0);
                    }
                    else {

                        nextLayout.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }

                }

            }
        });


        // Steps back one page by moving videoOffset back and rebuilding that page from videoList;
        // it never sends a request.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = pageIndex -1;
                nextButton.setVisibility(View.VISIBLE);

                // Previous hides again on the first page.
                if (pageIndex == 0)
                    prevButton.setVisibility(View.INVISIBLE);
                else
                    prevButton.setVisibility(View.VISIBLE);



                // videoOffset points just past the page on screen, so subtracting that page's size
                // returns to its start, and subtracting 20 more reaches the start of the page
                // before. On page 3 of 45, 45 - 20 - 5 = 20, so items 20 to 39 are shown and the
                // offset becomes 40.
                videoOffset = videoOffset -20 - pageVideos.size();

                pageVideos.clear();

                for (int i = 0 + videoOffset; i < 20+videoOffset; i++){
                    if (i < totalCount){
                        VideoList video = new VideoList();
                        video.setClass_name(videoList.get(i).getClass_name());
                        video.setSubject_name(videoList.get(i).getSubject_name());
                        video.setTopic_name(videoList.get(i).getTopic_name());
                        video.setUploaded_by(videoList.get(i).getUploaded_by());
                        video.setPath(videoList.get(i).getPath());
                        video.setVideoid(videoList.get(i).getVideoid());
                        video.setTitle(videoList.get(i).getTitle());
                        video.setDescription(videoList.get(i).getDescription());
                        video.setViews(videoList.get(i).getViews().equals("null") ? "0" : videoList.get(i).getViews());
                        video.setUpdatedon(videoList.get(i).getUpdatedon());
                        video.setRecorded_language(videoList.get(i).getRecorded_language());
                        video.setStatename(videoList.get(i).getStatename());
                        pageVideos.add(video);
                    }
                }

                // Restores the rule that videoOffset is just past the page on screen.
                videoOffset = videoOffset + pageVideos.size();

                nestedScrollView.scrollTo(0,0);

                int totalPages;
                if (totalCount % 20 == 0)
                    totalPages = totalCount / 20;
                else
                    totalPages = (totalCount / 20) + 1;
                pageText.setText("Page "+(pageIndex + 1)+" of "+totalPages);

                progressBar.setVisibility(View.GONE);
                if (videoList.size() != 0){
                    noDataText.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    videoProgress.setVisibility(View.GONE);
                    recyclerView.setHasFixedSize(true);
                    QuickViewAdapter adapter = new QuickViewAdapter(pageVideos);
                    recyclerView.setAdapter(adapter);
                    nextLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    layoutManager.scrollToPosition(0);
                }
                else {
                    nextLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                }

            }
        });



        // Fires on every scroll of the outer view; it loads more only in search mode.
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child is the scroll view's content, and diff is how far its bottom lies
                // below the visible area.
                View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

                int diff = (view.getBottom() - (nestedScrollView.getHeight() + nestedScrollView
                        .getScrollY()));

                // if diff is zero, then the bottom has been reached

                if (diff == 0)
                {
                    if (searchText.trim().length() != 0){
                        // More is fetched only while fewer results are held than the last search
                        // reply had; searchOffset is set to the held count so the reply adds the
                        // next 20. The address repeats the first search request's, so the lastUrl
                        // check still accepts the reply.
                        if (searchResults.size() < searchTotal){
                            videoProgress.setVisibility(View.VISIBLE);

                            searchOffset = searchResults.size();
                            if (connected){
                                loadQuick("https://portal.example/quick_list_language/?state_id="+ MyApplication.state_id+"&language_id=0&subsource_id="+MyApplication.selectedsubsoource+"&class_id="+MyApplication.class_id+"&selected_language=0&selected_subject=0&search_item="+Uri.encode(searchText));
                            }
                            else {

                                Toast.makeText(QuickViewPage.this, "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                }

            }
        });

    }

    /**
     * Fetches language and subject names with their ids and adds one checkbox per entry to the two
     * filter lists. It makes its own RequestQueue rather than using the one loadQuick keeps, and
     * appends to the lists without clearing them.
     */
    private void loadSpinnerData(String url) {

        // Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());


// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A missing key or array throws JSONException, which stops parsing and
                            // skips all the checkbox building after it.
                            JSONArray languageArray = jsonObject.getJSONArray("language_list");

                            for (int i = 0; i < languageArray.length(); i++) {
                                JSONObject obj = languageArray.getJSONObject(i);

                                String languageName = obj.getString("language_name");
                                int languageId = obj.getInt("language_id");


                                languageNames.add(languageName);
                                languageIds.add(languageId);
                            }


                            JSONArray subjectArray = jsonObject.getJSONArray("subject_list");

                            for (int i = 0; i < subjectArray.length(); i++) {
                                JSONObject obj = subjectArray.getJSONObject(i);

                                String subjectName = obj.getString("subject_name");
                                int subjectId = obj.getInt("subject_id");
                                subjectNames.add(subjectName);
                                subjectIds.add(subjectId);

                            }


                            // Box i matches index i of languageNames and languageIds, which is
                            // what lets its listener find the right id.
                            CheckBox[] checkBox = new CheckBox[languageNames.size()];

                            for (int i = 0; i<languageNames.size(); i++){

                                checkBox[i] = new CheckBox(QuickViewPage.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                // LayoutParams margins are raw pixels, not density-independent
                                // units.
                                layoutParams.topMargin = 10;
                                layoutParams.bottomMargin = 10;
                                checkBox[i].setLayoutParams(layoutParams);
                                checkBox[i].setText(languageNames.get(i));
                                languageFilterList.addView(checkBox[i]);


                                // A one-element array holds this box's own ticked flag, since the
                                // anonymous listener can only capture effectively final locals;
                                // index is a final copy of i for the same reason.
                                boolean selected[] = {false};
                                int index = i;
                                checkBox[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The flag flips on each click: the first click adds the
                                        // id and the second removes it.
                                        if (!selected[0]){
                                            selectedLanguageIds.add(languageIds.get(index));
                                            selected[0] = true;
                                        }
                                        else
                                        {
                                            // Removal goes through the Iterator so items can be
                                            // dropped while the list is walked; every equal id is
                                            // removed, not only the first.
                                            Iterator<Integer> iterator = selectedLanguageIds.iterator();
                                            while (iterator.hasNext()){
                                                if (iterator.next().equals(languageIds.get(index))){
                                                    iterator.remove();
                                                }
                                            }
                                            selected[0] = false;
                                        }
                                    }
                                });

                            }


                            CheckBox[] checkBoxSubject = new CheckBox[subjectNames.size()];

                            for (int i = 0; i<subjectNames.size(); i++){

                                checkBoxSubject[i] = new CheckBox(QuickViewPage.this);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                                layoutParams.topMargin = 10;
                                layoutParams.bottomMargin = 10;
                                checkBoxSubject[i].setLayoutParams(layoutParams);
                                checkBoxSubject[i].setText(subjectNames.get(i));
                                subjectFilterList.addView(checkBoxSubject[i]);


                                boolean selected[] = {false};
                                int index = i;
                                checkBoxSubject[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Same toggle as the language boxes, adding or removing
                                        // this subject's id.
                                        if (!selected[0]){
                                            selectedSubjectIds.add(subjectIds.get(index));
                                            selected[0] = true;
                                        }
                                        else
                                        {
                                            Iterator<Integer> iterator = selectedSubjectIds.iterator();
                                            while (iterator.hasNext()){
                                                if (iterator.next().equals(subjectIds.get(index))){
                                                    iterator.remove();
                                                }
                                            }
                                            selected[0] = false;
                                        }
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                Toast.makeText(getApplicationContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // 30-second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }


    /**
     * Binds one row per video of the list it is given, which it keeps by reference; the activity
     * builds a new adapter for each page or search result instead of updating an old one.
     */
    private class QuickViewAdapter extends RecyclerView.Adapter<QuickViewAdapter.MyViewHolder> {

        List<VideoList> videos;



        public QuickViewAdapter(List<VideoList> videoList) {
            this.videos = videoList;
        }


        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The thumbnail address is built from getVideoid, the value read from the reply's
            // video_url field.
            Picasso.get().load("https://img.youtube.com/vi/"+videos.get(position).getVideoid()+"/0.jpg").into(holder.thumbImage);

            // The uploader image is loaded only when the path is non-empty.
            if (videos.get(position).getPath().length() != 0)
                Picasso.get().load("https://portal.example/media/"+videos.get(position).getPath()).into(holder.uploaderImage);

            holder.subjectText.setText(videos.get(position).getSubject_name());

            holder.topicText.setText("Topic : "+videos.get(position).getTitle());

            holder.uploaderText.setText(videos.get(position).getUploaded_by());

            holder.stateText.setText("State : "+videos.get(position).getStatename());
            // The state text is filled in but then hidden.
            holder.stateText.setVisibility(View.GONE);

            holder.languageText.setText("Language : "+videos.get(position).getRecorded_language());

            holder.viewsText.setText(videos.get(position).getViews());

            // Opens PlayVideoActivity with this row's fields; position is the one the row was
            // bound with when this listener was set.
            holder.playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // The whole list this adapter shows goes under "LIST" and totalCount goes as a
                    // String under "totalcount", the keys onCreate reads; putting a Serializable
                    // extra needs the list and each element in it to be serializable.
                    startActivity(new Intent(QuickViewPage.this, PlayVideoActivity.class)
                            .putExtra("sub_name",videos.get(position).getSubject_name())
                            .putExtra("chapter_name",videos.get(position).getTopic_name())
                            .putExtra("title",videos.get(position).getTitle())
                            .putExtra("description",videos.get(position).getDescription())
                            .putExtra("video_id",videos.get(position).getVideoid())
                            .putExtra("uploaded_on",videos.get(position).getUpdatedon())
                            .putExtra("record_lang",videos.get(position).getRecorded_language())
                            .putExtra("uploadedby",videos.get(position).getUploaded_by())
                            .putExtra("user_image",videos.get(position).getPath())
                            .putExtra("views",videos.get(position).getViews())
                            .putExtra("type","2")
                            .putExtra("totalcount",String.valueOf(totalCount))
                            .putExtra("state_id",MyApplication.state_id + "").putExtra("LIST",(Serializable) videos));


                }
            });

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row view to itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_content,parent,false);
            return new MyViewHolder(view);
        }

        /**
         * Looks up the row's views once, so binding does not search the layout again for each
         * item.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView thumbImage,playIcon,uploaderImage;

            TextView subjectText,topicText,stateText,uploaderText,languageText,viewsText;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbImage = itemView.findViewById(R.id.thumb);
                playIcon = itemView.findViewById(R.id.vicon);
                uploaderImage = itemView.findViewById(R.id.uploadedimage);

                subjectText = itemView.findViewById(R.id.subjectname);
                topicText = itemView.findViewById(R.id.topic);
                stateText = itemView.findViewById(R.id.statename);
                uploaderText = itemView.findViewById(R.id.teachername);
                languageText = itemView.findViewById(R.id.language);
                viewsText = itemView.findViewById(R.id.views);

            }
        }
    }


    /**
     * Sends a GET for one list or search request and, on reply, appends the window of up to 20
     * items starting at searchOffset or videoOffset, then redraws the list and the page label. The
     * reply handler reads searchText, the offsets and pageIndex as they are when the reply
     * arrives, so callers set them before calling.
     */
    private void loadQuick(String url) {

        Log.e("urllll",url);

        // One RequestQueue serves every load of this screen.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        // Set before the request is queued, so a reply to any earlier address fails the check in
        // onResponse; replies to a repeated identical address all pass.
        lastUrl = url;


// Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("url",url);
                        // A reply to an earlier request (a query typed over, a filter changed
                        // since) is dropped.
                        if (!url.equals(lastUrl)) return;

                        // Cleared for both branches; on the list path it ends up holding only this
                        // reply's slice.
                        pageVideos.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("quickview");

                            // The branch is chosen by searchText, which is still the text this
                            // latest request was made for.
                            if (!searchText.trim().isEmpty()){
                                // searchTotal is the full array length, though only 20 items are
                                // taken from each reply.
                                searchTotal = jsonArray.length();

                                // With 45 results and searchOffset 20, indices 20 to 39 are added;
                                // the next load takes 40 to 44.
                                for (int i = 0+searchOffset; i < 20+searchOffset; i++){
                                    if (i < jsonArray.length()){
                                        VideoList video = new VideoList();

                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        video.setClass_name(obj.getString("class_name"));
                                        video.setSubject_name(obj.getString("subject_name"));

                                        video.setTopic_name(obj.getString("chapter_name"));
                                        video.setUploaded_by(obj.getString("uploadedby_name"));

                                        video.setPath(obj.getString("user_image"));

                                        video.setVideoid(obj.getString("video_url"));

                                        video.setTitle(obj.getString("topic"));

                                        video.setDescription(obj.getString("description"));

                                        String views = obj.getString("views");
                                        video.setViews(views.equals("null")?"0":views);

                                        video.setUpdatedon(obj.getString("uploaded_on"));

                                        video.setRecorded_language(obj.getString("language_name"));

                                        video.setStatename(obj.getString("state_name"));

                                        searchResults.add(video);

                                    }
                                }

                                // The page buttons are hidden during search, which loads further
                                // results by scrolling instead.
                                nextLayout.setVisibility(View.INVISIBLE);

                                progressBar.setVisibility(View.GONE);

                                int totalPages;

                                if (searchTotal % 20 == 0)
                                    totalPages = searchTotal / 20;
                                else
                                    totalPages = (searchTotal / 20) + 1;

                                // The label still uses pageIndex, which the search path never
                                // changes.
                                pageText.setText("Page " + (pageIndex + 1) + " of " + totalPages);

                                if (searchResults.size() != 0){

                                    searchOffset = searchResults.size();
                                    noDataText.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    videoProgress.setVisibility(View.GONE);
                                    recyclerView.setHasFixedSize(true);
                                    QuickViewAdapter adapter = new QuickViewAdapter(searchResults);
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // Scrolls the list to searchOffset, which now equals the
                                    // number of results held.
                                    layoutManager.scrollToPosition(searchOffset);
                                }
                                else {
                                    nextLayout.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }


                            }
                            else {
                                // totalCount is taken from this reply's array length, which the
                                // code uses as the full size of the list.
                                totalCount = jsonArray.length();

                                // Same window as the search branch, but starting at videoOffset,
                                // which the caller set to 0 or to the held count.
                                for (int i = 0+videoOffset; i < 20+videoOffset; i++){
                                    if (i < jsonArray.length()){
                                        VideoList video = new VideoList();

                                        JSONObject obj = jsonArray.getJSONObject(i);

                                        video.setClass_name(obj.getString("class_name"));
                                        video.setSubject_name(obj.getString("subject_name"));

                                        video.setTopic_name(obj.getString("chapter_name"));
                                        video.setUploaded_by(obj.getString("uploadedby_name"));

                                        video.setPath(obj.getString("user_image"));

                                        video.setVideoid(obj.getString("video_url"));

                                        video.setTitle(obj.getString("topic"));

                                        video.setDescription(obj.getString("description"));

                                        String views = obj.getString("views");
                                        video.setViews(views.equals("null")?"0":views);

                                        video.setUpdatedon(obj.getString("uploaded_on"));

                                        video.setRecorded_language(obj.getString("language_name"));

                                        video.setStatename(obj.getString("state_name"));



                                        // Each item goes into videoList, which keeps every fetched
                                        // page for the previous button, and into pageVideos, the
                                        // page to show now.
                                        videoList.add(video);
                                        pageVideos.add(video);

                                    }
                                }

                                nextLayout.setVisibility(View.VISIBLE);

                                // Next hides when everything is held, and also when totalCount /
                                // 20 is 0, meaning fewer than 20 items; for example 15 / 20 = 0,
                                // so a single page shows no next button.
                                if (videoList.size() == totalCount)
                                    nextButton.setVisibility(View.INVISIBLE);
                                else
                                    nextButton.setVisibility(View.VISIBLE);

                                if ((totalCount / 20) == 0)
                                    nextButton.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.GONE);

                                int totalPages;

                                if (totalCount % 20 == 0)
                                    totalPages = totalCount / 20;
                                else
                                    totalPages = (totalCount / 20) + 1;

                                pageText.setText("Page " + (pageIndex + 1) + " of " + totalPages);

                                if (videoList.size() != 0){

                                    // Moves the offset past the new slice, keeping it just after
                                    // the page on screen.
                                    videoOffset = videoList.size();
                                    nestedScrollView.scrollTo(0, 0);
                                    noDataText.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                    videoProgress.setVisibility(View.GONE);
                                    recyclerView.setHasFixedSize(true);
                                    QuickViewAdapter adapter = new QuickViewAdapter(pageVideos);
                                    recyclerView.setAdapter(adapter);
                                    nextLayout.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    layoutManager.scrollToPosition(0);
                                }
                                else {
                                    // An empty list hides the page controls and shows the no-data
                                    // text instead.
                                    nextLayout.setVisibility(View.GONE);
                                    noDataText.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();
                // Only the progress bar is hidden here; lists, offsets and pageIndex are left as
                // they were.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(QuickViewPage.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }


        });

        // 30-second timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
// Add the request to the RequestQueue.
        requestQueue.add(stringRequest);

    }



}
