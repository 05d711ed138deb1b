package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeliner.EyelinerPatternAdapter;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor's eye liner room, entered from the makeup menu as its cell does: it lists the catalogue's eye liner
 * (one built-in row, since the built-in database holds none), a pick becomes the state's eye liner layer and a
 * history step of the engine stand-in, the slider sets its intensity, and the room opened again shows the pick.
 */
public class EyelinerRoomTest extends EditorRoomTestBase {

    /** An editor of the same photo before may have left its buffer as the engine's source; it goes first. */
    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    /** The makeup menu's eye liner item opens the room, as its menu cell's click does. */
    private EditingSessionPanel openRoom() {
        EditingSessionPanel room = enter(BeautyMode.EYE_LINES);
        assertTrue(String.valueOf(room), room instanceof EyelinerPanel);
        return room;
    }

    @Test
    public void anEyeLinerPickedInTheRoomBecomesAHistoryStepAndTheSliderSetsItsIntensity() {

        // "none" and the pattern; the pattern's two palettes. "none" is picked while the state has no eye liner.
        EditingSessionPanel room = openRoom();
        RecyclerView patterns = room.getView().findViewById(R.id.patternGridView);
        RecyclerView palettes = room.getView().findViewById(R.id.colorGridView);
        assertEquals(2, patterns.getAdapter().getItemCount());
        assertEquals(2, palettes.getAdapter().getItemCount());
        assertEquals(0, ((EyelinerPatternAdapter) patterns.getAdapter()).getSelectedPosition());

        // A tap on the pattern: with its palette's colour it is the state's eye liner and the engine's history step.
        SessionState before = current();
        tap(patterns, 1);
        AbstractMakeupState.MakeupLayer liner = room.getDataEditState().getBaseState();
        assertEquals("liner_wing", liner.getPatternId());
        assertEquals("liner_black", liner.getPaletteId());
        assertEquals(0xff202020, liner.getColors().get(0).getColor());
        assertNotSame(before, current());
        assertEquals("liner_black", lastStep().getGeneralSetting(BeautyMode.EYE_LINES).getPaletteId());

        // The slider, dragged and let go, sets the eye liner's intensity in a new step.
        drag(room, R.id.seek_bar_unit_1, 30);
        assertEquals(30, lastStep().getGeneralSetting(BeautyMode.EYE_LINES).getIntensity());

        // Left by the menu's first item (Looks) and opened again, the room shows the pick.
        leave();
        room = openRoom();
        assertEquals(1, ((EyelinerPatternAdapter) ((RecyclerView) room.getView().findViewById(R.id.patternGridView)).getAdapter()).getSelectedPosition());
        assertEquals(0, ((EyelinerPaletteAdapter) ((RecyclerView) room.getView().findViewById(R.id.colorGridView)).getAdapter()).getSelectedPosition());
    }
}
