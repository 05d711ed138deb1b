/*
 * Drives the wig editing session. It loads wig patterns and colour palettes into two RecyclerView
 * grids behind a pattern/colour tab pair, keeps the chosen pattern, palette, intensity and
 * mirroring in the Stylist singleton, and runs beautifier tasks that preview or commit the wig.
 * Selections flow through Rx pipelines: buildPatternPipeline loads patterns off the main thread,
 * onPatternsLoaded picks an init type, and createApplyPipeline sets the pattern and chains into
 * initColorGrid and onPatternMenuInit, which reapply palette colours and the preview. lastSkuId
 * and lastPatternId hold the current pattern and palette guids, which syncStylistState publishes
 * to StatusManager. onActivityCreated builds the views first and then runs initStylistSession on a
 * worker thread.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.wig;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.unit.BeautyModeSkus;
import com.torletro.youcammakeup.unit.ScrollUtils;
import com.torletro.youcammakeup.unit.SeekBarUnit;
import com.torletro.youcammakeup.unit.TabSelector;
import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.wigpreviewview.WigView;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.state.BeautifierCommitHelper;

import app.pattern.BasePatternAdapter;
import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;

import com.pf.common.rx.ErrorHandler;
import com.pf.common.rx.RxObservers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import app.multilayer.AppSchedulers;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import threading.ThreadChecks;

import app.colorpicker.BaseEffectSubPanel;
import app.colorpicker.EditingSessionPanel;

import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;

import w.dialogs.BusyIndicatorDialog;

import zenvoria.WigTransformHelper;

import validation.Preconditions2;
import io.reactivex.CompletableSource;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

public class WigPanel extends EditingSessionPanel
        implements BaseEffectSubPanel, StatusManager.WigWarpListener, BasePatternAdapter.PanelCallbacks {
    private static final String TAG = "WigPanel";

    /**
     * Switches between the pattern grid and the colour grid; each tab listener sets it to the
     * index the TabSelector passes in.
     */
    public ViewFlipper categoryFlipper;
    public ToolViewHolder templateHolder;
    public TabSelector tabSelector;
    public TabSelector.PatternTab patternTabListener;
    public TabSelector.ColorTab colorTabListener;
    public SeekBarUnit seekBar;
    /**
     * Built in initController, and also handed out by WigFeatureCallbacks.getSkuUnit. It is the
     * source of the selected pattern and palette, the metadata vendor and the pattern and palette
     * lists.
     */
    public SkuUnit skuController;
    public RecyclerView colorGrid;
    /**
     * Replaced with a fresh adapter on every initColorGrid call, so any reference to it taken
     * earlier can go stale.
     */
    public WigPaletteAdapter paletteAdapter;
    public RecyclerView patternGrid;
    /**
     * Recreated by buildPatternPipeline except for APPLY_INPLACE_DOWNLOAD, which keeps the current
     * adapter and its selection.
     */
    public WigPatternAdapter patternAdapter;
    /**
     * Created in initPanelViews over the controller's panel; onPatternsLoaded binds the pattern
     * adapter through it together with a WigSkuCallbacks.
     */
    public ItemActionUnit skuHelper;
    /**
     * Assigned only by setInitialMode. While it is true, initSkuPanelHelper ignores any stored wig
     * setting and takes the plain INIT path.
     */
    public boolean initialMode;
    /**
     * When true, onResume rebuilds the pattern list once with UPDATE_UI and then clears the flag.
     * A web-store return skips both steps, so the reload stays pending.
     */
    public boolean reloadOnResume;
    /**
     * Cleared by setAppliedFlag(false) on each user change. applyStyleForOverlayPanel adds a
     * refresh only on the first apply after such a change, then sets the flag again.
     */
    public boolean overlayApplied;
    public boolean seekBarDragging;
    /**
     * Holds an intensity, not a seek-bar position. The bar shows 100 minus it, so an intensity of
     * 70 appears as progress 30.
     */
    public final int defaultIntensity = Stylist.getInstance().getDefaultWigIntensity();
    /**
     * Holds the guid of the last applied pattern. isSameSku compares against it, and
     * syncStylistState publishes it as the StatusManager pattern id.
     */
    public String lastSkuId = "";
    /**
     * Holds the guid of the current palette. syncStylistState publishes it as the palette id, and
     * setStyleOnOverlayHelper looks it up to spot the NONE palette.
     */
    public String lastPatternId = "";
    /**
     * Lets notifyFirstEdit request exactly one redraw after the first successful preview task.
     */
    public boolean firstEdit = true;
    /**
     * Can be created during field initialisation, before initController runs, because getSkuUnit
     * reads skuController only when it is called.
     */
    public final SkuPanel.SkuListener skuPanelListener = new WigFeatureCallbacks(this);

    /**
     * Proceeds only when both the activity and this fragment pass their guards. It runs the global
     * apply using a history image whose callback turns the GL view off, then marks the state
     * saved. Otherwise it returns an already cancelled future.
     */
    private ListenableFuture<ImageStateInfo> applyWithActivity(BeautifierTaskInfo info) {
        EditViewActivity activity = getEditActivity();
        if (ConditionalGuards.allOf(ConditionalGuards.activityCondition(activity), ConditionalGuards.fragmentCondition(this)).isSatisfied()) {
            return FutureChain.of(applyGlobalTask(info, null,
                            activity.getImageForSaveHistory(info.getBeautifySetting(), false, true, () -> markStyleAppliedHelper(activity)), false))
                    .then(info1 -> markStyleApplied(info1));
        }
        return Futures.immediateCancelledFuture();
    }

    /**
     * Runs after an image-state change has been handled, so the tabs, the panel's secondary state
     * and the tool-view thumbnail and name match the restored pattern.
     */
    private void resetPanel() {
        updateTabVisibility();
        updateFromPanelSecondary(skuController);
        templateHolder.refreshToolView();
    }

    /**
     * Marks an existing wig setting for reapply, or installs an empty one built from the current
     * metadata, so the isActive check below never sees null. An inactive setting turns the GL view
     * off and shows the wig overlay. The returned getApplyTask call also starts the preview-only
     * overlay task.
     */
    private ListenableFuture<BeautifierTaskInfo> restoreWigSetting() {
        if (getDataEditState().getWigSetting() != null) {
            getDataEditState().getWigSetting().setNeedApply(true);
        } else {
            getDataEditState().setWig(createEmptyWigSetting(skuController.getCurrentMetadataLocked()));
        }
        if (!getDataEditState().getWigSetting().isActive()) {
            getEditActivity().setGlViewEnabled(false);
            WigTransformHelper.getInstance().sendVisibility(View.VISIBLE);
        }
        return getApplyTask();
    }

    private ListenableFuture<BeautifierTaskInfo> applyStyleForOverlayPanel(boolean forcePreview) {
        // The publish, model preparation and model-id copy must happen before the MakeupState
        // below is built, so the request carries the current pattern, palette and model id.
        syncStylistState();
        Stylist.getInstance().prepareWig();
        applyColorFromStatus(Stylist.getInstance().getWigModelId());
        Stylist.getInstance().setWigApplied(true);
        BeautifierTaskInfo.BeautifierTaskInfoBuilder taskBuilder = createTaskBuilderNoArgs().withHistory();
        // Only the first apply after the flag was cleared asks for a refresh. Repeated applies
        // without a user change skip it.
        if (!overlayApplied) {
            taskBuilder.withRefresh();
        }
        overlayApplied = true;
        BeautifierTaskInfo info = taskBuilder.build();
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(getDataEditState()),
                info).build();
        WigTransformHelper.getInstance().resetAdjustments();
        // The NotAnError is passed only to attach a stack trace to this debug line.
        Log.debugWithThrowable(TAG, "applyStyleForOverlayPanel start", new NotAnError("triggers chainBeautifierTask"));
        // The chain runs the beautifier task, then the overlay apply, and finally maps the image
        // state back to the task info built above, so callers receive a BeautifierTaskInfo.
        return FutureChain.of(chainBeautifierTask(request))
                .flatMap(info1 -> applyOverlayTask(forcePreview, info1))
                .then(state -> extractTaskInfo(info, state));
    }

    /**
     * Reads the face index of the last committed image state. Any throwable, such as no state
     * existing yet, is logged and -2 is returned in its place; that value then goes into every
     * task builder.
     */
    private int getFaceIndex() {
        try {
            return BeautifierCommitHelper.getLastImageState().faceIndex;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "faceIndex exception", e);
            return -2;
        }
    }

    /**
     * Order matters here: the seek bar must exist before initController passes it to the builder,
     * and skuHelper needs skuController.getPanel(), so it comes after both.
     */
    private void initPanelViews() {
        initSeekBar();
        initController();
        getEditActivity().setGlViewEnabled(true);
        setupWigView();
        initTabs();
        skuHelper = new ItemActionUnit(skuController.getPanel()) {
            @Override
            public void onItemDeleted(boolean hasCustomItem, String newDefaultSkuId) {
                // Reapplies only when a custom item remains. Clearing the applied flag first makes
                // the next overlay apply include a refresh.
                if (hasCustomItem) {
                    setAppliedFlag(false);
                    createApplyPipeline(PatternMenuInitType.CHANGE_SKU, false).subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
                }
            }
        };
    }

    /**
     * Used as the history-image callback in applyWithActivity; it turns the GL view off only when
     * the activity guard still passes.
     */
    public static void markStyleAppliedHelper(EditViewActivity activity) {
        if (ConditionalGuards.activityCondition(activity).isSatisfied()) {
            activity.setGlViewEnabled(false);
        }
    }

    private void initTabs() {
        categoryFlipper = (ViewFlipper) findViewByResId(R.id.categoryFlipper);
        templateHolder = new ToolViewHolder();
        // Selecting the colour tab scrolls the colour grid to its selected row, switches the
        // controller to the custom brand and refreshes the tool view.
        colorTabListener = new TabSelector.ColorTab() {
            @Override
            public void onTabSelected(View tab, int index, boolean byUser) {
                categoryFlipper.setDisplayedChild(index);
                // The grids are created later (the colour grid in initColorGrid, the pattern grid
                // in buildPatternPipeline), so a tab can be selected before they or their adapters
                // exist.
                if (colorGrid != null && colorGrid.getAdapter() != null) {
                    ScrollUtils.scrollIntoView(colorGrid, ((SelectableAdapter) colorGrid.getAdapter()).getSelectedPosition());
                }
                skuController.showCustomBrand();
                templateHolder.refreshToolView();
            }
        };
        // Selecting the pattern tab scrolls the pattern grid to its selection and returns the
        // brand menu to normal.
        patternTabListener = new TabSelector.PatternTab() {
            @Override
            public void onTabSelected(View tab, int index, boolean byUser) {
                categoryFlipper.setDisplayedChild(index);
                if (patternGrid != null && patternGrid.getAdapter() != null) {
                    ScrollUtils.scrollIntoView(patternGrid, ((SelectableAdapter) patternGrid.getAdapter()).getSelectedPosition());
                }
                skuController.setBrandNormal();
            }
        };
        findViewByResId(R.id.tabContainerView).setVisibility(View.VISIBLE);
        tabSelector = new TabSelector(getView()) {
            @Override
            public List<TabSelector.TabItem> getTabs() {
                return Arrays.asList(new TabSelector.TabItem[]{patternTabListener, colorTabListener});
            }
        };
        tabSelector.bindClickListeners();
    }

    /**
     * Sets the status manager's saved flag and passes the image state through unchanged, so it can
     * sit as a step in a future chain.
     */
    public static ImageStateInfo markStyleApplied(ImageStateInfo info) {
        BeautifierCommitHelper.statusManager.setStateSaved(true);
        return info;
    }

    private void applyInitialStyle(boolean refresh) {
        setStyleOnOverlayHelper(refresh);
    }

    private BeautifierTaskInfo.BeautifierTaskInfoBuilder createTaskBuilderNoArgs() {
        // Every task this panel starts is built from here, so each one carries the current face
        // index and wig mode.
        return BeautifierTaskInfo.builder().setFaceIndex(getFaceIndex()).enableWigMode();
    }

    /**
     * Builds an empty setting: no colours, zero intensity, empty strings, a new UITransform and
     * both trailing flags false. restoreWigSetting uses it when the edit state has no wig setting.
     */
    public static AbstractMakeupState.BackgroundItemState createEmptyWigSetting(SkuMetadata metadata) {
        List<YMKPrimitiveData.MakeupColor> list = Collections.emptyList();
        UITransform transform = new UITransform();
        return new AbstractMakeupState.BackgroundItemState(metadata, "", "", list, 0.0F, "", transform, false, false);
    }

    /**
     * The bar is inverted against intensity: dragging to progress 30 applies intensity 70. The
     * builder ends by applying defaultIntensity, which sets both the Stylist intensity and the bar
     * position.
     */
    private void initSeekBar() {
        seekBar = new SeekBarUnit.SeekBarUnit1(getView()) {
            @Override
            public void onProgressApplied(int progress, boolean shouldApply, boolean screenTouch) {
                super.onProgressApplied(progress, shouldApply, screenTouch);
                // Only user-driven changes reapply. The dragging flag locks the bar (see
                // isBusy) while the nested applyIntensity call writes the progress back.
                if (shouldApply) {
                    seekBarDragging = true;
                    setAppliedFlag(false);
                    // Closes the current apply-event session before the new intensity is recorded.
                    endSessionEvent();
                    applyIntensity(100 - progress);
                    // syncStylistState is true only when the activity is ready. In that case the
                    // adjustment is committed, and an immediate refresh is requested only when the
                    // change did not come from a screen touch.
                    if (syncStylistState()) {
                        setAutoApplyState(!screenTouch);
                    }
                    seekBarDragging = false;
                }
            }

            @Override
            public boolean isBusy() {
                // Also reports busy while the Venus engine is busy, not only during the nested
                // write-back.
                return VenusHelper.getInstance().isBusy() || seekBarDragging;
            }
        };
        applyIntensity(defaultIntensity);
    }

    private static void endSessionEvent() {
        YMKApplyBaseEvent.endSession();
    }

    private void initController() {
        // Must run after initSeekBar, because the seek bar is registered at index 0. SKU changes
        // from the controller are routed to onSkuChanged.
        skuController = new SkuUnit.Builder(this)
                .setOnSkuChangedListener((unit, info, isGroup) -> onSkuChanged(unit, info, isGroup))
                .setSeekBar(0, seekBar)
                .withBrandMenu()
                .build();
    }

    /**
     * Both guards must pass: the edit activity condition and this fragment's condition. Most apply
     * and preview steps check this before touching views.
     */
    private boolean isActivityReadyHelper() {
        return ConditionalGuards.allOf(ConditionalGuards.activityCondition(getEditViewActivity()), ConditionalGuards.fragmentCondition(this)).isSatisfied();
    }

    private void applyTaskInfoHelper() {
        // Starts an asynchronous face task with a refresh but no history entry.
        applyFaceTaskAsync(createTaskBuilderNoArgs().withRefresh().build());
    }

    /**
     * Compares the last applied pattern guid with the controller's current selection.
     */
    private boolean isSameSku(SkuUnit unit) {
        return Preconditions2.equal(lastSkuId, unit.getSelectedPattern().getGuid());
    }

    /**
     * Ignores the image state and returns the task built before the chain started, so the chain's
     * result type stays BeautifierTaskInfo.
     */
    public static BeautifierTaskInfo extractTaskInfo(BeautifierTaskInfo task, ImageStateInfo state) {
        return task;
    }

    /**
     * Writes the pattern guid to StatusManager; the same work is done by persistStyleState.
     */
    public static void savePatternState(SkuUnit.PatternHolder pattern) {
        StatusManager.getInstance().setPatternId(pattern.getGuid());
    }

    /**
     * A re-selected pattern (same guid as lastSkuId) only refreshes the UI with UPDATE_UI and no
     * state refresh. A different guid runs CHANGE_SKU with a refresh. Both isSameSku calls read
     * the same state.
     */
    private void onSkuChanged(SkuUnit unit, SkuInfo info, boolean isGroup) {
        updateFromPanelSecondary(unit);
        tabSelector.select(patternTabListener);
        updateTabVisibility();
        buildPatternPipeline(isSameSku(unit) ? PatternMenuInitType.UPDATE_UI : PatternMenuInitType.CHANGE_SKU, !isSameSku(unit))
                .subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
    }

    /**
     * Clears the wig cache, then starts a preview-only request with refresh and view-engine
     * update, routed to the Stylist's wig preview listener. Success triggers the first-edit
     * redraw, and any throwable raised while building or starting the request is logged instead of
     * rethrown.
     */
    private void updatePreviewTask() {
        Log.debug(TAG, "updatePreview start");
        updateFromPanelSecondary(skuController);
        try {
            BeautifierTaskInfo info = createTaskBuilderNoArgs().withRefresh().withViewEngineUpdate().build();
            Stylist.getInstance().clearWigCache();
            FutureUtils.addCallback(startBeautifierTaskDefault(new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(getDataEditState()), info)
                            .setCallback(Stylist.getInstance().wigPreviewListener)
                            .setPreviewOnly(true)
                            .setBusyText(BusyIndicatorDialog.Text.ACCESSORY.stringResId)
                            .build()),
                    new TaskCallback<BeautifierTaskInfo>() {
                        @Override
                        public void onSuccess(BeautifierTaskInfo result) {
                            notifyFirstEdit();
                        }
                    });
        } catch (Throwable t) {
            Log.wtfWithThrowable(TAG, "updatePreview", t);
        }
    }

    /**
     * Converts the stored intensity back to bar progress. For example, intensity 70 gives progress
     * 30, and a fractional result is truncated by the int cast.
     */
    private void updateSeekBarFromState() {
        if (getDataEditState().getWigSetting() != null) {
            seekBar.setProgress((int) (100.0F - getDataEditState().getWigSetting().getIntensity()));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the bar's layout space while a NONE/DEFAULT palette or an
     * EMPTY/NONE/DEFAULT pattern is selected.
     */
    private void updateSeekBarVisibility() {
        if (isStyleComplete()) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTabVisibility() {
        // COLORED wig models hide both tabs and force the pattern tab, so the flipper cannot be
        // left on the colour grid.
        final boolean customBrand = (skuController.getSelectedPattern().getPattern().getWigModelMode() == YMKPrimitiveData.WigModelMode.COLORED);

        tabSelector.findTabView(colorTabListener).setVisibility(customBrand ? View.INVISIBLE : View.VISIBLE);
        tabSelector.findTabView(patternTabListener).setVisibility(customBrand ? View.INVISIBLE : View.VISIBLE);
        if (customBrand) {
            tabSelector.select(patternTabListener);
        }
    }

    public static void persistStyleState(SkuUnit.PatternHolder pattern) {
        StatusManager.getInstance().setPatternId(pattern.getGuid());
    }

    /**
     * Runs once setInitialMode's pattern pipeline completes, so the tabs and panel state match the
     * pattern the pipeline chose.
     */
    public final void refreshSkuTabs() {
        tabSelector.select(patternTabListener);
        updateTabVisibility();
        updateFromPanelSecondary(skuController);
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> applyWithoutOverlay() {
        return applyStyleForOverlayPanel(false);
    }

    /**
     * Stores the flag and sets the applied flag to its negation in one expression: true gives
     * initialMode true and overlayApplied false. The INIT pipeline is started here with
     * refreshState equal to the flag, and the returned Completable finishes at once without
     * waiting for it. A null argument would fail on unboxing.
     */
    public final CompletableSource setInitialMode(Boolean enabled) {
        setAppliedFlag(!(initialMode = enabled));
        buildPatternPipeline(PatternMenuInitType.INIT, initialMode).doOnComplete(() -> refreshSkuTabs()).subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
        return Completable.complete();
    }

    /**
     * Returns the controller's palettes; loadPaletteList does the same work.
     */
    public final List getPaletteList() {
        return skuController.getPalettes();
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> getTaskFuture() {
        // After the overlay apply without a forced preview, finishApplyTask turns the GL view off
        // and resets the adjustments. CallingThread.ANY lets that step run on whichever thread
        // completes the future.
        return Futures.transform(applyStyleForOverlayPanel(false), info -> finishApplyTask(info), CallingThread.ANY);
    }

    public final void applyPreviewIfReady() {
        // Previews only when syncStylistState succeeded, which also means the activity is ready.
        if (syncStylistState()) {
            updatePreviewTask();
        }
    }

    /**
     * Called on the main thread after palettes are loaded off it. CHANGE_SKU and
     * APPLY_INPLACE_DOWNLOAD update the session and then preview; UPDATE_UI updates and only
     * republishes state; UNDO_REDO and INIT_AND_USE_MAKEUP_SETTING only update. INIT and any other
     * type stop after the palette list is replaced.
     */
    public final CompletableSource onPatternMenuInit(PatternMenuInitType initType, List paletteList) {
        paletteAdapter.replaceItems(paletteAdapter.toItems(paletteList));
        switch (initType) {
            case CHANGE_SKU:
            case APPLY_INPLACE_DOWNLOAD:
                return updateSessionPipeline(initType).andThen(Completable.fromRunnable(() -> applyPreviewIfReady()));
            case UPDATE_UI:
                return updateSessionPipeline(initType).andThen(Completable.fromRunnable(() -> syncStylistState()));
            case UNDO_REDO:
            case INIT_AND_USE_MAKEUP_SETTING:
                return updateSessionPipeline(initType);
            default:
                return Completable.complete();
        }
    }

    /**
     * Runs on the io scheduler inside buildPatternPipeline. For the vendor "Perfect" the hat and
     * wig SKUs are merged through BeautyModeSkus; otherwise the controller's list is copied.
     * getPatternListFiltered does the same work.
     */
    public final List loadPatternList() {
        List patterns = skuController.getPatterns();
        List filtered = "Perfect".equals(skuController.getCurrentMetadataLocked().getVendor())
                ? BeautyModeSkus.mergeHatWigSkus(getBeautyMode(), patterns) : new ArrayList<>(patterns);
        return patternAdapter.buildItems(filtered);
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.WIG;
    }

    public final void reloadWithState(boolean refresh) {
        applyInitialStyle(refresh);
    }

    /**
     * Runs on the main thread. Except for APPLY_INPLACE_DOWNLOAD, which keeps the existing grid
     * binding, the new adapter is bound through skuHelper, given its select filters and bound to
     * its default. An empty list ends the pipeline without applying anything.
     */
    public final CompletableSource onPatternsLoaded(PatternMenuInitType initType, boolean refreshState, List patternList) {
        patternAdapter.replaceItems(patternList);
        if (initType != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
            patternGrid.setAdapter(skuHelper.bindPanel(patternAdapter, new WigSkuCallbacks(this)));
            initPatternMenuListeners();
            skuHelper.bindDefault(patternAdapter);
        }
        if (patternAdapter.getItemCount() == 0) {
            return Completable.complete();
        }
        switch (initType) {
            case CHANGE_SKU:
            case APPLY_INPLACE_DOWNLOAD:
                // Clears the applied flag so the pattern change will be applied with a refresh.
                setAppliedFlag(false);
                return createApplyPipeline(initType, false);
            case INIT_AND_USE_MAKEUP_SETTING:
            case INIT:
                // Init types first set up the stored or default pattern and palette, and only then
                // start the overlay style with the given refresh flag.
                return initSkuPanelHelper().doOnComplete(() -> reloadWithState(refreshState));
            default:
                return createApplyPipeline(initType, false);
        }
    }

    @Override
    public void onSkuPanelReady(SkuUnit unit, int index) {
        super.onSkuPanelReady(unit, index);
        // Hides the manual edit button and the wig overlay until a pattern is applied.
        ViewGroupHelper.of(getView(), R.id.editingManualButton).setVisibility(View.GONE);
        WigTransformHelper.getInstance().sendVisibility(View.INVISIBLE);
    }

    /**
     * Records the palette guid, then sets the palette on both the controller and the Stylist. This
     * is the first step of applyPatternTransform and runs on the subscribing thread.
     */
    public final void applyPaletteState(SkuUnit.PaletteHolder newPalette) {
        lastPatternId = newPalette.getGuid();
        skuController.setCurrentPalette(newPalette);
        Stylist.getInstance().setPalette(newPalette);
    }

    /**
     * Listeners are detached and the view released before the helper loses its view and super
     * finishes, so no further touches or deletes reach this panel.
     */
    @Override
    public void onTaskFinished() {
        WigView view = (WigView) findViewByResId(R.id.wigView);
        view.setWigViewOnTouchListener(null);
        view.setOnDeleteClickListener(null);
        view.release();
        WigTransformHelper.getInstance().setView(null);
        WigTransformHelper.getInstance().resetAdjustments();
        super.onTaskFinished();
    }

    /**
     * Setting new colours re-applies the intensity currently shown, so progress 30 keeps intensity
     * 70 in the Stylist.
     */
    public final void applySkuColors(List list) {
        Stylist.getInstance().setWigColors(list);
        applyIntensity(100 - seekBar.getProgress());
    }

    public final List loadPaletteList() {
        return skuController.getPalettes();
    }

    public final CompletableSource applyPaletteList(List list) {
        paletteAdapter.replaceItems(paletteAdapter.toItems(list));
        paletteAdapter.notifyDataSetChanged();
        return Completable.complete();
    }

    /**
     * Reloads the filtered pattern list on the io scheduler and replaces the adapter items on the
     * main thread.
     */
    @Override
    public Completable getDisposables() {
        return Single.fromCallable(() -> getPatternListFiltered()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(list -> updateAdapterList(list));
    }

    @Override
    public Completable createPanelHandler(MakeupItemId localState) {
        return loadSkuTemplate(skuController).flatMapCompletable(enabled -> setInitialMode(enabled));
    }

    /**
     * Init types keep the controller's selected palette. Every other type forces a Stylist reload,
     * saves a snapshot of the wig transform (null when no wig model is loaded), resets
     * adjustments, releases the wig and falls back to the first palette. An empty guid also hides
     * the overlay.
     */
    public final SkuUnit.PaletteHolder resolveSkuState(String skuId, PatternMenuInitType initType) {
        lastSkuId = skuId;
        Stylist.getInstance().clearWigCache();
        SkuUnit.PaletteHolder palette;
        switch (initType) {
            case INIT_AND_USE_MAKEUP_SETTING:
            case INIT:
                palette = skuController.getSelectedPalette();
                break;
            default:
                Stylist.getInstance().setReloadRequired(true);
                // Holding VenusHelper's lock keeps the model check and buildTransform together, so
                // other code synchronising on that lock cannot change the model between them.
                synchronized (VenusHelper.getInstance().lock) {
                    Stylist.getInstance().setWigSnapshot(VenusHelper.getInstance().getWigModel() == null ? null : WigTransformHelper.getInstance().buildTransform());
                }
                WigTransformHelper.getInstance().resetAdjustments();
                VenusHelper.getInstance().releaseWig();
                palette = skuController.getFirstPalette();
                skuController.setCurrentPalette(palette);
                break;
        }
        if (TextUtils.isEmpty(skuId)) {
            WigTransformHelper.getInstance().sendVisibility(View.INVISIBLE);
        }
        lastPatternId = palette.getGuid();
        return palette;
    }

    public final void updateSelectionSession(List list) {
        Stylist.getInstance().setWigColors(list);
        applyIntensity(100 - seekBar.getProgress());
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> getApplyTask() {
        // Starts the preview-only overlay task and returns a bare wig task at once, without
        // waiting for that task to finish.
        setStyleOnOverlayHelper(false);
        return Futures.immediateFuture(createTaskBuilderNoArgs().build());
    }

    /**
     * Selects the tapped "none" row, closes the event session and runs logApplyEvent, which resets
     * the wig and applies the EMPTY pattern in place.
     */
    public final boolean onNoneSelected(SelectableAdapter.SelectableViewHolder holder) {
        patternAdapter.setSelection(holder.getItemPosition());
        endSessionEvent();
        logApplyEvent().subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
        return true;
    }

    /** The wig preview's delete button (WigView): it takes the wig off, as the list's "none" item does. */
    public final DeleteHandler getDeleteHandler() {
        return deleteHandler;
    }

    private final DeleteHandler deleteHandler = new DeleteHandler();

    public final class DeleteHandler {
        /** Selects the "none" item (the list's first row), as onNoneSelected does for a tap on it. */
        public void delete() {
            patternAdapter.setSelection(0);
        }

        /** A wig pattern is selected (not the "none" item). */
        public boolean isDeletable() {
            return patternAdapter != null && patternAdapter.getSelectedPosition() > 0;
        }
    }

    /**
     * Tapping the row that is already selected does nothing and still reports the tap as handled.
     */
    public final boolean onPatternSelected(SelectableAdapter.SelectableViewHolder holder) {
        if (patternAdapter.getSelectedPosition() == holder.getItemPosition()) {
            return true;
        }
        patternAdapter.setSelection(holder.getItemPosition());
        // Clearing the applied flag before the pipeline makes the next overlay apply include a
        // refresh for the new pattern.
        setAppliedFlag(false);
        endSessionEvent();
        createApplyPipeline(PatternMenuInitType.CHANGE_SKU, false).subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
        if (holder instanceof BasePatternAdapter.PatternViewHolder) {
            patternAdapter.setItemStatus((BasePatternAdapter.PatternViewHolder) holder, 2);
        }
        return true;
    }

    @Override
    public void onDataStateChanged(MakeupState state) {
        // Overwrites the wig part of the incoming state with the Stylist's current setting before
        // the base class handles the state.
        state.setWig(Stylist.getInstance().getWigSetting());
        super.onDataStateChanged(state);
    }

    /**
     * Selects the pattern row first. UPDATE_UI, UNDO_REDO and INIT_AND_USE_MAKEUP_SETTING keep the
     * restored palette; any other type, such as CHANGE_SKU, resets to the first palette before the
     * colour grid is synced.
     */
    public final void updateSessionState(PatternMenuInitType initType) {
        updatePatternGrid(skuController.getSelectedPattern().getGuid());
        if (initType != PatternMenuInitType.UPDATE_UI && initType != PatternMenuInitType.UNDO_REDO
                && initType != PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING) {
            SkuUnit unit = skuController;
            unit.setCurrentPalette(unit.getFirstPalette());
        }
        updateColorGrid(skuController.getSelectedPalette().getGuid());
    }

    /**
     * When the "none" row is selected, it emits false and changes nothing. Otherwise it pushes the
     * selected pattern to the grid, the controller and the Stylist, and runs the UPDATE_UI change
     * pipeline. That pipeline takes resolveSkuState's non-init branch, which releases the wig and
     * selects the first palette, after which the pattern id is saved and true is emitted.
     */
    public final Single<Boolean> updateSkuSelection() {
        if (patternAdapter.hasSelection()) {
            WigPatternAdapter adapter = patternAdapter;
            if (adapter.getItemViewType(adapter.getSelectedPosition()) == WigPatternAdapter.ViewType.NONE.ordinal()) {
                return Single.just(Boolean.FALSE);
            }
        }
        getEditActivity().setGlViewEnabled(true);
        SkuUnit.PatternHolder pattern = patternAdapter.getSelectedItem().getPattern();
        updatePatternGrid(pattern.getGuid());
        skuController.setCurrentPattern(pattern);
        Stylist.getInstance().setPattern(pattern);
        return createChangeSkuPipeline(PatternMenuInitType.UPDATE_UI, pattern.getGuid())
                .andThen(Completable.fromRunnable(() -> savePatternState(pattern)))
                .toSingleDefault(Boolean.TRUE);
    }

    public final List getPatternListFiltered() {
        List patterns = skuController.getPatterns();
        List filtered = "Perfect".equals(skuController.getCurrentMetadataLocked().getVendor())
                ? BeautyModeSkus.mergeHatWigSkus(getBeautyMode(), patterns) : new ArrayList<>(patterns);
        return patternAdapter.buildItems(filtered);
    }

    /**
     * Reapplies only when the activity is ready and both the palette and the pattern are real
     * selections.
     */
    public final void maybeApplyPreview() {
        if (isActivityReadyHelper() && isStyleComplete()) {
            applyTaskInfoHelper();
        }
    }

    public final CompletableSource updateAdapterList(List list) {
        patternAdapter.replaceItems(list);
        return Completable.complete();
    }

    @WorkerThread
    public final void initStylistSession() {
        ThreadChecks.assertWorkerThread();
        Stylist stylist = Stylist.getInstance();
        // Models and patterns are loaded before the session is initialised from the edit state and
        // face index. Face data, the transform and the cache are then reset, the helper is
        // deactivated and the wig released.
        stylist.initWigModels();
        stylist.initWigPatterns();
        stylist.initSession(getDataEditState(), getFaceIndex());
        stylist.initFaceData();
        stylist.resetTransform();
        stylist.clearWigCache();
        WigTransformHelper.getInstance().resetAdjustments();
        WigTransformHelper.getInstance().setActive(false);
        VenusHelper.getInstance().releaseWig();
        stylist.setReloadRequired(true);
        stylist.setWigApplied(false);
        // Registered last, so onWigWarp fires only after the session is fully set up;
        // onDestroyView removes the registration.
        StatusManager.getInstance().addWigWarpListener(this);
    }

    /**
     * Runs in two passes. The first is a preview-only history task on a MakeupState whose wig
     * pattern id is blanked. On success, and if the activity is still ready, applyStyle runs a
     * second preview with the real state.
     */
    public final void setStyleOnOverlayHelper(boolean refresh) {
        Stylist stylist = Stylist.getInstance();
        WigTransformHelper.getInstance().resetAdjustments();
        stylist.setWigApplied(false);
        BeautifierTaskInfo info = createTaskBuilderNoArgs().withHistory().build();
        MakeupState state = new MakeupState(getDataEditState());
        if (state.getWigSetting() != null) {
            state.getWigSetting().setPatternId("");
        }
        EditViewActivity activity = getEditActivity();
        startBeautifierTask(new Stylist.StylistRequest.StylistRequestBuilder(state, info).setPreviewOnly(true).build(), new TaskCallback<BeautifierTaskInfo>() {
            // The second pass: it turns the GL view on and asks for a refresh and view-engine
            // update only when shouldRefresh is set. On success it sends the first-edit redraw if
            // the activity is still ready.
            public final void applyStyle(boolean shouldRefresh, BeautifierTaskInfo result) {
                // A palette of NONE only restores the stored setting without a preview pass
                if (PanelDataCenter.getPalette(lastPatternId) == YMKPrimitiveData.Palette.NONE) {
                    applyEditEvent(result.getBeautifySetting(), false);
                    return;
                }
                WigPanel.this.getEditActivity().setGlViewEnabled(true);
                BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = createTaskBuilderNoArgs();
                if (shouldRefresh) {
                    builder.withRefresh().withViewEngineUpdate();
                }
                BeautifierTaskInfo previewInfo = builder.build();
                Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(WigPanel.this.getDataEditState()),
                        previewInfo).setCallback(Stylist.getInstance().wigPreviewListener).setPreviewOnly(true).build();
                Log.debug(TAG, "initWigButNoDisplay start");
                FutureUtils.addCallback(WigPanel.this.startBeautifierTaskDefault(request), new TaskCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onSuccess(BeautifierTaskInfo taskInfo) {
                        if (isActivityReadyHelper()) {
                            notifyFirstEdit();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                // The busy indicator is hidden on both success and failure, whether or not the
                // second pass runs.
                activity.hideBusyIndicator();
                if (isActivityReadyHelper()) {
                    applyStyle(refresh, result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                activity.hideBusyIndicator();
            }
        });
    }

    /**
     * Reads the selected colour row (clearing the applied flag and turning the GL view on),
     * applies its palette, then refreshes the tool view and auto-applies the preview.
     */
    public final Completable createPaletteApplyPipeline() {
        return Single.fromCallable(() -> selectPaletteItem()).flatMapCompletable(item -> applyPaletteItem(item)).andThen(Completable.fromRunnable(() -> refreshAfterPaletteChange()));
    }

    public final Completable initColorGrid(PatternMenuInitType initType) {
        // Without a ready activity the grid is left as it is and nothing more runs.
        if (!isActivityReadyHelper()) {
            return Completable.complete();
        }
        (colorGrid = (RecyclerView) findViewByResId(R.id.colorGridView)).setItemAnimator(null);
        (paletteAdapter = new WigPaletteAdapter(getEditViewActivity()))
                .setSelectFilter(WigPaletteAdapter.ViewType.COLOR.ordinal(), holder -> onColorSelected(holder));
        colorGrid.setAdapter(paletteAdapter);
        return createPatternMenuPipeline(initType);
    }

    /**
     * Picks the target pattern in a fixed order: EMPTY for an in-place apply (with the grid
     * synced), otherwise the adapter's selection when there is one, otherwise the controller's
     * selection. The choice is pushed to the controller and Stylist before the pipeline is built.
     */
    public final Completable createApplyPipeline(PatternMenuInitType initType, boolean inPlaceApply) {
        getEditActivity().setGlViewEnabled(true);
        SkuUnit.PatternHolder targetPattern;
        if (inPlaceApply) {
            targetPattern = SkuUnit.PatternHolder.EMPTY;
            updatePatternGrid(targetPattern.getGuid());
        } else if (patternAdapter.getSelectedPosition() > -1) {
            targetPattern = patternAdapter.getSelectedItem().getPattern();
        } else {
            targetPattern = skuController.getSelectedPattern();
        }
        skuController.setCurrentPattern(targetPattern);
        Stylist.getInstance().setPattern(targetPattern);
        updateTabVisibility();
        SkuUnit.PatternHolder pattern = targetPattern;
        // The helper is deferred until subscription, but initColorGrid is called right here, so
        // the colour grid and its adapter are rebuilt while the chain is still being assembled.
        return Completable.defer(() -> persistStyleStateHelper(initType, pattern))
                .andThen(Completable.fromRunnable(() -> persistStyleState(pattern)))
                .andThen(initColorGrid(initType));
    }

    /**
     * Only session changes are handled. The vendor is read before restoreState so onSessionState
     * can tell whether the pattern list must be rebuilt.
     */
    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        super.onImageStateChanged(event);
        SessionState sessionState = event.getSessionState();
        if (!event.isSessionChanged()) {
            return;
        }
        String oldVendor = skuController.getCurrentMetadataLocked().getVendor();
        // After the controller restores its state, onSessionState syncs the panel and resetPanel
        // runs on completion; the subscription is registered through subscribe.
        subscribe(skuController.restoreState(sessionState)
                .toSingleDefault(Boolean.TRUE)
                .flatMapCompletable(isVisible -> onSessionState(sessionState, oldVendor, isVisible))
                .subscribe(() -> resetPanel(), ErrorHandler.DEFAULT));
    }

    /**
     * Resets the wig engine and warp state, shows the current view buffer, clears mirroring,
     * restores the default intensity, clears the applied flag, and then applies the EMPTY pattern
     * in place.
     */
    public final Completable logApplyEvent() {
        resetStylistStateHelper();
        Stylist.getInstance().setMirrored(false);
        applyIntensity(defaultIntensity);
        setAppliedFlag(false);
        return createApplyPipeline(PatternMenuInitType.CHANGE_SKU, true);
    }

    public final Completable initSkuPanelHelper() {
        MakeupState state = getDataEditState();
        // A stored setting is used only outside initial mode and when it has metadata and colours.
        // ensurePatternValid is checked last, so it runs, and may reset the pattern to the first
        // row, only when the other conditions pass.
        boolean hasMakeupSetting = (!initialMode
                && state != null
                && state.getWigSetting() != null
                && state.getWigSetting().getMetadata() != null
                && !state.getWigSetting().getColors().isEmpty()
                && ensurePatternValid());
        SkuUnit.PatternHolder pattern = skuController.getSelectedPattern();
        // Records the guid as lastSkuId so a later onSkuChanged for the same pattern counts as the
        // same SKU.
        updatePatternGrid(lastSkuId = pattern.getGuid());
        Stylist.getInstance().setPattern(pattern);
        PatternMenuInitType initType = hasMakeupSetting ? PatternMenuInitType.INIT_AND_USE_MAKEUP_SETTING : PatternMenuInitType.INIT;
        // Once the apply pipeline completes, applyMakeupState restores the palette, intensity and
        // mirroring, from the stored setting when hasMakeupSetting is true.
        return createApplyPipeline(initType, false).doOnComplete(() -> applyMakeupState(hasMakeupSetting, state));
    }

    /**
     * Marks the style applied and publishes the full state before building a refresh-and-history
     * task. The beautifier task then feeds applyWithActivity. The returned future completes with
     * this task info once the chain's completion callback has run the base preparation.
     */
    @Override
    public ListenableFuture<BeautifierTaskInfo> prepareSession() {
        setAppliedFlag(true);
        syncStylistState();
        Stylist.getInstance().prepareWig();
        applyColorFromStatus(Stylist.getInstance().getWigModelId());
        Stylist.getInstance().setWigApplied(true);
        BeautifierTaskInfo taskInfo = createTaskBuilderNoArgs().withRefresh().withHistory().build();
        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(getDataEditState()), taskInfo)
                .build();
        SettableFuture<BeautifierTaskInfo> result = SettableFuture.create();
        EditViewActivity activity = getEditActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            // Only a weak reference is kept, so the callback does not hold the activity reachable
            // after it is destroyed.
            WeakReference<EditViewActivity> activityRef = new WeakReference<>(activity);
            ListenableFuture<BeautifierTaskInfo> saveFuture = chainBeautifierTask(request);
            FutureChain<ImageStateInfo> chain = FutureChain.of(saveFuture).flatMap(info -> applyWithActivity(info));
            // The save future is registered with the activity while it runs and removed in the
            // completion callback if the activity is still alive.
            activity.addPendingFuture(saveFuture);
            FutureUtils.addCallback(chain, new TaskCallback<ImageStateInfo>() {
                @Override
                public void onComplete() {
                    EditViewActivity currentActivity = activityRef.get();
                    if (ConditionalGuards.isActivityAlive(currentActivity)) {
                        currentActivity.removePendingFuture(saveFuture);
                    }
                    WigPanel.super.prepareSession();
                    result.set(taskInfo);
                }
            });
            return result;
        }
        // A destroyed activity gives a failed future and starts no task.
        return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
    }

    public final void setupWigView() {
        ViewGroup previewGroup = (ViewGroup) findViewByResId(R.id.wigPreviewView);
        WigView wigView = (WigView) findViewByResId(R.id.wigView);
        // The preview's delete button does the same work as tapping the "none" row: it closes the
        // session, selects row 0 and applies the EMPTY pattern.
        wigView.setOnDeleteClickListener(new WigView.OnDeleteClickListener() {
            @Override
            public void onDelete() {
                endSessionEvent();
                WigPanel.this.getDeleteHandler().delete();
                logApplyEvent().subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
            }

            @Override
            public boolean canDelete() {
                return WigPanel.this.getDeleteHandler().isDeletable();
            }
        });
        // The pan-zoom viewer belongs to the activity, not this panel's view, so it is looked up
        // through requireActivity.
        GLPanZoomView panZoomView = (GLPanZoomView) requireActivity().findViewById(R.id.glPanZoomViewer);
        wigView.setGlPanZoomView(panZoomView);
        WigTransformHelper.getInstance().setView(wigView);
        postAdjustPaddingToView(wigView, panZoomView, previewGroup);
        // Touches on the preview reach onTouchPreview, which always consumes them.
        wigView.setWigViewOnTouchListener((view, event) -> onTouchPreview(view, event));
    }

    public final void resetStylistStateHelper() {
        VenusHelper.getInstance().resetWig();
        // Clears the warp state and sets its count back to 0, so onWigWarp counts again from 1.
        Stylist.getInstance().setWarpState(false, 0);
        getEditActivity().showBuffer(ImageLoader.BufferName.curView);
    }

    /**
     * Counts only a real palette: non-null and neither NONE nor DEFAULT.
     */
    public final boolean isPatternMatch(SkuUnit.PaletteHolder state) {
        return state != null && YMKPrimitiveData.Palette.NONE != state.getItem() && YMKPrimitiveData.Palette.DEFAULT != state.getItem();
    }

    /**
     * Counts only a real pattern: non-null and none of EMPTY, NONE or DEFAULT.
     */
    public final boolean isPatternValid(SkuUnit.PatternHolder state) {
        return state != null && YMKPrimitiveData.PeltaRelPattern.EMPTY != state.getPattern() && YMKPrimitiveData.PeltaRelPattern.NONE != state.getPattern()
                && YMKPrimitiveData.PeltaRelPattern.DEFAULT != state.getPattern();
    }

    /**
     * When the activity is not ready, nothing is written and false is returned, so callers use the
     * result to gate their follow-up work. Otherwise both guids go to StatusManager and the
     * Stylist's wig setting is copied into the edit state.
     */
    public final boolean syncStylistState() {
        if (!isActivityReadyHelper()) {
            return false;
        }
        StatusManager.getInstance().setPatternId(lastSkuId);
        StatusManager.getInstance().setPaletteId(lastPatternId);
        getDataEditState().setWig(Stylist.getInstance().getWigSetting());
        return true;
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> setStyleOnOverlay(boolean forcePreview) {
        return applyStyleForOverlayPanel(forcePreview);
    }

    public final boolean isStyleComplete() {
        return isPatternMatch(skuController.getSelectedPalette()) && isPatternValid(skuController.getSelectedPattern());
    }

    /**
     * Looks the id up first. If it is not found and rows exist, the controller's selected palette
     * is matched against every row's holder. With no rows the index stays -1 and is passed on to
     * the selection and scroll calls.
     */
    public final void updateColorGrid(String skuId) {
        int index = paletteAdapter.indexOfProductId(skuId);
        if (index == -1 && paletteAdapter.getItemCount() > 0) {
            List<SkuUnit.PaletteHolder> holders = new LinkedList<>();
            for (int i = 0; i < paletteAdapter.getItemCount(); i++) {
                holders.add(paletteAdapter.getItem(i).getPaletteHolder());
            }
            index = SkuUnit.indexOfPalette(holders, skuController.getSelectedPalette());
        }
        paletteAdapter.setSelection(index);
        ScrollUtils.scrollIntoView(colorGrid, index);
    }

    /**
     * An id missing from the list, such as the EMPTY pattern's guid, sets the controller to EMPTY
     * and selects row 0.
     */
    public final void updatePatternGrid(String patternId) {
        int index = patternAdapter.indexOfProductId(patternId);
        if (index <= -1) {
            skuController.setCurrentPattern(SkuUnit.PatternHolder.EMPTY);
            index = 0;
        }
        patternAdapter.setSelection(index);
        ScrollUtils.scrollIntoView(patternGrid, index);
    }

    public final ListenableFuture<ImageStateInfo> applyOverlayTask(boolean isInPlace, BeautifierTaskInfo task) {
        // Passes null as the second argument and the in-place flag as the third.
        return applyWithFlag(task, null, isInPlace);
    }

    public final void setAppliedFlag(boolean overlayApplied) {
        this.overlayApplied = overlayApplied;
    }

    public final Completable createPatternMenuPipeline(PatternMenuInitType initType) {
        // Palettes are read on the io scheduler and handled by onPatternMenuInit on the main
        // thread.
        return Single.fromCallable(() -> getPaletteList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(list -> onPatternMenuInit(initType, list));
    }

    public final void scrollPatternGrid(int position) {
        patternGrid.smoothScrollToPosition(position);
    }

    public final Completable buildPatternPipeline(PatternMenuInitType initType, boolean refreshState) {
        // The pattern tab is selected before loading, so the grid being filled is visible.
        // APPLY_INPLACE_DOWNLOAD keeps the current grid and adapter, which preserves the selection
        // onItemDeselected has just made.
        tabSelector.select(patternTabListener);
        if (initType != PatternMenuInitType.APPLY_INPLACE_DOWNLOAD) {
            patternGrid = (RecyclerView) findViewByResId(R.id.patternGridView);
            patternAdapter = new WigPatternAdapter(this, patternGrid);
            patternGrid.setItemAnimator(null);
        }
        return Single.fromCallable(() -> loadPatternList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(list -> onPatternsLoaded(initType, refreshState, list));
    }

    public final BeautifierTaskInfo finishApplyTask(BeautifierTaskInfo task) {
        // Ends an apply: the GL view is turned off and the transform adjustments reset, and the
        // task passes through unchanged.
        getEditActivity().setGlViewEnabled(false);
        WigTransformHelper.getInstance().resetAdjustments();
        return task;
    }

    /**
     * The Stylist receives a one-element intensity list, and the bar shows the inverse: a value of
     * 60 gives intensities [60] and progress 40.
     */
    public final void applyIntensity(int value) {
        List<Integer> list = new ArrayList<>();
        list.add(Integer.valueOf(value));
        Stylist.getInstance().setIntensities(list);
        seekBar.setProgress(100 - value);
    }

    /**
     * The palette is recorded on the subscribing thread, its colours are read on the background
     * scheduler, and they are applied on the main thread together with the current intensity.
     */
    public final Completable applyPatternTransform(SkuUnit.PaletteHolder newPalette) {
        return Completable.fromRunnable(() -> applyPaletteState(newPalette))
                .observeOn(AppSchedulers.BACKGROUND)
                .andThen(Single.fromCallable(() -> getPaletteColors(newPalette)))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> applySkuColors(list))
                .ignoreElement();
    }

    public static List getPaletteColors(SkuUnit.PaletteHolder palette) {
        return PanelDataCenter.getColors(palette.getPalette());
    }

    /**
     * Selects the tapped colour row and closes the event session. It passes the incoming flag
     * through unchanged once the palette pipeline completes.
     */
    public final SingleSource<Boolean> onPatternSelectedWithFlag(SelectableAdapter.SelectableViewHolder holder, Boolean applied) {
        paletteAdapter.setSelection(holder.getItemPosition());
        endSessionEvent();
        return createPaletteApplyPipeline().toSingleDefault(applied);
    }

    /**
     * Reloads only the palette list, without selecting or applying anything; the empty-state path
     * of onSessionState uses it.
     */
    public final Completable loadPatternMenu() {
        return Single.fromCallable(() -> loadPaletteList()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMapCompletable(list -> applyPaletteList(list));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPanelViews();
        subscribe(Completable.fromRunnable(() -> initStylistSession())
                .subscribeOn(AppSchedulers.BACKGROUND)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_wig, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatusManager.getInstance().removeWigWarpListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A web-store return exits before the flag is cleared, so the reload is still pending on
        // the next resume.
        if (reloadOnResume) {
            if (isFromWebStore()) {
                return;
            }
            buildPatternPipeline(PatternMenuInitType.UPDATE_UI, false).subscribe(new RxObservers.CallbackObserver<>(null, null, ErrorHandler.DEFAULT, null));
        }
        reloadOnResume = false;
    }

    /**
     * Commits the selected colour row to the controller and Stylist. A preview runs only when
     * updateSkuSelection reported true and the state could be published.
     */
    public final void onPatternSaved(Boolean applied) {
        ColorListAdapter.ColorItem item = paletteAdapter.getSelectedItem();
        skuController.setCurrentPalette(item.getPaletteHolder());
        Stylist.getInstance().setPalette(item.getPaletteHolder());
        if (applied && syncStylistState()) {
            updatePreviewTask();
        }
    }

    /**
     * resolveSkuState runs on the subscribing thread, the palette colours are read on the
     * background scheduler, and updateSelectionSession applies them on the main thread.
     */
    public final Completable createChangeSkuPipeline(PatternMenuInitType initType, String skuId) {
        return Single.fromCallable(() -> resolveSkuState(skuId, initType))
                .observeOn(AppSchedulers.BACKGROUND)
                .map(palette -> getSkuPaletteColors(palette))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(list -> updateSelectionSession(list))
                .ignoreElement();
    }

    public static List getSkuPaletteColors(SkuUnit.PaletteHolder palette) {
        return PanelDataCenter.getColors(palette.getPalette());
    }

    /**
     * Handles the tap in order: the pattern selection is applied, then the palette, and finally
     * onPatternSaved receives the pattern step's flag, so a "none" pattern skips the preview. The
     * tap is reported as handled at once.
     */
    public final boolean onColorSelected(SelectableAdapter.SelectableViewHolder holder) {
        subscribe(updateSkuSelection()
                .flatMap(applied -> onPatternSelectedWithFlag(holder, applied))
                .subscribe(applied -> onPatternSaved(applied), ErrorHandler.DEFAULT));
        return true;
    }

    public final void initPatternMenuListeners() {
        // The "none" row and the pattern rows go to separate handlers based on their view type.
        patternAdapter.setSelectFilter(WigPatternAdapter.ViewType.NONE.ordinal(), holder -> onNoneSelected(holder));
        patternAdapter.setSelectFilter(WigPatternAdapter.ViewType.PATTERN.ordinal(), holder -> onPatternSelected(holder));
    }

    /**
     * A stored setting with a selected colour row keeps that row's palette; otherwise the first
     * palette is used. A stored setting also supplies the intensity, colour mode and mirroring,
     * while the default path clears mirroring and keeps the bar's intensity. localState is read
     * only on the stored path, which initSkuPanelHelper takes only after checking that the state
     * and its wig setting are non-null.
     */
    public final void applyMakeupState(boolean isOverlayDownload, MakeupState localState) {
        int selectedIndex = paletteAdapter.getSelectedPosition();
        SkuUnit.PaletteHolder palette;
        if (isOverlayDownload && selectedIndex != -1) {
            palette = paletteAdapter.getItem(selectedIndex).getPaletteHolder();
        } else {
            palette = skuController.getFirstPalette();
        }
        skuController.setCurrentPalette(palette);
        updateColorGrid(lastPatternId = palette.getGuid());
        StatusManager.getInstance().setPaletteId(lastPatternId);
        Stylist.getInstance().setPalette(palette);
        int intensity;
        if (isOverlayDownload) {
            intensity = localState.getWigSetting().getIntensity();
            boolean colored = localState.getWigSetting().isColored();
            // Records the restored palette and the colour mode against the current pattern guid in
            // the Stylist.
            Stylist.getInstance().setPatternPalette(lastSkuId, lastPatternId);
            Stylist.getInstance().setPatternColored(lastSkuId, colored);
            Stylist.getInstance().setMirrored(localState.getWigSetting().isMirrored());
        } else {
            Stylist.getInstance().setMirrored(false);
            intensity = 100 - seekBar.getProgress();
        }
        List<YMKPrimitiveData.MakeupColor> list = PanelDataCenter.getColors(palette.getPalette());
        Stylist.getInstance().setWigColors(list);
        applyIntensity(intensity);
        // Publishes the ids and the wig setting once colours and intensity are in place.
        syncStylistState();
    }

    public final Completable updateSessionPipeline(PatternMenuInitType initType) {
        // Syncs the grid selections on subscription, then applies the palette's colours.
        return Completable.fromRunnable(() -> updateSessionState(initType)).andThen(applyPatternTransform(skuController.getSelectedPalette()));
    }

    public final void notifyFirstEdit() {
        if (firstEdit) {
            firstEdit = false;
            // Only the first successful preview after the panel is created requests a redraw.
            WigTransformHelper.getInstance().requestRedraw();
        }
    }

    public final boolean onTouchPreview(View view, MotionEvent event) {
        // On touch-up, the applied flag is cleared and the preview is reapplied if the
        // style is complete.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setAppliedFlag(false);
            maybeApplyPreview();
        }
        return true;
    }

    public final void setAutoApplyState(boolean apply) {
        // commitAdjustment is always called. A refresh task starts only when it returns true and
        // apply was requested.
        if (Stylist.getInstance().commitAdjustment(apply) && apply) {
            applyTaskInfoHelper();
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onItemDeselected(int position) {
        // Selects the row, then rebuilds the list in in-place mode with the same adapter, and
        // scrolls to the row once that completes.
        patternAdapter.setSelection(position);
        buildPatternPipeline(PatternMenuInitType.APPLY_INPLACE_DOWNLOAD, false)
                .subscribe(new RxObservers.CallbackObserver<>(null, () -> scrollPatternGrid(position), ErrorHandler.DEFAULT, null));
    }

    /**
     * When the restored state has a wig setting and the controller has a real pattern and palette,
     * the seek bar, ids and Stylist pattern follow it. An unchanged vendor resyncs the grids,
     * while a changed vendor rebuilds the pattern list before the palettes. Otherwise the panel
     * resets to the empty pattern and palette with the default intensity and completes at once.
     */
    public final CompletableSource onSessionState(SessionState state, String oldVendor, Boolean isVisible) {
        String newVendor = skuController.getCurrentMetadataLocked().getVendor();
        Stylist.getInstance().syncSession(getDataEditState(), getFaceIndex());
        restoreWigSetting();
        if (state.getMakeupState() != null
                && state.getMakeupState().getWigSetting() != null
                && skuController.getSelectedPattern() != SkuUnit.PatternHolder.EMPTY
                && skuController.getSelectedPalette() != SkuUnit.PaletteHolder.EMPTY_PALETTE) {
            updateSeekBarFromState();
            SkuUnit.PatternHolder pattern = skuController.getSelectedPattern();
            lastSkuId = pattern.getGuid();
            lastPatternId = skuController.getSelectedPalette().getGuid();
            Stylist.getInstance().setPattern(pattern);
            updateSeekBarVisibility();
            Completable completable = Completable.complete();
            if (newVendor.equals(oldVendor)) {
                updatePatternGrid(pattern.getGuid());
                // A pattern with an empty guid has no palettes to reload, so only the colour list
                // is redrawn.
                if (TextUtils.isEmpty(pattern.getGuid())) {
                    paletteAdapter.notifyDataSetChanged();
                } else {
                    completable = createPatternMenuPipeline(PatternMenuInitType.UNDO_REDO);
                }
            } else {
                patternAdapter.notifyDataSetChanged();
                completable = buildPatternPipeline(PatternMenuInitType.UPDATE_UI, false)
                        .andThen(createPatternMenuPipeline(PatternMenuInitType.UNDO_REDO));
            }
            return completable;
        }
        SkuUnit.PatternHolder emptyPattern = SkuUnit.PatternHolder.EMPTY;
        updatePatternGrid(emptyPattern.getGuid());
        SkuUnit.PaletteHolder emptyPalette = SkuUnit.PaletteHolder.EMPTY_PALETTE;
        updateColorGrid(emptyPalette.getGuid());
        lastSkuId = emptyPattern.getGuid();
        lastPatternId = emptyPalette.getGuid();
        updateSeekBarVisibility();
        Stylist.getInstance().setPattern(emptyPattern);
        applyIntensity(defaultIntensity);
        // The palette reload here runs on its own, and resetPanel follows it; the returned
        // Completable does not wait for it.
        loadPatternMenu().subscribe(new RxObservers.CallbackObserver<>(null, () -> resetPanel(), ErrorHandler.DEFAULT, null));
        return Completable.complete();
    }

    private SkuPanel getSkuPanel() {
        return skuController.getPanel();
    }

    @Override
    public boolean hasPendingSelection() {
        // Reports true only when the activity is ready and the SKU panel has finished loading.
        return isActivityReadyHelper() && !getSkuPanel().isLoading();
    }

    /**
     * Clears the applied flag and turns the GL view on before the palette pipeline applies the
     * selected row.
     */
    public final ColorListAdapter.ColorItem selectPaletteItem() {
        setAppliedFlag(false);
        getEditActivity().setGlViewEnabled(true);
        return paletteAdapter.getSelectedItem();
    }

    public final CompletableSource applyPaletteItem(ColorListAdapter.ColorItem item) {
        return applyPatternTransform(item.getPaletteHolder());
    }

    @Override
    public SkuPanel.SkuListener getSkuPanelState() {
        return skuPanelListener;
    }

    public final void refreshAfterPaletteChange() {
        // The tool view is refreshed first. An automatic preview then runs only if the state could
        // be published and the Stylist accepts the adjustment.
        templateHolder.refreshToolView();
        if (syncStylistState()) {
            setAutoApplyState(true);
        }
    }

    @Override
    public void onWigWarp(StatusManager.WigWarpState wigWarpState) {
        // Each finished warp gesture sets the warp state and raises the count by one: a count of 2
        // becomes 3.
        if (wigWarpState == StatusManager.WigWarpState.END) {
            int count = Stylist.getInstance().getWarpInfo().getCount() + 1;
            Stylist.getInstance().setWarpState(true, count);
        }
    }

    public final CompletableSource persistStyleStateHelper(PatternMenuInitType initType, SkuUnit.PatternHolder pattern) {
        // UPDATE_UI and UNDO_REDO keep the current SKU state. Every other type runs the change
        // pipeline, which resolves the palette and reloads the wig.
        switch (initType) {
            case UPDATE_UI:
            case UNDO_REDO:
                return Completable.complete();
            default:
                return createChangeSkuPipeline(initType, pattern.getGuid());
        }
    }

    /**
     * An empty model id leaves the state unchanged. Otherwise the wig setting must already exist,
     * because it is dereferenced before the state is republished.
     */
    public final void applyColorFromStatus(String modelId) {
        if (modelId.isEmpty()) {
            return;
        }
        getDataEditState().getWigSetting().setModelId(modelId);
        BeautifierCommitHelper.statusManager.setMakeupState(getDataEditState());
    }

    /**
     * When the selected pattern is not in the list, the controller falls back to the first row's
     * pattern and false is returned, so the stored setting is not used.
     */
    public final boolean ensurePatternValid() {
        if (patternAdapter.indexOfProductId(skuController.getSelectedPattern().getGuid()) < 0) {
            skuController.setCurrentPattern(patternAdapter.getItem(0).getPattern());
            return false;
        }
        return true;
    }

    /**
     * Created in initTabs. It needs the toolView in the inflated layout and a non-null edit
     * activity for its image loader.
     */
    public final class ToolViewHolder {
        public final ActivityImageLoader imageLoader = ActivityImageLoader.getManager(Preconditions2.checkNotNull(WigPanel.this.getEditViewActivity()));
        public final ImageView thumbnailView;
        public final TextView nameView;

        public ToolViewHolder() {
            View toolView = WigPanel.this.findViewByResId(R.id.toolView);
            thumbnailView = (ImageView) toolView.findViewById(R.id.panel_beautify_template_button_image);
            nameView = (TextView) toolView.findViewById(R.id.panel_beautify_template_item_name);
        }

        /**
         * SKU patterns take the SKU item's title, and other patterns their localised name. Any
         * exception, including a missing SKU item, returns an empty string, which setNameText then
         * hides.
         */
        public final CharSequence getDisplayName(YMKPrimitiveData.PeltaRelPattern item) {
            try {
                String displayName;
                if (item.isSkuPattern()) {
                    BeautyModeSkus.SkuItem skuItem = BeautyModeSkus.findSkuItem(item.getSkuGuid(), WigPanel.this.getBeautyMode());
                    Objects.requireNonNull(skuItem);
                    displayName = skuItem.getTitle();
                } else {
                    displayName = item.getName().getLocalizedValue();
                }
                return displayName;
            } catch (Exception e) {
                return "";
            }
        }

        public final void setNameText(TextView view, CharSequence name) {
            // INVISIBLE keeps the name's layout space when there is no text.
            view.setVisibility(TextUtils.isEmpty(name) ? View.INVISIBLE : View.VISIBLE);
            view.setText(name);
        }

        public final void refreshToolView() {
            YMKPrimitiveData.PeltaRelPattern peltaRelPattern = (YMKPrimitiveData.PeltaRelPattern) skuController.getSelectedPattern().getPattern();
            // When the controller holds NONE, the adapter's selected row supplies the pattern
            // instead. If the adapter has not been built yet, the tool view is left unchanged.
            if (peltaRelPattern == YMKPrimitiveData.PeltaRelPattern.NONE) {
                if (patternAdapter == null) {
                    return;
                }
                peltaRelPattern = (YMKPrimitiveData.PeltaRelPattern) patternAdapter.getSelectedItem().getPattern().getPattern();
            }
            String thumbnail = peltaRelPattern.getThumbnail();
            CharSequence displayName = getDisplayName(peltaRelPattern);
            imageLoader.loadImage(thumbnail, thumbnailView);
            setNameText(nameView, displayName);
        }
    }
}
