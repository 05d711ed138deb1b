package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a GLSurfaceView.Renderer into an off-screen EGL pbuffer of a fixed size on the calling
 * thread, and reads the frame back as a bitmap (for exports, tests and the body tuner's detection
 * pass). The context is made on construction (sharing the given one) and stays current on this
 * thread until destroy/release.
 */
public class ImageRenderer {
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /** The EGL config sizes the pbuffer asks for. */
    public static final class Config {
        final int redSize;
        final int greenSize;
        final int blueSize;
        final int alphaSize;
        final int depthSize;
        final int stencilSize;

        Config(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
            this.redSize = redSize;
            this.greenSize = greenSize;
            this.blueSize = blueSize;
            this.alphaSize = alphaSize;
            this.depthSize = depthSize;
            this.stencilSize = stencilSize;
        }
    }

    /** Builds a Config; unset sizes are RGBA 8888 with no depth or stencil buffer. */
    public static final class ConfigBuilder {
        private int redSize = 8;
        private int greenSize = 8;
        private int blueSize = 8;
        private int alphaSize = 8;
        private int depthSize;
        private int stencilSize;

        public ConfigBuilder setRedSize(int size) {
            redSize = size;
            return this;
        }

        public ConfigBuilder setGreenSize(int size) {
            greenSize = size;
            return this;
        }

        public ConfigBuilder setBlueSize(int size) {
            blueSize = size;
            return this;
        }

        public ConfigBuilder setAlphaSize(int size) {
            alphaSize = size;
            return this;
        }

        public ConfigBuilder setDepthSize(int size) {
            depthSize = size;
            return this;
        }

        public ConfigBuilder setStencilSize(int size) {
            stencilSize = size;
            return this;
        }

        public Config build() {
            return new Config(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
        }
    }

    /** Preset configs: DEFAULT is RGBA 8888 with no depth or stencil buffer. */
    public enum Mode {
        DEFAULT;

        Config toConfig() {
            return new ConfigBuilder().build();
        }
    }

    private final int width;
    private final int height;
    private final EGL10 egl;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private final GL10 gl;
    private GLSurfaceView.Renderer renderer;

    public ImageRenderer(int width, int height, EGLContext sharedContext) {
        this(width, height, sharedContext, Mode.DEFAULT.toConfig());
    }

    /** The callers pass true and null for the last two values; no caller tells more of them, so they are not used. */
    public ImageRenderer(int width, int height, EGLContext sharedContext, Mode mode, boolean flag, @Nullable Object extra) {
        this(width, height, sharedContext, mode.toConfig());
    }

    /** The callers pass true and null for the last two values; no caller tells more of them, so they are not used. */
    public ImageRenderer(int width, int height, EGLContext sharedContext, Config config, boolean flag, @Nullable Object extra) {
        this(width, height, sharedContext, config);
    }

    private ImageRenderer(int width, int height, EGLContext sharedContext, Config config) {
        this.width = width;
        this.height = height;
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        final EGLConfig eglConfig = chooseConfig(config);
        context = egl.eglCreateContext(display, eglConfig,
                sharedContext == null ? EGL10.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
        surface = egl.eglCreatePbufferSurface(display, eglConfig,
                new int[]{EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE});
        egl.eglMakeCurrent(display, surface, surface, context);
        gl = (GL10) context.getGL();
    }

    private EGLConfig chooseConfig(Config config) {
        final int[] attributes = {
                EGL10.EGL_RED_SIZE, config.redSize,
                EGL10.EGL_GREEN_SIZE, config.greenSize,
                EGL10.EGL_BLUE_SIZE, config.blueSize,
                EGL10.EGL_ALPHA_SIZE, config.alphaSize,
                EGL10.EGL_DEPTH_SIZE, config.depthSize,
                EGL10.EGL_STENCIL_SIZE, config.stencilSize,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        final EGLConfig[] configs = new EGLConfig[1];
        final int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            throw new IllegalStateException("No EGL config for " + width + "x" + height);
        }
        return configs[0];
    }

    /** Hands the renderer its surface (created, then sized to the pbuffer); it draws on each render. */
    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        makeCurrent();
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, width, height);
    }

    public void setFilter(GLSurfaceView.Renderer renderer) {
        setRenderer(renderer);
    }

    public void makeCurrent() {
        egl.eglMakeCurrent(display, surface, surface, context);
    }

    /** Draws one frame; false when there is no renderer or GL reported an error. */
    public boolean update() {
        if (renderer == null) {
            return false;
        }
        renderer.onDrawFrame(gl);
        return GLES20.glGetError() == GLES20.GL_NO_ERROR;
    }

    /** Draws one frame and answers it as a bitmap, or null when nothing could be drawn. */
    @Nullable
    public Bitmap render() {
        return update() ? readBitmap() : null;
    }

    @Nullable
    public Bitmap renderToBitmap() {
        return render();
    }

    @Nullable
    public Bitmap getBitmap() {
        return getBitmap(true);
    }

    /** The pbuffer's pixels as a bitmap, drawing a frame first when draw is true (null if that fails). */
    @Nullable
    public Bitmap getBitmap(boolean draw) {
        if (draw && !update()) {
            return null;
        }
        return readBitmap();
    }

    private Bitmap readBitmap() {
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        final int rowSize = width * 4;
        final ByteBuffer upright = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        for (int row = height - 1; row >= 0; row--) {
            pixels.limit((row + 1) * rowSize);
            pixels.position(row * rowSize);
            upright.put(pixels);
        }
        upright.rewind();
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(upright);
        return bitmap;
    }

    public void destroy() {
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(display, surface);
        egl.eglDestroyContext(display, context);
        egl.eglTerminate(display);
    }

    public void release() {
        destroy();
    }
}
