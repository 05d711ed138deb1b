package com.torletro.youcammakeup.camera.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.rx.ErrorHandler;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.FlingGestureListener;
import com.torletro.youcammakeup.camera.LiveCamController;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.widgetpool.panel.livemakeup.LiveMakeupPanel;

import java.util.List;

import app.multilayer.DatabaseHelper;

import io.reactivex.Completable;
import android.os.SystemClock;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Base of the live camera's makeup panels that show a SKU unit over a palette and a pattern list.
 * It inflates the panel's layout, holds the SKU unit and the channel the panel data come from,
 * and runs the panel's apply chain: {@link #updatePreview()} applies the selection through
 * {@link #runSkuDownload()}, {@link #startApplyFuture()} applies the panel's mode with no effect.
 */
public abstract class CameraBasePanel extends LiveMakeupPanel {
    private static final String TAG = "CameraBasePanel";

    /** The SKU unit of the panel: the selected SKU, its palettes and patterns. */
    public SkuUnit skuPanel;
    /** The channel whose panel data the panel reads. */
    public final ChannelUnit.ChannelId taskManager = ChannelUnit.getDefaultChannelId();
    public View closeButtonContainer;
    public final IntentHandler initialIntentHandler = new IntentHandler(this);
    /** Handles a SKU that the activity's intent asks to try; the initial one has nothing pending. */
    public IntentHandler intentHandler = initialIntentHandler;
    public ListenableFuture<?> applyFuture = Futures.immediateFuture(null);
    private Runnable closeAction;

    // ---- static helpers called by the controllers and by panels without an instance ----

    /**
     * Turns a beauty mode on or off on the live camera, then refreshes the camera view.
     */
    public static void applyBeautyMode(LiveCamController controller, BeautyMode mode, boolean enabled) {
        if (controller == null) {
            return;
        }
        MakeupCameraCtrl cameraCtrl = controller.getCameraController();
        ApplyEffectCtrl applyCtrl = cameraCtrl.getApplyCtrl();
        cameraCtrl.submit(applyCtrl.new EffectBuilder(mode, enabled).build());
        controller.refreshView();
    }

    /**
     * Clears one beauty mode's effect on the camera.
     */
    public static void clearMode(CameraCtrl cameraCtrl, BeautyMode mode) {
        applyBeautyMode(cameraCtrl, mode, false);
    }

    /**
     * Called when a SKU panel opens over the camera: the camera's bars stop taking touches.
     */
    public static void onPanelShown(Activity activity) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        View bottomBar = activity.findViewById(R.id.cameraBottomBarContainer);
        if (bottomBar != null) {
            bottomBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /** The counterpart of onPanelShown: the SKU panel closed, the camera's bars take touches again. */
    public static void onPanelHidden(Activity activity) {
        if (!ConditionalGuards.isActivityAlive(activity)) {
            return;
        }
        View bottomBar = activity.findViewById(R.id.cameraBottomBarContainer);
        if (bottomBar != null) {
            bottomBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    // ---- layout and views ----

    @LayoutRes
    public abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Looks up the views every panel has; subclasses add their own after calling this.
     */
    public void initViews() {
        closeButtonContainer = findViewByIdTyped(R.id.liveCamCloseBtnContainer);
        if (closeButtonContainer != null) {
            closeButtonContainer.setOnClickListener(v -> triggerCloseClick());
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewByIdTyped(@IdRes int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    /** Whether the camera records video (panels then use their video layouts). */
    public boolean isVideoMode() {
        return cameraController != null && cameraController.isVideoMode();
    }

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The list that shows the palettes (colours). */
    public RecyclerView getColorRecyclerView() {
        return findViewByIdTyped(R.id.liveColorGridView);
    }

    /** The list that shows the patterns; null when the panel's layout has none. */
    public RecyclerView getPatternRecyclerView() {
        return findViewByIdTyped(R.id.livePanelSubMenuRecyclerView);
    }

    @Override
    public View getAnimatedView() {
        return getView();
    }

    /** The height that the panel's slide animation moves. */
    public float getAnimationDuration() {
        View root = getView();
        return root == null ? 0F : root.getHeight();
    }

    /** Tells the camera that the panel's height may have changed, so it lays out the preview again. */
    public void triggerLayoutHeightChanged() {
        if (cameraController != null) {
            cameraController.onHeightChanged(getAnimationDuration());
        }
    }

    // ---- adapters and the SKU unit ----

    /**
     * Builds the panel's SKU unit for the makeup item the activity asks for (null when it asks
     * for none); panels add their listeners and filters to the builder.
     */
    public SkuUnit.Builder createSkuPanelBuilder(@Nullable MakeupItemId template) {
        return new SkuUnit.Builder(this, taskManager).setInitialItem(template);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        skuPanel = createSkuPanelBuilder(getInitialItem()).build();
        initUIAfterSkuUnitReady();
    }

    /**
     * The makeup item the activity asks for; else, for the panel of its type, the product that the camera was
     * opened on (its SkuType, SkuGuid and SkuItemGuid extras, as a scanned barcode and the product links give them).
     */
    @Nullable
    public MakeupItemId getInitialItem() {
        MakeupItemId item = MakeupItemId.fromActivity(getActivity());
        Intent intent = getActivity().getIntent();
        if (item == null && intent != null && !TextUtils.isEmpty(intent.getStringExtra("SkuGuid"))
                && BeautyMode.valueOfDeepLinkType(intent.getStringExtra("SkuType")) == getBeautyMode()) {
            item = MakeupItemId.fromSkuTryItUrl(new SkuTemplateUtils.SkuTryItUrl(intent.getStringExtra("SkuType"),
                    intent.getStringExtra("SkuGuid"), intent.getStringExtra("SkuItemGuid"), null));
        }
        return item;
    }

    /** The panel lists its items each time it starts; applyOnStart says whether the selection is applied then. */
    @Override
    public void onStart() {
        super.onStart();
        refreshPanel(applyOnStart);
    }

    public abstract <T> T getPaletteAdapter();

    public <T> T getPatternAdapter() {
        return null;
    }

    /** Builds the palette adapter; video mode uses the video layouts. */
    public abstract CameraPaletteAdapter createPaletteAdapter(boolean isVideoMode);

    /** The sub type of the selected item (highlight or contour ...); null for panels without one. */
    public ItemSubType getSkuSubType() {
        return null;
    }

    /** The makeup layer of the panel's mode as it stands before the user picks anything. */
    public AbstractMakeupState.MakeupLayer getMakeupState() {
        return null;
    }

    /**
     * Reads the panel's makeup layer off the main thread and shows its colours again (when the
     * colour picker closes or its swatches are asked for).
     */
    public void startColorPickerFlow() {
        addDisposable(Maybe.fromCallable(this::getMakeupState)
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(layer -> onMakeupColorsChanged(layer.getColors()), ErrorHandler.DEFAULT));
    }

    public void initUIAfterSkuUnitReady() {
    }

    public void onSkuMetadataChanged(SkuMetadata metadata) {
    }

    /** The colours of the current effect changed (by the colour picker or a palette). */
    public void onMakeupColorsChanged(List<YMKPrimitiveData.MakeupColor> colors) {
    }

    /** Shows what the SKU of the given metadata offers (name, shop buttons). */
    public void applyMetadataToPanel(SkuMetadata metadata) {
        onSkuMetadataChanged(metadata);
    }

    /** Shows the product name and colour number of the unit's selected palette. */
    public void applyPalette(SkuUnit unit) {
        if (unit != null) {
            showProductInfo(unit);
        }
    }

    /** Shows the brand and colour of the unit's selected palette under the panel. */
    public void showProductInfo(@NonNull SkuUnit unit) {
        SkuMetadata metadata = unit.getCurrentMetadataLocked();
        if (panelUnit == null || metadata == null || unit.getSelectedPalette() == null) {
            hideProductInfo();
            return;
        }
        panelUnit.load(metadata.getVendor(), unit.getSelectedPalette().getGuid());
        panelUnit.show();
    }

    /** Hides the product name and colour under the panel. */
    public void hideProductInfo() {
        if (panelUnit != null) {
            panelUnit.hideAll();
        }
    }

    /** The row of the SKU unit's default pattern in the pattern list, -1 when the list lacks it. */
    public int indexOfPattern() {
        return this.<CameraPatternAdapter>getPatternAdapter().indexOfProductId(skuPanel.getDefaultPattern().getGuid());
    }

    public void initPaletteActivatedPosition() {
    }

    public void initPatternActivatedPosition() {
    }

    /** The position of the palette (colour) with the given guid in the SKU unit's list, or -1. */
    public int findColorPosition(String guid) {
        return SkuUnit.indexOfItemId(skuPanel.getPalettes(), guid);
    }

    /** The position of the pattern with the given guid in the SKU unit's list, or -1. */
    public int findSubColorPosition(String guid) {
        return SkuUnit.indexOfItemId(skuPanel.getPatterns(), guid);
    }

    /** Selects the palette at the position and applies the selection. */
    public void selectColor(int position) {
        skuPanel.setCurrentPalette(skuPanel.getPalettes().get(position));
        updatePreview();
    }

    /** Selects the pattern at the position and applies the selection. */
    public void selectSubColor(int position) {
        skuPanel.setCurrentPattern(skuPanel.getPatterns().get(position));
        updatePreview();
    }

    // ---- applying ----

    /**
     * Downloads what the current selection needs and applies it on the camera.
     */
    public abstract ListenableFuture<ApplyEffectCtrl.Applier> runSkuDownload();

    /**
     * Applies the panel's mode with no effect (nothing to show, or the None row), tracks the apply
     * when called on the main thread and returns it; runSkuDownload calls it on its no-colour path,
     * where updatePreview tracks the apply.
     */
    public ListenableFuture<ApplyEffectCtrl.Applier> startApplyFuture() {
        MakeupCameraCtrl cameraCtrl = cameraController.getCameraController();
        final ListenableFuture<ApplyEffectCtrl.Applier> future = cameraCtrl.submit(cameraCtrl.getApplyCtrl().new EffectBuilder(getBeautyMode(), false).build());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            trackApplyFuture(future);
        }
        return future;
    }

    /** The tracked apply has ended: the panel stops tracking it. */
    public void clearEventCallbacks() {
        applyFuture = Futures.immediateFuture(null);
    }

    /** Starts the apply of the current selection and returns without waiting for it. */
    public final void applyAsyncAndExit() {
        updatePreview();
    }

    public void trackApplyFuture(ListenableFuture<?> future) {
        applyFuture = future;
    }

    /** Builds the chain that loads the panel's items and applies them when asked. */
    public Completable createPanelAction(boolean needToApply) {
        return Completable.complete();
    }

    /** Loads the panel's items; with needToApply the selection is applied afterwards. */
    public void refreshPanel(boolean needToApply) {
        addDisposable(createPanelAction(needToApply)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPanelReady, ErrorHandler.DEFAULT));
    }

    public void onReadyNotify() {
        refreshPanel(intentHandler.isPending());
    }

    @Override
    public void reload() {
        refreshPanel(false);
    }

    @Override
    public void refresh() {
        refreshPanelUi();
    }

    /** A back press closes the panel when the camera gave it a close action. */
    @Override
    public boolean onBackPressed() {
        if (closeAction == null) {
            return false;
        }
        triggerCloseClick();
        return true;
    }

    public void refreshPanelUi() {
        refreshPanelState();
        refreshCloseButton();
    }

    public void refreshPanelState() {
    }

    public void refreshCloseButton() {
    }

    /** Updates the camera's compare and shot buttons from the current makeup state. */
    public void updateExclusiveButtons() {
        subscribeCameraEvents();
    }

    /**
     * Applies the current selection on the camera (the palette/pattern tap chains end here, and
     * updateExclusiveActionButton runs it when asked to apply, apart from applyPalette, its
     * "show product name and colour number" step).
     */
    public void updatePreview() {
        // runSkuDownload asserts a worker thread: it runs on the apply executor, as the seek bars send it.
        ListenableFutureTask<ListenableFuture<ApplyEffectCtrl.Applier>> task = ListenableFutureTask.create(this::runSkuDownload);
        cameraController.getApplyEffectCtrl().getExecutor().execute(task);
        trackApplyFuture(Futures.transformAsync(task, f -> f, MoreExecutors.directExecutor()));
    }

    /** The camera redraws the effect after a selection change. */
    public void refreshRenderer() {
        if (cameraController != null) {
            cameraController.refreshView();
        }
    }

    public void onPanelReady2() {
        onPanelReady();
    }

    /** Takes the panel's mode off the camera's makeup. */
    public void clearEffect() {
        applyBeautyMode(cameraController, getBeautyMode(), false);
    }

    /** Before a photo is taken, the running apply ends (its failure does not stop the shot). */
    public Completable prepareTakePhoto() {
        return Completable.fromFuture(applyFuture).onErrorComplete();
    }

    /** Clears the panel's effect from the camera and drops the running apply. */
    public void resetAndRelease() {
        applyFuture.cancel(false);
        applyBeautyMode(cameraController, getBeautyMode(), false);
    }

    /**
     * The selection could not be applied (nothing valid is selected, as after a tap on "none"): the
     * panel's mode leaves the camera, and the camera's compare and shot buttons follow the makeup
     * state again.
     */
    public void onApplyFailed() {
        startApplyFuture();
        updateExclusiveButtons();
    }

    /** Called when the user asks to try again after a failed load or apply. */
    public void onRetry() {
    }

    @Override
    public void onCameraReset() {
        onRetry();
    }

    @Override
    public boolean isActive() {
        return isAdded() && !isHidden();
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction) {
    }

    // ---- hooks CameraHairPanel overrides (its version of the base panel had them; here nothing
    // calls them yet) ----

    /** The page the panel's tryout events name: the live camera. */
    public YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.LIVE_CAM;
    }

    /** The palette row at the position is picked (the hair panel's tapped colour, or its current one again). */
    public void onSkuPanelChanged(int position) {
        onPaletteClick(position);
    }

    /** The SKU panel's details were loaded again. */
    public void onSkuDetailsUpdated() {
    }

    /** The SKU panel was hidden. */
    public void onSkuPanelHidden() {
    }

    /** Whether the selected item may be tried for free: no trial unless a panel says so. */
    public boolean isFreeTrialEligible() {
        return false;
    }

    public Completable addPalette2() {
        return Completable.complete();
    }

    public Completable sideEffectAction() {
        return Completable.complete();
    }

    public Completable setShowProgress(boolean applyBackup) {
        return Completable.complete();
    }

    /** Lays the panel's lists out again (the camera's layout changed). */
    public void refreshLayout() {
    }

    /** Whether the panel applies its default item when it starts (CameraHairPanel sets it). */
    public boolean applyOnStart = true;
    /** Whether the panel restores the live setting's item when it starts. */
    public boolean restoreOnStart = true;
    /** The SKU the panel starts on; none unless a panel sets it. */
    public String initialSkuGuid;
    /** Until when (SystemClock.uptimeMillis) the panel ignores input while its lists reload. */
    public long inputBlockedUntil;

    public void setApplyOnStart(boolean applyOnStart) {
        this.applyOnStart = applyOnStart;
    }

    public void setRestoreOnStart(boolean restoreOnStart) {
        this.restoreOnStart = restoreOnStart;
    }

    public String getInitialSkuGuid() {
        return initialSkuGuid;
    }

    public void blockInput(long millis) {
        inputBlockedUntil = SystemClock.uptimeMillis() + millis;
    }

    // ---- palette and pattern list hooks (CameraLipstickPanel's version of the panel calls them) ----

    /** The pattern list's adapter of a panel that keeps its pattern list here. */
    public CameraPatternAdapter itemAdapter;

    /** Builds the pattern list's adapter; panels without a pattern list return null. */
    protected CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isFeatureMode) {
        return null;
    }

    /** Shows the views of the advanced (built-in SKU) mode; the base has none of its own. */
    void updateAdvancedViews() {
        updateAdvancedLayout(skuPanel.isBuiltinSelected());
    }

    /** In advanced mode the pattern list shows beside the palettes. */
    void updateAdvancedLayout(boolean advanced) {
        RecyclerView patterns = getPatternRecyclerView();
        if (patterns != null) {
            patterns.setVisibility(advanced ? View.VISIBLE : View.GONE);
        }
    }

    /** Takes the adapter off the palette list before the list is filled again. */
    void resetPaletteRecyclerView() {
        RecyclerView palettes = getColorRecyclerView();
        if (palettes != null) {
            palettes.setAdapter(null);
        }
    }

    /** Selects the SKU unit's palette in the palette list again. */
    public void restorePaletteSelection() {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        if (adapter != null) {
            adapter.setSelectedPosition(getPaletteIndex());
        }
    }

    /** The row of the SKU unit's selected palette in the palette list, or -1. */
    protected int getPaletteIndex() {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        return adapter == null ? -1 : adapter.indexOf(skuPanel.getSelectedPalette());
    }

    /**
     * Whether the default item is the one that the beauty advisor's session set on the live
     * camera (during a video consultation) rather than the SKU unit's selection.
     */
    boolean useTeachingModeBaDefaultItemRule() {
        return VideoConsultationUtility.isEnabled();
    }

    /** Shows the SKU unit's palette selection in the palette list again. */
    protected void refreshPalettes(boolean paletteByPattern) {
        restorePaletteSelection();
    }

    /** Shows the SKU unit's pattern selection in the pattern list again. */
    protected void refreshPatterns(boolean update) {
        if (itemAdapter != null) {
            itemAdapter.setSelectedPosition(itemAdapter.indexOfProductId(skuPanel.getSelectedPattern().getGuid()));
        }
    }

    /** The user picked the pattern row: the SKU unit takes it and the selection is applied. */
    public void onPatternClick(int index) {
        itemAdapter.setSelectedPosition(index);
        skuPanel.setCurrentPattern(itemAdapter.getItem(index).getPattern());
        updatePreview();
    }

    /** The user picked the palette row: the SKU unit takes it and the selection is applied. */
    public void onPaletteClick(int index) {
        CameraPaletteAdapter adapter = getPaletteAdapter();
        adapter.setSelectedPosition(index);
        skuPanel.setCurrentPalette(adapter.getItem(index).getPaletteHolder());
        // The none row takes the panel's mode off the camera (an apply with no effect); a colour row applies it.
        if (adapter.isNoneItem(index)) {
            startApplyFuture();
        } else {
            updatePreview();
        }
    }

    /** Selects the SKU unit's default pattern. */
    void selectDefaultItem() {
        skuPanel.setCurrentPattern(skuPanel.getDefaultPattern());
    }

    /** Back to no selection: the panel's effect leaves the camera. */
    public void reset() {
        clearEffect();
    }

    /** The colour picker can't apply (nothing to pick from); the base panel has no picker. */
    protected void disableColorPicker() {
    }

    /** Shows the current colours in the colour picker; the base panel has no picker. */
    protected void refreshColorPicker() {
    }

    public void log(String message) {
        Log.debug(TAG, message);
    }

    // ---- closing ----

    public boolean isBackAllowed() {
        return true;
    }

    public void setCloseAction(Runnable closeAction) {
        this.closeAction = closeAction;
    }

    public void triggerCloseClick() {
        if (closeAction != null) {
            closeAction.run();
        }
    }

    /**
     * The SKU panel's listener of a camera panel: feature room page views are sent under the
     * panel's feature when the user tries an item.
     */
    public class SkuPanelListener implements SkuPanel.SkuListener {
        @Override
        public void onUserAdjust() {
            onTryoutStarted();
        }

        /** Sends the panel's feature room page view event; the panels name their feature. */
        public void onTryoutStarted() {
        }
    }

    /**
     * A SKU that the activity's intent asked to try: once its metadata is downloaded, it is
     * pending until the panel previews it.
     */
    public static class IntentHandler {
        public final CameraBasePanel panel;
        private SkuMetadata pendingMetadata;

        public IntentHandler(CameraBasePanel panel) {
            this.panel = panel;
        }

        public boolean isPending() {
            return pendingMetadata != null;
        }

        public static void applySkuFromIntent(IntentHandler handler, SkuTemplateUtils.SkuTryItUrl url, SkuMetadata metadata) {
            Log.debug(TAG, "applySkuFromIntent " + url);
            IntentHandler pending = new IntentHandler(handler.panel);
            pending.pendingMetadata = metadata;
            handler.panel.intentHandler = pending;
            handler.panel.onSkuMetadataChanged(metadata);
        }
    }
}
