/*
 * Tests the AI video enhance room opened from the AI panel's tile with no video picked. Its
 * Flutter page appears and learns that the plan is free, and its back, history, credit store,
 * subscribe store and credit tutorial calls each reach the expected host action. openRoom builds
 * the room from an explicit intent with the entry source and lobby tab extras, then idles the main
 * looper once. dart sends one pigeon message over the page's cached engine, idles the looper, and
 * returns whatever the host replied.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import app.channel.BasicMessageChannel;

import com.torletro.youcammakeup.activity.IAPWebViewActivity;
import com.torletro.youcammakeup.activity.IapStoreActivity;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.flutter.PigeonVideoEnhance;
import com.torletro.youcammakeup.utility.AIHelper;

import io.flutter.embedding.android.FlutterFragment;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AiVideoEnhanceActivityTest {

    @Test
    public void roomFromTheToolTileOpensItsPageWhichIsToldThePlanIsFree() {
        // Storage is set to mounted before the room is built, as openRoom also does.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The AI panel's video enhance tile opens the room with no video picked yet.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiVideoEnhanceActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("lobby_tab", YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
        // setup runs the room through resume, and the idle after it runs posted work before the
        // page fragment is looked up.
        AiVideoEnhanceActivity room = Robolectric.buildActivity(AiVideoEnhanceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        // The room has to stay open even though no video was picked.
        assertFalse(room.isFinishing());
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_VIDEO_ENHANCE_FRAGMENT");
        assertTrue(page instanceof FlutterFragment);

        // Nothing was bought (the store answers unpaid), so the page is told the free plan.
        List<Object> replies = new ArrayList<>();
        // The assert reads the reply without an idle, so the host answers within send. The reply
        // is a one-element list holding the plan name.
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi.getCurrentPlan",
                PigeonVideoEnhance.VideoEnhanceEventCallbackApi.getCodec())
                .send(null, replies::add);
        assertEquals(Arrays.asList((Object) "free"), replies.get(0));
    }

    /** Opens the room from the AI panel's tile, as the first test does. */
    private static AiVideoEnhanceActivity openRoom() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiVideoEnhanceActivity.class)
                .putExtra("ENTRY_SOURCE", AIHelper.EntrySource.launcher_tile)
                .putExtra("lobby_tab", YMKPageViewFeatureRoomEvent.LobbyTab.direct_launch);
        AiVideoEnhanceActivity room = Robolectric.buildActivity(AiVideoEnhanceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return room;
    }

    /** Sends one call of the room's page to its host, as Dart does; gives the replies. */
    private static List<Object> dart(AiVideoEnhanceActivity room, String method, Object... args) {
        // This throws if the page is absent, so it is only called on a room that came from
        // openRoom.
        Fragment page = room.getSupportFragmentManager().findFragmentByTag("AI_VIDEO_ENHANCE_FRAGMENT");
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.VideoEnhanceEventCallbackApi." + method,
                PigeonVideoEnhance.VideoEnhanceEventCallbackApi.getCodec())
                .send(args.length == 0 ? null : new ArrayList<>(Arrays.asList(args)), replies::add);
        // The idle lets any reply posted to the main looper arrive; if the host never replies, the
        // returned list stays empty.
        ShadowLooper.idleMainLooper();
        return replies;
    }

    @Test
    public void backClosesTheRoom() {
        AiVideoEnhanceActivity room = openRoom();
        // onBack carries no arguments, so it goes out as a null message.
        dart(room, "onBack");
        assertTrue(room.isFinishing());
    }

    @Test
    public void historyOpensTheVideoEnhanceHistory() {
        AiVideoEnhanceActivity room = openRoom();
        // The feature key video_enhance is the only argument, and the history page has to be the
        // next activity started.
        dart(room, "openHistoryPage", "video_enhance");
        assertEquals(HistoryPageActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void creditAndSubscribeStoresOpenForAnUnpaidUser() {
        AiVideoEnhanceActivity room = openRoom();
        // Both calls pass the feature key, a null and an empty map. With nothing bought, the
        // credits call opens the web store, the subscribe call opens the in-app store, and neither
        // one finishes the room.
        dart(room, "goCreditsIapWebPage", "video_enhance", null, new HashMap<String, Object>());
        assertEquals(IAPWebViewActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        dart(room, "goIapWebPage", "video_enhance", null, new HashMap<String, Object>());
        assertEquals(IapStoreActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertFalse(room.isFinishing());
    }

    @Test
    public void creditTutorialShowsOnceAndAnswers() {
        AiVideoEnhanceActivity room = openRoom();
        // The tutorial call has to reply exactly once and add a dialog fragment under the
        // CreditTutorialDialog tag.
        List<Object> replies = dart(room, "openCreditTutorialPage");
        assertEquals(1, replies.size());
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("CreditTutorialDialog") != null);
    }
}
