/*
 * Renders a bronzer makeup effect on a 3D face mesh through two shader pairs and keeps the
 * per-frame data those shaders need. The first pair draws the mesh and writes the bronzer
 * texture's alpha, scaled by intensity, into every output channel. The second pair blends that
 * result over the root image, shaped by a skin probability mask, a forehead/neck mask, a colour
 * adapted to skin luma and a 256-entry glow lookup table. updateMetadata copies mesh, matrix,
 * foundation and dynamic-range data in under renderLock, and SetBronzerParameters on the render
 * data fills the glow table and bronzer settings. setupTextures and setRenderUniforms then read
 * that state to upload uniforms and textures, and the three extra texture ids they create on first
 * use are freed by releaseTextures.
 */
package com.torletro.clgpuimage;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

/**
 * Adds bronzer state on top of CLMakeupLive3DFilter. The inherited fields tintableImageView,
 * clickTargetView and overlayView receive rotation, flip and the normal matrix in updateMetadata.
 * renderDataArray[0] must hold a LiveBronzerRenderData because setupTextures and setRenderUniforms
 * cast it.
 */
public class CLMakeupLiveBronzerFilter extends CLMakeupLive3DFilter {

    /**
     * Luma range of the current frame, copied in by updateMetadata; setupTextures uses min_luma
     * and max_luma to pull the bronzer colour's luma into that range.
     */
    public CLMakeupLiveFilter.LiveDynamicRangeMetadata dynamicRangeMetadata = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();

    /**
     * Four vertices of two floats each, chosen over defaultTexCoords by selectTexCoords when the
     * flip flag is set; only the skin mask coordinates in setupTextures use it. Across the four
     * vertices u runs 1, 0, 1, 0 and v runs 0, 0, 1, 1.
     */
    public static final float[] flippedTexCoords = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    /**
     * Skin analysis results (mask ROI, rotation, forehead boundary, skin YCbCr averages and mask
     * bytes) copied in by updateMetadata; setupTextures turns them into blend-pass uniforms and
     * textures.
     */
    public CLMakeupLiveFoundationFilter.LiveFoundationData foundationData = new CLMakeupLiveFoundationFilter.LiveFoundationData();
    /**
     * GL texture names for the glow table (unit 3), the forehead/neck mask (unit 4) and the skin
     * probability mask (unit 5). -1 means not yet created: setupTextures creates each one on first
     * use, and releaseTextures deletes it and resets it to -1.
     */
    public int glowTableTextureId = -1;
    public int foreheadNeckMaskTextureId = -1;
    public int skinProbabilityMaskTextureId = -1;
    /**
     * Direct, native-order buffer, as glVertexAttribPointer with a client-side array needs, sized
     * at 4 bytes per entry of defaultTexCoords. setupTextures refills it on each call with the
     * rotated, possibly flipped corner coordinates. It must hold the 8 floats that rotateTexCoords
     * returns, so defaultTexCoords needs at least 8 entries.
     */
    public FloatBuffer skinToneMaskCoordBuffer = ByteBuffer.allocateDirect(defaultTexCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    /**
     * Per-frame mesh and pose data handed to updateMetadata. Triangles are stored flattened: each
     * face takes 9 floats of vertex positions, 9 of normals and 6 of texture coordinates, and the
     * three matrices hold 9, 12 and 16 floats.
     */
    public static class LiveBronzerMetadata {
        public boolean is_valid = false;
        /**
         * Degrees; rotateTexCoords reorders coordinates only for exactly 90, 180 or 270.
         */
        public int rotation;
        public boolean is_flip;
        public int num_triangles = 0;
        public float[] vertex_array = null;
        public float[] normal_array = null;
        public float[] texcoord_array = null;
        /**
         * When false, Copy skips the texcoord copy, and updateMetadata passes null texcoords
         * unless the render data has no texcoord buffer yet.
         */
        public boolean is_texcoord_changed = true;
        public float[] camera_matrix = new float[9];
        public float[] pnp_matrix = new float[12];
        public float[] normal_pnp_matrix = new float[16];

        /**
         * Sizes the three triangle arrays for num_faces faces; for example, 100 faces give 900,
         * 900 and 600 floats. A repeated count returns early and keeps the existing arrays with
         * their contents. Zero or a negative count sets the arrays to null and resets
         * num_triangles.
         */
        public void AllocArray(int num_faces) {
            if (num_faces > 0) {
                // Same face count as last time, so the same storage is reused instead of being
                // reallocated.
                if (num_triangles == num_faces)
                    return;

                num_triangles = num_faces;
                vertex_array = new float[num_faces * 9];
                normal_array = new float[num_faces * 9];
                texcoord_array = new float[num_faces * 6];
            } else {
                num_triangles = 0;
                vertex_array = null;
                normal_array = null;
                texcoord_array = null;
            }
        }

        /**
         * Copies other into this instance, reusing storage through AllocArray. An invalid source
         * only copies is_valid and clears the arrays, leaving rotation, flip and matrices as they
         * were. The triangle arrays are copied only when the source has faces and all three
         * arrays; the matrices are copied for every valid source.
         */
        public void Copy(LiveBronzerMetadata other) {
            is_valid = other.is_valid;
            if (!is_valid) {
                AllocArray(0);
                return;
            }

            rotation = other.rotation;
            is_flip = other.is_flip;
            AllocArray(other.num_triangles);

            // A valid source with no faces or with a null array skips the mesh copy but still
            // reaches the matrix copies below.
            if (other.num_triangles > 0 && other.vertex_array != null && other.normal_array != null && other.texcoord_array != null) {
                copyArray(other.vertex_array, this.vertex_array, other.vertex_array.length);
                copyArray(other.normal_array, this.normal_array, other.normal_array.length);
                this.is_texcoord_changed = other.is_texcoord_changed;
                // Texcoords are copied only when flagged as changed; otherwise this.texcoord_array
                // keeps its existing contents.
                if (other.is_texcoord_changed) {
                    copyArray(other.texcoord_array, this.texcoord_array, other.texcoord_array.length );
                }
            }

            // The lengths match the fixed sizes of the three matrix arrays.
            copyArray(other.camera_matrix, this.camera_matrix, 9);
            copyArray(other.pnp_matrix, this.pnp_matrix, 12);
            copyArray(other.normal_pnp_matrix, this.normal_pnp_matrix, 16);
        }
    }

    /**
     * Bronzer settings carried alongside the inherited mesh render data. setupTextures reads
     * color, intensity and glow_map; setRenderUniforms reads the ROI start, texture size,
     * intensity and texture id. The constructor passes null for the first three superclass
     * arguments, and updateMetadata later feeds mesh arrays through UpdateCoordinates.
     */
    public static class LiveBronzerRenderData extends Live3DRenderData {
        /**
         * Lookup table indexed by input level 0..255, uploaded as a 256x1 GL_ALPHA texture. Values
         * above 127 are stored as negative Java bytes, but GL_UNSIGNED_BYTE reads the same bits
         * back as 128..255.
         */
        private byte[] glow_map = new byte[256];
        private int roi_start_x;
        private int roi_start_y;
        private int texture_width;
        private int texture_height;
        /**
         * Setting times 0.01, e.g. 60 becomes 0.6; any value above zero turns the blend pass on.
         */
        private float intensity;
        private int bronzer_texture_id;
        /**
         * Packed colour int, decoded with android.graphics.Color in setupTextures; its alpha
         * channel is never read.
         */
        private int color;

        public LiveBronzerRenderData() {
            super(null, null, null, new float[]{0.0f, 0.0f, 0.0f}, new float[]{1.0f, 1.0f, 1.0f},
                  new float[]{0.0f, 0.0f, 0.0f}, 1.0f, new float[]{1.0f, 1.0f, 1.0f}, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        }

        /**
         * Fills glow_map with a smoothed tone curve, and level 0 gives the identity table.
         * Otherwise levels 0..127 stay unchanged and higher levels are stretched around 127.5 with
         * slope 1 + 0.018 × level, capped at 255. Level 50 gives slope 1.9, so input 150 maps to
         * round(127.5 + 22.5 × 1.9) = 170, while 200 saturates at 255. A 21-wide box average with
         * clamped indices then softens the curve, so even entry 0 becomes (11 × 0 + 1 + … + 10) /
         * 21 = 2.
         */
        private void UpdateBronzerGlowTable(int glow_level) {
            if (glow_level == 0) {
                for (int i = 0; i < 256; i++) {
                    glow_map[i] = (byte)(i);
                }
                return;
            }
            char[] tone_curve = new char[256];
            // The lower half of the curve stays as identity, so only levels above mid-grey are
            // stretched.
            for (int i = 0; i < 128; i++) {
                tone_curve[i] = (char)(i);
            }
            // The 1.8f multiply widens glow_level to float, so level 1 gives 1.018 rather than a
            // truncated slope.
            float slope = 1.0f + 1.8f * glow_level / 100.0f;
            for (int i = 128; i < 256; i++) {
                tone_curve[i] = (char)(Math.round(Math.min(255.0f, 127.5f + (i - 127.5f) * slope)));
            }

            // Window of ±10 levels, 21 taps in all; indices below 0 or above 255 repeat the end
            // values, and the integer division truncates.
            int average_window_size = 10;
            for (int i = 0; i < 256; i++) {
                int glow_value = 0;
                for (int j = i - average_window_size; j <= (i + average_window_size); j++) {
                    glow_value += tone_curve[Math.min(255, Math.max(0, j))];
                }
                glow_value /= (average_window_size * 2 + 1);
                glow_map[i] = (byte)(glow_value);
            }
        }

        /**
         * Stores the per-look settings in the render data and rebuilds the glow table on every
         * call. In the argument order, height comes before width. Intensity is scaled by 0.01 (75
         * → 0.75), while ROI start and texture size stay in pixels for the bronzer vertex shader.
         */
        public void SetBronzerParameters(int _intensity, int _glow_level, int _color, int _roi_start_x, int _roi_start_y,
                                         int _bronzer_texture_id, int _bronzer_texture_height, int _bronzer_texture_width) {
            UpdateBronzerGlowTable(_glow_level);
            this.intensity = _intensity * 0.01f;
            this.color = _color;
            this.roi_start_x = _roi_start_x;
            this.roi_start_y = _roi_start_y;
            this.bronzer_texture_id = _bronzer_texture_id;
            this.texture_height = _bronzer_texture_height;
            this.texture_width = _bronzer_texture_width;
        }
    }

    /**
     * Bronzer pass vertex shader. Besides projecting the mesh, it maps each mesh texture
     * coordinate into the bronzer texture. u is scaled by 1080.0, shifted by roi_start_x and
     * divided by texture_width, and v likewise uses 1160.0, roi_start_y and texture_height. For
     * example, u = 0.5 with roi_start_x = 440 and texture_width = 200 gives (540 − 440) / 200 =
     * 0.5. The final gl_Position multiplies projectMatrix by modelViewProjMatrix, replacing the
     * earlier value that feeds ndcCoordinate.
     */
    private final static String Live3DWithFaceBronzerVertexShader = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 normal;" +
            "varying vec2 textureCoordinate;" +
            "varying vec3 fragmentNormal;" +
            "varying vec3 ndcCoordinate;" +
            "uniform mat4 modelViewProjMatrix;" +
            "uniform mat4 normalTransformMatrix;" +
            "uniform mat4 projectMatrix;" +
            "uniform float roi_start_x;" +
            "uniform float roi_start_y;" +
            "uniform float texture_height;" +
            "uniform float texture_width;" +
            "varying vec2 texture_uv;" +
            "void main()" +
            "{" +
            "    gl_Position = modelViewProjMatrix * position;" +
            "    ndcCoordinate = gl_Position.xyz / gl_Position.w;" +
            "    vec4 transformedNormal = normalTransformMatrix * normal;" +
            "    fragmentNormal = normalize(transformedNormal.xyz);" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "" +
            "    texture_uv.x = (inputTextureCoordinate.x * 1080.0 - roi_start_x) / texture_width;" +
            "    texture_uv.y = (inputTextureCoordinate.y * 1160.0 - roi_start_y) / texture_height;" +
            "" +
            "    gl_Position = projectMatrix * modelViewProjMatrix * position;" +
            "}";

    /**
     * Bronzer pass fragment shader: writes the bronzer texture's alpha times intensity into all
     * four channels, so the blend pass gets the same value from .r or .a.
     */
    private final static String Live3DWithFaceBronzerFragmentShader = "" +
            "\n" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "" +
            "varying vec2 texture_uv;" +
            "uniform sampler2D bronzer_texture;" +
            "uniform float intensity;" +
            "void main()" +
            "{" +
            "   float alpha = texture2D(bronzer_texture, texture_uv).a;" +
            "    gl_FragColor = vec4(alpha * intensity);" +
            "}";

    /**
     * Full-screen blend pass vertex shader. skin_mask_coordinate rescales the mask coordinate into
     * the skin mask ROI; for example, x = 0.4 with left 0.2 and right 0.6 gives 0.5.
     * skin_rotated_coordinate first multiplies by the width/height ratio to the shorter side, then
     * rotates by the supplied cos and sin: x' = x·cos − y·sin and y' = x·sin + y·cos.
     */
    private static final String Live3DWithFaceBronzerBlendVertexShader = "" +
            "attribute vec4 position;" +
            "attribute vec4 inputTextureCoordinate;" +
            "attribute vec4 inputTextureCoordinate2;" +
            "attribute vec4 inputSkinToneMaskCoordinate;" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 textureCoordinate2;" +
            "varying vec2 skin_mask_coordinate;" +
            "varying vec2 skin_rotated_coordinate;" +
            "uniform vec4 skin_mask_roi;" +
            "uniform vec2 skin_region_roi_rect_rotated_cos_sin;" +
            "uniform vec2 skin_region_roi_width_height_resized_ratio;" +
            "void main()" +
            "{" +
            "    gl_Position = position;" +
            "    textureCoordinate = inputTextureCoordinate.xy;" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;" +
            "    vec2 skin_mask_texture_coordinate = inputSkinToneMaskCoordinate.xy;" +
            "    vec2 resized_skin_region_coordinate = skin_mask_texture_coordinate.xy * skin_region_roi_width_height_resized_ratio;" +
            "    skin_rotated_coordinate.x = dot(resized_skin_region_coordinate, vec2(skin_region_roi_rect_rotated_cos_sin.x, -skin_region_roi_rect_rotated_cos_sin.y));" +
            "    skin_rotated_coordinate.y = dot(resized_skin_region_coordinate, skin_region_roi_rect_rotated_cos_sin.yx);" +
            "    skin_mask_coordinate.xy = (skin_mask_texture_coordinate.xy - skin_mask_roi.xy) / (skin_mask_roi.zw - skin_mask_roi.xy);" +
            "}";

    /**
     * Blend pass fragment shader. With enable_bronzer 0 it outputs the root image unchanged.
     * Otherwise the bronzer alpha is a four-tap average at ±step_3D. Where the skin map value s is
     * uncertain, a strength of 1 − 2|s − 0.5| (1 at s = 0.5, 0 at s = 0 or 1) mixes in a 24-tap
     * average. The alpha is then scaled by the remapped skin value, e.g. s = 0.6 gives 0.4 × 1.5 +
     * 0.2 = 0.8. Finally the colour is blended, its luma reshaped through the glow table, and the
     * forehead/neck mask decides how much of the result replaces the root pixel.
     */
    private static final String Live3DWithFaceBronzerBlendFragment = "" +
            "\n" +
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
            "precision highp float;\n" +
            "#else\n" +
            "precision mediump float;\n" +
            "#endif\n" +
            "varying vec2 textureCoordinate;" +
            "varying vec2 textureCoordinate2;" +
            "varying vec2 skin_mask_coordinate;" +
            "varying vec2 skin_rotated_coordinate;" +
            "uniform sampler2D inputImageTexture;" +
            "uniform sampler2D inputImageTexture2;" +  // Root image
            "uniform sampler2D skinMapTexture;" +
            "uniform sampler2D skin_forehead_neck_mask;" +
            "uniform sampler2D bronzer_glow_table_texture;" +
            "uniform float frame_buffer_height;" +
            "uniform float frame_buffer_width;" +
            "uniform vec3 color;" +
            "uniform int enable_bronzer;" +
            "uniform vec3 skin_y_cb_cr_average;" +
            "uniform float skin_forehead_boundary;" +
            "uniform float step_3D_x;" +
            "uniform float step_3D_y;" +
            "const mat3 RGBToYCbCr = mat3(" +
            "    0.299,   -0.169,     0.5," +
            "    0.587,   -0.331,    -0.419," +
            "    0.114,     0.5,     -0.081);" +
            "const mat3 YCbCrToRGB = mat3(" +
            "    1.0000,    1.0000,     1.0000," +
            "    -0.0009,   -0.3437,     1.7721," +
            "    1.4017,   -0.7142,     0.0001);" +
            "vec3 AdjustColorAdaptively(float src_y, vec3 skin_y_cb_cr_average, vec3 color);" +
            "vec4 EdgeSmoothBySkinMap(sampler2D inputImageTexture," +
            "                         vec2 textureCoordinate," +
            "                        float frame_buffer_height," +
            "                         float frame_buffer_width," +
            "                         float step_scale)" +
            "{" +
            "    vec4 sample_00 = texture2D(inputImageTexture, textureCoordinate + vec2(-1.5 / frame_buffer_width, -4.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_01 = texture2D(inputImageTexture, textureCoordinate + vec2( 0.5 / frame_buffer_width, -4.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_02 = texture2D(inputImageTexture, textureCoordinate + vec2( 2.5 / frame_buffer_width, -3.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_03 = texture2D(inputImageTexture, textureCoordinate + vec2(-3.5 / frame_buffer_width, -2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_04 = texture2D(inputImageTexture, textureCoordinate + vec2(-1.5 / frame_buffer_width, -2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_05 = texture2D(inputImageTexture, textureCoordinate + vec2( 0.5 / frame_buffer_width, -2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_06 = texture2D(inputImageTexture, textureCoordinate + vec2( 2.5 / frame_buffer_width, -1.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_07 = texture2D(inputImageTexture, textureCoordinate + vec2( 4.5 / frame_buffer_width, -1.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_08 = texture2D(inputImageTexture, textureCoordinate + vec2(-4.5 / frame_buffer_width, -0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_09 = texture2D(inputImageTexture, textureCoordinate + vec2(-2.5 / frame_buffer_width, -0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_10 = texture2D(inputImageTexture, textureCoordinate + vec2(-0.5 / frame_buffer_width, -0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_11 = texture2D(inputImageTexture, textureCoordinate + vec2( 0.5 / frame_buffer_width, -0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_12 = texture2D(inputImageTexture, textureCoordinate + vec2(-0.5 / frame_buffer_width,  0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_13 = texture2D(inputImageTexture, textureCoordinate + vec2( 0.5 / frame_buffer_width,  0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_14 = texture2D(inputImageTexture, textureCoordinate + vec2( 2.5 / frame_buffer_width,  0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_15 = texture2D(inputImageTexture, textureCoordinate + vec2( 4.5 / frame_buffer_width,  0.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_16 = texture2D(inputImageTexture, textureCoordinate + vec2(-4.5 / frame_buffer_width,  1.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_17 = texture2D(inputImageTexture, textureCoordinate + vec2(-2.5 / frame_buffer_width,  1.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_18 = texture2D(inputImageTexture, textureCoordinate + vec2(-0.5 / frame_buffer_width,  2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_19 = texture2D(inputImageTexture, textureCoordinate + vec2( 1.5 / frame_buffer_width,  2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_20 = texture2D(inputImageTexture, textureCoordinate + vec2( 3.5 / frame_buffer_width,  2.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_21 = texture2D(inputImageTexture, textureCoordinate + vec2(-2.5 / frame_buffer_width,  3.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_22 = texture2D(inputImageTexture, textureCoordinate + vec2(-0.5 / frame_buffer_width,  4.5 / frame_buffer_height) * step_scale);" +
            "    vec4 sample_23 = texture2D(inputImageTexture, textureCoordinate + vec2( 1.5 / frame_buffer_width,  4.5 / frame_buffer_height) * step_scale);" +
            "    vec4 smoothed_alpha = (sample_00 + sample_01 + sample_02 + sample_03 + sample_04 + sample_05 + sample_06 + sample_07 + sample_08 + sample_09 + sample_10 + sample_11 + sample_12 + sample_13 + sample_14 + sample_15 + sample_16 + sample_17 + sample_18 + sample_19 + sample_20 + sample_21 + sample_22 + sample_23) / 24.0;" +
            "    return smoothed_alpha;" +
            "}" +
            "void main()" +
            "{" +
            "    vec4 root_source = texture2D(inputImageTexture2, textureCoordinate2);" +
            "    if (enable_bronzer == 0)" +
            "    {" +
            "        gl_FragColor = root_source;" +
            "        return;" +
            "    }" +
            "    vec4 smoothed_pass1_rgba = (texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, -step_3D_y)) +" +
            "                                texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, -step_3D_y)) +" +
            "                                texture2D(inputImageTexture, textureCoordinate + vec2(-step_3D_x, step_3D_y)) +" +
            "                                texture2D(inputImageTexture, textureCoordinate + vec2(step_3D_x, step_3D_y))) / 4.0;" +
            "    vec3 result_rgb = root_source.rgb;" +
            "    float alpha = smoothed_pass1_rgba.a;" +
            "    float skin_map_value = texture2D(skinMapTexture, skin_mask_coordinate).a;" +
            "    float face_edge_smooth_strength = 1.0 - 2.0 * abs(skin_map_value - 0.5);" +
            "    if (face_edge_smooth_strength > 0.0)" +
            "    {" +
            "        float step_scale = 1.0;" +
            "        vec4 smoothed_alpha = EdgeSmoothBySkinMap(inputImageTexture," +
            "                textureCoordinate," +
            "                frame_buffer_height," +
            "                frame_buffer_width," +
            "                step_scale);" +
            "        alpha = mix(alpha, smoothed_alpha.r, face_edge_smooth_strength);" +
            "        skin_map_value = max(0.0, min(1.0, (skin_map_value - 0.2) * 1.5 + 0.2));" +
            "        alpha *= skin_map_value;" +
            "    }" +
            "    vec3 adjusted_color = AdjustColorAdaptively((RGBToYCbCr * result_rgb)[0], skin_y_cb_cr_average, color);" +
            "    vec3 blended_rgb = mix(result_rgb, adjusted_color, alpha);" +
            "    vec3 blended_ycbcr = RGBToYCbCr * blended_rgb;" +
            "    float blended_y = blended_ycbcr[0];" +
            "    float color_y = (RGBToYCbCr * color)[0];" +
            "    float skin_average_y = skin_y_cb_cr_average[0];" +
            "    float contrast_center_y = mix(skin_average_y, color_y, alpha);" +
            "   if (blended_y > contrast_center_y)" +
            "    {" +
            "        float index = 0.5 + 0.5 * (blended_y - contrast_center_y) / (1.0 - contrast_center_y);" +
            "        float temp = texture2D(bronzer_glow_table_texture, vec2(index, .5)).a;" +
            "        blended_ycbcr[0] = clamp(1.0 - (1.0 - temp) * (1.0 - contrast_center_y) / 0.5, 0.0, 1.0);" +
            "    }" +
            "    else" +
            "    {" +
            "        float index = 0.5 * blended_y / contrast_center_y;" +
            "        float temp = texture2D(bronzer_glow_table_texture, vec2(index, .5)).a;" +
            "        blended_ycbcr[0] = clamp(temp * contrast_center_y / 0.5, 0.0, 1.0);" +
            "    }" +
            "    blended_ycbcr[0] = mix(blended_y, blended_ycbcr[0], min(alpha * 2.0, 1.0));" +
            "    result_rgb = YCbCrToRGB * blended_ycbcr;" +
            "    float forehead_neck_prob = texture2D(skin_forehead_neck_mask, skin_mask_coordinate).a;" +
            "    float to_forehead_distance = skin_forehead_boundary - skin_rotated_coordinate.y;" +
            "    float base_blend_factor = 1.0;" +
            "    if (to_forehead_distance > 0.1)" +
            "    {" +
            "        base_blend_factor = forehead_neck_prob;" +
            "    }" +
            "    else if (to_forehead_distance > 0.0)" +
            "    {" +
            "        base_blend_factor = mix(base_blend_factor, forehead_neck_prob, to_forehead_distance / 0.1);" +
            "    }" +
            "    result_rgb = root_source.rgb * (1.0 - base_blend_factor) + result_rgb * base_blend_factor;" +
            "    gl_FragColor = vec4(result_rgb, 1.0);" +
            "}" +
            "vec3 AdjustColorAdaptively(float src_y, vec3 skin_y_cb_cr_average, vec3 color)" +
            "{" +
            "    vec3 color_ubound = mix(color, vec3(1.0), 0.2);" +
            "    vec3 color_lbound = mix(color, vec3(0.0), 0.4);" +
            "    float ubound_weight = clamp((src_y - skin_y_cb_cr_average.r) / (1.0 - skin_y_cb_cr_average.r), 0.0, 1.0);" +
            "    vec3 upper_color = mix(color, color_ubound, ubound_weight);" +
            "    float lbound_weight = clamp((skin_y_cb_cr_average.r - src_y) / max(skin_y_cb_cr_average.r, 0.001), 0.0, 1.0);" +
            "    vec3 lower_color = mix(color, color_lbound, lbound_weight);" +
            "    float compare_result = step(skin_y_cb_cr_average.r, src_y);" +
            "    return mix(lower_color, upper_color, compare_result);" +
            "}";

    /**
     * Picks the base corner coordinates for the skin mask attribute: defaultTexCoords normally,
     * flippedTexCoords when the flag is set. It returns the shared static arrays themselves, so
     * callers must not modify the result; rotateTexCoords builds a new array from it.
     */
    public float[] selectTexCoords(boolean isFlipped) {
        if (!isFlipped) {
            return CLMakeupLive3DFilter.defaultTexCoords;
        } else {
            return CLMakeupLiveBronzerFilter.flippedTexCoords;
        }
    }

    // Rotate texture coordinates based on rotation parameter
    public float[] rotateTexCoords(float[] texCoords, int rotation) {
        // Reorders the four (u,v) pairs by vertex index: 90 gives 2,0,3,1; 180 gives 3,2,1,0; 270
        // gives 1,3,0,2. For example, flippedTexCoords at 90 becomes (1,1),(1,0),(0,1),(0,0). Any
        // other value, including 0, -90 or 450, falls through to a plain copy. Every path returns
        // a new 8-float array and reads indices 0..7, so texCoords needs at least 8 entries.
        if (rotation == 90) {
            // Rotate coordinates for 90-degree rotation
            return new float[]{
                    texCoords[4], texCoords[5],
                    texCoords[0], texCoords[1],
                    texCoords[6], texCoords[7],
                    texCoords[2], texCoords[3]
            };
        } else if (rotation == 180) {
            // Rotate coordinates for 180-degree rotation
            return new float[]{
                    texCoords[6], texCoords[7],
                    texCoords[4], texCoords[5],
                    texCoords[2], texCoords[3],
                    texCoords[0], texCoords[1]
            };
        } else if (rotation == 270) {
            // Rotate coordinates for 270-degree rotation
            return new float[]{
                    texCoords[2], texCoords[3],
                    texCoords[6], texCoords[7],
                    texCoords[0], texCoords[1],
                    texCoords[4], texCoords[5]
            };
        }

        // Default orientation: return a copy of the original texture coordinates
        return new float[]{
                texCoords[0], texCoords[1],
                texCoords[2], texCoords[3],
                texCoords[4], texCoords[5],
                texCoords[6], texCoords[7]
        };
    }

    @Override
    public void setBuffers(int index, FloatBuffer vertexBuffer, FloatBuffer texCoordsBuffer) {
        super.setBuffers(index, vertexBuffer, texCoordsBuffer);
    }

    /**
     * Sets up everything the blend pass reads from skinProgramId: the mask coordinate attribute,
     * ROI and rotation uniforms, colour and skin averages, smoothing steps, and three textures on
     * units 3, 4 and 5. It runs super.setupTextures() first and reads renderDataArray[0], which
     * must be a LiveBronzerRenderData. The glow table is re-uploaded on every call, but each mask
     * only when foundationData holds its bytes.
     */
    @Override
    public void setupTextures() {
        super.setupTextures();

        // Update tex coord that have different mapping for skin_map
        skinToneMaskCoordBuffer.clear();
        // clickTargetView holds the flip flag and tintableImageView the rotation, both set by
        // updateMetadata. clear() before the put and position(0) after it make GL read the 8 new
        // floats from the start.
        skinToneMaskCoordBuffer.put(rotateTexCoords(selectTexCoords(clickTargetView), tintableImageView));
        skinToneMaskCoordBuffer.position(0);

        glVertexAttribPointer(
                glGetAttribLocation(skinProgramId, "inputSkinToneMaskCoordinate"),
                2, GL_FLOAT, false,
                0, skinToneMaskCoordBuffer);
        glEnableVertexAttribArray(glGetAttribLocation(skinProgramId, "inputSkinToneMaskCoordinate"));

        // Shorter side of the analysing frame. The ratio uniform and the forehead boundary are
        // both divided by it, so they share the scale of skin_rotated_coordinate; a 480 × 640
        // frame gives the ratio (1.0, 1.333).
        int analysis_min_wh = Math.min(foundationData.analyzing_frame_width, foundationData.analyzing_frame_height);
        glUniform4f(
                glGetUniformLocation(skinProgramId, "skin_mask_roi"),
                foundationData.skin_mask_roi_left, foundationData.skin_mask_roi_top,
                foundationData.skin_mask_roi_right, foundationData.skin_mask_roi_bottom);
        glUniform2f(
                glGetUniformLocation(skinProgramId, "skin_region_roi_rect_rotated_cos_sin"),
                foundationData.skin_region_roi_rect_rotated_cos, foundationData.skin_region_roi_rect_rotated_sin);
        glUniform2f(
                glGetUniformLocation(skinProgramId, "skin_region_roi_width_height_resized_ratio"),
                foundationData.analyzing_frame_width / (float)analysis_min_wh,
                foundationData.analyzing_frame_height / (float) analysis_min_wh);
        // Frame size in pixels, used to turn the 24-tap edge-smoothing offsets into texture-space
        // steps.
        glUniform1f(
                glGetUniformLocation(skinProgramId, "frame_buffer_width"),
                FrameSize.width);
        glUniform1f(
                glGetUniformLocation(skinProgramId, "frame_buffer_height"),
                FrameSize.height);

        // Throws ClassCastException if slot 0 holds another render data type.
        LiveBronzerRenderData render_data = (LiveBronzerRenderData)renderDataArray[0];
        int color = render_data.color;
        // Colour channels scaled to 0..1; the fourth entry is never read.
        float[] fr = {Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                1.0f};

        final float R = fr[0];
        final float G = fr[1];
        final float B = fr[2];

        // Same RGB-to-YCbCr coefficients as the shader's column-major RGBToYCbCr matrix; the
        // conversion back below matches YCbCrToRGB.
        float cb = -0.169f * R - 0.331f * G + 0.5f * B;
        float cr = 0.5f * R - 0.419f * G - 0.081f * B;
        float y = (0.299f * R + 0.587f * G + 0.114f * B);
        // Map the luma into the dynamic range of the current frame
        y = dynamicRangeMetadata.min_luma + y * (dynamicRangeMetadata.max_luma - dynamicRangeMetadata.min_luma);

        // Chroma is kept while luma is remapped, then each channel is clamped to 0..1. Worked
        // example: white gives y = 1 and cb = cr = 0, so with min_luma 0.1 and max_luma 0.9 the
        // uploaded colour is (0.9, 0.9, 0.9).
        fr[0] = Math.max(Math.min(y - 0.0009f * cb + 1.4017f * cr, 1.0f), 0.0f);
        fr[1] = Math.max(Math.min(y - 0.3437f * cb - 0.7142f * cr, 1.0f), 0.0f);
        fr[2] = Math.max(Math.min(y + 1.7721f * cb + 0.0001f * cr, 1.0f), 0.0f);

        // The shader's AdjustColorAdaptively shifts this colour per pixel. Pixels brighter than
        // the skin average move it toward a mix 20% of the way to white, and darker ones toward a
        // mix 40% of the way to black, each weighted by distance from the average. With average
        // luma 0.5, a pixel of luma 0.75 gets weight 0.25 / 0.5 = 0.5 toward the lighter bound.
        glUniform3f(glGetUniformLocation(skinProgramId, "color"),
                fr[0], fr[1], fr[2]);
        // An intensity of zero or below makes the blend pass output the root image untouched.
        glUniform1i(glGetUniformLocation(skinProgramId, "enable_bronzer"),
                render_data.intensity > 0.0f ? 1 : 0);
        // In the shader, the distance is this boundary minus rotated y. Where it exceeds 0.1, the
        // forehead/neck mask value becomes the blend factor; where it is 0 or less, the factor
        // stays 1; between 0 and 0.1 it ramps linearly. A distance of 0.05 gives a factor halfway
        // between 1 and the mask value.
        glUniform1f(
                glGetUniformLocation(skinProgramId, "skin_forehead_boundary"),
                foundationData.skin_mask_forehead_face_boundary / (float) analysis_min_wh);
        // The skin averages arrive on a 0..255 scale and are divided to match the shader's 0..1
        // colours. The luma component is the contrast centre at zero alpha and the split point in
        // AdjustColorAdaptively.
        glUniform3f(glGetUniformLocation(skinProgramId, "skin_y_cb_cr_average"),
                foundationData.skin_luma_average / 255.0f,
                foundationData.skin_cb_average / 255.0f,
                foundationData.skin_cr_average / 255.0f);
        // Two-thirds of a pixel, the offset of the four diagonal taps that soften the bronzer
        // alpha.
        glUniform1f(
                glGetUniformLocation(skinProgramId, "step_3D_x"),
                0.66667f / FrameSize.width);
        glUniform1f(
                glGetUniformLocation(skinProgramId, "step_3D_y"),
                0.66667f / FrameSize.height);

        // Glow table on unit 3, sampled at (index, 0.5). In the shader, luma is split at a centre
        // mixed by alpha between skin luma and colour luma. Luma above the centre maps to index
        // 0.5..1 and luma below it to 0..0.5, and the table output is mapped back, so an identity
        // table leaves luma unchanged. For example, centre 0.4 and luma 0.7 give index 0.5 + 0.5 ×
        // 0.3 / 0.6 = 0.75, which an identity table returns as 1 − 0.25 × 0.6 / 0.5 = 0.7. The
        // result is applied with weight min(2·alpha, 1).
        glUniform1i(glGetUniformLocation(skinProgramId, "bronzer_glow_table_texture"), 3);
        glActiveTexture(GLES20.GL_TEXTURE3);
        // The texture is created once with linear filtering and edge clamping, so the shader
        // interpolates between neighbouring table entries.
        if (glowTableTextureId != -1) {
            glBindTexture(GL_TEXTURE_2D, glowTableTextureId);
        } else {
             final int[] textures = new int[1];
             GLES20.glGenTextures(1, textures, 0);
             glowTableTextureId = textures[0];
             glBindTexture(GL_TEXTURE_2D, glowTableTextureId);
             glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
             glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
             glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
             glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Uploaded on every call, so a table rebuilt by SetBronzerParameters is picked up the next
        // time this runs.
        glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA,
                render_data.glow_map.length, 1,
                0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(render_data.glow_map));
        // Forehead/neck probability on unit 4, sampled at skin_mask_coordinate.
        final int foreheadMaskTextureUnit = 4;
        glUniform1i(glGetUniformLocation(skinProgramId, "skin_forehead_neck_mask"), foreheadMaskTextureUnit);
        glActiveTexture(GLES20.GL_TEXTURE0 + foreheadMaskTextureUnit);
        if (foreheadNeckMaskTextureId != -1) {
            glBindTexture(GL_TEXTURE_2D, foreheadNeckMaskTextureId);
        } else {
            final int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            foreheadNeckMaskTextureId = textures[0];
            glBindTexture(GL_TEXTURE_2D, foreheadNeckMaskTextureId);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Uploaded only when bytes exist; otherwise the texture keeps its previous contents. The
        // array must hold at least skin_mask_roi_width × skin_mask_roi_height bytes, one alpha
        // byte per texel.
        if (foundationData.forehead_neck_mask != null) {
            glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA,
                    foundationData.skin_mask_roi_width, foundationData.skin_mask_roi_height,
                    0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(foundationData.forehead_neck_mask));
        }

        // Skin probability on unit 5. Its alpha drives both the edge-smoothing strength and the
        // alpha scaling in the blend shader.
        final int skinTextureUnit = 5;
        glUniform1i(glGetUniformLocation(skinProgramId, "skinMapTexture"), skinTextureUnit);
        glActiveTexture(GLES20.GL_TEXTURE0 + skinTextureUnit);
        if (skinProbabilityMaskTextureId != -1) {
            glBindTexture(GL_TEXTURE_2D, skinProbabilityMaskTextureId);
        } else {
            final int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            skinProbabilityMaskTextureId = textures[0];
            glBindTexture(GL_TEXTURE_2D, skinProbabilityMaskTextureId);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameterf(GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Same size rule as the forehead mask: one byte per texel over the ROI width and height.
        if (foundationData.skin_probability_mask != null) {
            glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA,
                    foundationData.skin_mask_roi_width, foundationData.skin_mask_roi_height,
                    0, GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(foundationData.skin_probability_mask));
        }
    }

    /**
     * Feeds the bronzer pass. applyMatrices receives the rotation, the PnP matrix, the normal
     * matrix held in overlayView and the camera matrix. Then modelViewProjMatrix,
     * normalTransformMatrix, projectMatrix and the bronzer ROI, size and intensity are sent, the
     * last four to bronzerProgramId. render_data must be a LiveBronzerRenderData. A
     * bronzer_texture_id of -1 skips binding, leaving unit 1 and the sampler as they were.
     */
    @Override
    public void setRenderUniforms(Live3DRenderData render_data) {
        applyMatrices(tintableImageView, pnpMatrix, overlayView, cameraMatrix);

        glUniformMatrix4fv(modelViewProjMatrixLocation, 1, false, modelViewProjMatrix, 0);
        glUniformMatrix4fv(normalTransformMatrixLocation, 1, false, normalTransformMatrix, 0);
        glUniformMatrix4fv(projectMatrixLocation, 1, false, projectMatrix, 0);

        LiveBronzerRenderData bronzer_render_data = (LiveBronzerRenderData)render_data;
        // Uniform locations are looked up by name on every call. texture_width and texture_height
        // are divisors in the vertex shader, so they must be nonzero.
        glUniform1f(glGetUniformLocation(bronzerProgramId, "roi_start_x"),
                (float)bronzer_render_data.roi_start_x);
        glUniform1f(glGetUniformLocation(bronzerProgramId, "roi_start_y"),
                (float)bronzer_render_data.roi_start_y);
        glUniform1f(glGetUniformLocation(bronzerProgramId, "texture_height"),
                (float)bronzer_render_data.texture_height);
        glUniform1f(glGetUniformLocation(bronzerProgramId, "texture_width"),
                (float)bronzer_render_data.texture_width);
        glUniform1f(glGetUniformLocation(bronzerProgramId, "intensity"), bronzer_render_data.intensity);
        if (bronzer_render_data.bronzer_texture_id != -1) {
            glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bronzer_render_data.bronzer_texture_id);
            glUniform1i(glGetUniformLocation(bronzerProgramId, "bronzer_texture"), 1);
        }
    }

    /**
     * Copies one frame's tracking and skin data into the filter under renderLock. Invalid metadata
     * only clears hasValidMetadata and leaves the previous rotation, matrices, mesh and foundation
     * data in place. On success, metadataChanged is set after every copy.
     */
    public void updateMetadata(
            LiveBronzerMetadata metadata,
            CLMakeupLiveFoundationFilter.LiveFoundationData foundation_data,
            CLMakeupLiveFilter.LiveDynamicRangeMetadata dynamic_range) {
        synchronized (renderLock) {
            hasValidMetadata = metadata.is_valid;
            if (!hasValidMetadata) {
                return;
            }
            tintableImageView = metadata.rotation;
            clickTargetView = metadata.is_flip;

            copyArray(metadata.pnp_matrix, pnpMatrix, 12);
            copyArray(metadata.camera_matrix, cameraMatrix, 9);
            copyArray(metadata.normal_pnp_matrix, overlayView, 16);
            // Mesh arrays go to render slot 0 only if it exists. Texcoords are passed only when
            // they changed or the slot has no texcoord buffer yet; otherwise null is passed in
            // their place.
            if (renderDataArray != null && renderDataArray[0] != null) {
                float[] texture_coord_array = (metadata.is_texcoord_changed || renderDataArray[0].texcoord_buffer == null) ? metadata.texcoord_array : null;
                renderDataArray[0].UpdateCoordinates(metadata.vertex_array, metadata.normal_array, texture_coord_array);
            }

            // Copied into this filter's own instances, which setupTextures reads.
            this.foundationData.Copy(foundation_data);
            this.dynamicRangeMetadata.Copy(dynamic_range);
            metadataChanged = true;
        }
    }

    /**
     * Deletes the three lazily created textures and resets each id to -1, so the next
     * setupTextures creates them again. The bronzer_texture_id held in render data is not touched
     * here.
     */
    @Override
    public void releaseTextures() {
        super.releaseTextures();
        if (glowTableTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{ glowTableTextureId }, 0);
            glowTableTextureId = -1;
        }
        if (foreheadNeckMaskTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]  {foreheadNeckMaskTextureId}, 0);
            foreheadNeckMaskTextureId = -1;
        }
        if (skinProbabilityMaskTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]  {skinProbabilityMaskTextureId}, 0);
            skinProbabilityMaskTextureId = -1;
        }
    }

    /**
     * Passes the bronzer pass shaders first and the blend pass shaders second.
     */
    public CLMakeupLiveBronzerFilter() {
        super(Live3DWithFaceBronzerVertexShader, Live3DWithFaceBronzerFragmentShader,
                Live3DWithFaceBronzerBlendVertexShader, Live3DWithFaceBronzerBlendFragment);
    }
}
