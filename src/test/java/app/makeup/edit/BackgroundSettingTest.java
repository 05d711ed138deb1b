/*
 * Checks BackgroundSetting in two ways: it gives a background filter only after background info is
 * set, and its center-crop helper cuts the middle of an image to a target size. Native graphics
 * mode gives Bitmaps real pixels, so the crop can be checked pixel by pixel.
 */
package app.makeup.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundSettingTest {

    @Test
    public void aFilterIsMadeOnlyOnceABackgroundIsSet() {
        BackgroundSetting setting = new BackgroundSetting();
        // No background info is set yet, so no filter is made.
        assertNull(setting.createFilterIfReady());

        setting.setBackgroundInfo(BackgroundInfo.builder().setGuid("bg").build());
        GPUImageBackgroundFilter filter = setting.createFilterIfReady();
        assertNotNull(filter);
        // The filter made here is marked for photo use.
        assertTrue(filter.forPhoto);
    }

    @Test
    public void centerCropKeepsTheMiddleOfAWiderImage() {
        // The image is 4 by 2 and red, with columns 1 and 2 blue. A centered 2 by 2 crop starts at
        // x = (4 - 2) / 2 = 1, so every pixel it keeps is blue.
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        for (int y = 0; y < 2; y++) {
            source.setPixel(1, y, Color.BLUE);
            source.setPixel(2, y, Color.BLUE);
        }

        Bitmap cropped = BackgroundSetting.centerCropBitmap(source, 2, 2);

        assertEquals(2, cropped.getWidth());
        assertEquals(2, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(1, 1));
        // The helper recycles the source once the crop is made, so the source can't be drawn or
        // read after this call.
        assertTrue(source.isRecycled());
    }
}
