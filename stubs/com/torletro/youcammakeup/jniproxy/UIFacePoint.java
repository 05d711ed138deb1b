// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFacePoint {
    private float x;
    private float y;

    public UIFacePoint() {
    }

    public UIFacePoint(UIFacePoint other) {
        assign(other);
    }

    void assign(UIFacePoint other) {
        x = other.x;
        y = other.y;
    }

    boolean sameAs(UIFacePoint other) {
        return other != null && x == other.x && y == other.y;
    }

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    public static long nativePointerOf(UIFacePoint obj) {
        return 0;
    }
}
