package com.torletro.youcammakeup.unit.adpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * Receives the promotion alarm that DauPromoteUnit schedules and hands its intent to
 * DauPromoteService, which checks it and shows the notification.
 */
public class DauPromoteReceiver extends BroadcastReceiver {
    private static final int JOB_ID = 1003;

    @Override
    public void onReceive(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, DauPromoteService.class, JOB_ID, intent);
    }
}
