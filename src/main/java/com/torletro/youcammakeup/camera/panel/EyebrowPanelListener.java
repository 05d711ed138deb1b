/*
 * Sku listener tied to one LiveEyebrowPanel instance, hence the qualified panel.super() call; it
 * sends the eyebrow live-camera page-view event each time a tryout starts.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class EyebrowPanelListener extends CameraBasePanel.SkuPanelListener {

    public EyebrowPanelListener(LiveEyebrowPanel panel) {
        panel.super();
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.Eyebrows).send();
    }
}
