/*
 * Last step of the live effect apply chain, run after the global history state has been saved: it
 * settles the chain's result future with null on success or with the save error on failure, and on
 * completion schedules the delayed exit and closes its busy indicator.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.unit.BusySession;
import com.pf.common.utility.Log;

import futures.TaskCallback;

public class ApplyHistoryCallback extends TaskCallback<ImageStateInfo> {
    private final ApplyLookCallback callback;
    private final BusySession busySession;

    ApplyHistoryCallback(ApplyLookCallback callback, BusySession busySession) {
        this.callback = callback;
        this.busySession = busySession;
    }

    @Override
    public void onComplete() {
        ApplyLookCallback.exitAfterClose(callback);
        busySession.close();
    }

    @Override
    public void onSuccess(ImageStateInfo param) {
        callback.liveEffectCallback.resultFuture.set(null);
    }

    @Override
    public void onFailure(Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "applyLiveEffect::saveGlobalHistory", t);
        callback.liveEffectCallback.resultFuture.setException(t);
    }
}
