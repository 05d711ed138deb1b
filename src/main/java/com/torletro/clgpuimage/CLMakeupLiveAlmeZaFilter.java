package com.torletro.clgpuimage;

/**
 * The live eye-contact (coloured lens) filter of the camera.
 */
public class CLMakeupLiveAlmeZaFilter {

    /**
     * The eye-contact data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveAlmeZaMetadata {
    }
}
