/*
 * Live-camera eye liner panel that connects a pattern list, a color palette, an intensity seek bar
 * and a custom color picker to the camera's effect pipeline. Slider changes reach runSkuDownload.
 * That method builds an effect from the selected palette, the selected pattern and the seek bar
 * progress, then submits it to the camera controller. The color picker's actions apply makeup
 * layers through applyEffectAsync. They keep edited colors in the shared ColorPaletteHolder and
 * ColorSelectionCache singletons and write them back through PanelDataCenter. onActivityCreated
 * must build the seek bar before the color picker, because the picker is handed seekBarUnit when
 * it is created.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;
import app.eyeliner.trial.EyeLinerTrialHelper;
import app.multilayer.DatabaseHelper;
import live.fragment.LiveBaseFragment;
import live.fragment.PanelItemCollector;
import live.fragment.MakeupStateFactory;
import com.pf.common.rx.ErrorHandler;
import threading.ThreadChecks;
import futures.FutureUtils;
import futures.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.Single;

import w.BarrierView;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;

public final class EyeLinerPanel extends BaseCameraPatternPalettePanel {
    /**
     * Set by initColorPicker during onActivityCreated. onPanelReady2, onSkuMetadataChanged and
     * onMakeupColorsChanged use it without a null check, so they need that step to have run first.
     */
    public ColorPickerUnit colorPickerUnit;
    /**
     * Intensity slider built by initSeekBar with a starting value of 50. createSelectionCompletion
     * and the picker's createApplyCompletable later overwrite that value.
     */
    public SeekBarUnit seekBarUnit;

    /**
     * One listener per panel, returned by getDefaultSkuState; the slider's onStopTracking reports
     * user adjustments to it.
     */
    public SkuPanel.SkuListener skuListener = new EyeLinerListener(this);

    // Hides the store button and lets the sub menu take the freed space.
    private void demoHideEyelinerLiveStoreButton() {
        // The button is hidden, and its layout params are replaced with zero-size ones that carry
        // none of its previous rules.
        View v = findViewByIdTyped(R.id.moreButtonView);
        if (v != null) {
            v.setVisibility(View.GONE);
            v.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        // Removing the END_OF and RIGHT_OF anchors and the side margins stops the sub menu list
        // from being placed after the button.
        View rv = findViewByIdTyped(R.id.livePanelSubMenuRecyclerView);
        if (rv != null) {
            ViewGroup.LayoutParams lp = rv.getLayoutParams();
            // Only RelativeLayout params carry these rules; any other params type leaves the list
            // as it is.
            if (lp instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) lp;
                lp2.removeRule(RelativeLayout.END_OF);
                lp2.removeRule(RelativeLayout.RIGHT_OF);
                lp2.leftMargin = 0;
                lp2.rightMargin = 0;
                // Setting the edited params back on the view makes it lay out again with the
                // changed rules.
                rv.setLayoutParams(lp2);
            }
        }
    }

    /**
     * Builds the live color picker with an action handler. Its callbacks share pendingLayer and
     * read the current palette and pattern adapter selections. The seek bar from initSeekBar is
     * attached, so initSeekBar must run first.
     */
    private void initColorPicker() {
        (colorPickerUnit = ColorPickerUnit
                .createForLive(this, new ColorPickerActions.NoOp() {
                    // Layer to restore when the custom colors preview is undone.
                    public AtomicReference<AbstractMakeupState.MakeupLayer> pendingLayer = new AtomicReference<>();

                    @Override
                    public void undo() {
                        AbstractMakeupState.MakeupLayer pl = pendingLayer.getAndSet(null);
                        if (pl != null) {
                            trackApplyFuture(buildApplyFuture(pl));
                        }
                    }

                    @Override
                    public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> ymkColors) {
                        applyAsyncAndExit();
                    }

                    @Override
                    public void showSwatches() {
                        ((CameraCtrl) cameraController).hideTip();
                    }

                    @Override
                    public Completable revertPreview() {
                        SkuUnit.PaletteHolder paletteHolder = getPaletteAdapter().getSelectedItem().getPaletteHolder();
                        ColorSelectionCache.getInstance().addItem(paletteHolder.getSkuGuid(), paletteHolder.getGuid());
                        return createApplyCompletable();
                    }

                    @Override
                    public void refresh() {
                        paletteAdapter.refreshItems();
                    }

                    @Override
                    public Completable finishPreview() {
                        return Completable.fromRunnable(this::storeColorsToCache);
                    }

                    @Override
                    public Completable beginPreview() {
                        // As with finishPreview, the layer is applied only on subscription.
                        return Completable.fromRunnable(this::applyCustomColors);
                    }

                    // Stores a layer from MakeupStateFactory.createEyeLines() as pendingLayer
                    // before applying the resolved palette layer, so undo can apply the stored
                    // layer again. When the resolved layer is null, nothing is stored or applied.
                    public void applyCustomColors() {
                        AbstractMakeupState.MakeupLayer layer = resolveCurrentPalette().getEyeLinerLayer();
                        if (layer != null) {
                            pendingLayer.set(MakeupStateFactory.createEyeLines());
                            trackApplyFuture(buildApplyFuture(layer));
                        }
                    }

                    @Override
                    public void resetAdjustment() {
                        SkuUnit.PaletteHolder ph = getPaletteAdapter().getSelectedItem().getPaletteHolder();
                        SkuUnit.PatternHolder patternHolder = getPatternAdapter().getSelectedItem().getPattern();
                        // Read before the chain runs, because finishColorApply later removes this
                        // palette and pattern pair from ColorPaletteHolder, which
                        // resolveCurrentPalette reads.
                        List<YMKPrimitiveData.MakeupColor> currentColors = resolveCurrentPalette().getEyeLinerLayer().getColors();
                        BusySession busySession = getExclusiveUnit();
                        ColorSelectionCache.getInstance().removeItem(ph.getSkuGuid(), ph.getGuid());

                        addDisposable(Completable
                                .defer(() -> applyColorsAsync(currentColors, ph, patternHolder))
                                .andThen(Completable.defer(() -> loadColorsCompletable(ph)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(busySession::close)
                                .subscribe(() -> removeStoredColors(ph), ErrorHandler.DEFAULT));
                    }

                    private CompletableSource applyColorsAsync(final List<YMKPrimitiveData.MakeupColor> ymkMakeupColors,
                                                    final SkuUnit.PaletteHolder paletteHolder,
                                                    final SkuUnit.PatternHolder patternHolder) {
                        // With no colors, the apply is skipped and the step completes at once, so
                        // resetAdjustment goes straight to pushing the stored palettes.
                        if (!CollectionUtils.isCollectionEmpty(ymkMakeupColors)) {
                            // Pushes the colors into the picker first, because
                            // createApplyCompletable reads the picker's colors and selected index.
                            onMakeupColorsChanged(ymkMakeupColors);
                            return createApplyCompletable().observeOn(AndroidSchedulers.mainThread())
                                    .andThen(Completable.fromRunnable(() -> finishColorApply(ymkMakeupColors, paletteHolder, patternHolder)));
                        }
                        return Completable.complete();
                    }

                    private void finishColorApply(List<YMKPrimitiveData.MakeupColor> colors, SkuUnit.PaletteHolder paletteHolder, SkuUnit.PatternHolder patternHolder) {
                        // The palette and pattern entry is removed from ColorPaletteHolder only
                        // after setMakeupColors has run on the main thread.
                        setMakeupColors(colors);
                        ColorPaletteHolder.getInstance().removePalette(paletteHolder.getGuid(), patternHolder.getGuid());
                    }

                    public Completable createApplyCompletable() {
                        // When a color item is selected, its colors are replaced with the picker's
                        // colors, and its row is invalidated and refreshed.
                        if (paletteAdapter.isColorItemSelected()) {
                            paletteAdapter.invalidateItem(paletteAdapter.getSelectedPosition());
                            paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                            paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                        }

                        // The seek bar follows the intensity of the picker's selected color. For a
                        // selected index of 1, it shows the second color's intensity. The picker
                        // must hold a color at that index, or get throws.
                        int colorIndex = colorPickerUnit.getSelectedIndex();
                        seekBarUnit.setProgressValue(colorPickerUnit.getColors().get(colorIndex).getIntensity());

                        // Saves the selected palette and pattern pair's makeup colors for the
                        // current live setting version and the eye liner mode.
                        return PanelDataCenter.saveMakeupColorsCompletable(
                                getPaletteAdapter().getSelectedItem().getPaletteHolder().getItem(),
                                getPatternAdapter().getSelectedItem().getPattern().getItem(),
                                LiveSettingCtrl.getInstance().getVersion(),
                                getBeautyMode());
                    }

                    // Builds a new MakeupState whose eye liner layer takes the colors that
                    // ColorPaletteHolder stores for the selected palette and pattern guids. The
                    // layer's intensity comes from the first stored color: stored intensities 40
                    // and 70 give a layer intensity of 40. Without stored colors, the layer is
                    // left as created.
                    public MakeupState resolveCurrentPalette() {
                        YMKPrimitiveData.PaletteData pd = paletteAdapter.getSelectedItem().getPaletteHolder().getItem();
                        YMKPrimitiveData.ItemInfo ii = patternAdapter.getSelectedItem().getPattern().getItem();

                        MakeupState mk = MakeupStateFactory.createMakeupState();
                        // Falls back to a new eye line layer when the fresh state has none, before
                        // il is used below.
                        mk.setEyeLine(mk.getEyeLinerLayer() != null ? mk.getEyeLinerLayer() : MakeupStateFactory.createEyeLines());

                        List<YMKPrimitiveData.MakeupColor> mc = ColorPaletteHolder.getInstance().getMakeupColors(pd.getGuid(), ii.getGuid());
                        if (!CollectionUtils.isCollectionEmpty(mc)) {
                            AbstractMakeupState.MakeupLayer il = mk.getEyeLinerLayer();
                            il.setColors(mc);
                            il.setIntensity(mc.get(0).getIntensity());
                            mk.setEyeLine(il);
                        }

                        return mk;
                    }

                    // Copies a layer's colors into ColorPaletteHolder under its palette and
                    // pattern guids, at most once. An existing entry for that pair is kept
                    // unchanged.
                    public void storeColorsToCache() {
                        AbstractMakeupState.MakeupLayer source = MakeupStateFactory.createEyeLines();

                        if (ColorPaletteHolder.getInstance().hasPalette(source.getPaletteGuid(), source.getPatternGuid())) {
                            return;
                        }

                        ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().getPalette(source.getPaletteGuid());

                        List<YMKPrimitiveData.MakeupColor> sourceColors;

                        // Colors saved under the palette guid alone are used only when their count
                        // matches the layer's. For example, a stored palette of 3 colors against a
                        // layer of 2 falls back to the layer's own colors.
                        if (palette != null && palette.getColors().size() == source.getColors().size()) {
                            sourceColors = palette.getColors();
                        } else {
                            sourceColors = source.getColors();
                        }

                        ImmutableList.Builder<YMKPrimitiveData.MakeupColor> builder = ImmutableList.builder();

                        // Builds a new MakeupColor from each source color and gives every one the
                        // layer's single intensity. setIntensity acts on the new objects, not on
                        // the source entries.
                        for (int i = 0; i < sourceColors.size(); i++) {
                            YMKPrimitiveData.MakeupColor origin = sourceColors.get(i);
                            YMKPrimitiveData.MakeupColor newOne = new YMKPrimitiveData.MakeupColor(origin);
                            newOne.setIntensity(source.getIntensity());
                            builder.add(newOne);
                        }

                        ColorPaletteHolder.Palette targetPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                                .setBeautyMode(getBeautyMode())
                                .setMajorId(source.getPaletteGuid())
                                .setMinorId(source.getPatternGuid())
                                .setColors(builder.build())
                                .build();

                        ColorPaletteHolder.getInstance().savePalette(targetPalette);
                    }

                    private void removeStoredColors(SkuUnit.PaletteHolder ph) {
                        ColorPaletteHolder.getInstance().removeMajor(ph.getGuid());
                    }

                    // Writes each palette stored for this palette guid back through
                    // PanelDataCenter as integer colors. flatMapCompletable completes once all
                    // writes complete, errors on the first failure, and completes at once for an
                    // empty list.
                    private CompletableSource loadColorsCompletable(SkuUnit.PaletteHolder ph) {
                        return Observable.fromIterable(ColorPaletteHolder.getInstance()
                                .listPalettes(ph.getGuid())).flatMapCompletable(palette -> saveColorsCompletable(palette));
                    }

                    private CompletableSource saveColorsCompletable(ColorPaletteHolder.Palette palette) {
                        return PanelDataCenter.updatePaletteColorsAsync(palette.getMajorId(), palette.getMinorId(), PanelDataCenter.toColorIntegers(palette.getColors()));
                    }

                    // A layer without colors clears the effect and returns an already-failed
                    // future. Otherwise the picker is synced to the colors, and applyEffectAsync
                    // gets the effect builder as a supplier rather than a built value.
                    private ListenableFuture<ApplyEffectCtrl.Applier> buildApplyFuture(@NonNull final AbstractMakeupState.MakeupLayer md) {
                        final List<YMKPrimitiveData.MakeupColor> makeupColor = md.getColors();

                        if (makeupColor == null) {
                            clearEffect();
                            return Futures.<ApplyEffectCtrl.Applier>immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                        }

                        onMakeupColorsChanged(makeupColor);
                        return applyEffectAsync(() -> buildEffectBuilder(md, makeupColor));
                    }

                    // Eye liner effect keyed by the layer's pattern and palette guids, with the
                    // given colors.
                    private ApplyEffectCtrl.EffectBuilder buildEffectBuilder(AbstractMakeupState.MakeupLayer md, List<YMKPrimitiveData.MakeupColor> makeupColor) {
                        return cameraController
                                .getApplyEffectCtrl()
                                .createEffect(getBeautyMode())
                                .setPatternId(md.getPatternGuid())
                                .setPaletteId(md.getPaletteGuid())
                                .setColors(makeupColor);
                    }
                }))
                .setSeekBars(seekBarUnit);

        colorPickerUnit.initialize();
    }

    private void initSeekBar() {
        seekBarUnit = new SeekBarUnit.SeekBarUnit1(getView()) {

            private ListenableFuture downloadSku() {
                return runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean success) {
                // Only progress changes that come from the user reapply the effect; other changes
                // only move the slider.
                if (fromUser) {
                    // runSkuDownload asserts a worker thread, so it is wrapped in a task and run
                    // on the effect controller's executor instead of the calling thread.
                    ListenableFutureTask task = ListenableFutureTask.create(() -> downloadSku());
                    getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };

        if (featureflags.FeatureFlags.Slider.showsValueText()) {
            seekBarUnit.setShowProgressText(true);
        }
        // Starting intensity until createSelectionCompletion or the picker sets another one.
        seekBarUnit.setProgressValue(50);
    }

    private void openEyeLinerSkuPanel(View view) {
        // Opens the in-app purchase web view for the eye liner category, tagged with the
        // livecam_eyeliner source.
        skuSelector.startIapWebView(CategoryType.EYE_LINES, CategoryType.EYE_LINES.categoryName, "livecam_eyeliner", true);
    }

    /**
     * Select filter for color rows; every path returns true. Tapping a different row announces a
     * tryout and applies that palette item. Tapping the selected row does nothing, except in live
     * mode with the eye liner trial enabled and no capture in progress: there it sends a limited
     * preview with a limit of 0 and schedules on the camera activity.
     */
    private boolean onColorItemSelected(SelectableAdapter.SelectableViewHolder holder) {
        int index = holder.getItemPosition();
        if (index == paletteAdapter.getSelectedPosition() &&
                EyeLinerTrialHelper.isTrialEnabled() &&
                skuPanel.isLiveMode() &&
                !cameraController.isCapturing()) {
            showLimitPreview(0);

            ((CameraCtrl) cameraController).scheduleOnActivity(null);
            return true;
        } else if (index == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        // The tryout is announced before the palette item is applied.
        LiveBaseFragment.notifyTryoutStarted();
        applyPaletteItem(holder.getItemPosition());
        return true;
    }

    /**
     * Picking the None row, unless it is already selected, announces a tryout, moves the selection
     * there and removes the eye liner effect.
     */
    private boolean onNoneSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();
        resetPaletteSelection(holder.getItemPosition());
        clearEffect();
        return true;
    }

    private Integer getDefaultIndex(boolean isManualOpen) {
        // Passes 50, the same value initSeekBar starts the slider at, to getDefaultColorIndex.
        return getDefaultColorIndex(50, isManualOpen);
    }

    private CompletableSource applySeekBarProgress(Integer finalIndex) {
        // The resolved index is used directly as seek bar progress; the returned Completable is
        // already complete.
        seekBarUnit.setProgressValue(finalIndex);
        return Completable.complete();
    }

    @WorkerThread
    /** Takes the eye liner off the camera's makeup. */
    public static void clearEffect(CameraCtrl cameraCtrl) {
        resetEyeLinerEffect(cameraCtrl);
    }

    /**
     * Drops EYE_LINES from the LiveSettingCtrl singleton, then switches the mode off on the
     * controller through applyBeautyMode with false.
     */
    public static void resetEyeLinerEffect(final LiveCamController liveCamController) {
        {
            LiveSettingCtrl settings = LiveSettingCtrl.getInstance();
            settings.removeMode(BeautyMode.EYE_LINES);
            CameraBasePanel.applyBeautyMode(liveCamController, BeautyMode.EYE_LINES, false);
        }
    }

    /**
     * Sends preview limits only when the controller is a CameraCtrl in live mode, the user has no
     * subscription, the build is for Google Play and the store is not China. In every other case
     * nothing is sent. limit_times becomes the preview's limit count.
     */
    private void showLimitPreview(int limit_times) {
        if (cameraController instanceof CameraCtrl) {
            if (!IAPInfo.getInstance().isSubscribed() && !PackageUtils.isNotGooglePlay() && !StoreProvider.CURRENT.isChina() && skuPanel.isLiveMode()) {
                IAPStruct.PayloadPreviewInfo previewInfo = new IAPStruct.PayloadPreviewInfo();
                previewInfo.type = "Eyeliner";
                previewInfo.sourceType = "livecam_eyeliner_panel";
                previewInfo.backAction = "hide";
                previewInfo.limit_times = limit_times;

                ((CameraCtrl) cameraController).updatePreviewInfo(previewInfo);
            }

        }
    }

    @Override
    public void onPanelReady2() {
        // The picker's apply action starts disabled; onMakeupColorsChanged enables it once a
        // non-empty color list arrives.
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createEyeLines();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    public void setupPaletteListeners() {
        // Color rows and the None row get separate filters, keyed by the ordinal of their view
        // type.
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), holder -> onColorItemSelected(holder));

        paletteAdapter.setSelectFilter(CameraPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), holder -> onNoneSelected(holder));
    }

    @Override
    public Completable createSelectionCompletion(final boolean isManualOpen) {
        // The default index is looked up on DatabaseHelper's scheduler. The result is applied to
        // the seek bar on the main thread, where Android views must be changed.
        return Single.fromCallable(() -> getDefaultIndex(isManualOpen)).subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(finalIndex -> applySeekBarProgress(finalIndex));
    }

    @Override
    public void updateSkuPanelData() {
        super.updateSkuPanelData();
        // The SKU selector returns the adapter to keep. Its callback locks the panel while the
        // camera's barrier is visible, and sends barrier touches on the pattern list to the
        // controller.
        patternAdapter = skuSelector.bindPanel(patternAdapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return ((CameraCtrl) cameraController).isBarrierVisible();
            }

            @Override
            public void dismiss() {
                cameraController.dismissPanel();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
                cameraController.onBarrierChanged(getPatternRecyclerView(), listener);
            }
        });
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public List<SkuUnit.PatternHolder> loadPatterns() {
        ThreadChecks.assertWorkerThread();

        List<SkuUnit.PatternHolder> out;
        if (skuPanel.isLiveMode()) {
            out = new ArrayList<>();
            List<String> rawData = PanelItemCollector.collectPanelItems(getBeautyMode());
            for (String id : rawData) {
                out.add(new SkuUnit.PatternHolder(skuPanel.getCurrentSkuLocked(), id, taskManager));
            }
        } else {
            out = super.loadPatterns();
        }

        return out;
    }

    @Override
    public void createSkuSelector() {
        skuSelector = new ItemActionUnit(skuPanel.getPanel()) {
            @Override
            public void onItemDeleted(boolean isItemLoaded, String defaultItemId) {
                if (isItemLoaded) {
                    applyPatternItem(patternAdapter.getSelectedPosition());
                }
            }
        };
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean openPanelForTutorial) {
        return new CameraPaletteAdapter.LiveShopPaletteAdapter(getHostActivity(), openPanelForTutorial, taskManager);
    }

    @Override
    public void onSkuPanelReady() {
        demoHideEyelinerLiveStoreButton();
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();
        // Hands the slider to the SKU panel after the base setup, with null for the second
        // argument.
        skuPanel.updateSeekBars(seekBarUnit, null);
        demoHideEyelinerLiveStoreButton();
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata skuMetadata) {
        // The picker follows the guid of the newly selected SKU.
        colorPickerUnit.setSkuId(skuMetadata.getGuid());
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> makeupColors) {
        if (!CollectionUtils.isCollectionEmpty(makeupColors)) {
            int level = makeupColors.get(0).getIntensity();
            for (YMKPrimitiveData.MakeupColor mc : makeupColors) {
                mc.setIntensity(level);
            }
            colorPickerUnit.setColors(makeupColors);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The seek bar is built before the picker, because initColorPicker passes seekBarUnit to
        // it.
        initSeekBar();
        initColorPicker();
        demoHideEyelinerLiveStoreButton();
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();

        String colorId = paletteAdapter.getSelectedItem().getGuid();
        String patternId = patternAdapter.getSelectedItem().getGuid();

        YMKPrimitiveData.MakeupColor color = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);

        if (color == null) {
            clearEffect();
            return Futures.<ApplyEffectCtrl.Applier>immediateFailedFuture(
                    new IllegalArgumentException("makeupColor == null"));
        }
        // Slider progress replaces the color's own intensity: progress 75 applies the color at 75.
        color.setIntensity(seekBarUnit.getProgress());

        ApplyEffectCtrl.EffectBuilder builder = cameraController
                .getApplyEffectCtrl()
                .createEffect(getBeautyMode())
                .setPatternId(patternId)
                .setPaletteId(colorId)
                .setColors(Collections.singletonList(color));

        // The setting's makeup patterns are prepared before the effect is applied, so they are
        // stored even if the apply later fails.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), builder.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier applier = builder.build();

        final ListenableFuture<ApplyEffectCtrl.Applier> future =
                cameraController.getCameraController().submit(applier);

        // onComplete is dispatched on the main thread. It updates the picker, clears event
        // callbacks, sends the limit preview and resets the camera, in that order.
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                // The picker gets the applied color only while it is hidden, so an open picker
                // keeps the colors being edited.
                if (!colorPickerUnit.isShowing()) {
                    onMakeupColorsChanged(Collections.singletonList(color));
                }
                clearEventCallbacks();
                // The preview limit count comes from CloudExportHelper's eyeliner status.
                showLimitPreview(CloudExportHelper.getEyelinerStatus());
                resetCamera();
            }
        }, CallingThread.MAIN);

        // Returns the submitted future itself, not a future chained after the callback.
        return future;
    }
}
