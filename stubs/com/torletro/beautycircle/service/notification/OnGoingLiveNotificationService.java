// Stand-in for the Beauty Circle host's ongoing-live notice service (the live-streaming host and its
// server are not rebuilt): the shop screen queues it when its camera goes full screen; it learns of
// no ongoing show, so it posts nothing.
package com.torletro.beautycircle.service.notification;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class OnGoingLiveNotificationService extends JobIntentService {

    /**
     * The work's intent. The number the caller passes is read by the host's service, which is not
     * rebuilt, so the intent carries only its target.
     */
    public static Intent createIntent(Context context, int value) {
        return new Intent(context, OnGoingLiveNotificationService.class);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // No live server is reached, so no ongoing show is known and no notice is posted.
    }
}
