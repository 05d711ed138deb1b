package com.torletro.youcammakeup.kernelctrl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.makeup.edit.EditSessionHolder;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures.EventFeature;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIPose;
import com.torletro.youcammakeup.jniproxy.UITransform;
import face.data.FaceData;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper.EyebrowPatternMap;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper.OriginalLookMap;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.accessorypreviewview.AccessoryDrawingCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Applies makeup: a task carries a makeup state, the beautifier task info and the feature it edits;
 * the stylist makes that state current, hands the edit center's beautify setting to the
 * BeautifierManager (which runs the native engine) and completes the task's future and callback
 * when the manager reports the task done. It also keeps the editing inputs that panels set before
 * an apply (pattern, palette, colours, intensities, enabled features) and the face data of the
 * current photo.
 */
public final class Stylist {
    private static final String TAG = "Stylist";
    /** Folder of the stylist's cache files (wig thumbnails, temporary look images). */
    public static final String DEFAULT_FOLDER = Globals.getStoragePath() + "/stylist";
    private static final String WIG_THUMB_FOLDER = DEFAULT_FOLDER + "/wig_thumb";

    private static volatile Stylist instance;
    private static volatile BeautyMode currentBeautyMode = BeautyMode.UNDEFINED;

    // Features a task can edit; each names the beauty mode and sub-type that its usage counts for.
    public final StylistFeature blemishRemovalFeature = new Feature(BeautyMode.BLEMISH_REMOVAL, null);
    public final StylistFeature redEyeRemovalFeature = new Feature(BeautyMode.RED_EYE_REMOVAL, null);
    public final StylistFeature skinSmootherFeature = new Feature(BeautyMode.SKIN_SMOOTHER, null);
    public final StylistFeature eyeSparkleFeature = new Feature(BeautyMode.EYE_SPARKLE, null);
    public final StylistFeature teethWhitenerFeature = new Feature(BeautyMode.TEETH_WHITENER, null);
    public final StylistFeature smileFeature = new Feature(BeautyMode.SMILE, null);
    public final StylistFeature rednessRemovalFeature = new Feature(BeautyMode.REDNESS_REMOVAL, null);
    public final StylistFeature shineRemovalFeature = new Feature(BeautyMode.SHINE_REMOVAL, null);
    public final StylistFeature poreFeature = new Feature(BeautyMode.PORE_REMOVAL, null);
    public final StylistFeature concealerFeature = new Feature(BeautyMode.CONCEALER, null);
    public final StylistFeature eyeBagRemovalFeature = new Feature(BeautyMode.EYE_BAG_REMOVAL, null);
    public final StylistFeature darkCircleRemovalFeature = new Feature(BeautyMode.DARK_CIRCLE_REMOVAL, null);
    public final StylistFeature unevenSkintoneFeature = new Feature(BeautyMode.UNEVEN_SKINTONE, null);
    public final StylistFeature eyeWrinklesFeature = new Feature(BeautyMode.EYE_WRINKLES, ItemSubType.EYE_WRINKLE);
    public final StylistFeature nasolabialFoldsFeature = new Feature(BeautyMode.NASOLABIAL_FOLDS, ItemSubType.NASOLABIAL_FOLDS);
    public final StylistFeature foreheadLinesFeature = new Feature(BeautyMode.FOREHEAD_LINES, ItemSubType.FOREHEAD_LINES);
    public final StylistFeature allWrinkleFeature = new Feature(BeautyMode.WRINKLE_REMOVAL, null);
    public final StylistFeature lipPlumperFeature = new Feature(BeautyMode.LIP_PLUMPER, ItemSubType.LIP_PLUMPER);
    public final StylistFeature lipWrinkleFeature = new Feature(BeautyMode.LIP_WRINKLE, ItemSubType.LIP_WRINKLE);
    public final StylistFeature mouthSizeFeature = new Feature(BeautyMode.LIP_SIZE, ItemSubType.LIP_SIZE);
    public final StylistFeature mouthWidthFeature = new Feature(BeautyMode.LIP_WIDTH, ItemSubType.LIP_WIDTH);
    public final StylistFeature mouthHeightFeature = new Feature(BeautyMode.LIP_HEIGHT, ItemSubType.LIP_HEIGHT);
    public final StylistFeature mouthHeightUpperFeature = new Feature(BeautyMode.LIP_HEIGHT_UPPER, ItemSubType.LIP_HEIGHT_UPPER);
    public final StylistFeature mouthHeightLowerFeature = new Feature(BeautyMode.LIP_HEIGHT_LOWER, ItemSubType.LIP_HEIGHT_LOWER);
    public final StylistFeature mouthPeakFeature = new Feature(BeautyMode.LIP_PEAK, ItemSubType.LIP_PEAK);
    public final StylistFeature valsavelAllFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_AUTO);
    public final StylistFeature valsavelShapeFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_SHAPE);
    public final StylistFeature valsavelCheekFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_CHEEK);
    public final StylistFeature valsavelEyesFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_EYES);
    public final StylistFeature valsavelMouthFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_MOUTH);
    public final StylistFeature valsavelForeheadFeature = new Feature(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_FOREHEAD);
    public final StylistFeature eyewearFeature = new Feature(BeautyMode.EYE_WEAR, null);
    public final StylistFeature hatFeature = new Feature(BeautyMode.HAT, null);
    // The face contour panel's two sub types (FaceContourPanel.updatePreview).
    public final StylistFeature contourStyle = new Feature(BeautyMode.FACE_CONTOUR, ItemSubType.CONTOUR);
    public final StylistFeature highlightStyle = new Feature(BeautyMode.FACE_CONTOUR, ItemSubType.HIGHLIGHT);

    // Stages: features whose task also renders the accessory or reshape layer of its mode.
    public final StylistStage browReshapeFeature = new StylistStage(BeautyMode.EYE_BROW_SHAPE, null);
    public final StylistStage valsavelAllStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_AUTO);
    public final StylistStage valsavelShapeStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_SHAPE);
    public final StylistStage valsavelCheekStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_CHEEK);
    public final StylistStage valsavelEyesStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_EYES);
    public final StylistStage valsavelMouthStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_MOUTH);
    public final StylistStage valsavelForeheadStage = new StylistStage(BeautyMode.VALSAVEL, ItemSubType.VALSAVEL_FOREHEAD);
    public final StylistStage necklaceStage = new StylistStage(BeautyMode.NECKLACE, null);
    public final StylistStage hairBandStage = new StylistStage(BeautyMode.HAIR_BAND, null);
    public final StylistStage earringsStage = new StylistStage(BeautyMode.EARRINGS, null);

    // Callbacks panels hand to their requests: they log the task's outcome.
    public final FutureCallback<BeautifierTaskInfo> defaultCallback = new LogCallback("default");
    public final FutureCallback<BeautifierTaskInfo> taskCallback = new LogCallback("task");
    public final FutureCallback<BeautifierTaskInfo> previewCallback = new LogCallback("preview");
    public final FutureCallback<BeautifierTaskInfo> styleCallback = new LogCallback("style");
    public final FutureCallback<BeautifierTaskInfo> applyMakeupFromIntent = new LogCallback("intent");
    public final FutureCallback<BeautifierTaskInfo> defaultListener = new LogCallback("listener");
    public final FutureCallback<BeautifierTaskInfo> applyListener = new LogCallback("apply");
    public final FutureCallback<BeautifierTaskInfo> previewListener = new LogCallback("previewListener");
    public final FutureCallback<BeautifierTaskInfo> wigPreviewListener = new LogCallback("wigPreview");

    private final Object lock = new Object();
    private final List<SettableFuture<BeautifierTaskInfo>> pendingTasks = new ArrayList<>();
    private final Set<BeautyMode> disabledModes = EnumSet.noneOf(BeautyMode.class);
    private final Set<String> loadedPatterns = new LinkedHashSet<>();
    private final Set<BeautyMode> modifiedModes = new HashSet<>();

    private MakeupState makeupState = new MakeupState();
    private EditSessionHolder editSessionHolder = new EditSessionHolder();
    @Nullable private Object pattern;
    @Nullable private Object palette;
    private List<?> colors = Collections.emptyList();
    private List<?> wigColors = Collections.emptyList();
    private List<Integer> intensities = Collections.emptyList();
    private float intensity;
    private boolean modified;
    private boolean mirrored;
    private boolean autoMode;
    private boolean effectEnabled = true;
    private boolean wigApplied;
    private boolean wigWarped;
    private int wigWarpCount;
    private boolean reloadRequired;

    // The face of the photo being edited, as the panels last set it.
    @Nullable private UIFaceAlignmentData faceAlignment;
    @Nullable private UIPose pose;
    private float faceWidth;
    private float faceHeight;
    private float faceWidthRatio;
    private float faceHeightRatio;
    private int faceShape;
    private int skinToneColor;
    private int faceIndex = -1;

    // The look applied to the photo.
    private boolean lookEnabled = true;
    private boolean defaultLook;
    private boolean lookPending;
    private boolean editApplied;
    private boolean editSaved;

    /** Whether a 3D eyebrow pattern is on the device (its pattern row is stored); setEnabled sets the row's enabled flag. */
    public final PatternSkuCheck eyebrow3dSku = new PatternSkuCheck();
    /** Whether a look's SKU is on the device (its look row is stored). */
    public final SkuCheck generalSku = new SkuCheck();

    /** Asks the stored looks whether one is downloaded. */
    public static class SkuCheck {
        public boolean isDownloaded(@Nullable String lookGuid) {
            return !TextUtils.isEmpty(lookGuid) && Boolean.TRUE.equals(PanelDataCenter.isLookDownloaded(lookGuid));
        }
    }

    /** Asks the stored patterns whether one is downloaded, and switches a stored pattern on or off. */
    public static final class PatternSkuCheck extends SkuCheck {
        @Override
        public boolean isDownloaded(@Nullable String patternGuid) {
            return PanelDataCenter.isPatternDownloaded(patternGuid);
        }

        public void setEnabled(@Nullable String patternGuid, boolean enabled) {
            if (!TextUtils.isEmpty(patternGuid)) {
                PanelDataCenter.updatePatternEnabled(patternGuid, enabled);
            }
        }
    }

    private Stylist() {
    }

    public static Stylist getInstance() {
        if (instance == null) {
            synchronized (Stylist.class) {
                if (instance == null) {
                    instance = new Stylist();
                }
            }
        }
        return instance;
    }

    // ---- the beauty mode being edited ----

    public static void setCurrentBeautyMode(@Nullable BeautyMode beautyMode) {
        currentBeautyMode = beautyMode == null ? BeautyMode.UNDEFINED : beautyMode;
    }

    public static BeautyMode getCurrentBeautyMode() {
        return currentBeautyMode;
    }

    public static void applyBeautyMode(BeautyMode beautyMode) {
        setCurrentBeautyMode(beautyMode);
    }

    public static void prepareBeautyMode(BeautyMode beautyMode) {
        setCurrentBeautyMode(beautyMode);
    }

    /** Ends the editing session of a mode: no mode is current and the stylist's inputs are reset. */
    public static void resetSession(BeautyMode beautyMode) {
        if (currentBeautyMode == beautyMode) {
            setCurrentBeautyMode(BeautyMode.UNDEFINED);
        }
        getInstance().reset();
    }

    public static void resetSession() {
        setCurrentBeautyMode(BeautyMode.UNDEFINED);
        getInstance().reset();
    }

    /** Drops the cached files of the stylist. */
    public static void clearCache() {
        deleteRecursively(new File(DEFAULT_FOLDER));
    }

    public static void releaseCache() {
        getInstance().freeMemory();
    }

    /**
     * Releases the stylist as the editor closes (its resetEditState): its cache, inputs, loaded patterns and edit
     * session go, so the next editor's first state, built from the edit session, holds none of this editor's makeup.
     */
    public static void release() {
        releaseCache();
        getInstance().clearAll();
    }

    public static void clearWigThumbCacheFile() {
        deleteRecursively(new File(WIG_THUMB_FOLDER));
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            Log.debug(TAG, "cannot delete " + file);
        }
    }

    // ---- running tasks ----

    /**
     * The current look's thumbnail: the current session's image (in the camera, the captured frame
     * with its look). The renderer that would redraw it is not rebuilt; the future fails when the
     * session holds no image.
     */
    public ListenableFuture<android.graphics.Bitmap> getLookThumbnail() {
        return new futures.FutureConverter.SingleFuture<>(io.reactivex.Single.fromCallable(() -> com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance()
                        .getCurrentSession().getImageBuffer().toBitmap())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()));
    }

    /**
     * Runs a task: its makeup state becomes the current one, its feature logs its usage, and the
     * edit center's setting goes to the beautifier. The future completes with the task info when the
     * beautifier reports the task done, and fails when the stylist's tasks are cancelled.
     */
    public ListenableFuture<BeautifierTaskInfo> submit(@NonNull BeautifierTaskFactory task) {
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        synchronized (lock) {
            makeupState = task.getMakeupState();
            pendingTasks.add(future);
        }
        task.getFeature().logFeatureUsage(task);
        final BeautifierTaskInfo taskInfo = task.getTaskInfo();
        final BeautifierManager manager = BeautifierManager.getInstance();
        manager.addTaskInfoListener(new BeautifierManager.TaskInfoListener() {
            @Override
            public void onTaskCompleted(BeautifierTaskInfo completed) {
                if (completed != taskInfo) {
                    return;
                }
                manager.removeTaskInfoListener(this);
                synchronized (lock) {
                    pendingTasks.remove(future);
                }
                future.set(completed);
            }
        });
        if (task.getCallback() != null) {
            com.google.common.util.concurrent.Futures.addCallback(future, task.getCallback(),
                    com.google.common.util.concurrent.MoreExecutors.directExecutor());
        }
        BeautifySetting setting = BeautifierEditCenter.getInstance().getBeautifySetting();
        manager.runBeautifierTask(new BeautifySetting(setting, true), taskInfo);
        return future;
    }

    public ListenableFuture<BeautifierTaskInfo> apply(@NonNull BeautifierTaskFactory task) {
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> applyStyle(@NonNull BeautifierTaskFactory task) {
        return submit(task);
    }

    /**
     * The current style drawn on a copy of the bitmap (the details dialog's "after" image). The
     * renderer is not rebuilt: the engine stand-in draws no effect, so the copy shows the bitmap as
     * it is. The caller keeps (and may recycle) its input.
     */
    @NonNull
    public static android.graphics.Bitmap applyStyle(@NonNull android.graphics.Bitmap bitmap, boolean useOriginalImage, boolean mutable) {
        return bitmap.copy(bitmap.getConfig() == null ? android.graphics.Bitmap.Config.ARGB_8888 : bitmap.getConfig(), mutable);
    }

    public ListenableFuture<BeautifierTaskInfo> applyLiveEffect(@NonNull BeautifierTaskFactory task) {
        return submit(task);
    }

    public ListenableFuture<BeautifierTaskInfo> runTask(@NonNull BeautifierTaskFactory task) {
        return submit(task);
    }

    /** Fails every task that has not completed yet. */
    public void cancelTasks() {
        List<SettableFuture<BeautifierTaskInfo>> tasks;
        synchronized (lock) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (SettableFuture<BeautifierTaskInfo> task : tasks) {
            task.cancel(false);
        }
    }

    // ---- inputs of the next apply ----

    public MakeupState getMakeupState() {
        synchronized (lock) {
            return makeupState;
        }
    }

    public void setPattern(@Nullable Object pattern) {
        this.pattern = pattern;
    }

    @Nullable
    public Object getPattern() {
        return pattern;
    }

    public void setPalette(@Nullable Object palette) {
        this.palette = palette;
    }

    @Nullable
    public Object getPalette() {
        return palette;
    }

    public void setColors(@Nullable List<?> colors) {
        this.colors = colors == null ? Collections.emptyList() : new ArrayList<>(colors);
    }

    public List<?> getColors() {
        return Collections.unmodifiableList(colors);
    }

    public void setWigColors(@Nullable List<?> colors) {
        this.wigColors = colors == null ? Collections.emptyList() : new ArrayList<>(colors);
    }

    public void setIntensities(@Nullable List<Integer> intensities) {
        this.intensities = intensities == null ? Collections.<Integer>emptyList() : new ArrayList<>(intensities);
    }

    public List<Integer> getIntensities() {
        return Collections.unmodifiableList(intensities);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setAutoMode(boolean autoMode, boolean refresh) {
        this.autoMode = autoMode;
        if (refresh) {
            reloadRequired = true;
        }
    }

    public void setEnabled(BeautyMode mode, boolean enabled) {
        synchronized (lock) {
            if (enabled) {
                disabledModes.remove(mode);
            } else {
                disabledModes.add(mode);
            }
        }
    }

    public boolean isEnabled(BeautyMode mode) {
        synchronized (lock) {
            return !disabledModes.contains(mode);
        }
    }

    public void setModeApplied(BeautyMode mode, boolean applied) {
        synchronized (lock) {
            if (applied) {
                modifiedModes.add(mode);
            } else {
                modifiedModes.remove(mode);
            }
        }
    }

    public void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    public boolean isEffectEnabled() {
        return effectEnabled;
    }

    public void setWigApplied(boolean applied) {
        wigApplied = applied;
    }

    /** The intensity a new wig setting starts with (BackgroundItemState's default). */
    public int getDefaultWigIntensity() {
        return new AbstractMakeupState.BackgroundItemState((AbstractMakeupState.BackgroundItemState) null).getIntensity();
    }

    /**
     * Commits the wig panel's adjustment; true when it changes the image, that is while a wig is
     * worn.
     */
    public boolean commitAdjustment(boolean apply) {
        return wigApplied;
    }

    // ---- the wig panel's inputs ----
    // The wig's model id and the SKUs' wig palettes and colouring that the wig panel sets before an
    // apply, and the snapshot of the wig's placement taken before the user's moves are reset.

    private String wigModelId = "";
    private final java.util.Map<String, String> wigPatternPalettes = new java.util.HashMap<>();
    private final java.util.Map<String, Boolean> wigPatternColored = new java.util.HashMap<>();
    @Nullable
    private com.torletro.youcammakeup.jniproxy.UITransform wigSnapshot;

    /** The id of the wig model the engine loaded for the worn wig; "" while none is loaded. */
    public String getWigModelId() {
        return wigModelId;
    }

    /**
     * Loads the wig models for the panel's session: the engine stand-in holds no wig models, so no
     * model id is known ("").
     */
    public void initWigModels() {
        wigModelId = "";
    }

    /** Starts the session's wig patterns afresh: no SKU's palette or colouring is set yet. */
    public void initWigPatterns() {
        wigPatternPalettes.clear();
        wigPatternColored.clear();
    }

    /** Forgets the snapshot of the wig's placement. */
    public void resetTransform() {
        wigSnapshot = null;
    }

    /** The wig is applied again with the next task. */
    public void prepareWig() {
        reloadRequired = true;
    }

    /** The lipstick is applied afresh with the next task (LipstickPanel, before its apply task). */
    public void prepareUpdate() {
        reloadRequired = true;
    }

    /**
     * Starts the eyebrow panel's session (EyebrowsPanel, off the main thread): the eyebrow pattern
     * maps are the fixed tables of EyebrowFaceHelper and the engine stand-in holds no eyebrow model,
     * so nothing is loaded.
     */
    public void initEyebrow() {
    }

    /**
     * The hair-dye panel starts an apply (PeltaRelPanel.applyEffect). The engine stand-in keeps no
     * hair-dye state of its own, so nothing is reset.
     */
    public void k() {
    }

    /**
     * Whether the hair mask must be detected before the hair dye is drawn (PeltaRelPanel). The
     * engine stand-in keeps no hair mask between tasks; the panel's own detection path
     * (VenusHelper.deepDetectAndGetPeltaRelMaskSingle) is asked for nothing more: false.
     */
    public boolean needsPeltaRelMask() {
        return false;
    }

    /**
     * Called before the face reshaper renders the source for the hair mask (PeltaRelPanel, with
     * false). The engine stand-in keeps no reshape state, so nothing changes.
     */
    public void m(boolean enabled) {
    }

    /**
     * The colour picker's compare ("before") image: the session's first image, as
     * CompareFragment.createCompareBitmap makes it for the edit screen. The state would be drawn by
     * the renderer, which is not rebuilt; the future fails when the session holds no image.
     */
    public ListenableFuture<android.graphics.Bitmap> createCompareBitmap(boolean useOriginalImage, @Nullable MakeupState state) {
        return new futures.FutureConverter.SingleFuture<>(compare.CompareFragment.createCompareBitmap(
                com.torletro.youcammakeup.kernelctrl.status.StatusManager.getInstance().getCurrentSession()));
    }

    public void setWigSnapshot(@Nullable com.torletro.youcammakeup.jniproxy.UITransform snapshot) {
        wigSnapshot = snapshot == null ? null : com.torletro.youcammakeup.jniproxy.UITransform.copyOf(snapshot);
    }

    @Nullable
    public com.torletro.youcammakeup.jniproxy.UITransform getWigSnapshot() {
        return wigSnapshot;
    }

    /** The palette the SKU's wig pattern wears. */
    public void setPatternPalette(String skuId, String paletteId) {
        wigPatternPalettes.put(skuId, paletteId);
    }

    @Nullable
    public String getPatternPalette(String skuId) {
        return wigPatternPalettes.get(skuId);
    }

    /** Whether the SKU's wig pattern is coloured (worn with the palette's colours). */
    public void setPatternColored(String skuId, boolean colored) {
        wigPatternColored.put(skuId, colored);
    }

    public boolean isPatternColored(String skuId) {
        return Boolean.TRUE.equals(wigPatternColored.get(skuId));
    }

    /** The wig state the editor's history buttons read: a worn wig can be reset. */
    public WigInfo getWigInfo() {
        return new WigInfo(wigApplied);
    }

    /**
     * The wig setting the wig panel's inputs make, which the panel stores in its makeup state: the
     * set pattern (its SKU and guid), the palette, the wig colours,
     * the intensity and the mirroring, on the placement of the session's setting. Before the panel
     * sets a pattern, the session's setting (the state the stylist works on). The empty pattern
     * wears no wig, so it gives none: a state's wig setting holds the wig's colour (ShareLookHelper
     * reads it for the saved session).
     */
    @Nullable
    public AbstractMakeupState.BackgroundItemState getWigSetting() {
        final AbstractMakeupState.BackgroundItemState current = getMakeupState().getWigSetting();
        if (!(pattern instanceof SkuUnit.PatternHolder)) {
            return current;
        }
        final SkuUnit.PatternHolder wig = (SkuUnit.PatternHolder) pattern;
        if (TextUtils.isEmpty(wig.getGuid())) {
            return null;
        }
        final String paletteId = palette instanceof SkuUnit.PaletteHolder
                ? ((SkuUnit.PaletteHolder) palette).getGuid() : "";
        @SuppressWarnings("unchecked") final AbstractMakeupState.BackgroundItemState setting = new AbstractMakeupState.BackgroundItemState(
                wig.getMetadata(), wig.getGuid(), paletteId, (List<YMKPrimitiveData.MakeupColor>) wigColors, 0.0F, "",
                current == null || current.getTransform() == null ? new UITransform() : current.getTransform(),
                false, !TextUtils.isEmpty(wig.getGuid()));
        setting.mirrored = mirrored;
        setting.intensity = intensities.isEmpty() ? setting.intensity : intensities.get(0);
        return setting;
    }

    /** The wig panel's warp state: whether a warp is on, and how many warps have finished. */
    public void setWarpState(boolean warped, int count) {
        wigWarped = warped;
        wigWarpCount = count;
    }

    public WarpInfo getWarpInfo() {
        return new WarpInfo(wigWarpCount);
    }

    public static final class WarpInfo {
        private final int count;

        public WarpInfo(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /** The stylist's default apply parameters (a request that names none uses them). */
    public final Params defaultParams = Params.DEFAULT;

    /** Apply parameters of a stylist request; the default set overrides nothing of the state's own values. */
    public static final class Params {
        public static final Params DEFAULT = new Params();

        private Params() {
        }
    }

    public static final class WigInfo {
        private final boolean wig;

        public WigInfo(boolean wig) {
            this.wig = wig;
        }

        public boolean hasWig() {
            return wig;
        }
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }

    public boolean needsReapplyLook() {
        return reloadRequired;
    }

    /** Guids of the patterns already loaded into the engine in this session. */
    public Set<String> getLoadedPatterns() {
        synchronized (lock) {
            return loadedPatterns;
        }
    }

    // ---- face and session data ----

    public OriginalLookMap getOriginalLookMap() {
        return OriginalLookMap.INSTANCE;
    }

    public EyebrowPatternMap getEyebrowPatternMap() {
        return EyebrowPatternMap.INSTANCE;
    }

    /**
     * A copy of the current edit session: the editor sets its makeup state and keeps it in the image state it saves
     * (createGlobalStateInfo), so each history state holds its own.
     */
    public EditSessionHolder getEditSessionHolder() {
        synchronized (lock) {
            EditSessionHolder copy = new EditSessionHolder();
            copy.setEditSettings(editSessionHolder.getEditSettings());
            copy.setEffectSetting(editSessionHolder.getEffectSetting());
            copy.setEnabled(editSessionHolder.getEnabled());
            copy.setFaceData(editSessionHolder.getFaceData());
            return copy;
        }
    }

    /** Starts a new, empty edit session and makes it current. */
    public EditSessionHolder createEditSession() {
        synchronized (lock) {
            editSessionHolder = new EditSessionHolder();
            return editSessionHolder;
        }
    }

    // ---- resetting ----

    /** Forgets every input set for the next apply; cancels nothing. */
    public void reset() {
        synchronized (lock) {
            makeupState = new MakeupState();
            disabledModes.clear();
            modifiedModes.clear();
        }
        pattern = null;
        palette = null;
        colors = Collections.emptyList();
        wigColors = Collections.emptyList();
        intensities = Collections.emptyList();
        intensity = 0;
        modified = false;
        mirrored = false;
        wigApplied = false;
        reloadRequired = false;
    }

    /** Cancels the pending tasks and forgets every input. */
    public void clearEffects() {
        cancelTasks();
        reset();
    }

    public void clearAll() {
        clearEffects();
        synchronized (lock) {
            loadedPatterns.clear();
            editSessionHolder = new EditSessionHolder();
        }
    }

    // ---- session flags of the edit panels (startGlobalSession / applySessionToStylist) ----

    private static volatile boolean globalSession;
    private static volatile boolean applyEnabled;
    private boolean sessionPrepared;
    private boolean sessionStarted;
    private boolean ready;
    private boolean globalMode;
    @Nullable
    private com.torletro.youcammakeup.jniproxy.UITransform lipTransform;
    @Nullable
    private com.torletro.youcammakeup.jniproxy.UITransform blushTransform;

    public static void setGlobalSession(Boolean value) {
        globalSession = Boolean.TRUE.equals(value);
    }

    public static boolean isGlobalSession() {
        return globalSession;
    }

    public static void setApplyEnabled(Boolean value) {
        applyEnabled = Boolean.TRUE.equals(value);
    }

    public static boolean isApplyEnabled() {
        return applyEnabled;
    }

    /** The state the stylist applies from now on (the session's makeup state). */
    public static void setMakeupState(@NonNull MakeupState state) {
        getInstance().initSession(state, getInstance().faceIndex);
    }

    public static void setSession(@NonNull MakeupState state) {
        setMakeupState(state);
    }

    /** Releases the memory the stylist holds (releaseCache). */
    public static void releaseResources() {
        releaseCache();
    }

    public void setSessionPrepared(boolean prepared) {
        sessionPrepared = prepared;
    }

    public boolean isSessionPrepared() {
        return sessionPrepared;
    }

    public void setSessionStarted(boolean started) {
        sessionStarted = started;
    }

    public boolean isSessionStarted() {
        return sessionStarted;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public void setGlobalMode(boolean globalMode) {
        this.globalMode = globalMode;
    }

    public boolean isGlobalMode() {
        return globalMode;
    }

    /**
     * Frees the brushes a room's manual edit left with the stylist when the room closes
     * (EmulationRemovalActivity.releaseResources). The stylist keeps no brush of its own (no file
     * hands it one), so there is nothing to free.
     */
    public void releaseBrushes() {
    }

    /** The wig room's outfit setting: whether the wig is worn as a whole outfit. */
    public static final class OutfitConfig {
        private final boolean outfit;

        public OutfitConfig(boolean outfit) {
            this.outfit = outfit;
        }

        public boolean isOutfit() {
            return outfit;
        }
    }

    /**
     * The outfit setting of the current wig, which keeps the reset button on in the wig mode
     * (EmulationRemovalActivity.updateUndoRedoState). No file gives the stylist one, so none (null).
     */
    @Nullable
    public OutfitConfig getOutfitConfig() {
        return null;
    }

    /** Forgets the inputs of the next apply (reset). */
    public void resetState() {
        reset();
    }

    /** Turns the accessory previews off. */
    public void resetPreviewSetting() {
        hatPreviewEnabled = false;
        eyewearPreviewEnabled = false;
    }

    /** Ends the panel's session: its inputs are forgotten and the session flags cleared. */
    public void clearSession() {
        reset();
        sessionPrepared = false;
        sessionStarted = false;
        ready = false;
    }

    /** The lip / blush transform the engine reported for the edited face; null until one is set. */
    @Nullable
    public com.torletro.youcammakeup.jniproxy.UITransform getLipTransform() {
        return lipTransform;
    }

    public void setLipTransform(@Nullable com.torletro.youcammakeup.jniproxy.UITransform transform) {
        lipTransform = transform;
    }

    @Nullable
    public com.torletro.youcammakeup.jniproxy.UITransform getBlushTransform() {
        return blushTransform;
    }

    public void setBlushTransform(@Nullable com.torletro.youcammakeup.jniproxy.UITransform transform) {
        blushTransform = transform;
    }

    /** Starts the stylist's cache of loaded pattern models empty (app start). */
    public void initModelCacheMap() {
        freeMemory();
    }

    /** Readies the stylist for a new look on a fresh makeup state: its pattern model cache starts empty. */
    public void prepareEngine() {
        freeMemory();
    }

    public void clearEffectCache() {
        freeMemory();
    }

    /** Releases the memory the stylist holds: the loaded patterns must be loaded again. */
    public void freeMemory() {
        synchronized (lock) {
            loadedPatterns.clear();
        }
    }

    // ---- face of the photo ----

    /** The face alignment of the edited face; with refresh the look is applied again. */
    public void setFaceAlignment(@Nullable UIFaceAlignmentData alignment, boolean refresh) {
        faceAlignment = alignment;
        if (refresh) {
            reloadRequired = true;
        }
    }

    @Nullable
    public UIFaceAlignmentData getFaceAlignment() {
        return faceAlignment;
    }

    public void setPose(@Nullable UIPose pose, boolean refresh) {
        this.pose = pose;
        if (refresh) {
            reloadRequired = true;
        }
    }

    @Nullable
    public UIPose getPose() {
        return pose;
    }

    /** The attributes the detector reported for the edited face; null until a face is set. */
    @Nullable private FaceData.FaceAttributes faceAttributes;

    public void setFaceAttributes(@Nullable FaceData.FaceAttributes attributes) {
        faceAttributes = attributes;
    }

    @Nullable
    public FaceData.FaceAttributes getFaceAttributes() {
        return faceAttributes;
    }

    public void setFaceSize(float width, float height) {
        faceWidth = width;
        faceHeight = height;
    }

    public float getFaceWidth() {
        return faceWidth;
    }

    public float getFaceHeight() {
        return faceHeight;
    }

    /** The edited face's shape class (FaceData.FaceAttributes.ShapeInfo). */
    public void setFaceShape(int shape) {
        faceShape = shape;
    }

    public void setFaceRatio(float widthRatio, float heightRatio) {
        faceWidthRatio = widthRatio;
        faceHeightRatio = heightRatio;
    }

    public void setSkinTone(int color) {
        skinToneColor = color;
    }

    public int getSkinTone() {
        return skinToneColor;
    }

    /** Starts the session on the face it edits: the face set before is forgotten until it is set again. */
    public void initFaceData() {
        clearFaceState();
    }

    /** Forgets the face: the next photo's face must be set again. */
    public void clearFaceState() {
        faceAlignment = null;
        pose = null;
        faceWidth = 0;
        faceHeight = 0;
        faceWidthRatio = 0;
        faceHeightRatio = 0;
        faceShape = 0;
        faceAttributes = null;
        skinToneColor = 0;
        faceIndex = -1;
    }

    // ---- editing session of a panel ----

    /** Takes the panel's current state and face again, e.g. after an undo. */
    public void syncSession(@NonNull MakeupState state, int faceIndex) {
        initSession(state, faceIndex);
    }

    /** Starts a panel's session on the state and face it edits. */
    public void initSession(@NonNull MakeupState state, int faceIndex) {
        synchronized (lock) {
            makeupState = state;
        }
        this.faceIndex = faceIndex;
    }

    public int getFaceIndex() {
        return faceIndex;
    }

    // ---- the look ----

    /** Whether the look shows; with refresh it is applied again. */
    public void setLookEnabled(boolean enabled, boolean refresh) {
        lookEnabled = enabled;
        if (refresh) {
            reloadRequired = true;
        }
    }

    public void applyEnabledState(boolean enabled, boolean refresh) {
        setLookEnabled(enabled, refresh);
        setEffectEnabled(enabled);
    }

    public boolean isLookEnabled() {
        return lookEnabled;
    }

    public void setDefaultLook(boolean defaultLook) {
        this.defaultLook = defaultLook;
    }

    public boolean isDefaultLook() {
        return defaultLook;
    }

    /** A look waits to be applied once the photo is ready. */
    public void setLookPending(boolean pending) {
        lookPending = pending;
    }

    public boolean hasPendingLook() {
        return lookPending;
    }

    public void clearPendingLook() {
        lookPending = false;
    }

    /** The pending look was applied: it no longer waits and needs no reapply. */
    public void onLookApplied() {
        lookPending = false;
        reloadRequired = false;
    }

    /** The look is applied again with the next task. */
    public void refreshLook() {
        reloadRequired = true;
    }

    /** Takes the look off: no look waits and the default look shows. */
    public void clearLook() {
        lookPending = false;
        defaultLook = true;
        lookEnabled = true;
    }

    public void resetLook() {
        clearLook();
        reloadRequired = false;
    }

    public void clearEngineCache() {
        freeMemory();
    }

    /** Whether the edit was applied and whether it was saved. */
    public void setEditFlags(boolean applied, boolean saved) {
        editApplied = applied;
        editSaved = saved;
    }

    public boolean isEditApplied() {
        return editApplied;
    }

    public boolean isEditSaved() {
        return editSaved;
    }

    /** Every feature is enabled again. */
    public void resetFeatures() {
        synchronized (lock) {
            disabledModes.clear();
            modifiedModes.clear();
        }
    }

    public void clearWigCache() {
        clearWigThumbCacheFile();
    }

    // ---- accessories (hat, eyewear, earrings, hair band, necklace) ----
    // An accessory panel loads its state's accessory into the stylist's state for the face it edits,
    // sets the preview's flags and drawing data, and reads the accessory back when it applies.

    @Nullable private AccessoryDrawingCtrl.DrawingData hatDrawing, eyewearDrawing, hairBandDrawing, necklaceDrawing, leftEarringDrawing, rightEarringDrawing;
    private final List<SkuMetadata> earringsSkus = new ArrayList<>();
    @Nullable private String selectedHatGuid, selectedEyewearGuid;
    private boolean accessoryNewTag, accessoryApplied, accessoryUpdated, hatPreviewEnabled, eyewearPreviewEnabled;
    private boolean hairBandFlipped, necklaceFlipped, necklaceApplied, hairBandApplied;

    public void updateHat(@NonNull MakeupState state, int faceIndex) {
        getMakeupState().setHatAccessory(state.getHatState() == null ? null : new AbstractMakeupState.HatSetting(state.getHatState()));
        this.faceIndex = faceIndex;
    }

    public void updateEyewear(@NonNull MakeupState state, int faceIndex) {
        getMakeupState().setEyeWearMakeup(state.getEyeWearMakeup() == null ? null : new AbstractMakeupState.EyeWearState(state.getEyeWearMakeup()));
        this.faceIndex = faceIndex;
    }

    public void loadEarrings(@NonNull MakeupState state, int faceIndex) {
        getMakeupState().setCropAccessory(state.getEarringsState() == null ? null : new AbstractMakeupState.CropLayer(state.getEarringsState()));
        this.faceIndex = faceIndex;
    }

    public void loadHairBand(@NonNull MakeupState state, int faceIndex) {
        getMakeupState().setHairBandAccessory(state.getHairBandState() == null ? null : new AbstractMakeupState.HairBandState(state.getHairBandState()));
        this.faceIndex = faceIndex;
    }

    public void loadNecklace(@NonNull MakeupState state, int faceIndex) {
        getMakeupState().setNecklaceMakeup(state.getNecklaceMakeup() == null ? null : new AbstractMakeupState.NecklaceState(state.getNecklaceMakeup()));
        this.faceIndex = faceIndex;
    }

    @Nullable
    public AbstractMakeupState.HatSetting getHatState() {
        return getMakeupState().getHatState();
    }

    @Nullable
    public AbstractMakeupState.EyeWearState getEyewearState() {
        return getMakeupState().getEyeWearMakeup();
    }

    /**
     * Whether the eyewear of the pattern shows: the visibility of the stylist's eyewear state when
     * it holds that pattern; an eyewear the stylist does not hold yet shows.
     */
    public boolean isEyeWearVisible(String patternGuid) {
        AbstractMakeupState.EyeWearState state = getEyewearState();
        return state == null || !android.text.TextUtils.equals(state.getPatternGuid(), patternGuid) || state.isVisible();
    }

    @Nullable
    public AbstractMakeupState.CropLayer getEarringsState() {
        return getMakeupState().getEarringsState();
    }

    @Nullable
    public AbstractMakeupState.NecklaceState getNecklaceState() {
        return getMakeupState().getNecklaceMakeup();
    }

    @Nullable
    public AbstractMakeupState.HairBandState getHairBandState() {
        return getMakeupState().getHairBandState();
    }

    /** After a load: the accessory counts as applied while the stylist's state holds one. */
    public void refreshHat() {
        setModeApplied(BeautyMode.HAT, getHatState() != null);
    }

    public void refreshEyewear() {
        setModeApplied(BeautyMode.EYE_WEAR, getEyewearState() != null);
    }

    public void applyEarrings() {
        setModeApplied(BeautyMode.EARRINGS, getEarringsState() != null);
    }

    public void applyHairBand() {
        setModeApplied(BeautyMode.HAIR_BAND, getHairBandState() != null);
    }

    public void applyNecklace() {
        setModeApplied(BeautyMode.NECKLACE, getNecklaceState() != null);
    }

    public void selectHat(@Nullable String skuGuid, boolean newTag) {
        selectedHatGuid = skuGuid;
        accessoryNewTag = newTag;
    }

    public void selectEyewear(@Nullable String skuGuid, boolean newTag) {
        selectedEyewearGuid = skuGuid;
        accessoryNewTag = newTag;
    }

    public void setAccessoryApplied(boolean applied) {
        accessoryApplied = applied;
    }

    public void setAccessoryUpdated(boolean updated) {
        accessoryUpdated = updated;
    }

    public void setHatPreviewEnabled(boolean enabled) {
        hatPreviewEnabled = enabled;
    }

    public void setEyewearPreviewEnabled(boolean enabled) {
        eyewearPreviewEnabled = enabled;
    }

    /** Flips both earrings of the stylist's state (left flip = flipped, right flip = mirrored). */
    public void setEarringsFlipped(boolean flipped) {
        AbstractMakeupState.CropLayer earrings = getEarringsState();
        if (earrings != null) {
            earrings.flipped = flipped;
            earrings.mirrored = flipped;
        }
    }

    public void setLeftEarringFlipped(String key, boolean flipped) {
        AbstractMakeupState.CropLayer earrings = getEarringsState();
        if (earrings != null) {
            earrings.flipped = flipped;
        }
    }

    public void setRightEarringFlipped(String key, boolean flipped) {
        AbstractMakeupState.CropLayer earrings = getEarringsState();
        if (earrings != null) {
            earrings.mirrored = flipped;
        }
    }

    /**
     * The key the accessory setters take for a SKU: no file tells of another key than the SKU's own
     * guid (the setters don't read it), so the guid; "" for none.
     */
    public static String resolveAccessoryKey(@Nullable String skuGuid) {
        return skuGuid == null ? "" : skuGuid;
    }

    public void setLeftEarringApplied(String key, boolean applied) {
        AbstractMakeupState.CropLayer earrings = getEarringsState();
        if (earrings != null) {
            earrings.setLeft(applied);
        }
    }

    public void setRightEarringApplied(String key, boolean applied) {
        AbstractMakeupState.CropLayer earrings = getEarringsState();
        if (earrings != null) {
            earrings.setRight(applied);
        }
    }

    public void setHairBandFlipped(boolean flipped) {
        hairBandFlipped = flipped;
    }

    public void setNecklaceFlipped(boolean flipped) {
        necklaceFlipped = flipped;
    }

    public void setNecklaceApplied(boolean applied) {
        necklaceApplied = applied;
    }

    public void setHairBandApplied(String key, boolean applied) {
        hairBandApplied = applied;
    }

    public void setEarringsSkus(@Nullable Collection<SkuMetadata> skus) {
        earringsSkus.clear();
        if (skus != null) {
            earringsSkus.addAll(skus);
        }
    }

    public void setHatDrawingData(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        hatDrawing = data;
    }

    public void setEyewearDrawingData(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        eyewearDrawing = data;
    }

    public void setHairBandDrawing(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        hairBandDrawing = data;
    }

    public void setNecklaceDrawing(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        necklaceDrawing = data;
    }

    public void setLeftEarringDrawing(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        leftEarringDrawing = data;
    }

    public void setRightEarringDrawing(@Nullable AccessoryDrawingCtrl.DrawingData data) {
        rightEarringDrawing = data;
    }

    // ---- nested types ----

    /** The motions StatusManager.dispatchMotion hands to its listeners; no caller names one yet. */
    public enum MotionName {
    }

    /** The feature a task edits; it reports its own usage when the task runs. */
    public interface StylistFeature {
        /** A task that edits no single feature. */
        StylistFeature NULL = task -> {
        };

        void logFeatureUsage(BeautifierTaskFactory task);
    }

    /** A feature of one beauty mode and, where it has several, one of its sub-types. */
    public static class Feature implements StylistFeature {
        public final BeautyMode beautyMode;
        @Nullable public final ItemSubType itemSubType;

        public Feature(BeautyMode beautyMode, @Nullable ItemSubType itemSubType) {
            this.beautyMode = beautyMode;
            this.itemSubType = itemSubType;
        }

        public EventFeature getEventFeature() {
            return com.pf.ymk.model.YMKFeatures.resolveEventFeature(beautyMode, itemSubType);
        }

        @Override
        public void logFeatureUsage(BeautifierTaskFactory task) {
            task.usedFeatures.add(getEventFeature());
        }
    }

    /** A feature whose task renders a whole stage of the pipeline (a reshape or an accessory). */
    public static class StylistStage extends Feature {
        public static final StylistStage NULL = new StylistStage(BeautyMode.UNDEFINED, null) {
            @Override
            public void logFeatureUsage(BeautifierTaskFactory task) {
            }
        };

        public StylistStage(BeautyMode beautyMode, @Nullable ItemSubType itemSubType) {
            super(beautyMode, itemSubType);
        }
    }

    private static final class LogCallback implements FutureCallback<BeautifierTaskInfo> {
        private final String name;

        LogCallback(String name) {
            this.name = name;
        }

        @Override
        public void onSuccess(BeautifierTaskInfo result) {
            Log.debug(TAG, name + " task done");
        }

        @Override
        public void onFailure(@NonNull Throwable t) {
            Log.debug(TAG, name + " task failed: " + t);
        }
    }

    /**
     * One apply: the makeup state to show, the beautifier's task info, the feature it edits, the
     * callback to tell and how the busy indicator shows while it runs.
     */
    public static class BeautifierTaskFactory {
        public final MakeupState makeupState;
        public final BeautifierTaskInfo taskInfo;
        public final StylistFeature feature;
        @Nullable public final FutureCallback<BeautifierTaskInfo> callback;
        public final boolean showBusyIndicator;
        public final int busyTextResId;
        public final boolean previewOnly;
        /** True when the apply also updates the saved state. */
        public final boolean updateState;
        /** True when the panel's parameters changed since the last apply. */
        public final boolean parametersChanged;
        /** True when a finger left the screen (the last step of a drag). */
        public final boolean anyFingerUp;
        /** True when run the task without waiting on the caller. */
        public final boolean async;
        /** True when save the state after the apply. */
        public final boolean saveState;
        /** True when a new item was just selected. */
        public final boolean newSelected;
        /** True when the image has no detected face. */
        public final boolean noFace;
        /** The apply parameters the request was built with. */
        public final Params params;
        /** True when the apply runs even if nothing changed. */
        public final boolean forceUpdate;
        /** True when the busy indicator may be dismissed by the user. */
        public final boolean dismissable;
        /** Event features whose usage the task's feature logged. */
        public final Set<EventFeature> usedFeatures = new LinkedHashSet<>();

        protected BeautifierTaskFactory(Builder<?> builder) {
            this.makeupState = builder.makeupState;
            this.taskInfo = builder.taskInfo;
            this.feature = builder.feature;
            this.callback = builder.callback;
            this.showBusyIndicator = builder.showBusyIndicator;
            this.busyTextResId = builder.busyTextResId;
            this.previewOnly = builder.previewOnly;
            this.updateState = builder.updateState;
            this.parametersChanged = builder.parametersChanged;
            this.anyFingerUp = builder.anyFingerUp;
            this.async = builder.async;
            this.saveState = builder.saveState;
            this.newSelected = builder.newSelected;
            this.noFace = builder.noFace;
            this.params = builder.params;
            this.forceUpdate = builder.forceUpdate;
            this.dismissable = builder.dismissable;
        }

        public MakeupState getMakeupState() {
            return makeupState;
        }

        public BeautifierTaskInfo getTaskInfo() {
            return taskInfo;
        }

        public StylistFeature getFeature() {
            return feature;
        }

        @Nullable
        public FutureCallback<BeautifierTaskInfo> getCallback() {
            return callback;
        }

        /** Collects the parts of a task; the setters have the names the panels use. */
        @SuppressWarnings("unchecked")
        public abstract static class Builder<B extends Builder<B>> {
            final MakeupState makeupState;
            final BeautifierTaskInfo taskInfo;
            StylistFeature feature = StylistFeature.NULL;
            FutureCallback<BeautifierTaskInfo> callback;
            boolean showBusyIndicator;
            int busyTextResId;
            boolean previewOnly;
            boolean updateState;
            boolean parametersChanged;
            boolean anyFingerUp;
            boolean async;
            boolean saveState;
            boolean newSelected;
            boolean noFace;
            Params params = Params.DEFAULT;
            boolean forceUpdate;
            boolean dismissable;

            protected Builder(@NonNull MakeupState makeupState, @NonNull BeautifierTaskInfo taskInfo) {
                this.makeupState = makeupState;
                this.taskInfo = taskInfo;
            }

            public B setFeature(@Nullable StylistFeature feature) {
                this.feature = feature == null ? StylistFeature.NULL : feature;
                return (B) this;
            }

            public B feature(@Nullable StylistFeature feature) {
                return setFeature(feature);
            }

            public B stage(@Nullable StylistFeature feature) {
                return setFeature(feature);
            }

            public B setCallback(@Nullable FutureCallback<BeautifierTaskInfo> callback) {
                this.callback = callback;
                return (B) this;
            }

            public B setListener(@Nullable FutureCallback<BeautifierTaskInfo> callback) {
                return setCallback(callback);
            }

            public B setPreviewListener(@Nullable FutureCallback<BeautifierTaskInfo> callback) {
                return setCallback(callback);
            }

            public B setBusyIndicator(boolean show) {
                this.showBusyIndicator = show;
                return (B) this;
            }

            /** A hidden busy indicator is the opposite of a shown one. */
            public B setHideBusy(boolean hide) {
                return setBusyIndicator(!hide);
            }

            public B setLoadingText(int resId) {
                this.busyTextResId = resId;
                return (B) this;
            }

            public B setBusyText(int resId) {
                return setLoadingText(resId);
            }

            public B setTitleRes(int resId) {
                return setLoadingText(resId);
            }

            public B setPreviewOnly(boolean previewOnly) {
                this.previewOnly = previewOnly;
                return (B) this;
            }

            public B setUpdateState(boolean updateState) {
                this.updateState = updateState;
                return (B) this;
            }

            public B setParametersChanged(boolean parametersChanged) {
                this.parametersChanged = parametersChanged;
                return (B) this;
            }

            public B setAnyFingerUp(boolean anyFingerUp) {
                this.anyFingerUp = anyFingerUp;
                return (B) this;
            }

            public B setAsync(boolean async) {
                this.async = async;
                return (B) this;
            }

            public B setSaveState(boolean saveState) {
                this.saveState = saveState;
                return (B) this;
            }

            public B setNewSelected(boolean newSelected) {
                this.newSelected = newSelected;
                return (B) this;
            }

            public B setNoFace(boolean noFace) {
                this.noFace = noFace;
                return (B) this;
            }

            public B setParams(@Nullable Params params) {
                this.params = params == null ? Params.DEFAULT : params;
                return (B) this;
            }

            public B setForceUpdate(boolean forceUpdate) {
                this.forceUpdate = forceUpdate;
                return (B) this;
            }

            public B setDismissable(boolean dismissable) {
                this.dismissable = dismissable;
                return (B) this;
            }
        }

        /** Builds a plain task. */
        public static class ApplyEffectTask extends Builder<ApplyEffectTask> {
            public ApplyEffectTask(@NonNull MakeupState makeupState, @NonNull BeautifierTaskInfo taskInfo) {
                super(makeupState, taskInfo);
            }

            public BeautifierTaskFactory build() {
                return new BeautifierTaskFactory(this);
            }
        }
    }

    /** A task that a panel requests for its feature. */
    public static class StylistRequest extends BeautifierTaskFactory {
        protected StylistRequest(Builder<?> builder) {
            super(builder);
        }

        public static class StylistRequestBuilder extends Builder<StylistRequestBuilder> {
            public StylistRequestBuilder(@NonNull MakeupState makeupState, @NonNull BeautifierTaskInfo taskInfo) {
                super(makeupState, taskInfo);
            }

            public StylistRequest build() {
                return new StylistRequest(this);
            }
        }
    }

    /** A task that applies a whole style (a look). */
    public static class StylistStyle extends BeautifierTaskFactory {
        protected StylistStyle(Builder<?> builder) {
            super(builder);
        }

        public static class StyleBuilder extends Builder<StyleBuilder> {
            public StyleBuilder(@NonNull MakeupState makeupState, @NonNull BeautifierTaskInfo taskInfo) {
                super(makeupState, taskInfo);
            }

            public StylistStyle build() {
                return new StylistStyle(this);
            }
        }
    }
}
