// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The chin has one landmark; callers read it as chin, chin point, point or center. */
public class UIFaceChin {
    private final UIFacePoint chin = new UIFacePoint();

    public UIFaceChin() {
    }

    void assign(UIFaceChin other) {
        chin.assign(other.chin);
    }

    public UIFacePoint getChin() {
        return chin;
    }

    public UIFacePoint getPoint() {
        return chin;
    }

    public UIFacePoint getChinPoint() {
        return chin;
    }

    public UIFacePoint getCenter() {
        return chin;
    }

    public void setChin(UIFacePoint value) {
        chin.assign(value);
    }

    public void setCenter(UIFacePoint value) {
        chin.assign(value);
    }
}
