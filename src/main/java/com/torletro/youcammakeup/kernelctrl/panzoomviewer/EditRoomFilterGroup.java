/*
 * Renders an image texture through a chain of GPU filters, either drawing the result on screen or
 * reading it back as RGBA pixels. Most public setters wrap their arguments in a GuardedTask
 * subclass handed to runOnDraw. drawFilters runs those pending tasks, retries any pending effect
 * or background, chains the draw filters through cycled frame buffers, then lets panZoomFilter and
 * the optional overlay, TordeDex, effect and skin filters draw the result. The background slot
 * (emptyBackground) and the main slot (mainFilter) each hold a filter at all times, swapped by
 * destroying the old one, initialising the new one and sizing it to width and height. The
 * destroyed flag turns later draws, size changes, clears and queued tasks into no-ops and makes
 * snapshot renders throw.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.BeautyFilterTwoPassBlend;
import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.BackgroundEffectHelper;

import app.colorpicker.DropperRenderer;
import app.makeup.edit.BackgroundSetting;
import app.makeup.edit.EffectSetting;
import filter.ActivityState;
import app.makeup.filter.LoupeFilter;
import app.makeup.filter.MaskBlendFilter;
import app.makeup.filter.TextureCoordFilter;
import app.makeup.filter.WatermarkFilter;
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class EditRoomFilterGroup extends PanZoomRenderer {
    /**
     * Created in the constructor and never replaced; it draws every frame and is part of
     * getAllFilters, so it shares the group's init and destroy.
     */
    public final PanZoomFilter panZoomFilter;
    /**
     * Last pass of the draw chain in getDrawFilters; its output texture is what panZoomFilter and
     * the optional filters receive.
     */
    @NonNull
    public final TextureCoordFilter previewFilter;
    /**
     * Exists only between createOverlayFilter and releaseOverlayFilter, driven by setEnabled;
     * SetWatermarkTask gives it its image.
     */
    @Nullable
    public WatermarkFilter overlayFilter;
    /**
     * Created, replaced or removed by ToggleTordeDexTask from setFlipHorizontal;
     * UpdateTordeDexTask feeds it alignment and border data.
     */
    @Nullable
    public TordeDexFilter tordeDexFilter;
    /**
     * MaskBlendFilter built from the bitmap passed to setBitmapWithTag; when present it runs in
     * the draw chain just before previewFilter but is not part of the snapshot filters.
     */
    @Nullable
    public MaskBlendFilter backgroundFilter;
    /**
     * ActivityState toggled through setFlipVertical; setClipRect sets its rect only while it
     * exists.
     */
    @Nullable
    public ActivityState effectFilter;
    /**
     * LoupeFilter toggled through setInverted and updated from the gesture info passed to
     * setGestureListener.
     */
    @Nullable
    public LoupeFilter skinFilter;
    /**
     * Set first in onDestroy and never cleared here, so a destroyed group stays inert.
     */
    public boolean destroyed;

    /**
     * Effect last passed to setMainFilter. clearFilters keeps it, so applyFaceSource can rebuild
     * the effect on the next draw; resetMainFilter sets it to null.
     */
    @Nullable
    public EffectSetting pendingFaceSource;
    /**
     * Regions stored with pendingFaceSource and handed to a BeautyPipeline through setRegions.
     */
    @Nullable
    public RectF[] faceRects;
    private static final String TAG = "EditRoomFilterGroup";
    /**
     * Background last requested through setBackgroundData. resetBackgroundFilter leaves it in
     * place, so applyPendingBackground keeps retrying it on each draw while the background slot is
     * empty.
     */
    public BackgroundSetting pendingBackground;

    /**
     * width and height are the image size used by the main and background slots and by snapshot
     * readback; the split ratio only configures panZoomFilter.
     */
    public EditRoomFilterGroup(int width, int height, float initialSplitRatio) {
        super(width, height);
        panZoomFilter = new PanZoomFilter(width, height, initialSplitRatio);
        previewFilter = new TextureCoordFilter();
    }

    /**
     * Marker for the default background slot: isBackgroundFilterCustom and applyPendingBackground
     * test for this exact type, so getDrawFilters leaves it out of the chain.
     */
    public static final class EmptyBackgroundFilter extends GPUImageBackgroundFilter {
        public EmptyBackgroundFilter() {
            super(false, true);
        }
    }

    /**
     * Marker for the default main slot with no overrides; isMainFilterCustom and applyFaceSource
     * test for it, so getDrawFilters leaves it out of the chain.
     */
    public static final class PassThroughFilter extends BaseGpuFilter {
    }

    /**
     * Snapshots run only the background and main slots, even when they hold their defaults;
     * previewFilter, backgroundFilter and the on-screen filters are not applied.
     */
    @Override
    public ImageBufferWrapper renderTexture(int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        if (destroyed) {
            throw new IllegalStateException("filter is destroyed");
        }
        return renderSnapshotWithFilters(textureId, cubeBuffer, textureBuffer, getSnapshotFilters());
    }

    /**
     * Reads back the frame buffer written by the last filter. An empty filter list leaves no frame
     * buffer and throws instead of returning an empty image.
     */
    @Override
    public ImageBufferWrapper renderSnapshotWithFilters(int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer, Iterable<BaseGpuFilter> filters) {
        if (destroyed) {
            throw new IllegalStateException("filter is destroyed");
        }
        TextureFramebuffer fb = snapshotFilters(textureId, cubeBuffer, textureBuffer, filters);
        if (fb == null) {
            throw new IllegalArgumentException("snap shot image failed with null frame buffer");
        }
        // glReadPixels reads from the bound frame buffer, so the last filter's output must be
        // bound before the read.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb.getFramebuffer());
        ImageBufferWrapper bufferWrapper = new ImageBufferWrapper();
        // Four bytes per pixel matches GL_RGBA with GL_UNSIGNED_BYTE; for example 1080 by 1440
        // needs 6,220,800 bytes.
        bufferWrapper.initialize(width, height, 4);
        bufferWrapper.getImageBuffer().setPixelFormat(PixelFormat.Format32bppRGBA);
        ByteBuffer buffer = bufferWrapper.getDirectBuffer();
        // Reading starts at the origin, so rows arrive in OpenGL's bottom-to-top order.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        // Rebinding the default frame buffer keeps later draws from landing in the effect buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        bufferWrapper.releaseDirectBuffer();
        return bufferWrapper;
    }

    /**
     * setMainFilter stores the null setting and rects, so this also drops pendingFaceSource and
     * faceRects and ends any retry.
     */
    public final void resetMainFilter() {
        setMainFilter(new PassThroughFilter(), null, null);
    }

    /**
     * Unlike resetMainFilter, this leaves pendingBackground untouched.
     */
    public final void resetBackgroundFilter() {
        setBackgroundFilter(new EmptyBackgroundFilter());
    }

    @Override
    public void setFlipHorizontal(boolean isFlipHor) {
        // The flag decides whether tordeDexFilter exists: true builds a fresh instance, replacing
        // any current one, and false destroys it. The change happens when the task runs.
        runOnDraw(new ToggleTordeDexTask(isFlipHor));
    }

    @Override
    public void setFlipVertical(boolean isFlipVert) {
        // The flag creates or releases effectFilter when the queued task runs.
        runOnDraw(new ToggleEffectFilterTask(isFlipVert));
    }

    @Override
    public void setInverted(boolean isInverted) {
        // The flag creates or releases skinFilter when the queued task runs.
        runOnDraw(new ToggleSkinFilterTask(isInverted));
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // The flag creates or releases overlayFilter when the queued task runs.
        runOnDraw(new ToggleOverlayFilterTask(isEnabled));
    }

    @Override
    public void setBitmapWithTag(boolean isEnabled, Bitmap bitmap, Object tag) {
        // True rebuilds backgroundFilter from the bitmap and tag; false destroys and removes it.
        runOnDraw(new SetBackgroundImageTask(isEnabled, bitmap, tag));
    }

    @Override
    public void onBitmapLoaded(@NonNull Bitmap bitmap) {
        // Called directly on panZoomFilter rather than through runOnDraw, as are the attach,
        // detach, viewport, zoom, overlay-bitmap and snapshot-info calls below.
        panZoomFilter.setBackgroundBitmap(bitmap);
    }

    @Override
    public void onAttached() {
        panZoomFilter.clearBackground();
    }

    @Override
    public void onDetached() {
        panZoomFilter.clearOverlay();
    }

    @Override
    public void setViewSize(int width, int height) {
        Log.verbose(TAG, "before runOnDraw onImageSizeChange width=" + width + ", height=" + height);
        // Queued so the image size, slot sizes and frame buffers change together between frames.
        runOnDraw(new ImageSizeChangeTask(width, height));
    }

    /**
     * Errors are logged and swallowed, so a failing filter costs one frame instead of propagating
     * out of onDraw.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        try {
            if (destroyed) {
                return;
            }
            Log.verbose(TAG, "onDraw with textureId=" + textureId);
            drawFilters(textureId, cubeBuffer, textureBuffer);
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "onDraw failed", e);
        }
    }

    /**
     * Replaces mainFilter directly instead of using setMainFilter, so pendingFaceSource and
     * faceRects survive. The next drawFilters call then finds a PassThroughFilter with a pending
     * effect and rebuilds it; the background reset likewise leaves pendingBackground to be
     * reapplied.
     */
    @Override
    public void clearFilters() {
        if (destroyed) {
            return;
        }
        resetBackgroundFilter();
        mainFilter.destroy();
        mainFilter = new PassThroughFilter();
        mainFilter.init();
        mainFilter.onOutputSizeChanged(width, height);
    }

    @Override
    public void setCropRects(EffectSetting effectSetting, RectF[] rects) {
        // The task routes through applyFaceSourceFilter, which installs the effect's filter or
        // falls back to the pass-through.
        runOnDraw(new SetFaceRegionTask(effectSetting, rects));
    }

    @Override
    public void setBackgroundData(BackgroundSetting setting) {
        // The task records the setting as pending before applying it, so a background that is not
        // ready yet is retried on later draws.
        runOnDraw(new SetPendingBackgroundTask(setting));
    }

    @Override
    public DropperRenderer getSnapshotInfo(int width, int height) {
        return panZoomFilter.createOverlayView(width, height);
    }

    /**
     * mainFilter is skipped so it keeps the image width and height given by setMainFilter and
     * ImageSizeChangeTask, not the output size.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        try {
            if (destroyed) {
                return;
            }
            super.onOutputSizeChanged(width, height);
            for (BaseGpuFilter filter : getAllFilters()) {
                if (filter != mainFilter) {
                    filter.onOutputSizeChanged(width, height);
                }
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "onOutputSizeChanged failed", e);
        }
    }

    /**
     * Every distinct filter in getAllFilters is initialised once after the base renderer; failures
     * are logged, not thrown.
     */
    @Override
    public void onInit() {
        try {
            super.onInit();
            for (BaseGpuFilter f : getAllFilters()) {
                f.init();
            }
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "onInit failed", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Set before anything is torn down, so queued tasks and draws bail out even if a later
            // destroy call throws.
            destroyed = true;

            super.onDestroy();
            for (BaseGpuFilter filter : getAllFilters()) {
                filter.destroy();
            }
            // Frame buffers go last, after every filter that could render into them has been
            // destroyed.
            destroyTexturedFrameBuffers();
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "onDestroy failed", e);
        }
    }

    @Override
    public void setTextureSize(int textureWidth, int textureHeight) {
        // Only panZoomFilter is resized; the filter slots and frame buffers keep the image size.
        runOnDraw(new SetViewportTask(textureWidth, textureHeight));
    }

    @Override
    public void setClipRect(RectF cropRegion) {
        // Ignored when the task runs without an effectFilter present.
        runOnDraw(new SetEffectRectTask(cropRegion));
    }

    /**
     * The copy is built on the caller's thread, so later changes to the caller's map or entries do
     * not reach the queued task. Entries failing isValid are dropped; for example, three entries
     * with one invalid yield a two-entry map. A null map is passed on as null.
     */
    @Override
    public void setFeaturePoints(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> featurePoints) {
        Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> copy = null;
        if (featurePoints != null) {
            copy = new EnumMap<>(FeaturePointsDef.FeaturePoints.class);
            for (Map.Entry<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> entry : featurePoints.entrySet()) {
                GLImageView.FeaturePointData data = entry.getValue();
                if (data.isValid()) {
                    copy.put(entry.getKey(), new GLImageView.FeaturePointData(data));
                }
            }
        }
        runOnDraw(new SetFeaturePointsTask(copy));
    }

    @Override
    public void setTransformMatrix(Matrix matrix) {
        // The matrix reference is captured now but copied only when the task runs, so edits made
        // to it before then are what take effect.
        runOnDraw(new SetMatrixTask(matrix));
    }

    @Override
    public void onViewportChanged(int x, int y, int width, int height) {
        panZoomFilter.setDisplayRegion(x, y, width, height);
    }

    @Override
    public void onZoomChanged(float splitRatio) {
        panZoomFilter.setSplitRatio(splitRatio);
    }

    @Override
    public void setZoom(float zoom) {
        // The value reaches the main filter as colour strength or mixture, depending on its type.
        runOnDraw(new SetIntensityTask(zoom));
    }

    @Override
    public void setWatermark(WatermarkToolbar.WatermarkResources.WatermarkEntry watermarkEntry) {
        runOnDraw(new SetWatermarkTask(watermarkEntry));
    }

    @Override
    public void setGestureListener(GLImageView.GestureInfo info) {
        // Ignored when the task runs without a skinFilter present.
        runOnDraw(new UpdateSkinFilterTask(info));
    }

    @Override
    public void setOverlayBitmap(@NonNull Bitmap bitmap) {
        panZoomFilter.setOverlayBitmap(bitmap);
    }

    @Override
    public void setOnRenderListener(GLImageView.RenderInfo renderInfo) {
        // Ignored when the task runs without a tordeDexFilter present.
        runOnDraw(new UpdateTordeDexTask(renderInfo));
    }

    /**
     * Each filter reads the previous texture and writes into the next buffer in the cycle. With
     * two buffers A and B, filter one reads the input and writes A, filter two reads A and writes
     * B, and a third writes A again. Returns null when there are no filters.
     */
    public final TextureFramebuffer snapshotFilters(int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer, Iterable<BaseGpuFilter> filters) {
        Log.verbose(TAG, "snapshotImage with textureId=" + textureId + ", image width=" + width + ", image height=" + height);
        createFrameBuffersIfNeeded();

        TextureFramebuffer fb = null;
        Iterator<TextureFramebuffer> fbItr = Iterables.cycle(effectFrameBuffers).iterator();
        for (BaseGpuFilter f : filters) {
            fb = fbItr.next();
            renderToFramebuffer(textureId, cubeBuffer, textureBuffer, fb.getFramebuffer(), f);
            textureId = fb.getTexture();
        }

        return fb;
    }

    public final void drawFilters(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Queued setter tasks run first, so every change requested since the last frame is in
        // place before the chain is built.
        runPendingOnDrawTasks();
        // Both retries may install new slot filters, so they must precede preProcessImage, which
        // reads the slots through getDrawFilters.
        applyFaceSource();
        applyPendingBackground();
        int processedTextureId = preProcessImage(textureId, cubeBuffer, textureBuffer);
        // The on-screen filters below each draw the same processed texture; none receives
        // another's output.
        panZoomFilter.onDraw(processedTextureId, cubeBuffer, textureBuffer);
        if (overlayFilter != null) {
            overlayFilter.onDraw(processedTextureId, cubeBuffer, textureBuffer);
        }
        if (tordeDexFilter != null) {
            tordeDexFilter.onDraw(processedTextureId, cubeBuffer, textureBuffer);
        }
        if (effectFilter != null) {
            effectFilter.onDraw(processedTextureId, cubeBuffer, textureBuffer);
        }
        if (skinFilter != null) {
            skinFilter.onDraw(processedTextureId, cubeBuffer, textureBuffer);
        }
    }

    // Chains the draw filters through the cycled frame buffers and returns the last output texture.
    public final int preProcessImage(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        Log.verbose(TAG, "preProcessImage with textureId=" + textureId + ", image width=" + width + ", image height=" + height);
        createFrameBuffersIfNeeded();

        Iterator<TextureFramebuffer> fbItr = Iterables.cycle(effectFrameBuffers).iterator();
        for (BaseGpuFilter f : getDrawFilters()) {
            TextureFramebuffer fb = fbItr.next();
            renderToFramebuffer(textureId, cubeBuffer, textureBuffer, fb.getFramebuffer(), f);
            textureId = fb.getTexture();
        }
        // previewFilter is always in the draw list, so at least one pass runs and the returned id
        // is a frame-buffer texture, never the input.
        return textureId;
    }

    /**
     * An identity set holds each instance once even if it sits in two fields, so init and destroy
     * never run twice on it, and equals overrides cannot merge distinct filters.
     */
    public final Collection<BaseGpuFilter> getAllFilters() {
        Collection<BaseGpuFilter> filters = Sets.newIdentityHashSet();
        filters.add(emptyBackground);
        filters.add(mainFilter);
        filters.add(previewFilter);
        filters.add(panZoomFilter);
        if (tordeDexFilter != null) {
            filters.add(tordeDexFilter);
        }
        if (skinFilter != null) {
            filters.add(skinFilter);
        }
        if (effectFilter != null) {
            filters.add(effectFilter);
        }
        if (backgroundFilter != null) {
            filters.add(backgroundFilter);
        }
        if (overlayFilter != null) {
            filters.add(overlayFilter);
        }
        return filters;
    }

    public final Iterable<BaseGpuFilter> getSnapshotFilters() {
        List<BaseGpuFilter> filters = new ArrayList<>();
        // background
        filters.add(emptyBackground);
        filters.add(mainFilter);
        return filters;
    }

    /**
     * Default slot filters are left out, backgroundFilter follows when present, and previewFilter
     * is last. For example, a custom main filter with no mask gives [mainFilter, previewFilter].
     */
    public final Iterable<BaseGpuFilter> getDrawFilters() {
        List<BaseGpuFilter> filters = new ArrayList<>();
        if (isBackgroundFilterCustom()) {
            filters.add(emptyBackground);
        }
        if (isMainFilterCustom()) {
            filters.add(mainFilter);
        }
        if (backgroundFilter != null) {
            filters.add(backgroundFilter);
        }
        filters.add(previewFilter);
        return filters;
    }

    /**
     * Holds whichever background filter is active, default or custom; setBackgroundFilter assigns
     * it.
     */
    @NonNull
    public GPUImageBackgroundFilter emptyBackground = new EmptyBackgroundFilter();
    /**
     * Holds the active main effect or a PassThroughFilter; never null, since setMainFilter rejects
     * null.
     */
    @NonNull
    public BaseGpuFilter mainFilter = new PassThroughFilter();

    /**
     * A null filter throws before any state changes. The old filter is destroyed before the new
     * one is initialised and sized to the image width and height.
     */
    public final void setMainFilter(BaseGpuFilter filter, RectF[] rects, EffectSetting setting) {
        Objects.requireNonNull(filter);
        pendingFaceSource = setting;
        this.faceRects = rects;
        mainFilter.destroy();
        mainFilter = filter;
        mainFilter.init();
        mainFilter.onOutputSizeChanged(width, height);
        // A BeautyPipeline also needs the image size, normal rotation, zero adjustment and the
        // face regions; rects may be null when the pass-through is being restored.
        if (mainFilter instanceof BeautyPipeline) {
            ((BeautyPipeline) mainFilter).setOutputSize(width, height);
            ((BeautyPipeline) mainFilter).setRotation(Rotation.NORMAL);
            ((BeautyPipeline) mainFilter).setAdjustment(0, false);
            ((BeautyPipeline) mainFilter).setRegions(rects);
        }
    }


    // Skips the task once the group has been destroyed.
    public abstract class GuardedTask implements Runnable {
        public abstract void runGuarded();

        /**
         * Final so no task can skip the destroyed check.
         */
        @Override
        public final void run() {
            if (destroyed) {
                return;
            }
            runGuarded();
        }
    }

    public static Bitmap flipBitmap(final Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // Scaling by -1 about the centre mirrors in place. For a 200 by 100 vertical flip, scale
        // (1, -1) about (100, 50) maps y 0 to 100 and y 100 to 0.
        matrix.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, src.getWidth() / 2f, src.getHeight() / 2f);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The filter must be a GPUImageBackgroundFilter because of the cast below. Returns without
     * uploading when the setting has no background info.
     */
    public static void applyBackgroundBitmaps(@NonNull BaseGpuFilter filter, BackgroundSetting setting) {
        Objects.requireNonNull(filter);
        BackgroundInfo selectedBackgroundInfo = setting.getBackgroundInfo();
        if (selectedBackgroundInfo == null) {
            return;
        }
        int i = 0;
        for (BackgroundConfig.StickerItem config : selectedBackgroundInfo.getForegroundStickers()) {
            // Sticker configs and frame providers are matched by position, so the provider at
            // index i supplies the bitmap for the i-th sticker.
            Bitmap bitmap = setting.getBackgroundInfo()
                    .getForegroundFrameProviders()
                    .get(i)
                    .toBitmap();
            boolean isStatic = setting.getBackgroundInfo().getForegroundFrameProviders().get(i).isStatic();

            // A provider that yields no bitmap is skipped; the flipped bitmap is converted to RGBA
            // bytes and uploaded with the sticker's align mode.
            if (bitmap != null) {
                Bitmap flippedBitmap = flipBitmap(bitmap, false, true);
                setBackgroundBuffer((GPUImageBackgroundFilter) filter,
                        ByteBuffer.wrap(BackgroundEffectHelper.toRgbaBytes(flippedBitmap)),
                        flippedBitmap.getWidth(),
                        flippedBitmap.getHeight(),
                        TextureAlignmentUtil.AlignMode.fromName(config.alignMode),
                        isStatic
                );
            }
            // Advances even for skipped stickers, keeping configs and providers aligned.
            i++;
        }
    }

    public static void setBackgroundBuffer(GPUImageBackgroundFilter filter, final Buffer buffer, int width, int height, TextureAlignmentUtil.AlignMode alignMode, boolean isStatic) {
        filter.uploadStaticTexture(buffer, width, height, alignMode, isStatic);
    }

    // Retries the pending effect while only the pass-through filter is installed.
    public final void applyFaceSource() {
        if (pendingFaceSource == null) {
            return;
        }
        if (!(mainFilter instanceof PassThroughFilter)) {
            return;
        }
        // If the effect's filter still cannot be built, resetMainFilter clears pendingFaceSource,
        // so the retry stops.
        applyFaceSourceFilter(pendingFaceSource, faceRects);
    }

    /**
     * A null setting and a setting whose createFilter returns null both end in the pass-through
     * filter.
     */
    public final void applyFaceSourceFilter(EffectSetting editSetting, RectF[] rects) {
        if (editSetting == null) {
            resetMainFilter();
        } else {
            BaseGpuFilter face = editSetting.createFilter(false);
            if (face != null) {
                setMainFilter(face, rects, editSetting);
            } else {
                resetMainFilter();
            }
        }
    }

    // Retries the pending background while only the empty background filter is installed.
    public final void applyPendingBackground() {
        if (pendingBackground == null) {
            return;
        }
        if (!(emptyBackground instanceof EmptyBackgroundFilter)) {
            return;
        }
        // createFilterIfReady may return null until its data is ready; the slot then stays empty
        // and this runs again on the next draw. A setting without background info reinstalls an
        // empty filter on every draw.
        applyPendingBackgroundFilter(pendingBackground);
    }

    /**
     * Does not store the setting; only SetPendingBackgroundTask records it as pending.
     */
    public final void applyPendingBackgroundFilter(BackgroundSetting setting) {
        if (setting == null || !setting.hasBackgroundInfo()) {
            resetBackgroundFilter();
            return;
        }
        GPUImageBackgroundFilter filter = setting.createFilterIfReady();
        if (filter != null) {
            setBackgroundFilter(filter);
            // The filter is installed and sized before its sticker bitmaps are uploaded.
            applyBackgroundBitmaps(filter, setting);
        } else {
            resetBackgroundFilter();
        }
    }

    /**
     * Callers must pass a GPUImageBackgroundFilter, since the field is assigned through a cast
     * after the old filter is destroyed.
     */
    public final void setBackgroundFilter(@NonNull BaseGpuFilter filter) {
        Objects.requireNonNull(filter);
        emptyBackground.destroy();
        emptyBackground = (GPUImageBackgroundFilter) filter;
        emptyBackground.init();
        emptyBackground.onOutputSizeChanged(width, height);
    }

    public final boolean isMainFilterCustom() {
        return !(mainFilter instanceof PassThroughFilter);
    }

    public final boolean isBackgroundFilterCustom() {
        return !(emptyBackground instanceof EmptyBackgroundFilter);
    }

    /**
     * Does nothing if the filter exists. Sized to outputWidth and outputHeight, not the image size
     * used by the slot filters; the overlay and skin creators do the same.
     */
    public final void createEffectFilter() {
        if (effectFilter == null) {
            effectFilter = new ActivityState();
            effectFilter.init();
            effectFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    /**
     * With no filter present it only leaves the field null; the overlay and skin releases behave
     * alike.
     */
    public final void releaseEffectFilter() {
        if (effectFilter != null) {
            effectFilter.destroy();
        }
        effectFilter = null;
    }

    public final void createOverlayFilter() {
        if (overlayFilter == null) {
            overlayFilter = new WatermarkFilter();
            overlayFilter.init();
            overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public final void releaseOverlayFilter() {
        if (overlayFilter != null) {
            overlayFilter.destroy();
        }
        overlayFilter = null;
    }

    public final void createSkinFilter() {
        if (skinFilter == null) {
            skinFilter = new LoupeFilter();
            skinFilter.init();
            skinFilter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public final void releaseSkinFilter() {
        if (skinFilter != null) {
            skinFilter.destroy();
        }
        skinFilter = null;
    }

    /**
     * Unlike the other toggles, true always builds a new instance, so the replacement has not
     * received the alignment and border updates given to the old one.
     */
    private class ToggleTordeDexTask extends GuardedTask {
        private final boolean enable;

        ToggleTordeDexTask(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void runGuarded() {
            if (enable) {
                if (tordeDexFilter != null) {
                    tordeDexFilter.destroy();
                }
                tordeDexFilter = new TordeDexFilter();
                tordeDexFilter.init();
                tordeDexFilter.onOutputSizeChanged(outputWidth, outputHeight);
            } else {
                if (tordeDexFilter != null) {
                    tordeDexFilter.destroy();
                }
                tordeDexFilter = null;
            }
        }
    }

    private class ToggleEffectFilterTask extends GuardedTask {
        private final boolean enable;

        ToggleEffectFilterTask(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void runGuarded() {
            if (enable) {
                createEffectFilter();
            } else {
                releaseEffectFilter();
            }
        }
    }

    private class ToggleOverlayFilterTask extends GuardedTask {
        private final boolean addToOverlay;

        ToggleOverlayFilterTask(boolean addToOverlay) {
            this.addToOverlay = addToOverlay;
        }

        @Override
        public void runGuarded() {
            if (addToOverlay) {
                createOverlayFilter();
            } else {
                releaseOverlayFilter();
            }
        }
    }

    private class ToggleSkinFilterTask extends GuardedTask {
        private final boolean enable;

        ToggleSkinFilterTask(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void runGuarded() {
            if (enable) {
                createSkinFilter();
            } else {
                releaseSkinFilter();
            }
        }
    }

    /**
     * True replaces any current mask filter and sizes it to the image width and height; false
     * destroys and removes it.
     */
    private class SetBackgroundImageTask extends GuardedTask {
        private final boolean enable;
        private final Bitmap bitmap;
        private final Object tag;

        SetBackgroundImageTask(boolean enable, Bitmap bitmap, Object tag) {
            this.enable = enable;
            this.bitmap = bitmap;
            this.tag = tag;
        }

        @Override
        public void runGuarded() {
            if (enable) {
                if (backgroundFilter != null) {
                    backgroundFilter.destroy();
                }
                backgroundFilter = new MaskBlendFilter(bitmap, tag);
                backgroundFilter.init();
                backgroundFilter.onOutputSizeChanged(width, height);
            } else {
                if (backgroundFilter != null) {
                    backgroundFilter.destroy();
                }
                backgroundFilter = null;
            }
        }
    }

    /**
     * Storing before applying lets a background whose filter is not ready be retried by
     * applyPendingBackground; a null setting clears the pending value and empties the slot.
     */
    private class SetPendingBackgroundTask extends GuardedTask {
        private final BackgroundSetting setting;

        SetPendingBackgroundTask(BackgroundSetting setting) {
            this.setting = setting;
        }

        @Override
        public void runGuarded() {
            pendingBackground = setting;
            applyPendingBackgroundFilter(setting);
        }
    }

    /**
     * Border coordinates are mapped with panZoomFilter's flipped texture coordinates and the image
     * matrix it holds when this runs.
     */
    private class UpdateTordeDexTask extends GuardedTask {
        private final GLImageView.RenderInfo info;

        UpdateTordeDexTask(GLImageView.RenderInfo info) {
            this.info = info;
        }

        @Override
        public void runGuarded() {
            if (tordeDexFilter != null) {
                tordeDexFilter.updateAlignment(info.alignmentX, info.alignmentY);
                tordeDexFilter.updateBorderCoords(info.innerBorder, info.outerBorder, panZoomFilter.flippedTexCoordBuffer, panZoomFilter.imageMatrix);
            }
        }
    }

    /**
     * The quad, borders and points are all mapped with panZoomFilter's image matrix as it stands
     * when this runs.
     */
    private class UpdateSkinFilterTask extends GuardedTask {
        private final GLImageView.GestureInfo info;

        UpdateSkinFilterTask(GLImageView.GestureInfo info) {
            this.info = info;
        }

        @Override
        public void runGuarded() {
            if (skinFilter != null) {
                skinFilter.updateQuad(info.quad);
                skinFilter.updateBorderTexCoords(info.innerBorder, info.outerBorder, panZoomFilter.flippedTexCoordBuffer, panZoomFilter.imageMatrix);
                skinFilter.updatePointVertices(info.points, info.pointSize, panZoomFilter.imageMatrix);
            }
        }
    }

    /**
     * Passes the setting and rects straight to applyFaceSourceFilter, replacing the main filter on
     * each run.
     */
    private class SetFaceRegionTask extends GuardedTask {
        private final EffectSetting setting;
        private final RectF[] rects;

        SetFaceRegionTask(EffectSetting setting, RectF[] rects) {
            this.setting = setting;
            this.rects = rects;
        }

        @Override
        public void runGuarded() {
            applyFaceSourceFilter(setting, rects);
        }
    }

    private class SetEffectRectTask extends GuardedTask {
        private final RectF rect;

        SetEffectRectTask(RectF rect) {
            this.rect = rect;
        }

        @Override
        public void runGuarded() {
            if (effectFilter != null) {
                effectFilter.setEffectRect(rect);
            }
        }
    }

    /**
     * Ignored when the task runs without an overlayFilter present.
     */
    private class SetWatermarkTask extends GuardedTask {
        private final WatermarkToolbar.WatermarkResources.WatermarkEntry entry;

        SetWatermarkTask(WatermarkToolbar.WatermarkResources.WatermarkEntry entry) {
            this.entry = entry;
        }

        @Override
        public void runGuarded() {
            if (overlayFilter != null) {
                overlayFilter.setWatermark(entry.bitmap, entry.id, entry.bounds);
            }
        }
    }

    /**
     * BeautyFilterTwoPassBlend takes the value unchanged; BeautyPipeline takes it divided by 100,
     * so 75 becomes 0.75. Other main filters ignore it.
     */
    private class SetIntensityTask extends GuardedTask {
        private final float intensity;

        SetIntensityTask(float intensity) {
            this.intensity = intensity;
        }

        @Override
        public void runGuarded() {
            if (mainFilter instanceof BeautyFilterTwoPassBlend) {
                ((BeautyFilterTwoPassBlend) mainFilter).setColorStrength(intensity);
            } else if (mainFilter instanceof BeautyPipeline) {
                ((BeautyPipeline) mainFilter).setMixture(intensity / 100f);
            }
        }
    }

    private class SetViewportTask extends GuardedTask {
        private final int textureWidth;
        private final int textureHeight;

        SetViewportTask(int textureWidth, int textureHeight) {
            this.textureWidth = textureWidth;
            this.textureHeight = textureHeight;
        }

        @Override
        public void runGuarded() {
            // Only panZoomFilter is resized here.
            panZoomFilter.onOutputSizeChangedSafe(textureWidth, textureHeight);
        }
    }

    private class SetMatrixTask extends GuardedTask {
        private final Matrix matrix;

        SetMatrixTask(Matrix matrix) {
            this.matrix = matrix;
        }

        @Override
        public void runGuarded() {
            // The copy gives panZoomFilter its own instance, unaffected by later edits to the
            // caller's matrix.
            Matrix copy = new Matrix(matrix);
            panZoomFilter.setImageMatrix(copy);
        }
    }

    /**
     * The map is already a filtered copy built by setFeaturePoints, or null.
     */
    private class SetFeaturePointsTask extends GuardedTask {
        private final Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> map;

        SetFeaturePointsTask(Map<FeaturePointsDef.FeaturePoints, GLImageView.FeaturePointData> map) {
            this.map = map;
        }

        @Override
        public void runGuarded() {
            panZoomFilter.setFeaturePoints(map);
        }
    }

    /**
     * The fields shadow the group's width and height, so the outer fields are assigned explicitly.
     */
    private class ImageSizeChangeTask extends GuardedTask {
        private final int width;
        private final int height;

        ImageSizeChangeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void runGuarded() {
            try {
                Log.verbose(TAG, "runOnDraw onImageSizeChange width=" + width + ", height=" + height);
                // The new image size is stored first because later snapshots and slot swaps size
                // their output from these fields.
                EditRoomFilterGroup.this.width = width;
                EditRoomFilterGroup.this.height = height;

                // Only the two slot filters are resized; backgroundFilter and the optional
                // on-screen filters keep their current sizes.
                emptyBackground.onOutputSizeChanged(width, height);
                mainFilter.onOutputSizeChanged(width, height);

                panZoomFilter.setContentSize(width, height);
                panZoomFilter.setOutputSize(width, height);

                // The frame buffers are rebuilt at the new size, since every chained pass writes
                // an image-sized texture.
                destroyTexturedFrameBuffers();
                createTexturedFrameBuffers(width, height);
            } catch (Throwable e) {
                Log.errorWithThrowable(TAG, "onImageSizeChange failed", e);
            }
        }
    }
}
