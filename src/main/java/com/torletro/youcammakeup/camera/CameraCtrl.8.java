package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.MainThread;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.camera.panel.LiveRetouchPanel;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.ralmevik.livepalette.LiveTheme;
import com.google.common.collect.Iterables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.ClickThrottler;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import errors.ErrorHandler;
import framesync.FrameSyncer;
import app.multilayer.ActivityHost;
import app.multilayer.MediaStoreHelper;
import livepanel.LivePanel;
import app.launcher3.MediaStoreColumns;
import app.preferences.AppSettings;
import purchase.PurchaseCallback;
import sharephoto.SharePhotoDialog;
import warmup.WarmUpTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import lw.u_2;

import ow.b_2;

import v0.d_2;
import w.IndicatorView;
import w.TintableImageView;
import w.dialogs.AlertDialog;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.LiveCameraHost, LiveMakeupCtrl.LiveCategoryHost {
    public static volatile boolean sCameraActive;
    // Endless cycle over the flash modes, advanced on each flash button click.
    public static final Iterator<d_2<String, Integer>> categoryCycle = Iterables.cycle(CameraCtrl.FLASH_MODES).iterator();
    public static volatile d_2<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public PfCamera camera;
    public CameraGestureHelper cameraGestureHelper;
    public SharePhotoDialog cameraHelper;
    public boolean flashSupported;
    public boolean autoModeActive;
    public TextView hintText;
    public View cameraArea;
    public volatile int frameWidth;
    public volatile int displayRotation;
    public boolean resumeVideoPending;
    public View photoPickerButton;
    public boolean badLightingChecked;
    public ImageView cameraFacingButton;
    public View cameraShotButton;
    public View cameraBackButton;
    public View cameraTopBar;
    public ShotAndCountdownTimer countdownTimer;
    public ImageView cameraMoreOptionButton;
    public ImageView timerIcon;
    public TintableImageView cameraModeButton;
    public ImageView flashButton;
    public LivePanel currentPanel;
    public ImageView auxiliaryButton;
    public IndicatorView loadingIndicator;
    public ImageView previousImageView;
    public ImageView bottomBarButton;
    public FocusAreaView focusArea;
    public Animator flashAnimator;
    public TextView modeStatusTextView;
    public View filterPanel;
    public CameraZoomView zoomView;
    public View bottomBarView;
    public View statusText;
    public ImageView compareButton;
    public View resetButton;
    public String appScheme;
    public View panelContainer;
    public boolean focusLocked;
    public TextView labelText;
    public TextView titleText;
    public volatile boolean cameraPaused;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean isFocusing = new AtomicBoolean(false);
    public final AtomicBoolean isSurfaceAvailable = new AtomicBoolean(false);
    public int orientationIndex = 0;
    public boolean gpsEnabled = AppSettings.getCameraSettingGps();
    public boolean cameraEnabled = true;
    public LiveCategoryCtrl.TabCategory currentTab;
    public long previousBucketId;
    public long lastFrameId;
    public final VideoRecordingCtrl captureCtrl;
    public final UIMode uiMode;
    public final Runnable delayedHideRunnable;
    public final Runnable pendingRunnable;
    public b_2 loadingSubscription;
    public final DialogInterface.OnDismissListener dismissListener;
    public PreviewType previewType;
    public volatile boolean cameraRestartPending;
    public final View.OnClickListener clickListener;
    public final PurchaseCallback purchaseCallback;
    public final FragmentActivity activity;
    public final ActivityHost disposables;
    public final BaseFragmentActivity.PurchaseHelper purchaseHelper;
    public final View cameraRoot;
    public final GPUImageCameraView cameraView;
    public final ClickThrottler clickDelegate;
    public final FrameSyncer frameSyncer;
    public final View anchorView;
    public final LiveCategoryCtrl categoryCtrl;
    public final CameraTaskRunner cameraAccess;
    public final MakeupCameraCtrl makeupCamera;

    public enum PreviewType
    {
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode);

        @StringRes
        final int hintResId;

        private PreviewType(final int hintResId) {
            this.hintResId = hintResId;
        }

        public static PreviewType[] getValues() {
            return new PreviewType[] { PreviewType.PHOTO, PreviewType.VIDEO };
        }

        public PreviewType toggle() {
            return (this == PreviewType.PHOTO) ? PreviewType.VIDEO : PreviewType.PHOTO;
        }

        public boolean isPhoto() {
            return this == PreviewType.PHOTO;
        }

        public boolean isVideo() {
            return this == PreviewType.VIDEO;
        }
    }

    public boolean isMakeupTab() {
        return this.currentTab == LiveCategoryCtrl.TabCategory.MAKEUP;
    }

    public final void onResetConfirmed(final DialogInterface dialog, final int which) {
        this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.RESET, this.getEventMode(), this.getEventTab()));
        // The main task is scheduled before the retouch reset, and the tab category is applied
        // again afterwards so the reset values reach the live preview.
        this.scheduleMainTask();
        RetouchHelper.resetRetouch(this);
        if (this.currentPanel instanceof LiveRetouchPanel) {
            ((LiveRetouchPanel)this.currentPanel).resetSliders();
        }
        this.applyTabCategory(this.currentTab);
        // The reset button is hidden until there is something to reset again.
        this.resetButton.setVisibility(View.GONE);
    }

    public void setAppScheme(final String appScheme) {
        this.appScheme = appScheme;
    }

    public final void showCenterHint(final CharSequence text, final float textSizePx) {
        // Any pending hide is cancelled first, so an earlier hint's timer can't hide this new
        // text.
        Globals.removeFromUiThread(this.delayedHideRunnable);
        this.statusText.setVisibility(View.VISIBLE);
        this.titleText.setText(text);
        this.titleText.setTextSize(0, textSizePx);
        // The previous fade is cancelled before a new one starts. When the fade ends, the field is
        // cleared and the text is hidden 1000 ms later.
        cancelAnimator(this.flashAnimator);
        (this.flashAnimator = ViewAnimationUtils.fadeIn(this.titleText, 300L)).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                CameraCtrl.this.flashAnimator = null;
                Globals.runOnUiThreadDelayed(CameraCtrl.this.delayedHideRunnable, 1000L);
            }
        });
        this.flashAnimator.start();
    }

    @Override
    public boolean onKeyUpHandled(final int keyCode, final KeyEvent keyEvent) {
        // Volume up, volume down and camera keys (24, 25, 27) are always taken. Back (4) is taken
        // only while the live makeup UI is locked.
        return keyCode == 24 || keyCode == 25 || keyCode == 27 || (keyCode == 4 && LiveMakeupCtrl.isUiLocked());
    }

    public final ViewGroupHelper getBottomBarViews() {
        final Collection<View> collection = new ArrayList<View>(Arrays.asList(this.bottomBarView, this.filterPanel, (View) this.bottomBarButton));
        if (ExclusiveModeUnit.isActive()) {
            // In exclusive mode the filter panel is left out of the bottom bar group.
            collection.remove(this.filterPanel);
        }
        return ViewGroupHelper.fromCollection(collection);
    }

    public boolean isControlsEnabled() {
        // True only when auto mode is off and the camera is disabled.
        return !this.autoModeActive && !this.cameraEnabled;
    }

    public final void showResetDialog(final View view) {
        CameraCtrl ctrl = this;
        AlertDialog.StyledBuilder builder = new AlertDialog.ThemedBuilder(this.activity).customStyle()
                .setMessageRes(R.string.camera_reset_effect_hint)
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .setPositiveButtonRes(R.string.common_Remove, (dialog, which) -> ctrl.onResetConfirmed(dialog, which))
                .setCustomLayout(LiveTheme.resetLayout(this.activity)).setTheme(-1);
        builder.setAccentColor(-6082224);
        builder.setButtonTextColor(-2, -6082224);
        builder.show();
    }

    /**
     * Runs on the camera executor (see applyFlashModeAsync). Parameter errors are logged and
     * ignored, so a failed flash change leaves the old mode.
     */
    public final void applyPreferFlashMode(d_2 pair) {
        try {
            PfCamera camera = this.camera;
            if (camera != null) {
                PfCamera.Parameters params = camera.getParameters();
                params.setFlashMode((String) pair.a);
                this.camera.setParameters(params);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("CameraCtrl", "flashModeContainer::SetPreferFlashMode setFlashMode to auto", e);
        }
    }

    public final void setBottomBarIntercepted(final boolean inactiveState) {
        final ViewGroupHelper.ViewAction theLayout = view -> setInterceptedLayout(inactiveState, view);
        ViewGroupHelper.fromContainer(this.cameraRoot, this.anchorView, R.id.cameraBottomBarContainer).forEach(theLayout);
    }

    public void maybeShowPerformanceHint() {
        if (ConditionalGuards.activityCondition(this.activity).isValid() && this.isPreviewActive() && !MemoryDumper.INSTANCE.isEnabled()) {
            this.showPerformanceHint(false);
        }
    }

    @Override
    public void handleLaunchIntent() {
        Intent intent = this.activity.getIntent();
        if (handleCategoryIntent(intent)) {
            return;
        }
        boolean keepCurrentSetting = false;
        // Resets video capture state for a start-as-video launch. The mode switch itself is done
        // in onResumeCamera.
        if (intent.getBooleanExtra("START_AS_VIDEO", false)) {
            this.captureCtrl.reset();
        }
        BaseBundle extras = intent.getExtras();
        BeautyMode undefinedMode = BeautyMode.UNDEFINED;
        BeautyMode mode;
        if (extras != null) {
            DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(this.activity);
            // A web store launch with a usable template opens that template's mode, or reopens the
            // panel when the mode is already active, and skips the default loading below.
            if (extras.getBoolean("is_from_web_store", false) && template != null) {
                BeautyMode beautyMode = template.beautyMode;
                if (beautyMode != undefinedMode) {
                    if (isModeActive(beautyMode)) {
                        this.currentPanel.reopen();
                    } else {
                        openMode(template.beautyMode, IntentUtils.getStringExtra(this.activity, "subType", ""), null);
                    }
                    return;
                }
            }
            if (!TextUtils.isEmpty(intent.getStringExtra("TRY_EFFECT_PACK"))) {
                applyBeautyMode(BeautyMode.COLOR_EFFECT, "", null);
                return;
            }
            mode = BeautyMode.valueOfDeepLinkType(extras.getString("SkuType", ""));
            keepCurrentSetting = extras.getBoolean("KEEP_CURRENT_SETTING", false);
        } else {
            mode = undefinedMode;
        }
        String subType = IntentUtils.getStringExtra(this.activity, "subType", "");
        // With KEEP_CURRENT_SETTING, default looks and the mode change are skipped and the current
        // makeup is left as it is.
        if (!keepCurrentSetting) {
            Bundle bundle = new Bundle();
            // Eye shadow, hair dye and undefined modes are opened with the new intent flag.
            if (mode == BeautyMode.EYE_SHADOW || mode == BeautyMode.HAIR_DYE || mode == undefinedMode) {
                bundle.putBoolean("BUNDLE_KEY_CALL_ON_NEW_INTENT", true);
            }
            loadDefaultLooks();
            refreshIfNotBusy();
            // The panel subtype is passed on only for retouch subtype modes, and only when the
            // extra is present. The SKIN_SMOOTHER value is a fallback for a null stored value.
            if (RetouchHelper.getSubtypeModes().contains(mode) && extras != null && extras.containsKey("panel_subtype")) {
                bundle.putString("panel_subtype",
                        extras.getString("panel_subtype", BeautyMode.SKIN_SMOOTHER.getDeepLinkType()));
            }
            applyBeautyMode(mode, subType, bundle);
        }
    }

    public BeautyMode getCurrentBeautyMode() {
        LivePanel panel = this.currentPanel;
        if (panel != null) {
            return panel.getBeautyMode();
        }
        return BeautyMode.UNDEFINED;
    }

    public final boolean isEyeBrowTrialAvailable(final boolean notInUsingFreeTrial) {
        // Trial needs default alignment, no recording, and either no trial limit or a zero eyebrow
        // trial count. It also requires that notInUsingFreeTrial is false, the store is not China,
        // and the package is Ymk.
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.AlignMode.DEFAULT && isEyeBrowFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || CloudExportHelper.getEyebrowTrialCount() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onCameraSwitchClick(final View view) {
        this.requestCameraSwitch();
    }

    public final void applyFlashModeAsync(d_2 pair) {
        CameraCtrl ctrl = this;
        this.cameraAccess.executor.execute(() -> ctrl.applyPreferFlashMode(pair));
    }

    public void applyPreviewPadding(final View view, final Rect rect) {
        this.cameraArea.setPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    @MainThread
    public void showPerformanceHint(final boolean overrideEffectsCheck) {
        if (!CameraCtrl.sCameraActive && ConditionalGuards.activityCondition(this.activity).isValid() && !MemoryDumper.INSTANCE.isEnabled() && !DebugUtils.Companion.isDebugEnabled()) {
            // Without the override, the hint shows only in low quality mode.
            if (!CameraCapabilityHelper.isLowQualityMode() && !overrideEffectsCheck) {
                return;
            }
            if (PreferenceHelper.readBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", false)) {
                return;
            }
            // Set before the dialog shows, so the hint appears at most once per process even if
            // the user never ticks the box. The preference keeps it from showing in later
            // sessions.
            CameraCtrl.sCameraActive = true;
            new AlertDialog.ThemedBuilder(this.activity)
                    .checkBoxStyle()
                    .setMessageRes(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxTextRes(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButtonRes(R.string.dialog_Ok, new AlertDialog.CheckBoxListener() {
                        @Override
                        public void onCheck(final DialogInterface dialogInterface, final int which, final boolean checked) {
                            if (checked) {
                                PreferenceHelper.writeBoolean("HAS_SHOWN_LIVE_MAKEUP_PERFORMANCE_HINT", true);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void onCaptureFinished() {
        Log.debug("CameraCtrl", "Pause");
        this.frameSyncer.setEnabled(false);
        this.cameraAccess.pause();
        this.capturing.set(false);
        this.isFocusing.set(false);
        this.isSurfaceAvailable.set(false);
        this.cameraShotButton.setSelected(false);
        this.zoomView.setCamera(null);
        this.focusArea.clear();
        this.countdownTimer.cancel();
        this.setCameraAlpha(false);
        this.getMakeupCamera().getLiveCtrl().pause();
        this.getMakeupCamera().getLiveCtrl().setFinishing(this.activity != null && this.activity.isFinishing());
        // Disposes the loading subscription. loadingSubscription must not be null when pausing.
        this.loadingSubscription.b();
        if (this.previewType.isVideo()) {
            // A recording in progress is paused, not cancelled, and resumeVideoPending makes the
            // next onResumeCamera resume it. A video preview with no recording is cancelled.
            if (this.captureCtrl.getState().isRecording()) {
                this.captureCtrl.pauseRecording();
                this.resumeVideoPending = true;
            } else {
                this.captureCtrl.cancelRecording();
            }
        }
        final SharePhotoDialog cameraHelper = this.cameraHelper;
        // The leaving page event is logged only when the share dialog isn't showing, so showing
        // that dialog is not counted as leaving the page.
        if (cameraHelper == null || !cameraHelper.isShowing()) {
            this.logLeavingPage();
        }
        this.onPauseFinished();
    }

    public final boolean isEyeLashTrialAvailable(boolean notInUsingFreeTrial) {
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.AlignMode.DEFAULT && isEyeLashFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || CloudExportHelper.getEyelashTrialCount() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onBackClicked(final View view) {
        if (ExclusiveModeUnit.isActive()) {
            this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CLOSE, this.getEventMode(), this.getEventTab()));
        } else {
            this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.BACK, this.getEventMode(), this.getEventTab()));
        }
        QueuedDownloadHelper.cancelPending();
        if (isAiHairstyleMode(this.activity.getIntent())) {
            this.releaseCamera(true);
        }
        if (LiveMakeupCtrl.tryAcquireUiLock(false, true) && this.currentPanel != null && this.currentPanel.isActive()) {
            this.releaseCamera(true);
        }

        if (this.currentPanel == null) {
            this.releaseCamera(true);
        }
    }

    public final d_2 findPreviousImage(boolean useVideoExtension) {
        String dir = Exporter.getOutputFolder();
        File directory = new File(dir);
        File found = null;
        if (!directory.exists()) {
            // When the folder is missing it is created and no query runs, so the result is (false,
            // null).
            directory.mkdirs();
        } else if (this.activity != null) {
            ContentResolver cr = this.activity.getContentResolver();
            // Selection keeps only media whose _data path starts with the export folder. The LIKE
            // prefix also matches files in subfolders, which the parent check below filters out.
            String where = "(" + MediaStoreHelper.buildMediaTypeSelection(getLibraryQueryType(useVideoExtension)) + ") AND _data LIKE ?";
            String[] params = { dir + "%" };
            Cursor cur =
                    cr.query(MediaStoreHelper.filesUri, MediaStoreHelper.projectionColumns, where, params, "date_modified DESC");
            if (cur != null) {
                // Rows come newest first ("date_modified DESC"), so the loop stops at the first
                // row that lives directly in the output folder and reads without error. If no row
                // qualifies, found is still the last row's file.
                while (cur.moveToNext()) {
                    try {
                        // getColumnIndex returns -1 for a missing column. Math.max clamps it to
                        // column 0 so the read doesn't throw on a bad index, though it then reads
                        // the wrong column.
                        String path = cur.getString(Math.max(cur.getColumnIndex("_data"), 0));
                        found = new File(path);
                        String parent = found.getParent();
                        // Skips files in nested folders. For example, with dir "/x/out",
                        // "/x/out/a.jpg" passes but "/x/out/sub/b.jpg" does not.
                        if (parent == null || !parent.equals(dir)) {
                            continue;
                        }
                        long mediaId = cur.getLong(Math.max(cur.getColumnIndex("_id"), 0));
                        this.previousBucketId = cur.getLong(Math.max(cur.getColumnIndex(MediaStoreColumns.getBucketId()), 0));
                        this.lastFrameId = MediaStoreHelper.getQueryHelper().getThumbnailId(mediaId);
                    } catch (Throwable throwable) {
                        Log.error("CameraCtrl", "setPreviousImage MediaStore.Images.Thumbnails#getThumbnail() failed.");
                        continue;
                    }
                    // Reached only when a row fully succeeded. previousBucketId and lastFrameId
                    // then describe the same row as found.
                    break;
                }
                cur.close();
            }
        }
        // The first value tells whether a file was found, the second is the File or null.
        // showPreviousImage reads a as a Boolean and b as a File.
        return new d_2<>(found != null, found);
    }

    public void setCameraButtonsEnabled(boolean enabled) {
        ViewGroupHelper btns = ViewGroupHelper.fromViews(
                this.cameraShotButton,
                this.cameraBackButton,
                this.cameraFacingButton,
                this.cameraMoreOptionButton,
                this.photoPickerButton,
                this.cameraModeButton,
                this.compareButton);
        ViewGroupHelper videoBtns = this.captureCtrl.getButtons();
        if (!enabled) {
            btns.setPressed(false);
            videoBtns.setPressed(false);
        }
        Log.debug("TEST_BUTTON_TAG", "setCameraButtonClickable - videoViews.setClickable: " + enabled);
        btns.setClickable(enabled);
        videoBtns.setClickable(enabled);
    }

    public void showCollectionInfo(String info) {
        ViewStub vs = this.findView(R.id.makeup_collection_info_stub);
        // The stub is inflated only once. Later calls reuse labelText because after inflation the
        // stub is no longer found.
        if (this.labelText == null && vs != null) {
            vs.setVisibility(View.VISIBLE);
            this.labelText = (TextView) this.findView(R.id.collectionText);
        }
        if (this.labelText != null) {
            this.labelText.setText(info);
        }
        this.setDimmed(false);
        this.adjustBottomMargin();
    }

    @Override
    public void onResumeCamera() {
        Log.debug("CameraCtrl", "Resume");
        this.disposables.add(lw.a_2.B(WarmUpTask.INSTANCE::execute).P(xw.a_2.c()).N(sw.a_2.c, ErrorHandler.LOG_ERROR));
        CameraCtrl ctrl = this;
        this.disposables.add(u_2.H(Boolean.TRUE)
                .W(this.makeupCamera.getScheduler())
                .p(() -> ctrl.checkOriginalLooks())
                .U(ready -> onLookReady(ready), error -> onLookError(error)));

        // When video recording was paused by onCaptureFinished, resuming the recording takes over
        // the whole resume. The early return skips the intent, button and filter setup below.
        if (this.resumeVideoPending) {
            this.resumeVideoPending = false;
            this.captureCtrl.resumeRecording();
            return;
        }

        Intent intent = activity.getIntent();

        if (intent.getBooleanExtra("START_AS_VIDEO", false)) {
            Log.debug("TEST_BUTTON_TAG", "onResume - performRecordingModeButtonClick");
            // The preview type is set to PHOTO before the mode button is clicked, so that the
            // click switches it to video. This runs only when no recording is active.
            if (!this.isRecordingActive()) {
                this.previewType = PreviewType.PHOTO;
                this.captureCtrl.performModeButtonClick();
            }
            // START_AS_VIDEO is consumed here, so a later resume of the same intent doesn't switch
            // mode again.
            intent.removeExtra("START_AS_VIDEO");
        }

        // The dismiss flag is cleared on every resume and set again only when FROM_DEEPLINK is
        // present. It therefore lasts for just one resume after a deep link.
        intent.removeExtra("DISMISS_COLLAGE_SHARE_DIALOG_FROM_DEEPLINK");
        if (intent.getBooleanExtra("FROM_DEEPLINK", false)) {
            if (this.cameraHelper != null && this.cameraHelper.isShowing()) {
                this.cameraHelper.dismiss();
            }
            intent.removeExtra("FROM_DEEPLINK");
            intent.putExtra("DISMISS_COLLAGE_SHARE_DIALOG_FROM_DEEPLINK", true);
        }

        if (this.cameraHelper == null) {
            this.logShowEvent();
        }
        if (!this.badLightingChecked) {
            this.maybeShowPerformanceHint();
        }

        LiveMakeupCtrl.releaseUiLock(false);
        // Camera buttons start out not clickable on resume and are turned back on elsewhere.
        setCameraButtonsEnabled(false);
        setPanelChromeVisible(this.uiMode != UIMode.FLOATING_WINDOW);
        // The facing switch is hidden when the device reports a single camera or when single
        // camera mode is on.
        if (Camera.getNumberOfCameras() == 1 || this.isSingleCameraMode()) {
            this.cameraFacingButton.setVisibility(View.INVISIBLE);
        }

        this.capturing.set (true);
        this.isFocusing.set (true);
        this.getMakeupCamera().getLiveCtrl().resume();
        // With a surface already available, the camera task runner is resumed straight away.
        // Otherwise the view is hidden and shown again, and the camera is left paused until the
        // surface is ready.
        if (this.isSurfaceAvailable.get ()) {
            this.cameraAccess.resume();
            this.enableContinuousAutoFocus();
        } else {
            this.setCameraAlpha(false);
            // The switch to INVISIBLE and back to VISIBLE in the same pass is kept in this order;
            // swapping the two lines would leave the preview hidden.
            this.cameraView.setVisibility(View.INVISIBLE);
            this.cameraView.setVisibility(View.VISIBLE);
        }

        if (this.gpsEnabled) {
            this.frameSyncer.setEnabled(true);
        }

        this.reloadFilters(this.cameraRestartPending);

        if (this.captureCtrl.getState().needsReset()) {
            this.captureCtrl.reset();
            VideoRecordingCtrl.clearPendingState();
        }

        this.orientationIndex = 0;
        this.applyOrientation(0);
        this.updatePanelState();

        this.purchaseHelper.setCallback(this.purchaseCallback);

        this.purchaseHelper.setEnabled(!this.cameraPaused && !this.isBusyNow());
        this.setupBadLighting();

        if (isRecordingActive()) {
            captureCtrl.setRecordingUiVisible(true);
        }

    }

    public final boolean isEyeLinesTrialAvailable(boolean notInUsingFreeTrial) {
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.AlignMode.DEFAULT && isEyeLinesFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || CloudExportHelper.getEyelinerTrialCount() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onFlashClick(View view) {
        this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.FLASH, getEventMode(), getEventTab()));
        // The UI lock is taken without blocking. When it is held elsewhere, the click changes
        // nothing, though the event is still logged.
        if (this.flashSupported && LiveMakeupCtrl.tryAcquireUiLock(false, true)) {
            // Each click moves the shared cycle one step, so flash modes rotate and wrap back to
            // the first after the last.
            setCurrentFlashMode(filterPresetForMode(categoryCycle.next()));
            applyFlashMode(currentCategoryEntry);
            LiveMakeupCtrl.releaseUiLock(false);
        }
    }

    public final void showPreviousImage(d_2 result) {
        if (this.previousImageView != null) {
            // result.a holds whether a file was found, as returned by findPreviousImage. When it
            // is false the thumbnail is hidden but keeps its layout space.
            if ((Boolean) result.a) {
                this.previousImageView.setVisibility(View.VISIBLE);
                Glide.with(this.activity).e().Q0(Uri.fromFile((File) result.b))
                        .a(new q7.g_2()
                        .i0(ResourceUtils.getDrawable(R.drawable.bg_saving_photo_button)))
                        .M0(this.previousImageView);
                this.previousImageView.setOnClickListener(this.clickDelegate.wrap(new PreviousImageClickListener(this)));
            } else {
                this.previousImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
