// Plain stand-in for the video exporter's EGL context holder (the exporter's GL pipeline is not rebuilt): no context is made.
package video.export;

import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

/** Keeps the encoder surface it is given; it makes no EGL context, so nothing is presented. */
public class EglCore {

    private Surface surface;

    public EglCore(Surface surface) {
        this.surface = surface;
    }

    public void makeCurrent() {
    }

    public EGLDisplay getDisplay() {
        return null;
    }

    public EGLSurface getEglSurface() {
        return null;
    }

    public boolean swapBuffers() {
        return false;
    }

    public void release() {
        surface = null;
    }
}
