/*
 * Decides on each broadcast it receives whether to start a notification check, using a
 * process-wide bit mask set through setListenFlags. With a mask of 0 it does nothing. Otherwise it
 * reads the active network and fires when NETWORK_ON is set and a network is connected, when
 * WIFI_ON is set and the connected network is Wi-Fi, when WIFI_OFF is set and it is not Wi-Fi, or
 * when NETWORK_OFF is set and the network is disconnected. describeFlags and getFlagName turn
 * masks into log text.
 */
package com.renvivel.rulenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pf.common.utility.Log;

public class NotificationNetworkReceiver extends BroadcastReceiver
{
    /**
     * Each listen constant is a separate bit so that several can be ORed into one mask, and NONE
     * is 0.
     */
    public static final int NETWORK_LISTEN_NONE        = 0;
    public static final int NETWORK_LISTEN_NETWORK_OFF = 1;
    public static final int NETWORK_LISTEN_NETWORK_ON  = 1 << 1;
    public static final int NETWORK_LISTEN_WIFI_ON     = 1 << 2;
    public static final int NETWORK_LISTEN_WIFI_OFF    = 1 << 3;

    /**
     * Static state shared by every receiver instance; it is 0 until setListenFlags runs, and each
     * call replaces the whole mask rather than merging into it.
     */
    private static int listenFlags;

    public static String describeFlags(int f)
    {
        String flagStr = "";
        if (f == NETWORK_LISTEN_NONE)
        {
            flagStr = getFlagName(NETWORK_LISTEN_NONE);
        }
        else
        {
            if ((f & NETWORK_LISTEN_NETWORK_OFF) != 0)
                flagStr += getFlagName(NETWORK_LISTEN_NETWORK_OFF) + " | ";
            if ((f & NETWORK_LISTEN_NETWORK_ON) != 0)
                flagStr += getFlagName(NETWORK_LISTEN_NETWORK_ON) + " | ";
            if ((f & NETWORK_LISTEN_WIFI_ON) != 0)
                flagStr += getFlagName(NETWORK_LISTEN_WIFI_ON) + " | ";
            if ((f & NETWORK_LISTEN_WIFI_OFF) != 0)
                flagStr += getFlagName(NETWORK_LISTEN_WIFI_OFF) + " | ";

            // Drops the trailing " | ", so mask 12 gives NETWORK_LISTEN_WIFI_ON |
            // NETWORK_LISTEN_WIFI_OFF, while a mask with only unknown bits yields an empty string.
            if (flagStr.length() > 3)
                flagStr = flagStr.substring(0,flagStr.length()-3);
        }
        return flagStr;

    }

    /**
     * Expects a single flag; a combined mask such as 3 maps to NETWORK_LISTEN_UNKNOWN.
     */
    public static String getFlagName(int flag)
    {
        switch (flag)
        {
            case NETWORK_LISTEN_NONE:        return "NETWORK_LISTEN_NONE";
            case NETWORK_LISTEN_NETWORK_OFF: return "NETWORK_LISTEN_NETWORK_OFF";
            case NETWORK_LISTEN_NETWORK_ON:  return "NETWORK_LISTEN_NETWORK_ON";
            case NETWORK_LISTEN_WIFI_ON:     return "NETWORK_LISTEN_WIFI_ON";
            case NETWORK_LISTEN_WIFI_OFF:    return "NETWORK_LISTEN_WIFI_OFF";

            default: return "NETWORK_LISTEN_UNKNOWN";
        }
    }
    /**
     * True if any bit of flag is set in listenFlags, so a multi-bit argument checks for any of its
     * bits, not all of them.
     */
    public static boolean hasFlag(int flag)
    {
        return (flag & listenFlags) != 0;
    }

    public static void setListenFlags(int flags) {
        listenFlags = flags;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean okToNotify = false;
        if (listenFlags != NETWORK_LISTEN_NONE)
        {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the check is skipped entirely, even when NETWORK_OFF is set.
            if (info != null) {
                Log.debug("Rooster","from NotificationNetworkReceiver type=" + info.getType());
                if (info.isConnected()) {
                    // The later checks can only switch okToNotify on, so any single matching flag
                    // is enough to notify.
                    okToNotify = hasFlag(NETWORK_LISTEN_NETWORK_ON);
                    if (hasFlag(NETWORK_LISTEN_WIFI_ON) && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        okToNotify = true;
                    }

                    if (hasFlag(NETWORK_LISTEN_WIFI_OFF) && info.getType() != ConnectivityManager.TYPE_WIFI) {
                        okToNotify = true;
                    }
                } else if (hasFlag(NETWORK_LISTEN_NETWORK_OFF)) {
                    okToNotify = true;
                }
            }
        }

        if (okToNotify) {
            Log.debug("Rooster", "Invoke Notification from NotificationNetworkReceiver");
            NotificationScheduler.invokeNotification(false);
        }
    }

}
