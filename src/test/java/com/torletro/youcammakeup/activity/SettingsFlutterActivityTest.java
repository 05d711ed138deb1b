/*
 * Drives the host side of the Flutter settings page without Dart. Each test builds
 * SettingsFlutterActivity, then sends the messages the Dart page would send on the Pigeon channels
 * of the engine cached as "settings". It then checks what the host did to preferences, to started
 * activities or to a local AppServer's record. open builds and idles the activity, dart sends one
 * call and unwraps its reply, and switchPush adds a wait for the server round trip. Every call
 * looks the engine up in FlutterEngineCache, so each test sets the activity up before its first
 * call.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import app.channel.BasicMessageChannel;

import app.preferences.AppSettings;

import com.google.gson.Gson;
import com.pf.common.push.FirebaseMessagingServicePf;
import com.torletro.youcammakeup.flutter.PigeonSettings;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.setting.PhotoQuality;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsFlutterActivityTest {
    /**
     * Only the push test starts a server; JUnit makes a new instance per test, so in the others
     * this stays null, which tearDown checks.
     */
    private AppServer server;

    @Test
    public void launcherOpensTheSettingsOnTheFlutterEngine() {
        // Every test here marks external storage as mounted before the activity is built; open
        // does the same.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the launcher's settings button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class);
        SettingsFlutterActivity activity = Robolectric.buildActivity(SettingsFlutterActivity.class, intent).setup().get();
        // Runs the tasks that setup posted on the main looper before the fragment is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FLUTTER_FRAGMENT"));
        assertFalse(activity.isFinishing());

        // The settings page asks the host for its start parameters on the "settings" engine, as Dart does.
        List<Object> replies = new ArrayList<>();
        // getInitParam takes no arguments, so the message is null. The reply is read right after
        // send with no idling, so it must arrive within the send call.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.getInitParam",
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(null, replies::add);
        // The reply is a list whose first element is the returned value, here the InitParam
        // object.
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

    /** Sends what the Dart settings page sends on one of the host's channels, and gives the host's answer. */
    private static Object dart(String method, Object... args) {
        List<Object> replies = new ArrayList<>();
        // Arguments travel as one mutable list. For example, dart("setSwitchValue",
        // "face_metering", false) sends ["face_metering", false] on the channel ending in
        // .setSwitchValue, and a null payload still takes its slot.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi." + method,
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), replies::add);
        // Idles after the send so that work the host's handler posts to the main looper runs
        // before the caller checks its effects.
        ShadowLooper.idleMainLooper();
        // Unwraps the first element of the first reply; replies.get(0) throws if no reply came.
        return ((List<?>) replies.get(0)).get(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Switches push notifications and waits, up to ten seconds, for the servers' answer; gives what the row then shows. */
    private static boolean switchPush(boolean on) throws InterruptedException {
        dart("setSwitchValue", "push_notifications", on);
        // Waits up to 100 rounds of 100 ms, about ten seconds. Each round idles the main looper,
        // so callbacks posted once the server answers can update the preference.
        for (int i = 0; i < 100 && PreferenceHelper.isEventsNotificationStatusOn() != on; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // The row is read back through getSettingsItems, whose one argument is itself a list of
        // row ids, so the message is [["push_notifications"]].
        List<?> items = (List<?>) dart("getSettingsItems", Collections.singletonList("push_notifications"));
        // If the wait timed out, this is whatever the row shows, and the caller's assertions catch
        // the mismatch.
        return ((PigeonSettings.SettingsItem) items.get(0)).switchValue;
    }

    @Test
    public void thePushSwitchTurnsOffAndOnAtTheServers() throws Exception {
        server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        // Registers "phone-1" as the device token; it is the key looked up in the server's
        // push.json below.
        new FirebaseMessagingServicePf().onNewToken("phone-1");
        File record = new File(server.getDataFolder(), "push.json");
        open();

        assertFalse(switchPush(false));
        assertFalse(PreferenceHelper.isEventsNotificationStatusOn());
        // Gson reads a JSON boolean inside a raw Map as a Boolean, so the comparison with the
        // boxed false holds.
        assertEquals(false, new Gson().fromJson(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8), Map.class).get("phone-1"));

        assertTrue(switchPush(true));
        assertTrue(PreferenceHelper.isEventsNotificationStatusOn());
        assertEquals(true, new Gson().fromJson(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8), Map.class).get("phone-1"));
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

        // Row ids differ from the preferences they set. auto_flip_photo sets the mirror setting,
        // skin_beautify off turns the filter off and the skin smooth value to 0, and save_location
        // off clears the GPS setting.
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
        // performAction takes an action id and a payload map; here the map holds ULTRA_HIGH's
        // string form under "quality".
        dart("performAction", "set_quality", Collections.singletonMap("quality", PhotoQuality.ULTRA_HIGH.toString()));

        assertEquals(PhotoQuality.ULTRA_HIGH, PreferenceHelper.getPhotoQuality());
    }

    @Test
    public void anUnpaidUsersWatermarkSwitchOpensTheStore() {
        SettingsFlutterActivity activity = open();
        // The test sets no purchase state. Turning the watermark off starts the store, and the
        // switch preference stays on.
        dart("setSwitchValue", "video_watermark", false);

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(IapStoreActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceHelper.isVideoWatermarkSwitchOn());
    }

    @Test
    public void backClosesTheSettings() {
        SettingsFlutterActivity activity = open();
        // Varargs packs "back" and null into ["back", null], an action with an empty payload slot.
        dart("performAction", "back", null);

        assertTrue(activity.isFinishing());
    }
}
