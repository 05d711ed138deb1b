// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIWarpParameter {
    private final UIFacePoint startPoint;
    private final UIFacePoint endPoint;
    private final int sizeLevel;

    public UIWarpParameter(UIFacePoint startPoint, UIFacePoint endPoint, int sizeLevel) {
        this.startPoint = new UIFacePoint(startPoint);
        this.endPoint = new UIFacePoint(endPoint);
        this.sizeLevel = sizeLevel;
    }
}
