package com.torletro.clgpuimage;

/**
 * The live face reshape filter of the camera.
 */
public class CLMakeupLiveFaceReshapeFilter {

    /**
     * The reshape settings of one frame that the lip plumper reads.
     */
    public static class LiveFaceReshapeMetadata {
        public int retouch_lip_plumper_kernel_size;
        public float retouch_lip_plumper_wrinkless;

        public void Copy(LiveFaceReshapeMetadata other) {
            retouch_lip_plumper_kernel_size = other.retouch_lip_plumper_kernel_size;
            retouch_lip_plumper_wrinkless = other.retouch_lip_plumper_wrinkless;
        }
    }
}
