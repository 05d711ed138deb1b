/*
 * Drives the live-camera eye shadow panel. Palettes load on a worker thread into a recycler, and
 * the selected palette and pattern are applied as an eye-shadow effect through the camera's
 * apply-effect controller. The shimmer switcher sets the shared fields shimmerMode and shimmerOn.
 * Those fields make the shimmer path rewrite the shimmer flag and intensity of every loaded row's
 * colors, and they are also read when an effect is built. A color picker created in
 * initColorPicker previews, saves, reverts and resets edited palette colors through
 * ColorPaletteHolder, ColorSelectionCache and PanelDataCenter. clearEventCallbacks stores the
 * selected SKU palette in pendingSkuItem, and syncPaletteSelection later consumes it to reselect
 * that palette after the list is rebuilt.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusyIndicator;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupSettingsList;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.SelectableAdapter;
import app.pattern.BasePatternAdapter;

import validation.Checks;

import futures.FutureCallbacks;
import futures.TaskCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import makeup.SkuPatterns;

import com.pf.common.rx.ErrorHandler;

import schedulers.BackgroundSchedulers;

import threading.ThreadChecks;

import ui.MainThread;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * Eye-shadow variant of the pattern/palette camera panel; everything shimmer-related and the
 * color-picker wiring lives here, while list building and base apply logic come from the
 * superclass.
 */
public final class CameraEyeShadowPanel extends BaseCameraPatternPalettePanel {

    /**
     * Found in onViewCreated; its activated state is what resolveColorAlpha reads in shimmer mode,
     * so it must be set before shimmer is applied to colors.
     */
    public View shimmerSwitcherBtn;
    public View patternMenuContainer;
    public ViewGroupHelper patternMenuDivider;
    /**
     * Once true, shimmerOn overrides each color's own shimmer flag and intensity instead of
     * keeping them; cleared by resetShimmerState and by updateExclusiveActionButton when it flips
     * shimmer off.
     */
    public boolean shimmerMode;
    /**
     * Shimmer value to force onto colors while shimmerMode is true; toggled from the switcher's
     * current activated state.
     */
    public boolean shimmerOn;
    public ColorPickerUnit colorPickerUnit;
    /**
     * Returned by getDefaultSkuState; logs a page-view event whenever a tryout starts.
     */
    public SkuPanel.SkuListener skuPanelListener = new EyeShadowEventLogger(this);
    /**
     * EMPTY_PALETTE is the "nothing pending" sentinel and is compared by reference, so any other
     * holder counts as pending.
     */
    public SkuUnit.PaletteHolder pendingSkuItem = SkuUnit.PaletteHolder.EMPTY_PALETTE;

    /**
     * Marks the selected row plus a second row as selected and scrolls the later of the two into
     * view. The selected position is skipped when it is 0 or below, and nothing happens when the
     * adapter is not an EyeShadowSkuPaletteAdapter. Example: the selected sub-palette color sits
     * at 7 and its palette is at 4, so rows 7 and 4 are selected and the list scrolls to 7.
     */
    private void scrollToSelectedPalette() {
        if (paletteAdapter == null) {
            return;
        }

        int position = paletteAdapter.getSelectedPosition();
        // Only the SKU adapter knows the palette/sub-unit layout that indexOfPalette and
        // isSubPaletteEnd read.
        if (position > 0 && paletteAdapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) {
            List<Integer> pair = new ArrayList<>();
            //scroll palette
            pair.add(position);

            // scroll to sub unit
            ColorItemBase.ColorItem item = paletteAdapter.getItem(position);
            CameraPaletteAdapter.EyeShadowSkuPaletteAdapter adapter = (CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) paletteAdapter;
            // Position of the palette row that owns this item's guid; differs from position when a
            // sub-unit color row is selected.
            int index = adapter.indexOfPalette(item.getGuid());

            //if found index and not equal current position
            if(index != position) {
                pair.add(index);
            }else {
                //if it's the last item of sub unit
                if(adapter.isSubPaletteEnd(position)){
                    pair.add(position + 1);
                } else {
                    return;
                }
            }

            paletteAdapter.setSelectedPositions(pair);
            // The larger index is the lower row, so scrolling to it keeps both highlighted rows on
            // screen.
            int targetPos = Math.max(pair.get(0), pair.get(1));
            RecyclerScrollUtils.scrollIntoView(getColorRecyclerView(), targetPos);
        }
    }

    /**
     * Builds one MakeupColorSetting per layer. The layer count is the sub-palette index count when
     * that list is non-empty, otherwise the whole color list. Each layer's color index is the sub
     * index when it falls inside colorList, otherwise i, and the layer's position is always i.
     * Example: six colors with sub indices [2, 4] give two settings with color indices 2 and 4 at
     * positions 0 and 1, while a sub index of 7 would fall back to i. Callers here cast the result
     * to MakeupSettingsList.
     */
    @WorkerThread
    public static Object buildEyeShadowApplyTask(String patternGuid, String paletteGuid, List<YMKPrimitiveData.MakeupColor> colorList, List<Integer> subPaletteColorIndexList, ChannelUnit.ChannelId channelId) {
        // Callers must already be on a worker thread; loadSavedColorSettings subscribes on WORKER
        // and runSkuDownload runs on the apply executor for this reason.
        ThreadChecks.assertWorkerThread();
        List<MakeupSettingsList.MakeupColorSetting> settings = new ArrayList<>();
        int colorCount = !CollectionUtils.isCollectionEmpty(subPaletteColorIndexList) ? subPaletteColorIndexList.size() : colorList.size();
        for (int i = 0; i < colorCount; i++) {
            MakeupSettingsList.MakeupColorSetting setting = new MakeupSettingsList.MakeupColorSetting(
                    patternGuid,
                    paletteGuid,
                    (i < subPaletteColorIndexList.size() && subPaletteColorIndexList.get(i) < colorList.size()) ? subPaletteColorIndexList.get(i) : i,
                    i,
                    colorList);
            settings.add(setting);
        }
        ApplyEffectCtrl.EffectConfig conf = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setLayers(settings)
                .setPaletteId(paletteGuid)
                .setBeautyMode(BeautyMode.EYE_SHADOW)
                .build();
        return PanelDataCenter.createEffectSetting(conf, channelId);
    }

    /**
     * Hides the tool, more-button and try-more views and shrinks their layout params to 0x0. The
     * color grid's relative rules that placed it after or beside them and aligned its top are then
     * removed, and its side margins are zeroed so it spans the freed width. Runs both after
     * activity creation and when the SKU panel reports ready.
     */
    private void demoHideEyeShadowLiveBrandAndStoreUi() {
        View toolView = findViewByIdTyped(R.id.toolView);
        if (toolView != null) {
            toolView.setVisibility(View.GONE);
            toolView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        View moreButtonView = findViewByIdTyped(R.id.moreButtonView);
        if (moreButtonView != null) {
            moreButtonView.setVisibility(View.GONE);
            moreButtonView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        View tryMoreView = findViewByIdTyped(R.id.skuBrandTryMore);
        if (tryMoreView != null) {
            tryMoreView.setVisibility(View.GONE);
            tryMoreView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        View colorGridView = findViewByIdTyped(R.id.liveColorGridView);
        if (colorGridView != null) {
            ViewGroup.LayoutParams layoutParams = colorGridView.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.removeRule(RelativeLayout.END_OF);
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.removeRule(RelativeLayout.ALIGN_TOP);
                params.leftMargin = 0;
                params.rightMargin = 0;
                colorGridView.setLayoutParams(params);
            }
        }
    }

    /**
     * Returns the shimmer flag shared by all colors. A mixed set has two distinct flags and
     * returns false, and so does an empty one, whose set size is 0. Example: [true, true] gives
     * true and [true, false] gives false.
     */
    public static boolean getUniformColorFlag(Iterable<YMKPrimitiveData.MakeupColor> colors) {
        Collection<Boolean> collection = new HashSet<>();

        for (YMKPrimitiveData.MakeupColor color : colors) {
            collection.add(color.isShimmer());
        }

        return (collection.size() == 1) ? collection.iterator().next() : false;
    }

    /**
     * Creates colorPickerUnit with a listener that maps picker events onto this panel's palette
     * state. colorPickerUnit stays null until this runs from onActivityCreated, so every other
     * picker call here depends on that order.
     */
    private void initColorPicker() {
        final ColorPickerActions colorListener = new ColorPickerActions.NoOp() {
            // Holds the setting that was live before a preview, so undo can put it
            // back once.
            public AtomicReference<MakeupSettingsList> settingsRef = new AtomicReference<>();

            // The color a setting points at: its colorIndex within its own color list.
            private YMKPrimitiveData.MakeupColor getSelectedColor(MakeupSettingsList.MakeupColorSetting setting) {
                Objects.requireNonNull(setting);
                return setting.getColors().get(setting.getColorIndex());
            }

            // Setting fields map one to one onto a ColorUnit, with the setting's position becoming
            // the unit's pattern mask index.
            private AbstractMakeupState.ColorUnitsState.ColorUnit toColorUnit(MakeupSettingsList.MakeupColorSetting setting) {
                Objects.requireNonNull(setting);
                return new AbstractMakeupState.ColorUnitsState.ColorUnit(
                        setting.getPatternGuid(),
                        setting.getPaletteGuid(),
                        setting.getColorIndex(),
                        setting.getPosition(),
                        setting.getColors());
            }

            // Lists.transform returns a lazy view, so each element is converted again on every
            // access.
            private List<AbstractMakeupState.ColorUnitsState.ColorUnit> toColorUnits(MakeupSettingsList settings) {
                return Lists.transform(settings.getSettings(), setting -> toColorUnit(setting));
            }

            private AbstractMakeupState.ColorUnitsState toColorUnitsState(List<AbstractMakeupState.ColorUnitsState.ColorUnit> colorUnits) {
                // Wraps the units with the eye-shadow SKU metadata and sub type NONE.
                return new AbstractMakeupState.ColorUnitsState(MakeupStateFactory.getSkuMetadata(BeautyMode.EYE_SHADOW, ItemSubType.NONE), colorUnits);
            }

            // Records every color of the state in ColorSelectionCache, keyed by SKU guid, palette
            // guid and color index. With a sub palette the i-th color is stored under the i-th sub
            // index: sub indices [1, 3] put colors[0] at 1 and colors[1] at 3. Without a sub
            // palette it is stored at i. The list is returned unchanged for the next stage.
            private List<YMKPrimitiveData.MakeupColor> cacheColors(SkuUnit.PaletteHolder holder, AbstractMakeupState.ColorUnitsState state) {
                List<YMKPrimitiveData.MakeupColor> colors = state.getColors();
                for (int i = 0; i < colors.size(); i++) {
                    int colorIndex = !TextUtils.isEmpty(holder.getSubPaletteGuid()) ? holder.getSubColorIndices().get(i) : i;
                    ColorSelectionCache.getInstance().addColor(holder.getSkuGuid(), holder.getGuid(), colorIndex, colors.get(i));
                }
                return colors;
            }

            // Writes one saved palette's colors back to PanelDataCenter as integers under its
            // major and minor ids.
            private CompletableSource storePaletteColors(ColorPaletteHolder.Palette savedPalette) {
                return PanelDataCenter.updatePaletteColorsAsync(savedPalette.getMajorId(), savedPalette.getMinorId(), PanelDataCenter.toColorIntegers(savedPalette.getColors()));
            }

            // Emits every saved palette of the holder's group and writes each back; completes
            // after all writes complete, and the first failing write ends it with that error.
            private CompletableSource restoreSavedPalettes(SkuUnit.PaletteHolder holder) {
                return Observable.fromIterable(ColorPaletteHolder.getInstance().listPalettes(holder.getGuid(), holder.getSubPaletteGuid())).flatMapCompletable(savedPalette -> storePaletteColors(savedPalette));
            }

            private void clearSavedPalettes(SkuUnit.PaletteHolder holder) {
                // Called only after a successful reset, so the group's snapshots are dropped once
                // they have been written back.
                ColorPaletteHolder.getInstance().removeGroup(holder.getGuid(), holder.getSubPaletteGuid());
            }

            // Runs when a preview finishes and stores a snapshot palette only if none exists yet
            // for this palette, pattern and sub-palette key, so the first snapshot wins.
            // resetAdjustment later writes these snapshots back and clears them.
            public void saveEditedPalette() {
                AbstractMakeupState.ColorUnitsState state = MakeupStateFactory.createEyeShadow();
                if (state == null ) {
                    return;
                }
                if (!ColorPaletteHolder.getInstance().hasPaletteForKey(state.getPaletteGuid(), state.getPatternGuid(), CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid())) {
                    // Prefer the group's first stored palette as the base for the new snapshot.
                    ColorPaletteHolder.Palette dbpalette = ColorPaletteHolder.getInstance().getFirstPalette(state.getPaletteGuid(), CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid());
                    final ImmutableList.Builder<YMKPrimitiveData.MakeupColor> builder = ImmutableList.builder();
                    if(dbpalette != null){
                        for(int i=0 ; i< dbpalette.getColors().size();i++){
                            YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(dbpalette.getColors().get(i));
                            // Keeps the stored hues but takes intensities from the current first
                            // unit, color by color, so that unit's list must be at least as long
                            // as the stored one.
                            color.setIntensity(state.getColorUnits().get(0).getColors().get(i).getIntensity());
                            builder.add(color);
                        }
                    }else {

                        // Starts from the first unit's colors so slots no unit touches keep their
                        // current values.
                        List<YMKPrimitiveData.MakeupColor> newColors = new ArrayList<>(state.getColorUnits().get(0).getColors());

                        for (AbstractMakeupState.ColorUnitsState.ColorUnit unit : state.getColorUnits()) {
                            //if selection colors valid, show it, valid:current sku/category
                            if (ColorSelectionCache.getInstance().hasColor(CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSkuGuid(), CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getGuid(), unit.getColorIndex())) {
                                YMKPrimitiveData.MakeupColor selectedColor = ColorSelectionCache.getInstance().getColor(CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSkuGuid(), CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getGuid(), unit.getColorIndex());
                                if (selectedColor != null) {
                                    YMKPrimitiveData.MakeupColor colorChanged = new YMKPrimitiveData.MakeupColor(selectedColor);
                                    colorChanged.setIntensity(unit.getColors().get(unit.getColorIndex()).getIntensity());
                                    newColors.set(unit.getColorIndex(), colorChanged);
                                } else {
                                    newColors.set(unit.getColorIndex(), unit.getColors().get(unit.getColorIndex()));
                                }
                            } else {
                                newColors.set(unit.getColorIndex(), unit.getColors().get(unit.getColorIndex()));
                            }
                        }
                        builder.addAll(newColors);
                    }

                    ColorPaletteHolder.Palette palette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(CameraEyeShadowPanel.this.getBeautyMode())
                            .setMajorId(state.getPaletteGuid())
                            .setMinorId(state.getPatternGuid())
                            .setName(CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid())
                            .setColors(builder.build()).build();
                    ColorPaletteHolder.getInstance().savePalette(palette);
                }
            }

            // Applies a settings list as the live eye-shadow effect. An empty list starts a fresh
            // apply future and returns a failed future. Otherwise the selected color of each
            // setting is pushed to the picker, and the effect is built with the first setting's
            // pattern and palette ids and the whole list as payload.
            public final ListenableFuture<ApplyEffectCtrl.Applier> applyMakeupSettings(@NonNull MakeupSettingsList settings) {
                if (CollectionUtils.isCollectionEmpty(settings.getSettings())) {
                    CameraEyeShadowPanel.this.startApplyFuture();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // Lazy view: each setting's selected color is looked up when the list is read.
                final List<YMKPrimitiveData.MakeupColor> colors = Lists.transform(settings.getSettings(), setting -> getSelectedColor(setting));

                CameraEyeShadowPanel.this.onMakeupColorsChanged(colors);

                return CameraEyeShadowPanel.this.applyEffectAsync(() -> CameraEyeShadowPanel.this.cameraController.getApplyEffectCtrl().createEffect(CameraEyeShadowPanel.this.getBeautyMode())
                        .setPatternId(settings.getSettings().get(0).getPatternGuid())
                        .setPaletteId(settings.getSettings().get(0).getPaletteGuid())
                        .setColors(colors)
                        .setPayload(settings));
            }

            // Produces the settings to preview or reset to. With no edited colors stored for the
            // selected palette, pattern and sub palette it returns the current live payload.
            // Otherwise each color unit of the current state is rebuilt over the stored color
            // list, and the settings are built from the state's guids and the stored colors on a
            // worker thread.
            public Single<MakeupSettingsList> loadSavedColorSettings() {
                final YMKPrimitiveData.Palette palette = CameraEyeShadowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder().getPalette();
                final YMKPrimitiveData.Pattern pattern = CameraEyeShadowPanel.this.patternAdapter.getSelectedItem().getPattern().getPattern();
                final MakeupState makeupState = MakeupStateFactory.createMakeupState();

                // Falls back to a fresh eye-shadow state when the current makeup state has none.
                makeupState.setColorUnitsState(makeupState.getColorUnitsState() != null ? makeupState.getColorUnitsState() : MakeupStateFactory.createEyeShadow());

                List<YMKPrimitiveData.MakeupColor> dbColorList = ColorPaletteHolder.getInstance().getMakeupColorsForKey(palette.getGuid(), pattern.getGuid(), CameraEyeShadowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder().getSubPaletteGuid());

                if (CollectionUtils.isCollectionEmpty(dbColorList)) {
                    return Single.just(
                            (MakeupSettingsList) LiveSettingCtrl.getInstance().getModePayload(BeautyMode.EYE_SHADOW));
                } else {
                    AbstractMakeupState.ColorUnitsState state = makeupState.getColorUnitsState();
                    List<AbstractMakeupState.ColorUnitsState.ColorUnit> newColorUnitList = new ArrayList<>();

                    for (AbstractMakeupState.ColorUnitsState.ColorUnit oldColorUnit : state.getColorUnits()) {
                        AbstractMakeupState.ColorUnitsState.ColorUnit newColorUnit =
                                new AbstractMakeupState.ColorUnitsState.ColorUnit(
                                        oldColorUnit.getPatternId(),
                                        oldColorUnit.getPaletteId(),
                                        oldColorUnit.getColorIndex(),
                                        oldColorUnit.getPatternMaskIndex(),
                                        dbColorList);
                        newColorUnitList.add(newColorUnit);
                    }

                    state.setColorUnits(newColorUnitList);
                    makeupState.setColorUnitsState(state);

                    // subscribeOn(WORKER) is required because buildEyeShadowApplyTask asserts it
                    // is on a worker thread.
                    return Single.fromCallable(
                            () -> (MakeupSettingsList) buildEyeShadowApplyTask(makeupState.getColorUnitsState().getPatternGuid(), makeupState.getColorUnitsState().getPaletteGuid(), dbColorList, CameraEyeShadowPanel.this.paletteAdapter.getSelectedItem().getPaletteHolder().getSubColorIndices(), CameraEyeShadowPanel.this.taskManager))
                            .subscribeOn(BackgroundSchedulers.WORKER);
                }
            }

            // After the colors are saved, setMakeupColors re-applies, and the per-key edited
            // palette is removed so the next load falls back to the live payload.
            private void onPaletteColorsSaved(List<YMKPrimitiveData.MakeupColor> colors, SkuUnit.PaletteHolder holder, SkuUnit.PatternHolder patternHolder) {
                setMakeupColors(colors);
                ColorPaletteHolder.getInstance().removePaletteForKey(holder.getGuid(), patternHolder.getGuid(), holder.getSubPaletteGuid());
            }

            // An empty color list completes at once with no side effects. Otherwise the picker
            // gets the colors, updatePaletteColors saves them, and onPaletteColorsSaved then runs
            // on the main thread.
            private CompletableSource applyPaletteColors(List<YMKPrimitiveData.MakeupColor> colors, SkuUnit.PaletteHolder holder, SkuUnit.PatternHolder patternHolder) {
                if (CollectionUtils.isCollectionEmpty(colors)) {
                    return Completable.complete();
                }

                CameraEyeShadowPanel.this.onMakeupColorsChanged(colors);

                return updatePaletteColors()
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable(() -> onPaletteColorsSaved(colors, holder, patternHolder)));
            }

            private CompletableSource deferApplyPaletteColors(SkuUnit.PaletteHolder holder, SkuUnit.PatternHolder patternHolder, List<YMKPrimitiveData.MakeupColor> colors) {
                // Defer keeps the picker update and save from starting until the reset chain
                // subscribes, which happens after it switches to the main thread.
                return Completable.defer(() -> applyPaletteColors(colors, holder, patternHolder));
            }

            // Stores the live payload before applying the preview so undo has exactly one state to
            // return to.
            private void applyPreview(MakeupSettingsList settings) {
                settingsRef.set((MakeupSettingsList) LiveSettingCtrl.getInstance().getModePayload(BeautyMode.EYE_SHADOW));
                CameraEyeShadowPanel.this.trackApplyFuture(applyMakeupSettings(settings));
            }

            // Saves the picker's colors into the selected palette. With a sub palette, picker
            // color i goes into the palette's full list at subColorIndices[i]: indices [0, 2] with
            // picker colors [a, b] set slots 0 and 2. Picker colors beyond the index count are
            // ignored. Without a sub palette the picker list is used as is. Intensities are taken
            // from the picker colors in picker order, and the result is saved against the live
            // settings version.
            public Completable updatePaletteColors() {
                List<YMKPrimitiveData.MakeupColor> colors = CameraEyeShadowPanel.this.colorPickerUnit.getColors();
                List<Integer> index = CameraEyeShadowPanel.this.getPaletteAdapter().getSelectedItem().getPaletteHolder().getSubColorIndices();

                YMKPrimitiveData.Palette palette = CameraEyeShadowPanel.this.getPaletteAdapter().getSelectedItem().getPaletteHolder().getPalette();
                YMKPrimitiveData.Pattern pattern = CameraEyeShadowPanel.this.getPatternAdapter().getSelectedItem().getPattern().getPattern();

                List<YMKPrimitiveData.MakeupColor> modColors = PanelDataCenter.getPaletteColors(palette);

                if(!TextUtils.isEmpty(CameraEyeShadowPanel.this.skuPanel.getSelectedPalette().getSubPaletteGuid())){

                    for(int i=0; i<colors.size();i++){
                        if( i< index.size()) {
                            modColors.set(index.get(i), colors.get(i));
                        }
                    }
                    palette.setColorIndexes(index);
                }else{
                    modColors = colors;
                }

                // Sub-unit rows cache their own colors, so they get the merged palette colors too.
                if(CameraEyeShadowPanel.this.paletteAdapter.hasSubPalettes()) {
                    // also update subunit state
                    CameraPaletteAdapter adapter = CameraEyeShadowPanel.this.paletteAdapter;
                    if (adapter instanceof CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) {
                        ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) adapter).updateColors(modColors, palette.getGuid());
                    }
                }

                List<Integer> indexList = new ArrayList<>();
                for(YMKPrimitiveData.MakeupColor m : colors){
                    indexList.add(m.getIntensity());
                }
                palette.setColorIntensities(indexList);

                return PanelDataCenter.saveMakeupColorsCompletable(palette, pattern, LiveSettingCtrl.getInstance().getVersion(), CameraEyeShadowPanel.this.getBeautyMode());
            }

            @Override
            public void resetAdjustment() {
                final SkuUnit.PaletteHolder holder = CameraEyeShadowPanel.this.getPaletteAdapter().getSelectedItem().getPaletteHolder();
                final SkuUnit.PatternHolder patternHolder = CameraEyeShadowPanel.this.getPatternAdapter().getSelectedItem().getPattern();
                final BusyIndicator dialog = CameraEyeShadowPanel.this.getExclusiveUnit();

                // Reset chain: load settings, convert them to a color-units state, cache every
                // color, then on the main thread apply and save the colors and write back the
                // group's saved palettes. The busy indicator closes however the chain ends, while
                // the group is cleared only on success and errors go to the default handler.
                CameraEyeShadowPanel.this.addDisposable(
                        loadSavedColorSettings()
                                .map(this::toColorUnits)
                                .map(this::toColorUnitsState)
                                .map(state -> cacheColors(holder, state))
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMapCompletable(colors -> deferApplyPaletteColors(holder, patternHolder, colors))
                                .andThen(Completable.defer(() -> restoreSavedPalettes(holder)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .doFinally(dialog::close)
                                .subscribe(() -> clearSavedPalettes(holder), ErrorHandler.DEFAULT));
            }

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> colors) {
                CameraEyeShadowPanel.this.applyAsyncAndExit();
                if(CameraEyeShadowPanel.this.paletteAdapter.hasSubPalettes()) {
                    YMKPrimitiveData.Palette palette = CameraEyeShadowPanel.this.getPaletteAdapter().getSelectedItem().getPaletteHolder().getPalette();
                    // fill cache to sub units
                    ((CameraPaletteAdapter.EyeShadowSkuPaletteAdapter) CameraEyeShadowPanel.this.paletteAdapter).updateColors(palette.getColors(), palette.getGuid());
                }
            }

            @Override
            public void undo() {
                // getAndSet(null) makes undo one-shot: a second undo without a new preview does
                // nothing.
                MakeupSettingsList settings = settingsRef.getAndSet(null);
                if (settings != null) {
                    CameraEyeShadowPanel.this.trackApplyFuture(applyMakeupSettings(settings));
                }
            }

            @Override
            public void refresh() {
                CameraEyeShadowPanel.this.paletteAdapter.refreshItems();
            }

            @Override
            public Completable revertPreview() {
                // Puts the live payload's color for the picker's selected slot back into the
                // selection cache, then saves palette colors through updatePaletteColors. The
                // payload must exist and the picker index must be within its settings.
                SkuUnit.ItemHolder holder = CameraEyeShadowPanel.this.getPaletteAdapter().getSelectedItem().getPaletteHolder();
                MakeupSettingsList makeupSettingsList = (MakeupSettingsList) LiveSettingCtrl.getInstance().getModePayload(BeautyMode.EYE_SHADOW);
                MakeupSettingsList.MakeupColorSetting colorSetting = makeupSettingsList.getSettings().get(CameraEyeShadowPanel.this.colorPickerUnit.getSelectedIndex());
                ColorSelectionCache.getInstance().addColor(holder.getSkuGuid(), holder.getGuid(), colorSetting.getColorIndex(), colorSetting.getColors().get(colorSetting.getColorIndex()));
                return updatePaletteColors();
            }

            @Override
            public Completable finishPreview() {
                // The snapshot is taken only when the returned Completable is subscribed.
                return Completable.fromRunnable(this::saveEditedPalette);
            }

            @Override
            public Completable beginPreview() {
                // Completes as soon as the load is started; the preview itself is applied later
                // when loadSavedColorSettings emits.
                return Completable.fromRunnable(this::onPreviewColors);
            }

            public void onPreviewColors() {
                // Apply on the main thread, where applyPreview touches panel state.
                CameraEyeShadowPanel.this.addDisposable(loadSavedColorSettings()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(settings -> applyPreview(settings), ErrorHandler.DEFAULT));
            }

            @Override
            public void releaseResources() {
                // Picker resource release hands control back to the panel's color-picker flow.
                CameraEyeShadowPanel.this.startColorPickerFlow();
            }
        };
        colorPickerUnit = ColorPickerUnit.createForLive(CameraEyeShadowPanel.this, colorListener);
        colorPickerUnit.initialize();
    }

    /**
     * True only when the color list is non-empty, colorIndex is within [0, size) and that color
     * has shimmer. Example: colorIndex -1 or an index equal to the size gives false.
     */
    public static boolean isSelectedColorEnabled(MakeupSettingsList.MakeupColorSetting item) {
        return (!CollectionUtils.isCollectionEmpty(item.getColors()) && (item.getColorIndex() > -1) && item.getColorIndex() < item.getColors().size() &&
                item.getColors().get(item.getColorIndex()).isShimmer());
    }

    private void onCategoryBtnClicked(View v) {
        CategoryType type = CategoryType.EYE_SHADOWS;
        // Opens the in-app purchase web view on the eye-shadow category with the given source tag.
        skuSelector.startIapWebView(type, type.categoryName, "livecam_eyeshadow", true);
    }

    /**
     * Wraps runSkuDownload in a task run on the apply-effect controller's executor, not the
     * caller's thread; runSkuDownload asserts that it is on a worker thread.
     */
    public final void startEffectTask() {
        ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.Applier>> task = ListenableFutureTask.create(this::runSkuDownload);
        getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
        notifyTryoutStarted();
    }

    /**
     * Enters shimmer mode with the opposite of the button's current state, rewrites shimmer on
     * every loaded row, and then starts the effect task on the main thread.
     */
    public final void onShimmerSwitcherClick(View view) {
        shimmerMode = true;
        shimmerOn = !shimmerSwitcherBtn.isActivated();
        addDisposable(buildShimmerApplyObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::startEffectTask)
                .subscribe());
    }

    /**
     * Tapping the already selected row is consumed without reapplying; both paths return true.
     */
    public final boolean onPaletteItemClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();
        applyPaletteItem(holder.getItemPosition());
        return true;
    }

    @Override
    public void onPanelReady() {
        // Apply stays disabled until onMakeupColorsChanged receives a non-empty color list.
        colorPickerUnit.setApplyEnabled(false);
    }

    /**
     * Handles the "none" row: ignores a re-tap of the selected row, and otherwise resets the
     * palette selection and starts an empty apply future.
     */
    public final boolean onNoneItemClick(SelectableAdapter.SelectableViewHolder holder) {
        if (holder.getItemPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();

        // Outside video mode clearEventCallbacks runs first, which also records the current SKU
        // palette as pendingSkuItem.
        if (!cameraController.isVideoMode()) {
            clearEventCallbacks();
        }

        resetPaletteSelection(holder.getItemPosition());
        startApplyFuture();
        return true;
    }

    /**
     * Mutates each color in place, setting its shimmer flag to shimmerOn and its shimmer intensity
     * from resolveColorAlpha. The same list is then stored on the row item and returned.
     */
    public final SingleSource applyShimmerToColors(int paletteIndex, List<YMKPrimitiveData.MakeupColor> colors) {
        ColorItemBase.ColorItem item = paletteAdapter.getItem(paletteIndex);
        for (YMKPrimitiveData.MakeupColor color : colors) {
            color.setShimmer(shimmerOn);
            color.setShimmerIntensity(resolveColorAlpha(color));
        }
        // invalidateItem and refreshItem surround the color change so the adapter redraws
        // only this row.
        paletteAdapter.invalidateItem(paletteIndex);
        item.setColors(colors);
        paletteAdapter.refreshItem(paletteIndex);
        return Single.just(colors);
    }

    public final void updateShimmerActivated(List<YMKPrimitiveData.MakeupColor> colors) {
        // The button lights only when all colors share shimmer = true.
        shimmerSwitcherBtn.setActivated(getUniformColorFlag(colors));
    }

    @Override
    public void applyPaletteItem(int position) {
        updateShimmerForPosition(position);
        super.applyPaletteItem(position);
        scrollToSelectedPalette();
    }

    /**
     * Back to per-color stored shimmer on the next apply.
     */
    public void resetShimmerState() {
        shimmerMode = false;
        shimmerOn = false;
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        // A new eye-shadow state is built on every call rather than cached.
        return MakeupStateFactory.createEyeShadow();
    }

    /**
     * Reselects the palette stored by clearEventCallbacks. It gives up when nothing is pending,
     * when the adapter has sub palettes, or when the pending guid is empty. Otherwise the first
     * non-sub-unit row with the same palette guid and sub-palette guid is selected and scrolled
     * into view.
     */
    public final void applyPendingSkuSelection() {
        try {
            if (pendingSkuItem == SkuUnit.PaletteHolder.EMPTY_PALETTE ) {
                return;
            }

            if (paletteAdapter.hasSubPalettes()) {
                return;
            }

            String paletteSkuGuid = pendingSkuItem.getGuid();

            if (TextUtils.isEmpty(paletteSkuGuid)) {
                return;
            }

            for (int i = 0; i < paletteAdapter.getCount(); ++i) {
                SkuUnit.PaletteHolder palette = paletteAdapter.getItem(i).getPaletteHolder();

                //if palette is not "sub unit" , try matching it
                if(!paletteAdapter.isSubPaletteItem(i)) {
                    // Palette guids compare null-tolerantly; the pending sub-palette guid is
                    // dereferenced directly.
                    if (java.util.Objects.equals(paletteSkuGuid, palette.getGuid()) &&
                            pendingSkuItem.getSubPaletteGuid().equals(palette.getSubPaletteGuid())) {
                        paletteAdapter.setSelectedPosition(i);
                        RecyclerScrollUtils.scrollIntoView(getColorRecyclerView(), i);
                        return;
                    }
                }
            }
        } finally {
            // Runs on every exit path, including the early returns and a match, so the pending
            // palette is used at most once; the base sync is called directly to avoid re-entering
            // this override.
            pendingSkuItem = SkuUnit.PaletteHolder.EMPTY_PALETTE;
            if (!paletteAdapter.hasSubPalettes()) {
                super.syncPaletteSelection();
            }
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    /**
     * Sets the button to shimmerOn first, because resolveColorAlpha reads the button in shimmer
     * mode. Every non-empty row then loads its colors on a worker thread and gets shimmer applied
     * on the main thread. The merge runs all rows together, completes when all are done, and
     * completes at once when there are no rows.
     */
    public final Completable buildShimmerApplyObservable() {
        shimmerSwitcherBtn.setActivated(shimmerOn);
        List<Single> actions = new ArrayList<>();
        for (int i = 0; i < paletteAdapter.getCount(); ++i) {
            ColorItemBase.ColorItem item = paletteAdapter.getItem(i);
            if (item.getPaletteHolder() != SkuUnit.PaletteHolder.EMPTY_PALETTE) {
                // Copy of the loop index so the lambda captures a fixed row.
                int position = i;
                actions.add(
                        item.loadColors()
                                .cache()
                                .subscribeOn(BackgroundSchedulers.WORKER)
                                .observeOn(AndroidSchedulers.mainThread())
                                .flatMap(colorList -> applyShimmerToColors(position, colorList)));
            }
        }
        return Completable.merge(Lists.transform(actions, Single::ignoreElement));
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        // Video mode uses its own layout.
        return cameraController.isVideoMode()
                ? R.layout.panel_unit_live_2gridview_video_eye_shadow
                : R.layout.panel_unit_live_2gridview_camera_eye_shadow;
    }

    /**
     * One click filter covers the palette row and every sub-palette view type, keyed by the view
     * type's ordinal; only the "none" row gets the reset handler.
     */
    @Override
    public void setupPaletteListeners() {
        SelectableAdapter.SelectionFilter paletteListener = holder -> onPaletteItemClick(holder);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.PALETTE.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.SUB_PALETTE_COLOR_PICTURE.ordinal(), paletteListener);
        paletteAdapter.setSelectFilter(CameraPaletteAdapter.EyeShadowSkuPaletteAdapter.ViewType.NONE.ordinal(), holder -> onNoneItemClick(holder));
    }

    /**
     * In shimmer mode the button shows shimmerOn directly. Otherwise the row's colors load on a
     * worker thread and the button shows their uniform shimmer flag. A null adapter or a position
     * outside [0, count) leaves the button as it is.
     */
    public final void updateShimmerForPosition(int position) {
        if (shimmerMode) {
            shimmerSwitcherBtn.setActivated(shimmerOn);
        } else {
            BaseColorAdapter<?, ?> adapter = getPaletteAdapter();
            if (adapter != null && position >= 0 && position < adapter.getCount()) {
                addDisposable(
                        ((ColorItemBase.ColorItem) adapter.getItem(position))
                                .loadColors()
                                .subscribeOn(BackgroundSchedulers.WORKER)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::updateShimmerActivated, ErrorHandler.DEFAULT));
            }
        }
    }

    @Override
    public void updateExclusiveActionButton(boolean isRefresh) {
        // The trace covers only the synchronous part; the shimmer work finishes later.
        final Tracer.TraceScope scope = Tracer.begin("CameraEyeShadowPanel", "afterInitRecyclerView");
        super.updateExclusiveActionButton(isRefresh);
        Completable action = Completable.complete();
        if (!isRefresh) {
            // A non-refresh update flips shimmer to match the live payload. When all live colors
            // have shimmer and shimmerOn is false it turns on with shimmerMode true. When some
            // color lacks shimmer and shimmerOn is true it turns off, and shimmerMode becomes
            // false with it.
            if (shouldRefreshShimmer()) {
                shimmerOn = !shimmerOn;
                shimmerMode = shimmerOn;
                action = buildShimmerApplyObservable();
            }
        }
        addDisposable(action
                .doFinally(() -> resetAndRelease(isRefresh))
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        updateShimmerForPosition(getPaletteAdapter().getSelectedPosition());
        // The divider shows only in SKU mode.
        patternMenuDivider.setVisibility(skuPanel.isSkuMode() ? View.VISIBLE : View.GONE);
        // Show the pattern menu only while the pattern list is visible.
        patternMenuContainer.setVisibility(getPatternRecyclerView().getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        scope.close();
    }

    @Override
    public boolean isPaletteLocked() {
        // Always reports the palette as locked.
        return true;
    }

    @Override
    public void syncPaletteSelection() {
        // Palette sync here means consuming pendingSkuItem.
        applyPendingSkuSelection();
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return skuPanelListener;
    }

    @Override
    public List<SkuUnit.PatternHolder> loadPatterns() {
        ThreadChecks.assertWorkerThread();
        // A SKU palette without a sub palette uses its SKU pattern guids, each wrapped with the
        // current locked SKU, and falls back to the adapter's palette patterns when there are
        // none. Otherwise sub-palette adapters use the SKU panel's patterns and the rest use the
        // palette patterns.
        if (skuPanel.isSkuMode() && TextUtils.isEmpty(skuPanel.getSelectedPalette().getSubPaletteGuid())) {
            List<SkuUnit.PatternHolder> patterns = new ArrayList<>();
            for (String patternGuid : SkuPatterns.getPatternGuids(skuPanel.getSelectedPalette().getGuid(), skuPanel.getSelectedPattern().getGuid())) {
                patterns.add(new SkuUnit.PatternHolder(skuPanel.getCurrentSkuLocked(), patternGuid));
            }
            return patterns.isEmpty() ? paletteAdapter.getPalettePatterns(skuPanel) : patterns;
        }
        return paletteAdapter.hasSubPalettes() ? skuPanel.getPatterns() : paletteAdapter.getPalettePatterns(skuPanel);
    }

    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isVideoMode) {
        // Identity check: only the exact perfectSkuMetadata instance selects the perfect-palette
        // adapter, whose updates re-run shimmer. Every other SKU gets the SKU adapter, the only
        // one that scrollToSelectedPalette and updatePaletteColors act on.
        if (skuPanel.getCurrentMetadataLocked() == SkuManager.perfectSkuMetadata) {
            CameraPaletteAdapter adapter = new CameraPaletteAdapter.EyeShadowPerfectPaletteAdapter(getHostActivity(), isVideoMode, taskManager);
            adapter.setUpdateCallback(() -> updateShimmerFromPalette());
            return adapter;
        }
        return new CameraPaletteAdapter.EyeShadowSkuPaletteAdapter(getHostActivity(), isVideoMode, taskManager);
    }

    @Override
    public void onSkuPanelReady() {
        // The hidden brand and store views are hidden again once the SKU panel is ready.
        demoHideEyeShadowLiveBrandAndStoreUi();
    }

    @Override
    public Completable initPaletteRecyclerView() {
        // The scope opens now and is closed in onPalettesLoaded, so it spans the whole background
        // load.
        final Tracer.TraceScope scope = Tracer.begin("CameraEyeShadowPanel", "initPaletteRecyclerView");
        // Palette fetch and item building run on WORKER; adapter setup happens on the main thread,
        // and the item animator is removed only after that.
        return Single.fromCallable(this::getPalettes)
                .flatMap(this::buildEyeShadowPanel)
                .subscribeOn(BackgroundSchedulers.WORKER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(palettes -> onPalettesLoaded(scope, (List<SkuUnit.PaletteHolder>) palettes))
                .ignoreElement()
                .andThen(Completable.fromRunnable(this::disableItemAnimator));
    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        // Keeps the picker's SKU id in step with the SKU panel's metadata.
        colorPickerUnit.setSkuId(metadata.getGuid());
    }

    @Override
    public Completable initRecyclerViews() {
        // Scroll once the base has built both lists.
        return super.initRecyclerViews().doOnComplete(this::scrollToSelectedPalette);
    }

    @Override
    public void clearEventCallbacks() {
        // Captured before the base clears callbacks, so syncPaletteSelection can reselect the same
        // SKU palette later.
        pendingSkuItem = skuPanel.getSelectedPalette();
        super.clearEventCallbacks();
    }

    @Override
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
        // A null or empty list disables apply and leaves the picker's colors unchanged.
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    /**
     * Outside shimmer mode the color keeps its own shimmer intensity. In shimmer mode the value is
     * 100 when the button is activated and 0 otherwise; because buildShimmerApplyObservable sets
     * the button to shimmerOn first, turning shimmer on gives 100.
     */
    public final int resolveColorAlpha(YMKPrimitiveData.MakeupColor color) {
        if (!shimmerMode) {
            return color.getShimmerIntensity();
        }
        return shimmerSwitcherBtn.isActivated() ? 100 : 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The picker is created only after the base activity setup.
        initColorPicker();
        demoHideEyeShadowLiveBrandAndStoreUi();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shimmerSwitcherBtn = findViewByIdTyped(R.id.eyeShadowShimmerSwitcherBtn);
        // The switcher must exist before any shimmer method runs, since they call it without null
        // checks.
        shimmerSwitcherBtn.setOnClickListener(this::onShimmerSwitcherClick);
        patternMenuContainer = findViewByIdTyped(R.id.camera_pattern_menu_container);

        // Helper over the pattern menu, the switcher and the divider id;
        // updateExclusiveActionButton toggles it by SKU mode.
        patternMenuDivider = ViewGroupHelper.fromView(
                patternMenuContainer,
                shimmerSwitcherBtn,
                R.id.divider);
    }

    /**
     * Decides whether shimmerOn disagrees with the live eye-shadow payload. noShimmerColor is true
     * when any setting's selected color lacks shimmer, and a disagreement is reported when
     * noShimmerColor equals shimmerOn in SKU mode. Example: all colors shimmer and shimmerOn is
     * false gives true. A null payload or settings list gives false.
     */
    public final boolean shouldRefreshShimmer() {
        MakeupSettingsList model = (MakeupSettingsList) LiveSettingCtrl.getInstance().getModePayload(BeautyMode.EYE_SHADOW);
        boolean noShimmerColor = false;

        if (model != null && model.getSettings() != null) {
            for (final MakeupSettingsList.MakeupColorSetting item : model.getSettings()) {
                if (!isSelectedColorEnabled(item)) {
                    noShimmerColor = true;
                    break;
                }
            }
            return (noShimmerColor == shimmerOn) && skuPanel.isSkuMode();
        }

        return false;
    }

    public final void resetAndRelease(boolean isRefresh) {
        // On a non-refresh update with a selection, the selected row takes the live eye-shadow
        // color list, redrawn through invalidate and refresh as in applyShimmerToColors.
        if (getPaletteAdapter().hasSelection() && !isRefresh) {
            getPaletteAdapter().invalidateItem(getPaletteAdapter().getSelectedPosition());
            getPaletteAdapter().getSelectedItem().setColors(LiveSettingCtrl.getInstance().getColorList(getBeautyMode()));
            getPaletteAdapter().refreshItem(getPaletteAdapter().getSelectedPosition());
        }
    }

    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();
        try {
            final ColorItemBase.ColorItem item = paletteAdapter.getSelectedItem();
            final BasePatternAdapter.PatternItem patternItem = patternAdapter.getSelectedItem();
            Checks.checkNotNull(item);
            Checks.checkNotNull(patternItem);
            String paletteGuid = item.getGuid();
            String patternId = patternItem.getGuid();
            List<YMKPrimitiveData.MakeupColor> colors = item.getColors();
            List<YMKPrimitiveData.MakeupColor> modColors;

            // Sub-palette path. Intensity i goes to colors[subIndex[i]], and then only the colors
            // at the sub indices are kept, skipping any index outside the list. Shimmer is
            // overridden when in shimmer mode and the SKU has shimmer. Example: six colors, sub
            // indices [1, 4] and intensities [80, 60] give modColors [colors[1] at 80, colors[4]
            // at 60].
            if(!TextUtils.isEmpty(item.getPaletteHolder().getSubPaletteGuid())) {
                List<Integer> alphaColors = PanelDataCenter.getPatternPaletteIntensities(patternId, paletteGuid, item.getPaletteHolder().getSubPaletteGuid(), taskManager);
                //if item is sub unit, need to fill alpha
                for(int i=0; i< item.getPaletteHolder().getSubColorIndices().size(); i++){
                    if(i < alphaColors.size()) {
                        if(item.getPaletteHolder().getSubColorIndices().get(i) < colors.size()) {
                            colors.get(item.getPaletteHolder().getSubColorIndices().get(i)).setIntensity(alphaColors.get(i));
                        }
                    }
                }

                modColors = new ArrayList<>();

                for(int i=0; i<item.getPaletteHolder().getSubColorIndices().size();i++){
                    if(item.getPaletteHolder().getSubColorIndices().get(i) < colors.size()) {
                        YMKPrimitiveData.MakeupColor color = colors.get(item.getPaletteHolder().getSubColorIndices().get(i));
                        if(shimmerMode && item.getSkuItem().hasShimmer()) {
                            color.setShimmer(shimmerOn);
                            color.setShimmerIntensity(resolveColorAlpha(color));
                        }
                        modColors.add(color);
                    }
                }
                // The row now holds only the sub-palette subset.
                item.setColors(modColors);
            }else {
                List<Integer> alphaColors = PanelDataCenter.getPatternPaletteIntensitiesForChannel(patternId, paletteGuid, taskManager);
                // Full-palette path: the shimmer override goes onto every color, then the
                // channel's intensities are applied to the same list.
                if (shimmerMode && item.getSkuItem().hasShimmer()) {
                    for (YMKPrimitiveData.MakeupColor color : colors) {
                        color.setShimmer(shimmerOn);
                        color.setShimmerIntensity(resolveColorAlpha(color));
                    }
                    item.setColors(colors);
                }
                //if item is full unit, need to fill alpha
                TemplateConsts.Colors.applyIntensities(colors, alphaColors, 0);
                modColors = colors;
            }

            // Scrolling touches views, so it is posted to the main thread.
            MainThread.post(this::scrollToSelectedPalette);

            ApplyEffectCtrl.EffectBuilder effect = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                    .setPatternId(patternId)
                    .setPaletteId(paletteGuid)
                    .setColors(modColors);
            // Pattern setup uses the effect's first setting.
            PanelDataCenter.applyMakeupPatterns(getBeautyMode(), effect.getSetting(0), taskManager);

            // The payload uses the full colors list with the sub indices, so its settings index
            // into the whole palette rather than the subset.
            ApplyEffectCtrl.Applier config = effect.setPayload(buildEyeShadowApplyTask(patternId, paletteGuid, colors,
                    item.getPaletteHolder().getSubColorIndices(), taskManager))
                    .build();

            final List<YMKPrimitiveData.MakeupColor> finalModColors = modColors;

            ListenableFuture<ApplyEffectCtrl.Applier> base = cameraController.getCameraController().submit(config);

            FutureCallbacks.addCallback(base, new TaskCallback<ApplyEffectCtrl.Applier>() {
                @Override
                public void onComplete() {
                    scrollToSelectedPalette();

                    // The picker's colors are replaced only while it is not showing, so colors it
                    // is displaying stay as they are.
                    if (!colorPickerUnit.isShowing()) {
                        onMakeupColorsChanged(finalModColors);
                    }

                    // Records the applied SKU palette as pendingSkuItem.
                    clearEventCallbacks();
                }
            }, CallingThread.MAIN);

            return base;
        } catch (Throwable e) {
            // Any failure, including the null checks above, yields a fresh apply future instead of
            // an exception.
            return startApplyFuture();
        }
    }

    public final void onPalettesLoaded(Tracer.TraceScope scope, List<SkuUnit.PaletteHolder> palettes) {
        // The SKU panel is set up before the palette items are set, because the selector binds to
        // this adapter (as the base's setPalettes).
        setupSkuPanel();
        // Selection is cleared before new items arrive so no old position carries over.
        paletteAdapter.clearSelection();
        final Tracer.TraceScope setPalettesScope = Tracer.begin("CameraEyeShadowPanel", "setPalettes");
        paletteAdapter.setItems(palettes);
        setPalettesScope.close();
        // Filters are registered only after the adapter is attached.
        paletteRecyclerView.setAdapter(paletteAdapter);
        setupPaletteListeners();
        initPaletteActivatedPosition();
        updateCloseButtonVisibility();
        // Ends the trace started in initPaletteRecyclerView.
        scope.close();
    }

    public final void disableItemAnimator() {
        // Without an item animator, row invalidate/refresh pairs redraw without change animations.
        paletteRecyclerView.setItemAnimator(null);
    }

    public final List getPalettes() {
        final Tracer.TraceScope scope = Tracer.begin("CameraEyeShadowPanel", "getPalettes");
        // Raw list from the SKU panel; the unchecked cast happens in initPaletteRecyclerView.
        List<SkuUnit.PaletteHolder> palettes = skuPanel.getPalettes();
        scope.close();
        return palettes;
    }

    @Override
    public Completable createPanelAction(boolean isRefresh) {
        //shimmer
        if (shimmerMode) {
            final BusyIndicator indicator = getExclusiveUnit();
            return buildShimmerApplyObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(super.createPanelAction(isRefresh))
                    .doFinally(indicator::close);
        }
        return super.createPanelAction(isRefresh);
    }

    public final SingleSource buildEyeShadowPanel(List panelData) {
        // Turns raw palette data into adapter items on the current scheduler.
        return EyeShadowPanel.buildPaletteItems(panelData, taskManager);
    }

    /**
     * Perfect-adapter update callback: reapplies shimmer to every row only while in shimmer mode.
     */
    public final void updateShimmerFromPalette() {
        if (shimmerMode) {
            addDisposable(buildShimmerApplyObservable().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }
    }
}
