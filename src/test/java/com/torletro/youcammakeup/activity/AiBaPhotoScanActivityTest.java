/*
 * Covers three screens of the AI beauty advisor flow. The scan page, opened on a sample photo,
 * must show its photo view and a 48 dp back button. The picker, with no brand samples downloaded,
 * must list one placeholder whose tap opens the scan page on a 96-pixel-wide file in the brand's
 * sample folder. The result page, fed a cached scan response, must list a title row and one look
 * row showing the similarity as a whole percentage.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.AiBaAnalysisResponse;
import app.network.response.GsonBaseResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.ScanResultCache;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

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
        // setup runs create, start and resume with the sample-photo flag set, so the page builds
        // its views for that photo.
        AiBaPhotoScanActivity activity = Robolectric.buildActivity(AiBaPhotoScanActivity.class, intent).setup().get();

        // Glide loads the photo into it (its view target needs Glide's own R).
        ImageView photo = activity.findViewById(R.id.photoImageView);
        assertNotNull(photo);
        // Its back button shows a word at a height it can be pressed at.
        TextView back = activity.findViewById(R.id.backButton);
        assertEquals("Back", back.getText().toString());
        // The layout height in pixels is compared with 48 × density, with half a pixel of slack
        // for rounding, e.g. 48 × 1.5 = 72.
        assertEquals(48 * activity.getResources().getDisplayMetrics().density, back.getLayoutParams().height, 0.5f);
    }

    @Test
    public void withNoBrandSamplesThePickerListsTheAppsPlaceholderWhichOpensTheScanPage() throws Exception {
        // The picker lists the brand's downloaded sample thumbnails (names holding "s.jpg"); with none downloaded,
        // the app's placeholder sample is put in their folder.
        File folder = new File(DownloadFolderHelper.getDownloadFolder() + File.separator + "consultation_promotion_page"
                + File.separator + ActionUrlHelper.normalizeName(ConsultationModeUnit.getBrandSetting().getBrandId())
                + File.separator + "assets" + File.separator + "images" + File.separator + "aiba");
        AiBaPhotoPickerActivity picker = Robolectric.buildActivity(AiBaPhotoPickerActivity.class).setup().get();
        RecyclerView photos = picker.findViewById(R.id.photosDisplayRecyclerView);
        // An exact 600 by 900 measure and layout makes the list create views for its rows; without
        // it, getChildCount would stay 0.
        photos.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        photos.layout(0, 0, 600, 900);

        // A single child means the placeholder is the only entry listed.
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AiBaPhotoScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(new File(folder, "1.jpg").getAbsolutePath(), next.getStringExtra("AI_BA_IMAGE_PATH"));
        // Decoding the file and reading a width of 96 shows an image was really written at that
        // path, not only named in the extra.
        assertEquals(96, android.graphics.BitmapFactory.decodeFile(next.getStringExtra("AI_BA_IMAGE_PATH")).getWidth());
    }

    @Test
    public void theResultPageShowsEachSimilarLookOfTheScan() {
        // Replacing the IO scheduler with trampoline runs work scheduled on Schedulers.io on the
        // thread that schedules it, so the page's loading finishes within the test.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            // The cache is filled before the page is built, so the page finds one result, with
            // similarity 0.87, when it starts.
            ScanResultCache.INSTANCE.saveScanResponse(GsonBaseResponse.GSON.fromJson(
                    "{\"thumbnailUrl\":\"http://localhost/\",\"results\":[{\"id\":7,\"similarity\":0.87,\"thumbnailPath\":\"7.jpg\",\"title\":\"Look\"}]}",
                    AiBaAnalysisResponse.class));
            AiBaResultPageActivity page = Robolectric.buildActivity(AiBaResultPageActivity.class).setup().get();
            // Runs work the page posted to the main looper, such as handing the results to the
            // list.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView results = page.findViewById(R.id.similarResultRecyclerView);
            RecyclerView.Adapter adapter = results.getAdapter();

            // Row 0 is the title; row 1 the look, with its similarity as a percentage.
            assertEquals(2, adapter.getItemCount());
            // The row is created and bound through the adapter directly, which needs no layout
            // pass.
            RecyclerView.ViewHolder look = adapter.createViewHolder(results, adapter.getItemViewType(1));
            adapter.bindViewHolder(look, 1);
            TextView value = look.itemView.findViewById(R.id.similarPercentageValue);
            // The similarity 0.87 is shown as "87": the fraction times 100, with no percent sign
            // in this view.
            assertEquals("87", value.getText().toString());
        } finally {
            // Clears the singleton cache and RxJava's hooks so later tests start without them,
            // even after a failure.
            ScanResultCache.INSTANCE.clear();
            RxJavaPlugins.reset();
        }
    }
}
