package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The eye colour and face paint rooms on a picked portrait: a tap on the built-in item makes a history step. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensAndFacePaintRoomsTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The editor's screen drawn to a PNG in the temporary folder. */
    private void draw(String name) throws Exception {
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), name + ".png"))) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The room's list cell tapped; the photo's history step after it. */
    private SessionState tapAndWait(EditingSessionPanel room, int list, int position) {
        SessionState before = current();
        tap(room, list, position);
        for (int i = 0; i < 10 && before == current(); i++) {
            run(1);
        }
        return before;
    }

    @Test
    public void aLensTappedInTheEyeColourRoomMakesAStep() throws Exception {
        openEditor();
        SessionState before = tapAndWait(enter(BeautyMode.EYE_CONTACT), R.id.patternGridView, 1);
        draw("eye-colour-lens");
        assertNotSame(before, current());
        assertEquals("lens_round", lastStep().getSizeStrengthState().getPatternId());
    }

    @Test
    public void aPatternTappedInTheFacePaintRoomWithNoColourMakesAStep() throws Exception {
        openEditor();
        SessionState before = tapAndWait(enter(BeautyMode.FACE_ART), R.id.patternRecyclerView, 1);
        draw("face-paint-pattern");
        assertNotSame(before, current());
        assertEquals(Collections.singletonList("paint_heart"), lastStep().getSecondaryLayer().copyGuids());
    }
}
