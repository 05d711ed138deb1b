// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceNose {
    private final UIFacePoint left = new UIFacePoint();
    private final UIFacePoint top = new UIFacePoint();
    private final UIFacePoint right = new UIFacePoint();
    private final UIFacePoint bottom = new UIFacePoint();
    private final UIFacePoint bridgeTop = new UIFacePoint();
    private final UIFacePoint center = new UIFacePoint();

    public UIFaceNose() {
    }

    void assign(UIFaceNose other) {
        left.assign(other.left);
        top.assign(other.top);
        right.assign(other.right);
        bottom.assign(other.bottom);
        bridgeTop.assign(other.bridgeTop);
        center.assign(other.center);
    }

    public UIFacePoint getLeft() {
        return left;
    }

    public void setLeft(UIFacePoint value) {
        left.assign(value);
    }

    public UIFacePoint getTop() {
        return top;
    }

    public void setTop(UIFacePoint value) {
        top.assign(value);
    }

    public UIFacePoint getRight() {
        return right;
    }

    public void setRight(UIFacePoint value) {
        right.assign(value);
    }

    public UIFacePoint getBottom() {
        return bottom;
    }

    public void setBottom(UIFacePoint value) {
        bottom.assign(value);
    }

    public UIFacePoint getBridgeTop() {
        return bridgeTop;
    }

    public void setBridgeTop(UIFacePoint value) {
        bridgeTop.assign(value);
    }

    public UIFacePoint getCenter() {
        return center;
    }

    public void setCenter(UIFacePoint value) {
        center.assign(value);
    }
}
