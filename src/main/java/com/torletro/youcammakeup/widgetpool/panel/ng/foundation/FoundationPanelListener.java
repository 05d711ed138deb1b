/*
 * Feeds the foundation panel's SKU panel: it sends the Foundation page view event under the
 * beautify lobby tab and returns the panel's current SkuUnit, which may be null before setupViews
 * has run.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.foundation;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class FoundationPanelListener extends EditingSessionPanel.SkuPanelListener {

    private final FaceFoundationPanel foundationPanel;

    public FoundationPanelListener(FaceFoundationPanel fragment) {
        // SkuPanelListener is an inner class of EditingSessionPanel, so the panel is given as its
        // enclosing instance.
        fragment.super();
        this.foundationPanel = fragment;
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.create()
                .setFeature(YMKFeatures.EventFeature.Foundation)
                .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }

    @Override
    public SkuUnit getSkuUnit() {
        return this.foundationPanel.skuUnit;
    }
}
