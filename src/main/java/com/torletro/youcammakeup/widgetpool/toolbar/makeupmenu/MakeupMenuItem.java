/*
 * Base for the selectable rows of the makeup menu. It stores a click listener, the makeup and
 * beauty modes, a sub type, a panel type and a StateProvider, and binds the parts every row
 * shares. Binding sets the activated state and a bold or normal title from the selected flag, and
 * loads the icon: a GIF through Glide for the animation mode, a plain resource otherwise. It then
 * starts any frame animation on the icon and applies the stored red-dot and new-icon visibilities.
 * Subclasses supply the layouts and view holders, call this binding first, then add their own
 * badges.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;
import eu.davidea.flexibleadapter.items.IFlexible;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class MakeupMenuItem<VH extends MakeupMenuItem.MakeupMenuViewHolder> extends MenuSelectableItem<VH> {
    /**
     * Supplies the flags behind the "new" and try badges; items ask it on every bind, so a changed
     * answer appears at the next rebind.
     */
    public interface StateProvider {
        boolean isExpandable();
        boolean isTryEnabled();
    }

    /**
     * Both flags false, so the badges that depend on them stay hidden.
     */
    public static class DefaultStateProvider implements StateProvider {
        @Override
        public boolean isExpandable() {
            return false;
        }

        @Override
        public boolean isTryEnabled() {
            return false;
        }
    }

    public boolean selected;
    /**
     * These hold View visibility constants, GONE by default, and bind applies them only to views
     * that exist in the layout.
     */
    public int newIconVisibility = View.GONE;
    public int redDotVisibility = View.GONE;

    public final View.OnClickListener clickListener;
    public final BeautyMode beautyMode;
    public final MakeupMode makeupMode;
    public final MakeupMenuBottomToolbar.PanelType panelType;
    public ItemSubType itemSubType = ItemSubType.NONE;
    public final boolean useNewLayout;
    /**
     * Never null, because the constructor puts a DefaultStateProvider in place of a null argument.
     */
    public final StateProvider stateProvider;

    /**
     * Short form: sub type NONE and the old layout.
     */
    public MakeupMenuItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, MakeupMode makeupMode, BeautyMode b, MakeupMenuBottomToolbar.PanelType p, final StateProvider stateProvider) {
        this(iconRes, titleRes, clickListener, makeupMode, b, ItemSubType.NONE, p, false, stateProvider);
    }

    public MakeupMenuItem(@DrawableRes int iconRes, @StringRes int titleRes, View.OnClickListener clickListener, MakeupMode makeupMode, BeautyMode bMode, ItemSubType subType, MakeupMenuBottomToolbar.PanelType p, boolean useNewLayout, final StateProvider stateProvider) {
        super(iconRes, titleRes);
        this.clickListener = clickListener;
        this.makeupMode = makeupMode;
        this.beautyMode = bMode;
        this.itemSubType = subType;
        this.panelType = p;
        this.useNewLayout = useNewLayout;
        this.stateProvider = (stateProvider != null) ? stateProvider : new DefaultStateProvider();
    }

    /**
     * Only a different title resource makes the adapter rebind this row; other must be a
     * MakeupMenuItem or the cast throws.
     */
    @Override
    public boolean shouldNotifyChange(IFlexible other) {
        MakeupMenuItem o = (MakeupMenuItem) other;
        return getTitleRes() != o.getTitleRes();
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payLoads) {
        super.bindViewHolder(adapter, holder, position, payLoads);
        holder.itemView.setActivated(selected);
        holder.title.setText(getTitleRes());
        holder.title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // The same drawable serves as placeholder, so the view shows it before Glide finishes
        // loading the GIF.
        if (beautyMode == BeautyMode.ANIMATION) {
            Glide.with(com.torletro.youcammakeup.Globals.getAppContext()).asGif().load(R.drawable.btn_animation_n).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.btn_animation_n)).into(holder.icon);
        } else {
            holder.icon.setImageResource(getIconRes());
        }
        // A frame animation is started only if it is not already running; setVisible(true, true)
        // restarts it from its first frame.
        final Drawable drawable = holder.icon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            final AnimationDrawable animation = (AnimationDrawable) drawable;
            if (!animation.isRunning()) {
                animation.setVisible(true, true);
                animation.start();
            }
        }
        if (holder.redDot != null) {
            holder.redDot.setVisibility(redDotVisibility);
        }
        if (holder.newIcon != null) {
            holder.newIcon.setVisibility(newIconVisibility);
        }
    }

    public BeautyMode getBeautyMode() {
        return beautyMode;
    }

    public ItemSubType getItemSubType() {
        return itemSubType;
    }

    public MakeupMenuBottomToolbar.PanelType getPanelType() {
        return panelType;
    }

    /**
     * The listener receives a null view, so listeners triggered this way must not use their view
     * argument.
     */
    public void performClick() {
        clickListener.onClick(null);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setNewIconVisibility(int newIconVisibility) {
        this.newIconVisibility = newIconVisibility;
    }

    public void setRedDotVisibility(int redDotVisibility) {
        this.redDotVisibility = redDotVisibility;
    }

    /**
     * Each child view is looked up once by id, and any of them may be null when the layout lacks
     * it; that is why bind checks redDot and newIcon.
     */
    public static class MakeupMenuViewHolder extends FlexibleViewHolder {
        public TextView adText;
        public TextView title;
        public ImageView icon;
        public View redDot;
        public View tryIcon;
        public View newIcon;

        public MakeupMenuViewHolder(final View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            icon = (ImageView) itemView.findViewById(R.id.makeup_menu_item_icon);
            title = (TextView) itemView.findViewById(R.id.makeup_menu_item_title);
            adText = (TextView) itemView.findViewById(R.id.makeup_menu_item_ad);
            redDot = itemView.findViewById(R.id.makeup_menu_red_dot);
            tryIcon = itemView.findViewById(R.id.makeup_menu_try_icon);
            newIcon = itemView.findViewById(R.id.makeup_menu_new_icon);
        }
    }
}
