package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import app.palette.FavoritePaletteDao;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

/** A long press on a hair-dye colour opens the editor's arc menu, whose add keeps the colour as a favourite. */
public class HairDyeLongPressTest extends EditorRoomTestBase {

    /** The favourite row is forgotten. */
    @After
    public void deleteFavourite() {
        FavoritePaletteDao.deleteByGuid(DatabaseHelper.getWritableDatabase(), "dye1");
    }

    @Test
    public void aLongPressedColourIsAddedToTheFavourites() throws Exception {
        EditViewActivity editor = openEditor();

        // The hair-dye room opens; its colour list holds one colour (the built-in catalogue has none).
        StatusManager.getInstance().setBeautyMode(BeautyMode.HAIR_DYE);
        PeltaRelPanel room = new PeltaRelPanel();
        editor.replacePanel(room).commitAllowingStateLoss();
        run(3);
        RecyclerView colors = room.requireView().findViewById(R.id.colorGridView);
        PeltaRelPaletteAdapter adapter = (PeltaRelPaletteAdapter) colors.getAdapter();
        adapter.setItems(Collections.singletonList(new SkuUnit.PaletteHolder(null, "dye1")));
        run(1);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 300);
        PeltaRelPaletteAdapter.ViewHolder cell = (PeltaRelPaletteAdapter.ViewHolder) colors.findViewHolderForAdapterPosition(0);

        // The finger stays down past the long-press time (the cell hands its touches to the adapter once
        // its colours load; this colour has none to load): the arc menu is set up over the colour.
        long down = SystemClock.uptimeMillis();
        assertTrue(adapter.onItemTouch(cell, cell.itemView, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        run(2);
        View add = editor.findViewById(R.id.presetArcAdd);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.presetArcMainLayout).getVisibility());

        // Its add button keeps the colour among the favourite palettes, which the colour's heart reads.
        add.performClick();
        run(2);
        assertTrue(PanelDataCenter.isLovedSku("dye1").blockingGet());
    }

    @Test
    public void aPressCancelledByTheListOpensNoArcMenu() throws Exception {
        EditViewActivity editor = openEditor();
        StatusManager.getInstance().setBeautyMode(BeautyMode.HAIR_DYE);
        PeltaRelPanel room = new PeltaRelPanel();
        editor.replacePanel(room).commitAllowingStateLoss();
        run(3);
        RecyclerView colors = room.requireView().findViewById(R.id.colorGridView);
        PeltaRelPaletteAdapter adapter = (PeltaRelPaletteAdapter) colors.getAdapter();
        adapter.setItems(Collections.singletonList(new SkuUnit.PaletteHolder(null, "dye1")));
        run(1);
        colors.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        colors.layout(0, 0, 1080, 300);
        PeltaRelPaletteAdapter.ViewHolder cell = (PeltaRelPaletteAdapter.ViewHolder) colors.findViewHolderForAdapterPosition(0);

        // The list takes the gesture over (a scroll starts) while the finger is still on the colour.
        long down = SystemClock.uptimeMillis();
        adapter.onItemTouch(cell, cell.itemView, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        adapter.onItemTouch(cell, cell.itemView, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        run(2);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.presetArcMainLayout).getVisibility());
    }
}
