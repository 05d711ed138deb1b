/*
 * Drives the live-camera eyebrow panel: pattern and palette lists, an intensity bar, a definition
 * bar and a color picker for customised palettes. Selections and slider moves update the per-mode
 * intensity/shape map and currentParams, and runSkuDownload then builds an eyebrow effect from
 * them and submits it to the camera controller. Pattern changes go through applyPatternOrPalette,
 * which loads masks on the database scheduler and fills the bars either from the mask or from
 * stored per-channel options. The color picker's action object reads and writes customised
 * palettes through ColorPaletteHolder and PanelDataCenter, and re-applies states through
 * applyEffectAsync. onActivityCreated must build the seek bars before the color picker, because
 * the picker is bound to them.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.ProgressMapper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.JsonObject;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ImageFilterConfig;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;
import io.reactivex.internal.functions.Functions;
import app.multilayer.DatabaseHelper;
import futures.FutureUtils;
import futures.TaskCallback;
import com.pf.common.rx.ErrorHandler;
import handlers.Tasks;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;
import pattern.palette.db.PatternPaletteInfo;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import threading.ThreadChecks;
import app.eyebrow.EyeBrowTrialHelper;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The beauty mode is fixed to EYE_BROW. The fields below are read on the main thread and also by
 * runSkuDownload, which asserts it runs on a worker thread.
 */
public class LiveEyebrowPanel extends BaseCameraPatternPalettePanel {

    /**
     * Intensity slider. Its progress becomes the makeup color's intensity in runSkuDownload and
     * the first half of the THREE_D pair.
     */
    public SeekBarUnit colorBar;

    /**
     * Definition slider. Its progress goes straight into the filter's definition and is the second
     * half of the THREE_D pair, so definition values share the bar's units.
     */
    public SeekBarUnit shapeBar;

    /**
     * Created in setupColorPicker and bound to both bars, so it is null until onActivityCreated
     * has run.
     */
    public ColorPickerUnit colorPicker;

    /**
     * Geometry used for the next effect. setEyebrowValues and the picker actions replace the
     * object, while resolveMakeupStateIntoMap mutates it in place.
     */
    public EyebrowParams currentParams;

    /**
     * Returned by getDefaultSkuState. The seek bars call its onUserAdjust when tracking stops.
     */
    public SkuPanel.SkuListener skuListener;

    /**
     * Intensity/shape pair per pattern mode. It starts empty, and in this class only
     * resolveMakeupStateIntoMap adds an entry (THREE_D). putPatternValue only overwrites existing
     * keys, so slider moves made before the map is seeded are not recorded.
     */
    public final Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternValuePair> patternValues;

    public LiveEyebrowPanel() {
        // Starts from the ORIGINAL eyebrow mode's geometry, so runSkuDownload has values before
        // any mask or stored state is loaded.
        YMKPrimitiveData.EyebrowMode mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
        currentParams = new EyebrowParams(mode.getDefinition(), mode.getCurvature(), mode.getThickness(),
                mode.getPositionX(), mode.getPositionY(), mode.getHeadLocation(), mode.getTailLocation());
        skuListener = new EyebrowPanelListener(this);
        patternValues = new EnumMap<>(EyebrowsPanel.PatternMode.class);
    }

    /**
     * Each slider handles user-driven progress by storing a new THREE_D pair (its own value plus
     * the other bar's current progress) and queuing runSkuDownload. Progress reported with
     * fromUser false changes nothing here.
     */
    private void setupSeekBars() {
        (colorBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            // Delegates to the panel's runSkuDownload, which reads both bars and currentParams to
            // build the effect.
            private ListenableFuture applyEffect() {
                return LiveEyebrowPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isDragging) {
                if (fromUser) {
                    putPatternValue(getPatternValues(LiveEyebrowPanel.this), EyebrowsPanel.PatternMode.THREE_D, progress,
                            getShapeBar(LiveEyebrowPanel.this).getProgress());
                    // The task is handed to the ApplyEffectCtrl executor instead of running here.
                    // runSkuDownload is marked @WorkerThread and asserts it.
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffect());
                    LiveEyebrowPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public void onStopTracking() {
                // Tells the sku listener that the user adjusted the look once tracking stops,
                // rather than on every progress step.
                LiveEyebrowPanel.this.getDefaultSkuState().onUserAdjust();
            }
        }).setTitle(R.string.beautifier_color);

        (shapeBar = new SeekBarUnit.SeekBarUnit2(getView()) {
            private ListenableFuture applyEffect() {
                return LiveEyebrowPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean isDragging) {
                if (fromUser) {
                    // The new progress is the shape half, and the intensity half is read from
                    // colorBar so the pair stays consistent. Example: color bar at 60 with shape
                    // dragged to 40 stores (60, 40).
                    putPatternValue(getPatternValues(LiveEyebrowPanel.this), EyebrowsPanel.PatternMode.THREE_D,
                            getColorBar(LiveEyebrowPanel.this).getProgress(), progress);
                    ListenableFutureTask task = ListenableFutureTask.create(() -> applyEffect());
                    LiveEyebrowPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public void onStopTracking() {
                LiveEyebrowPanel.this.getDefaultSkuState().onUserAdjust();
            }
        }).setTitle(R.string.beautifier_shape);

        // The compact slider layout collapses both bars together.
        if (featureflags.FeatureFlags.Slider.isCompact()) {
            colorBar.collapseLayout();
            shapeBar.collapseLayout();
        }
    }

    /**
     * The whole result is skuPanel.isBusy(); the name says nothing more than that.
     */
    private boolean canApplyEyebrows() {
        return skuPanel.isBusy();
    }

    /**
     * Handles the NONE pattern: it selects that position, drops the palette selection, removes the
     * eyebrow effect, clears the sku panel's pattern, and disables the picker's apply through
     * onPanelReady2.
     */
    private void applyPatternChangeInternal(int position) {
        patternAdapter.selectPosition(position);
        paletteAdapter.clearSelection();
        updateExclusiveButtons();
        clearEffect();
        skuPanel.clearPattern();
        onPanelReady2();
    }

    @WorkerThread
    public static void enterEyebrowMode(LiveCamController controller) {
        LiveSettingCtrl settings = LiveSettingCtrl.getInstance();
        BeautyMode mode = BeautyMode.EYE_BROW;
        settings.removeMode(mode);
        CameraBasePanel.applyBeautyMode(controller, mode, false);
    }

    /**
     * For a 3D texture the picker's apply is enabled, and it gets curvature, thickness, head and
     * tail converted with ProgressMapper.toProgress, plus the raw shape-bar progress, since
     * definition is already in bar units. For any other texture apply is disabled and only the
     * definition is passed. A pattern must be selected.
     */
    private void updateColorPicker() {
        boolean itemSupported = skuPanel.getSelectedPattern().getPattern().getTextureSupportedMode().is3D();
        colorPicker.setApplyEnabled(itemSupported);
        int shapeValue = shapeBar.getProgress();
        if (itemSupported) {
            int curvatureValue = ProgressMapper.toProgress(currentParams.curvature);
            int thicknessValue = ProgressMapper.toProgress(currentParams.thickness);
            int headValue = ProgressMapper.toProgress(currentParams.headLocation);
            int tailValue = ProgressMapper.toProgress(currentParams.tailLocation);
            colorPicker.setAdjuster(curvatureValue, thicknessValue, shapeValue, headValue, tailValue);
        } else {
            colorPicker.setDefinition(shapeValue);
        }
    }

    public static void putPatternValue(Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternValuePair> patternValues,
            EyebrowsPanel.PatternMode mode, int intensity, int shape) {
        // With an empty map, or a mode not yet seeded, the call does nothing.
        if (patternValues.containsKey(mode)) {
            patternValues.put(mode, new EyebrowsPanel.PatternValuePair(intensity, shape));
        }
    }

    /**
     * The preview is only shown on a CameraCtrl, for non-subscribers, outside China builds and
     * stores, and only while skuPanel.isBusy() is true. limitTimes is 0 on the palette re-tap path
     * and CloudExportHelper.getEyebrowStatus() after an effect is applied.
     */
    private void showPurchasePreview(int limitTimes) {
        if (cameraController instanceof CameraCtrl && !IAPInfo.getInstance().isSubscribed() && !PackageUtils.isChinaBuild()
                && !StoreProvider.CURRENT.isChina() && skuPanel.isBusy()) {
            IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
            previewInfo.type = "Eyebrow";
            previewInfo.sourceType = "livecam_eyebrow_panel";
            previewInfo.backAction = "hide";
            previewInfo.limit_times = limitTimes;
            ((CameraCtrl) cameraController).updatePreviewInfo(previewInfo);
        }
    }

    /**
     * Accessors used by inner classes.
     */
    public static void callShowPurchasePreview(LiveEyebrowPanel panel, int limitTimes) {
        panel.showPurchasePreview(limitTimes);
    }

    public static void invokeReset(LiveEyebrowPanel panel) {
        panel.resetCamera();
    }

    public static CameraViewBase getCameraCtrl(LiveEyebrowPanel panel) {
        return panel.cameraController;
    }

    public static Map getPatternValues(LiveEyebrowPanel panel) {
        return panel.patternValues;
    }

    public static void applyPatternChange(LiveEyebrowPanel panel, int position) {
        panel.applyPatternChangeInternal(position);
    }

    public static CameraViewBase getCameraCtrlForCheck(LiveEyebrowPanel panel) {
        return panel.cameraController;
    }

    public static CameraViewBase getCameraCtrlForCast(LiveEyebrowPanel panel) {
        return panel.cameraController;
    }

    public static SeekBarUnit getShapeBar(LiveEyebrowPanel panel) {
        return panel.shapeBar;
    }

    public static EyebrowParams getCurrentParams(LiveEyebrowPanel panel) {
        return panel.currentParams;
    }

    public static EyebrowParams setCurrentParams(LiveEyebrowPanel panel, EyebrowParams params) {
        panel.currentParams = params;
        return params;
    }

    public static ColorPickerUnit getColorPicker(LiveEyebrowPanel panel) {
        return panel.colorPicker;
    }

    public static SeekBarUnit getColorBar(LiveEyebrowPanel panel) {
        return panel.colorBar;
    }

    public static void applyMakeupStateToUi(LiveEyebrowPanel panel, AbstractMakeupState.EyebrowState state) {
        panel.applyMakeupState(state);
    }

    /**
     * Falls back to the THREE_D pair. When neither key is present it returns null, which
     * applyPatternOrPalette treats as a reason to use ORIGINAL values.
     */
    public static EyebrowsPanel.PatternValuePair getPatternValue(
            Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternValuePair> patternValues, EyebrowsPanel.PatternMode mode) {
        if (patternValues.containsKey(mode)) {
            return patternValues.get(mode);
        }
        return patternValues.get(EyebrowsPanel.PatternMode.THREE_D);
    }

    /**
     * Builds the live color picker with an action object that reads and writes customised
     * palettes, then binds it to the two bars. It must run after setupSeekBars because shapeBar
     * and colorBar are passed in here.
     */
    private void setupColorPicker() {
        (colorPicker = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // Layer state recorded by previewReset before a cached state is applied, and
            // re-applied by undo. It stays null until previewReset finds a cached state.
            public AbstractMakeupState.EyebrowState pendingState;

            // Runs after a successful save. It refreshes the preview (setMakeupColors ignores the
            // list) and drops the cached palette for this palette/pattern pair from
            // ColorPaletteHolder.
            private void commitColors(List makeupColors, SkuUnit.PaletteHolder paletteHolder,
                    SkuUnit.PatternHolder patternHolder) {
                setMakeupColors(makeupColors);
                ColorPaletteHolder.getInstance().removePalette(paletteHolder.getGuid(), patternHolder.getGuid());
            }

            private CompletableSource saveColorsCompletable(ColorPaletteHolder.Palette palette) {
                return PanelDataCenter.updatePaletteColorsAsync(palette.getMajorId(), palette.getMinorId(),
                        PanelDataCenter.toColorIntegers(palette.getColors()));
            }

            // Each cached palette under the palette guid becomes one save completable, and
            // flatMapCompletable finishes when all of them finish. An empty list completes at
            // once.
            private CompletableSource loadColorsAsync(SkuUnit.PaletteHolder paletteHolder) {
                return Observable.fromIterable(ColorPaletteHolder.getInstance().listPalettes(paletteHolder.getGuid()))
                        .flatMapCompletable(palette -> saveColorsCompletable(palette));
            }

            private void removeColors(SkuUnit.PaletteHolder paletteHolder) {
                ColorPaletteHolder.getInstance().removeMajor(paletteHolder.getGuid());
            }

            // Rebuilds a MakeupState from the customised palette cached for the selected palette
            // and pattern, so both adapters need a selection. With nothing cached it returns a
            // bare MakeupState. With cached colors it fills the eyebrow layer with those colors,
            // the first color's intensity and the cached curvature, thickness, definition, head
            // and tail; position is not taken from the options.
            public MakeupState resolveState() {
                YMKPrimitiveData.Palette paletteType = LiveEyebrowPanel.this.paletteAdapter.getSelectedItem()
                        .getPaletteHolder().getPalette();
                YMKPrimitiveData.Pattern pattern = LiveEyebrowPanel.this.patternAdapter.getSelectedItem()
                        .getPattern().getPattern();
                ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().peekPalette(paletteType.getGuid(),
                        pattern.getGuid());
                if (palette == null) {
                    return new MakeupState();
                }

                MakeupState makeupState = MakeupStateFactory.createMakeupState();
                PatternPaletteInfo.Options options = palette.getType();
                List<YMKPrimitiveData.MakeupColor> paletteColors = ColorPaletteHolder.getInstance()
                        .getMakeupColors(paletteType.getGuid(), pattern.getGuid());
                if (!CollectionUtils.isCollectionEmpty(paletteColors)) {
                    AbstractMakeupState.EyebrowState state = makeupState.getEyebrowState();
                    state.setColors(paletteColors);
                    // Example: cached colors with intensities 70 and 50 give a layer intensity of
                    // 70.
                    state.setIntensity(paletteColors.get(0).getIntensity());
                    state.setCurvature(options.getCurvature());
                    state.setThickness(options.getThickness());
                    state.setDefinition(options.getDefinition());
                    state.setHeadLocation(options.getHeadLocation());
                    state.setTailLocation(options.getTailLocation());
                    makeupState.setEyebrowState(state);
                }
                return makeupState;
            }

            // The state's ids and geometry go through an EffectConfig into
            // PanelDataCenter.toFilterConfig to form the payload, while the given colors are set
            // on the effect directly.
            public final ApplyEffectCtrl.EffectBuilder buildApplyEffect(AbstractMakeupState.EyebrowState eyebrowState,
                    List paletteColors) {
                ApplyEffectCtrl.EffectConfig afterState = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                        .setBeautyMode(LiveEyebrowPanel.this.getBeautyMode())
                        .setPaletteId(eyebrowState.getPaletteId())
                        .setPatternId(eyebrowState.getPatternId())
                        .setCurvature(eyebrowState.getCurvature())
                        .setDefinition(eyebrowState.getDefinition())
                        .setThickness(eyebrowState.getThickness())
                        .setPositionX(eyebrowState.getPositionX())
                        .setPositionY(eyebrowState.getPositionY())
                        .setHeadLocation(eyebrowState.getHeadLocation())
                        .setTailLocation(eyebrowState.getTailLocation())
                        .build();
                return getCameraCtrl(LiveEyebrowPanel.this).getApplyEffectCtrl().createEffect(LiveEyebrowPanel.this.getBeautyMode())
                        .setPatternId(eyebrowState.getPatternId())
                        .setPaletteId(eyebrowState.getPaletteId())
                        .setColors(paletteColors)
                        .setPayload(PanelDataCenter.toFilterConfig(afterState));
            }

            // Empty colors complete at once with no change. Otherwise the shape bar and
            // currentParams take the state's definition, curvature and thickness, while position,
            // head and tail are kept from the current params. The picker then gets the state's
            // colors, the save runs, and on the main thread commitColors drops the cache entry.
            public final CompletableSource applyColorsAndSave(List makeupColors, AbstractMakeupState.EyebrowState eyebrowState,
                    SkuUnit.PaletteHolder paletteHolder, SkuUnit.PatternHolder patternHolder) {
                if (!CollectionUtils.isCollectionEmpty(makeupColors)) {
                    getShapeBar(LiveEyebrowPanel.this).setProgress(eyebrowState.getDefinition());
                    setCurrentParams(LiveEyebrowPanel.this,
                            new EyebrowParams(eyebrowState.getDefinition(), eyebrowState.getCurvature(),
                                    eyebrowState.getThickness(), getCurrentParams(LiveEyebrowPanel.this).positionX,
                                    getCurrentParams(LiveEyebrowPanel.this).positionY,
                                    getCurrentParams(LiveEyebrowPanel.this).headLocation,
                                    getCurrentParams(LiveEyebrowPanel.this).tailLocation));
                    LiveEyebrowPanel.this.onMakeupColorsChanged(eyebrowState.getColors());
                    // buildSaveCompletable makes its UI updates during this call, before the save
                    // is subscribed. commitColors runs only if the save completes.
                    return buildSaveCompletable().observeOn(AndroidSchedulers.mainThread())
                            .andThen(Completable.fromAction(() -> commitColors(makeupColors, paletteHolder, patternHolder)));
                }
                return Completable.complete();
            }

            // The color bar takes the intensity of the picker's selected color, so the picker
            // needs colors and a valid selected index. A selected palette item is redrawn with the
            // picker's colors. The returned save uses the selected palette and pattern with the
            // live settings version, so both adapters need a selection when this is called.
            public Completable buildSaveCompletable() {
                getColorBar(LiveEyebrowPanel.this).setProgressValue(getColorPicker(LiveEyebrowPanel.this)
                        .getColors().get(getColorPicker(LiveEyebrowPanel.this).getSelectedIndex()).getIntensity());
                if (LiveEyebrowPanel.this.paletteAdapter.hasSelection()) {
                    LiveEyebrowPanel.this.paletteAdapter.invalidateItem(LiveEyebrowPanel.this.paletteAdapter.getSelectedPosition());
                    LiveEyebrowPanel.this.paletteAdapter.getSelectedItem()
                            .setColors(getColorPicker(LiveEyebrowPanel.this).getColors());
                    LiveEyebrowPanel.this.paletteAdapter.refreshItem(LiveEyebrowPanel.this.paletteAdapter.getSelectedPosition());
                }
                return PanelDataCenter.saveMakeupColorsCompletable(
                        LiveEyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder().getPalette(),
                        LiveEyebrowPanel.this.patternAdapter.getSelectedItem().getPattern().getPattern(),
                        LiveSettingCtrl.getInstance().getVersion(), LiveEyebrowPanel.this.getBeautyMode());
            }

            // Goes back to the cached customised state. The palette's picked record is dropped
            // first, then the colors are applied and saved, then every cached palette is written.
            // The cache entries are dropped only after success.
            @Override
            public void resetAdjustment() {
                // Nothing happens when no customised state is cached or when it has no colors.
                AbstractMakeupState.EyebrowState eyebrowState = resolveState().getEyebrowState();
                if (eyebrowState != null && !CollectionUtils.isCollectionEmpty(eyebrowState.getColors())) {
                    SkuUnit.PaletteHolder paletteHolder = LiveEyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder();
                    SkuUnit.PatternHolder patternHolder = LiveEyebrowPanel.this.patternAdapter.getSelectedItem().getPattern();
                    List modifiedPaletteList = eyebrowState.getColors();
                    // Closed in doFinally, so the busy indicator ends on success and on error
                    // alike. Errors go to ErrorHandler.DEFAULT.
                    BusyIndicator busy = LiveEyebrowPanel.this.getExclusiveUnit();
                    ColorSelectionCache.getInstance().removeItem(paletteHolder.getSkuGuid(), paletteHolder.getGuid());
                    // Completable.defer delays applyColorsAndSave, with its UI changes, until
                    // subscription. The palette writes likewise start only after that step
                    // completes.
                    LiveEyebrowPanel.this.addDisposable(Completable
                            .defer(() -> applyColorsAndSave(modifiedPaletteList, eyebrowState, paletteHolder, patternHolder))
                            .andThen(Completable.defer(() -> loadColorsAsync(paletteHolder)))
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(busy::close)
                            .subscribe(() -> removeColors(paletteHolder), ErrorHandler.DEFAULT));
                }
            }

            // Both the pattern and palette ids of the current layer must be non-empty; otherwise
            // it completes without touching the shape bar. The new definition is written to the
            // bar as well as to the saved options, so the UI matches what is stored.
            @Override
            public Completable clickSwatch(int shapeValue) {
                AbstractMakeupState.EyebrowState state = MakeupStateFactory.createEyebrow();
                if (!TextUtils.isEmpty(state.getPatternId()) && !TextUtils.isEmpty(state.getPaletteId())) {
                    getShapeBar(LiveEyebrowPanel.this).setProgressValue(shapeValue);
                    state.setDefinition(shapeValue);
                    return PanelDataCenter.savePatternOptionsAsync(state.getPatternId(), state.getPaletteId(), optionsOf(state));
                }
                return Completable.complete();
            }

            // The list is not used; only updatePreview is called.
            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> makeupColors) {
                LiveEyebrowPanel.this.updatePreview();
            }

            // Restores the state recorded by previewReset. Without one there is nothing to undo.
            @Override
            public void undo() {
                AbstractMakeupState.EyebrowState state = pendingState;
                if (state != null) {
                    LiveEyebrowPanel.this.trackApplyFuture(applyStateAsync(state));
                }
            }

            @Override
            public void refresh() {
                LiveEyebrowPanel.this.paletteAdapter.refreshItems();
            }

            // Curvature, thickness, head and tail arrive as progress and are converted with
            // ProgressMapper.toValue, while definition is used as is. currentParams is replaced
            // with its positions kept, the same values are copied into the layer, and the options
            // are saved for its pattern/palette pair. Empty ids make it a no-op.
            @Override
            public Completable applyColorAdjustment(int curvatureProgress, int thicknessProgress, int definition,
                    int headProgress, int tailProgress) {
                AbstractMakeupState.EyebrowState state = MakeupStateFactory.createEyebrow();
                if (!TextUtils.isEmpty(state.getPatternId()) && !TextUtils.isEmpty(state.getPaletteId())) {
                    getShapeBar(LiveEyebrowPanel.this).setProgressValue(definition);
                    setCurrentParams(LiveEyebrowPanel.this,
                            new EyebrowParams(definition, ProgressMapper.toValue(curvatureProgress),
                                    ProgressMapper.toValue(thicknessProgress),
                                    getCurrentParams(LiveEyebrowPanel.this).positionX,
                                    getCurrentParams(LiveEyebrowPanel.this).positionY,
                                    ProgressMapper.toValue(headProgress), ProgressMapper.toValue(tailProgress)));
                    state.setDefinition(getCurrentParams(LiveEyebrowPanel.this).definition);
                    state.setCurvature(getCurrentParams(LiveEyebrowPanel.this).curvature);
                    state.setThickness(getCurrentParams(LiveEyebrowPanel.this).thickness);
                    state.setHeadLocation(getCurrentParams(LiveEyebrowPanel.this).headLocation);
                    state.setTailLocation(getCurrentParams(LiveEyebrowPanel.this).tailLocation);
                    return PanelDataCenter.savePatternOptionsAsync(state.getPatternId(), state.getPaletteId(), optionsOf(state));
                }
                return Completable.complete();
            }

            @Override
            public Completable revertPreview() {
                // Requires a selected palette.
                SkuUnit.ItemHolder paletteHandle = LiveEyebrowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder();
                // The palette is recorded as picked again (resetAdjustment dropped it) before it
                // is saved again.
                ColorSelectionCache.getInstance().addItem(paletteHandle.getSkuGuid(), paletteHandle.getGuid());
                // Returns the same save as buildSaveCompletable, whose UI updates happen at this
                // call.
                return buildSaveCompletable();
            }

            @Override
            public Completable finishPreview() {
                // fromAction defers saveSettings until the returned completable is subscribed.
                return Completable.fromAction(this::saveSettings);
            }

            @Override
            public Completable beginPreview() {
                // previewReset likewise runs only on subscription.
                return Completable.fromRunnable(this::previewReset);
            }

            // The current eyebrow layer is stored as pendingState before the customised state is
            // applied, so undo can return to it. When resolveState yields no eyebrow state,
            // nothing is recorded.
            public void previewReset() {
                AbstractMakeupState.EyebrowState state = resolveState().getEyebrowState();
                if (state != null) {
                    pendingState = MakeupStateFactory.createEyebrow();
                    LiveEyebrowPanel.this.trackApplyFuture(applyStateAsync(state));
                }
            }

            @Override
            public void showSwatches() {
                LiveEyebrowPanel.this.startColorPickerFlow();
            }

            // Stores the current layer as a customised palette unless one already exists for the
            // palette/pattern pair. The base colors come from the palette cached under the palette
            // id alone when it has the same number of colors, and otherwise from the layer. Each
            // color is rebuilt with the layer's intensity. Example: a 2-color layer at intensity
            // 60 with a cached 2-color palette gives the cached colors, each set to 60; a cached
            // 3-color palette would be ignored.
            public void saveSettings() {
                AbstractMakeupState.EyebrowState state = MakeupStateFactory.createEyebrow();
                if (ColorPaletteHolder.getInstance().hasPalette(state.getPaletteId(), state.getPatternId())) {
                    return;
                }

                ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().getPalette(state.getPaletteId());
                ImmutableList.Builder builder = ImmutableList.builder();
                List<YMKPrimitiveData.MakeupColor> adjustedColors;
                if (palette != null && palette.getColors().size() == state.getColors().size()) {
                    adjustedColors = palette.getColors();
                } else {
                    adjustedColors = state.getColors();
                }
                for (int index = 0; index < adjustedColors.size(); index++) {
                    YMKPrimitiveData.MakeupColor makeupColor = new YMKPrimitiveData.MakeupColor(adjustedColors.get(index));
                    makeupColor.setIntensity(state.getIntensity());
                    builder.add(makeupColor);
                }

                ColorPaletteHolder.Palette newPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                        .setBeautyMode(LiveEyebrowPanel.this.getBeautyMode())
                        .setMajorId(state.getPaletteId())
                        .setMinorId(state.getPatternId())
                        .setColors(builder.build())
                        .setType(optionsOf(state))
                        .build();
                ColorPaletteHolder.getInstance().savePalette(newPalette);
            }

            // A state with null colors calls onApplyFailed and returns a failed future. Otherwise
            // the state is pushed into the picker first, and applyEffectAsync is given a supplier,
            // so the effect is built inside that call.
            public final ListenableFuture<ApplyEffectCtrl.Applier> applyStateAsync(
                    @NonNull AbstractMakeupState.EyebrowState eyebrowState) {
                List paletteColors = eyebrowState.getColors();
                if (paletteColors == null) {
                    LiveEyebrowPanel.this.onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                applyMakeupStateToUi(LiveEyebrowPanel.this, eyebrowState);
                return LiveEyebrowPanel.this.applyEffectAsync(() -> buildApplyEffect(eyebrowState, paletteColors));
            }

            public final PatternPaletteInfo.Options buildOptions(int curvature, int thickness, int definition,
                    int positionX, int positionY, int oversizedRatio, int headLocation, int tailLocation) {
                // Every option is stored as a string under a fixed brow key, and oversizedratio is
                // carried over from the state unchanged.
                JsonObject options = new JsonObject();
                options.addProperty("browcurvature", String.valueOf(curvature));
                options.addProperty("browthickness", String.valueOf(thickness));
                options.addProperty("browpositionx", String.valueOf(positionX));
                options.addProperty("browpositiony", String.valueOf(positionY));
                options.addProperty("browdefinition", String.valueOf(definition));
                options.addProperty("oversizedratio", String.valueOf(oversizedRatio));
                options.addProperty("browheadlocation", String.valueOf(headLocation));
                options.addProperty("browtaillocation", String.valueOf(tailLocation));
                return new PatternPaletteInfo.Options(options, false);
            }

            // Passes the state's geometry to buildOptions in the parameter order it declares.
            public final PatternPaletteInfo.Options optionsOf(AbstractMakeupState.EyebrowState state) {
                return buildOptions(state.getCurvature(), state.getThickness(), state.getDefinition(),
                        state.getPositionX(), state.getPositionY(), state.getOversizedRatio(),
                        state.getHeadLocation(), state.getTailLocation());
            }
        })).setSeekBars(shapeBar, colorBar);
        // Called after setSeekBars, once the picker is bound to shapeBar and colorBar.
        colorPicker.initialize();
    }

    /**
     * Every path puts a THREE_D entry, which is what makes later putPatternValue calls take
     * effect. A dirty, active layer with a pattern guid gives its own intensity and definition and
     * copies its geometry into params in place. Any other case gives ORIGINAL intensity and
     * definition and leaves params alone. Example: a dirty layer at intensity 55 and definition 30
     * stores (55, 30).
     */
    public static void resolveMakeupStateIntoMap(Map<EyebrowsPanel.PatternMode, EyebrowsPanel.PatternValuePair> values,
            EyebrowParams params) {
        AbstractMakeupState.EyebrowState state = MakeupStateFactory.createEyebrow();
        if (state.isActive() && state.getPatternGuid() != null) {
            boolean hasValidState = state.isDirty();
            int colorIntensity = state.getIntensity();
            // shapeValue only matters in the dirty case, since the pair uses ORIGINAL values
            // otherwise.
            int shapeValue = hasValidState ? state.getDefinition() : state.getEyebrowMode().getDefinition();
            EyebrowsPanel.PatternValuePair value = new EyebrowsPanel.PatternValuePair(
                    !hasValidState ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity() : colorIntensity,
                    !hasValidState ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition() : shapeValue);
            values.put(EyebrowsPanel.PatternMode.THREE_D, value);
            if (hasValidState) {
                params.definition = state.getDefinition();
                params.curvature = state.getCurvature();
                params.thickness = state.getThickness();
                params.positionX = state.getPositionX();
                params.positionY = state.getPositionY();
                params.headLocation = state.getHeadLocation();
                params.tailLocation = state.getTailLocation();
            }
        } else {
            YMKPrimitiveData.EyebrowMode mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            EyebrowsPanel.PatternValuePair value = new EyebrowsPanel.PatternValuePair(mode.getIntensity(), mode.getDefinition());
            values.put(EyebrowsPanel.PatternMode.THREE_D, value);
        }
    }

    public final void selectPaletteItem(int position) {
        applyPaletteSelection(position);
    }

    @Override
    public void onPanelReady2() {
        // Apply starts disabled; onMakeupColorsChanged enables it once colors are known.
        colorPicker.setApplyEnabled(false);
    }

    /**
     * Resets the bars to defaults only when the selected pattern's guid differs from the mode name
     * LiveSettingCtrl holds for EYE_BROW; the same pattern keeps its stored pair. Requires a
     * selected pattern with a non-null guid.
     */
    public final CompletableSource checkRefreshRequired() {
        updateExclusiveButtons();
        return applyPatternOrPalette(
                !skuPanel.getSelectedPattern().getGuid().equals(LiveSettingCtrl.getInstance().getModeName(getBeautyMode())),
                false);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean noneInFirstPos) {
        return new CameraPatternAdapter.LiveEyebrowPatternAdapter(this, recyclerView, noneInFirstPos);
    }

    public final void applyPaletteChange() {
        updatePreview();
    }

    /**
     * The preview update is posted to the main thread through CallingThread.MAIN, wrapped by
     * Tasks.catching.
     */
    public final void onPaletteApplied() {
        updateExclusiveButtons();
        CallingThread.MAIN.execute(Tasks.catching(() -> applyPaletteChange()));
    }

    @Override
    public void applyPaletteItem(int position) {
        // Closed in doFinally whether the chain succeeds or fails.
        BusyIndicator busy = getExclusiveUnit();
        // The selection runs on the subscribing thread, the data load on DatabaseHelper.SCHEDULER,
        // and the refresh check back on the main thread. defer makes checkRefreshRequired read the
        // selection only after the load.
        addDisposable(Completable.fromAction(() -> selectPaletteItem(position))
                .observeOn(DatabaseHelper.SCHEDULER)
                .andThen(createDataLoadTask())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.defer(() -> checkRefreshRequired()))
                .doFinally(busy::close)
                .subscribe(() -> onPaletteApplied(), Functions.ERROR_CONSUMER));
    }

    public final void onPatternApplied() {
        updateExclusiveButtons();
        updatePreview();
    }

    /**
     * Selects and centres the pattern, pushes it and any selected palette into the sku panel, then
     * calls applyPatternOrPalette(true, false), which uses ORIGINAL values and reloads masks.
     * onPatternApplied refreshes the buttons and preview once that completes.
     */
    @Override
    public void applyPatternItem(int position) {
        patternAdapter.selectPosition(position);
        ScrollUtils.centerPosition(getPatternRecyclerView(), position);
        skuPanel.setCurrentPattern(patternAdapter.getSelectedItem().getPattern());
        updatePatternSelection();
        if (paletteAdapter.hasSelection()) {
            SkuUnit.PaletteHolder paletteHolder = paletteAdapter.getSelectedItem().getPaletteHolder();
            updateExclusiveActionButton(paletteHolder.isExclusive());
            skuPanel.setCurrentPalette(paletteHolder);
        }
        addDisposable(applyPatternOrPalette(true, false).subscribe(() -> onPatternApplied(), Functions.ERROR_CONSUMER));
    }

    public final List getPatternsByName(String eyebrowPath) {
        // Blocking lookup; applyPatternOrPalette calls it on DatabaseHelper.SCHEDULER.
        return PanelDataCenter.getMasks(eyebrowPath, taskManager);
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createEyebrow();
    }

    /**
     * Only the first mask is used. While skuPanel.isBusy() is true, the bars are filled from
     * params and the mask. Otherwise the stored intensities and options for the pattern/palette
     * channel are loaded. No masks means completion with no change.
     */
    public final CompletableSource applyMasks(SkuUnit.ParamsHolder params, String eyebrowPath, String categoryPageId, List masks) {
        if (!CollectionUtils.isCollectionEmpty(masks)) {
            YMKPrimitiveData.Mask mask = (YMKPrimitiveData.Mask) masks.get(0);
            if (canApplyEyebrows()) {
                return applyMaskAsync(mask, params);
            }
            return loadCustomOptionsAsync(mask, eyebrowPath, categoryPageId);
        }
        return Completable.complete();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    public final void applyMaskValues(SkuUnit.ParamsHolder params, YMKPrimitiveData.Mask mask) {
        // Intensity comes from params, while curvature, thickness, position, head and tail always
        // come from the mask.
        colorBar.setProgressValue(params.getIntensity());
        // The original 3D eyebrow keeps the definition of its mask instead of the stored shape value
        setEyebrowValues(TextUtils.equals(skuPanel.getSelectedPattern().getGuid(),
                "pattern_eyebrow_210722_original_eyebrow_3D") ? mask.getBrowDefinition() : params.getShape(),
                mask.getBrowCurvature(), mask.getBrowThickness(), mask.getBrowPositionX(), mask.getBrowPositionY(),
                mask.getBrowHeadLocation(), mask.getBrowTailLocation());
    }

    /**
     * Only the first intensity is used, and an empty list leaves the bar unchanged. The TRUE
     * result only sequences the next step.
     */
    public final SingleSource<Boolean> applyColorIntensities(List intensities) {
        if (!CollectionUtils.isCollectionEmpty(intensities)) {
            colorBar.setProgressValue((Integer) intensities.get(0));
        }
        return Single.just(Boolean.TRUE);
    }

    @Override
    public int getLayoutId() {
        // Video mode and photo mode use separate layouts.
        return cameraController.isVideoMode()
                ? R.layout.panel_unit_live_2gridview_video_seekbar
                : R.layout.panel_unit_live_2gridview_camera_seekbar;
    }

    @Override
    public void setupPaletteListeners() {
        // One filter covers every palette item. Re-tapping the selected palette opens the purchase
        // page when the trial is enabled, the sku panel is busy and the camera is not in video
        // mode; any other re-tap is ignored. A different palette starts a tryout and is applied.
        // Every path returns true.
        paletteAdapter.setSelectFilterForAll(new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder newHolder) {
                int position = newHolder.getItemPosition();
                if (position == LiveEyebrowPanel.this.paletteAdapter.getSelectedPosition() && EyeBrowTrialHelper.isTrialEnabled()
                        && LiveEyebrowPanel.this.skuPanel.isBusy()
                        && !getCameraCtrlForCheck(LiveEyebrowPanel.this).isVideoMode()) {
                    // On this path the controller is cast to CameraCtrl without a type check.
                    callShowPurchasePreview(LiveEyebrowPanel.this, 0);
                    ((CameraCtrl) getCameraCtrlForCast(LiveEyebrowPanel.this)).openPurchasePage(null);
                    return true;
                }
                if (position == LiveEyebrowPanel.this.paletteAdapter.getSelectedPosition()) {
                    return true;
                }
                LiveBaseFragment.notifyTryoutStarted();
                LiveEyebrowPanel.this.applyPaletteItem(newHolder.getItemPosition());
                return true;
            }
        });
    }

    /**
     * The ready flag only orders this after applyColorIntensities; its value is not read.
     */
    public final SingleSource<PatternPaletteInfo.Options> loadCustomOptions(String eyebrowPath, String categoryPageId,
            Boolean ready) {
        return Single.just(PanelDataCenter.getPatternPaletteOptionsForChannel(eyebrowPath, categoryPageId, taskManager));
    }

    /**
     * A mask value that is itself -1 or -1000 falls back once more, to the ORIGINAL mode, inside
     * setEyebrowValues.
     */
    public final CompletableSource applyCustomOptions(YMKPrimitiveData.Mask mask, PatternPaletteInfo.Options options) {
        // -1 / -1000 in the stored options mean "not set", so the mask's value is used
        setEyebrowValues(options.getDefinition() != -1 ? options.getDefinition() : mask.getBrowDefinition(),
                options.getCurvature() != -1000 ? options.getCurvature() : mask.getBrowCurvature(),
                options.getThickness() != -1000 ? options.getThickness() : mask.getBrowThickness(),
                options.getPositionX() != -1000 ? options.getPositionX() : mask.getBrowPositionX(),
                options.getPositionY() != -1000 ? options.getPositionY() : mask.getBrowPositionY(),
                options.getHeadLocation() != -1000 ? options.getHeadLocation() : mask.getBrowHeadLocation(),
                options.getTailLocation() != -1000 ? options.getTailLocation() : mask.getBrowTailLocation());
        return Completable.complete();
    }

    public final void applyStateToPatterns() {
        // Seeds the THREE_D pair and may overwrite currentParams fields in place.
        resolveMakeupStateIntoMap(patternValues, currentParams);
    }

    @Override
    public void setupPatternListener() {
        // The NONE row clears the pattern and the effect instead of applying one, then reports
        // onApplyFailed.
        patternAdapter.setSelectFilter(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.NONE.ordinal(),
                new SelectableAdapter.SelectionFilter() {
                    @Override
                    public boolean matches(SelectableAdapter.SelectableViewHolder newHolder) {
                        if (newHolder.getItemPosition() == LiveEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                            return true;
                        }
                        LiveBaseFragment.notifyTryoutStarted();
                        applyPatternChange(LiveEyebrowPanel.this, newHolder.getItemPosition());
                        LiveEyebrowPanel.this.onApplyFailed();
                        return true;
                    }
                });

        // ORIGINAL and PATTERN rows are handled the same way: a re-tap is ignored, and any other
        // tap starts a tryout and runs applyPatternItem.
        patternAdapter.setSelectFilter(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.ORIGINAL.ordinal(),
                new SelectableAdapter.SelectionFilter() {
                    @Override
                    public boolean matches(SelectableAdapter.SelectableViewHolder newHolder) {
                        if (newHolder.getItemPosition() == LiveEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                            return true;
                        }
                        LiveBaseFragment.notifyTryoutStarted();
                        LiveEyebrowPanel.this.applyPatternItem(newHolder.getItemPosition());
                        return true;
                    }
                });

        patternAdapter.setSelectFilter(CameraPatternAdapter.LiveEyebrowPatternAdapter.ViewType.PATTERN.ordinal(),
                new SelectableAdapter.SelectionFilter() {
                    @Override
                    public boolean matches(SelectableAdapter.SelectableViewHolder newHolder) {
                        if (newHolder.getItemPosition() == LiveEyebrowPanel.this.patternAdapter.getSelectedPosition()) {
                            return true;
                        }
                        LiveBaseFragment.notifyTryoutStarted();
                        LiveEyebrowPanel.this.applyPatternItem(newHolder.getItemPosition());
                        return true;
                    }
                });
    }

    /**
     * The flag is inverted. true gives (true, false), meaning defaults plus mask loading. false
     * gives (true, true), the early stage that only pushes stored values to the bars.
     */
    public final CompletableSource applyPanelChange(boolean resetToDefaultIntensity) {
        return applyPatternOrPalette(true, !resetToDefaultIntensity);
    }

    public final void setPanelState(boolean setDefaultState) {
        updateExclusiveActionButton(setDefaultState);
    }

    /**
     * Replaces currentParams with a new object instead of mutating it, so code still holding the
     * old object keeps the old values.
     */
    public final void setEyebrowValues(int definition, int curvature, int thickness, int positionX, int positionY,
            int headLocation, int tailLocation) {
        // -1 (definition) and -1000 (others) fall back to the original eyebrow values
        currentParams = new EyebrowParams(definition != -1 ? definition : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition(),
                curvature == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature() : curvature,
                thickness == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness() : thickness,
                positionX == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX() : positionX,
                positionY == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY() : positionY,
                headLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getHeadLocation() : headLocation,
                tailLocation == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getTailLocation() : tailLocation);
        // The shape bar gets the same definition as currentParams, with the same fallback.
        shapeBar.setProgressValue(definition == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition() : definition);
    }

    /**
     * Geometry is converted with ProgressMapper.toProgress, while definition passes as is and is
     * set a second time through setDefinition.
     */
    public final void applyMakeupState(AbstractMakeupState.EyebrowState state) {
        onMakeupColorsChanged(state.getColors());
        colorPicker.setAdjuster(ProgressMapper.toProgress(state.getCurvature()), ProgressMapper.toProgress(state.getThickness()),
                state.getDefinition(), ProgressMapper.toProgress(state.getHeadLocation()),
                ProgressMapper.toProgress(state.getTailLocation()));
        colorPicker.setDefinition(state.getDefinition());
    }

    /**
     * Non-3D patterns return at once. The chosen pair is written back to the map. The early stage
     * then only sets the bars; otherwise masks are loaded on the database scheduler and applied.
     */
    public final Completable applyPatternOrPalette(boolean resetToDefault, boolean isEarlyStage) {
        if (!skuPanel.getSelectedPattern().getPattern().getTextureSupportedMode().is3D()) {
            return Completable.complete();
        }
        EyebrowsPanel.PatternMode mode = EyebrowsPanel.PatternMode.THREE_D;
        Pair mapItem = getPatternValue(patternValues, mode);
        // && binds tighter than ||, so ORIGINAL values are used when (resetToDefault and not
        // isEarlyStage) or when no pair exists, even in the early stage. Example: a stored (55,
        // 30) is kept for (false, false) and (true, true) but replaced by ORIGINAL for (true,
        // false).
        SkuUnit.ParamsHolder params = new SkuUnit.ParamsHolder.Builder()
                .setIntensity(resetToDefault && !isEarlyStage || mapItem == null
                        ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getIntensity()
                        : ((Integer) mapItem.first).intValue())
                .setShape(resetToDefault && !isEarlyStage || mapItem == null
                        ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefinition()
                        : ((Integer) mapItem.second).intValue())
                .build();
        putPatternValue(patternValues, mode, params.getIntensity(), params.getShape());
        if (isEarlyStage) {
            colorBar.setProgressValue(params.getIntensity());
            shapeBar.setProgressValue(params.getShape());
            return Completable.complete();
        }
        // Both guids are read now, on the caller's thread, before the mask query switches
        // schedulers.
        String eyebrowPath = skuPanel.getSelectedPattern().getGuid();
        String categoryPageId = skuPanel.getSelectedPalette().getGuid();
        return Single.fromCallable(() -> getPatternsByName(eyebrowPath))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .flatMapCompletable(masks -> applyMasks(params, eyebrowPath, categoryPageId, masks));
    }

    public final Completable applyMaskAsync(YMKPrimitiveData.Mask mask, SkuUnit.ParamsHolder params) {
        // subscribeOn the main thread so the bar updates run on the UI thread.
        return Completable.fromAction(() -> applyMaskValues(params, mask)).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each step runs on its own scheduler: intensities load on the database scheduler, the color
     * bar is set on main, options load on the database scheduler, and the geometry is applied on
     * main.
     */
    public final Completable loadCustomOptionsAsync(YMKPrimitiveData.Mask mask, String eyebrowPath, String categoryPageId) {
        return Single.<List<Integer>>fromCallable(() -> PanelDataCenter.getPatternPaletteIntensitiesForChannel(eyebrowPath, categoryPageId, taskManager))
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(intensities -> applyColorIntensities(intensities))
                .observeOn(DatabaseHelper.SCHEDULER)
                .flatMap(ready -> loadCustomOptions(eyebrowPath, categoryPageId, ready))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(options -> applyCustomOptions(mask, options));
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean noneInFirstPos) {
        return new CameraPaletteAdapter.LiveSkuPaletteAdapter(getHostActivity(), noneInFirstPos, taskManager);
    }

    /**
     * On top of the base builder, this limits the panel to live modes, sets a fixed default
     * pattern guid and applies the live settings.
     */
    @Override
    public SkuUnit.Builder createSkuPanelBuilder(MakeupItemId template) {
        return super.createSkuPanelBuilder(template)
                .setSupportedMode(SupportedMode.LIVE_MODES)
                .setDefaultGuid("3D_Eyebrow_12")
                .applyLiveSettings();
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        // The bars are handed to skuPanel after the base setup has run.
        super.initUIAfterSkuUnitReady();
        skuPanel.updateSeekBars(colorBar, shapeBar);
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        // The picker's sku id follows the new metadata guid.
        colorPicker.setSkuId(metadata.getGuid());
    }

    @Override
    public void resetAndRelease() {
        super.resetAndRelease();
        onApplyFailed();
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> makeupColors) {
        // With colors, the picker is enabled and then updateColorPicker sets apply according to
        // whether the selected pattern is 3D. With no colors, apply is disabled.
        if (!CollectionUtils.isCollectionEmpty(makeupColors)) {
            colorPicker.setColors(makeupColors);
            colorPicker.setApplyEnabled(true);
            updateColorPicker();
        } else {
            colorPicker.setApplyEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bars come first because setupColorPicker hands them to the picker.
        setupSeekBars();
        setupColorPicker();
    }

    /**
     * Builds the effect from the current UI: the selected palette and pattern ids, one resolved
     * color with colorBar's intensity, shapeBar's progress as definition, and the rest of the
     * geometry from currentParams. No selected pattern, or no resolved color, calls onApplyFailed
     * and returns a failed future.
     */
    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();
        if (patternAdapter.getSelectedPosition() == -1) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("can't find valid pattern in the pattern list"));
        }
        String paletteId = paletteAdapter.getSelectedItem().getGuid();
        String packageId = patternAdapter.getSelectedItem().getGuid();
        YMKPrimitiveData.MakeupColor makeupColor = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
        if (makeupColor == null) {
            onApplyFailed();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // The intensity comes from the bar, not from the resolved color.
        makeupColor.setIntensity(colorBar.getProgress());

        ImageFilterConfig filterConfig = new ImageFilterConfig.ImageFilterConfigBuilder()
                .setCurvature(currentParams.curvature)
                .setThickness(currentParams.thickness)
                .setPositionX(currentParams.positionX)
                .setPositionY(currentParams.positionY)
                .setDefinition(shapeBar.getProgress())
                .setHeadLocation(currentParams.headLocation)
                .setTailLocation(currentParams.tailLocation)
                .build();
        ApplyEffectCtrl.EffectBuilder builder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                .setPatternId(packageId)
                .setPaletteId(paletteId)
                .setColors(Collections.singletonList(makeupColor))
                .setPayload(filterConfig);
        // Setting 0 of the builder goes to PanelDataCenter.applyMakeupPatterns before build.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), builder.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier applier = builder.build();
        // Submitted to the camera controller, and the same future is returned to the caller.
        ListenableFuture future = cameraController.getCameraController().submit(applier);

        // The follow-up is attached only while the picker is hidden. It runs on the main thread
        // after completion: the picker gets the applied color, event callbacks are cleared, the
        // purchase preview is refreshed and the camera is reset.
        if (!colorPicker.isShowing()) {
            FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
                @Override
                public void onComplete() {
                    LiveEyebrowPanel.this.onMakeupColorsChanged(Collections.singletonList(makeupColor));
                    LiveEyebrowPanel.this.clearEventCallbacks();
                    callShowPurchasePreview(LiveEyebrowPanel.this, CloudExportHelper.getEyebrowStatus());
                    invokeReset(LiveEyebrowPanel.this);
                }
            }, CallingThread.MAIN);
        }
        return future;
    }

    /**
     * initRecyclerViews runs first, then the map is seeded, then the change is applied;
     * setPanelState runs only if the whole chain completes. Example: false takes the early-stage
     * path, while true resets to defaults and loads masks.
     */
    @Override
    public Completable createPanelAction(boolean resetToDefaultIntensity) {
        return initRecyclerViews()
                .andThen(Completable.fromAction(() -> applyStateToPatterns()))
                .andThen(Completable.defer(() -> applyPanelChange(resetToDefaultIntensity)))
                .doOnComplete(() -> setPanelState(resetToDefaultIntensity));
    }

    /**
     * Mutable geometry holder. definition is in shape-bar units; the other fields are values that
     * ProgressMapper converts to and from picker progress.
     */
    public static class EyebrowParams {
        public int definition;
        public int curvature;
        public int thickness;
        public int positionX;
        public int positionY;
        public int headLocation;
        public int tailLocation;

        public EyebrowParams(int definition, int curvature, int thickness, int positionX, int positionY,
                int headLocation, int tailLocation) {
            this.definition = definition;
            this.curvature = curvature;
            this.thickness = thickness;
            this.positionX = positionX;
            this.positionY = positionY;
            this.headLocation = headLocation;
            this.tailLocation = tailLocation;
        }
    }

    /** Takes the eyebrows off the camera's makeup. */
    public static void clearEffect(CameraCtrl cameraCtrl) {
        CameraBasePanel.clearMode(cameraCtrl, BeautyMode.EYE_BROW);
    }
}
