package com.torletro.clgpuimage;

/**
 * The live eye makeup filter of the camera.
 */
public class CLMakeupLiveEyeFilter {

    /**
     * The eye makeup data of one eye of one face and frame (two per face). The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveEyeMakeupMetadata {
    }
}
