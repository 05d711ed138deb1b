package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import androidx.annotation.Nullable;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * The adapter of the makeup menu: a FlexibleAdapter over the menu's rows (mode items, expandable
 * groups with their sub items, promotion items). The listeners object gets the adapter's click
 * callbacks (FlexibleAdapter.OnItemClickListener).
 */
public class MenuAdapter extends FlexibleAdapter<IFlexible> {
    public MenuAdapter(@Nullable List<? extends IFlexible> items, @Nullable Object listeners) {
        super(items == null ? null : new java.util.ArrayList<IFlexible>(items), listeners);
    }
}
