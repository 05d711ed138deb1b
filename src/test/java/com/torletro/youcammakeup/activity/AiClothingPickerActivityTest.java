/*
 * Checks that AiClothingPickerActivity, opened by the clothes pick-photo link, hands a picked
 * photo to EditViewActivity in the AI clothing mode, passes the link along and finishes itself.
 * The shared status manager's image id is saved before the pick and restored after each test,
 * since it is state shared by the whole process.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.state.BeautifierCommitHelper;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.utility.DownloadUseUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiClothingPickerActivityTest {

    /**
     * The status manager's image id as it was before the test, restored in resetState.
     */
    private long imageIdBefore;

    @After
    public void resetState() {
        // Restores the saved id after every test, whether or not it passed.
        BeautifierCommitHelper.statusManager.setImageId(imageIdBefore, null);
    }

    @Test
    public void aPickedPhotoOpensThePhotoEditorInTheClothingMode() {
        imageIdBefore = BeautifierCommitHelper.statusManager.getImageId();
        // The clothes link opens the picker (IntentLauncher.startAiClothingPicker).
        String link = "ymk://action/pickphoto/clothes";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiClothingPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State())
                .putExtra("deeplink", link);
        AiClothingPickerActivity picker = Robolectric.buildActivity(AiClothingPickerActivity.class, intent).setup().get();

        // A tap on a photo of the grid (PhotoView) hands its id to the picker.
        picker.openPhotoZoom(42L);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        DownloadUseUtils.UseTemplate template =
                (DownloadUseUtils.UseTemplate) next.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
        assertEquals(MakeupMode.AI_CLOTHING, template.makeupMode);
        assertEquals(BeautyMode.AI_CLOTHING, template.beautyMode);
        assertEquals(link, next.getStringExtra("deeplink"));
        // The picker closes itself once the editor is started.
        assertTrue(picker.isFinishing());
    }
}
