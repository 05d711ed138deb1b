/*
 * Async step that turns a payload into an applier future through the panel's createApplyFuture.
 */
package com.torletro.youcammakeup.camera.panel;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;

import javax.annotation.Nullable;

public class ApplyEffectFunction implements AsyncFunction<YMKPrimitiveData.Payload2, ApplyEffectCtrl.Applier> {
    public final LookEffectPanel panel;

    public ApplyEffectFunction(LookEffectPanel panel) {
        this.panel = panel;
    }

    @Nullable
    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> apply(YMKPrimitiveData.Payload2 payload) {
        // The literal false goes in as the third argument for every payload. The camera
        // controller's config is read each time apply runs, not when the function is built.
        return LookEffectPanel.createApplyFuture(
                LookEffectPanel.getApplyEffectCtrl(this.panel),
                payload,
                false,
                LookEffectPanel.getEffectConfig(this.panel),
                LookEffectPanel.getLiveCamCtrlHolder(this.panel).getCameraController().getConfig()
        );
    }
}
