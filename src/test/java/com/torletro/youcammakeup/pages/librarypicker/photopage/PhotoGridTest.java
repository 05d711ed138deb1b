package com.torletro.youcammakeup.pages.librarypicker.photopage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    private ActivityController<LibraryPickerActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        StatusManager.getSharedInstance().setActiveSession(-1L);
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    @Test
    public void theAlbumsPhotosShowInTheGridAndATapOpensTheEditor() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "grid.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoZoomFragmentTest.path = photo.getPath();
        Robolectric.setupContentProvider(PhotoZoomFragmentTest.OneAlbumStore.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(EditViewActivity.requiredPermissions.toArray(new String[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryPickerActivity.class)
                .putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView", true));
        controller = Robolectric.buildActivity(LibraryPickerActivity.class, intent).setup();
        LibraryPickerActivity picker = controller.get();
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        LibraryViewFragment library = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
        for (int i = 0; i < 20 && library.mAlbumView.adapter.getItemCount() == 0; i++) { main.poll(500); main.idle(); }

        // The top bar's buttons keep their size: the album list has the screen below them.
        View back = picker.findViewById(R.id.topToolBarBackBtnContainer);
        View root = picker.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(back.getHeight() > 0 && back.getHeight() < 400);
        assertEquals(1080, library.mAlbumView.getWidth());
        assertTrue(library.mAlbumView.getBottom() - library.mAlbumView.getTop() > 1000);

        // The album's cell opens its photo grid, whose cell shows the photo.
        ViewGroup card = laidOut(library.mAlbumView).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.photo_library_cardView);
        card.getChildAt(card.getChildCount() - 1).performClick();
        for (int i = 0; i < 20 && (library.mPhotoView.getAdapter() == null || library.mPhotoView.getAdapter().getItemCount() == 0); i++) { main.poll(500); main.idle(); }
        assertEquals(View.VISIBLE, library.mPhotoView.getVisibility());
        RecyclerView.ViewHolder cell = null;
        for (int i = 0; i < library.mPhotoView.getAdapter().getItemCount() && cell == null; i++) {
            RecyclerView.ViewHolder holder = laidOut(library.mPhotoView).findViewHolderForAdapterPosition(i);
            cell = holder instanceof PhotoViewAdapter.PhotoViewHolder ? holder : null;
        }
        PhotoItemView item = ((PhotoViewAdapter.PhotoViewHolder) cell).getPhotoItemView();
        assertEquals(42L, item.getItem().getFileId());
        assertTrue(item.imageView instanceof ImageView && item.getWidth() > 0);

        // A tap on the cell opens the editor on that photo (through the photo's zoom page and its makeup button when
        // the picker shows that page first).
        cell.itemView.performClick();
        Intent editor = null;
        for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        if (editor == null) {
            for (int i = 0; i < 20 && library.mPhotoZoomFragment.adapter == null; i++) { main.poll(500); main.idle(); }
            library.mPhotoZoomFragment.getView().findViewById(R.id.photoMakeupBtn).performClick();
            for (int i = 0; i < 20 && (editor = shadowOf(picker).getNextStartedActivity()) == null; i++) { main.poll(500); main.idle(); }
        }
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
    }
}
