/*
 * Checks where ConcealerView places its bitmap and what clear leaves behind, reading its bounds
 * and concealerBitmap fields after onDraw.
 */
package com.torletro.youcammakeup.widgetpool.concealerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import viewer.ViewerInfo;

@RunWith(RobolectricTestRunner.class)
public class ConcealerViewTest {

    @Test
    public void bitmapIsPlacedWhereTheViewerMatrixPutsTheImage() {
        ConcealerView view = new ConcealerView(RuntimeEnvironment.getApplication(), null);
        Matrix matrix = new Matrix();
        matrix.setScale(0.5f, 0.5f);
        matrix.postTranslate(10f, 20f);
        // The expected bounds are 500 by 400, half of the 1000 by 800 image, with their top-left
        // at (5, 10), half of the (10, 20) translation; the 4 by 4 bitmap's own size plays no
        // part.
        view.setViewerInfo(new ViewerInfo(matrix, 1000, 800));
        view.setConcealerBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        view.onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

        assertEquals(new RectF(5f, 10f, 505f, 410f), view.bounds);
    }

    @Test
    public void clearRecyclesTheBitmapAndDrawingThenDoesNothing() {
        ConcealerView view = new ConcealerView(RuntimeEnvironment.getApplication(), null);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        view.setConcealerBitmap(bitmap);
        view.setViewerInfo(new ViewerInfo(new Matrix(), 10, 10));

        // clear recycles the bitmap and sets the field to null, so onDraw has nothing to place and
        // bounds stay an empty RectF.
        view.clear();
        view.onDraw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));

        assertTrue(bitmap.isRecycled());
        assertNull(view.concealerBitmap);
        assertEquals(new RectF(), view.bounds);
    }
}
