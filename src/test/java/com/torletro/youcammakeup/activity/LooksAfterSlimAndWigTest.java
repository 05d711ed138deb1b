package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.SlimPanelFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.widgetpool.panel.ng.wig.WigPanel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a picked portrait, the slim room opened from the menu and left with Back (its face set-up runs on the
 * beautifier's thread), then a wig picked in the wig room: the menu's Looks cell applies it and shows the looks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LooksAfterSlimAndWigTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The preview slot the slim room's opener fills, and the id naming it, go. */
    @After
    public void forgetPreview() {
        ViewEngine.getInstance().releaseImage(-5L);
        StatusManager.getInstance().setLastUpdateTime(-1L);
    }

    @Test
    public void afterSlimAndBackAPickedWigsRoomGivesWayToTheLooks() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
        enter(BeautyMode.SLIM);
        assertTrue(((SlimPanelFragment) editor.getSupportFragmentManager().findFragmentByTag("SlimFragment")).slimPanel.initialized);
        editor.onBackPressed();
        run(3);
        assertFalse(editor.hasSlimFragment());

        WigPanel wig = (WigPanel) enter(BeautyMode.WIG);
        tap(wig.patternGrid, 1);
        assertEquals("wig_bob", wig.skuController.getSelectedPattern().getGuid());

        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        int looks = looksPosition(menu);
        menu.scrollToPosition(looks);
        run(1);
        menu.findViewHolderForAdapterPosition(looks).itemView.performClick();
        run(3);
        assertNull(editor.getFeaturePanel());
        assertFalse(wig.isAdded());
        assertEquals(MakeupMode.LOOKS, StatusManager.getInstance().getMakeupMode());
        assertTrue(EditViewActivity.getMakeupLooksToolbar(editor).requireView().isShown());
        assertEquals("wig_bob", lastStep().getWigSetting().patternId);
    }
}
