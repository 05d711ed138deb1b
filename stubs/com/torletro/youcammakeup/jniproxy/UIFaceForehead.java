// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceForehead {
    private final UIFacePoint left = new UIFacePoint();
    private final UIFacePoint middle = new UIFacePoint();
    private final UIFacePoint right = new UIFacePoint();
    private final UIFacePoint center = new UIFacePoint();

    public UIFaceForehead() {
    }

    void assign(UIFaceForehead other) {
        left.assign(other.left);
        middle.assign(other.middle);
        right.assign(other.right);
        center.assign(other.center);
    }

    public UIFacePoint getLeft() {
        return left;
    }

    public void setLeft(UIFacePoint value) {
        left.assign(value);
    }

    public UIFacePoint getMiddle() {
        return middle;
    }

    public void setMiddle(UIFacePoint value) {
        middle.assign(value);
    }

    public UIFacePoint getRight() {
        return right;
    }

    public void setRight(UIFacePoint value) {
        right.assign(value);
    }

    public UIFacePoint getCenter() {
        return center;
    }

    public void setCenter(UIFacePoint value) {
        center.assign(value);
    }
}
