package com.torletro.clgpuimage;

/**
 * The live eye sparkle filter of the camera.
 */
public class CLMakeupLiveEyeSparkleFilter {

    /**
     * The eye sparkle data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveEyeSparkleMetadata {
    }
}
