// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the served firebase-messaging needs the
// Firebase project's own settings. No message or token arrives here; a subclass overrides the two callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
