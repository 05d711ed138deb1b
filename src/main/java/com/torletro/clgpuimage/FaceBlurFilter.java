/*
 * Renders a face-aware blur on OpenGL ES 2.0. Each frame is blurred at half resolution by a
 * horizontal and then a vertical Gaussian pass into offscreen textures. A final program then
 * combines that blur with the input around up to two face rectangles and layers optional bitmap
 * blends on top. The constructor builds the final fragment shader from decoded pieces and
 * generated blend snippets. onInit compiles the programs and looks up uniform locations, and
 * resize allocates the half-size framebuffers; draw returns early until these are in place. Face
 * rectangles come through updateFaces and blur strength through setBlurLevel, and draw reads each
 * under its own lock object.
 */
package com.torletro.clgpuimage;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Final pass of the effect, which owns three helper filters: a passthrough copy, a horizontal blur
 * pass and a vertical blur pass.
 */
public class FaceBlurFilter extends BaseGpuFilter {
    /**
     * Shader sources are kept as char arrays and turned into strings with StringUtils.decode
     * wherever they are used. This header is the first argument to setShaders, and the assembled
     * body is the second.
     */
    public static final char[] SHADER_HEADER = {};

    /**
     * In the constructor these three are joined in this order around generated snippets: prefix,
     * snippets for non-face blends, middle, snippets for face blends, suffix.
     */
    public static final char[] PREFIX_SHADER = {};
    public static final char[] MIDDLE_SHADER = {};
    public static final char[] SUFFIX_SHADER = {};

    /**
     * Both blur passes use VERTEX_SHADER. ADVANCE_LIVE uses LIVE_FRAGMENT_SHADER and other effect
     * types use BLUR_FRAGMENT_SHADER. On Adreno renderers, onInit replaces the latter with
     * POST_EDIT_FRAGMENT_SHADER for ADVANCE_POST_EDIT.
     */
    public static final char[] VERTEX_SHADER = {};
    public static final char[] LIVE_FRAGMENT_SHADER = {};
    public static final char[] BLUR_FRAGMENT_SHADER = {};
    public static final char[] POST_EDIT_FRAGMENT_SHADER = {};

    /**
     * Same value that updateFaces sends, as the literal 0.5, to inner_circle_threshold.
     */
    public final float innerThreshold = 0.5f;

    /**
     * Same value that updateFaces sends, as the literal 0.9, to outer_circle_threshold.
     */
    public final float outerThreshold = 0.9f;
    /**
     * Set in onInit when the renderer string contains "Mali-400 MP". When true, createFramebuffers
     * also builds a full-size mask target, and draw blurs a copy of the input instead of the input
     * texture.
     */
    public boolean isMaliGpu = false;
    /**
     * Set in onInit from the renderer string. For non-live effects it makes uploadGaussianWeights
     * store the weights in a texture instead of a uniform array.
     */
    public boolean isAdrenoGpu = false;
    /**
     * The face loops in updateFaces hardcode 2, and the three face uniform arrays have two slots
     * each, which matches this value.
     */
    public final int maxFaces = 2;
    /**
     * Draws the input unchanged when neither faces nor a weight upload are pending. On Mali it
     * also copies the input into maskTexture.
     */
    public BaseGpuFilter passthroughFilter;
    /**
     * Separable blur: the horizontal pass writes into blurFramebuffers[0], and the vertical pass
     * reads that result and writes into blurFramebuffers[1].
     */
    public BaseGpuFilter horizontalBlurPass;
    public BaseGpuFilter verticalBlurPass;
    /**
     * Two half-size render targets, created in createFramebuffers and set back to null by
     * releaseFramebuffers. draw returns early while they are null and blurring is on.
     */
    public int[] blurFramebuffers;
    public int[] blurTextures;
    /**
     * The kernel covers 0 to 2.2 standard deviations from the centre, spread across sampleCount
     * taps.
     */
    public final float gaussianRange = 2.2f;
    /**
     * 7 taps for ADVANCE_LIVE and 37 otherwise. It fixes the length of gaussianWeights and the
     * width of the weight texture.
     */
    public final int sampleCount;
    /**
     * Sampling step at full blur level, in texture coordinates. draw scales it linearly by
     * blurLevel / 100.
     */
    public final float blurStep;
    /**
     * One-sided normalized kernel: index 0 is the centre tap, and each other index stands for both
     * mirrored taps.
     */
    public float[] gaussianWeights;
    /**
     * Range 0 to 100 as enforced by setBlurLevel. It is written and read under levelLock.
     */
    public int blurLevel;
    public Object levelLock;
    /**
     * -1 means not allocated. Only createFramebuffers on Mali sets it, and releaseFramebuffers
     * returns it to -1.
     */
    public int maskFramebuffer;
    public int maskTexture;
    /**
     * Texture holding the weights on Adreno for non-live effects. It is -1 until
     * uploadGaussianWeights first creates it.
     */
    public int curveTextureId;
    /**
     * Smoothed face rectangles, or null when no faces are tracked. updateFaces reads and writes it
     * under faceLock.
     */
    public RectF[] faceRects;
    /**
     * Size of the blur targets, set by resize as the integer half of the output; for example,
     * 1081x1920 gives 540x960.
     */
    public int halfWidth;
    public int halfHeight;
    /**
     * Guards useBlurPass, which draw copies into a local before it checks readiness.
     */
    public Object stateLock;
    public boolean useBlurPass;
    /**
     * Read under weightLock in draw. While true, draw skips the passthrough shortcut even when no
     * faces are present.
     */
    public boolean needsWeightUpload;
    public Object weightLock;
    /**
     * Set together with faceRects in updateFaces, under faceLock.
     */
    public boolean hasFaces;
    public Object faceLock;
    /**
     * Attribute location of input_analyzed_frame_coordinate, which draw fills from texCoordBuffer.
     */
    public int inputCoordLoc;
    public int blurTextureLoc;
    public int blurWeightLoc;
    /**
     * For each face slot, a vec4 of (left, top, width, height) is sent to faceCenterLocs and the
     * vec2 centre to faceCenterUniforms.
     */
    public int[] faceCenterLocs;
    public int[] faceCenterUniforms;
    public int remappingVectorLoc;
    /**
     * Integer uniform per face slot: 1 when the slot holds a face, 0 when it is cleared.
     */
    public int[] faceAvailableLocs;
    public int innerCircleThresholdLoc;
    public int outerCircleThresholdLoc;
    /**
     * onInit looks up only one of these weight groups, depending on effectType and renderer. The
     * others keep their default of 0.
     */
    public int gaussianWeightLocH;
    public int gaussianWeightLocV;
    public int gaussianWeightTexLocH;
    public int gaussianWeightTexLocV;
    public int gaussianWeight0LocH;
    public int gaussianWeight4LocH;
    public int gaussianWeight0LocV;
    public int gaussianWeight4LocV;
    /**
     * Locations of sampling_step in each blur program. drawBlurPasses sets (step, 0) on the
     * horizontal pass and (0, step) on the vertical pass.
     */
    public int samplingStepLocH;
    public int samplingStepLocV;
    /**
     * Fixed full-screen quad and unrotated coordinates for the offscreen blur and copy passes,
     * independent of the buffers the caller passes to draw.
     */
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer defaultTexBuffer;
    public Rotation rotation;
    /**
     * draw applies a vertex reorder only for 90, 180 and 270; any other value leaves the
     * coordinates as they are. setOrientation changes it.
     */
    public int rotationDegrees;
    public boolean flipTexCoords;
    /**
     * Refilled on every draw with rotated, and optionally flipped, coordinates. Each fill must
     * have the length used to allocate it in the constructor.
     */
    public FloatBuffer texCoordBuffer;
    /**
     * Coordinates for the blend textures. They use the rotation field only for non-live effects.
     */
    public final FloatBuffer blendCoordBuffer;
    /**
     * Number of blend entries, including any whose blend type adds no shader snippet.
     */
    public int blendCount;
    public int blendCoordLoc;
    /**
     * Both arrays hold five entries, so blendInfos may hold at most five elements. Entry i is
     * bound to texture unit 3 + i in draw.
     */
    public int[] blendTextureLocs;
    public int[] blendTextureIds;

    public BlendTextureInfo[] blendInfos;
    /**
     * Selects the blur shaders, tap count, step size, weight upload path and blend-coordinate
     * rotation.
     */
    public IAdvanceEffect.AdvanceEffectType effectType;

    /**
     * Builds the final shader source and the helper filters but makes no GL calls, so it can run
     * before a context exists. blendInfos may be null; otherwise it may hold at most five entries.
     */
    public FaceBlurFilter(boolean useBlur, IAdvanceEffect.AdvanceEffectType effectType, BlendTextureInfo[] blendInfos) {
        this.stateLock = new Object();

        this.blurLevel = 100;

        this.levelLock = new Object();

        this.blurFramebuffers = null;

        this.blurTextures = null;

        this.maskFramebuffer = -1;

        this.maskTexture = -1;

        this.curveTextureId = -1;

        this.faceRects = null;

        this.needsWeightUpload = true;

        this.weightLock = new Object();

        this.hasFaces = false;

        this.faceLock = new Object();

        this.faceCenterLocs = new int[2];

        this.faceCenterUniforms = new int[2];

        this.faceAvailableLocs = new int[2];

        this.rotationDegrees = 90;

        this.flipTexCoords = true;

        this.blendTextureIds = new int[5];

        this.blendTextureLocs = new int[5];

        this.rotation = Rotation.NORMAL;
        this.useBlurPass = useBlur;
        // With null blendInfos, blendCount stays 0, so neither snippet loop nor onInit reads the
        // still-null blendInfos field.
        if (blendInfos == null) {
            this.blendCount = 0;
        } else {
            blendCount = blendInfos.length;

            this.blendInfos = blendInfos;
        }

        final String PREFIX_SHADERString = StringUtils.decode(PREFIX_SHADER);
        StringBuilder PREFIX_SHADERStringBuilder = new StringBuilder(PREFIX_SHADERString);

        // Non-face blends are placed before the middle section, and their snippets change
        // blur_rgb. Index i matches the uniform blend_texture_i that onInit looks up.
        for (int i = 0; i < blendCount; ++i) {
            BlendTextureInfo info = blendInfos[i];
            // Face-based entries are left for the second loop, so every entry produces at most one
            // snippet.
            if (info.faceBased) {
                continue;
            }
            IAdvanceEffect.AdvanceEffectBlendType blendType = info.blendType;
            if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_NORMAL) {
                PREFIX_SHADERStringBuilder.append(buildNormalBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_OVERLAY) {
                PREFIX_SHADERStringBuilder.append(buildOverlayBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_SCREEN) {
                PREFIX_SHADERStringBuilder.append(buildScreenBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_MULTIPLY) {
                PREFIX_SHADERStringBuilder.append(buildMultiplyBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_LIGHTEN) {
                // A blend type not listed here adds no snippet, but the entry still gets a uniform
                // lookup and a loaded texture in onInit.
                PREFIX_SHADERStringBuilder.append(buildLightenBlend(i));
            }
        }

        final String MIDDLE_SHADERString = StringUtils.decode(MIDDLE_SHADER);
        PREFIX_SHADERStringBuilder.append(MIDDLE_SHADERString);
        // Face-based blends come after the middle section, and their snippets change output_color.
        for (int i = 0; i < blendCount; ++i) {
            BlendTextureInfo info = blendInfos[i];
            if (!info.faceBased) {
                continue;
            }
            IAdvanceEffect.AdvanceEffectBlendType blendType = info.blendType;
            if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_NORMAL) {
                PREFIX_SHADERStringBuilder.append(buildFaceNormalBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_OVERLAY) {
                PREFIX_SHADERStringBuilder.append(buildFaceOverlayBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_SCREEN) {
                PREFIX_SHADERStringBuilder.append(buildFaceScreenBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_MULTIPLY) {
                PREFIX_SHADERStringBuilder.append(buildFaceMultiplyBlend(i));
            } else if (blendType == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_LIGHTEN) {
                PREFIX_SHADERStringBuilder.append(buildFaceLightenBlend(i));
            }
        }

        final String SUFFIX_SHADERString = StringUtils.decode(SUFFIX_SHADER);
        PREFIX_SHADERStringBuilder.append(SUFFIX_SHADERString);

        final String SHADER_HEADERString = StringUtils.decode(SHADER_HEADER);
        // Only the program text is stored here; it is compiled later, when onInit calls
        // super.onInit.
        setShaders(SHADER_HEADERString, PREFIX_SHADERStringBuilder.toString());
        this.effectType = effectType;
        passthroughFilter = new BaseGpuFilter();
        // Live mode uses a short 7-tap kernel with a larger step. Other modes use 37 taps with a
        // step of 0.00048828125, for example 0.000244140625 at blur level 50.
        if (this.effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE) {
            horizontalBlurPass = new BaseGpuFilter(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(LIVE_FRAGMENT_SHADER));
            verticalBlurPass = new BaseGpuFilter(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(LIVE_FRAGMENT_SHADER));
            blurStep = 0.0029325513f;
            sampleCount = 7;
        } else {
            horizontalBlurPass = new BaseGpuFilter(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(BLUR_FRAGMENT_SHADER));
            verticalBlurPass = new BaseGpuFilter(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(BLUR_FRAGMENT_SHADER));
            blurStep = 0.00048828125f;
            sampleCount = 37;
        }
        gaussianWeights = new float[sampleCount];

        // Each float takes 4 bytes, and the buffer uses native byte order, which GL needs for
        // client-side vertex arrays.
        vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(TextureCoordinates.CUBE).position(0);

        defaultTexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        defaultTexBuffer.put(TextureCoordinates.TEXTURE_NO_ROTATION).position(0);

        // Sized from the unrotated coordinate array; the rotated arrays written in draw have the
        // same length, 8 floats for 4 vertices.
        texCoordBuffer = ByteBuffer.allocateDirect((TextureCoordinates.getTextureCoords(Rotation.NORMAL, this.effectType)).length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        blendCoordBuffer = ByteBuffer.allocateDirect((TextureCoordinates.getTextureCoords(Rotation.NORMAL, this.effectType)).length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

        // Must run after sampleCount and gaussianWeights are set, since both decide the kernel
        // length.
        computeGaussianWeights();
    }

    /**
     * Reads halfWidth and halfHeight, so resize sets them before calling this. The width and
     * height arguments size only the Mali mask target.
     */
    public final void createFramebuffers(int width, int height) {
        this.blurFramebuffers = new int[2];
        this.blurTextures = new int[2];
        GLES20.glGenFramebuffers(2, this.blurFramebuffers, 0);
        GLES20.glGenTextures(2, this.blurTextures, 0);
        for (int i = 0; i < 2; ++i) {
            GLES20.glBindTexture(3553, this.blurTextures[i]);
            // Allocates empty RGBA, unsigned-byte storage of half size; the blur passes fill it
            // later.
            GLES20.glTexImage2D(3553, 0, 6408, this.halfWidth, this.halfHeight, 0, 6408, 5121, null);
            // Linear filtering for magnify and minify, and clamp-to-edge on both axes, so taps
            // past the border repeat the edge pixel.
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLES20.glBindFramebuffer(36160, this.blurFramebuffers[i]);
            // Attaches the texture as colour attachment 0, so drawing into this framebuffer writes
            // the texture.
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.blurTextures[i], 0);
            // Unbinds both objects, leaving the default framebuffer and no texture bound after the
            // loop.
            GLES20.glBindTexture(3553, 0);
            GLES20.glBindFramebuffer(36160, 0);
        }
        // Both blur passes render at half size, to match the targets.
        this.horizontalBlurPass.resize(this.halfWidth, this.halfHeight);
        this.verticalBlurPass.resize(this.halfWidth, this.halfHeight);
        // The mask target is full size, because the passthrough copy in draw renders at getWidth()
        // by getHeight().
        if (this.isMaliGpu) {
            int[] fmbs1 = new int[1];
            int[] texs = new int[1];
            GLES20.glGenFramebuffers(1, fmbs1, 0);
            GLES20.glGenTextures(1, texs, 0);
            this.maskFramebuffer = fmbs1[0];
            this.maskTexture = texs[0];
            GLES20.glBindTexture(3553, this.maskTexture);
            GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLES20.glBindFramebuffer(36160, this.maskFramebuffer);
            GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.maskTexture, 0);
            GLES20.glBindTexture(3553, 0);
            GLES20.glBindFramebuffer(36160, 0);
        }
    }

    /**
     * The null and -1 sentinels make repeated calls do nothing after the first, so resize can call
     * this before the first allocation.
     */
    public final void releaseFramebuffers() {
        if (this.blurFramebuffers != null) {
            GLES20.glDeleteFramebuffers(2, this.blurFramebuffers, 0);
            this.blurFramebuffers = null;
        }
        if (this.blurTextures != null) {
            GLES20.glDeleteTextures(2, this.blurTextures, 0);
            this.blurTextures = null;
        }
        if (this.maskFramebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[] { this.maskFramebuffer }, 0);
            this.maskFramebuffer = -1;
        }
        if (this.maskTexture != -1) {
            GLES20.glDeleteTextures(1, new int[] { this.maskTexture }, 0);
            this.maskTexture = -1;
        }
    }

    // Samples a Gaussian over [0, 2.2] with 150 sub-samples on each side of every tap,
    // then normalizes so that the symmetric kernel sums to one.
    public final void computeGaussianWeights() {
        // Tap spacing: with 7 taps, dx = 2.2 / 6 ≈ 0.3667, and with 37 taps, dx = 2.2 / 36 ≈
        // 0.0611.
        float dx = this.gaussianRange / (this.sampleCount - 1);
        // Each side of a tap is split into 150 sub-steps over half a spacing; with 7 taps each
        // sub-step is about 0.001222.
        float dxss = dx / 2.0f / 150.0f;
        float[] tempWeights = new float[this.sampleCount];
        // Float.MIN_VALUE is the smallest positive float, so the total is never exactly zero in
        // the division below.
        float totalWeight = Float.MIN_VALUE;
        for (int i = 0; i < this.sampleCount; ++i) {
            float xLeft;
            float xRight;
            xRight = xLeft = i * dx;
            // Value of exp(-x²/2) at the tap centre. Together with the 300 sub-samples below, each
            // tap sums 301 samples across its cell.
            tempWeights[i] = (float)Math.pow(2.718281828459045, xLeft * -0.5 * xLeft);
            for (int ss = 1; ss <= 150; ++ss) {
                xLeft -= dxss;
                xRight += dxss;
                final float[] array = tempWeights;
                final int n = i;
                array[n] += (float)Math.pow(2.718281828459045, xLeft * (xLeft * -0.5));
                final float[] array2 = tempWeights;
                final int n2 = i;
                array2[n2] += (float)Math.pow(2.718281828459045, xRight * (xRight * -0.5));
            }
            // The centre tap appears once in the full kernel and each other tap appears on both
            // sides, so the others count twice toward the total.
            if (i == 0) {
                totalWeight += tempWeights[i];
            } else {
                totalWeight += tempWeights[i] * 2.0f;
            }
        }
        // Dividing by that total makes the centre weight plus twice the sum of the others equal
        // one, whatever the absolute size of the sums.
        for (int j = 0; j < this.sampleCount; ++j) {
            this.gaussianWeights[j] = tempWeights[j] / totalWeight;
        }
    }

    /**
     * Reads 8 floats as 4 (x, y) vertices and swaps vertex 0 with 1 and vertex 2 with 3, which
     * mirrors the quad. It returns a new array and leaves the input unchanged.
     */
    public float[] rotateTexCoordsFlip(float[] textureCoords) {
        float[] flipCoords = {textureCoords[2], textureCoords[3], textureCoords[0], textureCoords[1], textureCoords[6], textureCoords[7], textureCoords[4], textureCoords[5]};
        return flipCoords;
    }

    /**
     * Reorders the 4 vertices by rotationDegrees: for 90 the output order is 2, 0, 3, 1; for 180
     * it is 3, 2, 1, 0; for 270 it is 1, 3, 0, 2. Any other value returns a copy in the original
     * order.
     */
    public float[] rotateTexCoords(float[] textureCoords) {
        float[] resultTextureCoords;
        if (this.rotationDegrees == 90) {
            float[] rotateTextureCoords = {textureCoords[4], textureCoords[5], textureCoords[0], textureCoords[1], textureCoords[6], textureCoords[7], textureCoords[2], textureCoords[3]};
            resultTextureCoords = rotateTextureCoords;
        } else if (this.rotationDegrees == 180) {
            float[] rotateTextureCoords = {textureCoords[6], textureCoords[7], textureCoords[4], textureCoords[5], textureCoords[2], textureCoords[3], textureCoords[0], textureCoords[1]};
            resultTextureCoords = rotateTextureCoords;
        } else if (this.rotationDegrees == 270) {
            float[] rotateTextureCoords = {textureCoords[2], textureCoords[3], textureCoords[6], textureCoords[7], textureCoords[0], textureCoords[1], textureCoords[4], textureCoords[5]};
            resultTextureCoords = rotateTextureCoords;
        } else {
            resultTextureCoords = new float[] {textureCoords[0], textureCoords[1], textureCoords[2], textureCoords[3], textureCoords[4], textureCoords[5], textureCoords[6], textureCoords[7]};
        }
        return resultTextureCoords;
    }

    /**
     * Face-blend snippets are braced GLSL blocks that sample blend_texture_<index> and fold the
     * result into output_color; lighten keeps the per-channel maximum.
     */
    public final String buildFaceLightenBlend(int index) {
        String buildFaceBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        // Dividing by alpha un-premultiplies the texel, and the 0.001 floor prevents division by
        // zero where alpha is 0. The final mix applies the blend in proportion to that alpha.
        buildFaceBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildFaceBlend += "vec3 blend = max(output_color.rgb, light); output_color.rgb = mix(output_color.rgb, blend, blend_texture_value.a);";
        buildFaceBlend += "}";

        return buildFaceBlend;
    }

    /**
     * Multiply darkens: base 0.5 times light 0.6 gives 0.3 at full alpha.
     */
    public final String buildFaceMultiplyBlend(int index) {
        String buildFaceBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildFaceBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildFaceBlend += "vec3 blend = output_color.rgb * light; output_color.rgb = mix(output_color.rgb, blend, blend_texture_value.a);";
        buildFaceBlend += "}";

        return buildFaceBlend;
    }

    /**
     * Normal blend replaces the colour with the un-premultiplied texel, in proportion to its
     * alpha.
     */
    public final String buildFaceNormalBlend(int index) {
        String buildFaceBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildFaceBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildFaceBlend += "output_color.rgb = mix(output_color.rgb, light, blend_texture_value.a); }";

        return buildFaceBlend;
    }

    /**
     * Overlay: step picks screen where the base is at least 0.5 and multiply below that. For
     * example, base 0.25 with light 0.6 gives 2 × 0.25 × 0.6 = 0.3, while base 0.75 gives 1 - 2 ×
     * 0.25 × 0.4 = 0.8.
     */
    public final String buildFaceOverlayBlend(int index) {
        String buildFaceBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildFaceBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildFaceBlend += "vec3 multiply = vec3(2.0) * output_color.rgb * light; ";
        buildFaceBlend += "vec3 screen = vec3(1.0) - vec3(2.0) * (vec3(1.0) - output_color.rgb) * (vec3(1.0) - light); ";
        buildFaceBlend += "vec3 step_result = step(vec3(0.5), output_color.rgb); ";
        buildFaceBlend += "vec3 blend = (vec3(1.0) - step_result) * multiply + step_result * screen; ";
        buildFaceBlend += "output_color.rgb = mix(output_color.rgb, blend, blend_texture_value.a);";
        buildFaceBlend += "}";
        return buildFaceBlend;
    }

    /**
     * Screen lightens: base 0.5 with light 0.6 gives 1 - 0.5 × 0.4 = 0.8.
     */
    public final String buildFaceScreenBlend(int index) {
        String buildFaceBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildFaceBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildFaceBlend += "vec3 blend = vec3(1.0) - (vec3(1.0) - output_color.rgb) * (vec3(1.0) - light); ";
        buildFaceBlend += "output_color.rgb = mix(output_color.rgb, blend, blend_texture_value.a); }";
        return buildFaceBlend;
    }

    /**
     * Non-face versions of the same blends. They change blur_rgb and are inserted before the
     * middle section, whereas the face versions change output_color.
     */
    public final String buildLightenBlend(int index) {
        String buildBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildBlend += "vec3 blend = max(blur_rgb, light); blur_rgb = mix(blur_rgb, blend, blend_texture_value.a);";
        buildBlend += "}";

        return buildBlend;
    }

    public final String buildMultiplyBlend(int index) {
        String buildBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildBlend += "vec3 blend = blur_rgb * light; blur_rgb = mix(blur_rgb, blend, blend_texture_value.a);";
        buildBlend += "}";

        return buildBlend;
    }

    public final String buildNormalBlend(int index) {
        String buildBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildBlend += "blur_rgb = mix(blur_rgb, light, blend_texture_value.a); }";

        return buildBlend;
    }

    /**
     * Same overlay formula as the face version, with blur_rgb as the base that selects multiply or
     * screen.
     */
    public final String buildOverlayBlend(int index) {
        String buildBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildBlend += "vec3 multiply = vec3(2.0) * blur_rgb * light; ";
        buildBlend += "vec3 screen = vec3(1.0) - vec3(2.0) * (vec3(1.0) - blur_rgb) * (vec3(1.0) - light); ";
        buildBlend += "vec3 step_result = step(vec3(0.5), blur_rgb); ";
        buildBlend += "vec3 blend = (vec3(1.0) - step_result) * multiply + step_result * screen; ";
        buildBlend += "blur_rgb = mix(blur_rgb, blend, blend_texture_value.a);";
        buildBlend += "}";
        return buildBlend;
    }

    public final String buildScreenBlend(int index) {
        String buildBlend  = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index);
        buildBlend += ", blend_texture_coordinate); vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); ";
        buildBlend += "vec3 blend = vec3(1.0) - (vec3(1.0) - blur_rgb) * (vec3(1.0) - light); ";
        buildBlend += "blur_rgb = mix(blur_rgb, blend, blend_texture_value.a); }";
        return buildBlend;
    }

    /**
     * Takes no lock; draw reads both fields on every frame to build texCoordBuffer.
     */
    public void setOrientation(int degrees, boolean flipx) {
        this.rotationDegrees = degrees;
        this.flipTexCoords = flipx;
    }

    /**
     * Has three cases: null clears all face slots, the same count as before smooths the stored
     * rectangles toward the new ones, and any other count replaces them outright. Each case
     * refreshes both uniform slots, so stale faces do not stay visible.
     */
    public void updateFaces(RectF[] faces) {
        synchronized (this.faceLock) {
            if (faces == null) {
                this.faceRects = null;
                this.hasFaces = false;

                // Zeroes both slots and marks them unavailable.
                for (int i = 0; i < 2; ++i) {
                    setFloatVec2(this.faceCenterUniforms[i], new float[] {0.0f, 0.0f});
                    setFloatVec4(this.faceCenterLocs[i], new float[] {0.0f, 0.0f, 0.0f, 0.0f});
                    setInteger(this.faceAvailableLocs[i], 0);
                }
            } else if (this.faceRects != null && this.faceRects.length == faces.length) {
                // Move the stored rectangles toward the new ones; the more alike they are, the more of the old value is kept
                for (int i = 0; i < this.faceRects.length; ++i) {
                    // Calculate similarity for each dimension separately
                    float leftSim = Math.max(0.0f, 1.0f - Math.abs(this.faceRects[i].left - faces[i].left));
                    float topSim = Math.max(0.0f, 1.0f - Math.abs(this.faceRects[i].top - faces[i].top));
                    float rightSim = Math.max(0.0f, 1.0f - Math.abs(this.faceRects[i].right - faces[i].right));
                    float bottomSim = Math.max(0.0f, 1.0f - Math.abs(this.faceRects[i].bottom - faces[i].bottom));

                    // Cube each similarity so that larger differences lower it faster
                    leftSim = leftSim * leftSim * leftSim;
                    topSim = topSim * topSim * topSim;
                    rightSim = rightSim * rightSim * rightSim;
                    bottomSim = bottomSim * bottomSim * bottomSim;

                    // Average the cubed similarities
                    float smoothing = (leftSim + topSim + rightSim + bottomSim) / 4.0f;

                    // Blends each edge by the averaged cubed similarity. For example, if every
                    // edge moves from 0.2 to 0.3, the similarity is 0.9, cubed 0.729, so the new
                    // left is 0.2 × 0.729 + 0.3 × 0.271 ≈ 0.227.
                    this.faceRects[i].left = this.faceRects[i].left * smoothing + faces[i].left * (1.0f - smoothing);
                    this.faceRects[i].top = this.faceRects[i].top * smoothing + faces[i].top * (1.0f - smoothing);
                    this.faceRects[i].right = this.faceRects[i].right * smoothing + faces[i].right * (1.0f - smoothing);
                    this.faceRects[i].bottom = this.faceRects[i].bottom * smoothing + faces[i].bottom * (1.0f - smoothing);
                }
                this.hasFaces = true;
                // Only the first two rectangles reach the shader, even if more are stored.
                for (int i = 0; i < Math.min(2, this.faceRects.length); ++i) {
                    setFloatVec2(this.faceCenterUniforms[i], new float[] {(this.faceRects[i].left + this.faceRects[i].right) / 2.0f, (this.faceRects[i].top + this.faceRects[i].bottom) / 2.0f});
                    setFloatVec4(this.faceCenterLocs[i], new float[] {this.faceRects[i].left, this.faceRects[i].top, this.faceRects[i].right - this.faceRects[i].left, this.faceRects[i].bottom - this.faceRects[i].top});
                    setInteger(this.faceAvailableLocs[i], 1);
                }
                // Clears any slot left without a face, for example slot 1 when only one face is
                // given.
                for (int i = Math.min(2, this.faceRects.length); i < 2; ++i) {
                    setFloatVec2(this.faceCenterUniforms[i], new float[] {0.0f, 0.0f});
                    setFloatVec4(this.faceCenterLocs[i], new float[] {0.0f, 0.0f, 0.0f, 0.0f});
                    setInteger(this.faceAvailableLocs[i], 0);
                }
            } else {
                // Array clone is shallow: the stored RectF objects are the caller's instances, so
                // later smoothing writes into them in place.
                this.faceRects = faces.clone();
                this.hasFaces = true;
                for (int i = 0; i < Math.min(2, this.faceRects.length); ++i) {
                    setFloatVec2(this.faceCenterUniforms[i], new float[] {(this.faceRects[i].left + this.faceRects[i].right) / 2.0f, (this.faceRects[i].top + this.faceRects[i].bottom) / 2.0f});
                    setFloatVec4(this.faceCenterLocs[i], new float[] {this.faceRects[i].left, this.faceRects[i].top, this.faceRects[i].right - this.faceRects[i].left, this.faceRects[i].bottom - this.faceRects[i].top});
                    setInteger(this.faceAvailableLocs[i], 1);
                }
                for (int i = Math.min(2, this.faceRects.length); i < 2; ++i) {
                    setFloatVec2(this.faceCenterUniforms[i], new float[] {0.0f, 0.0f});
                    setFloatVec4(this.faceCenterLocs[i], new float[] {0.0f, 0.0f, 0.0f, 0.0f});
                    setInteger(this.faceAvailableLocs[i], 0);
                }
            }
        }
        // Set on every call, outside the lock, whichever case ran above.
        setFloat(this.innerCircleThresholdLoc, 0.5f);
        setFloat(this.outerCircleThresholdLoc, 0.9f);
    }

    /**
     * Live mode needs at least 7 weights, packed into a vec4 and a vec3 for each pass. Non-live
     * mode uses a texture on Adreno and a float array uniform elsewhere.
     */
    public final void uploadGaussianWeights(float[] weights1) {
        if (this.effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE) {
            horizontalBlurPass.setFloatVec4(this.gaussianWeight0LocH, new float[] {weights1[0], weights1[1], weights1[2], weights1[3]});
            horizontalBlurPass.setFloatVec3(this.gaussianWeight4LocH, new float[] {weights1[4], weights1[5], weights1[6]});
            verticalBlurPass.setFloatVec4(this.gaussianWeight0LocV, new float[] {weights1[0], weights1[1], weights1[2], weights1[3]});
            verticalBlurPass.setFloatVec3(this.gaussianWeight4LocV, new float[] {weights1[4], weights1[5], weights1[6]});
        } else if (this.isAdrenoGpu) {
            // Deletes the previous weight texture before making a new one, since refresh calls
            // this again.
            if (this.curveTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[] {this.curveTextureId}, 0);
            }
            int[] textureId = new int[1];
            GLES20.glGenTextures(1, textureId, 0);
            GLES20.glBindTexture(3553, textureId[0]);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            this.curveTextureId = textureId[0];
            // Two bytes per weight, written through putShort.
            ByteBuffer buf = ByteBuffer.allocate(this.sampleCount * 2);
            buf.position(0);
            for (int i = 0; i < this.sampleCount; ++i) {
                // Scales each weight by 65535 before narrowing to a short; for example, a weight
                // of 0.1 becomes 6553.
                short s = (short) (65535.0f * this.gaussianWeights[i]);
                buf.putShort(s);
            }
            buf.position(0);
            IntBuffer saveBinding = IntBuffer.allocate(1);
            // Saves the unpack alignment and sets it to 1, so a row of sampleCount × 2 bytes needs
            // no padding; the saved value is restored after the upload.
            GLES20.glGetIntegerv(3317, saveBinding);
            GLES20.glPixelStorei(3317, 1);
            GLES20.glBindTexture(3553, this.curveTextureId);
            // Uploads a texture sampleCount texels wide and one high, in luminance-alpha format.
            GLES20.glTexImage2D(3553, 0, 6410, this.sampleCount, 1, 0, 6410, 5121, buf);
            GLES20.glPixelStorei(3317, saveBinding.get(0));
        } else {
            horizontalBlurPass.setFloatArray(this.gaussianWeightLocH, weights1);
            verticalBlurPass.setFloatArray(this.gaussianWeightLocV, weights1);
        }
    }

    /**
     * Values outside 0 to 100 are ignored without notice, and the previous level is kept.
     */
    public void setBlurLevel(int level) {
        if (level >= 0 && level <= 100) {
            synchronized (this.levelLock) {
                this.blurLevel = level;
            }
        }
    }

    /**
     * Used only for the blend-texture coordinates of non-live effects.
     */
    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    /**
     * Renders at half resolution: horizontal pass from the source into target 0, then vertical
     * pass from target 0 into target 1. It leaves target 1 bound and the half-size viewport set,
     * so the caller must restore both.
     */
    public final void drawBlurPasses(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, float blurStepValue) {
        GLES20.glViewport(0, 0, this.halfWidth, this.halfHeight);
        horizontalBlurPass.setFloatVec2(this.samplingStepLocH, new float[] { blurStepValue, 0.0f });
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[0]);
        horizontalBlurPass.draw(textureId, cubeBuffer, textureBuffer);
        verticalBlurPass.setFloatVec2(this.samplingStepLocV, new float[] { 0.0f, blurStepValue });
        GLES20.glBindFramebuffer(36160, this.blurFramebuffers[1]);
        verticalBlurPass.draw(this.blurTextures[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void release() {
        // Frees the blur and mask targets first, then the helper programs, the weight texture and
        // the blend textures, and finally the base program.
        releaseFramebuffers();
        passthroughFilter.destroy();
        horizontalBlurPass.destroy();
        verticalBlurPass.destroy();
        if (this.curveTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[] {this.curveTextureId}, 0);
        }
        if (blendCount > 0) {
            GLES20.glDeleteTextures(blendCount, blendTextureIds, 0);
        }
        super.release();
    }

    @Override
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        boolean blur;
        // Copies the flag once, so the readiness check and the blur branch see the same value.
        synchronized (this.stateLock) {
            blur = this.useBlurPass;
        }
        // Returns without drawing until every program needed is initialized and, when blurring,
        // until resize has created the targets; on Mali the mask target is also required.
        if (!isInitialized() || textureId == -1 || !passthroughFilter.isInitialized() ||
            (blur && !horizontalBlurPass.isInitialized()) || (blur && !verticalBlurPass.isInitialized()) ||
            (blur && this.blurFramebuffers == null) || (blur && this.blurTextures == null) ||
            (this.isMaliGpu && this.maskTexture == -1)) {
            return;
        }
        boolean hasFaces;
        synchronized (this.faceLock) {
            hasFaces = this.hasFaces;
        }
        boolean needsWeightUpload;
        synchronized (this.weightLock) {
            needsWeightUpload = this.needsWeightUpload;
        }
        // Shortcut: with no faces and no pending weight upload, the input is copied unchanged and
        // the blur passes are skipped.
        if (!needsWeightUpload && !hasFaces) {
            passthroughFilter.draw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        int blurTextureId = textureId;
        float blurWeight = 1.0f;
        if (blur) {
            float currentBlurWeight = 0;
            float currentBlurStepA = 0;
            synchronized (this.levelLock) {
                // The step scales with the level; for example, live mode at level 50 gives
                // 0.0029325513 × 50 / 100 ≈ 0.00146628.
                currentBlurStepA = this.blurStep * this.blurLevel / 100.0f;
                // The blur weight ramps up over the lowest levels and saturates at 20: level 10
                // gives 0.5, and any level from 20 up gives 1.0.
                if (this.blurLevel >= 20) {
                    currentBlurWeight = 1.0f;
                } else {
                    currentBlurWeight = this.blurLevel / 20.0f;
                }
            }
            // Saves the bound framebuffer and the viewport, because the offscreen passes below
            // change both.
            IntBuffer boundFramebuffer = IntBuffer.allocate(1);
            GLES20.glGetIntegerv(36006, boundFramebuffer);
            IntBuffer boundViewport = IntBuffer.allocate(4);
            GLES20.glGetIntegerv(2978, boundViewport);
            // Copies the input into the full-size mask texture first, and from then on uses that
            // copy as the source for the blur and for unit 0.
            if (this.isMaliGpu) {
                GLES20.glViewport(0, 0, this.getWidth(), this.getHeight());
                GLES20.glBindFramebuffer(36160, this.maskFramebuffer);
                passthroughFilter.draw(textureId, vertexBuffer, defaultTexBuffer);
                textureId = this.maskTexture;
            }
            // Queues a task on each blur pass that binds the weight texture to unit 1 and points
            // gaussian_weight_texture at it. A new pair of tasks is queued on every frame that
            // takes this branch.
            if (this.isAdrenoGpu && (this.effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_POST_EDIT)) {
                horizontalBlurPass.runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        GLES20.glActiveTexture(33985);
                        GLES20.glBindTexture(3553, curveTextureId);
                        GLES20.glUniform1i(gaussianWeightTexLocH, 1);
                    }
                });
                verticalBlurPass.runOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        GLES20.glActiveTexture(33985);
                        GLES20.glBindTexture(3553, curveTextureId);
                        GLES20.glUniform1i(gaussianWeightTexLocV, 1);
                    }
                });
            }
            drawBlurPasses(textureId, vertexBuffer, defaultTexBuffer, currentBlurStepA);
            // Restores the caller's framebuffer and viewport before the final pass.
            GLES20.glBindFramebuffer(36160, boundFramebuffer.get(0));
            GLES20.glViewport(boundViewport.get(0), boundViewport.get(1), boundViewport.get(2), boundViewport.get(3));
            blurTextureId = this.blurTextures[1];
            blurWeight = currentBlurWeight;
        }
        // The program must be current before the uniform and attribute calls below; pending tasks
        // run right after, while it is current.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();
        GLES20.glUniform1f(blurWeightLoc, blurWeight);

        // Rewinds the caller's buffers, since GL reads client arrays from their current position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, 5126, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);

        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, 5126, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // Flips first, when asked, and then rotates; the two steps change different vertex orders,
        // so reversing them gives a different result.
        texCoordBuffer.clear();
        if (flipTexCoords) {
            texCoordBuffer.put(rotateTexCoords(rotateTexCoordsFlip(TextureCoordinates.getTextureCoords(Rotation.NORMAL, this.effectType))));
        } else {
            texCoordBuffer.put(rotateTexCoords(TextureCoordinates.getTextureCoords(Rotation.NORMAL, this.effectType)));
        }
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(inputCoordLoc, 2, 5126, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(inputCoordLoc);
        // Sends (1, height / width) as a float; for example, a 1080x1920 output gives (1, 1.7778).
        GLES20.glUniform2f(remappingVectorLoc, 1.0f, (float) outputHeight / outputWidth);

        if(blendCount > 0) {
            // Live mode always uses unrotated blend coordinates; other modes follow the rotation
            // set by setRotation.
            float[] coords = TextureCoordinates.getTextureCoords(effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE ? Rotation.NORMAL : rotation, this.effectType);
            blendCoordBuffer.clear();
            blendCoordBuffer.put(coords).position(0);
            GLES20.glVertexAttribPointer(blendCoordLoc, 2, 5126, false, 0, blendCoordBuffer);
            GLES20.glEnableVertexAttribArray(blendCoordLoc);
        }

        if (textureId != -1) {
            // Unit 0 holds the input, or the mask copy on Mali.
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        if (blurTextureId != -1) {
            // Unit 1 holds the blurred result, or the input itself when the blur pass is off;
            // blur_weight chooses how much of it is used.
            GLES20.glActiveTexture(33985);
            GLES20.glBindTexture(3553, blurTextureId);
            GLES20.glUniform1i(blurTextureLoc, 1);
        }

        for (int i = 0; i < blendCount; ++i) {
            // Blend texture i goes to unit 3 + i, matching the sampler uniform blend_texture_i.
            GLES20.glActiveTexture(33987 + i);
            GLES20.glBindTexture(3553, blendTextureIds[i]);
            GLES20.glUniform1i(blendTextureLocs[i], 3 + i);
        }

        onDrawArraysPre();
        // Draws the quad as a 4-vertex triangle strip.
        GLES20.glDrawArrays(5, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        GLES20.glDisableVertexAttribArray(inputCoordLoc);
        GLES20.glDisableVertexAttribArray(blendCoordLoc);
        GLES20.glBindTexture(3553, 0);
    }

    /**
     * Must run with a current GL context. It detects the GPU, compiles all four programs and looks
     * up every location that draw and updateFaces use.
     */
    @Override
    public void onInit() {
        // Reads the renderer string, which decides both GPU flags by substring match.
        final String gpu = GLES20.glGetString(7937);
        if (gpu != null) {
            isMaliGpu = gpu.contains("Mali-400 MP");
            isAdrenoGpu = gpu.contains("Adreno");
        }
        // The shader swap must come before the helper's onInit below, since that call builds the
        // program from the shaders set here.
        if (isAdrenoGpu && (effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_POST_EDIT)) {
            horizontalBlurPass.setShaders(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(POST_EDIT_FRAGMENT_SHADER));
            verticalBlurPass.setShaders(StringUtils.decode(VERTEX_SHADER), StringUtils.decode(POST_EDIT_FRAGMENT_SHADER));
        }

        super.onInit();
        passthroughFilter.onInit();
        horizontalBlurPass.onInit();
        verticalBlurPass.onInit();
        // Main-program lookups must follow super.onInit, because getProgram is read here.
        this.inputCoordLoc = GLES20.glGetAttribLocation(this.getProgram(), "input_analyzed_frame_coordinate");

        this.faceCenterLocs[0] = GLES20.glGetUniformLocation(this.getProgram(), "");
        this.faceCenterLocs[1] = GLES20.glGetUniformLocation(this.getProgram(), "");
        this.faceCenterUniforms[0] = GLES20.glGetUniformLocation(this.getProgram(), "face_1_center");
        this.faceCenterUniforms[1] = GLES20.glGetUniformLocation(this.getProgram(), "face_2_center");
        this.remappingVectorLoc = GLES20.glGetUniformLocation(this.getProgram(), "remapping_vector");
        this.blurTextureLoc = GLES20.glGetUniformLocation(this.getProgram(), "blur_texture");
        this.blurWeightLoc = GLES20.glGetUniformLocation(this.getProgram(), "blur_weight");
        this.faceAvailableLocs[0] = GLES20.glGetUniformLocation(this.getProgram(), "is_face_1_available");
        this.faceAvailableLocs[1] = GLES20.glGetUniformLocation(this.getProgram(), "is_face_2_available");
        this.innerCircleThresholdLoc = GLES20.glGetUniformLocation(this.getProgram(), "inner_circle_threshold");
        this.outerCircleThresholdLoc = GLES20.glGetUniformLocation(this.getProgram(), "outer_circle_threshold");
        // Looks up only the weight uniforms that uploadGaussianWeights will write for this effect
        // type and renderer.
        if (this.effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE) {
            this.gaussianWeight0LocH = GLES20.glGetUniformLocation(this.horizontalBlurPass.getProgram(), "gaussian_weight_0");
            this.gaussianWeight4LocH = GLES20.glGetUniformLocation(this.horizontalBlurPass.getProgram(), "gaussian_weight_4");
            this.gaussianWeight0LocV = GLES20.glGetUniformLocation(this.verticalBlurPass.getProgram(), "gaussian_weight_0");
            this.gaussianWeight4LocV = GLES20.glGetUniformLocation(this.verticalBlurPass.getProgram(), "gaussian_weight_4");
        } else {
            if (isAdrenoGpu) {
                this.gaussianWeightTexLocH = GLES20.glGetUniformLocation(this.horizontalBlurPass.getProgram(), "gaussian_weight_texture");
                this.gaussianWeightTexLocV = GLES20.glGetUniformLocation(this.verticalBlurPass.getProgram(), "gaussian_weight_texture");
            } else {
                this.gaussianWeightLocH = GLES20.glGetUniformLocation(this.horizontalBlurPass.getProgram(), "gaussian_weight");
                this.gaussianWeightLocV = GLES20.glGetUniformLocation(this.verticalBlurPass.getProgram(), "gaussian_weight");
            }
        }

        this.samplingStepLocH = GLES20.glGetUniformLocation(this.horizontalBlurPass.getProgram(), "sampling_step");
        this.samplingStepLocV = GLES20.glGetUniformLocation(this.verticalBlurPass.getProgram(), "sampling_step");

        // Loads every blend bitmap into a texture, in blendInfos order, so that id i, sampler i
        // and the snippet for index i match.
        if (blendCount > 0) {
            blendCoordLoc = GLES20.glGetAttribLocation(this.getProgram(), "input_blend_texture_coordinate");

            for (int i = 0; i < blendCount; i++) {
                String name = "blend_texture_" + String.valueOf(i);
                blendTextureLocs[i] = GLES20.glGetUniformLocation(getProgram(), name);
                blendTextureIds[i] = TextureLoader.loadTexture(blendInfos[i].texture, -1, false);
            }
        }
    }

    /**
     * Re-sends the stored faces and the Gaussian weights after the base and helper filters are
     * refreshed. A null faceRects clears the face slots.
     */
    @Override
    public void refresh() {
        super.refresh();
        this.passthroughFilter.refresh();
        this.horizontalBlurPass.refresh();
        this.verticalBlurPass.refresh();
        updateFaces(faceRects);
        uploadGaussianWeights(gaussianWeights);
    }

    /**
     * Order matters: old targets are freed, the half size is updated, and only then are new
     * targets created at that size.
     */
    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        releaseFramebuffers();
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
        createFramebuffers(width, height);
    }

    /**
     * One blend layer. faceBased chooses whether its snippet changes output_color (true) or
     * blur_rgb (false), and texture is loaded into a GL texture in onInit.
     */
    public static class BlendTextureInfo {
        public boolean faceBased;
        public Bitmap texture;
        public IAdvanceEffect.AdvanceEffectBlendType blendType;
    }
}
