/*
 * Feeds a RecyclerView of pattern rows. On a worker thread, buildItems puts the adapter's default
 * item first and then one item per pattern holder. A row's view type depends on selection: a
 * selected row gets the plain "none" layout and every other row gets a thumbnail-and-name layout.
 * A selection change therefore needs a rebind before the row switches layout. Binding runs the
 * base pattern binding and then the holder's own bindItem, and findUsablePattern scans the current
 * rows for the first unselected pattern whose wig model mode is not COLORED.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.BasePatternAdapter;
import app.pattern.ItemPanelAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class WigPatternAdapter extends ItemPanelAdapter<WigPatternAdapter.PatternItem, WigPatternAdapter.PatternViewHolder> {
    public WigPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
        super(fragment, recyclerView, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getPrefetchCount() {
        // Returns the PATTERN ordinal, 1. findUsablePattern compares view types against this
        // value.
        return ViewType.PATTERN.ordinal();
    }

    @Override
    public boolean shouldPrefetch() {
        return true;
    }

    /**
     * Builds the item list: the default item first, then one item per pattern.
     */
    @WorkerThread
    public final List<PatternItem> buildItems(List<SkuUnit.PatternHolder> patternHolders) {
        List<PatternItem> items = new ArrayList<>();

        // The default item always takes position 0, so pattern i ends up at position i + 1.
        items.add(defaultItem);

        for (SkuUnit.PatternHolder patternHolder : patternHolders) {
            items.add(createDefaultItem(patternHolder));
        }

        return items;
    }

    public SkuUnit.PatternHolder findUsablePattern() {
        for (int i = 0; i < getItemCount(); i++) {
            // Selected rows report NONE (0), not 1, so they are skipped. For example, with rows
            // [default, A (COLORED), B] and B selected, no row matches.
            if (getItemViewType(i) == getPrefetchCount() && getItem(i).getPattern().getItem().getWigModelMode() != YMKPrimitiveData.WigModelMode.COLORED) {
                return getItem(i).getPattern();
            }
        }
        // Returned when no row qualifies, including when the adapter is empty.
        return SkuUnit.PatternHolder.EMPTY;
    }


    @Override
    @WorkerThread
    public PatternItem createDefaultItem(SkuUnit.PatternHolder patternHolder) {
        return new PatternItem(patternHolder);
    }

    /**
     * Sets a row's status after it was tapped (WigPanel, 2 while its pattern is being applied). The
     * rows draw no status beyond their selection, so the row is only bound again.
     */
    public void setItemStatus(BasePatternAdapter.PatternViewHolder holder, int status) {
        // The position is NO_POSITION when the holder is not currently bound to an adapter row,
        // and in that case nothing is refreshed.
        final int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(PatternViewHolder holder, int position) {
        // The base binding runs first, and the holder-specific binding then runs on top of it.
        super.bindPatternItem(holder, position);
        holder.bindItem(this, getItem(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Selection decides the layout, so a selected row is rebuilt with the "none" holder.
        if (isSelectedAt(position)) {
            return ViewType.NONE.ordinal();
        }
        return ViewType.PATTERN.ordinal();
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PatternViewHolder> {
        NONE {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PatternViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {
            @Override
            public PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // Only PATTERN rows get the name-showing holder; NONE rows keep the empty bindItem
                // below.
                return new PatternViewHolder.PatternNameViewHolder(inflater.inflate(R.layout.item_pattern_wig, parent, false));
            }
        }
    }

    public static class PatternItem extends BasePatternAdapter.PatternItem {
        @WorkerThread
        public PatternItem(@NonNull SkuUnit.PatternHolder patternHolder) {
            super(patternHolder);
        }
    }

    public static class PatternViewHolder extends BasePatternAdapter.PatternViewHolder {

        public PatternViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing, so a NONE row shows only what the base binding set.
         */
        public void bindItem(WigPatternAdapter adapter, PatternItem item) {

        }

        public static class PatternNameViewHolder extends PatternViewHolder {
            public final TextView nameText;

            public PatternNameViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) findChildView(R.id.panel_beautify_template_item_name);
            }

            public static String getPatternName(PatternItem item) {
                try {
                    if (item.getPattern().getItem().isSkuPattern()) {
                        // requireNonNull turns a failed SKU lookup into an exception, which the
                        // catch below maps to an empty name.
                        return Objects.requireNonNull(BeautyModeSkus.findSkuItem(item.getSkuGuid(), BeautyMode.WIG)).getTitle();
                    } else {
                        return item.getName();
                    }
                } catch (Exception ex) {
                    // Any failure yields an empty name, and bindItem then hides the name text.
                    return "";
                }
            }

            @Override
            public void bindItem(WigPatternAdapter adapter, PatternItem item) {
                // The thumbnail is loaded before the name is resolved, so it is requested even
                // when the name lookup fails.
                loadImage(item.getThumbnail());

                String patternName = getPatternName(item);
                nameText.setText(patternName);
                // the name is hidden when empty, or when the item is activated and flagged
                final int visible = TextUtils.isEmpty(patternName) || (itemView.isActivated() && (item.getPattern().isEditable() || item.getPattern().isRemovable() || item.getPattern().isCustomized())) ? View.GONE : View.VISIBLE;
                // The visibility is set on every bind, so a recycled row never keeps a previous
                // row's visibility.
                nameText.setVisibility(visible);
            }
        }
    }
}
