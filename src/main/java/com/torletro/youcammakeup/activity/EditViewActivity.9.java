package com.torletro.youcammakeup.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.FaceSwitcherUtils;
import com.torletro.youcammakeup.utility.PermissionHint;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import editing.EditSession;
import futures.FutureConverter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import java.util.List;
import java.util.Locale;
import panel.DeviceSource;
import app.colorpicker.EditingSessionPanel;
import reactive.Completable;
import reactive.Single;
import app.state.BeautifierCommitHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import toolbars.BottomToolbarManager;

import ui.ActivityListener;
import ui.BaseBottomToolbar;

import w.BarrierView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener,
        StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, ActivityListener {
    public View clickTargetView;

    public EditSession sessionHolder;

    public boolean hasUseTemplate;

    public boolean isReadyToSave;

    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;

    public BarrierView barrierView;

    public BottomToolbarManager bottomToolbarManager;

    public Bitmap resultBitmap;

    public FaceSwitcherDialog faceSwitcherDialog;

    public FineTuneToolBar fineTuneToolBar;

    public boolean destroyed = false;

    @Nullable
    public WinBackPriceData winBackPriceData = null;

    public PermissionHint permissionHint = new PermissionHint();

    public String beautyAgentAppliedEffect = "";

    public final Subject<Boolean> boolSubject = PublishSubject.<Boolean>create().toSerialized();

    public final UndoAction effectController = new UndoAction(null);

    public final BeautyAgentResources busyIndicatorHolder;

    public Runnable onFalseCallback;
    public Runnable onSaveRunnable;

    public ActivityResultLauncher<Boolean> iapLauncher;

    public int lastRequest;

    /**
     * The makeup mode is reset to UNDEFINED and the pending template flag is cleared before the
     * new template extra is stored. Any earlier pending use is replaced by this look and sub-item.
     */
    public final void applyDownloadedLookWithSubItem(String lookGuid, String subItemGuid, boolean applyImmediately, String category) {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        Intent intent = getIntent();
        DownloadUseUtils.setUseTemplate(false);
        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                new DownloadUseUtils.UseTemplate.Builder().guid(lookGuid).makeupMode(MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED)
                        .isSubItem(true).subItemGuid(subItemGuid).build());
        processTemplateIntent(applyImmediately);
    }

    // Builds the viewer's load parameters; the setting is applied unless skipped.
    public final ImageLoader.LoadParams createImageLoaderParams(BeautifySetting setting, boolean skipSetting, boolean reloadImage) {
        ImageLoader.LoadParams params = new ImageLoader.LoadParams();
        params.reloadImage = reloadImage;
        params.viewEngineParams = new ViewEngine.TaskParams(ViewEngine.TaskRole.ROLE_SV_VIEWER);
        // Caching is turned off for the viewer task on every load.
        params.viewEngineParams.enableCache = Boolean.FALSE;
        if (!skipSetting) {
            params.setBeautifySetting(setting);
            // The loading state is cleared only when the setting is applied.
            setLoadingState(false);
        }
        return params;
    }

    public Completable createDefaultEditTask(MakeupState originalFace) {
        return prepareFreeTrialState(originalFace, true);
    }

    // Keeps both callbacks for the purchase result and starts the purchase flow.
    public final void launchIapWithCallbacks(@Nullable Runnable onFalse, @Nullable Runnable onSave) {
        onFalseCallback = onFalse;
        onSaveRunnable = onSave;
        iapLauncher.launch(Boolean.TRUE);
    }

    public Single<BeautifierTaskInfo> getBeautifierTaskFuture(Stylist.StylistRequest request) {
        return FutureConverter.toSingle(Stylist.getInstance().runRequest(request), CallingThread.ANY);
    }

    public void enableBackAction() {
        Log.debug("EditViewActivity", "enableBackAction: " + lastRequest);
        // The gate is checked for the last request only when back is enabled, and the request is
        // then reset to -1 so it is not handled twice.
        if (isBackEnabled()) {
            checkGate(lastRequest);
            lastRequest = -1;
        }
    }

    @RequiresPermission
    public final void handleNoFace() {
        Log.debugWithThrowable("EditViewActivity_#141656", "handleNoFace", new NotAnError());
        // With no face found, the editor still becomes saveable, and both busy indicators are
        // closed so the UI is not left blocked.
        isReadyToSave = true;
        busyIndicatorHolder.loadingIndicator.close();
        busyIndicatorHolder.progressIndicator.close();
        setFaceDetectionState(true, false);
    }

    @NonNull
    public final String normalizeKey(@Nullable String input) {
        if (input == null) {
            return "";
        }
        return input
                .trim()
                .toLowerCase(Locale.US)
                .replace("_", "")
                .replace("-", "")
                .replace(" ", "");
    }

    public final Bitmap resizeToPreviewSize(Bitmap bitmap) {
        int previewSize = PhotoQuality.getPreviewSize();
        float bmpNewWidth = bitmap.getWidth();
        float bmpNewHeight = bitmap.getHeight();
        // An image whose sides both fit within the preview size is returned as is and is not
        // recycled. The caller therefore gets either the same instance or a new one, and in the
        // second case the input has been recycled.
        if (previewSize >= bmpNewWidth && previewSize >= bmpNewHeight) {
            return bitmap;
        }

        if (bmpNewWidth >= bmpNewHeight) {
            // Scales to fit the longer side within previewSize and keeps the aspect ratio.
            // Example: 4000x3000 with previewSize 1600 gives 1600x1200. The width ratio is
            // computed in float, so the fraction is not truncated to zero before multiplying.
            bmpNewHeight = previewSize / bmpNewWidth * bmpNewHeight;
            bmpNewWidth = previewSize;
        } else {
            bmpNewWidth = previewSize / bmpNewHeight * bmpNewWidth;
            bmpNewHeight = previewSize;
        }

        Bitmap newBitmap;

        try {
            // Casting to int truncates the size, so 1199.9 becomes 1199.
            newBitmap = ImageUtils2.scaleBitmap(bitmap, (int) bmpNewWidth, (int) bmpNewHeight);
            // The source bitmap is recycled only after scaling succeeds. If scaling throws, the
            // original bitmap is returned unscaled and stays usable.
            bitmap.recycle();
            bitmap = newBitmap;
        } catch (Exception e) {
            Log.debug("EditViewActivity", "resizePreviewImageSize fail : " + e);
        }

        return bitmap;
    }

    // Waits for a running toolbar animation to end before applying the mode.
    public void applyMakeupModeWhenReady(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        // Nothing happens when either toolbar is missing. The mode is not queued for later.
        if (makeupLooksToolbar != null && menuToolbar != null) {
            if (isLooksMode() && beautyMode != BeautyMode.UNDEFINED) {
                makeupLooksToolbar.resetSelectedLook();
            }
            // The mode is applied immediately only when neither toolbar is animating. Otherwise it
            // is applied once, after the animation that is running ends; if both are animating,
            // the looks toolbar takes priority.
            if (!menuToolbar.isAnimating() && !makeupLooksToolbar.isAnimating()) {
                applyMakeupMode(makeupMode, beautyMode, itemSubType);
            } else if (makeupLooksToolbar.isAnimating()) {
                makeupLooksToolbar.addAnimationListener(new BaseBottomToolbar.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The listener removes itself first so that later animations do not apply
                        // this mode again.
                        makeupLooksToolbar.removeAnimationListener(this);
                        applyMakeupMode(makeupMode, beautyMode, itemSubType);
                    }
                });
            } else {
                menuToolbar.addAnimationListener(new BaseBottomToolbar.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        menuToolbar.removeAnimationListener(this);
                        applyMakeupMode(makeupMode, beautyMode, itemSubType);
                    }
                });
            }
        }
    }

    public void showFaceSwitcherDialog() {
        // At most one face switcher is shown at a time, and a second call while one is open does
        // nothing.
        if (faceSwitcherDialog != null) {
            return;
        }
        long imageId = StatusManager.getSharedInstance().getImageId();
        int originalFaceIndex = FaceDataUnit.getCurrentFaceIndex();

        final Bitmap originalBitmap = getLiveMakeupBitmap();
        // The live makeup bitmap is taken before live makeup is released, which is why these two
        // steps are in this order.
        releaseLiveMakeup();

        faceSwitcherDialog = FaceSwitcherUtils.showFaceSwitcher(this, originalBitmap, new FaceSwitcherCallback(this, originalFaceIndex, imageId));
    }

    public void setContentEnabled(boolean bEnabled) {
        clickTargetView.setEnabled(bEnabled);
    }

    public final void handlePromoDeeplink(@NotNull String deeplink) {
        Log.debug("EditViewActivity", "handleNoticePromoDeeplink(): deeplink = " + deeplink);

        Uri uri = null;
        try {
            uri = Uri.parse(deeplink);
        } catch (Throwable t) {
            Log.errorWithThrowable("EditViewActivity", "Uri.parse error. deeplink:" + deeplink, t);
            return;
        }

        String scheme = uri.getScheme() != null ? uri.getScheme() : "";
        String host = uri.getHost();
        List<String> paths = uri.getPathSegments();

        // Only links whose scheme and host both match the app's string resources, and which have
        // at least one path segment, are handled. Anything else is silently dropped, which
        // protects the paths.get(0) calls below.
        if (!TextUtils.equals(scheme, getString(R.string.appscheme)) || !TextUtils.equals(host, getString(R.string.action)) || CollectionUtils.isCollectionEmpty(paths)) {
            return;
        }

        // The try-looks segment is matched case-insensitively, while the other segments below are
        // matched exactly.
        final boolean isTryFreeLook = getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));
        if (isTryFreeLook
                || TextUtils.equals(paths.get(0), getString(R.string.notice_promo))
                || TextUtils.equals(paths.get(0), getString(R.string.a_pickphoto))) {
            // A missing second path segment gives an empty type, so parseBeautyMode receives ""
            // rather than null.
            String type = paths.size() > 1 ? paths.get(1) : "";

            if (TextUtils.equals(type, "crown_tab")) {
                Log.error("EditViewActivity", "unsupported deeplink");
                return;
            }

            BeautyMode beautyMode = isTryFreeLook ? BeautyMode.LOOK : parseBeautyMode(type);
            MakeupMode mode = StatusManager.getSharedInstance().getMakeupMode();
            String subType = uri.getQueryParameter("subType");
            ItemSubType itemSS = ItemSubType.fromDeepLink(beautyMode, subType);

            // When the link is not a try-looks link and the editor is in looks mode, the looks
            // panel is closed before another feature opens.
            if (!isTryFreeLook && mode == MakeupMode.LOOKS) {
                makeupLooksToolbar.closeLooksPanel();
            }

            // Aging, object removal, slim and look return early and never reach applyMakeupMode.
            // Hair dye and the wig and clothing cases fall through to it after setting their
            // state.
            switch (beautyMode) {
                case AGING:
                    menuToolbar.openAgingPanel();
                    return;
                case OBJECT_REMOVAL:
                    openObjectRemoval(uri);
                    return;
                case SLIM:
                    openSlim(uri);
                    return;
                case HAIR_DYE:
                    destroyed = type.equals(getString(R.string.hair_dye_multicolor));
                    break;
                case WIG:
                case AI_CLOTHING:
                case AI_WARDROBE:
                    getIntent().putExtra("deeplink", deeplink);
                    break;
                case LOOK:
                    String looksId = uri.getQueryParameter("Guid");
                    getIntent().putExtra("Guid", looksId);

                    // For a look, the GUID from the query is passed through the intent, and the
                    // beauty mode is applied only in the callback of the download handling.
                    handleDownloadIntent(getIntent(), true, () -> applyBeautyMode(BeautyMode.LOOK));
                    return;
                default:
                    break;
            }

            applyMakeupMode(beautyMode.getMakeupMode(), beautyMode, itemSS);
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiAvatar))) {
            openAvatarFromWhatsNew();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiFashion))) {
            launchAiAvatarWhatsNew();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiStudio))) {
            launchAiAvatarEdit();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.aiHeadshot))) {
            launchAiAvatarCreate();
        } else if (TextUtils.equals(paths.get(0), getString(R.string.a_image_to_video))) {
            openDeeplinkEdit(uri.toString());
        } else if (TextUtils.equals(paths.get(0), getString(R.string.a_text_to_image)) || TextUtils.equals(paths.get(0), "text_to_image")) {
            openDeeplinkWithUri(uri);
        }
    }

    public final boolean isHairCamMode() {
        return getIntent().getBooleanExtra("HairCamMode", false);
    }

    public final void applyDownloadedLook(String lookGuid, boolean applyImmediately, Runnable runnable) {
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false);
        Intent intent = getIntent();
        DownloadUseUtils.setUseTemplate(false);
        intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE",
                new DownloadUseUtils.UseTemplate.Builder().guid(lookGuid).makeupMode(MakeupMode.LOOKS).beautyMode(BeautyMode.UNDEFINED).build());
        processTemplateIntent(applyImmediately);
        // The runnable runs only when the look is applied immediately and the looks toolbar
        // exists. Otherwise it is never called.
        if (applyImmediately && makeupLooksToolbar != null && runnable != null) {
            runnable.run();
        }
    }

    public void clearGlobalCallback() {
        Globals.getInstance().setGlobalCallback(null);
    }

    @NonNull
    public final String resolveBeautyAgentAppliedEffect() {
        // Lookup order: an explicit extra, then the Type and subType extras, then the current
        // panel's mode, then the launch parameters, then the panel name. The method returns ""
        // when there is no target and no panel.
        if (!hasBeautyAgentTarget()) {
            return "";
        }
        Intent intent = getIntent();
        if (intent != null) {
            String explicit = intent.getStringExtra("beautyAgentAppliedEffect");
            if (!TextUtils.isEmpty(explicit)) {
                return explicit;
            }
        }

        String type = intent == null ? "" : intent.getStringExtra("Type");
        String subType = intent == null ? "" : intent.getStringExtra("subType");
        if (!TextUtils.isEmpty(type)) {
            return buildEffectName(type, subType);
        }

        MakeupMenuBottomToolbar.PanelType panelType = getCurrentPanelType();
        if (panelType != null && panelType != MakeupMenuBottomToolbar.PanelType.NONE) {
            if (panelType.beautyMode != null) {
                String beautyType = panelType.beautyMode.getDeepLinkType();
                if (!TextUtils.isEmpty(beautyType)) {
                    String beautySubType = panelType.itemSubType != null && panelType.itemSubType != ItemSubType.NONE
                            ? panelType.itemSubType.name().toLowerCase(Locale.US)
                            : "";
                    return buildEffectName(beautyType, beautySubType);
                }
            }

            String launchParamName = getLaunchParamEffect(intent);
            if (!TextUtils.isEmpty(launchParamName)) {
                return launchParamName;
            }

            if (panelType != MakeupMenuBottomToolbar.PanelType.NONE) {
                return panelType.name().toLowerCase(Locale.US);
            }
            // This line is reached only when the panel type is not NONE, so it is never returned
            // from here.
            return "Lobby";
        }

        return "";
    }

    public void publishRedoEvent() {
        long imageId = BeautifierCommitHelper.statusManager.getImageId();
        SessionState state = BeautifierCommitHelper.statusManager.getCurrentSession().getDataEditCenter();
        effectController.notifyImageStateChanged(new ImageStateChangedEvent(imageId, state, null, ImageStateChangedEvent.ActionDirection.REDO));
    }

    public final void openCameraIfPermitted() {
        if (ConditionalGuards.isActivityAlive(this)) {
            // The camera is opened, and this activity finishes, only while the activity is still
            // alive.
            startActivity(new Intent(this, CameraActivity.class));
            finish();
        }
    }

    public void setLooksToolbarInteractive(boolean enable) {
        if (makeupLooksToolbar != null) {
            makeupLooksToolbar.setInteractive(enable);
        }
    }

    public final void handleNewIntent(Intent intent) {
        // A flagged intent is ignored completely. The editor is not reset, and neither the current
        // intent nor hasUseTemplate changes.
        if (intent.getBooleanExtra("IGNORE_ON_NEW_INTENT", false)) {
            return;
        } else {
            resetEditor();
        }
        hasUseTemplate = intent.getBooleanExtra("is_from_web_store", false);

        // Keep the previous back target when the new intent has none.
        try {
            final Intent previousIntent = getIntent();
            if (previousIntent != null && previousIntent.getExtras() != null) {
                final String backTargetIntentKey = getResources().getString(R.string.BACK_TARGET_INTENT);
                if (intent.getExtras() == null || !(intent.getExtras().get(backTargetIntentKey) instanceof Intent)) {
                    Object prevBackTarget = previousIntent.getExtras().get(backTargetIntentKey);
                    if (prevBackTarget instanceof Intent) {
                        intent.putExtra(backTargetIntentKey, (Intent) prevBackTarget);
                    }
                }
                if (!intent.hasExtra("naviBackTarget") && previousIntent.hasExtra("naviBackTarget")) {
                    intent.putExtra("naviBackTarget", previousIntent.getStringExtra("naviBackTarget"));
                }
            }
        } catch (Throwable throwable) {
            Log.warnWithThrowable("EditViewActivity", "Failed to preserve back target intent", throwable);
        }

        // From here on, getIntent() returns the new intent. The copying of old extras above must
        // happen before this line.
        setIntent(intent);

        if (hasSendIntentStream()) {
            clearSendIntent();
        }
        updateHasPendingUse();

        // The UI lock is checked after setIntent, so open panels and dialogs are torn down before
        // the AI-result, cancel and reload handlers run.
        if (isUiLocked()) {
            EditingSessionPanel panel = getFeaturePanel();
            if (panel != null) {
                panel.release();
            }
            dismissOpenDialogs();
            closeDialogInstantNow(ImmutableList.of("SharePageDialog", "SaveMyLookCollageShareDialog"));
            if (isFragmentVisible()) {
                fineTuneToolBar.resetPanel();
                closeFineTune();
            }
        }

        // These three handlers run in this order on every intent that was not ignored.
        handleAiResultIntent(intent);
        handleCancelledResult(intent);
        handleReloadSessionIntent(intent);
    }

    public final boolean isHairCamTab() {
        return getIntent().getBooleanExtra("HairCamTab", false);
    }

    public ListenableFuture<BeautifierTaskInfo> getPendingTaskFuture() {
        DeviceSource deviceSource = getFeaturePanel();
        // When no feature panel is present, a cancelled future is returned instead of null.
        return (deviceSource != null) ? deviceSource.getTaskFuture() : Futures.immediateCancelledFuture();
    }

    @NonNull
    public final String getLaunchParamEffect(@Nullable Intent intent) {
        if (intent == null) {
            return "";
        }
        String launchParams = intent.getStringExtra("LAUNCH_PARAMS");
        if (TextUtils.isEmpty(launchParams)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(launchParams);
            // The keys are tried in this order, and the first non-empty value wins. Invalid JSON
            // is logged, and the method returns "".
            for (String key : new String[]{"appliedEffect", "featureName", "type", "effect"}) {
                String value = json.optString(key, "");
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Throwable t) {
            Log.warnWithThrowable("EditViewActivity", "Failed to parse Beauty Agent launch params for applied effect", t);
        }
        return "";
    }

    public void setGlViewInteractive(boolean enabled) {
        GLImageView glView = getPanZoomView();
        if (glView != null) {
            glView.setGestureEnabled(enabled);
        }
    }

    public final void unregisterStatusListeners() {
        StatusManager.getSharedInstance().removeFaceVisibleListener(this);
        StatusManager.getSharedInstance().removeContentListener(this);
        StatusManager.getSharedInstance().removeNullPathListener(this);
        StatusManager.getSharedInstance().removeMakeupModeListener(this);
        boolSubject.a();
    }

    public void handleBackNavigation() {
        // Without a target, the normal back behavior is used. With one, the restore state is
        // cleared before returning to it.
        if (!hasBeautyAgentTarget()) {
            onBackPressed();
            return;
        }
        SessionRestoreUtil.clearRestoreState();
        returnToBeautyAgent();
    }

    public void enablePanZoomView() {
        View view = getPanZoomView();
        if (view != null) {
            view.setEnabled(true);
        }
    }
}
