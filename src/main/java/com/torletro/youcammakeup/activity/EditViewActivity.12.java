package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.MinerixEvent;
import com.torletro.youcammakeup.kernelctrl.KernelResources;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditStateData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusyIndicatorHandle;
import com.torletro.youcammakeup.utility.AIBeautyAgentHelper;
import com.torletro.youcammakeup.utility.AIClothingHelper;
import com.torletro.youcammakeup.utility.AITextToImageHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.FaceSelectionLayout;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.android.PackageUtils;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ActivityGuard;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import disposal.ResourceHandle;
import editor.EditorDelegate;
import errors.ErrorHandler;
import face.data.FaceData;
import functions.MainScheduler;
import futures.CompletionCallback;
import futures.FutureUtils;
import mainthread.SchedulerProvider;
import makeup.MakeupStateProvider;
import observing.EventObserver;
import panel.EditPanel;
import tracking.EventTracker;
import ui.EditorHost;
import w.TintableImageView;
import w.dialogs.BusyIndicatorDialog;
import workers.WorkerSchedulers;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.OnImageStateChangedListener,
        StatusManager.OnFaceVisibleListener, StatusManager.OnModeChangedListener,
        StatusManager.OnContentChangedListener, StatusManager.OnPathNullListener, AdHelper.LoadListener,
        EditorHost {

    public static final List<BeautyMode> beautyModes2 = new ArrayList<>();
    public TintableImageView tintableIcon;
    public boolean isLocked;
    public View anchorView;
    public MinerixEventDebugView minerixEventDebugView;
    public ImageView imageView;
    public boolean shouldAutoEnterPanel;
    public EditorDelegate editorDelegate;
    public boolean isEditing;
    public boolean enteredPanel;
    public boolean faceScanned;
    public boolean facesReady;
    public boolean needsRefresh;
    public ThreadPoolExecutor executor;
    public FPSampleController fpSampleController;
    public boolean isPaused2;
    public boolean faceScanningMode;
    public BeautyMode currentBeautyMode;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public View bottomView;
    public AdController adController;
    public io.reactivex.subjects.b_2<Object> eventSubject;
    public Bitmap resultBitmap;
    public boolean panelCompareEnabled;
    public FineTuneToolBar fineTuneToolBar;
    public boolean destroyed = false;
    public int currentTabIndex = 4;
    public int defaultLevel = 4;
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public Runnable pendingAction = Runnables.doNothing();
    public boolean isExportPending = false;
    public String deepLinkType = "";
    public ResourceHandle disposable = io.reactivex.disposables.a_2.a();
    public final HashMap<View, Integer> viewPositionsMap = new HashMap<>();
    public final Collection<ListenableFuture<?>> pendingFutures;
    public final BeautyAgentResources busyIndicatorHolder;
    public final Set<BeautyMode> usedBeautyModes;
    public final Map<String, Boolean> featureFlags;

    public final void reloadVenus(boolean reloadFaces) {
        // The reload result is observed on the main thread; onVenusReloadDone runs in the p(...)
        // step and success or failure is handled in U(...).
        addDisposable(VenusHelper.getInstance().reloadAsync(ActivityGuard.of(this), true)
                .L(SchedulerProvider.mainThread())
                .p(() -> onVenusReloadDone(reloadFaces))
                .U(result -> onVenusReloaded(result), error -> onVenusReloadFailed(error)));
    }

    public void restoreViewVisibilities() {
        for (View view : getPanelViews()) {
            Integer visibility = viewPositionsMap.get(view);
            if (visibility != null) {
                view.setVisibility(visibility);
            }
        }
        viewPositionsMap.clear();
    }

    public void checkPremiumAccess(MakeupState makeupState) {
        // The premium check only runs on Google Play builds that are not Ymk4b; on other builds
        // the global flag is left unchanged.
        if (!PackageUtils.isNotGooglePlay() && !PackageUtils.isYmk4b()) {
            // A user who has purchased never triggers the async locked-mode lookup; the flag is
            // cleared right away.
            if (IAPInfo.getInstance().hasPurchased()) {
                setGlobalFlag(false);
                return;
            }
            // The locked state is computed off the main thread, and the result is switched to the
            // main thread before setGlobalFlag is called.
            addDisposable(
                    IAPUtils.getLockedModeStateAsync(makeupState)
                            .I(lockedState -> checkIapPurchase(makeupState, lockedState))
                            .L(SchedulerProvider.mainThread())
                            .U(
                                    this::setGlobalFlag,
                                    ErrorHandler.ON_ERROR
                            )
            );
        }
    }

    public void setPendingImageUrl(String imageUrl) {
        this.deepLinkType = imageUrl;
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        // While paused, events are dropped and the listener stays registered, so a later INIT
        // event is still handled after resume.
        if (isPaused2) {
            return;
        }
        // A finishing activity unregisters itself so StatusManager stops calling back into it.
        if (isFinishing()) {
            StatusManager.getInstance().removeStateChangedListener(this);
            return;
        }
        // INIT is handled once: the listener is removed before onImageInitialized(), so later
        // events of any direction no longer reach this activity.
        if (event.getDirection() == ImageStateChangedEvent.ActionDirection.INIT) {
            StatusManager.getInstance().removeStateChangedListener(this);
            onImageInitialized();
        }
    }

    public boolean isSessionActive() {
        return !isExportPending;
    }

    /**
     * The busy indicator is always closed in onComplete, whatever the result; a null result, a
     * non-positive image id or a failure leads to navigateBack().
     */
    public final void exportForBeautyAgent(BusyIndicatorHandle busyIndicator) {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        Exporter.ExifData exifData;
        // A failed EXIF read does not stop the export; it goes on with null EXIF data.
        try {
            exifData = ViewEngine.getInstance().readExif(imageId);
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read EXIF before exporting", e);
            exifData = null;
        }
        FutureUtils.addCallback(Exporter.exportAsync(imageId, null, exifData),
                ActivityGuard.wrap(ActivityGuard.of(this), new CompletionCallback<Exporter.ExportResult>() {
                    @Override
                    public void onComplete() {
                        busyIndicator.close();
                    }

                    @Override
                    public void onSuccess(Exporter.ExportResult result) {
                        if (result == null) {
                            EditViewActivity.this.navigateBack();
                            return;
                        }
                        long exportedImageId = result.getImageId();
                        // Only a positive image id counts as a successful export.
                        if (exportedImageId > 0L) {
                            try {
                                String dstPath = result.getDstPath();
                                if (!TextUtils.isEmpty(dstPath)) {
                                    File file = new File(dstPath);
                                    // The path is cached only when the file exists and is not
                                    // empty; in every case the flow still continues to
                                    // onExportedForBeautyAgent.
                                    if (file.exists() && file.length() > 0L) {
                                        // The path is stored under a key for this image id and
                                        // also under the "_last" key, so the most recent export
                                        // can be found without knowing its id.
                                        PreferenceHelper.putString("beautyAgent_sourceImagePath_" + exportedImageId, dstPath);
                                        PreferenceHelper.putString("beautyAgent_sourceImagePath_last", dstPath);
                                    } else {
                                        Log.warn("EditViewActivity", "[BeautyAgent] Exported dstPath not ready: " + dstPath);
                                    }
                                } else {
                                    Log.warn("EditViewActivity", "[BeautyAgent] ExportResult has empty dstPath");
                                }
                            } catch (Throwable e) {
                                Log.warn("EditViewActivity", "[BeautyAgent] Failed to cache exported image path", e);
                            }
                            EditViewActivity.onExportedForBeautyAgent(EditViewActivity.this, exportedImageId);
                        } else {
                            EditViewActivity.this.navigateBack();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.error("EditViewActivity", "Export failed", e);
                        EditViewActivity.this.navigateBack();
                    }
                }));
    }

    public boolean isBeautyModeUsed(BeautyMode mode) {
        return usedBeautyModes.contains(mode);
    }

    public boolean hasEnteredPanel() {
        return enteredPanel;
    }

    public final void commitFragment(Fragment fragment) {
        new FragmentTransactionTask().setFragment(fragment).execute();
    }

    public final void notifyEventError(Throwable error) {
        EventObserver observer = eventSubject;
        if (observer != null) {
            observer.onError(error);
            eventSubject.a();
        }
    }

    /**
     * The pending Beauty Agent result is cleared before leaving, so it cannot be carried into the
     * target screen.
     */
    public final void backToTarget() {
        AIBeautyAgentHelper.clearPendingResult();
        String key = getResources()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.BACK_TARGET_INTENT);
        Intent backIntent = null;
        try {
            // The target is used only when the extra really is an Intent; a read error is logged
            // and leads to the same navigateBack() as a missing target.
            if (getIntent().getExtras() != null && getIntent().getExtras().get(key) instanceof Intent) {
                backIntent = (Intent) getIntent().getExtras().get(key);
            }
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read BACK_TARGET_INTENT", e);
        }
        if (backIntent != null) {
            // A copy is modified so the Intent in this activity's extras stays unchanged.
            Intent intent = new Intent(backIntent);
            // SOURCE_IMAGE_ID is removed so the target does not take this as a result;
            // backToTargetWithResult sets it instead.
            intent.removeExtra("SOURCE_IMAGE_ID");
            intent.putExtra("is_back_from_edit", true);
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
            startActivity(intent);
            finish();
            return;
        }
        navigateBack();
    }

    public boolean hasPendingChanges() {
        return isLocked;
    }

    public void refreshUndoRedoState() {
        long imageId = StatusManager.getInstance().getCurrentImageId();
        SessionManager manager;
        // Inside a sub-session the sub-session manager's history is used, so the undo and redo
        // buttons reflect that sub-session and not the main image session.
        if (isInSubSession()) {
            manager = StatusManager.getInstance().getSubSessionManager(imageId);
        } else {
            manager = StatusManager.getInstance().getSessionManager(imageId);
        }
        boolean canUndo = manager.canUndo();
        boolean canRedo = manager.canRedo();
        boolean hasHistory = canUndo || canRedo;
        // The button values are captured before the post, so the UI shows the state at the time of
        // this call.
        runOnUiThread(() -> updateUndoRedoButtons(canUndo, canRedo, hasHistory));
        RegroupingReshapePanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            regroupingPanel.onUndoRedoStateChanged();
        }
    }

    /**
     * The result has the form "BEAUTYMODE:MAKEUPMODE"; both current modes must be non-null or this
     * throws.
     */
    public final String getModeKey() {
        BeautyMode beautyMode = StatusManager.getInstance().getCurrentBeautyMode();
        MakeupMode makeupMode = StatusManager.getInstance().getCurrentMakeupMode();
        return beautyMode.name() + ":" + makeupMode.name();
    }

    public void hideFaqLobby() {
        View faqRelayout = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.lobby_relayout_faq);
        if (faqRelayout != null) {
            faqRelayout.animate().cancel();
            // The view is made transparent and GONE (8) at once, ending any fade in progress.
            faqRelayout.setAlpha(0.0F);
            faqRelayout.setVisibility(8);
        }
    }

    public final boolean isSendIntent() {
        Intent intent = getIntent();
        BaseBundle extras = intent.getExtras();
        return "android.intent.action.SEND".equals(intent.getAction()) && extras != null
                && extras.containsKey("android.intent.extra.STREAM");
    }

    public boolean isFeatureEnabled(String key) {
        Boolean enabled = featureFlags.get(key);
        return enabled != null && enabled;
    }

    /**
     * Setting isExportPending makes isSessionActive() return false.
     */
    public void markReady() {
        this.isExportPending = true;
    }

    /**
     * Same lookup and fallback as backToTarget(), but it adds the source image id and any applied
     * effect name, and it does not clear the pending Beauty Agent result.
     */
    public final void backToTargetWithResult(long sourceImageId) {
        String key = getResources()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.BACK_TARGET_INTENT);
        Intent backIntent = null;
        try {
            if (getIntent().getExtras() != null && getIntent().getExtras().get(key) instanceof Intent) {
                backIntent = (Intent) getIntent().getExtras().get(key);
            }
        } catch (Throwable e) {
            Log.warn("EditViewActivity", "Failed to read BACK_TARGET_INTENT", e);
        }
        if (backIntent != null) {
            Intent intent = new Intent(backIntent);
            intent.putExtra("is_back_from_edit", true);
            intent.putExtra("SOURCE_IMAGE_ID", sourceImageId);
            String appliedEffect = getAppliedEffectName();
            if (!TextUtils.isEmpty(appliedEffect)) {
                intent.putExtra("beautyAgentAppliedEffect", appliedEffect);
            }
            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
            intent.addFlags(603979776);
            startActivity(intent);
            finish();
            return;
        }
        navigateBack();
    }

    public boolean isCompareAllowed() {
        if (!isEditReady()) {
            return false;
        }
        if (isSaving()) {
            return false;
        }
        // Comparing is allowed only when the activity is in none of these modes; inside a makeup
        // panel it also needs panelCompareEnabled and a face panel.
        if (!isCameraMode() && !isColorPicking() && !isTutorialShowing() && !isLiveMode() && !isComparing()) {
            if (isMakeupPanelShown()) {
                if (!panelCompareEnabled) {
                    return false;
                }
                return isFaceMakeupPanel(getCurrentPanelType());
            }
            return true;
        }
        return false;
    }

    public void setFaceScanningMode(boolean state) {
        this.faceScanningMode = state;
        if (state) {
            fpSampleController.enable();
            showFineTuneToolbar();
        } else {
            fpSampleController.disable();
            hideFineTuneToolBar();
        }
        // The overlay is hidden when scanning mode turns off and shown when it turns on.
        this.hideOverlayImage(!state, false);
    }

    public final void addFreeTrialModes(PremiumFeatureFreeTrialUtils.FreeTrialFeature freeTrialFeature) {
        // Modes are added to a static list shared by all instances, and nothing here skips
        // duplicates, so repeated calls add entries again.
        if (freeTrialFeature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.LIP_PLUMPER) {
            beautyModes2.add(BeautyMode.LIP_WRINKLE);
        } else if (freeTrialFeature == PremiumFeatureFreeTrialUtils.FreeTrialFeature.WRINKLE_REMOVAL) {
            List<BeautyMode> modes = beautyModes2;
            modes.add(BeautyMode.FOREHEAD_LINES);
            modes.add(BeautyMode.EYE_WRINKLES);
            modes.add(BeautyMode.NASOLABIAL_FOLDS);
        }
    }

    public void fadeOutFaq() {
        // Only A/B group B fades the FAQ out; other groups keep it as it is.
        if (!AbTestManager.isGroupB()) {
            return;
        }
        ImageSessionUtils.getUploadCount();
        View faqRelayout = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.lobby_relayout_faq);
        // Visibility 0 is VISIBLE; only a visible FAQ is faded, over 500 ms, and hidden after the
        // fade ends.
        if (faqRelayout != null && faqRelayout.getVisibility() == 0) {
            faqRelayout.animate().cancel();
            faqRelayout.animate().alpha(0.0F).setDuration(500L).setInterpolator(new AccelerateInterpolator())
                    .withEndAction(() -> hideIfTransparent(faqRelayout)).start();
        }
    }

    public final boolean hasImageUrl() {
        return !TextUtils.isEmpty(getIntent().getStringExtra("imageURL"));
    }

    public final void openColorPicker(View v) {
        ColorPickerUnit.show(this);
    }

    public final void onFaceScanned() {
        Log.debugWithThrowable("EditViewActivity_#141656", "onFaceScanned", new NotAnError());
        onFaceScannedWithoutEnterPanel().run();
    }

    public final void saveAiAgingResultToGlobalHistory(String savePath, AbstractMakeupState.AiAgingSetting aiAgingSetting) {
        Log.debug("EditViewActivity", "saveAiAgingResultToGlobalHistory, path: " + savePath);
        AITextToImageHelper.Companion.saveToGlobalHistory(this, savePath, aiAgingSetting);
    }

    /**
     * EFFECTS always counts as a face panel; otherwise the panel's beauty mode must be defined,
     * must not be VALSAVEL, and must map to FACE, EYE or MOUTH makeup. Null and NONE return false.
     */
    public final boolean isFaceMakeupPanel(@Nullable MakeupMenuBottomToolbar.PanelType type) {
        boolean isFacePanel = false;
        if (type != null && type != MakeupMenuBottomToolbar.PanelType.NONE) {
            if (type == MakeupMenuBottomToolbar.PanelType.EFFECTS) {
                return true;
            }
            BeautyMode beautyMode = type.beautyMode;
            if (beautyMode != null && beautyMode != BeautyMode.UNDEFINED && beautyMode != BeautyMode.VALSAVEL) {
                MakeupMode makeupMode = beautyMode.getMakeupMode();
                if (makeupMode == MakeupMode.FACE || makeupMode == MakeupMode.EYE || makeupMode == MakeupMode.MOUTH) {
                    isFacePanel = true;
                }
            }
        }
        return isFacePanel;
    }

    public void refreshCurrentView(EditStateData stateData, boolean keepState) {
        GLImageView view = getPanZoomView();
        if (view == null) {
            return;
        }
        ImageLoader.LoadParams params = new ImageLoader.LoadParams();
        // The view is forced to reload with caching off, so it is re-rendered and not served from
        // cache.
        params.forceReload = true;
        (params.engineParams = new ViewEngine.TaskParams(ViewEngine.TaskRole.ROLE_SV_VIEWER)).cacheEnabled = Boolean.FALSE;
        // When keepState is true, the given state is not applied and the render-pending flag is
        // left as it is.
        if (!keepState) {
            params.setState(stateData);
            setRenderPending(false);
        }
        view.reload(ImageLoader.BufferName.curView, params);
    }

    @Override
    @SuppressLint("CheckResult")
    public void finish() {
        if (isPaused2) {
            super.finish();
            return;
        }
        Log.debugWithThrowable("EditViewActivity", "finish", new NotAnError());
        resetViews();
        unregisterStatusListeners();
        MakeupLooksBottomToolbar looksToolbar = makeupLooksToolbar;
        if (looksToolbar != null) {
            looksToolbar.release();
        }
        // cancel(false) lets a task that is already running finish and only stops futures that
        // have not started.
        for (ListenableFuture<?> future : pendingFutures) {
            // The whole method runs inside this check: a paused activity skips resetViews,
            // listener removal, future cancellation and the session release in finish(), and goes
            // straight to super.finish().
            future.cancel(false);
        }
        // When not paused, super.finish() is not called here; the session is released on a
        // background worker, runV3Setup runs on the main thread once that completes, and errors go
        // to ErrorHandler.ON_ERROR.
        if (!isPaused()) {
            releaseEditorSessionAsync()
                    .W(WorkerSchedulers.background())
                    .L(SchedulerProvider.mainThread())
                    .p(this::runV3Setup)
                    .U(MainScheduler.emptyConsumer(), ErrorHandler.ON_ERROR);
        } else {
            super.finish();
        }
    }

    /**
     * facesReady is set even when no state info exists; the face checks only run when there is
     * info.
     */
    public void onFacesDetected() {
        facesReady = true;
        ImageStateInfo info = StatusManager.getInstance().getImageStateHolder().getCurrentInfo();
        if (info != null) {
            List<FaceData> faces = info.getFaces();
            if (CollectionUtils.isEmpty(faces)) {
                onNoFaceDetected();
            } else if (faces.size() > 1 && canSelectFace()) {
                shouldAutoEnterPanel = false;
                showFaceSelector();
            }
        }
    }

    public void showFineTuneToolbar() {
        if (fineTuneToolBar != null && fpSampleController != null && ActivityGuard.of(this).isAlive()) {
            prepareFineTune();
            fineTuneToolBar.resetState();
            fineTuneToolBar.refreshLayout();
            fineTuneToolBar.updateButtons();
            // The fine-tune toolbar fragment is shown before index 0 is selected.
            getSupportFragmentManager().o().x(fineTuneToolBar).i();
            fineTuneToolBar.setSelectedIndex(0);
            // Sampling starts only while the controller is enabled.
            if (!fpSampleController.isEnabled()) {
                return;
            }
            startFeaturePointSampling();
        }
    }

    public final boolean isLookIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing "Type" extra reads as an empty string, which does not match "Look".
            return "Look".equals(intent.getExtras().getString("Type", ""));
        }
        return false;
    }

    public boolean isFaceScanned() {
        return faceScanned;
    }

    public final void showMinerixEvent(MinerixEvent event) {
        minerixEventDebugView.addEvent(event.getEventName(), event.getParams());
    }

    public final void removePremiumState() {
        EditPanel panel = getCurrentPanel();
        if (panel != null) {
            panel.onStateChanged(ImageStateChangedEvent.ActionDirection.REMOVE_PREMIUM);
        }
    }

    public final Runnable onFaceScannedWithoutEnterPanel() {
        // The scan indicator gets a 10-second timeout (10 * 1000 = 10000 ms); the face indicator
        // below is created with 0 ms.
        long timeoutMillis = TimeUnit.SECONDS.toMillis(10L);
        BusyIndicatorDialog.Text text = BusyIndicatorDialog.Text.NO_CHANGE;
        BusyIndicatorHandle scanIndicator = showBusyIndicator(timeoutMillis, text.stringResId);
        busyIndicatorHolder.scanIndicator.set(scanIndicator);
        StatusManager manager = StatusManager.getInstance();
        ImageStateInfo info = manager.getImageStateInfo(manager.getCurrentImageId());
        // With a dead activity or no state info for the current image, no indicator is closed and
        // a no-op Runnable is returned.
        if (ActivityGuard.of(this).isAlive() && info != null) {
            Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::else");
            Intent intent = getIntent();
            boolean switchFace;
            if (intent != null) {
                if (intent.getBooleanExtra("IS_INTENT_FROM_LIBRARY_CAMERA", false)) {
                    intent.putExtra("SHOULD_REOPEN_LIBRARY_CAMERA", false);
                }
                switchFace = intent.getBooleanExtra("switch_face", true);
            } else {
                switchFace = true;
            }
            BusyIndicatorHandle faceIndicator = showBusyIndicator(0L, text.stringResId);
            busyIndicatorHolder.faceIndicator.set(faceIndicator);
            // The loading and scan indicators are closed only after the face indicator is shown,
            // so a busy indicator stays visible throughout.
            busyIndicatorHolder.loadingIndicator.close();
            busyIndicatorHolder.scanIndicator.close();
            // Liveness is checked again here because it may have changed after the first check;
            // the caller then gets a no-op instead of work on a dead activity.
            if (!ActivityGuard.of(this).isAlive()) {
                Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::return 2");
                return Runnables.doNothing();
            }
            // Face-scan state, Venus tracking and face cache, Stylist and kernel resources are all
            // reset before the follow-up Runnable is built, in both the single-face and multi-face
            // paths.
            releaseFaceScan();
            VenusHelper.getInstance().resetTracking();
            VenusHelper.getInstance().clearFaceCache();
            Stylist.reset();
            KernelResources.release();
            // The face selector is used only when more than one face was found and the intent
            // allows face switching; a missing intent or missing "switch_face" extra counts as
            // allowed.
            if (info.getFaces().size() > 1 && switchFace) {
                Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::multiple faces");
                // In the multi-face path the face indicator is closed here; in the single-face
                // path it stays open and the returned Runnable runs with it still showing.
                busyIndicatorHolder.faceIndicator.close();
                // The returned Runnable is built but not run here; onFaceScanned() runs it
                // immediately.
                return new Runnable() {
                    @Override
                    public void run() {
                        FaceSelectionLayout layout = new FaceSelectionLayout.Builder()
                                .top(EditViewActivity.getFaceSelectionTop(EditViewActivity.this))
                                .bottom(EditViewActivity.getFaceSelectionBottom(EditViewActivity.this))
                                .left(EditViewActivity.getFaceSelectionLeft(EditViewActivity.this))
                                .right(EditViewActivity.getFaceSelectionRight(EditViewActivity.this))
                                .height(EditViewActivity.getFaceSelectionHeight(EditViewActivity.this)).build();
                        EditViewActivity.this.setFaceSelectionLayout(layout);
                        EventTracker.log("multiple_face_detected");
                        if (EditViewActivity.isPanelPending(EditViewActivity.this)) {
                            EditViewActivity.enterPanelAfterFaceScan(EditViewActivity.this, false, false);
                        } else {
                            EditViewActivity.this.showFaceSelector();
                        }
                        if (EditViewActivity.getFaceScanTracker(EditViewActivity.this) != null) {
                            FaceScanTracker.setScanning(EditViewActivity.getFaceScanTracker(EditViewActivity.this), false);
                        }
                    }
                };
            }
            Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::single faces or no face");
            return new Runnable() {
                @Override
                public void run() {
                    EditViewActivity.enterPanelAfterFaceScan(EditViewActivity.this, true, false);
                }
            };
        }
        Log.debug("EditViewActivity_#141656", "onFaceScannedWithoutEnterPanel::return 1");
        return Runnables.doNothing();
    }

    public final void saveAiClothingResultToGlobalHistory(String savePath, AbstractMakeupState.AiClothingSetting aiClothingSetting) {
        Log.debug("EditViewActivity", "saveAiClothingResultToGlobalHistory, path: " + savePath);
        AIClothingHelper.Companion.saveToGlobalHistory(this, savePath, aiClothingSetting);
    }

    public boolean shouldShowPremiumHint() {
        MakeupState makeupState = MakeupStateProvider.getCurrent();
        // The premium hint is never shown to users who have purchased or to the China store.
        return !IAPInfo.getInstance().hasPurchased() && !StoreProvider.CURRENT.isChina()
                && (hasPremiumEffect(makeupState) || hasLockedEffect(makeupState));
    }

    public ListenableFuture<ImageBufferWrapper> renderAsync(EditStateData stateData, boolean keepState) {
        return renderAsync(stateData, keepState, false, null);
    }
}
