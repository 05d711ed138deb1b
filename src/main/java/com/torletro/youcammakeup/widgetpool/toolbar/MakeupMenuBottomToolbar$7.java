/*
 * Listener for one menu item; on every afterEnter it sends an all-features click event, a feature
 * event and a facial hair event, all tagged Mustache.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$7 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar outer;

    MakeupMenuBottomToolbar$7(final MakeupMenuBottomToolbar outer, final BeautyMode mode) {
        // ItemClickListener is inner, so its constructor runs on the enclosing toolbar.
        outer.super(mode);
        this.outer = outer;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.Mustache).send();
        new FeatureEvent(YMKFeatures.EventFeature.Mustache).send();
        new FacialHairEvent(YMKFeatures.EventFeature.Mustache).send();
    }
}
