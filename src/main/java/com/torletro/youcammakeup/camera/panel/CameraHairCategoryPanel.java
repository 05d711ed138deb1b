/*
 * Drives the live camera's hair colour effect in one of two modes: a SKU set, when the sku panel's
 * locked SKU has the id "SKU_SET_SKU_ID", or an ordinary palette row chosen in paletteAdapter.
 * initColorPicker, run from onActivityCreated, builds a ColorPickerUnit whose ColorPickerActions
 * callbacks turn picker edits into a MakeupState. Those callbacks save the edit as the SKU set's
 * pattern or as the palette's default colours, then reapply the effect through buildApplyEffect
 * and applyEffectAsync. runSkuDownload, on a worker thread, builds an effect request from the
 * current selection and seek bars, submits it to the camera controller and refreshes the picker on
 * the main thread. colorPickerUnit is assigned only in initColorPicker, so the methods that
 * dereference it must not run before onActivityCreated.
 */
package com.torletro.youcammakeup.camera.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSet;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetItem;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPaletteHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerActions;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.SkuSetCache;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.PeltaRelSkuSetAdapter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.PeltaRelPatternType;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.template.TemplateConsts;

import rx.CompletableObservers;

import futures.FutureUtils;
import futures.TaskCallback;

import peltarel.PeltaRelUtilsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;

import app.network.response.GsonBaseResponse;
import network.SkuSetUploadModel;
import network.UploadResult;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;

import pattern.palette.db.PatternPaletteInfo;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.multilayer.AppSchedulers;

import threading.ThreadChecks;

import com.google.gson.reflect.TypeToken;

public final class CameraHairCategoryPanel extends CameraHairPanel {
    /**
     * Assigned once in initColorPicker; until then it is null, and most overrides below
     * dereference it without a check.
     */
    public ColorPickerUnit colorPickerUnit;

    @Override
    public int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_camera_hair_category;
    }

    @Override
    public void onPanelReady2() {
        // Apply starts disabled; onMakeupColorsChanged and refreshColorPicker enable it once
        // usable colours or palette GUIDs exist.
        colorPickerUnit.setApplyEnabled(false);
    }

    @Override
    public final View getAnimatedView() {
        // Returns null while the fragment has no view, so callers must handle a missing animation
        // target.
        return getView() == null ? null : getView().findViewById(R.id.transitionContainer);
    }

    @Override
    public void onSkuIdChanged(String skuId) {
        colorPickerUnit.setSkuId(skuId);
    }

    public void releaseRenderer() {

    }

    @Override
    public void onSkuMetadataChanged(SkuMetadata metadata) {
        // Only the metadata's GUID reaches the picker, so this has the same effect as
        // onSkuIdChanged with that GUID.
        colorPickerUnit.setSkuId(metadata.getGuid());
    }

    @Override
    public void onMakeupColorsChanged(List<MakeupColor> colors) {
        // In SKU set mode the passed colours are not used; a fresh default state from
        // MakeupStateFactory is built instead, and refreshColorPicker decides whether it changes
        // anything.
        if (isSkuSetSelected()) {
            MakeupState makeupState = MakeupStateFactory.createMakeupState();
            makeupState.setPeltaRel(MakeupStateFactory.createPeltaRel());
            refreshColorPicker(makeupState);
        } else {
            // A null or empty list only disables Apply and leaves the picker's previous colours in
            // place.
            if (!CollectionUtils.isCollectionEmpty(colors)) {
                colorPickerUnit.setColors(colors);
                colorPickerUnit.setApplyEnabled(true);
            } else {
                colorPickerUnit.setApplyEnabled(false);
            }
        }
    }

    private boolean isSkuSetSelected() {
        // Every caller uses this check to choose between the SKU set and palette paths. It is
        // false when skuPanel or its locked SKU is null, so an unready panel always falls back to
        // the palette path.
        return skuPanel != null && skuPanel.getCurrentSkuLocked() != null && "SKU_SET_SKU_ID".equals(skuPanel.getCurrentSkuLocked().getSkuId());
    }

    /**
     * The colour picker's colours changed on a colour row that is not a SKU set's: the palette list
     * shows its rows again (a SKU set's rows refresh through applyColorsAndRefresh()).
     */
    public final void updateColorState() {
        // The adapter can still be null before the panel has set it up, so the refresh is skipped
        // then.
        if (paletteAdapter != null) {
            paletteAdapter.notifyDataSetChanged();
        }
    }

    public final void refreshColorPicker(MakeupState makeupState) {
        // Does nothing unless a SKU set is selected and the set adapter holds a valid selection.
        // Apply is enabled only when the state lists at least one palette GUID and the selected
        // row is not the EMPTY3 item. For example, two GUIDs with a real set row enable it, while
        // zero GUIDs or EMPTY3 disable it.
        if (isSkuSetSelected() && peltaRelAdapter.isSelectionValid()) {
            colorPickerUnit.setMakeupState(makeupState);
            colorPickerUnit.setApplyEnabled(!CollectionUtils.isCollectionEmpty(makeupState.getPeltaRel().getPaletteGuids())
                    && !PeltaRelSkuSetAdapter.ColorItem.EMPTY3.equals(peltaRelAdapter.getSelectedItem()));
        }
    }

    /**
     * The ColorPickerActions built here share the outer panel's adapters, seek bars and skuPanel.
     * Each callback branches on isSkuSetSelected() to pick the SKU set or palette path.
     */
    private void initColorPicker() {
        (colorPickerUnit = ColorPickerUnit.createForLive(this, new ColorPickerActions.NoOp() {
            // Holds the state for undo() to reapply. onReset() stores it, and undo() takes
            // it with getAndSet(null), so each reset is retried at most once.
            public AtomicReference<AbstractMakeupState.PatternMakeupState> pendingState = new AtomicReference<>();

            // In SKU set mode the order matters. The state is built and shown, the set's pattern
            // is saved, and the set's cached colour group is dropped. Only then are the colour
            // sets rebuilt and the effect reapplied on the main thread. doFinally closes the busy
            // session on both success and error.
            public void onApply() {
                if (isSkuSetSelected()) {
                    skuSetChanged = true;
                    // Obtained only after the mode is known and, in the palette path, after the
                    // empty-colour return, so no early exit leaves a session open.
                    final BusySession exclusiveUnit = getExclusiveUnit();
                    final MakeupState appliedMakeupState = createMakeupState();
                    refreshColorPicker(appliedMakeupState);
                    saveSkuSetPattern();
                    // Clears the cached selection group for this set id; onSkuSetSelected creates
                    // it again and onSkuSetUploaded also removes it.
                    ColorSelectionCache.getInstance().removeGroup(skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet().getSkuSetId());
                    addDisposable(buildSkuSetObservable()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(exclusiveUnit::close)
                            .subscribe(() -> applyColorsAndRefresh(appliedMakeupState),
                                    error -> Log.e("CameraHairCategoryPanel", "[onReset] failed.", error)));
                } else {
                    // In palette mode an empty colour list returns before any busy session or
                    // save, so Apply on a palette with no colours has no effect.
                    final AbstractMakeupState.MakeupLayer appliedMakeupState = createMakeupState().getPeltaRel();
                    final List<MakeupColor> colors = appliedMakeupState.getColors();
                    if (CollectionUtils.isCollectionEmpty(colors)) {
                        return;
                    }
                    onMakeupColorsChanged(colors);
                    final BusySession exclusiveUnit = getExclusiveUnit();
                    // Drops the cached selection for this SKU and palette pair; revertPreview adds
                    // the pair back through addItem.
                    ColorSelectionCache.getInstance().removeItem(appliedMakeupState.getMetadata().getGuid(), appliedMakeupState.getPaletteGuid());
                    addDisposable(applyPaletteSelection()
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(exclusiveUnit::close)
                            .subscribe(() -> applyColors(colors),
                                    error -> Log.e("CameraHairCategoryPanel", "[onReset] failed.", error)));
                }
            }

            public final void applyColors(List<MakeupColor> colors) {
                // Goes through setMakeupColors, which only refreshes the palette list outside SKU
                // set mode.
                setMakeupColors(colors);
            }

            @Override
            public void setMakeupColors(List<MakeupColor> colors) {
                // In SKU set mode the set's rows are refreshed by applyColorsAndRefresh instead,
                // so nothing happens here.
                if (!isSkuSetSelected()) {
                    CameraHairCategoryPanel.this.updateColorState();
                }
            }

            public final ListenableFuture<ApplyEffectCtrl.Applier> buildApplyEffect(@NonNull AbstractMakeupState.PatternMakeupState makeupState) {
                final List<MakeupColor> colors = makeupState.getColors();
                // Null colors fail right away and call onApplyFailed(), so the effect
                // pipeline never receives an incomplete request. An empty list is not rejected
                // here.
                if (colors == null) {
                    onApplyFailed();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                } else {
                    // The payload pairs each palette GUID with its colour and carries the ombre
                    // offset, the ombre range and whether the colours are reversed.
                    // onMakeupColorsChanged then updates the picker before the effect request is
                    // handed to applyEffectAsync.
                    PeltaRelPayload.Builder tagBuilder = new PeltaRelPayload.Builder();
                    tagBuilder.colors(PeltaRelPayload.buildColors(makeupState.getPaletteGuids(), colors))
                            .setOmbreLineOffset(makeupState.getOmbreLineOffset())
                            .setOmbreRange(makeupState.getOmbreRange())
                            .setSwapped(makeupState.isReversed());
                    onMakeupColorsChanged(colors);
                    return applyEffectAsync(() -> buildEffectRequest(makeupState, colors, tagBuilder));
                }
            }

            // Rebuilds the set's first supported pattern from the picker's current state. It
            // returns early when the state is null, the set is EMPTY, there is no first item, or
            // the stored colour references parse to nothing.
            public final void saveSkuSetPattern() {
                if (isSkuSetSelected()) {
                    final SkuSetUnit.SkuSetState skuSetState = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
                    AbstractMakeupState.PatternMakeupState state = colorPickerUnit.getCurrentState().getPeltaRel();

                    if (state == null || skuSetState == SkuSetUnit.SkuSetState.EMPTY) {
                        return;
                    }

                    final List<SkuSetSupportedPattern.ColorReference> newColorReferences = new ArrayList<>();
                    final SkuSetSupportedPattern oldPattern = skuSetState.getFirstItem();
                    if (oldPattern == null) {
                        return;
                    }
                    // The stored references are JSON text; each old entry keeps only its
                    // paletteColorIndex in the new list.
                    String colorRefStr = oldPattern.getDetails().colorReferences;
                    List<SkuSetSupportedPattern.ColorReference> oldColorReferences =
                            GsonBaseResponse.GSON.fromJson(colorRefStr,
                                    new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {
                                    }.getType());

                    if (CollectionUtils.isCollectionEmpty(oldColorReferences)) {
                        return;
                    }

                    // Works by position over the state's palette GUIDs, so the old references,
                    // colour values and colour indices must each have at least that many entries,
                    // or get(i) throws. For example, GUIDs [g0, g1] with old palette indices 3 and
                    // 5 give (g0, 3, value0, index0) and (g1, 5, value1, index1).
                    for (int i = 0; i < state.getPaletteGuids().size(); i++) {
                        newColorReferences.add(new SkuSetSupportedPattern.ColorReference(
                                state.getPaletteGuids().get(i),
                                oldColorReferences.get(i).paletteColorIndex,
                                state.getColorValues().get(i),
                                state.getColorIndices().get(i)
                        ));
                    }

                    // The new pattern keeps the old pattern GUID and its other JSON fields; only
                    // the ombre offset, the ombre range and the colour references are replaced.
                    SkuSetSupportedPattern newPattern = new SkuSetSupportedPattern.Builder(skuSetState.getSkuSet().getSkuSetId())
                            .setPatternGuid(oldPattern.getPatternGuid())
                            .setMetadata(PanelDataCenter.SkuSetTasks.buildPatternJsonWith(oldPattern, state.getOmbreLineOffset(), state.getOmbreRange(),
                                    GsonBaseResponse.GSON.toJson(newColorReferences, ArrayList.class))).build();
                    // The in-memory set now holds just this one pattern, which getFirstItem() and
                    // uploadSkuSetFrom read afterwards. The stored copy is replaced asynchronously
                    // next.
                    skuSetState.setItems(Collections.singletonList(newPattern));

                    PanelDataCenter.SkuSetTasks.replacePatternCompletable(newPattern).subscribe(CompletableObservers.onComplete(
                            () -> Log.d("CameraHairCategoryPanel", "updateSkuSetSupportedPattern success.")));
                }
            }

            public final ApplyEffectCtrl.EffectBuilder buildEffectRequest(
                    AbstractMakeupState.PatternMakeupState makeupState,
                    List<MakeupColor> colors,
                    PeltaRelPayload.Builder tagBuilder) {
                // The aux pattern id is the current set's id in SKU set mode and an empty string
                // otherwise. The hidden intensity always comes from shineSeekBar.
                return cameraController.getCameraController().getApplyCtrl().createEffect(getBeautyMode())
                        .setPaletteId(makeupState.getPaletteGuid())
                        .setPatternId(makeupState.getPatternGuid())
                        .setColors(colors)
                        .setAuxPatternId(isSkuSetSelected() ? skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet().getSkuSetId() : "")
                        .setPayload(tagBuilder.build())
                        .setHiddenIntensity(shineSeekBar.getProgress());
            }

            @Override
            public Completable beginPreview() {
                // fromRunnable defers onReset until the Completable is subscribed, so merely
                // calling beginPreview applies nothing.
                return Completable.fromRunnable(this::onReset);
            }

            public void onReset() {
                // Reapplies the freshly built state and stores a default hair dye layer for a
                // later undo().
                final AbstractMakeupState.PatternMakeupState state = createMakeupState().getPeltaRel();
                if (state != null) {
                    // The default layer is stored before the apply starts, so an undo() that
                    // follows reapplies the default even while this apply is still pending.
                    pendingState.set(MakeupStateFactory.createPeltaRel());
                    trackApplyFuture(buildApplyEffect(state));
                }
            }

            public final void applyColorsAndRefresh(MakeupState makeupState) {
                // Reapplies the given state, then redraws the set rows so they show the saved
                // colours.
                trackApplyFuture(buildApplyEffect(makeupState.getPeltaRel()));
                if (peltaRelAdapter != null) {
                    peltaRelAdapter.notifyDataSetChanged();
                }
            }

            public void applyPeltaRelSetting() {
                // Makes sure ColorPaletteHolder has an entry keyed by the default layer's palette
                // GUID and the EMPTY pattern GUID. A null default layer is logged and the method
                // returns.
                AbstractMakeupState.MakeupLayer peltaRelSetting = MakeupStateFactory.createPeltaRel();
                if (peltaRelSetting == null) {
                    Log.wtf("CameraHairCategoryPanel", "peltaRelSetting is null.", new Throwable("peltaRelSetting is null"));
                    return;
                }

                if (!ColorPaletteHolder.getInstance().hasPalette(peltaRelSetting.getPaletteGuid(), YMKPrimitiveData.Pattern.EMPTY.getGuid())) {
                    ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().getPalette(peltaRelSetting.getPaletteGuid());
                    ImmutableList.Builder<MakeupColor> colorBuilder = ImmutableList.builder();
                    List<MakeupColor> paletteColors;
                    // The cached palette's colours are used only when their count matches the
                    // default layer's. For example, a cached palette of three colours against a
                    // two-colour layer falls back to the layer's two colours.
                    if (palette == null || palette.getColors().size() != peltaRelSetting.getColors().size()) {
                        paletteColors = peltaRelSetting.getColors();
                    } else {
                        paletteColors = palette.getColors();
                    }

                    for (int i = 0; i < paletteColors.size(); i++) {
                        MakeupColor makeupColor = new MakeupColor(paletteColors.get(i));
                        // Each copied colour takes the layer's single intensity. A layer at
                        // intensity 60 gives every saved colour intensity 60, whatever the source
                        // colours held.
                        makeupColor.setIntensity(peltaRelSetting.getIntensity());
                        colorBuilder.add(makeupColor);
                    }

                    ColorPaletteHolder.Palette currentPalette = new ColorPaletteHolder.Palette.PaletteBuilder()
                            .setBeautyMode(getBeautyMode())
                            .setMajorId(peltaRelSetting.getPaletteGuid())
                            .setMinorId(YMKPrimitiveData.Pattern.EMPTY.getGuid())
                            .setColors(colorBuilder.build())
                            .build();
                    ColorPaletteHolder.getInstance().savePalette(currentPalette);
                }
            }

            public final void refreshAdapter() {
                if (peltaRelAdapter != null) {
                    peltaRelAdapter.notifyDataSetChanged();
                }
            }

            public final void onSkuSetSelected() {
                // Creates the cached colour group for this set; onApply and onSkuSetUploaded
                // remove it.
                ColorSelectionCache.getInstance().createGroup(skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet().getSkuSetId());
                AbstractMakeupState.PatternMakeupState state = colorPickerUnit.getCurrentState().getPeltaRel();
                if (state != null) {
                    trackApplyFuture(buildApplyEffect(state));
                }
                // Rebuilding the colour sets runs on the background scheduler and only refreshes
                // the set rows when it completes. saveSkuSetPattern below runs right away and does
                // not wait for it.
                buildSkuSetObservable()
                        .subscribeOn(AppSchedulers.BACKGROUND)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(CompletableObservers.onComplete(this::refreshAdapter));
                saveSkuSetPattern();
            }

            @Override
            public Completable revertPreview() {
                // In SKU set mode reverting has nothing to undo here and completes at once.
                if (isSkuSetSelected()) {
                    return Completable.complete();
                } else {
                    // Puts the selected SKU and palette pair back in the selection cache, then
                    // saves the palette selection again.
                    SkuUnit.PaletteHolder itemHolder = getPaletteAdapter().getSelectedItem().getItemHolder();
                    ColorSelectionCache.getInstance().addItem(itemHolder.getSkuGuid(), itemHolder.getPaletteGuid());
                    return applyPaletteSelection();
                }
            }

            public Completable loadPalette() {
                if (isSkuSetSelected()) {
                    // fromAction defers the work to subscription time; which action runs is fixed
                    // by the mode at the moment loadPalette is called.
                    return Completable.fromAction(this::onSkuSetSelected);
                }
                return Completable.fromAction(this::applyPeltaRelSetting);
            }

            @Override
            public void releaseResources() {
                startColorPickerFlow();
            }

            @Override
            public Completable uploadSkuSet() {
                if (isSkuSetSelected()) {
                    // The set and its details are captured when uploadSkuSet is called. The
                    // product list is read when the returned Completable is subscribed, with
                    // subscription on the main thread.
                    final SkuSet skuSet = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet();
                    final SkuSet.SkuSetDetails skuSetDetails = skuSet.getDetails();
                    return skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getProductsObservable()
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .flatMap(skuSetItems -> uploadSkuSetFrom(skuSet, skuSetDetails, skuSetItems))
                            .flatMapCompletable(result -> onSkuSetUploaded(skuSet, result));
                } else {
                    return Completable.complete();
                }
            }

            // Flattens each set item into a type and GUID pair. The pattern list is read from the
            // current locked set state, not from the skuSet argument.
            public final Single<UploadResult> uploadSkuSetFrom(SkuSet skuSet, SkuSet.SkuSetDetails details, Collection<SkuSetItem> skuSetItems) {
                List<SkuSetUploadModel.SkuItem> items = new ArrayList<>();
                for (SkuSetItem item : skuSetItems) {
                    items.add(new SkuSetUploadModel.SkuItem(item.getType(), item.getItemGuid()));
                }
                List<SkuSetUploadModel.PatternItem> patterns = new ArrayList<>();
                for (SkuSetSupportedPattern pattern : skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getItems()) {
                    SkuSetSupportedPattern.PatternDetails info = pattern.getDetails();
                    patterns.add(new SkuSetUploadModel.PatternItem(pattern.getPatternGuid(), info.thumbnail, info.ombreRange,
                            info.ombreLineOffset, pattern.getOrder()));
                }
                SkuSetUploadModel.Payload payload = new SkuSetUploadModel.Payload(skuSet.getSkuSetId(), skuSet.getSkuGuid(),
                        details.name, details.thumbnail, details.shoppingUrl, skuSet.getType(), skuSet.getStartDate(),
                        skuSet.getEndDate(), skuSet.getVendor(), items, patterns);
                Gson gson = GsonBaseResponse.GSON;
                Log.d("CameraHairCategoryPanel", "Upload sku set: " + gson.toJson(payload));
                // The payload goes out as JSON together with the name of the current environment
                // flag; the same JSON is logged just above.
                return new Factory.UploadSkuSetRequest(gson.toJson(payload), AppSettings.FeatureFlags.getEnvironment().name()).execute();
            }

            // The cached colour group is dropped and the stream completes whatever status the
            // upload result reports.
            public CompletableSource onSkuSetUploaded(SkuSet skuSet, UploadResult result) {
                Log.d("CameraHairCategoryPanel", "Upload sku set: " + result.getStatus());
                ColorSelectionCache.getInstance().removeGroup(skuSet.getSkuSetId());
                return Completable.complete();
            }

            public Completable buildSkuSetObservable() {
                if (isSkuSetSelected()) {
                    // Completes at once outside SKU set mode; otherwise it waits for the set's
                    // products and then for every default colour save in buildColorSets.
                    return skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getProductsObservable()
                            .flatMapCompletable(this::buildColorSets);
                } else {
                    return Completable.complete();
                }
            }

            // For each set item, loads its look data and, when the picker's current layer has
            // colours, overrides them with those. The result is saved as that item's default
            // colours.
            public final CompletableSource buildColorSets(Collection<SkuSetItem> skuSetItems) {
                List<Completable> tasks = new ArrayList<>();
                for (SkuSetItem item : skuSetItems) {
                    YMKPrimitiveData.Palette skuItemInfo = PanelDataCenter.loadLookData(item.getItemGuid());
                    AbstractMakeupState.MakeupLayer peltaRel = colorPickerUnit.getCurrentState().getPeltaRel();
                    if (peltaRel != null) {
                        if (!CollectionUtils.isCollectionEmpty(peltaRel.getColors())) {
                            skuItemInfo.setColors(peltaRel.getColors());
                        }
                    }
                    tasks.add(PanelDataCenter.saveDefaultMakeupColors(
                            skuItemInfo,
                            LiveSettingCtrl.getInstance().getVersion(),
                            getBeautyMode()));
                }
                // Completable.merge runs the saves together, completes when all have completed and
                // fails on the first error. An empty item list completes at once.
                return Completable.merge(tasks);
            }

            public MakeupState createMakeupState() {
                if (isSkuSetSelected()) {
                    // SKU set mode starts from the picker's current state. When SkuSetCache holds
                    // no pattern for the set, that state is returned unchanged.
                    MakeupState state = colorPickerUnit.getCurrentState();
                    int skinIntensity = colorSeekBar.getProgress();
                    int hiddenIntensity = shineSeekBar.getProgress();
                    SkuSetUnit.SkuSetState skuSetState = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
                    SkuSetSupportedPattern pattern = SkuSetCache.getInstance().getSkuSet(skuSetState.getSkuSet().getSkuSetId());
                    if (pattern == null) {
                        return state;
                    }

                    List<MakeupColor> colors = SkuSetUnit.getColorsForSkuSet(pattern);
                    SkuMetadata metadata = SkuSetUnit.convertSkuSetToMetadata(skuSetState);
                    List<String> intensitiesText = SkuSetUnit.SkuSetState.getPaletteGuids(pattern);
                    String newPatternGuid = pattern.getPatternGuid();
                    float blendThreshold = pattern.getDetails().ombreRange;
                    float fadeOffset = pattern.getDetails().ombreLineOffset;
                    YMKPrimitiveData.Pattern itemInfo = PanelDataCenter.findPattern(newPatternGuid);

                    // The layer's intensity comes from colorSeekBar and the pattern state's from
                    // shineSeekBar. The palette id argument is an empty string, and the set id is
                    // attached through setSkuSetGuid.
                    AbstractMakeupState.MakeupLayer layer = new AbstractMakeupState.MakeupLayer(metadata, newPatternGuid, "", null, colors, skinIntensity);
                    layer.setSkuSetGuid(skuSetState.getSkuSet().getSkuSetId());
                    AbstractMakeupState.PatternMakeupState newPatternState = new AbstractMakeupState.PatternMakeupState(layer, hiddenIntensity);
                    // The pattern type is copied only when the pattern is found and has a type;
                    // otherwise the state keeps its default.
                    if (itemInfo != null && itemInfo.getPatternType() != null) {
                        newPatternState.setPatternType(itemInfo.getPatternType());
                    }
                    newPatternState.setOmbreRange(blendThreshold);
                    newPatternState.setOmbreLineOffset(fadeOffset);
                    newPatternState.setGuids(intensitiesText);
                    // Colour values and colour indices are kept as lists parallel to colors, in
                    // the same order. saveSkuSetPattern relies on that order when it pairs them
                    // with palette GUIDs.
                    newPatternState.setColorValues(
                            FluentIterable.from(colors)
                            .transform(color -> color.getColor())
                            .toList());
                    newPatternState.setColorIndices(
                            FluentIterable.from(colors)
                            .transform(color -> color.getColorIndex())
                            .toList());

                    state.setPeltaRel(newPatternState);
                    return state;
                } else {
                    // Palette mode needs the colours cached in ColorPaletteHolder for the selected
                    // palette. Without them an empty MakeupState is returned.
                    YMKPrimitiveData.Palette currentPalette = getPaletteAdapter().getSelectedItem().getItemHolder().getPalette();
                    ColorPaletteHolder.Palette palette = ColorPaletteHolder.getInstance().getPalette(currentPalette.getGuid());
                    if (palette == null) {
                        return new MakeupState();
                    }

                    MakeupState state = MakeupStateFactory.createMakeupState();
                    // A default layer is created when the factory state has none, so getPeltaRel()
                    // below is never null.
                    state.setPeltaRel(state.getPeltaRel() != null ? state.getPeltaRel() : MakeupStateFactory.createPeltaRel());

                    List<MakeupColor> colors = palette.getColors();
                    if (!CollectionUtils.isCollectionEmpty(colors)) {
                        AbstractMakeupState.PatternMakeupState patternMakeupState = state.getPeltaRel();
                        patternMakeupState.setColors(colors);
                        // The layer's intensity is taken from the first colour only. Colours at
                        // intensities [40, 70] give a layer intensity of 40.
                        patternMakeupState.setIntensity(colors.get(0).getIntensity());
                        state.setPeltaRel(patternMakeupState);
                    }
                    return state;
                }
            }

            @Override
            public void undo() {
                final AbstractMakeupState.PatternMakeupState state = pendingState.getAndSet(null);
                if (state != null) {
                    trackApplyFuture(buildApplyEffect(state));
                }
            }

            @Override
            public void refresh() {
                if (isSkuSetSelected()) {
                    if (peltaRelAdapter != null) {
                        peltaRelAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Unlike the SKU set branch, this dereferences paletteAdapter without a null
                    // check.
                    paletteAdapter.notifyDataSetChanged();
                }
            }

            public Completable applyPaletteSelection() {
                // Only an editable palette row takes the picker's colours into the selected item;
                // the activated row is refreshed and redrawn around that copy.
                if (paletteAdapter.isColorEditable()) {
                    paletteAdapter.refreshItem(paletteAdapter.getActivatedPosition());
                    paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
                    paletteAdapter.notifyItemChanged(paletteAdapter.getActivatedPosition());
                }
                // The seek bar follows the intensity of the picker's selected colour. With the
                // selected index 1 and intensities [30, 55], it is set to 55. The index must lie
                // within the picker's colours.
                colorSeekBar.setProgressValue(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());
                VenusHelper.getInstance().updateMakeupInfo(paletteAdapter.getSelectedItem().getItemHolder().getPalette());
                // The steps above run at once when applyPaletteSelection is called; only the save
                // of the default colours is returned for the caller to subscribe to.
                return PanelDataCenter.saveDefaultMakeupColors(
                        getPaletteAdapter().getSelectedItem().getItemHolder().getPalette(),
                        LiveSettingCtrl.getInstance().getVersion(),
                        getBeautyMode());
            }
        })).initialize();

        // The seek bars are linked only after initialize() has run on the new unit.
        colorPickerUnit.setSeekBars(shineSeekBar, colorSeekBar);

        // On long screens only the bottom margin of the menu container is zeroed; the other three
        // margins are kept.
        if (AppSettings.FeatureFlags.isLongScreen()) {
            View menuContainer = findViewByIdTyped(R.id.liveCamMenuContainer);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
            menuContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The superclass runs first so the views and adapters that initColorPicker reads are set
        // up.
        super.onActivityCreated(savedInstanceState);
        initColorPicker();
    }

    /**
     * Builds the hair dye effect for the selected SKU set or palette and applies it.
     */
    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        // Throws when called on a non-worker thread, since the pattern and palette lookups below
        // go through taskManager.
        ThreadChecks.assertWorkerThread();
        // colors is final because the success callback passes it to onMakeupColorsChanged. Ids
        // left unset by every branch stay as empty strings in the effect.
        final List<MakeupColor> colors = new ArrayList<>();
        final PeltaRelPayload.Builder tagBuilder = new PeltaRelPayload.Builder();
        String patternId = "";
        String paletteId = "";
        String auxPattern = "";
        SkuSetUnit.SkuSetState skuSetState = null;
        if (isSkuSetSelected()) {
            skuSetState = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
            auxPattern = skuSetState.getSkuSet().getSkuSetId();
            List<String> allHiddenIntensities = new ArrayList<>();
            float fadeOffset = 0;
            float blendThreshold = 0;
            YMKPrimitiveData.Pattern patternInfo = null;
            // An EMPTY set leaves the colours empty and both ombre values at 0, yet the payload
            // and the effect are still built.
            if (skuSetState != SkuSetUnit.SkuSetState.EMPTY) {
                SkuSetSupportedPattern pattern = skuSetState.getFirstItem();
                colors.addAll(SkuSetUnit.getColorsForSkuSet(pattern));
                allHiddenIntensities = SkuSetUnit.SkuSetState.getPaletteGuids(pattern);
                if (pattern != null) {
                    patternId = pattern.getPatternGuid();
                    blendThreshold = pattern.getDetails().ombreRange;
                    fadeOffset = pattern.getDetails().ombreLineOffset;
                    patternInfo = PanelDataCenter.findPatternInfo(patternId, taskManager);
                }
            }
            // In SKU set mode the payload's colours come from the set's first pattern paired with
            // its palette GUIDs. The pattern type is added only when the pattern info is found and
            // has one.
            tagBuilder.colors(PeltaRelPayload.buildColors(allHiddenIntensities, colors))
                    .setOmbreLineOffset(fadeOffset)
                    .setOmbreRange(blendThreshold);
            if (patternInfo != null && patternInfo.getPatternType() != null) {
                tagBuilder.patternType(patternInfo.getPatternType());
            }
        } else {
            // A missing adapter or no activated row (-1) fails the future and calls
            // onApplyFailed() rather than applying a stale effect.
            if (paletteAdapter == null || paletteAdapter.getActivatedPosition() == -1) {
                String error = paletteAdapter == null ? "palette adapter is null" :
                        "palette adapter position is invalid (-1)";
                Log.w("CameraHairCategoryPanel", "[applyEffect] - " + error);
                onApplyFailed();
                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            }

            // The LiveSettingCtrl flag for this palette is used twice: it decides whether the
            // saved paletteState is restored, and it becomes the swapped flag in the other
            // branches.
            paletteId = paletteAdapter.getSelectedItem().getPaletteHolder().getPaletteGuid();
            final SkuUnit.PaletteHolder itemHolder = paletteAdapter.getSelectedItem().getItemHolder();
            final boolean hasDiffPalette = LiveSettingCtrl.getInstance().getFlag(paletteId);
            if (shouldRestorePaletteState(hasDiffPalette)) {
                // Restoring reuses the saved state as a whole. Its skuId becomes the pattern id,
                // its name the aux pattern id, and its camera params the payload.
                patternId = paletteState.skuId;
                auxPattern = paletteState.name;
                colors.addAll(Lists.newArrayList(paletteState.colors));
                tagBuilder.colors(paletteState.cameraParams.getColors())
                        .setOmbreLineOffset(paletteState.cameraParams.getOmbreLineOffset())
                        .setOmbreRange(paletteState.cameraParams.getOmbreRange())
                        .patternType(paletteState.cameraParams.getPatternType())
                        .setSwapped(paletteState.cameraParams.isSwapped());
            } else {
                // A two-colour palette uses the SKU's colours and the pattern found for the
                // palette. Payload colours are built from ids, hidden intensities and skin
                // intensities rather than from MakeupColor values.
                if (itemHolder.getPalette().getColorCount() == 2) {
                    colors.addAll(itemHolder.getSkuColors());
                    final YMKPrimitiveData.Pattern intensityInfo = PanelDataCenter.getPatternByPalette(paletteId, taskManager);
                    final List<Integer> hiddenIntensities = PanelDataCenter.getHiddenIntensities(
                            intensityInfo.getGuid(),
                            itemHolder.getPaletteGuid(),
                            itemHolder.getIntensities(),
                            taskManager);
                    final PatternPaletteInfo.Options options = PanelDataCenter.getPatternPaletteOptionsForChannel(
                            intensityInfo.getGuid(),
                            itemHolder.getPaletteGuid(),
                            taskManager);
                    final List<Integer> skinIntensities = new ArrayList<>();
                    // The options string is comma-separated. "40, 60" becomes [40, 60] after
                    // trimming, and a non-numeric entry makes Integer.parseInt throw.
                    for (final String intensity : options.getIntensities().split(",")) {
                        skinIntensities.add(Integer.parseInt(intensity.trim()));
                    }
                    patternId = intensityInfo.getGuid();
                    // Only UPPER_LOWER patterns read the blend and coverage seek bars. A converted
                    // range of -1.0 leaves the payload's range unset, and an offset outside
                    // UNIT_RANGE leaves its offset unset.
                    if (intensityInfo.getPatternType() == PeltaRelPatternType.UPPER_LOWER) {
                        final float blendThreshold = PeltaRelUtilsKt.toOmbreRange(blendSeekBar.getProgress());
                        final float fadeOffset = PeltaRelUtilsKt.toOmbreLineOffset(coverageSeekBar.getProgress());
                        if (-1.0f != blendThreshold) {
                            tagBuilder.setOmbreRange(blendThreshold);
                        }
                        if (TemplateConsts.UNIT_RANGE.contains(fadeOffset)) {
                            tagBuilder.setOmbreLineOffset(fadeOffset);
                        }
                    }
                    tagBuilder.patternType(intensityInfo.getPatternType())
                            .colors(PeltaRelPayload.buildColorsWithIds(
                                    Collections.singletonList(paletteId), hiddenIntensities, skinIntensities))
                            .setSwapped(hasDiffPalette);
                } else {
                    // The ombre path uses only the first resolved colour of the selected palette.
                    // An empty result fails the future. When the pattern id string finds nothing,
                    // the EMPTY pattern's GUID is used.
                    if (isOmbreSelected()) {
                        final List<MakeupColor> paletteColors = PanelDataCenter.resolvePaletteColors(
                                skuPanel.getSelectedPalette().getPalette(),
                                taskManager);
                        if (CollectionUtils.isCollectionEmpty(paletteColors)) {
                            onApplyFailed();
                            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                        }
                        final MakeupColor makeupColor = paletteColors.get(0);
                        YMKPrimitiveData.Pattern patternInfo = PanelDataCenter.findPatternInfo("peltarel_pattern_one_color_ombre", taskManager);
                        if (patternInfo == null) {
                            patternInfo = YMKPrimitiveData.Pattern.EMPTY;
                        }
                        patternId = patternInfo.getGuid();
                        buildOmbreColorPayload(tagBuilder, colors, paletteId, makeupColor, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                        tagBuilder.setSwapped(hasDiffPalette);
                    } else {
                        // A single-colour palette gets the ombre payload only when the SKU carries
                        // ombre info and the palette's pattern is ONE_COLOR_OMBRE. Otherwise it
                        // uses the full one-colour pattern.
                        final MakeupColor makeupColor = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
                        if (makeupColor == null) {
                            onApplyFailed();
                            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                        }
                        final boolean hasOmbreStroke = SkuManager.isOmbrePeltaRelInfo(skuPanel.getCurrentSkuLocked());
                        final YMKPrimitiveData.Pattern patternInfo = PanelDataCenter.getPatternByPalette(paletteId, taskManager);
                        if (hasOmbreStroke && patternInfo != null &&
                                patternInfo.getPatternType() == PeltaRelPatternType.ONE_COLOR_OMBRE) {
                            patternId = patternInfo.getGuid();
                            buildOmbreColorPayload(tagBuilder, colors, paletteId, makeupColor, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                        } else {
                            // A missing or EMPTY pattern falls back to the
                            // "peltarel_pattern_one_color_full" id. The colour then takes
                            // colorSeekBar as its intensity and shineSeekBar as its shine
                            // intensity.
                            patternId = (patternInfo == null || patternInfo == YMKPrimitiveData.Pattern.EMPTY ?
                                    "peltarel_pattern_one_color_full" :
                                    patternInfo.getGuid());
                            makeupColor.setIntensity(colorSeekBar.getProgress());
                            makeupColor.setShineIntensity(shineSeekBar.getProgress());
                            colors.add(makeupColor);
                            tagBuilder.colors(PeltaRelPayload.buildColors(
                                    Collections.singletonList(paletteId), colors));
                        }
                    }
                }
            }
        }

        // Every branch ends here with the same builder, so the ids, colours and payload set above
        // decide the effect.
        final ApplyEffectCtrl.EffectBuilder effectContext = cameraController.getCameraController().getApplyCtrl().createEffect(getBeautyMode())
                .setPaletteId(paletteId)
                .setPatternId(patternId)
                .setAuxPatternId(auxPattern)
                .setColors(colors)
                .setPayload(tagBuilder.build());

        // A non-null skuSetState means the SKU set branch ran. Setting 0 then gets the set's
        // pattern; otherwise it gets the palette's makeup patterns.
        if (skuSetState != null) {
            PanelDataCenter.applySkuSetPattern(getBeautyMode(), effectContext.getSetting(0), SkuSetUnit.convertSkuSetToMetadata(skuSetState), taskManager);
        } else {
            PanelDataCenter.applyMakeupPatterns(getBeautyMode(), effectContext.getSetting(0), taskManager);
        }

        final ApplyEffectCtrl.Applier applier = effectContext.build();
        // The callback runs on the main thread. In SKU set mode it refreshes the picker from a
        // fresh default state; otherwise it pushes the applied colours only when the picker is not
        // showing.
        final ListenableFuture<ApplyEffectCtrl.Applier> future = cameraController.getCameraController().submit(applier);
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onSuccess(ApplyEffectCtrl.Applier result) {
                if (isSkuSetSelected()) {
                    MakeupState makeupState = MakeupStateFactory.createMakeupState();
                    makeupState.setPeltaRel(MakeupStateFactory.createPeltaRel());
                    refreshColorPicker(makeupState);
                } else {
                    if (!colorPickerUnit.isShowing()) {
                        onMakeupColorsChanged(colors);
                    }
                }
                // pendingWork is cleared and the event callbacks are removed only in onSuccess;
                // this callback overrides no failure path.
                pendingWork.set(false);
                clearEventCallbacks();
            }
        }, CallingThread.MAIN);

        return future;
    }
}
