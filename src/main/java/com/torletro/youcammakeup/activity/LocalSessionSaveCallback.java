/*
 * First half of a local session save: once the current image buffer is ready, it asks the status
 * manager to save the image state with it, and LocalSessionSaveListener completes the save. If the
 * buffer future fails, the future fails with that error and nothing is saved.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import futures.TaskCallback;

public class LocalSessionSaveCallback extends TaskCallback<ImageBufferWrapper> {
    final EditViewActivity activity;
    final ImageStateInfo info;
    final SettableFuture<ImageStateInfo> future;

    LocalSessionSaveCallback(EditViewActivity activity, ImageStateInfo info, SettableFuture<ImageStateInfo> future) {
        this.activity = activity;
        this.info = info;
        this.future = future;
    }

    @Override
    public void onSuccess(ImageBufferWrapper imageBufferWrapper) {
        Log.verbose("EditViewActivity", "Finish get image and save to local session");
        StatusManager.getInstance().saveLocalImageState(info, imageBufferWrapper, new LocalSessionSaveListener(this));
    }

    @Override
    public void onFailure(Throwable t) {
        future.setException(t);
    }
}
