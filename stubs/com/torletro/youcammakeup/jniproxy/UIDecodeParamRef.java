// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIDecodeParamRef {
    private long sampleSize = 1;

    public long getSampleSize() {
        return sampleSize;
    }
}
