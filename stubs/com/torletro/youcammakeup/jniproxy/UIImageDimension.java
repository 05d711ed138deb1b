// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The image size the codec reports to the engine (ImageCodec.isDecodable fills it). */
public class UIImageDimension implements app.imagecodec.ImageSizeSink {
    private long width;
    private long height;

    @Override
    public void setWidth(long value) {
        width = value;
    }

    @Override
    public void setHeight(long value) {
        height = value;
    }
}
