package com.torletro.clgpuimage;

/**
 * The live face distortion (AR sticker) filter of the camera.
 */
public class CLMakeupLiveFaceDistortionFilter {

    /**
     * The face distortion data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveFaceDistortionMetadata {
    }
}
