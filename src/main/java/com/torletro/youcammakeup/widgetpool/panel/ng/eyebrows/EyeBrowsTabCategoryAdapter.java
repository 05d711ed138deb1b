/*
 * Supplies the eyebrow panel's category tabs: five rows in a fixed order of colour, pattern, arch,
 * thickness and placement, each built from one tab layout. On bind, a row first takes a fixed
 * width from the caller-supplied width list, when the list reaches its position, and then shows
 * its category's text resource. The width list is only read during binding, so rows bound before
 * setItemWidths keep their layout width.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EyeBrowsTabCategoryAdapter extends ItemAdapter<EyeBrowsTabCategoryAdapter.TabItem, EyeBrowsTabCategoryAdapter.TabViewHolder> {

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<TabViewHolder> {
        TAB {
            @Override
            public TabViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                // Inflates through the parent's context rather than the passed inflater, and does
                // not attach the view to the parent.
                return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_feature_room_tab_item, parent, false));
            }
        }
    }

    public EyeBrowsTabCategoryAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
        List<TabItem> itemList = new ArrayList<>();
        itemList.add(new TabItem(EyebrowsPanel.TabCategory.COLOR));
        itemList.add(new TabItem(EyebrowsPanel.TabCategory.PATTERN));
        itemList.add(new TabItem(EyebrowsPanel.TabCategory.ARCH));
        itemList.add(new TabItem(EyebrowsPanel.TabCategory.THICKNESS));
        itemList.add(new TabItem(EyebrowsPanel.TabCategory.PLACEMENT));

        // The insertion order fixes the row positions, so position 0 is COLOR through position 4
        // is PLACEMENT.
        replaceItems(itemList);
    }

    /**
     * The empty default means no row is resized until setItemWidths supplies a list.
     */
    public List<Integer> itemWidths = Collections.emptyList();

    @Override
    public final void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        // With a three-entry width list, positions 0 to 2 get those widths and positions 3 and 4
        // keep whatever width their layout params already hold; the params object is changed in
        // place.
        if (position < itemWidths.size()) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            lp.width = itemWidths.get(position);
        }

        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    /**
     * Only swaps the list reference and notifies nothing, so the new widths reach only rows bound
     * after this call.
     */
    public void setItemWidths(List<Integer> itemWidths) {
        this.itemWidths = itemWidths;
    }

    public static class TabItem implements ItemAdapter.Item {
        public final EyebrowsPanel.TabCategory category;
        public final int textRes;

        public TabItem(EyebrowsPanel.TabCategory category) {
            this.category = category;
            // The text resource is copied once from the category when the item is built.
            this.textRes = category.textRes;
        }

        @NonNull
        public EyebrowsPanel.TabCategory getCategory() {
            return category;
        }

        public int getTextRes() {
            return textRes;
        }
    }

    public static class TabViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final TextView tabTextView;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);

            tabTextView = (TextView) findChildView(R.id.tabText);
        }

        public void bind(TabItem item) {
            tabTextView.setText(item.getTextRes());
        }
    }
}
