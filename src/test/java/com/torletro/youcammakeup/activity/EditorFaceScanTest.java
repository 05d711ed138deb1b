package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.widgetpool.panel.ng.blush.BlushPanel;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The editor's face scan on a picked photo and what waits for it. */
public class EditorFaceScanTest extends EditorRoomTestBase {

    @Test
    public void aTemplateHandedToTheEditorEntersItsRoomWhenThePhotosFaceScanEnds() throws Exception {
        // The photo once opened (openEditor's setup), then picked again with a blush template on the picker's intent.
        openEditor();
        controller.pause().stop().destroy();
        LibraryPickerActivity picker = Robolectric.buildActivity(LibraryPickerActivity.class).get();
        LibraryPickerActivity.startTemplateUse(picker, new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                .setMakeupMode(MakeupMode.FACE).setBeautyMode(BeautyMode.BLUSH).build());
        picker.launchEditView(42L);
        controller = Robolectric.buildActivity(EditViewActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        editor = controller.get();
        run(5);
        // The editor scans the photo as it opens: the user's photo goes to the face detector, whose stand-in finds no
        // face (-1); the scan's end step tells the image-state listeners, and the menu's observer enters the
        // template's room rather than its first one (lipstick).
        assertEquals(-1, StatusManager.getInstance().getImageStateInfo(42L).faceIndex);
        assertTrue(String.valueOf(editor.getFeaturePanel()), editor.getFeaturePanel() instanceof BlushPanel);
    }
}
