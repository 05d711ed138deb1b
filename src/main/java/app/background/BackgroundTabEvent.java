/*
 * Each time the background tab listener is entered, it reports a page-view analytics event with
 * the shared face count and the edit lobby tab. Leaving the tab does nothing, and getSkuUnit
 * always returns null.
 */
package app.background;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.YMKFeatures;

import app.colorpicker.EditingSessionPanel;

public class BackgroundTabEvent extends EditingSessionPanel.SkuPanelListener {

    public BackgroundTabEvent(final BackgroundPanel backgroundPanel) {
        // SkuPanelListener is an inner class, so this qualified super call makes the panel its
        // enclosing instance.
        backgroundPanel.super();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onEnter() {
        final int numberOfFaces = StatusManager.getSharedInstance().getFaceCount();
        YMKPageViewFeatureRoomEvent.builder().faceCount(numberOfFaces).feature(YMKFeatures.EventFeature.Background)
                .lobbyTab(YMKPageViewFeatureRoomEvent.LobbyTab.edit).send();
    }

    @Nullable
    @Override
    public SkuUnit getSkuUnit() {
        return null;
    }
}
