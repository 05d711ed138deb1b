/*
 * Shows the products of the current SKU set as a list, with brand, product name, item name and the
 * top part of each thumbnail. The outer unit finds the list view, attaches the adapter and toggles
 * visibility, calling refreshItems on show. The adapter builds one entry per color reference of
 * the set's first pattern, or reuses entries already cached on the set state, then hands binding
 * to an AsyncCacheLoader. That loader uses the adapter's getKey, loadData and showData callbacks.
 * Each bind posts a layout freeze, and only refreshItems lifts it.
 */
package com.torletro.youcammakeup.unit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.utility.SkuItemHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import app.context.PfCommon;
import app.network.response.GsonBaseResponse;
import app.pattern.AsyncCacheLoader;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Single;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.google.gson.reflect.TypeToken;

public final class SkuSetProductItemInfoUnit {
    /**
     * Both fields stay null when rootView is null or has no list view; when the list view is
     * found, the adapter is always created with it.
     */
    public RecyclerView recyclerView;
    public SkuSetProductItemInfoAdapter adapter;

    public SkuSetProductItemInfoUnit(Activity activity,
                                     BeautyMode activeTab,
                                     View rootView,
                                     @NonNull SkuSetUnit skuSetHolder,
                                     boolean showBrandName) {
        // Returning here leaves recyclerView and adapter null, so show and hide become no-ops.
        if (rootView == null) {
            return;
        }

        recyclerView = rootView.findViewById(R.id.skuSetItemsInfo);
        if (recyclerView != null) {
            adapter = new SkuSetProductItemInfoAdapter(activity, recyclerView, activeTab, skuSetHolder, showBrandName);
            recyclerView.setAdapter(adapter);
        }
    }

    public void show() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
            // Unfreezes the layout and re-reads the items, so changes to the SKU set made while
            // the list was hidden appear.
            adapter.refreshItems();
        }
    }

    public void hide() {
        if (recyclerView != null) {
            // INVISIBLE keeps the list's space in the parent layout, unlike GONE.
            recyclerView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isSkuSetHolderChanged(SkuSetUnit skuSetHolder) {
        // Compares by reference, so an equal but different SkuSetUnit instance still counts as a
        // change.
        return SkuSetProductItemInfoAdapter.getSkuSetHolder(adapter) != skuSetHolder;
    }

    /**
     * Has no equals or hashCode of its own, so two keys are equal only if they are the same
     * object; the adapter compares items by skuId string instead.
     */
    public static final class SkuItemKey {
        public final static SkuItemKey EMPTY = new SkuItemKey(BeautyMode.UNDEFINED, "");
        public final BeautyMode beautyMode;
        public final String skuId;

        public SkuItemKey(BeautyMode beautyMode, String skuId) {
            this.beautyMode = beautyMode;
            this.skuId = skuId;
        }
    }


    public static final class SkuSetProductItemInfoAdapter extends ItemAdapter<SkuSetProductItemInfoAdapter.SkuItemData, SkuSetProductItemInfoAdapter.SkuItemViewHolder> implements AsyncCacheLoader.CacheBinder<SkuSetProductItemInfoAdapter.SkuItemViewHolder, SkuSetProductItemInfoAdapter.SkuItemData> {
        public final RecyclerView recyclerView;
        /**
         * Only one view type exists, and getViewType always returns its ordinal.
         */
        public enum ViewType implements SelectableAdapter.ViewHolderFactory<SkuItemViewHolder> {
            SKU_SET_ITEM {
                @Override
                public SkuItemViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    // Inflates with the parent's context and does not attach to the parent, since
                    // the RecyclerView attaches item views itself.
                    final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_sku_set_product_item_info, parent, false);
                    return new SkuItemViewHolder(itemView);
                }
            }
        }

        public static final class SkuItemViewHolder extends SelectableAdapter.SelectableViewHolder {
            public final ImageView skuImage;
            public final TextView productName, productItemName, brandName;

            public SkuItemViewHolder(View itemView) {
                super(itemView, false);
                skuImage = findChildView(R.id.imgSeriesProduct);
                brandName = findChildView(R.id.productBrandName);
                productName = findChildView(R.id.productName);
                productItemName = findChildView(R.id.productItemName);
            }
        }

        public final AsyncCacheLoader<SkuItemViewHolder, SkuItemData> selectionHelper;
        @NonNull public final SkuSetUnit skuSetHolder;
        @NonNull public final BeautyMode beautyMode;
        public final boolean showBrandName;

        public SkuSetProductItemInfoAdapter(@NonNull Activity activity, @NonNull RecyclerView recyclerView, @NonNull BeautyMode beautyMode, @NonNull SkuSetUnit skuSetHolder, boolean showBrandName) {
            super(activity, Arrays.asList(ViewType.values()));
            selectionHelper = new AsyncCacheLoader<>(this);
            this.skuSetHolder = skuSetHolder;
            this.beautyMode = beautyMode;
            this.showBrandName = showBrandName;
            this.recyclerView = recyclerView;
            // Items are filled here already, before the unit calls setAdapter.
            refreshItems();
        }

        @Override
        public final void onBindViewHolder(SkuItemViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The base class binds first; the item's text and image are left to the loader, which
            // ends in showData and bindViewHolder.
            selectionHelper.bind(getActivity(), position, holder);
        }

        @Override
        public void showPlaceholder(SkuItemViewHolder placeholder) {
            // No placeholder is shown.
        }

        @Override
        public void showData(SkuItemViewHolder holder, SkuItemData data) {
            bindViewHolder(holder, data);
        }

        /**
         * Reuses the item list cached on the set state, or else builds it from the first pattern's
         * color references. For example, references with palette GUIDs A and B give two items
         * keyed (beautyMode, A) and (beautyMode, B), in JSON order. The built list is stored on
         * the state, so the next call takes the else branch. On a missing pattern or empty
         * references, the adapter is cleared and nothing is stored, so a later refresh tries
         * again.
         */
        public final void prepareItems(@NonNull BeautyMode beautyMode, @NonNull SkuSetUnit skuSetHolder) {
            final SkuSetUnit.SkuSetState currentSkuSet = skuSetHolder.readCurrentSkuSetLocked();
            List<SkuItemData> skuItemData = currentSkuSet.getProductItemInfos();
            if (CollectionUtils.isCollectionEmpty(skuItemData)) {
                Log.debug("SkuSetProductItemInfoUnit", "The sku items info is not ready, need prepare items");
                skuItemData = new ArrayList<>();
                final SkuSetSupportedPattern firstSkuSetPattern = currentSkuSet.getFirstItem();
                if (firstSkuSetPattern == null || firstSkuSetPattern.getDetails() == null) {
                    // NotAnError only carries a stack trace into the warning log.
                    Log.warnWithThrowable("SkuSetProductItemInfoUnit", "skuSetHolder.getSkuSetSupportedPatterns() or Metadata is null, SkuSetInfo: " + currentSkuSet.getSkuSet(), new NotAnError());
                    replaceItems(skuItemData);
                    return;
                }

                // get the color references from the first Pattern
                final String colorReferencesJson = firstSkuSetPattern.getDetails().colorReferences;
                final TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>> token = new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>(){};
                final List<SkuSetSupportedPattern.ColorReference> colorReferences = GsonBaseResponse.GSON.fromJson(colorReferencesJson, token.getType());
                if (CollectionUtils.isCollectionEmpty(colorReferences)) {
                    Log.warnWithThrowable("SkuSetProductItemInfoUnit", "ColorReferences is empty, SkuSetInfo: " + currentSkuSet.getSkuSet(), new NotAnError());
                    replaceItems(skuItemData);
                    return;
                }
                for (SkuSetSupportedPattern.ColorReference colorReference: colorReferences) {
                    skuItemData.add(new SkuItemData(new SkuItemKey(beautyMode, colorReference.paletteGuid)));
                }
                replaceItems(skuItemData);
                // The adapter and the set state now hold the same list instance, so item info
                // loaded later on these objects is visible through the cache as well.
                currentSkuSet.setProductItemInfos(skuItemData);
            } else {
                Log.debug("SkuSetProductItemInfoUnit", "The sku items info already exist");
                replaceItems(skuItemData);
            }
        }

        public void bindViewHolder(SkuItemViewHolder holder, SkuItemData data) {
            final SkuItemHelper.ItemInfo itemInfo = data.getItemInfo();

            // Until loadData sets real info, an item holds PERFECT_ITEM, whose SKU carries this
            // metadata. This logs that case but still binds the item.
            if (itemInfo.getSku().getMetadata() == SkuManager.perfectSkuMetadata) {
                Log.wtfWithThrowable("SkuSetProductItemInfoUnit", "The sku id " + data.getSkuItemKey().skuId + " not in ready Sku.", new IllegalArgumentException());
            }

            holder.itemView.setVisibility(View.VISIBLE);
            bindItemViews(holder, data, itemInfo);

            // Posted rather than run inline, so the freeze happens after the current bind and
            // layout work. It stays in place until refreshItems.
            PfCommon.postToMainThread(this::freezeLayout);
        }

        public final void bindItemViews(SkuItemViewHolder holder, SkuItemData data, SkuItemHelper.ItemInfo itemInfo) {
            // Brand
            if (!showBrandName || TextUtils.isEmpty(itemInfo.getBrandName())) {
                holder.brandName.setVisibility(View.GONE);
            } else {
                holder.brandName.setText(itemInfo.getBrandName());
                holder.brandName.setVisibility(View.VISIBLE);
            }

            // Product name
            if (TextUtils.isEmpty(itemInfo.getProductName())) {
                holder.productName.setVisibility(View.GONE);
            } else {
                holder.productName.setText(itemInfo.getProductName());
                holder.productName.setVisibility(View.VISIBLE);
            }

            // Item name
            if (TextUtils.isEmpty(itemInfo.getItemName())) {
                holder.productItemName.setVisibility(View.GONE);
            } else {
                holder.productItemName.setText(itemInfo.getItemName());
                holder.productItemName.setVisibility(View.VISIBLE);
            }

            // Show only the top three quarters of the thumbnail
            final String skuDescription = getSkuDescription(itemInfo.getSku(), data.getSkuItemKey().beautyMode);
            if (holder.skuImage != null && !TextUtils.isEmpty(skuDescription)) {
                // A new target is made on each bind and captures this holder.
                final CustomTarget<Bitmap> viewTarget = new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        final Bitmap srcBitmap = resource;
                        // Keeps the full width and the top 75% of the rows. For example, a 200x160
                        // bitmap gives (int)(160*0.75) = 120 rows, 0 to 119.
                        final Bitmap dstBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), (int)(srcBitmap.getHeight() * 0.75));
                        holder.skuImage.setImageBitmap(dstBitmap);
                        holder.skuImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load hides the image, and only a later successful load shows it
                        // again.
                        holder.skuImage.setVisibility(View.GONE);
                    }
                };

                Glide.with(holder.skuImage)
                    .asBitmap()
                    .load(skuDescription)
                    .into(viewTarget);
            }
        }

        public final void freezeLayout() {
            // While frozen, RecyclerView defers layout requests and ignores scroll calls.
            recyclerView.setLayoutFrozen(true);
        }

        public void refreshItems() {
            // Unfreezes before replacing items, so the new list can be laid out.
            recyclerView.setLayoutFrozen(false);
            prepareItems(beautyMode, skuSetHolder);
        }

        public static SkuSetUnit getSkuSetHolder(SkuSetProductItemInfoAdapter adapter) { return adapter.skuSetHolder; }

        /**
         * Placeholder SKUs get the room image for the mode's feature type; other SKUs use their
         * own thumbnail or menu path.
         */
        public static String getSkuDescription(SkuInfo skuInfo, BeautyMode beautyMode) {
            if (SkuManager.isPerfectSkuInfo(skuInfo)) {
                return SkuTemplateUtils.getRoomImagePath(getFeatureMode(beautyMode));
            } else {
                return skuInfo.getThumbnailOrMenuPath();
            }
        }

        public static SkuBeautyMode.FeatureMode getFeatureMode(BeautyMode beautyMode) {
            // Always uses ItemSubType.NONE, so the feature mode depends only on the beauty mode's
            // feature type.
            return SkuTemplateUtils.featureModeFor(beautyMode.getFeatureType().toString(), ItemSubType.NONE.getName());
        }

        @Override
        public boolean isSameKey(Object aKey, Object bKey) {
            // Keys come from getKey as skuId strings, so this compares string content.
            return aKey.equals(bKey);
        }

        @Override
        @NonNull
        public Object getKey(int position) {
            final SkuItemData item = getItem(position);
            // Only the skuId identifies an item to the loader, because every item in this adapter
            // shares one beautyMode.
            return item.getSkuItemKey().skuId;
        }

        @NonNull
        @Override
        public Single<SkuItemData> loadData(int position) {
            // The item is read when loading starts. The map step writes the result into that same
            // object and returns it, so the list entry itself gains the info.
            final SkuItemData oldData = getItem(position);
            return Single
                    .fromCallable(() -> getItemInfo(oldData))
                    .map(itemInfo -> setItemInfo(oldData, itemInfo));
        }

        /**
         * Looks the item up by the key's beauty mode and skuId.
         */
        public static SkuItemHelper.ItemInfo getItemInfo(SkuItemData skuItemData) {
            return SkuItemHelper.getItemInfo(skuItemData.getSkuItemKey().beautyMode, skuItemData.getSkuItemKey().skuId);
        }

        public static SkuItemData setItemInfo(SkuItemData skuItemData, SkuItemHelper.ItemInfo itemInfo) {
            skuItemData.setItemInfo(itemInfo);
            return skuItemData;
        }

        /**
         * The position is ignored, because only one view type exists.
         */
        public int getViewType(int position) {
            return ViewType.SKU_SET_ITEM.ordinal();
        }

        /**
         * A list entry: a fixed key plus item info that loadData fills in later.
         */
        public static final class SkuItemData implements ItemAdapter.Item {
            public final static SkuItemData EMPTY = new SkuItemData();
            @NonNull public final SkuItemKey skuItemKey;
            /**
             * Starts as the PERFECT_ITEM placeholder, which bindViewHolder logs as a SKU that is
             * not ready.
             */
            public SkuItemHelper.ItemInfo itemInfo = SkuItemHelper.ItemInfo.PERFECT_ITEM;

            /**
             * Used only for EMPTY, whose key is SkuItemKey.EMPTY.
             */
            public SkuItemData() {
                this.skuItemKey = SkuItemKey.EMPTY;
            }

            public SkuItemData(@NonNull SkuItemKey skuItemKey) {
                this.skuItemKey = skuItemKey;
            }

            public SkuItemHelper.ItemInfo getItemInfo() {
                return itemInfo;
            }

            @NonNull
            public SkuItemKey getSkuItemKey() {
                return skuItemKey;
            }

            public void setItemInfo(SkuItemHelper.ItemInfo itemInfo) {
                this.itemInfo = itemInfo;
            }
        }
    }
}
