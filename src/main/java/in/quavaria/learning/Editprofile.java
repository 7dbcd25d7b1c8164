/*
 * Lets a signed-in user edit their profile. onCreate reads the first row of the local ProfileDB
 * cursor, fills the text views and builds the gender, birth year and class spinners, whose
 * listeners keep the chosen values in the gender, birthYear and classId fields. A new picture is
 * picked and cropped by the gallery into a temp file in the app folder on external storage, and
 * imagePath then moves off its "path" default. The update button checks the fields and matching
 * passwords, copies any new picture to the user's image file and writes the local database, then
 * runs SubmitServer, which posts everything as multipart form data on a worker thread. On a
 * "Success" status the temp file is removed and the dashboard opens; otherwise the server's
 * message or a generic error is shown.
 */
package in.quavaria.learning;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Editprofile extends AppCompatActivity {
    TextView roleView,contactView,stateView,districtView;
    EditText emailInput, nameInput,confirmPassword,newPassword;
    Spinner genderSpinner, dobSpinner, classSpinner;
    ProfileDB profileDb;
    /**
     * Ids chosen in the gender and class spinners; 0 is the placeholder id a new profile starts
     * on, which the update check rejects. profileStatus is read from the stored profile and
     * decides which spinner layout onCreate builds.
     */
    int gender,profileStatus,classId;
    List<String> yearList;
    List<String> genderList;
    /**
     * Each name list runs parallel to its id list: the item at a position maps to the id at the
     * same position, which is how the spinner listeners turn a position into an id.
     */
    List<Integer> classIdList=new ArrayList<> ();
    List<String> classNameList=new ArrayList<>();

    List<Integer> genderIdList;
    /**
     * Text of the selected year item, which may be the "Select" placeholder on a new profile.
     */
    String birthYear;
    Button updateButton;

    CircleImageView profileImage;
    ImageView editPicButton, backButton;
    /**
     * Holds "path" until a cropped picture has come back; onActivityResult, the update button and
     * uploadProfile all compare against that value to tell whether a new image must be copied and
     * uploaded.
     */
    String imagePath = "path";
    HttpResponse response;
    String userId;
    /**
     * Written by the upload task on its worker thread; showResult shows message when the status is
     * not Success.
     */
    String status,message;
    /**
     * Asks for write and read storage access under request code 1. The answer arrives in
     * onRequestPermissionsResult, so this call does not open the picker; the user has to tap the
     * edit button again once access is granted.
     */
    private void askForPermission() {
        ActivityCompat.requestPermissions(Editprofile.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }
    /**
     * Copies the file byte for byte, overwriting outputPath if it exists. Failures are logged and
     * swallowed, so the method returns normally either way and the caller cannot tell whether the
     * copy happened.
     */
    public static void copyFile(String inputPath, String outputPath) {

        // Declared outside the try so the finally block can close whatever was opened before an
        // exception.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);
            Log.e("Cop ","fffffffff");
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; only the first read bytes are written, because the
            // last chunk is usually shorter than the 1024-byte buffer.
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

        catch (FileNotFoundException fnfe1) {
            Log.e("erorrrrrrr","");
        }
        catch (Exception e) {
            Log.e("errrorr",e.getMessage());
        }
        finally {
            // Releases streams that an exception left open before the closes above; errors while
            // closing are ignored.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

    }
    /**
     * Only write access is tested, although askForPermission also asks for read access.
     */
    private boolean defaultPermissionCheck() {
        if (ContextCompat.checkSelfPermission(Editprofile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the file (and the app folder) ahead of time so the picker has a target to write
     * into. Returns null when external storage is not mounted.
     */
    private File getTempFile() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            // onActivityResult rebuilds this same name, so the picker's output and the later
            // decode refer to one file; the "edited" suffix keeps it apart from the saved
            // userId.jpg.
            String fileName = "/.QuavaRiaLearning/" + userId + "edited.jpg";
            File file = new File(Environment.getExternalStorageDirectory(),
                    fileName);
            try {
                // mkdirs creates the hidden app folder if it is missing, and createNewFile does
                // nothing when the file exists. Failures are ignored, so a File is returned even
                // if it could not be created.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
            }

            return file;
        } else {
            return null;
        }
    }

    /**
     * Wraps the temp file as a file Uri for the picker's output extra; the file and folder are
     * created as a side effect of getTempFile.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the picker was started with; a cancelled pick leaves imagePath
        // and the picture unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (data != null) {

                String fileName = "/.QuavaRiaLearning/" + userId + "edited.jpg";


                // imagePath is set before decoding, so it points at the temp file even if decoding
                // fails and the preview stays as it was; the update button would still copy and
                // upload that file.
                imagePath = Environment.getExternalStorageDirectory() + "/" + fileName;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap != null) {
                    profileImage.setImageBitmap(bitmap);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editprofile);
        profileImage = findViewById(R.id.img);
        districtView=findViewById(R.id.edistrict);
        confirmPassword=findViewById(R.id.confirm_pass);
        newPassword=findViewById(R.id.new_pass);
        classSpinner=findViewById(R.id.classsp);
        backButton = findViewById(R.id.back);
        updateButton = findViewById(R.id.edit);
        editPicButton = findViewById(R.id.editpic);
        yearList = new ArrayList<>();
        genderList = new ArrayList<>();
        genderIdList = new ArrayList<>();
        yearList.clear();
        genderIdList.clear();
        genderList.clear();
        profileDb = new ProfileDB(this);
        nameInput = findViewById(R.id.ename);
        roleView = findViewById(R.id.erole);
        contactView=findViewById(R.id.econtact);
        genderSpinner = findViewById(R.id.egender);
        emailInput = findViewById(R.id.eemail);
        dobSpinner = findViewById(R.id.edob);
        stateView=findViewById(R.id.estate);
        // Only the first row is read. Below, column 0 gives the user id, 1 name, 2 gender, 3 role
        // code, 5 birth year, 6 email, 8 contact, 9 image path, 10 state, 11 class, 13 district
        // and 16 profile status.
        Cursor c=profileDb.getUserID();
        c.moveToNext();
        // Role codes "2" to "5" map to labels; any other code leaves the role view's text as the
        // layout set it.
        if(c.getString(3).equals("2")){
            roleView.setText("Role         -      Student");
        }
        else if(c.getString(3).equals("3")){
            roleView.setText("Role         -      Parent");
        }
        else if(c.getString(3).equals("4")){
            roleView.setText("Role         -      Teacher(Tripura)");
        }
        else if(c.getString(3).equals("5")){
            roleView.setText("Role         -      Teacher");
        }
        contactView.setText("Contact      -      "+c.getString(8));
        
        profileStatus=c.getInt(16);
        // For a saved profile each spinner lists the stored value first so it is preselected at
        // position 0, with no placeholder entry.
        if(profileStatus!=0){
            // A stored gender of "1" keeps Male first; any other value, including "3", puts Female
            // first and preselects it. The ids [1,2,3] or [2,1,3] line up with the two labels here
            // plus Others added below.
            if(c.getString(2).equals("1")){
                genderIdList.add(1);
                genderIdList.add(2);
                genderIdList.add(3);


                genderList.add("Male");
                genderList.add("Female");
            }
            else{
                genderIdList.add(2);
                genderIdList.add(1);
                genderIdList.add(3);
                genderList.add("Female");
                genderList.add("Male");
            }
            genderList.add("Others");

            // Example: stored class 5 gives ids [5,1,2,3,4,6,...,12] and names
            // [5th,1st,2nd,3rd,4th,6th,...,12th]; the loop skips 5 so it is not listed twice.
            int classNumber=c.getInt(11);
            classIdList.add(classNumber);
            if(classNumber==1){classNameList.add(classNumber+"st");}
            else if(classNumber==2){classNameList.add(classNumber+"nd");}
            else if(classNumber==3){classNameList.add(classNumber+"rd");}
            else{classNameList.add(classNumber+"th");}

            for (int i=1;i<=12;i++) {
                if(classNumber!=i) {
                    classIdList.add(i);
                    if (i == 1) {
                        classNameList.add(i+"st");
                    }
                    else if (i == 2) {
                        classNameList.add(i+"nd");
                    }
                    else if (i == 3) {
                        classNameList.add(i+"rd");
                    }
                    else{
                        classNameList.add(i+"th");
                    }
                }
            }
        }
        else{

            // New profile: position 0 is a placeholder with id 0, and "Select" for class, so the
            // update check fails until the user picks a real value.
            genderIdList.add(0);
            genderIdList.add(1);
            genderIdList.add(2);
            genderIdList.add(3);

            genderList.add("Select Gender");
            genderList.add("Male");
            genderList.add("Female");
            genderList.add("Others");

            classIdList.add(0);
            classNameList.add("Select");
            for (int i=1;i<=12;i++)
            {
                classIdList.add(i);

                if (i == 1) {
                    classNameList.add(i+"st");
                }
                else if (i == 2) {
                    classNameList.add(i+"nd");
                }
                else if (i == 3) {
                    classNameList.add(i+"rd");
                }
                else{
                    classNameList.add(i+"th");
                }

            }
        }
        // userId must be set before the picture lookup below and before getTempFile runs, since
        // both build file names from it.
        userId = c.getString(0);
        // A column value of "path" means no saved picture. Otherwise the image is loaded from
        // userId.jpg in the app folder, the file the update step copies into, rather than from the
        // stored column value.
        if (!c.getString(9).equals("path")) {
            Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/.QuavaRiaLearning/" + userId + ".jpg");
            profileImage.setImageBitmap(bitmap);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(Editprofile.this, R.drawable.profileimg));
        }
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(Editprofile.this, R.layout.common_spinner_dropdown, genderList);

        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genderSpinner.setAdapter(genderAdapter);
        nameInput.setText(c.getString(1));
        emailInput.setText(c.getString(6));
        stateView.setText("State        -      "+c.getString(10));
        districtView.setText("District        -      "+c.getString(13));
        // Example: stored year 1995 gives [1995, 1960, ..., 1994, 1996, ..., 2010]. A stored year
        // outside 1960 to 2010 is listed first and nowhere else, and the exclusive bound makes
        // 2010 the last year offered.
        if(profileStatus!=0){
            yearList.add(c.getString(5));
            for (int i=1960;i<2011;i++)
            {
                if(i!=c.getInt(5)){yearList.add(String.valueOf(i));}
            }
        }
        else{
            yearList.add("Select");
            for (int i=1960;i<2011;i++) {yearList.add(String.valueOf(i));}

        }
        ArrayAdapter<String> dobAdapter = new ArrayAdapter<String>(Editprofile.this, R.layout.common_spinner_dropdown, yearList);
        dobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dobSpinner.setAdapter(dobAdapter);
        ArrayAdapter<String> classAdapter = new ArrayAdapter<String>(Editprofile.this, R.layout.common_spinner_dropdown, classNameList);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classAdapter);

        // These three listeners copy the selected position's value into a field; the update button
        // reads those fields, not the spinners.
        dobSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                birthYear = yearList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                classId = classIdList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                gender = genderIdList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The back arrow behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editprofile.this.onBackPressed();
            }
        });
        editPicButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Without write access a tap only requests it; the picker opens on a later tap
                // once access is granted.
                if (!defaultPermissionCheck()) {
                    askForPermission();
                } else {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    );
                    // The crop extras ask the gallery app to crop and write a JPEG to the temp
                    // Uri; onActivityResult reads that file back by its path, so the picture only
                    // changes if the picker honours these extras.
                    intent.putExtra("crop", "true");
                    intent.putExtra("scale", true);
                    intent.putExtra("output", getTempUri());
                    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    startActivityForResult(intent, 1);
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All six checks must hold: non-empty name, gender and class not the 0
                // placeholder, year not "Select", a non-empty new password, and new and confirm
                // passwords equal after trimming.
                if(nameInput.getText().toString().trim().length() != 0 & gender != 0 & !"Select".equals(birthYear) & classId!=0 & newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim()) & newPassword.getText().toString().length()!=0) {
                    File storageDir = new File((Environment.getExternalStorageDirectory()) + File.separator +
                            ".QuavaRiaLearning/");
                    // Makes sure the app folder exists before the copy below writes userId.jpg
                    // into it.
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }
                    Boolean isInternetPresent = ConnectivityReceiver.isConnected();
                    if (isInternetPresent) {
                        // With a new picture, the temp file is copied to the permanent userId.jpg
                        // and that path is stored; otherwise the stored image path is left as is.
                        if(!imagePath.equals("path")) {
                            String outputPath = Environment.getExternalStorageDirectory() + File.separator + ".QuavaRiaLearning/";
                            outputPath=outputPath+userId+".jpg";
                            copyFile(imagePath, outputPath);
                            // The local database is written before the upload starts, so it keeps
                            // the new values even if the server request later fails.
                            profileDb.updateuserdetails(nameInput.getText().toString().trim(), gender, emailInput.getText().toString().trim(), birthYear, outputPath, userId, 1,classId);
                        }
                        else{
                            profileDb.updateuserdetailswithoutpath(nameInput.getText().toString().trim(), gender, emailInput.getText().toString().trim(), birthYear, userId, 1,classId);
                        }
                        // A fresh task is created for each press, since one AsyncTask can only be
                        // executed once; its result is handled in showResult.
                        new SubmitServer().execute("https://api.edu-portal.example/update_user/");
                    } else {
                        Toast.makeText(Editprofile.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    // Equal passwords mean another check failed, including both passwords left
                    // empty, so the message asks for all fields.
                    Toast.makeText(Editprofile.this,newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())?"Select All fields":"Password not matched", Toast.LENGTH_LONG).show();
                }

            }
        });

        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setMaxEms limits the field's width to the new password's length in ems; it does
                // not cap how many characters can be typed. Example with new password abc: ab
                // shows no error, abd shows one because the lengths match but the text differs,
                // and abcd shows one because it is longer.
                confirmPassword.setMaxEms(newPassword.getText().toString().trim().length());
                if(newPassword.getText().toString().trim().length() == (s.toString().trim().length()))
                {
                    if(!newPassword.getText().toString().trim().equals(s.toString().trim()))
                    {
                        confirmPassword.setError("Password Not Matched");
                    }
                }
                else if(newPassword.getText().toString().trim().length() < (s.toString().trim().length()))
                {
                    confirmPassword.setError("Password Not Matched");
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first result, write access, is checked. A denial asks again right away,
                // unless the user chose not to be asked again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(Editprofile.this, "Permission granted :)", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Editprofile.this, "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Editprofile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        askForPermission();
                    }
                }
                return;
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute take Object, so they cast to String and
     * forward to uploadProfile and showResult.
     */
    private class SubmitServer extends AsyncTask {

        /**
         * Built with the task, so each SubmitServer has its own dialog, shown in onPreExecute and
         * cancelled in showResult.
         */
        ProgressDialog progressDialog = new ProgressDialog(Editprofile.this);


        @SuppressLint("WrongThread")
        protected String uploadProfile(String... params) {
            int imgStatus = 0;
            String url = params[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            File image = null;
            FileBody fileBody = null;
            if (!imagePath.equals("path")) {
                image = new File(imagePath);
                fileBody = new FileBody(image);
                imgStatus = 1;
            }
            // The confirm field is sent as the password; the update check has already made it
            // equal to the new password.
            MultipartEntityBuilder mEntityBuilder = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("gender", String.valueOf(gender))
                    .addTextBody("birth_year", birthYear)
                    .addTextBody("email", emailInput.getText().toString().trim())
                    .addTextBody("name", nameInput.getText().toString().trim())
                    .addTextBody("img_status", String.valueOf(imgStatus))
                    .addTextBody("class_id", String.valueOf(classId))
                    .addTextBody("user_id", userId)
                    .addTextBody("password",confirmPassword.getText().toString().trim());
            if (imgStatus == 1) {
                mEntityBuilder.addPart("user_image", fileBody);
            }
            httpPost.setEntity(mEntityBuilder.build());
            try {
                response = httpClient.execute(httpPost);
                // The body must be a JSON object with string keys message and status; a missing
                // key throws JSONException and the method returns null.
                String jsonString = EntityUtils.toString(response.getEntity());
                JSONObject responseObj = new JSONObject(jsonString);
                message=responseObj.getString("message");
                status=responseObj.getString("status");
                return status + "#" + imgStatus;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void showResult(String result) {
            // super.onPostExecute is called here because onPostExecute forwards straight to this
            // method.
            super.onPostExecute(result);
            progressDialog.cancel();
            // a failed request yields null, which falls through to the error toast
            String[] parts = result != null ? result.split("#") : new String[1];
            if (parts[0] != null) {
                // Only the text before # decides the outcome; the image flag after it is not read.
                // Any status other than Success shows the server's message.
                if (parts[0].equals("Success")) {
                    // When storage is mounted, getTempFile recreates the temp file if it is
                    // missing, so the exists check passes and the crop output is removed in either
                    // case.
                    File file = getTempFile();
                    if (file.exists()) {
                        file.delete();
                    }
                    // The dashboard is started without finishing this activity.
                    startActivity(new Intent(Editprofile.this,Dashboard_activity.class));

                } else {
                    Toast.makeText(Editprofile.this, message, Toast.LENGTH_SHORT).show();
                }
            } else {
            Toast.makeText(Editprofile.this, " Something went wrong ", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        @SuppressLint("WrongThread")
        protected Object doInBackground(Object[] params) {
            // The single argument is the endpoint string passed to execute.
            return uploadProfile((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }

}
