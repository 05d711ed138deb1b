// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** Settings handed to the native makeup pipeline, which is not available: nothing reads them back. */
public class UIVenusPipelineSettings {
    public UIVenusPipelineSettings() {
    }

    public UIVenusPipelineSettings(UIVenusPipelineSettings other) {
    }

    public static long nativePointerOf(UIVenusPipelineSettings obj) {
        return 0;
    }

    public void setParams(int livecamConfig, int orientation, UIColor clearColor, UIFaceModelCacheVector modelCache,
            UIModelBrowEngineRect modelBrowRect, UIModelBrowEngineRect modelBasicBrowRect,
            UIModelBrowEngineRect modelBasicEyeRect, UIModelBrowEngineRect modelUpper, UIModelBrowEngineRect modelLower,
            UIEyebrowMode browMode, int browThickness, UIFaceBrow leftOriginalBrow, UIFaceBrow rightOriginalBrow,
            int detailLowLevel, int detailHighLevel, int thinFaceShiftGrowth, int redEyeStartThresholdGrowth,
            int redEyeEndThresholdGrowth, int eyeInnerSizeGrowth, int eyeOuterSizeGrowth, int noiseReductionFactorGrowth,
            boolean antiAliasing, boolean showStaticEye, boolean showVirtualPupilHole) {
    }
}
