/*
 * Starts look downloads from the camera and passes download events back to a list view.
 * buildLookDownloadTask configures a look download that is auto-installed, registered and high
 * priority, and whose listener reports the camera as its source. DownloadCallback keeps the
 * channel id and a weak reference to an EffectDataConverter. Its handlers refresh the row found by
 * the item's guid, and a deletion also removes the item's makeup folder on disk.
 */
package com.torletro.youcammakeup.camera.panel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.clflurry.YMKDownloadLookEvent;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.FileDownloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.References;

import download.LookDownloads;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class MakeupItemDownloader {
    // Builds a high-priority download task for a look, reported as started from the camera.
    public static FileDownloader buildLookDownloadTask(MakeupItemMetadata item, ChannelUnit.ChannelId downloadTask) {
        // The download key comes from the item's download URL, and the category is always set to
        // looks whatever the item's own category. submit() hands the task over and returns it.
        return DownloadMakeupHelper.DownloadMakeupHandleBuilder.of(item, downloadTask)
            .setCategoryId(CategoryType.getCategoryId(CategoryType.LOOKS))
            .setAutoInstall(true)
            .setKey(DownloadKey.StringKey.of(item.getDownloadUrl()))
            .enableRegister()
            .setPriority(NetworkTaskManager.TaskPriority.HIGH)
            .setListener(LookDownloads.newLookListener(YMKDownloadLookEvent.Source.CAM, item.getGuid(), item.getId()))
            .submit();
    }

    public static class DownloadCallback  {
        public final ChannelUnit.ChannelId downloadTask;
        /**
         * The view is held weakly so a pending download does not keep it reachable; each handler
         * re-reads it and skips UI work once it has been cleared.
         */
        public Reference<EffectDataConverter> viewRef = References.emptyReference();

        public DownloadCallback(EffectDataConverter view, ChannelUnit.ChannelId downloadTask) {
            if (viewRef.get() != view) {
                viewRef = new WeakReference<>(view);
            }

            this.downloadTask = downloadTask;
        }

        @Nullable
        public final EffectDataConverter getView() {
            return viewRef.get();
        }

        public void onItemUpdated(@NonNull MakeupItemMetadata item) {
            EffectDataConverter view = getView();

            if (view != null) {
                view.updateItemState(item.getGuid());
                view.notifyItemUpdated(view.findPosition(item.getGuid()));
            }
        }

        public void onItemDeleted(@NonNull MakeupItemMetadata item) {
            // The folder is deleted even when the view is gone; only the row refresh depends on
            // the view still existing.
            FileUtils.deleteRecursively(new File(DownloadFolderHelper.getMakeupDir(item, downloadTask)));
            EffectDataConverter view = getView();

            if (view != null) {
                view.updateItemState(item.getGuid());
                view.notifyItemUpdated(view.findPosition(item.getGuid()));
            }
        }

        public void onProgress(@NonNull MakeupItemMetadata item, double progress) {
            EffectDataConverter view = getView();

            if (view != null) {
                // The row is looked up by guid on every progress event rather than cached, so the
                // position is taken from the view's current state.
                view.updateProgress(view.findPosition(item.getGuid()), progress);
            }
        }
    }
}
