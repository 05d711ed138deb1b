/*
 * Click listener for a toolbar item in the given BeautyMode; its afterEnter hook sends two events
 * tagged Eyebrows, the general feature click event first and then the eye feature event.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.EyeFeatureEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$15 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar toolbar;

    MakeupMenuBottomToolbar$15(MakeupMenuBottomToolbar makeupMenuBottomToolbar, BeautyMode mode) {
        // The qualified super call passes this toolbar as the enclosing instance that the inner
        // ItemClickListener base needs.
        makeupMenuBottomToolbar.super(mode);
        this.toolbar = makeupMenuBottomToolbar;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.Eyebrows).send();
        new EyeFeatureEvent(YMKFeatures.EventFeature.Eyebrows).sendEyeFeature();
    }
}
