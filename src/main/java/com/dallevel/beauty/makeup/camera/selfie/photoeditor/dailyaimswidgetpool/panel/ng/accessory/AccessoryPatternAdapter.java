/*
 * Lists accessory patterns in a fragment's RecyclerView. loadPatterns builds a leading entry plus
 * one PatternItem per SKU off the main thread, then hands the list to setItems on the main thread.
 * Positions that isNoneItem reports get the NONE layout, whose holder has name setters that do
 * nothing. All other positions get the pattern layout with a NameViewHolder that shows the SKU
 * name. Each base-class onBindViewHolder overload shown here funnels into the PatternViewHolder
 * overload, which sets the image, the name and its visibility.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.accessory;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.torletro.youcammakeup.widgetpool.common.panel.PanelHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

final class AccessoryPatternAdapter extends BaseFragmentAdapter
{
    AccessoryPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    Single<List<PatternItem>> loadPatterns(final List<SkuItems.SkuItem> patterns) {

        // The raw type lets the list hold the header entry next to PatternItem objects. It is
        // created here but filled only when the returned Single runs.
        List items = new ArrayList<>();

        // Nothing runs until a caller subscribes. The list is built on AppContext.IoScheduler and
        // observed on the main thread, where doOnSuccess applies it before the subscriber sees it.
        // If buildItems throws, the error reaches the subscriber and setItems is not called.
        return Single.fromCallable((Callable<List<PatternItem>>) () -> buildItems(items, patterns))
                .subscribeOn(AppContext.IoScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> notifyItems(list));
    }

    private List<PatternItem> buildItems(List items, List<SkuItems.SkuItem> patterns) throws Exception {
        // The header goes first, so pattern SKUs start at index 1; two SKUs give a three-entry
        // list.
        items.add(header);
        for (SkuItems.SkuItem pattern : patterns) {
            items.add(new PatternItem(pattern));
        }
        return items;
    }

    private void notifyItems(List<PatternItem> items) throws Exception {
        setItems(items);
    }

    @Override
    protected ContourTypes.ItemModel createItemModel(SkuItems.SkuItem skuItem) {
        // Base-class item creation goes through createPatternItem, which a subclass can override
        // to return a different PatternItem.
        return createPatternItem(skuItem);
    }

    protected PatternItem createPatternItem(SkuItems.SkuItem skuItem) {
        return new PatternItem(skuItem);
    }

    /**
     * This is an overload, not an override; the four overrides at the bottom cast their holder and
     * land here. The NONE entry returns right after the base binding, so it never gets an image or
     * a name.
     */
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (isNoneItem(position)) {
            return;
        }
        PatternItem phraseItem = (PatternItem) getItem(position);
        holder.setImage(phraseItem.getImageUrl());
        holder.setName(phraseItem.getName());
        // && binds tighter than ||. The name is hidden when it is empty, or when the item view is
        // activated and its SKU is free, locked or owned. For example, a non-empty name on an
        // activated free SKU is GONE, while the same item not activated is VISIBLE.
        final int nameVisibility = TextUtils.isEmpty(phraseItem.getName()) || holder.itemView.isActivated() && (phraseItem.getSkuItem().isFree() || phraseItem.getSkuItem().isLocked() || phraseItem.getSkuItem().isOwned()) ?
                View.GONE :
                View.VISIBLE;
        holder.setNameVisibility(nameVisibility);
    }

    @Override
    protected int getDefaultViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the default, so the none position gets its own layout instead of the
        // pattern one.
        if (isNoneItem(position)) {
            return ViewType.NONE.ordinal();
        }
        return ViewType.PATTERN.ordinal();
    }

    public static class PatternItem extends ContourTypes.ItemModel {
        PatternItem(SkuItems.SkuItem skuItem) {
            super(skuItem);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createNoneViewHolder(inflater, parent);
            }

            public PatternViewHolder createNoneViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createPatternViewHolder(inflater, parent);
            }

            public PatternViewHolder createPatternViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_accessory, parent, false);
                return new PatternViewHolder.NameViewHolder(view);
            }
        };
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder
    {
        PatternViewHolder(View view) {
            super(view);
        }

        /**
         * Both name setters are no-ops in the base holder used for NONE entries; NameViewHolder
         * overrides them.
         */
        public void setName(String name) {
            // do nothing
        }

        public void setNameVisibility(int visibility) {
            // do nothing
        }

        private static final class NameViewHolder extends PatternViewHolder
        {
            private final TextView nameText;

            NameViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.panel_beautify_template_name);
            }

            @Override
            public void setName(String name) {
                nameText.setText(name);
            }

            @Override
            public void setNameVisibility(int visibility) {
                // Lets a layout without the name view bind without a NullPointerException.
                if (nameText != null) {
                    nameText.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each override casts to PatternViewHolder. This holds because both view types create
        // PatternViewHolder instances; any other holder type would throw ClassCastException.
        onBindViewHolder((PatternViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(ContourTypes.ItemViewHolder holder, int position) {
        onBindViewHolder((PatternViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(PanelHolder holder, int position) {
        onBindViewHolder((PatternViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(AdapterTypes.AdapterItemHolder holder, int position) {
        onBindViewHolder((PatternViewHolder) holder, position);
    }
}
