/*
 * Lets a student request a topic by picking a class, a subject and a chapter from three linked
 * spinners and typing a description. Classes are built locally; choosing a class fetches that
 * class's subjects with a Volley GET, choosing a subject fetches its topics, and choosing a
 * chapter only records its id. Each spinner's names and ids sit in parallel static lists whose
 * index 0 is a placeholder with id 0, meaning nothing is chosen. Submitting checks that all four
 * inputs are filled, then an AsyncTask posts a multipart form off the main thread behind a
 * progress dialog. On a parsed reply it resets the form and refreshes the pager adapter held by
 * RequestTopicAtivity.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.ArrayList;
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

public class RequestForTopics extends Fragment implements AdapterView.OnItemSelectedListener {

    Spinner classSpinner;
    Spinner subjectSpinner;
    Spinner chapterSpinner;

    Button submitButton;

    EditText descriptionInput;

    ProfileDB profileDb;
    /**
     * Static, so every instance of this fragment shares these lists. Each name list runs parallel
     * to the id list below it, and a spinner position indexes both.
     */
    public static List<String> className = new ArrayList<>();
    public static List<Integer> classID = new ArrayList<>();

    public static List<String> subjectName = new ArrayList<>();
    public static List<Integer> subjectID = new ArrayList<>();

    public static List<String> chapterName = new ArrayList<>();
    public static List<Integer> chapterID = new ArrayList<>();

    /**
     * Zero means the placeholder is selected. The submit button needs all three to be non-zero.
     */
    int selectedSubjectId = 0;
    int selectedClassId = 0;
    int selectedChapterId = 0;

    /**
     * Both are read from the profile cursor in onCreateView. stateId goes into every subject and
     * topic query, and userId goes into the submission.
     */
    int stateId = 0;
    int userId = 0;

    /**
     * Written by submitForm on the background thread; showResult later reads message on the main
     * thread.
     */
    HttpResponse response;
    String message;
    String status;

    /**
     * Fills 13 entries with id equal to position. Position 0 is the "Class" placeholder, and only
     * 1, 2 and 3 get special suffixes, so position 5 shows "5th" with id 5 and position 11 shows
     * "11th".
     */
    private void classdata() {


        className.clear();
        classID.clear();
        for (int i = 0; i <= 12; i++) {
            classID.add(i);
            if (i == 0) {
                className.add("Class");
            } else {
                if (i == 1) {
                    className.add(i + "st");
                } else if (i == 2) {
                    className.add(i + "nd");
                } else if (i == 3) {
                    className.add(i + "rd");
                } else {
                    className.add(i + "th");
                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown, className);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(dataAdapter);
    }

    /**
     * Builds a new request queue on each call, and both listeners stop it once the single request
     * finishes. The reply is expected to carry a "subject_list" array of objects with
     * "subject_name" and "subject_id".
     */
    private void loadSpinnerSubject(String url) {

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // One request per queue: stopping it ends its dispatcher threads.
                requestQueue.stop();

                // Clearing first drops the previous class's subjects. Re-adding the placeholder
                // keeps position 0 mapped to id 0, as onItemSelected and the submit check expect.
                subjectName.clear();
                subjectID.clear();

                subjectName.add("Subject");
                subjectID.add(0);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray subject_list = jsonObject.getJSONArray("subject_list");


                    for (int i = 0; i < subject_list.length(); i++) {
                        JSONObject subject = subject_list.getJSONObject(i);
                        String Subject_name = subject.getString("subject_name");
                        int Subject_id = subject.getInt("subject_id");

                        subjectName.add(Subject_name);
                        subjectID.add(Subject_id);

                    }


                    // The fragment may have detached while the request was in flight. The lists
                    // are still refilled, but no adapter is set.
                    if(getContext()!=null){
                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                                R.layout.common_spinner_dropdown, subjectName);


                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subjectSpinner.setAdapter(dataAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as loadSpinnerSubject, but it reads a "topic_list" of "topic_name"/"topic_id"
     * objects into the chapter lists.
     */
    private void loadSpinnerTopic(String url) {

        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();

                chapterName.clear();
                chapterID.clear();

                chapterName.add("Chapter");
                chapterID.add(0);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray topic_list = jsonObject.getJSONArray("topic_list");

                    for (int i = 0; i < topic_list.length(); i++) {
                        JSONObject topic = topic_list.getJSONObject(i);
                        String Topic_name = topic.getString("topic_name");
                        int Topic_id = topic.getInt("topic_id");

                        chapterName.add(Topic_name);
                        chapterID.add(Topic_id);

                    }

                    if(getContext()!=null) {

                        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                                R.layout.common_spinner_dropdown, chapterName);

                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        chapterSpinner.setAdapter(dataAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.requestsfortopics,container,false);

        profileDb = new ProfileDB(getContext());
        Cursor cursor = null;

        try {
            // Reads only the first row. Column 7 becomes stateId and column 0 becomes userId.
            cursor = profileDb.getUserID();
            cursor.moveToNext();
            stateId = cursor.getInt(7);
            userId = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        classSpinner=view.findViewById(R.id.classSpinner);
        subjectSpinner=view.findViewById(R.id.subjectSpinner);
        chapterSpinner=view.findViewById(R.id.chapterSpinner);
        submitButton=view.findViewById(R.id.submit);

        descriptionInput=view.findViewById(R.id.description);
        // The class spinner must have its adapter before the listeners are attached below.
        classdata();

        classSpinner.setOnItemSelectedListener(this);
        subjectSpinner.setOnItemSelectedListener(this);
        chapterSpinner.setOnItemSelectedListener(this);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A description made only of whitespace counts as empty.
                boolean descriptionField = descriptionInput.getText().toString().trim().length() != 0;
                boolean classSpinnerField = selectedClassId != 0;
                boolean subjectSpinnerField = selectedSubjectId != 0;
                boolean chapterSpinnerField = selectedChapterId != 0;

                // The non-short-circuit & still evaluates every operand, which gives the same
                // result as && for these plain booleans.
                if (descriptionField & classSpinnerField & subjectSpinnerField & chapterSpinnerField) {

                    // The URL reaches submitForm as strings[0], through doInBackground.
                    new SubmitServer().execute(new String[]{"https://portal.example/studentrequestTopic_Submit/"});
                } else {
                    Toast.makeText(getContext(), "Please Fill all fields", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // One listener serves all three spinners and tells them apart by view id.
        Spinner spinner = (Spinner) adapterView;


        if (spinner.getId() == R.id.classSpinner) {

            // For example, with stateId 4 and class position 5 this builds
            // "...?state_id=4&class_id=5&subject_id=0", which asks for that class's subjects.
            String req_url = "https://portal.example/classes_subjects/?" + "state_id" +
                    "=" + stateId + "&class_id=" + String.valueOf(classID.get(position)) + "&subject_id=" + "0";

            loadSpinnerSubject(req_url);
            // The id is recorded right away, but the subject list arrives later in the Volley
            // callback on the main thread.
            selectedClassId = classID.get(position);

        } else if (spinner.getId() == R.id.subjectSpinner) {
            // Combines the class chosen earlier with the subject at this position, so the server
            // returns that subject's topics.
            String req_url = "https://portal.example/classes_subjects/?" + "state_id" +
                    "=" + stateId + "&class_id=" + selectedClassId + "&subject_id=" + String.valueOf(subjectID.get(position));

            loadSpinnerTopic(req_url);
            selectedSubjectId = subjectID.get(position);


        } else if (spinner.getId() == R.id.chapterSpinner) {
            // Choosing a chapter fires no request; the id is only kept for the submission.
            selectedChapterId = chapterID.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The progress dialog is built from the fragment's context when the task is constructed, so
     * the task must be created while the fragment is attached.
     */
    private class SubmitServer extends AsyncTask {
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        @SuppressLint("WrongThread")
        protected String submitForm(String... strings) {
            String url = strings[0];


            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);


            // Sends five text parts: the three selected ids, the trimmed description and the user
            // id.
            HttpEntity entity = builder.addTextBody("class_id", String.valueOf(selectedClassId)).
                    addTextBody("subject_id", String.valueOf(selectedSubjectId)).
                    addTextBody("chapter_id", String.valueOf(selectedChapterId)).
                    addTextBody("description", descriptionInput.getText().toString().trim()).
                    addTextBody("user_id", String.valueOf(userId)).
                    build();
            httpPost.setEntity(entity);

            try {
                // A blocking network call, which is why this runs in doInBackground and not on the
                // main thread.
                response = httpClient.execute(httpPost);

                String responseText = EntityUtils.toString(response.getEntity());

                Log.e("response", "" + responseText);


                JSONObject jsonObject = new JSONObject(responseText);
                message=jsonObject.getString("message");
                status = jsonObject.getString("status");

                // Any status string that parses, whatever its value, reaches showResult as
                // non-null and takes the success branch.
                return status;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only after a protocol, I/O or JSON exception has been caught and logged. The
            // null picks the "Something went wrong" toast.
            return null;
        }

        protected void showResult(String status) {
            // Runs on the main thread, called from onPostExecute.
            super.onPostExecute(status);

            // The dialog is cancelled before the context check, so it closes even when the
            // fragment has detached.
            progressDialog.cancel();
            // The fragment may have been detached meanwhile; then there is no context to show
            // anything with.
            if (getContext() == null) return;
            if (status != null) {
                Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
                descriptionInput.setText(null);

                // Moves each spinner back to its placeholder at position 0.
                classSpinner.setSelection(0);
                subjectSpinner.setSelection(0);
                chapterSpinner.setSelection(0);

                RequestTopicAtivity.pagerAdapter.notifyDataSetChanged();


            } else {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast succeeds because execute received a String[] as its varargs array, so
            // objects is that same String[] at runtime.
            return submitForm((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, once doInBackground returns.
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // A dialog that cannot be cancelled blocks further input until showResult cancels it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();


        }

    }

}
