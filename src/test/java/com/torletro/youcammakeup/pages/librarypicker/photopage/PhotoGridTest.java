/*
 * Drives the library picker under Robolectric against test media-store providers registered for
 * the "media" authority, then checks the album list, the photo grid, and the path from a photo tap
 * to EditViewActivity. Each test writes a 64×64 JPEG and stores its path in
 * PhotoZoomFragmentTest.path, where the providers read it. It then grants the editor's permissions
 * and starts the picker with a State extra. Background loading is awaited by polling the paused
 * main looper in bounded loops, and laidOut forces a layout so RecyclerView view holders exist.
 * The controller field is shared with tearDown, which destroys the activity and resets
 * StatusManager's active session.
 */
package com.torletro.youcammakeup.pages.librarypicker.photopage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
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

import java.io.File;
import java.io.FileOutputStream;

import libraryitem.PhotoItemView;

/** The picker's album opened to its photo grid: the cells show the photos and a tap opens the editor on one. */
@RunWith(RobolectricTestRunner.class)
public class PhotoGridTest {
    /**
     * Each test assigns this before tearDown runs it through pause, stop and destroy.
     */
    private ActivityController<LibraryPickerActivity> controller;

    /** A media store of two albums, one photo each: 42 in album 7, 43 in album 8 (a query by album or photo id gets its own). */
    public static class TwoAlbumStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns come back in the caller's projection order, so the cursor is built on that
            // same projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (long[] photo : new long[][] {{42L, 7L}, {43L, 8L}}) {
                // With exactly one selection argument, a row is kept only when the argument
                // matches its album id (if the selection text names bucket_id) or else its photo
                // id. For example, a selection naming bucket_id with args {"8"} keeps only photo
                // 43, and args {"42"} with any other selection keeps only photo 42. No arguments,
                // or more than one, returns both rows.
                if (selectionArgs != null && selectionArgs.length == 1
                        && !selectionArgs[0].equals(String.valueOf(photo[selection.contains("bucket_id") ? 1 : 0]))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    String column = projection[i];
                    // Each requested column is filled by name: _id and bucket_id from the pair,
                    // _data the shared JPEG path (both photos name the same file), a display name
                    // such as "Album 7" built from the album id, media_type 1, and 64 for every
                    // other column.
                    row[i] = column.equals("_id") ? (Object) photo[0] : column.equals("_data") ? PhotoZoomFragmentTest.path
                            : column.equals("bucket_id") ? (Object) photo[1] : column.equals("bucket_display_name") ? "Album " + photo[1]
                            : column.equals("media_type") ? (Object) 1 : (Object) 64;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only query does any work; onCreate returns true so the provider counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle in Android's order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
        // StatusManager's shared instance outlives each test, so its active session is set back to
        // -1 before the next test starts a picker.
        StatusManager.getSharedInstance().setActiveSession(-1L);
    }

    /**
     * Measures the list at exactly 1080×1600 and lays it out in that box, so RecyclerView creates
     * and binds holders for the visible positions; without this, findViewHolderForAdapterPosition
     * returns null. Returns the same list so calls can chain.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    @Test
    public void theAlbumsPhotosShowInTheGridAndATapOpensTheEditor() throws Exception {
        // The file the provider's _data column points at; it is a real JPEG, so the thumbnail
        // decode has data to read.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "grid.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoZoomFragmentTest.path = photo.getPath();
        // This test registers the one-photo store (photo 42 in album 7) under the media-store
        // authority, so the picker's media queries reach it.
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Grants every permission in EditViewActivity.requiredPermissions to the application
        // before the picker starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        LibraryPickerActivity picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // Each round waits up to 500 ms for a message posted to the main looper, then runs
        // everything queued. It stops after 20 rounds or as soon as the album list has an entry.
        for (int i = 0; i < 20 && library.mAlbumView.adapter.getItemCount() == 0; i++) { main.poll(500); main.idle(); }

        // The top bar's buttons keep their size: the album list has the screen below them.
        View back = picker.findViewById(R.id.topToolBarBackBtnContainer);
        View root = picker.findViewById(android.R.id.content);
        // Lays out the whole content view as a 1080×1920 screen, so the sizes checked below come
        // from a real layout pass instead of being zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(back.getHeight() > 0 && back.getHeight() < 400);
        assertEquals(1080, library.mAlbumView.getWidth());
        // More than 1000 of the 1920 px height must go to the album list.
        assertTrue(library.mAlbumView.getBottom() - library.mAlbumView.getTop() > 1000);

        // The album's cell opens its photo grid, whose cell shows the photo.
        ViewGroup card = laidOut(library.mAlbumView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView);
        // The tap goes to the card's last child, not the card itself; the grid then loads in the
        // background.
        card.getChildAt(card.getChildCount() - 1).performClick();
        // The null check comes first because the grid has no adapter until it opens; the loop then
        // waits for at least one item, in the same bounded rounds.
        for (int i = 0; i < 20 && (library.mPhotoView.getAdapter() == null || library.mPhotoView.getAdapter().getItemCount() == 0); i++) { main.poll(500); main.idle(); }
        assertEquals(View.VISIBLE, library.mPhotoView.getVisibility());
        RecyclerView.ViewHolder cell = null;
        // Takes the first position whose holder is a PhotoViewHolder and skips holders of any
        // other type; the list is laid out again each round so that position has a holder.
        for (int i = 0; i < library.mPhotoView.getAdapter().getItemCount() && cell == null; i++) {
            RecyclerView.ViewHolder holder = laidOut(library.mPhotoView).findViewHolderForAdapterPosition(i);
            cell = holder instanceof PhotoViewAdapter.PhotoViewHolder ? holder : null;
        }
        PhotoItemView item = ((PhotoViewAdapter.PhotoViewHolder) cell).getPhotoItemView();
        // 42 is the _id the one-photo store gives its only photo.
        assertEquals(42L, item.getItem().getFileId());
        assertTrue(item.imageView instanceof ImageView && item.getWidth() > 0);

        // A tap on the cell opens the editor on that photo (through the photo's zoom page and its makeup button when
        // the picker shows that page first).
        cell.itemView.performClick();
        Intent editor = null;
        // getNextStartedActivity returns null until an activity has been started, so a null after
        // 20 rounds means the tap showed the zoom page instead of the editor.
        for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        if (editor == null) {
            // Waits for the zoom page's adapter, presses its makeup button, then waits again for
            // the started activity.
            for (int i = 0; i < 20 && library.mPhotoZoomFragment.adapter == null; i++) { main.poll(500); main.idle(); }
            library.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn).performClick();
            for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
    }

    /** The album list's cell at position opens its grid; the grid's first photo cell, once its thumbnail is loaded. */
    public static PhotoViewAdapter.PhotoViewHolder openAlbum(LibraryViewFragment library, int position, ShadowPausedLooper main) {
        ViewGroup card = laidOut(library.mAlbumView).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.photo_library_cardView);
        card.getChildAt(card.getChildCount() - 1).performClick();
        PhotoViewAdapter.PhotoViewHolder cell = null;
        // Loops until a PhotoViewHolder is found and its item's state is Loaded, up to 20 rounds
        // of poll and idle. Once cell is set, the inner search stops but the outer loop keeps
        // pumping the looper until the thumbnail has loaded. The method returns null if no photo
        // cell appears in time.
        for (int i = 0; i < 20 && (cell == null || cell.getPhotoItemView().getItem().getState() != com.torletro.youcammakeup.pages.libraryview.ItemViewTag.ItemState.Loaded); i++) {
            main.poll(500);
            main.idle();
            for (int p = 0; library.mPhotoView.getAdapter() != null && p < library.mPhotoView.getAdapter().getItemCount() && cell == null; p++) {
                RecyclerView.ViewHolder holder = laidOut(library.mPhotoView).findViewHolderForAdapterPosition(p);
                cell = holder instanceof PhotoViewAdapter.PhotoViewHolder ? (PhotoViewAdapter.PhotoViewHolder) holder : null;
            }
        }
        return cell;
    }

    @Test
    public void eachAlbumShowsItsOwnPhotoAndATapOpensThatPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "grid.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoZoomFragmentTest.path = photo.getPath();
        // Two albums with photos 42 and 43, so each album's grid must show a different photo.
        Robolectric.setupContentProvider(TwoAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        LibraryPickerActivity picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        // Waits until both albums are listed, not just the first.
        for (int i = 0; i < 20 && library.mAlbumView.adapter.getItemCount() < 2; i++) { main.poll(500); main.idle(); }
        View root = picker.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        // The first album's grid shows its photo; back to the album list, the second album's grid shows its own.
        long first = openAlbum(library, 0, main).getPhotoItemView().getItem().getFileId();
        // The top bar's back button returns from the first grid to the album list before the
        // second album is opened.
        library.mTopBarFragment.requireView().findViewById(R.id.topToolBarBackBtnContainer).performClick();
        // Runs the work the back tap posted before the next album cell is looked up.
        main.idle();
        PhotoViewAdapter.PhotoViewHolder cell = openAlbum(library, 1, main);
        long second = cell.getPhotoItemView().getItem().getFileId();
        // The store has only ids 42 and 43, so a sum of 85 with unequal ids means one album showed
        // 42 and the other 43; a grid showing 42 both times would give 84.
        assertEquals(85L, first + second);
        assertTrue(first != second);

        // A tap on the second album's photo opens the editor on that photo.
        cell.itemView.performClick();
        Intent editor = null;
        for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        if (editor == null) {
            for (int i = 0; i < 20 && library.mPhotoZoomFragment.adapter == null; i++) { main.poll(500); main.idle(); }
            library.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn).performClick();
            for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // StatusManager's image id must be the photo tapped in the second album, not the first
        // album's.
        assertEquals(second, StatusManager.getSharedInstance().getImageId());
    }
}
