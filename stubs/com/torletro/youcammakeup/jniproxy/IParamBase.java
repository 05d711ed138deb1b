// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** Base of the native engine's effect parameters; nothing in the app makes one. */
public class IParamBase {
    public boolean isEqual(IParamBase other) {
        return other == this;
    }

    public String getParamString() {
        return "";
    }
}
