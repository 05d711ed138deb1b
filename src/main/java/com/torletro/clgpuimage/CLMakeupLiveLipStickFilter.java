/*
 * Renders a lipstick effect on the GPU by recolouring only the pixels that fall inside a lip
 * region of interest (ROI) and passing every other pixel through unchanged. A caller fills a
 * LipstickData with masks, a median image, a shimmer image, a 256-entry blend map, colours and
 * tuning values, then hands it to setLipstickData. That method checks the data, turns the ROI into
 * shader geometry, scales the integer settings to 0..1 floats and uploads five textures, all under
 * dataLock. It relies on the uniform locations and texture ids that onInit sets up. onDraw binds
 * those textures and a rotated coordinate set before drawing, and onDestroy deletes the textures
 * again.
 */
package com.torletro.clgpuimage;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameterf;

public class CLMakeupLiveLipStickFilter extends BaseGpuFilter {
    public enum BlendMode
    {
        THICK,
        BRIGHT,
        GLOSS,
        HIGH_GLOSS,
        WET_PEARLIZED,
        METALLIC,
        HOLOGRAPHIC
    }

    /**
     * Reorders the four (x, y) corners held in coords[0..7] so the lipstick coordinates follow the
     * frame rotation relative to baseRotation. The branches are chosen by offset from
     * baseRotation. With the default 90, rotation 0 matches (90 + 270) % 360, rotation 270 matches
     * the 180 branch, and rotation 180 matches the 90 branch. Rotation 90, and any value that
     * matches no branch, returns the corners in their original order. A new array is returned and
     * coords is left untouched, but coords must hold at least 8 floats.
     */
    public float[] rotateCoordinates(float[] coords, int rotation)
    {
        float[] result;
        if ( rotation == (baseRotation + 270) % 360 )
        {
            result = new float[] { coords[4], coords[5], coords[0], coords[1], coords[6], coords[7], coords[2], coords[3]};
        }
        else if ( rotation == (baseRotation + 180) % 360 )
        {
            result = new float[] { coords[6], coords[7], coords[4], coords[5], coords[2], coords[3], coords[0], coords[1]};
        }
        else if ( rotation == (baseRotation + 90) % 360 )
        {
            result = new float[] { coords[2], coords[3], coords[6], coords[7], coords[0], coords[1], coords[4], coords[5]};
        }
        else
        {
            result = new float[] { coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7]};
        }
        return result;
    }

    /**
     * Only coordinates built after this call use the new base, which happens at the next onDraw.
     * The same rotation value can therefore select a different corner order once the base changes.
     */
    public void setBaseRotation(int rotation)
    {
        baseRotation = rotation;
    }

    /**
     * Passes 1 or 0 to the enable_lipstick uniform. The shader multiplies both the mask alpha and
     * the gloss by this value, so 0 turns the tint, brightening, contrast, gloss and shimmer steps
     * into identities. Pixels then differ from the source only by the RGB to HSL round trip.
     * enableLipstickLoc is only valid once onInit has looked it up.
     */
    public void setLipstickEnabled(boolean enabled)
    {
        lipstickEnabled = enabled;
        this.setInteger(this.enableLipstickLoc, enabled ? 1 : 0);
    }

    /**
     * A tint colour given as three integer channels, plus a maximum and default level and two
     * shine settings, all held as public ints.
     */
    public static class LipStickProfile
    {
        /**
         * shine_ratio is stored as ratio and shine_strength as feather_strength.
         */
        public LipStickProfile(int tint_r, int tint_g, int tint_b, int level_max, int level_default, int shine_ratio, int shine_strength)
        {
            r = tint_r;
            g = tint_g;
            b = tint_b;

            this.level_max = level_max;
            this.level_default = level_default;

            ratio = shine_ratio;
            feather_strength = shine_strength;
        }

        /**
         * Without shine settings, ratio defaults to 100 and feather_strength to 0.
         */
        public LipStickProfile(int tint_r, int tint_g, int tint_b, int level_max, int level_default)
        {
            r = tint_r;
            g = tint_g;
            b = tint_b;

            this.level_max = level_max;
            this.level_default = level_default;

            ratio = 100;
            feather_strength = 0;
        }

        /**
         * Copies every field one by one; all fields are ints, so the copy shares nothing with
         * profile.
         */
        public LipStickProfile(LipStickProfile profile)
        {
            r = profile.r;
            g = profile.g;
            b = profile.b;

            level_max = profile.level_max;
            level_default = profile.level_default;

            ratio = profile.ratio;
            feather_strength = profile.feather_strength;
        }

        public int r;
        public int g;
        public int b;

        public int level_max;
        public int level_default;

        public int ratio;
        public int feather_strength;
    }

    /**
     * The per-frame data that setLipstickData consumes. setLipstickData keeps references to its
     * arrays, but it copies their bytes into GL textures during that same call.
     */
    public static class LipstickData
    {
        /**
         * Reallocates only when a size changes, so at an unchanged size the existing arrays and
         * their contents are kept. When the mask size changes, all three mask-sized arrays are
         * replaced together, and new Java arrays start zero-filled.
         */
        public void AllocByteArray(int maskWidth, int maskHeight, int shimmerWidth, int shimmerHeight)
        {
            if (m_mask_width != maskWidth || m_mask_height != maskHeight)
            {
                m_mask_width = maskWidth;
                m_mask_height = maskHeight;
                // Four bytes per mask pixel, one RGBA texel each; for example a 64x32 mask needs
                // 8192 bytes.
                m_mouth_mask_data = new byte[m_mask_width * m_mask_height * 4];
                m_mouth_layer_mask_data = new byte[m_mask_width * m_mask_height * 4];
                // One byte per mask pixel, uploaded as a luminance texture, so 64x32 needs 2048
                // bytes.
                m_median_data = new byte[m_mask_width * m_mask_height];
            }

            if (m_shimmer_width != shimmerWidth || m_shimmer_height != shimmerHeight)
            {
                m_shimmer_width = shimmerWidth;
                m_shimmer_height = shimmerHeight;
                m_shimmer_data = new byte[m_shimmer_width * m_shimmer_height];
            }
        }

        /**
         * Deep-copies the four image arrays only when the source has a non-zero mask size;
         * otherwise this object keeps its own array references while still taking the source
         * sizes.
         */
        public void Copy(final LipstickData source)
        {
            if (source.m_mask_width != 0 && source.m_mask_height != 0 )
            {
                this.m_mouth_mask_data = source.m_mouth_mask_data.clone();
                this.m_mouth_layer_mask_data = source.m_mouth_layer_mask_data.clone();
                this.m_median_data = source.m_median_data.clone();
                this.m_shimmer_data = source.m_shimmer_data.clone();
            }


            // The scalar fields are copied whether or not the arrays were.
            this.m_mask_width = source.m_mask_width;
            this.m_mask_height = source.m_mask_height;

            this.m_roi_x = source.m_roi_x;
            this.m_roi_y = source.m_roi_y;
            this.m_roi_width = source.m_roi_width;
            this.m_roi_height = source.m_roi_height;

            this.m_shimmer_width = source.m_shimmer_width;
            this.m_shimmer_height = source.m_shimmer_height;

            this.m_background_image_width = source.m_background_image_width;
            this.m_background_image_height = source.m_background_image_height;

            this.m_gloss_contrast_scale = source.m_gloss_contrast_scale;
            this.m_gloss_contrast_shift = source.m_gloss_contrast_shift;
            this.m_gloss_contrast_shrink = source.m_gloss_contrast_shrink;
            this.m_force_bright_threshold = source.m_force_bright_threshold;

            this.m_use_median = source.m_use_median;

            this.m_shimmer_normalize_factor = source.m_shimmer_normalize_factor;
            // The blend map and the colour arrays are cloned unconditionally, so later edits to
            // source do not reach this copy.
            this.m_blend_weight_and_lvel_map = source.m_blend_weight_and_lvel_map.clone();

            this.m_rotation = source.m_rotation;
            this.m_is_flipped = source.m_is_flipped;

            this.m_layer_count = source.m_layer_count;
            this.m_is_upper_lower_omber = source.m_is_upper_lower_omber;
            this.m_color_r = source.m_color_r.clone();
            this.m_color_g = source.m_color_g.clone();
            this.m_color_b = source.m_color_b.clone();

            this.m_enable_color_shimmer = source.m_enable_color_shimmer;
            this.m_shimmer_color = source.m_shimmer_color.clone();
            this.m_shimmer_intensity = source.m_shimmer_intensity;
        }

        /**
         * The shader reads this as lipstick_texture: red is the lip alpha, green a contrast mask
         * that is further scaled by that alpha, and blue the gloss amount.
         */
        public byte [] m_mouth_mask_data;
        /**
         * The shader reads this as lipstick_layer_texture: red is the weight of layer 0 and green
         * the weight of layer 1.
         */
        public byte [] m_mouth_layer_mask_data;
        public byte [] m_median_data;
        /**
         * Sized by the shimmer dimensions, not the mask dimensions, with one byte per texel.
         */
        public byte [] m_shimmer_data;

        public int m_mask_width;
        public int m_mask_height;

        /**
         * The ROI is given in source-image pixels; updateGeometry divides its centre by the image
         * size.
         */
        public int m_roi_x;
        public int m_roi_y;
        public int m_roi_width;
        public int m_roi_height;

        public int m_shimmer_width;
        public int m_shimmer_height;

        public int m_background_image_width;
        public int m_background_image_height;

        /**
         * The shift and the bright threshold are 0..255 integers that setLipstickData divides by
         * 255; the scale and shrink are passed to the shader as they are.
         */
        public float m_gloss_contrast_scale;
        public int m_gloss_contrast_shift;
        public float m_gloss_contrast_shrink;
        public int m_force_bright_threshold;

        public boolean m_use_median;

        /**
         * The shader multiplies gray by this value to get the shimmer's luma weight.
         */
        public float m_shimmer_normalize_factor;
        /**
         * One RGBA entry per gray level, 256 entries: red is the blend weight, green the level
         * weight for layer 0 and blue the level weight for layer 1. The shader looks it up with
         * gray as the x coordinate.
         */
        public byte [] m_blend_weight_and_lvel_map = new byte[256 * 4];

        /**
         * Compared with 0 and 180 in updateGeometry and with offsets of baseRotation in
         * rotateCoordinates.
         */
        public int m_rotation;
        public boolean m_is_flipped;

        /**
         * The shader tints only for counts of 1 or 2. setLipstickData also indexes the two-entry
         * colour arrays by it, so the count must not exceed 2.
         */
        public int m_layer_count;
        public boolean m_is_upper_lower_omber;
        /**
         * Channel values from 0 to 255, one entry per layer.
         */
        public int[] m_color_r = new int[2];
        public int[] m_color_g = new int[2];
        public int[] m_color_b = new int[2];

        public boolean m_enable_color_shimmer;
        /**
         * An RGB triple from 0 to 255, scaled to 0..1 before upload.
         */
        public int[] m_shimmer_color = new int[3];
        public float m_shimmer_intensity;
    }

    /**
     * Sets up the shaders. The vertex shader maps each lipstick coordinate into the ROI as (input
     * - center) * output size / lipstick size + 0.5. For example, with center_x 0.5, background
     * width 720 and lipstick width 180, input 0.625 gives 0.125 * 4 + 0.5 = 1.0, which is the ROI
     * edge. The fragment shader returns the source pixel whenever either mapped coordinate falls
     * outside 0..1. Inside the ROI it computes gray as 0.299 R + 0.587 G + 0.114 B, or takes gray
     * from the median texture when use_median exceeds 0.5.
     */
    public CLMakeupLiveLipStickFilter()
    {
        // With one layer the colour is a mix of colour*source and colour by blend weight, applied
        // with level weight times alpha. In the default two-layer mode, layer 0's weight
        // interpolates between the two colours and levels. The shader then brightens, applies a
        // HardLight contrast on each channel, and screens in the gloss. Next it adds shimmer to
        // HSL lightness, capped at 1. The shimmer weight falls from 1 within 0.083 of the ROI's
        // horizontal centre to 0.7 at its edges. For example, x = 1.0 gives a transition ratio of
        // 1 and a weight of 0.7.
        super(
                "" +
    "attribute vec4 position;" +
    "attribute vec4 inputTextureCoordinate;" +
    "attribute vec4 input_lipstick_texture_coordinate;" +
    "" +
    "varying vec2 textureCoordinate;" +
    "varying vec2 lipstick_texture_coordinate;" +
    "" +
    "uniform float center_x;" +
    "uniform float center_y;" +
    "uniform float background_image_width;" +
    "uniform float background_image_height;" +
    "uniform float lipstick_width;" +
    "uniform float lipstick_height;" +
    "" +
    "void main()" +
    "{" +
    "    gl_Position = position;" +
    "    textureCoordinate = inputTextureCoordinate.xy;" +
    "    lipstick_texture_coordinate.x = (input_lipstick_texture_coordinate.x - center_x) * background_image_width / lipstick_width + 0.5;" +
    "    lipstick_texture_coordinate.y = (input_lipstick_texture_coordinate.y - center_y) * background_image_height / lipstick_height + 0.5;" +
    "}"
                ,
   "\n" +
    "#ifdef GL_FRAGMENT_PRECISION_HIGH\n" +
    "precision highp float;\n" +
    "#else\n" +
    "precision mediump float;\n" +
    "#endif\n" +
    "varying vec2 textureCoordinate;" +
    "varying vec2 lipstick_texture_coordinate;" +
    "" +
    "uniform sampler2D inputImageTexture;" +
    "uniform sampler2D lipstick_texture;" +
    "uniform sampler2D lipstick_layer_texture;" +
    "uniform sampler2D lipstick_median_texture;" +
    "uniform sampler2D lipstick_shimmer_texture;" +
    "uniform sampler2D blend_weight_and_level_map_texture;" +
    "" +
    "uniform vec3 lipstick_color_0;" +
    "uniform vec3 lipstick_color_1;" +
    "uniform int lipstick_layer_count;" +
    "uniform int lipstick_is_upper_lower_omber;" +
    "" +
    "uniform float gloss_contrast_scale;" +
    "uniform float gloss_contrast_shift;" +
    "uniform float gloss_contrast_shrink;" +
    "uniform float force_bright_threshold;" +
    "uniform float use_median;" +
    "" +
    "uniform float shimmer_normalize_factor;" +
    "" +
    "uniform int enable_lipstick;" +
    "uniform int enable_color_shimmer;" +
    "uniform vec3 shimmer_color;" +
    "uniform float shimmer_intensity;" +
    "" +
    "const lowp float flt_epsilon = 0.001;" +
    "" +
    "vec3 RGBtoHCV(vec3 rgb)" +
    "{" +
    "    vec4 p = (rgb.g < rgb.b) ? vec4(rgb.bg, -1.0, 0.66666667) : vec4(rgb.gb, 0.0, -0.33333333);" +
    "    vec4 q = (rgb.r < p.x) ? vec4(p.xyw, rgb.r) : vec4(rgb.r, p.yzx);" +
    "    float c = q.x - min(q.w, q.y);" +
    "    float h = abs((q.w - q.y) / (6.0 * c + flt_epsilon) + q.z);" +
    "    return vec3(h, c, q.x);" +
    "}" +
    "" +
    "vec3 RGBtoHSL(vec3 rgb)" +
    "{" +
    "    vec3 hcv = RGBtoHCV(rgb);" +
    "    float l = hcv.z - hcv.y * 0.5;" +
    "    float s = hcv.y / (1.0 - abs(l * 2.0 - 1.0) + flt_epsilon);" +
    "    return vec3(hcv.x, s, l);" +
    "}" +
    "" +
    "vec3 HSLtoRGB(vec3 hsl)" +
    "{" +
    "    vec3 rgb;" +
    "    float x = hsl.x * 6.0;" +
    "    rgb.r = abs(x - 3.0) - 1.0;" +
    "    rgb.g = 2.0 - abs(x - 2.0);" +
    "    rgb.b = 2.0 - abs(x - 4.0);" +
    "    rgb = clamp(rgb, 0.0, 1.0);" +
    "    float c = (1.0 - abs(2.0 * hsl.z - 1.0)) * hsl.y;" +
    "    rgb = clamp((rgb - vec3(0.5)) * vec3(c) + vec3(hsl.z), 0.0, 1.0);" +
    "    return rgb;" +
    "}" +
    "" +
    "float HardLight(float color, float layer)" +
    "{" +
    "    if (color < 0.5)" +
    "    {" +
    "        color = 2.0 * layer * color;" +
    "    }" +
    "    else" +
    "    {" +
    "        color = 1.0 - 2.0 * (1.0 - layer) * (1.0 - color);" +
    "    }" +
    "    return color;" +
    "}" +
    "" +
    "void main()" +
    "{" +
    "     vec3 source = texture2D(inputImageTexture, textureCoordinate).rgb;" +
    "     if (any(greaterThan(abs(lipstick_texture_coordinate - vec2(0.5)), vec2(0.5))))" +
    "     {" +
    "         gl_FragColor = vec4(source, 1.0);" +
    "         return;" +
    "     }" +
    "     else" +
    "     {" +
    "         vec3 dst_color = source;" +
    "         float alpha = texture2D(lipstick_texture, lipstick_texture_coordinate).r * float(enable_lipstick);" +
    "         float contrast_mask = texture2D(lipstick_texture, lipstick_texture_coordinate).g * alpha;" +
    "         float gloss = texture2D(lipstick_texture, lipstick_texture_coordinate).b * float(enable_lipstick);" +
    "         float gray = 0.299 * source.r +  0.587 * source.g + 0.114 * source.b;" +
    "         float contrast = max(min((gray * gloss_contrast_scale + gloss_contrast_shift) * contrast_mask + 0.5 * (1.0 - contrast_mask), 1.0), 0.0);" +
    "         if (contrast < 0.5) contrast = 0.5 - (0.5 - contrast) * gloss_contrast_shrink;" +
    "         if (use_median > 0.5)" +
    "         {" +
    "             gray = texture2D(lipstick_median_texture, lipstick_texture_coordinate).r;" +
    "         }" +
    "         float alpha_0 = texture2D(lipstick_layer_texture, lipstick_texture_coordinate).r;" +
    "         float alpha_1 = texture2D(lipstick_layer_texture, lipstick_texture_coordinate).g;" +
    "         float blend_weight = texture2D(blend_weight_and_level_map_texture, vec2(gray, 0)).r;" +
    "         float level_weight_0 = texture2D(blend_weight_and_level_map_texture, vec2(gray, 0)).g;" +
    "         float level_weight_1 = texture2D(blend_weight_and_level_map_texture, vec2(gray, 0)).b;" +
    "         if (lipstick_layer_count == 1)" +
    "         {" +
    "             float level_weight = level_weight_0 * alpha;" +
    "             vec3 color = mix(lipstick_color_0 * source, lipstick_color_0 , blend_weight);" +
    "             dst_color = mix(source, color, level_weight);" +
    "         }" +
    "         else if (lipstick_layer_count == 2)" +
    "         {" +
    "             if (lipstick_is_upper_lower_omber == 0)" +
    "             {" +
    "                 float level_weight = mix(level_weight_1, level_weight_0, alpha_0) * alpha;" +
    "                 vec3 color = mix(lipstick_color_1, lipstick_color_0, alpha_0);" +
    "                 color = mix(color * source, color , blend_weight);" +
    "                 dst_color = mix(source, color, level_weight);" +
    "             }" +
    "             else if (lipstick_is_upper_lower_omber == 1)" +
    "             {" +
    "                 float tmp = alpha_0;" +
    "                 alpha_0 = alpha_0 * (1.0 - alpha_1);" +
    "                 alpha_1 = alpha_1 * (1.0 - tmp);" +
    "                 float alpha_sum = alpha_0 + alpha_1;" +
    "                 if (alpha_sum > 0.0)" +
    "                 {" +
    "                     alpha_0 = alpha_0 / alpha_sum;" +
    "                     alpha_1 = alpha_1 / alpha_sum;" +
    "                 }" +
    "                 else" +
    "                 {" +
    "                     alpha_0 = alpha_1 = 0.0;" +
    "                 }" +
    "                 float level_weight = (alpha_0 * level_weight_0 + alpha_1 * level_weight_1) * alpha;" +
    "                 vec3 color = lipstick_color_0 * alpha_0 + lipstick_color_1 * alpha_1;" +
    "                 color = mix(color * source, color , blend_weight);" +
    "                 dst_color = mix(source, color, level_weight);" +
    "             }" +
    "         }" +
    "         float diff = max(gray - force_bright_threshold, 0.0) * alpha;" +
    "         dst_color = vec3(1.0) - (vec3(1.0) - dst_color) * vec3(1.0 - diff);" +
    "         dst_color.r = HardLight(dst_color.r, contrast);" +
    "         dst_color.g = HardLight(dst_color.g, contrast);" +
    "         dst_color.b = HardLight(dst_color.b, contrast);" +
    "         dst_color = vec3(1.0) - (vec3(1.0) - dst_color) * vec3(1.0 - gloss);" +
    "         float transition_ratio = (min(max(abs(lipstick_texture_coordinate.x - 0.5), 0.083), 0.5) - 0.083) / 0.417;" +
    "         float luma_weight = gray * shimmer_normalize_factor;" +
    "         float shimmer_weight = 1.0 - 0.3 * transition_ratio;" +
    "         float shimmer = texture2D(lipstick_shimmer_texture, lipstick_texture_coordinate).r * alpha;" +
    "         vec3 hsl = RGBtoHSL(dst_color);" +
    "         hsl.z = min(hsl.z + shimmer * shimmer_weight * luma_weight * alpha, 1.0);" +
    "         dst_color = HSLtoRGB(hsl);" +
    "         if (enable_color_shimmer > 0)" +
    "         {" +
    "             float contrast_weight = max(min(gray * 0.5 + 0.25, 0.75), 0.25);" +
    "             float color_weight = max(min(shimmer * 2.5 * alpha * shimmer_weight * contrast_weight * shimmer_intensity, 0.8), 0.0);" +
    "             dst_color = mix(dst_color, shimmer_color, color_weight);" +
    "         }" +
    "" +
    "         gl_FragColor = vec4(dst_color, 1.0);" +
    "     }" +
    "}"
        );
    }

    /**
     * GL locations filled in by onInit; these stay 0 until onInit runs.
     */
    public int lipstickCoordLoc;
    public int lipstickTextureLoc;
    public int layerTextureLoc;
    public int medianLoc;
    public int shimmerLoc;
    public int blendMapLoc;
    public int centerXLoc;
    public int centerYLoc;
    public int lipstickWidthLoc;
    public int lipstickHeightLoc;
    public int bgImageWidthLoc;
    public int bgImageHeightLoc;
    public int layerCountLoc;
    public int upperLowerOmberLoc;

    public int glossContrastScaleLoc;
    public int glossContrastShiftLoc;
    public int glossContrastShrinkLoc;
    public int forceBrightThresholdLoc;
    public int useMedianLoc;
    public int shimmerNormalizeLoc;

    public int enableLipstickLoc;

    public int enableColorShimmerLoc;
    public int shimmerColorLoc;
    public int shimmerIntensityLoc;

    /**
     * Width and height of the blend-map texture: 256 texels by 1 row, matching the 256 * 4 byte
     * map.
     */
    public final int lutSize = 256;
    public final int lutRows = 1;

    /**
     * -1 means no texture exists; onDraw skips binding any id that is still -1, and onDestroy
     * resets the ids to this value.
     */
    public int lipstickTextureId = -1;
    public int layerTextureId = -1;
    public int medianTextureId = -1;
    public int shimmerTextureId = -1;
    public int blendMapTextureId = -1;

    public int[] colorLocs = new int[2];
    /**
     * Colours normalised to 0..1, one row per layer. Rows beyond the current layer count keep
     * their earlier values, and both rows are uploaded each time.
     */
    public float [][] lipstickColors = { {0.0f, 0.0f, 0.0f}, {0.0f, 0.0f, 0.0f} };

    /**
     * The rotation at which rotateCoordinates leaves the corners in their original order.
     */
    public int baseRotation = 90;
    public boolean lipstickEnabled = false;

    public CLMakeupLiveFilter.LiveDynamicRangeMetadata dynamicRange = new CLMakeupLiveFilter.LiveDynamicRangeMetadata();
    /**
     * Serialises setLipstickData, so the copied fields, buffers and texture uploads of one call
     * never interleave with another.
     */
    public Object dataLock = new Object();

    /**
     * The four corners in the order (0,0), (1,0), (0,1), (1,1); rotateCoordinates permutes these
     * pairs.
     */
    public static final float[] DEFAULT_TEXCOORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    /**
     * A direct, native-order buffer of 8 floats (32 bytes), the kind GLES20.glVertexAttribPointer
     * needs for client-side data; onDraw refills it on every draw.
     */
    public FloatBuffer texCoordBuffer = ByteBuffer.allocateDirect(DEFAULT_TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    public FloatBuffer auxBuffer1 = ByteBuffer.allocateDirect(DEFAULT_TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    public FloatBuffer auxBuffer2 = ByteBuffer.allocateDirect(DEFAULT_TEXCOORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    /**
     * Set by updateGeometry and used by setLipstickData to size the mask buffers and textures.
     */
    public int maskWidth = 0;
    public int maskHeight = 0;

    public float roiX = 0;
    public float roiY = 0;
    public float roiWidth = 0;
    public float roiHeight = 0;

    public int shimmerWidth = 0;
    public int shimmerHeight = 0;

    /**
     * In the shader, contrast = clamp((gray * scale + shift) * mask + 0.5 * (1 - mask)). Values
     * below 0.5 are then pulled towards 0.5 by the shrink factor. For example, with mask 1, gray
     * 0.2, scale 2 and shift -0.5, the result clamps to 0. A shrink of 0.4 then gives 0.5 - 0.5 *
     * 0.4 = 0.3. A contrast of exactly 0.5 makes HardLight an identity.
     */
    public float glossContrastScale = 0;
    public float glossContrastShift = 0;
    public float glossContrastShrink = 0;
    /**
     * The shader lifts bright pixels by diff = max(gray - threshold, 0) * alpha and then dst = 1 -
     * (1 - dst) * (1 - diff). For example, with a threshold of 0.8, gray 0.9 and alpha 1, diff is
     * 0.1.
     */
    public float forceBrightThreshold = 0;
    public float useMedian = 0;

    public float shimmerNormalizeFactor = 0;

    public ByteBuffer mouthMaskBuffer = null;
    public ByteBuffer mouthLayerMaskBuffer;
    public ByteBuffer medianBuffer = null;
    public ByteBuffer shimmerBuffer = null;
    public ByteBuffer blendMapBuffer = null;

    public byte [] mouthMaskData = null;
    public byte [] mouthLayerMaskData = null;
    public byte [] medianData = null;
    public byte [] shimmerData = null;
    public byte [] blendWeightMapData = null;

    public int layerCount = 0;
    /**
     * When this is 1 with two layers, the weights become exclusive: a0 = w0 * (1 - w1) and a1 = w1
     * * (1 - w0), then they are normalised. For example, w0 0.8 and w1 0.4 give 0.48 and 0.08,
     * which normalise to about 0.857 and 0.143. If both are 0, no colour is applied.
     */
    public int upperLowerOmber = 0;

    public int rotation = 0;
    public boolean isFlipped = false;

    /**
     * Must run on the thread that holds the GL context, because it sets uniforms and uploads
     * textures directly.
     */
    public void setLipstickData(final LipstickData data, final CLMakeupLiveFilter.LiveDynamicRangeMetadata metaData)
    {
        synchronized (dataLock)
        {
            // Rejects data with any missing image array or any non-positive size. It returns
            // before touching any field, uniform or texture, so the previous frame's state stays
            // in use.
            if (data.m_mouth_mask_data == null ||
                    data.m_mouth_layer_mask_data == null ||
                    data.m_median_data == null ||
                    data.m_shimmer_data == null ||
                    data.m_mask_width <= 0 ||
                    data.m_mask_height <= 0 ||
                    data.m_shimmer_width <= 0 ||
                    data.m_shimmer_height <= 0)
            {
                return;
            }
            // The metadata is copied under the same lock; it is not null-checked here.
            dynamicRange.Copy(metaData);
            // Only references are stored; the bytes reach the GPU through the buffers built below.
            mouthMaskData = data.m_mouth_mask_data;
            mouthLayerMaskData = data.m_mouth_layer_mask_data;
            medianData = data.m_median_data;
            shimmerData = data.m_shimmer_data;

            shimmerWidth = data.m_shimmer_width;
            shimmerHeight = data.m_shimmer_height;

            blendWeightMapData = data.m_blend_weight_and_lvel_map;

            // rotation has to be set before updateGeometry runs, because that method chooses its
            // width/height pairing from this.rotation.
            rotation = data.m_rotation;
            isFlipped = data.m_is_flipped;

            // This call also sets this.maskWidth and this.maskHeight, which the buffer allocations
            // below read, so it must come before them.
            updateGeometry(
                    data.m_mask_width,
                    data.m_mask_height,
                    data.m_roi_x,
                    data.m_roi_y,
                    data.m_roi_width,
                    data.m_roi_height,
                    data.m_background_image_width,
                    data.m_background_image_height);

            glossContrastScale = data.m_gloss_contrast_scale;
            // Integer settings from 0 to 255 become 0..1 floats; for example, a shift of 51
            // becomes 0.2.
            glossContrastShift = ((float) data.m_gloss_contrast_shift) / 255;
            glossContrastShrink = data.m_gloss_contrast_shrink;

            forceBrightThreshold = ((float) data.m_force_bright_threshold) / 255;

            useMedian = data.m_use_median ? 1 : 0;

            shimmerNormalizeFactor = data.m_shimmer_normalize_factor;

            this.setFloat(this.glossContrastScaleLoc, glossContrastScale);
            this.setFloat(this.glossContrastShiftLoc, glossContrastShift);
            this.setFloat(this.glossContrastShrinkLoc, glossContrastShrink);
            this.setFloat(this.forceBrightThresholdLoc, forceBrightThreshold);
            this.setFloat(this.useMedianLoc, useMedian);
            this.setFloat(this.shimmerNormalizeLoc, shimmerNormalizeFactor);

            {
                // Each put copies exactly width * height * bytes-per-pixel bytes. The source array
                // must be at least that long, or put throws before any texture is uploaded.
                mouthMaskBuffer = ByteBuffer.allocate(maskWidth * maskHeight * 4);
                mouthMaskBuffer.put(mouthMaskData, 0, maskWidth * maskHeight * 4);
                mouthMaskBuffer.position(0);
            }

            {
                mouthLayerMaskBuffer = ByteBuffer.allocate(maskWidth * maskHeight * 4);
                mouthLayerMaskBuffer.put(mouthLayerMaskData, 0, maskWidth * maskHeight * 4);
                mouthLayerMaskBuffer.position(0);
            }

            {
                // 256 entries of 4 bytes, which makes the 1024 bytes of the RGBA blend-map
                // texture.
                blendMapBuffer = ByteBuffer.allocate(256 * 4);
                blendMapBuffer.put(blendWeightMapData, 0, 256 * 4);
                blendMapBuffer.position(0);
            }

            {
                medianBuffer = ByteBuffer.allocate(maskWidth * maskHeight);
                medianBuffer.put(medianData, 0, maskWidth * maskHeight);
                medianBuffer.position(0);
            }

            {
                shimmerBuffer = ByteBuffer.allocate(shimmerWidth * shimmerHeight);
                shimmerBuffer.put(shimmerData, 0, shimmerWidth * shimmerHeight);
                shimmerBuffer.position(0);
            }

            //Pack Color
            layerCount = data.m_layer_count;
            upperLowerOmber = data.m_is_upper_lower_omber ? 1 : 0;
            this.setInteger(this.layerCountLoc, layerCount);
            this.setInteger(this.upperLowerOmberLoc, upperLowerOmber);
            // Each colour channel is divided by 255, so 255 becomes 1.0; the loop runs once per
            // layer, up to the layer count.
            for(int index = 0; index < layerCount; index++)
            {
                lipstickColors[index][0] = (float)data.m_color_r[index] / 255.0f;
                lipstickColors[index][1] = (float)data.m_color_g[index] / 255.0f;
                lipstickColors[index][2] = (float)data.m_color_b[index] / 255.0f;
            }
            // Both colour uniforms are set on every call, so an unused second slot still holds its
            // last value.
            for(int index = 0; index < 2; index++)
            {
                this.setFloatVec3(colorLocs[index], lipstickColors[index]);
            }

            {
                this.setInteger(this.enableColorShimmerLoc, data.m_enable_color_shimmer ? 1 : 0);
                // The shader mixes the shimmer colour in by a weight clamped to 0..0.8 that grows
                // with shimmer, alpha, intensity and a gray-based factor held between 0.25 and
                // 0.75.
                final float[] shimmerColor = new float[] {data.m_shimmer_color[0] / 255.0f, data.m_shimmer_color[1] / 255.0f, data.m_shimmer_color[2] / 255.0f};
                this.setFloatVec3(this.shimmerColorLoc, shimmerColor);
                this.setFloat(this.shimmerIntensityLoc, data.m_shimmer_intensity);
            }

            //Upload texture data
            {
                // glTexImage2D reallocates the texture at the current mask size, so a change of
                // size between frames needs nothing else.
                GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.lipstickTextureId );
                GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        maskWidth,
                        maskHeight,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        mouthMaskBuffer );
            }

            {
                GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.layerTextureId );
                GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        maskWidth,
                        maskHeight,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        mouthLayerMaskBuffer );
            }

            {
                GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.blendMapTextureId );
                GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        lutSize,
                        lutRows,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        blendMapBuffer );
            }

            {
                // The luminance textures have one byte per texel, so their rows need not be
                // multiples of 4 bytes. With the default alignment of 4, a 30-texel row would be
                // read as if padded to 32 bytes.
                GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
                GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.medianTextureId );
                GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_LUMINANCE,
                        maskWidth,
                        maskHeight,
                        0,
                        GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE,
                        medianBuffer );
            }

            {
                GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.shimmerTextureId );
                GLES20.glTexImage2D( GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_LUMINANCE,
                        shimmerWidth,
                        shimmerHeight,
                        0,
                        GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE,
                        shimmerBuffer );
                // Restores the GL default alignment of 4 after both single-byte uploads.
                GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 4 );
            }
        }
    }

    /**
     * Sets the uniforms that place the ROI over the output. When the source image size differs
     * from the filter output (this.outputWidth by this.outputHeight), the ROI size is rescaled into output
     * pixels. For rotation 90 or 270, image width and height are swapped against the output. For
     * example, with output 720x1280 and image 640x360 at rotation 90, scaleW = 720/360 = 2 and
     * scaleH = 1280/640 = 2.
     */
    public final void updateGeometry(int maskWidth, int maskHeight, int roiX, int roiY,
                                int roiWidth, int roiHeight, int imageWidth, int imageHeight)
    {
        // A scale of 1 is kept when the image already matches the output size, after swapping
        // width and height for rotations of 90 or 270.
        float scaleW = 1;
        float scaleH = 1;
        if (this.rotation == 0 || this.rotation == 180 )
        {
            if (imageWidth != this.outputWidth || imageHeight != this.outputHeight)
            {
                scaleW = this.outputWidth / (float)(imageWidth);
                scaleH = this.outputHeight /  (float)(imageHeight);;
            }
        }
        else
        {
            if (imageWidth != this.outputHeight || imageHeight != this.outputWidth)
            {
                scaleW = this.outputWidth / (float)(imageHeight);
                scaleH = this.outputHeight /  (float)(imageWidth);;
            }
        }

        // These sizes describe the mask textures that setLipstickData builds right after this
        // call.
        this.maskWidth = maskWidth;
        this.maskHeight = maskHeight;

        this.roiX = roiX;
        this.roiY = roiY;
        this.roiWidth = roiWidth;
        this.roiHeight = roiHeight;

        // The lipstick size is in output pixels, and the vertex shader divides the background size
        // by it. An ROI twice as wide therefore maps to half the coordinate range.
        this.setFloat(this.lipstickWidthLoc, this.roiWidth * scaleW);
        this.setFloat(this.lipstickHeightLoc,  this.roiHeight * scaleH);

        // The output size stands in as the background size, which matches the output-pixel units
        // of the lipstick size.
        this.setFloat(this.bgImageWidthLoc, this.outputWidth);
        this.setFloat(this.bgImageHeightLoc, this.outputHeight);

        if (this.rotation == 0 || this.rotation == 180 )
        {
            // The centre is the ROI midpoint as a fraction of the image size. For example, at
            // rotation 0 with a 1280-wide image, roiX 600 and roiWidth 80 give (600 + 40) / 1280 =
            // 0.5.
            this.setFloat(this.centerXLoc, (this.roiX + 0.5f * this.roiWidth) / imageWidth);
            this.setFloat(this.centerYLoc, (this.roiY + 0.5f * this.roiHeight) / imageHeight);
        }
        else
        {
            // For rotations of 90 or 270 the x centre is divided by the image height and the y
            // centre by the image width, as the swapped scales above are.
            this.setFloat(this.centerXLoc, (this.roiX + 0.5f * this.roiWidth) / imageHeight);
            this.setFloat(this.centerYLoc, (this.roiY + 0.5f * this.roiHeight) / imageWidth);
        }
    }

    @Override
    public void onInit() {
        // The locations below are looked up from getProgram only after super.onInit has returned.
        super.onInit();

        // In GLES, glGetAttribLocation and glGetUniformLocation return -1 for names the linked
        // program does not use. Setting a uniform at location -1 is ignored.
        lipstickCoordLoc = GLES20.glGetAttribLocation(this.getProgram(), "input_lipstick_texture_coordinate");

        lipstickTextureLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_texture");
        layerTextureLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_layer_texture");
        medianLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_median_texture");
        shimmerLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_shimmer_texture");
        blendMapLoc = GLES20.glGetUniformLocation(this.getProgram(), "blend_weight_and_level_map_texture");

        centerXLoc = GLES20.glGetUniformLocation(this.getProgram(), "center_x");
        centerYLoc = GLES20.glGetUniformLocation(this.getProgram(), "center_y");
        lipstickWidthLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_width");
        lipstickHeightLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_height");

        bgImageWidthLoc = GLES20.glGetUniformLocation(this.getProgram(), "background_image_width");
        bgImageHeightLoc = GLES20.glGetUniformLocation(this.getProgram(), "background_image_height");

        layerCountLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_layer_count");
        upperLowerOmberLoc = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_is_upper_lower_omber");

        colorLocs[0] = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_color_0");
        colorLocs[1] = GLES20.glGetUniformLocation(this.getProgram(), "lipstick_color_1");

        glossContrastScaleLoc = GLES20.glGetUniformLocation(this.getProgram(), "gloss_contrast_scale");
        glossContrastShiftLoc = GLES20.glGetUniformLocation(this.getProgram(), "gloss_contrast_shift");
        glossContrastShrinkLoc = GLES20.glGetUniformLocation(this.getProgram(), "gloss_contrast_shrink");
        forceBrightThresholdLoc = GLES20.glGetUniformLocation(this.getProgram(), "force_bright_threshold");
        useMedianLoc = GLES20.glGetUniformLocation(this.getProgram(), "use_median");
        shimmerNormalizeLoc = GLES20.glGetUniformLocation(this.getProgram(), "shimmer_normalize_factor");

        enableLipstickLoc = GLES20.glGetUniformLocation(this.getProgram(), "enable_lipstick");

        enableColorShimmerLoc = GLES20.glGetUniformLocation(this.getProgram(), "enable_color_shimmer");
        shimmerColorLoc = GLES20.glGetUniformLocation(this.getProgram(), "shimmer_color");
        shimmerIntensityLoc = GLES20.glGetUniformLocation(this.getProgram(), "shimmer_intensity");

        // The five ids go in a fixed order: lipstick mask, layer mask, blend map, median and
        // shimmer.
        int[] textures = new int[5];
        glGenTextures(5, textures, 0);

        glBindTexture( GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps keeps each texture complete after a single level-0
        // upload. Clamping stops edge texels from wrapping in from the opposite side.
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,  GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,  GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,  GLES20.GL_CLAMP_TO_EDGE );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        lipstickTextureId = textures[0];

        glBindTexture( GLES20.GL_TEXTURE_2D, textures[1]);
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        layerTextureId = textures[1];

        glBindTexture( GLES20.GL_TEXTURE_2D, textures[2]);
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        blendMapTextureId = textures[2];

        glBindTexture( GLES20.GL_TEXTURE_2D, textures[3] );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER , GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        medianTextureId = textures[3];

        glBindTexture( GLES20.GL_TEXTURE_2D, textures[4] );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER , GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        glTexParameterf( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        shimmerTextureId = textures[4];

    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDraw() {
        // clear resets the position and limit so that the 8 rotated floats fit. Position 0 then
        // lets the attribute pointer read from the start.
        texCoordBuffer.clear();
        texCoordBuffer.put(rotateCoordinates(DEFAULT_TEXCOORDS, rotation));
        texCoordBuffer.position(0);

        // The current rotation is re-applied on every draw, so a rotation set through
        // setLipstickData takes effect on the next frame.
        GLES20.glVertexAttribPointer(lipstickCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(lipstickCoordLoc);

        // The mask textures go on units 1 to 5, and each sampler uniform is set to its unit
        // number; unit 0 is not touched here.
        if (lipstickTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lipstickTextureId);
            GLES20.glUniform1i(lipstickTextureLoc, 1);
        }

        if (layerTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, layerTextureId);
            GLES20.glUniform1i(layerTextureLoc, 2);
        }

        if (blendMapTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendMapTextureId);
            GLES20.glUniform1i(blendMapLoc, 3);
        }

        if (medianTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, medianTextureId);
            GLES20.glUniform1i(medianLoc, 4);
        }

        if (shimmerTextureId != -1)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shimmerTextureId);
            GLES20.glUniform1i(shimmerLoc, 5);
        }
    }

    @Override
    public void onDestroy() {
        // Each id is deleted and then reset to -1, so a later onDraw binds nothing for it.
        super.onDestroy();

        GLES20.glDeleteTextures( 1, new int[] { this.lipstickTextureId }, 0 );
        this.lipstickTextureId = -1;

        GLES20.glDeleteTextures( 1, new int[] { this.layerTextureId }, 0 );
        this.layerTextureId = -1;

        GLES20.glDeleteTextures( 1, new int[] { this.blendMapTextureId }, 0 );
        this.blendMapTextureId = -1;

        GLES20.glDeleteTextures( 1, new int[] { this.medianTextureId }, 0 );
        this.medianTextureId = -1;

        GLES20.glDeleteTextures( 1, new int[] { this.shimmerTextureId }, 0 );
        this.shimmerTextureId = -1;
    }
}
