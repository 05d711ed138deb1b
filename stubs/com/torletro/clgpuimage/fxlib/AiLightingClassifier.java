// Plain stand-in for the fx library's AI lighting classifier: its TFLite model runs in native code that is not available.
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;

/**
 * Keeps the model path and the input it is given. With no native model nothing is classified: the
 * result never asks for auto tone.
 */
public class AiLightingClassifier {

    /** The classifier's verdict on the input image. */
    public static final class Result {
        private final boolean apply;

        Result(boolean apply) {
            this.apply = apply;
        }

        public boolean shouldApply() {
            return apply;
        }
    }

    private String modelPath;
    private Bitmap input;

    public void loadModel(String path) {
        modelPath = path;
    }

    public void setInput(Bitmap bitmap) {
        input = bitmap;
    }

    public void process() {
    }

    public Result getResult() {
        return new Result(false);
    }

    public void release() {
        input = null;
        modelPath = null;
    }
}
