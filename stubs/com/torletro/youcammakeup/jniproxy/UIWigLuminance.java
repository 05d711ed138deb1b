// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIWigLuminance {
    public UIWigLuminance() {
    }

    public UIWigLuminance(UIWigLuminance other) {
    }

    public static long nativePointerOf(UIWigLuminance obj) {
        return 0;
    }
}
