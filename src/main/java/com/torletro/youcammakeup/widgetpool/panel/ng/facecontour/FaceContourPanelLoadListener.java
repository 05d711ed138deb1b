/*
 * Forwards SKU loading results to the face contour panel: both a failed load and a completed load
 * call applyMode with DONT_SELECT_ITEMS, while a cancelled load does nothing.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import com.torletro.youcammakeup.unit.sku.SkuUnit;

public class FaceContourPanelLoadListener implements SkuUnit.Callback {
    public final FaceContourPanel panel;

    public FaceContourPanelLoadListener(FaceContourPanel faceContourPanel) {
        panel = faceContourPanel;
    }

    @Override
    public void onError(Throwable throwable) {
        panel.applyMode(FaceContourPanel.InitMode.DONT_SELECT_ITEMS);
    }

    @Override
    public void onComplete() {
        panel.applyMode(FaceContourPanel.InitMode.DONT_SELECT_ITEMS);
    }

    @Override
    public void onCancel() {

    }
}
