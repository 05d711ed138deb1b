package com.torletro.youcammakeup.skincare.emulationremoval;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import futures.TaskCallback;

/**
 * Callback that stores the fetched image buffer into the local session, then completes the given
 * future with the same info. The future ends with either the info or the fetch failure, never
 * both.
 */
public class EmulationRemovalActivity$LocalSessionSaveTask extends TaskCallback<ImageBufferWrapper> {
    public final EmulationRemovalActivity activity;
    public final ImageStateInfo info;
    public final SettableFuture future;

    public EmulationRemovalActivity$LocalSessionSaveTask(EmulationRemovalActivity activity, ImageStateInfo info, SettableFuture future) {
        this.activity = activity;
        this.info = info;
        this.future = future;
    }

    @Override
    public void onSuccess(ImageBufferWrapper buffer) {
        Log.w("EmulationRemovalActivity", "Finish get image and save to local session");
        // The future is completed only from the save callback, so waiters resume after the local
        // state is stored.
        StatusManager.getSharedInstance().saveLocalImageState(info, buffer,
                new EmulationRemovalActivity$LocalSessionSaveTask$LocalSessionSaveCallback(this));

    }

    @Override
    public void onFailure(Throwable t) {
        // A failed image fetch goes straight to the future, and no local state is saved.
        future.setException(t);
    }
}
