package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import androidx.annotation.Nullable;

import animation.AnimationExporter;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.youperfect.kernelctrl.gpuimage.OffscreenFrameBuffer;
import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import io.reactivex.Single;

/**
 * Renders the layer editor's objects. A frame runs the queued GL tasks, initializes new objects,
 * then draws into an offscreen buffer (its texture is what each layer blends over): the
 * background, the layers in list order under the view transform (zoom and pan) and the layer
 * transform, front objects (the watermark), the control object (selection frame), then focused
 * overlays; the buffer is then copied to the target bound on entry (the view, or an export
 * framebuffer). World space is y up; the shorter side of the view spans -1..1.
 */
public class BaseRenderer implements GLSurfaceView.Renderer {

    /**
     * Set for renderers that draw into an export framebuffer rather than a view.
     */
    public boolean exportMode;

    /**
     * Set once the view's GL thread has made the surface: before its setRenderer the view has no
     * thread to ask for a frame, and it draws a first frame when the surface comes anyway.
     */
    private volatile boolean surfaceCreated;

    /** The animation export this renderer draws for, or null (the photo editor sets it). */
    @Nullable
    protected AnimationExporter exporter;

    protected final Queue<Runnable> runOnDrawQueue = new ConcurrentLinkedQueue<>();
    protected final List<BaseFilter> objects = new CopyOnWriteArrayList<>();
    @Nullable
    protected BaseFilter backgroundObject;
    /**
     * Projection of the view rect times the view's zoom and pan.
     */
    protected final float[] viewMatrix = new float[16];
    /**
     * The layers' own zoom and pan on top of the view (photo mode).
     */
    protected final float[] photoMatrix = new float[16];
    /**
     * Focused overlays on top of the view transform (identity: they follow the view).
     */
    protected final float[] overlayMatrix = new float[16];
    /**
     * Handed to every object's draw.
     */
    protected boolean flip;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * When set, only the background and focused overlays are drawn.
     */
    protected boolean backgroundOnly;
    @Nullable
    protected OffscreenFrameBuffer[] frameBuffers;
    /**
     * Where the layers draw their stencils.
     */
    @Nullable
    protected TextureFramebuffer stencilFramebuffer;
    protected final FloatBuffer cubeBuffer = GLUtility.createFloatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    protected final FloatBuffer textureBuffer = GLUtility.createFloatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    private final List<Runnable> afterInit = new ArrayList<>();
    private final RectF viewRect = new RectF(-1f, 1f, 1f, -1f);
    private float scale = 1f;
    private final PointF offset = new PointF();
    @Nullable
    private GLSurfaceView view;
    @Nullable
    private BaseGpuFilter outputFilter;

    public BaseRenderer() {
        Matrix.setIdentityM(photoMatrix, 0);
        Matrix.setIdentityM(overlayMatrix, 0);
        updateViewMatrix();
    }

    public void setView(@Nullable GLSurfaceView view) {
        this.view = view;
    }

    public void requestRender() {
        if (view != null && surfaceCreated) {
            view.requestRender();
        }
    }

    public void refresh() {
        requestRender();
    }

    public void addObject(BaseFilter object) {
        object.setRenderRequester(this::requestRender);
        objects.add(object);
        requestRender();
    }

    public void insertObject(int index, BaseFilter object) {
        object.setRenderRequester(this::requestRender);
        objects.add(Math.max(0, Math.min(index, objects.size())), object);
        requestRender();
    }

    /**
     * Frees the object's GL resources on the GL thread.
     */
    public void removeObject(BaseFilter object) {
        objects.remove(object);
        runOnGlThread(object::release);
    }

    /**
     * Moves a layer to the index it has among the view's count layers; the renderer's list holds
     * two objects before them (the background and the control object), so index counts from 2.
     * An index at or past count puts the layer last.
     */
    public void moveObject(BaseFilter object, int index, int count) {
        if (!objects.remove(object)) {
            return;
        }
        int target = index >= count ? objects.size() : Math.min(index + 2, objects.size());
        objects.add(target, object);
        requestRender();
    }

    public void moveToFront(BaseFilter object) {
        if (objects.remove(object)) {
            objects.add(object);
            requestRender();
        }
    }

    public void setBackgroundObject(@Nullable BaseFilter object) {
        backgroundObject = object;
    }

    /**
     * Runs the task on the GL thread before the next frame, and asks for that frame.
     */
    public void runOnGlThread(Runnable task) {
        runOnDrawQueue.add(task);
        requestRender();
    }

    /**
     * Runs the task once, on the GL thread, after the objects of the next frame are initialized.
     */
    public void runAfterInit(Runnable task) {
        synchronized (afterInit) {
            afterInit.add(task);
        }
    }

    /**
     * The view's zoom and pan: a world point p shows at scale * (p + offset).
     */
    public void setTransform(float scale, PointF offset) {
        this.scale = scale;
        this.offset.set(offset);
        updateViewMatrix();
    }

    /**
     * The layers' zoom and pan on top of the view transform.
     */
    public void setPhotoTransform(float scale, PointF offset) {
        Matrix.setIdentityM(photoMatrix, 0);
        Matrix.scaleM(photoMatrix, 0, scale, scale, 1f);
        Matrix.translateM(photoMatrix, 0, offset.x, offset.y, 0f);
    }

    /**
     * The world rect the output shows (top and bottom in either order).
     */
    public void setViewRect(RectF rect) {
        viewRect.set(rect);
        updateViewMatrix();
    }

    private void updateViewMatrix() {
        float[] projection = new float[16];
        Matrix.orthoM(projection, 0, viewRect.left, viewRect.right,
                Math.min(viewRect.top, viewRect.bottom), Math.max(viewRect.top, viewRect.bottom), -1f, 1f);
        float[] transform = new float[16];
        Matrix.setIdentityM(transform, 0);
        Matrix.scaleM(transform, 0, scale, scale, 1f);
        Matrix.translateM(transform, 0, offset.x, offset.y, 0f);
        Matrix.multiplyMM(viewMatrix, 0, projection, 0, transform, 0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        outputFilter = null;
        surfaceCreated = true;
    }

    /**
     * Sizes the output: the shorter side spans -1..1, then onSizeChanged makes the buffers.
     */
    @Override
    public void onSurfaceChanged(@Nullable GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        float ratio = height > 0 ? (float) width / height : 1f;
        if (ratio > 1f) {
            setViewRect(new RectF(-ratio, 1f, ratio, -1f));
        } else {
            setViewRect(new RectF(-1f, 1f / ratio, 1f, -1f / ratio));
        }
        onSizeChanged(width, height);
    }

    public void onSizeChanged(int width, int height) {
        releaseBuffers();
        frameBuffers = OffscreenFrameBuffer.createArray(1, width, height, true);
        stencilFramebuffer = new TextureFramebuffer(width, height);
    }

    /**
     * Binds the offscreen buffer at index with the output viewport; returns its texture.
     */
    public int bindFramebuffer(int index) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index].getFrameBufferId());
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        return frameBuffers[index].getTextureId();
    }

    @Override
    public void onDrawFrame(@Nullable GL10 gl) {
        Runnable task;
        while ((task = runOnDrawQueue.poll()) != null) {
            task.run();
        }
        for (BaseFilter object : objects) {
            if (!object.isInitialized()) {
                object.init(viewRect);
            }
        }
        List<Runnable> ready;
        synchronized (afterInit) {
            ready = new ArrayList<>(afterInit);
            afterInit.clear();
        }
        for (Runnable runnable : ready) {
            runnable.run();
        }
        if (frameBuffers == null || stencilFramebuffer == null) {
            return;
        }
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int texture = bindFramebuffer(0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        float[] layerMatrix = new float[16];
        Matrix.multiplyMM(layerMatrix, 0, viewMatrix, 0, photoMatrix, 0);
        BaseFilter background = backgroundObject;
        if (background != null) {
            background.draw(texture, viewMatrix, viewMatrix, flip, stencilFramebuffer);
        }
        if (!backgroundOnly) {
            List<BaseFilter> front = new ArrayList<>();
            BaseFilter control = null;
            for (BaseFilter object : objects) {
                if (object == background || object.isFocus()) {
                    continue;
                }
                if (object.isControl()) {
                    control = object;
                } else if (object.isFront()) {
                    front.add(object);
                } else {
                    object.draw(texture, viewMatrix, layerMatrix, flip, stencilFramebuffer);
                }
            }
            for (BaseFilter object : front) {
                object.draw(texture, viewMatrix, layerMatrix, flip, stencilFramebuffer);
            }
            if (control != null) {
                control.draw(texture, viewMatrix, layerMatrix, flip, stencilFramebuffer);
            }
        }
        float[] focusMatrix = new float[16];
        Matrix.multiplyMM(focusMatrix, 0, viewMatrix, 0, overlayMatrix, 0);
        for (BaseFilter object : objects) {
            if (object.isFocus()) {
                object.draw(texture, viewMatrix, focusMatrix, flip, stencilFramebuffer);
            }
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (outputFilter == null) {
            outputFilter = new BaseGpuFilter();
            outputFilter.init();
        }
        outputFilter.onDraw(texture, cubeBuffer, textureBuffer);
    }

    /**
     * Draws the layers (not the selection frame or focused overlays) at width x height showing the
     * given world rect, with no zoom or pan, on the GL thread; emits the picture.
     */
    public Single<Bitmap> renderToBitmap(int width, int height, RectF rect) {
        return Single.create(emitter -> runOnGlThread(() -> {
            BaseRenderer target = new BaseRenderer();
            target.exportMode = true;
            for (BaseFilter object : objects) {
                if (!object.isControl() && !object.isFocus()) {
                    target.objects.add(object);
                }
            }
            target.backgroundObject = backgroundObject;
            target.flip = flip;
            OffscreenFrameBuffer output = null;
            int[] bound = new int[1];
            int[] viewport = new int[4];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            try {
                output = new OffscreenFrameBuffer(width, height);
                target.onSurfaceChanged(null, width, height);
                target.setViewRect(rect);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFrameBufferId());
                target.onDrawFrame(null);
                IntBuffer pixels = IntBuffer.allocate(width * height);
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
                emitter.onSuccess(toBitmap(pixels.array(), width, height));
            } catch (Throwable t) {
                emitter.tryOnError(t);
            } finally {
                target.destroy();
                if (output != null) {
                    output.release();
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            }
        }));
    }

    /**
     * GL rows run bottom up in RGBA byte order; a bitmap's run top down in ARGB.
     */
    private static Bitmap toBitmap(int[] rgba, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int from = (height - 1 - y) * width;
            int to = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = rgba[from + x];
                int alphaGreen = pixel & 0xff00ff00;
                int red = pixel & 0xff;
                int blue = (pixel >> 16) & 0xff;
                argb[to + x] = alphaGreen | (red << 16) | blue;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private void releaseBuffers() {
        if (frameBuffers != null) {
            for (OffscreenFrameBuffer buffer : frameBuffers) {
                buffer.release();
            }
            frameBuffers = null;
        }
        if (stencilFramebuffer != null) {
            stencilFramebuffer.destroy();
            stencilFramebuffer = null;
        }
    }

    /**
     * Frees the renderer's own buffers on the GL thread; the objects are their owners'.
     */
    public void destroy() {
        releaseBuffers();
        if (outputFilter != null) {
            outputFilter.destroy();
            outputFilter = null;
        }
    }

    /**
     * The animation export the renderer draws for; null when none runs. (The parameter has no
     * nullability annotation, so PhotoExportRenderer.kt's non-null override matches it.)
     */
    public void setExporter(AnimationExporter exporter) {
        this.exporter = exporter;
    }
}
