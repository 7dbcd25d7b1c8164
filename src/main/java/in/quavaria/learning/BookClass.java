/*
 * Lets a learner pick a day, a class, a subject and a free time slot with one educator, then hands
 * that choice on to payment. dateid and dateClicked, the MonthViewClickListeners callbacks, handle
 * a picked day: dateid records the date and day id, and shows the slot area only for today or
 * later. On creation, getTeacherClasses loads classes and subjects into the class spinner.
 * Choosing a class filters the subjects, and choosing a subject calls getTeacherSlots, which
 * rebuilds one radio button per available slot; when the day is today, it may disable slots by
 * their end time. Pay copies the picks into BookClassActivity's static fields and starts
 * PaymentActivity, but only after a slot has been clicked.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClass extends Fragment implements MonthViewClickListeners {

    MonthView monthView;
    TextView dayNameText, priceText,payText;
    Boolean connected;
    String bookingDate;
    CardView cardView;
    LinearLayout slotLayout;
    /**
     * Parallel with classNames: index i of both lists describes one class. Once the classes reply
     * is read, index 0 holds the placeholder id 0 and "Class", so spinner positions map straight
     * to ids.
     */
    List<Integer> classIds = new ArrayList<>();
    List<String> classNames = new ArrayList<>();
    /**
     * Three lists filled in step, one entry per subject in the reply. subjectClassIds gives the
     * class each subject belongs to, and the class spinner filters on it.
     */
    List<Integer> subjectClassIds = new ArrayList<>();
    List<Integer> subjectIds = new ArrayList<>();
    List<String> subjectNames = new ArrayList<>();
    /**
     * Subjects of the selected class, rebuilt on every class selection with the placeholder id 0
     * and "Subject" at index 0, so subject spinner positions index these lists.
     */
    List<Integer> filteredSubjectIds = new ArrayList<>();
    List<String> filteredSubjectNames = new ArrayList<>();
    Spinner classSpinner,subjectSpinner;
    LinearLayout radioLayout;
    /**
     * Id of the clicked slot button; 0 means none is chosen, and pay refuses to go on while it is
     * 0.
     */
    int selectedSlotId = 0;
    /**
     * Day id that came with the last picked date; it is sent in the slots request.
     */
    int dayId;
    String classId,subjectId;
    TextView noDataText,prevSlotText;

    @Override
    public void dateClicked(Date date) {
        // Date.toString has the form "Fri Mar 15 00:00:00 GMT 2024", so tokens 0, 1, 2 and 5 give
        // "Fri Mar 15 2024".
        String[] parts =  String.valueOf(date).split(" ");
        dayNameText.setText(parts[0]+" "+parts[1]+" "+parts[2]+" "+parts[5]);
    }

    /**
     * Records a picked day as bookingDate and dayId, clears any chosen slot, and shows either the
     * slot pickers or the past-day text. mon is treated as one below the calendar month, and the
     * return value is always 0.
     */
    @Override
    public int dateid(int id,int y,int mon,int d) {
        cardView.setVisibility(View.VISIBLE);
        Log.e("appd",id+"-"+y+"-"+mon+"-"+d);
        dayId = id;
        // A slot picked for another day no longer counts.
        selectedSlotId = 0;
        // Example: mon 2 becomes 3 here and is padded to "03" below, so y 2024 and d 15 give
        // "2024-03-15".
        mon++;
        String monthText = String.valueOf(mon);
        String monthNo;
        if(monthText.length()==1)
        {
            monthNo = "0"+mon;
        }
        else
        {
            monthNo = String.valueOf(mon);
        }

        bookingDate = y+"-"+monthNo+"-"+d;
        Log.e("bookindate",bookingDate);
        boolean todayOrLater = false;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Date today = null;
        Date bookedDay = null;
        try {
            bookedDay = simpleDateFormat.parse(bookingDate);
            today = simpleDateFormat.parse(currentDate);
            // Both strings are parsed with the same pattern, so each Date is midnight of its day
            // and compareTo ranks only the days: 0 for today, positive for a later day.
            int x = bookedDay.compareTo(today);

            if(x>=0){
                todayOrLater = true;
                Log.i("app", "Date1 is after Date2");
                Log.i("app", "Date1 is equal to Date2");

            }
            else {
                todayOrLater = false;
                Log.i("app", "Date1 is before Date2");
            }
        } catch (ParseException e) {
            // On a parse failure todayOrLater stays false, so the past-day text is shown.
            e.printStackTrace();
        }

            if(todayOrLater==true) {
                slotLayout.setVisibility(View.VISIBLE);
                prevSlotText.setVisibility(View.GONE);
                // Puts the class spinner back on its placeholder, so a class and subject have to
                // be picked again for this day.
                classSpinner.setSelection(0);
            }
            else {

                slotLayout.setVisibility(View.GONE);prevSlotText.setVisibility(View.VISIBLE);
            }

        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.book_class,container,false);
        priceText = (TextView) view.findViewById(R.id.pricetext);
        payText = (TextView) view.findViewById(R.id.pay);
        // The price shown here matches the amount "45" that pay sets.
        priceText.setText(Html.fromHtml("<small>Just</small>"+" "+""+ "<big><font color=#00b7ff>Rs. 45/-</font></big>"+" "+"<small> for one class  </small>"));
        monthView = (MonthView) view.findViewById(R.id.month_view);
        slotLayout = (LinearLayout) view.findViewById(R.id.splayout);
        prevSlotText = (TextView) view.findViewById(R.id.prevslot);
        dayNameText = (TextView) view.findViewById(R.id.dayname);
        cardView = (CardView) view.findViewById(R.id.cardView);
        // Hands this fragment to the month view as its MonthViewClickListeners.
        monthView.getDayid(this);


        classSpinner = (Spinner) view.findViewById(R.id.classSpinner);
        subjectSpinner = (Spinner) view.findViewById(R.id.subjectSpinner);
        radioLayout = (LinearLayout) view.findViewById(R.id.radiolayout);

        noDataText = (TextView) view.findViewById(R.id.nodata);

        // connected is read once here and reused by the subject listener, so a change in
        // connectivity is not seen until the view is created again.
        connected = ConnectivityReceiver.isConnected();
        // The lists are cleared because the classes reply handler appends to them, including a
        // fresh placeholder, each time the view is created.
        classIds.clear();
        classNames.clear();
        subjectIds.clear();
        subjectNames.clear();
        subjectClassIds.clear();
        if (connected) {
            getTeacherClasses("https://api.example/teacher_class_subject_details/?educator_id=" + BookClassActivity.educatorId);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Rebuilds the subject choices with the placeholder first. Example: with subjects
                // (5, class 2) and (6, class 3), choosing the class at position 1 whose id is 2
                // gives ids [0, 5].
                filteredSubjectIds.clear();
                filteredSubjectNames.clear();
                filteredSubjectIds.add(0);
                filteredSubjectNames.add("Subject");
                for(int i = 0; i < subjectIds.size(); i++){
                    // equals compares the Integer values; == on boxed Integers would compare
                    // references and fail for ids outside the small cached range.
                    if(classIds.get(position).equals(subjectClassIds.get(i))){
                        filteredSubjectIds.add(subjectIds.get(i));
                        filteredSubjectNames.add(subjectNames.get(i));
                    }
                }

                classId = String.valueOf(classIds.get(position));

                ArrayAdapter subjectAdapter = new ArrayAdapter(getContext(), R.layout.common_spinner_dropdown, filteredSubjectNames);
                subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter puts the subject spinner back at position 0, the placeholder.
                subjectSpinner.setAdapter(subjectAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A slot picked for another class or subject no longer counts.
                selectedSlotId = 0;
                // Position 0 is the "Subject" placeholder, so it hides the slot list and the
                // no-data text instead of fetching.
                if(position != 0) {
                    subjectId = String.valueOf(filteredSubjectIds.get(position));
                    BookClassActivity.subjectName = filteredSubjectNames.get(position);
                    if (connected) {
                        // The request carries educator, bookingDate and dayId, so dateid has to
                        // have run for the current day first.
                        getTeacherSlots("https://api.example/teacher_slot_details/?educator_id=" + BookClassActivity.educatorId + "&booking_date=" + bookingDate + "&day_id=" + dayId); } else {
                        Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show(); }
                }
                else
                {
                    radioLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A slot must have been clicked since the last day or subject change, because both
                // reset selectedSlotId to 0.
                if(selectedSlotId!=0) {
                    // Copies the picks into BookClassActivity's static fields; the Intent itself
                    // carries no extras.
                    BookClassActivity.bookingDate = bookingDate;
                    BookClassActivity.slotId = String.valueOf(selectedSlotId);
                    BookClassActivity.classId = classId;
                    BookClassActivity.className = String.valueOf(classSpinner.getSelectedItem());
                    BookClassActivity.subjectId = subjectId;
                    BookClassActivity.paymentMode = "0";
                    BookClassActivity.amount = "45";
                    startActivity(new Intent(getContext(), PaymentActivity.class));
                }
                else
                {
                    Toast.makeText(getContext(), "Please select slot", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    private void getTeacherClasses(String url) {
        // Each call builds its own Volley queue from the fragment's context.
        RequestQueue queue = Volley.newRequestQueue(getContext());

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the screen was left is dropped.
                        if (getContext() == null) return;

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray classList = jsonObject.getJSONArray("class_list");
                            JSONArray subjectList = jsonObject.getJSONArray("subject_list");

                            // The placeholder goes in before the classes, so spinner position i
                            // maps to index i of classIds.
                            classIds.add(0);
                            classNames.add("Class");

                            for (int i = 0; i < classList.length(); i++) {
                                JSONObject classObject = classList.getJSONObject(i);
                                classIds.add(classObject.getInt("class_id"));
                                classNames.add(classObject.getString("class_name"));
                            }

                            // The three subject lists are appended together for each subject,
                            // which keeps their indexes aligned for the class filter.
                            for(int j = 0; j < subjectList.length(); j++){
                                JSONObject subjectObject = subjectList.getJSONObject(j);
                                subjectIds.add(subjectObject.getInt("subject_id"));
                                subjectClassIds.add(subjectObject.getInt("class_id"));
                                subjectNames.add(subjectObject.getString("subject_name"));
                            }

                            // The adapter is attached only after both loops, so a JSONException
                            // anywhere in the reply leaves the class spinner without choices,
                            // while ids already appended stay in the lists.
                            ArrayAdapter classAdapter = new ArrayAdapter(getContext(), R.layout.common_spinner_dropdown, classNames);
                            classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            classSpinner.setAdapter(classAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The stack trace is printed even when the fragment is detached; the Toast
                        // needs a context, so it is skipped then.
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    private void getTeacherSlots(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getContext() == null) return;

                        try {
                            Log.e("url",url);
                            JSONObject jsonObject = new JSONObject(response);
                            // The slot lists are local, so nothing carries over from an earlier
                            // fetch.
                            JSONArray slotList = jsonObject.getJSONArray("slot_list");
                            List<Integer> slotIds = new ArrayList<>();
                            List<String> slotNames = new ArrayList<>();
                            slotIds.clear();
                            slotNames.clear();

                            for (int i = 0; i < slotList.length(); i++) {

                                JSONObject slotObject = slotList.getJSONObject(i);

                                // getString turns a JSON boolean into its text, so both true and
                                // "true" count as available; any other value skips the slot.
                                if(slotObject.getString("slot_availability").equals("true")) {
                                    slotIds.add(slotObject.getInt("slot_id"));
                                    slotNames.add(slotObject.getString("slot_name"));
                                }
                            }

                            // Kept in a final array so that each button's click listener can reach
                            // all the buttons.
                            final RadioButton radioButtons[] = new RadioButton[slotIds.size()];
                            // Removes buttons left from an earlier day or subject before the new
                            // ones are added.
                            radioLayout.removeAllViews();

                            for(int j = 0; j < slotIds.size(); j++){
                                radioButtons[j]  = new RadioButton(getContext());
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        RadioGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.topMargin = 15;
                                layoutParams.leftMargin = 10;
                                layoutParams.rightMargin = 10;
                                radioButtons[j].setText(slotNames.get(j));
                                radioButtons[j].setBackgroundColor(ContextCompat.getColor(getContext(),R.color.grey_2000));
                                radioButtons[j].setPadding(10, 10, 10, 10);
                                radioButtons[j].setGravity(Gravity.CENTER);
                                radioButtons[j].setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                radioButtons[j].setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                                // setElevation and setButtonTintList exist only from API 21, hence
                                // the version checks.
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    radioButtons[j].setElevation(0);
                                }
                                radioButtons[j].setTextSize(15);
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                    radioButtons[j].setButtonTintList(ColorStateList.valueOf(Color.parseColor("#3FCEE3")));
                                }

                                radioButtons[j].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_play_circle_outline_lightblue_24dp,0,0,0);

                                radioButtons[j].setLayoutParams(layoutParams);

                                // Same day comparison as in dateid: 0 means the booking is for
                                // today.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                                Date today = null;
                                Date bookedDay = null;
                                try {

                                    bookedDay = simpleDateFormat.parse(bookingDate);
                                    today = simpleDateFormat.parse(currentDate);
                                    int x = bookedDay.compareTo(today);

                                    // For today's bookings, compare the slot's end time with the current time
                                    if (x == 0) {

                                        SimpleDateFormat inFormat = new SimpleDateFormat("HH:mm:ss aa");
                                        // The current time in the slots' own 12-hour form,
                                        // e.g. "03:00:00 PM", whatever the device's locale.
                                        String nowText = new SimpleDateFormat("hh:mm:ss aa", Locale.US).format(new Date());

                                        try {
                                            // Slot names are read in the form "10:00:00
                                            // AM-11:30:00 AM". The part after "-" is the end time;
                                            // it must start with a two-digit hour and have AM or
                                            // PM as its second space-separated token, as the
                                            // checks below assume.
                                            Date slotEnd = inFormat.parse(slotNames.get(j).split("-")[1]);
                                            Date now = inFormat.parse(nowText);

                                            Log.e("dates",nowText+"---------"+slotNames.get(j).split("-")[1]);

                                            Log.e("dates",slotEnd+"---------"+now);

                                            int nowHalf,slotHalf;

                                            // Ranks the halves of the day: 1 for AM, 2 otherwise.
                                            // The marker is the second space-separated token.
                                            if(nowText.split(" ")[1].equals("AM")){nowHalf = 1;} else{ nowHalf = 2;}
                                            if(slotNames.get(j).split("-")[1].split(" ")[1].equals("AM")){slotHalf = 1;} else { slotHalf = 2;}

                                            // Within one half of the day, 12 is the first hour
                                            // (12, 1, ..., 11), so an end in the 12 hour gets its
                                            // own rule.
                                            if(nowHalf==slotHalf){
                                                Log.e("onlydate",slotNames.get(j).split("-")[1].substring(0,2));
                                                // End in the 12 hour: if now is also in that hour,
                                                // the parsed times decide; if now is a later hour of
                                                // the same half, the button is disabled. Example:
                                                // now "03:00:00 PM" and end "12:30:00 PM" give
                                                // disabled.
                                                if(Integer.parseInt(slotNames.get(j).split("-")[1].substring(0,2))==12){
                                                    Log.e("aaa",nowText.split(":")[0]);
                                                    if(Integer.parseInt(nowText.split(":")[0])==12){
                                                        if(slotEnd.before(now)){
                                                            radioButtons[j].setEnabled(false);
                                                            Log.e("a","0");
                                                        }
                                                        else {
                                                            radioButtons[j].setEnabled(true);
                                                            Log.e("a","1");
                                                        }
                                                    }
                                                    else {
                                                        radioButtons[j].setEnabled(false);
                                                    }
                                                }
                                                else {
                                                    // For other hours in the same half, the parsed times
                                                    // decide, except that in the 12 hour every such slot is
                                                    // still ahead.
                                                    if(slotEnd.before(now) && Integer.parseInt(nowText.split(":")[0]) != 12){
                                                        radioButtons[j].setEnabled(false);
                                                        Log.e("a","0");
                                                    }
                                                    else {
                                                        radioButtons[j].setEnabled(true);
                                                        Log.e("a","1");
                                                    }
                                                }
                                            }
                                            else if(nowHalf < slotHalf){
                                                // Now is AM and the slot ends PM, so the slot stays
                                                // enabled.
                                                radioButtons[j].setEnabled(true);
                                            }
                                            else if(nowHalf > slotHalf){
                                                // Now is PM and the slot ends AM. An end in the 12
                                                // hour stays enabled unless its minutes are 30, and
                                                // every other AM end is disabled. Example: "12:00:00
                                                // AM" is enabled; "12:30:00 AM" and "11:00:00 AM"
                                                // are disabled.
                                                if(Integer.parseInt(slotNames.get(j).split("-")[1].substring(0,2)) == 12){
                                                    if(Integer.parseInt(slotNames.get(j).split("-")[1].substring(3,5)) == 30){
                                                        radioButtons[j].setEnabled(false);
                                                    }
                                                    else {
                                                        radioButtons[j].setEnabled(true);
                                                    }
                                                }
                                                else {
                                                    radioButtons[j].setEnabled(false);
                                                }
                                            }

                                        } catch (ParseException e) {
                                            // If either time fails to parse, the button keeps its
                                            // default enabled state.
                                            e.printStackTrace();
                                        }
                                    }
                                    else {
                                        // Any day other than today leaves every available slot
                                        // enabled.
                                        radioButtons[j].setEnabled(true);Log.e("a","2");
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                radioLayout.addView(radioButtons[j]);

                                // j changes with each loop pass, so its value is copied into a
                                // final local for the anonymous listener.
                                final int finalJ = j;

                                radioButtons[j].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The buttons sit in a plain LinearLayout, not a
                                        // RadioGroup, so the single choice is kept by hand: all
                                        // buttons are unchecked and greyed, then the clicked one
                                        // is checked and tinted.
                                        for (int i = 0; i < slotIds.size(); i++) {
                                            radioButtons[i].setChecked(false);
                                            radioButtons[i].setButtonTintList(ColorStateList.valueOf(Color.parseColor("#E0E0E0")));
                                        }

                                        radioButtons[finalJ].setButtonTintList(ColorStateList.valueOf(Color.parseColor("#3FCEE3")));

                                        radioButtons[finalJ].setChecked(true);
                                        // Records the slot id that pay checks, and the slot's name
                                        // in BookClassActivity.slotTime.
                                        selectedSlotId = slotIds.get(finalJ);
                                        BookClassActivity.slotTime = slotNames.get(finalJ);
                                        payText.setVisibility(View.VISIBLE);

                                    }
                                });
                            }

                            // With no available slots, the no-data text replaces the empty button
                            // list.
                            if(slotIds.size()==0){
                                noDataText.setVisibility(View.VISIBLE);
                                radioLayout.setVisibility(View.GONE);
                            }
                            else {
                                noDataText.setVisibility(View.GONE);
                                radioLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (getContext() == null) return;
                        Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

}
