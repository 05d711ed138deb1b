/*
 * Defers a call to EditViewActivity.runUpdateS5 so it can be posted or executed later; it holds
 * the activity, the makeup state future, the busy indicator and the makeup state, and passes them
 * unchanged when run.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.unit.BusySession;
import com.google.common.util.concurrent.SettableFuture;

public class FutureRunnable implements Runnable {
    private final EditViewActivity activity;
    private final SettableFuture<MakeupState> future;
    private final BusySession busySession;
    private final MakeupState makeupState;

    public FutureRunnable(EditViewActivity activity, SettableFuture<MakeupState> future, BusySession busySession, MakeupState makeupState) {
        this.activity = activity;
        this.future = future;
        this.busySession = busySession;
        this.makeupState = makeupState;
    }

    @Override
    public void run() {
        EditViewActivity.runUpdateS5(activity, future, busySession, makeupState);
    }
}
