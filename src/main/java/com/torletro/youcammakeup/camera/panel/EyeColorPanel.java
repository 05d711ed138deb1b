/*
 * Runs the live-camera eye contact panel, whose one colour list shows palettes when the SKU panel
 * has a built-in item selected and patterns otherwise. Taps, left/right flings and palette picks
 * write the chosen pattern and palette into the SKU panel and then trigger an apply.
 * runSkuDownload must run on a worker thread: it resolves colours and size, submits the effect,
 * and feeds the colours back to the colour picker on the main thread. Colour-picker actions save
 * edited colours through PanelDataCenter and ColorPaletteHolder and reapply them.
 * onActivityCreated builds the colour picker that later callbacks use, and builds the seek bars
 * only under the isLiveAlmeZaIntensity test flag.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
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
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import com.torletro.youcammakeup.widgetpool.common.BaseItemAdapter;
import app.pattern.BasePatternAdapter;
import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;
import app.multilayer.DatabaseHelper;
import com.pf.common.rx.ErrorHandler;
import futures.FutureUtils;
import futures.TaskCallback;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import io.reactivex.Single;
import threading.ThreadChecks;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;

public final class EyeColorPanel extends BaseCameraPatternPalettePanel {
    /**
     * Both seek bars stay null unless the isLiveAlmeZaIntensity flag is on in onActivityCreated.
     * runSkuDownload and initUIAfterSkuUnitReady read them only under that same flag.
     */
    public SeekBarUnit colorSeekBar;
    public SeekBarUnit sizeSeekBar;
    /**
     * Created in onActivityCreated. onPanelReady, onSkuMetadataChanged, onMakeupColorsChanged and
     * runSkuDownload's completion callback all dereference it, so they rely on that having run
     * first.
     */
    public ColorPickerUnit colorPicker;
    /**
     * Built at field initialisation and bound to this panel. getDefaultSkuState hands it to the
     * SKU panel.
     */
    public SkuPanel.SkuListener skuListener = new EyeColorEventLogger(this);

    /**
     * Builds the live colour picker with an actions object whose callbacks tie picker gestures to
     * the palette and pattern adapters and to saved palette data, then initialises it.
     */
    private void initColorPicker() {
        (colorPicker = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // showSwatches fills this and undo empties it. Because undo uses getAndSet(null), a
            // stored layer is applied at most once, and a second undo with no showSwatches in
            // between does nothing.
            public final AtomicReference<AbstractMakeupState.SizeStrengthState> pendingState = new AtomicReference<>();

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> makeupColors) {
                // The given list is not used; the apply reads the colours from the current adapter
                // selection. commitMakeupColors reaches the same path.
                applyAsyncAndExit();
            }

            @Override
            public void undo() {
                Optional.ofNullable(pendingState.getAndSet(null))
                        .ifPresent(el -> trackApplyFuture(applyLayer(el)));
            }

            @Override
            public void refresh() {
                patternAdapter.refreshItems();
            }

            @Override
            public Completable revertPreview() {
                // Records the current pattern's SKU guid and guid in ColorSelectionCache, the
                // entry that resetAdjustment later removes. It then returns the save of the
                // adapters' current colours.
                SkuUnit.ItemHolder itemHolder = getPatternAdapter().getCurrentItem().getPattern();
                ColorSelectionCache.getInstance().addItem(itemHolder.getSkuGuid(), itemHolder.getGuid());
                return prepareApplyCompletable();
            }

            @Override
            public Completable finishPreview() {
                // Wrapped in fromRunnable so the palette is cached only when the caller
                // subscribes, not when finishPreview is called.
                return Completable.fromRunnable(this::cachePalette);
            }

            @Override
            public void showSwatches() {
                // Runs only when the palette's saved state has a size/strength layer. It stores a
                // fresh default layer for a later undo and applies the saved layer now.
                Optional.ofNullable(getMakeupState().getSizeStrengthState())
                        .ifPresent(el -> {
                            pendingState.set(MakeupStateFactory.createAlmeZa());
                            trackApplyFuture(applyLayer(el));
                        });
            }

            @Override
            public void releaseResources() {
                EyeColorPanel.this.startColorPickerFlow();
            }

            // With a null colour list it still calls startApplyFuture and hands back a failed
            // future. Otherwise it pushes the colours into the picker before building the effect
            // from the layer's pattern and palette ids.
            private ListenableFuture<ApplyEffectCtrl.Applier> applyLayer(@NonNull AbstractMakeupState.MakeupLayer makeupState) {
                List<YMKPrimitiveData.MakeupColor> colors = makeupState.getColors();

                if (colors == null) {
                    startApplyFuture();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                onMakeupColorsChanged(colors);

                return applyEffectAsync(() -> buildEffect(makeupState, colors));
            }

            private void logResetError(Throwable e) {
                Log.error("CameraEyeColorPanel", "[onReset] failed.", e);
            }

            // Saves a palette only when ColorPaletteHolder has none yet for the default layer's
            // palette and pattern ids. The colours come from the palette stored under the palette
            // id if its colour count matches the layer's, else from the layer. For example, a
            // layer with 2 colours and a stored palette of 3 falls back to the layer's 2. Every
            // saved colour takes the layer's intensity.
            public void cachePalette() {
                AbstractMakeupState.MakeupLayer layer = MakeupStateFactory.createAlmeZa();

                if (!ColorPaletteHolder.getInstance().hasPalette(layer.getPaletteId(), layer.getPatternId())) {
                    ColorPaletteHolder.Palette latestPalette = ColorPaletteHolder.getInstance().getPalette(layer.getPaletteId());
                    ImmutableList.Builder builder = ImmutableList.builder();
                    final List<YMKPrimitiveData.MakeupColor> colors;
                    if (latestPalette == null || latestPalette.getColors().size() != layer.getColors().size()) {
                        colors = layer.getColors();
                    } else {
                        colors = latestPalette.getColors();
                    }

                    for (int i = 0; i < colors.size(); i++) {
                        YMKPrimitiveData.MakeupColor target = new YMKPrimitiveData.MakeupColor(colors.get(i));
                        target.setIntensity(layer.getIntensity());
                        builder.add(target);
                    }

                    ColorPaletteHolder.Palette savingPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(layer.getPaletteId())
                            .setMinorId(layer.getPatternId())
                            .setColors(builder.build())
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(savingPalette);
                }
            }

            // With no palette stored for the current palette item's guid it returns an empty
            // MakeupState. Otherwise it starts from the factory state, makes sure it has a
            // size/strength layer, and, when the stored colours are non-empty, sets them plus the
            // first colour's id as the colour id.
            public MakeupState getMakeupState() {
                YMKPrimitiveData.PaletteData palette = getPaletteAdapter().getCurrentItem().getItemHolder().getItem();
                ColorPaletteHolder.Palette latestPalette = ColorPaletteHolder.getInstance().getPalette(palette.getGuid());

                if (latestPalette == null) {
                    return new MakeupState();
                } else {
                    MakeupState latestState = MakeupStateFactory.createMakeupState();
                    // Puts a default layer in place when the factory state has none, so the layer
                    // fetched next can take the stored colours.
                    latestState.setAlmeZa(latestState.getSizeStrengthState() != null ? latestState.getSizeStrengthState() : MakeupStateFactory.createAlmeZa());

                    final List<YMKPrimitiveData.MakeupColor> colors = latestPalette.getColors();

                    if (!CollectionUtils.isCollectionEmpty(colors)) {
                        AbstractMakeupState.SizeStrengthState state = latestState.getSizeStrengthState();
                        state.setColors(colors);
                        state.setColorId(colors.get(0).getColorId());
                        latestState.setAlmeZa(state);
                    }
                    return latestState;
                }
            }

            // Unlike runSkuDownload, this builder sets no size intensity, only the layer's pattern
            // id, palette id and the given colours.
            public final ApplyEffectCtrl.EffectBuilder buildEffect(AbstractMakeupState.MakeupLayer makeupState, List<YMKPrimitiveData.MakeupColor> colors) {
                return cameraController.getCameraController().getApplyCtrl().createEffect(getBeautyMode())
                        .setPatternId(makeupState.getPatternId())
                        .setPaletteId(makeupState.getPaletteId())
                        .setColors(colors);
            }

            public final void commitMakeupColors(List<YMKPrimitiveData.MakeupColor> intensityData) {
                setMakeupColors(intensityData);
            }

            @Override
            public void resetAdjustment() {
                // Does nothing when the stored state has no layer or no colours.
                AbstractMakeupState.SizeStrengthState originState = getMakeupState().getSizeStrengthState();
                List<YMKPrimitiveData.MakeupColor> originColors = originState != null ? originState.getColors() : null;
                if (CollectionUtils.isCollectionEmpty(originColors)) {
                    return;
                }

                SkuUnit.ItemHolder itemHolder = getPaletteAdapter().getCurrentItem().getItemHolder();
                YMKPrimitiveData.PaletteData paletteData = ((YMKPrimitiveData.PaletteData) itemHolder.getItem());
                // Writes the stored colours back into the palette item and the picker.
                // prepareApplyCompletable then copies the picker's colours into the palette item,
                // so what gets saved is exactly these stored colours.
                paletteData.setColors(originColors);
                onMakeupColorsChanged(originColors);

                SkuUnit.ItemHolder patternHolder = getPatternAdapter().getCurrentItem().getPattern();
                ColorSelectionCache.getInstance().removeItem(patternHolder.getSkuGuid(), patternHolder.getGuid());

                // The busy session is closed in doFinally, so it ends on both a successful save
                // and a logged error.
                BusySession busySession = getExclusiveUnit();

                addDisposable(prepareApplyCompletable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(
                                () -> commitMakeupColors(originColors),
                                this::logResetError
                        ));
            }

            // The adapter refresh and reselection happen as soon as this is called, while the
            // PanelDataCenter save runs only on subscription. A palette gets the picker's colours
            // only when one is selected, and a pattern is refreshed only at a valid selected
            // position.
            public Completable prepareApplyCompletable() {
                if (paletteAdapter.hasSelection()) {
                    paletteAdapter.refreshItem(paletteAdapter.getFirstSelected());
                    ColorItemBase.ColorItem colorPalette = paletteAdapter.getCurrentItem();
                    colorPalette.setColors(colorPicker.getColors());
                    paletteAdapter.selectItem(paletteAdapter.getFirstSelected());
                }

                if (patternAdapter.isValidPosition(patternAdapter.getFirstSelected())) {
                    patternAdapter.refreshItem(patternAdapter.getFirstSelected());
                    patternAdapter.selectItem(patternAdapter.getFirstSelected());
                }

                return PanelDataCenter.saveMakeupColorsCompletable(
                        getPaletteAdapter().getCurrentItem().getItemHolder().getItem(),
                        getPatternAdapter().getCurrentItem().getPattern().getItem(),
                        LiveSettingCtrl.getCurrent().getVersion(),
                        getBeautyMode()
                );
            }

        })).initialize();
    }

    /**
     * Both bars react only to user changes; programmatic progress updates do not reapply. The
     * progress argument is not passed on, because runSkuDownload reads each bar's progress itself.
     */
    private void initSeekBars() {
        (colorSeekBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean deprecated) {
                if (fromUser) {
                    // runSkuDownload asserts it is on a worker thread, so it is queued on the
                    // camera controller's executor rather than run in this UI callback.
                    ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.Applier>> future = ListenableFutureTask.create(EyeColorPanel.this::runSkuDownload);
                    getCameraCtrl().getCameraController().getExecutor().execute(future);
                }
            }
        })
        .setTitle(R.string.beautifier_color);

        (sizeSeekBar = new SeekBarUnit.SeekBarUnit2(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean deprecated) {
                if (fromUser) {
                    ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.Applier>> future = ListenableFutureTask.create(EyeColorPanel.this::runSkuDownload);
                    getCameraCtrl().getCameraController().getExecutor().execute(future);
                }
            }
        })
        .setTitle(R.string.beautifier_size);
    }

    /**
     * Serves as the ItemActionUnit checker in prepareUi, so item actions are refused while the
     * camera controller is busy.
     */
    public final boolean isNotBusy() {
        return !cameraController.isBusy();
    }

    /**
     * Tapping the already-selected position returns true with no work. Otherwise it notifies
     * tryout start, selects the position, clears the palette selection, resets and starts the
     * apply. Returning true in both cases lets the adapter accept the tap.
     */
    public final boolean onNoneSkuPatternSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == patternAdapter.getFirstSelected()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();

        selectPatternIndex(holder.getItemPosition());
        resetAndRelease();
        startApplyFuture();
        return true;
    }

    @Override
    public void onRetry() {

        // Does nothing unless the fragment's activity condition holds. Otherwise it moves
        // selection to pattern position 0 and clears the SKU-changed mark.
        if (!ConditionalGuards.fragmentActivityCondition(this).isSatisfied()) {
            return;
        }

        selectPatternIndex(0);
        resetAndRelease();
        skuPanel.resetSkuChanged();
    }

    /**
     * Same re-tap rule as onNoneSkuPatternSelected, but the pattern goes through applyPatternItem,
     * which also resets the palette.
     */
    public final boolean onBuiltInPatternSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == patternAdapter.getFirstSelected()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();

        applyPatternItem(holder.getItemPosition());
        return true;
    }

    @Override
    public void onPanelReady() {
        // Apply stays off until onMakeupColorsChanged receives a non-empty colour list.
        colorPicker.setApplyEnabled(false);
    }

    public final void selectPatternIndex(int position) {
        patternAdapter.setSelectedPosition(position);
        // Clearing the palette selection keeps a stale palette from being shown as selected next
        // to the new pattern.
        paletteAdapter.clearSelection();
    }

    @Override
    public CameraPatternAdapter createPatternAdapter(RecyclerView view, boolean isVideoMode) {
        return new CameraPatternAdapter.CameraEyeColorPatternAdapter(this, view, isVideoMode);
    }

    public final void updateAdapterSelection() {
        // The shared colour list shows palettes for a built-in selection and patterns otherwise.
        // With a built-in selection and hasUnselectedSelection true, selectDefaultPalette picks
        // and scrolls to a palette; in every other case the list scrolls to the first selected
        // pattern.
        boolean isBuiltInSelected = skuPanel.isBuiltinSelected();

        getColorRecyclerView().setAdapter(isBuiltInSelected ? paletteAdapter : patternAdapter);
        if (isBuiltInSelected && patternAdapter.hasUnselectedSelection()) {
            selectDefaultPalette();
        } else {
            ScrollUtils.scrollIntoView(getColorRecyclerView(), patternAdapter.getFirstSelected());
        }
        stopAnimation();
    }

    /** Ends the colour list's running item animations (the list has just switched adapters). */
    private void stopAnimation() {
        RecyclerView.ItemAnimator animator = getColorRecyclerView().getItemAnimator();
        if (animator != null) {
            animator.endAnimations();
        }
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        // Ignores flings before the SKU panel exists and any direction other than left or right.
        // Otherwise it steps through whichever list the built-in selection puts on screen.
        if (skuPanel == null) {
            return;
        } else if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }

        if (skuPanel.isBuiltinSelected()) {
            onPaletteFling(direction);
        } else {
            onPatternFling(direction);
        }
    }

    @Override
    public int indexOfPalette() {
        boolean builtIn = skuPanel.isBuiltinSelected();
        SkuUnit.ItemHolder itemHolder = skuPanel.getSelectedPalette();

        // && binds tighter than ||, so this reads (built-in and empty palette holder) or empty
        // guid. Either case reports no palette with -1, and only otherwise is the parent lookup
        // used.
        if (builtIn && itemHolder == SkuUnit.PaletteHolder.EMPTY_PALETTE
                || TextUtils.isEmpty(itemHolder.getGuid())) {
            return -1;
        }
        return super.indexOfPalette();
    }

    @Override
    public void applyPaletteItem(int position) {
        paletteAdapter.setSelectedPosition(position);
        SkuUnit.PaletteHolder paletteHolder = paletteAdapter.getCurrentItem().getItemHolder();
        skuPanel.setCurrentPalette(paletteHolder);

        // A pattern position below 1 is moved to 1 before pairing it with a palette. For example,
        // a first-selected value of 0, or -1, becomes 1.
        if (patternAdapter.getFirstSelected() < 1) {
            patternAdapter.setSelectedPosition(1);
        }
        skuPanel.setCurrentPattern(patternAdapter.getCurrentItem().getPattern());

        applyAsyncAndExit();
    }

    @Override
    public final void applyPatternItem(final int position) {
        patternAdapter.setSelectedPosition(position);
        SkuUnit.PatternHolder pattern = patternAdapter.getCurrentItem().getPattern();
        skuPanel.setCurrentPattern(pattern);
        applyMetadataToPanel(pattern.getMetadata());

        // The session closes in doFinally once the palette lookup Single ends, whether it succeeds
        // or fails. Errors go to ErrorHandler.DEFAULT, and resetToDefaultPalette runs only after
        // selectPalette completes.
        BusySession bs = getExclusiveUnit();

        addDisposable(
                Single.fromCallable(this::getSelectedPalette)
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(bs::close)
                .flatMapCompletable(this::selectPalette)
                .subscribe(this::resetToDefaultPalette, ErrorHandler.DEFAULT));
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createAlmeZa();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    public void setPanelVisible(boolean isVisible) {
        // The requested flag is not used; visibility follows whether a built-in item is selected.
        super.setPanelVisible(skuPanel.isBuiltinSelected());
    }

    @Override
    public int getLayoutId() {
        // The seek-bar layouts, chosen by video or camera mode, are used only under the flag that
        // also creates the seek bars.
        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            return cameraController.isVideoMode() ?
                    R.layout.panel_unit_live_2gridview_video_seekbar :
                    R.layout.panel_unit_live_2gridview_camera_seekbar;
        }
        return super.getLayoutId();
    }

    @Override
    public void prepareUi() {
        ItemActionUnit itemActionUnit = new ItemActionUnit(skuPanel.getPanel());
        itemActionUnit.setChecker(this::isNotBusy);
        itemActionUnit.bindDefault(patternAdapter);
    }

    @Override
    public void setupPatternListener() {
        // Filters are keyed by view-type ordinal. Both "none" types reset through
        // onNoneSkuPatternSelected, and both pattern types, from a SKU or built in, go through
        // onBuiltInPatternSelected.
        SelectableAdapter.SelectionFilter filter = this::onNoneSkuPatternSelected;
        patternAdapter.setSelectFilter(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_SKU.ordinal(), filter);
        patternAdapter.setSelectFilter(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_BUILT_IN.ordinal(), filter);

        filter = this::onBuiltInPatternSelected;
        patternAdapter.setSelectFilter(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_MAIN_SKU.ordinal(), filter);
        patternAdapter.setSelectFilter(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_BUILT_IN.ordinal(), filter);
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuListener;
    }

    @Override
    public List<SkuUnit.PatternHolder> getPatterns() {
        // Fails fast on the main thread because the SKU panel's pattern lookup runs on a worker
        // thread.
        ThreadChecks.assertWorkerThread();
        return skuPanel.getPatterns();
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isVideoMode) {
        return new CameraPaletteAdapter.LiveColorPaletteAdapter(getHostActivity(), isVideoMode, taskManager);
    }

    @Override
    public Completable initPaletteRecyclerView() {
        final Tracer.TraceScope traceGetPalettes = Tracer.begin("CameraEyeColorPanel", "initPaletteRecyclerView");
        setupPaletteListeners();

        paletteAdapter.clearSelection();
        // Palettes are loaded only for a built-in selection or when the SKU has a non-empty
        // default pattern. Either way, the adapter is attached and its activated position set on
        // the main thread, where the trace closes.
        boolean isBuiltInSelected = skuPanel.isBuiltinSelected()
                || skuPanel.getDefaultPattern() != SkuUnit.PatternHolder.EMPTY;

        return Single.just(isBuiltInSelected)
            .flatMapCompletable(this::loadPalettesIfNeeded)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(() -> onPaletteAdapterReady(traceGetPalettes));
    }

    @Override
    public void initUIAfterSkuUnitReady() {
        super.initUIAfterSkuUnitReady();

        // The seek bars exist only under this flag, so without it there is nothing to update.
        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            skuPanel.updateSeekBars(colorSeekBar, sizeSeekBar);
        }
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        colorPicker.setSkuId(metadata.getGuid());
    }

    @Override
    public Completable initRecyclerViews() {
        setupRecyclerViews();
        // Patterns load before palettes, and switchMainMenu runs only after both, because it
        // chooses between the two adapters and their selections.
        return initPatternRecyclerView()
                .andThen(initPaletteRecyclerView())
                .doOnComplete(this::switchMainMenu);
    }

    public final void onPaletteFling(FlingGestureListener.Direction direction) {
        CameraPaletteAdapter paletteAdapter = getPaletteAdapter();

        // An empty adapter or busy live makeup drops the fling instead of queueing it. Here the
        // search starts at index 0, and -1 means there is no move.
        if (paletteAdapter != null && paletteAdapter.getCount() != 0) {
            if (LiveMakeupCtrl.isBusy()) {
                return;
            }

            int position = getNextIndex(direction, 0,
                    paletteAdapter.getCount(),
                    paletteAdapter.getSelectedPositions());

            if (position != -1) {
                ScrollUtils.scrollIntoView(getColorRecyclerView(), position);
                applyPaletteItem(position);
            }
        }
    }

    /**
     * Mirrors onPaletteFling, but scrolls the pattern list and applies through applyPatternItem,
     * which also resets the palette.
     */
    public final void onPatternFling(FlingGestureListener.Direction direction) {
        CameraPatternAdapter patternAdapter = getPatternAdapter();

        if (patternAdapter != null && patternAdapter.getCount() != 0) {
            if (LiveMakeupCtrl.isBusy()) {
                return;
            }

            // Pattern flings start from 1 and skip index 0. getNextIndex may return -1, which means no move.
            int nextIndex = getNextIndex(direction, 1, patternAdapter.getCount(), patternAdapter.getSelectedPositions());
            if (nextIndex != -1) {
                ScrollUtils.scrollIntoView(getPatternRecyclerView(), nextIndex);
                applyPatternItem(nextIndex);
            }
        }
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
        // A null or empty list only turns apply off; the picker keeps the colours it already had.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            colorPicker.setColors(colors);
            colorPicker.setApplyEnabled(true);
        } else {
            colorPicker.setApplyEnabled(false);
        }
    }

    public final void selectDefaultPalette() {
        // The SKU panel's selected palette becomes the adapter selection. The current palette is
        // updated only when the adapter ends up with a selection, and the list scrolls to the
        // palette or pattern index depending on the built-in selection.
        int pos = paletteAdapter.indexOf(skuPanel.getSelectedPalette());
        paletteAdapter.setSelectedPosition(pos);
        syncPaletteSelection();

        if (paletteAdapter.hasSelection()) {
            skuPanel.setCurrentPalette(paletteAdapter.getCurrentItem().getItemHolder());
        }

        RecyclerView adapter = getColorRecyclerView();
        int focusPosition = skuPanel.isBuiltinSelected() ? paletteAdapter.getFirstSelected() : patternAdapter.getFirstSelected();
        ScrollUtils.scrollIntoView(adapter, focusPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The parent sets up the view first; the colour picker and the seek bars are built on top
        // of it.
        super.onActivityCreated(savedInstanceState);

        initColorPicker();

        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            initSeekBars();
        }
    }

    /**
     * Runs on the database scheduler through loadPalettesIfNeeded, with the SKU panel's lookup
     * timed by a trace.
     */
    public final List<SkuUnit.PaletteHolder> loadPalettes() {
        final Tracer.TraceScope traceGetPalettes = Tracer.begin("CameraEyeColorPanel", "getPalettes");
        List<SkuUnit.PaletteHolder> palettes = skuPanel.getPalettes();
        traceGetPalettes.close();
        return palettes;
    }

    public final CompletableSource setPalettes(List<SkuUnit.PaletteHolder> palettes) {
        final Tracer.TraceScope traceSetPalettes = Tracer.begin("CameraEyeColorPanel", "setPalettes");
        paletteAdapter.setItems(palettes);
        traceSetPalettes.close();
        // Completes at once, so it can chain in flatMapCompletable after the items are set on the
        // main thread.
        return Completable.complete();
    }

    public final CompletableSource loadPalettesIfNeeded(Boolean mustLoad) {
        // Skips loading entirely, leaving the adapter's existing items in place.
        if (!mustLoad) {
            return Completable.complete();
        }

        return Single.fromCallable(this::loadPalettes)
            .subscribeOn(DatabaseHelper.SCHEDULER)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable(this::setPalettes);
    }

    /**
     * Closes the trace opened in initPaletteRecyclerView, so that span covers the whole possibly
     * asynchronous palette load.
     */
    public final void onPaletteAdapterReady(Tracer.TraceScope traceGetPalettes) {
        getColorRecyclerView().setAdapter(paletteAdapter);
        setupPaletteListeners();
        initPaletteActivatedPosition();
        traceGetPalettes.close();
    }

    @WorkerThread
    @Override
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();

        ColorItemBase.ColorItem colorItem = paletteAdapter.getCurrentItem();
        BasePatternAdapter.PatternItem patternItem = patternAdapter.getCurrentItem();
        String paletteId = colorItem.getGuid();
        String patternId = patternItem.getGuid();

        final List<YMKPrimitiveData.MakeupColor> colors = LiveBaseFragment.resolveMakeupColors(skuPanel, getBeautyMode(), paletteAdapter);
        // An empty colour list still calls startApplyFuture and then returns a failed future
        // instead of submitting anything.
        if (CollectionUtils.isCollectionEmpty(colors)) {
            startApplyFuture();
            return Futures.immediateFailedFuture(new IllegalArgumentException("colors == null"));
        }

        // A stored intensity of -1 becomes 0, and any other value is used as is. Under the flag
        // both are overridden, for example stored 40 with the size bar at 70 gives 70.
        int initialSize = PanelDataCenter.getPatternIntensity(patternId, paletteId, taskManager);
        if (initialSize == -1) {
            initialSize = 0;
        }

        if (TestConfigHelper.getInstance().isLiveAlmeZaIntensity()) {
            YMKPrimitiveData.MakeupColor firstColor = colors.get(0);
            // Sets the intensity on the first element of the same list passed to the effect
            // builder, so the colour bar's value reaches the effect.
            firstColor.setIntensity(colorSeekBar.getProgress());
            initialSize = sizeSeekBar.getProgress();
        }

        ApplyEffectCtrl.EffectBuilder builder = cameraController
                .getCameraController().getApplyCtrl()
                .createEffect(getBeautyMode())
                .setPatternId(patternId)
                .setPaletteId(paletteId)
                .setColors(colors)
                .setSizeIntensity(initialSize);
        // Stores the first setting of the built effect through PanelDataCenter before the applier
        // is built and submitted.
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), builder.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier applier = builder.build();
        final ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(applier);
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                // After the applier finishes, the colours are pushed to the picker on the main
                // thread, but only if the picker already holds colours.
                if (!colorPicker.getColors().isEmpty()) {
                    EyeColorPanel.this.onMakeupColorsChanged(colors);
                }
                clearEventCallbacks();
            }
        }, CallingThread.MAIN);

        return future;
    }

    public final void switchMainMenu() {
        // Wraps the adapter switch in a trace.
        final Tracer.TraceScope traceGetPalettes = Tracer.begin("CameraEyeColorPanel", "switchMainMenu");
        updateAdapterSelection();
        traceGetPalettes.close();
    }

    public final void resetToDefaultPalette() {
        // Selects the SKU panel's selected palette and applies it. applyPatternItem calls this
        // after a pattern change.
        selectDefaultPalette();
        applyAsyncAndExit();
    }

    public final SkuUnit.PaletteHolder getSelectedPalette() {
        // Returns the SKU panel's first palette. applyPatternItem calls it on the database
        // scheduler.
        return skuPanel.getFirstPalette();
    }

    public final List<SkuUnit.PaletteHolder> getPalettesFromSku() {
        return skuPanel.getPalettes();
    }

    public final void setPalettesAndRefresh(List<SkuUnit.PaletteHolder> palettes) {
        // Replaces the palette items, then updates the exclusive buttons to match them.
        paletteAdapter.setItems(palettes);
        updateExclusiveButtons();
    }

    public final CompletableSource selectPalette(SkuUnit.PaletteHolder paletteHolder) {
        // The holder becomes current before anything else. With a built-in selection it completes
        // at once; otherwise it reloads the SKU's palettes on the database scheduler, sets them on
        // the main thread and drops the list.
        skuPanel.setCurrentPalette(paletteHolder);
        if (skuPanel.isBuiltinSelected()) {
            return Completable.complete();
        }

        return Single.fromCallable(this::getPalettesFromSku)
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::setPalettesAndRefresh)
                .ignoreElement();
    }
}
