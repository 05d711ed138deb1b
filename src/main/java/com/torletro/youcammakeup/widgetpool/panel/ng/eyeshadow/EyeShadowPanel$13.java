/*
 * Panel listener for the eye-shadow panel. It hands back the panel's skuUnit, logs the feature as
 * a FacialHairEvent tagged EyeShadow, and does nothing on restore.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.panel.BasePanel;
import com.pf.ymk.model.YMKFeatures;

class EyeShadowPanel$13 extends BasePanel.PanelListener {
   final EyeShadowPanel eyeShadowPanel;

   EyeShadowPanel$13(EyeShadowPanel panel) {
      // The listener is an inner class of BasePanel, so it has to be built on the panel instance
      // it serves.
      panel.super();
      this.eyeShadowPanel = panel;
   }

   @Override
   public SkuItems getSkuUnit() {
      return this.eyeShadowPanel.skuUnit;
   }

   @Override
   public void logFeatureEvent() {
      (new FacialHairEvent(YMKFeatures.EventFeature.EyeShadow)).send();
   }

   @Override
   public void onRestore() {
   }
}
