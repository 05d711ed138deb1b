/*
 * Shows pattern thumbnails in a RecyclerView on top of the shared pattern adapter base, using one
 * view type whose holder inflates the pattern edit item layout. Each item wraps a
 * SkuUnit.PatternHolder, built from a SKU item's primitive when it has one and from its GUID
 * otherwise. Items are built on a worker thread. Binding runs the base pattern binding first and
 * then loads the item's thumbnail. Pattern items report themselves as not selectable.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.pattern.BasePatternAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.google.common.base.Joiner;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.Arrays;

public final class EyeShadowPatternAdapter
    extends BasePatternAdapter<EyeShadowPatternAdapter.PatternItem, EyeShadowPatternAdapter.PatternViewHolder> {
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<EyeShadowPatternAdapter.PatternViewHolder> {
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(
                LayoutInflater inflater, ViewGroup parent
            ) {
                // The inflater argument is unused; inflation goes through the parent's context
                // with attachToRoot false, because RecyclerView attaches the view itself.
                return new PatternViewHolder(
                    LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pattern_edit, parent, false)
                );
            }
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {
        public PatternViewHolder(View itemView) {
            super(itemView);
        }
    }

    public EyeShadowPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        // Passing every ViewType constant registers the lone PATTERN factory with the base
        // adapter.
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(EyeShadowPatternAdapter.PatternViewHolder holder, int position) {
        super.bindPatternItem(holder, position);
        holder.loadImage(getItem(position).getThumbnail());
    }

    @Override
    public int getPrefetchCount() {
        // PATTERN is the first and only constant, so this returns 0.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public String toString() {
        // The activated item is shown only while the base reports a valid selection. Items are
        // joined with commas through each item's toString, which returns describe().
        return isSelectionValid() ?
            "{ activated=" + getCurrentItem() + ", " +
                "mItems=" + Joiner.on(", ").join(items) + " }" :
            "{ mItems=" + Joiner.on(", ").join(items) + " }";
    }

    public static final class PatternItem extends BasePatternAdapter.PatternItem {
        // This class must only be built within worker thread.
        @WorkerThread
        public PatternItem(@NonNull SkuUnit.PatternHolder holder) {
            super(holder);
        }

        /** A row for one of the panel's pattern items; its holder is made as FaceContourPatternAdapter.setItems does. */
        @WorkerThread
        public PatternItem(@NonNull SkuItems.SkuItem pattern) {
            // A non-null primitive wins over the GUID, and both holders use noSkuInfo as their
            // SKU. For example, an item with no primitive gets a holder built from its GUID alone.
            this(pattern.getPrimitive() != null
                    ? new SkuUnit.PatternHolder(SkuManager.noSkuInfo, pattern.getPrimitive())
                    : new SkuUnit.PatternHolder(SkuManager.noSkuInfo, pattern.getGuid()));
        }

        @Override
        public String toString() {
            return describe();
        }

        @Override
        public boolean isSelectable() {
            // Returns false whatever the holder is, so rows can't become selected through this
            // item.
            return false;
        }
    }
}
