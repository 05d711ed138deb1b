package com.pf.common.android;

import com.pf.common.utility.NetworkUtils;

/** Whether the device is online (see NetworkUtils). */
public final class NetworkState {
    private NetworkState() {
    }

    public static boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }
}
