/*
 * Forwards pixel reads on a buffer to native bindings; each overload calls its own native entry.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.CommonYCPJNI;

public class PixelReader {
    public static void readPixel(Object buffer) {
        CommonYCPJNI.PixelBufferHelper_readPixel__SWIG_1(buffer);
    }
    public static void readPixel(Object buffer, boolean shouldCompareFormat) {

        CommonYCPJNI.PixelBufferHelper_readPixel__SWIG_0(buffer, shouldCompareFormat);
    }
}
