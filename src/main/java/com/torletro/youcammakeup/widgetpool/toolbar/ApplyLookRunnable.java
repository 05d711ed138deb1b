/*
 * Runs one look render on the toolbar's apply executor. It holds the toolbar's apply lock and
 * drops the request if the toolbar is released or its edit activity is no longer alive. Otherwise
 * it sends the prepared request to the Stylist and hands the resulting future to an
 * ApplyLookSuccessCallback, which commits the new state.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.ConditionalGuards;
import futures.FutureUtils;

public class ApplyLookRunnable implements Runnable {
    public final LookResultCallback callback;
    public final Stylist.StylistRequest request;
    public final MakeupState state;

    public ApplyLookRunnable(LookResultCallback callback, Stylist.StylistRequest request, MakeupState state) {
        this.callback = callback;
        this.request = request;
        this.state = state;
    }

    @Override
    public void run() {
        // Runnables that share this toolbar's lock do their liveness check and their submit one at
        // a time.
        synchronized (MakeupLooksBottomToolbar.getApplyLock(callback.intensityListener.toolbar)) {
            if (MakeupLooksBottomToolbar.isReleased(callback.intensityListener.toolbar) || !ConditionalGuards.isActivityAlive(callback.intensityListener.toolbar.getEditActivity())) {
                return;
            }

            ListenableFuture<BeautifierTaskInfo> future = Stylist.getInstance().applyStyle(request);
            // showUI is true here, and the new state is committed only inside the success
            // callback, once the render has succeeded.
            FutureUtils.addCallback(future, new ApplyLookSuccessCallback(this, true, future));
        }
    }
}
