package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.widgetpool.panel.ng.facecontour.FaceContourPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu's makeup groups open as a finger's tap on their cell does, and the room of a group's entry shows its colours
 * and its sliders with their titles above them, below the top bar; Back closes the group and leaves no cell behind.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupGroupRoomsTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void theFaceGroupOpensOnATapAndItsContourRoomShowsItsColoursAndUncoveredSliders() throws Exception {
        forgetPhoto();
        openEditor();
        Fragment guide;
        while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
            ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
            run(1);
        }
        float dp = editor.getResources().getDisplayMetrics().density;
        RecyclerView menu = editor.findViewById(R.id.makeupMenu);

        // The face group's cell, a finger's size, opens the group: its entries follow it in the menu.
        View face = cell(menu, R.id.makeup_menu_expandable_title, editor.getString(R.string.makeup_mode_face));
        View target = face.findViewById(R.id.makeup_menu_layout);
        assertTrue(target.getWidth() >= 48 * dp && target.getHeight() >= 48 * dp);
        int group = menu.getChildAdapterPosition(face);
        target.performClick();
        run(3);
        // Open, the group's cell shows Back in place of its icon and title.
        View open = menu.findViewHolderForAdapterPosition(group).itemView;
        assertTrue(open.findViewById(R.id.makeup_menu_expandable_back_btn).isShown() && !open.findViewById(R.id.makeup_menu_expandable_title).isShown());
        // The group's contour entry, scrolled to in the menu, is tapped.
        FlexibleAdapter<?> entries = (FlexibleAdapter<?>) menu.getAdapter();
        int contour = 0;
        while (!(entries.getItem(contour) instanceof MakeupMenuItem
                && ((MakeupMenuItem<?>) entries.getItem(contour)).getPanelType() == PanelType.FACE_CONTOUR_CONTOUR)) {
            contour++;
        }
        menu.scrollToPosition(contour);
        draw("face-group");
        menu.findViewHolderForAdapterPosition(contour).itemView.performClick();
        run(3);
        draw("face-contour-room");
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof FaceContourPanel);
        View room = editor.getFeaturePanel().requireView();

        // Each slider's title stands above its bar.
        for (int unit : new int[] {R.id.seek_bar_unit_1, R.id.seek_bar_unit_2}) {
            View bar = room.findViewById(unit).findViewById(R.id.unitSeekBar);
            View title = room.findViewById(unit).findViewById(R.id.seekbarTitleText);
            assertTrue(bar.isShown() && title.getBottom() <= bar.getTop());
        }
        // The palette's colour cell paints its colours (the built-in contour palette's first colour is not white).
        RecyclerView palettes = room.findViewById(R.id.paletteRecyclerView);
        View colour = null;
        for (int i = 0; i < palettes.getChildCount() && colour == null; i++) {
            colour = palettes.getChildAt(i).findViewById(R.id.colorChooser1);
        }
        assertNotNull(colour);
        Bitmap swatch = Bitmap.createBitmap(colour.getWidth(), colour.getHeight(), Bitmap.Config.ARGB_8888);
        colour.draw(new Canvas(swatch));
        int pixel = swatch.getPixel(colour.getWidth() / 2, colour.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), (pixel >>> 24) == 0xff && (pixel & 0xffffff) != 0xffffff);

        // The room and the looks bar (whose cells show no download bar) stand below the top bar's Undo, uncovered.
        assertTrue(rect(room).top >= rect(editor.findViewById(R.id.EditViewUndoBtn)).bottom && editor.findViewById(R.id.EditViewUndoBtn).isShown());
        assertFalse(editor.findViewById(R.id.lookItemDownloadProgress).isShown());
        // A tap on Back closes the group: its entries leave the menu, and no cell stands over another.
        menu.scrollToPosition(group);
        run(1);
        menu.findViewHolderForAdapterPosition(group).itemView.findViewById(R.id.makeup_menu_layout).performClick();
        run(3);
        draw("face-group-closed");
        assertFalse(entries.getItem(group + 1) instanceof SubItem);
        for (int i = 0; i < menu.getChildCount(); i++) {
            for (int j = i + 1; j < menu.getChildCount(); j++) {
                assertFalse(i + " " + j, Rect.intersects(rect(menu.getChildAt(i)), rect(menu.getChildAt(j))));
            }
        }
    }

    /** Where the view stands in the window. */
    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The menu's laid-out cell whose text view of that id reads the text. */
    private View cell(RecyclerView menu, int textId, String text) throws Exception {
        draw("menu");
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(textId);
            if (title != null && title.isShown() && text.contentEquals(title.getText())) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not shown in the menu");
    }
}
