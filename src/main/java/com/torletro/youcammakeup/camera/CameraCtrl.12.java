package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPStruct$PayloadPreviewInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Range;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.CameraFeatureFlags;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;

import eu.c_2;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import base.DisposableBag;
import app.multilayer.DisposableHost;
import app.multilayer.IntentLauncher;
import lw.u_2;

import sharephoto.SharePhotoDialog;
import sharephoto.SharePhotoVariant;

import ow.b_2;

import v0.d_2;

import w.BarrierView;
import w.IndicatorView;
import w.VerticalSeekBar;
import w.dialogs.AlertDialog;

import livepanel.LiveApplyState;
import live.fragment.LiveBaseFragment;

/**
 * Camera screen controller: owns the live preview, capture, makeup panels and share dialog, and
 * answers LiveMakeupCtrl control and state callbacks.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.ControlListener, LiveMakeupCtrl.StateListener {
    public static final int DEFAULT_MARGIN = ResourceUtils.getDimensionPixelSize(R.dimen.t25dp);

    public static final List<Integer> STEP_VALUES = ImmutableList.of(0, 3, 5, 10);
    public static final d_2<String, Integer> ID_BY_NAME = createIdByName();
    public PfCamera camera;
    public SharePhotoDialog cameraHelper;
    public LocationPromotion cameraHolder;
    public boolean autoModeActive;
    public View cameraArea;
    public volatile int frameWidth;
    public boolean isBusy;
    public volatile int displayRotation;
    public View cameraGestureHintContent;
    public boolean compareActive;
    public View bottomPanel;
    public View alphaView;
    public SoundPlayer soundPlayer;
    public b_2 timerDisposable;
    public LiveBaseFragment currentPanel;
    public ImageView demoOverlay;
    public IndicatorView pageIndicator;
    public PanelDisplayStatus panelStatus;
    public ImageView logoImageView;
    public int applyingEffectCount;
    public ImageView detailButton;
    public FocusAreaView focusArea;
    public VerticalSeekBar exposureSeekBar;
    public Animator flashAnimator;
    public TextView titleText;
    public CameraZoomView zoomView;
    public View bottomBar;
    public CameraCompareView compareView;
    public View photoPickBottomLayout;
    public AlertDialog activeDialog;
    public TextView labelText;
    public TextView targetTitleView;
    public volatile boolean captureOccurred;
    public BroadcastReceiver cameraButtonReceiver;
    public volatile boolean captureAllowed;
    public volatile boolean cameraPaused;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean isFocusing = new AtomicBoolean(false);
    public final AtomicBoolean isSurfaceAvailable = new AtomicBoolean(false);
    public final boolean isAutoCaptureEnabled = PreferenceHelper.isCameraSettingFaceMetering();
    public boolean photoFlipOn = true;
    public LiveCategoryCtrl.TabCategory currentTab;
    public long lastFrameId;
    public final VideoRecordingCtrl captureController;
    public int currentZoom;
    public final CustomToast.Listener toastListener;
    public final PreviewEffectCtrl previewEffectCtrl;
    public final AmbientSampler faceDetector;
    public final View.OnClickListener detailClickListener;
    public final View.OnClickListener galleryClickListener;
    public final Runnable pendingRunnable;
    public b_2 loadingSubscription;
    public final DialogInterface.OnDismissListener dismissListener;
    public PreviewType previewType;
    public final Runnable dismissRunnable;
    public final FragmentActivity activity;
    public final DisposableBag disposables;
    public final ViewThrottler2 clickDelegate;
    public final Handler handler;
    public final et.a_2 categoryHolder;
    public final View anchorView;
    public final BarrierView barrierView;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraTaskRunner cameraAccess;
    public final MakeupCameraCtrl makeupCtrl;

    public enum PanelDisplayStatus {
        OPEN, CLOSE, NONE
    }

    public final void bindPanelEvents() {
        IAPWebStoreHelper.refresh();
        final LiveBaseFragment panel = currentPanel;
        if (panel != null) {
            if (panel instanceof LookEffectPanel) {
                disposables.add(((LookEffectPanel) panel).refreshLooks().N(sw.a_2.c, c_2.a));
            }
            else if (panel instanceof BasePagingPanel) {
                disposables.add(((BasePagingPanel) panel).refreshItems().N(sw.a_2.c, c_2.a));
            }
        }
    }

    public boolean runWhenReady(final Runnable pendingAction) {
        if (shouldShowPromotion(false, true)) {
            if (currentPanel instanceof CameraLipstickPanel && currentPanel.getBeautyMode() == BeautyMode.LIP_STICK) {
                final CameraLipstickPanel panel = (CameraLipstickPanel) currentPanel;
                panel.applyExportSetting(CloudExportHelper.getExportSetting());
            }
            runOnCameraActivity(new Runnable() {
                @Override
                public void run() {
                    runInBackground(pendingAction);
                }
            });
            setKeepScreenOn(true);
            return true;
        }
        else {
            clearPendingAction(null);
            setKeepScreenOn(false);
            return false;
        }
    }

    public final void setCategoryListener() {
        categoryCtrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onCategorySelected(LiveCategoryCtrl.LiveCategory category, String categoryId, @Nullable Bundle extras) {
                selectCategory(CameraCtrl.this, category, extras);
            }

            @Override
            public void onCategoryCleared() {
                resetViews(CameraCtrl.this);
            }

            @Override
            public void onTabSelected(LiveCategoryCtrl.TabCategory tab, @Nullable Bundle extras) {
                openTab(CameraCtrl.this, tab, extras);
                updateTabPanelVisibility();
            }
        });
    }

    public final void togglePanel() {
        if (panelStatus == null) {
            openPanel(LiveCategoryCtrl.LiveCategory.LOOKS, null);
        } else {
            if (panelStatus == PanelDisplayStatus.OPEN) {
                setPanelDisplayStatus(PanelDisplayStatus.CLOSE);
            }
            else {
                setPanelDisplayStatus(PanelDisplayStatus.OPEN);
            }
            setPanelVisible(false);

            if (currentTab != LiveCategoryCtrl.TabCategory.LOOKS) {
                if (panelStatus == PanelDisplayStatus.OPEN) {
                    setCompareVisible(true);
                }
                else {
                    setCompareVisible(false);
                }
            }
            updatePanelState();
            updateTabPanelVisibility();
        }
    }

    @Override
    public LiveCategoryCtrl.TabCategory getTabCategory() {
        return currentTab;
    }

    /**
     * True only when both tests pass: the width/height ratio (height/width in portrait) lies in
     * the range, and frameWidth is within 2% of the parent container height. With frameWidth 0 the
     * difference counts as 1.0, so the result is false. Example: frameWidth 1000 and container
     * 1015 give 0.015, which passes; a container of 1030 gives 0.03, which fails.
     */
    public boolean isPreviewAspectMatch(Range<Float> aspecRatioRange, int width, int height) {
        ViewGroup parent = (ViewGroup) cameraArea.getParent();
        int containerHeight = parent.getHeight();
        // Rotations of 0 and 180 count as portrait, 90 and 270 as landscape, so the ratio is taken
        // the other way round.
        boolean isPortrait = displayRotation % 180 == 0;

        float diffRatio = frameWidth != 0 ? Math.abs((float) (frameWidth - containerHeight) / frameWidth) : 1.0F;
        return (isPortrait ? aspecRatioRange.contains((float) height / (float) width) : aspecRatioRange.contains((float) width / (float) height)) && diffRatio <= 0.02F;
    }

    public final void hideSeekBarUnit() {
        View unit1 = findView(R.id.seek_bar_unit_1);
        unit1.setVisibility(View.GONE);
    }

    public final void toggleFlip() {
        autoModeActive = autoModeActive ^ true;
        cameraAccess.resetIfSafe();
    }

    public final void setDetailSelected(boolean selected) {
        cameraGestureHintContent.setSelected(selected);
    }

    @WorkerThread
    public ListenableFuture<Void> quickCapture() {
        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - quickCapture with isPhotoFlipOn: " + photoFlipOn);

        // The panel flag is touched on the handler thread, not on this worker thread.
        if (!captureAllowed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enablePanelFlag();
                }
            });

            return Futures.immediateCancelledFuture();
        }

        soundPlayer.play(2);

        final SettableFuture<Void> result = SettableFuture.create();
        final CameraFeatureFlags.FeatureFlagsBuilder featureFlagsBuilder = new CameraFeatureFlags.FeatureFlagsBuilder();
        // Shutter effect and grid go together. With no look applied and auto-save on, flash is
        // requested instead and the shutter effect in onImageReady is skipped.
        boolean apply = true;
        featureFlagsBuilder.setAutoFocus(autoModeActive).setPhotoFlip(photoFlipOn).setTimerEnabled(true).setFaceTracking(LiveSettingCtrl.getInstance().isEnabled(BeautyMode.EYE_BROW));
        if (isUsingLookFlag()) {
            featureFlagsBuilder.setGridEnabled(true);
        }
        else {
            if (PreferenceHelper.isAutoSavePhoto()) {
                featureFlagsBuilder.setFlashEnabled(true);
                apply = false;
            }
            else {
                featureFlagsBuilder.setGridEnabled(true);
            }
        }
        // Preview effects and face detection are halted before the camera thread prepares the
        // capture.
        previewEffectCtrl.pause();
        previewEffectCtrl.reset();
        faceDetector.pause();

        final boolean applyFeatureFlag = apply;
        // The lock holds until capture() returns, so camera setup and the capture request are not
        // interleaved with other lock holders.
        lock.lock();
        try {
            // prepareCapture must finish on the camera thread before capture starts; get()
            // rethrows its failure, which sends control to the catch.
            FutureTask<?> setupFuture = ListenableFutureTask.create(() -> prepareCapture());
            getMakeupCtrl().runOnCameraThread(setupFuture);
            setupFuture.get();
            getMakeupCtrl().getLiveCtrl().capture(featureFlagsBuilder.build(), null, new LiveMakeupCtrl.CaptureCallback() {
                @Override
                public void onImageReady() {
                    Log.debug("CameraCtrl", "[quickCapture] onImageReady");

                    if (applyFeatureFlag) {
                        getShutterEffect(CameraCtrl.this).start();
                    }
                }

                @Override
                public void onImageSaved(final LiveMakeupCtrl.CaptureResult2 afterImageSaved) {
                    // The result is set in the completion callback (a), which both the success and
                    // failure paths share, so a failed look future still resolves the capture
                    // future.
                    vt.d_2.a(getLookFuture(CameraCtrl.this, afterImageSaved), new vt.b_2<Void>() {
                        @Override
                        public void a() {
                            result.set(null);
                        }

                        @Override
                        public void onSuccess(Void aVoid) {
                        }

                        @Override
                        public void onFailure(Throwable exp) {
                            Log.error("CameraCtrl", "[onImageSaved] afterImageSaved failed", exp);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            Log.error("CameraCtrl", "[quickCapture] capture failed", e);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    closePanel();
                }
            });
        } finally {
            lock.unlock();
        }
        return result;
    }

    public final void initCompareView() {
        compareView = findView(R.id.compareView);
    }

    public void updateTabPanelVisibility() {
        if (alphaView != null) {
            alphaView.setVisibility(panelStatus == CameraCtrl.PanelDisplayStatus.OPEN ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        Log.debug("CameraCtrl", "surfaceChanged");
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        Log.debug("CameraCtrl", "surfaceCreated");
        // Surface availability is recorded only while both capturing and focusing are set. The
        // camera is reset only when no share dialog is held.
        if (capturing.get() && isFocusing.get()) {
            isSurfaceAvailable.set(true);
            if (cameraHelper == null) {
                cameraAccess.resetIfSafe();
            }
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The availability flag is cleared before the preview restart, so code that checks it sees
        // the surface as gone.
        Log.debug("CameraCtrl", "surfaceDestroyed");
        isSurfaceAvailable.set(false);
        cameraAccess.restartPreview();
        setCameraAlpha(false);
    }

    @Override
    public final boolean isVideoPreviewActive() {
        // Video preview counts as active only when the preview type is video and the recorder
        // reports ready.
        return previewType.isVideo() && captureController.getState().isReady();
    }

    /**
     * Repeats every second on the nw.a_2.c() scheduler. Any earlier timer is disposed first so
     * that two never run together.
     */
    public void scheduleTimedUpdate() {
        if (timerDisposable != null) {
            timerDisposable.b();
        }

        timerDisposable = lw.n_2.G0(1000L, TimeUnit.MILLISECONDS).o0(nw.a_2.c()).w0(l -> updateDetailButtonEnabled(l), c_2.a);
    }

    public void resetCategories() {
        categoryCtrl.reset();
    }

    public final void updateDetailButtonEnabled(Long timestamp) {
        if (detailButton != null) {
            boolean enabled = DetailDialog.canShow(LiveApplyState.current());
            detailButton.setEnabled(enabled);
        }
    }

    public final void onConfirmTimeoutDialog(DialogInterface dialog, int which) {
        // The saving flag is cleared before the camera reinitialises, so the timed-out save no
        // longer blocks it.
        LiveMakeupCtrl.setSavingImage(false);
        cameraAccess.initCamera();
    }

    /**
     * Sends the captured image on in priority order: back to the caller that set
     * PEC_RETURN_CAPTURED_IMAGE, export and launch, save event, edit event, auto-save, and
     * otherwise the share dialog. Returns true when the image was handed back to the caller, or
     * when no makeup result exists; returns false otherwise.
     */
    public boolean handleImageSaved(final LiveMakeupCtrl.CaptureResult2 afterImageSaved, final MakeupState makeupState, final boolean isAutoTest) {
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("PEC_RETURN_CAPTURED_IMAGE", false)) {
            returnToPecWithCapturedImage(afterImageSaved);
            return true;
        }
        if (exportAndLaunchCheck()) {
            exportAndLaunch();
        }
        else if (EventUnit.isSaveEvent(activity.getIntent())) {
            // The event save runs on the analytics background scheduler, and its outcome is
            // delivered on the nw.a_2.c() scheduler.
            u_2.D(() -> saveAutoEvent(makeupState, isAutoTest))
                    .W(CLFlurryAgentHelper.BACKGROUND_SCHEDULER)
                    .L(nw.a_2.c())
                    .a(eu.e_2.c(success -> onCameraStateChanged(success)));
        }
        else if (EventUnit.isEditEvent(activity.getIntent())) {
            launchEditView(afterImageSaved, makeupState);
        } else if (PreferenceHelper.isAutoSavePhoto()) {
            // Loading is shown and the saving flag set before the background save, so a new
            // capture waits until saveCapturedImage runs.
            showLoading(false);
            LiveMakeupCtrl.setSavingImage(true);
            u_2.D(() -> saveAutoEventFromDialog(makeupState, isAutoTest))
                    .W(CLFlurryAgentHelper.BACKGROUND_SCHEDULER)
                    .L(nw.a_2.c())
                    .a(eu.e_2.c(isFromEvent -> saveCapturedImage(afterImageSaved, isFromEvent)));
        }
        else {
            Bitmap origBm = afterImageSaved.originalImage;
            Bitmap resultBm = afterImageSaved.makeupResultImage;
            if (resultBm == null) {
                Log.warn("CameraCtrl", "afterImageSaved makeupResultImage is null");
                // Without a result bitmap no dialog is built, and cameraHelper keeps its earlier
                // value.
                return true;
            } else {
                cameraHolder = new LocationPromotion();
                // Both branches configure the dialog the same way; only the builder class depends
                // on the A/B group.
                if (!AbTestManager.isGroupB()) {
                    cameraHelper = new SharePhotoDialog.Builder(activity, resultBm, origBm)
                            .setShareSource(ShareActionProvider.ShareLookInfo.ShareSource.MAKEUP_CAM)
                            .setSaveCallback(new SharePhotoDialog.SaveCallback() {
                                @Override
                                public void onSaved() {
                                    IntentLauncher.handleCampaignLink(activity);
                                    reloadFilters(isRecording(CameraCtrl.this));
                                    bindLookPanel();
                                    refreshView();
                                }

                                @Override
                                public void onFailure() { }
                            })
                            .setDismissAction(new SharePhotoDialog.DismissAction() {
                                // Queues a throwing task on the GL thread, so whatever that thread
                                // runs next is stopped by an unchecked InterruptedException.
                                @Override
                                public void onAction() {
                                    // Interrupts the work running on the camera's GL thread
                                    getLiveMakeupCtrl(CameraCtrl.this).getGlView().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            throw ExceptionUtils.unchecked(new InterruptedException());
                                        }
                                    });
                                }
                            })
                            .setOriginalLooks(shouldFlattenEffect(makeupState))
                            .setImageToVideo(isDeviceCapable())
                            .setSwapSettings(shouldSwapSettings())
                            .setTemplateId(makeupState.getTemplateId())
                            .setTemplateName(!"default_original_looks".equalsIgnoreCase(makeupState.getLookGuid()) && makeupState.isLookApplied() ? makeupState.getLookGuid() : "")
                            .build();
                } else {
                    cameraHelper = new SharePhotoVariant.Builder(activity, resultBm, origBm)
                            .setShareSource(ShareActionProvider.ShareLookInfo.ShareSource.MAKEUP_CAM)
                            .setSaveCallback(new SharePhotoDialog.SaveCallback() {
                                @Override
                                public void onSaved() {
                                    IntentLauncher.handleCampaignLink(activity);
                                    reloadFilters(isRecording(CameraCtrl.this));
                                    bindLookPanel();
                                    refreshView();
                                }

                                @Override
                                public void onFailure() { }
                            })
                            .setDismissAction(new SharePhotoDialog.DismissAction() {
                                @Override
                                public void onAction() {
                                    // Interrupts the work running on the camera's GL thread
                                    getLiveMakeupCtrl(CameraCtrl.this).getGlView().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            throw ExceptionUtils.unchecked(new InterruptedException());
                                        }
                                    });
                                }
                            })
                            .setOriginalLooks(shouldFlattenEffect(makeupState))
                            .setImageToVideo(isDeviceCapable())
                            .setSwapSettings(shouldSwapSettings())
                            .setTemplateId(makeupState.getTemplateId())
                            .setTemplateName(!"default_original_looks".equalsIgnoreCase(makeupState.getLookGuid()) && makeupState.isLookApplied() ? makeupState.getLookGuid() : "")
                            .build();
                }
                cameraHelper.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        onShareDialogShown(dialog);
                    }
                });
                cameraHelper.setOnDismissListener(dismissListener);

                // The share dialog is held back when the rating dialog takes this turn. The source
                // is set either way.
                if (!maybeShowRatingDialogCheck()) {
                    cameraHelper.show();
                }
                YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
            }
        }
        return false;
    }

    public void initDetailButton() {
        this.detailButton = (ImageView) this.findView(R.id.camera_detail_button);
        if (this.detailButton != null) {
            this.detailButton.setActivated(true);
            this.detailButton.setOnClickListener(this.clickDelegate.wrap(this.detailClickListener));
            this.detailButton.setVisibility(View.GONE);
        }
    }

    @Override
    public MakeupCameraCtrl getMakeupCtrl() {
        return makeupCtrl;
    }

    public final void flushPendingUpdate() {
        // Drops the queued copy before running it now, so the update runs once, not twice.
        handler.removeCallbacks(pendingRunnable);
        pendingRunnable.run();
    }

    public final void showIapPromptIfNeeded() {
        // A cast on a null activity yields null, which is why the check follows. An activity that
        // is not a DisposableHost throws ClassCastException here.
        final DisposableHost host = (DisposableHost) activity;
        if (host == null) {
            return;
        }
        // Purchases are queried and synced only for users without a subscription; the work is tied
        // to the activity's lifetime.
        if (!IAPInfo.getInstance().isSubscribed()) {
            final IAPUtils iap = new IAPUtils();
            host.add(iap.queryPurchases(false).q(iap::syncPurchases).N(() -> logSubscriptionSuccess(), exp -> logSubscriptionError(exp)));
        }
    }

    public final void unlockCapture() {
        applyEffectsToModes(false);
    }

    public final void onCancelTimeoutDialog(DialogInterface dialog, int which) {
        releaseCamera(false);
    }

    public void bindLookPanel() {
        final LiveBaseFragment panel = currentPanel;
        if (panel instanceof LookEffectPanel) {
            disposables.add(((LookEffectPanel) panel).refreshLooks().N(sw.a_2.c, c_2.a));
        }
    }

    public final void initZoomSeekBar() {
        // Without an open camera the seek bar keeps no listener and no range.
        if (camera == null) {
            return;
        }

        final LiveMakeupCtrl.ValueRange intensityRange = getMakeupCtrl().getLiveCtrl().getSeekRange();
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                applyIndex(CameraCtrl.this, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // The seek bar starts at 0, so the range is shifted by its minimum. Example: range -4..4
        // with current 1 gives max 8 and progress 5.
        exposureSeekBar.setMax(intensityRange.getMax() - intensityRange.getMin());
        currentZoom = intensityRange.getCurrent() - intensityRange.getMin();
        exposureSeekBar.setProgress(currentZoom);
        setExposure(currentZoom);
    }

    public void updatePreviewInfo(IAPStruct$PayloadPreviewInfo info) {
        Log.debug("CameraCtrl", "updatePreviewInfo guid:" + info.guid);
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).setPayloadPreviewInfo(info);
        }
    }

    @Override
    public void setPageCount(int value) {
        pageIndicator.setCount(value);
        pageIndicator.setIndex(0);
        // The dot size is 8dp in pixels, and the spacing is 2.25 dots (18dp).
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, Globals.getInstance().getResources().getDisplayMetrics());
        pageIndicator.setItemSpacing((int) (size * 2.25F), 0);
        Drawable normal = Globals.getInstance().getResources().getDrawable(R.drawable.shape_indicator_dot_n);
        Drawable selected = Globals.getInstance().getResources().getDrawable(R.drawable.shape_indicator_dot_p);
        pageIndicator.setNormalIndicator(normal, size, size, 0);
        pageIndicator.setSelectedIndicator(selected, size, size, 0);
    }

    public final void dismissDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public final void registerCameraButtonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CAMERA_BUTTON");
        cameraButtonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Other actions are ignored, even though the filter admits only this one.
                if (!"android.intent.action.CAMERA_BUTTON".equals(intent.getAction())) {
                    return;
                }
                // When the button press opens a panel, the press does not also take a shot.
                if (tryShowPanel(false)) {
                    return;
                }
                if (CameraCtrl.this.canTakeShot()) {
                    getSetupFuture(CameraCtrl.this);
                }
            }
        };
        // From API 33 the platform call accepts the not-exported flag; older versions go through
        // ContextCompat. Either way, other apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(cameraButtonReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            ContextCompat.registerReceiver(activity, cameraButtonReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public final void lockCapture() {
        applyEffectsToModes(true);
    }

    public final void showTimeoutDialog() {
        // OK clears the saving flag and reinitialises the camera; Cancel releases it. The dialog
        // is not kept in activeDialog, so dismissDialog does not close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).withoutTitle().setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirmTimeoutDialog(dialog, which);
            }
        }).setNegativeButton(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelTimeoutDialog(dialog, which);
            }
        });

        builder.setMessage(R.string.camera_take_picture_time_out).show();
    }
}
