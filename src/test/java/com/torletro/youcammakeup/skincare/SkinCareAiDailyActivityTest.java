/*
 * Robolectric tests of SkinCareAiDailyActivity, the skin diary. One test opens it with the agent's
 * extras and checks the score rows, the hidden bottom bar and a visible chart inside a ScrollView.
 * The other saves a record with a real photo file and waits for the activity to load it. It then
 * opens the detail dialog from the avatar and deletes through a confirmation dialog. The stored
 * record must become flagged as deleted, the photo file must be gone, the dialog field must be
 * null, and the activity must reload the deleted record. forgetRecord removes the stored record
 * after each test, so the next one starts without it.
 */
package com.torletro.youcammakeup.skincare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.skincare.unit.SkinCareAiDaily;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SkinCareAiDailyActivityTest {

    @Test
    public void theAgentsSkinDiaryOpensWithItsScoreRows() {
        // The intent the AI beauty agent builds (IntentLauncher.startSkinCareDaily).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinCareAiDailyActivity.class)
                .putExtra("SELECTED_SCORE", SkinCareAiDaily.Score.ALL.ordinal())
                .putExtra("IS_FROM_AI_AGENT", true);
        SkinCareAiDailyActivity activity = Robolectric.buildActivity(SkinCareAiDailyActivity.class, intent).setup().get();
        // Every id in SkinCareAiDaily.scoreStringIds must resolve to a view inside the score
        // panel.
        for (int id : SkinCareAiDaily.scoreStringIds) {
            assertNotNull(activity.findViewById(R.id.scorePanel).findViewById(id));
        }
        // From the agent, the diary has no bottom bar.
        assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
        // The page scrolls to its chart and summary below the rows.
        View chart = activity.findViewById(R.id.skinScoreRadarChart);
        // isShown together with a positive height shows the chart was laid out and visible once
        // setup returned.
        assertTrue(chart.isShown() && chart.getHeight() > 0);
        // The chart sits one level inside a ScrollView, which makes the area below the rows
        // scrollable.
        assertTrue(((View) chart.getParent()).getParent() instanceof android.widget.ScrollView);
    }

    @After
    public void forgetRecord() {
        // Clears the record saved under LOCAL_SKIN_RECORD so it does not carry into later tests.
        SkinCareAiDaily.getPrefs().edit().remove("LOCAL_SKIN_RECORD").commit();
    }

    @Test
    public void theDiaryPhotoOpensItsDetailWhoseDeleteKeepsTheRecordAsDeleted() throws Exception {
        // The day's analysis, as the diary keeps it, with its photo.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "skin.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64x64 JPEG is written so the record points at a real file whose deletion can be
            // checked.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SkinCareAiDaily.SkinRecord record = new SkinCareAiDaily.SkinRecord();
        // Date and time share one Date instance.
        record.date = record.time = new Date();
        record.totalScore = 72;
        record.uid = "day1";
        // Both URLs are the photo's plain path, the file that must no longer exist after the
        // delete.
        record.originalUrl = record.avatarUrl = Uri.parse(photo.getPath());
        SkinCareAiDaily.saveLocalSkinRecord(record);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkinCareAiDailyActivity.class)
                .putExtra("SELECTED_SCORE", SkinCareAiDaily.Score.ALL.ordinal());
        ActivityController<SkinCareAiDailyActivity> controller = Robolectric.buildActivity(SkinCareAiDailyActivity.class, intent).setup();
        SkinCareAiDailyActivity diary = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // The record loads asynchronously: up to 20 rounds, each waiting at most 500 ms for a
        // main-looper message and then idling, until currentRecord is set.
        for (int i = 0; i < 20 && diary.currentRecord == null; i++) { main.poll(500); main.idle(); }
        diary.avatarImage.performClick();
        // A tap on the avatar must show the detail dialog.
        assertTrue(diary.dialog.isShowing());

        // Delete asks first; its confirmation keeps the day as a deleted record and drops the photo.
        diary.dialog.findViewById(R.id.skinCareDetailDeleteButton).performClick();
        // The delete button opens a confirmation rather than deleting at once; its positive button
        // does the delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.alertDialog_buttonPositive).performClick();
        main.idle();
        SkinCareAiDaily.SkinRecord kept = SkinCareAiDaily.getLocalSkinRecord();
        assertTrue(kept.isDeleted);
        assertFalse(photo.exists());
        // After the delete, the activity drops its reference to the detail dialog.
        assertEquals(null, diary.dialog);
        // The diary reads the stored day again and shows it as deleted.
        for (int i = 0; i < 20 && !diary.currentRecord.isDeleted; i++) { main.poll(500); main.idle(); }
        assertTrue(diary.currentRecord.isDeleted);
        controller.pause().stop().destroy();
    }
}
