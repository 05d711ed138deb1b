package com.torletro.youcammakeup.camera;

import androidx.annotation.Nullable;

import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collection;

/**
 * Composite applier whose result comes only from the single delegate, not from the members of the
 * collection.
 */
public class CameraCtrl$EffectSourceAdapter extends ApplyEffectCtrl.CompositeApplier {
   public final CameraCtrl this$0;
   public final ApplyEffectCtrl.Applier delegate;

   public CameraCtrl$EffectSourceAdapter(CameraCtrl ctrl, Collection collection, ApplyEffectCtrl.Applier applier) {
      super(collection);
      this.this$0 = ctrl;
      this.delegate = applier;
   }

   @Override
   @Nullable
   public YMKPrimitiveData.Payload getResult() {
      // May return null, matching the delegate's nullable result.
      return this.delegate.getResult();
   }
}
