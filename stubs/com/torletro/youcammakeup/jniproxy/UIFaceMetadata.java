// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceMetadata {
    public UIFaceMetadata() {
    }

    public UIFaceMetadata(UIFaceMetadata other) {
    }

    public static long nativePointerOf(UIFaceMetadata obj) {
        return 0;
    }
}
