/*
 * Defines the items of a background picker list: a common interface, an abstract base that binds
 * each item to a BackgroundItemViewHolder in a FlexibleAdapter, and subclasses for built-in
 * colors, a picked photo, database-backed free and premium backgrounds and custom images. The base
 * bindViewHolder sets selection, image, touch and click handlers and, for PREMIUM and FREE items,
 * derives downloadState from isAvailable and any running BackgroundDownload task. Subclasses call
 * super first and then set the premium badge and shop button from IAPInfo purchase status and the
 * adapter's selected position. Clicks toggle downloadState between CAN_DOWNLOAD and DOWNLOADING.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import validation.Preconditions2;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.BackgroundDownload;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.network.DownloadKey;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.util.List;
import java.util.Objects;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import io.reactivex.Observable;

public interface BackgroundItem {
    Type getType();

    @NonNull
    String getGuid();

    boolean isAvailable();

    /** The background panel's name for isAvailable(): the item's file is on the device. */
    default boolean isDownloaded() {
        return isAvailable();
    }

    String getFilePath();

    Bitmap getBitmap();

    /**
     * UNKNOWN is the starting value and stays until a PREMIUM or FREE item is bound; clicks on an
     * item still in UNKNOWN only log.
     */
    enum InPlaceDownloadState {
        UNKNOWN,
        CAN_DOWNLOAD,
        DOWNLOADING,
        DOWNLOAD_COMPLETED
    }

    enum Type {
        BUILD_IN,
        PREMIUM,
        FREE,
        PHOTO_PICK,
        CUSTOM,
    }

    abstract class BaseBackgroundItem extends AbstractFlexibleItem<BackgroundItemViewHolder> implements BackgroundItem {
        /**
         * Used as the guid; the constructor throws NullPointerException on null.
         */
        public final String key;

        /**
         * Kept on the item, not the holder, so it survives rebinding; bindViewHolder,
         * updateDownloadProgress and onItemClick all change it.
         */
        public InPlaceDownloadState downloadState = InPlaceDownloadState.UNKNOWN;

        public BaseBackgroundItem(@NonNull String key) {
            this.key = Objects.requireNonNull(key);
        }

        /**
         * Position 0 is treated as the none entry, and position 1 shows the photo-pick control
         * only for a PHOTO_PICK item. The touch and click lambdas capture position, so they use
         * the position from the latest bind.
         */
        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            final BackgroundAdapter itemAdapter = castAdapter(adapter);
            holder.itemView.setOnTouchListener((v, event) -> onItemTouch(itemAdapter, position, v, event));

            holder.setNoneSelected(position == 0);
            holder.setPhotoPickVisible((getType() == Type.PHOTO_PICK) && (position == 1));
            holder.setImageTag((long) position);
            holder.bindImage(this);

            switch (this.getType()) {
                case PREMIUM:
                case FREE:
                    // A file on the device gives DOWNLOAD_COMPLETED, otherwise CAN_DOWNLOAD; a
                    // running task found below overrides this with DOWNLOADING.
                    downloadState = isAvailable() ?
                            InPlaceDownloadState.DOWNLOAD_COMPLETED :
                            InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.setDownloadState(downloadState);
                    if (position != 0) {
                        // Looks up a running download by guid, so an item rebound during a
                        // download gets its progress display back.
                        final BackgroundDownload.Task task = BackgroundDownload.find(DownloadKey.StringKey.of(getGuid()));
                        if (task != null) {
                            holder.setDownloadingState();
                            downloadState = InPlaceDownloadState.DOWNLOADING;
                            holder.showDownloading();
                            // When the guid is not in the adapter's selectedKeys, a progress
                            // listener is attached and its disposable is handed to selectAndNotify
                            // together with the guid. Otherwise progress arrives as a Double
                            // payload.
                            if (!itemAdapter.selectedKeys.contains(getGuid())) {
                                itemAdapter.selectAndNotify(task.onProgress(p ->
                                        updateDownloadProgress(holder, p)).getDisposable(),
                                        getGuid());
                            } else if (!CollectionUtils.isCollectionEmpty(payloads)
                                    && payloads.get(0) instanceof Double) {
                                holder.setDownloadingState();
                                // The payload is a fraction: 0.42 becomes 42, and 1.0 becomes 100,
                                // which also marks the item completed before the bar is set.
                                int progress = (int) ((Double)payloads.get(0) * 100);
                                if (progress >= 100) {
                                    downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                                    holder.showDownloadCompleted();
                                }
                                holder.setDownloadProgress(progress);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            holder.itemView.setOnClickListener(v -> onItemClick(itemAdapter, position, holder, v));
        }

        /**
         * Takes a fraction from the task: 0.5 sets the bar to 50, and any value of 1 or more also
         * marks the item completed and switches the holder to its completed look.
         */
        public final void updateDownloadProgress(BackgroundItemViewHolder holder, double progress) {
            holder.setDownloadProgress((int) (progress * 100));
            if (progress >= 1) {
                downloadState = InPlaceDownloadState.DOWNLOAD_COMPLETED;
                holder.showDownloadCompleted();
            }
        }

        /**
         * Notifies the adapter's listener first, then toggles: a click on a CAN_DOWNLOAD item
         * moves it to DOWNLOADING, a click while DOWNLOADING moves it back to CAN_DOWNLOAD, and
         * UNKNOWN or DOWNLOAD_COMPLETED only log. Only the holder's views change here; this method
         * starts or stops no download.
         */
        public final void onItemClick(BackgroundAdapter adapter,
                                     int position,
                                     BackgroundItemViewHolder holder,
                                     View v) {
            if (adapter.mItemClickListener != null) {
                adapter.mItemClickListener.onItemClick(v, position);
            }

            switch (downloadState) {
                case UNKNOWN: {
                    Log.debug("BaseItem", "state " + downloadState);
                    break;
                }
                case CAN_DOWNLOAD:
                    downloadState = InPlaceDownloadState.DOWNLOADING;
                    holder.showDownloading();
                    break;
                case DOWNLOADING:
                    downloadState = InPlaceDownloadState.CAN_DOWNLOAD;
                    holder.showReadyToDownload();
                    break;
                case DOWNLOAD_COMPLETED: {
                    Log.debug("BaseItem", "from StateDownloadCompleted to StateDownloadCompleted");
                    break;
                }
            }
        }

        /**
         * Throws IllegalArgumentException naming both classes for any other FlexibleAdapter, so
         * every item here must be shown by a BackgroundAdapter.
         */
        private static BackgroundAdapter castAdapter(FlexibleAdapter<IFlexible> adapter) {
            if (adapter instanceof BackgroundAdapter) {
                return (BackgroundAdapter) adapter;
            }

            throw new IllegalArgumentException("Incompatible adapter! Need " +
                    BackgroundAdapter.class.getSimpleName() +
                    " but get " +
                    adapter.getClass().getSimpleName());
        }

        /**
         * Returns the interceptor's result; a true return consumes the touch, so the click
         * listener set in bindViewHolder does not fire for it.
         */
        public static boolean onItemTouch(BackgroundAdapter itemAdapter,
                                           int position,
                                           View v,
                                           MotionEvent event) {
            return itemAdapter.touchInterceptor.onTouch(v, event, position);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.background_item;
        }

        @Override
        public BackgroundItemViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new BackgroundItemViewHolder(view, adapter);
        }

        /**
         * Defaults for items with no file: not premium, not available, empty path and no bitmap;
         * subclasses override what they have.
         */
        public boolean isPremium() {
            return false;
        }

        @NonNull
        @Override
        public String getGuid() {
            return key;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public String getFilePath() {
            return "";
        }

        @Override
        public Bitmap getBitmap() {
            return null;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Matches only the same instance, so two items built with the same key are never equal.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            return false;
        }
    }

    class BuildInBackgroundItem extends BaseBackgroundItem {
        public BuildInBackgroundItem(@NonNull String key) {
            super(key);
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    class BuildInDefaultItem extends BaseBackgroundItem {
        public BuildInDefaultItem(@NonNull String key) {
            super(key);
        }

        public Type getType() {
            return Type.BUILD_IN;
        }
    }

    /**
     * Always available and holds the picked bitmap. Its PHOTO_PICK type skips the download branch,
     * and after the base bind the holder is forced into its completed look.
     */
    class PhotoPickBackgroundItem extends BaseBackgroundItem {
        public final Bitmap bitmap;

        public PhotoPickBackgroundItem(@NonNull String key, Bitmap bitmap) {
            super(key);
            this.bitmap = bitmap;
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            holder.showDownloadCompleted();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.PHOTO_PICK;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

    }

    /**
     * Wraps either a downloaded BackgroundInfo in background or only its BackgroundMetadata in
     * backgroundInfo, depending on which constructor ran; isAvailable is true only while
     * background is non-null. Its IExpandable methods report a collapsed item with no sub-item
     * list at level 0.
     */
    class DatabaseBackgroundItem extends BaseBackgroundItem implements IExpandable<BackgroundItemViewHolder, BaseBackgroundItem> {
        public BackgroundMetadata backgroundInfo;
        public BackgroundInfo background;

        public DatabaseBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo.guid);
            this.background = backgroundInfo;
        }

        public DatabaseBackgroundItem(@NonNull BackgroundMetadata backgroundInfo) {
            super(backgroundInfo.guid);
            this.backgroundInfo = backgroundInfo;
        }

        /**
         * Hides the premium badge and shop button; subclasses that sell the item call this first
         * and then set both again.
         */
        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            holder.setPremiumVisible(false);
            holder.setShopButtonVisible(false);
        }

        /**
         * With background already set, emits it at once; otherwise fetches it from PanelDataCenter
         * for the default channel and stores each result through setBackground, so isAvailable
         * becomes true after the first emission.
         */
        public Observable<BackgroundInfo> loadBackground() {
            if (isAvailable()) {
                return Observable.just(Preconditions2.checkNotNull(background));
            }

            return PanelDataCenter.observeBackgroundInfo(getGuid(), ChannelUnit.getDefaultChannelId())
                    .doOnNext(this::setBackground);
        }

        /**
         * True when the guid is a known color in BackgroundColors or is the transparent color.
         */
        public boolean isBuildIn() {
            return BackgroundColors.BACKGROUND_COLORS_BY_GUID.containsKey(getGuid())
                    || BackgroundColors.isTransparentColor(getGuid());
        }

        @Override
        public boolean isAvailable() {
            return this.background != null;
        }

        @Override
        public Type getType() {
            return null;
        }

        public final void setBackground(BackgroundInfo background) {
            this.background = background;
        }

        @Override
        public String getFilePath() {
            // Prefers the thumbnail path of background and falls back to the metadata's thumbnail
            // while background is null.
            return background != null ? background.getThumbnailPath() : backgroundInfo.thumbnail;
        }

        @Override
        public boolean isExpanded() {
            return false;
        }

        @Override
        public List<BaseBackgroundItem> getSubItems() {
            return null;
        }

        @Override
        public void setExpanded(boolean expanded) {

        }

        @Override
        public int getExpansionLevel() {
            return 0;
        }
    }

    /**
     * Reports FREE, so the base bind applies download state to it.
     */
    class FreeBackgroundItem extends DatabaseBackgroundItem {
        public FreeBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo);
        }

        public FreeBackgroundItem(@NonNull BackgroundMetadata backgroundInfo) {
            super(backgroundInfo);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

        }

        @Override
        public Type getType() {
            return Type.FREE;
        }
    }

    class PremiumBackgroundItem extends BackgroundItem.DatabaseBackgroundItem {
        public PremiumBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo);
        }

        public PremiumBackgroundItem(@NonNull BackgroundMetadata backgroundInfo) {
            super(backgroundInfo);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            // The base bind has already rejected every other adapter type, so this cast holds.
            final BackgroundAdapter itemAdapter = (BackgroundAdapter) adapter;

            // The badge shows whenever the user has not purchased; the shop button also needs this
            // item to be the selected one.
            holder.setPremiumVisible(!IAPInfo.getInstance().hasPurchased());
            holder.setShopButtonVisible(position == itemAdapter.getSelectedPosition() &&
                    !IAPInfo.getInstance().hasPurchased());

        }

        @Override
        public boolean isPremium() {
            return true;
        }

        @Override
        public Type getType() {
            return Type.PREMIUM;
        }
    }

    /**
     * Database entry treated as always available and BUILD_IN, so it skips download state; it
     * counts as premium only when its guid is a BackgroundColors entry or the transparent color.
     * getFilePath reads background directly, so it relies on the BackgroundInfo given to the
     * constructor.
     */
    class BuildInDatabaseBackgroundItem extends DatabaseBackgroundItem {
        public BuildInDatabaseBackgroundItem(@NonNull BackgroundInfo backgroundInfo) {
            super(backgroundInfo);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            holder.showDownloadCompleted();
            holder.setPremiumVisible(isBuildIn() && !IAPInfo.getInstance().hasPurchased());

            if (adapter instanceof BackgroundAdapter) {
                final BackgroundAdapter backgroundAdapter = (BackgroundAdapter) adapter;

                holder.setShopButtonVisible(isBuildIn() &&
                        position == backgroundAdapter.getSelectedPosition() &&
                        !IAPInfo.getInstance().hasPurchased());
            }
        }

        @Override
        public boolean isPremium() {
            return isBuildIn();
        }

        @Override
        public Type getType() {
            return Type.BUILD_IN;
        }

        @Override
        public String getFilePath() {
            return background.getThumbnailPath();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * User-made background that is always available; needsPurchase decides the premium badge and
     * shop button the same way isBuildIn does for built-in database items.
     */
    class CustomBackgroundItem extends DatabaseBackgroundItem {
        public final boolean needsPurchase;
        public final long timestamp;

        public CustomBackgroundItem(@NonNull BackgroundInfo backgroundInfo,
                             boolean needsPurchase,
                             long timestamp) {
            super(backgroundInfo);
            this.needsPurchase = needsPurchase;
            this.timestamp = timestamp;
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final BackgroundItemViewHolder holder, final int position, List<Object> payloads) {
            super.bindViewHolder(adapter, holder, position, payloads);

            holder.showDownloadCompleted();

            final BackgroundAdapter backgroundAdapter = (BackgroundAdapter) adapter;

            holder.setPremiumVisible(needsPurchase && !IAPInfo.getInstance().hasPurchased());
            holder.setShopButtonVisible(needsPurchase && (position == backgroundAdapter.getSelectedPosition()) &&
                    !IAPInfo.getInstance().hasPurchased());
        }

        @Override
        public boolean isPremium() {
            return needsPurchase;
        }

        @Override
        public Type getType() {
            return Type.CUSTOM;
        }

        /**
         * Reads the modification time of the thumbnail file; File.lastModified returns 0 when that
         * file does not exist.
         */
        public long getLastModified() {
            return new File(getFilePath()).lastModified();
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

    }
}
