package com.torletro.clgpuimage;

/**
 * The live face contour filter of the camera.
 */
public class CLMakeupLiveFaceContourFilter {

    /**
     * The face contour data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveFaceContourMetadata {
    }
}
