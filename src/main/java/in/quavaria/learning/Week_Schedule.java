/*
 * Lets a teacher see and choose weekly teaching slots. On creation it clears the local
 * teacher_slots table, reads the user id from ProfileDB and calls getDaysSlots in mode "1".
 * Depending on the status entry, mode "1" either lists the saved days and their times through
 * ScheduleAdapter2 or builds a row of day chips. Tapping a chip fills selectedSlots with every
 * slot from the server's slot list, tagged with that day, and ScheduleAdapter shows them as
 * checkable rows whose ticks are stored in ProfileDB, so choices survive switching days. The
 * update text reloads in mode "2" to reopen the picker; the next button, once the agree box is
 * ticked, reads the ticked rows back from ProfileDB and posts them through SubmitServer, whose
 * reply triggers a mode "1" reload.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**
 * Network replies arrive on the main thread and write straight into these fields, so the reply
 * handler, the chip listeners and both adapters share the lists and views declared below.
 */
public class Week_Schedule extends Fragment {
    RecyclerView slotRecyclerView, dayRecyclerView;

    /**
     * Local store for the user id and for one row per shown slot and day, which ScheduleAdapter
     * writes and the next button reads back.
     */
    ProfileDB profileDb;
    /**
     * Set by SubmitServer on its worker thread; status and message are filled there from the reply
     * JSON and read in showResult on the main thread.
     */
    HttpResponse response;
    String status, message;
    ImageView backButton, rightArrow, leftArrow;
    /**
     * Read from ProfileDB in onCreateView and appended to every slot-details request and to the
     * submit form.
     */
    int userId;
    TextView updateText, infoText;
    HorizontalScrollView horizontalScrollView;
    NestedScrollView nestedScrollView;
    GridLayout gridLayout;
    CheckBox agreeCheckBox;
    TextView noDataText, noDataText2;
    Button nextButton;
    LinearLayout slotLayout, displaySlotsLayout;

    /**
     * Parallel lists from the server's day_list: index j holds the id and name of chip j, and each
     * chip listener looks up dayIds by that index.
     */
    List<Integer> dayIds = new ArrayList<>();
    List<String> dayNames = new ArrayList<>();
    /**
     * Slots from slot_list with times and slot id but no day; a chip tap copies each one with the
     * chosen day id.
     */
    List<ScheduleList> slotList = new ArrayList<>();
    /**
     * Slots of the chip last tapped, each tagged with that day; this is the list ScheduleAdapter
     * shows.
     */
    List<ScheduleList> selectedSlots = new ArrayList<>();


    /**
     * Binds the views, wires the listeners and starts the first load, which only begins when the
     * connectivity check made here reports a network.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
             @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.weekschedule,container,false);

        // Checked once at creation; loads started later from the update text do not look at it.
        Boolean isConnected = ConnectivityReceiver.isConnected();

        slotList.clear();

        infoText = (TextView) view.findViewById(R.id.infotext);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested);
        leftArrow = (ImageView) view.findViewById(R.id.leftarrow);
        rightArrow = (ImageView) view.findViewById(R.id.rightarrow);
        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalsc);
        profileDb = new ProfileDB(getContext());
        // Empties the local selection table on every creation, so ticks from an earlier visit are
        // gone and ScheduleAdapter inserts fresh unticked rows as slots are shown.
        profileDb.deleteData("teacher_slots");

        // Expects ProfileDB to hold a user row: the cursor is moved to its first row and column 0
        // is read as the id.
        Cursor c = profileDb.getUserID();
        c.moveToNext();
        userId = c.getInt(0);

        slotRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        backButton = (ImageView) view.findViewById(R.id.back);
        updateText = (TextView) view.findViewById(R.id.update);
        nextButton = (Button) view.findViewById(R.id.next2);
        dayRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_d);
        noDataText2 = (TextView) view.findViewById(R.id.nodata2);
        slotLayout = (LinearLayout) view.findViewById(R.id.slot_layout);
        displaySlotsLayout = (LinearLayout) view.findViewById(R.id.dislplayslots);
        agreeCheckBox = (CheckBox) view.findViewById(R.id.agree);
        gridLayout = (GridLayout) view.findViewById(R.id.gridlayout);

        // Both lists sit inside the NestedScrollView; nested scrolling is turned off for them so
        // scrolling is left to that outer view.
        slotRecyclerView.setNestedScrollingEnabled(false);
        slotRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        dayRecyclerView.setNestedScrollingEnabled(false);
        dayRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        noDataText = (TextView) view.findViewById(R.id.nodata);


        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the x value moves a HorizontalScrollView, so the left arrow brings the chip
                // row back to its start at x 0.
                horizontalScrollView.smoothScrollTo(0, 1500);
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right arrow moves toward x 1500 pixels, which the scroll view limits to its
                // furthest position when the row is narrower.
                horizontalScrollView.smoothScrollTo(1500, 0);
            }
        });

        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only recolours the next button to show whether it may be used; the button stays
                // clickable, and its own listener checks the box again before submitting.
                if (!agreeCheckBox.isChecked()) {
                    nextButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_300));
                    nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));
                } else {
                    nextButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightmblue));
                    nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
        });


        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The local table, not selectedSlots, is read, so ticks made under every day are
                // sent and not just those of the day on screen.
                if (agreeCheckBox.isChecked()) {

                    Cursor c = null;
                    try {
                        // Each row pairs a slot id in column 0 with a day id in column 3, the same
                        // positions ScheduleAdapter reads when it binds.
                        c = profileDb.getTeacherSelectedSlots();
                        if (c.getCount() > 0) {
                            String dayids = "", slotids = "";
                            // Builds two parallel '#'-joined lists in which the i-th day id
                            // belongs with the i-th slot id; rows (slot 5, day 2) and (slot 7, day
                            // 3) give days "2#3#" and slots "5#7#".
                            while (c.moveToNext()) {
                                dayids = dayids + c.getInt(3) + "#";
                                slotids = slotids + c.getString(0) + "#";
                            }

                            Log.e("dayss", dayids);
                            Log.e("slots", slotids);

                            // The trailing '#' is cut from each list, which works because the
                            // count check guarantees at least one entry; params go as url, day
                            // ids, slot ids, the order submitSlots reads them.
                            new SubmitServer().execute(new String[]{"https://learning.example/slot_details_submit/", dayids.substring(0, dayids.length() - 1), slotids.substring(0, slotids.length() - 1)});
                        } else {
                            Toast.makeText(getContext(), "Please Select any slot", Toast.LENGTH_SHORT).show();
                        }

                    } finally {
                        // Closes the cursor even when building the lists throws.
                        if (c != null)
                            c.close();
                    }
                } else {
                    Toast.makeText(getContext(), "Please select above checkbox", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Leaves the picker for the saved-days summary without reloading, so the summary shows
        // what the last mode "1" load put there.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slotLayout.setVisibility(View.GONE);
                displaySlotsLayout.setVisibility(View.VISIBLE);
            }
        });

        // Reopens the picker from no ticks: clears stored rows, greys the button and unticks the
        // box, then loads in mode "2", which builds chips without the status checks of mode "1".
        updateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDb.deleteData("teacher_slots");
                nextButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_400));
                nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                agreeCheckBox.setChecked(false);
                getDaysSlots("https://learning.example/getSlotDetails/?user_id=" + userId, "2");
            }
        });

        // Without a connection here, a later load comes only from the update text.
        if (isConnected) {
            getDaysSlots("https://learning.example/getSlotDetails/?user_id=" + userId, "1");
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // Runs before any reply: Volley delivers its response on the main thread, which is busy in
        // this method, so the reply refills slotList afterwards.
        slotList.clear();

       return view;

    }


    /**
     * Lists selectedSlots for the tapped day as checkable time rows; each bind makes sure a local
     * row exists for its slot and day and takes the tick from it, so ticks come back after
     * switching days or scrolling.
     */
    private class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.MyViewHolder> {
        String title = "";

        @NonNull
        @Override
        public ScheduleAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.schedule_list, parent, false);
            return new MyViewHolder(v);
        }

        /**
         * Reads or creates the stored row first, then sets label, box and listeners from that
         * status, so what is on screen matches ProfileDB at bind time.
         */
        @Override
        public void onBindViewHolder(@NonNull final ScheduleAdapter.MyViewHolder holder, final int position) {
            // A one-element array holds the row's status so the click listeners below, which may
            // capture only effectively final locals, can change it.
            final int[] slotStatus = {0};
            Cursor cursor = null;
            try {
                // An empty cursor means the slot is shown for this day for the first time since
                // the table was last cleared.
                cursor = profileDb.getTeacherSlots(selectedSlots.get(position).getSlotid(), selectedSlots.get(position).getDayid());
                cursor.moveToNext();

                if (cursor.getCount() == 0) {
                    // Inserts the slot unticked with its times, so the status updates from the
                    // click handlers have a row to change.
                    profileDb.schedule_slots(selectedSlots.get(position).getSlotid(),
                            selectedSlots.get(position).getFromtime(),
                            selectedSlots.get(position).getTotime(),
                            selectedSlots.get(position).getDayid(), 0);

                    slotStatus[0] = 0;
                } else {
                    // Writes back the stored status for this slot and day, taken from columns 4, 0
                    // and 3 in the argument order the click handlers use, and keeps that status as
                    // the row's starting state.
                    profileDb.updateSlotstatus(cursor.getInt(4), cursor.getInt(0), cursor.getInt(3));
                    slotStatus[0] = cursor.getInt(4);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The label reads "from-to"; tapping it toggles the tick like the box does, but must
            // also set the box, since the box did not get the click.
            holder.timeView.setText(selectedSlots.get(position).getFromtime() + "-" + selectedSlots.get(position).getTotime());
            holder.timeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slotStatus[0] == 0) {
                        slotStatus[0] = 1;
                        profileDb.updateSlotstatus(1, selectedSlots.get(position).getSlotid(), selectedSlots.get(position).getDayid());
                        holder.checkBox.setChecked(true);
                    } else {
                        slotStatus[0] = 0;
                        profileDb.updateSlotstatus(0, selectedSlots.get(position).getSlotid(), selectedSlots.get(position).getDayid());
                        holder.checkBox.setChecked(false);
                    }
                }
            });

            // Set on every bind because a recycled holder keeps the box state of the row it showed
            // before.
            if (slotStatus[0] == 1) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            // A checkbox flips its own checked state when clicked, so this handler only flips
            // slotStatus and the stored row; both start from the same stored value and so stay in
            // step.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (slotStatus[0] == 0) {
                        slotStatus[0] = 1;
                        profileDb.updateSlotstatus(1, selectedSlots.get(position).getSlotid(), selectedSlots.get(position).getDayid());
                    } else {
                        slotStatus[0] = 0;
                        profileDb.updateSlotstatus(0, selectedSlots.get(position).getSlotid(), selectedSlots.get(position).getDayid());
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return selectedSlots.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView timeView;
            LinearLayout rowContainer;
            CheckBox checkBox;

            public MyViewHolder(@NonNull View v) {
                super(v);
                timeView = (TextView) v.findViewById(R.id.time);
                rowContainer = (LinearLayout) v.findViewById(R.id.linear);
                checkBox = (CheckBox) v.findViewById(R.id.check);

            }
        }
    }

    /**
     * Shows the saved schedule, one day per row, with the times of the slots whose day id matches;
     * it works on the lists passed to its constructor, not the fragment's fields.
     */
    private class ScheduleAdapter2 extends RecyclerView.Adapter<ScheduleAdapter2.MyViewHolder> {

        String title = "";
        List<ScheduleList> dayList;
        /**
         * Shadows the fragment's slotList, so inside this class slotList means the saved slots
         * passed in.
         */
        List<ScheduleList> slotList;

        public ScheduleAdapter2(List<ScheduleList> days, List<ScheduleList> slots) {
            dayList = days;
            slotList = slots;
        }

        @NonNull
        @Override
        public ScheduleAdapter2.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.schedule_list_display, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ScheduleAdapter2.MyViewHolder holder, int position) {

            holder.dayNameView.setText(dayList.get(position).getDayname());
            List<ScheduleList> slots = new ArrayList<>();
            slots.clear();

            // Scans all saved slots for each day; with slots for days 1, 2 and 1, the row for day
            // 1 gets the first and third. Only the times are copied, as the row shows nothing
            // else.
            for (int j = 0; j < slotList.size(); j++) {
                if (dayList.get(position).getDayid() == slotList.get(j).getDayid()) {
                    ScheduleList daySlot = new ScheduleList();
                    daySlot.setFromtime(slotList.get(j).getFromtime());
                    daySlot.setTotime(slotList.get(j).getTotime());
                    slots.add(daySlot);
                }
            }


            // A new TextView is built for each slot of this day and added to the row's container,
            // emptied first since a rebound row still holds the times it showed before.
            holder.timeViews = new TextView[slots.size()];
            holder.slotsContainer.removeAllViews();

            for (int j = 0; j < slots.size(); j++) {
                holder.timeViews[j] = new TextView(getContext());
                LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                timeParams.topMargin = 20;
                timeParams.leftMargin = 10;
                timeParams.rightMargin = 10;
                // Html.fromHtml renders small "From" and "To" labels with larger times in the
                // accent colour; from A and to B show as "From : A  To : B".
                String timeText = "<small>From :  </small> <big><font color=#00b7ff>" + slots.get(j).getFromtime() + "</font></big>" +
                        " <small> To :  </small> <big><font color=#00b7ff>" + slots.get(j).getTotime() + "</font></big>";
                holder.timeViews[j].setText(Html.fromHtml(timeText));
                holder.timeViews[j].setTextSize(14);
                holder.timeViews[j].setLayoutParams(timeParams);
                holder.slotsContainer.addView(holder.timeViews[j]);
            }
        }


        @Override
        public int getItemCount() {
            return dayList.size();
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            TextView dayNameView, timeViews[];
            LinearLayout slotsContainer;

            public MyViewHolder(@NonNull View v) {
                super(v);
                dayNameView = (TextView) v.findViewById(R.id.dayname);
                slotsContainer = (LinearLayout) v.findViewById(R.id.slots_list);
            }
        }
    }

    /**
     * Posts the picked slots off the main thread: onPreExecute shows a blocking dialog,
     * doInBackground runs submitSlots, and onPostExecute hands its result to showResult. As a raw
     * AsyncTask, parameters and result travel as Object and are cast at each step.
     */
    private class SubmitServer extends AsyncTask {

        /**
         * Built with the fragment's context when the next button's handler creates the task.
         */
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        /**
         * Sends url, '#'-joined day ids and '#'-joined slot ids, plus the user id, as a multipart
         * form; returns the reply's status string, or null when the request, reading or JSON
         * parsing throws.
         */
        @SuppressLint("WrongThread")
        protected String submitSlots(String... params) {

            String url = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            HttpEntity httpEntity = MultipartEntityBuilder
                    .create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("slot_id", params[2])
                    .addTextBody("day_id", params[1])
                    .addTextBody("user_id", String.valueOf(userId))
                    .build();
            httpPost.setEntity(httpEntity);
            try {
                // A blocking call, run here because submitSlots is reached from doInBackground on
                // a worker thread.
                response = httpClient.execute(httpPost);
                String responseBody = EntityUtils.toString(response.getEntity());
                Log.e("response", responseBody + "");

                // message is read before status, so a reply lacking status still sets message but
                // ends in null and a failure toast.
                JSONObject jsonObject = new JSONObject(responseBody);
                message = jsonObject.getString("message");
                status = jsonObject.getString("status");
                return status;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the upload. Any non-null status, whatever its text, counts
         * as a reply: the server's message is toasted and mode "1" reloads to show the saved
         * schedule; null means submitSlots caught an exception.
         */
        protected void showResult(String status) {
            super.onPostExecute(status);
            progressDialog.cancel();

            if (status != null) {
                Toast.makeText(getContext(), message + "", Toast.LENGTH_SHORT).show();
                getDaysSlots("https://learning.example/getSlotDetails/?user_id=" + userId, "1");

            } else {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because execute was given a String[], which arrives here as the
            // varargs array itself with that runtime type.
            return submitSlots((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The user cannot dismiss the dialog, so the screen stays blocked until showResult
            // cancels it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }


    /**
     * Fetches the slot details as a string by GET and rebuilds the screen from it. Mode "1" shows
     * the saved schedule or the picker, decided by status_list and whether any day is saved; any
     * other mode, such as the "2" from the update text, goes straight to the picker with the back
     * button shown.
     */
    private void getDaysSlots(final String url, final String mode) {

        // A new request queue is made for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("url", url);
                // A reply that comes after the screen was left is dropped.
                if (getContext() == null) return;
                try {

                    // The back button is hidden but keeps its space; it is offered only when the
                    // picker is reached from the update text.
                    if (mode.equals("1")) {
                        backButton.setVisibility(View.INVISIBLE);
                        List<ScheduleList> dayList = new ArrayList<>();
                        List<ScheduleList> slotLists = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(response);

                        // Saved days and saved slots feed the summary; these keys must be present
                        // even when empty, or JSONException skips the rest of the handler.
                        JSONArray dayArray = jsonObject.getJSONArray("day_list_selected");

                        for (int i = 0; i < dayArray.length(); i++) {
                            JSONObject dayObject = dayArray.getJSONObject(i);
                            ScheduleList day = new ScheduleList();
                            day.setDayname(dayObject.getString("day_name"));
                            day.setDayid(dayObject.getInt("day_id"));
                            dayList.add(day);
                        }

                        JSONArray slotArray = jsonObject.getJSONArray("slot_list_selected");

                        for (int i = 0; i < slotArray.length(); i++) {
                            JSONObject slotObject = slotArray.getJSONObject(i);
                            ScheduleList slot = new ScheduleList();
                            slot.setFromtime(slotObject.getString("from_time"));
                            slot.setTotime(slotObject.getString("to_time"));
                            slot.setSlotid(slotObject.getInt("slot_id"));
                            slot.setDayid(slotObject.getInt("day_id"));
                            slotLists.add(slot);
                        }

                        // Each status entry runs the branches below in turn, so with several
                        // entries the last one sets the views last; with none, no view below
                        // changes.
                        JSONArray statusArray = jsonObject.getJSONArray("status_list");

                        for (int i = 0; i < statusArray.length(); i++) {
                            JSONObject statusObject = statusArray.getJSONObject(i);

                            int verificationStatus = statusObject.getInt("verification_status");
                            int slotStatus = statusObject.getInt("slot_status");

                            // A slot_status of 0 only sets the info text and shows neither the
                            // picker nor the summary; when it is non-zero, verification_status
                            // decides.
                            if(slotStatus==0){
                                infoText.setText(getString(R.string.profile_create_info));
                            } else  if (verificationStatus !=0 ) {
                                infoText.setVisibility(View.GONE);
                                //verified
                                if (dayArray.length() == 0) {
                                    //available day and slots
                                    displaySlotsLayout.setVisibility(View.GONE);
                                    // With no saved day, a verified user gets the picker built
                                    // from the full day_list and slot_list.
                                    slotLayout.setVisibility(View.VISIBLE);
                                    // Refilled from scratch, as in mode "2", and the chips of an
                                    // earlier load are dropped, so each day has one chip.
                                    dayIds.clear();
                                    dayNames.clear();
                                    slotList.clear();
                                    gridLayout.removeAllViews();
                                    // The two lists are filled in step, so index j of dayIds and
                                    // dayNames describes chip j.
                                    JSONArray dayListArray = jsonObject.getJSONArray("day_list");

                                    for (int j = 0; j < dayListArray.length(); j++) {
                                        JSONObject dayObject = dayListArray.getJSONObject(j);
                                        String dayName = dayObject.getString("day_name");
                                        int id = dayObject.getInt("day_id");
                                        dayNames.add(dayName);
                                        dayIds.add(id);
                                    }

                                    JSONArray slotListArray = jsonObject.getJSONArray("slot_list");

                                    for (int j = 0; j < slotListArray.length(); j++) {
                                        JSONObject slotObject = slotListArray.getJSONObject(j);
                                        ScheduleList slot = new ScheduleList();
                                        slot.setFromtime(slotObject.getString("slot_from_time"));
                                        slot.setTotime(slotObject.getString("slot_to_time"));
                                        slot.setSlotid(slotObject.getInt("slot_id"));
                                        slotList.add(slot);
                                    }

                                    // Kept as a final array so each chip's listener can reach
                                    // every chip to reset its colours.
                                    final TextView[] dayChips = new TextView[dayIds.size()];


                                    for (int j = 0; j < dayIds.size(); j++) {
                                        dayChips[j] = new TextView(getContext());
                                        GridLayout.Spec row, col;
                                        // Both branches give grid row 1, so every chip goes into
                                        // one row at column j; the sixth day, j 5, lands in column
                                        // 5.
                                        if (j < 4) {
                                            row = GridLayout.spec(1);
                                        } else {
                                            row = GridLayout.spec(1);
                                        }
                                        col = GridLayout.spec(j);
                                        LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        chipParams.topMargin = 20;
                                        chipParams.bottomMargin = 20;
                                        chipParams.leftMargin = 25;
                                        chipParams.rightMargin = 25;
                                        dayChips[j].setText(dayNames.get(j));
                                        dayChips[j].setPadding(40, 15, 40, 15);
                                        dayChips[j].setGravity(Gravity.CENTER);
                                        dayChips[j].setTextSize(14);
                                        dayChips[j].setBackgroundResource(R.drawable.greyscrollbtn_bc);
                                        dayChips[j].setTextColor(ContextCompat.getColor(getContext(), R.color.grey_400));
                                        // Elevation exists only from Lollipop on, so older devices
                                        // get flat chips.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            dayChips[j].setElevation(4);
                                        }
                                        dayChips[j].setLayoutParams(chipParams);

                                        GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(row, col);
                                        gridParams.topMargin = 20;
                                        gridParams.bottomMargin = 20;
                                        gridParams.leftMargin = 10;
                                        gridParams.rightMargin = 10;
                                        gridParams.setGravity(Gravity.CENTER);

                                        gridLayout.addView(dayChips[j], gridParams);
                                        // Copy of j for the listener, which can capture only an
                                        // effectively final value.
                                        final int finalJ = j;
                                        dayChips[j].setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Resets every chip, then highlights the tapped one,
                                                // so only one chip looks chosen.
                                                for (int k = 0; k < dayIds.size(); k++) {
                                                    dayChips[k].setBackgroundResource(R.drawable.greyscrollbtn_bc);
                                                    dayChips[k].setTextColor(ContextCompat.getColor(getContext(), R.color.grey_400));
                                                }
                                                dayChips[finalJ].setBackgroundResource(R.drawable.lightbluescrollbtn_bc);
                                                dayChips[finalJ].setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));

                                                // Rebuilds selectedSlots as the full slot list
                                                // tagged with the tapped day; with three slots and
                                                // day id 4 it holds three entries, all day 4 and
                                                // status 0. The real ticks come from ProfileDB when
                                                // the adapter binds.
                                                selectedSlots.clear();
                                                for (int k = 0; k < slotList.size(); k++) {
                                                    ScheduleList slot = new ScheduleList();
                                                    slot.setTotime(slotList.get(k).getTotime());
                                                    slot.setFromtime(slotList.get(k).getFromtime());
                                                    slot.setDayid(dayIds.get(finalJ));
                                                    slot.setSlotid(slotList.get(k).getSlotid());
                                                    slot.setStatus(0);
                                                    selectedSlots.add(slot);
                                                }


                                                if (selectedSlots.size() != 0) {
                                                    // Scrolls the outer view to the top and sets a fresh
                                                    // adapter, so every row binds again and reads its
                                                    // tick for the new day.
                                                    nestedScrollView.scrollTo(0, 0);
                                                    slotRecyclerView.setAdapter(new ScheduleAdapter());
                                                    slotRecyclerView.setVisibility(View.VISIBLE);
                                                    noDataText.setVisibility(View.GONE);
                                                    nextButton.setVisibility(View.VISIBLE);
                                                    agreeCheckBox.setVisibility(View.VISIBLE);
                                                } else {
                                                    // With no slots at all, the empty text replaces the
                                                    // list, and the box and button are hidden.
                                                    noDataText.setVisibility(View.VISIBLE);
                                                    slotRecyclerView.setVisibility(View.GONE);
                                                    nextButton.setVisibility(View.GONE);
                                                    agreeCheckBox.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // selected days and slots
                                    displaySlotsLayout.setVisibility(View.VISIBLE);
                                    slotLayout.setVisibility(View.GONE);
                                    //adapter for the list of days and slots
                                    if (dayList.size() != 0) {
                                        // dayList and slotLists were made for this reply, so the
                                        // summary adapter keeps its own lists, which a later load
                                        // does not touch.
                                        dayRecyclerView.setAdapter(new ScheduleAdapter2(dayList, slotLists));
                                        noDataText.setVisibility(View.GONE);
                                        dayRecyclerView.setVisibility(View.VISIBLE);
                                    } else {
                                        dayRecyclerView.setVisibility(View.GONE);
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else if ( verificationStatus == 0 ) {
                                // With a non-zero slot_status and a zero verification_status, only
                                // infoText changes, from a different string resource.
                                infoText.setText(getString(R.string.profile_review));
                            }
                        }
                    } else {
                        // Mode "2" starts with no day chosen, so the list, box, button and empty
                        // text stay hidden until a chip is tapped.
                        JSONObject jsonObject = new JSONObject(response);

                        displaySlotsLayout.setVisibility(View.GONE);
                        slotLayout.setVisibility(View.VISIBLE);
                        agreeCheckBox.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        backButton.setVisibility(View.VISIBLE);
                        slotRecyclerView.setVisibility(View.GONE);
                        noDataText.setVisibility(View.GONE);

                        // Mode "2" refills these lists from scratch before building the chips, so
                        // ids and names stay index-aligned with the new chips, which replace those
                        // of an earlier load.
                        dayIds.clear();
                        dayNames.clear();
                        slotList.clear();
                        gridLayout.removeAllViews();

                        // Same parsing and chip building as the picker branch of mode "1"; the two
                        // copies behave alike only while they are kept the same.
                        JSONArray dayListArray = jsonObject.getJSONArray("day_list");

                        for (int j = 0; j < dayListArray.length(); j++) {
                            JSONObject dayObject = dayListArray.getJSONObject(j);
                            String dayName = dayObject.getString("day_name");
                            int id = dayObject.getInt("day_id");
                            dayNames.add(dayName);
                            dayIds.add(id);
                        }

                        JSONArray slotListArray = jsonObject.getJSONArray("slot_list");

                        for (int j = 0; j < slotListArray.length(); j++) {
                            JSONObject slotObject = slotListArray.getJSONObject(j);
                            ScheduleList slot = new ScheduleList();
                            slot.setFromtime(slotObject.getString("slot_from_time"));
                            slot.setTotime(slotObject.getString("slot_to_time"));
                            slot.setSlotid(slotObject.getInt("slot_id"));
                            slotList.add(slot);
                        }


                        final TextView[] dayChips = new TextView[dayIds.size()];

                        for (int j = 0; j < dayIds.size(); j++) {
                            dayChips[j] = new TextView(getContext());
                            GridLayout.Spec row, col;
                            if (j < 4) {
                                row = GridLayout.spec(1);
                            } else {
                                row = GridLayout.spec(1);
                            }
                            col = GridLayout.spec(j);
                            LinearLayout.LayoutParams chipParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            chipParams.topMargin = 20;
                            chipParams.bottomMargin = 20;
                            chipParams.leftMargin = 25;
                            chipParams.rightMargin = 25;
                            dayChips[j].setText(dayNames.get(j));
                            dayChips[j].setPadding(40, 15, 40, 15);
                            dayChips[j].setGravity(Gravity.CENTER);
                            dayChips[j].setTextSize(14);
                            dayChips[j].setBackgroundResource(R.drawable.greyscrollbtn_bc);
                            dayChips[j].setTextColor(ContextCompat.getColor(getContext(), R.color.grey_400));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                dayChips[j].setElevation(4);
                            }
                            dayChips[j].setLayoutParams(chipParams);

                            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams(row, col);
                            gridParams.topMargin = 20;
                            gridParams.bottomMargin = 20;
                            gridParams.leftMargin = 10;
                            gridParams.rightMargin = 10;
                            gridParams.setGravity(Gravity.CENTER);

                            gridLayout.addView(dayChips[j], gridParams);
                            final int finalJ = j;
                            dayChips[j].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Resets all chips before highlighting the tapped one, as in
                                    // mode "1".
                                    for (int i = 0; i < dayIds.size(); i++) {
                                        dayChips[i].setBackgroundResource(R.drawable.greyscrollbtn_bc);
                                        dayChips[i].setTextColor(ContextCompat.getColor(getContext(), R.color.grey_400));
                                    }
                                    dayChips[finalJ].setBackgroundResource(R.drawable.lightbluescrollbtn_bc);
                                    dayChips[finalJ].setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));

                                    selectedSlots.clear();
                                    for (int i = 0; i < slotList.size(); i++) {
                                        ScheduleList slot = new ScheduleList();
                                        slot.setTotime(slotList.get(i).getTotime());
                                        slot.setFromtime(slotList.get(i).getFromtime());
                                        // Every slot gets the tapped day's id, looked up through
                                        // the index captured for this chip.
                                        slot.setDayid(dayIds.get(finalJ));
                                        slot.setSlotid(slotList.get(i).getSlotid());
                                        slot.setStatus(0);
                                        selectedSlots.add(slot);
                                    }

                                    if (selectedSlots.size() != 0) {
                                        nestedScrollView.scrollTo(0, 0);
                                        slotRecyclerView.setAdapter(new ScheduleAdapter());
                                        slotRecyclerView.setVisibility(View.VISIBLE);
                                        noDataText.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.VISIBLE);
                                        agreeCheckBox.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataText.setVisibility(View.VISIBLE);
                                        slotRecyclerView.setVisibility(View.GONE);
                                        nextButton.setVisibility(View.GONE);
                                        agreeCheckBox.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    // A missing key or wrong type stops the handler here, leaving the views with
                    // whatever was set before the throw; only a stack trace is printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Like the success path, the toast is dropped once the fragment is detached; the
                // same text is shown for every Volley error, timeouts included.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Each attempt waits up to 30000 ms, that is 30 seconds, with Volley's default retry count
        // and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
