/*
 * Listener for one menu item that, after each enter, sends an all-features click event and a
 * feature event, both tagged BlemishRemoval.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$36 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar outer;

    MakeupMenuBottomToolbar$36(final MakeupMenuBottomToolbar outer, final BeautyMode mode) {
        // ItemClickListener is inner, so its constructor is called on the enclosing toolbar.
        outer.super(mode);
        this.outer = outer;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.BlemishRemoval).send();
        new FeatureEvent(YMKFeatures.EventFeature.BlemishRemoval).send();
    }
}
