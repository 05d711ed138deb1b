/*
 * Supplies the editing-session panel with its page-view event and its SKU unit for the PeltaRel
 * panel. SkuPanelListener is an inner class of EditingSessionPanel, so the panel passed in must
 * also serve as the listener's enclosing instance.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class PeltaRelFeatureCallback extends EditingSessionPanel.SkuPanelListener {
    public final PeltaRelPanel peltaRelPanel;

    public PeltaRelFeatureCallback(PeltaRelPanel peltaRelPanel) {
        // Qualified superclass constructor call that makes peltaRelPanel the enclosing
        // EditingSessionPanel instance.
        peltaRelPanel.super();
        this.peltaRelPanel = peltaRelPanel;
    }

    @Override
    public void sendPageViewEvent() {
        // Each page view is logged as the PeltaRel feature under the beautify lobby tab.
        YMKPageViewFeatureRoomEvent.create()
                .setFeature(YMKFeatures.EventFeature.PeltaRel)
                .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public SkuUnit getSkuUnit() {
        // Reads the unit through the panel's static accessor.
        return PeltaRelPanel.getSkuPanel(peltaRelPanel);
    }

}
