/*
 * A flat, non-expandable menu row that adds an ad label, a try badge and a "new" badge to the base
 * binding. It picks one of three layouts from the icon and the useNewLayout flag. The badges
 * depend on the StateProvider plus app-wide checks: IAPInfo premium state, PackageUtils.isYmk()
 * and the store from StoreProvider. The short constructors pass UNDEFINED modes, panel NONE, the
 * old layout and a null provider, which the base replaces with the default, so those rows show
 * neither the try nor the new badge.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;
import eu.davidea.flexibleadapter.items.IFlexible;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PlainMenuItem extends MakeupMenuItem<PlainMenuItem.MenuViewHolder> {
    /**
     * Drives the ad label: VISIBLE when true, otherwise INVISIBLE, which keeps its space.
     */
    public final boolean showAd;

    public PlainMenuItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, MakeupMode makeupMode, BeautyMode beautyMode, boolean showAd, MakeupMenuBottomToolbar.PanelType p, boolean useNewLayout, final StateProvider stateProvider) {
        super(iconRes, titleRes, clickListener, makeupMode, beautyMode, ItemSubType.NONE, p, useNewLayout, stateProvider);
        this.showAd = showAd;
    }

    /** A top-level mode row of the photo-edit toolbar (Looks): no beauty mode, panel type or ad badge. */
    public PlainMenuItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, MakeupMode makeupMode) {
        this(iconRes, titleRes, clickListener, makeupMode, BeautyMode.UNDEFINED, false, MakeupMenuBottomToolbar.PanelType.NONE, false, null);
    }

    /** A promotion row of the photo-edit toolbar (another app), with or without the ad badge. */
    public PlainMenuItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, boolean showAd) {
        this(iconRes, titleRes, clickListener, MakeupMode.UNDEFINED, BeautyMode.UNDEFINED, showAd, MakeupMenuBottomToolbar.PanelType.NONE, false, null);
    }

    /**
     * The cast requires other to be a PlainMenuItem, and only the title resource is compared.
     */
    @Override
    public boolean shouldNotifyChange(IFlexible other) {
        MakeupMenuItem o = (PlainMenuItem) other;
        return getTitleRes() != o.getTitleRes();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MenuViewHolder holder, int position, List payLoads) {
        // Runs the base binding first; adText, tryIcon and newIcon are then used without null
        // checks, so every layout from getLayoutRes must contain them.
        super.bindViewHolder(adapter, holder, position, payLoads);
        holder.itemView.setActivated(selected);
        holder.icon.setImageResource(getIconRes());
        holder.title.setText(getTitleRes());
        holder.adText.setVisibility(showAd ? View.VISIBLE : View.INVISIBLE);
        // The try icon needs the try flag, no purchase reported by IAPInfo, PackageUtils.isYmk() and a
        // non-China store.
        holder.tryIcon.setVisibility(shouldShowTryIcon() ? View.VISIBLE : View.GONE);

        // Replaces the newIconVisibility value that the base bind applied with the state-provider
        // check.
        holder.newIcon.setVisibility(shouldShowNewIcon() ? View.VISIBLE : View.GONE);

        if (getBeautyMode() == BeautyMode.ANIMATION) {
            int drawableResourceId = R.drawable.btn_animation_n;

            Glide.with(com.torletro.youcammakeup.Globals.getAppContext())
                    .asGif()
                    .load(drawableResourceId)
                    .apply(
                            new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(drawableResourceId)
                    ).into(holder.icon);
        } else {
            holder.icon.setImageResource(getIconRes());
        }

        final Drawable drawable = holder.icon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable animation = (AnimationDrawable) drawable;
            if (!animation.isRunning()) {
                animation.setVisible(true, true);
                animation.start();
            }
        }

        // When both the red dot and the try badge show, the dot's end margin becomes t1dp; the
        // change is made in place on the existing layout params.
        if (redDotVisibility == View.VISIBLE && shouldShowTryIcon()) {
            ((ViewGroup.MarginLayoutParams) holder.redDot.getLayoutParams()).setMarginEnd(ResourceUtils.getDimensionPixels(R.dimen.t1dp));
        }
    }

    @Override
    public MenuViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MenuViewHolder(view, adapter);
    }

    public final boolean shouldShowNewIcon() {
        return isExpandableEnabled() && PackageUtils.isYmk();
    }

    /**
     * All four checks must pass. For example, with try enabled but a premium purchase reported,
     * the badge is hidden.
     */
    public final boolean shouldShowTryIcon() {
        return isTryEnabled()
                && !IAPInfo.getInstance().isPremium()
                && PackageUtils.isYmk()
                && !StoreProvider.CURRENT.isChina();
    }

    public final boolean isExpandableEnabled() {
        return stateProvider.isExpandable();
    }

    public final boolean isTryEnabled() {
        return stateProvider.isTryEnabled();
    }

    /**
     * The three detail icons always get the circle layout, whatever useNewLayout says. Any other
     * icon gets the new layout or the without-tint one.
     */
    @Override
    public int getLayoutRes() {
        final int iconRes = getIconRes();
        final boolean detailCircleStyle = iconRes == R.drawable.image_selector_mouse_teeth
                || iconRes == R.drawable.image_selector_face_contour
                || iconRes == R.drawable.image_selector_face_highlight;

        if (detailCircleStyle) {
            return R.layout.makeup_menu_item_detail_circle_without_tint;
        } else {
            if (useNewLayout) {
                return R.layout.makeup_menu_item_new;
            } else {
                return R.layout.makeup_menu_item_without_tint;
            }
        }
    }

    /**
     * Adds no views of its own; it exists as the holder type that PlainMenuItem and SubItem bind
     * against.
     */
    public static class MenuViewHolder extends MakeupMenuItem.MakeupMenuViewHolder {
        public MenuViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
        }
    }
}
