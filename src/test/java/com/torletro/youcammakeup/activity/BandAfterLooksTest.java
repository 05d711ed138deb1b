package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's bottom band after a room is left through the menu's Looks cell: the FAQ button that the editor then
 * shows stands in the menu's tab row, so the next room's panel stands above the menu, and the menu at the foot of
 * the screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BandAfterLooksTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
    }

    /** The menu's Looks cell, shown where the menu scrolls to it, is tapped. */
    private void tapLooks() {
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);
        int looks = looksPosition(menu);
        menu.scrollToPosition(looks);
        run(1);
        menu.findViewHolderForAdapterPosition(looks).itemView.performClick();
        run(3);
    }

    /** Where the view's top and bottom stand in the window. */
    private static int[] span(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[1], at[1] + view.getHeight()};
    }

    @Test
    public void afterLeavingThroughLooksTheNextRoomStandsAboveTheMenuAtTheFoot() {
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
        enter(BeautyMode.SKIN_SMOOTHER);
        tapLooks();
        assertNull(editor.getFeaturePanel());
        assertTrue(editor.findViewById(R.id.lobby_relayout_faq).isShown());
        enter(BeautyMode.TEETH_WHITENER);

        int screen = editor.getWindow().getDecorView().getHeight();
        int[] menu = span(editor.findViewById(R.id.makeupMenuBottomToolbar));
        int[] room = span(editor.getFeaturePanel().requireView());
        assertEquals(screen, menu[1]);
        assertTrue(menu[0] > screen / 2);
        assertTrue(room[1] > room[0] && room[1] <= menu[0]);
    }
}
