/*
 * Starts a notification check with true on every broadcast it receives, without inspecting the
 * intent, while the alarm, network and worker paths pass false.
 */
package com.renvivel.rulenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.Log;

public class NotificationBootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.debug("Rooster", "Invoke Notification from NotificationBootReceiver");
        NotificationScheduler.invokeNotification(true);
    }
}
