/*
 * Defines a fixed vocabulary of face landmark constants and a set of static methods that each
 * return a chosen subset of them as a list in a fixed order. No state is shared: every getter
 * builds a new mutable ArrayList on each call, so a caller may sort, add to or remove from its
 * result without affecting other callers or later calls. Order inside each list matters as much as
 * content, because the same point sits at different positions in different lists and anything
 * reading a result by position depends on it. Only getAllPoints follows the enum's declaration
 * order; every other list is a hand-written sequence.
 */
package com.torletro.youcammakeup.kernelctrl.featurepoints;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the two nested enums and static factory methods, with no fields, so the methods need
 * no setup and may be called in any order.
 */
public class FeaturePointsDef {
    /**
     * Twelve constants whose ordinals follow declaration order, so inserting one mid-list shifts
     * the ordinal of every later constant; none of the point-list methods below take or return a
     * FeatureSets.
     */
    public enum FeatureSets {
        SKIN_SET,
        RESHAPE_SET,
        PIMPLE_SET,

        EYE_SET,
        CONTOUR_NOSE_SET,
        MOUTH_SET,
        EYEBROW_SET,
        LOOK_SET,
        FACE_TATTOO_SET,
        HAIR_SET,
        EYE_FEATURE_SET,
        ACCESSORY_SET;
    }

    /**
     * Sixty-four landmark constants; their declaration order is exactly what getAllPoints returns
     * and what ordinal() reports, e.g. LEFT_EYE_CENTER is ordinal 0 and FOREHEAD_RIGHT ordinal 63,
     * so moving or inserting a constant changes both.
     */
    public enum FeaturePoints {
        LEFT_EYE_CENTER,
        LEFT_EYE_LEFT,
        LEFT_EYE_TOP,
        LEFT_EYE_RIGHT,
        LEFT_EYE_BOTTOM,

        RIGHT_EYE_CENTER,
        RIGHT_EYE_LEFT,
        RIGHT_EYE_TOP,
        RIGHT_EYE_RIGHT,
        RIGHT_EYE_BOTTOM,

        /**
         * Every list below that includes the nose keeps this same sequence of TOP, RIGHT, BOTTOM,
         * LEFT, then BRIDGE_TOP.
         */
        NOSE_TOP,
        NOSE_RIGHT,
        NOSE_BOTTOM,
        NOSE_LEFT,
        NOSE_BRIDGE_TOP,

        LEFT_SHAPE_TOP,
        LEFT_SHAPE_BOTTOM,
        RIGHT_SHAPE_TOP,
        RIGHT_SHAPE_BOTTOM,

        /**
         * Ear bottoms appear only in getEyeEarPoints, the two full-face lists and getAllPoints;
         * every other list that includes ears takes just the two tops.
         */
        LEFT_EAR_TOP,
        LEFT_EAR_BOTTOM,
        RIGHT_EAR_TOP,
        RIGHT_EAR_BOTTOM,

        CHIN_CENTER,

        /**
         * MOUTH_BOTTOM_LIP_2 is in none of the hand-written lists, so only getAllPoints returns
         * it.
         */
        MOUTH_LEFT_CORNER,
        MOUTH_RIGHT_CORNER,
        MOUTH_TOP_LIP_1,
        MOUTH_TOP_LIP_2,
        MOUTH_BOTTOM_LIP_1,
        MOUTH_BOTTOM_LIP_2,

        /**
         * Mouth blocks below keep these first eight interpolated points in declaration order but
         * place MOUTH_TOP_LIP_2 and MOUTH_BOTTOM_LIP_1 between them and the two INNER points.
         */
        MOUTH_INTERP_TOP_LEFT,
        MOUTH_INTERP_TOP_RIGHT,
        MOUTH_INTERP_BOTTOM_LEFT,
        MOUTH_INTERP_BOTTOM_RIGHT,
        MOUTH_INTERP_LOWER_RIGHT,
        MOUTH_INTERP_LOWER_LEFT,
        MOUTH_INTERP_UPPER_RIGHT,
        MOUTH_INTERP_UPPER_LEFT,
        MOUTH_INTERP_INNER_RIGHT,
        MOUTH_INTERP_INNER_LEFT,

        /**
         * MOUTH_CENTER, like MOUTH_BOTTOM_LIP_2, is returned only by getAllPoints.
         */
        MOUTH_CENTER,

        /**
         * The two eyebrow BOTTOM constants are also left out of every hand-written list; lists
         * that include eyebrows take only LEFT, TOP and RIGHT for each side, right brow first.
         */
        RIGHT_EYEBROW_LEFT,
        RIGHT_EYEBROW_TOP,
        RIGHT_EYEBROW_RIGHT,
        RIGHT_EYEBROW_BOTTOM,

        LEFT_EYEBROW_LEFT,
        LEFT_EYEBROW_TOP,
        LEFT_EYEBROW_RIGHT,
        LEFT_EYEBROW_BOTTOM,

        /**
         * Six 3D brow points per side, right side before left; every list that includes them
         * carries all twelve in this declaration order.
         */
        BROW_3D_RIGHT_OUTER,
        BROW_3D_RIGHT_TOP_OUTER,
        BROW_3D_RIGHT_TOP_MIDDLE,
        BROW_3D_RIGHT_TOP_INNER,
        BROW_3D_RIGHT_INNER,
        BROW_3D_RIGHT_BOTTOM,
        BROW_3D_LEFT_OUTER,
        BROW_3D_LEFT_TOP_OUTER,
        BROW_3D_LEFT_TOP_MIDDLE,
        BROW_3D_LEFT_TOP_INNER,
        BROW_3D_LEFT_INNER,
        BROW_3D_LEFT_BOTTOM,

        /**
         * Forehead points appear only in the two full-face lists and getAllPoints, and the
         * full-face lists give them as LEFT, MIDDLE, RIGHT rather than this declaration order.
         */
        FOREHEAD_MIDDLE,
        FOREHEAD_LEFT,
        FOREHEAD_RIGHT,
    }

    /**
     * Returns 55 points: seven anchors (both eye centres, the four jaw-shape points, the chin), 8
     * eye outline points, 15 mouth points, 5 nose points, the 2 ear tops, 6 eyebrow points and the
     * 12 3D brow points. Up to RIGHT_EAR_TOP at index 36 its order matches getFullFacePoints, so
     * the two agree by index there, e.g. NOSE_TOP is index 30 in both; from the eyebrows on,
     * full-face entries sit two places later because the ear bottoms come before them.
     */
    public static List<FeaturePoints> getMainFacePoints() {
        // Guava's Lists.newArrayList copies the varargs into a new ArrayList, so each call
        // allocates a distinct list that callers may modify.
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_CENTER,
                FeaturePoints.RIGHT_EYE_CENTER,
                FeaturePoints.LEFT_SHAPE_TOP,
                FeaturePoints.LEFT_SHAPE_BOTTOM,
                FeaturePoints.RIGHT_SHAPE_TOP,
                FeaturePoints.RIGHT_SHAPE_BOTTOM,
                FeaturePoints.CHIN_CENTER,
                // Eyes
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_BOTTOM,
                // Mouth
                FeaturePoints.MOUTH_LEFT_CORNER,
                FeaturePoints.MOUTH_RIGHT_CORNER,
                FeaturePoints.MOUTH_TOP_LIP_1,
                FeaturePoints.MOUTH_INTERP_TOP_LEFT,
                FeaturePoints.MOUTH_INTERP_TOP_RIGHT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_LEFT,
                FeaturePoints.MOUTH_INTERP_UPPER_RIGHT,
                FeaturePoints.MOUTH_INTERP_UPPER_LEFT,
                FeaturePoints.MOUTH_TOP_LIP_2,
                FeaturePoints.MOUTH_BOTTOM_LIP_1,
                FeaturePoints.MOUTH_INTERP_INNER_RIGHT,
                FeaturePoints.MOUTH_INTERP_INNER_LEFT,
                // Nose
                FeaturePoints.NOSE_TOP,
                FeaturePoints.NOSE_RIGHT,
                FeaturePoints.NOSE_BOTTOM,
                FeaturePoints.NOSE_LEFT,
                FeaturePoints.NOSE_BRIDGE_TOP,
                // Ears
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_TOP,
                // Eyebrows
                FeaturePoints.RIGHT_EYEBROW_LEFT,
                FeaturePoints.RIGHT_EYEBROW_TOP,
                FeaturePoints.RIGHT_EYEBROW_RIGHT,
                FeaturePoints.LEFT_EYEBROW_LEFT,
                FeaturePoints.LEFT_EYEBROW_TOP,
                FeaturePoints.LEFT_EYEBROW_RIGHT,
                //3d eyebrows
                FeaturePoints.BROW_3D_RIGHT_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_RIGHT_TOP_INNER,
                FeaturePoints.BROW_3D_RIGHT_INNER,
                FeaturePoints.BROW_3D_RIGHT_BOTTOM,
                FeaturePoints.BROW_3D_LEFT_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_LEFT_TOP_INNER,
                FeaturePoints.BROW_3D_LEFT_INNER,
                FeaturePoints.BROW_3D_LEFT_BOTTOM
        );
    }

    /**
     * Five points that are the same five, in the same order, found at indices 2 to 6 of
     * getMainFacePoints and of both full-face lists.
     */
    public static List<FeaturePoints> getJawPoints() {
        return Lists.newArrayList(
                FeaturePoints.LEFT_SHAPE_TOP,
                FeaturePoints.LEFT_SHAPE_BOTTOM,
                FeaturePoints.RIGHT_SHAPE_TOP,
                FeaturePoints.RIGHT_SHAPE_BOTTOM,
                FeaturePoints.CHIN_CENTER
        );
    }

    /**
     * Returns a new, empty, mutable list with initial capacity 0 rather than a shared immutable
     * empty list, so a caller may add points to it and each call yields a distinct instance.
     */
    public static List<FeaturePoints> getEmptyPoints() {
        return new ArrayList<FeaturePoints>(0);
    }

    /**
     * Ten eye points in declaration order with each eye's centre first, so indices 0 to 4 are the
     * left eye and 5 to 9 the right; this differs from the eye block of getMainFacePoints, where
     * both centres come first and each outline runs LEFT, RIGHT, TOP, BOTTOM.
     */
    public static List<FeaturePoints> getEyePoints() {
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_CENTER,
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_CENTER,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_BOTTOM
        );
    }

    /**
     * Seventeen points: the ten of getEyePoints in the same order at indices 0 to 9, then the five
     * nose points at 10 to 14 and the two ear tops at 15 and 16.
     */
    public static List<FeaturePoints> getEyeNosePoints() {
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_CENTER,
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_CENTER,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_BOTTOM,
                // Nose
                FeaturePoints.NOSE_TOP,
                FeaturePoints.NOSE_RIGHT,
                FeaturePoints.NOSE_BOTTOM,
                FeaturePoints.NOSE_LEFT,
                FeaturePoints.NOSE_BRIDGE_TOP,
                // Ears
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_TOP
        );
    }

    /**
     * Fifteen points identical in content and order to the mouth block at indices 15 to 29 of
     * getMainFacePoints and of both full-face lists, so position k here equals position k + 15
     * there.
     */
    public static List<FeaturePoints> getMouthPoints() {
        return Lists.newArrayList(
                FeaturePoints.MOUTH_LEFT_CORNER,
                FeaturePoints.MOUTH_RIGHT_CORNER,
                FeaturePoints.MOUTH_TOP_LIP_1,
                FeaturePoints.MOUTH_INTERP_TOP_LEFT,
                FeaturePoints.MOUTH_INTERP_TOP_RIGHT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_LEFT,
                FeaturePoints.MOUTH_INTERP_UPPER_RIGHT,
                FeaturePoints.MOUTH_INTERP_UPPER_LEFT,
                FeaturePoints.MOUTH_TOP_LIP_2,
                FeaturePoints.MOUTH_BOTTOM_LIP_1,
                FeaturePoints.MOUTH_INTERP_INNER_RIGHT,
                FeaturePoints.MOUTH_INTERP_INNER_LEFT
        );
    }

    /**
     * Twenty points: the six flat eyebrow points, the twelve 3D brow points, then the two ear tops
     * at indices 18 and 19; it is the eyebrow tail of getMainFacePoints with the ear tops moved
     * from before the brows to after them.
     */
    public static List<FeaturePoints> getEyebrowEarPoints() {
        return Lists.newArrayList(
                FeaturePoints.RIGHT_EYEBROW_LEFT,
                FeaturePoints.RIGHT_EYEBROW_TOP,
                FeaturePoints.RIGHT_EYEBROW_RIGHT,
                FeaturePoints.LEFT_EYEBROW_LEFT,
                FeaturePoints.LEFT_EYEBROW_TOP,
                FeaturePoints.LEFT_EYEBROW_RIGHT,
                FeaturePoints.BROW_3D_RIGHT_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_RIGHT_TOP_INNER,
                FeaturePoints.BROW_3D_RIGHT_INNER,
                FeaturePoints.BROW_3D_RIGHT_BOTTOM,
                FeaturePoints.BROW_3D_LEFT_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_LEFT_TOP_INNER,
                FeaturePoints.BROW_3D_LEFT_INNER,
                FeaturePoints.BROW_3D_LEFT_BOTTOM,
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_TOP
        );
    }

    /**
     * Fourteen points: the eight eye outline points without centres, each eye in declaration order
     * (LEFT, TOP, RIGHT, BOTTOM), then the two upper jaw-shape points, then the ear bottoms ahead
     * of the ear tops, the reverse of the ear order in every other list that includes ears.
     */
    public static List<FeaturePoints> getEyeEarPoints() {
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_BOTTOM,
                FeaturePoints.LEFT_SHAPE_TOP,
                FeaturePoints.RIGHT_SHAPE_TOP,
                FeaturePoints.LEFT_EAR_BOTTOM,
                FeaturePoints.RIGHT_EAR_BOTTOM,
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_TOP
        );
    }

    /**
     * Sixty points: every constant except MOUTH_BOTTOM_LIP_2, MOUTH_CENTER and the two eyebrow
     * BOTTOM points. Its ears occupy indices 35 to 38 as both tops then both bottoms, and the
     * forehead closes the list at indices 57 to 59.
     */
    public static List<FeaturePoints> getFullFacePoints() {
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_CENTER,
                FeaturePoints.RIGHT_EYE_CENTER,
                FeaturePoints.LEFT_SHAPE_TOP,
                FeaturePoints.LEFT_SHAPE_BOTTOM,
                FeaturePoints.RIGHT_SHAPE_TOP,
                FeaturePoints.RIGHT_SHAPE_BOTTOM,
                FeaturePoints.CHIN_CENTER,
                // Eyes
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_BOTTOM,

                FeaturePoints.MOUTH_LEFT_CORNER,
                FeaturePoints.MOUTH_RIGHT_CORNER,
                FeaturePoints.MOUTH_TOP_LIP_1,
                FeaturePoints.MOUTH_INTERP_TOP_LEFT,
                FeaturePoints.MOUTH_INTERP_TOP_RIGHT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_LEFT,
                FeaturePoints.MOUTH_INTERP_UPPER_RIGHT,
                FeaturePoints.MOUTH_INTERP_UPPER_LEFT,
                FeaturePoints.MOUTH_TOP_LIP_2,
                FeaturePoints.MOUTH_BOTTOM_LIP_1,
                FeaturePoints.MOUTH_INTERP_INNER_RIGHT,
                FeaturePoints.MOUTH_INTERP_INNER_LEFT,
                // Nose
                FeaturePoints.NOSE_TOP,
                FeaturePoints.NOSE_RIGHT,
                FeaturePoints.NOSE_BOTTOM,
                FeaturePoints.NOSE_LEFT,
                FeaturePoints.NOSE_BRIDGE_TOP,
                // Ears
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_TOP,
                FeaturePoints.LEFT_EAR_BOTTOM,
                FeaturePoints.RIGHT_EAR_BOTTOM,
                // Eyebrows
                FeaturePoints.RIGHT_EYEBROW_LEFT,
                FeaturePoints.RIGHT_EYEBROW_TOP,
                FeaturePoints.RIGHT_EYEBROW_RIGHT,
                FeaturePoints.LEFT_EYEBROW_LEFT,
                FeaturePoints.LEFT_EYEBROW_TOP,
                FeaturePoints.LEFT_EYEBROW_RIGHT,
                //3d eyebrows
                FeaturePoints.BROW_3D_RIGHT_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_RIGHT_TOP_INNER,
                FeaturePoints.BROW_3D_RIGHT_INNER,
                FeaturePoints.BROW_3D_RIGHT_BOTTOM,
                FeaturePoints.BROW_3D_LEFT_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_LEFT_TOP_INNER,
                FeaturePoints.BROW_3D_LEFT_INNER,
                FeaturePoints.BROW_3D_LEFT_BOTTOM,
                //Forehead
                FeaturePoints.FOREHEAD_LEFT,
                FeaturePoints.FOREHEAD_MIDDLE,
                FeaturePoints.FOREHEAD_RIGHT
        );
    }

    /**
     * Same sixty points as getFullFacePoints with only indices 36 and 37 swapped: here they hold
     * LEFT_EAR_BOTTOM and RIGHT_EAR_TOP, grouping each side's ear points together. Every other
     * index matches, e.g. NOSE_TOP is 30 and FOREHEAD_RIGHT is 59 in both.
     */
    public static List<FeaturePoints> getFullFacePointsAlt() {
        // The difference is that for example, ears are ordered like : Left top, left bottom ...
        return Lists.newArrayList(
                FeaturePoints.LEFT_EYE_CENTER,
                FeaturePoints.RIGHT_EYE_CENTER,
                FeaturePoints.LEFT_SHAPE_TOP,
                FeaturePoints.LEFT_SHAPE_BOTTOM,
                FeaturePoints.RIGHT_SHAPE_TOP,
                FeaturePoints.RIGHT_SHAPE_BOTTOM,
                FeaturePoints.CHIN_CENTER,
                // Eyes
                FeaturePoints.LEFT_EYE_LEFT,
                FeaturePoints.LEFT_EYE_RIGHT,
                FeaturePoints.LEFT_EYE_TOP,
                FeaturePoints.LEFT_EYE_BOTTOM,
                FeaturePoints.RIGHT_EYE_LEFT,
                FeaturePoints.RIGHT_EYE_RIGHT,
                FeaturePoints.RIGHT_EYE_TOP,
                FeaturePoints.RIGHT_EYE_BOTTOM,

                FeaturePoints.MOUTH_LEFT_CORNER,
                FeaturePoints.MOUTH_RIGHT_CORNER,
                FeaturePoints.MOUTH_TOP_LIP_1,
                FeaturePoints.MOUTH_INTERP_TOP_LEFT,
                FeaturePoints.MOUTH_INTERP_TOP_RIGHT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT,
                FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_RIGHT,
                FeaturePoints.MOUTH_INTERP_LOWER_LEFT,
                FeaturePoints.MOUTH_INTERP_UPPER_RIGHT,
                FeaturePoints.MOUTH_INTERP_UPPER_LEFT,
                FeaturePoints.MOUTH_TOP_LIP_2,
                FeaturePoints.MOUTH_BOTTOM_LIP_1,
                FeaturePoints.MOUTH_INTERP_INNER_RIGHT,
                FeaturePoints.MOUTH_INTERP_INNER_LEFT,
                // Nose
                FeaturePoints.NOSE_TOP,
                FeaturePoints.NOSE_RIGHT,
                FeaturePoints.NOSE_BOTTOM,
                FeaturePoints.NOSE_LEFT,
                FeaturePoints.NOSE_BRIDGE_TOP,
                // Ears
                FeaturePoints.LEFT_EAR_TOP,
                FeaturePoints.LEFT_EAR_BOTTOM,
                FeaturePoints.RIGHT_EAR_TOP,
                FeaturePoints.RIGHT_EAR_BOTTOM,
                // Eyebrows
                FeaturePoints.RIGHT_EYEBROW_LEFT,
                FeaturePoints.RIGHT_EYEBROW_TOP,
                FeaturePoints.RIGHT_EYEBROW_RIGHT,
                FeaturePoints.LEFT_EYEBROW_LEFT,
                FeaturePoints.LEFT_EYEBROW_TOP,
                FeaturePoints.LEFT_EYEBROW_RIGHT,
                //3d eyebrows
                FeaturePoints.BROW_3D_RIGHT_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_OUTER,
                FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_RIGHT_TOP_INNER,
                FeaturePoints.BROW_3D_RIGHT_INNER,
                FeaturePoints.BROW_3D_RIGHT_BOTTOM,
                FeaturePoints.BROW_3D_LEFT_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_OUTER,
                FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE,
                FeaturePoints.BROW_3D_LEFT_TOP_INNER,
                FeaturePoints.BROW_3D_LEFT_INNER,
                FeaturePoints.BROW_3D_LEFT_BOTTOM,
                //Forehead
                FeaturePoints.FOREHEAD_LEFT,
                FeaturePoints.FOREHEAD_MIDDLE,
                FeaturePoints.FOREHEAD_RIGHT
        );
    }

    /**
     * Returns all 64 constants in declaration order; values() yields a fresh array on each call
     * and newArrayList copies it, so the result is mutable and independent of the enum.
     */
    public static List<FeaturePoints> getAllPoints() {
        return Lists.newArrayList(FeaturePoints.values());
    }
}
