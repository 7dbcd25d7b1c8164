/*
 * Shows the signed-in user's profile, read from the first row of ProfileDB's profile table.
 * onCreateView inflates the layout and turns the stored role and gender codes into labels. It
 * fills each text view by column index and builds the gender and birth-year option lists with
 * their adapters. It also shows the app's version name. loadStateName is separate: it fetches a
 * state list over Volley and overwrites the state label when an entry's id matches the given code.
 * Both methods write to the same stateView field.
 */
package in.quavaria.learning;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAccountFragment extends Fragment {
    TextView genderView;
    TextView roleView;
    TextView nameView;
    TextView stateView;
    TextView emailView;
    TextView dobView;
    TextView contactView;
    TextView versionView;
    /**
     * Filled in onCreateView: the stored birth year comes first, then every other year from 1960
     * to 2010.
     */
    List<String> yearOptions;
    List<String> genderOptions;
    /**
     * Runs parallel to genderOptions: the code at index i belongs to the label at index i, so both
     * lists must be reordered together.
     */
    List<Integer> genderCodes;
    /**
     * Fetched by loadStateName; the response must be a JSON object whose states array holds
     * entries with state_name and state_id.
     */
    String stateListUrl = "https://edu-portal.example/state_list/";
    /**
     * Stays empty if the package lookup in onCreateView throws, so the label then shows only its
     * prefix.
     */
    String appVersion = "";
    ProfileDB db;
    public void birthtyear() {

    }
    /**
     * Compares each entry's state_id, written as text, with code, and writes the name of each
     * match into the state label. With code "7", only an entry with state_id 7 matches. If several
     * entries match, the last one wins. If none match, the label keeps the name read from the
     * database.
     */
    private void loadStateName(String url, final String code) {

        // A new request queue is built on each call to this method.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("states");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject stateObject = array.getJSONObject(i);
                                String statename = stateObject.getString("state_name");
                                int stateid = stateObject.getInt("state_id");
                                if (code.equals(String.valueOf(stateid))) {
                                    stateView.setText("State        -      "+statename);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Every Volley error reaches this listener, so timeouts and server errors
                        // all show the same message.
                        Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();

                    }
                });
        // Each attempt may wait 30 seconds; the retry count and backoff keep Volley's default
        // values.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }

    public static ProfileAccountFragment newInstance() {
        ProfileAccountFragment fragment = new ProfileAccountFragment();
        // The bundle stays empty; the fragment reads its data from ProfileDB rather than from
        // arguments.
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        db = new ProfileDB(getContext());
        // The lists are created again for each new view, so a recreated view starts from empty
        // lists.
        yearOptions = new ArrayList<>();
        genderOptions = new ArrayList<>();
        genderCodes = new ArrayList<>();
        yearOptions.clear();
        genderCodes.clear();
        genderOptions.clear();

        versionView = view.findViewById(R.id.versionname);
        roleView = view.findViewById(R.id.role);
        nameView = view.findViewById(R.id.name);
        contactView = view.findViewById(R.id.contact);
        genderView = view.findViewById(R.id.gender);
        emailView = view.findViewById(R.id.email);
        dobView = view.findViewById(R.id.dob);
        stateView = view.findViewById(R.id.state);

        // Columns are read by index in the order set in ProfileDB.onCreate: 1 user_name, 2 gender,
        // 3 role, 5 born_year, 6 email, 8 contact, 10 state_name.
        Cursor cursor = db.getUserID();
        // Moves to the first row. The table must hold a row: on an empty table the cursor has no
        // valid position and the getString calls below throw.
        cursor.moveToNext();
        // Role codes "2" to "5" map to labels; any other value leaves the role text as the layout
        // defines it.
        if(cursor.getString(3).equals("2"))
        {
            roleView.setText("Role         -      Student");
        }
        else if(cursor.getString(3).equals("3"))
        {
            roleView.setText("Role         -      Parent");
        }
        else if(cursor.getString(3).equals("4"))
        {
            roleView.setText("Role         -      Teacher(Tripura)");
        }
        else if(cursor.getString(3).equals("5"))
        {
            roleView.setText("Role         -      Teacher");
        }

        contactView.setText("Contact      -      "+cursor.getString(8));
        // Only the text "1" is shown as Male; any other stored value is shown as Female. The
        // stored gender is put first in both lists: a stored "2" gives Female, Male, Others with
        // codes 2, 1, 3.
        if(cursor.getString(2).equals("1")) {
            genderView.setText("Gender       -      Male");
            genderCodes.add(1);
            genderCodes.add(2);
            genderCodes.add(3);

            genderOptions.add("Male");
            genderOptions.add("Female");
            genderOptions.add("Others");
        }
        else {
            genderView.setText("Gender       -      Female");
            genderCodes.add(2);
            genderCodes.add(1);
            genderCodes.add(3);

            genderOptions.add("Female");
            genderOptions.add("Male");
            genderOptions.add("Others");

        }
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown, genderOptions);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        nameView.setText("Name    -      "+cursor.getString(1));
        emailView.setText("Email ID   -   "+cursor.getString(6));
        dobView.setText("Birth year   -      "+cursor.getString(5));
        stateView.setText("State        -      "+cursor.getString(10));

        // Example: a born_year of "1995" gives "1995", then 1960 to 1994 and 1996 to 2010, which
        // is 51 entries in all.
        yearOptions.add(cursor.getString(5));
        for (int i = 1960; i < 2011; i++) {
            // getInt reads the TEXT column as a number. A year that isn't numeric reads as 0, so
            // no year is skipped and the list has 52 entries.
            if (i != cursor.getInt(5)) {
                yearOptions.add(String.valueOf(i));
            }
        }
        // All cursor reads are done by this point, so the cursor can close before the adapters are
        // built.
        cursor.close();
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.common_spinner_dropdown, yearOptions);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        try {
            // Reads versionName for this app's own package; on NameNotFoundException appVersion
            // keeps its empty value.
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText("App version : "+appVersion);
        return view;
    }

}
