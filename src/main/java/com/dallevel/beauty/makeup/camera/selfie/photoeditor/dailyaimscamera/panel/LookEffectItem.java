/*
 * Defines the entries of a camera look grid and binds each one to a LookViewHolder inside a
 * LookAdapter. A shared base class holds the item's key, metadata, lazily cached look data,
 * favorite flag and download state. The subclasses differ in how they load their image, whether
 * they count as available, and whether badges or favorites apply. On each bind the base works out
 * a download state from availability and loaded data, attaches to any running download task for
 * the key, and then sets the favorite, shop and consultation how-to visuals. The favorite flag is
 * filled asynchronously on the main thread after construction.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.panel;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.database.ymk.LookDatabaseTables;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.ItemImageLoader;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.unit.event.shop.ShopEventHelper;
import com.torletro.youcammakeup.camera.unit.OriginalLookResources;
import com.torletro.youcammakeup.consultation.ConsultationLookHowToUnit;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadManager;
import com.pf.common.network.DownloadTask;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import io.reactivex.Observable;

public interface LookEffectItem {

    void loadImage(final ImageView imageView);

    void applyFavorite(boolean bFavorite);

    String getKey();

    MakeupItemMetadata getMetadata();

    Observable<YMKPrimitiveData.LookData> observeLookData();

    boolean isDataLoaded();

    String getName();

    boolean usesThumbnail();

    boolean isAvailable();

    boolean isCustomizable();

    boolean isFavorite();

    void setFavorite(boolean fav);

    abstract class BaseLookEffectItem extends AbstractFlexibleItem<LookViewHolder> implements LookEffectItem {
        /**
         * Resolved once, when the class is initialized, from the look keyed
         * "default_original_looks". getLookData and observeLookData return or skip this look
         * rather than caching it.
         */
        static final YMKPrimitiveData.LookData DEFAULT_LOOK =
                PanelDataCenter.observeLook("default_original_looks").d();

        private final String key;
        private final MakeupItemMetadata metadata;
        /**
         * Starts as UNKNOWN and is recomputed on every bind. A running download task or a click in
         * onStateClick can then move it further.
         */
        InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;
        /**
         * Stays null until a non-default look is resolved. isDataLoaded checks only this field.
         */
        private YMKPrimitiveData.LookData lookData;
        private boolean favorite;

        /**
         * The key is the metadata GUID, or empty when metadata is null. The favorite lookup starts
         * at once, so it runs before the subclass constructor body.
         */
        BaseLookEffectItem(MakeupItemMetadata metadata) {
            this.metadata = metadata;
            this.key = (metadata != null ? metadata.getGuid() : "");
            loadFavoriteState();
        }

        /**
         * Builds the item from a key alone. It looks up the cached look entity and, if one exists,
         * fetches metadata by that entity's metadata id; otherwise metadata stays null.
         */
        BaseLookEffectItem(String strKey) {
            this.key = strKey;
            MakeupItemMetadata tmpMetadata = null;
            LookDatabaseTables.LookEntity cacheLook = LookDatabaseTables.LookDao.query(AppContext.get(), strKey);
            if (cacheLook != null) {
                long metaDataKey = cacheLook.getMetadataId();
                tmpMetadata = MakeupMetadataDao.query(AppContext.get(), metaDataKey);
            }
            metadata = tmpMetadata;
            loadFavoriteState();
        }

        /**
         * True only after a bind found an active task for the key, or after a click moved the
         * state from CAN_DOWNLOAD.
         */
        boolean isDownloading() {
            return InPlaceDownloadState.DOWNLOADING == downloadState;
        }

        @Override
        public final String getKey() {
            // Never returns null; a null or empty key both come back as an empty string.
            return !TextUtils.isEmpty(key) ? key : "";
        }

        @Override
        public MakeupItemMetadata getMetadata() {
            return metadata;
        }

        /**
         * Returns the cached look when present and otherwise queries PanelDataCenter
         * synchronously. A result with the default guid returns DEFAULT_LOOK without caching it,
         * so isDataLoaded stays false and the next call queries again.
         */
        public YMKPrimitiveData.LookData getLookData() {
            if (isDataLoaded()) {
                return lookData;
            }

            YMKPrimitiveData.LookData l = PanelDataCenter.getLook(key);
            if ("default_original_looks".equals(l.getGuid())) {
                return DEFAULT_LOOK;
            }
            lookData = l;
            return lookData;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> observeLookData() {
            // When data is loaded this emits the cached look immediately. Otherwise it uses the
            // PanelDataCenter stream and caches each non-default emission as a side effect, so
            // later calls take the just() path.
            return isDataLoaded() ?
                    Observable.just(lookData) :
                    PanelDataCenter.observeLook(key)
                            .doOnNext((Consumer<YMKPrimitiveData.LookData>) l -> {
                                if (!("default_original_looks".equals(l.getGuid()))) {
                                    lookData = l;
                                }
                            });
        }

        public boolean isInPlace() {
            return false;
        }

        @Override
        public boolean isDataLoaded() {
            return lookData != null;
        }

        @Override
        public String getName() {
            // The vendor name wins over the display name, and empty strings fall through. With no
            // metadata, or both names empty, the name comes from the look data, which may trigger
            // a lookup through getLookData.
            if (metadata != null) {
                String metaDataVendorName = metadata.getVendorName();
                if (!TextUtils.isEmpty(metaDataVendorName)) {
                    return metaDataVendorName;
                }
                metaDataVendorName = metadata.getDisplayName();
                if (!TextUtils.isEmpty(metaDataVendorName)) {
                    return metaDataVendorName;
                }
            }
            return PanelDataCenter.getLookName(getLookData());
        }

        @Override
        public boolean isCustomizable() {
            // An unloaded item reports false so that this check never forces a lookup. Only
            // DOWNLOAD and CUSTOM sources count as customizable.
            if (!isDataLoaded()) {
                return false;
            }

            YMKPrimitiveData.SourceType s = getLookData().getSourceType();
            return s == YMKPrimitiveData.SourceType.DOWNLOAD
                    || s == YMKPrimitiveData.SourceType.CUSTOM;
        }

        public boolean hasBadge() {
            // Goes through getLookData, so an unloaded item may query PanelDataCenter here; the
            // overriding subclasses return false without any lookup.
            return getLookData().hasBadge();
        }

        @Override
        public void applyFavorite(boolean favorite) {
            // Ignored unless data is loaded and the look's source is DOWNLOAD. It writes the look
            // data and PanelDataCenter; the field read by isFavorite is set only by setFavorite
            // and loadFavoriteState.
            if (!isDataLoaded()) {
                return;
            }
            YMKPrimitiveData.LookData lookData = getLookData();
            if (lookData.getSourceType() != YMKPrimitiveData.SourceType.DOWNLOAD) {
                return;
            }

            lookData.setFavorite(favorite);
            PanelDataCenter.setLookFavorite(lookData, favorite);
        }

        public String getUrl() {
            // A null or empty image path is returned as an empty string.
            String strUrl = getLookData().getImagePath();
            return TextUtils.isEmpty(strUrl) ? "" : strUrl;
        }

        @Override
        public boolean isFavorite() {
            // Holds the last value from loadFavoriteState or setFavorite, and stays false until
            // the async lookup delivers.
            return favorite;
        }

        @Override
        public void setFavorite(boolean fav) {
            favorite = fav;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal by key only when both keys are non-empty; otherwise only the
            // same instance is equal. hashCode follows the same rule.
            if (o instanceof BaseLookEffectItem && !TextUtils.isEmpty(key)) {
                BaseLookEffectItem other = (BaseLookEffectItem) o;
                if (!TextUtils.isEmpty(other.key)) {
                    return key.equals(other.key);
                }
            }
            return this == o;
        }

        @Override
        public int hashCode() {
            // Matches equals: key hash for non-empty keys, identity hash otherwise, so equal items
            // share a hash.
            return !TextUtils.isEmpty(key) ? key.hashCode() : System.identityHashCode(this);
        }

        private boolean isBoundTo(LookViewHolder vh, int pos) {
            // A negative position means the adapter no longer holds this item. A match with the
            // holder's adapter position means the holder still shows this item and can be updated
            // directly.
            return pos >= 0 && vh.getAdapterPosition() == pos;
        }

        @Override
        public int getLayoutRes() {
            // Consultation mode picks a different cell layout. The preference is read on every
            // call.
            return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ?
                    R.layout.camera_effect_grid_item_consultation :
                    R.layout.camera_effect_grid_item;
        }

        @Override
        public LookViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new LookViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> flexibleAdapter, final LookViewHolder vh, final int p, List<Object> payloads) {
            // Binding depends on LookAdapter's listeners, config and download tracking, so any
            // other adapter type is rejected.
            if (!(flexibleAdapter instanceof LookAdapter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " +
                        LookAdapter.class.getSimpleName() +
                        " but get " +
                        flexibleAdapter.getClass().getSimpleName());
            }
            LookAdapter adapter = (LookAdapter) flexibleAdapter;
            // The listener captures p as it was at bind time. It ignores clicks while the button
            // is disabled and hides the button before notifying.
            vh.recommendButton.setOnClickListener(v -> {
                if (!vh.recommendButton.isEnabled()) {
                    return;
                }
                vh.setRecommendVisible(false);
                adapter.recommendListener.onRecommendClick(p);
            });
            vh.setRecommendVisible(isRecommended(adapter, this));

            vh.itemView.setOnTouchListener((v, event) -> adapter.itemTouchListener.onTouch(v, event, p));

            if (adapter.viewOptions.isAlternateLayout()) {
                vh.useAlternateLayout();
            } else {
                vh.useDefaultLayout();
            }
            vh.setItemPosition((long) p);
            // In consultation mode setFirstItem is not called, so the holder keeps whatever
            // first-item state it already had.
            if (!QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                vh.setFirstItem(0 == p);
            }
            vh.setItem(this);
            vh.setName(getName());
            vh.setBadgeVisible(hasBadge());
            // Worked cases: available and loaded gives DOWNLOAD_COMPLETED; available but unloaded,
            // with a config that does not treat items as downloaded, gives CAN_DOWNLOAD;
            // unavailable gives LOCKED either way.
            boolean downloadOrApply = isDataLoaded() || adapter.getConfig().treatAsDownloaded();
            boolean isDataAvailable = isAvailable();
            downloadState =
                    isDataAvailable
                            ? downloadOrApply
                                ? InPlaceDownloadState.DOWNLOAD_COMPLETED
                                : InPlaceDownloadState.CAN_DOWNLOAD
                            : InPlaceDownloadState.LOCKED;
            vh.setDownloadState(downloadState);

            // Position 0 and items without metadata skip the task check. A running task for the
            // key overrides the state with DOWNLOADING.
            if (0 != p && metadata != null) {
                DownloadTask task = DownloadManager.getTask(DownloadKey.Factory.fromGuid(getKey()));
                if (task != null) {
                    vh.showProgressBar();
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    vh.showDownloading();
                    // downloadingKeys stops a second subscription when the item is rebound while
                    // its task runs. Only the first bind subscribes; later binds apply just the
                    // progress payload.
                    if (!adapter.downloadingKeys.contains(getKey())) {
                        DownloadTracker.Session s = new DownloadTracker.Session(adapter);
                        adapter.trackDownload(task.observe(dl -> {
                            // The position is looked up on each event because the holder may have
                            // been recycled. A progress of 0.42 becomes 42 on the bar, or is sent
                            // to a rebind as a Double payload.
                            int pos = adapter.getGlobalPositionOf(this);
                            if (isBoundTo(vh, pos)) {
                                vh.setProgress((int) (dl.getProgress() * 100));
                            } else if (pos >= 0) {
                                adapter.notifyItemChanged(pos, Double.valueOf(dl.getProgress()));
                            }
                        }, AndroidSchedulers.mainThread())
                                .subscribe(result -> {
                                    // On success the session completes, the state becomes
                                    // DOWNLOAD_COMPLETED, and the view updates directly or through
                                    // a full rebind. The error path calls only fail and leaves
                                    // downloadState unchanged.
                                    s.complete(metadata);
                                    downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                                    int pos = adapter.getGlobalPositionOf(this);
                                    if (isBoundTo(vh, pos)) {
                                        vh.showDownloadCompleted();
                                    } else if (pos >= 0) {
                                        adapter.notifyItemChanged(pos);
                                    }
                                }, e -> s.fail(metadata)), getKey());
                    } else {
                        // Only a first payload of type Double is read as progress; other payloads
                        // are ignored here.
                        if (!CollectionUtils.isCollectionEmpty(payloads) && payloads.get(0) instanceof Double) {
                            double progress = (double) payloads.get(0);
                            vh.setProgress((int) (progress * 100));
                        }
                    }
                }
            }
            vh.itemView.setOnClickListener(v -> onStateClick(adapter, p, vh, v));
            // A favorite hides the shop badge. Otherwise the badge needs shouldShowShopBadge, an
            // event for the key, and the item not being recommended.
            if (isFavorite()) {
                vh.setFavoriteVisible(true);
                vh.clearShopEvent();
                vh.setShopBadgeVisible(false);
            } else {
                vh.setFavoriteVisible(false);
                if (shouldShowShopBadge()) {
                    vh.setShopEvent(ShopEventHelper.hasEvent(getKey()) ? ShopEventHelper.getEvent(getKey()) : null);
                    vh.setShopBadgeVisible(!isRecommended(adapter, this) && ShopEventHelper.hasEvent(getKey()));
                } else {
                    vh.clearShopEvent();
                    vh.setShopBadgeVisible(false);
                }

            }

            bindConsultationState(adapter, vh, p);
        }

        /**
         * The adapter's click listener runs first, whatever the state. CAN_DOWNLOAD and
         * DOWNLOADING then toggle into each other and refresh the holder, while the other states
         * only log; the method changes nothing but the state and the holder display.
         */
        private void onStateClick(LookAdapter adapter, int pos, LookViewHolder holder, View v) {
            if (adapter.itemClickListener != null) {
                adapter.itemClickListener.onItemClick(v, pos);
            }
            switch (downloadState) {
                case DOWNLOAD_COMPLETED:
                    Log.d("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
                case LOCKED:
                    Log.d("BaseItem", "from StateLocked to StateLocked");
                    break;
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showCanDownload();
                    break;
                case UNKNOWN:
                default:
                    Log.d("BaseItem", "state " + downloadState);
                    break;
            }
        }

        private boolean shouldShowShopBadge() {
            // Of the classes here, only InPlaceLookItem returns true from isInPlace, and a
            // completed download hides the badge.
            return isInPlace() && (downloadState != InPlaceDownloadState.DOWNLOAD_COMPLETED);
        }

        private boolean isRecommended(LookAdapter adapter, LookEffectItem item) {
            // isCustomizable is false until data loads and is always false for BrandLookItem, so
            // these items never show the recommend button.
            return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()
                    && adapter.isRecommendEnabled()
                    && item.isCustomizable();
        }

        private static boolean isHowToLook(String lookGuid) {
            return QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() && ConsultationLookHowToUnit.hasHowTo(lookGuid);
        }

        private void bindConsultationState(LookAdapter adapter, LookViewHolder vh, int p) {
            // Needs consultation mode, a how-to for the key, and this position being the adapter's
            // selected one. Otherwise all three how-to visuals are cleared, so a recycled holder
            // drops them.
            if (isHowToLook(getKey()) && matchesHowTo(adapter, this, p)) {
                vh.setHowTo(ConsultationLookHowToUnit.getHowTo(getKey()));
            } else {
                vh.setHowToIconVisible(false);
                vh.setHowToLabelVisible(false);
                vh.setHowToHighlightVisible(false);
            }
        }

        private boolean matchesHowTo(LookAdapter adapter, LookEffectItem item, int p) {
            return adapter.getSelectedPosition() == p
                    && ConsultationLookHowToUnit.hasHowTo(item.getKey());
        }

        private void loadFavoriteState() {
            // Runs from both constructors and delivers on the main thread some time after
            // construction. Errors are logged and leave the field unchanged.
            PanelDataCenter.observeIsFavorite(key)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isFav -> {
                        Log.d("BaseItem", "FavoriteLookInfoDao.exists succeed is favorite: " + isFav);
                        favorite = isFav;
                    }, e -> {
                        Log.e("BaseItem", "FavoriteLookInfoDao.exists error", e);
                    });
        }
    }

    enum InPlaceDownloadState {
        UNKNOWN,
        LOCKED,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED
    }

    /**
     * Loads its look data eagerly in the constructor and shows a thumbnail image. It is available
     * only when metadata exists and is not locked.
     */
    final class ThumbnailLookItem extends BaseLookEffectItem {
        ThumbnailLookItem (MakeupItemMetadata metadata) {
            super(metadata);
            getLookData();
        }

        @Override
        public boolean usesThumbnail() {
            return true;
        }

        /**
         * Without metadata the item reports unavailable, so bindViewHolder marks it LOCKED.
         */
        @Override
        public boolean isAvailable() {
            if (getMetadata() == null) {
                return  false;
            } else {
                return  !getMetadata().isLocked();
            }

        }

        @Override
        public void loadImage(final ImageView imageView) {
            ItemImageLoader.load(getMetadata(), imageView, PanelDataCenter.ImageType.THUMBNAIL, R.drawable.store_natural_default);
        }
    }


    /**
     * Always available and never badged. It reports in-place, which lets shop badges show before
     * the download completes.
     */
    final class InPlaceLookItem extends BaseLookEffectItem {
        InPlaceLookItem(MakeupItemMetadata metadata) {
            super(metadata);
            getLookData();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean usesThumbnail() {
            return false;
        }

        @Override
        public boolean hasBadge() { return false; }

        @Override
        public boolean isInPlace() {
            return true;
        }

        @Override
        public void loadImage(final ImageView imageView) {
            // An identity comparison with the EMPTY metadata instance; for it no image is loaded
            // and the view keeps its current drawable.
            if (getMetadata() == MakeupItemMetadata.EMPTY) {
                return;
            }
            ItemImageLoader.load(getMetadata(), imageView, PanelDataCenter.ImageType.INPLACE, R.drawable.store_natural_default);
        }
    }

    /**
     * The name and image come from the brand look rather than metadata. The item is never
     * customizable, never badged, and applyFavorite does nothing.
     */
    final class BrandLookItem extends BaseLookEffectItem {
        private final DoNetworkBrand.Look look;

        public BrandLookItem(DoNetworkBrand.Look look, MakeupItemMetadata metadata) {
            super(metadata);
            this.look = look;
            getLookData();
        }

        @Override
        public String getName() {
            return look.getName();
        }

        @Override
        public boolean usesThumbnail() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean isCustomizable() {
            return false;
        }

        @Override
        public boolean hasBadge() {
            return false;
        }

        @Override
        public void applyFavorite(boolean bFavorite) {}

        @Override
        public void loadImage(ImageView imageView) {
            ItemImageLoader.load(look.getImageUrl(), imageView, R.drawable.store_natural_default);
        }
    }

    /**
     * Built with the fixed default key, so the key-based constructor runs its cache query. Its
     * look data is always DEFAULT_LOOK and reported as loaded, so no PanelDataCenter look query
     * happens.
     */
    final class OriginalLookItem extends BaseLookEffectItem {
        OriginalLookItem() {
            super("default_original_looks");
        }

        @Override
        public YMKPrimitiveData.LookData getLookData() {
            return DEFAULT_LOOK;
        }

        @Override
        public Observable<YMKPrimitiveData.LookData> observeLookData() {
            return Observable.just(DEFAULT_LOOK);
        }

        @Override
        public boolean usesThumbnail() {
            return false;
        }

        @Override
        public boolean isDataLoaded() {
            return true;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public boolean hasBadge() { return false; }

        @Override
        public void loadImage(ImageView v) {
            Context context = v.getContext();
            // When the context is an Activity that fails the access check, the load is skipped;
            // other contexts load directly.
            if (context instanceof Activity) {
                if (!AccessChecker.check((Activity) context).pass()) {
                    return;
                }
            }
            Glide.with(context)
                    .load(OriginalLookResources.getIconResId())
                    .apply(new RequestOptions().placeholder(R.drawable.store_natural_default))
                    .into(v);
        }
    }

    /**
     * Built from a key; its image is resolved through an asynchronous look observation that is
     * disposed on unbind.
     */
    class DividerLookItem extends BaseLookEffectItem {

        private Disposable lookDisposable;

        public DividerLookItem(String strKey) {
            super(strKey);
        }

        @Override
        public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, LookViewHolder holder, int position) {
            // Disposing here stops a late emission from drawing into a holder that has been
            // recycled for another item.
            super.unbindViewHolder(adapter, holder, position);
            if (lookDisposable != null) {
                lookDisposable.dispose();
                lookDisposable = null;
            }
        }

        @Override
        public boolean usesThumbnail() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void loadImage(ImageView v) {
            // Loaded data draws at once. Otherwise a placeholder is set, but only for an Activity
            // context that passes the check, and the look is observed either way.
            if (isDataLoaded()) {
                showLookImage(v, getLookData());
            } else {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    if (AccessChecker.check((Activity) context).pass()) {
                        v.setImageResource(R.drawable.store_natural_default);
                    }
                }

                // The subscription is kept so unbindViewHolder can dispose it. A non-default
                // emission is cached by observeLookData, so the next loadImage takes the direct
                // path.
                lookDisposable = observeLookData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                lookData -> onLookLoaded(v, lookData),
                                ErrorHandler.DEFAULT);
            }
        }

        private void onLookLoaded(ImageView view, YMKPrimitiveData.LookData lookData)
                throws Exception {
            showLookImage(view, lookData);
        }

        /**
         * Skipped for an Activity that fails the access check. Asset paths load through their
         * asset URI and any other path loads as a local File, with the same placeholder.
         */
        private void showLookImage(ImageView view, YMKPrimitiveData.LookData lookData) {
            Context context = view.getContext();
            String url = lookData.getImagePath();
            if (context instanceof Activity && !AccessChecker.check((Activity)context).pass()) {
                return;
            }
            RequestManager requestManager = Glide.with(view.getContext());
            (AssetUtils.isAssetPath(url) ?
                    requestManager.load(Uri.parse(AssetUtils.getAssetUri(url))) :
                    requestManager.load(new File(url)))
                    .apply(new RequestOptions().placeholder(R.drawable.store_natural_default)).into(view);
        }

    }
}
