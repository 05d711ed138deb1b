/*
 * Checks how FaceDetectionCallback answers a Pigeon face-detection request. Faces found are
 * converted to DetectedBox entries multiplied by the callback's scale and passed to onSuccess,
 * together with the request's session id and image path. A cancel or a null face list goes to
 * onError instead. callback() builds the request and a ResultCallback that stores whichever answer
 * arrives in the result and error fields.
 */
package com.torletro.youcammakeup.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.flutter.PigeonAIEnhance;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import face.data.FaceData;

public class FaceDetectionCallbackTest {

    private PigeonAIEnhance.FaceDetectionResult result;
    private Throwable error;

    /**
     * The scale given here multiplies every coordinate and size of the detected rectangles, as the
     * first test traces.
     */
    private FaceDetectionCallback callback(float scale) {
        PigeonAIEnhance.FaceDetectionResult request = new PigeonAIEnhance.FaceDetectionResult.FaceDetectionResultBuilder()
                .setSessionId("s1").setImagePath("/photo.jpg").build();
        // An empty list and a fresh ImageBufferWrapper are passed, so no test depends on them.
        return new FaceDetectionCallback(scale, new ArrayList<>(), request,
                new PigeonAIEnhance.ResultCallback<PigeonAIEnhance.FaceDetectionResult>() {
                    @Override
                    public void onSuccess(@NonNull PigeonAIEnhance.FaceDetectionResult r) {
                        result = r;
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        error = t;
                    }
                }, new ImageBufferWrapper());
    }

    @Test
    public void facesAreScaledBackToTheOriginalImage() {
        UIFaceRect rect = new UIFaceRect();
        rect.setLeft(100);
        rect.setTop(40);
        rect.setRight(150);
        rect.setBottom(100);
        FaceData face = new FaceData(0);
        face.setFaceRect(rect);

        // Worked example with scale 2: left 100→200, top 40→80, width (150−100)×2 = 100, height
        // (100−40)×2 = 120, which are the values asserted below.
        callback(2f).onFacesDetected(new ArrayList<>(Collections.singletonList(face)));

        assertEquals("s1", result.getSessionId());
        assertEquals("/photo.jpg", result.getImagePath());
        PigeonAIEnhance.DetectedBox box = result.objects.get(0);
        assertEquals(200.0, box.left, 0);
        assertEquals(80.0, box.top, 0);
        assertEquals(100.0, box.width, 0);
        assertEquals(120.0, box.height, 0);
        assertEquals("face", box.label);
    }

    @Test
    public void cancelAnswersWithAnError() {
        callback(1f).onCancel();

        assertNull(result);
        // The cancel error's message is the literal "onCancel", and no success is sent.
        assertEquals("onCancel", error.getMessage());
    }

    @Test
    public void aFailedDetectionAnswersWithAnError() {
        // A null face list counts as a failed detection; only the presence of an error is checked,
        // not its message.
        callback(1f).onFacesDetected(null);

        assertNull(result);
        assertNotNull(error);
    }
}
