/*
 * Runs an eye-color editing panel. A pattern is picked in one grid and a palette in another, two
 * seek bars set intensity and size, and a color picker can override the palette colors. Each
 * choice is saved into the shared EditState entry and rendered through applyBeautifier and the
 * Stylist. Loading goes through buildPreviewChain: sku items and pattern colors load on an io
 * thread, then on the main thread the controller's pattern is selected and either applied or used
 * only to refresh palettes. onActivityCreated must build the seek bars and sku controller before
 * initColorPicker binds them, and applyTemplate creates the grids and adapters that the selection
 * methods use. Template loads, sku changes and session reloads each end by rebinding sku items and
 * updating tab visibility.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyecolor;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.FacialHairEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditState;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.TemplateRequest;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.unit.BusyIndicatorSetting;
import com.torletro.youcammakeup.unit.FeatureTabUnit;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.torletro.youcammakeup.widgetpool.panel.BasePanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerContract;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerRecord;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.CustomColorStore;
import com.pf.common.debug.NotAnError;
import com.pf.common.rx.RxErrorHandler;
import com.pf.common.rx.RxErrorLogger;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyecolor.EyeColorPatternAdapter;

public final class EyeColorPanel extends BasePanel {
    /**
     * Both grids and both adapters stay null until applyTemplateAsync runs setupPatternGrid and
     * setupPaletteGrid. Of the code here, only the tab callbacks null-check the grids.
     */
    @Nullable
    private RecyclerView patternGrid;
    @Nullable
    private RecyclerView colorGrid;
    /**
     * Created in initColorPicker during onActivityCreated. applyBeautifier and
     * applyColorPickerState dereference it without a check.
     */
    @Nullable
    private ColorPickerUnit colorPicker;
    @Nullable
    private TabHolder tabUnit;
    /**
     * Registered as seek bar slot 0. It drives the color intensity stored in the entry.
     */
    @Nullable
    private SeekBarUnit paletteSeekBar;
    /**
     * Registered as seek bar slot 1. It drives the pattern size stored in the entry.
     */
    @Nullable
    private SeekBarUnit patternSeekBar;
    /**
     * Wraps the pattern adapter for download and barrier handling. It must exist before
     * setupPatternGrid calls wrap on it.
     */
    @Nullable
    private SkuUnit skuUnit;
    @Nullable
    private EyeColorPatternAdapter patternAdapter;
    @Nullable
    private EyeColorPaletteAdapter paletteAdapter;
    /**
     * Holds the selected pattern and palette and loads sku items. skuPanelListener reads this
     * field at call time, so it always returns the current instance.
     */
    @Nullable
    SkuItems skuController;
    @Nullable
    private ViewFlipper categoryFlipper;
    /**
     * Set only when the template source is a downloaded UseTemplate. updatePreview uses it once to
     * keep the template's palette instead of the pattern's default palette, then clears it.
     */
    private boolean fromTemplate;

    /**
     * Returned by getSkuListener. It sends an eye-color feature event and exposes the current
     * skuController.
     */
    @NonNull
    private final SkuPanel.SkuEventListener skuPanelListener = new PanelListener() {
        @Override
        public void sendFeatureEvent() {
            new FacialHairEvent(YMKFeatures.EventFeature.EyeColor).send();
        }

        @Override
        public SkuItems getSkuItems() {
            return skuController;
        }
    };

    /**
     * Builds the picker, whose callbacks keep the picker colors, the selected palette item, the
     * edit entry and the custom color store in step. It then binds both seek bars. If an entry
     * already exists, its colors are loaded into the picker.
     */
    private void initColorPicker() {
        // One handler is shared by onCompareStart and onCompareEnd, so stopCompare acts on the
        // handler that started the comparison.
        final ColorPickerUnit.CompareHandler compareHandler = new ColorPickerUnit.CompareHandler(this);
        colorPicker = ColorPickerUnit.create(this, new ColorPickerContract.ColorPickerListener() {
            @Override
            public void onColorsChanged(@NonNull List<YMKPrimitiveData.Color> list) {
                // A color edit renders with pre-process reset and auto enhance on, the same path a
                // released seek bar takes.
                applyBeautifier(true, true);
            }

            @Override
            public Completable onApply() {
                // Records the apply for the entry's sku and pattern before the picked colors are
                // pushed into the adapters and the stored custom palette.
                ColorPickerRecord.getInstance().markApplied(getOrCreateEntry().getSku().getGuid(), getOrCreateEntry().getPatternGuid());
                return applyPickedColors();
            }

            @Override
            public void onSave() {
                saveCustomColors();
            }

            @Override
            public void onRefresh() {
                patternAdapter.refresh();
            }

            @Override
            public void onReset() {
                // buildPreviewState prefers stored custom colors for the selected palette and
                // pattern over the current entry colors. The reset stops early only when the
                // resulting list is empty.
                EditState.Entry e = buildPreviewState().getEntry();
                final List<YMKPrimitiveData.Color> list = e.getColors();
                if (CollectionUtils.isCollectionEmpty(list)) {
                    return;
                }
                ((YMKPrimitiveData.Palette) ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getPalette()).setColors(list);
                EyeColorPanel.this.getOrCreateEntry().setColors(list);
                EyeColorPanel.this.getEditState().setEntry(e);
                EyeColorPanel.this.applyColorPickerState(e);
                // doFinally closes the busy indicator on both success and error paths of the save.
                final BusyIndicatorHandle e2 = EyeColorPanel.this.showBusyIndicator();
                ColorPickerRecord.getInstance().markReset(e.getSku().getGuid(), e.getPatternGuid());

                // Observed on the main thread because the success path re-renders through
                // onColorsChanged.
                EyeColorPanel.this.addDisposable(applyPickedColors().observeOn(AndroidSchedulers.mainThread()).doFinally(() -> e2.close()).subscribe(() -> notifyColorsChanged(list), error -> logResetError(error)));
            }

            private void logResetError(@NonNull Throwable e) throws Exception {
                Log.e("EyeColorPanel", "[onReset] failed.", e);
            }

            // Success path of the reset chain. It renders once more with the restored list.
            private void notifyColorsChanged(@NonNull List<YMKPrimitiveData.Color> list) throws Exception {
                onColorsChanged(list);
            }

            @Override
            public void onLiveCamera() {
                // Reads the selected item of both adapters, so both need a selection when the
                // camera is opened.
                YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getPalette();
                YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) ((EyeColorPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getSkuItem().getPattern();
                EyeColorPanel.this.startActivity(new Intent(EyeColorPanel.this.getContext(), CameraActivity.class)
                        .putExtra(EyeColorPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true)
                        .putExtra("SkuType", EyeColorPanel.this.getBeautyMode().getFeatureType().toString())
                        .putExtra("SkuGuid", skuController.getSkuMetadata().getGuid())
                        .putExtra("SkuItemGuid", pattern.getGuid())
                        .putExtra("PatternGuid", pattern.getGuid())
                        .putExtra("PaletteGuid", palette.getGuid()));
            }

            @Override
            public void onCompareStart() {
                compareHandler.startCompare(colorPicker, buildPreviewState());
            }

            @Override
            public void onCompareEnd() {
                compareHandler.stopCompare(colorPicker);
            }

            @NonNull
            Completable applyPickedColors() {
                paletteSeekBar.setProgress(((YMKPrimitiveData.Color) colorPicker.getColors().get(0)).getIntensity());
                // A cell is refreshed only at a valid position, so a cleared selection skips the
                // refresh instead of touching a bad index.
                if (paletteAdapter.isValidPosition(paletteAdapter.getSelectedPosition())) {
                    ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).setColors(colorPicker.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }
                if (patternAdapter.isValidPosition(patternAdapter.getSelectedPosition())) {
                    patternAdapter.refreshItem(patternAdapter.getSelectedPosition());
                }
                return PanelDataCenter.saveCustomPalette((YMKPrimitiveData.Palette) ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getPalette(),
                        PanelDataCenter.getPatternInfo(EyeColorPanel.this.getOrCreateEntry().getPatternGuid()),
                        getEditState().getSettings(),
                        EyeColorPanel.this.getBeautyMode());
            }

            @NonNull
            EditState buildPreviewState() {
                final YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette) ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem().getPalette();
                final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern) ((EyeColorPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getSkuItem().getPattern();
                final EditState templateStates = new EditState(getEditState());
                List<YMKPrimitiveData.Color> eyeColor = CustomColorStore.getInstance().getColors(palette.getGuid(), pattern.getGuid());
                if (!CollectionUtils.isCollectionEmpty(eyeColor)) {
                    EditState.Entry data = templateStates.getEntry();
                    data.setColors(eyeColor);
                    data.setColorIntensity(eyeColor.get(0).getIntensity());
                    templateStates.setEntry(data);
                }
                return templateStates;
            }

            void saveCustomColors() {
                // Stores the entry colors once per palette and pattern pair. An existing record
                // for the pair is left untouched.
                final EditState.Entry data = getEditState().getEntry();
                if (data == null) {
                    return;
                }
                if (!CustomColorStore.getInstance().contains(data.getPaletteGuid(), data.getPatternGuid())) {
                    List<YMKPrimitiveData.Color> eyeColors = data.getColors();
                    // Every color gets the entry intensity truncated to int (62.7 becomes 62), so
                    // the record carries one uniform intensity.
                    for (YMKPrimitiveData.Color model : eyeColors) {
                        model.setIntensity((int) data.getColorIntensity());
                    }
                    CustomColorStore.Record request = new CustomColorStore.Record.Builder()
                            .setBeautyMode(getBeautyMode())
                            .setPaletteGuid(data.getPaletteGuid())
                            .setPatternGuid(data.getPatternGuid())
                            .setColors(eyeColors).build();
                    CustomColorStore.getInstance().save(request);
                }
            }
        });
        colorPicker.bindSeekBars(paletteSeekBar, patternSeekBar);
        // getOrCreateEntry is not used here, so no default entry is created just to fill the
        // picker.
        if (getEditState().getEntry() != null) {
            applyColorPickerState(getEditState().getEntry());
        }
    }

    /**
     * Custom colors are enabled only when the given entry has colors. Before those colors are
     * loaded, each non-null color of the live entry is stamped with the live intensity. An empty
     * or null color list turns custom colors off.
     */
    private void applyColorPickerState(@NonNull EditState.Entry data) {
        if (!CollectionUtils.isCollectionEmpty(data.getColors())) {
            for (YMKPrimitiveData.Color item : getOrCreateEntry().getColors()) {
                if (item == null) {
                    continue;
                }
                item.setIntensity((int) getOrCreateEntry().getColorIntensity());
            }
            colorPicker.setColors(data.getColors());
            colorPicker.setCustomColorEnabled(true);
        }
        else {
            colorPicker.setCustomColorEnabled(false);
        }
    }

    @NonNull
    @Override
    public BeautyMode getBeautyMode() {
        // Fixed mode. It also supplies the feature type sent to the camera and the mode saved with
        // custom colors.
        return BeautyMode.EYE_CONTACT;
    }

    @NonNull
    @Override
    protected Completable applyTemplate(@NonNull final TemplateRequest template) {
        // The Boolean emitted by loadSku becomes the reset flag of the preview chain, which
        // decides whether the pattern selection is re-applied and rendered.
        return loadSku(skuController).flatMapCompletable(b -> applyTemplateAsync(template, b));
    }

    private CompletableSource applyTemplateAsync(@NonNull final TemplateRequest template, final Boolean b) throws Exception {
        // Only a downloaded template sets the flag, so only such templates keep their own palette
        // in updatePreview.
        fromTemplate = template.getSource() instanceof DownloadUseUtils.UseTemplate;
        colorPicker.setSkuGuid(skuController.getSkuMetadata().getGuid());
        // Existing bars are kept, so the bars already bound to the picker and the sku controller
        // are not replaced.
        if (patternSeekBar == null || paletteSeekBar == null) {
            setupSeekBars();
        }
        // The pattern grid is set up first because it needs skuUnit. Each template replaces both
        // adapters and their click listeners.
        setupPatternGrid();
        setupPaletteGrid();
        // The preview chain is returned to the caller. Seek bars, sku items and tab visibility
        // are refreshed only when it completes.
        return buildPreviewChain(b.booleanValue()).andThen(Completable.fromAction(this::onTemplateReady));
    }

    private void onTemplateReady() throws Exception {
        // Bars are set from the entry, then sku items are bound, then tabs follow the sku's
        // validity.
        syncSeekBarsFromData();
        bindSkuItems(skuController);
        updateTabVisibility();
    }

    private void syncSeekBarsFromData(){
        // Pushes entry intensity and size to the bars, truncated to int. If no entry exists, a
        // default one is created with intensity 40 and size 0.
        final EditState.Entry data = getOrCreateEntry();
        int paletteProgress = (int) data.getColorIntensity();
        int patternProgress = (int) data.getSize();
        patternSeekBar.setProgress(patternProgress);
        paletteSeekBar.setProgress(paletteProgress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies the grids, the category flipper and the tab container that are
        // looked up later.
        return inflater.inflate( R.layout.panel_eyecolor, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Units use getView(), which is available here because onCreateView has already returned
        // the panel layout.
        super.onActivityCreated(savedInstanceState);
        setupSkuUnits();
        initColorPicker();
    }

    /**
     * The order matters. The seek bars must exist before setupSkuController registers them, and
     * the controller must exist before SkuUnit reads its config.
     */
    private void setupSkuUnits() {
        setupSeekBars();
        setupSkuController();
        setupTabs();
        skuUnit = new SkuUnit(skuController.getConfig()) {
            @Override
            protected void onItemDownloaded(boolean isResource, @NonNull String id) {
                // Only a finished resource download re-applies the selected pattern, reloading its
                // palettes and rendering. Errors go to RxErrorHandler.
                if (isResource) {
                    applyPatternSelection((ContourTypes.SkuItemData) patternAdapter.getSelectedItem()).subscribe(RxErrorHandler.create());
                }
            }
        };
    }

    private void setupSeekBars() {
        // Both bars ignore programmatic changes. On a user change they save the value and render.
        // The cacheable high-precision task is used only once tracking ends, because tracking
        // passes false for auto enhance.
        patternSeekBar = new SeekBarUnit.SecondSeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("EyeColorPanel", "[onProgressChanged] pattern progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (!fromUser) {
                    return;
                }
                YMKApplyBaseEvent.onUserApply();
                savePatternSize(progress);
                applyBeautifier(false, !isTracking);
            }
        };
        patternSeekBar.setBusyIndicator(BusyIndicatorSetting.with(this).setText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        patternSeekBar.setLabel(R.string.beautifier_size);
        paletteSeekBar = new SeekBarUnit.FirstSeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("EyeColorPanel", "[onProgressChanged] palette progress:" + progress + " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (!fromUser) {
                    return;
                }
                YMKApplyBaseEvent.onUserApply();
                savePaletteIntensity(progress);
                applyBeautifier(false, !isTracking);
            }
        };
        paletteSeekBar.setBusyIndicator(BusyIndicatorSetting.with(this).setText(BusyIndicatorDialog.Text.PROCESSING.stringResId).build());
        paletteSeekBar.setLabel(R.string.beautifier_color);
    }

    private void setupTabs() {
        // Tab ids are used directly as ViewFlipper child indexes.
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);
        tabUnit = new TabHolder(getView()) {

            @Override
            void onTabSelected(View v, int id, boolean isResource) {
                categoryFlipper.setDisplayedChild(id);
                if (colorGrid != null) {
                    RecyclerScrollUtils.scrollToPosition(colorGrid, ((AdapterTypes) colorGrid.getAdapter()).getSelectedPosition());
                }
            }

            @Override
            void onTabReselected(View v, int id, boolean isResource) {
                categoryFlipper.setDisplayedChild(id);
                if (patternGrid != null) {
                    RecyclerScrollUtils.scrollToPosition(patternGrid, ((AdapterTypes) patternGrid.getAdapter()).getSelectedPosition());
                }
            }
        };
        tabUnit.initTabs();
        // Starts on the tab owned by tabSelectListener, the FirstTab whose clicks call
        // onTabReselected.
        tabUnit.selectTab(tabUnit.tabSelectListener);
    }

    private void updateTabVisibility(){
        // Tabs are hidden without a valid sku. When the sku is valid they are shown and the first
        // tab is reselected.
        tabUnit.setTabVisibility(skuController.hasValidSku() ? View.VISIBLE : View.GONE);
        if (skuController.hasValidSku()){
            tabUnit.selectTab(tabUnit.tabSelectListener);
        }
    }

    private void setupSkuController() {
        // The palette bar goes to slot 0 and the pattern bar to slot 1. Items count as enabled
        // unless the selected pattern is the NONE sentinel.
        skuController = new SkuItems.Builder(EyeColorPanel.this)
                .setOnSkuChangedListener((items, metadata, success) -> onSkuChanged(items, metadata, success))
                .setSeekBar(0, paletteSeekBar)
                .setSeekBar(1, patternSeekBar)
                .setEnabledCondition(()-> isSkuEnabled())
                .applyDefaults()
                .build();
    }

    private void onSkuChanged(SkuItems items, SkuMetadata metadata, boolean success) {
        // A new sku rebinds items, resets the tabs and flipper to the first view, points the
        // picker at the new sku guid and runs the preview chain with reset, so its pattern
        // selection is applied and rendered.
        bindSkuItems(items);
        tabUnit.selectTab(tabUnit.tabSelectListener);
        updateTabVisibility();
        categoryFlipper.setDisplayedChild(0);
        colorPicker.setSkuGuid(metadata.getGuid());
        buildPreviewChain(true).subscribe(RxErrorHandler.create());
    }

    private boolean isSkuEnabled() {
        // Reference comparison against the SkuItem.NONE sentinel.
        return skuController.getSelectedPattern() != SkuItems.SkuItem.NONE;
    }

    private void setupPaletteGrid() {
        colorGrid = (RecyclerView) findView(R.id.colorGridView);
        // No item animator, so selection changes redraw without animation.
        colorGrid.setItemAnimator(null);
        paletteAdapter = new EyeColorPaletteAdapter(getActivity());
        colorGrid.setAdapter(paletteAdapter);
        setupPaletteListener();
    }

    private void setupPatternGrid() {
        patternGrid = (RecyclerView) findView(R.id.patternGridView);
        patternAdapter = new EyeColorPatternAdapter(this, patternGrid);
        patternGrid.setAdapter(skuUnit.wrap(patternAdapter));
        setupPatternListener();
        // The barrier-wrapped adapter is the one the grid keeps. Barrier callbacks go back to the
        // panel, which shows the barrier anchored on patternGrid.
        patternGrid.setAdapter(skuUnit.wrapWithBarrier(patternAdapter, new SkuUnit.Callbacks() {
            @Override
            public boolean canShowBarrier() {
                return EyeColorPanel.this.canShowBarrier();
            }

            @Override
            public void showBarrier(@NonNull BarrierView.Params data) {
                EyeColorPanel.this.showBarrier(patternGrid, data);
            }

            @Override
            public void hideBarrier() {
                EyeColorPanel.this.hideBarrier();
            }
        }));
    }

    private void setupPaletteListener() {
        AdapterTypes.Listener listener = (adapterItem) -> onPaletteItemClicked(adapterItem);
        paletteAdapter.setViewTypeClickListener(EyeColorPaletteAdapter.ViewType.COLOR.ordinal(), listener);
    }

    /**
     * A click on the already selected palette is consumed with no work. Otherwise the palette
     * becomes the controller's selection, and the whole selection is saved and rendered. Every
     * path returns true, marking the click handled.
     */
    private boolean onPaletteItemClicked(@NonNull AdapterTypes.AdapterItemHolder adapterItem) {
        int newClickPosition = adapterItem.getItemPosition();
        if (newClickPosition == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        YMKApplyBaseEvent.onUserApply();
        paletteAdapter.select(newClickPosition);

        final EyeColorPaletteAdapter.PaletteItem tuple = (EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        skuController.setSelectedPalette(tuple.getSkuColorItem());

        // An empty selected pattern guid forces the adapter's default pattern. Choosing a palette
        // while such a pattern is selected therefore also selects the default pattern, so
        // applyCurrentSelection has a pattern to save.
        if (isEmptyString(patternAdapter.getSelectedGuid())) {
            patternAdapter.select(patternAdapter.getDefaultPosition());
            skuController.setSelectedPattern(((EyeColorPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getSkuItem());
        }
        applyCurrentSelection();
        return true;
    }

    private void setupPatternListener() {
        AdapterTypes.Listener listener = (adapterItem) -> onPatternItemClicked(adapterItem);
        patternAdapter.setItemClickListener(listener);
    }

    /**
     * A same-position click is ignored. A new pattern is selected and applied asynchronously,
     * reloading its palettes before saving and rendering.
     */
    private boolean onPatternItemClicked(@NonNull AdapterTypes.AdapterItemHolder adapterItem) {
        final int newClickPosition = adapterItem.getItemPosition();
        if (newClickPosition == patternAdapter.getSelectedPosition()) {
            return true;
        }
        YMKApplyBaseEvent.onUserApply();
        patternAdapter.select(newClickPosition);
        applyPatternSelection((ContourTypes.SkuItemData) patternAdapter.getSelectedItem()).subscribe(RxErrorHandler.create());
        return true;
    }

    /**
     * Loads sku items and pattern colors on the io scheduler, then switches to the main thread.
     * There the controller's pattern is mirrored into the grid. With reset and a pattern
     * selection, that pattern is applied and rendered. Otherwise palettes only refresh from
     * defaults, with nothing saved or rendered.
     */
    private Completable buildPreviewChain(final boolean reset) {
        return Single.fromCallable(this::loadSkuItems)
                .flatMap((List<SkuItems.SkuItem> items) -> loadPatternColors(items))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(items -> applyPreviewResult(reset, items));
    }

    private List<SkuItems.SkuItem> loadSkuItems() throws Exception {
        return skuController.loadItems();
    }

    private SingleSource<List<SkuItems.SkuColorItem>> loadPatternColors(@NonNull List<SkuItems.SkuItem> skuItems) throws Exception {
        return patternAdapter.loadItems(skuItems);
    }

    private CompletableSource applyPreviewResult(boolean reset,
                                    @NonNull final List<SkuItems.SkuColorItem> combinedAndFiltered) throws Exception {
        // The controller's selected pattern is mirrored into the pattern grid before the choice
        // between applying and refreshing.
        selectPattern((YMKPrimitiveData.Pattern) skuController.getSelectedPattern().getPattern());
        if (reset && patternAdapter.hasSelection()) {
            return applyPatternSelection((ContourTypes.SkuItemData) patternAdapter.getSelectedItem());
        }
        else {
            return updatePreviewFromDefaults();
        }
    }

    /**
     * Fetches palettes for the current pattern position and installs them, restoring the
     * controller's palette selection. There is no scheduler switch, so it runs on the subscribing
     * thread, and it neither saves nor renders.
     */
    private Completable updatePreviewFromDefaults() {
        return Single.fromCallable(this::fetchPreviewItems)
                .flatMapCompletable(results -> updatePaletteAsync(results));
    }

    private CompletableSource updatePaletteAsync(@NonNull final List<SkuItems.SkuColorItem> items) throws Exception {
        return Completable.fromRunnable((Runnable) () -> refreshPalette(items));
    }

    private void refreshPalette(@NonNull List<SkuItems.SkuColorItem> previewItems) {
        paletteAdapter.setItems(previewItems);
        // The selection is restored by item through indexOfItem, not by guid.
        selectPalette(skuController.getSelectedPalette());
    }

    /**
     * Selects the grid item with the pattern's guid, falls back to index 0 when the guid is
     * absent, and does nothing on an empty grid. For example, an unknown guid in a five-item grid
     * selects and scrolls to item 0.
     */
    private void selectPattern(@NonNull YMKPrimitiveData.Pattern item) {
        int index = patternAdapter.indexOfGuid(item.getGuid());
        if (index == -1) {
            if (patternAdapter.getDataCount() == 0) {
                return;
            }
            index = 0;
        }
        patternAdapter.select(index);
        RecyclerScrollUtils.scrollToPosition(patternGrid, index);
    }

    private void selectPalette(@NonNull SkuItems.SkuColorItem item) {
        // Clears the palette selection while the selected pattern has an empty guid, or when the
        // item is not in the palette list. Otherwise it selects the item and scrolls to it.
        if (patternAdapter.hasSelection() && isEmptyString(patternAdapter.getSelectedGuid())) {
            paletteAdapter.clearSelection();
        }else {
            int index = paletteAdapter.indexOfItem(item);
            if (index == -1) {
                paletteAdapter.clearSelection();
            }else {
                paletteAdapter.select(index);
                RecyclerScrollUtils.scrollToPosition(colorGrid, index);
            }
        }
    }

    @NonNull
    private List<SkuItems.SkuColorItem> fetchPreviewItems() {
        if (hasPatternSelection()) {
            return patternAdapter.getPalettesFor(skuController);
        }
        else {
            return skuController.getPalettes();
        }
    }

    private boolean hasPatternSelection() {
        // True only at positions the adapter marks as special, not for every selected pattern.
        return patternAdapter.isSpecialItem(patternAdapter.getSelectedPosition());
    }

    /**
     * Updates the controller synchronously on the caller's thread. Palettes then load on io, and
     * updatePreview finishes on the main thread with the captured item.
     */
    private Completable applyPatternSelection(@NonNull final ContourTypes.SkuItemData tuple) {
        skuController.setSelectedPattern(tuple.getSkuItem());
        skuController.setPatternSelected(true);
        final SkuItems.SkuItem newSkuController = tuple.getSkuItem();
        return Single.fromCallable(this::fetchPreviewItems)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(items -> updatePreview(newSkuController, items));
    }

    /**
     * Replaces the palette list, then picks a palette. A pattern with an empty guid clears the
     * palette to NONE. Otherwise the choice falls through the template palette, the pattern's
     * default palette, the controller's current palette and finally the first color cell. Every
     * path except the no-color-cell return ends in applyCurrentSelection.
     */
    private CompletableSource updatePreview(@NonNull final SkuItems.SkuItem newSkuController,
                               @Nullable final List<SkuItems.SkuColorItem> combinedAndFiltered) throws Exception {
        paletteAdapter.setItems(combinedAndFiltered);

        if (isEmptyString(newSkuController.getGuid())) {
            paletteAdapter.clearSelection();
            skuController.setSelectedPalette(SkuItems.SkuColorItem.NONE);
            paletteAdapter.clearSelection();
        } else {
            int paletteIndex;
            if (newSkuController.isColorSupported()) {
                // The template palette wins only while fromTemplate is set and its guid is among
                // the sku's palettes. A downloaded template with palette P selects P once, and
                // later pattern changes use the pattern's default palette.
                if (fromTemplate && hasPalette(skuController.getSelectedPalette().getGuid())) {
                    fromTemplate = false;
                    paletteIndex = paletteAdapter.indexOfGuid(skuController.getSelectedPalette().getGuid());
                } else {
                    paletteIndex = paletteAdapter.indexOfGuid(PanelDataCenter.getDefaultPaletteGuid(newSkuController.getGuid()));
                }
            } else {
                // A pattern without color support skips the default lookup and falls back to the
                // controller's current palette.
                paletteIndex = -1;
            }
            if (paletteIndex == -1) {
                paletteIndex = paletteAdapter.indexOfGuid(skuController.getSelectedPalette().getGuid());
            }
            // A still-negative index means the wanted palette is not in the new list, so the first
            // COLOR cell is used instead.
            if (paletteIndex < 0) {
                paletteAdapter.clearSelection();
                Log.e("EyeColorPanel", "updatePreviewForPalettesAndPattern::index couldn't be invalid");
                paletteIndex = findFirstColorIndex();
                if (paletteIndex == -1) {
                    Log.report("EyeColorPanel", "is there no palette in adapter?", new NotAnError());
                    // With no COLOR cell at all, the method completes without selecting, saving or
                    // rendering.
                    return Completable.complete();
                }
            }
            paletteAdapter.select(paletteIndex);
            final SkuItems.SkuColorItem paletteItem = ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem();
            skuController.setSelectedPalette(paletteItem);
            selectPalette(paletteItem);
        }
        applyCurrentSelection();

        return Completable.complete();
    }

    /**
     * Linear scan over data positions that returns the first COLOR cell. With view types [other,
     * COLOR] it returns 1, and with no COLOR cell it returns -1.
     */
    private int findFirstColorIndex(){
        for (int index = 0; index < paletteAdapter.getDataCount(); index++) {
            if (paletteAdapter.getItemViewType(index) == EyeColorPaletteAdapter.ViewType.COLOR.ordinal()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Checks against every palette of the sku, not against the possibly filtered list now in the
     * adapter.
     */
    private boolean hasPalette(@NonNull String guid){
        for (SkuItems.SkuColorItem item : skuController.getPalettes()) {
            if (guid.equals(item.getGuid())) {
                return true;
            }
        }
        return false;
    }

    private void syncPaletteSeekBar() {
        // Uses the entry intensity when the sku is valid and 40 otherwise, then lets the
        // controller query map the value before setting the bar. An entry intensity of 55.9
        // queries 55.
        final int progress = skuController.hasValidSku() ? (int) getOrCreateEntry().getColorIntensity() : 40;
        final SkuItems.Query query = new SkuItems.Query.Builder().setColorIntensity(progress).build();
        final int newColor = skuController.query(query).getColorIntensity();
        paletteSeekBar.setProgress(newColor);
    }

    private void syncPatternSeekBar() {
        // Same as the palette bar, but for size, with 0 when the sku is invalid.
        final int progress = skuController.hasValidSku() ? (int) getOrCreateEntry().getSize() : 0;
        final SkuItems.Query query = new SkuItems.Query.Builder().setSize(progress).build();
        final int newDegree = skuController.query(query).getSize();
        patternSeekBar.setProgress(newDegree);
    }

    @NonNull
    private EditState.Entry getOrCreateEntry() {
        EditState templateStates = getEditState();
        EditState.Entry data = templateStates.getEntry();
        if (data == null) {
            templateStates.setEntry(
                    new EditState.Entry(skuController.getSkuMetadata(), "", "", Collections.<YMKPrimitiveData.Color>emptyList(), 40, 0));
            data = templateStates.getEntry();
        }
        return data;
    }

    /**
     * The new guid must be non-null, because equals is called on it. A changed guid replaces the
     * whole entry, keeping palette, colors, intensity and size. At a special pattern position the
     * stored sku is PanelKernel.EMPTY instead of the item's sku.
     */
    private SavingResult savePatternSelection(@NonNull final SkuItems.SkuItem newSkuController) {
        EditState.Entry data = getOrCreateEntry();
        String oldGuid = data.getPatternGuid();
        if (newSkuController.getGuid().equals(oldGuid)) {
            return SavingResult.UNCHANGED;
        }
        EditState.Entry newData = new EditState.Entry(hasPatternSelection() ? PanelKernel.EMPTY : newSkuController.getSku(), newSkuController.getGuid(), data.getPaletteGuid(), data.getColors(), data.getColorIntensity(), data.getSize());
        getEditState().setEntry(newData);
        return SavingResult.MODIFIED;
    }

    /**
     * Unlike the pattern save, this mutates the existing entry in place and replaces its colors
     * with the palette's own colors.
     */
    private SavingResult savePaletteSelection(@NonNull final SkuItems.SkuColorItem item) {
        EditState.Entry data = getOrCreateEntry();
        String oldGuid = data.getPaletteGuid();
        if (item.getGuid().equals(oldGuid)) {
            return SavingResult.UNCHANGED;
        }
        data.setPaletteGuid(item.getGuid());
        data.setColors(PanelDataCenter.getPaletteColors((YMKPrimitiveData.Palette) item.getPrimitive()));
        return SavingResult.MODIFIED;
    }

    private SavingResult savePaletteIntensity(int degree) {
        EditState.Entry data = getOrCreateEntry();
        // The int is widened to float before comparing, so a bar value of 40 against a stored 40.0
        // reports UNCHANGED.
        float newDegree = degree;
        if (newDegree == data.getColorIntensity()) {
            return SavingResult.UNCHANGED;
        }
        data.setColorIntensity(newDegree);
        return SavingResult.MODIFIED;
    }

    private SavingResult savePatternSize(int amount) {
        EditState.Entry data = getOrCreateEntry();
        // Same widening comparison as intensity. 0 against a stored 0.0 is UNCHANGED.
        float newAmount = amount;
        if (newAmount == data.getSize()) {
            return SavingResult.UNCHANGED;
        }
        data.setSize(newAmount);
        return SavingResult.MODIFIED;
    }

    /**
     * Resets the Stylist and resyncs both bars. It then saves pattern, palette, intensity and size
     * into the entry from the adapters and bars. The pattern save happens first, so an empty
     * palette list returns after that save but before any palette save or render.
     */
    private void applyCurrentSelection() {
        Stylist.getInstance().reset();
        // The bars are synced before their progress is read back at the end, so the saved
        // intensity and size are the values the controller query produced.
        syncPatternSeekBar();
        syncPaletteSeekBar();

        final SkuItems.SkuItem patternController;
        boolean needBeautify = false;
        if (patternAdapter.hasSelection()) {
            patternController = ((EyeColorPatternAdapter.PatternItem) patternAdapter.getSelectedItem()).getSkuItem();
            final SavingResult result = savePatternSelection(patternController);
            needBeautify |= result.isSuccess;
            Log.info("EyeColorPanel", "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + result.name());
        } else {
            patternController = null;
        }

        final SkuItems.SkuColorItem paletteController;
        if (paletteAdapter.hasSelection()) {
            paletteController = ((EyeColorPaletteAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuColorItem();
        } else if (paletteAdapter.getDataCount() > 0) {
            Log.info("EyeColorPanel", "applyWhenPatternOrPaletteChanged::None pattern with fake palette");
            paletteController = skuController.getSelectedPalette();
        } else {
            Log.e("EyeColorPanel", "applyWhenPatternOrPaletteChanged::palette list couldn't be empty");
            return;
        }
        final SavingResult paletteSavingResult = savePaletteSelection(paletteController);
        needBeautify |= paletteSavingResult.isSuccess;
        Log.info("EyeColorPanel", "applyWhenPatternOrPaletteChanged::ConfigErrorCode=" + paletteSavingResult.name());
        needBeautify |= savePaletteIntensity(paletteSeekBar.getProgress()).isSuccess;
        needBeautify |= savePatternSize(patternSeekBar.getProgress()).isSuccess;

        // Re-render only when a pattern is selected and a setting was saved.
        if (patternController != null && needBeautify) {
            applyBeautifier(true, true);
        }
    }

    /**
     * Rebinds sku items. If custom colors are on, the picker colors and the first color's
     * intensity are copied into the entry. Otherwise the picker is reloaded from the entry. A copy
     * of the edit state is styled. With auto enhance the task is cacheable and high precision;
     * otherwise a lighter task is used, which the seek bars request while tracking.
     */
    private void applyBeautifier(boolean isPreProcessReset, boolean isAutoEhanceEnable) {
        bindSkuItems(skuController);
        if(colorPicker.isCustomColorEnabled()){
            EditState.Entry data = getOrCreateEntry();
            data.setColors(colorPicker.getColors());
            data.setColorIntensity(((YMKPrimitiveData.Color) colorPicker.getColors().get(0)).getIntensity());
        }else {
            applyColorPickerState(getOrCreateEntry());
        }
        BeautifierTaskInfo taskInfo;
        if (isAutoEhanceEnable) {
            taskInfo = BeautifierTaskInfo.newBuilder().markCacheable().markAutoEnhance().markHighPrecision().markCompleted();
        }else {
            taskInfo = BeautifierTaskInfo.newBuilder().markAutoEnhance().markCompleted();
        }
        applyStyle(new Stylist.StylistStyle.StyleBuilder(new EditState(getEditState()), taskInfo)
                .setCallback(Stylist.getInstance().styleCallback)
                .setPreProcessReset(isPreProcessReset)
                .build());
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent e) {
        super.onImageStateChanged(e);
        final SessionState newState = e.getSessionState();
        if (!e.isStateChanged()) {
            return;
        }

        // Captured before reloadState so reloadPreview can tell whether the sku changed.
        final String oldEyeSku = skuController.getSkuMetadata().getGuid();
        addDisposable(skuController.reloadState(newState)
                .toSingleDefault(true)
                .flatMapCompletable(b -> reloadPreview(oldEyeSku, b))
                .subscribe(()->onSessionReset(), RxErrorLogger.LOG));
    }

    /**
     * For the same sku, the pattern is reselected, then palettes are cleared for an empty pattern
     * guid or refreshed from defaults. For a different sku, the preview chain runs without reset
     * and then refreshes palettes once more. The bars are synced from the entry, and neither path
     * saves or renders.
     */
    private CompletableSource reloadPreview(@NonNull final String oldEyeSku,
                               final Boolean b) throws Exception {
        final String newEyeSku = skuController.getSkuMetadata().getGuid();
        syncSeekBarsFromData();
        YMKPrimitiveData.Pattern newPattern = (YMKPrimitiveData.Pattern) skuController.getSelectedPattern().getPattern();

        Completable job = Completable.complete();
        if (newEyeSku.equals(oldEyeSku)) {
            selectPattern(newPattern);
            if (isEmptyString(newPattern.getGuid())) {
                paletteAdapter.clearSelection();
            }else {
                job = updatePreviewFromDefaults();
            }
        } else {
            job = buildPreviewChain(false).andThen(updatePreviewFromDefaults());
        }
        return job;
    }

    private void onSessionReset() throws Exception {
        bindSkuItems(skuController);
        updateTabVisibility();
    }

    /**
     * True for both null and empty strings, so a null guid is treated the same as an empty one.
     */
    private static boolean isEmptyString(@Nullable String string){
        return TextUtils.isEmpty(string);
    }

    @NonNull
    @Override
    public SkuPanel.SkuEventListener getSkuListener() {
        return skuPanelListener;
    }

    /**
     * UNCHANGED and MODIFIED both carry isSuccess true. In applyCurrentSelection, any completed
     * save therefore sets needBeautify.
     */
    private enum SavingResult {
        UNCHANGED(true),
        MODIFIED(true),
        ERROR_OCCURRED(false);

        public final boolean isSuccess;

        SavingResult(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }

    /**
     * @param c1 RGB Color.
     * @param c2 RGB Color.
     * @return true if two colors are the same, or else false.
     */
    public static boolean isSameColor(int c1, int c2) {
        // XOR leaves bits set only where the two colors differ, and the mask ignores the top byte.
        // For example, 0x80FF0000 and 0xFFFF0000 compare equal.
        c1 ^= c2;
        return (c1 & 0xFFFFFF) == 0;
    }


    /**
     * Wires two tabs to abstract callbacks. The FirstTab listener calls onTabReselected and the
     * SecondTab listener calls onTabSelected. getTabListeners hands both to FeatureTabUnit in that
     * order, and subclasses decide what each callback does.
     */
    private abstract static class TabHolder extends FeatureTabUnit {
        @Nullable
        private final View tabContainer;
        @Nullable
        private final FirstTab tabSelectListener;
        @Nullable
        private final SecondTab tabClickListener;
        @Nullable
        private final List<Tab> tabListeners;

        TabHolder(@NonNull final View parent) {
            super(parent);

            // The container is looked up in the given parent, and it is the view that
            // setTabVisibility shows or hides.
            tabContainer = parent.findViewById(R.id.tabContainerView);
            tabSelectListener = new FirstTab() {
                @Override
                public void onTabClicked(View v, int id, boolean isSameId) {
                    onTabReselected(v, id, isSameId);
                }
            };
            tabClickListener = new SecondTab() {
                @Override
                public void onTabClicked(View v, int id, boolean isSameId) {
                    onTabSelected(v, id, isSameId);
                }
            };
            tabListeners = Arrays.asList(tabSelectListener, tabClickListener);
        }

        @Nullable
        @Override
        protected List<Tab> getTabListeners() {
            return tabListeners;
        }

        final void setTabVisibility(int visibility) {
            tabContainer.setVisibility(visibility);
        }

        abstract void onTabSelected(View v, int id, boolean isSameId);

        abstract void onTabReselected(View v, int id, boolean isSameId);
    }
}
