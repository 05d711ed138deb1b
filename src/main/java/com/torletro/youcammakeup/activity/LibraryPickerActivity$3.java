/*
 * Completable source that fills the photo chooser's sample list from the sample album in the
 * database and stores the first sample's image in the shared AtomicReference. If sample photos
 * still need downloading, it waits for the helper's init future, starts the download and does the
 * database work once the download completes. Otherwise the work starts at once on AsyncTask's
 * thread pool. Completion is signalled after the work and also on cancel; a failed download
 * signals an error instead.
 */
package com.torletro.youcammakeup.activity;

import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Uninterruptibles;
import com.torletro.youcammakeup.DatabaseProvider;
import album.model.AlbumInfo;
import com.torletro.youcammakeup.database.FileDao;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.database.ImageDao;
import com.torletro.youcammakeup.database.ImageInfo;
import com.torletro.youcammakeup.utility.SamplePhotoHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.PhotoChooser;
import com.pf.common.utility.Log;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

final class LibraryPickerActivity$3 implements CompletableOnSubscribe {
    /**
     * Receives the first sample image, or null when the album has no usable images. It is left
     * untouched when no sample album exists.
     */
    final AtomicReference result;

    LibraryPickerActivity$3(AtomicReference atomicReference) {
        this.result = atomicReference;
    }

    @Override
    public void subscribe(CompletableEmitter completable) throws Exception {
        if (SamplePhotoHelper.needsDownload()) {
            // Blocks the subscribing thread until sample photo setup finishes, ignoring
            // interrupts, before the download is started.
            Uninterruptibles.getUninterruptibly(SamplePhotoHelper.getInitFuture());

            SamplePhotoHelper.download(new SamplePhotoHelper.DownloadCallback() {
                @Override
                public void onDownloadComplete() {
                    Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                    // The load runs on the pool rather than on the thread that delivered the
                    // callback, and onComplete is called only after the list has been stored.
                    executor.execute(() -> loadThenComplete(completable));
                }

                private void loadThenComplete(CompletableEmitter completable) {
                    pickSamplePhoto();
                    completable.onComplete();
                }

                @Override
                public void onCancel() {
                    completable.onComplete();
                }

                @Override
                public void onCountChanged(int i) {
                }

                @Override
                public void onProgress(int i) {
                }

                // A cancelled download completes the completable without picking a photo; a
                // failed download signals an error to the subscriber.
                @Override
                public void onDownloadFailed(String str) {
                    Log.e("activity.LibraryPickerActivity", "Sample photos download failed.");
                    completable.onError(new Exception(str));
                }
            });
            // Returning here leaves completion to the download callbacks.
            return;
        }
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

        executor.execute(() -> pickSamplePhotoInBackground(completable));
    }

    private void pickSamplePhotoInBackground(CompletableEmitter completable) {
        pickSamplePhoto();
        completable.onComplete();
    }

    /**
     * Example: an album of three usable images stores all three in PhotoChooser and sets the
     * reference to the first one's image. An album whose image or file records are all missing
     * stores an empty list and sets null.
     */
    final void pickSamplePhoto() {
        Optional<AlbumInfo> findSampleAlbum = findSampleAlbum();
        if (findSampleAlbum.isPresent()) {
            List<PhotoChooser.PhotoItem> buildSamplePhotoList = buildSamplePhotoList(findSampleAlbum.get().getId());
            PhotoChooser.setSamplePhotos(buildSamplePhotoList);
            AtomicReference atomicReference = this.result;
            atomicReference.set(!buildSamplePhotoList.isEmpty() ? buildSamplePhotoList.get(0).getImage() : null);
        }
    }

    /**
     * Scans the albums from getAlbums(false) and returns the first whose name matches the sample
     * album name, ignoring case. It returns absent if none matches.
     */
    private Optional<AlbumInfo> findSampleAlbum() {
        for (AlbumInfo album : DatabaseProvider.getAlbumDao().getAlbums(false)) {
            if (album.getName().equalsIgnoreCase("Face Beauty Makeup  Sample")) {
                return Optional.of(album);
            }
        }
        return Optional.absent();
    }

    private List<PhotoChooser.PhotoItem> buildSamplePhotoList(long albumId) {
        long[] imageIds = DatabaseProvider.getAlbumDao().getImageIds(albumId);
        ImageDao imageDao = DatabaseProvider.getImageDao();
        FileDao fileDao = DatabaseProvider.getFileDao();
        List<PhotoChooser.PhotoItem> arrayList = new ArrayList<>();
        PhotoChooser.PhotoItem photoItem = null;
        // Image ids whose image or file record is missing are skipped. Example: for ids 1, 2 and 3
        // where only image 2's path contains the default name, the resulting order is 2, 1, 3.
        for (long imageId : imageIds) {
            ImageInfo image = imageDao.getImage(imageId);
            if (image != null) {
                FileInfo file = fileDao.getFile(image.getFileId());
                if (file != null) {
                    String path = file.getPath();
                    // The default sample photo is put first in the list
                    if (path.contains(SamplePhotoHelper.getDefaultPhotoName())) {
                        photoItem = new PhotoChooser.PhotoItem(image, file, true);
                    } else {
                        arrayList.add(new PhotoChooser.PhotoItem(image, file, true));
                    }
                }
            }
        }
        if (photoItem != null) {
            arrayList.add(0, photoItem);
        }
        return arrayList;
    }
}
