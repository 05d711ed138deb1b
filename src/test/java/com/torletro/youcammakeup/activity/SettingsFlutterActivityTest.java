package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import app.channel.BasicMessageChannel;

import app.preferences.AppSettings;

import com.torletro.youcammakeup.flutter.PigeonSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlutterActivityTest {

    @Test
    public void launcherOpensTheSettingsOnTheFlutterEngine() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the launcher's settings button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class);
        SettingsFlutterActivity activity = Robolectric.buildActivity(SettingsFlutterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FLUTTER_FRAGMENT"));
        assertFalse(activity.isFinishing());

        // The settings page asks the host for its start parameters on the "settings" engine, as Dart does.
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getInitParam",
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(null, replies::add);
        PigeonSettings.InitParam param = (PigeonSettings.InitParam) ((List<?>) replies.get(0)).get(0);
        assertEquals("settings", param.pageType);
        assertEquals("android", param.platform);
    }

    private static SettingsFlutterActivity open() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class);
        SettingsFlutterActivity activity = Robolectric.buildActivity(SettingsFlutterActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sends what the Dart settings page sends on one of the host's channels. */
    private static void dart(String method, Object... args) {
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi." + method,
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), reply -> { });
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void switchesPersistWhereTheCameraReadsThem() {
        open();
        dart("setSwitchValue", "face_metering", false);
        dart("setSwitchValue", "countdown_sound", true);
        dart("setSwitchValue", "auto_flip_photo", false);
        dart("setSwitchValue", "auto_save_photo", true);
        dart("setSwitchValue", "skin_beautify", false);
        dart("setSwitchValue", "save_location", false);

        assertFalse(PreferenceHelper.isCameraSettingFaceMetering());
        assertTrue(PreferenceHelper.isCameraSettingSound());
        assertFalse(PreferenceHelper.isCameraSettingMirror());
        assertTrue(PreferenceHelper.isAutoSavePhoto());
        assertFalse(PreferenceHelper.isCameraSettingFilterOn());
        assertEquals(0, PreferenceHelper.getCameraSkinSmoothValue());
        assertFalse(AppSettings.getCameraSettingGps());
    }

    @Test
    public void theQualityPickIsKept() {
        open();
        dart("performAction", "set_quality", Collections.singletonMap("quality", PhotoQuality.ULTRA_HIGH.toString()));

        assertEquals(PhotoQuality.ULTRA_HIGH, PreferenceHelper.getPhotoQuality());
    }

    @Test
    public void anUnpaidUsersWatermarkSwitchOpensTheStore() {
        SettingsFlutterActivity activity = open();
        dart("setSwitchValue", "video_watermark", false);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IapStoreActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceHelper.isVideoWatermarkSwitchOn());
    }

    @Test
    public void backClosesTheSettings() {
        SettingsFlutterActivity activity = open();
        dart("performAction", "back", null);

        assertTrue(activity.isFinishing());
    }
}
