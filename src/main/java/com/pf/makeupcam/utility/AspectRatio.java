package com.pf.makeupcam.utility;

import com.google.common.collect.Range;

/**
 * The aspect ratio of standard image sizes. The value of the width/height ratio.
 *
 * The degree of each image size may be different from that of this class's in that the range fits.
 *
 */
public enum AspectRatio {

    /**
     * RATIO_16_TO_9 = 16.0 / 9.0
     */
    RATIO_16_TO_9(16.0f / 9.0f),

    /**
     * RATIO_9_TO_16 = 9.0 / 16.0
     */
    RATIO_9_TO_16(9.0f / 16.0f),

    /**
     * RATIO_4_TO_3 = 4.0 / 3.0
     */
    RATIO_4_TO_3(4.0f / 3.0f),

    /**
     * RATIO_3_TO_4 = 3.0 / 4.0
     */
    RATIO_3_TO_4(3.0f / 4.0f);

    /**
     * The value of the aspect ratio
     */
    private final float ratio;

    /**
     * The valid range of the aspect ratio
     */
    private final Range<Float> range;

    /**
     * Constructor
     *
     * @param   ratio   The value of the aspect ratio
     */
    AspectRatio(float ratio) {
        this.ratio = ratio;
        // Open range of ±0.1 around the ratio. For 16:9 (about 1.778) it accepts values strictly
        // between about 1.678 and 1.878.
        range = Range.open(ratio - 0.1f, ratio + 0.1f);
    }

    /**
     * Get all the defined aspect ratios.
     *
     * The order may always be the same, but it should not make any difference because the developers
     * shall not rely on it.
     *
     * @return  all the defined aspect ratios
     */
    public static AspectRatio [] all() {
        return new AspectRatio []{
            RATIO_16_TO_9,
            RATIO_9_TO_16,
            RATIO_4_TO_3,
            RATIO_3_TO_4,
        };
    }

    /**
     * Get the opposite version of the aspect ratio in degree by exchanging width and height.
     *
     * It's expected that the constants defined in this class are in pair in degree.
     *
     * @param   ratio   an aspect ratio
     * @return  the opposite version of {@code ratio}
     */
    public static AspectRatio opposite(AspectRatio ratio) {
        // A null ratio throws NullPointerException in this switch; any constant added without a
        // case is returned unchanged.
        switch (ratio) {
            case RATIO_16_TO_9:
                return RATIO_9_TO_16;
            case RATIO_9_TO_16:
                return RATIO_16_TO_9;
            case RATIO_4_TO_3:
                return RATIO_3_TO_4;
            case RATIO_3_TO_4:
                return RATIO_4_TO_3;
            default:
                return ratio;
        }
    }

    /**
     * Get the value of the aspect ratio
     *
     * @return  the value of the aspect ratio
     */
    public final float getRatio() {
        return ratio;
    }

    /**
     * Check whether the given size fits in the valid range defined in this class.
     *
     * @param   width   the width of the size to be checked
     * @param   height  the height of the size to be checked
     * @return  {@code true} if the size fits in the valid range; {@code false} otherwise
     */
    public final boolean fitsSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }

        // Always divides the longer side by the shorter one, so the result is at least 1. A
        // portrait size therefore matches the landscape constants (16:9, 4:3) and never the 9:16
        // or 3:4 ranges.
        final float sr = width > height ? (float) width / height  : (float) height / width;
        return range.contains(sr);
    }
}
