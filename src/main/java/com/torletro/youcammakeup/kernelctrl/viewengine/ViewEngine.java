package com.torletro.youcammakeup.kernelctrl.viewengine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.launcher3.ImageIdValidator;
import app.multilayer.MediaStoreHelper;

import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting;

import imagebuffer.ImageBufferHandle;

import com.torletro.youcammakeup.masteraccess.Exporter;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the view engine: it keeps the image buffers of the open images under their
 * image ids (negative ids are the app's fixed slots, such as -7 for the camera shot). A buffer put
 * under an id replaces the one held there; the replaced one stays its holders' (a session state, the
 * beautifier's result buffers, another id), and releaseImage frees a slot's buffer.
 */
public class ViewEngine {

    /**
     * The slot of the temporary buffer (setTempBuffer): a reserved id (below -1) that no other of
     * the app's fixed slots uses.
     */
    public static final long TEMP_IMAGE_ID = -3L;

    /** Who a render task is for. */
    public enum TaskRole {
        /** The single-view viewer showing the image being edited. */
        ROLE_SV_VIEWER
    }

    /** The parameters a load hands to the engine's render task: the role it renders for. */
    public static final class TaskParam {
        public final TaskRole role;
        /** Whether the task may use the engine's render cache (null: the engine's default); the editor's viewer turns it off. */
        public Boolean cacheEnabled;
        /** Whether the viewer's reload renders the smooth (finished) view rather than a quick one (ShapeBaseFragment.refreshCurrentView). */
        public boolean smooth;

        public TaskParam(TaskRole role) {
            this.role = role;
        }
    }

    /** How a task of the engine was cancelled. */
    public enum TaskCancelType {
    }

    /**
     * The ids the engine answers for: the negative ids the app reserves for its own images (see
     * ImageIdValidator; library photos have positive ids, 0 and -1 stand for no image).
     */
    public static final class ImageIdCheck {
        private ImageIdCheck() {
        }

        public static boolean isValid(long imageId) {
            return ImageIdValidator.isReserved(imageId);
        }

        public static boolean isReserved(long imageId) {
            return isValid(imageId);
        }

    }

    /** A width and height (also used as an x/y offset) in pixels. */
    public static final class BufferSize {
        public final long width;
        public final long height;

        public BufferSize(long width, long height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * A region of an image: its offset and size, with the mask read for it when there is one
     * (null for a plain rectangle, as the rect cache stores them).
     */
    public static final class PeltaRelMaskResult {
        public final BufferSize offset;
        public final BufferSize size;
        public ImageBufferWrapper mask;

        public PeltaRelMaskResult(BufferSize offset, BufferSize size) {
            this.offset = offset;
            this.size = size;
        }
    }

    /**
     * The region every image is cropped to when set, taking precedence over the photo record's
     * own (see ViewEngineRectCache); null means use the record.
     */
    public volatile PeltaRelMaskResult presetRect;

    private static final ViewEngine INSTANCE = new ViewEngine();

    private final Map<Long, ImageBufferWrapper> imageBuffers = new HashMap<>();

    public static ViewEngine getInstance() {
        return INSTANCE;
    }

    /**
     * The buffer held under the id, or null; a library photo not held yet is read from its file and
     * kept under its id (the AI pickers hand their rooms the picked photo's id).
     */
    public synchronized ImageBufferWrapper getImageBuffer(long imageId) {
        ImageBufferWrapper buffer = imageBuffers.get(imageId);
        if (buffer == null && ImageIdValidator.isValid(imageId)) {
            String path = MediaStoreHelper.getQueryHelper().queryPath(imageId);
            Bitmap bitmap = path != null ? BitmapFactory.decodeFile(path) : null;
            if (bitmap != null) {
                buffer = new ImageBufferWrapper(bitmap);
                imageBuffers.put(imageId, buffer);
            }
        }
        return buffer;
    }

    /** The hair mask the engine keeps for the image, with its region; the engine stand-in keeps none: null. */
    public PeltaRelMaskResult getPeltaRelMask(long imageId) {
        return null;
    }

    /**
     * Keeps a copy of the buffer under the id: callers go on to free or reuse the one they hand in (the beautifier
     * destroys its result buffers on its next apply; an undo hands in a history state's buffer, and the AI rooms free
     * the ids they filled from the photo's). A missing or empty buffer is kept as it is.
     */
    public synchronized void putImageBuffer(long imageId, ImageBufferWrapper buffer) {
        imageBuffers.put(imageId, buffer != null && buffer.getImageBuffer() != null ? copyOf(buffer) : buffer);
    }

    private static ImageBufferWrapper copyOf(ImageBufferWrapper buffer) {
        ImageBufferWrapper copy = new ImageBufferWrapper();
        copy.copyFrom(buffer);
        return copy;
    }

    /** The same as putImageBuffer (the toolbar's name for keeping a rendered buffer in a fixed slot). */
    public void putCachedBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }

    public synchronized boolean hasImageBuffer(long imageId) {
        return imageBuffers.get(imageId) != null;
    }

    /** Drops the buffer held under the id and releases it. */
    public synchronized void releaseImage(long imageId) {
        ImageBufferWrapper buffer = imageBuffers.remove(imageId);
        if (buffer != null) {
            buffer.release();
        }
    }

    /**
     * The AI screens' form: callers pass true for the source image's id. The engine keeps one
     * buffer per id, so both forms drop the same buffer.
     */
    public void releaseImage(long imageId, boolean sourceImage) {
        releaseImage(imageId);
    }

    public void releaseImageBuffer(long imageId, boolean sourceImage) {
        releaseImage(imageId);
    }

    /**
     * The buffer at a scale, with render options: every caller asks for scale 1.0 and no options,
     * which is the full-size buffer the engine holds.
     */
    public ImageBufferWrapper getImageBuffer(long imageId, double scale, Object options) {
        return getImageBuffer(imageId);
    }

    /**
     * A copy of the buffer held under the id at the scale (the beautifier asks 1.0, the full size), which the caller
     * owns: the beautifier keeps it as its source after the editor's close releases the id's buffer.
     */
    public synchronized ImageBufferWrapper getScaledBuffer(long imageId, double scale, Object setting, Object options) {
        ImageBufferWrapper held = getImageBuffer(imageId);
        return held == null || held.getImageBuffer() == null ? null : copyOf(held);
    }

    /** The image's buffer at its full size. */
    public ImageBufferWrapper getBuffer(long imageId) {
        return getBuffer(imageId, 1.0, null);
    }

    public ImageBufferWrapper getBuffer(long imageId, double scale, Object options) {
        return getImageBuffer(imageId);
    }

    public ImageBufferWrapper getOriginalBuffer(long imageId, double scale, Object options) {
        return getImageBuffer(imageId);
    }

    // The two calls above under the names other screens use.
    public void setImageBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }

    public void setCurrentBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }

    /** The editor's name for keeping the session's buffer as the image's preview. */
    public void setPreviewBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }

    /** The view buffer held under the id, or null when the engine holds none (the editor's check for a loaded image). */
    public ImageBufferWrapper getView(long imageId) {
        return getImageBuffer(imageId);
    }

    public void setSourceBuffer(long imageId, ImageBufferWrapper buffer) {
        putImageBuffer(imageId, buffer);
    }

    public ImageBufferWrapper getOriginalImageBuffer(long imageId) {
        return getImageBuffer(imageId);
    }

    public ImageBufferWrapper getOriginalBuffer(long imageId) {
        return getImageBuffer(imageId);
    }

    /**
     * Keeps the buffer in the temporary slot (TEMP_IMAGE_ID), where a viewer shown that id finds
     * it, and returns the slot's id; null drops the buffer held there.
     */
    public long setTempBuffer(ImageBufferWrapper buffer) {
        if (buffer == null) {
            releaseImage(TEMP_IMAGE_ID);
        } else {
            putImageBuffer(TEMP_IMAGE_ID, buffer);
        }
        return TEMP_IMAGE_ID;
    }

    /**
     * Hands the image's edit buffer to the callback: onTaskResult with the full-size buffer held
     * under the id (its handle is the image id), or onTaskMessage when the engine holds none. Every caller asks for scale 1.0
     * with the default develop setting, which is the buffer as held.
     */
    public void getEditBuffer(long imageId, double scale, DevelopSetting setting, Object options,
                              TaskCallback callback, Object metadata) {
        final ImageBufferWrapper buffer = getImageBuffer(imageId);
        if (buffer == null) {
            callback.onTaskMessage("No buffer for image " + imageId, metadata);
        } else {
            callback.onTaskResult(new ImageBufferHandle(imageId, buffer), metadata);
        }
    }

    // ---- export (the image exporter, masteraccess/Exporter, asks these per image) ----

    /** The export options set for an image before its export (prepareExport); none kept: the exporter's default. */
    private final Map<Long, Exporter.ExportOptions> exportOptions = new HashMap<>();

    /** Keeps the options the image's export is to use (the camera's shot sets the exporter's default). */
    public synchronized void prepareExport(long imageId, Exporter.ExportOptions options) {
        exportOptions.put(imageId, options);
    }

    /** The options set for the image's export, or the exporter's default (JPEG) when none was set. */
    public synchronized Exporter.ExportOptions getExportOptions(long imageId) {
        Exporter.ExportOptions options = exportOptions.get(imageId);
        return options != null ? options : Exporter.ExportOptions.DEFAULT;
    }

    /** The export details of the image: its export options' format. */
    public Exporter.ExportInfo createExportInfo(long imageId) {
        return new Exporter.ExportInfo(getExportOptions(imageId).format);
    }

    /** The image's EXIF for its export: the engine keeps buffers, not the files they came from, so no attributes. */
    public Exporter.ExifData readExif(long imageId) {
        return new Exporter.ExifData();
    }
}
