/*
 * Checks generated channel code of several APIs over a DartExecutor. A data class must survive its
 * codec, the misc host API must answer on its forbidden-words channel and turn a throw into an
 * error reply, and a trace call from Dart must reach a proxy handler with its stack frames. ask
 * sends a null message on a channel and returns the single reply list, and api builds a misc
 * implementation that throws when given no word list.
 */
package com.torletro.youcammakeup.flutter;

import static org.junit.Assert.assertEquals;

import app.channel.BasicMessageChannel;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PigeonChannelsTest {
    private static final String FORBIDDEN_WORDS =
            "dev.flutter.pigeon.pf_flutter_common.MiscApi.getJsonStringOfForbiddenWords";

    /**
     * The message is null since getJsonStringOfForbiddenWords takes no arguments; exactly one
     * reply must arrive before send returns.
     */
    private static List<?> ask(DartExecutor messenger, String channelName) {
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(messenger, channelName, PigeonMisc.MiscCallbackApi.getCodec())
                .send(null, replies::add);
        assertEquals(1, replies.size());
        return (List<?>) replies.get(0);
    }

    /**
     * Passing null for words makes getJsonStringOfForbiddenWords throw, which drives the
     * error-reply test; the other method answers false and is never reached by ask here.
     */
    private static PigeonMisc.MiscCallbackApi api(String words) {
        return new PigeonMisc.MiscCallbackApi() {
            @Override
            public String getJsonStringOfForbiddenWords() {
                if (words == null) {
                    throw new IllegalStateException("no list");
                }
                return words;
            }

            @Override
            public Boolean getIsSkipCheckingAppForbiddenWords() {
                return false;
            }
        };
    }

    @Test
    public void dataClassComesBackFromItsCodecTag() {
        // Encoding and then decoding through the API's codec must give back an object that
        // Point2's equals accepts as the same point.
        PigeonBeautyAgent.Point2 point = new PigeonBeautyAgent.Point2.Builder().setX(1.5).setY(-2.0).build();
        ByteBuffer encoded = PigeonBeautyAgent.BeautyAgentApi.getCodec().encodeMessage(point);
        assertEquals(point, PigeonBeautyAgent.BeautyAgentApi.getCodec().decodeMessage(encoded));
    }

    @Test
    public void hostApiAnswersOnItsChannel() {
        DartExecutor messenger = new DartExecutor();
        PigeonMisc.MiscCallbackApi.setUp(messenger, api("[\"x\"]"));
        // A successful call replies with a one-element list holding the returned string.
        assertEquals(List.of("[\"x\"]"), ask(messenger, FORBIDDEN_WORDS));
    }

    @Test
    public void flutterErrorReachesTheTraceHandlerWithItsStackFrames() {
        DartExecutor messenger = new DartExecutor();
        List<Object> logged = new ArrayList<>();
        // The proxy records every argument of any call it receives, so logged shows exactly what
        // the channel decoded.
        PigeonTraceUtils.TraceUtilsApi.setUp(messenger, (PigeonTraceUtils.TraceUtilsApi) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PigeonTraceUtils.TraceUtilsApi.class},
                (proxy, method, args) -> {
                    logged.addAll(Arrays.asList(args));
                    return null;
                }));
        PigeonTraceUtils.StackFrame frame = new PigeonTraceUtils.StackFrame();
        frame.className = "HomePage";
        frame.methodName = "build";
        frame.fileName = "home.dart";
        frame.lineNumber = 42L;
        List<Object> replies = new ArrayList<>();
        // The message is the argument list: a kind, a message and the list of frames.
        new BasicMessageChannel<>(messenger, "dev.flutter.pigeon.pf_flutter_common.TraceUtilsApi.logError",
                PigeonTraceUtils.TraceUtilsApi.getCodec())
                .send(new ArrayList<>(Arrays.asList("render", "overflow", new ArrayList<>(List.of(frame)))), replies::add);
        // The decoded frame is compared with the sent one through StackFrame's equals.
        assertEquals(Arrays.asList("render", "overflow", List.of(frame)), logged);
        // logError returns nothing, so its success reply is a list holding a single null.
        assertEquals(Arrays.asList((Object) null), replies.get(0));
    }

    @Test
    public void hostApiFailureIsAThreeElementErrorReply() {
        DartExecutor messenger = new DartExecutor();
        PigeonMisc.MiscCallbackApi.setUp(messenger, api(null));
        List<?> reply = ask(messenger, FORBIDDEN_WORDS);
        // The thrown IllegalStateException must become a three-entry error reply with its class
        // name at index 1.
        assertEquals(3, reply.size());
        assertEquals("IllegalStateException", reply.get(1));
    }
}
