/*
 * Receives the rendered image buffer for a fine-tune save and passes it, together with the image
 * state, to the status manager with no fine-tune tab selected. FineTuneSaveListener then finishes
 * the save and completes the future with the same state. If the image cannot be produced, the
 * future fails with that error and no save starts.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import futures.TaskCallback;

public class FineTuneSaveCallback extends TaskCallback<ImageBufferWrapper> {
    final EditViewActivity activity;
    final ImageStateInfo info;
    final SettableFuture<ImageStateInfo> future;


    FineTuneSaveCallback(EditViewActivity editViewActivity, ImageStateInfo imageStateInfo, SettableFuture<ImageStateInfo> settableFuture) {
        activity = editViewActivity;
        info = imageStateInfo;
        future = settableFuture;
    }

    @Override
    public void onSuccess(ImageBufferWrapper imageBufferWrapper) {
        Log.verbose("EditViewActivity", "Finish get image and save to finetune session");
        StatusManager.getInstance().applyFineTuneWithCallback(info, imageBufferWrapper, FineTuneToolBar.FineTuneTabType.NONE, new FineTuneSaveListener(this));
    }

    @Override
    public void onFailure(Throwable th) {
        future.setException(th);
    }
}
