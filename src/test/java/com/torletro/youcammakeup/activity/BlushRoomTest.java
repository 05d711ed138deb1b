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
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPatternAdapter;

import org.junit.Before;
import org.junit.Test;

/**
 * The editor's blush room, entered from the makeup menu as its cell does: it lists the built-in catalogue's blush, a
 * pick becomes the state's blush layer and a history step of the engine stand-in, and the slider sets its intensity.
 */
public class BlushRoomTest extends EditorRoomTestBase {

    /** An editor of the same photo before may have left its buffer as the engine's source; it goes first. */
    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    @Test
    public void aBlushPickedInTheRoomBecomesAHistoryStepAndTheSliderSetsItsIntensity() {
        // The face group's blush item opens the room, as its menu cell's click does.
        EditingSessionPanel room = enter(BeautyMode.BLUSH);
        assertTrue(String.valueOf(room), room instanceof BlushPanel);

        // "none" and the pattern's palettes, rose and peach; the pattern.
        RecyclerView palettes = room.getView().findViewById(R.id.colorGridView);
        RecyclerView patterns = room.getView().findViewById(R.id.patternGridView);
        assertEquals(3, palettes.getAdapter().getItemCount());
        assertEquals(1, patterns.getAdapter().getItemCount());

        // The cells carry the catalogue's names and the pattern's thumbnail.
        assertEquals("Rose", ((BlushPaletteAdapter) palettes.getAdapter()).getItem(1).getName());
        BlushPatternAdapter.PatternItem cell = ((BlushPatternAdapter) patterns.getAdapter()).getItem(0);
        assertEquals("Soft", cell.getLocalizedText());
        assertEquals("assets://makeup/thumb/blush_soft.png", cell.getThumbnail());

        // A tap on the palette: with its pattern and colour it is the state's blush and the engine's history step.
        SessionState before = current();
        tap(palettes, 1);
        AbstractMakeupState.MakeupLayer blush = room.getDataEditState().getBaseLayer();
        assertEquals("blush_rose", blush.getPaletteId());
        assertEquals("blush_soft", blush.getPatternId());
        assertEquals(0xffe08080, blush.getColors().get(0).getColor());
        assertNotSame(before, current());
        assertEquals("blush_rose", lastStep().getGeneralSetting(BeautyMode.BLUSH).getPaletteId());

        // The slider, dragged and let go, sets the blush's intensity in a new step.
        drag(room, R.id.seek_bar_unit_1, 30);
        assertEquals(30, room.getDataEditState().getBaseLayer().getIntensity());
        assertEquals(30, lastStep().getGeneralSetting(BeautyMode.BLUSH).getIntensity());
    }
}
