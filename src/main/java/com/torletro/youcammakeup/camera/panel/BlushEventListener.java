/*
 * Sends a live-camera feature room page-view event tagged with the blush feature each time a
 * try-out starts, using the given blush panel as its enclosing instance.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class BlushEventListener extends CameraBasePanel.SkuPanelListener {

    public BlushEventListener(LiveBlushPanel panel) {
        panel.super();
    }

    @Override
    public void onTryoutStarted() {
        new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
