package com.torletro.youcammakeup.activity;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.pf.common.utility.Log;

import futures.TaskCallback;

/**
 * Completion of the refresh after a hair dye face detect; the state is reset on every outcome
 * through onComplete.
 */
public class PeltaRelApplyCallback extends TaskCallback<Void> {
    private final PeltaRelDetectCallback callback;

    PeltaRelApplyCallback(PeltaRelDetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        PeltaRelDetectCallback.exitAfterApply(callback);
    }

    @Override
    public void onSuccess(Void param) {
        AbstractMakeupState state = BeautifierCommitHelper.getLastMakeupState();
        // The toolbar may be absent, so saving looks is then skipped.
        if (EditViewActivity.getMakeupLooksToolbar(callback.activity) != null) {
            EditViewActivity.getMakeupLooksToolbar(callback.activity).saveLooks(
                    state.getLooks());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "detectFaceApplyPeltaRelAndEnterPanel, applyLiveEffect failed", t);
    }
}
