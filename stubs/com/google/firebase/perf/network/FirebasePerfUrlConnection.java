// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection: Firebase is not served by a registry here.
package com.google.firebase.perf.network;

/** Hands the connection back as it is: no network timings are recorded. */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
