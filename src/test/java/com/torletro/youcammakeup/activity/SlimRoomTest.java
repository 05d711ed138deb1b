package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import app.multilayer.SlimPanelFragment;
import app.shape.SlimPanelImpl;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;

/** The slim room, which the promotion notice's try-now link (ymk://action/pickphoto/slim) opens in the editor. */
public class SlimRoomTest extends EditorRoomTestBase {

    @Test
    public void theNoticesSlimLinkOpensTheRoomItsBrushSizeShowsAndCloseLeaves() throws Exception {
        openEditor();
        EditViewActivity.handlePromoDeeplinkOf(editor, "ymk://action/pickphoto/slim");
        run(3);
        SlimPanelFragment room = (SlimPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("SlimFragment");
        SlimPanelImpl panel = room.slimPanel;
        assertSame(room.currentPage.getViewer(), panel.imageViewer2);

        View bar = room.bottomBarFragment.requireView();
        bar.findViewById(R.id.drawSize2).performClick();
        assertEquals(2, panel.sizeLevel);
        assertEquals(View.VISIBLE, panel.reshapeMentionView.getVisibility());

        bar.findViewById(R.id.closeBtn).performClick();
        run(3);
        assertNull(editor.getSupportFragmentManager().findFragmentByTag("SlimFragment"));
    }
}
