/*
 * Sends a live-camera feature page-view event for eye colour when a tryout starts on the eye
 * colour panel it is bound to as an inner listener.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class EyeColorEventLogger extends CameraBasePanel.SkuPanelListener {
    public final EyeColorPanel panel;

    public EyeColorEventLogger(EyeColorPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.EyeColor).send();
    }
}
