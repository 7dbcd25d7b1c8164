/*
 * Lists the signed-in user's bookings fetched from the server. The user id is read once from
 * ProfileDB when the view is built, and each resume sends a GET for that id if the device is
 * online. The response's transaction_list is parsed into KnowMoreLIst rows in the shared items
 * list. A new TransactionAdapter is then built from a copy of that list, and either the list or
 * the empty-state text is shown. Failures only log or toast, so the views keep whatever the last
 * good response put there.
 */
package in.quavaria.learning;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Student hub tab listing the student's paid bookings (what PaymentActivity sent to
 * student_slot_book), newest first as the server orders them. Reloaded on every resume, so a
 * booking made from the teachers tab shows up on return.
 */
public class Transactions extends Fragment {
    RecyclerView recyclerView;
    TextView noDataView;
    /**
     * Reused across responses: it is cleared before each parse and copied into each new adapter.
     */
    List<KnowMoreLIst> items = new ArrayList<>();
    /**
     * Set in onCreateView and read by onResume; if ProfileDB has no row it keeps this initial
     * value and the request is still sent with it.
     */
    String userId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.transactions, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        noDataView = view.findViewById(R.id.nodata);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Declared outside the try so the finally block can close it even when getString throws.
        Cursor cursor = null;
        try {
            cursor = new ProfileDB(getContext()).getUserID();
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToNext()) {
                userId = cursor.getString(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When offline, only a toast is shown and the list keeps the rows from the last successful
        // load.
        if (ConnectivityReceiver.isConnected()) {
            getTransactions("https://portal.example/student_transactions/?user_id=" + userId);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void getTransactions(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may have left its activity while the request was out.
                if (getContext() == null) return;
                try {
                    // A missing transaction_list key throws here, before items is cleared, so the
                    // old rows stay on screen.
                    JSONArray list = new JSONObject(response).getJSONArray("transaction_list");
                    // Without this, every resume would append a second copy of the same bookings.
                    items.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        KnowMoreLIst item = new KnowMoreLIst();
                        // optString gives "" for a key the object lacks, so none of these setters
                        // receives null from a missing field.
                        item.setStudentbookingid(o.optString("student_booking_id"));
                        item.setBookngdate(o.optString("booking_date"));
                        item.setSlotname(o.optString("slot_name"));
                        item.setClassname(o.optString("class_name"));
                        item.setSubjectname(o.optString("subject_name"));
                        item.setTeachername(o.optString("user_name"));
                        item.setPaymentmode(o.optString("payment_mode"));
                        item.setTransactionid(o.optString("transaction_id"));
                        item.setBookingnumber(o.optString("booking_number"));
                        // The booking number the student paid with (payment mode 2).
                        item.setTransactionbookingNUmber(o.optString("reused_number"));
                        item.setStatus(o.optString("status"));
                        // KnowMoreLIst has no amount field, so detail carries it ("" when unknown).
                        item.setDetail(o.optString("amount"));
                        items.add(item);
                    }
                    // A fresh adapter per response, holding its own copy of items, so the next
                    // clear() cannot change rows already on screen.
                    recyclerView.setAdapter(new TransactionAdapter(items));
                    // Exactly one of the two views is visible: for example, 0 parsed rows shows
                    // nodata and hides the list, and 3 rows does the reverse.
                    noDataView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The error can arrive after the fragment has left its activity, when there is no
                // context for a toast.
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Allows 30000 ms for the first try, then Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Binds a fixed snapshot of bookings to the transaction_list row layout.
     */
    private class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.MyViewHolder> {
        List<KnowMoreLIst> items;

        TransactionAdapter(List<KnowMoreLIst> items) {
            // The copy keeps this adapter's rows stable while the fragment's items list is cleared
            // and refilled.
            this.items = new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.transaction_list, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            KnowMoreLIst item = items.get(position);
            holder.dateView.setText(item.getBookngdate() + "   " + item.getSlotname());
            holder.subjectView.setText(item.getSubjectname() + " - " + item.getClassname());
            holder.teacherView.setText("with " + item.getTeachername());
            // The else branch matters because holders are recycled: a row with no amount would
            // otherwise keep the VISIBLE amount view of an earlier row.
            if (item.getDetail().length() != 0) {
                holder.amountView.setText("Amount : Rs. " + item.getDetail());
                holder.amountView.setVisibility(View.VISIBLE);
            } else {
                holder.amountView.setVisibility(View.GONE);
            }
            // Mode "1" shows the transaction id, and mode "2" shows the reused booking number
            // instead. Any other value shows its raw code with the transaction id, so mode "3"
            // gives "Payment mode 3".
            if (item.getPaymentmode().equals("1")) {
                holder.paymentModeView.setText("Paid online (Razorpay)");
                holder.transactionView.setText("Transaction Id : " + item.getTransactionid());
            } else if (item.getPaymentmode().equals("2")) {
                holder.paymentModeView.setText("Paid with a booking number");
                holder.transactionView.setText("Used Booking Number : " + item.getTransactionbookingNUmber());
            } else {
                holder.paymentModeView.setText("Payment mode " + item.getPaymentmode());
                holder.transactionView.setText("Transaction Id : " + item.getTransactionid());
            }
            holder.bookingNumberView.setText("Booking Number : " + item.getBookingnumber());
        }

        /**
         * Looks up the seven text views once per holder so binding only sets their text.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView dateView, subjectView, teacherView, amountView, paymentModeView, transactionView, bookingNumberView;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.bookingdate);
                subjectView = itemView.findViewById(R.id.subjectname);
                teacherView = itemView.findViewById(R.id.teachername);
                amountView = itemView.findViewById(R.id.amount);
                paymentModeView = itemView.findViewById(R.id.paymentmode);
                transactionView = itemView.findViewById(R.id.transactionid);
                bookingNumberView = itemView.findViewById(R.id.bookingnumber);
            }
        }
    }
}
