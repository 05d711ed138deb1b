/*
 * Connects the eye shadow panel to the editing session's SKU panel listener. It exposes the
 * panel's SkuUnit, sends an eye shadow page-view event under the beautify lobby tab, and does
 * nothing when hidden.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import app.colorpicker.EditingSessionPanel;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

public class PageViewCallback extends EditingSessionPanel.SkuPanelListener {
    private final EyeShadowPanel owner;

    public PageViewCallback(EyeShadowPanel panel) {
        // SkuPanelListener is an inner class, so the panel is given as its enclosing instance
        // before the owner is stored.
        panel.super();
        owner = panel;
    }

    @Override
    public SkuUnit getSkuUnit() {
        return EyeShadowPanel.getSkuUnit(owner);
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.builder()
            .feature(YMKFeatures.EventFeature.EyeShadow)
            .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
            .send();
    }

    @Override
    public void onHidden() {
    }
}
