/*
 * A Robolectric test that opens the lighting room with the photo editor's extras on a 64x48 bitmap
 * registered in ViewEngine under -5. It then acts as the Flutter page by sending Pigeon messages
 * on the room's cached engine. The dart helper sends each page call and idles the main looper so
 * the host's handler runs and replies. The test checks that the page receives a readable copy of
 * the photo, and that cancel reopens EditViewActivity with the back target carried through. The Rx
 * scheduler hooks, the image buffer and the init future are process-wide, so the test sets them
 * and @After clears them.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import app.channel.BasicMessageChannel;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAIEnhance;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.AiLightingEnhanceHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiLightingActivityTest {

    @After
    public void resetState() {
        // Drops the trampoline handlers the test installed, so later tests in the same JVM get the
        // normal io and computation schedulers again.
        RxJavaPlugins.reset();
        // Frees the -5 buffer in the ViewEngine singleton; otherwise the bitmap would stay
        // registered for any later test that uses the same id.
        ViewEngine.getInstance().releaseImage(-5L);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiLightingActivity room, String method, Object... args) {
        // The reply callback passed to send adds here; it is only read after the looper has been
        // idled.
        List<Object> replies = new ArrayList<>();
        // The engine is found in FlutterEngineCache by the id the room's enhancer exposes, so the
        // message reaches the handlers the room registered there. The channel name is the Pigeon
        // prefix plus the method, e.g. "...AIEnhanceEventCallbackApi.sourceImage". A call with no
        // arguments sends null rather than an empty list.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(room.getEnhancer().getEngineId()).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi." + method,
                PigeonAIEnhance.AIEnhanceEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // Under Robolectric the handler and its reply are posted to the paused main looper, so
        // nothing arrives in replies until it is idled.
        ShadowLooper.idleMainLooper();
        // A Pigeon reply is a list whose first element is the returned value; null here means the
        // host gave no reply.
        return replies.isEmpty() ? null : (List<?>) replies.get(0);
    }

    @Test
    public void fromTheBeautyAgentsEditorTheRoomOpensOnThePhotoAndItsCancelGoesBackThere() {
        // A mounted external storage lets the room write the source image out as a file for the
        // page.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Trampoline runs scheduled work on the calling thread, so the room's background steps
        // finish inside setup and the looper idles instead of racing the asserts.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // The photo editor, opened by the beauty agent, opens the room on its photo.
        ViewEngine.getInstance().putImageBuffer(-5L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiLightingActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.photo_edit)
                .putExtra("SOURCE_IMAGE_ID", -5L)
                .putExtra("naviBackTarget", "beautyAgent");
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // the fragment transaction and other work posted during startup.
        AiLightingActivity room = Robolectric.buildActivity(AiLightingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertTrue(room.getEnhancer() instanceof AiLightingEnhanceHelper);
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_ENHANCE_FRAGMENT") instanceof FlutterFragment);
        // The first element of the sourceImage reply is a file path; decoding it and getting width
        // 64 proves the file came from the registered 64x48 bitmap.
        String path = (String) dart(room, "sourceImage").get(0);
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());

        // The page's cancel reopens the editor with the lighting cancel marker, back to the agent.
        dart(room, "cancel");
        // Returns the most recent intent the room started and removes it from the shadow's queue.
        Intent next = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("TYPE_AI_LIGHTING", next.getStringExtra("RESULT_CANCELLED_TYPE"));
        assertEquals("beautyAgent", next.getStringExtra("naviBackTarget"));
        // isFinishing is true once the room called finish() after starting the editor.
        assertTrue(room.isFinishing());
    }
}
