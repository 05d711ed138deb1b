// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/**
 * Holds two face points by value: setters copy in, getters return the held objects.
 */
public class UIWigModelAnchor {
    private final UIFacePoint firstPoint = new UIFacePoint();
    private final UIFacePoint secondPoint = new UIFacePoint();

    public UIWigModelAnchor() {
    }

    void assign(UIWigModelAnchor other) {
        firstPoint.assign(other.firstPoint);
        secondPoint.assign(other.secondPoint);
    }

    public UIFacePoint getFirstPoint() {
        return firstPoint;
    }

    public void setFirstPoint(UIFacePoint value) {
        firstPoint.assign(value);
    }

    public UIFacePoint getSecondPoint() {
        return secondPoint;
    }

    public void setSecondPoint(UIFacePoint value) {
        secondPoint.assign(value);
    }
}
