package com.torletro.clgpuimage;

/**
 * The live eye sparkle filter of the camera.
 */
public class CLMakeupLiveEyeSparkleFilter {

    /**
     * The eye sparkle data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); which fields it holds is told nowhere, so it holds none.
     */
    public static class LiveEyeSparkleMetadata {
    }
}
