/*
 * Lists the student's own content requests and lets the student delete one. onCreateView reads the
 * student id from the local profile database, then loadRequests fetches the list with a Volley
 * GET. The response fills requestList with VideoList objects and attaches a RequestAdapter. Each
 * row's delete button sends a status and the request id through SubmitServer, an AsyncTask that
 * posts a multipart form in the background and shows the server's message. studentId, messageText
 * and statusResult are fields shared by the fragment, the adapter and the task.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

public class MyRequests extends Fragment {

    RecyclerView recyclerView;
    LinearLayout layoutOne;
    LinearLayout layoutTwo;
    TextView noDataText;
    TextView titleText;
    TextView descriptionText;
    ImageView backButton;
    /**
     * The only data the adapter reads. It is filled by loadRequests and cleared in onCreateView,
     * so re-creating the view does not duplicate rows.
     */
    List<VideoList> requestList = new ArrayList<>();
    /**
     * Stays 0 until onCreateView reads the database. It is used in the list query and as user_id
     * in the delete post.
     */
    int studentId=0;
    ProfileDB profileDb;
    /**
     * Written by submitRequest on the background thread and returned as the task result; a
     * non-null result means the server replied with parseable JSON.
     */
    String statusResult;
    HttpResponse lastResponse;
    /**
     * The server's "message" text, set in the background and shown as the toast in showResult.
     */
    String messageText;
    int[] knowMoreImages = {R.drawable.knowmore_1, R.drawable.knowmore_2, R.drawable.knowmore_3, R.drawable.knowmore_4, R.drawable.knowmore_5};


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.my_requests, container, false);
        // When offline, neither the database read nor the network request runs, so the list stays
        // empty and only a toast appears.
        boolean isConnected = ConnectivityReceiver.isConnected();
        requestList.clear();
        profileDb = new ProfileDB(getContext());
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycleView);
        layoutOne = (LinearLayout) layout.findViewById(R.id.layout_1);
        layoutTwo = (LinearLayout) layout.findViewById(R.id.layout_2);
        noDataText = (TextView) layout.findViewById(R.id.nodata);
        titleText = (TextView) layout.findViewById(R.id.title);
        descriptionText = (TextView) layout.findViewById(R.id.description);
        backButton = (ImageView) layout.findViewById(R.id.back);
        recyclerView.setNestedScrollingEnabled(false);
        titleText.setText("My Requests");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (isConnected) {
            Cursor res = null;
            try {
                // Only column 0 of the cursor's first row is used. The finally block closes the
                // cursor even if reading it throws.
                res = profileDb.getUserID();
                res.moveToNext();
                studentId = res.getInt(0);
            } finally {
                if (res != null) {
                    res.close();
                }
            }
            // The id is appended to the query string; studentId 42 gives "...?student_id=42".
            loadRequests("https://portal.example/getstudentrequestdata/?student_id="+studentId);
        } else {
            Toast.makeText(getContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
        return layout;
    }

    /**
     * Reads requestList directly, so any change to that list must be followed by a notify or a new
     * adapter.
     */
    private class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // A one-element array lets the click listener change the state. A fresh array is made
            // on every bind, so each bind starts counting the row as collapsed.
            final int[] expandState = {0};
            // Html.fromHtml renders the font color tags; the server values are inserted into the
            // markup as they are.
            holder.subjectText.setText(Html.fromHtml(getString(R.string.subject)+" - <font color=#319AAA>"+requestList.get(position).getSubject_name()+"</font>"));
            holder.classNameText.setText(Html.fromHtml(getString(R.string.dashboard_activity_class)+" - <font color=#319AAA>"+requestList.get(position).getClass_name()+"</font>"));
            holder.chapterText.setText(Html.fromHtml(getString(R.string.chapter)+" - <font color=#319AAA>"+requestList.get(position).getTopic_name()+"</font>"));
            holder.chapterNameText.setText(requestList.get(position).getTopic_name());
            holder.requestTitle.setText(Html.fromHtml("<u>"+getString(R.string.request_detail)+"</u>"));
            // Status "0" shows as pending on yellow and "1" as uploaded on green. Any other value
            // changes neither text nor background, so a recycled holder keeps what it showed
            // before.
            if (requestList.get(position).getStatus_id().equals("0")){
                holder.statusText.setText(getString(R.string.status_pending));
                holder.mainLayout.setBackgroundResource(R.drawable.slidedyellow);
            } else if (requestList.get(position).getStatus_id().equals("1")){
                holder.statusText.setText(getString(R.string.status_uploaded));
                holder.mainLayout.setBackgroundResource(R.drawable.sidegreen);
            }
            holder.descriptionText.setText(Html.fromHtml("<font color=#636466>"+getString(R.string.description)+" - "+"</font><font color=#808080>"+requestList.get(position).getDescription()+"</font>"));
            holder.requestDateText.setText(Html.fromHtml(getString(R.string.request_sent)+" - <font color=#319AAA>"+requestList.get(position).getUpdatedon()+"</font>"));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A pending request asks for a reason in a dialog first. Any other status is
                    // sent straight away with status "1".
                    if (requestList.get(position).getStatus_id().equals("0")) {
                        View promptsView = LayoutInflater.from(getContext()).inflate(R.layout.deleteoptionlayout, null);
                        Dialog dialog = new Dialog(getContext());
                        dialog.setContentView(promptsView);
                        TextView submit = (TextView) promptsView.findViewById(R.id.submit);
                        RadioGroup radioGroup = (RadioGroup) promptsView.findViewById(R.id.rg);
                        // 0 means no option chosen yet; rb1 maps to 1 and rb2 to 2.
                        final int[] status = {0};
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                                switch (checkedId) {
                                    case R.id.rb1:
                                        status[0] = 1;
                                        break;
                                    case R.id.rb2:
                                        status[0] = 2;
                                        break;
                                    default:
                                        status[0] = 0;
                                        break;
                                }
                            }
                        });
                        submit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Submitting is refused until one of the radio options has set a
                                // non-zero status.
                                if (status[0] != 0) {
                                    dialog.dismiss();
                                    // The array order is URL, status, request id, matching
                                    // params[0], params[1] and params[2] in submitRequest.
                                    new SubmitServer().execute(new String[]{"https://portal.example/deleteRequestStudent/",String.valueOf(status[0]),requestList.get(position).getVideoid()});
                                } else {
                                    Toast.makeText(getContext(), "Please select any option", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        new SubmitServer().execute(new String[]{"https://portal.example/deleteRequestStudent/","1",requestList.get(position).getVideoid()});
                    }
                }
            });

            // Each tap flips between 0 and 1: 0 shows the details and the expand-more icon, 1
            // hides them and shows the chevron.
            holder.expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(expandState[0]==0){
                        expandState[0]=1;
                        holder.expandableLayout.setVisibility(View.VISIBLE);
                        holder.chapterNameText.setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                ContextCompat.getDrawable(getContext(), R.drawable.ic_expand_more_blue_24dp),
                                null);
                    }
                    else{
                        holder.expandableLayout.setVisibility(View.GONE);
                            holder.chapterNameText.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right_black_24dp),
                                    null);
                            expandState[0]=0;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return requestList.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.request_list,viewGroup,false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView classNameText;
            TextView chapterNameText;
            TextView subjectText;
            TextView chapterText;
            TextView statusText;
            TextView descriptionText;
            TextView requestDateText;
            ImageView deleteButton;
            LinearLayout expandButton;
            LinearLayout expandableLayout;
            RelativeLayout mainLayout;
            TextView requestTitle;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                mainLayout = (RelativeLayout)itemView.findViewById(R.id.mainlayout);
                requestTitle = (TextView)itemView.findViewById(R.id.requistt);
                classNameText = (TextView) itemView.findViewById(R.id.class_name);
                chapterNameText = (TextView) itemView.findViewById(R.id.chapter_nameT);
                subjectText = (TextView) itemView.findViewById(R.id.subject_name);
                chapterText = (TextView) itemView.findViewById(R.id.chapter_name);
                statusText = (TextView) itemView.findViewById(R.id.status);
                descriptionText = (TextView) itemView.findViewById(R.id.description);
                requestDateText = (TextView) itemView.findViewById(R.id.request_date);
                deleteButton = (ImageView) itemView.findViewById(R.id.delete);
                // These ids are looked up inside the row view, so they resolve to the row's own
                // layouts, not the fragment's fields of the same name.
                expandButton = (LinearLayout) itemView.findViewById(R.id.layout_1);
                expandableLayout = (LinearLayout) itemView.findViewById(R.id.layout_2);
            }
        }
    }

    /**
     * Creates a new queue on each call. Both callbacks stop it after the single response, so its
     * threads do not outlive the request.
     */
    private void loadRequests(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        requestQueue.stop();
                        try {

                            // Expects {"request_list":[...]} with every key present. A missing key
                            // throws JSONException midway; rows already added stay in requestList,
                            // but no adapter is attached.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray requests = jsonObject.getJSONArray("request_list");
                            for (int i=0;i<requests.length();i++) {
                                JSONObject requestObject = requests.getJSONObject(i);
                                VideoList videoList = new VideoList();
                                videoList.setClass_name(requestObject.getString("class_name"));
                                videoList.setSubject_name(requestObject.getString("subject_name"));
                                videoList.setTopic_name(requestObject.getString("chapter_name"));
                                videoList.setUpdatedon(requestObject.getString("updated_on"));
                                videoList.setDescription(requestObject.getString("description"));
                                videoList.setStatus_id(requestObject.getString("status"));
                                // The server's request_id is kept in the videoid field, which is
                                // later posted back as request_id.
                                videoList.setVideoid(requestObject.getString("request_id"));
                                requestList.add(videoList);
                            }
                            // An empty array shows the no-data text and hides the list.
                            if (requestList.size()==0){
                                noDataText.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noDataText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                RequestAdapter requestAdapter = new RequestAdapter();
                                recyclerView.setAdapter(requestAdapter);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                // The fragment may be detached by the time the error arrives, and then there is no
                // context for a toast.
                if (getContext() != null)
                    Toast.makeText(getContext(),"Slow Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);

    }

    /**
     * A raw AsyncTask. It is run with a single String[], which Java passes as the varargs array
     * itself, so the cast in doInBackground succeeds.
     */
    private class SubmitServer extends AsyncTask {

        /**
         * Created together with the task, using the fragment's context at that moment.
         */
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        @SuppressLint("WrongThread")
        protected String submitRequest(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            multipartEntityBuilder.addTextBody("status", params[1]);
            multipartEntityBuilder.addTextBody("request_id", params[2]);
            multipartEntityBuilder.addTextBody("role", "s");
            multipartEntityBuilder.addTextBody("user_id",String.valueOf(studentId));
            HttpEntity httpEntity = multipartEntityBuilder.build();
            httppost.setEntity(httpEntity);

            try {
                // The response is kept in a fragment field as well as being read here.
                lastResponse = httpClient.execute(httppost);
                HttpEntity responseEntity = lastResponse.getEntity();
                String responseText = EntityUtils.toString(responseEntity);
                Log.e("response",""+responseText);
                JSONObject jsonObject = new JSONObject(responseText);
                messageText = jsonObject.getString("message");
                statusResult = jsonObject.getString("status");
                return statusResult;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Reached only after one of the caught exceptions; showResult treats null as failure.
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. It always closes the progress dialog
         * before checking whether a context is still available.
         */
        protected void showResult(String s) {
            super.onPostExecute(s);
            progressDialog.cancel();
            // The fragment may have been detached meanwhile; then there is no context to show
            // anything with.
            if (getContext() == null) return;

            if (s != null) {
                Toast.makeText(getContext(),""+messageText, Toast.LENGTH_SHORT).show();
                // Success toasts the server's message and asks the static pager adapter in
                // RequestTopicAtivity to refresh its pages.
                RequestTopicAtivity.pagerAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getContext(),"Something went wrong",Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] objects) {
            return submitRequest((String[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it while the post is running; only
            // showResult closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }
    }
}
