package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import looks.LooksImageAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's looks bar on a picked portrait, entered from the menu's Looks. The screen it ends on is drawn to a PNG. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooksBarTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The looks bar's grid, once its looks are listed. */
    private LooksImageAdapter<?> looksBar() {
        leave();
        RecyclerView grid = editor.findViewById(R.id.looksGridView);
        for (int i = 0; i < 10 && grid.getAdapter().getItemCount() == 0; i++) {
            run(1);
        }
        return (LooksImageAdapter<?>) grid.getAdapter();
    }

    /** A finger's tap on the look's cell (the bar's cells take touches). */
    private void touchLook(String lookGuid) {
        RecyclerView grid = editor.findViewById(R.id.looksGridView);
        int position = ((LooksImageAdapter<?>) grid.getAdapter()).indexOfGuid(lookGuid);
        View cell = list(grid, position).findViewHolderForAdapterPosition(position).itemView;
        long down = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        run(5);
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

    @Test
    public void aBuiltInLookAppliesItsLipstickToTheEditorsState() throws Exception {
        openEditor();
        looksBar();
        touchLook("look_day");
        draw("looks-bar-day");
        AbstractMakeupState.FenveBexLayer lipstick = StatusManager.getInstance().getMakeupState().getLipstickState();
        assertEquals("look_day", StatusManager.getInstance().getMakeupState().getLookGuid());
        assertEquals("lip_full", lipstick.getPatternId());
        assertEquals("lip_pink", lipstick.getPaletteId());
        assertEquals(60f, lipstick.getStrength(), 0f);
    }
}
