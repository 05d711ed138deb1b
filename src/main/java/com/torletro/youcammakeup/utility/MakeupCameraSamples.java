package com.torletro.youcammakeup.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.common.io.ByteStreams;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.database.FileInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import app.launcher3.PhotoRecord;
import app.multilayer.MediaStoreHelper;
import face.data.FaceData;

/**
 * The sample photos album of the photo picker: the sample files in their own folder, the album's
 * count and cover, and their download.
 */
public final class MakeupCameraSamples {

    /** Listener of a sample download; each step is optional. */
    public interface DownloadListener {
        default void onStart(int total) {
        }

        default void onStateChanged(int newState) {
        }

        default void onProgress(int progress) {
        }

        default void onCancel() {
        }

        /** The download has ended; hands on to onFinish. */
        default void onComplete() {
            onFinish();
        }

        default void onFinish() {
        }

        /** The download has failed; hands on to onError. */
        default void onFailure(String errorMessage) {
            onError(errorMessage);
        }

        default void onError(String message) {
        }
    }

    private static final String SAMPLE_FOLDER = "Makeup Camera Sample";
    private static final String SAMPLE_ID = "sample_id";
    private static final String ASSET_FOLDER = "sample";

    private static volatile Future<?> downloadFuture = Futures.immediateFuture(null);
    private static volatile int sampleCount;
    private static volatile long sampleCover = -1;

    private MakeupCameraSamples() {
    }

    private static File getSampleDir() {
        return new File(Globals.getAppContext().getFilesDir(), SAMPLE_FOLDER);
    }

    private static File[] listSampleFiles() {
        File[] files = getSampleDir().listFiles(File::isFile);
        return files != null ? files : new File[0];
    }

    /** The media store's album (bucket) id of the sample folder: its lower-cased path's hash. */
    public static long getSampleAlbumId() {
        return getSampleDir().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
    }

    /** The tag that marks the preselected sample in a photo's image info. */
    public static String getSampleId() {
        return SAMPLE_ID;
    }

    /** The first sample photo's path, or null when no sample is there. */
    public static String getSamplePath() {
        File[] files = listSampleFiles();
        return files.length > 0 ? files[0].getAbsolutePath() : null;
    }

    public static boolean isSamplePhoto(long fileId) {
        String path = MediaStoreHelper.getAlbumCache().getFilePath(fileId);
        return path != null && getSampleDir().equals(new File(path).getParentFile());
    }

    /** A camera sample: an existing file of the sample folder. */
    public static boolean isValid(PhotoRecord record) {
        return record != null && record.getPath() != null && new File(record.getPath()).exists()
                && getSampleDir().equals(new File(record.getPath()).getParentFile());
    }

    /** The share source of a built-in photo: its file's name. */
    public static String getSourceName(PhotoRecord record) {
        return record != null && record.getPath() != null ? new File(record.getPath()).getName() : "";
    }

    public static boolean needsSampleSetup() {
        return listSampleFiles().length == 0;
    }

    /** Copies the bundled sample photos (assets "sample/", as CameraPreviewCallback reads them) into the sample folder. */
    public static void setupSamples() {
        File dir = getSampleDir();
        dir.mkdirs();
        try {
            String[] names = Globals.getAppContext().getAssets().list(ASSET_FOLDER);
            for (String name : names != null ? names : new String[0]) {
                File target = new File(dir, name);
                if (!target.exists()) {
                    try (InputStream in = Globals.getAppContext().getAssets().open(ASSET_FOLDER + "/" + name);
                         OutputStream out = new FileOutputStream(target)) {
                        ByteStreams.copy(in, out);
                    } catch (IOException e) {
                        target.delete();
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            Log.e("MakeupCameraSamples", "Copying the bundled samples failed.", e);
        }
    }

    /** Re-reads the sample album's count and cover from the media store. */
    public static void refreshSamples() {
        FileInfo[] files = MediaStoreHelper.getAlbumCache().queryFiles(getSampleAlbumId(), LibraryPickerActivity.QueryType.PHOTO);
        sampleCount = files != null ? files.length : 0;
        sampleCover = sampleCount > 0 ? files[0].getId() : -1;
    }

    public static int getSampleCount() {
        return sampleCount;
    }

    /** The file id of the album's cover, -1 when the album is empty. */
    public static long getSampleCover() {
        return sampleCover;
    }

    public static boolean isDownloaded() {
        return !needsSampleSetup();
    }

    public static Future<?> getDownloadFuture() {
        return downloadFuture;
    }

    /**
     * The addresses of the sample photos to fetch. No address is told anywhere: the list is empty.
     */
    private static List<String> getSampleUrls() {
        return Collections.emptyList();
    }

    /** Fetches the sample list (empty, see getSampleUrls), so the download ends at once. */
    public static void startDownload(DownloadListener listener) {
        setupSamples();
        List<String> urls = getSampleUrls();
        downloadFuture = Futures.immediateFuture(null);
        listener.onStart(urls.size());
        listener.onComplete();
    }

    public static void cancelDownload() {
        downloadFuture.cancel(true);
    }

    /** Deletes the sample photos and forgets the album's count and cover. */
    public static void clearData() {
        for (File file : listSampleFiles()) {
            file.delete();
        }
        sampleCount = 0;
        sampleCover = -1;
    }

    /** The sample photo's pixels, or null when the file can't be decoded. */
    public static ImageBufferWrapper loadSampleBuffer(String path) {
        Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
        return bitmap != null ? new ImageBufferWrapper(bitmap) : null;
    }

    /**
     * The sample's stored feature points. They would come with the download, whose address and
     * file form are unset, so no sample has face data: null.
     */
    public static FaceData loadFaceData(String path, float scale, boolean flip) {
        return null;
    }
}
