/*
 * Runs video recording for the live makeup camera. It binds the record, pause, stop, reset and
 * photo/video mode buttons, gives RecordingCtrl an encoding config and its listeners, and switches
 * groups of CameraCtrl views as the recording status moves between START, RESUME, PAUSE, STOP and
 * UNKNOWN. initialize must run first: later UI updates rely on the view fields and ViewGroupHelper
 * groups it sets up. Frame callbacks from the recording filter update recordedMillis and the
 * duration text, then post tick checks to cameraCtrl.handler. When a recording ends, its length
 * and filter size go into a VideoSaveInfo that launchVideoPlayer hands to VideoPlayActivity.
 */
package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.VideoPlayActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.camera.panel.FavoriteLookEffectPanel;
import com.torletro.youcammakeup.camera.panel.LiveRetouchPanel;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKResultPageEvent;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.unit.SpaceLimit;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.video.LiveRecordingFilter;
import com.torletro.youcammakeup.video.LiveRecordingProgressView;
import com.torletro.youcammakeup.video.RecordingCtrl;
import com.ralmevik.livepalette.LiveTheme;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.pf.common.io.IO;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.utility.CameraUtils;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import androidx.annotation.Nullable;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;


public final class VideoRecordingCtrl {
    /**
     * Scratch folder for temporary video files in the app cache. ensureVideoDir deletes it with
     * its contents, and prepareRecorder creates it again with mkdirs before each new file.
     */
    public static final File videoDir = new File(Globals.getAppCacheFolder(), "MakeupVideo");
    @NonNull
    public final CameraCtrl cameraCtrl;
    /**
     * Looping attention animation on the mode button. Its end listener restarts it. It stays null
     * when shouldHideModeButton was true at bind time, which is why every use checks for null.
     */
    public Animator modeAnimator;
    public View pauseCircle;
    public View durationPanel;
    public View indicator;
    public TextView durationText;

    public final RecordingCtrl recordingCtrl = new RecordingCtrl();

    /**
     * Length of the current recording in milliseconds, taken from the last written frame's
     * presentation time. It stops advancing once it reaches maxRecordSeconds. launchVideoPlayer
     * reads it as the duration and then zeroes it.
     */
    public long recordedMillis;
    /**
     * Last whole second shown in durationText. It starts at -1 because elapsed time never gives a
     * negative second, so the first call to updateElapsedText always writes the text.
     */
    public long lastShownSeconds = -1;
    public ViewGroupHelper idleViews;
    public ViewGroupHelper photoModeViews;
    public ViewGroupHelper videoModeViews;
    public ViewGroupHelper recordingViews;

    /**
     * Maximum recording duration in seconds.
     */
    public long maxRecordSeconds = TimeUnit.MINUTES.toSeconds(5);
    /**
     * Makes the near-limit storage toast appear at most once per recording. compareAndSet in
     * warnStorageIfLow sets it, and onRecordingFinished clears it.
     */
    public final AtomicBoolean storageWarned = new AtomicBoolean();

    public LiveRecordingProgressView progressView;

    public View recordButton;
    public View pauseButton;
    public View stopButton;

    public View modeButton;
    public View resetButton;
    public ViewGroupHelper previewViews;
    public ViewGroupHelper pauseStateViews;
    public ViewGroupHelper pauseOnlyViews;
    public ViewGroupHelper stopStateViews;
    public ViewGroupHelper stopOnlyViews;   // pause, stop buttons and duration panel
    public ViewGroupHelper resumeViews;

    /**
     * Set when the recorder reports an audio initialization error. discardRecording clears it at
     * the start of every discard.
     */
    public boolean audioNotInitialized;

    /**
     * Only keeps the camera controller. Every view field stays null until initialize runs
     * bindViews.
     */
    public VideoRecordingCtrl(@NonNull CameraCtrl cameraCtrl) {
        this.cameraCtrl = cameraCtrl;
    }

    /** The recording session: the looks applied while it records (CameraCtrl's applier records each). */
    public final Session session = new Session();

    /**
     * Returns the single session created with this controller, so CameraCtrl's look applier and
     * any reader share one LookRecorder.
     */
    public Session getSession() {
        return session;
    }

    /**
     * Holds one LookRecorder for the whole controller lifetime. A new recording does not replace
     * it.
     */
    public static final class Session {
        private final LookRecorder lookRecorder = new LookRecorder();

        public LookRecorder getLookRecorder() {
            return lookRecorder;
        }
    }

    public static final class LookRecorder {
        /**
         * Looks in the order they were applied. Only the synchronized record method appends, so
         * callers on different threads cannot corrupt the list.
         */
        private final List<YMKPrimitiveData.Payload2> looks = new ArrayList<>();

        /** Keeps each look applied (none for an applier without a look). */
        public synchronized void record(@Nullable YMKPrimitiveData.Payload2 look) {
            if (look != null) {
                // Duplicates are kept: applying the same look twice adds two entries.
                looks.add(look);
            }
        }
    }

    /**
     * Removes the whole scratch folder and everything in it. Temp files from earlier recordings
     * are deleted, and the next prepareRecorder call rebuilds the folder.
     */
    public static void ensureVideoDir() {
        FileUtils.deleteRecursively(videoDir);
    }

    /** No recording stays pending: its scratch files are gone (the wipe ensureVideoDir does). */
    public static void clearPendingState() {
        ensureVideoDir();
    }

    /**
     * The order matters: bindViews must run before initViewGroups because the groups capture the
     * view references it sets. restorePanelUi must come after both, since it changes the
     * visibility of idleViews, previewViews and the mode-view groups.
     */
    public void initialize() {
        bindRecorderListeners();
        bindViews();
        initViewGroups();

        restorePanelUi();
        cameraCtrl.updatePanelState();
    }

    /**
     * Same filter object that getFrameListener returns; both delegate to recordingCtrl.
     */
    public LiveRecordingFilter getFilter() {
        return recordingCtrl.getFilter();
    }

    /** The recorder's frame input: its recording filter (what RecordingCtrl.getOutput hands out). */
    public LiveRecordingFilter getFrameListener() {
        return recordingCtrl.getFilter();
    }

    /**
     * Builds a new helper on each call over the five recording controls. It includes the mode and
     * reset buttons, not only the three record buttons.
     */
    public ViewGroupHelper getRecordingButtons() {
        return ViewGroupHelper.of(recordButton, pauseButton, stopButton, modeButton, resetButton);
    }

    /**
     * Wires three listeners into recordingCtrl: the frame-time listener as its state listener, a
     * RecordingPulse for start/stop animations, and an error listener that logs each encoder or
     * muxer failure.
     */
    public final void bindRecorderListeners() {
        LiveRecordingFilter.TimeListener listener = new LiveRecordingFilter.TimeListener() {
            @Override
            public void onFrameWritten(long usPresentation) {
                // Freezes the length at the cap. With maxRecordSeconds 300 the cap is 300000 ms. A
                // frame at 300040000 µs arriving while recordedMillis is 299990 still sets 300040.
                // After that the check fails and later frames leave it alone.
                if (!isRecordedMillisAtLimit()) {
                    recordedMillis = TimeUnit.MICROSECONDS.toMillis(usPresentation);
                }
                // The text gets the uncapped frame time. updateElapsedText itself skips frames
                // that fall in an already shown second.
                updateElapsedText(TimeUnit.MICROSECONDS.toMillis(usPresentation));

                // Tick checks touch views and may end the recording through onPauseClick. They are
                // posted to cameraCtrl.handler rather than run inside the frame callback.
                cameraCtrl.handler.post(() -> handleTick(usPresentation));
            }

            // Runs on the handler for every written frame. The limit check comes last so the pause
            // button and storage toast react to the same frame time first.
            public final void handleTick(long usPresentation) {
                enablePauseIfReady(usPresentation);
                warnStorageIfLow(usPresentation);
                pauseIfLimitReached(usPresentation, maxRecordSeconds);
            }

            public final void enablePauseIfReady(long usPresentation) {
                // Whole seconds are truncated, so 1999999 µs counts as 1 second and leaves the
                // button disabled. 2000000 µs enables it.
                if (TimeUnit.MICROSECONDS.toSeconds(usPresentation) >= 2) {
                    enablePauseButton();
                }
            }

            public final void warnStorageIfLow(long usPresentation) {
                // Fires once the remaining time is at most 5 seconds. With a 300-second limit,
                // that is from second 295 on. compareAndSet turns later frames into no-ops until
                // storageWarned is reset.
                if ((maxRecordSeconds - TimeUnit.MICROSECONDS.toSeconds(usPresentation)) <= 5
                        && storageWarned.compareAndSet(false, true)) {
                    ToastUtils.showToastResIdDefaultGravity(R.string.common_error_ran_out_of_storage);
                }
            }

            public final void pauseIfLimitReached(long usPresentation, long recordableSeconds) {
                // The isActive check keeps later ticks from calling onPauseClick again once the
                // status has left the active states.
                if (TimeUnit.MICROSECONDS.toSeconds(usPresentation) >= recordableSeconds
                        && getStatus().isActive()) {
                    onPauseClick(pauseButton);
                }
            }

            // Converts the limit to milliseconds on each call, so changes to maxRecordSeconds from
            // prepareRecorder apply at once.
            public final boolean isRecordedMillisAtLimit() {
                long maxRecordMillis = TimeUnit.SECONDS.toMillis(maxRecordSeconds);
                return recordedMillis >= maxRecordMillis;
            }
        };
        // The frame-time listener goes in through setStateListener, and the RecordingPulse through
        // setCallback.
        recordingCtrl.setStateListener(listener);
        recordingCtrl.setCallback(new RecordingPulse());
        recordingCtrl.setProgressListener(new LiveRecordingFilter.ErrorListener() {
            @Override
            public void onMuxerError(Exception e) {
                logError("cannotCreateMuxer: " + e);
            }

            @Override
            public void onEncoderError(Exception e) {
                logError("cannotConfigureVideoEncoder: " + e);
            }

            @Override
            public void onSampleWriteError(Exception e) {
                logError("cannotGetVideoOutputBuffer: " + e);
            }

            @Override
            public void onAudioError(Exception e) {
                logError("audioIsNotInitialized: " + e);
                // Only the audio error sets a flag. The other errors are just logged.
                audioNotInitialized = true;
            }

            @Override
            public void onAudioRecordError(Exception e) {
                logError("cannotConfigureAudioEncoder: " + e);
            }
        });
    }

    /**
     * All recorder errors go to one log tag with a common prefix.
     */
    public final void logError(String message) {
        Log.error("VideoCtrl", "Video recording error: " + message);
    }

    /**
     * Looks up every recording view through cameraCtrl. Each click handler is wrapped by
     * cameraCtrl.clickDelegate rather than set directly.
     */
    public final void bindViews() {
        durationPanel = cameraCtrl.findViewById(R.id.videoRecordingDurationPanel);
        indicator = cameraCtrl.findViewById(R.id.videoRecordingIndicator);
        durationText = (TextView) cameraCtrl.findViewById(R.id.videoRecordingDurationText);
        recordButton = cameraCtrl.findViewById(R.id.videoRecBtn);
        recordButton.setOnClickListener(cameraCtrl.clickDelegate.wrap(this::onRecordClick));

        progressView = (LiveRecordingProgressView) cameraCtrl.findViewById(R.id.recordingProgressView);
        pauseCircle = cameraCtrl.findViewById(R.id.videoPauseCircle);
        pauseButton = cameraCtrl.findViewById(R.id.videoRecPauseBtn);
        pauseButton.setOnClickListener(cameraCtrl.clickDelegate.wrap(this::onPauseClick));

        stopButton = cameraCtrl.findViewById(R.id.videoRecStopBtn);
        stopButton.setOnClickListener(cameraCtrl.clickDelegate.wrap(this::onStopClick));

        resetButton = cameraCtrl.findViewById(R.id.videoResetButton);
        resetButton.setOnClickListener(cameraCtrl.clickDelegate.wrap(this::onResetClick));

        // Final so the mode click listener below can capture it. resetPulseAnimator removes
        // exactly this listener before ending the animation.
        final Animator.AnimatorListener endListener;

        modeButton = cameraCtrl.findViewById(R.id.videoRecModeBtn);
        // The mode button animates only while shouldHideModeButton is false. The animation
        // restarts itself from onAnimationEnd, and its first run is delayed 1000 ms through the
        // handler.
        if (!shouldHideModeButton()) {
            modeAnimator = ViewAnimationUtils.centerPivot(modeButton);
            endListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    modeAnimator.start();
                }
            };
            modeAnimator.addListener(endListener);
            cameraCtrl.handler.postDelayed(this::startModeAnimator, 1000);
        } else {
            endListener = null;
            modeAnimator = null;
        }

        modeButton.setOnClickListener(cameraCtrl.clickDelegate.wrap(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result from tryShowPanel takes the click: a panel was shown instead, and
                // the preview type stays as it is.
                if (cameraCtrl.tryShowPanel(true)) {
                    return;
                }

                Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick");

                final CameraCtrl.PreviewType type = cameraCtrl.previewType;
                final CameraCtrl.PreviewType nextType = type.toggle();

                Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick nextPreviewType.isVideo(): " + nextType.isVideo());
                Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick isVideoPermissionGranted(): " + cameraCtrl.checkPermissions());
                // Entering video without camera and audio permissions starts a permission request
                // and stops here. Both outcomes of the request call triggerModeClick, which runs
                // this onClick again.
                if (nextType.isVideo() && !cameraCtrl.checkPermissions()) {
                    Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick call requestVideoPermissions and return");

                    requestVideoPermissions();
                    return;
                }
                // The export folder must exist before any switch. If Exporter cannot create it,
                // the click does nothing.
                if (!Exporter.createFolder(null, new File(Exporter.getOutputFolderPath()))) {
                    return;
                }

                // toggle returned the current type, so there is no mode change to apply.
                if (nextType == type) {
                    Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick Exporter.mkdirs return false and return");
                    return;
                }

                if (nextType.isVideo()) {
                    cameraCtrl.logEvent(new YMKLiveCamEvent(
                            YMKLiveCamEvent.Operation.VIDEO, cameraCtrl.getMode(), cameraCtrl.getTabCategory()));
                } else {
                    cameraCtrl.logEvent(new YMKLiveCamEvent(
                            YMKLiveCamEvent.Operation.CAMERA, cameraCtrl.getMode(), cameraCtrl.getTabCategory()));
                }
                // The new preview type is applied first. Afterwards `type` still holds the old
                // mode, and the branch below uses it to pick which UI to restore.
                cameraCtrl.setPreviewType(nextType);

                // Leaving video stops and clears the recorder, wipes the scratch folder and
                // restores the panel UI. Entering video first checks asynchronously whether a
                // non-face effect is active.
                if (type.isVideo()) {
                    Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick showPhotoModeUi");
                    if (cameraCtrl.categoryCtrl.shouldSwitch(false)) {
                        cameraCtrl.categoryCtrl.selectTab(cameraCtrl.currentTab);
                    }
                    resetRecording();
                    restorePanelUi();
                } else {
                    Log.debug("VideoCtrl", "mVideoRecModeBtn - onClick showVideoModeUi");
                    if (cameraCtrl.categoryCtrl.shouldSwitch(false)) {
                        cameraCtrl.categoryCtrl.selectTab(cameraCtrl.currentTab);
                    }

                    // The subscription goes into cameraCtrl.disposables so it can be cleared with
                    // the camera. The result is observed on the main thread because both handlers
                    // change views.
                    cameraCtrl.disposables.add(buildEffectSingle().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onEffectChecked, this::onEffectError)
                    );
                }
                // Only paging panels of users who have not purchased are refreshed after the
                // switch.
                if (!IAPInfo.getInstance().hasPurchased()) {
                    if (cameraCtrl.currentPanel instanceof BasePagingPanel)
                        ((BasePagingPanel) cameraCtrl.currentPanel).refreshPanel();
                }
                if (cameraCtrl.fromIntentFlag && cameraCtrl.currentPanel instanceof CameraBasePanel) {
                    Log.debug("VideoCtrl", "updatePanelTransparent");
                    ((CameraBasePanel) cameraCtrl.currentPanel).onReadyNotify();
                }

                // The button's activated state follows the preview type just set, so it marks
                // video mode.
                view.setActivated(cameraCtrl.previewType.isVideo());
                cameraCtrl.updateTabPanelVisibility();
                cameraCtrl.refreshView();
            }

            // Copies beautyModeSet before removing faceModes, so the shared static sets stay
            // unchanged. The built feature is reduced to its isActive flag.
            public final Single<Boolean> buildEffectSingle() {
                Collection<BeautyMode> configs = new ArrayList<>(ApplyEffectCtrl.beautyModeSet);
                configs.removeAll(ApplyEffectCtrl.faceModes);
                return cameraCtrl.getCameraController().getApplyCtrl().buildFeature(configs)
                        .flatMap(j -> Single.just(j.isActive()));
            }

            public final boolean isLooksCategory() {
                return cameraCtrl.getLiveCategory() == LiveCategoryCtrl.LiveCategory.LOOKS;
            }

            // Passes true only in the LOOKS category when no effect is active. Every other
            // combination passes false. Both paths then stop the mode button animation.
            public final void onEffectChecked(Boolean checked) {
                if (isLooksCategory() && !checked) {
                    restoreIdleUi(true);
                    resetPulseAnimator();
                } else {
                    restoreIdleUi(false);
                    resetPulseAnimator();
                }
            }

            // A failed effect check is handled as "no active effect".
            public final void onEffectError(Throwable error) {
                Log.errorWithThrowable("VideoCtrl", "hasEffectOnFace", error);
                onEffectChecked(Boolean.FALSE);
            }

            // Marks the video button as clicked, so shouldHideModeButton returns true from now on.
            // The end listener is removed before end() because ending fires onAnimationEnd, which
            // would start it again. Scale and rotation are reset by hand so the button does not
            // stay mid-animation.
            public final void resetPulseAnimator() {
                PreferenceHelper.markVideoButtonClicked();
                if (modeAnimator != null) {
                    modeAnimator.removeListener(endListener);
                    modeAnimator.end();
                    modeButton.setScaleX(1);
                    modeButton.setScaleY(1);
                    modeButton.setRotation(0);
                }
            }
        }));
    }

    /**
     * Many views belong to several groups, and whichever setVisibility call runs last decides what
     * they show. updateStatusViews relies on this: it shows one group and then hides an
     * overlapping one.
     */
    public final void initViewGroups() {
        idleViews = buildLayoutViews();
        previewViews = ViewGroupHelper.of(recordButton, cameraCtrl.lookPanel, cameraCtrl.overlayView,
                cameraCtrl.topShadow, cameraCtrl.bottomShadow);
        videoModeViews = buildModeViews();
        // Named for photo mode, yet it holds the bottom panel and the recording controls.
        // restorePanelUi hides it, and so does restoreIdleUi.
        photoModeViews = ViewGroupHelper.of(cameraCtrl.bottomPanel, pauseButton, resetButton, stopButton, durationPanel);

        resumeViews = ViewGroupHelper.of(pauseButton, stopButton, cameraCtrl.cameraModeButton, durationPanel);
        recordingViews = ViewGroupHelper.of(recordButton, cameraCtrl.cameraFacingButton,
                cameraCtrl.cameraBackButton, modeButton, stopButton, cameraCtrl.cameraMoreOptionButton,
                cameraCtrl.detailButton, cameraCtrl.cameraPhotoPickerButton);
        pauseStateViews = buildPauseViews();
        pauseOnlyViews = ViewGroupHelper.of(pauseButton);
        stopStateViews = buildStopViews();
        stopOnlyViews = ViewGroupHelper.of(pauseButton, stopButton, durationPanel);
    }

    /**
     * The animation is skipped once the user has clicked the video button, or when
     * CameraCapabilityHelper reports no preview support.
     */
    public final boolean shouldHideModeButton() {
        return PreferenceHelper.isVideoButtonClicked() || !CameraCapabilityHelper.isPreviewSupported();
    }

    /**
     * Shows the storage-full dialog and stops when SpaceLimit reports no room. Otherwise it tags
     * result events as coming from video, then goes through onRecordingFinished, which prepares
     * the recorder if needed and toggles it.
     */
    public final void onRecordClick(View view) {
        if (!SpaceLimit.hasSpaceForFile("")) {
            cameraCtrl.showStorageFullDialog();
            return;
        }
        YMKResultPageEvent.setSource(YMKResultPageEvent.Source.VIDEO);
        onRecordingFinished();
    }

    /**
     * Works only if LiveMakeupCtrl grants the recording lock, and the finally block releases it
     * even if a step throws. The steps run in order: log the end, pause if active, restart the
     * recorder and show idle UI, reset status, open the player. recordedMillis is still untouched
     * when the player is launched, so the duration survives.
     */
    public final void onPauseClick(View view) {
        if (LiveMakeupCtrl.tryAcquireRecording(false, true)) {

            try {
                cameraCtrl.logEvent(new YMKLiveCamEvent(
                        YMKLiveCamEvent.Operation.RECORD_END, cameraCtrl.getMode(), cameraCtrl.getTabCategory()));
                refreshStatus();
                discardRecording();
                releaseRecorder();
                launchVideoPlayer();
            } finally {
                LiveMakeupCtrl.releaseRecording(false);
            }
        }
    }

    /**
     * Unlike onPauseClick, it takes no lock and logs no event before discarding and opening the
     * player.
     */
    public final void onStopClick(View view) {
        discardRecording();
        launchVideoPlayer();
    }

    /**
     * Clears the recorder and scratch files, then returns the screen to the idle recording UI.
     */
    public final void onResetClick(View view) {
        resetRecording();
        restoreIdleUi(false);
    }

    /**
     * Posted from bindViews only when modeAnimator was created, so it is never null here.
     */
    public final void startModeAnimator() {
        modeAnimator.start();
    }

    public final void setDurationText(String text) {
        durationText.setText(text);
    }

    /**
     * Builds the save info from the filter's name and size and the current recordedMillis, then
     * starts VideoPlayActivity with the preview's top and bottom margins so the player can line up
     * with the camera layout.
     */
    public void launchVideoPlayer() {
        Exporter.VideoSaveInfo videoInfo =
                new Exporter.VideoSaveInfo.Builder()
                .setFilterName(recordingCtrl.getFilterName())
                .setHeight(recordingCtrl.getFilterHeight())
                .setWidth(recordingCtrl.getFilterWidth())
                .setDuration(getRecordedMillis()).build();
        // Zeroed after the save info has read it, so the next recording starts its length at 0.
        resetRecordedMillis();

        Intent intent = new Intent(cameraCtrl.activity, VideoPlayActivity.class);
        {
            intent.putExtra("INTENT_VIDEO_SAVE_INFO", videoInfo);
        }
        {
            RelativeLayout makeupCamContainer = (RelativeLayout) cameraCtrl.findViewById(R.id.makeupCamContainer);
            RelativeLayout.LayoutParams phoneCameraPreviewContainerLp = (RelativeLayout.LayoutParams) makeupCamContainer.getLayoutParams();
            // Falls back to a top margin of 0 when no preview rectangle is known yet.
            intent.putExtra("INTENT_TOP_MARGIN", cameraCtrl.previewRect != null ? cameraCtrl.previewRect.top : 0);
            // The cast needs makeupCamContainer's parent to give it RelativeLayout params.
            intent.putExtra("INTENT_BOTTOM_MARGIN", phoneCameraPreviewContainerLp.bottomMargin);
        }
        cameraCtrl.activity.startActivity(intent);
    }

    /**
     * Reports RecordingCtrl's readiness, not whether frames are being written at this moment.
     */
    public boolean isRecording() {
        return recordingCtrl.isRecordingReady();
    }

    public final long getRecordedMillis() {
        return recordedMillis;
    }

    /**
     * The same callback handles both results. The re-triggered click checks permissions again
     * before switching to video.
     */
    @SuppressLint("CheckResult")
    public void requestVideoPermissions() {
        new PermissionHint().checkPermissions(cameraCtrl.activity, cameraCtrl.activity.getLifecycle(),
                PermissionHint.Type.CAMERA_VIDEO_RECORDING, CameraCtrl.getCameraAndAudioPermissions(),
                Collections.emptyList(), this::triggerModeClick, this::triggerModeClick);
    }

    /**
     * Simulates a tap, so all the mode-button checks in onClick run again.
     */
    public void triggerModeClick() {
        modeButton.performClick();
    }

    /**
     * If the recorder has a known status, it pauses an active recording and discards it. Otherwise
     * it only shows the idle UI. In both cases it then prepares a fresh file and config and resets
     * the status.
     */
    public void toggleRecording() {
        if (!recordingCtrl.getStatus().isUnknown()) {
            refreshStatus();
            discardRecording();
        } else {
            restoreIdleUi(false);
        }
        prepareRecorder();
        releaseRecorder();
    }

    /**
     * Prepares the next recording: it stops the recorder, creates a unique temporary file in
     * videoDir and, when benchmark results exist, sets the encoding config and the time limit from
     * them.
     */
    public void prepareRecorder() {
        boolean landscape = false;
        try {
            // Rotation 0 or 180 counts as landscape, 90 or 270 as portrait. If reading it throws,
            // landscape stays false.
            landscape = (cameraCtrl.displayRotation % 180 == 0);
        } catch (Throwable thr) {
            Log.warnWithThrowable("VideoCtrl", "", thr);
        }

        recordingCtrl.stop();
        String path;
        try {
            videoDir.mkdirs();
            // A .nomedia file in the folder keeps Android's media scanner from indexing the
            // temporary videos.
            com.pf.common.downloader.UnzipHelper.createNoMediaFile(videoDir);
            // The current-millis suffix gives each recording its own file, for example
            // .LiveVideo1700000000000.tmp.
            File file = new File(videoDir, ".LiveVideo" + System.currentTimeMillis() + ".tmp");
            Log.debug("VideoCtrl", "Temp file of video file is new created: " + file.createNewFile());
            path = file.getAbsolutePath();

        } catch (Throwable ignored) {
            // If the file cannot be created, it falls back to a fixed name in the folder, so a
            // path always exists.
            path = IO.ensureTrailingSeparator(videoDir.getAbsolutePath()) + ".LiveVideo";
        }

        if (cameraCtrl.benchmarkResult != null) {
            // Width and height of the fitted size s are swapped for portrait. If s is 1280x720,
            // landscape encodes 1280x720 and portrait 720x1280.
            w.Size2 s = CameraViewBase.fit16To9(cameraCtrl.benchmarkResult.size.getWidth(), cameraCtrl.benchmarkResult.size.getHeight());
            recordingCtrl.setFilterInfo(new LiveRecordingFilter.EncodingConfigBuilder().setPath(path)
                    .setSourceSize(landscape ? s.getWidth() : s.getHeight(), landscape ? s.getHeight() : s.getWidth())
                    .setBitrates(cameraCtrl.benchmarkResult.bitRate, 64000)
                    .build());
            // The limit comes from the benchmark video bitrate plus the fixed 64000 audio bitrate.
            // Without benchmark results, maxRecordSeconds keeps its current value, 5 minutes at
            // first.
            maxRecordSeconds = SpaceLimit.estimateRecordableCount(cameraCtrl.benchmarkResult.bitRate, 64000);
        }
    }

    /**
     * Resets RecordingCtrl's status without deleting files.
     */
    public void releaseRecorder() {
        recordingCtrl.resetStatus();
    }

    public final void resetRecordedMillis() {
        recordedMillis = 0;
    }

    public void startRecording() {
        recordingCtrl.releaseFilter();
    }

    /**
     * True only for VISIBLE. An INVISIBLE or GONE button counts as hidden.
     */
    public boolean isModeButtonVisible() {
        return modeButton.getVisibility() == View.VISIBLE;
    }

    public void stopRecording() {
        recordingCtrl.stop();
    }

    /**
     * Toggles only an active recording, which pauses it. It then shows whatever status
     * RecordingCtrl reports, so an inactive recording just has its UI refreshed.
     */
    public void refreshStatus() {
        if (getStatus().isActive()) {
            recordingCtrl.togglePauseResume();
        }
        RecordingCtrl.Status status = getStatus();
        updateRecordingUi(status);
    }

    /** CameraCtrl's name for pausing a running recording when the screen pauses (see refreshStatus). */
    public void pauseRecording() {
        refreshStatus();
    }

    /** Resumes a recording that pauseRecording paused, and shows its state. */
    public void resumeRecording() {
        // Only a PAUSE status is toggled back. Any other status is shown as it is.
        if (getStatus() == RecordingCtrl.Status.PAUSE) {
            recordingCtrl.togglePauseResume();
        }
        updateRecordingUi(getStatus());
    }

    /**
     * Clears the audio error flag, restarts the recorder and shows its new status. restoreIdleUi
     * then runs updateRecordingUi(UNKNOWN), which hides the stop and reset buttons again.
     */
    public void discardRecording() {
        audioNotInitialized = false;
        recordingCtrl.restart();
        RecordingCtrl.Status status = getStatus();
        updateRecordingUi(status);
        restoreIdleUi(false);
    }

    public RecordingCtrl.Status getStatus() {
        return recordingCtrl.getStatus();
    }

    /**
     * Called before each preview frame is built (CameraPreviewCallback), whose capture state is
     * getStatus(). RecordingCtrl keeps its status current itself (a volatile written by its own
     * start/pause/stop calls), so there is nothing to refresh here.
     */
    public void updateState() {
    }

    /**
     * In video preview the recorder is released. In photo preview its preview is stopped instead.
     */
    public void toggleCapture() {
        if (cameraCtrl.previewType.isVideo()) {
            recordingCtrl.release();
        } else {
            recordingCtrl.stopPreview();
        }
    }

    /**
     * The recorder is stopped and reset before the scratch folder is deleted, so the folder goes
     * after the recorder has been told to stop.
     */
    public final void resetRecording() {
        recordingCtrl.stop();
        recordingCtrl.resetStatus();
        ensureVideoDir();
    }

    public final void updateElapsedText(long recordElapsedMills) {
        // Only refresh the text when the shown second changes
        final long nowSeconds = TimeUnit.MILLISECONDS.toSeconds(recordElapsedMills);
        // Frames at 1999 ms and 1500 ms both give second 1, so only the first one posts text. 2000
        // ms gives 2 and updates it.
        if (lastShownSeconds == nowSeconds) {
            return;
        }
        lastShownSeconds = nowSeconds;

        final String text = CameraUtils.formatTime(recordElapsedMills);
        // Posted to the handler because frame callbacks also call this method.
        cameraCtrl.handler.post(() -> setDurationText(text));
    }

    /**
     * Puts the camera back in its panel layout: idle controls and mode views shown, preview and
     * photo-mode groups hidden, category reset, switch icons untinted. Each tab panel then gets
     * its own refresh before colors, icons and filters are reset.
     */
    public final void restorePanelUi() {
        setModeButtonVisibility(CameraCapabilityHelper.isPreviewSupported());
        if (cameraCtrl.currentTab == LiveCategoryCtrl.TabCategory.HAIR) {
            cameraCtrl.compareButton2.setVisibility(View.GONE);
        } else {
            cameraCtrl.compareButton2.setVisibility(View.VISIBLE);
        }
        idleViews.setVisibility(View.VISIBLE);
        previewViews.setVisibility(View.INVISIBLE);
        videoModeViews.setVisibility(View.VISIBLE);
        photoModeViews.setVisibility(View.INVISIBLE);
        cameraCtrl.categoryCtrl.reset();
        cameraCtrl.setSwitchIconTint(false);

        // Tabs without a case here need no panel-specific reset.
        switch (cameraCtrl.currentTab) {
            case MAKEUP:
                if (!(cameraCtrl.currentPanel instanceof CameraBasePanel)) {
                    cameraCtrl.categoryCtrl.setRecyclerVisibility(View.GONE);
                }
                break;
            case RETOUCH:
                if (cameraCtrl.currentPanel instanceof LiveRetouchPanel) {
                    ((LiveRetouchPanel) cameraCtrl.currentPanel).hideOverlay();
                }
                break;
            case EFFECTS:
                if (cameraCtrl.currentPanel instanceof LiveLookEffectPanel) {
                    LiveLookEffectPanel panel = (LiveLookEffectPanel) cameraCtrl.currentPanel;

                    if (IAPInfo.getInstance().hasPurchased()) {
                        panel.clearAdapter();
                    } else {
                        panel.syncSelectionWithEffect();
                    }
                    cameraCtrl.updateCompareButtonState(false, false);
                }
                break;
            case FAVORITE_LOOKS:
                if (cameraCtrl.currentPanel instanceof FavoriteLookEffectPanel) {
                    FavoriteLookEffectPanel panel = (FavoriteLookEffectPanel) cameraCtrl.currentPanel;
                    panel.onPanelShown();
                }
                break;
            case LOOKS:
                if (cameraCtrl.currentPanel instanceof LookEffectPanel) {
                    LookEffectPanel panel = (LookEffectPanel) cameraCtrl.currentPanel;
                    panel.onPanelShown();
                } else if (cameraCtrl.currentPanel instanceof BasePagingPanel) {
                    ((BasePagingPanel) cameraCtrl.currentPanel).resetSelection();
                }
                break;
        }

        cameraCtrl.initDetailButton();
        int startColor = ResourceUtils.getColor3(R.color.camera_panel_background);
        // Keep only the alpha channel of the panel color
        int startColorAlpha = startColor & ~0x00FFFFFF;
        LiveTheme.surface(cameraCtrl.bottomBarContainer, startColorAlpha);
        LiveTheme.surface(cameraCtrl.anchorView, startColorAlpha);
        // The background callback gets the full panel color, while the two surfaces above get only
        // its alpha.
        cameraCtrl.onBackgroundColorChanged(startColor);
        cameraCtrl.cameraToggleButton.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.image_selector_camera_select));
        cameraCtrl.cameraModeButton.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.image_selector_camera_filter_switch));
        cameraCtrl.cameraFacingButton.setImageDrawable(ResourceUtils.getDrawable2(R.drawable.camera_face_button));
        // Clears touch listeners on these four camera buttons.
        ViewGroupHelper.of(cameraCtrl.cameraBackButton, cameraCtrl.cameraToggleButton,
                cameraCtrl.flashButton, cameraCtrl.cameraFacingButton).setOnTouchListener(null);
        cameraCtrl.reloadFilters(false);
    }

    /** Whether the camera holds the recording UI paused; CameraCtrl's event launch clears it. */
    public boolean paused;

    /**
     * Only stores the flag. Nothing in this class reads it.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** Shows the pause/stop buttons and the duration panel again when the camera resumes mid-recording. */
    public void setRecordingUiVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE when hiding, so the pause, stop and duration views give
        // up their layout space.
        stopOnlyViews.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Offers the photo/video switch or not; CameraCtrl turns it off for the BC post target. */
    public void setVideoModeEnabled(boolean enabled) {
        setModeButtonVisibility(enabled);
    }

    /**
     * The null check covers calls made before bindViews has found the button. When hidden, the
     * button is INVISIBLE, so the layout keeps its space.
     */
    public void setModeButtonVisibility(boolean visible) {
        if (modeButton == null) {
            return;
        }

        modeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Toggles the recorder and shows the result, disables pause until the 2-second tick enables it
     * again, fills the progress view and re-arms the storage warning for the next run.
     */
    public void onRecordingFinished() {
        RecordingCtrl.Status status = stopAndGetStatus();

        updateRecordingUi(status);
        disablePauseButton();
        progressView.setPercentage(1);
        storageWarned.set(false);
    }

    /**
     * Listeners are removed before cancel, since cancelling also fires onAnimationEnd, which would
     * start the animation again.
     */
    public void stopModeAnimator() {
        if (modeAnimator != null) {
            modeAnimator.removeAllListeners();
            modeAnimator.cancel();
        }
    }

    /**
     * Shows the idle recording UI: idle controls hidden, preview views restored, elapsed text at
     * 0, stop/reset hidden. It then applies the per-tab panel state and reloads filters with true,
     * the mirror of restorePanelUi's false.
     */
    public void restoreIdleUi(boolean isFaceOn) {
        setModeButtonVisibility(CameraCapabilityHelper.isPreviewSupported());
        cameraCtrl.compareButton2.setVisibility(View.GONE);
        idleViews.setVisibility(View.INVISIBLE);
        // The preview views show again; see restoreViewVisibility for the look panel rule.
        previewViews.applyActions(this::restoreViewVisibility);
        videoModeViews.setVisibility(View.VISIBLE);
        photoModeViews.setVisibility(View.INVISIBLE);

        // Shows 0 unless the shown second is already 0, because of updateElapsedText's same-second
        // skip.
        updateElapsedText(0);
        // UNKNOWN reaches the default branch of updateStatusViews, which only logs it, while
        // updateRecordingUi still hides the stop and reset buttons.
        updateRecordingUi(RecordingCtrl.Status.UNKNOWN);
        cameraCtrl.categoryCtrl.restore();
        cameraCtrl.resetCompare();
        cameraCtrl.setSwitchIconTint(true);

        switch (cameraCtrl.currentTab) {
            case MAKEUP:
                if (!(cameraCtrl.currentPanel instanceof CameraBasePanel)) {
                    cameraCtrl.categoryCtrl.setRecyclerVisibility(View.VISIBLE);
                }
                break;
            case RETOUCH:
                if (cameraCtrl.currentPanel instanceof LiveRetouchPanel) {
                    ((LiveRetouchPanel) cameraCtrl.currentPanel).showOverlay();
                }
                break;
            case EFFECTS:
                if (cameraCtrl.currentPanel instanceof LiveLookEffectPanel) {
                    LiveLookEffectPanel panel = (LiveLookEffectPanel) cameraCtrl.currentPanel;

                    if (IAPInfo.getInstance().hasPurchased()) {
                        panel.clearAdapter();
                    } else {
                        panel.syncSelectionWithEffect();
                    }
                }
                break;
            case FAVORITE_LOOKS:
                if (cameraCtrl.currentPanel instanceof FavoriteLookEffectPanel) {
                    FavoriteLookEffectPanel panel = (FavoriteLookEffectPanel) cameraCtrl.currentPanel;
                    panel.onPanelShown();
                }
                break;
            case LOOKS:
                if (cameraCtrl.currentPanel instanceof LookEffectPanel) {
                    LookEffectPanel panel = (LookEffectPanel) cameraCtrl.currentPanel;
                    panel.onPanelShown();
                } else if (cameraCtrl.currentPanel instanceof BasePagingPanel) {
                    ((BasePagingPanel) cameraCtrl.currentPanel).resetSelection();
                }
                break;
        }

        cameraCtrl.initDetailButton();
        int startColor = ResourceUtils.getColor3(R.color.camera_panel_background);
        // Keep only the alpha channel of the panel color
        int startColorAlpha = startColor & ~0x00FFFFFF;
        LiveTheme.surface(cameraCtrl.bottomBarContainer, startColorAlpha);
        LiveTheme.surface(cameraCtrl.anchorView, startColorAlpha);
        ViewGroupHelper.of(cameraCtrl.cameraBackButton, cameraCtrl.cameraToggleButton,
                cameraCtrl.flashButton, cameraCtrl.cameraFacingButton).setOnTouchListener(null);
        cameraCtrl.reloadFilters(true);
    }

    /**
     * A finished or never-started recorder gets a fresh file and config before the toggle, so
     * toggling from STOP or UNKNOWN starts a new recording. A PAUSE or active status is toggled
     * directly.
     */
    public final RecordingCtrl.Status stopAndGetStatus() {
        if (getStatus() == RecordingCtrl.Status.STOP || getStatus().isUnknown()) {
            prepareRecorder();
        }

        recordingCtrl.togglePauseResume();
        return getStatus();
    }

    /**
     * STOP and PAUSE clear cameraCtrl.isRecording. START and RESUME hide the product button. Any
     * other status leaves the camera unchanged.
     */
    public final void applyStatusToCamera(RecordingCtrl.Status status) {
        switch (status) {
            case STOP:
            case PAUSE:
                cameraCtrl.isRecording = false;
                break;
            case START:
            case RESUME:
                cameraCtrl.showProductButton(false, false);
                break;
        }
    }

    /**
     * The mode button is disabled while a recording is active. Stop and reset are hidden first,
     * then the status groups and panels are updated.
     */
    public final void updateRecordingUi(RecordingCtrl.Status status) {
        Log.debug("VideoCtrl", "updateVideoRecUI - mVideoRecModeBtn.setEnabled: " + !status.isActive());
        modeButton.setEnabled(!status.isActive());
        stopButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);

        updateStatusViews(status);
        cameraCtrl.updatePanelTouchState();
        applyStatusToCamera(status);

        if (cameraCtrl.currentPanel instanceof CameraBasePanel) {
            ((CameraBasePanel) cameraCtrl.currentPanel).refreshPanelUi();
        }
    }

    /**
     * Each case shows a group and then hides an overlapping one. For STOP, stopButton is in
     * stopStateViews but ends INVISIBLE because stopOnlyViews hides it next. For START, stopButton
     * is in both resumeViews and recordingViews and ends INVISIBLE.
     */
    public final void updateStatusViews(RecordingCtrl.Status status) {
        switch (status) {

            case PAUSE:
                pauseStateViews.setVisibility(View.VISIBLE);
                pauseOnlyViews.setVisibility(View.INVISIBLE);
                break;

            case RESUME:
            case START:
                resumeViews.setVisibility(View.VISIBLE);
                recordingViews.setVisibility(View.INVISIBLE);
                break;

            case STOP:
                stopStateViews.setVisibility(View.VISIBLE);
                stopOnlyViews.setVisibility(View.INVISIBLE);
                break;

            default:
                Log.error("VideoCtrl", "[updateVideoUI] status=" + status);
                break;
        }
    }

    public final void enablePauseButton() {
        // Full opacity matches the enabled state, and disablePauseButton dims it to 0.3.
        pauseButton.setAlpha(1);
        pauseButton.setEnabled(true);
    }

    public void disablePauseButton() {
        pauseButton.setAlpha(0.3f);
        pauseButton.setEnabled(false);
    }

    @NonNull
    public final ViewGroupHelper buildLayoutViews() {
        List<View> views = Arrays.asList(
                cameraCtrl.bottomPanel,
                cameraCtrl.galleryButton,
                cameraCtrl.cameraFacingButton,
                cameraCtrl.detailButton);
        Collection<View> validViews = new ArrayList<>(views);
        if (!VersionUtils.isPackageFlagC()) {
            validViews.add(cameraCtrl.cameraPhotoPickerButton);
        }

        return ViewGroupHelper.wrap(validViews);
    }

    @NonNull
    public final ViewGroupHelper buildModeViews() {
        List<View> views = Arrays.asList(
                cameraCtrl.cameraPanelContainer,
                cameraCtrl.anchorView,
                cameraCtrl.cameraFacingButton,
                cameraCtrl.compareButton,
                cameraCtrl.bottomBarView,
                cameraCtrl.cameraBackButton,
                cameraCtrl.cameraModeButton,
                cameraCtrl.cameraMoreOptionButton,
                cameraCtrl.detailButton);
        Collection<View> validViews = new ArrayList<>(views);
        if (cameraCtrl.shouldHideFacingButton()) {
            validViews.remove(cameraCtrl.cameraFacingButton);
        }
        validViews.remove(cameraCtrl.cameraMoreOptionButton);
        if (ExclusiveModeUnit.isActive()) {
            validViews.remove(cameraCtrl.detailButton);
        }

        if (ExclusiveModeUnit.isActive()) {
            validViews.remove(cameraCtrl.bottomBarView);
        }

        return ViewGroupHelper.wrap(validViews);
    }

    @NonNull
    public final ViewGroupHelper buildPauseViews() {
        List<View> views = Arrays.asList(
                recordButton,
                cameraCtrl.cameraFacingButton,
                cameraCtrl.cameraBackButton,
                modeButton,
                stopButton,
                pauseCircle,
                cameraCtrl.cameraPhotoPickerButton);
        Collection<View> validViews = new ArrayList<>(views);
        if (cameraCtrl.shouldHideFacingButton()) {
            validViews.remove(cameraCtrl.cameraFacingButton);
        }
        return ViewGroupHelper.wrap(validViews);
    }

    @NonNull
    public final ViewGroupHelper buildStopViews() {
        List<View> views = Arrays.asList(
                recordButton,
                cameraCtrl.cameraFacingButton,
                cameraCtrl.cameraBackButton,
                modeButton,
                stopButton,
                cameraCtrl.cameraMoreOptionButton,
                pauseCircle,
                cameraCtrl.detailButton,
                cameraCtrl.cameraPhotoPickerButton);
        Collection<View> validViews = new ArrayList<>(views);
        if (cameraCtrl.shouldHideFacingButton()) {
            validViews.remove(cameraCtrl.cameraFacingButton);
        }
        validViews.remove(cameraCtrl.cameraMoreOptionButton);
        return ViewGroupHelper.wrap(validViews);
    }

    public final void restoreViewVisibility(View v) {
        // The look panel is shown only when the preview rectangle is known and starts at the top
        // of the screen. Otherwise its visibility is left as it was.
        if (v == cameraCtrl.lookPanel) {
            if (cameraCtrl.previewRect != null && cameraCtrl.previewRect.top == 0) {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onStart builds and starts both animations on the calling thread. onStop moves the cancel to
     * the UI thread. Each start cancels any animations left from before.
     */
    public class RecordingPulse implements RecordingCtrl.StateListener {
        public AnimatorSet pulseSet;
        public ObjectAnimator alphaAnimator;

        @Override
        public void onStart() {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
                alphaAnimator = null;
            }
            // Fades the indicator from 1 to 0 and back over 2 seconds, repeating until stopPulse
            // cancels it.
            alphaAnimator = ObjectAnimator.ofFloat(indicator, "alpha", 1f, 0f, 1f);
            alphaAnimator.setDuration(2_000);
            alphaAnimator.setRepeatCount(Animation.INFINITE);
            alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            alphaAnimator.start();

            if (pulseSet != null) {
                pulseSet.cancel();
                pulseSet = null;
            }

            pulseSet = buildPulseSet();
            pulseSet.start();
        }

        @Override
        public void onStop() {
            cameraCtrl.activity.runOnUiThread(this::stopPulse);
        }

        /**
         * Plays a 1-second grow pass (scale 1 to 1.08 to 1) and then a 1-second shrink pass (scale
         * 1 to 0.93 to 1) on pauseCircle. The result is also stored in the pulseSet field, and
         * PulseRepeatListener uses that field to restart it.
         */
        public final AnimatorSet buildPulseSet() {
            AnimatorSet inSet = new AnimatorSet();
            inSet.setDuration(1000L);

            inSet.playTogether(createGrowAnimator(pauseCircle, "scaleX"),
                    createGrowAnimator(pauseCircle, "scaleY"));

            AnimatorSet outSet = new AnimatorSet();
            outSet.setDuration(1000L);

            outSet.playTogether(createShrinkAnimator(pauseCircle, "scaleX"),
                    createShrinkAnimator(pauseCircle, "scaleY"));

            pulseSet = new AnimatorSet();
            pulseSet.setInterpolator(new LinearInterpolator());
            pulseSet.play(inSet).before(outSet);
            pulseSet.addListener(new PulseRepeatListener());
            return pulseSet;
        }

        public final Animator createShrinkAnimator(View view, String key) {
            return ObjectAnimator.ofFloat(view, key, 1f, 0.93f, 1f);
        }

        public final Animator createGrowAnimator(View view, String key) {
            return ObjectAnimator.ofFloat(view, key, 1f, 1.08f, 1f);
        }

        /**
         * Cancels and drops both animations. Calling it when they are already null does nothing.
         */
        public final void stopPulse() {
            if (alphaAnimator != null) {
                alphaAnimator.cancel();
                alphaAnimator = null;
            }

            if (pulseSet != null) {
                pulseSet.cancel();
                pulseSet = null;
            }
        }

        /**
         * Android fires onAnimationEnd after onAnimationCancel as well. The cancelled flag makes
         * only a natural end restart the set, and each new start clears the flag.
         */
        public class PulseRepeatListener extends AnimatorListenerAdapter {
            public boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    pulseSet.start();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                cancelled = false;
            }
        }
    }
}
