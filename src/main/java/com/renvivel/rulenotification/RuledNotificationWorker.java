/*
 * A WorkManager worker that logs its work ID on each run, starts a notification check with false
 * and then reports success.
 */
package com.renvivel.rulenotification;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pf.common.utility.Log;

public class RuledNotificationWorker extends Worker
{
    public RuledNotificationWorker(Context context
                                 , WorkerParameters params) {

        super(context, params);
    }
    @Override
    public Result doWork()
    {
        Log.debug("RuledNotificationWorker", "doWork:" + this.getId());
        NotificationScheduler.invokeNotification(false);
        return Result.success();
    }

}
