// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum VN_Event_React {
    NONE,
    RESET_LOOK,
    SHIFT_LOOK;

    public int swigValue() {
        return ordinal();
    }

    public static VN_Event_React swigToEnum(int value) {
        VN_Event_React[] all = values();
        if (value >= 0 && value < all.length) {
            return all[value];
        }
        throw new IllegalArgumentException("No enum " + VN_Event_React.class + " with value " + value);
    }
}
