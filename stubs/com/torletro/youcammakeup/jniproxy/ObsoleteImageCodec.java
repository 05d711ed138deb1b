// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The native image codec. Rotating, scaling and converting buffers is not done here: the calls answer false. */
public class ObsoleteImageCodec {
    public boolean rotate(CImageBuffer in, CImageBuffer out, UIImageOrientation rotateTo) {
        return false;
    }

    public boolean scale(CImageBuffer in, CImageBuffer out, UIInterpolation interpolation) {
        return false;
    }

    public boolean convert(CImageBuffer in, CImageBuffer out) {
        return false;
    }
}
