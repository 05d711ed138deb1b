/*
 * Backs a face-paint thumbnail panel whose list starts with a default item followed by one item
 * per primitive item info, each remembering whether it is hot. Binding marks a row activated when
 * its position is selected, and shows a hot icon only for hot items while no purchase has been
 * made. Selection is read by position through item names and lookup by name. A separate public key
 * set is kept, which callers add to and clear themselves; the adapter only stores it. Row layouts
 * come from the two enum factories, picked per position by selection state.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facepaint;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FacePaintPatternAdapter extends ItemPanelAdapter<FacePaintPatternAdapter.FacePaintPatternItem, FacePaintPatternAdapter.FacePaintViewHolder> {

    /**
     * A hash set, so adding a key that is already present has no effect; it is kept apart from the
     * adapter's selected positions.
     */
    public final Set<String> selectedKeys = new HashSet<>();

    public FacePaintPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the second constant after NONE, so the count is 1.
        return FacePaintPatternAdapter.ViewType.PATTERN.ordinal();
    }

    public void addSelectedKey(@NonNull String key) {
        selectedKeys.add(key);
    }

    public void clearSelectedKeys() {
        selectedKeys.clear();
    }

    @NonNull
    public List<String> getItemNames() {
        List<String> ret = new ArrayList<>();
        // The selected positions are copied into a list and walked in that copy's order, so the
        // returned names follow the order in which the positions came back.
        final List<Integer> seletedPositions = new ArrayList<>(getSelectedPositions());

        for (Integer integer : seletedPositions) {
            // Items with a null or empty name are skipped, so the result can be shorter than the
            // selection, and is empty when nothing is selected.
            if (!TextUtils.isEmpty(getItem(integer).getName())) {
                ret.add(getItem(integer).getName());
            }
        }
        return ret;
    }

    @NonNull
    public Set<String> getSelectedKeys() {
        // Returns the live field, so changes the caller makes show up in the adapter.
        return selectedKeys;
    }

    public int indexOfName(@NonNull String name) {
        // A linear scan that returns the first matching index, or -1 when no item has that name.
        for (int idx = 0; idx < getItemCount(); idx++) {
            if (TextUtils.equals(getItem(idx).getName(), name)) {
                return idx;
            }
        }
        return -1;
    }

    @Override
    public FacePaintPatternItem createDefaultItem(SkuUnit.PatternHolder patternHolder) {
        // The default item is never hot, so it never shows the hot icon.
        return new FacePaintPatternItem(patternHolder, false);
    }

    @Override
    public void onBindViewHolder(final FacePaintViewHolder holder, int position) {
        super.bindPatternItem(holder, position);

        // Set on every bind, so a recycled row does not keep the activated state of the position
        // it showed before.
        holder.itemView.setActivated(isSelected(position));

        final FacePaintPatternItem item = getItem(position);

        holder.loadImage(item.getThumbnail());

        final View hotView = holder.itemView.findViewById(R.id.hotIcon);

        // The lookup returns null when the inflated layout has no view with this id, and then no
        // icon is toggled.
        if (hotView != null) {
            // A hot item shows the icon before any purchase and hides it once IAPInfo reports a
            // purchase; a non-hot item always hides it.
            hotView.setVisibility(item.isHot() && !IAPInfo.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
        }
    }

    public void setPatterns(List<YMKPrimitiveData.ItemInfo> itemInfos) {
        List<FacePaintPatternItem> items = new ArrayList<>();
        // The default item sits at position 0, so info i ends up at position i + 1; an empty info
        // list leaves only the default item.
        items.add(defaultItem);

        for (int i = 0; i < itemInfos.size(); i++) {
            YMKPrimitiveData.ItemInfo itemInfo = itemInfos.get(i);

            // Every info is added; a hot one keeps its hot flag for the hot icon.
            FacePaintPatternItem item = new FacePaintPatternItem(
                    new SkuUnit.PatternHolder(SkuManager.perfectSkuInfo, itemInfo.getGuid()),
                    itemInfo.isHot()
            );
            // Each item wraps the info's GUID with the perfect SKU info.
            items.add(item);
        }

        // The whole list, default item first, is handed over in a single replace on the calling
        // thread.
        replaceItems(items);
    }

    @Override
    public int getItemViewType(int position) {
        ViewType viewType;

        // A selected position uses the NONE layout and any other position the PATTERN layout. The
        // ordinal is the view type id, in the order passed to the super constructor.
        if (isSelectedAt(position)) {
            viewType = FacePaintPatternAdapter.ViewType.NONE;
        } else {
            viewType = FacePaintPatternAdapter.ViewType.PATTERN;
        }

        return viewType.ordinal();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<FacePaintPatternAdapter.FacePaintViewHolder> {
        NONE {
            @Override
            public FacePaintPatternAdapter.FacePaintViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none_makeup_blue, parent, false);
                return new FacePaintPatternAdapter.FacePaintViewHolder(view);
            }
        },

        PATTERN {
            @Override
            public FacePaintPatternAdapter.FacePaintViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumbnail_face_paint, parent, false);

                return new FacePaintPatternAdapter.FacePaintViewHolder(view);
            }
        };

        public static FacePaintPatternAdapter.ViewType[] getAll() {
            // Builds a new array on each call, in the same order as values().
            return new FacePaintPatternAdapter.ViewType[]{NONE, PATTERN};
        }
    }

    public static class FacePaintPatternItem extends BasePatternAdapter.PatternItem {
        /**
         * Fixed at construction; the binder reads it to decide whether the hot icon shows.
         */
        public final boolean hot;

        public FacePaintPatternItem(@NonNull SkuUnit.PatternHolder patternHolder, boolean isHot) {
            super(patternHolder);
            this.hot = isHot;
        }

        public boolean isHot() {
            return hot;
        }
    }

    public static class FacePaintViewHolder extends BasePatternAdapter.PatternViewHolder {
        public FacePaintViewHolder(View itemView) {
            super(itemView);
        }
    }
}
