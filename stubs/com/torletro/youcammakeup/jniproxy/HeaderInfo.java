// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class HeaderInfo {
    private int width;
    private int height;

    public HeaderInfo() {
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The size APNGDecoderWrapper reads from the file's header. */
    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
