package com.pf.makeupcam.camera;

/**
 * The live makeup controller of the camera.
 */
public class LiveMakeupCtrl {
    /**
     * False after a tap whose focus area LegacyCamera.startFocus had to clip at the preview's edge.
     */
    public static volatile boolean focusAreaValid = true;

    public static void setFocusAreaValid(boolean valid) {
        focusAreaValid = valid;
    }

    /**
     * One camera preview frame: the NV21 bytes, the frame size and when it was taken.
     */
    public static class PreviewFrameData {
        public byte[] data;
        public int width;
        public int height;
        public long timestampUs;
    }
}
