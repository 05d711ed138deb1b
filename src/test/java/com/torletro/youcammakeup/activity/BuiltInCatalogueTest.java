package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.colorpicker.EditingSessionPanel;
import app.state.BeautifierCommitHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import looks.LooksImageAdapter;

/**
 * The built-in catalogue the app ships (assets/makeup): each makeup, hair and accessory room of a picked photo's editor
 * lists its items and a tap on one makes a history step; the looks bar lists the two built-in looks and applies one; a
 * look the user saves shows on the bar's my-looks page.
 */
public class BuiltInCatalogueTest extends EditorRoomTestBase {

    /** Each room, the id of its list and the cell tapped in it. */
    private static final Object[][] ROOMS = {
            {BeautyMode.LIP_STICK, R.id.colorGridView, 1}, {BeautyMode.EYE_SHADOW, R.id.paletteRecyclerView, 1},
            {BeautyMode.EYE_LINES, R.id.colorGridView, 1}, {BeautyMode.EYE_LASHES, R.id.itemGridView, 1},
            {BeautyMode.EYE_BROW, R.id.colorGridView, 1}, {BeautyMode.EYE_CONTACT, R.id.colorGridView, 1},
            {BeautyMode.DOUBLE_EYELID, R.id.theGridView, 1}, {BeautyMode.BLUSH, R.id.colorGridView, 1},
            {BeautyMode.FACE_CONTOUR, R.id.patternRecyclerView, 1}, {BeautyMode.SKIN_TONER, R.id.colorGridView, 1},
            {BeautyMode.FACE_ART, R.id.patternRecyclerView, 1}, {BeautyMode.HAIR_DYE, R.id.colorGridView, 1},
            {BeautyMode.WIG, R.id.patternGridView, 1},
    };
    private static final BeautyMode[] ACCESSORIES = {BeautyMode.EARRINGS, BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.HAT, BeautyMode.NECKLACE};

    /** A finger's tap on the cell (the hair colour cells take touches, the others clicks too). */
    private void touch(View cell) {
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(3);
    }

    @Test
    public void eachRoomListsItsBuiltInItemsAndATapMakesAStep() throws Exception {
        openEditor();
        List<String> failed = new ArrayList<>();
        for (Object[] room : ROOMS) {
            EditingSessionPanel panel = enter((BeautyMode) room[0]);
            SessionState before = current();
            try {
                View list = list(panel, (Integer) room[1], (Integer) room[2]);
                View cell = ((androidx.recyclerview.widget.RecyclerView) list).findViewHolderForAdapterPosition((Integer) room[2]).itemView;
                if (room[0] == BeautyMode.HAIR_DYE) {
                    touch(cell);
                } else {
                    cell.performClick();
                    run(3);
                }
                if (before == current()) {
                    failed.add(room[0] + " made no step");
                }
            } catch (Throwable t) {
                failed.add(room[0] + " " + t);
            }
        }
        for (BeautyMode mode : ACCESSORIES) {
            EditingSessionPanel panel = enter(mode);
            SessionState before = current();
            ListView list = panel.requireView().findViewById(R.id.patternGridView);
            if (list.getAdapter().getCount() != 1) {
                failed.add(mode + " lists " + list.getAdapter().getCount());
                continue;
            }
            list.performItemClick(null, 0, 0);
            run(3);
            if (before == current()) {
                failed.add(mode + " made no step");
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void aBuiltInLookAppliesFromTheLooksBar() throws Exception {
        openEditor();
        leave();
        MakeupLooksBottomToolbar looks = EditViewActivity.getMakeupLooksToolbar(editor);
        int day = -1;
        for (int i = 0; i < looks.getAdapter().getItemCount(); i++) {
            if ("look_day".equals(looks.getAdapter().getLookData(i).getGuid())) {
                day = i;
            }
        }
        assertTrue(day >= 0);
        MakeupLooksBottomToolbar.onItemTapped(looks, day);
        run(3);
        assertEquals("look_day", StatusManager.getInstance().getDataEditCenter().getLabel());
        // The look's lipstick, blush and liner stand in the step the engine stand-in applied.
        assertEquals("lip_pink", lastStep().getLipstickState().getPaletteGuid());
    }

    @Test
    public void aLookTheUserSavesShowsOnTheMyLooksPage() throws Exception {
        openEditor();
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        editor.findViewById(R.id.saveCustomLookButton).performClick();
        for (int i = 0; i < 10 && !BeautifierCommitHelper.getLastMakeupState().isCustomLook(); i++) {
            Thread.sleep(200);
            run(1);
        }
        String saved = BeautifierCommitHelper.getLastMakeupState().getLookGuid();
        leave();
        MakeupLooksBottomToolbar looks = EditViewActivity.getMakeupLooksToolbar(editor);
        assertSame(LooksImageAdapter.MY_LOOK_MODE, looks.getAdapter().currentMode);
        assertEquals(saved, looks.getAdapter().getLookData(0).getGuid());
    }
}
