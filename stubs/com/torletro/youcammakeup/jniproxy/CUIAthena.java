// Plain stand-in for the native Athena (stroke mask) engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

/** The stroke mask engine. Nothing is computed: initialize takes any source image, every query answers false, no buffer. */
public class CUIAthena {

    public boolean initialize(CImageBuffer source) {
        return source != null;
    }

    public boolean touch(float x, float y) {
        return false;
    }

    public boolean setStroke(AthenaStrokeType type, int size) {
        return false;
    }

    public boolean isEffectReady() {
        return false;
    }

    public boolean canUndo() {
        return false;
    }

    public boolean hasChanges() {
        return false;
    }

    public Object getBuffer(boolean blurred) {
        return null;
    }

    public void release() {
    }
}
