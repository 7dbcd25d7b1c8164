/*
 * Teacher calendar screen: picking a day on the month view builds a booking date, fetches that
 * day's booked slots and lists them. Each slot row can report whether the class took place, or
 * open the students booked into it. The slot list sits in firstLayout and the student panel in
 * secondLayout; getStudents switches to the panel, and the cancel button or an answered accept
 * switches back. Reads are Volley GET requests and the two submissions are multipart POSTs in
 * AsyncTasks. Fields carry state between them: the student lists, bookingId and the last
 * response's message and status.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
 * Receives the month view's callbacks through MonthViewClickListeners: dateClicked sets the header
 * text and dateid starts the slot fetch.
 */
public class Online_Classes extends Fragment implements
        MonthViewClickListeners {
    CardView cardView;
    /**
     * Read once in onCreateView from the local profile database, then sent as user_id in the slot
     * query and in feedback posts.
     */
    int userId;
    MonthView monthView;
    TextView dayName, subjectName, slotName;
    LinearLayout firstLayout, secondLayout, acceptLayout;

    /**
     * studentIndexes and studentStatuses run parallel to students: getStudents adds index i and
     * the server's confirm_status for entry i, so position n in each list is the same student, and
     * the accept button walks them in that order.
     */
    List<Integer> dayIndexes = new ArrayList<>(), studentIndexes = new ArrayList<>(), studentStatuses = new ArrayList<>();
    List<String> dayLabels = new ArrayList<>();
    Button acceptButton, cancelButton;
    List<TeacherList> students = new ArrayList<>();
    ProfileDB profileDb;
    HttpResponse httpResponse;
    /**
     * selectedDate is written by dateid and read by checktimings; bookingId is written by
     * getStudents and posted by SubmitServer2; responseMessage and responseStatus are overwritten
     * by whichever task last got a reply and read in its handleResult.
     */
    String responseMessage, selectedDate, responseStatus, bookingId;
    RecyclerView classesRecyclerView, studentsRecyclerView;
    TextView noDataText, noStudentsText;
    /**
     * Taken once when the view is created, so dateid sees the connectivity of that moment and not
     * later changes.
     */
    Boolean connected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_classes, container, false);
        profileDb = new ProfileDB(getContext());
        dayName = view.findViewById(R.id.dayname);
        acceptLayout = view.findViewById(R.id.acceptlayout);
        acceptButton = view.findViewById(R.id.accept);
        cancelButton = view.findViewById(R.id.cancel);
        cardView = view.findViewById(R.id.cardView);
        subjectName = view.findViewById(R.id.subjectname);
        slotName = view.findViewById(R.id.slotname);
        firstLayout = view.findViewById(R.id.layout_1);
        secondLayout = view.findViewById(R.id.layout_2);
        monthView = view.findViewById(R.id.month_view);

        // The user id is the first column of the first row the profile query returns; the finally
        // block closes the cursor even if reading it throws.
        Cursor cursor = null;
        try {
            cursor = profileDb.getUserID();
            cursor.moveToNext();
            userId = cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        connected = ConnectivityReceiver.isConnected();
        classesRecyclerView = view.findViewById(R.id.recyclerView);
        noDataText = view.findViewById(R.id.nodata);
        // Nested scrolling is off on both lists so they scroll with the enclosing layout rather
        // than on their own.
        classesRecyclerView.setNestedScrollingEnabled(false);
        classesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        studentsRecyclerView = view.findViewById(R.id.recyclerView2);
        noStudentsText = view.findViewById(R.id.nodata2);
        studentsRecyclerView.setNestedScrollingEnabled(false);
        studentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passes this fragment, as a MonthViewClickListeners, to the month view.
        monthView.getDayid(this);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds two '#'-joined strings in the same order, one of student ids and one of
                // statuses; for ids "7" and "9" with statuses 1 and 2 they become "7#9" and "1#2"
                // once the trailing '#' is cut.
                String student_id = "", student_status = "";
                // studentIndexes holds 0..n-1 in order, so this visits every student in list
                // order.
                for (int i = 0; i < studentIndexes.size(); i++) {
                    student_id = student_id + students.get(studentIndexes.get(i)).getStudent_id() + "#";
                }

                for (int i = 0; i < studentStatuses.size(); i++) {
                    student_status = student_status + studentStatuses.get(i).toString().trim() + "#";
                }
                Log.e("values", "student_id=" + student_id + "\n" + "studentstatus=" + student_status);
                // The substring drops the final '#'; it needs at least one student, which holds
                // because acceptLayout is shown only when the list is non-empty.
                new SubmitServer2().execute("https://app.example/teacher_student_linking/", student_id.substring(0, student_id.length() - 1), student_status.substring(0, student_status.length() - 1));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the slot list without sending anything; the student lists keep their
                // values until the next getStudents reply.
                Online_Classes.this.firstLayout.setVisibility(View.VISIBLE);
                Online_Classes.this.secondLayout.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void dateClicked(Date date) {
        // Splits the Date's default toString text on spaces and keeps the day-of-week, month,
        // day-of-month and year words, leaving out the time and zone fields.
        String dateText = date + "";
        String[] parts = dateText.split(" ");
        dayName.setText(parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[5]);
    }

    @Override
    public int dateid(int dayId, int year, int month, int day) {
        // month is zero-based, as the +1 shows. Only values 0 to 8 have one digit, so they get a
        // leading zero: month 8 gives "09". Month 9 gives "10" unpadded, as do 10 and 11. The day
        // is never padded, so day 5 gives "-5".
        if (String.valueOf(month).length() == 1 && (month != 9)) {
            selectedDate = year + "-" + "0" + (month + 1) + "-" + day;
        } else {
            selectedDate = year + "-" + (month + 1) + "-" + day;
        }
        // Without a connection at creation time the slot list is left as it was and only a toast
        // is shown.
        if (connected) {
            getDaysSlots("https://app.example/teacher_selected_slots/?user_id=" + userId + "&booking_date=" + selectedDate, dayId);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // The return value is always 0.
        return 0;
    }

    public void getDaysSlots(String url, final int dayId) {
        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Collects only the slots whose day_id equals the dayId passed from
                            // the calendar; the server list can hold other days.
                            List<ScheduleList> scheduleLists = new ArrayList();
                            scheduleLists.clear();
                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("slot_list_selected");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                    if (dayId == jsonObject.getInt("day_id")) {
                                        ScheduleList scheduleList = new ScheduleList();
                                        scheduleList.setFromtime(jsonObject.getString("from_time"));
                                        scheduleList.setTotime(jsonObject.getString("to_time"));
                                        scheduleList.setSlotid(jsonObject.getInt("slot_id"));
                                        scheduleList.setDayid(jsonObject.getInt("day_id"));
                                        scheduleList.setSubjectname(jsonObject.getString("subject_name"));
                                        scheduleList.setBookingid(jsonObject.getString("booking_id"));
                                        scheduleList.setAfterclass(jsonObject.getString("after_class"));
                                        scheduleLists.add(scheduleList);
                                    }
                                }
                            // The card is shown even when no slot matched, so the "no data" text
                            // inside it can be seen.
                            cardView.setVisibility(View.VISIBLE);
                            if (scheduleLists.size() != 0) {
                                noDataText.setVisibility(View.GONE);
                                classesRecyclerView.setVisibility(View.VISIBLE);
                                classesRecyclerView.setAdapter(new ClassAdapter(scheduleLists));
                            } else {
                                noDataText.setVisibility(View.VISIBLE);
                                classesRecyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException err) {
                            // A malformed reply is only logged; the card and list keep whatever
                            // they showed before.
                            err.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Nothing is shown once the screen was left.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits up to 30 seconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.MyViewHolder> {

        /**
         * The list handed in by getDaysSlots; the adapter reads it by position and never changes
         * it.
         */
        List<ScheduleList> scheduleList;

        public ClassAdapter(List<ScheduleList> scheduleList) {
            this.scheduleList = scheduleList;
        }

        @Override
        public int getItemCount() {
            return scheduleList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // The slot label is "from - to"; the same text is later passed to getStudents as the
            // slot name shown on the student panel.
            holder.slotName.setText(scheduleList.get(position).getFromtime() + " - " + scheduleList.get(position).getTotime());
            holder.subjectName.setText(scheduleList.get(position).getSubjectname());
            // today's date uses the default locale, while checktimings parses it with a US-locale
            // yyyy-MM-dd format.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = df.format(new Date());
            // The current time in the 24-hour HH:mm:ss form that checktimings reads, whatever the
            // device's locale.
            String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
            Log.e("timee", currentDate);
            // The feedback text is hidden only when checktimings returns true, that is when the
            // picked day is not before today and the slot's end time is already past; every other
            // case, parse failures included, shows it.
            if (checktimings(scheduleList.get(position).getTotime(), currentTime, currentDate) == false) {
                holder.feedbackText.setVisibility(View.VISIBLE);
            } else {
                holder.feedbackText.setVisibility(View.GONE);
            }
            // after_class "0" leaves the row open for feedback; "1" and "2" are final and disable
            // it. Any other value keeps the text and enabled state a recycled holder had before.
            if (scheduleList.get(position).getAfterclass().equals("0")) {
                holder.feedbackText.setText("Click here to give feedback");
                holder.feedbackText.setEnabled(true);
            } else if (scheduleList.get(position).getAfterclass().equals("1")) {
                holder.feedbackText.setText("Class completed");
                holder.feedbackText.setEnabled(false);
            } else if (scheduleList.get(position).getAfterclass().equals("2")) {
                holder.feedbackText.setText("Class Not Completed");
                holder.feedbackText.setEnabled(false);
            }
            // The listener is set on every bind, even when the text is disabled, so a disabled row
            // does not react to taps.
            holder.feedbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation dialog is inflated fresh on each tap; yes reports the class
                    // as done and no as not done.
                    View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.reviewteacher, null);
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(dialogView);

                    TextView titleView = dialogView.findViewById(R.id.title);
                    TextView yes = dialogView.findViewById(R.id.yes);
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            // Status "1" is sent for yes; the row's own feedback view is passed so
                            // SubmitServer can relabel just this row when the reply arrives.
                            new SubmitServer(holder.feedbackText).execute("https://app.example/teacher_feedback/", scheduleList.get(position).getBookingid(), "1");
                        }
                    });
                    TextView no = dialogView.findViewById(R.id.no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            // Status "2" is sent for no, through the same path as yes.
                            new SubmitServer(holder.feedbackText).execute("https://app.example/teacher_feedback/", scheduleList.get(position).getBookingid(), "2");
                        }
                    });
                    dialog.show();
                }
            });
            holder.seeStudentsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The booking id goes both into the query and as the id that getStudents keeps
                    // for the later accept post.
                    getStudents("https://app.example/getStudentslist/?booking_id=" + scheduleList.get(position).getBookingid(), scheduleList.get(position).getSubjectname(), holder.slotName.getText().toString(), scheduleList.get(position).getBookingid());
                }
            });
        }


        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.slot_wise_class, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {

            TextView slotName, feedbackText, seeStudentsText, subjectName;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                slotName = itemView.findViewById(R.id.slotname);
                feedbackText = itemView.findViewById(R.id.feedbacktext);
                seeStudentsText = itemView.findViewById(R.id.seestudents);
                subjectName = itemView.findViewById(R.id.subjectname);
            }
        }
    }

    // Shows the student panel filled with placeholder entries.
    private void showStudents(String subject, String slot, int position, String book_id) {
        firstLayout.setVisibility(View.GONE);
        secondLayout.setVisibility(View.VISIBLE);
        subjectName.setText(subject);
        slotName.setText(slot);
        students.clear();
        studentIndexes.clear();
        studentStatuses.clear();
        // Each placeholder entry has url "path", which the student adapter skips when loading
        // images, and status "0", so every row gets a checkbox; no student id is set on them.
        for (int i = 0; i < 5; i++) {
            TeacherList teacherList = new TeacherList();
            teacherList.setStudentname("name");
            teacherList.setUrl("path");
            studentIndexes.add(i);
            studentStatuses.add(0);
            teacherList.setStudentclass("1st");
            teacherList.setStudentstatus("0");
            students.add(teacherList);
        }
        if (students.size() != 0) {
            studentsRecyclerView.setVisibility(View.VISIBLE);
            noStudentsText.setVisibility(View.GONE);
            acceptLayout.setVisibility(View.VISIBLE);
            studentsRecyclerView.setAdapter(new StudentSelectedAdapter());
        } else {
            studentsRecyclerView.setVisibility(View.GONE);
            noStudentsText.setVisibility(View.VISIBLE);
            acceptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the students booked into one slot, switches to the student panel and refills the
     * three parallel lists from the reply, with subject and slot filling the panel's header.
     */
    public void getStudents(String url, final String subject, final String slot, final String book_id) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The panel is switched and the lists cleared before parsing, so a
                            // malformed reply leaves the panel showing with empty lists.
                            firstLayout.setVisibility(View.GONE);
                            secondLayout.setVisibility(View.VISIBLE);
                            subjectName.setText(subject);
                            slotName.setText(slot);
                            students.clear();
                            studentIndexes.clear();
                            studentStatuses.clear();

                            JSONObject object = new JSONObject(response);
                            JSONArray array = object.getJSONArray("student_list");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                TeacherList teacherList = new TeacherList();
                                teacherList.setStudentname(jsonObject.getString("student_name"));
                                teacherList.setUrl(jsonObject.getString("url"));
                                teacherList.setStudent_id(jsonObject.getString("student_id"));
                                // Index i and the integer confirm_status are added for entry i,
                                // keeping studentIndexes and studentStatuses aligned with
                                // students.
                                studentIndexes.add(i);
                                studentStatuses.add(jsonObject.getInt("confirm_status"));

                                teacherList.setStudentclass(jsonObject.getString("class_name"));
                                // The same confirm_status is also stored as a string on the entry;
                                // the adapter uses that string to choose between checkbox and
                                // status icon, and studentStatuses to hold the value that will be
                                // sent.
                                teacherList.setStudentstatus(jsonObject.getString("confirm_status"));
                                students.add(teacherList);
                            }
                            if (students.size() != 0) {
                                studentsRecyclerView.setVisibility(View.VISIBLE);
                                noStudentsText.setVisibility(View.GONE);
                                acceptLayout.setVisibility(View.VISIBLE);
                                // bookingId is set only when students came back; with an empty
                                // list it keeps the previous slot's value, but the accept row is
                                // hidden then.
                                bookingId = book_id;
                                studentsRecyclerView.setAdapter(new StudentSelectedAdapter());
                            } else {
                                studentsRecyclerView.setVisibility(View.GONE);
                                noStudentsText.setVisibility(View.VISIBLE);
                                acceptLayout.setVisibility(View.GONE);
                            }

                        } catch (JSONException err) {
                            err.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Nothing is shown once the screen was left.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Posts the accept choices for one booking: params are the url, the '#'-joined student ids and
     * the '#'-joined statuses, and bookingId is read from the fragment.
     */
    private class SubmitServer2 extends AsyncTask<String, Object, Object> {
        ProgressDialog progressDialog;

        @SuppressLint("WrongThread")
        protected String sendRequest(String... params) {
            String url = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // bookingId is the value getStudents stored for the slot whose students are on screen.
            entity.addTextBody("booking_id", bookingId);
            entity.addTextBody("student_id", params[1]);
            entity.addTextBody("status", params[2]);

            httpPost.setEntity(entity.build());

            try {
                // Runs on the background thread; the reply must be JSON with "message" and
                // "status", which are written to the shared fragment fields.
                httpResponse = httpClient.execute(httpPost);
                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.e("response", "" + response);
                JSONObject jsonObject = new JSONObject(response);
                responseMessage = jsonObject.getString("message");
                responseStatus = jsonObject.getString("status");
                return responseStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached on any network, protocol or JSON failure; handleResult treats null as
            // "Something went wrong".
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the context check, so it is dismissed even when the
            // fragment has left the screen.
            progressDialog.cancel();
            if (getContext() == null) return;
            // Any status string, whatever its value, counts as an answer: its message is shown and
            // the view goes back to the slot list.
            if (result != null) {
                Toast.makeText(getContext(), "" + responseMessage, Toast.LENGTH_SHORT).show();
                secondLayout.setVisibility(View.GONE);
                firstLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(String[] objects) {
            // The background step only delegates to sendRequest; the result comes back to
            // onPostExecute on the main thread.
            return sendRequest(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created with the fragment's context at start, so the fragment
            // must still be attached when execute is called.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

    private class StudentSelectedAdapter extends RecyclerView.Adapter<StudentSelectedAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            // The adapter keeps no list of its own; it reads the fragment's students, so
            // getStudents must finish filling all three lists before setting it.
            return students.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.studentName.setText(students.get(position).getStudentname());
            holder.className.setText(students.get(position).getStudentclass());
            // Pending rows ("0") get a checkbox, and their outgoing status is set to 2 at bind
            // time until the box is checked. A tick survives a rebind, and the box is set from
            // the stored status, since a recycled holder keeps its old tick. Rows "1", "2" and
            // "3" keep the confirm_status from the server in studentStatuses, so they are sent
            // back unchanged. A pending row never bound, because it was never scrolled into view,
            // is still sent as 0.
            if (students.get(position).getStudentstatus().equals("0")) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.statusImage.setVisibility(View.INVISIBLE);
                if (studentStatuses.get(position) != 1) studentStatuses.set(position, 2);
                holder.selectCheckBox.setChecked(studentStatuses.get(position) == 1);
            } else if (students.get(position).getStudentstatus().equals("1")) {
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.ic_check_black_24dp);
            } else if (students.get(position).getStudentstatus().equals("2") || students.get(position).getStudentstatus().equals("3")) {
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
                holder.statusImage.setVisibility(View.VISIBLE);
                holder.statusImage.setImageResource(R.drawable.ic_cancel_red_24dp);
            }
            // "path" is the placeholder url from showStudents; any other value is loaded as a
            // relative path under the media base url.
            if (!students.get(position).getUrl().equals("path")) {
                Picasso.get().load("https://app.example/media/" + students.get(position).getUrl()).into(holder.profileImage);
            }

            // A checkbox tap overwrites the outgoing status for this position: 1 when checked, 2
            // when unchecked.
            holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.selectCheckBox.isChecked()) {
                        studentStatuses.set(position, 1);
                    } else {
                        studentStatuses.set(position, 2);
                    }
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.studentselect, parent, false);
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView studentName, className;
            CircleImageView profileImage;
            ImageView statusImage;
            CheckBox selectCheckBox;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                studentName = itemView.findViewById(R.id.studentname);
                className = itemView.findViewById(R.id.class_name);
                profileImage = itemView.findViewById(R.id.img);
                selectCheckBox = itemView.findViewById(R.id.checkBox);
                statusImage = itemView.findViewById(R.id.statusimg);
            }
        }
    }

    /**
     * Posts the teacher's after-class answer for one booking: params are the url, the booking id
     * and the status, and the reply relabels the feedback view given to the constructor.
     */
    private class SubmitServer extends AsyncTask<String, Object, Object> {
        ProgressDialog progressDialog;
        String feedbackStatus;
        TextView feedbackView;

        public SubmitServer(TextView feedbackView) {
            this.feedbackView = feedbackView;
        }

        @SuppressLint("WrongThread")
        protected String sendRequest(String... params) {
            String url = params[0];
            // The sent status is kept so handleResult can set the row's label to match it once the
            // server answers.
            feedbackStatus = params[2];

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

            // userId comes from the fragment, read from the profile database in onCreateView.
            entity.addTextBody("user_id", String.valueOf(userId));
            entity.addTextBody("booking_id", params[1]);
            entity.addTextBody("status", params[2]);

            httpPost.setEntity(entity.build());

            try {
                httpResponse = httpClient.execute(httpPost);
                String response = EntityUtils.toString(httpResponse.getEntity());
                Log.e("response", "" + response);
                JSONObject jsonObject = new JSONObject(response);
                responseMessage = jsonObject.getString("message");
                responseStatus = jsonObject.getString("status");
                return responseStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void handleResult(String result) {
            super.onPostExecute(result);
            // The dialog is closed before the context check, so it is dismissed even when the
            // fragment has left the screen.
            progressDialog.cancel();
            if (getContext() == null) return;
            // Status "0" is the server's refusal: its message is shown and the row stays as it
            // was.
            if (result != null && !result.equals("0")) {
                Toast.makeText(getContext(), "" + responseMessage, Toast.LENGTH_SHORT).show();
                if (feedbackStatus.equals("0")) {
                    feedbackView.setText("Click here to give feedback");
                    feedbackView.setEnabled(true);
                } else if (feedbackStatus.equals("1")) {
                    feedbackView.setText("Class completed");
                    feedbackView.setEnabled(false);
                } else if (feedbackStatus.equals("2")) {
                    feedbackView.setText("Class Not Completed");
                    feedbackView.setEnabled(false);
                }
            } else {
                Toast.makeText(getContext(), result != null ? "" + responseMessage : "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(String[] objects) {
            return sendRequest(objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

    }

    /**
     * The field selectedDate is the day picked on the calendar, and today is the current date in
     * yyyy-MM-dd. Returns false if the picked day is before today, or if any parse fails.
     * Otherwise it returns true only when end is strictly before now, both read as HH:mm:ss. For
     * example, end "10:30:00" with now "11:00:00" gives true, and equal times give false.
     */
    private boolean checktimings(String end, String now, String today) {
        // The time format uses the default locale, unlike the day format below, which fixes
        // Locale.US.
        final String TIME_FORMAT = "HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_FORMAT);
        boolean isBefore = false;
        try {
            DateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date pickedDay = dayFormat.parse(selectedDate);
            Date currentDay = dayFormat.parse(today);
            // Only an earlier day returns false here; the same day and any later day both reach
            // the time comparison.
            if (pickedDay.compareTo(currentDay) < 0) {
                Log.i("app", "Date1 is before Date2");
                return false;
            }
            Log.i("app", "Date1 is after Date2");
            Log.i("app", "Date1 is equal to Date2");
            // Both strings are parsed with the same pattern onto the same base day, so only time
            // of day is compared; "10:30:00" against "11:00:00" gives true.
            Date endTime = simpleDateFormat.parse(end);
            Date nowTime = simpleDateFormat.parse(now);
            if (endTime.before(nowTime)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return false; //default
    }

}
