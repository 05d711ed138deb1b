/*
 * Sends a page-view analytics event for the background color tab whenever this listener is
 * entered, with the current face count and the edit lobby tab. Leaving does nothing, and no SKU
 * unit is offered.
 */
package app.background;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class BackgroundColorTabEvent extends EditingSessionPanel.SkuPanelListener {

    public BackgroundColorTabEvent(final BackgroundPanel backgroundPanel) {
        // Qualified superclass call: SkuPanelListener is an inner class, so the given panel
        // becomes its enclosing instance.
        backgroundPanel.super();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onEnter() {
        final int numberOfFaces = StatusManager.getSharedInstance().getFaceCount();
        YMKPageViewFeatureRoomEvent.builder().faceCount(numberOfFaces).feature(YMKFeatures.EventFeature.BackgroundColor)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send();
    }

    @Nullable
    @Override
    public SkuUnit getSkuUnit() {
        return null;
    }
}
