/*
 * Click listener for a toolbar item keyed by both a BeautyMode and an ItemSubType; its afterEnter
 * hook sends two events tagged FaceHighlight, the general feature click event first and then the
 * plain feature event.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$3 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar toolbar;

    MakeupMenuBottomToolbar$3(MakeupMenuBottomToolbar makeupMenuBottomToolbar, BeautyMode mode, ItemSubType subType) {
        // Unlike the mode-only listeners, this passes the sub type to the two-argument base
        // constructor as well, with the toolbar as enclosing instance.
        makeupMenuBottomToolbar.super(mode, subType);
        this.toolbar = makeupMenuBottomToolbar;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.FaceHighlight).send();
        new FeatureEvent(YMKFeatures.EventFeature.FaceHighlight).sendFeature();
    }
}
