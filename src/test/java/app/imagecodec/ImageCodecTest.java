/*
 * Saves a bitmap through ImageCodec to a temporary file, reads its bounds back through
 * decodeBoundsAndReport, and checks that a path with no file is not decodable. Native graphics
 * mode lets Robolectric encode and decode real pixel data, so the saved file has a true size.
 */
package app.imagecodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.pf.common.utility.Bitmaps;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageDimension;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCodecTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedImageReportsItsSize() {
        String path = new File(folder.getRoot(), "saved.png").getPath();
        // The width 7 and height 5 differ, so swapping the two would fail the size checks.
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        // Saving with EncodeOptions(90, true) and a null last argument must return the no-error
        // code.
        assertEquals(UIImageCodecErrorCode.UIIMGCODEC_NOERROR,
                new ImageCodec().saveBitmap(path, bitmap, new EncodeOptions(90, true), null));

        long[] size = new long[2];
        // The sink gets each dimension through its own setter; the array lets the anonymous class
        // pass the values back to the test.
        ImageCodec.decodeBoundsAndReport(Bitmaps.fileDecoder(path), 1, new ImageSizeSink() {
            @Override
            public void setWidth(long value) { size[0] = value; }

            @Override
            public void setHeight(long value) { size[1] = value; }
        });
        assertEquals(7, size[0]);
        assertEquals(5, size[1]);
    }

    @Test
    public void missingImageIsNotDecodable() {
        String path = new File(folder.getRoot(), "missing.png").getPath();
        // A file that does not exist gives false rather than an exception.
        assertFalse(new ImageCodec().isDecodable(path, null, 1, new UIImageDimension()));
    }
}
