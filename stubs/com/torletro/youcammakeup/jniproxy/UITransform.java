// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UITransform {
    private float x;
    private float y;
    private float scale;
    private float rotation;

    public UITransform() {
    }

    /** A copy of the given transform's values, or null for null. */
    public static UITransform copyOf(UITransform other) {
        if (other == null) {
            return null;
        }
        UITransform copy = new UITransform();
        copy.x = other.x;
        copy.y = other.y;
        copy.scale = other.scale;
        copy.rotation = other.rotation;
        return copy;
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

    public float getScale() {
        return scale;
    }

    public void setScale(float value) {
        scale = value;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float value) {
        rotation = value;
    }

    public static long nativePointerOf(UITransform obj) {
        return 0;
    }
}
