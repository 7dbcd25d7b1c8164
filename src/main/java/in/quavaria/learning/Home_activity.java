/*
 * Runs the sign-in screen. A Google account email or a typed 10-digit mobile number is checked
 * against the server, and a known user's profile is saved to ProfileDB before the dashboard opens.
 * check_user sends a Volley GET and fills the activity's user fields from the reply, then either
 * saves at once or first downloads the profile image with DownloadImage, which carries those
 * fields as one '#'-joined string. An empty user_status sends the user to registration instead.
 * onRequestPermissionsResult resumes the email check (code 1) or the image download (code 2) once
 * storage permission is granted, and code 100 handles the phone permissions asked for before the
 * number dialog.
 */
package in.quavaria.learning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * enableAutoManage in onCreate registers this activity as the connection-failure listener, so it
 * implements the GoogleApiClient callbacks; all three bodies are empty.
 */
public class Home_activity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    Button registerButton;
    SignInButton signInButton;
    private GoogleApiClient googleApiClient,credentialsApiClient;
    /**
     * onActivityResult matches this request code to pick out the result of the Google sign-in
     * intent started by signInButton.
     */
    private static final int RC_SIGN_IN = 1;

    ProgressDialog progressDialog;
    /**
     * check_user sets these from the server reply. DownloadImage.showResult and case 2 of
     * onRequestPermissionsResult read them later, so they must keep their values while a
     * permission prompt or a download is running.
     */
    String userId=null,userName=null,userContact = null,userImage = null,
            gender = null, roleId = null,birthYear = null,email=null,
            stateName=null,districtName=null,districtId=null,blockId=null,blockName=null;
    /**
     * stateId stays 0 until a reply sets it, and it is compared as text against each state_id in
     * the state list.
     */
    int stateId=0,teachingIn=0;
    String classId="0";
    ProfileDB profileDb;
    /**
     * A p_status of 0, or a birth year of "0000", marks the saved profile as incomplete (complete
     * = 0).
     */
    int pStatus=0;
    Button signupMobileButton;
    /**
     * useremail lets case 1 of onRequestPermissionsResult repeat the email check after a grant.
     * contactnumber is handed to RegisterActivity_new when a typed number has no account.
     */
    String useremail,contactnumber;
    private SubscriptionManager mSubscriptionManager;
    public static boolean isMultiSimEnabled = false;
    public static String defaultSimName;
    public static List<SubscriptionInfo> subInfoList;
    /**
     * requestPermission clears and refills Numbers, so onCreate must create it before any click
     * can reach that method.
     */
    public static ArrayList<String> Numbers;
    @SuppressLint("MissingPermission")
    private void GetCarriorsInformation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            showDialogbox();
        }

    }
    /**
     * Asks for both storage permissions. The request code tells onRequestPermissionsResult what to
     * resume: 1 repeats the email check and 2 restarts the image download.
     */
    private void askForPermission(int requestCode){
        ActivityCompat.requestPermissions(this,new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE},requestCode);
    }

    /**
     * type is "e" for the email route or "m" for the mobile route, and it only matters when the
     * server knows no such user. The caller shows progressDialog first; each branch below either
     * cancels it or leaves that to DownloadImage or the permission callback.
     */
    private void check_user(String url,String type){

        //this method is using for creating the request the server..

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    Log.e("response",response);

                    JSONArray userstatus = obj.getJSONArray("user_status");
                    JSONArray stateList = obj.getJSONArray("state_list");

                    //here by using getString() method we are getting the state, gender roleID and teachinIn value from the server..

                    if (userstatus.length() != 0) {

                        // Each entry overwrites the same fields, so if several users are returned
                        // the last entry wins.
                        for (int i = 0; i < userstatus.length(); i++) {
                            JSONObject status = userstatus.getJSONObject(i);
                            userId = status.getString("user_id");
                            userName = status.getString("name");
                            userContact = status.getString("contact");
                            userImage = status.getString("user_image");
                            gender = status.getString("gender");
                            roleId = status.getString("role_id");
                            birthYear = status.getString("birth_year");
                            email = status.getString("email");
                            stateId = status.getInt("state");
                            teachingIn = status.getInt("teaching_in");
                            classId = status.getString("class_id");
                            pStatus = status.getInt("p_status");

                            //district_id after block selection

                            if (!status.getString("district_id").equals("null") && status.getInt("district_id") != 0) {
                                districtId = status.getString("district_id");
                                blockId = status.getString("block_id");
                                districtName = status.getString("district_name");
                                blockName = status.getString("block_name");
                            } else {
                                districtId = "0";
                                blockId = "0";
                                districtName = "Not selected";
                                blockName = "Not selected";
                            }


                        }
                        // Finds the state name by text match, for example stateId 5 against "5".
                        // If nothing matches, stateName keeps its earlier value, which is null on
                        // a first login.
                        for (int i = 0; i < stateList.length(); i++) {
                            JSONObject state = stateList.getJSONObject(i);
                            if (state.getString("state_id").equals(String.valueOf(stateId))) {
                                stateName = state.getString("state_name");
                            }
                        }
                        // The value "path" means no uploaded image. Any other value is a file name
                        // that is appended to the media URL.
                        if (!userImage.equals("path")) {
                            // Returns without cancelling progressDialog. Case 2 of
                            // onRequestPermissionsResult resumes the download from the stored
                            // fields, or cancels the dialog if the user can no longer be asked.
                            if (!defaultPermissionCheck()) {
                                askForPermission(2);
                                return;
                            }
                            // Sixteen fields joined with '#' in the order that showResult reads
                            // back by index 0 to 15. A '#' inside any value would shift every
                            // later index.
                            new DownloadImage().execute("https://portal.example/media/" + userImage, userId + "#" + userName + "#" + gender
                                    + "#" + roleId + "#" + teachingIn + "#" + birthYear + "#" + email + "#" + stateId + "#"
                                    + userContact+"#"+userImage+"#"+stateName+"#"+classId+"#"+districtId+"#"
                                    +districtName+"#"+blockId+"#"+blockName);
                        } else {
                            progressDialog.cancel();
                            // The boolean | evaluates both tests. For example, birth year "1990"
                            // with p_status 1 gives 1, and "0000" with any status gives 0.
                            int complete = ((birthYear.equals("0000") | pStatus==0)? 0 : 1);
                            profileDb.lst(userId, userName, gender, roleId, String.valueOf(teachingIn), birthYear, email, stateId,
                                    userContact, userImage, stateName,classId,districtId,districtName,blockId,blockName,complete);
                            startActivity(new Intent(Home_activity.this, Dashboard_activity.class).putExtra("not","not"));
                        }
                    } else {
                        progressDialog.cancel();
                        // An unknown email opens registration with value "e"; an unknown typed
                        // number opens it with value "m" and the number.
                        if(type.equals("e"))gotoProfile();
                        else if(type.equals("m")){
                            startActivity(new Intent(Home_activity.this,RegisterActivity_new.class)
                                    .putExtra("value","m").putExtra("contact",contactnumber));
                        }

                    }
                } catch (JSONException e) {
                    // Missing keys and malformed JSON both end here, and the user sees a generic
                    // toast.
                    e.printStackTrace();
                    progressDialog.cancel();
                    Toast.makeText(Home_activity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Timeouts and HTTP errors come through here, after the retry policy below has run
                // out.
                progressDialog.cancel();
                Toast.makeText(Home_activity.this, "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });


        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(

                30000,

                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,

                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    private boolean defaultPermissionCheck(){
        // Checks only WRITE_EXTERNAL_STORAGE, although askForPermission asks for read access too.
        int result = ContextCompat.checkSelfPermission(this,WRITE_EXTERNAL_STORAGE);
        return result == PERMISSION_GRANTED;
    }


    /**
     * Requests first_name, last_name, email and id from the Graph "me" endpoint asynchronously.
     * The callback builds a picture URL from the id and keeps every value it reads local to the
     * callback.
     */
    private void getUserProfile(AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                currentAccessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        Log.e("TAG", object.toString());
                        Log.e("TAG", String.valueOf(response.getJSONObject()));
                        try {
                            String first_name = object.getString("first_name");
                            String last_name = object.getString("last_name");
                            String id = object.getString("id");
                            String image_url = "https://graph.facebook.com/" + id + "/picture?type=normal";

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }



                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,id");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     *send to the other activity after successful login successfully..
     */
    private void gotoProfile(){
        // Passes value "e", the same extra key that the mobile route sets to "m".
        startActivity(new Intent(Home_activity.this, RegisterActivity_new.class).putExtra("value","e"));
    }
    /**
     * This overload goes to registration on any success, with no server check. onActivityResult
     * uses the Task overload below.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            // Signed in successfully, show authenticated UI.
            gotoProfile();

        } else {
            // Signed out, show unauthenticated UI.

            Toast.makeText(getApplicationContext(),"Sign in cancel",Toast.LENGTH_LONG).show();
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the user cancels or sign-in fails, which leads to
            // the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.


            if(account!=null) {
                useremail = account.getEmail();
                // The storage check runs before the progress dialog appears. If a prompt is
                // needed, case 1 of onRequestPermissionsResult shows the dialog and repeats this
                // request using useremail.
                if (!defaultPermissionCheck()) {
                    askForPermission(1);
                    return;
                }
                progressDialog.setMessage("Verifying..");
                progressDialog.setCancelable(false);
                progressDialog.show();
                check_user("https://portal.example/check_user_email/?email=" + Uri.encode(account.getEmail()), "e");

            }else {
                Toast.makeText(this,"account is null",Toast.LENGTH_LONG).show();
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("a", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(getApplicationContext(),"Sign in cancel",Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Returns false when the text is made only of letters or is not exactly 10 characters long.
     * "98765abcde" passes because it is not all letters.
     */
    private boolean isValidMobile(String phone) {
        return !Pattern.matches("[a-zA-Z]+", phone) && phone.length() == 10;
    }

    /**
     *handles the result of the google sign in screen..
      */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {

            // The Task carries either the signed-in account or the ApiException that
            // handleSignInResult catches.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            if(task!=null) {
                handleSignInResult(task);
            }

        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_activity);
        // Created here because requestPermission calls Numbers.clear() on it.
        Numbers = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mSubscriptionManager = SubscriptionManager.from(this);
        }
        progressDialog = new ProgressDialog(this);
        profileDb = new ProfileDB(this);

        //register button opens the otp screen..

        registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Home_activity.this, Otp_activity.class));
            }
        });

        //get email id of the user of the google profile
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client along with the activity lifecycle.
        // The sign-in intent built in the click listener below comes from this client.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        credentialsApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        //sign in the google button

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        try {
            // Relabels the button by treating its first child as a TextView. If there is no child,
            // or it is not a TextView, the exception is caught and the default label stays.
            TextView tv = (TextView) signInButton.getChildAt(0);
            tv.setText("Sign In with Google");
        }catch (ClassCastException | NullPointerException e){
            e.printStackTrace();
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);

                startActivityForResult(signInIntent, RC_SIGN_IN);

            }
        });

        //when user click on the signup mobile button this will functioning properly..

        signupMobileButton = (Button) findViewById(R.id.signupmobile);
        signupMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With both phone permissions granted the number dialog opens directly; otherwise
                // requestPermission asks for them under code 100.
                if (ActivityCompat.checkSelfPermission(Home_activity.this, Manifest.permission.READ_PHONE_NUMBERS) == PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(Home_activity.this, Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED) {
                    GetCarriorsInformation();
                } else {
                    requestPermission();
                }



            }
        });

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // For codes 1 and 2 only grantResults[0] is read, which is WRITE_EXTERNAL_STORAGE because
        // askForPermission lists it first.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted :)", Toast.LENGTH_LONG).show();
                    progressDialog.setMessage("Verifying..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    check_user("https://portal.example/check_user_email/?email=" + Uri.encode(useremail), "e");
                } else {
                    Toast.makeText(this, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                    // Asked again only while the user has not chosen "don't ask again".
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                        askForPermission(1);
                    }
                }
                return;

            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted :)", Toast.LENGTH_LONG).show();
                    // Restarts the download with the fields that check_user stored before it asked
                    // for permission.
                    new DownloadImage().execute("https://portal.example/media/" + userImage, userId + "#" + userName + "#" + gender
                            + "#" + roleId + "#" + teachingIn + "#" + birthYear + "#" + email + "#" + stateId + "#"
                            + userContact+"#"+userImage+"#"+stateName+"#"+classId+"#"+districtId+"#"
                            +districtName+"#"+blockId+"#"+blockName);
                    return;
                } else {
                    Toast.makeText(this, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
                        askForPermission(2);
                    } else {
                        // No further prompt is possible, so the progress dialog shown for the
                        // check is dismissed here.
                        progressDialog.cancel();
                    }
                }
                return;

            }
            // Both branches end in GetCarriorsInformation, so on API 22 and above the number
            // dialog opens whether or not the permissions were granted.
            case 100: {
                TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(this, READ_PHONE_NUMBERS) != PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, READ_PHONE_STATE) != PERMISSION_GRANTED){
                    GetCarriorsInformation();
                    return;
                }
                String number = telephonyManager.getLine1Number();
                GetCarriorsInformation();
            }

        }



    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // requestPermissions returns at once and the answer arrives later in case 100. The code
        // below therefore reads subscriptions only if READ_PHONE_STATE was already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{READ_PHONE_NUMBERS, READ_PHONE_STATE},
                    100);

            Numbers.clear();
            SubscriptionManager subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
            if (list != null && list.size() > 0) {
                for (SubscriptionInfo subscriptionInfo : list) {
                    String carriorName = subscriptionInfo.getCarrierName().toString();
                    String number = subscriptionInfo.getNumber();
                    String countryIso = subscriptionInfo.getCountryIso();
                    String dataroam = subscriptionInfo.getDataRoaming() + "";

                    // A 12-character number loses its first two characters, so "919876543210"
                    // becomes "9876543210". Numbers of any other length are stored unchanged.
                    if (subscriptionInfo.getNumber().length() == 12) {
                        Numbers.add(subscriptionInfo.getNumber().substring(2));
                    } else {
                        Numbers.add(subscriptionInfo.getNumber());
                    }

                }
            }

            showDialogbox();


        }
    }

    /**
     * The number is typed into the dialog. A trimmed length of 10 stores contactnumber, closes the
     * dialog and starts check_user with type "m"; any other length only shows a toast.
     */
    private void showDialogbox(){
        final View view = LayoutInflater.from(this).inflate(R.layout.numberlist,null);
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(view);
        dialog.setCancelable(true);

        final TextView editText = (TextView) view.findViewById(R.id.contact_1);
        Button signupbtn = (Button) view.findViewById(R.id.mobilebutton);

        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String s = editText.getText().toString();
                final boolean check = isValidMobile(s);

                // Trims before counting, so " 9876543210 " passes and the trimmed text is what the
                // server receives.
                if(editText.getText().toString().trim().length()==10){

                    progressDialog.setMessage("Verifying..");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    contactnumber = editText.getText().toString().trim();
                    dialog.cancel();


                    check_user("https://portal.example/check_user/?contact="+Uri.encode(editText.getText().toString().trim()),"m");

                }
                else{
                    Toast.makeText(getApplicationContext(),"please enter valid number",Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.show();
    }

    /**
     * Argument 0 is the image URL and argument 1 is the '#'-joined profile string. Work in the
     * background returns argument 1 on success or null on any exception, and onPostExecute hands
     * that value to showResult on the UI thread.
     */
    class DownloadImage extends AsyncTask<String, Object, Object> {
        private String fileName,folder;

        @Override
        protected Object doInBackground(String[] objects) {
            return downloadImage(objects);
        }

        protected String downloadImage(String... aurl){
            int count;
            try {
                URL url = new URL(aurl[0]);
                // Element 0 is the user id, which becomes the file name, so id 42 is saved as
                // "42.jpg".
                String[] strArray = aurl[1].split("#");
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                // The bytes are read through a separate stream from url.openStream, buffered in 8
                // KB.
                InputStream input = new BufferedInputStream(url.openStream(),8192);
                Log.e("a: ","b");
                fileName = strArray[0]+".jpg";

                // The leading dot makes a hidden folder under the external storage root. mkdirs
                // also creates any missing parent folders.
                folder = Environment.getExternalStorageDirectory() + File.separator + ".QuavaRiaLearning/";
                File directory = new File(folder);
                if(!directory.exists()){
                    directory.mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(folder+fileName);
                byte[] data = new byte[1024];
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                while ((count = input.read(data))!=-1){
                    outputStream.write(data,0,count);
                }
                outputStream.flush();
                Log.e("a: ","a");
                outputStream.close();
                input.close();
                // Returning the profile string unchanged tells showResult the download succeeded.
                return aurl[1];

            }catch (Exception e){
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Splits the string back into 16 parts and parses part 7 (stateId) as an int. The complete
         * flag comes from the activity's birthYear and pStatus fields, not from the string.
         */
        protected void showResult(String result){
            super.onPostExecute(result);

            progressDialog.cancel();

            if(result != null) {
                String strArray[] = result.split("#");
                Log.e("array",result);



                int complete = ((birthYear.equals("0000") | pStatus==0)? 0 : 1);

                // The arguments follow the same order as the direct ProfileDB.lst call in
                // check_user: id, name, gender, role, teaching, birth year, email, state id,
                // contact, image, state name, class, district id and name, block id and name.
                profileDb.lst(strArray[0],strArray[1],strArray[2],strArray[3],strArray[4],strArray[5],
                        strArray[6],Integer.parseInt(strArray[7]),strArray[8],strArray[9],strArray[10],strArray[11]
                        ,strArray[12],strArray[13],strArray[14],strArray[15],complete);

                startActivity(new Intent(Home_activity.this,Dashboard_activity.class).putExtra("not","not"));
            }else {
                Toast.makeText(Home_activity.this,"Something went wrong",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because doInBackground returns only downloadImage's String or null.
            showResult((String) o);
        }
    }
}
