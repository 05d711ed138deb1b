/*
 * Tests two makeup rooms of the editor that the base class opens on a drawn portrait. Each test
 * taps a cell in a room's list and waits for the session's current state to become a new object.
 * It then draws the result and checks what the last history step records about the tapped item.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.view.View;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/** The eye colour and face paint rooms on a picked portrait: a tap on the built-in item makes a history step. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensAndFacePaintRoomsTest extends EditorRoomTestBase {

    /**
     * Supplies the portrait drawn by PortraitEditorTest as the photo that the base class opens in
     * the editor.
     */
    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The room's list cell tapped; the photo's history step after it. */
    private SessionState tapAndWait(EditingSessionPanel room, int list, int position) {
        // The old state is compared by reference, so the loop ends as soon as current() answers
        // any other object. It runs at most ten single steps. If no new state comes, the old one
        // is still returned, and the caller's assertNotSame then fails.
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
        // Taps position 1 of the eye colour room's pattern grid; the step's pattern id is checked
        // below.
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
