package com.torletro.clgpuimage;

/**
 * The live 3D eyebrow warp filter of the camera.
 */
public class CLMakeupLive3DEyebrowWarpFilter {

    /**
     * The 3D eyebrow warp data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveEyebrowWarp3DMetadata {
    }
}
