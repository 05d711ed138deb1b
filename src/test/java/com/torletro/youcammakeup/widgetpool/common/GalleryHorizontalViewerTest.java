/*
 * Checks that GalleryHorizontalViewer calls onNoGallery exactly once and adds no views when
 * loading finds no media. The listener records each callback in order, and the test waits for the
 * first one while running the main looper.
 */
package com.torletro.youcammakeup.widgetpool.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryHorizontalViewerTest {

    @Test
    public void anEmptyGalleryReportsNoGallery() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryHorizontalViewer viewer = new GalleryHorizontalViewer(activity, Robolectric.buildAttributeSet().build());
        List<String> calls = new ArrayList<>();
        viewer.setOnPrepareListener(new GalleryHorizontalViewer.PrepareListener() {
            @Override
            public void onNoGallery() {
                calls.add("none");
            }

            @Override
            public void onLoaded(int mediaCount) {
                calls.add("loaded " + mediaCount);
            }
        });

        viewer.loadGalleryImages();
        // Sleeps 20 ms and then runs pending main-looper tasks, for up to 500 rounds or about ten
        // seconds, because a callback posted to the main thread only runs when the looper is
        // idled.
        for (int i = 0; i < 500 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // onNoGallery fires and onLoaded never does, and the container stays empty.
        assertEquals(1, calls.size());
        assertEquals("none", calls.get(0));
        assertEquals(0, viewer.container.getChildCount());
    }
}
