package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The live 3D makeup filter of the camera: the base of the filters that draw a makeup layer on
 * the tracked 3D face mesh (a mesh pass into an offscreen target, then a blend pass over the
 * frame). The GPU renderer that links and runs those passes is not rebuilt: this base keeps the
 * shader sources, the pose, matrices and per-face render data its subclasses hand it, and draws
 * the picture through unchanged.
 */
public class CLMakeupLive3DFilter extends BaseGpuFilter {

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

        public Live3DRenderData() {
        }

        /**
         * The render data of one mesh: its geometry (null until UpdateCoordinates gives it), the
         * ambient and diffuse colours, and the environment map's mode, intensity and tiling. The
         * sixth to eighth and the last arguments feed uniforms no shader names;
         * they are taken and not kept.
         */
        public Live3DRenderData(float[] vertices, float[] normals, float[] texcoords, float[] ambient, float[] diffuse,
                                float[] color3, float value1, float[] color4,
                                float environmentMode, float environmentIntensity, float environmentTileX, float environmentTileY,
                                float value2) {
            copyColor(ambient, ambient_color);
            copyColor(diffuse, diffuse_color);
            environment_mode = environmentMode;
            environment_intensity = environmentIntensity;
            environment_tile_x = environmentTileX;
            environment_tile_y = environmentTileY;
            UpdateCoordinates(vertices, normals, texcoords);
        }

        private static void copyColor(float[] source, float[] dest) {
            if (source != null) {
                System.arraycopy(source, 0, dest, 0, Math.min(source.length, dest.length));
            }
        }

        /**
         * Puts the mesh's positions, normals and texture coordinates into the buffers the mesh
         * pass reads; a null array keeps the buffer already given.
         */
        public void UpdateCoordinates(float[] vertices, float[] normals, float[] texcoords) {
            if (vertices != null) {
                vertex_buffer = toBuffer(vertices, vertex_buffer);
            }
            if (normals != null) {
                normal_buffer = toBuffer(normals, normal_buffer);
            }
            if (texcoords != null) {
                texcoord_buffer = toBuffer(texcoords, texcoord_buffer);
            }
        }

        private static FloatBuffer toBuffer(float[] values, FloatBuffer buffer) {
            if (buffer == null || buffer.capacity() != values.length) {
                buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            }
            buffer.clear();
            buffer.put(values);
            buffer.position(0);
            return buffer;
        }
    }

    /**
     * The pose of a 3D accessory of one face and frame as the live engine tracks it
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveObject3DMetadata {
    }

    /** The pose of the earrings of one face and frame (MakeupFrameData); it holds no fields. */
    public static class LiveEarringMetadata {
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

    /** The texture corners of the frame quad, unflipped, in triangle-strip order. */
    public static final float[] defaultTexCoords = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static void copyArray(float[] source, float[] dest, int count) {
        System.arraycopy(source, 0, dest, 0, count);
    }

    /** The width and height of the frame buffer the filter draws into. */
    public static class Size {
        public int width;
        public int height;
    }

    /** The mesh pass's shaders (first pair) and the blend pass's (second pair). */
    public final String meshVertexShader;
    public final String meshFragmentShader;
    public final String blendVertexShader;
    public final String blendFragmentShader;

    /** The linked programs of the mesh pass and of the blend pass (0: none is linked). */
    public int bronzerProgramId;
    public int skinProgramId;
    public int modelViewProjMatrixLocation = -1;
    public int normalTransformMatrixLocation = -1;
    public int projectMatrixLocation = -1;

    public final float[] modelViewProjMatrix = identity();
    public final float[] normalTransformMatrix = identity();
    public final float[] projectMatrix = identity();

    /** Guards the pose and render data between the frame thread and the GL thread. */
    public final Object renderLock = new Object();
    public boolean hasValidMetadata;
    public boolean metadataChanged;
    /** The pose's rotation and flip (updateMetadata), and the frame's rotation in degrees. */
    public int tintableImageView;
    public boolean clickTargetView;
    public int rotationDegrees;
    /** The pose: the 3x4 [R|t] matrix, the 3x3 camera intrinsics and the 4x4 normal matrix. */
    public final float[] pnpMatrix = new float[12];
    public final float[] cameraMatrix = new float[9];
    public final float[] overlayView = new float[16];
    /** One render data per face (subclasses fill it). */
    public Live3DRenderData[] renderDataArray;
    public final Size FrameSize = new Size();
    /** The vertex and texture coordinate buffers handed in, by their index. */
    public final Map<Integer, FloatBuffer[]> buffers = new HashMap<>();

    public CLMakeupLive3DFilter(String meshVertexShader, String meshFragmentShader,
                                String blendVertexShader, String blendFragmentShader) {
        this.meshVertexShader = meshVertexShader;
        this.meshFragmentShader = meshFragmentShader;
        this.blendVertexShader = blendVertexShader;
        this.blendFragmentShader = blendFragmentShader;
    }

    private static float[] identity() {
        float[] m = new float[16];
        android.opengl.Matrix.setIdentityM(m, 0);
        return m;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        FrameSize.width = width;
        FrameSize.height = height;
    }

    public void setBuffers(int index, FloatBuffer vertexBuffer, FloatBuffer texCoordsBuffer) {
        buffers.put(index, new FloatBuffer[]{vertexBuffer, texCoordsBuffer});
    }

    /** Binds the blend pass's textures; the base has none of its own (nothing is linked). */
    public void setupTextures() {
    }

    /** Sets the mesh pass's uniforms for one mesh; the base sets none. */
    public void setRenderUniforms(Live3DRenderData render_data) {
    }

    /** Deletes the textures the blend pass made; the base made none. */
    public void releaseTextures() {
    }

    /**
     * Turns the pose into the mesh pass's matrices: the 3x4 [R|t] and the normal matrix are
     * transposed into GL's column-major 4x4 layout. The projection from the camera intrinsics is
     * the renderer's and stays the identity here.
     */
    public void applyMatrices(int rotation, float[] pnp, float[] normalPnp, float[] camera) {
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                modelViewProjMatrix[y * 4 + x] = pnp[x * 4 + y];
            }
        }
        modelViewProjMatrix[3] = 0;
        modelViewProjMatrix[7] = 0;
        modelViewProjMatrix[11] = 0;
        modelViewProjMatrix[15] = 1;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                normalTransformMatrix[y * 4 + x] = normalPnp[x * 4 + y];
            }
        }
    }
}
