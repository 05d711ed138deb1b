/*
 * Callback for an applier task. On completion it resets the effect control's UI, applies the
 * chosen look item to the panel and hides the progress indicator. Success adds no extra work, and
 * failures are only logged.
 */
package com.torletro.youcammakeup.camera.panel;

import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

import futures.TaskCallback;

public class ApplyEffectCallback extends TaskCallback<ApplyEffectCtrl.Applier> {
    public final LookEffectPanel panel;
    public final LookEffectItem item;

    public ApplyEffectCallback(LookEffectPanel panel, LookEffectItem item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public void onComplete() {
        LookEffectPanel.getApplyEffectCtrlForReset(this.panel).resetUi();
        LookEffectPanel.applyLookItem(this.panel, this.item);
        LookEffectPanel.hideProgress(this.panel);
    }

    @Override
    public void onSuccess(ApplyEffectCtrl.Applier result) {}

    @Override
    public void onFailure(Throwable e) {
        Log.errorWithThrowable("LookEffectPanel", "applyEffectOnly#onFailure", e);
    }
}
