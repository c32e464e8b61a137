/*
 * Starts NotificationsListenerService with an intent whose extras stand for a push message, which
 * the Firebase stub turns into a RemoteMessage, and then reads every notification posted to the
 * NotificationManager.
 */
package ru.britelio.asvt_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsListenerServiceTest {

    private final NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

    private List<Notification> deliver(Intent message) {
        // startCommand runs the stub's onStartCommand, which wraps the extras and calls
        // onMessageReceived before the notifications are read.
        Robolectric.buildService(NotificationsListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void showsTheNotificationPart() {
        List<Notification> shown = deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Оплата").putExtra("body", "Счёт выставлен"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Оплата", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Счёт выставлен", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.asvt_ico, notification.getSmallIcon().getResId());
        assertEquals(0xFF0099DF, notification.color);
        // The channel is looked up by the notification's own channel id, so the check holds
        // whatever the channel is named.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(notification.getChannelId()).getImportance());
    }

    @Test
    public void messageWithoutNotificationShowsNothing() {
        // With neither "title" nor "body" the stub gives no notification part, and the service
        // must post nothing.
        assertTrue(deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("order", "42")).isEmpty());
    }
}
