/*
 * Covers asynchronous calls in both directions across message channels. For host APIs, api builds
 * a proxy that hands the named method's arguments and its last argument, the result callback, to a
 * test lambda, and send posts the arguments and returns the single reply. The checks are that a
 * nested result comes back intact and that a FlutterError becomes a reply of code, message and
 * details. For the Dart-bound enhance API, updatePredictionResult is called once with no handler
 * and once with a handler that replies with an error, and the callback's reports are collected in
 * order.
 */
package com.torletro.youcammakeup.flutter;

import static org.junit.Assert.assertEquals;

import app.channel.BasicMessageChannel;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PigeonAsyncRepliesTest {
    private static final String PREFIX = "dev.flutter.pigeon.pf_flutter_common.";

    /** An api whose asynchronous methods hand their last argument (the callback) to {@code answer}. */
    @SuppressWarnings("unchecked")
    private static <T> T api(Class<T> type, String method, java.util.function.BiConsumer<Object[], Object> answer) {
        // Methods other than the named one return null without touching their callback, so only
        // that method takes part in a test.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, m, args) -> {
            if (m.getName().equals(method)) {
                // The callback is taken from the last argument, which is where the asynchronous
                // methods used here take it.
                answer.accept(args, args[args.length - 1]);
            }
            return null;
        });
    }

    /**
     * The reply must arrive before send returns, and exactly one reply is allowed.
     */
    private static List<?> send(DartExecutor messenger, String channel, app.channel.MessageCodec<Object> codec, Object... args) {
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(messenger, PREFIX + channel, codec).send(new ArrayList<>(Arrays.asList(args)), replies::add);
        assertEquals(1, replies.size());
        return (List<?>) replies.get(0);
    }

    @Test
    public void clothingFaceDetectionComesBackWithItsNestedPoints() {
        DartExecutor messenger = new DartExecutor();
        PigeonAIClothing.AiClothingApi.setUp(messenger, api(PigeonAIClothing.AiClothingApi.class, "onFaceDetection",
                (args, callback) -> ((PigeonAIClothing.Result<Object>) callback).onSuccess(args[0])));
        // A map of points nested inside a face inside a list; reading the leftHip y value back
        // checks that the whole nesting survives the codec.
        Map<String, PigeonAIClothing.Point> extra = new LinkedHashMap<>();
        extra.put("leftHip", new PigeonAIClothing.Point.Builder().setX(3.0).setY(4.0).build());
        PigeonAIClothing.FaceData face = new PigeonAIClothing.FaceData.Builder().setLeft(1.0).setExtraPoints(extra).build();
        PigeonAIClothing.FaceDetectionResult sent = new PigeonAIClothing.FaceDetectionResult.Builder()
                .setId("7").setPath("/a.jpg").setFaceDataList(List.of(face)).build();

        List<?> reply = send(messenger, "AiClothingApi.onFaceDetection", PigeonAIClothing.AiClothingApi.getCodec(), sent);

        PigeonAIClothing.FaceDetectionResult back = (PigeonAIClothing.FaceDetectionResult) reply.get(0);
        assertEquals("/a.jpg", back.path);
        assertEquals(Double.valueOf(4.0), back.faceDataList.get(0).extraPoints.get("leftHip").y);
    }

    @Test
    public void transferFlutterErrorKeepsItsCodeMessageAndDetails() {
        DartExecutor messenger = new DartExecutor();
        PigeonAITransfer.AiTransferApi.setUp(messenger, api(PigeonAITransfer.AiTransferApi.class, "onCheckNoFace",
                (args, callback) -> ((PigeonAITransfer.TransferCallback<Boolean>) callback)
                        .onError(new PigeonAITransfer.FlutterError("no-face", "nothing found", "x.jpg"))));

        List<?> reply = send(messenger, "AiTransferApi.onCheckNoFace", PigeonAITransfer.AiTransferApi.getCodec(), "x.jpg");

        assertEquals(Arrays.asList("no-face", "nothing found", "x.jpg"), reply);
    }

    @Test
    public void enhanceCallToDartReportsItsErrorReplyAndAMissingHandler() {
        DartExecutor messenger = new DartExecutor();
        PigeonAIEnhance.AIEnhanceEventApi api = new PigeonAIEnhance.AIEnhanceEventApi(messenger);
        List<Throwable> errors = new ArrayList<>();
        PigeonAIEnhance.VoidCallback callback = new PigeonAIEnhance.VoidCallback() {
            public void onSuccess() { errors.add(null); }
            public void onError(Throwable error) { errors.add(error); }
        };

        // No handler is registered on this channel yet, so this first call must report an error
        // with code channel-error to the callback.
        api.updatePredictionResult("{}", callback);
        // The handler answers with a three-entry list, the error reply shape, so the second call
        // must report a FlutterError carrying bad-json and cannot parse.
        new BasicMessageChannel<Object>(messenger, PREFIX + "AIEnhanceEventApi.updatePredictionResult", PigeonAIEnhance.AIEnhanceEventApi.getCodec())
                .setMessageHandler((message, reply) -> reply.reply(Arrays.asList("bad-json", "cannot parse", null)));
        api.updatePredictionResult("{", callback);

        // Each call adds one entry to errors in call order; a success would add null and make the
        // casts and field reads fail.
        assertEquals("channel-error", ((PigeonAIEnhance.FlutterError) errors.get(0)).code);
        assertEquals("bad-json", ((PigeonAIEnhance.FlutterError) errors.get(1)).code);
        assertEquals("cannot parse", errors.get(1).getMessage());
    }
}
