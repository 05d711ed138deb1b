package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.colorpicker.EditingSessionPanel;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The editor on a picked portrait: a face room finds the face, and the viewer shows the photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitEditorTest extends EditorRoomTestBase {

    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    /** A drawn portrait: a skin-coloured face with hair, brows, eyes, a nose and a mouth on a blue-grey ground. */
    @Override
    protected Bitmap photo() {
        return drawPortrait();
    }

    public static Bitmap drawPortrait() {
        Bitmap bitmap = Bitmap.createBitmap(240, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(70, 80, 100));
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(50, 35, 25));
        canvas.drawOval(40, 30, 200, 230, paint);
        paint.setColor(Color.rgb(225, 180, 150));
        canvas.drawOval(55, 60, 185, 230, paint);
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawRect(75, 112, 109, 119, paint);
        canvas.drawRect(131, 112, 165, 119, paint);
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawOval(80, 127, 106, 139, paint);
        canvas.drawOval(134, 127, 160, 139, paint);
        paint.setColor(Color.rgb(190, 145, 120));
        canvas.drawOval(108, 160, 132, 174, paint);
        paint.setColor(Color.rgb(150, 60, 60));
        canvas.drawOval(97, 188, 143, 202, paint);
        return bitmap;
    }

    @Test
    public void theSkinSmootherFindsThePortraitsFaceAndTheViewerShowsThePhoto() {
        // The photo's face scan found the drawn face.
        assertEquals(0, StatusManager.getInstance().getImageStateInfo(42L).faceIndex);
        EditingSessionPanel panel = enter(BeautyMode.SKIN_SMOOTHER);
        assertFalse(panel.hasNoFace());
        assertNotNull(editor.getPanZoomView().bitmap);
    }
}
