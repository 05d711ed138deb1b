package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.EditingSessionPanel;
import app.multilayer.DatabaseHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The editor's detail button: after a pick, the look-details dialog opens and lists the applied feature (its purchase
 * check asks the reshape modes too, which have no layer).
 */
public class DetailDialogTest extends EditorRoomTestBase {

    @After
    public void deleteRows() {
        deletePattern("dd_pt1", "dd_pal1", "dd_cs1");
        DatabaseHelper.getDatabase().execSQL("DELETE FROM Live.LookInfo WHERE GUID='dd_look1'");
    }

    @Test
    public void theDetailButtonOpensTheDialogListingTheAppliedLipstick() throws Exception {
        assertTheDetailsListTheLipstick(pickLipstick(openEditor()));
    }

    @Test
    public void aPickInAnEditorOpenedAfterOneWasLeftReachesTheDetails() throws Exception {
        // A new photo (the picker's album list clears the image id when left), a stored look applied on it, as
        // EditViewActivityTest applies it, then the editor left; the next editor opens on the same photo.
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, null);
        EditViewActivity first = openEditor();
        DatabaseHelper.getDatabase().execSQL("INSERT INTO Live.LookInfo (GUID, Source, SupportMode) VALUES ('dd_look1', 'DEFAULT', 'EDIT')");
        EditViewActivity.getMakeupLooksToolbar(first).applyLook("dd_look1", null, false);
        run(3);
        first.finish();
        for (int i = 0; i < 10 && !first.isFinishing(); i++) {
            run(1);
        }
        controller.pause().stop().destroy();
        assertTheDetailsListTheLipstick(pickLipstick(openEditor()));
    }

    /** One built-in lipstick colour, picked in the lipstick room (as FaceRoomsTest picks it). */
    private EditViewActivity pickLipstick(EditViewActivity editor) {
        deleteRows();
        SQLiteDatabase db = DatabaseHelper.getDatabase();
        db.execSQL("INSERT INTO Live.PatternInfo (GUID, PatternType, Name, Source, SupportMode, ExtraData) VALUES ('dd_pt1', 'lipstick', '{}', 'DEFAULT', 'EDIT', '{\"lipstick_type\":\"thick\"}')");
        db.execSQL("INSERT INTO Live.PatternPaletteInfo (PatternGUID, PaletteGUID, PaletteColorIndex, Source, ColorCount, ColorIntensities) VALUES ('dd_pt1', 'dd_pal1', '', 'DEFAULT', 1, '60')");
        db.execSQL("INSERT INTO Live.PaletteInfo (GUID, ColorSetGUID, ColorCount, Name, Source, Ext1) VALUES ('dd_pal1', 'dd_cs1', '1', '{}', 'DEFAULT', 'lipstick')");
        db.execSQL("INSERT INTO Live.ColorInfo (Set_GUID, PatternType, Color, Intensity, Source) VALUES ('dd_cs1', 'lipstick', 'ff804020', '50', 'DEFAULT')");
        // The editor opened in the menu's first room, lipstick (listed before the row); Looks closes it.
        leave();
        EditingSessionPanel panel = enter(BeautyMode.LIP_STICK);
        RecyclerView colors = panel.getView().findViewById(R.id.colorGridView);
        // Its colour list attaches once the room's product lists load (as in EditViewActivityTest).
        for (int i = 0; i < 10 && colors.getAdapter() == null; i++) {
            run(1);
        }
        tap(colors, 1);
        return editor;
    }

    private void assertTheDetailsListTheLipstick(EditViewActivity editor) {
        // The detail button applies the room's edit, then the dialog opens on the look's details.
        assertTrue(editor.detailBtn.isEnabled());
        editor.detailBtn.performClick();
        run(5);
        // Its list loads behind a busy indicator of its own, shown after it.
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown instanceof DetailDialog ? shown : dialog;
        }
        assertTrue(String.valueOf(ShadowDialog.getShownDialogs()), dialog != null && dialog.isShowing());
        // The loaded rows stand in the dialog's list: the applied lipstick (its product and its detail row).
        DetailAdapter details = ((DetailDialog) dialog).detailAdapter;
        assertSame(details, ((RecyclerView) dialog.findViewById(R.id.look_details)).getAdapter());
        boolean lipstick = false;
        for (int i = 0; i < details.getItemCount(); i++) {
            DetailAdapter.DetailItem row = details.getItem(i);
            lipstick |= row.data != null && row.data.getBeautyMode() == BeautyMode.LIP_STICK;
        }
        assertTrue(lipstick);
        // The list stands under the photos with a height of its own, with the dialog's Back above.
        View list = dialog.findViewById(R.id.look_details);
        View back = dialog.findViewById(R.id.details_back_button);
        assertTrue(list.isShown() && list.getHeight() > 0 && back.isShown() && back.getHeight() > 0);
        dialog.dismiss();
    }
}
