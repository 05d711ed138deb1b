package com.torletro.clgpuimage;

/**
 * The live apple cheeks filter of the camera.
 */
public class CLMakeupLiveAppleCheeksFilter {

    /**
     * The apple cheeks data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveAppleCheeksMetadata {
    }
}
