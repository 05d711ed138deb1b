/*
 * Reports connectivity through ConnectivityManager's active network and registers receivers for
 * connectivity-change broadcasts; the entry points without a context use PfCommon's context.
 */
package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.context.PfCommon;

/**
 * getActiveNetworkInfo needs the network-state permission; the lint check for it is silenced for
 * the whole class.
 */
@SuppressLint("MissingPermission")
public final class NetworkUtils {
    public static boolean isTypeAllowed(int errorCodeInt) {
        return isTypeAllowedInContext(PfCommon.getContext(), errorCodeInt);
    }

    // Allowed when offline, or when the code is a connection failure or a timeout.
    public static boolean isTypeAllowedInContext(Context context, int errorCodeInt) {
        // The offline test uses PfCommon's context, not the context argument; online with a
        // CONNECT_FAIL code gives true, online with any other code gives false.
        return !isNetworkAvailable() || errorCodeInt == NetTask.ErrorCode.CONNECT_FAIL.getCode() || errorCodeInt == NetTask.ErrorCode.TIMEOUT.getCode();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected(PfCommon.getContext());
    }

    public static boolean isNetworkConnected(Context context) {
        // Stays false if the service is missing, there is no active network, or an Exception is
        // thrown.
        boolean isConnected = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo nInfo = manager.getActiveNetworkInfo();
                if (nInfo != null) {
                    isConnected = nInfo.isConnected();
                }
            }
        } catch (Exception e) {

        }

        return isConnected;
    }

    public static void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterNetworkReceiver(Context context, BroadcastReceiver receiver) {
        // Must pair with an earlier registerNetworkReceiver on the same context; Android throws
        // IllegalArgumentException for a receiver that isn't registered.
        context.unregisterReceiver(receiver);
    }
}
