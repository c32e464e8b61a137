/*
 * Shows each incoming Firebase message that has a notification payload as a system notification.
 * On Android O and later, every call first registers a new high-importance channel whose id is a
 * random UUID, stored in CHANNEL_ID and then used by the builder; on older versions the builder
 * keeps the initial "asvt_chanel" id.
 */
package ru.britelio.asvt_app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;
import java.util.UUID;

public class NotificationsListenerService extends FirebaseMessagingService {
    private static final String OUT = "Notif";
    public static final String TAG="Notif";

    private static int NOTIFY_ID = 1;
    private String CHANNEL_ID = "asvt_chanel";

    protected void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Each message therefore adds another channel to the app's notification settings, and
            // the channel's name embeds the same UUID.
            CHANNEL_ID = "asvt_"+ UUID.randomUUID().toString();
            String name = "asvt_push_"+ CHANNEL_ID;
            String description = "Push notifications for clients";

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        }

        // Data-only messages, where getNotification() returns null, show nothing.
        if (remoteMessage.getNotification() != null) {
            // The random id in 1..10000 usually places the new notification beside earlier ones; a
            // repeated id replaces the earlier notification with that id.
            NOTIFY_ID = new Random().nextInt(10000) + 1;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.asvt_ico)
                    .setColor(0xFF0099DF)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody());
             NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
             notificationManager.notify(NOTIFY_ID, builder.build());

        }

    }
}
