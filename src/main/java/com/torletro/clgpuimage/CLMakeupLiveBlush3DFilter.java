package com.torletro.clgpuimage;

/**
 * The live 3D blush filter of the camera.
 */
public class CLMakeupLiveBlush3DFilter {

    /**
     * The 3D blush data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveBlush3DMetadata {
    }
}
