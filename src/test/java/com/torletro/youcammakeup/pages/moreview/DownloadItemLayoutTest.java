/*
 * Checks how DownloadItemLayout fills its menu with thumbnail frames for two layout types, look
 * and eye shadow. Thumbnails are decoded from a small PNG in a temporary folder. runTasks waits
 * until the decoded frames reach menuLayout before the assertions read it and titleView.
 */
package com.torletro.youcammakeup.pages.moreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import w.FixedAspectRatioFrameLayout;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemLayoutTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes a 2×2 PNG into the rule's temporary folder and returns its path; newFile fails on a
     * name already used in that folder, so each test calls this once.
     */
    private String png() throws Exception {
        File file = temp.newFile("thumb.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The decodes run on AsyncTask's background thread and post their frames to the main looper. */
    private static void runTasks(DownloadItemLayout layout, int frames) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds, stopping
        // once menuLayout holds the expected number of children.
        for (int i = 0; i < 500 && layout.menuLayout.getChildCount() < frames; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lookCellShowsTheUnlockNameAndHidesTheLockOfAnEnabledLook() throws Exception {
        DownloadItemLayout layout = new DownloadItemLayout(RuntimeEnvironment.getApplication(), DownloadGridItem.LayoutType.LOOK);
        layout.setTitle("Looks");
        // One look thumbnail, named Party, with the enabled flag true.
        layout.loadThumbnail(10, 10, png(), "Party", true);
        runTasks(layout, 1);

        assertEquals("Looks", layout.titleView.getText().toString());
        assertEquals(1, layout.menuLayout.getChildCount());
        View frame = layout.menuLayout.getChildAt(0);
        assertEquals(FixedAspectRatioFrameLayout.class, frame.getClass());
        assertNotNull(((ImageView) frame.findViewById(R.id.imageContainer)).getDrawable());
        assertEquals("Party", ((TextView) frame.findViewById(R.id.unlock_name)).getText().toString());
        assertEquals(View.INVISIBLE, frame.findViewById(R.id.lock_icon).getVisibility());
    }

    @Test
    public void eyeShadowThumbnailAddsOnlyItsImageAndAMissingFileStillAddsAFrame() throws Exception {
        DownloadItemLayout layout = new DownloadItemLayout(RuntimeEnvironment.getApplication(), DownloadGridItem.LayoutType.EYE_SHADOW);
        // The first call has a real file and the second a null path; both must still add a child.
        layout.loadThumbnail(10, 10, png(), null, false);
        layout.loadThumbnail(10, 10, null, null, false);
        runTasks(layout, 2);

        assertEquals(2, layout.menuLayout.getChildCount());
        // The thumbnail with a file adds a bare ImageView, while the null path adds a
        // FixedAspectRatioFrameLayout instead.
        assertEquals(ImageView.class, layout.menuLayout.getChildAt(0).getClass());
        assertEquals(FixedAspectRatioFrameLayout.class, layout.menuLayout.getChildAt(1).getClass());
    }
}
