/*
 * Shows the live makeup categories as a clickable list. On activity creation it fetches the
 * categories the camera unit offers and keeps only those in allCategories, in that fixed order,
 * each as an item bound to an icon and a label. A click goes through the screen's throttler. It
 * then hands the category to cameraUnit.selectCategory, after restoring pending queued downloads
 * in the lip color case. The static menuVisible flag is shared by every instance, and
 * setMenuVisible changes it and rebinds the list.
 */
package com.torletro.youcammakeup.camera;

import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.BLUSH;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.CONTOUR;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.EYELASHES;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.EYE_BROW;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.EYE_CONTACT;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.EYE_LINER;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.EYE_SHADOW;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.FOUNDATION;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.HIGHLIGHT;
import static com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory.LIP_COLOR;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.camera.LiveCategoryCtrl.LiveCategory;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.ralmevik.camerapalette.CameraTheme;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.ymk.model.BeautyMode;

import com.pf.common.rx.ErrorHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import live.fragment.LiveBaseFragment;

import eu.davidea.viewholders.FlexibleViewHolder;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contains menu for live makeup categories
 */
public class LiveMakeupMenuFragment extends LiveBaseFragment implements FlexibleAdapter.OnItemClickListener {
    /**
     * Static, so every instance shares it; isMakeupMenuVisible reads it.
     */
    public static boolean menuVisible = false;
    /**
     * Set in onCreateView, which runs before onActivityCreated, so setupMenu can look up the
     * recycler in it.
     */
    public View menuView;
    public RecyclerView recyclerView;
    public FlexibleAdapter<LiveCategoryItem> flexAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuView = inflater.inflate(R.layout.panel_live_cam_makeup_menu, container, false);
        return menuView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupMenu();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.UNDEFINED;
    }

    /**
     * Fixes the order and the set of categories the menu can show; categories the source offers
     * but that are not listed here are dropped.
     */
    public final static List<LiveCategory> allCategories = ImmutableList.of(
            FOUNDATION,
            BLUSH,
            LIP_COLOR,
            EYE_LINER,
            EYELASHES,
            EYE_SHADOW,
            EYE_BROW,
            EYE_CONTACT,
            CONTOUR,
            HIGHLIGHT
    );

    /**
     * Returns early when the activity or fragment condition fails. Categories are fetched only
     * when no items exist yet, and the result arrives asynchronously, so the adapter built below
     * may start with the earlier list.
     */
    private void setupMenu() {
        if (!ConditionalGuards.allOf(
                ConditionalGuards.activityCondition(getActivity())
                , ConditionalGuards.fragmentCondition(this)
        ).isSatisfied()) {
            return;
        }


        if (CollectionUtils.isCollectionEmpty(categoryItems)) {
            final List<LiveCategory> available = Lists.newArrayList(allCategories);
            // The subscription is handed to supportHelper along with the screen's other
            // disposables.
            supportHelper.addDisposable(cameraUnit.getCategories().subscribe((List<LiveCategory> cats) -> {
                        // retainAll keeps allCategories' order. If the source offers [LIP_COLOR,
                        // BLUSH, HAIR], the menu shows BLUSH then LIP_COLOR, and HAIR is dropped.
                        available.retainAll(cats);
                        setCategories(available);
                    }
                    , ErrorHandler.DEFAULT));
        }

        // Built with categoryItems as they stand now; a list fetched later reaches the adapter
        // through setCategories' updateDataSet.
        flexAdapter = new FlexibleAdapter<>(categoryItems);
        flexAdapter.addListener(this);
        recyclerView = menuView.findViewById(R.id.live_makeup_menu_recycler_view);
        if (menuVisible) {
        }
        recyclerView.setBackgroundColor(0x7FFFF7F9);    // TODO refactor this magical number
        recyclerView.setAdapter(flexAdapter);
    }

    @Override
    public View getAnimatedView() {
        // Null until onCreateView has inflated the menu.
        return menuView != null ? menuView.findViewById(R.id.live_makeup_menu_recycler_view) : null;
    }

    @Override
    public void onCameraReset() {
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
    }

    @Override
    public boolean onItemClick(View view, int position) {
        // The click goes through the screen's click throttle, so the category is selected only
        // when the throttle allows the click.
        supportHelper.getThrottler()
                .throttleClickListener(v -> LiveMakeupMenuFragment.this.onCategoryClick(position, v)).onClick(view);
        // Returns false whether or not the throttle let the click through.
        return false;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Returns -1 for categories with no menu icon, such as EFFECTS; bindViewHolder treats -1 as no
     * image.
     */
    @DrawableRes
    public final int getIconRes(LiveCategory category) {
        switch (category) {
            case LIP_COLOR:
                return R.drawable.icon_makeup_lipcolor;
            case EYE_CONTACT:
                return R.drawable.icon_makeup_eyecolor;
            case EYE_SHADOW:
                return R.drawable.icon_makeup_eyeshadow;
            case EYE_LINER:
                return R.drawable.icon_makeup_eyeliner;
            case BLUSH:
                return R.drawable.icon_makeup_blush;
            case FOUNDATION:
                return R.drawable.icon_makeup_foundation;
            case EYE_BROW:
                return R.drawable.icon_makeup_eyebrow;
            case EYELASHES:
            case MASCARA:
                return R.drawable.icon_makeup_eyelashes;
            case CONTOUR:
                return R.drawable.image_selector_face_contour;
            case HIGHLIGHT:
                return R.drawable.image_selector_face_highlight;
            default:
                return -1;
        }

    }

    /**
     * Falls back to an empty string for categories without a label.
     */
    @StringRes
    public final int getLabelRes(LiveCategory category) {
        switch (category) {
            case EFFECTS:
                return R.string.bottomToolBarTab_EFFECTS;
            case LOOKS:
                return R.string.bottomToolBarTab_LOOKS;
            case HAIR:
                return R.string.bottomToolBarTab_HAIR;
            case FOUNDATION:
                return R.string.beautifier_skin_whiten;
            case BLUSH:
                return R.string.beautifier_complexion;
            case EYE_LINER:
                return R.string.beautifier_eye_lines;
            case EYE_SHADOW:
                return R.string.beautifier_eye_shadow;
            case EYE_BROW:
                return R.string.beautifier_eye_brow;
            case EYE_CONTACT:
                return R.string.beautifier_eye_contact;
            case MASCARA:
                return R.string.eyelashes_category_mascara;
            case EYELASHES:
                return R.string.beautifier_eye_lashes;
            case LIP_COLOR:
                return R.string.beautifier_lip_stick;
            case HAIR_COLOR:
                return R.string.beautifier_hair_color;
            case CONTOUR:
                return R.string.beautifier_face_contour;
            case HIGHLIGHT:
                return R.string.beautifier_face_highlight;
            default:
                return R.string.empty_string;
        }
    }

    /**
     * position indexes categoryItems, which must match the adapter's rows; setCategories keeps
     * them in step by giving both the same list.
     */
    public final void onCategoryClick(int position, View v) {
        final LiveCategoryItem item = categoryItems.get(position);
        LiveCategory category = item.getCategory();
        if (category == LiveCategory.LIP_COLOR) {
            QueuedDownloadHelper.restorePending(QueuedDownloadHelper.QueueSourceCategory.LIVE_LIP_COLOR);
        }
        this.cameraUnit.selectCategory(category);
    }

    public final class LiveCategoryViewHolder extends FlexibleViewHolder {
        public final ImageView image;
        public final TextView name;

        public LiveCategoryViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            // This is how we access the widgets in the item row
            image = view.findViewById(R.id.liveMakeupImage);
            name = view.findViewById(R.id.liveMakeupName);
        }
    }

    /**
     * Two items are equal exactly when their categories are equal, and hashCode uses the category
     * alone to match.
     */
    public final class LiveCategoryItem extends AbstractFlexibleItem<LiveCategoryViewHolder> {
        final public LiveCategory category;

        public LiveCategoryItem(LiveCategory skuCat) {
            this.category = skuCat;
        }

        @Override
        @LayoutRes
        public int getLayoutRes() {
            return R.layout.unit_live_makeup_menu_item;
        }

        @Override
        public LiveCategoryViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new LiveCategoryViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LiveCategoryViewHolder holder, int position, List<Object> payloads) {
            // A -1 icon clears the image, so a recycled holder does not keep an old icon.
            if (getIconRes(getCategory()) != -1) {
                holder.image.setImageResource(getIconRes(getCategory()));
            } else {
                holder.image.setImageDrawable(null);
            }

            ImageView icon = holder.image;
            LiveCategory cat = getCategory();
            // Selection is read from the row's activated state, which is set outside this binding.
            boolean isSelected = holder.itemView.isActivated();

            // HIGHLIGHT and CONTOUR always use the theme's detail styling. Any other selected
            // category, FOUNDATION included, gets the selected filter. Unselected FOUNDATION uses
            // the theme styling, and every other unselected category gets the plain filter.
            if (cat == HIGHLIGHT || cat == CONTOUR) {
                CameraTheme.detail(icon, isSelected);
            } else if (isSelected) {
                icon.setColorFilter(-1020791);
            } else if (cat != FOUNDATION) {
                icon.setColorFilter(-6082224);
            } else {
                CameraTheme.detail(icon, isSelected);
            }

            holder.name.setText(getLabelRes(getCategory()));
        }

        public LiveCategory getCategory() {
            return category;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            LiveCategoryItem that = (LiveCategoryItem) o;
            return category == that.category;
        }

        @Override
        public int hashCode() {
            return Objects.hash(category);
        }
    }

    /**
     * Null until setCategories first runs.
     */
    public List<LiveCategoryItem> categoryItems;

    /**
     * Builds a new item list on each call and swaps it into the adapter once the adapter exists;
     * before then setupMenu builds the adapter from this list.
     */
    public void setCategories(List<LiveCategory> liveCategories) {
        categoryItems = new ArrayList<>();
        for (LiveCategory cat : liveCategories) {
            categoryItems.add(new LiveCategoryItem(cat));
        }
        if (flexAdapter != null) {
            flexAdapter.updateDataSet(categoryItems, false);
        }
    }

    public static boolean isMakeupMenuVisible() {
        return menuVisible;
    }

    /**
     * Writes the static flag for all instances, then reapplies the background and rebinds every
     * row; each view step is skipped while that view does not exist.
     */
    public void setMenuVisible(boolean menuVisible) {
        LiveMakeupMenuFragment.menuVisible = menuVisible;
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(0x7FFFF7F9);    // TODO refactor this magical number
        }
        if (flexAdapter != null) {
            flexAdapter.notifyDataSetChanged();
        }
    }
}
