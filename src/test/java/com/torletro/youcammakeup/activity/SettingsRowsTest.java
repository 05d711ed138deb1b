/*
 * Checks where the link rows of the Flutter settings page lead. One activity is set up, and each
 * row's tap is sent as a performAction message on the "settings" engine, as the Dart page sends
 * it. The intent the host started is then read. Each read takes that intent off the shadow's
 * queue, so every tap sees only its own start.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.activity.aiActivities.HistoryPageActivity;
import com.torletro.youcammakeup.flutter.PigeonSettings;

import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    /** Taps a row of the Dart settings page (its performAction call) and returns the page it opens. */
    private static Intent tap(SettingsFlutterActivity activity, String actionId, Object payload) {
        // The reply is ignored, since only the started activity matters here; the payload may be
        // null or a map.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get("settings").getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.SettingsCallbackApi.performAction",
                PigeonSettings.SettingsCallbackApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(actionId, payload)), reply -> { });
        // Idles so that a start the host posts to the main looper happens before the queue is
        // read; the result is null if the row started nothing.
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLinkRowsOpenThePagesTheyName() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<SettingsFlutterActivity> controller = Robolectric.buildActivity(SettingsFlutterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsFlutterActivity.class)).setup();
        SettingsFlutterActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        try {
            assertEquals(WebViewerExActivity.class.getName(), tap(activity, "faq", null).getComponent().getClassName());
            assertEquals(HistoryPageActivity.class.getName(),
                    tap(activity, "purchase_history", null).getComponent().getClassName());
            Intent store = tap(activity, "promote_quality", null);
            assertEquals(IapStoreActivity.class.getName(), store.getComponent().getClassName());
            // The iap_store_source extra tells the store which row sent the user.
            assertEquals("setting_photo_quality", store.getStringExtra("iap_store_source"));
            assertEquals(TestSettingActivity2.class.getName(),
                    tap(activity, "open_developer_info", null).getComponent().getClassName());
            // The notice row carries its link in a payload map under "url", and the host passes it
            // on as the RedirectUrl extra; the target class is not checked here.
            Intent notice = tap(activity, "open_notice_action_url", Collections.singletonMap("url", "https://example.com/news"));
            assertEquals("https://example.com/news", notice.getStringExtra("RedirectUrl"));
        } finally {
            // The activity is destroyed in finally, so it is torn down even when an assertion
            // fails.
            controller.pause().stop().destroy();
        }
    }
}
