package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.colorpicker.EditingSessionPanel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The built-in catalogue the app ships (assets/makeup), on a picked photo: each makeup and hair room lists its items
 * and a tap on one makes a history step. The editor it ends on is drawn to a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuiltInCatalogueTest extends EditorRoomTestBase {

    /** Each room and the id of its list (the list's second cell, after "none", is tapped). */
    private static final Object[][] ROOMS = {
            {BeautyMode.LIP_STICK, R.id.colorGridView}, {BeautyMode.EYE_SHADOW, R.id.paletteRecyclerView},
            {BeautyMode.EYE_LINES, R.id.colorGridView}, {BeautyMode.EYE_LASHES, R.id.itemGridView},
            {BeautyMode.EYE_BROW, R.id.colorGridView}, {BeautyMode.DOUBLE_EYELID, R.id.theGridView},
            {BeautyMode.BLUSH, R.id.colorGridView}, {BeautyMode.FACE_CONTOUR, R.id.patternRecyclerView},
            {BeautyMode.SKIN_TONER, R.id.colorGridView}, {BeautyMode.HAIR_DYE, R.id.colorGridView},
            {BeautyMode.WIG, R.id.patternGridView},
    };

    /** Runs the main looper until done holds, up to ten seconds (the app's background work runs meanwhile). */
    private void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            run(1);
        }
    }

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
                waitFor(() -> list(panel, (Integer) room[1], 1).getAdapter().getItemCount() > 1);
                View cell = list(panel, (Integer) room[1], 1).findViewHolderForAdapterPosition(1).itemView;
                if (room[0] == BeautyMode.HAIR_DYE) {
                    touch(cell);
                } else {
                    cell.performClick();
                }
                waitFor(() -> before != current());
                if (before == current()) {
                    failed.add(room[0] + " made no step");
                }
            } catch (Throwable t) {
                failed.add(room[0] + " " + t);
            }
        }
        draw("catalogue-rooms");
        assertEquals(new ArrayList<String>(), failed);
    }
}
