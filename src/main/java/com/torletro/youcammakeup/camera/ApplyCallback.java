/*
 * Passes a successful effect apply on to the owning listener's onApplySuccess through onApplied,
 * which does not use the effect it receives; onFailure does nothing.
 */
package com.torletro.youcammakeup.camera;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.makeupcam.camera.ApplyEffectCtrl;

class ApplyCallback implements FutureCallback<ApplyEffectCtrl.EffectConfig> {

    final CameraCtrlOptionListener owner;

    ApplyCallback(CameraCtrlOptionListener listener) {
        owner = listener;
    }

    @Override
    public void onSuccess(ApplyEffectCtrl.EffectConfig result) {
        onApplied(result);
    }

    /**
     * The owner is told of success even when the effect is null.
     */
    public void onApplied(@Nullable final ApplyEffectCtrl.EffectConfig effect) {
        owner.onApplySuccess();
    }

    @Override
    public void onFailure(Throwable t) {

    }
}
