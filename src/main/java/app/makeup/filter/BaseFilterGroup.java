/*
 * Keeps a pool of offscreen texture framebuffers sized to the group's width and height, and draws
 * one filter into one of them. Subclasses call createFrameBuffersIfNeeded before drawing, so the
 * pool is built lazily with two buffers. renderToFramebuffer binds a buffer, clears it to
 * transparent black, sets the viewport to the stored size, draws, and then rebinds the default
 * framebuffer. destroyTexturedFrameBuffers releases the buffers and empties the list, so a later
 * createFrameBuffersIfNeeded builds a new pool.
 */
package app.makeup.filter;

import android.opengl.GLES20;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.pf.common.debug.NotAnError;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public class BaseFilterGroup extends BaseGpuFilter {
    /**
     * Subclasses take buffers from this list in turn. An empty list means the buffers have not
     * been created yet or have been destroyed.
     */
    public final List<TextureFramebuffer> effectFrameBuffers = new ArrayList<>();

    public int width;
    public int height;

    public BaseFilterGroup(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static void clearScreen() {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static TextureFramebuffer createEffectFrameBuffer(int width, int height) {
        TextureFramebuffer fb = new TextureFramebuffer(width, height, false);
        GLMoreUtils.checkGlError("BaseFilterGroupcreateEffectFrameBuffer");
        return fb;
    }

    public static void destroyEffectFrameBuffer(TextureFramebuffer fb) {
        if (fb != null) {
            fb.destroy();
            GLMoreUtils.checkGlError("BaseFilterGroupdestroyEffectFrameBuffer");
        }
    }

    /**
     * If either allocation throws, the buffers made so far are destroyed and the list is emptied.
     * The error is logged, not rethrown, so callers must handle an empty list.
     */
    public void createTexturedFrameBuffers(int width, int height) {
        Log.debug("BaseFilterGroup", "createTexturedFrameBuffers");
        try {
            effectFrameBuffers.add(createEffectFrameBuffer(width, height));
            effectFrameBuffers.add(createEffectFrameBuffer(width, height));
        } catch (Throwable e) {
            destroyTexturedFrameBuffers();
            Log.debugWithThrowable("BaseFilterGroup", "createTexturedFrameBuffers failed", e);
        }
    }

    public void destroyTexturedFrameBuffers() {
        // NotAnError is only passed so that the log records the stack of whoever triggered
        // destruction.
        Log.debugWithThrowable("BaseFilterGroup", "destroyTexturedFrameBuffers", new NotAnError());
        try {
            for (TextureFramebuffer fb : effectFrameBuffers) {
                destroyEffectFrameBuffer(fb);
            }
        } catch (Throwable e) {
            Log.debugWithThrowable("BaseFilterGroup", "destroyTexturedFrameBuffers failed", e);
        } finally {
            // The list is cleared even when a destroy throws, so it is always empty afterwards and
            // the next createFrameBuffersIfNeeded allocates afresh.
            effectFrameBuffers.clear();
        }
    }

    public void renderToFramebuffer(int textureId, FloatBuffer gLVertexBuffer, FloatBuffer gLTextureBuffer, int frameBufferId, BaseGpuFilter effectFilter) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLMoreUtils.checkGlError("BaseFilterGroupglBindFramebuffer");
        clearScreen();
        GLMoreUtils.checkGlError("BaseFilterGroupclearFramebuffer");
        // The viewport uses the group's stored size rather than the buffer's own size. The two
        // match when the pool came from createFrameBuffersIfNeeded.
        GLES20.glViewport(0, 0, width, height);
        effectFilter.onDraw(textureId, gLVertexBuffer, gLTextureBuffer);
        GLMoreUtils.checkGlError("BaseFilterGroupeffectFilter.onDraw");
        // Rebinding framebuffer 0 sends drawing that follows this method back to the default
        // target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLMoreUtils.checkGlError("BaseFilterGroupglBindFramebuffer");
    }

    public void createFrameBuffersIfNeeded() {
        if (CollectionUtils.isCollectionEmpty(effectFrameBuffers)) {
            // A zero or negative size skips creation and leaves the list empty.
            if (width > 0 && height > 0) {
                createTexturedFrameBuffers(width, height);
            }
        }
    }
}
