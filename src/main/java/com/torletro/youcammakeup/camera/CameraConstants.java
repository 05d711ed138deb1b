package com.torletro.youcammakeup.camera;

/**
 * Holds no constants; only the earring anchor holder below.
 */
public final class CameraConstants {

    /**
     * An earring's face anchor that the live engine's earring model loader fills; ApplyEffectCtrl keeps one per
     * loaded earring side and hands the lists on to the renderer (LiveMakeupRenderer.renderWithEarrings).
     */
    public static final class FaceDetectionResult {
    }
}
