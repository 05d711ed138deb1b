// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum VN_Event_Trigger {
    NONE,
    BY_MOUTH_OPEN,
    BY_EYE_BLINK;

    public int swigValue() {
        return ordinal();
    }

    public static VN_Event_Trigger swigToEnum(int value) {
        VN_Event_Trigger[] all = values();
        if (value >= 0 && value < all.length) {
            return all[value];
        }
        throw new IllegalArgumentException("No enum " + VN_Event_Trigger.class + " with value " + value);
    }
}
