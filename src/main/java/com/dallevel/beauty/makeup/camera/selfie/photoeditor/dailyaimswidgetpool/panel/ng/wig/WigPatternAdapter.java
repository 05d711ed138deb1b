/*
 * Adapts wig pattern SKUs for a fragment-owned list whose first row is the base class's noneItem,
 * followed by one PatternItem per SkuItem. getItemViewType sends the none position to a plain
 * holder and all others to TitleViewHolder. onBindViewHolder runs the base binding and then lets
 * the holder bind itself. The plain holder does nothing there, while TitleViewHolder sets the
 * content and a title whose visibility depends on activation and the SKU's edit flags.
 * findDefaultPattern scans the bound items for the first pattern whose wig model mode is not
 * COLORED.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.wig;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.SkuLookup;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuItem;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

class WigPatternAdapter extends BaseFragmentAdapter<WigPatternAdapter.PatternItem, WigPatternAdapter.PatternViewHolder> {

    static class PatternItem extends ContourTypes.ItemModel {

        private PatternItem(SkuItem skuItem) {
            super(skuItem);
        }
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {

        PatternViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default, so NONE rows get only the base adapter's binding.
         */
        void bindItem(WigPatternAdapter adapter, PatternItem item) {
        }


        private static class TitleViewHolder extends PatternViewHolder {

            private final TextView titleView;

            TitleViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) findView(R.id.panel_beautify_template_item_name);
            }

            @Override
            void bindItem(WigPatternAdapter adapter, PatternItem item) {
                setContent(item.getContent());
                final String s = getItemTitle(item);
                titleView.setText(s);
                // The title shows only when it is non-empty and either the row is not activated or
                // its SKU is not colorable, adjustable or editable. For example, an activated,
                // colorable row hides its title.
                titleView.setVisibility(!TextUtils.isEmpty(s) &&
                        (!itemView.isActivated() || (!item.getSkuItem().isColorable() && !item.getSkuItem().isAdjustable() && !item.getSkuItem().isEditable())
                        ) ? View.VISIBLE : View.GONE
                );
            }

            /**
             * A SKU flagged as having a name uses the display name found by SkuLookup, and any
             * other SKU uses the item's fallback title. Any exception, including a null lookup
             * result rejected by requireNonNull, gives "".
             */
            static String getItemTitle(PatternItem item) {
                try {
                    if (((YMKPrimitiveData.PatternData) item.getSkuItem().getData()).hasSkuName().booleanValue()) {
                        return Objects.requireNonNull(SkuLookup.find(item.getSkuId(), BeautyMode.WIG)).getDisplayName();
                    } else {
                        return item.getFallbackTitle();
                    }

                } catch (Exception e) {
                    return "";
                }
            }
        }
    }

    WigPatternAdapter(
            Fragment fragment,
            RecyclerView recyclerView
    ) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }


    @NonNull
    public final List<PatternItem> buildItems(List<SkuItem> list) {
        List<PatternItem> items = new ArrayList<>();
        // The shared noneItem from the base class always comes first, ahead of the SKU rows.
        items.add(noneItem);

        for (SkuItem item : list) {
            items.add(createPatternItem(item));
        }

        return items;
    }

    /**
     * Creation hook; createItem delegates here, so items built by the base class and by buildItems
     * are created the same way.
     */
    protected PatternItem createPatternItem(SkuItem skuItem) {
        return new PatternItem(skuItem);
    }

    @Override
    protected PatternItem createItem(SkuItem skuItem) {
        return createPatternItem(skuItem);
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final PatternItem item = getItem(position);
        holder.bindItem(this, item);
    }

    @Override
    protected int getPatternViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        if (isNoneItem(position)) {
            return ViewType.NONE.ordinal();
        }
        return ViewType.PATTERN.ordinal();
    }

    @NonNull
    SkuItem findDefaultPattern() {
        // Rows whose view type is not PATTERN, such as the none row, are skipped before their data
        // is cast to PatternData.
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItemViewType(i) != getPatternViewType()) {
                continue;
            }

            if (((YMKPrimitiveData.PatternData) getItem(i).getSkuItem().getData()).getWigModelMode()
                    != YMKPrimitiveData.WigModelMode.COLORED) {
                return getItem(i).getSkuItem();
            }
        }

        // Returned when the list has no pattern rows or every pattern is COLORED, so callers get a
        // non-null value.
        return SkuItem.EMPTY;
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            public PatternViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            public PatternViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                // Only PATTERN rows get TitleViewHolder, so only they override bindItem and show a
                // title.
                return new PatternViewHolder.TitleViewHolder(inflater.inflate(R.layout.item_pattern_wig, parent, false));
            }
        }
    }
}
