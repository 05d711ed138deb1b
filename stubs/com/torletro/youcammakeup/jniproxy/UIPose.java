// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIPose {
    // The head's angles as the engine fills them in; 0 while no engine writes them.
    private float pitch;
    private float yaw;
    private float roll;

    public UIPose() {
    }

    public UIPose(UIPose other) {
        pitch = other.pitch;
        yaw = other.yaw;
        roll = other.roll;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public static long nativePointerOf(UIPose obj) {
        return 0;
    }
}
