package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPaletteCategoryAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Lists whose layouts hold their layout manager (no code sets one) lay out cells once they have items. */
public class ListCellsTest extends EditorRoomTestBase {

    /** The stored palette goes. */
    @After
    public void cleanUp() {
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("DELETE FROM Live.PaletteInfo WHERE GUID='lp1'");
        db.execSQL("DELETE FROM Live.ColorInfo WHERE Set_GUID='lpcs'");
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 600);
    }

    @Test
    public void theShadeFinderListsTheLipstickShadeItFinds() {
        // One stored one-colour lipstick palette.
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('lp1', 'lpcs', '1', '{}', 'DEFAULT', 'lipstick')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('lpcs', 'lipstick', 'ff804020', '50', 'DEFAULT')");

        // The test settings page starts it with a plain intent; the spinner starts on Lipstick.
        ShadeGroupFinderActivity activity = Robolectric.buildActivity(ShadeGroupFinderActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.colorCodeEditText)).setText("ff804020");
        activity.findViewById(R.id.executeButton).performClick();
        run(3);
        assertEquals("1", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());

        // The found shade's row is laid out and names its palette.
        RecyclerView list = activity.findViewById(R.id.paletteRecyclerView);
        layOut(list);
        assertEquals(1, list.getChildCount());
        assertEquals("lp1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paletteIdTextView)).getText().toString());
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
}
