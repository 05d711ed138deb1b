/*
 * Panel callback tied to one FaceContourPanel: it returns that panel's skuItems field on each call
 * and sends a face contour pattern event through FacialHairEvent when asked.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.panel.BaseFeaturePanel;
import com.pf.ymk.model.YMKFeatures;

class FaceContourPanel$21 extends BaseFeaturePanel.PanelCallback
{
    final FaceContourPanel this$0;

    FaceContourPanel$21(FaceContourPanel panel)
    {
        panel.super();
        this$0 = panel;
    }

    @Override
    public SkuItems getSkuItems()
    {
        return this$0.skuItems;
    }

    @Override
    public void sendEvent()
    {
        (new FacialHairEvent(YMKFeatures.EventFeature.FaceContourPattern)).send();
    }
}
