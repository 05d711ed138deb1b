/*
 * Checks AiEnhanceActivity under Robolectric in four situations. It waits on a server init that
 * cannot be reached, it opens with no network, it opens after init has answered, and its page
 * calls cancel. The first test clears the init future so the real fetch runs, waits up to 120 s
 * for it to fail, and expects the room to close its busy dialog and finish with no enhancer or
 * page. The offline test reads the room's error dialog and presses OK. The others open the room
 * through openRoomAfterInit and call the page's host API through dart, which finds the engine
 * through the room's enhancer.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import app.channel.BasicMessageChannel;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.torletro.youcammakeup.flutter.PigeonAIEnhance;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;

import w.dialogs.BusyIndicatorDialog;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiEnhanceActivityTest {

    @After
    public void resetSchedulers() {
        // Puts RxJava's schedulers back and clears the init future set by openRoomAfterInit.
        RxJavaPlugins.reset();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    @Test
    public void roomWithAPhotoOpensNoPageWhenTheServerCantBeReached() throws Exception {
        // An earlier test's init answer is forgotten, so the room asks the (stopped) server anew.
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // Only the io scheduler is made synchronous here; computation keeps its default.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The room's background steps run in turn, so the test sees where its chain ends.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The picker leaves a large photo under -13 and opens the room on it.
        ViewEngine.getInstance().putImageBuffer(-13L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiEnhanceActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.deeplink)
                .putExtra("SOURCE_IMAGE_ID", -13L);
        // The busy indicator is already showing when setup() returns, before init has settled.
        AiEnhanceActivity room = Robolectric.buildActivity(AiEnhanceActivity.class, intent).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BusyIndicatorDialog);

        // The room waits for the app server's init, which can't be reached here.
        ListenableFuture<String> init = NetworkTaskManagerProvider.getNetworkTaskManager().fetchToken();
        // Counts down once the init future settles, whether it succeeded or failed.
        CountDownLatch settled = new CountDownLatch(1);
        // directExecutor runs the countdown on whichever thread completes the future.
        init.addListener(settled::countDown, MoreExecutors.directExecutor());
        // Allows up to 120 s for the request to fail; false here means it never settled.
        assertTrue(settled.await(120, TimeUnit.SECONDS));
        // get() throwing ExecutionException confirms the init failed instead of answering.
        assertThrows(ExecutionException.class, init::get);
        // The room's reaction to the failure runs on the main looper, so it is drained before the
        // checks.
        ShadowLooper.idleMainLooper();

        // So it closes its busy indicator and leaves, with no enhancer and no page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(room.isFinishing());
        // No enhancer means the room stopped before creating one, so there is no engine to talk
        // to.
        assertNull(room.getEnhancer());
        assertNull(room.getSupportFragmentManager().findFragmentByTag("AI_ENHANCE_FRAGMENT"));
    }

    @Test
    public void offlineTheRoomSaysSoAndItsOkButtonLeaves() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The picker puts the picked photo's buffer under -13 too; the next photo there leaves it whole.
        ImageBufferWrapper editorPhoto = new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // The first wrapper is kept so the test can look at it after it is replaced.
        ViewEngine.getInstance().putImageBuffer(-13L, editorPhoto);
        ViewEngine.getInstance().putImageBuffer(-13L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // The replaced wrapper still reports width 64, so putting a new buffer under the same id
        // did not release the old one.
        assertEquals(64L, editorPhoto.getWidth());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiEnhanceActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.deeplink)
                .putExtra("SOURCE_IMAGE_ID", -13L);
        // The room is built offline; the dialog shown during setup is read without idling.
        AiEnhanceActivity room = Robolectric.buildActivity(AiEnhanceActivity.class, intent).setup().get();

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        // The dialog's text view holds the network_not_available string, resolved through the
        // room's resources.
        assertEquals(room.getString(R.string.network_not_available),
                ((TextView) error.findViewById(R.id.alertDialog_text)).getText().toString());
        // Clicking the positive button is what finishes the room.
        error.findViewById(R.id.alertDialog_buttonPositive).performClick();
        assertTrue(room.isFinishing());
    }

    /** Opens the room on a photo once the app server's init has answered (its stand-in: a done future). */
    private AiEnhanceActivity openRoomAfterInit(AIHelper.EntrySource entry) {
        // The same order as the other tests: storage, synchronous schedulers, a finished init
        // future, the photo under -13, then setup() and an idle.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        ViewEngine.getInstance().putImageBuffer(-13L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiEnhanceActivity.class)
                .putExtra("ENTRY_SOURCE", entry)
                .putExtra("SOURCE_IMAGE_ID", -13L);
        AiEnhanceActivity room = Robolectric.buildActivity(AiEnhanceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Callers get a room whose page should already be attached.
        return room;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiEnhanceActivity room, String method, Object... args) {
        // Collects the host's replies.
        List<Object> replies = new ArrayList<>();
        // Unlike the other files, the engine id comes from the room's enhancer, so this only works
        // after init has created one.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(room.getEnhancer().getEngineId()).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIEnhanceEventCallbackApi." + method,
                PigeonAIEnhance.AIEnhanceEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        ShadowLooper.idleMainLooper();
        // Null if no reply came during the single idle.
        return replies.isEmpty() ? null : (List<?>) replies.get(0);
    }

    @Test
    public void afterInitThePageOpensOnThePhotoAndIsToldThePlanIsFree() {
        AiEnhanceActivity room = openRoomAfterInit(AIHelper.EntrySource.deeplink);
        // After init the page exists under its tag as a FlutterFragment.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_ENHANCE_FRAGMENT") instanceof FlutterFragment);
        String path = (String) dart(room, "sourceImage").get(0);
        assertEquals(64, BitmapFactory.decodeFile(path).getWidth());
        // getCurrentPlan answers with a one-item list holding "free".
        assertEquals(Arrays.asList((Object) "free"), dart(room, "getCurrentPlan"));
    }

    @Test
    public void cancelLeavesTheRoom() {
        AiEnhanceActivity room = openRoomAfterInit(AIHelper.EntrySource.deeplink);
        // cancel takes no arguments, so null is sent.
        dart(room, "cancel");
        assertTrue(room.isFinishing());
    }
}
