/*
 * Runs beauty and makeup rendering for the current photo on one background thread and publishes
 * the results. A submit call builds a BeautifierTaskInfo and wraps it in a BeautifierTask for
 * preview or a BeautifierExportTask for full size, then queues it on the single-thread executor.
 * Each task copies pixels through a chain of buffers: a background blend, the native Venus makeup
 * pass, accessory layers, and then an optional GPU effect pass. While the native call runs, a
 * ProgressTask polls progress on a separate HandlerThread. When the task finishes, the result goes
 * into the task info and can be pushed to ViewEngine before listeners are notified on the main
 * thread. Image changes come in through StatusManager and queue reset and release tasks on the
 * same executor, so they stay ordered with rendering. The source buffer, the destination buffers
 * and the applying flag are shared by all tasks and are written under the manager's monitor.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.ImageRenderer;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.core.VenusPhotoModelLoader;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.UIBoolVector;
import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceMetadata;
import com.torletro.youcammakeup.jniproxy.UIFaceMetadataVector;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIVenusPipelineSettings;
import com.torletro.youcammakeup.jniproxy.UIWarpedWigImageInfo;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.EditRoomGpuRenderer;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryPreviewItem;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.EventBus;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.BackgroundEffectHelper;
import com.pf.ymk.model.BeautyMode;

import app.makeup.edit.EditSettings;
import face.data.FaceData;
import app.makeup.filter.ExportFilterGroup;
import app.launcher3.ImageIdValidator;
import io.reactivex.subjects.ReplaySubject;
import makeup.ReshapeIntensityUnit;
import app.state.BeautifierCommitHelper;
import threading.NamedThreadFactory;
import threading.ThreadChecks;
import threading.ThreadPool;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import w.Size2;
import w.dialogs.AlertDialog;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.Subject;
import io.reactivex.Observable;
import io.reactivex.internal.functions.Functions;

public final class BeautifierManager implements StatusManager.ImageChangeListener {

    /**
     * Native makeup proxy shared by every task in this class. Tasks use it for the makeup render,
     * the progress query and reset, and for releasing native buffers.
     */
    public static final VenusPhotoModelLoader venus = VenusHelper.getVenusProxy();

    /**
     * The event bus (taskInfoListeners) delivers this callback through notifyTaskInfoListeners.
     * SampleImageExportTask calls it directly instead of going through the bus.
     */
    public interface TaskInfoListener extends EventBus.Event {
        void onTaskCompleted(BeautifierTaskInfo taskInfo);
    }

    /**
     * Preview-sized source that BeautifierTask and BeautifierExportTask read from. It is filled
     * lazily from the session or the original image, and a caller-supplied buffer may replace it
     * for one task. releaseBuffersNow drops this reference but does not release the buffer.
     */
    public ImageBufferWrapper srcImageBuffer;
    /**
     * Output of the native makeup pass in BeautifierTask. Its source is dstBackgroundImageBuffer,
     * so the makeup is drawn over the background-blended image. It is destroyed and rebuilt on
     * each preview apply.
     */
    public ImageBufferWrapper dstVenusImageBuffer;
    /**
     * Last stage of the preview chain: a copy of dstVenusImageBuffer with accessory layers and the
     * GPU effect drawn on top. getResultBuffers prefers this buffer and falls back to
     * dstVenusImageBuffer when it is null.
     */
    public ImageBufferWrapper dstAccessoryImageBuffer;
    /**
     * A copy of the source that blendMask writes into when a background is set. It becomes the
     * input for the makeup stage.
     */
    public ImageBufferWrapper dstBackgroundImageBuffer;
    /**
     * Starts at -1 and is replaced by ImageIdChangeTask and VenusResetTask on the executor.
     * setViewEngineSourceBuffer uses it as the key when it stores results in ViewEngine.
     */
    public long imageId = -1;
    /**
     * Every AsyncTask in this class runs on this single thread. Image-change, reset, release and
     * render tasks therefore run one at a time, in the order they were submitted.
     */
    public final ExecutorService executor = ThreadPool.newSingleThreadExecutor(NamedThreadFactory.named("BeautifierManager"));
    /**
     * An Rx scheduler backed by the same single thread, so Rx work scheduled here is ordered with
     * the AsyncTasks.
     */
    public final Scheduler scheduler = Schedulers.from(executor);
    /**
     * Supplies the looper for each ProgressTask's Handler. The constructor starts it, so its
     * looper exists before any task is built.
     */
    public final HandlerThread progressThread = new HandlerThread("QueryVenusProgressThread");
    public final EventBus taskInfoListeners = new EventBus();
    /**
     * Set to true by onImageIdChanged and markRefreshPending.
     */
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    // Lazy singleton: the holder class is only loaded on the first getInstance() call.
    public static class InstanceHolder {
        /**
         * Created when the holder class first loads. The constructor registers the instance as a
         * StatusManager image listener at that point.
         */
        public static final BeautifierManager instance = new BeautifierManager();

        public static BeautifierManager getInstance() {
            return instance;
        }
    }

    public static BeautifierManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public BeautifierManager() {
        // Registers with StatusManager before starting the progress thread. Both steps are wrapped
        // in trace scopes, which are closed by hand.
        Tracer.TraceScope scope0 = Tracer.begin("BeautifierManager", " - construct BeautifierManager");
        Tracer.TraceScope scope1 = Tracer.begin("BeautifierManager", " - BeautifierManager - StatusManager.getInstance().registerImageIDObserver");
        StatusManager.getDefaultInstance().addImageChangeListener(this);
        scope1.close();
        progressThread.start();
        scope0.close();
    }

    /**
     * Only calls getInstance, which forces the singleton and its image-change registration to
     * exist.
     */
    @MainThread
    public static void ensureInstance() {
        getInstance();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * glGetError returns one queued flag per call, so the loop drains every pending error.
     * GL_OUT_OF_MEMORY throws; inside renderToBuffer that exception reaches tryRenderEffect's
     * catch, which starts the downscaled retries. Any other error is logged and the loop goes on.
     */
    public static void checkGlError(String message) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            if (error == GLES20.GL_OUT_OF_MEMORY) {
                throw new IllegalStateException("[GL error][OOM] " + message);
            } else {
                Log.error("GlRenderEffect", "[GL error] " + message + " error=0x" + Integer.toHexString(error) + " " + GLMoreUtils.getGlErrorName(error));
            }
        }
    }

    /**
     * A scale of -1 about the bitmap centre mirrors the image inside its own bounds. createBitmap
     * with filtering returns a new bitmap and leaves src as it was. renderToBuffer calls this with
     * a vertical flip only, for background frames before they are uploaded.
     */
    public static Bitmap flipBitmap(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.postScale(
                horizontal ? -1 : 1,
                vertical ? -1 : 1,
                src.getWidth() / 2f,
                src.getHeight() / 2f
        );
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Forwards the GLSurfaceView.Renderer callbacks to an EditRoomGpuRenderer, so the offscreen
     * ImageRenderer can drive it like a surface. renderToBuffer also reaches into the inner
     * renderer to set the pixels and to clean up.
     */
    public static final class PanZoomRenderer implements GLSurfaceView.Renderer {
        public final EditRoomGpuRenderer renderer;

        public PanZoomRenderer(@NonNull BaseGpuFilter filter) {
            renderer = new EditRoomGpuRenderer(filter);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            renderer.onSurfaceCreated(gl, config);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            renderer.onSurfaceChanged(gl, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            renderer.onDrawFrame(gl);
        }
    }

    @NonNull
    public static Size2 scaleSizeToLimit(int w, int h, int limit) {
        if (Math.max(w, h) > limit) {
            if (w > h) {
                double ratio = (double) limit / (double) w;
                h = (int) Math.floor((double) h * ratio);
                w = limit;
            } else {
                double ratio = (double) limit / (double) h;
                w = (int) Math.floor((double) w * ratio);
                h = limit;
            }

            // Only the width is rounded up to an even number, and only after scaling. Example:
            // 3000x5000 with limit 4096 gives width floor(2457.6) = 2457, which becomes 2458, for
            // a result of 2458x4096.
            if (w % 2 == 1) {
                w += 1;
            }
        }

        // Each edge is at least 2 pixels, even when the input is 0 or 1.
        w = Math.max(w, 2);
        h = Math.max(h, 2);
        return new Size2(w, h);
    }

    @WorkerThread
    public static boolean tryRenderEffect(@NonNull ImageBufferWrapper imageBuffer, BaseGpuFilter effectFilters, BaseGpuFilter backgroundFilter,
                                          RectF[] faceRects, BackgroundInfo backgroundInfo) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(imageBuffer);

        int w = Ints.checkedCast(imageBuffer.getWidth());
        int h = Ints.checkedCast(imageBuffer.getHeight());
        Log.debug("GlRenderEffect", "GL apply effect input size " + w + " x " + h);

        // refresh is called before the pixel buffer is taken, and again in finally after rendering
        // writes into it, whether or not rendering threw.
        imageBuffer.refresh();
        ByteBuffer buffer = imageBuffer.getPixelBuffer();

        long beginNs = System.nanoTime();
        try {
            renderToBuffer(
                    buffer,
                    w,
                    h,
                    effectFilters,
                    backgroundFilter,
                    faceRects,
                    backgroundInfo
            );
            // Full-size success: the buffer keeps its size, so no adjustment is reported.
            return false;
        } catch (Throwable e) {
            Log.errorWithThrowable("GlRenderEffect", "GL error occurred", e);
        } finally {
            long costNs = System.nanoTime() - beginNs;
            Log.debug("GlRenderEffect", "tryToRenderEffect(" + w + ", " + h + ") cost " + costNs + " ns");
            imageBuffer.refresh();
        }

        // Scale down image if size is too big
        boolean is4KAdjusted = false;
        // maxEdge starts as the current longest edge and is lowered to each limit that is used, so
        // only strictly smaller limits are tried after that. Example with limits of 4096 and 2048
        // and a 6000x4000 image: the first retry renders 4096x2730, and if that fails the next
        // renders 2048x1365.
        int maxEdge = Math.max(w, h);
        for (int limit : PhotoQuality.getSizeLimits()) {
            if (maxEdge <= limit) {
                continue;
            }

            maxEdge = limit;

            Size2 outputSize = scaleSizeToLimit(w, h, limit);
            // Guards against rendering again at the same size when scaling leaves the dimensions
            // unchanged.
            if (outputSize.getWidth() == w && outputSize.getHeight() == h) {
                continue;
            }

            w = outputSize.getWidth();
            h = outputSize.getHeight();
            // The scaled copy is written back into the caller's wrapper and the temporary is
            // destroyed. After this the caller's buffer has the new, smaller size.
            ImageBufferWrapper scaledWrapper = imageBuffer.createScaled(w, h);
            imageBuffer.copyFrom(scaledWrapper);
            scaledWrapper.destroy();

            Log.debug("GlRenderEffect", "GL apply effect input size " + w + " x " + h);

            imageBuffer.refresh();
            buffer = imageBuffer.getPixelBuffer();

            beginNs = System.nanoTime();
            try {
                renderToBuffer(
                        buffer,
                        w,
                        h,
                        effectFilters,
                        backgroundFilter,
                        faceRects,
                        backgroundInfo
                );

                // Success after downscaling reports true, so the caller knows the output is
                // smaller than the input.
                return true;
            } catch (Throwable e) {
                Log.errorWithThrowable("GlRenderEffect", "GL error occurred", e);

                // Records that a downscaled attempt was made. The loop then moves on to the next
                // smaller limit.
                is4KAdjusted = true;
            } finally {
                long costNs = System.nanoTime() - beginNs;
                Log.debug("GlRenderEffect", "tryToRenderEffect(" + w + ", " + h + ") cost " + costNs + " ns");
                imageBuffer.refresh();
            }
        }

        return is4KAdjusted;
    }

    @WorkerThread
    public static boolean renderEffect(
            @NonNull ImageBufferWrapper imageBuffer,
            @NonNull BeautifySetting setting
    ) {
        ThreadChecks.assertWorkerThread();
        Objects.requireNonNull(imageBuffer);
        Objects.requireNonNull(setting);

        boolean is4KAdjusted;
        BaseGpuFilter pipeline = setting.effectSetting.createFilter(true);
        GPUImageBackgroundFilter background = setting.backgroundSetting.createFilter();
        if (pipeline == null && background == null) {
            is4KAdjusted = false;
        } else {
            RectF[] faceRects = new RectF[1];
            float w = imageBuffer.getWidth();
            float h = imageBuffer.getHeight();
            UIFaceRect uiFaceRect = setting.getFaceRect();
            faceRects[0] = new RectF(
                    uiFaceRect.getLeft() / w, uiFaceRect.getTop() / h, uiFaceRect.getRight() / w, uiFaceRect.getBottom() / h);

            BackgroundInfo backgroundInfo = setting.backgroundSetting.getBackgroundInfo();
            long beginNs = System.nanoTime();
            is4KAdjusted = tryRenderEffect(
                    imageBuffer,
                    pipeline,
                    background,
                    faceRects,
                    backgroundInfo
            );
            long costNs = System.nanoTime() - beginNs;
            Log.debug("GlRenderEffect", "renderEffect cost " + costNs + " ns");
        }
        return is4KAdjusted;
    }

    @WorkerThread
    public static void renderToBuffer(ByteBuffer buffer, int w, int h, BaseGpuFilter effectFilters, BaseGpuFilter bgFilter,
                                      RectF[] faceRects, BackgroundInfo backgroundInfo) {
        BaseGpuFilter filter = new ExportFilterGroup.Builder(w, h)
                .appendFilter(bgFilter)
                .addFilter(effectFilters)
                .build();

        PanZoomRenderer panZoomRenderer = new PanZoomRenderer(filter);
        panZoomRenderer.renderer.setRotationAndFlip(Rotation.NORMAL, false, false);
        // The buffer is rewound so the upload starts at byte 0. It is rewound again before
        // glReadPixels for the same reason.
        panZoomRenderer.renderer.setImageBuffer(buffer.rewind(), w, h);

        ImageRenderer.Config config = new ImageRenderer.ConfigBuilder()
                .setDepthSize(0)
                .setStencilSize(0)
                .setRedSize(8)
                .setGreenSize(8)
                .setBlueSize(8)
                .setAlphaSize(8)
                .build();
        // No depth or stencil buffers are requested, since this is a single 2D pass.
        ImageRenderer pixelBuffer = new ImageRenderer(w, h, EGL10.EGL_NO_CONTEXT, config, true, null);

        try {
            checkGlError("PixelBuffer()");
            pixelBuffer.setRenderer(panZoomRenderer);
            checkGlError("PixelBuffer.setRenderer()");
            // Background stickers and frame providers are matched by index through section.
            // section advances even when a provider returns no bitmap, so later stickers still
            // pair with the right provider. A provider that is not static is uploaded as video.
            if (bgFilter instanceof GPUImageBackgroundFilter && backgroundInfo != null) {
                int section = 0;
                for (BackgroundConfig.StickerItem item : backgroundInfo.getBackgroundStickers()) {
                    Bitmap bitmap = backgroundInfo.getBackgroundFrameProviders().get(section).toBitmap();
                    boolean isVideo = !backgroundInfo.getBackgroundFrameProviders().get(section).isStatic();
                    if (bitmap != null) {
                        // Each frame is flipped vertically, turned into raw RGBA bytes and
                        // uploaded as a texture with the sticker's alignment mode.
                        Bitmap mirrored = flipBitmap(bitmap, false, true);
                        ByteBuffer backgroundBuffer = ByteBuffer.wrap(BackgroundEffectHelper.toRgbaBytes(mirrored));
                        ((GPUImageBackgroundFilter) bgFilter).uploadStaticTexture(backgroundBuffer, mirrored.getWidth(), mirrored.getHeight(), TextureAlignmentUtil.AlignMode.fromName(item.alignMode), isVideo);
                    }
                    ++section;
                }
            }
            // The beauty pipeline is set to no rotation and adjustment 0, and is given the
            // normalised face regions, before the single draw.
            if (effectFilters instanceof BeautyPipeline) {
                ((BeautyPipeline) effectFilters).setRotation(Rotation.NORMAL);
                ((BeautyPipeline) effectFilters).setAdjustment(0, false);
                ((BeautyPipeline) effectFilters).setRegions(faceRects);
            }

            // A failed draw becomes an exception here, so tryRenderEffect treats it like a GL
            // error and tries a smaller size.
            if (!pixelBuffer.update()) {
                throw new IllegalStateException("Can't render effect.");
            }
            checkGlError("PixelBuffer.update()");

            // The rendered frame overwrites the input pixels in place. The caller's wrapper then
            // holds the effect result.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer.rewind());
            checkGlError("glReadPixels");
        } finally {
            // Runs on both success and failure: the filter group, the renderer's texture, its
            // queued tasks and the offscreen surface are all torn down.
            filter.destroy();
            panZoomRenderer.renderer.deleteTexture();
            panZoomRenderer.renderer.clearPendingTasks();
            pixelBuffer.destroy();
        }
    }

    /**
     * Puts a fresh wrapper in the task info and fills it with copyFrom from the buffer that
     * matches the requested result type. If the type is neither VENUS nor ACCESSORY, or the chosen
     * buffer is null, an empty wrapper is still stored. Nothing happens when taskInfo is null or
     * asks for no result buffer.
     */
    public static void fillResultBufferFor(BeautifierTaskInfo taskInfo, ResultBufferProvider resultBuffers) {
        if (taskInfo != null && taskInfo.hasResultBuffer()) {
            ImageBufferWrapper bufferWrapper = new ImageBufferWrapper();
            if (taskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.VENUS && resultBuffers.getVenusBuffer() != null) {
                bufferWrapper.copyFrom(resultBuffers.getVenusBuffer());
            } else if (taskInfo.getResultBufferType() == BeautifierTaskInfo.ResultBufferType.ACCESSORY && resultBuffers.getAccessoryBuffer() != null) {
                bufferWrapper.copyFrom(resultBuffers.getAccessoryBuffer());
            }
            taskInfo.setResultBuffer(bufferWrapper);
        }
    }

    /**
     * Template for apply tasks. doInBackground runs applyEffect, finishes the progress stream,
     * fills the result buffer and may push the result to ViewEngine. onPostExecute stores the
     * result and notifies listeners on the main thread. Being an inner class, it reads and writes
     * the manager's shared buffers and flags.
     */
    public abstract class AbstractBeautifierTask extends ProgressTask<Boolean> {

        public AbstractBeautifierTask(BeautifierTaskInfo taskInfo) {
            super(taskInfo, progressThread);
        }

        public abstract boolean applyEffect(BeautifySetting setting);

        @Override
        public final Boolean doInBackground(BeautifySetting... params) {
            Tracer.TraceScope scope0 = Tracer.begin("BeautifierManager", "AbstractBeautifierTask::doInBackground");
            Tracer.TraceScope scope1 = Tracer.begin("BeautifierManager", "AbstractBeautifierTask::apply");
            boolean result = false;
            // Only the first setting passed to executeOnExecutor is used.
            final BeautifySetting setting = params[0];
            try {
                // Any throwable from applyEffect is logged and leaves result false. The finally
                // block still stops polling, completes the progress stream and marks the setting
                // finished, so observers see completion even on failure.
                result = applyEffect(setting);
            } catch (Throwable tr) {
                setting.getPipelineSettings().getFaceDataFlags();
                Log.wtfWithThrowable("BeautifierManager", "Venus failed to apply effect", tr);
            } finally {
                stopProgressPolling();
                completeProgress();
                setting.markFinished();
            }
            scope1.close();

            Tracer.TraceScope scope3 = Tracer.begin("BeautifierManager", "AbstractBeautifierTask::prepareTaskInfoResultBuffer");
            // Runs after applyEffect whether it succeeded or not, so the task info gets whatever
            // the result buffers hold at this point.
            fillResultBufferFor(taskInfo, getResultBuffers());
            scope3.close();

            Tracer.TraceScope scope4 = Tracer.begin("BeautifierManager", "AbstractBeautifierTask::setViewEngineSourceBuffer");
            synchronized (BeautifierManager.this) {
                try {
                    // The ViewEngine update is skipped while the applying flag is set, or when the
                    // task info did not ask for it. The accessory buffer is preferred.
                    if (!applying && taskInfo.needUpdateViewEngine()) {
                        setViewEngineSourceBuffer(true, getResultBuffers());
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    setViewEngineSourceBuffer(true, getResultBuffers());
                    Log.errorWithThrowable("BeautifierManager", "setViewEngineSourceBuffer", e);
                }
            }
            scope4.close();

            scope0.close();
            return result;
        }

        @Override
        @CallSuper
        public void onPostExecute(Boolean result) {
            synchronized (BeautifierManager.this) {
                taskInfo.setResult(result);
                notifyTaskInfoListeners(taskInfo);
            }
        }

        public abstract BeautifierManager.ResultBufferProvider getResultBuffers();

        @Nullable
        public ImageBufferWrapper getOriginalImage() {
            long imageId = StatusManager.getSharedInstance().getImageId();
            SessionManager session;
            ImageBufferWrapper imageBuffer;
            // Try the local session first when the task asks for it.
            if (taskInfo.useLocalSession()
                    && (session = BeautifierCommitHelper.statusManager.getLocalSession(imageId)) != null
                    && session.getImageStateInfo() != null && session.getImageStateInfo().getBufferFileName() != null) {
                imageBuffer = ImageBufferHelper.loadImageBuffer(StatusManager.getGlobalSessionPath() + "/" + session.getImageStateInfo().getBufferFileName(), false);
            } else {
                imageBuffer = null;
            }

            if (imageBuffer == null) {
                session = BeautifierCommitHelper.statusManager.getCurrentSession();
                if (session != null && session.getImageStateInfo() != null && session.getImageStateInfo().getBufferFileName() != null) {
                    imageBuffer = ImageBufferHelper.loadImageBuffer(StatusManager.getGlobalSessionPath() + "/" + session.getImageStateInfo().getBufferFileName(), false);
                }
            }
            if (imageBuffer == null) {
                try {
                    imageBuffer = ViewEngine.getInstance().getScaledBuffer(imageId, 1.0, DevelopSetting.createDefault(), null);
                } catch (Throwable e) {
                    Log.errorWithThrowable("BeautifierManager", "getOriginalImage: failed to load buffer for imageID=" + imageId, e);
                }
            }
            return imageBuffer;
        }

        @Nullable
        public ImageBufferWrapper getSessionImageBuffer() {
            return BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentImage() != null ? BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentImage().getImageBuffer() : null;
        }
    }

    /**
     * Applies a setting to a sample image loaded from samplePath instead of the user's photo. It
     * uses its own wrappers: original, then beautified (background blend), then final (pelta-rel,
     * makeup, accessories and effect). The finished buffer is handed straight to the listener, not
     * to the event bus or to ViewEngine.
     */
    public final class SampleImageExportTask extends ProgressTask<ExportResult> {
        public final String samplePath;
        public final TaskInfoListener listener;
        /**
         * Loaded at the start of doInBackground and released in its finally block, whichever path
         * returns.
         */
        public ImageBufferWrapper peltaRelMask;

        public SampleImageExportTask(BeautifierTaskInfo taskInfo, String samplePath, TaskInfoListener listener) {
            super(taskInfo, progressThread);
            this.samplePath = samplePath;
            this.listener = listener;
        }

        @Override
        public ExportResult doInBackground(BeautifySetting... params) {
            // Loaded before anything can fail. The finally block releases it, including on the
            // early returns below.
            loadPeltaRelMask();
            BeautifySetting beautifySetting = params[0];
            ExportResult result = new ExportResult();
            result.success = false;
            ImageBufferWrapper originalWrapper = null;
            ImageBufferWrapper beautifiedWrapper = null;
            ImageBufferWrapper finalWrapper = null;
            try {
                originalWrapper = MakeupCameraSamples.loadSampleBuffer(samplePath);
                // Leaves with success still false. The finally block still finishes progress and
                // releases the mask.
                if (null == originalWrapper) {
                    Log.error("SampleImageExportTask", "Export sample image failed since get sample image buffer failed.");
                    return result;
                }
                beautifiedWrapper = new ImageBufferWrapper();
                finalWrapper = new ImageBufferWrapper();
                FaceData faceData = MakeupCameraSamples.loadFaceData(samplePath, 1.0f, true);
                // The three new wrappers are destroyed before this early return. The
                // OutOfMemoryError handler would not see them once the method has returned.
                if (null == faceData) {
                    Log.error("SampleImageExportTask", "Export sample image failed since get feature point from file failed.");
                    originalWrapper.destroy();
                    beautifiedWrapper.destroy();
                    finalWrapper.destroy();
                    return result;
                }
                UIFaceAlignmentData alignmentData = faceData.getAlignmentData();
                {
                    beautifySetting.setFaceData(faceData.getFaceRect(), alignmentData, faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints());
                }
                beautifySetting.N(alignmentData.getLeftBrow(), alignmentData.getRightBrow());

                // Sample exports render with the wig switched off and its transform reset.
                if (beautifySetting.hasWig()) {
                    beautifySetting.r1(new UITransform());
                    beautifySetting.setWigEnabled(false);
                }

                // Marking every layer dirty means drawAccessoryLayer will not multiply their
                // transform scale by finalScale for the sample.
                beautifySetting.accessorySetting.setLeftLayer(enableLayer(beautifySetting.accessorySetting.getLeftLayer()));
                beautifySetting.accessorySetting.setRightLayer(enableLayer(beautifySetting.accessorySetting.getRightLayer()));
                beautifySetting.accessorySetting.setNeckLayer(enableLayer(beautifySetting.accessorySetting.getNeckLayer()));
                beautifySetting.accessorySetting.setUnderlyingLayer(enableLayer(beautifySetting.accessorySetting.getUnderlyingLayer()));
                beautifySetting.accessorySetting.setTopLayer(enableLayer(beautifySetting.accessorySetting.getTopLayer()));
                beautifySetting.accessorySetting.setWigLayer(enableLayer(beautifySetting.accessorySetting.getWigLayer()));


                // The beautified wrapper starts as a copy of the original. blendMask then writes
                // the background into it, using a segmentation mask computed from the original
                // bitmap.
                beautifiedWrapper.copyFrom(originalWrapper);
                if (beautifySetting.backgroundSetting.hasBackgroundInfo()) {
                    Bitmap mask = ModelHelper.getMaskBitmap(
                            "sample_mask.png", originalWrapper.getBitmap(), false, true, new HashSet<>()
                    );
                    beautifySetting.backgroundSetting.blendMaskWithBitmap(
                            originalWrapper.getImageBuffer(),
                            beautifiedWrapper.getImageBuffer(),
                            mask,
                            (int) originalWrapper.getWidth(),
                            (int) originalWrapper.getHeight());
                }

                // The final wrapper starts as the beautified image, and pelta-rel is applied to it
                // when the setting has one. The makeup call below uses beautified as source and
                // final as destination.
                finalWrapper.copyFrom(beautifiedWrapper);
                if (beautifySetting.hasPeltaRel()) {
                    VenusHelper.getInstance().applyPeltaRel(finalWrapper, faceData);
                }

                CImageBuffer srcImageBuffer = beautifiedWrapper.getImageBuffer();
                CImageBuffer dstImageBuffer = finalWrapper.getImageBuffer();

                resetProgressPolling();
                // apply stays true only if both native steps succeed. getMakeupImage is called
                // even when prepareFaceData fails, because the two calls are separate statements.
                boolean apply = true;
                {
                    boolean bUiPath = VenusHelper.getVenusProxy().prepareFaceData(srcImageBuffer, faceData.getFaceRect(), alignmentData, faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(),
                                 faceData.getAttributes().getLeftEyeState(), faceData.getAttributes().getRightEyeState());
                    apply &= bUiPath;

                    boolean bRnPath = venus.getMakeupImage(srcImageBuffer, dstImageBuffer, beautifySetting.getPipelineSettings(), new UIFaceMetadataVector());
                    apply &= bRnPath;
                }
                stopProgressPolling();

                if (!apply) {
                    originalWrapper.destroy();
                    finalWrapper.destroy();
                    beautifiedWrapper.destroy();
                    return result;
                }

                // The intermediate wrappers are no longer needed. Setting them to null keeps the
                // OutOfMemoryError handler from destroying them a second time.
                originalWrapper.destroy();
                beautifiedWrapper.destroy();
                originalWrapper = null;
                beautifiedWrapper = null;

                // Accessory layers are drawn at scale 1.0, since the sample's face data already
                // matches its own size. This step moves progress to 100 and completes the stream.
                renderAccessories(finalWrapper, beautifySetting, beautifySetting.getFaceRect(), 1.0f);
                ReshapeIntensityUnit.resetDefault();

                if (taskInfo.needRenderEffect()) {
                    renderEffect(finalWrapper, beautifySetting);
                }

                result.success = true;
                // Ownership of finalWrapper passes to the result, and onPostExecute gives it to
                // the listener.
                result.buffer = finalWrapper;
                return result;
            } catch (OutOfMemoryError e) {
                // Destroys whichever wrappers are still held. Arrays.asList accepts the null
                // entries, which are skipped.
                for (ImageBufferWrapper item : Arrays.asList(originalWrapper, beautifiedWrapper, finalWrapper)) {
                    if (item != null) {
                        item.destroy();
                    }
                }
                return result;
            } finally {
                stopProgressPolling();
                completeProgress();
                releasePeltaRelMask();
            }
        }

        /**
         * Returns the same layer marked dirty, or null when there is no layer, so the setters
         * below can take the result directly.
         */
        public EditSettings.EditItem enableLayer(@Nullable final EditSettings.EditItem layer) {
            if (layer == null) {
                return null;
            }

            layer.dirty = true;
            return layer;
        }

        @Override
        public void onPostExecute(ExportResult result) {
            // The listener receives a copy of the task info that carries the success flag and the
            // result buffer. A null listener gets nothing.
            BeautifierTaskInfo resultTaskInfo = new BeautifierTaskInfo(taskInfo);
            resultTaskInfo.setResult(result.success);
            resultTaskInfo.setResultBuffer(result.buffer);

            if (listener != null) {
                listener.onTaskCompleted(resultTaskInfo);
            }
        }

        /**
         * Frees the native side of the mask, then the wrapper, and clears the field. A second call
         * does nothing.
         */
        public final void releasePeltaRelMask() {
            if (peltaRelMask != null) {
                venus.releasePeltaRelMask(peltaRelMask.getImageBuffer());
                peltaRelMask.destroy();
                peltaRelMask = null;
            }
        }

        /**
         * Works only when a cached thumbnail path exists. Any previous mask is destroyed, the mask
         * size is asked from ViewEngine for the current image, a buffer of that size at 4 bytes
         * per pixel is allocated, and it is filled from the file. If ViewEngine throws or returns
         * incomplete data, no mask is left.
         */
        public final void loadPeltaRelMask() {
            final String hairMaskPath = PeltaRelCache.getLastThumbPath();
            if (!TextUtils.isEmpty(hairMaskPath)) {
                if (peltaRelMask != null) {
                    peltaRelMask.destroy();
                    peltaRelMask = null;
                }
                final long imageId = StatusManager.getSharedInstance().getImageId();
                final ViewEngine.PeltaRelMaskResult result;
                try {
                    result = ViewEngine.getInstance().getPeltaRelMask(imageId);
                } catch (Throwable e) {
                    Log.errorWithThrowable("SampleImageExportTask", "getPeltaRelMask", e);
                    return;
                }

                if (result == null || result.size == null || result.mask == null) {
                    return;
                }

                peltaRelMask = new ImageBufferWrapper();
                peltaRelMask.allocate(
                        result.size.width,
                        result.size.height,
                        4L);
                peltaRelMask.getImageBuffer().loadFromFile(hairMaskPath);
            }
        }
    }

    /**
     * Preview-size apply. It runs the background blend, the Venus makeup, the accessory layers and
     * the effect into the manager's shared dst buffers, and compares face data before and after so
     * it can announce changes.
     */
    public class BeautifierTask extends AbstractBeautifierTask {

        public BeautifierTask(BeautifierTaskInfo taskInfo) {
            super(taskInfo);
        }

        @Override
        public boolean applyEffect(final BeautifySetting beautifySetting) {
            boolean result;
            Tracer.TraceScope scope0 = Tracer.begin("BeautifierManager", "BeautifierTask::apply(BeautifierSetting)");
            // Marks the manager as applying. The finally block at the end clears the flag, so a
            // ViewEngine push from doInBackground is not blocked by a task that has already
            // finished.
            synchronized (BeautifierManager.this) {
                result = true;
                applying = true;
            }

            Tracer.TraceScope scope1 = Tracer.begin("BeautifierManager", "get mSrcImageBufferWrapper");

            // The current source is restored at the end if a caller-provided buffer replaced it.
            ImageBufferWrapper previousSource = srcImageBuffer;
            ImageBufferWrapper fallbackSource;
            // The fallback is loaded up front but is used only if no source buffer is set below.
            if (taskInfo.useSessionBuffer()) {
                fallbackSource = getSessionImageBuffer();
            } else {
                fallbackSource = getOriginalImage();
            }

            boolean swapOriginal = false;
            // A caller-supplied buffer replaces the source only when no source exists yet or the
            // sizes match exactly. With a size mismatch it is logged and ignored, and the task
            // renders from the existing source.
            if (taskInfo.getSourceBuffer() != null) {
                if (previousSource == null
                        || taskInfo.getSourceBuffer().getWidth() == previousSource.getWidth() && taskInfo.getSourceBuffer().getHeight() == previousSource.getHeight()) {
                    srcImageBuffer = taskInfo.getSourceBuffer();
                    swapOriginal = true;
                } else {
                    if (taskInfo.getSourceBuffer().getWidth() != previousSource.getWidth() || taskInfo.getSourceBuffer().getHeight() != previousSource.getHeight()) {
                        Log.error("BeautifierManager", "The source buffer size is different with the original image buffer size");
                    }
                }
            }

            // Labelled block: break apply skips the whole pipeline but still runs the finally
            // block with result false.
            apply:
            try {
                if (srcImageBuffer == null) {
                    synchronized (BeautifierManager.this) {
                        // Without any source buffer there is nothing to apply.
                        if (fallbackSource == null) {
                            result = false;
                            break apply;
                        }
                        // The fallback stays as the manager's source for later tasks. It is not
                        // undone in finally, because swapOriginal is false on this path.
                        srcImageBuffer = fallbackSource;
                    }
                }

                scope1.close();

                // Create dstBackgroundImageBuffer from srcImageBuffer
                synchronized (BeautifierManager.this) {
                    if (dstBackgroundImageBuffer != null) {
                        dstBackgroundImageBuffer.destroy();
                    }
                    dstBackgroundImageBuffer = new ImageBufferWrapper();
                    Tracer.TraceScope scope = Tracer.begin("BeautifierManager", "mDstBackgroundImageBufferWrapper.createBufferFromImageBuffer(mSrcImageBufferWrapper)");
                    dstBackgroundImageBuffer.copyFrom(srcImageBuffer);
                    scope.close();
                }

                CImageBuffer srcBuffer = srcImageBuffer.getImageBuffer();
                CImageBuffer dstBackgroundBuffer = dstBackgroundImageBuffer.getImageBuffer();

                // Face alignment and eyebrows are captured before processing, so they can be
                // compared with the values after the native call.
                final UIFaceAlignmentData planAData = beautifySetting.getFaceAlignmentData();
                FaceDataUnit.EyebrowPair planAEyebrow = VenusHelper.getInstance().getEyebrowPair();

                if (beautifySetting.backgroundSetting.hasBackgroundInfo()) {
                    beautifySetting.backgroundSetting.blendMask(srcBuffer, dstBackgroundBuffer, (int) srcImageBuffer.getWidth(), (int) srcImageBuffer.getHeight());
                }

                // Create ImageBufferWrapper for dstVenus
                synchronized (BeautifierManager.this) {
                    if (dstVenusImageBuffer != null) {
                        dstVenusImageBuffer.destroy();
                    }
                    dstVenusImageBuffer = new ImageBufferWrapper();
                    Tracer.TraceScope scope = Tracer.begin("BeautifierManager", "mDstVenusImageBufferWrapper.createBufferFromImageBuffer(mSrcImageBufferWrapper)");
                    dstVenusImageBuffer.copyFrom(dstBackgroundImageBuffer);
                    scope.close();
                }

                CImageBuffer dstImageBuffer = dstVenusImageBuffer.getImageBuffer();

                Tracer.TraceScope scope4 = Tracer.begin("BeautifierManager", "handleProjectAlignmentDataBack");
                // Rewrites the setting's face data before the makeup call, depending on whether
                // the task needs projection or reshape is on.
                handleProjectAlignmentDataBack(dstBackgroundBuffer, beautifySetting.getPipelineSettings(), beautifySetting);
                scope4.close();

                UIBoolVector faceDataAfterApply = beautifySetting.getPipelineSettings().getFaceDataFlags();
                Log.debug("BeautifierManager", "faceDataAfterApply has face rect=" + faceDataAfterApply.get(0)
                        + ", has face alignment data=" + faceDataAfterApply.get(1));
                final boolean isNewPlanData = beautifySetting.hasNewPlanData();
                // The native makeup call runs under the Venus lock. Progress polling is reset and
                // stopped inside the lock, so the values polled belong to this call.
                synchronized (VenusHelper.getInstance().venusLock) {
                    resetProgressPolling();
                    Tracer.TraceScope scopeGetMakeupImage = Tracer.begin("BeautifierManager", "VENUS_PROXY.GetMakeupImage");
                    UIVenusPipelineSettings venusPipelineSettings = beautifySetting.getPipelineSettings();
                    // Null native buffers are reported and turned into a false result instead of
                    // being passed on to the native call.
                    if (dstBackgroundBuffer == null || dstImageBuffer == null) {
                        Log.wtfFromThrowable("BeautifierManager", new Throwable("Cannot GetMakeupImage due to null arguments. srcVenus=" + dstBackgroundBuffer + ", dstVenus=" + dstImageBuffer));
                        result = false;
                    } else {
                        result = venus.getMakeupImage(dstBackgroundBuffer, dstImageBuffer, venusPipelineSettings, new UIFaceMetadataVector());
                    }
                    scopeGetMakeupImage.close();
                    stopProgressPolling();
                }

                // Alignment data read after the native call may have been changed by it. It is
                // cached as engine feature points and later compared with planAData.
                final UIFaceAlignmentData planBData = beautifySetting.getFaceAlignmentData();
                FaceDataUnit.cacheEngineFeaturePoints(planBData);

                // Runs only when the task allows wigs and the setting has a wig image. The warped
                // wig info is stored in both the setting and VenusHelper. The transform and anchor
                // are refreshed only for new plan data, and the wig cache only in wig cache mode.
                if (taskInfo.isWigEnabled() && beautifySetting.hasWig() && beautifySetting.getWigImage() != null) {
                    UIWarpedWigImageInfo warpedImageInfo = new UIWarpedWigImageInfo();
                    beautifySetting.setWarpedWigImageInfo(warpedImageInfo);
                    VenusHelper.getInstance().setWarpedWigImageInfo(warpedImageInfo);

                    if (isNewPlanData) {
                        UITransform wigTransform = new UITransform();
                        beautifySetting.t3(wigTransform);
                        VenusHelper.getInstance().setWigTransform(wigTransform);

                        UIWigModelAnchor wigModelAnchor = new UIWigModelAnchor();
                        beautifySetting.setWigModelAnchor(wigModelAnchor);
                        VenusHelper.getInstance().setWigModelAnchor(wigModelAnchor);
                    }

                    if (beautifySetting.getMakeupCacheMode() == BeautyMode.WIG.getMakeupCacheMode()) {
                        VenusHelper.getInstance().updateWigCache();
                    }
                }

                FaceDataUnit.EyebrowPair planBEyebrow = VenusHelper.getInstance().getEyebrowPair();
                FaceDataUnit.cacheEyebrowPoints(planBEyebrow);

                taskInfo.setResultInfo(beautifySetting.getResultInfo());

                ReshapeIntensityUnit.setFromDataEditor(beautifySetting);

                // The accessory stage starts from a copy of the makeup output, so
                // dstVenusImageBuffer stays free of accessories and effects.
                synchronized (BeautifierManager.this) {
                    if (dstAccessoryImageBuffer != null) {
                        dstAccessoryImageBuffer.destroy();
                    }
                    dstAccessoryImageBuffer = new ImageBufferWrapper();
                    Tracer.TraceScope scope = Tracer.begin("BeautifierManager", "mDstAccessoryImageBufferWrapper.createBufferFromImageBuffer(mDstVenusImageBufferWrapper)");
                    dstAccessoryImageBuffer.copyFrom(dstVenusImageBuffer);
                    scope.close();
                }

                Tracer.TraceScope scope6 = Tracer.begin("BeautifierManager", "renderAccessories");
                renderAccessories(dstAccessoryImageBuffer, beautifySetting, beautifySetting.getFaceRect(), 1.0f);
                scope6.close();

                if (taskInfo.needRenderEffect()) {
                    renderEffect(dstAccessoryImageBuffer, beautifySetting);
                }

                // Listeners are told about face detection only when the alignment data or the
                // eyebrows differ from their values before the native call.
                final boolean facePlanDataChanged = !planAData.isSame(planBData);
                final boolean eyebrowsChanged = !planAEyebrow.equals(planBEyebrow);
                if (facePlanDataChanged || eyebrowsChanged) {
                    StatusManager.getSharedInstance().dispatchFaceDetected(planBData, planBEyebrow, taskInfo);
                }
            } finally {
                // A caller-supplied source is used for this task only. The previous source is put
                // back even when an exception escapes.
                if (swapOriginal) {
                    srcImageBuffer = previousSource;
                }
                synchronized (BeautifierManager.this) {
                    applying = false;
                }
            }
            scope0.close();
            return result;
        }

        @Override
        public void onPreExecute() {
            // onPreExecute and onPostExecute both run on the main thread, so this counter read by
            // isBusy is changed only there, and only by preview tasks.
            ++activeTaskCount;
        }

        @Override
        public final ResultBufferProvider getResultBuffers() {
            // The accessory buffer falls back to the makeup buffer when the accessory stage never
            // ran.
            return new ResultBufferProvider() {
                @Override
                public ImageBufferWrapper getVenusBuffer() {
                    return dstVenusImageBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryBuffer() {
                    return dstAccessoryImageBuffer != null ? dstAccessoryImageBuffer : dstVenusImageBuffer;
                }
            };
        }

        @Override
        public void onPostExecute(Boolean result) {
            --activeTaskCount;
            super.onPostExecute(result);
        }

        /**
         * When the task asks for projection, the whole alignment is projected back onto the source
         * and stored in the setting. When reshape is on instead, the projection uses the cached UI
         * face rectangle, and only its left and right brows are copied into the original
         * alignment. With neither, the setting is left as it was.
         */
        public final void handleProjectAlignmentDataBack(CImageBuffer srcVenus, UIVenusPipelineSettings settings, BeautifySetting withOriginal) {
            if (taskInfo.needProjectAlignment()) {
                UIFaceAlignmentData preAlignData = projectAlignmentToSource(srcVenus, settings);
                withOriginal.configFaceData(settings.getFaceRect(), preAlignData, settings.getLeftEyebrow3dPoints(), settings.getRightEyebrow3dPoints());
                FaceDataUnit.cacheUiFeaturePoints(preAlignData);
            } else if (hasReshapeSettings(settings)) {
                UIVenusPipelineSettings preAlignSettings = new UIVenusPipelineSettings(settings);

                UIFaceAlignmentData alignmentDataModify = new UIFaceAlignmentData(preAlignSettings.getAlignmentData());
                FaceDataUnit.applyCachedUiRect(alignmentDataModify);
                preAlignSettings.e0(settings.getFaceRect(),
                                     alignmentDataModify, settings.getLeftEyebrow3dPoints(), settings.getRightEyebrow3dPoints());

                UIFaceAlignmentData alignmentDataOrigin = new UIFaceAlignmentData(settings.getAlignmentData());

                UIFaceAlignmentData preAlignData = projectAlignmentToSource(srcVenus, preAlignSettings);
                alignmentDataOrigin.setLeftBrow(preAlignData.getLeftBrow());
                alignmentDataOrigin.setRightBrow(preAlignData.getRightBrow());

                withOriginal.configFaceData(settings.getFaceRect(), alignmentDataOrigin, settings.getLeftEyebrow3dPoints(), settings.getRightEyebrow3dPoints());
            }
        }

        public final boolean hasReshapeSettings(UIVenusPipelineSettings settings) {
            // True when any of face, eye, nose or lip reshape is turned on.
            return settings.isFaceReshapeEnabled() || settings.isEyeReshapeEnabled() || settings.isNoseReshapeEnabled() || settings.isLipReshapeEnabled();
        }

        public final UIFaceAlignmentData projectAlignmentToSource(CImageBuffer srcVenus, UIVenusPipelineSettings settings) {
            // Works on a copy of the settings with the default reshape intensity applied, so the
            // caller's settings stay unchanged. A false return from the native projection is
            // logged, and the copy's alignment is returned anyway.
            UIVenusPipelineSettings preAlignSettings = new UIVenusPipelineSettings(settings);
            ReshapeIntensityUnit.Intensity intensity = ReshapeIntensityUnit.copyDefault();
            Log.debug("BeautifierManager", "ReshapeIntensityUnit.get() : " + intensity.toString());
            ReshapeIntensityUnit.apply(preAlignSettings, intensity);

            if (!venus.projectAlignmentDataBackToSourceImage(srcVenus, preAlignSettings, preAlignSettings.getAlignmentData().getLeftBrow(), preAlignSettings.getAlignmentData().getRightBrow())) {
                Log.wtfWithThrowable("BeautifierManager", "ProjectAlignmentDataBackToSourceImage", new NotAnError("ProjectAlignmentDataBackToSourceImage return false"));
            }
            return new UIFaceAlignmentData(preAlignSettings.getAlignmentData());
        }
    }

    public boolean isApplying() {
        // Read without the manager lock, so it reflects the last value written by whichever thread
        // set it.
        return applying;
    }

    @Override
    public void onImageChanged(long newImageId, Object o, UUID uuid) {
        // Both image-change callbacks go through onImageIdChanged.
        onImageIdChanged(newImageId);
    }

    public void onImageChanged(long newImageId) {
        onImageIdChanged(newImageId);
    }

    public void onImageIdChanged(long newImageId) {
        // Both tasks are queued on the single executor, so the id update and buffer release run
        // before the Venus reset. Both also run after any render that is already queued.
        new ImageIdChangeTask().executeOnExecutor(executor, newImageId);
        new VenusResetTask().executeOnExecutor(executor, newImageId);
        pendingRefresh.set(true);
    }

    @MainThread
    public boolean isBusy() {
        // True while a preview BeautifierTask is between onPreExecute and onPostExecute. Export
        // tasks do not count.
        return activeTaskCount > 0;
    }

    @MainThread
    public void releaseBuffersAsync() {
        // Queued behind the pending tasks, so buffers are released only after the current render
        // finishes.
        new ReleaseBuffersTask().executeOnExecutor(executor, imageId);
    }

    /**
     * Puts the accessory buffer into ViewEngine when asked for and when it has a native image
     * buffer; otherwise it puts the makeup buffer, which may be null. The result is stored under
     * the manager's current imageId. IllegalArgumentException from ViewEngine is logged and
     * swallowed.
     */
    public final void setViewEngineSourceBuffer(boolean useAccessoryBuffer, BeautifierManager.ResultBufferProvider resultBuffers) {
        try {
            if (useAccessoryBuffer && resultBuffers.getAccessoryBuffer() != null && resultBuffers.getAccessoryBuffer().getImageBuffer() != null) {
                ViewEngine.getInstance().putImageBuffer(imageId, resultBuffers.getAccessoryBuffer());

            } else {
                ViewEngine.getInstance().putImageBuffer(imageId, resultBuffers.getVenusBuffer());
            }
        } catch (IllegalArgumentException e) {
            Log.error("BeautifierManager", "setViewEngineSourceBuffer IllegalArgumentException !!!");
        }
    }

    public void addTaskInfoListener(BeautifierManager.TaskInfoListener listener) {
        this.taskInfoListeners.register(BeautifierManager.TaskInfoListener.class, listener);
    }

    public void removeTaskInfoListener(BeautifierManager.TaskInfoListener listener) {
        this.taskInfoListeners.unregister(BeautifierManager.TaskInfoListener.class, listener);
    }

    public final void notifyTaskInfoListeners(BeautifierTaskInfo taskInfo) {
        // Each listener registered for TaskInfoListener receives the same task info object.
        this.taskInfoListeners.dispatch(BeautifierManager.TaskInfoListener.class, new EventBus.Listener<BeautifierManager.TaskInfoListener>() {
            @Override
            public void onEvent(BeautifierManager.TaskInfoListener listener) {
                listener.onTaskCompleted(taskInfo);
            }
        });
    }

    /**
     * Base for tasks that report native progress as an Observable. A Handler on the shared
     * progress thread polls the native progress every 100 ms between resetProgressPolling and
     * stopProgressPolling. The accessory and effect steps then move the value toward 100 and
     * complete it.
     */
    public abstract static class ProgressTask<RESULT> extends AsyncTask<BeautifySetting, Void, RESULT> {
        public final BeautifierTaskInfo taskInfo;
        public final Subject<Integer> progressSubject;
        public final Handler handler;
        public final Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                pollProgress();
            }
        };

        public ProgressTask(BeautifierTaskInfo info, HandlerThread thread) {
            // A replay size of 1 gives late subscribers the latest progress value. The subject is
            // serialised because the worker thread and the progress Handler thread both emit into
            // it.
            progressSubject = ReplaySubject.<Integer>createWithSize(1).toSerialized();
            this.taskInfo = info;
            progressSubject.onNext(0);
            handler = new Handler(thread.getLooper());
        }

        /**
         * Reads the native progress and emits it scaled. Once the stream has completed, polling
         * stops by not rescheduling.
         */
        public final void pollProgress() {
            updateProgress(venus.queryGetMakeupImageProgress());

            if (progressSubject.hasComplete()) {
                return;
            }

            schedulePoll();
        }

        public final void schedulePoll() {
            handler.postDelayed(pollRunnable, 100);
        }

        public final void stopProgressPolling() {
            // Removes any poll that is still waiting, so no new native queries start after the
            // makeup call.
            handler.removeCallbacks(pollRunnable);
        }

        public final void resetProgressPolling() {
            // Zeroes the native progress counter before the makeup call. A failed reset is only
            // logged, and polling starts anyway.
            if (!venus.resetGetMakeupImageProgress()) {
                Log.error("BeautifierManager", "ResetGetMakeupImageProgress failed.");
            }

            schedulePoll();
        }

        public final void completeProgress() {
            progressSubject.onComplete();
        }

        public final Observable<Integer> getProgressObservable() {
            // distinctUntilChanged drops repeated polls of the same value, so subscribers see each
            // step once.
            return progressSubject.distinctUntilChanged();
        }

        // Venus progress fills the range up to 94; the accessory steps report the rest.
        public final void updateProgress(@IntRange final int progress) {
            // Example: a native value of 50 becomes 47, and 100 becomes 94, which leaves 94 to 100
            // for the accessory steps.
            int value = (int) (progress * 94.0f / 100);
            progressSubject.onNext(value);
        }

        public final void renderAccessories(ImageBufferWrapper imageBuffer, BeautifySetting setting, UIFaceRect faceRect, float finalScale) {
            // Progress reaches 100 only when applyFaceFeatures succeeds. The stream is completed
            // either way.
            try {
                applyFaceFeatures(imageBuffer, setting, faceRect, finalScale);
                progressSubject.onNext(100);
            } finally {
                completeProgress();
            }
        }

        public final void applyFaceFeatures(ImageBufferWrapper imageBuffer, BeautifySetting setting, UIFaceRect faceRect, float finalScale) {
            // Each layer follows the same rule: when active, VenusHelper applies it and the edited
            // layer is written back to the setting. When inactive, the native layer is cleared
            // unless the task info asks to keep accessory state. Progress steps from 94 to 99.
            progressSubject.onNext(94);
            EditSettings.EditItem leftEyebrow = setting.accessorySetting.getLeftLayer();
            if (leftEyebrow != null && leftEyebrow.active) {
                UIFaceAlignmentData alignmentData = setting.getFaceAlignmentData();
                VenusHelper.getInstance().applyLeftLayer(leftEyebrow, faceRect, alignmentData);
                setting.accessorySetting.setLeftLayer(leftEyebrow);
            } else if (!taskInfo.keepAccessoryState()) {
                VenusHelper.getInstance().clearLeftLayer();
            }

            progressSubject.onNext(95);
            EditSettings.EditItem rightEyebrow = setting.accessorySetting.getRightLayer();
            if (rightEyebrow != null && rightEyebrow.active) {
                UIFaceAlignmentData alignmentData = setting.getFaceAlignmentData();
                VenusHelper.getInstance().applyRightLayer(rightEyebrow, faceRect, alignmentData);
                setting.accessorySetting.setRightLayer(rightEyebrow);
            } else if (!taskInfo.keepAccessoryState()) {
                VenusHelper.getInstance().clearRightLayer();
            }

            progressSubject.onNext(96);
            EditSettings.EditItem neck = setting.accessorySetting.getNeckLayer();
            if (neck != null && neck.active) {
                UIFaceAlignmentData alignmentData = setting.getFaceAlignmentData();
                // The neck tracker runs on a bitmap of the current buffer, so it sees the makeup
                // output.
                final NeckTrackerResult neckTracker = VenusHelper.getInstance().trackNeck(imageBuffer.getBitmap());
                Log.info("NeckTracker", neckTracker.toString());
                VenusHelper.getInstance().applyNeckLayer(neck, faceRect, alignmentData, neckTracker);
                setting.accessorySetting.setNeckLayer(neck);
            } else if (!taskInfo.keepAccessoryState()) {
                VenusHelper.getInstance().clearNeckLayer();
            }

            progressSubject.onNext(97);
            EditSettings.EditItem lipColor = setting.accessorySetting.getUnderlyingLayer();
            EditSettings.EditItem blusher = setting.accessorySetting.getTopLayer();
            // The underlying and top layers are handled as a pair. They are applied together when
            // both exist and either one is active; otherwise both are cleared, unless accessory
            // state is kept.
            if (lipColor != null && blusher != null && (lipColor.active || blusher.active)) {
                UIFaceAlignmentData alignmentData = setting.getFaceAlignmentData();
                VenusHelper.getInstance().applyDualLayer(lipColor, blusher, faceRect, alignmentData);
                setting.accessorySetting.setUnderlyingLayer(lipColor);
                setting.accessorySetting.setTopLayer(blusher);
            } else if (!taskInfo.keepAccessoryState()) {
                VenusHelper.getInstance().clearUnderlyingLayer();
                VenusHelper.getInstance().clearTopLayer();
            }

            progressSubject.onNext(98);
            EditSettings.EditItem wig = setting.accessorySetting.getWigLayer();
            if (wig != null && wig.active) {
                UIFaceAlignmentData alignmentData = setting.getFaceAlignmentData();
                VenusHelper.getInstance().applyWigLayer(wig, faceRect, alignmentData);
                setting.accessorySetting.setWigLayer(wig);
            } else if (!taskInfo.keepAccessoryState()) {
                VenusHelper.getInstance().clearWigLayer();
            }

            progressSubject.onNext(99);
            final List<BitmapConsumer> accessoryRenders = buildAccessoryRenderers(setting, finalScale);
            // Without any active renderer the buffer is left alone, which avoids the bitmap round
            // trip.
            if (accessoryRenders.isEmpty()) {
                return;
            }

            // The buffer is copied into an ARGB_8888 bitmap of the same size, each renderer draws
            // onto it in list order, and then the buffer is rebuilt from the bitmap. The rebuild
            // is synchronised on the task object, and the bitmap is recycled afterwards.
            final Bitmap theBitmap = Bitmaps.createBitmap((int) imageBuffer.getWidth(), (int) imageBuffer.getHeight(), Bitmap.Config.ARGB_8888);
            imageBuffer.copyToBitmap(theBitmap);
            for (BitmapConsumer item : accessoryRenders) {
                item.applyToBitmap(theBitmap);
            }
            synchronized (this) {
                imageBuffer.destroy();
                imageBuffer.initFromBitmap(theBitmap);
            }
            theBitmap.recycle();
        }

        /**
         * Returns an empty list when the setting has no accessory layers. Otherwise it gives one
         * renderer per active layer, in this draw order: neck layer, left layer, right layer, the
         * underlying/top pair, then the wig layer. Later entries draw over earlier ones.
         */
        public final List<BitmapConsumer> buildAccessoryRenderers(BeautifySetting setting, float finalScale) {
            final List<BitmapConsumer> renders = new ArrayList<>();
            final boolean hasAccessoryLayer = setting.accessorySetting.hasLayers();
            if (!hasAccessoryLayer) {
                return renders;
            }
            final EditSettings.EditItem leftPupil = setting.accessorySetting.getLeftLayer();
            final EditSettings.EditItem rightPupil = setting.accessorySetting.getRightLayer();
            final EditSettings.EditItem eyeShadow = setting.accessorySetting.getNeckLayer();
            final EditSettings.EditItem lip = setting.accessorySetting.getUnderlyingLayer();
            final EditSettings.EditItem blusher = setting.accessorySetting.getTopLayer();
            final EditSettings.EditItem wig = setting.accessorySetting.getWigLayer();
            final SingleLayerAccessoryRenderer leftPupilRender = !EditSettings.isActive(leftPupil) ? null : new SingleLayerAccessoryRenderer(leftPupil, finalScale, VenusHelper.getInstance().getLeftMask());
            final SingleLayerAccessoryRenderer rightPupilRender = !EditSettings.isActive(rightPupil) ? null : new SingleLayerAccessoryRenderer(rightPupil, finalScale, VenusHelper.getInstance().getRightMask());
            final SingleLayerAccessoryRenderer eyeShadowRender = !EditSettings.isActive(eyeShadow) ? null : new SingleLayerAccessoryRenderer(eyeShadow, finalScale, VenusHelper.getInstance().getNeckMask());
            // One dual renderer covers both the underlying and top layers, and is created when
            // either of them is active.
            final DualLayerAccessoryRenderer blusherRender = (!EditSettings.isActive(lip) && !EditSettings.isActive(blusher))
                    ? null
                    : new DualLayerAccessoryRenderer(setting.accessorySetting, finalScale, VenusHelper.getInstance().getUnderlyingMask(), VenusHelper.getInstance().getTopMask());
            final SingleLayerAccessoryRenderer wigRender = !EditSettings.isActive(wig) ? null : new SingleLayerAccessoryRenderer(wig, finalScale, VenusHelper.getInstance().getWigMask());

            final List<AccessoryLayerRenderer> all = Arrays.asList(eyeShadowRender, leftPupilRender, rightPupilRender, blusherRender, wigRender);
            for (AccessoryLayerRenderer item : all) {
                if (item != null) {
                    renders.add(item);
                }
            }
            return renders;
        }
    }

    public interface BitmapConsumer {
        void applyToBitmap(Bitmap original);
    }

    /**
     * Holds a layer and the scale applied at draw time. Subclasses pick the masks and decide how
     * many layers to draw.
     */
    public abstract static class AccessoryLayerRenderer implements BitmapConsumer {
        public final EditSettings.EditItem layer;
        public final float scale;

        public AccessoryLayerRenderer(EditSettings.EditItem layer, float scale) {
            this.layer = layer;
            this.scale = scale;
        }

        /**
         * Skips layers that are inactive or have no transform. For layers that are not dirty, the
         * transform's scale is multiplied by finalScale in place before drawing; for example, 0.5
         * with finalScale 3.0 becomes 1.5. Because the multiplication changes the layer itself,
         * each call compounds it.
         */
        public static void drawAccessoryLayer(Bitmap original, EditSettings.EditItem layer, float finalScale, Bitmap mask) {
            if (!EditSettings.isActive(layer) || layer.transform == null) {
                return;
            }

            if (!layer.dirty) {
                final UITransform transform = layer.transform;
                transform.setScale(transform.getScale() * finalScale);
            }
            AccessoryPreviewItem.drawAccessory(original, mask, layer);
        }
    }

    public static final class SingleLayerAccessoryRenderer extends AccessoryLayerRenderer {
        public final Bitmap mask;

        public SingleLayerAccessoryRenderer(EditSettings.EditItem layer, float finalScale, Bitmap mask) {
            super(layer, finalScale);
            this.mask = mask;
        }

        @Override
        public void applyToBitmap(Bitmap original) {
            AccessoryLayerRenderer.drawAccessoryLayer(original, layer, scale, mask);
        }
    }

    public static final class DualLayerAccessoryRenderer extends AccessoryLayerRenderer {
        public final EditSettings.EditItem underlyingLayer;
        public final EditSettings.EditItem topLayer;
        public final Bitmap underlyingMask;
        public final Bitmap topMask;

        /**
         * The base class receives the underlying layer, but applyToBitmap draws both layers, each
         * with its own mask.
         */
        public DualLayerAccessoryRenderer(EditSettings settings, float finalScale, Bitmap underlyingMask, Bitmap topMask) {
            super(settings.getUnderlyingLayer(), finalScale);
            underlyingLayer = settings.getUnderlyingLayer();
            topLayer = settings.getTopLayer();
            this.underlyingMask = underlyingMask;
            this.topMask = topMask;
        }

        @Override
        public void applyToBitmap(Bitmap original) {
            // The underlying layer is drawn first and the top layer over it.
            AccessoryLayerRenderer.drawAccessoryLayer(original, underlyingLayer, scale, underlyingMask);
            AccessoryLayerRenderer.drawAccessoryLayer(original, topLayer, scale, topMask);
        }
    }

    /**
     * Carries the outcome of a sample export. buffer is set only on success, and the listener
     * takes ownership of it.
     */
    public static final class ExportResult {
        public boolean success;
        public ImageBufferWrapper buffer;

        public ExportResult() {
        }
    }

    /**
     * Lets the shared finish code read a task's result buffers without knowing which task kind
     * produced them.
     */
    public interface ResultBufferProvider {
        ImageBufferWrapper getVenusBuffer();

        ImageBufferWrapper getAccessoryBuffer();
    }

    public BeautifierManager.SampleImageExportTask exportSampleImage(
            BeautifySetting beautifySetting,
            final String samplePath,
            TaskInfoListener listener
    ) {
        Log.warn("BeautifierManager", "onBeautifierSettingChange begin SampleImageExportTask");
        // Sample exports ask for the ViewEngine update and the effect render. The task is returned
        // so the caller can watch its progress.
        BeautifierTaskInfo taskInfo = BeautifierTaskInfo.newBuilder().withViewEngineUpdate().withRenderEffect().build();
        final BeautifierManager.SampleImageExportTask task = this.new SampleImageExportTask(taskInfo, samplePath, listener);
        task.executeOnExecutor(this.executor, new BeautifySetting[]{beautifySetting});
        return task;
    }

    public Observable<Integer> runBeautifierTask(BeautifySetting setting, BeautifierTaskInfo taskInfo) {
        // The task info keeps its own copy of the setting, taken before any task runs.
        String isExport = taskInfo.isExport() ? "BeautifierExportTask" : "BeautifierTask";
        Log.warn("BeautifierManager", "onBeautifierSettingChange begin " + isExport);

        taskInfo.setBeautifySetting(new BeautifySetting(setting));

        // Skip-apply tasks notify listeners right away on the calling thread and report 100
        // without queuing anything.
        if (taskInfo.isSkipApply()) {
            notifyTaskInfoListeners(taskInfo);
            return Observable.just(100);
        }

        final AbstractBeautifierTask task;
        // Export task infos get the full-resolution BeautifierExportTask; all others get the
        // preview BeautifierTask.
        if (!taskInfo.isExport()) {
            task = this.new BeautifierTask(taskInfo);
        } else {
            task = this.new BeautifierExportTask(taskInfo);
        }

        task.executeOnExecutor(this.executor, new BeautifySetting[] {setting});
        return task.getProgressObservable();
    }

    public void markRefreshPending() {
        pendingRefresh.set(true);
    }

    public ListenableFuture<BeautifierTaskInfo> submitBeautifierSettingForced(
            BeautifySetting setting
    ) {
        // Passes refreshBuffer true, so the task only notifies and skips rendering.
        return this.submitBeautifierSetting(setting, true);
    }

    public ListenableFuture<BeautifierTaskInfo> submitBeautifierWithoutWrapper(
            BeautifySetting setting
    ) {
        // No caller snapshot and no refresh, so the task renders normally from the session buffer.
        return this.submitBeautifierWithSnapshot(setting, false, null);
    }

    public ListenableFuture<BeautifierTaskInfo> submitBeautifierSetting(
            BeautifySetting setting,
            final boolean refreshBuffer
    ) {
        return this.submitBeautifierTask(setting, refreshBuffer, null);
    }

    public ListenableFuture<BeautifierTaskInfo> submitBeautifierTask(
            BeautifySetting setting,
            final boolean refreshBuffer,
            @Nullable final ImageBufferWrapper callerProvidedBuffer
    ) {
        // Preview tasks update ViewEngine, read the session buffer, render the effect and may
        // carry a caller buffer. refreshBuffer turns the submission into a notify-only task.
        BeautifierTaskInfo.BeautifierTaskInfoBuilder taskInfoBuilder = BeautifierTaskInfo.newBuilder()
            .withViewEngineUpdate()
            .withSessionBuffer()
            .withRenderEffect()
            .withSourceBuffer(callerProvidedBuffer);
        if (refreshBuffer) {
            taskInfoBuilder.withSkipApply();
        }
        return submitTask(setting, taskInfoBuilder);
    }

    public ListenableFuture<BeautifierTaskInfo> submitBeautifierWithSnapshot(
            BeautifySetting setting,
            final boolean refreshBuffer,
            @Nullable final ImageBufferWrapper callerProvidedSnapshot
    ) {
        BeautifierTaskInfo.BeautifierTaskInfoBuilder taskInfoBuilder = BeautifierTaskInfo.newBuilder()
            .withViewEngineUpdate()
            .withSessionBuffer()
            .withRenderEffect()
            .withSourceBuffer(callerProvidedSnapshot)
            // The snapshot is the task's full effect image, which its callers (the beard and taller rooms' copy, the
            // nested panels, the layer cover) read from the result.
            .fullAlphaEffect();

        BeautifySetting settingToSubmit;
        // With refresh, the task skips rendering, and the setting it carries is a copy with its
        // accessory layers reset. Without refresh, the caller's setting is passed as it is.
        if (refreshBuffer) {
            taskInfoBuilder.withSkipApply();
            settingToSubmit = new BeautifySetting(setting, false);
            settingToSubmit.accessorySetting.resetLayers();
        } else {
            settingToSubmit = setting;
        }
        return submitTask(settingToSubmit, taskInfoBuilder);
    }

    public final ListenableFuture<BeautifierTaskInfo> submitTask(
            BeautifySetting setting,
            BeautifierTaskInfo.BeautifierTaskInfoBuilder taskInfoBuilder) {
        // The listener is registered before runBeautifierTask, so a skip-apply notification, which
        // fires at once, still completes the future. It matches its own task info by identity and
        // unregisters on its first match.
        final SettableFuture<BeautifierTaskInfo> ret = SettableFuture.create();
        final BeautifierTaskInfo taskInfo = taskInfoBuilder.build();
        addTaskInfoListener(new TaskInfoListener() {
            @Override
            public void onTaskCompleted(BeautifierTaskInfo completedInfo) {
                if (completedInfo != taskInfo) {
                    return;
                }
                removeTaskInfoListener(this);
                ret.set(completedInfo);
            }
        });

        // The task runs on another copy of the setting, so later changes by the caller do not
        // reach the running task.
        final BeautifySetting setting2 = new BeautifySetting(setting, true);
        runBeautifierTask(setting2, taskInfo);
        return ret;
    }

    public final class ImageIdChangeTask extends AsyncTask<Long, Void, Void> {

        public ImageIdChangeTask() {
        }

        @Override
        public Void doInBackground(Long... params) {
            // Stores the new id, then resets Venus and frees its makeup buffer when either the old
            // or the new id passes its check. Buffers are released in every case.
            long oldImageId = imageId;
            imageId = params[0];
            if (ImageIdValidator.isValid(oldImageId) || ViewEngine.ImageIdCheck.isValid(imageId)) {
                VenusHelper.reset();
                venus.releaseMakeupBuffer();
            }
            releaseBuffersNow();
            return null;
        }
    }

    public final class VenusResetTask extends AsyncTask<Long, Void, Void> {

        public VenusResetTask() {
        }

        @Override
        public Void doInBackground(Long... params) {
            // Sets the id again and resets Venus when the id is valid. It runs after
            // ImageIdChangeTask on the same executor.
            imageId = params[0];
            if (ImageIdValidator.isValid(imageId) || ViewEngine.ImageIdCheck.isValid(imageId)) {
                VenusHelper.reset();
            }
            return null;
        }
    }

    public final class ReleaseBuffersTask extends AsyncTask<Long, Void, Void> {

        public ReleaseBuffersTask() {
        }

        @Override
        public Void doInBackground(Long... params) {
            // Runs releaseBuffersNow on the executor, after any render that is already queued.
            releaseBuffersNow();
            return null;
        }
    }

    /**
     * Changed only on the main thread, by BeautifierTask's pre and post execute.
     */
    public int activeTaskCount = 0;

    /**
     * Written under the manager monitor by tasks during apply. Read by doInBackground to skip
     * ViewEngine updates while an apply is running.
     */
    public boolean applying = false;

    /**
     * Full-resolution apply. It loads the large source, scales the preview face data by the ratio
     * between the large buffer and the preview source, and runs makeup, accessories and effect
     * into its own temporary buffers. onPostExecute releases those buffers after the result has
     * been copied into the task info.
     */
    public class BeautifierExportTask extends AbstractBeautifierTask {

        /**
         * Full-size copy of the input image. It serves as the blend source and is destroyed as
         * soon as the makeup call returns.
         */
        public ImageBufferWrapper originalBackup;
        public ImageBufferWrapper venusBuffer;
        public ImageBufferWrapper processedBuffer;
        public ImageBufferWrapper finalBuffer;
        /**
         * Set when rendering fails with an error that should be shown. onPostExecute then logs it
         * and shows the low-memory dialog.
         */
        public Throwable error;
        public final BeautifierTaskInfo taskInfo2;

        public BeautifierExportTask(BeautifierTaskInfo taskInfo) {
            super(taskInfo);
            // The same object as taskInfo, kept under a second name.
            this.taskInfo2 = taskInfo;
        }

        /**
         * Scale the faceRect by preview size to the faceRect by original size.
         */
        public final void scaleFaceRect(UIFaceRect faceRect) {
            long previewWidth = srcImageBuffer.getWidth();
            long previewHeight = srcImageBuffer.getHeight();
            long srcBufferWidth = originalBackup.getWidth();
            long srcBufferHeight = originalBackup.getHeight();
            // Example: a 1000x750 preview and a 4000x3000 original give 4.0 on both axes, so a
            // left edge of 250 becomes 1000. Each result is truncated by the int cast.
            float scaleX = (float) srcBufferWidth / previewWidth;
            float scaleY = (float) srcBufferHeight / previewHeight;

            faceRect.setLeft((int) (faceRect.getLeft() * scaleX));
            faceRect.setTop((int) (faceRect.getTop() * scaleY));
            faceRect.setRight((int) (faceRect.getRight() * scaleX));
            faceRect.setBottom((int) (faceRect.getBottom() * scaleY));
        }

        /**
         * Scale the UIFaceAlignmentData by preview size to the UIFaceAlignmentData by original size.
         */
        public final void scaleAlignmentData(UIFaceAlignmentData alignmentData) {
            long previewWidth = srcImageBuffer.getWidth();
            long previewHeight = srcImageBuffer.getHeight();
            long bufferWidth = originalBackup.getWidth();
            long bufferHeight = originalBackup.getHeight();
            // Uses the same preview and original sizes as scaleFaceRect, but leaves the point
            // mapping to FaceDataScaler.
            FaceDataScaler.scaleAlignmentDataByRect(alignmentData,
                                                    (int) previewWidth, (int) previewHeight,
                                                    (int) bufferWidth, (int) bufferHeight);
        }

        @Nullable
        public final UIEyebrow3dEditPoints scaleEyebrow3d(@Nullable UIEyebrow3dEditPoints eye3dPoints, float scaleX, float scaleY) {
            // Scales the six 3D eyebrow points in place and returns the same object. A null input
            // passes through.
            if (eye3dPoints == null) {
                return null;
            }

            eye3dPoints.getHeadPoint().setX(eye3dPoints.getHeadPoint().getX() * scaleX);
            eye3dPoints.getHeadPoint().setY(eye3dPoints.getHeadPoint().getY() * scaleY);
            eye3dPoints.getUpperMiddlePoint().setX(eye3dPoints.getUpperMiddlePoint().getX() * scaleX);
            eye3dPoints.getUpperMiddlePoint().setY(eye3dPoints.getUpperMiddlePoint().getY() * scaleY);
            eye3dPoints.getLowerMiddlePoint().setX(eye3dPoints.getLowerMiddlePoint().getX() * scaleX);
            eye3dPoints.getLowerMiddlePoint().setY(eye3dPoints.getLowerMiddlePoint().getY() * scaleY);
            eye3dPoints.getTailPoint().setX(eye3dPoints.getTailPoint().getX() * scaleX);
            eye3dPoints.getTailPoint().setY(eye3dPoints.getTailPoint().getY() * scaleY);
            eye3dPoints.getUpperPoint().setX(eye3dPoints.getUpperPoint().getX() * scaleX);
            eye3dPoints.getUpperPoint().setY(eye3dPoints.getUpperPoint().getY() * scaleY);
            eye3dPoints.getLowerPoint().setX(eye3dPoints.getLowerPoint().getX() * scaleX);
            eye3dPoints.getLowerPoint().setY(eye3dPoints.getLowerPoint().getY() * scaleY);
            return eye3dPoints;
        }

        public final UIFaceBrow scaleEyebrow(UIFaceBrow eyebrow, float scaleX, float scaleY) {
            // Scales the four brow points in place and returns the same object, so it can be used
            // inline as an argument.
            eyebrow.getHead().setX(eyebrow.getHead().getX() * scaleX);
            eyebrow.getHead().setY(eyebrow.getHead().getY() * scaleY);
            eyebrow.getTop().setX(eyebrow.getTop().getX() * scaleX);
            eyebrow.getTop().setY(eyebrow.getTop().getY() * scaleY);
            eyebrow.getTail().setX(eyebrow.getTail().getX() * scaleX);
            eyebrow.getTail().setY(eyebrow.getTail().getY() * scaleY);
            eyebrow.getBottom().setX(eyebrow.getBottom().getX() * scaleX);
            eyebrow.getBottom().setY(eyebrow.getBottom().getY() * scaleY);
            return eyebrow;
        }

        @Override
        public boolean applyEffect(final BeautifySetting settings) {
            boolean result = false;
            try {
                // The large-photo failure flag is set before any work. Only the success paths
                // clear it; OutOfMemoryError and the early false returns leave it set.
                PreferenceHelper.setApplyLargePhotoFailed();
                synchronized (BeautifierManager.this) {
                    applying = true;
                }
                // The preview source is needed for the scale ratios. It is loaded from the session
                // or original image if missing; if it is still null, the task ends with false.
                if (srcImageBuffer == null) {
                    final ImageBufferWrapper holder = getOriginalImage();
                    synchronized (BeautifierManager.this) {
                        if (holder != null) {
                            srcImageBuffer = holder;
                        }
                    }
                }
                if (srcImageBuffer == null) {
                    synchronized (BeautifierManager.this) {
                        applying = false;
                    }
                    return false;
                }
                if (originalBackup != null) {
                    originalBackup = null;
                }
                final long imageId = StatusManager.getSharedInstance().getImageId();
                final ImageBufferWrapper tmpOriginalBuffer;
                // A caller-supplied source is preferred. Otherwise the large-photo buffer file or
                // ViewEngine provides it.
                if (taskInfo2.getSourceBuffer() == null) {
                    tmpOriginalBuffer = loadImageBuffer(imageId);
                } else {
                    tmpOriginalBuffer = taskInfo2.getSourceBuffer();
                    Log.debug("BeautifierManager", "Apply large image: input photo: "
                            + tmpOriginalBuffer.getWidth() + "x" + tmpOriginalBuffer.getHeight());
                }
                if (tmpOriginalBuffer == null) {
                    synchronized (BeautifierManager.this) {
                        applying = false;
                    }
                    return false;
                }
                // The backup is copied before the source wrapper is destroyed, so the source can
                // be released at once.
                synchronized (BeautifierManager.this) {
                    originalBackup = new ImageBufferWrapper();
                    originalBackup.copyFrom(tmpOriginalBuffer);
                }
                try {
                    tmpOriginalBuffer.destroy();
                } catch (Throwable e) {
                    // Buffers of these image ids are owned by ViewEngine.
                    if (imageId == -20 || imageId == -14) {
                        Log.verboseWithThrowable("BeautifierManager", "imageBufferWrapper.destroy() error, imageId = "
                                + imageId + ", managed by ViewEngine is expected.", e);
                    } else {
                        Log.errorWithThrowable("BeautifierManager", "imageBufferWrapper.destroy() error, imageId = " + imageId, e);
                    }
                }

                // The previous makeup buffer is destroyed and the collector run before a new
                // full-size copy is allocated.
                synchronized (BeautifierManager.this) {
                    if (venusBuffer != null) {
                        venusBuffer.destroy();
                    }
                    MemoryDumper.collectGarbage();
                    venusBuffer = new ImageBufferWrapper();
                    venusBuffer.copyFrom(originalBackup);
                }
                final UIBoolVector faceDataAfterApply = settings.getPipelineSettings().getFaceDataFlags();
                Log.debug("BeautifierManager", "faceDataAfterApply has face rect=" + faceDataAfterApply.get(0)
                        + ", has face alignment data=" + faceDataAfterApply.get(1));
                // Face processing needs both the face rectangle flag and the alignment flag.
                // Without them, only the effect is rendered onto venusBuffer, and the result
                // provider falls back to that buffer.
                boolean isGetFace = faceDataAfterApply.get(0) && faceDataAfterApply.get(1);
                if (!isGetFace) {
                    Log.debug("BeautifierManager", "No face process, only apply background.");
                    if (taskInfo.needRenderEffect()) {
                        renderEffect(venusBuffer, settings);
                    }
                    synchronized (BeautifierManager.this) {
                        applying = false;
                    }
                    MemoryDumper.collectGarbage();
                    PreferenceHelper.clearApplyLargePhotoFailed();
                    return true;
                }

                long previewWidth = srcImageBuffer.getWidth();
                long previewHeight = srcImageBuffer.getHeight();
                long srcBufferWidth = venusBuffer.getWidth();
                long srcBufferHeight = venusBuffer.getHeight();

                // Example: a 1000-wide preview against a 4000-wide buffer gives scaleX 4.0. The
                // same factors scale the eyebrows and the wig, and scaleX becomes the finalScale
                // passed to renderAccessories.
                float scaleX = (float) srcBufferWidth / previewWidth;
                float scaleY = (float) srcBufferHeight / previewHeight;

                // The background is blended at full size, from the backup into venusBuffer.
                if (settings.backgroundSetting.hasBackgroundInfo()) {
                    settings.backgroundSetting.blendMask(originalBackup.getImageBuffer(), venusBuffer.getImageBuffer(), (int) srcBufferWidth, (int) srcBufferHeight);
                }

                final CImageBuffer srcBuffer = venusBuffer.getImageBuffer();

                // Scaled copies are made so the original rectangle stays available for
                // renderAccessories, which gets the preview rectangle together with scaleX.
                final UIFaceAlignmentData alignmentDataOrigin = settings.getFaceAlignmentData();
                final UIFaceAlignmentData alignmentDataScale = new UIFaceAlignmentData(alignmentDataOrigin);
                scaleAlignmentData(alignmentDataScale);

                final UIFaceRect faceRectOrigin = settings.getFaceRect();
                final UIFaceRect faceRectScale = new UIFaceRect(faceRectOrigin);
                scaleFaceRect(faceRectScale);

                settings.setFaceData(faceRectScale,
                                alignmentDataScale,
                                scaleEyebrow3d(settings.getLeftEyebrow3dPoints(), scaleX, scaleY),
                                scaleEyebrow3d(settings.getRightEyebrow3dPoints(), scaleX, scaleY)
                );

                if (settings.hasReshape()) {
                    settings.setReshape(
                            settings.getFaceReshape(),
                            settings.getChinReshape(),
                            settings.getNoseSize(),
                            settings.getEyeEnlarge(),
                            settings.getLipPlumperFullness());
                }

                if (settings.hasWig()) {
                    final UITransform scaledWigTransform = new UITransform();
                    settings.refreshWigTransform();
                    settings.t3(scaledWigTransform);
                    // Only scaleX is applied to the wig, as a single uniform factor.
                    scaledWigTransform.setScale(scaledWigTransform.getScale() * scaleX);
                    settings.r1(scaledWigTransform);
                }

                if (settings.hasEyebrows()) {
                    final UIFaceBrow leftBrowDefault = new UIFaceBrow();
                    final UIFaceBrow rightBrowDefault = new UIFaceBrow();
                    settings.d3(leftBrowDefault, rightBrowDefault);
                    settings.N(scaleEyebrow(leftBrowDefault, scaleX, scaleY), scaleEyebrow(rightBrowDefault, scaleX, scaleY));
                }

                // Native makeup memory and the preview buffers are freed before the full-size
                // output buffer is allocated. releaseBuffersNow also drops the preview source
                // reference, so the next preview task loads it again.
                venus.releaseMakeupBuffer();
                if (settings.hasPeltaRel()) {
                    VenusHelper.getInstance().setPeltaRelSize((int) srcBufferWidth, (int) srcBufferHeight);
                }
                synchronized (BeautifierManager.this) {
                    releaseBuffersNow();
                    if (processedBuffer != null) {
                        processedBuffer.destroy();
                    }
                    MemoryDumper.collectGarbage();
                    processedBuffer = new ImageBufferWrapper();
                    processedBuffer.copyFrom(venusBuffer);
                }
                final CImageBuffer dstImageBuffer = processedBuffer.getImageBuffer();
                resetProgressPolling();
                // Full-size makeup from venusBuffer into processedBuffer, given the face metadata
                // stored in the session for this image.
                result = venus.getMakeupImage(srcBuffer, dstImageBuffer, settings.getPipelineSettings(),
                        getFaceMetadata(imageId));

                stopProgressPolling();
                venus.releaseMakeupBuffer();
                if (originalBackup != null) {
                    originalBackup.destroy();
                    originalBackup = null;
                }

                // The final buffer is copied from the makeup output, and processedBuffer is then
                // destroyed and set to null. getResultBuffers therefore reaches finalBuffer for
                // accessories and venusBuffer for the makeup result.
                synchronized (BeautifierManager.this) {
                    if (finalBuffer != null) {
                        finalBuffer.destroy();
                    }
                    finalBuffer = new ImageBufferWrapper();
                    finalBuffer.copyFrom(processedBuffer);
                }
                if (processedBuffer != null) {
                    processedBuffer.destroy();
                    processedBuffer = null;
                }
                // Accessory layers that are not dirty get their transforms scaled by scaleX, which
                // brings preview-space placements up to full size.
                renderAccessories(finalBuffer, settings, faceRectOrigin, scaleX);
                ReshapeIntensityUnit.setFromDataEditor(settings);

                if (settings.hasPeltaRel()) {
                    VenusHelper.getInstance().releasePeltaRel()
                            .subscribe(Functions.emptyConsumer(), com.pf.common.rx.ErrorHandler.DEFAULT);
                }

                if (taskInfo.needRenderEffect()) {
                    renderEffect(finalBuffer, settings);
                }
            } catch (OutOfMemoryError e) {
                error = e;
                return false;
            } catch (Throwable e) {
                if (taskInfo2.shouldReportError()) {
                    error = e;
                    return false;
                }
            } finally {
                stopProgressPolling();
                completeProgress();
                synchronized (BeautifierManager.this) {
                    applying = false;
                }
            }

            MemoryDumper.collectGarbage();
            PreferenceHelper.clearApplyLargePhotoFailed();
            return result;
        }

        public UIFaceMetadataVector getFaceMetadata(long imageId) {
            // Collects the metadata of every face in the image's session and skips faces that have
            // none.
            SessionManager session = StatusManager.getSharedInstance().getOrCreateSession(imageId);
            ImageStateInfo imageStateInfo = session.getImageStateInfo();
            UIFaceMetadataVector vector = new UIFaceMetadataVector();
            for (FaceData faceData : imageStateInfo.getFaces()) {
                UIFaceMetadata faceMetadata = faceData.getMetadata();
                if (faceMetadata == null) {
                    continue;
                }

                vector.add(faceMetadata);
            }
            return vector;
        }

        public final ImageBufferWrapper loadImageBuffer(long imageId) {
            // Prefers the buffer file in the large-photo folder for this session. Otherwise it
            // asks ViewEngine: the current buffer for these two ids, the original buffer for any
            // other id.
            SessionManager session = StatusManager.getSharedInstance().getOrCreateSession(imageId);
            ImageStateInfo imageStateInfo = session.getImageStateInfo();
            String sessionStorePath = imageStateInfo != null ? StatusManager.getLargePhotoPath() + "/" + imageStateInfo.getBufferFileName() : "";
            File largeBufferFile = new File(sessionStorePath);
            if (largeBufferFile.exists() && largeBufferFile.isFile()) {
                return ImageBufferHelper.loadImageBuffer(sessionStorePath, false);
            }

            if (imageId == -20 || imageId == -14) {
                return ViewEngine.getInstance().getImageBuffer(imageId);
            } else {
                return ViewEngine.getInstance().getOriginalBuffer(imageId);
            }
        }

        @Override
        public ResultBufferProvider getResultBuffers() {
            return new ResultBufferProvider() {
                @Override
                public ImageBufferWrapper getVenusBuffer() {
                    // Falls back to venusBuffer once processedBuffer has been set to null, or when
                    // no face was processed.
                    return processedBuffer != null ? processedBuffer : venusBuffer;
                }

                @Override
                public ImageBufferWrapper getAccessoryBuffer() {
                    return finalBuffer != null ? finalBuffer : (processedBuffer != null ? processedBuffer : venusBuffer);
                }
            };
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Runs on the main thread after doInBackground has filled the result buffer. The
            // temporary buffers are destroyed before listeners are notified.
            if (error != null) {
                Log.errorWithThrowable("BeautifierManager", "BeautifierExportTask", error);
                showMemoryLowDialog();
            }
            releaseTempBuffers();
            super.onPostExecute(result);
        }

        @MainThread
        public final void showMemoryLowDialog() {
            // The dialog is shown only when an edit screen activity is available.
            Activity activity = Globals.getInstance().getActivity(Globals.ActivityType.EditView);
            if (activity != null) {
                new AlertDialog.ThemedBuilder(activity)
                        .setNoTitleStyle()
                        .setPositiveButton(R.string.dialog_Ok, null)
                        .setMessage(R.string.memory_low_cannot_apply)
                        .show();
            }
        }

        public final void releaseTempBuffers() {
            // Destroys each temporary buffer that is not null. The fields keep their references
            // afterwards.
            for (ImageBufferWrapper item : Arrays.asList(originalBackup, processedBuffer, finalBuffer, venusBuffer)) {
                if (item != null) {
                    item.destroy();
                }
            }
        }
    }

    @WorkerThread
    public final void releaseBuffersNow() {
        // Runs under the manager lock so that no task swaps these fields in the middle. The source
        // reference is dropped without releasing its buffer, while the makeup and accessory
        // buffers are released and set to null. dstBackgroundImageBuffer is not changed.
        synchronized (this) {
            if (srcImageBuffer != null) {
                srcImageBuffer = null;
            }
            if (dstVenusImageBuffer != null) {
                dstVenusImageBuffer.release();
                dstVenusImageBuffer = null;
            }
            if (dstAccessoryImageBuffer != null) {
                dstAccessoryImageBuffer.release();
                dstAccessoryImageBuffer = null;
            }
        }
    }
}
