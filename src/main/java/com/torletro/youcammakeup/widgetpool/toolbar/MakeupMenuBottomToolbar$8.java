/*
 * Listener for one menu item whose afterEnter sends an all-features click event and an eye feature
 * event, both tagged EyeLiner.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.EyeFeatureEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$8 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar outer;

    MakeupMenuBottomToolbar$8(final MakeupMenuBottomToolbar outer, final BeautyMode mode) {
        // The inner superclass constructor is called through the outer toolbar.
        outer.super(mode);
        this.outer = outer;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.EyeLiner).send();
        new EyeFeatureEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
