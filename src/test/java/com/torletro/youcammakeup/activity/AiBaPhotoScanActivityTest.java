package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ImageView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AiBaPhotoScanActivityTest {

    @Test
    public void aSamplePhotoOpensTheScanPage() {
        // The intent the AI beauty advisor's picker builds for a sample photo (AiBaPhotoPickerActivity.launchScanActivity).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiBaPhotoScanActivity.class)
                .putExtra("AI_BA_IMAGE_PATH", "/sdcard/sample.jpg")
                .putExtra("AI_BA_IS_SAMPLE_PHOTO", true);
        AiBaPhotoScanActivity activity = Robolectric.buildActivity(AiBaPhotoScanActivity.class, intent).setup().get();

        // Glide loads the photo into it (its view target needs Glide's own R).
        ImageView photo = activity.findViewById(R.id.photoImageView);
        assertNotNull(photo);
    }
}
