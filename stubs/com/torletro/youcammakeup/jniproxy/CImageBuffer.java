// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * An image buffer of the native engine. It holds its pixel format, its size and its pixels: those of the
 * bitmap attached to it, else its own memory (allocated, copied into or read from a file). Copies and
 * channel swaps are done for real; the engine's other pixel work (conversions, blends, masks) is not done
 * here: those calls answer false. A buffer goes to a file and back for real (width, height and bytes per
 * pixel as ints, then the pixel bytes).
 */
public class CImageBuffer {
    private PixelFormat pixelFormat;
    private Bitmap bitmap;
    private long width;
    private long height;
    /** The buffer's own pixel bytes (allocated, copied or read from a file); null while a bitmap is attached. */
    private byte[] pixels;

    public CImageBuffer() {
        this(PixelFormat.Format32bppRGBA);
    }

    public CImageBuffer(PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public static long nativePointerOf(CImageBuffer obj) {
        return 0;
    }

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getBytesPerPixel() {
        return pixelFormat == PixelFormat.Format8bppGray ? 1 : 4;
    }

    /** Holds the bitmap and takes its size. */
    public boolean attachBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        return true;
    }

    /** Takes the size and memory for its pixels (all zero). */
    public boolean allocate(long width, long height) {
        this.width = width;
        this.height = height;
        bitmap = null;
        pixels = new byte[(int) (width * height * getBytesPerPixel())];
        return true;
    }

    /** The pixel bytes (an attached bitmap's in its memory order, else the buffer's own, else zeros), as a copy. */
    public byte[] getBytes() {
        if (bitmap != null) {
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            return buffer.array();
        }
        return pixels != null ? pixels.clone() : new byte[(int) (width * height * getBytesPerPixel())];
    }

    /** Writes the pixel bytes into the attached bitmap, else into the buffer's own memory. */
    void setBytes(byte[] bytes) {
        if (bitmap != null) {
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
        } else {
            pixels = bytes;
        }
    }

    /** Reads a file that dumpToFile wrote: its size and pixel bytes replace what the buffer held. */
    public boolean loadFromFile(String path) {
        UICacheFileInfo info = new UICacheFileInfo();
        if (!readCacheFileInfo(path, info)) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.skipBytes(12);
            byte[] bytes = new byte[info.width * info.height * info.bytesPerPixel];
            in.readFully(bytes);
            pixelFormat = info.bytesPerPixel == 1 ? PixelFormat.Format8bppGray : PixelFormat.Format32bppRGBA;
            width = info.width;
            height = info.height;
            bitmap = null;
            pixels = bytes;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the size and the pixels the buffer holds: the attached bitmap's, else those read from a file, else
     * zeros (an allocated buffer's memory is not kept here).
     */
    public boolean dumpToFile(String path) {
        byte[] bytes = getBytes();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt((int) width);
            out.writeInt((int) height);
            out.writeInt((int) getBytesPerPixel());
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void detachBitmap() {
        bitmap = null;
    }

    public void delete() {
        bitmap = null;
        pixels = null;
        width = 0;
        height = 0;
    }

    public void release() {
        delete();
    }

    /** Copies the source's pixels into the destination; false when their sizes or depths differ. */
    public static boolean copy(CImageBuffer src, CImageBuffer dst) {
        return copy(src, dst, null);
    }

    /** Copies the region of the source's pixels (all of them without one) into the same region of the destination. */
    public static boolean copy(CImageBuffer src, CImageBuffer dst, UIImageROI roi) {
        if (src == null || dst == null || src.width != dst.width || src.height != dst.height
                || src.getBytesPerPixel() != dst.getBytesPerPixel()) {
            return false;
        }
        if (roi == null) {
            dst.setBytes(src.getBytes());
            return true;
        }
        int bpp = (int) src.getBytesPerPixel();
        int left = Math.max(0, roi.getLeft());
        int right = Math.min((int) src.width, roi.getLeft() + roi.getWidth());
        if (right <= left) {
            return false;
        }
        byte[] from = src.getBytes();
        byte[] to = dst.getBytes();
        for (int y = Math.max(0, roi.getTop()); y < Math.min((int) src.height, roi.getTop() + roi.getHeight()); y++) {
            int start = (y * (int) src.width + left) * bpp;
            System.arraycopy(from, start, to, start, (right - left) * bpp);
        }
        dst.setBytes(to);
        return true;
    }

    /** Swaps the first and third channel of each pixel (RGBA and BGRA); false for a buffer that isn't 4 bytes a pixel. */
    public static boolean swapColorChannel(CImageBuffer buffer) {
        return swapColorChannelTo(buffer, buffer);
    }

    /** The source's pixels with their first and third channels swapped, into the destination of the same size. */
    public static boolean swapColorChannelTo(CImageBuffer src, CImageBuffer dst) {
        if (src == null || dst == null || src.getBytesPerPixel() != 4 || dst.getBytesPerPixel() != 4
                || src.width != dst.width || src.height != dst.height) {
            return false;
        }
        byte[] bytes = src.getBytes();
        for (int i = 0; i + 3 < bytes.length; i += 4) {
            byte first = bytes[i];
            bytes[i] = bytes[i + 2];
            bytes[i + 2] = first;
        }
        dst.setBytes(bytes);
        return true;
    }

    /** Reads the size of a file that dumpToFile wrote; false when the file is missing or not of that form. */
    public static boolean readCacheFileInfo(String path, UICacheFileInfo info) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            info.width = in.readInt();
            info.height = in.readInt();
            info.bytesPerPixel = in.readInt();
        } catch (IOException e) {
            return false;
        }
        return file.length() == 12L + (long) info.width * info.height * info.bytesPerPixel;
    }

    /** The engine's blend of an image into a frame through a mask: not done here. */
    public static boolean blendWithMask(CImageBuffer frame, CImageBuffer mask, CImageBuffer image, boolean option, CImageBuffer output) {
        return false;
    }

    /** The engine's channel reorder for a GL upload: not done here. */
    public static boolean convertForTexture(CImageBuffer buffer) {
        return false;
    }

    /** The engine's channel reorder after a GL readback: not done here. */
    public static boolean convertForOutput(CImageBuffer buffer) {
        return false;
    }

    /** Holds the bitmap, as attachBitmap does. */
    public boolean loadBitmap(Bitmap bitmap) {
        return attachBitmap(bitmap);
    }

    public void releaseData() {
        detachBitmap();
    }

    /** The held bitmap's pixels (ARGB ints, the engine's channel order is not applied); empty without a bitmap. */
    public IntBuffer asIntBuffer() {
        if (bitmap == null) {
            return IntBuffer.allocate(0);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return IntBuffer.wrap(pixels);
    }

    public Buffer position(int position) {
        return asIntBuffer().position(position);
    }

    /** Copies the held bitmap's pixels into out, as far as it reaches; the engine's channel flag is not applied. */
    public void copyToIntArray(int[] out, boolean swapChannels) {
        IntBuffer pixels = asIntBuffer();
        pixels.get(out, 0, Math.min(out.length, pixels.remaining()));
    }

    /** Turns the buffer into the engine's removal mask (a level and three engine options); the stand-in converts nothing. */
    public boolean convertToMask(float level, boolean optionA, boolean optionB, boolean optionC) {
        return false;
    }

    /** Turns an engine mask back into a plain image mask; the stand-in converts nothing. */
    public boolean convertMaskFormat() {
        return false;
    }
}
