/*
 * Decides which class and state to show, then fetches that class's subjects once and fills a
 * three-column grid whose tiles open the topic list for a subject. The grid adapter holds no data
 * of its own: it reads the activity's subjectNames and subjectIds lists, which only loadSubjects
 * rebuilds before notifying it. Without a connection no request is sent and the no-data label
 * shows at once. The all-videos button works either way and passes only the state.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "LearnHub", the students' counterpart of the teachers' upload screen (extra "role", "2" or "3",
 * both students): the videos of the student's class, reached through its subjects (classes_subjects
 * with subject_id 0, as the home tab loads them) opening TopicList, and all videos in QuickViewPage.
 */
public class Create_video_student extends AppCompatActivity {
    RecyclerView subjectGrid;
    TextView classView, noDataView;
    Button allVideosButton;
    /**
     * Parallel lists filled together in loadSubjects; a tile's name and id share the same index.
     */
    List<String> subjectNames = new ArrayList<>();
    List<Integer> subjectIds = new ArrayList<>();
    /**
     * Resolved once in onCreate and sent as text extras by both the tiles and the all-videos
     * button.
     */
    int classId, stateId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_video_student);

        subjectGrid = findViewById(R.id.subjectGrid);
        classView = findViewById(R.id.classname);
        noDataView = findViewById(R.id.nodata);
        allVideosButton = findViewById(R.id.allVideos);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The class and state the home tab shows; the profile's when they are not set yet.
        classId = MyApplication.class_id;
        // Each value comes from the profile only when its MyApplication field is 0. With several
        // profile rows the last row wins, and with no rows the value stays 0.
        stateId = MyApplication.state_id;
        ProfileDB profileDb = new ProfileDB(this);
        Cursor cursor = profileDb.getUserID();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (MyApplication.class_id == 0) {
                    classId = cursor.getInt(11);
                }
                if (MyApplication.state_id == 0) {
                    stateId = cursor.getInt(7);
                }
            }
            cursor.close();
        }
        // The database helper is used only for this lookup, so it is closed as soon as the cursor
        // is done.
        profileDb.close();
        // Shows the class label followed by the number; for example, class 7 shows the label and "
        // 7".
        classView.setText(getString(R.string.dashboard_activity_class) + " " + classId);

        // Three subject tiles per row.
        subjectGrid.setLayoutManager(new GridLayoutManager(this, 3));
        subjectGrid.setNestedScrollingEnabled(false);
        // The adapter starts with no items and fills when loadSubjects notifies it.
        subjectGrid.setAdapter(new SubjectAdapter());

        allVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Create_video_student.this, QuickViewPage.class).putExtra("state_id", stateId + ""));
            }
        });

        // Checked only once: with no network the label shows and the grid stays empty for as long
        // as this screen is open.
        if (ConnectivityReceiver.isConnected()) {
            loadSubjects("https://lessons.example/classes_subjects/?state_id=" + stateId + "&class_id=" + classId + "&subject_id=0");
        } else {
            noDataView.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadSubjects(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing so the lists hold only this response's subjects.
                subjectNames.clear();
                subjectIds.clear();
                try {
                    JSONArray list = new JSONObject(response).getJSONArray("subject_list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject subject = list.getJSONObject(i);
                        subjectNames.add(subject.getString("subject_name"));
                        subjectIds.add(subject.getInt("subject_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: an empty subject_list, or a response that fails at its first entry,
                // leaves both lists empty and shows the label.
                noDataView.setVisibility(subjectIds.isEmpty() ? View.VISIBLE : View.GONE);
                subjectGrid.getAdapter().notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A failed request shows the label; any subjects already in the lists stay in the
                // grid.
                noDataView.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Waits up to 30 seconds per try, keeping Volley's default retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /** A subject tile opens TopicList with the extras the home tab's tiles send. */
    private class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return subjectIds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // The position is copied to a final local for the click listener. The lists change
            // only together with a full notify, which rebinds every row, so the index stays valid
            // for this tile.
            final int index = position;
            holder.name.setText(subjectNames.get(position));
            holder.icon.setImageResource(R.drawable.reading_book);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ids go as String extras, not ints, so the receiving screen must read
                    // them with getStringExtra.
                    startActivity(new Intent(Create_video_student.this, TopicList.class)
                            .putExtra("subject_id", String.valueOf(subjectIds.get(index)))
                            .putExtra("subject_name", subjectNames.get(index))
                            .putExtra("class_id", String.valueOf(classId))
                            .putExtra("state_id", String.valueOf(stateId))
                            .putExtra("status_id", "1"));
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // row_items supplies the text, image and clickable layout that the holder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_items, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView icon;
            LinearLayout container;

            /**
             * The views are looked up once per holder and reused each time the holder is bound to
             * another subject.
             */
            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.itemText);
                icon = itemView.findViewById(R.id.image_layout);
                container = itemView.findViewById(R.id.imageL);
            }
        }
    }
}
