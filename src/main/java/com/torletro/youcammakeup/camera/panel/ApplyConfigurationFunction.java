/*
 * Builds a future chain for one applier: it first loads a template through the panel, then applies
 * the payload's feature, and finally hands back the same applier it was given.
 */
package com.torletro.youcammakeup.camera.panel;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.debug.Tracer;
import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;

import futures.FutureChain;

public class ApplyConfigurationFunction implements Function<ApplyEffectCtrl.Applier, ListenableFuture<ApplyEffectCtrl.Applier>>
{
    public final LookEffectPanel panel;
    public final YMKPrimitiveData.Payload2 payload;

    public ApplyConfigurationFunction(LookEffectPanel panel, YMKPrimitiveData.Payload2 payload) {
        this.panel = panel;
        this.payload = payload;
    }

    @NonNull
    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> apply(ApplyEffectCtrl.Applier applier) {
        Tracer.TraceScope scope = Tracer.begin("LookEffectPanel", "applyConfiguration");
        final ApplyConfigurationFunction function = this;
        // The feature step starts only after the template future yields a value. The last
        // transform passes the applier captured from the call, so the caller never sees the
        // feature step's output.
        FutureChain chain = FutureChain.of(LookEffectPanel.loadTemplateFuture(this.panel, applier))
                .transformAsync(result -> function.applyFeature(function.payload, result))
                .transform(template -> keepApplier(applier, template));
        // The trace scope closes as soon as the chain is built. It times the setup only, not the
        // asynchronous stages that run later.
        scope.close();
        return chain;
    }

    public final ListenableFuture applyFeature(YMKPrimitiveData.Payload2 payload, ApplyEffectCtrl.Applier applier) {
        return LookEffectPanel.applyFeatureFuture(this.panel, payload.getFeature());
    }

    /**
     * Ignores the template argument and returns the applier exactly as received.
     */
    public static ApplyEffectCtrl.Applier keepApplier(ApplyEffectCtrl.Applier applier, final FunStickerTemplate template) {
        return applier;
    }
}
