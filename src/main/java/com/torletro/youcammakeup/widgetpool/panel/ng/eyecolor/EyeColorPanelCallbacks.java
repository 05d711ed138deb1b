/*
 * SKU panel listener for the eye color panel: it exposes the panel's SKU unit and sends a
 * page-view event for the eye color feature in the beautify tab.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class EyeColorPanelCallbacks extends EditingSessionPanel.SkuPanelListener {
    public final EyeColorPanel panel;

    public EyeColorPanelCallbacks(EyeColorPanel panel) {
        // Qualified superclass constructor call that makes this panel the enclosing instance of
        // the inner listener.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit getSkuUnit() {
        return panel.skuUnit;
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.newBuilder()
                .setFeature(YMKFeatures.EventFeature.EyeColor)
                .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }
}
