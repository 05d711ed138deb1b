/*
 * Drives the AI hairstyle host API through a real message channel. setUp registers a dynamic proxy
 * as the API implementation on a DartExecutor, and send posts an argument list on a method's
 * channel and returns the single reply. A successful call answers a list holding the result; a
 * throwing call answers a three-element error list whose second entry is the exception's class
 * name.
 */
package com.torletro.youcammakeup.flutter;

import static org.junit.Assert.assertEquals;

import app.channel.BasicMessageChannel;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PigeonAIHairstyleTest {
    /**
     * A method's channel name is this prefix followed by the method name.
     */
    private static final String PREFIX = "dev.flutter.pigeon.pf_flutter_common.AIHairstyleHostApi.";

    /**
     * The arguments travel as one list; exactly one reply must have arrived by the time send
     * returns, so delivery is expected to be synchronous.
     */
    private static List<?> send(DartExecutor messenger, String method, Object... args) {
        List<Object> replies = new ArrayList<>();
        new BasicMessageChannel<>(messenger, PREFIX + method, PigeonAIHairstyle.AIHairstyleHostApi.getCodec())
                .send(new ArrayList<>(Arrays.asList(args)), replies::add);
        assertEquals(1, replies.size());
        return (List<?>) replies.get(0);
    }

    @SuppressWarnings("unchecked")
    private static void setUp(DartExecutor messenger, java.util.function.Function<Object[], Object> onFaceDetection) {
        // Calls are routed by method name: onFaceDetection completes the callback passed as its
        // second argument with whatever onFaceDetection computes from the call's arguments,
        // onApply throws, and any other method returns null.
        PigeonAIHairstyle.AIHairstyleHostApi.setUp(messenger, (PigeonAIHairstyle.AIHairstyleHostApi) Proxy.newProxyInstance(
                PigeonAIHairstyle.class.getClassLoader(), new Class<?>[] {PigeonAIHairstyle.AIHairstyleHostApi.class},
                (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "onFaceDetection":
                            ((PigeonAIHairstyle.HairstyleCallback<Object>) args[1]).onSuccess(onFaceDetection.apply(args));
                            return null;
                        case "onApply":
                            throw new IllegalStateException("no room");
                        default:
                            return null;
                    }
                }));
    }

    @Test
    public void faceDetectionAnswerKeepsFacesLandmarksAndImageSize() {
        DartExecutor messenger = new DartExecutor();
        // The requested width and height are echoed back into a result with one face that has a
        // single landmark, so the reply shows that nested objects survive encoding in both
        // directions.
        setUp(messenger, args -> {
            PigeonAIHairstyle.FaceDetectionResult asked = (PigeonAIHairstyle.FaceDetectionResult) args[0];
            PigeonAIHairstyle.FaceInfo face = new PigeonAIHairstyle.FaceInfo.Builder().setLeft(1.0).setRight(5.0)
                    .setType("face").setLandmarks(List.of(new PigeonAIHairstyle.Point.Builder().setX(2.0).setY(3.0).build()))
                    .build();
            return new PigeonAIHairstyle.FaceDetectionResult.Builder().setImageWidth(asked.imageWidth)
                    .setImageHeight(asked.imageHeight).setFaces(List.of(face)).build();
        });

        // Only the image size is set on the request; the faces come solely from the answer.
        List<?> reply = send(messenger, "onFaceDetection",
                new PigeonAIHairstyle.FaceDetectionResult.Builder().setImageWidth(640L).setImageHeight(480L).build());

        PigeonAIHairstyle.FaceDetectionResult back = (PigeonAIHairstyle.FaceDetectionResult) reply.get(0);
        assertEquals(Long.valueOf(640), back.imageWidth);
        assertEquals("face", back.faces.get(0).type);
        assertEquals(Double.valueOf(3.0), back.faces.get(0).landmarks.get(0).y);
    }

    @Test
    public void aThrowingCallAnswersTheErrorList() {
        DartExecutor messenger = new DartExecutor();
        setUp(messenger, args -> null);

        // The argument values do not affect the outcome, because the proxy throws on any onApply
        // call.
        List<?> reply = send(messenger, "onApply", "/r.jpg", true, new java.util.HashMap<String, Object>(), false);

        // An error reply carries three entries, with the thrown exception's simple class name at
        // index 1.
        assertEquals(3, reply.size());
        assertEquals("IllegalStateException", reply.get(1));
    }
}
