/*
 * Runs the hair dye panel of the live camera: a tab row picks one-colour, ombre or multi-colour
 * mode, a palette list or a grid of SKU sets supplies the colours, and four seek bars tune the
 * result. Each user move on a seek bar sets the shared pendingWork flag and queues runSkuDownload
 * on the apply-effect executor. That method reads the current SKU, the selected palette, the saved
 * LiveSettingCtrl values and the seek bar progress, builds a PeltaRelPayload and submits the
 * effect; its completion callback clears pendingWork again. Tab, palette and SKU changes run as
 * RxJava Completable chains that look data up on the io or DatabaseHelper scheduler, touch views
 * back on the main thread, and end in seek bar layout, product info and preview info updates.
 * onActivityCreated creates the thumbnail scheduler, the tab row, the seek bars and the switch
 * button, which most later methods read, and onDestroy undoes the effect lock it may set.
 */
package com.torletro.youcammakeup.camera.panel;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.database.ymk.skuset.SkuSetSupportedPattern;
import com.torletro.youcammakeup.debug.Tracer;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.sku.SupportedMode;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.unit.TwoProductsShoppingCartBottomBar;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.torletro.youcammakeup.utility.MakeupDownloader;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.ColoringSection;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelPanel;
import com.torletro.youcammakeup.widgetpool.panel.ng.peltarel.PeltaRelTabCategoryAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.PeltaRelSkuSetAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.KeyValue;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.PeltaRelPayload;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import pattern.palette.db.PatternPaletteInfo;

import futures.FutureUtils;
import futures.TaskCallback;

import peltarel.PeltaRelTrialUtils;
import peltarel.PeltaRelUtilsKt;
import peltarel.PigmentDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import app.multilayer.DatabaseHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.pattern.ColorListAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import app.pattern.ItemAdapter;
import app.pattern.MakeupPanelAdapter;
import app.pattern.SelectableAdapter;

import rx.CompletableObservers;
import com.pf.common.rx.ErrorHandler;

import threading.ThreadChecks;

import ui.MainThread;

import w.dialogs.AlertDialog;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;

/**
 * Live-camera hair dye panel. It switches between one-color, ombre and multi-color (SKU set) tabs
 * and turns the selected palette, pattern and seek bar values into a PeltaRelPayload that is
 * applied to the camera preview.
 */
public class CameraHairPanel extends BaseCameraPatternPalettePanel {

    private static final String TAG = "CameraHairPanel";

    /**
     * Set to true by updateSkuSetSelection each time a SKU set is applied.
     */
    public boolean skuSetChanged;
    /**
     * Found in initSwitchColorButton; setSwitchButtonVisibility skips the call while this is still
     * null, so visibility changes made before then are dropped.
     */
    public View switchColorButton;
    /**
     * isSwitchActivated reports false while this is null; when it is set and activated,
     * createSeekBarValueFlow restores the colour and shine bars from a saved payload.
     */
    public View activatedView;
    /**
     * One-shot mark set when the user releases the colour seek bar; the next isBusy call of that
     * bar clears it and answers false without consulting pendingWork.
     */
    public boolean colorSeekBarBusy;
    /**
     * Scheduler over the executor that PerformanceHelper creates in onActivityCreated; the palette
     * adapter and the SKU set grid adapter render their thumbnails on it.
     */
    public Scheduler thumbnailSource;
    /**
     * Snapshot of the hair dye values saved in LiveSettingCtrl, taken by initPaletteState;
     * runSkuDownload reuses it instead of recomputing when shouldRestorePaletteState agrees, and
     * it stays null until setShowProgress first builds it.
     */
    @Nullable
    public PaletteState paletteState;
    /**
     * Product info strip for the current SKU set, built lazily by setSkuSetView and rebuilt
     * whenever it reports that the SKU set holder changed.
     */
    public SkuSetProductItemInfoUnit skuSetItemInfoUnit;
    /**
     * Shopping bar used only while ExclusiveModeUnit is active; initExclusiveModeUnit creates it
     * once and reuses it afterwards.
     */
    public TwoProductsShoppingCartBottomBar exclusiveModeUnit;
    public RecyclerView tabRecyclerView;
    /**
     * Replaced on every tab rebuild by initTabAdapter; while null or without a selection,
     * getCurrentTabCategory reports ONE_COLOR.
     */
    public PeltaRelTabCategoryAdapter tabAdapter;
    /**
     * Container holding both the colour and the shine seek bar; the show and hide helpers switch
     * it as a unit.
     */
    public View shineSeekBarContainer;
    public SeekBarUnit colorSeekBar;
    public SeekBarUnit shineSeekBar;
    /**
     * Container for coverage and blend, shown instead of the colour container for the multi colour
     * and ombre layouts.
     */
    public View coverageSeekBarContainer;
    public SeekBarUnit coverageSeekBar;
    public SeekBarUnit blendSeekBar;
    public RecyclerView multiColorRecyclerView;
    /**
     * SKU set grid adapter, recreated by every initMultiColorGrid call, which runAfterSkuClick
     * makes on each SKU grid flow.
     */
    public PeltaRelSkuSetAdapter peltaRelAdapter;
    /**
     * Shared busy flag: a user move on any seek bar sets it before queueing runSkuDownload, and it
     * returns to false when the submitted effect completes, when runSkuDownload gives up early, or
     * when cancelPendingApply starts a new SKU flow. All four seek bars report it from isBusy.
     */
    public final AtomicBoolean pendingWork = new AtomicBoolean(false);
    /**
     * Purchase state read once when the panel is constructed; createPreviewInfoFlow asks IAPInfo
     * again on each call.
     */
    public boolean isPurchased = IAPInfo.getInstance().hasPurchased();
    /**
     * Returned by getDefaultSkuState; each seek bar calls onUserAdjust on it when the user stops
     * dragging.
     */
    public SkuPanel.SkuListener seekBarListener = new SeekBarSkuListener(this);
    /**
     * Palette selection filters, registered per row view type in setupPaletteListeners; the
     * two-colours filter also serves FULL_COLOR rows and is the only one of the three that starts
     * a download for rows that still need it.
     */
    public final SelectableAdapter.SelectionFilter oneColorListener = this::onOneColorTrigger;
    public final SelectableAdapter.SelectionFilter ombreListener = this::onOmbreTrigger;
    public final SelectableAdapter.SelectionFilter twoColorsListener = this::onOneColorSelected;

    /**
     * Error fallback for createPaletteFlow: logs the failure and returns a source that completes
     * at once, so a failed colour download or thumbnail build still lets palette initialisation go
     * on.
     */
    public static CompletableSource getPeltaRelColorError(Throwable e) {
        Log.e(TAG, "Something wrong when initPeltaRelColorThumbnails", e);
        return CompletableObserver::onComplete;
    }

    /**
     * Stores the colouring section of the selected palette as a per-palette flag in
     * LiveSettingCtrl, and is skipped in perfect mode. The palette guid and section are read on
     * the io scheduler and the flag is written on the main thread: true only when the section
     * equals ColoringSection.TOP, and false when no options exist, because the section then
     * defaults to BOTTOM.
     */
    private Completable createPatternFlow() {
        if (skuPanel.isPerfect()) {
            return Completable.complete();
        }
        return Single.fromCallable(this::getPairForSkuSave)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(CameraHairPanel::saveColorPair);
    }

    public static void runIfPresent(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Changes only the tab highlight; switchTabCategory is what reloads the palettes for a
     * category.
     */
    private void setTabCategory(PeltaRelPanel.TabCategory category) {
        tabAdapter.selectCategory(category);
    }

    /**
     * Swallows errors for updatePreviewInfo, where a failed preview update is not reported.
     */
    public static void ignoreError(Throwable e) {
    }

    /**
     * Fills the builder for an ombre look from one colour. A negative intensity or shine becomes
     * 50, the colour is changed in place and appended to colors, so the caller's list ends up
     * holding it; intensity -1 with shine 30 becomes 50 and 30. The range from blend is set only
     * when toOmbreRange does not return -1, and the line offset from coverage only when it lies
     * inside TemplateConsts.UNIT_RANGE; otherwise the builder keeps what it had.
     */
    @WorkerThread
    public static void buildOmbreColorPayload(PeltaRelPayload.Builder builder, List<YMKPrimitiveData.MakeupColor> colors,
            String paletteGuid, YMKPrimitiveData.MakeupColor color, int blend, int coverage) {
        final int shine = color.getShineIntensity() >= 0 ? color.getShineIntensity() : 50;
        color.setIntensity(color.getIntensity() >= 0 ? color.getIntensity() : 50);
        color.setShineIntensity(shine);
        colors.add(color);

        builder.colors(PeltaRelPayload.buildColors(Collections.singletonList(paletteGuid), colors));

        builder.patternType(YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE);
        final float ombreRange = PeltaRelUtilsKt.toOmbreRange(blend);
        final float ombreLineOffset = PeltaRelUtilsKt.toOmbreLineOffset(coverage);
        if (-1.0F != ombreRange) {
            builder.setOmbreRange(ombreRange);
        }
        if (TemplateConsts.UNIT_RANGE.contains(ombreLineOffset)) {
            builder.setOmbreLineOffset(ombreLineOffset);
        }
    }

    /**
     * Copies the live hair dye settings into paletteState: the mode name goes to skuId, the mode
     * group to name, plus the colour list and the saved payload, cast to PeltaRelPayload.
     * runSkuDownload later reuses skuId as the pattern id and name as the aux pattern id.
     */
    private void initPaletteState() {
        paletteState = new PaletteState.PaletteStateBuilder()
                .setSkuId(LiveSettingCtrl.getCurrent().getModeName(getBeautyMode()))
                .setName(LiveSettingCtrl.getCurrent().getModeGroup(getBeautyMode()))
                .setColors(LiveSettingCtrl.getCurrent().getColorList(getBeautyMode()))
                .setCameraParams((PeltaRelPayload) LiveSettingCtrl.getCurrent().getModePayload(getBeautyMode()))
                .build();
    }

    /**
     * On failure, logs and supplies an empty PayloadPreviewInfo so the chain still reaches
     * applyPreviewInfo.
     */
    public static SingleSource<IAPStruct.PayloadPreviewInfo> onPreviewInfoError(Throwable e) {
        Log.e(TAG, "getPreviewInfo error", e);
        return Single.just(new IAPStruct.PayloadPreviewInfo());
    }

    /**
     * Applies one SKU set in three ordered steps: clear the panel's SKU set selection, then store
     * the new state (or clear the whole selection when it is EMPTY), and only after that mark the
     * change and refresh the pattern for the current tab. The middle step is deferred so
     * resetSkuSetState runs only when the chain reaches it.
     */
    private Completable createSkuFlow(SkuSetUnit.SkuSetState newSkuSetState) {
        return Completable.fromRunnable(this::getSkuSetSelectionResult)
                .andThen(Completable.defer(() -> resetSkuSetState(newSkuSetState)))
                .andThen(Completable.fromRunnable(this::updateSkuSetSelection));
    }

    public static void logPaletteInitComplete() {
        Log.d(TAG, "CameraHairPanel - initPaletteRecyclerView complete.");
    }

    /**
     * Downloads a palette that is not on the device yet. With a network, the row's progress views
     * appear, the download reports into its bar, and once done createSkuSetFlowForItem reloads
     * that row and applies it; the progress container hides on success or failure, the download
     * icon only on success. Without a network a dialog offers a retry that goes through
     * scheduleFromActivity.
     */
    private void downloadSkuItem(SelectableAdapter.SelectableViewHolder holder, int selectedPaletteIndex) {
        if (YMKNetworkAPI.isNetworkAvailable()) {
            final View progressContainer = holder.itemView.findViewById(R.id.downloadItemProgressContainer);
            progressContainer.setVisibility(View.VISIBLE);
            addDisposable(MakeupDownloader.downloadItem(paletteAdapter.getItem(selectedPaletteIndex).getPaletteHolder().getGuid(),
                    progress -> showDownloadProgress(holder, progress))
                    .flatMapCompletable(result -> onDownloadItemClick(selectedPaletteIndex, result))
                    .doFinally(() -> hideView(progressContainer))
                    .subscribe(() -> hideDownloadIcon(holder), ErrorHandler.DEFAULT));
        } else {
            new AlertDialog.Builder(requireActivity())
                    .setDialogStyle(-1)
                    .setMessage(R.string.network_not_available)
                    .setPositiveButton(R.string.more_retry, (dialog, which) -> scheduleFromActivity(selectedPaletteIndex, holder, dialog, which))
                    .setNegativeButton(R.string.dialog_Cancel, null)
                    .show();
        }
    }

    /**
     * Index of the current SKU set in the grid, where both "not found" (-1) and position 0 map to
     * 1; a set at position 3 gives 3, an unknown set gives 1. getSkuSetIndexSelection
     * bounds-checks the result against the grid size.
     */
    private int resolveSkuSetIndex() {
        SkuSetUnit.SkuSetState state = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
        int index = peltaRelAdapter.indexOfItem(state);
        if (index != -1 && index != 0) {
            return index;
        }
        return 1;
    }

    /**
     * Writes the flag keyed by the palette guid in pair.first: true only when pair.second equals
     * the TOP section value.
     */
    public static CompletableSource saveColorPair(Pair pair) {
        LiveSettingCtrl.getCurrent().putFlag((String) pair.first,
                TextUtils.equals((CharSequence) pair.second, ColoringSection.TOP.getValue()));
        return Completable.complete();
    }

    /**
     * Falls back to ONE_COLOR before the tab adapter exists, when initTabAdapter skipped a dead
     * activity, or while no tab is selected.
     */
    private PeltaRelPanel.TabCategory getCurrentTabCategory() {
        if (tabAdapter != null && tabAdapter.hasSelection())
            return tabAdapter.getSelectedItem().getCategory();
        else
            return PeltaRelPanel.TabCategory.ONE_COLOR;
    }

    public static void logSkuUnitReady() {
        Log.d(TAG, "initUIAfterSkuUnitReady - initSkuSeekBarVisibility succeed.");
    }

    /**
     * Perfect mode reloads the palette list through switchToSkuTab; any other SKU goes through
     * switchToSkuSetTab.
     */
    private void switchTabCategory(PeltaRelPanel.TabCategory category) {
        if (skuPanel.isPerfect())
            switchToSkuTab(category);
        else
            switchToSkuSetTab(category);
    }

    /**
     * Highlights the current SKU set in the grid. An unlisted set falls back to position 0, an
     * empty grid leaves everything unchanged, and with animation the grid scrolls only when that
     * position is off screen.
     */
    private void refreshSkuSetSelection(boolean animation) {
        SkuSetUnit.SkuSetState state = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
        int skuSetIndex = peltaRelAdapter.indexOfItem(state);
        if (skuSetIndex == -1) {
            if (peltaRelAdapter.getItemCount() == 0) {
                return;
            }
            skuSetIndex = 0;
        }
        if (multiColorRecyclerView != null) {
            peltaRelAdapter.setSelectedPosition(skuSetIndex);
            if (animation)
                scrollToPosition(skuSetIndex);
        }
    }

    public static void logSkuUnitReadyError(Throwable e) {
        Log.e(TAG, "initUIAfterSkuUnitReady - initSkuSeekBarVisibility error: ", e);
    }

    /**
     * Perfect-mode tab change: sets the perfect SKU, hides the colour list, and reloads palettes
     * with allowSwitchPage true, so the palette kind comes from the tab just selected;
     * refreshSkuTab then reapplies the selected palette and shows the list again.
     */
    private void switchToSkuTab(PeltaRelPanel.TabCategory category) {
        setTabCategory(category);
        skuPanel.setSku(SkuManager.perfectSkuInfo);
        getColorRecyclerView().setVisibility(View.INVISIBLE);
        addDisposable(createSkuUnitFlow(true, false, CameraHairPanel::noOp, null)
                .subscribe(this::refreshSkuTab, ErrorHandler.DEFAULT));
    }

    private void hideAllSeekBars() {
        hideShineContainer();
        hideCoverageContainer();
    }

    /**
     * Non-perfect tab change. The multi colour tab hands over to createSkuSelectFlow. Other tabs
     * apply the tab's SkuInfo, hide both lists and reload palettes with allowSwitchPage true,
     * passing metadata only for ONE_COLOR; after the preview info step onSkuSetDone shows the
     * colour list again. The busy session opened here closes when either chain ends, success or
     * error.
     */
    private void switchToSkuSetTab(PeltaRelPanel.TabCategory category) {
        setTabCategory(category);
        final SkuInfo skuInfo = PeltaRelPanel.getSkuInfo(category, skuPanel);
        skuPanel.setSku(skuInfo);

        if (PeltaRelPanel.TabCategory.MULTI_COLOR == category) {
            final BusySession busySession = getExclusiveUnit();
            createSkuSelectFlow(false, false, true, this::updateSwitchButtonVisibility, null)
                    .doFinally(busySession::close)
                    .subscribe(CompletableObservers.empty());
        } else {
            PeltaRelPanel.applySkuInfo(skuInfo, skuPanel);
            final BusySession busySession = getExclusiveUnit();
            final SkuMetadata metadata = PeltaRelPanel.TabCategory.ONE_COLOR == category ? skuInfo.getMetadata() : null;
            multiColorRecyclerView.setVisibility(View.INVISIBLE);
            getColorRecyclerView().setVisibility(View.INVISIBLE);
            addDisposable(createSkuUnitFlow(true, false, this::onSkuSetTabSelected, metadata)
                    .andThen(Completable.defer(this::applySkuPreviewAction))
                    .doFinally(busySession::close)
                    .subscribe(this::onSkuSetDone, ErrorHandler.DEFAULT));
        }
    }

    private void hideCoverageContainer() {
        coverageSeekBarContainer.setVisibility(View.GONE);
    }

    private void hideShineContainer() {
        shineSeekBarContainer.setVisibility(View.GONE);
    }

    public static void noOp() {
    }

    /**
     * Builds a new SKU set grid adapter on each call; the empty row layout depends on whether
     * exclusive mode is active, and thumbnails render on the thumbnailSource set in
     * onActivityCreated. bindSkuSetAdapter then routes every row tap to onSkuSetItemTriggered.
     */
    private void initMultiColorGrid() {
        multiColorRecyclerView = (RecyclerView) findViewByIdTyped(R.id.multiColorGridView);
        PeltaRelSkuSetAdapter adapter = peltaRelAdapter = new PeltaRelSkuSetAdapter(
                getHostActivity(),
                new PeltaRelSkuSetAdapter.ViewHolderFactory.EmptyFactory(ExclusiveModeUnit.isActive()
                        ? R.layout.item_color_none_hair_dye_camera
                        : R.layout.item_color_peltarel_sku_set_none_live_generic),
                new PeltaRelSkuSetAdapter.ViewHolderFactory.TwoColorFactory(R.layout.item_color_peltarel_sku_set_color_live_generic),
                thumbnailSource);
        multiColorRecyclerView.setAdapter(adapter);
        bindSkuSetAdapter();
    }

    /**
     * After a download finishes: reads the palette, its pattern and its colour guids on
     * DatabaseHelper.scheduler, then replaces and applies the row on the main thread.
     */
    private Completable createSkuSetFlowForItem(int position) {
        return Single.fromCallable(() -> loadPaletteSelection(position))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(selection -> applyPaletteSelection(position, selection));
    }

    /**
     * Picks the SKU set at the resolved grid index, or EMPTY when the grid is too short, and
     * applies it with createSkuFlow.
     */
    private Completable createSkuFlowWithItem() {
        return Single.fromCallable(this::getSkuSetIndexSelection)
                .flatMapCompletable(this::createSkuFlow);
    }

    /**
     * Derives the tab from the selected palette and pattern through PeltaRelPanel.getTabCategory.
     */
    private void selectTabFromSku() {
        setTabCategory(PeltaRelPanel.getTabCategory(skuPanel.getSelectedPalette(), skuPanel.getSelectedPattern()));
    }

    /**
     * Refreshes the SKU set grid. In order: load the sets for the current metadata's vendor; fetch
     * them into the grid; unless withCancelBtn, apply the set at the resolved index; reapply the
     * current set from the io scheduler; fade the grid in on the main thread; save the current
     * set's pattern. The busy session closes however the chain ends, but finishSkuSetTabApply runs
     * only on success.
     */
    private void createSkuSelectFlowAndRefresh(boolean applyBackup, boolean withCancelBtn) {
        final BusySession busySession = getExclusiveUnit();
        Single.fromCallable(this::getSelectedSkuItems)
                .flatMapCompletable(this::applyPaletteItemsWithList)
                .andThen(Completable.defer(() -> applySkuItemOrder(withCancelBtn)))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer(this::applyOrderChanges))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::finishPaletteUpdate)
                .andThen(getSkuSelectionResult())
                .doFinally(busySession::close)
                .subscribe(CompletableObservers.onComplete(() -> finishSkuSetTabApply(applyBackup, withCancelBtn)));
    }

    /**
     * Creates the four seek bars: colour and shine share one container, coverage and blend the
     * other. On a user move each one sets pendingWork and queues runSkuDownload on the
     * apply-effect executor, and on release calls onUserAdjust on the default SKU listener.
     * Compact sliders collapse all four.
     */
    private void initSeekBars() {
        shineSeekBarContainer = findViewByIdTyped(R.id.shine_and_color_seekbars);
        colorSeekBar = new SeekBarUnit.SeekBarUnit2(shineSeekBarContainer) {
            private ListenableFuture applyEffect() {
                return CameraHairPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean byUser, boolean isStopEvent) {
                if (byUser) {
                    pendingWork.set(true);
                    // The task's Callable is runSkuDownload, so its result is the future of the
                    // submitted effect; moves not flagged byUser queue nothing.
                    ListenableFutureTask task = ListenableFutureTask.create(this::applyEffect);
                    CameraHairPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public boolean isBusy() {
                // Returns pendingWork normally; right after a release, the first call returns
                // false and clears the release mark, whatever pendingWork holds.
                if (!colorSeekBarBusy) {
                    return pendingWork.get();
                }
                colorSeekBarBusy = false;
                return false;
            }

            @Override
            public void onStopTracking() {
                // Marks the release so that the next isBusy of this bar answers false once.
                colorSeekBarBusy = true;
                getDefaultSkuState().onUserAdjust();
            }
        };
        colorSeekBar.setProgressValue(50);
        colorSeekBar.setTitle(R.string.beautifier_color);

        shineSeekBar = new SeekBarUnit.SeekBarUnit1(shineSeekBarContainer) {
            private ListenableFuture applyEffect() {
                return CameraHairPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean byUser, boolean isStopEvent) {
                if (byUser) {
                    pendingWork.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(this::applyEffect);
                    CameraHairPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public boolean isBusy() {
                return pendingWork.get();
            }

            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };
        shineSeekBar.setProgressValue(50);
        shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);

        coverageSeekBarContainer = findViewByIdTyped(R.id.coverage_and_blend_seekbars);

        coverageSeekBar = new SeekBarUnit.SeekBarUnit1(coverageSeekBarContainer) {
            private ListenableFuture applyEffect() {
                return CameraHairPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean byUser, boolean isStopEvent) {
                if (byUser) {
                    pendingWork.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(this::applyEffect);
                    CameraHairPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public boolean isBusy() {
                return pendingWork.get();
            }

            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };
        coverageSeekBar.setProgressValue(50);
        coverageSeekBar.setTitle(R.string.hair_dye_multi_color_seek_bar_coverage);

        blendSeekBar = new SeekBarUnit.SeekBarUnit2(coverageSeekBarContainer) {
            private ListenableFuture applyEffect() {
                return CameraHairPanel.this.runSkuDownload();
            }

            @Override
            public void onProgressApplied(int progress, boolean byUser, boolean isStopEvent) {
                if (byUser) {
                    pendingWork.set(true);
                    ListenableFutureTask task = ListenableFutureTask.create(this::applyEffect);
                    CameraHairPanel.this.getCameraCtrl().getApplyEffectCtrl().getExecutor().execute(task);
                }
            }

            @Override
            public boolean isBusy() {
                return pendingWork.get();
            }

            @Override
            public void onStopTracking() {
                getDefaultSkuState().onUserAdjust();
            }
        };
        // Blend starts at 70, while colour, shine and coverage start at 50.
        blendSeekBar.setProgressValue(70);
        blendSeekBar.setTitle(R.string.hair_dye_multi_color_seek_bar_blend);
        if (featureflags.FeatureFlags.Slider.isCompact()) {
            colorSeekBar.collapseLayout();
            shineSeekBar.collapseLayout();
            coverageSeekBar.collapseLayout();
            blendSeekBar.collapseLayout();
        }
    }

    /**
     * Picks and binds the seek bars that fit the palette's pattern. Whether the current SKU is a
     * SKU set is read on the calling thread when the chain is built; the pattern lookup runs on
     * DatabaseHelper.scheduler and the binding on the main thread.
     */
    private Completable createSkuPatternPreviewFlow(SkuUnit.PaletteHolder paletteHolder) {
        final boolean isSkuSet = SkuManager.isSkuSet(skuPanel.getCurrentSkuLocked().getMetadata());
        return Single.fromCallable(() -> getPaletteDataForPreview(paletteHolder))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(itemInfo -> applySeekBarLayoutForPreview(isSkuSet, itemInfo));
    }

    /**
     * Clicks reach onSwitchColorClick only while the host activity and this fragment both pass the
     * ConditionalGuards checks.
     */
    private void initSwitchColorButton() {
        switchColorButton = findViewByIdTyped(R.id.switchColorButton);
        switchColorButton.setOnClickListener(ConditionalGuards.guardViewClickListener(
                ConditionalGuards.allOf(ConditionalGuards.activityCondition(getHostActivity()), ConditionalGuards.fragmentCondition(this)),
                this::onSwitchColorClick));
    }

    private void bindSkuSetAdapter() {
        peltaRelAdapter.setSelectFilterForAll(this::onSkuSetItemTriggered);
    }

    /**
     * Each call builds a new tab adapter and registers a one-shot layout listener: on the first
     * layout it removes itself, sets a horizontal layout manager with no item animator, and posts
     * setAdapter to the main thread so the adapter is attached after that layout pass.
     */
    private void initTabRecyclerView(PeltaRelPanel.TabCategory tabCategory, boolean isColorSelectionAvailable, boolean isMultiColorTabEnable) {
        tabRecyclerView = (RecyclerView) findViewByIdTyped(R.id.tabRecyclerView);
        initTabAdapter(tabCategory, isColorSelectionAvailable, isMultiColorTabEnable);

        // Apply the adapter until the RecyclerView's layout ready.
        tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public final void applyAdapter() {
                tabRecyclerView.setAdapter(tabAdapter);
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                tabRecyclerView.removeOnLayoutChangeListener(this);
                tabRecyclerView.setItemAnimator(null);
                tabRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
                PeltaRelPanel.setupTabRecyclerView(tabRecyclerView, tabAdapter);
                MainThread.post(this::applyAdapter);
            }
        });
    }

    /**
     * Perfect mode always starts on the multi colour tab with the multi colour option off; other
     * SKUs use initTab, which builds tabs only when the ombre SKU is available. Visibility then
     * follows PeltaRelPanel.isTabVisible.
     */
    private void resetTabs(boolean isPerfectMode) {
        if (isPerfectMode) {
            initTabRecyclerView(PeltaRelPanel.TabCategory.MULTI_COLOR, StoreProvider.CURRENT.isChina(), false);
        } else {
            initTab();
        }
        setTabVisible(PeltaRelPanel.isTabVisible(skuPanel));
    }

    /**
     * Does nothing when the host activity is gone, leaving the previous tabAdapter in place; every
     * tab tap then passes through onTabSelected.
     */
    private void initTabAdapter(PeltaRelPanel.TabCategory category, boolean isColorSelectionAvailable, boolean isMultiColorTabEnable) {
        if (ConditionalGuards.isActivityAlive(getHostActivity())) {
            tabAdapter = new PeltaRelTabCategoryAdapter(getHostActivity(), getTabMode(), isColorSelectionAvailable, isMultiColorTabEnable);
            tabAdapter.setSelectFilterForAll(this::onTabSelected);
            setTabCategory(category);
        }
    }

    public static void logPaletteClickSuccess() {
        Log.d(TAG, "onPaletteClick updateSkuUnitPattern success.");
    }

    private void showCoverageContainer() {
        coverageSeekBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * One-colour layout: only the colour bar, without its title, in the colour container; the
     * coverage container is hidden.
     */
    private void applyOneColorSeekBarLayout() {
        colorSeekBar.setVisibility(View.VISIBLE);
        colorSeekBar.setTitleVisibility(View.INVISIBLE);
        shineSeekBar.setVisibility(View.GONE);
        showShineContainer();
        hideCoverageContainer();
    }

    /**
     * True for the none palette, or when the palette list has no selectable selection, a null
     * adapter included; updateViewVisibility then hides every seek bar and
     * updateSwitchButtonVisibility hides the switch.
     */
    private boolean isColorNameHidden(CharSequence colorGuid) {
        final boolean hasSelection = paletteAdapter != null && paletteAdapter.isSelectable(paletteAdapter.getSelectedPosition());
        return isNoneGuid(colorGuid) || !hasSelection;
    }

    /** The "none" palette (no colour): an empty id or the NONE palette's id, as PanelDataCenter resolves them. */
    private static boolean isNoneGuid(CharSequence guid) {
        return TextUtils.isEmpty(guid) || YMKPrimitiveData.PaletteData.NONE.getGuid().contentEquals(guid);
    }

    /**
     * Multi colour and ombre layout: coverage and blend visible, colour container hidden.
     */
    private void showCoverageSeekBars() {
        showCoverageContainer();
        hideShineContainer();
    }

    public static void logSwitchColorSuccess() {
        Log.d(TAG, "onSwitchColorButtonClick updateSkuUnitPattern success.");
    }

    /**
     * Colour and shine both visible with titles; updateViewVisibility uses this for the one colour
     * tab.
     */
    private void applyOmbreSeekBarLayout() {
        colorSeekBar.setVisibility(View.VISIBLE);
        colorSeekBar.setTitleVisibility(View.VISIBLE);
        shineSeekBar.setVisibility(View.VISIBLE);
        showShineContainer();
        hideCoverageContainer();
    }

    private void showShineContainer() {
        shineSeekBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tab row only when the available SKUs include the ombre SKU id. The starting tab
     * comes from the current SKU guid: the SKU set id picks MULTI_COLOR, the ombre id OMBRE,
     * anything else ONE_COLOR. The multi colour option is enabled only when the SKU set id is not
     * among the available SKUs.
     */
    private void initTab() {
        List<String> skuGuids = skuPanel.getAvailableSkus().getGuids();
        if (skuGuids.contains("OMBRE_HAIR_DYE_SKU_ID")) {
            SkuMetadata metadata = skuPanel.getCurrentMetadataLocked();
            boolean hasSkuSet = skuGuids.contains("SKU_SET_SKU_ID");
            PeltaRelPanel.TabCategory category = PeltaRelPanel.TabCategory.ONE_COLOR;
            if ("SKU_SET_SKU_ID".equals(metadata.getSkuGuid())) {
                category = PeltaRelPanel.TabCategory.MULTI_COLOR;
            } else if ("OMBRE_HAIR_DYE_SKU_ID".equals(metadata.getSkuGuid())) {
                category = PeltaRelPanel.TabCategory.OMBRE;
            }
            initTabRecyclerView(category, true, !hasSkuSet);
        }
    }

    /**
     * Compares colour codes: both lists must be non-empty and equal in size, every code of colors
     * must appear in otherColors by exact match, and the first codes must match ignoring case.
     * [#AA, #BB] against [#AA, #BB] is true, against [#BB, #AA] false because the first codes
     * differ, and an empty or null list on either side is false.
     */
    public static boolean isSameColors(List<YMKPrimitiveData.MakeupColor> colors, List<YMKPrimitiveData.MakeupColor> otherColors) {
        boolean otherEmpty = CollectionUtils.isCollectionEmpty(otherColors);
        boolean same = false;
        if (!otherEmpty && !CollectionUtils.isCollectionEmpty(colors) && otherColors.size() == colors.size()) {
            List<String> otherGuids = Lists.transform(otherColors, YMKPrimitiveData.MakeupColor::getColorCode);
            List<String> guids = Lists.transform(colors, YMKPrimitiveData.MakeupColor::getColorCode);
            if (otherGuids.containsAll(guids) && otherGuids.get(0).equalsIgnoreCase(guids.get(0))) {
                same = true;
            }
        }
        return same;
    }

    /**
     * Does nothing before the grid has a layout manager. Positions already between the first and
     * last visible items are left alone; others are scrolled to in a posted runnable, after
     * pending layout.
     */
    private void scrollToPosition(int skuIndex) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) multiColorRecyclerView.getLayoutManager();
        if (linearLayoutManager == null) {
            return;
        }
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        if (skuIndex < first || skuIndex > last) {
            multiColorRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    multiColorRecyclerView.scrollToPosition(skuIndex);
                }
            });
        }
    }

    /**
     * runnable runs only after the preview info update succeeds; errors are dropped.
     */
    private void updatePreviewInfo(Runnable runnable) {
        addDisposable(createPreviewInfoFlow().subscribe(() -> runIfPresent(runnable), CameraHairPanel::ignoreError));
    }

    /**
     * Scales the progress value by 100 for the bar, so 0.37 sets it to 37, the cast dropping any
     * fraction.
     */
    public static void showDownloadProgress(SelectableAdapter.SelectableViewHolder holder, KeyValue.ProgressValue progress) {
        Log.d(TAG, "progress:" + progress.getDoubleValue());
        ((ProgressBar) holder.itemView.findViewById(R.id.downloadItemProgress))
                .setProgress((int) (progress.getDoubleValue() * 100.0));
    }

    /**
     * Reads only the first colour entry: weight becomes the colour value and shine the shine
     * value, each falling back to 50 when negative; weight -1 and shine 80 give 50 and 80. With no
     * entries the builder's defaults are returned.
     */
    public static SkuUnit.SeekBarValues toColorSeekBarValues(PeltaRelPayload payload) {
        List<PeltaRelPayload.ColorEntry> entries = payload.getColors();
        if (CollectionUtils.isCollectionEmpty(entries)) {
            return new SkuUnit.SeekBarValues.Builder().build();
        }
        int intensity = entries.get(0).getWeight();
        int shine = entries.get(0).getShine();
        return new SkuUnit.SeekBarValues.Builder()
                .setColor(intensity < 0 ? 50 : intensity)
                .setShine(shine < 0 ? 50 : shine)
                .build();
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Reads the current SKU set state on the calling thread, stores its pattern on
     * DatabaseHelper.scheduler, and returns to the main thread before completing.
     */
    private Completable getSkuSelectionResult() {
        return Single.fromCallable(this::getSelectedPattern)
                .observeOn(DatabaseHelper.scheduler)
                .doOnSuccess(this::saveSelectedPattern)
                .observeOn(AndroidSchedulers.mainThread())
                .ignoreElement();
    }

    public static void hideDownloadIcon(SelectableAdapter.SelectableViewHolder holder) {
        holder.itemView.findViewById(R.id.downloadIcon).setVisibility(View.GONE);
    }

    /**
     * Builds the two-colour thumbnails of the multi colour tab on the io scheduler; other tabs do
     * nothing. The saved colour list is first handed to VenusHelper. Palette positions 6 down to 1
     * are visited, so the list needs at least seven holders and each palette two colours; pairs
     * already cached are skipped. Pigment patterns pass the second mask first, other patterns the
     * first. The returned Completable is only the value Completable.fromCallable discards.
     */
    public final Object applyCustomColors(List paletteHolderList) {
        if (isMultiColorTab()) {
            List<YMKPrimitiveData.MakeupColor> list = LiveSettingCtrl.getCurrent().getColorList(getBeautyMode());
            if (!CollectionUtils.isCollectionEmpty(list)) {
                VenusHelper.getInstance().preparePeltaRelColors(list);
            }

            for (int i = 6; i > 0; i--) {
                SkuUnit.PaletteHolder paletteHolder = (SkuUnit.PaletteHolder) paletteHolderList.get(i);
                List<YMKPrimitiveData.MakeupColor> colors = PanelDataCenter.resolvePaletteColors(paletteHolder.getItem(), taskManager);

                if (PeltaRelCache.hasThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode()))
                    continue;
                Bitmap bitmapA = BitmapFactory.decodeFile(
                        PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
                Bitmap bitmapB = BitmapFactory.decodeFile(
                        PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode()));
                if (PeltaRelUtilsKt.isTwoColorPigmentPatternId(paletteHolder.getPatternHolder().getGuid())) {
                    PigmentDrawable pigmentThumbnail = new PigmentDrawable(bitmapB, bitmapA);
                    PeltaRelCache.saveThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode(), pigmentThumbnail.createBitmap());
                } else {
                    TwoColorDrawable twoColorDrawable = new TwoColorDrawable(bitmapA, bitmapB);
                    PeltaRelCache.saveThumb(colors.get(0).getColorCode(), colors.get(1).getColorCode(), twoColorDrawable.renderToBitmap());
                }
            }
        }

        return Completable.complete();
    }

    /**
     * Bitmap source for the exclusive-mode shopping bar: loads the colour bitmaps of the current
     * SKU set's grid row on the adapter's own scheduler.
     */
    public final Observable getSelectedSkuSetItemInfo() {
        SkuSetUnit.SkuSetState state = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
        int index = peltaRelAdapter.indexOfItem(state);
        return peltaRelAdapter.loadColorBitmaps(index, peltaRelAdapter.scheduler);
    }

    /**
     * Passes isSwitch false, so it always resolves and stores the default pattern; the caller's
     * flag goes in as isOneButtonStepApply.
     */
    public final Completable applyBenchmarkAsync(boolean isOneButtonStepApply) {
        return applyBenchmarkAsync(false, isOneButtonStepApply, false);
    }

    /**
     * End of the SKU set select flow: hides both lists and the switch button, starts the grid
     * refresh without waiting for it, and runs runnable at once.
     */
    public final void updateCameraSeekBarState(boolean applyBackup, boolean withCancelBtn, Runnable runnable) {
        showProductInfo(skuPanel);
        multiColorRecyclerView.setVisibility(View.GONE);
        getColorRecyclerView().setVisibility(View.GONE);
        setSwitchButtonVisibility(View.GONE);
        createSkuSelectFlowAndRefresh(applyBackup, withCancelBtn);
        runnable.run();
    }

    /**
     * isSwitch true completes without touching the pattern. Otherwise the default pattern is
     * resolved on the subscribing thread and stored as the current pattern on the main thread.
     */
    public final Completable applyBenchmarkAsync(boolean isSwitch, boolean isOneButtonStepApply, boolean isApply) {
        if (isSwitch) {
            return Completable.complete();
        }
        return Single.fromCallable(this::getDefaultPalettePattern)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::saveSkuPatternResult);
    }

    /**
     * On retry the SKU panel selection is cleared and the grid returns to position 0; each step is
     * skipped while its object is not yet created.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        if (skuPanel != null)
            skuPanel.clearSelection();

        if (peltaRelAdapter != null)
            peltaRelAdapter.setSelectedPosition(0);
    }

    /**
     * Main-thread end of palette loading. It fills the palette list with the view type from
     * resolveViewType (the multi colour tab gives FULL_COLOR, ombre OMBRE), attaches it, and
     * either restores the selection or, in page-switch mode with the none palette, runs
     * initSkuSetTab. The result feeds toPair: TRUE, a selectable palette chosen outside
     * perfect-only loading, makes applyPairValue set the default pattern; FALSE leaves the pattern
     * alone.
     */
    public final Boolean finishPaletteInit(List palettes, boolean hasCustomColors, boolean hasCustomShineSeekBar,
            boolean mayDownloadPatterns, boolean allowSwitchPage, boolean createUnitCompleted) {
        Log.d(TAG, "CameraHairPanel - initPeltaRelColorThumbnails complete.");
        ((CameraPaletteAdapter.LiveHairPaletteAdapter) paletteAdapter).setSkuSetMode(SkuManager.isSkuSet(skuPanel.getCurrentMetadataLocked()));
        ((CameraPaletteAdapter.LiveHairPaletteAdapter) paletteAdapter).setPaletteItems(palettes,
                resolveViewType(hasCustomColors || hasCustomShineSeekBar, mayDownloadPatterns));
        setTabVisible(PeltaRelPanel.isTabVisible(skuPanel));
        getColorRecyclerView().setAdapter(paletteAdapter);
        // Perfect mode without page switching picks a palette whose colour count suits the panel.
        if (skuPanel.isPerfect() && !allowSwitchPage) {
            selectDefaultPalette();
        }
        setupPaletteListeners();
        if (allowSwitchPage && isNoneGuid(skuPanel.getSelectedPalette().getGuid())) {
            initSkuSetTab();
        } else {
            restorePaletteSelection();
            // The saved colours replace the selected row's colours only when hasPaletteChanged
            // matches and the SKU unit was not already created.
            if (hasPaletteChanged() && !createUnitCompleted) {
                updatePaletteColors(LiveSettingCtrl.getCurrent().getColorList(getBeautyMode()),
                        paletteAdapter.getSelectedItem().getColors());
            }
        }
        if (!skuPanel.isPerfect() || allowSwitchPage) {
            if (paletteAdapter.isSelectable(paletteAdapter.getSelectedPosition())) {
                skuPanel.setCurrentPalette(paletteAdapter.getSelectedItem().getPaletteHolder());
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * End of a non-SKU-set select flow: switch button per the flag, product info shown, grid
     * hidden, colour list shown, then runnable.
     */
    public final void runAfterCancel(boolean isSwitchOperation, Runnable runnable) {
        setSwitchVisibility(isSwitchOperation);
        if (skuPanel.getCurrentMetadataLocked() != null && SkuManager.isSkuSet(skuPanel.getCurrentMetadataLocked())) {
            showProductInfo(skuPanel);
        } else {
            showProductInfo(skuPanel);
        }
        multiColorRecyclerView.setVisibility(View.GONE);
        getColorRecyclerView().setVisibility(View.VISIBLE);
        runnable.run();
    }

    /**
     * Shown only for a multi colour, non full colour panel with a real, selectable palette.
     */
    public final void updateSwitchButtonVisibility() {
        setSwitchButtonVisibility(PeltaRelUtilsKt.isMultiColor(skuPanel) && !PeltaRelUtilsKt.isFullColor(skuPanel)
                && !isColorNameHidden(skuPanel.getSelectedPalette().getGuid()) ? View.VISIBLE : View.GONE);
    }

    /**
     * TRUE pairs with the panel's default pattern, FALSE with the pattern already selected.
     */
    public final Pair toPair(Boolean value) {
        return Pair.create(value, value.booleanValue() ? skuPanel.getDefaultPattern() : skuPanel.getSelectedPattern());
    }

    public final void applyTabAdapter() {
        tabRecyclerView.setAdapter(tabAdapter);
    }

    /**
     * Only a TRUE pair changes the pattern; the pattern in a FALSE pair is already current.
     */
    public final void applyPairValue(Pair pair) {
        final boolean firstValue = (Boolean) pair.first;
        final SkuUnit.PatternHolder secondValue = (SkuUnit.PatternHolder) pair.second;
        if (firstValue) {
            skuPanel.setCurrentPattern(secondValue);
        }
    }

    public final CompletableSource applyPairAction(Pair pair) {
        return Completable.fromRunnable(() -> applyPairValue(pair));
    }

    /**
     * Horizontal flings move through the active list: the SKU set grid when the current SKU is the
     * SKU set id, else the palette list. Nothing happens for an empty list or while LiveMakeupCtrl
     * is busy; with no selection getNextIndex starts from position 0, with a step argument of 1,
     * and -1 means there is no neighbour. A palette needing download is fetched only when its row
     * has a view holder, so an off-screen row is skipped.
     */
    @Override
    public void onFling(FlingGestureListener.Direction direction) {
        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }
        final boolean isMultiColorTab = skuPanel != null &&
                skuPanel.getCurrentMetadataLocked() != null &&
                "SKU_SET_SKU_ID".equals(skuPanel.getCurrentMetadataLocked().getSkuGuid());
        final SelectableAdapter<?> adapter = isMultiColorTab ? peltaRelAdapter : getPaletteAdapter();
        RecyclerView recyclerView = isMultiColorTab ? multiColorRecyclerView : getColorRecyclerView();
        if (adapter == null || adapter.getItemCount() == 0 || LiveMakeupCtrl.isBusy())
            return;
        int nextIndex = BaseCameraPatternPalettePanel.getNextIndex(
                direction,
                1,
                adapter.getItemCount(),
                adapter.hasSelection() ? adapter.getSelectedPositions() : Collections.singleton(Integer.valueOf(0))
        );
        if (nextIndex != -1) {
            RecyclerScrollUtils.scrollToPosition(recyclerView, nextIndex);
            // Apply the color
            if (isMultiColorTab) {
                schedulePeltaRelPreview(nextIndex);
            } else if (paletteAdapter.getItem(nextIndex).getPaletteHolder().getSkuInfo().isDownloadRequired()) {
                SelectableAdapter.SelectableViewHolder viewHolder = (SelectableAdapter.SelectableViewHolder) getColorRecyclerView().findViewHolderForAdapterPosition(nextIndex);
                if (viewHolder != null)
                    downloadSkuItem(viewHolder, nextIndex);
            } else {
                applyPaletteItem(nextIndex);
            }
        }
    }

    /**
     * Position of the selected palette, with the lookup traced; a palette not in the list maps to
     * position 1.
     */
    @Override
    public int indexOfPalette() {
        final CameraPaletteAdapter paletteAdapter = getPaletteAdapter();
        Tracer.TraceScope indexOfTraceScope = Tracer.begin(TAG, "indexOf");
        final int selectedPaletteIndex = paletteAdapter.indexOf(skuPanel.getSelectedPalette());
        indexOfTraceScope.close();

        if (selectedPaletteIndex == -1) {// None select at first time.
            return 1;
        } else {
            return selectedPaletteIndex;
        }
    }

    /**
     * Applies the palette at index. isHidden is computed before the selection changes: true in
     * perfect mode when the current palette is a real one. onPaletteItemSelected runs on the
     * subscribing thread and passes the index on to onSkuPanelChanged; the default pattern and
     * preview steps follow from io, and onPaletteDone runs on the main thread after success or
     * failure.
     */
    @Override
    public void applyPaletteItem(int index) {
        boolean isHidden = !isColorNameHidden(skuPanel.getSelectedPalette().getGuid()) && skuPanel.isPerfect();

        addDisposable(Completable.fromRunnable(() -> onPaletteItemSelected(index))
                .observeOn(Schedulers.io())
                .andThen(applyBenchmarkAsync(false))
                .andThen(Completable.defer(this::createDefaultPreviewFlow))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> onPaletteDone(isHidden))
                .subscribe(CameraHairPanel::logPaletteClickSuccess,
                        ErrorHandler.DEFAULT));
    }

    /**
     * Palette pipeline: download colours, build thumbnails (failures skipped), finishPaletteInit
     * on the main thread, pick the pattern through toPair, update preview info, store the default
     * pattern unless allowSwitchPage, bind seek bars for the selected palette, then set view
     * visibility.
     */
    public final CompletableSource createPaletteFlow(boolean hasCustomColors, boolean hasCustomShineSeekBar, boolean mayDownloadPatterns,
            boolean allowSwitchPage, boolean createUnitCompleted, List palettes) {
        return PeltaRelPaletteAdapter.downloadColorsForSkus(palettes, taskManager)
                .andThen(createSkuItemsFlow(palettes))
                .onErrorResumeNext(CameraHairPanel::getPeltaRelColorError)
                .andThen(Single.fromCallable(() -> finishPaletteInit(palettes, hasCustomColors, hasCustomShineSeekBar, mayDownloadPatterns, allowSwitchPage, createUnitCompleted)))
                .observeOn(Schedulers.io())
                .map(this::toPair)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable(this::applyPairAction)
                .andThen(Completable.defer(this::applySkuPreviewAction))
                .andThen(applyBenchmarkAsync(allowSwitchPage, false, true))
                .andThen(createSkuPatternPreviewFlow(skuPanel.getSelectedPalette()))
                .andThen(Completable.fromRunnable(this::updateViewVisibility));
    }

    /**
     * Built on the io scheduler by createPreviewInfoFlow, for the current tab.
     */
    public final IAPStruct.PayloadPreviewInfo loadPreviewInfo() {
        return buildPreviewInfo(skuPanel, getCurrentTabCategory());
    }

    /**
     * keepSwap false: a restored multi colour payload writes its swap flag back to
     * LiveSettingCtrl.
     */
    public final CompletableSource createSeekBarFlow(boolean allowSwitchPage) {
        return createSeekBarValueFlow(allowSwitchPage, false);
    }

    @Override
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return MakeupStateFactory.createPeltaRel();
    }

    /**
     * Pushes the preview list to the camera controller, cast to CameraCtrl.
     */
    public final CompletableSource applyPreviewInfo(IAPStruct.PayloadPreviewInfo previewInfo) {
        ((CameraCtrl) cameraController).updatePreviewInfo(previewInfo);
        return Completable.complete();
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    /** The colour list takes the palette adapter again, so its rows are made anew (refreshLayout). */
    public final void setupColorRecyclerView() {
        getColorRecyclerView().setAdapter(paletteAdapter);
    }

    /** The progress over the panel while an effect applies goes (the panel holder closes, as showRecyclerView does). */
    public final void hideProgress() {
        LiveBaseFragment.sUnitHolder.close();
    }

    /**
     * Runs in doFinally of every SKU unit flow, so the list reappears and the panel holder closes
     * even after an error.
     */
    public final void showRecyclerView() {
        getColorRecyclerView().setVisibility(View.VISIBLE);
        LiveBaseFragment.sUnitHolder.close();
    }

    /**
     * Returns the current SKU set state, which getSkuSelectionResult passes to
     * saveSelectedPattern.
     */
    public final SkuSetUnit.SkuSetState getSelectedPattern() {
        return skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
    }

    @Override
    public float getAnimationDuration() {
        return 0.0F;
    }

    /**
     * Thumbnail work from applyCustomColors runs on io; the chain continues on the main thread.
     */
    @WorkerThread
    public final Completable createSkuItemsFlow(List<SkuUnit.PaletteHolder> palettes) {
        return Completable.fromCallable(() -> applyCustomColors(palettes))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads the SKU unit before a SKU click goes on (runAfterSkuClick): the unit runs no load of its own (its lists
     * are read on each call), so it completes at once.
     */
    private Completable loadSkuUnit() {
        return Completable.complete();
    }

    /** Readies the SKU unit before the SKU grid flow (createSkuGridFlow): the unit loads nothing ahead, so nothing. */
    private void prepareSkuUnit() {
    }

    /**
     * A SKU set chosen in the SKU panel (onSkuPanelChanged) shows in the multi colour tab, as
     * PeltaRelPanel.getTabCategory files the SKU set.
     */
    private void applySkuStyle(SkuMetadata metadata) {
        switchToSkuSetTab(PeltaRelPanel.TabCategory.MULTI_COLOR);
    }

    /**
     * Rebuilds the SKU set grid before runnable, so the grid adapter is new on every SKU grid
     * flow.
     */
    public final void runAfterSkuClick(Runnable runnable) {
        loadSkuUnit().subscribe(CompletableObservers.empty());
        initMultiColorGrid();
        runnable.run();
    }

    /**
     * Sets the panel's pattern from a SKU set: its metadata becomes a SkuInfo, and the first
     * item's pattern guid, or an empty guid when the set has no first item, names the pattern.
     */
    public final void saveSelectedPattern(SkuSetUnit.SkuSetState state) {
        String itemGuid = state.getFirstItem() == null ? "" : state.getFirstItem().patternGuid;
        skuPanel.getSkuSetUnit().updatePanelMode(new SkuUnit.PatternHolder(
                SkuSetUnit.toSkuInfo(SkuSetUnit.convertSkuSetToMetadata(state)), itemGuid, getBeautyMode(), taskManager));
    }

    @Override
    public int getLayoutId() {
        return R.layout.panel_unit_live_2gridview_camera_hair;
    }

    /**
     * Five row view types map to the three filters plus onNoneTriggered; FULL_COLOR reuses the
     * two-colours filter.
     */
    @Override
    public void setupPaletteListeners() {
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR.ordinal(), oneColorListener);
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.OMBRE.ordinal(), ombreListener);
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.TWO_COLORS.ordinal(), twoColorsListener);
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.FULL_COLOR.ordinal(), twoColorsListener);
        paletteAdapter.setSelectionFilter(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.NONE.ordinal(), this::onNoneTriggered);
    }

    /**
     * Video mode wins over the wide aspect check, so a wide camera in video mode still gives
     * VIDEO.
     */
    public final PeltaRelTabCategoryAdapter.Mode getTabMode() {
        if (cameraController.isVideoMode())
            return PeltaRelTabCategoryAdapter.Mode.VIDEO;
        if (((CameraCtrl) cameraController).isWideAspect)
            return PeltaRelTabCategoryAdapter.Mode.LIVE_16_9;
        return PeltaRelTabCategoryAdapter.Mode.LIVE;
    }

    public final YMKPrimitiveData.ItemInfo getPaletteDataForPreview(SkuUnit.PaletteHolder paletteHolder) {
        return PanelDataCenter.getPatternByPalette(paletteHolder.getGuid(), taskManager);
    }

    /**
     * Pattern to store after a palette tap: NONE without a selectable selection; in perfect mode
     * the ombre and one colour tabs get their default patterns; otherwise the panel's own default.
     */
    public final SkuUnit.PatternHolder getDefaultPalettePattern() {
        if (paletteAdapter.isSelectable(paletteAdapter.getSelectedPosition())) {
            if (isOmbreSelected())
                return PeltaRelUtilsKt.getDefaultOmbrePattern(taskManager);
            if (isOneColorSelected())
                return PeltaRelUtilsKt.getDefaultOneColorPattern(taskManager);
            return skuPanel.getDefaultPattern();
        }
        return SkuUnit.PatternHolder.NONE;
    }

    /**
     * Chooses which seek bars the SKU panel drives. Multi colour panels, and SKU sets whose
     * pattern is ONE_COLOR_OMBRE, get blend and coverage; one colour panels get the colour bar
     * alone; others colour and shine. The bars are rebound only when shouldUpdateSeekBars says so,
     * but their values are refreshed every time.
     */
    public final CompletableSource applySeekBarLayoutForPreview(boolean isSkuSet, YMKPrimitiveData.ItemInfo itemInfo) {
        final List<SeekBarUnit> panels;
        if (!PeltaRelUtilsKt.isMultiColor(skuPanel)
                && (!isSkuSet || itemInfo.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE)) {
            if (PeltaRelUtilsKt.isOneColor(skuPanel)) {
                panels = Collections.singletonList(colorSeekBar);
            } else {
                panels = Arrays.asList(colorSeekBar, shineSeekBar);
            }
        } else {
            panels = Arrays.asList(blendSeekBar, coverageSeekBar);
        }
        if (skuPanel.shouldUpdateSeekBars(panels)) {
            if (panels.size() == 1) {
                skuPanel.setSeekBars(panels.get(0), null);
            } else {
                skuPanel.setSeekBars(panels.get(0), panels.get(1));
            }
        }
        skuPanel.updateSeekBars();
        return Completable.complete();
    }

    public final CompletableSource saveSkuPatternResult(SkuUnit.PatternHolder patternHolder) {
        skuPanel.setCurrentPattern(patternHolder);
        return Completable.complete();
    }

    /**
     * Custom colour takes precedence: (true, true) and (true, false) give FULL_COLOR, (false,
     * true) OMBRE, (false, false) COLOR.
     */
    public final CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType resolveViewType(boolean hasCustomColor, boolean hasCustomShine) {
        if (hasCustomColor) {
            return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.FULL_COLOR;
        }
        if (hasCustomShine) {
            return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.OMBRE;
        }
        return CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR;
    }

    /**
     * Listener of the SKU set unit: rebuilds the tabs, then reruns setShowProgress(true) under a
     * busy session that closes when it ends.
     */
    public final void onSkuSetConfirmed(SkuSetUnit skuSetUnit, SkuMetadata skuMetadata, boolean shouldSkuDownload) {
        initTab();
        final BusySession busySession = getExclusiveUnit();
        setShowProgress(true)
                .doFinally(busySession::close)
                .subscribe(CompletableObservers.empty());
    }

    /**
     * Builds the premium preview list for the camera: the selected palette first, then the other
     * palettes. The first item's type is ONE_COLOR_OMBRE on the ombre tab, else the selected
     * pattern's type. Rows whose pattern type is NONE take the type BeautyModeSkus finds for their
     * guid, else the one colour or ombre type of the tab. sourceType is set for the three tab
     * categories only.
     */
    @WorkerThread
    public final IAPStruct.PayloadPreviewInfo buildPreviewInfo(SkuUnit peltaRelPanel, PeltaRelPanel.TabCategory category) {
        final IAPStruct.PayloadPreviewInfo previewinfo = new IAPStruct.PayloadPreviewInfo();
        List<IAPStruct.PreviewInfoItem> itemList = new ArrayList<>();

        previewinfo.type = "PeltaRel";
        previewinfo.backAction = "hide";
        previewinfo.selectedIndex = 0;
        previewinfo.limit_times = Integer.parseInt(PremiumFeatureFreeTrialUtils.getTrialLimit(PremiumFeatureFreeTrialUtils.FreeTrialFeature.PELTAREL));
        itemList.add(buildPreviewItem(
                category == PeltaRelPanel.TabCategory.OMBRE ? YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                        : peltaRelPanel.getSelectedPattern().getPattern().getPatternType(),
                paletteAdapter.getSelectedItem()));

        // The selected item comes first, followed by the other palette items up to position 6.
        int selectedIndex = paletteAdapter.getSelectedPosition();
        // Selected 3 gives 3, then 1, 2, 4, 5, 6 (six items); selected 9 gives 9, then 1 to 5
        // (six); selected 0 gives 0, then 1 to 6 (seven).
        int end = 7;
        if (selectedIndex >= 7) {
            end = 6;
        }
        for (int i = 1; i < end; i++) {
            if (i != selectedIndex) {
                final ColorItemBase.ColorItem item = paletteAdapter.getItem(i);
                YMKPrimitiveData.PeltaRelPatternType type = item.getPaletteHolder().getPatternHolder().getPattern().getPatternType();
                if (type == YMKPrimitiveData.PeltaRelPatternType.NONE) {
                    if (BeautyModeSkus.findPeltaRelPattern(item.getPaletteHolder().getGuid()) != YMKPrimitiveData.PeltaRelPatternType.NONE) {
                        type = BeautyModeSkus.findPeltaRelPattern(item.getPaletteHolder().getGuid());
                    } else if (category == PeltaRelPanel.TabCategory.ONE_COLOR) {
                        type = YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR;
                    } else if (category == PeltaRelPanel.TabCategory.OMBRE) {
                        type = YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE;
                    }
                }
                itemList.add(buildPreviewItem(type, paletteAdapter.getItem(i)));
            }
        }

        previewinfo.itemList = itemList;
        previewinfo.itemSize = itemList.size();
        switch (category) {
            case OMBRE:
            case ONE_COLOR:
                previewinfo.sourceType = "livecam_haircolor_one_panel";
                break;
            case MULTI_COLOR:
                previewinfo.sourceType = "livecam_haircolor_multi_panel";
                break;
            default:
                break;
        }
        return previewinfo;
    }

    /**
     * Toggles the swap flag that LiveSettingCtrl keeps per palette guid and reapplies the effect;
     * runSkuDownload reads the same flag as the swapped state. Without a selection only a warning
     * is logged, and an empty guid changes nothing.
     */
    public final void onSwitchColorClick(View view) {
        if (paletteAdapter != null && paletteAdapter.getSelectedPosition() != -1) {
            final String skuId = paletteAdapter.getSelectedItem().getPaletteHolder().getGuid();
            if (!TextUtils.isEmpty(skuId)) {
                boolean swapped = !LiveSettingCtrl.getCurrent().getFlag(skuId);
                LiveSettingCtrl.getCurrent().putFlag(skuId, swapped);
                applySwitchColor();
            }
            return;
        }
        Log.w(TAG, "[switchColorButton onClick] - " +
                (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
    }

    /**
     * Palette guid and its colouring section for createPatternFlow; without options for the
     * selected pattern and palette the BOTTOM value is used.
     */
    public final Pair getPairForSkuSave() {
        final SkuUnit.ItemHolder itemHolder = skuPanel.getSelectedPalette();
        final PatternPaletteInfo.Options options = PanelDataCenter.getPatternPaletteOptionsForChannel(skuPanel.getSelectedPattern().getGuid(),
                itemHolder.getGuid(),
                taskManager);
        return new Pair<>(itemHolder.getGuid(), options != null ? options.getColoringSection() : ColoringSection.BOTTOM.getValue());
    }

    /**
     * One preview entry. Full colour rows use the SKU's thumbnail asset URL; two-colour rows the
     * cached thumbnail made by applyCustomColors, if present; other rows the first colour's mask,
     * so the item needs at least one colour. download reads "not" while the SKU still needs a
     * download.
     */
    @WorkerThread
    public final IAPStruct.PreviewInfoItem buildPreviewItem(YMKPrimitiveData.PeltaRelPatternType itemType, ColorItemBase.ColorItem item) {
        final List<YMKPrimitiveData.MakeupColor> colors = item.getColors();
        final IAPStruct.PreviewInfoItem previewinfoitem = new IAPStruct.PreviewInfoItem();
        previewinfoitem.guid = item.getPaletteHolder().getGuid();
        previewinfoitem.type = "PeltaRel";
        if (YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS == itemType) {
            previewinfoitem.thumbnail = IAPWebStoreHelper.toThumbnailUrl(
                    SkuTemplateUtils.toSkuAssetUrl(item.getPaletteHolder().getSkuInfo().getThumbnailPath()), false);
        } else {
            previewinfoitem.thumbnail = PeltaRelPanel.getThumbnailUri(colors.size() == 2
                    ? PeltaRelCache.getThumbPathIfExists(colors.get(0).getColorCode(), colors.get(1).getColorCode())
                    : PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
        }
        previewinfoitem.download = item.getPaletteHolder().getSkuInfo().isDownloadRequired().booleanValue() ? "not" : "downloaded";
        return previewinfoitem;
    }

    /**
     * A visit to the multi colour tab is saved to preferences; a tap on the current tab changes
     * nothing. Always returns true.
     */
    public final boolean onTabSelected(SelectableAdapter.SelectableViewHolder holder) {
        final int selectedTabIndex = holder.getAdapterPosition();
        final PeltaRelPanel.TabCategory tabCategory = tabAdapter.getItem(selectedTabIndex).getCategory();
        if (tabCategory == PeltaRelPanel.TabCategory.MULTI_COLOR)
            PreferenceHelper.setMultiColorTabVisited(true);
        if (getCurrentTabCategory() != tabCategory)
            switchTabCategory(tabCategory);
        return true;
    }

    /**
     * True only for a two-colour panel with a premium palette selected whose guid matches the
     * saved palette guid ignoring case; finishPaletteInit then copies the saved colours into that
     * row.
     */
    public final boolean hasPaletteChanged() {
        boolean isTwoColor = PeltaRelUtilsKt.isTwoColor(skuPanel);
        boolean changed = false;
        if (isTwoColor && paletteAdapter.isPremiumSelected()) {
            String defPaletteId = LiveSettingCtrl.getCurrent().getFileFor(getBeautyMode());
            String currentPaletteId = paletteAdapter.getSelectedItem().getPaletteHolder().getGuid();
            if (!StringUtils.isEmpty(defPaletteId) && !StringUtils.isEmpty(currentPaletteId) && currentPaletteId.equalsIgnoreCase(defPaletteId)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    /**
     * Row tap on a one colour palette. Out-of-range positions are only logged. A tap the upsell
     * check takes, or a tap on the current row, does nothing more; a selectable row starts a
     * tryout and is applied. Always returns true.
     */
    public final boolean onOneColorTrigger(SelectableAdapter.SelectableViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();
        if (paletteAdapter != null && index < paletteAdapter.getItemCount()) {
            if (isValidPaletteIndex(index))
                return true;
            if (index == paletteAdapter.getSelectedPosition())
                return true;
            if (paletteAdapter.isSelectable(index)) {
                LiveBaseFragment.notifyTryoutStarted();
                applyPaletteItem(index);
            }
            return true;
        }
        Log.w(TAG, "[oneColorEventListener onTrigger] - " +
                (paletteAdapter == null ? "palette adapter is null"
                        : "palette adapter position is: " + index + ", bigger or equal than palette adapter size: " + paletteAdapter.getItemCount()));
        return true;
    }

    /**
     * Like onOneColorTrigger but without the current-row check, so tapping the selected ombre row
     * applies it again.
     */
    public final boolean onOmbreTrigger(SelectableAdapter.SelectableViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();
        if (paletteAdapter != null && index < paletteAdapter.getItemCount()) {
            if (isValidPaletteIndex(index))
                return true;
            if (paletteAdapter.isSelectable(index)) {
                LiveBaseFragment.notifyTryoutStarted();
                applyPaletteItem(index);
            }
            return true;
        }
        Log.w(TAG, "[ombreOrTwoColorsEventListener onTrigger] - " +
                (paletteAdapter == null ? "palette adapter is null"
                        : "palette adapter position is: " + index + ", bigger or equal than palette adapter size: " + paletteAdapter.getItemCount()));
        return true;
    }

    /**
     * Highlights the grid row, then on the subscribing thread applies its SKU set through
     * createSkuFlow; onPreviewScheduled runs after success.
     */
    public final void schedulePeltaRelPreview(int index) {
        peltaRelAdapter.setSelectedPosition(index);
        addDisposable(Single.fromCallable(this::getPeltaRelSelectedItem)
                .flatMapCompletable(this::applyPreviewItem)
                .subscribe(this::onPreviewScheduled, ErrorHandler.DEFAULT));
    }

    /**
     * Every palette or panel change first drops the SKU and SKU set selections, then lets the base
     * class handle viewId; a SKU set then moves the panel to the multi colour tab.
     */
    @Override
    public void onSkuPanelChanged(int viewId) {
        skuPanel.clearSelection();
        skuPanel.clearSkuSetSelection();
        super.onSkuPanelChanged(viewId);
        if (SkuManager.isSkuSet(skuPanel.getCurrentMetadataLocked())) {
            applySkuStyle(skuPanel.getCurrentMetadataLocked());
        }
    }

    public void onFilterContext() {
    }

    /**
     * Two-colour and full colour taps: a row whose SKU still needs a download is fetched first and
     * applied when done; other rows are applied at once.
     */
    public final boolean onOneColorSelected(SelectableAdapter.SelectableViewHolder viewHolder) {
        int index = viewHolder.getAdapterPosition();
        if (paletteAdapter != null && index < paletteAdapter.getItemCount()) {
            if (isValidPaletteIndex(index))
                return true;
            if (paletteAdapter.isSelectable(index)) {
                if (paletteAdapter.getItem(index).getPaletteHolder().getSkuInfo().isDownloadRequired()) {
                    downloadSkuItem(viewHolder, index);
                } else {
                    LiveBaseFragment.notifyTryoutStarted();
                    applyPaletteItem(index);
                }
            }
            return true;
        }
        Log.w(TAG, "[oneColorEventListener onTrigger] - " +
                (paletteAdapter == null ? "palette adapter is null"
                        : "palette adapter position is: " + index + ", bigger or equal than palette adapter size: " + paletteAdapter.getItemCount()));
        return true;
    }

    public void onSkuIdChanged(String skuId) {
    }

    /**
     * After the swap flag changes: reruns onSkuPanelChanged for the selected row, stores the
     * default pattern, rebinds seek bars from io, and ends with onSwitchColorDone on the main
     * thread, success or not.
     */
    public final void applySwitchColor() {
        addDisposable(Completable.fromRunnable(this::refreshSkuIdState)
                .observeOn(Schedulers.io())
                .andThen(applyBenchmarkAsync(true))
                .andThen(createSkuPatternPreviewFlow(skuPanel.getSelectedPalette()))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::onSwitchColorDone)
                .subscribe(CameraHairPanel::logSwitchColorSuccess,
                        ErrorHandler.DEFAULT));
    }

    /**
     * Also hides the SKU set strip and the shopping bar, which showProductInfo shows for SKU sets.
     */
    @Override
    public void hideProductInfo() {
        super.hideProductInfo();
        if (skuSetItemInfoUnit != null) {
            skuSetItemInfoUnit.hide();
        }
        if (exclusiveModeUnit != null) {
            exclusiveModeUnit.hide();
        }
    }

    /**
     * Perfect-mode tab end: reapplies the selected palette and shows the list again.
     */
    public final void refreshSkuTab() {
        showProductInfo(skuPanel);
        applyPaletteItem(paletteAdapter.getSelectedPosition());
        getColorRecyclerView().setVisibility(View.VISIBLE);
    }

    /**
     * Returns true, after opening the upsell dialog, only when the tap hits the selected row while
     * a trial is available in perfect photo mode; callers then stop. The same tap in video mode
     * returns false.
     */
    public final boolean isValidPaletteIndex(int index) {
        if (index == paletteAdapter.getSelectedPosition() && PeltaRelTrialUtils.isTrialAvailable()
                && skuPanel.isPerfect() && !cameraController.isVideoMode()) {
            showUpsellDialog();
            return true;
        }
        return false;
    }

    /**
     * Selects the palette for the current tab, or clears the selection (index -1) when a real
     * palette's pattern does not fit the tab or any SKU set is current. The && parts bind first,
     * so a non-EMPTY SKU set clears it even for the none palette. The list then scrolls to that
     * index, -1 included.
     */
    public final void initSkuSetTab() {
        int index = indexOfPalette();
        switch (getCurrentTabCategory()) {
            case OMBRE:
                if (!isNoneGuid(skuPanel.getSelectedPalette().getGuid())
                        && !PeltaRelUtilsKt.isOmbrePattern(skuPanel.getSelectedPattern().getItem())
                        || skuPanel.getSkuSetUnit().readCurrentSkuSetLocked() != SkuSetUnit.SkuSetState.EMPTY) {
                    index = -1;
                }
                break;
            case ONE_COLOR:
                if (!isNoneGuid(skuPanel.getSelectedPalette().getGuid())
                        && !PeltaRelUtilsKt.isOneColorPattern(skuPanel.getSelectedPalette().getItem(), skuPanel.getSelectedPattern().getItem())
                        || skuPanel.getSkuSetUnit().readCurrentSkuSetLocked() != SkuSetUnit.SkuSetState.EMPTY) {
                    index = -1;
                }
                break;
            case MULTI_COLOR:
                if (!isNoneGuid(skuPanel.getSelectedPalette().getGuid())
                        && !PeltaRelUtilsKt.isMultiColorPattern(skuPanel.getSelectedPattern().getItem())
                        && !PeltaRelUtilsKt.isMultiColorPalette(skuPanel.getSelectedPalette().getItem())
                        || skuPanel.getSkuSetUnit().readCurrentSkuSetLocked() != SkuSetUnit.SkuSetState.EMPTY) {
                    index = -1;
                }
                break;
            default:
                break;
        }

        if (index > -1) {
            getPaletteAdapter().setSelectedPosition(index);
        } else {
            getPaletteAdapter().clearSelection();
        }
        RecyclerScrollUtils.scrollToPosition(getColorRecyclerView(), index);
    }

    /**
     * After a one colour or ombre tab reload: seek bar layout, product info and switch button
     * follow the new selection.
     */
    public final void onSkuSetTabSelected() {
        updateViewVisibility();
        showProductInfo(skuPanel);
        updateSwitchButtonVisibility();
    }

    @Override
    public boolean isFreeTrialEligible() {
        return paletteAdapter.isPremiumSelected();
    }

    public final Completable createSimpleFlow(Runnable runnable) {
        return createSkuUnitFlow(false, false, runnable, null);
    }

    /**
     * Hides product info and the grid, and shows the palette list.
     */
    public final void onSkuSetDone() {
        hideProductInfo();
        multiColorRecyclerView.setVisibility(View.GONE);
        getColorRecyclerView().setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the palette list. When the chain is built, before any subscription, it clears
     * pendingWork and the palette selection, hides the list and calls blockInput(500). Order once
     * subscribed: load palettes, createPaletteFlow, set seek bar values from io, run runnable;
     * showRecyclerView runs after success or error.
     */
    public final Completable createSkuUnitFlow(boolean allowSwitchPage, boolean createUnitCompleted, @NonNull Runnable runnable,
            @Nullable SkuMetadata metadata) {
        cancelPendingApply();
        paletteAdapter.clearSelection();
        getColorRecyclerView().setVisibility(View.INVISIBLE);
        blockInput(500L);
        final boolean hasCustomColors;
        final boolean hasCustomShineSeekBar;
        final boolean mayDownloadPatterns;
        if (allowSwitchPage) {
            // With page switching the palette kind comes from the selected tab: OMBRE gives
            // (false, false, true), MULTI_COLOR (true, true, false); otherwise it comes from the
            // SKU panel.
            PeltaRelPanel.TabCategory category = tabAdapter.getSelectedItem().getCategory();
            hasCustomColors = category == PeltaRelPanel.TabCategory.MULTI_COLOR;
            hasCustomShineSeekBar = category == PeltaRelPanel.TabCategory.MULTI_COLOR;
            mayDownloadPatterns = category == PeltaRelPanel.TabCategory.OMBRE;
        } else {
            hasCustomColors = PeltaRelUtilsKt.isOneColor(skuPanel);
            hasCustomShineSeekBar = PeltaRelUtilsKt.isTwoColor(skuPanel) || PeltaRelUtilsKt.isFullColor(skuPanel);
            mayDownloadPatterns = PeltaRelUtilsKt.isOmbre(skuPanel);
        }
        return PeltaRelUtilsKt.loadPalettes(skuPanel, metadata, hasCustomColors, hasCustomShineSeekBar, mayDownloadPatterns, false)
                .flatMapCompletable(palettes -> createPaletteFlow(hasCustomColors, hasCustomShineSeekBar, mayDownloadPatterns, allowSwitchPage, createUnitCompleted, palettes))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer(() -> createSeekBarFlow(allowSwitchPage)))
                .andThen(Completable.fromRunnable(runnable))
                .doOnComplete(CameraHairPanel::logPaletteInitComplete)
                .doFinally(this::showRecyclerView);
    }

    public final PeltaRelSkuSetAdapter.ColorItem getPeltaRelSelectedItem() {
        return peltaRelAdapter.getSelectedItem();
    }

    /**
     * Same as createSkuUnitFlow, but runnable runs only after runAfterSkuClick rebuilds the grid.
     */
    public final Completable createSkuGridFlow(boolean allowSwitchPage, boolean createUnitCompleted, Runnable runnable,
            @Nullable SkuMetadata metadata) {
        prepareSkuUnit();
        return createSkuUnitFlow(allowSwitchPage, createUnitCompleted, () -> runAfterSkuClick(runnable), metadata);
    }

    public final CompletableSource applyPreviewItem(PeltaRelSkuSetAdapter.ColorItem item) {
        return createSkuFlow(item.getSku());
    }

    /**
     * Shows the SKU set strip and, in exclusive mode, the shopping bar, then calls
     * hideProductInfo.
     */
    public final void onPreviewScheduled() {
        skuSetItemInfoUnit.show();
        if (ExclusiveModeUnit.isActive()) {
            exclusiveModeUnit.show();
        }
        hideProductInfo();
    }

    /**
     * Keeps a palette matching the panel's colour count: 1 for one-colour panels, 2 for two- or
     * full-colour ones; a two-colour panel with a one-colour palette gives -1. When that index is
     * not selectable, the first colour position is used, or position 0 when the saved palette guid
     * is an empty, non-null string and both features are enabled.
     */
    public final void selectDefaultPalette() {
        int index = (!PeltaRelUtilsKt.isTwoColor(skuPanel) && !PeltaRelUtilsKt.isFullColor(skuPanel) ? 1 : 2)
                == skuPanel.getSelectedPalette().getItem().getColorCount() ? paletteAdapter.indexOf(skuPanel.getSelectedPalette()) : -1;
        if (!paletteAdapter.isSelectable(index)) {
            String paletteGuid = LiveSettingCtrl.getCurrent().getFileFor(getBeautyMode());
            int position = TextUtils.isEmpty(paletteGuid) && paletteGuid != null && PerformanceHelper.isBothFeatureEnabled()
                    ? 0 : paletteAdapter.getFirstColorPosition();
            paletteAdapter.setSelectedPosition(position);
            skuPanel.setCurrentPalette(paletteAdapter.getSelectedItem().getPaletteHolder());
        }
    }

    /**
     * Passes the palette position to onSkuPanelChanged as its view id.
     */
    public final void onPaletteItemSelected(int index) {
        onSkuPanelChanged(index);
    }

    public final void setSwitchButtonVisibility(int visibility) {
        View view = switchColorButton;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** The switch button's visibility as a flag (runAfterCancel shows it for a switch operation). */
    public final void setSwitchVisibility(boolean visible) {
        setSwitchButtonVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** A new SKU flow drops the pending apply mark that the seek bars set. */
    public final void cancelPendingApply() {
        pendingWork.set(false);
    }

    /**
     * Creates the SKU set unit wired to onSkuSetConfirmed; a busy session stays open until its SKU
     * set observable ends.
     */
    public final SkuSetUnit initSkuSetUnit() {
        Log.d(TAG, "initSkuSetUnit");
        final BusySession busySession = getExclusiveUnit();
        SkuSetUnit skuSetUnit = new SkuSetUnit.SkuSetUnitBuilder(getHostActivity(), BeautyMode.HAIR_DYE)
                .setListener(this::onSkuSetConfirmed)
                .build();
        skuSetUnit.getSkuSetObservable().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(CompletableObservers.empty());
        return skuSetUnit;
    }

    public final CompletableSource createDefaultPreviewFlow() {
        return createSkuPatternPreviewFlow(skuPanel.getSelectedPalette());
    }

    public final void setTabVisible(boolean visible) {
        tabRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public SkuPanel.SkuListener getDefaultSkuState() {
        return seekBarListener;
    }

    public final void onPaletteApplyDone() {
        hideProductInfo();
    }

    /**
     * Non-perfect panels with visible tabs rebuild them before the base action.
     */
    @Override
    public Completable createPanelAction(boolean shouldApply) {
        if (PeltaRelPanel.isTabVisible(skuPanel) && !skuPanel.isPerfect()) {
            initTab();
        }
        return super.createPanelAction(shouldApply);
    }

    /**
     * Main-thread end of applyPaletteItem. After visibility, product info and switch button, seek
     * bar values load: none when isHidden or for the none palette; the colour flow for a one
     * colour pattern; the multi colour flow plus createPatternFlow for multi colour panels or the
     * ombre tab; else the colour flow plus createPatternFlow. Preview info follows, then
     * onPaletteApplyDone.
     */
    public final void onPaletteDone(boolean isHidden) {
        updateViewVisibility();
        showProductInfo(skuPanel);
        updateSwitchButtonVisibility();
        // The none row has no palette, so no seek bar values to load.
        Completable seekBarFlow = isHidden || isNoneGuid(skuPanel.getSelectedPalette().getGuid()) ? Completable.complete()
                : PeltaRelUtilsKt.isOneColorPattern(skuPanel.getSelectedPalette().getItem(), skuPanel.getSelectedPattern().getItem())
                ? PeltaRelPanel.createColorSeekBarFlow(skuPanel, colorSeekBar, shineSeekBar, taskManager)
                : useMultiColorSeekBars()
                ? PeltaRelPanel.createMultiColorSeekBarFlow(skuPanel, coverageSeekBar, blendSeekBar, taskManager).andThen(createPatternFlow())
                : PeltaRelPanel.createColorSeekBarFlow(skuPanel, colorSeekBar, shineSeekBar, taskManager).andThen(createPatternFlow());
        addDisposable(seekBarFlow.andThen(Completable.defer(this::applySkuPreviewAction)).subscribe(this::onPaletteApplyDone, ErrorHandler.DEFAULT));
    }

    /**
     * Palette adapter that renders thumbnails on thumbnailSource.
     */
    @Override
    public CameraPaletteAdapter createPaletteAdapter(boolean isVideoMode) {
        return new CameraPaletteAdapter.LiveHairPaletteAdapter(getHostActivity(), isVideoMode, thumbnailSource);
    }

    public final boolean isMultiColorTab() {
        return tabAdapter.getSelectedItem().getCategory() == PeltaRelPanel.TabCategory.MULTI_COLOR;
    }

    public final void refreshSkuIdState() {
        onSkuPanelChanged(paletteAdapter.getSelectedPosition());
    }

    /**
     * SKU panel builder. On each SKU change, product info is refreshed, perfect mode resets colour
     * and shine to 50, tabs are rebuilt, and the select flow runs with applyBackup and resetTab
     * true. The pattern filter rejects TWO_COLOR_PIGMENT patterns while the panel is two-colour.
     * Exclusive mode uses consultation modes, otherwise live modes.
     */
    @Override
    public SkuUnit.Builder createSkuPanelBuilder(MakeupItemId template) {
        SkuUnit.Builder builder = new SkuUnit.Builder(this, taskManager)
                .setVideoMode(cameraController.isVideoMode())
                .setOnSkuChangedListener(new SkuUnit.OnSkuChangedListener() {
                    @Override
                    public void onSkuChanged(SkuUnit unit, SkuInfo info, boolean changed) {
                        showProductInfo(unit);
                        resetSeekBars(unit);
                        resetTabs(unit.isPerfect());
                        createSkuSelectFlow(true, true, false, CameraHairPanel.this::onSkuDetailsUpdated, null)
                                .subscribe(CompletableObservers.empty());
                    }

                    public final void resetSeekBars(SkuUnit unit) {
                        if (unit.isPerfect()) {
                            colorSeekBar.setProgressValue(50);
                            shineSeekBar.setProgressValue(50);
                        }
                    }
                })
                .setSkuSetUnit(initSkuSetUnit())
                .setPatternFilter(new SkuUnit.PatternFilter() {
                    @Override
                    public boolean accept() {
                        SkuUnit.ItemHolder pattern = skuPanel.getSelectedPattern();
                        if (pattern != null) {
                            YMKPrimitiveData.ItemInfo info = (YMKPrimitiveData.ItemInfo) pattern.getItem();
                            if (info != null && PeltaRelUtilsKt.isTwoColor(skuPanel)
                                    && info.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
        if (getInitialSkuGuid() != null) {
            builder.setInitialSkuGuid(getInitialSkuGuid());
        }
        SkuTemplateUtils.prepareTemplate(getHostActivity(), template);
        return builder.setSupportedMode(ExclusiveModeUnit.isActive() ? SupportedMode.CONSULTATION_MODES : SupportedMode.LIVE_MODES);
    }

    @Override
    public Completable addPalette2() {
        return createSimpleFlow(Runnables.doNothing());
    }

    public final void onSwitchColorDone() {
        updateViewVisibility();
        showProductInfo(skuPanel);
        hideProductInfo();
    }

    public boolean isOmbreTab() {
        return skuPanel != null && getCurrentTabCategory() == PeltaRelPanel.TabCategory.OMBRE;
    }

    /**
     * Perfect mode retakes the tab from the SKU; seek bars are then rebound for the selected
     * palette, with the outcome only logged.
     */
    @Override
    public void onSkuDetailsUpdated() {
        super.onSkuDetailsUpdated();
        if (skuPanel.isPerfect())
            selectTabFromSku();
        updateSwitchButtonVisibility();
        addDisposable(createSkuPatternPreviewFlow(skuPanel.getSelectedPalette())
                .subscribe(CameraHairPanel::logSkuUnitReady,
                        CameraHairPanel::logSkuUnitReadyError));
    }

    /**
     * Base hook: reloads palettes without page switching and rebuilds the SKU set grid.
     */
    @Override
    public Completable sideEffectAction() {
        return createSkuGridFlow(false, false, Runnables.doNothing(), null);
    }

    /**
     * Only an existing, activated view counts.
     */
    public final boolean isSwitchActivated() {
        View view = activatedView;
        return view != null && view.isActivated();
    }

    /**
     * Runs on DatabaseHelper.scheduler: reads the palette data, the pattern for that palette and
     * its colour guids, all keyed by the row's palette guid.
     */
    public final PeltaRelSelection loadPaletteSelection(int position) {
        String paletteGuid = paletteAdapter.getItem(position).getPaletteHolder().getGuid();
        YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.getPalette(paletteGuid);
        YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.getPatternByPalette(paletteGuid);
        List<String> colorGuids = PanelDataCenter.queryPaletteColorGuids(paletteGuid);
        return new PeltaRelSelection(paletteData, itemInfo, colorGuids);
    }

    @Override
    public void onSkuPanelHidden() {
        super.onSkuPanelHidden();
        setSwitchButtonVisibility(View.GONE);
    }

    public boolean isOmbreSelected() {
        return skuPanel != null && skuPanel.isPerfect() && getCurrentTabCategory() == PeltaRelPanel.TabCategory.OMBRE;
    }

    /**
     * Replaces the row with a perfect-SKU PfPaletteHolder built from colorSet's guid, pattern's
     * guid and the first colour id, then applies it; when either is NONE or no colours exist,
     * nothing happens.
     */
    public final CompletableSource applyPaletteSelection(int position, PeltaRelSelection selection) {
        if (selection.pattern != YMKPrimitiveData.PaletteData.NONE && selection.colorSet != YMKPrimitiveData.ItemInfo.NONE
                && !CollectionUtils.isCollectionEmpty(selection.colorIds)) {
            SkuInfo skuInfo = SkuManager.perfectSkuInfo;
            SkuUnit.PaletteHolder paletteHolder = new SkuUnit.PfPaletteHolder(
                    new SkuUnit.PatternHolder(skuInfo, selection.colorSet.getGuid()), skuInfo,
                    selection.pattern.getGuid(), selection.colorIds.get(0));
            paletteAdapter.replaceItem(paletteHolder, position);
            applyPaletteItem(position);
        }
        return Completable.complete();
    }

    /**
     * Premium dialog; when it is done the preview info is rebuilt.
     */
    public final void showUpsellDialog() {
        ((CameraCtrl) cameraController).showPremiumDialog(this::onUpsellDialogDone);
    }

    /**
     * Perfect mode only; getDefaultPalettePattern uses it to choose the one colour default
     * pattern.
     */
    public boolean isOneColorSelected() {
        return skuPanel != null && skuPanel.isPerfect() && getCurrentTabCategory() == PeltaRelPanel.TabCategory.ONE_COLOR;
    }

    /**
     * An adapter with no item at the resolved index (at least 1), such as one holding only the
     * "none" item, gives EMPTY.
     */
    public final SkuSetUnit.SkuSetState getSkuSetIndexSelection() {
        int index = resolveSkuSetIndex();
        return peltaRelAdapter.getItemCount() > index ? peltaRelAdapter.getItem(index).getSku() : SkuSetUnit.SkuSetState.EMPTY;
    }

    public final List getSelectedSkuItems() {
        // The SKU sets that the selected SKU-set entry lists: the sets of its vendor.
        final List<SkuSetUnit.SkuSetState> states = skuPanel.getSkuSetUnit().getSkuSets(skuPanel.getCurrentMetadataLocked().getVendor());
        return states != null ? states : Collections.emptyList();
    }

    /**
     * Converts on io, then sets colour and shine on the main thread.
     */
    public final Completable applyColorSeekBarsFromPayload(PeltaRelPayload payload) {
        return Single.fromCallable(() -> toColorSeekBarValues(payload))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::applyColorSeekBarValues)
                .ignoreElement();
    }

    /**
     * Reuse of paletteState needs an unswapped palette, a fully filled state, and a selected
     * palette guid equal, case-sensitively, to the saved palette guid.
     */
    public boolean shouldRestorePaletteState(boolean swapped) {
        if (!swapped) {
            PaletteState state = paletteState;
            if (state != null && state.isValid()) {
                return skuPanel.getSelectedPalette().getGuid().equals(LiveSettingCtrl.getCurrent().getFileFor(getBeautyMode()));
            }
        }
        return false;
    }

    public final CompletableSource applyPaletteItemsWithList(List states) {
        return peltaRelAdapter.applyFetch(states, taskManager);
    }

    public final Completable applyMultiColorSeekBarsFromPayload(PeltaRelPayload payload, boolean keepSwap) {
        return Single.fromCallable(() -> toMultiColorSeekBarValues(payload, keepSwap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::applyMultiColorSeekBarValues)
                .ignoreElement();
    }

    /**
     * Applying and restoring at start happen unless both features are enabled and hair dye is
     * already active; both flags are set before the base call. Without both features the effect
     * state is locked here and unlocked in onDestroy. Tabs start on
     * PeltaRelPanel.DEFAULT_TAB_CATEGORY.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        boolean applyDefault;
        if (PerformanceHelper.isBothFeatureEnabled() && LiveSettingCtrl.getCurrent().isActive(BeautyMode.HAIR_DYE)) {
            applyDefault = false;
        } else {
            applyDefault = true;
        }
        setApplyOnStart(applyDefault);
        setRestoreOnStart(applyDefault);
        super.onActivityCreated(bundle);
        thumbnailSource = Schedulers.from(PerformanceHelper.INSTANCE.createPeltaRelExecutor(getChildFragmentManager()));
        if (!PerformanceHelper.isBothFeatureEnabled()) {
            cameraController.getApplyEffectCtrl().getEffectState().setPeltaRelLocked(true);
        }
        initTabRecyclerView(PeltaRelPanel.DEFAULT_TAB_CATEGORY, StoreProvider.CURRENT.isChina(), false);
        initSeekBars();
        initSwitchColorButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!PerformanceHelper.isBothFeatureEnabled()) {
            cameraController.getApplyEffectCtrl().getEffectState().setPeltaRelLocked(false);
        }
    }

    /**
     * Cancel-button flows keep the current SKU set; others apply the set at the resolved index.
     */
    public final CompletableSource applySkuItemOrder(boolean withCancelBtn) {
        if (withCancelBtn) {
            return Completable.complete();
        }
        return createSkuFlowWithItem();
    }

    /**
     * Multi colour panels and the ombre tab both use coverage and blend.
     */
    public final boolean useMultiColorSeekBars() {
        return PeltaRelUtilsKt.isMultiColor(skuPanel) || isOmbreTab();
    }

    /**
     * Clears the SKU set selection; createSkuFlow runs it first.
     */
    public final void getSkuSetSelectionResult() {
        skuPanel.clearSkuSetSelection();
    }

    /**
     * Reapplies the current SKU set, or clears the selection when it is EMPTY.
     */
    public final CompletableSource applyOrderChanges() {
        return resetSkuSetState(skuPanel.getSkuSetUnit().readCurrentSkuSetLocked());
    }

    /**
     * Needs a view, a live activity and exclusive mode; the bar is built once with
     * getSelectedSkuSetItemInfo as bitmap source, then shown on each call.
     */
    public final void initExclusiveModeUnit() {
        View view = getView();
        FragmentActivity activity = getHostActivity();
        if (view != null && ConditionalGuards.isActivityAlive(activity) && ExclusiveModeUnit.isActive()) {
            if (exclusiveModeUnit == null) {
                exclusiveModeUnit = new TwoProductsShoppingCartBottomBar.Builder(activity, view, skuPanel.getSkuSetUnit(), getBeautyMode())
                        .setBitmapSource(this::getSelectedSkuSetItemInfo)
                        .build();
            }
            exclusiveModeUnit.show();
        }
    }

    public final void resetSkuSelection() {
        skuPanel.clearSelection();
    }

    /**
     * Fades the grid in from fully transparent.
     */
    public final void finishPaletteUpdate() {
        multiColorRecyclerView.setAlpha(0.0F);
        multiColorRecyclerView.setVisibility(View.VISIBLE);
        multiColorRecyclerView.animate().alpha(1.0F);
    }

    /**
     * Routes a SKU selection. Perfect mode keeps the tab derived from the SKU unless resetTab,
     * when applyBackup is set or hair dye is active with a saved palette; otherwise ONE_COLOR. The
     * SKU set id leads to the grid flow ending in updateCameraSeekBarState, others to
     * runAfterCancel. withCancelBtn goes in as allowSwitchPage and applyBackup as
     * createUnitCompleted. onSkuIdChanged runs when the chain is built, not on completion.
     */
    public final Completable createSkuSelectFlow(boolean applyBackup, boolean resetTab, boolean withCancelBtn, Runnable runnable,
            @Nullable SkuMetadata metadata) {
        if (skuPanel.isPerfect()) {
            if (!resetTab && (applyBackup || LiveSettingCtrl.getCurrent().isActive(getBeautyMode())
                    && !TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getFileFor(getBeautyMode())))) {
                selectTabFromSku();
            } else {
                setTabCategory(PeltaRelPanel.TabCategory.ONE_COLOR);
            }
        }
        if (skuPanel.getCurrentMetadataLocked() != null && "SKU_SET_SKU_ID".equals(skuPanel.getCurrentMetadataLocked().getSkuGuid())) {
            Completable flow = createSkuGridFlow(withCancelBtn, applyBackup,
                    () -> updateCameraSeekBarState(applyBackup, withCancelBtn, runnable), metadata);
            onSkuIdChanged(skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet().getSkuSetId());
            return flow;
        }
        Completable flow = createSkuGridFlow(withCancelBtn, applyBackup, () -> runAfterCancel(applyBackup, runnable), metadata);
        onSkuIdChanged(skuPanel.getCurrentMetadataLocked().getSkuGuid());
        return flow;
    }

    /**
     * For the SKU set id, the normal product info is replaced by the SKU set strip and, in
     * exclusive mode, the shopping bar.
     */
    @Override
    public void showProductInfo(@NonNull SkuUnit unit) {
        if (skuPanel.getCurrentMetadataLocked() != null && "SKU_SET_SKU_ID".equals(skuPanel.getCurrentMetadataLocked().getSkuGuid())) {
            hideProductInfo();
            if (skuSetItemInfoUnit != null) {
                skuSetItemInfoUnit.show();
            }
            if (exclusiveModeUnit != null && ExclusiveModeUnit.isActive()) {
                exclusiveModeUnit.show();
            }
        } else {
            super.showProductInfo(unit);
        }
    }

    /**
     * Stores state as the current SKU set, then sets the pattern the same way saveSelectedPattern
     * does.
     */
    public final void applySkuSetState(SkuSetUnit.SkuSetState state) {
        skuPanel.getSkuSetUnit().updateCurrentSkuSet(state);
        String itemGuid = state.getFirstItem() == null ? "" : state.getFirstItem().patternGuid;
        skuPanel.getSkuSetUnit().updatePanelMode(new SkuUnit.PatternHolder(
                SkuSetUnit.toSkuInfo(SkuSetUnit.convertSkuSetToMetadata(state)), itemGuid, getBeautyMode(), taskManager));
    }

    /**
     * Shows the SKU set strip, hiding it again when no backup applies and no mode group is saved;
     * shows the bar; hides product info for backups. The grid selection is refreshed unless a
     * cancel-button flow kept a real palette.
     */
    public final void finishSkuSetTabApply(boolean applyBackup, boolean withCancelBtn) {
        setSkuSetView(skuPanel.getSkuSetUnit());
        if (!applyBackup && TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getModeGroup(getBeautyMode()))) {
            if (skuSetItemInfoUnit != null) {
                skuSetItemInfoUnit.hide();
            }
        }
        initExclusiveModeUnit();
        if (applyBackup) {
            hideProductInfo();
        } else {
            showProductInfo(skuPanel);
        }
        SkuUnit.PaletteHolder paletteHolder = skuPanel.getSelectedPalette();
        if (!withCancelBtn || paletteHolder == SkuUnit.PaletteHolder.NONE) {
            refreshSkuSetSelection(true);
        }
    }

    /**
     * EMPTY clears the SKU panel's selection on the subscribing thread; any other state is stored
     * on DatabaseHelper.scheduler and the chain resumes on the main thread.
     */
    public final CompletableSource resetSkuSetState(SkuSetUnit.SkuSetState state) {
        if (state == SkuSetUnit.SkuSetState.EMPTY) {
            return Completable.fromRunnable(this::resetSkuSelection);
        }
        return Completable.fromRunnable(() -> applySkuSetState(state))
                .subscribeOn(DatabaseHelper.scheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Tap on the none row: ignored when already selected, else applied, the switch button hidden
     * and the effect cleared.
     */
    public final boolean onNoneTriggered(SelectableAdapter.SelectableViewHolder viewHolder) {
        if (viewHolder.getAdapterPosition() == paletteAdapter.getSelectedPosition()) {
            return true;
        }
        LiveBaseFragment.notifyTryoutStarted();
        applyPaletteItem(viewHolder.getAdapterPosition());
        onFilterContext();
        setSwitchButtonVisibility(View.GONE);
        clearEffect();
        return true;
    }

    /**
     * Only perfect mode with a row past position 0 updates preview info; -1 (no selection) and 0
     * skip it.
     */
    public Completable applySkuPreviewAction() {
        if (skuPanel.isPerfect() && paletteAdapter.getSelectedPosition() > 0) {
            return createPreviewInfoFlow();
        }
        return Completable.complete();
    }

    /**
     * Builds and submits the hair dye effect on a worker thread. SKU sets take colours, ombre
     * values and pattern from their first item. Otherwise the selected palette decides: a restored
     * paletteState, a two-colour palette with per-channel intensities, the ombre tab, or a single
     * colour with seek bar values. Each early failure clears the effect, resets pendingWork and
     * returns a failed future; on success the effect goes to the camera and pendingWork is reset
     * when it completes.
     */
    @Override
    @WorkerThread
    public ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload() {
        ThreadChecks.assertWorkerThread();
        List list = new ArrayList<>();
        PeltaRelPayload.Builder payloadBuilder = new PeltaRelPayload.Builder();
        boolean isSkuSet = "SKU_SET_SKU_ID".equals(skuPanel.getCurrentMetadataLocked().getSkuGuid());
        String paletteGuid = "";
        String skuSetGuid;
        String patternGuid;
        if (isSkuSet) {
            SkuSetUnit.SkuSetState state = skuPanel.getSkuSetUnit().readCurrentSkuSetLocked();
            skuSetGuid = state.getSkuSet().getSkuSetId();
            List<String> paletteGuids = new ArrayList<>();
            float ombreLineOffset = 0.0F;
            YMKPrimitiveData.ItemInfo patternInfo = null;
            float ombreRange;
            // An EMPTY state or a missing first item leaves no colours, range 0 and an empty
            // pattern guid.
            if (state != SkuSetUnit.SkuSetState.EMPTY) {
                SkuSetSupportedPattern itemInfo = state.getFirstItem();
                list.addAll(SkuSetUnit.getColorsForSkuSet(itemInfo));
                paletteGuids = SkuSetUnit.SkuSetState.getPaletteGuids(itemInfo);
                if (itemInfo != null) {
                    patternGuid = itemInfo.patternGuid;
                    ombreRange = itemInfo.getDetails().ombreRange;
                    ombreLineOffset = itemInfo.getDetails().ombreLineOffset;
                    patternInfo = PanelDataCenter.findPatternInfo(patternGuid, taskManager);
                } else {
                    ombreRange = 0.0F;
                    patternGuid = "";
                }
            } else {
                ombreRange = 0.0F;
                patternGuid = "";
            }
            // The SKU set path sets both ombre values as read, without the range checks the
            // palette paths apply.
            payloadBuilder.colors(PeltaRelPayload.buildColors(paletteGuids, list))
                    .setOmbreLineOffset(ombreLineOffset)
                    .setOmbreRange(ombreRange);
            if (patternInfo != null && patternInfo.getPatternType() != null) {
                payloadBuilder.patternType(patternInfo.getPatternType());
            }
        } else {
            if (paletteAdapter == null || paletteAdapter.getSelectedPosition() == -1) {
                Log.w(TAG, "[applyEffect] - " +
                        (paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
                clearEffect();
                pendingWork.set(false);
                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            }
            paletteGuid = paletteAdapter.getSelectedItem().getGuid();
            SkuUnit.PaletteHolder paletteHolder = paletteAdapter.getSelectedItem().getPaletteHolder();
            // Swap flag of this palette, the one onSwitchColorClick toggles.
            boolean swapped = LiveSettingCtrl.getCurrent().getFlag(paletteGuid);
            if (shouldRestorePaletteState(swapped)) {
                // Reuse the hair dye settings saved for this palette.
                PaletteState state = paletteState;
                patternGuid = state.skuId;
                skuSetGuid = state.name;
                list.addAll(Lists.newArrayList(state.colors));
                payloadBuilder.colors(paletteState.cameraParams.getColors())
                        .setOmbreLineOffset(paletteState.cameraParams.getOmbreLineOffset())
                        .setOmbreRange(paletteState.cameraParams.getOmbreRange())
                        .patternType(paletteState.cameraParams.getPatternType())
                        .setSwapped(paletteState.cameraParams.isSwapped());
            } else if (paletteHolder.getItem().getColorCount() == 2) {
                // Two-colour palette: intensities and colour indexes come from the pattern-palette
                // data, and missing options end the apply.
                list.addAll(paletteHolder.getSkuColors());
                YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.getPatternByPalette(paletteGuid, taskManager);
                List<Integer> intensities = PanelDataCenter.getPatternPaletteIntensities(patternInfo.getGuid(), paletteHolder.getGuid(),
                        paletteHolder.getSubPaletteGuid(), taskManager);
                PatternPaletteInfo.Options options = PanelDataCenter.getPatternPaletteOptionsForChannel(patternInfo.getGuid(),
                        paletteHolder.getGuid(), taskManager);
                if (options == null) {
                    clearEffect();
                    pendingWork.set(false);
                    return Futures.immediateFailedFuture(new IllegalArgumentException("options == null"));
                }
                List<Integer> colorIndexes = new ArrayList<>();
                // A comma list such as "0, 1" becomes [0, 1] after trimming each part.
                String[] values = options.getColorIndexes().split(",");
                for (String value : values) {
                    colorIndexes.add(Integer.valueOf(Integer.parseInt(value.trim())));
                }
                // Seek bar values feed the ombre values with the same checks as
                // buildOmbreColorPayload.
                float ombreRange = PeltaRelUtilsKt.toOmbreRange(blendSeekBar.getProgress());
                float ombreLineOffset = PeltaRelUtilsKt.toOmbreLineOffset(coverageSeekBar.getProgress());
                if (-1.0F != ombreRange) {
                    payloadBuilder.setOmbreRange(ombreRange);
                }
                if (TemplateConsts.UNIT_RANGE.contains(ombreLineOffset)) {
                    payloadBuilder.setOmbreLineOffset(ombreLineOffset);
                }
                payloadBuilder.patternType(patternInfo.getPatternType());
                payloadBuilder.colors(PeltaRelPayload.buildColorsWithIds(Collections.singletonList(paletteGuid),
                        intensities, colorIndexes));
                payloadBuilder.setSwapped(swapped);
                patternGuid = patternInfo.getGuid();
                skuSetGuid = "";
            } else if (isOmbreSelected()) {
                // Ombre tab: one colour with the fixed one-colour-ombre pattern; if that pattern
                // is missing, the NONE pattern's guid is used.
                YMKPrimitiveData.MakeupColor color = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
                if (color == null) {
                    clearEffect();
                    pendingWork.set(false);
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.findPatternInfo("peltarel_pattern_one_color_ombre", taskManager);
                patternGuid = (patternInfo == null ? YMKPrimitiveData.ItemInfo.NONE : patternInfo).getGuid();
                buildOmbreColorPayload(payloadBuilder, list, paletteGuid, color, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                payloadBuilder.setSwapped(swapped);
                skuSetGuid = "";
            } else {
                YMKPrimitiveData.MakeupColor color = LiveBaseFragment.resolveMakeupColor(skuPanel, getBeautyMode(), paletteAdapter);
                if (color == null) {
                    clearEffect();
                    pendingWork.set(false);
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                // A SKU set palette whose pattern is ONE_COLOR_OMBRE builds an ombre payload;
                // everything else puts the colour and shine seek bar values on the single colour,
                // with no pattern id.
                boolean isSkuSetInfo = SkuManager.isSkuSet(skuPanel.getCurrentSkuLocked().getMetadata());
                YMKPrimitiveData.ItemInfo patternInfo = PanelDataCenter.getPatternByPalette(paletteGuid, taskManager);
                if (isSkuSetInfo && patternInfo != null && patternInfo.getPatternType() == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    patternGuid = patternInfo.getGuid();
                    buildOmbreColorPayload(payloadBuilder, list, paletteGuid, color, blendSeekBar.getProgress(), coverageSeekBar.getProgress());
                    skuSetGuid = "";
                } else {
                    color.setIntensity(colorSeekBar.getProgress());
                    color.setShineIntensity(shineSeekBar.getProgress());
                    list.add(color);
                    payloadBuilder.colors(PeltaRelPayload.buildColors(Collections.singletonList(paletteGuid), list));
                    patternGuid = "";
                    skuSetGuid = "";
                }
            }
        }
        // Palette, pattern and aux pattern ids, colours and payload go into one effect;
        // PanelDataCenter then fills pattern data into its first setting.
        ApplyEffectCtrl.EffectBuilder paramsBuilder = cameraController.getApplyEffectCtrl().createEffect(getBeautyMode())
                .setPaletteId(paletteGuid)
                .setPatternId(patternGuid)
                .setAuxPatternId(skuSetGuid)
                .setColors(list)
                .setPayload(payloadBuilder.build());
        PanelDataCenter.applyMakeupPatterns(getBeautyMode(), paramsBuilder.getSetting(0), taskManager);
        ApplyEffectCtrl.Applier params = paramsBuilder.build();
        ListenableFuture future = cameraController.getCameraController().submit(params);
        // The callback runs on the main thread; only effects that were submitted reset pendingWork
        // here.
        FutureUtils.addCallback(future, new TaskCallback<ApplyEffectCtrl.Applier>() {
            @Override
            public void onComplete() {
                pendingWork.set(false);
                clearEventCallbacks();
                hideProgress();
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * Marks the change, reports the set id through onSkuIdChanged, and updates the pattern for the
     * current tab.
     */
    public final void updateSkuSetSelection() {
        skuSetChanged = true;
        onSkuIdChanged(skuPanel.getSkuSetUnit().readCurrentSkuSetLocked().getSkuSet().getSkuSetId());
        PeltaRelPanel.updatePattern(skuPanel, getCurrentTabCategory());
    }

    public final boolean onSkuSetItemTriggered(SelectableAdapter.SelectableViewHolder holder) {
        schedulePeltaRelPreview(holder.getAdapterPosition());
        return true;
    }

    /**
     * Users without a purchase get a preview list built on io and pushed on the main thread; with
     * a purchase nothing happens.
     */
    public final Completable createPreviewInfoFlow() {
        if (!IAPInfo.getInstance().hasPurchased()) {
            return Single.fromCallable(this::loadPreviewInfo)
                    .onErrorResumeNext(CameraHairPanel::onPreviewInfoError)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(this::applyPreviewInfo);
        }
        return Completable.complete();
    }

    public final void onUpsellDialogDone() {
        updatePreviewInfo(null);
    }

    /**
     * With both features enabled, a saved payload and no page switching, seek bars are restored
     * from that payload: one colour that is not ONE_COLOR_OMBRE, or an activated switch, restores
     * colour and shine; anything else, such as two colours or one ONE_COLOR_OMBRE colour, restores
     * coverage and blend. Otherwise values come from the SKU panel.
     */
    public final Completable createSeekBarValueFlow(boolean allowSwitchPage, boolean keepSwap) {
        PeltaRelPayload payload = (PeltaRelPayload) LiveSettingCtrl.getCurrent().getModePayload(getBeautyMode());
        if (PerformanceHelper.isBothFeatureEnabled() && !allowSwitchPage && payload != null) {
            return payload.getColors().size() == 1 && payload.getPatternType() != YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE
                    || isSwitchActivated() ? applyColorSeekBarsFromPayload(payload)
                    : applyMultiColorSeekBarsFromPayload(payload, keepSwap);
        }
        return useMultiColorSeekBars()
                ? PeltaRelPanel.createMultiColorSeekBarFlow(skuPanel, coverageSeekBar, blendSeekBar, taskManager).andThen(createPatternFlow())
                : PeltaRelPanel.createColorSeekBarFlow(skuPanel, colorSeekBar, shineSeekBar, taskManager);
    }

    /**
     * The downloaded file value is not read; the row is reloaded from the database.
     */
    public final CompletableSource onDownloadItemClick(int position, KeyValue.FileValue result) {
        return createSkuSetFlowForItem(position);
    }

    /**
     * Chooses the seek bar layout. A hidden colour hides both containers. With tabs visible, the
     * one colour tab shows colour and shine; without tabs a one colour pattern does the same.
     * Otherwise a panel that is not ombre and either not two-colour or full colour shows the lone
     * colour bar when one-colour and nothing when not; ombre or plain two-colour panels show
     * coverage and blend.
     */
    public final void updateViewVisibility() {
        if (skuPanel != null && isColorNameHidden(skuPanel.getSelectedPalette().getGuid())) {
            hideAllSeekBars();
            return;
        }
        int visibility = tabRecyclerView.getVisibility();
        boolean isOneColorTab = false;
        if (visibility == View.VISIBLE) {
            if (getCurrentTabCategory() == PeltaRelPanel.TabCategory.ONE_COLOR) {
                isOneColorTab = true;
            }
        } else if (skuPanel != null) {
            isOneColorTab = PeltaRelUtilsKt.isOneColorPattern(skuPanel.getSelectedPalette().getItem(), skuPanel.getSelectedPattern().getItem());
        }
        if (isOneColorTab) {
            applyOmbreSeekBarLayout();
        } else if (!PeltaRelUtilsKt.isOmbre(skuPanel) && (!PeltaRelUtilsKt.isTwoColor(skuPanel) || PeltaRelUtilsKt.isFullColor(skuPanel))) {
            if (PeltaRelUtilsKt.isOneColor(skuPanel)) {
                applyOneColorSeekBarLayout();
            } else {
                hideAllSeekBars();
            }
        } else {
            showCoverageSeekBars();
        }
    }

    public final void applyColorSeekBarValues(SkuUnit.SeekBarValues values) {
        colorSeekBar.setProgressValue(values.getColor());
        shineSeekBar.setProgressValue(values.getShine());
    }

    /**
     * Perfect mode with a saved mode group snapshots paletteState first, then runs the select flow
     * without tab reset or cancel button.
     */
    @Override
    public Completable setShowProgress(boolean applyBackup) {
        if (skuPanel.isPerfect() && !TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getModeGroup(getBeautyMode()))) {
            initPaletteState();
        }
        return createSkuSelectFlow(applyBackup, false, false, this::updateSwitchButtonVisibility, null);
    }

    /**
     * Converts the payload's line offset and range into coverage and blend, each 50 when negative;
     * coverage -1 and blend 30 give 50 and 30. Unless keepSwap, the payload's swap flag is stored
     * for the saved palette guid. An empty colour list gives builder defaults without storing the
     * flag.
     */
    public final SkuUnit.SeekBarValues toMultiColorSeekBarValues(PeltaRelPayload payload, boolean keepSwap) {
        if (CollectionUtils.isCollectionEmpty(payload.getColors())) {
            return new SkuUnit.SeekBarValues.Builder().build();
        }
        int coverage = PeltaRelUtilsKt.toCoverage(payload.getOmbreLineOffset());
        int blend = PeltaRelUtilsKt.toBlend(payload.getOmbreRange());
        if (!keepSwap) {
            boolean swapped = payload.isSwapped();
            LiveSettingCtrl.getCurrent().putFlag(LiveSettingCtrl.getCurrent().getFileFor(getBeautyMode()), swapped);
        }
        return new SkuUnit.SeekBarValues.Builder()
                .setCoverage(coverage < 0 ? 50 : coverage)
                .setBlend(blend < 0 ? 50 : blend)
                .build();
    }

    /**
     * Nothing happens when the colours match; otherwise the selected row takes the saved colour
     * list, if there is one, and is redrawn.
     */
    public final void updatePaletteColors(List<YMKPrimitiveData.MakeupColor> colors, List<YMKPrimitiveData.MakeupColor> selectedColors) {
        if (isSameColors(colors, selectedColors)) {
            return;
        }
        List<YMKPrimitiveData.MakeupColor> savedColors = LiveSettingCtrl.getCurrent().getColorList(getBeautyMode());
        if (!CollectionUtils.isCollectionEmpty(savedColors)) {
            paletteAdapter.invalidateItem(paletteAdapter.getSelectedPosition());
            paletteAdapter.getSelectedItem().setColors(savedColors);
            paletteAdapter.notifyItemChanged(paletteAdapter.getSelectedPosition());
        }
    }

    /**
     * Reattaches the palette adapter, updates its video mode, and rebuilds the tab row's layout,
     * posting the adapter attach to the main thread as initTabRecyclerView does.
     */
    @Override
    public void refreshLayout() {
        setupColorRecyclerView();
        ((CameraPaletteAdapter.LiveHairPaletteAdapter) paletteAdapter).setVideoMode(cameraController.isVideoMode());
        paletteAdapter.notifyDataSetChanged();
        PeltaRelTabCategoryAdapter.setMode(getTabMode());
        tabRecyclerView.setItemAnimator(null);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity(), RecyclerView.HORIZONTAL, false));
        PeltaRelPanel.setupTabRecyclerView(tabRecyclerView, tabAdapter);
        MainThread.post(this::applyTabAdapter);
    }

    /**
     * Retry from the offline dialog; it proceeds only when the holder still shows the same
     * position, so a recycled row is not downloaded.
     */
    public final void scheduleFromActivity(int position, SelectableAdapter.SelectableViewHolder holder, DialogInterface dialog, int which) {
        if (position == holder.getAdapterPosition()) {
            downloadSkuItem(holder, position);
        }
    }

    public final void applyMultiColorSeekBarValues(SkuUnit.SeekBarValues values) {
        coverageSeekBar.setProgressValue(values.getCoverage());
        blendSeekBar.setProgressValue(values.getBlend());
    }

    /**
     * Without a view nothing happens; the strip is rebuilt only on first use or when the SKU set
     * holder changed.
     */
    public void setSkuSetView(SkuSetUnit skuSetUnit) {
        if (getView() == null) {
            return;
        }
        if (skuSetItemInfoUnit == null || skuSetItemInfoUnit.isSkuSetHolderChanged(skuSetUnit)) {
            skuSetItemInfoUnit = new SkuSetProductItemInfoUnit(getHostActivity(), getBeautyMode(), getView(), skuSetUnit, true);
        }
        skuSetItemInfoUnit.show();
    }

    /**
     * Saved hair dye values; skuId and name hold the live setting's mode name and mode group.
     */
    public static class PaletteState {
        public String skuId;
        public String name;
        public List<YMKPrimitiveData.MakeupColor> colors;
        public PeltaRelPayload cameraParams;

        public PaletteState(PaletteStateBuilder builder) {
            skuId = builder.skuId;
            name = builder.name;
            colors = builder.colors;
            cameraParams = builder.cameraParams;
        }

        /**
         * Usable only when all four values are present: non-empty ids and colours, and a payload.
         */
        private boolean isValid() {
            return !TextUtils.isEmpty(skuId) &&
                    !TextUtils.isEmpty(name) &&
                    !CollectionUtils.isCollectionEmpty(colors) &&
                    cameraParams != null;
        }

        /**
         * Plain builder; build copies the four values into a new PaletteState.
         */
        public static final class PaletteStateBuilder {
            public String skuId;
            public String name;
            public List<YMKPrimitiveData.MakeupColor> colors;
            public PeltaRelPayload cameraParams;

            public PaletteState build() {
                return new PaletteState(this);
            }

            public PaletteStateBuilder setColors(List<YMKPrimitiveData.MakeupColor> val) {
                colors = val;
                return this;
            }

            public PaletteStateBuilder setSkuId(String val) {
                skuId = val;
                return this;
            }

            public PaletteStateBuilder setCameraParams(PeltaRelPayload val) {
                cameraParams = val;
                return this;
            }

            public PaletteStateBuilder setName(String val) {
                name = val;
                return this;
            }
        }
    }

    /**
     * Result of loadPaletteSelection: pattern holds the palette data, colorSet the pattern info,
     * colorIds the palette's colour guids.
     */
    public static class PeltaRelSelection {
        public final YMKPrimitiveData.PaletteData pattern;
        public final YMKPrimitiveData.ItemInfo colorSet;
        public final List<String> colorIds;

        public PeltaRelSelection(YMKPrimitiveData.PaletteData pattern, YMKPrimitiveData.ItemInfo colorSet, List<String> colorIds) {
            this.pattern = pattern;
            this.colorSet = colorSet;
            this.colorIds = colorIds;
        }
    }
}
