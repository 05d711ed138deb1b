/*
 * Drives the picker's album page under Robolectric with a Google Photos package registered. The
 * helper writes a 48 by 32 JPEG into the files dir, points a one-album media provider at it,
 * grants the read permissions and launches LibraryPickerActivity with an editView State; it then
 * waits for an adapter row whose album id equals the Google Photos source id, lays the list out by
 * hand, clicks that row's card and returns the ACTION_PICK request aimed at Google Photos. One
 * test answers with the photo's file URI and expects EditViewActivity to start with image ids -14
 * and -13 set; the other cancels and expects the picker to stay on its albums. tearDown destroys
 * the activity and releases both ids from ViewEngine.
 */
package com.torletro.youcammakeup.pages.librarypicker.albumpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.pages.librarypicker.photozoompage.PhotoZoomFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The album page's Google Photos entry: a photo picked there opens in the editor; a cancelled pick stays on the albums. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotoAlbumTest {
    private ActivityController<LibraryPickerActivity> controller;
    private LibraryPickerActivity picker;
    /**
     * The JPEG written by the helper; its file URI is the picked photo in the editor test.
     */
    private File photo;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Both image ids the editor path sets are released after every test, the cancel test
        // included.
        ViewEngine.getInstance().releaseImage(-14L);
        ViewEngine.getInstance().releaseImage(-13L);
    }

    /** Taps the album page's Google Photos row (with Google Photos installed); gives the pick request it sends. */
    private ShadowActivity.IntentForResult tapGooglePhotos() throws Exception {
        PackageInfo photos = new PackageInfo();
        photos.packageName = "com.google.android.apps.photos";
        // With this package registered, the package manager reports Google Photos as installed, as
        // the helper's description requires.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(photos);
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is 48 by 32 pixels at quality 90; the editor test checks the loaded
            // buffer's width of 48.
            Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album page lists the device's albums (here one) once the photos may be read.
        PhotoZoomFragmentTest.path = photo.getPath();
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        AlbumView albums = ((LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view)).mAlbumView;
        int row = -1;
        // Up to 20 rounds of polling half a second and idling; each round scans every adapter
        // position for the Google Photos source's id. If it is never found, row stays -1 and the
        // view holder lookup below gives null, so the test fails with an exception.
        for (int i = 0; i < 20 && row < 0; i++) {
            main.poll(500);
            main.idle();
            for (int p = 0; p < albums.adapter.getItemCount(); p++) {
                if (albums.adapter.getAlbum(p).getAlbumId() == albums.adapter.googlePhotosSource.id) row = p;
            }
        }
        // The list is laid out by hand (no frame lays it out here), then its Google Photos row is tapped.
        albums.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Exact specs of 320 by 2000 give the list room to bind its rows, so a view holder exists
        // for the found position.
        albums.layout(0, 0, 320, 2000);
        ((ViewGroup) albums.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.photo_library_cardView)).getChildAt(0).performClick();
        main.idle();

        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("com.google.android.apps.photos", pick.intent.getPackage());
        // Robolectric records a launch for a result in the plain started list too; taking it here
        // leaves later getNextStartedActivity calls only the launches that follow.
        shadowOf(picker).getNextStartedActivity();
        return pick;
    }

    @Test
    public void aPhotoPickedInGooglePhotosOpensTheEditor() throws Exception {
        ShadowActivity.IntentForResult pick = tapGooglePhotos();
        // Google Photos' own picker answers with the photo.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        Intent editor = null;
        // The editor launch may not follow at once; up to 20 rounds of polling and idling wait for
        // it, leaving editor null if none comes.
        for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // After the pick the status manager's image id is -14, while the buffer under -13 holds
        // the decoded photo at its 48-pixel width.
        assertEquals(-14L, StatusManager.getSharedInstance().getImageId());
        assertEquals(48L, ViewEngine.getInstance().getImageBuffer(-13L).getWidth());
    }

    @Test
    public void aCancelledPickClosesTheGooglePhotosStepAndStaysOnTheAlbums() throws Exception {
        ShadowActivity.IntentForResult pick = tapGooglePhotos();
        // A cancelled result carries no data intent, so null is passed.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // No child fragment tagged googlePhotoFragment remains, no further launch follows and the
        // activity stays open.
        assertNull(library.getChildFragmentManager().findFragmentByTag("googlePhotoFragment"));
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
    }
}
