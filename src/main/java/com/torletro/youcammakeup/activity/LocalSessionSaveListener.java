/*
 * Ends a local session save the same way on completion, cancel or dismiss: it refreshes session
 * state, applies any pending edit, checks premium access for the saved makeup state and only then
 * completes the future with the image state.
 */
package com.torletro.youcammakeup.activity;

import app.multilayer.ProgressCallback;

public class LocalSessionSaveListener implements ProgressCallback {
    private final LocalSessionSaveCallback callback;

    LocalSessionSaveListener(LocalSessionSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        finishLocalSave(true);
    }

    @Override
    public void cancel() {
        finishLocalSave(true);
    }

    @Override
    public void onDismiss() {
        finishLocalSave(true);
    }

    public final void finishLocalSave(boolean hasChange) {
        callback.activity.refreshSessionState();
        callback.activity.applyPendingEdit();

        callback.activity.checkPremiumAccess(callback.info.getMakeupState());
        callback.future.set(callback.info);
    }
}
