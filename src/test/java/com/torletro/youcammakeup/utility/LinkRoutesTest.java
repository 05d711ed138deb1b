/*
 * Starts links through ActionUrlHelper.startActivityByActionUrl from a plain activity. It checks
 * Robolectric's record of started activities to see which screen each link opens and, for some
 * links, which extras it carries. setUp makes the emulated device pass the app's device checks and
 * saves the SKU link group and the launcher flag, which tearDown puts back. Most hosts are read
 * from string resources through s(), so the route table follows the app's resources rather than
 * fixed text. open() needs the start to happen during the call itself, because it never idles the
 * looper.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.webkit.WebView;

import app.launcher2.LauncherBannerManager;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.DeviceUtils;
import com.torletro.youcammakeup.activity.IAPWebViewActivity;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;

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
import org.robolectric.util.ReflectionHelpers;

/** The router's links that no screen's own test starts from, each to the screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutesTest {
    /**
     * SkuManager's current link group, saved before any link can change it and restored in
     * tearDown.
     */
    private String linkGroup;
    private boolean launcherShown;

    @Before
    public void setUp() {
        // A device the cameras and AI rooms accept (IntentLauncher.checkDeviceSupported).
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", 8 * 1024 * 1024);
        // The only ABI reported is 64-bit ARM.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Camera id 0 with a default CameraInfo, so there is at least one camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        linkGroup = SkuManager.getInstance().currentLinkGroup;
        launcherShown = AbTestManager.isLauncherShown();
    }

    /** Undoes what the links set: the device, the hairstyle landing's link group, the test links' banner and launcher flags. */
    @After
    public void tearDown() {
        // Setting the cache back to null removes the 8 GB value so later tests do not inherit it.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedTotalMemoryKb", null);
        ShadowCamera.clearCameraInfo();
        SkuManager.getInstance().setCurrentLinkGroup(linkGroup);
        LauncherBannerManager.regionCode = null;
        AbTestManager.setLauncherShown(launcherShown);
    }

    /**
     * Each call builds a fresh activity, so getNextStartedActivity sees only what this link
     * started. The link itself is the assertion message, which names the route that started
     * nothing.
     */
    private static Intent open(String link) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionUrlHelper.startActivityByActionUrl(link, activity, new Intent(), false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(link, next);
        return next;
    }

    /**
     * Resolves a string resource of the running application; many of the router's hosts and paths
     * come from these.
     */
    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The daily promotion's links, which its notifications open. */
    @Test
    public void theDailyPromotionsLinksOpenTheLiveCameraOnTheirLookAndLipstick() {
        Intent look = open("ymk://action/trymakeupcamlooks/?Guid=thumb_live_1");
        assertEquals(CAMERA, look.getComponent().getClassName());
        // The link's Guid query parameter reaches the camera as an extra of the same name.
        assertEquals("thumb_live_1", look.getStringExtra("Guid"));
        // The camera host's branch opens the camera on the path's SKU type.
        Intent lipstick = open("ymk://action_makeupcam/lipstick?PaletteGuid=lipstick_palette_01_19&PatternGuid=patten_lipstick_03");
        assertEquals(CAMERA, lipstick.getComponent().getClassName());
        // The path segment after the camera host becomes the SkuType extra, and the query's
        // PaletteGuid is passed on unchanged.
        assertEquals("lipstick", lipstick.getStringExtra("SkuType"));
        assertEquals("lipstick_palette_01_19", lipstick.getStringExtra("PaletteGuid"));
    }

    /**
     * Compared against the fully qualified class name of the started component.
     */
    private static final String CAMERA = "com.torletro.youcammakeup.activity.CameraActivity";

    @Test
    public void eachBranchOfTheRouterOpensItsScreen() {
        String a = "ymk://action/";
        // Each row holds a link and the simple class name of the screen it should start. Several
        // hosts share a screen, for example many routes end in CameraActivity or
        // LibraryPickerActivity. The last row uses the second scheme from resources instead of
        // ymk.
        String[][] routes = {
                {a + "auto_test_config?fileName=x", "ApplyConfigActivity"},
                {a + "aiEnhance", "AiEnhancePickerActivity"},
                {a + s(R.string.a_skincare), "SkinCareAiActivity"},
                {a + s(R.string.a_trysku) + "/lipstick", "CameraActivity"},
                {a + s(R.string.haircam), "CameraActivity"},
                {a + "genaihairstyle_livecam", "AiHairStyleCameraActivity"},
                {a + "genaihairstyle", "HistoryPageActivity"},
                {a + s(R.string.a_history_page) + "?feature=beauty_agent", "HistoryPageActivity"},
                {a + s(R.string.a_ai_clothing), "HistoryPageActivity"},
                {a + "imageToVideo?history=true", "HistoryPageActivity"},
                {a + s(R.string.a_video_enhance), "AiVideoEnhanceActivity"},
                {a + s(R.string.aiFashion), "AiFashionActivity"},
                {a + s(R.string.aiStudio), "AiStudioActivity"},
                {a + s(R.string.aiHeadshot), "AiHeadshotActivity"},
                {a + s(R.string.aiAging), "AgingPickerActivity"},
                {a + s(R.string.host_secret_page), "TestSettingActivity2"},
                {a + s(R.string.host_secret_page) + "/" + s(R.string.apply_effect_test), "ApplyEffectTestActivity"},
                {a + s(R.string.enter_ui_testing_mode), "LauncherActivity"},
                {a + s(R.string.a_launcher_banner_test) + "?LauncherBannerItemID=x", "LauncherActivity"},
                {a + s(R.string.host_iap_page) + "?isCredit=1", "IAPWebViewActivity"},
                {a + s(R.string.a_showtrylooksmenu), "ActionSelectActivity"},
                {a + s(R.string.tryEffect), "ActionSelectActivity"},
                {a + s(R.string.tryBackground), "LibraryPickerActivity"},
                {a + s(R.string.host_shopmakeupcam) + "/lipstick", "CameraActivity"},
                {a + s(R.string.tryExclusiveSku) + "/lipstick", "CameraActivity"},
                {a + s(R.string.tryofficiallooks), "CameraActivity"},
                {a + "entermakeupcam", "CameraActivity"},
                {a + s(R.string.aicam), "AiCamActivity"},
                {a + s(R.string.barcode), "BarcodeCamActivity"},
                {a + "GenAI_Hairstyle_Landing_Page", "AiHairStylePickerActivity"},
                {"ymk://" + s(R.string.host_trymakeupcamlooks), "CameraActivity"},
                {"ymk://" + s(R.string.host_makeupcam), "CameraActivity"},
                {"ymk://" + s(R.string.takephoto), "CameraActivity"},
                {"ymk://" + s(R.string.makeupcam_videomode), "CameraActivity"},
                {"ymk://" + s(R.string.host_pickphoto) + "/aiEnhance", "LibraryPickerActivity"},
                {"ymk://" + s(R.string.host_trylooks), "LibraryPickerActivity"},
                {"ymk://" + s(R.string.pickphoto), "LibraryPickerActivity"},
                {"ymk://" + s(R.string.brand_sku_preview), "LibraryPickerActivity"},
                {"ymk://" + s(R.string.faq), "WebViewerExActivity"},
                {"ymk://" + s(R.string.host_extra) + "/" + s(R.string.makeup_collection), "IAPWebViewActivity"},
                {s(R.string.bc_scheme2) + "://" + s(R.string.bc_host_makeup_tip), "BeautyTipCategoryActivity"}};
        for (String[] route : routes) {
            String screen = open(route[0]).getComponent().getClassName();
            // Only the part after the last dot is compared, so
            // "com.torletro.youcammakeup.activity.CameraActivity" matches "CameraActivity"; the
            // link is the failure message.
            assertEquals(route[0], route[1], screen.substring(screen.lastIndexOf('.') + 1));
        }
    }

    /** The subscription page's link opens the web store, which loads that page. */
    @Test
    public void theStorePagesLinkOpensTheWebStoreOnItsPage() {
        // The intent started by the link is used to build the store screen, and setup() runs it
        // through create, start and resume so its WebView loads a page.
        ActivityController<IAPWebViewActivity> store = Robolectric.buildActivity(IAPWebViewActivity.class,
                open("ymk://action/" + s(R.string.host_iap_page))).setup();
        WebView page = store.get().findViewById(R.id.web_view);
        // Only the path fragment is checked, so the host and query parameters of the loaded URL
        // may vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/webstore/subscription?"));
        // The screen is taken down through pause, stop and destroy before the test ends.
        store.pause().stop().destroy();
    }
}
