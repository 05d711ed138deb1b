package com.torletro.youcammakeup.kernelctrl.status;

import face.data.FaceData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.jniproxy.UIFaceMetadata;
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData;
import com.google.common.base.Preconditions;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import app.makeup.edit.EditSessionHolder;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one image's state for a session: size, orientation, detected faces, the selected face and
 * edit modes. Face lists and face data go through the VenusHelper copy helpers on every write and
 * read, so callers never get the backing lists.
 */
public final class ImageStateInfo {
    public final long imageId;
    public final long imageWidth;
    public final long imageHeight;
    /** The image size under the names other callers read it by. */
    public final long width;
    public final long height;
    private final List<FaceData> faces = new ArrayList<>();
    private final List<FaceData> otherFaces = new ArrayList<>();
    public final UIImageOrientation orientation;
    /** The orientation under the name the background panel reads it by. */
    public final UIImageOrientation rotation;
    /** The face's region, alignment, eye, landmark and skin data as the background panel carries them on; null when none was given. */
    private final android.graphics.Rect roiRect;
    private final com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData alignData;
    private final Object eyeData;
    private final Object landmarks;
    private final Object skinData;
    /** The face rects, hair mask, lip data and detection mode a committed edit carries on from the state before it (DirtyWorkUnit); null when none was given. */
    private final Object faceRects;
    private final Object hairMask;
    private final Object lipData;
    public final Object detectionMode;
    /**
     * Starts at -2, so an instance with no index set selects no single face.
     */
    public int faceIndex = -2;
    public final Type type;
    public final MakeupMode makeupMode;
    public final BeautyMode beautyMode;
    public final ItemSubType itemSubType;
    private final String filePath;
    private FaceData primaryData;
    private FaceData secondaryData;
    private final EditSessionHolder editStateHolder;
    /**
     * Taken only from the builder flag. The constructor never reads type.shouldOverrideSession, so
     * callers must set the two consistently.
     */
    private final boolean overrideSession;
    private String label = "";
    /** The selected face's eyes when the state was saved; null when none was given. */
    private final UIFaceEye leftEye;
    private final UIFaceEye rightEye;
    /** Where a copy of the state's original image was dumped; null or empty when none was. */
    private final String cachePath;
    /** The selected face's brows when the state was saved (copies); null when none was given. */
    private final UIFaceBrow leftBrow;
    private final UIFaceBrow rightBrow;
    /** The selected face's metadata and live-camera alignment when the state was saved; null when none was given. */
    private final UIFaceMetadata faceMetadata;
    private final UIMakeupLiveFaceAlignData liveAlignData;
    /** The full-size photo the state's result was saved to; null when none was. */
    private final String largePhotoPath;
    /** The large photo's file name; null when none was given. */
    private final String imageName;
    /** True for a state made by an edit (markEdited) rather than by loading an image. */
    private final boolean edited;
    /** What a new state carries over from the one it follows (the callers hand the old state's on); null when none. */
    public final Object extraInfo;
    /** The background panel's result keeps a transparent background. */
    private final boolean transparentBackground;
    /** Whether the state is shown (a GLOBAL state made in the background may be hidden); true by default. */
    private final boolean visible;
    /** Whether the state's look holds eyebrow data (EyebrowFaceHelper.hasEyebrowData). */
    private final boolean eyebrowEnabled;
    /** The selected face's attributes when the state was saved (the edit screen carries them to the next state); null when none was given. */
    private final FaceData.FaceAttributes faceAttributes;
    /** The state was made while the edit screen's fine-tune page was on. */
    private final boolean fineTune;
    /** Saving this state clears the history before it (the task asked to reset history). */
    private final boolean clearHistory;
    /** The state carries the task's extra state (the skin-care panel's hasExtraState). */
    private final boolean extraState;

    private ImageStateInfo(Builder builder) {
        this.imageId = builder.imageId;
        this.imageWidth = builder.imageWidth;
        this.imageHeight = builder.imageHeight;
        this.width = builder.imageWidth;
        this.height = builder.imageHeight;
        this.orientation = builder.orientation;
        this.rotation = builder.orientation;
        this.roiRect = builder.roiRect;
        this.alignData = builder.alignData;
        this.eyeData = builder.eyeData;
        this.landmarks = builder.landmarks;
        this.skinData = builder.skinData;
        this.faceRects = builder.faceRects;
        this.hairMask = builder.hairMask;
        this.lipData = builder.lipData;
        this.detectionMode = builder.detectionMode;
        this.setFaces(builder.faces);
        this.setOtherFaces(builder.otherFaces);
        this.setPrimaryData(builder.primaryData);
        this.setSecondaryData(builder.secondaryData);
        this.faceIndex = builder.faceIndex;
        this.filePath = builder.filePath;
        this.editStateHolder = builder.editStateHolder;
        this.label = builder.label;
        this.makeupMode = builder.makeupMode;
        this.beautyMode = builder.beautyMode;
        this.type = builder.type;
        this.itemSubType = builder.itemSubType;
        this.overrideSession = builder.overrideSession;
        this.leftEye = builder.leftEye;
        this.rightEye = builder.rightEye;
        this.cachePath = builder.cachePath;
        this.leftBrow = VenusHelper.copyBrow(builder.leftBrow);
        this.rightBrow = VenusHelper.copyBrow(builder.rightBrow);
        this.faceMetadata = builder.faceMetadata;
        this.liveAlignData = builder.liveAlignData;
        this.largePhotoPath = builder.largePhotoPath;
        this.imageName = builder.imageName;
        this.edited = builder.edited;
        this.extraInfo = builder.extraInfo;
        this.transparentBackground = builder.transparentBackground;
        this.visible = builder.visible;
        this.eyebrowEnabled = builder.eyebrowEnabled;
        this.faceAttributes = builder.faceAttributes;
        this.fineTune = builder.fineTune;
        this.clearHistory = builder.clearHistory;
        this.extraState = builder.extraState;
    }

    public FaceData.FaceAttributes getFaceAttributes() {
        return faceAttributes;
    }

    public boolean isFineTune() {
        return fineTune;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return builder();
    }

    /**
     * Each type says whether a state of that type should override the session. GLOBAL is the only
     * one that does not.
     */
    public enum Type {
        GLOBAL(false),
        FINE_TUNE(true),
        SWITCH_FACE(true),
        CAMERA(true);

        public final boolean shouldOverrideSession;

        private Type(boolean overrideSession) {
            this.shouldOverrideSession = overrideSession;
        }
    }

    @Override
    public String toString() {
        return "imageId=" + this.imageId +
                ", imageWidth=" + this.imageWidth +
                ", imageHeight=" + this.imageHeight +
                ", orientation=" + this.orientation +
                ", makeupMode=" + this.makeupMode +
                ", beautyMode=" + this.beautyMode +
                ", type=" + this.type;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /** The name of the state's buffer file inside the session folder; null when it has no file. */
    public String getBufferFileName() {
        return this.filePath == null ? null : new java.io.File(this.filePath).getName();
    }

    /** Selects faceIdx of the list as the state's face (updateFaces under the name the status manager calls). */
    void selectFace(List<FaceData> faceList, int faceIdx) {
        updateFaces(faceList, faceIdx);
    }

    /**
     * Any index other than -2 or -1 must be valid for faceList, or get() throws. With -2 or -1,
     * the primary and secondary data keep their previous values instead of being cleared.
     */
    void updateFaces(List<FaceData> faceList, int faceIdx) {
        this.faceIndex = faceIdx;
        this.setFaces(faceList);
        // -2 and -1 mean that no single face is selected
        if (this.faceIndex != -2 && this.faceIndex != -1) {
            FaceData primary = null;
            FaceData secondary = null;
            // FaceData is the face's whole data: the selected face is the primary data,
            // and no second data set stands beside it, so the secondary data stays null.
            if (faceList.get(this.faceIndex) != null) {
                primary = faceList.get(this.faceIndex);
            }
            this.setPrimaryData(primary);
            this.setSecondaryData(secondary);
        }

    }

    /** Sets the selected face's alignment (the status manager copies the Stylist's after a detection); nothing when no face is selected. */
    void setFaceAlignment(@androidx.annotation.Nullable com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData alignment) {
        if (alignment != null && faceIndex >= 0 && faceIndex < faces.size() && faces.get(faceIndex) != null) {
            faces.get(faceIndex).setAlignmentData(alignment);
        }
    }

    void setFaces(List<FaceData> faceList) {
        this.faces.clear();
        this.faces.addAll(VenusHelper.copyFaceList(faceList));
    }

    void setOtherFaces(List<FaceData> faceList) {
        this.otherFaces.clear();
        this.otherFaces.addAll(VenusHelper.copyFaceList(faceList));
    }

    private void setPrimaryData(FaceData primaryData) {
        this.primaryData = VenusHelper.copyFaceData(primaryData);
    }

    private void setSecondaryData(FaceData secondaryData) {
        this.secondaryData = VenusHelper.copyFaceData(secondaryData);
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    public List<FaceData> getFaces() {
        return VenusHelper.copyFaceList(this.faces);
    }

    public List<FaceData> getFaceList() {
        return getFaces();
    }

    public android.graphics.Rect getRoiRect() {
        return roiRect;
    }

    public com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData getAlignData() {
        return alignData;
    }

    public Object getEyeData() {
        return eyeData;
    }

    public Object getLandmarks() {
        return landmarks;
    }

    public Object getSkinData() {
        return skinData;
    }

    public Object getFaceRects() {
        return faceRects;
    }

    public Object getHairMask() {
        return hairMask;
    }

    public Object getLipData() {
        return lipData;
    }

    public List<FaceData> getEngineFaces() {
        return getOtherFaces();
    }

    public List<FaceData> getOtherFaces() {
        return VenusHelper.copyFaceList(this.otherFaces);
    }

    // The faces the user picks from (faceIndex indexes them) and the engine's faces.
    public List<FaceData> getUiFaces() {
        return getFaces();
    }

    public FaceData getPrimaryData() {
        return VenusHelper.copyFaceData(this.primaryData);
    }

    public FaceData getSecondaryData() {
        return VenusHelper.copyFaceData(this.secondaryData);
    }

    public EditSessionHolder getEditState() {
        return getEditStateHolder();
    }

    public EditSessionHolder getMakeupStateInfo() {
        return getEditStateHolder();
    }

    public EditSessionHolder getPanelData() {
        return getEditStateHolder();
    }

    /**
     * Returned as is, not copied, unlike the face data.
     */
    public EditSessionHolder getEditStateHolder() {
        return this.editStateHolder;
    }

    public String getLabel() {
        return this.label;
    }

    public UIFaceEye getLeftEye() {
        return leftEye;
    }

    public UIFaceEye getRightEye() {
        return rightEye;
    }

    public String getCachePath() {
        return cachePath;
    }

    public UIFaceBrow getLeftBrow() {
        return VenusHelper.copyBrow(leftBrow);
    }

    public UIFaceBrow getRightBrow() {
        return VenusHelper.copyBrow(rightBrow);
    }

    public boolean isOverrideSession() {
        return overrideSession;
    }

    public UIFaceMetadata getFaceMetadata() {
        return faceMetadata;
    }

    public UIMakeupLiveFaceAlignData getLiveAlignData() {
        return liveAlignData;
    }

    public String getLargePhotoPath() {
        return largePhotoPath;
    }

    public String getImageName() {
        return imageName;
    }

    public boolean isEdited() {
        return edited;
    }

    /** A transparent background is exported without loss (its alpha kept). */
    public boolean isLossless() {
        return isTransparentBackground();
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    /** True when the state holds a detected face. */
    public boolean hasFace() {
        return !faces.isEmpty();
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEyebrowEnabled() {
        return eyebrowEnabled;
    }

    public boolean isClearHistory() {
        return clearHistory;
    }

    public boolean hasExtraState() {
        return extraState;
    }

    /** True when the state was recorded by switching the edited face (a SWITCH_FACE state). */
    public boolean hasFaceChanged() {
        return type == Type.SWITCH_FACE;
    }

    public boolean isFaceChanged() {
        return hasFaceChanged();
    }

    /** The face that faceIndex selects; null when no single face is selected. */
    @androidx.annotation.Nullable
    public FaceData getSelectedFace() {
        return faceIndex >= 0 && faceIndex < faces.size() ? VenusHelper.copyFaceData(faces.get(faceIndex)) : null;
    }

    @androidx.annotation.Nullable
    public FaceData getFaceInfo() {
        return getSelectedFace();
    }

    /** The makeup state of the state's edit session; null when it has none. */
    @androidx.annotation.Nullable
    public com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState getMakeupState() {
        return editStateHolder == null ? null : editStateHolder.getMakeupState();
    }

    public Object getSourceInfo() {
        return extraInfo;
    }

    public Object getExtraData() {
        return extraInfo;
    }

    public String getImagePath() {
        return getFilePath();
    }

    @androidx.annotation.Nullable
    public com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState getDataEditCenter() {
        return getMakeupState();
    }

    public static final class Builder {
        private long imageId;
        private long imageWidth;
        private long imageHeight;
        private UIImageOrientation orientation;
        private final List<FaceData> faces = new ArrayList<>();
        private final List<FaceData> otherFaces = new ArrayList<>();
        private FaceData primaryData;
        private FaceData secondaryData;
        private int faceIndex = -2;
        private Type type = Type.GLOBAL;
        /**
         * The mode defaults are read from StatusManager when the builder is created, not at
         * build(). Mode changes in between are not picked up.
         */
        private MakeupMode makeupMode = StatusManager.getInstance().getMakeupMode();
        private BeautyMode beautyMode = StatusManager.getInstance().getBeautyMode();
        private ItemSubType itemSubType = StatusManager.getInstance().getItemSubType();
        private String filePath;
        private UIFaceMetadata faceMetadata;
        private UIMakeupLiveFaceAlignData liveAlignData;
        private String largePhotoPath;
        private String imageName;
        private boolean edited;
        private Object extraInfo;
        private boolean transparentBackground;
        private boolean visible = true;
        private boolean eyebrowEnabled;
        private FaceData.FaceAttributes faceAttributes;
        private boolean fineTune;
        private boolean clearHistory;
        private boolean extraState;

        public Builder setFaceAttributes(FaceData.FaceAttributes faceAttributes) {
            this.faceAttributes = faceAttributes;
            return this;
        }

        /** The engine's per-kind results (BeautifierTaskInfo's); kept on the builder, the state holds none. */
        private Object makeupResult;
        private Object skinResult;
        private Object hairResult;

        public Builder setMakeupResult(Object makeupResult) {
            this.makeupResult = makeupResult;
            return this;
        }

        public Builder setSkinResult(Object skinResult) {
            this.skinResult = skinResult;
            return this;
        }

        public Builder setHairResult(Object hairResult) {
            this.hairResult = hairResult;
            return this;
        }

        public Builder setFineTune(boolean fineTune) {
            this.fineTune = fineTune;
            return this;
        }
        private EditSessionHolder editStateHolder;
        private String label = "";
        private boolean overrideSession;
        private UIFaceEye leftEye;
        private UIFaceEye rightEye;
        private String cachePath;
        private UIFaceBrow leftBrow;
        private UIFaceBrow rightBrow;
        private android.graphics.Rect roiRect;
        private com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData alignData;
        private Object eyeData;
        private Object landmarks;
        private Object skinData;
        private Object faceRects;
        private Object hairMask;
        private Object lipData;
        private Object detectionMode;

        public Builder setImageId(long imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder setImageWidth(long imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder setImageHeight(long imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        // The size setters under the name the edit screens call.
        public Builder setWidth(long width) {
            return setImageWidth(width);
        }

        public Builder setHeight(long height) {
            return setImageHeight(height);
        }

        public Builder setOrientation(UIImageOrientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setFaces(List<FaceData> faceList) {
            this.faces.clear();
            this.faces.addAll(VenusHelper.copyFaceList(faceList));
            return this;
        }

        public Builder setFaceList(List<FaceData> faceList) {
            return setFaces(faceList);
        }

        public Builder setRotation(UIImageOrientation rotation) {
            return setOrientation(rotation);
        }

        public Builder setRoiRect(android.graphics.Rect roiRect) {
            this.roiRect = roiRect;
            return this;
        }

        public Builder setAlignData(com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData alignData) {
            this.alignData = alignData;
            return this;
        }

        public Builder setEyeData(Object eyeData) {
            this.eyeData = eyeData;
            return this;
        }

        public Builder setLandmarks(Object landmarks) {
            this.landmarks = landmarks;
            return this;
        }

        public Builder setSkinData(Object skinData) {
            this.skinData = skinData;
            return this;
        }

        public Builder setFaceRects(Object faceRects) {
            this.faceRects = faceRects;
            return this;
        }

        public Builder setHairMask(Object hairMask) {
            this.hairMask = hairMask;
            return this;
        }

        public Builder setLipData(Object lipData) {
            this.lipData = lipData;
            return this;
        }

        public Builder setDetectionMode(Object detectionMode) {
            this.detectionMode = detectionMode;
            return this;
        }

        // The picked-from faces and the engine's faces, as getUiFaces and getEngineFaces read them.
        public Builder setUiFaces(List<FaceData> faceList) {
            return setFaces(faceList);
        }

        public Builder setEngineFaces(List<FaceData> faceList) {
            return setOtherFaces(faceList);
        }

        public Builder setOtherFaces(List<FaceData> faceList) {
            this.otherFaces.clear();
            this.otherFaces.addAll(VenusHelper.copyFaceList(faceList));
            return this;
        }

        /** The builder's fields already hold their defaults. */
        public Builder withDefaults() {
            return this;
        }

        public Builder setEditSession(EditSessionHolder editSessionHolder) {
            return setEditStateHolder(editSessionHolder);
        }

        public Builder setLargePhotoPath(String largePhotoPath) {
            this.largePhotoPath = largePhotoPath;
            return this;
        }

        public Builder setHasEyebrow(boolean hasEyebrow) {
            this.eyebrowEnabled = hasEyebrow;
            return this;
        }

        public Builder clearHistory() {
            this.clearHistory = true;
            return this;
        }

        public Builder withExtraState() {
            this.extraState = true;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setTransparentBackground(boolean transparentBackground) {
            this.transparentBackground = transparentBackground;
            return this;
        }

        public Builder setImageName(String imageName) {
            this.imageName = imageName;
            return this;
        }

        public Builder markEdited() {
            this.edited = true;
            return this;
        }

        public Builder setExtraInfo(Object extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setSourceInfo(Object sourceInfo) {
            return setExtraInfo(sourceInfo);
        }

        public Builder setFaceMetadata(UIFaceMetadata faceMetadata) {
            this.faceMetadata = faceMetadata;
            return this;
        }

        public Builder setLiveAlignData(UIMakeupLiveFaceAlignData liveAlignData) {
            this.liveAlignData = liveAlignData;
            return this;
        }

        public Builder setFaceIndex(int faceIndex) {
            this.faceIndex = faceIndex;
            return this;
        }

        public Builder setEditStateHolder(EditSessionHolder editStateHolder) {
            this.editStateHolder = editStateHolder;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setPrimaryData(FaceData primaryData) {
            this.primaryData = VenusHelper.copyFaceData(primaryData);
            return this;
        }

        public Builder setSecondaryData(FaceData secondaryData) {
            this.secondaryData = VenusHelper.copyFaceData(secondaryData);
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setType(Type type) {
            // A null type throws NullPointerException here, so type stays GLOBAL or an explicit
            // value.
            this.type = Preconditions.checkNotNull(type, "type can't be null");
            return this;
        }

        public Builder setOverrideSession(boolean overrideSession) {
            this.overrideSession = overrideSession;
            return this;
        }

        public Builder setLeftEye(UIFaceEye leftEye) {
            this.leftEye = leftEye;
            return this;
        }

        public Builder setRightEye(UIFaceEye rightEye) {
            this.rightEye = rightEye;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setLeftBrow(UIFaceBrow leftBrow) {
            this.leftBrow = VenusHelper.copyBrow(leftBrow);
            return this;
        }

        public Builder setRightBrow(UIFaceBrow rightBrow) {
            this.rightBrow = VenusHelper.copyBrow(rightBrow);
            return this;
        }

        /**
         * Nothing is validated. SessionState dereferences getEditStateHolder(), so a state used
         * there needs setEditStateHolder with a non-null holder.
         */
        public ImageStateInfo build() {
            return new ImageStateInfo(this);
        }
    }
}
