package com.torletro.clgpuimage;

/**
 * The live teeth whitening filter of the camera.
 */
public class CLMakeupLiveTeethWhitenFilter {

    /**
     * The teeth whitening data of one face and frame. The live engine fills it in place on every frame
     * (MakeupFrameData); it holds no fields.
     */
    public static class TeethWhitenMetaData {
    }
}
