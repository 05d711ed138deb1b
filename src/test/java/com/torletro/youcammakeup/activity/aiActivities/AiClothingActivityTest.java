/*
 * Drives AiClothingActivity under Robolectric from a history entry on a 64x48 photo held under -5.
 * It checks that the Flutter page receives that photo as a file, and that the credits toast clears
 * itself after two seconds. It also checks that onSave starts EditViewActivity with the tool type,
 * the result path and a clothing setting. dart talks to the page's AiClothingApi channel and polls
 * for replies that arrive late. resetState restores the schedulers, the photo slot and the init
 * future after each test.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAIClothing;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiClothingActivityTest {

    @After
    public void resetState() {
        RxJavaPlugins.reset();
        // Frees the photo the test put in the shared ViewEngine.
        ViewEngine.getInstance().releaseImage(-5L);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(Fragment page, String method, Object... args) {
        // Holds whatever the host answers; it stays empty until a reply is delivered.
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AiClothingApi." + method,
                PigeonAIClothing.AiClothingApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // The first idle delivers replies the host answers on the main thread.
        ShadowLooper.idleMainLooper();
        // A reply made on another thread is polled for: up to 100 rounds of 100 ms, about 10 s,
        // idling the main looper after each sleep so it can be delivered.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            // An interrupt is turned into a test failure rather than ignored.
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            ShadowLooper.idleMainLooper();
        }
        // Null if nothing came within the wait; otherwise the first reply list.
        return replies.isEmpty() ? null : (List<?>) replies.get(0);
    }

    @Test
    public void fromTheHistoryTheRoomOpensOnThePhotoAndItsSaveGoesToThePhotoEditor() {
        // Storage state, schedulers and the init future are all set before the activity is built,
        // because setup() runs onCreate at once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // The history page opens the room on the photo it left under -5.
        ViewEngine.getInstance().putImageBuffer(-5L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // Only the entry source, the photo id and an explicit null deeplink are passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiClothingActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.history)
                .putExtra("SOURCE_IMAGE_ID", -5L)
                .putExtra("deeplink", (String) null);
        AiClothingActivity room = Robolectric.buildActivity(AiClothingActivity.class, intent).setup().get();
        // Runs what the activity posted during setup, so the page is attached before it is looked
        // up.
        ShadowLooper.idleMainLooper();

        assertFalse(room.isFinishing());
        // The room adds its Flutter page under this tag.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("CLOTHING_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);
        String path = (String) dart(page, "sourceImage").get(0);
        // Decoding the file and reading width 64 ties it to the bitmap under -5.
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());

        // The credits toast closes after 2 s and its reward is marked shown, so the next one can come.
        room.getCreditViewModel().postBuyCreditDialog(5, null);
        // Advances the main looper clock by 2 s, so delayed dismiss work runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Null dialog data after the wait means the toast was cleared.
        assertNull(room.getCreditViewModel().getDialogData().getValue());

        // The style entry is what the room turns into the setting checked below.
        Map<String, Object> params = new HashMap<>();
        params.put("style", "style-1");
        dart(page, "onSave", path, params);
        // The next started activity is the one onSave launched.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        // The editor reads the tool's type and the result's path and the room's setting.
        assertEquals(new kotlin.Pair<>("TYPE_AI_CLOTHING", path), next.getSerializableExtra("RESULT_IMAGE_PATH"));
        // Only checked for presence, as the setting's contents depend on the params.
        assertNotNull(next.getSerializableExtra("AI_CLOTHING_SETTING"));
        assertTrue(room.isFinishing());
    }
}
