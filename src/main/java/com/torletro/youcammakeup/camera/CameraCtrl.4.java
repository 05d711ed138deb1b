package com.torletro.youcammakeup.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.ColorInt;
import com.torletro.clgpuimage.GLVertexConstants;
import com.torletro.youcammakeup.clflurry.YMKPromotionNotice;
import com.torletro.youcammakeup.clflurry.nospecdefine.BenchmarkCameraOneHWCapability;
import com.torletro.youcammakeup.jniproxy.VN_BadLightingReport;
import com.torletro.youcammakeup.kernelctrl.LiveDemoConfigHelper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.masteraccess.Exporter;
import com.torletro.youcammakeup.unit.RenderCtrl;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.LocationPermissionHelper;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ToastUtils;
import com.torletro.youcammakeup.utility.CacheImageStore;
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.google.common.collect.Range;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.GPUImageCameraView;
import com.pf.makeupcam.camera.IntensityState;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.makeupcam.camera.MakeupCameraCtrl;
import com.pf.makeupcam.camera.UnsetIntensity;
import com.pf.makeupcam.camera.ZeroIntensity;
import com.pf.makeupcam.camera.LipstickConfig2;
import com.pf.pfcamera.PfCamera;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.FunStickerTemplate;

import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import peltarel.PeltaRelTrialUtils;
import lw.u_2;

import pairs.LookPair;

import app.background.BackgroundPanel;
import app.permissions.PermissionRequest;
import app.preferences.AppSettings;
import live.fragment.LiveBaseFragment;
import live.fragment.MakeupStateFactory;
import lipstick.LipstickTrialUtils;
import validation.Preconditions2;
import text.SpanBuilder;
import w.InterceptableRelativeLayout;
import w.TintableImageView;

public class CameraCtrl extends CameraViewBase implements LiveMakeupCtrl.CameraEventListener, LiveMakeupCtrl.PreviewEventListener {
    /**
     * Endless iterator over FLASH_MODES, shared by every instance; each next() moves to the
     * following mode and wraps after the last. If FLASH_MODES is empty, hasNext() is false from
     * the start.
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
    public static volatile LookPair<String, Integer> currentCategoryEntry = CameraCtrl.ID_BY_NAME;
    public View bottomPanel;
    public ImageView cameraMoreOptionButton;
    public View cameraBackButton;
    public View cameraShotButton;
    public ImageView cameraFacingButton;
    public TintableImageView cameraModeButton;
    public volatile boolean cameraPaused;
    public volatile boolean isCapturing;
    public boolean cameraEnabled = true;
    public LiveCategoryCtrl.LiveCategory currentCategory;
    public final CustomToast.ToastPresenter panelListener;
    public final ConditionalGuards.Condition resizeListener;
    public final ProcessingTimeCollector cameraSettings;
    public final AmbientSampler faceDetector;
    public final Runnable layoutRunnable;
    public final GLVertexConstants.PictureListener pictureListener;
    public final PublishSubject<ProcessingEvent> beautyModeSubject;
    public final PublishSubject<Long> eventSubject;
    public final PublishSubject<Object> eventSubject2;
    public PreviewType previewType;
    public final CustomToast.ToastPresenter dialogCtrl;
    public final GPUImageCameraView cameraView;
    public final Handler handler;
    public final CameraTaskRunner cameraAccess;
    public final MakeupCameraCtrl makeupCtrl;
    public final RenderCtrl renderCtrl;

    public enum PanelDisplayStatus {
        OPEN,
        CLOSE,
        NONE;

        public static PanelDisplayStatus[] getAllStatuses() {
            return new PanelDisplayStatus[]{OPEN, CLOSE, NONE};
        }
    }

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
        PremiumFeatureFreeTrialUtils.FreeTrialFeature featureMapping = PremiumFeatureFreeTrialUtils.getFeatureFor(mode);
        String fileName = LiveSettingCtrl.getCurrent().getFileFor(mode);
        return PeltaRelTrialUtils.isPeltaRelTrialSupported() && !StringUtils.isEmpty(fileName) && PremiumFeatureFreeTrialUtils.isFeatureEligible(featureMapping) && LiveSettingCtrl.getCurrent().isModeEnabled(mode) && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata && !LiveSettingCtrl.getCurrent().isLocked(mode);
    }

    public static void logPromoDialogShown() {
        Log.debug("CameraCtrl", "handlePopupPromoteNoticeDialog(): set last show time done.");
    }

    public static boolean getPromoActive(CameraCtrl cameraCtrl) {
        return cameraCtrl.isCapturing;
    }

    /**
     * The cast assumes the LIP_STICK payload is a LipstickConfig2. A null payload fails the check
     * before getLabel is called.
     */
    public static boolean shouldShowLipstickTrial() {
        BeautyMode mode = BeautyMode.LIP_STICK;
        PremiumFeatureFreeTrialUtils.FreeTrialFeature featureMapping = PremiumFeatureFreeTrialUtils.getFeatureFor(mode);
        LipstickConfig2 lipstickConfig = (LipstickConfig2) LiveSettingCtrl.getCurrent().getModePayload(mode);
        return LipstickTrialUtils.isLipstickTrialSupported() && lipstickConfig != null && PremiumFeatureFreeTrialUtils.isFeatureEligible(featureMapping) && LipstickTrialUtils.isTrialLabel(lipstickConfig.getLabel()) && LiveSettingCtrl.getCurrent().isModeEnabled(mode) && MakeupStateFactory.getSkuMetadata(mode) == SkuManager.perfectSkuMetadata && !LiveSettingCtrl.getCurrent().isLocked(mode);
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

        if (CollectionUtils.isCollectionEmpty(fileNames) || !LiveSettingCtrl.getCurrent().isModeEnabled(mode)) {
            return false;
        }

        for (String fileName : fileNames) {
            // Empty names map to ItemInfo.EMPTY instead of being looked up.
            YMKPrimitiveData.ItemInfo itemInfo = StringUtils.isEmpty(fileName) ? YMKPrimitiveData.ItemInfo.EMPTY : LiveSettingCtrl.getCurrent().getStickerInfo(fileName);
            if (itemInfo != null && itemInfo.isDownloaded()) {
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
            ImageUtils2.saveBitmap(finalBitmap, Bitmap.CompressFormat.PNG, CacheImageStore.Locator.getFile("deepLabCache", BackgroundPanel.getDefaultMaskName()).getAbsolutePath());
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
        u_2.D(() -> saveOriginalPhoto(bitmap)).W(xw.a_2.c()).a(eu.e_2.a());
    }

    public static RenderCtrl getRenderCtrl(CameraCtrl cameraCtrl) {
        return cameraCtrl.renderCtrl;
    }

    public static void sendHardwareCapability(boolean eyeCamEnable, PfCamera.Parameters parameters) {
        Log.debug("CameraCtrl", "sendCameraHWCapabilityInfo");
        // Runs only while the capability has not been recorded for this eyeCamEnable value. The
        // mark is written after the save, so a failed save leaves it unmarked.
        if (!PreferenceHelper.isCameraOneHwCapability(eyeCamEnable)) {
            lw.a_2.y(() -> saveHwCapabilityPref(eyeCamEnable, parameters)).I().P(xw.a_2.a()).L();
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
            if (Preconditions2.isEqual(pair.first, cameraFlashMode)) {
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
        saveBackgroundFromBitmap(bitmap, index, rotation);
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
            PreferenceHelper.markGpsPermissionAsked();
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
        requiredPermissions.add("android.permission.CAMERA");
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
            this.cameraShotButton.setVisibility(0);
            this.cameraMoreOptionButton.setVisibility(0);
            this.cameraModeButton.setVisibility(0);
            ConditionalGuards.resultIfActive(this.resizeListener, visitor).applyVisibility(0);
        } else {
            this.cameraShotButton.setVisibility(4);
            this.cameraMoreOptionButton.setVisibility(4);
            this.cameraModeButton.setVisibility(4);
            ConditionalGuards.resultIfActive(this.resizeListener, visitor).applyVisibility(4);
        }
        // Demo mode runs after the normal pass and overrides it: the shutter is always hidden, and
        // the options button shows only in face demo mode while the panel is not hidden.
        if (LiveDemoConfigHelper.getInstance().isDemoMode()) {
            this.cameraShotButton.setVisibility(4);
            if (isPanelHidden() || !LiveDemoConfigHelper.getInstance().isDemoFaceMode()) {
                this.cameraMoreOptionButton.setVisibility(4);
            } else {
                this.cameraMoreOptionButton.setVisibility(0);
            }
            // In demo mode the back, facing and mode buttons and the bottom panel are hidden,
            // again only when resizeListener is active.
            ViewGroupHelper demoVisitor = ViewGroupHelper.of(this.cameraBackButton, this.cameraFacingButton, this.cameraModeButton, this.bottomPanel);
            ConditionalGuards.resultIfActive(this.resizeListener, demoVisitor).applyVisibility(4);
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
                if (LiveSettingCtrl.getCurrent().isModeEnabled(mode) && itemInfo != null && itemInfo.isDownloaded()) {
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

    /**
     * A file counts as unseen when its name is missing from the stored edit-view entry set. An
     * empty name is never unseen.
     */
    public static boolean isNewBeautyModeUnseen() {
        String fileName = LiveSettingCtrl.getCurrent().getFileName();
        return !TextUtils.isEmpty(fileName) && !PreferenceHelper.getEditViewEnterCount().contains(fileName);
    }

    public static void applyCameraEvent(CameraCtrl cameraCtrl, LiveBaseFragment liveBaseFragment) {
        cameraCtrl.switchPanel(liveBaseFragment);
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
     * are built by createCameraOptions. All other modes start unset.
     */
    public static IntensityState createEffectRenderer(BeautyMode mode) {
        IntensityState result;
        switch (mode) {
            case EYE_SIZE:
                result = new UnsetIntensity.Sentinel();
                result.setIntensity(PreferenceHelper.readCameraEyeEnlargerValue());
                break;
            case FACE_RESHAPE:
                result = new UnsetIntensity.Sentinel();
                result.setIntensity(PreferenceHelper.readCameraFaceReshaperValue());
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
                result = createCameraOptions(mode);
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
    public static int getPanelBackgroundColor() {
        return ResourceUtils.getColor(R.color.camera_panel_background);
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
        return IAPInfo.getInstance().hasPurchased() || !(isLiveMakeupOnly() || shouldShowPeltaRelTrial() || isColorEffectPurchased() || shouldShowLipstickTrial() || isEyeLashFreeTrial() || isEyeLinesFreeTrial() || isEyeBrowFreeTrial());
    }

    public static void setLiveMakeupEnabled(boolean enabled, PfCamera camera) {
        LiveMakeupCtrl.setEnabled(enabled);
    }

    public static LiveCategoryCtrl.LiveCategory getCurrentCategory(CameraCtrl cameraCtrl) {
        return cameraCtrl.currentCategory;
    }

    public static Collection<String> getCameraAndAudioPermissions() {
        Collection<String> requiredPermissions = new ArrayList<>();
        requiredPermissions.add("android.permission.CAMERA");
        requiredPermissions.add(PermissionRequest.getVideoPermission());
        requiredPermissions.add("android.permission.RECORD_AUDIO");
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
}
