package com.example.pf_flutter_video_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.example.pf_flutter_video_player.player.PfVideoPlayer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class PfVideoPlayerPluginTest {

    /** The screen whose lifecycle the plugin follows; a field, since the registry holds it weakly. */
    private final LifecycleOwner screen = new LifecycleOwner() {
        @Override
        public Lifecycle getLifecycle() {
            throw new UnsupportedOperationException();
        }
    };

    private static Object ask(PfVideoPlayerPlugin plugin, Object arguments) {
        Object[] answer = new Object[1];
        plugin.needTranscode(new MethodCall("needTranscode", arguments), answerInto(answer));
        return answer[0];
    }

    /** A channel result that keeps the plugin's answer in {@code answer[0]}. */
    private static MethodChannel.Result answerInto(Object[] answer) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "notImplemented";
            }
        };
    }

    @Test
    public void aVideoThatIsNoMp4NeedsTranscoding() {
        Context context = RuntimeEnvironment.getApplication();
        PfVideoPlayerPlugin plugin = new PfVideoPlayerPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, new DartExecutor(), null, null));

        assertEquals(true, ask(plugin, Collections.singletonMap("videoPath", context.getCacheDir() + "/clip.mov")));
    }

    @Test
    public void aPayloadWithoutVideoPathIsAnError() {
        PfVideoPlayerPlugin plugin = new PfVideoPlayerPlugin();

        assertEquals("fail [needTranscode] arguments must be a Map payload.", ask(plugin, "clip.mov"));
        assertEquals("fail [needTranscode] payload.videoPath can't be null.", ask(plugin, Collections.emptyMap()));
    }

    @Test
    public void aSeekForATextureWithoutPlayerIsAnswered() {
        PfVideoPlayerPlugin plugin = new PfVideoPlayerPlugin();
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("textureId", 7);
        arguments.put("milliseconds", 2500);
        Object[] answer = new Object[1];
        plugin.seek(new MethodCall("seek", arguments), answerInto(answer));

        assertEquals(true, answer[0]);
    }

    @Test
    public void aVideoPlayingWhenTheScreenPausesPlaysAgainOnResume() {
        PfVideoPlayerPlugin plugin = new PfVideoPlayerPlugin();
        PfVideoPlayer player = new PfVideoPlayer();
        plugin.getPlayers().put(1, player);
        LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(screen);
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        plugin.onAttachedToActivity(new ActivityPluginBinding() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public Object getLifecycle() {
                return new HiddenLifecycleReference(lifecycle);
            }
        });
        player.play();

        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        assertTrue(player.isPlaying());
    }
}
