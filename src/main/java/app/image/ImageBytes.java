package app.image;

import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Copies the pixels of a decoded frame into a byte array.
 */
public final class ImageBytes {
    private ImageBytes() {
    }

    /**
     * Converts a YUV_420_888 image into NV21: the full Y plane, then V and U interleaved at half
     * resolution. Row and pixel strides of each plane are honoured, so padded planes work too.
     */
    public static byte[] fromImage(Image image) {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Unsupported image format " + image.getFormat());
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] nv21 = new byte[width * height + 2 * chromaWidth * chromaHeight];
        Image.Plane[] planes = image.getPlanes();
        copyPlane(planes[0], width, height, nv21, 0, 1);
        copyPlane(planes[2], chromaWidth, chromaHeight, nv21, width * height, 2);
        copyPlane(planes[1], chromaWidth, chromaHeight, nv21, width * height + 1, 2);
        return nv21;
    }

    private static void copyPlane(Image.Plane plane, int width, int height, byte[] out, int offset, int outStep) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int position = offset;
        for (int row = 0; row < height; row++) {
            int rowStart = row * rowStride;
            for (int col = 0; col < width; col++) {
                out[position] = buffer.get(rowStart + col * pixelStride);
                position += outStep;
            }
        }
    }
}
