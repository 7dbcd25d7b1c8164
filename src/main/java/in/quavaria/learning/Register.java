/*
 * Runs a step-by-step sign-up screen that collects a location (state, district and block), a role,
 * a school type for teachers, a name, a gender, an optional email, a birth year and, for everyone
 * but parents, a class. Each step is a layout, and the Next and Back handlers move between steps
 * by showing one layout and hiding the others. Answers are kept in activity fields that the click
 * handlers, the shared spinner listener and the background submit task all read and write.
 * Location lists load as a cascade of Volley GET requests: states once at start, districts on each
 * state choice, blocks on each district choice. The final step posts a multipart form from an
 * AsyncTask; on a "Success" status it copies any picked photo under the server's user id, saves
 * the profile through ProfileDB and opens the dashboard.
 */
package in.quavaria.learning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for the three location spinners, so onItemSelected tells them apart
 * by view id; the birth and class spinners use their own anonymous listeners instead.
 */
public class Register extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Step panels for the wizard; each Next or Back handler sets all seven of these explicitly,
     * while the class panel is declared separately and is only shown from the birth step.
     */
    LinearLayout locationLayout, roleLayout,
            teacherTypeLayout, nameLayout, genderLayout, emailLayout, birthLayout;
    Button btnParent, btnTeacher, btnStudent,
            btnGovtSchool, btnGovtPrivateSchool, btnMale, btnFemale;
    /**
     * Local profile helper; handleResult passes the registered user's details to it after the
     * server reports success.
     */
    ProfileDB profileDb;
    SQLiteDatabase database;

    Spinner stateSpinner, districtSpinner, blockSpinner;
    Spinner birthSpinner;
    TextView emailSkipText;
    AlertDialog.Builder alertBuilder;
    RelativeLayout addPictureLayout;
    ImageView pictureView;
    Spinner classSpinner;
    Button classBackButton;
    Button classNextButton;
    LinearLayout classLayout;
    TextView classText;
    TextView helloText;
    /**
     * Rebuilt on every district or state choice by appending the chosen id to a fixed base, so
     * they always reflect the latest selection.
     */
    String blockUrl, districtUrl;
    /**
     * Written on the AsyncTask worker thread by submitRegistration, then read straight away to get
     * the response body.
     */
    HttpResponse httpResponse;
    /**
     * Parsed from the registration response; only status is used afterwards, where it is compared
     * with "Success".
     */
    String status, message;
    /**
     * Server-issued id from the registration response; it names the local copy of the photo and is
     * the first value handed to profileDb.lst.
     */
    String userId;
    /**
     * Captured alongside the ids when a spinner entry is chosen, so the readable names can be
     * stored locally with the numeric ids.
     */
    String stateName, districtName, blockName;
    /**
     * Shown as non-cancelable in onPreExecute and cancelled at the start of handleResult, so it
     * covers exactly the time the submission runs.
     */
    ProgressDialog progressDialog;
    /**
     * Filled once by birthtyear; the spinner position is used directly as an index into this list.
     */
    List<String> birthYears = new ArrayList<>();

    /**
     * Parallel to classNames: position p holds id p, with 0 at the "Select" entry meaning no class
     * chosen.
     */
    List<Integer> classIds = new ArrayList<>();

    List<String> classNames = new ArrayList<>();

    //user data
    EditText nameText, emailText;
    /**
     * Stays 0 until a role button is tapped; the buttons set 2 for student, 3 for parent and 5 for
     * teacher, and the school-type step can switch a teacher to 4. Sent as role_id.
     */
    int roleId = 0;
    /**
     * 0 until a school-type button is tapped; the first school button sets 1 and the second sets
     * 2. No role button resets it, so an earlier choice is still sent after switching role.
     */
    int teachingIn = 0;
    /**
     * Kept as a string because it goes straight into a multipart text body; "0" until a gender
     * button sets "1" or "2".
     */
    String gender = "0";
    /**
     * Takes the text of whichever birth spinner entry is selected, including "Select", which the
     * birth step's Next handler refuses.
     */
    String birthYear = "0";
    /**
     * Replaced in onCreate by the "contact" extra of the launching intent and sent unchanged in
     * the contact field.
     */
    String contact = "";
    /**
     * "path" is the marker for no stored image; handleResult sets the real local path only when an
     * image was uploaded.
     */
    String imagePath = "path";
    /**
     * "0" means no class chosen; classNextButton will not submit while it holds that value, while
     * parents submit with it untouched.
     */
    String classId = "0";
    Button genderNextButton, roleNextButton, locationNextButton, teacherTypeNextButton, nameNextButton, birthNextButton, emailNextButton, emailBackButton, teacherTypeBackButton, locationBackButton, roleBackButton, nameBackButton, genderBackButton, birthBackButton;
    String[] stateNames = new String[]{"Select State", "Tripura", "AndhraPradesh", "ArunchalPradesh", "Assam", "Bihar", "Chhatisgharh", "Goa", "Gujrat", "Haryana", "HimachalPradesh", "Jharkhand", "Karnataka", "Kerela", "MadyaPradesh"};
    String stateUrl = "https://portal.example/state_list/";
    /**
     * Parallel to stateIdList. onCreate puts the placeholder at index 0 before the request, so the
     * server's states follow it and a spinner position indexes both lists.
     */
    List<String> stateNameList = new ArrayList<>();

    /**
     * Index 0 holds 0 for the placeholder, which is why a stateId of 0 means no state has been
     * chosen.
     */
    List<Integer> stateIdList = new ArrayList<>();

    /**
     * Reset to a single "Select Block" entry on each district choice, then extended by the block
     * response.
     */
    List<String> blockNameList = new ArrayList<>();

    /**
     * Kept aligned with blockNameList; index 0 holds 0 for the placeholder.
     */
    List<Integer> blockIdList = new ArrayList<>();

    /**
     * Reset to a single "Select District" entry on each state choice, then extended by the
     * district response.
     */
    List<String> districtNameList = new ArrayList<>();

    /**
     * Kept aligned with districtNameList; index 0 holds 0 for the placeholder.
     */
    List<Integer> districtIdList = new ArrayList<>();

    /**
     * Set only from stateIdList in insert_into_districtlist; the location step passes only when it
     * is non-zero.
     */
    int stateId = 0;
    /**
     * Both stay 0 when the user never leaves the placeholder entries, and 0 is then sent as
     * district_id or block_id, since only the state is checked.
     */
    int districtId = 0;
    int blockId = 0;

    /**
     * Uses request code 1, which onRequestPermissionsResult handles; the picker also uses 1, but
     * permission results and activity results arrive through separate callbacks, so the two never
     * meet.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions(Register.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }


    //copy file
    public static void copyFile(String inputPath, String outputPath) {
        InputStream in;
        OutputStream out;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            Log.e("Cop ", "fffffffff");
            // read returns how many bytes it actually filled, so only that many are written; a
            // 2500-byte file is written as 1024, 1024 and 452 bytes before read returns -1.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            Log.e("bbbop ", "fffffffff");
            // write the output file
            out.flush();
            out.close();
            Log.e("Copied file to ", "");
        } catch (FileNotFoundException fnfe1) {
            Log.e("erorrrrrrr", "");
        } catch (Exception e) {
            Log.e("errrorr", e.getMessage());
        }

    }

    /**
     * Keeps "path" until the picker returns a file; submitRegistration compares against that
     * marker to decide whether to attach an image.
     */
    String picturePath = "path";
    /**
     * Selection flags for the role, school-type and gender steps: each becomes 1 on the first tap
     * of a button in its group and is never set back to 0.
     */
    int roleSelected = 0;
    int teachingSelected = 0;
    int genderSelected = 0;

    /**
     * Checks only the write permission; the picture tap opens the picker only when this returns
     * true, even though the read permission is also requested.
     */
    private boolean defaultPermissionCheck() {
        return ContextCompat.checkSelfPermission(Register.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Handles the picker started with request code 1. The returned content URI is resolved to a
     * file path through the DATA column, kept in picturePath for upload and copying, and decoded
     * for the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Only the first row is read; a single picked image gives a single row.
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            pictureView.setImageBitmap(bitmap);
        }
    }


    /**
     * Fetches the state list, appends each state_name and state_id to the parallel lists after the
     * placeholder, and gives the state spinner a new adapter over the name list. Volley delivers
     * both callbacks on the main thread, so the spinner can be touched directly. Each call builds
     * its own RequestQueue.
     */
    private void loadSpinnerData(String url) {
        RequestQueue queue;
        queue = Volley.newRequestQueue(this);
// prepare the Request
        StringRequest getRequest =
                new StringRequest
                        (
                                Request.Method.GET,
                                url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String result) {
                                        try {
                                            JSONObject baseJsonResponse = new JSONObject(result);

                                            // A missing "states" key or a malformed entry throws,
                                            // which is caught below; states parsed before the
                                            // error stay in the lists but no adapter is set, so
                                            // the spinner stays empty.
                                            JSONArray jsonArray = baseJsonResponse.getJSONArray("states");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // These locals shadow the stateName and stateId
                                                // fields; the fields change only when a state is
                                                // chosen.
                                                String stateName = jsonObject.getString("state_name");
                                                int stateId = jsonObject.getInt("state_id");
                                                stateNameList.add(stateName);
                                                stateIdList.add(stateId);
                                            }
                                            if (Register.this != null) {
                                                // The listener is already attached from onCreate, so
                                                // the spinner's first selection at position 0
                                                // reaches onItemSelected and runs
                                                // insert_into_districtlist with the placeholder
                                                // entry.
                                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Register.this,
                                                        R.layout.common_spinner_dropdown, stateNameList);
                                                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                stateSpinner.setAdapter(dataAdapter);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError exception) {
                                        exception.printStackTrace();
                                        Toast.makeText(Register.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();

                                    }
                                }
                        );
        // 30000 ms timeout with one retry; Volley grows the timeout by itself times the 1.0
        // multiplier, so the retry waits up to 60000 ms, about 90 seconds in all before the error
        // toast.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
// add it to the RequestQueue
        queue.add(getRequest);
    }

    /**
     * Same request shape as the state loader, for blocks: insert_into_blocklist has just reset the
     * lists to the placeholder, so the parsed blocks are appended after "Select Block".
     */
    private void loadSpinnerDatablock(String url) {
        RequestQueue queue;
        queue = Volley.newRequestQueue(this);
// prepare the Request
        StringRequest getRequest =
                new StringRequest
                        (
                                Request.Method.GET,
                                url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String result) {
                                        try {
                                            JSONObject baseJsonResponse = new JSONObject(result);
                                            JSONArray jsonArray = baseJsonResponse.getJSONArray("blocks");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // These locals shadow the blockName and blockId
                                                // fields; the fields are set only in onItemSelected
                                                // when a block is chosen.
                                                String blockName = jsonObject.getString("block_name");
                                                int blockId = jsonObject.getInt("block_id");
                                                blockNameList.add(blockName);
                                                blockIdList.add(blockId);
                                            }
                                            // A fresh adapter over the same list replaces the old
                                            // one, so the spinner shows the placeholder followed
                                            // by the new blocks.
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Register.this,
                                                    R.layout.common_spinner_dropdown, blockNameList);
                                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            blockSpinner.setAdapter(dataAdapter);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError exception) {
                                        exception.printStackTrace();
                                        Toast.makeText(Register.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();

                                    }
                                }
                        );
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
// add it to the RequestQueue
        queue.add(getRequest);
    }

    /**
     * Same request shape as the state loader, for districts: insert_into_districtlist has just
     * reset the lists, so the parsed districts follow "Select District".
     */
    private void loadSpinnerDatadistrict(String url) {
        RequestQueue queue;
        queue = Volley.newRequestQueue(this);
// prepare the Request
        StringRequest getRequest =
                new StringRequest
                        (
                                Request.Method.GET,
                                url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String result) {
                                        try {
                                            JSONObject baseJsonResponse = new JSONObject(result);
                                            JSONArray jsonArray = baseJsonResponse.getJSONArray("districts");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                // These locals shadow the districtName and
                                                // districtId fields, which change only in
                                                // insert_into_blocklist.
                                                String districtName = jsonObject.getString("district_name");
                                                int districtId = jsonObject.getInt("district_id");
                                                districtNameList.add(districtName);
                                                districtIdList.add(districtId);
                                            }
                                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(Register.this,
                                                    R.layout.common_spinner_dropdown, districtNameList);
                                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                            districtSpinner.setAdapter(dataAdapter);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError exception) {
                                        exception.printStackTrace();
                                        Toast.makeText(Register.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();

                                    }
                                }
                        );
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1.0f));
// add it to the RequestQueue
        queue.add(getRequest);
    }


    /**
     * Adds "Select" and then the years 1960 to 2010, since the loop stops before 2011: 52 entries
     * in all. The list is never cleared, so a second call would append the years again.
     */
    public void birthtyear() {
        // Spinner Drop down elements

        birthYears.add("Select");
        for (int i = 1960; i < 2011; i++) {
            birthYears.add(String.valueOf(i));

        }

    }

    /**
     * Walks every row returned by profileDb.getUserID and logs its first five columns. Any
     * exception, such as a null cursor or a missing column, is printed, and the finally block
     * still closes a cursor that was obtained.
     */
    public void check_cursor_1st() {
        Cursor cursor = null;
        try {
            cursor = profileDb.getUserID();
            while (cursor.moveToNext()) {
                Log.e("degign", cursor.getString(0));
                Log.e("user_id", cursor.getString(1));
                Log.e("name", cursor.getString(2));
                Log.e("role", cursor.getString(3));
                Log.e("image", cursor.getString(4));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // this gets called even if there is an exception somewhere above
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds 13 aligned entries: id 0 with "Select", then ids 1 to 12 with ordinal labels, so 1
     * gives "1st", 2 "2nd", 3 "3rd" and 11 "11th"; after 3 every label ends in "th".
     */
    public void classdata() {
        // Spinner Drop down elements

        classIds.add(0);
        classNames.add("Select");
        for (int i = 1; i <= 12; i++) {
            classIds.add(i);
            if (i == 1) {
                classNames.add(i + "st");
            } else if (i == 2) {
                classNames.add(i + "nd");
            } else if (i == 3) {
                classNames.add(i + "rd");
            } else {
                classNames.add(i + "th");
            }
        }

    }

    /**
     * The year and class lists are built before their adapters are created below, and the state
     * placeholder is added before the state request, so server states land after it. Every later
     * step depends on the views bound here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        birthtyear();
        classdata();
        contact = getIntent().getStringExtra("contact");
        progressDialog = new ProgressDialog(this);
        alertBuilder = new AlertDialog.Builder(this);
        profileDb = new ProfileDB(this);
        database = profileDb.getWritableDatabase();
        stateSpinner = (Spinner) findViewById(R.id.spinnerstate);
        helloText = (TextView) findViewById(R.id.hello);
        districtSpinner = (Spinner) findViewById(R.id.spinnerdistrict);
        blockSpinner = (Spinner) findViewById(R.id.spinnerblock);
        nameText = (EditText) findViewById(R.id.name_text);
        classText = (TextView) findViewById(R.id.classtext);
        classNextButton = (Button) findViewById(R.id.class_next);
        pictureView = (ImageView) findViewById(R.id.pic2);
        addPictureLayout = (RelativeLayout) findViewById(R.id.addpic);
        locationLayout = (LinearLayout) findViewById(R.id.location_layout);
        locationNextButton = (Button) findViewById(R.id.location_next);
        classBackButton = (Button) findViewById(R.id.class_back);
        classSpinner = (Spinner) findViewById(R.id.classspinner);
        classLayout = (LinearLayout) findViewById(R.id.class_layout);
        locationBackButton = (Button) findViewById(R.id.location_back);
        roleLayout = (LinearLayout) findViewById(R.id.role_layout);
        roleNextButton = (Button) findViewById(R.id.role_next);
        roleBackButton = (Button) findViewById(R.id.role_back);
        teacherTypeLayout = (LinearLayout) findViewById(R.id.teacher_type_layout);
        teacherTypeNextButton = (Button) findViewById(R.id.teacher_type_next);
        teacherTypeBackButton = (Button) findViewById(R.id.teacher_type_back);
        nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        nameNextButton = (Button) findViewById(R.id.name_next);
        nameBackButton = (Button) findViewById(R.id.name_back);
        genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
        genderNextButton = (Button) findViewById(R.id.gender_next);
        genderBackButton = (Button) findViewById(R.id.gender_back);
        emailBackButton = (Button) findViewById(R.id.email_back);
        emailNextButton = (Button) findViewById(R.id.email_next);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        birthLayout = (LinearLayout) findViewById(R.id.birth_layout);
        birthBackButton = (Button) findViewById(R.id.birth_back);
        birthNextButton = (Button) findViewById(R.id.birth_next);
        btnParent = (Button) findViewById(R.id.btn_parent);
        btnTeacher = (Button) findViewById(R.id.btn_teacher);
        btnStudent = (Button) findViewById(R.id.btn_Student);
        btnGovtPrivateSchool = (Button) findViewById(R.id.btn_govt_private_school);
        btnGovtSchool = (Button) findViewById(R.id.btn_govt_school);
        btnMale = (Button) findViewById(R.id.btn_male);
        btnFemale = (Button) findViewById(R.id.btn_female);
        birthSpinner = (Spinner) findViewById(R.id.birthspinner);
        emailSkipText = (TextView) findViewById(R.id.email_skip);
        emailText = (EditText) findViewById(R.id.email_text);
        // Index 0 becomes the placeholder with id 0 before any states arrive, keeping spinner
        // positions and ids aligned for onItemSelected.
        stateIdList.clear();
        stateNameList.clear();
        stateIdList.add(0);
        stateNameList.add("Select State");
        // Without a connection no request is made and the state spinner never gets an adapter, so
        // stateId stays 0 and the location step cannot be passed.
        if (ConnectivityReceiver.isConnected()) {
            loadSpinnerData(stateUrl);
        } else Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        stateSpinner.setOnItemSelectedListener(this);
        districtSpinner.setOnItemSelectedListener(this);
        blockSpinner.setOnItemSelectedListener(this);
        // When the write permission is missing, a tap only asks for it; the picker is not opened
        // from the permission callback, so the user has to tap again after granting.
        addPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!defaultPermissionCheck())
                    askForPermission();
                else {
                    // The result comes back to onActivityResult under request code 1.
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, 1);


                }
            }
        });


        // Position 0 shows "Select", so the stored year stays refused until a real year is picked.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, birthYears);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        birthSpinner.setAdapter(dataAdapter);

        birthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                birthYear = birthYears.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter<String> classdataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, classNames);
        classdataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classdataAdapter);

        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position p gives classIds.get(p), which equals p; position 0 gives "0", which
                // classNextButton rejects.
                classId = String.valueOf(classIds.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only the state is checked here; the district and block may still be on their
        // placeholders and are then sent as 0.
        locationNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateId != 0) {
                    locationLayout.setVisibility(View.GONE);
                    roleLayout.setVisibility(View.VISIBLE);
                    teacherTypeLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    birthLayout.setVisibility(View.GONE);
                } else
                    Toast.makeText(Register.this, "Please Select Any State", Toast.LENGTH_SHORT).show();

            }
        });
        // The gate is roleSelected, set by any role button; the branch below then picks the next
        // panel from the roleId value.
        roleNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roleSelected == 1) {
                    locationLayout.setVisibility(View.GONE);
                    // Teachers (5, or 4 after a government school in state 25) go through the
                    // teacher-type step. Students (2) and parents (3) go straight to the name step.
                    // Any other roleId leaves both layouts as they were.
                    if (roleId == 5 | roleId == 4) {
                        teacherTypeLayout.setVisibility(View.VISIBLE);
                        nameLayout.setVisibility(View.GONE);
                    } else if (roleId == 2 | roleId == 3) {
                        nameLayout.setVisibility(View.VISIBLE);
                        teacherTypeLayout.setVisibility(View.GONE);
                    }
                    roleLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    birthLayout.setVisibility(View.GONE);
                } else
                    Toast.makeText(Register.this, "Please Select Any Role", Toast.LENGTH_SHORT).show();

            }
        });
        // Gated by teachingSelected, which either school button sets; leads to the name step.
        teacherTypeNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (teachingSelected == 1) {
                    locationLayout.setVisibility(View.GONE);
                    roleLayout.setVisibility(View.GONE);
                    teacherTypeLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.VISIBLE);
                    genderLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    birthLayout.setVisibility(View.GONE);
                } else
                    Toast.makeText(Register.this, "Please Select Any .", Toast.LENGTH_SHORT).show();
            }
        });
        // Only an exactly empty field is rejected; a name of spaces passes here and is trimmed to
        // an empty string when sent.
        nameNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!nameText.getText().toString().equals("")) {
                    locationLayout.setVisibility(View.GONE);
                    roleLayout.setVisibility(View.GONE);
                    teacherTypeLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    birthLayout.setVisibility(View.GONE);
                } else
                    Toast.makeText(Register.this, "Please Enter Your Name .", Toast.LENGTH_SHORT).show();
            }
        });
        // Gated by genderSelected, which either gender button sets; leads to the email step.
        genderNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (genderSelected == 1) {
                    locationLayout.setVisibility(View.GONE);
                    roleLayout.setVisibility(View.GONE);
                    teacherTypeLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    birthLayout.setVisibility(View.GONE);
                } else
                    Toast.makeText(Register.this, "Please Select Any .", Toast.LENGTH_SHORT).show();
            }
        });
        // Skipping goes to the birth step without checking or clearing the email field, so
        // whatever text is in it is still sent, trimmed.
        emailSkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                roleLayout.setVisibility(View.GONE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.VISIBLE);

            }
        });
        // Uses the platform email pattern; an empty field fails it, so the only way past with no
        // email is the skip link.
        emailNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isvalidemail(emailText.getText().toString())) {
                    locationLayout.setVisibility(View.GONE);
                    roleLayout.setVisibility(View.GONE);
                    teacherTypeLayout.setVisibility(View.GONE);
                    nameLayout.setVisibility(View.GONE);
                    genderLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    birthLayout.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(Register.this, "Please enter valid email_address", Toast.LENGTH_LONG).show();
            }
        });
        // Everyone except parents (roleId 3) goes on to the class panel, and teachers (4 or 5) get
        // a different prompt; parents submit from here, leaving classId as "0".
        birthNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (birthYear.equals("Select")) {
                    Toast.makeText(Register.this, "Please Select Birth year", Toast.LENGTH_SHORT).show();
                } else {
                    if (roleId != 3) {
                        locationLayout.setVisibility(View.GONE);
                        roleLayout.setVisibility(View.GONE);
                        teacherTypeLayout.setVisibility(View.GONE);
                        nameLayout.setVisibility(View.GONE);
                        genderLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.GONE);
                        birthLayout.setVisibility(View.GONE);
                        classLayout.setVisibility(View.VISIBLE);
                        if (roleId == 4 | roleId == 5) {
                            classText.setText("In Which class do you teach?");
                        }
                    } else if (ConnectivityReceiver.isConnected()) {
                        // The URL is passed as a String array, which doInBackground receives as
                        // its parameter array.
                        new SubmitServer().execute(new String[]{"https://portal.example/registration_submit/"});
                    }

                    else
                        Toast.makeText(Register.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // The last step for everyone except parents: it submits only when a class is chosen and a
        // connection is reported.
        classNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classId.equals("0")) {
                    Toast.makeText(Register.this, "Please Select Class", Toast.LENGTH_SHORT).show();
                } else if (ConnectivityReceiver.isConnected()) {
                    new SubmitServer().execute(new String[]{"https://portal.example/registration_submit/"});
                }
                else
                    Toast.makeText(Register.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Leaves the wizard by starting the home screen; this activity is not finished, so it
        // stays on the back stack.
        locationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Register.this, Home_activity.class
                ));
            }
        });

        // Each Back handler shows the previous panel and hides the rest, mirroring the Next
        // handlers.
        roleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.VISIBLE);
                roleLayout.setVisibility(View.GONE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.GONE);
            }
        });
        teacherTypeBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                roleLayout.setVisibility(View.VISIBLE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.GONE);
            }
        });
        // Students and parents came to the name step from the role step; every other roleId,
        // including 4 and 5 for teachers, returns to the school-type step.
        nameBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                if (roleId == 2 | roleId == 3) {
                    roleLayout.setVisibility(View.VISIBLE);
                    teacherTypeLayout.setVisibility(View.GONE);
                } else {
                    roleLayout.setVisibility(View.GONE);
                    teacherTypeLayout.setVisibility(View.VISIBLE);
                }
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.GONE);
            }
        });
        genderBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                roleLayout.setVisibility(View.GONE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.VISIBLE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.GONE);
            }
        });
        emailBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                roleLayout.setVisibility(View.GONE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                birthLayout.setVisibility(View.GONE);
            }
        });
        // Returns to the email step whether the user arrived by skipping or by entering an email.
        birthBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationLayout.setVisibility(View.GONE);
                roleLayout.setVisibility(View.GONE);
                teacherTypeLayout.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
                genderLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                birthLayout.setVisibility(View.GONE);
            }
        });

        // Each role button highlights itself, clears the other two, and records its roleId; the
        // three share this pattern and differ only in the value set.
        btnParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnParent.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnTeacher.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnStudent.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnParent.setTextColor(Color.WHITE);
                btnTeacher.setTextColor(Color.BLACK);
                btnStudent.setTextColor(Color.BLACK);
                roleId = 3;
                roleSelected = 1;

            }
        });

        // Tapping this after a school choice puts roleId back to 5 while teachingSelected stays 1,
        // so the school-type step can pass without the state-dependent override being applied
        // again.
        btnTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnParent.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnTeacher.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnStudent.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnParent.setTextColor(Color.BLACK);
                btnTeacher.setTextColor(Color.WHITE);
                btnStudent.setTextColor(Color.BLACK);
                roleId = 5;
                roleSelected = 1;

            }
        });

        btnStudent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnParent.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnTeacher.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnStudent.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnParent.setTextColor(Color.BLACK);
                btnTeacher.setTextColor(Color.BLACK);
                btnStudent.setTextColor(Color.WHITE);
                roleId = 2;
                roleSelected = 1;

            }
        });

        // The school-type pair works like the role buttons; teachingSelected is the gate for the
        // school-type Next handler.
        btnGovtSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGovtSchool.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnGovtPrivateSchool.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnGovtSchool.setTextColor(Color.WHITE);
                btnGovtPrivateSchool.setTextColor(Color.BLACK);
                teachingIn = 1;
                teachingSelected = 1;
                // For a government school in state id 25 only, the role id becomes 4. Choosing the
                // other school button afterwards sets it back to 5.
                if (stateId == 25) {
                    roleId = 4;
                }
            }
        });
        // Sets roleId to 5 unconditionally, which undoes a 4 set by the other school button.
        btnGovtPrivateSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnGovtSchool.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnGovtPrivateSchool.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnGovtSchool.setTextColor(Color.BLACK);
                btnGovtPrivateSchool.setTextColor(Color.WHITE);
                teachingIn = 2;
                teachingSelected = 1;
                roleId = 5;
            }
        });
        // The gender pair records "1" or "2" as text and sets genderSelected, the gate for the
        // gender Next handler.
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnFemale.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnMale.setTextColor(Color.WHITE);
                btnFemale.setTextColor(Color.BLACK);
                gender = "1";
                genderSelected = 1;
            }
        });
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setBackground(getResources().getDrawable(R.drawable.button_bc_withoutcolor));
                btnFemale.setBackground(getResources().getDrawable(R.drawable.button_bc));
                btnMale.setTextColor(Color.BLACK);
                btnFemale.setTextColor(Color.WHITE);
                gender = "2";
                genderSelected = 1;
            }
        });
    }

    /**
     * Shared listener for the location spinners. The position indexes the parallel lists behind
     * whichever spinner fired: a state choice reloads districts, a district choice reloads blocks,
     * and a block choice just stores its id and name.
     */
    @SuppressLint("NewApi")
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Spinner spinner = (Spinner) adapterView;
        Boolean connect = ConnectivityReceiver.isConnected();
        if (spinner.getId() == R.id.spinnerstate) {

            String item = adapterView.getItemAtPosition(position).toString();
            // The district spinner is enabled here if it was disabled; the block branch below does
            // the same for the block spinner.
            if (!districtSpinner.isEnabled()) {
                districtSpinner.setEnabled(true);
            }
            insert_into_districtlist(position);
        } else if (spinner.getId() == R.id.spinnerdistrict) {
            String item = adapterView.getItemAtPosition(position).toString();
            if (!blockSpinner.isEnabled()) {
                blockSpinner.setEnabled(true);
            }
            insert_into_blocklist(position);
        } else if (spinner.getId() == R.id.spinnerblock) {
            // The position indexes the block list the adapter currently shows, so position 0
            // stores the placeholder's id 0.
            blockId = blockIdList.get(position);
            blockName = blockNameList.get(position);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Reads the district at the chosen position, then builds the block URL by appending its id as
     * the district_id query value, so id 7 gives a query ending district_id=7.
     */
    private void insert_into_blocklist(int position) {
        districtId = districtIdList.get(position);
        districtName = districtNameList.get(position);
        blockUrl = "https://portal.example/block_list/?district_id=" + districtId;
        blockNameList.clear();
        blockIdList.clear();
        blockNameList.add("Select Block");
        blockIdList.add(0);
        // The existing adapter was built over this same list object, so after the list is cleared
        // it must be told at once to avoid showing rows that no longer exist.
        if (blockSpinner.getAdapter() != null) ((ArrayAdapter) blockSpinner.getAdapter()).notifyDataSetChanged();
        Boolean connect = ConnectivityReceiver.isConnected();
        if (connect) {
            loadSpinnerDatablock(blockUrl);
        } else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }


    /**
     * Reads the state at the chosen position and appends its id as the state_id query value;
     * position 0 gives id 0, so the placeholder itself triggers a district fetch for id 0.
     */
    private void insert_into_districtlist(int position) {
        stateId = stateIdList.get(position);
        stateName = stateNameList.get(position);
        districtUrl = "https://portal.example/district_list/?state_id=" + stateId;
        // The district list is reset to its placeholder before the request, so stale districts
        // from a previous state never sit behind the new ones. The adapter, which shows this list,
        // is told at once and is replaced when the response arrives.
        districtIdList.clear();
        districtNameList.clear();
        districtNameList.add("Select District");
        districtIdList.add(0);
        if (districtSpinner.getAdapter() != null) ((ArrayAdapter) districtSpinner.getAdapter()).notifyDataSetChanged();
        Boolean connect = ConnectivityReceiver.isConnected();
        if (connect) {
            loadSpinnerDatadistrict(districtUrl);
        } else
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only request code 1, from askForPermission, is handled; grantResults[0] belongs to the write
     * permission because it comes first in the requested array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted :)", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                    // A denial asks again straight away, so the prompt repeats until it is granted
                    // or the user chooses not to be asked again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        askForPermission();
                    }
                }
                break;
            }
        }
    }

    /**
     * Delegates to the platform email-address pattern; the whole string must match, so surrounding
     * spaces make it fail.
     */
    private boolean isvalidemail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


    /**
     * A raw AsyncTask: doInBackground runs submitRegistration on a worker thread and onPostExecute
     * passes its string to handleResult on the main thread, with the progress dialog shown from
     * onPreExecute.
     */
    private class SubmitServer extends AsyncTask {

        @SuppressLint("WrongThread")
        protected String submitRegistration(String... urls) {
            int imgStatus = 0;
            String url = urls[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(url);
            FileBody fileBody = null;
            // picturePath still holding "path" means no image was picked, so imgStatus stays 0 and
            // the form is built without a file part.
            if (!picturePath.equals("path")) {
                File file = new File(picturePath);
                fileBody = new FileBody(file);
                imgStatus = 1;
            }

            MultipartEntityBuilder multipartEntityBuilder = null;
            if (imgStatus == 1) {
                //builds multipart entity
                multipartEntityBuilder = MultipartEntityBuilder.create()
                        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                        .addTextBody("gender", gender)
                        .addTextBody("role_id", String.valueOf(roleId))
                        .addTextBody("contact", contact)
                        .addTextBody("birth_year", birthYear)
                        .addTextBody("email", emailText.getText().toString().trim())
                        .addTextBody("name", nameText.getText().toString().trim())
                        .addTextBody("state_id", String.valueOf(stateId))
                        .addTextBody("teaching_in", String.valueOf(teachingIn))
                        .addTextBody("img_status", String.valueOf(imgStatus))
                        .addTextBody("class_id", classId)
                        .addTextBody("district_id", String.valueOf(districtId))
                        .addTextBody("block_id", String.valueOf(blockId))
                        .addPart("user_image", fileBody);
            } else {
                //builds multipart entity
                multipartEntityBuilder = MultipartEntityBuilder.create()
                        .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                        .addTextBody("gender", gender)
                        .addTextBody("role_id", String.valueOf(roleId))
                        .addTextBody("contact", contact)
                        .addTextBody("birth_year", birthYear)
                        .addTextBody("email", emailText.getText().toString().trim())
                        .addTextBody("name", nameText.getText().toString().trim())
                        .addTextBody("state_id", String.valueOf(stateId))
                        .addTextBody("teaching_in", String.valueOf(teachingIn))
                        .addTextBody("img_status", String.valueOf(imgStatus))
                        .addTextBody("class_id", classId)
                        .addTextBody("district_id", String.valueOf(districtId))
                        .addTextBody("block_id", String.valueOf(blockId));

            }

            // Exactly one of the two branches above has run, so the builder is always set here.
            post.setEntity(multipartEntityBuilder.build());
            try {
                // A blocking call, which is acceptable here because this method runs on the
                // AsyncTask worker thread.
                httpResponse = httpClient.execute(post);
                String responseString = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonResponse = new JSONObject(responseString);
                message = jsonResponse.getString("message");
                status = jsonResponse.getString("status");
                // All three keys must be present; a response without user_id throws JSONException,
                // so this returns null even when status was parsed.
                userId = (jsonResponse.getString("user_id"));

                // imgStatus travels with the status so handleResult knows whether to copy the
                // photo, e.g. "Success#0" when no picture was picked.
                return status + "#" + imgStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        /**
         * The dialog is cancelled first, so it closes on every outcome; a null result then does
         * nothing more. Only a "Success" status stores the profile, shows the toast and opens the
         * dashboard.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            progressDialog.cancel();
            if (result != null) {
                String[] res = result.split("#");
                if (res[0] != null) {
                    if (res[0].equals("Success")) {
                        // "1" means an image was uploaded, so the picked file is copied locally;
                        // otherwise the no-image marker is stored.
                        if (res[1].equals("1")) {
                            // Builds a directory path under the external storage root; mkdirs
                            // below also creates any missing parent directories.
                            String path = Environment.getExternalStorageDirectory() + File.separator + ".QuavaRiaLearning/";

                            File directory = new File(path);
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }
                            // The local copy is named after the server-issued id. For userId "42"
                            // it becomes <external storage>/.QuavaRiaLearning/42.jpg.
                            imagePath = path + userId + ".jpg";
                            copyFile(picturePath, imagePath);
                        } else {
                            imagePath = "path";
                        }
                        // Passes the same values that were posted, plus the location names, the
                        // local image path and a final 1, keyed by the server's userId.
                        profileDb.lst(userId,
                                nameText.getText().toString().trim(),
                                gender,
                                String.valueOf(roleId),
                                String.valueOf(teachingIn),
                                birthYear,
                                emailText.getText().toString().trim(),
                                stateId, contact,
                                imagePath,
                                stateName, classId, String.valueOf(districtId), districtName, String.valueOf(blockId), blockName, 1);
                        Toast.makeText(Register.this, "Registered Successfully", Toast.LENGTH_SHORT).show();
                        // Opens the dashboard with a "not" extra; this activity is not finished,
                        // so it remains underneath.
                        startActivity(new Intent(Register.this, Dashboard_activity.class).putExtra("not", "not"));
                    }
                } else {
                    Toast.makeText(Register.this, " Something went wrong ", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * execute received a String array, and since String[] is an Object[], that array arrives
         * here unchanged and the cast succeeds.
         */
        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(Object[] params) {
            return submitRegistration((String[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Runs on the main thread before doInBackground; the dialog cannot be cancelled, so it
         * stays up until handleResult closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

    }
}
