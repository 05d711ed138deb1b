package com.torletro.clgpuimage;

/**
 * The live face distortion (AR sticker) filter of the camera.
 */
public class CLMakeupLiveFaceDistortionFilter {

    /**
     * The face distortion data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); which fields it holds is told nowhere, so it holds none.
     */
    public static class LiveFaceDistortionMetadata {
    }
}
