package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.LipReshapePanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor on a picked portrait, past its guide: the menu's AI facelift entry opens its room, which makes no step
 * while its AI model is missing, and the mouth group's lip reshape entry opens its room, whose slide is a step of the
 * room's own history and, once the room is left, one the editor's Undo takes back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceliftAndLipRoomsTest extends EditorRoomTestBase {

    @Before
    public void open() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
    }

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The menu's entry of the type (in a group too) is tapped. */
    private void tapEntry(PanelType type) {
        FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
        for (int i = 0; i < menu.getItemCount(); i++) {
            Object item = menu.getItem(i);
            for (Object entry : item instanceof MakeupGroupItem ? ((MakeupGroupItem) item).getSubItems() : List.of(item)) {
                if (entry instanceof MakeupMenuItem && ((MakeupMenuItem<?>) entry).getPanelType() == type) {
                    ((MakeupMenuItem<?>) entry).performClick();
                    run(3);
                    return;
                }
            }
        }
        throw new AssertionError(type + " not in the menu");
    }

    @Test
    public void theFaceliftEntryOpensItsRoomWhichMakesNoStepWithoutItsModel() {
        SessionState before = current();
        tapEntry(PanelType.EFFECTS);
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("ValsavelPanel").requireView().isShown());
        assertTrue(editor.findViewById(R.id.makeupMenu).isShown());
        assertSame(before, current());
    }

    @Test
    public void theLipReshapeEntryOpensItsRoomWhoseSlideIsAStepOfTheRoomsHistory() {
        tapEntry(PanelType.LIP_RESHAPE);
        assertTrue(editor.getFeaturePanel() instanceof LipReshapePanel);
        drag(editor.getFeaturePanel().getView(), 70);
        // A face shape room edits a fine-tune session; the size slider's level is the state's shine level.
        SessionManager room = StatusManager.getInstance().getLocalSession(42L);
        assertTrue(room.canUndo());
        assertEquals(-30, room.getCurrentState().getMakeupState().getShineLevel());

        // Leaving the room makes the slide a step of the photo's history, which the editor's Undo takes back.
        SessionManager photo = StatusManager.getInstance().getSessionManager(42L);
        int before = photo.getCurrentState().getMakeupState().getShineLevel();
        tapEntry(PanelType.LIP_STICK);
        assertEquals(-30, photo.getCurrentState().getMakeupState().getShineLevel());
        editor.findViewById(R.id.EditViewUndoBtn).performClick();
        run(3);
        assertEquals(before, photo.getCurrentState().getMakeupState().getShineLevel());
    }
}
