package com.torletro.youcammakeup.skincare.emulationremoval;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import futures.TaskCallback;

/**
 * Callback that applies the fetched buffer as a fine-tune session with tab type NONE, then
 * completes the future with the same info.
 */
public class EmulationRemovalActivity$FineTuneSessionSaveTask extends TaskCallback<ImageBufferWrapper> {
    public final EmulationRemovalActivity activity;
    public final ImageStateInfo info;
    public final SettableFuture future;

    public EmulationRemovalActivity$FineTuneSessionSaveTask(EmulationRemovalActivity activity, ImageStateInfo info, SettableFuture future) {
        this.activity = activity;
        this.info = info;
        this.future = future;
    }

    @Override
    public void onSuccess(ImageBufferWrapper buffer) {
        Log.w("EmulationRemovalActivity", "Finish get image and save to finetune session");
        // The future is completed only from the fine-tune callback, after the session state is
        // applied.
        StatusManager.getSharedInstance().applyFineTuneWithCallback(info, buffer, FineTuneToolBar.FineTuneTabType.NONE,
                new EmulationRemovalActivity$FineTuneSessionSaveTask$FineTuneSessionCallback(this));
    }

    @Override
    public void onFailure(Throwable t) {
        // A failed image fetch reaches the future directly, and no fine-tune is applied.
        future.setException(t);
    }
}
