package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;



import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's removal, taller, body tuner and multi-layer entries on a picked portrait open rooms that cover the screen
 * with their own viewer; each room's bar shows its buttons at the foot of the screen at a size a finger presses, and its
 * Close, tapped where it shows, leaves the room. The body tuner's tools show their names under their icons.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenRoomsTest extends EditorRoomTestBase {

    /** The preview slot and session that the removal room's opener sets go, as the next tests need. */
    @After
    public void forgetPreview() {
        StatusManager.getInstance().setActiveSession(-1L);
        ViewEngine.getInstance().releaseImage(-5L);
        StatusManager.getInstance().setLastUpdateTime(-1L);
    }

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The portrait opens the editor and the guide is tapped through. */
    private void open() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
    }

    /** The room's buttons are shown in the screen's lower half at 48 dp or more; its Close, touched there, leaves it. */
    private void checkRoom(PanelType type, String tag, int close, int... buttons) {
        checkRoom(type, tag, room -> { }, close, buttons);
    }

    private void checkRoom(PanelType type, String tag, Consumer<View> shown, int close, int... buttons) {
        tapEntry(type);
        View screen = editor.getWindow().getDecorView();
        // The taller room opens once the beautifier's task on the photo ends.
        for (int i = 0; i < 20 && editor.getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            run(1);
        }
        View room = editor.getSupportFragmentManager().findFragmentByTag(tag).requireView();
        assertEquals(tag, screen.getHeight(), room.getHeight());
        int finger = Math.round(48 * screen.getResources().getDisplayMetrics().density);
        int[] at = new int[2];
        for (int id : buttons) {
            View button = room.findViewById(id);
            button.getLocationInWindow(at);
            String name = tag + " " + screen.getResources().getResourceEntryName(id);
            assertTrue(name, button.isShown());
            assertTrue(name, button.getHeight() >= finger && button.getWidth() >= finger);
            assertTrue(name, at[1] > screen.getHeight() / 2 && at[1] + button.getHeight() <= screen.getHeight());
            assertTrue(name, at[0] >= 0 && at[0] + button.getWidth() <= screen.getWidth());
        }
        shown.accept(room);
        room.findViewById(close).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + finger / 2f, at[1] + finger / 2f, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + finger / 2f, at[1] + finger / 2f, 0));
        run(3);
        assertNull(tag, editor.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void theTallerRoomsBarShowsAtTheFootAndItsCloseTouchedThereLeaves() throws Exception {
        open();
        checkRoom(PanelType.TALLER, "TallerFragment", R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn,
                R.id.ClearBtn, R.id.EffectSeekBar, R.id.featureRoomCompareBtn);
    }

    @Test
    public void theRemovalRoomsBarShowsAtTheFootAndItsCloseTouchedThereLeaves() throws Exception {
        open();
        checkRoom(PanelType.REMOVAL, "RemovalPanel", R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn,
                R.id.EditViewUndoBtn, R.id.EditViewRedoBtn, R.id.removalPanelBrushBtn, R.id.removalPanelEraseBtn);
    }

    @Test
    public void theBodyTunersToolsShowTheirNamesAndItsBarsCloseTouchedThereLeaves() throws Exception {
        open();
        checkRoom(PanelType.BODY_TUNER, "BodyTunerFragment", room -> {
            TextView name = room.findViewById(R.id.toolName);
            assertEquals("Shaper", name.getText().toString());
            assertTrue(name.isShown() && name.getHeight() > 0 && name.getWidth() > 0);
            int[] icon = new int[2];
            int[] at = new int[2];
            room.findViewById(R.id.toolIcon).getLocationInWindow(icon);
            name.getLocationInWindow(at);
            assertTrue(at[1] >= icon[1] + room.findViewById(R.id.toolIcon).getHeight());
        }, R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn);
    }

    @Test
    public void theMultiLayerRoomsCloseAndApplyShowBesideItsButtonRowAndItsCloseTouchedThereLeaves() throws Exception {
        open();
        checkRoom(PanelType.ANIMATION, "AnimatedEffectDialog", R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn);
    }
}
