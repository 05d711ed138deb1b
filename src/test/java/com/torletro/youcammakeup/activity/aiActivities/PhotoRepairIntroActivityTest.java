package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoRepairIntroActivityTest {
    private ActivityController<PhotoRepairIntroActivity> controller;

    /** The intro's stop releases its player, whose threads would loop the clip on. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theIntroOpensWithItsOwnToolbar() {
        // The launcher tile's start of the photo repair before its intro was shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoRepairIntroActivity.class);
        controller = Robolectric.buildActivity(PhotoRepairIntroActivity.class, intent).setup();
        PhotoRepairIntroActivity activity = controller.get();
        assertNotNull(activity.getSupportActionBar());
        // Its back button shows its arrow at a finger's size.
        android.widget.ImageButton back = activity.findViewById(R.id.back_button);
        assertNotNull(back.getDrawable());
        assertTrue(back.isShown() && back.getWidth() >= 48 && back.getHeight() >= 48);
    }

    /** The intro's clip loads (its MP4 extractor's classes are there) and replaces the placeholder. */
    @Test
    public void theIntroPlaysItsClipInPlaceOfThePlaceholder() throws InterruptedException {
        controller = Robolectric.buildActivity(PhotoRepairIntroActivity.class).setup();
        PhotoRepairIntroActivity activity = controller.get();
        View placeholder = activity.findViewById(R.id.video_placeholder);
        // The player reads the clip on its own threads.
        for (int i = 0; i < 500 && placeholder.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertEquals(View.GONE, placeholder.getVisibility());
        assertTrue(activity.findViewById(R.id.video_view).isShown());
    }
}
