/*
 * Checks a mobile number with a one-time code before sign-up. Send accepts only exactly ten digits
 * and asks OtpService to send a code. Verify asks OtpService whether the typed code fits the typed
 * number. Both buttons reread the number field, so nothing is kept between taps.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import otp.OtpService;

/**
 * One-time code check of the mobile number before sign-up. Opened by Home_activity's register
 * button. On a good code it starts Register with the "contact" extra and finishes.
 */
public class Otp_activity extends AppCompatActivity {
    EditText numberInput;
    EditText codeInput;
    Button sendButton;
    Button verifyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        numberInput = findViewById(R.id.number);
        codeInput = findViewById(R.id.code);
        sendButton = findViewById(R.id.sendcode);
        verifyButton = findViewById(R.id.verify);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                // matches must fit the whole string, so exactly ten digits pass, while nine
                // digits, inner spaces or a leading plus sign fail.
                if (!number.matches("[0-9]{10}")) {
                    Toast.makeText(getApplicationContext(), "please enter valid number", Toast.LENGTH_SHORT).show();
                    return;
                }
                OtpService.sendCode(Otp_activity.this, number);
                // This toast is shown as soon as sendCode returns; it does not wait for any result
                // from it.
                Toast.makeText(getApplicationContext(), "Verification code sent", Toast.LENGTH_SHORT).show();
                codeInput.requestFocus();
            }
        });

        // The code is checked against the number now in the number field.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // Only an empty code is refused here; the ten-digit number check is not applied
                // again, so the number is passed to verify as typed.
                if (code.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter the verification code", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (OtpService.verify(number, code)) {
                    startActivity(new Intent(Otp_activity.this, Register.class).putExtra("contact", number));
                    // finish removes this screen, so Back from Register does not return to code
                    // entry.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Wrong verification code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
