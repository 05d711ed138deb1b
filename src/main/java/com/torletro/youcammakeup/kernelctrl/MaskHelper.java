/*
 * Keeps a hand-painted selection mask for an image: an ALPHA_8 mask bitmap plus an ARGB_4444
 * stroke overlay that the pan-zoom view draws, both edited under bitmapLock. Touches flow through
 * startStroke, continueStroke and endStroke, and each point is both drawn on the two canvases and
 * passed to the AthenaHelper engine. endStroke runs applyPointToAthena on an io thread. That call
 * merges the engine's buffer into maskBuffer, copies the result into maskBitmap and saves a PNG
 * copy in the background, then the overlay is reset on the main thread. endStroke does nothing
 * until setMaskBuffer has supplied a buffer, and release tears down the bitmaps, pending work and
 * the engine.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.jniproxy.AthenaStrokeType;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;

import app.makeup.filter.PointF2;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Vector;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.pf.common.rx.ErrorHandler;
import app.ui.AdLogger;

public class MaskHelper {
    /**
     * Ratio of display width to a 1080-pixel reference. On a 1440-pixel-wide screen it is about
     * 1.333, so setBrushSize(30) gives a brushSize of 40.
     */
    public final float screenScale = Globals.getInstance().getResources().getDisplayMetrics().widthPixels / 1080.0f;

    /**
     * Copies the buffer's bytes into maskBitmap at once, so maskBitmap must already exist
     * (initMasks with positive dimensions) and the buffer must hold at least its byte count. The
     * same buffer is later rewritten in place by mergeAthenaMask.
     */
    public void setMaskBuffer(final ByteBuffer byteBuffer) {
        this.maskBuffer = byteBuffer;
        copyBufferToMask();
    }

    /**
     * Selects the paint colour and transfer mode in drawStroke, and also the engine stroke type
     * and the bitwise merge rule in mergeAthenaMask.
     */
    public static enum BrushMode {
        ADD_BRUSH_STATE,
        DEL_BRUSH_STATE;

        /**
         * Builds a new array on each call, so a caller may change it without affecting other
         * callers.
         */
        public static BrushMode[] allModes() {
            return new BrushMode[]{ADD_BRUSH_STATE, DEL_BRUSH_STATE};
        }
    }

    /**
     * Called by saveMask with the cached file name and a direct buffer holding a fresh copy of
     * maskBitmap's bytes.
     */
    public interface MaskSaver {
        void save(String fileName, ByteBuffer mask);
    }

    public static final int ADD_BRUSH_COLOR = Color.rgb(242, 59, 119);
    /**
     * Names of the mask files saved so far. Its size becomes the counter in createCacheFileName,
     * and release sets it to null, which turns later saveMask calls into no-ops.
     */
    public Vector<String> savedFiles;
    public BrushMode brushMode;
    public final GLPanZoomView panZoomView;

    public long imageWidth;
    public long imageHeight;

    public MaskSaver maskSaver;
    /**
     * brushSize is in screen pixels after screenScale is applied, while brushSizeSetting is the
     * unscaled preset. initMasks overwrites both through setBrushSize.
     */
    public Integer brushSize = 25;
    public Integer brushSizeSetting = PeltaRelBrushHandler.BRUSH_SIZES[2];
    public Bitmap maskBitmap;
    public Canvas maskCanvas;
    public Bitmap strokeBitmap;
    public Canvas strokeCanvas;
    public Bitmap cachedBitmap;
    /**
     * Also handed to panZoomView with the overlay bitmap, so the view's drawing and the mask edits
     * here hold the same monitor.
     */
    public final Object bitmapLock = new Object();
    public final PorterDuffXfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
    public PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    public final Paint paint;

    public Disposable saveDisposable;
    private final CompositeDisposable strokeDisposables = new CompositeDisposable();

    public ByteBuffer maskBuffer;

    public StrokeState currentStroke;
    public StrokePoint lastPoint;

    /**
     * Set to true only by initMasks when both dimensions are positive, and set back to false by
     * release.
     */
    public Boolean maskReady = false;
    /**
     * True from startStroke until endStroke. continueStroke and endStroke ignore input while it is
     * false.
     */
    public boolean strokeActive;
    public boolean engineActive;
    public long sessionId;

    /**
     * The shared engine is re-initialised only when its init time differs from initSession, so
     * helpers created for the same session reuse one engine state. panZoomView is assigned before
     * initMasks because initMasks hands the view the overlay bitmap.
     */
    public MaskHelper(long initSession, ImageBufferWrapper wrapper, GLPanZoomView view, MaskSaver maskSaver) {
        sessionId = initSession;
        panZoomView = view;

        if (initSession != AthenaHelper.getInstance().getInitTime()) {
            AthenaHelper.getInstance().release();
            AthenaHelper.getInstance().initAthena(initSession, wrapper);
        }
        engineActive = true;

        imageWidth = wrapper.getWidth();
        imageHeight = wrapper.getHeight();

        this.maskSaver = maskSaver;

        this.initMasks();

        this.paint = new Paint();

        final float lineWidth = 1.0f;
        this.paint.setStrokeWidth(lineWidth);
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        // New helpers start in erase mode.
        brushMode = BrushMode.DEL_BRUSH_STATE;

        savedFiles = new Vector<>();

        cachedBitmap = Globals.getInstance().getCachedBitmap();
    }

    /**
     * When either dimension is zero or less, maskBitmap stays null and every drawing path skips
     * its work. Otherwise any old canvases are cleared before being dropped, and strokeCanvas is
     * expected to exist whenever maskCanvas does. New bitmaps are then made at full image size.
     */
    public final void initMasks() {
        currentStroke = null;
        maskBitmap = null;
        if (imageWidth > 0 && imageHeight > 0) {
            if (this.maskCanvas != null) {
                this.maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.maskCanvas = null;

                this.strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                this.strokeCanvas = null;
            }

            // ALPHA_8 stores one byte per pixel, which is the layout copyMaskToBuffer assumes when
            // it allocates width*height bytes.
            maskBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ALPHA_8);
            maskBitmap.eraseColor(Color.TRANSPARENT);
            maskCanvas = new Canvas(maskBitmap);

            strokeBitmap = Bitmap.createBitmap((int) imageWidth, (int) imageHeight, Bitmap.Config.ARGB_4444);
            strokeBitmap.eraseColor(Color.TRANSPARENT);
            panZoomView.setMaskOverlay(true, strokeBitmap, bitmapLock);

            strokeCanvas = new Canvas(strokeBitmap);

            setBrushSize(PeltaRelBrushHandler.BRUSH_SIZES[2]);
            maskReady = true;
        }
    }

    /**
     * lastPoint keeps the raw screen coordinates for the brush indicator, while currentStroke
     * keeps image-pixel coordinates for drawing.
     */
    public final void drawStrokeMask(final float x, final float y, float scale) {
        Log.debug("MaskHelper", "drawStrokeMask");

        StrokeState newStroke = new StrokeState();

        if (lastPoint == null)
            lastPoint = new StrokePoint();
        lastPoint.x = x;
        lastPoint.y = y;

        PointF2 pointF = toImagePoint(x, y);
        // The mapped point is treated as a fraction of the image. For example (0.5, 0.25) on a
        // 2000x1000 image becomes (1000, 250).
        newStroke.x = (pointF.x * imageWidth);
        newStroke.y = (pointF.y * imageHeight);
        // A point that lands on the same image pixel as the previous one is skipped, although
        // lastPoint has already moved.
        if (currentStroke != null &&
                newStroke.x == currentStroke.x &&
                newStroke.y == currentStroke.y) {
            return;
        }

        newStroke.mode = brushMode;
        // Dividing by the zoom scale keeps the on-screen brush size constant. A brushSize of 40 at
        // scale 2 draws with a radius of 20 image pixels.
        newStroke.size = Math.round(brushSize / scale);

        if (maskBitmap != null) {
            synchronized (bitmapLock) {
                // For the first point of a stroke currentStroke is null, so drawStroke draws a
                // single dot.
                drawStroke(currentStroke, newStroke);
            }

            refreshStrokeView();
        }

        // The one StrokeState object is reused, and its fields are copied over instead of keeping
        // newStroke.
        if (currentStroke == null)
            currentStroke = new StrokeState();
        currentStroke.x = newStroke.x;
        currentStroke.y = newStroke.y;
        currentStroke.mode = newStroke.mode;
        currentStroke.size = newStroke.size;
    }

    /**
     * Frees both bitmaps and both canvases under the lock. Drawing, merging and copyBufferToMask
     * then need initMasks again before they can work.
     */
    public final void clearMasks() {
        currentStroke = null;
        if (maskBitmap != null) {
            synchronized (bitmapLock) {
                if (maskCanvas != null) {
                    maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    showStrokePoint();
                    maskCanvas = null;

                    strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    strokeCanvas = null;
                }
                if (maskBitmap != null) {
                    maskBitmap.eraseColor(Color.TRANSPARENT);
                    maskBitmap = null;

                    strokeBitmap.eraseColor(Color.TRANSPARENT);
                    strokeBitmap = null;
                }
            }
        }
    }

    public final void refreshView() {
        if (panZoomView != null) {
            panZoomView.refresh();
        }
    }

    /**
     * The ARGB_8888 copy is taken on the caller's thread before anything is scheduled, so later
     * strokes do not change the export. The file name is fixed when the Single is built, and the
     * write happens on the io scheduler once it is subscribed. An empty string means there was no
     * mask.
     */
    public Single<String> exportMaskFile() {
        if (maskBitmap == null)
            return Single.just("");

        Bitmap bitmap = maskBitmap.copy(Bitmap.Config.ARGB_8888, false);

        return Single
                .just(createCacheFileName())
                .subscribeOn(Schedulers.io())
                .map(s -> cacheBitmap(bitmap, s));
    }

    /**
     * Writes under the "deepLabCache" tag, which is the same tag loadMaskFromFile reads from.
     */
    public static String cacheBitmap(Bitmap bitmap, String fileName) {
        CacheImageStore cacheImageStore = CacheImageStore.INSTANCE;
        String maskCacheTag = "deepLabCache";
        cacheImageStore.saveBitmap(bitmap, maskCacheTag, fileName, null);
        return fileName;
    }

    public void setBrushMode(BrushMode mode) {
        this.brushMode = mode;
    }

    public BrushMode getBrushMode() {
        return brushMode;
    }

    public void setBrushSize(final int size) {
        brushSizeSetting = size;
        brushSize = Math.round(brushSizeSetting * screenScale);
    }

    public final void lockView() {
        if (panZoomView != null) {
            panZoomView.lockPanZoom();
        }
    }

    /**
     * The indicator shows only while a cached bitmap is held, so after release nothing is shown.
     * The screen coordinates are truncated to whole pixels.
     */
    public final void showStrokePoint() {
        if (panZoomView != null && lastPoint != null && cachedBitmap != null) {
            panZoomView.showBrushPoint((int) lastPoint.x, (int) lastPoint.y);
        }
    }

    public static class StrokeState {
        public BrushMode mode;
        public int size;
        public float x;
        public float y;
    }

    public static class StrokePoint {
        public float x;
        public float y;
    }

    /**
     * Wipes the pixels but keeps the bitmaps, so both canvases must still exist (this fails after
     * clearMasks).
     */
    public void clearStrokes() {
        maskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        strokeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        AthenaHelper.getInstance().isEffectReady();
    }

    public final void copyBufferToMask() {
        if (maskBuffer != null) {
            // Rewinding before the copy makes it start at byte 0 whatever was read earlier.
            // Rewinding after it leaves the buffer at 0 for the next reader, such as
            // mergeAthenaMask.
            maskBuffer.rewind();
            maskBitmap.copyPixelsFromBuffer(maskBuffer);
            maskBuffer.rewind();
        }
    }

    /**
     * The copy is taken under the lock, so it never catches a stroke half drawn. saveMask then
     * runs on a new thread. Only the latest subscription is kept in saveDisposable for release to
     * cancel.
     */
    public final void saveBitmapAsync(Bitmap bitmap) {
        if (bitmap == null) {
            Log.error("MaskHelper", "Bitmap is empty");
            return;
        }

        final Bitmap copyBitmap;
        synchronized (bitmapLock) {
            copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }

        saveDisposable = Single
                .just(createCacheFileName())
                .subscribeOn(Schedulers.newThread())
                .subscribe(s -> saveMask(copyBitmap, s), ErrorHandler.DEFAULT);
    }

    public final boolean isSameSize(Bitmap bitmap) {
        // This returns true only when both dimensions match, so a bitmap that differs in either
        // dimension is rescaled.
        return bitmap != null && (bitmap.getWidth() == imageWidth && bitmap.getHeight() == imageHeight);
    }

    /**
     * Combines the current time in milliseconds with the count of saved files. With three names
     * recorded it yields "<millis>_cache_3.png".
     */
    public final String createCacheFileName() {
        return System.currentTimeMillis() + "_cache_" + savedFiles.size() + ".png";
    }

    /**
     * The name is recorded before the PNG is written. If maskBitmap was cleared in the meantime,
     * the file stays written but maskSaver is not called. maskSaver runs outside the lock, on the
     * saving thread.
     */
    public final void saveMask(Bitmap bitmap, String fileName) {
        Log.debug("MaskHelper", "file saved: " + fileName);
        final Vector<String> files = savedFiles;
        if (files == null) {
            return;
        }
        files.add(fileName);

        CacheImageStore cacheImageStore = CacheImageStore.INSTANCE;
        String maskCacheTag = "deepLabCache";
        cacheImageStore.saveBitmap(bitmap, maskCacheTag, fileName, null);

        final ByteBuffer mask;
        synchronized (bitmapLock) {
            if (maskBitmap == null) {
                return;
            }
            mask = copyMaskToBuffer();
        }
        maskSaver.save(fileName, mask);
    }

    /** Forgets the masks saved so far (the history of saved mask files); later saves count from zero. */
    public void clearHistory() {
        if (savedFiles != null) {
            savedFiles.clear();
        }
    }

    /**
     * Order matters here. Bitmaps, buffer and history are dropped first, so a save still running
     * finds savedFiles null or maskBitmap null and stops. Pending saves and stroke merges are then
     * disposed, the overlay is detached, and the engine is released only if this helper still
     * marks it active.
     */
    public void release() {
        maskReady = false;

        clearMasks();
        maskBuffer = null;

        savedFiles = null;

        Globals.getInstance().releaseCachedBitmap();
        cachedBitmap = null;

        lastPoint = null;

        refreshView();

        if (saveDisposable != null && !saveDisposable.isDisposed()) {
            saveDisposable.dispose();
        }
        strokeDisposables.dispose();

        panZoomView.setMaskOverlay(false, null, bitmapLock);

        if (engineActive && AthenaHelper.getInstance() != null) {
            AthenaHelper.getInstance().release();
        }
        engineActive = false;
    }

    /**
     * The stroke width is twice the radius, so lines match the diameter of the end circles and get
     * round caps. In the mask, ADD uses CLEAR to wipe alpha and DEL uses DARKEN with white. The
     * overlay is always drawn with DARKEN, so it shows the stroke colour in either mode.
     */
    public final void drawStroke(final StrokeState previous, final StrokeState current) {
        if (current == null || maskCanvas == null || strokeCanvas == null) {
            return;
        }

        float startX;
        float startY;
        if (previous == null) {
            startX = current.x;
            startY = current.y;
        } else {
            startX = previous.x;
            startY = previous.y;
        }

        final BrushMode actionMode = current.mode;
        final float targetX = current.x;
        final float targetY = current.y;

        int lineWidth = current.size;
        paint.setStrokeWidth(lineWidth * 2);

        switch (actionMode) {
        case ADD_BRUSH_STATE:
            paint.setColor(ADD_BRUSH_COLOR);
            paint.setXfermode(clearMode);
            break;
        case DEL_BRUSH_STATE:
            paint.setColor(Color.WHITE);
            paint.setXfermode(darkenMode);
            break;
        }

        // When start and end coincide, which happens for the first point, only one dot is drawn on
        // each canvas.
        if (startX == targetX && startY == targetY) {
            maskCanvas.drawCircle(startX, startY, lineWidth, paint);

            paint.setXfermode(darkenMode);
            strokeCanvas.drawCircle(startX, startY, lineWidth, paint);
        } else {
            maskCanvas.drawLine(startX, startY, targetX, targetY, paint);
            maskCanvas.drawCircle(startX, startY, lineWidth, paint);
            maskCanvas.drawCircle(targetX, targetY, lineWidth, paint);

            paint.setXfermode(darkenMode);
            strokeCanvas.drawLine(startX, startY, targetX, targetY, paint);
            strokeCanvas.drawCircle(startX, startY, lineWidth, paint);
            strokeCanvas.drawCircle(targetX, targetY, lineWidth, paint);
        }
    }

    public final ByteBuffer copyMaskToBuffer() {
        // Allocates exactly one byte per pixel to match the ALPHA_8 mask. Each call returns a new
        // direct buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect((int) (imageWidth * imageHeight));
        maskBitmap.copyPixelsToBuffer(buffer);
        return buffer;
    }

    public final PointF2 toImagePoint(final float originX, final float originY) {
        return panZoomView.mapToImage(originX, originY, false);
    }

    /**
     * Reads back a PNG written under "deepLabCache" and converts it to alpha when needed. If the
     * decoded file's size differs from the image, it is rescaled to the image size without
     * filtering.
     */
    public ByteBuffer loadMaskFromFile(String uri) {
        CacheImageStore cacheImageStore = CacheImageStore.INSTANCE;
        String maskCacheTag = "deepLabCache";
        File file = cacheImageStore.getCacheFile(maskCacheTag, uri);
        Bitmap bitmap = Bitmaps.Decoder.DEFAULT.decode(file, null);
        Bitmap maskBitmap = cacheImageStore.toAlpha8IfNeeded(bitmap);
        if (!isSameSize(bitmap)) {
            maskBitmap = Bitmap.createScaledBitmap(maskBitmap, (int) imageWidth, (int) imageHeight, false);
        }
        // The buffer is sized from the converted bitmap's byte count, so its layout follows
        // whatever toAlpha8IfNeeded produced.
        ByteBuffer buffer = ByteBuffer.allocateDirect(maskBitmap.getByteCount());
        // Returns the buffer positioned after the copied bytes. Callers must rewind it before
        // reading.
        maskBitmap.copyPixelsToBuffer(buffer);
        return buffer;
    }

    /**
     * The whole merge and the copy into maskBitmap run under bitmapLock. If the engine gives no
     * buffer, or the engine is inactive, maskBuffer is only copied into the bitmap as it is. Any
     * exception is logged, and a partly merged maskBuffer is kept.
     */
    public final void mergeAthenaMask() {
        try {
            synchronized (bitmapLock) {
                if (engineActive && AthenaHelper.getInstance() != null) {
                    final ByteBuffer buffer = AthenaHelper.getInstance().getBuffer(true);

                    if (buffer == null) {
                        copyBufferToMask();
                        return;
                    }

                    buffer.rewind();
                    maskBuffer.rewind();
                    // Each relative get moves maskBuffer past index i, and put(i, value) writes
                    // back to the byte just read. The loop stops at the end of the shorter buffer.
                    // For example, in add mode mask 0xFF with engine 0x0F gives 0xF0, and in erase
                    // mode mask 0x00 with engine 0x0F gives 0x0F.
                    int i = 0;
                    // adding removes the engine's stroke from the stored mask, erasing adds it
                    for (; buffer.hasRemaining() && maskBuffer.hasRemaining(); ++i) {
                        byte value;
                        if (this.brushMode == BrushMode.ADD_BRUSH_STATE) {
                            value = (byte) ((maskBuffer.get() & ~buffer.get()) & 0xFF);
                        } else {
                            value = (byte) ((maskBuffer.get() | buffer.get()) & 0xFF);
                        }
                        maskBuffer.put(i, value);
                    }
                }

                copyBufferToMask();
            }
        } catch (Exception e) {
            Log.debugWithThrowable("MaskHelper", "merge Athena Mask failed", e);
            String errorMsg = "Merge fail.";
            AdLogger.log(errorMsg);
        }
    }

    /**
     * Sends the final point to the engine before merging, so the merged buffer includes it. The
     * updated mask is then saved in the background.
     */
    public final void applyPointToAthena(float x, float y) {
        PointF2 point = toImagePoint(x, y);
        AthenaHelper.getInstance().handleTouch(point.x, point.y);
        AthenaHelper.getInstance().canUndo();
        if (this.brushMode == BrushMode.DEL_BRUSH_STATE) {
            AthenaHelper.getInstance().hasChanges();
        }
        mergeAthenaMask();
        saveBitmapAsync(maskBitmap);
    }

    /**
     * Runs on the main thread after the merge. The overlay is cleared because the stroke is now
     * held in maskBitmap.
     */
    public final void resetStrokeView() {
        strokeBitmap.eraseColor(Color.TRANSPARENT);

        if (engineActive && AthenaHelper.getInstance() != null) {
            AthenaHelper.getInstance().isEffectReady();
        }

        showStrokePoint();
    }

    /**
     * Does the same cleanup on failure, so the overlay does not keep a stroke that was never
     * merged.
     */
    public final void onStrokeError(Throwable t) {
        resetStrokeView();
    }

    public final void refreshStrokeView() {
        showStrokePoint();
    }

    /**
     * currentStroke and lastPoint are reset so the first point draws a dot instead of a line from
     * the previous stroke. That reset also means drawStrokeMask cannot return early, so
     * currentStroke is non-null when its size is read. The engine's stroke type is set before its
     * first handleTouch.
     */
    public void startStroke(float x, float y, float scale) {
        if (!engineActive || AthenaHelper.getInstance() == null)
            return;

        lockView();

        strokeActive = true;
        currentStroke = null;
        lastPoint = null;

        strokeBitmap.eraseColor(Color.TRANSPARENT);
        drawStrokeMask(x, y, scale);

        AthenaHelper.getInstance().isEffectReady();

        int strokeSize = this.currentStroke.size;
        if (this.brushMode == BrushMode.ADD_BRUSH_STATE) {
            AthenaHelper.getInstance().applyStroke(AthenaStrokeType.ATN_FOREGROUND, strokeSize);
        } else {
            AthenaHelper.getInstance().hasChanges();
            AthenaHelper.getInstance().applyStroke(AthenaStrokeType.ATN_ERASER, strokeSize);
        }
        PointF2 point = toImagePoint(x, y);
        AthenaHelper.getInstance().handleTouch(point.x, point.y);
    }

    /**
     * Draws locally and forwards to the engine only while a stroke is active and the engine is
     * live.
     */
    public void continueStroke(float x, float y, float scale) {
        if (!engineActive || AthenaHelper.getInstance() == null || !strokeActive)
            return;

        drawStrokeMask(x, y, scale);

        PointF2 point = toImagePoint(x, y);
        AthenaHelper.getInstance().handleTouch(point.x, point.y);
    }

    /**
     * The view is refreshed even when nothing is active. The stroke state is cleared on the
     * calling thread before the merge runs elsewhere. The final x,y goes only to the engine and is
     * not drawn on the canvases. The subscription joins strokeDisposables so release can cancel
     * it.
     */
    @SuppressLint("CheckResult")
    public void endStroke(final float x, final float y, float scale) {
        Log.debug("MaskHelper", "onPointOut");
        refreshView();

        if (!strokeActive || maskBuffer == null) {
            Log.debug("MaskHelper", "onPointOut returned");
            return;
        }

        strokeActive = false;
        currentStroke = null;
        lastPoint = null;

        strokeDisposables.add(Completable
                .fromAction(() -> applyPointToAthena(x, y))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::resetStrokeView, this::onStrokeError));
    }
}
