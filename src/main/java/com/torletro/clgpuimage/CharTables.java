/*
 * Builds a GLES20 smoothing filter whose four shader texts are chosen by filter type, with one
 * GLSL blend block appended to the fourth text for each blend input. The texts go to initShaders
 * only when all four are non-empty. After the base setup, onInit looks up the blend attribute and
 * the blend_texture_i uniforms by the names those blocks use, and uploads each input bitmap as a
 * texture. Each bindInputs call feeds rotation-dependent blend coordinates and binds those
 * textures. setSmoothLevel turns the level and output size into the colorMul uniform, and it is
 * reapplied after init and on every resize.
 */
package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CharTables extends CharTableBase {
    public IAdvanceEffect.AdvanceEffectType effectType;
    public final FloatBuffer vertexBuffer;
    /**
     * Last level passed to setSmoothLevel, kept so onSizeChanged and onInitialized can recompute
     * the uniform for a new output size.
     */
    public float smoothLevel = 70f;

    /**
     * Zero when no inputs were given. Every blend loop and blend GL call is guarded by it, so
     * blendInputs is read only when it is positive.
     */
    public int blendCount;
    /**
     * Indexed by blend input: texture ids come from onInit and are deleted in destroy, and uniform
     * locations are for blend_texture_i.
     */
    public int[] blendTextureIds = new int[5];
    public int[] blendUniformLocations = new int[5];
    public int inputAttribLocation;
    public BlendInput[] blendInputs;

    public Rotation rotation = Rotation.NORMAL;

    public static final char[] emptyKey = {};

    // Holds two empty character tables.
    // Static accessors for the four shared character tables of the outer class.
    public static class CharAccessor {

        public static final char[] keys = {};
        public static final char[] charsFirst = {};
        public static final char[] charsSecond = {};
        public static final char[] chars = {};
        /**
         * These four getters supply, in order, the shader texts used for LIVE_SMOOTH.
         */
        public static char[] getFirstChars() {
            return firstChars;
        }

        public static char[] getSecondChars() {
            return secondChars;
        }

        public static char[] getThirdChars() {
            return thirdChars;
        }

        public static char[] getFourthChars() {
            return fourthChars;
        }
    }

    /**
     * nameId goes to the base class and selects which tables supply the shader texts; inputs may
     * be null, which means no blend passes.
     */
    public CharTables(IAdvanceEffect.AdvanceEffectType type, IBeautyFilter2.FilterType nameId,
                      String modelSrc, BlendInput[] inputs, AssetManager assetManager) {
        super(nameId);
        this.effectType = type;
        if ( inputs == null )
            blendCount = 0;
        else {
            blendCount = inputs.length;
            this.blendInputs = inputs;
        }

        // These stay at their initial values when nameId matches none of the three types, so the
        // length check below then skips initShaders.
        String text1 = "", text2 = "", text3 = "", text4 = "";
        if (nameId == IBeautyFilter2.FilterType.LIVE_SMOOTH) {
            text1 = CharArrayToStringUtil.fromChars(CharAccessor.getFirstChars());
            text2 = CharArrayToStringUtil.fromChars(CharAccessor.getSecondChars());
            text3 = CharArrayToStringUtil.fromChars(CharAccessor.getThirdChars());
            text4 = CharArrayToStringUtil.fromChars(CharAccessor.getFourthChars());
        } else if (nameId == IBeautyFilter2.FilterType.ENABLE_SMOOTH) {
            text1 = CharArrayToStringUtil.fromChars(CharArrays.getCharsA());
            text2 = CharArrayToStringUtil.fromChars(CharArrays.getCharsB());
            text3 = CharArrayToStringUtil.fromChars(CharArrays.getCharsC());
            text4 = CharArrayToStringUtil.fromChars(CharArrays.getCharsD());
        } else if (nameId == IBeautyFilter2.FilterType.DISABLE_SMOOTH) {
            // DISABLE_SMOOTH takes its tables in the order C, D, A, B.
            text1 = CharArrayToStringUtil.fromChars(CharBuffers.getTableC());
            text2 = CharArrayToStringUtil.fromChars(CharBuffers.getTableD());
            text3 = CharArrayToStringUtil.fromChars(CharBuffers.getTableA());
            text4 = CharArrayToStringUtil.fromChars(CharBuffers.getTableB());
        } else {
            Log.v("Aphrodite Log", "Invalid filter_type");
        }

        // Blocks are appended in input order, so each input blends over the result of the earlier
        // ones. An unrecognised blend type adds no block, though its texture is still loaded and
        // bound.
        if (null != inputs) {
            for (int i = 0; i < blendCount; i++) {
                IAdvanceEffect.AdvanceEffectBlendType type_info = inputs[i].blendType;
                if (type_info == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_NORMAL) {
                    text4 = text4 + normalBlendShader(i);
                } else if (type_info == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_OVERLAY) {
                    text4 = text4 + overlayBlendShader(i);
                } else if (type_info == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_SCREEN) {
                    text4 = text4 + screenBlendShader(i);
                } else if (type_info == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_MULTIPLY) {
                    text4 = text4 + multiplyBlendShader(i);
                } else if (type_info == IAdvanceEffect.AdvanceEffectBlendType.ADVANCE_BLEND_LIGHTEN) {
                    text4 = text4 + lightenBlendShader(i);
                }
            }
        }

        text4 = text4 + CharArrayToStringUtil.fromChars(emptyKey);

        if (text1.length() > 0 && text2.length() > 0 && text3.length() > 0 && text4.length() > 0) {
            initShaders(text1, text2, text3, text4);
        }
        loadModel(modelSrc, true, assetManager);
        // Sized from the coordinate array for the initial rotation and effect type, at 4 bytes per
        // float; bindInputs refills it on every call.
        vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.getTextureCoords(rotation,type).length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    @Override
    public void disableAttributes() {
        GLES20.glDisableVertexAttribArray(inputAttribLocation);
    }

    @Override
    public void bindInputs() {
        if (blendCount > 0) {
            float[] v_coords;
            // Live effects always use unrotated coordinates; only other effect types follow the
            // rotation set by setRotation.
            if ( effectType == IAdvanceEffect.AdvanceEffectType.ADVANCE_LIVE )
                v_coords = TextureCoordinates.getTextureCoords(Rotation.NORMAL, effectType);
            else
                v_coords = TextureCoordinates.getTextureCoords(rotation, effectType);

            // clear resets position and limit before put, and position(0) rewinds so
            // glVertexAttribPointer reads from the first coordinate, two floats per vertex.
            vertexBuffer.clear();
            vertexBuffer.put(v_coords).position(0);
            GLES20.glVertexAttribPointer(inputAttribLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(inputAttribLocation);
            // Blend textures occupy the texture units starting at unit 3.
            for (int i = 0; i < blendCount; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureIds[i]);
                GLES20.glUniform1i(blendUniformLocations[i], 3 + i);
            }
        }
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        super.onSizeChanged(width, height);
        // Recomputes colorMul because it depends on the new outputWidth and outputHeight.
        setSmoothLevel(smoothLevel);
    }

    /**
     * Every blend block samples blend_texture_<index> and divides rgb by alpha to undo
     * premultiplication, with alpha floored at 0.001 so a transparent texel cannot divide by zero.
     * It then mixes its blend into color_effect by the texel's alpha. Lighten keeps the
     * per-channel maximum.
     */
    public final String lightenBlendShader(int index) {
        String ret = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index) + ", blend_texture_coordinate); " +
                "vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); " +
                "vec3 blend = max(color_effect, light); " +
                "color_effect = mix(color_effect, blend, blend_texture_value.a);}";
        return ret;
    }

    /**
     * Multiply darkens: color 0.8 under light 0.5 gives 0.4, and alpha 0.5 then mixes that to 0.6.
     */
    public final String multiplyBlendShader(int index) {
        String ret = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index) + ", blend_texture_coordinate); " +
                "vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); " +
                "vec3 blend = color_effect * light; " +
                "color_effect = mix(color_effect, blend, blend_texture_value.a);}";
        return ret;
    }

    /**
     * Normal replaces color_effect with the unpremultiplied texel, weighted by its alpha.
     */
    public final String normalBlendShader(int index) {
        String ret = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index) + ", blend_texture_coordinate); " +
                "vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); " +
                "color_effect = mix(color_effect, light, blend_texture_value.a); }";
        return ret;
    }

    /**
     * Overlay picks per channel by step at 0.5. Below it, the result is 2·color·light (color 0.25,
     * light 0.5 gives 0.25). At or above it, the result is 1 − 2(1−color)(1−light) (color 0.75,
     * light 0.5 gives 0.75).
     */
    public final String overlayBlendShader(int index) {
        String ret = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index) + ", blend_texture_coordinate); " +
                "vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); " +
                "vec3 multiply = vec3(2.0) * color_effect * light; " +
                "vec3 screen = vec3(1.0) - vec3(2.0) * (vec3(1.0) - color_effect) * (vec3(1.0) - light); " +
                "vec3 step_result = step(vec3(0.5), color_effect); " +
                "vec3 blend = (vec3(1.0) - step_result) * multiply + step_result * screen; " +
                "color_effect = mix(color_effect, blend, blend_texture_value.a);}";
        return ret;
    }

    /**
     * Screen brightens: color and light both 0.5 give 1 − 0.5·0.5 = 0.75.
     */
    public final String screenBlendShader(int index) {
        String ret = "{ vec4 blend_texture_value = texture2D(blend_texture_" + String.valueOf(index) + ", blend_texture_coordinate); " +
                "vec3 light = blend_texture_value.rgb / max(blend_texture_value.a, 0.001); " +
                "vec3 blend = vec3(1.0) - (vec3(1.0) - color_effect) * (vec3(1.0) - light); " +
                "color_effect = mix(color_effect, blend, blend_texture_value.a); }";
        return ret;
    }

    /**
     * Takes effect at the next bindInputs call, and only for non-live effects.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
    }

    public void setSmoothLevel(float level) {
        smoothLevel = level;
        float tintColor;
        float QHDL;
        // QHDL is the smaller output side clamped to 480..1080, so 720 gives colorMulOri 0.05,
        // 1080 gives 0.065 and 480 gives 0.04.
        QHDL = Math.max(480, Math.min(1080, Math.min(outputWidth, outputHeight)));

        float colorMul , colorMulOri;
        colorMulOri = 0.05f + (QHDL / 720.0f - 1.0f) * 0.03f;
        if (filterType == IBeautyFilter2.FilterType.ENABLE_SMOOTH) {
            tintColor = 1.15f;
        } else {
            tintColor = 1.0f;
        }

        // The part of the level above 70 counts twice. Level 100 gives (100 + 30) / 100 = 1.3, so
        // at QHDL 720 and tint 1.0 the uniform is 0.065; ENABLE_SMOOTH scales this by 1.15.
        colorMul = ((level + Math.max(0.0f, level - 70.0f)) / 100.0f) * tintColor * colorMulOri;

        final float finalMul = colorMul;
        // The value is captured in finalMul and written through runOnDraw rather than directly, so
        // the uniform is set in a later draw pass; each call queues its own value.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                setFloat(colorMulLocation, finalMul);
            }
        });
    }

    @Override
    public void destroy() {
        // Blend textures are deleted before super.destroy, and only when onInit loaded some.
        if ( blendCount > 0 ) {
            GLES20.glDeleteTextures(blendCount, blendTextureIds, 0);
        }
        super.destroy();
    }

    @Override
    public void onInit() {
        super.onInit();
        if ( blendCount > 0 ) {
            // super.onInit runs first, before getProgram is queried. These names must match those
            // written into the shader texts and blend blocks.
            inputAttribLocation = GLES20.glGetAttribLocation(getProgram(), "input_blend_texture_coordinate");

            for (int i = 0; i < blendCount; i++) {
                String name = "blend_texture_" + String.valueOf(i);
                blendUniformLocations[i] = GLES20.glGetUniformLocation(getProgram(), name);
                // Each bitmap is uploaded once here, and the id is kept for bindInputs and
                // destroy.
                blendTextureIds[i] = TextureLoader.loadTexture(blendInputs[i].bitmap,-1, false);
            }
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Applies the stored level once initialization is complete, queueing colorMul for the
        // first draw.
        setSmoothLevel(smoothLevel);
    }

    /**
     * One blend layer: the bitmap to upload and the blend mode that selects its GLSL block.
     */
    public static class BlendInput {
        public Bitmap bitmap;
        public IAdvanceEffect.AdvanceEffectBlendType blendType;
    }

    // Three empty character arrays.
    public static class CharArrays {
        public static final char[] emptyFirst = new char[] {};
        public static final char[] emptySecond = new char[] {};
        public static final char[] emptyThird = new char[] {};
        public static final char[] EMPTY_CHARS = {};
        /**
         * getCharsA through getCharsD give, in order, the four texts for ENABLE_SMOOTH.
         */
        public static char[] getCharsA() {
            return emptyFirst;
        }
        public static char[] getCharsB() {
            return emptySecond;
        }
        public static char[] getCharsC() {
            return emptyThird;
        }
        public static char[] getCharsD() {
            return EMPTY_CHARS;
        }
    }

    // Exposes the shared char tables of the outer class through accessor methods.
    public static class CharBuffers {
        public static final char[] bufferA = new char[] {};
        public static final char[] bufferB = new char[] {};
        public static final char[] bufferC = new char[] {};
    public static final char[] empty = {};

    /**
     * Read by the constructor for DISABLE_SMOOTH, together with getTableD, getTableA and
     * getTableB.
     */
    public static char[] getTableC()
    {
    	return tableC;
    }

    public static char[] getEmpty()
    {
    	return empty;
    }

    public static char[] getTableA()
    {
    	return tableA;
    }

    public static char[] getTableB()
    {
    	return tableB;
    }
    }

}
