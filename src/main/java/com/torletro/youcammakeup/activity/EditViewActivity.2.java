package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKClickFeatureRoomPromotionButtonEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.jniproxy.UIImageCodecErrorCode;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.sku.TaskResult;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.SessionCleaner;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.base.Strings;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.background.BackgroundPanel;
import compare.CompareController;
import consumers.NoOpConsumers;
import editing.EditPageHost;
import errors.ErrorHandler;
import face.FaceInfo;
import functions.ResultConsumer;
import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;
import peltarel.PeltaRelUtilsKt;
import model.loader.ModelLoader;
import app.multilayer.MediaStoreHelper;
import app.launcher3.PhotoRecord;
import app.launcher3.QueryHelper;
import reactive.Task;
import reactive.TaskSource;
import schedulers.WorkSchedulers;
import app.state.BeautifierCommitHelper;
import tutorial.TutorialHelper;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity
        implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, EditPageHost {

    public static boolean loadingFinished;
    public static final List<BeautyMode> beautyModes2 = new ArrayList<>();

    public boolean isPaused;
    public TopToolBar topToolBar;
    public boolean isUiReady;
    public TintableImageView contentView;
    public boolean isProcessing;
    public View leftPanelView;
    public View rightPanelView;
    public View bottomMaskView;
    public View topMaskView;
    public CompareController compareState;
    public boolean isLeavingPage;
    public ConcealerView concealerView;
    public BackgroundMaskView backgroundMaskView;
    public PromoteNoticeDialog loadingDialog;
    public boolean hasStarted;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public io.reactivex.subjects.b_2<Object> eventSubject;

    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();

    public int currentTabIndex = 4;
    public int bottomBarVisibility = View.INVISIBLE;
    public int modeButtonVisibility = View.INVISIBLE;

    public final Collection<ImageStateListener> stateListeners = new ArrayList<>();

    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();

    @Nullable
    public WinBackPriceData winBackPriceData = null;

    public boolean isPeltaRelDetecting = false;
    public boolean isPendingSave = false;
    public Runnable pendingAction = Runnables.doNothing();
    public boolean isActive = true;
    public String deepLinkType = "";

    public final List<ResultCallback> listenerList = new ArrayList<>();

    public final FaceChangeController faceChangeController = new FaceChangeController();
    public final FineTunePageController fineTuneController = new FineTunePageController();
    public final UndoAction effectController = new UndoAction(null);

    public final Collection<ListenableFuture<?>> pendingFutures;

    public interface ActivityMarkerListener {
    }

    /**
     * Faces are reset first, then each known face id is deleted; any failure while deleting is
     * only logged so callers never see it.
     */
    public static void deleteFaceInfo() {
        VenusHelper.getInstance().resetFaces();
        try {
            for (FaceInfo faceInfo : FaceDataUnit.getFaces()) {
                VenusHelper.getInstance().deleteFace(faceInfo.getFaceId());
            }
        } catch (Throwable e) {
            Log.w("EditViewActivity", "deleteFaceInfo exception: " + e);
        }
    }

    /**
     * Does nothing when the current session has no image info, so there is no buffer to preview.
     */
    public static void refreshCurrentImage() {
        if (BeautifierCommitHelper.statusManager.getCurrentSession().getImageInfo() != null) {
            ViewEngine.getInstance().setPreviewBuffer(BeautifierCommitHelper.statusManager.getImageId(),
                    BeautifierCommitHelper.statusManager.getCurrentSession().getImageInfo().getBuffer());
        }
    }

    public static boolean setProcessing(EditViewActivity activity, boolean processing) {
        activity.isProcessing = processing;
        return processing;
    }

    public static boolean isPaused(EditViewActivity activity) {
        return activity.isPaused;
    }

    /**
     * The pair must hold a MakeupState first and a Boolean second; the casts throw
     * ClassCastException otherwise, and a null Boolean throws on unboxing.
     */
    public static TaskSource loadLookAsync(Pair stateAndRecheckFlag) {
        MakeupState state = (MakeupState) stateAndRecheckFlag.first;
        String lookGuid = state.getLookGuid();
        boolean recheck = (Boolean) stateAndRecheckFlag.second;

        // When the recheck flag is set the look is reloaded from its guid; otherwise the given
        // state is used as is.
        ListenableFuture makeupStateFuture = recheck ?
                LookApplyHelper.prepareOriginalLookAsync(lookGuid) :
                Futures.immediateFuture(state);

        // Deferred so the future is only turned into an observable when the task is subscribed.
        return Task.defer(() -> toObservable(makeupStateFuture))
                .map(latestState -> mergeStates(recheck, state, latestState));
    }

    public static void disableAutoSave() {
        ModelLoader.setInitialized(false);
    }

    /**
     * Order matters: pending Stylist tasks are cancelled before the session files and image
     * buffers they might use are released, and the engine is reset before Stylist and the Venus
     * engine are released. Always returns true.
     */
    public static Boolean resetEditState() {
        Stylist.getInstance().cancelTasks();
        StatusManager.clearSessionFiles();

        // The current id is read before removeImage and clearImages, which would otherwise make it
        // unavailable.
        final long imageId = StatusManager.getInstance().getImageId();
        ViewEngine.getInstance().releaseImage(imageId);
        StatusManager.getInstance().removeImage(imageId);
        StatusManager.getInstance().clearImages();
        BeautifierEditCenter.getInstance().clear();
        Stylist.getInstance().resetFeatures();

        Stylist.getInstance().setEditFlags(false, false);
        Stylist.getInstance().clearLook();
        Stylist.getInstance().resetLook();
        Stylist.getInstance().setDefaultLook(true);
        Stylist.getInstance().clearSkuCache();
        Stylist.getInstance().clearEffects();
        VenusHelper.getInstance().resetEngine();

        Stylist.release();

        // Clear hair dye data
        PeltaRelCache.clear();
        VenusHelper.releaseEngine();
        DownloadUseUtils.setDownloadUsed(false);
        SkuTemplateUtils.setTemplateApplied(false);
        PeltaRelBrushHandler.getInstance().reset();
        VenusSkinBeautifyHelper.getInstance().reset();

        return true;
    }

    public static boolean isActive(EditViewActivity activity) {
        return activity.isActive;
    }

    public static Collection getPendingFutures(EditViewActivity activity) {
        return activity.pendingFutures;
    }

    public static Task<Long> loadImageIdAsync(@NonNull Uri uri, @NonNull String path) {
        return Task.fromCallable(() -> getImageIdForPath(path))
                .map(imageId -> resolveImageId(path, uri, imageId));
    }

    public static void logError(Object o) {
        Log.e(o);
    }

    public static boolean setActive(EditViewActivity activity, boolean active) {
        activity.isActive = active;
        return active;
    }

    public static ConcealerView getConcealerView(EditViewActivity activity) {
        return activity.concealerView;
    }

    public static void onApplyLiveEffectFailed(SettableFuture future, Throwable t) {
        Log.errorWithThrowable("EditViewActivity", "applyLiveEffect::applyLook", t);
        future.setException(t);
    }

    /**
     * Detaches touch and click listeners and restores tab and visibility defaults so a reused
     * activity starts from the same state as a new one.
     */
    private void resetViews() {
        if (contentView != null) {
            // Compare mode is released only while the content view exists, since it is tied to
            // that view.
            if (compareState != null) {
                releaseCompare();
            }
            contentView.setOnTouchListener(null);
        }

        if (leftPanelView != null) {
            leftPanelView.setOnClickListener(null);
        }

        if (rightPanelView != null) {
            rightPanelView.setOnTouchListener(null);
        }

        if (bottomMaskView != null) {
            bottomMaskView.setOnTouchListener(null);
        }
        if (topMaskView != null) {
            topMaskView.setOnTouchListener(null);
        }
        // 4 matches the field's initial tab index.
        currentTabIndex = 4;

        bottomBarVisibility = View.INVISIBLE;
        modeButtonVisibility = View.INVISIBLE;

        effectController.clear();

        if (!stateListeners.isEmpty()) {
            stateListeners.clear();
        }

        if (!listeners.isEmpty()) {
            listeners.clear();
        }

        openDialogs.clear();

        setPanelListener(null);

        WatermarkToolbar.WatermarkResources.resetState();

        faceChangeController.reset();
        fineTuneController.reset();

        // Background cleanup runs on the io scheduler; both tasks are tied to this activity's
        // disposables and their errors go to the default handler.
        addDisposable(BackgroundPanel.createCleanupTask()
                .subscribeOn(WorkSchedulers.io())
                .subscribe(NoOpConsumers.empty(), ErrorHandler.DEFAULT));
        addDisposable(SessionCleaner.INSTANCE.cleanUp()
                .subscribe(NoOpConsumers.empty(), ErrorHandler.DEFAULT));

        PeltaRelUtilsKt.reset();
    }

    public static void callSubscribeEvents(EditViewActivity activity, ResultConsumer consumer) {
        activity.subscribeEvents(consumer);
    }

    public static BackgroundMaskView getBackgroundMaskView(EditViewActivity activity) {
        return activity.backgroundMaskView;
    }

    private static ListenableFuture<Bitmap> getCustomLookThumbnail() {
        return FutureChain.from(Stylist.getInstance().getLookThumbnail()).withCallback(new TaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                Log.debug("EDIT_SAVE_CUSTOM_LOOK_TAG", "getMyLookThumbnail onSuccess: " + bitmap);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.errorWithThrowable("EDIT_SAVE_CUSTOM_LOOK_TAG", "getMyLookThumbnail onFailure: ", throwable);
            }
        });
    }

    public static void updateRegroupingHeight(RegroupingReshapePanel reshapePanel, View bottomMaskView) {
        reshapePanel.setPanelOffset(true, bottomMaskView.getHeight());
    }

    public static void callRefreshPanels(EditViewActivity activity) {
        activity.refreshPanels();
    }

    /**
     * Blocks the calling thread until both the import and the follow-up export future finish;
     * calling it on the UI thread would freeze the activity.
     */
    @WorkerThread
    public static Long importImageFile(@NonNull String path) {
        // Imports with -1 as the image id, no codec error, no rotation and null extras; the
        // resulting id comes from the chained export future.
        return FutureUtils.await(FutureChain.from(Exporter.importImage(-1L, new File(path),
                UIImageCodecErrorCode.UIIMGCODEC_NOERROR, null, UIImageOrientation.ImageRotate0, null))
                .thenAsync(EditViewActivity::toExportFuture));
    }

    public static void onPeltaRelMaskDownloaded(final Boolean success) {
        Log.debug("EditViewActivity", "onDownloadComplete deepDetectPeltaRelMask success: " + success);
    }

    private void showNetworkUnavailable() {
        showOkDialog(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.network_not_available);
    }

    public static Runnable getPendingAction(EditViewActivity activity) {
        return activity.pendingAction;
    }

    /**
     * Returns a copy so callers cannot change the shared list.
     */
    public static List<BeautyMode> getBeautyModes() {
        return new ArrayList<>(beautyModes2);
    }

    /**
     * Only the eyebrow state is checked; a missing state, or any exception while walking the edit
     * state, counts as not applied.
     */
    public static boolean isMakeupApplied(ImageStateInfo stateInfo) {
        try {
            AbstractMakeupState.EyebrowState state = stateInfo.getEditState().getMakeupState().getEyebrowState();
            return (state == null) ? false : state.isEnabled();
        } catch (Throwable throwable) {
            // ignore
        }
        return false;
    }

    /**
     * The mask is detected on the full-scale buffer (scale 1.0) only when the model is ready; the
     * flag is passed through unchanged for the next step.
     */
    public static Boolean applyPeltaRelMask(Boolean modelReady) {
        if (modelReady) {
            ImageBufferWrapper wrapper = ViewEngine.getInstance().getBuffer(BeautifierCommitHelper.statusManager.getImageId(), 1.0, null);
            ModelHelper.detectMask(BackgroundPanel.getDefaultMaskName(), ViewEngine.getInstance(), wrapper, false, true,
                    BackgroundPanel.needsMaskRegenerate());
        }
        return modelReady;
    }

    public static void onPeltaRelMaskFailed(final Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity", "onDownloadComplete deepDetectPeltaRelMask failed", throwable);
    }

    /**
     * Throws when the list is empty; the caller must supply at least one buffer.
     */
    public static ImageBufferWrapper firstBuffer(List buffers) {
        return (ImageBufferWrapper) buffers.get(0);
    }

    public static void callRefreshLayout(EditViewActivity activity) {
        activity.refreshLayout();
    }

    /**
     * Throws FileNotFoundException for an unknown look so a chain can treat it as a missing
     * resource.
     */
    public static String requireLookExists(String lookGuid) throws FileNotFoundException {
        if (!PanelDataCenter.hasLook(lookGuid)) {
            throw new FileNotFoundException();
        }
        return lookGuid;
    }

    public static void callOnEditReady(EditViewActivity activity) {
        activity.onEditReady();
    }

    public static Task<PhotoRecord> loadSkuAsync(final long imageId) {
        return Task.fromCallable(() -> findSkuById(imageId))
                .subscribeOn(WorkSchedulers.io());
    }

    /**
     * A non-empty look guid downloads that look with its version; otherwise the item guid is
     * downloaded as a single SKU. Both force a fresh download. A non-numeric version throws
     * NumberFormatException.
     */
    public static TaskSource retryDownload(String lookGuid, String itemGuid, String version, Throwable error) {
        return (!Strings.isNullOrEmpty(lookGuid)
                ? DownloadMakeupHelper.Builder.forLook(lookGuid, itemGuid)
                .setVersion(Float.parseFloat(version))
                : DownloadMakeupHelper.Builder.forSkus(Collections.singletonList(itemGuid)))
                .setForce(true).build().start(true);
    }

    public static PromoteNoticeDialog getLoadingDialog(EditViewActivity activity) {
        return activity.loadingDialog;
    }

    /**
     * The future is completed with null on success and on failure, so callers waiting on it
     * continue whatever the mask detection result was.
     */
    public static void onPeltaRelMaskApplied(SettableFuture future, Boolean success) {
        Log.debug("EditViewActivity",
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab success: "
                + success);
        future.set(null);
    }

    public static PromoteNoticeDialog setLoadingDialog(EditViewActivity activity, PromoteNoticeDialog dialog) {
        activity.loadingDialog = dialog;
        return dialog;
    }

    public static void onPeltaRelMaskApplyFailed(SettableFuture future, Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity",
                "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask not from hair cam or hair tab failed", throwable);
        future.set(null);
    }

    public static List getListenerList(EditViewActivity activity) {
        return activity.listenerList;
    }

    public static void callShowErrorDialog(EditViewActivity activity, Throwable e) {
        activity.showErrorDialog(e);
    }

    public static MakeupLooksBottomToolbar getMakeupLooksToolbar(EditViewActivity activity) {
        return activity.makeupLooksToolbar;
    }

    public static io.reactivex.subjects.b_2 setEventSubject(EditViewActivity activity, io.reactivex.subjects.b_2 subject) {
        activity.eventSubject = subject;
        return subject;
    }

    public static void setSharedFlag(boolean flag) {
        loadingFinished = flag;
    }

    public static boolean isImageUsed(final EditViewActivity activity, final long imageId) {
        return activity.isPngImage(imageId);
    }

    public static boolean setPendingSave(EditViewActivity activity, boolean pendingSave) {
        activity.isPendingSave = pendingSave;
        return pendingSave;
    }

    public static void onCompareBitmapFailed(Throwable throwable) {
        Log.debugWithThrowable("EditViewActivity", "create compare bitmap failed", throwable);
    }

    public static String getDeepLinkType(EditViewActivity activity) {
        return activity.deepLinkType;
    }

    public static boolean isPeltaRelDetecting(EditViewActivity activity) {
        return activity.isPeltaRelDetecting;
    }

    /**
     * Only a change between visible and not visible animates: a non-visible view fades in, a
     * visible one fades out. The visibility itself is not set here.
     */
    public static void animateVisibility(final View view, int visibility) {
        final int oldVisibility = view.getVisibility();
        if (isDifferentVisibility(visibility, oldVisibility)) {
            if (oldVisibility != View.VISIBLE) {
                startViewAnimation(view, ViewAnimationUtils.fadeIn());
            } else {
                startViewAnimation(view, ViewAnimationUtils.fadeOut());
            }
        }
    }

    public static void onDeepDetectFailed(SettableFuture future, Throwable throwable) {
        Log.errorWithThrowable("EditViewActivity", "deepDetectPeltaRelMaskAndApplyEffect::deepDetectPeltaRelMask failed", throwable);
        future.set(null);
    }

    private void logEditViewState(String stage) {
        final Intent intent = getIntent();
        final Serializable entrySourceObj = intent != null ? intent.getSerializableExtra("ENTRY_SOURCE") : null;
        final String type = intent != null ? intent.getStringExtra("Type") : null;
        final boolean fromDeeplink = intent != null && intent.getBooleanExtra("FROM_DEEPLINK", false);
        final boolean hasDeeplinkExtra = intent != null && !TextUtils.isEmpty(intent.getStringExtra("deeplink"));
        Log.debug("EditViewActivity", "[crashDebug][EditView] " + stage
                + ", imageId=" + StatusManager.getInstance().getImageId()
                + ", beautyMode=" + StatusManager.getInstance().getBeautyMode()
                + ", type=" + type
                + ", entrySource=" + entrySourceObj
                + ", fromDeepLink=" + fromDeeplink
                + ", hasDeepLink=" + hasDeeplinkExtra);
    }

    /**
     * Any running animation is cleared first, and the animation is cleared again when it ends so
     * the view is not left holding it.
     */
    public static void startViewAnimation(final View view, Animation animation) {
        view.clearAnimation();
        animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.startAnimation(animation);
    }

    public static void callUpdatePanels(EditViewActivity activity) {
        activity.updatePanels();
    }

    public static boolean setPeltaRelDetecting(EditViewActivity activity, boolean detecting) {
        activity.isPeltaRelDetecting = detecting;
        return detecting;
    }

    public static void callHandlePendingIntent(EditViewActivity activity) {
        activity.handlePendingIntent();
    }

    public static void callSetEditEnabled(EditViewActivity activity, boolean enabled) {
        activity.setEditEnabled(enabled);
    }

    public static void callInitFromBundle(EditViewActivity activity, Bundle bundle) {
        activity.initFromBundle(bundle);
    }

    public static WinBackPriceData setWinBackPriceData(EditViewActivity activity, WinBackPriceData priceData) {
        activity.winBackPriceData = priceData;
        return priceData;
    }

    /**
     * A fully transparent view is set to GONE so it stops taking layout space and touches.
     */
    public static void hideIfTransparent(final View view) {
        if (view.getAlpha() == 0.0f) {
            view.setVisibility(View.GONE);
        }
    }

    public static void closeUnitForCallback(BusySession busySession) {
        busySession.close();
    }

    public static void callSetupListeners(EditViewActivity activity) {
        activity.setupListeners();
    }

    public static void callRefreshToolbar(EditViewActivity activity) {
        activity.refreshToolbar();
    }

    /**
     * Resets the saving page flags before each visit; the apply source is kept only when it came
     * from the live camera. getIntent must not be null here.
     */
    private void logSavingPageEvents() {
        YMKSavingPageEvent.clear();
        final Intent intent = getIntent();
        YMKSavingPageEvent.setSaved(false);
        YMKSavingPageEvent.Source.setFromIntent(intent);
        final String sourceClassName = intent.getStringExtra("SourceClassName");
        // A source class name equal to the saving page source marks the result page as opened from
        // a deep link.
        if (YMKSavingPageEvent.Source.class.getName().equals(sourceClassName)) {
            YMKResultPageEvent.setSource(YMKResultPageEvent.Source.DEEP_LINK);
        }

        YMKSavingPageEvent.setShared(false);
        YMKSavingPageEvent.setEdited(false);
        YMKSaveEvent.setSaveClicked(false);

        if (YMKApplyBaseEvent.getSource() != YMKApplyBaseEvent.Source.LIVE_CAM) {
            YMKApplyBaseEvent.resetSource();
        }

        YMKClickFeatureRoomPromotionButtonEvent.setPage(YMKClickFeatureRoomPromotionButtonEvent.Page.FEATURE_ROOM);
    }

    public static void callSuperFinish(EditViewActivity activity) {
        activity.superFinish();
    }

    public static boolean isLeavingPage(EditViewActivity activity) {
        return activity.isLeavingPage;
    }

    /**
     * Reports only the StatusManager edited flag.
     */
    public static boolean hasPendingEdits() {
        if (StatusManager.getInstance().isEdited()) {
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for an empty path, for a path with no stored id, and for an id that has no image
     * settings; a stored id alone is not enough.
     */
    public static Long getImageIdForPath(String path) {
        Long imageId;
        if (!TextUtils.isEmpty(path)) {
            imageId = MediaStoreHelper.getSettingsStore().findImageId(path);
        } else {
            imageId = null;
        }
        if (imageId != null && MediaStoreHelper.getSettingsStore().getImageSettings(imageId) != null) {
            // The stored id is mapped through the query helper, so the value returned may differ
            // from the one found in the settings store.
            return MediaStoreHelper.getQueryHelper().getImageId(imageId);
        }
        return -1L;
    }

    public static void closeUnitOnError(BusySession busySession) {
        busySession.close();
    }

    public static UndoAction getEffectController(EditViewActivity activity) {
        return activity.effectController;
    }

    public static void callShowTutorial(EditViewActivity activity, TutorialHelper.TutorialData tutorialData) {
        activity.showTutorial(tutorialData);
    }

    /**
     * Skips the model check once the activity is no longer alive, so no dialog is shown on a
     * finishing activity.
     */
    private void checkPeltaRelMaskAndRun(final Runnable runnable) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return;
        }
        addDisposable(ModelHelper.checkModelAndRun(getSupportFragmentManager(),
                this,
                granted -> runAfterModelCheck(runnable, granted),
                EditViewActivity::applyPeltaRelMask,
                runnable));
    }

    // Imports the file when no image id is stored for the path yet.
    public static Long resolveImageId(String path, Uri uri, Long imageId) {
        // A stored id is returned unchanged; -1 is the "not found" value produced by
        // getImageIdForPath, and only that case triggers an import.
        if (imageId.longValue() != -1L) {
            return imageId;
        }
        // An empty path falls back to the Uri's path, so a content Uri with no file path still
        // reaches requireNonNull below and fails there rather than importing a bogus file.
        if (StringUtils.isEmpty(path)) {
            path = uri.getPath();
        }
        // Throws NullPointerException when both the given path and the Uri path are missing;
        // importImageFile needs a real file.
        Objects.requireNonNull(path);
        // This blocks on the import, so resolveImageId must run off the UI thread like
        // importImageFile.
        return importImageFile(path);
    }

    public static void disableClickable(View v) {
        if (v.isPressed()) {
            v.setPressed(false);
        }
        v.setClickable(false);
    }

    public static void callApplyStyleToFuture(EditViewActivity activity, SettableFuture future, BusySession busySession,
            MakeupState makeupState) {
        activity.applyStyleToFuture(future, busySession, makeupState);
    }

    public static TopToolBar getTopToolBar(EditViewActivity activity) {
        return activity.topToolBar;
    }

    /**
     * Returns PhotoRecord.EMPTY, never null, when there is no query helper, no record, or the
     * record is not a valid camera sample.
     */
    public static PhotoRecord findSkuById(long imageId) {
        QueryHelper queryHelper = MediaStoreHelper.getQueryHelper();
        if (queryHelper != null) {
            PhotoRecord record = queryHelper.getRecord(imageId);
            if (record != null && MakeupCameraSamples.isValid(record)) {
                return record;
            }
        }
        return PhotoRecord.EMPTY;
    }

    /**
     * A failed result is rethrown as its wrapped error; a success result must hold SkuMetadata.
     */
    public static SkuMetadata unwrapSkuMetadata(TaskResult result) {
        if (!result.isSuccess()) {
            throw ExceptionUtils.wrap(result.getError());
        }
        return (SkuMetadata) result.getResult();
    }

    public static String callResolveImagePath(EditViewActivity activity, long imageId, ImageBufferWrapper imageBuffer) {
        return activity.resolveImagePath(imageId, imageBuffer);
    }

    public static boolean setUiReady(EditViewActivity activity, boolean ready) {
        activity.isUiReady = ready;
        return ready;
    }

    /**
     * Full-scale (1.0) buffer of the given image.
     */
    public static ImageBufferWrapper getOriginalImageBuffer(long imageId) {
        return ViewEngine.getInstance().getBuffer(imageId, 1.0, null);
    }

    public static void closeUnitOnCancel(BusySession busySession) {
        busySession.close();
    }
}
