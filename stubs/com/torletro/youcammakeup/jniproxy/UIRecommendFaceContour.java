// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIRecommendFaceContour {
    private final UIIntVector intensities = new UIIntVector();

    public UIIntVector getIntensities() {
        return intensities;
    }

    public static long nativePointerOf(UIRecommendFaceContour obj) {
        return 0;
    }
}
