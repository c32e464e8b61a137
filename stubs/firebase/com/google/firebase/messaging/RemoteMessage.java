// Stand-in for Firebase Cloud Messaging's message: its notification part is the "title" and "body"
// of the extras that it was delivered with, and there is none when both are missing.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Notification notification;

    public RemoteMessage(Bundle data) {
        // Plain title/body keys; Firebase reads its own notification keys.
        boolean hasNotification = data != null && (data.containsKey("title") || data.containsKey("body"));
        notification = hasNotification ? new Notification(data.getString("title"), data.getString("body")) : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
