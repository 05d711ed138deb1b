/*
 * Drives the live-camera skin toner panel: an intensity seek bar, a color picker, and a palette
 * list whose selection is rendered through the camera's effect pipeline. onActivityCreated builds
 * the seek bar before the color picker because the picker is wired to seekBarUnit. Picking a
 * palette item runs applyPaletteItem, which chains selection, data loading, default intensity
 * lookup and pattern loading across the database and main schedulers. Slider drags resubmit
 * runSkuDownload on the apply-effect executor. The color picker callbacks rebuild a makeup state
 * from the saved palette, preview it, and save or restore the default colors.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.camera.CameraViewBase;
import com.torletro.youcammakeup.clflurry.LiveCamFeatureRoomPageViewEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import futures.FutureUtils;
import futures.TaskCallback;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import io.reactivex.Single;
import app.multilayer.DatabaseHelper;
import app.pattern.ColorListAdapter;
import rx.CompletableObservers;
import threading.ThreadChecks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;

public final class SkinTonerPanel extends BaseCameraPatternPalettePanel {
    public SeekBarUnit seekBarUnit;
    public ColorPickerUnit colorPickerUnit;
    /**
     * Returned by getDefaultSkuState; its onTryoutStarted sends a page-view event tagged with the
     * Foundation feature.
     */
    public SkuPanel.SkuListener skuPanelListener2 = new Listener();

    private void setupColorPicker() {
        (colorPickerUnit = ColorPickerUnit
            .createForLive(this, new ColorPickerActions.NoOp() {
                // Holds the layer that undo re-applies. showSwatches sets it and undo takes and
                // clears it in one atomic step, so each showSwatches allows at most one undo.
                public AtomicReference<AbstractMakeupState.FoundationState> pending = new AtomicReference<>();

                private ListenableFuture<ApplyEffectCtrl.Applier> applyLayerAsync(@NonNull AbstractMakeupState.MakeupLayer layer) {
                    final List<YMKPrimitiveData.MakeupColor> makeupColor = layer.getColors();

                    // A missing color list fails fast, but startApplyFuture is still called before
                    // the failed future is returned; otherwise the picker is refreshed first and
                    // the effect builder is created lazily inside applyEffectAsync.
                    if (makeupColor == null) {
                        startApplyFuture();
                        return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                    }

                    onMakeupColorsChanged(makeupColor);
                    return applyEffectAsync(() -> createEffectBuilder(layer, makeupColor));
                }

                private ApplyEffectCtrl.EffectBuilder createEffectBuilder(AbstractMakeupState.MakeupLayer layer, List<YMKPrimitiveData.MakeupColor> makeupColor) {
                    return getCameraCtrl()
                        .getApplyEffectCtrl()
                        .createEffect(getBeautyMode())
                        .setPaletteId(layer.getPaletteGuid())
                        .setColors(makeupColor);
                }

                private void applyColorList(List<YMKPrimitiveData.MakeupColor> colors) {
                    setMakeupColors(colors);
                }

                private void logResetFailure(Throwable throwable) {
                    Log.errorWithThrowable("CameraFoundationPanel", "[onReset] failed.", throwable);
                }

                @Override
                public void resetAdjustment() {
                    final SkuUnit.ItemHolder itemHolder = getPaletteAdapter().getCurrentItem().getPaletteHolder();
                    final AbstractMakeupState.FoundationState skinTonerState = buildStateFromPalette().getSkinTonerState();
                    final List<YMKPrimitiveData.MakeupColor> colors = (skinTonerState != null) ? skinTonerState.getColors() : null;

                    // With no saved palette, no skin toner layer or an empty color list, the reset
                    // stops before it touches the selection cache or takes the busy session.
                    if (CollectionUtils.isCollectionEmpty(colors)) {
                        return;
                    }

                    onMakeupColorsChanged(colors);
                    // The busy session is closed in doFinally, so it is released whether
                    // prepareReset succeeds or fails.
                    final BusySession busySession = getExclusiveUnit();

                    // Drops the cached selection for this SKU and palette item, the reverse of the
                    // addItem done in revertPreview.
                    ColorSelectionCache.getInstance().removeItem(itemHolder.getSkuGuid(), itemHolder.getGuid());

                    // The reset result is observed on the scheduler from AndroidSchedulers.mainThread(), and the
                    // colors are applied only after the palette restore completes.
                    addDisposable(
                        prepareReset()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(busySession::close)
                            .subscribe(() -> applyColorList(colors), throwable -> logResetFailure(throwable))
                    );
                }

                @Override
                public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                    applyAsyncAndExit();
                }

                @Override
                public void undo() {
                    AbstractMakeupState.FoundationState layerState = pending.getAndSet(null);

                    if (layerState != null) {
                        trackApplyFuture(applyLayerAsync(layerState));
                    }
                }

                @Override
                public void refresh() {
                    paletteAdapter.refreshItems();
                }

                @Override
                public Completable revertPreview() {
                    final SkuUnit.ItemHolder itemHolder = getPaletteAdapter().getCurrentItem().getPaletteHolder();
                    // Unlike resetAdjustment, this records the current SKU and palette item in the
                    // selection cache before the defaults are restored.
                    ColorSelectionCache.getInstance().addItem(itemHolder.getSkuGuid(), itemHolder.getGuid());
                    return prepareReset();
                }

                @Override
                public Completable finishPreview() {
                    // Nothing is saved until the returned Completable is subscribed.
                    return Completable.fromRunnable(this::saveColorPalette);
                }

                @Override
                public void showSwatches() {
                    MakeupState state = buildStateFromPalette();
                    AbstractMakeupState.FoundationState layerState = state.getSkinTonerState();

                    // A layer is applied only when the saved palette yields a skin toner state. A
                    // newly created skin toner layer is parked in pending first, so a later undo
                    // applies that layer.
                    if (layerState != null) {
                        pending.set(MakeupStateFactory.createSkinToner());
                        trackApplyFuture(applyLayerAsync(layerState));
                    }
                }

                @Override
                public void releaseResources() {
                    startColorPickerFlow();
                }

                public void saveColorPalette() {
                    AbstractMakeupState.MakeupLayer layerState = MakeupStateFactory.createSkinToner();

                    // The save happens only when nothing is stored under this layer's palette guid
                    // with the DEFAULT pattern guid, so this method never overwrites an existing
                    // saved palette.
                    if (!ColorPaletteHolder.getInstance().hasPalette(layerState.getPaletteGuid(), YMKPrimitiveData.PeltaRelPattern.DEFAULT.getGuid())) {
                        final ColorPaletteHolder.Palette existingPalette = ColorPaletteHolder.getInstance().getPalette(layerState.getPaletteGuid());
                        final ImmutableList.Builder<YMKPrimitiveData.MakeupColor> existentColors = ImmutableList.builder();

                        // The saved colors are reused only when their count matches the layer's colors.
                        final List<YMKPrimitiveData.MakeupColor> colorsToIterate;

                        // For example, a saved palette of 3 colors against a layer of 3 reuses the
                        // saved colors, while a saved palette of 2 against 3 falls back to the
                        // layer's 3.
                        if (existingPalette != null && existingPalette.getColors().size() == layerState.getColors().size()) {
                            colorsToIterate = existingPalette.getColors();
                        }
                        else {
                            colorsToIterate = layerState.getColors();
                        }

                        for (int count = 0; count < colorsToIterate.size(); count++) {
                            // Each entry is wrapped in a new MakeupColor before its intensity is
                            // set, and the collected list is built as an immutable list for the
                            // saved palette.
                            YMKPrimitiveData.MakeupColor _source = new YMKPrimitiveData.MakeupColor(colorsToIterate.get(count));

                            // Every copy takes the layer's intensity.
                            _source.setIntensity(layerState.getIntensity());
                            existentColors.add(_source);
                        }

                        final ColorPaletteHolder.Palette defaultPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(layerState.getPaletteGuid())
                            .setMinorId(YMKPrimitiveData.PeltaRelPattern.DEFAULT.getGuid())
                            .setColors(existentColors.build())
                            .build();

                        ColorPaletteHolder.getInstance().savePalette(defaultPalette);
                    }
                }

                public MakeupState buildStateFromPalette() {
                    final YMKPrimitiveData.Palette palette = getPaletteAdapter().getCurrentItem().getPaletteHolder().getPalette();
                    final ColorPaletteHolder.Palette savedPalette = ColorPaletteHolder.getInstance().getPalette(palette.getGuid());

                    // With nothing saved under the current palette's guid, a bare MakeupState is
                    // returned instead of one carrying a default layer.
                    if (savedPalette == null) {
                        return new MakeupState();
                    }

                    final MakeupState state = MakeupStateFactory.createMakeupState();
                    // Makes sure a skin toner layer is set as the foundation before the saved
                    // colors are copied into it.
                    final AbstractMakeupState.FoundationState layerState = (state.getSkinTonerState() != null) ? state.getSkinTonerState() : MakeupStateFactory.createSkinToner();

                    state.setFoundation(layerState);

                    final List<YMKPrimitiveData.MakeupColor> colors = savedPalette.getColors();

                    if (!CollectionUtils.isCollectionEmpty(colors)) {
                        final AbstractMakeupState.FoundationState _layerState = state.getSkinTonerState();

                        _layerState.setColors(colors);
                        // The layer's intensity follows the first saved color; for example, saved
                        // intensities 45 and 60 give a layer intensity of 45.
                        _layerState.setIntensity(colors.get(0).getIntensity());

                        state.setFoundation(_layerState);
                    }

                    return state;
                }

                public Completable prepareReset() {
                    // The selection is re-selected and given the picker's colors only when items
                    // exist. The seek bar update below runs either way and reads the picker color
                    // at its selected index.
                    if (paletteAdapter.hasItems()) {
                        // Reselect the current item and give it the color picker's colors.
                        paletteAdapter.selectPosition(paletteAdapter.getSelectedPosition());
                        paletteAdapter.getSelectedItem().setColors(getColorPickerUnit().getColors());
                        paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                    }

                    getSeekBarUnit().setProgressValue(getColorPickerUnit().getColors().get(getColorPickerUnit().getSelectedIndex()).getIntensity());

                    // The returned Completable saves default colors for the current palette under
                    // the live setting's version; callers subscribe to it or chain it to perform
                    // the restore.
                    return PanelDataCenter.saveDefaultMakeupColors(
                            getPaletteAdapter().getCurrentItem().getPaletteHolder().getPalette(),
                            LiveSettingCtrl.getCurrent().getVersion(),
                            getBeautyMode());
                }
            }))
            .setSeekBars(seekBarUnit);

        colorPickerUnit.initialize();
    }

    private void setupSeekBar() {
        seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {
            private ListenableFuture downloadTask() {
                return runSkuDownload();
            }

            @Override
            public void onProgressApplied(int appliedValue, boolean continuousSet, boolean dragging) {
                // Only continuous updates reapply the effect. runSkuDownload asserts a worker
                // thread, so it is wrapped in a task and run on the apply-effect executor instead
                // of this callback's thread.
                if (continuousSet) {
                    ListenableFutureTask<?> task = ListenableFutureTask.create(this::downloadTask);

                    getCameraCtrl()
                        .getApplyEffectCtrl()
                        .getExecutor()
                        .execute(task);
                }
            }

            @Override
            public void onStopTracking() {
                // When tracking stops, the SKU listener is told the user adjusted the value by
                // hand.
                getDefaultSkuState().onUserAdjust();
            }
        };

        // The compact slider flag collapses the layout. The start value of 30 is the same fallback
        // that readIntensity passes to getDefaultColorIndex.
        if (featureflags.FeatureFlags.Slider.isCompact()) {
            seekBarUnit.collapseLayout();
        }

        seekBarUnit.setProgressValue(30);
    }

    private Integer readIntensity(boolean intensityAllowed) {
        // The value returned for the given flag is later set as the seek bar progress by
        // applyIntensity.
        return getDefaultColorIndex(30, intensityAllowed);
    }

    private CompletableSource applyIntensity(Integer colorIndex) {
        seekBarUnit.setProgressValue(colorIndex);
        return Completable.complete();
    }

    @Override
    public void onPanelReady2() {
        // Apply stays disabled until onMakeupColorsChanged receives a non-empty color list.
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public void applyPaletteItem(final int colorIndex) {
        // The exclusive busy session is closed in doFinally on success or error, while
        // dismissAfterApply runs only when the whole chain completes.
        final BusySession busySession = getExclusiveUnit();

        // Order: apply the selection and load data on the database scheduler, read the intensity,
        // then switch to the AndroidSchedulers.mainThread() scheduler to reset the intensity, and dismiss only when
        // the whole chain completes.
        Completable.fromRunnable(() -> applyProgressAsync(colorIndex))
            .observeOn(DatabaseHelper.SCHEDULER)
            .andThen(createDataLoadTask())
            .andThen(createSelectionCompletion(isIntensityAllowed()))
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Completable.defer(this::resetIntensity))
            .doFinally(busySession::close)
            .subscribe(CompletableObservers.onComplete(this::dismissAfterApply));
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createSkinToner();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    public boolean areItemsReady() {
        // The items count as ready as soon as the palette adapter has any item.
        return paletteAdapter.hasItems();
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuPanelListener2;
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean showSwatches) {
        return new CameraPaletteAdapter.LivePaletteAdapter(getHostActivity(), showSwatches, taskManager);
    }

    @Override
    public Completable createSelectionCompletion(final boolean intensityAllowed) {
        // The default intensity is read on the database scheduler and set on the seek bar on the
        // AndroidSchedulers.mainThread() scheduler.
        return Single.fromCallable(() -> readIntensity(intensityAllowed))
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable((Integer amount) -> applyIntensity(amount));
    }

    public final void applyProgressAsync(int colorIndex) {
        applyPaletteSelection(colorIndex);
    }

    public final CompletableSource resetIntensity() {
        updateExclusiveButtons();
        // Refreshes the exclusive buttons first, then returns the pattern-loading source that the
        // applyPaletteItem chain waits on.
        return loadPatternsAndApply();
    }

    public final void dismissAfterApply() {
        applyAsyncAndExit();
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();
        // Runs the base setup first, then hands this panel's seek bar to the SKU panel.
        skuPanel.updateSeekBars(seekBarUnit, null);
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata skuMetadata) {
        // Keeps the color picker bound, by guid, to the SKU whose metadata just changed.
        colorPickerUnit.setSkuId(skuMetadata.getGuid());
    }

    public final boolean isIntensityAllowed() {
        // Intensity is allowed unless the SKU panel has its built-in item selected.
        return !skuPanel.isBuiltinSelected();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bar must exist first, because setupColorPicker passes seekBarUnit to
        // setSeekBars.
        setupSeekBar();
        setupColorPicker();
    }

    // Gives all colors the first color's intensity and shows them in the color picker; hides it when there are none.
    @Override
    public void onMakeupColorsChanged(final List<YMKPrimitiveData.MakeupColor> colorList) {
        if (!CollectionUtils.isCollectionEmpty(colorList)) {
            // For example, intensities 40, 55 and 70 all become 40.
            final int alpha = colorList.get(0).getIntensity();

            for (final YMKPrimitiveData.MakeupColor color : colorList) {
                color.setIntensity(alpha);
            }

            colorPickerUnit.setColors(colorList);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    @WorkerThread
    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        // Must run off the main thread; the seek bar path reaches it through the apply-effect
        // executor.
        ThreadChecks.assertWorkerThread();
        final String majorId = paletteAdapter.getSelectedItem().getGuid();

        final YMKPrimitiveData.MakeupColor color = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
        // With no resolvable color, startApplyFuture is still called and a failed future is
        // returned, as in applyLayerAsync.
        if (color == null) {
            startApplyFuture();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        // The color takes the seek bar's current progress as its intensity, so a slider at 30
        // gives intensity 30. The effect is then built with this single color under the selected
        // item's guid.
        color.setIntensity(seekBarUnit.getProgress());
        final ApplyEffectCtrl.EffectBuilder effectBuilder = getCameraCtrl()
            .getApplyEffectCtrl()
            .createEffect(getBeautyMode())
            .setPaletteId(majorId)
            .setColors(Collections.singletonList(color));

        // Patterns for the mode are applied to the first effect setting before build, so they are
        // part of the submitted applier.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), effectBuilder.getSetting(0), taskManager);

        final ApplyEffectCtrl.Applier applier = effectBuilder.build();
        final ListenableFuture<ApplyEffectCtrl.Applier> result = getCameraCtrl().getCameraController().submit(applier);

        // The callback runs on the main thread once the applier's future completes. The picker
        // gets the single color only when it is not showing, so an open picker keeps its colors.
        // Event callbacks are then cleared and the camera is reset.
        FutureUtils.addCallback(result, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                if (!getColorPickerUnit().isShowing()) {
                    onMakeupColorsChanged(Collections.singletonList(color));
                }

                clearEventCallbacks();
                dismissPanel();
            }
        }, CallingThread.MAIN);

        return result;
    }

    public class Listener extends SkuPanelListener {
        @Override
        public void onTryoutStarted() {
            new LiveCamFeatureRoomPageViewEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    }

    // Accessors
    private ColorPickerUnit getColorPickerUnit() {
        return colorPickerUnit;
    }

    private SeekBarUnit getSeekBarUnit() {
        return seekBarUnit;
    }

    /**
     * Exposes the inherited cameraController field as a CameraViewBase for the effect-building
     * code above.
     */
    public CameraViewBase getCameraCtrl() {
        return cameraController;
    }

    private void dismissPanel() {
        resetCamera();
    }
}
