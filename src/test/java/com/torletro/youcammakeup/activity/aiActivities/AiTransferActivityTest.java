/*
 * Tests the AI transfer room's retake and save paths. Retake opens the web image search when cloud
 * settings turn it on, or else the transfer picker, and the photo that comes back reopens the room
 * on it; save hands the result to the photo editor. openRoom builds the room from a host activity
 * on a 64 x 48 bitmap under image id -14, with IO work run on the calling thread and the init
 * future already done, then polls until the page fragment exists. dart sends one pigeon message to
 * the page's host over the page's cached engine, and resetSchedulers undoes the scheduler override
 * and the init future after each test.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.multilayer.IntentLauncher;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.AiTransferPickerActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAITransfer;
import com.torletro.youcammakeup.flutter.PigeonBingSearch;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.CloudSettingUtils;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiTransferActivityTest {

    @After
    public void resetSchedulers() {
        // Without this reset, the trampoline IO scheduler that openRoom installs would stay in
        // effect for later tests in the same process.
        RxJavaPlugins.reset();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does. */
    private static void dart(AiTransferActivity room, String method, Object... args) {
        // This throws if the page fragment is not there yet, so it is only used on a room whose
        // page a poll has already found.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT");
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AiTransferApi." + method, PigeonAITransfer.AiTransferApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), reply -> { });
        // A call with no arguments is sent as a null message, not as an empty list. The reply is
        // dropped, so tests check started intents and finishing state after this idle lets the
        // handler run.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withTheWebSearchOnARetakeSearchesAndTheChosenPhotoReopensTheRoom() throws Exception {
        // The app's cloud settings turn the web image search on.
        CloudSettingUtils.INSTANCE.getCloudSettingPrefs().edit().putString("CLOUD_SETTINGS_RESPONSE",
                "{\"result\":[{\"id\":\"ymk_android_bing_condition\",\"payload\":\"{\\\"enable\\\":\\\"true\\\"}\"}]}").commit();
        // The finally block removes the cloud setting even when an assert fails, so the search
        // stays off for other tests.
        try {
            AiTransferActivity room = openRoom();
            // With the search turned on, retake starts the search page for a result instead of the
            // picker.
            dart(room, "onRetake");
            Intent search = shadowOf(room).getNextStartedActivityForResult().intent;
            assertEquals(BingSearchActivity.class.getName(), search.getComponent().getClassName());
            // The search page is built from the exact intent the room started, so it receives the
            // room's extras.
            BingSearchActivity searchPage = Robolectric.buildActivity(BingSearchActivity.class, search).setup().get();
            ShadowLooper.idleMainLooper();

            // The search page's use of a photo hands its file back to the room, which reopens on it.
            File photo = File.createTempFile("found", ".png");
            // A real 32 x 24 PNG is written to disk; its 32 px width identifies it when the
            // reopened room's buffer is checked below.
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Fragment page = searchPage.getSupportFragmentManager().findFragmentByTag("BING_SEARCH_FRAGMENT");
            // onUse takes five values and the file path comes first; the other four are fixed by
            // the test and not checked.
            new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                    "dev.flutter.pigeon.pf_flutter_common.BingSearchEventCallbackApi.onUse",
                    PigeonBingSearch.BingSearchEventCallbackApi.getCodec())
                    .send(new ArrayList<>(Arrays.asList(photo.getPath(), null, true, "", null)), reply -> { });
            ShadowLooper.idleMainLooper();
            // The search page answers RESULT_OK and finishes, and the room, given that result,
            // starts a new instance of itself and finishes this one.
            assertEquals(Activity.RESULT_OK, shadowOf(searchPage).getResultCode());
            assertTrue(searchPage.isFinishing());
            Intent reopened = shadowOf(room).getNextStartedActivity();
            assertEquals(AiTransferActivity.class.getName(), reopened.getComponent().getClassName());
            // The reopened intent names the buffer that now holds the 32-px-wide PNG; if the extra
            // were absent it would read as 0, an id the test never fills.
            assertEquals(32L, ViewEngine.getInstance().getImageBuffer(reopened.getLongExtra("SOURCE_IMAGE_ID", 0L)).getWidth());
            assertTrue(room.isFinishing());
        } finally {
            CloudSettingUtils.INSTANCE.getCloudSettingPrefs().edit().remove("CLOUD_SETTINGS_RESPONSE").commit();
        }
    }

    /** Opens the room from the launcher tile on a 64 x 48 photo and waits for its page. */
    private static AiTransferActivity openRoom() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Trampoline runs IO-scheduled work at once on the subscribing thread, so that work
        // finishes within the test's own steps.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // The picker leaves the photo under -14 and opens the room on it.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // The plain activity plays the picker: startAiTransfer names -14 as the source image, and
        // the -1 and the empty string are fixed values.
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startAiTransfer(picker, AIHelper.EntrySource.launcher_tile, -14L, -1L, "");
        AiTransferActivity room = Robolectric.buildActivity(AiTransferActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        // The photo's faces are looked for on the beautifier's own thread, then the page opens.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") == null; i++) {
            // Polls up to 100 rounds of a 50 ms sleep plus a looper idle, about 5 s in all,
            // because the face search runs off the main thread; the assert below fails if the page
            // never appeared.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") instanceof FlutterFragment);
        return room;
    }

    @Test
    public void aRetakeReopensTheRoomOnTheNewPhotoAndASaveHandsTheResultToTheEditor() throws Exception {
        AiTransferActivity room = openRoom();
        // Retake opens the picker for a new photo; the photo it hands back under -5 reopens the room.
        dart(room, "onRetake");
        // The picker is started for a result and marked re_pick, so its answer comes back to this
        // room.
        Intent repick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(AiTransferPickerActivity.class.getName(), repick.getComponent().getClassName());
        assertTrue(repick.getBooleanExtra("re_pick", false));
        // The new photo is put under -5 before the result arrives. The result's data is null, so
        // the room does not take -5 from the result intent.
        ViewEngine.getInstance().putImageBuffer(-5L,
                new ImageBufferWrapper(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        // Delivers RESULT_OK for the picker's intent; the room answers by starting itself on -5
        // and finishing this instance.
        shadowOf(room).receiveResult(repick, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Intent reopened = shadowOf(room).getNextStartedActivity();
        assertEquals(AiTransferActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(-5L, reopened.getLongExtra("SOURCE_IMAGE_ID", 0L));
        assertTrue(room.isFinishing());
        // After the reopen, -5 still holds the 32-wide bitmap, so the handover neither released
        // nor replaced it.
        assertEquals(32L, ViewEngine.getInstance().getImageBuffer(-5L).getWidth());

        // The reopened room's save hands the result and the transfer's setting to the photo editor.
        AiTransferActivity second = Robolectric.buildActivity(AiTransferActivity.class, reopened).setup().get();
        // The second room searches the new photo for faces as well, so the same poll as in
        // openRoom is needed before dart can find its page.
        for (int i = 0; i < 100 && second.getSupportFragmentManager().findFragmentByTag("AI_TRANSFER_FRAGMENT") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The save sends the result path, a flag and an empty map; the room then starts the editor
        // with the transfer setting and a result path, and finishes.
        dart(second, "onSaveImage", "/sdcard/result.jpg", true, new HashMap<String, Object>());
        Intent editor = shadowOf(second).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra("AI_TRANSFER_SETTING"));
        assertNotNull(editor.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertTrue(second.isFinishing());
    }
}
