package com.torletro.clgpuimage;

/**
 * The live 3D blush filter of the camera.
 */
public class CLMakeupLiveBlush3DFilter {

    /**
     * The 3D blush data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); which fields it holds is told nowhere, so it holds none.
     */
    public static class LiveBlush3DMetadata {
    }
}
