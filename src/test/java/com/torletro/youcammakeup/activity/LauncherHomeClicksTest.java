/*
 * Checks which activity each entry point of the home and of the AI tools panel starts, and with
 * which extras, by clicking views and reading the next started intent from the activity's shadow.
 * setUp fixes the device: data directory, cached total memory, ABI, storage, camera and a tutorial
 * already seen. tearDown undoes the static changes and ends whichever controller the test stored,
 * so a test that starts an activity must store it in controller. startHome and clickTile carry the
 * shared path: build the home from a splash-like intent, idle, find a shown tile by its label,
 * click it and return the intent. The panel test sends its page's calls through a Flutter message
 * channel instead of rendering it, and the banner tests step the simulated clock.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;
import app.channel.BinaryMessenger;
import app.databinding.LauncherMainBinding;
import app.info.ProductInfo;
import app.launcher2.BannerAdapter;
import app.preferences.AppSettings;

import com.pf.common.android.DeviceUtils;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.activity.aiActivities.AiFashionActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiStudioActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiVideoEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.BeautyAgentActivity;
import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.activity.aiActivities.MagicAvatarActivity;
import com.torletro.youcammakeup.activity.aiActivities.TextToImageActivity;
import com.torletro.youcammakeup.flutter.PigeonLauncherAIPanel;
import com.torletro.youcammakeup.skincare.SkinCareAiActivity;
import com.torletro.youcammakeup.utility.AIHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Where the launcher home's tiles, its top bar, its navigation bar and the AI tools panel's tiles lead. */
@RunWith(RobolectricTestRunner.class)
public class LauncherHomeClicksTest {
    private File dataDirectory;
    private ShadowPausedLooper main;
    /**
     * The activity controller started last; tearDown takes it through pause, stop and destroy when
     * it is set.
     */
    private ActivityController<? extends android.app.Activity> controller;

    @Before
    public void setUp() {
        // A returning user on an arm64 phone of 8 GB with a back camera and a mounted shared storage.
        dataDirectory = Environment.getDataDirectory();
        // Points the data directory at the parent of the app's files directory, which exists; the
        // original is saved first so tearDown can restore it.
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", RuntimeEnvironment.getApplication().getFilesDir().getParentFile());
        // 8 * 1024 * 1024 KB is 8,388,608 KB, that is 8 GB, written straight into DeviceUtils'
        // cache; tearDown sets the field back to null.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        AppSettings.setHadShownOpeningTutorial(true);
        AppSettings.setAppVersionOpeningTutorial(ProductInfo.getVersionName());
        main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ReflectionHelpers.setStaticField(Environment.class, "DIR_ANDROID_DATA", dataDirectory);
    }

    /** The home as the splash starts it. */
    private LauncherActivity startHome() {
        Intent fromSplash = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("is_from_splash", true)
                .putExtra("skip_promote_subscription_for_churn_user", false)
                .putExtra("display_promote_subscribe", false);
        ActivityController<LauncherActivity> home = Robolectric.buildActivity(LauncherActivity.class, fromSplash).setup();
        // Stored before the idle, so tearDown still ends the home if a later step fails.
        controller = home;
        main.idle();
        return home.get();
    }

    /** Clicks the tile named nameRes and returns the screen it starts. */
    private Intent clickTile(LauncherActivity home, int nameRes) {
        // A simulated second passes before every search and click.
        main.idleFor(Duration.ofSeconds(1));
        // Only children the recycler has laid out are searched, and each child holds a top and a
        // bottom cell.
        ViewGroup tiles = ((LauncherFragment2) home.getCurrentFragment()).binding.thumbnailRecycler;
        String name = home.getString(nameRes);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            for (int cell : new int[] {R.id.launcherTileTop, R.id.launcherTileBottom}) {
                View tile = tiles.getChildAt(i).findViewById(cell);
                // The label id is chosen to match the cell: launcherTileTopName for the top one,
                // launcherTileBottomName for the bottom one.
                TextView label = tile.findViewById(cell == R.id.launcherTileTop ? R.id.launcherTileTopName : R.id.launcherTileBottomName);
                // Hidden cells are skipped even when their label matches; contentEquals compares
                // the label's CharSequence by content, whatever its type.
                if (tile.isShown() && name.contentEquals(label.getText())) {
                    tile.performClick();
                    main.idle();
                    Intent next = shadowOf(home).getNextStartedActivity();
                    // The tile's name becomes the failure message when the click started nothing.
                    assertNotNull(name, next);
                    return next;
                }
            }
        }
        // Reached when no shown, laid-out cell carries that label.
        throw new AssertionError("no tile " + name);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theHomeTilesOpenTheirRoomsThePickerOnTheirModeAndTheCamera() {
        LauncherActivity home = startHome();

        Intent hairStyle = clickTile(home, R.string.launcher_ai_hairstyle);
        assertOpens(AiHairStylePickerActivity.class, hairStyle);
        // The entry source is the enum value itself, stored as a Serializable extra.
        assertEquals(AIHelper.EntrySource.launcher_tile, hairStyle.getSerializableExtra("ENTRY_SOURCE"));

        // The camera opens on the lipstick panel (CameraCtrl reads SkuType as a deep-link type).
        Intent makeup = clickTile(home, R.string.common_Makeup);
        assertOpens(CameraActivity.class, makeup);
        // valueOfDeepLinkType maps the SkuType string back to a mode, so LIP_STICK means the
        // intent carried the lipstick type.
        assertEquals(BeautyMode.LIP_STICK, BeautyMode.valueOfDeepLinkType(makeup.getStringExtra("SkuType")));

        assertOpens(SkinCareAiActivity.class, clickTile(home, R.string.launcher_skin_diary_2_lines));

        // The photo tiles pick a photo for the editor's mode.
        Object[][] pickers = {{R.string.makeup_mode_face_reshape_2_lines, "face_reshaper"},
                {R.string.makeup_mode_body_tuner, "body_tuner"}, {R.string.launcher_photo_enhance, "aiEnhance"}};
        // Each row pairs a tile's label resource with the Type extra its picker intent must carry;
        // the loop clicks them in turn on the same home.
        for (Object[] picker : pickers) {
            Intent pick = clickTile(home, (Integer) picker[0]);
            assertOpens(LibraryPickerActivity.class, pick);
            assertEquals(picker[1], pick.getStringExtra("Type"));
        }
    }

    @Test
    public void whereFlutterIsRestrictedTheEnhanceTileOpensTheNativeEnhancePicker() {
        // A Lenovo K12 counts as a low-memory device, where the Flutter pages don't run.
        ShadowBuild.setManufacturer("Lenovo");
        // Both build values are set before startHome builds the home.
        ShadowBuild.setModel("Lenovo K12");
        LauncherActivity home = startHome();

        Intent enhance = clickTile(home, R.string.launcher_photo_enhance);
        assertOpens(AiEnhancePickerActivity.class, enhance);
        // Only that the picker state is present is checked, not its contents.
        assertNotNull(enhance.getSerializableExtra("LibraryPickerActivity_STATE"));
    }

    @Test
    public void theTopBarsSettingButtonOpensTheSettingsAndItsPremiumButtonTheStore() {
        LauncherActivity home = startHome();
        LauncherMainBinding page = ((LauncherFragment2) home.getCurrentFragment()).binding;

        assertTrue(page.secondSection.container.isShown());
        page.secondSection.container.performClick();
        assertOpens(SettingsFlutterActivity.class, shadowOf(home).getNextStartedActivity());

        // The premium button shows to a user who bought nothing; the countdown waits for a campaign.
        assertTrue(page.firstSection.container.isShown());
        // GONE rather than INVISIBLE, so the view takes no space in the layout.
        assertEquals(View.GONE, page.contentBinding.getRoot().getVisibility());
        page.firstSection.container.performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertOpens(IapStoreActivity.class, store);
        // IapIntentFactory.getSource reads back the source the store intent was built with.
        assertEquals("premium_button", IapIntentFactory.getSource(store));
    }

    @Test
    public void theNavigationBarOpensTheAiPanelTheAgentAndTheHistory() {
        LauncherActivity home = startHome();
        // Nothing lies over the bar: the screen's placeholder views are of no area.
        for (int id : new int[] {R.id.notice_text, R.id.fragment_bottombar_shadow, R.id.bc_long_press_tutorial_close, R.id.btn_hidden_setting}) {
            // Width times height is zero when either side is zero, so a view may be a thin line
            // yet still cover no area.
            View placeholder = home.findViewById(id);
            assertEquals(0, placeholder.getWidth() * placeholder.getHeight());
        }
        // A history button with real height shows the zero areas above come from a laid-out
        // screen, not from an empty layout.
        assertTrue(home.findViewById(R.id.launcherBottomBarHistory).getHeight() > 0);

        home.findViewById(R.id.launcherBottomBarAiTools).performClick();
        assertOpens(LauncherAIPanelActivity.class, shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.launcherBottomBarAiAgent).performClick();
        Intent agent = shadowOf(home).getNextStartedActivity();
        assertOpens(BeautyAgentActivity.class, agent);
        assertEquals(AIHelper.EntrySource.launcher_tile, agent.getSerializableExtra("ENTRY_SOURCE"));

        home.findViewById(R.id.launcherBottomBarHistory).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertOpens(HistoryPageActivity.class, history);
        // String.valueOf lets the check pass whether the extra is an enum constant or the string
        // LAUNCHER.
        assertEquals("LAUNCHER", String.valueOf(history.getSerializableExtra("EXTRA_ENTRY_SOURCE")));
    }

    @Test
    public void theAiPanelGetsItsSettingsAndItsTilesStartTheirRoomsDirectly() {
        // The panel is started on its own, not from the home; it goes into controller so tearDown
        // ends it.
        ActivityController<LauncherAIPanelActivity> started = Robolectric.buildActivity(LauncherAIPanelActivity.class).setup();
        controller = started;
        LauncherAIPanelActivity panel = started.get();
        Fragment page = panel.getSupportFragmentManager().findFragmentByTag("LAUNCHER_AI_PANEL_FRAGMENT");
        // The fragment's arguments name a cached Flutter engine, and its Dart executor is the
        // messenger the test sends the page's calls through.
        BinaryMessenger messenger = FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor();
        // The page first asks for its settings: the launcher's entry source, on Android.
        List<Object> config = new ArrayList<>();
        // Sends a null message with the Pigeon codec and copies the list reply into config; the
        // checks below need the reply to arrive before send returns.
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.getEnvParam",
                PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec()).send(null, reply -> config.addAll((List<?>) reply));
        // The reply's first element is the config object; toList flattens its fields, so the test
        // finds both values without knowing their order.
        List<Object> fields = ((PigeonLauncherAIPanel.LauncherAIPanelConfig) config.get(0)).toList();
        assertTrue(fields.contains("launcher_tile") && fields.contains("android"));
        // The panel's item numbers, each with the room it opens and an extra that room reads.
        Object[][] tiles = {
                {0L, MagicAvatarActivity.class, "enterPage", "avatar"},
                {1L, AiHairStylePickerActivity.class, "ENTRY_SOURCE", "launcher_tile"},
                {2L, AiFashionActivity.class, "ENTRY_SOURCE", "launcher_tile"},
                {10L, AiStudioActivity.class, "ENTRY_SOURCE", "launcher_tile"},
                {7L, LibraryPickerActivity.class, "LibraryPickerActivity_STATE", null},
                {21L, AiWardrobePickerActivity.class, "deeplink", "ymk://action/pickphoto/wardrobe?type=wardrobe"},
                {23L, BeautyAgentActivity.class, "ENTRY_SOURCE", "launcher_tile"},
                {25L, TextToImageActivity.class, "deeplink", "ymk://action/pickphoto/textToImage?tab=t2i"},
                {22L, AiVideoEnhanceActivity.class, "ENTRY_SOURCE", "launcher_tile"}};
        // Each row is sent as a handleTileTap message with the arguments item number and 0L; then
        // the next started intent is checked against that row.
        for (Object[] tile : tiles) {
            new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.pf_flutter_common.LauncherAIPanelCallbackApi.handleTileTap",
                    PigeonLauncherAIPanel.PigeonLauncherAIPanelSetup.getCodec())
                    .send(new ArrayList<>(Arrays.asList(tile[0], 0L)), reply -> {});
            Intent next = shadowOf(panel).getNextStartedActivity();
            assertNotNull("tile " + tile[0], next);
            assertOpens((Class<?>) tile[1], next);
            // getExtras().get returns the extra under that key whatever its type.
            Object extra = next.getExtras().get((String) tile[2]);
            // A null expected value asks only that the extra exists; otherwise its String.valueOf
            // must equal the row's text. For example, row 7 needs only a picker state, row 21 the
            // exact deeplink string, and an enum entry source matches launcher_tile by name.
            assertTrue("tile " + tile[0], tile[3] == null ? extra != null : tile[3].equals(String.valueOf(extra)));
        }
        // The video-enhance tile, the last, also closes the panel.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void theBannerPagerShowsItsBannersInTurn() {
        LauncherMainBinding page = ((LauncherFragment2) startHome().getCurrentFragment()).binding;
        // Index of the banner shown at start, the base for the steps below.
        int shown = page.pager.getCurrentItem();
        assertTrue(page.pager.isShown());
        // The banners show at their height, the overlay pager over the banner pager, and the tiles below them.
        assertTrue(page.pager.getHeight() > 0);
        assertEquals(page.pager.getTop(), page.livePager.getTop());
        assertEquals(page.pager.getHeight(), page.livePager.getHeight());
        // The tiles start at or below the bottom of the pager's parent, so the whole banner
        // container lies above them.
        assertTrue(page.thumbnailRecycler.getTop() >= ((View) page.pager.getParent()).getBottom());

        // Each local banner shows for three seconds; the overlay pager follows.
        main.idleFor(Duration.ofSeconds(3));
        // Three simulated seconds move both pagers on by exactly one, from shown to shown + 1.
        assertEquals(shown + 1, page.pager.getCurrentItem());
        assertEquals(shown + 1, page.livePager.getCurrentItem());
        // The adapter keeps its page fragments in fragments; the newly shown page's image must
        // have a drawable and fill the pager's height.
        ImageView banner = ((BannerAdapter) page.pager.getAdapter()).fragments.get(shown + 1).requireView().findViewById(R.id.banner_image);
        assertNotNull(banner.getDrawable());
        assertEquals(page.pager.getHeight(), banner.getHeight());
    }

    /** A stop pauses the banners; the return turns them again. */
    @Test
    public void theBannersRestWhileTheHomeIsStopped() {
        LauncherMainBinding page = ((LauncherFragment2) startHome().getCurrentFragment()).binding;
        int shown = page.pager.getCurrentItem();
        // Six seconds while stopped is two full turns, yet the index must not move.
        controller.pause().stop();
        main.idleFor(Duration.ofSeconds(6));
        assertEquals(shown, page.pager.getCurrentItem());
        // restart then resume brings the home back; three more seconds must move the pager on by
        // one.
        controller.restart().resume();
        main.idleFor(Duration.ofSeconds(3));
        assertEquals(shown + 1, page.pager.getCurrentItem());
    }

    @Test
    public void aSwipeOnTheBannersMovesBothPagersAsTheUsersScroll() {
        LauncherFragment2 home = (LauncherFragment2) startHome().getCurrentFragment();
        LauncherMainBinding page = home.binding;
        int shown = page.pager.getCurrentItem();

        // The finger lands on the overlay pager, the top one, and moves right to left.
        long down = SystemClock.uptimeMillis();
        // The overlay pager's width sets the scale of the swipe.
        int width = page.livePager.getWidth();
        for (int i = 0; i <= 10; i++) {
            // Eleven events: a down at i = 0, moves for 1 to 9 and an up at i = 10, each 10 ms
            // after the last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x starts at width - 10 and drops by width / 12 per step; on a 1200 px pager the
            // finger goes from 1190 at the down to 190 at the up, 1000 px to the left in 100 ms.
            page.livePager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, width - 10 - i * width / 12f, 10, 0));
        }
        main.idleFor(Duration.ofSeconds(1));
        assertEquals(shown + 1, page.pager.getCurrentItem());
        assertEquals(shown + 1, page.livePager.getCurrentItem());
        // The fragment's private flag userScrollChange is read by reflection and must be true
        // after the swipe.
        assertTrue((Boolean) ReflectionHelpers.getField(home, "userScrollChange"));
    }
}
