/*
 * Streams an animated GIF. start records the size and writes the logical screen and a loop-forever
 * block. Each addFrame then writes one timed image, and finish writes the trailer, so the calls
 * must go start, addFrame any number of times, then finish, all on the same stream. The width and
 * height set by start are shared by every frame. Each frame maps its pixels onto a 252-colour cube
 * palette, LZW-compresses the indices with the nested BitWriter, and splits the result into
 * sub-blocks.
 */
package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF (GIF89a, looping forever) to a stream, frame by frame, for GifGenerator:
 * start writes the header, addFrame one image, finish the trailer. Colours are reduced to a fixed
 * 6x7x6 palette.
 */
public class GifEncoder {

    private int width;
    private int height;

    public void start(OutputStream out, int width, int height) throws IOException {
        this.width = width;
        this.height = height;
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(out, width);
        writeShort(out, height);
        out.write(0); // no global colour table
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
        // NETSCAPE2.0 application extension: loop count 0 = forever.
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        // A sub-block of 3 bytes: id 1, then loop count 0 as a little-endian short, then the block
        // terminator.
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    /** Adds one frame, shown for delayMs milliseconds; a bitmap of another size is scaled to the GIF's. */
    public void addFrame(OutputStream out, Bitmap bitmap, int delayMs) throws IOException {
        // The scaled copy is recycled once its pixels are read; the caller's bitmap is never
        // recycled here.
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        byte[] indices = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            indices[i] = (byte) paletteIndex(pixels[i]);
        }

        // Graphic control extension: no transparency, delay in hundredths of a second.
        out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
        // Rounds to the nearest hundredth of a second: 100 ms gives 10 and 34 ms gives 3; negative
        // delays become 0.
        writeShort(out, Math.max(0, (delayMs + 5) / 10));
        out.write(0);
        out.write(0);

        // Image descriptor with a local colour table of 256 entries.
        out.write(0x2C);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, width);
        writeShort(out, height);
        // Packed byte: local table present, not interlaced, size field 7, meaning 2^(7+1) = 256
        // entries, which matches the 768 bytes from palette().
        out.write(0x87);
        out.write(palette());

        out.write(8); // LZW minimum code size
        writeSubBlocks(out, compress(indices));
        // A zero-length block ends the image data.
        out.write(0);
    }

    public void finish(OutputStream out) throws IOException {
        out.write(0x3B);
        out.flush();
    }

    /**
     * Rounds each channel to the nearest of 6 red, 7 green and 6 blue levels; white gives 5*42 +
     * 6*6 + 5 = 251, the last entry used.
     */
    private static int paletteIndex(int argb) {
        int r = ((argb >> 16) & 0xFF) * 5 + 127;
        int g = ((argb >> 8) & 0xFF) * 6 + 127;
        int b = (argb & 0xFF) * 5 + 127;
        return (r / 255) * 42 + (g / 255) * 6 + b / 255;
    }

    private static byte[] palette() {
        byte[] table = new byte[256 * 3];
        // Only indices 0..251 are filled, decoding i the same way paletteIndex builds it; entries
        // 252..255 stay black.
        for (int i = 0; i < 252; i++) {
            table[i * 3] = (byte) ((i / 42) * 255 / 5);
            table[i * 3 + 1] = (byte) ((i / 6 % 7) * 255 / 6);
            table[i * 3 + 2] = (byte) ((i % 6) * 255 / 5);
        }
        return table;
    }

    /** GIF's variable-width LZW over 8-bit indices, starting with a clear code. */
    private static byte[] compress(byte[] indices) {
        final int clear = 256;
        final int end = 257;
        BitWriter bits = new BitWriter();
        Map<Integer, Integer> table = new HashMap<>();
        int codeSize = 9;
        int next = 258;
        bits.write(clear, codeSize);
        if (indices.length == 0) {
            bits.write(end, codeSize);
            return bits.toByteArray();
        }
        int prefix = indices[0] & 0xFF;
        for (int i = 1; i < indices.length; i++) {
            int c = indices[i] & 0xFF;
            // Keys a string by its prefix code and next byte; codes stay below 4096, so the key
            // fits an int.
            int key = (prefix << 8) | c;
            Integer code = table.get(key);
            if (code != null) {
                prefix = code;
                continue;
            }
            bits.write(prefix, codeSize);
            if (next < 4096) {
                table.put(key, next++);
                // Widens once next passes 2^codeSize: at 9 bits, adding code 512 makes next 513,
                // and the size becomes 10.
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // With all 4096 codes used, the clear is written at 12 bits and the table restarts
                // at 9 bits.
                bits.write(clear, codeSize);
                table.clear();
                codeSize = 9;
                next = 258;
            }
            prefix = c;
        }
        bits.write(prefix, codeSize);
        bits.write(end, codeSize);
        return bits.toByteArray();
    }

    private static void writeSubBlocks(OutputStream out, byte[] data) throws IOException {
        // Each chunk of at most 255 bytes is preceded by its length: 600 bytes become chunks of
        // 255, 255 and 90.
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            out.write(length);
            out.write(data, offset, length);
        }
    }

    /**
     * Little-endian, as GIF needs: 300 writes 0x2C then 0x01.
     */
    private static void writeShort(OutputStream out, int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }

    private static final class BitWriter {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private int buffer;
        private int count;

        void write(int code, int size) {
            // Packs codes least significant bit first; at most 7 bits wait in the buffer, so even
            // a 12-bit code fits the int.
            buffer |= code << count;
            count += size;
            while (count >= 8) {
                bytes.write(buffer & 0xFF);
                buffer >>>= 8;
                count -= 8;
            }
        }

        byte[] toByteArray() {
            // Pads the final partial byte with zero bits.
            if (count > 0) {
                bytes.write(buffer & 0xFF);
                buffer = 0;
                count = 0;
            }
            return bytes.toByteArray();
        }
    }
}
