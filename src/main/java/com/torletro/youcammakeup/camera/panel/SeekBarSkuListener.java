package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

/**
 * The hair panel's SKU listener: when the user adjusts a hair colour seek bar, the feature room
 * page view is sent under the hair dye feature.
 */
public class SeekBarSkuListener extends CameraBasePanel.SkuPanelListener {

    public SeekBarSkuListener(CameraHairPanel panel) {
        panel.super();
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.PeltaRel).send();
    }
}
