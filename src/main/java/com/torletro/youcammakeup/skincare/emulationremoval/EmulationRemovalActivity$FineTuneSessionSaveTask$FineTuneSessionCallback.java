package com.torletro.youcammakeup.skincare.emulationremoval;

import app.multilayer.ProgressCallback;

/**
 * Completes the fine-tune save on every outcome, since each callback passes true.
 */
public class EmulationRemovalActivity$FineTuneSessionSaveTask$FineTuneSessionCallback implements ProgressCallback {
    public final EmulationRemovalActivity$FineTuneSessionSaveTask task;

    public EmulationRemovalActivity$FineTuneSessionSaveTask$FineTuneSessionCallback(EmulationRemovalActivity$FineTuneSessionSaveTask task) {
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

    private void finishSave(boolean isSuccess) {
        if (isSuccess) {
            task.activity.refreshUndoRedoState();
        }
        // Leaving compare mode here turns the manual button back on before waiters resume.
        if (EmulationRemovalActivity.isInCompareMode(task.activity)) {
            task.activity.setManualButtonEnabled(true);
            task.activity.setInCompareMode(false);
        }
        task.activity.checkPremiumAccess(task.info.getMakeupState().getPremiumItems(), task.info.premiumState);
        // The future is set last, after the undo/redo state, compare mode and premium checks are
        // updated.
        task.future.set(task.info);
    }
}
