package com.pf.common.utility;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Network state checks and the connectivity broadcast receiver's registration, under the names
 * the launcher and consultation code uses; the work is NetworkUtils'.
 */
public final class ConnectionUtils {
    private ConnectionUtils() {
    }

    /** True while the active network is connected. */
    public static boolean isConnected() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean a() {
        return NetworkUtils.isNetworkAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkConnected(context);
    }

    /** Registers the receiver for connectivity changes; b unregisters it. */
    public static void a(Context context, BroadcastReceiver receiver) {
        NetworkUtils.registerNetworkReceiver(context, receiver);
    }

    public static void b(Context context, BroadcastReceiver receiver) {
        NetworkUtils.unregisterNetworkReceiver(context, receiver);
    }
}
