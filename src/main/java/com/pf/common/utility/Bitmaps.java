package com.pf.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * The app's bitmap helpers.
 */
public final class Bitmaps {

    private Bitmaps() {
    }

    /** Decodes a bitmap; DEFAULT reads the given file with the given options (null for defaults). */
    public interface Decoder {
        Decoder DEFAULT = new Decoder() {
            @Override
            public Bitmap decode(@Nullable File file, @Nullable BitmapFactory.Options options) {
                return BitmapFactory.decodeFile(file.getPath(), options);
            }
        };

        @Nullable
        Bitmap decode(@Nullable File file, @Nullable BitmapFactory.Options options);
    }

    /**
     * Writes a bitmap to a file; DEFAULT writes PNG for a ".png" name and JPEG otherwise, replacing
     * the file.
     */
    public interface Saver {
        Saver DEFAULT = new Saver() {
            @Override
            public void save(Bitmap bitmap, File file) throws IOException {
                Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                        ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(format, 100, out)) {
                        throw new IOException("Failed to write " + file);
                    }
                }
            }
        };

        void save(Bitmap bitmap, File file) throws IOException;
    }

    /** Saver under the name the share pages use; a failed write throws unchecked. */
    public interface Encoder {
        Encoder DEFAULT = (bitmap, file) -> {
            try {
                Saver.DEFAULT.save(bitmap, file);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        };

        void write(Bitmap bitmap, File file);
    }

    /** A decoder bound to one image path (the callers hand it no file): opens the file and decodes the stream. */
    public static Decoder fileDecoder(String path) {
        return (file, options) -> {
            try (java.io.FileInputStream in = new java.io.FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        };
    }

    /** Writes the bitmap to the stream; a failed write throws, as Saver.DEFAULT does. The stream stays open. */
    public static void compress(Bitmap bitmap, Bitmap.CompressFormat format, int quality, java.io.OutputStream out) throws IOException {
        if (!bitmap.compress(format, quality, out)) {
            throw new IOException("Failed to compress " + describe(bitmap));
        }
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    /** A mutable copy of the bitmap in its own config (ARGB_8888 when it has none). */
    public static Bitmap copy(Bitmap source) {
        return source.copy(source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888, true);
    }

    /** A bitmap of the source region drawn through the matrix; filter smooths a scaled result. */
    public static Bitmap createTransformedBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        return Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
    }

    /** Whether the bitmap can still be drawn: not null and not recycled. */
    public static boolean isValid(@Nullable Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /** The bitmap's size, config and state for a message, e.g. "Bitmap[640x480 ARGB_8888]". */
    public static String describe(@Nullable Bitmap bitmap) {
        if (bitmap == null) {
            return "Bitmap[null]";
        }
        if (bitmap.isRecycled()) {
            return "Bitmap[recycled]";
        }
        return "Bitmap[" + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + bitmap.getConfig() + "]";
    }
}
