package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The live 3D makeup filter of the camera.
 */
public class CLMakeupLive3DFilter {

    /** An HDR environment map as the engine decodes it (RGB floats, row by row). */
    public static class Live3DHDRTextureData {
        public int width;
        public int height;
        public float[] data;
    }

    /**
     * One 3D item of a frame as the tracker places it: its mesh, camera and pose matrices, and
     * material. A texture id of -1 means the item has no such texture.
     */
    public static class Live3DRenderData {
        public boolean is_valid;
        public int rotation;
        public boolean is_flip;
        public float pd_scale = 1.0f;
        public float[] camera_matrix = new float[9];
        public float[] pnp_matrices = new float[12];
        public float[] normal_pnp_matrices = new float[16];
        public FloatBuffer vertex_buffer;
        public FloatBuffer normal_buffer;
        public FloatBuffer texcoord_buffer;
        public int diffuse_texture_id = -1;
        public int environment_texture_id = -1;
        public float[] ambient_color = new float[3];
        public float[] diffuse_color = new float[3];
        public float environment_mode;
        public float environment_intensity;
        public float environment_tile_x;
        public float environment_tile_y;
    }

    /**
     * One offscreen target: a frame buffer drawing into a texture, with a depth render buffer when
     * asked for. The arrays are null while nothing is created. Needs a current GL context.
     */
    public static class RenderTargets {
        public int[] frameBuffers;
        public int[] textures;
        public int[] renderBuffers;
        public int width;
        public int height;

        /**
         * Creates the target with a depth buffer.
         */
        public void create(int width, int height) {
            create(width, height, true);
        }

        public void create(int width, int height, boolean withDepth) {
            this.width = width;
            this.height = height;
            frameBuffers = new int[1];
            textures = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffers, 0);
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[0], 0);
            if (withDepth) {
                renderBuffers = new int[1];
                GLES20.glGenRenderbuffers(1, renderBuffers, 0);
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderBuffers[0]);
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
                GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                        GLES20.GL_RENDERBUFFER, renderBuffers[0]);
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }

        /**
         * Deletes what was created and empties the target; safe to call again.
         */
        public void release() {
            if (frameBuffers != null) {
                GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
                frameBuffers = null;
            }
            if (textures != null) {
                GLES20.glDeleteTextures(textures.length, textures, 0);
                textures = null;
            }
            if (renderBuffers != null) {
                GLES20.glDeleteRenderbuffers(renderBuffers.length, renderBuffers, 0);
                renderBuffers = null;
            }
            width = 0;
            height = 0;
        }

        public void destroy() {
            release();
        }
    }
}
