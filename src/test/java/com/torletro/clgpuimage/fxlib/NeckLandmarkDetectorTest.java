package com.torletro.clgpuimage.fxlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeckLandmarkDetectorTest {

    @Test
    public void landmarksFromTheCropAreMappedToTheWholeImage() {
        NeckLandmarkDetector detector = new NeckLandmarkDetector(RuntimeEnvironment.getApplication());
        detector.setBitmap(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // A and B 200 px apart: the crop is 360 x 480, centred 160 px below them.
        detector.detectWithPoints(new PointF(0.25f, 0.5f), new PointF(0.75f, 0.5f));

        assertEquals(360f, NeckLandmarkDetector.cropRect[0], 1e-3f);
        assertEquals(480f, NeckLandmarkDetector.cropRect[1], 1e-3f);
        // The model's (0, 0) is the crop's top-left corner, at (20, 120) in the image.
        PointF first = detector.getLandmarkPoint1();
        assertEquals(0.05f, first.x, 1e-5f);
        assertEquals(0.3f, first.y, 1e-5f);
    }
}
