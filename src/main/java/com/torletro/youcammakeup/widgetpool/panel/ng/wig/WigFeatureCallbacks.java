/*
 * Serves as the SKU panel listener for WigPanel. It sends the wig feature page-view event under
 * the beautify tab and returns the panel's skuController as the SKU unit. `panel.super()` binds
 * the inner listener class to that panel instance, and the controller is read on each call rather
 * than captured.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class WigFeatureCallbacks extends EditingSessionPanel.SkuPanelListener {
    public final WigPanel wigPanel;

    public WigFeatureCallbacks(WigPanel panel) {
        panel.super();
        this.wigPanel = panel;
    }

    @Override
    public void sendPageViewEvent() {
        new YMKPageViewFeatureRoomEvent.Builder()
                .setFeature(YMKFeatures.EventFeature.Wig)
                .setTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public SkuUnit getSkuUnit() {
        return wigPanel.skuController;
    }
}
