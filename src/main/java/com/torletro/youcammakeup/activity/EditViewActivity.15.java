package com.torletro.youcammakeup.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.ValsaVelEventHelper;
import com.torletro.youcammakeup.core.EngineLifecycle;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.ActivityImageLoader;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.BackgroundHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.NoticeTextHelper;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.AIReplaceHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.AiRetakeHelper;
import com.torletro.youcammakeup.utility.BipaDialogCallback;
import com.torletro.youcammakeup.utility.BipaDialogPresenter;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.StoreAppUtils;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.ad.AdLoader;
import com.torletro.youcammakeup.utility.deeplab.AiDetectModel;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import app.background.BackgroundPanel;
import app.lanmelor.BipaConsentManager;
import bottombar.BottomToolbarManager;
import app.context.PfCommon;
import device.DeviceCheck;
import editor.EditCache;
import feature.FeatureHost;
import app.removal2.FeatureFlags;
import app.multilayer.BaseDialogFragment;
import app.multilayer.BodyTunerFragment;
import app.launcher3.ImageIdValidator;
import imageloader.ImageManager;
import model.loader.BodyTunerModelLoader;
import model.loader.ModelLoader;
import model.loader.SodModelLoader;
import app.colorpicker.EditingSessionPanel;
import app.permissions.PermissionRequest;
import rxutil.ErrorHandler;
import rxutil.FutureConverter;
import app.state.BeautifierCommitHelper;
import storage.StorageCleaner;
import threading.ThreadFactoryBuilder;
import threading.ThreadPool;
import tracking.ResumeTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lw.z_2;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements
        StatusManager.FaceVisibleListener,
        StatusManager.NullPathListener,
        StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener,
        StatusManager.ContentListener,
        AdLoader.ServerCallback,
        FeatureHost {
    public static final List<String> requiredPermissions = PermissionRequest.getStoragePermissionList();
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    public TopToolBar topToolBar;
    public Bitmap cachedBitmap;
    public View animationView;
    public boolean processing;
    public MinerixEventDebugView minerixDebugView;
    public View bottomMaskView;
    public ImageView bottomImage;
    public boolean ignoreFocus;
    public ImageView imageView;
    public boolean isPeltaRelDetecting;
    public EditCache editCache;
    public boolean keepSubject;
    public boolean customBackgroundFlag;
    public boolean beginInitialization;
    public ViewerVisibilityListener callbackListener;
    public boolean isReadyToSave;
    public ThreadPoolExecutor executor;
    // When set, the activity was not initialized and lifecycle callbacks only call super.
    public boolean skipLifecycle;
    public BusySession busySession;
    public BeautyMode currentBeautyMode;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public BottomToolbarManager bottomToolbarManager;
    public AdController adController;
    public Bitmap resultBitmap;
    public boolean isBackLocked;
    public FineTuneToolBar fineTuneToolBar;
    public boolean initialized = false;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public int currentTabIndex = 4;
    public final Map<View, Integer> hiddenViewVisibilities = new HashMap<>();
    public boolean hasPendingState = false;
    public boolean isPendingExit = false;
    public long customImageId = -1L;
    public PermissionHint permissionHint = new PermissionHint();
    public final BipaConsentManager memoryChecker = new BipaConsentManager();
    public Runnable pendingRunnable = null;
    public final Set<BeautyMode> beautyModes;

    public interface ViewerVisibilityListener {
        void onViewerHidden();

        void onViewerShown();
    }

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * Each view's visibility is recorded before it is hidden so it can be restored from
     * hiddenViewVisibilities after the capture.
     */
    public final void hideViewsForCapture() {
        View view = findViewById(R.id.EditViewComparePanel);
        if (view != null) {
            hiddenViewVisibilities.put(view, view.getVisibility());
            view.setVisibility(View.INVISIBLE);
        }

        if (bottomMaskView != null) {
            hiddenViewVisibilities.put(bottomMaskView, bottomMaskView.getVisibility());
            bottomMaskView.setVisibility(View.INVISIBLE);
        }

        if (animationView != null) {
            hiddenViewVisibilities.put(animationView, animationView.getVisibility());
            setAnimationViewVisibility(View.INVISIBLE);
        }

        if (bottomImage != null) {
            hiddenViewVisibilities.put(bottomImage, bottomImage.getVisibility());
            setBottomImageVisible(false);
        }

        if (topToolBar != null) {
            // The top toolbar's prior visibility is not recorded, so restoring from the map will
            // not bring it back.
            topToolBar.setToolbarVisibility(View.INVISIBLE);
        }

        if (isLooksToolbarShown()) {
            resetMakeupLooksToolbar();
        }

        if (isAnimationRoomShown()) {
            View animationRoom = findViewById(R.id.animationRoomLayout);
            hiddenViewVisibilities.put(animationRoom, animationRoom.getVisibility());
            animationRoom.setVisibility(View.INVISIBLE);
        }

        // The beauty mode is captured before image session updates are paused.
        currentBeautyMode = StatusManager.getSharedInstance().getBeautyMode();
        ImageSessionUtils.pauseUpdates();

        // The FAQ entry and the menu toolbar exist only in test group B.
        if (AbTestManager.isGroupB()) {
            View lobbyFaq = findViewById(R.id.lobby_relayout_faq);
            if (lobbyFaq != null) {
                hiddenViewVisibilities.put(lobbyFaq, lobbyFaq.getVisibility());
                lobbyFaq.setVisibility(View.INVISIBLE);
            }
            Fragment menuFragment = menuToolbar;
            if (menuFragment != null && menuFragment.getView() != null) {
                hiddenViewVisibilities.put(menuToolbar.getView(), menuToolbar.getView().getVisibility());
                setMakeupMenuVisible(false);
            }
        }
    }

    public final boolean isProcessing() {
        return processing;
    }

    public final z_2 loadImage(Uri uri, String filePath) {
        // A content URI without a file path is imported through the resolver; failures go to
        // handleInvalidImage.
        if (TextUtils.isEmpty(filePath) && "content".equals(uri.getScheme())) {
            return importContentUri(uri, this::handleInvalidImage);
        }
        // A cached image takes priority over loading by URI or path.
        if (hasCachedImage()) {
            return loadCachedImageId();
        }
        return loadImageIdAsync(uri, filePath);
    }

    public final void restoreSession(PanelView focusMapFrg) {
        SessionRestoreUtil.restoreSession(result -> onDownloadDone(focusMapFrg, result));
    }

    public void scheduleCloseTimeout() {
        // The busy indicator and the delayed close both use 10000 ms, so the indicator is always
        // closed after at most ten seconds even if nothing else closes it.
        Globals.postDelayed((busySession = showBusyIndicator(10000L, 0))::close, 10000L);
    }

    public final void saveAiReplaceResultToHistory(String resultPath) {
        Log.debug("EditViewActivity", "saveAiReplaceResultToGlobalHistory, path: " + resultPath);
        AIReplaceHelper.Companion.saveToGlobalHistory(this, resultPath);
    }

    /**
     * Runs "action" at once while memory dumping is enabled, otherwise after the consent dialog.
     */
    public final void runAfterMemoryCheck(Runnable action) {
        if (MemoryDumper.INSTANCE.isEnabled()) {
            action.run();
            return;
        }
        memoryChecker.show(this, new BipaDialogPresenter(this, new BipaDialogCallback() {
            @Override
            public void onDismiss() {
                action.run();
            }

            @Override
            public void onCancel() {
                EditViewActivity.this.finish();
            }

            @Override
            public void onAgree() {
                action.run();
            }
        }));
    }

    public void setBottomMargin(int bottomMargin) {
        View view = bottomImage;
        if (view != null) {
            // This assumes bottomImage sits in a RelativeLayout; other parent params would make
            // the cast throw.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, bottomMargin);
            bottomImage.setLayoutParams(params);
        }
    }

    public final void clearSelectedModes() {
        beautyModes.clear();
    }

    public long getCustomImageId() {
        return customImageId;
    }

    /**
     * With dispatch set to false, only the viewer's visibility changes and the listener is not
     * told.
     */
    public void setViewerHidden(boolean hide, boolean dispatch) {
        int vis = hide ? View.INVISIBLE : View.VISIBLE;
        findViewById(R.id.viewerLayout).setVisibility(vis);

        ViewerVisibilityListener listener = callbackListener;
        // At most one listener is notified, and only when dispatch is set.
        if (listener != null && dispatch) {
            if (hide) {
                listener.onViewerHidden();
            } else {
                listener.onViewerShown();
            }
        }
    }

    public final boolean hasSlimFragment() {
        return getSupportFragmentManager().findFragmentByTag("SlimFragment") != null;
    }

    public final void loadSession(Runnable runnable, Long imageIdTemp) {
        // An id of -1 is reported as an invalid image, yet it is still stored and face scanning
        // still starts.
        if (imageIdTemp.longValue() == -1L) {
            handleInvalidImage();
        }
        ignoreFocus = false;
        // The image id is tagged with this class's process-wide INSTANCE_ID as its owner.
        StatusManager.getSharedInstance().setImageIdWithOwner(imageIdTemp, INSTANCE_ID);
        // The runnable is kept so it can run after startFaceScan, which is posted to the main
        // thread rather than called directly.
        this.pendingRunnable = runnable;
        PfCommon.postToMainThread(this::startFaceScan);
    }

    public final ListenableFuture saveImageToSession(List usedEffectSkuMetadata, ImageStateInfo sourceImageInfo,
            ColorDistanceUnit.ColorGroup colorGroup, boolean file, SessionManager.RemoveType removeType,
            ImageBufferWrapper imageBufferWrapper) {
        Log.verbose("EditViewActivity", "Finish get image and save to global session");
        SessionState dataEditCenter = StatusManager.getSharedInstance().getCurrentSession().getDataEditCenter();
        PremiumFeatureFreeTrialUtils.applyFreeTrial(usedEffectSkuMetadata, dataEditCenter);
        // When there is no data edit center, the session feature label is null.
        String sessionFeature = dataEditCenter == null ? null : dataEditCenter.getLabel();
        return StatusManager.getSharedInstance().saveImageStateWithOptions(sourceImageInfo, imageBufferWrapper, executor,
                colorGroup, usedEffectSkuMetadata, file, sessionFeature, removeType);
    }

    public final void launchSplashForResult() {
        // Nothing happens when the activity is finishing or destroyed; beginInitialization is
        // saved with the instance state.
        if (ConditionalGuards.isActivityAlive(this)) {
            beginInitialization = true;
            Intent intent = new Intent(this, SplashActivityForResult.class);
            if (BaseFragmentActivity.Support.isSpecialMode()) {
                intent.putExtra("LEAVE_SPECIAL_MODE", true);
            }
            startActivityForResult(intent, 31715);
        }
    }

    public final void saveAiRetakeResultToHistory(String resultPath) {
        Log.debug("EditViewActivity", "saveAiRetakeResultToGlobalHistory, path: " + resultPath);
        AiRetakeHelper.Companion.saveToGlobalHistory(this, resultPath);
    }

    public boolean showBodyTuner() {
        // On low-performance devices the slide animations are skipped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!DeviceCheck.isLowPerformance()) {
            ft.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        ft.q(R.id.animationRoomLayout, new BodyTunerFragment(), "BodyTunerFragment");
        ft.i();
        onPanelOpened();
        // The toolbar update is posted to the decor view so it runs after the fragment transaction
        // has been applied.
        getWindow().getDecorView().post(this::updateToolbarVisibility);
        return true;
    }

    @UiThread
    public lw.a_2 createLoadSubscription() {
        return FutureConverter
                .fromFuture(getPanZoomView().getReadyFuture(), CallingThread.MAIN)
                .p(this::onPanZoomReady)
                .G();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (skipLifecycle) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

        Log.debug("EditViewActivity", "requestCode:" + Integer.toHexString(requestCode) + ", resultCode: " + Integer.toHexString(resultCode));

        // Request code 31715 is the one launchSplashForResult uses; any result other than OK
        // starts the splash again.
        if (requestCode == 31715) {
            if (resultCode == Activity.RESULT_OK) {
                runAfterMemoryCheck(() -> requestPhotoPermission(this::resetFeatureState));
            } else {
                launchSplashForResult();
            }
        } else {
            // 123456 is handed to the top toolbar and returns at once, so it never reaches the
            // branches below.
            if (requestCode == 123456) {
                if (topToolBar != null) {
                    topToolBar.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }
            if (requestCode == 12345) {
                if (makeupLooksToolbar != null) makeupLooksToolbar.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 543) {
                // The assignment inside the condition updates customImageId even when no
                // background panel is open; -1 means no image was picked.
                if (data != null && (customImageId = data.getLongExtra("CUSTOM_IMAGE_ID", -1L)) != -1L) {
                    EditingSessionPanel panel = getCurrentPanel();
                    if (panel instanceof BackgroundPanel) {
                        // The flag is true when the stored custom background timestamp falls on
                        // today.
                        customBackgroundFlag = !StoreAppUtils.isNotToday(PreferenceHelper.getCustomBackgroundTimestamp());
                        addDisposable(lw.a_2.B(() -> resumeFeaturePanel(panel))
                                .P(xw.a_2.c())
                                .f(((BackgroundPanel) panel).getPageObservable())
                                .H(nw.a_2.c())
                                .N(this::checkPremiumPrompt, this::logEmptyError)
                        );
                    }
                }
                Log.debug("EditViewActivity", "custom background imageId: " + customImageId);
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        // SDK configuration is queued on the beautifier scheduler before the Venus module check,
        // so it runs even when the rest of onCreate is skipped.
        lw.a_2 configure = lw.a_2.B(() -> configureSdk()).P(BeautifierManager.getInstance().getScheduler());
        qw.a_2 emptyAction = sw.a_2.c;
        qw.e_2<Throwable> errorConsumer = ErrorHandler.DEFAULT;
        addDisposable(configure.N(emptyAction, errorConsumer));

        // When the Venus module is not ready, skipLifecycle is set and every later lifecycle
        // callback only forwards to super, because none of the fields below were set up.
        boolean inSplash = SplashActivity.waitForVenusModule(this);
        skipLifecycle = !inSplash;
        if (!inSplash) {
            // The saved state is dropped here and below, so fragments are never restored by the
            // framework; restoration goes through onRestoreInstanceState and the status manager
            // instead.
            super.onCreate(null);
            return;
        }

        Log.debugWithThrowable("EditViewActivity", "onCreate instance=" + System.identityHashCode(this), new NotAnError());

        initOnCreate();
        ValsaVelEventHelper.INSTANCE.reset();
        super.onCreate(null);

        // A single worker with an unbounded queue runs session saves one at a time in submission
        // order; the discard policy only applies once the pool is shut down.
        executor = new ThreadPool(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(),
                new ThreadFactoryBuilder().setNameFormat("EDIT_VIEW_EXECUTOR").setPriority(10).build(),
                new ThreadPoolExecutor.DiscardPolicy(), getSupportFragmentManager());
        setLayoutForMode();
        initEditSession();
        initViews();

        com.bumptech.glide.c_2.y(this);

        // The splash result is handled in onActivityResult under request code 31715, which
        // relaunches the splash until it returns RESULT_OK.
        if (SplashActivity.shouldSuspendInitialization()) {
            launchSplashForResult();
        }
        runAfterMemoryCheck(() -> checkPermissionsThenStart(savedInstanceState));

        new NoticeTextHelper(this);

        if (PackageUtils.isYmk()) {
            initAnimationQuery();
        }

        // The Clair model is loaded at most once per process through the ModelLoader flag; any
        // other setting prepares the SOD model instead.
        if (PreferenceHelper.readStringChecked("DETECT_MODEL_SETTING", AiDetectModel.Default.toString()).equals(AiDetectModel.Clair.toString())) {
            if (!ModelLoader.isInitialized()) {
                ModelLoader.setInitialized(true);
                ModelLoader.initModel().p(() -> disableAutoSave()).U(sw.a_2.d(), error -> onModelInitError(error));
            }
        } else {
            SodModelLoader.prepareSodModel();
        }

        // Unless it is to be kept, the deepLab cache entry is cleared so a new edit session does
        // not reuse a previous segmentation.
        if (!shouldKeepDeepLabCache()) {
            CacheImageStore.INSTANCE.put("deepLabCache", null);
        }

        clearAppCaches();

        logEditViewState("onCreate end");
        Log.debug("EditViewActivity", "onCreate end");
        refreshFreeTrialModes();

        addDisposable(EffectNameResolver.sync().N(emptyAction, errorConsumer));
        addDisposable(BackgroundHelper.sync().N(emptyAction, errorConsumer));
        BodyTunerModelLoader.deleteModelAsync();
        BodyTunerModelLoader.prepareModel();

        StorageCleaner.clean();
        ContentAwareFill.getInstance().startAsyncFill();

        PremiumFeatureFreeTrialUtils.refreshTrialStatus();

        FeatureFlags.init();
        EngineLifecycle.getInstance().onEditViewCreated();

        PreferenceHelper.incrementEditViewEnterCount();

        showMinerixDebug();
    }

    @Override
    public void onDestroy() {
        if (skipLifecycle) {
            super.onDestroy();
            return;
        }
        // Skipped when the activity was never initialized, since none of the resources released
        // below exist then.
        CLFlurryAgentHelper.setCurrentActivity(null);

        Log.debugWithThrowable("EditViewActivity", "onDestroy instance=" + System.identityHashCode(this), new NotAnError());

        if (bottomToolbarManager != null) {
            bottomToolbarManager.release();
        }

        EngineLifecycle.getInstance().onEditViewDestroyed();
        addDisposable(VenusHelper.getInstance().releaseAsync());

        resetViews();
        unregisterStatusListeners();

        // The global EditView slot is cleared only if it still points at this instance, so a newer
        // instance registered in the meantime is left in place.
        if (Globals.getInstance().getActivity(Globals.ActivityType.EditView) == this) {
            Globals.getInstance().setActivity(Globals.ActivityType.EditView, null);
        }

        if (adController != null) {
            adController.release(this);
        }

        ImageManager imageManager = ActivityImageLoader.getManager(this);
        imageManager.clearMemory();
        imageManager.shutdown();
        ActivityImageLoader.removeManager(this);
        if (fineTuneToolBar != null) {
            fineTuneToolBar.detach(this);
        }
        // The cached bitmap is recycled and dropped so its pixel memory is freed with the activity
        // rather than waiting for collection.
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (skipLifecycle) {
            super.onNewIntent(intent);
            return;
        }
        super.onNewIntent(intent);

        Log.debug("EditViewActivity", "onNewIntent intent=" + intent + ", bundle=" + intent.getExtras());

        // The two callbacks both take the intent; which one runs depends on the result of the
        // photo-picker permission check.
        permissionHint.checkPermissions(
                this,
                getLifecycle(),
                PermissionHint.Type.PHOTO_PICKER,
                requiredPermissions,
                Collections.emptyList(),
                () -> handleIntent(intent),
                () -> onNewIntentPermissionsGranted(intent));
    }

    @Override
    public void onPause() {
        if (skipLifecycle) {
            super.onPause();
            return;
        }
        pauseEditing();
        logEditViewState("onPause");
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (skipLifecycle) {
            super.onRestoreInstanceState(savedInstanceState);
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        long imageId = StatusManager.getSharedInstance().getImageId();
        // Saved ids are applied only when the current id is not a reserved one, so a live reserved
        // image is not overwritten by stale saved state.
        if (!ImageIdValidator.isReserved(imageId) && !ViewEngine.ImageIdCheck.isReserved(imageId)) {
            long saveId = savedInstanceState.getLong("StatusManager:image.id", -1L);
            // -1 is the "nothing saved" default and leaves the current image id alone.
            if (saveId != -1L) {
                StatusManager.getSharedInstance().setImageIdWithOwner(saveId, INSTANCE_ID);
            }

            boolean fromCamera = savedInstanceState.getBoolean("IS_FROM_CAMERA", false);
            Log.debug("EditViewActivity", "onRestoreInstanceState setIntentFromCamera to " + fromCamera);
            StatusManager.getSharedInstance().setIntentFromCamera(fromCamera);

            boolean showBackToCamera = savedInstanceState.getBoolean("IS_SHOW_BACK_TO_CAMERA", false);
            StatusManager.getSharedInstance().setShowBackToCamera(showBackToCamera);
        }
    }

    @Override
    public void onResume() {
        if (skipLifecycle) {
            super.onResume();
            return;
        }
        if (isBeautyAgentWithoutType()) {
            isBackLocked = false;
        }

        // bottomToolbarManager is dereferenced without a null check, so it must be set during
        // initialization before the first resume.
        bottomToolbarManager.resume();

        super.onResume();
        logEditViewState("onResume");
        clearGlobalCallback();

        ResumeTracker.onResume();
        // With pending commit edits the session work runs at once; otherwise it waits for the
        // first session-ready signal.
        if (BeautifierCommitHelper.hasLastCommitEdits()) {
            doAfterSessionInitialized();
        } else {
            addDisposable(
                    observeSessionReady()
                            .D()
                            .w0(this::onSessionReady, this::onSessionReadyError));
        }
        updateToolbarVisibility();
        isPendingExit = false;

        // When a renewal reminder is due, the last request time is reset to 0 so the subscription
        // refresh below is not skipped as recent.
        if (IAPInfo.getInstance().hasPurchased() && SubscriptionReminderHelper.isRenewalReminderDue()) {
            refreshPremiumState();

            String skuId = IAPPrefHelper.getPurchaseSubscribedId();
            if (skuId != null && !skuId.isEmpty()) {
                IAPPrefHelper.setSubscriptionDataLastRequestTime(0L);
                IAPInfo.getInstance().refreshSubscription(null, skuId, this::onSubscriptionRefreshed);
            }
        } else {
            refreshPremiumState();
        }
        Log.debug("EditViewActivity", "onResume end");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (skipLifecycle) {
            super.onSaveInstanceState(outState);
            return;
        }
        super.onSaveInstanceState(outState);
        outState.putBoolean("IS_SHOW_BACK_TO_CAMERA", StatusManager.getSharedInstance().isShowBackToCamera());
        // The value stored under "IS_NO_FACE" is isReadyToSave.
        outState.putBoolean("IS_NO_FACE", isReadyToSave);
        outState.putBoolean("IS_FROM_CAMERA", StatusManager.getSharedInstance().isIntentFromCamera());
        outState.putBoolean("IS_EFFECT_FLATTENED", isEffectFlattened());
        outState.putBoolean("HairCamMode", isHairCamMode());
        outState.putBoolean("BEGIN_INITIALIZATION", beginInitialization);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.debug("EditViewActivity", "onStart end");
    }

    @Override
    public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
        // Only on Android 10 (API 29), and only once the splash, permission and consent steps are
        // all done, does regaining top-resumed focus reload the session.
        if (isTopResumedActivity
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
                && !SplashActivity.shouldSuspendInitialization()
                && PermissionRequest.hasAllPermissions(this, requiredPermissions)
                && (!memoryChecker.shouldShowConsent() || MemoryDumper.INSTANCE.isEnabled())) {
            if (BeautifierCommitHelper.hasLastCommitEdits()) {
                reloadSession();
            } else {
                addDisposable(
                        observeSessionReady()
                                .D()
                                .w0(this::reloadAfterResult, this::handleTopResumedError)
                );
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.debug("EditViewActivity", "onWindowFocusChanged hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);

        Log.debug("EditViewActivity", "onWindowFocusChanged end");
    }

    public final void dismissDialogFragments(List<String> dialogs) {
        for (String tag : dialogs) {
            BaseDialogFragment dlg = (BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
            // Tags with no fragment or with a hidden dialog are skipped; the cast assumes every
            // fragment found is a BaseDialogFragment.
            if (dlg != null && dlg.isVisible()) {
                dlg.dismiss();
            }
        }
    }

    /**
     * Reads an intensity from the intent extras or the data URI query, clamped to 0..100.
     */
    @Nullable
    public final Integer getIntensityFromIntent(@Nullable Intent intent) {
        // Yields null when the intent is null or intensity is unsupported, when neither source
        // carries a value, or when parsing throws; callers must treat null as "no intensity
        // given".
        if (intent != null && isIntensitySupported()) {
            try {
                // A negative extra, including the -1 default, is not treated as an answer here; it
                // falls through to the data URI query instead.
                if (intent.hasExtra("intensity")) {
                    int intensity = intent.getIntExtra("intensity", -1);
                    if (intensity >= 0) {
                        // Only the upper bound can bite here since intensity is already
                        // non-negative, e.g. 250 becomes 100 and 40 stays 40.
                        return Math.max(0, Math.min(100, intensity));
                    }
                }

                Uri uri = intent.getData();
                if (uri != null) {
                    String intensityStr = uri.getQueryParameter("intensity");
                    if (!TextUtils.isEmpty(intensityStr)) {
                        // The query value is parsed as a double and rounded before clamping, so
                        // "42.6" gives 43, "-5" gives 0 and "180" gives 100; a non-numeric string
                        // throws and is swallowed below, giving null.
                        return Math.max(0, Math.min(100, (int) Math.round(Double.parseDouble(intensityStr))));
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
