package com.torletro.clgpuimage;

/**
 * The live nose shadow filter of the camera.
 */
public class CLMakeupLiveNoseShadowFilter {

    /**
     * The nose shadow data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class LiveNoseShadowMetadata {
    }
}
