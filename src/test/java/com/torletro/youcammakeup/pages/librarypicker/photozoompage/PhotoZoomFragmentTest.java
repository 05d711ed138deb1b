/*
 * Opens the library picker's zoom page directly on a single test photo and checks its layout, its
 * share action and its makeup action. OneAlbumStore answers every media-store query with that one
 * photo, reading the static path the test sets before registering the provider; PhotoGridTest
 * reads and writes the same field. The test waits on the paused main looper in bounded rounds and
 * reaches the zoom page through LibraryViewFragment.showPhotoZoomView. It reads started activities
 * from the picker's shadow.
 */
package com.torletro.youcammakeup.pages.librarypicker.photozoompage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The photo picker's zoom page: a cell's zoom button shows the photo large, with its share and makeup buttons. */
@RunWith(RobolectricTestRunner.class)
public class PhotoZoomFragmentTest {
    /**
     * Shared by both test classes: the _data value returned for each row, set to the written JPEG
     * before the provider is registered.
     */
    public static String path;

    /** A media store with one photo, id 42, in album 7; any column the query names. */
    public static class OneAlbumStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the selection and its arguments, so every query returns exactly one row,
            // with columns in the projection's order.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                String column = projection[i];
                // _id 42, bucket_id 7, _data the shared path, display name "Camera", media_type 1,
                // and 64 for any other column.
                row[i] = column.equals("_id") ? (Object) 42L : column.equals("_data") ? path : column.equals("bucket_id") ? (Object) 7L
                        : column.equals("bucket_display_name") ? "Camera" : column.equals("media_type") ? (Object) 1 : (Object) 64;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    private ActivityController<LibraryPickerActivity> controller;

    @After
    public void tearDown() {
        // Ends the activity's lifecycle in order before the shared session is reset.
        controller.pause().stop().destroy();
        // The picker keeps the album it last opened (StatusManager's active id) for its next start.
        StatusManager.getSharedInstance().setActiveSession(-1L);
    }

    @Test
    public void theZoomPageSharesThePhotoAndOpensItInTheEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "zoom.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set before the provider is registered, so its _data column names this file.
        path = photo.getPath();
        Robolectric.setupContentProvider(OneAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        LibraryPickerActivity picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        // Runs up to two seconds of main-looper time, so the picker's startup work settles before
        // the fragment is looked up.
        main.idleFor(Duration.ofSeconds(2));
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // A grid cell's zoom button (PhotoItemView) shows the zoom page on its photo and album.
        library.showPhotoZoomView(7L, 42L, true);
        // Bounded wait, up to 20 rounds of a 500 ms poll and idle, until the zoom page has created
        // its adapter.
        for (int i = 0; i < 20 && library.mPhotoZoomFragment.adapter == null; i++) { main.poll(500); main.idle(); }
        PhotoZoomFragment zoom = library.mPhotoZoomFragment;
        assertEquals(View.VISIBLE, zoom.getView().getVisibility());
        // The page's current file must be the one the store's _data column named.
        assertEquals(path, zoom.getCurrentFileInfo().getFilePath());
        // The photo's page fills the zoom page above its Makeup and Share buttons; it holds the video view a video plays in.
        View photoPage = zoom.getView().findViewById(R.id.viewpager).findViewWithTag(zoom.getCurrentFileInfo());
        // The photo's page is found by using the current file info as its view tag.
        View shown = photoPage.findViewById(R.id.imageViewPhoto);
        assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        assertTrue(photoPage.findViewById(R.id.videoView) instanceof android.widget.VideoView);
        // Window coordinates, where index 1 is the y of the view's top edge; buttonAt is reused
        // for each button.
        int[] photoAt = new int[2];
        int[] buttonAt = new int[2];
        photoPage.getLocationInWindow(photoAt);
        for (int button : new int[] {R.id.photoMakeupBtn, R.id.photoShareBtn}) {
            View view = zoom.getView().findViewById(button);
            view.getLocationInWindow(buttonAt);
            // Each button must be shown, at least 48 px tall, and start at or below the photo
            // page's bottom edge. For example, a page at y 100 with height 1200 needs the button's
            // top at y 1300 or lower.
            assertTrue(view.isShown() && view.getHeight() >= 48 && buttonAt[1] >= photoAt[1] + photoPage.getHeight());
        }

        // The share sheet hands the photo's file to the system chooser.
        zoom.getView().findViewById(R.id.photoShareBtn).performClick();
        Intent chooser = null;
        // getNextStartedActivity stays null until the tap starts an activity, hence the bounded
        // wait.
        for (int i = 0; i < 20 && (chooser = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT, and that intent's EXTRA_STREAM
        // must be the file URI of the written photo.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        zoom.getView().findViewById(R.id.photoMakeupBtn).performClick();
        Intent editor = null;
        for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // Opening the editor also finishes the picker.
        assertTrue(picker.isFinishing());
    }
}
