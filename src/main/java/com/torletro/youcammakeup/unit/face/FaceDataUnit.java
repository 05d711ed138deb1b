/*
 * Reads the faces of the current image from its session, and keeps static caches of alignment
 * points and brow points that can be written back onto faces. Each face reader first checks that
 * the current session's face info is initialized; if not, it returns EMPTY_FACES, -2 or
 * DEFAULT_FACE. SessionType picks between the image's global session and its fine-tune session.
 * The cache methods store points, and the update and apply methods write them onto a FaceData or
 * an alignment data object, doing nothing while the cache is null. clearCache empties all three
 * caches, and refreshFaceData applies them to the current faces and reloads BrowPairCache from the
 * session.
 */
package com.torletro.youcammakeup.unit.face;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.state.BeautifierCommitHelper;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceChin;
import com.torletro.youcammakeup.jniproxy.UIFaceEar;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceShape;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.pf.common.utility.Log;

import face.data.FaceData;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class FaceDataUnit {

    private static final String TAG = "FaceDataUnit";

    /**
     * A shared immutable empty list returned whenever no faces can be read; adding to it throws
     * UnsupportedOperationException.
     */
    public static final List<FaceData> EMPTY_FACES = Collections.emptyList();
    /**
     * A single fallback instance. isDefaultFace tests identity, so another FaceData built with 0
     * does not count as default.
     */
    public static final FaceData DEFAULT_FACE = new FaceData(0);

    public static int getFaceCount() {
        // Is 0 while face info is not initialized, since the list is then EMPTY_FACES and an error
        // is logged.
        return getUiFaceList().size();
    }

    public static boolean hasNoFaces() {
        return getFaceCount() <= 0;
    }

    /** Whether the current session's face info is initialized (the test getCurrentFaceIndex makes). */
    public static boolean isFaceDataReady() {
        return BeautifierCommitHelper.statusManager.getCurrentSession().isFaceInfoInitialized();
    }

    /**
     * Returns the same value as getCurrentFaceIndex, including -2 before face info is ready.
     */
    public static int getFaceIndex() {
        return getCurrentFaceIndex();
    }

    /** The face index already chosen for the current image (-2 when none is, so faces are detected). */
    public static int getForcedFaceIndex() {
        return getCurrentFaceIndex();
    }

    // The index of the current face, or -2 if the face info of the current session is not initialized.
    public static int getCurrentFaceIndex() {
        return BeautifierCommitHelper.statusManager.getCurrentSession().isFaceInfoInitialized() ? BeautifierCommitHelper.statusManager.getCurrentSession().getImageStateInfo().faceIndex : -2;
    }

    /**
     * Get the session manager of the current image by session type.
     *
     * @param sessionType the session type
     * @return the session manager of the current image for the session type
     */
    public static SessionManager getSessionManager(SessionType sessionType) {
        // Any value other than FINE_TUNE, GLOBAL included, takes the default branch. A null
        // sessionType throws NullPointerException from the switch.
        switch (sessionType) {
            case FINE_TUNE:
                return BeautifierCommitHelper.statusManager.getFineTuneSession(BeautifierCommitHelper.statusManager.getImageId());
            default:
                return BeautifierCommitHelper.statusManager.getOrCreateSession(BeautifierCommitHelper.statusManager.getImageId());
        }
    }

    /**
     * Null when the chosen session has no image state info; getUiFaceListOf and
     * getEngineFaceListOf then fall back to EMPTY_FACES.
     */
    @Nullable
    public static ImageStateInfo getImageStateInfo(SessionType sessionType) {
        return getSessionManager(sessionType).getImageStateInfo();
    }

    /**
     * getFaceList, getFaces and getUiFaceList all return the same GLOBAL UI list.
     */
    public static List<FaceData> getFaceList() {
        return getUiFaceListOf(SessionType.GLOBAL);
    }

    public static List<FaceData> getFaces() {
        return getFaceList();
    }

    /** The current image's selected face as a list; empty when no face is selected. */
    @NonNull
    public static List<FaceData> getSelectedFaces() {
        final List<FaceData> faces = getFaceList();
        final int index = getCurrentFaceIndex();
        // Example: with three faces, index 1 yields a one-element list holding faces.get(1). Index
        // -2 (face info not ready) or index 3 yields EMPTY_FACES.
        return index >= 0 && index < faces.size() ? Collections.singletonList(faces.get(index)) : EMPTY_FACES;
    }

    /**
     * @return an empty list if not initialized yet
     */
    @NonNull
    public static List<FaceData> getUiFaceListOf(SessionType sessionType) {
        // The gate checks the current session, not the session picked by sessionType, so a
        // fine-tune session is read as soon as the current session is initialized.
        if (BeautifierCommitHelper.statusManager.getCurrentSession().isFaceInfoInitialized()) {
            ImageStateInfo imageStateInfo = getImageStateInfo(sessionType);
            if (imageStateInfo != null) {
                return imageStateInfo.getFaces();
            }
        }

        // Reached both when face info is not initialized and when it is initialized but the
        // session has no image state info.
        Log.error(TAG, "#sessionUiFaceList, face info is not initialized");
        return EMPTY_FACES;
    }

    @NonNull
    public static List<FaceData> getUiFaceList() {
        return getUiFaceListOf(SessionType.GLOBAL);
    }

    @NonNull
    public static List<FaceData> getEngineFaceListOf(SessionType sessionType) {
        if (BeautifierCommitHelper.statusManager.getCurrentSession().isFaceInfoInitialized()) {
            // A session of this type that is not initialized is only logged; its image state info
            // is still read and returned when present.
            if (!getSessionManager(sessionType).isFaceInfoInitialized()) {
                Log.error(TAG, "sessionType " + sessionType + " face info is not initialized");
            }
            ImageStateInfo imageStateInfo = getImageStateInfo(sessionType);
            if (imageStateInfo != null) {
                return imageStateInfo.getEngineFaces();
            }
        }

        Log.error(TAG, "#sessionEngineFaceList, face info is not initialized");
        return EMPTY_FACES;
    }


    /**
     * Get current face from engine with session type, with return default if index error case.
     *
     * @param sessionType the session type
     * @return current face
     */
    public static FaceData getEngineFaceOf(SessionType sessionType) {
        try {
            // Index -2, or any index past the end of the list, makes get throw, and the catch
            // turns that into DEFAULT_FACE. For example, an empty list with index 0 throws and
            // yields DEFAULT_FACE.
            return getEngineFaceListOf(sessionType).get(getCurrentFaceIndex());
        } catch (Throwable tr) {
            Log.error(TAG, "#currentEngineFace, index: " + getCurrentFaceIndex() + ", face list size: " + getFaceList().size());
            return DEFAULT_FACE;
        }
    }

    /**
     * Get current face from engine, with return default if index error case.
     *
     * @return current face
     */
    public static FaceData getCurrentEngineFace() {
        return getEngineFaceOf(SessionType.GLOBAL);
    }

    /**
     * Get current UI face with session type, with return default if index error case.
     *
     * @param sessionType the session type
     * @return current face
     */
    public static FaceData getUiFaceOf(SessionType sessionType) {
        try {
            // Same fallback as getEngineFaceOf: a bad index returns DEFAULT_FACE, which
            // isDefaultFace detects by identity.
            return getUiFaceListOf(sessionType).get(getCurrentFaceIndex());
        } catch (Throwable tr) {
            Log.error(TAG, "#currentUiFace, index: " + getCurrentFaceIndex() + ", face list size: " + getUiFaceList().size());
            return DEFAULT_FACE;
        }
    }

    public static FaceData getCurrentUiFace() {
        return getUiFaceOf(SessionType.GLOBAL);
    }

    public static boolean isCurrentFaceFlagged() {
        // When the index is bad, this reads DEFAULT_FACE's attributes rather than a real face's.
        return getCurrentUiFace().getAttributes().isFlagged();
    }

    public static void clearCache() {
        // After this call, every update and apply method does nothing until the matching cache
        // method runs again.
        uiFacePoints = null;
        engineFacePoints = null;
        cachedEyebrowPoints = null;
    }

    public static boolean isDefaultFace(FaceData face) {
        return face == null || face == DEFAULT_FACE;
    }

    public static boolean isValidRect(UIFaceRect rect) {
        // Requires only nonzero height and width, so a rect with left greater than right still
        // passes. Example: top 10 and bottom 10 give false.
        return rect != null && rect.getTop() != rect.getBottom() && rect.getLeft() != rect.getRight();
    }

    public static boolean needsFaceReset() {
        // Short-circuits: with no faces it returns true without reading the current face.
        return hasNoFaces() || getCurrentUiFace().getAttributes().needsReset();
    }

    /**
     * Only the brows change. The face's own alignment data goes through copyAlignmentData, its
     * left and right brows are replaced from the cache, and the result is set back. Nothing
     * happens for a null face or an empty cache.
     */
    public static void applyUiFrameToFace(FaceData faceData) {
        if (faceData == null || uiFacePoints == null) {
            return;
        }
        final UIFaceAlignmentData newAlignmentData = FaceData.copyAlignmentData(faceData.getAlignmentData());
        newAlignmentData.setLeftBrow(uiFacePoints.getLeftBrow());
        newAlignmentData.setRightBrow(uiFacePoints.getRightBrow());
        faceData.setAlignmentData(newAlignmentData);
    }

    /**
     * Unlike applyUiFrameToFace, this writes the brows into the given alignment data object
     * itself.
     */
    public static void applyCachedUiRect(UIFaceAlignmentData faceAlignmentData) {
        if (faceAlignmentData != null && uiFacePoints != null) {
            faceAlignmentData.setLeftBrow(uiFacePoints.getLeftBrow());
            faceAlignmentData.setRightBrow(uiFacePoints.getRightBrow());
        }
    }

    /**
     * Replaces any earlier UI cache, which applyUiFrameToFace, applyCachedUiRect and
     * updateUiFeaturePoints read.
     */
    public static void cacheUiFeaturePoints(UIFaceAlignmentData facePoints) {
        Log.verbose(TAG, "cache UiFeaturePoints");
        uiFacePoints = FaceData.copyAlignmentData(facePoints);
    }

    /**
     * Sets the whole cached alignment data, every feature and not only the brows as
     * applyUiFrameToFace does. faceData must be non-null while a cache exists.
     */
    public static void updateUiFeaturePoints(FaceData faceData) {
        if (uiFacePoints != null) {
            Log.verbose(TAG, "updateUiFeaturePoints");
            faceData.setAlignmentData(uiFacePoints);
        }
    }

    /**
     * Puts the cached feature and eyebrow points back on the current faces (after a selection
     * change) and reloads the brow pair from the session; the default face is left alone.
     */
    public static void refreshFaceData() {
        // Uses the GLOBAL session's face at the current index; a bad index gives DEFAULT_FACE,
        // which is skipped.
        FaceData uiFace = getCurrentUiFace();
        if (!isDefaultFace(uiFace)) {
            updateUiFeaturePoints(uiFace);
            updateEyebrowPoints(uiFace);
        }
        // The engine face gets only the cached feature points; eyebrow points go to the UI face
        // alone.
        FaceData engineFace = getCurrentEngineFace();
        if (!isDefaultFace(engineFace)) {
            updateEngineFeaturePoints(engineFace);
        }
        // Runs even when both faces were skipped, and rebuilds both brow pairs whenever the
        // session has image state info.
        BrowPairCache.refreshFromSession();
    }

    /**
     * Kept apart from the UI cache, so engine faces and UI faces can be given different points.
     */
    public static void cacheEngineFeaturePoints(UIFaceAlignmentData facePoints) {
        Log.verbose(TAG, "cache EngineFeaturePoints");
        engineFacePoints = FaceData.copyAlignmentData(facePoints);
    }

    public static void updateEngineFeaturePoints(FaceData faceData) {
        if (engineFacePoints != null) {
            Log.verbose(TAG, "updateEngineFeaturePoints");
            faceData.setAlignmentData(engineFacePoints);
        }
    }

    /**
     * A null pair throws NullPointerException. Left and right pass through the EyebrowPair getters
     * and constructor, each of which goes through VenusHelper.copyEyebrowPoints.
     */
    public static void cacheEyebrowPoints(EyebrowPair pair) {
        cachedEyebrowPoints = new EyebrowPair(pair.getLeftEyebrow(), pair.getRightEyebrow());
    }

    /**
     * Does nothing until cacheEyebrowPoints runs, or after clearCache.
     */
    public static void updateEyebrowPoints(FaceData faceData) {
        if (cachedEyebrowPoints == null) {
            return;
        }
        faceData.setEyebrowPoints(cachedEyebrowPoints.getLeftEyebrow(), cachedEyebrowPoints.getRightEyebrow());
    }

    /**
     * Null means nothing is cached; set by cacheEngineFeaturePoints, read by
     * updateEngineFeaturePoints, reset by clearCache.
     */
    public static UIFaceAlignmentData engineFacePoints = null;

    /**
     * Null means nothing is cached; set by cacheUiFeaturePoints, read by updateUiFeaturePoints and
     * both apply methods, reset by clearCache.
     */
    public static UIFaceAlignmentData uiFacePoints = null;

    /**
     * Null means nothing is cached; set by cacheEyebrowPoints, read by updateEyebrowPoints, reset
     * by clearCache.
     */
    public static EyebrowPair cachedEyebrowPoints = null;

    /**
     * Logs the image size, the face rect and each feature point of the current engine face at
     * debug level. Any exception, such as one from a missing current state, is caught and logged,
     * which also ends the dump at that point.
     */
    public static void dumpOriginalFaceData() {

        try {
            ImageStateInfo imageStateInfo = BeautifierCommitHelper.statusManager.getCurrentSession().getCurrentState().getImageStateInfo();
            Log.debug(TAG, "image width: " + imageStateInfo.imageWidth + ", height: " + imageStateInfo.imageHeight);

            // A bad face index gives DEFAULT_FACE, whose data is then logged like any face's.
            FaceData oriFace = getCurrentEngineFace();
            Log.debug(TAG, "ori face rect: (" + oriFace.getFaceRect().getLeft() + ", " + oriFace.getFaceRect().getTop() + ", " + oriFace.getFaceRect().getRight() + ", " + oriFace.getFaceRect().getBottom() + ")");

            UIFaceAlignmentData alignmentData = oriFace.getAlignmentData();

            UIFaceBrow leftBrow = alignmentData.getLeftBrow();
            logFeaturePoint("SB_LEFT_BROW_LEFT", leftBrow.getLeft().getX(), leftBrow.getLeft().getY());
            logFeaturePoint("SB_LEFT_BROW_TOP", leftBrow.getTop().getX(), leftBrow.getTop().getY());
            logFeaturePoint("SB_LEFT_BROW_RIGHT", leftBrow.getRight().getX(), leftBrow.getRight().getY());
            logFeaturePoint("SB_LEFT_BROW_BOTTOM", leftBrow.getBottom().getX(), leftBrow.getBottom().getY());

            UIFaceBrow rightBrow = alignmentData.getRightBrow();
            logFeaturePoint("SB_RIGHT_BROW_LEFT", rightBrow.getLeft().getX(), rightBrow.getLeft().getY());
            logFeaturePoint("SB_RIGHT_BROW_TOP", rightBrow.getTop().getX(), rightBrow.getTop().getY());
            logFeaturePoint("SB_RIGHT_BROW_RIGHT", rightBrow.getRight().getX(), rightBrow.getRight().getY());
            logFeaturePoint("SB_RIGHT_BROW_BOTTOM", rightBrow.getBottom().getX(), rightBrow.getBottom().getY());

            UIFaceEye leftEye = alignmentData.getLeftEye();
            logFeaturePoint("SB_LEFT_EYE_LEFT", leftEye.getLeft().getX(), leftEye.getLeft().getY());
            logFeaturePoint("SB_LEFT_EYE_TOP", leftEye.getTop().getX(), leftEye.getTop().getY());
            logFeaturePoint("SB_LEFT_EYE_RIGHT", leftEye.getRight().getX(), leftEye.getRight().getY());
            logFeaturePoint("SB_LEFT_EYE_BOTTOM", leftEye.getBottom().getX(), leftEye.getBottom().getY());
            logFeaturePoint("SB_LEFT_EYE_CENTER", leftEye.getCenter().getX(), leftEye.getCenter().getY());

            UIFaceEye rightEye = alignmentData.getRightEye();
            logFeaturePoint("SB_RIGHT_EYE_LEFT", rightEye.getLeft().getX(), rightEye.getLeft().getY());
            logFeaturePoint("SB_RIGHT_EYE_TOP", rightEye.getTop().getX(), rightEye.getTop().getY());
            logFeaturePoint("SB_RIGHT_EYE_RIGHT", rightEye.getRight().getX(), rightEye.getRight().getY());
            logFeaturePoint("SB_RIGHT_EYE_CENTER", rightEye.getCenter().getX(), rightEye.getCenter().getY());

            UIFaceEar leftEar = alignmentData.getLeftEar();
            logFeaturePoint("SB_LEFT_EAR_TOP", leftEar.getTop().getX(), leftEar.getTop().getY());
            logFeaturePoint("SB_LEFT_EAR_BOTTOM", leftEar.getBottom().getX(), leftEar.getBottom().getY());

            UIFaceEar rightEar = alignmentData.getRightEar();
            logFeaturePoint("SB_RIGHT_EAR_TOP", rightEar.getTop().getX(), rightEar.getTop().getY());
            logFeaturePoint("SB_RIGHT_EAR_BOTTOM", rightEar.getBottom().getX(), rightEar.getBottom().getY());

            UIFaceShape leftFaceShape = alignmentData.getLeftFaceShape();
            logFeaturePoint("SB_LEFT_FACE_SHAPE_1", leftFaceShape.getPoint1().getX(), leftFaceShape.getPoint1().getY());
            logFeaturePoint("SB_LEFT_FACE_SHAPE_2", leftFaceShape.getPoint2().getX(), leftFaceShape.getPoint2().getY());

            UIFaceShape rightFaceShape = alignmentData.getRightFaceShape();
            logFeaturePoint("SB_RIGHT_FACE_SHAPE_1", rightFaceShape.getPoint1().getX(), rightFaceShape.getPoint1().getY());
            logFeaturePoint("SB_RIGHT_FACE_SHAPE_2", rightFaceShape.getPoint2().getX(), rightFaceShape.getPoint2().getY());

            UIFaceNose nose = alignmentData.getNose();
            logFeaturePoint("SB_NOSE_LEFT", nose.getLeft().getX(), nose.getLeft().getY());
            logFeaturePoint("SB_NOSE_TOP", nose.getTop().getX(), nose.getTop().getY());
            logFeaturePoint("SB_NOSE_RIGHT", nose.getRight().getX(), nose.getRight().getY());
            logFeaturePoint("SB_NOSE_BOTTOM", nose.getBottom().getX(), nose.getBottom().getY());
            logFeaturePoint("SB_NOSE_BRIDGE_TOP", nose.getBridgeTop().getX(), nose.getBridgeTop().getY());

            UIFaceMouth mouth = alignmentData.getMouth();
            logFeaturePoint("SB_MOUTH_LEFT_CORNER", mouth.getLeftCorner().getX(), mouth.getLeftCorner().getY());
            logFeaturePoint("SB_MOUTH_RIGHT_CORNER", mouth.getRightCorner().getX(), mouth.getRightCorner().getY());
            logFeaturePoint("SB_MOUTH_TOP_LIP_1", mouth.getTopLip1().getX(), mouth.getTopLip1().getY());
            logFeaturePoint("SB_MOUTH_TOP_LIP_2", mouth.getTopLip2().getX(), mouth.getTopLip2().getY());

            logFeaturePoint("SB_MOUTH_INTERP_TOP_LEFT", mouth.getInterpTopLeft().getX(), mouth.getInterpTopLeft().getY());
            logFeaturePoint("SB_MOUTH_INTERP_TOP_RIGHT", mouth.getInterpTopRight().getX(), mouth.getInterpTopRight().getY());
            logFeaturePoint("SB_MOUTH_INTERP_BOTTOM_LEFT", mouth.getInterpBottomLeft().getX(), mouth.getInterpBottomLeft().getY());
            logFeaturePoint("SB_MOUTH_INTERP_BOTTOM_RIGHT", mouth.getInterpBottomRight().getX(), mouth.getInterpBottomRight().getY());
            logFeaturePoint("SB_MOUTH_INTERP_INNER_LEFT", mouth.getInterpInnerLeft().getX(), mouth.getInterpInnerLeft().getY());
            logFeaturePoint("SB_MOUTH_INTERP_INNER_RIGHT", mouth.getInterpInnerRight().getX(), mouth.getInterpInnerRight().getY());
            logFeaturePoint("SB_MOUTH_INTERP_UPPER_LEFT", mouth.getInterpUpperLeft().getX(), mouth.getInterpUpperLeft().getY());
            logFeaturePoint("SB_MOUTH_INTERP_UPPER_RIGHT", mouth.getInterpUpperRight().getX(), mouth.getInterpUpperRight().getY());
            logFeaturePoint("SB_MOUTH_INTERP_LOWER_LEFT", mouth.getInterpLowerLeft().getX(), mouth.getInterpLowerLeft().getY());
            logFeaturePoint("SB_MOUTH_INTERP_LOWER_RIGHT", mouth.getInterpLowerRight().getX(), mouth.getInterpLowerRight().getY());

            UIFaceChin chin = alignmentData.getChin();
            logFeaturePoint("SB_CHIN", chin.getChinPoint().getX(), chin.getChinPoint().getY());

            UIFaceForehead forehead = alignmentData.getForehead();
            logFeaturePoint("SB_FOREHEAD_MIDDLE", forehead.getMiddle().getX(), forehead.getMiddle().getY());
            logFeaturePoint("SB_FOREHEAD_LEFT", forehead.getLeft().getX(), forehead.getLeft().getY());
            logFeaturePoint("SB_FOREHEAD_RIGHT", forehead.getRight().getX(), forehead.getRight().getY());

        } catch (Throwable e) {
            Log.error(TAG, "dumpOriginalFaceData exception: " + e);
        }
    }

    /**
     * Each line is prefixed with "ori" and goes to the debug log under TAG.
     */
    public static void logFeaturePoint(String name, float x, float y) {
        Log.debug(TAG, "ori " + name + " x = " + x + ", y = " + y);
    }

    /**
     * GLOBAL maps to getOrCreateSession and FINE_TUNE to getFineTuneSession, both for the current
     * image id.
     */
    public enum SessionType {
        GLOBAL,
        FINE_TUNE
    }

    /**
     * Left and right 3D eyebrow edit points. The constructor and getters pass each side through
     * VenusHelper.copyEyebrowPoints, while equals and hashCode read the public fields directly.
     */
    public static final class EyebrowPair {
        public UIEyebrow3dEditPoints leftEyebrow;
        public UIEyebrow3dEditPoints rightEyebrow;

        public EyebrowPair(UIEyebrow3dEditPoints leftEyebrow, UIEyebrow3dEditPoints rightEyebrow) {
            this.leftEyebrow = VenusHelper.copyEyebrowPoints(leftEyebrow);
            this.rightEyebrow = VenusHelper.copyEyebrowPoints(rightEyebrow);
        }

        @Nullable
        public UIEyebrow3dEditPoints getLeftEyebrow() {
            return VenusHelper.copyEyebrowPoints(leftEyebrow);
        }

        @Nullable
        public UIEyebrow3dEditPoints getRightEyebrow() {
            return VenusHelper.copyEyebrowPoints(rightEyebrow);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (null == o || EyebrowPair.class != o.getClass()) {
                return false;
            }

            final EyebrowPair that = (EyebrowPair) o;

            // Each side matches when both are null, or when both are set and isEqual holds; one
            // null and one set gives false. Example: (null, a) equals (null, b) only if
            // a.isEqual(b).
            boolean res1 = leftEyebrow == null && that.leftEyebrow == null;
            boolean res2 = rightEyebrow == null && that.rightEyebrow == null;
            if (leftEyebrow != null && that.leftEyebrow != null) {
                res1 = leftEyebrow.isEqual(that.leftEyebrow);
            }
            if (rightEyebrow != null && that.rightEyebrow != null) {
                res2 = rightEyebrow.isEqual(that.rightEyebrow);
            }

            return res1 && res2;
        }

        @Override
        public int hashCode() {
            // A pair with a null side hashes by which sides are null, matching equals.
            if (leftEyebrow == null || rightEyebrow == null) {
                return Objects.hash(leftEyebrow == null, rightEyebrow == null);
            }

            // With both sides set, this hashes x then y of points 1 to 6 on the left, then the
            // same on the right, 24 floats in all.
            return Objects.hash(
                    leftEyebrow.getPoint1().getX(),
                    leftEyebrow.getPoint1().getY(),
                    leftEyebrow.getPoint2().getX(),
                    leftEyebrow.getPoint2().getY(),
                    leftEyebrow.getPoint3().getX(),
                    leftEyebrow.getPoint3().getY(),
                    leftEyebrow.getPoint4().getX(),
                    leftEyebrow.getPoint4().getY(),
                    leftEyebrow.getPoint5().getX(),
                    leftEyebrow.getPoint5().getY(),
                    leftEyebrow.getPoint6().getX(),
                    leftEyebrow.getPoint6().getY(),
                    rightEyebrow.getPoint1().getX(),
                    rightEyebrow.getPoint1().getY(),
                    rightEyebrow.getPoint2().getX(),
                    rightEyebrow.getPoint2().getY(),
                    rightEyebrow.getPoint3().getX(),
                    rightEyebrow.getPoint3().getY(),
                    rightEyebrow.getPoint4().getX(),
                    rightEyebrow.getPoint4().getY(),
                    rightEyebrow.getPoint5().getX(),
                    rightEyebrow.getPoint5().getY(),
                    rightEyebrow.getPoint6().getX(),
                    rightEyebrow.getPoint6().getY()
            );
        }
    }

    /**
     * Left and right face brows, each passed through VenusHelper.copyBrow on the way in and on the
     * way out.
     */
    public static class BrowPair {
        /**
         * Built from two new UIFaceBrow objects; both BrowPairCache slots start as this instance.
         */
        public static final BrowPair EMPTY = new BrowPair(new UIFaceBrow(), new UIFaceBrow());

        public final UIFaceBrow leftBrow;
        public final UIFaceBrow rightBrow;

        public BrowPair(UIFaceBrow leftBrow, UIFaceBrow rightBrow) {
            this.leftBrow = VenusHelper.copyBrow(leftBrow);
            this.rightBrow = VenusHelper.copyBrow(rightBrow);
        }

        public UIFaceBrow getLeftBrow() {
            return VenusHelper.copyBrow(leftBrow);
        }

        public UIFaceBrow getRightBrow() {
            return VenusHelper.copyBrow(rightBrow);
        }
    }

    /**
     * Holds two static pairs. basePair is as read from the session; activePair can be changed by
     * setActivePair, while basePair keeps the session value until the next refreshFromSession.
     */
    public static class BrowPairCache {
        public static BrowPair basePair = BrowPair.EMPTY;
        public static BrowPair activePair = BrowPair.EMPTY;

        public static BrowPair getActivePair() {
            return activePair;
        }

        public static void setActivePair(BrowPair pair) {
            activePair = pair;
        }

        /**
         * Builds a new BrowPair from basePair's getters on each call, so the result is never the
         * basePair object itself.
         */
        public static BrowPair getBasePairCopy() {
            return new BrowPair(basePair.getLeftBrow(), basePair.getRightBrow());
        }

        public static void refreshFromSession() {
            ImageStateInfo imageStateInfo = FaceDataUnit.getImageStateInfo(SessionType.GLOBAL);
            // With no image state info, both pairs keep their previous values. Otherwise both are
            // rebuilt from the same session brows, so the two match right after this call.
            if (imageStateInfo != null) {
                activePair = new BrowPair(imageStateInfo.getLeftBrow(), imageStateInfo.getRightBrow());
                basePair = new BrowPair(imageStateInfo.getLeftBrow(), imageStateInfo.getRightBrow());
            }
        }
    }
}
