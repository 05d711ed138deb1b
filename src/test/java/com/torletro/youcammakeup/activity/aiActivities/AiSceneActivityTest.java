/*
 * A Robolectric test for the scene room. openRoom starts the room from IntentLauncher.startAiScene
 * on a 64x48 bitmap under ViewEngine id -14. It then clicks through the GDPR and BIPA dialogs and
 * waits until the Flutter page fragment is committed. One test polls sourceImage until the room
 * has saved the photo, then sends onSave and checks the editor intent. The other sends
 * openSignInPage and checks that the sign-up sheet appears and that cancelling it replies false.
 * Consent state, the Rx hooks and the init future are cleared both before and after each test, so
 * each test starts with no consent given.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.renvivel.signup.BottomSheetSignUpFragment;
import com.torletro.youcammakeup.flutter.PigeonAIImageToVideo;
import com.torletro.youcammakeup.flutter.PigeonAIScene;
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
public class AiSceneActivityTest {

    /**
     * Running the same reset before each test as well as after it means the consent dialogs always
     * start unanswered.
     */
    @Before
    @After
    public void reset() {
        // Clearing the GDPR flag makes the room show the privacy dialog again in every test.
        GDPRUtils.setGdprAgreed(false);
        RxJavaPlugins.reset();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // The key is removed rather than set to false, so the preference reads as never answered;
        // commit writes it at once.
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the reply. */
    private static List<?> dart(AiSceneActivity room, String method, Object... args) {
        // Returns null until the page is committed; the tests call this only after openRoom has
        // seen the fragment.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_SCENE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.AISceneEventCallbackApi." + method, PigeonAIScene.AISceneEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        ShadowLooper.idleMainLooper();
        // Assumes a reply was sent; get(0) throws on an empty list.
        return (List<?>) replies.get(0);
    }

    /** The scene room on a photo, as the launcher starts it, past its privacy consents (ticked, then agreed). */
    private static AiSceneActivity openRoom() throws Exception {
        // Storage, io scheduler, permission and init are all set up before the room starts,
        // because the room reads them during startup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The user let the app read the photos before; the app server's init has answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        // The photo must be registered before startAiScene so the room finds it under -14.
        ViewEngine.getInstance().putImageBuffer(-14L,
                new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        // A plain activity only serves as the launcher, so its started intent can be captured and
        // used to start the room.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startAiScene(from, AIHelper.EntrySource.launcher_tile, -14L, null);
        AiSceneActivity room = Robolectric.buildActivity(AiSceneActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // It asks for the privacy consents first (ticked, then agreed); then its page opens.
        Dialog gdpr = null;
        // Polls for up to 100 steps of 20 ms of looper time, about 2 s, because the privacy dialog
        // is shown through delayed main-thread posts.
        for (int i = 0; i < 100 && (gdpr == null || !gdpr.isShowing()); i++) {
            // Idling with a duration advances Robolectric's clock, so delayed posts run as well.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            gdpr = ShadowDialog.getLatestDialog();
        }
        // Fails if the privacy dialog never appeared, or if gdpr is still null when the loop ends.
        assertTrue(gdpr.isShowing());
        // The collection box is ticked before agree is pressed, because agree acts on the ticked
        // state.
        gdpr.findViewById(R.id.check_collection).performClick();
        gdpr.findViewById(R.id.agree_btn).performClick();
        // Gives the dismissal and the next dialog 500 ms of looper time before the face-data
        // dialog is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The latest dialog is now the face-data one; it too is ticked first and then agreed.
        Dialog bipa = ShadowDialog.getLatestDialog();
        bipa.findViewById(R.id.agree_check_box).performClick();
        bipa.findViewById(R.id.agree_btn).performClick();
        // Up to 100 rounds of 50 ms: the sleep gives the saving thread real time, and the idle
        // runs the fragment commit it posts.
        for (int i = 0; i < 100 && room.getSupportFragmentManager().findFragmentByTag("AI_SCENE_FRAGMENT") == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the page was not committed within the polling budget.
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("AI_SCENE_FRAGMENT") instanceof FlutterFragment);
        return room;
    }

    @Test
    public void afterTheConsentsThePageGetsThePhotoAndItsSaveGoesToTheEditor() throws Exception {
        AiSceneActivity room = openRoom();
        // The room saves the photo off the main thread and answers null until then: the page asks again.
        Object source = dart(room, "sourceImage").get(0);
        // Up to 100 retries 50 ms apart, about 5 s; the first non-null reply is the saved photo's
        // path.
        for (int i = 0; i < 100 && source == null; i++) {
            Thread.sleep(50);
            source = dart(room, "sourceImage").get(0);
        }
        // Width 64 proves the file was written from the registered bitmap.
        assertEquals(64, BitmapFactory.decodeFile((String) source).getWidth());
        // onSave sends the result path together with an empty settings map.
        dart(room, "onSave", "/sdcard/result.jpg", new HashMap<String, Object>());
        Intent editor = shadowOf(room).getNextStartedActivity();
        assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
        // Only the presence of the setting and result extras is checked, not their values.
        assertNotNull(editor.getSerializableExtra("AI_SCENE_SETTING"));
        assertNotNull(editor.getSerializableExtra("RESULT_IMAGE_PATH"));
        assertTrue(room.isFinishing());
    }

    @Test
    public void thePagesSignInShowsTheSignUpSheetAndAClosedSheetAnswersNotSignedIn() throws Exception {
        // openRoom leaves the room with its page committed and the consents given.
        AiSceneActivity room = openRoom();
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_SCENE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        // The sign-in call is sent on the "ImageToVideoCallbackApi.openSignInPage" channel of the
        // scene page's engine, encoded with ImageToVideoHostApi's codec.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.ImageToVideoCallbackApi.openSignInPage", PigeonAIImageToVideo.ImageToVideoHostApi.getCodec())
                .send(null, replies::add);
        // Idling runs the handler, which shows the sign-up sheet.
        ShadowLooper.idleMainLooper();
        BottomSheetSignUpFragment sheet = null;
        // Scans every attached fragment for the sheet; if there are several, the last one found is
        // kept.
        for (Fragment shown : room.getSupportFragmentManager().getFragments()) {
            if (shown instanceof BottomSheetSignUpFragment) {
                sheet = (BottomSheetSignUpFragment) shown;
            }
        }
        assertNotNull(sheet);
        // No reply yet: the handler keeps its reply until the sheet closes.
        assertTrue(replies.isEmpty());
        // Cancelling the sheet (back or a tap outside it) answers the page: not signed in.
        sheet.requireDialog().cancel();
        // The cancel is processed on the main looper, which then sends the held reply.
        ShadowLooper.idleMainLooper();
        // The sheet was closed without signing in, so the page gets [false].
        assertEquals(Arrays.asList(false), replies.get(0));
        // Finishes the room so it does not stay open after this test.
        room.finish();
    }
}
