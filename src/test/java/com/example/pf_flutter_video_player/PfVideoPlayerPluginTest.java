package com.example.pf_flutter_video_player;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class PfVideoPlayerPluginTest {

    private static Object ask(PfVideoPlayerPlugin plugin, Object arguments) {
        Object[] answer = new Object[1];
        plugin.needTranscode(new MethodCall("needTranscode", arguments), new MethodChannel.Result() {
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
        });
        return answer[0];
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
}
