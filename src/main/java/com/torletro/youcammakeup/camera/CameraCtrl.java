package com.torletro.youcammakeup.camera;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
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
import com.pf.common.utility.ExceptionUtils;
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
import com.pf.makeupcam.camera.LiveMakeupCtrl.CameraCallback;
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

import io.reactivex.disposables.Disposable;

import util.LookPair;

import com.torletro.youcammakeup.utility.FeatureConfig;
import consent.ConsentManager;
import events.EventObserver;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelRepository;
import category.CategoryHolder;
import render.RenderController;
import tracking.CameraTracker;

import w.BarrierView;
import w.IndicatorView;
import w.TintableImageView;
import w.VerticalSeekBar;
import w.dialogs.AlertDialog;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.pf.common.utility.Log;
import app.multilayer.IntentLauncher;
import futures.TaskCallback;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.CallbackGuard;
import futures.FutureUtils;
import androidx.annotation.Nullable;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Collection;
import com.pf.ymk.template.FunStickerTemplate;
import com.torletro.youcammakeup.clflurry.YMKPromotionNotice;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.PromoteNoticeDialog;
import org.jetbrains.annotations.NotNull;
import com.torletro.youcammakeup.clflurry.CaptureEvent;
import com.torletro.youcammakeup.clflurry.CLFlurryAgentHelper;
import com.torletro.youcammakeup.clflurry.YMKLiveCamEvent;
import com.torletro.youcammakeup.clflurry.YMKRatingCardEvent;
import com.torletro.youcammakeup.utility.CachedLocation;
import android.os.Looper;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.android.vending.billing.util.Inventory;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.youcammakeup.camera.panel.LookEffectPanel;
import com.torletro.youcammakeup.camera.panel.paging.BasePagingPanel;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSkincareLivecam;
import com.torletro.youcammakeup.debug.PerfTracer;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.FavoriteButtonAnimator;
import com.torletro.youcammakeup.unit.event.EventUnit;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.widgetpool.dialogs.DetailDialog;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.ViewThrottler2;
import com.pf.makeupcam.camera.CameraFeatureFlags;
import com.pf.makeupcam.camera.BadLightingListener;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import makeup.filter.MakeupFilterFactory;
import app.context.MainThreadRunner;
import com.torletro.youcammakeup.activity.ActivityHelper;
import com.pf.common.rx.ErrorHandler;
import futures.FutureConverter;
import eu.IgnoringObserver;
import io.reactivex.disposables.Disposables;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import app.multilayer.ActivityHost;
import app.multilayer.AppSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import com.torletro.youcammakeup.template.TemplateUtils;
import app.resources2.PurchaseListener;
import app.context.AppGlobals;
import live.fragment.LiveBaseFragment;
import androidx.core.util.Pair;
import futures.FutureUtils;
import app.video.StateTracker;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.debug.DebugPanel;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.FreeTrialToastHelper;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.ymk.model.MakeupMode;
import io.reactivex.internal.functions.Functions;
import eyebrow.EyebrowFeature;
import eyelash.EyelashFeature;
import eyeliner.EyelinerFeature;
import io.reactivex.disposables.Disposable;
import app.resources2.InventoryListener;
import java.io.File;
import listener.ListenerHandler;
import io.reactivex.Completable;
import app.video.VideoFrameFilter;
import schedulers.BackgroundSchedulers;
import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.annotation.ColorInt;
import com.torletro.youcammakeup.clflurry.nospecdefine.BenchmarkCameraOneHWCapability;
import com.torletro.youcammakeup.jniproxy.VN_BadLightingReport;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.LocationPermissionHelper;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Range;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.IntensityState;
import com.pf.makeupcam.camera.UnsetIntensity;
import com.pf.makeupcam.camera.ZeroIntensity;
import com.pf.makeupcam.camera.LipstickConfig2;
import java.util.ArrayList;
import java.util.Collections;
import peltarel.PeltaRelTrialUtils;
import util.LookPair;
import app.background.BackgroundPanel;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import live.fragment.MakeupStateFactory;
import lipstick2.LipstickTrialHelper;
import app.eyebrow.EyeBrowTrialHelper;
import app.eyeliner.trial.EyeLinerTrialHelper;
import validation.Preconditions2;
import text.SpanBuilder;
import w.InterceptableRelativeLayout;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.view.KeyEvent;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.activity.GpuBenchmarkActivity;
import com.torletro.youcammakeup.camera.panel.RetouchHelper;
import com.torletro.youcammakeup.clflurry.EventHelper;
import com.torletro.youcammakeup.clflurry.ModeChangeChecker;
import com.torletro.youcammakeup.clflurry.SessionBaseEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.PerformanceHelper;
import com.pf.common.android.DeviceUtils;
import com.pf.makeupcam.camera.FeatureConfigs;
import com.pf.makeupcam.utility.AspectRatio;
import com.pf.makeupcam.utility.CameraUtils;
import com.pf.makeupcam.utility.CameraUtility;
import w.Size2;
import app.state.BeautifierCommitHelper;
import io.reactivex.functions.Consumer;
import app.ui.DeviceCheck;
import android.graphics.PointF;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.camera.panel.CameraBasePanel;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.FeatureNoticeRepository;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.StoreProvider;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.deeplab.ModelHelper;
import com.pf.common.android.PackageUtils;
import com.pf.common.io.IO;
import futures.FutureConverter;
import app.multilayer.DisposableHost;
import saver.PhotoSaver;
import util.LookPair;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Objects;
import android.app.Dialog;
import android.content.res.Configuration;
import androidx.annotation.IdRes;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.activity.LauncherActivity;
import com.torletro.youcammakeup.camera.panel.CameraHairPanel;
import com.torletro.youcammakeup.camera.panel.CameraLipstickPanel;
import com.torletro.youcammakeup.camera.panel.EyeLinerPanel;
import com.torletro.youcammakeup.camera.panel.EyelashesPanel;
import com.torletro.youcammakeup.camera.panel.LiveEyebrowPanel;
import com.torletro.youcammakeup.camera.panel.paging.CameraLookPanel;
import com.torletro.youcammakeup.camera.panel.paging.LiveLookEffectPanel;
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectNameResolver;
import com.torletro.youcammakeup.unit.CloudBenchmark;
import com.torletro.youcammakeup.unit.pelnevel.PelneVelUnit;
import com.torletro.youcammakeup.utility.IntentUtils;
import com.torletro.youcammakeup.utility.PerfectColorProductHelper;
import com.torletro.youcammakeup.utility.StoreConfigUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.pfcamera.PfCameraFactory;
import com.torletro.beautycircle.Intents;
import futures.FutureCallbacks;
import java.util.Arrays;
import app.iap.FenveBexHelper;
import futures.FutureConverter;
import io.reactivex.CompletableSource;
import android.animation.AnimatorListenerAdapter;
import android.content.ContentResolver;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.BaseBundle;
import android.view.ViewStub;
import androidx.annotation.MainThread;
import com.bumptech.glide.Glide;
import com.torletro.youcammakeup.camera.panel.LiveRetouchPanel;
import com.torletro.youcammakeup.debug.DebugUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.QueuedDownloadHelper;
import com.torletro.youcammakeup.utility.CloudExportHelper;
import com.ralmevik.livepalette.LiveTheme;
import framesync.FrameSyncer;
import app.multilayer.MediaStoreHelper;
import app.launcher3.MediaStoreColumns;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.bumptech.glide.request.RequestOptions;
import android.content.res.ColorStateList;
import android.os.Build;
import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;
import com.torletro.youcammakeup.activity.LibraryPickerActivity;
import com.torletro.youcammakeup.clflurry.CameraInfoEvent;
import app.context.PfCommon;
import com.torletro.youcammakeup.widgetpool.dialogs.RateUsDialog;
import threading.ThreadChecks;
import android.animation.AnimatorInflater;
import android.os.AsyncTask;
import com.torletro.youcammakeup.unit.CameraRedirectPageUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.multilayer.DatabaseHelper;
import face.data.FaceData;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import futures.FutureConverter;
import io.reactivex.schedulers.Schedulers;
import java.util.LinkedList;
import android.content.Context;
import android.view.WindowManager;
import com.torletro.youcammakeup.utility.MagicAvatarHelper;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.google.common.collect.Collections2;
import com.pf.common.utility.ViewThrottler;
import com.pf.makeupcam.camera.BackgroundConfig;
import consumers.Consumers;
import io.reactivex.ObservableSource;
import io.reactivex.Observable;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.widget.SeekBar;
import androidx.core.content.ContextCompat;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.iap.IAPStruct;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;
import java.util.concurrent.FutureTask;
import rxutil.DisposableBag;
import io.reactivex.Observable;
import android.graphics.BitmapFactory;
import android.view.Surface;
import com.torletro.clgpuimage.CLMakeupLiveLeftRightFlipFilter;
import com.torletro.clgpuimage.GPUImageFilterGroup;
import com.torletro.clgpuimage.ToggleShaderFilter;
import com.torletro.youcammakeup.camera.panel.RetryListener;
import com.torletro.youcammakeup.clflurry.YMKTryoutEvent;
import com.torletro.youcammakeup.kernelctrl.sku.SkuRequester;
import com.torletro.youcammakeup.utility.LookApplyHelper;
import filterutil.FilterUtils;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import threading.Threads;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.EventListener, LiveMakeupCtrl.StateListener, LiveMakeupCtrl.FrameInfoListener, LiveMakeupCtrl.FaceStateListener, LiveMakeupCtrl.StateCallback, LiveMakeupCtrl.FrameCallback, LiveMakeupCtrl.CameraEventListener, LiveMakeupCtrl.PreviewEventListener, LiveMakeupCtrl.LiveStateListener, LiveMakeupCtrl.ReadyListener, LiveMakeupCtrl.PreviewCallback, LiveMakeupCtrl.CameraCallback, LiveMakeupCtrl.ResultCallback, LiveMakeupCtrl.LiveCameraHost, LiveMakeupCtrl.LiveCategoryHost, LiveMakeupCtrl.StickerCallback, LiveMakeupCtrl.EffectCallback, LiveMakeupCtrl.UiListener, LiveMakeupCtrl.EffectListener, LiveMakeupCtrl.ControlListener, LiveMakeupCtrl.CameraUiListener, LiveMakeupCtrl.CameraStateListener {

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

        public PreviewType toggle() {
            if (this == PHOTO) {
                return VIDEO;
            }
            return PHOTO;
        }

        /**
         * The video flag that opening the camera derives (as the constructor does with isVideo) before
         * setupPreviewSize picks a video or photo size.
         */
        public boolean isEffectPreview() {
            return isVideo();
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

    public void setCameraActive(boolean active) {
        sCameraActive = active;
    }
    /**
     * Generated once per process when the class loads, so every camera session in the same process
     * shares this id.
     */
  /**
   * SESSION_ID is created once when the class loads, so it stays the same for every instance in
   * the process.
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
    /**
     * Modes that drive a live preview effect; hasOtherActiveModes tests active modes against this
     * set.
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
    public boolean isUsingLook = AppSettings.getCameraSettingGps();
    public View cameraCenterHintContent;
    public TextView statusText;
    public View anchorView;
    public TextView badLightingToastText;
    public View lookPanel;
    public View filterPanel;
    /**
     * Read once at construction, so a later change to the preference has no effect on this
     * instance.
     */
    public final boolean isAutoCaptureEnabled = PreferenceHelper.isAutoCaptureEnabled();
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
    /**
     * The "smoothing" flag is true whenever the stored camera timer value is nonzero. Only the
     * value read at construction counts until reloadLiveSettings passes it to the renderer as the
     * mirror setting.
     */
    public boolean isSmoothingEnabled = (PreferenceHelper.getCameraTimerValue() != 0);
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
    // when true, the preview size from the test config is not applied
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
    /**
     * The camera opens only when all three of these flags are true; each is set from a different
     * lifecycle event.
     */
    public final AtomicBoolean isSurfaceAvailable = new AtomicBoolean(false);
    public final AtomicBoolean isTakingPicture = new AtomicBoolean(false);
    /**
     * -1 means no camera facing has been chosen yet; any valid index is 0 or higher.
     */
    public int facingIndex = -1;
    public int currentIndex = -1;
    /**
     * The shutter sound follows the camera sound setting.
     */
    public boolean cameraSoundEnabled = PreferenceHelper.isCameraSettingSound();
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
    public final CustomToast.Callback hintToastCallback = null;
    public final TaskHelper.Callback taskCallback = null;
    public final ChannelUnit.ChannelId downloadListener;
    public final UIMode uiMode;
    public final LivePanelRegister panelRegister = null;
    public CameraGestureHelper cameraGestureHelper;
    public final AmbientSampler ambientSampler;
    public int skinSmoothIntensity;
    public int lastPanelWidth;
    public final Runnable retryRunnable = null;
    public final CameraCallback cameraStateCallback = null;
    public final View.OnClickListener detailClickListener;
    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener touchListener;
    public final View.OnClickListener galleryClickListener;
    public final View.OnClickListener settingsClickListener = null;
    public final Runnable hideRunnable = null;
    public final Runnable dismissRunnable;
    public final Runnable layoutRunnable;
    public final GLVertexConstants.FpsListener pictureListener;
    public final PublishSubject<Totals> beautyModeSubject;
    public final PublishSubject<Long> timerSubject = null;
    public final PublishSubject<Object> refreshSubject = null;
    public Disposable loadingSubscription;
    public final DialogInterface.OnDismissListener dismissListener;
    public PreviewType previewType;
    /**
     * Volatile, unlike videoRecording, so threads outside the UI thread read the current recording
     * state.
     */
    public volatile boolean isRecording;
    public final CustomToast.Callback lightingToastCallback = null;
    public final View.OnClickListener cameraModeClickListener = null;
    public final Set<LiveCategoryCtrl.TabCategory> allowedTabs;
    public final Set<LiveCategoryCtrl.LiveCategory> allowedCategories;
    public final CompoundButton.OnCheckedChangeListener autoChangeListener;
    public final Runnable pendingRunnable;
    public final Runnable delayedHideRunnable;
    public final EventObserver eventObserver = null;
    public final ConsentManager consentManager = null;
    public final FragmentActivity activity;
    public final CameraTracker cameraTracker = null;
    public final BaseFragmentActivity.Callback activityCallback = null;
    public final View rootView;
    public final GPUImageCameraView cameraView;
    public LocationPromotion cameraHolder;
    public final int panelHeight = 0;
    public final ConditionalGuards guards = null;
    public final Handler handler;
    public final CategoryHolder categoryHolder;
    public final View contentView = null;
    // The hair-style camera hides this view with the content view (AiHairStyleCameraCtrl.onResumeCamera);
    // no layout of this camera names it, so like contentView it is null and skipped there.
    public final View clickTargetView = null;
    public final BarrierView barrierView;
    public final LiveCategoryCtrl categoryCtrl;
    public MotionEventDispatcher gestureDetector;
    public final MakeupCameraCtrl makeupCtrl;
    public final PresetArcMenu presetArcMenu = null;
    public final BusySession busySession;

    /**
     * Restores the camera after export, whether the export succeeded or failed.
     */
    public static class AfterImageSavedCallback extends TaskCallback<Exporter.ExportResult> {
       public final CameraCtrl this$0;

       public AfterImageSavedCallback(CameraCtrl ctrl) {
          super();
          this.this$0 = ctrl;
       }

       /**
        * Re-enables capture, clears the global capture flag and unpauses. It must run on both paths or
        * the shutter stays locked.
        */
       public final void restoreCameraState() {
          this.this$0.setCameraButtonsEnabled(true);
          LiveMakeupCtrl.setCaptureLock(false);
          this.this$0.cameraPaused = false;
          // The busy indicator showLoading opened for the save.
          this.this$0.effectSession.close();
       }

       @Override
       public void onFailure(Throwable e) {
          Log.errorWithThrowable("CameraCtrl", "afterImageSaved", e);
          this.restoreCameraState();
       }

       @Override
       public void onSuccess(Exporter.ExportResult result) {
          IntentLauncher.handleCampaignLink(this.this$0.activity);
          PreferenceHelper.incrementCameraRateUsCurrentSaveCount();
          // State is restored before filters and the look panel reload, which depend on capture no
          // longer being in progress.
          this.restoreCameraState();
          this.this$0.reloadFilters(CameraCtrl.isRecording(this.this$0));
          this.this$0.bindLookPanel();
       }
    }

    /**
     * Waits for the background textures to save, then listens for the image-save task.
     */
    public static class BackgroundTextureSaveCallback extends TaskCallback<Void> {
       public final SettableFuture future;
       public final LiveMakeupCtrl.CaptureResult captureResult;
       public final ListenableFutureTask task;
       public final MakeupState makeupState;
       public final CameraCtrl this$0;

       public BackgroundTextureSaveCallback(CameraCtrl ctrl, ListenableFutureTask task, MakeupState makeupState, LiveMakeupCtrl.CaptureResult captureResult, SettableFuture future) {
          super();
          this.this$0 = ctrl;
          this.task = task;
          this.makeupState = makeupState;
          this.captureResult = captureResult;
          this.future = future;
       }

       @Override
       public void onFailure(Throwable e) {
          Log.errorWithThrowable("CameraCtrl", "saveBackgroundTextures onFailure", e);
       }

       @Override
       public void onSuccess(Void aVoid) {
          // Guarded by the activity so the nested callback is dropped once the activity is gone.
          FutureUtils.addCallback(this.task, CallbackGuard.wrap(CallbackGuard.ofActivity(this.this$0.activity), new CameraCtrl.BackgroundTextureSaveCallback.ImageSavedCallback(this)));
       }

        /**
         * Runs after the captured image is written. It logs capture events and hands the result on.
         */
        public static class ImageSavedCallback extends TaskCallback<Boolean> {
           public final CameraCtrl.BackgroundTextureSaveCallback saveCallback;

           public ImageSavedCallback(CameraCtrl.BackgroundTextureSaveCallback callback) {
              super();
              this.saveCallback = callback;
           }

           /**
            * Returns TRUE only so it can be wrapped as a Callable. The value itself is not used.
            */
           public static Boolean sendCaptureEvent(MakeupState makeupState) {
              makeupState.sendEvent(new CaptureEvent(false));
              return Boolean.TRUE;
           }

           @Override
           public void onSuccess(Boolean isUserCreatedContent) {
              // Unboxed once here. A null argument would throw at this point.
              boolean userCreated = isUserCreatedContent;
              // Location is cached only when the GPS camera setting is on.
              if(CameraCtrl.getUsingLook(this.saveCallback.this$0)) {
                 CachedLocation.getInstance().updateLocation(CameraCtrl.accessCategoryHolder(this.saveCallback.this$0).getCurrent());
              }

              MakeupState makeupState = this.saveCallback.makeupState;
              // The analytics event is sent on the analytics scheduler so the callback thread is not
              // blocked.
              Single.fromCallable(() -> sendCaptureEvent(makeupState)).subscribeOn(CLFlurryAgentHelper.scheduler).subscribe(IgnoringObserver.create());
              // Static flag, so it must be set before the capture event below is built and logged.
              YMKLiveCamEvent.setUserCreated(userCreated);
              this.saveCallback.this$0.logEvent((new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CAPTURE, this.saveCallback.this$0.getMode(), this.saveCallback.this$0.getTabCategory())).setTimer(PreferenceHelper.getCameraTimerValue()).setCaptureButton(CameraCtrl.isLiveReady(this.saveCallback.this$0)));
              Log.debug("onImageSaved", "startActivity");
              LiveMakeupCtrl.CaptureResult result = this.saveCallback.captureResult;
              // Stored globally for later screens before handleImageSaved runs.
              LiveMakeupCtrl.lastCaptureData = result.captureData;
              // When handleImageSaved returns true, it takes over completion and the future is left unset
              // here.
              if(this.saveCallback.this$0.handleImageSaved(result, this.saveCallback.makeupState, userCreated)) {
                 return;
              }
              this.saveCallback.future.set(null);
           }

           @Override
           public void onFailure(Throwable e) {
              // Failure is only logged, and the future is never completed on this path.
              Log.errorWithThrowable("CameraCtrl", "afterImageSaved onFailure", e);
           }
        }
    }

    /**
     * Composite applier whose result comes only from the single delegate, not from the members of the
     * collection.
     */
    public static class EffectSourceAdapter extends ApplyEffectCtrl.CompositeApplier {
       public final CameraCtrl this$0;
       public final ApplyEffectCtrl.Applier delegate;

       public EffectSourceAdapter(CameraCtrl ctrl, Collection collection, ApplyEffectCtrl.Applier applier) {
          super(collection);
          this.this$0 = ctrl;
          this.delegate = applier;
       }

       @Override
       @Nullable
       public YMKPrimitiveData.Payload2 getResult() {
          // May return null, matching the delegate's nullable result.
          return this.delegate.getResult();
       }
    }

    /**
     * Lookup tables from enum ordinal to a dense case number used by switch statements. An entry left
     * at 0 matches no case.
     */
    public static class EnumSwitchMaps {
       /**
        * Sized from values() at class load, so every ordinal of the running enum has a slot even if
        * constants were added.
        */
       public static final int[] $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint = new int[FunStickerTemplate.ActionHint.values().length];
       public static final int[] $SwitchMap$com$pf$ymk$model$BeautyMode;
       public static final int[] $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory;
       public static final int[] $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory;

       static {
          // Each assignment has its own try so that a constant missing at run time only leaves its
          // slot at 0. The other entries are still filled.
          try {
             $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint[FunStickerTemplate.ActionHint.MOUTH_OPEN.ordinal()] = 1;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$template$FunStickerTemplate$ActionHint[FunStickerTemplate.ActionHint.BLINK.ordinal()] = 2;
          } catch (NoSuchFieldError e) {
          }

          // Arrays are created before their entries are filled. The order matters only within this
          // static block.
          $SwitchMap$com$pf$ymk$model$BeautyMode = new int[BeautyMode.values().length];

          // Case numbers 1 to 39 follow the order of these assignments, not the enum's own ordinals.
          // Adding a mode means appending a new number here and a matching case in the switch.
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.TEETH_WHITENER.ordinal()] = 1;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE.ordinal()] = 2;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE.ordinal()] = 3;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE_LEFT.ordinal()] = 4;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_RESHAPE_RIGHT.ordinal()] = 5;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.HEAD_SIZE.ordinal()] = 6;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE.ordinal()] = 7;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE_LEFT.ordinal()] = 8;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_RESHAPE_RIGHT.ordinal()] = 9;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE_LEFT.ordinal()] = 10;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SIZE_RIGHT.ordinal()] = 11;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT.ordinal()] = 12;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT_UPPER.ordinal()] = 13;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_HEIGHT_LOWER.ordinal()] = 14;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_WIDTH.ordinal()] = 15;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_CHEEKBONE.ordinal()] = 16;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.CHIN_LENGTH.ordinal()] = 17;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_JAW.ordinal()] = 18;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_SIZE.ordinal()] = 19;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_LENGTH.ordinal()] = 20;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_BRIDGE.ordinal()] = 21;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_TIP.ordinal()] = 22;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_WIDTH.ordinal()] = 23;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.NOSE_WING.ordinal()] = 24;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_SIZE.ordinal()] = 25;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_WIDTH.ordinal()] = 26;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_PEAK.ordinal()] = 27;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_HEIGHT.ordinal()] = 28;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_WIDTH.ordinal()] = 29;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_DISTANCE.ordinal()] = 30;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SLANT.ordinal()] = 31;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_MIDDLE.ordinal()] = 32;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_SHORTEN.ordinal()] = 33;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN.ordinal()] = 34;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN_LEFT.ordinal()] = 35;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_LESSEN_RIGHT.ordinal()] = 36;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE.ordinal()] = 37;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE_LEFT.ordinal()] = 38;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.FACE_TEMPLE_RIGHT.ordinal()] = 39;
          } catch (NoSuchFieldError e) {
          }

          // Only HAIR_COLOR gets a case. Every other live category maps to 0 and falls to the switch's
          // default branch.
          $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory = new int[LiveCategoryCtrl.LiveCategory.values().length];

          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$LiveCategory[LiveCategoryCtrl.LiveCategory.HAIR_COLOR.ordinal()] = 1;
          } catch (NoSuchFieldError e) {
          }

          // Six tab categories are numbered 1 to 6 here. Any tab not listed reads 0.
          $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory = new int[LiveCategoryCtrl.TabCategory.values().length];

          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.HAIR.ordinal()] = 1;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.EFFECTS.ordinal()] = 2;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.FAVORITE_LOOKS.ordinal()] = 3;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.RETOUCH.ordinal()] = 4;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.LOOKS.ordinal()] = 5;
          } catch (NoSuchFieldError e) {
          }
          try {
             $SwitchMap$com$torletro$youcammakeup$camera$LiveCategoryCtrl$TabCategory[LiveCategoryCtrl.TabCategory.MAKEUP.ordinal()] = 6;
          } catch (NoSuchFieldError e) {
          }

       }
    }

    /**
     * Handles the promotion dialog's try-now button for the live camera.
     */
    public static class PromotionTryNowListener implements PromoteNoticeDialog.OnTryClickListener {
       public final CameraCtrl this$0;

       public PromotionTryNowListener(CameraCtrl ctrl) {
          this.this$0 = ctrl;
       }

       @Override
       public void onTryClick(@NotNull String campaignInfo) {
          // The event type is UPGRADE when the opening tutorial would be shown, otherwise NEW. The
          // event is sent before the selection is applied.
          YMKPromotionNotice.Type type = VersionUtils.shouldShowOpeningTutorial()?YMKPromotionNotice.Type.UPGRADE:YMKPromotionNotice.Type.NEW;
          (new YMKPromotionNotice(YMKPromotionNotice.Operation.TRY_NOW, YMKPromotionNotice.Source.LIVE_CAM, type)).send();
          // campaignInfo is annotated non-null and is passed through unchanged.
          CameraCtrl.handleSelection(this.this$0, campaignInfo);
       }
    }

    /**
     * Failure handler for the shot button task. Success needs no action, so only failures are handled
     * here.
     */
    public static class ShotButtonCallback extends TaskCallback<Void> {
       public final CameraCtrl this$0;

       public ShotButtonCallback(CameraCtrl ctrl) {
          super();
          this.this$0 = ctrl;
       }

       @Override
       public void onFailure(Throwable e) {
          Log.errorWithThrowable("CameraCtrl", "shotButton click", e);
          // Timer and busy-camera failures skip the menu refresh. Every other failure refreshes the
          // menu state so the UI does not stay stuck mid-shot.
          if (!(e instanceof ShotAndCountdownTimer.Exception) && !(e instanceof CameraBusyException)) {
             CameraCtrl.updateMenuState(this.this$0);
          }

       }

       @Override
       public void onSuccess(Void result) {
       }
    }
  public static boolean sFirstEntry = true;
  /** The flash modes with their icons, as pairs (FLASH_MODES' entries). */
  public static final List<Pair<String, Integer>> PRESET_PAIRS =
      FluentIterable.from(CameraCtrl.FLASH_MODES).transform(mode -> Pair.create(mode.first, mode.second)).toList();
  /**
   * PRESET_PAIR_CYCLE is shared by all instances and repeats PRESET_PAIRS forever. Every call to
   * next() moves on the single shared position.
   */
  public static final Iterator<Pair<String, Integer>> PRESET_PAIR_CYCLE =
      Iterables.cycle(CameraCtrl.PRESET_PAIRS).iterator();
  public String entrySource;
  public boolean autoFocusEnabled;
  public View topBar;
    public ImageView shotButton;
  public View bottomPanel;
  public ShotAndCountdownTimer countdownTimer;
  public CameraUiHelper uiHelper;
  public ImageView settingsButton;
  public LiveBaseFragment currentPanel;
  public int orientation;
  public ImageView favoriteButton;
  public View previewFrame;
  public View gestureHintView;
  public ImageView compareButton2;
  public String selectedLookGuid;
  public TextView titleText;
  public TextView labelText;
  public final BusySession.Holder effectSession = new BusySession.Holder();
  public boolean cameraEnabled = true;
  public long lastSwitchTime;
  public final VideoRecordingCtrl captureController;
  public final CustomToast.ToastPresenter resetLookHint;
  public final ConditionalGuards.Condition photoModeCondition;
  public final ChannelUnit.ChannelId channelId;
  public final AutoFocusRetryHelper focusHelper;
  public int lastRotation;
  public final Runnable tipRunnable;
  public final BadLightingListener frameReportListener;

  public final View.OnClickListener captureClickListener;
  public final View.OnClickListener skinCareClickListener;
  public final Runnable hideHintRunnable;
  public final Runnable showHintRunnable;
  public final Runnable refreshUiRunnable;
  public final GLVertexConstants.FpsListener brightnessListener;
  public final PublishSubject<ProcessingSample> processingEvents;
  public final PublishSubject<Long> durationEvents;
  public final PublishSubject<Object> refreshEvents;
  public Disposable loadDisposable;
  public final CustomToast.ToastPresenter stickerHint;
  public final View.OnClickListener favoriteClickListener;
  public final Runnable eventLaunchRunnable;
  public final InventoryListener purchaseListener;
  public final StateTracker stateTracker;
  public final ActivityHost host;
  public final BaseFragmentActivity.PurchaseHelper purchaseHelper;
  public final CameraEventListener overlay;
  public final ViewThrottler2 clickThrottler;
  public final ActivityHelper activityHelper;
  public final View categoryContainer;
  public final CameraTaskRunner cameraTaskRunner;
  public final PresetArcMenu arcMenu;
  public final FavoriteButtonAnimator presetActionsCtrl;

  public CameraCtrl(
      FragmentActivity fragmentActivity,
      ActivityHost host,
      BaseFragmentActivity.PurchaseHelper purchaseHelper,
      View rootView,
      GPUImageCameraView cameraView,
      CameraEventListener overlay) {
    // Entry starts on the LOOKS tab and category. Times, frame ids, zoom and rotation start at -1
    // to mean "not yet set".
    currentTab = LiveCategoryCtrl.TabCategory.LOOKS;
    currentCategory = LiveCategoryCtrl.LiveCategory.LOOKS;
    lastSwitchTime = -1L;
    lastFrameId = -1L;
    captureController = new VideoRecordingCtrl(this);
    // captureCtrl is the name the recording paths use for the same controller.
    captureCtrl = captureController;
    currentZoom = -1;
    resetLookHint = new CustomToast.ToastPresenter(R.string.confirm_reset_look);
    photoModeCondition =
        new ConditionalGuards.Condition() {
          @Override
          public boolean isActive() {
            // photoModeCondition reads previewType each time it is checked, so it follows later
            // changes to the preview type.
            return CameraCtrl.this.previewType.isPhoto();
          }
        };
    channelId = ChannelUnit.getCurrentChannel();
    // Looks and effects of this camera are queried and downloaded on its channel.
    downloadListener = channelId;
    activityCondition = ConditionalGuards.activityCondition(fragmentActivity);
    uiMode = UIMode.FULL_SCREEN;
    processingTimeCollector = new ProcessingTimeCollector();
    // The ambient sampler is created with 5 as its constructor argument.
    ambientSampler = new AmbientSampler(5);
    focusHelper = new AutoFocusRetryHelper(this);
    // Skin smoothing starts at an intensity of 70.
    skinSmoothIntensity = 70;
    PerfTracer.Tracer tracer = PerfTracer.DEFAULT;
    tracer.begin();
    tracer.end();
    lastRotation = -1;
    tipRunnable = () -> hideTip();
    // Clears the action hint that showToast shows, 1.5 s after the last toast.
    dismissRunnable = () -> clearActionHint();
    frameReportListener = report -> onBadLightingReport(report);
    detailClickListener =
        new View.OnClickListener() {
          public final void onDetailDialogDismissed(DialogInterface di) {
            CameraCtrl.getModeCtrl(CameraCtrl.this).resume();
            LiveBaseFragment panel = CameraCtrl.this.currentPanel;
            // Looks are reloaded after the dialog closes only when the current panel is the look
            // panel.
            if (panel instanceof LookEffectPanel) {
              ((LookEffectPanel) panel).reloadLooks().subscribe(IgnoringObserver.create());
            }
          }

          @Override
          public void onClick(View view) {
            // Opening details is ignored during recording. Otherwise the mode controller is paused
            // and the countdown is stopped, and both stay that way until the dialog is dismissed,
            // which resumes the mode controller.
            if (!CameraCtrl.this.isRecordingActive()) {
              CameraCtrl.this.logEvent(
                  new YMKLiveCamEvent(
                      YMKLiveCamEvent.Operation.DETAIL,
                      CameraCtrl.this.getMode(),
                      CameraCtrl.this.getTabCategory()));
              CameraCtrl.getModeCtrl(CameraCtrl.this).pause();
              CameraCtrl.this.countdownTimer.cancel();
              new DetailDialog.Builder(CameraCtrl.this.activity, MakeupStateFactory.createMakeupState())
                  .setCancelable(false)
                  .setCanceledOnTouchOutside(false)
                  .setShowTitle(false)
                  .setShowDetail(true)
                  .setOnDismissListener(di -> onDetailDialogDismissed(di))
                  .create()
                  .show();
            }
          }
        };
    touchListener = (view, event) -> alwaysConsumeTouch(view, event);
    captureClickListener = view -> onShotClicked(view);
    skinCareClickListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.SKINCAM,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            YMKSkincareLivecam.setSource(YMKSkincareLivecam.Source.LIVECAM);
            // The skin-care camera is launched and this activity is finished only while the
            // activity condition holds. The SKINCAM event is logged either way.
            if (ConditionalGuards.activityCondition(CameraCtrl.this.activity).isActive()) {
              IntentLauncher.startSkinCareFromCamera(CameraCtrl.this.activity);
              CameraCtrl.this.activity.finish();
            }
          }
        };
    hideHintRunnable = () -> hideTip();
    // Hides the centre hint showCenterHint shows, 1000 ms after its fade-in ends.
    delayedHideRunnable = () -> hideCenterHint();
    showHintRunnable = () -> showHint();
    refreshUiRunnable = () -> refreshView();
    brightnessListener =
        new GLVertexConstants.FpsListener() {
          public final boolean debugEnabled =
              TestConfigHelper.getInstance().isFaceDebugEnabled()
                  || LiveDemoConfigHelper.getInstance().isDebugEnabled();
          public final PublishSubject<Float> sampleSubject = PublishSubject.create();
          public final Disposable sampleDisposable;

          {
            // Debug output is throttled to one value per 500 ms.
            sampleDisposable =
                sampleSubject
                    .throttleFirst(500L, TimeUnit.MILLISECONDS)
                    .subscribe(value -> logSample(value), Functions.emptyConsumer());
          }

          @Override
          public void onFps(float value) {
            // Only the debug stream depends on the debug flag. Every fps value is always
            // added to all three samplers.
            if (debugEnabled) {
              sampleSubject.onNext(value);
            }
            CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).addFps(value);
            CameraCtrl.getAmbientSampler(CameraCtrl.this).addSample(value);
            CameraCtrl.this.faceDetector.addSample(value);
          }

          public final void logSample(Float value) {
            CameraCtrl.showDebugValue(CameraCtrl.this, value);
          }
        };
    // The render frame-rate listener CameraPreviewCallback gives the camera view.
    pictureListener = brightnessListener;
    processingEvents = PublishSubject.create();
    beautyModeSubject = PublishSubject.create();
    eventSubject = PublishSubject.create();
    // The frame filter of the live preview: the filter chain draws it, and panels hang their
    // effect pipeline on it through getPreviewOverlay().
    backgroundTaskRunner = new VideoFrameFilter();
    durationEvents = PublishSubject.create();
    refreshEvents = PublishSubject.create();
    // The pause step disposes loadingSubscription before the preview's timeout has set it; this
    // starting value is the one the constructor gives (under the name loadDisposable, read nowhere).
    loadingSubscription = loadDisposable = Disposables.disposed();
    // Dismissing clears the camera helper, unfreezes the live frame and re-enables capture and
    // flash before the mode controller is restored.
    dismissListener =
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface di) {
            CameraCtrl.this.logShowEvent();
            CameraCtrl.this.cameraHelper = null;
            LiveMakeupCtrl.setFrozen(false);
            CameraCtrl.this.enableCaptureButton();
            CameraCtrl.this.updateFlashEnabled();
            CameraCtrl.getModeCtrl(CameraCtrl.this).restore();
          }
        };
    // previewType must be set before isVideoMode is derived from it. At construction both describe
    // photo mode.
    previewType = PreviewType.PHOTO;
    isVideoMode = previewType.isVideo();
    stickerHint = new CustomToast.ToastPresenter(R.string.fun_sticker_hint_only_support_camera);
    favoriteClickListener =
        new View.OnClickListener() {
          public static Boolean checkLookQuota() {
            return PanelDataCenter.hasLookQuota(
                LiveSettingCtrl.getInstance().getLookGuid(), ChannelUnit.getDefaultChannelId());
          }

          public static void onSaved(String customLookId) {
            Log.debug("SAVE_CUSTOM_LOOK_TAG", "saveCustomLook succeed customLookId: " + customLookId);
            YMKApplyBaseEvent.setLookGuid(LiveSettingCtrl.getInstance().getLookGuid());
            YMKApplyBaseEvent.setFavoriteUse(YMKApplyBaseEvent.FavoriteUse.MY_LOOK);
            ToastUtils.show(R.string.favorite_added_to_look);
          }

          public static void onSaveError(Throwable error) {
            Log.error("SAVE_CUSTOM_LOOK_TAG", "saveCustomLook error customLookId: ", error);
          }

          @WorkerThread
          public final ListenableFuture<String> saveLook() {
            // If a look cannot be saved, the future returned is already cancelled. Re-enabling
            // capture is posted to the main-thread handler because this method runs on a worker
            // thread.
            if (!CameraCtrl.isCustomLookApplied()) {
              CameraCtrl.this.handler.post(() -> onSaveCancelled());
              return Futures.immediateCancelledFuture();
            }
            SettableFuture<String> future = SettableFuture.create();
            CameraFeatureFlags.FeatureFlagsBuilder builder =
                new CameraFeatureFlags.FeatureFlagsBuilder()
                    .setAutoFocus(CameraCtrl.this.autoFocusEnabled)
                    .setShutterSound(CameraCtrl.this.cameraSoundEnabled)
                    .setFlashEnabled(true)
                    .setFaceTracking(
                        LiveSettingCtrl.getInstance().isActive(BeautyMode.EYE_BROW));
            CameraCtrl.this
                .getCameraController()
                .getLiveCtrl()
                .capture(
                    builder.build(),
                    null,
                    new LiveMakeupCtrl.CaptureCallback() {
                      @Override
                      public void onStart() {}

                      @Override
                      public void onResult(LiveMakeupCtrl.CaptureResult result) {
                        // The outer future completes only through the look saver's callback,
                        // either with the saved id or with its failure. If capture never reports
                        // onResult, the future never completes.
                        String customLookId = TemplateUtils.newGuid();
                        FutureUtils.addCallback(
                            PanelDataCenter.saveThumbnail(customLookId, customLookId, result.image,
                                PanelDataCenter.SupportMode.LIVE, MakeupStateFactory.createMakeupState(),
                                UIImageOrientation.ImageRotate0, true),
                            new TaskCallback<String>() {
                              @Override
                              public void onSuccess(String customLookId) {
                                future.set(customLookId);
                              }

                              @Override
                              public void onFailure(Throwable t) {
                                future.setException(t);
                              }
                            });
                      }
                    });
            return future;
          }

          public final void onSaveCancelled() {
            CameraCtrl.this.setCameraButtonsEnabled(true);
          }

          public final void onSaveConfirmed(DialogInterface di, int which) {
            onAddToFavorite();
          }

          public final SingleSource<String> saveLookSingle() {
            return FutureConverter.toSingle(saveLook(), CallingThread.ANY);
          }

          public final void onQuotaChecked(Boolean hasQuota) {
            if (!hasQuota) {
              CameraCtrl.getDialogCtrl(CameraCtrl.this).showResource(CameraCtrl.this.activity, 2000, false);
            }
          }

          // The busy session is closed only after capture is re-enabled, the frame is unfrozen and
          // the look panel reload is started.
          public final void onSaveDone(BusySession session) {
            CameraCtrl.this.setCameraButtonsEnabled(true);
            LiveMakeupCtrl.setFrozen(false);
            onSaveFinished();
            session.close();
            // The quota check is only done while the promo is active. It runs in the background
            // and shows the promo helper only when the look has no quota left.
            if (CameraCtrl.getPromoActive(CameraCtrl.this)) {
              CameraCtrl.this.host.addDisposable(
                  Single.fromCallable(() -> checkLookQuota())
                      .subscribeOn(AppSchedulers.BACKGROUND)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(hasQuota -> onQuotaChecked(hasQuota), Functions.emptyConsumer()));
            }
          }

          @Override
          public void onClick(View view) {
            // When tryShowPanel(false) returns true, the click is consumed and no favourite dialog
            // appears.
            if (CameraCtrl.this.tryShowPanel(false)) {
              return;
            }
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.FAVORITE_ICON_CLICK,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            // The dialog is shown only while the activity condition is active, which keeps it from
            // being shown on a finishing or destroyed activity.
            if (ConditionalGuards.activityCondition(CameraCtrl.this.activity).isActive()) {
              new AlertDialog.ThemedBuilder(CameraCtrl.this.activity)
                  .setNoTitleStyle()
                  .setMessage(R.string.edit_favorite_dialog_message_modern)
                  .setPositiveButton(
                      R.string.edit_favorite_dialog_save_modern,
                      (di, which) -> onSaveConfirmed(di, which))
                  .setNegativeButton(R.string.preset_save_custom_look_dialog_cancel, null)
                  .setLayoutRes(R.layout.pf_alert_dialog_editor_leave)
                  .setPositiveButtonColor(-1)
                  .show();
            }
          }

          public final void onSaveFinished() {
            CameraCtrl ctrl = CameraCtrl.this;
            LiveBaseFragment panel = ctrl.currentPanel;
            if (panel instanceof LookEffectPanel) {
              LookEffectPanel lookPanel = (LookEffectPanel) panel;
              ctrl.host.addDisposable(lookPanel.reloadLooks().subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
            }
            CameraCtrl.this.sendLeavingPageEvent();
            CameraCtrl.this.refreshMakeupEnabled();
          }

          public final void onAddToFavorite() {
            CameraCtrl.this.logEvent(
                new YMKLiveCamEvent(
                    YMKLiveCamEvent.Operation.ADD_TO_FAVORITE,
                    CameraCtrl.this.getMode(),
                    CameraCtrl.this.getTabCategory()));
            // Capture is disabled and the live frame is frozen before the save starts. onSaveDone,
            // attached with p(), reverses both steps and closes the busy session whether the save
            // succeeded or failed.
            BusySession session = CameraCtrl.this.host.startBusySession(0L, 0);
            CameraCtrl.this.disableCameraButton();
            CameraCtrl.this.setCameraButtonsEnabled(false);
            LiveMakeupCtrl.setFrozen(true);
            // saveLookSingle is built lazily and subscribed on the camera controller's scheduler,
            // so the @WorkerThread saveLook runs there. The results are delivered on the scheduler
            // given to L().
            CameraCtrl.this.host.addDisposable(
                Single.defer(() -> saveLookSingle())
                    .subscribeOn(CameraCtrl.this.getCameraController().getListeningService())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> onSaveDone(session))
                    .subscribe(customLookId -> onSaved(customLookId), error -> onSaveError(error)));
          }
        };
    // allowedTabs and allowedCategories are immutable. LOOKS, which the controller starts on,
    // appears in both.
    allowedTabs =
        ImmutableSet.of(
            LiveCategoryCtrl.TabCategory.EFFECTS,
            LiveCategoryCtrl.TabCategory.HAIR,
            LiveCategoryCtrl.TabCategory.FAVORITE_LOOKS,
            LiveCategoryCtrl.TabCategory.LOOKS,
            LiveCategoryCtrl.TabCategory.MAKEUP,
            LiveCategoryCtrl.TabCategory.RETOUCH);
    allowedCategories =
        ImmutableSet.of(
            LiveCategoryCtrl.LiveCategory.EFFECTS,
            LiveCategoryCtrl.LiveCategory.FAVORITE_LOOKS,
            LiveCategoryCtrl.LiveCategory.LOOKS,
            LiveCategoryCtrl.LiveCategory.NONE);
    autoChangeListener = (button, checked) -> onAutoSwitchChanged(button, checked);
    eventLaunchRunnable =
        new Runnable() {
          @Override
          public void run() {
            // The tab is reattached and reselected only while the activity is alive and was
            // started by an event intent. Otherwise this runnable does nothing.
            if (ConditionalGuards.isActivityAlive(CameraCtrl.this.activity)
                && EventUnit.isEventIntent(CameraCtrl.this.activity.getIntent())) {
              CameraCtrl.this.captureController.setPaused(false);
              CameraCtrl ctrl = CameraCtrl.this;
              ctrl.categoryCtrl.initTabs(ctrl.activity, ctrl.categoryContainer);
              ctrl.categoryCtrl.selectTab(ctrl.currentTab);
              CameraCtrl.this.compareButton2.setVisibility(View.GONE);
              LiveBaseFragment panel = CameraCtrl.this.currentPanel;
              // Only a paging panel has its paging reset, its items refreshed and a reload
              // started. Errors from the reload are ignored.
              if (panel instanceof BasePagingPanel) {
                BasePagingPanel page = (BasePagingPanel) panel;
                page.resetPaging();
                page.refreshItems();
                CameraCtrl.this.host.addDisposable(
                    page.reloadItems(null).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer()));
              }
            }
          }
        };
    layoutRunnable = () -> onLayoutUpdate();
    purchaseListener =
        new InventoryListener() {
          private void refreshPurchaseState() {
            BaseFragmentActivity.PurchaseHelper.updatePurchaseState(CameraCtrl.this.activity, false);
          }

          @Override
          public void onFailure(int code) {}

          @Override
          public void onInventory(Inventory inventory) {
            // Purchase state is refreshed on the main thread after the inventory arrives. Purchase
            // failures are ignored.
            CameraCtrl.onPurchaseUpdated(CameraCtrl.this);
            MainThreadRunner.post(() -> refreshPurchaseState());
          }
        };
    stateTracker = new StateTracker();
    activity = fragmentActivity;
    this.host = host;
    this.purchaseHelper = purchaseHelper;
    this.rootView = rootView;
    cameraRoot = rootView;
    this.cameraView = cameraView;
    this.overlay = overlay;
    fragmentContainerId = R.id.cameraPanelContainer;
    // The host's throttler is reused when it exists, so clicks are throttled together with the
    // rest of the host. Otherwise this controller gets its own throttler.
    clickThrottler = host.getThrottler() != null ? host.getThrottler() : new ViewThrottler2();
    // disposables and clickDelegate are the names most methods use for the host and its throttler.
    disposables = host;
    clickDelegate = clickThrottler;
    // The handler runs on the main looper, so messages sent to it are handled on the UI thread
    // whatever thread posts them.
    handler = new Handler(Looper.getMainLooper(), new DebugInfoHandler(this));
    activityHelper = new ActivityHelper();
    categoryContainer = findViewById(R.id.liveCameraCategoryContainer);
    // The category container is the bar's anchor: the video mode tints it beside the bottom bar
    // container, as the theme code tints liveCameraCategoryContainer.
    anchorView = categoryContainer;
    barrierView = (BarrierView) findViewById(R.id.barrierView);
    // categoryContainer has to be looked up before the category controller is built from it.
    categoryCtrl = new LiveCategoryCtrl(categoryContainer, this, fragmentActivity);
    cameraTaskRunner = new CameraTaskRunner(this);
    cameraAccess = cameraTaskRunner;
    modeCtrl = cameraTaskRunner;
    // Effects are rendered with the camera's YUV buffer scale type.
    makeupCtrl =
        new MakeupCameraCtrl(
            cameraView,
            MakeupFilterFactory.createLiveFilter(),
            GPUImage.ScaleType.FIT_XY_CAMERA_YUV_BUFFER,
            fragmentActivity.getSupportFragmentManager()) {
          @Override
          public ListenableFuture<ApplyEffectCtrl.Applier> submit(
              @Nullable Class<?> panelClass, @NonNull ApplyEffectCtrl.Applier task) {
            // The favourite button is turned off on the UI thread for every applied effect,
            // whether or not it is tracked, because applyEffect may be called off the main thread.
            fragmentActivity.runOnUiThread(() -> disableFavoriteButton());
            if (shouldTrackLook(panelClass, task)) {
              // If the task carries no look, the look id is set to the empty string on both
              // event builders.
              CameraCtrl.getAmbientSampler(CameraCtrl.this)
                  .stats
                  .setLookGuid(task.getLook() != null ? task.getLook().getGuid() : "");
              CameraCtrl.getProcessingTimeCollector(CameraCtrl.this)
                  .statsBuilder
                  .setLookGuid(task.getLook() != null ? task.getLook().getGuid() : "");
              task = wrapWithStats(task);
            } else {
              CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).stop();
              CameraCtrl.getAmbientSampler(CameraCtrl.this).stop();
              CameraCtrl.this.faceDetector.stop();
            }
            // The camera lock is held only while super.submit is submitted and the callback is
            // attached. The returned future may finish after the lock is released, and the unlock
            // in finally runs even if submitting throws.
            CameraCtrl.this.lock.lock();
            try {
              return FutureUtils.addCallback(
                  super.submit(panelClass, task),
                  new ApplyConfigCallback(CameraCtrl.this, panelClass));
            } finally {
              CameraCtrl.this.lock.unlock();
            }
          }

          @Override
          public Callable<ApplyEffectCtrl.Applier> createTask(
              @NonNull ApplyEffectCtrl.Applier task) {
            return () -> runTask(task);
          }

          // The button turned off here is the detail button (camera_detail_button); the timed
          // update that ApplyConfigCallback schedules turns it on again (updateDetailButtonEnabled).
          public final void disableFavoriteButton() {
            View button = CameraCtrl.this.detailButton;
            if (button != null) {
              button.setEnabled(false);
            }
          }

          // The look is recorded on the capture session only after task.apply() returns. If apply
          // throws, nothing is recorded.
          public final ApplyEffectCtrl.Applier runTask(ApplyEffectCtrl.Applier task) {
            task.apply();
            CameraCtrl.this.captureController.getSession().getLookRecorder().record(task.getLook());
            return task;
          }

          // Only looks applied from the look panels in photo mode are measured.
          public final boolean shouldTrackLook(
              @Nullable Class<?> panelClass, @NonNull ApplyEffectCtrl.Applier task) {
            // Tracking needs both conditions: the task came from LookEffectPanel or
            // BasePagingPanel, and the preview is in photo mode. Anything else, including a null
            // panelClass or video preview, returns false, and applyEffect then resets all three
            // samplers instead of measuring.
            if (panelClass != LookEffectPanel.class && panelClass != BasePagingPanel.class
                || CameraCtrl.this.previewType != PreviewType.PHOTO) {
              return false;
            }
            YMKPrimitiveData.Payload2 look = task.getLook();
            String guid;
            if (look != null) {
              guid = look.getGuid();
            } else {
              guid = null;
            }
            // A null or empty guid and the "default_original_looks" guid are not tracked, so
            // applying the original look clears the samplers rather than recording statistics
            // against a look id.
            return !TextUtils.isEmpty(guid) && !TextUtils.equals(guid, "default_original_looks");
          }

          // Keeps the sample counts taken before the look is applied and hands them back once
          // it has been applied.
          public final ApplyEffectCtrl.Applier wrapWithStats(
              ApplyEffectCtrl.Applier originalTask) {
            // The three counts are read when the task is wrapped, before the wrapped task runs.
            // apply() later restarts each sampler with the count it had at this point; a stop in
            // between raises that count, so the restart is then ignored. For example, if the
            // processing collector's frame index is 12 here, start(12, ...) runs after
            // originalTask.apply().
            int processingCount = CameraCtrl.getProcessingTimeCollector(CameraCtrl.this).frameIndex;
            int ambientCount = CameraCtrl.getAmbientSampler(CameraCtrl.this).generation;
            int statsCount = CameraCtrl.this.faceDetector.sampleCount;
            return new ApplyEffectCtrl.Applier() {
              @Override
              public boolean isApplicable() {
                return originalTask.isApplicable();
              }

              @Override
              public boolean isActive() {
                return originalTask.isActive();
              }

              @Override
              @Nullable
              public YMKPrimitiveData.Payload2 getResult() {
                return originalTask.getResult();
              }

              @Override
              public void apply3() {
                originalTask.apply3();
              }

              @Override
              @Nullable
              public YMKPrimitiveData.Payload2 getLook() {
                return originalTask.getLook();
              }

              @Override
              public void apply() {
                // The original apply runs first so the restores happen only after the new look is
                // in place. If apply throws, none of the samplers is restored.
                originalTask.apply();
                CameraCtrl.getAmbientSampler(CameraCtrl.this)
                    .start(ambientCount, CameraCtrl.this.beautyModeSubject);
                ProcessingTimeCollector collector =
                    CameraCtrl.getProcessingTimeCollector(CameraCtrl.this);
                CameraCtrl ctrl = CameraCtrl.this;
                PublishSubject<ProcessingSample> events = ctrl.processingEvents;
                // The return value is discarded and the collector is restored with a null third
                // argument.
                CameraCtrl.getDebugOverlay(ctrl);
                collector.start(processingCount, events, null);
                CameraCtrl.this.faceDetector.restore(statsCount);
              }
            };
          }
        };
    makeupCtrl
        .getLiveCtrl()
        .setFrameInfoListener(this, TestConfigHelper.getInstance().isFaceDebugEnabled());
    makeupCtrl
        .getLiveCtrl()
        .setDebugEnabled(TestConfigHelper.getInstance().isFaceDebugEnabled());
    // The detect mode from the test config is applied only when it is not -1.
    if (TestConfigHelper.getInstance().getDetectMode() != -1) {
      makeupCtrl.getLiveCtrl().setDetectMode(TestConfigHelper.getInstance().getDetectMode());
    }
    TestConfigHelper.PreviewSetting previewSetting =
        TestConfigHelper.getInstance().getPreviewSetting();
    // If there is no preview setting, a null preview config is passed on.
    makeupCtrl
        .getLiveCtrl()
        .setPreviewConfig(previewSetting != null ? previewSetting.toPreviewConfig() : null);
    arcMenu = (PresetArcMenu) findViewById(R.id.presetMenu);
    presetActionsCtrl = new FavoriteButtonAnimator(findViewById(R.id.presetActionsContainer));
    // The preset menu's favourite buttons animate on the same preset actions row.
    renderCtrl = presetActionsCtrl;
    // The read blank finals, from what stands: the helpers constructed, the guards and toasts
    // of the class. The gallery button opens the photo picker from the camera (its "single view").
    galleryClickListener = new CameraSingleViewClickListener(this);
    pendingRunnable = dismissRunnable;
    categoryHolder = new CategoryHolder();
    panelListener = new CustomToast.ToastPresenter(R.string.live_look_with_hair_dye_device_not_supported_message);
    resizeListener = activityCondition;
    cameraSettings = new ProcessingTimeCollector();
    faceDetector = new AmbientSampler(5);
    dialogCtrl = new CustomToast.ToastPresenter(R.string.save_my_look_not_enough_space_warning);
    layoutCtrl = new CameraLayoutCtrl(rootView);
    // After a purchase the camera reads the purchase state again.
    purchaseCallback = () -> onPurchaseUpdated(this);
    frameSyncer = new FrameSyncer();
    previewEffectCtrl = new PreviewEffectCtrl(backgroundTaskRunner);
    anchor = null;
    // Two more that nothing reads (the methods use locals of the same names).
    busySession = null;
    frameFilter = null;
    // LiveSettingCtrl is initialised last, after the makeup controller and its live controller
    // have been configured.
    LiveSettingCtrl.initialize();
  }
    public static volatile boolean sInitialized;
    /**
     * Countdown choices in seconds; 0 means capture immediately. timerIndex starts at -1, outside
     * this list.
     */
    public static final List<Integer> TIMER_OPTIONS = ImmutableList.of(0, 3, 5, 10);
    public static boolean sIsFirstTime = true;
    public ListenerHandler listenerHandler;
    public View actionHintContainer;
    public TextView actionHintTextView;
    public boolean firstLaunch;
    public View badLightingView;
    public View goodLightingView;
    public View cameraArea;
    public View cameraTopBarContainer;
    public View flashModeContainer;
    public boolean openHairColorOnLaunch;
    public View cameraShotButton;
    public ImageView cameraBackButton;
    public View cameraMoreOptionContainer;
    public ImageView cameraMoreOptionButton;
    public View alphaView;
    public TintableImageView cameraModeContainer;
    public SoundPlayer soundPlayer;
    public ImageView flashModeButton;
    public ImageView demoBottomBarThumbnail;
    public IndicatorView demoIndicatorView;
    public View cameraPanelContainer;
    public ImageView defaultLookPromotionButton;
    public ImageView saveCustomLookButton;
    public int cameraState;
    public FocusAreaView focusAreaView;
    public VerticalSeekBar unitSeekBar;
    public TextView countdownTextView;
    public View resetEffectButton;
    public ImageView skinCareEntry;
    public View switchButtonContainer;
    public SwitchCompat backgroundSwitchButton;
    public View freeTrialToastView;
    public TextView hintTextView;
    public TextView cameraGestureHintTextView;
    public View videoBackIcon;
    public View videoResetEffectIcon;
    public View topShadow;
    public volatile boolean captureAllowed;
    /**
     * -1 until a timer option is chosen; valid choices index TIMER_OPTIONS, 0 to 3.
     */
    public int timerIndex = -1;
    public final PublishSubject<Long> tickSubject = null;
    public final View.OnClickListener clickListener = null;
    public final InventoryListener inventoryListener = null;
    public final VideoFrameFilter frameFilter;
    public final ActivityHost disposables;
    public final ViewThrottler2 clickDelegate;

    public static CategoryHolder accessCategoryHolder(CameraCtrl ctrl) {
        return ctrl.categoryHolder;
    }

    // True only for the plain camera, not when it was opened in one of the special intent modes.
    public static boolean isStandardCamera(Activity activity) {
        return activity instanceof CameraActivity && !isPickMode(activity.getIntent())
                && !isShareMode(activity.getIntent());
    }

    public static boolean accessIsCameraReady(CameraCtrl ctrl) {
        return ctrl.isCameraReady();
    }

    /**
     * Binds the views and sets up gestures, the launch category, the reset button and debug info,
     * in that order. Reading the intent extras requires the activity's intent to be non-null.
     */
    protected void bindViews() {
        focusAreaView = findViewById(R.id.focusAreaView);
        cameraArea = findViewById(R.id.CameraArea);
        cameraTopBarContainer = findViewById(R.id.cameraTopBarContainer);
        countdownTextView = findViewById(R.id.countdownTextView);
        zoomView = findViewById(R.id.cameraZoomView);
        cameraGestureHintContent = findViewById(R.id.cameraGestureHintContent);
        cameraGestureHintTextView = findViewById(R.id.cameraGestureHintTextView);
        cameraCenterHintContent = findViewById(R.id.cameraCenterHintContent);
        cameraCenterHintTextView = findViewById(R.id.cameraCenterHintTextView);
        flashModeContainer = findViewById(R.id.flashModeContainer);
        cameraFacingButton = findViewById(R.id.cameraFacingButton);
        cameraShotButton = findViewById(R.id.cameraShotButton);
        cameraBackButton = findViewById(R.id.cameraBackButton);
        cameraMoreOptionContainer = findViewById(R.id.cameraMoreOptionContainer);
        // Runs right after the container is bound and before the more-option button is looked up.
        initMoreOptionContainer();
        cameraMoreOptionButton = findViewById(R.id.cameraMoreOptionButton);
        flashModeButton = findViewById(R.id.flashModeBtn);
        cameraModeContainer = findViewById(R.id.cameraModeContainer);
        cameraPhotoPickerButton = findViewById(R.id.cameraPhotoPickerButton);
        defaultLookPromotionButton = findViewById(R.id.defaultLookPromotionButton);
        switchButtonContainer = findViewById(R.id.switchButtonContainer);
        // Both container and switch must be in the layout; the switch lookup is not null-checked,
        // only the container is.
        if (switchButtonContainer != null) {
            backgroundSwitchButton = (SwitchCompat) switchButtonContainer.findViewById(R.id.backgroundSwitchBtn);
            backgroundSwitchButton.setSwitchMinWidth(ResourceUtils.getDimensionPixels(R.dimen.t48dp));
        }
        freeTrialToastView = FreeTrialToastHelper.addFakeToastToActivity(activity);
        if (freeTrialToastView != null) {
            freeTrialToastView.addOnLayoutChangeListener(this::onLayoutChanged);
        }
        // The looks' switch and its container, hidden until showAutoSwitch shows them.
        autoSwitchContainer = findViewById(R.id.autoSwitchContainer);
        autoSwitch = findViewById(R.id.autoSwitch);
        saveCustomLookButton = findViewById(R.id.saveCustomLookButton);
        LocalAds.bind(saveCustomLookButton, clickDelegate.wrap(favoriteClickListener));
        unitSeekBar = findViewById(R.id.unitSeekBar);
        // The camera's one vertical seek bar: initZoomSeekBar reads it as exposureSeekBar.
        exposureSeekBar = unitSeekBar;
        // Needs unitSeekBar to be bound first.
        initSeekBar();
        videoBackIcon = findViewById(R.id.videoBackIcon);
        videoResetEffectIcon = findViewById(R.id.videoResetEffectIcon);
        cameraResetEffectIcon = findViewById(R.id.cameraResetEffectIcon);
        topShadow = findViewById(R.id.topShadow);
        bottomShadow = findViewById(R.id.bottomShadow);
        skinCareEntry = findViewById(R.id.skinCareEntry);
        // Demo views are bound only when live demo is enabled and stay null otherwise.
        if (LiveDemoConfigHelper.getInstance().isEnabled()) {
            demoBottomBarThumbnail = findViewById(R.id.demoBottomBarThumbnail);
            demoIndicatorView = findViewById(R.id.demoIndicatorView);
            if (demoIndicatorView != null) {
                demoIndicatorView.setOrientation(IndicatorView.Orientation.VERTICAL);
            }
        }

        // The gesture helper needs soundPlayer and focusAreaView, so it is created only after the
        // focus view is bound.
        cameraGestureHelper = new CameraGestureHelper(soundPlayer, focusAreaView);
        // Runs after the gesture helper is created and before the dispatcher that receives it is
        // built.
        initTimerMode();

        gestureDetector = new MotionEventDispatcher(activity, cameraGestureHelper, zoomView, flingListener);

        cameraPanelContainer = findViewById(R.id.cameraPanelContainer);
        // The gallery button is read as compareButton2 (gallery click, thumbnail), the shot button
        // as cameraToggleButton (enableCaptureButton; its camera or video face per mode).
        compareButton2 = cameraPhotoPickerButton;
        cameraToggleButton = (ImageView) cameraShotButton;
        // The mode button and the flash button are read under these names (a launch into a tab
        // reads them below); bound above as cameraModeContainer and flashModeButton.
        cameraModeButton = cameraModeContainer;
        flashButton = flashModeButton;
        // The options row and its toggle (setOptionsVisible) are the more-option container and its button.
        optionsToggle = cameraMoreOptionButton;
        cameraOptionsContainer = cameraMoreOptionContainer;
        // No code names these views: the panel behind the bottom bar (taps, shown when the camera
        // is ready), the background behind the preview (onBackgroundColorChanged), the overlay
        // shown with an open panel (setPreviewFragmentVisible), the product button of the
        // bottom row (showProductButton) and the bar whose height updatePreviewLayout keeps below the preview.
        bottomPanel = findViewById(R.id.bottomPanel);
        bottomBar = findViewById(R.id.bottomBar);
        cameraBackground = findViewById(R.id.cameraBackground);
        previewOverlayView = findViewById(R.id.previewOverlayView);
        productButton = findViewById(R.id.productButton);

        final Intent intent = activity.getIntent();
        final BeautyMode beautyModeFront = BeautyMode.UNDEFINED;
        final MakeupMode mkFront = MakeupMode.UNDEFINED;
        BeautyMode beautyMode = beautyModeFront;
        MakeupMode mk = mkFront;
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            //Bind deeplink by try effect pack
            DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(activity);
            String tryEffectPack = intent.getStringExtra("TRY_EFFECT_PACK");
            // A non-empty try-effect-pack extra wins over every other launch hint and always opens
            // the color effect mode, leaving the makeup mode UNDEFINED.
            if(!StringUtils.isEmpty(tryEffectPack)) {
                beautyMode = BeautyMode.COLOR_EFFECT;
            }else {
                boolean isFromWebstore = bundle.getBoolean("is_from_web_store", false);
                String rawSkuType = bundle.getString("SkuType", "");
                if (isFromWebstore && useTemplate != null) {
                    BeautyMode tmpBeautyMode = useTemplate.beautyMode;
                    MakeupMode tmpMakeupMode = useTemplate.makeupMode;
                    // A template counts only when it differs from the UNDEFINED defaults; an
                    // all-UNDEFINED template falls back to the SkuType extra, the same as a
                    // non-web-store launch.
                    if (tmpBeautyMode != beautyModeFront || tmpMakeupMode != mkFront) {
                        beautyMode = tmpBeautyMode;
                        mk = tmpMakeupMode;
                    } else {
                        beautyMode = BeautyMode.valueOfDeepLinkType(rawSkuType);
                    }
                } else {
                    beautyMode = BeautyMode.valueOfDeepLinkType(rawSkuType);
                }
            }
        }

		// Categories are not loaded in AI hairstyle mode

        if (!isAiHairstyleMode(activity.getIntent())) {
            final LiveCategoryCtrl.TabCategory category = LiveCategoryCtrl.TabCategory.fromEventName(intent.getStringExtra("category"));
            // Copies of the effectively final values are needed because the lambda below captures
            // them after the mutable locals were reassigned.
            final MakeupMode finalMk = mk;
            final BeautyMode finalBeautyMode = beautyMode;
            // Takes only the first activity emission, fetches the login session off the main
            // thread, then continues on the scheduler from AndroidSchedulers.
            final Completable task = disposables.activityObservable()
                .take(1L)
                .subscribeOn(BackgroundSchedulers.get())
                .flatMapCompletable(this::getLoginSession)
                .observeOn(AndroidSchedulers.mainThread());

            final Disposable d;
            // Opening hair color on launch takes priority over a "category" extra, and in both
            // direct branches the login-session task runs only for its side effects.
            if (openHairColorOnLaunch) {
                LiveCategoryCtrl.LiveCategory cate = LiveCategoryCtrl.LiveCategory.HAIR_COLOR;
                setCategoryListener();
                openPanel(cate, null);
                d = task.subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
            } else if (LiveCategoryCtrl.DIRECT_TABS.contains(category)) {
                setCategoryListener();
                // PREMIUM has no tab of its own here and is shown as LOOKS; selection waits until
                // the category controller is ready.
                LiveCategoryCtrl.TabCategory cate = category == LiveCategoryCtrl.TabCategory.PREMIUM
                        ? LiveCategoryCtrl.TabCategory.LOOKS : category;
                categoryCtrl.runWhenReady(() -> selectCategory(cate));
                d = task.subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT);
            } else {
                // Only this branch waits for categories to load before applying the launch intent,
                // so the beauty and makeup modes worked out above are used nowhere else; errors go
                // to onInitError instead of the default handler.
                d = task.andThen(categoryCtrl.loadCategories())
                    .andThen(Completable.fromAction(() -> handleLaunchIntent(finalBeautyMode, intent, finalMk)))
                    .subscribe(Functions.EMPTY_ACTION, this::onInitUIComponentError);
            }

            // Registering the handle lets it be disposed together with the activity's other
            // subscriptions.
            disposables.addDisposable(d);
        }

        resetEffectButton = findViewById(R.id.resetEffectButton);
        // The reset row under the names setRowsEnabled/setRowsActivated, the bottom-bar group and
        // the video preview group read.
        filterPanel = resetEffectButton;
        overlayView = videoResetEffectIcon;
        // In exclusive mode the real reset button is hidden and the field is pointed at a dummy
        // view, so later code using the field keeps working without touching the visible button.
        if (ExclusiveModeUnit.isActive()) {
            resetEffectButton.setVisibility(View.INVISIBLE);
            resetEffectButton = findViewById(R.id.dummyView);
        } else {
            // Rows start disabled outside exclusive mode; the reset click is guarded per activity
            // against repeated taps.
            setRowsEnabled(false);
            resetEffectButton.setOnClickListener(AccessChecker.wrap(AccessChecker.forActivity(activity), this::showResetDialog));
        }

        initCompareButton();

        if (TestConfigHelper.getInstance().isDebugLiveFps()) {
            View debugInfoContainer = findViewById(R.id.debugInfoContainer);
            debugInfoContainer.setVisibility(View.VISIBLE);
            TextView textView = (TextView) debugInfoContainer.findViewById(R.id.cameraLibraryTextView);

            if (textView != null) {
                String libraryName = getCameraLibraryName();
                textView.setText(libraryName);
            }
        }

        actionHintContainer = findViewById(R.id.actionHintContainer);
        actionHintTextView = findViewById(R.id.actionHintTextView);
        badLightingToastContainer = findViewById(R.id.badLightingToastContainer);
        if (badLightingToastContainer != null) {
            badLightingView = badLightingToastContainer.findViewById(R.id.badLightingView);
            // The toast text is looked up inside badLightingView, so that view must exist whenever
            // the container does.
            badLightingToastText = (TextView) badLightingView.findViewById(R.id.badLightingToastText);
            goodLightingView = badLightingToastContainer.findViewById(R.id.goodLightingView);
        }

        String sThresholdString = TestConfigHelper.getInstance().getBadLightingThreshold();
        try {
            // An empty or unparsable test setting falls back to 0.6; any parse failure is
            // swallowed, not rethrown. The value is written to a static, so it is shared by every
            // instance.
            sThreshold = TextUtils.isEmpty(sThresholdString)? 0.6F : Float.parseFloat(sThresholdString);
        } catch (Throwable ignored) {
            sThreshold = 0.6F;
        }

        alphaView = findViewById(R.id.liveCameraCategoryTopDivider);
    }

    /**
     * Always returns TRUE after logging an auto-save event on the live camera page;
     * logLiveCamAutoSaveEvent below does the same.
     */
    public static Boolean logLiveCamAutoSave(MakeupState editCenter, boolean saved) {
        editCenter.sendEvent(new YMKSaveEvent(YMKSaveEvent.Page.LIVECAM_AUTO, YMKSaveEvent.SaveButton.ELSE, saved));
        return Boolean.TRUE;
    }

    /**
     * Always returns null.
     */
    public static DebugPanel.Listener accessDebugPanel(CameraCtrl ctrl) {
        return null;
    }

    public static MakeupCameraCtrl accessMakeupCtrl(CameraCtrl ctrl) {
        return ctrl.makeupCtrl;
    }

    /**
     * A null intent counts as not AI hairstyle mode.
     */
    public static boolean isAiHairstyleMode(Intent intent) {
        return intent != null && intent.getBooleanExtra("AI_HAIRSTYLE_CAMERA_MODE", false);
    }

    public static void onSetLastShowTimeError(Throwable e) {
        Log.error("CameraCtrl", "handlePopupPromoteNoticeDialog(): set las show time error", e);
    }

    public static Boolean logLiveCamAutoSaveEvent(MakeupState editCenter, boolean saved) {
        editCenter.sendEvent(new YMKSaveEvent(YMKSaveEvent.Page.LIVECAM_AUTO, YMKSaveEvent.SaveButton.ELSE, saved));
        return Boolean.TRUE;
    }

    public static boolean accessFocusLocked(CameraCtrl ctrl) {
        return ctrl.focusLocked;
    }

    /**
     * A custom look counts only when at least one beauty mode is applied and the settings were
     * changed since the last look was applied (the look applier clears the modified flag).
     */
    public static boolean isCustomLookApplied() {
        return !CollectionUtils.isCollectionEmpty(LiveSettingCtrl.getInstance().getActiveModes())
                && LiveSettingCtrl.getInstance().modified;
    }

    public static void onSetNextIndexDone() {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): set Next Index done.");
    }

    public static ListenerHandler accessSetListenerHandler(CameraCtrl ctrl, ListenerHandler handler) {
        ctrl.listenerHandler = handler;
        return handler;
    }

    public static boolean isPurchasedEffectApplied() {
        // The live effects panel keeps the applied effect as the mode's payload (an EffectSelection).
        Object item = LiveSettingCtrl.getInstance().getModePayload(BeautyMode.COLOR_EFFECT);
        // A missing effect item counts as not purchased.
        return item instanceof LiveLookEffectPanel.EffectSelection && ((LiveLookEffectPanel.EffectSelection) item).pack.usageType == EffectUsageType.PURCHASE;
    }

    public static void onSetNextIndexError(Throwable e) {
        Log.error("CameraCtrl", "handlePopupPromoteNoticeDialog(): set Next Index error", e);
    }

    public static void accessUpdateCaptureState(CameraCtrl ctrl, boolean enabled) {
        ctrl.setShotButtonEnabled(enabled);
    }

    /**
     * A free trial applies only if the feature is supported, a SKU is set, a trial is available,
     * the mode is applied, the SKU comes from the default manager and the mode has not been
     * purchased. The eyelash and eyeliner checks below follow the same rule.
     */
    public static boolean isEyebrowFreeTrial() {
        BeautyMode mode = BeautyMode.EYE_BROW;
        String skuGuid = LiveSettingCtrl.getInstance().getFileFor(mode);
        return EyebrowFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && EyebrowFeature.isEnabled() && LiveSettingCtrl.getInstance().isActive(mode)
                && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata
                && !IAPInfo.getInstance().hasPurchased();
    }

    /**
     * Null or recycled bitmaps are skipped without saving. Rotation is in degrees and the last
     * createBitmap argument asks for filtering; for example, 90 on a 640x480 bitmap gives 480x640.
     * The file is named background_ plus the index inside the download folder.
     */
    public static void saveBackground(Bitmap bitmap, int index, int rotation) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            saveBackgroundTexture(new ImageBufferWrapper(rotated).toBitmap(),
                    DownloadFolderHelper.getFolderPath() + "/background_" + index);
        }
    }

    public static boolean accessCaptureAllowed(CameraCtrl ctrl) {
        return ctrl.captureAllowed;
    }

    public static boolean isEyelashFreeTrial() {
        BeautyMode mode = BeautyMode.EYE_LASHES;
        String skuGuid = LiveSettingCtrl.getInstance().getFileFor(mode);
        return EyelashFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && EyelashFeature.isEnabled() && LiveSettingCtrl.getInstance().isActive(mode)
                && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata
                && !IAPInfo.getInstance().hasPurchased();
    }

    public static void onPopupPromoteNoticeError(Throwable e) {
        Log.error("CameraCtrl", "handlePopupPromoteNoticeDialog() error!", e);
    }

    public static void saveBackgroundTexture(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            // The bitmap is marked non-premultiplied before saving; any save failure is logged and
            // not rethrown.
            bitmap.setPremultiplied(false);
            Bitmaps.Saver.DEFAULT.save(bitmap, file);
        } catch (Exception e) {
            Log.error("CameraCtrl", "saveBackgroundTexture", e);
        }
    }

    /**
     * Returns the value just set, so the call can be used as an expression.
     */
    public static boolean accessSetCaptureAllowed(CameraCtrl ctrl, boolean captureAllowed) {
        ctrl.captureAllowed = captureAllowed;
        return captureAllowed;
    }

    public static boolean isEyelinerFreeTrial() {
        BeautyMode mode = BeautyMode.EYE_LINES;
        PremiumFeatureFreeTrialUtils.FreeTrialFeature feature = PremiumFeatureFreeTrialUtils.featureFor(mode);
        String skuGuid = LiveSettingCtrl.getInstance().getFileFor(mode);
        return EyelinerFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && EyelinerFeature.isEnabled() && LiveSettingCtrl.getInstance().isActive(mode)
                && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata
                && !IAPInfo.getInstance().hasPurchased();
    }
    /**
     * Endless iterator over FLASH_MODES, shared by every instance; each next() moves to the
     * following mode and wraps after the last. If FLASH_MODES is empty, hasNext() is false from
     * the start.
     */
    /**
     * Endless iterator over FLASH_MODES. It is shared by all instances and is not synchronized, so
     * it should be advanced from one thread only.
     */
    public static final Iterator<LookPair<String, Integer>> categoryCycle = Iterables.cycle(CameraCtrl.FLASH_MODES).iterator();
    /**
     * Computed once when the class loads, so a later change to the stored flash-mode preference is
     * not seen here.
     */
    public static final LookPair<String, Integer> ID_BY_NAME = pickDefaultCategory();
    /**
     * Volatile so that a write from one thread is seen by others; it starts at the stored or
     * default flash mode.
     */
    /**
     * Static and volatile, so the entry is shared by every instance and a write on one thread is
     * seen on the others.
     */
    public static volatile LookPair<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public TintableImageView cameraModeButton;
    public final CustomToast.ToastPresenter panelListener;
    public final ConditionalGuards.Condition resizeListener;
    public final ProcessingTimeCollector cameraSettings;
    public final AmbientSampler faceDetector;
    public final PublishSubject<Long> eventSubject;
    public final PublishSubject<Object> eventSubject2 = null;
    public final CustomToast.ToastPresenter dialogCtrl;
    public final FavoriteButtonAnimator renderCtrl;

    public static void showPromotionNotice(DialogInterface dialogInterface) {
        YMKPromotionNotice.Type noticeType = VersionUtils.shouldShowOpeningTutorial() ? YMKPromotionNotice.Type.UPGRADE : YMKPromotionNotice.Type.NEW;
        new YMKPromotionNotice(YMKPromotionNotice.Operation.SHOW, YMKPromotionNotice.Source.LIVE_CAM, noticeType).show();
    }

    public static boolean getCameraEnabled(CameraCtrl cameraCtrl) {
        return cameraCtrl.cameraEnabled;
    }

    /**
     * Every condition must hold. The SKU comparison uses ==, so it matches only that exact
     * metadata instance. A locked mode never qualifies.
     */
    public static boolean shouldShowPeltaRelTrial() {
        BeautyMode mode = BeautyMode.HAIR_DYE;
        PremiumFeatureFreeTrialUtils.FreeTrialFeature featureMapping = PremiumFeatureFreeTrialUtils.featureFor(mode);
        String fileName = LiveSettingCtrl.getCurrent().getFileFor(mode);
        return PeltaRelTrialUtils.isPeltaRelTrialSupported() && !StringUtils.isEmpty(fileName) && PeltaRelTrialUtils.isTrialEligibleWithQuota() && LiveSettingCtrl.getCurrent().isActive(mode) && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata && !LiveSettingCtrl.getCurrent().isLocked(mode);
    }

    public static void logPromoDialogShown() {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): set last show time done.");
    }

    public static boolean getPromoActive(CameraCtrl cameraCtrl) {
        return cameraCtrl.isVideoMode;
    }

    /**
     * The cast assumes the LIP_STICK payload is a LipstickConfig2. A null payload fails the check
     * before getLabel is called.
     */
    public static boolean shouldShowLipstickTrial() {
        BeautyMode mode = BeautyMode.LIP_STICK;
        PremiumFeatureFreeTrialUtils.FreeTrialFeature featureMapping = PremiumFeatureFreeTrialUtils.featureFor(mode);
        LipstickConfig2 lipstickConfig = (LipstickConfig2) LiveSettingCtrl.getCurrent().getModePayload(mode);
        return LipstickTrialHelper.isRegionAndPurchaseEligible() && lipstickConfig != null && LipstickTrialHelper.hasRemainingFreeTrial() && LipstickTrialHelper.isLipstickPattern(lipstickConfig.getLabel()) && LiveSettingCtrl.getCurrent().isActive(mode) && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata && !LiveSettingCtrl.getCurrent().isLocked(mode);
    }

    public static void logSubscriptionSuccess() {
        Log.debug("CameraCtrl", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync success.");
    }

    /**
     * rotation is in degrees and is applied through a filtered copy. The file name carries the
     * index, so each index overwrites its own file.
     */
    public static void saveRotatedForeground(Bitmap bitmap, int index, int rotation) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            saveBackgroundTexture(new ImageBufferWrapper(rotatedBitmap).getBitmap(), DownloadFolderHelper.getFolderPath() + "/foreground_" + index);
        }
    }

    public static CustomToast.ToastPresenter getDialogCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.dialogCtrl;
    }

    /**
     * FACE_ART layers can hold several file names; every other mode holds one. One downloaded file
     * is enough to return true. A disabled mode or an empty name list returns false before any
     * lookup is made.
     */
    public static boolean hasDownloadedPrimitive(BeautyMode mode) {
        List<String> fileNames;
        if (mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2) {
            fileNames = LiveSettingCtrl.getCurrent().getModeStrings(mode);
        } else {
            fileNames = Collections.singletonList(LiveSettingCtrl.getCurrent().getModeName(mode));
        }

        if (CollectionUtils.isCollectionEmpty(fileNames) || !LiveSettingCtrl.getCurrent().isActive(mode)) {
            return false;
        }

        for (String fileName : fileNames) {
            // Empty names map to ItemInfo.EMPTY instead of being looked up.
            YMKPrimitiveData.ItemInfo itemInfo = StringUtils.isEmpty(fileName) ? YMKPrimitiveData.ItemInfo.EMPTY : LiveSettingCtrl.getCurrent().getStickerInfo(fileName);
            if (itemInfo != null && itemInfo.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
                return true;
            }
        }
        return false;
    }

    public static void logSubscriptionError(Throwable error) {
        Log.errorWithThrowable("CameraCtrl", "iapUtils.getSubscriptionInfoAndQueryPurchaseHistoryAsync failed", error);
    }

    /**
     * Front-camera masks are mirrored horizontally about the image centre after grayscale
     * conversion. The back camera's mask is saved unmirrored. Null or recycled bitmaps are
     * skipped.
     */
    public static void saveDeepLabCache(Bitmap bitmap, Boolean isBackFacing) {
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap grayscaleBitmap = toGrayscale(bitmap);
            Bitmap finalBitmap = grayscaleBitmap;
            // Unboxing happens here, so a null isBackFacing throws.
            if (!isBackFacing) {
                Matrix matrix = new Matrix();
                matrix.postScale(-1.0f, 1.0f, grayscaleBitmap.getWidth() / 2.0f, grayscaleBitmap.getHeight() / 2.0f);
                finalBitmap = Bitmap.createBitmap(grayscaleBitmap, 0, 0, grayscaleBitmap.getWidth(), grayscaleBitmap.getHeight(), matrix, true);
            }
            ImageUtils2.saveBitmap(finalBitmap, Bitmap.CompressFormat.PNG, CacheImageStore.INSTANCE.getCacheFile("deepLabCache", BackgroundPanel.getDefaultMaskName()).getAbsolutePath());
        }
    }

    public static void applyIndex(CameraCtrl cameraCtrl, int exposure) {
        cameraCtrl.setExposure(exposure);
    }

    /**
     * Does nothing unless the test configuration asks for original photos. The bitmap is taken
     * here, before the save runs.
     */
    public static void sendDebugImage(ImageBufferWrapper imageBufferWrapper) {
        boolean save = TestConfigHelper.getInstance().isMakeupCamSaveOriginalPhoto();
        if (!save) {
            return;
        }
        Bitmap bitmap = imageBufferWrapper.getBitmap();
        Single.fromCallable(() -> saveOriginalPhoto(bitmap)).subscribeOn(Schedulers.io()).subscribe(eu.EmptyObserver.create());
    }

    public static FavoriteButtonAnimator getRenderCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.renderCtrl;
    }

    public static void sendHardwareCapability(boolean eyeCamEnable, PfCamera.Parameters parameters) {
        Log.debug("CameraCtrl", "sendCameraHWCapabilityInfo");
        // Runs only while the capability has not been recorded for this eyeCamEnable value. The
        // mark is written after the save, so a failed save leaves it unmarked.
        if (!PreferenceHelper.hasCameraOneHwCapability(eyeCamEnable)) {
            Completable.fromAction(() -> saveHwCapabilityPref(eyeCamEnable, parameters)).onErrorComplete().subscribeOn(Schedulers.computation()).subscribe();
        }
    }

    public static void openTab(CameraCtrl cameraCtrl, LiveCategoryCtrl.TabCategory tabCategory, Bundle bundle) {
        cameraCtrl.switchTabCategory(tabCategory, bundle);
    }

    public static void refreshPanel(CameraCtrl cameraCtrl) {
        cameraCtrl.refreshIapState();
    }

    /**
     * Video previews use a margin of 20, other previews 15.
     */
    private float getPanelMargin() {
        return this.previewType.isVideo() ? 20.0f : 15.0f;
    }

    /**
     * The result is inverted: true for every category except the five listed.
     */
    public static boolean isPlainCategory(LiveCategoryCtrl.LiveCategory category) {
        return (category == LiveCategoryCtrl.LiveCategory.EFFECTS || category == LiveCategoryCtrl.LiveCategory.FAVORITE_LOOKS || category == LiveCategoryCtrl.LiveCategory.LOOKS || category == LiveCategoryCtrl.LiveCategory.HAIR || category == LiveCategoryCtrl.LiveCategory.RETOUCH) ? false : true;
    }

    public static boolean applyDataEdit(CameraCtrl cameraCtrl, MakeupState makeupState) {
        return cameraCtrl.shouldFlattenEffect(makeupState);
    }

    public static boolean isHairCamMode(Intent intent) {
        return intent != null && intent.getBooleanExtra("HairCamMode", false);
    }

    public static void saveForeground(Bitmap bitmap, int index, int rotation) {
        saveRotatedForeground(bitmap, index, rotation);
    }

    /**
     * Returns the FLASH_MODES entry whose name equals the stored preference, or the first entry if
     * none matches. An empty FLASH_MODES makes get(0) throw, and since this runs during static
     * initialisation the class then fails to load.
     */
    public static LookPair<String, Integer> pickDefaultCategory() {
        String cameraFlashMode = PreferenceHelper.getCameraFlashMode();
        for (LookPair<String, Integer> pair : FLASH_MODES) {
            if (Preconditions2.equal(pair.first, cameraFlashMode)) {
                return LookPair.of(cameraFlashMode, pair.second);
            }
        }
        LookPair<String, Integer> defaultPair = FLASH_MODES.get(0);
        return LookPair.of(defaultPair.first, defaultPair.second);
    }

    public static boolean isHairCamTab(Intent intent) {
        return intent != null && intent.getBooleanExtra("HairCamTab", false);
    }

    /**
     * Null or recycled bitmaps are not written and return FALSE.
     */
    public static Boolean saveOriginalPhoto(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            ImageUtils2.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, Exporter.createOutputPath(".jpg"));
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public static void saveMaskImage(Bitmap bitmap, int index, int rotation) {
        saveBackground(bitmap, index, rotation);
    }

    public static void saveHwCapabilityPref(boolean eyeCamEnable, PfCamera.Parameters parameters) {
        BenchmarkCameraOneHWCapability.create(eyeCamEnable, parameters).save();
        PreferenceHelper.markCameraOneHwCapability(eyeCamEnable);
    }

    public static void saveDeepLab(Bitmap bitmap, Boolean isBackFacing) {
        saveDeepLabCache(bitmap, isBackFacing);
    }

    /**
     * At most two hints are shown: the first centred, the second centred on a new line at 85%
     * size. Any further hints are ignored.
     */
    public static CharSequence buildActionHintText(Iterable<FunStickerTemplate.ActionHint> iterable) {
        List<String> stringTips = toActionHintNames(iterable);
        SpanBuilder spanBuilder = new SpanBuilder();
        SpanBuilder.SpanStyle alignCenter = new SpanBuilder.SpanStyle(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
        // closed(0, size).contains(n) holds only when size >= n. With 0 hints nothing is added,
        // with 1 only the first line appears, and with 3 the third is dropped.
        Range<Integer> tipCountRange = Range.closed(0, stringTips.size());
        if (tipCountRange.contains(1)) {
            spanBuilder.appendSpans(stringTips.get(0), alignCenter);
        }
        if (tipCountRange.contains(2)) {
            spanBuilder.append("\n").appendSpans(stringTips.get(1), alignCenter, new SpanBuilder.SpanStyle(new RelativeSizeSpan(0.85f)));
        }
        return spanBuilder;
    }

    /**
     * Views that are not InterceptableRelativeLayout are left unchanged.
     */
    public static void setInterceptedLayout(boolean shouldIntercept, View view) {
        if (view instanceof InterceptableRelativeLayout) {
            ((InterceptableRelativeLayout) view).setIntercepted(shouldIntercept);
        }
    }

    public static void setPanelVisible(CameraCtrl cameraCtrl, boolean visible) {
        cameraCtrl.saveFaceInfo(visible);
    }

    public static void updateMenuState(CameraCtrl cameraCtrl) {
        cameraCtrl.scheduleSetup();
    }

    public static void handleSelection(CameraCtrl cameraCtrl, String deepLink) {
        cameraCtrl.handleDeepLink(deepLink);
    }

    /**
     * On the first call the GPS prompt is marked as asked before the permissions are returned, so
     * later calls add location permissions only when the GPS camera setting is on.
     */
    public static Collection<String> getPromotionPermissions() {
        Collection<String> requiredPermissions = new ArrayList<>();
        if (PreferenceHelper.isGpsPermissionNotAsked()) {
            PreferenceHelper.setGpsPermissionAsked();
            requiredPermissions.addAll(LocationPermissionHelper.getRequiredPermissions());
        } else if (AppSettings.getCameraSettingGps()) {
            requiredPermissions.addAll(LocationPermissionHelper.getRequiredPermissions());
        }
        return requiredPermissions;
    }

    public static void selectCategory(CameraCtrl cameraCtrl, LiveCategoryCtrl.LiveCategory liveCategory, Bundle bundle) {
        cameraCtrl.openPanel(liveCategory, bundle);
    }

    public static Collection<String> getCameraPermissions() {
        Collection<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(PermissionRequest.getStoragePermission());
        return requiredPermissions;
    }

    /**
     * Visibility 0 is VISIBLE and 4 is INVISIBLE; invisible views still take up layout space, so
     * the panel does not shift. The back and facing buttons change only when resizeListener is
     * active.
     */
    private void setPanelChromeVisible(boolean visible) {
        ViewGroupHelper visitor = ViewGroupHelper.of(this.cameraBackButton, this.cameraFacingButton);
        if (visible) {
            this.cameraShotButton.setVisibility(View.VISIBLE);
            this.cameraMoreOptionButton.setVisibility(View.VISIBLE);
            this.cameraModeButton.setVisibility(View.VISIBLE);
            ConditionalGuards.resultIfActive(this.resizeListener, visitor).setVisibility(View.VISIBLE);
        } else {
            this.cameraShotButton.setVisibility(View.INVISIBLE);
            this.cameraMoreOptionButton.setVisibility(View.INVISIBLE);
            this.cameraModeButton.setVisibility(View.INVISIBLE);
            ConditionalGuards.resultIfActive(this.resizeListener, visitor).setVisibility(View.INVISIBLE);
        }
        // Demo mode runs after the normal pass and overrides it: the shutter is always hidden, and
        // the options button shows only in face demo mode while the panel is not hidden.
        if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
            this.cameraShotButton.setVisibility(View.INVISIBLE);
            if (!isMakeupPanelShown() || !LiveDemoConfigHelper.getInstance().isDemoFaceMode()) {
                this.cameraMoreOptionButton.setVisibility(View.INVISIBLE);
            } else {
                this.cameraMoreOptionButton.setVisibility(View.VISIBLE);
            }
            // In demo mode the back, facing and mode buttons and the bottom panel are hidden,
            // again only when resizeListener is active.
            ViewGroupHelper demoVisitor = ViewGroupHelper.of(this.cameraBackButton, this.cameraFacingButton, this.cameraModeButton, this.bottomPanel);
            ConditionalGuards.resultIfActive(this.resizeListener, demoVisitor).setVisibility(View.INVISIBLE);
        }
    }

    public static void resetViews(CameraCtrl cameraCtrl) {
        cameraCtrl.togglePanel();
    }

    /**
     * A FACE_ART mode is added once for every downloaded file it holds, so the result can contain
     * the same mode more than once.
     */
    public static List<BeautyMode> getPurchasedBeautyModes() {
        List<BeautyMode> activeList = new ArrayList<>();
        for (BeautyMode mode : IAPUtils.paidBeautyModes) {
            Collection<String> fileNames = new ArrayList<>();
            if (mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2) {
                if (CollectionUtils.isCollectionEmpty(LiveSettingCtrl.getCurrent().getModeStrings(mode))) {
                    continue;
                } else {
                    fileNames.addAll(LiveSettingCtrl.getCurrent().getModeStrings(mode));
                }
            } else if (StringUtils.isEmpty(LiveSettingCtrl.getCurrent().getModeName(mode))) {
                continue;
            } else {
                fileNames.add(LiveSettingCtrl.getCurrent().getModeName(mode));
            }
            for (String fileName : fileNames) {
                YMKPrimitiveData.ItemInfo itemInfo = StringUtils.isEmpty(fileName) ? YMKPrimitiveData.ItemInfo.EMPTY : LiveSettingCtrl.getCurrent().getStickerInfo(fileName);
                // The enabled check is repeated for each file, so a disabled mode is never added,
                // even when its files are downloaded.
                if (LiveSettingCtrl.getCurrent().isActive(mode) && itemInfo != null && itemInfo.getSourceType() == YMKPrimitiveData.SourceType.DOWNLOAD) {
                    activeList.add(mode);
                }
            }
        }
        return activeList;
    }

    public static CameraTaskRunner getModeCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.cameraAccess;
    }

    private void setCameraAlpha(boolean visible) {
        if (visible) {
            this.cameraView.setAlpha(1.0f);
        } else {
            this.cameraView.setAlpha(0.0f);
        }
    }

    /**
     * Message what = 1 carries the pair (requested zoom, current zoom factor) to the handler.
     */
    private void sendZoomMessage(float zoom) {
        float zoomFactor = this.makeupCtrl.getLiveCtrl().getZoomFactor();
        this.handler.obtainMessage(1, LookPair.of(Float.valueOf(zoom), Float.valueOf(zoomFactor))).sendToTarget();
    }

    public static void finishSetup(CameraCtrl cameraCtrl) {
        cameraCtrl.updateFlingEnabled();
    }

    public static void applyCameraEvent(CameraCtrl cameraCtrl, LiveBaseFragment liveBaseFragment) {
        cameraCtrl.setCurrentPanel(liveBaseFragment);
    }

    /**
     * TEETH_WHITENER starts at zero intensity. Every other mode starts unset.
     */
    public static IntensityState createMakeupRenderer(BeautyMode beautyMode) {
        switch (beautyMode) {
            case TEETH_WHITENER:
                return new ZeroIntensity();
            default:
                return new UnsetIntensity.Sentinel();
        }
    }

    /**
     * EYE_SIZE and FACE_RESHAPE start from their stored camera values. The listed reshape modes
     * are built by createMakeupRenderer. All other modes start unset.
     */
    public static IntensityState createEffectRenderer(BeautyMode mode) {
        IntensityState result;
        switch (mode) {
            case EYE_SIZE:
                result = new UnsetIntensity.Sentinel();
                result.setIntensity(PreferenceHelper.getCameraEyeEnlargerValue());
                break;
            case FACE_RESHAPE:
                result = new UnsetIntensity.Sentinel();
                result.setIntensity(PreferenceHelper.getCameraFaceReshaperValue());
                break;
            case TEETH_WHITENER:
            case FACE_RESHAPE_LEFT:
            case FACE_RESHAPE_RIGHT:
            case HEAD_SIZE:
            case CHIN_RESHAPE:
            case CHIN_RESHAPE_LEFT:
            case CHIN_RESHAPE_RIGHT:
            case EYE_SIZE_LEFT:
            case EYE_SIZE_RIGHT:
            case LIP_HEIGHT:
            case LIP_HEIGHT_UPPER:
            case LIP_HEIGHT_LOWER:
            case FACE_WIDTH:
            case FACE_CHEEKBONE:
            case CHIN_LENGTH:
            case FACE_JAW:
            case NOSE_SIZE:
            case NOSE_LENGTH:
            case NOSE_BRIDGE:
            case NOSE_TIP:
            case NOSE_WIDTH:
            case NOSE_WING:
            case LIP_SIZE:
            case LIP_WIDTH:
            case LIP_PEAK:
            case EYE_HEIGHT:
            case EYE_WIDTH:
            case EYE_DISTANCE:
            case EYE_SLANT:
            case FACE_MIDDLE:
            case FACE_SHORTEN:
            case FACE_LESSEN:
            case FACE_LESSEN_LEFT:
            case FACE_LESSEN_RIGHT:
            case FACE_TEMPLE:
            case FACE_TEMPLE_LEFT:
            case FACE_TEMPLE_RIGHT:
                result = createMakeupRenderer(mode);
                break;
            default:
                result = new UnsetIntensity.Sentinel();
                break;
        }
        return result;
    }

    public static void onBadLightingReport(VN_BadLightingReport vN_BadLightingReport) {
    }

    public static void setBottomMargin(ViewGroup viewGroup, int bottomMargin) {
        if (viewGroup == null) {
            return;
        }
        // The cast throws if the layout params are not MarginLayoutParams. Calling setLayoutParams
        // again makes the new margin take effect.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        marginLayoutParams.bottomMargin = bottomMargin;
        viewGroup.setLayoutParams(marginLayoutParams);
    }

    /**
     * Returning true consumes every touch event, so views underneath never receive it.
     */
    public static boolean alwaysConsumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    public static void showCameraPermissionWarning() {
        ToastUtils.showToastResIdDefaultGravity(R.string.camera_permission_warning_message);
    }

    public static AmbientSampler getToolbarCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.faceDetector;
    }

    public static void showCameraPermissionError() {
        ToastUtils.showToastResIdDefaultGravity(R.string.camera_permission_warning_message);
    }

    public static void putHairCamTab(Intent intent, boolean hairCamTab) {
        if (intent != null) {
            intent.putExtra("HairCamTab", hairCamTab);
        }
    }

    public static ProcessingTimeCollector getPictureCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.cameraSettings;
    }

    @ColorInt
    public final int getPanelBackgroundColor() {
        return ResourceUtils.getColor3(isTransparentMode()
                ? R.color.camera_panel_background_full_transparent
                : R.color.camera_panel_background_half_transparent);
    }

    /** The panel container's background (the layout picks opaque or translucent by the preview's top). */
    public final void setPanelBackgroundColor(@ColorInt int color) {
        View view = cameraPanelContainer;
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /** The "swap_settings_when_mirror_mode_disabled" value: the photo is not mirrored (AUTO_FLIP_PHOTO off). */
    public final boolean shouldSwapSettings() {
        return !isCameraSettingMirror;
    }

    public static void setPanelStatus(CameraCtrl cameraCtrl, PanelDisplayStatus panelDisplayStatus) {
        cameraCtrl.setPanelDisplayStatus(panelDisplayStatus);
    }

    /**
     * True when something has been purchased, or when none of the trial or paid-only conditions
     * applies. A single active trial or paid feature makes it false for users who have not
     * purchased.
     */
    public static boolean isFreeFeatureOnly() {
        return IAPInfo.getInstance().hasPurchased() || !(isLiveMakeupOnly() || shouldShowPeltaRelTrial() || isPurchasedEffectApplied() || shouldShowLipstickTrial() || isEyelashFreeTrial() || isEyelinerFreeTrial() || isEyebrowFreeTrial());
    }

    public static void setLiveMakeupEnabled(boolean enabled, PfCamera camera) {
        LiveMakeupCtrl.setEnabled(enabled);
    }

    public static LiveCategoryCtrl.LiveCategory getCurrentCategory(CameraCtrl cameraCtrl) {
        return cameraCtrl.currentCategory;
    }

    public static Collection<String> getCameraAndAudioPermissions() {
        Collection<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.CAMERA);
        requiredPermissions.add(PermissionRequest.getVideoPermission());
        requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        return requiredPermissions;
    }

    public static boolean isUseAiRecommendSession(Intent intent) {
        return intent != null && intent.getBooleanExtra("IS_USE_AI_RECOMMEND_SESSION", false);
    }

    /**
     * Both bounds are required. If either is null, neither the minimum nor the maximum intensity
     * is changed.
     */
    public static void applySmoothParams(LookPair smoothParams) {
        if (smoothParams == null || smoothParams.first == null || smoothParams.second == null) {
            return;
        }
        // Each bound must be a Float, or the cast throws.
        LiveSettingCtrl.getCurrent().setMinIntensity((Float) smoothParams.first);
        LiveSettingCtrl.getCurrent().setMaxIntensity((Float) smoothParams.second);
    }

    /**
     * Hints that map to null are filtered out, so index 0 of the result is the first hint that has
     * text, which is not necessarily the first hint in the input.
     */
    public static List<String> toActionHintNames(Iterable<FunStickerTemplate.ActionHint> actionHints) {
        return FluentIterable.from(actionHints).transform(actionHint -> getFunStickerHint(actionHint)).filter(Predicates.notNull()).toList();
    }

    public static CustomToast.ToastPresenter getPanelListener(CameraCtrl cameraCtrl) {
        return cameraCtrl.panelListener;
    }

    private void scheduleMakeupUpdate() {
        CameraCtrl cameraCtrl = this;
        // Preview settings are applied on the camera thread, not on the caller's thread.
        this.makeupCtrl.runOnCameraThread(() -> cameraCtrl.applyPreviewSettings());
    }
    public View overlayView;
    public ImageView cameraToggleButton;
    public int applyingEffectCount;
    public View bottomBarView;
    public String appScheme;
    public String actionHost;
    public boolean isDefaultSize;
    public boolean flashSupported;
    public View previewContainer;
    public boolean hasEditChanges;
    public final ConditionalGuards.Condition activityCondition;
    /** Set from the preview type at construction and when the camera opens; setupPreviewSize reads it. */
    public volatile boolean isVideoMode;

    public static boolean isPhotoMakeupCam() {
        // True only when the tracked camera type is photo makeup and a session start time has been
        // recorded. A start time of zero or less means no session is active.
        return (EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) && (SessionBaseEvent.getStartTime() > 0);
    }

    /**
     * Maps a sticker action hint to its localized prompt. A null hint, or any hint other than
     * mouth-open or blink, yields null.
     */
    public static String getFunStickerHint(final FunStickerTemplate.ActionHint hint) {
        if (hint != null) {
            switch (hint) {
                case MOUTH_OPEN:
                    return Globals.getAppContext()
                            .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.fun_sticker_hint_open_your_mouth);
                case BLINK:
                    return Globals.getAppContext()
                            .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.fun_sticker_hint_blink_your_eye);
                default:
            }
        }
        return null;
    }

    /**
     * Enables the GPS camera setting only when location permission is already granted. It never
     * turns the setting off. Any failure while checking or storing is swallowed, so this call
     * cannot throw.
     */
    public static void restoreSettings() {
        try {
            if (LocationPermissionHelper.hasLocationPermission()) {
                AppSettings.putCameraSettingGps(true);
            }
        } catch (final Throwable ex) {
        }
    }

    public static void runUpdateMakeupState(CameraCtrl ctrl) {
        ctrl.scheduleMakeupUpdate();
    }

    /**
     * Persists benchmark sizes and frame rates before recomputing low-quality mode, because that
     * recomputation reads the stored values.
     */
    public static void applyBenchmarkResult(final GpuBenchmarkActivity.BenchmarkConfig config) {
        AppSettings.BenchmarkSettings.saveBenchmarkResult(config.size, config.fps, config.videoFps);
        AppSettings.BenchmarkSettings.saveEstimateFpsFront(config.estimateFpsFront);
        AppSettings.BenchmarkSettings.saveEstimateFpsBack(config.estimateFpsBack);
        CameraCapabilityHelper.updateLowQualityMode();

        // The low-end check runs asynchronously through the scheduler. Once set, low-end mode is
        // never cleared here.
        Globals.deviceYearClass.subscribe(com.pf.common.rx.RxObservers.fromConsumer(new Consumer<Integer>() {
            @Override
            public void accept(Integer androidVersion) {
                // Any one condition is enough to force low-end mode. A benchmark photo rate of 14
                // fps or less counts, for example 14.0 qualifies and 14.5 does not. So does a
                // delivered version value of 2014 or lower.
                if (TestConfigHelper.getInstance().isDisableAnimation() || ABTestController.isLowEndDevice()
                        || DeviceInfo.isFourthDevice() || DeviceInfo.needsMotorolaWorkaround() || config.fps <= 14f
                        || androidVersion.intValue() <= 2014) {
                    DeviceCheck.setEnabled(true);
                }
            }
        }));
    }

    public static ListenableFuture runReloadMakeup(CameraCtrl ctrl) {
        return ctrl.reloadMakeup();
    }

    /**
     * Only the volume up and volume down keys match. Every other key code returns false.
     */
    public static boolean isRotationCode(final int code) {
        return ((code == KeyEvent.KEYCODE_VOLUME_UP) || (code == KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    /**
     * The renderer's mirror flag is driven by the smoothing flag. The GPS and auto-flip
     * preferences are re-read before the layout refresh, so the layout sees current values.
     * Auto-flip defaults to true when unset.
     */
    private void reloadLiveSettings() {
        cameraGestureHelper.setMirrored(isSmoothingEnabled);

        isUsingLook = AppSettings.getCameraSettingGps();
        cameraEnabled = PreferenceHelper.readBoolean("AUTO_FLIP_PHOTO", true);
        refreshLayout();
    }

    public static Animator setAnimator(CameraCtrl ctrl, Animator animator) {
        ctrl.flashAnimator = animator;
        return animator;
    }

    // builds a bitmap whose alpha is taken from the red channel of the source
    public static Bitmap toGrayscale(final Bitmap bm) {
        final int w = bm.getWidth();
        final int h = bm.getHeight();
        final Bitmap bwBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final float[] cm = {
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                1, 0, 0, 0, 0
        };
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(cm)));
        final Canvas canvas = new Canvas(bwBitmap);
        // DENSITY_NONE stops the canvas from scaling the drawing by density, so pixels map one to
        // one.
        canvas.setDensity(Bitmap.DENSITY_NONE);
        canvas.drawBitmap(bm, 0, 0, paint);
        return bwBitmap;
    }

    public static Boolean checkModeChanged(MakeupState state) {
        return ModeChangeChecker.hasModeDifferences(state, false);
    }

    public static Runnable getDelayedRunnable(CameraCtrl ctrl) {
        return ctrl.delayedHideRunnable;
    }

    /**
     * Listeners are removed before cancel so that cancelling does not fire end or cancel
     * callbacks. A null animator is ignored.
     */
    public static void cancelAnimator(final Animator animator) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    public static void onLookReady(Boolean o) {
        Log.debug("CameraCtrl", "onResume: LiveSettingCtrl.getInstance().getUsingLook() is ready");
    }

    public static void applySmoothIntensity(CameraCtrl ctrl, float intensity) {
        ctrl.sendZoomMessage(intensity);
    }

    public static void onLookError(Throwable error) {
        Log.errorWithThrowable("CameraCtrl", "onResume: LiveSettingCtrl.getInstance().getUsingLook() error", error);
    }

    /**
     * Posts the chosen preview size as a "WxH" string, then fit ratio, bit rate, CPU fps and GPU
     * fps. They go out as handler messages 2 to 6 in that order. For example, a 1280 by 720 size
     * is sent as "1280x720".
     */
    private void sendBenchmarkInfo(LiveMakeupBenchmark.PreviewConfig result) {
        handler.obtainMessage(2, result.size.getWidth() + "x" + result.size.getHeight()).sendToTarget();
        handler.obtainMessage(3, Float.valueOf(result.fitRatio)).sendToTarget();
        handler.obtainMessage(4, Integer.valueOf(result.bitRate)).sendToTarget();
        handler.obtainMessage(5, Float.valueOf(AppSettings.BenchmarkSettings.getCpuFps())).sendToTarget();
        handler.obtainMessage(6, Float.valueOf(AppSettings.BenchmarkSettings.getGpuFps())).sendToTarget();
    }

    public static CameraZoomView getZoomView(CameraCtrl ctrl) {
        return ctrl.zoomView;
    }

    public static void nothing() {

    }

    public static void refreshPanel2(CameraCtrl ctrl) {
        ctrl.scheduleMakeupUpdate();
    }

    public static void onSkinSmoothIntensityError(Throwable error) {
        Log.errorWithThrowable("CameraCtrl", "onSkinSmoothIntensityChange()", error);
    }

    public static void runDialogDismiss(CameraCtrl ctrl, DialogInterface dialog) {
        ctrl.onDialogDismissed(dialog);
    }

    public static AutoFocusRetryHelper getFocusHelper(CameraCtrl ctrl) {
        return ctrl.focusHelper;
    }

    public static boolean isCameraRestartPending(CameraCtrl ctrl) {
        return ctrl.cameraRestartPending;
    }

    public static ConditionalGuards.Condition getActivityCondition(CameraCtrl ctrl) {
        return ctrl.activityCondition;
    }

    /**
     * The callback runs on the handler thread and only while the activity is alive, so a late
     * result after the activity is destroyed is dropped.
     */
    private void postPreviewSizeReady(@NonNull PfCamera.CameraSize size) {
        handler.post(ConditionalGuards.guard(ConditionalGuards.activityCondition(activity), () -> updateAspectTheme(size)));
    }

    public static Disposable setLoadingSubscription(CameraCtrl ctrl, Disposable subscription) {
        ctrl.loadingSubscription = subscription;
        return subscription;
    }

    public static PublishSubject getEventSubject(CameraCtrl ctrl) {
        return ctrl.eventSubject;
    }

    public static void runZoomStateChanged(CameraCtrl ctrl, boolean state) {
        ctrl.onZoomStateChanged(state);
    }

    /**
     * The camera argument is unused. Only the moving flag is forwarded to the live makeup control.
     */
    public static void onAutoFocusMoving(boolean moving, PfCamera camera) {
        Log.info("AutoFocusPatch", "CAF moving=" + moving);
        LiveMakeupCtrl.setFocusMoving(moving);
    }

    public static void noOp() {

    }

    /**
     * Each call creates a new basic config holding the single live feature mapped from the given
     * beauty mode.
     */
    public static FeatureConfig createFeatureConfig(BeautyMode mode) {
        FeatureConfig config = new FeatureConfigs.Basic();
        config.setFeature(RetouchHelper.toLiveFeature(RetouchHelper.getEventFeature(mode)));
        return config;
    }

    /**
     * The same orientation value goes to both the camera and the gesture helper so they stay
     * aligned with the display rotation and camera facing.
     */
    private void updateDisplayOrientation() {
        int orientation = CameraUtils.getDisplayOrientation(display.getRotation(), cameraId, CameraViewBase.getCameraLibrary());
        camera.setDisplayOrientation(orientation);
        cameraGestureHelper.setDisplayOrientation(orientation);
    }

    public static boolean getUsingLook(CameraCtrl ctrl) {
        return ctrl.isUsingLook;
    }

    public static AmbientSampler getAmbientSampler(CameraCtrl ctrl) {
        return ctrl.ambientSampler;
    }

    public static ProcessingTimeCollector getProcessingTimeCollector(CameraCtrl ctrl) {
        return ctrl.processingTimeCollector;
    }

    /** The video flag, which opening the camera sets (reloadFilters takes it as useVideoExtension). */
    public static boolean isRecording(CameraCtrl ctrl) {
        return ctrl.isVideoMode;
    }

    public static Void nullResult() {
        return null;
    }

    /**
     * The frame rate the benchmark's choice must still reach at the chosen size (the other
     * controllers' target fps: 20 for video, 15 for photos).
     */
    private float getPreviewSizeLimit() {
        return isVideoMode ? 20.0F : 15.0F;
    }

    /**
     * Chooses the preview size and applies it to the camera parameters, the renderer filter and
     * the renderer. Call it only while the camera is open and the camera area has a parent with a
     * measured size.
     */
    private PfCamera.CameraSize setupPreviewSize() {
        PfCamera.Parameters parameters = camera.getParameters();
        List<PfCamera.CameraSize> sizes = parameters.getSupportedPreviewSizes();
        AspectRatio ratio = AspectRatio.RATIO_16_TO_9;
        View parent = (ViewGroup) cameraArea.getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        boolean videoMode = this.isVideoMode;
        // This flag is never changed, so isDefaultSize can only be derived from it as true.
        boolean isDefault = true;
        // 1 when the benchmark should pick a size matching the chosen aspect ratio
        int useRatio;
        // In video mode, sizes are filtered to 16:9. Tablets in landscape use 9:16 instead. The
        // ratio-aware benchmark search is not used.
        if (videoMode) {
            if (DeviceUtils.isTablet() && width > height) {
                ratio = AspectRatio.RATIO_9_TO_16;
            }
            sizes = CameraUtils.filterByRatio(sizes, ratio.getRatio());
            useRatio = 0;
        } else {
            AspectRatio fourByThree;
            // In photo mode, a 4:3 filter applies only when the device prefers 4:3 and the parent
            // view itself is 4:3.
            if (DeviceUtils.isTablet() && (fourByThree = AspectRatio.RATIO_4_TO_3).fitsSize(width, height)) {
                sizes = CameraUtils.filterByRatio(sizes, fourByThree.getRatio());
                useRatio = 0;
            } else {
                Size2 resolution = AppSettings.BenchmarkSettings.getDeviceResolution();
                // A stored camera resolution with both sides positive switches on ratio-aware
                // selection. If that resolution is not 16:9, the target ratio becomes 4:3. A zero
                // or negative side disables it.
                if (resolution.getWidth() > 0 && resolution.getHeight() > 0) {
                    if (!ratio.fitsSize(resolution.getWidth(), resolution.getHeight())) {
                        ratio = AspectRatio.RATIO_4_TO_3;
                    }
                    useRatio = 1;
                } else {
                    useRatio = 0;
                }
            }
        }
        float targetFps;
        if (this.isVideoMode) {
            targetFps = AppSettings.BenchmarkSettings.getVideoFps();
        } else {
            targetFps = AppSettings.BenchmarkSettings.getBenchmarkFps();
        }
        Size2 previewSize = AppSettings.BenchmarkSettings.getBenchmarkResolution();
        Log.debug("CameraCtrl", "setupPreviewSize(): benchmark from = " + AppSettings.BenchmarkSettings.getBenchmarkDataComeFrom());
        // Benchmark-sourced settings search by target fps and preview area, for example 1280 times
        // 720 gives an area of 921600. Any other source matches the stored width and height
        // directly.
        if (AppSettings.BenchmarkSettings.getBenchmarkDataComeFrom().equals("from_benchmark")) {
            float area = previewSize.getWidth() * previewSize.getHeight();
            benchmarkResult = useRatio != 0
                    ? LiveMakeupBenchmark.chooseByRatioScoreSizes(ratio, sizes, targetFps, area, getPreviewSizeLimit())
                    : LiveMakeupBenchmark.chooseBestScore(sizes, targetFps, area, getPreviewSizeLimit());
        } else {
            benchmarkResult = useRatio != 0
                    ? LiveMakeupBenchmark.chooseByRatioFromSizes(ratio, sizes, previewSize.getWidth(), previewSize.getHeight(), this.isVideoMode)
                    : LiveMakeupBenchmark.chooseClosestProfile(sizes, previewSize.getWidth(), previewSize.getHeight(), this.isVideoMode);
        }
        // No usable size is fatal. Video mode raises a dedicated exception, and photo mode ends in
        // a NullPointerException.
        if (benchmarkResult == null) {
            if (this.isVideoMode) {
                throw new NotFoundPreviewSizeException();
            }
            throw null;
        }
        int testWidth = TestConfigHelper.getInstance().getCameraPreviewWidth();
        int testHeight = TestConfigHelper.getInstance().getCameraPreviewHeight();
        // A test preview size overrides the chosen size only when both sides are positive and auto
        // mode is off. It is written into benchmarkResult itself, so the logs and isDefaultSize
        // see it too.
        if (!autoModeActive && testWidth > 0 && testHeight > 0) {
            Log.debug("CameraCtrl", "Use testing preview size. width=" + testWidth + ", height=" + testHeight);
            benchmarkResult.size.setWidth(testWidth);
            benchmarkResult.size.setHeight(testHeight);
        }
        Log.debug("CameraCtrl",
                "[setupPreviewSize] benchmarkResult.size.width = " + benchmarkResult.size.getWidth() + ", benchmarkResult.size.height = "
                + benchmarkResult.size.getHeight());
        PfCamera.CameraSize size = new PfCamera.CameraSize(benchmarkResult.size.getWidth(), benchmarkResult.size.getHeight());
        // The filter input size must match the camera preview size so that frames are read at
        // their real dimensions.
        makeupCtrl.getLiveCtrl().getFilter().setFrameSize(size.getWidth(), size.getHeight());
        parameters.setPreviewSize(size.getWidth(), size.getHeight());
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (this.isVideoMode) {
            CameraUtils.applyVideoSettings(parameters);
        }
        sendBenchmarkInfo(benchmarkResult);
        // The picture size is set only when a supported picture size exactly equals the preview
        // size. Otherwise the camera keeps its current picture size.
        for (PfCamera.CameraSize pictureSize : parameters.getSupportedPictureSizes()) {
            if (pictureSize.getWidth() == size.getWidth() && pictureSize.getHeight() == size.getHeight()) {
                parameters.setPictureSize(size.getWidth(), size.getHeight());
            }
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Plain auto focus is preferred over continuous picture focus. If neither is supported,
        // the focus mode is left unchanged.
        if (focusModes.contains("auto")) {
            parameters.setFocusMode("auto");
        } else if (focusModes.contains("continuous-picture")) {
            parameters.setFocusMode("continuous-picture");
        }
        // Parameters are committed before the layout update and the video crop. The camera is
        // therefore given the full uncropped size, while only the renderer receives the cropped
        // one.
        camera.setParameters(parameters);
        // The layout touches views: it runs on the main thread (this runs on the camera's worker).
        final int layoutWidth = size.getWidth(), layoutHeight = size.getHeight();
        handler.post(() -> updatePreviewLayout(layoutWidth, layoutHeight));
        if (this.isVideoMode) {
            Size2 cropSize = CameraViewBase.fit16To9(size.getWidth(), size.getHeight());
            size.setWidth(cropSize.getWidth());
            size.setHeight(cropSize.getHeight());
            Log.warn("CameraCtrl",
                    "setupPreviewSize, video mode cropped previewSize width: " + size.getWidth() + ", height: " + size.getHeight());
        }
        getMakeupCtrl().getLiveCtrl().setPreviewSize(size);
        // isDefaultSize becomes true when the size is exactly 640 by 480, or when the fit ratio is
        // negative. In every other case it is false.
        isDefaultSize = (benchmarkResult.size.getWidth() != 640 || benchmarkResult.size.getHeight() != 480)
                && !(benchmarkResult.fitRatio < 0.0F) ? false : isDefault;
        return size;
    }

    public static boolean shouldHandleIntent(Intent intent) {
        return false;
    }

    @Override
    public void onLiveModeChanged(boolean s) {
        showProductButton(false, s);
    }

    @Override
    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        onLiveModeChanged(liveMode);
    }

    /** The live mode setLiveMode last set. */
    public boolean liveMode;

    @Override
    public boolean isLiveMode() {
        return liveMode;
    }

    @Override
    public void setOrientation(int degrees) {
        applyOrientation(degrees);
    }

    @Override
    public void resetUi() {
        resetPanelUi();
    }

    /** Redraws the preview, so a changed effect shows at once. */
    @Override
    public void refreshView() {
        cameraView.requestRender();
    }

    @Override
    public void dismissPanel() {
        setPanelDisplayStatus(PanelDisplayStatus.CLOSE);
    }

    public void disableCameraButton() {
        if (bottomBarView != null) {
            bottomBarView.setEnabled(false);
        }
    }

    /**
     * The gallery thumbnail and the tab switch handling run before currentTab changes, so
     * handleTabSwitch still sees the previous tab as its source.
     */
    public final void switchTabCategory(LiveCategoryCtrl.TabCategory category, @Nullable Bundle payload) {
        updateGalleryThumb(category == LiveCategoryCtrl.TabCategory.HAIR);
        handleTabSwitch(category, currentTab);
        LiveCategoryCtrl.TabCategory previousCategory = currentTab;
        currentTab = category;
        // Captured once, before the switch. Every branch except effects uses it for the compare
        // button, and effects always passes false.
        boolean hasOverlay = hasOtherActiveModes();

        switch (category) {
            case MAKEUP:
                logCategoryEvent(YMKLiveCamEvent.Operation.MAKEUP, previousCategory);
                setCurrentPanel(categoryCtrl.getPanel());
                setPanelDisplayStatus(PanelDisplayStatus.OPEN);
                onLiveModeChanged(false);
                updateCompareButtonState(hasOverlay, false);
                currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
                updatePanelState();
                showAutoSwitch(false, false);
                break;
            case HAIR:
                logCategoryEvent(YMKLiveCamEvent.Operation.HAIR, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.HAIR, payload);
                // When the device cannot run both features together, a toast is shown for 2000 ms.
                if (!PerformanceHelper.isBothFeatureEnabled()) {
                    panelListener.showResource(activity, 2000, true);
                }
                updateCompareButtonState(hasOverlay, false);
                showAutoSwitch(false, false);
                break;
            case LOOKS:
                LiveCategoryCtrl.LiveCategory targetCategory = LiveCategoryCtrl.LiveCategory.LOOKS;
                logCategoryEvent(YMKLiveCamEvent.Operation.LOOKS, previousCategory);
                openPanel(targetCategory, payload);
                updateCompareButtonState(hasOverlay, false);
                // The switch is on whenever either the app scheme or the action host is non-empty.
                // Its second state reflects whether the current setting has a background mode.
                showAutoSwitch(TextUtils.isEmpty(appScheme) && TextUtils.isEmpty(actionHost) ? false : true,
                        LiveSettingCtrl.getCurrent().isActive(BeautyMode.BACKGROUND));
                break;
            case FAVORITE_LOOKS:
                logCategoryEvent(YMKLiveCamEvent.Operation.MY_FAVORITE, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.FAVORITE_LOOKS, payload);
                updateCompareButtonState(hasOverlay, false);
                setBottomHintText(null);
                showAutoSwitch(false, false);
                break;
            case EFFECTS:
                logCategoryEvent(YMKLiveCamEvent.Operation.EFFECT, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.EFFECTS, payload);
                updateCompareButtonState(false, false);
                setBottomHintText(null);
                showAutoSwitch(false, false);
                break;
            case RETOUCH:
                logCategoryEvent(YMKLiveCamEvent.Operation.RETOUCH, previousCategory);
                openPanel(LiveCategoryCtrl.LiveCategory.RETOUCH, payload);
                updateCompareButtonState(hasOverlay, false);
                showAutoSwitch(false, false);
                break;
            default:
                break;
        }

        hideExposureView();
        initDetailButton();
    }

    /**
     * Camera access is reset first, then the beautifier is told the current image changed, and
     * finally the dialog flag is cleared.
     */
    public final void onDialogDismissed(final DialogInterface dialog) {
        cameraAccess.resetIfSafe();
        BeautifierManager.getInstance().onImageChanged(BeautifierCommitHelper.statusManager.getImageId());
        isDialogShowing = false;
    }

    public final void closePanel() {
        releaseCamera(false);
    }

    /**
     * Visibility is updated for every tab except hair. Default looks are always reloaded, and the
     * LUT and locked state are always cleared.
     */
    public void applyTabCategory(LiveCategoryCtrl.TabCategory category) {
        switch (category) {
            case HAIR:
                break;
            default:
                applyVisibilityState(false, true);
        }
        loadDefaultLooks();
        LiveSettingCtrl.getCurrent().setLutInfo(null);
        LiveSettingCtrl.getCurrent().clearLocked();
    }

    /**
     * Skipped entirely while busy. A skipped request is not queued for later.
     */
    public final void refreshIfNotBusy() {
        if (isBusy) {
            return;
        }
        loadEffectsAsync();
    }

    public void dimButton() {
        cameraToggleButton.setAlpha(0.2f);
        cameraToggleButton.setEnabled(false);
    }

    public final void selectTabCategory(LiveCategoryCtrl.TabCategory category) {
        categoryCtrl.selectTab(category);
        openTabCategory(category);
    }

    /**
     * Tab transition side effects depend on both tabs. Entering hair, or leaving hair for another
     * tab, runs the extra work only when both features cannot run together. The compare reset on
     * leaving hair always runs. A null source means this is the first selection, so nothing is
     * done.
     */
    public final void handleTabSwitch(LiveCategoryCtrl.TabCategory target, LiveCategoryCtrl.TabCategory source) {
        switch (target) {
            case HAIR:
                if (source != null) {
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        scheduleMainTask();
                        applyTabCategory(target);
                    }
                }
                break;
            default:
                if (source != null) {
                    switch (source) {
                        case HAIR:
                            if (!PerformanceHelper.isBothFeatureEnabled()) {
                                loadEffectsAsync();
                                applyTabCategory(target);
                            }
                            resetCompare();
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    public void refreshMakeupEnabled() {
        AbstractMakeupState state = MakeupStateFactory.createMakeupState();
        // The shot button is enabled only when exclusive mode is off, the makeup state is enabled,
        // at least one mode is set, and only free features are in use.
        setShotButtonEnabled(!ExclusiveModeUnit.isActive() && state.isEnabled() && LiveSettingCtrl.getCurrent().hasAnyMode() && isFreeFeatureOnly());
    }

    /**
     * Preparation runs on the makeup listening service. Errors are only logged. The subscription
     * is added to the host's disposables so it is released together with them.
     */
    public void scheduleMainTask() {
        disposables.add(Completable.fromAction(() -> prepareMakeupTask())
                .subscribeOn(makeupCtrl.getListeningService()).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }
    public LocationPromotion locationPromotion;
    public View cameraBackground;
    public View cameraOptionsContainer;
    public ImageView timerIcon;
    public final VideoFrameFilter backgroundTaskRunner;

    @SuppressLint("ClickableViewAccessibility")
    public void setupListeners() {
        // Keeps the display on while the preview surface is attached, so the screen does not dim
        // during a countdown.
        cameraView.setKeepScreenOn(true);
        cameraView.getHolder().addCallback(this);
        focusAreaView.setOnTouchListener(gestureDetector);
        anchorView.setOnTouchListener(touchListener);
        // The bottom bar container is looked up here and not earlier, so this field stays null
        // until setupListeners has run.
        bottomBarContainer = findViewById(R.id.cameraBottomBarContainer);
        bottomBarContainer.setOnTouchListener(touchListener);
        // Every button handler goes through clickDelegate, so rapid repeated taps are throttled to
        // a single action.
        cameraFacingButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onCameraSwitchClick(v)));
        cameraShotButton.setOnClickListener(clickDelegate.throttleClickListener(captureClickListener));
        cameraBackButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onBackClicked(v)));
        ConditionalGuards.resultIfActive(resizeListener, ViewGroupHelper.of(bottomPanel)).setVisibility(View.INVISIBLE);
        bottomPanel.setOnClickListener(clickDelegate.throttleClickListener(this::onBottomPanelClicked));
        cameraModeButton.setOnClickListener(clickDelegate.throttleClickListener(this::onCategoryButtonClick));
        cameraGestureHelper.setListener(new CameraGestureHelper.Listener() {
            @Override
            public void onFrontCameraSelected() {
                countdownTimer.setRearFacing(false);
                countdownTimer.setCountdownSeconds(PreferenceHelper.getCameraTimerValue());
            }

            @Override
            public void onFocusTapped(PointF point) {

            }

            @Override
            public void onShutterTriggered() {
                // Holds a busy session for the length of the countdown. The session is closed in
                // the completion step, so the view is released however the countdown ends.
                BusySession countdownCameraSession = disposables.getViewBusySession(0L, 0);
                // Unpauses live makeup before the countdown starts, so the shot is taken from a
                // running preview.
                LiveMakeupCtrl.setPaused(false);
                // The single is observed on the main thread. The countdown result is passed to an
                // action from Functions, and errors go to the default handler.
                disposables.addDisposable(FutureConverter.toSingle(countdownTimer.start(), CallingThread.MAIN)
                        .doFinally(countdownCameraSession::close).subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
            }

            @Override
            public void onRearCameraSelected() {
                // Rear and front selection differ only in the facing flag. The countdown length is
                // re-read from preferences each time, so a changed timer setting applies on the
                // next switch.
                countdownTimer.setRearFacing(true);
                countdownTimer.setCountdownSeconds(PreferenceHelper.getCameraTimerValue());
            }
        });
        final ViewGroupHelper viewGroup = getBottomBarViews();
        cameraMoreOptionButton.setOnClickListener(clickDelegate.throttleClickListener(v -> onMoreButtonClick(viewGroup, v)));
        timerIcon.setOnClickListener(clickDelegate.throttleClickListener(this::onTimerButtonClick));
        // The rotation value is read but never used.
        activity.getWindowManager().getDefaultDisplay().getRotation();
        compareButton2.setOnClickListener(clickDelegate.throttleClickListener(galleryClickListener));
    }

    /**
     * Switches to another tab. Selecting the tab already shown only refreshes its panel.
     */
    public final void handleCategoryChange(
            final LiveCategoryCtrl.TabCategory category,
            final LiveCategoryCtrl.TabCategory launchCategory,
            final Intent args
    ) {
        if (currentTab == category) {
            currentPanel.refresh();
        } else {
            // An open makeup panel with an active category is closed first. The tab switch is
            // deferred to its close action, so the panel's own close handling runs before the new
            // tab appears.
            if (currentTab == LiveCategoryCtrl.TabCategory.MAKEUP && currentCategory != LiveCategoryCtrl.LiveCategory.NONE) {
                ((CameraBasePanel) currentPanel).setCloseAction(
                        () -> selectTabCategory(category));
                ((CameraBasePanel) currentPanel).triggerCloseClick();
            } else {
                categoryCtrl.selectTab(category);
            }
        }
        // The "category" extra is kept only when the launch category is PREMIUM. Otherwise it is
        // removed, so later reads of the intent do not reselect the same tab.
        if (launchCategory != LiveCategoryCtrl.TabCategory.PREMIUM) {
            args.removeExtra("category");
        }
    }

    public final void onCameraStateChanged(final Boolean ignored) {
        showRedirectDialog();
    }

    public final void onLiveCategoryChanged(
            final LiveCategoryCtrl.LiveCategory old,
            final LiveCategoryCtrl.LiveCategory category
    ) {
        // Moving to the same category is a no-op.
        if (category == old) {
            return;
        }
        // Only transitions into or out of HAIR_COLOR do anything. When PerformanceHelper reports
        // both features enabled, the pipeline swap is skipped.
        switch (old) {
            case HAIR_COLOR:
                // A null target category means no transition, so nothing is torn down.
                if (category != null) { // Case: From Hair Dyeing to other effects.
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        scheduleMainTask();
                        initCompareButton();
                        setupPeltaRelView();
                    }
                }
                break;
            default:
                if (category != null && category == LiveCategoryCtrl.LiveCategory.HAIR_COLOR) { // Case: From other effects to Hair Dyeing.
                    if (!PerformanceHelper.isBothFeatureEnabled()) {
                        loadEffectsAsync();
                        initCompareButton();
                        setupBadLighting();
                    }
                    // The compare state is reset whenever hair color is entered, even when the
                    // pipeline swap above was skipped.
                    resetCompare();
                }
                break;
        }
    }

    public final void initTimerMode() {
        timerIcon = findViewById(R.id.cameraTimerModeButton);
        timerIcon.setVisibility(View.VISIBLE);
        // The stored timer value in seconds is mapped to a TimerMode twice: once to set the mode
        // without the extra effect the false flag disables, and once for its icon.
        setTimerMode(TimerMode.fromSeconds(PreferenceHelper.getCameraTimerValue()), false);
        int resId = TimerMode.fromSeconds(PreferenceHelper.getCameraTimerValue()).drawable;
        timerIcon.setImageResource(resId);
    }

    public void resetCameraVisibility() {
        setPreviewFragmentVisible(false);
    }

    /**
     * Builds the capture chain. With a null preview it returns the bare Completable.complete() task unchanged.
     */
    public final Completable createCaptureTask(@Nullable Runnable preview) {
        Completable task = Completable.complete();
        if (preview == null) return task;
        Completable prepare = Completable.complete();
        // Premium content takes priority: the tab is reselected before capture. Otherwise, if any
        // trial or live-only feature is active, the premium effects are cleared on the io scheduler.
        if (isPremiumSource() || !getPurchasedBeautyModes().isEmpty()) {
            prepare = Completable.fromRunnable(CameraCtrl.this::restoreCurrentTab);
        } else if (isLiveMakeupOnly() || shouldShowPeltaRelTrial()
                || isPurchasedEffectApplied() || !RetouchHelper.getActiveModeNames().isEmpty()
                || shouldShowLipstickTrial() || isEyelashFreeTrial()
                || isEyelinerFreeTrial() || isEyebrowFreeTrial()) {
            prepare = Completable.fromRunnable(CameraCtrl.this::clearPremiumEffects).subscribeOn(Schedulers.io());
        }
        // The prepare step runs first, switches to the AndroidSchedulers scheduler, then runs the preview
        // runnable. When no condition matched, prepare is the plain Completable.complete() task.
        task = prepare.observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(preview));
        return task;
    }

    public void onBackgroundColorChanged(int color) {
        // The color argument is ignored. The background is always set to the constant -2055.
        cameraBackground.setBackgroundColor(-2055);
    }

    public void updateFlashEnabled() {
        if (bottomBarView != null) {
            // The bottom bar is only enabled while another mode is active. A null view is skipped,
            // because the bar may not have been inflated yet.
            bottomBarView.setEnabled(hasOtherActiveModes());
        }
    }

    /**
     * The success flag is not consulted. The makeup state is rebuilt at save time, and both the
     * effect and original bitmaps are passed to the saver.
     */
    public final void saveCapturedImage(final LiveMakeupCtrl.CaptureResult2 result, final Boolean success) {
        FutureUtils.addCallback(PhotoSaver.save(MakeupStateFactory.createMakeupState(), result.effectImage, result.originalImage),
                new AfterImageSavedCallback(this));
    }

    public final void hideExposureView() {
        if (bottomBarView == null) {
            return;
        }
        bottomBarView.setVisibility(View.GONE);
    }

    public final boolean shouldShowPromotion(final boolean virtualIfNeeded, final boolean checkBothFeatureEnabled) {
        // Purchased users and the China store never get the promotion, whatever the eligibility
        // checks return.
        return !IAPInfo.getInstance().hasPurchased() && isPromotionEligible(virtualIfNeeded, checkBothFeatureEnabled) && !StoreProvider.CURRENT.isChina();
    }

    public void enableCaptureButton() {
        cameraToggleButton.setAlpha(1.0f);
        cameraToggleButton.setEnabled(true);
    }

    public final void onPermissionDialogDismissed(DialogInterface dialog) {
        locationPromotion.checkPromote(activity);
        sendLeavingPageEvent();
    }

    // Hands the captured bitmap back to the calling activity as a temporary JPEG file.
    public final void returnToPecWithCapturedImage(@Nullable LiveMakeupCtrl.CaptureResult2 result) {
        try {
            Bitmap bmp = result != null ? result.effectImage : null;
            // Falls back to the original frame when no effect image was produced.
            if (bmp == null && result != null) bmp = result.originalImage;
            if (bmp == null) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            // The temp file goes into the app cache directory, so the caller must read the file
            // before the cache is cleared.
            File out = File.createTempFile("pec_camera_", ".jpg", activity.getCacheDir());
            boolean ok;
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // JPEG at quality 85. The boolean return is checked, because compress can fail
                // without throwing.
                ok = bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
            }
            if (!ok) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            Intent data = new Intent();
            data.putExtra("PEC_CAPTURED_IMAGE_PATH", out.getAbsolutePath());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } catch (Throwable t) {
            Log.errorWithThrowable("CameraCtrl", "returnToPecWithCapturedImage failed", t);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } finally {
            // The capture state is always reset, and any throwable from the reset is swallowed, so
            // cleanup cannot mask the result already set.
            try {
                LiveMakeupCtrl.resetCapture();
            } catch (Throwable ignored) {}
        }
    }

    public final boolean shouldFlattenEffect(final MakeupState state) {
        // Effects are flattened when there are pending edit changes, when the state reports edits,
        // or in video mode.
        return hasEditChanges || state.isModified() || isVideoMode;
    }

    public final void updateGalleryThumb(boolean isEmpty) {
        putHairCamTab(activity.getIntent(), isEmpty);
        // The compare button is hidden both when the gallery is empty and in preview-only mode.
        compareButton2.setVisibility(!isEmpty && !isPreviewOnly() ?
                View.VISIBLE : View.GONE);
    }

    public final void handlePopupPromoteNoticeDialog2(DisposableHost host, FeatureNoticeRepository.FeatureNoticeObject featureNoticeObject) {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): isNeedToShow = " + featureNoticeObject.getNeedsDownload());
        if (featureNoticeObject.getNeedsDownload()) {
            final PromoteNoticeDialog newInstance = new PromoteNoticeDialog(activity);
            // set text
            newInstance.setTopTitle(featureNoticeObject.getTitle());
            newInstance.setTopSubTitle(featureNoticeObject.getImageUrl());
            newInstance.setTitles(featureNoticeObject.getLinkUrl(), featureNoticeObject.getActionText());
            newInstance.setCloseVisible(featureNoticeObject.isEnabled());

            // set resources
            newInstance.setVideoPath(featureNoticeObject.getDownloadedVideoPath());
            newInstance.setImagePath(featureNoticeObject.getDownloadedImagePath());

            // set button info
            newInstance.setTryButton(featureNoticeObject.getDescription(), featureNoticeObject.getSubtitle(), new PromotionTryNowListener(this));

            newInstance.setOnShowListener(dialog -> logPromoDialogShown());

            // The last-show time and the next index are saved only after show() has been called,
            // so a notice that never appeared is not counted.
            newInstance.show();

            final long currentTime = System.currentTimeMillis();
            final FeatureNoticeMode mode = FeatureNoticeMode.LIVE;
            host.addDisposable(FeatureNoticeHelper.saveShowTime(currentTime, mode).subscribe(
                    () -> {
                        logPromoDialogShown();
                    },
                    (throwable) -> {
                        onSetLastShowTimeError(throwable);
                    }));

            // The stored index advances by one. For example, notice 3 is followed by index 4 next
            // time. Both saves are tied to the host's lifetime through addDisposable.
            host.addDisposable(FeatureNoticeHelper
                    .savePostIndex(featureNoticeObject.getPostIndex() + 1, mode)
                    .subscribe(
                            () -> {
                                onSetNextIndexDone();
                            },
                            (throwable) -> {
                                onSetNextIndexError(throwable);
                            }));
        }
    }

    public final void resetPanels() {
        setCameraAlpha(false);
        setOptionsVisible(false);
    }

    public final boolean isPromotionEligible(boolean virtualIfNeeded, boolean checkBothFeatureEnabled) {
        // Looks in the free-collection set kept in PreferenceHelper for the current live setting's
        // file name. A match disables promotion before any other check runs.
        if (PreferenceHelper.getFreeMakeupCollections().contains(LiveSettingCtrl.getCurrent().getFileName())) {
            return false;
        }

        boolean promoteForTapAndGo;
        // In tap-and-go mode the premium prompt only counts when both features are enabled.
        // Otherwise it counts on its own.
        if (checkBothFeatureEnabled) {
            promoteForTapAndGo = PerformanceHelper.isBothFeatureEnabled()
                    && canShowPremiumPrompt(virtualIfNeeded);
        } else {
            promoteForTapAndGo = canShowPremiumPrompt(virtualIfNeeded);
        }

        return isPremiumSource()
                || !getPurchasedBeautyModes().isEmpty()
                || isLiveMakeupOnly()
                || promoteForTapAndGo
                || isPurchasedEffectApplied()
                || canUseCloudExport(virtualIfNeeded)
                || isLipstickTrialPromotionNeeded(virtualIfNeeded)
                || isEyeLashTrialAvailable(virtualIfNeeded)
                || isRetouchPromotionNeeded(virtualIfNeeded);
    }

    public final void loadEffectsAsync() {
        // Locks capture on makeupCtrl's listening service while effects load. Errors go to the
        // default handler.
        disposables.addDisposable(Completable.fromRunnable(CameraCtrl.this::lockCapture)
                .subscribeOn(makeupCtrl.getListeningService())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    public final void addPanelFragment(final LiveBaseFragment panel) {
        // Skips an inactive activity, and skips a panel that is already added, because adding a
        // fragment twice throws.
        if (!ConditionalGuards.activityCondition(activity).isActive() || panel.isAdded()) {
            return;
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(fragmentContainerId, panel);
        // Zero animation resources mean the panel swap is not animated.
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.setTransition(0);
        transaction.commitAllowingStateLoss();
    }

    public final boolean isDeviceCapable() {
        // All three conditions must hold: high performance, not low RAM, and no memory
        // restriction.
        return DeviceInfo.isHighEndDevice() && !LowMemoryRestriction.isLowRam3Gb() && !LowMemoryRestriction.isLowMemoryDevice();
    }

    public final void enableContinuousAutoFocus() {
        try {
            // Continuous focus is only forced when the device needs the patch, auto mode is on,
            // and continuous-picture is supported. The setting is read back afterward and logged.
            if (camera != null && CameraUtils.shouldApplyCafPatch()) {
                PfCamera.Parameters parameters = camera.getParameters();
                if (autoModeActive && CameraUtils.supportsContinuousPicture(parameters)) {
                    parameters.setFocusMode("continuous-picture");
                    camera.setParameters(parameters);
                    camera.setAutoFocusCallback((start, cam) -> onAutoFocusMoving(start, cam));
                    Log.info("AutoFocusPatch", "Set CAF for rear camera, actual=" + camera.getParameters().getFocusMode());
                }
            }
        } catch (Throwable e) {
            Log.error("AutoFocusPatch", "Failed to set CAF for rear camera: " + e);
        }
    }

    public final void scheduleAddPanelFragment(final LiveBaseFragment panel) {
        // Touch state is updated right away. The fragment add is posted to the UI thread, because
        // fragment transactions must run there.
        updatePanelTouchState();
        Globals.runOnUiThread(() -> addPanelFragment(panel));
    }

    public final ListenableFuture<Void> loadFaceDataAsync(
            final LiveMakeupCtrl.CaptureResult2 args,
            final MakeupState state
    ) {
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Runnable() {
            @Override
            public void run() {
                // The deep-lab folder is created if missing, before anything is written to it.
                final File downloadDir = new File(DownloadFolderHelper.getDeepLabFolder());
                if (!downloadDir.exists()) {
                    downloadDir.mkdirs();
                }
                // Clears the cached deep-lab entry, so a stale mask from the last capture is not
                // reused.
                CacheImageStore.INSTANCE.clearCache(null, "deepLabCache");

                // Foreground, mask and deep-lab data are saved only when applyDataEdit returns
                // false.
                if (!CameraCtrl.applyDataEdit(CameraCtrl.this, state)) {
                    CameraCtrl.saveForeground(args.foreground, args.foregroundWidth, args.foregroundHeight);
                    CameraCtrl.saveMaskImage(args.mask, args.maskWidth, args.maskHeight);
                    CameraCtrl.saveDeepLab(args.deepLabMask, CameraCtrl.getCameraEnabled(CameraCtrl.this));
                    CameraCtrl.setPanelVisible(CameraCtrl.this, args.faceInfo);
                }
            }
        }, null);
        // Runs on the makeup executor. The returned task completes when run() finishes and holds
        // no value.
        getMakeupCtrl().getExecutor().execute(task);
        return task;
    }

    public final void showToast(final CharSequence text) {
        flushPendingUpdate();
        // Removes any pending dismiss first, so repeated toasts each stay visible for a full 1.5 s
        // after the last call.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 1500L);
        actionHintTextView.setText(text);
        actionHintContainer.startAnimation(ViewAnimationUtils.createFadeIn(200L));
    }

    @Override
    @Nullable
    public VideoFrameFilter getPreviewOverlay() {
        return backgroundTaskRunner;
    }

    public void launchEditView(LiveMakeupCtrl.CaptureResult2 result, MakeupState state) {
        // Whether effects are flattened decides both the intent flag and whether the original
        // image is handed over through the view engine buffer.
        boolean withEffects = shouldFlattenEffect(state);
        Intent intent = new Intent(activity.getApplicationContext(), EditViewActivity.class);
        intent.putExtras(activity.getIntent());
        intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", true);
        intent.putExtra("IS_EFFECT_FLATTENED", withEffects);
        // The edit view starts a fresh task and replaces this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("COLLAGE_DONE_TARGET", CameraActivity.class.getName());
        intent.putExtra("swap_settings_when_mirror_mode_disabled", shouldSwapSettings());

        boolean finishTarget;
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra(activity
                .getResources().getString(R.string.BACK_TARGET_FINISH), false)) {
            finishTarget = true;
        } else {
            finishTarget = false;
        }
        boolean backTargetFinish;
        if (activity.getIntent() != null && activity.getIntent().getBooleanExtra("APPEND_BACK_TARGET_FINISH", false)) {
            backTargetFinish = true;
        } else {
            backTargetFinish = false;
        }
        // The back-target-finish flag is forwarded only when the incoming intent set both it and
        // APPEND_BACK_TARGET_FINISH.
        intent.putExtra(activity.getResources().getString(R.string.BACK_TARGET_FINISH), finishTarget && backTargetFinish);
        // The append flag was copied from this intent by putExtras, so it is removed to keep it
        // from carrying into later launches.
        if (backTargetFinish) intent.removeExtra("APPEND_BACK_TARGET_FINISH");

        if (EventUnit.shouldFinishOnReturn(activity.getIntent())) {
            IntentLauncher.copyEventExtras(activity.getIntent(), intent);
        }

        if (withEffects) {
            // The original bitmap is registered under image id -7. The same id is used as the
            // owner id and as the view engine key, and edit locking is released.
            ImageBufferWrapper buffer = new ImageBufferWrapper();
            buffer.setBitmap(result.originalImage);
            StatusManager.getSharedInstance().setImageIdWithOwner(-7L, null);
            ViewEngine.getInstance().putImageBuffer(-7L, buffer);
            StatusManager.getSharedInstance().setEditLocked(false);
        }
        YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
        activity.startActivity(intent);
    }

    public final SingleSource<ApplyEffectCtrl.Applier> applyPrimitiveData(YMKPrimitiveData.Payload2 data) {
        return FutureConverter.toSingle(BasePagingPanel.createApplyLookFuture(getMakeupCtrl().getApplyCtrl(),
                data, false, false, buildLookInfo(), getMakeupCtrl().getExecutor()), CallingThread.ANY).map(pair -> pair.first);
    }

    public final void saveFaceInfo(boolean shouldSave) {
        if (shouldSave) {
            Writer writer = null;
            try {
                Set<Integer> labels = new HashSet<>();
                labels.add(ModelHelper.LabelName.Person.ordinal());
                // The label file is named after the background mask with an ".iml" suffix and
                // lists one label ordinal per line. Only the Person label is written.
                writer = new FileWriter(DownloadFolderHelper.getDeepLabFolder() + "/" + BackgroundPanel.getDefaultMaskName() + ".iml");
                writer.write(TextUtils.join("\n", labels));
            } catch (Throwable error) {
                Log.errorWithThrowable("CameraCtrl", "saveFaceInfo error", error);
            } finally {
                // The writer is closed whether or not the write failed. Closing is quiet, so a
                // null writer from a failed open is also covered.
                IO.closeQuietly(writer);
            }
        }
    }

    public void setupFavoriteMenu(final boolean isFavorite, final int state, final CameraStateListener preview, final CameraTask gpuFilter) {
        arcMenu.setAsFavorite(isFavorite);
        arcMenu.setCallback(new PresetArcMenu.ArcMenuListener() {
            @Override
            public void onAddClick() {
                // Toggles favorite state. Whichever way it goes, the preview's onCameraError
                // callback is then invoked.
                if (isFavorite) {
                    getRenderCtrl(CameraCtrl.this).playRemoveFavoriteAnimation();
                } else {
                    getRenderCtrl(CameraCtrl.this).playAddFavoriteAnimation(gpuFilter::execute);
                }
                preview.onCameraError();
            }

            @Override
            public void onDeleteClick() {
                getRenderCtrl(CameraCtrl.this).playDeleteFavoriteAnimation();
                preview.onCameraReady();
            }

            @Override
            public void onMenuHidden() {
                preview.onCameraClosed();
            }
        });
        arcMenu.setButtonVisibility(state);
    }

    public final void applyBeautyMode(final BeautyMode mode, final String tabId, final Bundle args) {
        // A mode that is not active on the current panel closes that panel first, and
        // showBeautyMode runs as the close action. A mode that is already active only refreshes.
        if (currentPanel instanceof CameraBasePanel) {
            if (!isModeActive(mode)) {
                ((CameraBasePanel) currentPanel).setCloseAction(
                        () -> showBeautyMode(mode, tabId, args));
                ((CameraBasePanel) currentPanel).triggerCloseClick();
            } else {
                currentPanel.refresh();
            }
        } else {
            openMode(mode, tabId, args);
        }
    }

    public final void queueGlRunnable(final Runnable runnable) {
        // Runs the runnable on the camera view's GL thread, through queueEvent.
        getMakeupCtrl().getCameraView().queueEvent(runnable);
    }
    public CameraGestureHelper gestureHelper;
    public boolean skipInitialPanel;
    public volatile int previewWidth;
    public volatile int previewHeight;
    public View cameraExtraButton;
    public ImageView videoModeButton;
    public ImageView productButton;
    public TextView timerText;
    public View optionsToggle;
    public View autoSwitchContainer;
    public String hintLink;
    public String hintTag;
    public View bottomHintView;
    public TextView bottomHintText;
    public boolean hasTakenPhoto;
    public final AtomicBoolean recording = new AtomicBoolean(false);
    public int defaultCategoryIndex = 0;
    public int lastOrientation = -1;
    public final Runnable hideCenterHintRunnable = null;
    public final CameraLayoutCtrl layoutCtrl;

    public void showAutoSwitch(boolean visible, boolean checked) {
        View container = autoSwitchContainer;
        if (container == null) {
            return;
        }
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            adjustBottomMargin();
            // The listener is detached before setChecked so that restoring the stored state does
            // not fire autoChangeListener as if the user had toggled the switch; it is reattached
            // right after.
            autoSwitch.setOnCheckedChangeListener(null);
            autoSwitch.setChecked(checked);
            autoSwitch.setOnCheckedChangeListener(autoChangeListener);
        }
    }

    @Override
    public void onCameraReady() {
        barrierView.setVisibility(View.GONE);
    }

    public void openMode(BeautyMode mode, String subType, @Nullable Bundle args) {
        categoryCtrl.runWhenReady(() -> CameraCtrl.this.showCategoryForMode(mode, subType, args));
    }

    public final SingleSource applyEffectSettings(ApplyEffectCtrl.Applier param) {
        // The colour effect in use (the live effects panel keeps it as the COLOR_EFFECT payload) is
        // applied again with the look; with none set, or one whose mode is unknown, it is cleared.
        Object selection = LiveSettingCtrl.getCurrent().getModePayload(BeautyMode.COLOR_EFFECT);
        ApplyEffectCtrl.Applier currentParam = LiveLookEffectPanel.createColorEffectConfiguration(
                selection instanceof LiveLookEffectPanel.EffectSelection ? (LiveLookEffectPanel.EffectSelection) selection : null, this, false);
        if (currentParam == null) {
            currentParam = LiveLookEffectPanel.createClearEffectCallback(getMakeupCtrl().getLiveCtrl().getFilter());
        }
        // The frame filter is given the render thread as its executor before the effect task is
        // submitted.
        backgroundTaskRunner.setDelegateAsync(runnable -> queueGlEvent(runnable), null);
        return FutureConverter.toSingle(
                makeupCtrl.submit(new EffectSourceAdapter(this,
                        Arrays.asList(new ApplyEffectCtrl.Applier[]{currentParam, param}), param)),
                CallingThread.ANY);
    }

    public final void refreshSwitches(boolean visible, boolean checked) {}

    @Override
    public boolean hasRequiredPermissions() {
        return PermissionRequest.hasPermissions(activity, getCameraPermissions());
    }

    public final void showCategoryForMode(BeautyMode mode, String subType, @Nullable Bundle bundle) {
        LiveCategoryCtrl.LiveCategory looks = LiveCategoryCtrl.LiveCategory.LOOKS;
        LiveCategoryCtrl.LiveCategory category;
        if (mode != BeautyMode.UNDEFINED) {
            category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
        } else {
            // With no explicit mode, LOOKS is preferred when it is offered. Otherwise the first
            // category is used, which requires getCategories to be non-empty.
            category = !categoryCtrl.getLiveCategories().contains(looks)
                    ? categoryCtrl.getLiveCategories().get(0) : looks;
        }
        categoryCtrl.updateCategory(category);
        openPanel(category, bundle);
        LiveCategoryCtrl.TabCategory tab = category.getTabCategory();
        LiveCategoryCtrl.TabCategory makeupTab = LiveCategoryCtrl.TabCategory.MAKEUP;
        // currentTab only ever moves to MAKEUP here; a category in another tab leaves the
        // remembered tab unchanged.
        if (tab == makeupTab) {
            currentTab = makeupTab;
        }
    }

    public final boolean isApplyingEffect() {
        // applyingEffectCount counts effect applications still in progress; any positive value
        // means busy.
        return applyingEffectCount > 0;
    }

    public final void onFling(FlingGestureListener.Direction direction) {
        if (ConditionalGuards.of(currentPanel).isValid()) {
            currentPanel.onFling(direction);
        }
    }

    public final void clearFunSticker() {
        applyStickerTemplate(FunStickerTemplate.EMPTY);
    }

    public final void showCenterHint(final CharSequence text, final float textSizePx) {
        // Any pending hide is cancelled first, so an earlier hint's timer can't hide this new
        // text.
        Globals.removeCallbacks(this.delayedHideRunnable);
        this.cameraCenterHintContent.setVisibility(View.VISIBLE);
        this.cameraCenterHintTextView.setText(text);
        this.cameraCenterHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        // The previous fade is cancelled before a new one starts. When the fade ends, the field is
        // cleared and the text is hidden 1000 ms later.
        cancelAnimator(this.flashAnimator);
        (this.flashAnimator = ViewAnimationUtils.createFadeScaleAnimator(this.cameraCenterHintTextView, 300L)).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                CameraCtrl.this.flashAnimator = null;
                Globals.postDelayed(CameraCtrl.this.delayedHideRunnable, 1000L);
            }
        });
        this.flashAnimator.start();
    }

    @Override
    public boolean isBarrierVisible() {
        return barrierView.getVisibility() == View.VISIBLE;
    }

    public final void exportCurrentFrame() {
        BusySession busySession = disposables.startBusySession();
        ImageBufferWrapper wrapper = new ImageBufferWrapper();
        // The wrapper attaches the frame held by LiveMakeupCtrl; that frame stays held until
        // releaseLastFrame runs in the export callback.
        wrapper.attach(LiveMakeupCtrl.getCapturedFrame());
        Exporter.ExportInfo exportInfo =
                ViewEngine.getInstance().createExportInfo(BeautifierCommitHelper.INSTANCE.getImageId());
        FutureCallbacks.addCallback(
                Exporter.getInstance().exportImage(UIImageOrientation.ImageRotate0, wrapper, false, exportInfo),
                new FutureCallback<Exporter.ExportResult>() {
            // Runs for both success and failure. The last frame is released on the calling thread,
            // and the busy session is closed on the UI thread because it touches views.
            public final void onFinished(boolean failed) {
                releaseLastFrame();
                Globals.runOnUiThread(() -> closeBusySession(busySession, failed));
            }

            public final void closeBusySession(BusySession session, boolean failed) {
                session.close();
                if (failed) {
                    // The launcher comes back
                    // on top of the stack, clearing the activities above it, before this activity
                    // finishes.
                    Intent intent = new Intent(CameraCtrl.this.activity, LauncherActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CameraCtrl.this.activity.startActivity(intent);
                    CameraCtrl.this.activity.finish();
                }
            }

            public final void returnResult(Exporter.ExportResult result) {
                Intents.setResultUri(CameraCtrl.this.activity, result.getFile().toURI().toString());
                CameraCtrl.this.activity.finish();
            }

            @Override
            public void onSuccess(Exporter.ExportResult result) {
                // onFinished runs before returnResult is posted, so the frame is released and the
                // busy session closed before the activity finishes with the result.
                onFinished(false);
                Globals.runOnUiThread(() -> returnResult(result));
            }

            public final void releaseLastFrame() {
                LiveMakeupCtrl.releaseLastFrame();
            }

            @Override
            public void onFailure(Throwable t) {
                onFinished(true);
            }
        });
    }

    public boolean isPreviewOnly() {
        return false;
    }

    /** The compare button's tap: the before/after view shows (updateCompareView), or hides when shown (resetCompare). */
    public final void onToggleClicked(View view) {
        if (compareView.compareVisible) {
            resetCompare();
        } else {
            updateCompareView();
        }
    }

    public final void onOptionsToggleClicked(View view) {
        if (optionsToggle.isActivated()) {
            setOptionsVisible(false);
        } else {
            setOptionsVisible(true);
        }
    }

    public final void resetPanelUi() {
        setCompareVisible(false);
        setBottomHintVisible(false);
        setBottomHintText(null);
        setHintLink(null);
        setHintTag(null);
        showAutoSwitch(false, false);
    }

    public final void showCountdownNumber(int number) {
        float textSize = ResourceUtils.getDimension(
                com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.t100dp);
        showCenterHint(String.valueOf(number), textSize);
    }

    @Override
    public void loadBenchmarkResult() {
        // Nothing is loaded or saved without the required permissions.
        if (!hasRequiredPermissions()) {
            return;
        }
        Log.debug("CameraCtrl", "loadBenchmarkResult(): hadRunGpuBenchmark = "
                + AppSettings.BenchmarkSettings.hasRunGpuBenchmark());
        if (AppSettings.BenchmarkSettings.hasRunGpuBenchmark()) {
            CameraCapabilityHelper.updateLowQualityMode();
            return;
        }
        CloudBenchmark.BenchmarkResult result = CloudBenchmark.getBenchmarkResult();
        // A cloud benchmark result is used only when no local GPU benchmark has been recorded. For
        // example, a 1280x720 result gives 921600 pixels, used to estimate both the front and back
        // camera levels at the reported fps.
        if (result != null) {
            AppSettings.BenchmarkSettings.setBenchmarkDataComeFrom(result.source);
            CloudBenchmark.DeviceModel detail = result.model;
            Size2 size = new Size2(detail.res_width, detail.res_height);
            float pixels = size.getHeight() * size.getWidth();
            LiveMakeupBenchmark.Result frontResult = CameraUtils.estimateBenchmark(
                    Camera.CameraInfo.CAMERA_FACING_FRONT, detail.fps, pixels);
            LiveMakeupBenchmark.Result backResult = CameraUtils.estimateBenchmark(
                    Camera.CameraInfo.CAMERA_FACING_BACK, detail.fps, pixels);
            applyBenchmarkResult(new GpuBenchmarkActivity.BenchmarkConfig.Builder()
                    .setSize(size)
                    .setCpuFps(detail.cpu_fps)
                    .setGpuFps(detail.fps)
                    .setEstimateFpsFront(frontResult.estimatedFps)
                    .setEstimateFpsBack(backResult.estimatedFps)
                    .build());
            AppSettings.BenchmarkSettings.saveDeviceResolution(size);
            // The flag is set last, so the next call takes the saved-result branch above instead
            // of reading the cloud result again.
            AppSettings.BenchmarkSettings.setHasRunGpuBenchmark(true);
        }
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public final boolean isTargetBcPost() {
        String target = IntentUtils.getStringExtra(activity, "target", null);
        return Globals.getInstance()
                .getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.target_BCPost)
                .equalsIgnoreCase(target);
    }

    public final void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        adjustBottomMargin();
    }

    public final void restoreCurrentTab() {
        switchTabCategory(currentTab, null);
    }

    public void sendEvent(FlurryBaseEvent event) {
        event.send();
    }

    public void showProductButton(boolean visible, boolean logShow) {
        if (visible && logShow) {
            YMKLiveCamEvent.setButtonRoute(YMKLiveCamEvent.ButtonRoute.C);
            sendEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.PRODUCT_BUTTON_SHOW, getMode(), getTabCategory()));
        }
        productButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        LiveBaseFragment panel = currentPanel;
        if (panel == null) {
            // With no panel open, pending panel state is still closed, and false tells the caller
            // the press was consumed.
            dismissPanel();
            return false;
        }
        // A closable panel is closed, but the back press still goes on to the checks below, which
        // read currentPanel again because closePanel may have replaced it.
        if (ConditionalGuards.of(panel).isValid() && currentPanel.isClosable()) {
            dismissPanel();
        }
        LiveBaseFragment lookPanel = currentPanel;
        // The back press is consumed (false) when a look or paging panel handles it itself.
        // Otherwise it is allowed unless a CameraBasePanel forbids it.
        if (!(lookPanel instanceof LookEffectPanel) || !((LookEffectPanel) lookPanel).handleBackPressed()) {
            LiveBaseFragment pagingPanel = currentPanel;
            if (!(pagingPanel instanceof BasePagingPanel) || !((BasePagingPanel) pagingPanel).handleBackPressed()) {
                LiveBaseFragment basePanel = currentPanel;
                return !(basePanel instanceof CameraBasePanel) || ((CameraBasePanel) basePanel).isBackAllowed();
            }
        }
        return false;
    }

    public final CompletableSource initUIComponentAsync(Activity activity) {
        initUIComponent();
        return Completable.complete();
    }

    public final void queueGlEvent(Runnable runnable) {
        getMakeupCtrl().getCameraView().queueEvent(runnable);
    }

    public final void sendTabEvent(YMKLiveCamEvent.Operation operation, LiveCategoryCtrl.TabCategory category) {
        if (YMKLiveCamEvent.hasPendingEvent()) {
            // A NONE category is logged with a stack trace but still sent. The pending flag is
            // cleared whether or not an event was sent.
            if (LiveCategoryCtrl.TabCategory.NONE == category) {
                Log.warn("CameraCtrl", "the previous category is NONE", new IllegalStateException());
            }
            sendEvent(new YMKLiveCamEvent(operation, getMode(), category));
        }
        YMKLiveCamEvent.setPendingEvent(false);
    }

    public void showSeekBar() {
        findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.seek_bar_unit_1)
                .setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigChanged(Configuration configuration) {
        Log.debug("CameraCtrl", "onConfigurationChanged, newConfig.orientation: " + configuration.orientation);
        int orientation = configuration.orientation;
        // Layout work runs only on a real orientation change, so a configuration change that keeps
        // the orientation does not relayout. The order resets state, relayouts, then updates the
        // orientation-specific layout.
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            resetOrientationState();
            layoutCtrl.relayout();
            updateLayoutForOrientation();
        }
    }

    @Nullable
    public PelneVelUnit.CategoryMetadata getLookUnit() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof BasePagingPanel) {
            return ((BasePagingPanel) panel).getCategory();
        }
        return null;
    }

    public final void selectCategory(LiveCategoryCtrl.TabCategory category) {
        categoryCtrl.selectTab(category);
        openTabCategory(category);
    }

    public final void clearPremiumEffects() {
        // The look and its guid are cleared before the individual effects, so no look stays
        // recorded once its parts are removed.
        LiveSettingCtrl.getInstance().setLook(null);
        LiveSettingCtrl.getInstance().setLookGuid(null);
        // A premium mode is cleared only if it is applied. LIP_ART has its own clearing path and
        // skips the generic clearMode.
        for (BeautyMode mode : IAPUtils.paidBeautyModes) {
            if (LiveSettingCtrl.getCurrent().isActive(mode)) {
                if (mode == BeautyMode.LIP_ART) {
                    CameraLipstickPanel.clearFenveBex(this);
                    continue;
                }
                CameraBasePanel.clearMode(this, mode);
            }
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.HAIR_DYE)) {
            CameraBasePanel.clearMode(this, BeautyMode.HAIR_DYE);
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.COLOR_EFFECT)) {
            // The color effect is turned off both in the filter and in LiveSettingCtrl. The frame
            // filter is then rerun on the GL queue to apply the change.
            CLMakeupLiveFilter filter = getMakeupCtrl().getLiveCtrl().getFilter();
            filter.setEffect(false, null, null);
            filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.COLOR, false);
            backgroundTaskRunner.setDelegateAsync(runnable -> queueGlEvent(runnable), null);
            LiveSettingCtrl settingCtrl = LiveSettingCtrl.getInstance();
            BeautyMode mode = BeautyMode.COLOR_EFFECT;
            settingCtrl.putModePayload(mode, null);
            LiveSettingCtrl.getInstance().removeMode(mode);
        }
        if (RetouchHelper.hasAnyIntensity()) {
            RetouchHelper.applyAllEffects(this);
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.LIP_STICK)) {
            CameraLipstickPanel.clearEffect(this);
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.EYE_LASHES)) {
            EyelashesPanel.clearEffect(this);
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.EYE_LINES)) {
            EyeLinerPanel.clearEffect(this);
        }
        if (LiveSettingCtrl.getCurrent().isActive(BeautyMode.EYE_BROW)) {
            LiveEyebrowPanel.clearEffect(this);
        }
    }

    public void sendLeavingPageEvent() {
        YMKLiveCamEvent event = new YMKLiveCamEvent(YMKLiveCamEvent.Operation.INTERNAL_DEFINED_LEAVING_PAGE,
                getMode(), getTabCategory());
        event.setHasTakenPhoto(hasTakenPhoto);
        LiveLookEffectPanel.LookFlag lookFlag = LiveLookEffectPanel.lookApplied;
        // The look flag is read and then reset, so each leaving-page event reports a look at most
        // once.
        event.setLookApplied(lookFlag.get());
        lookFlag.set(false);
        event.send();
    }

    public void showCategoryList() {
        categoryCtrl.setRecyclerVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate() {
        Log.debug("CameraCtrl", "Create");
        display = activity.getWindowManager().getDefaultDisplay();
        soundPlayer = new SoundPlayer(activity);
        StoreConfigUtils.loadStoreConfig();
        PerfectColorProductHelper.getInstance().fetchProducts();
        Intent intent = activity.getIntent();
        deepLinkPending = isDeepLinkIntent(intent);
        // The shutter timer and the fling listener come first: bindViews hands the listener to the
        // gesture dispatcher it builds.
        initCountdownTimer();
        bindViews();
        setupListeners();
        initCategoryViews();
        initPanels();
        captureController.initialize();
        // Video mode is turned off for the BC post target unless the intent asks to start as
        // video; a null intent is treated like one that does not ask.
        if ((intent == null || !intent.getBooleanExtra("START_AS_VIDEO", false)) && isTargetBcPost()) {
            if (videoModeButton != null) {
                videoModeButton.setVisibility(View.INVISIBLE);
            }
            captureController.setVideoModeEnabled(false);
        }
        registerCameraButtonReceiver();
        loadBenchmarkResult();
        CameraUtils.init(activity);
        Log.debug("CameraCtrl", "setIntentFromCamera to false");
        StatusManager.getInstance().setIntentFromCamera(false);
        StatusManager.getInstance().setFromLiveCam(false);
        // Applied SKUs and cached panels are cleared on each create, so state from a previous
        // session does not carry over.
        StatusManager.getInstance().setAppliedSkus(Collections.emptyList());
        StatusManager.getInstance().getPanelCache().clear();
        // The live filter and frame listener are set up before the gesture helper and callback are
        // attached and the preview starts, because those calls go through the live controller.
        configureFilterChain();
        initFrameListener();
        getMakeupCtrl().getLiveCtrl().setGestureHelper(cameraGestureHelper);
        getMakeupCtrl().getLiveCtrl().setDebugOptions(false, false, false, false);
        getMakeupCtrl().getLiveCtrl().addCallback(this);
        cameraTaskRunner.startPreviewAsync();
        disposables.add(EffectNameResolver.preload().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    public final void handleLaunchIntent(BeautyMode mode, Intent intent, MakeupMode makeupMode) {
        // skipInitialPanel is consumed once: the next launch opens the panel normally.
        if (skipInitialPanel) {
            skipInitialPanel = false;
            onInitUIComponentDone();
            return;
        }
        String subType = IntentUtils.getStringExtra(activity, "subType", "");
        LiveCategoryCtrl.LiveCategory category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
        MemoryDumper dumper = MemoryDumper.INSTANCE;
        // With the memory dumper enabled a category is always opened, falling back to LOOKS or the
        // first available category when no mode is given.
        if (dumper.isEnabled()) {
            category = LiveCategoryCtrl.LiveCategory.LOOKS;
            if (mode != BeautyMode.UNDEFINED) {
                category = LiveCategoryCtrl.LiveCategory.fromMode(mode, activity.getIntent(), subType);
            } else if (!categoryCtrl.getLiveCategories().contains(category)) {
                category = categoryCtrl.getLiveCategories().get(0);
            }
        }
        Bundle bundle = new Bundle();
        if (RetouchHelper.getFaceModes().contains(mode)) {
            bundle.putString("panel_subtype", mode.getDeepLinkType());
        }
        String guid = intent.getStringExtra("Guid");
        // getExtras is read without a null check, so this path needs an intent with extras.
        String collection = intent.getExtras().getString("TRY_MAKEUP_COLLECTION", "");
        // A panel opens only when something in the intent or mode calls for one.
        // onInitUIComponentDone runs in every case.
        if (dumper.isEnabled() || !TextUtils.isEmpty(collection) || !TextUtils.isEmpty(guid)
                || mode != BeautyMode.UNDEFINED || makeupMode != MakeupMode.UNDEFINED) {
            openPanel(category, bundle);
        }
        onInitUIComponentDone();
    }

    /** True for a camera opened from a deep link (ActionUrlHelper marks such intents with FROM_DEEPLINK). */
    public static boolean isDeepLinkIntent(@Nullable Intent intent) {
        return intent != null && intent.getBooleanExtra("FROM_DEEPLINK", false);
    }

    public void setHintLink(String hintLink) {
        this.hintLink = hintLink;
    }

    public boolean startTimerShot(boolean fromTouch) {
        if (prepareTimerShot(fromTouch, false)) {
            Completable completable = Completable.complete();
            // Only the hair panel needs to prepare before a timer shot. Every other case uses an
            // already completed completable, so onTimerShotReady runs right away.
            if (currentTab == LiveCategoryCtrl.TabCategory.HAIR) {
                LiveBaseFragment panel = currentPanel;
                if (panel instanceof CameraHairPanel) {
                    completable = ((CameraHairPanel) panel).prepareTakePhoto();
                }
            }
            disposables.add(completable.doFinally(() -> onTimerShotReady()).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
            return true;
        }
        return false;
    }

    @Override
    public void onSurfaceDestroyed() {
        Log.debug("CameraCtrl", "Destroy");
        // The receiver is unregistered first. This assumes registerReceivers ran in onCreate.
        activity.unregisterReceiver(cameraButtonReceiver);
        soundPlayer.release();
        CameraCompareView compare = compareView;
        if (compare != null) {
            compare.release();
        }
        getMakeupCtrl().getLiveCtrl().onDestroy();
        Dialog dialog = cameraHelper;
        if (dialog != null && dialog.isShowing()) {
            cameraHelper.dismiss();
        }
        captureController.releaseRecorder();
        captureController.stopModeAnimator();
        effectSession.close();
        FenveBexHelper.INSTANCE.setEnabled(false);
        ChannelUnit.resetToDefaultChannel();
        // The callback added in onCreate is removed last, after the live controller is released.
        getMakeupCtrl().getLiveCtrl().removeCallback(this);
    }

    public View getFacingButton() {
        return cameraFacingButton;
    }

    public final boolean isBottomHintShowing() {
        View hintText = this.bottomHintText;
        // The hint counts as showing only when it is visible and has non-empty text.
        return hintText != null && hintText.getVisibility() == View.VISIBLE
                && !TextUtils.isEmpty(this.bottomHintText.getText());
    }

    public final void onInitUIComponentError(Throwable t) {
        Log.error("CameraCtrl", "initUIComponent exception", t);
        onInitUIComponentDone();
    }

    public void setHintTag(String hintTag) {
        this.hintTag = hintTag;
    }

    public void setBottomHintVisible(boolean visible) {
        View hintView = this.bottomHintView;
        if (hintView != null) {
            hintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomHintText(CharSequence text) {
        TextView hintText = this.bottomHintText;
        if (hintText != null) {
            hintText.setText(text);
        }
    }

    public final void setOptionsVisible(boolean visible) {
        optionsToggle.setActivated(visible);
        cameraOptionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDownHandled(int keyCode, KeyEvent event) {
        // Shutter keys are ignored while the preview is busy or an exclusive mode is active, so a
        // capture cannot start on top of another operation.
        if (!isBusy() && !ExclusiveModeUnit.isActive()) {
            // Any other key that
            // isShutterKey does not accept is left to the default handling by returning false.
            if (keyCode != KeyEvent.KEYCODE_CAMERA && keyCode != KeyEvent.KEYCODE_ENTER && !isRotationCode(keyCode)) {
                return false;
            }
            // A timer shot takes priority; a direct capture happens only when no timer shot was
            // started and canTakePicture allows it. The key counts as consumed either way.
            if (!startTimerShot(false) && canTakeShot()) {
                takePicture();
            }
            return true;
        }
        return false;
    }
    public TextView hintText;
    public boolean resumeVideoPending;
    public View photoPickerButton;
    public boolean badLightingChecked;
    public View cameraTopBar;
    public ImageView auxiliaryButton;
    public IndicatorView loadingIndicator;
    public ImageView previousImageView;
    public ImageView bottomBarButton;
    public TextView modeStatusTextView;
    public View resetButton;
    public View panelContainer;
    public final AtomicBoolean isFocusing = new AtomicBoolean(false);
    public int orientationIndex = 0;
    public boolean gpsEnabled = AppSettings.getCameraSettingGps();
    public long previousBucketId;
    public final VideoRecordingCtrl captureCtrl;
    public final Runnable purchaseCallback;
    public final View cameraRoot;
    public final FrameSyncer frameSyncer;
    public final MakeupCameraCtrl makeupCamera = null;

    public boolean isMakeupTab() {
        return this.currentTab == LiveCategoryCtrl.TabCategory.MAKEUP;
    }

    public final void onResetConfirmed(final DialogInterface dialog, final int which) {
        this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.RESET, this.getMode(), this.getTabCategory()));
        // The main task is scheduled before the retouch reset, and the tab category is applied
        // again afterwards so the reset values reach the live preview.
        this.scheduleMainTask();
        RetouchHelper.resetRetouch(this);
        if (this.currentPanel instanceof LiveRetouchPanel) {
            ((LiveRetouchPanel)this.currentPanel).resetSliders();
        }
        this.applyTabCategory(this.currentTab);
        // The reset button is hidden until there is something to reset again.
        this.resetEffectButton.setVisibility(View.GONE);
    }

    public void setAppScheme(final String appScheme) {
        this.appScheme = appScheme;
    }

    @Override
    public boolean onKeyUpHandled(final int keyCode, final KeyEvent keyEvent) {
        // Volume up, volume down and camera keys are always taken. Back is taken
        // only while the live makeup UI is locked.
        return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_CAMERA || (keyCode == KeyEvent.KEYCODE_BACK && LiveMakeupCtrl.isBusy());
    }

    public final ViewGroupHelper getBottomBarViews() {
        final Collection<View> collection = new ArrayList<View>(Arrays.asList(this.bottomBarView, this.filterPanel, (View) this.bottomBarButton));
        if (ExclusiveModeUnit.isActive()) {
            // In exclusive mode the filter panel is left out of the bottom bar group.
            collection.remove(this.filterPanel);
        }
        return ViewGroupHelper.wrap(collection);
    }

    public boolean isControlsEnabled() {
        // True only when auto mode is off and the camera is disabled.
        return !this.autoModeActive && !this.cameraEnabled;
    }

    public final void showResetDialog(final View view) {
        CameraCtrl ctrl = this;
        AlertDialog.Builder builder = new AlertDialog.ThemedBuilder(this.activity)
                .setMessage(R.string.camera_reset_effect_hint)
                .setNegativeButton(R.string.dialog_Cancel, null)
                .setPositiveButton(R.string.common_Remove, (dialog, which) -> ctrl.onResetConfirmed(dialog, which))
                .setLayoutRes(LiveTheme.resetLayout(this.activity)).setDialogStyle(-1);
        builder.setPositiveButtonColor(-6082224);
        builder.setButtonColor(-2, -6082224);
        builder.show();
    }

    /**
     * Runs on the camera executor (see applyFlashModeAsync). Parameter errors are logged and
     * ignored, so a failed flash change leaves the old mode.
     */
    public final void applyPreferFlashMode(Pair pair) {
        try {
            PfCamera camera = this.camera;
            if (camera != null) {
                PfCamera.Parameters params = camera.getParameters();
                params.setFlashMode((String) pair.first);
                this.camera.setParameters(params);
            }
        } catch (Exception e) {
            Log.errorWithThrowable("CameraCtrl", "flashModeContainer::SetPreferFlashMode setFlashMode to auto", e);
        }
    }

    public final void setBottomBarIntercepted(final boolean inactiveState) {
        final ViewGroupHelper.ViewAction theLayout = view -> setInterceptedLayout(inactiveState, view);
        ViewGroupHelper.fromView(this.cameraRoot, this.anchorView, R.id.cameraBottomBarContainer).applyActions(theLayout);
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
            this.captureCtrl.resetRecording();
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
            if (RetouchHelper.getFaceModes().contains(mode) && extras != null && extras.containsKey("panel_subtype")) {
                bundle.putString("panel_subtype",
                        extras.getString("panel_subtype", BeautyMode.SKIN_SMOOTHER.getDeepLinkType()));
            }
            applyBeautyMode(mode, subType, bundle);
        }
    }

    public BeautyMode getCurrentBeautyMode() {
        LiveBaseFragment panel = this.currentPanel;
        if (panel != null) {
            return panel.getBeautyMode();
        }
        return BeautyMode.UNDEFINED;
    }

    public final boolean isEyeBrowTrialAvailable(final boolean notInUsingFreeTrial) {
        // Trial needs default alignment, no recording, and either no trial limit or a zero eyebrow
        // trial count. It also requires that notInUsingFreeTrial is false, the store is not China,
        // and the package is Ymk.
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.Payload2.NONE && isEyebrowFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || EyeBrowTrialHelper.getTrialCount() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onCameraSwitchClick(final View view) {
        this.requestCameraSwitch();
    }

    public final void applyFlashModeAsync(Pair pair) {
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
                    .setCheckbox()
                    .setMessage(R.string.camera_live_makeup_warning_message)
                    .setCheckBoxText(R.string.Message_Dialog_Do_not_ask_me_agian)
                    .setPositiveButton(R.string.dialog_Ok, new AlertDialog.CheckBoxListener() {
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
        this.cameraAccess.executor.execute(this::stopCamera);
        this.capturing.set(false);
        this.isFocusing.set(false);
        this.isSurfaceAvailable.set(false);
        this.cameraShotButton.setSelected(false);
        this.zoomView.setCamera(null);
        this.focusAreaView.hideFocusNow();
        this.countdownTimer.cancel();
        this.setCameraAlpha(false);
        LiveMakeupCtrl.setPaused(true);
        this.getMakeupCtrl().getLiveCtrl().setFinishing(this.activity != null && this.activity.isFinishing());
        // Disposes the loading subscription. loadingSubscription must not be null when pausing.
        this.loadingSubscription.dispose();
        if (this.previewType.isVideo()) {
            // A recording in progress is paused, not cancelled, and resumeVideoPending makes the
            // next onResumeCamera resume it. A video preview with no recording is cancelled.
            if (this.captureCtrl.getStatus().isActive()) {
                this.captureCtrl.refreshStatus();
                this.resumeVideoPending = true;
            } else {
                this.captureCtrl.discardRecording();
            }
        }
        final SharePhotoDialog cameraHelper = this.cameraHelper;
        // The leaving page event is logged only when the share dialog isn't showing, so showing
        // that dialog is not counted as leaving the page.
        if (cameraHelper == null || !cameraHelper.isShowing()) {
            this.sendLeavingPageEvent();
        }
        this.onPauseFinished();
    }

    public final boolean isEyeLashTrialAvailable(boolean notInUsingFreeTrial) {
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.Payload2.NONE && isEyelashFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || CloudExportHelper.getEyelashStatus() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onBackClicked(final View view) {
        if (ExclusiveModeUnit.isActive()) {
            this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CLOSE, this.getMode(), this.getTabCategory()));
        } else {
            this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.BACK, this.getMode(), this.getTabCategory()));
        }
        QueuedDownloadHelper.parkQueuedItems();
        if (isAiHairstyleMode(this.activity.getIntent())) {
            this.releaseCamera(true);
        }
        if (LiveMakeupCtrl.compareAndSetCaptureLock(false, true) && this.currentPanel != null && this.currentPanel.isActive()) {
            this.releaseCamera(true);
        }

        if (this.currentPanel == null) {
            this.releaseCamera(true);
        }
        onBack(true);
    }

    /** The back step once a back tap is handled (isUserClickBack: the user tapped back); the base camera has nothing more to do. */
    public void onBack(boolean isUserClickBack) {
    }

    public final Pair findPreviousImage(boolean useVideoExtension) {
        String dir = Exporter.getOutputFolderPath();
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
            String where = "(" + MediaStoreHelper.buildMediaTypeSelection(getQueryType(useVideoExtension)) + ") AND _data LIKE ?";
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
        return new Pair<>(found != null, found);
    }

    public void setCameraButtonsEnabled(boolean enabled) {
        ViewGroupHelper btns = ViewGroupHelper.of(
                this.cameraShotButton,
                this.cameraBackButton,
                this.cameraFacingButton,
                this.cameraMoreOptionButton,
                this.photoPickerButton,
                this.cameraModeButton,
                this.compareButton);
        ViewGroupHelper videoBtns = this.captureCtrl.getRecordingButtons();
        if (!enabled) {
            btns.setPressed(false);
            videoBtns.setPressed(false);
        }
        Log.debug("TEST_BUTTON_TAG", "setCameraButtonClickable - videoViews.setClickable: " + enabled);
        btns.setClickable(enabled);
        videoBtns.setClickable(enabled);
    }

    public void showCollectionInfo(String info) {
        ViewStub vs = this.findViewById(R.id.makeup_collection_info_stub);
        // The stub is inflated only once. Later calls reuse labelText because after inflation the
        // stub is no longer found.
        if (this.labelText == null && vs != null) {
            vs.setVisibility(View.VISIBLE);
            this.labelText = (TextView) this.findViewById(R.id.collectionText);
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
        this.disposables.add(new Factory.WarmUpTask().build().ignoreElement().subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        CameraCtrl ctrl = this;
        this.disposables.add(Single.just(Boolean.TRUE)
                .subscribeOn(this.makeupCtrl.getListeningService())
                .doFinally(() -> ctrl.checkOriginalLooks())
                .subscribe(ready -> onLookReady(ready), error -> onLookError(error)));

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
                this.captureCtrl.triggerModeClick();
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

        LiveMakeupCtrl.setCaptureLock(false);
        // Camera buttons start out not clickable on resume and are turned back on when the camera is
        // ready (the mode controller's onCameraReady).
        setCameraButtonsEnabled(false);
        setPanelChromeVisible(this.uiMode != UIMode.FLOATING_WINDOW);
        // The facing switch is hidden when the device reports a single camera or when single
        // camera mode is on.
        if (Camera.getNumberOfCameras() == 1 || this.isSingleCameraMode()) {
            this.cameraFacingButton.setVisibility(View.INVISIBLE);
        }

        this.capturing.set (true);
        this.isFocusing.set (true);
        LiveMakeupCtrl.setPaused(false);
        // With a surface already available, the camera task runner is resumed straight away.
        // Otherwise the view is hidden and shown again, and the camera is left paused until the
        // surface is ready.
        Surface surface = this.cameraView.getHolder().getSurface();
        if (this.isSurfaceAvailable.get () || surface != null && surface.isValid()) {
            this.isSurfaceAvailable.set(true);
            this.cameraAccess.resetIfSafe();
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

        this.reloadFilters(this.isVideoMode);

        if (this.captureCtrl.getStatus() == com.torletro.youcammakeup.video.RecordingCtrl.Status.STOP) {
            this.captureCtrl.resetRecording();
            VideoRecordingCtrl.ensureVideoDir();
        }

        this.orientationIndex = 0;
        this.applyOrientation(0);
        this.updatePanelState();

        this.purchaseHelper.setAfterPurchase(this.purchaseCallback);

        this.purchaseHelper.setEnabled(!this.cameraPaused && !this.isBusy());
        this.setupBadLighting();

        if (isRecordingActive()) {
            captureCtrl.setRecordingUiVisible(true);
        }

    }

    private boolean singleCameraMode;

    /** The facing switch stays hidden on a single-camera device or in single camera mode (onResumeCamera hides it so). */
    public boolean shouldHideFacingButton() {
        return Camera.getNumberOfCameras() == 1 || this.isSingleCameraMode();
    }

    /** Whether the camera keeps to one facing; the facing switch is then hidden. */
    public boolean isSingleCameraMode() {
        return singleCameraMode;
    }

    public final boolean isEyeLinesTrialAvailable(boolean notInUsingFreeTrial) {
        return LiveSettingCtrl.getCurrent().getAlignMode() == YMKPrimitiveData.Payload2.NONE && isEyelinerFreeTrial() && !this.isRecordingActive() && (!PremiumFeatureFreeTrialUtils.isTrialLimited() || EyeLinerTrialHelper.getRemainingCount() == 0) && !notInUsingFreeTrial && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onFlashClick(View view) {
        this.logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.FLASH, getMode(), getTabCategory()));
        // The UI lock is taken without blocking. When it is held elsewhere, the click changes
        // nothing, though the event is still logged.
        if (this.flashSupported && LiveMakeupCtrl.compareAndSetCaptureLock(false, true)) {
            // Each click moves the shared cycle one step, so flash modes rotate and wrap back to
            // the first after the last.
            applyFlashMode(filterPresetForMode(categoryCycle.next()));
            applyFlashMode(currentCategoryEntry);
            LiveMakeupCtrl.setCaptureLock(false);
        }
    }

    public final void showPreviousImage(Pair result) {
        if (this.previousImageView != null) {
            // result.first holds whether a file was found, as returned by findPreviousImage. When it
            // is false the thumbnail is hidden but keeps its layout space.
            if ((Boolean) result.first) {
                this.previousImageView.setVisibility(View.VISIBLE);
                Glide.with(this.activity).asBitmap().load(Uri.fromFile((File) result.second))
                        .apply(new RequestOptions()
                        .placeholder(ResourceUtils.getDrawable(R.drawable.bg_saving_photo_button)))
                        .into(this.previousImageView);
                this.previousImageView.setOnClickListener(this.clickDelegate.wrap(new PreviousImageClickListener(this)));
            } else {
                this.previousImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
    public RateUsDialog pendingDialog;
    public PanelDisplayStatus panelDisplayStatus;
    public View previewOverlayView;
    public int previewRotation;
    public View cameraContainer;
    public View bottomBar2;
    public volatile boolean captureRequested;
    public volatile boolean zoomUpdating;
    public final AtomicBoolean isPermissionGranted = new AtomicBoolean(false);
    public final AtomicBoolean isResumed = new AtomicBoolean(false);

    public final void resetLiveCategory() {
        currentCategory = LiveCategoryCtrl.LiveCategory.NONE;
        openTabCategory(LiveCategoryCtrl.TabCategory.MAKEUP);
    }

    @Override
    public void onPauseCamera() {
        Log.d("CameraCtrl", "Start");
        observePreviewFrames();
        focusAreaView.loadBitmaps();
    }

    public final boolean canShowPremiumPrompt(boolean skipPrompt) {
        return shouldShowPeltaRelTrial() && !isPreviewEnabled() && !PremiumFeatureFreeTrialUtils.isInFreeTrial() && !skipPrompt
                && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    /** Opens the current category's panel; with none, the makeup tab's menu. */
    public final void onCategoryButtonClick(View view) {
        if (currentCategory == LiveCategoryCtrl.LiveCategory.NONE) {
            resetLiveCategory();
        } else {
            openPanel(currentCategory, null);
        }
    }

    public final Boolean shouldShowDefaultPromotion() {
        return shouldShowPromotion(false, false);
    }

    public void setSwitchIconTint(boolean enabled) {
        // The tint colour is fixed and the enabled argument is ignored, so every call gives the
        // same result.
        ColorStateList colorStateList = ColorStateList.valueOf(-6082224);
        cameraModeButton.setColorFilter(colorStateList);
    }

    public final void showCameraError(Exception exception) {
        dismissDialog();
        // A missing preview size gets its own message; every other failure is reported as no
        // camera available.
        int messageRes = exception instanceof NotFoundPreviewSizeException
                ? R.string.noVideoPreviewSizeAvailable
                : R.string.launcherNoCameraAvailable;
        // May be called from the worker thread in startCamera, so the dialog is posted to the UI
        // thread.
        activity.runOnUiThread(() -> showErrorDialog(messageRes));
    }

    @Override
    public void onStopCamera() {
        Log.d("CameraCtrl", "Stop");
        focusAreaView.recycleBitmaps();
    }

    public LibraryPickerActivity.QueryType getQueryType(boolean flag) {
        return VersionUtils.isVideoSupported() ? LibraryPickerActivity.QueryType.BOTH : LibraryPickerActivity.QueryType.PHOTO;
    }

    public final boolean canUseCloudExport(boolean skipPrompt) {
        // Only offered with no look applied, and during a free trial only once the free exports
        // are used up (count 0).
        return getCurrentLook() == YMKPrimitiveData.Payload2.NONE && shouldShowLipstickTrial() && !isPreviewEnabled()
                && (!PremiumFeatureFreeTrialUtils.isInFreeTrial() || LipstickTrialHelper.getRemainingFreeTrials() == 0) && !skipPrompt
                && !StoreProvider.CURRENT.isChina() && PackageUtils.isYmk();
    }

    public final void onMoreButtonClick(ViewGroupHelper viewGroupHelper, View view) {
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.MORE, getMode(), getTabCategory()));
        PreferenceHelper.markCameraMoreOptionButtonClicked();
        setBottomBarIntercepted(true);
        cameraMoreOptionButton.setSelected(true);
        // 4 is View.INVISIBLE, so the group keeps its layout space while it is hidden.
        viewGroupHelper.setVisibility(View.INVISIBLE);
        // The options open in the more-option dialog; closing it gives the bottom bar back.
        CameraMoreOptionDialog dialog = new CameraMoreOptionDialog(activity, R.layout.dialog_camera_more_option);
        dialog.setOptionListener(new CameraCtrlOptionListener(this));
        dialog.setOnDismissListener(d -> {
            setBottomBarIntercepted(false);
            cameraMoreOptionButton.setSelected(false);
            viewGroupHelper.setVisibility(View.VISIBLE);
        });
        dialog.show();
    }

    // The more-option dialog asks whether the launch hides its timer, reshape or eye controls, or
    // leaves the timer out: no launch of this app names one, so each control shows.
    public static boolean isTimerHiddenBySource(Intent intent) {
        return false;
    }

    public static boolean isReshapeHiddenBySource(Intent intent) {
        return false;
    }

    public static boolean isEyeHiddenBySource(Intent intent) {
        return false;
    }

    public static boolean isTimerUnavailable(Intent intent) {
        return false;
    }

    public final void runCaptureTask() {
        disposables.add(createCaptureTask(null).subscribe(this::onCaptureFinished, ErrorHandler.DEFAULT));
    }

    @Override
    public void onSkinSmoothIntensityChange(int intensity) {
        Log.d("CameraCtrl", "onSkinSmoothIntensityChange(): intensity = " + intensity);
        skinSmoothIntensity = intensity;
        // The beauty panel refresh runs on the scheduler given to P; the handle goes into
        // disposables so it is cleared with the host.
        Disposable disposable = Completable.fromRunnable(this::onBeautyPanelRefresh).subscribeOn(AndroidSchedulers.mainThread()).subscribe(() -> doNothing(), e -> onSkinSmoothIntensityError(e));
        disposables.add(disposable);
    }

    @Override
    public void onDestroyCamera() {
        ambientSampler.stop();
    }

    public View getContainerView() {
        return cameraContainer;
    }

    public final void onTimerButtonClick(View view) {
        // Cancels any running countdown and pending capture before switching mode, so a shot does
        // not fire under the old timer.
        countdownTimer.cancel();
        setBottomBarIntercepted(false);
        LiveMakeupCtrl.setCaptureLock(false);
        captureRequested = false;
        // Advance to the next timer mode, wrapping around
        int nextIndex = (TimerMode.indexOf(timerMode) + 1) % TimerMode.values().length;
        TimerMode mode = TimerMode.values()[nextIndex];
        setTimerMode(mode, mode != TimerMode.OFF);
    }

    public final void startCapture() {
        LiveBaseFragment panel = currentPanel;
        // The free export count is passed to the lipstick panel only while it is in LIP_STICK
        // mode, and before the capture runs.
        if (panel instanceof CameraLipstickPanel && panel.getBeautyMode() == BeautyMode.LIP_STICK) {
            ((CameraLipstickPanel) currentPanel).setFreeExportCount(LipstickTrialHelper.getRemainingFreeTrials());
        }
        scheduleOnActivity(() -> runCaptureTask());
    }

    public void updateCompareButtonState(boolean hasEffect, boolean keepCompare) {
        if (detailButton == null) {
            return;
        }
        // HAIR disables compare whenever there is no effect; EFFECTS always disables it; other
        // tabs keep compare active when keepCompare is set.
        switch (currentTab) {
            case HAIR:
                detailButton.setEnabled(hasEffect);
                if (!hasEffect) {
                    resetCompare();
                }
                break;
            case EFFECTS:
                detailButton.setEnabled(false);
                resetCompare();
                break;
            default:
                detailButton.setEnabled(hasEffect);
                if (!hasEffect && !keepCompare) {
                    resetCompare();
                }
                break;
        }
        // The pill button copies the detail button's enabled state so the two never disagree.
        View view = findViewById(R.id.EditViewComparePillTouchBtn);
        if (view != null) {
            View button = detailButton;
            if (button != null) {
                boolean enabled = button.isEnabled();
                view.setEnabled(enabled);
                view.setClickable(enabled);
            }
        }
    }

    public void setCompareVisible(boolean visible) {
        compareButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        adjustBottomMargin();
    }

    /** The compare button and its pill touch target, on or off together (off while a shot is taken). */
    public final void setCompareButtonsEnabled(boolean enabled) {
        if (compareButton != null) {
            compareButton.setEnabled(enabled);
        }
        View pill = findViewById(R.id.EditViewComparePillTouchBtn);
        if (pill != null) {
            pill.setEnabled(enabled);
            pill.setClickable(enabled);
        }
    }

    @Override
    public void selectCategory(LiveCategoryCtrl.LiveCategory liveCategory) {
        openPanel(liveCategory, null);
    }

    @Override
    @AnyThread
    public ListenableFuture<FunStickerTemplate> applyStickerTemplate(@NonNull FunStickerTemplate template) {
        return loadStickerTemplate(template);
    }

    public final ApplyEffectCtrl.Applier buildEffectController(BeautyMode beautyMode, IntensityState intensityState) {
        return getMakeupCtrl().getApplyCtrl().createEffect(beautyMode).setPayload(intensityState).build();
    }

    public final boolean isPremiumSource() {
        YMKPrimitiveData.Payload2 look = getCurrentLook();
        return look != YMKPrimitiveData.Payload2.NONE && (look.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_COLLECTION
                || look.getSourceType() == YMKPrimitiveData.SourceType.MAKEUP_PREMIUM || look.isPremium());
    }

    public final void showPendingDialog(DialogInterface dialogInterface) {
        Dialog dialog = pendingDialog;
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void onErrorDialogOk(DialogInterface dialogInterface, int which) {
        releaseCamera(false);
    }

    public void setCameraRestartPending(boolean pending) {
        this.cameraRestartPending = pending;
    }

    @MainThread
    public void showPeltaRelUnsupported(boolean show) {
        if (show) {
            ToastUtils.showToastResId(R.string.live_look_with_hair_dye_device_not_supported_message);
        }
    }

    @Override
    public void onHeightChanged(float height) {
        CameraCompareView view = compareView;
        if (view != null) {
            view.bottomOffset = height;
            // Only redrawn while visible; a hidden view picks up the stored offset the next time
            // it is shown.
            if (view.getVisibility() == View.VISIBLE) {
                updateCompareView();
            }
        }
    }

    @Override
    @MainThread
    public void onSessionReady(@NonNull FunStickerTemplate funStickerTemplate) {
        List<FunStickerTemplate.ActionHint> list = funStickerTemplate.getActionHints();
        // With no action hints there is nothing to prompt, so focus starts at once; the toast is
        // still built from the empty list.
        if (list.isEmpty()) {
            onAutoFocusStart();
        }
        showToast(buildActionHintText(list));
    }

    public final void updateCompareView() {
        View button = detailButton;
        if (button != null && compareView != null) {
            button.setActivated(true);
            View view = findViewById(R.id.EditViewComparePillTouchBtn);
            if (view != null) {
                view.setActivated(true);
            }
            compareView.setBottomY(anchorView.getY());
            compareView.show(cameraView.getHeight(), panelStatus == PanelDisplayStatus.OPEN);
        }
    }

    public boolean isFlashModeOff() {
        // Torch counts as off here because it does not fire with the shot; a camera without flash
        // is always treated as off.
        return !flashSupported || "off".equals(currentCategoryEntry.first) || "torch".equals(currentCategoryEntry.first);
    }

    public final void resetComparePill() {
        updateCompareButtonState(false, false);
    }

    public final void showErrorDialog(int messageRes) {
        activeDialog = new AlertDialog.ThemedBuilder(activity).setNoTitleStyle().setMessage(messageRes)
                .setPositiveButton(R.string.dialog_Ok, (dialogInterface, which) -> onErrorDialogOk(dialogInterface, which)).show();
    }

    public final void setPreferFlashMode(Pair<String, Integer> mode) {
        if (flashSupported) {
            try {
                PfCamera.Parameters parameters = camera.getParameters();
                // Some transitions need the flash set to off first; the wanted mode is applied
                // again after 100 ms on the main thread.
                if (isTorchChanged(parameters.getFlashMode(), mode.first)) {
                    // Turn the flash off first, then apply the wanted mode shortly after
                    parameters.setFlashMode("off");
                    camera.setParameters(parameters);
                    Globals.postDelayed(() -> setPreferFlashMode(mode), 100L);
                } else {
                    parameters.setFlashMode(mode.first);
                    camera.setParameters(parameters);
                }
            } catch (Exception e) {
                Log.e("CameraCtrl", "flashModeContainer::SetPreferFlashMode", e);
            }
        }
    }

    public void showStorageFullDialog() {
        if (!ConditionalGuards.activityCondition(activity).isSatisfied()) {
            return;
        }
        new AlertDialog.ThemedBuilder(activity).setNoTitleStyle()
                .setMessage(Globals.getInstance().getString(R.string.common_error_ran_out_of_storage))
                .setPositiveButton(R.string.dialog_Ok, null).create()
                .show();
    }

    @Override
    public void onProcessingTime(long time) {
        // Message 9 hands the timing to the handler's thread; the value is boxed as a Long in obj.
        handler.obtainMessage(9, Long.valueOf(time)).sendToTarget();
    }

    @Override
    public void onBarrierChanged(View view, BarrierView.OnBarrierTouchListener onBarrierTouchListener) {
        barrierView.clearBarriers();
        barrierView.addBarrierView(view);
        barrierView.setOnBarrierTouchListener(onBarrierTouchListener);
        barrierView.setVisibility(View.VISIBLE);
    }

    public void adjustBottomMargin() {
        View bar = bottomBar2;
        if (bar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bar.getLayoutParams();
            // The bar sits lower (243dp) only when the toggle button is not visible and no message
            // is showing; otherwise it uses 293dp.
            layoutParams.bottomMargin = cameraToggleButton.getVisibility() != View.VISIBLE && !isBottomHintShowing()
                    ? ResourceUtils.getDimensionPixels(R.dimen.t243dp)
                    : ResourceUtils.getDimensionPixels(R.dimen.t293dp);
            bottomBar2.setLayoutParams(layoutParams);
        }
    }

    @UiThread
    public final boolean maybeShowRatingDialog() {
        if (!StoreProvider.CURRENT.isChina() && !PackageUtils.isYmk4b() && PreferenceHelper.canShowCameraRateUs()) {
            // Each call counts one more qualifying event. Example: threshold 5 and stored counter
            // 4 gives 5, so the dialog shows and the counter goes back to 0.
            int counter = PreferenceHelper.getCameraRateUsCurrentSaveCount() + 1;
            if (counter >= PreferenceHelper.getCameraRateUsThreshold()) {
                // If the activity is gone at the threshold, the counter is left unchanged, so the
                // next call tries again.
                if (ConditionalGuards.isActivityAlive(activity)) {
                    // The rating card takes this turn; the shot's result dialog, held back by the
                    // caller, shows once the card closes.
                    YMKRatingCardEvent.Source source = YMKRatingCardEvent.Source.LIVECAM;
                    final SharePhotoDialog result = cameraHelper;
                    pendingDialog = new RateUsDialog(activity, true, source);
                    pendingDialog.setOnDismissListener(dialog -> result.show());
                    showPendingDialog(null);
                    new YMKRatingCardEvent(YMKRatingCardEvent.Operation.SHOW, 0, source).send();
                    PreferenceHelper.incrementCameraRateUsDisplayCount();
                    PreferenceHelper.setCameraRateUsCurrentSaveCount(0);
                    PreferenceHelper.incrementCameraRateUsCoefficient();
                    return true;
                }
            } else {
                PreferenceHelper.setCameraRateUsCurrentSaveCount(counter);
            }
        }
        return false;
    }

    public final void enableBottom() {
        setBottomBarIntercepted(false);
    }

    public final void applyFlashMode(LookPair<String, Integer> entry) {
        currentCategoryEntry = entry;
        String mode = currentCategoryEntry.first;
        Integer iconRes = currentCategoryEntry.second;
        // An entry with a null mode or icon is stored as current but not persisted or applied.
        if (mode != null && iconRes != null) {
            PreferenceHelper.setCameraFlashMode(mode);
            if (flashSupported) {
                flashButton.setImageResource(iconRes);
                Integer descriptionRes = FLASH_MODE_DESCRIPTIONS.get(mode);
                if (descriptionRes != null) {
                    flashButton.setContentDescription(PfCommon.getContext().getResources().getString(descriptionRes.intValue()));
                }
            }
            // The torch is lit only while the camera is not paused.
            setTorchState(!cameraPaused);
        }
    }

    public final void setPreviewFragmentVisible(boolean visible) {
        View view = getPreviewFragmentView();
        if (view != null) {
            if (visible) {
                view.setAlpha(1.0F);
                view.setTranslationY(0.0F);
            }
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            previewOverlayView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public Single<List<LiveCategoryCtrl.LiveCategory>> loadLiveCategories() {
        // Falls back to the default categories when loading the list fails.
        return categoryCtrl.loadCategories().andThen(Single.fromCallable(categoryCtrl::getLiveCategories));
    }

    /** LiveCategorySource's name of {@link #loadLiveCategories()}. */
    @Override
    public Single<List<LiveCategoryCtrl.LiveCategory>> getCategories() {
        return loadLiveCategories();
    }

    @Override
    public synchronized void stopCamera() {
        if (camera == null) {
            return;
        }
        processingTimeCollector.stop();
        ambientSampler.stop();
        focusHelper.disarmFocusRetry();
        Log.d("CameraCtrl", "stopCamera");
        cameraView.setRenderFrameRateListener(null);
        sendZoomMessage(-1.0F);
        cameraGestureHelper.setCamera(null);
        makeupCtrl.getLiveCtrl().clearSession();
        // stopPreview and release are guarded on their own, so a failure in one still lets the
        // camera detach and the field be cleared.
        try {
            camera.stopPreview();
        } catch (Exception e) {
            Log.e("CameraCtrl", "stopCamera", e);
        }
        getMakeupCtrl().getLiveCtrl().detachCamera();
        try {
            camera.release();
        } catch (Exception e) {
            Log.e("CameraCtrl", "stopCamera", e);
        }
        camera = null;
        zoomView.setCamera(null);
    }

    public LiveCategoryCtrl.LiveCategory getLiveCategory() {
        return currentCategory;
    }

    public final boolean isModeActive(BeautyMode beautyMode) {
        LiveBaseFragment panel = currentPanel;
        if (!(panel instanceof CameraBasePanel) && !(panel instanceof BasePagingPanel)) {
            return false;
        }
        if (beautyMode == BeautyMode.LIP_ART) {
            // LIP_ART also matches a panel in LIP_STICK mode.
            return panel.getBeautyMode() == BeautyMode.LIP_ART || currentPanel.getBeautyMode() == BeautyMode.LIP_STICK;
        }
        return panel.getBeautyMode() == beautyMode;
    }

    @AnyThread
    public ListenableFuture<FunStickerTemplate> loadStickerTemplate(@NonNull FunStickerTemplate template) {
        // Message 8 sends a debug string with the template guid and folder to the handler thread.
        handler.obtainMessage(8, template.getGuid() + " root folder : " + template.getFolderPath()).sendToTarget();
        // Set from the template on every load: true for any real template, false for EMPTY.
        zoomUpdating = template != FunStickerTemplate.EMPTY;
        return makeupCtrl.getLiveCtrl().loadTemplate(template);
    }

    @WorkerThread
    public synchronized void startCamera() {
        ThreadChecks.assertWorkerThread();
        // The resume's two flags (capturing, isFocusing: set by onResumeCamera, cleared by the pause; the surface is
        // recorded only while both hold) are the resumed and permission flags this check names.
        boolean ready = capturing.get() && isSurfaceAvailable.get() && isFocusing.get();
        PfCamera currentCamera = camera;
        // Opens only when no camera is held and the activity is resumed, the surface exists and
        // permission is granted; otherwise this call only re-enables the bottom bar.
        if (currentCamera == null && ready) {
            try {
                // autoModeActive selects the back camera and is saved as the preference before
                // opening.
                boolean useBackCamera = autoModeActive;
                PfCameraFactory.CameraFacing cameraFacing;
                if (useBackCamera) {
                    cameraFacing = PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
                } else {
                    cameraFacing = PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT;
                }
                PreferenceHelper.setCameraSettingCameraFacingBack(useBackCamera);
                setCameraFacing(cameraFacing);
                try {
                    camera = PfCameraFactory.a(cameraFacing, CameraViewBase.getCameraLibrary());
                } catch (Exception e) {
                    Log.e("CameraCtrl", "open Camera failed", e);
                    PfCamera failedCamera = camera;
                    if (failedCamera != null) {
                        try {
                            failedCamera.release();
                        } catch (Exception ignored) {}
                    }
                    camera = null;
                    // When none of these permission-manager packages is enabled and the maker is
                    // neither Xiaomi nor HUAWEI, the failure is treated as denied permission;
                    // otherwise a softer warning is shown, since those systems may block the
                    // camera themselves.
                    if (!PackageUtils.isPackageEnabled(Globals.getInstance(), "com.huawei.pmplus")
                            && !PackageUtils.isPackageEnabled(Globals.getInstance(), "com.lbe.security.miui")) {
                        String manufacturer = Build.MANUFACTURER;
                        if (!"Xiaomi".equalsIgnoreCase(manufacturer) && !"HUAWEI".equalsIgnoreCase(manufacturer)) {
                            Log.d("CameraCtrl", "Open Camera failed: Permission denied.");
                            handler.post(() -> showCameraPermissionError());
                            releaseCamera(false);
                            return;
                        }
                    }
                    Log.d("CameraCtrl",
                            "Open Camera failed: com.huawei.pmplus or com.lbe.security.miui package is installed.");
                    handler.post(() -> showCameraPermissionWarning());
                    releaseCamera(false);
                    return;
                }
                // Re-read from the opened camera id, because the facing that actually opened can
                // differ from the one asked for.
                autoModeActive = CameraUtils.getCameraFacing(cameraId, CameraViewBase.getCameraLibrary()) == PfCameraFactory.CameraFacing.CAMERA_FACING_BACK;
                this.captureRequested = false;
                isVideoMode = previewType.isEffectPreview();
                postPreviewSizeReady(setupPreviewSize());
                PfCamera.Parameters parameters = camera.getParameters();
                // flashSupported is assigned here and reused by the flash controls until the next
                // open.
                if (flashSupported = CameraUtils.isFlashSupported(autoModeActive, parameters)) {
                    // Move the cycle to the currently selected flash mode
                    while (!Objects.equals(categoryCycle.next().first, currentCategoryEntry.first)) {}
                    currentCategoryEntry = filterPresetForMode(currentCategoryEntry);
                    // Guarded so the UI update is skipped if the activity is gone by the time it
                    // runs.
                    handler.post(ConditionalGuards.guard(ConditionalGuards.activityCondition(this.activity), () -> applyCurrentPreset()));
                    parameters.setFlashMode(currentCategoryEntry.first);
                }
                updateDisplayOrientation();
                // Continuous picture focus is preferred; auto focus is the fallback, and otherwise
                // the default focus mode is left as it is.
                if (LiveDemoConfigHelper.getInstance().isContinuousFocusEnabled()) {
                    if (CameraUtils.isContinuousPictureFocusSupported(parameters)) {
                        parameters.setFocusMode("continuous-picture");
                        if (autoModeActive) {
                            camera.setAutoFocusCallback((start, movingCamera) -> setLiveMakeupEnabled(start, movingCamera));
                        }
                    } else if (CameraUtils.isAutoFocusSupported(parameters)) {
                        parameters.setFocusMode("auto");
                    }
                }
                // All parameter changes above take effect in this single call, before the preview
                // callback and attach.
                camera.setParameters(parameters);
                // The preview size comes from benchmarkResult, which setupPreviewSize is expected
                // to have filled in above.
                int width = benchmarkResult.size.getWidth();
                int height = benchmarkResult.size.getHeight();
                camera.setPreviewCallback(new CameraPreviewCallback(this, width, height));
                getMakeupCtrl().getLiveCtrl().attachCamera(camera, cameraId);
                setupCameraParameters(width, height);
                // The hardware capability report is only sent for the CAMERA_1 library.
                if (camera.getLibrary() == PfCameraFactory.CameraLibrary.CAMERA_1) {
                    PfCamera.Parameters cameraParameters = camera.getParameters();
                    sendHardwareCapability(!autoModeActive, cameraParameters);
                }
                ambientSampler.stats.setResolution(width, height).setFacing(autoModeActive);
                processingTimeCollector.statsBuilder.setResolution(width, height).setFacing(autoModeActive);
                handler.post(() -> initZoomSeekBar());
                // Report the camera capabilities once per facing
                if (!AppSettings.isPreviewSizeFrontSent() && !autoModeActive || !AppSettings.isPreviewSizeBackSent() && autoModeActive) {
                    logEvent(new CameraInfoEvent.Builder().library(camera.getLibrary()).backCamera(autoModeActive)
                            .previewSizes(camera.getParameters().getSupportedPreviewSizes()).build());
                    if (autoModeActive) {
                        AppSettings.setPreviewSizeBackSent(true);
                    } else {
                        AppSettings.setPreviewSizeFrontSent(true);
                    }
                }
            } catch (Exception e) {
                Log.e("CameraCtrl", "startCamera", e);
                PfCamera failedCamera = camera;
                if (failedCamera != null) {
                    failedCamera.release();
                    camera = null;
                }
                showCameraError(e);
            }
            return;
        }
        if (currentCamera != null) {
            this.activity.runOnUiThread(() -> enableBottom());
        }
    }
    public volatile int containerHeight;
    public View extraPanel;
    public TextView infoTextView;
    public boolean isWideAspect;
    public volatile boolean fitPreviewMode;

    public final void updateContainerMargins(int bottomMargin) {
        if (bottomMargin > 0) {
            setBottomMargin((ViewGroup) findViewById(R.id.makeupCamContainer), bottomMargin);
            setBottomMargin((ViewGroup) findViewById(R.id.presetActionsContainer), bottomMargin);
        }
    }

    /**
     * On devices where flash is skipped, the cycle is advanced until the entry is neither "auto"
     * nor "on". This loops forever if every entry in FLASH_MODES is one of those two, because the
     * cycle never ends.
     */
    public final LookPair<String, Integer> filterPresetForMode(LookPair<String, Integer> preset) {
        if (CameraUtils.shouldSkipFlash(autoModeActive)) {
            // Step past the "auto" and "on" entries
            while ("auto".equals(preset.first) || "on".equals(preset.first)) {
                preset = categoryCycle.next();
            }
        }
        return preset;
    }

    public final boolean isMakeupCategorySelected() {
        return getLiveCategory() != LiveCategoryCtrl.LiveCategory.NONE && getLiveCategory().getTabCategory() == LiveCategoryCtrl.TabCategory.MAKEUP;
    }

    public final void onShotClicked(View view) {
        Log.debug("CameraCtrl", "clickShotListener");
        // A shot is taken only when the tap did not instead open a panel and the focusing flag is
        // set.
        if (!tryShowPanel(false) && canTakeShot() && this.isFocusing.get()) {
            FutureUtils.addCallback(startTakeShotMode(), new ShotButtonCallback(this));
        }
    }

    public void scheduleOnActivity(@Nullable Runnable runnable) {
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).scheduleRunnable(runnable);
        }
    }

    @Override
    public void dismissHint() {
        // Removes any delayed dismiss that is pending, so the hint is dismissed exactly once,
        // right away on the main thread.
        handler.removeCallbacks(dismissRunnable);
        PfCommon.runOnMainThread(dismissRunnable);
    }

    public void updateCompareButtonMargin() {
        // The extra 35dp margin applies only in special retouch modes; otherwise the margin is the
        // base 217dp.
        int bcMargin = !RetouchHelper.isSpecialMode(getCurrentBeautyMode()) ? 0 : ResourceUtils.getDimensionPixels(R.dimen.t35dp);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) compareButton.getLayoutParams();
        layoutParams.bottomMargin = ResourceUtils.getDimensionPixels(R.dimen.t217dp) + bcMargin;
        compareButton.setLayoutParams(layoutParams);
    }

    public final boolean isLaunchedFromEvent() {
        return isTargetBcPost() || EventUnit.isEventIntent(activity.getIntent()) || EventUnit.shouldFinishOnReturn(activity.getIntent());
    }

    public final void hideTip() {
        cameraGestureHintContent.setVisibility(View.INVISIBLE);
        cameraGestureHintTextView.setText("");
    }

    public final void applyCurrentPreset() {
        applyFlashMode(currentCategoryEntry);
    }

    public final void setPanelDisplayStatus(PanelDisplayStatus panelStatus) {
        // Handle NONE
        if (panelStatus == PanelDisplayStatus.NONE) {
            this.panelStatus = PanelDisplayStatus.NONE;
            return;
        }

        // Handle OPEN / CLOSE
        boolean isOpen = (panelStatus == PanelDisplayStatus.OPEN);

        // Find content description resource ID
        final int contentDescID;
        if (isOpen) {
            contentDescID = R.string.content_desc_app_camera_hide_product_selector;
        } else {
            contentDescID = R.string.content_desc_app_camera_show_product_selector;
        }

        // If the status is unchanged there is no animation; only the button state, description and
        // preview visibility are synced. In live demo mode the preview is hidden.
        if (this.panelStatus == panelStatus) {
            // The panel is not changed
            cameraModeButton.setActivated(isOpen);
            cameraModeButton.setContentDescription(PfCommon.getContext().getString(contentDescID));
            setPreviewFragmentVisible(!LiveDemoConfigHelper.getInstance().isEnabled() && isOpen);
            return;
        }
        // The panel is changed

        cameraModeButton.setClickable(false);

        setPreviewFragmentVisible(true); // Make sure the preview view visible to see the animation
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                cameraPanelContainer.requestLayout();
                cameraModeButton.setClickable(true);
                cameraModeButton.setContentDescription(PfCommon.getContext().getString(contentDescID));
                updateLayoutState(CameraCtrl.this, isOpen);
            }
        };

        // Change the button icon
        cameraModeButton.setActivated(isOpen);
        // Animate the selected panel
        this.panelStatus = panelStatus;
        final int animatorResID = isOpen ? R.animator.panel_slide_fade_in_top : R.animator.panel_slide_fade_out_bottom;
        Animator animator = AnimatorInflater.loadAnimator(activity, animatorResID);
        animator.addListener(listener);
        View animatedView = getPreviewFragmentView();
        // If there is no fragment view to animate, the end callback runs at once so that the
        // button is re-enabled and the layout state is still updated.
        if (animatedView != null) {
            animator.setTarget(animatedView);
            DeviceCheck.instantAnimator(animator).start();
        } else {
            listener.onAnimationEnd(animator);
        }
    }

    public final void observePreviewFrames() {
        // distinct() drops repeated frame events, so smoothing parameters are applied once per
        // distinct item.
        Disposable subscription = getMakeupCtrl().getFrameEvents().distinct().subscribe(item -> applySmoothParams(item), ErrorHandler.DEFAULT);
        disposables.add(subscription);
    }

    @Override
    @MainThread
    public void refreshCategory() {
        categoryCtrl.runWhenReady(categoryCtrl::refresh);
    }

    public final ListenableFuture<Void> savePictureTaken(final LiveMakeupCtrl.CaptureResult captureResult) {
        // The image id is cleared first, so nothing reads a half-prepared state while the new
        // buffer is cached under id -7.
        StatusManager.getSharedInstance().setImageIdWithOwner(-1L, null);
        final SettableFuture<Void> imageFuture = SettableFuture.create();

        // The capture buffer is copied, so later changes to captureResult.captureData do not affect the
        // cached image.
        ImageBufferWrapper image = new ImageBufferWrapper();
        image.copyFrom(captureResult.captureData);

        List<FaceData> faces = captureResult.faces;

        Log.debug("PICTURE_TAKEN", "[CameraCtrl] - onImageSaved");
        ViewEngine.getInstance().putImageBuffer(-7L, image);

        Log.debug("PICTURE_TAKEN", "[CameraCtrl] captured image buffer: " + image);

        ViewEngine.getInstance().prepareExport(-7L, Exporter.ExportOptions.DEFAULT);

        sendDebugImage(image);

        // Ownership goes to SESSION_ID only after caching and export preparation for id -7 are
        // done. Edits are locked from this point.
        StatusManager.getSharedInstance().setImageIdWithOwner(-7L, SESSION_ID);
        StatusManager.getSharedInstance().setEditLocked(true);
        StatusManager.getSharedInstance().setDetectedFaces(faces);
        Log.debug("CameraCtrl", "setIntentFromCamera to true");

        final MakeupState makeupState = MakeupStateFactory.createMakeupState();

        ListenableFutureTask eventTask = ListenableFutureTask.create(() -> shouldLogEvent(makeupState));

        // Event logging runs on the shared AsyncTask pool. Its future is passed to the save
        // callback, which can then wait on it or combine with it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(eventTask);

        // The save callback is guarded by the activity condition, so it is skipped if the activity
        // is gone when face loading finishes. In that case imageFuture may never complete.
        FutureUtils.addCallback(loadFaceDataAsync(captureResult, makeupState), ConditionalGuards.guardActionCallback(ConditionalGuards.activityCondition(activity), new BackgroundTextureSaveCallback(this, eventTask, makeupState, captureResult, imageFuture)));
        return imageFuture;
    }

    public final void resetTip() {
        cameraGestureHintContent.setVisibility(View.INVISIBLE);
        cameraGestureHintTextView.setText("");
    }

    public void sendZoomMessage2(float v) {
        // Message 7 carries the zoom value as a boxed Float to the handler.
        handler.obtainMessage(7, Float.valueOf(v)).sendToTarget();
    }

    public final ListenableFuture<Void> startTakeShotMode() {
        Log.debug("CameraCtrl", "takeShotModeStart");

        // Failure checks come in order: a closed camera, then the compare view is reset, then
        // readiness or an in-progress shot. A call made while a shot is in progress fails with
        // CameraBusyException, because cameraPaused is already set.
        if (camera == null) {
            return Futures.immediateFailedFuture(new IllegalStateException("Camera is closed."));
        }

        if (compareView != null) {
            resetCompare();
        }

        if (!LiveMakeupCtrl.isReadyForCapture(false, true) || cameraPaused) {
            return Futures.immediateFailedFuture(new CameraBusyException());
        }

        applyFlashMode(currentCategoryEntry);
        // Set before the countdown or shot begins, which blocks re-entry until something clears
        // it.
        cameraPaused = true;
        setCompareButtonsEnabled(false);
        // A countdown while a timer mode is on (the flag setTimerMode sets); otherwise a shot now.
        if (isTimerEnabled) {
            return countdownTimer.startCountdown(PreferenceHelper.getCameraTimerValue());
        } else {
            return countdownTimer.shoot();
        }
    }

    public final void reloadWithFlag(boolean setOn) {
        // Effects load on the database scheduler and are applied on the makeup listening service.
        // The subscription is held so that it is disposed with the host.
        disposables.add(Single.fromCallable(() -> buildEffectFilter())
                .subscribeOn(DatabaseHelper.SCHEDULER)
                .observeOn(makeupCtrl.getListeningService())
                .flatMap(t -> applyBackgroundEffect(setOn, t))
                .subscribe(Functions.emptyConsumer(), ErrorHandler.DEFAULT));
    }

    public final void hideCenterHint() {
        cameraCenterHintContent.setVisibility(View.INVISIBLE);
        cameraCenterHintTextView.setText("");
    }

    public void setPreviewType(PreviewType mode) {
        Log.debug("CameraCtrl", "PreviewType=" + mode.name());
        // A request for video is ignored when preview is unsupported, and previewType stays
        // unchanged.
        if (mode.isVideo() && !CameraCapabilityHelper.isPreviewSupported()) {
            return;
        }
        final PreviewType prevType = previewType;
        previewType = mode;

        // Nothing to update when staying in video mode
        if (previewType.isVideo() && prevType.isVideo()) {
            return;
        }

        showMessage(Globals.getInstance().getResources().getString(previewType.hintResId));
        captureController.toggleCapture();
        cameraAccess.initCamera();
        onRecordModeChanged(previewType.isVideo());
    }

    /** The camera switched between photo and video; the base camera has nothing more to do. */
    public void onRecordModeChanged(boolean isVideo) {
    }

    // null if no animated view
    public final View getPreviewFragmentView() {
        FragmentManager fm = activity.getSupportFragmentManager();
        LiveBaseFragment fragment = (LiveBaseFragment) fm.findFragmentById(fragmentContainerId);
        return fragment != null ? fragment.getAnimatedView() : null;
    }

    public final void onAutoSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (!PerformanceHelper.isBothFeatureEnabled()) {
            // On devices that are not high end, the first time the switch is turned on clears
            // sCameraActive. Later toggles leave it unchanged.
            if (isChecked && !hasShownAutoHint) {
                sCameraActive = false;
                hasShownAutoHint = true;
            }
        }

        reloadWithFlag(isChecked);
    }

    public void reloadFilters(boolean isVideoMode) {
        // Reload happens when isVideoMode is false, or on package flag C builds. lastFrameId is reset to -1
        // so that the next frame is not treated as already seen.
        if (!isVideoMode || VersionUtils.isPackageFlagC()) {
            lastFrameId = -1L;
            disposables.add(Single.fromCallable(() -> findPreviousImage(isVideoMode)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> showPreviousImage(item), ErrorHandler.DEFAULT));
        }
    }

    @Override
    public void onSkuChanged(SkuUnit unit, int position) {}

    /**
     * LiveMakeupCtrl.FrameCallback: the engine is done with a frame's bytes. This camera takes its
     * frames with setPreviewCallback (no pooled callback buffers), so there is no buffer to give back.
     */
    @Override
    public void onFrameProcessed(byte[] data) {
    }

    /** LiveCamController's other name of {@link #onSkuChanged}. */
    @Override
    public void applySku(SkuUnit sku, int position) {
        onSkuChanged(sku, position);
    }

    @Override
    public boolean isMakeupPanelShown() {
        return panelStatus == PanelDisplayStatus.OPEN;
    }

    /** Whether the live makeup runs on the preview (LiveMakeupCtrl.setLiveMakeupEnabled). */
    @Override
    public boolean isLiveCamEnabled() {
        return LiveMakeupCtrl.isLiveMakeupEnabled();
    }

    /** The centre text of the preview (the same view showCenterHint writes). */
    @Override
    public void setTitle(String title) {
        cameraCenterHintTextView.setText(title);
    }

    /**
     * Whether the applied effect pack wants the composition grid (LiveLookEffectPanel: bit 4 of its
     * supported types hides it). This camera's layout has no grid view, so the wish is only kept.
     */
    @Override
    public void setGridVisible(boolean visible) {
        gridVisible = visible;
    }

    private boolean gridVisible = true;

    public final void applyEffects(Collection<ApplyEffectCtrl.Applier> appliers) {
        getMakeupCtrl().submit(new ApplyEffectCtrl.CompositeApplier(appliers));
    }

    /**
     * The overlay is read once into a local, so a concurrent change cannot make it null between
     * the check and the call.
     */
    public void releaseCamera(boolean startAdRequest) {
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).setAdCheckRequested(startAdRequest);
        }

        CameraEventListener listener = overlay;
        if (listener != null) {
            listener.onCameraEvent();
        }

        captureController.prepareRecorder();

        // Camera resources are released on an io thread, after the recorder has been prepared on
        // the calling thread.
        disposables.add(Completable.fromAction(() -> releaseCameraResources())
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
    }

    public boolean checkPermissions() {
        return PermissionRequest.hasAllPermissions(activity, getCameraAndAudioPermissions());
    }

    public final void clearActionHint() {
        TextView view = actionHintTextView;
        if (view != null) {
            view.setText("");
            actionHintContainer.startAnimation(ViewAnimationUtils.createFadeOut(200L));
        }
    }

    public final void updateAspectTheme(PfCamera.CameraSize size) {
        // Wide means an aspect ratio strictly between about 1.678 and 1.878, which takes in 16:9
        // (1.778) and excludes 4:3 (1.333). Height must be non zero, or the float division gives
        // infinity or NaN and the range test fails.
        this.isWideAspect = Range.open(1.6777778F, 1.8777778F).contains((float) size.getWidth() / size.getHeight());
        int panelColor = ResourceUtils.getColor3(R.color.camera_panel_background_half_transparent);
        int categoryColor = getPanelBackgroundColor();
        // Masking with ~0xffffff keeps only the alpha byte, so the surfaces get the transparency
        // of these colors with zero RGB.
        int panelAlpha = panelColor & ~0xffffff;
        int categoryAlpha = categoryColor & ~0xffffff;
        boolean wide = this.isWideAspect;
        LiveTheme.surface(findViewById(R.id.liveCameraCategoryContainer),
                wide ? panelAlpha : categoryAlpha);
        LiveTheme.surface(findViewById(R.id.cameraBottomBarContainer),
                !wide ? categoryAlpha : panelAlpha);
        View view = alphaView;
        if (view != null) {
            view.setAlpha(wide ? 0.8F : 1.0F);
        }
    }

    public final void setRowsActivated(boolean activated) {
        filterPanel.setActivated(activated);
        cameraResetEffectIcon.setActivated(activated);
        overlayView.setActivated(activated);
    }

    @Override
    public boolean isCameraRestartPending() {
        return cameraRestartPending;
    }

    @WorkerThread
    public final void applyEffectsToModes(boolean setEditState) {
        // Must be called off the main thread; the assertion enforces the @WorkerThread contract at
        // runtime.
        ThreadChecks.assertWorkerThread();

        Collection<ApplyEffectCtrl.Applier> appliers = new LinkedList<>();
        for (BeautyMode mode : ApplyEffectCtrl.faceModes) {
            // One applier is built per face mode. setEditState chooses the effect renderer over
            // the makeup renderer, and all of them are submitted as a single composite.
            appliers.add(buildEffectController(mode, setEditState ? createEffectRenderer(mode) : createMakeupRenderer(mode)));
        }

        applyEffects(appliers);
    }

    public final void showRedirectDialog() {
        // Guards against opening a second redirect page. The flag is set before opening and is
        // cleared in the dismiss handler.
        if (isDialogShowing) {
            return;
        }

        DialogInterface.OnDismissListener listener = (dialog) -> onDialogDismissed(dialog);

        isDialogShowing = true;
        CameraRedirectPageUnit.openCollagePage(activity, listener);
    }

    public final CompletableSource onPanelDataLoaded(PanelDataCenter.EffectFlagPair effectPair) {
        // The effect is submitted before the sticker template is loaded from the current settings.
        makeupCtrl.submit(effectPair.first);
        loadStickerTemplate(LiveSettingCtrl.getCurrent().getStickerTemplate());

        return Completable.complete();
    }

    public final void setRowsEnabled(boolean enabled) {
        filterPanel.setEnabled(enabled);
        cameraResetEffectIcon.setEnabled(enabled);
        overlayView.setEnabled(enabled);
    }

    public void updatePreviewLayout(int previewWidth, int previewHeight) {
        View parent = (ViewGroup) cameraArea.getParent();
        int width = parent.getWidth();
        int height = parent.getHeight();
        containerHeight = height;
        // Swaps so that previewWidth ends up as the longer side unless the display is rotated
        // sideways and the preview is already landscape. At rotation 0 a 1920x1080 preview becomes
        // width 1080, height 1920 after the swap is undone by the argument order below.
        if (displayRotation % 180 == 0 || previewWidth <= previewHeight) {
            int swap = previewHeight;
            previewHeight = previewWidth;
            previewWidth = swap;
        }
        Rect rect;
        if (fitPreviewMode) {
            rect = CameraViewBase.getCropRect(previewHeight, previewWidth, width, height, bottomBar.getHeight());
        } else {
            // Scales the preview's long side to the parent width. With previewWidth 1920,
            // previewHeight 1080 and a 1080 px wide parent, the scaled height is 1920 * 1080 /
            // 1080 = 1920.
            rect = CameraViewBase.getPreviewPadding(height, previewWidth * width / previewHeight, bottomBar.getHeight());
        }
        // Only full screen mode keeps the computed rect; other modes leave previewRect as it was.
        if (uiMode == UIMode.FULL_SCREEN) {
            previewRect = rect;
        }
        // A preview that starts below the top edge leaves a strip above it, so the panel gets the
        // opaque background; otherwise the translucent one, which depends on the theme mode.
        if (rect.top > 0) {
            setPanelBackgroundColor(ResourceUtils.getColor3(R.color.camera_panel_background));
        } else {
            int color = getPanelBackgroundColor();
            int otherColor = getPanelBackgroundColor();
            setPanelBackgroundColor(!isWideAspect ? otherColor : color);
        }
        if (fitPreviewMode) {
            applyFullPreviewLayout();
        }
        // When the parent is taller than 16:9 the leftover height goes to the bottom margins of
        // the makeup and preset containers. A 1080x2400 parent has 2400 - 1080 * ratio of extra
        // space; if the bottom bar is taller than that extra, the whole extra is used instead of
        // extra minus bar height.
        if (rect.bottom > 0) {
            float parentHeight = height;
            float parentWidth = width;
            AspectRatio ratio = AspectRatio.RATIO_16_TO_9;
            if (parentHeight / parentWidth > ratio.getRatio()) {
                float extra = parentHeight - parentWidth * ratio.getRatio();
                float extraAboveBar = extra - bottomBar.getHeight();
                updateContainerMargins((int) (!(extraAboveBar < 0.0F) ? extraAboveBar : extra));
            }
        }
        applyPreviewPadding(cameraArea, rect);
        // The listener removes itself on the first layout pass, so each call reports exactly one
        // layout to the tracker; requestLayout below makes sure that pass happens.
        this.cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this);
                CameraCtrl.getLayoutTracker(CameraCtrl.this).notifyLayout(this);
            }
        });
        this.cameraView.requestLayout();
    }

    @Override
    public void updatePromotion() {
        // Restricted and demo builds leave promotion visibility untouched. Transparent mode or
        // premium users get it hidden, and otherwise the decision is computed off the main thread.
        if (!SkuManager.isRestrictedBuild() && !LiveDemoConfigHelper.getInstance().isEnabled()) {
            if (!isTransparentMode() && !IAPInfo.getInstance().isPremium()) {
                disposables.add(Single.fromCallable(() -> shouldShowDefaultPromotion()).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::setPromotionVisible, ErrorHandler.DEFAULT));
            } else {
                setPromotionVisible(false);
            }
        }
    }

    /** Shows or hides the default look's promotion button. */
    public void setPromotionVisible(boolean visible) {
        if (defaultLookPromotionButton != null) {
            defaultLookPromotionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean canTakeShot() {
        return true;
    }

    public final void checkOriginalLooks() {
        // Looks are reapplied only when the align mode has a guid that is non empty and not the
        // default original looks, and the align mode is not EMPTY.
        boolean facialSet = !TextUtils.equals("default_original_looks", LiveSettingCtrl.getCurrent().getAlignMode().getGuid()) && !TextUtils.isEmpty(LiveSettingCtrl.getCurrent().getAlignMode().getGuid());
        boolean bodySet = LiveSettingCtrl.getCurrent().getAlignMode() != YMKPrimitiveData.Payload2.EMPTY;
        if (facialSet && bodySet) {
            disposables.add(FutureConverter.toSingle(BasePagingPanel.createApplyLookFuture(makeupCtrl.getApplyCtrl(), LiveSettingCtrl.getCurrent().getAlignMode(), false, !autoSwitch.isChecked(), buildLookInfo(), makeupCtrl.getExecutor()), CallingThread.ANY)
                            .flatMapCompletable(effectPair -> onPanelDataLoaded(effectPair))
                            .subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
        }
    }

    public void logShowEvent() {
        // The stay timer starts when the show event is logged.
        YMKLiveCamEvent.stayStartTime = System.nanoTime();
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SHOW, YMKLiveCamEvent.Mode.NONE, getTabCategory()).setVideoIconVisible(captureController.isModeButtonVisible()));
    }

    public void setShotButtonEnabled(boolean enabled) {
        compareButton.setEnabled(enabled);

        // Records that the shot was enabled while visible; the flag is never cleared here.
        if (compareButton.getVisibility() == View.VISIBLE && compareButton.isEnabled()) {
            hasEnabledShot = true;
        }
    }
    public View cameraHintContainer;
    public TintableImageView tintableIcon;
    public String extraParam;
    public boolean isExposureChange;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public boolean isTimerEnabled = PreferenceHelper.getCameraTimerValue() != 0;
    public boolean photoFlipOn = true;
    public int exposureLevel;
    public final CapturePanelCtrl capturePanelCtrl = new CapturePanelCtrl(this);
    public final CaptureHintCtrl captureHintCtrl = new CaptureHintCtrl(this);
    public final Runnable hintRunnable = null;
    public final Runnable timeoutRunnable = null;
    public final CameraTaskRunner modeCtrl;

    public void setCameraFacing(PfCameraFactory.CameraFacing facing) {
        // The camera id and descriptor come from the same camera library, and the display rotation
        // depends on the facing and sensor orientation.
        cameraId = CameraUtils.getCameraId(facing, CameraViewBase.getCameraLibrary());
        PfCamera.CameraInfo descriptor = CameraUtils.getCameraDescriptor(this.cameraId, CameraViewBase.getCameraLibrary());
        LiveMakeupCtrl.CameraInfo info = new LiveMakeupCtrl.CameraInfo(
                descriptor.getFacing() == PfCameraFactory.CameraFacing.CAMERA_FACING_FRONT,
                descriptor.getOrientation()
        );
        displayRotation = LiveMakeupCtrl.computeDisplayRotation(info, (WindowManager) PfCommon.getContext().getSystemService(
                Context.WINDOW_SERVICE
        ));
    }

    @Override
    public void showMessage(CharSequence msg) {
        showCenterHint(msg, ResourceUtils.getDimension(R.dimen.t40dp));
    }

    public final boolean handleCategoryIntent(Intent intent) {
        String category = intent.getStringExtra("category");
        // Keys with no match are not in INTENT_TABS, so the method returns false and nothing is
        // queued.
        LiveCategoryCtrl.TabCategory tabCategory = LiveCategoryCtrl.TabCategory.fromEventName(category);
        if (LiveCategoryCtrl.INTENT_TABS.contains(tabCategory)) {
            // Premium opens the looks tab
            LiveCategoryCtrl.TabCategory defaultCategory = tabCategory ==
                    LiveCategoryCtrl.TabCategory.PREMIUM ? LiveCategoryCtrl.TabCategory.LOOKS : tabCategory;
            final LiveCategoryCtrl.TabCategory finCategory = defaultCategory;
            final LiveCategoryCtrl.TabCategory finTabCategory = tabCategory;
            // The change is put off until the category controller is ready; true means only that
            // it was queued.
            categoryCtrl.runWhenReady(() ->
                    handleCategoryChange(finCategory, finTabCategory, intent));
            return true;
        }
        return false;
    }

    public final BackgroundConfig buildEffectFilter() {
        ApplyEffectCtrl.EffectConfig config = new ApplyEffectCtrl.EffectConfig.EffectConfigBuilder()
                .setPatternId("")
                .setSubtitle(appScheme)
                .setCode(actionHost)
                .setLabel(extraParam)
                .setBeautyMode(BeautyMode.BACKGROUND)
                .build();
        return (BackgroundConfig) PanelDataCenter.createEffectSetting(config, downloadListener, LiveSettingCtrl.getCurrent().getVersion());
    }

    // True when the flash leaves torch mode
    public final boolean isTorchChanged(String oldFlash, String newFlash) {
        return ("torch".equals(oldFlash) && !"torch".equals(newFlash));
    }

    public void setKeepScreenOn(boolean on) {
        if (on) {
            CameraUtility.prepare(this.activity);
        } else {
            CameraUtility.cleanup(this.activity);
        }
    }

    public void applyCameraParams() {
        this.cameraGestureHelper.setCamera(camera);
        this.cameraGestureHelper.setAutoMode(autoModeActive);
    }

    @Override
    public boolean isVideoMode() {
        return previewType.isVideo();
    }

    @WorkerThread
    public ListenableFuture<Void> takePicture() {
        Log.info("PICTURE_TAKEN", "[CameraCtrl] - capture with isPhotoFlipOn: " + photoFlipOn);
        PfCamera cam = this.camera;

        // A capture needs both the capture flag and a camera; otherwise the shutter is turned back
        // on from the handler and a cancelled future is returned, so callers must expect
        // cancellation as well as failure.
        if (captureAllowed && cam != null) {
            final SettableFuture<Void> future = SettableFuture.create();
            try {
                cam.setPictureCallback(new PfCamera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, PfCamera camera) {
                        // Each step can give null (decode, then rotate); either null fails the
                        // future with a message saying which step failed, and no frame is built.
                        try {
                            Bitmap photo = CameraUtils.ImageDecoder.decode(data, benchmarkResult);
                            if (photo == null) {
                                future.setException(new Throwable("#onPictureTaken, photo is null"));
                                return;
                            }

                            Bitmap target = CameraUtils.ImageDecoder.rotate(photo, benchmarkResult);
                            if (target == null) {
                                future.setException(new Throwable("#onPictureTaken, target is null"));
                                return;
                            }

                            // The frame is built from the rotated bitmap's own size but takes the
                            // benchmark preview width and height, so benchmarkResult and its
                            // previewSize must be set before a capture.
                            LiveMakeupCtrl.PreviewFrameData frame = CameraUtils.ImageDecoder.toFrame(CameraUtils.ImageDecoder.createBuffer(target.getWidth(), target.getHeight(), target), benchmarkResult.size.getWidth(), benchmarkResult.size.getHeight());

                            Log.info("CameraCtrl", "takePicture frame: " + frame);
                            // Reopening the camera after the shot is best effort: a failure is
                            // only logged, and the makeup step still runs on the frame.
                            try {
                                camera.open();
                            } catch (Exception e) {
                                Log.warn("CameraCtrl", e.getMessage());
                            }

                            // The outer future follows the makeup future, so it completes or fails
                            // when that work does, not when the picture arrives.
                            future.setFuture(CameraCtrl.this.processCapturedFrame(frame));

                        } catch (OutOfMemoryError error) {
                            Log.warn("CameraCtrl", error.getMessage());
                            future.setException(error);
                        }
                    }

                    @Override
                    public void onShutter() {
                        soundPlayer.play(2);
                    }
                });
            } catch (Throwable t) {
                Log.error("CameraCtrl", "capture()", t);
                future.setException(t);
            }
            return future;
        }

        handler.post(() -> enableShutter());
        return Futures.immediateCancelledFuture();
    }

    public final void handleDeepLink(@NotNull String deepLink) {
        Uri mDeepLink;
        try {
            mDeepLink = Uri.parse(deepLink);
        } catch (Throwable throwable) {
            Log.error("CameraCtrl", "Uri.parse error. deeplink:" + deepLink, throwable);
            return;
        }

        String scheme = mDeepLink.getScheme() != null ? mDeepLink.getScheme() : "";
        String host = mDeepLink.getHost();
        List<String> params = mDeepLink.getPathSegments();
        // Links are handled only if the scheme and host match the app's strings and there is at
        // least one path segment; anything else is dropped silently. A missing scheme counts as an
        // empty string, so it never matches.
        if (!TextUtils.equals(scheme, this.activity.getString(R.string.appscheme)) ||
                !TextUtils.equals(host, this.activity.getString(R.string.action)) ||
                CollectionUtils.isCollectionEmpty(params)) {
            return;
        }

        // The first path segment picks the action and the optional second segment is the type;
        // with no second segment the type is empty.
        if (TextUtils.equals(params.get(0), this.activity.getString(R.string.notice_promo))) {
            String type = "";
            if (params.size() > 1) {
                type = params.get(1);
            }

            // The aging type opens the edit library and skips all category handling.
            if (TextUtils.equals(type, this.activity.getString(R.string.aiAging))) {
                IntentLauncher.startEditViewLibrary(activity);
                return;
            }

            LiveCategoryCtrl.LiveCategory promoCategory = LiveCategoryCtrl.LiveCategory.fromFeatureType(type);

            // An unknown type falls back to the looks category.
            promoCategory = promoCategory == LiveCategoryCtrl.LiveCategory.NONE ?
                    LiveCategoryCtrl.LiveCategory.LOOKS :
                    promoCategory;
            BeautyMode promoMode = BeautyMode.valueOfDeepLinkType(type);

            String subCategoryGuid = mDeepLink.getQueryParameter("subType");
            // The pending flag is set before any panel is opened, so code that runs after the
            // switch can see that a deep link started it.
            this.deepLinkPending = true;
            Bundle bundle = new Bundle();
            // Looks, hair and effects switch tabs with arguments; every other category applies the
            // beauty mode straight away, adding a panel subtype only for face modes.
            if (promoCategory != LiveCategoryCtrl.LiveCategory.LOOKS &&
                    promoCategory != LiveCategoryCtrl.LiveCategory.HAIR &&
                    promoCategory != LiveCategoryCtrl.LiveCategory.EFFECTS) {
                if (RetouchHelper.getFaceModes().contains(promoMode)) {
                    bundle.putString("panel_subtype", promoMode.getDeepLinkType());
                }

                applyBeautyMode(promoMode, subCategoryGuid, bundle);
            } else {
                if (this.activity.getString(R.string.hair_dye_multicolor).equals(type)) {
                    bundle.putString("panel_subtype", this.activity.getString(R.string.hair_dye_multicolor));
                    bundle.putString("SkuType", BeautyMode.HAIR_DYE.getDeepLinkType());
                } else if (TextUtils.equals(type, "crown_tab")) {
                    String guid = mDeepLink.getQueryParameter("guid");
                    String lkGuid = mDeepLink.getQueryParameter("LkGuid");

                    // Crown tab links always set the premium category; the full link is attached
                    // only when a guid or LkGuid is present.
                    if (TextUtils.isEmpty(guid) && TextUtils.isEmpty(lkGuid)) {
                        // No guid or LkGuid: set up the intent with the category only
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "category", LiveCategoryCtrl.TabCategory.PREMIUM.getEventName());
                    } else {
                        // With guid or LkGuid: also attach the whole deep link to the intent
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "TRY_MAKEUP_COLLECTION", mDeepLink.toString());
                        IntentLauncher.putStringIfPresent(this.activity.getIntent(), "category", LiveCategoryCtrl.TabCategory.PREMIUM.getEventName());
                    }
                }

                // Tab arguments are stored before the switch so the tab can read them when it
                // opens.
                this.categoryCtrl.setTabArguments(promoCategory.getTabCategory(), bundle);
                this.switchTabCategory(promoCategory.getTabCategory(), bundle);
            }
        } else if (TextUtils.equals(params.get(0), this.activity.getString(R.string.aiAvatar))) {
            IntentLauncher.startMagicAvatarDefault(activity, MagicAvatarHelper.AiAvatarEntrySource.whats_new, MagicAvatarHelper.AvatarPageTypeNumber.menu);
        }
    }

    public final Single applyBackgroundEffect(boolean isTryOn, BackgroundConfig bgInfo) {
        ApplyEffectCtrl.EffectBuilder builder = makeupCtrl.getApplyCtrl()
                .createEffect(BeautyMode.BACKGROUND)
                .setPayload(bgInfo);

        // Try-on requests use the normal apply path; anything else is forced through.
        if (!isTryOn) {
            builder.force();
        }
        return FutureConverter.toSingle(makeupCtrl.submit(builder.build()), CallingThread.ANY);
    }

    public final void refreshIapState() {
        if (IAPPrefHelper.hasPurchaseSubscribed()) {
            PfCommon.runOnMainThread(() -> bindPanelEvents());
        }
    }

    public void setTimerMode(TimerMode mode, boolean needAnim) {
        this.timerMode = mode;
        ImageView icon = this.timerIcon;
        icon.setImageResource(mode.drawable);
        // Both branches set the same tint, so the icon color does not depend on the timer length.
        if (mode.seconds > 0) {
            icon.setColorFilter(-1020791);
        } else {
            icon.setColorFilter(-1020791);
        }
        PreferenceHelper.setCameraTimerValue(mode.seconds);
        if (needAnim) {
            showCountdownNumber(mode.seconds);
        }
        // The enabled flag follows the mode and not the seconds, so a mode other than OFF counts
        // as enabled even if its seconds value is zero.
        this.isTimerEnabled = mode != TimerMode.OFF;
        this.cameraGestureHelper.setTimerEnabled(this.isTimerEnabled);
    }

    @Override
    public final void onEffectStarted() {
        this.applyingEffectCount++;
    }

    @WorkerThread
    public final ListenableFuture<Void> processCapturedFrame(LiveMakeupCtrl.PreviewFrameData frame) {
        final SettableFuture<Void> future = SettableFuture.create();
        CameraFeatureFlags.FeatureFlagsBuilder flagsBuilder = new CameraFeatureFlags.FeatureFlagsBuilder();
        // The timer flag is always true here, whatever the timer setting.
        flagsBuilder.setAutoFocus(this.autoModeActive)
                .setPhotoFlip(this.photoFlipOn)
                .setTimerEnabled(true)
                .setFaceTracking(LiveSettingCtrl.getCurrent().isActive(BeautyMode.EYE_BROW));

        final boolean createSnapshot;
        final boolean vibrateTimer;
        // Launches from an event always use the grid and snapshot path; otherwise flash capture
        // swaps the snapshot for a vibration. Exactly one of the two runs in onImageReady.
        if (isLaunchedFromEvent()) {
            flagsBuilder.setGridEnabled(true);
            createSnapshot = true;
            vibrateTimer = false;
        } else {
            if (PreferenceHelper.isFlashCaptureEnabled()) {
                flagsBuilder.setFlashEnabled(true);
                vibrateTimer = true;
                createSnapshot = false;
            } else {
                flagsBuilder.setGridEnabled(true);
                createSnapshot = true;
                vibrateTimer = false;
            }
        }

        // Capture UI is prepared and locked before the capture starts, so controls cannot change
        // during it.
        capturePanelCtrl.prepareCapture();
        capturePanelCtrl.lockControls();
        captureHintCtrl.prepareCapture();
        getMakeupCtrl().getLiveCtrl().capture(flagsBuilder.build(), frame, new LiveMakeupCtrl.CaptureCallback() {
            @Override
            public void onImageReady() {
                Log.info("PICTURE_TAKEN", "[CameraCtrl] - onImageReady");

                if (vibrateTimer) {
                    CameraCtrl.getModeCtrl(CameraCtrl.this).vibrate();
                }
                if (createSnapshot) {
                    CameraCtrl.getModeCtrl(CameraCtrl.this).createSnapshot();
                }
            }

            @Override
            public void onResult(LiveMakeupCtrl.CaptureResult result) {
                // The returned future is set to null in onFinished, so it completes without an
                // error even when the look step fails.
                FutureUtils.addCallback(CameraCtrl.this.savePictureTaken(result), new TaskCallback<Void>() {
                    @Override
                    public void onComplete() {
                        future.set(null);
                    }

                    @Override
                    public void onSuccess(Void value) {
                    }
                });
            }
        });

        return future;
    }

    public void loadFeatureNotice() {
        // The activity must implement DisposableHost, or the cast throws; the null check only
        // covers a null activity. The subscription is tied to the host, and results are handled on
        // the main thread.
        DisposableHost disposableHost = (DisposableHost) this.activity;
        if (disposableHost == null) {
            return;
        }

        disposableHost.addDisposable(FeatureNoticeHelper.loadNotice(FeatureNoticeMode.LIVE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        notice -> handlePopupPromoteNoticeDialog2(disposableHost, notice),
                        e -> onPopupPromoteNoticeError(e)
                ));
    }

    public final void applyPreviewSettings() {
        CLMakeupLiveFilter liveFilter = getMakeupCtrl().getLiveCtrl().getFilter();
        if (LiveDemoConfigHelper.getInstance().isEnabled()) {
            liveFilter.setDemoConfig(LiveDemoConfigHelper.getInstance().getFilterConfig());
        }

        if (!getMakeupCtrl().getLiveCtrl().logPreviewInfo()) {
            Log.info("CameraCtrl", "Log camera preview information failed");
        }

        getMakeupCtrl().getLiveCtrl().setSurfaceDepth(PreferenceHelper.getSurfaceDepth());
        getMakeupCtrl().getLiveCtrl().setPreviewOptionEnabled(PreferenceHelper.isPreviewOptionEnabled());
        getMakeupCtrl().getLiveCtrl().setAutoCaptureEnabled(isAutoCaptureEnabled);
    }

    public final void setTorchState(boolean active) {
        this.compareActive = active;
        Globals.runOnUiThread(() -> setDetailSelected(active));
    }

    /** The frame report is the bad-lighting report: its setup. */
    public final void initFrameListener() {
        setupBadLighting();
    }

    public final void setupBadLighting() {
        Log.info("CameraCtrl", "setupBadLighting, not enabled");
    }

    public void updatePanelState() {
        // The seek bar is shown only when the tab and category are both allowed and the panel is
        // open; every other case hides it.
        if (allowedTabs.contains(currentTab) &&
                allowedCategories.contains(currentCategory) &&
                panelStatus == PanelDisplayStatus.OPEN) {
            showSeekBar();
        } else {
            hideSeekBarUnit();
        }
    }

    @Override
    public void setTabPosition(int tabPosition) {
        this.pageIndicator.setIndex(tabPosition);
    }

    @WorkerThread
    public void switchCamera() {
        ThreadChecks.assertWorkerThread();
        Log.info("CameraCtrl", "changeCameraFacing");
        // The panel reset is posted to the UI thread, so it may run after the camera is released
        // below.
        this.activity.runOnUiThread(() -> resetPanelState());
        // Only the device closes (as the clrtc CameraCtrl's facing change does); the screen stays.
        this.stopCamera();
        // The preview is reset only if a live controller exists.
        if (this.getMakeupCtrl().getLiveCtrl() != null) {
            this.getMakeupCtrl().getLiveCtrl().resetPreview();
        }

        Globals.post(() -> toggleFlip());
    }

    public final boolean hasOtherActiveModes() {
        // True if any active mode is outside BEAUTY_MODES_WITH_LIVE_EFFECT
        return !Collections2.filter(LiveSettingCtrl.getCurrent().getActiveModes(), Predicates.not(Predicates.in(BEAUTY_MODES_WITH_LIVE_EFFECT))).isEmpty();
    }

    public final void enableShutter() {
        setShotButtonEnabled(true);
    }

    public final void scheduleSetup() {
        handler.post(ConditionalGuards.guardRunnable(
                ConditionalGuards.activityCondition(activity),
                () -> showTimeoutDialog()
        ));
    }

    public final void setupCameraParameters(final int width, final int height) {
        handler.post(new Runnable() {
            // Completes on whichever comes first, a 5 second timer or an event on the event
            // subject, so setup never waits longer than that.
            public final ObservableSource<Object> createTimeout() {
                return Observable.merge(
                        Observable.timer(
                                5L,
                                TimeUnit.SECONDS
                        ),
                        CameraCtrl.getEventSubject(CameraCtrl.this)
                );
            }

            public final void resetWindows() {
                // The capture-allowed flag is set and then cleared; the order matters because the last
                // call leaves it cleared until finishSetup sets it again.
                CameraCtrl.accessSetCaptureAllowed(CameraCtrl.this, true);
                CameraCtrl.accessSetCaptureAllowed(CameraCtrl.this, false);
            }

            public final void subscribeTimeout() {
                CameraCtrl ctrl = CameraCtrl.this;
                // Only the first combined value is taken; finishSetup runs in doFinally whether
                // the stream completes, fails or is disposed.
                CameraCtrl.setLoadingSubscription(ctrl, Observable.combineLatest(
                        ctrl.eventSubject,
                        createTimeout(),
                        (value, ignored) -> value)
                        .take(1L)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> finishSetup())
                        .subscribe(
                                Consumers.ignore(),
                                ErrorHandler.DEFAULT
                        ));
            }

            public final void finishSetup() {
                CameraCtrl.accessSetCaptureAllowed(CameraCtrl.this, true);
                effectSession.close();
                // The open panel is told it is ready only when busy and no exclusive mode is
                // active.
                if (isBusy && !ExclusiveModeUnit.isActive()) {
                    LiveBaseFragment panel = currentPanel;
                    if (panel instanceof CameraBasePanel) {
                        ((CameraBasePanel) panel).onReadyNotify();
                    }
                }
            }

            @Override
            public void run() {
                // Any exception during setup is only logged, so a failure part way through leaves
                // the later steps undone, including the timeout subscription.
                try {
                    updatePreviewLayout(width, height);
                    applyCameraParams();
                    CameraCtrl.getZoomView(CameraCtrl.this).setPfCamera(camera);
                    if (LiveDemoConfigHelper.getInstance().isEnabled()) {
                        CameraCtrl.getZoomView(CameraCtrl.this).setZoomLevel(LiveDemoConfigHelper.getInstance().getZoomLevel());
                    }

                    CameraCtrl.refreshPanel(CameraCtrl.this);
                    setShotButtonEnabled(true);
                    // The bottom panel is hidden as INVISIBLE rather than GONE, so it keeps its
                    // layout space.
                    if (CameraCtrl.this.isReady() && !ExclusiveModeUnit.isActive()) {
                        ConditionalGuards.resultIfActive(CameraCtrl.this.resizeListener, ViewGroupHelper.of(bottomPanel)).setVisibility(View.VISIBLE);
                    } else {
                        ConditionalGuards.resultIfActive(CameraCtrl.this.resizeListener, ViewGroupHelper.of(bottomPanel)).setVisibility(View.INVISIBLE);
                    }

                    subscribeTimeout();

                    resetWindows();
                    CameraCtrl.getModeCtrl(CameraCtrl.this).onCameraReady();
                } catch (Exception e) {
                    Log.error("CameraCtrl", "setupCameraParameters", e);
                }
            }
        });
    }

    /**
     * The level goes to the exposure controller first; the field is updated only if that call does
     * not throw.
     */
    public final void setExposure(int currentTouchLevel) {
        getMakeupCtrl().getLiveCtrl().getExposureCtrl().setLevel(currentTouchLevel);
        this.exposureLevel = currentTouchLevel;
    }

    @Override
    public boolean isReady() {
        return this.cameraReady;
    }

    @Override
    public boolean isCameraReady() {
        return isReady();
    }

    public void requestCameraSwitch() {
        logEvent(new YMKLiveCamEvent(YMKLiveCamEvent.Operation.CHANGE_CAMERA, getMode(), getTabCategory()));
        // The preview is turned off only when a switch is allowed; the mode controller then
        // carries out the switch.
        if (LiveMakeupCtrl.canSwitchCamera(false, true)) {
            setShotButtonEnabled(false);
            modeCtrl.onSwitchCamera();
        }
    }

    public final boolean hasAnyActiveMode() {
        return !LiveSettingCtrl.getCurrent().getActiveModes().isEmpty();
    }

    /** The selected look changed: the compare button follows whether any effect is on now. */
    public void updateLookButtons() {
        updateCompareButtonState(hasAnyActiveMode(), false);
    }

    public final void resetPanelState() {
        setCameraAlpha(false);
    }
    public ImageView demoOverlay;
    public ImageView logoImageView;
    public View photoPickBottomLayout;
    public TextView targetTitleView;
    public volatile boolean captureOccurred;
    public final CustomToast.Listener toastListener = null;
    public final PreviewEffectCtrl previewEffectCtrl;

    public final void bindPanelEvents() {
        IAPWebStoreHelper.refreshStatus();
        final LiveBaseFragment panel = currentPanel;
        if (panel != null) {
            if (panel instanceof LookEffectPanel) {
                disposables.add(((LookEffectPanel) panel).refreshLooks().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
            }
            else if (panel instanceof BasePagingPanel) {
                disposables.add(((BasePagingPanel) panel).refreshItems().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
            }
        }
    }

    public boolean runWhenReady(final Runnable pendingAction) {
        if (shouldShowPromotion(false, true)) {
            if (currentPanel instanceof CameraLipstickPanel && currentPanel.getBeautyMode() == BeautyMode.LIP_STICK) {
                final CameraLipstickPanel panel = (CameraLipstickPanel) currentPanel;
                panel.setFreeExportCount(LipstickTrialHelper.getRemainingFreeTrials());
            }
            scheduleOnActivity(new Runnable() {
                @Override
                public void run() {
                    runInBackground(pendingAction);
                }
            });
            setKeepScreenOn(true);
            return true;
        }
        else {
            scheduleOnActivity(null);
            setKeepScreenOn(false);
            return false;
        }
    }

    public final void setCategoryListener() {
        categoryCtrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onLiveCategorySelected(LiveCategoryCtrl.LiveCategory category) {
                selectCategory(CameraCtrl.this, category, null);
            }

            @Override
            public void onCategoryCleared() {
                resetViews(CameraCtrl.this);
            }

            @Override
            public void onTabCategorySelected(LiveCategoryCtrl.TabCategory tab) {
                openTab(CameraCtrl.this, tab, null);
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
            setPanelVisible(this, false);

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
     * the range, and the container height the preview was last laid out for (updatePreviewLayout
     * keeps it) is within 2% of the parent container height. Before any layout (0) the difference
     * counts as 1.0, so the result is false. Example: a layout for 1000 and a container of 1015
     * give 0.015, which passes; a container of 1030 gives 0.03, which fails.
     */
    public boolean isPreviewAspectMatch(Range<Float> aspecRatioRange, int width, int height) {
        ViewGroup parent = (ViewGroup) cameraArea.getParent();
        int containerHeight = parent.getHeight();
        // Rotations of 0 and 180 count as portrait, 90 and 270 as landscape, so the ratio is taken
        // the other way round.
        boolean isPortrait = displayRotation % 180 == 0;

        int laidOutHeight = this.containerHeight;
        float diffRatio = laidOutHeight != 0 ? Math.abs((float) (laidOutHeight - containerHeight) / laidOutHeight) : 1.0F;
        return (isPortrait ? aspecRatioRange.contains((float) height / (float) width) : aspecRatioRange.contains((float) width / (float) height)) && diffRatio <= 0.02F;
    }

    public final void hideSeekBarUnit() {
        View unit1 = findViewById(R.id.seek_bar_unit_1);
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
        // Shutter effect and grid go together. With the GPS setting off and auto-save on, flash is
        // requested instead and the shutter effect in onImageReady is skipped.
        boolean apply = true;
        featureFlagsBuilder.setAutoFocus(autoModeActive).setPhotoFlip(photoFlipOn).setTimerEnabled(true).setFaceTracking(LiveSettingCtrl.getInstance().isActive(BeautyMode.EYE_BROW));
        if (getUsingLook(this)) {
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
        faceDetector.stop();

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
                    FutureUtils.addCallback(getLookFuture(CameraCtrl.this, afterImageSaved), new futures.ActionFutureCallback<Void>() {
                        @Override
                        public void onComplete() {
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
            result.setException(e);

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
        compareView = findViewById(R.id.compareView);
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

    /** A video recording is running (the recorder's status is active). */
    public final boolean isRecordingActive() {
        return captureCtrl.getStatus().isActive();
    }

    @Override
    public final boolean isVideoPreviewActive() {
        // Video preview counts as active only when the preview type is video and the recorder
        // reports ready.
        return previewType.isVideo() && captureController.isRecording();
    }

    /**
     * Repeats every second on the AndroidSchedulers.mainThread() scheduler. Any earlier timer is disposed first so
     * that two never run together.
     */
    public void scheduleTimedUpdate() {
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }

        timerDisposable = Observable.timer(1000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(l -> updateDetailButtonEnabled(l), ErrorHandler.DEFAULT);
    }

    public void resetCategories() {
        categoryCtrl.reset();
    }

    public final void updateDetailButtonEnabled(Long timestamp) {
        if (detailButton != null) {
            boolean enabled = DetailDialog.isMakeupActive(MakeupStateFactory.createMakeupState());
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
            exportCurrentFrame();
        }
        else if (EventUnit.isSaveEvent(activity.getIntent())) {
            // The event save runs on the analytics background scheduler, and its outcome is
            // delivered on the AndroidSchedulers.mainThread() scheduler.
            Single.fromCallable(() -> logLiveCamAutoSave(makeupState, isAutoTest))
                    .subscribeOn(CLFlurryAgentHelper.BACKGROUND_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(com.pf.common.rx.RxObservers.fromConsumer(success -> onCameraStateChanged(success)));
        }
        else if (EventUnit.isEditEvent(activity.getIntent())) {
            launchEditView(afterImageSaved, makeupState);
        } else if (PreferenceHelper.isAutoSavePhoto()) {
            // Loading is shown and the saving flag set before the background save, so a new
            // capture waits until saveCapturedImage runs.
            showLoading(false);
            LiveMakeupCtrl.setSavingImage(true);
            Single.fromCallable(() -> logLiveCamAutoSaveEvent(makeupState, isAutoTest))
                    .subscribeOn(CLFlurryAgentHelper.BACKGROUND_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(com.pf.common.rx.RxObservers.fromConsumer(isFromEvent -> saveCapturedImage(afterImageSaved, isFromEvent)));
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
                locationPromotion = new LocationPromotion();
                // Both branches configure the dialog the same way; only the builder class depends
                // on the A/B group.
                if (!AbTestManager.isGroupB()) {
                    cameraHelper = new SharePhotoDialog.Builder(activity, resultBm, origBm)
                            .setShareSource(ShareActionProvider.ShareLookInfo.ShareSource.MAKEUP_CAM)
                            .setSaveCallback(new SharePhotoDialog.SaveCallback() {
                                @Override
                                public void onSuccess2() {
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
                                    CameraCtrl.this.makeupCtrl.getCameraView().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            throw ExceptionUtils.wrap(new InterruptedException());
                                        }
                                    });
                                }
                            })
                            .setOriginalLooks(shouldFlattenEffect(makeupState))
                            .setImageToVideo(isDeviceCapable())
                            .setSwapSettings(shouldSwapSettings())
                            .setTemplateId(makeupState.getLookGuid())
                            .setTemplateName(!"default_original_looks".equalsIgnoreCase(makeupState.getLookGuid()) && makeupState.isLookApplied() ? makeupState.getLookGuid() : "")
                            .build();
                } else {
                    cameraHelper = new SharePhotoDialog.Builder(activity, resultBm, origBm)
                            .setShareSource(ShareActionProvider.ShareLookInfo.ShareSource.MAKEUP_CAM)
                            .setSaveCallback(new SharePhotoDialog.SaveCallback() {
                                @Override
                                public void onSuccess2() {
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
                                    CameraCtrl.this.makeupCtrl.getCameraView().queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            throw ExceptionUtils.wrap(new InterruptedException());
                                        }
                                    });
                                }
                            })
                            .setOriginalLooks(shouldFlattenEffect(makeupState))
                            .setImageToVideo(isDeviceCapable())
                            .setSwapSettings(shouldSwapSettings())
                            .setTemplateId(makeupState.getLookGuid())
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

                // The share dialog is held back until the rating dialog closes when that dialog
                // takes this turn. The source is set either way.
                if (!maybeShowRatingDialog()) {
                    cameraHelper.show();
                }
                YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.LIVE_CAM);
            }
        }
        return false;
    }

    public void initDetailButton() {
        this.detailButton = (ImageView) this.findViewById(R.id.camera_detail_button);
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

    @Override
    public MakeupCameraCtrl getCameraController() {
        return makeupCtrl;
    }

    @Override
    public boolean isBusy() {
        return isBusy;
    }

    public void logEvent(FlurryBaseEvent event) {
        event.send();
    }

    /** Logs the operation with the camera's mode and the given tab. */
    public final void logCategoryEvent(YMKLiveCamEvent.Operation operation, LiveCategoryCtrl.TabCategory tab) {
        logEvent(new YMKLiveCamEvent(operation, getMode(), tab));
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
            host.add(iap.fetchSubscriptionInfoAsync(false).doFinally(iap::syncPurchases).subscribe(() -> logSubscriptionSuccess(), exp -> logSubscriptionError(exp)));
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
            disposables.add(((LookEffectPanel) panel).refreshLooks().subscribe(Functions.EMPTY_ACTION, ErrorHandler.DEFAULT));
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

    public void updatePreviewInfo(IAPStruct.PayloadPreviewInfo info) {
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
        pageIndicator.setSpacing((int) (size * 2.25F), 0);
        Drawable normal = Globals.getInstance().getResources().getDrawable(R.drawable.shape_indicator_dot_n);
        Drawable selected = Globals.getInstance().getResources().getDrawable(R.drawable.shape_indicator_dot_p);
        pageIndicator.setNormalDrawable(normal, size, size, 0);
        pageIndicator.setSelectedDrawable(selected, size, size, 0);
    }

    public final void dismissDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public final void registerCameraButtonReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CAMERA_BUTTON);
        cameraButtonReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Other actions are ignored, even though the filter admits only this one.
                if (!Intent.ACTION_CAMERA_BUTTON.equals(intent.getAction())) {
                    return;
                }
                // When the button press opens a panel, the press does not also take a shot.
                if (tryShowPanel(false)) {
                    return;
                }
                if (CameraCtrl.this.canTakeShot()) {
                    CameraCtrl.this.startTakeShotMode();
                }
            }
        };
        // From API 33 the platform call accepts the not-exported flag; older versions go through
        // ContextCompat. Either way, other apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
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
        AlertDialog.Builder builder = new AlertDialog.ThemedBuilder(activity).setNoTitleStyle().setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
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
    public ImageView compareButtonImg;
    public int panelPosition = 0;
    public int cameraModeId;
    public final Runnable scanFile = null;
    public final PublishSubject<Object> signalSubject = null;
    public final View anchor;

    /**
     * Must run on a worker thread; it throws otherwise. Panel reset is posted to the UI thread, so
     * it may run before, during or after the camera restart.
     */
    @WorkerThread
    public void reopenCamera() {
        Threads.throwIfNotOnWorkerThread();
        Log.debug("CameraCtrl", "reopenCamera");
        activity.runOnUiThread(this::resetPanels);
        stopCamera();
        // The camera object is reset only when one exists; startCamera is still called either way.
        if (makeupCtrl.getLiveCtrl() != null) {
            makeupCtrl.getLiveCtrl().reset();
        }
        startCamera();
    }

    public final void configureFilterChain() {
        CLMakeupLiveFilter filter = makeupCtrl.getLiveCtrl().getFilter();
        VideoFrameFilter frameFilter = FilterUtils.prepare(getPreviewOverlay());
        makeupCtrl.getLiveCtrl().setProcessCallback(new LiveMakeupCtrl.ProcessCallback(makeupCtrl.getLiveCtrl().getSyncObject()) {
            @Override
            public void onProcess() {
                // Regions are copied into the frame filter under the camera's sync object so they
                // are not read while another thread updates them.
                synchronized (lock) {
                    frameFilter.setRegions(regions, regionCount);
                }
            }
        });

        // Order matters: the beauty filter (when present) runs first, then the frame filter, then
        // the capture filter when preview capture is supported.
        List<ToggleShaderFilter> filters = new ArrayList<>();

        if (makeupCtrl.getLiveCtrl().hasBeautyFilter()) {
            filters.add(makeupCtrl.getLiveCtrl().getBeautyFilter());
        }

        filters.add(frameFilter);
        if (CameraCapabilityHelper.isPreviewSupported()) {
            filters.add(captureController.getFilter());
            captureController.toggleCapture();
        }
        filter.setFilters(filters);

        // The post filter is attached only alongside the beauty filter, using the same
        // hasBeautyFilter check as above.
        if (makeupCtrl.getLiveCtrl().hasBeautyFilter()) {
            filter.setPostFilters(Collections.<ToggleShaderFilter>singletonList(makeupCtrl.getLiveCtrl().getPostFilter()));
        }

        // Wraps the makeup filter so an output size with either side zero or negative marks the
        // output invalid; a 1280x720 output is valid, 0x720 is not.
        GPUImageFilterGroup sizeListener = new GPUImageFilterGroup() {
            @Override
            public void onOutputSizeChanged(int width, int height) {
                Log.debug("CameraCtrl", "onOutputSizeChanged width " + width + " height " + height);
                super.onOutputSizeChanged(width, height);
                CameraCtrl.setOutputSizeValid(CameraCtrl.this, width > 0 && height > 0);
            }
        };
        sizeListener.addFilter(filter);
        // Test setting: 2 mirrors for portrait, 3 for landscape
        int flipMode = TestConfigHelper.getInstance().getCameraMirror();
        switch (flipMode) {
            case 2:
                CLMakeupLiveLeftRightFlipFilter flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_PORTRAIT_ORIENTATION);
                sizeListener.addFilter(flipFilter);
                break;
            case 3:
                flipFilter = new CLMakeupLiveLeftRightFlipFilter();
                flipFilter.setFlipMode(CLMakeupLiveLeftRightFlipFilter.FLIP_MODE.FOR_LANDSCAPE_ORIENTATION);
                sizeListener.addFilter(flipFilter);
                break;
        }

        cameraView.setFilter(sizeListener);
    }

    public final void applyVisibilityState(boolean visible, boolean animated) {
        setRowsEnabled(visible);
        setRowsActivated(visible);
        updateCompareButtonState(visible, animated);
    }

    @Override
    public void setHasEditChanges(boolean hasEditChanges) {
        this.hasEditChanges = hasEditChanges;
        this.refreshPanelState();
        this.refreshMakeupEnabled();
        this.scheduleTimedUpdate();
    }

    public final LookApplyHelper.LookInfo buildLookInfo() {
        PelneVelUnit.CategoryMetadata category = getLookUnit();
        return LookApplyHelper.LookInfo.builder()
                .setCategory(category != null ? category.getCategory() : null)
                .build();
    }

    public void initCountdownTimer() {
        boolean aiMode = isAiHairstyleMode(activity.getIntent());
        countdownTimer = new ShotAndCountdownTimer(this, aiMode);

        flingListener = direction -> {
            onFling(direction);
        };
    }

    public final void setCurrentPanel(LiveBaseFragment panel) {
        // The panel is switched only while the activity is valid and the panel actually changes;
        // the change callback is posted to run only while resumed.
        if (ConditionalGuards.activityCondition(activity).isValid() && currentPanel != panel) {
            currentPanel = panel;
            YMKTryoutEvent.setUserSelection(false, false);
            Runnable runnable = () -> scheduleAddPanelFragment(panel);
            disposables.postIfResumed(runnable);
        }
    }

    public final void hideOverlayView() {
        overlayView.setVisibility(View.INVISIBLE);
    }

    public void refreshPanelState() {
        // Rows and the compare button are shown while capturing or whenever the camera mode id is
        // not 70.
        applyVisibilityState(isCapturing() || cameraModeId != 70, false);
    }

    @Override
    public void setDemoThumbnail(String path) {
        try {
            // The path carries a 9-character prefix before the asset name
            try (InputStream in = Globals.getAppContext().getAssets().open(path.substring(9))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                demoBottomBarThumbnail.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException fe) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            demoBottomBarThumbnail.setImageBitmap(bitmap);
        } catch (IOException e) {
            Log.errorWithThrowable("CameraCtrl", "setDemoThumbnail", e);
        }
    }

    public final void initCompareButton() {
        compareButton = findViewById(R.id.compareButton);
        compareView = findViewById(R.id.compareView);
        // Without both views nothing is wired and the compare button keeps its layout visibility.
        if (compareButton == null || compareView == null) {
            return;
        }

        compareButton.setVisibility(View.GONE);
        compareView.attachFilter(makeupCtrl.getLiveCtrl().getFilter());
        updateCompareButtonState(false, false);
        compareButton.setOnClickListener(ConditionalGuards.guardViewClickListener(
                ConditionalGuards.activityCondition(activity), this::onToggleClicked));

        View compareTouchButton = findViewById(R.id.EditViewComparePillTouchBtn);
        if (compareTouchButton != null) {
            compareTouchButton.setOnClickListener(ConditionalGuards.guardViewClickListener(
                    ConditionalGuards.activityCondition(activity), this::onToggleClicked));
            // The touch button copies the compare button's enabled, clickable and activated state
            // at setup time only.
            if (compareButton != null) {
                compareTouchButton.setEnabled(compareButton.isEnabled());
                compareTouchButton.setClickable(compareButton.isEnabled());
                compareTouchButton.setActivated(compareButton.isActivated());
            }
        }
    }

    public final void showBeautyMode(BeautyMode mode, String tab, Bundle extra) {
        dismissPanel();
        openMode(mode, tab, extra);
    }

    public final void runInBackground(Runnable action) {
        disposables.addDisposable(Completable.fromRunnable(() -> preloadResources()).andThen(createFinishTask(action))
                .subscribe(this::refreshView, ErrorHandler.DEFAULT));
    }

    public final void doNothing() {
    }

    public void applyOrientation(int screenOrientation) {
        // Only ROTATION_90 and ROTATION_270 rotate controls and count as landscape; ROTATION_0,
        // ROTATION_180 and unknown values use 0 degrees.
        float rotation;
        switch (screenOrientation) {
            case Surface.ROTATION_90:
                rotation = 90.0f;
                break;
            case Surface.ROTATION_270:
                rotation = 270.0f;
                break;
            default:
                rotation = 0f;
        }

        boolean isLandscape = screenOrientation == Surface.ROTATION_90
                || screenOrientation == Surface.ROTATION_270;
        if (currentPanel != null) {
            currentPanel.setPanelPosition(panelPosition);
        }
        if (cameraShotButton != null) {
            android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) cameraShotButton.getLayoutParams();
            // In landscape the shot button gets a bottom margin of DEFAULT_MARGIN and the bottom
            // bar is hidden.
            params.setMargins(0, 0, 0, isLandscape ? DEFAULT_MARGIN : 0);
            cameraShotButton.setLayoutParams(params);
            cameraShotButton.setRotation(rotation);
        }
        if (cameraModeButton != null) {
            cameraModeButton.setRotation(rotation);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        if (categoryCtrl != null) {
            categoryCtrl.setOrientation(screenOrientation);
        }

        if (zoomView != null) {
            zoomView.setRotation(rotation);
        }
    }

    @Override
    public final void reduceApplyingEffectCount() {
        --this.applyingEffectCount;
        if (this.applyingEffectCount < 0) {
            Log.errorWithThrowable("CameraCtrl", "reduceApplyingEffectCount", new IllegalStateException("count < 0"));
        }
    }

    public void resetCompare() {
        if (compareButton != null && compareView != null) {
            this.compareButton.setActivated(false);
            View compareTouchButton = this.findViewById(R.id.EditViewComparePillTouchBtn);
            if (compareTouchButton != null) {
                compareTouchButton.setActivated(false);
            }

            this.compareView.hide();
        }

    }

    public final void openPanel(LiveCategoryCtrl.LiveCategory category, @Nullable Bundle extra) {
        LiveCategoryCtrl.TabCategory tab = category.getTabCategory();
        // The open panel is reused and only given new arguments when tab, category and panel all
        // match and extra is non-null without "panel_subtype"; otherwise a new panel is loaded.
        if (tab == this.currentTab && category == this.currentCategory && currentPanel != null && extra != null && !extra.containsKey("panel_subtype")) {
            currentPanel.setSavedBundle(extra);
        } else {
            this.currentTab = tab;
            // The category change callback is skipped when both performance features are enabled,
            // and it receives the previous category, so it must run before currentCategory is
            // overwritten.
            if (!PerformanceHelper.isBothFeatureEnabled()) {
                this.onLiveCategoryChanged(this.currentCategory, category);
            }

            this.currentCategory = category;
            this.disposables.addDisposable(Single.fromCallable(() -> this.categoryCtrl.getPanel(category, isStandardCamera(activity))).subscribe(new Consumer<LiveBaseFragment>() {
                @Override
                public void accept(LiveBaseFragment panel) {
                    panel.setSavedBundle(extra);
                    fromIntentFlag = isHairCamTab(activity.getIntent());
                    // The close action is not set when the hair cam tab flag is present in the
                    // intent, so such panels have no close action installed here.
                    if (panel instanceof CameraBasePanel && !fromIntentFlag) {
                        ((CameraBasePanel) panel).setCloseAction(() -> this.onPanelClose());
                    }

                    finishSetup(CameraCtrl.this);
                    applyCameraEvent(CameraCtrl.this, panel);
                    setPanelStatus(CameraCtrl.this, PanelDisplayStatus.OPEN);
                    updateTabPanelVisibility();
                    // Live mode is turned off for every panel except look effect and paging
                    // panels.
                    if (!(panel instanceof LookEffectPanel) && !(panel instanceof BasePagingPanel)) {
                        onLiveModeChanged(false);
                    }

                    updatePanelState();
                    if (getCurrentCategory(CameraCtrl.this) == LiveCategoryCtrl.LiveCategory.EYE_SHADOW) {
                        // Eye shadow invalidates the anchor after 550 ms rather than immediately.
                        Globals.postDelayed(() -> this.invalidateAnchor(), 550L);
                    } else if (getCurrentCategory(CameraCtrl.this) == LiveCategoryCtrl.LiveCategory.HAIR_COLOR && !PerformanceHelper.isBothFeatureEnabled()) {
                        CameraCtrl.this.categoryCtrl.runWhenReady(() -> this.showHairColorHint());
                        putHairCamTab(activity.getIntent(), true);
                    } else if (getCurrentCategory(CameraCtrl.this) != LiveCategoryCtrl.LiveCategory.HAIR && !PerformanceHelper.isBothFeatureEnabled()) {
                        putHairCamTab(activity.getIntent(), false);
                    }

                    // SKU data is requested for every category except looks.
                    if (getCurrentCategory(CameraCtrl.this) != LiveCategoryCtrl.LiveCategory.LOOKS) {
                        SkuRequester.requestSkuSetAndSku();
                    }

                }

                public final void onPanelClose() {
                    CameraCtrl.this.resetLiveCategory();
                    refreshPanel2(CameraCtrl.this);
                }

                public final void invalidateAnchor() {
                    View view = CameraCtrl.this.anchorView;
                    if (view != null) {
                        view.invalidate();
                    }

                }

                public final void showHairColorHint() {
                    // The hint is shown for 2000 ms and only when there is more than one tab.
                    if (CameraCtrl.this.categoryCtrl.getTabCategories().size() > 1) {
                        getPanelListener(CameraCtrl.this).showResource(activity, 2000, true);
                    }
                }
            }, ErrorHandler.DEFAULT));
        }
    }

    public final void applyInitialBeautyMode(BeautyMode beautyMode, String beautyModeName, Bundle bundle) {
        showCategoryForMode(beautyMode, beautyModeName, bundle);
    }

    public final void enablePanelFlag() {
        setPanelEnabled(true);
    }

    /** Whether the panels take input (enablePanelFlag turns it on). */
    public volatile boolean panelEnabled;

    public void setPanelEnabled(boolean enabled) {
        panelEnabled = enabled;
    }

    /** Whether the live filter's output has a size (onOutputSizeChanged reports one with both sides above 0). */
    public volatile boolean outputSizeValid;

    public static void setOutputSizeValid(CameraCtrl ctrl, boolean valid) {
        ctrl.outputSizeValid = valid;
    }

    public final void loadDefaultLooks() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof RetryListener) {
            ((RetryListener) panel).onRetry();
        }

        // Every panel is asked to retry; the current panel was already retried above and is
        // skipped here so it is not retried twice.
        for (RetryListener p : categoryCtrl.getPanels()) {
            if (p != currentPanel) {
                p.onRetry();
            }
        }

        showProductButton(false, false);
        // Default looks are applied in order: primitive data, then effects, then the sticker
        // template, finishing with onDefaultLooksReset.
        this.disposables.addDisposable(Single.fromCallable(() -> PanelDataCenter.getLook("default_original_looks")).subscribeOn(Schedulers.io())
                .flatMap(this::applyPrimitiveData)
                .flatMap(this::applyEffectSettings).toCompletable()
                .andThen(Completable.fromAction(this::clearFunSticker)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDefaultLooksReset, ErrorHandler.DEFAULT));
    }

    public void updatePanelTouchState() {
        LiveBaseFragment panel = currentPanel;
        if (panel instanceof LookEffectPanel) {
            ((LookEffectPanel) panel).setBeautyEnabled(previewType.isPhoto() || !captureController.getStatus().isActive());
        } else if (panel instanceof BasePagingPanel) {
            ((BasePagingPanel) panel).setBeautyEnabled(previewType.isPhoto() || !captureController.getStatus().isActive());
        } else if (panel instanceof LiveLookEffectPanel) {
            ((LiveLookEffectPanel) panel).setButtonEnabled(previewType.isPhoto() || !captureController.getStatus().isActive());
        }
    }

    public final void updateVideoControls() {
        // Video controls are shown only when the preview rectangle starts at the top edge; a null
        // rectangle hides them.
        if (previewRect != null && previewRect.top == 0) {
            cameraPanelContainer.setVisibility(View.VISIBLE);
            setRecordEnabledState(View.VISIBLE);
            cameraToggleButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.image_selector_video_select));
            cameraModeButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.image_selector_camera_video_filter_switch));
            cameraFacingButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_face_button));
        } else {
            cameraPanelContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public YMKLiveCamEvent.Mode getMode() {

        // Recording status is checked only in video preview; photo preview always reports CAMERA
        // mode.
        if (previewType.isVideo()) {
            if (captureController.getStatus().isActive()) {
                return YMKLiveCamEvent.Mode.VIDEO_RECORDING;
            }
            return YMKLiveCamEvent.Mode.VIDEO;
        }
        return YMKLiveCamEvent.Mode.CAMERA;
    }

    public final void updateFlingEnabled() {
        if (isPlainCategory(currentCategory)) {
            setShotButtonEnabled(true);
        }
    }

    public final void openTabCategory(LiveCategoryCtrl.TabCategory category) {
        this.switchTabCategory(category, (Bundle) null);
    }

    public final void releaseCameraResources() {
        captureController.stopRecording();
        VideoRecordingCtrl.ensureVideoDir();
        LiveMakeupCtrl.releaseCapturedFrame();
    }

    public final void resetForCategory(LiveCategoryCtrl.LiveCategory category) {
        switch (category) {
            // Hair color keeps its rows and compare button as they are; every other category hides
            // them with animation.
            case HAIR_COLOR:
                break;
            default:
                applyVisibilityState(false, true);
                break;
        }
        loadDefaultLooks();
        LiveSettingCtrl.getInstance().setLutInfo(null);
        LiveSettingCtrl.getInstance().clearLocked();
        LiveSettingCtrl.getInstance().setFileName(null);
        LiveSettingCtrl.getInstance().setFilePath(null);
    }

    // ---- Members the class calls by name only, each in the plainest form its name and the
    // ---- class's state give.

    /**
     * Shows the makeup panel when it is hidden altogether (status NONE); true when this call showed
     * it, so the tap that did it is consumed. anyPanel: shown even when no panel is set yet.
     */
    public final boolean tryShowPanel(boolean anyPanel) {
        if (panelStatus != PanelDisplayStatus.NONE || (!anyPanel && currentPanel == null)) {
            return false;
        }
        setPanelDisplayStatus(PanelDisplayStatus.OPEN);
        return true;
    }

    /** No file names an extra for a picking camera: the plain camera. */
    public static boolean isPickMode(@Nullable Intent intent) {
        return false;
    }

    /** No file names an extra for a sharing camera: the plain camera. */
    public static boolean isShareMode(@Nullable Intent intent) {
        return false;
    }

    /** No file names an extra for the large (kiosk) palette layout: the plain camera layout. */
    public static boolean isLargeLayout(@Nullable Intent intent) {
        return false;
    }

    /** No file names an extra for light palette text: the default text colours. */
    public static boolean isLightText(@Nullable Intent intent) {
        return false;
    }

    /** No file names an extra for a hairstyle selfie camera: the plain camera. */
    public static boolean isHairStyleSelfieMode(@Nullable Intent intent) {
        return false;
    }

    /** No file names an intent extra that sets the event cam type. */
    public static boolean hasCamTypeOverride(@Nullable Intent intent) {
        return false;
    }

    /** No state locks the event cam type. */
    public static boolean isCamTypeLocked() {
        return false;
    }

    /**
     * Where the camera was opened from (SkuPanel's live panels read these): no file names an extra
     * that tells the live camera, the editor or the makeup room apart, so each answers false.
     */
    public static boolean isFromLiveCamera(@Nullable Intent intent) {
        return false;
    }

    public static boolean isFromEditor(@Nullable Intent intent) {
        return false;
    }

    public static boolean isFromMakeup(@Nullable Intent intent) {
        return false;
    }

    /** No file names a live-makeup-only camera: the plain camera. */
    public static boolean isLiveMakeupOnly() {
        return false;
    }

    /** The capture returns its picture to the caller (exportCurrentFrame) only for a picking camera. */
    public boolean exportAndLaunchCheck() {
        return isPickMode(activity.getIntent());
    }

    /** The more-option row starts hidden. */
    public void initMoreOptionContainer() {
        if (cameraMoreOptionContainer != null) {
            cameraMoreOptionContainer.setVisibility(View.GONE);
        }
    }

    /** The unit seek bar drives the skin smoothing intensity the class holds, starting from it. */
    public void initSeekBar() {
        if (unitSeekBar == null) {
            return;
        }
        unitSeekBar.setProgress(skinSmoothIntensity);
        unitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    onSkinSmoothIntensityChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
    }

    /** The signed-in account is read (off the main thread, where the launch subscribes it). */
    public final CompletableSource getLoginSession(Activity activity) {
        return Completable.fromAction(() -> com.torletro.beautycircle.utility.AccountManager.getAccountInfo());
    }

    /** The camera screen is laid out again. */
    public void refreshLayout() {
        rootView.requestLayout();
    }

    /** The zoom row shows while a zoom runs. */
    public final void onZoomStateChanged(boolean zooming) {
        if (zoomLayout != null) {
            zoomLayout.setVisibility(zooming ? View.VISIBLE : View.GONE);
        }
    }

    /** Leaving hair colour: capture is unlocked again (loadEffectsAsync locks it on the way in). */
    public final void prepareMakeupTask() {
        unlockCapture();
    }

    /** The bottom panel takes its taps, so they do not reach the preview below. */
    public final void onBottomPanelClicked(View view) {
    }

    /** Leaving hair colour: the counterpart of setupBadLighting on the way in. */
    public final void setupPeltaRelView() {
        Log.info("CameraCtrl", "setupPeltaRelView, not enabled");
    }

    /** The views are bound and their listeners set (onCreate does the same steps). */
    public void initUIComponent() {
        bindViews();
        setupListeners();
    }

    /** The orientation steps start again from the first (as onResumeCamera does). */
    public final void resetOrientationState() {
        orientationIndex = 0;
    }

    /** The controls follow the orientation step. */
    public final void updateLayoutForOrientation() {
        applyOrientation(orientationIndex);
    }

    /** The category tabs are built in their container. */
    public final void initCategoryViews() {
        categoryCtrl.initTabs(activity, categoryContainer);
    }

    /** The panel views take the panel state. */
    public final void initPanels() {
        updateTabPanelVisibility();
        updatePanelState();
    }

    /**
     * The launch is handled: the setup's busy session closes, and the category strip's picks reach
     * the camera from now on (the launches into a named tab or hair colour set the listener
     * before they open it; this launch opens its panel directly, then ends here).
     */
    public final void onInitUIComponentDone() {
        effectSession.close();
        setCategoryListener();
    }

    /** The pause is done: the preview is no longer taken as active. */
    public final void onPauseFinished() {
        sCameraActive = false;
    }

    /** A capture counts as user-created when a custom look is applied. */
    public final Boolean shouldLogEvent(MakeupState makeupState) {
        return isCustomLookApplied();
    }

    /** The preview area takes the whole parent. */
    public final void applyFullPreviewLayout() {
        ViewGroup.LayoutParams params = cameraArea.getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cameraArea.setLayoutParams(params);
        }
    }

    public static CameraLayoutCtrl getLayoutTracker(CameraCtrl ctrl) {
        return ctrl.layoutCtrl;
    }

    public static CameraEventListener getDebugOverlay(CameraCtrl ctrl) {
        return ctrl.overlay;
    }

    /** The capture came while the live camera was ready. */
    public static boolean isLiveReady(CameraCtrl ctrl) {
        return ctrl.cameraReady;
    }

    /** On the camera thread before a capture: the capture is marked as running. */
    public final Void prepareCapture() {
        capturePanelCtrl.prepareCapture();
        return null;
    }

    /** A short blink of the shot spotlight (the preview when that view is not bound). */
    public static Animator getShutterEffect(CameraCtrl ctrl) {
        View target = ctrl.camerashotSpotlight != null ? ctrl.camerashotSpotlight : ctrl.cameraView;
        return ObjectAnimator.ofFloat(target, View.ALPHA, 0.3F, 1F).setDuration(300L);
    }

    /** After a quick capture: the capture's face, mask and background data are saved with the camera's makeup state. */
    public static ListenableFuture<Void> getLookFuture(CameraCtrl ctrl, LiveMakeupCtrl.CaptureResult2 result) {
        return ctrl.loadFaceDataAsync(result, MakeupStateFactory.createMakeupState());
    }

    /**
     * The busy indicator shows while a capture is saved (AfterImageSavedCallback.restoreCameraState
     * closes it). The flag changes nothing.
     */
    public final void showLoading(boolean flag) {
        if (!effectSession.hasSession()) {
            effectSession.setSession(host.startBusySession());
        }
    }

    /** The share dialog is up: the live frame freezes and the mode controller pauses (the dismiss listener undoes both). */
    public final void onShareDialogShown(DialogInterface dialog) {
        LiveMakeupCtrl.setFrozen(true);
        getModeCtrl(this).pause();
    }

    /** The store's purchase page (the IAP web store; null: its start page). */
    public final void openPurchasePage(@Nullable String redirectUrl) {
        IntentLauncher.startIapWebStore(activity, redirectUrl);
    }

    /**
     * The upsell of a premium panel item (the hair panel's re-tap during a trial): the store's
     * purchase page opens, as LiveEyebrowPanel's re-tap does; then onDone runs (the panel reads
     * the purchase state again).
     */
    public final void showPremiumDialog(Runnable onDone) {
        openPurchasePage(null);
        onDone.run();
    }

    /** The purchase state is read again before the pending step runs. */
    public final void preloadResources() {
        refreshIapState();
    }

    /** The pending step runs after the screen may sleep again (runWhenReady kept it on). */
    public final CompletableSource createFinishTask(Runnable action) {
        return Completable.fromRunnable(() -> {
            setKeepScreenOn(false);
            action.run();
        });
    }

    /** The default looks are back: the makeup switch follows the live settings again. */
    public final void onDefaultLooksReset() {
        refreshMakeupEnabled();
    }

    /** The live settings are applied to the preview again on the camera thread (as scheduleMakeupUpdate does). */
    public final ListenableFuture<Void> reloadMakeup() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(() -> applyPreviewSettings(), null);
        makeupCtrl.runOnCameraThread(task);
        return task;
    }

    public enum TimerMode {
        OFF(0, R.drawable.select_timer_off_new_n),
        MODE_3_SECS(3, R.drawable.select_timer_3sec_s),
        MODE_5_SECS(5, R.drawable.select_timer_5sec_s),
        MODE_10_SECS(10, R.drawable.select_timer_10sec_s);

        final int seconds;
        final int drawable;

        @SuppressWarnings("SameParameterValue")
        TimerMode(int seconds, int drawable) {
            this.seconds = seconds;
            this.drawable = drawable;
        }

        /**
         * Returns the position in declaration order, for example 2 for MODE_5_SECS, or -1 for
         * null.
         */
        public static int indexOf(TimerMode value) {
            for (int i = 0; i < TimerMode.values().length; ++i) {
                if (TimerMode.values()[i] == value) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Accepts only 0, 3, 5 or 10 seconds; any other value throws
         * UnsupportedOperationException.
         */
        public static TimerMode fromSeconds(int seconds) {
            for (TimerMode x : TimerMode.values()) {
                if (x.seconds == seconds) {
                    return x;
                }
            }
            throw new UnsupportedOperationException();
        }

    }

    // Members this file calls by name, each doing what its name says with the class's state.

    /** showHintRunnable's step: shows the bottom hint. */
    public void showHint() {
        setBottomHintVisible(true);
    }

    /** layoutRunnable's step: the camera view is laid out again. */
    public void onLayoutUpdate() {
        cameraView.requestLayout();
    }

    /** The preview runs: the camera is ready and not paused for a shot or a pause. */
    public boolean isPreviewActive() {
        return isCameraReady() && !cameraPaused;
    }

    /** Dims the collection label (dimButton's alpha) or shows it fully. */
    public void setDimmed(boolean dimmed) {
        if (labelText != null) {
            labelText.setAlpha(dimmed ? 0.2f : 1f);
        }
    }

    /** The test console's preview mode (AppSettings.FeatureFlags), off unless the console sets it. */
    public boolean isPreviewEnabled() {
        return AppSettings.FeatureFlags.isPreviewMode();
    }

    /** A skin smooth intensity change: the shown panel brings its views up to date. */
    public void onBeautyPanelRefresh() {
        if (currentPanel != null) {
            currentPanel.refresh();
        }
    }

    /**
     * After the panel's open/close animation: the preview fragment ends shown or hidden as the
     * panel does (hidden in live demo mode), as setPanelDisplayStatus does without an animation,
     * and the panel-dependent controls follow.
     */
    public static void updateLayoutState(CameraCtrl ctrl, boolean isOpen) {
        ctrl.setPreviewFragmentVisible(!LiveDemoConfigHelper.getInstance().isEnabled() && isOpen);
        ctrl.updatePanelState();
    }

    /** A timer shot is taken when a timer length is stored and a shot may be taken now. */
    public boolean prepareTimerShot(boolean fromTouch, boolean force) {
        return PreferenceHelper.getCameraTimerValue() > 0 && (force || canTakeShot());
    }

    /** The timer shot starts as the shot button's does (startTakeShotMode counts down first). */
    public void onTimerShotReady() {
        FutureUtils.addCallback(startTakeShotMode(), new ShotButtonCallback(this));
    }

    /** The purchase inventory arrived: the purchase-dependent panel events are bound again. */
    public static void onPurchaseUpdated(CameraCtrl ctrl) {
        ctrl.refreshIapState();
    }

    /** The record controls take the given visibility (updateVideoControls shows them). */
    public void setRecordEnabledState(int visibility) {
        captureController.getRecordingButtons().setVisibility(visibility);
    }

    /** The look applied to the live camera (LiveSettingCtrl keeps it); NONE when none is. */
    public static YMKPrimitiveData.Payload2 getCurrentLook() {
        return LiveSettingCtrl.getCurrent().getAlignMode();
    }

    /** Whether the lipstick trial is to be promoted (isPromotionEligible): the lipstick trial state. */
    public boolean isLipstickTrialPromotionNeeded(boolean virtualIfNeeded) {
        return shouldShowLipstickTrial();
    }

    /** Whether the retouch trial is to be promoted: no retouch trial state stands, so no promotion. */
    public boolean isRetouchPromotionNeeded(boolean virtualIfNeeded) {
        return false;
    }

    /** The brightness listener's debug sample: written to the debug log. */
    public static void showDebugValue(CameraCtrl ctrl, Float value) {
        Log.debug("CameraCtrl", "brightness sample: " + value);
    }
}
