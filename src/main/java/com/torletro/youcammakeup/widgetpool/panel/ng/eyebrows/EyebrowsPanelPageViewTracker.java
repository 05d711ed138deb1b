/*
 * Page-view listener for the eyebrow panel: it hands the editing session the panel's SkuUnit and
 * sends a feature-room page-view event tagged as Eyebrows under the beautify lobby tab.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class EyebrowsPanelPageViewTracker extends EditingSessionPanel.SkuPanelListener {

    @NonNull
    private final EyebrowsPanel panel;

    public EyebrowsPanelPageViewTracker(@NonNull EyebrowsPanel panel) {
        // SkuPanelListener is an inner class of EditingSessionPanel, so this qualified super call
        // makes the panel its enclosing instance.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit getSkuUnit() {
        // Reads the panel's field on each call, so it returns whatever unit the panel holds at
        // that moment.
        return panel.skuUnit;
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.create()
                .feature(YMKFeatures.EventFeature.Eyebrows)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }
}
