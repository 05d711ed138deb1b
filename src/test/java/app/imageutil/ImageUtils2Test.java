/*
 * Writes a 40 by 20 JPEG tagged with EXIF rotate 90 and checks that ImageUtils2.loadBitmap keeps
 * the stored size while applyExifRotation turns the image upright. It also checks empty and null
 * paths.
 */
package app.imageutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageUtils2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadedPhotoIsTurnedUprightByItsExifOrientation() throws Exception {
        File file = folder.newFile("photo.jpg");
        // ImageIO writes a plain landscape JPEG, and ExifInterface then adds the orientation tag
        // to the same file.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Bitmap loaded = ImageUtils2.loadBitmap(file.getPath());
        // The loaded width is 40, the stored width, so loadBitmap does not apply the tag.
        assertEquals(40, loaded.getWidth());
        Bitmap upright = ImageUtils2.applyExifRotation(loaded, file.getPath());

        // A 90 degree turn swaps the sides, so 40 by 20 becomes 20 wide and 40 tall.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void emptyPathLoadsNothing() {
        // An empty path and a null path both return null rather than throwing.
        assertNull(ImageUtils2.loadBitmap(""));
        assertNull(ImageUtils2.loadBitmap(null));
    }
}
