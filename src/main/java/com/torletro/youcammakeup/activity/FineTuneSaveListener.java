/*
 * Finishes a fine-tune save for FineTuneSaveCallback. Completion, cancel and dismiss all take the
 * same path: it refreshes session state, re-enables content when the activity is paused, checks
 * premium access for the saved makeup state and then completes the future with the image state.
 */
package com.torletro.youcammakeup.activity;

import app.multilayer.ProgressCallback;

public class FineTuneSaveListener implements ProgressCallback {
    private final FineTuneSaveCallback callback;

    FineTuneSaveListener(FineTuneSaveCallback fineTuneSaveCallback) {
        callback = fineTuneSaveCallback;
    }

    @Override
    public void onComplete() {
        finishFineTuneSave(true);
    }

    private void finishFineTuneSave(boolean hasChange) {
        if (hasChange) {
            callback.activity.refreshSessionState();
        }
        if (EditViewActivity.isPaused(callback.activity)) {
            callback.activity.setContentEnabled(true);
            callback.activity.setSkipCrossPromotion(false);
        }
        callback.activity.checkPremiumAccess(callback.info.getMakeupState());
        callback.future.set(callback.info);
    }

    @Override
    public void cancel() {
        finishFineTuneSave(true);
    }


    @Override
    public void onDismiss() {
        finishFineTuneSave(true);
    }
}
