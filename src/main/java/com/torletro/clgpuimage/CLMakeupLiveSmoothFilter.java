package com.torletro.clgpuimage;

/**
 * The live skin smoothing filter of the camera.
 */
public class CLMakeupLiveSmoothFilter {

    /**
     * The skin smoothing data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveSmoothMetadata {
    }
}
