package com.torletro.clgpuimage;

/**
 * The live 3D eyebrow filter of the camera.
 */
public class CLMakeupLive3DEyebrowFilter {

    /**
     * The 3D eyebrow data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveEyebrow3DMetadata {
    }
}
