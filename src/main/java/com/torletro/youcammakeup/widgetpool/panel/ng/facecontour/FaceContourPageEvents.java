/*
 * Reports the face contour page view under the beautify lobby tab and gives the editing-session
 * listener base the owning panel's SKU unit. The panel is kept so that getSkuUnit reads its
 * skuUnit field at call time.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import app.colorpicker.EditingSessionPanel;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

public class FaceContourPageEvents extends EditingSessionPanel.SkuPanelListener {
    public final FaceContourPanel panel;

    public FaceContourPageEvents(FaceContourPanel faceContourPanel) {
        // The panel acts as the enclosing instance that the inner listener superclass needs.
        faceContourPanel.super();
        this.panel = faceContourPanel;
    }

    @Override
    public void sendPageViewEvent() {
        YMKPageViewFeatureRoomEvent.newBuilder().setFeature(YMKFeatures.EventFeature.FaceContourPattern)
                .setLobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify).send();
    }

    @Override
    public SkuUnit getSkuUnit() {
        return panel.skuUnit;
    }
}
