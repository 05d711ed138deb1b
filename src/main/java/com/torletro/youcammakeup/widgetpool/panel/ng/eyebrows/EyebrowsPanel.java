/*
 * Drives the eyebrow editor panel: a palette list (colors), a pattern list (shapes), color and
 * shape intensity sliders, and four 3D shape sliders (arch, thickness, left/right, top/bottom).
 * Setup runs initViews, then initOnWorker on a background thread, then initColorPicker on the main
 * thread. A template load then fills the palette grid, which leads through palette colors to the
 * pattern list. A user choice updates the SKU unit, the Stylist singleton and the StatusManager
 * guids, saves a freshly built EyebrowState, then runs a beautifier task for the preview.
 * pendingTaskInfo, hasPendingSelection and the patternValues map carry state across these
 * asynchronous steps.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import com.torletro.youcammakeup.unit.WorkUnits;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.ColorResources;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import featureflags.FeatureFlags;
import com.torletro.youcammakeup.utility.FreeTrialToastHelper;
import com.torletro.youcammakeup.utility.ProgressMapper;
import com.torletro.youcammakeup.utility.ViewVisibilityUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.common.CustomLinearLayoutManager;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerHistory;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.LifecycleUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;

import app.multilayer.IntentLauncher;
import app.multilayer.AppSchedulers;

import app.eyebrow.EyeBrowTrialHelper;

import futures.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import makeupstate.DefaultMakeupStates;

import app.colorpicker.EditingSessionPanel;

import pattern.palette.db.PatternPaletteInfo;

import rx.CompletableObservers;
import com.pf.common.rx.ErrorHandler;

import ui.MainThread;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

/**
 * Most fields are public. The helper objects built in this class (page tracker, SKU callback,
 * default-state source, PatternLoader) are handed the panel itself.
 */
public class EyebrowsPanel extends EditingSessionPanel {
    /**
     * These four values are copied in the static block from the ORIGINAL and ART_DESIGN eyebrow
     * modes. They are the fallbacks used when a saved intensity or shape value is -1.
     */
    public static final int SKU_ORIGINAL_COLOR_INTENSITY;
    public static final int SKU_ORIGINAL_SHAPE_INTENSITY;
    public static final int SKU_DESIGN_COLOR_INTENSITY;
    public static final int SKU_DESIGN_SHAPE_INTENSITY;
    /**
     * SKU guids for which a template-launched session opens on the pattern tab; see
     * onTemplateLoaded.
     */
    public static final Set<String> KAI_SKU_GUIDS;
    /**
     * Stays null when the toast helper returns no view, which is why setFreeTrialVisibility checks
     * for null.
     */
    public ViewGroup freeTrialToast;
    /**
     * Mirrors EyebrowState.isTrialSuppressed. createEyebrowState copies it into every state it
     * builds.
     */
    public boolean freeTrialApplied;
    public SkuUnit skuUnit;
    public SeekBarUnit colorIntensityUnit;
    public SeekBarUnit shapeIntensityUnit;
    public TabSelector tabSelector;
    public ViewFlipper categoryFlipper;
    public RecyclerView paletteGridView;
    public RecyclerView patternGridView;
    public EyebrowsPaletteAdapter paletteAdapter;
    public EyebrowsPatternAdapter patternAdapter;
    public ItemActionUnit itemActionUnit;
    /**
     * Set by onTemplateLoaded when the loaded item should be shown at once. It is cleared after
     * the first preview. It also decides whether onSkuChanged asks for a preview and how
     * PatternLoader.mapBySku adjusts values.
     */
    public boolean applyOnLoad;
    /**
     * True from onTemplateLoaded until restorePatternValues has read the session's eyebrow state
     * once.
     */
    public boolean restoreFromSession;
    /**
     * Task info of the most recent preview request. While it is non-null, applyPatternHolderAsync
     * and the pending-selection code hold off. onSuccess clears it only when the finished task is
     * this very instance.
     */
    public BeautifierTaskInfo pendingTaskInfo;
    public boolean openPatternTab;
    public boolean fromTemplate;
    public KaiPattern kaiPattern;
    public ColorPickerUnit colorPickerUnit;
    public View tabContainerView;
    public RecyclerView tabRecyclerView;
    public EyeBrowsTabCategoryAdapter tabCategoryAdapter;
    public View toolView;
    public SeekBarUnit archUnit;
    public SeekBarUnit thicknessUnit;
    public SeekBarUnit.TwoTitleSeekBarUnit leftRightUnit;
    public SeekBarUnit.TwoTitleSeekBarUnit topBottomUnit;
    public View placementView;
    public boolean archLocked;
    public boolean widthLocked;
    /**
     * Raised when a user slider change starts a save. It makes each slider's isBusy report true
     * until the preview task completes or the save fails.
     */
    public boolean seekBarSaving;
    /**
     * Template selection that is waiting for the palette and pattern lists to fill. The retry loop
     * in scheduleRetry consumes it.
     */
    public boolean hasPendingSelection;
    public String pendingPaletteGuid;
    public String pendingPatternGuid;
    public int pendingRetryCount;
    public TextView freeTrialTextView;
    public final List<TabSelector.TabItem> tabs = new ArrayList<>();
    /**
     * -1 and -1000 are the unset markers also used by setSeekBarValues, which replaces -1000
     * head/tail values with the ORIGINAL mode location.
     */
    public int oversizedRatio = -1;
    public int headLocation = -1000;
    public int tailLocation = -1000;
    public final SkuPanel.SkuListener skuListener = new EyebrowsPanelPageViewTracker(this);
    /**
     * Last color/shape intensity pair per PatternMode. storePatternValue only replaces keys that
     * already exist, so initPatternValues must seed all five first. findPatternValue falls back to
     * PERFECT_DESIGN.
     */
    public final Map<PatternMode, PatternValuePair> patternValues = new EnumMap<>(PatternMode.class);

    static {
        YMKPrimitiveData.EyebrowMode mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
        SKU_ORIGINAL_COLOR_INTENSITY = mode.getColorIntensity();
        SKU_ORIGINAL_SHAPE_INTENSITY = mode.getShapeIntensity();
        YMKPrimitiveData.EyebrowMode designMode = YMKPrimitiveData.EyebrowMode.ART_DESIGN;
        SKU_DESIGN_COLOR_INTENSITY = designMode.getColorIntensity();
        SKU_DESIGN_SHAPE_INTENSITY = designMode.getShapeIntensity();
        KAI_SKU_GUIDS = ImmutableSet.of("KAIDEL_20151217_BR_01", "KAIDEL_20151217_BR_02", "KAIDEL_20151217_BR_03",
                "KAIDEL_20151217_BR_04");
    }

    /**
     * Applies the template's palette and pattern once both lists are ready. For each guid it
     * prefers the pending value and otherwise uses the guid in the current eyebrow state. If the
     * palette is not listed yet it goes back to scheduleRetry; if there is no pattern guid it ends
     * the pending selection.
     */
    private void applyPendingSelection() {
        if (!hasPendingSelection) {
            return;
        }
        // Without a face nothing can be applied. The pending flag stays set, so a later
        // onSyncComplete or retry can finish the work.
        if (hasNoFace()) {
            return;
        }
        if (paletteGridView != null && paletteAdapter != null) {
            // An empty adapter means the palettes are still loading, so this try waits for another
            // round.
            if (paletteAdapter.getItemCount() <= 0) {
                scheduleRetry();
                return;
            }
            String patternGuid = null;
            String paletteGuid;
            if (!TextUtils.isEmpty(pendingPaletteGuid)) {
                paletteGuid = pendingPaletteGuid;
            } else if (getDataEditState() != null && getDataEditState().getEyebrowState() != null) {
                paletteGuid = getDataEditState().getEyebrowState().getPaletteGuid();
            } else {
                paletteGuid = null;
            }
            if (!TextUtils.isEmpty(pendingPatternGuid)) {
                patternGuid = pendingPatternGuid;
            } else if (getDataEditState() != null && getDataEditState().getEyebrowState() != null) {
                patternGuid = getDataEditState().getEyebrowState().getPatternGuid();
            }
            if (!TextUtils.isEmpty(paletteGuid)) {
                int index = findPaletteIndex(paletteGuid);
                if (index == -1) {
                    scheduleRetry();
                    return;
                }
                // Colors are reloaded only when the selection actually moves, which avoids a
                // redundant save and preview.
                if (paletteAdapter.getSelectedPosition() != index) {
                    paletteAdapter.setSelectedPosition(index);
                    loadPaletteColors(paletteAdapter.getSelectedItem().getPaletteHolder());
                }
            }
            if (!TextUtils.isEmpty(patternGuid)) {
                selectPendingPattern(patternGuid);
            } else {
                hasPendingSelection = false;
            }
        }
    }

    /**
     * Selects a palette, then rebuilds the pattern grid from that palette's SKU items on a
     * background thread. Back on the main thread it selects the first pattern and scrolls both
     * lists. initPatternGrid creates a new patternAdapter, and the flatMap reads the field when it
     * runs, so it fills that new adapter.
     */
    private void selectPaletteAndLoad(int position) {
        paletteAdapter.setSelectedPosition(position);
        initPatternGrid();
        Single.fromCallable(() -> paletteAdapter.createSkuItems(skuUnit))
                .subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap(list -> patternAdapter.loadItemsAsync(list, isPerfect()))
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CompletableObservers.onComplete(() -> {
                    patternAdapter.setSelectedPosition(0);
                    applyOnLoad = false;
                    ScrollUtils.scrollIntoView(paletteGridView, position);
                    ScrollUtils.scrollIntoView(patternGridView, 0);
                    // A null guid leaves the toast visible only when isTrialGuid holds for the
                    // current state.
                    updateFreeTrialVisibility(null);
                }));
    }

    /**
     * With modeDefaults the enum value is read at call time; otherwise the value captured when the
     * class loaded is returned. originalMode picks ORIGINAL over ART_DESIGN.
     */
    public static int getDefaultColorIntensity(boolean modeDefaults, boolean originalMode) {
        if (modeDefaults) {
            return (originalMode ? YMKPrimitiveData.EyebrowMode.ORIGINAL : YMKPrimitiveData.EyebrowMode.ART_DESIGN)
                    .getColorIntensity();
        }
        return originalMode ? SKU_ORIGINAL_COLOR_INTENSITY : SKU_DESIGN_COLOR_INTENSITY;
    }

    public static int getDefaultShapeIntensity(boolean modeDefaults, boolean originalMode) {
        if (modeDefaults) {
            return (originalMode ? YMKPrimitiveData.EyebrowMode.ORIGINAL : YMKPrimitiveData.EyebrowMode.ART_DESIGN)
                    .getShapeIntensity();
        }
        return originalMode ? SKU_ORIGINAL_SHAPE_INTENSITY : SKU_DESIGN_SHAPE_INTENSITY;
    }

    /**
     * A custom guid (one containing "_fakePalette_" or a hex color) is resolved through
     * PanelDataCenter.getPalette, because its holder does not carry the stored colors. Any other
     * guid uses the holder's own item.
     */
    public static List<YMKPrimitiveData.MakeupColor> getPaletteColorsOf(SkuUnit.PaletteHolder holder) {
        return PanelDataCenter.getColors(isCustomGuid(holder.getGuid())
                ? PanelDataCenter.getPalette(holder.getGuid()) : holder.getItem());
    }

    /**
     * Clears both selections in the SKU unit, pushes the cleared holders to the Stylist and saves
     * that state. saveMakeupState emits FALSE instead of saving when its guid checks fail, and the
     * callback runs in either case. So the sliders are always hidden, and the preview is redrawn
     * only when apply is true.
     */
    private void saveClearedSelection(boolean apply) {
        skuUnit.clearSelection();
        Stylist.getInstance().setPalette(skuUnit.getSelectedPalette());
        Stylist.getInstance().setPattern(skuUnit.getSelectedPattern());
        addDisposable(saveMakeupState(skuUnit.getSelectedPattern().getGuid(), skuUnit.getSelectedPalette().getGuid())
                .subscribe(saved -> {
                    if (apply) {
                        Stylist.getInstance().freeMemory();
                        updatePreview(true, true);
                    }
                    clearAndHideSeekBars();
                }, ErrorHandler.DEFAULT));
    }

    /**
     * Returns an empty string with no eyebrow state, so the comparison in onPaletteColorsLoaded
     * never matches a real palette guid.
     */
    public static String getCurrentPaletteGuid() {
        AbstractMakeupState.EyebrowState state = StatusManager.getInstance().getDataEditCenter().getEyebrowState();
        return state != null ? state.getPaletteGuid() : "";
    }

    private void logApplyEvent() {
        YMKApplyBaseEvent.endSession();
    }

    /**
     * Position 0 of the palette list forces position 0 of the pattern list. An unknown guid falls
     * back to index 1. Example: patterns [none, A, B] with guid X selects A; with one item or none
     * the selection is left as it is.
     */
    private void selectPatternByGuid(YMKPrimitiveData.ItemInfo pattern) {
        if (isFirstPaletteSelected()) {
            patternAdapter.setSelectedPosition(0);
            return;
        }
        String guid = pattern.getGuid();
        int index = patternAdapter.indexOfProductId(guid);
        if (index == -1) {
            if (patternAdapter.getItemCount() <= 1) {
                return;
            }
            index = 1;
        }
        patternAdapter.setSelectedPosition(index);
        scrollPatternTo(index);
    }

    public static boolean hasActiveMakeupState(SessionState state) {
        return state.getMakeupState() != null && state.getMakeupState().getEyebrowState() != null;
    }

    // Retries the pending template selection until the lists are ready, up to 15 times.
    private void scheduleRetry() {
        if (!hasPendingSelection) {
            return;
        }
        // The post-increment compares the old count, so calls with counts 0 through 14 retry and
        // the next call drops the pending selection.
        if (pendingRetryCount++ >= 15) {
            hasPendingSelection = false;
            return;
        }
        View view = paletteGridView;
        if (view != null) {
            view.postDelayed(() -> applyPendingSelection(), 50L);
        }
    }

    private void clearAndHideSeekBars() {
        cancelPanel();
        hideSeekBars();
    }

    /**
     * Builds the color picker and its callback, which saves, restores and resets the eyebrow edit.
     * It runs on the main thread after initViews and initOnWorker, so colorPickerUnit is null
     * until then. Backups are kept in ColorPaletteHolder, keyed by palette guid (major) and
     * pattern guid (minor).
     */
    private void initColorPicker() {
        ColorPickerUnit.EditCompareHandler swatchDialog = new ColorPickerUnit.EditCompareHandler(this);
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerActions.Callback() {
            // Every shape value is stored as a string under its own JSON key, with definition,
            // oversize ratio and head/tail locations next to curvature, thickness and position.
            private PatternPaletteInfo.Options buildOptions(int curvature, int thickness, int definition, int positionX,
                    int positionY, int oversized, int head, int tail) {
                JsonObject json = new JsonObject();
                json.addProperty("browcurvature", String.valueOf(curvature));
                json.addProperty("browthickness", String.valueOf(thickness));
                json.addProperty("browpositionx", String.valueOf(positionX));
                json.addProperty("browpositiony", String.valueOf(positionY));
                json.addProperty("browdefinition", String.valueOf(definition));
                json.addProperty("oversizedratio", String.valueOf(oversized));
                json.addProperty("browheadlocation", String.valueOf(head));
                json.addProperty("browtaillocation", String.valueOf(tail));
                return new PatternPaletteInfo.Options(json, false);
            }

            private PatternPaletteInfo.Options buildOptionsFrom(AbstractMakeupState.EyebrowState state) {
                return buildOptions(state.getCurvature(), state.getThickness(), state.getDefinition(),
                        state.getPositionX(), state.getPositionY(), state.getOversizedRatio(), state.getHeadLocation(),
                        state.getTailLocation());
            }

            // Writes a backup palette's colors back into PanelDataCenter under its major and minor
            // ids.
            private CompletableSource persistBackup(ColorPaletteHolder.Palette palette) {
                return PanelDataCenter.updatePaletteColorsAsync(palette.getMajorId(), palette.getMinorId(),
                        PanelDataCenter.toColorIntegers(palette.getColors()));
            }

            // Writes back every backup listed under the palette guid. The result completes once
            // all of them have been written.
            private CompletableSource restoreBackups(SkuUnit.PaletteHolder holder) {
                return Observable.fromIterable(ColorPaletteHolder.getInstance().listPalettes(holder.getGuid()))
                        .flatMapCompletable(palette -> persistBackup(palette));
            }

            private void closeBusy(BusySession busy) {
                busy.close();
            }

            private void removeBackups(SkuUnit.PaletteHolder holder) {
                ColorPaletteHolder.getInstance().removeMajor(holder.getGuid());
            }

            // Rebuilds the state to compare against: a copy of the current edit state, with the
            // backed-up colors and shape values for the selected palette and pattern. The first
            // backup color supplies the intensity. With no backup it returns an empty MakeupState,
            // whose eyebrow state the callers test for null. With an empty color list the copy is
            // returned unchanged.
            public MakeupState getCompareState() {
                YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPaletteHolder().getItem();
                YMKPrimitiveData.ItemInfo pattern = patternAdapter.getSelectedItem().getPattern().getItem();
                ColorPaletteHolder.Palette backup = ColorPaletteHolder.getInstance().peekPalette(palette.getGuid(),
                        pattern.getGuid());
                if (backup == null) {
                    Log.w("EyebrowsPanel", "[getCompareState] backeup is null");
                    return new MakeupState();
                }
                MakeupState state = new MakeupState(EyebrowsPanel.this.getDataEditState());
                PatternPaletteInfo.Options options = backup.getType();
                List<YMKPrimitiveData.MakeupColor> colors = ColorPaletteHolder.getInstance().getMakeupColors(palette.getGuid(),
                        pattern.getGuid());
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    AbstractMakeupState.EyebrowState eyebrow = state.getEyebrowState();
                    eyebrow.setColors(colors);
                    eyebrow.setIntensity(colors.get(0).getIntensity());
                    eyebrow.setCurvature(options.getCurvature());
                    eyebrow.setThickness(options.getThickness());
                    eyebrow.setDefinition(options.getDefinition());
                    eyebrow.setHeadLocation(options.getHeadLocation());
                    eyebrow.setTailLocation(options.getTailLocation());
                    state.setEyebrowState(eyebrow);
                }
                return state;
            }

            // Stores the current state's shape options for its pattern and palette pair. The 2D
            // variant below builds the same options.
            public final CompletableSource saveShapeOptions3D() {
                AbstractMakeupState.EyebrowState state = EyebrowsPanel.this.getDataEditState().getEyebrowState();
                return PanelDataCenter.savePatternOptionsAsync(state.getPatternGuid(), state.getPaletteGuid(),
                        buildOptionsFrom(state));
            }

            public final CompletableSource saveShapeOptions() {
                AbstractMakeupState.EyebrowState state = EyebrowsPanel.this.getDataEditState().getEyebrowState();
                return PanelDataCenter.savePatternOptionsAsync(state.getPatternGuid(), state.getPaletteGuid(),
                        buildOptionsFrom(state));
            }

            // The list argument is not used by setMakeupColors, which only redraws. The backup for
            // this palette/pattern pair is then dropped.
            public final void applyResetColors(List list, SkuUnit.PaletteHolder palette, SkuUnit.PatternHolder pattern) {
                setMakeupColors(list);
                ColorPaletteHolder.getInstance().removePalette(palette.getGuid(), pattern.getGuid());
            }

            // Reset with an empty backup color list does nothing. Otherwise the sliders and picker
            // are loaded from the backup state, the color selection is saved, and then, on the
            // main thread, the preview is redrawn and the pair's backup is removed.
            public final CompletableSource applyReset(List list, AbstractMakeupState.EyebrowState state,
                    SkuUnit.PaletteHolder palette, SkuUnit.PatternHolder pattern) {
                if (!CollectionUtils.isCollectionEmpty(list)) {
                    EyebrowsPanel.this.setSeekBarValues(state.getDefinition(), state.getCurvature(),
                            state.getThickness(), state.getPositionX(), state.getPositionY(), state.getOversizedRatio(),
                            state.isArchLocked(), state.isWidthLocked(), state.getHeadLocation(),
                            state.getTailLocation());
                    EyebrowsPanel.this.applyLoadedState(state);
                    return applyColorSelection().observeOn(AndroidSchedulers.mainThread())
                            .andThen(Completable.fromRunnable(() -> applyResetColors(list, palette, pattern)));
                }
                return Completable.complete();
            }

            public final CompletableSource saveUserPalette() {
                return PanelDataCenter.saveMakeupColorsCompletable(paletteAdapter.getSelectedItem().getPaletteHolder().getItem(),
                        PanelDataCenter.findPattern(
                                EyebrowsPanel.this.getDataEditState().getEyebrowState().getPatternGuid()),
                        EyebrowsPanel.this.getDataEditState().getLookGuid(), EyebrowsPanel.this.getBeautyMode());
            }

            // Moves the intensity slider to the selected picker color's intensity. A custom
            // palette entry is turned into a custom item holding the picker colors. The state is
            // saved, then the work moves to a background thread to store the user palette.
            public Completable applyColorSelection() {
                colorIntensityUnit.setProgress(colorPickerUnit.getColors()
                        .get(colorPickerUnit.getSelectedIndex()).getIntensity());
                if (paletteAdapter.isCustomSelected()) {
                    paletteAdapter.convertToCustom(paletteAdapter.getSelectedPosition());
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
                }
                return EyebrowsPanel.this.createSaveObservable().observeOn(AppSchedulers.BACKGROUND)
                        .andThen(Completable.defer(() -> saveUserPalette()));
            }

            @Override
            public void resetAdjustment() {
                AbstractMakeupState.EyebrowState resetSetting = getCompareState().getEyebrowState();
                if (resetSetting == null) {
                    Log.w("EyebrowsPanel", "[onReset] resetSetting is null");
                    return;
                }
                SkuUnit.PaletteHolder palette = paletteAdapter.getSelectedItem().getPaletteHolder();
                SkuUnit.PatternHolder pattern = patternAdapter.getSelectedItem().getPattern();
                List list = resetSetting.getColors();
                BusySession busy = EyebrowsPanel.this.showBusyIndicator();
                ColorPickerHistory.getInstance().reset(palette.getSkuGuid(), palette.getGuid());
                EyebrowsPanel.this.addDisposable(Completable.defer(() -> applyReset(list, resetSetting, palette, pattern))
                        .andThen(Completable.defer(() -> restoreBackups(palette)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> closeBusy(busy))
                        .subscribe(() -> removeBackups(palette), ErrorHandler.DEFAULT));
            }

            @Override
            public Completable updateDefinition(int value) {
                shapeIntensityUnit.setProgress(value);
                if (EyebrowsPanel.this.getDataEditState().getEyebrowState() == null) {
                    Log.w("EyebrowsPanel", "[onBrowShapeValueUpdate] setting is null");
                    return Completable.complete();
                }
                return EyebrowsPanel.this.createSaveObservable().andThen(Completable.defer(() -> saveShapeOptions()));
            }

            @Override
            public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> list) {
                EyebrowsPanel.this.updatePreview(true, true);
            }

            @Override
            public void undo() {
                AbstractMakeupState.EyebrowState state = EyebrowsPanel.this.getDataEditState().getEyebrowState();
                if (state != null) {
                    colorPickerUnit.setAdjuster(ProgressMapper.toProgress(state.getCurvature(), archUnit.seekBar.getMax()),
                            ProgressMapper.toProgress(state.getThickness(), thicknessUnit.seekBar.getMax()), state.getDefinition(),
                            state.getHeadLocation(), state.getTailLocation());
                    colorPickerUnit.setDefinition(state.getDefinition());
                }
                swatchDialog.hide(colorPickerUnit);
            }

            @Override
            public void refresh() {
                paletteAdapter.notifyDataSetChanged();
            }

            @Override
            public Completable updateBrowValues(int arch, int thickness, int definition, int headProgress,
                    int tailProgress) {
                shapeIntensityUnit.setProgress(definition);
                archUnit.setProgress(arch);
                thicknessUnit.setProgress(thickness);
                headLocation = ProgressMapper.toValue(headProgress);
                tailLocation = ProgressMapper.toValue(tailProgress);
                if (EyebrowsPanel.this.getDataEditState().getEyebrowState() == null) {
                    Log.w("EyebrowsPanel", "[on3dBrowValuesUpdate] setting is null");
                    return Completable.complete();
                }
                return EyebrowsPanel.this.createSaveObservable().andThen(Completable.defer(() -> saveShapeOptions3D()));
            }

            @Override
            public Completable revertPreview() {
                SkuUnit.ItemHolder holder = paletteAdapter.getSelectedItem().getPaletteHolder();
                ColorPickerHistory.getInstance().revert(holder.getSkuGuid(), holder.getGuid());
                return applyColorSelection();
            }

            @Override
            public Completable finishPreview() {
                return Completable.fromRunnable(this::backupCurrentPalette);
            }

            @Override
            public void hideSwatches() {
                FragmentActivity activity = EyebrowsPanel.this.getEditViewActivity();
                if (LifecycleUtils.isActivityAlive(activity)) {
                    YMKPrimitiveData.PaletteData palette = paletteAdapter.getSelectedItem().getPaletteHolder().getItem();
                    YMKPrimitiveData.ItemInfo pattern = patternAdapter.getSelectedItem().getPattern().getItem();
                    EyebrowsPanel.this.startActivity(new Intent(activity, CameraActivity.class)
                            .putExtra(EyebrowsPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                            .putExtra("SkuType", EyebrowsPanel.this.getBeautyMode().getFeatureType().toString())
                            .putExtra("SkuGuid", skuUnit.getCurrentMetadataLocked().getGuid())
                            .putExtra("SkuItemGuid", palette.getGuid())
                            .putExtra("PatternGuid", pattern.getGuid())
                            .putExtra("PaletteGuid", palette.getGuid())
                            .putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
                }
            }

            @Override
            public void showSwatches() {
                AbstractMakeupState.EyebrowState state = getCompareState().getEyebrowState();
                if (state != null) {
                    colorPickerUnit.setAdjuster(ProgressMapper.toProgress(state.getCurvature(), archUnit.seekBar.getMax()),
                            ProgressMapper.toProgress(state.getThickness(), thicknessUnit.seekBar.getMax()), state.getDefinition(),
                            state.getHeadLocation(), state.getTailLocation());
                    colorPickerUnit.setDefinition(state.getDefinition());
                }
                swatchDialog.show(colorPickerUnit, getCompareState());
            }

            // Keeps a backup of the current palette colors unless one already exists.
            public void backupCurrentPalette() {
                AbstractMakeupState.EyebrowState state = EyebrowsPanel.this.getDataEditState().getEyebrowState();
                if (state == null) {
                    return;
                }
                if (!ColorPaletteHolder.getInstance().hasPalette(state.getPaletteGuid(), state.getPatternGuid())) {
                    ColorPaletteHolder.Palette latest = ColorPaletteHolder.getInstance()
                            .getPalette(state.getPaletteGuid());
                    ImmutableList.Builder builder = ImmutableList.builder();
                    List<YMKPrimitiveData.MakeupColor> colors;
                    if (latest != null && latest.getColors().size() == state.getColors().size()) {
                        colors = latest.getColors();
                    } else {
                        colors = state.getColors();
                    }
                    for (int i = 0; i < colors.size(); i++) {
                        YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(colors.get(i));
                        color.setIntensity(state.getIntensity());
                        builder.add(color);
                    }
                    ColorPaletteHolder.Palette palette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(EyebrowsPanel.this.getBeautyMode())
                            .setMajorId(state.getPaletteGuid())
                            .setMinorId(state.getPatternGuid())
                            .setColors(builder.build())
                            .setType(buildOptionsFrom(state))
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(palette);
                }
            }
        });
        // Connects the picker to the shape and color intensity sliders.
        colorPickerUnit.setSeekBars(shapeIntensityUnit, colorIntensityUnit);
        // Fills the picker from an existing eyebrow state so it opens on the saved colors.
        if (getDataEditState().getEyebrowState() != null) {
            applyLoadedState(getDataEditState().getEyebrowState());
        }
    }

    /**
     * With no toast view nothing else is set up. Before the trial starts, the visibility is
     * refreshed with no palette guid; once it has started, the remaining count is shown.
     */
    private void initFreeTrialToast() {
        ViewGroup group = FreeTrialToastHelper.addFakeToastToFragment(this, null);
        freeTrialToast = group;
        if (group != null) {
            freeTrialTextView = (TextView) group.findViewById(R.id.freeTrialFakeToastTextView);
            if (!EyeBrowTrialHelper.isTrialStarted()) {
                updateFreeTrialVisibility(null);
            } else {
                setFreeTrialText(EyeBrowTrialHelper.getTrialCount());
            }
            freeTrialToast.setOnClickListener(view -> onFreeTrialClick(view));
        }
    }

    /**
     * Each call builds a fresh adapter and rebinds itemActionUnit, so references to the old
     * adapter go stale. Clicks are routed by view type to the none, original or pattern handler.
     * itemActionUnit must already exist, which initViews ensures.
     */
    private void initPatternGrid() {
        patternGridView = (RecyclerView) findView(R.id.patternGridView);
        patternGridView.setItemAnimator(null);
        patternGridView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        patternAdapter = new EyebrowsPatternAdapter(this, patternGridView);
        patternAdapter.setDisabled(hasNoFace());
        patternAdapter.setSelectFilter(EyebrowsPatternAdapter.ViewType.NONE.ordinal(),
                holder -> onNonePatternClick(holder));
        patternAdapter.setSelectFilter(EyebrowsPatternAdapter.ViewType.ORIGINAL.ordinal(),
                holder -> onOriginalPatternClick(holder));
        patternAdapter.setSelectFilter(EyebrowsPatternAdapter.ViewType.PATTERN.ordinal(),
                holder -> onPatternClick(holder));
        // The panel counts as locked while the edit activity shows its barrier, and touches on
        // that barrier go through the supplied listener.
        itemActionUnit.bindPanel(patternAdapter, new ItemActionUnit.PanelCallback() {
            @Override
            public boolean isPanelLocked() {
                return EyebrowsPanel.this.getEditActivity().isBarrierVisible();
            }

            @Override
            public void dismiss() {
                EyebrowsPanel.this.getEditActivity().hideBarrier();
            }

            @Override
            public void setTouchListener(BarrierView.OnBarrierTouchListener listener) {
                EyebrowsPanel.this.getEditActivity().showBarrier(patternGridView, listener);
            }
        });
        itemActionUnit.bindDefault(patternAdapter);
        patternGridView.setAdapter(patternAdapter);
    }

    /**
     * Builds six sliders. The color and shape intensity sliders record every applied value in
     * patternValues. On a user change each slider sets seekBarSaving, logs the event, saves, then
     * refreshes the preview: eyebrow-only while dragging, full on release. The four shape sliders
     * run 0 to 200, and their text shows the mapped value rather than the raw progress.
     */
    private void initSeekBars() {
        colorIntensityUnit = new SeekBarUnit.SeekBarUnit1(requireView()) {
            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                super.onProgressApplied(progress, fromUser, dragging);
                // Runs on every applied progress, programmatic or not, so patternValues follows
                // each slider move.
                EyebrowsPanel.this.storeCurrentValues(progress, shapeIntensityUnit.getProgress());
                if (fromUser) {
                    seekBarSaving = true;
                    YMKTryoutEvent.setAction(YMKTryoutEvent.Action.COLOR_INTENSITY);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            public final void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
            }

            public final void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "Intensity SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        colorIntensityUnit.setTitle(R.string.beautifier_color);
        SeekBarUnit unit = colorIntensityUnit;
        // The same processing title is used for every slider's stop action; each slider gets its
        // own built work unit.
        WorkUnits.WorkUnitBuilder busy = WorkUnits.fromEditContext(this);
        BusyIndicatorDialog.Text text = BusyIndicatorDialog.Text.PROCESSING;
        unit.setStopAction(busy.setTitleRes(text.stringResId).execute());
        shapeIntensityUnit = new SeekBarUnit.SeekBarUnit2(requireView()) {
            private void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
            }

            private void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "Trim SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                super.onProgressApplied(progress, fromUser, dragging);
                EyebrowsPanel.this.storeCurrentValues(colorIntensityUnit.getProgress(), progress);
                if (fromUser) {
                    seekBarSaving = true;
                    YMKTryoutEvent.setAction(YMKTryoutEvent.Action.SHAPE_INTENSITY);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        shapeIntensityUnit.setTitle(R.string.beautifier_shape);
        shapeIntensityUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(text.stringResId).execute());
        if (FeatureFlags.Slider.showsValueText()) {
            colorIntensityUnit.setShowProgressText(true);
            shapeIntensityUnit.setShowProgressText(true);
        }
        archUnit = new SeekBarUnit(requireView(), R.id.archSliderView) {
            private void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
                EyebrowsPanel.this.refreshFreeTrialState();
            }

            private void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "Arch SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                if (fromUser) {
                    seekBarSaving = true;
                    EyebrowsPanel.this.logTryoutAction(YMKTryoutEvent.Action.ARCH);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(ProgressMapper.toValue(progress, seekBar.getMax()));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        archUnit.setupBlueColorProgress(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room));
        // The maximum is set before the progress, so the value 0 is mapped against the 200-step
        // range.
        archUnit.setMax(200);
        archUnit.setProgress(ProgressMapper.toProgress(0, archUnit.seekBar.getMax()));
        archUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(text.stringResId).execute());
        thicknessUnit = new SeekBarUnit(requireView(), R.id.thicknessSliderView) {
            private void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
                EyebrowsPanel.this.refreshFreeTrialState();
            }

            private void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "Thick SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                if (fromUser) {
                    seekBarSaving = true;
                    EyebrowsPanel.this.logTryoutAction(YMKTryoutEvent.Action.THICKNESS);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(ProgressMapper.toValue(progress, seekBar.getMax()));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        thicknessUnit.setupBlueColorProgress(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room));
        thicknessUnit.setMax(200);
        thicknessUnit.setProgress(ProgressMapper.toProgress(0, thicknessUnit.seekBar.getMax()));
        thicknessUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(text.stringResId).execute());
        leftRightUnit = new SeekBarUnit.TwoTitleSeekBarUnit(requireView(), R.id.seek_bar_unit_left_right, Color.BLACK) {
            private void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
                EyebrowsPanel.this.refreshFreeTrialState();
            }

            private void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "LeftRight SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                if (fromUser) {
                    seekBarSaving = true;
                    EyebrowsPanel.this.logTryoutAction(YMKTryoutEvent.Action.DISTANCE);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(ProgressMapper.toValue(progress, seekBar.getMax()));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        leftRightUnit.setupBlueColorProgress(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room));
        leftRightUnit.setTitles(ResourceUtils.getString(R.string.seek_bar_left),
                ResourceUtils.getString(R.string.seek_bar_right));
        leftRightUnit.setMax(200);
        leftRightUnit.setProgress(ProgressMapper.toProgress(0, leftRightUnit.seekBar.getMax()));
        leftRightUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(text.stringResId).execute());
        topBottomUnit = new SeekBarUnit.TwoTitleSeekBarUnit(requireView(), R.id.seek_bar_unit_top_bottom, Color.BLACK) {
            private void onSaveSuccess(boolean dragging) {
                EyebrowsPanel.this.refreshPreview(!dragging);
                EyebrowsPanel.this.refreshFreeTrialState();
            }

            private void onSaveError(Throwable e) {
                seekBarSaving = false;
                Log.e("EyebrowsPanel", "TopBottom SeekBarUnit saveMakeupStateOnSeekBarChanged error: ", e);
            }

            @Override
            public void onProgressApplied(int progress, boolean fromUser, boolean dragging) {
                if (fromUser) {
                    seekBarSaving = true;
                    EyebrowsPanel.this.logTryoutAction(YMKTryoutEvent.Action.HEIGHT);
                    EyebrowsPanel.this.logApplyEvent();
                    EyebrowsPanel.this.addDisposable(EyebrowsPanel.this.saveOnSeekBarChange()
                            .subscribe(() -> onSaveSuccess(dragging), e -> onSaveError(e)));
                }
            }

            @Override
            public void updateProgressText(int progress) {
                super.updateProgressText(ProgressMapper.toValue(progress, seekBar.getMax()));
            }

            @Override
            public boolean isBusy() {
                return super.isBusy() || seekBarSaving;
            }
        };
        final String bottom = ResourceUtils.getString(R.string.seek_bar_bottom);
        final String top = ResourceUtils.getString(R.string.seek_bar_top);
        topBottomUnit.setTitles(bottom, top);
        // Both titles are lowercased for the content descriptions.
        topBottomUnit.setContentDescriptions(bottom.toLowerCase(), top.toLowerCase());
        topBottomUnit.setupBlueColorProgress(ColorResources.getColor2(R.color.seek_bar_progress_bg_feature_room));
        topBottomUnit.setMax(200);
        topBottomUnit.setProgress(ProgressMapper.toProgress(0, topBottomUnit.seekBar.getMax()));
        topBottomUnit.setStopAction(WorkUnits.fromEditContext(this).setTitleRes(text.stringResId).execute());
    }

    /**
     * Slider slot 0 is color intensity and slot 1 is shape intensity, so the sliders must exist
     * before this runs, as initViews ensures.
     */
    private void initSkuUnit() {
        skuUnit = new SkuUnit.Builder(this)
                .setTag("Eyebrow_general")
                .setOnSkuChangedListener((unit, info, changed) -> onSkuChanged(unit, info, changed))
                .setSeekBar(0, colorIntensityUnit)
                .setSeekBar(1, shapeIntensityUnit)
                .withDefaults()
                .build();
    }

    @WorkerThread
    private void initOnWorker() {
        Stylist.getInstance().initEyebrow();
        initPatternValues();
        updateFreeTrialState();
    }

    // Inserts a custom palette for the pending GUID when the list does not contain it yet.
    private static List<SkuUnit.PaletteHolder> withPendingPalette(List<SkuUnit.PaletteHolder> list, String pendingGuid) {
        if (!TextUtils.isEmpty(pendingGuid) && isCustomGuid(pendingGuid)) {
            List<SkuUnit.PaletteHolder> result = list != null ? new ArrayList<>(list) : new ArrayList<>();
            Iterator<SkuUnit.PaletteHolder> iterator = result.iterator();
            while (iterator.hasNext()) {
                SkuUnit.ItemHolder holder = iterator.next();
                if (holder != null && TextUtils.equals(pendingGuid, holder.getGuid())) {
                    return result;
                }
            }
            result.add(!result.isEmpty() && result.get(0) == SkuUnit.PaletteHolder.EMPTY_PALETTE ? 1 : 0,
                    new SkuUnit.PaletteHolder(SkuManager.perfectSkuInfo, pendingGuid));
            return result;
        }
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * Shows the IAP page only for a perfect SKU while the activity is alive. The preview info is
     * sent with a limit of 0.
     */
    private void showIapPreview() {
        EditViewActivity activity = getEditViewActivity();
        if (LifecycleUtils.isActivityAlive(activity) && skuUnit.isPerfect()) {
            showPreviewInfo(0);
            activity.showIapPage(null, true);
        }
    }

    /**
     * Null or empty lists are skipped, so the Stylist keeps its previous colors.
     */
    public static void setStylistColors(List list) {
        if (!CollectionUtils.isCollectionEmpty(list)) {
            Stylist.getInstance().setColors(list);
        }
    }

    /**
     * Reads the palette colors on a background thread and hands them to the Stylist on the main
     * thread.
     */
    public static CompletableSource applyPaletteColors(SkuUnit.PaletteHolder holder) {
        return Single.fromCallable(() -> getPaletteColorsOf(holder)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> setStylistColors(list)).ignoreElement();
    }

    /**
     * A null target is ignored. Only curvature, thickness, definition and head/tail location are
     * copied; positions and oversize ratio are not.
     */
    public static void copyShapeValues(AbstractMakeupState.EyebrowState source,
            AbstractMakeupState.EyebrowState target) {
        if (target == null) {
            return;
        }
        target.setCurvature(source.getCurvature());
        target.setThickness(source.getThickness());
        target.setDefinition(source.getDefinition());
        target.setHeadLocation(source.getHeadLocation());
        target.setTailLocation(source.getTailLocation());
    }

    /**
     * Position 0 is treated as the no-color choice throughout: saves skip their guid checks,
     * pattern lists come from the palette adapter, and selection clears.
     */
    private boolean isFirstPaletteSelected() {
        return paletteAdapter.getSelectedPosition() == 0;
    }

    // Accepts RGB or ARGB hex strings, with or without a leading '#'.
    private static boolean isHexColor(@Nullable String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        String normalized = color.trim();
        if (normalized.startsWith("#")) {
            normalized = normalized.substring(1);
        }
        if (normalized.length() != 6 && normalized.length() != 8) {
            return false;
        }
        for (int i = 0; i < normalized.length(); i++) {
            char ch = normalized.charAt(i);
            boolean isHex = (ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'f') || (ch >= 'A' && ch <= 'F');
            if (!isHex) {
                return false;
            }
        }
        return true;
    }

    private static boolean isCustomGuid(@Nullable String guid) {
        // Examples: a guid containing "_fakePalette_" or "#FF00AA" is custom; null, empty or any
        // other guid is not.
        return guid != null && !guid.isEmpty() && (guid.contains("_fakePalette_") || isHexColor(guid));
    }

    public static void logPatternMenuError(Throwable e) {
        Log.e("EyebrowsPanel", "setPatternMenu exception", e);
    }

    public static void setPaletteGuid(String guid) {
        StatusManager.getInstance().setPaletteGuid(guid);
    }

    public static void setPatternGuid(String guid) {
        StatusManager.getInstance().setPatternGuid(guid);
    }

    /**
     * Pushes the panel into the SKU unit and refreshes the toast. It loads either the picker
     * colors or the saved state into the Stylist, then starts a beautifier task. full updates
     * color, eyebrow and pattern; otherwise only the eyebrow is redrawn. The task info is stored
     * before the start, so pattern changes wait until onSuccess clears it.
     */
    private void updatePreview(boolean hideBusy, boolean full) {
        updateFromPanel(skuUnit);
        updateFreeTrialVisibility(skuUnit.getSelectedPalette().getGuid());
        if (colorPickerUnit.hasColors()) {
            Stylist.getInstance().setColors(colorPickerUnit.getColors());
        } else {
            applyLoadedState(getDataEditState().getEyebrowState());
        }
        try {
            SessionState sessionState = StatusManager.getInstance().getCurrentSession().getSessionState();
            BeautifierTaskInfo.BeautifierTaskInfoBuilder builder;
            if (full) {
                builder = BeautifierTaskInfo.builder().updateColor().updateEyebrow().updatePattern().showProgress();
            } else {
                builder = BeautifierTaskInfo.builder().updateEyebrow().showProgress();
            }
            AbstractMakeupState makeupState = sessionState.getMakeupState();
            // The look guid is passed only when the selected pattern is not among the Stylist's
            // loaded patterns.
            if (makeupState != null && !TextUtils.isEmpty(makeupState.getLookGuid())
                    && !Stylist.getInstance().getLoadedPatterns().contains(skuUnit.getSelectedPattern().getGuid())) {
                builder.withLookGuid(makeupState.getLookGuid());
                // The face helper's enabled flag for that look is cleared as well.
                EyebrowFaceHelper.clearEnabledFlag(makeupState.getLookGuid());
            }
            pendingTaskInfo = builder.build();
            startBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), pendingTaskInfo)
                    .setListener(Stylist.getInstance().applyListener)
                    .setHideBusy(hideBusy)
                    .setBusyText((!isFirstPaletteSelected() && isKaiPatternSelected()
                            ? BusyIndicatorDialog.Text.KAI_EYEBROW : BusyIndicatorDialog.Text.PROCESSING).stringResId)
                    .build(), new TaskCallback<BeautifierTaskInfo>() {
                @Override
                public void onComplete() {
                    onTaskFinished();
                    seekBarSaving = false;
                    showPreviewInfo(CloudExportHelper.getEyebrowStatus());
                }

                @Override
                public void onSuccess(BeautifierTaskInfo info) {
                    applyBeautifierInfo(info);
                    openPatternTab = false;
                    // A newer request may have replaced pendingTaskInfo; that one stays pending
                    // until its own task succeeds.
                    if (isSameTaskInfo(info)) {
                        pendingTaskInfo = null;
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("EyebrowsPanel", "applyStyle failure", e);
                }
            });
        } catch (Throwable e) {
            // seekBarSaving is cleared here too, so the sliders do not stay busy after a failed
            // start.
            seekBarSaving = false;
            Log.wtf("EyebrowsPanel", "updatePreview", e);
        }
    }

    /**
     * Preview info is sent only while the activity is alive, nothing has been purchased, the
     * package is YMK, the store is not China and the SKU is perfect. Any error is logged rather
     * than thrown.
     */
    private void showPreviewInfo(int limitTimes) {
        try {
            EditViewActivity activity = getEditViewActivity();
            boolean perfect = skuUnit.isPerfect();
            if (LifecycleUtils.isActivityAlive(activity) && !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk()
                    && !StoreProvider.CURRENT.isChina() && perfect) {
                IAPStruct.PayloadPreviewInfo info = new IAPStruct.PayloadPreviewInfo();
                info.type = "Eyebrow";
                info.limit_times = limitTimes;
                info.sourceType = "photoedit_eyebrow_panel";
                info.backAction = "hide";
                activity.handleIapPreview(info);
            }
        } catch (Throwable e) {
            Log.wtf("EyebrowsPanel", "updatePreviewInfo() error!", e);
        }
    }

    private void setFreeTrialText(int count) {
        freeTrialTextView.setText(FreeTrialToastHelper.getTryoutToastText(count));
    }

    public static YMKPrimitiveData.Mask getMask(String patternGuid) {
        return PanelDataCenter.getMasks(patternGuid).get(0);
    }

    /** The panel is hosted by the photo editor (not the live camera). */
    private boolean isInEditView() {
        return getActivity() instanceof EditViewActivity;
    }

    /**
     * The rules are checked in order: a suppressed trial hides the toast; a perfect SKU with the
     * trial enabled shows it when a palette guid is given or isTrialGuid holds; anything else
     * hides it. The activity is then told only whether a guid was given. Example: null guid with
     * an unfinished trial shows the toast yet reports the color cleared.
     */
    private void updateFreeTrialVisibility(String paletteGuid) {
        AbstractMakeupState.EyebrowState state = getDataEditState().getEyebrowState();
        if (state != null && state.isTrialSuppressed()) {
            setFreeTrialVisibility(View.GONE);
        } else if (skuUnit.isPerfect() && EyeBrowTrialHelper.isTrialEnabled()
                && (!StringUtils.isEmpty(paletteGuid) || isTrialGuid(state))) {
            setFreeTrialVisibility(View.VISIBLE);
        } else {
            setFreeTrialVisibility(View.GONE);
        }
        if (isInEditView()) {
            EditViewActivity activity = getEditViewActivity();
            if (LifecycleUtils.isActivityAlive(activity)) {
                if (!StringUtils.isEmpty(paletteGuid)) {
                    activity.onTrialColorSelected();
                } else {
                    activity.onTrialColorCleared();
                }
            }
        }
    }

    public final boolean onTabCategoryClick(SelectableAdapter.SelectableViewHolder holder) {
        int position = holder.getItemPosition();
        // A negative position (a detached holder) is read as 0, and a missing item falls back to
        // COLOR.
        EyeBrowsTabCategoryAdapter.TabItem item = tabCategoryAdapter.getItem(position < 0 ? 0 : position);
        selectCategoryTab(item != null ? item.getCategory() : TabCategory.COLOR);
        return true;
    }

    /**
     * Both intensity sliders are reset to defaults for the current mode. With reloadPalettes, the
     * palettes are fetched on a background thread and the adapter is rebuilt on the main thread
     * first. Both paths end in reloadPalette(0, false), which clears the selection and saves
     * without a preview.
     */
    public final Single<Boolean> prepareSeekBars(boolean modeDefaults, boolean reloadPalettes) {
        SkuUnit.MakeupParams params = new SkuUnit.MakeupParams.Builder()
                .setColorIntensity(getDefaultColorIntensity(modeDefaults, isOriginalMode()))
                .setShapeIntensity(getDefaultShapeIntensity(modeDefaults, isOriginalMode()))
                .build();
        colorIntensityUnit.setProgress(params.getColorIntensity());
        shapeIntensityUnit.setProgress(params.getShapeIntensity());
        if (reloadPalettes) {
            return Single.fromCallable(() -> skuUnit.getPalettes()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread()).flatMap(list -> {
                initPaletteAdapter(list);
                paletteGridView.setAdapter(paletteAdapter);
                reloadPalette(0, false);
                return Single.just(Boolean.TRUE);
            });
        }
        reloadPalette(0, false);
        return Single.just(Boolean.TRUE);
    }

    /**
     * Every unmet condition goes back to scheduleRetry: a running preview task, an empty or
     * unmatched pattern list, or a selected holder with no item. Success applies the pattern
     * without forcing default intensities and ends the pending selection.
     */
    public final void selectPendingPattern(String patternGuid) {
        if (!hasPendingSelection) {
            return;
        }
        if (pendingTaskInfo != null) {
            scheduleRetry();
            return;
        }
        if (patternGridView != null && patternAdapter != null && patternAdapter.getItemCount() > 0) {
            int index = patternAdapter.indexOfProductId(patternGuid);
            if (index == -1) {
                scheduleRetry();
                return;
            }
            if (patternAdapter.getSelectedPosition() != index) {
                patternAdapter.setSelectedPosition(index);
            }
            SkuUnit.PatternHolder holder;
            if (patternAdapter.getSelectedItem() != null) {
                holder = patternAdapter.getSelectedItem().getPattern();
            } else {
                holder = SkuUnit.PatternHolder.EMPTY;
            }
            if (holder != SkuUnit.PatternHolder.EMPTY && holder.getItem() != null) {
                applyPatternHolderAsync(holder, false);
                hasPendingSelection = false;
                return;
            }
            scheduleRetry();
            return;
        }
        scheduleRetry();
    }

    public final void onFreeTrialClick(View view) {
        if (getEditViewActivity() != null) {
            IntentLauncher.openStoreOrWebView(getEditViewActivity(),
                    IAPWebStoreHelper.buildStoreUrl("photoedit_eyebrow_free_try_message"));
        }
    }

    /**
     * With apply true, reloadPalette clears the selection, saves and redraws the preview.
     */
    public final void selectNonePalette(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
            logApplyEvent();
            reloadPalette(holder.getItemPosition(), true);
            updateTabVisibility();
        }
    }

    /**
     * kaiPattern comes from the template thumbnail url; it must match the state's pattern guid,
     * compared without case. NONE never counts.
     */
    public final boolean isKaiPatternSelected() {
        AbstractMakeupState.EyebrowState state = getDataEditState().getEyebrowState();
        if (state == null) {
            return false;
        }
        KaiPattern pattern = KaiPattern.fromId(getDataEditState().getEyebrowState().getPatternGuid());
        KaiPattern current = this.kaiPattern;
        return current != KaiPattern.NONE && current == pattern;
    }

    public final void loadPaletteColors(SkuUnit.PaletteHolder holder) {
        addDisposable(Single.fromCallable(() -> getPaletteColorsOf(holder)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> onPaletteColorsLoaded(holder, list), ErrorHandler.DEFAULT));
    }

    /**
     * For a 2D pattern only the shape slider is restored. For 3D, saved state values are used
     * unless there is no state, or the original 3D pattern in a perfect SKU meets a state that is
     * not 3D. In those two cases shape values are reloaded with the 3D reset. The given params are
     * emitted after that.
     */
    public final SingleSource<SkuUnit.MakeupParams> applyRestoredValues(boolean is3D, YMKPrimitiveData.ItemInfo pattern,
            AbstractMakeupState.EyebrowState state, SkuUnit.MakeupParams params) {
        Completable completable;
        if (!is3D) {
            shapeIntensityUnit.setProgress(params.getShapeIntensity());
            completable = Completable.complete();
        } else {
            boolean original3D = is3DPattern(pattern) && state != null && !state.is3D();
            if (state != null && !original3D) {
                setSeekBarValues(state.getDefinition(), state.getCurvature(), state.getThickness(),
                        state.getPositionX(), state.getPositionY(), state.getOversizedRatio(), state.isArchLocked(),
                        state.isWidthLocked(), state.getHeadLocation(), state.getTailLocation());
                completable = Completable.complete();
            } else {
                completable = loadShapeValues(false, true);
            }
        }
        return completable.toSingleDefault(params);
    }

    /**
     * Pattern loading for the new palette runs asynchronously, while the clearing and saving start
     * right after, so the two can finish in either order.
     */
    public final void reloadPalette(int position, boolean apply) {
        selectPaletteAndLoad(position);
        saveClearedSelection(apply);
    }

    /**
     * Skips the work while a preview task is pending or the holder has no item. Otherwise, in
     * order: the holder is set, a color palette is chosen if the none palette is selected,
     * intensities are loaded, the state is saved and the preview is redrawn.
     */
    public final void applyPatternHolderAsync(SkuUnit.PatternHolder holder, boolean forceDefault) {
        try {
            if (pendingTaskInfo != null || holder.getItem() == null) {
                return;
            }
            addDisposable(Completable.fromRunnable(() -> setPatternHolder(holder))
                    .andThen(Completable.defer(() -> loadPatternIfNeeded(holder)))
                    .andThen(Completable.defer(() -> loadIntensityValues(forceDefault)))
                    .andThen(Completable.defer(() -> saveMakeupState(holder.getGuid(),
                            skuUnit.getSelectedPalette().getGuid()).ignoreElement()))
                    .subscribe(() -> applyPreviewNow(), ErrorHandler.DEFAULT));
        } finally {
            // The first chain step has no scheduler, so setPatternHolder has already run when this
            // finally block updates tabs and sliders; on an early return the old pattern is used.
            updateTabVisibility();
            updateSeekBarVisibility();
        }
    }

    /**
     * A new position loads that palette's colors. A second tap on the same non-empty palette of a
     * perfect SKU, once the trial has started, opens the IAP preview instead.
     */
    public final void onPaletteSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (paletteAdapter.getSelectedPosition() != holder.getItemPosition()) {
            logApplyEvent();
            showSeekBars();
            paletteAdapter.setSelectedPosition(holder.getItemPosition());
            loadPaletteColors(paletteAdapter.getSelectedItem().getPaletteHolder());
        } else if (EyeBrowTrialHelper.isTrialStarted() && skuUnit.isPerfect()
                && skuUnit.getSelectedPalette() != SkuUnit.PaletteHolder.EMPTY_PALETTE) {
            showIapPreview();
        }
    }

    public final void onPatternSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getSelectedPosition() != holder.getItemPosition()) {
            logTryoutPattern(YMKTryoutEvent.EyeBrowPattern.EYEBROWS);
            logApplyEvent();
            showSeekBars();
            patternAdapter.setSelectedPosition(holder.getItemPosition());
            // forceDefault is true here, so a new pattern starts from default intensities rather
            // than the saved pair.
            applyPatternHolderAsync(patternAdapter.getSelectedItem().getPattern(), true);
        }
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }

    /**
     * Selects position 0 in both lists and applies the first pattern with default intensities.
     */
    public final void resetToDefault() {
        logApplyEvent();
        paletteAdapter.setSelectedPosition(0);
        setPaletteGuid(paletteAdapter.getSelectedItem().getGuid());
        skuUnit.selectPalette(paletteAdapter.getSelectedItem().getPaletteHolder());
        patternAdapter.setSelectedPosition(0);
        applyPatternHolderAsync(patternAdapter.getSelectedItem().getPattern(), true);
        updateTabVisibility();
    }

    public final PatternValuePair findPatternValue(PatternMode mode) {
        if (patternValues.containsKey(mode)) {
            return patternValues.get(mode);
        }
        return patternValues.get(PatternMode.PERFECT_DESIGN);
    }

    /**
     * With the original 3D pattern the none palette behaves like a color palette. A perfect SKU
     * resets both lists, and any other case clears the selection.
     */
    public final boolean onNonePaletteClick(SelectableAdapter.SelectableViewHolder holder) {
        if (is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            onPaletteSelected(holder);
        } else if (isPerfect()) {
            resetToDefault();
        } else {
            selectNonePalette(holder);
        }
        return true;
    }

    public final boolean onColorPaletteClick(SelectableAdapter.SelectableViewHolder holder) {
        onPaletteSelected(holder);
        return true;
    }

    @Override
    public void onPanelResumed() {
        super.onPanelResumed();
        // The base's onActivityCreated resumes the panel before initViews builds the SKU unit and the tabs
        // (initTabSelector then opens on the color tab); as saveOnSeekBarChange, nothing is done without the unit.
        if (skuUnit == null) {
            return;
        }
        if (!isShapeTabsVisible()) {
            selectCategoryTab(TabCategory.COLOR);
        }
        updateTabVisibility();
    }

    public final Single<YMKPrimitiveData.Mask> loadMask(String patternGuid) {
        return Single.fromCallable(() -> getMask(patternGuid)).subscribeOn(AppSchedulers.BACKGROUND);
    }

    /**
     * With the none palette selected the pattern list is built from the palette adapter; otherwise
     * it comes from the SKU unit.
     */
    public final List<SkuUnit.PatternHolder> getPatternList() {
        if (paletteAdapter != null && isFirstPaletteSelected()) {
            return paletteAdapter.createSkuItems(skuUnit);
        }
        return skuUnit.getPatterns();
    }

    /**
     * Posted so the check runs after the next layout pass; a position already on screen is left
     * alone.
     */
    public final void scrollPaletteTo(int position) {
        paletteGridView.post(() -> {
            if (ScrollUtils.isPositionShown(paletteGridView, position)) {
                return;
            }
            ScrollUtils.scrollIntoView(paletteGridView, position);
        });
    }

    /**
     * A palette not in the list selects position 0; the index used is returned.
     */
    public final int selectPaletteHolder(SkuUnit.PaletteHolder holder) {
        int index = paletteAdapter.indexOfProduct(holder);
        if (index == -1) {
            index = 0;
        }
        paletteAdapter.setSelectedPosition(index);
        scrollPaletteTo(index);
        return index;
    }

    public final void scrollPatternTo(int position) {
        patternGridView.post(() -> {
            if (ScrollUtils.isPositionShown(patternGridView, position)) {
                return;
            }
            ScrollUtils.scrollIntoView(patternGridView, position);
        });
    }

    /**
     * A perfect SKU outside live mode, asked to select the first pattern, uses the adapter's first
     * item; otherwise the SKU's current pattern is used. The adapter's resulting selection, which
     * may be the index-1 fallback, is what is applied.
     */
    public final CompletableSource initPattern(boolean selectFirst, boolean reloadValues, List list) {
        selectPatternByGuid((selectFirst && isPerfect() && !skuUnit.isLiveMode()
                ? patternAdapter.getItem(0).getPattern() : skuUnit.getSelectedPattern()).getItem());
        SkuUnit.PatternHolder holder;
        if (patternAdapter.hasSelection()) {
            holder = patternAdapter.getSelectedItem().getPattern();
        } else {
            holder = SkuUnit.PatternHolder.EMPTY;
        }
        if (holder == SkuUnit.PatternHolder.EMPTY) {
            Log.e("EyebrowsPanel", "[initPattern]", new Throwable(holder + "patternHolder is null!"));
            return Completable.complete();
        }
        setPatternGuid(holder.getGuid());
        skuUnit.setCurrentPattern(holder);
        Stylist.getInstance().setPattern(holder);
        // Restoring values also runs on the first pass after a template load, while
        // restoreFromSession is still set.
        if (reloadValues || restoreFromSession) {
            restorePatternValues();
        }
        return saveMakeupState(holder.getGuid(), skuUnit.getSelectedPalette().getGuid()).ignoreElement();
    }

    /**
     * Only the four shape sliders are reset, each to the progress for value 0; the intensity
     * sliders keep their values.
     */
    public final void resetSeekBarValues() {
        archUnit.setProgress(ProgressMapper.toProgress(0, archUnit.seekBar.getMax()));
        thicknessUnit.setProgress(ProgressMapper.toProgress(0, thicknessUnit.seekBar.getMax()));
        leftRightUnit.setProgress(ProgressMapper.toProgress(0, leftRightUnit.seekBar.getMax()));
        topBottomUnit.setProgress(ProgressMapper.toProgress(0, topBottomUnit.seekBar.getMax()));
    }

    public final void onPatternInitialized(boolean apply, boolean keepTab) {
        if (apply) {
            logTryoutPattern(YMKTryoutEvent.EyeBrowPattern.EYEBROWS);
            updatePreview(true, true);
        }
        applyOnLoad = false;
        updateColorPickerValues();
        if (!keepTab) {
            // The color tab opens only when neither the pattern tab was requested nor the SKU is
            // perfect.
            selectCategoryTab(!openPatternTab && !isPerfect() ? TabCategory.COLOR : TabCategory.PATTERN);
        }
    }

    @Override
    public Completable createPanelHandler(MakeupItemId item) {
        return loadSkuTemplate(skuUnit).flatMapCompletable(loaded -> onTemplateLoaded(item, loaded));
    }

    public final void onCompleteRefresh() {
        updateTabVisibility();
        updateSeekBarVisibility();
    }

    /**
     * The guid checks apply only with a real palette selected. An empty palette guid, or an empty
     * pattern guid in a non-perfect SKU, returns FALSE without saving. Example: a perfect SKU with
     * palette p1 and a null pattern saves and returns TRUE. The guids reach StatusManager only
     * when the result is subscribed.
     */
    public final Single<Boolean> saveMakeupState(String patternGuid, String paletteGuid) {
        if (!isFirstPaletteSelected()) {
            if (paletteGuid == null || paletteGuid.isEmpty()) {
                Log.d("EyebrowsPanel", "saveMakeupState: paletteGUID is null/empty");
                return Single.just(Boolean.FALSE);
            }
            if (!isPerfect() && TextUtils.isEmpty(patternGuid)) {
                Log.d("EyebrowsPanel", "saveMakeupState: patternGUID is null/empty");
                return Single.just(Boolean.FALSE);
            }
        }
        return Completable.defer(() -> {
            StatusManager.getInstance().setPatternGuid(patternGuid);
            StatusManager.getInstance().setPaletteGuid(paletteGuid);
            return createSaveObservable();
        }).toSingleDefault(Boolean.TRUE);
    }

    public final void hideSeekBars() {
        colorIntensityUnit.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the sliders' space in the layout.
        shapeIntensityUnit.setVisibility(View.INVISIBLE);
    }

    public final boolean onNonePatternClick(SelectableAdapter.SelectableViewHolder holder) {
        if (isPerfect()) {
            onPatternSelected(holder);
        } else {
            selectNonePalette(holder);
        }
        return true;
    }

    /**
     * Before initViews builds the SKU unit there is nothing to save, so it completes at once.
     */
    public final Completable saveOnSeekBarChange() {
        SkuUnit unit = skuUnit;
        if (unit == null) {
            Log.d("EyebrowsPanel", "saveMakeupStateOnSeekBarChanged: SkuUnit is null");
            return Completable.complete();
        }
        SkuUnit.ItemHolder pattern = unit.getSelectedPattern();
        SkuUnit.ItemHolder palette = skuUnit.getSelectedPalette();
        if (pattern != null && palette != null) {
            return saveMakeupState(pattern.getGuid(), palette.getGuid()).ignoreElement();
        }
        Log.d("EyebrowsPanel", "saveMakeupStateOnSeekBarChanged: pattern/palette holder is null");
        return Completable.complete();
    }

    /**
     * Linear search over the adapter by palette guid; -1 when the guid is empty, the adapter is
     * missing, or nothing matches.
     */
    public final int findPaletteIndex(String paletteGuid) {
        if (!TextUtils.isEmpty(paletteGuid) && paletteAdapter != null) {
            for (int i = 0; i < paletteAdapter.getItemCount(); i++) {
                MakeupPanelAdapter.MakeupItem item = paletteAdapter.getItem(i);
                if (item != null && item.getPaletteHolder() != null
                        && TextUtils.equals(paletteGuid, item.getPaletteHolder().getGuid())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public final boolean onOriginalPatternClick(SelectableAdapter.SelectableViewHolder holder) {
        onPatternSelected(holder);
        return true;
    }

    /**
     * In 3D the picker gets arch and thickness progress, plus head and tail locations converted
     * back to progress; in 2D it gets only the definition value.
     */
    public final void updateColorPickerValues() {
        boolean is3D = skuUnit.getSelectedPattern().getItem().getTextureSupportedMode().is3D();
        colorPickerUnit.set3DMode(is3D);
        int definition = shapeIntensityUnit.getProgress();
        if (is3D) {
            int arch = archUnit.getProgress();
            int thickness = thicknessUnit.getProgress();
            colorPickerUnit.setAdjuster(arch, thickness, definition, ProgressMapper.toProgress(headLocation),
                    ProgressMapper.toProgress(tailLocation));
        } else {
            colorPickerUnit.setDefinition(definition);
        }
    }

    /**
     * initViews runs on the subscribing thread, the main thread from onActivityCreated, before the
     * switch to the background for initOnWorker.
     */
    public final Completable createInitObservable() {
        return Completable.fromRunnable(() -> initViews()).observeOn(AppSchedulers.BACKGROUND).andThen(Completable.fromRunnable(() -> initOnWorker()));
    }

    public final boolean onPatternClick(SelectableAdapter.SelectableViewHolder holder) {
        onPatternSelected(holder);
        return true;
    }

    /**
     * Without saved colors the picker's apply action is disabled.
     */
    public final void applyLoadedState(AbstractMakeupState.EyebrowState state) {
        if (!CollectionUtils.isCollectionEmpty(state.getColors())) {
            colorPickerUnit.setColors(state.getColors());
            colorPickerUnit.setApplyEnabled(true);
            updateColorPickerValues();
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    /**
     * The adapter is attached only after the first layout, once item widths can be measured
     * against the list's real width.
     */
    public final void initTabCategories() {
        tabCategoryAdapter = new EyeBrowsTabCategoryAdapter(getEditViewActivity());
        tabCategoryAdapter.setSelectFilterForAll(holder -> onTabCategoryClick(holder));
        tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public final void applyAdapter() {
                tabRecyclerView.setAdapter(tabCategoryAdapter);
            }

            // Spreads the free width evenly over the tabs; the last tab takes the remainder.
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Removed first, so the measuring runs once.
                tabRecyclerView.removeOnLayoutChangeListener(this);
                RecyclerView recyclerView = tabRecyclerView;
                int index = 0;
                recyclerView.setLayoutManager(new LinearLayoutManager(getEditViewActivity(), RecyclerView.HORIZONTAL, false));
                List<Integer> widths = new ArrayList<>();
                int freeWidth = tabRecyclerView.getWidth();
                for (int i = 0; i < tabCategoryAdapter.getItemCount(); i++) {
                    EyeBrowsTabCategoryAdapter.TabViewHolder holder =
                            tabCategoryAdapter.onCreateViewHolder(tabRecyclerView, tabCategoryAdapter.getItemViewType(i));
                    tabCategoryAdapter.onBindViewHolder(holder, i);
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(tabRecyclerView.getHeight(), View.MeasureSpec.AT_MOST));
                    View itemView = holder.itemView;
                    itemView.layout(0, 0, itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                    int itemWidth = holder.itemView.getWidth();
                    widths.add(Integer.valueOf(itemWidth));
                    freeWidth -= itemWidth;
                }
                // Example: width 1000 and measured tabs [150, 200, 150, 200, 100] leave 200 free
                // and 40 extra each. The last tab gets 100 + 200 - 4 × 40 = 140, and the total is
                // 1000. With no free width the measured sizes are left unset.
                int extraWidth = freeWidth / tabCategoryAdapter.getItemCount();
                if (freeWidth > 0) {
                    for (; index < widths.size(); index++) {
                        if (index == widths.size() - 1) {
                            widths.set(index, widths.get(index).intValue() + freeWidth
                                    - (tabCategoryAdapter.getItemCount() - 1) * extraWidth);
                        } else {
                            widths.set(index, widths.get(index).intValue() + extraWidth);
                        }
                    }
                    tabCategoryAdapter.setItemWidths(widths);
                }
                MainThread.post(() -> applyAdapter());
            }
        });
    }

    /**
     * The palette grid is rebuilt for the new SKU and the picker gets its metadata id. The preview
     * is applied only when no template apply is waiting (applyOnLoad false).
     */
    public final void onSkuChanged(SkuUnit unit, SkuInfo info, boolean changed) {
        Stylist.getInstance().freeMemory();
        updateFromPanel(unit);
        updateFreeTrialVisibility(skuUnit.getSelectedPalette().getGuid());
        initPaletteGrid(!applyOnLoad, false, true).subscribe(CompletableObservers.ignoring());
        colorPickerUnit.setSkuId(info.getMetadataId());
    }

    /**
     * Position 1 is the first entry after the none slot. The Stylist palette is set before the
     * colors are read.
     */
    public final Completable selectFirstColorPalette() {
        return Single.fromCallable(() -> {
            paletteAdapter.setSelectedPosition(1);
            skuUnit.selectPalette(paletteAdapter.getSelectedItem().getPaletteHolder());
            SkuUnit.PaletteHolder holder = skuUnit.getSelectedPalette();
            Stylist.getInstance().setPalette(holder);
            return holder;
        }).flatMapCompletable(holder -> applyPaletteColors(holder));
    }

    /**
     * Syncs the panel to a restored session. With no eyebrow state, the placement sliders are
     * reset. With an empty pattern and no SKU metadata, the first items are selected; otherwise
     * defaults are prepared and the default-state source runs. With a state, the sliders are
     * restored, and the current palette and pattern are reapplied for the same SKU, or the grid is
     * rebuilt for a new one.
     */
    public final CompletableSource onSessionStateChanged(String skuGuid, SessionState sessionState, Boolean saved) {
        boolean sameSku = skuUnit.getCurrentMetadataLocked().getGuid().equals(skuGuid);
        boolean is3D = skuUnit.getSelectedPattern().getItem().getTextureSupportedMode().is3D();
        AbstractMakeupState makeupState = sessionState.getMakeupState();
        if (!hasActiveMakeupState(sessionState)) {
            freeTrialApplied = false;
            resetSeekBarValues();
            if (skuUnit.getSelectedPattern() == SkuUnit.PatternHolder.EMPTY
                    && SkuManager.isNoSkuMetadata(skuUnit.getCurrentMetadataLocked())) {
                paletteAdapter.setSelectedPosition(0);
                skuUnit.selectPalette(paletteAdapter.getItem(0).getPaletteHolder());
                patternAdapter.setSelectedPosition(0);
                SkuUnit.PatternHolder holder = patternAdapter.getItem(0).getPattern();
                skuUnit.setCurrentPattern(holder);
                updateTabVisibility();
                MainThread.post(this::setupItemsByFaceCount);
                return Completable.complete();
            }
            // modeDefaults follows the 3D flag; palettes are reloaded only when the SKU changed.
            return prepareSeekBars(is3D, !sameSku).ignoreElement().andThen(new EyebrowsPanelDefaultStateSource(this));
        }
        AbstractMakeupState.EyebrowState state = makeupState.getEyebrowState();
        freeTrialApplied = state != null && state.isTrialSuppressed();
        Completable valuesCompletable;
        if (!is3D) {
            SkuUnit.MakeupParams params = new SkuUnit.MakeupParams.Builder()
                    .setColorIntensity(state != null ? state.getIntensity()
                            : getDefaultColorIntensity(false, isOriginalMode()))
                    .setShapeIntensity(state != null ? state.getShapeIntensity()
                            : getDefaultShapeIntensity(false, isOriginalMode()))
                    .build();
            colorIntensityUnit.setProgress(params.getColorIntensity());
            shapeIntensityUnit.setProgress(params.getShapeIntensity());
            valuesCompletable = Completable.complete();
        } else {
            boolean original3D = is3DPattern(skuUnit.getSelectedPattern().getItem()) && state != null && !state.is3D();
            if (state != null && !original3D) {
                // An intensity of -1 means unset and falls back to the mode default.
                colorIntensityUnit.setProgress(state.getIntensity() != -1.0F ? state.getIntensity()
                        : getDefaultColorIntensity(true, isOriginalMode()));
                setSeekBarValues(state.getDefinition(), state.getCurvature(), state.getThickness(),
                        state.getPositionX(), state.getPositionY(), state.getOversizedRatio(), state.isArchLocked(),
                        state.isWidthLocked(), state.getHeadLocation(), state.getTailLocation());
                valuesCompletable = Completable.complete();
            } else {
                valuesCompletable = loadShapeValues(false, false);
            }
        }
        Completable restoreCompletable;
        if (sameSku) {
            SkuUnit.PaletteHolder palette = skuUnit.getSelectedPalette();
            Stylist.getInstance().setPalette(palette);
            selectPaletteHolder(palette);
            List<YMKPrimitiveData.MakeupColor> colors = PanelDataCenter.getColors(palette.getItem());
            if (!CollectionUtils.isCollectionEmpty(colors)) {
                Stylist.getInstance().setColors(colors);
            }
            SkuUnit.PatternHolder pattern = skuUnit.getSelectedPattern();
            YMKPrimitiveData.ItemInfo patternInfo = pattern.getItem();
            Stylist.getInstance().setPattern(pattern);
            selectPatternByGuid(patternInfo);
            restoreCompletable = saveMakeupState(pattern.getGuid(), palette.getGuid()).ignoreElement();
        } else {
            restoreCompletable = initPaletteGrid(false, true, false);
        }
        updateTabVisibility();
        return valuesCompletable.andThen(restoreCompletable);
    }

    public final void logTryoutAction(YMKTryoutEvent.Action action) {
        YMKTryoutEvent.setAction(action);
    }

    public final void findViews() {
        tabContainerView = findView(R.id.tabContainerView);
        tabRecyclerView = (RecyclerView) findView(R.id.tabRecyclerView);
        toolView = findView(R.id.toolView);
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        placementView = findView(R.id.placementView);
    }

    /**
     * With the none palette selected the sliders are hidden and the trial toast is rechecked;
     * otherwise the sliders and toast follow the selection. The face-count setup is posted to run
     * after the current frame.
     */
    public final void onStateRestored() {
        if (isFirstPaletteSelected()) {
            clearAndHideSeekBars();
            refreshFreeTrialState();
        } else {
            updateSeekBarVisibility();
            updateFromPanel(skuUnit);
            updateFreeTrialVisibility(skuUnit.getSelectedPalette().getGuid());
        }
        MainThread.post(this::setupItemsByFaceCount);
    }

    public final void logTryoutPattern(YMKTryoutEvent.EyeBrowPattern pattern) {
        YMKTryoutEvent.setEyebrowsPattern2(pattern);
    }

    /**
     * The key is THREE_D for a 3D texture; otherwise the user or design key for perfect or SKU,
     * depending on the pattern's mode. Example: a non-3D ORIGINAL pattern in a SKU stores under
     * SKU_USER.
     */
    public final void storeCurrentValues(float colorIntensity, float shapeIntensity) {
        if (skuUnit.getSelectedPattern().getItem().getTextureSupportedMode().is3D()) {
            storePatternValue(PatternMode.THREE_D, (int) colorIntensity, (int) shapeIntensity);
        } else if (isOriginalMode()) {
            storePatternValue(isPerfect() ? PatternMode.PERFECT_USER : PatternMode.SKU_USER, (int) colorIntensity,
                    (int) shapeIntensity);
        } else {
            storePatternValue(isPerfect() ? PatternMode.PERFECT_DESIGN : PatternMode.SKU_DESIGN, (int) colorIntensity,
                    (int) shapeIntensity);
        }
        new ArrayList<>().add(Integer.valueOf((int) colorIntensity));
    }

    /**
     * The session's eyebrow state is read only on the first pass after a template load. The loaded
     * pair then sets the color slider and clears restoreFromSession before applyRestoredValues
     * handles the shape values.
     */
    public final void restorePatternValues() {
        AbstractMakeupState.EyebrowState sessionState = restoreFromSession
                ? StatusManager.getInstance().getSession(getCurrentSessionId()).getSessionState().getMakeupState().getEyebrowState()
                : null;
        YMKPrimitiveData.ItemInfo pattern = skuUnit.getSelectedPattern().getItem();
        boolean is3D = pattern.getTextureSupportedMode().is3D();
        addDisposable(new PatternLoader(is3D, false, true, this).load()
                .doOnSuccess(params -> {
                    restoreFromSession = false;
                    colorIntensityUnit.setProgress(params.getColorIntensity());
                })
                .flatMap(params -> applyRestoredValues(is3D, pattern, sessionState, params))
                .subscribe(params -> storeCurrentValues(params.getColorIntensity(), params.getShapeIntensity()),
                        ErrorHandler.DEFAULT));
    }

    public final void storePatternValue(PatternMode mode, int colorIntensity, int shapeIntensity) {
        if (patternValues.containsKey(mode)) {
            patternValues.put(mode, new PatternValuePair(colorIntensity, shapeIntensity));
        }
    }

    /**
     * Seeds all five keys from the saved state, replacing -1 with the class defaults. Example: a
     * 2D state with intensity -1 and shape 40 gives user (SKU_ORIGINAL_COLOR_INTENSITY, 40) and
     * design (SKU_DESIGN_COLOR_INTENSITY, 40). THREE_D gets ORIGINAL mode values unless the state
     * is 3D, where definition stands in for shape.
     */
    public final void initPatternValues() {
        if (getDataEditState().getEyebrowState() != null) {
            boolean is3D = getDataEditState().getEyebrowState().is3D();
            int intensity = getDataEditState().getEyebrowState().getIntensity();
            AbstractMakeupState.EyebrowState state = getDataEditState().getEyebrowState();
            int shape;
            if (is3D) {
                shape = state.getDefinition();
            } else {
                shape = state.getShapeIntensity();
            }
            PatternValuePair user = new PatternValuePair(intensity == -1 ? SKU_ORIGINAL_COLOR_INTENSITY : intensity,
                    shape == -1 ? SKU_ORIGINAL_SHAPE_INTENSITY : shape);
            PatternValuePair design = new PatternValuePair(intensity == -1 ? SKU_DESIGN_COLOR_INTENSITY : intensity,
                    shape == -1 ? SKU_DESIGN_SHAPE_INTENSITY : shape);
            patternValues.put(PatternMode.PERFECT_USER, user);
            patternValues.put(PatternMode.PERFECT_DESIGN, design);
            patternValues.put(PatternMode.SKU_USER, user);
            patternValues.put(PatternMode.SKU_DESIGN, design);
            PatternValuePair threeD = new PatternValuePair(
                    !is3D ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getColorIntensity() : intensity,
                    !is3D ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getShapeIntensity() : shape);
            patternValues.put(PatternMode.THREE_D, threeD);
        } else {
            PatternValuePair user = new PatternValuePair(SKU_ORIGINAL_COLOR_INTENSITY, SKU_ORIGINAL_SHAPE_INTENSITY);
            PatternValuePair design = new PatternValuePair(SKU_DESIGN_COLOR_INTENSITY, SKU_DESIGN_SHAPE_INTENSITY);
            patternValues.put(PatternMode.PERFECT_USER, user);
            patternValues.put(PatternMode.PERFECT_DESIGN, design);
            patternValues.put(PatternMode.SKU_USER, user);
            patternValues.put(PatternMode.SKU_DESIGN, design);
            YMKPrimitiveData.EyebrowMode mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            PatternValuePair threeD = new PatternValuePair(mode.getColorIntensity(), mode.getShapeIntensity());
            patternValues.put(PatternMode.THREE_D, threeD);
        }
    }

    /**
     * The busy indicator opens on the calling thread and closes on completion, error or disposal.
     */
    public final Completable loadPalettes(boolean applyPreview, boolean keepTab, boolean selectFirstPattern) {
        BusySession busy = showBusyIndicator();
        return Single.fromCallable(() -> skuUnit.getPalettes()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> onPalettesLoaded(applyPreview, keepTab, selectFirstPattern, list))
                .doFinally(() -> busy.close());
    }

    /**
     * The tab order must follow the TabCategory ordinals, because selectCategoryTab indexes tabs
     * with them: COLOR at 0, PATTERN at 1.
     */
    public final void initTabSelector() {
        TabSelector.ColorTab colorTab = new TabSelector.ColorTab() {
            @Override
            public void onTabSelected(View view, int position, boolean selected) {
                showCategory(TabCategory.COLOR);
            }
        };
        TabSelector.PatternTab patternTab = new TabSelector.PatternTab() {
            @Override
            public void onTabSelected(View view, int position, boolean selected) {
                showCategory(TabCategory.PATTERN);
            }
        };
        tabs.add(colorTab);
        tabs.add(patternTab);
        tabSelector = new TabSelector(getView()) {
            @Override
            public List<TabSelector.TabItem> getTabs() {
                return tabs;
            }
        };
        tabSelector.bindClickListeners();
        tabSelector.select(tabs.get(0));
    }

    /**
     * Patterns are fetched and loaded into the adapter on a background thread; intensities are
     * loaded and the menu result handled on the main thread. Errors are only logged.
     */
    public final void loadPatternMenu() {
        addDisposable(Single.fromCallable(() -> skuUnit.getPatterns()).subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap(list -> patternAdapter.loadItemsAsync(list, isPerfect()))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> loadIntensityValues(false))
                .subscribe(() -> onPatternMenuLoaded(), e -> logPatternMenuError(e)));
    }

    /**
     * In a non-perfect SKU an empty palette leaves the selection unchanged and loads patterns
     * without a preview. Otherwise the palette becomes current in StatusManager, the SKU unit and
     * the Stylist before the patterns are loaded.
     */
    public final CompletableSource loadPaletteColorsAndPatterns(SkuUnit.PaletteHolder holder, boolean applyPreview,
            boolean keepTab, boolean selectFirstPattern) {
        return Single.fromCallable(() -> getPaletteColorsOf(holder)).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(list -> {
            if (CollectionUtils.isCollectionEmpty(list) && !skuUnit.isPerfect()) {
                return initPatterns(false, keepTab, selectFirstPattern);
            }
            setPaletteGuid(holder.getGuid());
            skuUnit.selectPalette(holder);
            Stylist.getInstance().setPalette(holder);
            Stylist.getInstance().setColors(list);
            return initPatterns(applyPreview, keepTab, selectFirstPattern);
        });
    }

    /**
     * The color and pattern tabs show the tool bar and flipper; each shape tab shows only its own
     * control.
     */
    public final void setCategoryVisibility(TabCategory category) {
        switch (category) {
            case COLOR:
            case PATTERN:
                toolView.setVisibility(View.VISIBLE);
                categoryFlipper.setVisibility(View.VISIBLE);
                archUnit.setVisibility(View.GONE);
                thicknessUnit.setVisibility(View.GONE);
                placementView.setVisibility(View.GONE);
                break;
            case ARCH:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archUnit.setVisibility(View.VISIBLE);
                thicknessUnit.setVisibility(View.GONE);
                placementView.setVisibility(View.GONE);
                break;
            case THICKNESS:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archUnit.setVisibility(View.GONE);
                thicknessUnit.setVisibility(View.VISIBLE);
                placementView.setVisibility(View.GONE);
                break;
            case PLACEMENT:
                toolView.setVisibility(View.GONE);
                categoryFlipper.setVisibility(View.GONE);
                archUnit.setVisibility(View.GONE);
                thicknessUnit.setVisibility(View.GONE);
                placementView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Clicks are routed by view type to the none-palette or color-palette handler, and the list is
     * disabled when no face is found.
     */
    public final void initPaletteAdapter(List<SkuUnit.PaletteHolder> list) {
        paletteAdapter = new EyebrowsPaletteAdapter(getEditViewActivity(), list);
        paletteAdapter.setDisabled(hasNoFace());
        itemActionUnit.bindDefault(paletteAdapter);
        paletteAdapter.setSelectFilter(EyebrowsPaletteAdapter.ViewType.NONE.ordinal(),
                holder -> onNonePaletteClick(holder));
        paletteAdapter.setSelectFilter(EyebrowsPaletteAdapter.ViewType.COLOR.ordinal(),
                holder -> onColorPaletteClick(holder));
    }

    /**
     * Runs once the template's palette grid is ready. With the none palette and no pending
     * selection, palette 0 is reloaded, applied only if applyOnLoad is set. The original 3D
     * pattern is excluded. A pending selection is posted to run after layout.
     */
    public final void onSyncComplete() {
        if (getView() != null) {
            updateFromPanel(skuUnit);
            updateFreeTrialVisibility(skuUnit.getSelectedPalette().getGuid());
            MainThread.post(this::setupItemsByFaceCount);
        }
        if (!hasPendingSelection && isFirstPaletteSelected() && !is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            reloadPalette(0, applyOnLoad);
        }
        if (hasPendingSelection) {
            paletteGridView.post(() -> applyPendingSelection());
        }
    }

    /**
     * The scrolling shape-tab list replaces the two classic tabs for 3D patterns. When switching
     * back, a selected shape category falls back to COLOR.
     */
    public final void updateTabVisibility() {
        if (isShapeTabsVisible()) {
            tabContainerView.setVisibility(View.GONE);
            tabRecyclerView.setVisibility(View.VISIBLE);
        } else {
            tabContainerView.setVisibility(View.VISIBLE);
            tabRecyclerView.setVisibility(View.GONE);
            int selected = tabCategoryAdapter.getSelectedPosition();
            if (tabCategoryAdapter.isValidPosition(selected)) {
                TabCategory category = tabCategoryAdapter.getItem(selected).getCategory();
                TabCategory colorCategory = TabCategory.COLOR;
                selectCategoryTab(category != colorCategory && category != TabCategory.PATTERN ? colorCategory : category);
            }
        }
    }

    public final Completable initPaletteGrid(boolean applyPreview, boolean keepTab, boolean selectFirstPattern) {
        paletteGridView = (RecyclerView) findView(R.id.colorGridView);
        paletteGridView.setItemAnimator(null);
        paletteGridView.setLayoutManager(new CustomLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        return loadPalettes(applyPreview, keepTab, selectFirstPattern);
    }

    /**
     * applyOnLoad needs a face and either a loaded template or a perfect SKU with no pattern. A
     * use-template item carries the palette guid in its source url and the pattern guid in its
     * thumbnail url. Both are written into the state and, when loaded, kept as the pending
     * selection. The preview then waits for that selection instead of applying at once.
     */
    public final CompletableSource onTemplateLoaded(MakeupItemId item, Boolean loaded) {
        boolean disabled = hasNoFace();
        applyOnLoad = !disabled && (loaded || isPerfect() && TextUtils.isEmpty(skuUnit.getSelectedPattern().getGuid()));
        restoreFromSession = true;
        boolean useTemplate = item != null && item.getSource() instanceof DownloadUseUtils.UseTemplate;
        fromTemplate = item != null && item.getSource() instanceof SkuTemplateUtils.SkuTryItUrl || useTemplate;
        if (useTemplate) {
            String paletteGuid = item.getSourceUrl();
            String patternGuid = item.getThumbnailUrl();
            AbstractMakeupState state = getDataEditState();
            AbstractMakeupState.EyebrowState setting;
            if (state != null) {
                setting = state.getEyebrowState();
            } else {
                setting = null;
            }
            if (setting != null) {
                if (!TextUtils.isEmpty(paletteGuid)) {
                    setting.setPaletteId(paletteGuid);
                }
                if (!TextUtils.isEmpty(patternGuid)) {
                    setting.setPatternId(patternGuid);
                }
            }
            if (loaded) {
                hasPendingSelection = true;
                pendingRetryCount = 0;
                pendingPaletteGuid = paletteGuid;
                pendingPatternGuid = patternGuid;
            }
        }
        if (item.getSource() instanceof ColorPickerUnit.ColorPickerArgs) {
            copyDefaultShape();
        }
        openPatternTab = isPerfect() || fromTemplate && KAI_SKU_GUIDS.contains(skuUnit.getCurrentMetadataLocked().getGuid());
        kaiPattern = KaiPattern.fromId(item.getThumbnailUrl());
        colorPickerUnit.setSkuId(skuUnit.getCurrentMetadataLocked().getGuid());
        boolean applyNow = applyOnLoad && !hasPendingSelection;
        // The grid loads on its own; the handler completes at once.
        initPaletteGrid(applyNow, false, false).subscribe(CompletableObservers.onComplete(() -> onSyncComplete()));
        return Completable.complete();
    }

    public final void setFreeTrialVisibility(int visibility) {
        View view = freeTrialToast;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState sessionState = event.getSessionState();
        if (!event.isValid()) {
            return;
        }
        updateFaceList(sessionState.getImageStateInfo().getFaceList());
        if (paletteAdapter != null) {
            paletteAdapter.setDisabled(hasNoFace());
        }
        if (patternAdapter != null) {
            patternAdapter.setDisabled(hasNoFace());
        }
        String skuGuid = skuUnit.getCurrentMetadataLocked().getGuid();
        addDisposable(skuUnit.restoreState(sessionState).toSingleDefault(Boolean.TRUE)
                .flatMapCompletable(saved -> onSessionStateChanged(skuGuid, sessionState, saved))
                .subscribe(() -> onStateRestored(), ErrorHandler.DEFAULT));
    }

    /**
     * onErrorComplete turns any failure into completion, so onCompleteRefresh still runs.
     */
    public final CompletableSource initPatterns(boolean applyPreview, boolean keepTab, boolean selectFirstPattern) {
        initPatternGrid();
        return Single.fromCallable(() -> getPatternList()).subscribeOn(AppSchedulers.BACKGROUND)
                .flatMap(list -> patternAdapter.loadItemsAsync(list, isPerfect()))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(list -> initPattern(selectFirstPattern, applyPreview, list))
                .andThen(Completable.fromRunnable(() -> onPatternInitialized(applyPreview, keepTab)))
                .onErrorComplete()
                .doOnComplete(() -> onCompleteRefresh());
    }

    /**
     * -1 (definition) and -1000 (every other value) mean unset and fall back to the ORIGINAL mode
     * values before mapping to progress. Example: curvature -1000 uses ORIGINAL curvature. The
     * oversize ratio and lock flags are stored as given.
     */
    public final void setSeekBarValues(int definition, int curvature, int thickness, int positionX, int positionY,
            int oversizedRatio, boolean archLocked, boolean widthLocked, int head, int tail) {
        shapeIntensityUnit.setProgress(definition == -1 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getShapeIntensity()
                : definition);
        archUnit.setProgress(ProgressMapper.toProgress(curvature == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getCurvature() : curvature, archUnit.seekBar.getMax()));
        thicknessUnit.setProgress(ProgressMapper.toProgress(thickness == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getThickness() : thickness, thicknessUnit.seekBar.getMax()));
        leftRightUnit.setProgress(ProgressMapper.toProgress(positionX == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionX() : positionX, leftRightUnit.seekBar.getMax()));
        topBottomUnit.setProgress(ProgressMapper.toProgress(positionY == -1000
                ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getPositionY() : positionY, topBottomUnit.seekBar.getMax()));
        this.oversizedRatio = oversizedRatio;
        this.archLocked = archLocked;
        this.widthLocked = widthLocked;
        headLocation = head == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getLocation() : head;
        tailLocation = tail == -1000 ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getLocation() : tail;
    }

    public final void updateFreeTrialState() {
        AbstractMakeupState.EyebrowState state = getDataEditState().getEyebrowState();
        if (state == null) {
            return;
        }
        freeTrialApplied = state.isTrialSuppressed();
    }

    /**
     * An empty pattern hides the intensity sliders; otherwise the SKU unit decides which to show.
     */
    public final void updateSeekBarVisibility() {
        if (skuUnit.getSelectedPattern() == SkuUnit.PatternHolder.EMPTY) {
            hideSeekBars();
        } else {
            skuUnit.showSeekBars();
        }
    }

    @Override
    public void setupItemsByFaceCount() {
        super.setupItemsByFaceCount();
        if (!LifecycleUtils.isFragmentAlive(this)) {
            return;
        }
        if (hasNoFace()) {
            ViewVisibilityUtils.lockRecyclerView(paletteGridView);
            ViewVisibilityUtils.lockRecyclerView(patternGridView);
            skuUnit.disable();
            SeekBarUnit unit = colorIntensityUnit;
            SeekBarUnit.Flag flag = SeekBarUnit.Flag.MODE_FORCE_HIDE;
            unit.addFlag(flag);
            shapeIntensityUnit.addFlag(flag);
            archUnit.setEnabled(false);
            thicknessUnit.setEnabled(false);
            leftRightUnit.setEnabled(false);
            topBottomUnit.setEnabled(false);
        } else {
            ViewVisibilityUtils.unlockRecyclerView(paletteGridView);
            ViewVisibilityUtils.unlockRecyclerView(patternGridView);
            skuUnit.enable();
            SeekBarUnit unit = colorIntensityUnit;
            SeekBarUnit.Flag flag = SeekBarUnit.Flag.MODE_FORCE_HIDE;
            unit.removeFlag(flag);
            shapeIntensityUnit.removeFlag(flag);
            archUnit.setEnabled(true);
            thicknessUnit.setEnabled(true);
            leftRightUnit.setEnabled(true);
            topBottomUnit.setEnabled(true);
        }
    }

    /**
     * True only for a 3D texture the Stylist has not loaded as a pattern, and not the original 3D
     * pattern inside a non-perfect SKU.
     */
    public final boolean isShapeTabsVisible() {
        YMKPrimitiveData.ItemInfo pattern = skuUnit.getSelectedPattern().getItem();
        boolean is3D = pattern.getTextureSupportedMode().is3D();
        boolean original3DInSku = TextUtils.equals(pattern.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D")
                && !skuUnit.isPerfect();
        return is3D && !Stylist.getInstance().getLoadedPatterns().contains(pattern.getGuid()) && !original3DInSku;
    }

    public final void showSeekBars() {
        colorIntensityUnit.setVisibility(View.VISIBLE);
        shapeIntensityUnit.setVisibility(View.VISIBLE);
    }

    /**
     * Narrower than a 3D texture check: only the original 3D pattern guid, and only in a perfect
     * SKU.
     */
    public final boolean is3DPattern(YMKPrimitiveData.ItemInfo pattern) {
        return TextUtils.equals(pattern.getGuid(), "pattern_eyebrow_210722_original_eyebrow_3D") && isPerfect();
    }

    /**
     * Acts only for the none palette with the original 3D pattern: it shows the toast while the
     * trial has neither ended nor been suppressed.
     */
    public final void refreshFreeTrialState() {
        if (!EyeBrowTrialHelper.isTrialEnabled()) {
            return;
        }
        if (isFirstPaletteSelected() && is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            AbstractMakeupState.EyebrowState state = getDataEditState().getEyebrowState();
            if (state == null) {
                setFreeTrialVisibility(View.GONE);
            } else if (!state.isTrialEnded() && !state.isTrialSuppressed()) {
                setFreeTrialVisibility(View.VISIBLE);
            } else {
                setFreeTrialVisibility(View.GONE);
            }
        }
    }

    /**
     * Compared by reference, so only the task built from this exact info matches.
     */
    public boolean isSameTaskInfo(BeautifierTaskInfo info) {
        BeautifierTaskInfo pending = pendingTaskInfo;
        return pending != null && pending == info;
    }

    /**
     * An empty palette guid with an unfinished trial counts as a trial selection.
     */
    public final boolean isTrialGuid(@Nullable AbstractMakeupState.EyebrowState state) {
        return state != null && StringUtils.isEmpty(state.getPaletteGuid()) && !state.isTrialEnded();
    }

    /**
     * Writes the default shape values into both the session's eyebrow state and the edit state.
     */
    public final void copyDefaultShape() {
        AbstractMakeupState.EyebrowState defaults = DefaultMakeupStates.defaultEyebrow();
        AbstractMakeupState.EyebrowState sessionState = StatusManager.getInstance().getSession(getCurrentSessionId())
                .getSessionState().getMakeupState().getEyebrowState();
        AbstractMakeupState.EyebrowState current = getDataEditState().getEyebrowState();
        copyShapeValues(defaults, sessionState);
        copyShapeValues(defaults, current);
    }

    /**
     * The custom palette to inject is the pending guid if set, otherwise the state's palette guid.
     * The SKU's palette is then selected (position 0 if it is absent) and its colors and patterns
     * are loaded.
     */
    public final CompletableSource onPalettesLoaded(boolean applyPreview, boolean keepTab, boolean selectFirstPattern,
            List list) {
        initPaletteAdapter(withPendingPalette(list, !TextUtils.isEmpty(pendingPaletteGuid) ? pendingPaletteGuid
                : getDataEditState() != null && getDataEditState().getEyebrowState() != null
                        ? getDataEditState().getEyebrowState().getPaletteGuid() : null));
        paletteGridView.setAdapter(paletteAdapter);
        int index = selectPaletteHolder(skuUnit.getSelectedPalette());
        if (paletteAdapter.getItemCount() > 0) {
            return loadPaletteColorsAndPatterns(paletteAdapter.getItem(index).getPaletteHolder(), applyPreview, keepTab,
                    selectFirstPattern);
        }
        return Completable.complete();
    }

    /**
     * The original 3D pattern has no mask: its sliders go to 0 when either flag asks for it. Other
     * patterns load their mask on a background thread. A perfect SKU applies it only when
     * applyMaskValues is set, and a SKU reads its stored options instead.
     */
    public final Completable loadShapeValues(boolean applyMaskValues, boolean resetFor3D) {
        String patternGuid = skuUnit.getSelectedPattern().getGuid();
        String paletteGuid = skuUnit.getSelectedPalette().getGuid();
        if (is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            if (applyMaskValues || resetFor3D) {
                resetSeekBarValuesTo0();
            }
            return Completable.complete();
        }
        return loadMask(patternGuid).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(mask -> {
            if (isPerfect()) {
                return applyMaskIfNeeded(applyMaskValues, mask);
            }
            return loadSkuShapeValues(patternGuid, paletteGuid, mask);
        });
    }

    public final boolean isOriginalMode() {
        return skuUnit.getSelectedPattern().getItem().getEyebrowMode()
                == YMKPrimitiveData.EyebrowMode.ORIGINAL;
    }

    public final Completable applyMaskIfNeeded(boolean apply, YMKPrimitiveData.Mask mask) {
        return Completable.fromRunnable(() -> applyMaskFields(apply, mask));
    }

    public final boolean isPerfect() {
        return skuUnit.isPerfect();
    }

    /**
     * The first stored intensity sets the color slider on the main thread. The stored options are
     * then read on a background thread and applied against the mask on the main thread.
     */
    public final Completable loadSkuShapeValues(String patternGuid, String paletteGuid, YMKPrimitiveData.Mask mask) {
        return Single.fromCallable(() -> PanelDataCenter.getPatternPaletteIntensitiesDefault(patternGuid, paletteGuid)).observeOn(AndroidSchedulers.mainThread())
                .flatMap(list -> {
                    colorIntensityUnit.setProgress(list.get(0));
                    return Single.just(Boolean.TRUE);
                })
                .observeOn(AppSchedulers.BACKGROUND)
                .flatMap(saved -> Single.just(PanelDataCenter.getOptions(patternGuid, paletteGuid)))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(options -> applySkuOptions(mask, options));
    }

    /**
     * Loads the intensity pair for the current pattern's mode, then applies it together with shape
     * values.
     */
    public final Completable loadIntensityValues(boolean forceDefault) {
        boolean is3D = skuUnit.getSelectedPattern().getItem().getTextureSupportedMode().is3D();
        return new PatternLoader(is3D, forceDefault, false, this).load()
                .flatMapCompletable(params -> applyLoadedValues(is3D, forceDefault, params));
    }

    /**
     * The target state is captured when this is called. Colors are read on a background thread,
     * and the new eyebrow state is built and stored on the main thread.
     */
    public final Completable createSaveObservable() {
        MakeupState state = getDataEditState();
        return Single.fromCallable(() -> getPaletteColorsFromState()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread())
                .map(list -> createEyebrowState(list))
                .map(setting -> toEmptyStateIfNeeded(setting))
                .doOnSuccess(state::setEyebrowState)
                .ignoreElement();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The color picker is created on the main thread only after both init steps finish.
        addDisposable(createInitObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(() -> initColorPicker(), ErrorHandler.DEFAULT));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return inflater.inflate(R.layout.panel_eyebrows, group, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = freeTrialToast;
        if (view != null && view.getVisibility() == View.VISIBLE && !EyeBrowTrialHelper.isTrialStarted()) {
            updateFreeTrialVisibility(skuUnit.getSelectedPalette().getGuid());
            EyebrowsPaletteAdapter adapter = paletteAdapter;
            adapter.notifyItemChanged(adapter.getSelectedPosition());
        }
    }

    /**
     * A pending pattern that is listed is applied at once unless a preview task is running. One
     * that is not listed schedules a retry and then still falls through to select the SKU's
     * current pattern.
     */
    public final void onPatternMenuLoaded() {
        if (hasPendingSelection && !TextUtils.isEmpty(pendingPatternGuid)) {
            int index = patternAdapter.indexOfProductId(pendingPatternGuid);
            if (index != -1) {
                if (pendingTaskInfo != null) {
                    scheduleRetry();
                    return;
                }
                patternAdapter.setSelectedPosition(index);
                scrollPatternTo(index);
                applyPatternHolderAsync(patternAdapter.getSelectedItem().getPattern(), false);
                hasPendingSelection = false;
                return;
            }
            scheduleRetry();
        }
        selectPatternByGuid(skuUnit.getSelectedPattern().getItem());
        applyPatternHolderAsync(skuUnit.getSelectedPattern(), false);
    }

    /**
     * COLOR and PATTERN go through the tab selector, whose tabs call showCategory; shape
     * categories call showCategory directly.
     */
    public final void selectCategoryTab(TabCategory category) {
        switch (category) {
            case COLOR:
            case PATTERN:
                tabSelector.select(tabs.get(category.ordinal()));
                break;
            default:
                showCategory(category);
                break;
        }
    }

    /**
     * Passing 0 rather than the unset markers maps every shape slider to value 0, with no fallback
     * to mode values.
     */
    public final void resetSeekBarValuesTo0() {
        setSeekBarValues(0, 0, 0, 0, 0, 0, false, false, 0, 0);
    }

    /**
     * Sets the SKU's default pattern and palette colors in the Stylist, then loads the pattern
     * menu.
     */
    public final void onDefaultPatternLoaded(SkuUnit.PaletteHolder palette, List list, SkuUnit.PatternHolder pattern) {
        skuUnit.setCurrentPattern(pattern);
        Stylist.getInstance().setPalette(palette);
        Stylist.getInstance().setColors(list);
        loadPatternMenu();
    }

    /**
     * The mask's shape values are applied only when asked, always with the ORIGINAL mode's shape
     * intensity.
     */
    public final void applyMaskFields(boolean apply, YMKPrimitiveData.Mask mask) {
        if (apply) {
            setSeekBarValues(YMKPrimitiveData.EyebrowMode.ORIGINAL.getShapeIntensity(), mask.getBrowCurvature(),
                    mask.getBrowThickness(), mask.getBrowPositionX(), mask.getBrowPositionY(), mask.getOversizedRatio(),
                    mask.isBrowGoldenRatio(), mask.isBrowMatchThickness(), mask.getBrowHeadLocation(), mask.getBrowTailLocation());
        }
    }

    /**
     * Outside the original 3D pattern, empty colors or the palette already in the state end the
     * call early. A perfect SKU applies the colors, loads intensities and saves with a null
     * pattern guid, which its save accepts. A SKU first fetches its default pattern on a
     * background thread.
     */
    public final void onPaletteColorsLoaded(SkuUnit.PaletteHolder holder, List list) {
        if (!is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            if (CollectionUtils.isCollectionEmpty(list)) {
                return;
            }
            String currentGuid = getCurrentPaletteGuid();
            if (holder.getItem().getGuid().equals(currentGuid)) {
                return;
            }
        }
        setPaletteGuid(holder.getGuid());
        skuUnit.selectPalette(holder);
        if (isPerfect()) {
            Stylist.getInstance().setPalette(holder);
            Stylist.getInstance().setColors(list);
            addDisposable(loadIntensityValues(false).andThen(saveMakeupState(null, holder.getGuid()))
                    .subscribe(saved -> applyPreviewNow(), ErrorHandler.DEFAULT));
        } else {
            addDisposable(Single.fromCallable(() -> skuUnit.getDefaultPattern()).subscribeOn(AppSchedulers.BACKGROUND).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pattern -> onDefaultPatternLoaded(holder, list, pattern), ErrorHandler.DEFAULT));
        }
    }

    public final void setPatternHolder(SkuUnit.PatternHolder holder) {
        setPatternGuid(holder.getGuid());
        skuUnit.setCurrentPattern(holder);
        Stylist.getInstance().setPattern(holder);
    }

    /**
     * With the none palette selected, a pattern other than the original 3D one needs a color
     * palette, so the first real palette is chosen.
     */
    public final CompletableSource loadPatternIfNeeded(SkuUnit.PatternHolder holder) {
        if (isFirstPaletteSelected() && !is3DPattern(holder.getItem())) {
            return selectFirstColorPalette();
        }
        return Completable.complete();
    }

    /**
     * Each stored option wins unless it holds the unset marker (-1 for definition, -1000
     * otherwise). Example: curvature -1000 uses the mask's curvature. The oversize ratio and lock
     * flags always come from the mask.
     */
    public final CompletableSource applySkuOptions(YMKPrimitiveData.Mask mask, PatternPaletteInfo.Options options) {
        setSeekBarValues(options.getDefinition() != -1 ? options.getDefinition() : mask.getBrowDefinition(),
                options.getCurvature() != -1000 ? options.getCurvature() : mask.getBrowCurvature(),
                options.getThickness() != -1000 ? options.getThickness() : mask.getBrowThickness(),
                options.getPositionX() != -1000 ? options.getPositionX() : mask.getBrowPositionX(),
                options.getPositionY() != -1000 ? options.getPositionY() : mask.getBrowPositionY(),
                mask.getOversizedRatio(), mask.isBrowGoldenRatio(), mask.isBrowMatchThickness(),
                options.getHeadLocation() != -1000 ? options.getHeadLocation() : mask.getBrowHeadLocation(),
                options.getTailLocation() != -1000 ? options.getTailLocation() : mask.getBrowTailLocation());
        return Completable.complete();
    }

    public final void refreshPreview(boolean full) {
        updatePreview(false, full);
    }

    /**
     * A 2D pattern sets both sliders from params. A 3D pattern sets color intensity from params
     * only when a perfect SKU forces defaults, or from ORIGINAL mode for the original 3D pattern,
     * then loads shape values.
     */
    public final CompletableSource applyLoadedValues(boolean is3D, boolean forceDefault, SkuUnit.MakeupParams params) {
        if (!is3D) {
            colorIntensityUnit.setProgress(params.getColorIntensity());
            shapeIntensityUnit.setProgress(params.getShapeIntensity());
            return Completable.complete();
        }
        if (isPerfect() && forceDefault) {
            colorIntensityUnit.setProgress(params.getColorIntensity());
        } else if (is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            colorIntensityUnit.setProgress(YMKPrimitiveData.EyebrowMode.ORIGINAL.getColorIntensity());
        }
        return loadShapeValues(forceDefault, false);
    }

    /**
     * The tab list and flipper are indexed by the category's ordinal. COLOR and PATTERN also
     * scroll their list to its selected item.
     */
    public final void showCategory(TabCategory category) {
        tabCategoryAdapter.setSelectedPosition(category.ordinal());
        ScrollUtils.scrollIntoView(tabRecyclerView, tabCategoryAdapter.getSelectedPosition());
        switch (category) {
            case COLOR: {
                categoryFlipper.setDisplayedChild(TabCategory.COLOR.ordinal());
                RecyclerView view = paletteGridView;
                if (view != null && view.getAdapter() != null) {
                    ScrollUtils.scrollIntoView(view, ((SelectableAdapter) view.getAdapter()).getSelectedPosition());
                }
                break;
            }
            case PATTERN: {
                categoryFlipper.setDisplayedChild(TabCategory.PATTERN.ordinal());
                RecyclerView view = patternGridView;
                if (view != null && view.getAdapter() != null) {
                    ScrollUtils.scrollIntoView(view, ((SelectableAdapter) view.getAdapter()).getSelectedPosition());
                }
                break;
            }
            default:
                break;
        }
        setCategoryVisibility(category);
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuListener;
    }

    public final void applyPreviewNow() {
        Stylist.getInstance().freeMemory();
        updatePreview(true, true);
        applyOnLoad = false;
    }

    /**
     * The color intensity slider's value is written into the first color of the list before it is
     * returned.
     */
    public final List getPaletteColorsFromState() {
        SkuUnit.ItemHolder palette = skuUnit.getSelectedPalette();
        List<YMKPrimitiveData.MakeupColor> list = PanelDataCenter.getColors(palette != null
                && isCustomGuid(palette.getGuid()) ? PanelDataCenter.getPalette(palette.getGuid())
                : palette != null ? (YMKPrimitiveData.PaletteData) palette.getItem() : null);
        if (!CollectionUtils.isCollectionEmpty(list)) {
            int intensity = colorIntensityUnit.getProgress();
            list.get(0).setIntensity(intensity);
        }
        return list;
    }

    /**
     * The original 3D pattern is saved as a 3D state in ORIGINAL mode, with color intensity 0 when
     * it has no colors. A 3D state stores shape slider progress converted back to values, plus the
     * placement fields.
     */
    public final AbstractMakeupState.EyebrowState createEyebrowState(List list) {
        boolean is3D = skuUnit.getSelectedPattern().getItem().getTextureSupportedMode().is3D();
        YMKPrimitiveData.EyebrowMode mode = skuUnit.getSelectedPattern().getItem().getEyebrowMode();
        int colorIntensity = colorIntensityUnit.getProgress();
        int shapeIntensity = shapeIntensityUnit.getProgress();
        if (is3DPattern(skuUnit.getSelectedPattern().getItem())) {
            mode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            if (CollectionUtils.isCollectionEmpty(list)) {
                colorIntensity = 0;
            }
            is3D = true;
        }
        AbstractMakeupState.EyebrowState state;
        if (is3D) {
            state = new AbstractMakeupState.EyebrowState(skuUnit.getSelectedPalette().getMetadata(),
                    skuUnit.getSelectedPattern().getGuid(), skuUnit.getSelectedPalette().getGuid(), list, colorIntensity,
                    ProgressMapper.toValue(archUnit.getProgress(), archUnit.seekBar.getMax()),
                    ProgressMapper.toValue(thicknessUnit.getProgress(), thicknessUnit.seekBar.getMax()),
                    ProgressMapper.toValue(leftRightUnit.getProgress(), leftRightUnit.seekBar.getMax()),
                    ProgressMapper.toValue(topBottomUnit.getProgress(), topBottomUnit.seekBar.getMax()), shapeIntensity, oversizedRatio, headLocation,
                    tailLocation, archLocked, widthLocked, mode);
        } else {
            state = new AbstractMakeupState.EyebrowState(skuUnit.getSelectedPalette().getMetadata(),
                    skuUnit.getSelectedPattern().getGuid(), skuUnit.getSelectedPalette().getGuid(), list, colorIntensity,
                    shapeIntensity, skuUnit.getSelectedPattern().getItem().getEyebrowMode());
        }
        state.setTrialSuppressed(freeTrialApplied);
        return state;
    }

    /**
     * The base panel's own views (no-face panel, compare button, colour pickers, tool bar) are set
     * up by EditingSessionPanel.onActivityCreated, before this panel's views; nothing is left to do.
     */
    private void initBaseViews() {
    }

    /**
     * Order matters: the sliders must exist before the tabs and the SKU unit use them.
     * initTabSelector's first selection already needs the tab adapter and shape sliders, and the
     * action unit needs the SKU unit's panel.
     */
    public final void initViews() {
        initBaseViews();
        findViews();
        initSeekBars();
        initTabCategories();
        initTabSelector();
        initSkuUnit();
        initFreeTrialToast();
        itemActionUnit = new EyebrowsPanelSkuCallback(this, skuUnit.getPanel());
    }

    // Without a palette in a SKU, an empty state is saved instead.
    public final AbstractMakeupState.EyebrowState toEmptyStateIfNeeded(AbstractMakeupState.EyebrowState state) {
        // The empty state uses intensity -1, shape -1 and mode NONE.
        return isFirstPaletteSelected() && !isPerfect()
                ? new AbstractMakeupState.EyebrowState(SkuManager.noSkuMetadata, SkuUnit.PatternHolder.EMPTY.getGuid(),
                        SkuUnit.PaletteHolder.EMPTY_PALETTE.getGuid(), Collections.emptyList(), -1.0F, -1,
                        YMKPrimitiveData.EyebrowMode.NONE) : state;
    }

    /**
     * Keys of patternValues: user or design mode for perfect or SKU sources, plus one key for 3D
     * patterns.
     */
    public enum PatternMode {
        PERFECT_USER,
        PERFECT_DESIGN,
        SKU_USER,
        SKU_DESIGN,
        THREE_D;

        public static PatternMode[] getAll() {
            return new PatternMode[]{PERFECT_USER, PERFECT_DESIGN, SKU_USER, SKU_DESIGN, THREE_D};
        }
    }

    // first: color intensity, second: shape intensity
    public static class PatternValuePair extends Pair<Integer, Integer> {
        public PatternValuePair(Integer colorIntensity, Integer shapeIntensity) {
            super(colorIntensity, shapeIntensity);
        }
    }

    /**
     * Ordinals index the classic tabs, the flipper children and the tab-list positions, so COLOR
     * must stay 0 and PATTERN 1.
     */
    public enum TabCategory {
        COLOR(R.string.general_category_color),
        PATTERN(R.string.general_category_style),
        ARCH(R.string.eyebrow_category_arch),
        THICKNESS(R.string.eyebrow_category_thickness),
        PLACEMENT(R.string.eyebrow_category_placement);

        public final int textRes;

        TabCategory(int textRes) {
            this.textRes = textRes;
        }

        public static TabCategory[] getAll() {
            return new TabCategory[]{COLOR, PATTERN, ARCH, THICKNESS, PLACEMENT};
        }
    }

    public enum KaiPattern {
        NONE("none"),
        YOUTHFUL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_01"),
        TAKEN_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_02"),
        TOP_MODEL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_03"),
        YOUTHFUL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_01"),
        TAKEN_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_02"),
        TOP_MODEL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_03");

        private final String mId;

        KaiPattern(String id) {
            mId = id;
        }

        public static KaiPattern[] getAll() {
            return new KaiPattern[]{NONE, YOUTHFUL_FEMALE, TAKEN_FEMALE, TOP_MODEL_FEMALE, YOUTHFUL_MALE, TAKEN_MALE,
                    TOP_MODEL_MALE};
        }

        /**
         * Matching ignores case and skips NONE, so any unknown or null id returns NONE.
         */
        public static KaiPattern fromId(String id) {
            for (KaiPattern pattern : values()) {
                if (pattern != NONE && pattern.mId.equalsIgnoreCase(id)) {
                    return pattern;
                }
            }
            return NONE;
        }
    }

    /**
     * Loads the intensity pair for one pattern and records it back into patternValues. A 3D
     * pattern uses THREE_D with ORIGINAL mode defaults. Otherwise the key and defaults follow the
     * pattern's mode, and a non-perfect SKU's values are adjusted by the SKU unit.
     */
    public static final class PatternLoader {
        public final boolean forceDefault;
        public final boolean checkRestore;
        public final EyebrowsPanel panel;
        public final PatternMode mode;
        public final int defaultColorIntensity;
        public final int defaultShapeIntensity;
        public final boolean useSkuValues;

        public PatternLoader(boolean is3D, boolean forceDefault, boolean checkRestore, EyebrowsPanel panel) {
            this.forceDefault = forceDefault;
            this.checkRestore = checkRestore;
            this.panel = panel;
            if (is3D) {
                mode = PatternMode.THREE_D;
                YMKPrimitiveData.EyebrowMode eyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
                defaultColorIntensity = eyebrowMode.getColorIntensity();
                defaultShapeIntensity = eyebrowMode.getShapeIntensity();
                useSkuValues = false;
            } else {
                boolean perfect = panel.isPerfect();
                if (panel.isOriginalMode()) {
                    mode = perfect ? PatternMode.PERFECT_USER : PatternMode.SKU_USER;
                    defaultColorIntensity = EyebrowsPanel.SKU_ORIGINAL_COLOR_INTENSITY;
                    defaultShapeIntensity = EyebrowsPanel.SKU_ORIGINAL_SHAPE_INTENSITY;
                } else {
                    mode = perfect ? PatternMode.PERFECT_DESIGN : PatternMode.SKU_DESIGN;
                    defaultColorIntensity = EyebrowsPanel.SKU_DESIGN_COLOR_INTENSITY;
                    defaultShapeIntensity = EyebrowsPanel.SKU_DESIGN_SHAPE_INTENSITY;
                }
                useSkuValues = !perfect;
            }
        }

        /**
         * Perfect and 3D values are built on the subscribing thread. SKU values are built on a
         * background thread and delivered on the main thread. Either result is stored under this
         * loader's key.
         */
        public Single<SkuUnit.MakeupParams> load() {
            PatternValuePair saved = panel.findPatternValue(mode);
            Single values = useSkuValues ? loadSkuValues(saved) : loadValues(saved, forceDefault);
            return values.doOnSuccess((Consumer<SkuUnit.MakeupParams>) params -> storeValues(params));
        }

        public final Single<SkuUnit.MakeupParams> loadValues(PatternValuePair saved, boolean useDefaults) {
            return Single.fromCallable(() -> buildValues(useDefaults, saved));
        }

        public final Single<SkuUnit.MakeupParams> loadSkuValues(PatternValuePair saved) {
            SkuUnit unit = panel.skuUnit;
            return loadValues(saved, false).subscribeOn(AppSchedulers.BACKGROUND).map(params -> mapBySku(unit, params))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        public final void storeValues(SkuUnit.MakeupParams params) {
            panel.storePatternValue(mode, params.getColorIntensity(), params.getShapeIntensity());
        }

        /**
         * Defaults are used when asked for or when nothing was saved for the key.
         */
        public final SkuUnit.MakeupParams buildValues(boolean useDefaults, PatternValuePair saved) {
            return new SkuUnit.MakeupParams.Builder()
                    .setColorIntensity(!useDefaults && saved != null ? saved.first.intValue() : defaultColorIntensity)
                    .setShapeIntensity(!useDefaults && saved != null ? saved.second.intValue() : defaultShapeIntensity)
                    .build();
        }

        /**
         * With checkRestore, the values are passed through unchanged only on a session restore
         * that has no pending apply; every other case is adjusted by the SKU unit.
         */
        public final SkuUnit.MakeupParams mapBySku(SkuUnit unit, SkuUnit.MakeupParams params) {
            if (checkRestore) {
                return !panel.restoreFromSession || panel.applyOnLoad ? unit.adjustParams(params) : params;
            }
            return unit.adjustParams(params);
        }
    }
}
