/*
 * Moves pixels between Android bitmaps and native CImageBuffer objects. After its config is
 * checked, a bitmap is attached as a 32-bit RGBA or 8-bit gray buffer, and copies between buffers
 * swap color channels when the pixel formats differ. Buffers from the attach methods are released
 * with releaseBuffer, which detaches and then deletes; copyBitmapToBuffer and toBitmap do this in
 * finally blocks.
 */
package com.torletro.youcammakeup.core;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.jniproxy.PixelFormat;
import com.pf.common.utility.Bitmaps;

/** Utilities for {@link CImageBuffer} and {@link Bitmap}. */
public enum ImageBufferBridge {
    /* no instance */;

    /**
     * The enum has no constants, so an empty array is the only array of this type it can return.
     */
    public static ImageBufferBridge[] newEmptyArray() {
        return new ImageBufferBridge[0];
    }

    public static void checkArgb8888(@NonNull Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            throw new IllegalArgumentException(
                    "The bitmap config is " + bitmap.getConfig() + ". But it must be " + Bitmap.Config.ARGB_8888 + '.');
        }
    }

    public static void checkRgbaOrBgra(@NonNull CImageBuffer buffer) {
        // Requires both 4 bytes per pixel and a BGRA or RGBA 32-bit format; toBitmap relies on
        // this before copying into an ARGB_8888 bitmap.
        final long bpp = buffer.getBytesPerPixel();
        if (bpp != 4) {
            throw new IllegalArgumentException("Unsupported bpp " + bpp + ". Expected 4.");
        }

        final PixelFormat pixelFormat = buffer.getPixelFormat();
        if (pixelFormat != PixelFormat.Format32bppBGRA && pixelFormat != PixelFormat.Format32bppRGBA) {
            throw new IllegalArgumentException("Unsupported PixelFormat " + pixelFormat + ". Only RGBA and BGRA 32-bit are supported..");
        }
    }

    public static void checkAlpha8(@NonNull Bitmap bitmap) {
        if (bitmap.getConfig() != Bitmap.Config.ALPHA_8) {
            throw new IllegalArgumentException(
                    "The bitmap config is " + bitmap.getConfig() + ". But it must be " + Bitmap.Config.ALPHA_8 + '.');
        }
    }


    // region -------- Convert between Java Bitmap and Native ImageBuffer --------

    public static void copyBitmapToBuffer(@NonNull Bitmap src, @NonNull CImageBuffer dest) {
        // The temporary source buffer is released in finally, so it is freed even when the copy
        // throws.
        final CImageBuffer srcBuffer = ImageBufferBridge.attachRgba(src);
        try {
            copyBuffer(srcBuffer, dest);
        } finally {
            releaseBuffer(srcBuffer);
        }
    }

    /** Copies directly when the pixel formats match, otherwise swaps the color channels into {@code dest}. */
    public static void copyBuffer(@NonNull CImageBuffer src, @NonNull CImageBuffer dest) {
        // Matching formats are copied as they are; otherwise, for example RGBA into BGRA, the
        // channel swap writes the converted pixels into dest.
        if (src.getPixelFormat() == dest.getPixelFormat()) {
            CImageBuffer.copy(src, dest, null);
        } else {
            ImageBufferBridge.swapColorChannelsTo(src, dest);
        }
    }

    @NonNull
    public static CImageBuffer attachRgbaAndSwap(@NonNull Bitmap bitmap) {
        // The caller owns the returned buffer, whose channels are already swapped; swapAndRelease
        // swaps them again and frees it.
        final CImageBuffer buffer = attachRgba(bitmap);
        swapColorChannels(buffer);
        return buffer;
    }

    @NonNull
    public static CImageBuffer attachRgba(@NonNull Bitmap bitmap) {
        checkArgb8888(bitmap);

        CImageBuffer buffer = new CImageBuffer(PixelFormat.Format32bppRGBA);
        // On failure the new buffer is deleted before the throw.
        if (!buffer.attachBitmap(bitmap)) {
            buffer.delete();
            throw new IllegalStateException("Couldn't attach to bitmap. " + Bitmaps.describe(bitmap));
        }
        return buffer;
    }

    @NonNull
    public static CImageBuffer attachGray8(@NonNull Bitmap bitmap) {
        // An ALPHA_8 bitmap maps to an 8-bit gray buffer; failure handling is the same as in
        // attachRgba.
        checkAlpha8(bitmap);

        final CImageBuffer buffer = new CImageBuffer(PixelFormat.Format8bppGray);
        if (!buffer.attachBitmap(bitmap)) {
            buffer.delete();
            throw new IllegalStateException("Couldn't attach to bitmap. " + Bitmaps.describe(bitmap));
        }
        return buffer;
    }

    @NonNull
    public static Bitmap toBitmap(@NonNull CImageBuffer buffer) {
        checkRgbaOrBgra(buffer);

        // The new bitmap takes the buffer's size, is attached as RGBA and filled through
        // copyBuffer, so a BGRA source is swapped on the way; only the attach wrapper is released
        // in finally, and the bitmap is returned.
        final Bitmap result = Bitmaps.createBitmap((int) buffer.getWidth(), (int) buffer.getHeight(), Bitmap.Config.ARGB_8888);
        final CImageBuffer dstBuffer = attachRgba(result);
        try {
            ImageBufferBridge.copyBuffer(buffer, dstBuffer);
        } finally {
            releaseBuffer(dstBuffer);
        }

        return result;
    }
    // endregion

    public static void swapColorChannels(@NonNull CImageBuffer buffer) {
        // A false native result becomes IllegalStateException; the swap works on the buffer in
        // place.
        if (!CImageBuffer.swapColorChannel(buffer)) {
            throw new IllegalStateException("SwapColorChannel() failed.");
        }
    }

    public static void swapColorChannelsTo(@NonNull CImageBuffer src, @NonNull CImageBuffer dst) {
        if (!CImageBuffer.swapColorChannelTo(src, dst)) {
            throw new IllegalStateException("SwapColorChannel() failed.");
        }
    }

    public static void swapAndRelease(@NonNull CImageBuffer buffer) {
        swapColorChannels(buffer);
        releaseBuffer(buffer);
    }

    public static void releaseBuffer(@NonNull CImageBuffer buffer) {
        // The bitmap is detached before delete, so the native wrapper is destroyed only after it
        // has let go of the bitmap.
        buffer.detachBitmap();
        buffer.delete();
    }
}
