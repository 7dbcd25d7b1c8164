/*
 * Fetches a list of informational items from a web service and shows them as a scrolling list,
 * with the list chosen by the user type stored in the local profile database. onCreateView reads
 * the profile, sets the header text and picks a for_user value, then loadSknowmore sends a GET
 * request. Its response handler fills the shared knowMoreItems list and attaches a
 * KnowMoreAdapter, which reads that same list. Tapping a row either opens KnowmoreActivity with
 * the item's texts or, when the item has a link, hands the link to an ACTION_VIEW intent.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Know_More extends Fragment {
    RecyclerView recyclerView;
    /**
     * Filled by the response handler and read by the adapter. It lives on the fragment rather than
     * the view, so clearing it in onCreateView keeps a rebuilt view from adding a second copy of
     * the items.
     */
    List<KnowMoreLIst> knowMoreItems = new ArrayList<>();
    LinearLayout listLayout, detailLayout;
    TextView headerView, titleView, descriptionView, noDataView;
    ProfileDB profileDb;
    ImageView backButton;
    /**
     * Holds five row icons, picked by row position modulo 5.
     */
    int[] iconResIds = {R.drawable.tprofile, R.drawable.clock, R.drawable.salary, R.drawable.onlineclass, R.drawable.sun};
    /**
     * Holds five row backgrounds, the same length as iconResIds, so a row's icon and background
     * share an index.
     */
    int[] backgroundResIds = {R.drawable.knowmore_1, R.drawable.knowmore_2, R.drawable.knowmore_3, R.drawable.knowmore_4, R.drawable.knowmore_5};


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.knowmore, container, false);
        // Connectivity is checked only once, when the view is built. When offline, no request is
        // sent, the list stays empty and only a toast appears.
        Boolean isConnected = ConnectivityReceiver.isConnected();
        knowMoreItems.clear();

        profileDb = new ProfileDB(getContext());
        recyclerView = view.findViewById(R.id.recycleView);
        listLayout = view.findViewById(R.id.layout_1);
        headerView = view.findViewById(R.id.header);
        detailLayout = view.findViewById(R.id.layout_2);
        noDataView = view.findViewById(R.id.nodata);
        titleView = view.findViewById(R.id.title);
        descriptionView = view.findViewById(R.id.description);
        backButton = view.findViewById(R.id.back);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        if (isConnected) {
            Cursor cursor = null;
            // Stays 0 when the user type is outside 2 to 5, and the header then keeps its layout
            // text. For example, type 4 sets the teacher header and sends for_user=1.
            int forUser = 0;

            try {
                cursor = profileDb.getUserID();
                // Only the first row is read, and column 3 holds the user type compared below
                // (0 when no profile is saved).
                int userType = cursor.moveToNext() ? cursor.getInt(3) : 0;
                // user types 2 and 3 get the student list, 4 and 5 the teacher list
                if (userType == 2 || userType == 3) {
                    headerView.setText(getString(R.string.knowmoredesstudent));
                    forUser = 2;
                } else if (userType == 4 || userType == 5) {
                    headerView.setText(getString(R.string.knowmoredesteacher));
                    forUser = 1;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The request goes out only after the cursor is closed. for_user is 2 for students, 1
            // for teachers and 0 otherwise.
            loadSknowmore("https://learning.example/know_more/?for_user=" + forUser);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Hides the detail panel and shows the list panel again. It does not reload the data.
        backButton.setOnClickListener(v -> {
            detailLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        });
        return view;
    }

    /**
     * Creates a new request queue on each call. On success the items are appended to knowMoreItems
     * and an adapter is attached; on failure only a toast is shown.
     */
    private void loadSknowmore(String url) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If this key or any item key is missing, a JSONException skips the rest,
                    // including the visibility switch and setting the adapter. Items parsed before
                    // the failure stay in the list but are not shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("know_more_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataSet = jsonArray.getJSONObject(i);
                        KnowMoreLIst knowMoreLIst = new KnowMoreLIst();
                        knowMoreLIst.setTitle(dataSet.getString("title"));
                        knowMoreLIst.setDetail(dataSet.getString("detail"));
                        knowMoreLIst.setDescription(dataSet.getString("description"));
                        // A link equal to the text "null" is stored as empty, so that row opens
                        // the in-app detail screen instead of a browser.
                        knowMoreLIst.setLink(dataSet.getString("link").equals("null") ? "" : dataSet.getString("link"));
                        knowMoreItems.add(knowMoreLIst);
                    }
                    // An empty array hides the list and shows the no-data text.
                    if (knowMoreItems.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A new adapter is made on each response. It holds no copy of its own and
                        // reads the fragment's list on every call.
                        recyclerView.setAdapter(new KnowMoreAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // By the time an error arrives, the fragment may be detached and getContext may be
                // null, so the toast is skipped in that case.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Allows a 30000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    private class KnowMoreAdapter extends RecyclerView.Adapter<KnowMoreAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return knowMoreItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.titleView.setText(knowMoreItems.get(position).getTitle());
            holder.descriptionView.setText(knowMoreItems.get(position).getDetail());
            // A marquee only scrolls while its TextView is selected, so this call starts the
            // scrolling. The repeat limit of 5 then stops it after five passes.
            holder.descriptionView.setSelected(true);
            holder.descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.descriptionView.setSingleLine(true);
            holder.descriptionView.setMarqueeRepeatLimit(5);
            // For example, position 7 gives index 7 % 5 = 2.
            holder.iconView.setImageResource(iconResIds[position % iconResIds.length]);
            // backgrounds repeat every five items
            if (position < 5)
                holder.itemLayout.setBackgroundResource(backgroundResIds[position]);
            else if (position < 10)
                holder.itemLayout.setBackgroundResource(backgroundResIds[position - 5]);
            else if (position < 15)
                holder.itemLayout.setBackgroundResource(backgroundResIds[position - 10]);
            else if (position < 20)
                holder.itemLayout.setBackgroundResource(backgroundResIds[position - 15]);
            else
                holder.itemLayout.setBackgroundResource(backgroundResIds[position % backgroundResIds.length]);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when the row was bound. A link that is blank
                    // after trimming opens KnowmoreActivity with title, description and detail as
                    // extras; any other link is parsed as a Uri.
                    if (knowMoreItems.get(position).getLink().trim().length() == 0)
                        startActivity(new Intent(getContext(), KnowmoreActivity.class).putExtra("title", knowMoreItems.get(position).getTitle()).putExtra("description", knowMoreItems.get(position).getDescription()).putExtra("desc", knowMoreItems.get(position).getDetail()));
                     else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(knowMoreItems.get(position).getLink())));
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.knowmorelist, viewGroup, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView, arrowView;
            TextView titleView, descriptionView;
            RelativeLayout itemLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.imagefor);
                itemLayout = itemView.findViewById(R.id.relative);
                titleView = itemView.findViewById(R.id.title);
                descriptionView = itemView.findViewById(R.id.description);
                arrowView = itemView.findViewById(R.id.arrow);
            }
        }
    }


    private void showLayout(String title, String description) {
        listLayout.setVisibility(View.GONE);
        detailLayout.setVisibility(View.VISIBLE);
        titleView.setText(title);
        descriptionView.setText(description);
    }
}
