package com.torletro.youcammakeup.skincare.emulationremoval;

import app.multilayer.ProgressCallback;

/**
 * Completes the local-session save on every outcome. Complete, cancel and error all set the future
 * with the info.
 */
public class EmulationRemovalActivity$LocalSessionSaveTask$LocalSessionSaveCallback implements ProgressCallback {
    public final EmulationRemovalActivity$LocalSessionSaveTask task;

    public EmulationRemovalActivity$LocalSessionSaveTask$LocalSessionSaveCallback(EmulationRemovalActivity$LocalSessionSaveTask task) {
        this.task = task;
    }

    @Override
    public void onComplete() {
        finishSave(true);
    }

    @Override
    public void cancel() {
        finishSave(true);
    }

    @Override
    public void onError() {
        finishSave(true);
    }

    /**
     * The future is set last, so waiters see undo/redo state and premium checks already refreshed.
     * isSuccess is not read here.
     */
    private void finishSave(boolean isSuccess) {
        task.activity.refreshUndoRedoState();
        task.activity.checkPremiumAccess(task.info.getMakeupState().getPremiumItems(), task.info.premiumState);
        task.future.set(task.info);
    }
}
