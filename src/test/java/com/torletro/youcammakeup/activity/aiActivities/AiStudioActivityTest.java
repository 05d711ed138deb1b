/*
 * Tests that the AI studio tile opens the studio room and that, once the user agrees to the GDPR
 * dialog and then the bipa dialog, the room shows its Flutter page on a studio engine. It also
 * checks that the page's back message finishes the room. reset runs both before and after the
 * test, clearing both consents and the init future. The test sets the init future to a completed
 * one, so the room's wait on the init ends at once.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.flutter.PigeonAIAvatar;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.concurrent.TimeUnit;

import w.utility.GDPRUtils;

import org.junit.After;
import org.junit.Before;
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
// The privacy dialog's first-launch state is static (GDPRUtils): a sandbox of its own, where the
// user has agreed to neither consent yet, as after each test here.
@Config(instrumentedPackages = "w.utility")
public class AiStudioActivityTest {

    /**
     * Running both before and after leaves the static consent state as the config comment
     * describes, for this test and for anything that runs later in the sandbox.
     */
    @Before
    @After
    public void reset() {
        GDPRUtils.setGdprAgreed(false);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void theStudioTileOpensThePageOnTheStudiosEntryAfterTheConsentsAndItsBackLeaves() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage permissions are granted and the init future is set to one already done with a
        // host name, so no permission request or server wait stands before the consents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startAiStudioDefault(launcher, MagicAvatarHelper.AiAvatarEntrySource.launcher_tile);
        AiStudioActivity room = Robolectric.buildActivity(AiStudioActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // One idle runs the room's posted work, which brings up the GDPR dialog first.
        ShadowLooper.idleMainLooper();

        // Ticking collection and pressing agree dismisses the GDPR dialog only after the 500 ms
        // that the idle below advances; after that, the bipa dialog is the latest one.
        Dialog gdpr = ShadowDialog.getLatestDialog();
        gdpr.findViewById(R.id.check_collection).performClick();
        gdpr.findViewById(R.id.agree_btn).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Dialog bipa = ShadowDialog.getLatestDialog();
        bipa.findViewById(R.id.agree_check_box).performClick();
        bipa.findViewById(R.id.agree_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The page is looked up by its fragment tag, and its cached engine id has to start with
        // AI_STUDIO_ENGINE.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("MAGIC_AVATAR_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);
        String engine = page.getArguments().getString("cached_engine_id");
        assertTrue(engine.startsWith("AI_STUDIO_ENGINE"));

        // The page's back leaves the studio, opened from its launcher tile.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(engine).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIAvatarEventCallbackApi.onBack",
                PigeonAIAvatar.AIAvatarHostApi.getCodec()).send(null, reply -> { });
        // onBack is sent with no arguments and handled once the main looper idles; the room,
        // opened from its launcher tile, is then finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
    }
}
