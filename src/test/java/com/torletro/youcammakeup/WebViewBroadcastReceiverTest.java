/*
 * Feeds the same connectivity broadcast to WebViewBroadcastReceiver three times and records each
 * listener call as a word in events. The first broadcast arrives before any listener is set and
 * must record nothing. The second runs with Robolectric's default active network and is reported
 * as connected. The third comes after the active network is replaced by a disconnected Wi-Fi one.
 */
package com.torletro.youcammakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WebViewBroadcastReceiverTest {

    /**
     * Each callback appends a word and a space, so the final string lists the calls in order.
     */
    private final StringBuilder events = new StringBuilder();

    private final WebViewBroadcastReceiver.ConnectionListener listener = new WebViewBroadcastReceiver.ConnectionListener() {
        @Override
        public void onConnected() {
            events.append("up ");
        }

        @Override
        public void onDisconnected() {
            events.append("down ");
        }
    };

    @Test
    public void reportsTheConnectionStateOfEachBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WebViewBroadcastReceiver receiver = new WebViewBroadcastReceiver();
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // No listener is set yet, so this broadcast must be handled without a callback and add
        // nothing to events.
        receiver.onReceive(context, intent);
        receiver.setListener(listener);
        receiver.onReceive(context, intent);
        // Replaces the active network with a Wi-Fi network whose state is DISCONNECTED, so the
        // next broadcast must report a lost connection.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(context, intent);

        // Exactly two entries are expected: none from the first broadcast, then one for each
        // broadcast after the listener was set.
        assertEquals("up down ", events.toString());
    }
}
