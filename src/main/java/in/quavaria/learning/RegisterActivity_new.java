/*
 * A three-step registration screen: personal details with state and district chosen from spinners
 * filled by Volley requests, then a role, then for teachers a school type. The continue and back
 * buttons move between steps through the level field and switch which layout is visible. When
 * started with value "e", a silent Google sign-in fills in the name and email, and DownloadImage
 * saves the account photo whose path goes into imagepath; with "m", the mobile number comes from
 * the intent. The click and spinner listeners set roleid, teacherin, state_id and district_id,
 * which SubmitServer reads when it posts everything as a multipart form. On "Success" it copies
 * the photo under the returned user id, saves the profile through ProfileDB and opens
 * Dashboard_activity.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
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
 * Acts as the item-selected listener for both spinners and as the connection-failure listener that
 * enableAutoManage requires.
 */
public class RegisterActivity_new extends AppCompatActivity implements AdapterView.OnItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {

    CircleImageView img;
    EditText fullname,email,mobile;
    Button continueb;
    ImageView back;
    Button btn_stud,btn_parent,btn_teacher,btn_govt_school,btn_private_school;
    LinearLayout details_layout;
    LinearLayout rolelayout;
    LinearLayout teacher_type_layout;
    Spinner spinyourstate,spinyourdistrict;

    /**
     * Built only when the intent's value is "e"; otherwise both stay null.
     */
    private GoogleSignInOptions gso;
    private GoogleApiClient googleApiClient;
    /**
     * Local store that receives the registered profile in SubmitServer.onPostExecute.
     */
    ProfileDB pdb;



    String state_list_url="https://api.example/state_list/";
    /**
     * Rebuilt on every state selection, with the chosen state's id as the state_id query
     * parameter.
     */
    String district_list_url;
    /**
     * Zero means the "Select ..." placeholder is chosen; the level-0 continue check rejects zero
     * for either.
     */
    int state_id,district_id;
    String state_name,district_name;

    /**
     * Filled from the registration response JSON in SubmitServer.
     */
    String responseMessage,responseStatus;

    /**
     * "path" is a marker for no photo; DownloadImage replaces it with the saved file, and
     * SubmitServer attaches a photo only when the value differs from "path".
     */
    String imagepath="path";
    /**
     * Path stored in ProfileDB: the per-user copy, or "path" when no photo was uploaded.
     */
    String saved_imagepath="path";

    /**
     * gender, class_id and birth_year keep these defaults; nothing in this class changes them
     * before they are sent and stored.
     */
    String gender="0";
    String class_id="1";
    String birth_year="0000";

    /**
     * Parallel lists: state_list[i] names the state whose id is stateidlist[i], and index 0 is the
     * placeholder with id 0, so a spinner position indexes both directly.
     */
    List<String> state_list = new ArrayList<String>();
    List<Integer> stateidlist = new ArrayList<Integer>();

    /**
     * Same parallel layout for districts, with index 0 as "Select District" and id 0.
     */
    List<String> district_list = new ArrayList<String>();
    List<Integer> districtid_list = new ArrayList<Integer>();

    /**
     * Current step: 0 shows details, 1 shows roles, and 2 shows the teacher school type or follows
     * a student/parent submission.
     */
    int level=0;

    /**
     * 0 means not chosen, 1 means government school, 2 means private school; sent as teaching_in.
     */
    int teacherin=0;
    /**
     * 0 means none, 2 student, 3 parent, 5 teacher, and 4 a teacher at a government school while
     * state_id is 25.
     */
    int roleid=0;

    HttpResponse response;
    /**
     * Set from the server reply; it names the stored photo copy and is passed to ProfileDB.
     */
    String userid;

    /**
     * Copies inputPath to outputPath in 1024-byte chunks, creating or overwriting the output; any
     * exception is caught and logged, so the caller gets no sign of failure.
     */
    public static void copyFile(String inputPath, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {


            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            Log.e("Cop ","fffffffff");

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and only read bytes are written because the last
            // chunk may be partial, e.g. a 2500-byte file goes as 1024, 1024, then 452.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            Log.e("bbbop ","fffffffff");

            // write the output file
            out.flush();
            out.close();
            Log.e("Copied file to ","");
        }
        catch (FileNotFoundException fnfe1)
        {
            Log.e("erorrrrrrr",  "");

        }
        catch (Exception e)
        {
            Log.e("errrorr",  e.getMessage());
        }
        finally {
            // Closes whichever stream was opened even when the copy threw partway; IOExceptions
            // from close are ignored.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_new);

        // Connectivity is sampled once here and reused by the continue listener; it is not checked
        // again before a submission.
        Boolean isConnected = ConnectivityReceiver.isConnected();
        pdb=new ProfileDB(this);

        img=(CircleImageView)findViewById(R.id.img);
        continueb=(Button)findViewById(R.id.continueb);
        back=(ImageView)findViewById(R.id.back);

        details_layout=(LinearLayout)findViewById(R.id.detailslayout);
        rolelayout=(LinearLayout)findViewById(R.id.role_layout);
        teacher_type_layout=findViewById(R.id.teacher_type_layout);

        fullname=(EditText)findViewById(R.id.fullname) ;
        email=(EditText)findViewById(R.id.email);
        mobile=(EditText)findViewById(R.id.mobile);

        spinyourstate=(Spinner)findViewById(R.id.spinnerstate);
        spinyourdistrict=(Spinner)findViewById(R.id.spinnerdistrict);

        btn_stud=(Button)findViewById(R.id.btn_Student);
        btn_parent=(Button)findViewById(R.id.btn_parent);
        btn_teacher=(Button)findViewById(R.id.btn_teacher);
        btn_govt_school=(Button)findViewById(R.id.btn_govt_school);
        btn_private_school=(Button)findViewById(R.id.btn_private_school);


        // Each role button first resets all three role backgrounds and then highlights itself, so
        // only the last tapped role looks selected and its id is kept.
        btn_stud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_stud.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_teacher.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_parent.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                btn_stud.setBackgroundResource(R.drawable.button_bc);
                roleid=2;

            }
        });

        btn_govt_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both school buttons are reset before this one is highlighted, so exactly one
                // looks selected.
                btn_govt_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_private_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_govt_school.setBackgroundResource(R.drawable.button_bc);
                teacherin=1;

                // Choosing government school changes roleid from 5 to 4 only when state_id is 25
                // at the moment of the tap. Choosing private school sets it back to 5.
                if (state_id==25){
                    roleid=4;
                }

            }
        });
        btn_private_school.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_govt_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_private_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_private_school.setBackgroundResource(R.drawable.button_bc);
                teacherin=2;
                roleid=5;


            }
        });
        btn_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_stud.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_teacher.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_parent.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                btn_teacher.setBackgroundResource(R.drawable.button_bc);
                // Role 5 is the value the level-1 continue step checks to open the teacher
                // school-type step.
                roleid=5;

            }
        });
        btn_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_stud.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_teacher.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                btn_parent.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                btn_parent.setBackgroundResource(R.drawable.button_bc);
                roleid=3;


            }
        });

        // Steps back one level: from 0 it opens Home_activity, from 1 it clears the role and shows
        // details again, and from 2 it clears both role and school choice and shows the roles.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (level==0){
                    // Starts Home_activity without finishing this activity.
                    startActivity(new Intent(RegisterActivity_new.this, Home_activity.class));
                }else if (level==1){
                    btn_stud.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                    btn_teacher.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                    btn_parent.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                    details_layout.setVisibility(View.VISIBLE);
                    rolelayout.setVisibility(View.GONE);
                    teacher_type_layout.setVisibility(View.GONE);
                    roleid=0;
                    level=0;
                }else if (level==2){
                    btn_govt_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                    btn_private_school.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                    roleid=0;
                    teacherin=0;

                    btn_stud.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                    btn_teacher.setBackgroundResource(R.drawable.button_bc_withoutcolor);
                    btn_parent.setBackgroundResource(R.drawable.button_bc_withoutcolor);

                    details_layout.setVisibility(View.GONE);
                    rolelayout.setVisibility(View.VISIBLE);
                    teacher_type_layout.setVisibility(View.GONE);
                    level=1;
                }

            }
        });

        // Callers pass "e" for Google sign-in prefill or "m" for a phone number passed as
        // "contact"; any other value leaves all fields editable.
        String value=getIntent().getStringExtra("value");

        if (value.equals("e")){

            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // silentSignIn is already done when cached credentials are valid; otherwise the result
            // arrives later through the callback, and both routes end in handleSignInResult.
            OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            if(opr.isDone()){

                GoogleSignInResult result = opr.get();
                handleSignInResult(result);
            }else{
                opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                    @Override
                    public void onResult(@NonNull GoogleSignInResult googleSignInResult) {

                        handleSignInResult(googleSignInResult);

                    }
                });
            }
            // Email is locked so the address from the Google account is the one submitted.
            email.setFocusable(false);

        }else if (value.equals("m")){

            mobile.setFocusable(false);
            // In "m" mode the mobile field is locked to the number the caller supplied.
            mobile.setText(getIntent().getStringExtra("contact"));
        }

        // Seeds the placeholder at index 0 with id 0 before the fetch appends states, keeping
        // position 0 mapped to id 0.
        stateidlist.clear();
        state_list.clear();
        stateidlist.add(0);
        state_list.add("Select State");

        if(isConnected){
            loadSpinnerData(state_list_url);
        }
        else{
            // Without a connection the state spinner never gets an adapter, so no state can be
            // chosen until the screen is reopened.
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        // Both spinners share onItemSelected, which tells them apart by view id.
        spinyourstate.setOnItemSelectedListener(this);
        spinyourdistrict.setOnItemSelectedListener(this);

        // Continue acts on the current level: it validates details, then the role, then the school
        // type, submitting when a step is complete.
        continueb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                if (level==0){
                    // Trimming makes whitespace-only input count as empty; email is not checked.
                    boolean hasName=fullname.getText().toString().trim().length()!=0;
                    boolean hasMobile=mobile.getText().toString().trim().length()!=0;
                    boolean hasState=state_id!=0;
                    boolean hasDistrict=district_id!=0;


                    // All four must hold, e.g. name and mobile filled and a state picked, but the
                    // district still on "Select District" (id 0), gives the "Please Select all
                    // fields" toast.
                    if (  (hasName & hasMobile) & (hasState & hasDistrict)  ){

                        details_layout.setVisibility(View.GONE);
                        rolelayout.setVisibility(View.VISIBLE);
                        teacher_type_layout.setVisibility(View.GONE);
                        level=1;
                    }else{
                        msg="Please Select all fields";
                        Toast.makeText(RegisterActivity_new.this,msg, Toast.LENGTH_SHORT).show();
                    }


                }else if (level==1){


                    if (roleid != 0) {

                        details_layout.setVisibility(View.GONE);
                        // Teachers go on to the school-type step without submitting, while
                        // students and parents submit at once.
                        if (roleid == 5) {
                            rolelayout.setVisibility(View.GONE);
                            teacher_type_layout.setVisibility(View.VISIBLE);
                        } else if ((roleid == 2) | roleid == 3) {
                            if (isConnected) {
                                new SubmitServer().execute("https://api.example/registration_submit/");
                            } else {
                                Toast.makeText(RegisterActivity_new.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Level becomes 2 for every role; for student or parent a later continue
                        // tap finds teacherin 0 and shows the Teaching In prompt rather than
                        // submitting again.
                        level = 2;
                    }else{
                        msg="Please Select Role";
                        Toast.makeText(RegisterActivity_new.this,msg, Toast.LENGTH_SHORT).show();
                    }


                }else if (level==2){

                    // teacherin is set only by the two school buttons.
                    if (teacherin!=0){
                        if (isConnected){

                            new SubmitServer().execute("https://api.example/registration_submit/");
                        }else{
                            msg="Please check your internet connection";
                            Toast.makeText(RegisterActivity_new.this,msg, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        msg="Please select Teaching In";
                        Toast.makeText(RegisterActivity_new.this,msg, Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
    }

    /**
     * On success it fills name and email, shows the photo with Picasso and starts DownloadImage
     * with the photo URL; a failed result leaves the fields untouched.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            fullname.setText(acct.getDisplayName());
            email.setText(acct.getEmail());
            try{
                Picasso.get().load(acct.getPhotoUrl()).into(img);
                // With no photo URL, String.valueOf yields "null", the URL constructor in
                // DownloadImage throws, and imagepath stays "path", so nothing is uploaded.
                new DownloadImage().execute( String.valueOf(acct.getPhotoUrl()));
            }catch (NullPointerException e){
                Toast.makeText(getApplicationContext(),"image not found",Toast.LENGTH_LONG).show();}

        }
    }

    /**
     * Downloads the account photo to .QuavaRiaLearning/img.jpg on external storage, overwriting any
     * earlier download. It returns that path, or null on any failure.
     */
    class DownloadImage extends AsyncTask<String, Void, String> {
        /**
         * Both are set inside doInBackground and together form the returned path.
         */
        private String fileName;
        private String folder;


        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                Log.e("a: ","b");
                // Output stream to write file
                fileName="img.jpg";
                folder = Environment.getExternalStorageDirectory() + File.separator +".QuavaRiaLearning/";

                //create directory if not exist
                File directory = new File(folder);
                // mkdirs also creates missing parents; if creation fails, the FileOutputStream
                // below throws and the task returns null.
                if (!directory.exists()){
                    directory.mkdirs();
                }
                // Opening the stream truncates any earlier img.jpg.
                OutputStream output = new FileOutputStream(folder + fileName);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // writing data to file
                output.flush();

                Log.e("a: ","a");
                // closing streams
                output.close();
                input.close();

                // The full path goes to onPostExecute, which runs on the UI thread.
                return folder+fileName;

            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves imagepath at "path", so the submission sends img_status 0.
            if (result!=null){
                imagepath=result;



            }
        }
    }



    /**
     * position indexes the parallel state lists; the district lists are reset to the placeholder
     * and the existing adapter is told, so the spinner shows only the placeholder while the new
     * fetch runs.
     */
    private void insert_into_districtlist(int position) {
        // Position 0 is the placeholder, which gives state_id 0 and a district request for state
        // 0.
        state_id =stateidlist.get(position);

        state_name=state_list.get(position);

        // For example, state id 25 gives a URL ending in "?state_id=25".
        district_list_url="https://api.example/district_list/?state_id="+state_id;
        districtid_list.clear();
        district_list.clear();
        district_list.add("Select District");
        districtid_list.add(0);
        // The district adapter is null until the first district load sets one.
        if (spinyourdistrict.getAdapter() != null) ((ArrayAdapter) spinyourdistrict.getAdapter()).notifyDataSetChanged();
        // Unlike onCreate, connectivity is checked again on every state change.
        Boolean isConnected = ConnectivityReceiver.isConnected();
        if(isConnected){
            loadSpinnerDatadistrict(district_list_url);

        }
        else{
            Toast.makeText(this,"Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Spinner spin = (Spinner) parent;
        if (spin.getId() == R.id.spinnerstate) {
            String stateName = parent.getItemAtPosition(position).toString();
            if (!spinyourdistrict.isEnabled()){
                spinyourdistrict.setEnabled(true);
            }

            insert_into_districtlist(position);

        }
        else if (spin.getId() == R.id.spinnerdistrict) {
            String districtName = parent.getItemAtPosition(position).toString();

           // Position 0 gives id 0, which the level-0 continue check rejects.
           district_id=districtid_list.get(position);
           district_name=district_list.get(position);
        }

    }




    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Sends a GET on a new request queue, reads the "states" array of {state_name, state_id}
     * objects, appends each entry after the placeholder and then sets the state spinner's adapter.
     */
    private void loadSpinnerData(String url) {

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        // adding the string request to request queue
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("states");
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject jo = jsonArray.getJSONObject(j);
                        String statename = jo.getString("state_name");
                        int stateid  = jo.getInt("state_id");

                        // Appended in lockstep so a name and its id keep the same index; e.g.
                        // {"states":[{"state_name":"A","state_id":7}]} gives ["Select State","A"]
                        // and [0,7].
                        state_list.add(statename);
                        stateidlist.add(stateid);

                    }

                    if (RegisterActivity_new.this != null){
                        ArrayAdapter adapter = new ArrayAdapter(RegisterActivity_new.this,R.layout.common_spinner_dropdown,state_list);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinyourstate.setAdapter(adapter);
                    }


                } catch (JSONException e) {
                    // Malformed JSON is only logged; the spinner then gets no adapter and shows
                    // nothing to pick.
                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // On a network error only a toast is shown, and the lists keep just the
                // placeholder.
                Toast.makeText(getApplicationContext(),"Slow Internet Connection",Toast.LENGTH_SHORT).show();

            }
        });

        // set this slow network.
        int socketTimeout = 30000;
        // Each attempt may wait 30000 ms, with Volley's default retry count and backoff
        // multiplier.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        requestQueue.add(stringRequest);
    }

    /**
     * Same flow as loadSpinnerData, reading the "districts" array and appending after the "Select
     * District" placeholder set by insert_into_districtlist.
     */
    private void loadSpinnerDatadistrict(String dis_url) {

        RequestQueue requestQueue = Volley.newRequestQueue(RegisterActivity_new.this);

        // adding the string request to request queue
        StringRequest stringRequest = new StringRequest(Request.Method.GET,dis_url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject= new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("districts");
                    for (int j=0;j<jsonArray.length();j++){
                        JSONObject jo = jsonArray.getJSONObject(j);
                        // These locals hide the fields of the same name; the fields change only
                        // when the district spinner reports a selection.
                        String district_name = jo.getString("district_name");
                        int district_id  = jo.getInt("district_id");


                        district_list.add(district_name);
                        districtid_list.add(district_id);

                    }
                    // A new adapter replaces the one notified earlier, and the spinner shows the
                    // freshly filled list.
                    ArrayAdapter adapter = new ArrayAdapter(RegisterActivity_new.this,R.layout.common_spinner_dropdown,district_list);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinyourdistrict.setAdapter(adapter);


                } catch (JSONException e) {
                    e.printStackTrace();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(RegisterActivity_new.this,"Slow Internet Connection",Toast.LENGTH_SHORT).show();

            }
        });

        // set this slow network.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        requestQueue.add(stringRequest);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Shows a modal progress dialog, posts the registration as a multipart form in the background,
     * and passes "status#image_status" to onPostExecute, or null on any failure.
     */
    private class SubmitServer extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created with the task object, so each submission builds a new
         * SubmitServer.
         */
        ProgressDialog progress = new ProgressDialog(RegisterActivity_new.this);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.setCancelable(false);
            progress.setMessage("Loading...");
            progress.show();
        }

        @Override
        @SuppressLint("WrongThread")
        protected String doInBackground(String... params) {

            String url=params[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            File f = null;
            FileBody fileBody=null;
            int image_status=0;
            // Only a real downloaded path, not the "path" marker, leads to a file being attached.
            if (!imagepath.equals("path"))
            {
                f=new File(imagepath);
                fileBody = new FileBody(f);
                image_status=1;
            }



            // Text parts carry the collected fields; birth_year and block_id are sent as fixed
            // values.
            MultipartEntityBuilder builder =MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("gender", gender)
                    .addTextBody("role_id", String.valueOf(roleid))
                    .addTextBody("contact", mobile.getText().toString())
                    .addTextBody("birth_year", "0000")
                    .addTextBody("email", email.getText().toString().trim())
                    .addTextBody("name", fullname.getText().toString().trim())
                    .addTextBody("state_id", String.valueOf(state_id))
                    .addTextBody("teaching_in", String.valueOf(teacherin))
                    .addTextBody("img_status", String.valueOf(image_status))
                    .addTextBody("class_id", class_id)
                    .addTextBody("district_id", String.valueOf(district_id))
                    .addTextBody("block_id", "0");

                    // The user_image part is added only when a photo exists, matching img_status
                    // 1.
                    if (image_status==1){builder.addPart("user_image",fileBody);}



                    postRequest.setEntity(builder.build());

            try {
                // The reply must be JSON with message, status and user_id; a missing key throws
                // JSONException and the task returns null.
                response = httpClient.execute(postRequest);
                String responseString = EntityUtils.toString(response.getEntity());
                JSONObject jsonobj = new JSONObject(responseString);
                responseMessage = jsonobj.getString("message");
                responseStatus = jsonobj.getString("status");
                userid=jsonobj.getString("user_id");
                // For example, status "Success" with an uploaded photo gives "Success#1".
                return responseStatus+"#"+image_status;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The dialog is closed before the result is read, whatever the outcome.
            progress.cancel();

            // A null result or a status other than "Success" saves nothing and stays on this
            // screen.
            if (s != null) {


                // parts[0] holds the server status and parts[1] holds "1" or "0" for whether a
                // photo was sent.
                String[] parts=s.split("#");
                if (parts[0]==null){
                    Toast.makeText(RegisterActivity_new.this,  " Something went wrong ", Toast.LENGTH_SHORT).show();

                }else if (parts[0].equals("Success")){

                // "1" means imagepath points at the downloaded photo, which is then copied to the
                // per-user file.
                if (parts[1].equals("1")){
                    String savepath = Environment.getExternalStorageDirectory() + File.separator +".QuavaRiaLearning/";

                    //create directory if not exist
                    File directory = new File(savepath);
                    if (!directory.exists()){
                        directory.mkdirs();
                    }

                        // The stored copy is named after the user id the server returned, e.g.
                        // user_id "42" gives ".QuavaRiaLearning/42.jpg" under external storage. Each
                        // registered user gets a separate file, while the download always reuses
                        // img.jpg.
                        saved_imagepath = savepath + userid+".jpg";
                    copyFile(imagepath,saved_imagepath);
                    }else {
                    // Without an uploaded photo the "path" marker is stored.
                    saved_imagepath="path";
                }
                    // Saves the registered profile locally; the block fields are stored as fixed
                    // "0", "Select block" and 0.
                    pdb.lst(userid,fullname.getText().toString().trim(),gender,
                            String.valueOf(roleid),String.valueOf(teacherin),birth_year,
                            email.getText().toString().trim(),state_id,mobile.getText().toString().trim(),
                            saved_imagepath,state_name,class_id,String.valueOf(district_id),district_name,"0","Select block",0);

                    Toast.makeText(RegisterActivity_new.this,"Registered Successfully",Toast.LENGTH_SHORT).show();
                    // Opens the dashboard with the extra "not" set to "not".
                    startActivity(new Intent(RegisterActivity_new.this, Dashboard_activity.class).putExtra("not","not"));
                }
            }
        }
    }

}
