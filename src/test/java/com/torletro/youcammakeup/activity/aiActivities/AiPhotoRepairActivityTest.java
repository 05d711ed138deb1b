/*
 * A Robolectric test for the photo repair room, opened on a 64x48 bitmap under ViewEngine id -14
 * with the launcher's extras. The test grants the privacy and face-data consents and the storage
 * permission so startup is not stopped by prompts. The dart helper finds the cached Flutter engine
 * through the page fragment's "cached_engine_id" argument and sends Pigeon calls as the page
 * would, idling the looper for the reply. The test checks the source image file, that the store
 * call opens IapStoreActivity, and that save reopens EditViewActivity with the result and the
 * setting. The consent flags are saved before being changed and written back in @After together
 * with the other process-wide state.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.lanmelor.BipaPreferences;
import app.permissions.PermissionRequest;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.IapStoreActivity;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.flutter.PigeonAIEnhance;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import w.utility.GDPRUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiPhotoRepairActivityTest {

    private boolean gdprAgreedBefore;
    /**
     * The BIPA preference as found before the test, with false when unset, restored the same way.
     */
    private boolean bipaAgreedBefore;

    @After
    public void resetState() {
        RxJavaPlugins.reset();
        // Releases the -14 buffer the test put into the ViewEngine singleton.
        ViewEngine.getInstance().releaseImage(-14L);
        // Restores the consent values the test recorded. If the test fails before recording them,
        // both fields still hold their default false.
        GDPRUtils.setGdprAgreed(gdprAgreedBefore);
        BipaPreferences.getPrefs().putBoolean("PREF_KEY_BIPA_AGREE", bipaAgreedBefore);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(Fragment page, String method, Object... args) {
        List<Object> replies = new ArrayList<>();
        // The engine id comes from the fragment's arguments under "cached_engine_id", so the
        // message goes to the engine this page was created on.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi." + method,
                PigeonAIEnhance.AIEnhanceEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // Replies are delivered through the main looper, which must be idled before replies is
        // read.
        ShadowLooper.idleMainLooper();
        // Gives the returned list, or null when the host sent no reply.
        return replies.isEmpty() ? null : (List<?>) replies.get(0);
    }

    @Test
    public void theRoomOpensItsPageOnThePhotoWhoseStoreAndSaveCallsAreTaken() {
        // Mounted storage and trampoline schedulers let the room save the photo to a file
        // synchronously during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // A user who has given the privacy and face-data consents before and let the app read the photos.
        gdprAgreedBefore = GDPRUtils.isAgreed();
        // Read before they are overwritten so resetState can restore them.
        bipaAgreedBefore = BipaPreferences.getPrefs().getBoolean("PREF_KEY_BIPA_AGREE", false);
        // With both consents set and the storage permission granted, the room can open its page
        // straight away instead of showing consent dialogs or a permission request.
        GDPRUtils.markAgreed();
        BipaPreferences.getPrefs().putBoolean("PREF_KEY_BIPA_AGREE", true);
        // Grants every storage permission the app asks for, so the room finds photo access already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        // The room is opened on a large photo kept under -14, with IntentLauncher.startPhotoRepair's extras.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // LAUNCH_PARAMS is put as an explicit null String, so the extra is present but holds no
        // value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiPhotoRepairActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("deeplink", "ymk://action/pickphoto/photo_repair")
                .putExtra("lobby_tab", YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch)
                .putExtra("LAUNCH_PARAMS", (String) null)
                .putExtra("SOURCE_IMAGE_ID", -14L);
        // setup() runs create through resume; the idle lets the page fragment be committed.
        AiPhotoRepairActivity room = Robolectric.buildActivity(AiPhotoRepairActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The room is still running, so it accepted these extras and did not close at startup.
        assertFalse(room.isFinishing());
        // The page is looked up by the tag the room commits it under.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("PHOTO_REPAIR_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);
        String path = (String) dart(page, "sourceImage").get(0);
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());

        // The page's store call opens the subscription store for the unpaid user.
        dart(page, "openIapPage", new HashMap<String, Object>());
        // The user has not paid, so the store call has to start the subscription store; this is
        // the intent it started.
        Intent store = shadowOf(room).getNextStartedActivity();
        assertEquals(IapStoreActivity.class.getName(), store.getComponent().getClassName());

        // The save call passes the source path back as the result path, with an empty settings
        // map.
        dart(page, "save", path, new HashMap<String, Object>());
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        // The editor reads the tool's type and the result's path and the room's setting.
        assertEquals(new kotlin.Pair<>("TYPE_PHOTO_REPAIR", path), next.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertNotNull(next.getSerializableExtra("PHOTO_REPAIR_SETTING"));
        // The room closes itself once it has handed the result to the editor.
        assertTrue(room.isFinishing());
    }
}
