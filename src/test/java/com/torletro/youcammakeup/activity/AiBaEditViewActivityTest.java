package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiBaEditViewActivityTest {

    @Test
    public void theTryLookEditorOpensOnASamplePhotoWithItsViewerLocked() {
        // A user who has been through the editor's tutorial (the AI-BA editor has no menu for its steps).
        PreferenceHelper.markRegroupingTutorialSeen();
        // The result page's try-look on a sample photo (AiResultPageAdapter.openTryLook).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBaEditViewActivity.class)
                .putExtra("imageURL", "/sdcard/sample.jpg")
                .putExtra("AI_BA_IS_SAMPLE_PHOTO", true)
                .putExtra("AI_BA_TRY_LOOK_MODE", true)
                .putExtra("AI_BA_TRY_LOOK_ID", "look1");
        AiBaEditViewActivity activity = Robolectric.buildActivity(AiBaEditViewActivity.class, intent).setup().get();
        assertFalse(activity.findViewById(R.id.glPanZoomViewer).isEnabled());
    }
}
