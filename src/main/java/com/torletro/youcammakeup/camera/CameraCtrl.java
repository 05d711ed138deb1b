package com.torletro.youcammakeup.camera;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ExceptionUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.TaskHelper;
import com.pf.makeupcam.camera.CameraCallback;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.PreviewHandler;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.makeupcam.utility.LiveMakeupBenchmark;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.subjects.PublishSubject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import sharephoto.SharePhotoDialog;

import rx.Disposable;

import util.LookPair;

import config.FeatureConfig;
import consent.ConsentManager;
import events.EventObserver;
import looks.PelneVelRepository;
import render.RenderController;
import tracking.CameraTracker;

import w.BarrierView;
import w.IndicatorView;
import w.TintableImageView;
import w.VerticalSeekBar;
import w.dialogs.AlertDialog;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.EventListener, LiveMakeupCtrl.StateListener {

    public enum PanelDisplayStatus {
        OPEN, CLOSE, NONE;

        /**
         * Returns a new array on each call, so callers may modify it without affecting other
         * callers.
         */
        public static PanelDisplayStatus[] getAllStatuses() {
            return new PanelDisplayStatus[]{OPEN, CLOSE, NONE};
        }
    }

    public enum PreviewType {
        /**
         * Each type carries the string resource shown as its mode hint.
         */
        PHOTO(R.string.camera_hint_photo_mode),
        VIDEO(R.string.camera_hint_video_mode);

        @StringRes
        final int hintResId;

        PreviewType(int hintResId) {
            this.hintResId = hintResId;
        }

        /**
         * A fresh array each call, listed in the same order as the declaration: PHOTO, then VIDEO.
         */
        public static PreviewType[] getValues() {
            return new PreviewType[]{PHOTO, VIDEO};
        }

        /**
         * With only two constants, toggling twice always returns the starting value.
         */
        public PreviewType toggle() {
            return this == PHOTO ? VIDEO : PHOTO;
        }

        public boolean isPhoto() {
            return this == PHOTO;
        }

        public boolean isVideo() {
            return this == VIDEO;
        }
    }

    /**
     * Static and volatile so any thread can check whether a camera screen is live without holding
     * a CameraCtrl reference.
     */
    public static volatile boolean sCameraActive;
    /**
     * Generated once per process when the class loads, so every camera session in the same process
     * shares this id.
     */
    public static final UUID SESSION_ID = UUID.randomUUID();
    /**
     * Read from resources during class initialization, so resources must be available before
     * CameraCtrl is first touched.
     */
    public static final int DEFAULT_MARGIN = ResourceUtils.getDimensionPixels(R.dimen.t25dp);
    /**
     * Immutable; the values run 0, 3, 5, 10 in ascending order, so code that steps through them by
     * index moves from the smallest value to the largest.
     */
    public static final List<Integer> STEP_VALUES = ImmutableList.of(0, 3, 5, 10);
    /**
     * Immutable set; only these three modes count as having a live effect, and any other
     * BeautyMode is treated as having none.
     */
    public static final Set<BeautyMode> BEAUTY_MODES_WITH_LIVE_EFFECT = ImmutableSet.of(BeautyMode.FACE_RESHAPE, BeautyMode.EYE_SIZE,
            BeautyMode.COLOR_EFFECT);
    /**
     * Mutable static shared by all instances; a change made in one place affects every later
     * reader.
     */
    public static boolean sDefaultEnabled = true;
    /**
     * Mutable static threshold starting at 0.6; shared across instances in the same way as
     * sDefaultEnabled.
     */
    public static float sThreshold = 0.6F;
    /**
     * Flash modes paired with their button icons.
     */
    public static final List<LookPair<String, Integer>> FLASH_MODES = ImmutableList.of(
            LookPair.of("auto", R.drawable.image_selector_camera_flash_auto),
            LookPair.of("on", R.drawable.image_selector_camera_flash),
            LookPair.of("off", R.drawable.image_selector_camera_flash_off),
            LookPair.of("torch", R.drawable.image_selector_camera_torch));
    /**
     * Accessibility descriptions for each flash mode.
     */
    public static final Map<String, Integer> FLASH_MODE_DESCRIPTIONS = ImmutableMap.<String, Integer>builder()
            .put("auto", R.string.accessibility_flash_auto)
            .put("on", R.string.accessibility_flash_on)
            .put("off", R.string.accessibility_flash_off)
            .put("torch", R.string.accessibility_flash_torch)
            .build();
    /**
     * Endless iterator over the flash modes.
     */
    public static final Iterator<LookPair<String, Integer>> FLASH_MODE_CYCLE = Iterables.cycle(CameraCtrl.FLASH_MODES).iterator();
    /**
     * Resolved once when the class loads; pickDefaultCategory is expected to return one of the
     * FLASH_MODES pairs so the button icon and the FLASH_MODE_DESCRIPTIONS lookup agree.
     */
    public static final LookPair<String, Integer> DEFAULT_FLASH_MODE = pickDefaultCategory();
    /**
     * Starts at the default flash mode and is shared across all instances; volatile so a mode
     * chosen on one thread is seen by others without locking.
     */
    public static volatile LookPair<String, Integer> sCurrentFlashMode = CameraCtrl.DEFAULT_FLASH_MODE;
    public PfCamera camera;
    public SoundPlayer cameraCallback;
    public SharePhotoDialog cameraHelper;
    public CameraTaskRunner cameraAccess;
    public View cameraGestureHintContent;
    public String cameraId;
    public TextView cameraCenterHintTextView;
    public boolean hasEnabledShot;
    public RelativeLayout badLightingToastContainer;
    public View bottomBar;
    public boolean isUsingLook;
    public View cameraCenterHintContent;
    public TextView statusText;
    public View anchorView;
    public TextView badLightingToastText;
    public View lookPanel;
    public View filterPanel;
    public boolean isAutoCaptureEnabled;
    /**
     * Volatile because it is written on one thread and read on another; reads never block, though
     * a pair of volatile fields can still be seen out of step with each other.
     */
    public volatile int frameWidth;
    public boolean fromIntentFlag;
    public boolean hasShownAutoHint;
    /**
     * Volatile for the same reason as frameWidth.
     */
    public volatile int displayRotation;
    public boolean isSmoothingEnabled;
    public TimerMode timerMode;
    public View bottomBarContainer;
    public boolean isBusy;
    public Rect previewRect;
    public ImageView compareButton;
    public boolean deepLinkPending;
    public View bottomShadow;
    public View cameraResetEffectIcon;
    public View menuBar;
    public ShotAndCountdownTimer shotTimer;
    public ImageView flashButton;
    public GalleryHelper gallery;
    public ImageView galleryButton;
    public FlingGestureListener flingListener;
    public View camerashotSpotlight;
    public TintableImageView timerButton;
    public PreviewHandler previewHandler;
    public Disposable timerDisposable;
    public ImageView faceModeButton;
    public RenderController renderController;
    public ImageView cameraFacingButton;
    public IndicatorView pageIndicator;
    public PanelDisplayStatus panelStatus;
    public View settingsPanel;
    public ImageView cameraPhotoPickerButton;
    public ImageView detailButton;
    public int fragmentContainerId;
    public ImageView beautyButton;
    public FocusAreaView focusArea;
    public VerticalSeekBar exposureSeekBar;
    public Animator flashAnimator;
    public TextView cameraHintText;
    public View zoomLayout;
    public CameraZoomView zoomView;
    public View controlBar;
    public View cameraRootView;
    public View settingsIndicatorLayout;
    public CameraCompareView compareView;
    public ImageView homeButton;
    public View autoSwitchLayout;
    public SwitchCompat autoSwitch;
    public String lookGuid;
    public AlertDialog activeDialog;
    public String sourceType;
    public String pendingLookId;
    public boolean cameraReady;
    public View cameraTopMenu;
    public LiveMakeupBenchmark.PreviewConfig benchmarkResult;
    public boolean compareActive;
    public TextView timerCountdownText;
    public boolean cameraRestartPending;
    public TextView modeHintText;
    public Display display;
    public View photoModeLayout;
    public boolean videoRecording;
    public View shotButtonContainer;
    public View videoButtonContainer;
    /**
     * Volatile so a focus lock set on one thread is seen by the preview thread.
     */
    public volatile boolean focusLocked;
    public View modeSwitchLayout;
    public View sideMenu;
    public BroadcastReceiver cameraButtonReceiver;
    public boolean autoModeActive;
    public boolean isDialogShowing;
    /**
     * Volatile so the pause state set by the lifecycle is seen at once by other threads.
     */
    public volatile boolean cameraPaused;
    /**
     * Volatile so surface readiness set by the surface callbacks is seen at once by other threads.
     */
    public volatile boolean surfaceReady;
    /**
     * Atomic flags let a check-and-set such as compareAndSet(false, true) guard against starting a
     * second capture while one is running.
     */
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    public final AtomicBoolean isSurfaceAvailable = new AtomicBoolean(false);
    public final AtomicBoolean isTakingPicture = new AtomicBoolean(false);
    /**
     * -1 means no camera facing has been chosen yet; any valid index is 0 or higher.
     */
    public int facingIndex = -1;
    public int currentIndex = 0;
    /**
     * A shot mode of 0 turns the shutter sound off; every other stored value turns it on.
     */
    public boolean cameraSoundEnabled = PreferenceHelper.getCameraShotMode() != 0;
    /**
     * Final and read once when the instance is built, so changing the preference later has no
     * effect until a new CameraCtrl is created.
     */
    public final boolean isCameraSettingFaceMetering = PreferenceHelper.isCameraSettingFaceMetering();
    /**
     * Read once at construction, just like the face metering setting.
     */
    public final boolean isCameraSettingMirror = PreferenceHelper.isCameraSettingMirror();
    public boolean liveEffectEnabled = FeatureConfig.isLiveEffectEnabled();
    public final ExceptionUtils.Tracker exceptionTracker = new ExceptionUtils.Tracker();
    public boolean isDefaultState = true;
    public LiveCategoryCtrl.TabCategory currentTab;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public long lastCaptureTime;
    public long lastFrameId;
    public final ProcessingTimeCollector processingTimeCollector;
    public int currentZoom;
    public final CustomToast.Callback hintToastCallback;
    public final TaskHelper.Callback taskCallback;
    public final ChannelUnit.ChannelId downloadListener;
    public final UIMode uiMode;
    public final LivePanelRegister panelRegister;
    public final CameraGestureHelper cameraGestureHelper;
    public final AmbientSampler ambientSampler;
    public int skinSmoothIntensity;
    public int lastPanelWidth;
    public final Runnable retryRunnable;
    public final CameraCallback cameraStateCallback;
    public final View.OnClickListener detailClickListener;
    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener touchListener;
    public final View.OnClickListener galleryClickListener;
    public final View.OnClickListener settingsClickListener;
    public final Runnable hideRunnable;
    public final Runnable dismissRunnable;
    public final Runnable layoutRunnable;
    public final GLVertexConstants.PictureListener pictureListener;
    public final PublishSubject<CameraEvent> beautyModeSubject;
    public final PublishSubject<Long> timerSubject;
    public final PublishSubject<Object> refreshSubject;
    public Disposable loadingSubscription;
    public final DialogInterface.OnDismissListener dismissListener;
    public PreviewType previewType;
    /**
     * Volatile, unlike videoRecording, so threads outside the UI thread read the current recording
     * state.
     */
    public volatile boolean isRecording;
    public final CustomToast.Callback lightingToastCallback;
    public final View.OnClickListener cameraModeClickListener;
    public final Set<LiveCategoryCtrl.TabCategory> allowedTabs;
    public final Set<LiveCategoryCtrl.LiveCategory> allowedCategories;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable pendingRunnable;
    public final Runnable delayedHideRunnable;
    public final EventObserver eventObserver;
    public final ConsentManager consentManager;
    public final FragmentActivity activity;
    public final CameraTracker cameraTracker;
    public final BaseFragmentActivity.Callback activityCallback;
    public final View rootView;
    public final GPUImageCameraView cameraView;
    public final LocationPromotion cameraHolder;
    public final int panelHeight;
    public final ConditionalGuards guards;
    public final Handler handler;
    public final PelneVelRepository categoryHolder;
    public final View contentView;
    public final BarrierView barrierView;
    public final LiveCategoryCtrl categoryCtrl;
    public final MotionEventDispatcher gestureDetector;
    public final MakeupCameraCtrl makeupCtrl;
    public final PresetArcMenu presetArcMenu;
    public final BusySession busySession;
}
