/*
 * Lists eye-shadow patterns through the shared ContourTypes adapter, using a single PATTERN row
 * type. Each bound row receives its item's payload. toString reports the items by guid, plus the
 * activated index when activation is on.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Joiner;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import java.util.Arrays;

final class EyeShadowPatternAdapter extends ContourTypes<
        EyeShadowPatternAdapter.PatternItem,
        EyeShadowPatternAdapter.PatternViewHolder> {
    EyeShadowPatternAdapter(Fragment container, RecyclerView recycleView) {
        super(container, recycleView, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(EyeShadowPatternAdapter.PatternViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The base bind runs first, then the holder binds the item's payload.
        holder.bind(this.getItem(position).getPayload());
    }

    @Override
    protected int getViewType() {
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public String toString() {
        // Example with activation on: "{ activated=2, mItems=a, b }", where the items print as
        // their guids.
        return isActivationEnabled() ? (
                "{"
                        + " activated=" + String.valueOf(getActivatedIndex())
                        + ", mItems=" + Joiner.on(", ").join(items)
                        + " }"
        ) : (
                "{"
                        + " mItems=" + Joiner.on(", ").join(items)
                        + " }"
        );
    }

    public static final class PatternItem extends ContourTypes.Item {
        PatternItem(SkuItems.SkuItem skuItem) {
            super(skuItem);
        }

        @Override
        public String toString() {
            return getGuid();
        }

        /**
         * Pattern items always report themselves as not selectable.
         */
        @Override
        public boolean isSelectable() {
            return false;
        }
    }

    static class PatternViewHolder extends ContourTypes.ItemViewHolder {

        PatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<PatternViewHolder> {
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_edit, parent, false);
                return new PatternViewHolder(view);
            }
        }
    }
}
