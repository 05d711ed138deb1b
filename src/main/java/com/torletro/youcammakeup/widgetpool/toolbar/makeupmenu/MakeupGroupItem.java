/*
 * Models one collapsible header row of a FlexibleAdapter-driven makeup menu, and owns the SubItem
 * rows shown under it when it is expanded. addSubItem records each child in the local subItems
 * list, re-tags the children's border layout types, then passes the child to the library's
 * expandable list. Binding switches the header between two looks: collapsed shows the icon, the
 * title and optional badges, and expanded shows a back button with narrower margins. A tap goes
 * either to the holder's own expand/collapse handling or to a GroupClickListener, and the row is
 * styled as active when its makeup mode matches the one held by the StatusManager singleton.
 */
package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Objects;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.MakeupMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.flexibleadapter.items.AbstractExpandableItem;

public final class MakeupGroupItem extends AbstractExpandableHeaderItem<MakeupGroupItem.GroupViewHolder, SubItem> {
    /**
     * Set once in the static block from the class object's hash code, so every group row reports
     * the same view type to the adapter.
     */
    public static final int viewType;

    /**
     * Static accessor used by the tap handler in bindViewHolder; it returns null until a listener
     * is given, and that handler checks for null.
     */
    public static GroupClickListener getClickListener(final MakeupGroupItem item) {
        return item.clickListener;
    }

    /**
     * Depends only on the state provider's expandable flag and PackageUtils.isYmk();
     * bindViewHolder also hides the badge while the row is expanded.
     */
    private boolean shouldShowNewIcon() {
        return isExpandableEnabled() && PackageUtils.isYmk();
    }

    private boolean isExpandableEnabled() {
        return stateProvider.isExpandable();
    }

    /**
     * Called for taps on a collapsed header with the holder's adapter position, the holder and
     * this item, so the caller decides what the tap does.
     */
    public interface GroupClickListener {
        void onClick2(int pos, ExpandableViewHolder holder, MakeupGroupItem mgi);
    }

    static {
        viewType = MakeupGroupItem.class.hashCode();
    }

    /**
     * Kept alongside the library's own child list so updateLayoutTypes can find the first and last
     * children; only addSubItem adds to it.
     */
    public final List<SubItem> subItems = new ArrayList<>();
    @DrawableRes
    public final int iconRes;
    @StringRes
    public final int titleRes;
    public final MakeupMode makeupMode;
    public final YMKSavingPageEvent.Operation operation;
    /**
     * Not final so the four-argument constructor can leave it null and setGroupClickListener can
     * fill it in later.
     */
    public GroupClickListener clickListener;
    /**
     * A flag separate from the library's isExpanded(); bindViewHolder shows the red dot only when
     * this flag is true and the row is currently collapsed.
     */
    public boolean expanded;
    public MakeupMenuItem.StateProvider stateProvider;

    /**
     * The row starts collapsed, selectable and not draggable. stateProvider must be non-null,
     * because this constructor keeps it as given and bindViewHolder calls it through
     * shouldShowNewIcon; the shorter constructor passes a DefaultStateProvider.
     */
    public MakeupGroupItem(@DrawableRes int iconRes, @StringRes int titleRes, MakeupMode makeupMode, YMKSavingPageEvent.Operation ops, GroupClickListener clickListener, final MakeupMenuItem.StateProvider stateProvider) {
        super();

        this.titleRes = titleRes;
        this.iconRes = iconRes;
        setExpanded(false);
        setSelectable(true);
        setDraggable(false);
        this.makeupMode = makeupMode;
        this.operation = ops;
        this.clickListener = clickListener;
        this.stateProvider = stateProvider;
    }

    /**
     * The photo-edit toolbar's form: the group listener is handed in afterwards through
     * setGroupClickListener, and the badges use the default state provider.
     */
    public MakeupGroupItem(@DrawableRes int iconRes, @StringRes int titleRes, MakeupMode makeupMode, YMKSavingPageEvent.Operation ops) {
        this(iconRes, titleRes, makeupMode, ops, null, new MakeupMenuItem.DefaultStateProvider());
    }

    public void setGroupClickListener(GroupClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    /**
     * Re-tagging after each add moves the previous last child back to NORMAL. Adding A and then B
     * leaves A as FIRST and B as LAST. The return value is whatever the library's addSubItem
     * returns.
     */
    public AbstractExpandableItem addSubItem(SubItem subItem) {
        subItems.add(subItem);
        updateLayoutTypes();
        return super.addSubItem(subItem);
    }

    /**
     * A non-empty payload marks a partial refresh, so icon and title keep their earlier binding;
     * everything after the if/else runs on every bind because it depends on the expansion state.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, GroupViewHolder holder, int position, List payLoads) {
        if (!payLoads.isEmpty()) {
            Log.d(MakeupGroupItem.class.getSimpleName(), "GroupItem Payload " + payLoads + " - " + titleRes);
        } else {
            Log.d(MakeupGroupItem.class.getSimpleName(), "GroupItem NoPayload - " + titleRes);
            holder.icon.setImageResource(iconRes);
            holder.title.setText(titleRes);
        }
        // Expanded rows get a visible back button with t6dp side margins. Collapsed rows keep it
        // INVISIBLE, still taking space, with t16dp margins.
        holder.backButton.setVisibility(isExpanded() ? View.VISIBLE : View.INVISIBLE);
        final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.backButton.getLayoutParams();
        final int margin = ResourceUtils.getDimensionPixels(isExpanded() ? R.dimen.t6dp : R.dimen.t16dp);
        marginLayoutParams.setMargins(margin, 0, margin, 0);
        holder.backButton.setLayoutParams(marginLayoutParams);

        holder.icon.setVisibility(isExpanded() ? View.INVISIBLE : View.VISIBLE);
        holder.title.setVisibility(isExpanded() ? View.INVISIBLE : View.VISIBLE);
        holder.redDot.setVisibility((expanded && !isExpanded()) ? View.VISIBLE : View.INVISIBLE);
        // GONE, so it takes no space, whenever the badge is off or the row is expanded.
        holder.newIcon.setVisibility(!shouldShowNewIcon() || isExpanded() ? View.GONE : View.VISIBLE);

        // The title style and the content view's activated state both follow whether this group's
        // mode is the current one.
        final boolean isCurrent = isCurrentMode();
        holder.title.setTextAppearance(holder.title.getContext(), isCurrent ? R.style.EditBottomBarItemTextActivated : R.style.EditBottomBarItemText);
        holder.getContentView().setActivated(isCurrent);
        // A new listener on each bind reads the holder's current position; when expanded, a tap goes to the
        // holder's own click handling, when collapsed to the group listener.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded()) {
                    holder.onClick(holder.itemView);
                } else {
                    if (getClickListener(MakeupGroupItem.this) != null) {
                        getClickListener(MakeupGroupItem.this).onClick2(holder.getAdapterPosition(), holder, MakeupGroupItem.this);
                    }
                }
            }
        });
    }

    @Override
    public GroupViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new GroupViewHolder(view, adapter);
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public YMKSavingPageEvent.Operation getOperation() {
        return operation;
    }

    /**
     * Compares by reference against the mode currently held by the StatusManager singleton.
     */
    public final boolean isCurrentMode() {
        return makeupMode == StatusManager.getInstance().getMakeupMode();
    }

    /**
     * Every child is reset to NORMAL first so an old FIRST or LAST tag cannot remain. One child
     * ends as ONLY_ONE, and three children end as FIRST, NORMAL, LAST. An empty list returns
     * without changes.
     */
    public final void updateLayoutTypes() {
        if (subItems.isEmpty()) {
            return;
        }

        for (SubItem subItem : subItems) {
            subItem.setLayoutType(SubItem.LayoutType.NORMAL);
        }

        final SubItem firstItem = subItems.get(0);
        final SubItem lastItem = subItems.get(subItems.size() - 1);
        // Identity check: with a single child, the first and last entries are the same object.
        if (firstItem == lastItem) {
            firstItem.setLayoutType(SubItem.LayoutType.ONLY_ONE);
        } else {
            firstItem.setLayoutType(SubItem.LayoutType.FIRST);
            lastItem.setLayoutType(SubItem.LayoutType.LAST);
        }
    }

    public static class GroupViewHolder extends ExpandableViewHolder {
        public RelativeLayout layout;
        public ImageView icon;
        public TextView title;
        public View redDot;
        public View backButton;
        public View newIcon;

        public GroupViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter, true);

            layout = (RelativeLayout) view.findViewById(R.id.makeup_menu_layout);
            icon = (ImageView) view.findViewById(R.id.makeup_menu_expandable_image);
            redDot = view.findViewById(R.id.makeup_menu_expandable_red_dot);
            backButton = view.findViewById(R.id.makeup_menu_expandable_back_btn);
            title = (TextView) view.findViewById(R.id.makeup_menu_expandable_title);
            newIcon = view.findViewById(R.id.makeup_menu_expandable_new_icon);
        }

        /**
         * A click or long click may collapse the row, and a click is not passed on to a parent
         * item.
         */
        @Override
        public boolean isViewCollapsibleOnClick() {
            return true;
        }

        @Override
        public boolean isViewCollapsibleOnLongClick() {
            return true;
        }

        @Override
        public boolean shouldNotifyParentOnClick() {
            return false;
        }
    }

    /**
     * Only titleRes and iconRes count, so two groups with the same title and icon are equal
     * whatever their mode, operation or children; hashCode uses the same two fields to stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MakeupGroupItem)) {
            return false;
        }
        MakeupGroupItem other = (MakeupGroupItem) o;
        return this.titleRes == other.titleRes && this.iconRes == other.iconRes;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(titleRes, iconRes);
    }

    /**
     * The layout must contain every id that GroupViewHolder looks up, and bindViewHolder uses
     * those views without null checks.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.makeup_menu_expandable_item;
    }
}
