package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.background.BackgroundPanel;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.FileUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.pages.librarypicker.LibraryViewFragment;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;


import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import model.loader.SodModelLoader;
import server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The background room's photo background, free for every user: the room's photo cell opens the background picker,
 * and the photo picked there is the room's background.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPhotoRoomTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /**
     * With the model server reachable, the editor fetches the background mask's model as it opens. In the background
     * room the photo cell opens the picker; left with Back, it changes nothing. Picked again, the photo is a third
     * cell, selected and set as the background; Apply makes it a step that the editor's Undo, enabled, takes back.
     */
    @Test
    public void aPickedPhotoBecomesTheRoomsSelectedBackgroundAndItsApplyIsAnUndoableStep() throws Exception {
        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        try {
            File pack = new File(server.getDataFolder(), "resources/" + SodModelLoader.INSTANCE.getSelectedModelName() + ".zip");
            assertTrue(pack.getParentFile().mkdirs() || pack.getParentFile().isDirectory());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
                zip.putNextEntry(new ZipEntry("sod_model.mnn"));
                zip.write(1);
            }
            forgetPhoto();
            openEditor();
            File background = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
            try (FileOutputStream out = new FileOutputStream(background)) {
                Bitmap beach = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
                beach.eraseColor(Color.rgb(60, 160, 220));
                beach.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            BackgroundStore.path = background.getPath();
            Robolectric.setupContentProvider(BackgroundStore.class, "media");
            Fragment guide;
            while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
                ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
                run(1);
            }
            for (int i = 0; i < 50 && !SodModelLoader.INSTANCE.isModelFilePresent(); i++) {
                Thread.sleep(100);
                run(1);
            }
            assertTrue(SodModelLoader.INSTANCE.isModelFilePresent());
            tapEntry(PanelType.BACKGROUND);
            BackgroundPanel room = (BackgroundPanel) editor.getFeaturePanel();
            RecyclerView list = room.requireView().findViewById(R.id.backgroundRecyclerView);

            // Back on the picker: no result, no new cell, no background.
            BackgroundPickerActivity picker = pick(list);
            picker.onBackPressed();
            shadowOf(editor).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            run(3);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(null, room.getCurrentGuid());

            picker = pick(list);
            LibraryViewFragment page = (LibraryViewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_library_view);
            page.showPhotoZoomView(1L, 43L, false);
            run(1);
            page.mPhotoZoomFragment.requireView().findViewById(R.id.photoMakeupBtn).performClick();
            assertEquals(543, shadowOf(picker).getResultCode());
            shadowOf(editor).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            for (int i = 0; i < 100 && !"Background_custom_image".equals(room.getCurrentGuid()); i++) {
                Thread.sleep(100);
                run(1);
            }
            draw("background-photo");
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("Background_custom_image", room.getCurrentGuid());
            // No background, the photo cell with its word and the picked photo stand side by side at a finger's size.
            float dp = editor.getResources().getDisplayMetrics().density;
            for (int i = 0; i < 3; i++) {
                View cell = list.findViewHolderForAdapterPosition(i).itemView;
                assertTrue(cell.isShown() && cell.getHeight() >= 48 * dp && cell.getWidth() >= 48 * dp && cell.getWidth() < list.getWidth() / 3);
            }
            assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.photoPickIcon).isShown());

            // Once the picked photo is set (the room's Undo turns on), Apply makes it a step of the photo's history that
            // holds the picked background, which the editor's Undo takes back.
            runUntil(() -> room.requireView().findViewById(R.id.EditViewUndoBtn).isEnabled());
            assertTrue(room.requireView().findViewById(R.id.EditViewUndoBtn).isEnabled());
            SessionState before = current();
            room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
            runUntil(() -> !room.isAdded());
            assertFalse(room.isAdded());
            assertEquals(before.count + 1, current().count);
            assertEquals("Background_custom_image", current().getMakeupState().getBackgroundState().getBackground().guid);
            runUntil(() -> !editor.getThrottler().isLocked());
            assertTrue(editor.findViewById(R.id.EditViewUndoBtn).isEnabled());
            tapUndo();
            runUntil(() -> current().count == before.count);
            assertEquals(before.count, current().count);
            assertNull(current().getMakeupState().getBackgroundState());
        } finally {
            server.stop();
            ModelHelper.deleteOldMask(BackgroundPanel.getDefaultMaskName());
            FileUtils.deleteRecursively(new File(SodModelLoader.INSTANCE.getModelFilePath()).getParentFile());
            PreferenceHelper.setLatestBackgroundCustomImagePath("");
        }
    }

    /** The media store holds the portrait (id 42) and a second photo (id 43); the album list's query finds no album. */
    public static class BackgroundStore extends EditViewActivityTest.PhotoStore {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (selectionArgs == null) {
                return new MatrixCursor(new String[0]);
            }
            if (!"43".equals(selectionArgs[0]) && !path.equals(selectionArgs[0])) {
                return super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{43L, path, 64, 64, 0});
            return cursor;
        }
    }

    private Intent pickIntent;

    /** The room's photo cell, touched, opens the background picker for its result. */
    private BackgroundPickerActivity pick(RecyclerView list) {
        View cell = list(list, 1).findViewHolderForAdapterPosition(1).itemView;
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        run(1);
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(BackgroundPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(543, started.requestCode);
        pickIntent = started.intent;
        return Robolectric.buildActivity(BackgroundPickerActivity.class, started.intent).setup().get();
    }
}
