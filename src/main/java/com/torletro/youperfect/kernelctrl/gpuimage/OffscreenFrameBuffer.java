/*
 * Wraps one GL framebuffer whose color attachment is an RGBA texture, so one pass can render
 * offscreen and a later pass can sample the result. The constructor allocates the texture without
 * pixels, sets its filtering and edge clamping, and attaches it. It then rebinds whichever
 * framebuffer was bound before and clears the 2D texture binding, so making one leaves the
 * caller's target unchanged. release deletes both objects and zeroes their ids.
 */
package com.torletro.youperfect.kernelctrl.gpuimage;

import android.opengl.GLES20;

/**
 * A framebuffer drawing into an RGBA texture of its size, for offscreen passes; made and released
 * on the GL thread.
 */
public class OffscreenFrameBuffer {

    private int frameBufferId;
    private int textureId;

    public OffscreenFrameBuffer(int width, int height) {
        // Defaults to linear sampling.
        this(width, height, true);
    }

    /**
     * The texture samples linearly, or the nearest texel when linear is false.
     */
    public OffscreenFrameBuffer(int width, int height, boolean linear) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data only reserves storage; the contents are undefined until something draws into
        // it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
        // Clamping keeps samples at the border from wrapping in texels from the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        int[] bound = new int[1];
        // Saved because the caller may be drawing into a framebuffer other than 0, and it is
        // restored after the attach.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bound[0]);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Each element gets its own texture and framebuffer; a count of 0 gives an empty array.
     */
    public static OffscreenFrameBuffer[] createArray(int count, int width, int height, boolean linear) {
        OffscreenFrameBuffer[] buffers = new OffscreenFrameBuffer[count];
        for (int i = 0; i < count; i++) {
            buffers[i] = new OffscreenFrameBuffer(width, height, linear);
        }
        return buffers;
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Deletes the framebuffer and its texture; safe to call twice.
     */
    public void release() {
        // Zero is GL's "no object" id, so after the first release both checks fail and a second
        // call deletes nothing.
        if (frameBufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = 0;
        }
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
