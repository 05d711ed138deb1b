/*
 * Ties the SKU panel listener to a CameraFaceContourPanel through the qualified inner-class super
 * call, and when a tryout starts, sends a page-view event for the face contour pattern feature.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.pf.ymk.model.YMKFeatures;

public class FaceContourPatternListener extends CameraBasePanel.SkuPanelListener
{
    public final CameraFaceContourPanel panel;

    public FaceContourPatternListener(CameraFaceContourPanel panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onTryoutStarted() {
        (new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.FaceContourPattern)).send();
    }
}
