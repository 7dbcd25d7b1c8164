/*
 * Shows one subject's learning content as either topics with videos or a list of books, fetched as
 * JSON over Volley, together with a live video search. onCreate reads the subject, class, state
 * and status ids from the intent, wires the views and queues a first load in video mode. The watch
 * and read buttons re-run loadSpinnerTopic in video mode (1) or book mode (2); it refills the
 * shared topic, book and video lists and hands them to a new TopicAdapter. Typing in the search
 * view calls loadSearchTopic, which fills searchResults for the inner SearchAdapter, whose rows
 * open PlayVideoActivity. Both loaders share one lazily built request queue, and Volley delivers
 * their replies on the main thread.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicList extends AppCompatActivity
{

    SearchView searchView;
    TextView subjectLabel,noDataText;
    Button backButton;
    Button readButton, watchButton;
    RecyclerView topicRecycler,searchRecycler;
    /**
     * Parallel lists: index k of topicNames names the topic whose id is at index k of topicIds.
     * Both hold every topic of the last reply, before any filtering.
     */
    List<String> topicNames = new ArrayList<>();
    List<Integer> topicIds = new ArrayList<>();
    /**
     * bookList and videoList are created once in onCreate and refilled in place by each load. The
     * same list objects go to every TopicAdapter, so an adapter sees whatever the latest load put
     * in them.
     */
    List<Booklist> bookList;
    List<VideoList> videoList;
    /**
     * Rows of the search list; SearchAdapter reads this field directly at bind time rather than
     * holding its own list.
     */
    List<VideoList> searchResults;
    /**
     * These defaults are replaced in onCreate from the intent extras before any request is built.
     */
    int subjectId = 0;
    int classId = 1;
    int stateId = 25;
    int statusId = 1;
    String subjectName = "";
    /**
     * Built on first use, then shared by both the topic loader and the search loader.
     */
    RequestQueue requestQueue;

    /**
     * Fetches the JSON at url and rebuilds the topic list. videoStatus 2 reads books and any other
     * value reads videos. viewStatus 1 picks the plain keys (book_list, video_list) and any other
     * value picks the _total variants.
     */
    private void loadSpinnerTopic(String url, final int videoStatus, final int viewStatus)
    {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // These are emptied before parsing, so they stay empty if the reply is not valid
                // JSON. bookList and videoList keep their old contents in that case, because they
                // are cleared only after the top-level object parses.
                topicNames.clear();
                topicIds.clear();
                List<String> showTopicNames = new ArrayList<>();
                List<Integer> showTopicIds = new ArrayList<>();

                showTopicIds.clear();
                showTopicNames.clear();

                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    videoList.clear();
                    bookList.clear();
                    // Every reply must carry topic_list, even in book mode. A missing key throws
                    // JSONException, and the catch below then sets no adapter and changes no
                    // visibility.
                    JSONArray array = jsonObj.getJSONArray("topic_list");
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject topicObject = array.getJSONObject(i);
                        String topicName = topicObject.getString("topic_name");
                        int topicId = topicObject.getInt("topic_id");

                        topicNames.add(topicName);
                        topicIds.add(topicId);
                    }

                    // In book mode the topics are parsed but not filtered, so showTopicIds and
                    // showTopicNames stay empty and the adapter works from bookList.
                    if(videoStatus == 2)
                    {
                        JSONArray listArray = null;
                        if(viewStatus == 1)
                        {
                             listArray = jsonObj.getJSONArray("book_list");
                        }
                        else
                        {
                             listArray = jsonObj.getJSONArray("book_list_total");
                        }

                        // Each book field is read with getString, so one missing key ends the
                        // parse of the whole reply, not just that book.
                        for (int j = 0; j < listArray.length(); j++)
                        {
                            Booklist book = new Booklist();
                            JSONObject listobj = listArray.getJSONObject(j);

                            book.setBookname(listobj.getString("book_name"));
                            book.setBookid(listobj.getString("book_id"));
                            book.setPdflink(listobj.getString("pdf_link"));
                            book.setMedium(listobj.getString("medium"));

                            bookList.add(book);
                        }

                    }
                    else
                    {
                        JSONArray listArray = null;
                        if(viewStatus == 1)
                        {
                            listArray = jsonObj.getJSONArray("video_list");
                        }
                        else
                        {
                            listArray = jsonObj.getJSONArray("video_list_total");
                        }

                        for (int j = 0; j < listArray.length(); j++)
                        {
                            VideoList video = new VideoList();
                            JSONObject listobj = listArray.getJSONObject(j);

                            video.setTitle(listobj.getString("title"));
                            video.setDescription(listobj.getString("description"));
                            video.setVideoid(listobj.getString("video_id"));
                            video.setRecorded_language(listobj.getString("recorded_language"));
                            video.setTopic_id(listobj.getString("topic_id"));
                            video.setStatus_id(listobj.getString("status_id"));
                            video.setRating(listobj.getString("rating"));
                            video.setSubject_name(listobj.getString("subject_name"));
                            video.setTopic_name(listobj.getString("topic_name"));
                            video.setClass_name(listobj.getString("class_name"));
                            video.setUploaded_by(listobj.getString("uploaded_by"));
                            video.setUploaded_by_id(listobj.getString("uploaded_by_id"));
                            video.setUpdatedon(listobj.getString("updated_on"));
                            // org.json returns a JSON null from getString as the text "null", so a
                            // missing count is stored as "0".
                            String views = listobj.getString("views");
                            if(views.equals("null"))
                            {
                                views = "0";
                            }
                            video.setViews(views);
                            videoList.add(video);
                        }

                        // keep only the topics that have at least one video
                        for (int k = 0; k < topicIds.size(); k++)
                        {
                            // isAvailable stops a topic from being added again when several videos
                            // share it, and the output keeps the topic_list order. For example,
                            // topics 3, 5 and 7 with videos on topics 5, 5 and 3 give the shown
                            // ids 3 and 5.
                            boolean isAvailable = false;
                            for (int l = 0; l < videoList.size(); l++)
                            {
                                VideoList v = videoList.get(l);
                                // topic_id arrives as a string and is parsed on every comparison.
                                // The inner loop runs over all videos for each topic, so the work
                                // is the number of topics times the number of videos.
                                int tId = Integer.parseInt(v.getTopic_id());
                                if(tId == topicIds.get(k) && isAvailable == false)
                                {
                                    showTopicIds.add(topicIds.get(k));
                                    showTopicNames.add(topicNames.get(k));
                                    isAvailable = true;
                                }
                            }
                        }

                    }



                    if(TopicList.this != null)
                    {
                        // Books show as one row (TopicAdapter mode 2), so they need no topic
                        // with videos.
                        if(showTopicIds.size() != 0 || videoStatus == 2)
                        {
                            noDataText.setVisibility(View.GONE);
                            topicRecycler.setVisibility(View.VISIBLE);
                            topicRecycler.setHasFixedSize(true);
                            // Fields are joined with '#' into one string for the adapter. For
                            // example, subject 4 named Maths, class 1, state 25 and viewStatus 1
                            // give "4#Maths#1#25#1".
                            String dataSpec = subjectId+"#"+subjectName+"#"+classId+"#"+stateId+"#"+viewStatus;

                            // A new adapter is built on every load. In video mode it gets the
                            // filtered names and ids, in book mode empty ones, and in both modes
                            // the shared bookList and videoList.
                            TopicAdapter adapter = new TopicAdapter(TopicList.this,showTopicNames, showTopicIds,dataSpec,videoStatus, bookList, videoList);
                            topicRecycler.setAdapter(adapter);
                        }
                        else
                        {
                            // Reached only in video mode when no topic has a video; the list is
                            // hidden and the no-data text is shown.
                            noDataText.setVisibility(View.VISIBLE);
                            topicRecycler.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e)
                {
                    // A parse failure is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                // Volley calls this once the retry policy below is used up. It covers timeouts and
                // HTTP error codes alike, and the same toast is shown in every case.
                Toast.makeText(TopicList.this,"Slow Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });

        // Sets a 30 s initial timeout, one retry and a backoff multiplier of 1.0. Volley grows the
        // timeout by timeout times multiplier, so the retry waits up to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Defers to the platform default; the back button wired in onCreate routes through here.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Requires the extras subject_id, class_id, state_id and status_id as decimal strings, because
     * each goes through Integer.parseInt, which throws on null or non-numeric text. subject_name
     * is used as given.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_lists);

        // The lists exist before any request is queued, so the response listener can clear and
        // refill them.
        bookList = new ArrayList<>();
        videoList = new ArrayList<>();
        searchResults = new ArrayList<>();

        searchView = findViewById(R.id.searchV);
        noDataText = findViewById(R.id.nodata);
        topicRecycler = findViewById(R.id.recycleV);
        searchRecycler = findViewById(R.id.recyclesearchV);
        subjectLabel = findViewById(R.id.subname);
        readButton = findViewById(R.id.btnread);
        watchButton = findViewById(R.id.btnwatch);
        // Watch starts highlighted because the first load below is in video mode; the two click
        // listeners swap these styles.
        watchButton.setBackgroundResource(R.drawable.button_bcblue2);
        readButton.setBackgroundResource(R.drawable.button_bc1);
        watchButton.setTextColor(Color.WHITE);
        readButton.setTextColor(Color.BLACK);

        String subjectIdStr = getIntent().getStringExtra("subject_id");
        subjectName = getIntent().getStringExtra("subject_name");
        String classIdStr = getIntent().getStringExtra("class_id");
        String stateIdStr = getIntent().getStringExtra("state_id");
        String statusIdStr = getIntent().getStringExtra("status_id");
        classId = Integer.parseInt(classIdStr);
        subjectId = Integer.parseInt(subjectIdStr);
        stateId = Integer.parseInt(stateIdStr);
        statusId = Integer.parseInt(statusIdStr);

        subjectLabel.setText(subjectName);
        String url = "";
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);


        // A selectedsubsoource of 0 picks the state-based endpoint. Any other value is sent as
        // subsource_id, and the state id is left out of that query.
        if(MyApplication.selectedsubsoource == 0)
        {
            url = "https://learnings.example/classes_subjects/?state_id="+stateId+"&class_id="+classId+"&subject_id="+subjectId;
        }
        else
        {
            url = "https://learnings.example/subsource_chapters/?subsource_id="+MyApplication.selectedsubsoource+"&class_id="+classId+"&subject_id="+subjectId;
        }


        // First load, in video mode, with statusId choosing between the plain and _total lists.
        // The reply arrives later on the main thread, after onCreate has returned and set up the
        // recyclers below.
        loadSpinnerTopic(url,1,statusId);

        watchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pressing watch again rebuilds the same URL as onCreate and reloads, even when
                // videos are already showing.
                watchButton.setBackgroundResource(R.drawable.button_bcblue2);
                readButton.setBackgroundResource(R.drawable.button_bc1);
                watchButton.setTextColor(Color.WHITE);
                readButton.setTextColor(Color.BLACK);


                String url2 = "";

                if(MyApplication.selectedsubsoource == 0)
                {
                    url2 = "https://learnings.example/classes_subjects/?state_id="+stateId+"&class_id="+classId+"&subject_id="+subjectId;
                }
                else
                {
                    url2 = "https://learnings.example/subsource_chapters/?subsource_id="+MyApplication.selectedsubsoource+"&class_id="+classId+"&subject_id="+subjectId;
                }

                loadSpinnerTopic(url2,1,statusId);

            }
        });


        readButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                readButton.setBackgroundResource(R.drawable.button_bcblue1);
                watchButton.setBackgroundResource(R.drawable.button_bc2);
                watchButton.setTextColor(Color.BLACK);
                readButton.setTextColor(Color.WHITE);
                // This URL always uses the state-based endpoint, whatever the selected subsource.
                // videoStatus 2 reads the books.
                String url2 = "https://learnings.example/classes_subjects/?state_id="+stateId+"&class_id="+classId+"&subject_id="+subjectId;
                // statusId is passed as viewStatus, so a status of 1 reads book_list and any other
                // value reads book_list_total.
                loadSpinnerTopic(url2,2,statusId);

            }
        });

        // Both recyclers use vertical linear layouts, and nested scrolling is turned off for each.
        topicRecycler.setLayoutManager(layoutManager);
        topicRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager searchLayoutManager = new LinearLayoutManager(this);
        searchRecycler.setLayoutManager(searchLayoutManager);
        searchRecycler.setNestedScrollingEnabled(false);

        backButton = (Button)findViewById(R.id.topic_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Logs the class id at error level before leaving; the log does not affect
                // navigation.
                Log.e("classtopic",String.valueOf(classId));
                onBackPressed();
            }
        });

        // The view is expanded but left without focus, and the query is emptied without
        // submitting. The listener is attached only after this, so the empty query set here never
        // reaches onQueryTextChange.
        searchView.setVisibility(View.VISIBLE);
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setQuery("",false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit adds nothing because each change of text already searches; returning
                // false lets the widget run its default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Every change in the text fires its own request. Only the reply for the text in
                // the field when it arrives fills the search list.
                if(newText.length() != 0)
                {
                    topicRecycler.setVisibility(View.GONE);
                    searchRecycler.setVisibility(View.VISIBLE);
                    // The text is percent-encoded with Uri.encode and kept as the last parameter,
                    // which loadSearchTopic relies on to match a reply to the current text. For
                    // example, "a b" is sent as search_item=a%20b.
                    String apiUrl = "https://learnings.example/search_videos/?subsource_id="+MyApplication.selectedsubsoource+"&class_id="+classId+"&subject_id="+subjectId+"&state_id="+stateId+"&search_item="+Uri.encode(newText);
                    loadSearchTopic(apiUrl);
                }
                else
                {
                    searchRecycler.setVisibility(View.GONE);
                    // Uses topicIds, the full list from the last load, to choose between the topic
                    // list and the no-data text, not the filtered list shown in video mode.
                    if(topicIds.size() != 0)
                    {
                        topicRecycler.setVisibility(View.VISIBLE);
                        noDataText.setVisibility(View.GONE);
                    }
                    else
                    {
                        topicRecycler.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                    }

                }
                return false;
            }
        });
    }

    /**
     * Fetches search results for one query URL into searchResults and shows them through a new
     * SearchAdapter. It shares the request queue, retry policy and error toast with
     * loadSpinnerTopic.
     */
    private void loadSearchTopic(String url)
    {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // A reply for text typed over or cleared since is dropped.
                if(!url.endsWith("&search_item="+Uri.encode(searchView.getQuery().toString())))
                    return;

                // Example of the check above: the text goes from "ma" to "mat", then the reply for
                // "ma" arrives. Its URL does not end with "&search_item=mat", so it is ignored,
                // and the later reply fills the list.
                try
                {
                    JSONObject jsonObj = new JSONObject(response);
                    // Cleared only after the reply parses as a JSON object. Adapters read this
                    // list directly, so any adapter already on screen shows the new contents at
                    // its next bind.
                    searchResults.clear();

                    // Search replies are read only from video_list; there is no book or _total
                    // variant here.
                    JSONArray searchListArray = jsonObj.getJSONArray("video_list");

                    for (int l = 0; l < searchListArray.length(); l++)
                    {
                        VideoList video = new VideoList();
                        JSONObject searchObject = searchListArray.getJSONObject(l);
                        video.setTitle(searchObject.getString("title"));
                        video.setDescription(searchObject.getString("description"));
                        video.setVideoid(searchObject.getString("video_id"));
                        video.setRecorded_language(searchObject.getString("recorded_language"));
                        video.setTopic_id(searchObject.getString("topic_id"));
                        video.setStatus_id(searchObject.getString("status_id"));
                        video.setRating(searchObject.getString("rating"));
                        video.setSubject_name(searchObject.getString("subject_name"));
                        video.setTopic_name(searchObject.getString("topic_name"));
                        video.setClass_name(searchObject.getString("class_name"));
                        video.setUploaded_by(searchObject.getString("uploaded_by"));
                        video.setUploaded_by_id(searchObject.getString("uploaded_by_id"));
                        video.setUpdatedon(searchObject.getString("updated_on"));
                        String views = searchObject.getString("views");
                        // Applies the same null-to-0 rule for view counts as the topic loader.
                        if(views.equals("null"))
                        {
                            views = "0";
                        }
                        video.setViews(views);
                        searchResults.add(video);
                    }

                    if(TopicList.this != null)
                    {
                        // An empty result shows the no-data text in place of the search list;
                        // onQueryTextChange has already hidden the topic list.
                        if(searchResults.size() != 0)
                        {
                            noDataText.setVisibility(View.GONE);
                            searchRecycler.setVisibility(View.VISIBLE);
                            searchRecycler.setHasFixedSize(true);

                            // SearchAdapter takes no arguments. As an inner class it reads
                            // searchResults and the activity's ids from the enclosing instance.
                            SearchAdapter adapter = new SearchAdapter();
                            searchRecycler.setAdapter(adapter);
                        }
                        else
                        {
                            noDataText.setVisibility(View.VISIBLE);
                            searchRecycler.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                Toast.makeText(TopicList.this,"Slow Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        requestQueue.add(stringRequest);

    }

    /**
     * Binds each row from searchResults at bind time; tapping a row's video icon opens
     * PlayVideoActivity for that video.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder>
    {

        @Override
        @NonNull
        public SearchAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
        {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_item,viewGroup,false);
            return new SearchAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final SearchAdapter.MyViewHolder myViewHolder, int i)
        {
            myViewHolder.title.setText(searchResults.get(i).getTitle());
            // The videoid view holds seven '#'-joined fields in this order: video id, uploader,
            // uploader id, rating, updated on, topic name and views. The click below forwards this
            // text unchanged as video_detail.
            myViewHolder.videoid.setText(searchResults.get(i).getVideoid()+"#"+searchResults.get(i).getUploaded_by()+"#"+searchResults.get(i).getUploaded_by_id()+"#"+searchResults.get(i).getRating()+"#"+searchResults.get(i).getUpdatedon()+"#"+searchResults.get(i).getTopic_name()+"#"+searchResults.get(i).getViews());
            myViewHolder.description.setText(searchResults.get(i).getDescription());
            String lang = "Language: "+searchResults.get(i).getRecorded_language();
            myViewHolder.recordedLang.setText(lang);
            String className = "Class - "+searchResults.get(i).getClass_name();
            myViewHolder.classname.setText(className);
            String uploadedBy = "By - "+searchResults.get(i).getUploaded_by();
            myViewHolder.uploadedby.setText(uploadedBy);

            // The thumbnail address is built from the video id on the public YouTube image host.
            // Picasso loads it in the background into the row's ImageView.
            String videoThumbnail = "https://img.youtube.com/vi/" + searchResults.get(i).getVideoid() + "/0.jpg";
            Picasso.get().load(videoThumbnail).into(myViewHolder.thumbnail);

            // Captured at bind time so the click uses this row's language. The other extras are
            // read back from the row's text views at click time.
            final String recordedLanguage = searchResults.get(i).getRecorded_language();
            myViewHolder.videoIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(TopicList.this, PlayVideoActivity.class);
                    // The data extra packs the same five fields as the topic adapter's dataSpec.
                    // Its last slot is statusId, the same value loadSpinnerTopic receives as
                    // viewStatus.
                    intent.putExtra("data", subjectId+"#"+subjectName+"#"+classId+"#"+stateId+"#"+statusId);
                    intent.putExtra("video_detail", myViewHolder.videoid.getText().toString());
                    intent.putExtra("title", myViewHolder.title.getText().toString());
                    intent.putExtra("description", myViewHolder.description.getText().toString());
                    intent.putExtra("record_lang", recordedLanguage);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // Counts the live list, so the count changes as soon as searchResults is cleared or
            // refilled.
            return searchResults.size();
        }

        /**
         * Looks up each child view once per inflated row, so binding only sets text, images and
         * the click listener.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder
        {

            TextView title, description, videoid, recordedLang, classname, uploadedby;
            ImageView thumbnail, videoIcon;
            public MyViewHolder(@NonNull View itemView)
            {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                description = itemView.findViewById(R.id.description);
                videoid = itemView.findViewById(R.id.videoid);
                recordedLang = itemView.findViewById(R.id.recordedlang);
                classname = itemView.findViewById(R.id.class_name);
                uploadedby = itemView.findViewById(R.id.uploadedby);
                thumbnail = itemView.findViewById(R.id.appid);
                videoIcon = itemView.findViewById(R.id.videoic);

            }
        }
    }
}
