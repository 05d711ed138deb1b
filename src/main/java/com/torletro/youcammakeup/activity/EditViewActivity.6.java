package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping;
import com.torletro.youcammakeup.regrouping.RegroupingPanel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.AppSettings;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.google.common.base.Function;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import app.lanmelor.BipaConsentManager;
import callbacks.ResultHandler;
import device.DeviceCheck;
import edit.PanelFragment;
import errors.ErrorHandlers;
import face.data.FaceData;
import feature.FeaturePanelFragment;
import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;
import handlers.ResultHandlers;
import host.EditHost;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import app.multilayer.IntentLauncher;
import app.multilayer.SlimBottomBarFragment;
import app.multilayer.SlimPanelFragment;

import reactive.AsyncResult;
import reactive.EventStream;
import schedulers.BackgroundSchedulers;
import toolbar.BottomToolbarManager;
import w.TintableImageView;
import w.dialogs.BusyIndicatorDialog;

@UiThread
public class EditViewActivity extends BaseFragmentActivity
        implements
        StatusManager.FaceVisibleListener,
        StatusManager.NullPathListener,
        StatusManager.MakeupModeListener,
        StatusManager.StateChangedListener,
        StatusManager.ContentListener,
        AdConfig.ServerCallback,
        EditHost {
    public PresetArcMenu presetArcMenu;
    public TopToolBar topToolBar;
    public boolean isAdjusting;
    public TintableImageView tintableImage;
    public View animationView;
    public View bottomMaskView;
    public ImageView bottomImage;
    public PanelFragment panelFragment;
    public ConcealerView concealerView;
    public boolean isLocked;
    public boolean isReadyToSave;
    public boolean isRefreshPending;
    public boolean isPaused;
    public ThreadPoolExecutor executor;
    public boolean isInitialized;
    public BeautyMode currentBeautyMode;
    public MakeupMenuBottomToolbar menuToolbar;
    public BottomToolbarManager bottomToolbarManager;
    public AdController adController;
    public Bitmap resultBitmap;
    public ToolBarViewHolder panelState;
    public boolean destroyed = false;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public int defaultLevel = 4;
    public int currentTabIndex = 4;
    public final ArrayList<SimpleCallback> listeners = new ArrayList<SimpleCallback>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean isPendingExit = false;
    public boolean enabledState = true;
    public final Subject<Boolean> boolSubject = PublishSubject.<Boolean>create().toSerialized();
    public final BipaConsentManager memoryChecker = new BipaConsentManager();
    public final BeautyAgentResources agentResources;
    public final Map<BeautyMode, EditMarker> modeHandlers;
    public ActivityResultLauncher<Boolean> iapLauncher;
    public int lastRequest;

    public interface EditMarker {}

    @FunctionalInterface
    public interface ResultCallback {
        void onResult(String str);
    }

    @FunctionalInterface
    public interface SimpleCallback {
        void onDone();
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo info, boolean isLastEffectDone);
    }

    /**
     * Runs after the face list changes by a manual switch or a fresh scan. It marks a refresh as
     * pending and reports the image change right away. Everything else waits until
     * checkStylistReady() completes, and that part runs in onFinish, so it runs whether the wait
     * succeeds or fails.
     */
    public final void afterFaceSwitchedOrScanned(final boolean needToShowRelatedToolBars, final boolean faceScanMode) {
        Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned", new NotAnError());
        isRefreshPending = true;
        imageChanged();
        // The image id and its state are read before the wait, so the callback applies the state
        // of the image that was current when the switch happened.
        final long imageId = StatusManager.getSharedInstance().getImageId();
        final ImageStateInfo imageState = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        FutureUtils.addCallback(checkStylistReady(), new TaskCallback<Void>() {
            @Override
            public void onFinish() {
                applyImageState(EditViewActivity.this, imageState, faceScanMode);
                ResultHandler nextAction;
                // The branches are checked in priority order and exactly one is chosen. A pending
                // face change closes both units and does nothing else. After that come the agent
                // target, a pending update, an explicit toolbar request and active editing, in
                // that order.
                if (isFaceChangePending(EditViewActivity.this)) {
                    getUnitHolder(EditViewActivity.this).eyeUnit.close();
                    getUnitHolder(EditViewActivity.this).lipUnit.close();
                    setFaceChangePending(EditViewActivity.this, false);
                    nextAction = ResultHandlers.empty();
                } else if (hasBeautyAgentTarget()) {
                    nextAction = hasUnsavedState(EditViewActivity.this) ? createEnableConsumer()
                            : getFaceStateSubject(EditViewActivity.this);
                } else if (isPendingUpdate(EditViewActivity.this)) {
                    Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::mApplyMakeupFromDeepLink", new NotAnError());
                    nextAction = ResultHandlers.empty();
                } else if (needToShowRelatedToolBars) {
                    Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::isNeedToShowToolBars", new NotAnError());
                    nextAction = createEnableConsumer();
                } else if (isEditingActive(EditViewActivity.this)) {
                    nextAction = getXStateSubject(EditViewActivity.this);
                    setLoading(EditViewActivity.this, false);
                } else {
                    // When no earlier branch applies, the lip unit is closed in the finally block
                    // unless the active path clears the local reference. This means the unit is
                    // released even if one of the calls in the try block throws.
                    BusySession lipUnit = getUnitHolder(EditViewActivity.this).lipUnit;
                    try {
                        if (isActive(EditViewActivity.this)) {
                            Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::firstChooseFace", new NotAnError());
                            nextAction = getXStateSubject(EditViewActivity.this);
                            setLoading(EditViewActivity.this, false);
                            // the unit stays open for the face chooser
                            lipUnit = null;
                        } else {
                            Log.debugWithThrowable("EditViewActivity_#141656", "afterFaceSwitchedOrScanned::else", new NotAnError());
                            nextAction = ResultHandlers.empty();
                        }
                    } finally {
                        if (lipUnit != null) {
                            lipUnit.close();
                        }
                    }
                }

                // The chosen action runs before the active flag is cleared and the toolbar is
                // refreshed, so the handlers still see the pre-reset state.
                runWithSubscriber(EditViewActivity.this, nextAction);
                setActive(EditViewActivity.this, false);
                refreshToolbarState();

                // The fifth value is 0 when faces exist and 4 when there are none. The other
                // values are fixed at 0, 0, 0 and 4.
                ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder().setFirst(0).setSecond(0).setThird(0).setFourth(4).setFifth(!FaceDataUnit.hasNoFaces() ? 0 : 4).build();

                applyVisibilityState(paramConfig);
                if (faceScanMode) {
                    EventHelper.resetOriginalLook(true);
                    runDeferredUpdate(EditViewActivity.this);
                }
                // The pending runnable always runs here, whichever branch was chosen.
                getPendingRunnable(EditViewActivity.this).run();
                // The startup update runs only in the Ymk package, only when the launch did not
                // come from a deep link or the web store, and only when the beauty feature is
                // unavailable.
                boolean shouldRunStartupUpdate = PackageUtils.isYmk()
                        && !getIntent().getBooleanExtra("FROM_DEEPLINK", false)
                        && !getIntent().getBooleanExtra("is_from_web_store", false)
                        && !isBeautyFeatureAvailable();
                if (shouldRunStartupUpdate) runStartupUpdate(EditViewActivity.this);
                // The deep-link extras are removed after one use, so a later face switch on the
                // same intent does not repeat deep-link handling.
                getIntent().removeExtra("FROM_DEEPLINK");
                getIntent().removeExtra("DeeplinkToBodyTuner");
            }
        });
    }

    public void notifyResult(final String path) {
        // Listener callbacks are posted to the UI thread, so this can be called from any thread.
        // The path is delivered unchanged to each callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ResultCallback cb : (List<ResultCallback>) getResultCallbacks(EditViewActivity.this)) {
                    cb.onResult(path);
                }
            }
        });
    }

    /**
     * Returns 0 when the bottom image has not been bound. Otherwise it assumes the image sits in a
     * RelativeLayout.
     */
    public int getBottomImageMargin() {
        if (bottomImage != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomImage.getLayoutParams();
            return lp.bottomMargin;
        }
        return 0;
    }

    /**
     * A value of -1 means no request has been recorded.
     */
    public boolean hasLastRequest() {
        return lastRequest != -1;
    }

    public final void onSessionReadyResult(Boolean bool) {
        doAfterSessionInitialized();
    }

    public final void updateConcealerViewer() {
        concealerView.setViewerInfo(getPanZoomView().getViewerInfo());
    }

    /**
     * The reference is cleared only when the commit succeeds. If the commit throws, panelFragment
     * keeps pointing at the fragment, so a later call can try again.
     */
    public final void removePanelFragment() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (panelFragment != null && supportFragmentManager != null) {
            FragmentTransaction ft = supportFragmentManager.o();
            ft.o(panelFragment);
            try {
                ft.h();
                panelFragment = null;
            } catch (Exception e) {
                // keep the reference when the removal fails
            }
        }
    }

    /**
     * The previous visibility is captured before the view is hidden, so the animation starts from
     * the state the view actually had. The flag argument is not read.
     */
    public final void hideAnimationView(int flag) {
        if (animationView != null) {
            int visibility = animationView.getVisibility();
            animationView.setVisibility(View.GONE);
            animateVisibility(animationView, visibility);
        }
    }

    public void setBottomImageVisible(boolean isVisible) {
        if (bottomImage != null) {
            bottomImage.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Back is ignored once the activity is no longer alive. When the device is not flagged, or the
     * back target is finish, the activity simply finishes, and a flagged device first reopens the
     * launcher.
     */
    public void handleBackAction() {
        if (ConditionalGuards.isActivityAlive(this)) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.BACK).send();
            if (!isDeviceFlagged() || isBackTargetFinish()) {
                if (isDeviceFlagged()) {
                    IntentLauncher.startLauncher(this);
                }
                finish();
                return;
            }
            if (!AppSettings.FeatureFlags.isBackToDeepLinkEnabled()) {
                // Exactly one destination is picked. Face detection goes to the launcher. A locked
                // or flattened edit goes to the camera. A back-to-source request goes to the saved
                // target. Anything else goes to the library picker.
                Intent intent;
                if (StatusManager.getSharedInstance().isFaceDetectionEnabled()) {
                    intent = new Intent(this, LauncherActivity.class);
                } else if (StatusManager.getSharedInstance().isEditLocked() || isEffectFlattened()) {
                    intent = new Intent(this, CameraActivity.class);
                    if (isHairCamMode()) {
                        intent.putExtra("HairCamMode", true);
                    }
                } else if (isBackToSource()) {
                    final Intent safeReturnIntent = IntentLauncher.getSafeBackTargetIntent(this);
                    if (safeReturnIntent != null) {
                        intent = new Intent(safeReturnIntent);
                        intent.putExtra("is_back_from_edit", true);
                        // The flag value is passed as a raw int, so it must stay in step with the
                        // activity flags it is meant to represent.
                        intent.addFlags(603979776);
                    } else {
                        // When no saved target exists, the current intent is copied, so its extras
                        // carry over to the library picker.
                        intent = new Intent(getIntent());
                        intent.putExtra("is_back_from_edit", true);
                        intent.setClass(this, LibraryPickerActivity.class);
                    }
                } else {
                    // back to library
                    DownloadUseUtils.setFromDownload(false);
                    intent = new Intent(this, LibraryPickerActivity.class);
                    intent.putExtra("LibraryPickerActivity_STATE", new LibraryPickerActivity.State("editView"));
                    intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", DownloadUseUtils.getDownloadedTemplate(this));
                    intent.putExtra("EXTRA_KEY_SKU_TRY_IT_URL", getIntent().getSerializableExtra("EXTRA_KEY_SKU_TRY_IT_URL"));

                    Intent originIntent = getIntent();
                    if (originIntent != null) {
                        intent.putExtra("SHOULD_REOPEN_LIBRARY_CAMERA", originIntent.getBooleanExtra("SHOULD_REOPEN_LIBRARY_CAMERA", false));

                        // If the backType is zoom back, open a library with zoom.
                        if (originIntent.getBooleanExtra("ShowZoomView", false)) {
                            intent.putExtra("ShowZoomView", true);
                            if (hasPendingEdits()) {
                                intent.putExtra(getResources().getString(R.string.BACK_TARGET_CLASS), CameraActivity.class);
                            }
                        }
                    }
                }
                startActivity(intent);
            } else {
                // In deep-link mode the destination is fetched in the background and the activity
                // is not finished here. The busy indicator closes whether the fetch succeeds or
                // fails.
                BusySession busySession = showBusyIndicator();
                AsyncResult.defer(() -> fetchNetworkFuture())
                        .subscribeOn(BackgroundSchedulers.background())
                        .doFinally(busySession::close)
                        .subscribe(path -> openPageForPath(path), ErrorHandlers.DEFAULT);
                return;
            }
            finish();
        }
    }

    /**
     * A null info enables legacy mode, notifies the callbacks and completes immediately with null.
     * Info that needs no history completes immediately without saving, but the buffer load has
     * already started.
     */
    public ListenableFuture<BeautifierTaskInfo> afterLookApplied(BeautifierTaskInfo info) {
        if (info == null) {
            StatusManager.getSharedInstance().setLegacyEnabled(true);
            notifyActivityCallbacks();
            return Futures.immediateFuture(info);
        }

        ListenableFuture<ImageBufferWrapper> bufferFuture = loadImageBuffer(info.getBeautifySetting(), false);
        if (!info.needsHistory()) {
            return Futures.immediateFuture(info);
        }

        // The global state is saved with the loaded buffer. The callback is guarded, so it does
        // nothing once the activity is gone. The result is always mapped back to the original info
        // on the main thread.
        return FutureChain.from(saveImageStateInternal(
                isFragmentVisible(),
                false,
                ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL),
                null,
                info.isVip(),
                bufferFuture,
                info.getRemoveType(),
                info
        ))
                .withCallback(ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(this), new TaskCallback<ImageStateInfo>() {
                    @Override
                    public void onFinish() {
                        // Eyebrow data is saved from the current UI face, whether the state save
                        // succeeded or failed.
                        FaceData faceData = FaceDataUnit.getCurrentUiFace();
                        UIFaceAlignmentData alignmentData = faceData.getAlignmentData();
                        EyebrowFaceHelper.saveEyebrowData(
                                info,
                                alignmentData.getLeftBrow(),
                                alignmentData.getRightBrow(),
                                faceData.getLeftEyebrowPoints(),
                                faceData.getRightEyebrowPoints()
                        );
                        StatusManager.getSharedInstance().setLegacyEnabled(true);
                        notifyActivityCallbacks();
                    }

                    @Override
                    public void onSuccess(ImageStateInfo result) {
                        refreshToolbarState();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.errorWithThrowable("EditViewActivity", "afterLookApplied::saveGlobalHistory", t);
                    }
                }))
                .transform(new Function<ImageStateInfo, BeautifierTaskInfo>() {
                    @Override
                    public BeautifierTaskInfo apply(@Nullable ImageStateInfo imageStateInfo) {
                        return info;
                    }
                }, CallingThread.MAIN);
    }

    public final void notifyImageStateListeners(final ImageStateInfo imageInfo, final boolean isLastEffectDone) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ImageStateListener event : (Collection<ImageStateListener>) getImageStateListeners(EditViewActivity.this)) {
                    event.onImageStateChanged(imageInfo, isLastEffectDone);
                }
            }
        });
    }

    /**
     * A buffer is rebuilt through the reader only when the global or local settings changed.
     * Otherwise the stored buffer for the current image id is loaded on the executor. The id is
     * captured now, not when the task runs.
     */
    public final ListenableFuture<ImageBufferWrapper> loadImageBufferTask(BeautifySetting setting, final ImageLoader.BufferReader reader, final boolean resetEditInfo) {
        if (setting != null && (setting.globalSetting.isModified() || setting.localSetting.hasChanges())) {
            return reader.load(resetEditInfo);
        } else {
            final long imageId = StatusManager.getSharedInstance().getImageId();
            ListenableFutureTask<ImageBufferWrapper> task = ListenableFutureTask.create(new Callable<ImageBufferWrapper>() {
                @Override
                public ImageBufferWrapper call() throws Exception {
                    return getImageBuffer(imageId);
                }
            });
            executor.execute(task);
            return task;
        }
    }

    public final boolean isBeardFragmentShown() {
        return getSupportFragmentManager().j0("BEARD_FRAGMENT") != null;
    }

    public final void onResumeFailed(Throwable e) {
        Log.errorWithThrowable("EditViewActivity", "onResume exception", e);
        doAfterSessionInitialized();
    }

    /**
     * Only content URIs are loaded. Any other scheme returns -1 without reading anything.
     */
    public final AsyncResult<Long> loadImageFromUriAsync(Uri uri, Runnable runnable) {
        if (!"content".equals(uri.getScheme())) {
            return AsyncResult.just(-1L);
        }
        return AsyncResult.fromCallable(() -> loadImageFromUri(uri, runnable));
    }

    public final void clearLaunchExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("LAUNCH_PHOTO_EDIT_FROM_AI_FEATURE");
        }
    }

    public void setModeHandler(BeautyMode mode, EditMarker handler) {
        modeHandlers.put(mode, handler);
    }

    /**
     * Always returns true. A failure to show the panel is reported with a toast instead of an
     * exception. The slide animation is skipped when animations are disabled on the device.
     */
    public boolean showSlimFragment() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.o();
            if (!DeviceCheck.isAnimationDisabled()) {
                ft.s(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
            }

            final SlimPanelFragment slimFragment = new SlimPanelFragment();
            slimFragment.bottomBarFragment = new SlimBottomBarFragment(new WeakReference<>(slimFragment));
            ft.q(R.id.animationRoomLayout, slimFragment, "SlimFragment");
            ft.i();

            fadeOutFaq();
            // The toolbar update is posted so that it runs after the fragment transaction is
            // applied.
            getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    updateToolbarVisibility();
                }
            });
        } catch (Throwable e) {
            ToastUtils.showToastResId(R.string.Message_Dialog_Feature_Unsupport_Device);
            Log.wtfWithThrowable("EditViewActivity", "showSlimFragment failed", e);
        }
        return true;
    }

    @NonNull
    public final String appendSubType(@NonNull String url, @Nullable String subType) {
        if (TextUtils.isEmpty(subType)) {
            return url;
        } else {
            if (url.contains("?")) {
                return url + "&subType=" + subType;
            } else {
                return url + "?subType=" + subType;
            }
        }
    }

    /**
     * Replaces all detected faces with this single face. It then resets the alignment flag, the
     * face caches and the stylist attributes before the refresh, so nothing computed from the old
     * face is reused.
     */
    public final void applyFaceData(@NonNull FaceData fd) {
        StatusManager.getSharedInstance().applySingleFace(fd, bottomToolbarManager.getState());
        StatusManager.getSharedInstance().setDetectedFaces(Collections.singletonList(fd));
        BeautifierEditCenter.getInstance().setFaceAligned(false);
        BeautifierEditCenter.getInstance().setFaceInfo(
                fd.getOriginalRoughFaceRect(),
                fd.getAlignmentData(),
                fd.getLeftEyebrowPoints(),
                fd.getRightEyebrowPoints(),
                fd.getAttributes().getFaceFeatures());
        VenusHelper.getInstance().resetFaceCache();
        VenusHelper.getInstance().refreshFaces();
        Stylist.getInstance().setFaceFeatures(fd.getAttributes().getFaceFeatures(), false);
        Stylist.getInstance().setFaceShape(fd.getAttributes().getShapeInfo().getShape());
        Stylist.getInstance().setFaceRatio(
                fd.getAttributes().getWidthRatio(),
                fd.getAttributes().getHeightRatio());
        // The busy session is handed to the eye unit, which owns closing it.
        BusySession busySession = showBusySession(0L, BusyIndicatorDialog.Text.NO_CHANGE.stringResId);
        agentResources.eyeUnit.attach(busySession);
        agentResources.colorUnit.close();
        Stylist.releaseCache();
        PeltaRelCache.resetCaches();
        // Toolbars are requested, and this is not treated as a scan.
        afterFaceSwitchedOrScanned(true, false);
    }

    public final EventStream<Boolean> observeBoolSubject() {
        return boolSubject.i0();
    }

    // Whether the launch intent deep-links to the face lift or face reshape feature.
    public final boolean isValsavelDeepLink() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String type = intent.getStringExtra("Type");
        // A subType of "valsavel_auto" counts even when Type is missing. Comparisons ignore case.
        if ("valsavel_auto".equalsIgnoreCase(intent.getStringExtra("subType"))) {
            return true;
        }
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        if ("valsavel".equalsIgnoreCase(type)) {
            return true;
        }
        BeautyMode mode = BeautyMode.valueOfDeepLinkType(type);
        return mode == BeautyMode.VALSAVEL || mode == BeautyMode.FACE_RESHAPE;
    }

    /**
     * A busy session is shown only while a save that needs history is running. Otherwise the
     * result is an immediate future with null. previousInfo must be non-null in that case.
     */
    public final ListenableFuture saveEditHistory(BeautifierTaskInfo info, BeautifierTaskInfo previousInfo) {
        ListenableFuture<ImageBufferWrapper> bufferFuture = loadImageBuffer(info.getBeautifySetting(), false);
        if (info.isSaveNeeded() && info.needsHistory()) {
            final BusySession busySession = showBusySession(0L, 0);
            ImageStateInfo.Builder builder = ImageStateInfo.builder();
            Objects.requireNonNull(previousInfo);
            return FutureChain.from(saveImageStateNoGroup(false, builder.setType(previousInfo.getStateType()), info.isVip(), bufferFuture, info))
                    .withCallback(ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(this), new TaskCallback<ImageStateInfo>() {
                        @Override
                        public void onFinish() {
                            busySession.close();
                        }
                    }));
        }
        return Futures.immediateFuture(null);
    }

    /**
     * Guards against running the exit more than once. Only the first call finishes the pending
     * exit.
     */
    public final void requestPendingExit() {
        if (!isPendingExit) {
            isPendingExit = true;
            finishPendingExit();
        }
    }

    @RequiresPermission
    public final void startWithPermissionNoCallback() {
        startWithPermission(null);
    }

    /**
     * A feature panel closes itself and removes its own fragment when the close completes. Any
     * other fragment is removed directly. The bottom toolbar and the regrouping panel are reset
     * even when no panel was open.
     */
    public void closeFeaturePanel() {
        Fragment fragment = getSupportFragmentManager().i0(R.id.featurePanelContainer);
        if (fragment != null) {
            if (fragment instanceof FeaturePanelFragment) {
                ((FeaturePanelFragment) fragment).closePanel(true, false, () -> removeFeatureFragment(fragment));
            } else {
                new PanelTransaction().remove(fragment).commit();
            }
            onFeaturePanelClosed();
        }
        resetBottomToolbar();
        RegroupingPanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            regroupingPanel.updateVisibility(false, false);
        }
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /**
     * Does nothing unless the toolbar is the regrouping variant.
     */
    public void clearRegroupingSelection() {
        MakeupMenuBottomToolbar toolbar = menuToolbar;
        if (!(toolbar instanceof MakeupMenuBottomToolbarRegrouping)) {
            return;
        }
        ((MakeupMenuBottomToolbarRegrouping) toolbar).setSelectedFeature(null);
    }
}
