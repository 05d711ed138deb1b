/*
 * Checks ImageBytes.fromImage on Image objects built in the test: a 2 by 2 YUV_420_888 image with
 * padded rows must pack into NV21 order, and any other format is refused. The plane and image
 * helpers return fixed strides, fixed buffers and a fixed 2 by 2 size.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.ImageFormat;
import android.media.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ImageBytesTest {

    private static Image.Plane plane(byte[] data, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                // Each call wraps the array again, so every buffer returned starts at position 0.
                return ByteBuffer.wrap(data);
            }
        };
    }

    private static Image image(int format, Image.Plane... planes) {
        return new Image() {
            @Override
            public int getFormat() {
                return format;
            }

            @Override
            public int getWidth() {
                return 2;
            }

            @Override
            public int getHeight() {
                return 2;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            // These two methods have no @Override, so the class compiles whether or not the
            // platform's Image declares them.
            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                return planes;
            }

            @Override
            public void close() {
            }
        };
    }

    @Test
    public void paddedYuvPlanesBecomeNv21() {
        // Y rows are padded to 3 bytes; U and V hold one sample each, 2 bytes apart.
        Image yuv = image(ImageFormat.YUV_420_888,
                plane(new byte[]{1, 2, 99, 3, 4, 99}, 3, 1),
                plane(new byte[]{20}, 2, 2),
                plane(new byte[]{30}, 2, 2));
        // Trace: the Y rows are 3 bytes long with one padding byte each, so {1,2} and {3,4} are
        // kept and the 99s are dropped. A 2 by 2 image has one chroma sample, and NV21 puts V
        // before U, so 30 from the third plane comes before 20 from the second, giving
        // {1,2,3,4,30,20}.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 30, 20}, ImageBytes.fromImage(yuv));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatsAreRefused() {
        // A JPEG image with no planes must throw IllegalArgumentException.
        ImageBytes.fromImage(image(ImageFormat.JPEG));
    }
}
