package com.torletro.youcammakeup.widgetpool.common;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.pattern.SelectableAdapter;

/**
 * Selectable RecyclerView adapter whose rows come from one view-type factory each, and whose clicks
 * go to a trigger listener per view type. It names the selection adapter in the panels' terms: a
 * trigger listener is the adapter's select filter (run on click), a long trigger listener its
 * deselect filter (run on long click).
 */
public abstract class AdapterTypes<VH extends AdapterTypes.AdapterItemHolder> extends SelectableAdapter<VH> {
    private TriggerListener defaultTriggerListener = TriggerListener.NONE;

    protected AdapterTypes(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<VH>> viewTypeFactories) {
        super(activity, viewTypeFactories);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = super.onCreateViewHolder(parent, viewType);
        // A view type without its own listener falls back to the default one.
        if (getSelectFilter(viewType) == null) {
            holder.setSelectFilter(defaultTriggerListener);
        }
        return holder;
    }

    public final void setOnTriggerListener(int viewType, @Nullable TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    public final void setTriggerListener(int viewType, @Nullable TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    /** Sets the same listener for every view type. */
    public final void setOnTriggerListener(@Nullable TriggerListener listener) {
        setSelectFilterForAll(listener);
    }

    public final void setLongTriggerListener(int viewType, @Nullable TriggerListener listener) {
        setDeselectFilter(viewType, listener);
    }

    public final void setDefaultTriggerListener(@Nullable TriggerListener listener) {
        defaultTriggerListener = listener == null ? TriggerListener.NONE : listener;
    }

    /** The first selected position, or RecyclerView.NO_POSITION when nothing is selected. */
    public final int getSelectedPosition() {
        return getFirstSelected();
    }

    public final boolean isItemSelected(int position) {
        return isSelected(position);
    }

    /** Makes the position the only selected one; RecyclerView.NO_POSITION clears the selection. */
    public final boolean selectItem(int position) {
        return setSelectedPosition(position == RecyclerView.NO_POSITION ? -1 : position);
    }

    public final boolean unselectItem(int position) {
        return deselectPosition(position);
    }

    public final void refreshAll() {
        notifyDataSetChanged();
    }

    /** Creates the view holder of one view type; an enum of these lists an adapter's view types. */
    public interface ViewTypeFactory<VH> extends SelectableAdapter.ViewHolderFactory<VH> {
    }

    /** Handles a click on a row; true when the click was consumed. */
    public interface TriggerListener extends SelectableAdapter.SelectionFilter {
        /** Leaves the click unhandled. */
        TriggerListener NONE = holder -> false;
        /** Consumes the click without doing anything. */
        TriggerListener IGNORE = holder -> true;

        boolean onTrigger(AdapterItemHolder holder);

        @Override
        default boolean matches(SelectableAdapter.SelectableViewHolder holder) {
            return onTrigger((AdapterItemHolder) holder);
        }
    }

    /** The same click handler, under the name the activities use. */
    public interface OnTriggerListener extends TriggerListener {
    }

    public static class AdapterItemHolder extends SelectableAdapter.SelectableViewHolder {
        public AdapterItemHolder(android.view.View itemView) {
            super(itemView);
        }

        public AdapterItemHolder(android.view.View itemView, boolean bindClicks) {
            super(itemView, bindClicks);
        }
    }
}
