/*
 * Shows the current user's topic requests as an expandable list. Pending requests open the upload
 * screen, and uploaded requests can be deleted. onCreateView reads the user id from ProfileDB and,
 * when online, calls loadRequests. loadRequests fetches the JSON list with Volley, fills
 * videoRequests and attaches a RequestAdapter that reads that same list. A delete click runs
 * SubmitServer, an AsyncTask that posts the request id and userId off the main thread. Back on the
 * main thread it toasts the server's message and refreshes the static pager adapter in
 * RequestTopicAtivity.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class RequestTeachers extends Fragment {
    RecyclerView recyclerView;
    LinearLayout firstLayout, secondLayout;
    /**
     * Shared by loadRequests, which appends to it, and RequestAdapter, which reads it by position.
     * onCreateView clears it, so rows do not pile up when the view is recreated on the same
     * fragment instance.
     */
    List<VideoList> videoRequests = new ArrayList<>();
    TextView noDataView,titleView,descriptionView;
    HttpResponse response;
    ProfileDB profileDb;
    /**
     * Stays 0 until onCreateView reads it from ProfileDB. It is then used both in the GET query
     * and in the delete POST body.
     */
    int userId = 0;
    /**
     * Written by SubmitServer on its background thread and read by showResult after onPostExecute
     * hands back to the main thread.
     */
    String responseMessage, requestStatus;
    ImageView backButton;
    int[] knowMoreImages = {R.drawable.knowmore_1, R.drawable.knowmore_2, R.drawable.knowmore_3, R.drawable.knowmore_4, R.drawable.knowmore_5};

    /**
     * Builds a new RequestQueue for each call and sends one GET. Each callback stops the queue
     * once it has its answer, so the queue serves just this request.
     */
    private void loadRequests(String url) {

        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                queue.stop();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // Expects a top-level object holding a "request_list" array. If the key is
                    // missing, a JSONException is thrown and only the stack trace is printed, with
                    // no adapter set.
                    JSONArray requestsList = rootObject.getJSONArray("request_list");
                    // Maps server keys to VideoList setters: chapter_name and chapter_id become
                    // the topic name and id, status becomes status_id, and request_id is stored
                    // through setVideoid. getString throws if any key is absent, which ends the
                    // loop with the earlier rows kept in the list but no adapter attached.
                    for (int i = 0; i < requestsList.length(); i++) {
                        JSONObject requestObject = requestsList.getJSONObject(i);
                        VideoList request = new VideoList();
                        request.setClass_name(requestObject.getString("class_name"));
                        request.setSubject_name(requestObject.getString("subject_name"));
                        request.setTopic_name(requestObject.getString("chapter_name"));
                        request.setClassid(requestObject.getString("class_id"));
                        request.setSubjectid(requestObject.getString("subject_id"));
                        request.setTopic_id(requestObject.getString("chapter_id"));
                        request.setUpdatedon(requestObject.getString("updated_on"));
                        request.setDescription(requestObject.getString("description"));
                        request.setStatus_id(requestObject.getString("status"));
                        request.setVideoid(requestObject.getString("request_id"));
                        videoRequests.add(request);
                    }
                    // An empty array swaps the list for the no-data view. Otherwise a fresh
                    // adapter is attached that reads videoRequests directly.
                    if (videoRequests.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        RequestAdapter adapter = new RequestAdapter();
                        recyclerView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                error.printStackTrace();
                // The callback can arrive after the fragment is detached, when getContext returns
                // null and no toast can be shown.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt may wait 30000 ms before timing out, using Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_requests, container, false);
        // Connectivity is checked once. When offline, only a toast appears and no request is made,
        // so the list stays empty.
        boolean isConnected = ConnectivityReceiver.isConnected();
        videoRequests.clear();
        profileDb = new ProfileDB(getContext());
        recyclerView = view.findViewById(R.id.recycleView);
        firstLayout = view.findViewById(R.id.layout_1);
        secondLayout = view.findViewById(R.id.layout_2);
        noDataView = view.findViewById(R.id.nodata);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        backButton = view.findViewById(R.id.back);
        // With nested scrolling off, the list's scrolling is left to its enclosing scroll
        // container.
        recyclerView.setNestedScrollingEnabled(false);
        titleView.setText(getString(R.string.requests_title));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (isConnected) {
            // Precondition: ProfileDB returns at least one row, because moveToNext moves onto the
            // first row and getInt(0) reads the id from it. The finally block closes the cursor
            // even if getInt throws.
            Cursor userIdCursor = null;
            try {
                userIdCursor = profileDb.getUserID();
                userIdCursor.moveToNext();
                userId = userIdCursor.getInt(0);
            } finally {
                if (userIdCursor != null) {
                    userIdCursor.close();
                }
            }
            // The user id goes into the query string. For example, userId 42 gives ...?user_id=42.
            String url = "https://learning.example/getRequestedTopics/?user_id=" + userId;
            loadRequests(url);
        } else
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        return view;
    }

    /**
     * Binds one row per element of videoRequests. Each row has a summary part, firstLayout, which
     * expands or collapses a detail part, secondLayout.
     */
    private class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return videoRequests.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            // A one-element array lets the click listener below change the value. A new one is
            // made on each bind, so the toggle starts at 0 (collapsed) whenever a row is rebound.
            final int[] secondLayoutStatus = {0};
            // Each label is built as HTML: the localized caption, then the value wrapped in a
            // colored font tag, rendered into styled text by Html.fromHtml.
            holder.subjectNameView.setText(Html.fromHtml(getString(R.string.subject)+" - <font color=#319AAA>" + videoRequests.get(position).getSubject_name() + "</font>"));
            holder.classNameView.setText(Html.fromHtml(getString(R.string.dashboard_activity_class)+" - <font color=#319AAA>" + videoRequests.get(position).getClass_name() + "</font>"));
            holder.chapterView.setText(Html.fromHtml(getString(R.string.chapter)+" - <font color=#319AAA>" + videoRequests.get(position).getTopic_name() + "</font>"));
            holder.chapterNameView.setText(videoRequests.get(position).getTopic_name());
            holder.clickOnText.setText(getString(R.string.request_upload_info));
            holder.requestText.setText(Html.fromHtml("<u>"+getString(R.string.request_detail)+"</u>"));
            // Status "0" shows the upload button and a yellow side background, and status "1"
            // shows the delete icon and a green one. Any other value leaves these views as the
            // layout or a previous binding set them.
            if (videoRequests.get(position).getStatus_id().equals("0")) {
                holder.statusView.setText(getString(R.string.status_pending));
                holder.uploadButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.mainLayout.setBackgroundResource(R.drawable.slidedyellow);
            } else if (videoRequests.get(position).getStatus_id().equals("1")) {
                holder.statusView.setText(getString(R.string.status_uploaded));
                holder.uploadButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.mainLayout.setBackgroundResource(R.drawable.sidegreen);

            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time. Only the request id is passed, as
                    // params[1], with the endpoint as params[0]. The local list is not edited;
                    // showResult refreshes the pager instead.
                    new SubmitServer().execute("https://learning.example/deleteRequestStudent/", videoRequests.get(position).getVideoid());

                }
            });
            holder.descriptionTextView.setText(Html.fromHtml("<font color=#636466>"+getString(R.string.description)+" - </font>" + "<font color=#808080>" + videoRequests.get(position).getDescription() + "</font>"));
            holder.requestDateView.setText(Html.fromHtml(getString(R.string.request_sent)+" - <font color=#319AAA>" + videoRequests.get(position).getUpdatedon() + "</font>"));

            holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each id string is parsed with Integer.parseInt, which throws
                    // NumberFormatException on non-numeric text. The four values are stored in
                    // MyApplication's static fields for the next screen to read.
                    MyApplication.selectedClassId = Integer.parseInt(videoRequests.get(position).getClassid());
                    MyApplication.selectedSubjectId = Integer.parseInt(videoRequests.get(position).getSubjectid());
                    MyApplication.selectedTopicId = Integer.parseInt(videoRequests.get(position).getTopic_id());
                    MyApplication.selectedRequestId = Integer.parseInt(videoRequests.get(position).getVideoid());
                    // Opens Dashboard_activity with extra "frag" set to "v".
                    startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "v"));
                }
            });

            holder.firstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips between expanded and collapsed. For example, a first tap sets the flag
                    // to 1, shows secondLayout and switches the chapter's end icon, and a second
                    // tap reverses both.
                    if (secondLayoutStatus[0] == 0) {
                        secondLayoutStatus[0] = 1;
                        holder.secondLayout.setVisibility(View.VISIBLE);
                        holder.chapterNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more_blue_24dp), null);
                    } else {
                        holder.secondLayout.setVisibility(View.GONE);
                        holder.chapterNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right_black_24dp), null);
                        secondLayoutStatus[0] = 0;
                    }

                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.request_list_teacher, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView requestText, subjectNameView, classNameView, chapterView, statusView, descriptionTextView, requestDateView, clickOnText, chapterNameView;
            Button uploadButton;
            ImageView  deleteButton;
            LinearLayout firstLayout, secondLayout;
            RelativeLayout mainLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout=itemView.findViewById(R.id.mainlayout);
                requestText = itemView.findViewById(R.id.requist);
                clickOnText = itemView.findViewById(R.id.clickon);
                classNameView = itemView.findViewById(R.id.class_name);
                uploadButton = itemView.findViewById(R.id.upload);
                chapterNameView = itemView.findViewById(R.id.chapter_nameT);
                subjectNameView = itemView.findViewById(R.id.subject_name);
                chapterView = itemView.findViewById(R.id.chapter_name);
                statusView = itemView.findViewById(R.id.status);
                descriptionTextView = itemView.findViewById(R.id.description);
                requestDateView = itemView.findViewById(R.id.request_date);
                deleteButton =itemView.findViewById(R.id.delete);
                firstLayout = itemView.findViewById(R.id.layout_1);
                secondLayout = itemView.findViewById(R.id.layout_2);
            }
        }
    }

    /**
     * Runs one delete. onPreExecute shows a blocking dialog, doInBackground calls sendRequest off
     * the main thread, and onPostExecute passes its String to showResult on the main thread.
     */
    private class SubmitServer extends AsyncTask<String, Object, Object> {
        /**
         * The dialog is created when the task is constructed, using the fragment's context, so the
         * task must be created while the fragment is attached.
         */
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        @SuppressLint("WrongThread")
        protected String sendRequest(String... params) {
            String url = params[0];
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost requestDelete = new HttpPost(url);
            // Sends a multipart body with four text parts: request_id from params[1], role "t",
            // status "0" and the current userId.
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addTextBody("request_id", params[1]);
            builder.addTextBody("role", "t");
            builder.addTextBody("status", "0");
            builder.addTextBody("user_id", String.valueOf(userId));
            HttpEntity entity = builder.build();
            requestDelete.setEntity(entity);
            try {
                // The response is kept in the outer field response and its entity is read fully as
                // a string before being parsed as JSON.
                response = httpclient.execute(requestDelete);
                String responseString = EntityUtils.toString(response.getEntity());
                Log.e("response", "" + responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                responseMessage = jsonObject.getString("message");
                // A non-null status is returned whenever the reply is JSON holding both "message"
                // and "status", whatever the status value is. showResult treats any non-null
                // result as success.
                requestStatus = jsonObject.getString("status");
                return requestStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after any of the three caught exceptions. A null result makes showResult
            // show the generic failure toast.
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            // The dialog is cancelled before the context check, so it is dismissed even when the
            // fragment has gone.
            progressDialog.cancel();
            // The fragment may have been detached meanwhile; then there is no context to show
            // anything with.
            if (getContext() == null) return;
            if (result != null) {
                Toast.makeText(getContext(), "" + responseMessage, Toast.LENGTH_SHORT).show();
                // Precondition: RequestTopicAtivity has already built its static pagerAdapter,
                // because this call uses it directly.
                RequestTopicAtivity.pagerAdapter.notifyDataSetChanged();
            } else
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(String[] params) {
            return sendRequest(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot dismiss it. It stays until showResult cancels it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
}
