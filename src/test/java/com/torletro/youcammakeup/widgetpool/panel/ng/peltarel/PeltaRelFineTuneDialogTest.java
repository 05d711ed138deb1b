/*
 * Checks the fine-tune dialog built from the hair dye fine-tune layout. Once shown, it should show
 * the manual edit title and have the third brush size button activated. Tapping the first brush
 * size button should activate it.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PeltaRelFineTuneDialogTest {

    @Test
    public void fineTuneDialogOpensAndPicksABrushSize() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog takes the layout resource, a null argument and two empty callbacks.
        PeltaRelFineTuneDialog dialog = new PeltaRelFineTuneDialog(activity, R.layout.unit_hair_dye_fine_tune_view,
                null, () -> { }, () -> { });
        dialog.show();
        // Idling the main looper runs the dialog's posted show and layout work before its views
        // are read.
        ShadowLooper.idleMainLooper();

        TextView title = dialog.findViewById(R.id.feature_room_title);
        assertEquals(activity.getString(R.string.edit_manual_btn_text), title.getText().toString());
        // Before any tap, the third brush size button is the activated one.
        assertTrue(dialog.findViewById(R.id.panelPeltaRelBrushSizeBtn3).isActivated());
        dialog.findViewById(R.id.panelPeltaRelBrushSizeBtn1).performClick();
        // The click should move the activation onto the first brush size button.
        assertTrue(dialog.findViewById(R.id.panelPeltaRelBrushSizeBtn1).isActivated());
    }
}
