/*
 * Shows the Google account signed in on this device and lets the user sign out. A GoogleApiClient
 * with the Sign-In API and email scope is tied to the activity's lifecycle. onStart tries a silent
 * sign-in and passes the result, whether available at once or delivered by callback, to
 * handleSignInResult, which fills the name, email, id and photo views. A failed silent sign-in or
 * a successful sign-out sends the user to Home_activity and finishes this screen.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.squareup.picasso.Picasso;

public class ProfileActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    TextView nameView,emailView,userIdView;
    Button logoutButton;
    ImageView profileImageView;
    private GoogleApiClient googleApiClient;
    private GoogleSignInOptions gso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        logoutButton = findViewById(R.id.logoutBtn);
        nameView = findViewById(R.id.name);
        emailView = findViewById(R.id.email);
        userIdView = findViewById(R.id.userId);
        profileImageView = findViewById(R.id.profileImage);
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Auto-management connects and disconnects the client with the activity's lifecycle and
        // reports connection problems to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder( this )
                .enableAutoManage( this, this )
                .addApi( Auth.GOOGLE_SIGN_IN_API,gso )
                .build();
        logoutButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Sign-out is asynchronous. On success the user leaves this screen; on failure a
                // toast is shown and the screen stays open.
                Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback( new ResultCallback<Status>() {
                    @Override
                    public void onResult( @NonNull Status status ) {
                        if (status.isSuccess()){
                            gotoMainActivity();
                        }else {
                            Toast.makeText( getApplicationContext(),"Session not close",Toast.LENGTH_LONG ).show();
                        }
                        
                    }
                } );
                
            }
        } );
    }

    @Override
    protected void onStart() {
        super.onStart();
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
        // The silent sign-in may already be complete; otherwise the same handler runs when the
        // callback delivers the result.
        if (opr.isDone()){
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);
        }else {
            opr.setResultCallback( new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(@NonNull GoogleSignInResult result) {
                    handleSignInResult(result);
                }
            });
        }
    }

    private void handleSignInResult(GoogleSignInResult result){
        if (result.isSuccess()){
            GoogleSignInAccount account = result.getSignInAccount();
            nameView.setText( account.getDisplayName() );
            emailView.setText( account.getEmail() );
            userIdView.setText( account.getId() );
            try {
                // Any NullPointerException raised while starting the photo load is turned into a
                // toast instead of ending the screen.
                Picasso.get().load(account.getPhotoUrl()).into(profileImageView);
            }catch (NullPointerException e){
                Toast.makeText( getApplicationContext(),"image not found",Toast.LENGTH_LONG ).show();
            }
        }else {
            gotoMainActivity();
        }
    }
    private void gotoMainActivity(){
        Intent intent = new Intent( ProfileActivity.this, Home_activity.class );
        startActivity( intent );
        // Finishing removes this screen from the back stack, so pressing back from Home_activity
        // does not return to the signed-out profile.
        finish();
    }
    @Override
    public void onConnectionFailed( @NonNull ConnectionResult connectionResult ) {

    }
}
