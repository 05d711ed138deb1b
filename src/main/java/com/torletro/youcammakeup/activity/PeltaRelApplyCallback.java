package com.torletro.youcammakeup.activity;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.pf.common.utility.Log;

import futures.TaskCallback;

/**
 * Completion of the refresh after a hair dye face detect; on every outcome the state is reset
 * through onComplete and the save goes on to its export and result page.
 */
public class PeltaRelApplyCallback extends TaskCallback<Void> {
    private final PeltaRelDetectCallback callback;

    PeltaRelApplyCallback(PeltaRelDetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        PeltaRelDetectCallback.exitAfterApply(callback);
        callback.activity.exportToResultPage();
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
