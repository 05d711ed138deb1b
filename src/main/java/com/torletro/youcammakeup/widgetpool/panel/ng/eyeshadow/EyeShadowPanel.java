/*
 * Runs the eye-shadow editing panel. It loads palettes and patterns for the current series on a
 * background executor, shows them in recycler views, writes the user's choices into the session's
 * colour-units edit state, and asks the stylist to re-render. Changes go through scheduleRefresh
 * and scheduleFetch, whose main-thread callbacks continue in refreshByMode and onPatternsLoaded. A
 * busy flag with one pending action holds back a restore that arrives while a load is running. In
 * perfect-style mode the plain palette adapter is replaced by one built by the perfect-style unit,
 * and a category strip picks palettes by colour count. The colour-picker callback edits single
 * colours, caches them in singleton holders and persists them asynchronously.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKFeatureRoomOperationEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.types.CategoryType;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.pf.ymk.template.TemplateInfo;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import app.pattern.SelectableAdapter;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.dialogs.PaletteSavedDialog;
import app.colorpicker.EditingSessionPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.pf.common.check.Checks;
import com.pf.common.concurrent.CallingThread;
import futures.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.rx.RxConsumers;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupSwitch;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;
import io.reactivex.Completable;
import io.reactivex.Single;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public final class EyeShadowPanel extends EditingSessionPanel {
    /**
     * Owns the colour tab, the pattern tab and the open-browser button; the anonymous subclass in
     * initTabs supplies what each of them does.
     */
    private EyeShadowTabUnit tabUnit;
    private View categoryContainer;

    /**
     * Page index follows the tab index: page 0 is the palette page and page 1 the pattern page, so
     * refreshTabSelection can tell which tab is showing by reading the displayed child.
     */
    private ViewFlipper categoryFlipper;
    private EyeShadowPaletteCategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;

    private PerfectStyleUnit eyeShadowUnit;
    private SkuUnit skuLoader;

    /**
     * Rebuilt by initPaletteAdapter each time a new series is loaded. It is either the
     * perfect-style adapter or an EyeShadowPaletteAdapter, so code checks the runtime type before
     * casting to either one.
     */
    private BaseColorAdapter<? extends ColorItemBase.ColorItem, ?> paletteAdapter;
    private RecyclerView paletteRecyclerView;

    private EyeShadowPatternAdapter patternAdapter;
    private RecyclerView patternRecyclerView;

    private ColorPickerUnit colorPickerUnit;

    private PaletteBrowser paletteBrowser;
    /**
     * Shared source of the selected series, palette and pattern; the tab, loader, browser and
     * picker code all read from it and write to it.
     */
    SkuItems skuUnit;
    private StateSyncUnit stateSyncUnit;
    private View paletteBrowserContainer;
    private ViewGroupSwitch colorWidgetButtons;

    /**
     * Set by scheduleRefresh. Cleared only by markIdleAndRunPending, which runs when the
     * refresh/fetch chain ends, fails, or finds nothing to load.
     */
    private boolean busy;
    /**
     * Holds at most one deferred refresh; a newer deferral replaces an older one, and it is reset
     * to a no-op after it runs.
     */
    private Runnable pendingAction = Runnables.doNothing();
    /**
     * Gate built for this panel. scheduleRefresh, scheduleFetch, refreshStylist and the favourite
     * click all return without doing anything when pass() is false.
     */
    private final ActivityUtils.AccessGate rateLimiter = AccessChecker.of(this);
    /**
     * Series whose palettes were last loaded into the adapter; scheduleRefresh compares against it
     * to decide whether a reload is needed.
     */
    private SkuMetadata currentSku;
    /**
     * Created lazily on the first section toggle to spot 0 and reused after that.
     */
    private ViewGroupSwitch editingManualButtons;

    /**
     * Runs the default series-change handling first, then selectSeries, so the edit state and the
     * palette list follow the series picked in the SKU panel.
     */
    private final SkuPanel.PanelListener skuPanelListener = new SkuPanel.PanelListener() {
        @Override
        public void onSeriesChange(SkuMetadata sku, boolean refreshItem) {
            super.onSeriesChange(sku, refreshItem);
            selectSeries(sku);
        }
    };

    /**
     * One instance is given to both the ColorPickerUnit and the PerfectStyleUnit, so edits from
     * either one end up in the same save and render path.
     */
    private final ColorPickerCallback colorPickerListener = new ColorPickerCallback();

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eye_shadow, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The init steps depend on each other's fields. initSkuLoader reads skuUnit's type.
        // initPaletteAdapter needs eyeShadowUnit and skuLoader. initPaletteBrowser needs skuUnit
        // and skuLoader. initColorPicker needs the intensity seek bar and the edit data that
        // ensureEditData creates. categoryAdapter is still null when the first palette adapter is
        // built, so getSelectedCategory returns UNDEFINED there.
        super.onActivityCreated(savedInstanceState);
        initTabs();
        initSkuUnit();
        initSkuLoader();
        initPerfectStyleUnit();
        initPaletteAdapter();
        initPaletteView();
        initPatternAdapter();
        initPatternView();
        initCategoryAdapter();
        initCategoryView();
        initPaletteBrowser();
        initStateSyncUnit();
        ensureEditData();
        initColorPicker();
    }

    private void initColorPicker() {
        // Only the perfect-style intensity seek bar is handed to the picker; the picker then
        // starts from the colours already stored in the edit state.
        colorPickerUnit = ColorPickerUnit.create(this, colorPickerListener);
        colorPickerUnit.setSeekBars(new SeekBarUnit[]{eyeShadowUnit.getIntensitySeekBar()});
        applyColorPickerState(getColorUnitsData());
    }

    /**
     * Apply is enabled only when the edit state has colours. With an empty list the picker keeps
     * whatever colours it already had and only its Apply button is disabled.
     */
    private void applyColorPickerState(AbstractMakeupState.ColorUnitsState editStateData) {
        if (!CollectionUtils.isCollectionEmpty(editStateData.getColors())) {
            colorPickerUnit.setColors(editStateData.getColors());
            colorPickerUnit.setApplyEnabled(true);
        } else {
            colorPickerUnit.setApplyEnabled(false);
        }
    }

    private void initTabs() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        categoryFlipper.setInAnimation(ViewAnimationUtils.fadeInAnimation());
        categoryFlipper.setOutAnimation(ViewAnimationUtils.fadeOutAnimation());
        // Tab 0 is the colour tab, which leaves editing, and tab 1 is the pattern tab, which
        // enters editing through refreshTabSelection. The open-browser button is shown only for a
        // perfect-style series.
        tabUnit = new EyeShadowTabUnit(getView()) {
            @Override
            void onTabSelected(View tabView, int index, boolean selected) {
                // In perfect-style editing, the edit mode is left only when the colour tab becomes
                // selected. Outside editing the SKU edit mode is reset on every call.
                if (eyeShadowUnit.isEditing()) {
                    if (selected) {
                        eyeShadowUnit.setEditing(false);
                        skuUnit.resetEditMode();
                    }
                } else {
                    skuUnit.resetEditMode();
                }
                setOpenButtonVisible(skuUnit.isPerfectStyle());
                // Clickable on the colour tab but not on the pattern tab, where onTabChanged turns
                // it off.
                setOpenButtonClickable(true);
                categoryFlipper.setDisplayedChild(index);
                scrollToSelected(paletteRecyclerView);
            }

            @Override
            void onTabChanged(View tabView, int index, boolean selected) {
                categoryFlipper.setDisplayedChild(index);
                refreshTabSelection(selected);
                setOpenButtonVisible(skuUnit.isPerfectStyle());
                setOpenButtonClickable(false);
                scrollToSelected(patternRecyclerView);
            }

            @Override
            void onOpenButtonClick(View v) {
                // The browser is refreshed before it is shown, so it highlights the style's
                // original palette, or nothing when the colours were changed from that palette's
                // defaults.
                updateBrowserForSeries(skuUnit.getSkuMetadata());
                paletteBrowser.show();
                new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.UNFOLD).send();
            }
        };
        tabUnit.bindClickListeners();
    }

    /**
     * Does nothing while the palette page is showing. On the pattern page a perfect-style series
     * enters style editing only when the tab is selected, while a plain series always enters edit
     * mode and copies its state into stateSyncUnit.
     */
    private void refreshTabSelection(boolean selected) {
        if (categoryFlipper.getDisplayedChild() == 0) {
            return;
        }

        if (skuUnit.isPerfectStyle()) {
            if (selected) {
                eyeShadowUnit.setEditing(true);
                refreshPanelState();
            }
        } else {
            skuUnit.enterEditMode();
            stateSyncUnit.syncFrom(skuUnit);
        }
    }

    /**
     * Edit mode is entered only when a real palette row is selected. A "none" row, or no selection
     * at all, resets the edit mode.
     */
    private void refreshPanelState() {
        BaseColorAdapter<? extends ColorItemBase.ColorItem, ?> paletteAdapter = this.paletteAdapter;
        if (!paletteAdapter.isNoneItem(paletteAdapter.getSelectedPosition()) &&
            this.paletteAdapter.hasSelectedItem()) {
            skuUnit.enterEditMode();
            syncStyleState();
        } else {
            skuUnit.resetEditMode();
        }
    }

    private void initSkuUnit() {
        // On a series change the panel refreshes, selects the series and gives the picker the new
        // SKU id. On a SKU change the category strip is shown only for the perfect-style SKU.
        skuUnit = new SkuItems.Builder(this)
                .setSeriesChangeListener(new SkuItems.OnSeriesChangeListener() {
                    @Override
                    public void onSeriesChange(SkuItems seriesSet, SkuMetadata sku, boolean finished) {
                        refreshSkuPanel(seriesSet);
                        selectSeries(sku);
                        colorPickerUnit.setSkuId(sku.getGuid());
                    }
                })
                .setSkuChangeListener(new SkuItems.OnSkuChangeListener() {
                    @Override
                    public void onSkuChange(SkuItems seriesSet, SkuMetadata sku) {
                        categoryContainer.setVisibility(PanelKernel.isPerfectSku(sku) ? View.VISIBLE : View.GONE);
                    }
                })
                .withDefaults().build();
    }

    /**
     * Gives the colours the texture indices of their positions (the perfect style's palettes). The
     * colours keep no texture index and no table stores one (PanelDataCenter's
     * texture indices are empty), so nothing is set.
     */
    public static void applyTextureIndices(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> textureIndices) {
    }

    /**
     * The metadata is set first, so that saveSeriesState and scheduleRefresh both see the new
     * series. SERIES_CHANGE carries FETCH_PALETTE, so the palettes are always reloaded even when
     * the series is unchanged.
     */
    private void selectSeries(SkuMetadata sku) {
        skuUnit.setSkuMetadata(sku);
        saveSeriesState(sku);
        scheduleRefresh(InitMode.SERIES_CHANGE);
    }

    private void initSkuLoader() {
        // After a download a busy indicator is shown until fetchPalette finishes. doFinally closes
        // it on success and on error alike.
        skuLoader = new SkuUnit(skuUnit.getSkuType()) {
            @Override
            protected void onSkuDownloaded(boolean isPattern, String skuGuid) {
                final BusyIndicatorHandle busyTicket = EyeShadowPanel.this.showBusyIndicator();
                final SkuUnit pattern = this;
                fetchPalette(skuGuid)
                        .doFinally(busyTicket::close)
                        .subscribe(RxConsumers.fromAction(() -> onDownloadFinished(isPattern)));
            }

            // A finished pattern download reloads the browser. A finished palette download
            // switches to the 5-colour category only when the palette list is still empty.
            private void onDownloadFinished(boolean isPattern) throws Exception {
                if (isPattern) {
                    paletteBrowser.reload();
                } else {
                    if (paletteAdapter.isEmptyData()) {
                        selectColor5Category();
                    }
                }
            }

            @Override
            protected boolean shouldApplyAfterDownload() {
                return false;
            }

        };
    }

    /**
     * Only the perfect-style SKU updates the browser. If applyStyleRequest reports that the
     * style's colours differ from the palette defaults, the browser shows NONE; otherwise it
     * highlights the original palette the style came from.
     */
    private void updateBrowserForSeries(SkuMetadata sku) {
        if (PanelKernel.isPerfectSku(sku)) {
            PerfectStyleUnit.StyleData dataRequest = eyeShadowUnit.getStyleData();
            boolean changed = applyStyleRequest(dataRequest);
            paletteBrowser.setPalette(changed ? SkuItems.SkuColorItem.NONE : dataRequest.getOriginalPalette());
        }
    }

    /**
     * Spot 0 leaves style editing, hides the manual-edit and colour-widget group, and rebuilds the
     * category strip while keeping its selection. Every other spot shows the colour widgets. The
     * category strip is visible only for a perfect-style series.
     */
    @Override
    public void onSectionToggled(SkuItems skuUnit, int spotId) {
        super.onSectionToggled(skuUnit, spotId);
        if (spotId == 0) {
            eyeShadowUnit.exitEditing();
            initEditingButtons();
            refreshCategorySelection();
        } else {
            showColorWidgets();
        }
        categoryContainer.setVisibility(!skuUnit.isPerfectStyle() ? View.GONE : View.VISIBLE);
    }

    private void initEditingButtons() {
        if (editingManualButtons == null) {
            // One switch controls both the manual-edit button and the colour widgets, so both are
            // hidden together.
            editingManualButtons = ViewGroupSwitch.of(getView(),
                    R.id.editingManualButton, R.id.colorWidgets);
        }
        editingManualButtons.setVisibility(View.INVISIBLE);
    }

    private void showColorWidgets() {
        if (colorWidgetButtons == null) {
            colorWidgetButtons = ViewGroupSwitch.of(getView(), R.id.editingManualButton);
        }
        colorWidgetButtons.setVisibility(View.VISIBLE);
    }

    /**
     * The current category is read before the adapter is rebuilt, because the new adapter starts
     * with no selection. If the category is missing, indexOfCategory falls back to the default
     * category and then to 0.
     */
    private void refreshCategorySelection() {
        PaletteCategory category = getSelectedCategory();
        initCategoryAdapter();
        initCategoryView();
        int index = indexOfCategory(categoryAdapter, category);
        categoryAdapter.setSelection(index);
        RecyclerScrollUtils.scrollToPosition(categoryRecyclerView, index, true);
    }

    private void initPaletteAdapter() {
        // Perfect-style series get the adapter built from the selected category; any other series
        // gets the plain eye-shadow adapter. Binding it to skuLoader lets downloads update its
        // rows.
        paletteAdapter = skuUnit.isPerfectStyle() ?
                eyeShadowUnit.createPaletteAdapter(getActivity(), getSelectedCategory()) :
                new EyeShadowPaletteAdapter(getActivity());
        skuLoader.bindAdapter(paletteAdapter);
        // Tapping the "none" row clears palette, pattern, series and colours, but only when it was
        // not already selected. It always expands the sub-palette so the row's state is redrawn.
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.NONE.ordinal(), new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder e) {
                int position = e.getItemPosition();
                if (position != paletteAdapter.getSelectedPosition()) {
                    paletteAdapter.setSelection(position);
                    EyeShadowPanel.markApplyEvent();
                    clearPalette();
                }

                expandSubPalette();
                return true;
            }
        });

        // One listener serves the palette row and all five sub-palette colour view types, so any
        // of them selects its row through onPaletteTriggered.
        final AdapterTypes.TriggerListener l = this::onPaletteTriggered;

        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.PALETTE.ordinal(), l);
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_1.ordinal(), l);
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_2.ordinal(), l);
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_3.ordinal(), l);
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_4.ordinal(), l);
        paletteAdapter.setTriggerListener(EyeShadowPaletteAdapter.ViewType.SUB_PALETTE_COLOR_5.ordinal(), l);
    }

    /**
     * Only a tap on a different row ends the apply session, selects the palette (which starts a
     * BUILD_IMAGE pattern fetch) and moves the browser highlight. Every tap, a repeat tap
     * included, expands the sub-palette.
     */
    private boolean onPaletteTriggered(AdapterTypes.AdapterItemHolder e) {
        int position = e.getItemPosition();
        if (position != paletteAdapter.getSelectedPosition()) {
            EyeShadowPanel.markApplyEvent();
            selectPalette(position);
            paletteBrowser.setPalette(paletteAdapter.getItemAt(position).getPalette());
        }
        expandSubPalette();
        return true;
    }

    /**
     * Runs only for the plain eye-shadow adapter, with a selection above 0 that lies within the
     * data. It selects two rows: the palette row and its sub-palette row. If the palette lookup
     * returns the selected row itself, the next row is used. Example: selected 4 with lookup 4
     * gives [4, 5]; lookup 7 gives [4, 7]. The list is then scrolled so the larger position is
     * visible.
     */
    private void expandSubPalette() {
        int selected = paletteAdapter.getSelectedPosition();
        if (selected > 0 && paletteAdapter.getDataSize() > selected && paletteAdapter instanceof EyeShadowPaletteAdapter) {
            List<Integer> pos = new ArrayList<Integer>();
            pos.add(selected);
            ColorItemBase.ColorItem colorItem = paletteAdapter.getItemAt(selected);
            int selectedSub = ((EyeShadowPaletteAdapter) paletteAdapter).indexOfPalette(colorItem.getGuid());
            pos.add(selectedSub == selected ? selected+1 : selectedSub);
            paletteAdapter.setSelectedPositions(pos);
            int scrollTo = Math.max(pos.get(0), pos.get(1));
            RecyclerScrollUtils.scrollIntoView(paletteRecyclerView, scrollTo);
        }
    }

    /**
     * Clears the palette, pattern, series and colours. The perfect-style unit gets the "none"
     * palette and the NONE pattern. The edit state gets the palette guid, the NONE pattern, the
     * empty series and an empty colour list. Then patterns are reloaded with UPDATE_ITEMS, the
     * result is rendered with history, and the bottom panel is hidden.
     */
    private void clearPalette() {
        SkuItems.SkuColorItem colorItem = paletteAdapter.getSelectedItem().getPalette();
        SkuItems.SkuItem skuItem = SkuItems.SkuItem.NONE;
        eyeShadowUnit.clearStyle();
        if (skuUnit.isPerfectStyle()) {
            eyeShadowUnit.setPalette(colorItem);
            eyeShadowUnit.setPattern(skuItem, null);
        }
        patternAdapter.clearSelection();
        skuUnit.setSelectedPalette(colorItem);
        savePaletteName(colorItem);
        skuUnit.setSelectedPattern(skuItem);
        savePattern(skuItem);
        saveSeriesState(PanelKernel.EMPTY_SKU);
        saveColors(Collections.<YMKPrimitiveData.MakeupColor>emptyList());
        scheduleFetch(InitMode.UPDATE_ITEMS);
        refreshStylist(true, true);
        hideBottomPanel();
    }

    /**
     * The views are looked up again on each call, because the adapter is replaced on every rebuild
     * and the recycler must be rebound to it.
     */
    private void initCategoryView() {
        categoryContainer = findView(R.id.eyeshadow_palette_category_container);
        categoryRecyclerView = (RecyclerView) categoryContainer.findViewById(R.id.theGridView);
        categoryRecyclerView.setAdapter(categoryAdapter);
    }

    private void initCategoryAdapter() {
        // The favourite category is offered only when custom eye-shadow templates exist.
        categoryAdapter = new EyeShadowPaletteCategoryAdapter(getActivity(), PanelDataCenter.hasTemplates(BeautyMode.EYE_SHADOW, YMKPrimitiveData.SourceType.CUSTOM));
        categoryAdapter.setTriggerListener(EyeShadowPaletteCategoryAdapter.ViewType.CATEGORY.ordinal(), new AdapterTypes.TriggerListener() {
            // Choosing a category hides the strip and switches to the perfect-style series.
            // selectSeries then reloads palettes with SERIES_CHANGE, and that load uses this
            // category.
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder e) {
                PaletteCategory category = categoryAdapter.getItem(e.getItemPosition()).category;
                skuUnit.logCategoryEvent(category.eventName);
                categoryAdapter.setSelection(e.getItemPosition());
                categoryContainer.setVisibility(View.GONE);
                selectSeries(PanelKernel.PERFECT_STYLE_SKU);
                skuUnit.refreshItems();
                return true;
            }
        });
    }

    /**
     * BUILD_IMAGE carries DO_APPLY, so when the pattern fetch finishes onPatternsLoaded writes the
     * palette, the pattern and their colours into the edit state.
     */
    private void selectPalette(int position) {
        paletteAdapter.setSelection(position);
        applyColorItemToSkus(paletteAdapter.getSelectedItem().getPalette());
        scheduleFetch(InitMode.BUILD_IMAGE);
    }

    private void applyColorItemToSkus(SkuItems.SkuColorItem colorItem) {
        skuUnit.setSelectedPalette(colorItem);
        skuUnit.setApplyEnabled(true);
    }

    private void initPaletteView() {
        paletteRecyclerView = (RecyclerView) findView(R.id.paletteRecyclerView);
        paletteRecyclerView.setAdapter(paletteAdapter);
    }

    private void initPatternAdapter() {
        // Tapping a pattern while no palette, or the "none" palette, is selected first selects the
        // first selectable palette, so the pattern always has colours to use. Long taps and the
        // other view types are ignored.
        patternAdapter = new EyeShadowPatternAdapter(this, patternRecyclerView);
        patternAdapter.setTriggerListener(EyeShadowPatternAdapter.ViewType.PATTERN.ordinal(), new AdapterTypes.TriggerListener() {
            @Override
            public boolean onTrigger(AdapterTypes.AdapterItemHolder e) {
                int palette = paletteAdapter.getSelectedPosition();
                if (palette == -1 || paletteAdapter.isNoneItem(palette)) {
                    paletteAdapter.setSelection(paletteAdapter.getFirstSelectableIndex());
                    expandSubPalette();
                }

                int position = e.getItemPosition();
                if (position != patternAdapter.getSelectedPosition()) {
                    EyeShadowPanel.markApplyEvent();
                    selectPattern(position);
                }

                return true;
            }
        });

        patternAdapter.setLongTriggerListener(EyeShadowPatternAdapter.ViewType.PATTERN.ordinal(), AdapterTypes.TriggerListener.IGNORE);
        patternAdapter.setDefaultTriggerListener(AdapterTypes.TriggerListener.IGNORE);
    }

    /**
     * Sets the pattern in skuUnit and, for perfect style, in the style unit with no pattern
     * parameters. It then enters editing on the pattern page and writes the palette, pattern and
     * colours into the edit state, which renders only if something was modified.
     */
    private void selectPattern(int position) {
        patternAdapter.setSelection(position);

        SkuItems.SkuItem item = patternAdapter.getSelectedItem().getPattern().getSkuItem();
        skuUnit.setSelectedPattern(item);

        if (skuUnit.isPerfectStyle()) {
            eyeShadowUnit.setPattern(item, null);
        }

        refreshTabSelection(true);
        applyWhenPaletteOrPatternChanged();
    }

    private void initPatternView() {
        patternRecyclerView = (RecyclerView) findView(R.id.patternRecyclerView);
        patternRecyclerView.setAdapter(patternAdapter);
    }

    private void initPerfectStyleUnit() {
        eyeShadowUnit = new PerfectStyleUnit(this, Checks.checkNotNull(getView()));
        // The tab bar is hidden while the perfect-style unit is visible and shown again when the
        // unit is hidden, so the two never show at the same time.
        eyeShadowUnit.setOnVisibilityChangeListener(new PerfectStyleUnit.OnVisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                tabUnit.setTabVisibility(
                        visibility == View.VISIBLE ?
                                View.INVISIBLE :
                                View.VISIBLE);
            }
        });

        // One PanelEventListener handles both live style changes and final applies.
        PanelEventListener l = new PanelEventListener();
        eyeShadowUnit.setOnStyleApplyListener(l);
        eyeShadowUnit.setOnStyleChangeListener(l);
        eyeShadowUnit.setOnFavoriteClickListener(new PerfectStyleUnit.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(View star, PerfectStylePaletteAdapter.PaletteItem styleItem) {
                if (!rateLimiter.pass()) {
                    return;
                }
                if (star.isActivated()) {
                    saveStyle(styleItem);
                    new PaletteSavedDialog(getActivity()).show();

                    new YMKFeatureRoomOperationEvent.Builder(YMKFeatureRoomOperationEvent.Operation.FAVORITE).send();
                } else {
                    savePaletteFromSelection();
                }
            }
        });

        eyeShadowUnit.setColorPickerListener(colorPickerListener);
    }

    /**
     * The browser starts hidden. Its container takes taps outside the browser to close it, and it
     * is clickable only while the browser is shown.
     */
    private void initPaletteBrowser() {
        paletteBrowser = new PaletteBrowser.Builder()
                .fragment(this)
                .container(findView(R.id.paletteBrowser))
                .skuItems(skuUnit)
                .downloader(skuLoader)
                .build();
        paletteBrowser.hide();

        final View container = initPaletteBrowserContainer();

        paletteBrowser.setVisibilityListener(new PaletteBrowser.VisibilityListener() {
            @Override
            public void onShown(boolean animated) {
                container.setClickable(true);
            }

            @Override
            public void onHidden(boolean animated) {
                container.setClickable(false);
            }
        });

        paletteBrowser.setOnPaletteSelectListener(new PaletteBrowser.OnPaletteSelectListener() {
            @Override
            public void onPaletteSelected(SkuItems.SkuColorItem item, boolean fromHistory) {
                if (fromHistory && paletteAdapter.isEmptyData()) {
                    selectColor5Category();
                } else {
                    markApplyEvent();
                    applyColorItemSelection(item);
                    scheduleFetch(InitMode.BUILD_IMAGE);
                }
            }
        });

        paletteBrowser.setOnMoreClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ItemActionUnit(skuUnit.getPanel()).startIapWebStore(CategoryType.EYE_SHADOWS, getString(R.string.beautifier_eye_shadow), "");
            }
        }));
    }

    private View initPaletteBrowserContainer() {
        paletteBrowserContainer = findView(R.id.paletteBrowserContainer);
        paletteBrowserContainer.setOnClickListener(getClickGuard().wrap(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePaletteBrowser();
            }
        }));
        // Starts non-clickable because the browser starts hidden; the visibility listener sets it
        // to clickable while the browser is shown.
        paletteBrowserContainer.setClickable(false);
        return paletteBrowserContainer;
    }

    private void hidePaletteBrowser() {
        paletteBrowser.hide();
        paletteBrowserContainer.setClickable(false);
    }

    /**
     * Selects the 5-colour category and switches to the perfect-style series, which reloads
     * palettes for that category.
     */
    private void selectColor5Category() {
        categoryAdapter.setSelection(categoryAdapter.indexOfCategory(PaletteCategory.COLOR_5));
        selectSeries(PanelKernel.PERFECT_STYLE_SKU);
    }

    /**
     * Falls back in order: the requested category, then DEFAULT (the 3-colour category), then
     * position 0. Example: when FAVORITE is not offered its index is -1, so COLOR_3's index is
     * returned; if that is also absent, 0 is returned.
     */
    private static int indexOfCategory(EyeShadowPaletteCategoryAdapter categories, PaletteCategory category) {
        int index = categories.indexOfCategory(category);
        if (index < 0) {
            index = indexOfDefaultCategory(categories);
        }
        return index < 0 ? 0 : index;
    }

    private static int indexOfDefaultCategory(EyeShadowPaletteCategoryAdapter categories) {
        return categories.indexOfCategory(PaletteCategory.DEFAULT);
    }

    /**
     * The style unit selects the palette first. If the adapter then has no selected row, NONE is
     * applied to the SKUs instead of the given item. The adapter's row and selected guid follow
     * the chosen item's guid, and the list scrolls to it.
     */
    private void applyColorItemSelection(SkuItems.SkuColorItem item) {
        eyeShadowUnit.selectPalette(item);
        if (!paletteAdapter.hasSelectedItem()) {
            item = SkuItems.SkuColorItem.NONE;
        }
        applyColorItemToSkus(item);
        syncStyleState();

        int index = paletteAdapter.indexOfGuid(item.getGuid());
        paletteAdapter.setSelection(index);
        paletteAdapter.setSelectedGuid(item.getGuid());
        scrollToSelected(paletteRecyclerView);
    }

    private void initStateSyncUnit() {
        stateSyncUnit = new StateSyncUnit(this);
    }

    /**
     * Gives the edit state an empty colour-units object when it has none, so later reads of its
     * data can rely on it being present.
     */
    private void ensureEditData() {
        MakeupState state = getDataEditState();
        if (state.getData() == null) {
            state.setData(new AbstractMakeupState.ColorUnitsState());
        }
    }

    /**
     * Copies the style colours into stateSyncUnit only during perfect-style editing; at other
     * times nothing is copied.
     */
    private void syncStyleState() {
        if (eyeShadowUnit.isEditing()) {
            stateSyncUnit.syncColors(eyeShadowUnit.getStyleData().getColors());
        }
    }

    /**
     * Returns UNDEFINED before the category adapter exists or while it has no selection.
     */
    private PaletteCategory getSelectedCategory() {
        return categoryAdapter != null && categoryAdapter.hasSelection() ?
                categoryAdapter.getSelectedItem().category :
                PaletteCategory.UNDEFINED;
    }

    /**
     * Ends the current apply-event session. Each user choice calls it before the new selection is
     * applied.
     */
    private static void markApplyEvent() {
        YMKApplyBaseEvent.endSession();
    }

    /**
     * Continues a refresh once palettes are ready. It picks the colour item and updates the bottom
     * panel. For perfect style, modes that reset the style unit rebuild the style, load the
     * browser category and highlight the original palette unless the colours were changed.
     * UPDATE_ITEMS, the only mode with FETCH_PALETTE and no reset, loads the category and then
     * updates the browser. Modes with FETCH_PATTERN go on to a pattern fetch. SAVE_CUSTOM_PALETTE,
     * the only one without it, clears the busy flag here.
     */
    private void refreshByMode(InitMode mode) {
        SkuItems.SkuColorItem colorItem = skuUnit.getSelectedPalette();

        colorItem = resolveInitialColorItem(mode, colorItem);
        updateColorItemState(colorItem);
        
        if (skuUnit.isPerfectStyle()) {
            eyeShadowUnit.prepare();
            if (mode.shouldResetPerfectStyle()) {
                eyeShadowUnit.reset();
                applyStyleToPanel(colorItem, mode);
                
                PerfectStyleUnit.StyleData data = eyeShadowUnit.getStyleData();
                SkuItems.SkuColorItem original = data.getOriginalPalette();
                applyPalette(applyStyleRequest(data) ? null : original);
            } else if (mode.shouldFetchPalette()) {
                FutureUtils.addCallback(applyPalette(null),
                        AccessChecker.wrap(AccessChecker.of(this),
                                new ResultCallback<Boolean>() {
                           @Override
                           public void onSuccess(Boolean applyStyle) {
                               updateBrowserForSeries(skuUnit.getSkuMetadata());
                           }

                           @Override
                           public void onFailure(Throwable t) {
                           }
                       }));
            }
        }

        if (mode.shouldFetchPattern()) {
            scheduleFetch(mode);
        } else {
            markIdleAndRunPending();
        }
    }

    /**
     * A row found for the item is selected, scrolled to and expanded, except that a perfect-style
     * series change that arrives with NONE takes the first selectable row. An item not found also
     * takes the first row on a perfect-style series change. The history modes (REENTER_PANEL,
     * HISTORY_CHANGE, HISTORY_CHANGE_FOR_PERFECT_STYLE) clear the selection but keep the item.
     * Every other case falls back to NONE and writes it to the SKUs.
     */
    private SkuItems.SkuColorItem resolveInitialColorItem(InitMode mode, SkuItems.SkuColorItem colorItem) {
        int itemPos = indexOfColorItem(colorItem);
        if (itemPos >= 0) {
            if (skuUnit.isPerfectStyle() &&
                    mode == InitMode.SERIES_CHANGE &&
                    colorItem == SkuItems.SkuColorItem.NONE) {
                colorItem = pickFirstColorItem();
            } else {
                paletteAdapter.setSelection(itemPos);
                scrollToSelected(paletteRecyclerView);
                expandSubPalette();
            }
        } else if (skuUnit.isPerfectStyle() && mode == InitMode.SERIES_CHANGE) {
            colorItem = pickFirstColorItem();
        } else if (mode.shouldHistoryChange()) {
            paletteAdapter.clearSelection();
        } else {
            colorItem = SkuItems.SkuColorItem.NONE;
            applyColorItemToSkus(colorItem);
        }
        return colorItem;
    }

    /**
     * The perfect-style adapter is first searched by exact guid and then with findPosition; other
     * adapters are searched with indexOfPalette. The cast goes through Object because the
     * adapter's declared generic type is not related to PerfectStylePaletteAdapter.
     */
    private int indexOfColorItem(SkuItems.SkuColorItem colorItem) {
        if ((Object) paletteAdapter instanceof PerfectStylePaletteAdapter) {
            int pos = paletteAdapter.indexOfGuid(colorItem.getGuid());
            if (pos < 0) {
                pos = ((PerfectStylePaletteAdapter) (Object) paletteAdapter).findPosition(colorItem.getGuid());
            }
            return pos;
        }
        return paletteAdapter.indexOfPalette(colorItem);
    }

    /**
     * For perfect-style rows the palette is the source of the row's colour selection; for plain
     * rows it is the row's own palette. With no selectable row the result is NONE. The selection
     * is always set by guid, so the row found for NONE's guid is selected.
     */
    private SkuItems.SkuColorItem pickFirstColorItem() {
        int first = paletteAdapter.getFirstSelectableIndex();
        SkuItems.SkuColorItem colorItem;
        if (first >= 0) {
            if ((Object) paletteAdapter instanceof PerfectStylePaletteAdapter) {
                colorItem = ((PerfectStylePaletteAdapter) (Object) paletteAdapter)
                        .getItemAt(first).getColorSelection().getSource().getSkuItem();
            } else {
                colorItem = paletteAdapter.getItemAt(first).getPalette();
            }
        } else {
            colorItem = SkuItems.SkuColorItem.NONE;
        }
        paletteAdapter.setSelection(paletteAdapter.indexOfGuid(colorItem.getGuid()));
        applyColorItemToSkus(colorItem);
        return colorItem;
    }

    /**
     * NONE hides the bottom panel; any other item refreshes the SKU panel from skuUnit.
     */
    private void updateColorItemState(SkuItems.SkuColorItem colorItem) {
        if (colorItem == SkuItems.SkuColorItem.NONE) {
            hideBottomPanel();
        } else {
            refreshSkuPanel(skuUnit);
        }
    }

    private boolean isBusy() {
        return busy;
    }

    private void markBusy() {
        busy = true;
    }

    /**
     * The flag is cleared before the pending action runs, so a deferred scheduleRefresh can mark
     * the panel busy again. The action is then reset so it cannot run twice.
     */
    private void markIdleAndRunPending() {
        busy = false;
        pendingAction.run();
        pendingAction = Runnables.doNothing();
    }

    /**
     * While a load is running, the refresh is stored instead of started. Example: REENTER_PANEL
     * deferred and then UPDATE_ITEMS deferred leaves only UPDATE_ITEMS, which runs when the chain
     * ends.
     */
    private void scheduleRefreshDeferred(final InitMode mode) {
        if (!isBusy()) {
            scheduleRefresh(mode);
        } else {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    scheduleRefresh(mode);
                }
            };
        }
    }

    /**
     * Each mode is a set of flags that steers scheduleRefresh, refreshByMode and onPatternsLoaded.
     * DO_APPLY is only in BUILD_IMAGE and SERIES_CHANGE, and SAVE_CUSTOM_PALETTE is the only mode
     * without FETCH_PATTERN.
     */
    private enum InitMode {
        BUILD_IMAGE(Flag.FETCH_PATTERN, Flag.DO_APPLY, Flag.RESET_PERFECT_STYLE_UNIT),
        SAVE_CUSTOM_PALETTE(Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT),
        REENTER_PANEL(Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT, Flag.ON_HISTORY_CHANGE),
        HISTORY_CHANGE(Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT, Flag.DO_NOT_CHANGE_TAB, Flag.ON_HISTORY_CHANGE),
        HISTORY_CHANGE_FOR_PERFECT_STYLE(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.SETUP_PERFECT_STYLE_BY_SETTING, Flag.RESET_PERFECT_STYLE_UNIT, Flag.DO_NOT_CHANGE_TAB, Flag.ON_HISTORY_CHANGE),
        UPDATE_ITEMS(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.DO_NOT_CHANGE_TAB),
        SERIES_CHANGE(Flag.FETCH_PALETTE, Flag.FETCH_PATTERN, Flag.DO_APPLY, Flag.RESET_PERFECT_STYLE_UNIT);

        private final Set<Flag> flags;

        /**
         * At least one flag is required because EnumSet.of takes a first element plus the rest.
         */
        InitMode(Flag flag, Flag... moreFlags) {
            flags = EnumSet.of(flag, moreFlags);
        }

        public final boolean shouldFetchPalette() {
            return flags.contains(Flag.FETCH_PALETTE);
        }

        public final boolean shouldFetchPattern() {
            return flags.contains(Flag.FETCH_PATTERN);
        }

        public final boolean shouldApply() {
            return flags.contains(Flag.DO_APPLY);
        }

        public final boolean shouldSetupPerfectStyle() {
            return flags.contains(Flag.SETUP_PERFECT_STYLE_BY_SETTING);
        }

        public final boolean shouldResetPerfectStyle() {
            return flags.contains(Flag.RESET_PERFECT_STYLE_UNIT);
        }

        public final boolean keepsTab() {
            return flags.contains(Flag.DO_NOT_CHANGE_TAB);
        }

        public final boolean shouldHistoryChange() {
            return flags.contains(Flag.ON_HISTORY_CHANGE);
        }

        private enum Flag {
            FETCH_PALETTE,
            FETCH_PATTERN,
            DO_APPLY,
            SETUP_PERFECT_STYLE_BY_SETTING,
            RESET_PERFECT_STYLE_UNIT,
            DO_NOT_CHANGE_TAB,
            ON_HISTORY_CHANGE,
        }
    }

    /**
     * After the gate, the panel is marked busy. Modes with FETCH_PATTERN clear the style pattern,
     * and BUILD_IMAGE, REENTER_PANEL and SERIES_CHANGE also switch back to the colour tab. If the
     * series is unchanged and the mode has no FETCH_PALETTE (BUILD_IMAGE, SAVE_CUSTOM_PALETTE,
     * REENTER_PANEL, HISTORY_CHANGE), the refresh continues at once. Otherwise the adapter is
     * rebuilt and palettes load on the thread pool, with a busy indicator delayed 1500 ms and the
     * callback posted to the main thread.
     */
    private void scheduleRefresh(InitMode mode) {
        if (!rateLimiter.pass()) {
            return;
        }
        markBusy();
        if (mode.shouldFetchPattern()) {
            eyeShadowUnit.clearPattern();
            if (!mode.keepsTab()) {
                tabUnit.select(tabUnit.selectListener);
            }
        }
        final SkuMetadata seriesSet = skuUnit.getSkuMetadata();
        if (SkuMetadata.isSameSku(currentSku, seriesSet) && !mode.shouldFetchPalette()) {
            refreshByMode(mode);
        } else {
            currentSku = seriesSet;
            initPaletteAdapter();
            initPaletteView();
            ListenableFutureTask<List<SkuItems.SkuColorItem>> future = ListenableFutureTask.create(new Callable<List<SkuItems.SkuColorItem>>() {
                @Override
                public List<SkuItems.SkuColorItem> call() throws Exception {
                    List<SkuItems.SkuColorItem> list = loadPalettes();
                    // Preload palette data and colors off the main thread.
                    for (SkuItems.SkuColorItem e : list) {
                        // Reading each palette's data and colours here does that work on the
                        // worker thread, before the main-thread callback binds the rows.
                        e.getData();
                        e.getColors();
                    }
                    return list;
                }

                // A plain series returns all of its palettes. The favourite category returns the
                // custom palettes. Any other category returns palettes with that category's colour
                // count, e.g. COLOR_4 asks for 4-colour palettes.
                private List<SkuItems.SkuColorItem> loadPalettes() {
                    if (!skuUnit.isPerfectStyle()) {
                        return skuUnit.getPalettes();
                    } else if (categoryAdapter.isFavoriteAt(categoryAdapter.getSelectedPosition())) {
                        return skuUnit.getCustomPalettes();
                    } else {
                        return skuUnit.getPalettesByColorCount(getSelectedCategory().colorCount);
                    }
                }
            });
            FutureUtils.addCallback(future,
                    AccessChecker.wrap(AccessChecker.of(this),
                            new PaletteFetchCallback(mode, showBusyIndicatorDelayed(1500L, 0))),
                    CallingThread.MAIN);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
        }
    }

    /**
     * Loads pattern items on the thread pool and hands them to PatternFetchCallback on the main
     * thread. Unlike scheduleRefresh it does not mark the panel busy, but its callback still
     * clears the flag and runs any pending refresh.
     */
    private void scheduleFetch(InitMode mode) {
        if (!rateLimiter.pass()) {
            return;
        }
        ListenableFutureTask future = ListenableFutureTask.create(() -> loadPatternItems());

        FutureUtils.addCallback(future,
                AccessChecker.wrap(AccessChecker.of(this),
                        new PatternFetchCallback(mode, showBusyIndicatorDelayed(1500L, 0))),
                CallingThread.MAIN);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
    }

    /**
     * With the "none" palette row selected, the adapter supplies its own pattern items; otherwise
     * all patterns of the series are used. Lists.transform is a lazy view, so the PatternItem
     * wrappers are created only when the list is read.
     */
    private List loadPatternItems() throws Exception {
        BaseColorAdapter<? extends ColorItemBase.ColorItem, ?> paletteAdapter = this.paletteAdapter;
        return Lists.transform(paletteAdapter.isNoneItem(paletteAdapter.getSelectedPosition()) ?
                        this.paletteAdapter.getPatternItems(skuUnit) :
                        skuUnit.getPatterns(),
                EyeShadowPatternAdapter.PatternItem::new);
    }

    /**
     * Writes the palette and pattern guids into the edit state. Colours are written only when both
     * a palette and a pattern are chosen. The stylist renders only if at least one of these writes
     * modified the state.
     */
    private void applyWhenPaletteOrPatternChanged() {
        SkuItems.SkuColorItem colorItem = getCurrentPalette();

        boolean changed = false;

        SavingResult paletteResult = savePaletteName(colorItem);
        changed |= paletteResult.isSuccess();
        Log.debug("EyeShadowPanel", "applyWhenPaletteOrPatternChanged::ConfigErrorCode(palette)=" + paletteResult.name());

        SkuItems.SkuItem skuItem = patternAdapter.hasSelection() ?
                patternAdapter.getSelectedItem().getPattern().getSkuItem() :
                SkuItems.SkuItem.NONE;

        SavingResult patternResult = savePattern(skuItem);
        changed |= patternResult.isSuccess();
        Log.debug("EyeShadowPanel", "applyWhenPaletteOrPatternChanged::ConfigErrorCode(pattern)=" + patternResult.name());

        if (colorItem != SkuItems.SkuColorItem.NONE && skuItem != SkuItems.SkuItem.NONE) {
            // paletteGuid holds the pattern's guid and skuItemGuid holds the palette's guid; both
            // the intensity lookups and the ColorUnit constructor take them in that order.
            String paletteGuid = skuItem.getGuid();
            String skuItemGuid = colorItem.getGuid();
            List<YMKPrimitiveData.MakeupColor> colors = colorItem.isStyleColors() ?
                    eyeShadowUnit.getStyleData().getPaletteColors() :
                    colorItem.getColors();
            SavingResult colorResult;
            // For a sub-palette, intensity i goes to the colour at sub-palette index i. Example:
            // indices [0, 2, 4] with intensities [60, 40] set colour 0 to 60 and colour 2 to 40,
            // and leave colour 4 as it is. A colour unit is still built for each index within the
            // colour list, with pattern mask index i.
            if (!TextUtils.isEmpty(colorItem.getSubPaletteGuid())) {
                List<Integer> subPaletteColor = PanelDataCenter.getPatternPaletteIntensities(paletteGuid, skuItemGuid, colorItem.getSubPaletteGuid());
                for (int i = 0; i < colorItem.getSubPaletteIndices().size(); i++) {
                    if (i < subPaletteColor.size() && colorItem.getSubPaletteIndices().get(i) < colors.size()) {
                        colors.get(colorItem.getSubPaletteIndices().get(i))
                                .setIntensity(subPaletteColor.get(i));
                    }
                }
                List<AbstractMakeupState.ColorUnitsState.ColorUnit> list = new ArrayList<>();
                for (int i = 0; i < colorItem.getSubPaletteIndices().size(); i++) {
                    if (colorItem.getSubPaletteIndices().get(i) < colors.size()) {
                        list.add(new AbstractMakeupState.ColorUnitsState.ColorUnit(paletteGuid, skuItemGuid, colorItem.getSubPaletteIndices().get(i), i, colors));
                    }
                }
                colorResult = saveColorEntries(list);
            } else {
                // Without a sub-palette, the pattern's default intensities are merged into the
                // whole colour list, which is then saved as one list.
                mergeColors(colors, PanelDataCenter.getPatternPaletteIntensitiesDefault(paletteGuid, skuItemGuid));
                colorResult = saveColors(colors);
            }

            changed |= colorResult.isSuccess();
            Log.debug("EyeShadowPanel", "applyWhenPaletteOrPatternChanged::ConfigErrorCode(colors)=" + colorResult.name());
        }

        if (changed) {
            refreshStylist(true, true);
        }
    }

    /**
     * Result of comparing a new value with the stored one; only MODIFIED counts as a change that
     * needs a render.
     */
    private enum SavingResult {
        UNCHANGED(false),
        MODIFIED(true),
        ;

        private final boolean isSuccess;

        SavingResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public boolean isSuccess() {
            return isSuccess;
        }
    }

    /**
     * Returns NONE when nothing is selected. Perfect-style rows map to the source palette of their
     * colour selection, plain rows to their own palette.
     */
    private SkuItems.SkuColorItem getCurrentPalette() {
        BaseColorAdapter<? extends ColorItemBase.ColorItem, ?> pa = paletteAdapter;
        if (!pa.hasSelectedItem()) {
            return SkuItems.SkuColorItem.NONE;
        } else if ((Object) pa instanceof PerfectStylePaletteAdapter) {
            return ((PerfectStylePaletteAdapter) (Object) pa).getSelectedItem().getColorSelection().getSource().getSkuItem();
        } else {
            return pa.getSelectedItem().getPalette();
        }
    }

    /**
     * Creates and installs an empty colour-units object if the edit state has none, so callers
     * never get null.
     */
    private AbstractMakeupState.ColorUnitsState getColorUnitsData() {
        MakeupState editState = getDataEditState();
        AbstractMakeupState.ColorUnitsState editStateData = editState.getData();
        if (editStateData == null) {
            editStateData = new AbstractMakeupState.ColorUnitsState();
            editState.setData(editStateData);
        }

        return editStateData;
    }

    /**
     * Both guids empty normalises the stored id to "" and reports UNCHANGED, and equal guids also
     * report UNCHANGED. Example: stored "a" and new "b" first saves the current series, then
     * writes "b" and reports MODIFIED.
     */
    SavingResult savePaletteName(SkuItems.SkuColorItem colorItem) {
        AbstractMakeupState.ColorUnitsState editStateData = getColorUnitsData();
        String savedName = editStateData.getPaletteGuid();
        String newName = colorItem.getGuid();

        if (TextUtils.isEmpty(savedName) && TextUtils.isEmpty(newName)) {
            editStateData.setPaletteId("");
            return SavingResult.UNCHANGED;
        }

        if (TextUtils.equals(savedName, newName)) {
            return SavingResult.UNCHANGED;
        }

        // saveSeriesState may install a new data object, so the data is read again before the id
        // is written; otherwise the id would go to the replaced object.
        editStateData = saveSeriesState(skuUnit.getSkuMetadata()).isSuccess() ? getColorUnitsData() : editStateData;
        editStateData.setPaletteId(colorItem.getGuid());

        return SavingResult.MODIFIED;
    }

    /**
     * Same rules as savePaletteName, applied to the pattern guid: both empty, or equal, is
     * UNCHANGED; otherwise the series is saved first and the data read again.
     */
    private SavingResult savePattern(SkuItems.SkuItem skuItem) {
        AbstractMakeupState.ColorUnitsState editStateData = getColorUnitsData();
        String savedPattern = editStateData.getPatternGuid();
        String newPattern = skuItem.getGuid();

        if (TextUtils.isEmpty(savedPattern) && TextUtils.isEmpty(newPattern)) {
            editStateData.setPatternId("");
            return SavingResult.UNCHANGED;
        }

        if (TextUtils.equals(savedPattern, newPattern)) {
            return SavingResult.UNCHANGED;
        } else {
            editStateData = saveSeriesState(skuUnit.getSkuMetadata()).isSuccess() ? getColorUnitsData() : editStateData;
            editStateData.setPatternId(skuItem.getGuid());
            return SavingResult.MODIFIED;
        }
    }

    /**
     * Equality is checked with colorsEqual, so a change in intensity alone also counts as
     * MODIFIED.
     */
    SavingResult saveColors(List<YMKPrimitiveData.MakeupColor> colors) {
        AbstractMakeupState.ColorUnitsState colorState = getColorUnitsData();
        if (colorsEqual(colorState.getColors(), colors)) {
            return SavingResult.UNCHANGED;
        }
        colorState = saveSeriesState(skuUnit.getSkuMetadata()).isSuccess() ? getColorUnitsData() : colorState;
        colorState.setColors(colors);
        return SavingResult.MODIFIED;
    }

    /**
     * The units are compared in order with isSameUnit; the series is saved first and the data read
     * again, as in the other save methods.
     */
    private SavingResult saveColorEntries(List<AbstractMakeupState.ColorUnitsState.ColorUnit> entries) {
        AbstractMakeupState.ColorUnitsState data = getColorUnitsData();
        if (entriesEqual(data.getColorUnits(), entries)) {
            return SavingResult.UNCHANGED;
        }
        data = saveSeriesState(skuUnit.getSkuMetadata()).isSuccess() ? getColorUnitsData() : data;
        data.setColorUnits(entries);
        return SavingResult.MODIFIED;
    }

    /**
     * The series is compared by guid. On a change, a new colour-units object is built from the new
     * series and the old colour units and installed on the edit state, so callers must read the
     * data again through getColorUnitsData.
     */
    private SavingResult saveSeriesState(SkuMetadata newSeriesSet) {
        AbstractMakeupState.ColorUnitsState editStateData = getColorUnitsData();
        if (TextUtils.equals(editStateData.getMetadata().getGuid(), newSeriesSet.getGuid())) {
            return SavingResult.UNCHANGED;
        }
        AbstractMakeupState.ColorUnitsState newData = new AbstractMakeupState.ColorUnitsState(newSeriesSet, editStateData.getColorUnits());
        getDataEditState().setData(newData);
        return SavingResult.MODIFIED;
    }

    /**
     * Updates the bottom panel and the picker from the current state, then queues an effect task.
     * renderPreview adds history to the task info; updateState is passed to the task unchanged.
     * The task gets a new MakeupState built from the current edit state.
     */
    private void refreshStylist(boolean updateState, boolean renderPreview) {
        if (!rateLimiter.pass()) {
            return;
        }

        if (paletteAdapter.hasSelectedItem()) {
            updateColorItemState(getCurrentPalette());
        }

        applyColorPickerState(getColorUnitsData());

        BeautifierTaskInfo info = renderPreview ?
                BeautifierTaskInfo.newBuilder().withRenderEffect().withRenderEffect().withHistory().build() :
                BeautifierTaskInfo.newBuilder().withRenderEffect().build();

        chainBeautifierTask(new Stylist.BeautifierTaskFactory.ApplyEffectTask(new MakeupState(getDataEditState()), info)
                .setCallback(Stylist.getInstance().defaultCallback)
                .setUpdateState(updateState)
                .build());
    }

    /**
     * Returns true when the style's colours differ from what the palette gives for the selected
     * pattern. The reference list is the palette's colours, or only those at the sub-palette
     * indices, with the pattern's intensities merged in. Example: indices [1, 3] on a 5-colour
     * palette give a reference of colours 1 and 3.
     */
    private boolean applyStyleRequest(PerfectStyleUnit.StyleData dataRequest) {
        List<YMKPrimitiveData.MakeupColor> changedColors = dataRequest.getColors();

        SkuItems.SkuColorItem item = dataRequest.getPalette();

        List<YMKPrimitiveData.MakeupColor> itemColors = item.getColors();
        List<YMKPrimitiveData.MakeupColor> subPalette = new ArrayList<>();
        if (TextUtils.isEmpty(item.getSubPaletteGuid())) {
            subPalette.addAll(item.getColors());
        } else {
            for (int i : item.getSubPaletteIndices()) {
                if (i < itemColors.size()) {
                    subPalette.add(itemColors.get(i));
                }
            }
        }

        mergeColors(subPalette, !TextUtils.isEmpty(item.getSubPaletteGuid()) ?
                PanelDataCenter.getPatternPaletteIntensities(skuUnit.getSelectedPattern().getGuid(), item.getGuid(), item.getSubPaletteGuid()) :
                PanelDataCenter.getPatternPaletteIntensitiesDefault(skuUnit.getSelectedPattern().getGuid(), item.getGuid()));
        return !colorsEqual(subPalette, changedColors);
    }

    /**
     * Besides equals, the shine, base and shimmer intensities are compared explicitly, so lists
     * that differ only in intensity are not equal. Lists of different sizes are never equal.
     */
    private static boolean colorsEqual(List<YMKPrimitiveData.MakeupColor> list, List<YMKPrimitiveData.MakeupColor> other) {
        if (list.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            YMKPrimitiveData.MakeupColor first = list.get(i);
            YMKPrimitiveData.MakeupColor second = other.get(i);
            if (!first.equals(second) || first.getShineIntensity() != second.getShineIntensity()
                    || first.getIntensity() != second.getIntensity()
                    || first.getShimmerIntensity() != second.getShimmerIntensity()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Order matters: the same units in a different order are not equal.
     */
    private static boolean entriesEqual(List<AbstractMakeupState.ColorUnitsState.ColorUnit> list, List<AbstractMakeupState.ColorUnitsState.ColorUnit> other) {
        if (list.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isSameUnit(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computes the style state on the thread pool and updates the favourite controls on the main
     * thread.
     */
    private void applyStyleAsync(final PerfectStyleUnit.StyleData dataRequest) {
        ListenableFutureTask future = ListenableFutureTask.create(() -> computeStyleState(dataRequest));

        FutureUtils.addCallback(future,
                AccessChecker.wrap(AccessChecker.of(this),
                        new ResultCallback<Pair<Boolean, Boolean>>() {
            @Override
            public void onSuccess(Pair<Boolean, Boolean> result) {
                boolean hasRecentColor = result.first;
                boolean hasService = result.second;
                // The favourite star shows only when the colours were changed. Free blend needs a
                // preset palette and either unchanged colours or a palette that differs from the
                // original. Example: preset, changed, same guid gives false.
                int favoriteMode = hasRecentColor ? View.VISIBLE : View.GONE;
                boolean enabledFreeBlendButton = hasService && (!hasRecentColor || !dataRequest.getOriginalPalette().getGuid().equals(dataRequest.getPalette().getGuid()));
                eyeShadowUnit.setFavoriteState(favoriteMode, enabledFreeBlendButton);
                scrollToSelected(paletteRecyclerView);
            }
        }));

        AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
    }

    /**
     * The first value reports whether the colours differ from the palette defaults; the second
     * whether the original palette is a preset.
     */
    private Pair computeStyleState(PerfectStyleUnit.StyleData dataRequest) throws Exception {
        boolean hasRecentColor = applyStyleRequest(dataRequest);
        boolean hasService = PanelDataCenter.isPresetPalette(dataRequest.getOriginalPalette().getGuid());
        return new Pair<>(hasRecentColor, hasService);
    }

    /**
     * Every mode sets the palette on the style unit and the browser. Modes with
     * SETUP_PERFECT_STYLE_BY_SETTING (SAVE_CUSTOM_PALETTE, REENTER_PANEL and both history modes)
     * also restore the saved colours and the pattern parameters from the edit state.
     */
    private void applyStyleToPanel(SkuItems.SkuColorItem item, InitMode initMode) {
        eyeShadowUnit.setPalette(item);
        paletteBrowser.setPalette(item);

        if (initMode.shouldSetupPerfectStyle()) {
            AbstractMakeupState.ColorUnitsState colorState = getColorUnitsData();
            eyeShadowUnit.setPaletteColors(item, colorState.getColors());
            eyeShadowUnit.setPattern(skuUnit.getSelectedPattern(), eyeShadowUnit.getStyleData().getPatternParams());
        }
    }

    /**
     * An unknown guid leaves the current pattern selection as it is.
     */
    private void selectPatternItem(SkuItems.SkuItem skuItem) {
        int pos = patternAdapter.indexOfProductId(skuItem.getGuid());
        if (pos >= 0) {
            patternAdapter.setSelection(pos);
        }
    }

    @Override
    public Completable createPanelHandler(MakeupItemId templateInfo) {
        // Restores the SKU state first; its result says whether every unit needs a full refresh.
        return restoreSkuState(skuUnit)
                .flatMapCompletable(needRefreshAllUnits -> onPaletteRefreshed(needRefreshAllUnits));
    }

    /**
     * Picks the mode. A needed full refresh becomes SERIES_CHANGE when a perfect-style category
     * changed, and BUILD_IMAGE otherwise. No full refresh becomes REENTER_PANEL. The refresh is
     * deferred while a load is running, and the browser is closed.
     */
    private CompletableSource onPaletteRefreshed(Boolean needRefreshAllUnits) throws Exception {
        colorPickerUnit.setSkuId(skuUnit.getSkuMetadata().getGuid());
        saveSeriesState(skuUnit.getSkuMetadata());
        restorePerfectStyleSelection();
        boolean changedCategory = refreshCategoryForPalette();
        scheduleRefreshDeferred(needRefreshAllUnits ?
                skuUnit.isPerfectStyle() && changedCategory ? InitMode.SERIES_CHANGE : InitMode.BUILD_IMAGE :
                InitMode.REENTER_PANEL);
        hidePaletteBrowser();
        return Completable.complete();
    }

    /**
     * Applies the stored palette only when the perfect-style adapter has a row for it; other
     * adapters are left alone.
     */
    private void restorePerfectStyleSelection() {
        if ((Object) paletteAdapter instanceof PerfectStylePaletteAdapter) {
            PerfectStylePaletteAdapter pa = ((PerfectStylePaletteAdapter) (Object) paletteAdapter);
            int position = pa.findPosition(skuUnit.getSelectedPalette().getGuid());

            if (position >= 0) {
                applyColorItemSelection(skuUnit.getSelectedPalette());
            }
        }
    }

    /**
     * Rebuilds the category strip and reselects a category. A plain series uses the default
     * category. Perfect style uses FAVORITE for a custom palette when that category is offered;
     * for a real palette it uses the category matching the sub-palette size or the palette's
     * colour count; otherwise the previous category. Example: a 5-colour palette with indices [0,
     * 1] gives COLOR_2. Returns true only when a defined previous category changed.
     */
    private boolean refreshCategoryForPalette() {
        PaletteCategory palette = getSelectedCategory();

        initCategoryAdapter();
        initCategoryView();
        int paletteIndex = indexOfDefaultCategory(categoryAdapter);
        if (skuUnit.isPerfectStyle()) {
            PaletteCategory category;
            final YMKPrimitiveData.Palette item = skuUnit.getSelectedPalette().getData();
            if (item.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM &&
                categoryAdapter.indexOfCategory(PaletteCategory.FAVORITE) >= 0) {
                category = PaletteCategory.FAVORITE;
            } else if (skuUnit.getSelectedPalette() != SkuItems.SkuColorItem.NONE) {
                category = PaletteCategory.fromColorCount(
                        CollectionUtils.isCollectionEmpty(skuUnit.getSelectedPalette().getSubPaletteIndices()) ?
                                skuUnit.getSelectedPalette().getData().getColorCount() :
                                skuUnit.getSelectedPalette().getSubPaletteIndices().size());
            } else {
                category = palette;
            }
            paletteIndex = indexOfCategory(categoryAdapter, category);
        }

        categoryAdapter.setSelection(paletteIndex);
        RecyclerScrollUtils.scrollToPosition(categoryRecyclerView, paletteIndex, true);

        PaletteCategory newCategory = categoryAdapter.getSelectedItem().category;
        if (newCategory != palette && palette != PaletteCategory.UNDEFINED) {
            return true;
        }

        return false;
    }

    /**
     * Skipped while the favourite category is showing; otherwise the items are refreshed, or the
     * refresh is deferred while a load is running.
     */
    protected void onSkuUpdated() {
        if (getSelectedCategory() != PaletteCategory.FAVORITE) {
            scheduleRefreshDeferred(InitMode.UPDATE_ITEMS);
        }
    }

    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        super.onImageStateChanged(event);

        final SessionState state = event.getSessionState();

        // Only history changes are handled; they first restore the SKU state from the session and
        // then call handleHistoryChange.
        if (!event.isHistoryChange()) {
            return;
        }

        addDisposable(skuUnit.restoreState(state)
                .subscribe(() -> handleHistoryChange(state, event), Functions.emptyConsumer()));
    }

    /**
     * A session edit state without data resets the series to the empty SKU. A changed
     * perfect-style category, or a palette that needs loading, picks
     * HISTORY_CHANGE_FOR_PERFECT_STYLE, whose FETCH_PALETTE reloads the palette list; otherwise
     * HISTORY_CHANGE is used.
     */
    private void handleHistoryChange(SessionState state, ImageStateChangedEvent event) throws Exception {
        if (state.getEditState() != null && state.getEditState().getData() == null) {
            saveSeriesState(PanelKernel.EMPTY_SKU);
        }

        boolean changedCategory = refreshCategoryForPalette();
        boolean paletteChanged = isPaletteChanged(event);
        scheduleRefresh((skuUnit.isPerfectStyle() && changedCategory) || paletteChanged ?
                InitMode.HISTORY_CHANGE_FOR_PERFECT_STYLE :
                InitMode.HISTORY_CHANGE);
        refreshSkuPanel(skuUnit);
    }

    /**
     * Returns "" when the state, its edit state or its data is missing, so callers can test with
     * TextUtils.isEmpty.
     */
    private static String getPaletteName(SessionState state) {
        return state != null &&
                state.getEditState() != null &&
                state.getEditState().getData() != null ?
                state.getEditState().getData().getPaletteGuid() :
                "";
    }

    /**
     * oldSavedName comes from the current session state and newSavedName from the previous state.
     * The result is true when the current palette has no row in the adapter, or when the previous
     * palette is a different, non-preset palette that still has a row.
     */
    private boolean isPaletteChanged(ImageStateChangedEvent event) {
        String oldSavedName = getPaletteName(event.getSessionState());
        String newSavedName = getPaletteName(event.getPreviousState());
        boolean needLoadSavedPalette = !TextUtils.isEmpty(oldSavedName) &&
                paletteAdapter.indexOfGuid(oldSavedName) < 0;

        boolean needLoadNewSavedPalette = !TextUtils.isEmpty(newSavedName) &&
                !PanelDataCenter.isPresetPalette(newSavedName) &&
                !TextUtils.equals(oldSavedName, newSavedName) &&
                paletteAdapter.indexOfGuid(newSavedName) >= 0;

        return needLoadSavedPalette || needLoadNewSavedPalette;
    }

    protected static void mergeColors(List<YMKPrimitiveData.MakeupColor> colors, List<Integer> intensities) {
        TemplateConsts.Colors.applyIntensities(colors, intensities, 0);
    }

    /**
     * With 100 or more custom palettes and a live activity, a dialog is shown and nothing is
     * saved. An empty saved guid resets the star and shows an error. Otherwise the style is bound
     * to a new perfect-style item under the saved guid, and it is applied only when the edit
     * state's palette is this style or its source.
     */
    private void saveStyle(PerfectStylePaletteAdapter.PaletteItem styleItem) {
        if (ActivityUtils.isActivityAlive(getActivity()) && skuUnit.getCustomPalettes().size() >= 100) {
            new AlertDialog.Builder(getActivity()).noTitle()
                    .setMessage(R.string.beautifier_my_palette_reach_maximum)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
            return;
        }
        YMKPrimitiveData.Palette stylePalette = styleItem.getPalette().getData();
        String savedGuid = PanelDataCenter.saveTemplateAndGetId(stylePalette, stylePalette.getGuid(),
                (YMKPrimitiveData.PeltaRelPattern) skuUnit.getSelectedPattern().getData(), styleItem.getColorSelection().colors);
        if (ActivityUtils.isActivityAlive(getActivity()) && TextUtils.isEmpty(savedGuid)) {
            eyeShadowUnit.resetFavorite();
            new AlertDialog.Builder(getActivity()).noTitle()
                    .setMessage(R.string.CAF_Message_Info_Save_Error)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
            return;
        }
        String currentGuid = getColorUnitsData().getPaletteGuid();
        String styleGuid = styleItem.getGuid();
        String originalGuid = styleItem.getColorSelection().getSource().getGuid();
        boolean isCurrent = TextUtils.equals(currentGuid, styleGuid) || TextUtils.equals(currentGuid, originalGuid);
        SkuItems.SkuColorItem colorItem = new SkuItems.SkuColorItem(PanelKernel.PERFECT_STYLE_SKU.getSkuGuid(), savedGuid);
        eyeShadowUnit.setStyle(colorItem, styleItem);
        if (isCurrent) {
            applySavedStyle(colorItem);
        }
    }

    /**
     * Writes the palette and colours, pushes the edit state into the current image state, then
     * refreshes with SAVE_CUSTOM_PALETTE, which fetches no patterns, so refreshByMode clears the
     * busy flag itself.
     */
    private void applySavedStyle(SkuItems.SkuColorItem colorItem) {
        savePaletteName(colorItem);
        applyColorItemToSkus(colorItem);
        saveColors(eyeShadowUnit.getStyleData().getColors());
        updateSessionEditState();
        scheduleRefresh(InitMode.SAVE_CUSTOM_PALETTE);
    }

    /**
     * Loads the browser for the selected category. On success the given item is highlighted, while
     * null leaves the highlight as it is; failures are ignored. The returned future carries the
     * callback, so callers can chain on it.
     */
    private ListenableFuture<Boolean> applyPalette(final SkuItems.SkuColorItem colorItem) {
        return FutureUtils.addCallback(paletteBrowser.loadCategory(getSelectedCategory()),
                AccessChecker.wrap(AccessChecker.of(this), new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean loaded) {
                        if (colorItem != null) {
                            paletteBrowser.setPalette(colorItem);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                }));
    }

    /**
     * The edit state is stored on the current image state only when that state and its holder
     * exist.
     */
    private void updateSessionEditState() {
        ImageStateInfo imageState = StatusManager.getInstance().getCurrentSession().getCurrentImageState();
        if (imageState != null && imageState.getEditStateHolder() != null) {
            imageState.getEditStateHolder().setMakeupState(getDataEditState());
        }
    }

    /**
     * Deletes the custom palette whose guid is stored in the edit state.
     */
    private void savePaletteFromSelection() {
        removeCustomPalette(getColorUnitsData().getPaletteGuid());
    }

    /**
     * The delete result is handled on the main thread; errors go to the default handler.
     */
    private void removeCustomPalette(String guid) {
        PanelDataCenter.deletePalette(guid, true).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) deleted -> onCustomPaletteRemoved(guid, deleted), ErrorHandler.DEFAULT);
    }

    /**
     * If the adapter still has a row for the guid, the palette name, the style unit and the
     * browser take that row's palette. The browser always drops the guid, whatever the deleted
     * flag says.
     */
    private void onCustomPaletteRemoved(String guid, Boolean deleted) throws Exception {
        int index = paletteAdapter.indexOfGuid(guid);
        if (index >= 0) {
            PerfectStylePaletteAdapter.PaletteItem styleItem = (PerfectStylePaletteAdapter.PaletteItem) (Object) paletteAdapter.getItemAt(index);
            SkuItems.SkuColorItem colorItem = styleItem.getPalette();
            savePaletteName(colorItem);
            eyeShadowUnit.setStyle(colorItem, styleItem);
            paletteBrowser.setPalette(colorItem);
        }
        paletteBrowser.removePalette(guid);
    }

    /**
     * Runs PanelDataCenter.deletePalette for the guid, observes the result on the main thread and
     * maps it through onPaletteFetched.
     */
    private Observable<Boolean> fetchPalette(String guid) {
        return PanelDataCenter.deletePalette(guid, true).observeOn(AndroidSchedulers.mainThread()).map(deleted -> onPaletteFetched(guid, deleted));
    }

    /**
     * For the perfect-style adapter, a row found for the guid is removed and a neighbour is
     * selected through selectPalette. The deleted flag is passed on unchanged.
     */
    private Boolean onPaletteFetched(String guid, Boolean deleted) throws Exception {
        if ((Object) paletteAdapter instanceof PerfectStylePaletteAdapter) {
            PerfectStylePaletteAdapter adapter = (PerfectStylePaletteAdapter) (Object) paletteAdapter;
            int position = adapter.findPosition(guid);
            if (position >= 0) {
                new SelectionRunnable(adapter, position) {
                    @Override
                    void onSelect(int pos) {
                        selectPalette(pos);
                    }
                }.run();
            }
        }
        return deleted;
    }

    /**
     * A null view is ignored; the adapter is a SelectableAdapter, as the palette list (AdapterTypes) and the
     * pattern list (BasePatternAdapter) both are.
     */
    private static void scrollToSelected(RecyclerView view) {
        if (view != null) {
            RecyclerScrollUtils.scrollToCenter(view, ((SelectableAdapter<?>) view.getAdapter()).getSelectedPosition());
        }
    }

    @Override
    public SkuPanel.PanelListener getSkuPanelState() {
        return skuPanelListener;
    }

    /**
     * Tab order is the colour tab, then the pattern tab. scheduleRefresh reads selectListener
     * directly to return to the colour tab.
     */
    private abstract static class EyeShadowTabUnit extends TabSelector {
        private final List<TabSelector.TabItem> tabs;
        private final View tabContainerView;
        private final View openButton;
        private final TabSelector.ColorTab selectListener;
        private final TabSelector.PatternTab deselectListener;

        View.OnClickListener openClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOpenButtonClick(v);
            }
        };

        EyeShadowTabUnit(View parentView) {
            super(parentView);

            tabContainerView = parentView.findViewById(R.id.tabContainerView);

            // The colour tab forwards to onTabSelected and the pattern tab to onTabChanged, so the
            // subclass sees two separate callbacks.
            selectListener = new TabSelector.ColorTab() {
                @Override
                public void onTabSelected(View v, int index, boolean selected) {
                    EyeShadowTabUnit.this.onTabSelected(v, index, selected);
                }

                @Override
                protected String getTabName() {
                    return FeatureTabUnit.FeatureTab.PALETTE.getName();
                }
            };

            deselectListener = new TabSelector.PatternTab() {
                @Override
                public void onTabSelected(View v, int index, boolean selected) {
                    EyeShadowTabUnit.this.onTabChanged(v, index, selected);
                }
            };

            tabs = Arrays.asList(new TabSelector.TabItem[]{selectListener, deselectListener});

            openButton = parentView.findViewById(R.id.openPaletteBrowserBtn);
            openButton.setOnClickListener(openClickListener);
        }

        void setOpenButtonVisible(boolean visible) {
            openButton.setVisibility(
                    visible ? View.VISIBLE : View.GONE);
        }

        void setOpenButtonClickable(boolean clickable) {
            openButton.setClickable(clickable);
        }

        @Override
        public List<TabSelector.TabItem> getTabs() {
            return tabs;
        }

        final void setTabVisibility(int visibility) {
            tabContainerView.setVisibility(visibility);
        }

        abstract void onOpenButtonClick(View v);
        abstract void onTabSelected(View v, int index, boolean selected);
        abstract void onTabChanged(View v, int index, boolean selected);
    }

    private final class PanelEventListener implements PerfectStyleUnit.OnStyleChangeListener, PerfectStyleUnit.OnStyleApplyListener {

        /**
         * Ignored unless updateState is set. The render records history only when renderPreview is
         * false, so live preview drags do not add history entries.
         */
        @Override
        public void onStyleChanged(PerfectStyleUnit.StyleData dataRequest, boolean updateState, boolean renderPreview) {
            if (updateState) {
                applyStyle(dataRequest);
                refreshStylist(false, !renderPreview);
            }
        }

        @Override
        public void onStyleApplied(PerfectStyleUnit.StyleData dataRequest) {
            applyStyle(dataRequest);
            refreshStylist(true, true);
        }

        /**
         * Ends the apply session, syncs the pattern row, saves colours and the palette name, then
         * binds the selected row's style. applyStyleAsync then updates the favourite controls.
         */
        private void applyStyle(PerfectStyleUnit.StyleData dataRequest) {
            EyeShadowPanel.markApplyEvent();
            selectPatternItem(skuUnit.getSelectedPattern());
            saveColors(dataRequest.getColors());
            savePaletteName(dataRequest.getPalette());
            if (paletteAdapter.hasSelectedItem()) {
                PerfectStylePaletteAdapter.PaletteItem styleItem = (PerfectStylePaletteAdapter.PaletteItem) (Object) paletteAdapter.getSelectedItem();
                eyeShadowUnit.setStyle(styleItem.getPalette(), styleItem);
                applyStyleAsync(eyeShadowUnit.getStyleData());
            }
        }
    }

    /**
     * Before a row is removed, decides what to select afterwards. Removing the selected row picks
     * the next row, else the previous unselected row, else the first unselected row. Removing a
     * row above the selection keeps the selected guid. Keys are guids because positions shift
     * after removal. Example: selected 2, remove 0; row 2's guid is found at 1 afterwards.
     */
    private abstract static class SelectionRunnable implements Runnable {
        private final PerfectStylePaletteAdapter adapter;
        private final int position;

        private String nextKey;
        private String fallbackKey;

        SelectionRunnable(PerfectStylePaletteAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public final void run() {
            resolveKeys();
            adapter.removeItem(position);
            applySelection();
        }

        private void resolveKeys() {
            if (adapter.hasSelection()) {
                int selected = adapter.getSelectedPosition();
                if (position == selected) {
                    resolveNextKey();
                } else if (position < selected) {
                    fallbackKey = adapter.getSelectedItem().getGuid();
                }
            }
        }

        /**
         * Runs before removal, so position + 1 is still the row that follows the one being
         * removed.
         */
        private void resolveNextKey() {
            if (position + 1 < adapter.getItemCount()) {
                nextKey = adapter.getItemAt(position + 1).getGuid();
            } else if (position - 1 >= 0 && !adapter.isSelectedAt(position - 1)) {
                nextKey = adapter.getItemAt(position - 1).getGuid();
            } else if (adapter.getItemCount() != 0 && adapter.findFirstUnselected() != position) {
                nextKey = adapter.getItemAt(adapter.findFirstUnselected()).getGuid();
            }
        }

        /**
         * A next key goes through onSelect, which applies the palette in full; a fallback key only
         * moves the adapter selection.
         */
        private void applySelection() {
            if (nextKey != null) {
                onSelect(adapter.findPosition(nextKey));
            } else if (!TextUtils.isEmpty(fallbackKey)) {
                int pos = adapter.findPosition(fallbackKey);
                adapter.setSelection(pos);
            }
        }

        abstract void onSelect(int pos);
    }

    private final class PatternFetchCallback extends FetchCallback {
        @Override
        public void onSuccess(Object result) {
            onPatternsLoaded((List) result);
        }

        PatternFetchCallback(InitMode mode, BusyIndicatorHandle busyIndicator) {
            super(mode, busyIndicator);
        }

        /**
         * The pattern views are rebuilt on every call. An empty list only clears the busy flag.
         * Otherwise apply modes take the pattern guid from skuUnit and the others from the edit
         * state. The row is selected only if it exists and the palette supports patterns, else the
         * pattern becomes NONE. Perfect style reuses pattern parameters only for setup modes.
         * DO_APPLY writes the state, and the busy flag is cleared in every case.
         */
        public void onPatternsLoaded(List<EyeShadowPatternAdapter.PatternItem> list) {
            rebuildPatternViews();
            if (list != null && !list.isEmpty()) {
                patternAdapter.replaceItems(list);
                String patternGuid = mode.shouldApply() ? skuUnit.getSelectedPattern().getGuid() : getColorUnitsData().getPatternGuid();
                int index = patternAdapter.indexOfProductId(patternGuid);
                SkuItems.SkuItem skuItem;
                if (index >= 0 && paletteAdapter.isPatternSupported()) {
                    patternAdapter.setSelection(index);
                    skuItem = patternAdapter.getSelectedItem().getPattern().getSkuItem();
                    scrollToSelected(patternRecyclerView);
                } else {
                    skuItem = SkuItems.SkuItem.NONE;
                    skuUnit.setSelectedPattern(skuItem);
                    patternAdapter.clearSelection();
                }
                if (skuUnit.isPerfectStyle()) {
                    List patternParams = mode.shouldSetupPerfectStyle() ? eyeShadowUnit.getStyleData().getPatternParams() : null;
                    eyeShadowUnit.setPattern(skuItem, patternParams);
                    updateBrowserForSeries(skuUnit.getSkuMetadata());
                    applyStyleAsync(eyeShadowUnit.getStyleData());
                }
                refreshTabSelection(true);
                if (mode.shouldApply()) {
                    applyWhenPaletteOrPatternChanged();
                }
                markIdleAndRunPending();
                return;
            }
            markIdleAndRunPending();
        }

        private void rebuildPatternViews() {
            initPatternAdapter();
            initPatternView();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("EyeShadowPanel", "PatternFetchCallback", t);
            markIdleAndRunPending();
        }
    }

    /**
     * A non-empty list fills the adapter and continues the chain in refreshByMode, which clears
     * the busy flag later; an empty list or a failure clears it here.
     */
    private final class PaletteFetchCallback extends FetchCallback {
        @Override
        public void onSuccess(Object result) {
            onPalettesLoaded((List) result);
        }

        PaletteFetchCallback(InitMode mode, BusyIndicatorHandle busyIndicator) {
            super(mode, busyIndicator);
        }

        public void onPalettesLoaded(List<SkuItems.SkuColorItem> list) {
            if (list != null && !list.isEmpty()) {
                paletteAdapter.setSkuItems(list);
                refreshByMode(mode);
                return;
            }
            markIdleAndRunPending();
        }

        @Override
        public void onFailure(Throwable t) {
            Log.e("EyeShadowPanel", "PaletteFetchCallback", t);
            markIdleAndRunPending();
        }
    }

    /**
     * Keeps the mode the load started with, so the main-thread callback continues with the same
     * flags; the busy indicator is closed in onComplete.
     */
    private abstract static class FetchCallback<Result> extends ResultCallback<Result> {
        final InitMode mode;
        private final BusyIndicatorHandle busyIndicator;

        FetchCallback(InitMode mode, BusyIndicatorHandle busyIndicator) {
            this.mode = mode;
            this.busyIndicator = busyIndicator;
        }

        @Override
        public void onComplete() {
            busyIndicator.close();
        }
    }

    private final class ColorPickerCallback extends ColorPickerActions.NoOp implements PerfectStyleUnit.ColorPickerListener {
        /**
         * Shows and hides the before/after comparison for the picker.
         */
        ColorPickerUnit.EditCompareHandler compareHandler = new ColorPickerUnit.EditCompareHandler(EyeShadowPanel.this);

        /**
         * For a sub-palette the picker colours are not saved directly. The stored palette colours
         * are read, the palette's intensity i is set on the colour at sub-palette index i, and one
         * unit is saved per index. Example: intensities [50, 70] with indices [1, 3] set colour 1
         * to 50 and colour 3 to 70. Without a sub-palette the given colours are saved. Both cases
         * render with history.
         */
        @Override
        public void setMakeupColors(List<YMKPrimitiveData.MakeupColor> changedColors) {
            SkuItems.SkuItem skuItem = skuUnit.getSelectedPattern();
            SkuItems.SkuColorItem colorItem = skuUnit.getSelectedPalette();
            if (!CollectionUtils.isCollectionEmpty(colorItem.getSubPaletteIndices())) {
                List<YMKPrimitiveData.MakeupColor> savedColors = PanelDataCenter.getPaletteColors(colorItem.getData());
                for (int i = 0; i < colorItem.getData().getColorIntensities().size(); i++) {
                    if (i < colorItem.getSubPaletteIndices().size() && colorItem.getSubPaletteIndices().get(i) < savedColors.size()) {
                        savedColors.get(colorItem.getSubPaletteIndices().get(i))
                                .setIntensity(colorItem.getData().getColorIntensities().get(i));
                    }
                }
                List<AbstractMakeupState.ColorUnitsState.ColorUnit> entries = new ArrayList<>();

                for (int i = 0; i < colorItem.getSubPaletteIndices().size(); i++) {
                    if (colorItem.getSubPaletteIndices().get(i) < savedColors.size()) {
                        entries.add(new AbstractMakeupState.ColorUnitsState.ColorUnit(
                                skuItem.getGuid(),
                                colorItem.getGuid(),
                                colorItem.getSubPaletteIndices().get(i),
                                i,
                                savedColors));
                    }
                }

                saveColorEntries(entries);
            } else {
                saveColors(changedColors);
            }
            refreshStylist(true, true);
        }

        @Override
        public Completable beginPreview() {
            // Caches the colour picked for the selected swatch, keyed by SKU, palette and colour
            // index, before persisting; the picker's selected index must be a valid index into the
            // edit state's colour units.
            SkuItems.SkuColorItem colorItem = skuUnit.getSelectedPalette();
            AbstractMakeupState.ColorUnitsState.ColorUnit entry = getColorUnitsData().getColorUnits().get(colorPickerUnit.getSelectedIndex());
            ColorSelectionCache.getInstance()
                    .addColor(colorItem.getSkuGuid(), colorItem.getGuid(), entry.getColorIndex(), entry.getColors().get(entry.getColorIndex()));

            return persistSelectedColors();
        }

        @Override
        public void selectSwatch(int visibility) {
            // Opening snapshots the colour state into ColorPaletteHolder; closing redraws the
            // palette rows.
            if (visibility == View.VISIBLE) {
                onOpen();
            } else {
                onClose();
            }
        }

        public void onOpen() {
            persistColorState();
        }

        public void onClose() {
            paletteAdapter.refreshItems();
        }

        @Override
        public void onColorSelected(int index) {
            // Re-selecting the current swatch is ignored.
            if (colorPickerUnit.getSelectedIndex() == index) {
                return;
            }
            colorPickerUnit.selectSwatch(index);
        }

        @Override
        public void onSave() {
            final SkuItems.SkuColorItem skuColorItem = skuUnit.getSelectedPalette();
            final SkuItems.SkuItem skuItem = skuUnit.getSelectedPattern();
            final MakeupState editState = createEditState();
            final AbstractMakeupState.ColorUnitsState newData = editState.getData();
            final List<YMKPrimitiveData.MakeupColor> savedColors = newData.getColors();

            BusyIndicatorHandle ticket = EyeShadowPanel.this.showBusyIndicator();

            for (int i = 0; i < savedColors.size(); i++) {
                int slotId = !TextUtils.isEmpty(skuColorItem.getSubPaletteGuid()) ?
                        skuColorItem.getSubPaletteIndices().get(i) : i;
                ColorSelectionCache.getInstance()
                        .addColor(skuColorItem.getSkuGuid(), skuColorItem.getGuid(),
                                slotId, savedColors.get(i));
            }

            Completable task = Completable.defer(new Callable<CompletableSource>() {
                        @Override
                        public CompletableSource call() throws Exception {
                            return saveColorsAsync(savedColors, newData, skuColorItem, skuItem);
                        }
                    })
                    .andThen(Completable.defer(new Callable<CompletableSource>() {
                        @Override
                        public CompletableSource call() throws Exception {
                            return fetchColorsForItem(skuColorItem);
                        }
                    }))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(ticket::close);

            EyeShadowPanel.this.addDisposable(task.subscribe(() -> removeColorsForItem(skuColorItem), ErrorHandler.DEFAULT));
        }

        /**
         * An empty colour list completes at once. Otherwise the picker takes the new colours, they
         * are persisted, and then on the main thread they are saved into the edit state and the
         * holder entry for this palette, pattern and sub-palette is removed.
         */
        private CompletableSource saveColorsAsync(final List<YMKPrimitiveData.MakeupColor> savedColors, final AbstractMakeupState.ColorUnitsState newData, final SkuItems.SkuColorItem skuColorItem, final SkuItems.SkuItem skuItem) throws Exception {
            if (!CollectionUtils.isCollectionEmpty(savedColors)) {
                applyColorPickerState(newData);
                return persistSelectedColors()
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(Completable.fromRunnable(new Runnable() {
                            @Override
                            public void run() {
                                persistColors(savedColors, skuColorItem, skuItem);
                            }
                        }));
            } else {
                return Completable.complete();
            }
        }

        private void persistColors(List<YMKPrimitiveData.MakeupColor> savedColors, SkuItems.SkuColorItem skuColorItem, SkuItems.SkuItem skuItem) {
            setMakeupColors(savedColors);
            ColorPaletteHolder.getInstance()
                    .removePaletteForKey(skuColorItem.getGuid(), skuItem.getGuid(), skuColorItem.getSubPaletteGuid());
        }

        /**
         * Writes every holder palette stored for this palette and sub-palette to PanelDataCenter,
         * keyed by its major and minor ids.
         */
        private static CompletableSource fetchColorsForItem(SkuItems.SkuColorItem skuColorItem) throws Exception {
            return Observable.fromIterable(ColorPaletteHolder.getInstance()
                            .listPalettes(skuColorItem.getGuid(),
                                    skuColorItem.getSubPaletteGuid()))
                    .flatMapCompletable(record -> savePaletteAsync(record));
        }

        private static CompletableSource savePaletteAsync(ColorPaletteHolder.Palette record) throws Exception {
            return PanelDataCenter.updatePaletteColorsAsync(record.getMajorId(), record.getMinorId(), PanelDataCenter.toColorIntegers(record.getColors()));
        }

        /**
         * Runs only from the subscribe's completion action, so the group is dropped only after
         * every upload has succeeded.
         */
        private static void removeColorsForItem(SkuItems.SkuColorItem skuColorItem) throws Exception {
            ColorPaletteHolder.getInstance()
                    .removeGroup(skuColorItem.getGuid(), skuColorItem.getSubPaletteGuid());
        }

        @Override
        public void hideSwatches() {
            final YMKPrimitiveData.Palette item = skuUnit.getSelectedPalette().getData();
            final YMKPrimitiveData.Pattern series = (YMKPrimitiveData.Pattern) skuUnit.getSelectedPattern().getData();

            startActivity(new Intent(getContext(), CameraActivity.class)
                    .putExtra(getResources().getString(R.string.BACK_TARGET_FINISH), true)
                    .putExtra("SkuType", getBeautyMode().getFeatureType().toString())
                    .putExtra("SkuGuid", skuUnit.getSkuMetadata().getGuid())
                    .putExtra("SkuItemGuid", item.getGuid())
                    .putExtra("PatternGuid", series.getGuid())
                    .putExtra("PaletteGuid", item.getGuid())
                    .putExtra("subPalette", skuUnit.getSelectedPalette().getSubPaletteGuid()));
        }

        @Override
        public void showSwatches() {
            compareHandler.show(colorPickerUnit, createEditState());
        }

        @Override
        public void undo() {
            compareHandler.hide(colorPickerUnit);
        }

        /**
         * During style editing the picker's colours and selected index are mirrored into the style
         * unit first. The picker colours then replace the palette's full colour list, or only the
         * sub-palette slots: indices [1, 3] with picker [a, b] put a in slot 1 and b in slot 3.
         * The intensities come from the picker colours, and the result is saved for the look and
         * the beauty mode.
         */
        Completable persistSelectedColors() {
            if (eyeShadowUnit.isEditing()) {
                List<YMKPrimitiveData.MakeupColor> raw = colorPickerUnit.getColors();
                eyeShadowUnit.setSelectedColorIndex(colorPickerUnit.getSelectedIndex());
                eyeShadowUnit.setColors(raw);
            }
            List<YMKPrimitiveData.MakeupColor> changeColors = colorPickerUnit.getColors();
            YMKPrimitiveData.Palette item = skuUnit.getSelectedPalette().getData();
            YMKPrimitiveData.Pattern series = (YMKPrimitiveData.Pattern) skuUnit.getSelectedPattern().getData();
            List<YMKPrimitiveData.MakeupColor> toBeUpdatedColors = PanelDataCenter.getColors(item);

            skuUnit.setSelectedPalette(getCurrentPalette());

            if (!TextUtils.isEmpty(skuUnit.getSelectedPalette().getSubPaletteGuid())) {
                List<Integer> changePos = skuUnit.getSelectedPalette().getSubPaletteIndices();
                for (int i = 0; i < changeColors.size(); i++) {
                    if (i < changePos.size()) {
                        toBeUpdatedColors.set(changePos.get(i), changeColors.get(i));
                    }
                }
                item.setColorIndexes(changePos);
            } else {
                toBeUpdatedColors = changeColors;
            }
            item.setColors(toBeUpdatedColors);

            if (paletteAdapter.isCustomIndex(paletteAdapter.getSelectedPosition()) &&
                    paletteAdapter instanceof EyeShadowPaletteAdapter) {
                ((EyeShadowPaletteAdapter) paletteAdapter).updateSubPaletteColors(toBeUpdatedColors, item.getGuid());
            }

            List<Integer> newSlots = new ArrayList<Integer>();
            for (YMKPrimitiveData.MakeupColor components : changeColors) {
                newSlots.add(components.getIntensity());
            }
            item.setColorIntensities(newSlots);

            return PanelDataCenter.saveMakeupColorsCompletable(skuUnit.getSelectedPalette().getData(), series, getDataEditState().getLookGuid(), getBeautyMode());
        }

        /**
         * Returns a new edit state built from the current one. When the holder has colours for
         * this palette, pattern and sub-palette, each colour unit is rebuilt with those colours
         * and keeps its ids and indices.
         */
        MakeupState createEditState() {
            final YMKPrimitiveData.Palette item = skuUnit.getSelectedPalette().getData();
            final YMKPrimitiveData.Pattern series = (YMKPrimitiveData.Pattern) skuUnit.getSelectedPattern().getData();
            final MakeupState editState = new MakeupState(getDataEditState());

            List<YMKPrimitiveData.MakeupColor> mappedColors = ColorPaletteHolder.getInstance()
                    .getMakeupColorsForKey(item.getGuid(), series.getGuid(), skuUnit.getSelectedPalette().getSubPaletteGuid());
            if (!CollectionUtils.isCollectionEmpty(mappedColors)) {
                AbstractMakeupState.ColorUnitsState newData = editState.getData();
                List<AbstractMakeupState.ColorUnitsState.ColorUnit> newEntries = new ArrayList<AbstractMakeupState.ColorUnitsState.ColorUnit>();
                for (AbstractMakeupState.ColorUnitsState.ColorUnit colorEntry : newData.getColorUnits()) {
                    AbstractMakeupState.ColorUnitsState.ColorUnit newEntry = new AbstractMakeupState.ColorUnitsState.ColorUnit(
                            colorEntry.getPatternId(), colorEntry.getPaletteId(), colorEntry.getColorIndex(), colorEntry.getPatternMaskIndex(), mappedColors);
                    newEntries.add(newEntry);
                }
                newData.setColorUnits(newEntries);
                editState.setData(newData);
            }

            return editState;
        }

        /**
         * Snapshots colours into the holder when the picker opens, and only if no entry exists for
         * this palette, pattern and sub-palette. A holder record for the palette supplies the
         * colours, with intensities from the first unit. Otherwise the first unit's colours are
         * overlaid per unit with cached picks or the unit's own colour. At least one colour unit
         * is needed.
         */
        void persistColorState() {
            MakeupState newState = getDataEditState();
            AbstractMakeupState.ColorUnitsState newData = newState.getData();
            if (newData == null) {
                return;
            }

            if (!ColorPaletteHolder.getInstance()
                    .hasPaletteForKey(newData.getPaletteGuid(), newData.getPatternGuid(), skuUnit.getSelectedPalette().getSubPaletteGuid())) {
                ColorPaletteHolder.Palette record = ColorPaletteHolder.getInstance()
                        .getFirstPalette(newData.getPaletteGuid(), skuUnit.getSelectedPalette().getSubPaletteGuid());
                ImmutableList.Builder<YMKPrimitiveData.MakeupColor> colors = ImmutableList.builder();
                if (record != null) {
                    for (int i = 0; i < record.getColors().size(); i++) {
                        YMKPrimitiveData.MakeupColor newColor = new YMKPrimitiveData.MakeupColor(record.getColors().get(i));
                        newColor.setIntensity(newData.getColorUnits().get(0).getColors().get(i).getIntensity());
                        colors.add(newColor);
                    }
                } else {
                    List<YMKPrimitiveData.MakeupColor> merged = new ArrayList<>(newData.getColorUnits().get(0).getColors());
                    for (AbstractMakeupState.ColorUnitsState.ColorUnit entry : newData.getColorUnits()) {
                        if (ColorSelectionCache.getInstance().hasColor(skuUnit.getSelectedPalette().getSkuGuid(), skuUnit.getSelectedPalette().getGuid(), entry.getColorIndex())) {
                            YMKPrimitiveData.MakeupColor cached = ColorSelectionCache.getInstance().getColor(skuUnit.getSelectedPalette().getSkuGuid(), skuUnit.getSelectedPalette().getGuid(), entry.getColorIndex());
                            if (cached != null) {
                                YMKPrimitiveData.MakeupColor color = new YMKPrimitiveData.MakeupColor(cached);
                                color.setIntensity(entry.getColors().get(entry.getColorIndex()).getIntensity());
                                merged.set(entry.getColorIndex(), color);
                            } else {
                                merged.set(entry.getColorIndex(), entry.getColors().get(entry.getColorIndex()));
                            }
                        } else {
                            merged.set(entry.getColorIndex(), entry.getColors().get(entry.getColorIndex()));
                        }
                    }
                    colors.addAll(merged);
                }

                ColorPaletteHolder.Palette cd = new ColorPaletteHolder.Palette.PaletteBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setMajorId(newData.getPaletteGuid())
                        .setMinorId(newData.getPatternGuid())
                        .setName(skuUnit.getSelectedPalette().getSubPaletteGuid())
                        .setColors(colors.build())
                        .build();
                ColorPaletteHolder.getInstance().savePalette(cd);
            }
        }
    }

    /**
     * colorCount selects the palettes that are loaded and maps palettes back to a category;
     * imagePath, textRes and eventName are used by the category strip and event logging.
     */
    enum PaletteCategory {
        UNDEFINED(-1, "", 0, ""),
        FAVORITE(0, SkuTemplateUtils.toSkuAssetUrl("img_favorite_color.png"),
                R.string.eye_shadow_category_favorite,
                "Eyeshadow_favorite_color"),
        COLOR_5(5, SkuTemplateUtils.toSkuAssetUrl("img_5color.png"),
                R.string.eye_shadow_category_5_colors,
                "Eyeshadow_5color"),
        COLOR_4(4, SkuTemplateUtils.toSkuAssetUrl("img_4color.png"),
                R.string.eye_shadow_category_4_colors,
                "Eyeshadow_4color"),
        COLOR_3(3, SkuTemplateUtils.toSkuAssetUrl("img_3color.png"),
                R.string.eye_shadow_category_3_colors,
                "Eyeshadow_3color"),
        COLOR_2(2, SkuTemplateUtils.toSkuAssetUrl("img_2color.png"),
                R.string.eye_shadow_category_2_colors,
                "Eyeshadow_2color"),
        COLOR_1(1, SkuTemplateUtils.toSkuAssetUrl("img_1color.png"),
                R.string.eye_shadow_category_1_colors,
                "Eyeshadow_1color");

        /**
         * Resolves to the first constant with 3 colours, COLOR_3; findDefault throws if there is
         * none, so at least one 3-colour constant must exist.
         */
        static final PaletteCategory DEFAULT = findDefault();
        public final int colorCount;
        public final String imagePath;
        public final int textRes;
        public final String eventName;

        private static PaletteCategory findDefault() {
            for (PaletteCategory category : values()) {
                if (category.colorCount == 3) {
                    return category;
                }
            }
            throw new AssertionError();
        }

        PaletteCategory(int colorCount, String imagePath, int textRes, String eventName) {
            this.colorCount = colorCount;
            this.imagePath = imagePath;
            this.textRes = textRes;
            this.eventName = eventName;
        }

        /**
         * Example: 4 gives COLOR_4 and 0 gives FAVORITE, while a count with no matching constant,
         * such as 7, gives UNDEFINED.
         */
        public static PaletteCategory fromColorCount(int colorCount) {
            for (PaletteCategory category : values()) {
                if (category.colorCount == colorCount) {
                    return category;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * The camera eye shadow panel's palette rows, built on the worker from its palette holders: the
     * holders as they are (each row reads its colours when it is bound; the channel is the one they
     * were read from).
     */
    public static Single<List> buildPaletteItems(List palettes, ChannelUnit.ChannelId channelId) {
        return Single.just(palettes);
    }
}
