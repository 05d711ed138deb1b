// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIPose {
    public UIPose() {
    }

    public UIPose(UIPose other) {
    }

    public static long nativePointerOf(UIPose obj) {
        return 0;
    }
}
