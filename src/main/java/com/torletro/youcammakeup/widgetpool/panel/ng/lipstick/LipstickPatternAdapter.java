/*
 * Lists the patterns of a lipstick SKU: the constructor wraps each PatternHolder in a PatternItem
 * and hands the list to BasePatternAdapter. Generic supplies the single row layout and, for
 * lip-stick items, labels each row with its lipstick type's name and shows a hot icon for THICK
 * and BRIGHT types when the shop feature is on. PatternItem reads that type from the pattern's
 * ItemInfo, giving an empty string when the pattern carries none.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter;
import shop.ShopFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LipstickPatternAdapter extends BasePatternAdapter<LipstickPatternAdapter.PatternItem, LipstickPatternAdapter.PatternViewHolder> {

    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        public PatternItem(@NonNull SkuUnit.PatternHolder pattern) {
            super(pattern);
        }

        /** The lipstick type (its value) of the item's pattern; "" when the pattern carries none. */
        public String getLipstickTypeGuid() {
            final YMKPrimitiveData.ItemInfo info = getPattern().getItem();
            return info == null || info.getLipstickStyle() == null ? "" : info.getLipstickStyle().getType().getValue();
        }
    }

    /**
     * Marked for a worker thread; patterns are copied in iteration order into PatternItems and
     * installed in one replaceItems call.
     */
    @WorkerThread
    public LipstickPatternAdapter(Fragment fragment,
                                  RecyclerView recyclerView,
                                  List<? extends SelectableAdapter.ViewHolderFactory<PatternViewHolder>> viewHolderFactories,
                                  Iterable<SkuUnit.PatternHolder> patterns) {
        super(fragment, recyclerView, viewHolderFactories);

        final List<PatternItem> patternItems = new ArrayList<>();
        for (final SkuUnit.PatternHolder pattern : patterns) {
            patternItems.add(new PatternItem(pattern));
        }
        replaceItems(patternItems);
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public PatternViewHolder(View patternView) {
            super(patternView);
        }

    }

    public static class Generic extends LipstickPatternAdapter {
        /**
         * PATTERN is the only constant, so getItemViewType returns its ordinal for every row and
         * the factory list has one entry.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
            PATTERN {
                @Override
                public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_lipstick, parent, false);
                    return new PatternViewHolder(itemView);
                }
            }
        }

        @WorkerThread
        public Generic(Fragment fragment, RecyclerView recyclerView, Iterable<SkuUnit.PatternHolder> patterns) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), patterns);
        }

        @Override
        public void onBindViewHolder(PatternViewHolder holder, int position) {
            // The base pattern binding runs first; the lines below only override the text and hot
            // icon for LIP_STICK items, leaving other modes as the base bound them.
            super.bindPatternItem(holder, position);

            LipstickPatternAdapter.PatternItem item = getItem(position);
            TextView text = (TextView) holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            if (item.getBeautyMode() == BeautyMode.LIP_STICK) {
                text.setText(Globals.getAppContext().getString(PanelDataCenter.getLipstickPatternNameRes(YMKPrimitiveData.LipstickType.fromString(item.getLipstickTypeGuid()))));
                ImageView hotIcon = (ImageView) holder.itemView.findViewById(R.id.hotIcon);
                // THICK and BRIGHT show the hot icon only while the shop feature is on; every
                // other type hides it, so a recycled row does not keep a stale icon.
                switch (YMKPrimitiveData.LipstickType.fromString(item.getLipstickTypeGuid())) {
                    case THICK:
                    case BRIGHT:
                        if(ShopFeature.isEnabled()) {
                            hotIcon.setVisibility(View.VISIBLE);
                        }else{
                            hotIcon.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        hotIcon.setVisibility(View.GONE);

                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getPrefetchCount() {
            return ViewType.PATTERN.ordinal();
        }
    }

}
