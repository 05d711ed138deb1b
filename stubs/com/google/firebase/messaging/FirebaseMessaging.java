// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the served firebase-messaging needs a FirebaseApp set
// up with the Firebase project's own settings, which the app doesn't hold. No Firebase service runs here, so a
// token request fails at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IllegalStateException("Firebase messaging is not available"));
    }
}
