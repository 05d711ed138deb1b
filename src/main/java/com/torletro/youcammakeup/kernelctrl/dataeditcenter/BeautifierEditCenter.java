package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import androidx.annotation.Nullable;

import com.torletro.youcammakeup.jniproxy.UIEyebrow3dEditPoints;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;

import app.makeup.edit.EditSessionHolder;
import face.data.FaceData;

/**
 * Holds the beautify setting of the photo being edited: the setting the next beautifier task runs
 * with, and the face it is configured for.
 */
public final class BeautifierEditCenter {
    private static final BeautifierEditCenter INSTANCE = new BeautifierEditCenter();

    private BeautifySetting setting = new BeautifySetting();
    private final FaceInfo faceInfo = new FaceInfo();
    /** While locked, the face of the setting is kept when new face data comes. */
    private boolean faceLocked;
    private boolean faceAligned;
    private boolean autoRefresh = true;
    /** Whether readers get a copy of the setting or the setting itself. */
    private boolean shouldCopy = true;

    private BeautifierEditCenter() {
    }

    public static BeautifierEditCenter getInstance() {
        return INSTANCE;
    }

    public synchronized BeautifySetting getBeautifySetting() {
        return shouldCopy ? new BeautifySetting(setting) : setting;
    }

    public BeautifySetting getCurrentSettings() {
        return getBeautifySetting();
    }

    /** Takes a copy of the given setting; null starts from an empty setting. */
    public synchronized void setBeautifySetting(@Nullable BeautifySetting beautifySetting) {
        setting = beautifySetting == null ? new BeautifySetting() : new BeautifySetting(beautifySetting);
        if (faceInfo.faceRect != null) {
            setting.configFaceData(faceInfo.faceRect, faceInfo.alignmentData, faceInfo.leftEyebrow, faceInfo.rightEyebrow);
        }
    }

    /** Takes the edit settings of the session (as setBeautifySetting); null or no session starts from an empty setting. */
    public void setEditSession(@Nullable EditSessionHolder session) {
        setBeautifySetting(session != null ? session.getEditSettings() : null);
    }

    /** Takes the setting; with refresh the face of the edit center is configured into it again. */
    public synchronized void applySettings(@Nullable BeautifySetting beautifySetting, boolean refresh) {
        setting = beautifySetting == null ? new BeautifySetting() : new BeautifySetting(beautifySetting);
        if (refresh && faceInfo.faceRect != null) {
            setting.configFaceData(faceInfo.faceRect, faceInfo.alignmentData, faceInfo.leftEyebrow, faceInfo.rightEyebrow);
        }
    }

    /**
     * Configures the face the setting applies to. The attributes are kept with the face for the
     * engine. Ignored while the face is locked.
     */
    public synchronized void setFaceData(UIFaceRect faceRect, UIFaceAlignmentData alignmentData,
                                         @Nullable UIEyebrow3dEditPoints leftEyebrow,
                                         @Nullable UIEyebrow3dEditPoints rightEyebrow,
                                         @Nullable Object attributes) {
        if (faceLocked) {
            return;
        }
        faceInfo.faceRect = faceRect;
        faceInfo.alignmentData = alignmentData;
        faceInfo.leftEyebrow = leftEyebrow;
        faceInfo.rightEyebrow = rightEyebrow;
        faceInfo.attributes = attributes;
        setting.configFaceData(faceRect, alignmentData, leftEyebrow, rightEyebrow);
    }

    public void setFaceInfo(UIFaceRect faceRect, UIFaceAlignmentData alignmentData,
                            @Nullable UIEyebrow3dEditPoints leftEyebrow,
                            @Nullable UIEyebrow3dEditPoints rightEyebrow,
                            @Nullable Object faceFeatures) {
        setFaceData(faceRect, alignmentData, leftEyebrow, rightEyebrow, faceFeatures);
    }

    /** Configures the setting for the given detected face; null leaves the face as it is. */
    public void setSelectedFace(@Nullable FaceData face) {
        if (face != null) {
            setFaceData(face.getOriginalRoughFaceRect(), face.getAlignmentData(),
                    face.getLeftEyebrowPoints(), face.getRightEyebrowPoints(), face.getAttributes());
        }
    }

    public void setFaceInfo(@Nullable FaceData face) {
        setSelectedFace(face);
    }

    public synchronized FaceInfo getFaceData() {
        return faceInfo;
    }

    public FaceInfo getCurrentFaceInfo() {
        return getFaceData();
    }

    public synchronized void setFaceLocked(boolean faceLocked) {
        this.faceLocked = faceLocked;
    }

    public synchronized void setFaceAligned(boolean faceAligned) {
        this.faceAligned = faceAligned;
    }

    public synchronized boolean isFaceAligned() {
        return faceAligned;
    }

    public synchronized void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public synchronized boolean isAutoRefresh() {
        return autoRefresh;
    }

    public synchronized void setShouldCopy(boolean shouldCopy) {
        this.shouldCopy = shouldCopy;
    }

    /** Starts again from an empty setting and forgets the face. */
    public synchronized void reset() {
        setting = new BeautifySetting();
        faceInfo.faceRect = null;
        faceInfo.alignmentData = null;
        faceInfo.leftEyebrow = null;
        faceInfo.rightEyebrow = null;
        faceInfo.attributes = null;
        faceLocked = false;
        faceAligned = false;
    }

    public void clear() {
        reset();
    }

    /**
     * Starts the image's edits again from an empty setting (the edit center holds only the current
     * image's); keepFace keeps the configured face, otherwise the face is forgotten too (reset).
     */
    public synchronized void resetTo(long imageId, boolean keepFace) {
        if (keepFace) {
            setBeautifySetting(null);
        } else {
            reset();
        }
    }

    /** The face the setting is configured for. */
    public static final class FaceInfo {
        @Nullable UIFaceRect faceRect;
        @Nullable UIFaceAlignmentData alignmentData;
        @Nullable UIEyebrow3dEditPoints leftEyebrow;
        @Nullable UIEyebrow3dEditPoints rightEyebrow;
        @Nullable Object attributes;

        @Nullable
        public UIFaceRect getFaceRect() {
            return faceRect;
        }

        @Nullable
        public UIFaceAlignmentData getAlignmentData() {
            return alignmentData;
        }

        @Nullable
        public Object getAttributes() {
            return attributes;
        }
    }

    /** Told when a beautifier task on the edit center's setting completes. */
    public interface TaskInfoListener extends BeautifierManager.TaskInfoListener {
    }
}
