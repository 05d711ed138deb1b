/*
 * Checks that the face outline effect builds a full-size mask only when a face's landmarks lie
 * inside its region, and a small placeholder otherwise.
 */
package com.torletro.clgpuimage.fxlib;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceMaskEffectTest {

    /**
     * Builds 82 points on one horizontal line at height y, with x from 10 to 91; only y decides
     * whether the face lies in the region.
     */
    private static List<PointF> face(float y) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < 82; i++) {
            points.add(new PointF(10 + i, y));
        }
        return points;
    }

    @Test
    public void outlineMaskCoversOnlyAFaceInsideTheRegion() {
        FaceMaskEffect.FaceOutlineEffect effect = new FaceMaskEffect.FaceOutlineEffect();
        effect.setSize(new SizeF(200f, 100f));
        // The region is in normalised units: the top half, so y up to 50 of the 100 px height.
        effect.setRegion(new RectF(0f, 0f, 1f, 0.5f));

        // Points at y = 80 of 100 lie below the region: no face qualifies.
        effect.landmarkData.faces.add(face(80f));
        // With no qualifying face, a bitmap 4 px wide comes back instead of the 200 px mask.
        Bitmap none = effect.createMaskBitmap();
        assertEquals(4, none.getWidth());

        // y = 30 lies in the top half, so this second face qualifies and the mask takes the full
        // 200 x 100 size.
        effect.landmarkData.faces.add(face(30f));
        Bitmap mask = effect.createMaskBitmap();
        assertEquals(200, mask.getWidth());
        assertEquals(100, mask.getHeight());
    }
}
