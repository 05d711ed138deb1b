/*
 * Converts a YUV 4:2:0 Image into one NV21 byte array: full-resolution luma, then chroma
 * interleaved as V, U pairs. It honours the crop rectangle and each plane's row and pixel strides.
 * The allocate methods let callers reuse buffers across frames through convert.
 */
package camera2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.RequiresApi;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Conversion from a YUV {@link Image} to NV21.
 */
@RequiresApi
public final class YuvConverter {
    public static byte[] allocateOutputBuffer(final Image image) {
        final Rect crop = image.getCropRect();
        final int imageFormat = image.getFormat();
        // The size comes from the format's bits per pixel. At 12 bits, a 640x480 crop needs
        // 640*480*12/8 = 460,800 bytes.
        return new byte[crop.width() * crop.height() * ImageFormat.getBitsPerPixel(imageFormat) / 8];
    }

    public static byte[] allocateRowBuffer(final Image image) {
        return new byte[image.getPlanes()[0].getRowStride()];
    }

    public static byte[] convert(final Image image, final byte[] out, final byte[] row) {
        final Rect crop = image.getCropRect();
        final int width = crop.width();
        final int height = crop.height();
        final Image.Plane[] planes = image.getPlanes();

        int channelOffset = 0;
        int outputStride = 1;

        for (int i = 0; i < planes.length; i++) {
            // Y plane first, then V (plane 2) and U (plane 1) interleaved after it
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    // With stride 2 after the luma block, V lands on even offsets and U on odd
                    // ones. For a 4x2 crop, V goes to 8 and 10 and U to 9 and 11.
                    channelOffset = width * height + 1;
                    outputStride = 2;
                    break;
                case 2:
                    channelOffset = width * height;
                    outputStride = 2;
                    break;
            }

            final ByteBuffer buffer = planes[i].getBuffer();
            final int rowStride = planes[i].getRowStride();
            final int pixelStride = planes[i].getPixelStride();
            // Chroma planes are half size both ways, so width, height and crop origin are halved
            // before the buffer is positioned.
            final int shift = (i == 0) ? 0 : 1;
            final int w = width >> shift;
            final int h = height >> shift;
            ((Buffer) buffer).position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));

            for (int rowIndex = 0; rowIndex < h; rowIndex++) {
                final int length;
                // Only tightly packed luma is bulk-copied. Other rows go through scratch and are
                // sampled every pixelStride bytes.
                if (pixelStride == 1 && outputStride == 1) {
                    length = w;
                    buffer.get(out, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reading stops at the last sample, so padding that a plane's final row may
                    // lack is never read.
                    length = (w - 1) * pixelStride + 1;
                    buffer.get(row, 0, length);
                    for (int col = 0; col < w; col++) {
                        out[channelOffset] = row[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // The skip to the next row is left out after the last row, where the buffer may
                // end before a full stride.
                if (rowIndex < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return out;
    }

    public static byte[] imageToNv21(final Image image) {
        final byte[] out = allocateOutputBuffer(image);
        final byte[] row = allocateRowBuffer(image);
        return convert(image, out, row);
    }
}
