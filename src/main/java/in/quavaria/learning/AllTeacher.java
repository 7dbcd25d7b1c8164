/*
 * Shows the teachers for the user's state in a fragment. It reads the user's id, state id and type
 * from ProfileDB, then uses Volley to load the subject filters and the teacher list, which appear
 * 20 at a time in a RecyclerView inside a NestedScrollView. A submitted search, the Apply button
 * and scrolling to the bottom each build a teacher-list URL from search_item, selectedCID and
 * selectedSID and call getUserDetails. That method parses the reply into the shared teachers and
 * classSubjects lists, while pos and total decide which slice is appended and whether another page
 * is asked for. Tapping a row's arrow calls showprofile, which swaps the list for a detail pane
 * and wires its contact, video and booking buttons.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllTeacher extends Fragment {
    RecyclerView recyclerView;
    TeacherAdapter teacherAdapter;
    /**
     * The same list object is handed to every TeacherAdapter, so clearing or appending here
     * changes what the adapter shows once the list is bound again.
     */
    List<TeacherList> teachers = new ArrayList<>();
    /**
     * One row per class-subject pair of every loaded teacher. Each row's pos is the index of its
     * teacher in teachers, which is how showprofile gathers one teacher's classes.
     */
    List<TeacherList> classSubjects = new ArrayList<>();
    TextView rating, username,userid, state, description, texperience, linst, lcan, classtab,subjecttab, classsub,videourl,applyfilter;
    RelativeLayout relativeLayout;
    LinearLayout layout_1, layout_2;
    ImageView img, arrow, stateplus, linstplus, lcanplus, expplus, clssubplus, filterimg,share;
    Button booknow;
    ScrollView filterview;
    ProgressBar pb;
    /**
     * pos is the index in the server's teacher_list where the next page starts. total is that
     * list's length from the last reply, so scrolling stops asking once teachers holds total
     * entries.
     */
    int pos = 0, total = 0;
    TextView intro, whatsappnumber, nodata;
    /**
     * Read once from the profile database in onCreateView. userID is sent by SubmitServer, and
     * type decides whether showprofile shows the booking button.
     */
    String userID, state_id, resStatus, resMessage;
    int type;
    HttpResponse http_response;
    ProfileDB profileDB;
    SearchView searchView;
    /**
     * Text of the last submitted search. Applying filters empties it, and every later page sends
     * it again.
     */
    String search_item;
    // True from a page request made on scrolling until its reply, so that one page is asked once.
    boolean pageLoading = false;
    NestedScrollView scrollView;
    /**
     * subjectIDs and subject are filled together from the subject_list reply, so index j names the
     * same subject in both.
     */
    List<Integer> subjectIDs = new ArrayList<>();
    List<String> subject = new ArrayList<>();
    List<Integer> classIDs = new ArrayList<>();
    List<String> classLabels = new ArrayList<>();
    LinearLayout classFilterList, subjectFilterList;
    /**
     * Ids ticked in the filter panel, in the order they were ticked; they become the class_ids and
     * subject_ids query values.
     */
    List<Integer> selectedCID = new ArrayList<>();
    List<Integer> selectedSID = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_teachers, container, false);

        profileDB = new ProfileDB(getContext());

        classtab = view.findViewById(R.id.classtext);
        videourl = view.findViewById(R.id.videourl);
        share = view.findViewById(R.id.share);
        applyfilter = view.findViewById(R.id.applyfilter);
        subjecttab = view.findViewById(R.id.subjecttext);
        classFilterList = view.findViewById(R.id.filterlistclass);
        subjectFilterList = view.findViewById(R.id.filterlistsubject);
        scrollView = view.findViewById(R.id.nested);
        filterview = view.findViewById(R.id.filterview);
        nodata = view.findViewById(R.id.nodata);
        layout_1 = view.findViewById(R.id.layout_1);
        layout_2 = view.findViewById(R.id.layout_2);
        filterimg = view.findViewById(R.id.filter);
        relativeLayout = view.findViewById(R.id.relative);
        teachers.clear();
        classSubjects.clear();
        // A new view starts from the first teacher with no search and no filter ticked, as its
        // search box and filter boxes show, so later pages match the first one.
        pos = 0;
        search_item = "";
        selectedCID.clear();
        selectedSID.clear();
        // Connectivity is checked once here, and the listeners below reuse this captured value for
        // every later request.
        Boolean isConnected = ConnectivityReceiver.isConnected();
        pb = view.findViewById(R.id.pb);
        searchView = view.findViewById(R.id.searchV);
        recyclerView = view.findViewById(R.id.recycleView);
        rating = view.findViewById(R.id.rating);
        username = view.findViewById(R.id.username);
        userid = view.findViewById(R.id.userid);
        whatsappnumber = view.findViewById(R.id.whatsappnumber);
        intro = view.findViewById(R.id.intro);
        description = view.findViewById(R.id.description);
        texperience = view.findViewById(R.id.texperience);
        linst = view.findViewById(R.id.linst);
        lcan = view.findViewById(R.id.lcan);
        state = view.findViewById(R.id.state);
        classsub = view.findViewById(R.id.clssub);
        img = view.findViewById(R.id.img);
        arrow = view.findViewById(R.id.arrow);
        expplus = view.findViewById(R.id.expplus);
        linstplus = view.findViewById(R.id.linstplus);
        lcanplus = view.findViewById(R.id.lcanplus);
        stateplus = view.findViewById(R.id.stateplus);
        clssubplus = view.findViewById(R.id.clssubplus);
        booknow = view.findViewById(R.id.booknow);
        // Nested scrolling is off so that the outer NestedScrollView does the scrolling, which the
        // scroll listener below measures.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        applyfilter = view.findViewById(R.id.applyfilter);

        // Reads the first row of the profile cursor, keeping column 0 as userID, column 7 as
        // state_id and column 3 as type. The cursor stays in use because the listeners below read
        // column 7 again for every URL they build.
        Cursor cursor = profileDB.getUserID();
        cursor.moveToNext();
        userID = cursor.getString(0);
        state_id = cursor.getString(7);
        type = cursor.getInt(3);
        if (isConnected) {
            // The filter lists are emptied before loadFilters appends to them, so a new view does
            // not repeat entries left over from an earlier one.
            classIDs.clear();
            classLabels.clear();
            subjectIDs.clear();
            subject.clear();
            String subjectListURL = "https://api.example/state_language/?state_id=" + state_id;
            // The filter request and the teacher request are queued one after the other, and
            // neither waits for the other's reply.
            loadFilters(subjectListURL);
            //now proceed to get server data
            String allLanguageTeacherURL = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7);
            getUserDetails(allLanguageTeacherURL);
        } else {
            pb.setVisibility(View.GONE);
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // Expands the search box, drops its focus so the keyboard does not open, and empties its
        // text.
        searchView.setIconified(false);
        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Starts a new list from the first teacher for the submitted text and the ticked
                // classes and subjects. The four branches differ only in their filter values: a
                // joined id list when a side is ticked, 0 for an empty side when the other side is
                // ticked, and no filter parameters at all when neither is.
                pb.setVisibility(View.VISIBLE);
                search_item = query;
                if (isConnected) {
                    teachers.clear();
                    pos = 0;
                    // Each id is added with a leading comma, and substring(1) drops the first
                    // comma: ticking 3 and then 5 gives ",3,5" and then "3,5". substring(1) is
                    // only reached when the list is non-empty.
                    String joinedSubjectIds = "", joinedClassIds = "";
                    for (int ii = 0; ii < selectedCID.size(); ii++) {
                        joinedClassIds += "," + String.valueOf(selectedCID.get(ii));
                    }
                    for (int ii = 0; ii < selectedSID.size(); ii++) {
                        joinedSubjectIds += "," + String.valueOf(selectedSID.get(ii));
                    }
                    if (selectedCID.size() != 0 & selectedSID.size() != 0) {
                        if (isConnected) {
                            teachers.clear();
                            // Uri.encode makes spaces and symbols in the typed text fit in the
                            // query string.
                            String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(query) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=" + joinedSubjectIds.substring(1);
                            getUserDetails(url);
                        } else
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    } else if (selectedCID.size() != 0 & selectedSID.size() == 0) {
                        if (isConnected) {
                            teachers.clear();
                            String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(query) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=0";
                            getUserDetails(url);
                        } else
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    } else if (selectedCID.size() == 0 & selectedSID.size() != 0) {
                        if (isConnected) {
                            teachers.clear();
                            String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(query) + "&class_ids=0&subject_ids=" + joinedSubjectIds.substring(1);
                            getUserDetails(url);
                        } else
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    } else {
                        if (isConnected) {
                            teachers.clear();
                            String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(query);
                            getUserDetails(url);
                        } else
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pb.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Typing alone changes nothing; only a submit sends a request.
                return true;
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The last child is the scroll content, and diff is how far its bottom lies below
                // the visible area, so 0 means the view is scrolled fully down. For example, a
                // content bottom of 2400, a height of 800 and a scrollY of 1600 give 0.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

                // load the next page once the bottom is reached
                if (diff == 0) {
                    if (teachers.size() < total && !pageLoading) {
                        pageLoading = true;
                        pb.setVisibility(View.VISIBLE);
                        // The next page starts right after the teachers already shown. With 20
                        // loaded and total 45, pos becomes 20 and the reply adds indexes 20 to 39.
                        pos = teachers.size();
                        String joinedSubjectIds = "", joinedClassIds = "";
                        for (int ii = 0; ii < selectedCID.size(); ii++) {
                            joinedClassIds += "," + String.valueOf(selectedCID.get(ii));
                        }
                        for (int ii = 0; ii < selectedSID.size(); ii++) {
                            joinedSubjectIds += "," + String.valueOf(selectedSID.get(ii));
                        }
                        if (selectedCID.size() != 0 & selectedSID.size() != 0) {
                            if (isConnected) {
                                String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(search_item) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=" + joinedSubjectIds.substring(1);
                                getUserDetails(url);
                            } else {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else if (selectedCID.size() != 0 & selectedSID.size() == 0) {
                            if (isConnected) {
                                String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(search_item) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=0";
                                getUserDetails(url);
                            } else {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else if (selectedCID.size() == 0 & selectedSID.size() != 0) {
                            if (isConnected) {
                                String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(search_item) + "&class_ids=0&subject_ids=" + joinedSubjectIds.substring(1);
                                getUserDetails(url);
                            } else {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (isConnected) {
                                // With nothing ticked, this branch sends class_ids=0 and
                                // subject_ids=0 together with the saved search text.
                                String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&search_item=" + Uri.encode(search_item) + "&class_ids=0&subject_ids=0";
                                getUserDetails(url);
                            } else {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });

        // Applying filters hides the filter panel and loads the list again with the selected class
        // and subject ids. The search text is not included here, nor in the later pages.
        applyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("selected language", String.valueOf(selectedCID));
                Log.e("selected subject", String.valueOf(selectedSID));
                layout_1.setVisibility(View.VISIBLE);
                filterview.setVisibility(View.GONE);
                // A filtered list starts again from its first teacher.
                pos = 0;
                search_item = "";
                String joinedSubjectIds = "", joinedClassIds = "";
                for (int ii = 0; ii < selectedCID.size(); ii++) {
                    joinedClassIds += "," + String.valueOf(selectedCID.get(ii));
                }
                for (int ii = 0; ii < selectedSID.size(); ii++) {
                    joinedSubjectIds += "," + String.valueOf(selectedSID.get(ii));
                }
                if (selectedCID.size() != 0 & selectedSID.size() != 0) {
                    if (isConnected) {
                        // teachers is emptied only when the request is actually sent, so with no
                        // connection the old list stays on screen.
                        teachers.clear();
                        String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=" + joinedSubjectIds.substring(1);
                        getUserDetails(url);
                    } else
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                } else if (selectedCID.size() != 0 & selectedSID.size() == 0) {
                    if (isConnected) {
                        teachers.clear();
                        String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&class_ids=" + joinedClassIds.substring(1) + "&subject_ids=0";
                        getUserDetails(url);
                    } else
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                } else if (selectedCID.size() == 0 & selectedSID.size() != 0) {
                    if (isConnected) {
                        teachers.clear();
                        String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7) + "&class_ids=0&subject_ids=" + joinedSubjectIds.substring(1);
                        getUserDetails(url);
                    } else
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    if (isConnected) {
                        teachers.clear();
                        String url = "https://api.example/teacher_details_doubts/?state_id=" + cursor.getString(7);
                        getUserDetails(url);
                    } else
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        filterimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter panel replaces the list area until Apply is pressed.
                layout_1.setVisibility(View.GONE);
                filterview.setVisibility(View.VISIBLE);
            }
        });

        classtab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab switch: the chosen tab turns blue and shows its check-box list, while the
                // other tab turns black and its list is hidden.
                classtab.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                subjecttab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                classFilterList.setVisibility(View.VISIBLE);
                subjectFilterList.setVisibility(View.GONE);
            }
        });
        subjecttab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classtab.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                subjecttab.setTextColor(ContextCompat.getColor(getContext(), R.color.blue));
                classFilterList.setVisibility(View.GONE);
                subjectFilterList.setVisibility(View.VISIBLE);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a plain-text share message. The introduction line is added only when
                // videourl holds a video id, that is, it is neither empty nor the text null.
                // showprofile sets videourl, so before any profile is opened it holds the layout's
                // own text. Any exception here is caught and ignored, so a failed share shows
                // nothing.
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String shareMessage = "";
                    shareMessage = "\nHey There,\nTryout this learning and teaching app for Teachers and Students, where teachers can teach the students in their own language.\nThousands of lectures and hundreds of Books are available for free in their Native language.\nSo download now and start learning from home.\n\n" + "https://play.google.com/store/apps/details?id=in.quavaria.learning\n\n";
                    shareMessage = shareMessage + "\n" + (!videourl.getText().toString().trim().equals("null") & videourl.getText().toString().trim().length() != 0 ? "Watch this Introduction of Educator " + username.getText().toString().trim() + "\n\n\nhttps://www.youtube.com/watch?v=" + videourl.getText().toString().trim() : "");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
            }
        });
        return view;
    }

    /*GETTING DETAILS FROM URL*/
    private void getUserDetails(String url) {
        // Fetches the teacher list for url and appends one page of up to 20 teachers, starting at
        // pos, to teachers, with their class-subject rows going to classSubjects. It then sets a
        // new adapter. Each call builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first, so a reply that fails to parse still lets scrolling ask again.
                pageLoading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("teacher_list");
                    // The reply carries the whole matching list. total is its full length, and
                    // each call uses only a 20-item slice of it.
                    total = jsonArray.length();
                    // A fresh list (pos 0) drops the class-subject rows of the previous one, whose
                    // indexes would otherwise match the new teachers' positions.
                    if (pos == 0) classSubjects.clear();
                    // take the next page of up to 20 teachers starting at pos
                    for (int i = pos; i < (20 + pos); i++) {
                        // The last page is shorter: with 45 teachers and pos 40, only indexes 40
                        // to 44 pass this check.
                        if (i < jsonArray.length()) {
                            JSONObject teacherObject = jsonArray.getJSONObject(i);
                            TeacherList teacher = new TeacherList();
                            teacher.setTeachername(teacherObject.getString("username"));
                            teacher.setRating(teacherObject.getString("rating"));
                            teacher.setAbout(teacherObject.getString("description"));
                            teacher.setStates(teacherObject.getString("states"));
                            teacher.setWhatsappnumber(teacherObject.getString("whatsapp_number"));
                            teacher.setUrl(teacherObject.getString("user_image"));
                            teacher.setLanguageinstructed(teacherObject.getString("l_of_inst"));
                            teacher.setLanguagescanspeak(teacherObject.getString("l_can_speak"));
                            teacher.setTexpYear(teacherObject.getString("t_exp_year"));
                            teacher.setTexpMonth(teacherObject.getString("t_exp_month"));
                            teacher.setUserid(teacherObject.getString("uid"));
                            teacher.setUniqueid(teacherObject.getString("unique_id"));
                            teacher.setVideourl(teacherObject.getString("video_url"));
                            // Every class-subject entry of this teacher becomes its own
                            // TeacherList row in classSubjects, holding only the class id, class
                            // name and subject name.
                            JSONArray classSubjectArray = teacherObject.getJSONArray("class_subjects");
                            for (int k = 0; k < classSubjectArray.length(); k++) {
                                JSONObject classSubjectObject = classSubjectArray.getJSONObject(k);
                                TeacherList classSubject = new TeacherList();
                                classSubject.setClassid(classSubjectObject.getString("class_id"));
                                classSubject.setClassname(classSubjectObject.getString("class_name"));
                                classSubject.setSubjecttoteach(classSubjectObject.getString("subject_name"));
                                // The row records i, the teacher's index in the reply. Pages are
                                // appended in order from pos, which equals teachers.size(), so i
                                // is also the teacher's index in teachers.
                                classSubject.setPos(i);
                                classSubjects.add(classSubject);
                            }
                            teachers.add(teacher);
                        }
                    }
                    pb.setVisibility(View.GONE);
                    if (teachers.size() != 0) {
                        nodata.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.VISIBLE);
                        // A new adapter over the same two lists is set after every page, so the
                        // RecyclerView binds the whole list again.
                        teacherAdapter = new TeacherAdapter(teachers, classSubjects);
                        recyclerView.setAdapter(teacherAdapter);
                    } else {
                        // An empty result hides the list area and shows the no-data text instead.
                        relativeLayout.setVisibility(View.GONE);
                        nodata.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // On a parse error nothing more is added, and the progress bar stays as it
                    // was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                pageLoading = false;
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt may take up to 30 seconds; the retry count and backoff use Volley's
        // defaults.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    private void loadFilters(String url) {
        // Fetches the state's subjects, fixes the classes at 1 to 12, and adds one check box per
        // subject and per class to the two filter lists. Ticking a box only changes selectedSID or
        // selectedCID; the teacher list reloads when Apply is pressed or a search is submitted.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left is dropped.
                if (getContext() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("subject_list");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject subjectObject = jsonArray.getJSONObject(j);
                        String subjectName = subjectObject.getString("subject_name");
                        int id = subjectObject.getInt("subject_id");
                        subject.add(subjectName);
                        subjectIDs.add(id);
                    }
                    // Class filters are the fixed values 1 to 12, labelled "1st", "2nd", "3rd",
                    // then "4th" to "12th". classIDs and classLabels share the same index.
                    for (int j = 1; j <= 12; j++) {
                        classIDs.add(j);
                        if (j == 1) {
                            classLabels.add("1st");
                        } else if (j == 2) {
                            classLabels.add("2nd");
                        } else if (j == 3) {
                            classLabels.add("3rd");
                        } else {
                            classLabels.add(j + "th");
                        }
                    }
                    // Boxes are appended to subjectFilterList, which is not emptied here, so they
                    // go after any views already in it.
                    CheckBox[] subjectCB = new CheckBox[subject.size()];
                    for (int j = 0; j < subject.size(); j++) {
                        subjectCB[j] = new CheckBox(getContext());
                        // index is copied into a final local, so each listener refers to its own
                        // box's position in subjectIDs.
                        final int index = j;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 10;
                        layoutParams.bottomMargin = 10;
                        subjectCB[j].setLayoutParams(layoutParams);
                        subjectCB[j].setText(subject.get(j));
                        subjectFilterList.addView(subjectCB[j]);
                        // checked tracks this box's own state and flips on every click. The first
                        // click adds the id, and the next one removes every copy of it from the
                        // selection.
                        final boolean[] checked = {false};
                        subjectCB[j].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!checked[0]) {
                                    selectedSID.add(subjectIDs.get((index)));
                                    checked[0] = true;
                                } else {
                                    Iterator<Integer> i = selectedSID.iterator();
                                    while (i.hasNext()) {
                                        int id = i.next();
                                        if (id == subjectIDs.get((index)))
                                            i.remove();
                                    }
                                    checked[0] = false;
                                }
                            }
                        });
                    }
                    // The class boxes mirror the subject boxes: label from classLabels, id from
                    // classIDs at the same index, and the selection kept in selectedCID.
                    CheckBox[] classCB = new CheckBox[classLabels.size()];
                    for (int j = 0; j < classLabels.size(); j++) {
                        classCB[j] = new CheckBox(getContext());
                        final int index = j;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 10;
                        layoutParams.bottomMargin = 10;
                        classCB[j].setLayoutParams(layoutParams);
                        classCB[j].setText(classLabels.get(j));
                        classFilterList.addView(classCB[j]);
                        // Same toggle as the subject boxes, applied to selectedCID.
                        final boolean[] checked = {false};
                        classCB[j].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!checked[0]) {
                                    selectedCID.add(classIDs.get((index)));
                                    checked[0] = true;
                                } else {
                                    Iterator<Integer> i = selectedCID.iterator();
                                    while (i.hasNext()) {
                                        int id = i.next();
                                        if (id == classIDs.get((index)))
                                            i.remove();
                                    }
                                    checked[0] = false;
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
                // A failure is printed and, while the fragment is still attached, shown as a
                // toast; no check boxes are added.
                error.printStackTrace();
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    /**
     * Binds each teacher's name, rating and picture to a row, and tapping the row's arrow opens
     * that teacher's profile. It holds references to the fragment's own two lists.
     */
    private class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.MyViewHolder> {
        List<TeacherList> teacherLists, classSubjects;

        public TeacherAdapter(List<TeacherList> teacherLists, List<TeacherList> classSubjects) {
            this.teacherLists = teacherLists;
            this.classSubjects = classSubjects;
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.all_teacher_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            int[] pos = new int[1];
            TextView nameTV = holder.nameTV;
            TextView ratingTV = holder.ratingTV;
            CircleImageView profileImg = holder.profileImage;
            nameTV.setText(teacherLists.get(position).getTeachername());
            ratingTV.setText(teacherLists.get(position).getRating());
            // Any image name other than path is loaded with Picasso from the server's media path
            // into the circle view.
            if (!teacherLists.get(position).getUrl().equals("path"))
                Picasso.get().load("https://api.example/media/" + teacherLists.get(position).getUrl()).into(profileImg);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the bound index. It matches the teacher's index in teachers and
                    // the pos stored on that teacher's classSubjects rows.
                    showprofile(teacherLists, classSubjects, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return teacherLists.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView nameTV, ratingTV;
            CircleImageView profileImage;
            RelativeLayout relativeLayout;

            /**
             * Looks up the row's views once, so binding does not search the layout again.
             */
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                nameTV = itemView.findViewById(R.id.teachername);
                imageView = itemView.findViewById(R.id.arrow);
                relativeLayout = itemView.findViewById(R.id.teacherlayout);
                ratingTV = itemView.findViewById(R.id.rating);
                profileImage = itemView.findViewById(R.id.img);
            }
        }
    }

    /**
     * Fills the detail pane layout_2 from the teacher at position and hides the list.
     * classSubjectList is scanned for rows whose pos equals position to build the classes text,
     * and the contact, video, back and booking buttons are wired for this teacher.
     */
    private void showprofile(List<TeacherList> teacherList, List<TeacherList> classSubjectList, int position) {
        layout_2.setVisibility(View.VISIBLE);
        layout_1.setVisibility(View.GONE);
        if (!teacherList.get(position).getUrl().equals("path"))
            Picasso.get().load("https://api.example/media/" + teacherList.get(position).getUrl()).into(img);
        rating.setText(teacherList.get(position).getRating());
        username.setText(teacherList.get(position).getTeachername());
        videourl.setText(teacherList.get(position).getVideourl());
        userid.setText("User Id -" + teacherList.get(position).getUniqueid());
        whatsappnumber.setText(teacherList.get(position).getWhatsappnumber());
        description.setText(teacherList.get(position).getAbout());
        // The language values lose their first two and last two characters: a 9-character value
        // keeps its characters at indexes 2 to 6.
        linst.setText(teacherList.get(position).getLanguageinstructed().substring(2, teacherList.get(position).getLanguageinstructed().length() - 2));
        lcan.setText(teacherList.get(position).getLanguagescanspeak().substring(2, teacherList.get(position).getLanguagescanspeak().length() - 2));
        state.setText(teacherList.get(position).getStates());
        // For example, a year value of 3 and a month value of 4 show as 3 Year  - 4 Months.
        texperience.setText(teacherList.get(position).getTexpYear() + " Year  - " + teacherList.get(position).getTexpMonth() + " Months ");
        String classesToTeach = "";
        for (int i = 0; i < classSubjectList.size(); i++) {
            // Each matching row adds one line of the form Class name : subject, so a teacher with
            // two class-subject pairs shows two lines.
            if (classSubjectList.get(i).getPos() == position) {
                classesToTeach += "Class " + classSubjectList.get(i).getClassname() + " : " + classSubjectList.get(i).getSubjecttoteach() + "\n";
            }
        }
        whatsappnumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a message to the stored number with the smsto scheme, limited to the
                // WhatsApp package and wrapped in a chooser.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + teacherList.get(position).getWhatsappnumber()));
                intent.setPackage("com.whatsapp");
                startActivity(Intent.createChooser(intent, ""));
            }
        });
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasVideoId = !videourl.getText().toString().trim().equals("null") & videourl.getText().toString().trim().length() != 0;
                String watchLink = hasVideoId ? "https://www.youtube.com/watch?v=" + videourl.getText().toString().trim() : "";
                // The video id is first offered to an app handling the vnd.youtube scheme. If no
                // activity accepts it, the same id is opened as a web watch page.
                Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videourl.getText().toString().trim()));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videourl.getText().toString().trim()));
                try {
                    //if app is installed, goes to app
                    startActivity(appIntent);
                } catch (ActivityNotFoundException exception) {
                    //else, goes to browser
                    startActivity(webIntent);
                }
            }
        });

        classsub.setText(classesToTeach);
        // The booking button is shown only for a user type of 2 or 3.
        if (!(type == 2) & !(type == 3)) {
            booknow.setVisibility(View.GONE);
        } else {
            booknow.setVisibility(View.VISIBLE);
        }
        // The back arrow returns from the detail pane to the list.
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_2.setVisibility(View.GONE);
                layout_1.setVisibility(View.VISIBLE);
            }
        });
        booknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BookClassActivity receives the teacher's uid as educator_id and the name as
                // educator_name.
                startActivity(new Intent(getContext(), BookClassActivity.class).putExtra("educator_id", teacherList.get(position).getUserid()).putExtra("educator_name", teacherList.get(position).getTeachername()));
            }
        });
    }

    /**
     * Posts user_id and a teacher id as a multipart form on a background thread, then toasts the
     * server's message. Its string parameters are the URL, the teacher id and a third value kept
     * in extra. The calls run in this order: onPreExecute shows a blocking dialog, doInBackground
     * posts, and onPostExecute closes the dialog and reports.
     */
    private class SubmitServer extends AsyncTask {
        ProgressDialog progressDialog;
        String extra;

        @SuppressLint("WrongThread")
        protected String submitRequest(String... strings) {
            String url = strings[0];
            extra = strings[2];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("user_id", userID);
            builder.addTextBody("teacher_id", strings[1]);
            HttpEntity entity = builder.build();
            httpPost.setEntity(entity);
            try {
                // The reply's message and status are stored in the fragment's fields. status is
                // returned and becomes the result that onPostExecute receives.
                http_response = httpClient.execute(httpPost);
                String parsedResponse = EntityUtils.toString(http_response.getEntity());
                Log.e("response", "" + parsedResponse);
                JSONObject obj = new JSONObject(parsedResponse);
                resMessage = obj.getString("message");
                resStatus = obj.getString("status");
                return resStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any network or JSON failure ends here with null, which showResult reports as a
            // generic error.
            return null;
        }

        protected void showResult(String status) {
            super.onPostExecute(status);
            progressDialog.cancel();
            // A non-null status shows the server's own message, whatever that status says.
            if (status != null) {
                Toast.makeText(getContext(), "" + resMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] objects) {
            // The arguments given to execute arrive as one array and are cast back to String[] for
            // submitRequest.
            String[] data = (String[]) objects;
            return submitRequest(data);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getContext());
            // Not cancelable, so the user waits until showResult closes it after the reply.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            super.onPreExecute();
        }
    }
}
