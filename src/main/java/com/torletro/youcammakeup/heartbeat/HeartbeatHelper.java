package com.torletro.youcammakeup.heartbeat;

import android.app.Activity;

import com.pf.common.utility.Log;
import com.pf.heartbeat.HeartbeatSender;

import io.reactivex.schedulers.Schedulers;

/**
 * The test page's heartbeat check: one heartbeat goes through the heartbeat sender and its answer
 * is logged. No event type is told for a test, so the event's type is empty.
 */
public final class HeartbeatHelper {
    private static final String TAG = "HeartbeatHelper";

    private HeartbeatHelper() {
    }

    public static void runTest(Activity activity) {
        HeartbeatEvent event = new HeartbeatEvent.HeartbeatEventBuilder("").build();
        HeartbeatSender.send(event).subscribeOn(Schedulers.io()).subscribe(
                delivered -> Log.debug(TAG, "runTest delivered=" + delivered),
                t -> Log.errorWithThrowable(TAG, "runTest failed", t));
    }
}
