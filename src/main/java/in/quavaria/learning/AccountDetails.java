/*
 * Shows and collects a user's bank payout account inside a fragment. When the view is built, the
 * user id and name come from the local profile database, and if the device is online a status
 * request decides what appears: a hint, a prompt to add an account, or the saved account (number
 * masked) together with the entry form. While the user types an IFSC code, a pattern check and a
 * lookup request set bankFound and the bank name line. Confirm needs both of these before it posts
 * the form as multipart text fields on a background task. A successful post reruns the status
 * request so the panels are rebuilt from the saved data.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.regex.Pattern;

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
 * Views, the user id and name, and the submit reply live in fields because the network callbacks
 * and the background task read and write them after onCreateView returns.
 */
public class AccountDetails extends Fragment {
    /**
     * Captured once in onCreateView; both the first status request and the refresh after a submit
     * use this value without checking the connection again.
     */
    Boolean isConnected;
    TextView infoText;
    TextView bankNameText;
    TextView ifscText;
    TextView bankNameLabel;
    TextView maskedAccountText;
    TextView accountHolderText;
    Button addAccountButton, confirmButton;
    EditText ifscInput, accountNumberInput, confirmAccountNumberInput, accountHolderInput,phoneInput;
    RelativeLayout bankDetailsLayout,promptLayout, accountFormLayout;
    HttpResponse submitResponse;
    /**
     * Acts as a flag. It is 1 only after a lookup for the current IFSC text returned bank data,
     * and 0 after any edit, failed lookup or pattern miss. Confirm refuses to post while it is 0.
     */
    int bankFound = 0;
    /**
     * submitMessage and submitStatus are written on the worker thread by submitDetails and read on
     * the main thread in onSubmitResult, after the task hands back its result.
     */
    String userId, userName, submitMessage, submitStatus;
    ProfileDB profileDb;
    ImageView optionsIcon;

    /**
     * Eleven characters: four letters, a literal zero, then six letters or digits. For example,
     * ABCD0123456 matches, ABCD1123456 fails at the fifth character, and ABCD012345 is one short.
     * Both cases are listed in every group, so case does not matter.
     */
    public final Pattern IFSC_PATTERN = Pattern.compile("[A-Za-z]{4}0[A-Z0-9a-z]{6}");

    /**
     * Fetches the user's account status and picks which panels to show. Each call builds its own
     * request queue; the timeout is 30 seconds, with Volley's default retry count and backoff.
     */
    private void checkBank(String BankURL) {
        RequestQueue accountstatusrequestQueue = Volley.newRequestQueue(getContext());
        StringRequest accountstatusrequest = new StringRequest(Request.Method.GET, BankURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that comes after the screen was left is dropped.
                if (getContext() == null) return;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray user_account_list = jsonObject.getJSONArray("user_Account_list");
                    JSONArray user_status_list = jsonObject.getJSONArray("status_list");
                    // Every status entry is handled in turn, so with several entries the last one
                    // decides what is visible. The checks run in order: bank_status 0 shows the
                    // create hint; otherwise verification_status 0 shows the review hint;
                    // otherwise the account list decides.
                    for (int i = 0; i < user_status_list.length(); i++) {
                        JSONObject profile_status_data = user_status_list.getJSONObject(i);
                        int bankVerificationStatus = profile_status_data.getInt("verification_status");
                        int bankStatus = profile_status_data.getInt("bank_status");
                        if (bankStatus == 0) {
                            infoText.setText(getString(R.string.profile_create_info));
                        } else {
                            if (bankVerificationStatus == 0) {
                                infoText.setText(getString(R.string.profile_review));
                            } else {
                                if(user_account_list.length()!=0)
                                {
                                    // Each account overwrites the same text views, so only the
                                    // last entry in the list stays on screen.
                                    for (int j=0;j<user_account_list.length();j++)
                                    {
                                        JSONObject user_account_data = user_account_list.getJSONObject(j);
                                        String bankAccNum = user_account_data.getString("account_number");
                                        String bankAccName = user_account_data.getString("account_holder_name");
                                        user_account_data.getString("phone_number");
                                        user_account_data.getString("username");
                                        String bankCode = user_account_data.getString("ifsc_code");
                                        String bankname = user_account_data.getString("bank_name");

                                        accountHolderText.setText(bankAccName);
                                        ifscText.setText("IFSC :"+bankCode);
                                        bankNameLabel.setText(bankname);
                                        // Keeps all but the final four characters and appends
                                        // XXXX, so 12345678901 becomes 1234567XXXX.
                                        String maskableStr = bankAccNum.substring(0, bankAccNum.length() -4) + "XXXX";
                                        maskedAccountText.setText(maskableStr);
                                    }
                                    // A saved account shows its details alongside the form and
                                    // hides both the prompt and the hint text.
                                    accountFormLayout.setVisibility(View.VISIBLE);
                                    bankDetailsLayout.setVisibility(View.VISIBLE);
                                    promptLayout.setVisibility(View.GONE);
                                    infoText.setVisibility(View.GONE);
                                }
                                else
                                {
                                    // Verified but with no account yet: only the prompt to add one
                                    // is visible.
                                    accountFormLayout.setVisibility(View.GONE);
                                    bankDetailsLayout.setVisibility(View.GONE);
                                    promptLayout.setVisibility(View.VISIBLE);
                                    infoText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The stack trace is printed before the detached check, so failures are logged
                // even when no toast can be shown.
                if (getContext() == null) return;
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });
        accountstatusrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        accountstatusrequestQueue.add(accountstatusrequest);
    }

    /**
     * Whole-string match, so extra characters before or after a valid code make it fail. Callers
     * trim only on Confirm, not while typing.
     */
    private boolean checkIFSC(String ifsc) {
        return IFSC_PATTERN.matcher(ifsc).matches();
    }

    /**
     * Looks up the bank for one IFSC code and writes the result into the bank name line and
     * bankFound. Replies can arrive out of order while the user keeps typing, so each reply is
     * matched against the URL it was sent for.
     */
    private void getbankname(String Bank_URL)
    {
        RequestQueue bankrequestQueue = Volley.newRequestQueue(getContext());
        StringRequest bankrequest = new StringRequest(Request.Method.GET, Bank_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a code that is no longer in the field, or one that comes after the
                // screen was left, is dropped.
                if (getContext() == null || !Bank_URL.endsWith("/" + ifscInput.getText())) return;
                JSONObject jsonObject;
                try {
                    // The service answers an unknown code with the plain text Not Found rather
                    // than JSON, so that exact body is treated as failure before any parsing.
                    String txt=(response.equals("Not Found"))?"failed":"success";
                    if (txt.equals("success")) {
                        //The response is a JSON object
                        jsonObject = new JSONObject(response);
                        String bankName=jsonObject.getString("BANK");
                        String state=jsonObject.getString("STATE");
                        String branch=jsonObject.getString("BRANCH");
                        bankNameText.setVisibility(View.VISIBLE);
                        // The three parts are joined with commas; submitDetails later sends only
                        // the text before the first comma as the bank name.
                        bankNameText.setText(bankName+" , "+branch+" , "+state);
                        bankNameText.setTextColor(ContextCompat.getColor(getContext(),R.color.pDarkGreen));
                        // This is the only place bankFound becomes 1, which is what unlocks
                        // Confirm.
                        bankFound=1;

                    }
                    else if (txt.equals("failed")) {
                        ifscInput.setError("Invalid IFSC code");
                        bankNameText.setVisibility(View.VISIBLE);
                        bankNameText.setText("Bank not available");
                        bankNameText.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                        bankFound=0;
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                if (getContext() == null || !Bank_URL.endsWith("/" + ifscInput.getText())) return;
                // A network or HTTP error is shown the same way as an unknown code, and bankFound
                // goes back to 0.
                ifscInput.setError("Invalid IFSC code");
                bankNameText.setVisibility(View.VISIBLE);
                bankNameText.setText("Bank not available");
                bankNameText.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
                bankFound=0;
                Toast.makeText(getContext(), "Invalid IFSC code", Toast.LENGTH_SHORT).show();
            }
        });
        bankrequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        bankrequestQueue.add(bankrequest);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.accountdetails,container,false);

        isConnected=ConnectivityReceiver.isConnected();
        profileDb = new ProfileDB(getContext());

        Cursor profileCursor = null;

        try {
            // Reads the first row, using column 0 as the user id and column 1 as the user name;
            // both feed the status URL and the submit form. The finally block closes the cursor
            // even if reading fails.
            profileCursor = profileDb.getUserID();
            profileCursor.moveToNext();
            userId = profileCursor.getString(0);
            userName = profileCursor.getString(1);

        } finally {
            if (profileCursor != null)
                profileCursor.close();
        }

        infoText=(TextView)view.findViewById(R.id.infotext);
        optionsIcon=(ImageView)view.findViewById(R.id.options);
        bankNameText=(TextView)view.findViewById(R.id.bankname);
        ifscText=(TextView)view.findViewById(R.id.ifscT);
        bankNameLabel=(TextView)view.findViewById(R.id.banknameT);
        maskedAccountText=(TextView)view.findViewById(R.id.bankaccnum);
        accountHolderText=(TextView)view.findViewById(R.id.bankaccountname);
        addAccountButton=(Button)view.findViewById(R.id.addaccount);
        confirmButton=(Button)view.findViewById(R.id.confirmacc);
        ifscInput=(EditText)view.findViewById(R.id.ifsc);
        accountNumberInput=(EditText)view.findViewById(R.id.accnum);
        confirmAccountNumberInput=(EditText)view.findViewById(R.id.confirm_accnum);
        accountHolderInput=(EditText)view.findViewById(R.id.name);
        phoneInput=(EditText)view.findViewById(R.id.phonenum);

        promptLayout=(RelativeLayout)view.findViewById(R.id.layout_1);
        bankDetailsLayout=(RelativeLayout)view.findViewById(R.id.layout_3);
        accountFormLayout=(RelativeLayout)view.findViewById(R.id.layout_2);

        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the prompt for the form; nothing is sent until Confirm.
                promptLayout.setVisibility(View.GONE);
                accountFormLayout.setVisibility(View.VISIBLE);
            }
        });


        ifscInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit resets bankFound to 0 so Confirm stays blocked until the lookup of
                // the new text succeeds. A pattern-valid code starts a new network lookup.
                if(ifscInput.getText().toString().trim().length()!=0) {
                    if (checkIFSC(s.toString())) {
                        bankFound = 0;
                        // Reaching here means the untrimmed text matched the pattern, so it has no
                        // surrounding spaces. The URL therefore ends with exactly the field's
                        // contents, which the reply check in getbankname relies on.
                        getbankname("https://ifsc.razorpay.com/" + s.toString());
                    } else {
                        // A pattern miss needs no network call, and it shows the same red message
                        // as a failed lookup.
                        ifscInput.setError("Invalid IFSC code");
                        bankNameText.setVisibility(View.VISIBLE);
                        bankNameText.setText("Bank not available");
                        bankNameText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        bankFound = 0;
                    }
                }
                else {
                    // Blank or whitespace-only text hides the bank line rather than flagging an
                    // error.
                    bankFound = 0;
                    bankNameText.setVisibility(View.GONE);
                }


            }
        });

        confirmAccountNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmAccountNumberInput.setMaxEms(accountNumberInput.getText().toString().trim().length());
                // When both lengths are equal, the texts must match; when they differ, the error
                // appears only once the confirmation is longer. With account 12345: confirmation
                // 123 shows nothing yet, 12346 shows the error, and 123456 shows it too.
                if((accountNumberInput.getText().toString().trim().length()==s.toString().trim().length())
                        ?(!accountNumberInput.getText().toString().trim().equals(s.toString().trim())):
                        (accountNumberInput.getText().toString().trim().length()<s.toString().trim().length()))
                {
                    confirmAccountNumberInput.setError("Account Number Not Matched");
                }

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code must match the pattern and the last lookup must have succeeded.
                // If either fails, the IFSC toast appears before any other field is checked. The
                // non-short-circuit & evaluates both sides, but neither has side effects.
                if(checkIFSC(ifscInput.getText().toString().trim())&bankFound!=0)
                {
                    // Posts only if every field is filled, the phone has exactly 10 characters
                    // after trimming, and the two account numbers match after trimming. The
                    // account number must also have exactly 11 characters as typed, untrimmed.
                    if((ifscInput.getText().toString().trim().length()!=0&
                            accountNumberInput.getText().toString().length()!=0&
                            confirmAccountNumberInput.getText().toString().length()!=0&
                            accountHolderInput.getText().toString().trim().length()!=0&
                            phoneInput.getText().toString().trim().length()!=0&
                            phoneInput.getText().toString().trim().length()==10&
                            accountNumberInput.getText().toString().trim().equals(confirmAccountNumberInput.getText().toString().trim())&
                            ((accountNumberInput.getText().toString().length()!=11)?false:true)))
                    {
                        // A new task is created per click, since an AsyncTask instance can run
                        // only once.
                        new SubmitServer().execute( "https://app.example/account_details_submit/");
                    }
                    else
                    {
                        // Only the first failing check is named, in this order: account shorter
                        // than 11, phone not 10, numbers differ, otherwise empty fields. An
                        // 11-digit account with a 9-digit phone gives Invalid Phone Number. A
                        // matching 12-character account with everything else valid falls through
                        // to Fields cannot be empty.
                        Toast.makeText(getContext(),
                                (accountNumberInput.getText().toString().trim().length()<11)?"Invalid Account Number":
                                        (phoneInput.getText().toString().trim().length()!=10)?"Invalid Phone Number":
                                                (!accountNumberInput.getText().toString().trim().equals(confirmAccountNumberInput.getText().toString().trim())?"Please check your Account Number":
                                                        "Fields cannot be empty"), Toast.LENGTH_SHORT).show();
                    }

                }
                else
                {
                    Toast.makeText(getContext(), "Invalid IFSC code", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Without a connection, the panels stay as inflated and only a toast is shown.
        if(isConnected)
        {
            checkBank("https://app.example/getBankDetails/?user_id="+userId);

        }
        else
        {
            Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        optionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The wrapper applies the PopupMenu style to the menu inflated from
                    // R.menu.cancel.
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(getContext(), R.style.PopupMenu);

                    PopupMenu popupMenu=new PopupMenu(wrapper,optionsIcon);
                    popupMenu.getMenuInflater().inflate(R.menu.cancel,popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            item.getItemId();
                            return true;
                        }
                    });
                    popupMenu.show();
                }

            });
        return view;
    }

    /**
     * Posts the form on a worker thread while a non-cancelable dialog covers the screen.
     * onPreExecute runs on the main thread, then doInBackground calls submitDetails off it, then
     * onPostExecute passes the string result to onSubmitResult back on the main thread.
     */
    private class SubmitServer extends AsyncTask<String, Object, Object> {
        /**
         * Built with the fragment's context when the task is constructed, which is during the
         * Confirm click.
         */
        ProgressDialog progressDialog = new ProgressDialog(getContext());

        @SuppressLint("WrongThread")
        protected String submitDetails(String... URL) {
            String submitURL = URL[0];

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(submitURL);

            HttpEntity entity;

            // multipart entity
            entity = MultipartEntityBuilder
                    .create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("account_number", accountNumberInput.getText().toString().trim())
                    .addTextBody("account_holder_name", accountHolderInput.getText().toString().trim())
                    .addTextBody("phone_number", phoneInput.getText().toString().trim())
                    .addTextBody("user_name", userName)
                    .addTextBody("ifsc_code", ifscInput.getText().toString().trim())
                    .addTextBody("bank_name", bankNameText.getText().toString().split(",")[0].trim())
                    .addTextBody("user_id", userId)
                    .build();

            // set multipart entity to http post
            httppost.setEntity(entity);

            try {
                // posting http post and getting the response back to http response
                submitResponse = httpclient.execute(httppost);

                // parse the response to string type
                String submitResponseString = EntityUtils.toString(submitResponse.getEntity());
                Log.e("response", submitResponseString + "");

                // convert the response back to json object
                JSONObject jsonObject = new JSONObject(submitResponseString);

                submitMessage = jsonObject.getString("message");
                submitStatus = jsonObject.getString("status");

                // Any non-null status counts as success in onSubmitResult, whatever its value.
                return submitStatus;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onSubmitResult(String submitResult) {
            // The dialog is dismissed before the detached check, so it is closed even when the
            // fragment is gone.
            super.onPostExecute(submitResult);
            progressDialog.cancel();
            // A reply that comes after the screen was left is dropped.
            if (getContext() == null) return;

            // On success, the server's message is shown and the status request runs again, reusing
            // the connectivity flag captured in onCreateView.
            if (submitResult != null) {
                Toast.makeText(getContext(), submitMessage + "", Toast.LENGTH_SHORT).show();
                if(isConnected)
                {
                    checkBank("https://app.example/getBankDetails/?user_id="+userId);

                }
                else
                {
                    Toast.makeText(getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }

                }
            else {
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected Object doInBackground(String[] objects) {
            // The strings passed to execute arrive here as an array; submitDetails uses only the
            // first element, the URL.
            return submitDetails(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The cast holds because doInBackground only ever returns submitDetails' String or
            // null.
            onSubmitResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss it and submit again while the post is
            // running.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }


}
