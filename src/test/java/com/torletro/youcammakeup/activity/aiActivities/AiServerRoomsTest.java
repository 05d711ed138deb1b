/*
 * Runs Robolectric tests of the AI rooms against a local app server that setUp starts before each
 * test and tearDown stops after it. Both consent flags and the init future are cleared first, so
 * every room starts as on a first launch with a fresh init. Each test opens a room through open: a
 * plain host activity makes the IntentLauncher call, and the room is built from the intent that
 * call started. consentUntilPageShown then answers the privacy dialogs until a FlutterFragment
 * page is on screen. Tests that need the server down stop it before opening a room, then start a
 * new one and clear the init future again when a later step needs it up.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.BasicMessageChannel;
import app.channel.StandardMessageCodec;
import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.permissions.PermissionRequest;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.HistoryPageHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import w.dialogs.BusyIndicatorDialog;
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
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The AI rooms that wait on the app server's init: the History tab, the beauty agent and the photo rooms. */
@RunWith(RobolectricTestRunner.class)
// The privacy dialog's first-launch state is static (GDPRUtils): a sandbox of its own.
@Config(instrumentedPackages = "w.utility")
public class AiServerRoomsTest {
    /**
     * Tests may stop this server and replace it with a new one; tearDown stops whichever instance
     * is held here last.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Both consents are reset so that each room asks for them again, which
        // consentUntilPageShown expects to answer. The init future is cleared so the room starts
        // its own init.
        GDPRUtils.setGdprAgreed(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // Storage reads as mounted, and every permission from getStoragePermissions is granted,
        // before any room is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                PermissionRequest.getStoragePermissions().toArray(new String[0]));
        // A fresh server is started for each test under filesDir/server; the first test makes the
        // same call again to bring it back up.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
    }

    @After
    public void tearDown() {
        // Runs after every test, even one that already stopped the server. The init future is
        // cleared so the next test's rooms start a new init.
        server.stop();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
    }

    /** The room of that class that the launcher call starts, set up. */
    private static FragmentActivity open(Class<? extends FragmentActivity> room, Consumer<Activity> launch) {
        // The bare activity serves only as the launcher's caller; the intent it started is then
        // read back from its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(from);
        // getNextStartedActivity takes the intent the launcher queued, so the room is built with
        // the launcher's own extras.
        return Robolectric.buildActivity(room, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Agrees to each privacy consent the room asks for, until its page is on screen. */
    private static boolean consentUntilPageShown(FragmentActivity room) throws InterruptedException {
        // Polls for up to 100 rounds, each with about 100 ms of wall time and 100 ms of
        // main-looper time, roughly 10 s in all before giving up.
        for (int i = 0; i < 100; i++) {
            for (Fragment fragment : room.getSupportFragmentManager().getFragments()) {
                // The page counts as shown as soon as any fragment of the room is a
                // FlutterFragment, and this is checked before any dialog is handled.
                if (fragment instanceof FlutterFragment) {
                    return true;
                }
            }
            // Only the latest dialog is handled in each round, so a consent that opens after
            // another one is answered in a later round.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                // Each id is clicked only where the dialog has it, so one loop serves both consent
                // dialogs: the check boxes tick the consent and agree_btn confirms it.
                for (int id : new int[]{R.id.check_collection, R.id.agree_check_box, R.id.agree_btn}) {
                    if (dialog.findViewById(id) != null) {
                        dialog.findViewById(id).performClick();
                    }
                }
            }
            // The real sleep gives work on background threads, such as the init against the
            // server, time to finish.
            Thread.sleep(100);
            // A user's time passes: the consent's agree dismisses its dialog after the box's 500 ms animation.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Returning false after 100 rounds lets the caller's assertTrue fail instead of hanging.
        return false;
    }

    @Test
    public void withTheServerDownTheBeautyAgentSaysSoAndWithItTheHistoryTabOpensPastItsWait() throws Exception {
        // Stopped before the agent opens, so its init has no server to reach.
        server.stop();
        FragmentActivity agent = open(BeautyAgentActivity.class, from -> IntentLauncher.startBeautyAgentActivity(from,
                AIHelper.EntrySource.launcher_tile, null, null, null, YMKPageViewFeatureRoomEvent.LobbyTab.beautify));
        // Waits up to about 10 s for any toast. The assert below reads the toast's custom
        // toastText view, so a toast without that view would throw there.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_available),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
        // It goes on with what needs no server.
        assertTrue(consentUntilPageShown(agent));

        // A new server replaces the stopped one, and the init future is cleared so the History
        // page runs a new init against it instead of reusing the failed one.
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        FragmentActivity history = open(HistoryPageActivity.class, from -> IntentLauncher.startHistoryPage(from,
                HistoryPageHelper.HistoryPageTab.AVATAR, null, HistoryPageHelper.HistoryEntrySource.LAUNCHER));
        assertTrue(consentUntilPageShown(history));
    }

    /**
     * With the server down, a photo room that waits on its init (enhance, as lighting, clothing, expansion, expression
     * and face swap do) logs the failure and closes its wait; text to image says the network isn't there and goes on.
     */
    @Test
    public void withTheServerDownThePhotoRoomsCloseTheirWaitAndTextToImageSaysSoAndGoesOn() throws Exception {
        // An image is put under id -5 before enhance opens, and it is released once the checks on
        // this room are done.
        server.stop();
        ViewEngine.getInstance().putImageBuffer(-5L, new ImageBufferWrapper(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        FragmentActivity enhance = open(AiEnhanceActivity.class, from -> IntentLauncher.startAiEnhanceDefault(from, AIHelper.EntrySource.launcher_tile));
        // Waits up to 50 rounds, about 5 s, while a busy indicator shows; the asserts then require
        // the wait to be closed and no page opened.
        for (int i = 0; i < 50 && busy(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(busy());
        assertTrue(enhance.getSupportFragmentManager().getFragments().stream().noneMatch(fragment -> fragment instanceof FlutterFragment));
        ViewEngine.getInstance().releaseImageBuffer(-5L, true);

        // Text to image is opened on a deep link to its t2i tab. Unlike enhance, it reaches its
        // page, and the network toast is checked only after that.
        FragmentActivity textToImage = open(TextToImageActivity.class, from -> IntentLauncher.startTextToImageDefault(from,
                AIHelper.EntrySource.launcher_tile, null, "ymk://action/pickphoto/textToImage?tab=t2i", YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch));
        assertTrue(consentUntilPageShown(textToImage));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_available),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString());
    }

    /**
     * True while any shown dialog is a BusyIndicatorDialog still on screen; a busy dialog that was
     * shown and then dismissed does not count.
     */
    private static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof BusyIndicatorDialog && dialog.isShowing());
    }

    /** An effect handed to the beauty agent with no source photo is kept for it. */
    @Test
    public void theBeautyAgentKeepsAnEffectHandedToItWithNoPhoto() {
        // The launcher call itself is given no effect, so the effect extra is added to the intent
        // it started.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startBeautyAgentActivity(from,
                AIHelper.EntrySource.launcher_tile, null, null, null, YMKPageViewFeatureRoomEvent.LobbyTab.beautify);
        Intent start = shadowOf(from).getNextStartedActivity().putExtra("beautyAgentAppliedEffect", "lipstick");
        // Only create runs, so the effect has to be stored by the time create returns for the
        // assert to see it.
        Robolectric.buildActivity(BeautyAgentActivity.class, start).create();
        // Mode 0 is Context.MODE_PRIVATE; the effect is read back under applied_effect in the
        // helper's own preferences file.
        assertEquals("lipstick", RuntimeEnvironment.getApplication()
                .getSharedPreferences("AIBeautyAgentHelper", 0).getString("applied_effect", null));
    }

    /** With the server up, the beauty agent opens past its wait and its page's message gets its host's answer. */
    @Test
    public void withTheServerUpTheBeautyAgentOpensAndAMessageGetsAnAnswer() throws Exception {
        FragmentActivity agent = open(BeautyAgentActivity.class, from -> IntentLauncher.startBeautyAgentActivity(from,
                AIHelper.EntrySource.launcher_tile, null, null, null, YMKPageViewFeatureRoomEvent.LobbyTab.beautify));
        assertTrue(consentUntilPageShown(agent));
        // No toast at all shows that the init reached the server.
        assertNull(ShadowToast.getLatestToast());
        // The page asks which language the user's message is in, to answer in it.
        FlutterFragment page = (FlutterFragment) agent.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof FlutterFragment).findFirst().get();
        // The host's reply is collected here; the text is sent as the one element of a list, the
        // form the codec's message takes.
        List<Object> answer = new ArrayList<>();
        // The page's engine is found by the cached engine id in its arguments, and the message
        // goes on that engine's executor to the language-detection channel.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.BeautyAgentEventCallbackApi.detectDominantLanguage", StandardMessageCodec.INSTANCE)
                .send(new ArrayList<>(Arrays.asList("\uc548\ub155\ud558\uc138\uc694, lipstick?")), answer::add);
        // The idle lets the handler reply before the assert. The reply is a list whose one element
        // is the language code.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("ko"), answer.get(0));
    }
}
