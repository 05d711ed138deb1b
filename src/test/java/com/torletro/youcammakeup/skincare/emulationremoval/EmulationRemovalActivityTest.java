package com.torletro.youcammakeup.skincare.emulationremoval;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmulationRemovalActivityTest {

    @Test
    public void skinCareResultOpensTheRemovalEditorWithItsMenu() {
        // The intent IntentLauncher.startEmulationRemoval builds after a skin-care analysis.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmulationRemovalActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.BACK_TARGET_CLASS), SkinCareAiActivity.class);
        EmulationIntent.putParameter(intent, EmulationIntent.EmulationParameter.fromBeautyMode(BeautyMode.WRINKLE_REMOVAL));
        EmulationRemovalActivity activity = Robolectric.buildActivity(EmulationRemovalActivity.class, intent).setup().get();
        assertNotNull(activity.findViewById(R.id.glPanZoomViewer));
        assertTrue(((RecyclerView) activity.findViewById(R.id.makeupMenu)).getAdapter().getItemCount() > 0);
    }
}
