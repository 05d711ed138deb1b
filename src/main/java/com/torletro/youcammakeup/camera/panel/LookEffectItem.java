/*
 * Defines the look items of a camera effect grid that is driven by a FlexibleAdapter, which must
 * be an EffectDataConverter. BaseLookItem resolves an item id and optional store metadata, loads
 * the look payload from PanelDataCenter on demand and caches it, and starts an asynchronous
 * favorite query as soon as it is built. On each bind it works out downloadState from
 * accessibility and loaded data. It also joins a download that is already running for its id, so
 * that progress and completion reach the right row even after the holder is recycled. Three
 * subclasses differ in how they get a thumbnail: a fixed default look, a look read from a local
 * path, and a store look built from metadata.
 */
package com.torletro.youcammakeup.camera.panel;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter;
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

import app.multilayer.DatabaseHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import app.eventtemplate.EventTemplate;
import app.eventtemplate.EventTemplateDao;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.io.File;
import java.util.List;
import java.util.Objects;

import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;

import io.reactivex.Observable;

import com.torletro.youcammakeup.database.ymk.makeup.MakeupMetadataDao;

import com.bumptech.glide.request.RequestOptions;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Contract that the camera look grid uses to read, pin and favorite an entry and to load its
 * thumbnail.
 */
public interface LookEffectItem {

    boolean isStoreItem();

    boolean isAccessible();

    String getDisplayName();

    @NonNull
    String getId();

    boolean isFavorite();

    void loadThumbnail(ImageView view);

    void setFavorite(boolean favorite);

    boolean isDataLoaded();

    @Nullable
    MakeupItemMetadata getMetadata();

    Observable<YMKPrimitiveData.Payload2> getDataObservable();

    void setPinned(boolean pinned);

    /**
     * UNKNOWN holds until the first bind; after that bindViewHolder, onItemClick and download
     * callbacks move the item between the other states.
     */
    enum InPlaceDownloadState {
        UNKNOWN,
        LOCKED,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED,
    }

    /**
     * Shared item logic; subclasses supply accessibility, store flag and thumbnail loading.
     */
    abstract class BaseLookItem extends AbstractFlexibleItem<CameraLookItemViewHolder> implements LookEffectItem {

        private static final String TAG = "BaseItem";
        /**
         * Resolved once when the class is loaded; serves as the fallback payload whenever a lookup
         * yields the default look.
         */
        public static final YMKPrimitiveData.Payload2 DEFAULT_ORIGINAL_LOOK = PanelDataCenter.getLook("default_original_looks");

        /**
         * Every database and look lookup of an item goes through this channel.
         */
        public final ChannelUnit.ChannelId taskManager = ChannelUnit.getYmkcnChannel();
        public final MakeupItemMetadata metadata;
        @NonNull
        public final String itemId;
        public YMKPrimitiveData.Payload2 look;
        public boolean favorite;

        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        /**
         * Resolves metadata through the event template named by itemId; if no template matches,
         * metadata stays null and download tracking in bindViewHolder is skipped. favorite reads
         * false until the query started at the end completes.
         */
        public BaseLookItem(@NonNull String itemId) {
            this.itemId = itemId;
            EventTemplate eventTemplate = EventTemplateDao.findByName(DatabaseHelper.getDatabase(taskManager), itemId);
            if (eventTemplate != null) {
                this.metadata = MakeupMetadataDao.getByGuid(DatabaseHelper.getDatabase(taskManager), eventTemplate.templateGuid);
            } else {
                this.metadata = null;
            }
            queryFavoriteState();
        }

        /**
         * A null metadata gives an empty id, which makes equals fall back to identity.
         */
        public BaseLookItem(@Nullable MakeupItemMetadata metadata) {
            this.metadata = metadata;
            this.itemId = metadata != null ? metadata.getGuid() : "";
            queryFavoriteState();
        }


        /**
         * Result is applied on the main thread; a failure is only logged and leaves favorite
         * unchanged.
         */
        public final void queryFavoriteState() {
            PanelDataCenter.queryFavorite(itemId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onFavoriteChecked, BaseLookItem::logExistsError);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position, List<Object> payloads) {
            // The converter's touch handler, video mode, download set and click listener are all
            // needed below, so any other adapter is rejected.
            if (!(adapter instanceof EffectDataConverter)) {
                throw new IllegalArgumentException("Incompatible adapter! Need " + EffectDataConverter.class.getSimpleName() + " but get " + adapter.getClass().getSimpleName());
            }
            EffectDataConverter dataConverter = (EffectDataConverter) adapter;

            // The position captured here is the one at bind time; the next bind replaces the
            // listener.
            holder.itemView.setOnTouchListener((v, event) -> {
                return dataConverter.touchHandler.onTouch(v, event, position);
            });

            if (dataConverter.videoMode.isVideoMode()) {
                holder.setGridCheckSelectedVideo();
            } else {
                holder.setGridCheckSelected();
            }
            holder.setGridPhotoTag(position);
            // Only the first cell shows the effect item view.
            holder.setEffectItemVisible(position == 0);

            holder.loadThumbnail(this);
            holder.setThumbName(getDisplayName());
            holder.setNewIconVisible(isNew());

            final boolean isDataLoaded = isDataLoaded();

            // Locked wins over loaded; for example, an unlocked store look whose payload is not
            // cached yet gets CAN_DOWNLOAD and the download icon.
            downloadState = !isAccessible() ? InPlaceDownloadState.LOCKED : isDataLoaded ? InPlaceDownloadState.DOWNLOAD_COMPLETED : InPlaceDownloadState.CAN_DOWNLOAD;
            holder.setInPlaceDownloadState(downloadState);

            // The first cell and items without metadata never look for a download. An existing
            // handle under this id means a download is in flight, so the state is overridden to
            // DOWNLOADING.
            if (position != 0 && getMetadata() != null) {
                FileDownloader downloader = DownloadHandles.findHandle(DownloadKey.StringKey.of(getId()));
                if (downloader != null) {
                    holder.showDownloadingState();
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloadingProgress();

                    // The download is subscribed only while its id is absent from downloadingIds;
                    // a later rebind carrying a Double payload only moves the progress bar.
                    if (!dataConverter.downloadingIds.contains(getId())) {
                        MakeupItemDownloader.DownloadCallback callback = new MakeupItemDownloader.DownloadCallback(dataConverter, taskManager);

                        dataConverter.bindDownload(downloader
                                .observeProgress(progress -> {
                                    // A recycled holder shows another item: the item's row is
                                    // refreshed with a progress payload instead.
                                    int pos = dataConverter.getGlobalPositionOf(this);
                                    if (isBoundTo(holder, pos)) {
                                        updateProgress(holder, progress);
                                    } else if (pos >= 0) {
                                        dataConverter.notifyItemChanged(pos, Double.valueOf(progress.getDoubleValue()));
                                    }
                                }, AndroidSchedulers.mainThread())
                                .subscribe(fileValue -> this.onDownloadSuccess(callback, dataConverter, holder, fileValue),
                                        error -> onDownloadError(callback, error)),
                                getId());
                    } else if (!CollectionUtils.isCollectionEmpty(payloads) && payloads.get(0) instanceof Double) {
                        // Payload is a fraction; 0.42 becomes 42 percent.
                        double downloadProgress = (Double) payloads.get(0);
                        holder.setDownloadProgress((int) (downloadProgress * 100));
                    }
                }
            }

            holder.itemView.setOnClickListener(v -> onItemClick(dataConverter, position, holder, v));

            holder.setFavoriteVisible(isFavorite());
            holder.setShoppingCartVisible(false);
            holder.setFreeSampleVisible(false);
        }

        /**
         * Truncates rather than rounds: 0.375 gives 37.
         */
        public static void updateProgress(CameraLookItemViewHolder holder, KeyValue.ProgressValue progress) {
            holder.setDownloadProgress((int) (progress.getDoubleValue() * 100));
        }

        /**
         * Reports the update before changing state. If the holder still shows this item, it
         * switches straight to the info view; otherwise the row is refreshed so the next bind
         * recomputes the state.
         */
        public final void onDownloadSuccess(MakeupItemDownloader.DownloadCallback callback, EffectDataConverter dataConverter, CameraLookItemViewHolder holder, KeyValue.FileValue fileValue) {
            callback.onItemUpdated(getMetadata());
            downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
            int pos = dataConverter.getGlobalPositionOf(this);
            if (isBoundTo(holder, pos)) {
                holder.showDownloadInfoOnly();
            } else if (pos >= 0) {
                dataConverter.notifyItemChanged(pos);
            }
        }

        /**
         * A recycled holder has another adapter position, and getGlobalPositionOf gives a negative
         * value when the item has left the adapter, so both checks are needed before touching the
         * holder.
         */
        private boolean isBoundTo(CameraLookItemViewHolder holder, int pos) {
            return pos >= 0 && holder.getAdapterPosition() == pos;
        }

        /**
         * Reports the item as deleted; downloadState is left as it was.
         */
        public final void onDownloadError(MakeupItemDownloader.DownloadCallback callback, Throwable error) {
            callback.onItemDeleted(getMetadata());
        }

        /**
         * True only for a cached look whose source is a download or a custom look; an unloaded
         * item answers false without any lookup.
         */
        public boolean isDownloadedOrCustom() {
            if (!isDataLoaded()) {
                return false;
            }

            YMKPrimitiveData.SourceType sourceType = getLook().getSourceType();
            return sourceType == YMKPrimitiveData.SourceType.DOWNLOAD || sourceType == YMKPrimitiveData.SourceType.CUSTOM;
        }

        public boolean isDownloading() {
            return InPlaceDownloadState.DOWNLOADING == downloadState;
        }

        /**
         * May trigger a synchronous look lookup through getLook.
         */
        public boolean isNew() {
            return getLook().isNew();
        }

        @Override
        public boolean isDataLoaded() {
            return look != null;
        }

        /**
         * Once the payload is cached this emits it directly; otherwise each emitted payload is
         * passed through cacheLook.
         */
        @Override
        public Observable<YMKPrimitiveData.Payload2> getDataObservable() {
            if (isDataLoaded()) {
                return Observable.just(look);
            } else {
                return PanelDataCenter.observeLookInfoForChannel(itemId, taskManager)
                        .doOnNext(this::cacheLook);
            }
        }

        // Falls back to the default look without caching it when the lookup resolves to the default.
        @NonNull
        public YMKPrimitiveData.Payload2 getLook() {
            if (isDataLoaded()) {
                return look;
            }

            // Only a non-default result is cached, so an item that resolves to the default stays
            // unloaded and repeats this lookup on every call.
            YMKPrimitiveData.Payload2 look = PanelDataCenter.getLookData(itemId, taskManager);
            if (!"default_original_looks".equals(look.getGuid())) {
                cacheLook(look);
                return look;
            }
            return DEFAULT_ORIGINAL_LOOK;
        }

        /**
         * Keeps look null for the default guid, so that isDataLoaded reports only real data.
         */
        public final void cacheLook(YMKPrimitiveData.Payload2 look) {
            if (!"default_original_looks".equals(look.getGuid())) {
                this.look = look;
            }
        }


        @NonNull
        public String getLookName() {
            // A null or empty localized name is normalised to an empty string.
            String name = getLook().getName().getLocalizedValue();
            return TextUtils.isEmpty(name) ? "" : name;
        }

        /**
         * Same delegation as the touch listener set in bindViewHolder.
         */
        public static boolean handleTouch(EffectDataConverter dataConverter, int position, View view, MotionEvent motionEvent) {
            return dataConverter.touchHandler.onTouch(view, motionEvent, position);
        }

        /**
         * The adapter's click listener runs first; then the state toggles. CAN_DOWNLOAD goes to
         * DOWNLOADING with the progress view, and DOWNLOADING goes back to CAN_DOWNLOAD with the
         * download icon. All other states are only logged, and this method starts no download
         * itself.
         */
        public final void onItemClick(EffectDataConverter dataConverter, int position, CameraLookItemViewHolder holder, View view) {
            final FlexibleAdapter.OnItemClickListener clickListener = dataConverter.mItemClickListener;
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
                    holder.showDownloadingProgress();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showDownloadIcon();
                    break;
                case DOWNLOAD_COMPLETED:
                    Log.debug(TAG, "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
            }
        }

        /**
         * Two items with non-empty ids are equal when the ids match; if either id is empty, only
         * the same instance is equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof BaseLookItem && !TextUtils.isEmpty(itemId)) {
                BaseLookItem that = (BaseLookItem) o;
                if (!TextUtils.isEmpty(that.itemId)) {
                    return itemId.equals(that.itemId);
                }
            }
            return (this == o);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(itemId);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.camera_effect_grid_item;
        }

        @Override
        public CameraLookItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new CameraLookItemViewHolder(view, adapter);
        }

        @Override
        public boolean isFavorite() {
            return favorite;
        }

        /**
         * favorite is assigned from the boxed result, so a null emission would throw on unboxing.
         */
        public final void onFavoriteChecked(Boolean isFavorite) {
            Log.debug(TAG, "FavoriteLookInfoDao.exists succeed is favorite: " + isFavorite);
            favorite = isFavorite;
        }

        public static void logExistsError(Throwable th) {
            Log.errorWithThrowable(TAG, "FavoriteLookInfoDao.exists error", th);
        }

        @NonNull
        @Override
        public final String getId() {
            // Returns itemId as it is, or an empty string when itemId is empty.
            return !TextUtils.isEmpty(itemId) ? itemId : "";
        }

        @Override
        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }

        @Nullable
        @Override
        public MakeupItemMetadata getMetadata() {
            return metadata;
        }

        /**
         * Blocking lookup that bindViewHolder runs on each bind.
         */
        @Override
        public String getDisplayName() {
            return PanelDataCenter.getPreferredLookNameBlocking(getId());
        }

        /**
         * Does nothing until the payload is cached and applies only to downloaded looks. The flag
         * is stored on the payload and passed on to PanelDataCenter.
         */
        @Override
        public void setPinned(boolean pinned) {
            if (!isDataLoaded()) {
                return;
            }
            YMKPrimitiveData.Payload2 look = getLook();
            YMKPrimitiveData.SourceType sourceType = look.getSourceType();
            if (sourceType == YMKPrimitiveData.SourceType.DOWNLOAD) {
                look.setPinned(pinned);
                PanelDataCenter.subscribeBackgroundEnabled(look, pinned);
            }
        }
    }

    /**
     * Fixed default entry: always loaded and accessible and never new, so every bind gives it
     * DOWNLOAD_COMPLETED.
     */
    final class DefaultLookItem extends BaseLookItem {
        public DefaultLookItem() {
            super("default_original_looks");
        }

        @Override
        public boolean isDataLoaded() {
            return true;
        }

        public Observable<YMKPrimitiveData.Payload2> getDataObservable() {
            return Observable.just(DEFAULT_ORIGINAL_LOOK);
        }

        @NonNull
        public YMKPrimitiveData.Payload2 getLook() {
            return DEFAULT_ORIGINAL_LOOK;
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        @Override
        public boolean isStoreItem() {
            return false;
        }

        @Override
        public boolean isNew() {
            return false;
        }

        @Override
        public void loadThumbnail(ImageView view) {
            Context context = view.getContext();
            // Loading is skipped for an activity context that fails its condition check; other
            // contexts load without a check.
            if (context instanceof Activity && !ConditionalGuards.activityCondition((Activity) context).check()) {
                return;
            }

            Glide.with(context)
                    .load(PelneVelRepository.getDefaultLookUrl())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.store_natural_default))
                    .into(view);
        }
    }

    /**
     * Look addressed by name, whose thumbnail comes from the payload's local path or asset path.
     */
    class PathLookItem extends BaseLookItem {
        private Disposable lookDisposable;

        public PathLookItem(String lookName) {
            super(lookName);
        }

        /**
         * Disposing the pending lookup keeps a recycled ImageView from later receiving this look's
         * thumbnail.
         */
        @Override
        public void unbindViewHolder(FlexibleAdapter<IFlexible> adapter, CameraLookItemViewHolder holder, int position) {
            super.unbindViewHolder(adapter, holder, position);
            if (lookDisposable != null) {
                lookDisposable.dispose();
                lookDisposable = null;
            }
        }

        @Override
        public boolean isAccessible() {
            return true;
        }

        @Override
        public boolean isStoreItem() {
            return false;
        }

        /**
         * Without cached data, the placeholder is shown first, then the payload is fetched
         * asynchronously and drawn on the main thread once it arrives.
         */
        @Override
        public void loadThumbnail(ImageView view) {
            if (!isDataLoaded()) {
                Context context = view.getContext();
                if (context instanceof Activity && ConditionalGuards.activityCondition((Activity) context).check()) {
                    view.setImageResource(R.drawable.store_natural_default);
                }
                lookDisposable = getDataObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(look -> onImageLoaded(view, look),
                                com.pf.common.rx.ErrorHandler.DEFAULT);
            } else {
                loadImage(view, getLook());
            }
        }

        public final void onImageLoaded(ImageView view, YMKPrimitiveData.Payload2 look) {
            loadImage(view, look);
        }

        /**
         * An asset URI is converted to a file URI for Glide; any other path is loaded as a plain
         * file.
         */
        public final void loadImage(ImageView view, YMKPrimitiveData.Payload2 look) {
            Context context = view.getContext();
            String path = look.getThumbnailPath();
            if (context instanceof Activity && !ConditionalGuards.activityCondition((Activity) context).check()) {
                return;
            }
            RequestManager requestManager = Glide.with(context);
            RequestBuilder<Drawable> requestBuilder = AssetUtils.isAssetUri(path) ? requestManager.load(Uri.parse(AssetUtils.assetsToFileUri(path))) : requestManager.load(new File(path));
            requestBuilder.apply(new RequestOptions()
                    .placeholder(R.drawable.store_natural_default))
                    .into(view);
        }
    }

    /**
     * Store look built from metadata; the constructor calls getLook eagerly so that the payload is
     * cached, when it exists, before the first bind.
     */
    final class MetadataLookItem extends BaseLookItem {
        public MetadataLookItem(MakeupItemMetadata metadata) {
            super(metadata);
            getLook();
        }

        /**
         * No metadata means inaccessible; otherwise accessible only while the metadata is not
         * locked.
         */
        @Override
        public boolean isAccessible() {
            MakeupItemMetadata metadata = getMetadata();
            if (metadata == null) {
                return false;
            }
            return !metadata.isLocked();
        }

        @Override
        public boolean isStoreItem() {
            return true;
        }

        /**
         * Loads the thumbnail from the metadata URL, with the natural default drawable as
         * placeholder.
         */
        @Override
        public void loadThumbnail(ImageView view) {
            ImageLoader2.loadImage(getMetadata().getThumbnailUrl(),
                    view,
                    R.drawable.store_natural_default);
        }

    }
}
