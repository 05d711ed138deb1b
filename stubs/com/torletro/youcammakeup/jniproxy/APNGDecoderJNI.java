// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/**
 * Entry points of the native APNG decoder. The frame delays read 0 and the native object pointers are 0.
 */
public final class APNGDecoderJNI {
    private APNGDecoderJNI() {
    }

    public static short FrameInfo_delay_den_get(long arg0, FrameInfo arg1) {
        return 0;
    }

    public static short FrameInfo_delay_num_get(long arg0, FrameInfo arg1) {
        return 0;
    }

    public static void delete_FrameInfo(long arg0) {
    }

    public static long new_FrameInfo__SWIG_0() {
        return 0;
    }
}
