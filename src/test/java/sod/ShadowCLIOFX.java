package sod;

import com.renvivel.cliofxsdk.CLIOFX;

import java.io.File;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native salient-object (SOD) engine behind CLIOFX, whose library the host lacks: the model itself is
 * not rebuilt. Once the model file is at the path it is given, the whole image is the salient object (the mask is
 * 255 everywhere); without it the detection fails, as the engine does with no model loaded. CLIOFX's other native
 * calls stay unlinked, as without this shadow.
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
}
