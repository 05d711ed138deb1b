/*
 * Specialises the face contour panel for highlight items. It reports the highlight subtype, builds
 * its SKU panel for live modes with highlight and highlight-contour subtypes, and logs a highlight
 * page-view when a tryout starts.
 */
package com.torletro.youcammakeup.camera.panel;

import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.ymk.model.ItemSubType;

public class HighlightPanel extends CameraFaceContourPanel {
    public SkuPanel.SkuListener skuListener = new HighlightEventLogger(this);

    @Override
    public ItemSubType getSkuSubType() {
        return ItemSubType.HIGHLIGHT;
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public SkuUnit.Builder createSkuPanelBuilder(MakeupItemId makeupItemId) {
        // Keeps the parent builder's settings and adds live-mode support plus both accepted
        // subtypes.
        return super.createSkuPanelBuilder(makeupItemId)
                .setSupportedMode(SupportedMode.LIVE_MODES)
                .setSubTypes(ItemSubType.HIGHLIGHT,
                        ItemSubType.HIGHLIGHT_CONTOUR);
    }
}
