/*
 * Drives LibraryPickerActivity under Robolectric from a launch with Type face_reshaper, a mounted
 * external store and a one-album media provider, with the read permissions not yet granted. The
 * helper checks that a hint dialog shows, clicks its positive button and returns the permission
 * request the picker then started for a result. One test answers that request with every
 * permission granted and waits for the album list to fill; the other answers with every permission
 * denied and follows the next dialog's negative button out to the launcher. tearDown takes the
 * activity through pause, stop and destroy.
 */
package com.torletro.youcammakeup.pages.librarypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.PhotoZoomFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.Arrays;

/** The photo picker opened by a user who has not let the app read the photos yet. */
@RunWith(RobolectricTestRunner.class)
public class PickerPermissionTest {
    /**
     * Set by the helper and used by tearDown, so each test must call openPickerAndAllow first.
     */
    private ActivityController<LibraryPickerActivity> controller;
    private LibraryPickerActivity picker;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the picker as the launcher's face reshape tile does, taps its hint's button; gives the request sent. */
    private Intent openPickerAndAllow() {
        // The static path is set before OneAlbumStore is registered under the media authority; the
        // field is shared with other test classes, so each one sets it.
        PhotoZoomFragmentTest.path = "/sdcard/DCIM/a.jpg";
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher's face reshape tile opens the picker for that mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class).putExtra("Type", "face_reshaper");
        // setup takes the activity through create, start and resume; idling the main looper then
        // runs work posted meanwhile before the hint is looked up.
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        picker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.alertDialog_buttonPositive).performClick();
        // The click's posted work must run before the started activity is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // The runtime permission request is an activity started for a result with the platform
        // REQUEST_PERMISSIONS action, so the tests can answer it through receiveResult.
        Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        return request;
    }

    @Test
    public void thePickerAsksForThePhotosAndListsTheAlbumsOnceAllowed() {
        Intent request = openPickerAndAllow();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Android grants them; the library page starts again and lists the albums.
        String[] permissions = EditViewActivity.requiredPermissions.toArray(new String[0]);
        // Granting in the shadow application makes later permission checks pass; the result
        // reports the same names with a fresh int array, all zeros, and PERMISSION_GRANTED is
        // zero.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[permissions.length]));
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // Up to 20 rounds of polling half a second and idling, stopping once the album adapter has
        // items.
        for (int i = 0; i < 20 && library.mAlbumView.adapter.getItemCount() == 0; i++) { main.poll(500); main.idle(); }
        assertTrue(library.mHasPermission);
        assertTrue(library.mAlbumView.adapter.getItemCount() > 0);
    }

    @Test
    public void refusedPhotosLeaveThePickerForTheHome() {
        Intent request = openPickerAndAllow();
        String[] permissions = EditViewActivity.requiredPermissions.toArray(new String[0]);
        int[] denied = new int[permissions.length];
        // Every entry is set to PERMISSION_DENIED; left at zero it would read as granted.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        shadowOf(Looper.getMainLooper()).idle();
        // Android won't ask again: the dialog offers the settings or leaving, which goes home.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // android.R.id.button2 is the platform id of an alert dialog's negative button.
        refused.findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // The request started for a result was already taken by the helper, so the next started
        // activity is the one after the denial.
        assertEquals(LauncherActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
