// Stand-in for the GPU library's effect-pack pipeline (colour table, blend layers, out-of-face blur, frame): the
// native renderer is not rebuilt; this keeps what it is given and draws the picture through unchanged.
package com.torletro.clgpuimage;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

/** One effect of an effect pack, as EffectPackItemTransformer builds it from the pack's engine data. */
public class BeautyPipeline extends BaseGpuFilter {

    /** A layer image and how it is blended. */
    public static class BeautyLayer {
        public Bitmap bitmap;
        public IAdvanceEffect.AdvanceEffectBlendType blendType;
    }

    /** The frame image and the part of it that stretches. */
    public static class FaceRegion {
        public Bitmap bitmap;
        public RectF rect;
    }

    public final IAdvanceEffect.AdvanceEffectType effectType;
    public final IAdvanceEffect.AdvanceEffectSmoothType smoothType;
    public final String colorTable;
    public final BeautyLayer[] preOutOfFaceLayers;
    public final boolean outOfFaceBlur;
    public final int outOfFaceBlurPercent;
    public final BeautyLayer[] outOfFaceLayers;
    public final BeautyLayer[] postOutOfFaceLayers;
    public final FaceRegion frame;
    public final AssetManager assets;
    public final boolean option;
    public final float optionValue;
    public boolean enabled;
    public float mixture = 1.0f;
    public Rotation rotation = Rotation.NORMAL;
    public int adjustment;
    public boolean adjustmentEnabled;
    public RectF[] regions;
    public int frameWidth;
    public int frameHeight;

    public BeautyPipeline(IAdvanceEffect.AdvanceEffectType effectType, IAdvanceEffect.AdvanceEffectSmoothType smoothType,
                          String colorTable, BeautyLayer[] preOutOfFaceLayers, boolean outOfFaceBlur, int outOfFaceBlurPercent,
                          BeautyLayer[] outOfFaceLayers, BeautyLayer[] postOutOfFaceLayers, FaceRegion frame,
                          AssetManager assets, boolean option, float optionValue, boolean enabled) {
        this.effectType = effectType;
        this.smoothType = smoothType;
        this.colorTable = colorTable;
        this.preOutOfFaceLayers = preOutOfFaceLayers;
        this.outOfFaceBlur = outOfFaceBlur;
        this.outOfFaceBlurPercent = outOfFaceBlurPercent;
        this.outOfFaceLayers = outOfFaceLayers;
        this.postOutOfFaceLayers = postOutOfFaceLayers;
        this.frame = frame;
        this.assets = assets;
        this.option = option;
        this.optionValue = optionValue;
        this.enabled = enabled;
    }

    /** How much of the effect shows, 0 to 1. */
    public void setMixture(float mixture) {
        this.mixture = mixture;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
    }

    public void setAdjustment(int adjustment, boolean enabled) {
        this.adjustment = adjustment;
        this.adjustmentEnabled = enabled;
    }

    /** The face rectangles the effect is placed on (null: none). */
    public void setRegions(RectF[] regions) {
        this.regions = regions;
    }

    public void setOutputSize(int width, int height) {
        onOutputSizeChanged(width, height);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }
}
