package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.pf.ymk.model.YMKFeatures;

/**
 * Panel listener tied to one PeltaRelPanel. It reports the hair dye feature event and exposes the
 * panel's SKU controller.
 */
class PeltaRelPanelSkuListener implements SkuPanel.SkuListener {

    final PeltaRelPanel peltaRelPanel;

    PeltaRelPanelSkuListener(final PeltaRelPanel panel) {
        peltaRelPanel = panel;
    }

    // The feature event goes out when the user adjusts the panel (as lipstick's DefaultSkuPanelListener sends it).
    @Override
    public void onUserAdjust() {
        sendFeatureEvent();
    }

    public void sendFeatureEvent() {
        final FacialHairEvent facialHairEvent = new FacialHairEvent(YMKFeatures.EventFeature.PeltaRel);
        facialHairEvent.send();
    }

    public SkuItems getSkuController() {
        // Read at call time, so this returns whatever controller the panel holds at that moment.
        return peltaRelPanel.skuController;
    }
}
