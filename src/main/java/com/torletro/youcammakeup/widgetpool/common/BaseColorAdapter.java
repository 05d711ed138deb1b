package com.torletro.youcammakeup.widgetpool.common;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour palette adapter over SKU colour entries: the first row is the "none" entry, then one row
 * per colour entry; each row's holder is given the entry's colours.
 */
public abstract class BaseColorAdapter<ITEM extends ColorItemBase.ColorItem, VH extends ColorItemBase.ColorViewHolder>
        extends ItemListAdapter<ITEM, VH> {

    /** Whether the rows are given spoken descriptions (the palette adapters' flag; true by default). */
    public final boolean accessibilityEnabled;

    protected BaseColorAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<VH>> viewTypeFactories) {
        this(activity, viewTypeFactories, true);
    }

    protected BaseColorAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<VH>> viewTypeFactories, boolean accessibilityEnabled) {
        super(activity, viewTypeFactories);
        this.accessibilityEnabled = accessibilityEnabled;
    }

    /** The shared "none" row that subclasses put first when they build their own rows. */
    protected final ITEM noneItem = createNoneItem();

    /** The "none" row: by default the row createItem makes for the "none" entry. */
    protected ITEM createNoneItem() {
        return createItem(SkuItems.SkuColorItem.NONE);
    }

    /** Replaces the rows with the "none" entry followed by one row per colour entry. */
    public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
        applySkuItems(skuColorItems);
    }

    /** What setSkuItems does here, for subclasses whose setSkuItems does more. */
    public final void applySkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
        setItems(buildItems(skuColorItems));
    }

    /** The rows for the entries: a "none" row, then one row per colour entry. */
    protected List<ITEM> buildItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
        final List<ITEM> items = new ArrayList<>();
        items.add(createItem(SkuItems.SkuColorItem.NONE));
        for (SkuItems.SkuColorItem skuColorItem : skuColorItems) {
            items.add(createItem(skuColorItem));
        }
        return items;
    }

    protected ITEM createItem(SkuItems.SkuColorItem skuColorItem) {
        return createColorItem(skuColorItem);
    }

    @SuppressWarnings("unchecked")
    protected ITEM createColorItem(SkuItems.SkuColorItem skuColorItem) {
        return (ITEM) new ColorItemBase.ColorItem(skuColorItem);
    }

    /** The colours a row shows. */
    protected List<YMKPrimitiveData.MakeupColor> extractColors(ITEM item) {
        return getDisplayColors(item);
    }

    protected List<YMKPrimitiveData.MakeupColor> getDisplayColors(ColorItemBase.ColorItem item) {
        return item.getColors();
    }

    @Override
    public void onBindItem(VH holder, int position) {
        super.onBindItem(holder, position);
        bindItem(holder, position);
    }

    public void bindItem(VH holder, int position) {
        final ITEM item = getItem(position);
        if (!item.isNone()) {
            holder.bindColors(extractColors(item));
        }
    }

    public final boolean isNoneItem(int position) {
        return isValidPosition(position) && getItem(position).isNone();
    }

    public final boolean isNonePosition(int position) {
        return isNoneItem(position);
    }

    public final ITEM getItemAt(int position) {
        return getItem(position);
    }

    public final boolean hasSelectedItem() {
        return isValidPosition(getSelectedPosition());
    }

    public final ITEM getSelectedItem() {
        return getItem(getSelectedPosition());
    }

    public final ITEM getCurrentItem() {
        return getSelectedItem();
    }

    /** Whether the row holds a palette that the user made (a custom palette). */
    public final boolean isCustomIndex(int position) {
        return isValidPosition(position) && getItem(position).getSkuItem().isCustom();
    }

    /** Whether the selected row is a colour (not the "none" row). */
    public final boolean hasSelectedColor() {
        return hasSelectedItem() && !isNoneItem(getSelectedPosition());
    }

    public final boolean isSelectable(int position) {
        return isValidPosition(position);
    }

    public final int getCount() {
        return getItemCount();
    }

    public final boolean hasItems() {
        return getItemCount() > 0;
    }

    public final int getActivatedPosition() {
        return activatedPosition.get();
    }

    public final void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public final void invalidateItem(int position) {
        notifyItemChanged(position);
    }

    public final void refreshItems() {
        notifyDataSetChanged();
    }

    public final void setSelectionFilter(int viewType, SelectionFilter filter) {
        setSelectFilter(viewType, filter);
    }

    public final int getFirstColorPosition() {
        return getFirstSelectableIndex();
    }

    /** The position of the last row, -1 when there is none. */
    public final int getLastIndex() {
        return getItemCount() - 1;
    }

    /** The patterns that go with the selected palette; by default every pattern of the SKU. */
    public List<SkuItems.SkuItem> getPatternItems(SkuItems skuItems) {
        return skuItems.getPatterns();
    }

    /** Whether the palettes take a pattern; they all do unless a subclass says otherwise. */
    public boolean isPatternSupported() {
        return true;
    }

    /** The number of colour rows, the "none" row left out. */
    public final int getDataSize() {
        int size = 0;
        for (ITEM item : getItems()) {
            if (!item.isNone()) {
                size++;
            }
        }
        return size;
    }

    public final boolean isEmptyData() {
        return getDataSize() == 0;
    }

    /** The first colour row, or -1 when there is none. */
    public final int getFirstSelectableIndex() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).isNone()) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the colour entry with that guid, or -1. */
    public final int indexOfGuid(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            final ITEM item = getItem(i);
            if (!item.isNone() && TextUtils.equals(item.getGuid(), guid)) {
                return i;
            }
        }
        return -1;
    }

    public final int indexOfPalette(SkuItems.SkuColorItem skuColorItem) {
        return indexOfGuid(skuColorItem.getGuid());
    }

    /** Selects the row of that guid; an unknown guid clears the selection. */
    public final void setSelectedGuid(String guid) {
        setSelectedPosition(indexOfGuid(guid));
    }
}
