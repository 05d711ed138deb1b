package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;

/**
 * Holds the earring anchor holder and the eyebrow presets below; it is also the base of the live
 * renderer's per-frame states (NonUiLiveMakeupCtrl keeps a set of them and refreshes each before a
 * frame): the default presets and the per-face state.
 */
public class CameraConstants {

    protected CameraConstants() {
    }

    /** Refreshes this state from the live settings before a frame; the plain states keep nothing to refresh. */
    public void update() {
    }

    /** The renderer's default makeup presets, the anchor state NonUiLiveMakeupCtrl starts from. */
    public static final CameraPresets CameraPresets = new CameraPresets();

    /** The default makeup presets the live engine draws with (NonUiLiveMakeupCtrl.applyEffects). */
    public static class CameraPresets extends CameraConstants {
        private final PresetHolder presetHolder = new PresetHolder();

        public PresetHolder getPresetHolder() {
            return presetHolder;
        }

        /**
         * One preset per makeup feature, and the brow's flags and values, as the engine's
         * updateMakeup / setEyebrowFlags / setEyebrowValues take them: 0 and
         * empty.
         */
        public static final class PresetHolder {
            public final boolean[] eyebrowFlags = new boolean[0];
            public final int[] eyebrowValues = new int[0];
            public final int eyeShadowPreset = 0;
            public final int lipPreset = 0;
            public final int blushPreset = 0;
            public final int foundationPreset = 0;
            public final int eyelinerPreset = 0;
            public final int mascaraPreset = 0;
            public final int browPreset = 0;
            public final int contourPreset = 0;
            public final int highlightPreset = 0;
            public final int bronzerPreset = 0;
        }
    }

    /** One face's makeup state as the engine is handed it; NULL is a face with none. */
    public static final class FaceState extends CameraConstants {
        public static final FaceState NULL = new FaceState();

        private FaceState() {
        }
    }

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

            /**
             * The live 3D eyebrow's preset (ApplyEffectCtrl's eyebrow handler, from the brow's filter
             * configuration and mask). This preset keeps only the mode: the colour, filter and mask
             * values are taken, not kept (no placement field above is fed by them).
             */
            public CameraPresetHolder(VN_EyebrowMode eyebrowMode, int colorRed, int radius, int offsetX, int offsetY,
                    int strength, int smoothness, int maskWidth, int sharpness, int contrast, int originX,
                    int originY, boolean is3d) {
                this(eyebrowMode);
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
