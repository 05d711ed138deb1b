package com.torletro.clgpuimage;

/**
 * The live face art filter of the camera.
 */
public class CLMakeupLiveFentaRixFilter {

    /**
     * The face art data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveFentaRixMetadata {
    }
}
