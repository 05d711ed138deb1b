// Stand-in for the native object-removal (inpainting) engine: its library is not available on this host.
package com.torletro.youcammakeup.utility.objectRemovalService;

import android.graphics.Bitmap;

/** Holds the one inpainting engine the object-removal plugin uses. */
public final class CLIOFxHolder {
    private static final Fx FX = new Fx();

    private CLIOFxHolder() {
    }

    public static Fx getFx() {
        return FX;
    }

    /** The engine's entry point. */
    public static final class Fx {
        /**
         * Fills the masked part of src from its surroundings with the model at modelPath; the
         * stand-in has no engine, so the removal fails.
         */
        public Bitmap inpaint(String modelPath, Bitmap src, Bitmap mask) {
            throw new UnsupportedOperationException("No inpainting engine on this host");
        }
    }
}
