package com.torletro.youcammakeup.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import app.state.BeautifierCommitHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.FaceTrackEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.clflurry.YMKShareLooksEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ImageBufferHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import com.torletro.youcammakeup.utility.MakeupCameraSamples;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import edit.SessionHolder;
import errors.ErrorHandler;
import face.data.FaceData;
import futures.FutureUtils;
import futures.TaskCallback;
import app.dialog.Readiness;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import lw.u_2;
import lw.z_2;
import app.launcher3.PhotoRecord;
import app.launcher3.ScaleUtils;
import q7.g_2;
import app.makeup.edit.EditSessionHolder;
import toolbar.SessionToolbarManager;
import transform.BitmapTransform;
import viewstate.ViewStateListener;
import w.dialogs.BusyIndicatorDialog;

/**
 * Screen that hosts the makeup editing session. It listens to StatusManager for face, path, mode,
 * state and content changes, and all work here is expected on the UI thread.
 */
@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, ViewStateListener {
    public static boolean forceSaveFlag;
    /**
     * Created once when the class loads, so every instance in the process shares it. It is passed
     * as the owner when this screen puts the loaded photo into StatusManager.
     */
    public static final UUID INSTANCE_ID = UUID.randomUUID();
    public PresetArcMenu presetArcMenu;
    public boolean isPresetMenuShown;
    public boolean isPaused;
    public boolean isAdjusting;
    public boolean isRestoring;
    public View leftPanelView;
    public boolean fineTuneFlag;
    public View bottomMaskView;
    public ImageView bottomImage;
    public boolean ignoreFocus;
    public ImageView imageView;
    public SessionHolder sessionHolder;
    public boolean hasPendingState;
    public ConcealerView concealerView;
    public BackgroundMaskView backgroundMaskView;
    public boolean isDirty;
    public ThreadPoolExecutor executor;
    public FPSampleController fpSampleController;
    public boolean hasPendingDownload;
    public boolean samplePanelEnabled;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public SessionToolbarManager bottomToolbarManager;
    public AdController adController;
    public boolean isBackLocked;
    public FineTuneToolBar fineTuneToolBar;
    public boolean destroyed = false;
    /**
     * Dialogs are held weakly so this list does not keep a dismissed dialog in memory.
     */
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    /**
     * Both tab indexes start at 4 and stay there until setCurrentTabIndex changes them.
     */
    public int currentTabIndex = 4;
    public int previousTabIndex = 4;
    public final Collection<StateListener> stateListeners = new ArrayList<>();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public Runnable idleAction = Runnables.doNothing();
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);
    public Runnable pendingRunnable = null;
    /**
     * Holds style futures that are still running. applyStyle adds each one and removes it once it
     * completes.
     */
    public final Collection<ListenableFuture<?>> pendingFutures;
    public final BeautyAgentResources agentResources;
    public ActivityResultLauncher<Boolean> iapLauncher;

    /**
     * Builds the state snapshot that gets committed after a beautifier task. Returns null when
     * there is no pan-zoom view or when face data cannot be read at the current face index.
     */
    @Nullable
    public final ImageStateInfo createGlobalStateInfo(boolean isFineTuneHint, ImageStateInfo.ImageStateInfoBuilder baseBuilder, BeautifierTaskInfo taskInfo) {
        GLImageView engine = getPanZoomView();
        if (engine == null) {
            Log.error("EditViewActivity", "Can't make global state info. PanZoomViewer is null.");
            return null;
        }

        ImageStateInfo parent;
        long imageId = StatusManager.getSharedInstance().getImageId();
        // Fine-tune asks for the stored state directly. The global path uses the variant that may
        // return null, and a null parent is handled further down.
        if (isFineTuneHint) {
            parent = StatusManager.getSharedInstance().getImageState(imageId);
        } else {
            parent = StatusManager.getSharedInstance().getImageStateOrNull(imageId);
        }

        List<FaceData> uiFaces = FaceDataUnit.getUiFaceListOf(isFineTuneHint ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        List<FaceData> engineFaces = FaceDataUnit.getEngineFaceListOf(isFineTuneHint ? FaceDataUnit.SessionType.FINE_TUNE : FaceDataUnit.SessionType.GLOBAL);
        // The face steps below run only when at least one of the two lists has faces. A photo with
        // no faces skips straight to building the state.
        boolean hasFaceSession = !engineFaces.isEmpty() || !uiFaces.isEmpty();
        if (hasFaceSession) {
            try {
                int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
                // An out-of-range index falls back to the first face. With 3 UI faces and an index
                // of 5, face 0 is used.
                if (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size()) {
                    safeFaceIndex = 0;
                }

                FaceData uiFace = uiFaces.get(safeFaceIndex);
                FaceDataUnit.applyUiFeaturePoints(uiFace);
            } catch (Throwable throwable) {
                Log.wtfWithThrowable("EditView", "makeGlobalStateInfo", new IllegalStateException("makeGlobalStateInfo 1 uiFaceList.size:" + uiFaces.size() + ", faceIndex:" + FaceDataUnit.getCurrentFaceIndex() + ", useFineTune:" + isFineTuneHint));
                return null;
            }

            // The engine list is read with the index clamped against the UI list. If the engine
            // list is shorter, the get throws and the catch below returns null.
            try {
                int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
                if (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size()) {
                    safeFaceIndex = 0;
                }

                FaceData uiFace = uiFaces.get(safeFaceIndex);
                FaceDataUnit.applyUiFrameToFace(uiFace);
                FaceDataUnit.applyUiFrameToFace(engineFaces.get(safeFaceIndex));
                FaceDataUnit.applyEyebrowPoints(uiFace);
                FaceDataUnit.applyEyebrowPoints(engineFaces.get(safeFaceIndex));
            } catch (Throwable throwable) {
                Log.wtfWithThrowable("EditView", "makeGlobalStateInfo", new IllegalStateException("makeGlobalStateInfo uiFaceList.size:" + uiFaces.size() + ", faceIndex:" + FaceDataUnit.getCurrentFaceIndex() + ", useFineTune:" + isFineTuneHint));
                return null;
            }
        }

        final EditSessionHolder sessionHolder = Stylist.getInstance().getSessionHolder();

        // With no stored state, a parent is built from the live view's width, height and
        // orientation. The final builder below can then copy from it the same way it would from a
        // stored one.
        if (parent == null) {
            int safeFaceIndex = FaceDataUnit.getCurrentFaceIndex();
            // The index is clamped only when faces exist. Without faces it is not used, because
            // the face fields are skipped.
            if (hasFaceSession && (safeFaceIndex < 0 || safeFaceIndex >= uiFaces.size())) {
                safeFaceIndex = 0;
            }

            ImageStateInfo.ImageStateInfoBuilder syntheticBuilder = ImageStateInfo.builder()
                    .setImageId(imageId)
                    .setWidth(engine.getInfo().width)
                    .setHeight(engine.getInfo().height)
                    .setOrientation(engine.getInfo().orientation)
                    .setUiFaces(uiFaces)
                    .setEngineFaces(engineFaces)
                    .setExtraData(null)
                    .setSessionHolder(sessionHolder)
                    .setLabel("")
                    .setFineTune(fineTuneFlag);

            if (hasFaceSession) {
                syntheticBuilder
                        .setFaceBounds(uiFaces.get(safeFaceIndex).getAlignmentData().getBounds())
                        .setFaceLandmarks(uiFaces.get(safeFaceIndex).getAlignmentData().getLandmarks())
                        .setFaceIndex(safeFaceIndex);
            }

            parent = syntheticBuilder.build();
        }

        final EditSessionHolder finalSessionHolder = Stylist.getInstance().getSessionHolder();
        MakeupState session = StatusManager.getSharedInstance().getDataEditCenter();
        finalSessionHolder.setEffectSetting(session);
        // Size, orientation, face bounds, label and extra data come from the parent. Faces,
        // session holder, eyebrow flag and fine-tune flag come from the current values.
        ImageStateInfo.ImageStateInfoBuilder finalBuilder = baseBuilder
                .setImageId(imageId)
                .setWidth(parent.width)
                .setHeight(parent.height)
                .setOrientation(parent.orientation)
                .setUiFaces(uiFaces)
                .setEngineFaces(engineFaces)
                .setFaceBounds(parent.getFaceBounds())
                .setFaceLandmarks(parent.getFaceLandmarks())
                .setFaceIndex(parent.faceIndex)
                .setExtraData(parent.getExtraData())
                .setSessionHolder(finalSessionHolder)
                .setLabel(parent.getLabel())
                .setHasEyebrow(EyebrowFaceHelper.hasEyebrowData(session))
                .setFineTune(fineTuneFlag);

        // Each result is copied only when the task produced it, so values already on baseBuilder
        // are kept otherwise.
        if (taskInfo.getMakeupResult() != null) {
            finalBuilder.setMakeupResult(taskInfo.getMakeupResult());
        }

        if (taskInfo.getSkinResult() != null) {
            finalBuilder.setSkinResult(taskInfo.getSkinResult());
        }

        if (taskInfo.getHairResult() != null) {
            finalBuilder.setHairResult(taskInfo.getHairResult());
        }

        return finalBuilder.build();
    }

    /**
     * Returns a cancelled future when there is no pan-zoom view. Otherwise the future is obtained
     * before the curView buffer load is issued on the view.
     */
    public ListenableFuture<ImageBufferWrapper> renderCurViewBuffer(BeautifySetting setting, boolean newHdBuffer) {
        final GLImageView engine = getPanZoomView();
        if (engine == null) {
            return Futures.immediateCancelledFuture();
        }

        ImageLoader.LoadConfig loadConfig = createImageLoadConfig(setting, newHdBuffer, false);
        ListenableFuture<ImageBufferWrapper> loadFuture = loadImageBufferAsync(setting, loadConfig, true);
        engine.loadBuffer(ImageLoader.BufferName.curView, loadConfig);
        return loadFuture;
    }

    /**
     * Does nothing before bottomImage exists. This only ever sets isPresetMenuShown to true;
     * disabling the view leaves the flag as it was.
     */
    public void setSaveViewEnabled(boolean enabled) {
        if (bottomImage == null) {
            return;
        }

        bottomImage.setEnabled(enabled);
        if (bottomImage.getVisibility() == View.VISIBLE && bottomImage.isEnabled()) {
            isPresetMenuShown = true;
        }
    }

    /**
     * If the activity condition fails, the mask is cleared and no animation runs.
     */
    @UiThread
    public void playBackgroundMaskAnimation() {
        if (!ConditionalGuards.activityCondition(this).isMet()) {
            backgroundMaskView.clearMask();
            return;
        }

        // The mask fades to half alpha over 1400 ms, then back to 0 over 600 ms, so the whole
        // sequence takes 2000 ms.
        final ObjectAnimator animatorShow = ObjectAnimator.ofFloat(backgroundMaskView, "alpha", 0f, 0.5f);
        animatorShow.setDuration(1400);
        final ObjectAnimator animatorHide = ObjectAnimator.ofFloat(backgroundMaskView, "alpha", 0.5f, 0f);
        animatorHide.setDuration(600);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorShow, animatorHide);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // The busy session starts when the listener is created, just before start, and its
            // 2100 ms covers the 2000 ms sequence. It is closed on both end and cancel, so it
            // never outlives the animation.
            final BusySession busySession = EditViewActivity.this.beginBusySession(2100, 0);
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug("EditViewActivity", "backgroundMaskView onAnimationEnd");
                EditViewActivity.getBackgroundMaskView(EditViewActivity.this).clearMask();
                busySession.close();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.debug("EditViewActivity", "backgroundMaskView onAnimationCancel");
                EditViewActivity.getBackgroundMaskView(EditViewActivity.this).clearMask();
                busySession.close();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Runs a preview with every effect enabled on the given state. The callback fires only while
     * the activity condition holds, and the future is tracked so it can be followed later.
     */
    public final void applyStyleToFuture(SettableFuture result, BusySession session, MakeupState dataEditCenter) {
        BeautifierTaskInfo settings = BeautifierTaskInfo.builder().enableAllEffects().enablePreview().build();

        Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(dataEditCenter, settings).build();
        final ListenableFuture beautifierFuture = Stylist.getInstance().applyLiveEffect(request);
        this.trackFuture(beautifierFuture);

        FutureUtils.addCallback(beautifierFuture,
                ConditionalGuards.guardActionCallback(
                        ConditionalGuards.activityCondition(this),
                        new ApplyLiveEffectCallback(this, result, beautifierFuture, session)));
    }

    /**
     * Saves the current look. User photos go through face detection first; built-in sample photos
     * are analysed through VenusHelper.
     */
    public final void saveLooks(final StatusManager sm, PhotoRecord photoRecord) {
        // The busy session is created and stored only once. Later calls reuse it until the face
        // callback closes it.
        if (!agentResources.colorUnit.isSet()) {
            BusySession busySession = beginBusySession(0L, BusyIndicatorDialog.Text.LOOKS.stringResId);
            agentResources.colorUnit.set(busySession);
            if (hasPendingEdits()) {
                applyTouchView((PanelView) busySession, this);
            }
        }
        if (hasPendingState) {
            restoreOriginalImage();
        }

        YMKShareLooksEvent.Face_Photo facePhoto = YMKShareLooksEvent.Face_Photo.User_Photo;
        YMKShareLooksEvent.setFacePhoto(facePhoto);
        YMKShareLooksEvent.setShareSource(facePhoto.getName());

        if (photoRecord == PhotoRecord.USER_PHOTO) {
            // Detection results already held are reused when detection is on outside hair mode,
            // when effects are flattened, or when forceSaveFlag is set. In hair mode with
            // detection on, the image is saved without a face pass.
            if ((BeautifierCommitHelper.INSTANCE.isDetectionEnabled() && !this.isHairCamMode() && !this.isHairCamTab()) || isEffectFlattened() || forceSaveFlag) {
                List<FaceData> facesList = StatusManager.getSharedInstance().getDetectedFaces();

                sm.applyFaceDetectionResult(new FaceDetectCallback(this), facesList, bottomToolbarManager.getHandler());
            } else if (BeautifierCommitHelper.INSTANCE.isDetectionEnabled() && (this.isHairCamMode() || this.isHairCamTab())) {
                saveEditedImage();
            } else {
                YMKSavingPageEvent.setNeedFaceDetect(true);
                sm.detectFaces(new VenusHelper.FaceListCallback() {
                    @Override
                    public void onFacesUpdated(List<FaceData> faceList) {
                        Log.debug("EditViewActivity_#141656", "after updateFaceInf::faceList size=" + faceList.size());
                        new FaceTrackEvent(faceList.size()).send();

                        EditViewActivity.getUnitHolder(EditViewActivity.this).colorUnit.close();
                        EditViewActivity.refreshFcState(EditViewActivity.this);

                        // The deferred action runs at most once and is cleared after it runs, so a
                        // later face update does not repeat it.
                        Runnable runnable = EditViewActivity.this.pendingRunnable;
                        if (runnable != null) {
                            runnable.run();
                            EditViewActivity.this.pendingRunnable = null;
                        }
                    }

                    @Override
                    public void onCancel() {
                        EditViewActivity.refreshFcState(EditViewActivity.this);
                    }
                }, bottomToolbarManager.getHandler());
            }
        } else {
            YMKShareLooksEvent.setFacePhoto(YMKShareLooksEvent.Face_Photo.Built_In_Photo);
            YMKShareLooksEvent.setShareSource(MakeupCameraSamples.getSourceName(photoRecord));

            this.addDisposable(
                    VenusHelper.getInstance().analyzeSampleFaces(photoRecord, BeautifierCommitHelper.INSTANCE.getDetectionConfig())
                            .L(nw.a_2.c())
                            .U(this::onFaceDataResult, this::onAnalyzeSampleFailed));
        }
    }

    /**
     * The extra is removed before any check, so one cancelled result is handled only once even
     * when it is ignored. Only the AI lighting type acts, and only when the back target is
     * beautyAgent.
     */
    public final void handleCancelledResult(Intent data) {
        String naviBackInfo = data.getStringExtra("RESULT_CANCELLED_TYPE");
        data.removeExtra("RESULT_CANCELLED_TYPE");
        if (naviBackInfo == null) {
            return;
        }

        if (!hasBeautyAgentTarget()) {
            return;
        }

        if ("TYPE_AI_LIGHTING".equals(naviBackInfo)) {
            this.handleBackPress2();
        }
    }

    public boolean isFragmentVisible() {
        Fragment fragment = fineTuneToolBar;
        return fragment != null && fragment.isVisible();
    }

    public final void onAnalyzeSampleFailed(Throwable throwable) {
        Log.wtfWithThrowable("EditViewActivity", "analyzeSampleImageFailed", throwable);
        handleNoFace();
    }

    /**
     * Non-premium items skip the download request and return directly. Premium items, judged by
     * payload or guid, get a high-priority premium download.
     */
    public final z_2 createPanelDownloadTask(final String featureName, String itemGuid, YMKPrimitiveData.Payload2 payload2) {
        if (!PanelDataCenter.isPremiumPayload(payload2) && !PanelDataCenter.isPremiumGuid(payload2.getGuid())) {
            return u_2.H(featureName);
        }

        this.ensureSubject();
        return DownloadMakeupHelper.DownloadRequestBuilder.of(itemGuid, featureName)
                .setPriority(NetworkTaskManager.TaskPriority.HIGH)
                .setSourceType(YMKPrimitiveData.SourceType.MAKEUP_PREMIUM)
                .build5()
                .setMinVersion(true);
    }

    /**
     * The flag is removed right after it is read, so a redelivered intent does not reload a second
     * time. With no toolbar manager yet, nothing is reloaded.
     */
    public final void handleReloadSessionIntent(Intent intent) {
        if (!intent.getBooleanExtra("RELOAD_SESSION_IMAGE", false)) {
            return;
        }

        intent.removeExtra("RELOAD_SESSION_IMAGE");

        if (bottomToolbarManager == null) {
            return;
        }

        Log.debug("EditViewActivity", "[onNewIntent] reloading session image for current id=" + StatusManager.getSharedInstance().getImageId());

        bottomToolbarManager.reload();
    }

    /**
     * Applies only to the beautyAgent target without a Type. The toolbar update is posted to the
     * decor view so it runs after the current frame work.
     */
    public void postRestoreWindowAction() {
        if (!isBeautyAgentWithoutType()) {
            return;
        }
        isBackLocked = false;
        getWindow().getDecorView().post(() -> updateToolbarVisibility());
    }

    public void setRestoringFlag(boolean restoring) {
        this.isRestoring = restoring;
    }

    /**
     * Opacity holds at 0 for 233 ms, fades in over 750 ms, holds at 1 for 400 ms, then fades out
     * over 83 ms: 1466 ms in all. The view is cleared on both end and cancel.
     */
    @UiThread
    public void playConcealerAnimation() {
        if (!ConditionalGuards.activityCondition(this).isMet()) {
            concealerView.clear();
            return;
        }

        ObjectAnimator animatorWaitRemoveFace = ObjectAnimator.ofFloat(concealerView, "alpha", 0f, 0f);
        animatorWaitRemoveFace.setDuration(233L);
        final ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(concealerView, "alpha", 0f, 1f);
        animatorFadeIn.setDuration(750L);
        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(concealerView, "alpha", 1f, 1f);
        animatorShow.setDuration(400L);
        final ObjectAnimator animatorFadeOut = ObjectAnimator.ofFloat(concealerView, "alpha", 1f, 0f);
        animatorFadeOut.setDuration(83L);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorWaitRemoveFace, animatorFadeIn, animatorShow, animatorFadeOut);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.debug("EditViewActivity", "concealerView onAnimationEnd");
                EditViewActivity.getConcealerView(EditViewActivity.this).clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.debug("EditViewActivity", "concealerView onAnimationCancel");
                EditViewActivity.getConcealerView(EditViewActivity.this).clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    public lw.a_2 createInfoObservable() {
        return LookApplyHelper.observeTaskInfo()
                .z(info -> observeBeautifierTask(info));
    }

    /**
     * Shows a busy indicator while Glide decodes the photo into a square target bounded by
     * ScaleUtils.getMaxImageSize on both sides. ignoreFocus is set before the load begins.
     */
    public final void showPhotoLoading() {
        ignoreFocus = true;
        final PanelView panelView = (PanelView) this.showBusyIndicator();
        panelView.setInteractive(true);
        // The observer cancels the load and closes the panel, and always reports not ready.
        panelView.setObserver(new Readiness() {
            @Override
            public boolean isReady() {
                panelView.close();
                EditViewActivity.this.onLoadCancelled();
                return false;
            }
        });

        final int maxSize = ScaleUtils.getMaxImageSize();

        q7.a_2 options = (g_2) new g_2()
                .x0(new BitmapTransform())
                .p(DecodeFormat.PREFER_ARGB_8888)
                .c()
                .i(a7.c_2.a);
        options.g();

        Glide
                .with(this)
                .asBitmap()
                .load(this.getImageUri())
                .apply(options)
                .into(new r7.i_2<Bitmap>(maxSize, maxSize) {
                    @Override
                    public void k(@Nullable Drawable errorDrawable) {
                        this.finishLoading();
                        EditViewActivity.refreshHeState(EditViewActivity.this);
                    }

                    // Shared by the success and error paths, so the indicator is released and its
                    // observer dropped whichever way the load ends.
                    public final void finishLoading() {
                        EditViewActivity.setPremiumFlag(EditViewActivity.this, false);
                        panelView.setInteractive(false);
                        panelView.setObserver(null);
                        panelView.close();
                    }

                    @Override
                    @SuppressLint("MissingPermission")
                    public void g(Bitmap bitmap, s7.f_2<? super Bitmap> transition) {
                        this.finishLoading();

                        ImageBufferWrapper wrapper;
                        // If wrapping the bitmap fails, the state is refreshed and nothing is
                        // stored or scanned.
                        try {
                            wrapper = new ImageBufferWrapper(bitmap);
                        } catch (Throwable error) {
                            EditViewActivity.refreshPeState(EditViewActivity.this);
                            return;
                        }

                        // The photo is stored under id -20 and claimed with INSTANCE_ID before
                        // init runs; the face scan starts only after init completes.
                        ViewEngine.getInstance().putImageBuffer(-20L, wrapper);
                        StatusManager.getSharedInstance().setImageIdWithOwner(-20L, EditViewActivity.INSTANCE_ID);
                        EditViewActivity.this.addDisposable(
                                EditViewActivity.this.buildInitCompletable()
                                        .H(nw.a_2.c())
                                        .N(new qw.a_2() {
                                            @Override
                                            public void run() {
                                                EditViewActivity.this.startFaceScan();
                                            }
                                        }, ErrorHandler.LOG));
                    }
                });
    }

    /**
     * Goes back to tab 0 only when nothing is dirty, faces exist, and either there is no feature
     * panel or the face panel is the active one.
     */
    public void handleRefresh() {
        showDetailPanel(DetailDialog.shouldShow(getCurrentSessionInfo()));
        final boolean hasNoFaces = FaceDataUnit.hasNoFaces();
        final boolean hasFaceFeature = this.getFeaturePanel() != null;
        final boolean isFaceSession = isFacePanelActive();
        if (!isDirty && !hasNoFaces && (!hasFaceFeature || isFaceSession)) {
            this.setCurrentTabIndex(0);
        }
        subscribeTopToolbar();
    }

    /**
     * Returns false when there is no intent. The match on "beautyAgent" ignores case.
     */
    public boolean hasBeautyAgentTarget() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        return "beautyAgent".equalsIgnoreCase(intent.getStringExtra("naviBackTarget"));
    }

    public final boolean isRestoreSessionIntent() {
        return getIntent().getBooleanExtra("RESTORE_SESSION", false) && !isBeautyFeatureAvailable();
    }

    public void reloadSessionImage() {
        bottomToolbarManager.reload();
    }

    public void initBottomToolbarManager() {
        (bottomToolbarManager = new SessionToolbarManager(this, new GLImageView.ViewSettings(), StatusManager.getSharedInstance().getImageId())).setMode(4);
    }

    public void updateSamplePanel() {
        fpSampleController.setEnabled(samplePanelEnabled);
    }

    /**
     * Fails at once when the activity is gone. When showBusy is off, the busy session is EMPTY, so
     * closing it does nothing.
     */
    @NonNull
    public ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StylistRequest request) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            return Futures.immediateFailedFuture(new IllegalStateException("EditViewActivity already been destroyed"));
        }

        final BusySession busySession = request.showBusy ? beginBusySession(request.busyDelay, request.busyTextRes) : BusySession.EMPTY;
        final ListenableFuture styleFuture = Stylist.getInstance().applyStyle(request);
        pendingFutures.add(styleFuture);
        return FutureUtils.addCallback(styleFuture, new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                busySession.close();
                EditViewActivity.getPendingFutures(EditViewActivity.this).remove(styleFuture);
            }

            @Override
            public void onSuccess(BeautifierTaskInfo info) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.errorWithThrowable("EditViewActivity", "applyStyle", throwable);
            }
        });
    }

    public final String saveBufferToTempFolder(ImageBufferWrapper wrapper) {
        String folderPath = StatusManager.getTempFolderPath();
        File folder = new File(folderPath);
        // mkdir creates only the last folder level, and its result is not checked.
        if (!folder.exists()) {
            folder.mkdir();
        }
        return ImageBufferHelper.saveToFolder(wrapper, folderPath);
    }

    /**
     * Id -7 is saved only when it is an HD photo. Id -14 saves the buffer stored under -13. Every
     * other case, or a missing -13 buffer, returns an empty string.
     */
    public final String getSavedImagePath(long imageId, ImageBufferWrapper wrapper) {
        if (-7L == imageId && PhotoQuality.isHdPhoto(imageId)) {
            return saveBufferToTempFolder(wrapper);
        }
        if (imageId == -14L) {
            ImageBufferWrapper sourceBuffer = ViewEngine.getInstance().getImageBuffer(-13L);
            if (sourceBuffer != null) {
                return saveBufferToTempFolder(sourceBuffer);
            }
        }
        return "";
    }

    public final boolean isBeautyAgentWithoutType() {
        if (!hasBeautyAgentTarget()) {
            return false;
        }

        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        // A Type extra that is missing or empty both count as having no type.
        return TextUtils.isEmpty(intent.getStringExtra("Type"));
    }

    public final void requestDeferredUpdate() {
        performDeferredUpdate(this);
    }
}
