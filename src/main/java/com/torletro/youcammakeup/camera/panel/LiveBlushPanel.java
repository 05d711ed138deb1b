/*
 * Runs the live-camera blush panel. It wires an intensity seek bar and a color picker whose
 * actions build a makeup state from the selected palette and pattern, apply it to the camera, and
 * persist edited colors. Seek bar moves made by the user submit a worker-thread apply through
 * runSkuDownload, which builds a one-color effect and submits it to the camera controller. Color
 * lists flow through onMakeupColorsChanged, which evens out intensity and enables the picker's
 * apply button. onActivityCreated must create the seek bar before the color picker, because the
 * picker is handed the seek bar unit.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.multilayer.DatabaseHelper;
import com.pf.common.rx.ErrorHandler;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import threading.ThreadChecks;
import futures.FutureUtils;
import futures.TaskCallback;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class LiveBlushPanel extends BaseCameraPatternPalettePanel {
    public SeekBarUnit seekBarUnit;
    public ColorPickerUnit colorPickerUnit;
    /**
     * Created during field initialization with this panel as its enclosing instance;
     * getDefaultSkuState returns this same object, so the seek bar's onStopTracking reaches it.
     */
    public SkuPanel.SkuListener skuListener = new BlushEventListener(this);

    /**
     * Creates the live color picker with an action object that overrides its callbacks, attaches
     * the seek bar, then initializes it; seekBarUnit must already exist, which the call order in
     * onActivityCreated ensures.
     */
    private void initColorPicker() {
        (colorPickerUnit = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // Layer to reapply on undo: startPreview stores a fresh default blush layer here and
            // undo takes it with getAndSet(null), so a second undo without a new preview does
            // nothing.
            public AtomicReference<AbstractMakeupState.MakeupLayer> pendingLayer = new AtomicReference<>();

            // Builds a new makeup state whose base layer is the factory state's own, or a default
            // blush layer when it has none, then overrides that layer's colors and intensity with
            // any stored colors for the selected palette and pattern. Both adapters must have a
            // selected item.
            public MakeupState prepareState() {
                YMKPrimitiveData.PaletteData paletteData = paletteAdapter.getSelectedItem().getPaletteHolder().getItem();
                YMKPrimitiveData.ItemInfo patternData = patternAdapter.getSelectedItem().getPattern().getItem();
                MakeupState state = MakeupStateFactory.createMakeupState();

                AbstractMakeupState.MakeupLayer baseLayer = state.getBaseLayer() != null ? state.getBaseLayer() : MakeupStateFactory.createBlush();
                state.setBaseLayer(baseLayer);

                List<YMKPrimitiveData.MakeupColor> makeupColors = ColorPaletteHolder.getInstance().getMakeupColors(paletteData.getGuid(), patternData.getGuid());
                // With no stored colors the base layer keeps the colors it came with; otherwise
                // its intensity is taken from the first stored color only.
                if (!CollectionUtils.isCollectionEmpty(makeupColors)) {
                    AbstractMakeupState.MakeupLayer baseMakeupLayer = state.getBaseLayer();
                    baseMakeupLayer.setColors(makeupColors);
                    baseMakeupLayer.setIntensity(makeupColors.get(0).getIntensity());
                    state.setBaseLayer(baseMakeupLayer);
                }

                return state;
            }

            // Copies the picker colors into the selected palette item, invalidating that position
            // before and refreshing it after so the swatch redraws, then returns a completable
            // that saves colors for the selected palette and pattern under the current live
            // setting version.
            public Completable prepareApply() {
                if (paletteAdapter.hasSelection()) {
                    paletteAdapter.invalidateItem(paletteAdapter.getSelectedPosition());
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                // The slider follows the picker's selected color: if the selected index is 1 and
                // that color's intensity is 60, the slider shows 60.
                seekBarUnit.setProgressValue(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());
                return PanelDataCenter.saveMakeupColorsCompletable(getPaletteAdapter().getSelectedItem().getPaletteHolder().getItem(), getPatternAdapter().getSelectedItem().getPattern().getItem(),
                        LiveSettingCtrl.getCurrent().getVersion(), getBeautyMode());
            }

            // A layer without colors calls startApplyFuture and returns an already failed future;
            // otherwise the colors are pushed to the picker first, then the effect, built from the
            // layer's pattern and palette ids, is applied asynchronously.
            public final ListenableFuture<ApplyEffectCtrl.Applier> applyLayer(@NonNull AbstractMakeupState.MakeupLayer layer) {
                final List<YMKPrimitiveData.MakeupColor> makeupColor = layer.getColors();
                if (makeupColor == null) {
                    startApplyFuture();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    onMakeupColorsChanged(makeupColor);
                }
                return applyEffectAsync(() -> {
                    return buildEffect(layer, makeupColor);
                });

            }

            private ApplyEffectCtrl.EffectBuilder buildEffect(AbstractMakeupState.MakeupLayer layer, List<YMKPrimitiveData.MakeupColor> makeupColor) {
                return cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                        .setPatternId(layer.getPatternGuid())
                        .setPaletteId(layer.getPaletteGuid())
                        .setColors(makeupColor);
            }

            // Delegates to applyAsyncAndExit; saveAndRefresh reaches this after a reset has
            // re-applied the prepared colors.
            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                applyAsyncAndExit();
            }

            @Override
            public void showSwatches() {
                startColorPickerFlow();
            }

            // Records the selected palette's SKU and guid in the selection cache before running
            // prepareApply; resetAdjustment removes the same entry.
            @Override
            public Completable revertPreview() {
                SkuUnit.ItemHolder holder = getPaletteAdapter().getSelectedItem().getPaletteHolder();
                ColorSelectionCache.getInstance().addItem(holder.getSkuGuid(), holder.getGuid());
                return prepareApply();
            }

            @Override
            public void refresh() {
                paletteAdapter.refreshItems();
            }

            @Override
            public void undo() {
                final  AbstractMakeupState.MakeupLayer p = pendingLayer.getAndSet(null);
                if (p != null) {
                    trackApplyFuture(applyLayer(p));
                }
            }

            // The preview starts only when the returned completable is subscribed, not when
            // beginPreview is called.
            @Override
            public Completable beginPreview() {
                return Completable.fromRunnable(this::startPreview);
            }

            public void startPreview() {
                AbstractMakeupState.MakeupLayer layer = prepareState().getBaseLayer();
                if (layer != null) {
                    // keep the default layer so that undo() can restore it
                    pendingLayer.set(MakeupStateFactory.createBlush());
                    trackApplyFuture(applyLayer(layer));
                }
            }

            // Captures both holders and the currently prepared colors before clearing the cache
            // entry, then, while holding an exclusive busy session, re-applies those colors,
            // writes every palette still stored under the palette guid to the data center, and on
            // the main thread drops the palette's stored colors. The session closes on success or
            // error, and errors go to the default handler.
            @Override
            public void resetAdjustment() {
                SkuUnit.PaletteHolder paletteHolder = getPaletteAdapter().getSelectedItem().getPaletteHolder();
                SkuUnit.PatternHolder patternHolder = getPatternAdapter().getSelectedItem().getPattern();
                final List<YMKPrimitiveData.MakeupColor> colors = prepareState().getBaseLayer().getColors();
                BusySession session = getExclusiveUnit();

                ColorSelectionCache.getInstance().removeItem(paletteHolder.getSkuGuid(), paletteHolder.getGuid());
                // Completable.defer postpones building each step until subscription, so the
                // palette list is read only after saveAndRefresh has removed the
                // palette-and-pattern entry.
                addDisposable(Completable.defer(() -> applyPalette(colors, paletteHolder, patternHolder))
                        .andThen(Completable.defer(() -> loadPaletteColors(paletteHolder)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(session::close)
                        .subscribe(() -> deletePalette(paletteHolder), ErrorHandler.DEFAULT));
            }

            @Override
            public Completable finishPreview() {
                return Completable.fromRunnable(this::storeColors);
            }

            private CompletableSource applyPalette(List<YMKPrimitiveData.MakeupColor> colors, SkuUnit.PaletteHolder paletteHolder, SkuUnit.PatternHolder patternHolder) {
                // An empty color list skips both the apply and the palette removal and completes
                // at once, so nothing is removed before loadPaletteColors runs.
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    onMakeupColorsChanged(colors);
                    // The data-center save finishes before saveAndRefresh runs on the main thread.
                    return prepareApply()
                            .observeOn(AndroidSchedulers.mainThread())
                            .andThen(Completable.fromRunnable(() -> saveAndRefresh(colors, paletteHolder, patternHolder)));
                } else {
                    // nothing to apply
                    return Completable.complete();
                }
            }

            private void saveAndRefresh(List<YMKPrimitiveData.MakeupColor> makeupColors, SkuUnit.PaletteHolder paletteHolder, SkuUnit.PatternHolder patternHolder) {
                setMakeupColors(makeupColors);
                ColorPaletteHolder.getInstance().removePalette(paletteHolder.getGuid(), patternHolder.getGuid());
            }

            private static void deletePalette(SkuUnit.PaletteHolder paletteHolder) {
                ColorPaletteHolder.getInstance().removeMajor(paletteHolder.getGuid());
            }

            // Saves each palette stored under this palette guid, with its colors turned into
            // integers; when there are none, the Observable is empty and the completable finishes
            // at once.
            private CompletableSource loadPaletteColors(SkuUnit.PaletteHolder h) {
                return Observable.fromIterable(ColorPaletteHolder.getInstance().listPalettes(h.getGuid()))
                        .flatMapCompletable(palette -> savePaletteCompletable(palette));
            }

            private CompletableSource savePaletteCompletable(ColorPaletteHolder.Palette palette) {
                return PanelDataCenter.updatePaletteColorsAsync(palette.getMajorId(), palette.getMinorId(), PanelDataCenter.toColorIntegers(palette.getColors()),
                        taskManager);
            }

            // Saves a default palette for the default blush layer's palette and pattern only when
            // none is stored yet, so later calls leave edited colors in place.
            public void storeColors() {
                final AbstractMakeupState.MakeupLayer layer = MakeupStateFactory.createBlush();
                //only save default colors for first time
                if(!ColorPaletteHolder.getInstance().hasPalette(layer.getPaletteGuid(), layer.getPatternGuid())) {
                    final ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().getPalette(layer.getPaletteGuid());
                    ImmutableList.Builder<YMKPrimitiveData.MakeupColor> builder = ImmutableList.builder();
                    // Stored colors for the palette guid are used only when their count matches
                    // the layer's: a stored palette of 3 colors against a 2-color layer falls back
                    // to the layer's 2 colors.
                    List<YMKPrimitiveData.MakeupColor> colors = palette != null && palette.getColors().size() == layer.getColors().size()
                            ? palette.getColors() : layer.getColors();
                    for (int i = 0; i < colors.size(); ++i) {
                        // A new MakeupColor is built from each source color and given the layer's
                        // intensity, so every saved color shares one intensity.
                        YMKPrimitiveData.MakeupColor skuColor = new YMKPrimitiveData.MakeupColor(colors.get(i));
                        skuColor.setIntensity(layer.getIntensity());
                        builder.add(skuColor);
                    }

                    ColorPaletteHolder.Palette defaultPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(layer.getPaletteGuid())
                            .setMinorId(layer.getPatternGuid())
                            .setColors(builder.build())
                            .build();

                    ColorPaletteHolder.getInstance().savePalette(defaultPalette);
                }
            }
        }))
                .setSeekBars(seekBarUnit);

        colorPickerUnit.initialize();
    }

    /**
     * Creates the intensity slider; only changes marked as user interaction trigger an apply.
     * runSkuDownload asserts a worker thread, so it is wrapped in a task and run on the
     * apply-effect controller's executor instead of the calling thread.
     */
    private void initSeekBar() {
        seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean hasInteraction, boolean stopped) {
                if (hasInteraction) {
                    ListenableFutureTask callable = ListenableFutureTask.create(this::downloadSku);
                    getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(callable);
                }
            }

            private ListenableFuture downloadSku() {
                return runSkuDownload();
            }

            // Reports the end of a drag through the blush listener's onUserAdjust.
            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };
        if (featureflags.FeatureFlags.Slider.isCompact()) {
            seekBarUnit.collapseLayout();
        }
        // Starts at 35, the same value createSelectionCompletion passes to getDefaultColorIndex.
        seekBarUnit.setProgressValue(35);
    }

    @Override
    public void onPanelReady2() {
        // Apply stays disabled until onMakeupColorsChanged receives a non-empty list.
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isScrolling) {
        return new CameraPatternAdapter.LivePatternExAdapter(this, recyclerView, isScrolling);
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createBlush();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.BLUSH;
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    /**
     * Looks up the intensity on the database scheduler, then sets the slider on the main thread,
     * since seek bar views must be touched there; 35 is passed along with useDefault to the
     * lookup.
     */
    @Override
    public Completable createSelectionCompletion(boolean useDefault) {
        return Single.fromCallable(() ->{
            return getIntensityValue(useDefault);
        }).subscribeOn(DatabaseHelper.SCHEDULER).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(this::applyIntensity);
    }

    private Integer getIntensityValue(boolean useDefault) {
        return getDefaultColorIndex(35, useDefault);
    }

    /**
     * The looked-up value is used directly as slider progress, and the step completes immediately.
     */
    private CompletableSource applyIntensity(Integer lastIntensityIndex) {
        seekBarUnit.setProgressValue(lastIntensityIndex);
        return Completable.complete();
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean loadDefault) {
        return new CameraPaletteAdapter.LivePaletteExAdapter(getHostActivity(), loadDefault, taskManager);
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata skuMetadata) {
        // Ties the picker to the guid of the new SKU metadata.
        colorPickerUnit.setSkuId(skuMetadata.getGuid());
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
        // The colors in the passed list are modified in place, so the caller's objects change too;
        // for example intensities 40, 55 and 70 all become 40. An empty list only disables apply
        // and leaves the picker colors as they were.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            final int intensity = colors.get(0).getIntensity();
            // Colors in palette could have different intensity. Force assigning intensity before setting.
            for (YMKPrimitiveData.MakeupColor c : colors) {
                c.setIntensity(intensity);
            }
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    /**
     * Links the seek bar to the SKU panel and hides the brand views again after the base class has
     * set up the SKU UI.
     */
    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();
        skuPanel.updateSeekBars(seekBarUnit, null);
        demoHideBlushLiveBrandUi();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bar must exist before initColorPicker hands it to the picker.
        initSeekBar();
        initColorPicker();
        demoHideBlushLiveBrandUi();
    }

    /**
     * Hides the tool view and try-more button and also shrinks them to zero size, then lets the
     * color grid start at the left edge by removing its right-of and align-top rules and its left
     * margin. Each view is skipped when not found, and the grid also when its params are not
     * RelativeLayout params.
     */
    private void demoHideBlushLiveBrandUi() {
        View blushGridBs = findViewByIdTyped(R.id.toolView);
        if (blushGridBs != null) {
            blushGridBs.setVisibility(View.GONE);
            blushGridBs.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        View blushTryMoreBtn = findViewByIdTyped(R.id.skuBrandTryMore);
        if (blushTryMoreBtn != null) {
            blushTryMoreBtn.setVisibility(View.GONE);
            blushTryMoreBtn.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        View liveMakeupGridView = findViewByIdTyped(R.id.liveColorGridView);
        if (liveMakeupGridView != null) {
            ViewGroup.LayoutParams para = liveMakeupGridView.getLayoutParams();
            if (para instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams liveMakeupGridRcvPara = (RelativeLayout.LayoutParams) para;
                liveMakeupGridRcvPara.removeRule(RelativeLayout.RIGHT_OF);
                liveMakeupGridRcvPara.removeRule(RelativeLayout.ALIGN_TOP);
                liveMakeupGridRcvPara.leftMargin = 0;
                liveMakeupGridView.setLayoutParams(liveMakeupGridRcvPara);
            }
        }
    }

    /**
     * Builds a one-color blush effect from the selected palette and pattern guids with the slider
     * value as intensity, applies its first setting to the makeup patterns, and submits the
     * applier to the camera controller. When no color resolves, startApplyFuture is called and a
     * failed future is returned.
     */
    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();
        final String paletteName = paletteAdapter.getSelectedItem().getGuid();
        final String patternName = patternAdapter.getSelectedItem().getGuid();
        final YMKPrimitiveData.MakeupColor makeupColor = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
        if (makeupColor == null) {
            startApplyFuture();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }
        // The slider value overrides the resolved color's intensity: with the slider at 35 the
        // applied color has intensity 35.
        makeupColor.setIntensity(seekBarUnit.getProgress());

        ApplyEffectCtrl.EffectBuilder effectBuilder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                .setPatternId(patternName)
                .setPaletteId(paletteName)
                .setColors(Collections.singletonList(makeupColor));
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), effectBuilder.getSetting(0), taskManager);
        final ApplyEffectCtrl.Applier applier = effectBuilder.build();
        ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(applier);
        // Once the future completes, this runs on the main thread: it shows the applied color in
        // the picker only when the picker is not showing, so an open picker keeps its displayed
        // colors, then clears callbacks and resets the camera.
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                if(!colorPickerUnit.isShowing()) {
                    onMakeupColorsChanged(Collections.singletonList(makeupColor));
                }
                clearEventCallbacks();
                resetCamera();
            }
        }, CallingThread.MAIN);

        return future;
    }
}
