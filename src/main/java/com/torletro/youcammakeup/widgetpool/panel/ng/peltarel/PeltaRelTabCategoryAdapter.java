package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tab strip of the live camera's hair dye panel (CameraHairPanel): one tab per
 * PeltaRelPanel.TabCategory. The one-colour tab is there only when colour selection is available;
 * the multi-colour tab can be tapped only when it is enabled.
 */
public class PeltaRelTabCategoryAdapter extends ItemAdapter<PeltaRelTabCategoryAdapter.TabItem, PeltaRelTabCategoryAdapter.TabViewHolder> {

    /** Where the panel shows: on the live camera, on a 16:9 (wide) live camera, or in video mode. */
    public enum Mode {
        LIVE, LIVE_16_9, VIDEO
    }

    /** Shared by every tab strip: the hair panel sets it before it lays the strip out. */
    private static Mode mode = Mode.LIVE;

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<TabViewHolder> {
        TAB {
            @Override
            public TabViewHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_feature_room_tab_item, parent, false));
            }
        }
    }

    public PeltaRelTabCategoryAdapter(Activity activity, Mode mode, boolean isColorSelectionAvailable, boolean isMultiColorTabEnable) {
        super(activity, Collections.singletonList(ViewType.TAB));
        setMode(mode);
        List<TabItem> items = new ArrayList<>();
        if (isColorSelectionAvailable) {
            items.add(new TabItem(PeltaRelPanel.TabCategory.ONE_COLOR, true));
        }
        items.add(new TabItem(PeltaRelPanel.TabCategory.OMBRE, true));
        items.add(new TabItem(PeltaRelPanel.TabCategory.MULTI_COLOR, isMultiColorTabEnable));
        replaceItems(items);
    }

    public static void setMode(Mode newMode) {
        mode = newMode;
    }

    /** Selects the tab of that category; a category the strip does not show clears the selection. */
    public final void selectCategory(PeltaRelPanel.TabCategory category) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getCategory() == category) {
                setSelectedPosition(i);
                return;
            }
        }
        clearSelection();
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position));
    }

    @StringRes
    static int textOf(PeltaRelPanel.TabCategory category) {
        switch (category) {
            case OMBRE:
                return R.string.hair_dye_tab_ombre;
            case MULTI_COLOR:
                return R.string.hair_dye_multicolor;
            default:
                return R.string.hair_dye_multi_color_category_one_color;
        }
    }

    public static class TabItem implements ItemAdapter.Item {
        public final PeltaRelPanel.TabCategory category;
        public final boolean enabled;

        public TabItem(PeltaRelPanel.TabCategory category, boolean enabled) {
            this.category = category;
            this.enabled = enabled;
        }

        @NonNull
        public PeltaRelPanel.TabCategory getCategory() {
            return category;
        }
    }

    public static class TabViewHolder extends SelectableAdapter.SelectableViewHolder {
        public final TextView tabTextView;
        private boolean enabled = true;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            tabTextView = (TextView) findChildView(R.id.tabText);
        }

        public void bind(TabItem item) {
            enabled = item.enabled;
            itemView.setEnabled(enabled);
            tabTextView.setText(textOf(item.getCategory()));
        }

        @Override
        public boolean canSelect() {
            return enabled;
        }
    }
}
