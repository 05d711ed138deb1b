package com.torletro.youcammakeup.camera;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.camera.panel.paging.EffectPagingAdapter;
import com.torletro.youcammakeup.clflurry.YMKSaveEvent;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.debug.DebugPanel;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DataEditCenter;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.FreeTrialToastHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ClickGuard;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.FocusAreaView;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.CameraGestureHelper;
import com.pf.makeupcam.camera.SoundPlayer;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;

import actions.MainScheduler;

import category.CategoryHolder;

import errors.ErrorHandler;

import eyebrow.EyebrowFeature;

import eyelash.EyelashFeature;

import eyeliner.EyelinerFeature;

import handles.TaskHandle;

import app.resources2.InventoryListener;

import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import lifecycle.AppDisposables;

import listener.ListenerHandler;

import reactive.Completion;

import scheduling.SchedulerProvider;

import skusource.SkuSourceHelper;

import app.video.VideoFrameFilter;

import w.IndicatorView;
import w.TintableImageView;
import w.VerticalSeekBar;

import workers.BackgroundSchedulers;

/**
 * Camera screen controller that binds the live camera views, decides which category or mode to
 * open from the launching intent, and receives live makeup state and frame callbacks.
 */
public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.StateCallback, LiveMakeupCtrl.FrameCallback {
    public static volatile boolean sInitialized;
    public static final UUID SESSION_ID = UUID.randomUUID();
    public static final int DEFAULT_MARGIN = ResourceUtils.getDimensionPixelSize(R.dimen.t25dp);
    /**
     * Countdown choices in seconds; 0 means capture immediately. timerIndex starts at -1, outside
     * this list.
     */
    public static final List<Integer> TIMER_OPTIONS = ImmutableList.of(0, 3, 5, 10);
    public static final Set<BeautyMode> BEAUTY_MODES_WITH_LIVE_EFFECT = ImmutableSet.of(BeautyMode.FACE_RESHAPE,
            BeautyMode.EYE_SIZE, BeautyMode.COLOR_EFFECT);
    public static boolean sIsFirstTime = true;
    public static float sThreshold = 0.6F;
    public CameraGestureHelper cameraGestureHelper;
    public ListenerHandler listenerHandler;
    public View actionHintContainer;
    public TextView actionHintTextView;
    public boolean firstLaunch;
    public RelativeLayout badLightingToastContainer;
    public View cameraCenterHintContent;
    public View badLightingView;
    public TextView cameraCenterHintTextView;
    public View goodLightingView;
    public View cameraArea;
    public TextView badLightingToastText;
    public View cameraTopBarContainer;
    public View flashModeContainer;
    public boolean openHairColorOnLaunch;
    public ImageView cameraFacingButton;
    public View cameraShotButton;
    public View cameraBackButton;
    public View cameraMoreOptionContainer;
    public ImageView cameraMoreOptionButton;
    public MotionEventDispatcher gestureDetector;
    public FlingGestureListener flingListener;
    public View alphaView;
    public TintableImageView cameraModeContainer;
    public SoundPlayer soundPlayer;
    public ImageView flashModeButton;
    public ImageView demoBottomBarThumbnail;
    public IndicatorView demoIndicatorView;
    public ImageView cameraPhotoPickerButton;
    public View cameraPanelContainer;
    public ImageView defaultLookPromotionButton;
    public ImageView saveCustomLookButton;
    public int cameraState;
    public FocusAreaView focusAreaView;
    public VerticalSeekBar unitSeekBar;
    public TextView countdownTextView;
    public View resetEffectButton;
    public CameraZoomView zoomView;
    public View compareButton;
    public View cameraGestureHintContent;
    public ImageView skinCareEntry;
    public View switchButtonContainer;
    public SwitchCompat backgroundSwitchButton;
    public View freeTrialToastView;
    public TextView hintTextView;
    public TextView cameraGestureHintTextView;
    public View videoBackIcon;
    public View videoResetEffectIcon;
    public View cameraResetEffectIcon;
    public View topShadow;
    public View bottomShadow;
    public volatile boolean captureAllowed;
    public final AtomicBoolean capturing = new AtomicBoolean(false);
    /**
     * -1 until a timer option is chosen; valid choices index TIMER_OPTIONS, 0 to 3.
     */
    public int timerIndex = -1;
    public final Runnable pendingRunnable;
    public final PublishSubject<Long> tickSubject;
    public volatile boolean focusLocked;
    public final View.OnClickListener clickListener;
    public final InventoryListener inventoryListener;
    public final VideoFrameFilter frameFilter;
    public final FragmentActivity activity;
    public final AppDisposables disposables;
    public final ViewThrottler2 clickDelegate;
    public final CategoryHolder categoryHolder;
    public final LiveCategoryCtrl categoryCtrl;
    public final MakeupCameraCtrl makeupCtrl;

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
    private void bindViews() {
        focusAreaView = findView(R.id.focusAreaView);
        cameraArea = findView(R.id.CameraArea);
        cameraTopBarContainer = findView(R.id.cameraTopBarContainer);
        countdownTextView = findView(R.id.countdownTextView);
        zoomView = findView(R.id.cameraZoomView);
        cameraGestureHintContent = findView(R.id.cameraGestureHintContent);
        cameraGestureHintTextView = findView(R.id.cameraGestureHintTextView);
        cameraCenterHintContent = findView(R.id.cameraCenterHintContent);
        cameraCenterHintTextView = findView(R.id.cameraCenterHintTextView);
        flashModeContainer = findView(R.id.flashModeContainer);
        cameraFacingButton = findView(R.id.cameraFacingButton);
        cameraShotButton = findView(R.id.cameraShotButton);
        cameraBackButton = findView(R.id.cameraBackButton);
        cameraMoreOptionContainer = findView(R.id.cameraMoreOptionContainer);
        // Runs right after the container is bound and before the more-option button is looked up.
        initMoreOptionContainer();
        cameraMoreOptionButton = findView(R.id.cameraMoreOptionButton);
        flashModeButton = findView(R.id.flashModeBtn);
        cameraModeContainer = findView(R.id.cameraModeContainer);
        cameraPhotoPickerButton = findView(R.id.cameraPhotoPickerButton);
        defaultLookPromotionButton = findView(R.id.defaultLookPromotionButton);
        switchButtonContainer = findView(R.id.switchButtonContainer);
        // Both container and switch must be in the layout; the switch lookup is not null-checked,
        // only the container is.
        if (switchButtonContainer != null) {
            backgroundSwitchButton = (SwitchCompat) switchButtonContainer.findViewById(R.id.backgroundSwitchBtn);
            backgroundSwitchButton.setSwitchMinWidth(ResourceUtils.getDimensionPixelSize(R.dimen.t48dp));
        }
        freeTrialToastView = FreeTrialToastHelper.getToastView(activity);
        if (freeTrialToastView != null) {
            freeTrialToastView.addOnLayoutChangeListener(this::onToastViewLayoutChange);
        }
        saveCustomLookButton = findView(R.id.saveCustomLookButton);
        LocalAds.bind(saveCustomLookButton, clickDelegate.wrap(clickListener));
        unitSeekBar = findView(R.id.unitSeekBar);
        // Needs unitSeekBar to be bound first.
        initSeekBar();
        videoBackIcon = findView(R.id.videoBackIcon);
        videoResetEffectIcon = findView(R.id.videoResetEffectIcon);
        cameraResetEffectIcon = findView(R.id.cameraResetEffectIcon);
        topShadow = findView(R.id.topShadow);
        bottomShadow = findView(R.id.bottomShadow);
        skinCareEntry = findView(R.id.skinCareEntry);
        // Demo views are bound only when live demo is enabled and stay null otherwise.
        if (LiveDemoConfigHelper.getInstance().isEnabled()) {
            demoBottomBarThumbnail = findView(R.id.demoBottomBarThumbnail);
            demoIndicatorView = findView(R.id.demoIndicatorView);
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

        cameraPanelContainer = findView(R.id.cameraPanelContainer);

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
            final LiveCategoryCtrl.TabCategory category = LiveCategoryCtrl.TabCategory.fromString(intent.getStringExtra("category"));
            // Copies of the effectively final values are needed because the lambda below captures
            // them after the mutable locals were reassigned.
            final MakeupMode finalMk = mk;
            final BeautyMode finalBeautyMode = beautyMode;
            // Takes only the first activity emission, fetches the login session off the main
            // thread, then continues on the scheduler from SchedulerProvider.
            final Completion task = disposables.activityObservable()
                .take(1L)
                .subscribeOn(BackgroundSchedulers.get())
                .flatMapCompletion(this::getLoginSession)
                .observeOn(SchedulerProvider.get());

            final TaskHandle d;
            // Opening hair color on launch takes priority over a "category" extra, and in both
            // direct branches the login-session task runs only for its side effects.
            if (openHairColorOnLaunch) {
                LiveCategoryCtrl.LiveCategory cate = LiveCategoryCtrl.LiveCategory.HAIR_COLOR;
                setCategoryListener();
                openPanel(cate, null);
                d = task.subscribe(MainScheduler.EMPTY_ACTION, ErrorHandler.DEFAULT);
            } else if (LiveCategoryCtrl.DIRECT_TABS.contains(category)) {
                setCategoryListener();
                // PREMIUM has no tab of its own here and is shown as LOOKS; selection waits until
                // the category controller is ready.
                LiveCategoryCtrl.TabCategory cate = category == LiveCategoryCtrl.TabCategory.PREMIUM
                        ? LiveCategoryCtrl.TabCategory.LOOKS : category;
                categoryCtrl.runWhenReady(() -> selectCategory(cate));
                d = task.subscribe(MainScheduler.EMPTY_ACTION, ErrorHandler.DEFAULT);
            } else {
                // Only this branch waits for categories to load before applying the launch intent,
                // so the beauty and makeup modes worked out above are used nowhere else; errors go
                // to onInitError instead of the default handler.
                d = task.andThen(categoryCtrl.loadCategories())
                    .andThen(Completion.fromAction(() -> applyLaunchIntent(finalBeautyMode, intent, finalMk)))
                    .subscribe(MainScheduler.EMPTY_ACTION, this::onInitError);
            }

            // Registering the handle lets it be disposed together with the activity's other
            // subscriptions.
            disposables.addDisposable(d);
        }

        resetEffectButton = findView(R.id.resetEffectButton);
        // In exclusive mode the real reset button is hidden and the field is pointed at a dummy
        // view, so later code using the field keeps working without touching the visible button.
        if (ExclusiveModeUnit.isActive()) {
            resetEffectButton.setVisibility(View.INVISIBLE);
            resetEffectButton = findView(R.id.dummyView);
        } else {
            // Rows start disabled outside exclusive mode; the reset click is guarded per activity
            // against repeated taps.
            setRowsEnabled(false);
            resetEffectButton.setOnClickListener(ClickGuard.wrap(ClickGuard.forActivity(activity), this::onResetEffectClick));
        }

        initCompareButton();

        if (TestConfigHelper.getInstance().isDebugLiveFps()) {
            View debugInfoContainer = findView(R.id.debugInfoContainer);
            debugInfoContainer.setVisibility(View.VISIBLE);
            TextView textView = (TextView) debugInfoContainer.findViewById(R.id.cameraLibraryTextView);

            if (textView != null) {
                String libraryName = getCameraLibraryName();
                textView.setText(libraryName);
            }
        }

        actionHintContainer = findView(R.id.actionHintContainer);
        actionHintTextView = findView(R.id.actionHintTextView);
        badLightingToastContainer = findView(R.id.badLightingToastContainer);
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

        alphaView = findView(R.id.liveCameraCategoryTopDivider);
    }

    /**
     * Always returns TRUE after logging an auto-save event on the live camera page;
     * logLiveCamAutoSaveEvent below does the same.
     */
    public static Boolean logLiveCamAutoSave(DataEditCenter editCenter, boolean saved) {
        editCenter.logSaveEvent(new YMKSaveEvent(YMKSaveEvent.Page.LIVECAM_AUTO, YMKSaveEvent.SaveButton.ELSE, saved));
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

    public static Boolean logLiveCamAutoSaveEvent(DataEditCenter editCenter, boolean saved) {
        editCenter.logSaveEvent(new YMKSaveEvent(YMKSaveEvent.Page.LIVECAM_AUTO, YMKSaveEvent.SaveButton.ELSE, saved));
        return Boolean.TRUE;
    }

    public static boolean accessFocusLocked(CameraCtrl ctrl) {
        return ctrl.focusLocked;
    }

    /**
     * A custom look counts only when at least one beauty mode is applied and the look state is
     * CUSTOM.
     */
    public static boolean isCustomLookApplied() {
        return !CollectionUtils.isEmpty(getAppliedBeautyModes())
                && LiveSettingCtrl.getInstance().getLookState() == YMKPrimitiveData.LookState.CUSTOM;
    }

    public static void onSetNextIndexDone() {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): set Next Index done.");
    }

    public static ListenerHandler accessSetListenerHandler(CameraCtrl ctrl, ListenerHandler handler) {
        ctrl.listenerHandler = handler;
        return handler;
    }

    public static boolean isPurchasedEffectApplied() {
        EffectPagingAdapter.EffectItem item = (EffectPagingAdapter.EffectItem) LiveSettingCtrl.getInstance()
                .getEffectItem(BeautyMode.COLOR_EFFECT);
        // A missing effect item counts as not purchased.
        return item != null && item.effect.usageType == EffectUsageType.PURCHASE;
    }

    public static void onSetNextIndexError(Throwable e) {
        Log.error("CameraCtrl", "handlePopupPromoteNoticeDialog(): set Next Index error", e);
    }

    public static void accessUpdateCaptureState(CameraCtrl ctrl, boolean enabled) {
        ctrl.updateCaptureState(enabled);
    }

    /**
     * A free trial applies only if the feature is supported, a SKU is set, a trial is available,
     * the mode is applied, the SKU comes from the default manager and the mode has not been
     * purchased. The eyelash and eyeliner checks below follow the same rule.
     */
    public static boolean isEyebrowFreeTrial() {
        BeautyMode mode = BeautyMode.EYE_BROW;
        PremiumFeatureFreeTrialUtils.FreeTrialFeature feature = PremiumFeatureFreeTrialUtils.getFeature(mode);
        String skuGuid = LiveSettingCtrl.getInstance().getSkuGuid(mode);
        return EyebrowFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && PremiumFeatureFreeTrialUtils.isTrialAvailable(feature) && LiveSettingCtrl.getInstance().isApplied(mode)
                && SkuSourceHelper.getSkuManager(mode) == SkuManager.DEFAULT
                && !LiveSettingCtrl.getInstance().isPurchased(mode);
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
        PremiumFeatureFreeTrialUtils.FreeTrialFeature feature = PremiumFeatureFreeTrialUtils.getFeature(mode);
        String skuGuid = LiveSettingCtrl.getInstance().getSkuGuid(mode);
        return EyelashFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && PremiumFeatureFreeTrialUtils.isTrialAvailable(feature) && LiveSettingCtrl.getInstance().isApplied(mode)
                && SkuSourceHelper.getSkuManager(mode) == SkuManager.DEFAULT
                && !LiveSettingCtrl.getInstance().isPurchased(mode);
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
        PremiumFeatureFreeTrialUtils.FreeTrialFeature feature = PremiumFeatureFreeTrialUtils.getFeature(mode);
        String skuGuid = LiveSettingCtrl.getInstance().getSkuGuid(mode);
        return EyelinerFeature.isSupported() && !StringUtils.isEmpty(skuGuid)
                && PremiumFeatureFreeTrialUtils.isTrialAvailable(feature) && LiveSettingCtrl.getInstance().isApplied(mode)
                && SkuSourceHelper.getSkuManager(mode) == SkuManager.DEFAULT
                && !LiveSettingCtrl.getInstance().isPurchased(mode);
    }
}
