// Stand-in for Firebase Cloud Messaging (firebase-messaging). There is no FCM backend here: getToken
// answers with the token set through setToken (the one the backend would have issued), or else the
// system property standin.firebase.token, and fails with SERVICE_NOT_AVAILABLE, as the library does
// without the backend, when neither was set.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static volatile FirebaseMessaging instance;

    private volatile String token;

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            synchronized (FirebaseMessaging.class) {
                if (instance == null) {
                    instance = new FirebaseMessaging();
                }
            }
        }
        return instance;
    }

    /**
     * Stand-in configuration: the registration token the FCM backend issues to this install.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public Task<String> getToken() {
        String current = token != null ? token : System.getProperty("standin.firebase.token");
        if (current == null || current.isEmpty()) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        return Tasks.forResult(current);
    }
}
