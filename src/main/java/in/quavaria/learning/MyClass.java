/*
 * Shows the student's class bookings for a day picked on a month calendar, and lets the student
 * give feedback on a booked class. onCreateView reads the user id from ProfileDB, reads
 * connectivity once and hands the fragment to MonthView. dateid stores bookingDate and fetches
 * that day's bookings with Volley into ClassAdapter. From each row a dialog leads either to the
 * feedback panel (showFeedback, which loads reasons through getReasons and takes a rating) or to a
 * remark dialog, and both paths post through SubmitServer. bookingDate, rating, selectedReasonId,
 * message and status are fields shared by these callbacks, so a day must be chosen before rows are
 * bound.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * onCreateView passes this fragment to monthView.getDayid, and dateClicked and dateid below are
 * the MonthView listener methods it implements.
 */
public class MyClass extends Fragment implements  MonthViewClickListeners
{
    MonthView monthView;
    TextView dayNameView;
    CardView cardView;
    TextView subjectNameView,slotNameView;
    RecyclerView recyclerView;
    LinearLayout acceptLayout;
    LinearLayout mainLayout;
    ProfileDB profileDb;
    int userId;
    /**
     * Written by dateid as year-month-day and parsed by checktimings each time a row is bound.
     */
    String bookingDate;
    TextView noDataView;
    ImageView arrowImage;
    /**
     * Read once in onCreateView, so a connection change after the screen opens is not seen; dateid
     * and showFeedback unbox it, so it must be set before they run.
     */
    Boolean isOnline;
    List<Integer> slotIds = new ArrayList<>();
    List<String> bookingIds = new ArrayList<>();
    List<TeacherList> teacherList = new ArrayList<>();
    List<Integer> pendingIds = new ArrayList<>();
    List<Integer> confirmedIds = new ArrayList<>();
    List<Integer> reasonIds = new ArrayList<>();
    List<String> reasonNames = new ArrayList<>();
    /**
     * A selectedReasonId of 0 means no reason was picked, and the submit button refuses to send in
     * that case; rating stays 0 until a rating button is pressed.
     */
    int selectedReasonId = 0,rating = 0;
    LinearLayout ratingLayout;
    /**
     * Assigned on the SubmitServer background thread.
     */
    HttpResponse response;
    /**
     * Filled from the JSON reply in SubmitServer.doInBackground and read in onPostExecute; this
     * status holds the server's answer and is separate from SubmitServer's own status field.
     */
    String message,status;
    LinearLayout feedbackLayout,reasonLayout;
    ImageView ratingButton1,ratingButton2,ratingButton3,ratingButton4,ratingButton5;
    TextView submitButton;
    /**
     * Returns true only when the booking day is not before cDate and slotTime is earlier than cTime.
     * Any parse failure returns false.
     */
    private boolean checktimings(String slotTime,String cTime, String cDate)
    {
        // One "HH:mm:ss" format parses both the slot time and the current time.
        DateFormat format = new SimpleDateFormat("HH:mm:ss");
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            Date bookingDay = sdf.parse(bookingDate);
            Date currentDay = sdf.parse(cDate);

            // A booking day earlier than today ends the check with false; today and later days
            // both go on to the time comparison.
            if(bookingDay.compareTo(currentDay)<0)
            {
                Log.i("app", "Date1 is before Date2");
                return false;
            }
            else
            {
                Log.i("app","Date1 is after Date2");
            }

            Log.i("app","Date1 is equal to Date2");

            // Example: on the booking day, slot "09:00:00" against current "10:30:00" gives true;
            // slot "11:00:00" against the same current time gives false.
            if(format.parse(slotTime).before(format.parse(cTime)))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Swaps the booking list for the feedback panel and wires its controls for the booking at
     * position. Every call replaces all listeners, so they act on the latest chosen row and its
     * feedbackView.
     */
    private void showFeedback(final List<ScheduleList> scheduleList, final int position, final TextView feedbackView)
    {
        feedbackLayout.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
        // Clearing both values stops a reason or rating left from an earlier booking from being
        // sent with this one.
        selectedReasonId = 0;
        rating = 0;
        if(isOnline)
        {
            // Reasons load asynchronously, so the panel is already visible before its reason list
            // fills in.
            getReasons("https://classes.example/reasonslist/");
        }
        else Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        // Going back sends nothing; rating and reason keep their values until the next
        // showFeedback call resets them.
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                mainLayout.setVisibility(View.VISIBLE);
                feedbackLayout.setVisibility(View.GONE);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(selectedReasonId != 0)
                {
                    // Arguments follow SubmitServer's order: url, booking id, status "1", rating,
                    // remark "-", booking-number part, reason id. split("-")[1] takes the text
                    // between the first and second hyphen and needs at least one hyphen in the
                    // booking number.
                    new SubmitServer(feedbackView).execute("https://classes.example/student_feedback/",scheduleList.get(position).getBookingid(),"1",String.valueOf(rating),"-",scheduleList.get(position).getBookingnumber().split("-")[1],String.valueOf(selectedReasonId));
                }
                else Toast.makeText(getContext(),"Please select a reason",Toast.LENGTH_SHORT).show();
            }
        });

        // Ratings 1 to 3 reveal the reason section and wait for the submit button, which needs a
        // reason to be chosen.
        ratingButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingLayout.setVisibility(View.VISIBLE);
                rating = 1;
            }
        });
        ratingButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingLayout.setVisibility(View.VISIBLE);
                rating = 2;
            }
        });
        ratingButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingLayout.setVisibility(View.VISIBLE);
                rating = 3;
            }
        });
        ratingButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ratings 4 and 5 hide the reason section and send at once with reason 0, so no
                // reason is needed for them.
                ratingLayout.setVisibility(View.GONE);
                rating = 4;
                selectedReasonId = 0;
                new SubmitServer(feedbackView).execute("https://classes.example/student_feedback/",scheduleList.get(position).getBookingid(),"1",String.valueOf(rating),"-",scheduleList.get(position).getBookingnumber().split("-")[1],String.valueOf(selectedReasonId));
            }
        });
        ratingButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingLayout.setVisibility(View.GONE);
                rating = 5;
                selectedReasonId = 0;
                new SubmitServer(feedbackView).execute("https://classes.example/student_feedback/",scheduleList.get(position).getBookingid(),"1",String.valueOf(rating),"-",scheduleList.get(position).getBookingnumber().split("-")[1],String.valueOf(selectedReasonId));
            }
        });
    }

    @Override
    public void dateClicked(Date date)
    {
        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so indexes 0, 1, 2 and 5 are
        // weekday, month, day and year, and the time and zone are dropped.
        String[] parts = String.valueOf(date).split(" ");
        dayNameView.setText(parts[0]+" "+parts[1]+" "+parts[2]+" "+parts[5]);
    }
    @Override
    public int dateid(int event, int year, int month, int date)
    {
        // month is zero-based; single-digit months get a leading zero
        String monthText = "0";
        // Trace: month 2 gives "03"; month 9 has one digit but is excluded and gives "10"; month
        // 11 has two digits and gives "12".
        if(String.valueOf(month).length() == 1 && month != 9)
        {
            monthText = monthText+""+(month+1);
        }
        else
            monthText = String.valueOf(month+1);

        // The day is appended without padding, so day 5 ends the string with "-5".
        bookingDate = year+"-"+monthText+"-"+date;
        if(isOnline)
            getConfirmation_slot("https://classes.example/getConfirmation_slot/?user_id="+userId+"&booking_date="+bookingDate,event);
        else
            Toast.makeText(getContext(), "No Internet Connection",Toast.LENGTH_SHORT).show();
        // The return value is always 0.
        return 0;
    }
    public void getConfirmation_slot(String url,final int position)
    {
        // A new Volley queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                   List<ScheduleList> scheduleList = new ArrayList<>();
                    scheduleList.clear();
                    // A reply missing any of the keys read below throws JSONException. That skips
                    // the rest, so the card and the previous adapter stay as they were.
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("confirmation_list");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ScheduleList schedule = new ScheduleList();
                        schedule.setFromtime(jsonObject.getString("slot_name"));
                        schedule.setSlotid(jsonObject.getInt("slot_id"));
                        schedule.setClassname(jsonObject.getString("class_name"));
                        schedule.setSubjectname(jsonObject.getString("subject_name"));
                        schedule.setTeachername(jsonObject.getString("user_name"));
                        schedule.setStatus(jsonObject.getInt("status"));
                        schedule.setBookingnumber(jsonObject.getString("booking_number"));
                        schedule.setDateName(jsonObject.getString("booking_date"));
                        schedule.setAfterclass(jsonObject.getString("after_class"));
                        schedule.setBookingid(jsonObject.getString("booking_id"));
                        scheduleList.add(schedule);
                    }
                    // The card becomes visible whenever parsing succeeds, including when the list
                    // is empty.
                    cardView.setVisibility(View.VISIBLE);
                    if(scheduleList.size() != 0)
                    {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(new ClassAdapter(scheduleList));
                    }
                    else
                    {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                if(getContext()==null) return;
                Toast.makeText(getContext(),"Slow Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt may take 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        int timeoutPeriod = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutPeriod, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }
    public void getReasons(String url)
    {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left is dropped.
                if(getContext()==null) return;
                try {
                    List<TeacherList> scheduleList = new ArrayList<>();
                    scheduleList.clear();
                    JSONObject object = new JSONObject(response);
                    // Both lists are refilled in the same loop, so index j ties a name to its id.
                    reasonIds.clear();
                    reasonNames.clear();
                    JSONArray jsonArray = object.getJSONArray("reason_list");
                    for(int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        reasonIds.add(jsonObject.getInt("reason_id"));
                        reasonNames.add(jsonObject.getString("reason_name"));
                    }
                    // The click listeners share this array, so each one can restyle all sibling
                    // views.
                    final TextView reasonView[] = new TextView[reasonIds.size()];
                    // Removing the old views keeps repeated showFeedback calls from stacking
                    // duplicate reason rows.
                    reasonLayout.removeAllViews();
                    for(int j=0;j<reasonIds.size();j++)
                    {
                        reasonView[j] = new TextView(getContext());
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearParams.rightMargin = 10;
                        linearParams.leftMargin = 20;
                        linearParams.topMargin = 10;
                        linearParams.bottomMargin = 10;
                        reasonView[j].setText(reasonNames.get(j));
                        // setElevation exists only from API 21 (Lollipop), so older devices skip
                        // it.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            reasonView[j].setElevation(10);
                        reasonView[j].setTextColor(ContextCompat.getColor(getContext(),R.color.black));
                        reasonView[j].setBackgroundResource(R.drawable.bordercurve);
                        reasonView[j].setPadding(30,20,20,20);
                        reasonView[j].setLayoutParams(linearParams);
                        reasonLayout.addView(reasonView[j]);
                        final int index = j;
                        reasonView[j].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Every reason view is reset before the tapped one is highlighted,
                                // which keeps at most one shown as selected.
                                for(int k=0;k<reasonIds.size();k++)
                                {
                                    reasonView[k].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                    reasonView[k].setBackgroundResource(R.drawable.bordercurve);
                                }
                                // The stored id is what the submit button in showFeedback checks
                                // and sends.
                                selectedReasonId = reasonIds.get(index);
                                reasonView[index].setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                reasonView[index].setBackgroundResource(R.drawable.orangelite);
                            }
                        });
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                if(getContext()==null) return;
                Toast.makeText(getContext(),"Slow Internet Connection",Toast.LENGTH_SHORT).show();
            }
        });
        int timeoutPeriod = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutPeriod, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_class,container,false);
        profileDb = new ProfileDB(getContext());
        dayNameView = view.findViewById(R.id.dayname);
        arrowImage = view.findViewById(R.id.arrow);
        acceptLayout = view.findViewById(R.id.acceptlayout);
        cardView = view.findViewById(R.id.cardView);
        subjectNameView = view.findViewById(R.id.subjectname);
        slotNameView = view.findViewById(R.id.slotname);

        // layout_1 holds the calendar and bookings and layout_2 the feedback panel; the screen
        // starts on the first.
        mainLayout = view.findViewById(R.id.layout_1);
        feedbackLayout = view.findViewById(R.id.layout_2);
        mainLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
        monthView = view.findViewById(R.id.month_view);
        Cursor cursor = null;
        try
        {
            // moveToNext followed by getInt(0) expects at least one row; the finally block closes
            // the cursor even if reading fails.
            cursor = profileDb.getUserID();
            cursor.moveToNext();
            userId = cursor.getInt(0);
        }
        finally {
            if(cursor !=null)
            cursor.close();
        }
        isOnline = ConnectivityReceiver.isConnected();

        recyclerView = view.findViewById(R.id.recyclerView);
        noDataView = view.findViewById(R.id.nodata);
        ratingButton1 = view.findViewById(R.id.sm1);
        ratingButton2 = view.findViewById(R.id.sm2);
        ratingButton3 = view.findViewById(R.id.sm3);
        ratingButton4 = view.findViewById(R.id.sm4);
        ratingButton5 = view.findViewById(R.id.sm5);
        reasonLayout = view.findViewById(R.id.reasonlayout);
        ratingLayout = view.findViewById(R.id.rlayout);
        submitButton = view.findViewById(R.id.submit);
        // Nested scrolling is turned off on the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Registers this fragment with the calendar for day selection.
        monthView.getDayid(this);
        return view;
    }

    /**
     * Binds one day's bookings; items is the list built in getConfirmation_slot, kept by
     * reference.
     */
    private class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.MyViewHolder>
    {
        List<ScheduleList> items;
        public ClassAdapter(List<ScheduleList> items)
        {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.slotNameView.setText(items.get(position).getFromtime().trim());
            holder.subjectNameView.setText("Subject - "+items.get(position).getSubjectname());
            holder.classNameView.setText("Class - "+items.get(position).getClassname());
            holder.subjectNameView.setText(items.get(position).getSubjectname());
            holder.teacherSlotNameView.setText(items.get(position).getFromtime()+" with "+items.get(position).getTeachername());
            holder.bookingNumberView.setText("Booking Number : "+items.get(position).getBookingnumber());
            // The small label and large black number are rendered through Html.fromHtml, and this
            // replaces the plain text set just above.
            String html = "<small>Booking Number : </small> <big><font color=#000000>"+items.get(position).getBookingnumber()+"</font></big>";
            holder.bookingNumberView.setText(Html.fromHtml(html));

            String cDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String cTime =DateFormat.getTimeInstance().format(new Date());
            // The feedback control starts visible when checktimings returns false (a past day, a
            // slot not earlier than now, or a parse error). The status branches below may override
            // this.
            if(!checktimings(items.get(position).getTotime(),cTime, cDate))
            {
                holder.feedbackTextView.setVisibility(View.VISIBLE);
            }
            else holder.feedbackTextView.setVisibility(View.GONE);
            // after_class from the server: "0" allows feedback, "1" and "2" show a final label and
            // disable it. Any other value leaves whatever text the view already had, which can
            // come from a recycled row.
            if(items.get(position).getAfterclass().equals("0"))
            {
                holder.feedbackTextView.setText("Click here to give feedback");
                holder.feedbackTextView.setEnabled(true);
            }
            else if(items.get(position).getAfterclass().equals("1"))
            {
                holder.feedbackTextView.setText("Class completed");
                holder.feedbackTextView.setEnabled(false);
            }
            else if(items.get(position).getAfterclass().equals("2"))
            {
                holder.feedbackTextView.setText("Class Not Completed");
                holder.feedbackTextView.setEnabled(false);
            }
            // The listener is set again on every bind, so it captures this row's position and
            // holder.
            holder.feedbackTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.reviewteacher,null);
                   final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(dialogView);
                   TextView titleView = dialogView.findViewById(R.id.title);

                    TextView yesView = dialogView.findViewById(R.id.yes);
                    yesView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            // Passing this row's feedback view lets SubmitServer update this row's
                            // label once the server replies.
                            showFeedback(items,position,holder.feedbackTextView);
                        }
                    });
                    TextView noView = dialogView.findViewById(R.id.no);
                    noView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            final View remarkView = LayoutInflater.from(getContext()).inflate(R.layout.remarklayout,null);
                            final Dialog remarkDialog = new Dialog(getContext());
                            remarkDialog.setContentView(remarkView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

                            final EditText remarkViewInput = remarkView.findViewById(R.id.remark);
                            Button submitView = remarkView.findViewById(R.id.submit);
                            submitView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                 // A remark that is blank after trimming is rejected.
                                 if(remarkViewInput.getText().toString().trim().length()!=0)
                                 {
                                     remarkDialog.cancel();
                                     // The "no" path sends status "2", rating "0", the trimmed
                                     // remark and reason "0"; a successful reply then labels the
                                     // row "Class Not Completed".
                                     new SubmitServer(holder.feedbackTextView).execute("https://classes.example/student_feedback/",items.get(position).getBookingid(),"2","0",remarkViewInput.getText().toString().trim(),items.get(position).getBookingnumber().split("-")[1],"0");
                                 }
                                else Toast.makeText(getContext(),"Please enter remark",Toast.LENGTH_SHORT).show();
                                }
                            });
                            remarkDialog.show();
                        }
                    });
                    dialog.show();
                }
            });

            // Status 1 forces the feedback control visible and returns early; statuses 0, 2 and 3
            // fall through to the hide below; any other status returns and keeps the visibility
            // from checktimings.
            if(items.get(position).getStatus() == 0)
            {
                holder.statusView.setBackgroundResource(R.color.yellow);
                holder.statusView.setText("Pending");
                holder.infoTextView.setText("Please wait until Teacher respond on your Booking");
            }
            else if(items.get(position).getStatus() == 1)
            {
                holder.statusView.setBackgroundResource(R.color.subscribecolor_2);
                holder.statusView.setText("Confirm");
                holder.infoTextView.setText("Please contact your teacher on WhatsApp");
                holder.feedbackTextView.setVisibility(View.VISIBLE);
                return;
            }
            else if(items.get(position).getStatus() == 2)
            {
                holder.statusView.setBackgroundResource(R.color.red);
                holder.statusView.setText("Rejected");
                holder.infoTextView.setText("You can use this booking number for another booking");
            }
            else if(items.get(position).getStatus() == 3)
            {
                holder.statusView.setBackgroundResource(R.color.red);
                holder.statusView.setText("Rejected");
                holder.infoTextView.setText("This Booking number is already used for another booking");
            }
            else return;
            // Reached only for status 0, 2 or 3.
            holder.feedbackTextView.setVisibility(View.GONE);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.confirm_class,parent,false);
            return new MyViewHolder(view);
        }

        /**
         * Holds the views of one confirm_class row, looked up once per holder.
         */
        private class MyViewHolder extends RecyclerView.ViewHolder
        {
            TextView slotNameView,infoTextView,feedbackTextView,subjectNameView,classNameView,teacherSlotNameView,bookingNumberView,statusView;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                slotNameView= itemView.findViewById(R.id.slotname);
                infoTextView = itemView.findViewById(R.id.infotext);
                feedbackTextView = itemView.findViewById(R.id.feedbacktext);
                subjectNameView = itemView.findViewById(R.id.subjectname);
                classNameView = itemView.findViewById(R.id.classname);
                teacherSlotNameView = itemView.findViewById(R.id.slotnameteacher);
                bookingNumberView = itemView.findViewById(R.id.bookingnumber);
                statusView = itemView.findViewById(R.id.status);
            }
        }
    }
    /**
     * Posts one feedback form and reports the outcome on feedbackView. execute takes seven
     * strings: [0] url, [1] booking id, [2] submitted status, [3] rating, [4] remark, [5] student
     * booking id, [6] reason id.
     */
    private class SubmitServer extends AsyncTask<String,Void,String>
    {
        ProgressDialog progressDialog;
        TextView feedbackView;
        public SubmitServer(TextView feedbackView)
        {
            this.feedbackView = feedbackView;
        }
        /**
         * Keeps the submitted status ("1" or "2" from the shown callers) and shadows the
         * fragment's status field; onPostExecute chooses the row label from this value, not from
         * the server's status.
         */
        String status;
        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            status = strings[2];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // userId comes from the enclosing fragment and is read on the background thread.
            multipartEntityBuilder.addTextBody("user_id",String.valueOf(userId));
            multipartEntityBuilder.addTextBody("booking_id",strings[1]);
            multipartEntityBuilder.addTextBody("student_booking_id",strings[5]);
            multipartEntityBuilder.addTextBody("status",strings[2]);
            multipartEntityBuilder.addTextBody("rating",strings[3]);
            multipartEntityBuilder.addTextBody("remark",strings[4]);
            multipartEntityBuilder.addTextBody("reason_id",strings[6]);

            HttpEntity multipartEntity = multipartEntityBuilder.build();
            httpPost.setEntity(multipartEntity);
            try {
              response = httpClient.execute(httpPost);
                String responseBody = EntityUtils.toString(response.getEntity());
                Log.e("response",""+responseBody);

                JSONObject object = new JSONObject(responseBody);
                message = object.getString("message");
                // The server's status is stored on the fragment and returned; onPostExecute treats
                // "0" as a refusal.
                MyClass.this.status = object.getString("status");
                return MyClass.this.status;
            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Reached after any of the caught failures, so the result is null.
            return null;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown on the UI thread before the request starts.
            // onPostExecute cancels it before any other step, so it closes even when the fragment
            // has been left.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            progressDialog.cancel();
            // Nothing is shown once the screen was left.
            if(getContext()==null) return;
            // null means the request, the body read or the JSON parse failed, and status "0" that
            // the server refused the feedback. The feedback screen then stays open.
            if(result!=null && !result.equals("0"))
            {
                Toast.makeText(getContext(),""+message,Toast.LENGTH_SHORT).show();
                mainLayout.setVisibility(View.VISIBLE);
                feedbackLayout.setVisibility(View.GONE);
                // Example: a submission from the rating path sent "1", so an accepted reply labels
                // the row "Class completed" and disables it.
                if(status.equals("0"))
                {
                    feedbackView.setText("Click here to give feedback");
                    feedbackView.setEnabled(true);
                }
                else if(status.equals("1"))
                {
                    feedbackView.setText("Class completed");
                    feedbackView.setEnabled(false);
                }
                else if(status.equals("2"))
                {
                    feedbackView.setText("Class Not Completed");
                    feedbackView.setEnabled(false);
                }
            }
            else Toast.makeText(getContext(),result!=null?""+message:"Something went wrong",Toast.LENGTH_SHORT).show();
        }
    }
}
