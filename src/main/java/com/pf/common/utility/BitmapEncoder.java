package com.pf.common.utility;

import android.graphics.Bitmap;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import app.context.NativeEngine;

import com.pf.common.io.IO;

import validation.Preconditions2;

import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.util.Map;

final class BitmapEncoder {

    static {
        NativeEngine.ensureLoaded();
    }

    public static boolean isSupported(final int format) {
        return isFormatSupported(format);
    }

    private static native boolean isFormatSupported(int format);

    /**
     * Writes a compressed version of the bitmap to the specified outputstream.
     *
     * @param bitmap  the bitmap to be compressed
     * @param format  the format to use to compress the bitmap
     * @param quality /hint/ to the compressor, 0-100.
     * @param outSt   The outputstream to write the compressed data.
     */
    public static void encodeToStream(final Bitmap bitmap, final Format format, @IntRange final int quality, final OutputStream outSt, @Nullable final Map<String, ?> options) {
        // The stream is adapted to a channel so that both entry points share one validation and
        // native path.
        encodeToChannel(bitmap, format, quality, IO.toChannel(outSt), options);
    }

    /**
     * Write a compressed version of the bitmap to the specified WritableByteChannel.
     *
     * @param bitmap        the bitmap to be compressed
     * @param format        the format to use to compress the bitmap
     * @param quality       hint to the compressor, 0-100.
     * @param outputChannel The WritableByteChannel to write the compressed data.
     */
    public static void encodeToChannel(final Bitmap bitmap, final Format format, @IntRange final int quality, final WritableByteChannel outputChannel, @Nullable final Map<String, ?> options) {
        // Quality is validated here, before the native call, so an out-of-range value fails with a
        // clear message; 0 and 100 are both accepted.
        if (quality < 0 || quality > 100) {
            throw new IllegalArgumentException("quality must be in [0, 100], but is was " + quality);
        }
        // Null bitmap or channel is rejected before reaching native code, which would otherwise
        // receive a null reference.
        nCompress(Preconditions2.checkNotNull(bitmap, "bitmap == null"),
                Format.getNativeValue(format),
                quality,
                Preconditions2.checkNotNull(outputChannel, "outputChannel == null"),
                options);
    }

    private static native void nCompress(Bitmap bitmap, int format, @IntRange int quality, WritableByteChannel outputChannel, @Nullable Map<String, ?> options);

    public enum Format {
        /**
         * The native value reuses the platform CompressFormat ordinal, so the native side must map
         * ordinals the same way.
         */
        JPEG(Bitmap.CompressFormat.JPEG.ordinal());

        private final int nativeInt;

        Format(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * A null format throws NullPointerException here, before quality has been checked.
         */
        public static int getNativeValue(Format format) {
            return format.nativeInt;
        }

        /**
         * Check if this platform supports current format.
         *
         * @return true iff this platform support current format.
         */
        public boolean isSupported() {
            // Any failure in the native probe, including an unloadable library, is reported as
            // unsupported instead of propagating.
            try {
                return BitmapEncoder.isSupported(nativeInt);
            } catch (Throwable err) {
                return false;
            }
        }
    }
}
