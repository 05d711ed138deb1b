/*
 * Listener for the eye liner panel's SKU events: each time a tryout starts, it sends a live-camera
 * feature page-view event tagged with the eye liner feature.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class EyeLinerListener extends CameraBasePanel.SkuPanelListener {
    public EyeLinerListener(EyeLinerPanel eyeLinerPanel) {
        eyeLinerPanel.super();
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
