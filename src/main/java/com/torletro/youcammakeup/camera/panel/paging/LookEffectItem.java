/*
 * Models the entries of the camera look grid as flexible-adapter items that share one base class.
 * Each item resolves its look payload lazily, either synchronously through getPayload on a worker
 * thread or through the loadPayload observable, and caches it in the payload field. The cached
 * payload decides isLoaded, and isLoaded in turn drives the download badge chosen in
 * bindViewHolder, the image source in loadImage and the display name. Binding needs a
 * LookEffectAdapter: it takes the adapter's touch, click and pending-download state, and
 * subscribes each item to its active downloader's progress. Subclasses fix the payload, layout or
 * premium badges for the original look, placeholders, dividers, premium looks and collections.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import validation.Preconditions2;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.iap.CollectionDownloader;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import app.image.ImageLoader2;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadHandles;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dbservice.YMKDatabaseService;

import com.pf.common.rx.ErrorHandler;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Observable;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.request.RequestOptions;

/**
 * Common contract for a look in the camera grid, covering identity, optional store metadata, lazy
 * payload loading, thumbnail loading and the favorite flag.
 */
public interface LookEffectItem {
    @NonNull
    String getId();

    @Nullable
    MakeupItemMetadata getMetadata();

    String getDisplayName();

    /**
     * True once a payload is held for this look; the base class and several subclasses use it to
     * choose between cached and freshly looked-up data.
     */
    boolean isLoaded();

    /**
     * Emits the look's payload; implementations emit the cached payload at once when loaded,
     * otherwise a lookup that may cache what it emits.
     */
    Observable<YMKPrimitiveData.Payload2> loadPayload();

    /**
     * Fills the given view with this look's thumbnail, from a local path, a remote URL or a
     * placeholder drawable, depending on the implementation.
     */
    void loadImage(ImageView imageView);

    boolean isFavorite();

    void setFavorite(boolean isFavorite);

    /**
     * Badge state of a grid cell. bindViewHolder picks LOCKED, CAN_DOWNLOAD or DOWNLOAD_COMPLETED,
     * and moves to DOWNLOADING when a downloader exists; onItemClick toggles between CAN_DOWNLOAD
     * and DOWNLOADING.
     */
    enum InPlaceDownloadState {
        UNKNOWN,
        LOCKED,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED
    }

    /**
     * Shared item logic: payload caching, display-name fallback, binding of download and favorite
     * badges, click handling, and id-based equality.
     */
    abstract class BaseLookItem extends AbstractFlexibleItem<CameraLookItemViewHolder> implements LookEffectItem {
        @NonNull
        public final String itemId;
        public final LookType type;
        @Nullable
        public final MakeupItemMetadata metadata;

        private static final String TAG = "BaseItem";
        public static final YMKPrimitiveData.Payload2 EMPTY_PAYLOAD = YMKPrimitiveData.Payload2.EMPTY;

        /**
         * Last state shown on the bound cell; onItemClick reads it to decide which badge
         * transition to make.
         */
        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        /**
         * Loaded by the constructors that call loadFavorite; the three-argument constructor leaves
         * it false.
         */
        public boolean favorite;
        /**
         * Cache filled by getPayload or loadPayload; a null value means not loaded in the base
         * isLoaded.
         */
        @Nullable
        public YMKPrimitiveData.Payload2 payload;

        /**
         * Resolves the type, metadata and favorite flag for a look known only by its id; annotated
         * for worker threads because it queries the database and blocks on the favorite query.
         */
        @WorkerThread
        public BaseLookItem(@NonNull String itemId, @NonNull LookType type) {
            this.itemId = itemId;

            // ORIGINAL and PLACEHOLDER return early, so they get no metadata lookup and no
            // favorite query.
            switch (Preconditions2.checkNotNull(type)) {
                case ORIGINAL:
                case PLACEHOLDER:
                    this.metadata = null;
                    this.type = type;
                    return;
                case DOWNLOADED:
                    // getPayload runs here before type is assigned; it only needs itemId and may
                    // already cache the payload. A downloaded look that PanelDataCenter reports as
                    // a default look is shown as BUILT_IN, which later gives it the completed
                    // badge with no download handling.
                    this.type = !PanelDataCenter.isDefaultLook(getPayload()) ? type : LookType.BUILT_IN;
                    break;
                default:
                    this.type = type;
                    break;
            }
            // Metadata is the makeup metadata row stored under the look's GUID (no template row
            // has a numeric id). If no row exists, metadata stays null and
            // the download branch of binding exits early.
            MakeupItemMetadata item = MakeupMetadataDao.getByGuid(YMKDatabaseService.getDatabase(null), itemId);
            if (item != null) {
                this.metadata = item;
            } else {
                this.metadata = null;
            }
            loadFavorite();
        }

        /**
         * Builds an item from store metadata; the id is the metadata GUID, or an empty string when
         * metadata is null, and the favorite flag is queried at once.
         */
        @WorkerThread
        public BaseLookItem(@Nullable MakeupItemMetadata metadata, @NonNull LookType type) {
            this.metadata = metadata;
            this.itemId = metadata != null ? metadata.getGuid() : "";
            this.type = Preconditions2.checkNotNull(type);
            loadFavorite();
        }

        /**
         * Plain constructor with no database access and no favorite query, so favorite stays
         * false.
         */
        public BaseLookItem(@NonNull String itemId, @NonNull LookType type, @Nullable MakeupItemMetadata metadata) {
            this.itemId = itemId;
            this.metadata = metadata;
            this.type = type;
        }

        /**
         * Static accessor so other items, such as CollectionLookItem, can read a child's metadata
         * field directly.
         */
        public static MakeupItemMetadata getMetadataOf(BaseLookItem item) {
            return item.metadata;
        }

        // Waits up to five seconds for the stored favorite flag.
        private void loadFavorite() {
            try {
                favorite = PanelDataCenter.queryFavorite(itemId).timeout(5L, TimeUnit.SECONDS).blockingGet();
            } catch (Throwable t) {
                Log.logException(TAG, toString(), t);
            }
            Log.w(TAG, toString() + " isFavorite=" + favorite);
        }

        @Override
        @NonNull
        public final String getId() {
            // Maps both a null and an empty id to an empty string, so callers can rely on a
            // non-null key for download lookups.
            return !TextUtils.isEmpty(itemId) ? itemId : "";
        }

        @NonNull
        public String getDescription() {
            // Calls getPayload, so it may perform a synchronous lookup when nothing is cached yet.
            final String description = getPayload().getDescription().getLocalizedValue();
            return TextUtils.isEmpty(description) ? "" : description;
        }

        @Override
        public String getDisplayName() {
            if (metadata != null) {
                String name = metadata.getDisplayName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
                name = metadata.getName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            }
            String payloadName = (isLoaded() ? getPayload() : EMPTY_PAYLOAD).getName().getLocalizedValue();
            return payloadName != null ? payloadName : "";
        }

        @NonNull
        @WorkerThread
        public YMKPrimitiveData.Payload2 getPayload() {
            if (isLoaded()) {
                return Preconditions2.checkNotNull(payload);
            }

            YMKPrimitiveData.Payload2 payload = PanelDataCenter.getLook(itemId);
            if (!"default_original_looks".equals(payload.getGuid())) {
                this.payload = payload;
                return payload;
            } else {
                return EMPTY_PAYLOAD;
            }
        }

        @Override
        public boolean isLoaded() {
            return payload != null;
        }

        @Override
        @Nullable
        public MakeupItemMetadata getMetadata() {
            return metadata;
        }

        /** The look's thumbnail URL (its metadata's); null for a look without metadata. */
        @Nullable
        public String getThumbnailUrl() {
            return metadata != null ? metadata.getThumbnailUrl() : null;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            if (isLoaded()) {
                return Observable.just(Preconditions2.checkNotNull(payload));
            } else {
                // Caching happens as a side effect of each emission, so isLoaded turns true only
                // after the subscriber receives a non-original payload.
                return PanelDataCenter.observeLookInfo(itemId)
                        .doOnNext(this::cachePayload);
            }
        }

        /**
         * Mirrors the caching rule in getPayload, so both loading paths agree on what counts as
         * loaded.
         */
        private void cachePayload(YMKPrimitiveData.Payload2 payload) {
            if (!"default_original_looks".equals(payload.getGuid())) {   // Skips cache original look's Payload.
                this.payload = payload;
            }
        }

        /**
         * No effect in the base class; TreeLookItem overrides it to push the flag into its
         * payload.
         */
        public void setEnabled(boolean enabled) {}

        /**
         * Only loaded payloads whose source type is DOWNLOAD are affected; the flag is set on the
         * cached payload and also passed to PanelDataCenter.subscribeBackgroundEnabled.
         */
        public void setPayloadFlag(boolean enabled) {
            if (isLoaded()) {
                YMKPrimitiveData.Payload2 payload = getPayload();
                if (payload.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
                    payload.setBackgroundEnabled(enabled);
                    PanelDataCenter.subscribeBackgroundEnabled(payload, enabled);
                }
            }
        }

        @Override
        public boolean isFavorite() {
            return favorite;
        }

        @Override
        public void setFavorite(boolean isFavorite) {
            this.favorite = isFavorite;
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_grid_item;
        }

        @Override
        public CameraLookItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new CameraLookItemViewHolder(view, adapter);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            // Binding reads fields that only LookEffectAdapter has, namely cameraHelper,
            // pendingKeys, touchListener and mItemClickListener, so any other adapter fails fast
            // here.
            if (!(adapter instanceof LookEffectAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " + LookEffectAdapter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());
            }
            LookEffectAdapter rosyAdapter = (LookEffectAdapter) adapter;

            // The listeners capture the bound position, so they reflect the position at bind time
            // until the holder is bound again.
            holder.itemView.setOnTouchListener((v, pressEvent) -> onTouch(rosyAdapter, position, v, pressEvent));
            if (rosyAdapter.cameraHelper.isLiveMode()) {
                holder.setLiveVideoBorder();
            } else {
                holder.showSelectedCheck();
            }
            holder.setImageTag((long) position);

            holder.bindImage(this);
            holder.setThumbName(getDisplayName());
            // Types that need no download, namely ORIGINAL, PLACEHOLDER and BUILT_IN, always show
            // as completed. Downloadable types get a state computed from isDownloadAllowed and
            // isLoaded, and are then checked for a running downloader.
            switch (type) {
                case ORIGINAL:
                case PLACEHOLDER:
                case BUILT_IN:
                    holder.showDownloadCompleted();
                    break;
                case PREMIUM:
                case SHOP:
                case TREE:
                case TREE_PREMIUM:
                case VIDEO_CONSULTATION:
                case DOWNLOADED:
                    final boolean loaded = isLoaded();
                    final InPlaceDownloadState downloadState;

                    // The base isDownloadAllowed returns true, so in the base class the state
                    // comes out as DOWNLOAD_COMPLETED when loaded and CAN_DOWNLOAD otherwise.
                    if (!isDownloadAllowed()) {
                        downloadState = InPlaceDownloadState.LOCKED;
                    } else if (loaded) {
                        downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                    } else {
                        downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    }

                    this.downloadState = downloadState;
                    holder.setDownloadState(downloadState);
                    // A downloader lookup needs the store entry, so without metadata the cell
                    // keeps the state computed just above.
                    if (getMetadata() == null) {
                        break;
                    }

                    FileDownloader downloader;
                    // Premium looks are downloaded as collections and tracked by
                    // CollectionDownloader; every other type is found among the download handles
                    // keyed by the look id.
                    if (type == LookType.PREMIUM) {
                        downloader = CollectionDownloader.getTask(getId());
                    } else {
                        downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(getId()));
                    }
                    // No downloader means no download is in flight, so the state computed above
                    // stands.
                    if (downloader == null) {
                        break;
                    }
                    holder.setDownloadingState();
                    this.downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();

                    // When the id is already pending, a subscription for it was registered on an
                    // earlier bind, so no new one is made. A Double partial payload is a fraction:
                    // 0.42 becomes a 42 percent progress value, and the cast truncates, so 0.999
                    // gives 99.
                    if (rosyAdapter.pendingKeys.contains(getId())) {
                        if (!CollectionUtils.isCollectionEmpty(payloads) && payloads.get(0) instanceof Double) {
                            // This holder is pending, update received download progress.
                            holder.setDownloadProgress((int) ((double) payloads.get(0) * 100));
                        }
                        break;
                    }

                    // A new subscription is registered under the look id, which is what the
                    // pendingKeys check above detects on later binds. Progress reaches the holder
                    // on the main thread, and completion or failure goes through the callback
                    // holder to the adapter.
                    final LookDownloader.DownloadCallbackHolder callbackHolder = new LookDownloader.DownloadCallbackHolder(rosyAdapter);
                    rosyAdapter.registerPendingItem(
                            downloader.observeProgress(progress -> updateProgress(holder, progress), AndroidSchedulers.mainThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(fileValue -> onDownloadSuccess(callbackHolder, holder, fileValue),
                                            throwable -> onDownloadError(callbackHolder, throwable)),
                            getId());

                    break;
                default:
                    break;
            }

            // The click listener is set after the state switch, so onItemClick sees the
            // downloadState chosen during this bind.
            holder.itemView.setOnClickListener(v -> onItemClick(rosyAdapter, position, holder, v));

            // Favorites show a heart in place of the new badge; other looks show the new badge
            // only when canDownload is true.
            if (isFavorite()) {
                holder.setFavoriteVisible(true);
                holder.setNewIconVisible(false);
            } else {
                holder.setFavoriteVisible(false);
                holder.setNewIconVisible(canDownload());
            }
            holder.setShoppingCartVisible(false);
            holder.setFreeSampleVisible(false);
        }

        /**
         * Lets the adapter react to the finished download through the callback holder, then marks
         * the cell completed.
         */
        public final void onDownloadSuccess(LookDownloader.DownloadCallbackHolder callbackHolder,
                                            CameraLookItemViewHolder holder,
                                            KeyValue.FileValue value) {
            callbackHolder.onDownloadFinished(getMetadata());
            this.downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
            holder.showDownloadCompleted();
        }

        /**
         * Leaves the badge alone and hands the metadata to the callback holder's deleteAndRefresh.
         */
        public final void onDownloadError(LookDownloader.DownloadCallbackHolder callbackHolder, Throwable error) {
            callbackHolder.deleteAndRefresh(getMetadata());
        }

        /**
         * Delegates to the adapter's touch listener with the bound position; its return value
         * decides whether the touch is consumed.
         */
        public static boolean onTouch(LookEffectAdapter adapter, int position, View view, MotionEvent pressEvent) {
            return adapter.touchListener.onTouch(view, pressEvent, position);
        }

        /**
         * Notifies the adapter's click listener first, then moves the badge: CAN_DOWNLOAD becomes
         * DOWNLOADING and DOWNLOADING goes back to CAN_DOWNLOAD. The other states are only logged.
         */
        public final void onItemClick(LookEffectAdapter adapter, int position, CameraLookItemViewHolder holder, View view) {
            FlexibleAdapter.OnItemClickListener clickListener = adapter.mItemClickListener;
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
            switch (downloadState) {
                case UNKNOWN:
                    Log.debug(TAG, "state " + downloadState);
                    break;
                case LOCKED:
                    Log.debug(TAG, "from StateLocked to StateLocked");
                    break;
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showReadyToDownload();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.debug(TAG, "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
            }
        }

        /**
         * An unloaded look is never user-owned; a loaded look is owned when its payload came from
         * a download, a custom look or a premium makeup source.
         */
        public boolean isUserOwned() {
            if (!isLoaded()) {
                return false;
            }
            YMKPrimitiveData.SourceType type = getPayload().getSourceType();
            return type == YMKPrimitiveData.SourceType.DOWNLOAD
                    || type == YMKPrimitiveData.SourceType.CUSTOM
                    || type == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM;
        }

        /**
         * Pending means a loaded collection or premium-makeup look whose id is not among the free
         * premium looks in preferences.
         */
        public boolean isCollectionPending() {
            if (!isLoaded()) {
                return false;
            }
            YMKPrimitiveData.SourceType type = getPayload().getSourceType();
            return (!PreferenceHelper.getFreePremiumLooks().contains(itemId)) &&
                    (type == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION
                            || type == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM);
        }

        public boolean isPremiumBadged() {
            return true;
        }

        public boolean isDownloadAllowed() {
            return true;
        }

        public boolean isDownloading() {
            return InPlaceDownloadState.DOWNLOADING == downloadState;
        }

        /**
         * Drives the new badge: it is true only for a loaded payload that is marked new, and the
         * subclasses that return false never show it.
         */
        public boolean canDownload() {
            return isLoaded()
                && getPayload().isNew();
        }

        /**
         * Converts a fraction to a percentage by truncation; for example, 0.257 gives 25.
         */
        public static void updateProgress(CameraLookItemViewHolder holder, KeyValue.ProgressValue progress) {
            holder.setDownloadProgress((int) (progress.getDoubleValue() * 100));
        }

        @Override
        public final boolean equals(Object o) {
            if (!(o instanceof BaseLookItem) || TextUtils.isEmpty(itemId)) {
                return this == o;
            } else {
                BaseLookItem that = (BaseLookItem) o;
                if (!TextUtils.isEmpty(that.itemId)) {
                    return itemId.equals(that.itemId);
                } else {
                    return false;
                }
            }
        }

        @Override
        public final int hashCode() {
            // Consistent with equals, since equal items always share the same id string.
            return itemId.hashCode();
        }

        @Override
        public String toString() {
            return "type=" + type + " id=" + itemId;
        }
    }

    /**
     * The "no makeup" entry: it always counts as loaded, always yields EMPTY_PAYLOAD, and shows a
     * remote default image.
     */
    final class OriginalLookItem extends BaseLookItem {
        public OriginalLookItem() {
            super("default_original_looks", LookType.ORIGINAL);
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void loadImage(ImageView imageView) {
            Context context = imageView.getContext();
            // Skips the load when the hosting activity fails its condition check; a context that
            // is not an activity loads with no check.
            if (context instanceof Activity && !ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                return;
            }

            Glide
                    .with(context)
                    .load(PelneVelRepository.getDefaultLookUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(imageView);
        }

        @NonNull
        @Override
        public YMKPrimitiveData.Payload2 getPayload() {
            return EMPTY_PAYLOAD;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            return Observable.just(EMPTY_PAYLOAD);
        }

        @Override
        public boolean canDownload() {
            return false;
        }
    }

    /**
     * A look already on the device; its thumbnail comes from the payload's local thumbnail path.
     */
    class DownloadedLookItem extends BaseLookItem {
        public DownloadedLookItem(String itemId) {
            super(itemId, LookType.DOWNLOADED);
        }

        @Override
        public void loadImage(ImageView imageView) {
            // When the payload is not cached, the placeholder is set first and the real image
            // follows once loadPayload emits on the main thread; errors go to the default handler.
            if (isLoaded()) {
                loadPayloadImage(imageView, getPayload());
            } else {
                Context context = imageView.getContext();
                // Here the placeholder is set only for an activity context that passes its check,
                // so a context that is not an activity gets no placeholder before the async load.
                if (context instanceof Activity && ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                    imageView.setImageResource(R.drawable.store_natural_default);
                }
                loadPayload()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(payload -> loadFromPayloadCallback(imageView, payload), ErrorHandler.DEFAULT);
            }
        }

        private void loadFromPayloadCallback(ImageView imageView, YMKPrimitiveData.Payload2 payload) {
            loadPayloadImage(imageView, payload);
        }

        private void loadPayloadImage(ImageView imageView, YMKPrimitiveData.Payload2 payload) {
            final Context context = imageView.getContext();
            // The thumbnail path may be an asset URI, which is converted to a file URI for Glide;
            // any other value is loaded as a file path.
            final String path = payload.getThumbnailPath();

            if (context instanceof Activity) {
                if (!ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                    return;
                }
            }
            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> requestBuilder;
            if (AssetUtils.isAssetUri(path)) {
                requestBuilder = requestManager.load(Uri.parse(AssetUtils.assetsToFileUri(path)));
            } else {
                requestBuilder = requestManager.load(new File(path));
            }
            RequestOptions options = new RequestOptions().placeholder(R.drawable.store_natural_default);
            requestBuilder.apply(options).into(imageView);
        }
    }

    /**
     * A look built from store metadata whose payload also carries an enabled flag; the flag is
     * kept in sync on every payload access.
     */
    class TreeLookItem extends BaseLookItem {
        /**
         * Copied into the payload by getPayload, cachePayload and setEnabled, so the field and a
         * cached payload stay consistent.
         */
        public boolean enabled;

        public TreeLookItem(@NonNull MakeupItemMetadata metadata, boolean enabled) {
            super(metadata, LookType.TREE);
            this.enabled = enabled;
            // enabled is assigned first because the overridden getPayload copies it into the
            // payload it caches.
            getPayload();   // load payload first
        }

        public TreeLookItem(@NonNull MakeupItemMetadata metadata, boolean enabled, LookType type) {
            super(metadata, type);
            this.enabled = enabled;
            getPayload();   // load payload first
        }

        @Override
        @NonNull
        @WorkerThread
        public YMKPrimitiveData.Payload2 getPayload() {
            // Each access re-applies the enabled flag to the cached payload.
            if (isLoaded()) {
                Preconditions2.checkNotNull(payload).setEnabled(enabled);
                return payload;
            }

            YMKPrimitiveData.Payload2 payload = PanelDataCenter.getLook(getId());
            if (!"default_original_looks".equals(payload.getGuid())) {
                this.payload = payload;
                this.payload.setEnabled(enabled);
                return this.payload;
            } else {
                return EMPTY_PAYLOAD;
            }
        }

        @Override
        public boolean isLoaded() {
            // A cached payload counts only when it is installed, so an uninstalled payload makes
            // getPayload repeat the lookup and isLoaded stay false.
            return payload != null && payload.isInstalled();
        }

        @Override
        public void loadImage(ImageView imageView) {
            // Compares by identity with the NONE metadata sentinel; other metadata loads its
            // thumbnail URL.
            if (MakeupItemMetadata.NONE == getMetadata()) {
                return; // do nothing
            }
            ImageLoader2.loadImage(getMetadata().getThumbnailUrl(), imageView, R.drawable.store_natural_default);
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            if (isLoaded()) {
                return Observable.just(Preconditions2.checkNotNull(payload));
            } else {
                return PanelDataCenter.observeLookInfo(getId())
                    .doOnNext(this::cachePayload);
            }
        }

        private void cachePayload(YMKPrimitiveData.Payload2 payload) {
            if (!"default_original_looks".equals(payload.getGuid())) {   // Skips cache original look's Payload.
                this.payload = payload;
                payload.setEnabled(enabled);
            }
        }

        @Override
        public boolean canDownload() {
            return false;
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (payload != null) {
                payload.setEnabled(enabled);
            }
        }
    }

    /**
     * Premium store entry built with no id, type or metadata; it uses the premium grid layout and
     * a separate key for free-collection checks.
     */
    class PremiumDownloadItem extends BaseLookItem {
        public String favoriteKey;

        protected PremiumDownloadItem() {
            super((String) null, null);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);
            View layout = holder.itemView.findViewById(R.id.shopButton);
            LookEffectAdapter rosyAdapter = (LookEffectAdapter) adapter;
            if (layout != null) {
                layout.setVisibility(position == rosyAdapter.getSelectedPosition()
                        && !IAPInfo.getInstance().hasPurchased()
                        && !PreferenceHelper.getFreeMakeupCollections().contains(getFavoriteKey())
                        ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean isLoaded() {
            return payload != null && payload.isInstalled();
        }

        @Override
        public void loadImage(ImageView imageView) {
            if (MakeupItemMetadata.NONE != getMetadata() && getMetadata() != null) {
                if (isLoaded() && !"default_original_looks".equals(getPayload().getGuid())) {
                    loadPayloadImage(imageView, getPayload());
                } else {
                    ImageLoader2.loadImage(getMetadata().getThumbnailUrl(), imageView, R.drawable.store_natural_default);
                }
            } else {
                if (isLoaded()) {
                    loadPayloadImage(imageView, getPayload());
                } else {
                    Context context = imageView.getContext();
                    if (context instanceof Activity && ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                        imageView.setImageResource(R.drawable.store_natural_default);
                    }
                    loadPayload()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(payload -> loadFromPayload(imageView, payload), ErrorHandler.DEFAULT);
                }
            }
        }

        private void loadFromPayload(ImageView imageView, YMKPrimitiveData.Payload2 payload) {
            loadPayloadImage(imageView, payload);
        }

        private void loadPayloadImage(ImageView imageView, YMKPrimitiveData.Payload2 payload) {
            final Context context = imageView.getContext();
            final String path = payload.getThumbnailPath();

            if (context instanceof Activity) {
                if (!ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                    return;
                }
            }

            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> requestBuilder;
            if (AssetUtils.isAssetUri(path)) {
                requestBuilder = requestManager.load(Uri.parse(AssetUtils.assetsToFileUri(path)));
            } else {
                requestBuilder = requestManager.load(new File(path));
            }
            RequestOptions options = new RequestOptions().placeholder(R.drawable.store_natural_default);
            requestBuilder.apply(options).into(imageView);
        }

        @Override
        public boolean isUserOwned() {
            return IAPInfo.getInstance().hasPurchased()
                && super.isUserOwned();
        }

        public String getFavoriteKey() {
            return favoriteKey;
        }

        @Override
        public boolean canDownload() {
            return false;
        }
    }

    /**
     * Downloaded look shown in the premium layout, whose emitted payloads are marked premium and
     * whose premium badge shows until a purchase exists.
     */
    final class PremiumDownloadedItem extends DownloadedLookItem {
        public PremiumDownloadedItem(String itemId) {
            super(itemId);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            // Runs after the base caching step, so a cached payload is marked premium too.
            // Payloads fetched through getPayload are not marked here.
            return super.loadPayload()
                    .doOnNext(PremiumDownloadedItem::cachePayload);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);
            holder.setPremiumVisible(!IAPInfo.getInstance().hasPurchased());
        }

        private static void cachePayload(YMKPrimitiveData.Payload2 payload) {
            payload.setPremium(true);
        }
    }

    /**
     * Downloaded look that differs from DownloadedLookItem only by the premium grid layout.
     */
    class PremiumLayoutDownloadedItem extends DownloadedLookItem {
        public PremiumLayoutDownloadedItem(String itemId) {
            super(itemId);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }
    }

    /**
     * Tree look created with the TREE_PREMIUM type, with premium badge and shop button handling.
     */
    class PremiumLookItem extends TreeLookItem {
        public PremiumLookItem(@NonNull MakeupItemMetadata metadata, boolean enabled) {
            super(metadata, enabled, LookType.TREE_PREMIUM);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);
            boolean purchased = IAPInfo.getInstance().hasPurchased();
            // The constructor always passes TREE_PREMIUM, so the badge depends only on whether a
            // purchase exists. The shop button also requires the cell to be selected.
            boolean shouldShowPremium = type == LookType.TREE_PREMIUM && !purchased;
            holder.setPremiumVisible(shouldShowPremium);
            View layout = holder.itemView.findViewById(R.id.shopButton);
            LookEffectAdapter rosyAdapter = (LookEffectAdapter) adapter;
            if (layout != null) {
                layout.setVisibility(shouldShowPremium
                        && position == rosyAdapter.getSelectedPosition()
                        && !IAPInfo.getInstance().hasPurchased() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean isPremiumBadged() {
            return false;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            return super.loadPayload()
                    .doOnNext(PremiumLookItem::cachePayload);
        }

        /**
         * Marks every emitted payload as premium, whether it came from the cache or from a fresh
         * lookup.
         */
        private static void cachePayload(YMKPrimitiveData.Payload2 payload) {
            payload.setPremium(true);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_premium_grid_item;
        }
    }

    /**
     * Empty slot with no metadata and no favorite query, an empty payload and name, and only the
     * placeholder image.
     */
    final class PlaceholderLookItem extends BaseLookItem {
        public PlaceholderLookItem(String itemId) {
            super(itemId, LookType.PLACEHOLDER, null);
        }

        @NonNull
        @Override
        public YMKPrimitiveData.Payload2 getPayload() {
            return EMPTY_PAYLOAD;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            return Observable.just(EMPTY_PAYLOAD);
        }

        @Override
        public void loadImage(ImageView imageView) {
            Context context = imageView.getContext();
            if (context instanceof Activity && ConditionalGuards.activityCondition((Activity) context).isSatisfied()) {
                imageView.setImageResource(R.drawable.store_natural_default);
            }
        }

        @Override
        public String getDisplayName() {
            return "";
        }
    }

    /**
     * Separator cell that binds nothing but visibility. Its constructor still takes the default
     * path, running the metadata lookup and the blocking favorite query for its fixed id.
     */
    final class DividerLookItem extends BaseLookItem {
        public DividerLookItem() {
            super("collection_divider", LookType.DIVIDER);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_divider_grid_item;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            holder.setItemVisibility(true);
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void loadImage(ImageView imageView) {

        }

        @NonNull
        @Override
        public YMKPrimitiveData.Payload2 getPayload() {
            return EMPTY_PAYLOAD;
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            return Observable.just(EMPTY_PAYLOAD);
        }

        @Override
        public String getDisplayName() {
            return "";
        }

        @Override
        public boolean canDownload() {
            return false;
        }
    }

    /**
     * Expandable group whose children are BaseLookItems; its thumbnail and name come from the
     * first child, and its back button shows only while expanded.
     */
    class CollectionLookItem extends BaseLookItem implements IExpandable<CameraLookItemViewHolder, BaseLookItem> {
        public boolean expanded;
        public List<BaseLookItem> items;
        public IAPWebStoreHelper.PayloadWrapper payloadWrapper;

        protected CollectionLookItem() {
            super((String) null, null);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_collection_grid_item;
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);
            // Expanded groups show the back control and hide their name; collapsed groups do the
            // reverse.
            holder.itemView.findViewById(R.id.backCollection)
                .setVisibility(isExpanded() ? View.VISIBLE : View.GONE);
            holder.setThumbNameVisibility(isExpanded() ? View.GONE : View.VISIBLE);
        }

        @Override
        public boolean isExpanded() {
            return expanded;
        }

        @Override
        public void setExpanded(boolean isExpanded) {
            expanded = isExpanded;
        }

        @Override
        public int getExpansionLevel() {
            // Top-level expandable, so the flexible adapter treats it as a root group.
            return 0;
        }

        @Override
        public List<BaseLookItem> getSubItems() {
            return items;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void loadImage(ImageView imageView) {
            MakeupItemMetadata metadata;
            // When the wrapped store payload has no sub-items, or the first one has a null GUID,
            // nothing is loaded. Otherwise the first child's metadata gives the thumbnail URL.
            if ((!CollectionUtils.isCollectionEmpty(payloadWrapper.payload.subItems)
                    ? payloadWrapper.payload.subItems.get(0).guid
                    : null) == null) {
                metadata = MakeupItemMetadata.NONE;
            } else {
                metadata = getMetadataOf(items.get(0));
            }

            if (MakeupItemMetadata.NONE == metadata) {
                return; // do nothing
            }
            ImageLoader2.loadImage(metadata.getThumbnailUrl(), imageView, R.drawable.store_natural_default);
        }

        @Override
        public Observable<YMKPrimitiveData.Payload2> loadPayload() {
            return Observable.just(EMPTY_PAYLOAD);
        }

        @NonNull
        @Override
        public YMKPrimitiveData.Payload2 getPayload() {
            return EMPTY_PAYLOAD;
        }

        @Override
        public String getDisplayName() {
            // Takes the first child's name, with the same fallback chain it uses, and an empty
            // string for a missing or empty child list.
            return !CollectionUtils.isCollectionEmpty(items) ? items.get(0).getDisplayName() : "";
        }

        @Override
        public boolean canDownload() {
            return false;
        }

        public IAPWebStoreHelper.PayloadWrapper getPayloadWrapper() {
            return payloadWrapper;
        }
    }
}
