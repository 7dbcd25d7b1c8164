/*
 * Runs as a started service that watches connectivity broadcasts and pauses or resumes the shared
 * upload controller in MyApplication. onCreate registers the receiver and onDestroy unregisters
 * it, so the receiver lives as long as the service does.
 */
package in.quavaria.learning;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class NetworkService extends Service {
    /**
     * Static, so one reference is shared by every instance of the service. onDestroy clears it
     * after unregistering.
     */
    private static BroadcastReceiver networkReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        registerNetworkReceiver();
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A network that is still connecting counts as connected, so uploads resume as
                // soon as a link starts to come up. A null active network counts as offline.
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                String status = "";
                if (!isConnected) {
                    MyApplication.uploadControl.pause();
                    // The toast appears only while an upload is in progress, but pause runs on
                    // every offline broadcast.
                    if (MyApplication.isUploading) {
                        Toast.makeText(context, "Uploading is pause please check your internet", Toast.LENGTH_SHORT).show();
                    }
                    status = "gone";

                } else {
                    MyApplication.uploadControl.resume();
                    status = "visible";
                }
                Log.e("network", status);
            }
        };

        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        networkReceiver = null;
    }
}
