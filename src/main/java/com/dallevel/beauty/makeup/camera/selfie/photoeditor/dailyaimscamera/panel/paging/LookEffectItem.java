/*
 * Models the cells of a paged look-effect grid: one interface, a base class that gathers look
 * data, metadata and a favorite flag and binds them to a LookViewHolder through FlexibleAdapter,
 * and subclasses for dividers, premium, downloaded, collection, placeholder, original and shop
 * entries. Look data comes from PanelDataCenter, either synchronously through getLookData or
 * lazily through getLookDataObservable. It is cached in the item only when it is not the shared
 * default look, which a static field holds for every item. During binding the base class works out
 * an InPlaceDownloadState from the look type, availability and any running download task, and
 * subscribes to that task's progress through the adapter. Clicks then flip the state between
 * CAN_DOWNLOAD and DOWNLOADING, while subclasses mainly override image loading, layout and lock
 * rules.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel.paging;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.database.ymk.look.LookDao;
import com.torletro.youcammakeup.database.ymk.look.LookEntity;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.ItemImageLoader;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.utility.iap.IapDownloadManager;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.camera.panel.paging.download.LookDownloadTracker;
import com.torletro.youcammakeup.camera.unit.OriginalLookResources;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.pf.common.checks.NonNullChecks;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.status.DownloadResponse;
import com.pf.common.network.status.DownloadResult;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import com.torletro.youcammakeup.camera.panel.paging.LookEffectAdapter;
import com.torletro.youcammakeup.camera.panel.paging.LookType;

/**
 * Contract the grid adapter uses to read an entry's identity, metadata, look data, display name,
 * thumbnail and favorite flag.
 */
public interface LookEffectItem {

    String getId();

    MakeupItemMetadata getMetadata();

    Observable<YMKPrimitiveData.LookData> getLookDataObservable();

    boolean isDataLoaded();

    String getName();

    void loadImage(ImageView view);

    boolean isShop();

    boolean isFavorite();

    void setFavorite(boolean isFavorite);

    /**
     * Per-cell download status. It stays UNKNOWN until the first bind, is set in bindViewHolder,
     * and is changed afterwards only by onItemClick and a successful download.
     */
    enum InPlaceDownloadState {
        /** 未知 */
        UNKNOWN,
        /** 該当Look Effectはロック済み */
        LOCKED,
        /** ダウンロード可能状態 */
        CAN_DOWNLOAD,
        /** ダウンロード中 */
        DOWNLOADING,
        /** ダウンロード完了 */
        DOWNLOAD_COMPLETED
    }

    abstract class BaseLookEffectItem extends AbstractFlexibleItem<LookViewHolder> implements LookEffectItem {

        /**
         * Computed once when the class initializes, from PanelDataCenter's load of the id
         * "default_original_looks". It is shared by every item and returned whenever a lookup
         * resolves to that id, so it is never stored as an item's own lookData.
         */
        static final YMKPrimitiveData.LookData DEFAULT_LOOK =
                PanelDataCenter.loadLookData("default_original_looks").d();

        /**
         * Empty when the metadata constructor gets null metadata; equals and hashCode are keyed on
         * this value.
         */
        private final String id;

        final LookType lookType;

        InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        /**
         * Null means not loaded yet, and isDataLoaded reports exactly that; it is only ever set to
         * a look whose id is not the default one.
         */
        private YMKPrimitiveData.LookData lookData;

        private final MakeupItemMetadata metadata;

        private boolean favorite;

        /**
         * Builds the item from metadata it already has, so there is no database lookup; a null
         * lookType fails the non-null check before any state is read.
         */
        BaseLookEffectItem(final MakeupItemMetadata metadata, final LookType lookType) {
            this.metadata = metadata;
            this.id = metadata != null ? metadata.getId() : "";
            this.lookType = NonNullChecks.check(lookType);
            // Blocks the constructing thread for up to five seconds while the favorite flag is
            // read.
            loadFavorite();
        }

        /**
         * Builds the item from a look id and resolves its metadata from the look database, except
         * for the two types that have no stored look.
         */
        BaseLookEffectItem(final String id, final LookType lookType) {
            this.id = id;
            switch (NonNullChecks.check(lookType)) {
                // PLACEHOLDER and ORIGINAL return early, so they keep null metadata, skip the
                // database and never load the favorite flag, which stays false.
                case PLACEHOLDER:
                case ORIGINAL:
                    metadata = null;
                    this.lookType = lookType;
                    return;
                default:
                    // A DOWNLOADED id whose look PanelDataCenter reports as built-in is
                    // reclassified as BUILT_IN, so bindViewHolder shows it ready without working
                    // out a download state. The getLookData call here runs before lookType is
                    // assigned and also fills the lookData cache as a side effect.
                    if (lookType == LookType.DOWNLOADED) {
                        this.lookType = PanelDataCenter.isBuiltIn(getLookData()) ? LookType.BUILT_IN : LookType.DOWNLOADED;
                    } else {
                        this.lookType = lookType;
                    }
                    // Metadata is found in two steps, look entity and then metadata by look id,
                    // and becomes null if either step finds nothing.
                    final LookEntity lookEntity = LookDao.findById(AppContext.getContext(), id);
                    metadata = lookEntity != null ?
                               MakeupMetadataDao.findByLookId(AppContext.getContext(), lookEntity.getId()) : null;
                    break;
            }
            loadFavorite();
        }

        @Override
        public final String getId() {
            // Turns a null or empty id into "" so callers always get a non-null string.
            return !TextUtils.isEmpty(this.id) ? this.id : "";
        }

        @Override
        public MakeupItemMetadata getMetadata() {
            return metadata;
        }

        /**
         * Returns the cached look if there is one; otherwise it fetches synchronously by id. A
         * result whose id is the default one is returned as the shared DEFAULT_LOOK without
         * caching, so isDataLoaded stays false and the next call fetches again. Any other result
         * is cached, and later calls return it directly.
         */
        public YMKPrimitiveData.LookData getLookData() {
            if (isDataLoaded()) {
                return NonNullChecks.check(lookData);
            }
            final YMKPrimitiveData.LookData data = PanelDataCenter.getLookData(id);
            if ("default_original_looks".equals(data.getId())) {
                return DEFAULT_LOOK;
            }
            return (lookData = data);
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> getLookDataObservable() {
            if (isDataLoaded()) {
                return Observable.just(NonNullChecks.check(lookData));
            }
            BaseLookEffectItem item = this;
            return PanelDataCenter.loadLookData(id)
                                  .doOnNext((Consumer<YMKPrimitiveData.LookData>) data -> item.cacheLookData(data));
        }

        /**
         * Follows the same rule as getLookData: the default look is never cached, so an item that
         * resolves to it keeps reporting isDataLoaded false.
         */
        private void cacheLookData(final YMKPrimitiveData.LookData data) throws Exception {
            if (!"default_original_looks".equals(data.getId())) {
                this.lookData = data;
            }
        }

        @Override
        public boolean isDataLoaded() {
            return lookData != null;
        }

        @Override
        public String getName() {
            // The name is chosen in this order: metadata title, then subtitle, then the look's own
            // name. An unloaded item uses the default look's name rather than starting a fetch, so
            // binding never blocks on look data here.
            if (metadata != null) {
                final String s1 = metadata.getTitle();
                if (!TextUtils.isEmpty(s1)) {
                    return s1;
                }
                final String s2 = metadata.getSubtitle();
                if (!TextUtils.isEmpty(s2)) {
                    return s2;
                }
            }
            return PanelDataCenter.getName(isDataLoaded() ? getLookData() : DEFAULT_LOOK);
        }

        /**
         * Returning true makes bindViewHolder choose only between DOWNLOAD_COMPLETED and
         * CAN_DOWNLOAD; the LOCKED state requires an override that returns false.
         */
        public boolean isAvailable() {
            return true;
        }

        /**
         * False until the look is loaded; after that it is true only for the DOWNLOAD, CUSTOM and
         * MAKEUP_PREMIUM source types.
         */
        public boolean hasDownloadSource() {
            if (!isDataLoaded()) {
                return false;
            }

            final YMKPrimitiveData.SourceType source = getLookData().getSourceType();
            return source == YMKPrimitiveData.SourceType.DOWNLOAD ||
                    source == YMKPrimitiveData.SourceType.CUSTOM ||
                    source == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM;
        }

        /**
         * An unloaded item reports unlocked, so the lock icon can change on a later bind once the
         * data arrives.
         */
        public boolean isLocked() {
            return isDataLoaded() && getLookData().isPremium();
        }

        /**
         * Has no effect unless the look is loaded and its source is DOWNLOAD; in that case it
         * updates the in-memory flag and passes the same value to PanelDataCenter.
         */
        public void setDownloadFlag(boolean isDownloaded) {
            if (isDataLoaded()) {
                YMKPrimitiveData.LookData data = getLookData();
                if (data.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
                    data.setDownloadFlag(isDownloaded);
                    PanelDataCenter.setDownloaded(data, isDownloaded);
                }
            }
        }

        public String getImagePath() {
            // Calls getLookData and may fetch synchronously; a null or empty path becomes "".
            final String path = getLookData().getImagePath();
            return TextUtils.isEmpty(path) ? "" : path;
        }

        @Override
        public final boolean isShop() {
            return lookType == LookType.SHOP;
        }

        @Override
        public boolean isFavorite() {
            return favorite;
        }

        @Override
        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        /**
         * Items with ids compare by id alone, whatever their subclass, so a premium item and a
         * downloaded item with the same id are equal. If either id is empty, an item equals only
         * itself.
         */
        @Override
        public final boolean equals(final Object o) {
            if (!(o instanceof BaseLookEffectItem) || TextUtils.isEmpty(id)) {
                return this == o;
            }
            final BaseLookEffectItem other = (BaseLookEffectItem) o;
            if (TextUtils.isEmpty(other.id)) {
                return this == o;
            }
            return this.id.equals(other.id);
        }

        @Override
        public final int hashCode() {
            // Consistent with equals: equal ids give equal hashes, and empty-id items all hash
            // alike but only ever equal themselves.
            return id.hashCode();
        }

        @Override
        public int getLayoutRes() {
            // When consultation mode is active, every base-class item uses the consultation cell
            // layout.
            return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ?
                    R.layout.camera_effect_grid_item_consultation :
                    R.layout.camera_effect_grid_item;
        }

        @Override
        public LookViewHolder createViewHolder(final View view, final FlexibleAdapter<IFlexible> adapter) {
            return new LookViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter,
                                   final LookViewHolder holder,
                                   final int position,
                                   final List<Object> payloads) {
            // Binding reads panel, tracker, listener and selection state from the adapter, so any
            // other adapter type is rejected with an exception.
            if (!(adapter instanceof LookEffectAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " + LookEffectAdapter.class.getSimpleName() +
                        " but get " + adapter.getClass().getSimpleName());
            }

            final LookEffectAdapter effectAdapter = (LookEffectAdapter) adapter;
            // The touch and click listeners capture the position from this bind, so they report
            // that index until the cell is bound again.
            holder.itemView.setOnTouchListener((v, event) -> isItemTouched(effectAdapter, position, v, event));
            if (effectAdapter.panel.isLandscape()) {
                holder.showSelectionBadge();
            } else {
                holder.hideSelectionBadge();
            }
            // The holder's item id is the adapter position, not derived from the look id.
            holder.setItemId((long) position);
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                holder.setFirstColumn(position == 0);
            }
            holder.bindItem(this);
            holder.setTitle(getName());
            holder.setLockVisible(isLocked());
            // PLACEHOLDER, ORIGINAL and BUILT_IN cells are always shown ready. The remote types
            // work out a download state, and every other type leaves the state as it was.
            switch (lookType) {
                case PLACEHOLDER:
                case ORIGINAL:
                case BUILT_IN:
                    holder.showReady();
                    break;
                case PREMIUM:
                case VIDEO_CONSULTATION:
                case SHOP:
                case DOWNLOADED:
                    // A cell counts as downloaded when its look data is cached or the adapter's
                    // download tracker reports ready. For example, an available item with no
                    // cached data and a tracker that is not ready gets CAN_DOWNLOAD.
                    final boolean isDownloaded = isDataLoaded() ||
                            effectAdapter.getDownloadTracker().isReady();
                    downloadState = !isAvailable() ?
                                    InPlaceDownloadState.LOCKED :
                                    (isDownloaded ?
                                     InPlaceDownloadState.DOWNLOAD_COMPLETED :
                                     InPlaceDownloadState.CAN_DOWNLOAD);
                    holder.setDownloadState(downloadState);
                    // The first cell, and cells without metadata, never look for a running
                    // download task.
                    if (position == 0 || getMetadata() == null) {
                        break;
                    }
                    DownloadTask task = null;
                    // Premium looks are tracked by the IAP download manager under the bare id; the
                    // other types use the general manager with a key built from the id.
                    if (lookType == LookType.PREMIUM) {
                        task = IapDownloadManager.getTask(getId());
                    } else {
                        task = DownloadManager.getTask(DownloadKey.Factory.create(getId()));
                    }
                    // A running task overrides the state just computed and puts the cell into
                    // DOWNLOADING with its progress view and animation.
                    if ((task != null)) {
                        holder.showDownloadingProgress();
                        downloadState = InPlaceDownloadState.DOWNLOADING;
                        holder.startDownloadAnimation();
                        // The adapter's downloadingIds decides whether a progress subscription is
                        // made. When the id is already there, the cell is updated from the bind
                        // payload instead.
                        if (!effectAdapter.downloadingIds.contains(getId())) {
                            // Each subscription gets its own tracker, which the success and error
                            // callbacks use to report the result for this item's metadata.
                            final LookDownloadTracker tracker = new LookDownloadTracker(effectAdapter);
                            BaseLookEffectItem baseLookEffectItem = this;
                            effectAdapter.trackDownload(task.observeProgress(
                                    response -> onDownloadProgress(holder, response),
                                    AndroidSchedulers.mainThread()
                            ).subscribe(
                                    (Consumer<DownloadResult>) result -> baseLookEffectItem.onDownloadSuccess(tracker, holder, result),
                                    (Consumer<Throwable>) error -> baseLookEffectItem.onDownloadError(tracker, error)
                            ), getId());
                        } else if (!CollectionUtils.isCollectionEmpty(payloads)) {
                            // Only a Double at the head of the payload is used, read as a fraction
                            // and scaled to a percentage; for example, 0.42 becomes 42.
                            if (payloads.get(0) instanceof Double) {
                                holder.setProgress((int) (((Double) payloads.get(0)).doubleValue() * 100));
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            BaseLookEffectItem item = this;
            holder.itemView.setOnClickListener(v -> item.onItemClick(effectAdapter, position, holder, v));
            // Favorite cells never show the shop button. Non-favorite cells that are shop-locked
            // show an event badge only for event items, and show the button for event items or
            // collections.
            if (isFavorite()) {
                holder.setFavorite(true);
                holder.showFavoriteContent();
                holder.setShopButtonVisible(false);
            } else {
                holder.setFavorite(false);
                if (isShopLocked()) {
                    holder.setShopBadge(ShopEventHelper.isEventItem(getId()) ?
                            ShopEventHelper.getEventBadge(getId()) : null);
                    holder.setShopButtonVisible(ShopEventHelper.isEventItem(getId()) || lookType == LookType.MAKEUP_COLLECTION);
                } else {
                    holder.showFavoriteContent();
                    holder.setShopButtonVisible(false);
                }
            }
            // Runs last so the consultation how-to views override whatever the earlier steps set.
            bindConsultation(effectAdapter, holder, position);
        }

        private static boolean isItemTouched(final LookEffectAdapter adapter, final int position, final View v, final MotionEvent event) {
            return adapter.touchListener.onTouch(v, event, position);
        }

        /**
         * Progress is scaled from a fraction and then truncated by the cast, so 0.999 shows as 99.
         */
        private static void onDownloadProgress(final LookViewHolder holder, final DownloadResponse response) throws Exception {
            holder.setProgress((int) (response.getProgress() * 100));
        }

        /**
         * Marks the item downloaded through the tracker, then switches this cell to ready without
         * waiting for another bind.
         */
        private void onDownloadSuccess(final LookDownloadTracker tracker, final LookViewHolder holder, final DownloadResult result) throws Exception {
            tracker.markDownloaded(getMetadata());
            downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
            holder.showReady();
        }

        private void onDownloadError(final LookDownloadTracker tracker, final Throwable error) throws Exception {
            tracker.markFailed(getMetadata());
        }

        /**
         * The adapter's click listener always runs first. After that, only CAN_DOWNLOAD and
         * DOWNLOADING change: each click flips between the two and starts or stops the animation,
         * while LOCKED, DOWNLOAD_COMPLETED and UNKNOWN are only logged.
         */
        private void onItemClick(final LookEffectAdapter adapter, final int position, final LookViewHolder holder, final View v) {
            if (adapter.clickListener != null) {
                adapter.clickListener.onItemClick(v, position);
            }
            switch (downloadState) {
                case LOCKED:
                    Log.i("BaseItem", "from StateLocked to StateLocked");
                    break;
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.startDownloadAnimation();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.i("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.stopDownloadAnimation();
                    break;
                case UNKNOWN:
                default:
                    Log.i("BaseItem", "state " + downloadState);
                    break;
            }
        }

        boolean isDownloading() {
            return (InPlaceDownloadState.DOWNLOADING == downloadState);
        }

        /**
         * A shop item stays locked until its state reaches DOWNLOAD_COMPLETED; collections replace
         * this rule with one based on purchase and expansion.
         */
        boolean isShopLocked() {
            return (isShop() && downloadState != InPlaceDownloadState.DOWNLOAD_COMPLETED);
        }

        /**
         * True only when consultation mode is active and the id is a how-to look.
         */
        private static boolean isConsultation(final String id) {
            return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && ConsultationLookHowToUnit.isHowToLook(id);
        }

        /**
         * The how-to content is shown only for a how-to look in the selected cell while
         * consultation mode is on. Otherwise all three how-to views are hidden so a recycled cell
         * does not keep them.
         */
        private void bindConsultation(final LookEffectAdapter adapter,
                                      final LookViewHolder holder,
                                      final int position) {
            if (!isConsultation(getId()) || !isConsultationItem(adapter, this, position)) {
                holder.setHowToVisible(false);
                holder.setHowToTextVisible(false);
                holder.setHowToIconVisible(false);
            } else {
                holder.setHowTo(ConsultationLookHowToUnit.getHowTo(getId()));
            }
        }

        private boolean isConsultationItem(final LookEffectAdapter adapter,
                                           final LookEffectItem item,
                                           final int position) {
            return adapter.getSelectedPosition() == position &&
                    ConsultationLookHowToUnit.isHowToLook(item.getId());
        }

        /**
         * Waits at most five seconds for the stored flag. A timeout or any other error is logged
         * and leaves favorite at its current value, which is false on a new item.
         */
        private void loadFavorite() {
            try {
                final Boolean f = PanelDataCenter.getFavorite(id)
                                                 .timeout(5L, TimeUnit.SECONDS)
                                                 .blockingGet();
                this.favorite = f.booleanValue();
            } catch (Throwable e) {
                Log.d("BaseItem", toString(), e);
            }
            Log.i("BaseItem", toString() + " isFavorite=" + favorite);
        }

        @Override
        public String toString() {
            // Used as the log message and log context in loadFavorite.
            return "type=" + lookType + " id=" + id;
        }
    }

    /**
     * Fixed id "collection_divider" with type DIVIDER. Because DIVIDER goes through the
     * constructor's default branch, building one still queries the look database and loads a
     * favorite flag.
     */
    final class DividerLookItem extends BaseLookEffectItem {

        DividerLookItem() {
            super("collection_divider", LookType.DIVIDER);
        }

        @Override
        public YMKPrimitiveData.LookData getLookData() {
            return DEFAULT_LOOK;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> getLookDataObservable() {
            return Observable.just(DEFAULT_LOOK);
        }

        @Override
        public void loadImage(ImageView view) {
            // Do nothing.
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_divider_grid_item;
        }

        /**
         * Always false, which also keeps hasDownloadSource false for dividers.
         */
        @Override
        public boolean isDataLoaded() {
            return false;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        /**
         * Replaces the base binding completely: the cell only shows its divider, with no
         * listeners, title or download state.
         */
        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter,
                                   final LookViewHolder holder,
                                   final int position,
                                   final List<Object> payloads) {
            holder.setDividerVisible(true);
        }
    }

    /**
     * Premium look that also carries a shop link, which is handed back unchanged through
     * getShopUrl.
     */
    class PremiumLookItem extends BaseLookEffectItem {

        private final String shopUrl;

        PremiumLookItem(final String lookId, final String shopUrl) {
            super(lookId, LookType.PREMIUM);
            // Fetches look data right after construction, so a non-default look is already cached
            // at first bind and the cell reports DOWNLOAD_COMPLETED.
            getLookData();
            this.shopUrl = shopUrl;
        }

        PremiumLookItem(final MakeupItemMetadata metadata, final String shopUrl) {
            super(metadata, LookType.PREMIUM);
            getLookData();
            this.shopUrl = shopUrl;
        }

        @Override
        public void loadImage(ImageView view) {
            // Without usable metadata the thumbnail comes from the look's image path; with
            // metadata, ItemImageLoader loads the in-place image.
            if (getMetadata() == null || getMetadata() == MakeupItemMetadata.EMPTY) {
                if (isDataLoaded()) {
                    loadLookImage(view, getLookData());
                } else {
                    // The placeholder is set only when the activity passes the access check. The
                    // look is then fetched, and its image is applied on the main thread when it
                    // arrives.
                    Context context = view.getContext();
                    if (context instanceof Activity &&
                        AccessChecker.forActivity((Activity) context).pass()) {
                        view.setImageResource(R.drawable.store_natural_default);
                    }
                    final PremiumLookItem premiumItem = this;
                    getLookDataObservable().observeOn(AndroidSchedulers.mainThread())
                                           .subscribe((Consumer<YMKPrimitiveData.LookData>) data -> premiumItem.loadImageAfterFetch(view, data)
                                                   , ErrorHandler.DEFAULT
                                           );
                }
            } else {
                ItemImageLoader.load(getMetadata(), view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
            }
        }

        private void loadImageAfterFetch(ImageView view, YMKPrimitiveData.LookData data) throws Exception {
            loadLookImage(view, data);
        }

        /**
         * Does nothing if the hosting activity fails the access check. Asset paths are turned into
         * an asset URI and any other path is loaded as a file, both with the natural-look
         * placeholder.
         */
        private void loadLookImage(ImageView view, YMKPrimitiveData.LookData data) {
            final Context context = view.getContext();
            String path = data.getImagePath();
            if ((context instanceof Activity) &&!AccessChecker.forActivity((Activity) context).pass()) {
                return;
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> builder =
                    AssetUtils.isAssetPath(path) ?
                    requestManager.load(Uri.parse(AssetUtils.toAssetUri(path))) :
                    requestManager.load(new File(path));
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.store_natural_default);
            builder.apply(requestOptions).into(view);
        }

        @Override
        public boolean hasDownloadSource() {
            // A download source counts only after a purchase and when the base rules also accept
            // the source type.
            return IAPInfo.getInstance().hasPurchased() && super.hasDownloadSource();
        }

        String getShopUrl() {
            return shopUrl;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter,
                                   final LookViewHolder holder,
                                   final int position,
                                   final List<Object> payloads) {
            // The base binding runs first and has already rejected adapters of any other type,
            // which is why the cast below holds.
            super.bindViewHolder(adapter, holder, position, payloads);
            final View shopButton = holder.itemView.findViewById(R.id.shopButton);
            LookEffectAdapter adapter1 = (LookEffectAdapter) adapter;
            if (shopButton != null) {
                // The shop button appears only on the selected cell and only while nothing has
                // been purchased.
                shopButton.setVisibility(position == adapter1.getSelectedPosition()
                        && !IAPInfo.getInstance().hasPurchased() ?
                        View.VISIBLE : View.GONE);
            }
        }

        /**
         * Always false, so the lock icon is hidden even for premium looks; purchase gating happens
         * through the shop button instead.
         */
        @Override
        public boolean isLocked() {
            return false;
        }
    }

    /**
     * Behaves exactly like a downloaded look, including the possible BUILT_IN reclassification,
     * but uses the premium cell layout.
     */
    class PremiumDownloadedLookItem extends DownloadedLookItem {

        public PremiumDownloadedLookItem(final String id) {
            super(id);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }
    }

    /**
     * Created with DOWNLOADED, which the base constructor may turn into BUILT_IN depending on the
     * look's source.
     */
    class DownloadedLookItem extends BaseLookEffectItem {

        public DownloadedLookItem(final String id) {
            super(id, LookType.DOWNLOADED);
        }

        @Override
        public void loadImage(ImageView view) {
            // A cached look loads its image at once; otherwise the placeholder is shown and the
            // image is applied after an asynchronous fetch on the main thread.
            if (isDataLoaded()) {
                loadLookImage(view, getLookData());
            } else {
                Context context = view.getContext();
                if (context instanceof Activity &&
                    AccessChecker.forActivity((Activity) context).pass()) {
                    view.setImageResource(R.drawable.store_natural_default);
                }
                final DownloadedLookItem downloadedItem = this;
                getLookDataObservable().observeOn(AndroidSchedulers.mainThread())
                                       .subscribe((Consumer<YMKPrimitiveData.LookData>) data -> downloadedItem.loadImageAfterFetch(view, data)
                                               , ErrorHandler.DEFAULT
                                       );
            }
        }

        private void loadImageAfterFetch(ImageView view, YMKPrimitiveData.LookData data) throws Exception {
            loadLookImage(view, data);
        }

        /**
         * Same loading rules as the premium item: it skips activities that fail the access check
         * and treats asset paths and file paths differently.
         */
        private void loadLookImage(ImageView view, YMKPrimitiveData.LookData data) {
            final Context context = view.getContext();
            String path = data.getImagePath();
            if ((context instanceof Activity) &&!AccessChecker.forActivity((Activity) context).pass()) {
                return;
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> builder =
                    AssetUtils.isAssetPath(path) ?
                    requestManager.load(Uri.parse(AssetUtils.toAssetUri(path))) :
                    requestManager.load(new File(path));
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.store_natural_default);
            builder.apply(requestOptions).into(view);
        }
    }

    /**
     * Collection entry whose loaded and locked states come from constructor flags rather than from
     * look data.
     */
    class CollectionPreviewLookItem extends CollectionLookItem {

        private final boolean dataLoaded;
        private boolean unlocked;
        /**
         * Separate from the base class's private cache; filled from the first child added and used
         * only for the thumbnail.
         */
        private YMKPrimitiveData.LookData lookData;

        CollectionPreviewLookItem(IAPWebStoreHelper.Payload payload, final boolean dataLoaded, final boolean unlocked) {
            super(payload);
            this.dataLoaded = dataLoaded;
            this.unlocked = unlocked;
        }

        @Override
        public boolean isLocked() {
            return !unlocked;
        }

        @Override
        public void setDownloadFlag(boolean isDownloaded) {
            // Marking the item downloaded unlocks it, so isLocked() returns false.
            this.unlocked = isDownloaded;
        }

        /**
         * Fixed by the constructor, unlike the collection parent, which always reports true.
         */
        @Override
        public boolean isDataLoaded() {
            return dataLoaded;
        }

        @Override
        public MakeupItemMetadata getMetadata() {
            // Always EMPTY, so the base binding treats the item as having metadata while image
            // loading relies on the first child's look.
            return MakeupItemMetadata.EMPTY;
        }

        @Override
        void addChild(final BaseLookEffectItem child) {
            // The first added child provides the LookData shown for the collection
            if (lookData == null) {
                // Later children do not replace this value, so the thumbnail keeps following the
                // first child even if more are added.
                lookData = PanelDataCenter.getLookData(child.id);
            }
            super.addChild(child);
        }

        @Override
        public void loadImage(ImageView view) {
            // Built-in looks, and collections with no child yet, fall back to the parent's loading
            // from the first child's metadata.
            if (lookData != null && !PanelDataCenter.isBuiltInId(lookData.getId())) {
                final Context context = view.getContext();
                String path = lookData.getImagePath();
                if ((context instanceof Activity)
                        && !ActivityUtils.isActivityAlive((Activity) context)) {
                    // The activity can no longer be used by Glide, so fall back to the default image
                    super.loadImage(view);
                    return;
                }

                RequestManager requestManager = Glide.with(context);
                RequestBuilder<Drawable> builder =
                        AssetUtils.isAssetPath(path) ?
                        requestManager.load(Uri.parse(AssetUtils.toAssetUri(path))) :
                        requestManager.load(new File(path));
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.store_natural_default);
                builder.apply(requestOptions).into(view);
            } else {
                super.loadImage(view);
            }
        }
    }

    /**
     * One-level expandable entry that groups child looks under a collection GUID; expanding it in
     * the adapter shows the children in the grid.
     */
    class CollectionLookItem extends BaseLookEffectItem implements IExpandable<LookViewHolder, BaseLookEffectItem> {

        private boolean expanded;

        protected final List<BaseLookEffectItem> children = new ArrayList<>();

        private final IAPWebStoreHelper.Payload payload;

        CollectionLookItem(IAPWebStoreHelper.Payload payload) {
            // Uses the collection GUID as its id with type MAKEUP_COLLECTION, a type the base
            // binding switch leaves without any download state.
            super(payload.collectionGUID, LookType.MAKEUP_COLLECTION);
            this.payload = payload;
        }

        @Override
        public YMKPrimitiveData.LookData getLookData() {
            return DEFAULT_LOOK;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> getLookDataObservable() {
            return Observable.just(DEFAULT_LOOK);
        }

        // 最初の子アイテムのnameを返す
        @Override
        public String getName() {
            // Returns "" while no children have been added.
            return CollectionUtils.isCollectionEmpty(children) ? "" : children.get(0).getName();
        }

        @Override
        boolean isShopLocked() {
            // Locked while nothing is purchased and the collection is collapsed, so expanding it
            // lifts the shop lock for the collapsed-state badge logic.
            return !IAPInfo.getInstance().hasPurchased() && !isExpanded();
        }

        @Override
        public void loadImage(ImageView view) {
            // The payload's first sub-item GUID is only checked for presence. The image itself
            // comes from the first added child's metadata, and nothing is loaded when that
            // metadata is EMPTY.
            String guid = null;
            if (!CollectionUtils.isCollectionEmpty(this.payload.subItems)) {
                guid = this.payload.subItems.get(0).guid;
            }
            MakeupItemMetadata item = guid == null ? MakeupItemMetadata.EMPTY : children.get(0).metadata;
            if (item == MakeupItemMetadata.EMPTY) {
                return;
            }
            ItemImageLoader.load(item, view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_collection_grid_item;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LookViewHolder holder, int position, List<Object> payloads) {
            // The base binding runs first so the expansion-dependent views set here are not
            // overwritten.
            super.bindViewHolder(adapter, holder, position, payloads);
            // visible if it is expanded
            holder.itemView.findViewById(R.id.backCollection).setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            // expand icon only while collapsed
            holder.setExpandIconVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean isDataLoaded() {
            // Always true, so the base logic treats the collection as downloaded; getLookData
            // still returns the shared default look.
            return true;
        }

        @Override
        public int getExpansionLevel() {
            // Collections are top-level groups; their children sit one level below.
            return 0;
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        @Override
        public boolean isLocked() {
            return false;
        }

        @Override
        public List<BaseLookEffectItem> getSubItems() {
            // Returns the live list, so changes made through addChild show up immediately to the
            // adapter.
            return children;
        }

        void addChild(final BaseLookEffectItem child) {
            children.add(child);
        }

        int getSubItemCount() {
            // Zero while collapsed or empty; an expanded collection with three children reports 3.
            return isExpanded() && !CollectionUtils.isCollectionEmpty(getSubItems()) ?
                                        getSubItems().size() : 0;
        }

        public IAPWebStoreHelper.Payload getPayload() {
            return payload;
        }
    }

    final class PlaceholderLookItem extends BaseLookEffectItem {

        PlaceholderLookItem(final String id) {
            super(id, LookType.PLACEHOLDER);
        }

        @Override
        public YMKPrimitiveData.LookData getLookData() {
            return DEFAULT_LOOK;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> getLookDataObservable() {
            return Observable.just(DEFAULT_LOOK);
        }

        @Override
        public void loadImage(ImageView view) {
            // Shows only the natural-look placeholder, and only while the activity passes the
            // access check.
            Context context = view.getContext();
            if (context instanceof Activity &&
                AccessChecker.forActivity((Activity) context).pass()) {
                view.setImageResource(R.drawable.store_natural_default);
            }
        }

        @Override
        public String getName() {
            return "";
        }
    }

    /**
     * The "no makeup" entry, built on the default look id; its ORIGINAL type skips the database
     * and favorite loading.
     */
    final class OriginalLookItem extends BaseLookEffectItem {

        OriginalLookItem() {
            super("default_original_looks", LookType.ORIGINAL);
        }

        @Override
        public YMKPrimitiveData.LookData getLookData() {
            return DEFAULT_LOOK;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> getLookDataObservable() {
            return Observable.just(DEFAULT_LOOK);
        }

        @Override
        public void loadImage(ImageView view) {
            // Loads the bundled original-look image resource through Glide unless the activity
            // fails the access check.
            final Context context = view.getContext();
            if (context instanceof Activity &&
                !AccessChecker.forActivity((Activity) context).pass()) {
                return;
            }
            Glide.with(context)
                 .load(OriginalLookResources.getResId())
                 .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                 .into(view);
        }

        /**
         * Reports loaded even though getLookData serves the shared default look, so getName and
         * the lock check take the loaded paths.
         */
        @Override
        public boolean isDataLoaded() {
            return true;
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }

    /**
     * Store item built from metadata with type SHOP; looking up its data at construction caches a
     * non-default look before first bind.
     */
    final class ShopLookItem extends BaseLookEffectItem {

        ShopLookItem(final MakeupItemMetadata metadata) {
            super(metadata, LookType.SHOP);
            getLookData();
        }

        @Override
        public void loadImage(ImageView view) {
            // EMPTY metadata leaves the view untouched, so a recycled cell can keep its previous
            // image.
            if (getMetadata() == MakeupItemMetadata.EMPTY) {
                return;
            }
            ItemImageLoader.load(getMetadata(), view, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    }
}
