package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.StandardMessageCodec;
import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.aiActivities.BeautyAgentActivity;
import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import w.utility.GDPRUtils;

/** The home's History and AI Agent tabs to their pages, and the returns to the home (the camera's rating request, the about link). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTilesTest {
    private ActivityController<LauncherActivity> controller;
    /** The room a test opened from the home, closed after it. */
    private ActivityController<? extends Activity> room;

    @Before
    public void setUp() {
        // A returning user.
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        GDPRUtils.setGdprAgreed(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // The rating card's counts, which the camera's next prompt reads.
        PreferenceHelper.settings.edit().remove("CAMERA_RATE_US_COEFFICIENT").remove("CAMERA_RATE_US_DISPLAY_COUNT")
                .remove("CAMERA_RATE_US_CURRENT_SAVE_COUNT").commit();
    }

    /** CameraActivity's back key starts the home with DISPLAY_RATE_US when its rating prompt is due. */
    @Test
    public void aReturnFromTheCameraWithARatingRequestShowsTheRatingCardOnce() {
        Intent fromCamera = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("DISPLAY_RATE_US", true);
        controller = Robolectric.buildActivity(LauncherActivity.class, fromCamera).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Other first-launch dialogs (the terms) may show beside it.
        List<Dialog> cards = ratingCards();
        assertEquals(1, cards.size());
        assertTrue(cards.get(0).isShowing());
        // The flag is cleared as the card shows: a later resume shows no second one.
        cards.get(0).dismiss();
        controller.pause().resume();
        assertEquals(1, ratingCards().size());
    }

    /** The about link (and the country picker's back) return to the home, which opens the settings. */
    @Test
    public void theAboutLinkReturnsToTheHomeWhichOpensTheSettings() {
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl("ymk://action/about", entry, new Intent(), false);
        controller = Robolectric.buildActivity(LauncherActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
        assertEquals(SettingsFlutterActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The navigation bar's History tab: the page opens after the consents, reads its entry and opens a chosen feature. */
    @Test
    @Config(instrumentedPackages = "w.utility") // GDPRUtils keeps its first-launch state in statics
    public void theHistoryTabsPageOpensAndLeavesForTheFeatureItsUserPicks() throws InterruptedException {
        BinaryMessenger dart = openFromTheNavigationBar(R.id.launcherBottomBarHistory, HistoryPageActivity.class, "HISTORY_PAGE_FRAGMENT");
        List<Object> info = new ArrayList<>();
        send(dart, "AIHistoryPageHostApi.getLaunchInfo", null, info);
        assertEquals("LAUNCHER", ((Map<?, ?>) info.get(0)).get("entry_source"));
        send(dart, "AIHistoryPageHostApi.onOpenFeature", new ArrayList<>(Arrays.asList("avatar", null, null)), info);
        assertEquals(MagicAvatarActivity.class.getName(), shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.get().isFinishing());
    }

    /** The navigation bar's AI Agent tab: the agent's page opens after the consents and its back leaves. */
    @Test
    @Config(instrumentedPackages = "w.utility")
    public void theAgentTabsPageOpensAfterTheConsentsAndItsBackLeaves() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionRequest.getStoragePermissions().toArray(new String[0]));
        BinaryMessenger dart = openFromTheNavigationBar(R.id.launcherBottomBarAiAgent, BeautyAgentActivity.class, "BEAUTY_AGENT_FRAGMENT");
        assertFalse(room.get().isFinishing());
        send(dart, "BeautyAgentEventCallbackApi.onBack", null, new ArrayList<>());
        assertTrue(room.get().isFinishing());
    }

    /**
     * Clicks the navigation bar's tab, opens the room it starts and agrees to the privacy and biometric consents it
     * asks for (once the network set-up answers, on a worker) until its page shows; answers the page's messenger.
     */
    private BinaryMessenger openFromTheNavigationBar(int tab, Class<? extends FragmentActivity> type, String page) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = Futures.immediateFuture("localhost");
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.get().findViewById(tab).performClick();
        room = Robolectric.buildActivity(type, shadowOf(controller.get()).getNextStartedActivity()).setup();
        FragmentManager fragments = ((FragmentActivity) room.get()).getSupportFragmentManager();
        for (int i = 0; i < 200 && fragments.findFragmentByTag(page) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            Dialog shown = ShadowDialog.getLatestDialog();
            for (int box : new int[] {R.id.check_collection, R.id.agree_check_box}) {
                if (shown.isShowing() && shown.findViewById(box) != null) {
                    shown.findViewById(box).performClick();
                    shown.findViewById(R.id.agree_btn).performClick();
                }
            }
        }
        Fragment shown = fragments.findFragmentByTag(page);
        assertTrue(shown instanceof FlutterFragment);
        return FlutterEngineCache.getInstance().get(shown.getArguments().getString("cached_engine_id")).getDartExecutor();
    }

    private static void send(BinaryMessenger dart, String method, Object args, List<Object> replies) {
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.pf_flutter_common." + method, StandardMessageCodec.INSTANCE)
                .send(args, reply -> replies.addAll((List<?>) reply));
    }

    private static List<Dialog> ratingCards() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateUsDialog).collect(Collectors.toList());
    }
}
