package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.panel.BasePanel;
import com.pf.ymk.model.YMKFeatures;

/**
 * Panel listener tied to one PeltaRelPanel. It reports the hair dye feature event and exposes the
 * panel's SKU controller.
 */
class PeltaRelPanelSkuListener extends BasePanel.PanelListener {

    final PeltaRelPanel peltaRelPanel;

    PeltaRelPanelSkuListener(final PeltaRelPanel panel) {
        // PanelListener is an inner class of BasePanel, so its enclosing instance must be supplied
        // through the qualified super call.
        panel.super();
        peltaRelPanel = panel;
    }

    @Override
    public void sendFeatureEvent() {
        final FacialHairEvent facialHairEvent = new FacialHairEvent(YMKFeatures.EventFeature.PeltaRel);
        facialHairEvent.send();
    }

    @Override
    public SkuItems getSkuController() {
        // Read at call time, so this returns whatever controller the panel holds at that moment.
        return peltaRelPanel.skuController;
    }
}
