/*
 * Backs a selectable product list: each row holds a ProductItem, is drawn by a ProductViewHolder,
 * and gets its ProductDisplayData through an AsyncCacheLoader that this adapter feeds as its cache
 * binder. onBindViewHolder sets the edit-mode buttons and the new icon straight from the item,
 * then asks the loader for the row's data. Until that data is shown the row has no preview action
 * and takes no touches; bindItemData then wires the cart, free-sample, more-info or preview button
 * to one of the adapter's numbered actions. Every button click and selection check goes through a
 * SelectionFilter stored on the holder. Edit mode is adapter-wide: selectAction enters it when any
 * item is purchasable, editAction leaves it, and each change rebinds all rows.
 */
package app.pattern;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.google.common.annotations.Beta;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.LocalizedString;

import com.bumptech.glide.signature.ObjectKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses choose the concrete item, holder and display-data types; VH_DATA is what the loader
 * builds per position and hands back to showData. editAction and selectAction read infoAction,
 * buyAction and editModeAction at the moment they run. The other actions are copied into a holder
 * when it is bound, so a change takes effect on that row's next bind. checkedAction is copied only
 * when the holder is created.
 */
@UiThread
public abstract class ProductListAdapter<ITEM extends ProductListAdapter.ProductItem, VH extends ProductListAdapter.ProductViewHolder, VH_DATA extends ProductListAdapter.ProductDisplayData> extends ItemAdapter<ITEM, VH> implements AsyncCacheLoader.CacheBinder<VH, VH_DATA> {
    /**
     * Given to the close button of purchasable rows while in edit mode (see bindButtons).
     */
    public SelectionFilter primaryAction;
    /**
     * Copied into each holder's checkedAction at creation; by default it disables the row's item
     * through onItemDismissed and reports no match.
     */
    public SelectionFilter dismissAction;
    /**
     * Outside edit mode this is each row's purchasedAction, which canDeselect tests; it is built
     * once in the constructor around this adapter.
     */
    public final SelectionFilter selectAction;
    /**
     * Given to a selected row's free-sample button when its display data has hasDiscount set.
     */
    public SelectionFilter thirdAction;
    /**
     * Given to a selected row's more-info button when its display data has hasBadge set.
     */
    public SelectionFilter fourthAction;
    /**
     * Given to a selected row's preview button when its display data has hasNew set.
     */
    public SelectionFilter fifthAction;
    /**
     * Given to a selected row's cart button when its display data has freeSample set.
     */
    public SelectionFilter secondaryAction;
    /**
     * Run by editAction right after edit mode is switched off.
     */
    public SelectionFilter infoAction;
    /**
     * Run by selectAction after edit mode is switched on and editModeAction has run.
     */
    public SelectionFilter buyAction;
    /**
     * Adapter-wide flag; change it through setEditMode so that rows are rebound.
     */
    public boolean editMode;
    /**
     * Attached to a row only once its display data is shown; onBindViewHolder and showPlaceholder
     * clear the row's listener first.
     */
    public View.OnTouchListener touchListener;
    /**
     * Static, so one value is shared by every adapter instance; getLastIndex only reads it.
     */
    public static int sLastIndex;
    /**
     * Each row's lockAction while in edit mode: it leaves edit mode, runs infoAction, and always
     * reports a match.
     */
    public final SelectionFilter editAction;
    /**
     * Loads and caches VH_DATA per position and calls back into this adapter, which it receives in
     * the constructor.
     */
    public final AsyncCacheLoader<VH, VH_DATA> binder;

    /**
     * Apart from enabled, every field is final; in this class enabled is changed only by disable,
     * which turns it off.
     */
    public static class ProductItem implements ItemAdapter.Item {
        /**
         * Shared placeholder item with an empty id and key, DEFAULT source, UNDEFINED mode and
         * enabled left false.
         */
        @NonNull
        public static final ProductItem EMPTY = new ProductItem();
        public final BeautyMode beautyMode;
        @NonNull
        public final LocalizedString description;
        public boolean enabled;
        public final String productId;
        @NonNull
        public final String productKey;
        @NonNull
        public final SourceType sourceType;

        public ProductItem() {
            this.productId = "";
            this.description = new LocalizedString();
            this.productKey = "";
            this.sourceType = SourceType.DEFAULT;
            this.beautyMode = BeautyMode.UNDEFINED;
        }

        public ProductItem(@NonNull String productId, @NonNull LocalizedString description, @NonNull String productKey, @NonNull SourceType sourceType, boolean enabled, @NonNull BeautyMode beautyMode) {
            this.productId = productId;
            this.description = description;
            this.productKey = productKey;
            this.sourceType = sourceType;
            this.enabled = enabled;
            this.beautyMode = beautyMode;
        }

        public String getProductId() {
            return this.productId;
        }

        @Nullable
        public final String getLocalizedText() {
            return this.description.getLocalizedValue();
        }

        public final String getKey() {
            return this.productKey;
        }

        @NonNull
        public final SourceType getSourceType() {
            return this.sourceType;
        }

        public final boolean isEnabled() {
            return this.enabled;
        }

        /** Whether the item can become the selected one (display-only items say no). */
        public boolean isSelectable() {
            return true;
        }

        /**
         * onItemDismissed calls this; bindChecked reads isEnabled, so the row's new icon
         * disappears at its next bind.
         */
        @WorkerThread
        public void disable() {
            this.enabled = false;
        }

        /**
         * Base items return null here; indexOfProductId reads rows through this method, so base
         * items appear there as null entries.
         */
        @Beta
        public SkuUnit.ItemHolder<?> getSkuItem() {
            return null;
        }

        /**
         * The checks run in order and the first one that applies wins. An item that BeautyModeSkus
         * finds for its id and mode is not purchasable, and neither is any HAIR_DYE item. A
         * LIP_ART item qualifies once the IAP purchase is recorded; otherwise only DOWNLOAD and
         * CUSTOM sources do. Example: a DOWNLOAD LIP_ART item that findSkuItem does not find
         * returns true whether or not a purchase exists. The result gates entry into edit mode
         * (selectAction) and the close button (bindButtons).
         */
        public boolean isPurchasable() {
            if (BeautyModeSkus.findSkuItem(getProductId(), getBeautyMode()) != null) {
                return false;
            }
            if (getBeautyMode() == BeautyMode.HAIR_DYE) {
                return false;
            }
            if (getBeautyMode() == BeautyMode.LIP_ART && IAPInfo.getInstance().hasPurchased()) {
                return true;
            }
            if (getSourceType() == SourceType.DOWNLOAD || getSourceType() == SourceType.CUSTOM) {
                return true;
            }
            return false;
        }

        public final BeautyMode getBeautyMode() {
            return this.beautyMode;
        }
    }

    /**
     * Snapshot of one row's SKU state, built for the loader and read by bindItemData; position is
     * the adapter index it was built for and is used to test selection.
     */
    public static class ProductDisplayData {
        public final SkuInfo.ButtonImage buttonImage;
        public final boolean freeSample;
        public final boolean hasBadge;
        public final boolean hasDiscount;
        public final boolean hasNew;
        public final int position;
        public final int titleRes;

        /**
         * Each flag copies the holder call shown beside it: freeSample takes hasShopping,
         * hasDiscount takes hasFreeSample, hasBadge takes hasMoreInfo and hasNew takes
         * hasFreeSampleOrMore. bindItemData picks buttons from these flags, so changing a mapping
         * here moves buttons.
         */
        public ProductDisplayData(int position, SkuUnit.ItemHolder<?> item) {
            this.position = position;
            // bindItemData later uses titleRes as the background resource for the row's buttons; a
            // value of zero or less keeps their original backgrounds.
            this.titleRes = item.getTitleRes();
            this.buttonImage = item.getSkuInfo().getRoomButtonImage();
            this.hasNew = item.hasFreeSampleOrMore();
            this.freeSample = item.hasShopping();
            this.hasDiscount = item.hasFreeSample();
            this.hasBadge = item.hasMoreInfo();
        }

        public final boolean isFreeSample() {
            return this.freeSample;
        }
    }

    /**
     * Each optional button has a SelectionFilter. NONE hides the button as INVISIBLE, and clicking
     * a shown button runs its filter against this holder and ignores the result. The Background
     * fields keep each button's first background so it can be put back after a resource override.
     */
    public static class ProductViewHolder extends AdapterTypes.AdapterItemHolder {
        public SelectionFilter cartAction = SelectionFilter.NONE;
        public View cartButton;
        public Drawable cartBackground;
        public final View buttonContainer;
        public SelectionFilter checkedAction = SelectionFilter.NONE;
        public final View checkmarkIcon;
        public SelectionFilter closeAction = SelectionFilter.NONE;
        public final View closeButton;
        public SelectionFilter freeSampleAction = SelectionFilter.NONE;
        public View freeSampleButton;
        public Drawable freeSampleBackground;
        public SelectionFilter moreInfoAction = SelectionFilter.NONE;
        public View moreInfoButton;
        public Drawable moreInfoBackground;
        public final View newIcon;
        public SelectionFilter newIconAction = SelectionFilter.NONE;
        public SelectionFilter previewAction = SelectionFilter.NONE;
        public final View previewButton;
        public Drawable previewBackground;
        public SelectionFilter purchasedAction = SelectionFilter.NONE;
        public SelectionFilter lockAction = SelectionFilter.NONE;
        public SelectionFilter lockedAction = SelectionFilter.NONE;
        public final ImageView thumbnail;

        public ProductViewHolder(View itemView) {
            this(itemView, true);
        }

        /**
         * Listeners are set here on the close, cart, free-sample, more-info and preview views, so
         * the layout must contain them; each listener is set once per holder.
         */
        public ProductViewHolder(View itemView, boolean shallow) {
            super(itemView, shallow);
            this.thumbnail = (ImageView) findChildView(R.id.panel_beautify_template_button_image);
            this.newIcon = findChildView(R.id.panel_beautify_template_new_icon);
            this.checkmarkIcon = findChildView(R.id.checkmarkIcon);
            this.closeButton = findChildView(R.id.panel_beautify_template_close_icon);
            this.closeButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProductViewHolder.this.onCloseClicked(v);
                }
            }));
            this.buttonContainer = findChildView(R.id.item_button_container);
            this.cartButton = findChildView(R.id.item_shopping_cart_button);
            this.freeSampleButton = findChildView(R.id.item_free_sample_button);
            this.moreInfoButton = findChildView(R.id.item_more_info_button);
            this.previewButton = findChildView(R.id.item_product_preview_button);
            this.cartButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProductViewHolder.this.onCartClicked(v);
                }
            }));
            this.freeSampleButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProductViewHolder.this.onFreeSampleClicked(v);
                }
            }));
            this.moreInfoButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProductViewHolder.this.onMoreInfoClicked(v);
                }
            }));
            this.previewButton.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProductViewHolder.this.onPreviewClicked(v);
                }
            }));
        }

        /**
         * Click handlers read the filter field at click time, so rebinding a holder changes what
         * its existing listener does.
         */
        public final void onCartClicked(View v) {
            this.cartAction.matches(this);
        }

        public final void onFreeSampleClicked(View v) {
            this.freeSampleAction.matches(this);
        }

        public final void onMoreInfoClicked(View v) {
            this.moreInfoAction.matches(this);
        }

        public final void onPreviewClicked(View v) {
            this.previewAction.matches(this);
        }

        private void onCloseClicked(View v) {
            this.closeAction.matches(this);
        }

        /**
         * Clears the old thumbnail first so a recycled row does not show the previous image; a
         * null or empty path leaves it empty. Glide loads only when the context is not an
         * Activity, or when the ConditionalGuards check on that Activity passes.
         */
        public final void loadImage(String path) {
            this.thumbnail.setImageDrawable(null);
            if (!TextUtils.isEmpty(path)) {
                Context myActivity = this.thumbnail.getContext();
                if (!(myActivity instanceof Activity) || ConditionalGuards.activityCondition((Activity) myActivity).isSatisfied()) {
                    RequestManager requests = Glide.with(myActivity);
                    // Asset paths are turned into a file URI for Glide; any other path is treated
                    // as a file on disk.
                    if (AssetUtils.isAssetUri(path)) {
                        requests.load(Uri.parse(AssetUtils.assetsToFileUri(path))).into(this.thumbnail);
                        return;
                    }
                    File file = new File(path);
                    // Keyed by modification time so a changed file is reloaded
                    requests.load(file).signature(new ObjectKey(file.lastModified())).into(this.thumbnail);
                }
            }
        }

        /**
         * Stores the action and sets visibility, then resolves the background. With no action or a
         * non-positive resource the saved original is put back, if one was ever saved; otherwise
         * the resource is applied. Example: a bind with resource 42 saves the original and applies
         * 42, and a later bind with NONE hides the button and restores the original.
         */
        public final void updatePreviewButton(SelectionFilter action, int backgroundRes) {
            this.previewAction = orNoop(action);
            boolean noPreviewBtn = isNoFilter(this.previewAction);
            this.previewButton.setVisibility(noPreviewBtn ? View.INVISIBLE : View.VISIBLE);
            // Runs after the visibility change so that the container reflects this button's new
            // state.
            updateButtonContainer();
            if (noPreviewBtn || backgroundRes <= 0) {
                Drawable drawable = this.previewBackground;
                if (drawable != null) {
                    this.previewButton.findViewById(R.id.changeable_background_view).setBackground(drawable);
                    return;
                }
                return;
            }
            // The original background is captured once, before the first override, so it can be
            // restored later. Here it is read from the preview button's own background view.
            if (this.previewBackground == null) {
                this.previewBackground = this.previewButton.findViewById(R.id.changeable_background_view).getBackground();
            }
            this.previewButton.findViewById(R.id.changeable_background_view).setBackgroundResource(backgroundRes);
        }

        @Deprecated
        private void updateCloseButton(SelectionFilter action) {
            this.closeAction = orNoop(action);
            this.closeButton.setVisibility(isNoFilter(this.closeAction) ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Same flow as updatePreviewButton, plus the swap to a location button.
         */
        public final void updateCartButton(SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            this.cartAction = orNoop(action);
            boolean noCartBtn = isNoFilter(this.cartAction);
            // A "location" button image replaces the regular button when the layout has one
            if (!(findChildView(R.id.item_location_button) == null || !buttonImage.name.equals("location"))) {
                // The swap stays in the field, so later binds of this holder keep using the
                // location button, and cartBackground is saved from whichever view gets an
                // override first. buttonImage is read only when the layout has a location button,
                // so it may be null otherwise.
                this.cartButton = findChildView(R.id.item_location_button);
            }
            this.cartButton.setVisibility(noCartBtn ? View.INVISIBLE : View.VISIBLE);
            updateButtonContainer();
            if (noCartBtn || backgroundRes <= 0) {
                Drawable drawable = this.cartBackground;
                if (drawable != null) {
                    this.cartButton.findViewById(R.id.changeable_background_view).setBackground(drawable);
                    return;
                }
                return;
            }
            if (this.cartBackground == null) {
                this.cartBackground = this.cartButton.findViewById(R.id.changeable_background_view).getBackground();
            }
            this.cartButton.findViewById(R.id.changeable_background_view).setBackgroundResource(backgroundRes);
        }

        /**
         * Same flow as updateCartButton, for the free-sample button and its saved
         * freeSampleBackground.
         */
        public final void updateFreeSampleButton(SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            this.freeSampleAction = orNoop(action);
            boolean noFreeSampleBtn = isNoFilter(this.freeSampleAction);
            // Same location swap as in updateCartButton, kept in this holder's freeSampleButton
            // field.
            if (!(findChildView(R.id.item_location_button) == null || !buttonImage.name.equals("location"))) {
                this.freeSampleButton = findChildView(R.id.item_location_button);
            }
            this.freeSampleButton.setVisibility(noFreeSampleBtn ? View.INVISIBLE : View.VISIBLE);
            updateButtonContainer();
            if (noFreeSampleBtn || backgroundRes <= 0) {
                Drawable drawable = this.freeSampleBackground;
                if (drawable != null) {
                    this.freeSampleButton.findViewById(R.id.changeable_background_view).setBackground(drawable);
                    return;
                }
                return;
            }
            if (this.freeSampleBackground == null) {
                this.freeSampleBackground = this.freeSampleButton.findViewById(R.id.changeable_background_view).getBackground();
            }
            this.freeSampleButton.findViewById(R.id.changeable_background_view).setBackgroundResource(backgroundRes);
        }

        /**
         * Same flow as updateCartButton, for the more-info button and its saved
         * moreInfoBackground.
         */
        public final void updateMoreInfoButton(SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            this.moreInfoAction = orNoop(action);
            boolean noMoreInfoButton = isNoFilter(this.moreInfoAction);
            if (!(findChildView(R.id.item_location_button) == null || !buttonImage.name.equals("location"))) {
                this.moreInfoButton = findChildView(R.id.item_location_button);
            }
            this.moreInfoButton.setVisibility(noMoreInfoButton ? View.INVISIBLE : View.VISIBLE);
            updateButtonContainer();
            if (noMoreInfoButton || backgroundRes <= 0) {
                Drawable drawable = this.moreInfoBackground;
                if (drawable != null) {
                    this.moreInfoButton.findViewById(R.id.changeable_background_view).setBackground(drawable);
                    return;
                }
                return;
            }
            if (this.moreInfoBackground == null) {
                // The fallback background is captured from the more info button's own view.
                this.moreInfoBackground = this.moreInfoButton.findViewById(R.id.changeable_background_view).getBackground();
            }
            this.moreInfoButton.findViewById(R.id.changeable_background_view).setBackgroundResource(backgroundRes);
        }

        // The container stays visible while at least one button is VISIBLE (0)
        public final void updateButtonContainer() {
            // The visibility constants are VISIBLE 0, INVISIBLE 4 and GONE 8, and the update
            // methods set only 0 or 4, so the AND is 0 exactly when a button shows. Example: 4 & 0
            // & 4 & 4 = 0 keeps the container visible, while 4 & 4 & 4 & 4 = 4 makes it GONE.
            this.buttonContainer.setVisibility((this.cartButton.getVisibility() & this.freeSampleButton.getVisibility() & this.moreInfoButton.getVisibility() & this.previewButton.getVisibility()) == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        public final void setTouchListener(View.OnTouchListener listener) {
            this.itemView.setOnTouchListener(listener);
        }

        /**
         * Testing these filters runs their matches code. With this adapter's wiring, lockAction in
         * edit mode is editAction, which leaves edit mode and matches. newIconAction on enabled
         * rows is the dismiss filter, which disables the item and does not match.
         */
        @Override
        public boolean canSelect() {
            return matchesAnyOf(this, this.lockAction, this.lockedAction, this.newIconAction) || super.canSelect();
        }

        /**
         * Outside edit mode purchasedAction is selectAction, so this test can switch edit mode on
         * when any item is purchasable; in edit mode lockAction is editAction, which matches.
         */
        @Override
        public boolean canDeselect() {
            return matchesAnyOf(this, this.purchasedAction, this.lockAction) || super.canDeselect();
        }

        /**
         * The icon's filter is the holder's checkedAction for new rows and NONE otherwise;
         * canSelect tests it, and the icon stays hidden whenever the filter is NONE.
         */
        public final void updateNewIcon(boolean isNew) {
            this.newIconAction = isNew ? this.checkedAction : SelectionFilter.NONE;
            this.newIcon.setVisibility(isNoFilter(this.newIconAction) ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * These static helpers forward to the holder's update methods; bindClose is the way the
         * adapter reaches the private close-button update.
         */
        public static void bindPreview(ProductViewHolder vh, SelectionFilter action, int backgroundRes) {
            vh.updatePreviewButton(action, backgroundRes);
        }

        public static void bindClose(ProductViewHolder vh, SelectionFilter action) {
            vh.updateCloseButton(action);
        }

        public static void bindCart(ProductViewHolder vh, SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            vh.updateCartButton(action, backgroundRes, buttonImage);
        }

        public static void bindFreeSample(ProductViewHolder vh, SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            vh.updateFreeSampleButton(action, backgroundRes, buttonImage);
        }

        public static void bindMoreInfo(ProductViewHolder vh, SelectionFilter action, int backgroundRes, SkuInfo.ButtonImage buttonImage) {
            vh.updateMoreInfoButton(action, backgroundRes, buttonImage);
        }

        public static void bindTouch(ProductViewHolder vh, View.OnTouchListener listener) {
            vh.setTouchListener(listener);
        }

        /**
         * Stores the filter that updateNewIcon later uses for new rows and returns it unchanged.
         */
        public static SelectionFilter setCheckedAction(ProductViewHolder vh, SelectionFilter action) {
            vh.checkedAction = action;
            return action;
        }

        public static void bindChecked(ProductViewHolder vh, boolean isChecked) {
            vh.updateNewIcon(isChecked);
        }

        public static SelectionFilter setPurchasedAction(ProductViewHolder vh, SelectionFilter action) {
            vh.purchasedAction = action;
            return action;
        }

        public static SelectionFilter setLockAction(ProductViewHolder vh, SelectionFilter action) {
            vh.lockAction = action;
            return action;
        }

        /**
         * Read by bindItemData, where a holder whose lockedAction is anything but NONE counts as
         * unselected.
         */
        public static SelectionFilter getLockedAction(ProductViewHolder vh) {
            return vh.lockedAction;
        }
    }

    /**
     * Disables the ITEM at the holder's current adapter position and returns false, so as a filter
     * it never counts as a match; the row's icon changes only at its next bind.
     */
    private boolean onItemDismissed(@NonNull SelectableViewHolder from) {
        getItem(from.getAdapterPosition()).disable();
        return false;
    }

    /**
     * In edit mode, selectAction no longer guards deselection, the lock filter becomes editAction,
     * and only purchasable rows show a close button, which runs primaryAction. In normal mode
     * selectAction guards deselection, and the lock filter and close button are cleared.
     */
    public final void bindButtons(ProductItem item, ProductViewHolder vh) {
        if (isEditMode()) {
            SelectionFilter none = SelectionFilter.NONE;
            ProductViewHolder.setPurchasedAction(vh, none);
            ProductViewHolder.setLockAction(vh, this.editAction);
            ProductViewHolder.bindClose(vh, item.isPurchasable() ? getPrimaryAction() : none);
        } else {
            ProductViewHolder.setPurchasedAction(vh, this.selectAction);
            SelectionFilter none = SelectionFilter.NONE;
            ProductViewHolder.setLockAction(vh, none);
            ProductViewHolder.bindClose(vh, none);
        }
    }

    public final SelectionFilter getSecondaryAction() {
        return this.secondaryAction;
    }

    /**
     * Each setter stores its filter through orNoop; rows pick up the new value only when they are
     * next bound.
     */
    public final void setSecondaryAction(@Nullable SelectionFilter action) {
        this.secondaryAction = SelectableAdapter.orNoop(action);
    }

    public final SelectionFilter getThirdAction() {
        return this.thirdAction;
    }

    public final void setThirdAction(@Nullable SelectionFilter action) {
        this.thirdAction = SelectableAdapter.orNoop(action);
    }

    public final SelectionFilter getPrimaryAction() {
        return this.primaryAction;
    }

    public final void setPrimaryAction(@Nullable SelectionFilter action) {
        this.primaryAction = SelectableAdapter.orNoop(action);
    }

    public final SelectionFilter getFourthAction() {
        return this.fourthAction;
    }

    public final void setFourthAction(@Nullable SelectionFilter action) {
        this.fourthAction = SelectableAdapter.orNoop(action);
    }

    public final SelectionFilter getFifthAction() {
        return this.fifthAction;
    }

    public final void setFifthAction(@Nullable SelectionFilter action) {
        this.fifthAction = SelectableAdapter.orNoop(action);
    }

    public final void setBuyAction(@Nullable SelectionFilter action) {
        this.buyAction = SelectableAdapter.orNoop(action);
    }

    public final void setInfoAction(@Nullable SelectionFilter action) {
        this.infoAction = SelectableAdapter.orNoop(action);
    }

    /** Run on the row that turned edit mode on (see selectAction). */
    public SelectionFilter editModeAction = SelectionFilter.NONE;

    public final void setEditModeAction(@Nullable SelectionFilter action) {
        this.editModeAction = SelectableAdapter.orNoop(action);
    }

    /** The checked (new icon) button's action; the default disables the row's item. */
    public final void setDismissAction(@Nullable SelectionFilter action) {
        // Holders created earlier keep the filter they copied in onCreateViewHolder; only holders
        // created later get the new one.
        this.dismissAction = SelectableAdapter.orNoop(action);
    }

    /**
     * Linear scan that stops at the first purchasable item; an empty adapter gives false.
     * selectAction makes the same test over items2.
     */
    public final boolean hasPurchasableItem() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).isPurchasable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only drops the cached data for this position; the row shows fresh data once it is bound
     * again, which this method does not request.
     */
    public void refreshItem(int position) {
        this.binder.evict(position);
    }

    /**
     * False for an empty list; otherwise true when the first entry is builtin.
     */
    public static boolean isFirstItemEnabled(@NonNull List<? extends SkuUnit.ItemHolder<?>> items) {
        return !items.isEmpty() && items.get(0).isBuiltin();
    }

    public static int getLastIndex() {
        return sLastIndex;
    }

    /**
     * Looks the item up by its GUID through indexOfProductId.
     */
    public int indexOfProduct(@NonNull SkuUnit.ItemHolder<?> item) {
        return indexOfProductId(item.getGuid());
    }

    public int indexOfProductId(String productId) {
        // The list is a read-only live view over the adapter, built again on each call; each get
        // calls getSkuItem on the current item, so base ProductItems give null entries.
        return SkuUnit.indexOfItemId(new AbstractList<SkuUnit.ItemHolder<?>>() {
            @Override
            public SkuUnit.ItemHolder<?> get(int position) {
                return ProductListAdapter.this.getItem(position).getSkuItem();
            }

            @Override
            public int size() {
                return ProductListAdapter.this.getItemCount();
            }
        }, productId);
    }

    @Override
    @NonNull
    public Object getKey(int position) {
        // Rows are identified by product id, and isSameKey compares keys with equals, so two rows
        // with the same id count as the same row.
        return getItem(position).getProductId();
    }

    @Override
    public boolean isSameKey(Object key1, Object key2) {
        return key1.equals(key2);
    }

    /**
     * Action fields start as NONE except the three filters built here. The binder receives this
     * adapter before the constructor finishes.
     */
    public ProductListAdapter(@NonNull Activity activity, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> factories) {
        super(activity, factories);
        SelectionFilter selectionFilter = SelectionFilter.NONE;
        this.primaryAction = selectionFilter;
        this.dismissAction = new SelectionFilter() {
            @Override
            public boolean matches(@NonNull SelectableViewHolder from) {
                return ProductListAdapter.this.onItemDismissed(from);
            }
        };
        this.secondaryAction = selectionFilter;
        this.thirdAction = selectionFilter;
        this.fourthAction = selectionFilter;
        this.fifthAction = selectionFilter;
        this.binder = new AsyncCacheLoader<>(this);
        this.editAction = new SelectionFilter() {
            @Override
            public boolean matches(@NonNull SelectableViewHolder from) {
                ProductListAdapter.this.disableEditMode();
                ProductListAdapter.this.infoAction.matches(from);
                return true;
            }
        };
        this.selectAction = new SelectionFilter() {
            @Override
            public boolean matches(@NonNull SelectableViewHolder from) {
                // Edit mode is entered only when some item is purchasable. The steps then run in a
                // fixed order: edit mode is switched on (which rebinds rows), editModeAction runs,
                // and buyAction runs, each with the row that triggered it. With no purchasable
                // item nothing happens and the filter does not match.
                Iterator it = ProductListAdapter.this.items2.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        return false;
                    }
                    if (((ProductItem) it.next()).isPurchasable()) {
                        ProductListAdapter.this.enableEditMode();
                        ProductListAdapter.this.editModeAction.matches(from);
                        ProductListAdapter.this.buyAction.matches(from);
                        return true;
                    }
                }
            }
        };
        this.infoAction = selectionFilter;
        this.buyAction = selectionFilter;
    }

    /**
     * Order matters: button filters and the new icon are set from the ITEM first, the touch
     * listener is cleared, and the loader is asked for the row's data last. Clearing touch here
     * keeps the row inert until bindItemData attaches touchListener.
     */
    public void onBindViewHolder(VH holder, int position) {
        super.onBindViewHolder(holder, position);
        ITEM item = getItem(position);
        bindButtons(item, holder);
        // The item's enabled flag decides the new icon, so a disabled item's icon disappears at
        // this bind.
        ProductViewHolder.bindChecked(holder, item.isEnabled());
        ProductViewHolder.bindTouch(holder, null);
        this.binder.bind(getActivity(), position, holder);
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // checkedAction is set once per holder here, not on each bind.
        ProductViewHolder vh = (ProductViewHolder) super.onCreateViewHolder(parent, viewType);
        ProductViewHolder.setCheckedAction(vh, this.dismissAction);
        return (VH) vh;
    }

    /**
     * Until a row's display data arrives it offers no action: the preview button is hidden and the
     * row takes no touches (the other buttons wait for showData, which needs the data's button image).
     */
    @Override
    public void showPlaceholder(VH holder) {
        ProductViewHolder.bindPreview(holder, SelectionFilter.NONE, 0);
        ProductViewHolder.bindTouch(holder, null);
    }

    @Override
    public void showData(VH holder, VH_DATA data) {
        bindItemData(holder, data);
    }

    /**
     * Binds a row's loaded data; the panel adapters add their own views to it.
     */
    @CallSuper
    public void bindItemData(VH holder, VH_DATA data) {
        // A locked row counts as unselected, so its buttons get no actions. Example: a selected
        // row with freeSample true and hasDiscount and hasBadge false shows only the cart button,
        // wired to secondaryAction with titleRes as its background, and the container stays
        // visible.
        boolean selected = isSelected(data.position) && ProductViewHolder.getLockedAction(holder) == SelectionFilter.NONE;
        // hasNew rows offer only the preview button, with fifthAction when selected; the other
        // three buttons are hidden and their saved backgrounds restored.
        if (data.hasNew) {
            ProductViewHolder.bindPreview(holder, selected ? getFifthAction() : SelectionFilter.NONE, data.titleRes);
            ProductViewHolder.bindCart(holder, SelectionFilter.NONE, data.titleRes, data.buttonImage);
            ProductViewHolder.bindFreeSample(holder, SelectionFilter.NONE, data.titleRes, data.buttonImage);
            ProductViewHolder.bindMoreInfo(holder, SelectionFilter.NONE, data.titleRes, data.buttonImage);
        } else {
            ProductViewHolder.bindCart(holder, selected && data.freeSample ? getSecondaryAction() : SelectionFilter.NONE, data.titleRes, data.buttonImage);
            ProductViewHolder.bindFreeSample(holder, selected && data.hasDiscount ? getThirdAction() : SelectionFilter.NONE, data.titleRes, data.buttonImage);
            ProductViewHolder.bindMoreInfo(holder, selected && data.hasBadge ? getFourthAction() : SelectionFilter.NONE, data.titleRes, data.buttonImage);
            ProductViewHolder.bindPreview(holder, SelectionFilter.NONE, data.titleRes);
        }
        // Touch is enabled last, once every button reflects the data.
        ProductViewHolder.bindTouch(holder, this.touchListener);
    }

    /**
     * Empty: onBindViewHolder resets the filters, the new icon and the touch listener on each
     * bind, and loadImage clears the thumbnail before it loads.
     */
    @Override
    public void onViewRecycled(VH holder) {
    }

    public final void enableEditMode() {
        setEditMode(true);
    }

    public final void disableEditMode() {
        setEditMode(false);
    }

    /**
     * Only a real change rebinds: every row is rebound so that bindButtons applies the new mode.
     * Passing the current value does nothing.
     */
    public final void setEditMode(boolean enabled) {
        if (this.editMode != enabled) {
            this.editMode = enabled;
            notifyDataSetChanged();
        }
    }

    public final boolean isEditMode() {
        return this.editMode;
    }
}
