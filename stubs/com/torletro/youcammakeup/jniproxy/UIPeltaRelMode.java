// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public enum UIPeltaRelMode {
    HAIR_DYE_GENERIC_MODE,
    HAIR_DYE_SALON_MODE;

    public int swigValue() {
        return ordinal();
    }

    public int nativeValue() {
        return ordinal();
    }
}
