/*
 * Listener for one menu item built from a beauty mode and an item subtype; on every afterEnter it
 * sends click and feature events tagged FaceContourPattern.
 */
package com.torletro.youcammakeup.widgetpool.toolbar;

import com.torletro.youcammakeup.clflurry.YMKAllFeaturesClicksEvent;
import com.torletro.youcammakeup.clflurry.FeatureEvent;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;

class MakeupMenuBottomToolbar$4 extends MakeupMenuBottomToolbar.ItemClickListener {
    final MakeupMenuBottomToolbar outer;

    MakeupMenuBottomToolbar$4(final MakeupMenuBottomToolbar outer, final BeautyMode mode, final ItemSubType subType) {
        // Uses the superclass constructor that takes both mode and subType, reached through the
        // outer toolbar.
        outer.super(mode, subType);
        this.outer = outer;
    }

    @Override
    void afterEnter() {
        new YMKAllFeaturesClicksEvent.ClicksBuilder(YMKFeatures.EventFeature.FaceContourPattern).send();
        new FeatureEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
    }
}
