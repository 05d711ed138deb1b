/*
 * Converts a flat list of detected face landmark positions into a structured alignment data
 * object, one facial part at a time. The nested enum fixes the order in which landmarks are
 * expected in the list, and the int constants turn each enum position into a list index.
 * populateAlignmentData checks that the list is long enough, then calls each build method. Each
 * build method reads its landmarks by those indices, copies x and y into fresh UIFacePoint
 * objects, and attaches them to a new part object that goes to the matching setter. The class
 * keeps no state; every method is static and reads only its arguments.
 */
package com.pf.ymk.engine;

import android.graphics.PointF;

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceChin;
import com.torletro.youcammakeup.jniproxy.UIFaceEar;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceShape;
import com.pf.common.utility.Log;

import java.util.List;

/**
 * Holds only static members, so callers use it without creating an instance. The list index
 * constants below are computed once, when the class is initialized, from the enum ordinals.
 */
public class FaceAlignDataUtils {
    /**
     * Declaration order is the contract here: each constant's ordinal is the list position of that
     * landmark. Inserting, removing or reordering a constant shifts every later index and makes
     * the build methods read different points. For example, SB_CHIN is the 29th constant, which
     * gives chinIndex 28, and SB_FOREHEAD_RIGHT is the last real landmark, at 50.
     */
    public enum SB_Face_LandmarkType {
        /**
         * Ordinals 0 to 3 are the left brow points, read by buildLeftBrow.
         */
        SB_LEFT_BROW_LEFT, SB_LEFT_BROW_TOP,

        SB_LEFT_BROW_RIGHT, SB_LEFT_BROW_BOTTOM,

        /**
         * Ordinals 4 to 8 belong to the left eye; the center point at 8 is a fifth point that only
         * the eyes have.
         */
        SB_LEFT_EYE_LEFT, SB_LEFT_EYE_TOP,

        SB_LEFT_EYE_RIGHT, SB_LEFT_EYE_BOTTOM,

        SB_LEFT_EYE_CENTER,

        /**
         * Ordinals 9 to 12 repeat the left brow layout for the right brow and are read by
         * buildRightBrow.
         */
        SB_RIGHT_BROW_LEFT, SB_RIGHT_BROW_TOP,

        SB_RIGHT_BROW_RIGHT, SB_RIGHT_BROW_BOTTOM,

        /**
         * Ordinals 13 to 17 are the right eye, in the same left, top, right, bottom, center order
         * as the left eye.
         */
        SB_RIGHT_EYE_LEFT, SB_RIGHT_EYE_TOP,

        SB_RIGHT_EYE_RIGHT, SB_RIGHT_EYE_BOTTOM,

        SB_RIGHT_EYE_CENTER,

        /**
         * Ordinals 18 to 21 are the nose; its bridge top point sits apart, at 47.
         */
        SB_NOSE_LEFT, SB_NOSE_TOP,

        SB_NOSE_RIGHT, SB_NOSE_BOTTOM,

        /**
         * Ordinals 22 to 27 are the six main mouth points. The right corner comes after both top
         * lip points, so it is at 25, not 23.
         */
        SB_MOUTH_LEFT_CORNER, SB_MOUTH_TOP_LIP_1,

        SB_MOUTH_TOP_LIP_2, SB_MOUTH_RIGHT_CORNER,

        SB_MOUTH_BOTTOM_LIP_1, SB_MOUTH_BOTTOM_LIP_2,

        /**
         * The single chin point is ordinal 28.
         */
        SB_CHIN,

        /**
         * Ordinals 29 to 36 are ear and face shape pairs, with the left side first: left ear 29
         * and 30, left shape 31 and 32, right ear 33 and 34, right shape 35 and 36.
         */
        SB_LEFT_EAR_TOP, SB_LEFT_EAR_BOTTOM,

        SB_LEFT_FACE_SHAPE_1, SB_LEFT_FACE_SHAPE_2,

        SB_RIGHT_EAR_TOP, SB_RIGHT_EAR_BOTTOM,

        SB_RIGHT_FACE_SHAPE_1, SB_RIGHT_FACE_SHAPE_2,

        /**
         * Ordinals 37 to 46 are the ten extra mouth points. The TOP, BOTTOM and INNER pairs list
         * RIGHT before LEFT, while the UPPER and LOWER pairs list LEFT first, so the point list
         * must follow this exact mixed order.
         */
        SB_MOUTH_INTERP_TOP_RIGHT, SB_MOUTH_INTERP_TOP_LEFT,

        SB_MOUTH_INTERP_BOTTOM_RIGHT, SB_MOUTH_INTERP_BOTTOM_LEFT,

        SB_MOUTH_INTERP_INNER_RIGHT, SB_MOUTH_INTERP_INNER_LEFT,

        SB_MOUTH_INTERP_UPPER_LEFT, SB_MOUTH_INTERP_UPPER_RIGHT,

        SB_MOUTH_INTERP_LOWER_LEFT, SB_MOUTH_INTERP_LOWER_RIGHT,

        /**
         * Ordinal 47 is read by buildNose together with the four nose points at 18 to 21.
         */
        SB_NOSE_BRIDGE_TOP,

        /**
         * Ordinals 48 to 50 are the forehead points, the highest list positions any build method
         * reads.
         */
        SB_FOREHEAD_MIDDLE, SB_FOREHEAD_LEFT,

        SB_FOREHEAD_RIGHT,

        /**
         * This is not a landmark. Its ordinal, 51, equals the count of real landmarks before it
         * and serves as the minimum list size checked in populateAlignmentData.
         */
        SB_LANDMARK_AMOUNT,

        ;

        /**
         * Returns a new array on each call holding every constant, SB_LANDMARK_AMOUNT included, in
         * declaration order, so an element's array position equals its ordinal. Callers that want
         * only real landmarks have to skip the last entry. Keeping this list in step with the
         * declaration is what preserves that position-equals-ordinal property.
         */
        public static SB_Face_LandmarkType[] allValues() {
            return new SB_Face_LandmarkType[]{SB_LEFT_BROW_LEFT, SB_LEFT_BROW_TOP, SB_LEFT_BROW_RIGHT, SB_LEFT_BROW_BOTTOM,
                    SB_LEFT_EYE_LEFT, SB_LEFT_EYE_TOP, SB_LEFT_EYE_RIGHT, SB_LEFT_EYE_BOTTOM, SB_LEFT_EYE_CENTER,
                    SB_RIGHT_BROW_LEFT, SB_RIGHT_BROW_TOP, SB_RIGHT_BROW_RIGHT, SB_RIGHT_BROW_BOTTOM,
                    SB_RIGHT_EYE_LEFT, SB_RIGHT_EYE_TOP, SB_RIGHT_EYE_RIGHT, SB_RIGHT_EYE_BOTTOM, SB_RIGHT_EYE_CENTER,
                    SB_NOSE_LEFT, SB_NOSE_TOP, SB_NOSE_RIGHT, SB_NOSE_BOTTOM,
                    SB_MOUTH_LEFT_CORNER, SB_MOUTH_TOP_LIP_1, SB_MOUTH_TOP_LIP_2, SB_MOUTH_RIGHT_CORNER, SB_MOUTH_BOTTOM_LIP_1, SB_MOUTH_BOTTOM_LIP_2,
                    SB_CHIN,
                    SB_LEFT_EAR_TOP, SB_LEFT_EAR_BOTTOM, SB_LEFT_FACE_SHAPE_1, SB_LEFT_FACE_SHAPE_2,
                    SB_RIGHT_EAR_TOP, SB_RIGHT_EAR_BOTTOM, SB_RIGHT_FACE_SHAPE_1, SB_RIGHT_FACE_SHAPE_2,
                    SB_MOUTH_INTERP_TOP_RIGHT, SB_MOUTH_INTERP_TOP_LEFT, SB_MOUTH_INTERP_BOTTOM_RIGHT, SB_MOUTH_INTERP_BOTTOM_LEFT,
                    SB_MOUTH_INTERP_INNER_RIGHT, SB_MOUTH_INTERP_INNER_LEFT, SB_MOUTH_INTERP_UPPER_LEFT, SB_MOUTH_INTERP_UPPER_RIGHT,
                    SB_MOUTH_INTERP_LOWER_LEFT, SB_MOUTH_INTERP_LOWER_RIGHT,
                    SB_NOSE_BRIDGE_TOP,
                    SB_FOREHEAD_MIDDLE, SB_FOREHEAD_LEFT, SB_FOREHEAD_RIGHT,
                    SB_LANDMARK_AMOUNT,};
        }
    }

    /**
     * Each constant caches one enum ordinal so the build methods can call pointList.get with a
     * plain int. Because they are derived from the enum, the enum order, not these names, decides
     * which point is read. The last one, landmarkAmountIndex, is 51 and is used as a size, not as
     * a position in the list.
     */
    public static final int
            leftBrowLeftIndex = SB_Face_LandmarkType.SB_LEFT_BROW_LEFT.ordinal(),
            leftBrowTopIndex = SB_Face_LandmarkType.SB_LEFT_BROW_TOP.ordinal(),

            leftBrowRightIndex = SB_Face_LandmarkType.SB_LEFT_BROW_RIGHT.ordinal(),
            leftBrowBottomIndex = SB_Face_LandmarkType.SB_LEFT_BROW_BOTTOM.ordinal(),

            leftEyeLeftIndex = SB_Face_LandmarkType.SB_LEFT_EYE_LEFT.ordinal(),
            leftEyeTopIndex = SB_Face_LandmarkType.SB_LEFT_EYE_TOP.ordinal(),

            leftEyeRightIndex = SB_Face_LandmarkType.SB_LEFT_EYE_RIGHT.ordinal(),
            leftEyeBottomIndex = SB_Face_LandmarkType.SB_LEFT_EYE_BOTTOM.ordinal(),

            leftEyeCenterIndex = SB_Face_LandmarkType.SB_LEFT_EYE_CENTER.ordinal(),

            rightBrowLeftIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_LEFT.ordinal(),
            rightBrowTopIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_TOP.ordinal(),

            rightBrowRightIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_RIGHT.ordinal(),
            rightBrowBottomIndex = SB_Face_LandmarkType.SB_RIGHT_BROW_BOTTOM.ordinal(),

            rightEyeLeftIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_LEFT.ordinal(),
            rightEyeTopIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_TOP.ordinal(),

            rightEyeRightIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_RIGHT.ordinal(),
            rightEyeBottomIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_BOTTOM.ordinal(),

            rightEyeCenterIndex = SB_Face_LandmarkType.SB_RIGHT_EYE_CENTER.ordinal(),

            noseLeftIndex = SB_Face_LandmarkType.SB_NOSE_LEFT.ordinal(),
            noseTopIndex = SB_Face_LandmarkType.SB_NOSE_TOP.ordinal(),

            noseRightIndex = SB_Face_LandmarkType.SB_NOSE_RIGHT.ordinal(),
            noseBottomIndex = SB_Face_LandmarkType.SB_NOSE_BOTTOM.ordinal(),

            mouthLeftCornerIndex = SB_Face_LandmarkType.SB_MOUTH_LEFT_CORNER.ordinal(),
            mouthTopLip1Index = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_1.ordinal(),

            mouthTopLip2Index = SB_Face_LandmarkType.SB_MOUTH_TOP_LIP_2.ordinal(),
            mouthRightCornerIndex = SB_Face_LandmarkType.SB_MOUTH_RIGHT_CORNER.ordinal(),

            mouthBottomLip1Index = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_1.ordinal(),
            mouthBottomLip2Index = SB_Face_LandmarkType.SB_MOUTH_BOTTOM_LIP_2.ordinal(),

            chinIndex = SB_Face_LandmarkType.SB_CHIN.ordinal(),

            leftEarTopIndex = SB_Face_LandmarkType.SB_LEFT_EAR_TOP.ordinal(),
            leftEarBottomIndex = SB_Face_LandmarkType.SB_LEFT_EAR_BOTTOM.ordinal(),

            leftFaceShape1Index = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_1.ordinal(),
            leftFaceShape2Index = SB_Face_LandmarkType.SB_LEFT_FACE_SHAPE_2.ordinal(),

            rightEarTopIndex = SB_Face_LandmarkType.SB_RIGHT_EAR_TOP.ordinal(),
            rightEarBottomIndex = SB_Face_LandmarkType.SB_RIGHT_EAR_BOTTOM.ordinal(),

            rightFaceShape1Index = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_1.ordinal(),
            rightFaceShape2Index = SB_Face_LandmarkType.SB_RIGHT_FACE_SHAPE_2.ordinal(),

            mouthInterpTopRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_RIGHT.ordinal(),

            mouthInterpTopLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_TOP_LEFT.ordinal(),

            mouthInterpBottomRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_RIGHT.ordinal(),
            mouthInterpBottomLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_BOTTOM_LEFT.ordinal(),

            mouthInterpInnerRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_RIGHT.ordinal(),
            mouthInterpInnerLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_INNER_LEFT.ordinal(),

            mouthInterpUpperLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_LEFT.ordinal(),
            mouthInterpUpperRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_UPPER_RIGHT.ordinal(),

            mouthInterpLowerLeftIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_LEFT.ordinal(),
            mouthInterpLowerRightIndex = SB_Face_LandmarkType.SB_MOUTH_INTERP_LOWER_RIGHT.ordinal(),

            noseBridgeTopIndex = SB_Face_LandmarkType.SB_NOSE_BRIDGE_TOP.ordinal(),

            foreheadMiddleIndex = SB_Face_LandmarkType.SB_FOREHEAD_MIDDLE.ordinal(),
            foreheadLeftIndex = SB_Face_LandmarkType.SB_FOREHEAD_LEFT.ordinal(),

            foreheadRightIndex = SB_Face_LandmarkType.SB_FOREHEAD_RIGHT.ordinal(),
            landmarkAmountIndex = SB_Face_LandmarkType.SB_LANDMARK_AMOUNT.ordinal();

    /**
     * Function to populate face alignment data.
     */
    public static void populateAlignmentData(
            List<PointF> pointList,
            UIFaceAlignmentData uiAlignData) {
        // Every build method reads positions up to 50, so the list needs at least 51 entries. With
        // 40 points, for instance, 40 < 51, so the method logs and returns before any setter runs,
        // leaving uiAlignData as it was. A null pointList throws NullPointerException on this
        // call, and entries past position 50 are ignored.
        if (pointList.size() < landmarkAmountIndex) {
            Log.error("FaceAlignDataUtils", "The size of pointList is less than " + landmarkAmountIndex + ".");
            // A short list is reported only through the log. The method returns void and throws
            // nothing, so the caller cannot tell from the call itself whether uiAlignData was
            // filled.
            return;
        }
        {
            // Each part is built from the same list independently and passed to its setter right
            // away, so the order of these blocks does not change the result. Every setter receives
            // a newly created part object on each call.
            uiAlignData.setChin(buildChin(pointList));
        }
        {
            uiAlignData.setLeftBrow(buildLeftBrow(pointList));
        }
        {
            uiAlignData.setLeftEar(buildLeftEar(pointList));
        }
        {
            uiAlignData.setLeftEye(buildLeftEye(pointList));
        }
        {
            uiAlignData.setLeftShape(buildLeftFaceShape(pointList));
        }
        {
            uiAlignData.setMouth(buildMouth(pointList));
        }
        {
            uiAlignData.setNose(buildNose(pointList));
        }
        {
            uiAlignData.setRightBrow(buildRightBrow(pointList));
        }
        {
            uiAlignData.setRightEar(buildRightEar(pointList));
        }
        {
            uiAlignData.setRightEye(buildRightEye(pointList));
        }
        {
            uiAlignData.setRightShape(buildRightFaceShape(pointList));
        }
        {
            // The forehead points sit at the highest positions, 48 to 50, which is the reason the
            // size check above uses 51.
            uiAlignData.setForehead(buildForehead(pointList));
        }
        // Reaching this point means all twelve setters have run, one for each part builder in this
        // class.
        return;
    }

    /**
     * Builds the chin part from the single point at chinIndex, 28. Unlike populateAlignmentData,
     * it does no size check, so a list of 28 or fewer entries makes pointList.get throw
     * IndexOutOfBoundsException. For example, a PointF of (120.5, 300.0) at position 28 yields a
     * chin point with x 120.5 and y 300.0.
     */
    public static UIFaceChin buildChin(List<PointF> pointList) {
        UIFaceChin outputFaceChin = new UIFaceChin();
        {
            UIFacePoint chin = new UIFacePoint();
            {
                // x and y are primitive floats copied into a new UIFacePoint, so later changes to
                // the PointF in the list do not reach the returned part.
                chin.setX(pointList.get(chinIndex).x);
                chin.setY(pointList.get(chinIndex).y);
            }
            outputFaceChin.setChin(chin);
        }
        return outputFaceChin;
    }

    /**
     * Builds the forehead from positions 48 (middle), 49 (left) and 50 (right). These are the last
     * landmarks, so a direct call needs a list of at least 51 entries, the same bound that
     * populateAlignmentData checks.
     */
    public static UIFaceForehead buildForehead(List<PointF> pointList) {
        UIFaceForehead outputFaceForehead = new UIFaceForehead();
        // Start to assign every element in the pointList to outputFaceForehead.
        {
            UIFacePoint foreheadMiddle = new UIFacePoint();
            {
                foreheadMiddle.setX(pointList.get(foreheadMiddleIndex).x);
                foreheadMiddle.setY(pointList.get(foreheadMiddleIndex).y);
            }
            outputFaceForehead.setMiddle(foreheadMiddle);
        }

        {
            UIFacePoint foreheadLeft = new UIFacePoint();
            {
                foreheadLeft.setX(pointList.get(foreheadLeftIndex).x);
                foreheadLeft.setY(pointList.get(foreheadLeftIndex).y);
            }
            outputFaceForehead.setLeft(foreheadLeft);
        }

        {
            UIFacePoint foreheadRight = new UIFacePoint();
            {
                foreheadRight.setX(pointList.get(foreheadRightIndex).x);
                foreheadRight.setY(pointList.get(foreheadRightIndex).y);
            }
            outputFaceForehead.setRight(foreheadRight);
        }

        return outputFaceForehead;
    }

    /**
     * Builds the left brow from positions 0 to 3, in left, top, right, bottom order.
     * buildRightBrow fills the same UIFaceBrow type from positions 9 to 12, so the two differ only
     * in the indices they read.
     */
    public static UIFaceBrow buildLeftBrow(List<PointF> pointList) {
        UIFaceBrow outputFaceLeftBrow = new UIFaceBrow();
        // Start to assign every element in the pointList to outputFaceLeftBrow.
        {
            UIFacePoint leftBrowLeft = new UIFacePoint();
            {
                // Position 0 is the first entry of the list, so this read fails only on an empty
                // list; the later reads in this method need at least 4 entries.
                leftBrowLeft.setX(pointList.get(leftBrowLeftIndex).x);
                leftBrowLeft.setY(pointList.get(leftBrowLeftIndex).y);
            }
            outputFaceLeftBrow.setLeft(leftBrowLeft);
        }

        {
            UIFacePoint leftBrowTop = new UIFacePoint();
            {
                leftBrowTop.setX(pointList.get(leftBrowTopIndex).x);
                leftBrowTop.setY(pointList.get(leftBrowTopIndex).y);
            }
            outputFaceLeftBrow.setTop(leftBrowTop);
        }

        {
            UIFacePoint leftBrowRight = new UIFacePoint();
            {
                leftBrowRight.setX(pointList.get(leftBrowRightIndex).x);
                leftBrowRight.setY(pointList.get(leftBrowRightIndex).y);
            }
            outputFaceLeftBrow.setRight(leftBrowRight);
        }

        {
            UIFacePoint leftBrowBottom = new UIFacePoint();
            {
                leftBrowBottom.setX(pointList.get(leftBrowBottomIndex).x);
                leftBrowBottom.setY(pointList.get(leftBrowBottomIndex).y);
            }
            outputFaceLeftBrow.setBottom(leftBrowBottom);
        }

        return outputFaceLeftBrow;
    }

    /**
     * Builds the left ear from its two points at positions 29 (top) and 30 (bottom), so a direct
     * call needs at least 31 entries.
     */
    public static UIFaceEar buildLeftEar(List<PointF> pointList) {
        UIFaceEar outputFaceLeftEar = new UIFaceEar();
        // Start to assign every element in the pointList to outputFaceLeftEar.
        {
            UIFacePoint leftEarTop = new UIFacePoint();
            {
                leftEarTop.setX(pointList.get(leftEarTopIndex).x);
                leftEarTop.setY(pointList.get(leftEarTopIndex).y);
            }
            outputFaceLeftEar.setTop(leftEarTop);
        }

        {
            UIFacePoint leftEarBottom = new UIFacePoint();
            {
                leftEarBottom.setX(pointList.get(leftEarBottomIndex).x);
                leftEarBottom.setY(pointList.get(leftEarBottomIndex).y);
            }
            outputFaceLeftEar.setBottom(leftEarBottom);
        }

        return outputFaceLeftEar;
    }

    /**
     * Builds the left eye from positions 4 to 8, setting left, top, right and bottom, then center.
     * buildRightEye does the same with positions 13 to 17 on the same UIFaceEye type.
     */
    public static UIFaceEye buildLeftEye(List<PointF> pointList) {
        UIFaceEye outputFaceLeftEye = new UIFaceEye();
        // Start to assign every element in the pointList to outputFaceLeftEye.
        {
            UIFacePoint leftEyeLeft = new UIFacePoint();
            {
                leftEyeLeft.setX(pointList.get(leftEyeLeftIndex).x);
                leftEyeLeft.setY(pointList.get(leftEyeLeftIndex).y);
            }
            outputFaceLeftEye.setLeft(leftEyeLeft);
        }

        {
            UIFacePoint leftEyeTop = new UIFacePoint();
            {
                leftEyeTop.setX(pointList.get(leftEyeTopIndex).x);
                leftEyeTop.setY(pointList.get(leftEyeTopIndex).y);
            }
            outputFaceLeftEye.setTop(leftEyeTop);
        }

        {
            UIFacePoint leftEyeRight = new UIFacePoint();
            {
                leftEyeRight.setX(pointList.get(leftEyeRightIndex).x);
                leftEyeRight.setY(pointList.get(leftEyeRightIndex).y);
            }
            outputFaceLeftEye.setRight(leftEyeRight);
        }

        {
            UIFacePoint leftEyeBottom = new UIFacePoint();
            {
                leftEyeBottom.setX(pointList.get(leftEyeBottomIndex).x);
                leftEyeBottom.setY(pointList.get(leftEyeBottomIndex).y);
            }
            outputFaceLeftEye.setBottom(leftEyeBottom);
        }

        {
            UIFacePoint leftEyeCenter = new UIFacePoint();
            {
                // The center is read from its own landmark at position 8; it is not computed from
                // the four surrounding points.
                leftEyeCenter.setX(pointList.get(leftEyeCenterIndex).x);
                leftEyeCenter.setY(pointList.get(leftEyeCenterIndex).y);
            }
            outputFaceLeftEye.setCenter(leftEyeCenter);
        }

        return outputFaceLeftEye;
    }

    /**
     * Builds the left face shape from positions 31 and 32 into point1 and point2. The 1 and 2 in
     * the setter names match the _1 and _2 suffixes of the enum constants.
     */
    public static UIFaceShape buildLeftFaceShape(List<PointF> pointList) {
        UIFaceShape outputFaceLeftFaceShape = new UIFaceShape();
        // Start to assign every element in the pointList to outputFaceLeftFaceShape.
        {
            UIFacePoint leftFaceShape1 = new UIFacePoint();
            {
                leftFaceShape1.setX(pointList.get(leftFaceShape1Index).x);
                leftFaceShape1.setY(pointList.get(leftFaceShape1Index).y);
            }
            outputFaceLeftFaceShape.setPoint1(leftFaceShape1);
        }

        {
            UIFacePoint leftFaceShape2 = new UIFacePoint();
            {
                leftFaceShape2.setX(pointList.get(leftFaceShape2Index).x);
                leftFaceShape2.setY(pointList.get(leftFaceShape2Index).y);
            }
            outputFaceLeftFaceShape.setPoint2(leftFaceShape2);
        }

        return outputFaceLeftFaceShape;
    }

    /**
     * Builds the mouth from sixteen points: the six main ones at positions 22 to 27 and the ten
     * extra ones at 37 to 46. A direct call therefore needs at least 47 entries.
     */
    public static UIFaceMouth buildMouth(List<PointF> pointList) {
        UIFaceMouth outputFaceMouth = new UIFaceMouth();
        // Start to assign every element in the pointList to outputFaceMouth.
        {
            UIFacePoint mouthLeftCorner = new UIFacePoint();
            {
                mouthLeftCorner.setX(pointList.get(mouthLeftCornerIndex).x);
                mouthLeftCorner.setY(pointList.get(mouthLeftCornerIndex).y);
            }
            outputFaceMouth.setLeftCorner(mouthLeftCorner);
        }
        {
            // The right corner is read from position 25, after both top lip points at 23 and 24.
            // The setter order here does not have to follow list order, because each point is
            // fetched by its own index.
            UIFacePoint mouthRightCorner = new UIFacePoint();
            {
                mouthRightCorner.setX(pointList.get(mouthRightCornerIndex).x);
                mouthRightCorner.setY(pointList.get(mouthRightCornerIndex).y);
            }
            outputFaceMouth.setRightCorner(mouthRightCorner);
        }
        {
            UIFacePoint mouthTopLip1 = new UIFacePoint();
            {
                mouthTopLip1.setX(pointList.get(mouthTopLip1Index).x);
                mouthTopLip1.setY(pointList.get(mouthTopLip1Index).y);
            }
            outputFaceMouth.setTopLip1(mouthTopLip1);
        }
        {
            UIFacePoint mouthTopLip2 = new UIFacePoint();
            {
                mouthTopLip2.setX(pointList.get(mouthTopLip2Index).x);
                mouthTopLip2.setY(pointList.get(mouthTopLip2Index).y);
            }
            outputFaceMouth.setTopLip2(mouthTopLip2);
        }
        {
            UIFacePoint mouthBottomLip1 = new UIFacePoint();
            {
                mouthBottomLip1.setX(pointList.get(mouthBottomLip1Index).x);
                mouthBottomLip1.setY(pointList.get(mouthBottomLip1Index).y);
            }
            outputFaceMouth.setBottomLip1(mouthBottomLip1);
        }
        {
            UIFacePoint mouthBottomLip2 = new UIFacePoint();
            {
                mouthBottomLip2.setX(pointList.get(mouthBottomLip2Index).x);
                mouthBottomLip2.setY(pointList.get(mouthBottomLip2Index).y);
            }
            outputFaceMouth.setBottomLip2(mouthBottomLip2);
        }

        {
            // For the extra mouth points, the left point of each pair is set before the right. The
            // enum, however, stores the TOP, BOTTOM and INNER pairs with the right one first, so
            // interp top left reads position 38 while interp top right reads 37.
            UIFacePoint mouthInterpTopLeft = new UIFacePoint();
            {
                mouthInterpTopLeft.setX(pointList.get(mouthInterpTopLeftIndex).x);
                mouthInterpTopLeft.setY(pointList.get(mouthInterpTopLeftIndex).y);
            }
            outputFaceMouth.setInterpTopLeft(mouthInterpTopLeft);
        }
        {
            UIFacePoint mouthInterpTopRight = new UIFacePoint();
            {
                mouthInterpTopRight.setX(pointList.get(mouthInterpTopRightIndex).x);
                mouthInterpTopRight.setY(pointList.get(mouthInterpTopRightIndex).y);
            }
            outputFaceMouth.setInterpTopRight(mouthInterpTopRight);
        }
        {
            // The bottom pair follows the same right-first storage, so the left point reads
            // position 40 and the right point reads 39.
            UIFacePoint mouthInterpBottomLeft = new UIFacePoint();
            {
                mouthInterpBottomLeft.setX(pointList.get(mouthInterpBottomLeftIndex).x);
                mouthInterpBottomLeft.setY(pointList.get(mouthInterpBottomLeftIndex).y);
            }
            outputFaceMouth.setInterpBottomLeft(mouthInterpBottomLeft);
        }
        {
            UIFacePoint mouthInterpBottomRight = new UIFacePoint();
            {
                mouthInterpBottomRight.setX(pointList.get(mouthInterpBottomRightIndex).x);
                mouthInterpBottomRight.setY(pointList.get(mouthInterpBottomRightIndex).y);
            }
            outputFaceMouth.setInterpBottomRight(mouthInterpBottomRight);
        }
        {
            // For the inner pair, the left point reads position 42 and the right point reads 41.
            UIFacePoint mouthInterpInnerLeft = new UIFacePoint();
            {
                mouthInterpInnerLeft.setX(pointList.get(mouthInterpInnerLeftIndex).x);
                mouthInterpInnerLeft.setY(pointList.get(mouthInterpInnerLeftIndex).y);
            }
            outputFaceMouth.setInterpInnerLeft(mouthInterpInnerLeft);
        }
        {
            UIFacePoint mouthInterpInnerRight = new UIFacePoint();
            {
                mouthInterpInnerRight.setX(pointList.get(mouthInterpInnerRightIndex).x);
                mouthInterpInnerRight.setY(pointList.get(mouthInterpInnerRightIndex).y);
            }
            outputFaceMouth.setInterpInnerRight(mouthInterpInnerRight);
        }
        {
            // The upper and lower pairs are stored left first, so the left points read 43 and 45
            // and the right points read 44 and 46.
            UIFacePoint mouthInterpUpperLeft = new UIFacePoint();
            {
                mouthInterpUpperLeft.setX(pointList.get(mouthInterpUpperLeftIndex).x);
                mouthInterpUpperLeft.setY(pointList.get(mouthInterpUpperLeftIndex).y);
            }
            outputFaceMouth.setInterpUpperLeft(mouthInterpUpperLeft);
        }
        {
            UIFacePoint mouthInterpUpperRight = new UIFacePoint();
            {
                mouthInterpUpperRight.setX(pointList.get(mouthInterpUpperRightIndex).x);
                mouthInterpUpperRight.setY(pointList.get(mouthInterpUpperRightIndex).y);
            }
            outputFaceMouth.setInterpUpperRight(mouthInterpUpperRight);
        }
        {
            UIFacePoint mouthInterpLowerLeft = new UIFacePoint();
            {
                mouthInterpLowerLeft.setX(pointList.get(mouthInterpLowerLeftIndex).x);
                mouthInterpLowerLeft.setY(pointList.get(mouthInterpLowerLeftIndex).y);
            }
            outputFaceMouth.setInterpLowerLeft(mouthInterpLowerLeft);
        }
        {
            UIFacePoint mouthInterpLowerRight = new UIFacePoint();
            {
                mouthInterpLowerRight.setX(pointList.get(mouthInterpLowerRightIndex).x);
                mouthInterpLowerRight.setY(pointList.get(mouthInterpLowerRightIndex).y);
            }
            outputFaceMouth.setInterpLowerRight(mouthInterpLowerRight);
        }
        return outputFaceMouth;
    }

    /**
     * Builds the nose from positions 18 to 21 plus the bridge top at 47. The bridge top is far
     * from the other nose points in the list because the enum lists it after the extra mouth
     * points.
     */
    public static UIFaceNose buildNose(List<PointF> pointList) {
        UIFaceNose outputFaceNose = new UIFaceNose();
        // Start to assign every element in the pointList to outputFaceNose.
        {
            UIFacePoint noseLeft = new UIFacePoint();
            {
                noseLeft.setX(pointList.get(noseLeftIndex).x);
                noseLeft.setY(pointList.get(noseLeftIndex).y);
            }
            outputFaceNose.setLeft(noseLeft);
        }

        {
            UIFacePoint noseTop = new UIFacePoint();
            {
                noseTop.setX(pointList.get(noseTopIndex).x);
                noseTop.setY(pointList.get(noseTopIndex).y);
            }
            outputFaceNose.setTop(noseTop);
        }

        {
            UIFacePoint noseRight = new UIFacePoint();
            {
                noseRight.setX(pointList.get(noseRightIndex).x);
                noseRight.setY(pointList.get(noseRightIndex).y);
            }
            outputFaceNose.setRight(noseRight);
        }

        {
            UIFacePoint noseBottom = new UIFacePoint();
            {
                noseBottom.setX(pointList.get(noseBottomIndex).x);
                noseBottom.setY(pointList.get(noseBottomIndex).y);
            }
            outputFaceNose.setBottom(noseBottom);
        }

        {
            // The bridge top reads position 47, so a direct call to buildNose needs at least 48
            // entries, not just 22.
            UIFacePoint noseBridgeTop = new UIFacePoint();
            {
                noseBridgeTop.setX(pointList.get(noseBridgeTopIndex).x);
                noseBridgeTop.setY(pointList.get(noseBridgeTopIndex).y);
            }
            outputFaceNose.setBridgeTop(noseBridgeTop);
        }

        return outputFaceNose;
    }

    /**
     * Works like buildLeftBrow but reads positions 9 to 12, so the right brow's left point comes
     * from position 9 and its bottom point from 12.
     */
    public static UIFaceBrow buildRightBrow(List<PointF> pointList) {
        UIFaceBrow outputFaceRightBrow = new UIFaceBrow();
        // Start to assign every element in the pointList to outputFaceRightBrow.
        {
            UIFacePoint rightBrowLeft = new UIFacePoint();
            {
                rightBrowLeft.setX(pointList.get(rightBrowLeftIndex).x);
                rightBrowLeft.setY(pointList.get(rightBrowLeftIndex).y);
            }
            outputFaceRightBrow.setLeft(rightBrowLeft);
        }

        {
            UIFacePoint rightBrowTop = new UIFacePoint();
            {
                rightBrowTop.setX(pointList.get(rightBrowTopIndex).x);
                rightBrowTop.setY(pointList.get(rightBrowTopIndex).y);
            }
            outputFaceRightBrow.setTop(rightBrowTop);
        }

        {
            UIFacePoint rightBrowRight = new UIFacePoint();
            {
                rightBrowRight.setX(pointList.get(rightBrowRightIndex).x);
                rightBrowRight.setY(pointList.get(rightBrowRightIndex).y);
            }
            outputFaceRightBrow.setRight(rightBrowRight);
        }

        {
            UIFacePoint rightBrowBottom = new UIFacePoint();
            {
                rightBrowBottom.setX(pointList.get(rightBrowBottomIndex).x);
                rightBrowBottom.setY(pointList.get(rightBrowBottomIndex).y);
            }
            outputFaceRightBrow.setBottom(rightBrowBottom);
        }

        return outputFaceRightBrow;
    }

    /**
     * Builds the right ear from positions 33 (top) and 34 (bottom), following the same
     * top-then-bottom layout that buildLeftEar reads at 29 and 30.
     */
    public static UIFaceEar buildRightEar(List<PointF> pointList) {
        UIFaceEar outputFaceRightEar = new UIFaceEar();
        // Start to assign every element in the pointList to outputFaceRightEar.
        {
            UIFacePoint rightEarTop = new UIFacePoint();
            {
                rightEarTop.setX(pointList.get(rightEarTopIndex).x);
                rightEarTop.setY(pointList.get(rightEarTopIndex).y);
            }
            outputFaceRightEar.setTop(rightEarTop);
        }

        {
            UIFacePoint rightEarBottom = new UIFacePoint();
            {
                rightEarBottom.setX(pointList.get(rightEarBottomIndex).x);
                rightEarBottom.setY(pointList.get(rightEarBottomIndex).y);
            }
            outputFaceRightEar.setBottom(rightEarBottom);
        }

        return outputFaceRightEar;
    }

    /**
     * Reads positions 13 to 17 into a UIFaceEye in the same order as buildLeftEye. The center is
     * again its own landmark, at 17.
     */
    public static UIFaceEye buildRightEye(List<PointF> pointList) {
        UIFaceEye outputFaceRightEye = new UIFaceEye();
        // Start to assign every element in the pointList to outputFaceRightEye.
        {
            UIFacePoint rightEyeLeft = new UIFacePoint();
            {
                rightEyeLeft.setX(pointList.get(rightEyeLeftIndex).x);
                rightEyeLeft.setY(pointList.get(rightEyeLeftIndex).y);
            }
            outputFaceRightEye.setLeft(rightEyeLeft);
        }

        {
            UIFacePoint rightEyeTop = new UIFacePoint();
            {
                rightEyeTop.setX(pointList.get(rightEyeTopIndex).x);
                rightEyeTop.setY(pointList.get(rightEyeTopIndex).y);
            }
            outputFaceRightEye.setTop(rightEyeTop);
        }

        {
            UIFacePoint rightEyeRight = new UIFacePoint();
            {
                rightEyeRight.setX(pointList.get(rightEyeRightIndex).x);
                rightEyeRight.setY(pointList.get(rightEyeRightIndex).y);
            }
            outputFaceRightEye.setRight(rightEyeRight);
        }

        {
            UIFacePoint rightEyeBottom = new UIFacePoint();
            {
                rightEyeBottom.setX(pointList.get(rightEyeBottomIndex).x);
                rightEyeBottom.setY(pointList.get(rightEyeBottomIndex).y);
            }
            outputFaceRightEye.setBottom(rightEyeBottom);
        }

        {
            UIFacePoint rightEyeCenter = new UIFacePoint();
            {
                // As with the left eye, the center is read directly from the list and not derived
                // from the other four eye points.
                rightEyeCenter.setX(pointList.get(rightEyeCenterIndex).x);
                rightEyeCenter.setY(pointList.get(rightEyeCenterIndex).y);
            }
            outputFaceRightEye.setCenter(rightEyeCenter);
        }

        return outputFaceRightEye;
    }

    /**
     * Reads positions 35 and 36 into point1 and point2. The left face shape uses 31 and 32, and
     * the right ear points 33 and 34 lie between the two pairs in the list.
     */
    public static UIFaceShape buildRightFaceShape(List<PointF> pointList) {
        UIFaceShape outputFaceRightFaceShape = new UIFaceShape();
        // Start to assign every element in the pointList to outputFaceRightFaceShape.
        {
            UIFacePoint rightFaceShape1 = new UIFacePoint();
            {
                rightFaceShape1.setX(pointList.get(rightFaceShape1Index).x);
                rightFaceShape1.setY(pointList.get(rightFaceShape1Index).y);
            }
            outputFaceRightFaceShape.setPoint1(rightFaceShape1);
        }

        {
            UIFacePoint rightFaceShape2 = new UIFacePoint();
            {
                rightFaceShape2.setX(pointList.get(rightFaceShape2Index).x);
                rightFaceShape2.setY(pointList.get(rightFaceShape2Index).y);
            }
            outputFaceRightFaceShape.setPoint2(rightFaceShape2);
        }

        // Returns an object created in this call, as every build method does, so two calls never
        // share a part or point object.
        return outputFaceRightFaceShape;
    }
}
