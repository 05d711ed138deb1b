/*
 * Checks ImageBufferHelper and related helpers on wrappers built from blank ARGB_8888 bitmaps.
 * Converting a wrapper to a bitmap must keep its size, and a released wrapper must give no bitmap
 * and no dump until a copy fills it again. A dump into a path that is a file must give an empty
 * name, and face rectangles must scale between buffer sizes.
 */
package com.torletro.youcammakeup.kernelctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageBufferHelperTest {

    private static ImageBufferWrapper wrapperOf(int width, int height) {
        return new ImageBufferWrapper(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void bitmapOfABufferHasTheBufferSize() {
        Bitmap bitmap = ImageBufferHelper.createBitmap(wrapperOf(6, 4), true);
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
    }

    @Test
    public void releasedBufferIsEmptyForItsUsers() {
        ImageBufferWrapper wrapper = wrapperOf(6, 4);
        // Released twice on purpose: the second release must do no harm before the checks below.
        wrapper.release();
        wrapper.release();
        assertNull(ImageBufferHelper.createBitmap(wrapper, true));
        // An empty string, not null, is the expected result when nothing is dumped.
        assertEquals("", PeltaRelCache.dumpToCache(wrapper));

        // A released wrapper takes a copy's size again.
        wrapper.copyFrom(wrapperOf(3, 2));
        // Once filled again, a dump must return a file path under the cache's mask directory.
        assertTrue(PeltaRelCache.dumpToCache(wrapper).startsWith(PeltaRelCache.maskDir + "/"));
    }

    @Test
    public void failedDumpGivesNoFileName() throws Exception {
        // A regular temp file is given where a directory is expected, so writing under it fails.
        File notADirectory = File.createTempFile("dump", ".bin");
        assertEquals("", ImageBufferHelper.dumpImageDataToFile(wrapperOf(3, 2), notADirectory.getPath()));
    }

    @Test
    public void faceRectIsScaledBetweenBufferSizes() {
        UIFaceRect rect = new UIFaceRect();
        rect.setLeft(30);
        rect.setTop(20);
        rect.setRight(90);
        rect.setBottom(80);
        // From 100x80 to 50x40 both axes halve, so the rectangle 30, 20, 90, 80 becomes 15, 10,
        // 45, 40.
        UIFaceRect scaled = FaceDataScaler.scaleRectToBuffer(rect, wrapperOf(100, 80), wrapperOf(50, 40));
        assertEquals(15, scaled.getLeft());
        assertEquals(10, scaled.getTop());
        assertEquals(45, scaled.getRight());
        assertEquals(40, scaled.getBottom());
    }
}
