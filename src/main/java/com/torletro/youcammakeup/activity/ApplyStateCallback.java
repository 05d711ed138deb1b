/*
 * Completion callback for the live effect apply that follows face detection. On success it stores
 * the last makeup state's looks in the looks toolbar when one exists, then runs and clears any
 * runnable the activity left pending. On completion it runs the cleanup runnable it was given.
 */
package com.torletro.youcammakeup.activity;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;

import futures.TaskCallback;

public class ApplyStateCallback extends TaskCallback<Void> {
    private final FaceDetectCallback callback;
    private final Runnable runnable;

    ApplyStateCallback(FaceDetectCallback callback, Runnable runnable) {
        this.callback = callback;
        this.runnable = runnable;
    }

    @Override
    public void onComplete() {
        runnable.run();
    }

    @Override
    public void onSuccess(Void param) {
        AbstractMakeupState state = BeautifierCommitHelper.getLastMakeupState();
        if (EditViewActivity.getMakeupLooksToolbar(callback.activity) != null) {
            EditViewActivity.getMakeupLooksToolbar(callback.activity).saveLooks(
                    state.getLooks());
        }
        if (callback.activity.pendingRunnable != null) {
            callback.activity.pendingRunnable.run();
            callback.activity.pendingRunnable = null;
        }
    }
}
