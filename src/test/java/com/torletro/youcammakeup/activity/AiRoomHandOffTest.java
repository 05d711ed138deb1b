package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.activity.aiActivities.AiHairStyleActivity;
import com.torletro.youcammakeup.flutter.PigeonLauncherAIPanel;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The home's AI tiles: the photo picked after a tile opens the editor, which hands it on to the tile's room. */
public class AiRoomHandOffTest extends EditorRoomTestBase {

    /** The home's AI tools page taps the tile (as its page sends it); the picker it opens, not yet shown. */
    private static <T extends LibraryPickerActivity> T tapTile(long tile, Class<T> pickerClass) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<LauncherAIPanelActivity> home = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup();
        Fragment page = home.get().getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap",
                PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec())
                .send(new ArrayList<>(Arrays.asList(tile, 0L)), reply -> {});
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop().destroy();
        return Robolectric.buildActivity(pickerClass, next).get();
    }

    @Test
    public void theHairstylePickersPhotoOpensTheHairstyleRoomAsTheTilesEntry() throws Exception {
        openEditor(tapTile(1L, AiHairStylePickerActivity.class));
        Intent room = shadowOf(editor).getNextStartedActivity();
        assertEquals(AiHairStyleActivity.class.getName(), room.getComponent().getClassName());
        // The room's back then reopens the picker, as for the tile.
        assertEquals(AIHelper.EntrySource.launcher_tile, room.getSerializableExtra("ENTRY_SOURCE"));
        assertEquals(-5L, room.getLongExtra("SOURCE_IMAGE_ID", 0L));
        assertEquals(64L, ViewEngine.getInstance().getImageBuffer(-5L).getWidth());
        // The template is spent: the editor the room comes back to opens no room again.
        assertNull(DownloadUseUtils.getUseTemplate(editor));
    }

    /** The clothing room's result on a photo with no face is taken into the editor's state all the same. */
    @Test
    public void theClothingResultOnAPhotoWithNoFaceIsTakenIntoTheEditor() throws Exception {
        openEditor();
        AbstractMakeupState.AiClothingSetting setting = new AbstractMakeupState.AiClothingSetting(new HashMap<>());
        editor.saveAiClothingResultToGlobalHistory(RuntimeEnvironment.getApplication().getFilesDir() + "/face.jpg", setting);
        for (int i = 0; i < 50 && StatusManager.getInstance().getMakeupState().aiClothing != setting; i++) {
            Thread.sleep(100);
            main.idle();
        }
        assertSame(setting, StatusManager.getInstance().getMakeupState().aiClothing);
    }
}
