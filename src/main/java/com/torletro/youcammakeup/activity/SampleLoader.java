/*
 * Makes sure the sample photos are downloaded, then finds the album named "YouCam Makeup Sample".
 * It builds photo items from that album's files, puts them into the photo chooser, and stores the
 * first item's photo data in the shared reference. If samples are missing, subscription waits on
 * the current download future, starts a download and loads when it completes. Otherwise it loads
 * on the AsyncTask thread pool. The emitter completes after loading, and a reported download
 * failure also completes it rather than raising an error.
 */
package com.torletro.youcammakeup.activity;

import android.os.AsyncTask;

import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.PhotoChooser;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.utility.Log;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.launcher3.ImageInfo;
import app.launcher3.ItemInfo;
import app.launcher3.PhotoRecord;
import app.launcher3.QueryHelper;
import app.launcher3.SettingsStore;
import app.multilayer.MediaStoreHelper;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

/**
 * Loads the sample photos album into the photo chooser.
 */
public class SampleLoader implements CompletableOnSubscribe {
    /**
     * Receives the first item's photo data after loading, or null when the album has no usable
     * files. It is left untouched when no sample album is found.
     */
    public final AtomicReference reference;

    public SampleLoader(AtomicReference reference) {
        this.reference = reference;
    }

    @Override
    public void subscribe(final CompletableEmitter emitter) throws Exception {
        if (!MakeupCameraSamples.isDownloaded()) {
            // getUninterruptibly blocks the subscribing thread until the future finishes, ignoring
            // interrupts. It throws ExecutionException out of subscribe if that future failed.
            Future<?> future = MakeupCameraSamples.getDownloadFuture();
            Uninterruptibles.getUninterruptibly(future);
            // The samples are loaded once the download has completed.
            MakeupCameraSamples.startDownload(new MakeupCameraSamples.DownloadListener() {
                @Override
                public void onStateChanged(int newState) {
                }

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onFailure(String errorMessage) {
                    Log.error("activity.LibraryPickerActivity", "Sample photos download failed.");
                    // A failure still completes the emitter, so the chain goes on without samples.
                    emitter.onComplete();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete() {
                    // Loading runs on the AsyncTask thread pool rather than inside the listener
                    // callback, and the emitter completes only after it finishes.
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            refreshSamples(SampleLoader.this);
                            emitter.onComplete();
                        }
                    });
                }
            });
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    loadSamplesThen(emitter);
                }
            });
        }
    }

    public final void loadSamplesThen(CompletableEmitter emitter) {
        loadSamples();
        emitter.onComplete();
    }

    public final void loadSamples() {
        Optional<ItemInfo> item = findSampleAlbum();
        // When no sample album exists, the chooser and the reference keep their previous contents.
        if (item.isPresent()) {
            ItemInfo album = item.get();
            List<PhotoChooser.PhotoItem> photoChoosers = buildPhotoChoosers(album.getAlbumId());
            PhotoChooser.replaceItems(photoChoosers);
            // Index 0 holds the tagged sample when there is one, because buildPhotoChoosers places
            // it first.
            Object request = photoChoosers.isEmpty() ? null : photoChoosers.get(0).getPhotoData();
            reference.set(request);
        }
    }

    public final Optional<ItemInfo> findSampleAlbum() {
        for (ItemInfo album : MediaStoreHelper.getAlbumCache().queryAlbums(false, LibraryPickerActivity.QueryType.PHOTO)) {
            // The name match ignores case, and the first matching album is used.
            if ("YouCam Makeup Sample".equalsIgnoreCase(album.getName())) {
                return Optional.of(album);
            }
        }
        return Optional.absent();
    }

    @NonNull
    public final List<PhotoChooser.PhotoItem> buildPhotoChoosers(long albumId) {
        FileInfo[] files = MediaStoreHelper.getAlbumCache().queryFiles(albumId, LibraryPickerActivity.QueryType.PHOTO);
        QueryHelper queryHelper = MediaStoreHelper.getQueryHelper();
        SettingsStore settingsStore = MediaStoreHelper.getSettingsStore();
        List<PhotoChooser.PhotoItem> result = new ArrayList<>();
        PhotoChooser.PhotoItem preselectedChooser = null;
        for (FileInfo file : files) {
            PhotoRecord record = queryHelper.findRecord(MediaStoreHelper.getAlbumCache().getFilePath(file.getId()));
            // Files with no record, or with no image info, are skipped.
            if (record == null) {
                continue;
            }
            ImageInfo imageInfo = settingsStore.getImageInfo(record.getStoreKey());
            if (imageInfo == null) {
                continue;
            }

            // A file tagged with the sample id becomes the preselected item. If several files are
            // tagged, only the last is kept and the earlier ones are left out of the list.
            if (imageInfo.getTags().contains(MakeupCameraSamples.getSampleId())) {
                preselectedChooser = new PhotoChooser.PhotoItem(record, imageInfo, true);
            } else {
                result.add(new PhotoChooser.PhotoItem(record, imageInfo, true));
            }
        }
        if (preselectedChooser != null) {
            // Putting it at the front makes it the first request. For example, files A, tagged B
            // and C give [B, A, C].
            result.add(0, preselectedChooser);
        }
        return result;
    }

    /**
     * Static entry for the download-completion path; it is the same as calling loadSamples on the
     * loader.
     */
    public static void refreshSamples(SampleLoader loader) {
        loader.loadSamples();
    }
}
