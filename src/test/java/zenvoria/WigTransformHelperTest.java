/*
 * Checks that WigTransformHelper's hit area follows a pan of the image. The wig is 100 by 100, the
 * transform has scale 1 and the anchor is default. Adding a translation of (10, 20) to a view
 * matrix already scaled by 2 is expected to move the hit area's left and top by exactly 10 and 20.
 */
package zenvoria;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WigTransformHelperTest {

    @Test
    public void theHitAreaMovesByTheImagesTranslationWhenZoomed() {
        WigTransformHelper helper = new WigTransformHelper();
        Bitmap wig = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        UITransform transform = new UITransform();
        transform.setScale(1f);
        GLImageView.ViewInfo view = new GLImageView.ViewInfo();
        view.matrix.setScale(2f, 2f);
        helper.updateFromTransform(view, wig, transform, new UIWigModelAnchor());
        RectF still = helper.computeHitArea(0f, 0f);

        // postTranslate applies the shift after the 2x zoom, so it is in view pixels and the hit
        // area must move by it unscaled.
        view.matrix.postTranslate(10f, 20f);
        helper.updateFromTransform(view, wig, transform, new UIWigModelAnchor());
        RectF moved = helper.computeHitArea(0f, 0f);

        assertEquals(still.left + 10f, moved.left, 0.01f);
        assertEquals(still.top + 20f, moved.top, 0.01f);
    }
}
