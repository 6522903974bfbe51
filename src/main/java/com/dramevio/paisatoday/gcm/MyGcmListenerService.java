package com.dramevio.paisatoday.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.dramevio.paisatoday.DashboardActivity;
import com.dramevio.paisatoday.R;
import com.dramevio.paisatoday.models.Notification;
import com.dramevio.paisatoday.storage.DatabaseHandler;
import com.dramevio.paisatoday.storage.PreferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every incoming push is stored first. It then goes either to the open dashboard by broadcast or
 * to the system tray as a notification.
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // The "message" value is itself a JSON string with "title" and "message" fields, parsed
        // again below.
        String message = data.getString("message");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);

        // Saving happens before the active check, so the stored list gets the entry whichever way
        // it is shown.
        try {
            DatabaseHandler.getInstance(this).saveNotification(new Notification(new JSONObject(message)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // While the dashboard is active, it gets the raw JSON by local broadcast instead of a
        // system notification.
        if (DashboardActivity.isApplicationActive) {

            Intent intent = new Intent("moneyplant.notification");
            intent.putExtra("notification_data", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            try {
                // The user's setting is only checked when the app is inactive. A payload that
                // fails to parse is caught here and shows nothing.
                if(PreferenceHandler.getInstance(this).getBoolean(PreferenceHandler.IS_NOTIFICATION_ON))
                sendNotification(message);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) throws JSONException {

        JSONObject jsonObject = new JSONObject(message);
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notification_data", message);//send message to dashboard activity
        // With request code 0 and FLAG_ONE_SHOT, the pending intent can be fired only once.
        // FLAG_UPDATE_CURRENT puts this message in a pending intent that an earlier push left unused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(jsonObject.getString("title"))
                .setContentText(jsonObject.getString("message"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
