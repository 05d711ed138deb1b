package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import app.state.BeautifierCommitHelper;
import app.context.PfCommon;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.unit.PanelView;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.torletro.youcammakeup.utility.MakeupModeParser;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper;
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderPayload;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.debug.NotAnError;
import com.pf.common.restart.RestartService;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;
import ct.DebugFlags;
import i00.AdLogger;
import kc.BitmapLoader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import lw.Completable;
import nw.SchedulerProvider;
import app.colorpicker.EditingSessionPanel;
import app.iap.FaceTrackEvent;
import ue.ServerCallbackListener;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, ServerCallbackListener {

    public static final List<BeautyMode> beautyModes2 = new ArrayList<>();

    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public Bitmap cachedBitmap;
    public FineTuneToolBar fineTuneToolBar;
    public TintableImageView tintableImage;
    // if someone open this Activity, do not release session
    public boolean keepSubject;
    public boolean isPeltaRelDetecting = false;
    public Bitmap resultBitmap;
    public boolean isRestoreFlagSet;
    public FPSampleController fpSampleController;
    public boolean isReadyToSave;
    public boolean isPaused2;
    public View contentView;
    public MakeupMenuBottomToolbar menuToolbar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;
    public PresetArcMenu presetArcMenu;
    public View rightPanelView;
    public final Set<String> dismissedKeys = new HashSet<>();
    public View beautyAgentOverlay;
    public final HashMap<View, Integer> viewPositionsMap = new HashMap<>();
    public final BeautyAgentResources busyIndicatorHolder;

    public final void handleDeepLinkIntent() {
        if (hasBeautyAgentTarget()) {
            YMKApplyBaseEvent.setSource(YMKApplyBaseEvent.Source.BEAUTY_AGENT);
            busyIndicatorHolder.lipUnit.close();
            busyIndicatorHolder.eyeUnit.close();
        }

        final Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        // A missing "Type" extra reads as an empty string, so the checks below never see null.
        final String type = intent.getExtras().getString("Type", "");

        // A "Look" link only needs a guid. The other branch needs a type and builds the template
        // from pattern, palette, pack, item or background guids.
        if ("Look".equals(type)) {
            String guid = "";
            // The lowercase "guid" key wins. "Guid" is read only when the lowercase one is empty.
            if (TextUtils.isEmpty(intent.getExtras().getString("guid", ""))) {
                guid = intent.getExtras().getString("Guid", "");
            } else {
                guid = intent.getExtras().getString("guid", "");
            }
            if (!TextUtils.isEmpty(guid)) {
                // A guid list separated by commas is cut to its first entry, so "a,b,c" becomes
                // "a".
                guid = guid.split(",")[0];
            }
            if (!TextUtils.isEmpty(guid)) {
                // Downloads are switched off before the template is handed over, so the editor
                // applies the template it is given.
                DownloadUseUtils.setDownloadEnabled(false);
                DownloadUseUtils.UseTemplate useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setGuid(guid)
                        .setMakeupMode(MakeupMode.LOOKS)
                        .setBeautyMode(BeautyMode.UNDEFINED)
                        .build();
                // The template travels in the intent so the mode switch below can pick it up from
                // the same intent.
                intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", useTemplate);
                DownloadUseUtils.markIntentTemplate(intent, true);

                // The mode switch happens only when a guid survived. An empty guid leaves the
                // activity in its current mode.
                switchToMakeupMode(MakeupMode.LOOKS, BeautyMode.UNDEFINED, ItemSubType.NONE);
            }
        } else {
            String paletteGuid = intent.getExtras().getString("PaletteGuid", "");
            String patternGuid = intent.getExtras().getString("PatternGuid", "");
            // With no type there is nothing to map to a beauty mode, so the link is ignored after
            // the palette and pattern guids have been read.
            if (TextUtils.isEmpty(type)) {
                return;
            }
            if ("eyelid".equals(normalizeKey(type)) && TextUtils.isEmpty(patternGuid)) {
                // Default the eyelid pattern when the deep link gives none.
                Log.warn("EditViewActivity", "[BeautyAgent] EYELID missing PatternGuid; defaulting to patten_eyelid_01_01");
                patternGuid = "patten_eyelid_01_01";
                // The default is written back into the intent as well as the local, so later
                // readers of the intent see the same pattern.
                intent.putExtra("PatternGuid", "patten_eyelid_01_01");
            }

            BeautyMode beautyMode = BeautyMode.valueOfDeepLinkType(type);
            MakeupMode makeupMode = MakeupModeParser.parseMakeupMode(type);

            // Parse sub-type from deep link
            String deeplinkSubType = intent.getExtras().getString("subType", "");
            // The sub-type depends on the beauty mode, so it is resolved after the mode is known.
            ItemSubType itemSubType = ItemSubType.fromDeepLink(beautyMode, deeplinkSubType);

            // Without a known pattern, highlight / contour sub-types get a default face contour pattern.
            if (TextUtils.isEmpty(patternGuid) || PanelDataCenter.findPattern(patternGuid) == null) {
                String normalizedSubType = normalizeKey(deeplinkSubType);
                boolean isHighlight = normalizedSubType.contains("highlight") || itemSubType == ItemSubType.HIGHLIGHT;
                boolean isContour = normalizedSubType.contains("contour") || itemSubType == ItemSubType.CONTOUR;
                String defaultPattern;
                if (isHighlight) {
                    defaultPattern = "face_contour_pattern_07_3d_a";
                } else if (isContour) {
                    defaultPattern = "face_contour_pattern_07_3d_b";
                } else {
                    defaultPattern = "";
                }
                if (!TextUtils.isEmpty(defaultPattern)) {
                    Log.warn("EditViewActivity", "[BeautyAgent] FACE_CONTOUR missing PatternGuid; defaulting to " + defaultPattern + " for type=" + type + " subType=" + deeplinkSubType);
                    intent.putExtra("PatternGuid", defaultPattern);
                    patternGuid = defaultPattern;
                }
            }

            // Eye contact gets its own default pattern first. The palette can then be inferred
            // from that pattern in the same pass.
            if (beautyMode == BeautyMode.EYE_CONTACT) {
                if (TextUtils.isEmpty(patternGuid)) {
                    // Fall back to the default eye contact pattern.
                    String defaultPattern = resolveDefaultAlmeZaGuid();
                    if (!TextUtils.isEmpty(defaultPattern)) {
                        Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT missing PatternGuid; defaulting to " + defaultPattern);
                        intent.putExtra("PatternGuid", defaultPattern);
                        patternGuid = defaultPattern;
                    }
                }
                // A palette equal to the default palette is not used as an inferred value, so the
                // link keeps no palette rather than the default one.
                if (TextUtils.isEmpty(paletteGuid) && !TextUtils.isEmpty(patternGuid)) {
                    String inferredPalette = PanelDataCenter.getPaletteGuidForPattern(patternGuid);
                    if (!TextUtils.isEmpty(inferredPalette)
                            && !YMKPrimitiveData.PaletteData.defaultPalette.getGuid().equals(inferredPalette)) {
                        Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT missing PaletteGuid; defaulting to " + inferredPalette);
                        intent.putExtra("PaletteGuid", inferredPalette);
                        paletteGuid = inferredPalette;
                    }
                }
            }

            // This general inference also runs after the eye contact block. It only acts when the
            // palette is still empty, so it never overwrites a palette set above.
            if (TextUtils.isEmpty(paletteGuid) && !TextUtils.isEmpty(patternGuid)) {
                // Infer the palette from the pattern when the deep link gives none.
                String inferredPalette = PanelDataCenter.getPaletteGuidForPattern(patternGuid);
                if (!TextUtils.isEmpty(inferredPalette)
                        && !YMKPrimitiveData.PaletteData.defaultPalette.getGuid().equals(inferredPalette)) {
                    Log.warn("EditViewActivity", "[BeautyAgent] missing PaletteGuid; defaulting to " + inferredPalette + " for type=" + type);
                    intent.putExtra("PaletteGuid", inferredPalette);
                    paletteGuid = inferredPalette;
                }
            }

            // The palette sets the session name first. A non-empty pattern then also sets the
            // single session name.
            if (!TextUtils.isEmpty(paletteGuid)) {
                StatusManager.getSharedInstance().setSessionName(paletteGuid);
            }
            if (!TextUtils.isEmpty(patternGuid)) {
                StatusManager.getSharedInstance().setSessionNameSingle(patternGuid);
            }

            // ── Deep link intensity ──
            final Integer intensity = getIntensityFromIntent(intent);
            // The consumed flag is keyed by type, so each deep link type applies its intensity at
            // most once per intent.
            final String intensityConsumedKey = "BeautyAgentIntensityConsumed_" + type;
            // The flag is set only when applying succeeds. A failed attempt stays unmarked, so a
            // later call on the same intent tries again.
            if (intensity != null && !intent.getBooleanExtra(intensityConsumedKey, false)) {
                boolean intensityApplied = applyDeepLinkIntensity(beautyMode, itemSubType, intensity);
                if (intensityApplied) {
                    intent.putExtra(intensityConsumedKey, true);
                } else {
                    Log.warn("EditViewActivity", "[BeautyAgent] deeplink intensity NOT applied (setting missing). Will retry later. mode=" + beautyMode + " subType=" + itemSubType);
                }
            }

            DownloadUseUtils.UseTemplate useTemplate;
            DownloadUseUtils.setDownloadEnabled(false);
            String packGuid = intent.getExtras().getString("packGuid", "");
            String itemGuid = intent.getExtras().getString("itemGuid", "");

            // Color effect links with a pack or item guid use those ids. An empty pack guid with a
            // non-empty item guid still takes this path.
            if (beautyMode == BeautyMode.COLOR_EFFECT && (!TextUtils.isEmpty(packGuid) || !TextUtils.isEmpty(itemGuid))) {
                useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                        .setPackGuid(packGuid)
                        .setItemGuid(itemGuid)
                        .setMakeupMode(makeupMode)
                        .setBeautyMode(beautyMode)
                        .setItemSubType(itemSubType)
                        .setDownloadNeeded(false)
                        .build();
            } else {
                // ── BACKGROUND deep link with bgGuid ──
                String bgGuid = intent.getExtras().getString("bgGuid", "");
                // A background mode with an empty bgGuid falls through to the pattern and palette
                // template below.
                boolean isBgDeepLink = beautyMode == BeautyMode.BACKGROUND && !TextUtils.isEmpty(bgGuid);

                if (isBgDeepLink) {
                    useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setBackgroundGuid(bgGuid)
                            .setMakeupMode(makeupMode)
                            .setBeautyMode(beautyMode)
                            .setItemSubType(itemSubType)
                            .setDownloadNeeded(false)
                            .build();
                } else {
                    // The template key is built from mode, pattern and palette, so a different
                    // palette for the same pattern gives a different key.
                    useTemplate = new DownloadUseUtils.UseTemplate.UseTemplateBuilder()
                            .setGuid(DownloadUseUtils.UseTemplate.buildTemplateKey(beautyMode, patternGuid, paletteGuid))
                            .setPatternGuid(patternGuid)
                            .setPaletteGuid(paletteGuid)
                            .setMakeupMode(makeupMode)
                            .setBeautyMode(beautyMode)
                            .setItemSubType(itemSubType)
                            .setDownloadNeeded(false)
                            .build();
                }
            }
            intent.putExtra("EXTRA_KEY_DOWNLOADED_TEMPLATE", useTemplate);

            // The template must already be in the intent before the mode switch.
            switchToMakeupMode(makeupMode, beautyMode, itemSubType);
            showToolBarMessage(type, makeupMode, beautyMode, itemSubType);
        }
    }

    /**
     * Initialize toolbar.
     */
    public void initializeToolbars() {
        refreshToolbarState();

        // The fifth slot is hidden when no face was found. The fourth slot is always hidden here.
        final boolean hasNoFace = FaceDataUnit.hasNoFaces();
        final ParamConfig paramConfig = new ParamConfig.ParamConfigBuilder()
                .setFirst(View.VISIBLE)
                .setSecond(View.VISIBLE)
                .setThird(View.VISIBLE)
                .setFourth(View.INVISIBLE)
                .setFifth(hasNoFace ? View.INVISIBLE : View.VISIBLE)
                .build();
        applyVisibilityState(paramConfig);

        hideFaqLobby();
    }

    public boolean hasBeautyAgentWithoutType() {
        return isBeautyAgentWithoutType();
    }

    public void logEditViewOpened() {
        Globals.getInstance().setCurrentScreen("editView");
    }

    /**
     * Restores the editor session from the saved SessionState.
     */
    public final void restoreEditorState() {
        // The session state is restored only when the activity was opened to keep its subject.
        // Otherwise nothing is touched.
        if (!keepSubject) {
            return;
        }
        final StatusManager statusManager = StatusManager.getSharedInstance();
        final SessionManager sessionManager = statusManager.getOrCreateSession(statusManager.getImageId());
        final SessionState sessionState = sessionManager.getSessionState();
        // Without a session state the editor cannot continue, so the app restarts with an error
        // message instead of running on a partial state.
        if (sessionState == null) {
            final String info = "SessionManager: {" + sessionManager + "}";
            Log.errorWithThrowable("EditViewActivity", "restoreEditorState::SessionState is null.", new NullPointerException(info));
            RestartService.restart(getApplicationContext(), R.string.more_error);
            return;
        }

        final ImageBufferWrapper imageBuffer = sessionState.getImageBuffer();
        // A missing image buffer is only logged. The edit state and data edit center are still
        // restored after it.
        if (imageBuffer != null) {
            final ViewEngine viewEngine = ViewEngine.getInstance();
            viewEngine.setImageBuffer(statusManager.getImageId(), imageBuffer);
        } else {
            final String info = "SessionManager: {" + sessionManager + "}, " +
                    "SessionState: {" + sessionState + "}";
            Log.errorWithThrowable("EditViewActivity", "restoreEditorState::ImageBufferWrapper is null.", new NullPointerException(info));
        }
        // The image state is applied before VenusHelper is reset and before the data edit center
        // is swapped in.
        BeautifierEditCenter.getInstance().applyImageState(sessionManager.getImageStateInfo().getDataEditCenter().getCurrentId(), true);
        VenusHelper.reset();

        statusManager.setDataEditCenter(sessionState.getDataEditCenter());
    }

    public void refreshPreviewBitmap() {
        // Under the low-memory restriction the cached bitmap is dropped and no grid is drawn.
        if (LowMemoryRestriction.isEditModeGridRestricted()) {
            cachedBitmap = null;
        } else {
            // The bitmap is reloaded only when it is absent or recycled, so repeated refreshes
            // reuse one bitmap.
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                cachedBitmap = BitmapLoader.loadDefaultBitmap(PfCommon.getContext());
            }
            getPanZoomView().showGrid(true, cachedBitmap);
            getPanZoomView().refresh();
        }
    }

    public void refreshSubscriptionReminder() {
        View container = findFeatureOverlayView();
        SubscriptionReminderPayload payload = SubscriptionReminderHelper.getEditorReminderPayload();
        String modeKey = getClaimNowKey();
        boolean modeAllowed = modeKey != null;
        StatusManager.getSharedInstance().getBeautyMode();
        StatusManager.getSharedInstance().getMakeupMode();
        boolean dismissed = dismissedKeys.contains(getModeKey());
        boolean shouldShow = payload.showInEditor
                && modeAllowed
                && dismissed
                && (beautyAgentOverlay == null || beautyAgentOverlay.getVisibility() != View.VISIBLE);
        // Log subscription state for the editor reminder
        {
            GetSubscriptionDataResponse iapResponse = IAPPrefHelper.getSubscriptionData();
            GetSubscriptionDataResponse.SubscriptionPayload iapPayload = iapResponse != null ? iapResponse.payload : null;
            // Only the first receipt is used. No payload or an empty receipt list counts as no
            // receipt.
            GetSubscriptionDataResponse.SubscriptionReceipts receipt = iapPayload == null || CollectionUtils.isCollectionEmpty(iapPayload.receipts)
                    ? null
                    : iapPayload.receipts.get(0);
            // The remaining time is 0 without a receipt. It turns negative once the expiry has
            // passed.
            long remainingMs = receipt != null ? receipt.expiryTimeMillis - System.currentTimeMillis() : 0L;
            // The remaining time is split into days, hours, minutes and seconds, so 90061000 ms
            // reads "1d 1h 1m 1s".
            String remaining = remainingMs / (24 * 60 * 60 * 1000) + "d "
                    + (remainingMs % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000) + "h "
                    + (remainingMs % (60 * 60 * 1000)) / (60 * 1000) + "m "
                    + (remainingMs % (60 * 1000)) / 1000 + "s";
            Boolean isYearly = IAPPrefHelper.resolveSubscribedPlanIsYearly();
            // A null plan flag logs as "unknown", not "monthly".
            String billingCycle = Boolean.TRUE.equals(isYearly) ? "yearly" : Boolean.FALSE.equals(isYearly) ? "monthly" : "unknown";
            String subStatus = IAPInfo.getInstance().hasPurchased() ? "pro" : "free";
            String aimsLog = "[Editor] " + subStatus
                    + " plan=" + billingCycle
                    + " autoRenew=" + (receipt != null ? receipt.autoRenewing : "null")
                    + " remaining=" + remaining
                    + " bucket=" + payload.bucket
                    + " showInEditor=" + payload.showInEditor
                    + " shouldShow=" + shouldShow;
            Log.debug("EditViewActivity", aimsLog);
            if (DebugFlags.isEnabled()) {
                AdLogger.log(aimsLog);
            }
        }
        if (container != null) {
            container.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            // The tag marks the buttons as bound, so listeners are attached only once per
            // container.
            if (shouldShow && container.getTag(R.id.cancelRenewReminderContainer) == null) {
                bindSubscriptionButtons(
                        container,
                        (TextView) container.findViewById(R.id.cancelRenewReminderButton),
                        container.findViewById(R.id.cancelRenewReminderCloseButton));
                container.setTag(R.id.cancelRenewReminderContainer, Boolean.TRUE);
            }
            if (shouldShow) {
                TextView title = container.findViewById(R.id.cancelRenewReminderTitle);
                if (title != null) {
                    title.setText(R.string.subscription_cancel_renew_editor_title);
                }
            }
        }
        RegroupingReshapePanel regroupingPanel = getRegroupingPanel();
        if (regroupingPanel != null) {
            if (shouldShow && container != null) {
                // The height update is posted so it runs after the now-visible container has been
                // laid out.
                container.post(() -> updateRegroupingHeight(regroupingPanel, container));
            } else {
                // With no reminder shown, the toast offset is reset to zero.
                regroupingPanel.updateToastOffset(false, 0);
            }
        }
        // While the reminder shows, the image session is paused. When it is hidden, the session
        // resumes only if an editable menu is active.
        if (shouldShow) {
            ImageSessionUtils.pauseSession();
            FaceTrackEvent.triggerDetectionWithoutCache();
            onSubscriptionReminderShown();
        } else {
            isPeltaRelDetecting = false;
            if (isEditableMenuActive()) {
                ImageSessionUtils.resumeSession();
            } else {
                ImageSessionUtils.pauseSession();
            }
        }
    }

    /**
     * Save current view's visibilities for further recovery
     */
    public void saveViewVisibilities() {
        List<View> panelViews = getPanelViews();
        for (View view : panelViews) {
            // Visibilities are keyed by view, so calling this again overwrites the values saved
            // earlier.
            viewPositionsMap.put(view, view.getVisibility());
        }
    }

    public void showFineTuneForFace(final EditingSessionPanel.CloseListener closeListener) {
        final GLImageView panZoomView = getPanZoomView();
        // Fine-tuning needs a viewer with info, at least one face and a valid current face index.
        // Otherwise nothing changes.
        if (panZoomView == null || panZoomView.getInfo() == null ||
                CollectionUtils.isCollectionEmpty(panZoomView.getInfo().getFaceList()) ||
                FaceDataUnit.getCurrentFaceIndex() < 0) {
            return;
        }
        final long imageId = StatusManager.getSharedInstance().getImageId();
        final SessionManager sessionManager = StatusManager.getSharedInstance().getOrCreateSession(imageId);
        // The face setup is skipped when either the toolbar or the controller is missing, but the
        // current view is still loaded.
        if (fineTuneToolBar != null && fpSampleController != null) {
            applyFaceInfoToView(sessionManager.getImageStateInfo());
            setFaceScanningMode(true);
            panZoomView.setFeaturePtVisibility(true);
            fineTuneToolBar.setCloseListener(closeListener);
        }
        loadCurrentView(sessionManager.getImageStateInfo().getDataEditCenter().getCurrentId(), hasPendingChanges());
    }

    /**
     * Returns {@code true} if the launching intent carries a back-target extra.
     */
    public final boolean hasBackTargetExtra() {
        final Intent data = getIntent();
        return (data.getExtras() != null &&
                data.getExtras().get(getResources().getString(R.string.BACK_TARGET_INTENT)) != null);
    }

    public final boolean isLooksToolbarActive() {
        return StatusManager.getSharedInstance().getMakeupMode() == MakeupMode.LOOKS
                && makeupLooksToolbar != null;
    }

    public final void initActivityState(Bundle savedInstanceState) {
        Log.debugWithThrowable(
                "EditViewActivity",
                "Activity context=" + System.identityHashCode(this) + ", isFinishing=" + isFinishing(),
                new NotAnError()
        );
        // This flag controls whether the session is restored on entry and whether it is kept
        // rather than released on exit.
        this.keepSubject = getIntent().getBooleanExtra("ApplyMakeup", false);
        this.isRestoreFlagSet = getIntent().getBooleanExtra("DeeplinkToBodyTuner", false);

        final EditViewActivity activity = this;
        final Completable completable = buildInitCompletable();
        // The disposable is registered so the init subscription is disposed with the activity.
        addDisposable(completable
                .subscribeOn(SchedulerProvider.getScheduler())
                .subscribe(activity::initSessionState)
        );
    }

    @RequiresPermission
    public final void setupBusyIndicator() {
        final PanelView busyIndicator = (PanelView) showBusyIndicator();
        final EditViewActivity activity = this;
        busyIndicator.setObserver(activity::restoreSessionAndRefresh);
        handleSharedImageIntent(() -> activity.restoreSession(busyIndicator));
    }

    public final void refreshFreeTrialModes() {
        // The list is static, so it is cleared first to hold only the features whose free trial is
        // active now.
        beautyModes2.clear();
        for (PremiumFeatureFreeTrialUtils.FreeTrialFeature feature : PremiumFeatureFreeTrialUtils.FreeTrialFeature.values()) {
            if (PremiumFeatureFreeTrialUtils.isFreeTrialActive(feature)) {
                addFreeTrialModes(feature);
                beautyModes2.add(feature.getBeautyMode());
            }
        }
    }

    public final ColorStateList applyIndicatorColor(@ColorInt int color) {
        final EditingSessionPanel panel = getFeaturePanel();
        final Context context = PfCommon.getContext();
        final ColorStateList colorStateList = ContextCompat.getColorStateList(context, R.color.color_selector_half_transparent);
        tintableImage.setColorFilter(ColorStateList.valueOf(color));
        if (panel != null) {
            panel.setCompareColor(color);
        }
        return colorStateList;
    }

    @Override
    public void onSessionReady() {
        if (!isPaused2) {
            StatusManager.getSharedInstance().removeSessionListener(this);
            showDecodeFailedMessage();
        }
    }

    public void clickContentIfClickable() {
        if (contentView != null && contentView.isClickable()) {
            contentView.callOnClick();
        }
    }

    public void selectMenuMode(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType itemSubType) {
        if (menuToolbar != null) {
            menuToolbar.selectMode(makeupMode, beautyMode, itemSubType);
        }
    }

    public final boolean hasTryMakeupCollection() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            String collectionName = intent.getExtras().getString("TRY_MAKEUP_COLLECTION", "");
            return !TextUtils.isEmpty(collectionName);
        }
        return false;
    }

    public final boolean isFacePanelActive() {
        MakeupMenuBottomToolbar.PanelType type = getCurrentPanelType();
        if (type == null || type == MakeupMenuBottomToolbar.PanelType.NONE) {
            return false;
        }
        BeautyMode mode = type.beautyMode;
        if (mode == null || mode == BeautyMode.UNDEFINED) {
            return false;
        }
        MakeupMode makeupMode = mode.getMakeupMode();
        // Only the Face, Eye and Mouth panels count as face panels.
        return makeupMode == MakeupMode.FACE
                || makeupMode == MakeupMode.EYE
                || makeupMode == MakeupMode.MOUTH;
    }

    public final Boolean resolvePremiumForMode(BeautyMode beautyMode, IAPUtils.ModeLockState lockState) {
        Boolean isPremium;
        Log.debug("YMK238225-0018", "flag 3");
        // The switch check applies only when exactly one mode is locked. An empty list or several
        // modes use the lock state as it is.
        if (!CollectionUtils.isCollectionEmpty(lockState.modes) && lockState.modes.size() == 1) {
            BeautyMode mode = lockState.modes.get(0);
            Log.debug("YMK238225-0018", "flag 4, beautyMode: " + mode + ", currentBeautyMode: " + beautyMode + ", isPremium: " + lockState.allowed);
            // Accessories and both face art layers always take the lock state directly.
            if (mode.isAccessory() || mode == BeautyMode.FACE_ART || mode == BeautyMode.FACE_ART_LAYER_2) {
                Log.debug("YMK238225-0018", "flag 5");
                isPremium = lockState.allowed;
            } else {
                Log.debug("YMK238225-0018", "flag 6");
                // For other modes, a single locked mode counts as premium only when switching from
                // the current mode to it is not allowed.
                isPremium = lockState.allowed && !isBeautyModeSwitchAllowed(beautyMode, mode);
            }
        } else {
            Log.debug("YMK238225-0018", "flag 7, result.isPremium: " + lockState.allowed);
            isPremium = lockState.allowed;
        }
        return isPremium;
    }

    public final void releaseSessionIfNotApplying() {
        // When the subject is kept, the session is not released, so the next screen can reuse it.
        if (!this.keepSubject) {
            refreshCurrentImage();
            BeautifierCommitHelper.statusManager.releaseSession(BeautifierCommitHelper.statusManager.getActiveId());
        }
    }
}
