/*
 * Exercises the launcher's AI panel, whose page is a FlutterFragment running on a cached Flutter
 * engine. The tests send tile taps over the panel's Pigeon message channel the way Dart does, then
 * pop the next started intent to see which room or picker each tile opens. The headshot test also
 * builds that room and waits for the network token fetch to fail. It then ticks and agrees to two
 * consent dialogs in turn before the room's own Flutter page is added.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.permissions.PermissionRequest;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.torletro.youcammakeup.activity.aiActivities.AiGroupPhotoActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiHeadshotActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiRetakeActivity;
import com.torletro.youcammakeup.activity.aiActivities.FaceSwapActivity;
import com.torletro.youcammakeup.activity.aiActivities.ImageToVideoActivity;
import com.torletro.youcammakeup.flutter.PigeonLauncherAIPanel;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
// The privacy dialog's first-launch state is static (GDPRUtils); a sandbox of its own keeps the
// screens that other tests start from having settled it first.
@Config(instrumentedPackages = "w.utility")
public class LauncherAIPanelActivityTest {

    @Test
    public void theHeadshotTileOpensItsRoomWhosePageOpensAfterConsentThoughTheServerFails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The user let the app read the photos before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        LauncherAIPanelActivity panel = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup().get();
        assertFalse(panel.isFinishing());

        // The panel's page is found by this tag; its arguments carry the cached_engine_id that
        // names its engine in FlutterEngineCache.
        Fragment page = panel.getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);

        // The panel's page taps the headshot tile (item 9) on the panel's engine, as Dart does.
        List<Object> replies = new ArrayList<>();
        // The channel name and codec must match the panel's Pigeon handler for the message to
        // reach it. The message is the list [tile id, 0], and each reply is collected in replies.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap",
                PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec())
                .send(new ArrayList<>(Arrays.asList(9L, 0L)), replies::add);
        // A list holding only null is Pigeon's reply for a void handler that returned without
        // error.
        assertEquals(Arrays.asList((Object) null), replies.get(0));

        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(AiHeadshotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MagicAvatarHelper.AiAvatarEntrySource.launcher_tile, next.getSerializableExtra("ENTRY_SOURCE"));
        // The started intent is used as is, so the room sees the same ENTRY_SOURCE extra the tile
        // put on it.
        AiHeadshotActivity room = Robolectric.buildActivity(AiHeadshotActivity.class, next).setup().get();

        // The room waits for the app server's init, which can't be reached here, and goes on.
        ListenableFuture<String> init = NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken();
        // The listener runs on the completing thread and fires whether the future succeeds or
        // fails. The 120 second bound makes a hung fetch fail the test instead of blocking it.
        CountDownLatch settled = new CountDownLatch(1);
        init.addListener(settled::countDown, MoreExecutors.directExecutor());
        assertTrue(settled.await(120, TimeUnit.SECONDS));
        // The fetch cannot reach the server here, so get rethrows its failure wrapped in an
        // ExecutionException.
        assertThrows(ExecutionException.class, init::get);
        // Lets the room's own reaction to the settled fetch, posted to the main thread, run before
        // its state is checked.
        ShadowLooper.idleMainLooper();

        assertFalse(room.isFinishing());
        // It asks for the privacy consents first (ticked, then agreed); then its page opens.
        Dialog gdpr = ShadowDialog.getLatestDialog();
        assertTrue(gdpr.isShowing());
        gdpr.findViewById(R.id.check_collection).performClick();
        gdpr.findViewById(R.id.agree_btn).performClick();
        // Advances the main looper by half a second, so tasks posted up to that far ahead run
        // before the next dialog is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog bipa = ShadowDialog.getLatestDialog();
        assertFalse(gdpr.isShowing());
        bipa.findViewById(R.id.agree_check_box).performClick();
        bipa.findViewById(R.id.agree_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(bipa.isShowing());
        // Only once both dialogs are agreed is the room's Flutter page added under this tag.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("MAGIC_AVATAR_FRAGMENT") instanceof FlutterFragment);
    }

    @Test
    public void theTilesThatOpenByLinkOpenTheirRoomsOrThePicker() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo-repair intro was seen before, so its tile takes its link too.
        PreferenceHelper.setEditPagePhotoRepairIntroShown(true);
        LauncherAIPanelActivity panel = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup().get();
        Fragment page = panel.getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        // Face swap, retake, image to video, group photo: the panel's ymk://action/... links.
        Object[][] tiles = {
                {13L, FaceSwapActivity.class}, {18L, AiRetakeActivity.class},
                {20L, ImageToVideoActivity.class}, {29L, AiGroupPhotoActivity.class},
                // Enhance, lighting, removal, expansion, expression: ymk://action/pickphoto/... opens the picker.
                {8L, LibraryPickerActivity.class}, {15L, LibraryPickerActivity.class}, {16L, LibraryPickerActivity.class},
                {17L, LibraryPickerActivity.class}, {19L, LibraryPickerActivity.class},
                {24L, AiPhotoRepairPickerActivity.class}};
        // All taps go to the same panel and engine. Each pass consumes one started intent, so
        // every row is checked against what its own tap started.
        for (Object[] tile : tiles) {
            new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                    "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap",
                    PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec())
                    .send(new ArrayList<>(Arrays.asList(tile[0], 0L)), reply -> {});
            Intent next = shadowOf(panel).getNextStartedActivity();
            assertEquals("tile " + tile[0], ((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
        }
    }
}
