// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceEar {
    private final UIFacePoint top = new UIFacePoint();
    private final UIFacePoint bottom = new UIFacePoint();

    public UIFaceEar() {
    }

    void assign(UIFaceEar other) {
        top.assign(other.top);
        bottom.assign(other.bottom);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top.assign(value);
    }

    public UIFacePoint getBottom() {
        return bottom;
    }

    public void setBottom(UIFacePoint value) {
        bottom.assign(value);
    }
}
