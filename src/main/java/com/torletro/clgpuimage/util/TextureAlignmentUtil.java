/*
 * Maps a footage size, an output (finishing) size, an alignment mode and a display mode to a
 * normalized rectangle {x1, y1, x2, y2}, where 0 and 1 are the unit edges. The two enums only
 * select branches in computeCropRect, and fromName turns a stored name back into a mode. The
 * rectangle comes from the quotient of the two aspect ratios, and no state is kept between calls.
 */
package com.torletro.clgpuimage.util;

/**
 * Compute crop rectangle for different texture alignment modes
 */
public class TextureAlignmentUtil {
    public enum AlignMode {
        ALIGN_STRETCH,
        ALIGN_TOP,
        ALIGN_BOTTOM,
        ALIGN_TOP_CROP,
        ALIGN_BOTTOM_CROP,
        ALIGN_CENTER,
        ALIGN_LEFT_CROP,
        ALIGN_RIGHT_CROP,

        /**
         * Align 4 corner
         */
        ALIGN_TOP_LEFT_CROP,
        ALIGN_TOP_RIGHT_CROP,
        ALIGN_BOTTOM_LEFT_CROP,
        ALIGN_BOTTOM_RIGHT_CROP;

        /**
         * Returns a new array listing every mode in declaration order, so callers may change it
         * without affecting later calls.
         */
        public static AlignMode[] allValues() {
            return new AlignMode[]{AlignMode.ALIGN_STRETCH,
                    AlignMode.ALIGN_TOP,
                    AlignMode.ALIGN_BOTTOM,
                    AlignMode.ALIGN_TOP_CROP,
                    AlignMode.ALIGN_BOTTOM_CROP,
                    AlignMode.ALIGN_CENTER,
                    AlignMode.ALIGN_LEFT_CROP,
                    AlignMode.ALIGN_RIGHT_CROP,

                    // Align 4 corner
                    AlignMode.ALIGN_TOP_LEFT_CROP,
                    AlignMode.ALIGN_TOP_RIGHT_CROP,
                    AlignMode.ALIGN_BOTTOM_LEFT_CROP,
                    AlignMode.ALIGN_BOTTOM_RIGHT_CROP};
        }

        /**
         * Matching ignores case. An unknown name, or null (equalsIgnoreCase returns false for
         * null), gives ALIGN_CENTER instead of an exception.
         */
        public static AlignMode fromName(String name) {
            for (AlignMode alignMode : AlignMode.values()) {
                if (alignMode.name().equalsIgnoreCase(name)) {
                    return alignMode;
                }
            }
            return ALIGN_CENTER;
        }
    }

    public enum AlignDisplay {
        FULL_FOOTAGE,
        FULL_EFFECT;

        public static AlignDisplay[] allValues() {
            return new AlignDisplay[]{AlignDisplay.FULL_FOOTAGE,
                    AlignDisplay.FULL_EFFECT};
        }
    }

    // Returns {x1, y1, x2, y2}
    public static float[] computeCropRect(AlignMode mode, int footageWidth, int footageHeight,
                                          int finishingWidth, int finishingHeight, AlignDisplay displayMode) {
        // These defaults are the whole unit square, so ALIGN_STRETCH, and any mode not listed in
        // the chosen switch, returns {0, 0, 1, 1}.
        float x1 = 0, y1 = 0, x2 = 1, y2 = 1;
        float finishingRatio, footageRatio, scaleFactor;

        // Float division means a zero height yields Infinity or NaN ratios instead of throwing,
        // and those can reach the returned rectangle.
        finishingRatio = (float) finishingWidth / (float) finishingHeight;
        footageRatio = (float) footageWidth / (float) footageHeight;

        if ( displayMode == AlignDisplay.FULL_FOOTAGE ) {
            // Here the output is at least as wide as the footage, so vertical modes shrink the y
            // range to footageRatio/finishingRatio. For example, footage 1080x1920 (0.5625) into
            // 1920x1080 (1.778) gives 0.316, so ALIGN_TOP yields y2 = 0.316 and ALIGN_CENTER
            // yields y1 = 0.342, y2 = 0.658. Equal ratios give a scale of 1 and the full square.
            if ( !(finishingRatio < footageRatio) ) {
                switch (mode) {
                    case ALIGN_TOP:
                    case ALIGN_TOP_LEFT_CROP:
                    case ALIGN_TOP_RIGHT_CROP:
                    case ALIGN_TOP_CROP:
                        y2 = footageRatio / finishingRatio;
                        break;
                    case ALIGN_BOTTOM:
                    case ALIGN_BOTTOM_LEFT_CROP:
                    case ALIGN_BOTTOM_RIGHT_CROP:
                    case ALIGN_BOTTOM_CROP:
                        y1 = 1f - footageRatio / finishingRatio;
                        break;
                    case ALIGN_LEFT_CROP:
                    // Left and right crops are centered vertically here, the same as ALIGN_CENTER.
                    case ALIGN_RIGHT_CROP:
                    case ALIGN_CENTER:
                        scaleFactor = footageRatio / finishingRatio;
                        y1 = (1f - scaleFactor) / 2f;
                        y2 = (1f + scaleFactor) / 2f;
                    default:
                        break;
                }
            } else {
                // Here the output is narrower than the footage, so left, right and centered modes
                // narrow the x range to finishingRatio/footageRatio. ALIGN_TOP_CROP and
                // ALIGN_BOTTOM_CROP use horizontal centering, and the corner modes keep only their
                // left or right edge.
                switch (mode) {
                    case ALIGN_TOP:
                        // In this branch the quotient is above 1 (footage 1.778 into 0.5625 gives
                        // 3.16), so ALIGN_TOP and ALIGN_BOTTOM push the y range past the unit
                        // square.
                        y2 = footageRatio / finishingRatio;
                        break;
                    case ALIGN_BOTTOM:
                        y1 = 1f - footageRatio / finishingRatio;
                        break;
                    case ALIGN_LEFT_CROP:
                    case ALIGN_TOP_LEFT_CROP:
                    case ALIGN_BOTTOM_LEFT_CROP:
                        x2 = finishingRatio / footageRatio;
                        break;
                    case ALIGN_RIGHT_CROP:
                    case ALIGN_TOP_RIGHT_CROP:
                    case ALIGN_BOTTOM_RIGHT_CROP:
                        x1 = 1f - finishingRatio / footageRatio;
                        break;
                    case ALIGN_CENTER:
                    case ALIGN_TOP_CROP:
                    case ALIGN_BOTTOM_CROP:
                        scaleFactor = finishingRatio / footageRatio;
                        x1 = (1f - scaleFactor) / 2f;
                        x2 = (1f + scaleFactor) / 2f;
                    default:
                        // Skip crop
                        break;
                }
            }
        } else {
            // FULL_EFFECT reuses the same switch bodies with the ratio test inverted, so each
            // quotient is at least 1 and the rectangle grows past the unit square. For example,
            // footage 1.778 into 0.5625 with ALIGN_CENTER gives a scale of 3.16, so y1 = -1.08 and
            // y2 = 2.08.
            if ( finishingRatio < footageRatio ) {
                switch (mode) {
                    case ALIGN_TOP:
                    case ALIGN_TOP_LEFT_CROP:
                    case ALIGN_TOP_RIGHT_CROP:
                    case ALIGN_TOP_CROP:
                        y2 = footageRatio / finishingRatio;
                        break;
                    case ALIGN_BOTTOM:
                    case ALIGN_BOTTOM_LEFT_CROP:
                    case ALIGN_BOTTOM_RIGHT_CROP:
                    case ALIGN_BOTTOM_CROP:
                        y1 = 1f - footageRatio / finishingRatio;
                        break;
                    case ALIGN_LEFT_CROP:
                    case ALIGN_RIGHT_CROP:
                    case ALIGN_CENTER:
                        scaleFactor = footageRatio / finishingRatio;
                        y1 = (1f - scaleFactor) / 2f;
                        y2 = (1f + scaleFactor) / 2f;
                    default:
                        break;
                }
            } else {
                // Here the output is at least as wide as the footage, so
                // finishingRatio/footageRatio is at least 1. ALIGN_RIGHT_CROP with a quotient of 2
                // gives x1 = -1 and keeps x2 = 1, and equal ratios take this branch and return the
                // full square.
                switch (mode) {
                    case ALIGN_TOP:
                        y2 = footageRatio / finishingRatio;
                        break;
                    case ALIGN_BOTTOM:
                        y1 = 1f - footageRatio / finishingRatio;
                        break;
                    case ALIGN_LEFT_CROP:
                    case ALIGN_TOP_LEFT_CROP:
                    case ALIGN_BOTTOM_LEFT_CROP:
                        x2 = finishingRatio / footageRatio;
                        break;
                    case ALIGN_RIGHT_CROP:
                    case ALIGN_TOP_RIGHT_CROP:
                    case ALIGN_BOTTOM_RIGHT_CROP:
                        x1 = 1f - finishingRatio / footageRatio;
                        break;
                    case ALIGN_CENTER:
                    case ALIGN_TOP_CROP:
                    case ALIGN_BOTTOM_CROP:
                        scaleFactor = finishingRatio / footageRatio;
                        x1 = (1f - scaleFactor) / 2f;
                        x2 = (1f + scaleFactor) / 2f;
                    default:
                        // Skip crop
                        break;
                }
            }

        }

        // Each call builds a new array in the order x1, y1, x2, y2.
        return new float[] {x1, y1, x2, y2};
    }
}
