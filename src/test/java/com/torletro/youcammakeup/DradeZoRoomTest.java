package com.torletro.youcammakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditorRoomTestBase;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import org.junit.Test;

/**
 * The double-chin room over the editor. No first-commit line starts it (the menu's item for it is in no list), so the
 * test puts it where the editor puts its rooms, as showSlimFragment does.
 */
public class DradeZoRoomTest extends EditorRoomTestBase {

    /** The switch runs the removal; on a photo where the engine stand-in finds no face, the room's image is shown again. */
    @Test
    public void theSwitchRunsTheRemovalAndShowsTheRoomsImageWithoutAFace() throws Exception {
        forgetPhoto();
        openEditor();
        DradeZoRemovalFragment room = new DradeZoRemovalFragment(Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888));
        editor.getSupportFragmentManager().beginTransaction().replace(R.id.animationRoomLayout, room).commitNow();
        run(2);
        View switchButton = room.bottomBar.getView().findViewById(R.id.switchBtn);
        switchButton.performClick();
        run(3);
        assertTrue(switchButton.isActivated());
        assertTrue(room.isCompareButtonEnabled());
        assertNull(room.getDradeZoHelper().getResultBitmap());
        // The editor's photo (64 by 64) gave way to the room's image in the viewer's buffer.
        assertEquals(48, ViewEngine.getInstance().getImageBuffer(42L).toBitmap().getHeight());
    }
}
