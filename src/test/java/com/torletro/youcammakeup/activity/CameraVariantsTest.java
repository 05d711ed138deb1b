/*
 * Starts each camera variant through the entry the app uses for it, reads back the intent
 * Robolectric recorded, checks its target class, then builds that activity from it and checks it
 * stays open with a working shot button plus the variant's own state. setUp fakes an arm64 device,
 * mounted storage, one camera, the consent, the camera permissions and a run benchmark; tearDown
 * closes whichever activity the shared field holds and resets that state. Tests that change
 * process-wide state, the StatusManager image, the demo config file or a hair camera preference,
 * restore it in finally blocks so later tests start alike.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.lanmelor.BipaPreferences;
import app.multilayer.IntentLauncher;
import app.preferences.AppSettings.BenchmarkSettings;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimsactivity.HairCameraActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.camera.AiHairStyleCameraCtrl;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveCategoryCtrl;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.utility.ActionUrlHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;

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

/**
 * The live camera's variants, each started as the app starts it: the AI hairstyle camera, the landscape
 * camera and the hair camera. The user has agreed to the camera's consent, granted its permissions and run
 * its benchmark.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraVariantsTest {

    /**
     * The wildcard lets one field hold whichever variant a test opens, so tearDown can close it;
     * the live preview test closes its own activity and leaves this null.
     */
    private ActivityController<? extends Activity> screen;

    @Before
    public void setUp() {
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        BipaPreferences.getPrefs().edit().putBoolean("PREF_KEY_BIPA_AGREE", true).commit();
        // Only the camera permissions are granted, without audio.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CameraCtrl.getCameraPermissions().toArray(new String[0]));
        BenchmarkSettings.setHasRunGpuBenchmark(true);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ShadowCamera.clearCameraInfo();
        BenchmarkSettings.setHasRunGpuBenchmark(false);
        BipaPreferences.getPrefs().edit().remove("PREF_KEY_BIPA_AGREE").commit();
    }

    @Test
    public void theHairStylePickersCameraButtonOpensTheHairStyleCameraWhoseShotGoesToTheEditorInTheHairStyleMode() {
        // The home's AI hairstyle tile opens the picker; its top bar's camera button opens the camera.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        IntentLauncher.startHairStylePickerDefault(home, AIHelper.EntrySource.launcher_tile);
        ActivityController<AiHairStylePickerActivity> picker =
                Robolectric.buildActivity(AiHairStylePickerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        picker.get().mTopBar.clickCameraButton();
        Intent start = shadowOf(picker.get()).getNextStartedActivity();
        // The picker is closed as soon as its intent is captured; the camera is built separately
        // from that intent.
        picker.pause().stop().destroy();
        assertEquals(AiHairStyleCameraActivity.class.getName(), start.getComponent().getClassName());

        ActivityController<AiHairStyleCameraActivity> opened = Robolectric.buildActivity(AiHairStyleCameraActivity.class, start).setup();
        screen = opened;
        shadowOf(Looper.getMainLooper()).idle();
        AiHairStyleCameraActivity camera = opened.get();
        // The hairstyle camera hides the makeup controls and keeps its shot and back buttons.
        assertEquals(View.GONE, camera.findViewById(R.id.cameraPhotoPickerButton).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.cameraModeContainer).getVisibility());
        assertTrue(camera.findViewById(R.id.cameraShotButton).hasOnClickListeners());
        assertTrue(camera.findViewById(R.id.cameraBackButton).hasOnClickListeners());

        // A shot ends in handleImageSaved once the GL preview gives a frame (none under the GL stand-in).
        StatusManager status = StatusManager.getInstance();
        // The image id and edit lock live in the shared StatusManager, which handleImageSaved
        // changes, so both are saved here and restored in finally.
        long image = status.getImageId();
        boolean locked = status.isEditLocked();
        try {
            ((AiHairStyleCameraCtrl) camera.cameraController).handleImageSaved(null, null, false);
            Intent editor = shadowOf(camera).getNextStartedActivity();
            assertEquals(EditViewActivity.class.getName(), editor.getComponent().getClassName());
            DownloadUseUtils.UseTemplate template =
                    (DownloadUseUtils.UseTemplate) editor.getSerializableExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE");
            // The editor learns the hairstyle mode from the serialized template extra.
            assertEquals(MakeupMode.AI_HAIRSTYLE, template.makeupMode);
            // The handler moves the shared image id to -14; finally releases that image from
            // ViewEngine and restores the saved id.
            assertEquals(-14L, status.getImageId());
            // The camera finishes itself once it has handed the shot to the editor.
            assertTrue(camera.isFinishing());
        } finally {
            ViewEngine.getInstance().releaseImage(-14L);
            status.setImageIdWithOwner(image, null);
            status.setEditLocked(locked);
        }
    }

    @Test
    public void withTheLandscapeDemoSetTheHomesCameraStartOpensTheLandscapeCamera() throws Exception {
        // A store display's live demo settings file turns on the demo and its landscape camera.
        LiveDemoConfigHelper demo = LiveDemoConfigHelper.getInstance();
        // The file's location comes from the helper; its folder may not exist in a fresh test
        // sandbox, hence mkdirs.
        File config = demo.getConfigFile();
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "ENABLED=true\nLANDSCAPE=true\n".getBytes());
        // reload makes the helper read the new file now instead of keeping what it loaded earlier.
        demo.reload();
        try {
            Activity home = Robolectric.buildActivity(Activity.class).create().get();
            CameraLauncher.startCameraActivity(home);
            // The helper picks the landscape activity from the demo flags, which the assertion
            // below checks.
            Intent start = shadowOf(home).getNextStartedActivity();
            assertEquals(CameraLandscapeActivity.class.getName(), start.getComponent().getClassName());
            ActivityController<CameraLandscapeActivity> opened = Robolectric.buildActivity(CameraLandscapeActivity.class, start).setup();
            screen = opened;
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(opened.get().isFinishing());
            assertTrue(opened.get().findViewById(R.id.cameraShotButton).hasOnClickListeners());
        } finally {
            config.delete();
            // Deleting and reloading clears the demo flags so later tests get the ordinary camera.
            demo.reload();
        }
    }

    @Test
    public void theHairCameraLinkOpensTheHairCameraListingOnlyTheHairColour() {
        // In the exclusive mode the haircam link marks the camera intent as the hair camera's
        // (ActionUrlHelper's haircam branch); the mode itself comes from the app's server.
        Activity home = Robolectric.buildActivity(Activity.class).create().get();
        // The intent carries the hair camera and deep link flags, and the HAIR_DYE deep link type
        // goes with the haircam URI.
        ActionUrlHelper.openCameraWithMode(home, new Intent().putExtra("HairCamMode", true).putExtra("FROM_DEEPLINK", true),
                Uri.parse("ymk://action_makeupcam/haircam"), BeautyMode.HAIR_DYE.getDeepLinkType());
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(HairCameraActivity.class.getName(), start.getComponent().getClassName());
        try {
            ActivityController<HairCameraActivity> opened = Robolectric.buildActivity(HairCameraActivity.class, start).setup();
            screen = opened;
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(opened.get().isFinishing());
            CameraCtrl ctrl = (CameraCtrl) opened.get().cameraController;
            // singletonList equality means hair colour is the one and only live category listed.
            assertEquals(Collections.singletonList(LiveCategoryCtrl.LiveCategory.HAIR_COLOR), ctrl.categoryCtrl.getLiveCategories());
            assertTrue(opened.get().findViewById(R.id.cameraShotButton).hasOnClickListeners());
        } finally {
            // Clears the ever-entered hair camera preference, which opening the hair camera may
            // set, so later tests start without it.
            PreferenceHelper.setEverEnterHairCam(false);
        }
    }

    @Test
    public void theLivePreviewCameraRunsOnItsOwnLiveSettingsUntilItClosesAndStaysOpenWhenTheStoreReturns() {
        // Nothing in the app starts the live preview camera: it opens as its manifest entry names it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LivePreviewActivity.class);
        // A non-null resolve shows the manifest declares the activity under this class name.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(start, 0));
        ActivityController<LivePreviewActivity> opened = Robolectric.buildActivity(LivePreviewActivity.class, start).setup();
        shadowOf(Looper.getMainLooper()).idle();
        LivePreviewActivity camera = opened.get();
        // While open, the camera uses its own live settings key instead of the default one.
        assertEquals("LIVE_PREVIEW_LIVE_SETTING_CONTROL_KEY", LiveSettingCtrl.currentKey);
        assertTrue(camera.findViewById(R.id.cameraShotButton).hasOnClickListeners());
        // The store comes back (request 1205) with nothing bought: the camera refreshes and stays.
        camera.onActivityResult(1205, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera.isFinishing());
        // Closed here rather than through the field so the key can be checked after destroy.
        opened.pause().stop().destroy();
        // assertSame: once the camera is destroyed the key is the DEFAULT_KEY constant itself
        // again.
        assertSame(LiveSettingCtrl.DEFAULT_KEY, LiveSettingCtrl.currentKey);
    }
}
