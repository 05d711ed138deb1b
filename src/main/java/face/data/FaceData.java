/*
 * Holds one detected face's results as engine proxy objects: the face rectangle, a second
 * "original rough" rectangle, landmark alignment data, live alignment data, head pose, metadata,
 * an optional pair of 3D eyebrow edit points, and a nested FaceAttributes with eye states, iris
 * radii, scores and wig luminance. Every setter stores a new object built from its argument rather
 * than the argument itself. Null optional parts become fresh default objects, so once constructed
 * only the eyebrow points can be null. Getters hand out the held objects, so edits through them
 * change this FaceData. The copy constructors reuse the same setters, so copying goes through the
 * same checks and null handling.
 */
package face.data;

import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceMetadata;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIIntVector;
import com.torletro.youcammakeup.jniproxy.UIIrisRadius;
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData;
import com.torletro.youcammakeup.jniproxy.UIPose;
import com.torletro.youcammakeup.jniproxy.UIWigLuminance;
import com.google.common.base.Optional;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

public final class FaceData {

    /**
     * Per-face attribute values kept next to the geometry. valid starts false, so a fresh instance
     * reports needsReset() until setValid(true) is called.
     */
    public static final class FaceAttributes {
        private int leftEyeState = 0;
        private int rightEyeState = 0;
        private UIIrisRadius leftIrisRadius;
        private UIIrisRadius rightIrisRadius;
        private boolean valid;
        private UIWigLuminance wigLuminance;
        /**
         * Replaced as a whole by copyIndexList rather than edited in place, so a vector passed
         * there stays separate from this field.
         */
        private UIIntVector indexList;
        private float firstScore;
        private float secondScore;
        private float thirdScore;
        /**
         * Only markFlagged changes this, and only to true; copies carry it over, and nothing here
         * clears it.
         */
        private boolean flagged;

        /**
         * Eye states keep their field default of 0 and valid stays false. The proxy members are
         * default-constructed so the getters have objects to return before any setter runs.
         */
        public FaceAttributes() {
            leftIrisRadius = new UIIrisRadius();
            rightIrisRadius = new UIIrisRadius();
            wigLuminance = new UIWigLuminance();
            indexList = new UIIntVector();
            firstScore = 0;
            secondScore = 0;
            thirdScore = 0;
            flagged = false;
        }

        /**
         * Copies src field by field: proxy members are rebuilt through their copy constructors and
         * the index list is copied element by element. Both src and its index list must therefore
         * be non-null.
         */
        public FaceAttributes(FaceAttributes src) {
            leftEyeState = src.leftEyeState;
            rightEyeState = src.rightEyeState;
            leftIrisRadius = new UIIrisRadius(src.leftIrisRadius);
            rightIrisRadius = new UIIrisRadius(src.rightIrisRadius);
            wigLuminance = new UIWigLuminance(src.wigLuminance);
            copyIndexList(src.getIndexList());
            valid = src.valid;
            firstScore = src.firstScore;
            secondScore = src.secondScore;
            thirdScore = src.thirdScore;
            flagged = src.flagged;
        }

        /**
         * Returns the held vector itself, so appending to it changes these attributes directly.
         */
        public UIIntVector getIndexList() {
            return indexList;
        }

        public UIIrisRadius getLeftIrisRadius() {
            return leftIrisRadius;
        }

        public UIIrisRadius getRightIrisRadius() {
            return rightIrisRadius;
        }

        /** The face's width and height ratios: the engine stand-in measures none, so 0 (Stylist's reset value). */
        public float getWidthRatio() {
            return 0;
        }

        public float getHeightRatio() {
            return 0;
        }

        /** The face's shape class: the engine stand-in classifies none, so the default {@link ShapeInfo}. */
        public ShapeInfo getShapeInfo() {
            return new ShapeInfo();
        }

        /** The detector's face-shape result. */
        public static final class ShapeInfo {
            /** The shape class; unset (0: none). */
            private int shape;

            public int getShape() {
                return shape;
            }
        }

        /** The face's skin tone: the engine stand-in measures none, so the default {@link SkinTone}. */
        public SkinTone getSkinTone() {
            return new SkinTone();
        }

        /** The detector's skin-tone result. */
        public static final class SkinTone {
            /** The skin colour (ARGB); unset (0: none). */
            private int color;

            public int getColor() {
                return color;
            }
        }

        /** A copy of the attribute values (the edit center keeps them with the face). */
        public FaceAttributes getValues() {
            return new FaceAttributes(this);
        }

        public float getThirdScore() {
            return thirdScore;
        }

        public float getSecondScore() {
            return secondScore;
        }

        public float getFirstScore() {
            return firstScore;
        }

        public int getLeftEyeState() {
            return leftEyeState;
        }

        public int getRightEyeState() {
            return rightEyeState;
        }

        public boolean isValid() {
            return valid;
        }

        public boolean isFlagged() {
            return flagged;
        }

        /** A face whose attributes the engine hasn't validated needs its face data set again. */
        public boolean needsReset() {
            return !valid;
        }

        public void setValid(boolean value) {
            valid = value;
        }

        /**
         * Builds a fresh vector and appends each element of the argument in order, e.g. [3, 7, 7]
         * becomes a new [3, 7, 7]. Duplicates are kept, and the argument must not be null because
         * its size is read first.
         */
        public void copyIndexList(UIIntVector indexList) {
            this.indexList = new UIIntVector();
            for (int i = 0; i < indexList.size(); ++i) {
                this.indexList.add(indexList.get(i));
            }
        }

        public void markFlagged() {
            this.flagged = true;
        }

        public void setLeftEyeState(int leftEyeState) {
            this.leftEyeState = leftEyeState;
        }

        public void setRightEyeState(int rightEyeState) {
            this.rightEyeState = rightEyeState;
        }

        /**
         * Stores a new UIIrisRadius constructed from the argument, not the argument itself;
         * setRightIrisRadius and setWigLuminance follow the same pattern.
         */
        public void setLeftIrisRadius(UIIrisRadius irisRadius) {
            leftIrisRadius = new UIIrisRadius(irisRadius);
        }

        public void setRightIrisRadius(UIIrisRadius irisRadius) {
            rightIrisRadius = new UIIrisRadius(irisRadius);
        }

        public void setThirdScore(float score) {
            thirdScore = score;
        }

        public void setSecondScore(float score) {
            secondScore = score;
        }

        public void setFirstScore(float score) {
            firstScore = score;
        }

        public void setWigLuminance(UIWigLuminance luminance) {
            wigLuminance = new UIWigLuminance(luminance);
        }

        public UIWigLuminance getWigLuminance() {
            return wigLuminance;
        }
    }

    /**
     * Fixed for the object's life and carried over unchanged by the copy constructor.
     */
    private final int faceIndex;
    private FaceAttributes attributes;
    private UIFaceRect faceRect;
    private UIFaceRect originalRoughFaceRect;
    private UIFaceAlignmentData alignmentData;
    private UIMakeupLiveFaceAlignData liveAlignData;
    private UIPose pose;
    /**
     * The two eyebrow point sets are either both present or both null, because setEyebrowPoints
     * only ever assigns them together.
     */
    @Nullable
    private UIEyebrow3dEditPoints leftEyebrowPoints;
    @Nullable
    private UIEyebrow3dEditPoints rightEyebrowPoints;
    private UIFaceMetadata metadata;

    /**
     * Starts every part except the eyebrow points as a default proxy object, so only the eyebrow
     * getters can return null.
     */
    public FaceData(int faceIndex) {
        this.faceIndex = faceIndex;
        attributes = new FaceAttributes();
        faceRect = new UIFaceRect();
        originalRoughFaceRect = new UIFaceRect();
        alignmentData = new UIFaceAlignmentData();
        liveAlignData = new UIMakeupLiveFaceAlignData();
        pose = new UIPose();
        metadata = new UIFaceMetadata();
    }

    /**
     * faceIndex is assigned directly because it is final; everything else goes through setAll, so
     * an invalid rectangle in src is logged again here. Attributes are copied separately because
     * setAll does not touch them.
     */
    public FaceData(FaceData src) {
        faceIndex = src.faceIndex;
        setAll(src.faceRect, src.originalRoughFaceRect, src.metadata, src.alignmentData, src.liveAlignData, src.pose, src.leftEyebrowPoints, src.rightEyebrowPoints);
        setAttributes(src.attributes);
    }

    /**
     * Builds a new alignment object by setting each of the twelve landmark groups (chin, nose,
     * mouth, both brows, both eyes, both ears, both shapes, forehead) from src. Its getters are
     * called directly, so src must not be null.
     */
    public static UIFaceAlignmentData copyAlignmentData(@NonNull UIFaceAlignmentData src) {
        UIFaceAlignmentData dst = new UIFaceAlignmentData();
        dst.setChin(src.getChin());
        dst.setNose(src.getNose());
        dst.setMouth(src.getMouth());
        dst.setLeftBrow(src.getLeftBrow());
        dst.setRightBrow(src.getRightBrow());
        dst.setLeftEye(src.getLeftEye());
        dst.setRightEye(src.getRightEye());
        dst.setLeftEar(src.getLeftEar());
        dst.setRightEar(src.getRightEar());
        dst.setRightShape(src.getRightShape());
        dst.setLeftShape(src.getLeftShape());
        dst.setForehead(src.getForehead());
        return dst;
    }

    @Nullable
    public UIEyebrow3dEditPoints getLeftEyebrowPoints() {
        return leftEyebrowPoints;
    }

    @Nullable
    public UIEyebrow3dEditPoints getRightEyebrowPoints() {
        return rightEyebrowPoints;
    }

    /**
     * Returns the held object, not a copy; a caller that needs its own object can pass this to
     * copyAlignmentData.
     */
    public UIFaceAlignmentData getAlignmentData() {
        return alignmentData;
    }

    public UIFaceMetadata getMetadata() {
        return metadata;
    }

    public UIFaceRect getFaceRect() {
        return faceRect;
    }

    /**
     * Builds a new android Rect from the rectangle's four edges on every call, e.g. left 10, top
     * 20, right 110, bottom 140 gives a Rect 100 wide and 120 high.
     */
    public Optional<Rect> getFaceBounds() {
        if (faceRect != null) {
            return Optional.of(new Rect(faceRect.getLeft(), faceRect.getTop(), faceRect.getRight(), faceRect.getBottom()));
        } else {
            return Optional.absent();
        }
    }

    public FaceAttributes getAttributes() {
        return attributes;
    }

    public UIFaceRect getOriginalRoughFaceRect() {
        return originalRoughFaceRect;
    }

    /**
     * Stores the pair only when both sides are non-null. If either is null, both fields are
     * cleared, so a lone left or right set is dropped rather than kept.
     */
    public void setEyebrowPoints(UIEyebrow3dEditPoints left, UIEyebrow3dEditPoints right) {
        if (left != null && right != null) {
            this.leftEyebrowPoints = new UIEyebrow3dEditPoints(left);
            this.rightEyebrowPoints = new UIEyebrow3dEditPoints(right);
        } else {
            this.leftEyebrowPoints = null;
            this.rightEyebrowPoints = null;
        }
    }

    /**
     * Runs each part's own setter in turn, so all of their null and validity rules apply. The
     * attributes are not part of this and keep their current value.
     */
    public void setAll(UIFaceRect faceRect, UIFaceRect roughFaceRect, @Nullable UIFaceMetadata metadata, UIFaceAlignmentData alignmentData, @Nullable UIMakeupLiveFaceAlignData liveAlignData, @Nullable UIPose pose, @Nullable UIEyebrow3dEditPoints leftEyebrowPoints, @Nullable UIEyebrow3dEditPoints rightEyebrowPoints) {
        setFaceRect(faceRect);
        setOriginalRoughFaceRect(roughFaceRect);
        setMetadata(metadata);
        setAlignmentData(alignmentData);
        setPose(pose);
        setLiveAlignData(liveAlignData);
        setEyebrowPoints(leftEyebrowPoints, rightEyebrowPoints);
    }

    /**
     * A null argument yields a fresh default metadata object instead of keeping the old one.
     */
    public void setMetadata(@Nullable UIFaceMetadata metadata) {
        if (metadata != null) {
            this.metadata = new UIFaceMetadata(metadata);
        } else {
            this.metadata = new UIFaceMetadata();
        }
    }

    /**
     * A null rectangle, or one with zero or negative width or height (e.g. left 50, right 50), is
     * reported through Log.wtfWithThrowable with a NotAnError carrying the call stack. It is still
     * stored; only null is swapped for a default rectangle.
     */
    public void setFaceRect(UIFaceRect faceRect) {
        if (faceRect == null || faceRect.getLeft() >= faceRect.getRight() || faceRect.getTop() >= faceRect.getBottom()) {
            Throwable t = new NotAnError("Invalid input face rect " + faceRect);
            Log.wtfWithThrowable(TAG, "[setFaceRect]", t);
        }

        if (faceRect != null) {
            this.faceRect = new UIFaceRect(faceRect);
        } else {
            this.faceRect = new UIFaceRect();
        }

    }

    /**
     * Unlike the other setters there is no default for null here: copyAlignmentData reads the
     * argument directly, so it must be non-null.
     */
    public void setAlignmentData(UIFaceAlignmentData alignmentData) {
        this.alignmentData = copyAlignmentData(alignmentData);
    }

    /**
     * Same checks and null handling as setFaceRect, logged under its own message.
     */
    public void setOriginalRoughFaceRect(UIFaceRect faceRect) {
        if (faceRect == null || faceRect.getLeft() >= faceRect.getRight() || faceRect.getTop() >= faceRect.getBottom()) {
            Throwable t = new NotAnError("Invalid input face rect " + faceRect);
            Log.wtfWithThrowable(TAG, "[setOriginalRoughFaceRect]", t);
        }

        if (faceRect != null) {
            this.originalRoughFaceRect = new UIFaceRect(faceRect);
        } else {
            this.originalRoughFaceRect = new UIFaceRect();
        }
    }

    /** The face's head pose (a default pose until one is set). */
    public UIPose getPose() {
        return pose;
    }

    /**
     * Null gives a fresh default pose, which is what getPose returns until a real pose is set.
     */
    public void setPose(@Nullable UIPose pose) {
        if (pose != null) {
            this.pose = new UIPose(pose);
        } else {
            this.pose = new UIPose();
        }

    }

    /**
     * Stores a copy made by the FaceAttributes copy constructor, so the argument must be non-null.
     */
    public void setAttributes(FaceAttributes attributes) {
        this.attributes = new FaceAttributes(attributes);
    }

    /**
     * Null gives a fresh default live alignment object.
     */
    public void setLiveAlignData(@Nullable UIMakeupLiveFaceAlignData liveAlignData) {
        if (liveAlignData != null) {
            this.liveAlignData = new UIMakeupLiveFaceAlignData(liveAlignData);
        } else {
            this.liveAlignData = new UIMakeupLiveFaceAlignData();
        }

    }

    /**
     * Log tag used by both rectangle setters.
     */
    private static final String TAG = "FaceData";
}
