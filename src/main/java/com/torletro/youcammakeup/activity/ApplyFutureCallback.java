/*
 * Completion callback for a beautifier task: when the task completes it asks the activity to drop
 * the image buffer future it was built with from the activity's pending futures.
 */
package com.torletro.youcammakeup.activity;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.ListenableFuture;

import futures.TaskCallback;

public class ApplyFutureCallback extends TaskCallback<BeautifierTaskInfo> {
    final EditViewActivity activity;
    final ListenableFuture<ImageBufferWrapper> imageFuture;

    ApplyFutureCallback(EditViewActivity editViewActivity, ListenableFuture<ImageBufferWrapper> listenableFuture) {
        activity = editViewActivity;
        imageFuture = listenableFuture;
    }

    @Override
    public void onComplete() {
        activity.removePendingFuture(imageFuture);
    }
}
