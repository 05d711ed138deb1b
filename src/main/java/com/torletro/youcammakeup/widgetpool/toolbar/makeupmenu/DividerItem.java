/*
 * Builds a flexible-adapter row that inflates the divider layout and binds no data; since every
 * instance equals every other and shares one hash, lists treat any two dividers as the same item.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * The makeup menu's divider row (MakeupMenuItemManager puts one before the ad-marked entries):
 * a line that can't be picked.
 */
public class DividerItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    /**
     * Both flags are switched off at construction, so no instance is ever enabled or selectable.
     */
    public DividerItem() {
        setEnabled(false);
        setSelectable(false);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.makeup_menu_divider_item;
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // An empty anonymous holder, because the layout has no views to look up.
        return new FlexibleViewHolder(view, adapter) {
        };
    }

    /**
     * Nothing to bind: the row's look comes wholly from its layout.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads) {
    }

    /** Every divider is the same row. */
    @Override
    public boolean equals(Object o) {
        return o instanceof DividerItem;
    }

    @Override
    public int hashCode() {
        // Taken from the class so it matches equals: all dividers share one hash.
        return DividerItem.class.hashCode();
    }
}
