/*
 * Turns each incoming push message into a system notification, and stores each new messaging token
 * in shared preferences. onMessageReceived reads the title and body from the notification part of
 * the message. It takes an image address from the data part's "img" key, which the notification's
 * own image URL replaces when present. It then downloads that image and builds a high-importance
 * notification that opens Dashboard_activity when tapped. onNewToken saves the token under a
 * preference file and key whose names come from string resources.
 */
package in.quavaria.learning;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;

public class MyFirebase_message extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {

        // Title and body always come from the notification part of the message, never from the
        // data part. A data-only message has no notification part and shows nothing.
        if (message.getNotification() == null) {
            return;
        }
        String title = message.getNotification().getTitle(),
                bodytext = message.getNotification().getBody();

        message.getNotification().getBodyLocalizationArgs();
        message.getNotification().getTitleLocalizationArgs();
        Log.e("title", String.valueOf(title));
        // An empty url means no picture is shown. For example, data {"img":"a"} with a
        // notification image "b" ends with url "b"; data {"img":"a"} alone ends with "a".
        String url = "";
        Log.e("data", String.valueOf(message.getData()));
        if (message.getData().size() > 0) {
            String img = message.getData().get("img");
            if (img != null) {
                url = img;
            }
            Log.e("img", url);
        }
        Uri link = message.getNotification().getImageUrl();

        // Set after the data key is read, so the notification's image URL takes priority over the
        // data key.
        if (link != null) {
            url = link.toString();
        }
        Log.e("img", url);
        Intent notificIntent = new Intent(MyFirebase_message.this, Dashboard_activity.class);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bodytext);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Downloads the image on the calling thread before the notification is built. On
        // IOException the picture stays unset, but the url is still non-empty, so the picture
        // style is applied below anyway.
        if (url.length() != 0) {
            URL imageUrl;
            try {
                imageUrl = new URL(url);
                bigPictureStyle
                        .bigPicture(BitmapFactory.decodeStream(imageUrl.openConnection().getInputStream()))
                        .build();
            } catch (IOException e) {
                System.out.println(e);
            }
        }
        NotificationCompat.Builder builder;
        // Notification channels exist only from API 26. Creating the channel "ID" again on each
        // message is allowed; an existing channel keeps the importance it was first given.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(this, notificationChannel.getId());
        } else {
            //for lower api versions.
            builder = new NotificationCompat.Builder(this);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 2, notificIntent, 0);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.myapp_icon);

        // The big-text style set here is replaced at the later setStyle when there is an image,
        // because a builder holds only one style.
        builder.setSmallIcon(R.drawable.myapp_icon)
                .setContentTitle(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true)
                .setLargeIcon(largeIcon)
                .setContentText(bodytext)
                .setStyle(bigTextStyle)
                .setVibrate(new long[0]);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);
        if (url.length() != 0) {
            builder.setStyle(bigPictureStyle);
        }
        NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 1 means each new message replaces the previous notification instead of
        // adding another.
        notificationManager1.notify(1, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        Log.e("NEW_TOKEN", token);

        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.FCM_TOKEN), token);
        editor.commit();
    }
}
