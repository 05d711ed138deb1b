/*
 * Runs the lipstick editing panel. It loads the SKU's palettes, filtered by the current one-color,
 * ombre or two-color category, and its patterns through background tasks, and binds them to two
 * recycler lists. The chosen palette colors, pattern and intensity go into the shared Stylist
 * singleton and the session's MakeupState, and then a beautifier task renders a preview. Setup has
 * two stages: onActivityCreated builds the seek bar, SkuItems and color picker, and
 * createPanelHandler builds the views, restores state, fetches patterns and loads palettes. Most
 * flows chain asynchronous steps through futures and FinishCallback, ChangeCallback or
 * DoneCallback, with a busy indicator shown until each fetch completes. Every pattern fetch
 * replaces patternAdapter, and every palette load replaces paletteAdapter, so code reading these
 * fields must run after the matching fetch.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.lipstick;

import com.torletro.youcammakeup.unit.WorkUnits;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import pattern.palette.db.PatternPaletteInfo;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.activity.CameraActivity;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.ColorListAdapter;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.pf.common.concurrent.Futures2;
import com.pf.common.concurrent.ResultCallback;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.rx.RxObservers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.AsyncTaskCompat;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewGroupSwitch;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import w.dialogs.BusyIndicatorDialog;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

/**
 * Relies on members it does not declare, such as getDataEditState, showBusyIndicator,
 * addDisposable, refreshSkuPanel and startBeautifierTaskDefault, which come from
 * EditingSessionPanel or its supertypes.
 */
public class LipstickPanel extends EditingSessionPanel {
    /**
     * Used as the pattern type whenever the selected pattern is SkuItems.SkuItem.NONE or parses to
     * LipstickType.NONE, both in refreshPaletteType and in changePalette's pattern lookup.
     */
    private static final YMKPrimitiveData.LipstickType DEFAULT_TYPE = YMKPrimitiveData.LipstickType.GLOSS;
    private View categoryView;
    private TextView categoryText;
    private ViewFlipper categoryFlipper;
    private TabUnit tabUnit;
    private SeekBarUnit intensityBar;
    SkuItems skuItems;
    private RecyclerView colorGrid;
    private RecyclerView patternGrid;
    LipstickPaletteAdapter paletteAdapter;
    private LipstickPatternAdapter patternAdapter;
    private ColorPickerUnit colorPicker;
    private LinearLayoutManager layoutManager;
    /**
     * An endless iterator over the three categories in the order ONE_COLOR, OMBRE, TWO_COLORS.
     * Each category click takes the next value, and resetCategory spins it so the next click
     * always follows currentCategory.
     */
    private final Iterator<PaletteCategory> categoryCycle = Iterables.cycle(new PaletteCategory[]{PaletteCategory.ONE_COLOR,
            PaletteCategory.OMBRE, PaletteCategory.TWO_COLORS}).iterator();
    /**
     * Takes the first element, ONE_COLOR, so the first click moves to OMBRE. Its colorCount and
     * style are the filter fetchPalettes passes to SkuItems.getPalettes.
     */
    private PaletteCategory currentCategory = categoryCycle.next();
    /**
     * Returned by getSkuPanelState. getSkuItems reads the field at call time, so it returns the
     * SkuItems that initSkuItems assigns in onActivityCreated, not a value captured at
     * construction.
     */
    private final SkuPanel.SkuListener skuPanelListener = new DefaultSkuPanelListener() {
        @Override
        public void sendFeatureEvent() {
            new FacialHairEvent(YMKFeatures.EventFeature.LipColor).send();
        }

        @Override
        public SkuItems getSkuItems() {
            return LipstickPanel.this.skuItems;
        }
    };

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    /**
     * The order of the init calls matters: setCategoryEnabled uses tabUnit and categoryView, which
     * the two calls before it create, and the category controls stay hidden until updateSkuState
     * decides. skuItems and colorPicker must already exist from onActivityCreated.
     */
    @Override
    public Completable createPanelHandler(MakeupItemId template) {
        initPatternGridView();
        initColorGridView();
        initPaletteCategoryButton();
        initPaletteCategoryView();
        setCategoryEnabled(false);
        // The restored flag is carried through unchanged. resetCategory first aligns the category
        // with the restored palette so that the later palette fetch uses the matching filter.
        return restoreSkuState(skuItems).map(undone -> {
            resetCategory();
            return undone;
        }).flatMapCompletable(undone -> Single.fromFuture(fetchPatterns()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(patterns -> onPatternsFetched(undone, patterns)).ignoreElement());
    }

    /**
     * Points the picker at the current SKU and binds the freshly fetched pattern adapter before
     * palettes load, because bindPaletteAdapter calls refreshPaletteType, which reads
     * patternAdapter. The undone flag becomes loadPalettes' applyColor argument, so when it is
     * true the selected swatch is forced through changeColorItem again.
     */
    private void onPatternsFetched(Boolean undone, List<SkuItems.SkuItem> patterns) throws Exception {
        colorPicker.setSkuId(skuItems.getSkuMetadata().getGuid());
        bindPatternAdapter();
        loadPalettes(undone.booleanValue(), false, false, new FinishCallback() {
            @Override
            public void onFinished() {
                // An empty last GUID goes to updateSkuState, which then shows or hides the
                // category controls purely by whether the SKU is built-in, and switches back to
                // the color tab.
                LipstickPanel.this.updateSkuState("");
                // When the flag is false, patterns are reloaded and the bar is synced to the live
                // layer's intensity, or 50, before the final refresh. When it is true, the panel
                // refreshes directly.
                if (!undone) {
                    LipstickPanel.this.reloadPatterns(() -> {
                        LipstickPanel.this.syncIntensity();
                        LipstickPanel.this.onPaletteReady();
                    });
                } else {
                    LipstickPanel.this.onPaletteReady();
                }
            }
        });
    }

    /**
     * Refreshes the SKU panel, then hides the intensity bar and disables the picker adjuster when
     * position 0 is selected, the swatch that saveLipstickState records with PanelKernel.NONE.
     */
    private void onPaletteReady() {
        refreshSkuPanel(skuItems);
        if (isFirstSwatchSelected()) {
            hideSeekBar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_lipstick, container, false);
    }

    /**
     * The seek bar must exist before initSkuItems, whose builder registers it at slot 0, and
     * before setupColorPicker, which hands it to the picker and may restore picker colors.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initIntensityAndSkuViews();
        setupColorPicker();
    }

    /**
     * Position 0 of the palette list is treated as the first swatch throughout. paletteAdapter
     * must be bound before this is called.
     */
    private boolean isFirstSwatchSelected() {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    /**
     * Builds the picker with an action object whose overrides link picker events to the palette
     * list, the live lipstick layer and the backup palettes in ColorPaletteHolder. compareHandler
     * is shared by showSwatches and undo.
     */
    private void setupColorPicker() {
        ColorPickerUnit.EditCompareHandler compareHandler = new ColorPickerUnit.EditCompareHandler(this);
        colorPicker = ColorPickerUnit.create(this, new ColorPickerActions.NoOp() {
            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> previous) {
                LipstickPanel.this.updatePreview(true, true);
            }

            // Records the selected palette item in ColorSelectionCache under its SKU GUID and then
            // applies the picker colors. A palette selection must exist, because getSelectedItem
            // is used unchecked.
            @Override
            public Completable beginPreview() {
                SkuItems.SkuColorItem paletteItem = LipstickPanel.this.paletteAdapter.getSelectedItem()
                        .getPaletteHolder().getSkuItem();
                ColorSelectionCache.getInstance().addItem(paletteItem.getSkuGuid(), paletteItem.getGuid());
                return applyPickerColors();
            }

            // Copies the picker colors into the selected palette entry and redraws only that cell.
            // It is skipped when the adapter reports the selected position as invalid.
            private void updateSelectedPaletteColors() {
                if (LipstickPanel.this.paletteAdapter.isValidPosition(LipstickPanel.this.paletteAdapter.getSelectedPosition())) {
                    LipstickPanel.this.paletteAdapter.getSelectedItem()
                            .setColors(LipstickPanel.this.colorPicker.getColors());
                    LipstickPanel.this.paletteAdapter.notifyItemChanged(LipstickPanel.this.paletteAdapter.getSelectedPosition());
                }
            }

            // Only a VISIBLE state triggers the backup, and backupCurrentPalette itself saves at
            // most once per palette GUID, so repeated calls keep the first snapshot.
            @Override
            public void selectSwatch(int visibility) {
                if (visibility == View.VISIBLE) {
                    backupCurrentPalette();
                }
            }

            @Override
            public void refresh() {
                LipstickPanel.this.paletteAdapter.notifyDataSetChanged();
            }

            // Acts only when both the live layer and the backup copy have colors. The picker takes
            // the backup colors at the first color's intensity, and the cache is reset for the
            // backup's SKU and palette. The chain then applies the picker colors, stores the
            // backup shimmer under the live pattern and palette GUIDs, and switches the pattern
            // type back to the backup's. applyPickerColors runs its bar, swatch and state updates
            // as soon as the chain is built, before subscription. The busy indicator closes on
            // both success and error.
            @Override
            public void resetAdjustment() {
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                AbstractMakeupState.FenveBexLayer backupState = createBackupState().getLipstickState();
                if (liveState != null && !CollectionUtils.isCollectionEmpty(liveState.getColors()) && backupState != null
                        && !CollectionUtils.isCollectionEmpty(backupState.getColors())) {
                    List<YMKPrimitiveData.MakeupColor> colors = backupState.getColors();
                    PatternPaletteInfo.Options shimmer = backupState.toPatternOptions();
                    LipstickPanel.this.setPickerColors(colors, colors.get(0).getIntensity());
                    BusyIndicatorHandle busyIndicator = LipstickPanel.this.showBusyIndicator();
                    ColorSelectionCache.getInstance().reset(backupState.getMetadata().getGuid(), backupState.getPaletteGuid());
                    LipstickPanel.this.addDisposable(applyPickerColors()
                            .andThen(PanelDataCenter.savePatternOptionsAsync(liveState.getPatternGuid(), liveState.getPaletteGuid(), shimmer))
                            .andThen(changePatternType(backupState.getPatternGuid()))
                            .observeOn(AndroidSchedulers.mainThread()).doFinally(busyIndicator::close)
                            .subscribe(() -> onResetDone(colors), error -> logResetError(error)));
                }
            }

            private void logResetError(Throwable error) {
                Log.e("LipstickPanel", "[onReset] failed.", error);
            }

            // Reuses setMakeupColors, so a successful reset ends with a full preview of the
            // restored colors.
            private void onResetDone(List<YMKPrimitiveData.MakeupColor> colors) throws Exception {
                setMakeupColors(colors);
            }

            // Opens CameraActivity for the current selection. Both adapters must have a selected
            // item. The palette GUID is sent as both SkuItemGuid and PaletteGuid, next to the SKU
            // type from the beauty mode's feature type, the SKU GUID and the pattern GUID.
            @Override
            public void hideSwatches() {
                YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) LipstickPanel.this.paletteAdapter
                        .getSelectedItem().getPaletteHolder().getSkuItem().getPrimitive();
                YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) LipstickPanel.this.patternAdapter
                        .getSelectedItem().getPattern().getSkuItem().getPrimitive();
                LipstickPanel panel = LipstickPanel.this;
                panel.startActivity(new Intent(panel.getContext(), CameraActivity.class)
                        .putExtra(LipstickPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", LipstickPanel.this.getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", LipstickPanel.this.skuItems.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", palette.getGuid())
                        .putExtra("PatternGuid", pattern.getGuid())
                        .putExtra("PaletteGuid", palette.getGuid())
                        .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
            }

            // The shimmer and pattern type are switched to the backup before the compare handler
            // shows the original; undo switches them back from the live state.
            @Override
            public void showSwatches() {
                MakeupState backup = createBackupState();
                AbstractMakeupState.FenveBexLayer backupState = backup.getLipstickState();
                // Without a live layer or backup, createBackupState returns an empty MakeupState.
                // The picker's shimmer and pattern list then stay unchanged and only the compare
                // handler runs.
                if (backupState != null) {
                    LipstickPanel.this.colorPicker.setShimmer(backupState.getShimmer());
                    LipstickPanel.this.updatePatternTypes(backupState);
                }
                compareHandler.show(LipstickPanel.this.colorPicker, backup);
            }

            @Override
            public void undo() {
                // Restores the picker's shimmer and pattern list from the live layer, mirroring
                // showSwatches, before the compare handler hides the backup view.
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                if (liveState != null) {
                    LipstickPanel.this.colorPicker.setShimmer(liveState.getShimmer());
                    LipstickPanel.this.updatePatternTypes(liveState);
                }
                compareHandler.hide(LipstickPanel.this.colorPicker);
            }

            // Runs its side effects when called, not when the Completable is subscribed. The bar
            // takes the first picker color's intensity, so the picker must hold at least one
            // color. The swatch is then updated, and saveLipstickState rebuilds the layer from
            // that bar value. The returned Completable saves the colors for the selected palette
            // and pattern under the look GUID.
            Completable applyPickerColors() {
                // This must precede saveLipstickState, which reads the intensity from
                // intensityBar.getProgress().
                LipstickPanel.this.intensityBar.setProgress(
                        LipstickPanel.this.colorPicker.getColors().get(0).getIntensity());
                updateSelectedPaletteColors();
                LipstickPanel.this.saveLipstickState();
                YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) LipstickPanel.this.patternAdapter
                        .getSelectedItem().getPattern().getSkuItem().getPrimitive();
                return PanelDataCenter.saveMakeupColorsCompletable((YMKPrimitiveData.Palette) LipstickPanel.this.paletteAdapter
                        .getSelectedItem().getPaletteHolder().getSkuItem().getPrimitive(), pattern,
                        LipstickPanel.this.getDataEditState().getLookGuid(), LipstickPanel.this.getBeautyMode());
            }

            // This returns a copy of the live MakeupState whose lipstick fields come from the backup
            // entry for the current palette. It returns an empty MakeupState when there is no live
            // lipstick state or no backup. When the backup has no colors, the copy is unchanged. A
            // backup with colors must also carry a shimmer.
            MakeupState createBackupState() {
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                if (liveState == null) {
                    return new MakeupState();
                }
                ColorPaletteHolder.Palette backup = ColorPaletteHolder.getInstance().getPalette(liveState.getPaletteGuid());
                if (backup == null) {
                    return new MakeupState();
                }
                // The lipstick fields are overwritten only on this new MakeupState. The live state
                // returned by getDataEditState is not touched here.
                MakeupState editState = new MakeupState(LipstickPanel.this.getDataEditState());
                List<YMKPrimitiveData.MakeupColor> colors = backup.getColors();
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    PatternPaletteInfo.Options shimmer = backup.getType();
                    AbstractMakeupState.FenveBexLayer state = editState.getLipstickState();
                    // backupCurrentPalette stores the pattern GUID as the minor id and the palette
                    // GUID as the major id, so this puts the backed-up pattern back. The layer
                    // intensity comes from the first color because the backup stamped one
                    // intensity on every color.
                    state.setPatternId(backup.getMinorId());
                    state.setColors(colors);
                    state.setIntensity(colors.get(0).getIntensity());
                    state.setGloss(shimmer.getGloss());
                    state.setShimmer(new AbstractMakeupState.ShimmerParams(shimmer.getShimmerColorInt(),
                            shimmer.getShimmerIntensity(), shimmer.getShimmerDensity(), shimmer.getShimmerGranularity()));
                    editState.setLipstickState(state);
                }
                return editState;
            }

            @Override
            public Completable updateShimmerValues(int shineRed, int shineGreen, int shineBlue, int shineAlpha,
                    int sparkleRed, int sparkleGreen, int sparkleBlue) {
                // Completes at once when there is no live layer. Otherwise the seven channel
                // values are turned into pattern options and saved under the live pattern and
                // palette GUIDs. The live layer is captured now, so the follow-up refresh uses
                // these same GUIDs.
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                if (liveState == null) {
                    return Completable.complete();
                }
                return PanelDataCenter.savePatternOptionsAsync(liveState.getPatternGuid(), liveState.getPaletteGuid(),
                        buildShimmer(shineRed, shineGreen, shineBlue, shineAlpha, sparkleRed, sparkleGreen, sparkleBlue))
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable((Runnable) () -> refreshHolographic(liveState)));
            }

            private void refreshHolographic(AbstractMakeupState.FenveBexLayer state) {
                // Only a HOLOGRAPHIC pattern type redraws its palette cell. Other types keep the
                // cell as drawn.
                if (YMKPrimitiveData.LipstickType.fromString(state.getPatternGuid()) == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    LipstickPanel.this.paletteAdapter.refreshPalette(state.getPaletteGuid());
                }
            }

            @Override
            public Completable updatePattern(ColorPickerAdjuster.ColorPattern type) {
                return changePatternType(type.id);
            }

            // Switches the stored pattern type, then on the main thread re-runs changePalette for
            // the selected palette, which refetches and rebinds the pattern list. After that it
            // looks up the new GUID's index in the rebuilt adapter and selects it. Completes
            // immediately when there is no live layer.
            private Completable changePatternType(String patternGuid) {
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                if (liveState == null) {
                    return Completable.complete();
                }
                return PanelDataCenter.changePatternType(liveState.getPatternGuid(), liveState.getPaletteGuid(), patternGuid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Single.create((SingleOnSubscribe<Integer>) emitter -> reselectPalette(patternGuid, emitter))
                                .flatMapCompletable(index -> updatePattern(patternGuid, index)));
            }

            // Passes resetIntensity false, so changePalette takes its intensity from
            // resolveIntensity with the Stylist fallback. The Single emits only when changePalette
            // calls back.
            private void reselectPalette(String patternGuid, SingleEmitter<Integer> emitter) throws Exception {
                ColorListAdapter.ColorItem colorItem = LipstickPanel.this.paletteAdapter.getSelectedItem();
                LipstickPanel.this.changePalette(colorItem.getPaletteHolder().getSkuItem(), false, () -> emitPatternIndex(emitter, patternGuid));
            }

            // Runs after changePalette rebound the pattern adapter, so the index refers to the new
            // list.
            private void emitPatternIndex(SingleEmitter<Integer> emitter, String patternGuid) {
                emitter.onSuccess(Integer.valueOf(LipstickPanel.this.patternAdapter.indexOfProductId(patternGuid)));
            }

            // An index that isValidPosition rejects, such as when the GUID was not found, fails
            // the Completable. Otherwise the pattern is recorded in SkuItems, the Stylist and
            // StatusManager.
            private CompletableSource updatePattern(String patternGuid, Integer index) throws Exception {
                if (!LipstickPanel.this.patternAdapter.isValidPosition(index.intValue())) {
                    throw new IndexOutOfBoundsException("updatePattern to a wrong position");
                }
                SkuItems.SkuItem skuItem = LipstickPanel.this.patternAdapter
                        .getItem(index.intValue()).getPattern().getSkuItem();
                LipstickPanel.this.skuItems.setSelectedPattern(skuItem);
                LipstickPanel.applyPatternToStylist(skuItem);
                StatusManager.getInstance().setPatternGuid(patternGuid);
                return Completable.complete();
            }

            // FenveBexLayer.buildOptions turns the four shine and three sparkle channel values
            // into the options object saved by updateShimmerValues.
            private PatternPaletteInfo.Options buildShimmer(int shineRed, int shineGreen, int shineBlue, int shineAlpha,
                    int sparkleRed, int sparkleGreen, int sparkleBlue) {
                return AbstractMakeupState.FenveBexLayer.buildOptions(shineRed, shineGreen, shineBlue, shineAlpha, sparkleRed,
                        sparkleGreen, sparkleBlue);
            }

            // Saves a snapshot of the live palette only if none exists yet for its GUID, so the
            // first state seen becomes the one that reset and compare return to. For example, with
            // layer intensity 70 and colors at 40 and 60, both colors are set to 70. Later
            // createBackupState reads 70 back from the first color.
            void backupCurrentPalette() {
                AbstractMakeupState.FenveBexLayer liveState = LipstickPanel.this.getDataEditState().getLipstickState();
                if (liveState == null) {
                    return;
                }
                if (ColorPaletteHolder.getInstance().getPalette(liveState.getPaletteGuid()) == null) {
                    List<YMKPrimitiveData.MakeupColor> colors = liveState.getColors();
                    for (YMKPrimitiveData.MakeupColor color : colors) {
                        color.setIntensity(liveState.getIntensity());
                    }
                    ColorPaletteHolder.Palette backup = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(LipstickPanel.this.getBeautyMode()).setMajorId(liveState.getPaletteGuid())
                            .setMinorId(liveState.getPatternGuid()).setColors(colors)
                            .setType(LipstickPanel.this.currentShimmer()).build();
                    // Stored under the palette GUID with the NONE item GUID. createBackupState and
                    // the check above look it up by the palette GUID alone.
                    ColorPaletteHolder.getInstance().savePalette(liveState.getPaletteGuid(), SkuItems.SkuItem.NONE.getGuid(), backup);
                }
            }
        });
        // The picker drives the panel's single intensity bar rather than its own.
        colorPicker.setSeekBars(new SeekBarUnit[]{intensityBar});
        // Runs last because setPickerColors and updatePatternTypes need colorPicker to be
        // assigned.
        restoreColorPickerState();
    }

    /**
     * With a live layer, the picker gets its colors at the layer intensity and the list of pattern
     * types. The stored shimmer options are then read on the background scheduler and applied on
     * the main thread. Without a layer, only the picker's apply action is disabled, and the
     * intensity -1 is never written because the list is empty.
     */
    private void restoreColorPickerState() {
        AbstractMakeupState.FenveBexLayer liveState = getDataEditState().getLipstickState();
        if (liveState != null) {
            setPickerColors(liveState.getColors(), liveState.getIntensity());
            updatePatternTypes(liveState);
            Single.fromCallable((Callable<PatternPaletteInfo.Options>) () -> PanelDataCenter.getPatternPaletteOptions(liveState.getPatternGuid(), liveState.getPaletteGuid()))
                    .subscribeOn(AppContext.BACKGROUND_SCHEDULER).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(RxObservers.fromConsumer((PatternPaletteInfo.Options shimmer) -> colorPicker.applyPaletteOptions(shimmer)));
        } else {
            setPickerColors(Collections.emptyList(), -1);
        }
    }

    /**
     * Lists every LipstickType except NONE in enum order and selects the one whose value equals
     * the layer's pattern GUID. When no type matches, an "undefined" entry with no sparkle or
     * shine control is appended and selected. Its index then equals the number of non-NONE types.
     */
    private void updatePatternTypes(AbstractMakeupState.FenveBexLayer state) {
        List<ColorPickerAdjuster.ColorPattern> patternTypes = new LinkedList<>();
        YMKPrimitiveData.LipstickType[] lipstickTypes = YMKPrimitiveData.LipstickType.values();
        int selectedIndex = -1;
        for (YMKPrimitiveData.LipstickType type : lipstickTypes) {
            if (YMKPrimitiveData.LipstickType.NONE != type) {
                if (type.getValue().equals(state.getPatternGuid())) {
                    selectedIndex = patternTypes.size();
                }
                patternTypes.add(new ColorPickerAdjuster.ColorPattern(type.getValue(), getString(PanelDataCenter.getLipstickPatternNameRes(type)),
                        type.isSparkleAdjustable(), type.isShineAdjustable()));
            }
        }
        if (selectedIndex == -1) {
            selectedIndex = patternTypes.size();
            patternTypes.add(new ColorPickerAdjuster.ColorPattern("undefined", "undefined", false, false));
        }
        colorPicker.setPatterns(patternTypes, selectedIndex);
    }

    /**
     * Reads the stored pattern-palette options for the pair currently selected in SkuItems.
     * backupCurrentPalette saves them as the backup's type.
     */
    private PatternPaletteInfo.Options currentShimmer() {
        return PanelDataCenter.getPatternPaletteOptions(skuItems.getSelectedPattern().getGuid(), skuItems.getSelectedPalette().getGuid());
    }

    /**
     * Stamps the given intensity onto every color object before handing the list over, so all
     * colors share one intensity. An empty list only disables apply and leaves the picker's
     * previous colors in place.
     */
    private void setPickerColors(List<YMKPrimitiveData.MakeupColor> colors, int intensity) {
        if (!CollectionUtils.isCollectionEmpty(colors)) {
            for (YMKPrimitiveData.MakeupColor color : colors) {
                color.setIntensity(intensity);
            }
            colorPicker.setColors(colors);
            colorPicker.setApplyEnabled(true);
        } else {
            colorPicker.setApplyEnabled(false);
        }
    }

    /**
     * Only events flagged as history changes are handled. The SKU GUID is captured before SkuItems
     * restores from the session so onSessionChanged can tell whether the SKU changed. Restore
     * errors are dropped by an empty consumer.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState sessionState = event.getSessionState();
        if (!event.isHistoryChange()) {
            return;
        }
        String lastSkuGuid = skuItems.getSkuMetadata().getGuid();
        addDisposable(skuItems.restoreState(sessionState).subscribe(() -> onSessionChanged(lastSkuGuid, sessionState),
                Functions.emptyConsumer()));
    }

    /**
     * Chooses how much to rebuild after a history change. For a same built-in SKU whose restored
     * palette is missing from the current list, for example because it is in another category, the
     * category is reset and the palettes reloaded. A different SKU always resets the category and
     * reloads palettes, plus patterns when it is built-in. Otherwise only highlights and refreshes
     * change.
     */
    private void onSessionChanged(String lastSkuGuid, SessionState sessionState) throws Exception {
        boolean sameSku = skuItems.getSkuMetadata().getGuid().equals(lastSkuGuid);
        updateSkuState(lastSkuGuid);
        // Without a lipstick layer, the same SKU reuses the bound adapter and selects swatch 0,
        // while a changed SKU refetches the palettes first.
        if (!hasLipstickState(sessionState)) {
            reloadPalettes(!sameSku);
            return;
        }
        // Safe to read only because hasLipstickState returned true above.
        int intensity = intensityOf(sessionState);
        intensityBar.setProgress(intensity);
        SkuItems.SkuColorItem paletteItem = skuItems.getSelectedPalette();
        SkuItems.SkuItem patternItem = skuItems.getSelectedPattern();
        YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) paletteItem.getPrimitive();
        YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) patternItem.getPrimitive();
        // Checked against the adapter's current list, which holds only palettes of
        // currentCategory.
        boolean paletteMissing = isPaletteMissing(palette);
        if (sameSku) {
            if (skuItems.isBuiltInSku()) {
                selectPatternEntry(pattern);
                if (paletteMissing) {
                    Log.d("LipstickPanel", "changed palette to one or two color");
                    resetCategory();
                    loadPalettes(false, false, false, new FinishCallback() {
                        @Override
                        public void onFinished() {
                            LipstickPanel.this.refreshSkuPanel(LipstickPanel.this.skuItems);
                        }
                    });
                } else {
                    Log.d("LipstickPanel", "go directly to palette");
                    highlightPalette(paletteItem, false);
                    refreshSkuPanel(skuItems);
                }
            } else {
                Log.d("LipstickPanel", "not a built-in sku, directly go to palette");
                highlightPalette(paletteItem, false);
                refreshSkuPanel(skuItems);
            }
        } else {
            Log.d("LipstickPanel", "different sku unit");
            resetCategory();
            loadPalettes(false, false, false, new FinishCallback() {
                @Override
                public void onFinished() {
                    if (LipstickPanel.this.skuItems.isBuiltInSku()) {
                        Log.d("LipstickPanel", "different sku unit with built-in sku");
                        LipstickPanel.this.reloadPatterns(new DoneCallback() {
                            @Override
                            public void onFinished() {
                                LipstickPanel.this.refreshSkuPanel(LipstickPanel.this.skuItems);
                            }
                        });
                    } else {
                        LipstickPanel.this.refreshSkuPanel(LipstickPanel.this.skuItems);
                    }
                }
            });
        }
    }

    /**
     * A type of 0 sets the manual editing button to 4, View.INVISIBLE. Any other type sets it to
     * 0, View.VISIBLE.
     */
    @Override
    public void onSectionToggled(SkuItems items, int type) {
        super.onSectionToggled(items, type);
        int visibility = type == 0 ? 4 : 0;
        ViewGroupSwitch.of(getView(), Integer.valueOf(R.id.editingManualButton)).setVisibility(visibility);
    }

    private static int intensityOf(SessionState sessionState) {
        return sessionState.getEditState().getLipstickState().getIntensity();
    }

    private static boolean hasLipstickState(SessionState sessionState) {
        return sessionState.getEditState() != null && sessionState.getEditState().getLipstickState() != null;
    }

    /**
     * A palette counts as missing when indexOfProductId returns -1 for its GUID in the bound list.
     */
    private boolean isPaletteMissing(YMKPrimitiveData.Palette palette) {
        String paletteGuid = palette.getGuid();
        int paletteIndex = paletteAdapter.indexOfProductId(paletteGuid);
        Log.d("LipstickPanel", "paletteIndex: " + paletteIndex);
        return paletteIndex == -1;
    }

    /**
     * Takes the live layer's intensity, or 50 without a layer, and writes it to the bar and back
     * into the layer. Without a layer, setMakeupStateIntensity does nothing, so only the bar
     * changes.
     */
    private void syncIntensity() {
        AbstractMakeupState.FenveBexLayer liveState = getDataEditState().getLipstickState();
        int intensity;
        if (liveState != null) {
            intensity = liveState.getIntensity();
        } else {
            intensity = 50;
        }
        intensityBar.setProgress(intensity);
        setMakeupStateIntensity(intensity);
    }

    private void initIntensityAndSkuViews() {
        initIntensitySeekBar();
        initSkuItems();
    }

    /**
     * Only user changes act: each one ends the apply session, writes the progress into the
     * lipstick layer and requests a preview without parameter changes.
     */
    private void initIntensitySeekBar() {
        intensityBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean trackingTouch) {
                // Released once the finger is off the bar.
                final boolean stopped = !trackingTouch;
                if (!fromUser) {
                    return;
                }
                LipstickPanel.sendApplyEvent();
                LipstickPanel.this.onIntensityChanged(progress);
                // While the finger is still on the bar, stopped is false, so a fast preview with
                // swap is requested. On release, a full makeup-only render is requested.
                LipstickPanel.this.updatePreview(false, !stopped);
            }
        };
        // Registers a stop action made from this edit context with the PROCESSING busy text.
        intensityBar.setStopAction(WorkUnits.fromEditContext(this)
                .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).execute());
        // Starts the bar and the Stylist at 50, the same default that syncIntensity uses when
        // there is no live layer.
        intensityBar.setProgress(50);
        setStylistIntensity(50);
    }

    /**
     * The Stylist intensity first follows the seek bar and is then replaced by the first picker
     * color's intensity when the picker has colors. Without picker colors, the picker is refilled
     * from the live state instead. The task gets a copy of the MakeupState, so later edits do not
     * change a queued task. Failures are logged, not thrown.
     */
    private void updatePreview(boolean parametersChanged, boolean fastPreview) {
        setStylistIntensity(intensityBar.getProgress());
        if (colorPicker.hasColors()) {
            Stylist.getInstance().setColors(colorPicker.getColors());
            setStylistIntensity(colorPicker.getColors().get(0).getIntensity());
        } else {
            restoreColorPickerState();
        }
        try {
            Stylist.getInstance().prepareUpdate();
            // A fast preview adds the preview and swap flags. Otherwise only makeup is enabled.
            BeautifierTaskInfo info = fastPreview
                    ? BeautifierTaskInfo.newBuilder().withPreview().enableMakeup().enableSwap().build()
                    : BeautifierTaskInfo.newBuilder().enableMakeup().build();
            startBeautifierTaskDefault(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info)
                    .setCallback(Stylist.getInstance().previewCallback).setParametersChanged(parametersChanged).build());
        } catch (Throwable e) {
            Log.wtf("LipstickPanel", "updatePreview", e);
        }
    }

    /**
     * Both tab hooks show the flipper child at the index the selector passes. The color tab is
     * selected first.
     */
    private void initPaletteCategoryView() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        tabUnit = new TabUnit(getView()) {
            @Override
            void onColorTabSelected(View tab, int index, boolean smooth) {
                LipstickPanel.this.categoryFlipper.setDisplayedChild(index);
            }

            @Override
            void onTextureTabSelected(View tab, int index, boolean smooth) {
                LipstickPanel.this.categoryFlipper.setDisplayedChild(index);
            }
        };
        tabUnit.bindClickListeners();
        tabUnit.select(tabUnit.colorTab);
    }

    /**
     * A series change refreshes the SKU panel, reloads the palettes for the new series and updates
     * the picker's SKU id. The intensity bar is registered at slot 0.
     */
    private void initSkuItems() {
        skuItems = new SkuItems.Builder(this).setSeriesChangeListener(new SkuItems.SeriesChangeListener() {
            @Override
            public void onSeriesChange(SkuItems items, SkuMetadata series, boolean invalidateGivenPosition) {
                LipstickPanel.this.refreshSkuPanel(items);
                LipstickPanel.this.reloadAfterSeriesChange();
                LipstickPanel.this.colorPicker.setSkuId(series.getGuid());
            }
        }).setSeekBar(0, intensityBar).enableSeries().build();
    }

    /**
     * Category controls are enabled only for built-in SKUs. Palettes then load with applyColor and
     * resetIntensity on, so a built-in SKU restarts at intensity 50 through resolveIntensity, and
     * the color tab is reselected.
     */
    private void reloadAfterSeriesChange() {
        setCategoryEnabled(skuItems.isBuiltInSku());
        YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) skuItems.getSelectedPalette().getPrimitive();
        resetCategory();
        loadPalettes(true, true, false, new FinishCallback() {
            @Override
            public void onFinished() {
                LipstickPanel.this.tabUnit.select(LipstickPanel.this.tabUnit.colorTab);
            }
        });
    }

    /**
     * Throws NullPointerException for a null GUID. A non-built-in SKU hides the category controls
     * and any built-in SKU shows them. The color tab is reselected in every case.
     */
    private void updateSkuState(String lastSkuGuid) {
        java.util.Objects.requireNonNull(lastSkuGuid);
        if (!skuItems.isBuiltInSku()) {
            setCategoryEnabled(false);
        } else if (!lastSkuGuid.equalsIgnoreCase(skuItems.getSkuMetadata().getGuid()) || skuItems.isBuiltInSku()) {
            setCategoryEnabled(true);
        }
        tabUnit.select(tabUnit.colorTab);
    }

    /**
     * Shows or hides the tab container and the category button together. Hidden views use GONE, so
     * they take no layout space.
     */
    private void setCategoryEnabled(boolean enabled) {
        tabUnit.setContainerVisibility(enabled ? View.VISIBLE : View.GONE);
        setCategoryVisible(enabled);
    }

    private void initColorGridView() {
        colorGrid = (RecyclerView) findView(R.id.colorGridView);
        // A null item animator turns off change animations, so notifyItemChanged calls from the
        // picker redraw a cell without animation.
        colorGrid.setItemAnimator(null);
    }

    // The loaded palettes as the holders the palette adapter lists (as the hair panel makes them).
    private List<SkuUnit.PaletteHolder> toPaletteHolders(List<SkuItems.SkuColorItem> list) {
        List<SkuUnit.PaletteHolder> holders = new ArrayList<>();
        for (SkuItems.SkuColorItem item : list) {
            // One holder per item, in list order, so adapter positions match the order SkuItems
            // returned.
            holders.add(new SkuUnit.PaletteHolder(SkuSetUnit.toSkuInfo(skuItems.getSkuMetadata()), item.getData()));
        }
        return holders;
    }

    // The SKU's pattern items as the holders the pattern adapter lists.
    private List<SkuUnit.PatternHolder> toPatternHolders(List<SkuItems.SkuItem> list) {
        List<SkuUnit.PatternHolder> holders = new ArrayList<>();
        for (SkuItems.SkuItem item : list) {
            // Items with a primitive get a holder built from it. Items without one are listed by
            // GUID only.
            holders.add(item.getPrimitive() != null
                    ? new SkuUnit.PatternHolder(SkuSetUnit.toSkuInfo(skuItems.getSkuMetadata()), item.getPrimitive())
                    : new SkuUnit.PatternHolder(SkuSetUnit.toSkuInfo(skuItems.getSkuMetadata()), item.getGuid()));
        }
        return holders;
    }

    /**
     * Listeners are attached to the raw adapter before the item actions are bound to it
     * (ItemActionUnit), and the bound adapter replaces the field. refreshPaletteType reads patternAdapter, so a pattern fetch must have
     * completed before the first palette bind.
     */
    private void bindPaletteAdapter(List<SkuItems.SkuColorItem> palettes) {
        paletteAdapter = new LipstickPaletteAdapter(getActivity(), toPaletteHolders(palettes));
        bindPaletteListeners();
        paletteAdapter = new ItemActionUnit(skuItems.getPanel()).bindDefault(paletteAdapter);
        // A new horizontal layout manager is created on each bind and replaces the previous one on
        // colorGrid.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        colorGrid.setLayoutManager(layoutManager);
        colorGrid.setAdapter(paletteAdapter);
        refreshPaletteType();
    }

    /**
     * Registers one filter per view type. A NONE-type cell goes through selectPalette, which
     * clears the palette, and a COLOR-type cell goes through selectColorItem. Both filters act
     * only when the tapped position differs from the selected one and return true. They read the
     * paletteAdapter field, which after binding holds the wrapped adapter.
     */
    private void bindPaletteListeners() {
        paletteAdapter.setSelectFilter(LipstickPaletteAdapter.ViewType.NONE.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                if (LipstickPanel.this.paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    LipstickPanel.sendApplyEvent();
                    LipstickPanel.this.selectPalette(holder.getItemPosition(), true);
                }
                return true;
            }
        });
        paletteAdapter.setSelectFilter(LipstickPaletteAdapter.ViewType.COLOR.ordinal(), new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                if (LipstickPanel.this.paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    LipstickPanel.sendApplyEvent();
                    LipstickPanel.this.paletteAdapter.setSelectedPosition(holder.getItemPosition());
                    ColorListAdapter.ColorItem colorItem = LipstickPanel.this.paletteAdapter.getSelectedItem();
                    LipstickPanel.this.selectColorItem(colorItem, false, FinishCallback.NOOP);
                }
                return true;
            }
        });
    }

    /**
     * Syncs the intensity first. When reload is false and an adapter is bound, it just selects
     * swatch 0. Otherwise it fetches and binds palettes and then selects swatch 0.
     */
    private void reloadPalettes(boolean reload) {
        syncIntensity();
        if (!reload && paletteAdapter != null) {
            selectPalette(0, false);
        } else {
            Futures2.addCallback(fetchPalettes(), new BusyResultCallback<List<SkuItems.SkuColorItem>>(showBusyIndicator()) {
                @Override
                public void onSuccess(List<SkuItems.SkuColorItem> palettes) {
                    LipstickPanel.this.bindPaletteAdapter(palettes);
                    LipstickPanel.this.selectPalette(0, false);
                }
            });
        }
    }

    /**
     * Always records the NONE palette in SkuItems, whatever the index. The position is set before
     * fetchPatterns runs, so a fetch for index 0 takes its patterns from the palette adapter.
     * After binding, the pattern selection is cleared and the NONE palette is applied.
     */
    private void selectPalette(int index, boolean applyPreview) {
        skuItems.setSelectedPalette(SkuItems.SkuColorItem.NONE);
        paletteAdapter.setSelectedPosition(index);
        RecyclerScrollUtils.scrollIntoView(colorGrid, index);
        Futures2.addCallback(fetchPatterns(), new BusyResultCallback<List<SkuItems.SkuItem>>(showBusyIndicator()) {
            @Override
            public void onSuccess(List<SkuItems.SkuItem> patterns) {
                LipstickPanel.this.bindPatternAdapter();
                LipstickPanel.this.patternAdapter.clearSelection();
                LipstickPanel.this.applySelectedPalette(applyPreview);
            }
        });
    }

    /**
     * After the palette colors reach the Stylist, the selected pattern follows, the layer is
     * rebuilt and saved, and the intensity bar is hidden. A preview runs only when applyPreview is
     * true, which is the case for user taps.
     */
    private void applySelectedPalette(boolean applyPreview) {
        applyPaletteColors(skuItems.getSelectedPalette(), new ChangeCallback() {
            @Override
            public void onFinished() {
                LipstickPanel.applyPatternToStylist(LipstickPanel.this.skuItems.getSelectedPattern());
                LipstickPanel.this.saveLipstickState();
                if (applyPreview) {
                    LipstickPanel.this.updatePreview(true, true);
                }
                LipstickPanel.this.hideSeekBar();
            }
        });
    }

    /**
     * Also disables the picker adjuster. INVISIBLE keeps the bar's layout space.
     */
    private void hideSeekBar() {
        colorPicker.setAdjusterEnabled(false);
        intensityBar.setVisibility(View.INVISIBLE);
    }

    private void showSeekBar() {
        intensityBar.setVisibility(View.VISIBLE);
    }

    /**
     * Each click is wrapped by an activity access check and a throttler. It switches the SKU to
     * PanelKernel.PERFECT_SKU, advances to the next category and loads its palettes with
     * applyColor and selectFirst on. Afterwards the bar is hidden when the NONE palette is
     * selected, or the panel is refreshed and the bar shown.
     */
    private void initPaletteCategoryButton() {
        categoryView = findView(R.id.paletteCategory);
        categoryText = (TextView) findView(R.id.paletteCategoryText);
        categoryView.setOnClickListener(AccessChecker.wrap(AccessChecker.forActivity(getActivity()),
                getThrottler().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LipstickPanel.this.skuItems.setSkuMetadata(PanelKernel.PERFECT_SKU);
                LipstickPanel.this.setCurrentCategory(LipstickPanel.this.categoryCycle.next());
                LipstickPanel.this.setCategoryText(LipstickPanel.this.currentCategory.stringId);
                LipstickPanel.this.loadPalettes(true, false, true, new FinishCallback() {
                    @Override
                    public void onFinished() {
                        if (LipstickPanel.this.isNonePalette()) {
                            LipstickPanel.this.hideSeekBar();
                        } else {
                            LipstickPanel.this.refreshSkuPanel(LipstickPanel.this.skuItems);
                            LipstickPanel.this.showSeekBar();
                        }
                    }
                });
            }
        })));
    }

    private boolean isNonePalette() {
        return skuItems.getSelectedPalette() == SkuItems.SkuColorItem.NONE;
    }

    /**
     * For example, a two-color UPPER_LOWER palette maps to TWO_COLORS, and the iterator is
     * consumed up to TWO_COLORS, so the next click shows ONE_COLOR.
     */
    private void resetCategory() {
        setCurrentCategory(categoryFor(skuItems.getSelectedPalette()));
        advanceCategoryToMatch();
        setCategoryText(currentCategory.stringId);
    }

    // Moves the cycling iterator past the current category so the next click shows the following one.
    private void advanceCategoryToMatch() {
        // Ends because currentCategory is always one of the three cycled values, reached within
        // three steps.
        while (currentCategory != categoryCycle.next()) {}
    }

    private void setCategoryVisible(boolean visible) {
        categoryView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCurrentCategory(PaletteCategory category) {
        this.currentCategory = category;
    }

    private void setCategoryText(int textId) {
        categoryText.setText(textId);
    }

    /**
     * One color or fewer gives ONE_COLOR. Multi-color palettes give TWO_COLORS only for an
     * UPPER_LOWER style and OMBRE otherwise, including when no style is stored.
     */
    private static PaletteCategory categoryFor(SkuItems.SkuColorItem paletteItem) {
        if (((YMKPrimitiveData.Palette) paletteItem.getPrimitive()).getColorCount() <= 1) {
            return PaletteCategory.ONE_COLOR;
        }
        YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(paletteItem.getGuid());
        return style != null && style.getStyle() == YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER ? PaletteCategory.TWO_COLORS : PaletteCategory.OMBRE;
    }

    private void initPatternGridView() {
        patternGrid = (RecyclerView) findView(R.id.patternGridView);
    }

    /**
     * Must follow every fetchPatterns, since that replaces patternAdapter. A tap on a new position
     * ends the apply session, selects the item, records its pattern, applies it and refreshes the
     * palette blend type.
     */
    private void bindPatternAdapter() {
        patternAdapter.setSelectFilterForAll(new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                if (LipstickPanel.this.patternAdapter.getSelectedPosition() != holder.getItemPosition()) {
                    LipstickPanel.sendApplyEvent();
                    LipstickPanel.this.patternAdapter.setSelectedPosition(holder.getItemPosition());
                    LipstickPatternAdapter.PatternItem model = LipstickPanel.this.patternAdapter.getSelectedItem();
                    LipstickPanel.this.skuItems.setSelectedPattern(model.getPattern().getSkuItem());
                    LipstickPanel.this.applyPattern(model);
                    LipstickPanel.this.refreshPaletteType();
                }
                return true;
            }
        });
        patternGrid.setAdapter(patternAdapter);
    }

    /**
     * Returns early when the pattern GUID equals the live layer's. If the first swatch is
     * selected, position 1 is selected instead and its colors applied before onPatternApplied, so
     * the list needs at least two palettes then.
     */
    private void applyPattern(LipstickPatternAdapter.PatternItem model) {
        SkuItems.SkuItem skuItem = model.getPattern().getSkuItem();
        String patternGuid = ((YMKPrimitiveData.Pattern) skuItem.getPrimitive()).getGuid();
        if (patternGuid.equals(currentPatternGuid())) {
            return;
        }
        StatusManager.getInstance().setPatternGuid(patternGuid);
        skuItems.setSelectedPattern(skuItem);
        applyPatternToStylist(skuItem);
        if (isFirstSwatchSelected()) {
            paletteAdapter.setSelectedPosition(1);
            skuItems.setSelectedPalette(paletteAdapter.getSelectedItem().getPaletteHolder().getSkuItem());
            applyPaletteColors(skuItems.getSelectedPalette(), new ChangeCallback() {
                @Override
                public void onFinished() {
                    LipstickPanel.this.onPatternApplied(patternGuid);
                }
            });
        } else {
            onPatternApplied(patternGuid);
        }
    }

    /**
     * Palettes with pattern settings take the first stored default intensity for this
     * pattern-palette pair, if any. Other palettes take resolveIntensity without reset. The new
     * value is then saved into the layer and a full preview runs.
     */
    private void onPatternApplied(String patternGuid) {
        SkuItems.SkuColorItem paletteItem = skuItems.getSelectedPalette();
        YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) paletteItem.getPrimitive();
        String paletteGuid = palette.getGuid();
        if (palette.getPatternSettings() != null) {
            List<Integer> intensities = PanelDataCenter.getPatternPaletteIntensitiesDefault(patternGuid, paletteGuid);
            if (intensities != null && !intensities.isEmpty()) {
                Log.d("LipstickPanel", "pattern seek bar progress: " + intensities.get(0));
                intensityBar.setProgress(intensities.get(0).intValue());
            }
        } else {
            intensityBar.setProgress(resolveIntensity(false, Stylist.getInstance()));
        }
        highlightPalette(paletteItem, false);
        saveLipstickState();
        updatePreview(true, true);
    }

    /**
     * Ignores the change when skuItems is not yet built or when no pattern or palette is selected.
     */
    private void onIntensityChanged(int progress) {
        SkuItems items = this.skuItems;
        if (items == null) {
            return;
        }
        SkuItems.SkuItem patternItem = items.getSelectedPattern();
        SkuItems.SkuColorItem paletteItem = this.skuItems.getSelectedPalette();
        if (patternItem != null && paletteItem != null) {
            setMakeupStateIntensity(progress);
        }
    }

    /**
     * Does nothing without a live layer. The changed layer is passed back to setLipstickState.
     */
    private void setMakeupStateIntensity(int progress) {
        Log.d("LipstickPanel", "setMakeupStateIntensity: " + progress);
        AbstractMakeupState.FenveBexLayer lipState = getDataEditState().getLipstickState();
        if (lipState != null) {
            lipState.setIntensity(progress);
            getDataEditState().setLipstickState(lipState);
        }
    }

    /**
     * This builds a fresh LipstickState from the skuItems selection, the seek bar and the stored
     * shimmer, so the bar must already hold the wanted intensity. When the first swatch is
     * selected the SKU is recorded as PanelKernel.NONE. PanelDataCenter.getPatternPaletteOptions must return a
     * non-null value for these GUIDs.
     */
    private boolean saveLipstickState() {
        String patternGuid = skuItems.getSelectedPattern().getGuid();
        String paletteGuid = skuItems.getSelectedPalette().getGuid();
        PatternPaletteInfo.Options shimmer = PanelDataCenter.getPatternPaletteOptions(patternGuid, paletteGuid);
        MakeupState editState = getDataEditState();
        AbstractMakeupState.FenveBexLayer lipState = new AbstractMakeupState.FenveBexLayer(!isFirstSwatchSelected() ? skuItems.getSkuMetadata() : PanelKernel.NONE,
                patternGuid, paletteGuid, null,
                PanelDataCenter.getColors((YMKPrimitiveData.Palette) skuItems.getSelectedPalette().getPrimitive()),
                intensityBar.getProgress(), shimmer.getGloss(),
                new AbstractMakeupState.ShimmerParams(shimmer.getShimmerColorInt(), shimmer.getShimmerIntensity(),
                        shimmer.getShimmerDensity(), shimmer.getShimmerGranularity()));
        // The style id is looked up only when the selected palette differs from the live layer's
        // palette. Otherwise lipState keeps what its constructor gave it.
        if (!currentPaletteGuid().equals(paletteGuid)) {
            YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(paletteGuid);
            lipState.setStyleId(style != null ? style.getStyleName() : null);
        }
        editState.setLipstickState(lipState);
        // True only when both the pattern and palette GUIDs are non-empty.
        return !TextUtils.isEmpty(patternGuid) && !TextUtils.isEmpty(paletteGuid);
    }

    /**
     * Refetches and binds patterns, pushes the selected pattern to the Stylist, and selects and
     * scrolls to its entry before calling back.
     */
    private void reloadPatterns(DoneCallback callback) {
        Futures2.addCallback(fetchPatterns(), new BusyResultCallback<List<SkuItems.SkuItem>>(showBusyIndicator()) {
            @Override
            public void onSuccess(List<SkuItems.SkuItem> patterns) {
                LipstickPanel.this.bindPatternAdapter();
                YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) LipstickPanel.this.skuItems.getSelectedPattern().getPrimitive();
                LipstickPanel.applyPatternToStylist(LipstickPanel.this.skuItems.getSelectedPattern());
                LipstickPanel.this.selectPatternEntry(pattern);
                callback.onFinished();
            }
        });
    }

    /**
     * The source is chosen in order: in consultation mode, SkuItems' patterns. Else, if a palette
     * list is bound and its first swatch is selected, the palette adapter's patterns for that
     * swatch. Otherwise SkuItems' patterns. The new pattern adapter is stored before the future
     * completes, so every success callback sees it. Errors are logged and set on the future.
     */
    private ListenableFuture<List<SkuItems.SkuItem>> fetchPatterns() {
        SettableFuture<List<SkuItems.SkuItem>> future = SettableFuture.create();
        new AsyncTaskCompat<Void, Void, List<SkuItems.SkuItem>>() {
            @Override
            public List<SkuItems.SkuItem> compute(Void... params) {
                List<SkuItems.SkuItem> patterns;
                if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                    patterns = LipstickPanel.this.skuItems.getPatterns();
                } else if (LipstickPanel.this.paletteAdapter != null && LipstickPanel.this.isFirstSwatchSelected()) {
                    patterns = LipstickPanel.this.paletteAdapter.getPatterns(LipstickPanel.this.skuItems);
                } else {
                    patterns = LipstickPanel.this.skuItems.getPatterns();
                }
                LipstickPanel panel = LipstickPanel.this;
                panel.patternAdapter = new LipstickPatternAdapter.Generic(panel, panel.patternGrid, panel.toPatternHolders(patterns));
                return patterns;
            }
        }.execute(new AsyncTaskCompat.NoOpCallback<List<SkuItems.SkuItem>>() {
            @Override
            public void onSuccess(AsyncTaskCompat<?, ?, List<SkuItems.SkuItem>> task, List<SkuItems.SkuItem> patterns) {
                future.set(patterns);
            }

            @Override
            public void onError(AsyncTaskCompat<?, ?, List<SkuItems.SkuItem>> task, Throwable error) {
                Log.e("LipstickPanel", "getPatterns", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Fetches and binds palettes, applies the selected palette's colors and highlights it, at
     * position 1 when selectFirst is set. With applyColor and a selection, changeColorItem runs
     * with force on, which re-runs changePalette even for an unchanged palette. Otherwise the
     * callback fires directly.
     */
    private void loadPalettes(boolean applyColor, boolean resetIntensity, boolean selectFirst, FinishCallback callback) {
        Futures2.addCallback(fetchPalettes(), new BusyResultCallback<List<SkuItems.SkuColorItem>>(showBusyIndicator()) {
            @Override
            public void onSuccess(List<SkuItems.SkuColorItem> palettes) {
                LipstickPanel.this.bindPaletteAdapter(palettes);
                SkuItems.SkuColorItem paletteItem = LipstickPanel.this.skuItems.getSelectedPalette();
                LipstickPanel.this.applyPaletteColors(paletteItem, new ChangeCallback() {
                    @Override
                    public void onFinished() {
                        LipstickPanel.this.highlightPalette(paletteItem, selectFirst);
                        if (applyColor && LipstickPanel.this.paletteAdapter.hasSelection()) {
                            LipstickPanel.this.changeColorItem(
                                    LipstickPanel.this.paletteAdapter.getSelectedItem(),
                                    resetIntensity, callback, true);
                        } else {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
    }

    /**
     * The category is read when the task runs. For example, OMBRE asks SkuItems for two-color
     * palettes with the OMBRE style.
     */
    private ListenableFuture<List<SkuItems.SkuColorItem>> fetchPalettes() {
        SettableFuture<List<SkuItems.SkuColorItem>> future = SettableFuture.create();
        new AsyncTaskCompat<Void, Void, List<SkuItems.SkuColorItem>>() {
            @Override
            public List<SkuItems.SkuColorItem> compute(Void... params) {
                return LipstickPanel.this.skuItems.getPalettes(LipstickPanel.this.currentCategory.colorCount,
                        LipstickPanel.this.currentCategory.style);
            }
        }.execute(new AsyncTaskCompat.NoOpCallback<List<SkuItems.SkuColorItem>>() {
            @Override
            public void onSuccess(AsyncTaskCompat<?, ?, List<SkuItems.SkuColorItem>> task, List<SkuItems.SkuColorItem> palettes) {
                future.set(palettes);
            }

            @Override
            public void onError(AsyncTaskCompat<?, ?, List<SkuItems.SkuColorItem>> task, Throwable error) {
                Log.e("LipstickPanel", "getPalettes", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * The palette is recorded in SkuItems and its colors sent to the Stylist before
     * changePaletteIfNeeded decides whether a full palette change is needed.
     */
    private void changeColorItem(ColorListAdapter.ColorItem colorItem, boolean resetIntensity, FinishCallback callback,
            boolean force) {
        skuItems.setSelectedPalette(colorItem.getPaletteHolder().getSkuItem());
        applyPaletteColors(colorItem.getPaletteHolder().getSkuItem(),
                () -> changePaletteIfNeeded(colorItem.getPaletteHolder().getSkuItem(), resetIntensity, callback, force));
    }

    /**
     * Passes force false, so tapping the palette that the live layer already holds ends right
     * after its colors are applied.
     */
    private void selectColorItem(ColorListAdapter.ColorItem colorItem, boolean resetIntensity, FinishCallback callback) {
        changeColorItem(colorItem, resetIntensity, callback, false);
    }

    /**
     * selectFirst targets position 1 instead of 0. For a built-in SKU the found index is ignored
     * when selectFirst is set, or when the palette belongs to a different category than the
     * current one. For example, a palette found at 3 in the same category selects 3, while one
     * found at 3 under another category falls back to 0. When nothing matches and getItemCount() is 0,
     * nothing is selected.
     */
    private void highlightPalette(SkuItems.SkuColorItem paletteItem, boolean selectFirst) {
        int index = selectFirst ? 1 : 0;
        int paletteIndex = paletteAdapter.indexOfProductId(paletteItem.getGuid());
        if (skuItems.isBuiltInSku() && (index != 0 || paletteIndex != -1 && currentCategory != categoryFor(paletteItem))) {
            paletteIndex = -1;
        }
        if (paletteIndex == -1) {
            if (paletteAdapter.getItemCount() == 0) {
                return;
            }
        } else {
            index = paletteIndex;
        }
        paletteAdapter.setSelectedPosition(index);
        RecyclerScrollUtils.scrollIntoView(colorGrid, index);
        // Selecting position 0 also clears the pattern selection and hides the bar, matching
        // onPaletteReady.
        if (isFirstSwatchSelected()) {
            patternAdapter.clearSelection();
            hideSeekBar();
        }
    }

    /**
     * Selects and scrolls to the pattern's entry, then updates the palette list's blend type to
     * match.
     */
    private void selectPatternEntry(YMKPrimitiveData.Pattern pattern) {
        scrollToPattern(pattern.getGuid());
        refreshPaletteType();
    }

    /**
     * The selected position is set even when the GUID is not found and the index is -1. Only the
     * scroll is skipped then. Does nothing until both the grid and the adapter exist.
     */
    private void scrollToPattern(String patternGuid) {
        if (patternGrid != null && patternAdapter != null) {
            int patternIndex = patternAdapter.indexOfProductId(patternGuid);
            patternAdapter.setSelectedPosition(patternIndex);
            if (patternIndex != -1) {
                RecyclerScrollUtils.scrollIntoView(patternGrid, patternIndex);
            }
        }
    }

    /**
     * A palette without colors skips the change: a built-in SKU on the first swatch refetches and
     * rebinds patterns first, and any other case just calls back. The same palette as the live
     * layer's also skips unless force is set. Every other case goes to changePalette.
     */
    private void changePaletteIfNeeded(SkuItems.SkuColorItem paletteItem, boolean resetIntensity, FinishCallback callback,
            boolean force) {
        if (CollectionUtils.isCollectionEmpty(PanelDataCenter.getColors((YMKPrimitiveData.Palette) paletteItem.getPrimitive()))) {
            if (skuItems.isBuiltInSku() && isFirstSwatchSelected()) {
                Futures2.addCallback(fetchPatterns(), new BusyResultCallback<List<SkuItems.SkuItem>>(showBusyIndicator()) {
                    @Override
                    public void onSuccess(List<SkuItems.SkuItem> patterns) {
                        LipstickPanel.this.bindPatternAdapter();
                        callback.onFinished();
                    }
                });
            } else {
                callback.onFinished();
            }
            return;
        }
        String paletteGuid = currentPaletteGuid();
        if (((YMKPrimitiveData.Palette) paletteItem.getPrimitive()).getGuid().equals(paletteGuid) && !force) {
            callback.onFinished();
            return;
        }
        Object beautyMode = getBeautyMode();
        com.pf.common.utility.Log.debug("LipstickPanel",
                new StringBuilder().append("MultiColorToolPanelMenu changePalette, BeautyMode = ")
                .append(beautyMode == null ? "null" : beautyMode).append(" , palette = ")
                .append(paletteItem.getGuid() != null ? paletteItem.getGuid() : "null").toString());
        changePalette(paletteItem, resetIntensity, callback);
    }

    /**
     * Refreshes the SKU panel and records the palette GUID in StatusManager. After the patterns
     * are refetched and bound, it picks a pattern, sets the bar intensity, selects and applies the
     * pattern, and then applies the palette colors. The lipstick layer is saved and a full preview
     * requested before the callback. An empty pattern list calls back at once with nothing
     * applied.
     */
    private void changePalette(SkuItems.SkuColorItem paletteItem, boolean resetIntensity, FinishCallback callback) {
        refreshSkuPanel(skuItems);
        YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) paletteItem.getPrimitive();
        Stylist stylist = Stylist.getInstance();
        String paletteGuid = palette.getGuid();
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
        Futures2.addCallback(fetchPatterns(), new BusyResultCallback<List<SkuItems.SkuItem>>(showBusyIndicator()) {
            @Override
            public void onSuccess(List<SkuItems.SkuItem> patterns) {
                LipstickPanel.this.bindPatternAdapter();
                if (LipstickPanel.this.patternAdapter.getItemCount() <= 0) {
                    callback.onFinished();
                    return;
                }
                // Built-in SKUs keep their selected pattern, and others let SkuItems resolve one.
                // A NONE result is looked up as DEFAULT_TYPE's value, and a GUID not in the list
                // falls back to position 0.
                String patternGuid = (LipstickPanel.this.skuItems.isBuiltInSku() ? LipstickPanel.this.skuItems.getSelectedPattern()
                        : LipstickPanel.this.skuItems.resolvePattern(true)).getGuid();
                int patternIndex = LipstickPanel.this.patternAdapter.indexOfProductId(
                        SkuItems.SkuItem.NONE.getGuid().equals(patternGuid) ? LipstickPanel.DEFAULT_TYPE.getValue() : patternGuid);
                if (patternIndex == -1) {
                    patternIndex = 0;
                }
                LipstickPanel.this.skuItems.setSelectedPattern(LipstickPanel.this.patternAdapter.getItemCount() > 0
                        ? LipstickPanel.this.patternAdapter.getItem(patternIndex).getPattern().getSkuItem()
                        : SkuItems.SkuItem.NONE);
                // Computed before the colors apply. applyPaletteColors first pushes the bar value
                // to the Stylist, and the callback sets this same value again.
                int intensity = LipstickPanel.this.resolveIntensity(resetIntensity, stylist);
                LipstickPanel.this.intensityBar.setProgress(intensity);
                LipstickPanel.this.patternAdapter.setSelectedPosition(patternIndex);
                SkuItems.SkuItem selectedPattern = LipstickPanel.this.patternAdapter
                        .getSelectedItem().getPattern().getSkuItem();
                YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) selectedPattern.getPrimitive();
                LipstickPanel.this.selectPatternEntry(pattern);
                LipstickPanel.applyPatternToStylist(selectedPattern);
                LipstickPanel.this.applyPaletteColors(paletteItem, new ChangeCallback() {
                    @Override
                    public void onFinished() {
                        LipstickPanel.this.setStylistIntensity(intensity);
                        LipstickPanel.this.saveLipstickState();
                        LipstickPanel.this.updatePreview(true, true);
                        callback.onFinished();
                    }
                });
            }
        });
    }

    /**
     * A built-in SKU asked to reset falls back to 50. Every other case falls back to the Stylist's
     * current intensity cast to int. SkuItems.queryIntensity returns the final value given this
     * fallback.
     */
    private int resolveIntensity(boolean resetIntensity, Stylist stylist) {
        int fallbackIntensity = skuItems.isBuiltInSku() && resetIntensity ? 50 : (int) stylist.getIntensity();
        SkuItems.IntensityRequest request = new SkuItems.IntensityRequest.Builder().setFallbackIntensity(fallbackIntensity).build();
        return skuItems.queryIntensity(request).getIntensity();
    }

    /**
     * Needs both adapters bound. A selected pattern entry decides the type. Without one, the type
     * comes from SkuItems' selected pattern, with NONE items or NONE types replaced by
     * DEFAULT_TYPE. The palette list gets that type's blend mode and the selected entry's type
     * GUID, or an empty string when nothing is selected.
     */
    private void refreshPaletteType() {
        YMKPrimitiveData.LipstickType patternType;
        if (skuItems.getSelectedPattern() != SkuItems.SkuItem.NONE) {
            patternType = YMKPrimitiveData.LipstickType.fromString(skuItems.getSelectedPattern().getGuid());
        } else {
            patternType = DEFAULT_TYPE;
        }
        YMKPrimitiveData.LipstickType fallbackType = patternType == YMKPrimitiveData.LipstickType.NONE ? DEFAULT_TYPE : patternType;
        YMKPrimitiveData.LipstickType selectedType = patternAdapter.hasSelection()
                ? YMKPrimitiveData.LipstickType.fromString(patternAdapter.getSelectedItem().getLipstickTypeGuid())
                : fallbackType;
        paletteAdapter.setPatternType(selectedType.getBlendMode(), patternAdapter.hasSelection()
                ? patternAdapter.getSelectedItem().getLipstickTypeGuid() : "");
    }

    /**
     * An empty string when there is no live layer, so any real palette GUID compares as different.
     */
    private String currentPaletteGuid() {
        AbstractMakeupState.FenveBexLayer liveState = getDataEditState().getLipstickState();
        return liveState != null ? liveState.getPaletteGuid() : "";
    }

    /**
     * An empty string when there is no live layer, so applyPattern never returns early then.
     */
    private String currentPatternGuid() {
        AbstractMakeupState.FenveBexLayer liveState = getDataEditState().getLipstickState();
        return liveState != null ? liveState.getPatternGuid() : "";
    }

    /**
     * Sets the Stylist palette at once, then fetches the colors in the background. On success the
     * colors and the bar's intensity go to the Stylist before the callback runs. The callback does
     * not run on failure.
     */
    private void applyPaletteColors(SkuItems.SkuColorItem paletteItem, ChangeCallback callback) {
        Stylist stylist = Stylist.getInstance();
        stylist.setPalette(paletteItem);
        Futures2.addCallback(fetchMakeupColors((YMKPrimitiveData.Palette) paletteItem.getPrimitive()),
                new BusyResultCallback<List<YMKPrimitiveData.MakeupColor>>(showBusyIndicator()) {
            @Override
            public void onSuccess(List<YMKPrimitiveData.MakeupColor> colors) {
                stylist.setColors(colors);
                LipstickPanel panel = LipstickPanel.this;
                panel.setStylistIntensity(panel.intensityBar.getProgress());
                callback.onFinished();
            }
        });
    }

    private ListenableFuture<List<YMKPrimitiveData.MakeupColor>> fetchMakeupColors(YMKPrimitiveData.Palette palette) {
        SettableFuture<List<YMKPrimitiveData.MakeupColor>> future = SettableFuture.create();
        new AsyncTaskCompat<Void, Void, List<YMKPrimitiveData.MakeupColor>>() {
            @Override
            public List<YMKPrimitiveData.MakeupColor> compute(Void... params) {
                return PanelDataCenter.getColors(palette);
            }
        }.execute(new AsyncTaskCompat.NoOpCallback<List<YMKPrimitiveData.MakeupColor>>() {
            @Override
            public void onSuccess(AsyncTaskCompat<?, ?, List<YMKPrimitiveData.MakeupColor>> task,
                    List<YMKPrimitiveData.MakeupColor> colors) {
                future.set(colors);
            }

            @Override
            public void onError(AsyncTaskCompat<?, ?, List<YMKPrimitiveData.MakeupColor>> task, Throwable error) {
                Log.e("LipstickPanel", "getMakeupColors", error);
                future.setException(error);
            }
        }, new Void[0]);
        return future;
    }

    /**
     * Sets the single intensity and a one-element list with the same value. For example, 50 gives
     * intensity 50 and intensities [50].
     */
    private void setStylistIntensity(int intensity) {
        Stylist stylist = Stylist.getInstance();
        Stylist.getInstance().setIntensity(intensity);
        List<Integer> intensities = new ArrayList<>();
        intensities.add(Integer.valueOf(intensity));
        stylist.setIntensities(intensities);
    }

    private static void applyPatternToStylist(SkuItems.SkuItem skuItem) {
        Stylist.getInstance().setPattern(skuItem);
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuPanelListener;
    }

    /**
     * Called before each user-driven change to end the current YMKApplyBaseEvent session.
     */
    private static void sendApplyEvent() {
        YMKApplyBaseEvent.endSession();
    }

    /**
     * Holds the busy indicator shown when the callback is built, just after its fetch starts, and
     * closes it in onComplete.
     */
    abstract static class BusyResultCallback<Result> extends ResultCallback<Result> {
        final BusyIndicatorHandle busyIndicator;

        BusyResultCallback(BusyIndicatorHandle busyIndicator) {
            this.busyIndicator = busyIndicator;
        }

        @Override
        public void onComplete() {
            busyIndicator.close();
        }
    }

    /**
     * Wraps two tabs, color and texture, and forwards each selection to an abstract hook.
     * setContainerVisibility lets setCategoryEnabled hide the whole tab row.
     */
    private abstract static class TabUnit extends TabSelector {
        private final View tabContainer;
        private final TabSelector.ColorTab colorTab;
        private final TabUnit.TextureTab textureTab;
        private final List<TabSelector.TabItem> tabs;

        TabUnit(View pane) {
            super(pane);
            tabContainer = pane.findViewById(R.id.tabContainerView);
            colorTab = new TabSelector.ColorTab() {
                @Override
                public void onTabSelected(View tab, int index, boolean smooth) {
                    TabUnit.this.onColorTabSelected(tab, index, smooth);
                }
            };
            textureTab = new TabUnit.TextureTab() {
                @Override
                public void onTabSelected(View tab, int index, boolean smooth) {
                    TabUnit.this.onTextureTabSelected(tab, index, smooth);
                }
            };
            tabs = Arrays.asList(new TabSelector.TabItem[]{colorTab, textureTab});
        }

        @Override
        public List<TabSelector.TabItem> getTabs() {
            return tabs;
        }

        final void setContainerVisibility(int visibility) {
            tabContainer.setVisibility(visibility);
        }

        abstract void onColorTabSelected(View tab, int index, boolean smooth);

        abstract void onTextureTabSelected(View tab, int index, boolean smooth);

        /**
         * The texture tab is bound to R.id.room_tab_texture and reports the name "texture".
         */
        private abstract static class TextureTab extends TabSelector.TabItem {
            protected TextureTab() {
                super(R.id.room_tab_texture);
            }

            protected String getName() {
                return "texture";
            }
        }
    }

    /**
     * Called after palette colors reach the Stylist through applyPaletteColors.
     */
    interface ChangeCallback {
        ChangeCallback NOOP = new ChangeCallback() {
            @Override
            public void onFinished() {}
        };

        void onFinished();
    }

    /**
     * Called by reloadPatterns after the pattern list is rebound and selected.
     */
    private interface DoneCallback {
        DoneCallback NOOP = new DoneCallback() {
            @Override
            public void onFinished() {}
        };

        void onFinished();
    }

    /**
     * Called at the end of palette loads and palette changes. The NOOP instance serves color-cell
     * taps, which need no follow-up.
     */
    interface FinishCallback {
        FinishCallback NOOP = new FinishCallback() {
            @Override
            public void onFinished() {}
        };

        void onFinished();
    }

    /**
     * Each category carries its label resource, the color count and the style that fetchPalettes
     * passes to SkuItems.getPalettes. categoryFor maps a palette back to its category.
     */
    private enum PaletteCategory {
        ONE_COLOR(R.string.lipstick_category_one_color, 1, YMKPrimitiveData.LipstickStyle.Style.NONE),
        OMBRE(R.string.lipstick_category_ombre, 2, YMKPrimitiveData.LipstickStyle.Style.OMBRE),
        TWO_COLORS(R.string.lipstick_category_two_colors, 2, YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER);

        private final int stringId;
        private final int colorCount;
        private final YMKPrimitiveData.LipstickStyle.Style style;

        PaletteCategory(int stringId, int colorCount, YMKPrimitiveData.LipstickStyle.Style style) {
            this.stringId = stringId;
            this.colorCount = colorCount;
            this.style = style;
        }
    }
}
