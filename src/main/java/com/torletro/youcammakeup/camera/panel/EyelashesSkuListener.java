/*
 * An SKU panel listener created as an inner instance of the given EyelashesPanel; its only added
 * behavior is sending an eyelashes feature page-view event when a tryout starts.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class EyelashesSkuListener extends CameraBasePanel.SkuPanelListener {
    public final EyelashesPanel panel;

    public EyelashesSkuListener(EyelashesPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyelashes).send();
    }
}
