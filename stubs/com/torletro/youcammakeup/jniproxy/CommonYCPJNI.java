// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** Entry points of the native pixel helper: nothing is read. */
public final class CommonYCPJNI {
    private CommonYCPJNI() {
    }

    public static void PixelBufferHelper_readPixel__SWIG_0(Object buffer, boolean compareFormat) {
    }

    public static void PixelBufferHelper_readPixel__SWIG_1(Object buffer) {
    }
}
