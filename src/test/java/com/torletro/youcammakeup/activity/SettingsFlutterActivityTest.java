package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.flutter.PigeonSettings;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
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
}
