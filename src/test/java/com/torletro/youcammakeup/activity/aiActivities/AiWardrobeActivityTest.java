/*
 * Drives the wardrobe screen end to end on Robolectric. The test stores a 64×48 bitmap in the view
 * engine under id -5, starts the screen through IntentLauncher from a bare activity, waits for its
 * Flutter page, and then plays the page's Dart side over the Pigeon channel. The page's source
 * photo must decode back to the same width. Its save must open EditViewActivity with the clothing
 * setting and result path extras while the wardrobe finishes. The after-hook undoes the
 * process-wide scheduler hooks and the init future the test sets.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiWardrobeActivityTest {

    @After
    public void resetSchedulers() throws Exception {
        // The io and computation handlers are static and process-wide; left in place, they would
        // keep later tests' Rx work on the calling thread.
        RxJavaPlugins.reset();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiWardrobeActivity room, String method, Object... args) {
        // The screen registers its page under this tag, and the page's arguments hold the id of
        // the cached Flutter engine whose Dart executor carries the message.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("CLOTHING_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        // The channel name is the Pigeon prefix plus the method, with the API's own codec. With no
        // arguments the message is null; otherwise the arguments go as a list, the way the
        // generated Dart side encodes them.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AiClothingApi." + method, PigeonAIClothing.AiClothingApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // The host's handler replies through the main looper, so the looper must be idled before
        // the reply is read; if no reply came, get(0) throws.
        ShadowLooper.idleMainLooper();
        return (List<?>) replies.get(0);
    }

    @Test
    public void thePageOnTheWardrobeEngineGetsThePhotoAndItsSaveGoesToTheEditor() throws Exception {
        // Mounted external storage lets the screen write its photo file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Trampoline makes Rx io and computation work run on the subscribing thread instead of a
        // pool.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The app server's init has answered (its stand-in: a done future).
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // The editor leaves its photo under -5 and opens the wardrobe on it.
        ViewEngine.getInstance().putImageBuffer(-5L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // A throwaway activity acts as the caller, so the launch intent can be read back from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startWardrobeActivityDefaultId(from, AIHelper.EntrySource.photo_edit, "");
        AiWardrobeActivity room = Robolectric.buildActivity(AiWardrobeActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // The photo is saved for the page on a worker thread, then the page opens.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("CLOTHING_FRAGMENT") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("CLOTHING_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);
        // The engine id prefix shows the page runs on the wardrobe's own cached engine.
        assertTrue(page.getArguments().getString("cached_engine_id").startsWith("aiWardrobeMain"));

        // The reply's first element is a file path; a decoded width of 64 shows the file holds the
        // bitmap stored under -5.
        assertEquals(64, BitmapFactory.decodeFile((String) dart(room, "sourceImage").get(0)).getWidth());
        // The save gets a result path and an empty map as its second argument.
        dart(room, "onSave", "/sdcard/result.jpg", new HashMap<String, Object>());
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getSerializableExtra("AI_CLOTHING_SETTING"));
        assertNotNull(editor.getSerializableExtra("RESULT_IMAGE_PATH"));
        // The wardrobe finishes once it has handed the result to the editor.
        assertTrue(room.isFinishing());
    }
}
