/*
 * Handles a clicked push notification broadcast. It first reports the click to the push listener
 * and the promotion unit. It then forwards the intent's data and extras to the deep-link activity.
 * In the China store build it also sends a "click" heartbeat that carries the push id, type and
 * link.
 */
package com.torletro.youcammakeup.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torletro.youcammakeup.heartbeat.HeartbeatEvent;
import com.torletro.youcammakeup.push.PushListener;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;
import com.torletro.youcammakeup.activity.DeepLinkActivity;
import com.pf.common.utility.Log;
import com.pf.heartbeat.HeartbeatSender;

import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.debug("NotificationReceiver", "onReceive");

        PushListener.onNotificationClicked(intent);

        DauPromoteUnit.onNotificationReceived(intent);

        consumeIntent(intent);

        // A broadcast receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context.getApplicationContext(), DeepLinkActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(intent.getData()).putExtras(intent));

        if (StoreProvider.CURRENT.isChina()) {
            final HeartbeatEvent e = new HeartbeatEvent.HeartbeatEventBuilder("click").filteredReason(PushListener.FilteredReason.NONE.getName()).pushId(PushListener.getPushId(intent)).pushType(PushListener.getPushType(intent)).pushLink(PushListener.getPushLink(intent)).build();
            // The send runs on the io scheduler, off the receiver's thread. Both its result and
            // any error go to empty consumers, so nothing comes back here.
            HeartbeatSender.send(e).subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        }
    }

    private static void consumeIntent(final Intent intent) {
    }
}
