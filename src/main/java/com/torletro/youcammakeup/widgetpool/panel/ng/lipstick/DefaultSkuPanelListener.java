package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;

/**
 * The SKU panel listener of a panel whose SKU list is a SkuItems: it names the panel's items and
 * sends the panel's feature event when the user starts adjusting (as the base panel's
 * SkuPanelListener sends its page view).
 */
abstract class DefaultSkuPanelListener implements SkuPanel.SkuListener {

    public abstract SkuItems getSkuItems();

    public abstract void sendFeatureEvent();

    @Override
    public void onUserAdjust() {
        sendFeatureEvent();
    }
}
