package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.preferences.AppSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.flutter.PigeonAIHistoryPage;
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
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import w.utility.GDPRUtils;

/** The home's History tab to its page, and the returns to the home (the camera's rating request, the about link). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTilesTest {
    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() {
        // A returning user.
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        YMKInitDomainHandler domain = (YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider;
        domain.initFuture = Futures.immediateFuture("localhost");
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.get().findViewById(R.id.launcherBottomBarHistory).performClick();
        ActivityController<HistoryPageActivity> opened = Robolectric.buildActivity(HistoryPageActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup();
        try {
            // The page asks for the consents once the network set-up answers, on a worker.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().findViewById(R.id.agree_btn) == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            Dialog gdpr = ShadowDialog.getLatestDialog();
            gdpr.findViewById(R.id.check_collection).performClick();
            gdpr.findViewById(R.id.agree_btn).performClick();
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Dialog bipa = ShadowDialog.getLatestDialog();
            bipa.findViewById(R.id.agree_check_box).performClick();
            bipa.findViewById(R.id.agree_btn).performClick();
            ShadowLooper.idleMainLooper();
            Fragment page = opened.get().getSupportFragmentManager().findFragmentByTag("HISTORY_PAGE_FRAGMENT");
            assertTrue(page instanceof FlutterFragment);
            BinaryMessenger dart = FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor();
            List<Object> info = new ArrayList<>();
            send(dart, "getLaunchInfo", null, info);
            assertEquals("LAUNCHER", ((Map<?, ?>) info.get(0)).get("entry_source"));
            send(dart, "onOpenFeature", new ArrayList<>(Arrays.asList("avatar", null, null)), info);
            assertEquals(MagicAvatarActivity.class.getName(), shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(opened.get().isFinishing());
        } finally {
            opened.pause().stop().destroy();
            GDPRUtils.setGdprAgreed(false);
            BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
            domain.initFuture = null;
        }
    }

    private static void send(BinaryMessenger dart, String method, Object args, List<Object> replies) {
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.pf_flutter_common.AIHistoryPageHostApi." + method,
                PigeonAIHistoryPage.HostApi.getCodec()).send(args, reply -> replies.addAll((List<?>) reply));
    }

    private static List<Dialog> ratingCards() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateUsDialog).collect(Collectors.toList());
    }
}
