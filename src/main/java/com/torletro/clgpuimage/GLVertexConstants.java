/*
 * Draws camera YUV frames or a still bitmap onto a GLSurfaceView through a replaceable filter.
 * Other threads hand work to the GL thread in two ways. runOnDraw and runAfterDraw add tasks to
 * queues that each draw drains. uploadFrame copies a frame's Y and UV planes into direct buffers
 * under frameLock. For the camera scale types, each draw uploads those planes to textures, renders
 * them offscreen at frame size with rotation and flip applied, and has the filter draw the result
 * into a screen viewport chosen by the scale type; otherwise the filter draws the texture set by
 * setBitmap. onSurfaceCreated and onSurfaceChanged must run before drawing, since they init the
 * filter and offscreen renderer and record the view size used by the viewport maths.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import texture.TextureCoords;

public class GLVertexConstants implements GLSurfaceView.Renderer {
    /**
     * Used by create(); setFactory replaces it, and passing null restores DEFAULT.
     */
    private static RendererFactory factory = RendererFactory.DEFAULT;

    public interface RendererFactory {
        GLVertexConstants create(BaseGpuFilter filter);

        RendererFactory DEFAULT = new RendererFactory() {
            @Override
            public GLVertexConstants create(BaseGpuFilter filter) {
                return new GLVertexConstants(filter);
            }
        };
    }

    public interface TimestampListener {
        void onTimestamp(long timestamp);
    }

    /**
     * Told on the GL thread when the surface is ready, when a frame of the image has been drawn
     * and when the image's texture has been cleared.
     */
    public interface RenderListener {
        void onRendererReady();

        void onRendererCleared();

        void onRendererFrameDrawn(BaseGpuFilter filter);
    }

    /**
     * A YUV frame to render.
     */
    public static final class Frame {
        public static Frame.Builder newBuilder() {
            return new Frame.Builder();
        }

        /**
         * Holds the Y plane (width*height bytes) followed by the interleaved UV plane
         * (width*height/2 bytes), as uploadFrame reads it; a 640x480 frame needs at least 307200 +
         * 153600 = 460800 bytes.
         */
        public final byte[] data;
        public final int width, height;
        public final long timestamp;
        public final Object tag;

        private Frame(Frame.Builder builder) {
            data = Frame.Builder.getData(builder);
            width = Frame.Builder.getWidth(builder);
            height = Frame.Builder.getHeight(builder);
            timestamp = Frame.Builder.getTimestamp(builder);
            tag = Frame.Builder.getTag(builder);
        }

        /**
         * Returns the frame timestamp
         */
        public long getTimestamp() {
            return timestamp;
        }

        /**
         * Frame's constructor reads these fields through the static getters; timestamp stays -1
         * unless setTimestamp is called.
         */
        public static final class Builder {
            private byte[] data;
            private int width, height;
            private long timestamp = -1;
            private Object tag;

            public static byte[] getData(Frame.Builder builder) {
                return builder.data;
            }

            public Frame.Builder setData(byte[] data) {
                this.data = data;
                return this;
            }

            public static int getWidth(Frame.Builder builder) {
                return builder.width;
            }

            public Frame.Builder setWidth(int width) {
                this.width = width;
                return this;
            }

            public static int getHeight(Frame.Builder builder) {
                return builder.height;
            }

            public Frame.Builder setHeight(int height) {
                this.height = height;
                return this;
            }

            public static long getTimestamp(Frame.Builder builder) {
                return builder.timestamp;
            }

            public Frame.Builder setTimestamp(long timestamp) {
                this.timestamp = timestamp;
                return this;
            }

            public static Object getTag(Frame.Builder builder) {
                return builder.tag;
            }

            public Frame build() {
                return new Frame(this);
            }
        }
    }

    //uploadFrame傳入的callback函式
    public interface FrameCallback<T> {
        /**
         * Called on the GL thread before the {@link Frame} is rendered offscreen.
         */
        void onFrame(T frames);
    }

    public interface FrameObserver<T> {
        /**
         * Called on the GL thread after the {@link Frame} has been drawn.
         */
        void onFrameReady(T frames);

        /**
         * Called on the GL thread before the frame's planes are uploaded to textures.
         */
        void onFrameDone(T frames);
    }

    /**
     * Interface for fps listener
     */
    public interface FpsListener {
        void onFps(float fps);
    }

    /**
     * Core logic for tracking FPS
     */
    protected static class FpsTracker {
        /**
         * Shared do-nothing tracker returned by create for a null listener, so tick can always be
         * called without a null check.
         */
        public static final FpsTracker NONE = new FpsTracker();

        public static FpsTracker create(final FpsListener listener) {
            return listener != null ? new FpsCounter(listener) : NONE;
        }

        /**
         * Private, so the only instances are NONE and the nested FpsCounter.
         */
        private FpsTracker() {
        }

        public void tick() {
        }

        private static final class FpsCounter extends FpsTracker {
            private final FpsListener listener;
            /**
             * Nanosecond times of at most the last 10 timed ticks; the head is the start of the
             * measuring window.
             */
            private final Queue<Long> timestamps = new LinkedList<>();
            /**
             * Ticks to skip before timing starts; the third tick records the first timestamp and
             * reports nothing.
             */
            private int warmupFrames = 3;

            private FpsCounter(final FpsListener listener) {
                this.listener = listener;
            }

            @Override
            public void tick() {
                if (warmupFrames > 0) {
                    if (--warmupFrames == 0) {
                        // warm-up done, start timing
                        timestamps.add(System.nanoTime());
                    }
                    return;
                }
                final long t = System.nanoTime();
                // Ticks in the window over the time since its oldest stamp: with one stamp taken
                // 33 ms earlier this gives 1e9/3.3e7 ≈ 30.3 fps, and with 10 stamps spanning 300
                // ms it gives about 33.3 fps.
                listener.onFps((float) (timestamps.size() * 1e9 / (t - timestamps.peek())));
                // Dropping the oldest stamp keeps the window at 10, so the reading follows the
                // recent rate rather than the whole session.
                if (timestamps.size() == 10) {
                    timestamps.remove();
                }
                timestamps.add(t);
            }
        }
    }

    /* package */
    final FloatBuffer vertexBuffer;
    /* package */
    final FloatBuffer textureBuffer;

    /**
     * Full-view quad and default texture coordinates for the final screen pass; they are set only
     * here, since rotation and flip are already applied in the offscreen pass.
     */
    private final FloatBuffer displayVertexBuffer;
    private final FloatBuffer displayTextureBuffer;

    protected BaseGpuFilter filter;
    private final OffscreenRenderer offscreenRenderer;

    private EGLDisplay eglDisplay;
    private EGLSurface drawSurface, readSurface;
    protected EGLConfig eglConfig;
    private volatile GLSurfaceView surfaceView;

    /**
     * Tasks for the GL thread: preDrawQueue runs before each frame is drawn, postDrawQueue after
     * it.
     */
    private final Queue<Runnable> preDrawQueue, postDrawQueue;
    /**
     * Optional monitor held around each draw so outside code can keep rendering from overlapping
     * its own GL work; null means no lock.
     */
    private volatile Object renderLock;
    private volatile int viewWidth, viewHeight;
    /**
     * Direct copies of the latest frame's planes, written by uploadFrame and read by drawYuvFrame,
     * both under frameLock; yBuffer stays null until the first frame, and drawYuvFrame draws
     * nothing while it is.
     */
    private ByteBuffer yBuffer, uvBuffer;
    /**
     * One-shot callbacks for the latest uploaded frame; drawYuvFrame clears each one when it takes
     * it, and a newer uploadFrame overwrites any that have not yet run.
     */
    private Runnable frameCallback, readyCallback, doneCallback;
    protected int frameWidth, frameHeight;
    protected int imageWidth, imageHeight;
    protected Rotation rotation;
    private boolean flipHorizontal, flipVertical;

    /* package */
    final int[] screenViewport = new int[4];
    /**
     * Both arrays hold x, y, width, height: fboViewport covers the whole frame for the offscreen
     * pass, and screenViewport places the result inside the view.
     */
    final int[] fboViewport = new int[4];

    /**
     * Four 2D corners in triangle-strip order: top-left, top-right, bottom-left, bottom-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
    };

    private final Object surfaceLock = new Object();
    private final Object frameLock = new Object();
    /**
     * Texture the filter draws from: the bitmap texture, or the offscreen result in the camera
     * modes; -1 means there is none.
     */
    public int outputTexture = -1;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER;
    private volatile FpsTracker fpsTracker = FpsTracker.NONE;
    public EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    /**
     * Texture ids for the Y and UV planes, -1 while none exists; they are used only on the GL
     * thread.
     */
    private int yTexture = -1,
            uvTexture = -1;
    private final float[] clearColor = {0f, 0f, 0f, 0f};
    /**
     * Frame counter and last sample time for updateFps, which samples once every 5 frames.
     */
    private int frameCount = 0;
    private long lastFrameTime = 0;
    public float fps;
    private volatile RenderListener rendererListener;



    /* package */
    GLVertexConstants(final BaseGpuFilter filter) {
        // imageWidth and imageHeight are still 0 here, so the filter starts with a zero image
        // size.
        this.filter = filter;
        if (filter != null) {
            filter.setScaleType(scaleType);
            filter.setImageSize(imageWidth, imageHeight);
        }

        /// Use ConcurrentLinkedQueue since producer (e.g. replaceFilter) is from the UI thread
        /// and consumer is from GLThread.
        preDrawQueue = new ConcurrentLinkedQueue<Runnable>();
        postDrawQueue = new ConcurrentLinkedQueue<Runnable>();

        // Each float takes Float.SIZE = 32 bits, so the 8 quad floats need 32 bytes; native order
        // is used because GL reads the buffer directly.
        vertexBuffer = ByteBuffer.allocateDirect((VERTEX_COORDS.length * Float.SIZE) / 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);

        textureBuffer = ByteBuffer.allocateDirect((TextureCoords.DEFAULT_COORDS.length * Float.SIZE) / 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // This queues the first updateVertexBuffers, so textureBuffer is filled on the GL thread
        // at the first draw; it relies on preDrawQueue being created above.
        setRotationAndFlip(Rotation.NORMAL, false, false);

        //-----Init offscreenRenderer------
        offscreenRenderer = new OffscreenRenderer();

        //------Initial for 2D----
        displayVertexBuffer = ByteBuffer.allocateDirect((VERTEX_COORDS.length * Float.SIZE) / 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        displayVertexBuffer.put(VERTEX_COORDS).position(0);

        displayTextureBuffer = ByteBuffer.allocateDirect((TextureCoords.DEFAULT_COORDS.length * Float.SIZE) / 8)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        displayTextureBuffer.put(TextureCoords.DEFAULT_COORDS).position(0);
    }

    public static GLVertexConstants create(final BaseGpuFilter filter) {
        return factory.create(filter);
    }

    public static synchronized void setFactory(RendererFactory factory) {
        GLVertexConstants.factory = factory != null ? factory : RendererFactory.DEFAULT;
    }

    public void replaceFilter(final BaseGpuFilter newFilter) {
        // The swap runs on the GL thread before the next draw, so destroying the old filter and
        // initialising the new one happen where the GL context is current; newFilter must not be
        // null.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final BaseGpuFilter oldFilter = filter;
                filter = newFilter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                filter.init();
                filter.setScaleType(scaleType);

                //將program設置為filter.getProgram
                GLES20.glUseProgram(filter.getProgram());

                // The camera modes size the filter to the frame, swapping width and height for
                // quarter turns: a 640x480 frame at ROTATION_90 gives 480x640. The other modes use
                // the view size.
                if (scaleType == GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER ||
                        scaleType == GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER ||
                        scaleType == GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER
                ) {
                    if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
                        filter.onOutputSizeChanged(frameHeight, frameWidth);
                    } else {
                        filter.onOutputSizeChanged(frameWidth, frameHeight);
                    }
                } else {
                    filter.onOutputSizeChanged(viewWidth, viewHeight);
                    filter.setImageSize(imageWidth, imageHeight);
                }
            }
        });
    }


    protected void onDrawStart() {
    }


    /* package */
    void runPendingTasks() {
        // The pre-draw tasks run before the post-draw tasks, the same order drawFrame uses.
        drainQueue(preDrawQueue);
        drainQueue(postDrawQueue);
    }

    /**
     * Polls until the queue is empty, so tasks added while it drains also run now, on the calling
     * thread.
     */
    private void drainQueue(final Queue<Runnable> queue) {
        while (true) {
            final Runnable r = queue.poll();
            if (r == null) {
                break;
            }
            r.run();
        }
    }

    protected void runOnDraw(final Runnable runnable) {
        preDrawQueue.add(runnable);
    }

    protected void runAfterDraw(final Runnable runnable) {
        postDrawQueue.add(runnable);
    }

    public void setSurfaceView(final GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Uploads the bitmap as the output texture on the GL thread.
     */
    public void setBitmap(final Bitmap bitmap, final boolean recycle) {
        // A null bitmap is ignored and nothing is queued.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap tempBm = null;
                // Pad an odd width to an even one before uploading
                if (bitmap.getWidth() % 2 == 1) {
                    // A 301x200 bitmap is uploaded as 302x200, while frameWidth below still
                    // records 301.
                    tempBm = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false);
                }
                // The current outputTexture id is passed to the loader, and the id it returns
                // becomes the texture drawn from; the recycle flag is passed on unchanged.
                outputTexture = TextureLoader.loadTexture(tempBm!=null? tempBm:bitmap, outputTexture, recycle);
                if (tempBm != null)
                    tempBm.recycle();
                // The new size feeds updateViewports through updateVertexBuffers.
                frameWidth = bitmap.getWidth();
                frameHeight = bitmap.getHeight();
                updateVertexBuffers();
            }
        });
    }

    /** The size of the camera frames being drawn (0 until the first frame). */
    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public void setFpsListener(final FpsListener listener) {
        // Installing a tracker restarts its warm-up; a null listener installs NONE.
        fpsTracker = FpsTracker.create(listener);
    }

    /**
     * Uploads a YUV frame to OpenGL and applies the filter to it when rendering.
     * <p>
     * Note that the uploading is asynchronous. Everything will be run in the GL thread.
     */
    public void uploadFrame(
            final Frame frame,
            final FrameCallback<? super Frame> listener,
            final FrameObserver<? super Frame> observer) {
        // Held while the planes and callbacks are replaced, so drawYuvFrame never sees half of one
        // frame and half of another.
        synchronized (frameLock) {
            //若真的換不同幀的大小才確保初始化出所有Buffer
            //不然只代入運算
            if (yBuffer == null ||
                    frameWidth != frame.width ||
                    frameHeight != frame.height
            ) {
                // Buffers are reallocated only for the first frame or a size change; a 640x480
                // frame gets 307200 Y bytes and 153600 UV bytes.
                yBuffer = ByteBuffer.allocateDirect(frame.width * frame.height)
                        .order(ByteOrder.nativeOrder());
                uvBuffer = ByteBuffer.allocateDirect((frame.width * frame.height) / 2)
                        .order(ByteOrder.nativeOrder());

                frameWidth = frame.width;
                frameHeight = frame.height;
                // RE-INITIALIZE
                runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        //刪除也一定要在OpenGl Thread
                        if (yTexture != -1) {
                            GLES20.glDeleteTextures(
                                    1,
                                    new int[]{yTexture},
                                    0);
                            yTexture = -1;
                        }
                        if (uvTexture != -1) {
                            GLES20.glDeleteTextures(
                                    1,
                                    new int[]{uvTexture},
                                    0);
                            uvTexture = -1;
                        }

                        offscreenRenderer.setSize(frameWidth, frameHeight);
                        updateVertexBuffers();
                    }
                });
            }
            // Copy the Y plane and the interleaved UV plane
            yBuffer.clear();
            // frame.data must hold at least width*height*3/2 bytes, or ByteBuffer.put throws and
            // the buffers keep stale content.
            yBuffer.put(frame.data, 0, frame.width * frame.height);
            yBuffer.position(0);

            uvBuffer.clear();
            uvBuffer.put(frame.data, frame.width * frame.height, (frame.width * frame.height) / 2);
            uvBuffer.position(0);

            // Each call replaces the pending callbacks, so if two frames arrive before one draw,
            // only the second frame's callbacks run.
            if (listener != null) {
                frameCallback = new Runnable() {
                    @Override
                    public void run() {
                        //至此開始進入onDrawFrame的GLThread
                        listener.onFrame(frame);
                    }
                };
            } else {
                frameCallback = null;
            }
            if (observer != null) {
                readyCallback = new Runnable() {
                    @Override
                    public void run() {
                        observer.onFrameReady(frame);
                    }
                };
            } else {
                readyCallback = null;
            }

            if (observer != null) {
                doneCallback = new Runnable() {
                    @Override
                    public void run() {
                        observer.onFrameDone(frame);
                    }
                };
            } else {
                doneCallback = null;
            }
        }

        // The field is read once, since another thread may change it; with no view set, the frame
        // waits for the next render.
        final GLSurfaceView view = surfaceView;
        if (view != null) {
            view.requestRender();
        }
    }

    private void updateViewports() {
        // Scale viewport for YUV frames
        final int frameW;
        final int frameH;
        // A quarter turn swaps the frame's sides, so a 640x480 frame at ROTATION_270 is treated as
        // 480x640.
        if (rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90) {
            frameW = frameHeight;
            frameH = frameWidth;
        } else {
            frameW = frameWidth;
            frameH = frameHeight;
        }

        //重要，確保outputFilter的shader可資料分配為當前底圖大小
        if (filter != null) {
            // The filter is sized to the frame here on every call, including from
            // updateVertexBuffers.
            filter.onOutputSizeChanged(frameW, frameH);
        }
        offscreenRenderer.onOutputSizeChanged(frameW, frameH);
        fboViewport[0] = 0;
        fboViewport[1] = 0;
        fboViewport[2] = frameW;
        fboViewport[3] = frameH;
        computeScreenViewport(frameW, frameH);
    }

    /**
     * The field changes at once, but the coordinate buffers are rebuilt only on the GL thread
     * before the next draw.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                updateVertexBuffers();
            }
        });
    }

    public void setRotationAndFlip(
            final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Sets the scale type of GPUImage
     *
     * @param scaleType The new ScaleType
     */
    public void setScaleType(final GPUImage.ScaleType scaleType) {
        // The filter gets the new type at once; viewports and buffers are recomputed on the GL
        // thread.
        this.scaleType = scaleType;
        if (filter != null) {
            filter.setScaleType(scaleType);
        }
        queueViewportUpdate();
    }

    @Override
    public void onSurfaceCreated(final GL10 gl, final EGLConfig config) {
        // Ids from before this surface was created are dropped and not deleted, so the next draws
        // load fresh textures.
        resetOutputTexture();
        yTexture = -1;
        uvTexture = -1;
        // Records the EGL objects current on the GL thread; getEglContext returns the context.
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        eglContext = egl.eglGetCurrentContext();
        eglDisplay = egl.eglGetCurrentDisplay();
        readSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
        drawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
        eglConfig = config;

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        // filter must be set by now, as it is used here without a null check.
        filter.init();
        offscreenRenderer.init();
    }

    private void updateVertexBuffers() {
        final float[] textureCords;
        if (scaleType == GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER ||
                scaleType == GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER ||
                scaleType == GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER
        ) {
            // The camera modes apply the rotation and use the opposite vertical flip to the bitmap
            // path, which always uses Rotation.NORMAL.
            textureCords = TextureCoords.getRotation(rotation, flipHorizontal, !flipVertical);
        } else {
            textureCords = TextureCoords.getRotation(Rotation.NORMAL, flipHorizontal, flipVertical);
        }

        // Viewports are recomputed first, so the vertex and texture buffers are rewritten together
        // with the sizes they match.
        updateViewports();
        vertexBuffer.clear();
        vertexBuffer.put(VERTEX_COORDS).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);

    }

    public void setRenderLock(final Object renderLock) {
        this.renderLock = renderLock;
    }

    @Override
    public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
        //surface ready
        final EGL10 egl = (EGL10) EGLContext.getEGL();
        eglContext = egl.eglGetCurrentContext();
        eglDisplay = egl.eglGetCurrentDisplay();
        readSurface = egl.eglGetCurrentSurface(EGL10.EGL_READ);
        drawSurface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);

        viewWidth = width;
        viewHeight = height;
        //進行傳入物件的viewport初始化(屏幕)
        GLES20.glViewport(0, 0, width, height);
        // The program is bound before the filter is sized to the view; updateVertexBuffers below
        // then sizes it again through updateViewports.
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(viewWidth, viewHeight);

        filter.setImageSize(imageWidth,imageHeight);
        updateVertexBuffers();


        // Wakes every thread waiting on surfaceLock once the surface size is known.
        synchronized (surfaceLock) {
            surfaceLock.notifyAll();
        }

        final RenderListener listener = rendererListener;
        if (listener != null) {
            listener.onRendererReady();
        }

    }

    @Override
    public void onDrawFrame(final GL10 gl) {
        // The lock is read once so the same monitor is entered and released even if setRenderLock
        // runs meanwhile.
        final Object lock = renderLock;
        if (lock != null) {
            synchronized (lock) {
                drawFrame();
            }
        } else {
            drawFrame();
        }
        // The tick is taken after the draw and outside renderLock.
        fpsTracker.tick();
    }

    private void drawFrame() {
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        // Clearing first means a draw that skips the filter, such as before the first frame,
        // leaves a transparent view.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        //每次正式協程執行的時候都把preDrawQueue裡面的被塞入的runabble執行
        drainQueue(preDrawQueue);

        // The camera modes always take the YUV path; the other modes draw only once setBitmap has
        // produced a texture.
        if (scaleType == GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER ||
                scaleType == GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER ||
                scaleType == GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER
        ) {
            drawYuvFrame();
        } else if (outputTexture != -1) {
            filter.onDraw(outputTexture, vertexBuffer, textureBuffer);
            final RenderListener listener = rendererListener;
            if (listener != null) {
                listener.onRendererFrameDrawn(filter);
            }
        }
        // Post-draw tasks run after this frame's filter draw, on the same thread.
        drainQueue(postDrawQueue);

        // FPS is sampled inside the lock, separately from fpsTracker, and stored in the public fps
        // field.
        updateFps();
    }

    private void drawYuvFrame() {
        final Runnable readyCallback;
        final Runnable callback;
        synchronized (frameLock) {
            // Skip if we don't have any frames yet.
            //即沒有詢問過uploadFrame
            if (yBuffer == null) {
                // Nothing has been uploaded yet, so nothing is drawn and the view stays cleared.
                return;
            }

            // onFrameDone runs before the planes are uploaded and under frameLock, so a new frame
            // cannot replace the buffers while it runs.
            if (doneCallback != null) {
                doneCallback.run();
            }
            //一次性，但一定要在lock裡面才不會有風險，至少保證狀況單一
            doneCallback = null;

            // 1. Upload the Y and UV planes to textures.
            yTexture = TextureLoader.loadLuminanceTexture(yBuffer, frameWidth, frameHeight, yTexture);
            uvTexture = TextureLoader.loadLuminanceAlphaTexture(uvBuffer, frameWidth, frameHeight, uvTexture);


            // Callbacks are taken and cleared under the lock so each runs once, even though the
            // same planes are uploaded again on every draw until a new frame arrives.
            callback = frameCallback;
            frameCallback = null;

            readyCallback = this.readyCallback;
            this.readyCallback = null;

        }

        // Callbacks run outside frameLock, so a producer thread calling uploadFrame is not blocked
        // while they run.
        if (yTexture != -1 && uvTexture != -1) {


            if (callback != null) {
                callback.run();
            }

            // Render the YUV frame offscreen.
            GLES20.glViewport(
                    fboViewport[0],
                    fboViewport[1],
                    fboViewport[2],
                    fboViewport[3]);

            // The offscreen pass draws at frame size with the rotated and flipped coordinates, and
            // its output texture becomes what the filter draws.
            outputTexture = offscreenRenderer.render(yTexture, uvTexture,
                    vertexBuffer,
                    textureBuffer
            );

            // Set the screen viewport and draw.
            GLES20.glViewport(
                    screenViewport[0],
                    screenViewport[1],
                    screenViewport[2],
                    screenViewport[3]);

            // The screen pass uses the unrotated display buffers within screenViewport, so the
            // filter sees an upright image of frame size.
            filter.onDraw(outputTexture, displayVertexBuffer, displayTextureBuffer);


            // Notify observer of successful completion.
            if (readyCallback != null) {
                readyCallback.run();
            }
        }
    }

    private void resetOutputTexture() {
        outputTexture = -1;
    }

    /**
     * Queues deletion of the output texture on the GL thread.
     */
    public void releaseOutputTexture() {
        // The deletion runs on the GL thread before the next draw; the listener is told after
        // outputTexture is set back to -1.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(
                        1,
                        new int[]{outputTexture},
                        0);
                outputTexture = -1;
                final RenderListener listener = rendererListener;
                if (listener != null) {
                    listener.onRendererCleared();
                }
            }
        });
    }

    /** The listener told of the renderer's events (null: none). */
    public void setRendererListener(final RenderListener listener) {
        rendererListener = listener;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean getFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean getFlipVertical() {
        return flipVertical;
    }

    private void queueViewportUpdate() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The camera modes recompute frame-based viewports and buffers; the others size
                // the filter and the GL viewport to the whole view.
                if (scaleType == GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER ||
                        scaleType == GPUImage.ScaleType.CENTER_INSIDE_CAMERA_YUV_BUFFER ||
                        scaleType == GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER
                ) {
                    updateViewports();
                    updateVertexBuffers();
                } else {
                    //非Camera的View進行的更新
                    if (filter != null ) {
                        filter.onOutputSizeChanged(viewWidth, viewHeight);
                        filter.setImageSize(imageWidth, imageHeight);
                    }
                    GLES20.glViewport(0, 0, viewWidth, viewHeight);
                }
            }
        });
    }



    /**
     * Writes screenViewport from frameW and frameH, already swapped for rotation; viewHeight and
     * frameH must be non-zero for the ratios.
     */
    private void computeScreenViewport(final int frameW, final int frameH) {
        //Set viewport on screen
        if (scaleType == GPUImage.ScaleType.CENTER_CROP_CAMERA_YUV_BUFFER) {
            final float viewRatio = (float) viewWidth / viewHeight;
            final float frameRatio = (float) frameW / frameH;

            // Calculate new sized so that at least one screen dimension
            // contains the camera frame.
            final int w, h;
            // Center-crop fills the view and overflows one side: a 1080x1920 view (ratio 0.5625)
            // and a 480x640 frame (ratio 0.75) give h = 1920, w = 1440, x = (1080 - 1440) / 2 =
            // -180, y = 0.
            if (frameRatio > viewRatio) {
                // Use height.
                h = viewHeight;
                w = Math.round(h * frameRatio);
            } else {
                // Use width.
                w = viewWidth;
                h = Math.round(w / frameRatio);
            }
            screenViewport[0] = (viewWidth - w) / 2;
            screenViewport[1] = (viewHeight - h) / 2;
            screenViewport[2] = w;
            screenViewport[3] = h;
        } else if (scaleType == GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER) {
            // FIT_XY stretches the frame over the whole view and ignores its aspect ratio.
            screenViewport[0] = 0;
            screenViewport[1] = 0;
            screenViewport[2] = viewWidth;
            screenViewport[3] = viewHeight;
        } else {
            //Fit-center
            final float viewRatio = (float) viewWidth / viewHeight;
            final float frameRatio = (float) frameW / frameH;

            // Fit-center fits the whole frame and centres it: a 1080x1920 view and a 480x640 frame
            // take this else branch, with inverseRatio ≈ 1.333, height 1440 and y = 960 - 720 =
            // 240.
            if (viewRatio > frameRatio) {
                screenViewport[1] = 0;
                screenViewport[3] = viewHeight;
                screenViewport[0] = viewWidth / 2 - (int) (viewHeight / 2 * frameRatio);
                screenViewport[2] = (int) (viewHeight * frameRatio);
            } else {
                screenViewport[0] = 0;
                screenViewport[2] = viewWidth;
                final float inverseRatio = (float) frameH / frameW;
                screenViewport[1] = viewHeight / 2 - (int) (viewWidth / 2 * inverseRatio);
                screenViewport[3] = (int) (viewWidth * inverseRatio);
            }
        }
    }

    private void updateFps() {
        // Every 5th frame the rate is 5 frames over the elapsed milliseconds: 5 frames in 200 ms
        // gives 1 / (200 / 1000 / 5) = 25 fps.
        if (++frameCount == 5) {
            final long t = System.currentTimeMillis();
            fps = (1.f / ((t - lastFrameTime) / 1000.f / 5.f));
            lastFrameTime = t;
            frameCount = 0;
        }
    }

}
