/*
 * Sends the eye-shadow live-cam page-view event on each tryout start; panel.super() binds this
 * inner SkuPanelListener to the given panel.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class EyeShadowEventLogger extends CameraBasePanel.SkuPanelListener {

    public EyeShadowEventLogger(CameraEyeShadowPanel panel) {
        panel.super();
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeShadow).send();
    }
}
