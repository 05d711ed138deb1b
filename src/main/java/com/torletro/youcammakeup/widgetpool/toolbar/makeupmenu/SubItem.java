/*
 * A child row shown under a MakeupGroupItem, carrying a layout type that controls the left and
 * right border hiders so adjacent children form one strip. The group sets the layout type in
 * updateLayoutTypes, and bind applies it through SubItemViewHolder.applyLayoutType. Bind then sets
 * the title style from selection and device language, and shows the try and new badges from the
 * StateProvider plus app-wide checks. getLayoutRes chooses among the emulation, new, detail-circle
 * and without-tint layouts.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.ISectionable;

import java.util.List;

public class SubItem extends MakeupMenuItem<SubItem.SubItemViewHolder> implements ISectionable<SubItem.SubItemViewHolder, MakeupGroupItem> {
    /**
     * The child's position within its group; applyLayoutType turns each value into a visibility
     * for the two border hiders.
     */
    public enum LayoutType {
        ONLY_ONE,
        FIRST,
        NORMAL,
        LAST,
        ;
    }

    /**
     * The parent group. Constructors that take a group set it, and the one that takes a
     * StateProvider leaves it null.
     */
    public MakeupGroupItem header;
    /**
     * Stays NORMAL, with both hiders visible, until the group's updateLayoutTypes changes it.
     */
    public LayoutType layoutType = LayoutType.NORMAL;

    // When set, the emulation layout is used and the title text style is left untouched.
    private boolean emulationRemoval = false;

    public void setLayoutType(@NonNull final LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * The makeup mode comes from beautyMode.getMakeupMode(), so beautyMode must be non-null; the
     * null provider is replaced by the base default.
     */
    public SubItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, BeautyMode beautyMode, MakeupGroupItem group, ItemSubType itemSubType, MakeupMenuBottomToolbar.PanelType p) {
        super(iconRes, titleRes, clickListener, beautyMode.getMakeupMode(), beautyMode, p, null);
        setHeader(group);
    }

    /**
     * The only constructor that takes a StateProvider and a layout flag; it sets no header.
     */
    public SubItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, BeautyMode beautyMode, ItemSubType itemSubType, MakeupMenuBottomToolbar.PanelType p, boolean useNewLayout, StateProvider stateProvider) {
        super(iconRes, titleRes, clickListener, beautyMode.getMakeupMode(), beautyMode, itemSubType, p, useNewLayout, stateProvider);
    }

    /**
     * A row inside group as the photo-edit toolbar builds it: no panel type of its own (NONE), the
     * row found again by beauty mode.
     */
    public SubItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, BeautyMode beautyMode, MakeupGroupItem group) {
        this(iconRes, titleRes, clickListener, beautyMode, group, ItemSubType.NONE);
    }

    /** As above, for the rows told apart by sub type (contour and highlight share FACE_CONTOUR). */
    public SubItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, BeautyMode beautyMode, MakeupGroupItem group, ItemSubType itemSubType) {
        super(iconRes, titleRes, clickListener, beautyMode.getMakeupMode(), beautyMode, itemSubType, MakeupMenuBottomToolbar.PanelType.NONE, false, null);
        setHeader(group);
    }

    /**
     * Returns false here; bind shows the expandable dot and narrows its margin only when this is
     * true.
     */
    public boolean shouldShowExpandableDot() {
        return false;
    }

    /**
     * A China store hides the badge first. Otherwise the badge needs both PackageUtils.isYmk() and
     * the expandable flag.
     */
    private boolean shouldShowNewIcon() {
        return StoreProvider.CURRENT.isChina() ? false : PackageUtils.isYmk() && isExpandableEnabled();
    }

    private boolean isExpandableEnabled() {
        return stateProvider.isExpandable();
    }

    private boolean isTryEnabled() {
        return stateProvider.isTryEnabled();
    }

    private boolean shouldShowTryIcon() {
        return isTryEnabled()
                && !IAPInfo.getInstance().isPremium()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, SubItemViewHolder holder, int position, List list) {
        // Base binding runs first, then the layout type, so the hiders reflect the tag set by the
        // group.
        super.bindViewHolder(adapter, holder, position, list);
        holder.applyLayoutType(layoutType);

        if (emulationRemoval) {
            // Do nothing for emulation item
        } else {
            if (Value.getDeviceLanguage().contains("ja")) { // Japanese uses the smaller text style
                holder.title.setTextAppearance(holder.title.getContext(), selected ? R.style.EditBottomBarSmallerTextSubItemActivated : R.style.EditBottomBarSmallerTextSubItem);
            } else {
                holder.title.setTextAppearance(holder.title.getContext(), selected ? R.style.EditBottomBarTextSubItemActivated : R.style.EditBottomBarTextSubItem);
            }
        }

        // tryIcon2 and newIcon3 share their ids with the base holder's tryIcon and newIcon, so
        // these lines replace the visibilities the base bind set. tryIcon2 and expandableRedDot
        // are used without null checks.
        holder.tryIcon2.setVisibility(shouldShowTryIcon() ? View.VISIBLE : View.GONE);
        holder.expandableRedDot.setVisibility(shouldShowExpandableDot() ? View.VISIBLE : View.INVISIBLE);
        if (holder.newIcon3 != null) {
            holder.newIcon3.setVisibility(shouldShowNewIcon() ? View.VISIBLE : View.GONE);
        }
        if (shouldShowExpandableDot() && shouldShowTryIcon()) {
            ((ViewGroup.MarginLayoutParams) holder.expandableRedDot.getLayoutParams()).setMarginEnd(ResourceUtils.getDimensionPixels(R.dimen.t1dp));
        }
    }

    @Override
    public SubItemViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new SubItemViewHolder(view, adapter);
    }

    @Override
    public MakeupGroupItem getHeader() {
        return header;
    }

    @Override
    public void setHeader(MakeupGroupItem header) {
        this.header = header;
    }

    /**
     * Checked in order: the emulation flag wins over useNewLayout, which wins over the icon test.
     * For example, emulation with useNewLayout true gives the emulation layout.
     */
    @Override
    public int getLayoutRes() {
        int layoutId;
        if (emulationRemoval) {
            layoutId = R.layout.makeup_menu_sub_item_emulation;
        } else if (useNewLayout) {
            layoutId = R.layout.makeup_menu_sub_item;
        } else {
            final int iconRes = getIconRes();
            if (iconRes == R.drawable.image_selector_mouse_teeth
                    || iconRes == R.drawable.image_selector_face_contour
                    || iconRes == R.drawable.image_selector_face_highlight) {
                layoutId = R.layout.makeup_menu_sub_item_detail_circle;
            } else {
                layoutId = R.layout.makeup_menu_sub_item_without_tint;
            }
        }
        return layoutId;
    }

    /**
     * getLayoutRes reads this flag, so it must be set before the adapter asks for the layout; it
     * also stops bind from restyling the title.
     */
    public final void setEmulationRemovalLowerMenuLayoutPatch(final boolean emulationRemoval) {
        this.emulationRemoval = emulationRemoval;
    }

    /**
     * Extends PlainMenuItem.MenuViewHolder, so the base views are looked up as well.
     */
    public static final class SubItemViewHolder extends PlainMenuItem.MenuViewHolder {
        public View tryIcon2;
        public View expandableRedDot;
        public View newIcon3;
        public View leftBorderHider;
        public View rightBorderHider;

        public SubItemViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            leftBorderHider = itemView.findViewById(R.id.makeup_menu_sub_item_border_left_hider);
            rightBorderHider = itemView.findViewById(R.id.makeup_menu_sub_item_border_right_hider);
            tryIcon2 = itemView.findViewById(R.id.makeup_menu_try_icon);
            expandableRedDot = itemView.findViewById(R.id.makeup_menu_expandable_red_dot);
            newIcon3 = itemView.findViewById(R.id.makeup_menu_new_icon);
        }

        /**
         * The outer ends of a group get INVISIBLE hiders (the left of FIRST, the right of LAST,
         * both for ONLY_ONE), and every inner side gets a VISIBLE one. Both hiders are used
         * without null checks, so every sub-item layout must include them.
         */
        public void applyLayoutType(final LayoutType layoutType) {
            switch (layoutType) {
                case ONLY_ONE:
                    leftBorderHider.setVisibility(View.INVISIBLE);
                    rightBorderHider.setVisibility(View.INVISIBLE);
                    break;

                case FIRST:
                    leftBorderHider.setVisibility(View.INVISIBLE);
                    rightBorderHider.setVisibility(View.VISIBLE);
                    break;

                case NORMAL:
                    leftBorderHider.setVisibility(View.VISIBLE);
                    rightBorderHider.setVisibility(View.VISIBLE);
                    break;

                case LAST:
                    leftBorderHider.setVisibility(View.VISIBLE);
                    rightBorderHider.setVisibility(View.INVISIBLE);
                    break;

            }
        }
    }
}
