package com.torletro.youcammakeup.masteraccess;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.utility.ImageUtils2;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import io.reactivex.functions.Function;

import app.context.PfCommon;

/**
 * Where the app saves what the user exports (photos, animations, videos): one folder named after the
 * app in the public Pictures folder, new file names there, and handing finished files to the media
 * store so the gallery shows them.
 */
public final class Exporter {
    private static final String TAG = "Exporter";

    private Exporter() {
    }

    private static Context context() {
        return PfCommon.getApplicationContext();
    }

    /** The public Pictures folder that the output folder lies in. */
    public static String getPublicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /** The folder exported files go to: the app's folder in the public Pictures folder. */
    public static String getOutputFolderPath() {
        return new File(getPublicDirectory(), context().getString(R.string.app_name)).getAbsolutePath();
    }

    public static boolean isOutputFolderReady() {
        return new File(getOutputFolderPath()).isDirectory();
    }

    /** Makes the folder when it is missing; true when it stands afterwards. The context is not needed. */
    public static boolean createFolder(@Nullable Context context, File folder) {
        return folder.isDirectory() || folder.mkdirs();
    }

    /** A new file path in the output folder, named by the time, with the given extension (".jpg"). */
    public static String createOutputPath(String extension) {
        final String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        createFolder(null, new File(getOutputFolderPath()));
        return new File(getOutputFolderPath(), name + extension).getAbsolutePath();
    }

    /** A new file path in the app's cache folder, for a file that is exported later. */
    public static String createTempFilePath(String extension) {
        return new File(context().getCacheDir(), "export_" + System.currentTimeMillis() + extension).getAbsolutePath();
    }

    /** The folder the background cutouts are kept in (private to the app). */
    public static String getBackgroundCutoutFolder() {
        return new File(context().getFilesDir(), "background_cutout").getAbsolutePath();
    }

    /** The removable card's root when the device has one, else "". */
    public static String getSdCardPath() {
        final File[] roots = context().getExternalFilesDirs(null);
        if (roots.length < 2 || roots[1] == null) {
            return "";
        }
        final String path = roots[1].getAbsolutePath();
        final int appPart = path.indexOf("/Android/");
        return appPart > 0 ? path.substring(0, appPart) : path;
    }

    /** A saved choice of the card as the save place falls back to the device when no card is in. */
    public static void checkSavePath() {
        if ("SD Card".equals(PreferenceHelper.readString("PHOTO_SAVE_PATH", "Local")) && getSdCardPath().isEmpty()) {
            PreferenceHelper.writeStringSetting("PHOTO_SAVE_PATH", "Local");
        }
    }

    public static boolean isSavedToMediaStore() {
        return isMediaStoreAvailable();
    }

    public static boolean isMediaStoreAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Registers the file with the media store; answers its content Uri, or null when that failed. */
    @Nullable
    public static Uri insertMediaUri(String path, String mimeType) {
        final boolean video = mimeType != null && mimeType.startsWith("video/");
        final ContentValues values = new ContentValues();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !new File(path).exists()) {
            // A new entry that the caller writes into (the video result page's save): since Android 10
            // the store takes the folder under the shared storage, and refuses _data.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, new File(getPublicDirectory()).getParentFile().toPath()
                    .relativize(new File(path).getParentFile().toPath()).toString());
        } else {
            values.put(MediaStore.MediaColumns.DATA, path);
        }
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        try {
            return context().getContentResolver().insert(video
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "insert " + path, t);
            return null;
        }
    }

    /**
     * Brings an image file into the photo store under a new id (EditViewActivity.importImageFile,
     * for a path the store doesn't know): the file is registered with the media store and the
     * result holds its id, -1 when that failed. The codec error, orientation and extras are what
     * the caller read of the file; the store reads its own.
     */
    public static ListenableFuture<ExportResult> importImage(long imageId, File file, UIImageCodecErrorCode codecError,
            @Nullable Object extras, UIImageOrientation orientation, @Nullable Object options) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        final Uri uri = insertMediaUri(file.getPath(), mimeType != null ? mimeType : "image/jpeg");
        return Futures.immediateFuture(new ExportResult(uri != null ? ContentUris.parseId(uri) : imageId, file.getPath()));
    }

    public static Uri createFileUri(VideoSaveInfo info) {
        return Uri.fromFile(new File(info.path));
    }

    /** Tells the media store that the file is gone (or changed), so the gallery drops it. */
    public static void notifyDeleted(String path) {
        MediaScannerConnection.scanFile(context(), new String[]{path}, null, null);
    }

    public static void removeFromMediaStore(ContentResolver resolver, File file) {
        try {
            resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "remove " + file, t);
        }
    }

    /** Copies the file to the destination and hands it to the media store. */
    public static void exportFile(String sourcePath, String destinationPath, String mimeType) throws IOException {
        final File destination = new File(destinationPath);
        final File folder = destination.getParentFile();
        if (folder != null && !createFolder(null, folder)) {
            throw new IOException("can't make " + folder);
        }
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destination)) {
            final byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        MediaScannerConnection.scanFile(context(), new String[]{destinationPath}, new String[]{mimeType}, null);
    }

    /** Moves a finished file to its place (copying when a rename can't), then scans it; false on failure. */
    public static boolean renameFile(String sourcePath, String destinationPath, String mimeType) {
        try {
            if (!new File(sourcePath).renameTo(new File(destinationPath))) {
                exportFile(sourcePath, destinationPath, mimeType);
                new File(sourcePath).delete();
            } else {
                MediaScannerConnection.scanFile(context(), new String[]{destinationPath}, new String[]{mimeType}, null);
            }
            return true;
        } catch (IOException e) {
            Log.errorWithThrowable(TAG, "rename " + sourcePath, e);
            return false;
        }
    }

    /** What the video player and the gallery need to know of a recorded or enhanced video. */
    public static final class VideoSaveInfo implements android.os.Parcelable {
        public final String path;
        public final int width;
        public final int height;
        public final long duration;

        VideoSaveInfo(Builder builder) {
            path = builder.path;
            width = builder.width;
            height = builder.height;
            duration = builder.duration;
        }

        public static final class Builder {
            private String path;
            private int width;
            private int height;
            private long duration;

            public Builder setPath(String path) {
                this.path = path;
                return this;
            }

            /** The recorder's filter name is the path of the file it wrote (RecordingCtrl.getFilterName). */
            public Builder setFilterName(String filterName) {
                return setPath(filterName);
            }

            public Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            public Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            public Builder setDuration(long duration) {
                this.duration = duration;
                return this;
            }

            public VideoSaveInfo build() {
                return new VideoSaveInfo(this);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(android.os.Parcel out, int flags) {
            out.writeString(path);
            out.writeInt(width);
            out.writeInt(height);
            out.writeLong(duration);
        }

        public static final Creator<VideoSaveInfo> CREATOR = new Creator<VideoSaveInfo>() {
            @Override
            public VideoSaveInfo createFromParcel(android.os.Parcel in) {
                return new Builder().setPath(in.readString()).setWidth(in.readInt())
                        .setHeight(in.readInt()).setDuration(in.readLong()).build();
            }

            @Override
            public VideoSaveInfo[] newArray(int size) {
                return new VideoSaveInfo[size];
            }
        };
    }

    /** Exports a video into place; answers its media store Uri, or null when it is only on disk. */
    @Nullable
    public static Uri exportVideo(String sourcePath, String destinationPath, VideoSaveInfo info, boolean deleteSource) {
        try {
            exportFile(sourcePath, destinationPath, "video/mp4");
            if (deleteSource) {
                new File(sourcePath).delete();
            }
            return insertMediaUri(destinationPath, "video/mp4");
        } catch (IOException e) {
            Log.errorWithThrowable(TAG, "export video " + sourcePath, e);
            return null;
        }
    }

    // The names callers use for the members above.
    public static boolean hasOutputFolder() {
        return isOutputFolderReady();
    }

    public static String getOutputFilePath(String extension) {
        return createOutputPath(extension);
    }

    public static String newOutputFilePath() {
        return createOutputPath(".jpg");
    }

    /** A new path for an animated image (the GIF export). */
    public static String newOutputPath() {
        return createOutputPath(".gif");
    }

    public static String getVideoOutputPath() {
        return createOutputPath(".mp4");
    }

    public static String getTempFilePath(String extension) {
        return createTempFilePath(extension);
    }

    public static void notifyFileDeleted(String path) {
        notifyDeleted(path);
    }

    public static void exportVideo(String sourcePath, String destinationPath, String mimeType) throws IOException {
        exportFile(sourcePath, destinationPath, mimeType);
    }

    public static void copyFile(String sourcePath, String destinationPath, String mimeType, boolean deleteSource) throws IOException {
        exportFile(sourcePath, destinationPath, mimeType);
        if (deleteSource) {
            new File(sourcePath).delete();
        }
    }

    /** The file kind an image is exported as: JPEG, or PNG when the image is kept lossless. */
    public enum ExportFormat {
        JPEG(".jpg", "image/jpeg", Bitmap.CompressFormat.JPEG),
        PNG(".png", "image/png", Bitmap.CompressFormat.PNG);

        public final String extension;
        public final String mimeType;
        public final Bitmap.CompressFormat compressFormat;

        ExportFormat(String extension, String mimeType, Bitmap.CompressFormat compressFormat) {
            this.extension = extension;
            this.mimeType = mimeType;
            this.compressFormat = compressFormat;
        }
    }

    /** What an image export is asked for: the file kind (the editor's and the camera's exports take JPEG). */
    public static class ExportOptions {
        public static final ExportOptions DEFAULT = new ExportOptions(ExportFormat.JPEG);

        public final ExportFormat format;

        public ExportOptions(ExportFormat format) {
            this.format = format;
        }
    }

    /** The export settings of one image, as the live camera's frame export hands them on. */
    public static class ExportInfo extends ExportOptions {
        public ExportInfo(ExportFormat format) {
            super(format);
        }
    }

    /** EXIF tags read from an image's source (tag name to value), written into its exported JPEG. */
    public static final class ExifData {
        public final Map<String, String> attributes = new HashMap<>();
    }

    /** Told of a look's export (PanelDataCenter.loadLookForState takes one). */
    public interface Listener {
    }

    private static final Executor EXPORT_EXECUTOR = Executors.newSingleThreadExecutor();

    /** PNG for a lossless image, else JPEG. */
    public static ExportFormat getExportFormat(boolean lossless) {
        return lossless ? ExportFormat.PNG : ExportFormat.JPEG;
    }

    /** A new file path for a look's preview picture in that format, in the app's own files (the look keeps it). */
    public static String buildPreviewPath(ExportFormat format) {
        return new File(context().getFilesDir(), "look_preview_" + System.currentTimeMillis() + format.extension).getAbsolutePath();
    }

    /** The exporter the AI removal room is told of: unset, empty. */
    public static String getExporter() {
        return "";
    }

    /** Exports the image the engine holds under the id as a file of that kind (extras: nothing is read of them). */
    public static ListenableFuture<ExportResult> export(long imageId, @Nullable Object extras, ExportFormat format) {
        return exportImage(imageId, format, null);
    }

    /** The same with the options' file kind. */
    public static ListenableFuture<ExportResult> exportFromImage(long imageId, @Nullable Object extras, ExportOptions options) {
        return exportImage(imageId, (options != null ? options : ExportOptions.DEFAULT).format, null);
    }

    /** A JPEG export that keeps the source's EXIF tags (none when exif is null). */
    public static ListenableFuture<ExportResult> exportAsync(long imageId, @Nullable Object extras, @Nullable ExifData exif) {
        return exportImage(imageId, ExportFormat.JPEG, exif);
    }

    private static final Exporter INSTANCE = new Exporter();

    /** The app's exporter, the one Globals hands out. */
    public static Exporter getInstance() {
        return INSTANCE;
    }

    /**
     * On the export thread: the buffer's picture becomes a new output-folder file of the options'
     * kind (JPEG without options), registered with the media store; the result's id is -1, the
     * picture being no image the engine holds. The picture is saved as the buffer holds it (every
     * caller hands it upright, ImageRotate0); nothing is read of the flag.
     */
    public ListenableFuture<ExportResult> exportImage(UIImageOrientation orientation, ImageBufferWrapper buffer, boolean flag,
            @Nullable ExportOptions options) {
        final ExportFormat format = (options != null ? options : ExportOptions.DEFAULT).format;
        return saveBuffer(buffer, createOutputPath(format.extension), format, true);
    }

    /** The same into the given path (a look's preview, buildPreviewPath), kept out of the media store. */
    public ListenableFuture<ExportResult> exportThumbnail(UIImageOrientation orientation, ImageBufferWrapper buffer, String path,
            @Nullable ExportOptions options) {
        return saveBuffer(buffer, path, (options != null ? options : ExportOptions.DEFAULT).format, false);
    }

    private static ListenableFuture<ExportResult> saveBuffer(ImageBufferWrapper buffer, String path, ExportFormat format,
            boolean toMediaStore) {
        ListenableFutureTask<ExportResult> task = ListenableFutureTask.create(() -> {
            Bitmap picture = buffer.toBitmap();
            ImageUtils2.saveBitmap(picture, format.compressFormat, path);
            picture.recycle();
            if (toMediaStore) {
                insertMediaUri(path, format.mimeType);
            }
            return new ExportResult(-1L, path);
        });
        EXPORT_EXECUTOR.execute(task);
        return task;
    }

    /** A picture with its options saved as a new output-folder file of that kind, on the calling thread. */
    public final Function<Pair<Bitmap, ExportOptions>, File> exportFunction = picture -> {
        final ExportFormat format = (picture.second != null ? picture.second : ExportOptions.DEFAULT).format;
        final String path = createOutputPath(format.extension);
        ImageUtils2.saveBitmap(picture.first, format.compressFormat, path);
        insertMediaUri(path, format.mimeType);
        return new File(path);
    };

    /**
     * On the export thread: the engine's buffer of the id becomes a new file in the output folder
     * (watermarked for an unpaid account), registered with the media store. Fails when the engine holds no buffer for the id.
     */
    private static ListenableFuture<ExportResult> exportImage(long imageId, ExportFormat format, @Nullable ExifData exif) {
        ListenableFutureTask<ExportResult> task = ListenableFutureTask.create(() -> {
            ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId);
            if (buffer == null) {
                throw new IllegalStateException("no image buffer for " + imageId);
            }
            Bitmap picture = watermarked(buffer.toBitmap());
            String path = createOutputPath(format.extension);
            ImageUtils2.saveBitmap(picture, format.compressFormat, path);
            picture.recycle();
            if (exif != null && format == ExportFormat.JPEG && !exif.attributes.isEmpty()) {
                ExifInterface tags = new ExifInterface(path);
                for (Map.Entry<String, String> tag : exif.attributes.entrySet()) {
                    tags.setAttribute(tag.getKey(), tag.getValue());
                }
                tags.saveAttributes();
            }
            insertMediaUri(path, format.mimeType);
            return new ExportResult(imageId, path);
        });
        EXPORT_EXECUTOR.execute(task);
        return task;
    }

    /**
     * The picture with the watermark chosen in the editor's watermark setting drawn in its corner, for an account
     * that has bought nothing; the picture as it is otherwise, or when the setting is no watermark.
     */
    private static Bitmap watermarked(Bitmap picture) {
        if (IAPInfo.getInstance().hasPurchased() || !WatermarkToolbar.WatermarkResources.shouldShowWatermark()) {
            return picture;
        }
        final int watermark = WatermarkToolbar.WatermarkResources.getCurrentIconRes();
        if (watermark == -1) {
            return picture;
        }
        final Bitmap marked = picture.isMutable() ? picture : picture.copy(Bitmap.Config.ARGB_8888, true);
        WatermarkToolbar.WatermarkResources.drawWatermark(new Canvas(marked),
                new RectF(0f, 0f, marked.getWidth(), marked.getHeight()), watermark);
        if (marked != picture) {
            picture.recycle();
        }
        return marked;
    }

    /**
     * What a photo export produced: the saved image's id (-1 when nothing was saved) and the path
     * of the saved file. Callers read the id as the image id or the saved id, the path as the path
     * or the destination path.
     */
    public static final class ExportResult {
        private final long imageId;
        private final String path;

        public ExportResult(long imageId, String path) {
            this.imageId = imageId;
            this.path = path;
        }

        public long getSavedId() {
            return imageId;
        }

        public String getPath() {
            return path;
        }

        public File getFile() {
            return new File(path);
        }
    }
}
