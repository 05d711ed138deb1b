package com.torletro.youcammakeup.activity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.ImageStateNotifier;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.AITextToImageHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.MakeupModeParser;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.PhotoRepairHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.simple.strength.ValsavelPanel;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

import app.multilayer.ImageBufferCallback;
import app.multilayer.IntentLauncher;

import lw.n_2;
import lw.u_2;
import lw.z_2;

import app.state.BeautifierCommitHelper;
import device.DeviceCheck;
import editing.EditController;
import error.ErrorHandler;
import futures.FutureUtils;
import futures.TaskCallback;
import redo.RedoTask;
import makeup.ReshapeIntensityUnit;
import live.fragment.MakeupStateFactory;
import toolbar.BottomToolbarManager;

import callbacks.EditViewCallbacks;

import w.BarrierView;
import w.TintableImageView;

import face.data.FaceData;
import app.makeup.edit.EditSessionHolder;

@UiThread
public class EditViewActivity extends BaseFragmentActivity
        implements StatusManager.FaceVisibleListener,
        StatusManager.NullPathListener,
        StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener,
        StatusManager.ContentListener,
        AdConfig.ServerCallback,
        EditViewCallbacks {
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    public boolean isLayoutReady;
    public PresetArcMenu presetArcMenu;
    public TopToolBar topToolBar;
    public boolean isPaused;
    public TintableImageView tintableImageView;
    public View contentView;
    public MinerixEventDebugView minerixDebugView;
    public View bottomView;
    public ImageView previewImageView;
    public ImageView compareImageView;
    public boolean keepSubject;
    public EditController editController;
    public boolean isFirstResume;
    public int displayMode;
    public BackgroundMaskView backgroundMaskView;
    public boolean isTipShown;
    public FPSampleController fpSampleController;
    public boolean isCreated;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public BarrierView barrierView;
    public BottomToolbarManager bottomToolbarManager;
    public View panelContainer;
    public View overlayView;
    public View loadingView;
    public AdController adController;
    public Subject<Object> eventSubject;
    public boolean isLookApplied;
    public FineTuneToolBar fineTuneToolBar;
    public boolean destroyed = false;
    public final Collection<WeakReference<Dialog>> dialogs = new ArrayList<>();
    public int panelVisibility = 4;
    public final ArrayList<SimpleCallback> simpleCallbacks = new ArrayList<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean pendingAction = false;
    public Runnable pendingRunnable = Runnables.doNothing();
    public final FaceChangeController faceChangeController = new FaceChangeController();
    public final BeautyAgentResources beautyAgentResources;
    public int lastRequest;

    public static final class BoolPairState implements EditMarker {
        public final boolean first;
        public final boolean second;

        public BoolPairState(boolean first, boolean second) {
            this.first = first;
            this.second = second;
        }
    }

    public final void showMinerixDebug() {
        // The debug panel and event listener are set up only when the test config enables them.
        if (!TestConfigHelper.getInstance().isShowMinerixEventDebugInfoPanel()) {
            return;
        }
        minerixDebugView = findViewById(R.id.minerixEventView);
        minerixDebugView.setVisibility(View.VISIBLE);
        CLFlurryAgentHelper.setEventListener(this::logClflurryEvent);
    }

    public final void openPageForPath(String path) {
        IntentLauncher.startLauncher(this);
    }

    public final void checkPremiumPrompt() {
        // The free trial dialog shows only when it has not been shown yet, nothing was purchased,
        // the store is not China, and the package is YMK.
        if (!PreferenceHelper.isBackgroundDialogShown()
                && !IAPInfo.getInstance().hasPurchased()
                && !StoreProvider.CURRENT.isChina()
                && PackageUtils.isYmk()) {
            showFreeTrialDialog();
        }
    }

    public final z_2 promptThenEmit(Boolean requireDialog) {
        if (requireDialog) {
            // The dialog path runs saving after the post callback; the emitted value is the same
            // flag in both cases.
            runPostCallback(() -> this.finishSaving(), true);
        }
        return u_2.H(requireDialog);
    }

    public final void handleDownloadIntent(final Intent intent, final boolean applyTemplate, @Nullable final Runnable afterClose) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Some intents carry the id under "guid" and others under "Guid"; lowercase wins when it
        // holds a non-empty value.
        String guidKey = TextUtils.isEmpty(extras.getString("guid", "")) ? "Guid" : "guid";
        final String guid = extras.getString(guidKey, "");
        final String downloadUrl = extras.getString("downloadurl", "");
        final String version = extras.getString("version", "");
        BusySession busySession = showBusyIndicator();
        ensureSubject();
        // The look category and the template download run together; the template is applied only
        // after both finish, and the busy session is closed by the termination hook.
        addDisposable(lw.a_2.E(getPelneVelFuture(), loadWithRetry(guid, downloadUrl, version))
                .P(xw.a_2.c())
                .H(nw.a_2.c())
                .q(() -> closeUnitOnError(busySession))
                .N(() -> applyDownloadedTemplateAndRun(guid, applyTemplate, afterClose),
                        error -> notifyError(error)));
    }

    /**
     * Save photo repair result to the global history.
     */
    public final void savePhotoRepairResultToHistory(String photoPath, AbstractMakeupState.AiPhotoRepairSetting photoRepairedMaskState) {
        Log.debug("EditViewActivity", "savePhotoRepairResultToGlobalHistory, path: " + photoPath);
        PhotoRepairHelper photoRepairHelper = PhotoRepairHelper.utils;
        photoRepairHelper.saveToGlobalHistory(this, photoPath, photoRepairedMaskState);
    }

    public void showValsavelPanel() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Panel animations are skipped on low-end devices.
        if (!DeviceCheck.isLowEndDevice()) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        transaction.q(R.id.animationRoomLayout, new ValsavelPanel(), "ValsavelPanel");
        transaction.i();
        fadeOutFaq();
    }

    @SuppressLint("CheckResult")
    public final ListenableFuture<Void> checkStylistReady() {
        final SettableFuture<Void> result = SettableFuture.create();

        // Outside hair modes, the detected look is reapplied only when the stylist asks for it;
        // otherwise the future completes at once with null.
        if (!isHairCamMode() && !isHairCamTab()) {
            if (Stylist.getInstance().needsReapplyLook()) {
                addDisposable(LookApplyHelper.applyDetectedLook(BeautifierCommitHelper.getLastMakeupState(),
                        ConditionalGuards.activityCondition(this),
                        EditViewActivity.hasPendingEdits())
                        .L(nw.a_2.c())
                        .U(redetected -> onPeltaRelMaskSuccess(result, redetected),
                                error -> onPeltaRelMaskError(result, error)));
            } else {
                result.set(null);
            }
        } else { // hair mode: reset the hair dye settings before re-applying them
            // Hair mode keeps the previous mask flags, then clears them so the reapply starts
            // fresh; the beautifier task is told whether either old mask needs updating.
            BoolPairState origin = (BoolPairState) getModeSettings(BeautyMode.HAIR_DYE);
            // A missing setting counts as no mask needing an update.
            final boolean anyMaskNeedUpdate = origin != null && (origin.first || origin.second);
            setModeSettings(BeautyMode.HAIR_DYE, new BoolPairState(false, false));
            // The old state is captured after the hair dye settings are cleared, so it carries the
            // reset flags.
            final MakeupState oldState = MakeupStateFactory.createMakeupState(isSwapSettingsOnMirrorDisabled());
            addDisposable(LookApplyHelper.applyDetectedLook(oldState,
                    ConditionalGuards.activityCondition(this),
                    true)
                    .L(nw.a_2.c())
                    .I(redetected -> startBeautifierTask(anyMaskNeedUpdate, oldState, redetected))
                    .U(beautifierFuture -> chainFuture(result, beautifierFuture),
                            error -> onPeltaRelMaskFutureFailed(result, error)));
        }
        // The returned future is completed by the async callbacks, not here, except in the
        // immediate non-reapply case.
        return result;
    }

    public n_2<FaceChangeController.Source> getSourceObservable() {
        return faceChangeController.observeSource();
    }

    public final void ensureSubject() {
        if (!keepSubject) {
            // A new replay subject is created unless keepSubject is set, so earlier events are
            // dropped when it is replaced.
            eventSubject = ReplaySubject.create();
        }
    }

    public final void saveCurrentPosition() {
        lastRequest = handleBackAction();
    }

    public final Boolean checkPurchaseRequired(MakeupState makeupState) {
        // Purchase is required if any one of the three checks holds; they are evaluated in order
        // and stop at the first true.
        return needsPromotion(makeupState)
                || IAPUtils.getLockedModeState(makeupState).locked
                || hasPremiumTrialFeature(makeupState);
    }

    /**
     * Start to preview SkuTryIt downloaded.
     *
     * @param intent the intent which contains the necessary information.
     */
    public final void handleSkuIntent(Intent intent, boolean isPredefinedMakeup) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        final String skuType = extras.getString("SkuType", "");
        final String skuGuid = extras.getString("SkuGuid", "");
        // Both the SKU type and guid are required; without either nothing starts and no busy
        // indicator is shown.
        if (skuType.isEmpty() || skuGuid.isEmpty()) {
            return;
        }

        ensureSubject();
        final BusySession busySession = showBusyIndicator();

        final String mainTabType = extras.getString("SkuItemGuid", "");
        final String subTabType = extras.getString("SkuSubitemGuid", "");
        addDisposable(SkuManager.getInstance().querySku(skuGuid)
                .l0(EditViewActivity::unwrapSkuMetadata)
                .o0(nw.a_2.c())
                .F(() -> closeUnitOnCancel(busySession))
                .w0(skuMetadata ->
                        prepareSkuTryIt(skuType, mainTabType, subTabType, skuGuid, isPredefinedMakeup, skuMetadata),
                        error -> notifyError(error)));
    }

    /**
     * Save text to image result to the global history.
     *
     * @param imagePath the path of result image
     */
    public final void saveTextToImageResult(String imagePath) {
        Log.debug("EditViewActivity", "saveTextToImageResultToGlobalHistory, path: " + imagePath);
        AITextToImageHelper.Companion.saveToGlobalHistory(this, imagePath);
    }

    public boolean runWhenReady(@Nullable Runnable callable) {
        return runPostCallback(callable, false);
    }

    public final void openAvatarFromWhatsNew() {
        IntentLauncher.startMagicAvatarDefault(this,
                MagicAvatarHelper.AiAvatarEntrySource.whats_new,
                MagicAvatarHelper.AvatarPageTypeNumber.menu);
        finish();
    }

    @Nullable
    public ValsavelPanel findValsavelPanel() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment panel = fm.findFragmentByTag("ValsavelPanel");
        // Returns null when no fragment has the tag; the cast assumes the tag is used only for
        // ValsavelPanel.
        return panel != null ? (ValsavelPanel) panel : null;
    }

    public final void resetLookToolbar() {
        makeupLooksToolbar.resetSelection();
    }

    public final void showPurchaseDialog(MakeupState makeupState, DialogInterface.OnDismissListener onDismissListener, DetailDialog.BeautyModeListener beautyModeListener, Boolean isCameraEnable) {

        // The camera is enabled unless the caller requests a check and the user is on an
        // unpurchased, non-China YMK build.
        boolean cameraEnabled = !isCameraEnable ||
                IAPInfo.getInstance().hasPurchased() ||
                StoreProvider.CURRENT.isChina() ||
                !PackageUtils.isYmk();

        Dialog dialog = new DetailDialog.Builder(this, makeupState)
                .setCompareEnabled(false)
                .setEditable(false)
                .setOnDismissListener2(onDismissListener)
                .setBeautyModeListener(beautyModeListener)
                .setCameraEnabled(cameraEnabled)
                .create();

        dialog.show();
        // The dialog is tracked after showing so the activity can dismiss it later.
        addDialog(dialog);
    }

    public final void prepareDeepLinkTemplate(Intent intent) {
        // Without extras there is nothing to parse; an empty Type also leaves the intent
        // untouched.
        if (intent == null || intent.getExtras() == null) {
            Log.debug("EditViewActivity", "prepareType return");
            return;
        }

        Bundle bundle = intent.getExtras();
        String type = bundle.getString("Type", "");
        if (!StringUtils.isEmpty(type)) {
            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(type);
            MakeupMode makeupMode = MakeupModeParser.parseMakeupMode(type);
            ItemSubType itemSubType = ItemSubType.fromSubType(beautyMode, bundle.getString("subType", ""));
            String resourceGuid = bundle.getString("PatternGuid", "");
            String secondGuid = bundle.getString("PaletteGuid", "");

            DownloadUseUtils.UseTemplate deepLinkItem = (new DownloadUseUtils.UseTemplate.UseTemplateBuilder())
                    .setPatternGuid(resourceGuid)
                    .setPaletteGuid(secondGuid)
                    .setMakeupMode(makeupMode)
                    .setBeautyMode(beautyMode)
                    .setItemSubType(itemSubType)
                    .build();

            // The template is stored on the activity's own intent, not the one passed in, so later
            // reads of getIntent() see it.
            getIntent().putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", deepLinkItem);
        }
    }

    @RequiresPermission
    public void startFaceScan() {
        Log.debugWithThrowable("EditViewActivity", "EditViewActivity scanFace", new Throwable());
        // The scan is skipped when the activity condition fails, such as when it is finishing.
        if (!ConditionalGuards.activityCondition(this).isSatisfied()) {
            return;
        }
        final StatusManager sm = StatusManager.getSharedInstance();
        addDisposable(loadSkuAsync(sm.getImageId())
                .L(nw.a_2.c())
                .U(sessionData -> onSessionStatusChanged(sm, sessionData),
                        ErrorHandler.LOG));
    }

    /**
     * Commits the current session and then runs the passed in Runnables.
     *
     * @param force true to skip the {@link #canShowPremiumOffer()} check.
     * @return false if the check failed and nothing was run
     */
    public boolean runAfterCheck(@Nullable final Runnable callbackRunnable, @Nullable final Runnable NotprintThread, boolean force) {
        // force bypasses the offer check; otherwise a failed check returns false before the
        // session is committed.
        if (!force && !canShowPremiumOffer()) {
            return false;
        }
        // The session is committed before permissions are requested, so callbacks see saved state.
        ImageSessionUtils.commitSession();
        requestPermissionWithCallbacks(callbackRunnable, NotprintThread);
        return true;
    }

    /**
     * Maps notifier callbacks to edit actions: reset runs redo, pause restores the session, resume
     * waits for the pending beautifier task then undoes, release executes undo, each on the
     * current image's local session.
     */
    public class UndoAction extends ImageStateNotifier {

        public UndoAction() {}

        @Override
        public void reset() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            runRedoTask(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        @Override
        public void pause() {
            Log.debug("EditViewActivity", "EditViewActivity onRedoBtnClick start");
            restoreCurrentSession();
        }

        @Override
        public void resume() {
            // The top toolbar is looked up twice; the early return covers the case where it is
            // absent.
            if (getTopToolBar(EditViewActivity.this) == null) {
                return;
            }

            FutureUtils.addCallback(
                    getTopToolBar(EditViewActivity.this).getBeautifierTask(),
                    new TaskCallback<BeautifierTaskInfo>() {
                        @Override
                        public void onDone() {
                            undoButtonClick();
                        }

                        @Override
                        public void onSuccess(BeautifierTaskInfo result) {
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
        }

        @Override
        public void release() {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            executeUndo(StatusManager.getSharedInstance().getLocalSession(imageId));
        }

        public final void reloadVenusSettings() {
            EditViewActivity.this.addDisposable(VenusHelper.getInstance().applySetting(ConditionalGuards.activityCondition(EditViewActivity.this), BeautifierCommitHelper.statusManager.getCurrentSetting())
                    .U(sw.a_2.d(), ErrorHandler.LOG));
        }

        public final void runRedoTask(final SessionManager redoSession) {
            // Nothing to redo: legacy mode is restored and no task or busy indicator is started.
            if (!redoSession.canRedo()) {
                StatusManager.getSharedInstance().setLegacyEnabled(true);
                return;
            }

            final BusySession busySession = EditViewActivity.this.showBusyIndicator();
            RedoTask rt = new RedoTask(redoSession, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {
                @Override
                public void onSuccess(ImageStateChangedEvent event) {
                    Log.debug("EditViewActivity", "EditViewActivity RedoTask complete start");
                    SessionState state1 = event.getNewState();
                    SessionState state2 = event.getOldState();
                    // Both states and both buffers may be null; the size check runs only when all
                    // four exist, and the toolbar is told only when width or height actually
                    // differs.
                    if (state1 != null && state2 != null) {
                        ImageBufferWrapper buffer1 = state1.getImageBuffer();
                        ImageBufferWrapper buffer2 = state2.getImageBuffer();
                        if (buffer1 != null && buffer2 != null && (buffer1.getWidth() != buffer2.getWidth() || buffer1.getHeight() != buffer2.getHeight())) {
                            bottomToolbarManager.onImageSizeChanged();
                        }
                    }

                    // A face change is detected either by a different face id between the old and
                    // new states or by the new state's own face-changed flag; either one triggers
                    // the cache reset below.
                    final boolean isFaceChange = event.getOldState().getImageStateInfo().faceId != event.getNewState().getImageStateInfo().faceId ||
                            event.getNewState().getImageStateInfo().hasFaceChanged();

                    if (isFaceChange) {
                        // Order matters here: native beautifier buffers and cached face data are
                        // dropped before face data is reset and Venus settings are reapplied, so
                        // the reapplied settings read the new face rather than stale data.
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        reloadVenusSettings();
                    }

                    EyebrowFaceHelper.updateFromImageState(event.getNewState().getImageStateInfo());

                    refreshSessionState();
                    ImageStateInfo info = redoSession.getImageStateInfo();
                    if (info != null) {
                        EditSessionHolder holder = info.getEditSession();
                        if (holder != null) {
                            Stylist.getInstance().setLookEnabled(holder.getEnabled(), false);
                        }
                    }
                    GLImageView view = getPanZoomView();
                    if (null != view) {
                        view.requestRefresh();
                    }
                    if (null != info) {
                        EditSessionHolder holder = info.getEditSession();
                        if (holder != null) {
                            BeautifierEditCenter.getInstance().setEditSettings(holder.getEditSettings());
                        } else {
                            BeautifierEditCenter.getInstance().setEditSettings(null);
                        }
                        // Face data is read after the cache was possibly cleared above, so on a
                        // face change this reflects the restored image's face.
                        FaceData faceData = FaceDataUnit.getFaceData();
                        BeautifierEditCenter.getInstance().setSelectedFace(info.getSelectedFace());
                        BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes().getValues());

                        // A state with no edit session falls back to an empty MakeupState, so the
                        // edit center, premium check and watermark check always receive a non-null
                        // state.
                        MakeupState state;
                        if (info.getEditSession() == null) {
                            state = new MakeupState();
                        } else {
                            state = info.getEditSession().getEffectSetting();
                        }
                        StatusManager.getSharedInstance().setDataEditCenter(state);
                        checkPremiumAccess(state);
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(state);
                    }

                    // Listeners are notified only when a beauty or makeup mode is active; with
                    // both modes UNDEFINED the image state change is not broadcast.
                    if (StatusManager.getSharedInstance().getBeautyMode() != BeautyMode.UNDEFINED ||
                            StatusManager.getSharedInstance().getMakeupMode() != MakeupMode.UNDEFINED) {
                        UndoAction.this.notifyImageStateChanged(event);
                    }

                    Stylist.getInstance().refreshLook();

                    // The session is fetched again by the current image id, creating one if
                    // absent, so Venus is bound to the live session rather than the redo session
                    // passed in.
                    long imageId = StatusManager.getSharedInstance().getImageId();
                    SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
                    VenusHelper.getInstance().setSession(sessionManager);
                    // The busy indicator closes before visibility and toolbar state are refreshed;
                    // the failure and cancel paths below also close it, so every outcome releases
                    // it exactly once.
                    busySession.close();
                    ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder()
                            .setFaceState(FaceDataUnit.hasNoFaces() ? 4 : 0)
                            .build();
                    applyVisibilityState(paramConfig);

                    // Legacy mode is re-enabled on success, failure, cancel and when nothing can
                    // be redone, so no path leaves it disabled.
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    refreshToolbarState();

                    if (event.getNewState().getImageStateInfo().hasFaceChanged()) {
                        ReshapeIntensityUnit.resetDefault();
                    }
                    Log.debug("EditViewActivity", "EditViewActivity RedoTask complete end");
                }

                @Override
                public void onFailure(Void param) {
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    busySession.close();
                }

                @Override
                public void onCancel(Void param) {
                    StatusManager.getSharedInstance().setLegacyEnabled(true);
                    busySession.close();
                }
            });
            // The task runs on the redo session's own executor so it is ordered with that
            // session's other work.
            rt.executeOnExecutor(redoSession.getExecutor(), new Void[0]);
        }
    }
}
