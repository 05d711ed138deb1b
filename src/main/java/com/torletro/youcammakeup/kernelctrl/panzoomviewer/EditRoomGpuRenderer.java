/*
 * Renders an edit-room image through a swappable GPU filter on a GLSurfaceView and takes filtered
 * snapshots of images. Callers on other threads do not touch GL directly: texture uploads,
 * texture-coordinate updates, filter parameter changes and view settings are queued as tasks, and
 * drawFrame runs them on the GL thread before drawing. Each frame clears to the view background
 * color, draws the current image texture through the filter, then signals the draw listener and
 * completes any pending render future. Snapshot paths build temporary filters from a beautify
 * setting, render once into an ImageBufferWrapper, and destroy those filters afterwards.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.NonNull;

import com.pf.common.AppContext;
import app.makeup.edit.BackgroundSetting;
import app.makeup.edit.EffectSetting;
import texture.TextureCoords;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.Rotation;
import com.torletro.clgpuimage.TextureLoader;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import threading.ThreadChecks;
import validation.Preconditions2;

public final class EditRoomGpuRenderer implements GLSurfaceView.Renderer {
    /**
     * The raw texture id of the current image, -1 when there is none.
     */
    public int imageTextureId = -1;
    /**
     * When non-null, drawFrame also waits on glFinish and completes renderFuture; with no listener
     * the render future is left pending.
     */
    public volatile DrawListener drawListener;
    public final AtomicReference<BaseGpuFilter> filter;
    /**
     * Filled by queueOnDraw and run on the GL thread at the start of each frame, before the image
     * is drawn.
     */
    public final Queue<Runnable> preDrawTasks;
    public final Queue<Runnable> postDrawTasks;

    // Vertex buffer for render image texture.
    public final FloatBuffer vertexBuffer;
    // Texture buffer for render image texture.
    public final FloatBuffer textureBuffer;

    // Output size passed to the filter.
    public volatile int outputWidth;
    public volatile int outputHeight;

    public volatile int surfaceWidth;
    public volatile int surfaceHeight;

    public volatile int imageWidth;
    public volatile int imageHeight;

    // Clear color taken from the edit view background color.
    public final float[] clearColor;

    /**
     * The scale type is pushed to the filter in the constructor and again by applyFilterParams.
     */
    public final GPUImage.ScaleType scaleType = GPUImage.ScaleType.MANUALLY;

    public GLImageView.ViewSettings viewSettings;

    public volatile Rotation rotation;
    public volatile boolean flipHorizontal;
    public volatile boolean flipVertical;

    /**
     * Full-viewport quad in clip space, corners ordered top-left, top-right, bottom-left,
     * bottom-right.
     */
    public static final float quadVertices[] = {
            -1.0f, 1.0f,
             1.0f, 1.0f,
            -1.0f, -1.0f,
             1.0f, -1.0f
    };

    /**
     * These snapshot buffers are kept apart from the view buffers, so snapshots always use the
     * default texture coordinates and ignore the flip flags.
     */
    public final FloatBuffer snapshotVertexBuffer;
    public final FloatBuffer snapshotTextureBuffer;

    /**
     * Completed after the next frame that has a draw listener, or failed when setImageBitmapNow
     * replaces it with another image's future.
     */
    public volatile SettableFuture<Void> renderFuture = null;

    public EditRoomGpuRenderer(@NonNull BaseGpuFilter filter) {
        // Only RGB is taken from the color; the alpha in clearColor stays 0.
        int color = AppContext.getContext().getResources().getColor(R.color.edit_view_background);
        clearColor = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        clearColor[0] = Color.red(color) / 255f;
        clearColor[1] = Color.green(color) / 255f;
        clearColor[2] = Color.blue(color) / 255f;
        this.filter = new AtomicReference<>();
        this.filter.set(filter);
        this.filter.get().setScaleType(scaleType);
        // At this point outputWidth and outputHeight are still 0, so the filter starts with a zero
        // output size until onSurfaceChanged runs.
        this.filter.get().onOutputSizeChanged(outputWidth, outputHeight);
        preDrawTasks = new ConcurrentLinkedQueue<>();
        postDrawTasks = new ConcurrentLinkedQueue<>();

        vertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(quadVertices).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // This only queues updateTextureCoords, so textureBuffer stays unfilled until the first
        // frame drains the queue or onSurfaceChanged fills it directly.
        setRotationAndFlip(Rotation.NORMAL, false, false);

        snapshotVertexBuffer = ByteBuffer.allocateDirect(quadVertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        snapshotVertexBuffer.put(quadVertices).position(0);
        snapshotTextureBuffer = ByteBuffer.allocateDirect(TextureCoords.DEFAULT_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        snapshotTextureBuffer.put(TextureCoords.DEFAULT_COORDS).position(0);
    }

    /**
     * Uploads a bitmap to a texture; a bitmap with an odd width is first scaled one pixel wider.
     *
     * @param textureId id of the texture to be loaded
     * @param bitmap Android bitmap which will provide the pixels data.
     * @param recycle whether to recycle the bitmap once the texture is loaded.
     * @return the texture id
     */
    public static int createTextureFromBitmap(int textureId, Bitmap bitmap, boolean recycle) {
        Bitmap scale = null;
        // Odd widths are widened by one pixel, for example 101 becomes 102, and the scaled copy is
        // uploaded instead.
        if (bitmap.getWidth() % 2 == 1) {
            scale = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false);
        }
        int newTextureId = TextureLoader.loadTexture(scale != null ? scale : bitmap, textureId, recycle);
        // The scaled copy is always recycled here; the caller's bitmap is recycled here only when
        // a copy was made, otherwise the recycle flag goes to TextureLoader with the original.
        if (scale != null) {
            scale.recycle();
            if (recycle)
                bitmap.recycle();
        }
        return newTextureId;
    }

    public static void drainQueue(Queue<Runnable> queue) {
        Runnable every;
        // Polls until the queue is empty, so a task that queues another task during the drain also
        // has it run in the same pass.
        while ((every = queue.poll()) != null) {
            every.run();
        }
    }

    public void setImageBuffer(final Buffer buffer, final int w, final int h) {
        if (buffer == null) {
            return;
        }
        // The upload is deferred to the GL thread; a null buffer is dropped without queuing
        // anything.
        queueOnDraw(() -> setImageBufferNow(buffer, w, h));
    }

    public void setDrawListener(DrawListener drawListener) {
        this.drawListener = drawListener;
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        // The rotation is stored first so the queued coordinate update runs after it is set.
        queueOnDraw(this::updateTextureCoords);
    }

    public void setRotationAndFlip(final Rotation rotation, final boolean horizontalFlip, final boolean verticalFlip) {
        // The flip flags must be set before setRotation queues updateTextureCoords, which reads
        // them.
        this.flipHorizontal = horizontalFlip;
        this.flipVertical = verticalFlip;
        setRotation(rotation);
    }

    public ImageBufferWrapper captureImage() {
        if (imageTextureId == -1)
            throw new IllegalStateException("text id is no image!");
        // Requires the current filter to be a PanZoomRenderer, otherwise the cast throws.
        ImageBufferWrapper wrapper = ((PanZoomRenderer)(filter.get())).renderTexture(imageTextureId, vertexBuffer, textureBuffer);
        return wrapper;
    }

    // this method needs run on worker thread
    public void loadBitmapTexture(Bitmap bitmap, ImageLoader.LoadOptions request) {
        // The texture is created and deleted within this call, and the snapshot is taken here too,
        // not on the draw queue.
        ThreadChecks.assertWorkerThread();

        Preconditions2.checkNotNull(request.result);

        // Passing -1 asks for a new texture instead of reusing one, and true lets the bitmap be
        // recycled after upload; a result of -1 is taken as failure.
        int textureId = createTextureFromBitmap(-1, bitmap, true);
        if (textureId == -1) {
            request.result.setException(new IllegalStateException("load image texture failed."));
            return;
        }

        final ImageBufferWrapper wrapper = applyFiltersAndSnapshot(textureId, request);
        // Completes the future with the snapshot taken from the loaded texture.
        request.result.set(wrapper);

        // The temporary texture exists only to produce the snapshot, so it is deleted once the
        // future has its result.
        int[] textureIds = new int[]{textureId};
        GLES20.glDeleteTextures(1, textureIds, 0);
    }

    /**
     * Must be called on the OpenGL thread.
     */
    public ImageBufferWrapper snapShotWithFilters(final int textureId, Iterable<BaseGpuFilter> filters) {
        Log.w("EditRoomGPUImageRenderer", "snapShotWithFilters with textureId=" + textureId);
        return ((PanZoomRenderer)(filter.get())).renderSnapshotWithFilters(textureId, snapshotVertexBuffer, snapshotTextureBuffer, filters);
    }

    public void updateTextureCoords() {
        // The coordinates are always computed for Rotation.NORMAL; only the two flip flags change
        // them.
        float[] textureCoords = TextureCoords.getRotation(Rotation.NORMAL, flipHorizontal, flipVertical);

        // clear() resets position and limit so put starts at index 0, and position(0) rewinds for
        // reading.
        vertexBuffer.clear();
        vertexBuffer.put(quadVertices).position(0);

        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
    }

    public void scheduleFilterUpdate() {
        queueOnDraw(this::applyFilterParams);
    }

    public ImageBufferWrapper applyFiltersAndSnapshot(final int textureId, ImageLoader.LoadOptions request) {
        ((PanZoomRenderer)(filter.get())).clearFilters();
        Iterable<BaseGpuFilter> filters = collectFilters(request.beautifySetting);

        // Every filter is initialized and sized to the current imageWidth and imageHeight before
        // rendering; a BeautyPipeline also gets the crop rectangles as its regions.
        for (BaseGpuFilter f : filters) {
            f.onInit();
            f.onOutputSizeChanged(imageWidth, imageHeight);
            if (f instanceof BeautyPipeline) {
                BeautyPipeline filter = (BeautyPipeline) f;
                filter.setFrameSize(imageWidth, imageHeight);
                filter.setRotation(Rotation.NORMAL);
                filter.setAdjustment(0, false);
                filter.setRegions(request.cropRects);
            } else if (f instanceof GPUImageBackgroundFilter) {
                // Reached only for a filter created from a non-null backgroundSetting, so the
                // chained access does not hit a null setting.
                PanZoomRenderer.applyBackgroundBitmaps(f, request.beautifySetting.backgroundSetting);
            }
        }
        final ImageBufferWrapper wrapper = snapShotWithFilters(textureId, filters);
        // Filters are destroyed only after the snapshot is done; they are created for this one
        // render.
        for (BaseGpuFilter f : filters) {
            f.onDestroy();
        }
        return wrapper;
    }

    public void queueDeleteTexture() {
        queueOnDraw(this::deleteTexture);
    }

    public void deleteTexture() {
        // Deletes whichever id is current, then marks the renderer as having no image so drawFrame
        // skips drawing.
        int[] textureIds = new int[]{imageTextureId};
        GLES20.glDeleteTextures(1, textureIds, 0);
        imageTextureId = -1;
    }

    public GLImageView.ViewSettings getViewSettings() {
        return viewSettings;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The output size follows the surface size.
        surfaceWidth = width;
        surfaceHeight = height;
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.get().onOutputSizeChanged(surfaceWidth, surfaceHeight);
        filter.get().onOutputSizeChanged(outputWidth, outputHeight);
        // Called directly because this already runs on the GL thread.
        updateTextureCoords();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // onSurfaceCreated runs when a new GL context is made, so any earlier texture id is
        // dropped instead of being reused.
        resetImageTexture();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.get().onInit();
    }

    public void setImageBufferNow(Buffer buffer, int width, int height) {
        // Passing the current id lets TextureLoader reuse the existing texture; the returned id
        // replaces it.
        imageTextureId = TextureLoader.createTextureFromBuffer(buffer, width, height, imageTextureId);
        imageWidth = width;
        imageHeight = height;
        updateTextureCoords();
    }

    public interface DrawListener {
        void afterDraw();

        void beforeDraw();
    }

    /**
     * Builds at most two filters, background first and effect second; a null settings object gives
     * an empty list, and a setting whose createFilter returns null adds a plain BaseGpuFilter
     * instead.
     */
    public Iterable<BaseGpuFilter> collectFilters(BeautifySetting ct) {
        List<BaseGpuFilter> list = new ArrayList<>();
        if (ct != null) {
            BackgroundSetting background = ct.backgroundSetting;
            if (background != null) {
                BaseGpuFilter filter = background.createFilter();
                list.add(filter == null ? new BaseGpuFilter() : filter);
            }
            EffectSetting effect = ct.effectSetting;
            if (effect != null) {
                BaseGpuFilter filter = effect.createFilter(false);
                list.add(filter == null ? new BaseGpuFilter() : filter);
            }
        }
        return list;
    }

    public void applyFilterParams() {
        // setFilter only swaps the reference, so this task pushes the scale type and sizes to
        // whatever filter is current.
        filter.get().setScaleType(scaleType);
        filter.get().onOutputSizeChanged(surfaceWidth, surfaceHeight);
        filter.get().onOutputSizeChanged(outputWidth, outputHeight);
    }

    public void setImageBitmapNow(boolean isRecycle, Bitmap bitmap, ImageLoader.LoadOptions request) {

        // With an EmptyPanZoomFilter nothing is uploaded, but the bitmap is still recycled when
        // asked so it is not left behind.
        if (filter.get() instanceof EmptyPanZoomFilter) {
            if (isRecycle) {
                bitmap.recycle();
            }
            return;
        }

        Bitmap scale = null;
        if (bitmap.getWidth() % 2 == 1) {
            scale = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false);
        }
        // The image size keeps the bitmap's own width, so a 101-wide bitmap is recorded as 101
        // even though its texture is 102 wide.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        imageTextureId = TextureLoader.loadTexture(scale != null ? scale : bitmap, imageTextureId, isRecycle);
        if (scale != null) {
            scale.recycle();
            if (isRecycle)
                bitmap.recycle();
        }
        Log.w("EditRoomGPUImageRenderer", "setImageBitmap image textureId=" + imageTextureId +
                ", bitmap width=" + imageWidth + ", bitmap height=" + imageHeight);
        updateTextureCoords();
        // A snapshot is taken only when the request carries a result future; it renders the
        // texture just uploaded.
        if (request.result != null) {
            final ImageBufferWrapper wrapper = applyFiltersAndSnapshot(imageTextureId, request);
            request.result.set(wrapper);
        }
        // A render future still pending from the previous image is failed before the new request's
        // future replaces it.
        if (this.renderFuture != null) {
            this.renderFuture.setException(new IllegalStateException("Image been replaced before render!"));
            this.renderFuture = null;
        }
        this.renderFuture = request.renderFuture;
    }

    public void setViewSettings(GLImageView.ViewSettings viewSettings) {
        this.viewSettings = viewSettings;
    }

    /**
     * Draws the scene.
     */
    public void drawFrame() {
        // Clearing comes before beforeDraw and the task drain, so queued uploads in this frame
        // draw onto a cleared surface.
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (drawListener != null) {
            drawListener.beforeDraw();
        }
        drainQueue(preDrawTasks);

        // Until an image texture exists, a frame shows only the clear color.
        if (imageTextureId != -1) {
            filter.get().onDraw(imageTextureId, vertexBuffer, textureBuffer);
        }

        drainQueue(postDrawTasks);

        if (drawListener != null) {
            // glFinish waits until the GPU has finished the frame before the render future is
            // completed and afterDraw runs.
            GLES20.glFinish();
            if (this.renderFuture != null) {
                this.renderFuture.set(null);
            }
            drawListener.afterDraw();
        }
    }

    public void resetImageTexture() {
        imageTextureId = -1;
    }

    public void clearPendingTasks() {
        // The pending tasks are run, not discarded, and on the calling thread.
        drainQueue(preDrawTasks);
        drainQueue(postDrawTasks);
    }

    public void queueOnDraw(final Runnable runnable) {
        preDrawTasks.add(runnable);
    }

    public void setFilter(@NonNull final BaseGpuFilter filter) {
        // The new filter is not initialized or sized here; applyFilterParams does the sizing when
        // queued through scheduleFilterUpdate.
        this.filter.set(filter);
    }

    public void setImageBitmap(final Bitmap bitmap, ImageLoader.LoadOptions request) {
        setImageBitmapAndRecycle(bitmap, request, true);
    }

    public void setImageBitmapAndRecycle(final Bitmap bitmap, ImageLoader.LoadOptions request, final boolean recycle) {
        // A null bitmap is ignored; the request itself is read and must not be null.
        if (bitmap == null) {
            return;
        }
        if (request.result != null) {
            Log.w("EditRoomGPUImageRenderer", "before runOnDraw setImageBitmap with snap shot");
        }

        queueOnDraw(() -> setImageBitmapNow(recycle, bitmap, request));
    }

    public void scheduleViewSettings(GLImageView.ViewSettings viewSettings) {
        // The settings are copied so later changes by the caller do not reach the queued task.
        GLImageView.ViewSettings settings = new GLImageView.ViewSettings(viewSettings);
        queueOnDraw(() -> setViewSettings(settings));
    }
}
