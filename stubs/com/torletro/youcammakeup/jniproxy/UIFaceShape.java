// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceShape {
    private final UIFacePoint point1 = new UIFacePoint();
    private final UIFacePoint point2 = new UIFacePoint();
    private final UIFacePoint top = new UIFacePoint();
    private final UIFacePoint bottom = new UIFacePoint();

    public UIFaceShape() {
    }

    void assign(UIFaceShape other) {
        point1.assign(other.point1);
        point2.assign(other.point2);
        top.assign(other.top);
        bottom.assign(other.bottom);
    }

    public UIFacePoint getPoint1() {
        return point1;
    }

    public void setPoint1(UIFacePoint value) {
        point1.assign(value);
    }

    public UIFacePoint getPoint2() {
        return point2;
    }

    public void setPoint2(UIFacePoint value) {
        point2.assign(value);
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
