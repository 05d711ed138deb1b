package com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

/**
 * The sub-item strip of a strength panel (one tab per feature part, e.g. forehead lines / eye wrinkles): a tab
 * is an icon and a name; an entry without a name is a divider. In no-face mode the tabs are disabled and none
 * shows as selected; an applied checker marks the tabs whose part has a value with a dot.
 */
public class ReshapeSubItemAdapter extends ItemAdapter<ReshapeSubItemAdapter.SubItem, ReshapeSubItemAdapter.SubItemViewHolder> {

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<SubItemViewHolder> {
        ITEM {
            @Override
            public SubItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new SubItemViewHolder(inflater.inflate(R.layout.reshape_sub_item, parent, false));
            }
        },
        DIVIDER {
            @Override
            public SubItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new SubItemViewHolder(inflater.inflate(R.layout.makeup_menu_divider_item, parent, false));
            }
        }
    }

    /** Tells whether a part already has a value (its tab then shows the dot). */
    public interface AppliedChecker {
        boolean isApplied(ItemSubType subType);
    }

    public final BeautyMode beautyMode;
    private List<Integer> itemWidths = Collections.emptyList();
    private boolean noFaceMode;
    private AppliedChecker appliedChecker;

    public ReshapeSubItemAdapter(@NonNull Activity activity, @NonNull List<? extends SubItem> items, BeautyMode beautyMode) {
        super(activity, Arrays.asList(ViewType.values()), items);
        this.beautyMode = beautyMode;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isDivider() ? ViewType.DIVIDER.ordinal() : ViewType.ITEM.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull SubItemViewHolder holder, int position) {
        // Widths are applied by position; positions past the list keep the layout's own width.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null) {
            if (holder.layoutWidth == null) {
                holder.layoutWidth = lp.width;
            }
            lp.width = position < itemWidths.size() ? itemWidths.get(position) : holder.layoutWidth;
        }
        super.onBindViewHolder(holder, position);
        final SubItem item = getItem(position);
        holder.itemView.setEnabled(!noFaceMode);
        if (!item.isDivider()) {
            holder.bind(item, appliedChecker != null && appliedChecker.isApplied(item.getSubType()));
        }
    }

    public SubItem getSubItem(int position) {
        return getItem(position);
    }

    /** Selects the tab at the position (= setSelectedPosition). */
    public void select(int position) {
        setSelectedPosition(position);
    }

    /** Without a face the tabs are disabled and none reads as selected. */
    public void setNoFaceMode(boolean noFaceMode) {
        this.noFaceMode = noFaceMode;
        setDisabled(noFaceMode);
        notifyDataSetChanged();
    }

    /** A tap on a tab goes to the listener; it returns whether the tap selects the tab. */
    public void setOnItemClickListener(SelectableAdapter.SelectionFilter listener) {
        setSelectFilter(ViewType.ITEM.ordinal(), listener);
    }

    /** The list is kept as given; it takes effect when the tabs are bound again. */
    public void setItemWidths(List<Integer> itemWidths) {
        this.itemWidths = itemWidths;
    }

    public void setAppliedChecker(AppliedChecker appliedChecker) {
        this.appliedChecker = appliedChecker;
        notifyDataSetChanged();
    }

    /** Rebinds every tab (names, icons, applied dots). */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public static class SubItem implements ItemAdapter.Item {
        @StringRes
        private final int nameRes;
        @DrawableRes
        private final int imageRes;
        private final ItemSubType subType;

        public SubItem(@StringRes int nameRes, @DrawableRes int imageRes, ItemSubType subType) {
            this.nameRes = nameRes;
            this.imageRes = imageRes;
            this.subType = subType;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getImageRes() {
            return imageRes;
        }

        public ItemSubType getSubType() {
            return subType;
        }

        /** Entries without a name (0 or -1) are the strip's dividers. */
        public boolean isDivider() {
            return nameRes <= 0;
        }
    }

    /** The same tab under the name the newer panels use. */
    public static class SubItem2 extends SubItem {
        public SubItem2(@StringRes int nameRes, @DrawableRes int imageRes, ItemSubType subType) {
            super(nameRes, imageRes, subType);
        }
    }

    public static class SubItemViewHolder extends SelectableAdapter.SelectableViewHolder {
        private final ImageView image;
        private final TextView name;
        private final View appliedDot;
        private Integer layoutWidth;

        public SubItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = findChildView(R.id.item_image);
            name = findChildView(R.id.item_name);
            appliedDot = findChildView(R.id.item_red_dot);
        }

        void bind(SubItem item, boolean applied) {
            if (image != null) {
                image.setImageResource(item.getImageRes());
            }
            if (name != null) {
                name.setText(item.getNameRes());
            }
            if (appliedDot != null) {
                appliedDot.setVisibility(applied ? View.VISIBLE : View.GONE);
            }
        }
    }
}
