package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.channel.StandardMessageCodec;
import app.info.ProductInfo;
import app.lanmelor.BipaPreferences;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.activity.aiActivities.AiGroupPhotoActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiRetakeActivity;
import com.torletro.youcammakeup.activity.aiActivities.BeautyAgentActivity;
import com.torletro.youcammakeup.activity.aiActivities.FaceSwapActivity;
import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.activity.aiActivities.ImageToVideoActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.activity.aiActivities.TextToImageActivity;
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

/** The home's History and AI Agent tabs and the AI panel's tiles to their rooms' pages, and the returns to the home. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTilesTest {
    private ActivityController<LauncherActivity> controller;
    /** The rooms a test opened from the home, closed after it. */
    private final List<ActivityController<? extends Activity>> rooms = new ArrayList<>();

    @Before
    public void setUp() {
        // A returning user.
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> room : rooms) {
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
        BinaryMessenger dart = openFromTheNavigationBar(R.id.launcherBottomBarHistory, HistoryPageActivity.class);
        List<Object> info = new ArrayList<>();
        send(dart, "AIHistoryPageHostApi.getLaunchInfo", null, info);
        assertEquals("LAUNCHER", ((Map<?, ?>) info.get(0)).get("entry_source"));
        send(dart, "AIHistoryPageHostApi.onOpenFeature", new ArrayList<>(Arrays.asList("avatar", null, null)), info);
        Activity history = rooms.get(0).get();
        assertEquals(MagicAvatarActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    /** The History page's AI Replace entry opens the photo picker by the replace link, not the need-an-update notice. */
    @Test
    @Config(instrumentedPackages = "w.utility")
    public void theHistoryPagesReplaceEntryOpensThePickerForTheReplaceRoom() throws InterruptedException {
        BinaryMessenger dart = openFromTheNavigationBar(R.id.launcherBottomBarHistory, HistoryPageActivity.class);
        send(dart, "AIHistoryPageHostApi.onOpenFeature", new ArrayList<>(Arrays.asList("ai_replace", null, null)), new ArrayList<>());
        Intent picker = shadowOf(rooms.get(0).get()).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("aiReplace", picker.getStringExtra("Type"));
    }

    /** The navigation bar's AI Agent tab: the agent's page opens after the consents and its back leaves. */
    @Test
    @Config(instrumentedPackages = "w.utility")
    public void theAgentTabsPageOpensAfterTheConsentsAndItsBackLeaves() throws InterruptedException {
        BinaryMessenger dart = openFromTheNavigationBar(R.id.launcherBottomBarAiAgent, BeautyAgentActivity.class);
        Activity agent = rooms.get(0).get();
        assertFalse(agent.isFinishing());
        send(dart, "BeautyAgentEventCallbackApi.onBack", null, new ArrayList<>());
        assertTrue(agent.isFinishing());
    }

    /** The AI tools panel's rooms that its tiles open by link or starter each show their page after the consents. */
    @Test
    @Config(instrumentedPackages = "w.utility")
    public void theAiPanelsTilesOpenRoomsThatShowTheirPages() throws InterruptedException {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        ActivityController<LauncherAIPanelActivity> panel = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup();
        rooms.add(panel);
        Fragment page = panel.get().getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        BinaryMessenger dart = FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor();
        // Avatar, face swap, retake (its link names no entry source), image to video, group photo, text to image.
        Object[][] tiles = {{0L, MagicAvatarActivity.class}, {13L, FaceSwapActivity.class}, {18L, AiRetakeActivity.class},
                {20L, ImageToVideoActivity.class}, {29L, AiGroupPhotoActivity.class}, {25L, TextToImageActivity.class}};
        for (Object[] tile : tiles) {
            send(dart, "LauncherAIPanelCallbackApi.handleTileTap", new ArrayList<>(Arrays.asList(tile[0], 0L)), new ArrayList<>());
            Intent start = shadowOf(panel.get()).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), start.getComponent().getClassName());
            assertNotNull(openRoom((Class<? extends FragmentActivity>) tile[1], start));
        }
    }

    /** Clicks the navigation bar's tab and opens the room it starts; answers the room's page. */
    private BinaryMessenger openFromTheNavigationBar(int tab, Class<? extends FragmentActivity> type) throws InterruptedException {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.get().findViewById(tab).performClick();
        return openRoom(type, shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Opens the room and agrees to the privacy and biometric consents it asks for (once the network set-up answers,
     * on a worker) until its page shows; answers the page's messenger.
     */
    private BinaryMessenger openRoom(Class<? extends FragmentActivity> type, Intent start) throws InterruptedException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionRequest.getStoragePermissions().toArray(new String[0]));
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = Futures.immediateFuture("localhost");
        ActivityController<? extends FragmentActivity> opened = Robolectric.buildActivity(type, start).setup();
        rooms.add(opened);
        for (int i = 0; i < 500; i++) {
            Thread.sleep(20);
            // A user's time passes: the consent's agree dismisses its dialog after the box's 500 ms animation.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            for (Fragment page : opened.get().getSupportFragmentManager().getFragments()) {
                if (page instanceof FlutterFragment) {
                    return FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor();
                }
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            for (int box : new int[] {R.id.check_collection, R.id.agree_check_box}) {
                if (shown != null && shown.isShowing() && shown.findViewById(box) != null) {
                    shown.findViewById(box).performClick();
                    shown.findViewById(R.id.agree_btn).performClick();
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " shows no page");
    }

    private static void send(BinaryMessenger dart, String method, Object args, List<Object> replies) {
        new BasicMessageChannel<>(dart, "dev.flutter.pigeon.pf_flutter_common." + method, StandardMessageCodec.INSTANCE)
                .send(args, reply -> replies.addAll((List<?>) reply));
    }

    private static List<Dialog> ratingCards() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RateUsDialog).collect(Collectors.toList());
    }
}
