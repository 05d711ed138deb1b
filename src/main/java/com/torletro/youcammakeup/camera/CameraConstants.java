package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;

/**
 * Holds the earring anchor holder and the eyebrow presets below.
 */
public final class CameraConstants {

    /**
     * An earring's face anchor that the live engine's earring model loader fills; ApplyEffectCtrl keeps one per
     * loaded earring side and hands the lists on to the renderer (LiveMakeupRenderer.renderWithEarrings).
     */
    public static final class FaceDetectionResult {
    }

    /** The eyebrow presets an eyebrow state can be built from (AbstractMakeupState.EyebrowState's preset constructor). */
    public static final class EyebrowPresets {

        /** One preset's placement values; -1 and -1000 mark values left unset, as EyebrowState keeps them. */
        public static final class CameraPresetHolder {

            /** The original eyebrow as it is (the editor's default eyebrow): nothing placed, original mode, not from a template. */
            public static final CameraPresetHolder ALPHA = new CameraPresetHolder(VN_EyebrowMode.EYEBROW_ORIGINAL_MODE);

            private final VN_EyebrowMode eyebrowMode;
            private final int xOffset = -1000;
            private final int yOffset = -1000;
            private final int rotation = -1000;
            private final int scale = -1000;
            private final int zOrder = -1;
            private final int opacity = -1;
            private final int density = -1000;
            private final int hueShift = -1000;

            private CameraPresetHolder(VN_EyebrowMode eyebrowMode) {
                this.eyebrowMode = eyebrowMode;
            }

            public int getXOffset() {
                return xOffset;
            }

            public int getYOffset() {
                return yOffset;
            }

            public int getRotation() {
                return rotation;
            }

            public int getScale() {
                return scale;
            }

            public int getZOrder() {
                return zOrder;
            }

            public int getOpacity() {
                return opacity;
            }

            public int getDensity() {
                return density;
            }

            public int getHueShift() {
                return hueShift;
            }

            public boolean isFlipped() {
                return false;
            }

            public boolean isMirrored() {
                return false;
            }

            public boolean isFromTemplate() {
                return false;
            }

            public VN_EyebrowMode getEyebrowMode() {
                return eyebrowMode;
            }
        }
    }
}
