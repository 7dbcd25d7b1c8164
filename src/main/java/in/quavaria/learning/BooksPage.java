/*
 * Shows books fetched from a web service with Volley, either grouped by subject in one list or as
 * a flat list of search or filter results, and opens a book's PDF link in an outside viewer.
 * loadSpinnerTopic fills allBooks and the subject lists, builds one BookSubjectAdapter row per
 * subject that has books, and rebuilds the subject checkboxes, whose clicks edit
 * selectedSubjectIds. The apply button, or clearing the search text, turns that selection into a
 * full reload or a loadSearchTopic call, whose results go to BookSearchAdapter. Both loaders share
 * requestQueue and lastUrl, so only the newest request's reply is applied.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapters below are inner, non-static classes, so they read allBooks and call startActivity
 * and getString on this activity directly.
 */
public class BooksPage extends AppCompatActivity {

    /**
     * topicRecycler holds the grouped-by-subject rows and searchRecycler the flat result rows; the
     * callers below show one and hide the other before each load.
     */
    RecyclerView topicRecycler,searchRecycler;
    /**
     * Every book from the last full load. BookSubjectAdapter scans it each time a row binds, so it
     * must already hold the new books when a new subject adapter is set.
     */
    List<Booklist> allBooks=new ArrayList<>();
    /**
     * Refilled by loadSearchTopic and handed as the same list object to each new
     * BookSearchAdapter.
     */
    List<Booklist> searchBooks=new ArrayList<>();
    /**
     * Parallel lists from subject_list: index i in subjectIds matches index i in subjectNames. The
     * subject checkbox listeners read subjectIds by index when clicked, not when built.
     */
    List<Integer>subjectIds=new ArrayList<>();
    List<String>subjectNames=new ArrayList<>();
    TextView noDataText;
    ImageView backButton,filterButton;
    SearchView searchView;
    LinearLayout mainLayout;
    // 1 while the filter panel is shown instead of the main layout
    int filterState=0;
    /**
     * Subject ids ticked in the filter panel, in the order they were ticked; the apply button
     * joins them with commas for the subject_id parameter.
     */
    List<Integer> selectedSubjectIds=new ArrayList<>();
    /**
     * Parallel language lists filled by loadSpinnerData, index i in one matching index i in the
     * other.
     */
    List<Integer> languageIds=new ArrayList<>();
    List<String>languageNames=new ArrayList<>();
    LinearLayout subjectFilterLayout,languageFilterLayout;
    ScrollView filterScrollView;
    TextView languageTab,subjectTab,applyFilterButton;
    /**
     * Created on first use by loadSearchTopic or loadSpinnerTopic and shared by both afterwards.
     */
    RequestQueue requestQueue;
    // The url of the latest book or search load; replies to earlier ones are dropped.
    String lastUrl;


    /**
     * A back press first closes the filter panel and returns to the main layout; only when the
     * panel is already closed does the default back handling run.
     */
    @Override
    public void onBackPressed() {

        if (filterState==1){
            mainLayout.setVisibility(View.VISIBLE);
            filterScrollView.setVisibility(View.GONE);
            filterState=0;
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books_page);
        allBooks.clear();
        searchView=(SearchView)findViewById(R.id.searchV);
        filterButton=(ImageView)findViewById(R.id.filter);
        backButton=(ImageView)findViewById(R.id.back);
        noDataText=(TextView)findViewById(R.id.nodata);
        mainLayout=(LinearLayout)findViewById(R.id.main_layout);
        languageFilterLayout=(LinearLayout)findViewById(R.id.filterlistlanguage);
        subjectFilterLayout=(LinearLayout)findViewById(R.id.filterlistsubject);
        filterScrollView=(ScrollView)findViewById(R.id.filterview);
        languageTab=(TextView)findViewById(R.id.languagetext);
        subjectTab=(TextView)findViewById(R.id.subjecttext);
        applyFilterButton=(TextView)findViewById(R.id.applyfilter);

        // Mirrors onBackPressed; in the else branch filterState is 0, so the call falls straight
        // through to the default back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (filterState==1){
                    mainLayout.setVisibility(View.VISIBLE);
                    filterScrollView.setVisibility(View.GONE);
                    filterState=0;
                }else {
                    onBackPressed();
                }

            }
        });

        // Closes the panel, then builds apiParam with a leading comma per id, for example ids [4,
        // 7] give ",4,7".
        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setVisibility(View.VISIBLE);
                filterScrollView.setVisibility(View.GONE);
                filterState=0;
                String apiParam="";
                for (int i=0;i<selectedSubjectIds.size();i++){
                  apiParam=apiParam+","+selectedSubjectIds.get(i);

                }

                // No subjects ticked means the full grouped list is reloaded, with subject_id 0 in
                // the request.
                if (selectedSubjectIds.size()==0){

                    topicRecycler.setVisibility(View.VISIBLE);
                    searchRecycler.setVisibility(View.GONE);
                    if (ConnectivityReceiver.isConnected()){
                        loadSpinnerTopic("https://books.example/booklist_new/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+0+"&subsource_id="+MyApplication.selectedsubsoource);
                    }else{
                        Toast.makeText(BooksPage.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // apiParam is only used here, where at least one id exists, so substring(1)
                    // always has a comma to drop: ",4,7" becomes "4,7". The search endpoint is
                    // called with an empty search_item so only the subject filter applies.
                    if (ConnectivityReceiver.isConnected()){
                        topicRecycler.setVisibility(View.GONE);
                        searchRecycler.setVisibility(View.VISIBLE);
                        loadSearchTopic("https://books.example/booklist_new_search/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+apiParam.substring(1)+"&subsource_id="+MyApplication.selectedsubsoource+"&search_item=");

                    }else{
                        Toast.makeText(BooksPage.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Swaps the main layout for the filter panel; filterState 1 lets the back button and back
        // press close the panel again.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainLayout.setVisibility(View.GONE);
                filterScrollView.setVisibility(View.VISIBLE);
                filterState=1;
            }
        });

        // The two tabs toggle which checkbox list is visible and colour the active tab blue and
        // the other black.
        languageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.blue));
                subjectTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                languageFilterLayout.setVisibility(View.VISIBLE);
                subjectFilterLayout.setVisibility(View.GONE);
            }
        });

        subjectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                languageTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.black));
                subjectTab.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.blue));
                languageFilterLayout.setVisibility(View.GONE);
                subjectFilterLayout.setVisibility(View.VISIBLE);
            }
        });

        // Both recyclers use a vertical LinearLayoutManager and have nested scrolling turned off.
        topicRecycler = findViewById(R.id.recycleV);
        topicRecycler.setNestedScrollingEnabled(false);
        topicRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        searchRecycler = findViewById(R.id.recyclesearchView);
        searchRecycler.setNestedScrollingEnabled(false);
        searchRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

            Log.e(MyApplication.state_id+"",MyApplication.class_id+"");
            // The first load happens once here; with no connection only a toast is shown and the
            // lists stay empty until a filter is applied or the search text changes.
            if (ConnectivityReceiver.isConnected()){
                loadSpinnerTopic("https://books.example/booklist_new/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+0+"&subsource_id="+MyApplication.selectedsubsoource);
            }else{
                Toast.makeText(BooksPage.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
            }



        // setIconified(false) expands the search field, clearFocus keeps it from taking focus, and
        // setQuery sets empty text without submitting; the listener is attached afterwards, so
        // this empty query does not start a reload.
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setQuery("",false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each non-blank change starts a new search with the text URI-encoded and
                // subject_id left empty, so ticked subjects are not applied to typed searches.
                // Typing "ab" queues two requests; lastUrl then ends in "ab", so a late reply for
                // "a" is dropped.
                if (s.trim().length()!=0){
                    topicRecycler.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.VISIBLE);
                    loadSearchTopic("https://books.example/booklist_new_search/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+""+"&subsource_id="+MyApplication.selectedsubsoource+"&search_item="+Uri.encode(s));
                }else{
                    // Clearing the text repeats the apply button's logic, restoring either the
                    // full grouped list or the ticked-subject results.
                    mainLayout.setVisibility(View.VISIBLE);
                    filterScrollView.setVisibility(View.GONE);
                    filterState=0;
                    String apiParam="";
                    for (int i=0;i<selectedSubjectIds.size();i++){
                        apiParam=apiParam+","+selectedSubjectIds.get(i);

                    }
                    if (selectedSubjectIds.size()==0){

                        topicRecycler.setVisibility(View.VISIBLE);
                        searchRecycler.setVisibility(View.GONE);
                        if (ConnectivityReceiver.isConnected()){
                            loadSpinnerTopic("https://books.example/booklist_new/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+0+"&subsource_id="+MyApplication.selectedsubsoource);
                        }else{
                            Toast.makeText(BooksPage.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        if (ConnectivityReceiver.isConnected()){
                            topicRecycler.setVisibility(View.GONE);
                            searchRecycler.setVisibility(View.VISIBLE);
                            loadSearchTopic("https://books.example/booklist_new_search/?state_id="+MyApplication.state_id+"&class_id="+MyApplication.class_id+"&subject_id="+apiParam.substring(1)+"&subsource_id="+MyApplication.selectedsubsoource+"&search_item=");

                        }else{
                            Toast.makeText(BooksPage.this, "Please Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return false;
            }
        });




    }
    /**
     * Fetches language_list with a queue made just for this call, appends each language to the
     * parallel lists, and adds one checkbox per collected name to languageFilterLayout.
     */
    private void loadSpinnerData(String url) {

        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject= new JSONObject(response);
                                JSONArray languageArray=jsonObject.getJSONArray("language_list");
                            for (int i=0;i<languageArray.length();i++){
                                JSONObject obj=languageArray.getJSONObject(i);
                                String language_name=obj.getString("language_name");
                                int language_id=obj.getInt("language_id");

                                languageNames.add(language_name);
                                languageIds.add(language_id);

                            }
                            // One checkbox per entry in languageNames; LinearLayout.LayoutParams
                            // margins are in pixels, so 10 is 10 px above and below each box.
                            CheckBox[] checkBoxes=new CheckBox[languageNames.size()];
                            for (int i=0;i<languageNames.size();i++){
                                checkBoxes[i]=new CheckBox(BooksPage.this);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.topMargin = 10;
                                params.bottomMargin = 10;

                                checkBoxes[i].setLayoutParams(params);
                                checkBoxes[i].setText(languageNames.get(i));
                                languageFilterLayout.addView(checkBoxes[i]);

                            }

                        } catch (JSONException e) {
                            // A JSON error is only printed; languages already appended before the
                            // error stay in the lists.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any network error, including a timeout after the retry, shows this toast.
                Toast.makeText(getApplicationContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();


            }
        });
        // 30000 ms timeout with one retry and multiplier 1.0: Volley adds timeout times multiplier
        // on retry, so the second try waits 60000 ms, about 90 s in all before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        queue.add(stringRequest);
    }

    /**
     * One row per subject id passed in; each row builds its own 3-column grid of that subject's
     * books from allBooks when it binds.
     */
    public class BookSubjectAdapter extends RecyclerView.Adapter<BookSubjectAdapter.holder>{

        /**
         * These fields shadow the activity's lists of the same names, so inside this adapter
         * subjectIds means the constructor argument, which loadSpinnerTopic passes as the subjects
         * that have books.
         */
        List<Integer> subjectIds=new ArrayList<>();
        List<String> subjectNames=new ArrayList<>();
        public BookSubjectAdapter(List<Integer> subjectIds, List<String> subjectNames) {
            this.subjectIds=subjectIds;
            this.subjectNames=subjectNames;
        }

        @Override
        public int getItemCount() {
            return subjectIds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final holder holder, final int i) {
            // A fresh list per bind, so each row's child adapter owns its own copies and a rebind
            // never mixes subjects.
            List<Booklist> books=new ArrayList<>();
            holder.topicTitle.setText(subjectNames.get(i));
            holder.topicTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.topicTitle.setSingleLine(true);
            holder. topicTitle.setMarqueeRepeatLimit(5);
            holder.layoutManager = new GridLayoutManager(BooksPage.this, 3);

            holder.childRecycler.setLayoutManager(holder.layoutManager );
            holder.childRecycler.setNestedScrollingEnabled(false);
            books.clear();
            int matchCount=0;
            // copy the books that belong to this subject
            for (int j=0;j<allBooks.size();j++){
                // Booklist stores the subject id as a string, so the int id is turned into text
                // before comparing: id 5 matches "5" but not "05". The subject name is not copied
                // into these books.
                if (allBooks.get(j).getSubjectId().equals(this.subjectIds.get(i)+"")){

                    matchCount++;
                    Booklist book = new Booklist();
                    book.setBookname(allBooks.get(j).getBookname());
                    book.setBookid(allBooks.get(j).getBookid());
                    book.setPdflink(allBooks.get(j).getPdflink());
                    book.setMedium(allBooks.get(j).getMedium());
                    book.setSubjectId(allBooks.get(j).getSubjectId());
                    book.setChaptername(allBooks.get(j).getChaptername());
                    books.add(book);
                }
            }
            // With no matching books the row shows its no-data text instead of the grid.
            if (books.size()==0){
                holder.noDataText.setVisibility(View.VISIBLE);
                holder.recycleLayout.setVisibility(View.GONE);
            }else{
                holder.noDataText.setVisibility(View.GONE);
                holder.recycleLayout.setVisibility(View.VISIBLE);
                holder.gridClick.setVisibility(View.GONE);
            }
            if (books.size()>0){
                holder.gridClick.setVisibility(View.GONE);
            }
            // Both arrows are hidden on every bind, whatever the book count.
            holder.rightArrow.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.GONE);
            holder.leftArrow.setVisibility(View.GONE);
            // A new BookAdapter per bind, so its expandedPosition starts at -1 and a rebound row
            // always opens collapsed.
            BookAdapter adapter = new BookAdapter(books);
            holder.childRecycler.setAdapter(adapter);

            // setOnScrollListener replaces any listener set on an earlier bind of this recycled
            // holder rather than adding another.
            holder.childRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    holder.layoutManager.findFirstVisibleItemPosition();
                    // The right arrow is hidden once scrolling stops.
                    if (newState==RecyclerView.SCROLL_STATE_IDLE ) {
                        holder.rightArrow.setVisibility(View.GONE);
                    }
                }
            });

            holder.rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls to index allBooks.size()-1, a position taken from the whole book
                    // list.
                    holder.childRecycler.smoothScrollToPosition(allBooks.size()-1);
                }
            });
            holder.leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls this row's grid back to its first item.
                    holder.childRecycler.smoothScrollToPosition(0);
                }
            });

        }

        @NonNull
        @Override
        public holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates one subject row from topic_content; attachToRoot is false because the
            // RecyclerView attaches rows itself.
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.topic_content, viewGroup, false);
            return new holder(item);
        }

        /**
         * Caches the row's views once per holder; layoutManager is only set in onBindViewHolder,
         * so the scroll listener relies on bind running first.
         */
        private class holder extends RecyclerView.ViewHolder{

            TextView topicTitle,noDataText;
            RecyclerView childRecycler;
            LinearLayoutManager layoutManager;
            ImageView leftArrow,rightArrow;
            RelativeLayout recycleLayout;
            CardView gridClick;
            TextView clickHere;


            public holder(@NonNull View itemView) {
                super(itemView);
                clickHere=(TextView)itemView.findViewById(R.id.clickhere);

                topicTitle=(TextView)itemView.findViewById(R.id.topic_title);
                noDataText=(TextView)itemView.findViewById(R.id.nodata);
                leftArrow=(ImageView)itemView.findViewById(R.id.leftarrow);
                rightArrow=(ImageView)itemView.findViewById(R.id.rightarrow);
                childRecycler=(RecyclerView) itemView.findViewById(R.id.recyclechild);
                recycleLayout=(RelativeLayout)itemView.findViewById(R.id.recyclelayout);
                gridClick=(CardView)itemView.findViewById(R.id.gridclick);

            }
        }
    }
    /**
     * Shows one subject's books in a grid with one extra item after the last book. Collapsed,
     * items 0 and 1 are books, item 2 becomes a see-more tile and later books hide their pdf
     * layout; expanded, every book shows and the extra item offers click-for-less.
     */
    public class BookAdapter extends RecyclerView.Adapter<BookAdapter.holder> {

        /**
         * Hold the link and title of the last book tapped in this adapter.
         */
        String pdfLink,bookTitle;
        List<Booklist>books=new ArrayList<>();
        public BookAdapter(List<Booklist> books) {
            this.books = books;
        }

        // one extra row at the end toggles between showing more and fewer books
        @Override
        public int getItemCount() {
            // Position books.size() is the extra toggle item and has no book; every branch below
            // checks for it before calling books.get.
            return books.size()+1;
        }

        @Override
        public void onBindViewHolder(@NonNull final holder holder, final int position) {

            holder.bookName.setSelected(true);
            holder.clickToMore.setText(getString(R.string.clickformore));
            // These guarded steps fill the normal book text; the branches further down then
            // overwrite text and visibility for the see-more, hidden and toggle items.
            if (position!=books.size()){
                holder.bookName.setText(books.get(position).getBookname());

            }
            if (position!=books.size()){
                // org.json's getString turns a JSON null into the text "null", so that exact
                // string hides the chapter line.
                if (books.get(position).getChaptername().equals("null")){
                    holder.chapterName.setVisibility(View.GONE);
                }else{
                    holder.chapterName.setVisibility(View.VISIBLE);

                }
            }

            holder.chapterName.setSelected(true);
            if (position!=books.size()) {
                holder.chapterName.setText(books.get(position).getChaptername());
            }
            if (position!=books.size()) {
                holder.medium.setText("(" + books.get(position).getMedium() + ")");
            }

            // The pdf layout is GONE on the extra item in both states, and a GONE view takes no
            // clicks, so books.get(position) here always has a book.
            holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pdfLink=books.get(position).getPdflink();
                    bookTitle=books.get(position).getBookname();
                    if (pdfLink.split(":")[0].equals("https")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLink)));
                    }else{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://books.example/media/"+ books.get(position).getPdflink())));
                    }

                }
            });
            holder.clickToMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // expandedPosition works as a flag: any tap on a visible toggle flips it
                    // between -1 and the tapped position, and notifyDataSetChanged rebinds every
                    // item so all branches below see the new state.
                    expandedPosition = expandedPosition == -1 ? position : -1;
                    notifyDataSetChanged();
                }
            });



            // Books after index 2 keep their text but hide the pdf layout while collapsed. &
            // evaluates both sides, which is harmless here since neither side has effects.
            if (position>2&position!=books.size()){
                if (expandedPosition == -1) {
                    holder.pdfLayout.setVisibility(View.GONE);
                    holder.clickToMore.setVisibility(View.GONE);
                    holder.medium.setVisibility(View.VISIBLE);
                    holder.bookName.setText(books.get(position).getBookname());
                    if (books.get(position).getChaptername().equals("null")){
                        holder.chapterName.setVisibility(View.GONE);
                    }else{
                        holder.chapterName.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    holder.clickToMore.setVisibility(View.GONE);
                    holder.pdfLayout.setVisibility(View.VISIBLE);
                    holder.medium.setVisibility(View.VISIBLE);
                    holder.bookName.setText(books.get(position).getBookname());
                    if (books.get(position).getChaptername().equals("null")){
                        holder.chapterName.setVisibility(View.GONE);
                    }else{
                        holder.chapterName.setVisibility(View.VISIBLE);
                    }

                }

            }else if (position==2&position!=books.size()){
                if (expandedPosition == -1) {
                    holder.clickToMore.setVisibility(View.VISIBLE);
                    holder.clickToMore.setText(getString(R.string.clickformore));
                    holder.pdfLayout.setVisibility(View.GONE);
                    holder.chapterName.setVisibility(View.GONE);
                    holder.bookName.setText(getString(R.string.seemore));
                    holder.medium.setVisibility(View.GONE);
                }
                else{

                    holder.clickToMore.setVisibility(View.GONE);
                    holder.pdfLayout.setVisibility(View.VISIBLE);
                    holder.medium.setVisibility(View.VISIBLE);
                    holder.bookName.setText(books.get(position).getBookname());
                    if (books.get(position).getChaptername().equals("null")){
                        holder.chapterName.setVisibility(View.GONE);
                    }else{
                        holder.chapterName.setVisibility(View.VISIBLE);
                    }

                }

            }
            else {
                // Trace for 5 books: collapsed shows books 0 and 1, the see-more tile at 2, hidden
                // layouts at 3 and 4, and a blank item 5; expanded shows all five books and
                // click-for-less at 5.
                if (position==books.size()){
                    if (expandedPosition == -1) {
                        holder.clickToMore.setVisibility(View.GONE);
                        holder.pdfLayout.setVisibility(View.GONE);
                    }
                    else{
                        holder.clickToMore.setVisibility(View.VISIBLE);
                        holder.clickToMore.setText(getString(R.string.clickforless));
                        holder.pdfLayout.setVisibility(View.GONE);
                        holder.chapterName.setVisibility(View.GONE);
                        holder.bookName.setText(getString(R.string.seemore));
                        holder.medium.setVisibility(View.GONE);
                    }
                }else{
                    // Indexes 0 and 1 always show as normal books.
                    holder.clickToMore.setVisibility(View.GONE);
                    holder.pdfLayout.setVisibility(View.VISIBLE);
                    holder.medium.setVisibility(View.VISIBLE);
                    holder.bookName.setText(books.get(position).getBookname());
                    if (books.get(position).getChaptername().equals("null")){
                        holder.chapterName.setVisibility(View.GONE);
                    }else{
                        holder.chapterName.setVisibility(View.VISIBLE);
                    }
                }

            }

        }

        @NonNull
        @Override
        public holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates one grid item from book_content.
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_content, viewGroup, false);
            return new holder(item);
        }

        /**
         * -1 means collapsed; any other value means expanded. Set to -1 when each adapter is
         * built.
         */
        int expandedPosition = -1;

        /**
         * Caches the grid item's views; pdfThumb is looked up but not set in this adapter.
         */
        private class holder extends RecyclerView.ViewHolder{

            TextView bookName,chapterName,medium,clickToMore;
            ImageView pdfThumb;
            LinearLayout pdfLayout;


            public holder(@NonNull View itemView) {
                super(itemView);

                bookName=(TextView)itemView.findViewById(R.id.bookname);
                chapterName=(TextView)itemView.findViewById(R.id.chaptername);
                medium=(TextView)itemView.findViewById(R.id.medium);
                pdfThumb=(ImageView)itemView.findViewById(R.id.pdfthumb);
                pdfLayout=(LinearLayout)itemView.findViewById(R.id.pdflayout);
                clickToMore=(TextView)itemView.findViewById(R.id.clicktomore);

            }
        }
    }
    /**
     * Flat list with one row per search or filter result, adding the subject name that grouped
     * rows leave out.
     */
    public class BookSearchAdapter extends RecyclerView.Adapter<BookSearchAdapter.holder> {

        String pdfLink,bookTitle;
        List<Booklist>books=new ArrayList<>();
        public BookSearchAdapter(List<Booklist> books) {
            this.books = books;
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        @Override
       public void onBindViewHolder(@NonNull final holder holder, final int position) {

          final String s="<big>"+books.get(position).getBookname()+"</big> <br> <small>("+books.get(position).getMedium()+")</small>";
            holder.bookName.setSelected(true);
            // subject_name is only read by loadSearchTopic, so this adapter needs books built
            // there.
            holder.subjectName.setText(books.get(position).getSubjectname());;
            holder.bookName.setText(books.get(position).getBookname());;
            // The text "null" from a JSON null hides the chapter line, as in BookAdapter.
            if (books.get(position).getChaptername().equals("null")){
                holder.chapterName.setVisibility(View.GONE);
            }else{
                holder.chapterName.setVisibility(View.VISIBLE);
            }
            holder.chapterName.setSelected(true);
            holder.chapterName.setText(books.get(position).getChaptername());
            holder.medium.setText("("+books.get(position).getMedium()+")");
            holder.pdfLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same link rule as BookAdapter: an https link opens directly, anything else
                    // is appended to the media base url.
                    pdfLink=books.get(position).getPdflink();
                    bookTitle=books.get(position).getBookname();
                    if (pdfLink.split(":")[0].equals("https")){
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pdfLink)));
                    }else{
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://books.example/media/"+ books.get(position).getPdflink())));
                    }

                }
            });
        }


        @NonNull
        @Override
        public holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates one result row from book_content_search.
            View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_content_search, viewGroup, false);
            return new holder(item);
        }

        /**
         * Caches the result row's views; pdfThumb is looked up but not set here.
         */
        private class holder extends RecyclerView.ViewHolder{

            TextView bookName,chapterName,subjectName,medium;
            ImageView pdfThumb;
            LinearLayout pdfLayout;



            public holder(@NonNull View itemView) {
                super(itemView);

                bookName=(TextView)itemView.findViewById(R.id.bookname);
                chapterName=(TextView)itemView.findViewById(R.id.chaptername);
                subjectName=(TextView)itemView.findViewById(R.id.subjectname);
                medium=(TextView)itemView.findViewById(R.id.medium);
                pdfThumb=(ImageView)itemView.findViewById(R.id.pdfthumb);
                pdfLayout=(LinearLayout)itemView.findViewById(R.id.pdflayout);

            }
        }

    }
    /**
     * Records url as lastUrl before queueing, parses books_list into searchBooks and sets a new
     * BookSearchAdapter. A later loadSpinnerTopic or loadSearchTopic call replaces lastUrl, so
     * this reply is then ignored.
     */
    private void loadSearchTopic(String url) {
        Log.e("urlll",url);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        lastUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Compares the url this request was built with against the newest one:
                        // after searching "a" then "ab", the reply for "a" returns here with
                        // nothing changed.
                        if (!url.equals(lastUrl)) return;

                        try {
                            JSONObject obj=new JSONObject(response);

                            // Cleared only after the reply parses as JSON, so a reply that is not
                            // JSON leaves the old results untouched.
                            searchBooks.clear();
                            JSONArray booksArray=obj.getJSONArray("books_list");
                            for (int i=0;i<booksArray.length();i++){
                                Booklist book = new Booklist();
                                JSONObject object=booksArray.getJSONObject(i);
                                book.setBookname(object.getString("book_name"));
                                book.setBookid(object.getString("book_id"));
                                book.setPdflink(object.getString("pdf_link"));
                                book.setMedium(object.getString("medium"));
                                book.setSubjectId(object.getString("subject_id"));
                                book.setChaptername(object.getString("chapter_name"));
                                book.setSubjectname(object.getString("subject_name"));

                                searchBooks.add(book);
                            }

                            if (BooksPage.this!=null) {
                                // An empty result hides the list and shows the page's no-data
                                // text.
                                if (searchBooks.size() != 0) {
                                    noDataText.setVisibility(View.GONE);
                                    searchRecycler.setVisibility(View.VISIBLE);
                                    // setHasFixedSize tells the RecyclerView that content changes
                                    // do not alter its own size, so it can skip relayout of
                                    // itself.
                                    searchRecycler.setHasFixedSize(true);
                                    BookSearchAdapter adapter = new BookSearchAdapter(searchBooks);
                                    searchRecycler.setAdapter(adapter);

                                } else {
                                    noDataText.setVisibility(View.VISIBLE);
                                    searchRecycler.setVisibility(View.GONE);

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
                // The stale-url check is not applied here, so a failure of an older request still
                // shows this toast.
                Toast.makeText(BooksPage.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Same policy as loadSpinnerData: 30 s for the first try and 60 s for the single retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        requestQueue.add(stringRequest);
    }
    /**
     * Full load of subjects and books for the current state, class and subsource; rebuilds the
     * grouped list and the subject checkboxes. Shares requestQueue and lastUrl with
     * loadSearchTopic.
     */
    private void loadSpinnerTopic(String url) {
        Log.e("urlll",url);
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        lastUrl = url;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!url.equals(lastUrl)) return;
                        // Cleared before parsing starts, so a reply that is not JSON leaves both
                        // subject lists empty while the old rows stay on screen.
                        subjectIds.clear();
                        subjectNames.clear();
                        // Fresh lists per reply, handed to the new BookSubjectAdapter.
                        List<String> bookSubjectNames=new ArrayList<>();
                        List<Integer>bookSubjectIds=new ArrayList<>();
                        bookSubjectNames.clear();
                        bookSubjectIds.clear();
                        try {
                            JSONObject obj=new JSONObject(response);

                            // Cleared once the reply parses, just before the books are read again
                            // from books_list.
                            allBooks.clear();
                            JSONArray subjectArray=obj.getJSONArray("subject_list");
                            for (int i=0;i<subjectArray.length();i++){
                                JSONObject object=subjectArray.getJSONObject(i);
                                String subjectName=object.getString("subject_name");
                                int subjectId=object.getInt("subject_id");

                                subjectNames.add(subjectName);
                                subjectIds.add(subjectId);


                            }



                            JSONArray booksArray=obj.getJSONArray("books_list");
                            for (int i=0;i<booksArray.length();i++){
                                Booklist book = new Booklist();
                                JSONObject object=booksArray.getJSONObject(i);
                                book.setBookname(object.getString("book_name"));
                                book.setBookid(object.getString("book_id"));
                                book.setPdflink(object.getString("pdf_link"));
                                book.setMedium(object.getString("medium"));
                                book.setSubjectId(object.getString("subject_id"));
                                book.setChaptername(object.getString("chapter_name"));
                                allBooks.add(book);
                            }
                            // keep only the subjects that have at least one book
                            for (int i=0;i<subjectIds.size();i++){
                                int count=0;
                                for (int j=0;j<allBooks.size();j++){
                                    // parseInt needs a numeric subject_id, and a
                                    // NumberFormatException is not handled by the JSONException
                                    // catch. The right side is unboxed, so == compares values.
                                    if (Integer.parseInt(allBooks.get(j).getSubjectId())==(subjectIds.get(i))) {
                                        if (count == 0) {
                                            bookSubjectIds.add(subjectIds.get(i));
                                            bookSubjectNames.add(subjectNames.get(i));
                                            count++;
                                        }

                                    }
                                }
                            }

                            if (BooksPage.this!=null){
                                // bookSubjectIds holds only subjects with books, so an empty list means
                                // there is nothing to show even when subjects came back.
                                if (bookSubjectIds.size()!=0) {
                                    noDataText.setVisibility(View.GONE);
                                    topicRecycler.setVisibility(View.VISIBLE);
                                    topicRecycler.setHasFixedSize(true);
                                    BookSubjectAdapter subjectAdapter = new BookSubjectAdapter(bookSubjectIds, bookSubjectNames);
                                    topicRecycler.setAdapter(subjectAdapter);
                                    // Old checkboxes are removed first so repeated loads do not
                                    // stack them. One box is built per subject, including subjects
                                    // with no books.
                                    subjectFilterLayout.removeAllViews();
                                    CheckBox[] checkBoxes=new CheckBox[subjectNames.size()];
                                    for (int i=0;i<subjectNames.size();i++){
                                        checkBoxes[i]=new CheckBox(BooksPage.this);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params.topMargin = 10;
                                        params.bottomMargin = 10;

                                        checkBoxes[i].setLayoutParams(params);
                                        checkBoxes[i].setText(subjectNames.get(i));
                                        subjectFilterLayout.addView(checkBoxes[i]);
                                        // A one-element array and a final copy of i are used
                                        // because an anonymous listener may only capture
                                        // effectively final locals, yet the flag must flip.
                                        boolean[] selected={false};
                                        int finalI = i;
                                        checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The listener keeps its own flag instead of reading
                                                // isChecked; a click also toggles the CheckBox, so
                                                // both stay in step while clicks are the only
                                                // change.
                                                if (!selected[0]){
                                                    selectedSubjectIds.add(subjectIds.get(finalI));
                                                    selected[0] =true;
                                                }else{
                                                    // Removing through the iterator avoids the
                                                    // ConcurrentModificationException that list.remove
                                                    // inside a for-each would throw, and drops every
                                                    // copy of this id.
                                                    for (Iterator<Integer> iter = selectedSubjectIds.iterator(); iter.hasNext(); ) {
                                                        if (iter.next().equals(subjectIds.get(finalI))){
                                                            iter.remove();
                                                        }

                                                    }
                                                    selected[0] =false;
                                                }
                                            }
                                        });

                                    }

                                } else {
                                    // With no subject holding a book, both lists are hidden and
                                    // only the no-data text remains.
                                    noDataText.setVisibility(View.VISIBLE);
                                    topicRecycler.setVisibility(View.GONE);
                                    searchRecycler.setVisibility(View.GONE);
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
                // Shown for any failed load, even one whose url is no longer lastUrl.
                Toast.makeText(BooksPage.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Same 30 s first try and 60 s single retry as the other loads.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));

        requestQueue.add(stringRequest);
    }
}
