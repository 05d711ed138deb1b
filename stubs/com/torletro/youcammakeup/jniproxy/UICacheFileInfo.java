// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UICacheFileInfo {
    // Filled by CImageBuffer.readCacheFileInfo.
    int width;
    int height;
    int bytesPerPixel;

    public UICacheFileInfo() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBytesPerPixel() {
        return bytesPerPixel;
    }
}
