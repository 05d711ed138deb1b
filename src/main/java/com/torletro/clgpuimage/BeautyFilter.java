package com.torletro.clgpuimage;

/**
 * The beautify step of the live camera filter. A listener set on a preview frame hears when the
 * beautifier starts and finishes that frame, so the camera can time the step.
 */
public final class BeautyFilter {
    private BeautyFilter() {
    }

    /** A filter that beautifies the live camera frames. */
    public interface Beautifier {
    }

    /** Hears the start and the end of one frame's beautify step. */
    public interface ProcessListener<T extends Beautifier> {
        void onBeforeProcess(T beautifier);

        void onAfterProcess(T beautifier);
    }
}
