/*
 * Lists today's bookable slots of the educator picked in BookClassActivity and hands a chosen
 * subject and slot to PaymentActivity through that activity's static fields. onCreateView works
 * out today's date and weekday id, then fires two independent GETs through get. One fills the
 * parallel class and subject lists behind subjectSpinner. The other fills slotIds and slotNames
 * and adds one radio button per slot, whose tag indexes those lists. The responses may arrive in
 * either order, because Pay reads both sides only when tapped. Offline, no request is sent and
 * both controls stay empty.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second tab of BookClassActivity: the chosen educator's slots for today that have not ended yet.
 * Picking a class/subject and a slot and pressing Pay fills BookClassActivity's statics the same
 * way BookClass does and opens PaymentActivity.
 */
public class LiveClass extends Fragment {

    TextView dayNameText, noDataText, payText;
    Spinner subjectSpinner;
    RadioGroup slotGroup;
    /**
     * bookingDate and dayId are set once per onCreateView and serve both the slot request and, on
     * Pay, BookClassActivity.bookingDate.
     */
    String bookingDate;
    int dayId;
    // Parallel lists for subjectSpinner; index 0 is the placeholder.
    List<String> classIds = new ArrayList<>();
    List<String> classNames = new ArrayList<>();
    List<String> subjectIds = new ArrayList<>();
    List<String> subjectNames = new ArrayList<>();
    /**
     * slotIds and slotNames are parallel and have no placeholder; a radio button's tag is its
     * index in both.
     */
    List<String> slotIds = new ArrayList<>();
    List<String> slotNames = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_class, container, false);
        dayNameText = view.findViewById(R.id.dayname);
        subjectSpinner = view.findViewById(R.id.subjectSpinner);
        slotGroup = view.findViewById(R.id.slotgroup);
        noDataText = view.findViewById(R.id.nodata);
        payText = view.findViewById(R.id.pay);

        // Today, in BookClass's format (month padded, day not) and MonthView's weekday numbering.
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1;
        // The fifth of March becomes year-03-5: Calendar.MONTH is zero-based, so 2 plus 1 gives 3
        // and is padded to 03, while the day stays 5.
        bookingDate = today.get(Calendar.YEAR) + "-" + (month < 10 ? "0" + month : String.valueOf(month)) + "-" + today.get(Calendar.DAY_OF_MONTH);
        dayId = today.get(Calendar.DAY_OF_WEEK);
        // Locale.US keeps the day and month names in English whatever the device language is.
        dayNameText.setText("Today, " + new SimpleDateFormat("EEE MMM dd yyyy", Locale.US).format(today.getTime())
                + " with " + BookClassActivity.educatorName);

        // The two requests start together and neither depends on the other; each listener rebuilds
        // only its own lists.
        if (ConnectivityReceiver.isConnected()) {
            getTeacherClasses("https://api.example/teacher_class_subject_details/?educator_id=" + BookClassActivity.educatorId);
            getTeacherSlots("https://api.example/teacher_slot_details/?educator_id=" + BookClassActivity.educatorId + "&booking_date=" + bookingDate + "&day_id=" + dayId);
        } else {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder, and -1 means there is no adapter yet, so the test
                // covers both cases before the subject list arrives.
                int position = subjectSpinner.getSelectedItemPosition();
                // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById(-1)
                // finds no view, so checked is null.
                View checked = slotGroup.findViewById(slotGroup.getCheckedRadioButtonId());
                if (position <= 0) {
                    Toast.makeText(getContext(), "Please select subject", Toast.LENGTH_SHORT).show();
                } else if (checked == null) {
                    Toast.makeText(getContext(), "Please select slot", Toast.LENGTH_SHORT).show();
                } else {
                    // The tag is the index stored when the button was built, so it picks the
                    // matching entries in slotIds and slotNames.
                    int slot = (Integer) checked.getTag();
                    // The booking reaches PaymentActivity only through these statics, because the
                    // intent carries no extras.
                    BookClassActivity.bookingDate = bookingDate;
                    BookClassActivity.slotId = slotIds.get(slot);
                    BookClassActivity.slotTime = slotNames.get(slot);
                    BookClassActivity.classId = classIds.get(position);
                    BookClassActivity.className = classNames.get(position);
                    BookClassActivity.subjectId = subjectIds.get(position);
                    BookClassActivity.subjectName = subjectNames.get(position);
                    // Payment mode and amount are fixed strings on this path and do not come from
                    // either response.
                    BookClassActivity.paymentMode = "0";
                    BookClassActivity.amount = "45";
                    startActivity(new Intent(getContext(), PaymentActivity.class));
                }
            }
        });
        return view;
    }

    /** One spinner entry per subject the educator teaches, labelled "class - subject". */
    private void getTeacherClasses(String url) {
        get(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response can arrive after the fragment is detached; getContext is then null
                // and no adapter can be built, so the response is dropped.
                if (getContext() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray classList = jsonObject.getJSONArray("class_list");
                    JSONArray subjectList = jsonObject.getJSONArray("subject_list");
                    // The lists are cleared and reseeded with the placeholder, so a repeated
                    // response never duplicates entries and index 0 always matches spinner
                    // position 0.
                    classIds.clear();
                    classNames.clear();
                    subjectIds.clear();
                    subjectNames.clear();
                    List<String> labels = new ArrayList<>();
                    classIds.add("0");
                    classNames.add("");
                    subjectIds.add("0");
                    subjectNames.add("");
                    labels.add("Class and subject");
                    // There is one entry per subject, not per class, so a class with two subjects
                    // gives two entries with the same class id.
                    for (int j = 0; j < subjectList.length(); j++) {
                        JSONObject subject = subjectList.getJSONObject(j);
                        String classId = subject.getString("class_id");
                        String className = classId;
                        // The class name is found by class_id. With no match the id itself is the
                        // label, and with duplicate ids the last match wins. For example,
                        // class_name "VII" with subject_name "Maths" gives the label "VII -
                        // Maths".
                        for (int i = 0; i < classList.length(); i++) {
                            if (classList.getJSONObject(i).getString("class_id").equals(classId)) {
                                className = classList.getJSONObject(i).getString("class_name");
                            }
                        }
                        classIds.add(classId);
                        classNames.add(className);
                        subjectIds.add(subject.getString("subject_id"));
                        subjectNames.add(subject.getString("subject_name"));
                        labels.add(className + " - " + subject.getString("subject_name"));
                    }
                    // labels mirrors the four lists index for index, so spinner position n reads
                    // entry n from each of them.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.common_spinner_dropdown, labels);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    subjectSpinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Today's available slots whose end time ("hh:mm:ss AM-hh:mm:ss PM") is still ahead, as radio buttons. */
    private void getTeacherSlots(String url) {
        get(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) return;
                try {
                    JSONArray slotList = new JSONObject(response).getJSONArray("slot_list");
                    Calendar now = Calendar.getInstance();
                    // Minutes since midnight, the scale endMinutes also uses; 14:30 gives 870.
                    int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
                    slotIds.clear();
                    slotNames.clear();
                    // The old buttons go along with the lists, so the tags, which are list
                    // indexes, start from 0 again.
                    slotGroup.removeAllViews();
                    for (int i = 0; i < slotList.length(); i++) {
                        JSONObject slot = slotList.getJSONObject(i);
                        String name = slot.getString("slot_name");
                        // Availability is compared as a string, so only the exact text "true"
                        // keeps the slot.
                        if (!slot.getString("slot_availability").equals("true")) continue;
                        // A slot that ends exactly now is also skipped because the test is <=. For
                        // example, a slot ending at 02:30:00 PM (870) is hidden at 14:30.
                        if (endMinutes(name) <= nowMinutes) continue;
                        RadioButton radioButton = new RadioButton(getContext());
                        // RadioGroup needs a unique id on each button to track the checked one,
                        // and Pay reads that id back through getCheckedRadioButtonId.
                        radioButton.setId(View.generateViewId());
                        // The tag is taken before the lists grow, so it equals this slot's index
                        // in slotIds and slotNames.
                        radioButton.setTag(slotIds.size());
                        radioButton.setText(name);
                        radioButton.setTextSize(15);
                        radioButton.setPadding(10, 10, 10, 10);
                        slotGroup.addView(radioButton);
                        slotIds.add(slot.getString("slot_id"));
                        slotNames.add(name);
                    }
                    // When no slot is left, the no-data text shows and Pay is hidden, so Pay
                    // cannot be tapped with an empty group.
                    noDataText.setVisibility(slotIds.size() == 0 ? View.VISIBLE : View.GONE);
                    payText.setVisibility(slotIds.size() == 0 ? View.GONE : View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Minutes since midnight of the slot's end time; a slot name that does not parse counts as not ended. */
    private int endMinutes(String slotName) {
        try {
            Calendar end = Calendar.getInstance();
            // The text after the first hyphen is parsed, so "10:00:00 AM-11:00:00 AM" yields
            // 11:00:00 AM. Only the hour and minute are read, giving 660.
            end.setTime(new SimpleDateFormat("hh:mm:ss aa", Locale.US).parse(slotName.split("-")[1].trim()));
            return end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE);
        } catch (ParseException | ArrayIndexOutOfBoundsException e) {
            // 1440 minutes is later than any time of day, so a name with no second part or an
            // unreadable time passes the <= test and is shown.
            return 24 * 60;
        }
    }

    /** GETs the url with a 30-second timeout per attempt; a failure shows the slow-connection toast. */
    private void get(String url, com.android.volley.Response.Listener<String> listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url, listener,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // The context check keeps an error that arrives after detach from trying
                        // to show a toast.
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates its own request queue, and getContext is read at that moment, which
        // here is during onCreateView.
        Volley.newRequestQueue(getContext()).add(request);
    }
}
