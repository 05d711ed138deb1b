package com.torletro.youcammakeup.widgetpool.common;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Selectable adapter over a list of item models; subclasses bind a row in onBindItem/bindHolder.
 */
public abstract class ItemListAdapter<ITEM extends ItemListAdapter.ItemModel, VH extends AdapterTypes.AdapterItemHolder>
        extends AdapterTypes<VH> {
    private List<ITEM> itemList = Collections.emptyList();

    protected ItemListAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<VH>> viewTypeFactories) {
        super(activity, viewTypeFactories);
    }

    /** Replaces the items with a copy of the given ones and clears the selection. */
    public void setItems(@NonNull Collection<? extends ITEM> items) {
        itemList = new ArrayList<>(items);
        clearSelection();
        notifyDataSetChanged();
    }

    public final List<ITEM> getItems() {
        return Collections.unmodifiableList(itemList);
    }

    public final ITEM getItem(int position) {
        return itemList.get(position);
    }

    /** The first selected item; nothing selected is an error, as in the other item adapters. */
    public ITEM getSelectedItem() {
        return getItem(getSelectedPosition());
    }

    /** The position of the last item, -1 when there is none. */
    public final int getLastItemPosition() {
        return getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        bindHolder(holder, position);
    }

    @CallSuper
    public void bindHolder(VH holder, int position) {
        onBindItem(holder, position);
    }

    public void onBindItem(VH holder, int position) {
    }

    /** An entry of the adapter's list. */
    public interface ItemModel {
    }
}
