/*
 * Stand-in for an SMS one-time-code sign-in service. It is not the real service: it issues a
 * random 6-digit code per mobile number and "delivers" it the way an SMS would appear on this
 * device, as a notification titled "Verification code", so a person or a test reads the code from
 * the notification. Codes live only in this process.
 */
package otp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class OtpService {
    private static final String CHANNEL_ID = "otp";
    private static final SecureRandom random = new SecureRandom();
    // number -> the one code currently issued for it
    private static final Map<String, String> issued = new HashMap<>();

    private OtpService() {
    }

    /** Issues a new code for the number (replacing any earlier one) and shows it as a notification. */
    public static synchronized void sendCode(Context context, String number) {
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        issued.put(number, code);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Verification codes", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("Verification code")
                .setContentText("Your verification code is " + code)
                .setAutoCancel(true);
        // One notification per number: a resend replaces the old message, as the old code is void.
        manager.notify(number.hashCode(), builder.build());
    }

    /** True only for the code last issued to the number; a good code is used up. */
    public static synchronized boolean verify(String number, String code) {
        String expected = issued.get(number);
        if (expected == null || code == null || !expected.equals(code.trim())) {
            return false;
        }
        issued.remove(number);
        return true;
    }
}
