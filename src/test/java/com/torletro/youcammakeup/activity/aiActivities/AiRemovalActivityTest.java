/*
 * A Robolectric test for the removal room, started from the intent IntentLauncher.startAiRemoval
 * builds on a plain activity. The photo is a 64x48 bitmap registered under ViewEngine id -14. The
 * dart helper looks up the page fragment, sends Pigeon calls on its cached engine and returns the
 * first reply after idling the looper. The test checks the photo file the page gets and the model
 * download dialog shown when the model is missing. It also checks that notifyImageReady starts
 * EditViewActivity and that the room frees the -14 buffer itself.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import kotlin.Pair;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.multilayer.IntentLauncher;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.flutter.PigeonAiRemoval;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.ModelDownloadDialog;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiRemovalActivityTest {

    @After
    public void resetSchedulers() {
        // Only the Rx hooks are reset here. The test expects the room to release the -14 buffer
        // itself, so @After does not release it.
        RxJavaPlugins.reset();
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiRemovalActivity room, String method, Object... args) {
        // The fragment is looked up on every call so the engine id is read from the page that is
        // attached at that moment.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_REMOVAL_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AiRemovalApi." + method, PigeonAiRemoval.AiRemovalApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        ShadowLooper.idleMainLooper();
        // Unlike the nullable helpers in the other tests, this one assumes a reply arrived; an
        // empty list makes get(0) throw.
        return (List<?>) replies.get(0);
    }

    @Test
    public void thePageGetsThePhotoAsksForTheModelAndItsResultGoesToTheEditor() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the io scheduler is made synchronous, which is enough for the room to write the
        // photo file during setup.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // A plain activity acts as the launching screen, so the intent built by IntentLauncher can
        // be captured and used to start the room.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The final null is passed as the launcher's last argument; entry source and image id are
        // the same as in the other tests.
        IntentLauncher.startAiRemoval(from, AIHelper.EntrySource.launcher_tile, -14L, null);
        // Starting the room from the captured intent keeps the test on the launcher's real extras
        // instead of extras written by hand.
        AiRemovalActivity room = Robolectric.buildActivity(AiRemovalActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_REMOVAL_FRAGMENT") instanceof FlutterFragment);

        // The page gets the photo as a file.
        assertEquals(64, BitmapFactory.decodeFile((String) dart(room, "getImagePath").get(0)).getWidth());
        // Without the removal model the page can't run yet: the room offers its download.
        assertEquals(Arrays.asList((Object) false), dart(room, "isUiAvailable"));
        // The dialog is found by the tag the room shows it under, its class name; finding one
        // proves the missing model triggered the offer.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag(ModelDownloadDialog.class.getName()) instanceof ModelDownloadDialog);

        // The page's finished image goes to the photo editor; the picked photo's buffer is freed.
        dart(room, "notifyImageReady", "/sdcard/result.jpg");
        // The result path given by the page is the one that reaches the editor; the file does not
        // need to exist for this hand-off.
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(new Pair<>("TYPE_AI_REMOVAL", "/sdcard/result.jpg"), editor.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertTrue(room.isFinishing());
        // A null buffer proves the room released the picked photo after handing the result on.
        assertNull(ViewEngine.getInstance().getImageBuffer(-14L));
    }
}
