/*
 * Sends a live-camera feature page-view event for face highlight when a tryout starts on the
 * highlight panel it is bound to as an inner listener.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class HighlightEventLogger extends CameraBasePanel.SkuPanelListener {
    public final HighlightPanel panel;

    public HighlightEventLogger(HighlightPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceHighlight).send();
    }
}
