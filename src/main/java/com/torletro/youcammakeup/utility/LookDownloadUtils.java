/*
 * Starts look downloads and relays their progress, completion and deletion to a RecyclerView's
 * LooksImageAdapter. createLookDownloadTask configures and submits a queued makeup-item download
 * keyed by the item's URL, with a LookDownloads listener for tracking. DownloadAdapterHelper holds
 * the RecyclerView weakly and looks up its adapter on every call. Once the view is collected, or
 * its adapter is not a LooksImageAdapter, the callbacks skip the UI updates, and onDeleteCompleted
 * still deletes the files.
 */
package com.torletro.youcammakeup.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadTask;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.References;
import com.pf.common.utility.FileUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import download.LookDownloads;

import looks.LooksImageAdapter;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class LookDownloadUtils {
    private LookDownloadUtils() { }

    public static class DownloadAdapterHelper {
        @Nullable
        private final LooksImageAdapter getAdapterCallback() {
            RecyclerView recyclerView = recyclerViewRef.get();
            if (recyclerView == null) {
                return null;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();

            return (adapter instanceof LooksImageAdapter) ? (LooksImageAdapter)adapter : null;
        }

        private Reference<RecyclerView> recyclerViewRef;

        public DownloadAdapterHelper(RecyclerView recyclerView) {
            // The weak reference keeps the helper from holding the view alive after the screen
            // goes away.
            this.recyclerViewRef = References.emptyReference();
            if (this.recyclerViewRef.get() != recyclerView) {
                this.recyclerViewRef = new WeakReference<>(recyclerView);
            }
        }

        public void refreshItem(@NonNull MakeupItemMetadata item) {
            LooksImageAdapter adapterCallback = getAdapterCallback();
            if (adapterCallback != null) {
                // Clears the item's downloading state, then redraws only its row, whose position
                // is found by GUID.
                adapterCallback.removeDownloading(item.getGuid());
                adapterCallback.notifyItemChanged(adapterCallback.indexOfGuid(item.getGuid()));
            }
        }

        public void onDeleteCompleted(@NonNull MakeupItemMetadata item) {
            // The look's folder is deleted even when no adapter is reachable, and the whole list
            // is refreshed afterwards.
            File deletedLookDir = new File(DownloadFolderHelper.getDownloadPath(item));
            FileUtils.deleteRecursively(deletedLookDir);

            LooksImageAdapter adapterCallback = getAdapterCallback();
            if (adapterCallback != null) {
                adapterCallback.removeDownloading(item.getGuid());
                adapterCallback.notifyDataSetChanged();
            }
        }

        public void onDownloadProgress(@NonNull MakeupItemMetadata item, double progress) {
            LooksImageAdapter adapterCallback = getAdapterCallback();
            if (adapterCallback != null) {
                // The view is read from the reference again here, so it can be null if it was
                // collected after the adapter lookup.
                adapterCallback.updateDownloadProgress(item.getGuid(), this.recyclerViewRef.get(), progress);
            }
        }
    }

    @NonNull
    public static FileDownloader createLookDownloadTask(@NonNull MakeupItemMetadata item, @NonNull YMKPrimitiveData.SourceType type) {
        // The key is the download URL, so tasks for the same URL share a key.
        DownloadTask.TaskKey key = DownloadKey.StringKey.of(item.getDownloadUrl());
        // The download is forced, starts immediately at high priority, and uses the looks category
        // id for its size limit; submit returns the running downloader.
        return QueuedDownloadHelper.QueuedMakeupItem.create(item)
                .setSizeLimit( CategoryType.getCategoryId(CategoryType.LOOKS))
                .setForce(true)
                .setDownloadKey(key)
                .startImmediately()
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .setSourceType(type)
                .setCallback(
                        LookDownloads.newLookListener(
                                YMKDownloadLookEvent.Source.FEATUREROOM,
                                item.getGuid(),
                                item.getTrackingInfo()))
                .submit();
    }
}
