package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteCategoryAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Lists whose layouts hold their layout manager (no code sets one) lay out cells once they have items; the makeup
 * rooms' colour and pattern cells stand side by side at a size a finger can press.
 */
public class ListCellsTest extends EditorRoomTestBase {

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
    }

    @Test
    public void theShadeFinderListsTheLipstickShadeItFinds() {
        // The test settings page starts it with a plain intent; the spinner starts on Lipstick. The colour is the
        // built-in red lipstick's.
        ShadeGroupFinderActivity activity = Robolectric.buildActivity(ShadeGroupFinderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.colorCodeEditText)).setText("ffc0303c");
        activity.findViewById(R.id.executeButton).performClick();
        run(3);
        assertEquals("2", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());

        // The built-in lipstick shades' rows are laid out, the closest first, each naming its palette.
        RecyclerView list = activity.findViewById(R.id.paletteRecyclerView);
        layOut(list);
        assertEquals(2, list.getChildCount());
        assertEquals("lip_red", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paletteIdTextView)).getText().toString());
    }

    @Test
    public void theEyeShadowRoomsCategoryCellsPickACategory() throws Exception {
        EditViewActivity editor = openEditor();

        // The eye shadow item of the makeup menu enters its room, as its menu cell's click does.
        enter(BeautyMode.EYE_SHADOW);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof EyeShadowPanel);

        // Its palette categories are laid out as cells; a tap on the last one picks it.
        View container = editor.getFeaturePanel().requireView().findViewById(R.id.eyeshadow_palette_category_container);
        RecyclerView categories = container.findViewById(R.id.theGridView);
        int last = categories.getAdapter().getItemCount() - 1;
        assertTrue(last > 0);
        categories.scrollToPosition(last);
        layOut(categories);
        assertTrue(categories.getChildCount() > 0);
        assertTrue(((EyeShadowPaletteCategoryAdapter) categories.getAdapter()).getSelectedPosition() != last);
        categories.findViewHolderForAdapterPosition(last).itemView.performClick();
        run(2);
        assertEquals(last, ((EyeShadowPaletteCategoryAdapter) categories.getAdapter()).getSelectedPosition());
    }

    @Test
    public void theMakeupRoomsColourAndPatternCellsStandSideBySideAtAPressableSize() throws Exception {
        openEditor();
        float dp = editor.getResources().getDisplayMetrics().density;
        Object[][] rooms = {{BeautyMode.SKIN_TONER, R.id.colorGridView}, {BeautyMode.BLUSH, R.id.colorGridView, R.id.patternGridView},
                {BeautyMode.FACE_CONTOUR, R.id.paletteRecyclerView, R.id.patternRecyclerView}, {BeautyMode.FACE_ART, R.id.patternRecyclerView},
                {BeautyMode.EYE_LINES, R.id.colorGridView, R.id.patternGridView}, {BeautyMode.EYE_LASHES, R.id.itemGridView},
                {BeautyMode.EYE_SHADOW, R.id.paletteRecyclerView, R.id.patternRecyclerView}, {BeautyMode.EYE_BROW, R.id.colorGridView, R.id.patternGridView},
                {BeautyMode.EYE_CONTACT, R.id.colorGridView, R.id.patternGridView}, {BeautyMode.HAIR_DYE, R.id.colorGridView}};
        for (Object[] room : rooms) {
            View panel = enter((BeautyMode) room[0]).requireView();
            for (int i = 1; i < room.length; i++) {
                RecyclerView list = panel.findViewById((Integer) room[i]);
                String where = room[0] + " " + list.getResources().getResourceEntryName(list.getId());
                assertTrue(where, list.getChildCount() > 0);
                for (int cell = 0; cell < list.getChildCount(); cell++) {
                    View shown = list.getChildAt(cell);
                    assertTrue(where, shown.isShown() && shown.getHeight() >= 48 * dp && shown.getWidth() >= 48 * dp);
                    assertTrue(where, shown.getWidth() < list.getWidth() / 3);
                }
            }
            leave();
        }
    }
}
