package com.torletro.youcammakeup.kernelctrl.viewengine;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import com.torletro.youcammakeup.core.ImageBufferBridge;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.PixelFormat;

/**
 * Holds one native image buffer of the engine. The wrapper owns its buffer: release() frees it,
 * after which the wrapper is empty (no buffer, size 0) and may be allocated again.
 */
public class ImageBufferWrapper {
    public String name;
    private CImageBuffer imageBuffer;

    public ImageBufferWrapper() {
    }

    /** Allocates a 4-byte RGBA buffer of the bitmap's size and copies its pixels. */
    public ImageBufferWrapper(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    /** Replaces any buffer held with a new one; 1 byte per pixel is gray, otherwise RGBA. */
    public void allocate(long width, long height, long bytesPerPixel) {
        release();
        CImageBuffer buffer = new CImageBuffer(bytesPerPixel == 1 ? PixelFormat.Format8bppGray : PixelFormat.Format32bppRGBA);
        buffer.allocate(width, height);
        imageBuffer = buffer;
    }

    public void initialize(long width, long height, long bytesPerPixel) {
        allocate(width, height, bytesPerPixel);
    }

    public void initializeFrom(ImageBufferWrapper source) {
        allocateLike(source);
    }

    /** Allocates a buffer of the source's size and depth; the pixels are not copied. */
    public void allocateLike(ImageBufferWrapper source) {
        allocate(source.getWidth(), source.getHeight(), source.getBytesPerPixel());
    }

    public void initFromBitmap(Bitmap bitmap) {
        allocate(bitmap.getWidth(), bitmap.getHeight(), 4);
        ImageBufferBridge.copyBitmapToBuffer(bitmap, imageBuffer);
    }

    /** Replaces this buffer with a copy of the source's size and pixels. */
    public void copyFrom(ImageBufferWrapper source) {
        allocateLike(source);
        CImageBuffer.copy(source.imageBuffer, imageBuffer);
    }

    /**
     * Takes the pixels of a buffer another owner holds (the live camera's captured frame) as a copy
     * of its own, so each wrapper frees only its own buffer; a null or empty source leaves this one empty.
     */
    public void attach(ImageBufferWrapper source) {
        if (source == null || source.imageBuffer == null) {
            release();
            return;
        }
        copyFrom(source);
    }

    public void initFrom(ImageBufferWrapper source) {
        attach(source);
    }

    public void setImageBuffer(ImageBufferWrapper source) {
        attach(source);
    }

    public void setBitmap(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    /** Copies the pixels into an ARGB_8888 bitmap of the same size. */
    public void copyToBitmap(Bitmap bitmap) {
        final CImageBuffer target = ImageBufferBridge.attachRgba(bitmap);
        try {
            ImageBufferBridge.copyBuffer(imageBuffer, target);
        } finally {
            ImageBufferBridge.releaseBuffer(target);
        }
    }

    /** Fills the bitmap (ARGB_8888, this buffer's size) with the pixels, so layers can be drawn over them. */
    public void attachBitmap(Bitmap bitmap) {
        copyToBitmap(bitmap);
    }

    /** A new wrapper holding these pixels scaled (bilinear) to the given size; the caller frees it. */
    public ImageBufferWrapper createScaled(int width, int height) {
        Bitmap full = toBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(full, width, height, true);
        try {
            return new ImageBufferWrapper(scaled);
        } finally {
            if (scaled != full) {
                scaled.recycle();
            }
            full.recycle();
        }
    }

    /** Returns a new ARGB_8888 bitmap holding the pixels. */
    public Bitmap toBitmap() {
        return ImageBufferBridge.toBitmap(imageBuffer);
    }

    public Bitmap getBitmap() {
        return toBitmap();
    }

    public long getWidth() {
        return imageBuffer != null ? imageBuffer.getWidth() : 0;
    }

    public long getHeight() {
        return imageBuffer != null ? imageBuffer.getHeight() : 0;
    }

    public long getBytesPerPixel() {
        return imageBuffer != null ? imageBuffer.getBytesPerPixel() : 0;
    }

    /** The image's size, as the engine is told of an image (VenusHelper.updateImageInfo). */
    public android.util.Size getImageInfo() {
        return new android.util.Size((int) getWidth(), (int) getHeight());
    }

    /** The native buffer, or null before allocation and after release. */
    public CImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    /** The pixels handed out by getPixelBuffer for a renderer to draw into; null when none is out. */
    private ByteBuffer pixelBuffer;

    /** The pixels as a direct RGBA byte buffer that a GL renderer may draw into; refresh() takes them back. */
    public ByteBuffer getPixelBuffer() {
        Bitmap bitmap = toBitmap();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        pixelBuffer = buffer;
        return buffer;
    }

    /** Takes the pixels of the buffer handed out by getPixelBuffer back into the image; nothing when none is out. */
    public void refresh() {
        ByteBuffer buffer = pixelBuffer;
        if (buffer == null || imageBuffer == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap((int) getWidth(), (int) getHeight(), Bitmap.Config.ARGB_8888);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
        ImageBufferBridge.copyBitmapToBuffer(bitmap, imageBuffer);
        pixelBuffer = null;
    }

    /** Frees the native buffer. Releasing an empty wrapper does nothing. */
    public void release() {
        if (imageBuffer != null) {
            imageBuffer.delete();
            imageBuffer = null;
        }
    }

    public void destroy() {
        release();
    }
}
