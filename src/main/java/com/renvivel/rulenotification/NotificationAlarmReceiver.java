/*
 * Handles alarm broadcasts by ignoring intents that NotificationScheduler does not recognise as
 * its own and starting a notification check with false for the rest.
 */
package com.renvivel.rulenotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.Log;

public class NotificationAlarmReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!NotificationScheduler.isNotificationIntent(intent)) {
            return;
        }

        Log.debug("Rooster", "Invoke Notification from NotificationAlarmReceiver");
        NotificationScheduler.invokeNotification(false);
    }
}
