/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications that open
 * MainActivity. Only messages with a data payload produce a notification, and its title comes from
 * the payload's "title" entry. A notification payload is only logged. On Android O and later a
 * high-importance channel with lights and the default notification sound is registered before each
 * post.
 */
package com.bd.easytraxstandard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bd.easytraxstandard.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingServ";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Any exception while building or posting the notification is caught and printed, so
            // only this notification is dropped and the service keeps running.
            try {
                // Uses the low 32 bits of the clock as the notification id and request code. Two
                // messages that arrive in different milliseconds get different ids, so the second
                // one is added next to the first instead of replacing it.
                int code = (int) System.currentTimeMillis();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                String CHANNEL_ID = getString(R.string.channel_name);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = getString(R.string.notification_channel_id);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // The channel is registered under the notification_channel_id string and shown
                    // to the user with the channel_name string. Calling createNotificationChannel
                    // again with the same id does not create a second channel.
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_ID, importance);
                    notificationChannel.setLightColor(Color.BLUE);
                    notificationChannel.enableLights(true);
                    notificationChannel.setSound(notificationSound, new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(notificationChannel);
                    }
                }

                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK lets the activity start from this service context. CLEAR_TOP together
                // with SINGLE_TOP reuses a MainActivity instance that is already in the task
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Bundle b = new Bundle();
                b.putString("title", remoteMessage.getData().get("title"));
                intent.putExtras(b);
                // This writes the same "title" key that the bundle above already set, so the extra
                // holds the payload title either way.
                intent.putExtra("title", remoteMessage.getData().get("title"));
                // The request code is the notification id, so FLAG_UPDATE_CURRENT never gives an
                // earlier notification the newer title.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.channel_name))
                        .setSmallIcon(R.drawable.transparent_logo)
                        .setContentTitle(remoteMessage.getData().get("title"))
                        .setChannelId(getString(R.string.channel_name))
                        .setContentIntent(pendingIntent)
                        .setDefaults(Notification.DEFAULT_ALL);

                // A null manager from getSystemService throws here and is handled by the catch
                // below.
                notificationManager.notify(code, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "onMessageReceived: Click Action " + remoteMessage.getNotification().getClickAction());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

}
