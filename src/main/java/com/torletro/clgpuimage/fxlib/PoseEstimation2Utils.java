/*
 * Derives body measurements and pose flags from normalized pose landmarks, optionally checked
 * against a segmentation mask bitmap. Every estimation class extends the shared PoseEstimation
 * base. Its constructor copies the landmarks and computes a body centre, a radius pair and a body
 * angle. Each subclass constructor then scans mask pixels to find where the person ends, stores
 * flags and sizes in public fields, and sometimes moves or swaps landmarks in its own copy. Mask
 * scans step about one pixel at a time along a direction and stop at a background pixel (blue
 * zero, or all channels zero), at the mask border, or when a step budget runs out; several scans
 * substitute a fallback length in that last case. The thresholds in VisibilityThresholds are
 * mutable statics read by several of these constructors.
 */
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SizeF;

import javax.annotation.Nullable;

public class PoseEstimation2Utils {

    /**
     * Returns true when either coordinate lies outside the closed range 0 to 1, so a landmark
     * exactly on the border, such as x = 1, still counts as inside.
     */
    public static boolean isOutsideUnit(PoseEstimation2.Landmark value) {
        return value.x < 0 || value.x > 1 || value.y < 0 || value.y > 1;
    }

    /**
     * Builds a row-major 2x2 rotation matrix [cos, -sin, sin, cos] for an angle in radians; for
     * angle = π/2 it gives [0, -1, 1, 0], which turns the vector (1, 0) into (0, 1).
     */
    public static float[] rotationMatrix2x2(float angle) {
        float[] matrix = new float[4];
        matrix[0] = (float) Math.cos(angle);
        matrix[1] = (float) -Math.sin(angle);
        matrix[2] = (float) Math.sin(angle);
        matrix[3] = (float) Math.cos(angle);
        return matrix;
    }

    /**
     * Holds the cut-offs that the estimations below compare with landmark visibility, presence and
     * inside_confidence; the fields are public, static and not final, so changing one changes the
     * outcome of every estimation constructed afterwards.
     */
    public static class VisibilityThresholds {
        public static float ShoulderLVisibility = 0.45f;

        public static float ShoulderRVisibility = 0.45f;

        public static float ElbowLVisibility = 0.5f;

        public static float ElbowRVisibility = 0.5f;

        public static float WristLVisibility = 0.5f;

        public static float WristRVisibility = 0.5f;

        public static float HipLVisibility = 0.45f;

        public static float HipRVisibility = 0.45f;

        /**
         * The unsided Shoulder, Elbow and Wrist confidence values are compared with
         * inside_confidence in ArmPoseEstimation, while the sided ShoulderL/R and HipL/R
         * confidence values further down are only read by PoseOcclusionCheck.
         */
        public static float ShoulderConfidence = 0.5f;

        public static float ElbowConfidence = 0.5f;

        public static float WristConfidence = 0.5f;

        public static float KneeLVisibility = 0.45f;

        public static float KneeRVisibility = 0.45f;

        public static float AnkleLVisibility = 0.45f;

        public static float AnkleRVisibility = 0.45f;

        /**
         * Presence cut-offs are only read by PoseOcclusionCheck, which compares with a strict
         * greater-than, so a presence exactly equal to 0.45 fails.
         */
        public static float ShoulderLPresence = 0.45f;

        public static float ShoulderRPresence = 0.45f;

        public static float HipLPresence = 0.45f;

        public static float HipRPresence = 0.45f;

        public static float ShoulderLConfidence = 0.2f;

        public static float ShoulderRConfidence = 0.2f;

        public static float HipLConfidence = 0.2f;

        public static float HipRConfidence = 0.2f;

    }

    public static class Photo {
        /**
         * Estimates the half-thickness of a limb segment in normalized units by marching from the
         * segment midpoint along its perpendicular, in both directions, until a black mask pixel
         * is hit. The result is capped by maxDistance, which must be in the same normalized units
         * as the landmarks.
         */
        public static float measureBlackGap(Bitmap segMask, PoseEstimation2.Landmark p1,
                                            PoseEstimation2.Landmark p2, float maxDistance) {
            float res = 0.0f;
            float dis = p1.distance(p2);
            // Coincident joints return 0 here, which also keeps the division by dis below from
            // dividing by zero.
            if (dis == 0) return 0;
            PoseEstimation2.Landmark midPoint = p1.avg(p2);
            PoseEstimation2.Landmark dirVec = p2.sub(p1);
            // The joint vector is turned by 90° with rotateLandmark and then divided by the joint
            // distance, giving a unit perpendicular in normalized coordinates.
            dirVec = rotateLandmark(dirVec, (float) Math.toRadians(90));  // 垂直轉90°
            dirVec.x /= dis;
            dirVec.y /= dis;
            // A midpoint off the unit square returns 0 before any pixel is read.
            if (midPoint.x < 0 || midPoint.x > 1 || midPoint.y < 0 || midPoint.y > 1) return 0;
            int width = segMask.getWidth();
            int height = segMask.getHeight();
            // One step equals one pixel along the larger mask side, e.g. 1/640 for a 640x480 mask,
            // so both directions advance about a pixel per iteration.
            float steps = 1.0f / Math.max(width, height);
            float posDis = steps;
            while (posDis <= maxDistance) {
                float x = midPoint.x + dirVec.x * posDis;
                float y = midPoint.y + dirVec.y * posDis;
                // Leaving the unit square is treated as if the limb extended the full maxDistance
                // on that side, not as a hit.
                if (x < 0 || x >= 1 || y < 0 || y >= 1) {
                    posDis = maxDistance;
                    break;
                }
                // Normalized coordinates are truncated to pixel indices; the check above keeps x
                // and y below 1, so the indices stay below width and height.
                int pixel = segMask.getPixel((int) (x * width), (int) (y * height));
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                // Only pure black, with all three channels zero, counts as background here; any
                // other colour is treated as body.
                if (red == 0 && green == 0 && blue == 0) break;
                posDis += steps;
            }
            // scan range exhausted without reaching the background
            if (!(posDis <= maxDistance)) posDis = maxDistance;
            // Same march as above, on the opposite side of the segment, with the same clamping
            // rules.
            float negDis = steps;
            while (negDis <= maxDistance) {
                float x = midPoint.x - dirVec.x * negDis;
                float y = midPoint.y - dirVec.y * negDis;
                if (x < 0 || x >= 1 || y < 0 || y >= 1) {
                    negDis = maxDistance;
                    break;
                }
                int pixel = segMask.getPixel((int) (x * width), (int) (y * height));
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                if (red == 0 && green == 0 && blue == 0) break;
                negDis += steps;
            }
            if (!(negDis <= maxDistance)) negDis = maxDistance;
            // The ratio divides the longer side by the shorter one, with a tiny floor that avoids
            // division by zero. If one side exceeds twice the other, maxDistance is returned. For
            // example, pos 0.02 and neg 0.05 give ratio 2.5 and so maxDistance, while 0.03 and
            // 0.04 give 1.33 and the mean 0.035.
            float ratio = Math.max(posDis, negDis) / Math.max(Math.min(posDis, negDis), 0.00001f);
            if (ratio > 2) res = maxDistance;
            else res = (posDis + negDis) / 2.0f;
            return res;
        }

        /**
         * Tests whether p lies on segment p1–p2. It first checks collinearity with the absolute 2D
         * cross product, then checks that p projects between the endpoints. The 0.001 tolerance is
         * not divided by the segment length, so the allowed distance from the line is
         * 0.001/length: a 0.1-long segment accepts points up to 0.01 off the line.
         */
        public static boolean isPointOnSegment(PoseEstimation2.Landmark p, PoseEstimation2.Landmark p1, PoseEstimation2.Landmark p2) {
            boolean res = false;

            // 1. Check if p, p1, and p2 are on the same line
            double crossProduct = Math.abs((p.y - p1.y) * (p2.x - p1.x) - (p.x - p1.x) * (p2.y - p1.y));
            double threshold = 0.001;
            if (!(crossProduct > threshold)) {
                // 2. Check with the dot product that p lies between p1 and p2
                float dotProduct = (p.x - p1.x) * (p2.x - p1.x) + (p.y - p1.y) * (p2.y - p1.y);
                // The dot product is zero at p1 and equals the squared segment length at p2, and
                // both limits are inclusive. Example: p1 = (0,0), p2 = (0.2,0), p = (0.1,0) gives
                // dot 0.02 against 0.04, so true.
                res = !(dotProduct < 0) && !(dotProduct > (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y));

            }
            return res;
        }

        /**
         * The two mul calls supply the products for x' = x·cos − y·sin and y' = x·sin + y·cos; z,
         * visibility, presence and inside_confidence are taken from p. With 90°, (1, 0) becomes
         * (0, 1).
         */
        public static PoseEstimation2.Landmark rotateLandmark(PoseEstimation2.Landmark p, float radAngle) {
            PoseEstimation2.Landmark res;
            PoseEstimation2.Landmark tp1 = p.mul((float) Math.cos(radAngle), (float) Math.sin(radAngle), 1);
            PoseEstimation2.Landmark tp2 = p.mul((float) Math.sin(radAngle), (float) Math.cos(radAngle), 1);
            res = new PoseEstimation2.Landmark(tp1.x - tp1.y, tp2.x + tp2.y, p.z, p.visibility, p.presence, p.inside_confidence);
            return res;
        }

        /**
         * Evaluates the implicit line a·x + b·y + c = 0 through p1 and p2 at p and returns true
         * only for a strictly positive value, so points on the line give false. With p1 = (0,0)
         * and p2 = (1,0) the value is −p.y, so only points with y < 0 count; in y-down image
         * coordinates those lie above the line.
         */
        public static boolean isLeftOfLine(PoseEstimation2.Landmark p, PoseEstimation2.Landmark p1, PoseEstimation2.Landmark p2) {
            float a = p2.y - p1.y;
            float b = p1.x - p2.x;
            float c = p2.x * p1.y - p1.x * p2.y;
            return (a * p.x) + (b * p.y) + c > 0;
        }

        /**
         * Adds nothing to the base class; its results are the body centre, radius and angle
         * computed in PoseEstimation.
         */
        public static class FXBodyReshapePoseEstimation extends PoseEstimation {
            public FXBodyReshapePoseEstimation(PoseEstimation2.Landmarks indexes, float aspectRatio) {
                super(indexes, aspectRatio);
            }
        }

        /**
         * Decides which arm segments have usable endpoints. When a mask is given, it also
         * estimates the thickest arm radius and pulls the shoulders and wrists toward the elbows
         * in the copied landmarks.
         */
        public static class ArmPoseEstimation extends PoseEstimation {
            public boolean leftUpperArmMissing;
            public boolean leftForearmMissing;
            public boolean rightUpperArmMissing;
            public boolean rightForearmMissing;
            public boolean armsMissing;
            public float armRadius;

            public ArmPoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap seg, float aspectRatio) {
                super(indexes, aspectRatio);
                // A joint is usable only if both its visibility and its inside_confidence reach
                // their thresholds. Each segment needs both of its joints, so one poor elbow marks
                // both segments on that side as missing.
                boolean ShoulderL = indexes.shoulderL.visibility >= VisibilityThresholds.ShoulderLVisibility && indexes.shoulderL.inside_confidence >= VisibilityThresholds.ShoulderConfidence;
                boolean ElbowL = indexes.elbowL.visibility >= VisibilityThresholds.ElbowLVisibility && indexes.elbowL.inside_confidence >= VisibilityThresholds.ElbowConfidence;
                boolean WristL = indexes.wristL.visibility >= VisibilityThresholds.WristLVisibility && indexes.wristL.inside_confidence >= VisibilityThresholds.WristConfidence;
                boolean ShoulderR = indexes.shoulderR.visibility >= VisibilityThresholds.ShoulderRVisibility && indexes.shoulderR.inside_confidence >= VisibilityThresholds.ShoulderConfidence;
                boolean ElbowR = indexes.elbowR.visibility >= VisibilityThresholds.ElbowRVisibility && indexes.elbowR.inside_confidence >= VisibilityThresholds.ElbowConfidence;
                boolean WristR = indexes.wristR.visibility >= VisibilityThresholds.WristRVisibility && indexes.wristR.inside_confidence >= VisibilityThresholds.WristConfidence;
                leftUpperArmMissing = !(ShoulderL && ElbowL);
                leftForearmMissing = !(ElbowL && WristL);
                rightUpperArmMissing = !(ElbowR && ShoulderR);
                rightForearmMissing = !(ElbowR && WristR);
                // armsMissing is true only when all four segments are missing; one usable segment
                // is enough to go on to the radius measurement.
                armsMissing = (leftUpperArmMissing && leftForearmMissing && rightUpperArmMissing && rightForearmMissing);
                if (!armsMissing && seg != null) {
                    // calculate armRadius
                    SizeF segSize = new SizeF(seg.getWidth(), seg.getHeight());
                    float leftUerLen = indexes.shoulderL.mul(segSize).distance(indexes.elbowL.mul(segSize));
                    float leftForeLen = indexes.elbowL.mul(segSize).distance(indexes.wristL.mul(segSize));
                    float rightUerLen = indexes.shoulderR.mul(segSize).distance(indexes.elbowR.mul(segSize));
                    float rightForeLen = indexes.elbowR.mul(segSize).distance(indexes.wristR.mul(segSize));
                    float maxDis = Math.max(Math.max(leftUerLen, leftForeLen), Math.max(rightUerLen, rightForeLen));
                    maxDis /= Math.max(segSize.getWidth(), segSize.getHeight());
                    maxDis *= 0.3f;

                    // Each call measures around the midpoint of one segment, and all four run
                    // regardless of which segments were flagged missing. The largest reading
                    // becomes armRadius. When the mask is null or all arms are missing, armRadius
                    // stays 0 and the landmarks keep their copied values.
                    float rightShoulderMaxRadius = measureBlackGap(seg, indexes.shoulderR, indexes.elbowR, maxDis);
                    float leftShoulderMaxRadius = measureBlackGap(seg, indexes.shoulderL, indexes.elbowL, maxDis);
                    float rightElbowMaxRadius = measureBlackGap(seg, indexes.elbowR, indexes.wristR, maxDis);
                    float leftElbowMaxRadius = measureBlackGap(seg, indexes.elbowL, indexes.wristL, maxDis);
                    armRadius = Math.max(Math.max(rightShoulderMaxRadius, rightElbowMaxRadius), Math.max(leftShoulderMaxRadius, leftElbowMaxRadius));

                    // move shoulders and wrists 30% of the way towards the elbows
                    this.landmarks.shoulderR = indexes.shoulderR.add(indexes.elbowR.sub(indexes.shoulderR).mul(0.3f, 0.3f, 1.0f));
                    this.landmarks.shoulderL = indexes.shoulderL.add(indexes.elbowL.sub(indexes.shoulderL).mul(0.3f, 0.3f, 1.0f));
                    this.landmarks.wristL = indexes.wristL.add(indexes.elbowL.sub(indexes.wristL).mul(0.3f, 0.3f, 1.0f));
                    this.landmarks.wristR = indexes.wristR.add(indexes.elbowR.sub(indexes.wristR).mul(0.3f, 0.3f, 1.0f));
                }
            }
        }

        /**
         * Returns true when the z component of (p2 − p1) × (p2 − centre) is negative, where centre
         * is built from the four points by nested avg calls. Both vectors have zero z, so only the
         * third component can be nonzero; it equals v1.x·v2.y − v1.y·v2.x, and its sign shows
         * which side of the p1→p2 line the centre is on. Callers pass shoulders then hips and swap
         * left and right shoulders when it returns true.
         */
        public static boolean hasNegativeCross(PoseEstimation2.Landmark p1, PoseEstimation2.Landmark p2, PoseEstimation2.Landmark p3, PoseEstimation2.Landmark p4) {
            boolean res = false;
            PoseEstimation2.Landmark center = p1.avg(p2).avg(p3.avg(p4));
            float[] vec1 = new float[]{p2.x - p1.x, p2.y - p1.y, 0};
            float[] vec2 = new float[]{p2.x - center.x, p2.y - center.y, 0};
            float[] crossProduct = new float[]{vec1[1] * vec2[2] - vec1[2] * vec2[1],
                    vec1[2] * vec2[0] - vec1[0] * vec2[2],
                    vec1[0] * vec2[1] - vec1[1] * vec2[0]};

            res = crossProduct[2] < 0;
            return res;
        }

        /**
         * Moves each shoulder upward to the mask's top edge, measures a mask-based shoulder width,
         * and flags occluded and tilted torsos.
         */
        public static class ShoulderPoseEstimation extends PoseEstimation {
            public float shoulderWidth;
            public boolean shoulderOccluded;
            public boolean tilted;
            public PointF shoulderCenter;
            public Bitmap maskBitmap;

            /**
             * Both shoulders are computed from the unmodified copies before either is written
             * back, so the second is not derived from an already moved first one. maskBitmap is
             * set before getShoulderWidth and getShoulder run because both read it. During
             * super(), this class's getShoulderWidth override already runs while maskBitmap is
             * still null, so the base radius sees a width of 0.
             */
            public ShoulderPoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap maskBitmap, SizeF segScale, float roll, float aspectRatio) {
                super(indexes, aspectRatio);
                // Occlusion here uses visibility only, not inside_confidence, and one shoulder
                // below its threshold is enough.
                shoulderOccluded = indexes.shoulderL.visibility < VisibilityThresholds.ShoulderLVisibility || indexes.shoulderR.visibility < VisibilityThresholds.ShoulderRVisibility;
                this.maskBitmap = maskBitmap;
                shoulderWidth = getShoulderWidth();

                PoseEstimation2.Landmark shoulderL = getShoulder(true);
                PoseEstimation2.Landmark shoulderR = getShoulder(false);
                this.landmarks.shoulderL = shoulderL;
                this.landmarks.shoulderR = shoulderR;
                // The centre's x is the midpoint of the two shoulders, but its y is the larger of
                // the two, i.e. the lower shoulder in y-down image coordinates.
                shoulderCenter = shoulderL.avg(shoulderR).toPointF();
                shoulderCenter.y = Math.max(shoulderL.y, shoulderR.y);
                tilted = isTorsoTilted(segScale, roll);
            }

            /**
             * Measures how far the mask extends beyond each end of the posR–posL line, stepping
             * outward one mask pixel at a time. It returns half of (both overhangs + the posR–posL
             * distance), in normalized units. Example: shoulders 0.3 apart with 0.05 of body past
             * each end give (0.1 + 0.3)/2 = 0.2.
             */
            public float scanEdgeLength(PoseEstimation2.Landmark posR, PoseEstimation2.Landmark posL, int scanLength, float defaultLength) {
                if (maskBitmap == null) return 0;
                float res = 0;
                // dirR points away from posL and dirL away from posR. After division by the
                // distance each is a unit vector, and since it is added i times to a pixel
                // position, each step moves about one pixel.
                PoseEstimation2.Landmark dirR = posR.sub(posL);
                PoseEstimation2.Landmark dirL = posL.sub(posR);
                float norm = posR.distance(posL);
                dirR.x /= norm;
                dirR.y /= norm;
                dirL.x /= norm;
                dirL.y /= norm;
                if (posR.x < 0 || posR.x > 1 || posL.y < 0 || posL.y > 1) return res;
                int i = 0;
                while (i < scanLength) {
                    int x = (int) ((posR.x * maskBitmap.getWidth()) + (i * dirR.x));
                    int y = (int) ((posR.y * maskBitmap.getHeight()) + (i * dirR.y));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int blue = Color.blue(pixel);

                    // A blue value of zero ends the scan; the overhang added is the normalized
                    // distance covered by i steps.
                    if (blue == 0) {
                        res += posR.distance(posR.add(dirR.mul((float) i / maskBitmap.getWidth(), (float) i / maskBitmap.getHeight(), 1.0f)));
                        break;
                    } else if (i == scanLength - 1) {
                        float scaleNum = defaultLength * 0.5f;
                        PointF pointSum = new PointF((scaleNum * dirR.x) / (float) maskBitmap.getWidth(),
                                (scaleNum * dirR.y) / (float) maskBitmap.getHeight());
                        res += (float) Math.hypot(pointSum.x, pointSum.y);
                    }
                    i++;
                }
                // Mirror scan outward from posL, with the same stop and fallback rules.
                i = 0;
                while (i < scanLength) {
                    int x = (int) ((posL.x * maskBitmap.getWidth()) + (i * dirL.x));
                    int y = (int) ((posL.y * maskBitmap.getHeight()) + (i * dirL.y));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int blue = Color.blue(pixel);

                    if (blue == 0) {
                        res += posL.distance(posL.add(dirL.mul((float) i / maskBitmap.getWidth(), (float) i / maskBitmap.getHeight(), 1.0f)));
                        break;
                    } else if (i == scanLength - 1) {
                        float scaleNum = defaultLength * 0.5f;
                        PointF pointSum = new PointF((scaleNum * dirL.x) / (float) maskBitmap.getWidth(),
                                (scaleNum * dirL.y) / (float) maskBitmap.getHeight());
                        res += (float) Math.hypot(pointSum.x, pointSum.y);
                    }
                    i++;
                }

                return (res + posR.distance(posL)) / 2.0f;
            }

            /**
             * Chooses the shoulder by mask position rather than by label: left = true always picks
             * the shoulder with the larger-or-equal mask x, and false the other. The step budget
             * is half the shoulder distance in mask pixels, e.g. 120 px apart allows up to 60
             * steps upward. Without a mask the labelled landmark is returned unchanged.
             */
            public PoseEstimation2.Landmark getShoulder(boolean left) {
                if (maskBitmap == null) {
                    return left ? this.landmarks.shoulderL : this.landmarks.shoulderR;
                }
                SizeF segScale = new SizeF(maskBitmap.getWidth(), maskBitmap.getHeight());
                PoseEstimation2.Landmark shoulderLScale = this.landmarks.shoulderL.mul(segScale);
                PoseEstimation2.Landmark shoulderRScale = this.landmarks.shoulderR.mul(segScale);
                float norm = shoulderLScale.distance(shoulderRScale) * 0.5f;
                int range = (int) norm;
                PoseEstimation2.Landmark inp;
                PoseEstimation2.Landmark target;
                if (shoulderLScale.x > shoulderRScale.x) {
                    inp = left ? this.landmarks.shoulderL : this.landmarks.shoulderR;
                    target = left ? this.landmarks.shoulderR : this.landmarks.shoulderL;
                } else {
                    inp = left ? this.landmarks.shoulderR : this.landmarks.shoulderL;
                    target = left ? this.landmarks.shoulderL : this.landmarks.shoulderR;
                }
                return adjustShoulder(inp, range, inp, target);
            }

            /**
             * The step budget is one tenth of the shoulder distance in mask pixels (e.g. 150 px
             * apart gives 15 steps), and the hip distance in mask pixels is the fallback length.
             * Returns 0 when no mask is set, including the call made from the base constructor.
             */
            @Override
            public float getShoulderWidth() {
                float shoulderLength = 0;
                if (maskBitmap == null) return shoulderLength;
                SizeF segScale = new SizeF(maskBitmap.getWidth(), maskBitmap.getHeight());
                PoseEstimation2.Landmark shoulderLScale = this.landmarks.shoulderL.mul(segScale);
                PoseEstimation2.Landmark shoulderRScale = this.landmarks.shoulderR.mul(segScale);
                float norm = shoulderLScale.distance(shoulderRScale) / 10f;
                int range = (int) norm;
                // Get shoulder length
                shoulderLength = scanEdgeLength(this.landmarks.shoulderR, this.landmarks.shoulderL, range, this.landmarks.hipL.mul(segScale).distance(this.landmarks.hipR.mul(segScale)));
                return shoulderLength;
            }


            /**
             * Moves inp straight up (toward smaller y) one pixel at a time until a pixel with blue
             * zero is found, and returns the point at that row. posL and posR are only used to
             * check that their midpoint lies on the unit square; if it does not, inp comes back
             * unchanged. Example: a 256-row mask, inp.y = 0.4 and a hit at i = 10 give y = 0.4 −
             * 10/256 ≈ 0.361, with x unchanged.
             */
            public PoseEstimation2.Landmark adjustShoulder(PoseEstimation2.Landmark inp, int range, PoseEstimation2.Landmark posL, PoseEstimation2.Landmark posR) {
                if (maskBitmap == null) return inp;
                if (posL.y > posR.y) {
                    PoseEstimation2.Landmark tmp = posL;
                    posL = posR;
                    posR = tmp;
                }
                PoseEstimation2.Landmark center = posL.add(posR).mul(0.5f, 0.5f, 1);
                if (center.x < 0 || center.x > 1 || (center.y < 0 || center.y > 1)) return inp;
                PoseEstimation2.Landmark dir = new PoseEstimation2.Landmark(0, -1, 0, 0, 0, 0); // up direction
                PoseEstimation2.Landmark res = new PoseEstimation2.Landmark();
                int i = 0;
                while (i < range) {
                    int x = (int) ((maskBitmap.getWidth() * inp.x) + (dir.x * i));
                    int y = (int) ((maskBitmap.getHeight() * inp.y) + (dir.y * i));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;

                    int pixel = maskBitmap.getPixel(x, y);
                    int blue = Color.blue(pixel);

                    if (blue == 0) {
                        res.x = inp.x + (dir.x * i) / maskBitmap.getWidth();
                        res.y = inp.y + (i * dir.y) / maskBitmap.getHeight();
                        break;
                    } else if (i == range - 1) {
                        res.x = inp.x + (dir.x * (range * 0.001f)) / maskBitmap.getWidth();
                        res.y = inp.y + ((range * 0.001f) * dir.y) / maskBitmap.getHeight();
                        break;
                    }
                    i++;
                }
                // Only z, visibility and presence are carried over from inp; every other attribute
                // of res comes from its construction.
                res.z = inp.z;
                res.visibility = inp.visibility;
                res.presence = inp.presence;
                return res;
            }

            /**
             * shoulderAngle is the direction from shoulderR to shoulderL and bodyAngle the
             * direction from the shoulder midpoint to the hip midpoint; for an upright frontal
             * pose they differ by about ±90°. Tilt is reported when |roll| ≥ 35, or when |roll| ≥
             * 28 and |dif| is at least 15° away from 90. Failing both, it is reported when
             * shoulder width divided by shoulder-to-hip distance, both in segScale pixels, is
             * below 0.5; e.g. 60 px over 150 px gives 0.4 and true.
             */
            public boolean isTorsoTilted(SizeF segScale, float roll) {
                PoseEstimation2.Landmark shoulderMid = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipMid = this.landmarks.hipL.avg(this.landmarks.hipR);
                double shoulderAngle = Math.atan2(this.landmarks.shoulderL.y - this.landmarks.shoulderR.y,
                        this.landmarks.shoulderL.x - this.landmarks.shoulderR.x);
                double bodyAngle = Math.atan2(hipMid.y - shoulderMid.y,
                        hipMid.x - shoulderMid.x);
                float dif = (float) ((shoulderAngle - bodyAngle) / Math.PI * 180.0);
                if (Math.abs(roll) >= 35 || (Math.abs(roll) >= 28 && (Math.abs(Math.abs(dif) - 90) >= 15))) return true;
                PoseEstimation2.Landmark shoulderLScale = this.landmarks.shoulderL.mul(segScale);
                PoseEstimation2.Landmark shoulderRScale = this.landmarks.shoulderR.mul(segScale);
                PoseEstimation2.Landmark hipCenterPos = this.landmarks.hipL.avg(this.landmarks.hipR).mul(segScale);
                PoseEstimation2.Landmark shoulderCenterPos = shoulderLScale.avg(shoulderRScale);
                float hipDistance = hipCenterPos.distance(shoulderCenterPos);
                float scale = shoulderLScale.distance(shoulderRScale) / hipDistance;
                // A zero shoulder-to-hip distance yields infinity or NaN, neither of which is
                // below 0.5, so the method then returns false.
                if (scale < 0.5)
                    return true;
                return false;
            }
        }

        /**
         * Analyses hip orientation: whether the hips look narrow, whether their labels are
         * mirrored, which hip is raised and which point is targeted, plus the hip-line rotation
         * and a mask-based hip width.
         */
        public static class HipPoseEstimation extends PoseEstimation {
            public Bitmap maskBitmap;
            public boolean hipOccluded;
            /**
             * hipRotation is in radians, from computeHipAngle, while hipAngle holds the width from
             * getHipScale.
             */
            public float hipRotation;
            public boolean flipped;
            public boolean mirrored;
            public PoseEstimation2.Landmark hipTarget;
            public float hipAngle;
            // hipSide is 1 if right hip up, -1 if left hip up, 0 if level
            public int hipSide;
            public SizeF imageSize;

            /**
             * The order of steps matters. mirrored and flipped must be set before getHipScale,
             * because scanHipEdge reads mirrored and the scan range depends on flipped. The hip
             * swap comes only after that measurement, so hipAngle uses the original labels and
             * everything after it uses the swapped ones.
             */
            public HipPoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap maskBitmap, SizeF imageSize, float roll, float aspectRatio) {
                super(indexes, aspectRatio);
                this.imageSize = imageSize;
                this.maskBitmap = maskBitmap;
                mirrored = isHipSideFlipped();
                flipped = isHipNarrow();
                hipAngle = getHipScale();

                if (mirrored) {
                    PoseEstimation2.Landmark tmp = this.landmarks.hipL;
                    this.landmarks.hipL = this.landmarks.hipR;
                    this.landmarks.hipR = tmp;
                }
                PoseEstimation2.Landmark shoulderMid = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipMid = this.landmarks.hipL.avg(this.landmarks.hipR);

                // torsoRatio is torso length over hip width, left at 1 when the hips coincide.
                // Above 4 it halves the tolerance used below from 20 to 10 degrees (integer
                // division), so very narrow hips need less tilt to count as raised.
                float hipDistance = this.landmarks.hipL.distance(this.landmarks.hipR);
                float torsoRatio = 1.0f;
                if (hipDistance > 0)
                    torsoRatio = shoulderMid.distance(hipMid) / hipDistance;

                double shoulderAngle = Math.atan2(this.landmarks.hipL.y - this.landmarks.hipR.y,
                        this.landmarks.hipL.x - this.landmarks.hipR.x);
                double bodyAngle = Math.atan2(hipMid.y - shoulderMid.y,
                        hipMid.x - shoulderMid.x);
                float dif = (float) ((shoulderAngle - bodyAngle) / Math.PI * 180.0);
                boolean leftHipUp, rightHipUp;
                int offset = 20;
                int rescale = torsoRatio > 4 ? 2 : 1;
                // dif is the angle between the hip line and the torso, near ±90 for level hips.
                // Example: dif = 65 gives 90 − 65 = 25 ≥ 20, so the left hip is up; dif = 115
                // gives 115 − 90 = 25, so the right hip is up. A roll at or beyond ±35 sets the
                // side regardless.
                leftHipUp = roll <= -35 || (90 - Math.abs(dif)) >= offset / rescale;
                rightHipUp = roll >= 35 || Math.abs(dif) - 90 >= offset / (torsoRatio > 4 ? 2 : 1);

                // When both hips have positive z, depth decides instead of the angles. hipSide
                // stays 0 unless the hips are narrow; then the hip with the smaller z counts as
                // raised (1 for hipR, −1 for hipL). The target is mapped through mirrored, so it
                // lands on the landmark that held that side before the swap.
                if (this.landmarks.hipL.z > 0 && this.landmarks.hipR.z > 0) {
                    int ZhipUp = 0;
                    if (flipped) {
                        ZhipUp = this.landmarks.hipR.z < this.landmarks.hipL.z ? 1 : -1;
                    }
                    hipSide = ZhipUp;
                    if (hipSide == 1) {
                        hipTarget = !mirrored ? this.landmarks.hipR : this.landmarks.hipL;
                    } else if (hipSide == -1) {
                        hipTarget = mirrored ? this.landmarks.hipR : this.landmarks.hipL;
                    } else hipTarget = hipMid;
                } else {
                    // Equal flags (both raised or neither) mean level, 0. A single hip is targeted
                    // only when the hips are narrow; otherwise the target is the hip midpoint.
                    hipSide = (leftHipUp == rightHipUp) ? 0 : rightHipUp ? 1 : -1;

                    if (this.flipped) {
                        hipTarget = rightHipUp ? this.landmarks.hipR : this.landmarks.hipL;
                    } else {
                        hipTarget = hipMid;
                    }
                }
                hipRotation = computeHipAngle();
                // Occlusion is judged on the possibly swapped hips; either hip off the unit square
                // or below its visibility threshold is enough.
                hipOccluded = isOutsideUnit(this.landmarks.hipL) ||
                        isOutsideUnit(this.landmarks.hipR) ||
                        this.landmarks.hipL.visibility < VisibilityThresholds.HipLVisibility ||
                        this.landmarks.hipR.visibility < VisibilityThresholds.HipRVisibility;

            }

            /* hipAngle is hip scale */
            public float getHipScale() {
                // Without a mask the scale is 0. Otherwise the hip distance in mask pixels becomes
                // the per-side step budget, and the same distance in image pixels the fallback
                // length. For narrow hips both are multiplied: by 15 when the normalized hip
                // distance is below 0.02, by 3 otherwise. Example: hips 0.01 apart on a 256-wide
                // mask are 2.56 px, which times 15 gives a 38-step budget.
                if (maskBitmap == null) return 0;

                float hipAngle;
                SizeF segSize = new SizeF(maskBitmap.getWidth(), maskBitmap.getHeight());
                PoseEstimation2.Landmark hipL = this.landmarks.hipL.mul(segSize);  // to segmap coord
                PoseEstimation2.Landmark hipR = this.landmarks.hipR.mul(segSize);
                float norm = hipL.distance(hipR);
                float angle = norm;
                PoseEstimation2.Landmark hipL2 = this.landmarks.hipL.mul(imageSize);  // to image coord
                PoseEstimation2.Landmark hipR2 = this.landmarks.hipR.mul(imageSize);
                float norm2 = hipL2.distance(hipR2);
                float angle2 = norm2;
                int range;
                if (flipped) { // scale facing camera hip length
                    float f = (this.landmarks.hipL.distance(this.landmarks.hipR) < 0.02) ? 15f : 3f;
                    angle *= f;
                    angle2 *= f;
                }
                range = (int) angle;
                hipAngle = scanHipEdge(this.landmarks.hipR, this.landmarks.hipL, range, angle2);
                return hipAngle;
            }

            /**
             * Measures, in image pixels, how far the body extends past each hip, stepping one mask
             * pixel at a time, and returns half of (both extents + the hip distance in image
             * pixels). Example: hips 200 px apart with 30 px past each give (60 + 200)/2 = 130.
             * Returns 0 without a mask or with either hip off the unit square.
             */
            public float scanHipEdge(PoseEstimation2.Landmark posR, PoseEstimation2.Landmark posL, int scanLength, float defaultLength) {
                if (maskBitmap == null) return 0;
                float res = 0;
                int width = maskBitmap.getWidth();
                int height = maskBitmap.getHeight();
                // Normally each direction points away from the other hip; when mirrored is set
                // both are reversed, so each scan heads toward the other hip.
                PoseEstimation2.Landmark dirR = mirrored ? posL.sub(posR) : posR.sub(posL);
                PoseEstimation2.Landmark dirL = mirrored ? posR.sub(posL) : posL.sub(posR);
                float norm = 1.0f / posR.distance(posL);
                dirR = dirR.mul(norm, norm, 1.0f);
                dirL = dirL.mul(norm, norm, 1.0f);
                if (posR.x < 0 || posR.x > 1 || posR.y < 0 || posR.y > 1) return res;
                if (posL.x < 0 || posL.x > 1 || posL.y < 0 || posL.y > 1) return res;
                float squareDistance = 0f;
                PoseEstimation2.Landmark p0 = new PoseEstimation2.Landmark(posR);
                PoseEstimation2.Landmark rd1 = this.landmarks.elbowR;
                PoseEstimation2.Landmark rd2 = this.landmarks.wristR;
                // edge1 records which side of the elbow–wrist line the hip lies on; a later sample
                // with the opposite sign (product ≤ 0) has crossed the forearm line.
                float edge1 = crossProduct2D(p0, rd1, rd2);
                int x = 0;
                while (x < scanLength) {
                    PoseEstimation2.Landmark point = posR.add(dirR.mul((float) x / width, (float) x / height, 1.0f));
                    int xPos = (int) ((posR.x * width) + (x * dirR.x));
                    int yPos = (int) ((posR.y * height) + (x * dirR.y));
                    if (xPos < 0 || xPos >= maskBitmap.getWidth() || yPos < 0 || yPos >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(xPos, yPos);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    float edge2 = crossProduct2D(point, rd1, rd2);
                    // A scan stops at a black pixel, or when it crosses the forearm line while the
                    // forearm does not intersect the hip–knee segment. So an arm lying beside the
                    // hip bounds the scan, but one crossing the thigh segment does not. The
                    // distance added is the step count converted to image pixels.
                    if ((red == 0 && green == 0 && blue == 0) || (edge2 * edge1 <= 0 && !segmentsIntersect(rd1, rd2, this.landmarks.hipR, this.landmarks.kneeR))) {
                        squareDistance += posR.mul(imageSize).distance(posR.mul(imageSize).add(dirR.mul((float) x / width * imageSize.getWidth(), (float) x / height * imageSize.getHeight(), 1.0f)));
                        break;
                    } else if (x == scanLength - 1) {
                        squareDistance += defaultLength;
                    }
                    x++;
                }
                // p0 and the forearm points are reused for the left side, so edge1 is recomputed
                // from posL with the left elbow and wrist.
                p0.x = posL.x;
                p0.y = posL.y;
                rd1 = this.landmarks.elbowL;
                rd2 = this.landmarks.wristL;
                edge1 = crossProduct2D(p0, rd1, rd2);
                x = 0;
                while (x < scanLength) {
                    // The sample point for the line test and the pixel position both start from
                    // posL.
                    PoseEstimation2.Landmark point = posL.add(dirL.mul((float) x / width, (float) x / height, 1.0f));
                    int xPos = (int) ((posL.x * width) + (x * dirL.x));
                    int yPos = (int) ((posL.y * height) + (x * dirL.y));
                    if (xPos < 0 || xPos >= maskBitmap.getWidth() || yPos < 0 || yPos >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(xPos, yPos);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);
                    float edge2 = crossProduct2D(point, rd1, rd2);
                    if ((red == 0 && green == 0 && blue == 0) || (edge2 * edge1 <= 0 && !segmentsIntersect(rd1, rd2, this.landmarks.hipL, this.landmarks.kneeL))) {
                        squareDistance += posL.mul(imageSize).distance(posL.mul(imageSize).add(dirL.mul((float) x / width * imageSize.getWidth(), (float) x / height * imageSize.getHeight(), 1.0f)));
                        break;
                    } else if (x == scanLength - 1) {
                        squareDistance += defaultLength;
                    }
                    x++;
                }
                return (squareDistance + posR.mul(imageSize).distance(posL.mul(imageSize))) / 2;
            }

            /**
             * Returns twice the signed area of triangle p1, p2, p3: positive, negative or zero as
             * p3 lies on one side of the line p1→p2, on the other, or on it. Example: p1 = (0,0),
             * p2 = (1,0), p3 = (0,1) gives 1.
             */
            public float crossProduct2D(PoseEstimation2.Landmark p1, PoseEstimation2.Landmark p2, PoseEstimation2.Landmark p3) {
                return (p2.x - p1.x) * (p3.y - p1.y) - (p2.y - p1.y) * (p3.x - p1.x);
            }

            /**
             * Returns radians. The torso direction runs from the shoulder centre to the hip centre
             * in image pixels, and subtracting π/2 (atan2(1,0)) makes a torso pointing straight
             * down give 0. Hips closer than 0.02 always use this torso angle. Otherwise the
             * hip-line angle (hipR to hipL, in pixels) is used when it differs from the torso by
             * more than 30°; e.g. a torso at π/2 and horizontal hips at 0 differ by 90°, so the
             * result is 0.
             */
            public float computeHipAngle() {
                PoseEstimation2.Landmark shoulderCenter = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipCenter = this.landmarks.hipL.avg(this.landmarks.hipR);
                PoseEstimation2.Landmark torsoCenter = hipCenter.mul(imageSize).sub(shoulderCenter.mul(imageSize));
                float torsoAngle = (float) Math.atan2(torsoCenter.y, torsoCenter.x);
                float angle;
                if (this.landmarks.hipL.distance(this.landmarks.hipR) < 0.02) {
                    angle = (float) (torsoAngle - Math.atan2(1.0, 0));
                } else {
                    float hipRotation = (float) Math.atan2((this.landmarks.hipL.y - this.landmarks.hipR.y) * imageSize.getHeight(), (this.landmarks.hipL.x - this.landmarks.hipR.x) * imageSize.getWidth());
                    float dif = torsoAngle - hipRotation;
                    // The absolute difference is folded into 0..π so angles on both sides of the
                    // ±π seam compare correctly; e.g. 3.0 and −3.0 differ by about 0.28, not 6.0.
                    float itemAngle = Math.abs(dif) > Math.PI ? (float) (2.0 * Math.PI - Math.abs(dif)) : Math.abs(dif);
                    if (itemAngle / Math.PI * 180 > 30)
                        angle = hipRotation;
                    else
                        angle = (float) (torsoAngle - Math.atan2(1.0, 0));
                }
                return angle;
            }

            /**
             * First rejects pairs whose bounding boxes do not overlap. It then requires each
             * segment to have the other's endpoints on opposite sides or touching (product ≤ 0),
             * so touching or collinear overlapping segments count as intersecting.
             */
            public boolean segmentsIntersect(PoseEstimation2.Landmark p1, PoseEstimation2.Landmark p2, PoseEstimation2.Landmark p3, PoseEstimation2.Landmark p4) {
                if (!rangesOverlap(p1.x, p2.x, p3.x, p4.x) || !rangesOverlap(p1.y, p2.y, p3.y, p4.y)) {
                    return false;
                }
                float edge = crossProduct2D(p1, p2, p3);
                float edge2 = crossProduct2D(p1, p2, p4);
                if (!(edge * edge2 <= 0)) {
                    return false;
                }
                float edge3 = crossProduct2D(p3, p4, p1);
                float edge4 = crossProduct2D(p3, p4, p2);
                if (!(edge3 * edge4 <= 0)) {
                    return false;
                }
                return true;
            }

            /**
             * Orders each pair so that a ≤ b and c ≤ d, then checks that the closed intervals
             * overlap; sharing one endpoint counts, e.g. [0,1] and [1,2] give true.
             */
            public boolean rangesOverlap(float a, float b, float c, float d) {
                if (a > b) {
                    float temp = a;
                    a = b;
                    b = temp;
                }
                if (c > d) {
                    float temp = c;
                    c = d;
                    d = temp;
                }
                float max_low = Math.max(a, c);
                float min_high = Math.min(b, d);
                return max_low <= min_high;
            }

            /* if hip left up is flipped */
            public boolean isHipSideFlipped() {
                // A test like hasNegativeCross with the opposite sign: true when the z of (hipR −
                // hipL) × (hipR − bodyCenter) is positive, where bodyCenter is midway between the
                // shoulder and hip centres. It runs on the labels before the constructor's swap,
                // and a true result makes the constructor exchange hipL and hipR.
                PoseEstimation2.Landmark shoulderMid = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipMid = this.landmarks.hipL.avg(this.landmarks.hipR);
                PoseEstimation2.Landmark bodyCenter = shoulderMid.avg(hipMid);
                float[] vec1 = new float[]{this.landmarks.hipR.x - this.landmarks.hipL.x, this.landmarks.hipR.y - this.landmarks.hipL.y, 0};
                float[] vec2 = new float[]{this.landmarks.hipR.x - bodyCenter.x, this.landmarks.hipR.y - bodyCenter.y, 0};
                float[] crossProduct = new float[]{vec1[1] * vec2[2] - vec1[2] * vec2[1],
                        vec1[2] * vec2[0] - vec1[0] * vec2[2],
                        vec1[0] * vec2[1] - vec1[1] * vec2[0]};

                return crossProduct[2] > 0;
            }

            /* if hip length < torso length * alpha (0.279), it's flipped */
            public boolean isHipNarrow() {
                // Distances are in image pixels, so the ratio reflects the image's aspect.
                // Example: hips 50 px apart with a 200 px torso give 0.25, which is narrow. A zero
                // torso length gives infinity or NaN, and so false.
                PoseEstimation2.Landmark shoulderMid = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipMid = this.landmarks.hipL.avg(this.landmarks.hipR);
                float hipnorm = this.landmarks.hipL.mul(imageSize).distance(this.landmarks.hipR.mul(imageSize));
                float torsonorm = hipMid.mul(imageSize).distance(shoulderMid.mul(imageSize));
                float res = hipnorm / torsonorm;
                return (res < 0.279);
            }
        }

        /**
         * Measures arm width around the shoulders from the mask. The measurement is skipped when
         * the mask is missing, either shoulder is unusable, an elbow is on the face side of the
         * shoulder line, or the shoulders are narrow relative to the torso.
         */
        public static class UpperBodyPoseEstimation extends PoseEstimation {
            public Bitmap maskBitmap;
            public SizeF imageSize;
            public boolean shouldersMissing;
            public boolean elbowsCrossed;
            public boolean shouldersNarrow;
            public boolean skipped;
            public float armWidth;

            public UpperBodyPoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap maskBitmap, SizeF imageSize, float aspectRatio) {
                super(indexes, aspectRatio);
                // With no mask the constructor stops here, leaving imageSize null and armWidth 0.
                // computeArmWidth and scanArmEdge read imageSize, so they rely on this constructor
                // having run to the end.
                if (maskBitmap == null) {
                    skipped = true;
                    return;
                }
                this.maskBitmap = maskBitmap;
                shouldersMissing = (isOutsideUnit(indexes.shoulderL) || isOutsideUnit(indexes.shoulderR) ||
                        indexes.shoulderL.visibility < VisibilityThresholds.ShoulderLVisibility ||
                        indexes.shoulderR.visibility < VisibilityThresholds.ShoulderRVisibility);
                skipped = shouldersMissing;
                if (shouldersMissing) return;
                // imageSize holds the mask dimensions, so every pixel conversion in this class is
                // in mask pixels, matching the getPixel indices in scanArmEdge.
                this.imageSize = new SizeF(maskBitmap.getWidth(), maskBitmap.getHeight());

                PoseEstimation2.Landmark face = indexes.eyeL.avg(indexes.eyeR);
                // The face point is the mean of the two eyes. elbowsCrossed is true when either
                // elbow falls on the same side of the shoulder line as the face, that is, when
                // isLeftOfLine gives equal results for the two points.
                elbowsCrossed = Photo.isLeftOfLine(indexes.elbowR, indexes.shoulderL, indexes.shoulderR) ==
                        Photo.isLeftOfLine(face, indexes.shoulderL, indexes.shoulderR) ||
                        Photo.isLeftOfLine(indexes.elbowL, indexes.shoulderL, indexes.shoulderR) ==
                                Photo.isLeftOfLine(face, indexes.shoulderL, indexes.shoulderR);

                PoseEstimation2.Landmark t_shoulderLeft = indexes.shoulderL;
                PoseEstimation2.Landmark t_shoulderRight = indexes.shoulderR;
                PoseEstimation2.Landmark t_shoulderMid = t_shoulderLeft.avg(t_shoulderRight);
                PoseEstimation2.Landmark t_hipLeft = indexes.hipL;
                PoseEstimation2.Landmark t_hipRight = indexes.hipR;
                PoseEstimation2.Landmark t_hipMid = t_hipLeft.avg(t_hipRight);
                // hipDis holds the shoulder distance in pixels here. Example: 40 px shoulders over
                // a 160 px shoulder-to-hip distance give 0.25, below 0.3, and set shouldersNarrow.
                float hipDis = t_shoulderLeft.mul(imageSize).distance(t_shoulderRight.mul(imageSize));
                float torsoLength = t_shoulderMid.mul(imageSize).distance(t_hipMid.mul(imageSize));
                shouldersNarrow = (hipDis / torsoLength) < 0.3;

                skipped = elbowsCrossed || shouldersNarrow;
                if (skipped) return;

                // When hasNegativeCross returns true, shoulders and elbows are exchanged together
                // in the copy so each shoulder stays paired with an elbow; wrists and hips are
                // left as they are.
                if (Photo.hasNegativeCross(indexes.shoulderL, indexes.shoulderR, indexes.hipL, indexes.hipR)) {
                    PoseEstimation2.Landmark tmp;
                    tmp = this.landmarks.shoulderL;
                    this.landmarks.shoulderL = this.landmarks.shoulderR;
                    this.landmarks.shoulderR = tmp;
                    tmp = this.landmarks.elbowR;
                    this.landmarks.elbowR = this.landmarks.elbowL;
                    this.landmarks.elbowL = tmp;
                }
                armWidth = computeArmWidth();
            }

            /**
             * The scan budget is a quarter of the longer upper arm in mask pixels. maxArmEdge is
             * the same length in normalized units and sets the fallback and the floor in
             * measureArmEdge. hasNegativeCross is evaluated again on the possibly swapped
             * shoulders, and the two sides get opposite flags, so their 45° scans are rotated in
             * opposite senses.
             */
            public float computeArmWidth() {
                float armWidth = 0;
                PoseEstimation2.Landmark t_shoulderL = this.landmarks.shoulderL.mul(imageSize);
                PoseEstimation2.Landmark t_shoulderR = this.landmarks.shoulderR.mul(imageSize);
                PoseEstimation2.Landmark t_elbowL = this.landmarks.elbowL.mul(imageSize);
                PoseEstimation2.Landmark t_elbowR = this.landmarks.elbowR.mul(imageSize);

                int scanRange = (int) (Math.max(t_shoulderL.distance(t_elbowL), t_shoulderR.distance(t_elbowR)) * 0.25f);
                float maxArmEdge = Math.max(this.landmarks.shoulderL.distance(this.landmarks.elbowL), this.landmarks.shoulderR.distance(this.landmarks.elbowR));
                boolean isFlip = Photo.hasNegativeCross(this.landmarks.shoulderL, this.landmarks.shoulderR, this.landmarks.hipL, this.landmarks.hipR);
                // The other shoulder is passed as the second point, so each scan starts at one
                // shoulder and heads away from the other.
                float leftArmWidth = measureArmEdge(this.landmarks.shoulderL, this.landmarks.shoulderR, scanRange, maxArmEdge, !isFlip);
                float rightArmWidth = measureArmEdge(this.landmarks.shoulderR, this.landmarks.shoulderL, scanRange, maxArmEdge, isFlip);
                armWidth = Math.max(leftArmWidth, rightArmWidth);
                return armWidth;
            }

            /**
             * Averages two outward scans from the shoulder, one straight away from t_hip and one
             * rotated 45° with the sign set by antiFlag, and never returns less than 10% of
             * maxDis. Example: maxDis 0.2 with edges 0.005 and 0.01 averages 0.0075, which is
             * raised to 0.02. Returns 0 without a mask or with either point off the unit square.
             */
            public float measureArmEdge(PoseEstimation2.Landmark shoulder, PoseEstimation2.Landmark t_hip, int range, float maxDis, boolean antiFlag) {
                float width = 0;
                if (maskBitmap == null || shoulder.x < 0 || shoulder.x > 1 || shoulder.y < 0 || shoulder.y > 1 || t_hip.x < 0 || t_hip.x > 1 || t_hip.y < 0 || t_hip.y > 1)
                    return width;

                PoseEstimation2.Landmark dirToHip = shoulder.sub(t_hip);
                int ANTICLOCKDegree = antiFlag ? -45 : 45;
                float ANTICLOCK = ANTICLOCKDegree * 3.1415926535f / 180.0f;
                PoseEstimation2.Landmark dirToHipA45 = Photo.rotateLandmark(dirToHip, ANTICLOCK);
                // The rotation is applied before normalizing; rotation keeps length, so dividing
                // both vectors by the same distance still gives unit vectors.
                float norm = 1.0f / shoulder.distance(t_hip);
                dirToHip = dirToHip.mul(norm, norm, 1.0f);
                dirToHipA45 = dirToHipA45.mul(norm, norm, 1.0f);
                float edge1 = scanArmEdge(dirToHip, shoulder, range, maxDis);
                float edge2 = scanArmEdge(dirToHipA45, shoulder, range, maxDis);

                // if too small --> default
                float res = (edge1 + edge2) / 2;
                if (res < maxDis * 0.1) res = 0.1f * maxDis;


                return res;
            }

            /**
             * Steps in mask pixels from startPos along dirVec until a blue-zero pixel, and returns
             * the normalized distance covered. If range steps pass without a hit it returns a
             * quarter of maxDis. It returns 0 when the scan leaves the mask before any hit, or
             * when range is 0.
             */
            public float scanArmEdge(PoseEstimation2.Landmark dirVec, PoseEstimation2.Landmark startPos, int range, float maxDis) {
                int i = 0;
                float edge = 0; // check edge
                while (i < range) {
                    int x = (int) ((startPos.x * imageSize.getWidth()) + (i * dirVec.x));
                    int y = (int) ((startPos.y * imageSize.getHeight()) + (i * dirVec.y));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int blue = android.graphics.Color.blue(pixel);

                    if (blue == 0) {
                        edge += startPos.distance(startPos.add(dirVec.mul((float) i / imageSize.getWidth(), (float) i / imageSize.getHeight(), 1.0f)));
                        break;
                    } else if (i == range - 1) {
                        edge += 0.25f * maxDis;
                    }
                    i++;
                }
                return edge;
            }
        }

        /**
         * Flags occluded legs and, when a mask is given, measures the widest leg radius and pulls
         * the hips toward the knees in the copied landmarks.
         */
        public static class KneePoseEstimation extends PoseEstimation {
            public float maxEdgeDistance;
            public boolean kneeOccluded;

            public KneePoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap seg, float aspectRatio) {
                super(indexes, aspectRatio);
                // Because && binds tighter than ||, the legs count as occluded when both knees are
                // below threshold, when one knee and the opposite hip are, or when both hips and
                // both ankles are.
                kneeOccluded = indexes.kneeL.visibility < VisibilityThresholds.KneeLVisibility && indexes.kneeR.visibility < VisibilityThresholds.KneeRVisibility ||
                        (indexes.kneeR.visibility < VisibilityThresholds.KneeLVisibility && indexes.hipL.visibility < VisibilityThresholds.HipLVisibility) ||
                        (indexes.kneeL.visibility < VisibilityThresholds.KneeLVisibility && indexes.hipR.visibility < VisibilityThresholds.HipRVisibility) ||
                        (indexes.hipL.visibility < VisibilityThresholds.HipLVisibility && indexes.ankleL.visibility < VisibilityThresholds.AnkleLVisibility && indexes.hipR.visibility < VisibilityThresholds.HipRVisibility && indexes.ankleR.visibility < VisibilityThresholds.AnkleRVisibility);

                // Uses the same method as ArmPoseEstimation on the four leg segments, with the
                // scan limit at 40% of the longest segment relative to the larger mask side.
                // Example: a 300 px thigh on a 640-wide mask gives 300/640 × 0.4 ≈ 0.19. Only the
                // hips are moved, 30% of the way toward the knees. When occluded or without a
                // mask, maxEdgeDistance stays 0.
                if (!kneeOccluded && seg != null) {
                    SizeF segSize = new SizeF(seg.getWidth(), seg.getHeight());
                    float leftUerLen = indexes.hipL.mul(segSize).distance(indexes.kneeL.mul(segSize));
                    float leftForeLen = indexes.kneeL.mul(segSize).distance(indexes.ankleL.mul(segSize));
                    float rightUerLen = indexes.hipR.mul(segSize).distance(indexes.kneeR.mul(segSize));
                    float rightForeLen = indexes.kneeR.mul(segSize).distance(indexes.ankleR.mul(segSize));
                    float maxDis = Math.max(Math.max(leftUerLen, leftForeLen), Math.max(rightUerLen, rightForeLen));
                    maxDis /= Math.max(segSize.getWidth(), segSize.getHeight());
                    maxDis *= 0.4f;
                    float rightUpperLegMaxRadius = measureBlackGap(seg, indexes.hipR, indexes.kneeR, maxDis);
                    float rightLowerLegMaxRadius = measureBlackGap(seg, indexes.kneeR, indexes.ankleR, maxDis);
                    float leftUpperLegMaxRadius = measureBlackGap(seg, indexes.hipL, indexes.kneeL, maxDis);
                    float leftLowerLegMaxRadius = measureBlackGap(seg, indexes.kneeL, indexes.ankleL, maxDis);
                    maxEdgeDistance = Math.max(Math.max(rightUpperLegMaxRadius, rightLowerLegMaxRadius), Math.max(leftUpperLegMaxRadius, leftLowerLegMaxRadius));
                    this.landmarks.hipR = indexes.hipR.add(indexes.kneeR.sub(indexes.hipR).mul(0.3f, 0.3f, 1.0f));
                    this.landmarks.hipL = indexes.hipL.add(indexes.kneeL.sub(indexes.hipL).mul(0.3f, 0.3f, 1.0f));
                }
            }
        }

        /**
         * occluded is true when neither the shoulder pair nor the hip pair passes the presence
         * test. Otherwise it is true when any of the four joints has both inside_confidence and
         * visibility below its thresholds; a joint that fails only one of the two does not count.
         */
        public static class PoseOcclusionCheck extends PoseEstimation {
            public boolean occluded;

            public PoseOcclusionCheck(PoseEstimation2.Landmarks indexes, float aspectRatio) {
                super(indexes, aspectRatio);
                boolean shouldersPresent = indexes.shoulderL.presence > VisibilityThresholds.ShoulderLPresence && indexes.shoulderR.presence > VisibilityThresholds.ShoulderRPresence;
                boolean hipsPresent = indexes.hipL.presence > VisibilityThresholds.HipLPresence && indexes.hipR.presence > VisibilityThresholds.HipRPresence;
                if (shouldersPresent || hipsPresent) {
                    occluded = (indexes.shoulderL.inside_confidence < VisibilityThresholds.ShoulderLConfidence && indexes.shoulderL.visibility < VisibilityThresholds.ShoulderLVisibility)
                            || (indexes.shoulderR.inside_confidence < VisibilityThresholds.ShoulderRConfidence && indexes.shoulderR.visibility < VisibilityThresholds.ShoulderRVisibility)
                            || (indexes.hipL.inside_confidence < VisibilityThresholds.HipLConfidence && indexes.hipL.visibility < VisibilityThresholds.HipLVisibility)
                            || (indexes.hipR.inside_confidence < VisibilityThresholds.HipRConfidence && indexes.hipR.visibility < VisibilityThresholds.HipRVisibility);
                } else {
                    occluded = true;
                }
            }
        }

        /**
         * Optionally refines the shoulder angle through a NeckLandmarkDetector. The shoulders are
         * first swapped in the copy when hasNegativeCross reports it. The detector then receives
         * shoulderR, shoulderL and the base body angle converted from degrees to radians.
         */
        public static class ShoulderAnglePoseEstimation extends PoseEstimation {
            public float angleDegrees;
            public boolean lowConfidence;
            public PointF shoulderPoint = new PointF();
            public PointF hipPoint = new PointF();
            public PointF centerPoint = new PointF();


            public ShoulderAnglePoseEstimation(PoseEstimation2.Landmarks indexes, @Nullable NeckLandmarkDetector detector, float aspectRatio) {
                super(indexes, aspectRatio);

                if (hasNegativeCross(indexes.shoulderL, indexes.shoulderR, indexes.hipL, indexes.hipR)) {
                    PoseEstimation2.Landmark tmp;
                    tmp = this.landmarks.shoulderL;
                    this.landmarks.shoulderL = this.landmarks.shoulderR;
                    this.landmarks.shoulderR = tmp;
                }

                // Without a detector, angleDegrees is 0, lowConfidence stays false, and the three
                // points keep their (0,0) initial values.
                if (detector == null) {
                    angleDegrees = 0.0f;
                    return;
                }
                detector.detectRotated(landmarks.shoulderR.toPointF(), landmarks.shoulderL.toPointF(), (float) (angle * Math.PI / 180));
                // A getPointBY value below 0.8 sets lowConfidence, and getPointAX is treated as
                // radians and converted to degrees; the three points are stored as the detector
                // returns them.
                lowConfidence = detector.getPointBY() < 0.8;
                angleDegrees = (float) (detector.getPointAX() / Math.PI * 180.0f);
                shoulderPoint = detector.getLandmarkPoint1();
                hipPoint = detector.getLandmarkPoint3();
                centerPoint = detector.getLandmarkPoint4();
            }
        }

        /**
         * Builds a torso measurement frame: side edges from the mask, a torso size in image
         * pixels, tilt and facing flags, an anchor point, and six corner points filled in by
         * computeCorners.
         */
        public static class TorsoPoseEstimation extends PoseEstimation {
            public boolean torsoOccluded;
            public boolean tiltedBody;
            public PoseEstimation2.Landmark bodyAnchor;
            public float torsoSize;
            public float scaleSize;
            public PoseEstimation2.Landmark leftTopPoint, rightTopPoint;
            public PoseEstimation2.Landmark leftMidPoint, rightMidPoint;
            public PoseEstimation2.Landmark leftBottomPoint, rightBottomPoint;
            public PoseEstimation2.Landmark torsoTop, torsoBottom;
            public SizeF segScale;
            public Bitmap maskBitmap;
            public boolean shoulderUnreliable;

            public boolean swapped;
            public boolean flippedArms;

            public TorsoPoseEstimation(PoseEstimation2.Landmarks indexes, Bitmap maskBitmap, SizeF imageScale, NeckLandmarkDetector detector, float aspectRatio) {
                super(indexes, aspectRatio);
                this.maskBitmap = maskBitmap;
                this.segScale = (maskBitmap != null) ? new SizeF(maskBitmap.getWidth(), maskBitmap.getHeight()) : new SizeF(0, 0);
                shoulderUnreliable = (indexes.shoulderL.visibility < VisibilityThresholds.ShoulderLVisibility || indexes.shoulderR.visibility < VisibilityThresholds.ShoulderRVisibility);
                // Each torso side point lies 31.25% of the way from shoulder to hip; e.g. a
                // shoulder at y 0.3 and a hip at y 0.7 give y 0.425.
                float factor = 0.3125f;
                PoseEstimation2.Landmark leftTorso = interpolatePoint(segScale, indexes.shoulderL, indexes.hipL, factor);
                PoseEstimation2.Landmark rightTorso = interpolatePoint(this.segScale, indexes.shoulderR, indexes.hipR, factor);

                PoseEstimation2.Landmark l_shoulderL = indexes.shoulderL.mul(this.segScale);
                PoseEstimation2.Landmark l_shoulderR = indexes.shoulderR.mul(this.segScale);
                PoseEstimation2.Landmark l_elbowL = indexes.elbowL.mul(this.segScale);
                PoseEstimation2.Landmark l_elbowR = indexes.elbowR.mul(this.segScale);
                float leftArm = l_shoulderL.distance(l_elbowL);
                float rightArm = l_shoulderR.distance(l_elbowR);
                float scanRadius = Math.max(leftArm, rightArm);

                // range is 70% of the longer upper arm in mask pixels. rightTorso is passed as
                // torsoLeft and leftTorso as torsoRight, so the scan axis runs from the right side
                // point to the left one. Direction 1 therefore scans toward the left side and −1
                // toward the right, each stopping at background or at its own upper arm.
                int range = (int) (scanRadius * 0.7f);
                PoseEstimation2.Landmark leftEdge = findBoundaryPoint(leftTorso, range, rightTorso, leftTorso, 1.0f, indexes.shoulderL, indexes.elbowL);
                PoseEstimation2.Landmark rightEdge = findBoundaryPoint(rightTorso, range, rightTorso, leftTorso, -1.0f, indexes.shoulderR, indexes.elbowR);

                // torsoTop is the point midway between leftEdge and the centre, and torsoBottom
                // the point midway between rightEdge and the centre.
                PoseEstimation2.Landmark centerTorso = leftEdge.avg(rightEdge);

                torsoTop = leftEdge.avg(centerTorso);

                torsoBottom = rightEdge.avg(centerTorso);
                // An end point counts as out of view above y = 0.95 rather than 1, so points near
                // the bottom border also mark the torso as occluded; bodyCenter comes from the
                // base constructor.
                boolean occTop = (torsoTop.x < 0 || torsoTop.y < 0 || torsoTop.x > 1 || torsoTop.y > 0.95);
                boolean occBottom = (torsoBottom.x < 0 || torsoBottom.y < 0 || torsoBottom.x > 1 || torsoBottom.y > 0.95);
                boolean occCenter = (bodyCenter.x < 0 || bodyCenter.y < 0 || bodyCenter.x > 1 || bodyCenter.y > 1);
                torsoOccluded = (shoulderUnreliable || occTop || occBottom || occCenter);
                // rx, the longer upper arm in normalized units, is the per-side fallback in
                // scanEdgeLength; the step budget is a quarter of the mask-pixel arm length. The
                // result is halved, scaled by the shorter-or-equal image side, then multiplied by
                // 1.2 for portrait images or 1.5 otherwise. Example: scanEdgeLength 0.2 on
                // 720x1280 gives 0.1 × 720 × 1.2 = 86.4.
                float rx = Math.max(indexes.shoulderL.distance(indexes.elbowL), indexes.shoulderR.distance(indexes.elbowR));
                range = (int) (0.25f * scanRadius);
                this.torsoSize = scanEdgeLength(rightTorso, leftTorso, range, rx) / 2.0f;

                float scale = 1.5f;
                if (imageScale.getWidth() < imageScale.getHeight()) {
                    scale = 1.2f;
                    this.torsoSize *= imageScale.getWidth();
                } else {
                    this.torsoSize *= imageScale.getHeight();
                }
                this.torsoSize *= scale;

                PoseEstimation2.Landmark shoulderCenterPos = indexes.shoulderL.avg(indexes.shoulderR).mul(imageScale);
                PoseEstimation2.Landmark hipCenterPos = indexes.hipL.avg(indexes.hipR).mul(imageScale);
                float torsoLength = shoulderCenterPos.distance(hipCenterPos);

                float torsoLength2 = shoulderCenterPos.distance(hipCenterPos);
                float shoulderWidth = indexes.shoulderL.mul(imageScale).distance(indexes.shoulderR.mul(imageScale));
                // roll stays 0 without a detector, so tilt then depends only on the
                // shoulder-to-torso ratio: below 0.44 counts as tilted, e.g. 80 px shoulders over
                // a 200 px torso give 0.4.
                float roll = 0;

                if (detector != null) {
                    detector.detectWithPoints(this.landmarks.shoulderR.toPointF(), this.landmarks.shoulderL.toPointF());
                    roll = (float) (detector.getPointAX() / Math.PI * 180.0f);
                }
                tiltedBody = (Math.abs(roll) > 41.8f || (shoulderWidth / torsoLength2) < 0.44);

                PoseEstimation2.Landmark shoulderMid = this.landmarks.shoulderL.avg(this.landmarks.shoulderR);
                PoseEstimation2.Landmark hipMid = this.landmarks.hipL.avg(this.landmarks.hipR);
                double shoulderAngle = Math.atan2(this.landmarks.shoulderL.y - this.landmarks.shoulderR.y, this.landmarks.shoulderL.x - this.landmarks.shoulderR.x);
                double bodyAngle = Math.atan2(hipMid.y - shoulderMid.y,
                        hipMid.x - shoulderMid.x);
                float dif = (float) ((shoulderAngle - bodyAngle) / Math.PI * 180.0);

                // flippedArms needs a positive roll and a shoulder line more than 3° from
                // perpendicular to the torso, so it is always false without a detector.
                flippedArms = roll > 0 && Math.abs(Math.abs(dif) - 90) > 3;

                // facing is 0 for an upright body, which keeps both side points on the
                // shoulder–hip lines. Tilted bodies shift them sideways by a quarter of the
                // shoulder–hip length, in a direction chosen by flippedArms. The anchor is
                // weighted 3:1 toward leftBody, or toward rightBody when flippedArms is set.
                int facing = tiltedBody ? (flippedArms ? -1 : 1) : 0;
                PoseEstimation2.Landmark leftBody = computeOffsetPoint(segScale, indexes.shoulderL, indexes.hipL, facing);
                PoseEstimation2.Landmark rightBody = computeOffsetPoint(segScale, indexes.shoulderR, indexes.hipR, facing);
                this.bodyAnchor = flippedArms ? rightBody.avg(rightBody.avg(leftBody)) : leftBody.avg(leftBody.avg(rightBody));

                // Relabels the copy so that landmarks.shoulderL has the larger x; the angles and
                // anchor above were computed before this, from the earlier labels.
                if (indexes.shoulderL.x < indexes.shoulderR.x) {
                    this.landmarks.shoulderL = indexes.shoulderR;
                    this.landmarks.shoulderR = indexes.shoulderL;
                }

                if (tiltedBody) {
                    scaleSize = 1.6f;
                    this.torsoSize = 0.5f * torsoLength;
                    // swapped reads the original indexes, not the relabelled copy. It is true
                    // whenever the input shoulderL is left of shoulderR, or the shoulders are
                    // narrower than 0.2 of the torso length. A swapped body gets a quarter torso
                    // length as size and a single side point as anchor: rightBody when the arms
                    // are flipped, otherwise whichever side point has the larger x.
                    swapped = (shoulderWidth / torsoLength2) < 0.2f || indexes.shoulderL.x < indexes.shoulderR.x;
                    if (swapped && flippedArms) {
                        scaleSize = 1.0f;
                        this.torsoSize = 0.25f * torsoLength;
                        this.bodyAnchor = rightBody;
                    } else if (swapped) {
                        scaleSize = 1.0f;
                        this.torsoSize = 0.25f * torsoLength;
                        this.bodyAnchor = (rightBody.x > leftBody.x) ? rightBody : leftBody;
                    }
                    // Tilted bodies use the horizontal layout centred on the single anchor;
                    // upright ones spread the corners between torsoBottom and torsoTop using the
                    // mask-derived size.
                    computeCorners(bodyAnchor, bodyAnchor, imageScale, torsoSize, scaleSize, true);
                } else {
                    scaleSize = 1.0f;
                    computeCorners(torsoBottom, torsoTop, imageScale, torsoSize, 1.0f, false);
                }

            }

            /**
             * Fills the six corner fields; length is in pixels of scale and is divided by its
             * width and height to offset normalized points. In the horizontal layout the top
             * points sit length to the left of start and to the right of end. The mid and bottom
             * points sit length/lengthScale above and below start, and the right ones reuse the
             * left objects. Example: length 100, lengthScale 1.6 and height 1000 put the mid point
             * 62.5 px, i.e. 0.0625, above start.
             */
            public void computeCorners(PoseEstimation2.Landmark start, PoseEstimation2.Landmark end, SizeF scale, float length, float lengthScale, boolean horizontal) {
                float w = scale.getWidth();
                float h = scale.getHeight();
                if (horizontal) {
                    PoseEstimation2.Landmark offset = new PoseEstimation2.Landmark(length, length / lengthScale, 0, 0, 0, 0);
                    leftTopPoint = new PoseEstimation2.Landmark(start.x - offset.x / w, start.y, 0, 0, 0, 0);
                    leftMidPoint = new PoseEstimation2.Landmark(start.x, start.y - offset.y / h, 0, 0, 0, 0);
                    leftBottomPoint = new PoseEstimation2.Landmark(start.x, start.y + offset.y / h, 0, 0, 0, 0);
                    rightTopPoint = new PoseEstimation2.Landmark(end.x + offset.x / w, end.y, 0, 0, 0, 0);
                    rightMidPoint = leftMidPoint;
                    rightBottomPoint = leftBottomPoint;
                } else {
                    // In the other layout dir is the unit vector from start to end in normalized
                    // units. leftRightDir is dir rotated by the pixel-space angle of (start − end)
                    // minus π/2. The top points extend length beyond each end along dir, and the
                    // mid and bottom points sit length to either side of start and end along
                    // leftRightDir.
                    PoseEstimation2.Landmark dir = end.sub(start);
                    float norm = end.distance(start);
                    dir.x /= norm;
                    dir.y /= norm;
                    PoseEstimation2.Landmark topBottomDir = new PoseEstimation2.Landmark(dir.x, dir.y, 0, 0, 0, 0);
                    PoseEstimation2.Landmark leftRightDir = topBottomDir;

                    float rotation = (float) (Math.atan2(h * (start.y - end.y), w * (start.x - end.x)) - Math.atan2(1.0f, 0.0f));
                    leftRightDir = rotateLandmark(leftRightDir, rotation);
                    leftTopPoint = new PoseEstimation2.Landmark(start.x - dir.x * (length / w), start.y - dir.y * (length / h), 0, 0, 0, 0);
                    leftMidPoint = new PoseEstimation2.Landmark(start.x - leftRightDir.x * (length / w), start.y - leftRightDir.y * (length / h), 0, 0, 0, 0);
                    leftBottomPoint = new PoseEstimation2.Landmark(start.x + leftRightDir.x * (length / w), start.y + leftRightDir.y * (length / h), 0, 0, 0, 0);
                    rightTopPoint = new PoseEstimation2.Landmark(end.x + dir.x * (length / w), end.y + dir.y * (length / h), 0, 0, 0, 0);
                    rightMidPoint = new PoseEstimation2.Landmark(end.x - leftRightDir.x * (length / w), end.y - leftRightDir.y * (length / h), 0, 0, 0, 0);
                    rightBottomPoint = new PoseEstimation2.Landmark(end.x + leftRightDir.x * (length / w), end.y + leftRightDir.y * (length / h), 0, 0, 0, 0);
                }
            }

            /**
             * Unlike the shoulder version, each scan here heads from its point toward the other
             * one, and background means all three channels zero. The fallback for an exhausted
             * scan is 0.3 × defaultLength per side. It returns half of (both distances + the
             * posR–posL distance), or 0 without a mask or with posR off the unit square.
             */
            public float scanEdgeLength(PoseEstimation2.Landmark posR, PoseEstimation2.Landmark posL, int scanLength, float defaultLength) {
                if (maskBitmap == null) return 0;
                float res = 0;
                PointF dirR = new PointF(posL.x - posR.x, posL.y - posR.y);
                PointF dirL = new PointF(posR.x - posL.x, posR.y - posL.y);
                float norm = posR.distance(posL);
                dirR.x /= norm;
                dirR.y /= norm;
                dirL.x /= norm;
                dirL.y /= norm;
                if (posR.x < 0 || posR.x > 1 || posR.y < 0 || posR.y > 1) return res;
                int i = 0;
                while (i < scanLength) {
                    int x = (int) ((posR.x * segScale.getWidth()) + (i * dirR.x));
                    int y = (int) ((posR.y * segScale.getHeight()) + (i * dirR.y));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    if (red == 0 && green == 0 && blue == 0) {
                        res += posR.distance(new PoseEstimation2.Landmark(posR.x + dirR.x * (float) i / segScale.getWidth(), posR.y + (float) i * dirR.y / segScale.getHeight(), 0, posR.visibility, posR.presence, posR.inside_confidence));
                        break;
                    } else if (i == scanLength - 1) {
                        res += defaultLength * 0.3f;
                    }
                    i++;
                }
                i = 0;
                while (i < scanLength) {
                    int x = (int) ((posL.x * segScale.getWidth()) + (i * dirL.x));
                    int y = (int) ((posL.y * segScale.getHeight()) + (i * dirL.y));
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    if (red == 0 && green == 0 && blue == 0) {
                        res += posL.distance(new PoseEstimation2.Landmark(posL.x + dirL.x * (float) i / segScale.getWidth(), posL.y + (float) i * dirL.y / segScale.getHeight(), 0, posL.visibility, posL.presence, posL.inside_confidence));
                        break;
                    } else if (i == scanLength - 1) {
                        res += defaultLength * 0.3f;
                    }
                    i++;
                }

                return (res + posR.distance(posL)) / 2.0f;
            }

            /**
             * Returns the point a third of the way from the first landmark to the second, shifted
             * perpendicular to that line by a quarter of its mask-pixel length times dir. scanVec
             * is the perpendicular unit vector already divided by the mask width and height, so
             * multiplying it by a pixel distance gives a normalized offset. Example: on a 256x256
             * mask with a 120 px shoulder–hip line and dir 1, the shift is 30 px, about 0.117.
             * With dir 0 the point stays on the line; z is reset to 0.
             */
            public PoseEstimation2.Landmark computeOffsetPoint(SizeF segScale, PoseEstimation2.Landmark posL, PoseEstimation2.Landmark posR, int dir) {
                PoseEstimation2.Landmark l_posR = posL.mul(segScale);
                PoseEstimation2.Landmark l_posL = posR.mul(segScale);
                float scanLen = l_posR.distance(l_posL);
                float dis;

                PointF scanVec = new PointF(-(l_posL.y - l_posR.y) / (segScale.getWidth() * scanLen), (l_posL.x - l_posR.x) / (segScale.getHeight() * scanLen));
                PoseEstimation2.Landmark point = interpolatePoint(segScale, posL, posR, 0.33333334f);
                dis = (scanLen * (float) dir) / 4.0f;
                point = new PoseEstimation2.Landmark(point.x + (scanVec.x * dis), point.y + (scanVec.y * dis), 0, point.visibility, point.presence, point.inside_confidence);
                return point;
            }

            /**
             * Interpolates in mask pixels and converts back; for this uniform scaling the position
             * matches interpolating the normalized values, so ratio 0 gives start's x and y and
             * ratio 1 gives end's. z is set to 0 and the other attributes come from the scaled
             * start.
             */
            public PoseEstimation2.Landmark interpolatePoint(SizeF segScale, PoseEstimation2.Landmark start, PoseEstimation2.Landmark end, float ratio) {
                PoseEstimation2.Landmark l_pos0 = start.mul(segScale);
                PoseEstimation2.Landmark l_pos1 = end.mul(segScale);
                l_pos1 = l_pos1.sub(l_pos0);
                float xPos = l_pos0.x + (l_pos1.x * ratio);
                float yPos = l_pos0.y + (l_pos1.y * ratio);
                return new PoseEstimation2.Landmark(xPos / segScale.getWidth(), yPos / segScale.getHeight(), 0, l_pos0.visibility, l_pos0.presence, l_pos0.inside_confidence);
            }

            /**
             * Returns a copy of src with its x and y moved to where a pixel scan stops. The scan
             * starts at the midpoint of torsoLeft and torsoRight and runs along the
             * torsoLeft→torsoRight axis times direction, stopping at a black pixel or at the
             * shoulder–elbow segment. Without a mask, or with that midpoint off the unit square,
             * src comes back with its position unchanged.
             */
            public PoseEstimation2.Landmark findBoundaryPoint(PoseEstimation2.Landmark src, int range, PoseEstimation2.Landmark torsoLeft, PoseEstimation2.Landmark torsoRight, float direction, PoseEstimation2.Landmark shoulder, PoseEstimation2.Landmark elbow) {
                if (maskBitmap == null) return src;

                PoseEstimation2.Landmark dstPoint = new PoseEstimation2.Landmark(src);

                PoseEstimation2.Landmark centerTorso = torsoLeft.avg(torsoRight);
                PointF dir = new PointF(torsoRight.x - torsoLeft.x, torsoRight.y - torsoLeft.y);
                float norm = torsoLeft.distance(torsoRight);
                dir.x /= norm;
                dir.y /= norm;
                if (centerTorso.x < 0 || centerTorso.x > 1 || centerTorso.y < 0 || centerTorso.y > 1)
                    return dstPoint;

                PointF endPoint = new PointF();
                int i = 0;
                while (i < range) {
                    int x = (int) ((centerTorso.x * segScale.getWidth()) + (dir.x * (i * direction)));
                    int y = (int) ((centerTorso.y * segScale.getHeight()) + (dir.y * (i * direction)));
                    PoseEstimation2.Landmark point = new PoseEstimation2.Landmark();
                    point.x = centerTorso.x + (dir.x * (i * direction) / segScale.getWidth());
                    point.y = centerTorso.y + (dir.y * (i * direction) / segScale.getHeight());
                    if (x < 0 || x >= maskBitmap.getWidth() || y < 0 || y >= maskBitmap.getHeight())
                        break;
                    int pixel = maskBitmap.getPixel(x, y);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    // isPointOnSegment works in normalized coordinates, which is why point is
                    // computed alongside the pixel indices.
                    if ((red == 0 && green == 0 && blue == 0) || isPointOnSegment(point, shoulder, elbow)) {
                        endPoint = new PointF(centerTorso.x + (dir.x * (i * direction) / segScale.getWidth()),
                                centerTorso.y + ((i * direction) * dir.y / segScale.getHeight()));
                        break;
                    } else if (i == range - 1) {
                        endPoint = new PointF(centerTorso.x + (dir.x * (range * direction) / segScale.getWidth()),
                                centerTorso.y + ((range * direction) * dir.y / segScale.getHeight()));
                    }
                    i++;
                }
                dstPoint.x = endPoint.x;
                dstPoint.y = endPoint.y;
                return dstPoint;
            }
        }


        /**
         * Shared base for all estimations. It copies the landmarks, then computes the body centre,
         * a radius pair and the body angle in degrees; subclasses read and modify their own copy
         * in landmarks.
         */
        public static class PoseEstimation {
            final PoseEstimation2.Landmarks landmarks;
            public float angle;
            /**
             * aspectRatio stretches x before angles are taken in getBodyAngle and
             * getVerticalShoulderDir; the default of 1 is overwritten in the constructor.
             */
            float aspectRatio = 1;
            public PointF radius;
            public PointF bodyCenter;

            public PoseEstimation(PoseEstimation2.Landmarks indexes, float aspectRatio) {
                // landmarks and aspectRatio are assigned before any helper runs, because
                // getBodyCenter, getBodyAngle and getVerticalShoulderDir read both.
                // getShoulderWidth is dispatched to the actual subclass, so an override sees that
                // subclass's fields before its own constructor has set them.
                this.landmarks = new PoseEstimation2.Landmarks(indexes);
                this.aspectRatio = aspectRatio;

                PoseEstimation2.Landmark shoulderCenterPos = indexes.shoulderL.avg(indexes.shoulderR);
                PoseEstimation2.Landmark hipCenterPos = indexes.hipL.avg(indexes.hipR);
                bodyCenter = getBodyCenter(shoulderCenterPos, hipCenterPos);
                float shoulderZDis = Math.abs(indexes.shoulderL.z - indexes.shoulderR.z);
                float hipZDis = Math.abs(indexes.hipL.z - indexes.hipR.z);
                float shoulderWidth = getShoulderWidth() / 2.0f;
                float torsoHeight = shoulderCenterPos.distance(hipCenterPos) / 2.0f;
                // A z difference above 0.04 between the two shoulders or the two hips takes the
                // branch with a fixed horizontal radius of 0.13. Otherwise the horizontal radius
                // is the larger of 1.2 × half the torso length and the full shoulder distance.
                // Example: a 0.4 torso and 0.3 shoulders give 0.24 against 0.3, so the radius is
                // (0.3, 0.2).
                if (shoulderZDis > 0.04 || hipZDis > 0.04) {
                    // facing side
                    radius = new PointF(0.13f,
                            torsoHeight);
                } else {
                    // facing front
                    radius = new PointF(torsoHeight * 0.6f * 2f, torsoHeight);
                    radius.x = Math.max(radius.x, shoulderWidth * 2f);
                }

                angle = getBodyAngle(shoulderCenterPos, hipCenterPos);

            }

            /**
             * Plain normalized distance between the two shoulders; ShoulderPoseEstimation
             * overrides it with a mask-based value.
             */
            public float getShoulderWidth() {
                return this.landmarks.shoulderL.distance(this.landmarks.shoulderR);
            }

            /**
             * Tries progressively weaker cues. With the hip centre above the bottom edge and
             * confident, the centre lies a quarter of the way from hip to shoulder; e.g. shoulders
             * at y 0.3 and hips at 0.7 give 0.6. Otherwise it extrapolates from the shoulder
             * centre through torsoLow by 1.125, or through torsoUp by 2.25, each needing
             * inside_confidence above 0.3.
             */
            public PointF getBodyCenter(PoseEstimation2.Landmark ls, PoseEstimation2.Landmark hip) {

                if (hip.y < 1.0f && hip.inside_confidence > 0.3) {
                    PoseEstimation2.Landmark res = hip.sub(hip.sub(ls).mul(0.25f, 0.25f, 0.25f));
                    return new PointF(res.x, res.y);
                }
                PoseEstimation2.Landmark torsoLow = landmarks.torsoLow;
                if (torsoLow.inside_confidence > 0.3) {
                    PoseEstimation2.Landmark res = ls.add(torsoLow.sub(ls).mul(1.125f, 1.125f, 1.125f));  // 4.5 / 4
                    return new PointF(res.x, res.y);
                }
                PoseEstimation2.Landmark torsoUp = landmarks.torsoUp;
                if (torsoUp.inside_confidence > 0.3) {
                    PoseEstimation2.Landmark res = ls.add(torsoUp.sub(ls).mul(2.25f, 2.25f, 2.25f));
                    return new PointF(res.x, res.y);
                }
                // When the shoulder distance is under 0.3 of the head-to-shoulder distance, the
                // centre is placed 2.25 head-to-shoulder distances past the shoulders, away from
                // the ears. The last fallback moves from the shoulders along the perpendicular of
                // the shoulder line by 1.3 shoulder distances.
                PoseEstimation2.Landmark centerHead = landmarks.earL.avg(landmarks.earR);
                float distanceRatioNum = (float) (Math.hypot(landmarks.shoulderL.x - landmarks.shoulderR.x, landmarks.shoulderL.y - landmarks.shoulderR.y)
                        / Math.hypot(centerHead.x - ls.x, centerHead.y - ls.y));
                if (distanceRatioNum < 0.3) {
                    float ratio = 9.0f / 4.0f;
                    PoseEstimation2.Landmark res = ls.add(ls.sub(centerHead).mul(ratio, ratio, ratio));
                    return new PointF(res.x, res.y);
                }
                PoseEstimation2.Landmark v = getVerticalShoulderDir();
                float distanceToBE = (float) Math.hypot(v.x, v.y);
                float shoulderDis = landmarks.shoulderL.distance(landmarks.shoulderR);
                float ratio = shoulderDis * 1.3f / distanceToBE;
                // ratio is computed before the zero check, but when distanceToBE is 0 the ternary
                // uses the hip centre minus the shoulder centre and ratio is never applied.
                PoseEstimation2.Landmark res = ls.add((distanceToBE > 0) ? v.mul(ratio, ratio, ratio) : hip.sub(ls));
                return new PointF(res.x, res.y);
            }

            /**
             * Picks a direction from the shoulder centre with the same priority as getBodyCenter,
             * except that the hip must also lie fully inside the unit square. It stretches x by
             * aspectRatio and returns degrees measured from straight down. Example: direction
             * (0,1) gives 90° − 90° = 0; (1,1) with aspect ratio 1 gives −45.
             */
            public float getBodyAngle(PoseEstimation2.Landmark ls, PoseEstimation2.Landmark h1) {

                PoseEstimation2.Landmark centerHead = landmarks.earL.avg(landmarks.earR);
                float distanceRatioNum = (float) (Math.hypot(landmarks.shoulderL.x - landmarks.shoulderR.x, landmarks.shoulderL.y - landmarks.shoulderR.y)
                        / Math.hypot(centerHead.x - ls.x, centerHead.y - ls.y));

                boolean hipInViewAndDetected = (h1.inside_confidence > 0.3 && h1.x <= 1 && h1.x >= 0 && h1.y <= 1 && h1.y >= 0);
                boolean useTorsoUp = landmarks.torsoUp.inside_confidence > 0.3;
                boolean useTorsoLow = landmarks.torsoLow.inside_confidence > 0.3;
                boolean noEar = distanceRatioNum < 0.3;

                PoseEstimation2.Landmark dir;
                if (hipInViewAndDetected) dir = h1.sub(ls);
                else if (useTorsoLow) dir = landmarks.torsoLow.sub(ls);
                else if (useTorsoUp) dir = landmarks.torsoUp.sub(ls);
                else if (noEar) dir = ls.sub(centerHead);
                else
                    dir = getVerticalShoulderDir();
                dir.x *= aspectRatio;
                double bodyAngle = Math.atan2(dir.y, dir.x);
                // angle relative to the downward vertical, in degrees
                bodyAngle = bodyAngle - Math.atan2(1.0f, 0.0f);
                bodyAngle = 180.0 * (bodyAngle / Math.PI);

                return (float) bodyAngle;
            }

            /**
             * Takes the shoulder vector from the smaller-x shoulder to the larger-x one, whatever
             * their labels, and turns it 90° as (−y/aspectRatio, x·aspectRatio). For level
             * shoulders (0.2, 0) this gives (0, 0.2·aspectRatio), pointing toward positive y,
             * which is down in image coordinates.
             */
            public PoseEstimation2.Landmark getVerticalShoulderDir() {
                PoseEstimation2.Landmark shoulderDir;
                if (landmarks.shoulderL.x > landmarks.shoulderR.x) {
                    shoulderDir = landmarks.shoulderL.sub(landmarks.shoulderR);
                } else {
                    shoulderDir = landmarks.shoulderR.sub(landmarks.shoulderL);
                }
                float tmpX = shoulderDir.x;
                shoulderDir.x = -shoulderDir.y / aspectRatio;
                shoulderDir.y = tmpX * aspectRatio;
                return shoulderDir;
            }

        }
    }
}
