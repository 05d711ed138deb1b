/*
 * Feeds the picker's photo grid. loadPhotoList runs a media-store query for one album on the
 * shared executor, then on the main thread swaps the result into photoList and refreshes the grid.
 * Binding a cell attaches its FileLoadTask to a PhotoItemView and starts a PhotoItemLoader on the
 * same executor, unless that view already shows or is loading the item. Taps are throttled and
 * passed on as adapter positions to the click listener set by the dialog.
 */
package com.torletro.youcammakeup.pages.photopicker;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.fileload.FileLoadTask;
import app.launcher3.CursorUtils;
import app.launcher3.ImageInfo;
import app.launcher3.PhotoRecord;
import app.launcher3.SettingsStore;
import app.multilayer.MediaStoreHelper;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;
import com.torletro.youcammakeup.utility.AppLogger;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewThrottler2;
import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;
import itemview.PhotoItemLoader;
import libraryitem.PhotoItemView;
import threading.ThreadPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

public final class PhotoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Activity activity;
    /**
     * Mutated only on the main thread, by reloadPhotos and by PhotoListLoader.apply.
     */
    public final List<FileLoadTask> photoList;
    public final ThreadPoolExecutor executor;
    public OnPhotoClickListener photoClickListener;

    public PhotoViewAdapter(Activity activity, ThreadPool executor) {
        this.activity = activity;
        this.executor = executor;
        this.photoList = new ArrayList<>();
    }

    /**
     * PhotoListLoader serves twice: as the Callable run on the executor and as the Function
     * applied to its result on the main thread, where it publishes the list. The caller receives
     * the transformed future, so its completion means the grid has been updated.
     */
    public ListenableFuture<List<FileLoadTask>> loadPhotoList(final long albumId, final LibraryPickerActivity.QueryType queryType) {
        AppLogger.debug("PhotoViewAdapter", "loadPhotoList albumId:" + albumId);

        final PhotoListLoader task = new PhotoListLoader(this, albumId, queryType);
        final ListenableFutureTask<List<FileLoadTask>> future = ListenableFutureTask.create(task);
        executor.execute(future);
        // Under Guava's transform, cancelling the returned future also cancels the input task.
        return Futures.transform(future, task, CallingThread.MAIN);
    }

    public void setPhotoClickListener(final OnPhotoClickListener listener) {
        photoClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return photoList.size();
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from the photo, matching the stable ids the dialog enables; a position outside
        // photoList throws.
        return getPhoto(position).getId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_photo_cardview, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        final PhotoItemView thumbnailView = viewHolder.thumbnailView;
        bindItem(thumbnailView, getPhoto(position));
        // A fresh throttled listener is set on each bind, which limits rapid repeated taps on one
        // cell.
        thumbnailView.setOnClickListener(new ViewThrottler2().throttleClickListener(v -> onItemClick(viewHolder, v)));
    }

    /**
     * Empties the grid at once; the dialog calls this before each new album query and when
     * returning to albums.
     */
    public void reloadPhotos() {
        photoList.clear();
        notifyDataSetChanged();
    }

    public FileLoadTask getPhoto(int position) {
        return photoList.get(position);
    }

    public final void onItemClick(final PhotoViewHolder holder, final View view) {
        // A negative position means the holder is no longer bound to an item, so the tap is
        // ignored.
        if (holder.getAdapterPosition() < 0) {
            return;
        }

        if (photoClickListener != null) {
            photoClickListener.onClick(holder.getAdapterPosition());
        }
    }

    public final void bindItem(final PhotoItemView thumbnailView, final FileLoadTask task) {
        // On the first bind of a new view, the task is marked Init and attached so loadThumbnail
        // has a tag to compare against.
        if (thumbnailView.getItem() == null) {
            task.setState(ItemViewTag.ItemState.Init);
            thumbnailView.setItem(task);
        }
        loadThumbnail(thumbnailView, task);
    }

    public final void loadThumbnail(final PhotoItemView thumbnailView, final FileLoadTask task) {
        final ItemViewTag itemViewTag = thumbnailView.getItem();
        // Reload unless the view already shows or is loading this item.
        if (itemViewTag.getId() != task.getId()
            || (itemViewTag.getState() != ItemViewTag.ItemState.Loaded && itemViewTag.getState() != ItemViewTag.ItemState.Loading)) {
            // Stops any loader still working for the photo this view showed before. Example: a
            // view tagged id 5 and Loaded is bound to id 9, so the ids differ and a new loader
            // starts. Bound again to id 9 while Loading, nothing happens.
            cancelThumbnailTask(thumbnailView);
            thumbnailView.setItem(task);
            final PhotoItemLoader loader = new PhotoItemLoader(thumbnailView, task);
            loader.executeOnExecutor(executor);
            // Kept on the view so the next rebind can cancel it.
            thumbnailView.photoItemLoader = loader;
        }
    }

    private static void cancelThumbnailTask(final PhotoItemView thumbnailView) {
        if (thumbnailView == null) {
            return;
        }
        if (thumbnailView.photoItemLoader != null) {
            thumbnailView.photoItemLoader.cancel(true);
            thumbnailView.photoItemLoader = null;
        }
    }

    /**
     * Gives every item half the spacing on each side, so neighbours end up a full spacing apart
     * and the outer edges get half: 8 px spacing yields 4 px per side.
     */
    public static final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public GridSpacingDecoration(final int resId) {
            // The dimension resource is resolved to pixels once, when the decoration is built.
            spacing = ResourceUtils.getDimensionPixels(resId);
        }

        @Override
        public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            outRect.bottom = spacing / 2;
            outRect.top = spacing / 2;
        }
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        public final PhotoItemView thumbnailView;

        public PhotoViewHolder(View view) {
            super(view);
            // The thumbnail view is built in code and added into the inflated card.
            thumbnailView = new PhotoItemView(view.getContext(), null);
            final CardView cardView = (CardView) view.findViewById(R.id.photo_library_cardView);
            cardView.addView(thumbnailView);
        }
    }

    public static final class PhotoListLoader implements Callable<List<FileLoadTask>>, Function<List<FileLoadTask>, List<FileLoadTask>> {
        /**
         * Weak, so a query still running does not keep the adapter reachable. If the adapter is
         * gone, apply just passes the list through.
         */
        public final WeakReference<PhotoViewAdapter> adapterRef;
        public final long albumId;
        public final LibraryPickerActivity.QueryType queryType;

        public PhotoListLoader(PhotoViewAdapter adapter, long albumId, LibraryPickerActivity.QueryType queryType) {
            this.adapterRef = new WeakReference<>(adapter);
            this.albumId = albumId;
            this.queryType = queryType;
        }

        @Override
        public List<FileLoadTask> apply(final List<FileLoadTask> photoList) {
            final PhotoViewAdapter adapter = adapterRef.get();
            if (adapter != null) {
                adapter.photoList.clear();
                adapter.photoList.addAll(photoList);
                AppLogger.debug("PhotoViewAdapter", "mPhotoList size:" + adapter.photoList.size());
                adapter.notifyDataSetChanged();
            }

            return photoList;
        }

        @Override
        public List<FileLoadTask> call() {
            AppLogger.debug("PhotoViewAdapter", "call albumId:" + this.albumId);

            final List<FileLoadTask> photoItemList = new ArrayList<>();
            final FileInfo[] fileInfoList = MediaStoreHelper.getAlbumCache().getFileInfos(this.albumId, this.queryType);
            final SettingsStore settingsStore = MediaStoreHelper.getSettingsStore();
            for (final FileInfo fileInfo : fileInfoList) {
                final PhotoRecord photoRecord = CursorUtils.toPhotoRecord(MediaStoreHelper.getAlbumCache().getPhotoCursor(fileInfo.getId()));
                if (photoRecord != null) {
                    final ImageInfo imageInfo = settingsStore.getImageInfo(fileInfo.getId());
                    if (imageInfo != null) {
                        photoItemList.add(new FileLoadTask(photoRecord, imageInfo));
                    }
                }
            }
            // Returned unmodifiable; apply copies it into the adapter's own list.
            return Collections.unmodifiableList(photoItemList);
        }
    }

    @FunctionalInterface
    public interface OnPhotoClickListener {
        void onClick(int position);
    }
}
