/*
 * Checks the crop rect that CropRotateView gives for the full frame of a 1000 by 500 image.
 */
package com.torletro.youperfect.widgetpool.croprotateview;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import app.context.PfCommon;
import app.imageutil.IntSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropRotateViewTest {

    @Test
    public void fullFrameCropIsFlooredToMultiplesOf16AndCentred() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        CropRotateView view = new CropRotateView(RuntimeEnvironment.getApplication(), null);

        RectF crop = view.getCropRect(new IntSize(1000, 500));

        // 1000 floors to 992 and 500 to 496, the largest multiples of 16 not above them. Centred
        // on the origin, these give half-extents of 496 and 248.
        assertEquals(new RectF(-496f, -248f, 496f, 248f), crop);
    }
}
