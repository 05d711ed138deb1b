/*
 * A Robolectric test for the replace room, started from the intent IntentLauncher.startAiReplace
 * builds, on a 64x48 bitmap under ViewEngine id -14. The room commits its page only after the
 * photo has been saved, so the test polls for the fragment before it sends anything. The dart
 * helper sends Pigeon calls on the page's cached engine and returns the first reply. The test
 * checks the source image, that the user is on the free plan, that the history call opens the
 * AI_REPLACE tab of HistoryPageActivity, and that onSave reopens the editor. @After clears the Rx
 * hooks and the init future.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.multilayer.IntentLauncher;

import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAIReplace;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.HistoryPageHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiReplaceActivityTest {

    @After
    public void resetSchedulers() throws Exception {
        // Puts back the default Rx schedulers replaced by the test.
        RxJavaPlugins.reset();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiReplaceActivity room, String method, Object... args) {
        // Returns null until the room has committed the page, so call this only after the polling
        // loop has found the fragment.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_REPLACE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AIReplaceApi." + method, PigeonAIReplace.AIReplaceApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        ShadowLooper.idleMainLooper();
        // Throws if no reply arrived, because get(0) is called on the list without checking it.
        return (List<?>) replies.get(0);
    }

    @Test
    public void afterInitThePageGetsThePhotoAndTheFreePlanAndItsSaveGoesToTheEditor() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The io scheduler runs inline, but the page still appears only after the polling loop
        // below.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Builds the room's intent on the plain activity; it is read back next with
        // getNextStartedActivity.
        IntentLauncher.startAiReplace(from, AIHelper.EntrySource.launcher_tile, -14L);
        AiReplaceActivity room = Robolectric.buildActivity(AiReplaceActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The photo is saved for the page on a worker thread, then the page opens.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("AI_REPLACE_FRAGMENT") == null; i++) {
            // Up to 100 rounds of 50 ms (about 5 s): the sleep gives the saving thread real time,
            // and the idle runs the fragment commit it posts to the main thread.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails here if the page did not appear within the polling budget.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_REPLACE_FRAGMENT") instanceof FlutterFragment);

        assertEquals(64, BitmapFactory.decodeFile((String) dart(room, "sourceImage").get(0)).getWidth());
        // The reply list holds the plan name; a user with no subscription gets "free".
        assertEquals(Arrays.asList((Object) "free"), dart(room, "getCurrentPlan"));

        // The history button opens the replace tab of the history.
        dart(room, "openHistoryPage", "");
        // The empty string sent with openHistoryPage is the call's single argument.
        Intent history = shadowOf(room).getNextStartedActivity();
        assertEquals(HistoryPageActivity.class.getName(), history.getComponent().getClassName());
        // The tab is a serializable enum extra that decides which history list opens first.
        assertEquals(HistoryPageHelper.HistoryPageTab.AI_REPLACE, history.getSerializableExtra("EXTRA_INIT_TAB"));

        dart(room, "onSave", "/sdcard/result.jpg");
        // The history intent was already taken off the queue, so this is the editor started by
        // onSave.
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // The Pair holds the tool type and the page's result path exactly as sent.
        assertEquals(new Pair<>("TYPE_AI_REPLACE", "/sdcard/result.jpg"), editor.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertTrue(room.isFinishing());
    }
}
