package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's removal, slim and taller entries on a picked portrait open rooms that cover the screen with their own
 * viewer; each room's bar shows its buttons at the foot of the screen at a size a finger presses, and its Close, tapped
 * where it shows, leaves the room. The body tuner's tools show an icon of their own.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenRoomsTest extends EditorRoomTestBase {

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

    /** The room's buttons are shown in the screen's lower half at 48 dp or more; its Close, touched there, leaves it. */
    private void checkRoom(PanelType type, String tag, int close, int... buttons) {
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
        room.findViewById(close).getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + finger / 2f, at[1] + finger / 2f, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + finger / 2f, at[1] + finger / 2f, 0));
        run(3);
        assertNull(tag, editor.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void eachRoomShowsItsBarAtTheFootAndItsCloseTouchedThereLeaves() throws Exception {
        open();
        checkRoom(PanelType.TALLER, "TallerFragment", R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn,
                R.id.ClearBtn, R.id.EffectSeekBar, R.id.featureRoomCompareBtn);
        checkRoom(PanelType.REMOVAL, "RemovalPanel", R.id.toolBarCloseBtn, R.id.toolBarCloseBtn, R.id.toolBarApplyBtn,
                R.id.EditViewUndoBtn, R.id.EditViewRedoBtn, R.id.removalPanelBrushBtn, R.id.removalPanelEraseBtn);
        checkRoom(PanelType.SLIM, "SlimFragment", R.id.closeBtn, R.id.closeBtn, R.id.saveBtn, R.id.editViewUndoBtn,
                R.id.editViewRedoBtn, R.id.drawSize1, R.id.drawSize5);
    }

    @Test
    public void theBodyTunersToolsEachShowAnIconOfTheirOwn() throws Exception {
        open();
        tapEntry(PanelType.BODY_TUNER);
        ViewGroup tools = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.getSupportFragmentManager().findFragmentByTag("BodyTunerFragment")
                .requireView().findViewById(R.id.panelContainer)).getChildAt(0)).getChildAt(0);
        ImageView first = tools.getChildAt(0).findViewById(R.id.toolIcon);
        assertTrue(first.isShown());
        assertNotEquals(colour(first), colour(tools.getChildAt(1).findViewById(R.id.toolIcon)));
    }

    /** The colour of the tool icon's shape. */
    private static int colour(ImageView icon) {
        return ((GradientDrawable) icon.getDrawable().getCurrent()).getColor().getDefaultColor();
    }
}
