package com.torletro.youcammakeup.widgetpool.common;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Adapter of a panel's SKU strip: it belongs to a fragment and its RecyclerView (both held weakly),
 * turns SKU items into rows with createItem, and may start with a "none" entry.
 */
public abstract class BaseFragmentAdapter<ITEM extends ItemListAdapter.ItemModel, VH extends AdapterTypes.AdapterItemHolder>
        extends ItemListAdapter<ITEM, VH> {
    private final WeakReference<Fragment> fragmentRef;
    private final WeakReference<RecyclerView> recyclerViewRef;
    /** The entry that stands for "no pattern"; subclasses that show one set it. */
    @Nullable protected ITEM noneItem;

    protected BaseFragmentAdapter(Fragment fragment, RecyclerView recyclerView,
                                  List<? extends AdapterTypes.ViewTypeFactory<VH>> viewTypeFactories) {
        super(fragment.requireActivity(), viewTypeFactories);
        this.fragmentRef = new WeakReference<>(fragment);
        this.recyclerViewRef = new WeakReference<>(recyclerView);
    }

    @Nullable
    public final Fragment getFragment() {
        return fragmentRef.get();
    }

    @Nullable
    public final RecyclerView getRecyclerView() {
        return recyclerViewRef.get();
    }

    /** The row of one SKU item. */
    protected abstract ITEM createItem(SkuItems.SkuItem item);

    /** The view type of a pattern row. */
    protected int getViewType() {
        return 0;
    }

    protected int getPatternViewType() {
        return getViewType();
    }

    @Override
    public int getItemViewType(int position) {
        return getPatternViewType();
    }

    public final void updateItems(List<? extends ITEM> items) {
        setItems(items);
    }

    public final boolean isNoneItem(int position) {
        return noneItem != null && position >= 0 && position < getItemCount() && getItem(position) == noneItem;
    }

    @Override
    public void onBindItem(VH holder, int position) {
        bindItem(holder, position);
    }

    /** Binds a row; subclasses call it first and then bind their own views. */
    public void bindItem(VH holder, int position) {
    }
}
