/*
 * Clears the stylist's current look, its effect cache and its engine cache, in that order;
 * ApplyLiveEffectCallback.submitLookTask submits it to the activity's executor.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.Stylist;

public class ClearEngineCacheRunnable implements Runnable {
    private final ApplyLiveEffectCallback liveEffectCallback;

    public ClearEngineCacheRunnable(ApplyLiveEffectCallback liveEffectCallback) {
        this.liveEffectCallback = liveEffectCallback;
    }

    @Override
    public void run() {
        Stylist.getInstance().clearLook();
        Stylist.getInstance().clearEffectCache();
        Stylist.getInstance().clearEngineCache();
    }
}
