package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.RemovalStrengthPanel;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.AppServer;

/**
 * The free allowance of a premium room on a picked portrait, as the servers' cloud settings give it: the room shows
 * the uses left, a save uses one up, and a save of the room with none left opens the store.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeTrialSaveTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    /** The room of the type opens, its mask reveal ends; the uses left that it shows. */
    private String usesLeftIn(PanelType type) {
        tapEntry(type);
        RemovalStrengthPanel room = (RemovalStrengthPanel) editor.getFeaturePanel();
        runUntil(room::isApplied);
        return room.getToastView().getText().toString();
    }

    /** The top bar's Save is tapped; the screen it opens. */
    private String save() {
        while (shadowOf(editor).getNextStartedActivity() != null) { }
        editor.findViewById(R.id.topToolBarExportBtn).performClick();
        Intent next = null;
        for (int i = 0; i < 10 && next == null; i++) {
            run(1);
            next = shadowOf(editor).getNextStartedActivity();
        }
        return next.getComponent().getClassName();
    }

    @Test
    public void aSaveUsesThePoreRoomsFreeUseAndTheNextSaveOfTheRoomOpensTheStore() throws Exception {
        openEditor();
        tapThroughGuide();
        assertEquals("1 left", usesLeftIn(PanelType.PORE_REMOVAL));
        drag(editor.getFeaturePanel().requireView().findViewById(R.id.seek_bar_unit_1), 60);
        assertEquals(ResultPageActivity.class.getName(), save());
        leave();
        assertEquals("0 left", usesLeftIn(PanelType.PORE_REMOVAL));
        drag(editor.getFeaturePanel().requireView().findViewById(R.id.seek_bar_unit_1), 40);
        assertEquals(IapStoreActivity.class.getName(), save());
    }

    @Test
    public void theServersCloudSettingGivesTheRoomItsAllowance() throws Exception {
        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        File setting = new File(server.getDataFolder(), "cloudSettings/ymk_and_concealer_export.json");
        setting.getParentFile().mkdirs();
        Files.write(setting.toPath(), "{\"concealerExport\":3}".getBytes(StandardCharsets.UTF_8));
        try {
            openEditor();
            tapThroughGuide();
            assertEquals("3 left", usesLeftIn(PanelType.CONCEALER));
        } finally {
            setting.delete();
            server.stop();
        }
    }
}
