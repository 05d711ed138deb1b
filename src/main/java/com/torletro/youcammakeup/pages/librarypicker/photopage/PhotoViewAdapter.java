/*
 * Feeds a RecyclerView grid with device photos from a media-store query and can put an ad tile at
 * position 0. resetPhotoList runs PhotoListLoader on the shared executor. Its background step
 * turns FileInfo rows into PhotoItems, and its main-thread step rebuilds photoList, putting the ad
 * sentinel first when canShowAd allows. Binding uses view type 0 for the single inflated header
 * and 1 for PhotoItemViews, whose thumbnails load through per-view PhotoItemLoader tasks that are
 * cancelled when a view is rebound. Selection state lives in selectedFiles and the
 * selectMode/selectable flags, and the ad flags are driven by mNativeAdCallback, the scroll
 * listener and refreshAd.
 */
package com.torletro.youcammakeup.pages.librarypicker.photopage;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.YMKSelectPhotoEvent;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdEventListener;
import com.torletro.youcammakeup.utility.AppLogger;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewThrottler2;
import com.lanroRel.AdAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import app.multilayer.MediaStoreHelper;

import itemview.PhotoItemLoader;

import libraryitem.PhotoItem;
import libraryitem.PhotoItemView;

import threading.ThreadPool;

/**
 * Also registered as the controller's server callback in initAd, where the adapter itself is
 * passed to AdController.init.
 */
public final class PhotoViewAdapter extends RecyclerView.Adapter<PhotoViewAdapter.PhotoViewHolder> implements AdConfig.ServerCallback {

    public final Activity activity;
    public final FrameLayout headerView;
    public final PhotoView photoView;
    /**
     * The constructor takes a ThreadPool, so the same pool runs both the list loader and every
     * thumbnail loader.
     */
    public final ThreadPoolExecutor executor;
    /**
     * May hold the PhotoItem.AD_ITEM sentinel at index 0, always tested by identity, so every
     * photo then sits one position later.
     */
    public final List<PhotoItem> photoList;
    /**
     * getSelectedFiles hands out this list itself, so callers see later adds, removes and clears.
     */
    public final ArrayList<FileInfo> selectedFiles;
    public OnItemClickListener itemClickListener;

    public boolean adEnabled;
    public AdController adController;
    /**
     * Read by showAdIfReady: while true it skips loadMainAd and goes straight to showing.
     */
    public boolean adLoaded;
    /**
     * Marks a tile impression still to report; it is sent once the grid's first visible position
     * is 0, either at once in onAdLoaded or later from scrollListener.
     */
    public boolean tileShown;

    public final AdEventListener mNativeAdCallback = new AdEventListener() {
        @Override
        public void onServerCallback() {
            Log.d("ServerCallback", "PhotoViewAdapter mNativeAdCallback");
            // A server callback takes the same load-or-show path as the adapter's own
            // showAdIfReady.
            PhotoViewAdapter.this.showAdIfReady();
        }

        @Override
        public void onAdLoaded() {
            com.pf.common.utility.Log.debug("PickerBanner", "onAdImpression");
            tileShown = true;
            // If the top of the grid is already on screen the impression is sent now and the flag
            // cleared; otherwise the flag stays set for the scroll listener.
            if (photoView.getFirstVisiblePosition() == 0) {
                new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.AD_SHOW, YMKSelectPhotoEvent.Page.NONE).setAdType("tile").send();
                com.pf.common.utility.Log.debug("AdImpression", "send tile show in onAdImpression");
                tileShown = false;
            }
        }

        @Override
        public void onAdClosed(int rewardNum) {
            // Setting this lets the next showAdIfReady skip its load request.
            adLoaded = true;
            com.pf.common.utility.Log.debug("PickerBanner", "onAdLoaded");
        }

        @Override
        public void onAdReward(int rewardNum) {
            com.pf.common.utility.Log.debug("PickerBanner", "onAdShow");
        }

        @Override
        public void onAdShown(int rewardNum) {
            com.pf.common.utility.Log.debug("PickerBanner", "onAdClick");
            // Records a tile event and asks the controller for a fresh ad.
            new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.AD_TILE, YMKSelectPhotoEvent.Page.NONE).send();
            adController.reloadAd();
        }

        @Override
        public void onAdError(int rewardNum) {
            com.pf.common.utility.Log.debug("PickerBanner", "onAdLoadFailed");
        }

        @Override
        public void onAdFailed(int rewardNum) {
            com.pf.common.utility.Log.debug("PickerBanner", "onRejectLoad");
        }

        @Override
        public void onAdExpired(int rewardNum) {
            com.pf.common.utility.Log.debug("PickerBanner", "onAdExpired");
        }
    };

    /**
     * When no ad is marked loaded it requests one and stops unless the controller's ad is already
     * loaded; the ad is then shown on a later call. After refreshAd clears adLoaded, the first
     * call requests a load and returns early unless the ad reports loaded.
     */
    public final void showAdIfReady() {
        if (!adLoaded) {
            adController.loadMainAd();
            final AdAdapter adAdapter = adController.getPfAdView();
            if (adAdapter != null && adAdapter.isLoaded()) {
                adLoaded = true;
            } else {
                return;
            }
        }

        // The listener is set again before showing because other paths (refreshAd, initAd) may
        // have replaced it.
        adController.setAdListener(mNativeAdCallback);
        adController.showAdIfReady(mNativeAdCallback);
    }

    public PhotoViewAdapter(Activity activity, @NonNull final PhotoView photoView, boolean adEnabled, ThreadPool executor) {
        // Inflated against photoView only for layout params and left unattached, so
        // onCreateViewHolder can add it as the header row.
        this.headerView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.library_photo_banner_header, photoView, false);
        this.activity = activity;
        this.photoView = photoView;
        this.executor = executor;
        this.photoList = new ArrayList<>();
        this.selectedFiles = new ArrayList<>();
        this.adEnabled = adEnabled;
        // Stays attached until release removes it.
        photoView.addOnScrollListener(scrollListener);
        // Ads are set up only from this global check; the adEnabled argument just gates canShowAd
        // when the list is rebuilt.
        if(AdController.isAdEnabled()){
            initAd();
        }
    }

    /**
     * Clearing also removes the ad sentinel; it comes back only when a loader rebuilds the list.
     */
    public void clearPhotos() {
        photoList.clear();
        notifyDataSetChanged();
        refreshAd();
    }

    public void setAdEnabled(boolean enabled){
        adEnabled = enabled;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addSelected(final FileInfo fileInfo) {
        if (!selectedFiles.contains(fileInfo)) {
            selectedFiles.add(fileInfo);
        }
    }

    public void removeSelected(final FileInfo fileInfo) {
        selectedFiles.remove(fileInfo);
    }

    /**
     * Asynchronous: each finished loader replaces the whole list, so with overlapping calls the
     * last one to finish decides what is shown.
     */
    public void resetPhotoList(long bucketId, int scrollPosition, LibraryPickerActivity.QueryType queryType) {
        AppLogger.log("PhotoViewAdapter", "resetPhotoList albumId:" + bucketId);
        new PhotoListLoader(this, bucketId, scrollPosition, queryType).executeOnExecutor(executor);
    }

    /**
     * Holds the adapter weakly, so a pending query does not keep it alive; if the adapter is gone
     * when the query ends, the results are dropped.
     */
    public static final class PhotoListLoader extends AsyncTask<Void, Void, ArrayList<PhotoItem>> {
        public final WeakReference<PhotoViewAdapter> activityRef;
        public final long albumId;
        public final int scrollPosition;
        public final LibraryPickerActivity.QueryType queryType;

        public PhotoListLoader(final PhotoViewAdapter fragment, long albumId, int scrollPosition, LibraryPickerActivity.QueryType queryType) {
            activityRef = new WeakReference<>(fragment);
            this.albumId = albumId;
            this.scrollPosition = scrollPosition;
            this.queryType = queryType;
        }

        @Override
        public ArrayList<PhotoItem> doInBackground(Void... voids) {
            AppLogger.log("PhotoViewAdapter", "doInBackground albumId:" + albumId);
            // Runs off the main thread; each FileInfo becomes one PhotoItem keyed by the file's
            // id.
            final List<FileInfo> localList = MediaStoreHelper.getInstance().queryFiles(albumId, queryType);
            ArrayList<PhotoItem> itemArrayList = new ArrayList<>();
            for (FileInfo fileInfo : localList) {
                itemArrayList.add(new PhotoItem(fileInfo.getId(), fileInfo));
            }
            return itemArrayList;
        }

        @Override
        public void onPostExecute(ArrayList<PhotoItem> photoItems) {
            final PhotoViewAdapter photoViewAdapter = activityRef.get();
            if (photoViewAdapter != null) {
                // Rebuilt in place so the ad sentinel lands at index 0. With 12 files and an ad
                // the size is 13 and file i sits at position i+1.
                photoViewAdapter.photoList.clear();
                if (photoViewAdapter.canShowAd()) {
                    photoViewAdapter.photoList.add(PhotoItem.AD_ITEM);
                }
                photoViewAdapter.photoList.addAll(photoItems);
                AppLogger.log("PhotoViewAdapter", "mPhotoList size:" + photoViewAdapter.photoList.size());
                photoViewAdapter.notifyDataSetChanged();
                // Scrolls after notifying, so the position is read against the new list, ad offset
                // included.
                if (photoViewAdapter.photoView != null && photoViewAdapter.photoView.getLayoutManager() != null) {
                    photoViewAdapter.photoView.getLayoutManager().scrollToPosition(scrollPosition);
                }
            }
        }
    }

    public boolean isAdPosition(int position){
        return isValidPosition(photoList,position) && photoList.get(position) == PhotoItem.AD_ITEM;
    }

    @Override
    public void onServerCallback() {
        Log.d("ServerCallback", "PhotoViewAdapter onServerCallback");
        // Only asks for the main ad and does not show it; showing happens through showAdIfReady or
        // onBindViewHolder.
        adController.loadMainAd();

    }

    /**
     * The plain-View constructor, used for the header and its blank fallback, leaves photoItemView
     * null, so photoItemOf is only meaningful for type-1 holders.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoItemView photoItemView;

        public PhotoViewHolder(View view) {
            super(view);
        }

        public PhotoViewHolder(PhotoItemView view) {
            super(view);
            photoItemView = view;
        }

        public static PhotoItemView photoItemOf(PhotoViewHolder photoViewHolder) {
            return photoViewHolder.getPhotoItemView();
        }

        public PhotoItemView getPhotoItemView(){return photoItemView;}
    }

    public boolean selectMode;
    public boolean selectable;

    /**
     * Every toggle, on or off, drops the current selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedFiles.clear();
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * bindItem calls updateCheckBox right after this, which may hide the icon again.
     */
    public final void applySelectMode(final PhotoItemView itemView) {
        itemView.setSelectIconVisible(selectMode);
    }

    /**
     * Matching goes through List.contains, so it depends on FileInfo equality rather than
     * identity.
     */
    public final void updateSelected(final PhotoItemView itemView, @NonNull final PhotoItem photoItem) {
        if (!selectedFiles.isEmpty()) {
            itemView.setSelected(selectedFiles.contains(photoItem.getFileInfo()));
        } else {
            itemView.setSelected(false);
        }
    }

    public final void updateCheckBox(final PhotoItemView itemView, @NonNull final PhotoItem photoItem) {
        if (!selectable || photoItem.isAd()) {
            itemView.setSelectIconVisible(false);
        }else {
            // The checkbox shows only when items are selectable, the row is not the ad, and select
            // mode is on. That matches selectMode.
            itemView.setSelectIconVisible(selectMode);
        }
    }

    /**
     * Skips reloading when the view already holds an item with the same id that is Loaded or
     * Loading. A recycled view showing id 5 and bound to id 9 fails the id check, so its old task
     * is cancelled and a new loader is started. The task is stored on the view so the next bind or
     * cancelLoad can stop it.
     */
    public final void bindItem(@NonNull final PhotoItemView photoItemView, @NonNull final PhotoItem photoItem) {
        final PhotoItem viewTag = photoItemView.getItem();
        applySelectMode(photoItemView);
        updateSelected(photoItemView, photoItem);
        updateCheckBox(photoItemView,photoItem);
        if (viewTag.getId() != photoItem.getId() ||
                !(viewTag.getState() == ItemViewTag.ItemState.Loaded
                        || viewTag.getState() == ItemViewTag.ItemState.Loading)) {
            cancelLoad(photoItemView);
            photoItemView.setItem(photoItem);
            final PhotoItemLoader loader = new PhotoItemLoader(photoItemView, photoItem);
            loader.executeOnExecutor(executor);
            photoItemView.photoItemLoader = loader;
        }
    }

    public final void bindPhotoItem(@NonNull final PhotoItemView photoItemView, @NonNull final PhotoItem item) {
        // A fresh view gets the item itself with state Init, so bindItem sees the same id but not
        // Loaded or Loading and starts the first load.
        if (photoItemView.getItem() == null) {
            item.setState(ItemViewTag.ItemState.Init);
            photoItemView.setItem(item);
        }
        bindItem(photoItemView, item);
    }

    /**
     * Cancels with interruption allowed and clears the reference; a null view or a view with no
     * task does nothing.
     */
    public static void cancelLoad(final PhotoItemView photoItemView) {
        if (photoItemView != null) {
            final AsyncTask loadTask = photoItemView.photoItemLoader;
            if (loadTask != null) {
                loadTask.cancel(true);
                photoItemView.photoItemLoader = null;
            }
        }
    }

    public final void onItemClick(final PhotoViewHolder holder, final View view) {
        // A negative adapter position means the holder is not tied to a current row, so the click
        // is ignored.
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        if (itemClickListener != null) {
            // The position passed on counts the ad row, so listeners must allow for the one-place
            // shift when an ad is present.
            itemClickListener.onItemClick(holder.getAdapterPosition());
        }
    }

    public final boolean onItemLongClick(final PhotoViewHolder holder, final View view) {
        // Consumes every long click without doing anything else.
        return true;
    }

    public PhotoItem getItem(int position) {
        // An empty list yields EMPTY_ITEM; any other index is not range-checked and goes straight
        // to the list.
        if (photoList.isEmpty()) {
            return PhotoItem.EMPTY_ITEM;
        }
        return photoList.get(position);
    }

    public ArrayList<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }

    @FunctionalInterface
    public interface OnItemClickListener {
        void onItemClick(final int position);
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from PhotoItem.getId(): the loader gives each item its file's id.
        return getItem(position).getId();
    }

    // 0 is the ad header, 1 a photo item
    @Override
    public int getItemViewType(int position) {
        if (isValidPosition(photoList, position) && photoList.get(position) == PhotoItem.AD_ITEM) {
            return 0;
        }
        return 1;
    }

    /**
     * All five conditions must hold; the last lets the ad in either when network ads are allowed
     * or when an ad is already loaded. It is checked only when a loader rebuilds the list.
     */
    public final boolean canShowAd() {
        return adEnabled
                && adController != null
                && adController.getPfAdView() != null
                && !TestConfigHelper.getInstance().forceTestMode
                && (AdController.isNetworkAdAllowed() || adController.getPfAdView().isLoaded());
    }

    /**
     * Screen width minus the margin on both sides minus one item gap; with 1080 px, a 16 px margin
     * and a 4 px gap that is 1080 - 32 - 4 = 1044. Any exception yields 0. The result feeds the ad
     * parameters in initAd.
     */
    public final int computePhotoWidth() {
        int totalWidth = 0;
        try {
            final Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            totalWidth = outMetrics.widthPixels - ResourceUtils.getDimensionPixels(R.dimen.photo_picker_photo_view_margin) * 2;
            totalWidth -= ResourceUtils.getDimensionPixels(R.dimen.photo_picker_photo_item_space);

        } catch (Exception e) {
            return 0;
        }
        return totalWidth;
    }

    @Override
    @NonNull
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0){
            // There is only one header instance, and a view that already has a parent cannot be
            // added to another; the case is logged and a blank View is returned instead.
            if (headerView.getParent() != null) {
                com.pf.common.utility.Log.errorWithThrowable(
                    "fabric PhotoViewAdapter",
                    "onCreateViewHolder(): headerView.getParent() = " + headerView.getParent(),
                    new Throwable("TYPE_HEADER, headerView's parent is not null."));

                View view = new View(parent.getContext());
                return new PhotoViewHolder(view);
            } else {
                return new PhotoViewHolder(headerView);
            }
        } else {
            // Created fresh on each call, so the parent check is only a guard.
            PhotoItemView photoItemView = new PhotoItemView(photoView.getContext(), null);
            if (photoItemView.getParent() != null) {
                com.pf.common.utility.Log.errorWithThrowable(
                    "fabric PhotoViewAdapter",
                    "",
                    new Throwable("photoItemView's parent is not null."));
            }
            return new PhotoViewHolder(photoItemView);
        }
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // adController is set here because the ad sentinel is only added when canShowAd found a
        // controller. The container is attached and the ad shown only while the controller has no
        // ad view yet.
        if (holder.getItemViewType() == 0) {
            if (adController.getAdView() == null) {
                adController.setAdContainer(headerView, R.id.library_photo_ad_container);
                adController.showAdIfReady(mNativeAdCallback);
            }
        } else {
            // Both listeners are replaced on each bind; the lambdas read the holder's position at
            // click time, not at bind time.
            bindPhotoItem(PhotoViewHolder.photoItemOf(holder), getItem(position));
            PhotoViewHolder.photoItemOf(holder).setOnClickListener(new ViewThrottler2().throttleClickListener(v -> onItemClick(holder, v)));
            PhotoViewHolder.photoItemOf(holder).setOnLongClickListener(new ViewThrottler2().throttleLongClickListener(v -> onItemLongClick(holder, v)));
        }
    }

    public void initAd(){
        com.pf.common.utility.Log.debug("PhotoViewAdapter","init picker ad");
        adController = new AdController();
        // The adapter is passed as the server callback, and the ad width comes from
        // computePhotoWidth.
        adController.init(this.activity, this, AdConfig.photoPickerParams(computePhotoWidth()), true);
        adController.setAdListener(mNativeAdCallback);
        adController.setAnimationType(AdController.AnimationType.FADE_IN);
        // Starts out marked loaded, so the first showAdIfReady skips loadMainAd.
        adLoaded = true;

    }

    /**
     * Detaches the scroll listener added in the constructor as well as freeing the ad.
     */
    public void release() {
        if (adController != null) {
            adController.release(activity);
        }

        if(photoView!=null) {
            photoView.removeOnScrollListener(scrollListener);
        }
    }

    public void pauseAd(){
        if (adController != null) {
            adController.recycleAdView();
        }
    }

    /**
     * Runs only when an ad is already loaded; it clears adLoaded so the next showAdIfReady
     * requests a load, then empties the ad views and reloads.
     */
    public final void refreshAd(){
        if (adController == null) {
            return;
        }
        final AdAdapter adAdapter = adController.getPfAdView();
        if (adAdapter == null || !adAdapter.isLoaded()) {
            return;
        }
        adLoaded = false;
        adController.setAdVisible(true);
        adController.clearAdViews();
        adController.setAdListener(mNativeAdCallback);
        adController.reloadAd();
    }


    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Sends the impression left pending by onAdLoaded once the user scrolls back to the
            // top, then clears the flag so it is sent only once.
            if (tileShown && photoView.getFirstVisiblePosition() == 0){
                new YMKSelectPhotoEvent.Builder(YMKSelectPhotoEvent.Operation.AD_SHOW, YMKSelectPhotoEvent.Page.NONE).setAdType("tile").send();
                com.pf.common.utility.Log.debug("AdImpression", "send tile show in onScroll");
                tileShown = false;
            }
        }
    };

    /**
     * Returns false for a null or empty list and for any index outside 0 to size minus 1.
     */
    public static boolean isValidPosition(final Collection<PhotoItem> list, final int position) {
        return !CollectionUtils.isCollectionEmpty(list) && position >= 0 && position < list.size();
    }
}
