package com.torletro.clgpuimage;

/**
 * The live apple cheeks filter of the camera.
 */
public class CLMakeupLiveAppleCheeksFilter {

    /**
     * The apple cheeks data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); which fields it holds is told nowhere, so it holds none.
     */
    public static class LiveAppleCheeksMetadata {
    }
}
