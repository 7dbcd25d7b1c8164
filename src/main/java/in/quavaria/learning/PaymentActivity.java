/*
 * Shows a summary of the chosen class and takes payment for it, either online through the Razorpay
 * Checkout sheet or by a booking number typed into a dialog. The class details are read from
 * static fields of BookClassActivity. On creation it reads the user's phone and email from
 * ProfileDB, fills the summary views and, if connected, fetches the tax and service-charge rates
 * with Volley to work out the payable amount. Both payment paths write the transaction id, booking
 * number and payment mode back into BookClassActivity's static fields, then run SubmitServer,
 * which posts the booking as a multipart form and shows the server's reply. The online path uses
 * amount, which the rate request must have set first.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.IOException;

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

public class PaymentActivity extends AppCompatActivity  implements PaymentResultListener{
    private static final String TAG = PaymentActivity.class.getSimpleName();
    ImageView backButton;
    LinearLayout proceedLayout,bookingLayout;
    CheckBox onlineCheck, bookingCheck;
    /**
     * Payable total in rupees after tax and service charge. It stays 0 until getTaxDetails
     * receives the rates, and startPayment reads it when opening Checkout.
     */
    float amount = 0f;
    TextView totalAmountView,priceView,serviceChargeView,taxView,totalSumView,subjectNameView,classNameView,bookingDateView
            ,teacherSlotView;
    /**
     * Holds the most recent reply from SubmitServer and is overwritten by each submission.
     */
    HttpResponse response;
    AlertDialog.Builder alertBuilder;
    /**
     * Set by submitBooking from the JSON reply on the worker thread, then read by showResult on
     * the UI thread once the task finishes.
     */
    String status, message;
    ProfileDB profileDb;
    /**
     * Prefill values for Checkout; they stay empty strings when the profile column is blank or
     * holds the text "null".
     */
    String  phone ="", email ="";
    Boolean isConnected;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.activity_payment);
        // Connectivity is checked once here and never refreshed, so it only decides whether the
        // rate request is sent at creation.
        isConnected = ConnectivityReceiver.isConnected();
        backButton = findViewById(R.id.back);
        onlineCheck = findViewById(R.id.onlinecheck);
        bookingCheck = findViewById(R.id.bookingcheck);
        proceedLayout = findViewById(R.id.proceedlayout);
        totalAmountView=findViewById(R.id.totalamount);
        priceView=findViewById(R.id.priceofclass);
        serviceChargeView=findViewById(R.id.servicecharge);
        taxView=findViewById(R.id.tax);
        totalSumView=findViewById(R.id.totalsum);
        subjectNameView=findViewById(R.id.subjectname);
        classNameView=findViewById(R.id.classname);
        bookingDateView=findViewById(R.id.bookingdate);
        teacherSlotView=findViewById(R.id.teacherslot);
        alertBuilder = new AlertDialog.Builder(this);
        profileDb = new ProfileDB(this);
        Cursor c = null;
        try {
            c = profileDb.getUserID();
            // Only the first row of the profile cursor is read; in this query column 8 is used as
            // the phone and column 6 as the email.
            c.moveToNext();
            // The non-short-circuit & evaluates both tests; a value is kept only when it is
            // non-blank and not the literal string "null".
            if(!(c.getString( 8 ).trim().length() == 0) & !c.getString( 8 ).equals( "null" )){
                phone = c.getString( 8 );
            }
            if(!(c.getString( 6 ).trim().length() == 0) & !c.getString( 6 ).equals( "null" )){
                email = c.getString( 6 );
            }
        }
        finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if(c!=null)
                c.close();
        }
        String subject_name=BookClassActivity.subjectName;
        String cls = "Class -"+BookClassActivity.className;
        String bookingdate = BookClassActivity.bookingDate;
        String teacherslot = BookClassActivity.slotTime+" with "+BookClassActivity.educatorName;
        // This is the base price before tax and service charge; the payable total is shown
        // separately once the rates arrive.
        String priceofclass = "Rs."+BookClassActivity.amount;

        subjectNameView.setText(subject_name);
        classNameView.setText(cls);
        bookingDateView.setText(bookingdate);
        teacherSlotView.setText(teacherslot);
        priceView.setText(priceofclass);
        // Preloading lets the checkout sheet open faster when the user later picks online payment.
        Checkout.preload( getApplicationContext() );
        bookingLayout = findViewById(R.id.bookinglayout);
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        } );
        // The two check boxes behave as one exclusive choice: checking either unchecks and
        // restyles the other, and unchecking it leaves neither method selected.
        onlineCheck.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(onlineCheck.isChecked()) {
                    onlineCheck.setBackgroundResource( R.drawable.bordercurvegreen);
                    onlineCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.white));
                    bookingCheck.setChecked( false );
                    bookingCheck.setBackgroundResource( R.drawable.bordercurve );
                    bookingCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.black));
                }else {
                    onlineCheck.setBackgroundResource( R.drawable.bordercurve );
                    onlineCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.black));
                }
            }
        } );
        bookingCheck.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(bookingCheck.isChecked()) {
                    bookingCheck.setBackgroundResource( R.drawable.bordercurvegreen);
                    bookingCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.white));
                    onlineCheck.setChecked( false );
                    onlineCheck.setBackgroundResource( R.drawable.bordercurve );
                    onlineCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.black));
                }else {
                    bookingCheck.setBackgroundResource( R.drawable.bordercurve );
                    bookingCheck.setTextColor( ContextCompat.getColor(PaymentActivity.this, R.color.black));
                }
            }
        } );
        // Proceed acts on the selected method: online opens Checkout, booking asks for a booking
        // number in a dialog, and with neither checked only a toast is shown.
        proceedLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(onlineCheck.isChecked()) {
                    startPayment();
                }else if(bookingCheck.isChecked()){
                    LayoutInflater li = LayoutInflater.from( PaymentActivity.this );
                    View promptsView = li.inflate( R.layout.bookingnumberlayout, null );
                    final Dialog dialog = new Dialog(PaymentActivity.this);
                    dialog.setContentView(promptsView,
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    final EditText bookingNumberInput = promptsView.findViewById( R.id.bookingNumber);
                    Button button = promptsView.findViewById( R.id.submit );
                    button.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            // The dialog closes before validation, so after an empty entry the
                            // user must tap proceed again to reopen it.
                            dialog.cancel();
                            if(bookingNumberInput.getText().toString().trim().length() != 0) {
                                // Booking-number path: the transaction id is cleared and payment
                                // mode "2" is sent, the reverse of onPaymentSuccess, which clears
                                // the booking number and sends mode "1".
                                BookClassActivity.transactionId="";
                                BookClassActivity.bookingNumber=bookingNumberInput.getText().toString();
                                BookClassActivity.paymentMode="2";
                                new SubmitServer().execute( "https://portal.example/student_slot_book/" );
                            } else {
                                Toast.makeText( PaymentActivity.this, "Booking Number Can't be Empty", Toast.LENGTH_SHORT ).show();
                            }
                        }
                    } );
                    dialog.show();
                }else {
                    Toast.makeText( PaymentActivity.this,"Select any payment method",Toast.LENGTH_SHORT ).show();
                }
            }
        } );
        // Without a connection at this point no rates are fetched, so amount remains 0 for the
        // online path.
        if(isConnected) {
            getTaxDetails("https://portal.example/servicecharges/");
        }else {
            Toast.makeText( this,"No Internet Connection",Toast.LENGTH_SHORT ).show();
        }
    }
    /**
     * Submits the booking off the UI thread. onPreExecute shows a blocking progress dialog,
     * doInBackground posts the form, and onPostExecute hands the returned status to showResult,
     * which closes the dialog.
     */
    private class SubmitServer extends AsyncTask <String,String,String> {
        ProgressDialog progressDialog;
        @SuppressLint("WrongThread")
        protected String submitBooking(String... urls) {
            String url = urls[0];
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            Cursor c = null;
            String user_id ="",state_id="";
            try {
                c = profileDb.getUserID();
                // As in onCreate, only the first profile row is used; column 0 gives the user id
                // and column 7 the state id.
                c.moveToNext();
                user_id = c.getString( 0 );
                state_id = c.getString( 7 );
            }
            finally {
                if(c!=null)
                    c.close();
            }
            HttpEntity entity = MultipartEntityBuilder.create()
                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                    .addTextBody("user_id", user_id)
                    .addTextBody("state_id", state_id)
                    .addTextBody("booking_date", BookClassActivity.bookingDate)
                    .addTextBody("educator_id", BookClassActivity.educatorId)
                    .addTextBody("slot_id", BookClassActivity.slotId)
                    .addTextBody("class_id", BookClassActivity.classId)
                    .addTextBody("subject_id", BookClassActivity.subjectId)
                    .addTextBody("booking_id", BookClassActivity.bookingId)
                    .addTextBody("transaction_id", BookClassActivity.transactionId)
                    .addTextBody("booking_number", BookClassActivity.bookingNumber)
                    .addTextBody("payment_mode", BookClassActivity.paymentMode)
                    .build();

            httpPost.setEntity(entity);
            try {
                // The call blocks until the server replies, which is why this runs inside
                // doInBackground rather than on the UI thread.
                response = httpClient.execute(httpPost);
                String data = EntityUtils.toString(response.getEntity());
                Log.e( "response",""+data );
                JSONObject j = new JSONObject( data );
                message = j.getString( "message" );
                status = j.getString( "status" );
                return status;
            }catch (ClientProtocolException e){
                e.printStackTrace();
            }catch (IOException e){
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @SuppressLint("SetTextI18n")

        protected void showResult(final String result) {
            super.onPostExecute(result);
            // The progress dialog is closed first so it never covers the result dialog or toast.
            progressDialog.cancel();
            if(result!=null) {
                if (result.split("-")[0].equals("Success")) {
                    alertBuilder.setMessage( message );
                    if(result.split("-")[1].equals("2")) {
                        alertBuilder.setTitle( "Alert!!" );
                    }else {
                        alertBuilder.setTitle( "Success" );
                    }
                    // Not cancelable, so the user has to press Ok, which is where the navigation
                    // back happens for status "1".
                    alertBuilder.setCancelable( false );
                    alertBuilder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            dialog.cancel();
                            if(result.split("-")[1].equals("1")) {
                                BookClassActivity.adapter.notifyDataSetChanged();
                                onBackPressed();
                            }
                        }
                    } );
                    alertBuilder.create().show();
                } else {
                    Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_SHORT).show();
                }
            }else
                Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();

        }


        @SuppressLint("WrongThread")

        @Override
        protected String doInBackground(String... strings) {
            return submitBooking(strings);
        }


        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PaymentActivity.this);
            // Not cancelable, so taps on the screen are blocked until showResult closes it after
            // the request finishes.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
    }
    @SuppressLint("SetTextI18n")
    private void getTaxDetails(String serverUrl) {
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, serverUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray( "service_charge_list" );
                    // Each entry overwrites the views and amount, so when the list has several
                    // entries the last one sets the total.
                    for(int i = 0; i<jsonArray.length(); i++){
                        JSONObject jobj = jsonArray.getJSONObject( i );
                        int tax = jobj.getInt( "tax" );
                        int servicecharge = jobj.getInt( "service_charge" );
                        taxView.setText( tax+"%" );
                        serviceChargeView.setText( servicecharge+"%" );
                        // Example: an amount of "500" with tax 18 gives 500*18 = 9000 as an int,
                        // then 9000/100f = 90.0; with a service charge of 2 the extra is 10.0, so
                        // the total is 600.0.
                        float taxtotal = ((Integer.parseInt( BookClassActivity.amount )*tax)/100f) ;
                        float servicetotal = ((Integer.parseInt( BookClassActivity.amount )*servicecharge)/100f) ;
                        float totalsum=  (taxtotal + servicetotal + Integer.parseInt( BookClassActivity.amount ) );
                        totalSumView.setText( "Rs."+totalsum);
                        totalAmountView.setText(" Sub Total  = Rs ."+totalsum);
                        amount=totalsum;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                Toast.makeText( getApplicationContext(),"Slow Internet Connection",Toast.LENGTH_SHORT ).show();
            }
        });
        // Waits 30 seconds per attempt, allows one retry, and uses a backoff multiplier of 1, so
        // the retry gets the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        requestQueue.add(stringRequest);
    }
    @Override
    public void onPaymentSuccess(String s) {
        try {
            Toast.makeText(this, "Payment Successful: " + s, Toast.LENGTH_SHORT).show();
            BookClassActivity.transactionId=s;
            BookClassActivity.bookingNumber="";
            BookClassActivity.paymentMode="1";
            new SubmitServer().execute( "https://portal.example/student_slot_book/" );

        }
        catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        try {
            Toast.makeText(this, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();

            AlertDialog.Builder builder = new AlertDialog.Builder( PaymentActivity.this );
            builder.setTitle( "Error!!" );
            builder.setCancelable( false );
            builder.setMessage( "Transaction cancelled with unknown error . " +
                    "If any money deducted it will be credited soon.Please try again." );
            builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.cancel();
                }
            } );
            builder.create().show();

        }
        catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
    /**
     * Opens the Checkout sheet for amount, prefilled with the profile's email and phone. The
     * outcome arrives later in onPaymentSuccess or onPaymentError.
     */
    public void startPayment() {
        final Activity activity = this;
        final Checkout co = new Checkout();

        try {
            JSONObject options = new JSONObject();
            options.put("name", "ClassBook-Tutoring");
            options.put("description", "Booking for a class");
            options.put("image", "https://portal.example/media/app_icon.png");
            options.put("currency", "INR");
            // Checkout takes the amount in paise, so a total of 600.0 rupees is sent as "60000.0".
            options.put("amount", String.valueOf(amount*100));
            JSONObject preFill = new JSONObject();
            preFill.put("email",""+email);
            preFill.put("contact",""+phone);
            options.put("prefill",preFill);
            co.open(activity, options);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
