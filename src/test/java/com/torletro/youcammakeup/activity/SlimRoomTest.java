package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import app.multilayer.SlimPanelFragment;
import app.shape.SlimPanelImpl;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import org.junit.After;
import org.junit.Test;

/** The slim room, which the promotion notice's try-now link (ymk://action/pickphoto/slim) opens in the editor. */
public class SlimRoomTest extends EditorRoomTestBase {

    private SlimPanelFragment openRoom() throws Exception {
        openEditor();
        EditViewActivity.handlePromoDeeplinkOf(editor, "ymk://action/pickphoto/slim");
        run(3);
        return (SlimPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("SlimFragment");
    }

    /** The preview slot the room's opener fills and the id naming it go. */
    @After
    public void forgetPreview() {
        ViewEngine.getInstance().releaseImage(-5L);
        StatusManager.getInstance().setLastUpdateTime(-1L);
    }

    @Test
    public void theNoticesSlimLinkOpensTheRoomItsBrushSizeShowsAndCloseLeaves() throws Exception {
        SlimPanelFragment room = openRoom();
        SlimPanelImpl panel = room.slimPanel;
        assertSame(room.currentPage.getViewer(), panel.imageViewer2);

        View bar = room.bottomBarFragment.requireView();
        bar.findViewById(R.id.drawSize2).performClick();
        assertEquals(2, panel.sizeLevel);
        assertEquals(View.VISIBLE, panel.reshapeMentionView.getVisibility());

        bar.findViewById(R.id.closeBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("SlimFragment"));
        assertEquals(-1L, StatusManager.getInstance().getLastUpdateTime());
    }

    /** The engine stand-in's warp reports failure, so no step is kept: undo, redo and apply stay disabled. */
    @Test
    public void theRoomSetsUpOnTheShownPhotoAndAStrokeOnTheViewerReachesTheWarp() throws Exception {
        SlimPanelImpl panel = openRoom().slimPanel;
        VenusSkinBeautifyHelper beautifier = VenusSkinBeautifyHelper.getInstance();
        assertTrue(panel.initialized);
        assertEquals(64L, beautifier.getSrcBuffer().getWidth());
        assertNull(beautifier.dstBuffer);

        View viewer = (View) panel.imageViewer2;
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 180, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 170, 190, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 170, 190, 0));
        run(1);
        assertNotNull(beautifier.dstBuffer);
    }
}
