/*
 * Bridges Android bitmaps to native image-analysis routines. Each public wrapper flattens its
 * Bitmap into a byte array with toBytes and allocates the output buffer that the native call
 * writes into. It then turns the filled buffer back into a result. Colorization detection yields
 * three floats, pet detection an array of BoundingBox, salient-object detection an ALPHA_8 mask
 * with one byte per pixel, and object removal an ARGB_8888 image with four bytes per pixel. Output
 * buffers are sized from the input bitmap's width and height, which are passed to the native call
 * alongside them. The conversion helpers keep no state between calls.
 */
package com.renvivel.cliofxsdk;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.Globals;
import com.pf.common.utility.Log;

import java.io.File;
import java.nio.ByteBuffer;

public class CLIOFX {
    /**
     * Fills the caller-supplied result array in place instead of returning a value, so
     * detectColorization must size it before the call.
     */
    public native void colorizationDetection(String ximaPath, byte[] imageData, float[] result, int width, int height);

    public native BoundingBox[] petDetection(String ximaPath, byte[] imageData, int width, int height);

    @SuppressWarnings("JniMissingFunction")
    public native void salientObjectDetection(String ximaPath, byte[] imageData, byte[] mask, int width, int height, boolean refCuda);

    @SuppressWarnings("JniMissingFunction")
    public native void objectRemoval(String ximaPath, byte[] imageData, byte[] pMask, byte[] imageDataOut, int width, int height);

    @SuppressWarnings("JniMissingFunction")
    public native int queryObjectRemovalProgress();

    public float[] detectColorization(String ximaPath, Bitmap bitmap) {
        final byte[] imageData = toBytes(bitmap);
        //一、偵測
        final float[] result = new float[3];
        // Width and height go in separately because imageData is a flat byte array that carries no
        // dimensions.
        colorizationDetection(ximaPath, imageData, result, bitmap.getWidth(), bitmap.getHeight());

        return result;
    }

    public Bitmap removeObject(final String xmaPath, final Bitmap bitmap, final Bitmap mask) {
        final byte[] srcPixels = toBytes(bitmap);
        // The mask also goes through toBytes, so its byte layout follows the mask bitmap's own
        // config, not the source's.
        final byte[] maskPixels = toBytes(mask);
        // Sized at four bytes per pixel to match the channels value of 4 given to toArgbBitmap
        // below; a 200x100 source gives 80,000 bytes.
        final byte[] outPixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
        objectRemoval(xmaPath, srcPixels, maskPixels, outPixels, bitmap.getWidth(), bitmap.getHeight());
        return toArgbBitmap(outPixels, bitmap.getWidth(), bitmap.getHeight(), 4);
    }

    public BoundingBox[] detectPets(final String xmaPath, final Bitmap srcBitmap) {
        final byte[] imageData = toBytes(srcBitmap);
        final File modelDir = new File(Globals.getAppContext().getFilesDir(), "pet_model");
        // exists is checked first because mkdirs returns false for a directory that is already
        // there; only a real creation failure returns the empty array and skips petDetection.
        if (!modelDir.exists() && !modelDir.mkdirs()) {
            Log.errorCallSite("mkdirs error");
            return new BoundingBox[0];
        }
        return petDetection(xmaPath, imageData, srcBitmap.getWidth(), srcBitmap.getHeight());
    }

    public Bitmap detectSalientObject(final String xmaPath, Bitmap srcColorBitmap, final boolean refCuda) {
        final byte[] imageData = toBytes(srcColorBitmap);
        //一、sod
        final byte[] result = new byte[srcColorBitmap.getWidth() * srcColorBitmap.getHeight()];
        salientObjectDetection(xmaPath, imageData, result, srcColorBitmap.getWidth(), srcColorBitmap.getHeight(), refCuda);

        return toAlphaBitmap(result, srcColorBitmap.getWidth(), srcColorBitmap.getHeight());
    }

    public final byte[] toBytes(final Bitmap bitmap) {
        // Sized as getRowBytes times height, so any row padding is included; a 100x50 ARGB_8888
        // bitmap has 400 row bytes and yields 20,000 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(byteBuffer);
        // A buffer from allocate always has a backing array, so array() hands it back without
        // another copy.
        return byteBuffer.array();
    }

    public final Bitmap toAlphaBitmap(final byte[] bytes, final int width, final int height) {
        final Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        final ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        dst.copyPixelsFromBuffer(byteBuffer);
        return dst;
    }

    /**
     * Expands packed pixels to four bytes each: a channels value of 1 is gray, 3 is three colour
     * bytes, and any other value is read as four bytes per pixel.
     */
    public final Bitmap toArgbBitmap(final byte[] pixels, final int width, final int height, final int channels) {
        final byte[] argbPixels = new byte[width * height * 4];
        for (int i = 0; i < height; ++i) {
            for (int k = 0; k < width; ++k) {
                if (channels == 1) {
                    // Offsets are row-major: with width 10 and channels 3, row 2 column 3 starts
                    // at source byte 2*10*3+3*3=69 and destination byte 2*10*4+3*4=92.
                    final int srcFrom = i * width * channels + k * channels;
                    final int dstFrom = i * width * 4 + k * 4;
                    argbPixels[dstFrom + 0] = pixels[srcFrom];
                    argbPixels[dstFrom + 1] = pixels[srcFrom];
                    argbPixels[dstFrom + 2] = pixels[srcFrom];
                    // The fourth byte is the alpha slot of ARGB_8888, so inputs without alpha come
                    // out fully opaque at 255.
                    argbPixels[dstFrom + 3] = (byte) 255;
                } else if (channels == 3) {
                    final int srcFrom = i * width * channels + k * channels;
                    final int dstFrom = i * width * 4 + k * 4;
                    argbPixels[dstFrom + 0] = pixels[srcFrom + 0];
                    argbPixels[dstFrom + 1] = pixels[srcFrom + 1];
                    argbPixels[dstFrom + 2] = pixels[srcFrom + 2];
                    argbPixels[dstFrom + 3] = (byte) 255;
                } else {
                    final int srcFrom = i * width * channels + k * channels;
                    final int dstFrom = i * width * 4 + k * 4;
                    argbPixels[dstFrom + 0] = pixels[srcFrom + 0];
                    argbPixels[dstFrom + 1] = pixels[srcFrom + 1];
                    argbPixels[dstFrom + 2] = pixels[srcFrom + 2];
                    argbPixels[dstFrom + 3] = pixels[srcFrom + 3];
                }
            }
        }
        final Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final ByteBuffer byteBuffer = ByteBuffer.wrap(argbPixels);
        dst.copyPixelsFromBuffer(byteBuffer);
        return dst;
    }
}
