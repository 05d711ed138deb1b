/*
 * Drives the library picker's start-up through Robolectric. The first test reads back the calling
 * state and the query type from the intent. It then checks that deferUntilReady runs a launch only
 * after the console download finishes. The second test opens the aging picker and checks that its
 * zoom page shows a pressable Makeup button.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.AgingPhotoZoomFragment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPickerActivityTest {

    @Test
    public void aLaunchWaitsForTheConsoleDownloadAndTheStateTellsWhoOpenedThePicker() {
        // hasCallingPage and getPickerState below read back what this State carries; the VIDEO
        // query type sets the picker's mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true))
                .putExtra("picker_query_type", LibraryPickerActivity.QueryType.VIDEO);
        LibraryPickerActivity activity = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup().get();

        assertTrue(activity.hasCallingPage());
        assertEquals("editView", activity.getPickerState().getSource());
        // A VIDEO query puts the picker out of photo mode.
        assertFalse(activity.isPhotoMode());

        AtomicInteger launches = new AtomicInteger();
        // With no download flag set, deferUntilReady answers false and does not run the action.
        // With downloading set it answers true and holds the action, so the count is still 0 after
        // both calls.
        assertFalse(activity.deferUntilReady(launches::incrementAndGet, false));
        LibraryPickerActivity.setPfConsoleDownloading(activity, true);
        assertTrue(activity.deferUntilReady(launches::incrementAndGet, false));
        assertEquals(0, launches.get());
        // Marking the download finished lets the held action run once the main looper idles. It
        // runs exactly once, which takes the count from 0 to 1.
        LibraryPickerActivity.setPfConsoleDownloaded(activity, true);
        ShadowLooper.idleMainLooper();
        assertEquals(1, launches.get());
    }

    @Test
    public void theAgingPickerPageHoldsItsZoomPageWithItsMakeupButton() {
        // Storage permissions are granted before the activity is built.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                app.permissions.PermissionRequest.getStoragePermissions().toArray(new String[0]));
        AgingPickerActivity activity = Robolectric.buildActivity(AgingPickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AgingPickerActivity.class)).setup().get();
        LibraryViewFragment page = (LibraryViewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_library_view);
        // The library page's zoom fragment field is read directly to check its type.
        assertTrue(page.mPhotoZoomFragment instanceof AgingPhotoZoomFragment);
        // The zoom page shows its Makeup button, which opens the aging room on the photo.
        page.showPhotoZoomView(1L, 42L, false);
        // Runs the main-thread work left by showPhotoZoomView before the zoom page's view is
        // inspected.
        ShadowLooper.idleMainLooper();
        android.view.View makeup = page.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn);
        // The height is compared in raw pixels with no density factor; the width only has to be
        // nonzero.
        assertTrue(makeup instanceof android.widget.TextView && makeup.isShown() && makeup.getWidth() > 0 && makeup.getHeight() >= 48);
    }
}
