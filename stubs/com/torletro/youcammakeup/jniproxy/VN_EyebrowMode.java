// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum VN_EyebrowMode {
    EYEBROW_ORIGINAL_MODE,
    EYEBROW_2D_STYLE_MODE,
    EYEBROW_ART_DESIGN_MODE,
    EYEBROW_KAI_PLUS_MODE,
    EYEBROW_KAI_GOLDEN_MODE,
    EYEBROW_KAI_MINUS_MODE;

    public int swigValue() {
        return ordinal();
    }
}
