// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIIrisRadius {
    public UIIrisRadius() {
    }

    public UIIrisRadius(UIIrisRadius other) {
    }

    public static long nativePointerOf(UIIrisRadius obj) {
        return 0;
    }
}
