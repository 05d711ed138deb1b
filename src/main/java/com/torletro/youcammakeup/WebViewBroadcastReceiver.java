/*
 * Forwards connectivity broadcasts to a single listener as a connected or a disconnected call.
 */
package com.torletro.youcammakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.NetworkUtils;

public class WebViewBroadcastReceiver extends BroadcastReceiver {
    public ConnectionListener listener;

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or while the listener is null, are dropped.
        if (listener == null)
            return;
        // The intent's contents are ignored and the state is read again from the context on every
        // broadcast, so repeated broadcasts can repeat the same call.
        if (NetworkUtils.isNetworkConnected(context))
            listener.onConnected();
        else
            listener.onDisconnected();
    }

    public interface ConnectionListener {
        void onConnected();
        void onDisconnected();
    }
}
