package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.jniproxy.UIBoolVector;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.VenusImageInput;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.pf.common.checks.NonNullChecks;

/**
 * Options for one beautifier task. All fields are final except completed, finished and
 * viewEngineState, which are status that changes while the task runs.
 */
public final class BeautifierTaskInfo {
    private final ImageStateInfo.Type stateType;
    private final boolean autoEnhance;
    private final boolean cacheable;
    private final boolean keepAlpha;
    private final ResultBufferType resultBufferType;
    private final boolean noResize;
    private final boolean preserveEdges;
    private final boolean vividColor;
    private final boolean useFallback;
    private final boolean showProgress;
    private final boolean recordHistory;
    private final String tag;
    private final boolean dryRun;
    private final int faceCount;
    private final boolean withMask;
    private final boolean saveOutput;
    private final PhotoQuality quality;
    private final boolean highPrecision;
    /** What the history save removes with this task's state (BrowReshapePanel: the eyebrows); NONE by default. */
    private final SessionManager.RemoveType removeType;
    private boolean completed;
    private VenusImageInput viewEngineState;
    private boolean finished;
    // Run options the beautifier manager reads (set through the builder's with... methods).
    private final RunOptions run;
    // Result state, filled while the task runs.
    private Boolean result;
    private ImageBufferWrapper resultBuffer;
    private BeautifySetting beautifySetting;
    private UIBoolVector resultInfo;

    private BeautifierTaskInfo(final BeautifierTaskInfoBuilder builder) {
        this.cacheable = builder.cacheable;
        this.stateType = builder.stateType;
        this.autoEnhance = builder.autoEnhance;
        this.noResize = builder.noResize;
        this.keepAlpha = builder.keepAlpha;
        this.preserveEdges = builder.preserveEdges;
        this.vividColor = builder.vividColor;
        this.useFallback = builder.useFallback;
        this.resultBufferType = builder.resultBufferType;
        this.showProgress = builder.showProgress;
        this.recordHistory = builder.recordHistory;
        this.tag = builder.tag;
        this.dryRun = builder.dryRun;
        this.faceCount = builder.faceCount;
        this.withMask = builder.withMask;
        this.saveOutput = builder.saveOutput;
        this.quality = builder.quality;
        this.highPrecision = builder.highPrecision;
        this.removeType = builder.removeType;
        this.run = new RunOptions(builder.run);
    }

    /**
     * The copy carries completed over but not finished, so a copy always starts unfinished.
     */
    public BeautifierTaskInfo(final BeautifierTaskInfo other) {
        this.cacheable = other.cacheable;
        this.stateType = other.stateType;
        this.autoEnhance = other.autoEnhance;
        this.noResize = other.noResize;
        this.keepAlpha = other.keepAlpha;
        this.preserveEdges = other.preserveEdges;
        this.vividColor = other.vividColor;
        this.useFallback = other.useFallback;
        this.resultBufferType = other.resultBufferType;
        this.showProgress = other.showProgress;
        this.recordHistory = other.recordHistory;
        this.tag = other.tag;
        this.dryRun = other.dryRun;
        this.faceCount = other.faceCount;
        this.withMask = other.withMask;
        this.saveOutput = other.saveOutput;
        this.quality = other.quality;
        this.highPrecision = other.highPrecision;
        this.removeType = other.removeType;
        this.completed = other.completed;
        this.run = new RunOptions(other.run);
        this.result = other.result;
        this.resultBuffer = other.resultBuffer;
        this.beautifySetting = other.beautifySetting;

        // viewEngineState is copied into a new VenusImageInput, so the two tasks do not share it.
        // A null state stays null.
        if (other.viewEngineState != null) {
            viewEngineState = new VenusImageInput();
            viewEngineState.copyFrom(other.viewEngineState);
        }
    }

    public static BeautifierTaskInfoBuilder newBuilder() {
        return new BeautifierTaskInfoBuilder();
    }

    public static BeautifierTaskInfoBuilder builder() {
        return newBuilder();
    }

    public boolean isAutoEnhance() {
        return autoEnhance;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public ImageStateInfo.Type getStateType() {
        return stateType;
    }

    boolean isUseFallback() {
        return useFallback;
    }

    boolean isKeepAlpha() {
        return keepAlpha;
    }

    ResultBufferType getResultBufferType() {
        return resultBufferType;
    }

    boolean isNoResize() {
        return noResize;
    }

    boolean isPreserveEdges() {
        return preserveEdges;
    }

    boolean isVividColor() {
        return vividColor;
    }

    void setCompleted(final boolean completed) {
        this.completed = completed;
    }

    /** True once the task ran and succeeded: BeautifierManager reports the outcome through setResult. */
    public boolean isCompleted() {
        return completed || Boolean.TRUE.equals(result);
    }

    /**
     * Stores the given instance itself. Later changes to the input show through this task.
     */
    void setViewEngineState(final VenusImageInput input) {
        viewEngineState = input;
    }

    /** The task's result image: the copy withResultBuffer asks for (BeautifierManager.fillResultBufferFor), or null. */
    public ImageBufferWrapper getImageBuffer() {
        return getResultBuffer();
    }

    public VenusImageInput getViewEngineState() {
        return viewEngineState;
    }

    boolean isShowProgress() {
        return showProgress;
    }

    public String getTag() {
        return tag;
    }

    boolean isDryRun() {
        return dryRun;
    }

    public boolean isRecordHistory() {
        return recordHistory;
    }

    public boolean needsHistory() {
        return isRecordHistory();
    }

    int getFaceCount() {
        return faceCount;
    }

    boolean isWithMask() {
        return withMask;
    }

    public boolean isSaveOutput() {
        return saveOutput;
    }

    /** Whether the task's result is to be kept as a state (the skin-care panel's twin checks shouldSave in the same slot). */
    public boolean isValid() {
        return isSaveOutput();
    }

    /** The task applies the eyebrow (its request asked for updateEyebrow). */
    public boolean isEyebrowEnabled() {
        return isUpdateRequested(Update.EYEBROW);
    }

    /** The task applies a template look (fromTemplate). */
    public boolean isFromTemplate() {
        return run.fromTemplate;
    }

    /** Apply every effect of the state, not only the edited mode's. */
    public boolean isApplyAll() {
        return run.applyAll;
    }

    /** Pick the face to edit (face selection) before applying. */
    public boolean isFaceSelection() {
        return run.faceSelection;
    }

    /** The history entry this task records carries an undo step. */
    public boolean hasUndoStep() {
        return run.undoStep;
    }

    /** The history is cleared before the task's state is saved. */
    public boolean isResetHistory() {
        return run.resetHistory;
    }

    /** The saved state keeps an extra state beside the image (ImageStateInfo.Builder.withExtraState). */
    public boolean hasExtraState() {
        return run.extraState;
    }

    /** The pipeline stages a request turned on (enableBlend, enableMakeup ...). */
    public enum Stage {
        BLEND,
        FACE_DETECTION,
        MAKEUP,
        BEAUTIFY,
        RESHAPE
    }

    public boolean isStageEnabled(Stage stage) {
        return run.stages.contains(stage);
    }

    /** What a panel's request asks the apply to refresh or use (updateColor, setUpdateSource, withLook ...). */
    public enum Update {
        COLOR,
        EYEBROW,
        PATTERN,
        SOURCE,
        SKU_TEXTURE,
        SKU_SETTING,
        SWAP,
        LOOK,
        MAKEUP_MODE,
        SAVE_SESSION,
        BACKGROUND
    }

    public boolean isUpdateRequested(Update update) {
        return run.updates.contains(update);
    }

    /** The face the request is for (setFaceIndex); -1 when none was given (the selected face). */
    public int getRequestedFaceIndex() {
        return run.faceIndex;
    }

    /** The beauty mode the task applies (setBeautyMode), or null. */
    public com.pf.ymk.model.BeautyMode getBeautyMode() {
        return run.beautyMode;
    }

    /** The sub item the task applies (setItemSubType), or null. */
    public com.pf.ymk.model.ItemSubType getItemSubType() {
        return run.itemSubType;
    }

    /** The apply also refreshes the image's thumbnail. */
    public boolean refreshesThumbnail() {
        return run.thumbnail;
    }

    /** The apply reads the original image again first. */
    public boolean reloadsOriginal() {
        return run.reloadOriginal;
    }

    /**
     * Only SMART_HD and ULTRA_HIGH count as high quality. Every other PhotoQuality value gives
     * false.
     */
    boolean isHighQualityMode() {
        return quality == PhotoQuality.SMART_HD || quality == PhotoQuality.ULTRA_HIGH;
    }

    public boolean isHighPrecision() {
        return highPrecision;
    }

    /** The engine's per-kind results of the task: the engine stand-in gives none. */
    public Object getMakeupResult() {
        return null;
    }

    public Object getSkinResult() {
        return null;
    }

    public Object getHairResult() {
        return null;
    }

    public SessionManager.RemoveType getRemoveType() {
        return removeType;
    }

    boolean isFinished() {
        return finished;
    }

    void setFinished(final boolean finished) {
        this.finished = finished;
    }

    // ---- run options ---------------------------------------------------------------------

    /** Push the result into the view engine once the task is done. */
    public boolean needUpdateViewEngine() {
        return run.updateViewEngine;
    }

    /** Render the effect layers (wig, accessories) over the beautified image. */
    public boolean needRenderEffect() {
        return run.renderEffect;
    }

    /** Only refresh the buffers; the setting is not applied. */
    public boolean isSkipApply() {
        return run.skipApply;
    }

    /** Keep the accessory layers the session already has instead of resetting them. */
    public boolean keepAccessoryState() {
        return run.keepAccessoryState;
    }

    /** The task renders for export (the full-size output) rather than for the preview. */
    public boolean isExport() {
        return run.export;
    }

    /** Start from the session's current buffer. */
    public boolean useSessionBuffer() {
        return run.sessionBuffer;
    }

    /** Work on a local copy of the session instead of the shared one. */
    public boolean useLocalSession() {
        return run.localSession;
    }

    public boolean isWigEnabled() {
        return run.wigEnabled;
    }

    /** How the wig is coloured (setWigColorStrategy). */
    public int getWigColorStrategy() {
        return run.wigColorStrategy;
    }

    /** Project the face alignment onto the source image before applying. */
    public boolean needProjectAlignment() {
        return run.projectAlignment;
    }

    public boolean isLiveMode() {
        return run.liveMode;
    }

    public boolean hasLiveEffect() {
        return run.liveEffect;
    }

    public boolean shouldReportError() {
        return run.reportError;
    }

    /** The caller-provided source buffer, null when the task starts from the session. */
    public ImageBufferWrapper getSourceBuffer() {
        return run.sourceBuffer;
    }

    public ImageBufferWrapper getImageBufferWrapper() {
        return getSourceBuffer();
    }

    /** The look the task applies, "" when none. */
    public String getLookGuid() {
        return run.lookGuid;
    }

    /** True when the history save keeps the result's content histogram (the save calls' useContentHistogram slot). */
    public boolean useContentHistogram() {
        return run.contentHistogram;
    }

    /** True when the task asks for a copy of a result buffer (see getResultBufferType). */
    public boolean hasResultBuffer() {
        return run.wantsResultBuffer;
    }

    // ---- result state --------------------------------------------------------------------

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    /** The task's outcome; null until it has run. */
    public Boolean getResult() {
        return result;
    }

    public void setResultBuffer(ImageBufferWrapper buffer) {
        resultBuffer = buffer;
    }

    public ImageBufferWrapper getResultBuffer() {
        return resultBuffer;
    }

    public void setBeautifySetting(BeautifySetting setting) {
        beautifySetting = setting;
    }

    public BeautifySetting getBeautifySetting() {
        return beautifySetting;
    }

    /** The pipeline's report after the run (BeautifySetting.getResultInfo). */
    public void setResultInfo(UIBoolVector info) {
        resultInfo = info;
    }

    /** The with... options of a task; copied whole between builder and task. */
    static final class RunOptions {
        boolean updateViewEngine;
        boolean renderEffect;
        boolean skipApply;
        boolean keepAccessoryState;
        boolean export;
        boolean sessionBuffer;
        boolean localSession;
        boolean wigEnabled = true;
        int wigColorStrategy;
        boolean projectAlignment;
        boolean liveMode;
        boolean liveEffect;
        boolean reportError;
        boolean wantsResultBuffer;
        ImageBufferWrapper sourceBuffer;
        String lookGuid = "";
        boolean contentHistogram;
        boolean applyAll;
        boolean faceSelection;
        boolean undoStep;
        boolean resetHistory;
        boolean extraState;
        boolean fromTemplate;
        final java.util.EnumSet<Stage> stages = java.util.EnumSet.noneOf(Stage.class);
        boolean thumbnail;
        boolean reloadOriginal;
        final java.util.EnumSet<Update> updates = java.util.EnumSet.noneOf(Update.class);
        int faceIndex = -1;
        com.pf.ymk.model.BeautyMode beautyMode;
        com.pf.ymk.model.ItemSubType itemSubType;

        RunOptions() {
        }

        RunOptions(RunOptions o) {
            updateViewEngine = o.updateViewEngine;
            renderEffect = o.renderEffect;
            skipApply = o.skipApply;
            keepAccessoryState = o.keepAccessoryState;
            export = o.export;
            sessionBuffer = o.sessionBuffer;
            localSession = o.localSession;
            wigEnabled = o.wigEnabled;
            wigColorStrategy = o.wigColorStrategy;
            projectAlignment = o.projectAlignment;
            liveMode = o.liveMode;
            liveEffect = o.liveEffect;
            reportError = o.reportError;
            wantsResultBuffer = o.wantsResultBuffer;
            sourceBuffer = o.sourceBuffer;
            lookGuid = o.lookGuid;
            contentHistogram = o.contentHistogram;
            applyAll = o.applyAll;
            faceSelection = o.faceSelection;
            undoStep = o.undoStep;
            resetHistory = o.resetHistory;
            extraState = o.extraState;
            fromTemplate = o.fromTemplate;
            stages.addAll(o.stages);
            thumbnail = o.thumbnail;
            reloadOriginal = o.reloadOriginal;
            updates.addAll(o.updates);
            faceIndex = o.faceIndex;
            beautyMode = o.beautyMode;
            itemSubType = o.itemSubType;
        }
    }

    public enum ResultBufferType {
        VENUS,
        ACCESSORY
    }

    /**
     * Most flag methods can only switch an option on, and disableVividColor can only switch it
     * off. Only recordHistory and saveOutput take an explicit value.
     */
    public static final class BeautifierTaskInfoBuilder {
        /**
         * Defaults are GLOBAL state type, vivid color on, ACCESSORY result buffer, an empty tag
         * and output saved.
         */
        private ImageStateInfo.Type stateType = ImageStateInfo.Type.GLOBAL;
        private boolean cacheable;
        private boolean autoEnhance;
        private boolean noResize;
        private boolean keepAlpha;
        private boolean preserveEdges;
        private boolean vividColor = true;
        private boolean useFallback;
        private boolean showProgress;
        private boolean recordHistory;
        private boolean dryRun;
        private boolean withMask;
        private ResultBufferType resultBufferType = ResultBufferType.ACCESSORY;
        private String tag = "";
        /**
         * faceCount and quality are read once, when the builder is created by newBuilder, not when
         * build is called.
         */
        private int faceCount = FaceDataUnit.getFaceCount();
        private boolean saveOutput = true;
        private PhotoQuality quality = PreferenceHelper.getPhotoQuality();
        private boolean highPrecision;
        private SessionManager.RemoveType removeType = SessionManager.RemoveType.NONE;
        private final RunOptions run = new RunOptions();

        /** The result is shown in the view (withViewEngineUpdate). */
        public BeautifierTaskInfoBuilder withApply() {
            return withViewEngineUpdate();
        }

        public BeautifierTaskInfoBuilder withViewEngineUpdate() {
            run.updateViewEngine = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withRenderEffect() {
            run.renderEffect = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withSkipApply() {
            run.skipApply = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withAccessoryState() {
            run.keepAccessoryState = true;
            return this;
        }

        public BeautifierTaskInfoBuilder asExport() {
            run.export = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withSessionBuffer() {
            run.sessionBuffer = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withLocalSession() {
            run.localSession = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withoutWig() {
            run.wigEnabled = false;
            return this;
        }

        public BeautifierTaskInfoBuilder enableWigMode() {
            run.wigEnabled = true;
            return this;
        }

        /** How the wig is coloured (the moduletest's EffectApplier sets 0 for a state with a wig). */
        public BeautifierTaskInfoBuilder setWigColorStrategy(int strategy) {
            run.wigColorStrategy = strategy;
            return this;
        }

        public BeautifierTaskInfoBuilder withProjectAlignment() {
            run.projectAlignment = true;
            return this;
        }

        public BeautifierTaskInfoBuilder liveMode() {
            run.liveMode = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withLiveEffect() {
            run.liveEffect = true;
            return this;
        }

        public BeautifierTaskInfoBuilder reportError() {
            run.reportError = true;
            return this;
        }

        /** Asks for a copy of the given result buffer once the task is done. */
        public BeautifierTaskInfoBuilder withResultBuffer(final ResultBufferType type) {
            run.wantsResultBuffer = true;
            resultBufferType = NonNullChecks.checkNotNull(type, "type can't be null");
            return this;
        }

        /** Starts from this buffer instead of the session's; null keeps the session's. */
        public BeautifierTaskInfoBuilder withSourceBuffer(final ImageBufferWrapper buffer) {
            run.sourceBuffer = buffer;
            return this;
        }

        /** The task keeps a copy of its full effect image, the accessory buffer (the session restore saves it). */
        public BeautifierTaskInfoBuilder fullAlphaEffect() {
            return withResultBuffer(ResultBufferType.ACCESSORY);
        }

        /** The stylist runs no style checker and no eye shadow/eyelash checker, so there is nothing to skip. */
        public BeautifierTaskInfoBuilder ignoreStyleChecker() {
            return this;
        }

        public BeautifierTaskInfoBuilder ignoreEyeShadowEyeLashChecker() {
            return this;
        }

        /** A preview apply shown in the view. */
        public BeautifierTaskInfoBuilder withPreview() {
            return withViewEngineUpdate();
        }

        /**
         * The default apply keeps a copy of its result image (the builder's result type, the accessory buffer): the
         * callers of this form show and save it (the slim room's apply, the AI expansion, transfer and removal).
         */
        public BeautifierTaskInfoBuilder withDefaults() {
            return withResultBuffer(resultBufferType);
        }

        public BeautifierTaskInfoBuilder applyEffect() {
            return withRenderEffect();
        }

        public BeautifierTaskInfoBuilder withRefresh() {
            return withViewEngineUpdate();
        }

        public BeautifierTaskInfoBuilder withCommit() {
            return withHistory();
        }

        public BeautifierTaskInfoBuilder enableAllEffects() {
            return applyAll();
        }

        public BeautifierTaskInfoBuilder withThumbnail() {
            run.thumbnail = true;
            return this;
        }

        public BeautifierTaskInfoBuilder reloadOriginal() {
            run.reloadOriginal = true;
            return this;
        }

        private BeautifierTaskInfoBuilder request(Update update) {
            run.updates.add(update);
            return this;
        }

        public BeautifierTaskInfoBuilder updateColor() {
            return request(Update.COLOR);
        }

        public BeautifierTaskInfoBuilder updateEyebrow() {
            return request(Update.EYEBROW);
        }

        public BeautifierTaskInfoBuilder updatePattern() {
            return request(Update.PATTERN);
        }

        public BeautifierTaskInfoBuilder setUpdateSource() {
            return request(Update.SOURCE);
        }

        public BeautifierTaskInfoBuilder applySkuTexture() {
            return request(Update.SKU_TEXTURE);
        }

        public BeautifierTaskInfoBuilder applySkuSetting() {
            return request(Update.SKU_SETTING);
        }

        public BeautifierTaskInfoBuilder enableSwap() {
            return request(Update.SWAP);
        }

        public BeautifierTaskInfoBuilder withLook() {
            return request(Update.LOOK);
        }

        /** The request applies the background layer. */
        public BeautifierTaskInfoBuilder withBackground() {
            return request(Update.BACKGROUND);
        }

        public BeautifierTaskInfoBuilder setMakeupMode() {
            return request(Update.MAKEUP_MODE);
        }

        public BeautifierTaskInfoBuilder setSaveSession() {
            return request(Update.SAVE_SESSION);
        }

        public BeautifierTaskInfoBuilder setFaceIndex(int faceIndex) {
            run.faceIndex = faceIndex;
            return this;
        }

        /** The beauty mode and sub item the task applies (the strength panels' current item). */
        public BeautifierTaskInfoBuilder setBeautyMode(com.pf.ymk.model.BeautyMode beautyMode) {
            run.beautyMode = beautyMode;
            return this;
        }

        public BeautifierTaskInfoBuilder setItemSubType(com.pf.ymk.model.ItemSubType itemSubType) {
            run.itemSubType = itemSubType;
            return this;
        }

        public BeautifierTaskInfoBuilder enableBlend() {
            run.stages.add(Stage.BLEND);
            return this;
        }

        public BeautifierTaskInfoBuilder enableFaceDetection() {
            run.stages.add(Stage.FACE_DETECTION);
            return this;
        }

        public BeautifierTaskInfoBuilder enableMakeup() {
            run.stages.add(Stage.MAKEUP);
            return this;
        }

        public BeautifierTaskInfoBuilder withSkin() {
            return enableBeautify();
        }

        public BeautifierTaskInfoBuilder enableBeautify() {
            run.stages.add(Stage.BEAUTIFY);
            return this;
        }

        public BeautifierTaskInfoBuilder enableReshape() {
            run.stages.add(Stage.RESHAPE);
            return this;
        }

        /** The result keeps the image's alpha (keepAlpha). */
        public BeautifierTaskInfoBuilder withAlpha() {
            return keepAlpha();
        }

        /** The task applies a template look. */
        public BeautifierTaskInfoBuilder fromTemplate() {
            run.fromTemplate = true;
            return this;
        }

        /** Every effect is applied, and a copy of the result image is kept: the AI rooms' callers show and save it. */
        public BeautifierTaskInfoBuilder applyAll() {
            run.applyAll = true;
            return withDefaults();
        }

        public BeautifierTaskInfoBuilder withFaceSelection() {
            run.faceSelection = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withUndoStep() {
            run.undoStep = true;
            return this;
        }

        public BeautifierTaskInfoBuilder resetHistory() {
            run.resetHistory = true;
            return this;
        }

        public BeautifierTaskInfoBuilder withExtraState() {
            run.extraState = true;
            return this;
        }

        public BeautifierTaskInfoBuilder setUseContentHistogram(final boolean useContentHistogram) {
            run.contentHistogram = useContentHistogram;
            return this;
        }

        public BeautifierTaskInfoBuilder withLookGuid(final String lookGuid) {
            run.lookGuid = lookGuid == null ? "" : lookGuid;
            return this;
        }

        public BeautifierTaskInfoBuilder cacheable() {
            cacheable = true;
            return this;
        }

        /**
         * Choosing a state type also makes the task cacheable, and no builder method turns that
         * off again. A null type is rejected here.
         */
        public BeautifierTaskInfo.BeautifierTaskInfoBuilder stateType(final ImageStateInfo.Type type) {
            cacheable = true;
            stateType = NonNullChecks.checkNotNull(type, "type can't be null");
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder autoEnhance() {
            autoEnhance = true;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder noResize() {
            noResize = true;
            return this;
        }

        /** A final apply renders at full size; preview drags leave this off for the faster, resized render. */
        public BeautifierTaskInfoBuilder withFullQuality() {
            return noResize();
        }

        /** Skips the resized preview render: the task renders at full size (the brow reshape panel's runs). */
        public BeautifierTaskInfoBuilder setSkipPreview() {
            return noResize();
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder keepAlpha() {
            keepAlpha = true;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder preserveEdges() {
            preserveEdges = true;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder disableVividColor() {
            vividColor = false;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder useFallback() {
            useFallback = true;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder showProgress() {
            showProgress = true;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder recordHistory(final boolean recordHistory) {
            this.recordHistory = recordHistory;
            return this;
        }

        /** The result is committed, so undo and redo are refreshed (withHistory). */
        public BeautifierTaskInfoBuilder withPrepare() {
            return withHistory();
        }

        /** The panels' name for recordHistory(true): a committed apply writes history. */
        public BeautifierTaskInfoBuilder withHistory() {
            return recordHistory(true);
        }

        /**
         * Unlike stateType, the tag is not checked for null.
         */
        public BeautifierTaskInfo.BeautifierTaskInfoBuilder tag(final String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The count is stored as given, with no range check, so zero or a negative value passes
         * through.
         */
        public BeautifierTaskInfo.BeautifierTaskInfoBuilder faceCount(final int faceCount) {
            this.faceCount = faceCount;
            return this;
        }

        public BeautifierTaskInfo.BeautifierTaskInfoBuilder withMask() {
            withMask = true;
            return this;
        }

        public BeautifierTaskInfoBuilder saveOutput(final boolean saveOutput) {
            this.saveOutput = saveOutput;
            return this;
        }

        public BeautifierTaskInfoBuilder highPrecision() {
            highPrecision = true;
            return this;
        }

        public BeautifierTaskInfoBuilder setRemoveType(SessionManager.RemoveType removeType) {
            this.removeType = removeType;
            return this;
        }

        /**
         * Each call makes a new task from the builder's current settings, so one builder can
         * produce several tasks.
         */
        public BeautifierTaskInfo build() {
            return new BeautifierTaskInfo(this);
        }
    }
}
