/*
 * Models the entries of an effect picker grid driven by a FlexibleAdapter, which must be an
 * EffectAdapter: a base item holding a guid and an in-place download state, expandable pack
 * headers owning sub-items, free, premium and built-in effect entries, a divider and a "none"
 * entry. Binding fills the shared CameraLookItemViewHolder2 and routes touch and click events to
 * the adapter's listeners. For FREE and PREMIUM types only, binding also derives the download
 * state from isDownloadable() and from any running DownloadTasks task found by guid. That state
 * field is then changed by clicks and by progress callbacks, so each item keeps it across rebinds.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemMetadata;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadTasks;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.List;
import java.util.Objects;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IExpandable;

public interface EffectItem {
    /**
     * Type of all items.
     * FREE and PREMIUM items get in-place download handling.
     */
    enum Type {
        /**
         * Used by built-in, local-pack, "none" and plain EffectSubItem entries; bindViewHolder
         * skips all download handling for it.
         */
        BUILD_IN,
        PREMIUM,
        FREE,
        DIVIDER,
    }

    /**
     * Whether the item header layout can been expanded or not.
     * @return True if this item is an expandable header.
     */
    boolean isPack();

    /**
     * Answer whether the content of this item is already available.
     * @return True if the item is downloaded.
     */
    boolean isDownloadable();

    /**
     * Get item type.
     * @return The item's type.
     */
    Type getType();

    /**
     * Get a String as the GUID for ItemPackInfo or EffectItemInfo
     * @return The unique guid.
     */
    @NonNull
    String getGuid();

    /**
     * The base item returns an empty string; subclasses return a pack URL, an item path or a
     * metadata thumbnail.
     */
    String getThumbnailPath();

    // Download state shown in place on an item.
    enum InPlaceDownloadState {
        /**
         * Initial value; it stays so for every type except FREE and PREMIUM, whose bind overwrites
         * it, so clicks on such items only log.
         */
        UNKNOWN,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED
    }

    /**
     * Shared base for every grid entry: it owns the guid, the download state, the default layout
     * and the common bind, click, touch and progress handling that subclasses extend.
     */
    abstract class BaseEffectItem extends AbstractFlexibleItem<CameraLookItemViewHolder2> implements EffectItem {
        public final String guid;

        public BaseEffectItem(@NonNull String guid) {
            // Rejects a null guid at construction, so getGuid() can keep its @NonNull promise.
            Objects.requireNonNull(guid);
            this.guid = guid;
        }

        /**
         * Mutable and read by onItemClick; written by bindViewHolder, onItemClick and
         * onDownloadProgress, so its value depends on the order of binds, clicks and progress
         * callbacks.
         */
        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        @Override
        public boolean equals(Object o) {
            // Reference equality is compliant to the default identity-based equality
            //noinspection ObjectEquality
            return this == o;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public int getLayoutRes() {
            // Default grid layout; pack, premium, divider and edit-mode "none" items override it.
            return R.layout.camera_effect_grid_item_effect;
        }

        @NonNull
        @Override
        public String getGuid() {
            return guid;
        }

        @Override
        public boolean isDownloadable() {
            return false;
        }

        @Override
        public boolean isPack() {
            return false;
        }

        public boolean isNew() {
            return false;
        }

        /**
         * Empty by default; named subclasses resolve a localized name with fallbacks.
         */
        public String getName() {
            return "";
        }

        @Override
        public String getThumbnailPath() {
            return "";
        }

        /**
         * Notifies the adapter's click listener first, then toggles the in-place state:
         * CAN_DOWNLOAD becomes DOWNLOADING and the reverse, each with the matching holder view;
         * UNKNOWN and DOWNLOAD_COMPLETED only log.
         */
        public final void onItemClick(EffectAdapter adapter, int position, CameraLookItemViewHolder2 vh, View v) {
            FlexibleAdapter.OnItemClickListener itemClickListener = adapter.mItemClickListener;
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }

            switch (downloadState) {
                case UNKNOWN:
                    Log.debug("BaseItem", "state " + downloadState);
                    break;
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    vh.showDownloading();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    vh.showDownloadButton();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.debug("BaseItem", "from " + "StateDownloadCompleted to StateDownloadCompleted");
                    break;
            }

        }

        /**
         * Every item type shares this single view holder class, whatever layout it inflates.
         */
        @Override
        public CameraLookItemViewHolder2 createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new CameraLookItemViewHolder2(view, adapter);
        }

        /**
         * Returns the adapter listener's result, which Android treats as whether the touch was
         * consumed.
         */
        public static boolean handleTouch(EffectAdapter curActivity, int position, View v, MotionEvent event) {
            return curActivity.touchListener.onTouch(v, event, position);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            // Binding fails fast with an exception unless the adapter is an EffectAdapter, because
            // the touch, click and selection logic reads that adapter's fields.
            final EffectAdapter adapter;
            if (flexibleAdapter instanceof EffectAdapter) {
                adapter = ((EffectAdapter) flexibleAdapter);
            } else {
                throw new IllegalArgumentException("Incompatible adapter! Need " + EffectAdapter.class.getSimpleName() + " but get "
                        + flexibleAdapter.getClass().getSimpleName());
            }

            // The lambda captures the position of this bind; a later bind replaces the listener
            // with one for the new position.
            holder.itemView.setOnTouchListener((v, event) -> handleTouch(adapter, position, v, event));

            // Position 0 gets the item-and-none visibility treatment and is also skipped by the
            // download lookup below.
            holder.setItemAndNoneVisibility(position == 0);
            holder.setGridPhotoTag(position);
            holder.bindThumbnail(this);

            holder.setThumbName(this.getName());
            holder.setNewIconVisible(isNew());

            Type type = getType();
            switch (type) {
                case FREE:
                case PREMIUM:
                    // Free and premium sub-items always report downloadable, so they start as
                    // DOWNLOAD_COMPLETED; pack items do so only when built from an EffectPackInfo,
                    // e.g. a FreePackItem built from metadata starts as CAN_DOWNLOAD.
                    this.downloadState = isDownloadable() ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.setInPlaceDownloadState(downloadState);

                    if (position != 0) {
                        // A running task found under this item's guid overrides the state just set
                        // and switches the holder to the downloading view.
                        DownloadTasks.DownloadTask downloadTask = DownloadTasks.findTask(DownloadKey.StringKey.of(getGuid()));

                        if (downloadTask != null) {
                            holder.showDownloading();
                            downloadState = InPlaceDownloadState.DOWNLOADING;
                            holder.showDownloading();
                            // For a guid already in the adapter's selected set, progress comes
                            // from the bind payload; otherwise the task gets a progress callback
                            // bound to this holder and is handed to the adapter's selectEffect.
                            if (adapter.selectedPackGuids.contains(this.getGuid())) {
                                // The payload carries the download progress as a fraction.
                                if (!CollectionUtils.isCollectionEmpty(list) && list.get(0) instanceof Double) {
                                    holder.showDownloading();
                                    // The fraction is scaled and truncated: 0.42 gives 42, 0.999
                                    // gives 99, and 1.0 gives 100, which marks the item completed.
                                    int progress = (int) ((double) list.get(0) * 100D);
                                    if (progress >= 100) {
                                        this.downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                                        holder.showReadyToDownload();
                                    }
                                    holder.setDownloadProgress(progress);
                                }
                            } else {
                                adapter.selectEffect(downloadTask.withProgress(progress_percent -> onDownloadProgress(holder, progress_percent)), this.getGuid());
                            }
                        }
                    }
                    break;
                case BUILD_IN:
                default:
                    break;
            }

            // Set after the state is derived, so a click during this bind toggles from the state
            // computed above.
            holder.itemView.setOnClickListener(v -> onItemClick(adapter, position, holder, v));
        }

        /**
         * Receives progress as a fraction: 0.5 shows 50; any value of 1 or more also marks the
         * item completed and shows the ready view.
         */
        public final void onDownloadProgress(CameraLookItemViewHolder2 vh, double progress) {
            vh.setDownloadProgress((int) (progress * 100D));
            if (progress >= 1) {
                this.downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                vh.showReadyToDownload();
            }
        }
    }

    /**
     * A built-in pack header that uses the pack layout and never enters the download branch.
     */
    class BuiltInPackItem extends BaseEffectItem {
        public BuiltInPackItem(@NonNull String packGuid){
            super(packGuid);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_grid_item;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    /**
     * An expandable header owning its sub-items; it is built either from an EffectPackInfo or from
     * EffectPackMetadata, and the constructor not used leaves the other field null.
     */
    class EffectPackItem extends BaseEffectItem implements IExpandable<CameraLookItemViewHolder2, BaseEffectItem> {
        /**
         * The list passed in is kept as given and returned by getSubItems().
         */
        public final List<BaseEffectItem> subItems;
        public EffectPackInfo packInfo;
        public EffectPackMetadata packMetadata;
        public EffectPackI18nMap i18nMap;
        public String defaultName;
        /**
         * Written by the adapter through setExpanded and read by countVisibleSubItems and
         * bindViewHolder.
         */
        public boolean expanded;

        public EffectPackItem(@NonNull EffectPackInfo packInfo,
                              @NonNull List<BaseEffectItem> subItems,
                              @Nullable EffectPackI18nMap i18nMap,
                              @NonNull String defaultName) {
            super(packInfo.guid);
            this.packInfo = packInfo;
            this.subItems = subItems;
            this.i18nMap = i18nMap;
            this.defaultName = defaultName;
        }

        public EffectPackItem(@NonNull EffectPackMetadata packMetadata,
                              @NonNull List<BaseEffectItem> subItems,
                              @Nullable EffectPackI18nMap i18nMap,
                              @NonNull String defaultName) {
            super(packMetadata.guid);
            this.packMetadata = packMetadata;
            this.subItems = subItems;
            this.i18nMap = i18nMap;
            this.defaultName = defaultName;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_grid_item;
        }

        /**
         * Whether the pack's row shows its full photo rather than the small image (the look row's
         * thumbnail bind): false, the small image.
         */
        public boolean isGridThumbnail() {
            return false;
        }

        @Override
        public String getName() {
            // Localized name from the i18n map and packInfo (null for metadata-built packs), then
            // the metadata name, otherwise an empty string.
            String localName = EffectNameResolver.getLocalizedName(i18nMap, packInfo, defaultName);

            return !TextUtils.isEmpty(localName) ? localName : packMetadata != null ? packMetadata.name : "";
        }

        @Override
        public Type getType() {
            return null;
        }

        @Override
        public boolean isDownloadable() {
            // True only for packs built from an EffectPackInfo; for FREE or PREMIUM packs this
            // decides DOWNLOAD_COMPLETED versus CAN_DOWNLOAD in the base bind.
            return packInfo != null;
        }

        @Override
        public String getThumbnailPath() {
            // Relies on exactly one constructor having run: packInfo's URL when present, else the
            // metadata thumbnail.
            return packInfo != null ? packInfo.getThumbnailUrl() : packMetadata.thumbnail;
        }

        @Override
        public boolean isPack() {
            return true;
        }

        @Override
        public int getExpansionLevel() {
            // Packs are top-level headers; their sub-items hang below them.
            return 0;
        }

        @Override
        public void setExpanded(boolean _expanded) {
            expanded = _expanded;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        public int countVisibleSubItems() {
            // Expanded with five sub-items gives 5; collapsed, or expanded with an empty list,
            // gives 0.
            return isExpanded() && !CollectionUtils.isCollectionEmpty(getSubItems()) ? getSubItems().size() : 0;
        }

        @NonNull
        @Override
        public List<BaseEffectItem> getSubItems() {
            return subItems;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder,  int position, List<Object> list) {
            // The base bind runs first, so the visibility set below overrides the name it has just
            // shown.
            super.bindViewHolder(flexibleAdapter, holder, position, list);

            // When expanded, the back control is shown and the pack name hidden; when collapsed,
            // the reverse.
            holder.itemView.findViewById(R.id.backCollection)
                    .setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            holder.setThumbNameVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A separator entry with no guid content and its own layout.
     */
    class DividerItem extends BaseEffectItem {
        public DividerItem() {
            super("");
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            // Does not call the base bind, so dividers get no thumbnail, name or touch and click
            // listeners; it only turns the selected marker on.
            holder.setSelectedVisibility(true);
        }

        @Override
        public Type getType() {
            return Type.DIVIDER;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_divider_grid_item;
        }
    }

    /**
     * Effect entry inside a pack, built either from pack and item info or from item metadata
     * alone; the unused fields stay null.
     */
    class EffectSubItem extends BaseEffectItem {
        public EffectPackInfo packInfo;
        public EffectPackItemInfo itemInfo;
        public EffectPackItemI18nMap i18nMap;
        public String defaultName;
        public EffectPackItemMetadata itemMetadata;

        public EffectSubItem(@NonNull EffectPackInfo packInfo,
                             @NonNull EffectPackItemInfo itemInfo,
                             @NonNull EffectPackItemI18nMap i18nMap,
                             @NonNull String defaultName) {
            super(itemInfo.guid);
            this.packInfo = packInfo;
            this.itemInfo = itemInfo;
            this.i18nMap = i18nMap;
            this.defaultName = defaultName;
        }

        public EffectSubItem(@NonNull EffectPackItemMetadata itemMetadata,
                             @NonNull EffectPackItemI18nMap i18nMap,
                             @NonNull String defaultName) {
            super(itemMetadata.guid);
            this.itemMetadata = itemMetadata;
            this.i18nMap = i18nMap;
            this.defaultName = defaultName;
        }

        @Override
        public boolean isDownloadable() {
            // Always true, so FREE and PREMIUM subclasses bind as DOWNLOAD_COMPLETED unless a
            // running task is found.
            return true;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    class FreeEffectItem extends EffectSubItem {
        public FreeEffectItem(@NonNull EffectPackInfo packInfo,
                              @NonNull EffectPackItemInfo itemInfo,
                              @NonNull EffectPackItemI18nMap i18nMap,
                              @NonNull String defaultName) {
            super(packInfo, itemInfo, i18nMap, defaultName);
        }

        public FreeEffectItem(@NonNull EffectPackItemMetadata itemMetadata,
                              @NonNull EffectPackItemI18nMap i18nMap,
                              @NonNull String defaultName) {
            super(itemMetadata, i18nMap, defaultName);
        }

        @Override
        public String getName() {
            // itemInfo is null for metadata-built items; the metadata title is tried next and the
            // name falls back to an empty string.
            String localName = EffectNameResolver.getLocalizedTitle(i18nMap, itemInfo, defaultName);
            if (!TextUtils.isEmpty(localName)) {
                return localName;
            }
            EffectPackItemMetadata metadata = itemMetadata;
            if (metadata != null && !TextUtils.isEmpty(metadata.title)) {
                return itemMetadata.title;
            }
            return "";
        }

        @Override
        public Type getType() {
            return Type.FREE;
        }

        @Override
        public String getThumbnailPath() {
            EffectPackItemInfo info = itemInfo;
            // Item info path when present, else the metadata thumbnail.
            return info != null ? info.getThumbnailPath() : itemMetadata.thumbnail;
        }
    }

    class PremiumEffectItem extends EffectSubItem {
        public PremiumEffectItem(@NonNull EffectPackInfo packInfo,
                                 @NonNull EffectPackItemInfo itemInfo,
                                 @NonNull EffectPackItemI18nMap i18nMap,
                                 @NonNull String defaultName) {
            super(packInfo, itemInfo, i18nMap, defaultName);
        }

        public PremiumEffectItem(@NonNull EffectPackItemMetadata itemMetadata,
                                 @NonNull EffectPackItemI18nMap i18nMap,
                                 @NonNull String defaultName) {
            super(itemMetadata, i18nMap, defaultName);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // The base bind has already thrown for any other adapter type, so this cast is reached
            // only with an EffectAdapter.
            EffectAdapter adapter = (EffectAdapter) flexibleAdapter;
            View shopButton = holder.itemView.findViewById(R.id.shopButton);
            // The null check lets layouts without a shop button bind without failing.
            if (shopButton != null) {
                // The shop button is shown on the selected item for users without a purchase.
                shopButton.setVisibility(position == adapter.getSelectedPosition() && !IAPInfo.getInstance().isPremium()
                        ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public String getName() {
            String localName = EffectNameResolver.getLocalizedTitle(i18nMap, itemInfo, defaultName);
            // The metadata name is only used when the localized name is empty and itemMetadata
            // is set; otherwise the name is empty.
            return !TextUtils.isEmpty(localName) ? localName : itemMetadata != null ? itemMetadata.title : "";
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }

        @Override
        public String getThumbnailPath() {
            EffectPackItemInfo info = itemInfo;
            return info != null ? info.getThumbnailPath() : itemMetadata.thumbnail;
        }

        @Override
        public int getLayoutRes() {
            // Premium items use their own grid layout instead of the base one.
            return R.layout.camera_effect_pink_grid_item_effect;
        }
    }

    /**
     * Built only from pack and item info, so itemInfo is always set for its name and thumbnail
     * lookups.
     */
    class BuiltInEffectItem extends EffectSubItem {
        public BuiltInEffectItem(@NonNull EffectPackInfo packInfo,
                                 @NonNull EffectPackItemInfo itemInfo,
                                 @NonNull EffectPackItemI18nMap i18nMap,
                                 @NonNull String defaultName) {
            super(packInfo, itemInfo, i18nMap, defaultName);
        }

        @Override
        public String getName() {
            // The name comes from the item's locale resolver, not from the i18n map or default
            // name.
            return itemInfo.getLocaleResolver().getLocalized();
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public String getThumbnailPath() {
            return itemInfo.getThumbnailPath();
        }
    }

    /**
     * The "none" entry of the grid; as a BUILD_IN type it never enters the download branch of the
     * bind.
     */
    class NoneEffectItem extends BaseEffectItem {
        public boolean forEdit;

        public NoneEffectItem(@NonNull String guid, boolean forEdit) {
            super(guid);
            this.forEdit = forEdit;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public int getLayoutRes() {
            // Edit screens get a dedicated layout; otherwise the base grid layout is used.
            return forEdit ? R.layout.edit_effect_none_item : super.getLayoutRes();
        }
    }

    /**
     * Free pack header; the FREE type makes the base bind derive download state from whether
     * packInfo is set.
     */
    class FreePackItem extends EffectPackItem {
        public FreePackItem(@NonNull EffectPackInfo packInfo,
                            @NonNull List<BaseEffectItem> subItems,
                            @Nullable EffectPackI18nMap i18nMap,
                            @NonNull String defaultName) {
            super(packInfo, subItems, i18nMap, defaultName);
        }

        public FreePackItem(@NonNull EffectPackMetadata packMetadata,
                            @NonNull List<BaseEffectItem> subItems,
                            @Nullable EffectPackI18nMap i18nMap,
                            @NonNull String defaultName) {
            super(packMetadata, subItems, i18nMap, defaultName);
        }

        @Override
        public Type getType() {
            return Type.FREE;
        }
    }

    /**
     * Premium pack header with its own layout; the PREMIUM type enables download handling in the
     * base bind.
     */
    class PremiumPackItem extends EffectPackItem {
        public PremiumPackItem(@NonNull EffectPackInfo packInfo,
                               @NonNull List<BaseEffectItem> subItems,
                               @Nullable EffectPackI18nMap i18nMap,
                               @NonNull String defaultName) {
            super(packInfo, subItems, i18nMap, defaultName);
        }

        public PremiumPackItem(@NonNull EffectPackMetadata packMetadata,
                               @NonNull List<BaseEffectItem> subItems,
                               @Nullable EffectPackI18nMap i18nMap,
                               @NonNull String defaultName) {
            super(packMetadata, subItems, i18nMap, defaultName);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_pack_pink_grid_item;
        }
    }

    /**
     * Pack already on the device: it is built only from packInfo, always downloadable, and typed
     * BUILD_IN so the download branch is skipped.
     */
    class LocalPackItem extends EffectPackItem {
        public LocalPackItem(@NonNull EffectPackInfo packInfo,
                             @NonNull List<BaseEffectItem> subItems,
                             @Nullable EffectPackI18nMap i18nMap,
                             @NonNull String defaultName) {
            super(packInfo, subItems, i18nMap, defaultName);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> flexibleAdapter, CameraLookItemViewHolder2 holder, int position, List<Object> list) {
            super.bindViewHolder(flexibleAdapter, holder, position, list);
            // Runs after the full pack bind, so every local pack ends in the ready view.
            holder.showReadyToDownload();
        }

        @Override
        public boolean isDownloadable() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public String getThumbnailPath() {
            return packInfo.getThumbnailUrl();
        }
    }
}
