/*
 * Drives LibraryPickerActivity under Robolectric, launched with an editView State, a mounted
 * external store, a one-album media provider and the read permissions granted. It sets active
 * session 7, opens the zoom view through showPhotoZoomView, then clicks the top bar's back button
 * three times, idling the main looper after each click and checking the library fragment's view
 * type or whether the activity is finishing. tearDown destroys the activity and resets the active
 * session to -1.
 */
package com.torletro.youcammakeup.pages.librarypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.PhotoZoomFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

/** The photo picker's top-bar back: from the zoom page to the album's grid, to the album list, then out of the picker. */
@RunWith(RobolectricTestRunner.class)
public class TopBarBackTest {
    private ActivityController<LibraryPickerActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The StatusManager shared instance outlives the activity, so the session is reset even if
        // an assertion stopped the test before the last back.
        StatusManager.getSharedInstance().setActiveSession(-1L);
    }

    @Test
    public void backStepsFromTheZoomPageToTheGridTheAlbumsAndOut() {
        PhotoZoomFragmentTest.path = "/sdcard/DCIM/a.jpg";
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted before the activity is built, so no request is answered in this
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        // A page of the app (the editor) opened the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        LibraryPickerActivity picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        main.idle();
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // The same session value 7 is then passed as showPhotoZoomView's first argument.
        StatusManager.getSharedInstance().setActiveSession(7L);
        library.showPhotoZoomView(7L, 42L, true);
        // Idling lets the zoom view's setup run before getViewType is read.
        main.idle();
        assertEquals(LibraryViewFragment.ViewType.PHOTO_ZOOM_VIEW, library.getViewType());

        // requireView throws if the top bar fragment has no view yet; the click goes to the back
        // button's container inside it.
        library.mTopBarFragment.requireView().findViewById(R.id.topToolBarBackBtnContainer).performClick();
        main.idle();
        assertEquals(LibraryViewFragment.ViewType.PHOTO_VIEW, library.getViewType());
        library.mTopBarFragment.requireView().findViewById(R.id.topToolBarBackBtnContainer).performClick();
        main.idle();
        assertEquals(LibraryViewFragment.ViewType.ALBUM_VIEW, library.getViewType());
        // After two backs the picker is still open; only the third leaves it.
        assertFalse(picker.isFinishing());
        // From the album list, back leaves the picker for the page that opened it and forgets the album.
        library.mTopBarFragment.requireView().findViewById(R.id.topToolBarBackBtnContainer).performClick();
        main.idle();
        assertTrue(picker.isFinishing());
        // Read here, before tearDown also sets -1, so the value comes from the third back.
        assertEquals(-1L, StatusManager.getSharedInstance().getActiveId());
    }
}
