package com.pf.common.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.context.PfCommon;

/**
 * Whether the device is on Wi-Fi, for downloads that may only run there.
 */
final class WifiStatus {

    private WifiStatus() {
    }

    static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) PfCommon.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
