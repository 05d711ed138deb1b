package sod;

import android.graphics.Bitmap;

import com.renvivel.cliofxsdk.CLIOFX;
import com.torletro.youcammakeup.utility.objectRemovalService.CLIOFxHolder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native salient-object (SOD) engine behind CLIOFX, whose library the host lacks: the model itself is
 * not rebuilt. Once the model file is at the path it is given, the whole image is the salient object (the mask is
 * 255 everywhere); without it the detection fails, as the engine does with no model loaded. Object removal hands on to
 * the inpainting engine's stand-in (CLIOFxHolder, OpenCV's inpainting). CLIOFX's other native calls stay unlinked, as
 * without this shadow.
 * Named in robolectric.properties (with CLIOFX among the instrumented classes), so the start and every test run on it.
 */
@Implements(value = CLIOFX.class, callNativeMethodsByDefault = true)
public class ShadowCLIOFX {

    @Implementation
    protected void salientObjectDetection(String modelPath, byte[] image, byte[] mask, int width, int height, boolean refCuda) {
        if (!new File(modelPath).isFile()) {
            throw new IllegalStateException("No SOD model at " + modelPath);
        }
        Arrays.fill(mask, (byte) 255);
    }

    /** The running removal's progress in percent: 100 once it ended. */
    private volatile int removalProgress;

    /** The photo's RGBA bytes with the masked part filled from its surroundings into out (the mask's too). */
    @Implementation
    protected void objectRemoval(String modelPath, byte[] image, byte[] mask, byte[] out, int width, int height) {
        removalProgress = 1;
        try {
            fill(modelPath, image, mask, out, width, height);
        } finally {
            removalProgress = 100;
        }
    }

    @Implementation
    protected int queryObjectRemovalProgress() {
        return removalProgress;
    }

    private static void fill(String modelPath, byte[] image, byte[] mask, byte[] out, int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.copyPixelsFromBuffer(ByteBuffer.wrap(image));
        Bitmap marks = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        marks.copyPixelsFromBuffer(ByteBuffer.wrap(mask));
        CLIOFxHolder.getFx().inpaint(modelPath, photo, marks).copyPixelsToBuffer(ByteBuffer.wrap(out));
    }
}
