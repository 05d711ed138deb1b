/*
 * Drives AiExpressionActivity under Robolectric from the launcher tile on a photo under -5, then
 * presses back. It expects the Flutter page to be attached, the room to finish, and the photo to
 * be gone from ViewEngine. resetState restores the schedulers, the photo slot and the init future.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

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
public class AiExpressionActivityTest {

    @After
    public void resetState() {
        // Puts back RxJava's default schedulers.
        RxJavaPlugins.reset();
        // Frees -5 for the case where the test fails before the room lets it go.
        ViewEngine.getInstance().releaseImage(-5L);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    @Test
    public void theRoomOpensItsPageOnThePhotoAndBackLeavesItAndLetsThePhotoGo() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both schedulers run in place, so setup() finishes the room's preparation.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // IntentLauncher.startAiExpressionDefault opens the room on the photo under -5.
        ViewEngine.getInstance().putImageBuffer(-5L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // launcher_tile as entry source with the photo under -5.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiExpressionActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("SOURCE_IMAGE_ID", -5L);
        AiExpressionActivity room = Robolectric.buildActivity(AiExpressionActivity.class, intent).setup().get();
        // Runs posted work so the page is attached.
        ShadowLooper.idleMainLooper();

        assertFalse(room.isFinishing());
        // The page is looked up by the tag the room uses.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("EXPRESSION_FRAGMENT") instanceof FlutterFragment);

        // Back, once the busy indicator's throttle has passed, goes to the page, which has no route
        // left to pop: the room closes and lets its photo go.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Presses back only after the one-second advance above.
        room.onBackPressed();
        // Lets the back handling posted to the main looper finish before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
        // A null buffer under -5 shows the room released its photo on leaving.
        assertNull(ViewEngine.getInstance().getImageBuffer(-5L));
    }
}
