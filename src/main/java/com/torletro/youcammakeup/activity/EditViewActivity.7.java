package com.torletro.youcammakeup.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.annotation.UiThread;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.CrossPromotionEvent;
import com.torletro.youcammakeup.clflurry.FaceTrackEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.ImageSessionUtils;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.regrouping.tutorial.TutorialPanel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.AppSettings;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKPrimitiveData;

import ad.AdUnitContent;
import callbacks.ActivityCallbacks;
import app.context.PfCommon;
import app.lanmelor.BipaConsentManager;
import app.multilayer.DatabaseHelper;
import device.DeviceCheck;
import editor.EditController;
import app.state.BeautifierCommitHelper;
import face.FaceData;
import futures.FutureChain;
import futures.FutureUtils;
import hooks.SessionInitHook;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import lw.u_2;
import app.permissions.PermissionRequest;
import live.fragment.MakeupStateFactory;
import q7.g_2;
import app.taller.TallerFragment;
import w.TintableImageView;
import w.dialogs.BusyIndicatorDialog;

@UiThread
public class EditViewActivity
        extends BaseFragmentActivity
        implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener,
        AdConfig.ServerCallback,
        ActivityCallbacks {
    public static final List<String> requiredPermissions = PermissionRequest.getStoragePermissionList();

    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public Bitmap resultBitmap;

    public int currentTabIndex = 4;
    public View animationView;

    public boolean isBeautifying;
    public boolean hasUseTemplate;
    public boolean isPaused2;
    public boolean ignoreFocus;
    public View leftPanelView;
    public View rightPanelView;
    public View colorPickerView;
    public ThreadPoolExecutor executor;
    public boolean isPaused;
    public boolean isEdited;
    public boolean hasPendingState;
    public AdController adController;
    public TutorialPanel tutorialPanel;
    public ImageView bottomImage;
    public TopToolBar topToolBar;
    public BeautyMode currentBeautyMode;
    public int defaultLevel = 4;
    @Nullable
    public WinBackPriceData winBackPriceData = null;
    public boolean isRestoreFlagSet;
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);
    public MinerixEventDebugView minerixDebugView;
    public final BipaConsentManager memoryChecker = new BipaConsentManager();
    public Runnable pendingRunnable = null;
    public Runnable onSaveRunnable;
    public boolean destroyed = false;
    public EditController editController;
    public TintableImageView tintableImage;
    public ImageView imageView;
    public View bottomView;
    public final Collection<ImageStateListener> stateListeners = new ArrayList<>();
    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();

    /**
     * Applies a deep-link intensity to the last makeup state and republishes that state. Lip
     * stick, lip art and eye contact set both the layer strength and each non-null colour's
     * intensity. Skin smoother sets only its own strength. Any other mode, or a dedicated layer
     * that is null, falls back to the general layer for the mode and style. Returns false when
     * there is no makeup state, when the fallback layer is null, or when anything throws.
     */
    public final boolean applyDeepLinkIntensity(@NonNull BeautyMode beautyMode, @NonNull ItemSubType style, int progress) {
        try {
            MakeupState state = BeautifierCommitHelper.getLastMakeupState();
            if (state == null) {
                Log.warn("EditViewActivity", "[BeautyAgent] apply deeplink intensity aborted: makeupState is null");
                return false;
            }

            // Once a dedicated branch reports handled, applied is set from handled, so it is true
            // there. A successful fallback leaves applied at its initial true.
            boolean applied = true;
            boolean handled;
            // Modes with a dedicated setting in the makeup state
            if (beautyMode == BeautyMode.LIP_STICK) {
                AbstractMakeupState.FenveBexLayer lipGloss = state.getLipStickState();
                if (lipGloss == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] LIP_STICK setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    lipGloss.setStrength(progress);
                    if (lipGloss.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : lipGloss.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setLipStickState(lipGloss);
                    handled = true;
                }
            } else if (beautyMode == BeautyMode.LIP_ART) {
                AbstractMakeupState.ReshapeState lipFilter = state.getReshapeState();
                if (lipFilter == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] LIP_ART setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    lipFilter.setStrength(progress);
                    if (lipFilter.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : lipFilter.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setFenveBexState(lipFilter);
                    handled = true;
                }
            } else if (beautyMode == BeautyMode.EYE_CONTACT) {
                AbstractMakeupState.SizeStrengthState settings = state.getAlmeZaState();
                // If eye contact has no state yet, a default one is created first, so a missing
                // eye-contact state alone does not send it to the general fallback.
                if (settings == null) {
                    // Auto-initialize if missing
                    state.setAlmeZaState(MakeupStateFactory.createAlmeZa());
                    settings = state.getAlmeZaState();
                }
                if (settings == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] EYE_CONTACT setting is null; cannot apply strength at this time");
                    handled = false;
                } else {
                    settings.setStrength(progress);
                    if (settings.getColors() != null) {
                        for (YMKPrimitiveData.MakeupColor color : settings.getColors()) {
                            if (color != null) {
                                color.setIntensity(progress);
                            }
                        }
                    }
                    state.setAlmeZaState(settings);
                    handled = true;
                }
            } else if (beautyMode != BeautyMode.SKIN_SMOOTHER) {
                handled = false;
            } else {
                // Skin smoother has its own dedicated field
                state.setSkinSmootherStrength(progress);
                handled = true;
            }

            // Fall back to the general setting when no dedicated setting was applied
            if (!handled) {
                AbstractMakeupState.MakeupLayer layer = state.getGeneralLayer(beautyMode, style);
                if (layer == null) {
                    Log.warn("EditViewActivity", "[BeautyAgent] general setting is null for mode=" + beautyMode + " subType=" + style);
                    return false;
                }
                layer.setStrength(progress);
                if (layer.getColors() != null) {
                    for (YMKPrimitiveData.MakeupColor color : layer.getColors()) {
                        if (color != null) {
                            color.setIntensity(progress);
                        }
                    }
                }
            } else {
                applied = handled;
            }

            // Publishing happens for every path that reaches here, including the general fallback,
            // which updates the layer in place without a setter.
            StatusManager.getSharedInstance().setDataEditCenter(state);
            return applied;
        } catch (Throwable t) {
            Log.errorWithThrowable("EditViewActivity", "applyBeautyAgentDeepLinkIntensityToState failed", t);
            return false;
        }
    }

    //region doAfter
    public final void doAfterSessionInitialized() {
        Log.debug("EditViewActivity", "doAfterSessionInitialized start");
        // Template and session buffer loading is skipped on Android Q, while splash initialization
        // is suspended, without every storage permission, or while the consent prompt is pending
        // and the memory dumper is off.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q &&
                !SplashActivity.shouldSuspendInitialization() &&
                PermissionRequest.hasAllPermissions(this, requiredPermissions) && (!memoryChecker.shouldShowConsent() || MemoryDumper.INSTANCE.isEnabled())) {
            loadUseTemplate();
            loadSessionBuffer();
        }
        // A pending use template switches to its makeup and beauty mode with no subtype. This runs
        // even when loading was skipped above.
        if (hasUseTemplate == true) {
            DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(this);
            if (useTemplate != null) {
                switchToMakeupMode(useTemplate.makeupMode, useTemplate.beautyMode, ItemSubType.NONE);
            }
        }
        // The init hook is always notified, whether or not loading ran.
        SessionInitHook.INSTANCE.onSessionInitialized();
        Log.debug("EditViewActivity", "doAfterSessionInited end");
    }
    //endregion

    @ColorInt
    public final int getCompareButtonColor() {
        return getResources().getColor(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.color.compare_button_half_transparent);
    }

    public final boolean isBodyTunerShowing() {
        return getSupportFragmentManager().j0("BodyTunerFragment") != null;
    }

    /**
     * Returns a future for the beautifier result. Throws IllegalStateException if the activity is
     * no longer alive. With autoClear set, the live effect is applied directly instead.
     */
    public final ListenableFuture startBeautifierTask(boolean autoClear, MakeupState state, Boolean newSession) {
        if (!ConditionalGuards.isActivityAlive(this)) {
            throw new IllegalStateException("EditViewActivity is destroyed.");
        }
        if (autoClear) {
            return applyLiveEffect(state);
        }
        SessionState sessionState = BeautifierCommitHelper.statusManager.getCurrentSession().getSessionState();
        // A restyle runs only when the session has a source state and the current image id is not
        // yet among the session state's ids. Otherwise the method returns an already-completed
        // future holding null.
        if (BeautifierCommitHelper.statusManager.getCurrentSession().getSourceState() != null && !sessionState.getIds().contains(sessionState.getImageStateInfo().imageId)) {
            // This works on a copy of the last makeup state, with the session's source state
            // attached. The copy is then published as the data edit center before the stylist
            // request is built from it.
            MakeupState sourceState = new MakeupState(BeautifierCommitHelper.getLastMakeupState());
            sourceState.setSourceState(BeautifierCommitHelper.statusManager.getCurrentSession().getSourceState());
            BeautifierCommitHelper.statusManager.setDataEditCenter(sourceState);
            BeautifierTaskInfo beautifierTaskInfo = BeautifierTaskInfo.newBuilder().setImageType(ImageStateInfo.Type.CAMERA).withDefaults().build();
            final Stylist.StylistRequest request = new Stylist.StylistRequest.StylistRequestBuilder(sourceState, beautifierTaskInfo).setDismissable(true)
                    .setTitleRes(BusyIndicatorDialog.Text.PROCESSING.stringResId).build();
            ListenableFuture styleTaskResult = Stylist.getInstance().submit(request);
            // The stylist future is tracked before chaining, so it stays registered with the
            // activity while the callback and the combine step run.
            trackFuture(styleTaskResult);
            // The combine step runs on the main thread, and only after the stylist future has
            // succeeded.
            return FutureChain.from(styleTaskResult).whenSucceeded(new ApplyFutureCallback(this, styleTaskResult))
                    .mapOn(styleResult -> combineBeautifierResult(beautifierTaskInfo, styleResult), CallingThread.MAIN);
        }
        return Futures.immediateFuture(null);
    }

    public final void setCompareBitmap(Bitmap bitmap) {
        // The bitmap is kept as the compare image only while a state is pending. In that case the
        // divider is set to 1.0, the far end. Otherwise the bitmap is recycled at once, so callers
        // must not use it after this call.
        if (hasPendingState) {
            getPanZoomView().setCompareDividerPosition(1.0F);
            getPanZoomView().setCompareBitmap(true, bitmap);
            resultBitmap = bitmap;
        } else {
            bitmap.recycle();
        }
    }

    @RequiresPermission
    public final void handleSharedImageIntent(Runnable onFaceDataCallback) {
        Intent intent = getIntent();

        final ActivityManager activityManager = (ActivityManager)
                getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RecentTaskInfo> tasks = activityManager.getRecentTasks(10, 0);
            if (tasks != null && tasks.size() > 1) {
                ComponentName previousComponent =
                        tasks.get(1).baseIntent.getComponent();
                if (previousComponent != null) {
                    String packageName = previousComponent.getPackageName();

                    Log.debug("EditViewActivity", "packageName=" + packageName);
                }
            }
        }
        final Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri == null || Uri.EMPTY.equals(imageUri)) {
            showDecodeFailedMessage();
            return;
        }
        Log.debugWithThrowable("EditViewActivity", "intent imageUri path = " + imageUri.getPath(), new NotAnError());

        // Focus changes are ignored from here on while the shared image loads.
        ignoreFocus = true;
        // The path is resolved and the image loaded on the activity executor. The result is
        // observed on the main scheduler, where the session is loaded or the decode error is
        // handled.
        addDisposable(u_2.D(() -> uriToPath(imageUri))
                .y(path -> loadImage(imageUri, path))
                .W(xw.a_2.b(executor))
                .L(nw.a_2.c())
                .U(id -> loadSession(onFaceDataCallback, id), this::onDecodeError));
    }

    /**
     * Returns an empty completable for purchasers, or when there is neither an active session nor
     * an intent result. Otherwise free trials are applied for every beauty mode before the chain
     * runs.
     */
    public lw.a_2 prepareFreeTrialState(MakeupState state, boolean isFromIntentResult) {
        if (IAPInfo.getInstance().hasPurchased()) {
            return lw.a_2.l();
        }

        final SessionManager current = StatusManager.getSharedInstance().getCurrentSession();
        if (current != null && current.hasActiveSession() || isFromIntentResult) {
            for (BeautyMode beautyMode : getBeautyModes()) {
                PremiumFeatureFreeTrialUtils.applyFreeTrial(state, beautyMode);
            }
            return lw.a_2.y(() -> {
                applyIapPurchase(state);
            })
                    .P(DatabaseHelper.ioScheduler)
                    .H(nw.a_2.c())
                    .f(u_2.m(() -> createBeautifierTask(state))
                            .r(e -> logResetPremiumError(e))
                            .G()
                            .f(lw.a_2.B(() -> saveEditSession(state)))
                            .H(nw.a_2.c()))
                    .f(lw.a_2.B(this::removePremiumFeature));
        } else {
            return lw.a_2.l();
        }
    }

    /**
     * Always returns true. The slide animation is skipped when animations are disabled on the
     * device.
     */
    public boolean showTallerFragment(@Nullable ImageBufferWrapper buffer) {
        androidx.fragment.app.i0_2 transaction = getSupportFragmentManager().o();
        if (!DeviceCheck.isAnimationDisabled()) {
            transaction.s(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.anim.enter_from_bottom, com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.anim.exit_to_bottom);
        }
        TallerFragment fragment = new TallerFragment();
        fragment.setImageBuffer(buffer);
        transaction.q(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.animationRoomLayout, fragment, "TallerFragment");
        transaction.i();
        fadeOutFaq();
        // The toolbar visibility update is posted so it runs after the fragment transaction has
        // been committed.
        getWindow().getDecorView().post(this::updateToolbarVisibility);
        return true;
    }

    public final void showToolBarMessage(@NonNull String title, @Nullable MakeupMode mode, @NonNull BeautyMode beautyMode, @NonNull final ItemSubType style) {
        // Nothing is shown without a beauty agent target, a toolbar or a non-empty title.
        // Otherwise the side panels are hidden and the activity is marked as edited.
        if (!hasBeautyAgentTarget())
            return;

        if (topToolBar == null) {
            return;
        }
        final String msg = getModeTitle(beautyMode, style, title);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        isEdited = true;
        if (leftPanelView != null) {
            leftPanelView.setVisibility(View.GONE);
        }
        if (rightPanelView != null) {
            rightPanelView.setVisibility(View.GONE);
        }
        topToolBar.showMessage(true, msg);
    }

    public void exitToLauncher() {
        if (ConditionalGuards.isActivityAlive(EditViewActivity.this)) {
            // This listener is removed only when a launcher is about to be started. The activity
            // finishes either way.
            if (!isBackTargetFinish()) {
                StatusManager.getSharedInstance().removeStateChangedListener(EditViewActivity.this);
                startActivity(new Intent(EditViewActivity.this, LauncherActivity.class));
            }
            EditViewActivity.this.finish();
        }
    }

    public TopToolBar getTopToolBar() {
        return topToolBar;
    }

    public boolean isBeautyModeEnabled(BeautyMode beautyMode) {
        Boolean enabled = beautyModeEnabled.get(beautyMode);
        // Lip plumper and lip wrinkle share a single flag, stored under LIP_PLUMPER. A missing
        // entry counts as disabled.
        if (beautyMode == BeautyMode.LIP_PLUMPER || beautyMode == BeautyMode.LIP_WRINKLE) {
            enabled = beautyModeEnabled.get(BeautyMode.LIP_PLUMPER);
        }
        return enabled != null && enabled;
    }

    public final void chainFuture(final SettableFuture promise, ListenableFuture future) {
        // The callback is guarded by the activity condition, so the promise is completed only
        // while the activity condition holds.
        FutureUtils.addCallback(future, ConditionalGuards.guardCallback(ConditionalGuards.activityCondition(this), new FutureSetNullCallback(this, promise)));
    }

    /**
     * Emits once on a background scheduler and restores the image into the view engine with
     * isDuringLoading set to true.
     */
    public final u_2<Long> createTimestampObservable() {
        return u_2.H(Boolean.TRUE)
                .L(xw.a_2.c())
                .W(xw.a_2.c())
                .y(isDuringLoading -> restoreImageToViewEngine(isDuringLoading));
    }

    public final void hideTutorialPanel() {
        if (tutorialPanel != null) {
            // The tutorial is recorded as seen before the panel is removed, and the back action is
            // re-enabled afterwards.
            PreferenceHelper.markRegroupingTutorialSeen();
            final androidx.fragment.app.i0_2 transaction = getSupportFragmentManager().o();
            transaction.o(tutorialPanel);
            transaction.h();
            enableBackAction();
        }
    }

    /**
     * This setter writes isPaused.
     */
    public void setSkipCrossPromotion(boolean skipCrossPromotion) {
        isPaused = skipCrossPromotion;
    }

    public final void initCrossPromotionBanner(AdUnitContent.AdUnitItem item) {
        // When the editable menu is not active, the image session utilities are reset and no
        // banner is shown.
        if (!isEditableMenuActive()) {
            ImageSessionUtils.reset();
            return;
        }
        final View close = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionClose);
        final TextView title = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionTitle);
        final TextView description = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionDescription);
        final TextView action = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionAction);
        final ImageView icon = findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.ycpCrossPromotionIcon);

        title.setText(item.getTopTitle());
        description.setText(item.getTopSubTitle());
        action.setText(item.getBtnText());

        // Image-loading errors are logged so they do not stop the banner from being shown. A null
        // banner image list leaves the icon unchanged.
        try {
            if (item.getBannerImageList() != null) {
                com.bumptech.glide.c_2.v(PfCommon.getContext())
                        .A(item.getBannerImageList().getImageUrl())
                        .a(((g_2) new g_2().j())
                                .h0(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.banner_icon_ycv))
                        .M0(icon);
            }
        } catch (Error error) {
            Log.errorWithThrowable("EditViewActivity", "initYCVBCrossPromotionBanner, error when load image", error);
        }
        close.setOnClickListener(v -> resetNetworkTask(v));

        colorPickerView.setOnClickListener(v -> onCrossPromoteClicked(item, v));
        colorPickerView.setVisibility(View.VISIBLE);

        // One "show" event is sent per banner setup, keyed by the ad unit item id.
        final HashMap<String, String> params = new HashMap<>();
        params.put("operation", "show");
        params.put("banner_id", item.getAdUnitItemID());
        CrossPromotionEvent.create(params).send();
    }

    /**
     * Intent checks run in priority order: camera, then SKU type, then look. Anything else is
     * treated as a deep-link template.
     */
    public final void handleIntent(boolean firstEntry) {
        if (isCameraIntent()) {
            handleTryMakeupIntent(getIntent(), firstEntry);
        } else if (hasSkuTypeExtra()) {
            handleSkuIntent(getIntent(), firstEntry);
        } else if (isLookIntent()) {
            handleDownloadIntent(getIntent(), firstEntry, this::resetLookToolbar);
        } else {
            prepareDeepLinkTemplate(getIntent());
        }
    }

    @Nullable
    public TutorialPanel getTutorialPanel() {
        return tutorialPanel;
    }

    public final boolean isRestoreFlagSet() {
        return isRestoreFlagSet;
    }

    public final void reloadAfterResult(Boolean unused) {
        reloadSession();
    }

    public void removeStateListener(ImageStateListener listener) {
        // Removal synchronizes on the activity itself. An unknown listener is ignored.
        synchronized (this) {
            if (stateListeners.contains(listener)) {
                stateListeners.remove(listener);
            }
        }
    }

    public void setLayoutForMode() {
        if (AppSettings.ColorPicker.isEnabled()) {
            setContentView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.activity_edit_view_color_picker);
        } else {
            setContentView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.activity_edit_view);
        }
    }

    public final ListenableFuture<Void> applyLiveEffect(MakeupState state) {
        // A flattened effect is only logged here. Applying still proceeds.
        if (isEffectFlattened()) {
            Log.debug("EditViewActivity", "applyLiveEffect at wrong timing, isEffectFlattened is true!!");
        }
        SettableFuture<Void> future = SettableFuture.create();
        // The busy session is created with a 2000 ms value, from TimeUnit.SECONDS.toMillis(2).
        final BusySession session = createBusySession(TimeUnit.SECONDS.toMillis(2L), 0);

        addDisposable(u_2.D(() -> buildStateAndCheckEffects(state))
                .W(xw.a_2.c())
                .y(data -> loadLookAsync(data))
                .L(nw.a_2.c())
                .U(result -> onDataEditResult(future, session, result),
                        error -> onApplyLiveEffectFailed(future, error)));
        // The future completes when the data edit result arrives on the main scheduler, or fails
        // through the error handler.
        return future;
    }

    public final void reloadSession() {
        loadUseTemplate();
        loadSessionBuffer();
    }

    public boolean goSomewhereIfWrong() {
        // Returns true when the caller should stop. With no view-engine face, the camera is
        // opened.
        if (hasNoViewEngineFace()) {
            Log.errorWithThrowable("EditViewActivity", "goSomewhereIfWrong(), comeFromCameraWithoutBuffer() is true", new Throwable());
            openCameraIfPermitted();
            return true;
        }

        boolean hasImageStateInfo = BeautifierCommitHelper.hasLastCommitEdits();
        if (!hasImageStateInfo && ConditionalGuards.isActivityAlive(this)) {
            Log.errorWithThrowable("EditViewActivity", "goSomewhereIfWrong(), image id: " + BeautifierCommitHelper.statusManager.getImageId(), new Throwable());

            // A failed restore relaunches this activity once, carrying IS_RESTART and the same
            // extras, when the image id is not -1. A second failure, or id -1, goes to the
            // launcher, which prevents a relaunch loop.
            boolean isRestart = getIntent().getBooleanExtra("IS_RESTART", false);
            Intent intent;
            if (!isRestart && BeautifierCommitHelper.statusManager.getImageId() != -1L) {
                intent = new Intent(this, EditViewActivity.class).putExtras(getIntent()).putExtra("IS_RESTART", true);
            } else {
                intent = new Intent(this, LauncherActivity.class);
            }
            finish();
            startActivity(intent);
        }

        return !hasImageStateInfo;
    }

    public boolean isEffectFlattened() {
        return getIntent().getBooleanExtra("IS_EFFECT_FLATTENED", false);
    }

    public final void onFaceDataResult(FaceData faceData) {
        // Identity comparison: only the DEFAULT_FACE instance counts as no face. A face-track
        // event is sent with 0 for no face and 1 otherwise.
        if (faceData == FaceDataUnit.DEFAULT_FACE) {
            new FaceTrackEvent(0).send();
            handleNoFace();
        } else {
            new FaceTrackEvent(1).send();
            applyFaceData(faceData);
        }

        // A pending runnable runs at most once, after the face result has been handled.
        if (pendingRunnable != null) {
            pendingRunnable.run();
            pendingRunnable = null;
        }
    }

    /**
     * Errors raised while regaining top-resumed status are logged, and the template and session
     * buffer are reloaded.
     */
    public final void handleTopResumedError(final Throwable e) {
        Log.errorWithThrowable("EditViewActivity", "onTopResumedActivityChanged exception", e);
        reloadSession();
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo imageStateInfo, boolean isExternalImage);
    }
}
