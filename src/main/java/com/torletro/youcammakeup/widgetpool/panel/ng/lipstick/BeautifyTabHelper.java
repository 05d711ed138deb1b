/*
 * Attaches the editing session's SKU panel listener to a LipstickPanel, answering with that
 * panel's SKU unit and logging page views under the beautify lobby tab.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class BeautifyTabHelper extends EditingSessionPanel.SkuPanelListener {
    private final LipstickPanel panel;

    public BeautifyTabHelper(LipstickPanel panel) {
        // Qualified superclass constructor call: SkuPanelListener is an inner class, and panel
        // serves as its enclosing EditingSessionPanel instance, so panel must be one.
        panel.super();
        this.panel = panel;
    }

    @Override
    public SkuUnit getSkuUnit() {
        return LipstickPanel.getSkuUnit(panel);
    }

    @Override
    public void sendPageViewEvent() {
        // The page view is logged as FenveBex or LipColor depending on the panel's current mode.
        YMKPageViewFeatureRoomEvent.create()
                .feature(LipstickPanel.isFenveBex(panel) ? YMKFeatures.EventFeature.FenveBex : YMKFeatures.EventFeature.LipColor)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.beautify)
                .send();
    }
}
