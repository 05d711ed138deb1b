package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.widgetpool.panel.ng.accessory.ZenvaRia;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The editor's hair colour room, its five accessory rooms and its Looks item on a picked portrait, entered from the makeup menu. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HairAndAccessoryRoomsTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    private static final BeautyMode[] ACCESSORIES = {BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.EARRINGS, BeautyMode.HAT};
    /** The built-in catalogue's item of each accessory room. */
    private static final String[] BUILT_IN = {"eyewear_glasses", "band_plain", "necklace_pearls", "earrings_hoops", "hat_cap"};

    /** The catalogue rows go. */
    @After
    public void deleteRows() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.LookInfo WHERE GUID IN ('natural1', 'look_day')");
        db.execSQL("DELETE FROM Live.PelneVelInfo WHERE GUID IN ('natural1', 'look_day')");
    }

    @Test
    public void aHairColourTappedInTheRoomApplies() throws Exception {
        EditViewActivity editor = openEditor();

        // The hair group's colour item opens the room; its colour list holds the two built-in palettes.
        enter(BeautyMode.HAIR_DYE);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof PeltaRelPanel);
        PeltaRelPanel room = (PeltaRelPanel) editor.getFeaturePanel();
        RecyclerView colors = room.requireView().findViewById(R.id.colorGridView);
        assertEquals(2, colors.getAdapter().getItemCount());

        // A tap on the second colour's cell applies it: the panel's state holds it, the engine stand-in makes a history step.
        SessionState before = current();
        colors.scrollToPosition(1);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 300);
        View cell = colors.findViewHolderForAdapterPosition(1).itemView;
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(3);
        assertEquals("dye_brown", room.getDataEditState().getPeltaRel().getPaletteId());
        assertNotSame(before, current());

        // The colour slider shows with the colour; the user's slide sets the colour's intensity.
        assertEquals(View.VISIBLE, room.requireView().findViewById(R.id.seek_bar_unit_1).getVisibility());
        drag(room, R.id.seek_bar_unit_1, 30);
        assertEquals(30, room.getDataEditState().getPeltaRel().getColors().get(0).getIntensity());

        // The state copy the engine stand-in applied carries the colour; after another room, the room reopens on it
        // and its slider goes on setting the colour's intensity.
        assertEquals("dye_brown", lastStep().getPeltaRel().getPaletteId());
        enter(BeautyMode.EYE_WEAR);
        enter(BeautyMode.HAIR_DYE);
        PeltaRelPanel reopened = (PeltaRelPanel) editor.getFeaturePanel();
        assertNotSame(room, reopened);
        RecyclerView list = reopened.requireView().findViewById(R.id.colorGridView);
        assertEquals(1, ((PeltaRelPaletteAdapter) list.getAdapter()).getSelectedPosition());
        drag(reopened, R.id.seek_bar_unit_1, 60);
        assertEquals("dye_brown", lastStep().getPeltaRel().getPaletteId());
        assertEquals(60, lastStep().getPeltaRel().getColors().get(0).getIntensity());
    }

    @Test
    public void theHairColourRoomReopensOnTheEmptyPickItApplied() throws Exception {
        // With no hair colour in the database, entering the room applies its empty pick; the room reopens on it.
        EditViewActivity editor = openEditor();
        enter(BeautyMode.HAIR_DYE);
        enter(BeautyMode.EYE_WEAR);
        enter(BeautyMode.HAIR_DYE);
        PeltaRelPanel room = (PeltaRelPanel) editor.getFeaturePanel();
        TextView category = room.requireView().findViewById(R.id.paletteCategoryText);
        assertEquals(editor.getString(R.string.hair_dye_multi_color_category_one_color), category.getText().toString());
    }

    /** The editor left after its hair colour room applied a pick: the photo opened again starts with no hair colour. */
    @Test
    public void anEditorOpenedAfterOneWasLeftStartsWithoutItsHairColour() throws Exception {
        EditViewActivity editor = openEditor();
        enter(BeautyMode.HAIR_DYE);
        assertNotNull(lastStep().getPeltaRel());
        // The editor's finish releases its session; the next editor's first state is built from the stylist's.
        editor.finish();
        run(3);
        controller.pause().stop().destroy();
        openEditor();
        assertNull(StatusManager.getInstance().getImageStateOrNull(42L).getEditState().getMakeupState().getPeltaRel());
    }

    @Test
    public void eachAccessoryPickedInItsRoomApplies() throws Exception {
        EditViewActivity editor = openEditor();

        for (int i = 0; i < ACCESSORIES.length; i++) {
            BeautyMode mode = ACCESSORIES[i];
            // The accessory group's item opens the room, which lists its built-in item; a tap on it puts it on the photo.
            enter(mode);
            ZenvaRia room = (ZenvaRia) editor.getFeaturePanel();
            assertEquals(mode, room.getBeautyMode());
            ListView list = room.requireView().findViewById(R.id.patternGridView);
            assertEquals(1, list.getAdapter().getCount());
            assertNull(room.getSelectedKey());
            SessionState before = current();
            list.performItemClick(null, 0, 0);
            run(3);
            assertEquals(BUILT_IN[i], room.getSelectedKey());
            // The engine stand-in applied it as a history step, and the panel's stylist holds it.
            assertNotSame(mode.toString(), before, current());
            AbstractMakeupState.MakeupLayer applied = lastStep().getGeneralSetting(mode);
            assertEquals(mode.toString(), BUILT_IN[i], applied == null ? null : applied.getMetadata().getSkuGuid());
        }
        // Undo takes the last one, the cap, off the photo.
        tapUndo();
        runUntil(() -> lastStep().getGeneralSetting(BeautyMode.HAT) == null);
        assertNull(lastStep().getGeneralSetting(BeautyMode.HAT));
    }

    @Test
    public void theLooksItemLeavesTheRoomAndALookPickedFromItsListApplies() throws Exception {
        // A downloaded natural look, and a download of the built-in day look.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        for (String look : new String[] {"natural1", "look_day"}) {
            db.execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES (?, 'DOWNLOAD', 'EDIT')", new Object[]{look});
            db.execSQL("INSERT INTO Live.PelneVelInfo (GUID, Type) VALUES (?, ?)", new Object[]{look, PanelDataCenter.LookType.NATURAL.getKey()});
        }
        EditViewActivity editor = openEditor();
        enter(BeautyMode.HAIR_DYE);
        assertTrue(editor.getFeaturePanel() instanceof PeltaRelPanel);

        // The menu's first item, Looks, closes the room and shows the looks.
        leave();
        assertEquals(MakeupMode.LOOKS, StatusManager.getInstance().getMakeupMode());

        // The looks list holds the downloaded look and the two built-in ones, the day look once; a tap (the handler the
        // list's cells are given) applies the downloaded one.
        MakeupLooksBottomToolbar looks = EditViewActivity.getMakeupLooksToolbar(editor);
        assertEquals(3, looks.getAdapter().getItemCount());
        MakeupLooksBottomToolbar.onItemTapped(looks, looks.getAdapter().indexOfGuid("natural1"));
        run(3);
        assertEquals("natural1", StatusManager.getInstance().getDataEditCenter().getLabel());
    }
}
