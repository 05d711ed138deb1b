package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A makeup menu row with an icon and a title that the user can pick; picking it runs the row's
 * click action.
 */
public abstract class MenuSelectableItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int titleRes;

    protected MenuSelectableItem(@DrawableRes int iconRes, @StringRes int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    @DrawableRes
    public final int getIconRes() {
        return iconRes;
    }

    @StringRes
    public final int getTitleRes() {
        return titleRes;
    }

    /** Names the row by its title for accessibility; subclasses bind the rest. */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        if (titleRes != 0) {
            holder.itemView.setContentDescription(holder.itemView.getContext().getString(titleRes));
        }
    }

    /** Runs the row's click action. */
    public abstract void performClick();

    /** The menu picked this row. */
    public void select() {
        performClick();
    }

    /** Rows are the same row only when they are the same object. */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
