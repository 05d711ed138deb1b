/*
 * Builds forced, high-priority download tasks for looks that start at once, and relays download
 * progress and completion to the look adapter. buildDownloadTask queues a makeup item keyed by its
 * download id, with a look listener tagged for the camera source. DownloadCallbackHolder holds the
 * LookEffectAdapter weakly, so once the adapter is collected its callbacks do only work that needs
 * no adapter.
 */
package com.torletro.youcammakeup.camera.panel.paging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.References;
import com.pf.ymk.model.YMKPrimitiveData;

import download.LookDownloads;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class LookDownloader {
    public static FileDownloader buildDownloadTask(final MakeupItemMetadata metadata, final YMKPrimitiveData.SourceType sourceType) {
        // The looks category id is passed as the size limit, and the key comes from the metadata's
        // download id; the submitted FileDownloader is returned to the caller.
        return QueuedDownloadHelper.QueuedMakeupItem.create(metadata)
                .setSizeLimit(CategoryType.getCategoryId(CategoryType.LOOKS))
                .setForce(true)
                .setDownloadKey(DownloadKey.StringKey.of(metadata.getDownloadId()))
                .startImmediately()
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .setSourceType(sourceType)
                .setCallback(LookDownloads.newLookListener(YMKDownloadLookEvent.Source.CAM, metadata.getGuid(), metadata.getTag()))
                .submit();
    }

    /**
     * Forwards download callbacks to the adapter, which is only held weakly.
     */
    public static class DownloadCallbackHolder {
        public Reference<LookEffectAdapter> listenerRef;

        public DownloadCallbackHolder(LookEffectAdapter listener) {
            // Starts as the empty reference and is replaced by a WeakReference when the listener
            // differs from what the empty reference yields.
            listenerRef = References.emptyReference();
            if (listenerRef.get() != listener) {
                listenerRef = new WeakReference<>(listener);
            }
        }

        /**
         * Could return null
         */
        @Nullable
        public final LookEffectAdapter getTarget() {
            return listenerRef.get();
        }

        public void onDownloadFinished(@NonNull MakeupItemMetadata metadata) {
            LookEffectAdapter target = getTarget();
            if (target != null) {
                // Clears the guid's pending key before refreshing, so the refreshed row no longer
                // shows as pending; indexOfKey locates the row by guid.
                target.removePendingKey(metadata.getGuid());
                target.refreshItem(target.indexOfKey(metadata.getGuid()));
            }
        }

        public void onDownloadProgress(@NonNull MakeupItemMetadata metadata, double progress) {
            LookEffectAdapter target = getTarget();
            if (target != null) {
                // Progress goes to the row found by guid; nothing happens once the adapter is
                // gone.
                target.updateProgress(target.indexOfKey(metadata.getGuid()), progress);
            }
        }

        public void deleteAndRefresh(@NonNull MakeupItemMetadata metadata) {
            // Deletes the downloaded folder even when the adapter is already gone, then clears the
            // pending key and refreshes the row like onDownloadFinished.
            FileUtils.deleteRecursively(new File(DownloadFolderHelper.getDownloadPath(metadata)));
            LookEffectAdapter target = getTarget();
            if (target != null) {
                target.removePendingKey(metadata.getGuid());
                target.refreshItem(target.indexOfKey(metadata.getGuid()));
            }
        }
    }
}
