// Stand-in for Firebase Cloud Messaging's client, which needs Google Play services and Google's
// servers: it makes one push token for this process and hands it out as a completed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // Already-completed task; Firebase's getToken completes asynchronously.
        return Tasks.forResult(token);
    }
}
