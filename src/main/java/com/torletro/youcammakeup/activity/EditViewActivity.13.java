package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.EditSetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping;
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegroupingViewModel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.UnitController;
import com.torletro.youcammakeup.utility.AIExpansionHelper;
import com.torletro.youcammakeup.utility.AIHairStyleHelper;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.AiEnhanceHelper;
import com.torletro.youcammakeup.utility.AiExpressionHelper;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.StageTimer;
import com.torletro.youcammakeup.utility.VersionUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.IAPStruct$PayloadPreviewInfo;
import com.torletro.youcammakeup.utility.iap.IAPUtils;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.dialogs.PromotePremiumDialogFactory;
import com.torletro.youcammakeup.widgetpool.dialogs.PromotePremiumFeatureDialog;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import device.DeviceCheck;
import app.dradezo.WrinkleRemovalFeature;
import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;
import lw.u_2;
import lw.z_2;
import app.multilayer.AnimationFragment;
import app.multilayer.DatabaseHelper;
import panel.BaseEffectSubPanel;
import app.colorpicker.EditingSessionPanel;
import preview.PreviewController;
import rxutil.ErrorHandler;
import rxutil.FutureConverter;
import app.state.BeautifierCommitHelper;
import toolbar.BottomToolbarManager;
import ui.BaseFragment;
import ui.ViewListener;
import w.BarrierView;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.ImageChangeListener,
        StatusManager.PanelChangeListener, StatusManager.ModeChangeListener, StatusManager.FaceChangeListener,
        StatusManager.SessionChangeListener, AdConfig.ServerCallback, ViewListener {
    public BarrierView barrierView;
    public TintableImageView tintableImage;
    public UnitController controller;
    public FineTuneToolBar fineTuneToolBar;
    public View leftPanelView;
    public View rightPanelView;
    public boolean hasPendingState;
    public boolean hasPendingDownload;
    public boolean isPaused2;
    public boolean isAdjusting;
    public boolean ignoreFocus;
    public boolean isBackLocked;
    public ThreadPoolExecutor executor;
    public FPSampleController fpSampleController;
    public PreviewController previewController;
    public Bitmap resultBitmap;
    public boolean destroyed = false;
    public MakeupMenuBottomToolbar menuToolbar;
    public BottomToolbarManager bottomToolbarManager;
    public BusySession activeEditor;
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();
    public ToolBarViewHolder panelState;

    public PresetArcMenu presetArcMenu;

    public ActionListener callbackListener;


    public int currentTabIndex = 4;

    public int defaultLevel = 4;

    public BeautyMode currentBeautyMode;

    public static boolean loadingFinished = false;

    @Nullable
    public WinBackPriceData winBackPriceData = null;

    public String deepLinkType = "";


    /**
     * Caches a session state's image buffer under that state's image id so later views can reuse
     * it without re-rendering.
     */
    public static final class RenderStateTask implements Runnable {
        public final SessionState state;

        public RenderStateTask(@NonNull SessionState state) {
            this.state = state;
        }

        @Override
        public void run() {
            ImageBufferWrapper buf = state.getImageBuffer();
            // A state with no image buffer is skipped, so running this can leave the cache
            // unchanged.
            if (buf != null) {
                ViewEngine.getInstance().cacheImageBuffer(state.getImageStateInfo().imageId, buf);
            }
        }
    }

    public interface LifecycleCallbacks {
        void onPresetRemoved();

        void onPresetApplied();

        void onPresetFavorited();
    }

    /**
     * Renders the current session state into a cached image buffer, but only when the view engine
     * holds no buffer for the current image and the session reports unsaved state changes;
     * otherwise nothing runs and no busy indicator appears.
     */
    public final void loadSessionBuffer() {
        final long sessionId = StatusManager.getInstance().getCurrentImageId();
        SessionManager session = StatusManager.getInstance().getSessionManager(sessionId);
        boolean bufferExists = ViewEngine.getInstance().hasImageBuffer(sessionId);
        boolean stateDirty = session.isStateChanged();
        if (!bufferExists && stateDirty) {
            ListenableFuture<?> f;
            EditingSessionPanel activeSessionPanel = getFeaturePanel();
            // An effect sub-panel renders its own state; any other panel (or none) falls back to
            // caching the session's current state on the shared executor.
            if (activeSessionPanel instanceof BaseEffectSubPanel) {
                f = ((BaseEffectSubPanel) activeSessionPanel).renderCurrentState();
            } else {
                // Boolean.TRUE is only the completion value of the task; RenderStateTask itself
                // returns nothing and callers only wait for it to finish.
                ListenableFutureTask<Boolean> task = ListenableFutureTask.create(new RenderStateTask(session.getCurrentState()), Boolean.TRUE);
                f = task;
                executor.execute(task);
            }
            // The busy indicator opens after the render is started and is closed in onDone, so it
            // closes on success or failure alike; the guard skips the callback once the activity
            // is no longer alive, which leaves the session unclosed in that case.
            final BusySession busySession = showBusyIndicator();
            FutureUtils.addCallback(f, ConditionalGuards.guardCallback(ConditionalGuards.activityCondition(this), new TaskCallback<Object>() {
                @Override
                public void onDone() {
                    busySession.close();
                }
            }), CallingThread.MAIN);
        }
    }

    /**
     * Does nothing when no fine-tune toolbar exists. Hidden views are restored before the fragment
     * is hidden, and the session state is refreshed last so it reflects the toolbar being gone.
     */
    public void hideFineTuneToolBar() {
        if (fineTuneToolBar == null) {
            return;
        }
        restoreHiddenViews();

        getSupportFragmentManager().o()
                .n(fineTuneToolBar)
                .i();

        // The shared toolbar state is reset before the instance is hidden; 4 is the value of
        // View.INVISIBLE.
        FineTuneToolBar.resetState();
        fineTuneToolBar.setToolBarVisibility(4);
        fineTuneToolBar.onHidden();

        refreshSessionState();
    }


    /**
     * Emits true when a premium prompt is needed. With no current beauty mode, a state that needs
     * promotion short-circuits to false. Otherwise any premium mode the user cannot switch to, and
     * whose free trial check passes, yields true at once.
     */
    public u_2<Boolean> checkBeautyModeAvailability() {
        BeautyMode currentBeautyMode = StatusManager.getInstance().getCurrentBeautyMode();
        MakeupState blendEffectState = BeautifierCommitHelper.getLastMakeupState();
        if (currentBeautyMode == BeautyMode.UNDEFINED &&
                this.needsPromotion(blendEffectState)) {
            return u_2.H(false);
        } else {
            List<BeautyMode> premiumModes = getBeautyModes();

            // Modes covered by the free trial are dropped from the list first, so they never
            // trigger the prompt while the trial state holds.
            if (IAPUtils.isFreeTrialState(blendEffectState)) {
                premiumModes.removeAll(IAPUtils.FREE_TRIAL_MODES);
            }
            for (BeautyMode beautyMode : premiumModes) {
                if (!isBeautyModeSwitchAllowed(currentBeautyMode, beautyMode)) {
                    if (this.checkFreeTrial(blendEffectState, beautyMode)) {
                        Log.g("YMK238225-0018", "flag 1, currentBeautyMode: " + currentBeautyMode + ", beautyMode: " + beautyMode);
                        return u_2.H(true);
                    }
                }
            }

            // When the prompt cannot be shown directly, IAP info is fetched lazily on the database
            // scheduler and the decision is deferred to evaluatePremiumStatus.
            if (!this.canShowPremiumPrompt(blendEffectState)) {
                Log.g("YMK238225-0018", "flag 2");
                return u_2.D(() -> this.getIapInfoFor(blendEffectState))
                        .W(DatabaseHelper.SCHEDULER)
                        .I((result -> this.evaluatePremiumStatus(currentBeautyMode, result)));
            }
            return u_2.H(false);
        }
    }

    public final boolean isReshapePanelShown() {
        return getSupportFragmentManager().j0("RegroupingReshapePanel") != null;
    }


    /**
     * Skipped while the activity is paused, so an ad is never shown over a paused screen.
     */
    public final void showAd(final AdController adController) {
        if (this.isPaused2) {
            return;
        }
        adController.show();
    }


    /**
     * Clears the back lock, turns comparison off, and re-enables touch. Always returns true.
     */
    public final boolean restoreOriginalImage() {
        isBackLocked = false;
        getPanZoomView().setCompareBitmap(false, resultBitmap);
        setTouchEnabled(Boolean.TRUE);
        return true;
    }

    public final void saveAiEnhanceResult(String savedImagePath) {
        Log.g("EditViewActivity", "saveAiEnhanceResultToGlobalHistory, path: " + savedImagePath);
        AiEnhanceHelper.Companion.saveToGlobalHistory(this, savedImagePath);
    }

    /**
     * False whenever an animation room, sub panel or feature panel is open. Under group B with the
     * regrouping toolbar, only the BEAUTIFY and EDIT item types count as editable; in every other
     * case the result is true.
     */
    public final boolean isEditableMenuActive() {
        if (isAnimationRoomShown() ||
                isSubPanelShown() ||
                getFeaturePanel() != null) {
            return false;
        }
        if (AbTestManager.isGroupB() && menuToolbar instanceof MakeupMenuBottomToolbarRegrouping) {
            final MakeupMenuBottomToolbarRegroupingViewModel.ItemType itemType = ((MakeupMenuBottomToolbarRegrouping) menuToolbar).getModelItemType();
            return itemType == MakeupMenuBottomToolbarRegroupingViewModel.ItemType.BEAUTIFY ||
                    itemType == MakeupMenuBottomToolbarRegroupingViewModel.ItemType.EDIT;
        } else {
            return true;
        }
    }

    /**
     * Returns a cancelled future when no pan-zoom view exists. The buffer request is issued only
     * after the result future is built, so the blending callback is registered before any loading
     * can complete.
     */
    public ListenableFuture<ImageBufferWrapper> getImageForSaveHistory(final EditSetting setting, boolean isPreview, boolean doVmSapping, Runnable vmSappingFinishTask) {
        GLImageView panZoomView = this.getPanZoomView();
        if (panZoomView == null) {
            return Futures.immediateCancelledFuture();
        }
        ImageLoader.BufferRequest config = createImageLoadConfig(setting, isPreview, true);
        Log.w("EditViewActivity", "Get image from session for save history");
        ListenableFuture<ImageBufferWrapper> result = loadSessionImage(setting, config, false);
        if (doVmSapping) {
            Log.w("EditViewActivity", "Wait until image blended then save history");
            // Waits for both the loaded buffer and the blend completion, then keeps only the first
            // result, which is the image buffer.
            result = FutureChain.from(Futures.allAsList(result, config.whenBlended(vmSappingFinishTask))).transform(buffers -> getFirstWrapper(buffers));
        }
        panZoomView.requestBuffer(ImageLoader.BufferName.curView, config);
        return result;
    }

    // Back action is enabled while the gate is added, then disabled again if it was before.
    @Override
    public int addRunnableToGate(Runnable runnable) {
        // The gate can only be added while back actions are enabled; the previous disabled state
        // is put back afterwards so callers see no change.
        boolean needUnlock = isBackActionDisabled();
        enableBackActionGate();
        int result = super.addRunnableToGate(runnable);
        if (needUnlock) disableBackActionGate();
        return result;
    }

    public void applyPendingEdit() {
        if (bottomToolbarManager.isCompareEnabled()) {
            applyTintColor(getCompareButtonColor());
        }
    }

    /**
     * Looks for the renew-reminder container in the feature panel first, then in the animation
     * room, and finally anywhere in the window. Returns null if none holds it.
     */
    @Nullable
    public final View findFeatureOverlayView() {
        View featurePanelContainer = findViewById(R.id.featurePanelContainer);
        View featureContainerOverlay = null;
        if (featurePanelContainer != null) {
            featureContainerOverlay = featurePanelContainer.findViewById(R.id.cancelRenewReminderContainer);
            if (featureContainerOverlay != null) {
                return featureContainerOverlay;
            }
        }

        final View animationRoom = findViewById(R.id.animationRoomLayout);
        if (animationRoom != null) {
            featureContainerOverlay = animationRoom.findViewById(R.id.cancelRenewReminderContainer);
            if (featureContainerOverlay != null) {
                return featureContainerOverlay;
            }
        }

        final Window window = getWindow();
        final View decorView = window.getDecorView();
        return decorView.findViewById(R.id.cancelRenewReminderContainer);

    }


    /**
     * True for the unmodified default original look, or for any state that uses premium modes.
     * Because && binds tighter than ||, the premium check stands alone.
     */
    public final boolean isOriginalLook(MakeupState blendEffectState) {
        String currentPatternId = blendEffectState.getPatternId();
        return !TextUtils.isEmpty(currentPatternId) && "default_original_looks".equalsIgnoreCase(currentPatternId)
                && !blendEffectState.isModified() || !CollectionUtils.isEmpty(getPremiumModes(blendEffectState));
    }


    /**
     * All conditions must hold: not blocked by test config, A/B group B, and memory dumping off.
     * After that, either a forced test flag or a minimum version together with the user preference
     * enables the feature.
     */
    public boolean isBeautyFeatureAvailable() {
        return !TestConfigHelper.getInstance().isBeautyFeatureBlocked()
                && AbTestManager.isGroupB()
                && !(MemoryDumper.Companion.isEnabled())
                && (TestConfigHelper.getInstance().isBeautyFeatureForced() ||
                VersionUtils.isAtLeast(VersionUtils.MIN_FEATURE_VERSION) && PreferenceHelper.isBeautyFeatureEnabled());

    }

    public final void onCloseClick(View ignored) {
        applyAndExportImage();
    }

    public final z_2 createBeautifierTask(MakeupState blendEffectState) {
        return FutureConverter.toSingle(createBeautifierTaskFuture(blendEffectState, true), CallingThread.ANY);
    }


    /**
     * Only acts for a beauty agent without a type. The visibility update is posted to the decor
     * view so it runs after the current layout pass, and the pending flag is set beforehand.
     */
    public void postPendingUpdate() {
        if (!isBeautyAgentWithoutType()) {
            return;
        }
        hasPendingState = true;
        getWindow().getDecorView().post(this::updateToolbarVisibility);
    }

    /**
     * With a beauty agent target, the image is exported only after the history save completes;
     * without one, it is just saved.
     */
    public final void saveAiExpansionResult(String savedImagePath) {
        Log.g("EditViewActivity", "saveAiExpansionResultToGlobalHistory, path: " + savedImagePath);

        if (hasBeautyAgentTarget()) {
            AIExpansionHelper.Companion.saveToGlobalHistoryThen(this, savedImagePath, new Runnable() {
                @Override
                public void run() {
                    applyAndExportImage();
                }
            });
        } else {
            AIExpansionHelper.Companion.saveToGlobalHistory(this, savedImagePath);
        }
    }

    /**
     * The slide animation is skipped on devices that should not animate. The FAQ fades out after
     * the fragment is committed. Always returns true.
     */
    public boolean showAnimatedEffectDialog() {
        final FragmentTransaction transaction = getSupportFragmentManager().o();
        if (!DeviceCheck.shouldSkipAnimation()) {
            transaction.s(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.q(R.id.animationRoomLayout, new AnimationFragment(), "AnimatedEffectDialog");
        transaction.i();

        fadeOutFaq();
        return true;
    }


    public void applyTemplateState(final AbstractMakeupState.PatternMakeupState patternState) {
        // The pattern is applied only when it has a GUID and exactly two palette items; any other
        // state is ignored.
        if (patternState != null && !TextUtils.isEmpty(patternState.getPatternGuid()) && !CollectionUtils.isEmpty(patternState.getPaletteItems()) && patternState.getPaletteItems().size() == 2) {
            applyPattern(patternState.getPatternGuid(), patternState.isCustomPattern());
        }
    }

    public final void updateHasPendingUse() {
        hasPendingDownload = DownloadUseUtils.getPendingUseItem(this) != null
                || ColorPickerUnit.getPendingColorItem(this) != null;
    }

    public void clearFeaturePoints() {
        fpSampleController.clear();
    }


    public boolean isFreeTrialFeatureActive() {
        return hasPremiumTrialFeature(BeautifierCommitHelper.getLastMakeupState());
    }

    /**
     * The switch is allowed for the same mode or for these paired modes: lip art from lipstick,
     * nose size from nose contour, and lip plumper and wrinkle either way. Wrinkle-removal modes
     * are always allowed. The pairs compare against the global current mode, not the parameter.
     */
    public boolean isBeautyModeSwitchAllowed(BeautyMode currentBeautyMode, BeautyMode beautyMode) {
        return currentBeautyMode == beautyMode
                || beautyMode == BeautyMode.LIP_ART && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_STICK
                || beautyMode == BeautyMode.NOSE_SIZE && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.CONTOUR_NOSE
                || beautyMode == BeautyMode.LIP_PLUMPER && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_WRINKLE
                || beautyMode == BeautyMode.LIP_WRINKLE && StatusManager.getInstance().getCurrentBeautyMode() == BeautyMode.LIP_PLUMPER
                || WrinkleRemovalFeature.contains(beautyMode);
    }

    public final void handleDoneClick(View ignored) {
        handleBackPress2();
    }

    public final void refreshOnUiThread() {
        runOnUiThread(this::refreshViews);
    }

    /**
     * Only cancels the toolbar change when an adjustment was in progress, so repeated calls are
     * harmless.
     */
    public final void resetPendingPanelChange() {
        if (isAdjusting) {
            isAdjusting = false;
            if (menuToolbar != null) {
                menuToolbar.cancelPendingChange();
            }
        }
    }

    public final void saveAiExpressionResult(String savedImagePath, AbstractMakeupState.AiExpressionSetting aiExpressionSetting) {
        Log.g("EditViewActivity", "saveAiExpressionResultToGlobalHistory, path: " + savedImagePath);

        AiExpressionHelper.Companion.saveToGlobalHistory(this, savedImagePath, aiExpressionSetting);
    }

    public void setupPresetArcMenu(
            boolean isFavorite,
            int buttonVisibility,
            LifecycleCallbacks callbacks) {
        if (presetArcMenu != null && controller != null) {
            presetArcMenu.setAsFavorite(isFavorite);
            // Favoriting toggles based on the flag captured at setup, so the menu must be set up
            // again after the favorite state changes.
            presetArcMenu.setCallback(new PresetArcMenu.ArcMenuListener() {
                @Override
                public void onAddClick() {
                    if (isFavorite) {
                        getUnitController(EditViewActivity.this).removeFavorite();
                    } else
                        getUnitController(EditViewActivity.this).addFavorite(UnitController.FALLBACK);
                    callbacks.onPresetFavorited();
                }

                @Override
                public void onDeleteClick() {
                    getUnitController(EditViewActivity.this).deletePreset();
                    callbacks.onPresetRemoved();

                }

                @Override
                public void onMenuHidden() {
                    callbacks.onPresetApplied();
                }
            });
            presetArcMenu.setButtonVisibility(buttonVisibility);
        }
    }

    public void handleIapPreview(@NonNull IAPStruct$PayloadPreviewInfo info) {
        setPendingImageUrl(info.sourceType);
    }

    public void postToToolbar(Runnable runnable) {
        menuToolbar.runWhenReady(runnable);
    }

    public MakeupMenuBottomToolbar.PanelType getCurrentPanelType() {
        if (menuToolbar != null) {
            return menuToolbar.getPanelType();
        }
        return MakeupMenuBottomToolbar.PanelType.NONE;
    }

    /**
     * True if any of the five reshape-style modes has used its free trial, or if the state carries
     * an enabled trial setting.
     */
    public final boolean hasPremiumTrialFeature(@NonNull final MakeupState blendEffectState) {
        return PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.FACE_RESHAPE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.EYE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.NOSE_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.LIP_SIZE, false)
                || PremiumFeatureFreeTrialUtils.isFreeTrialUsed(blendEffectState, BeautyMode.VALSAVEL, false)
                || (blendEffectState.getTrialSetting() != null && blendEffectState.getTrialSetting().isEnabled());
    }

    public boolean isBarrierVisible() {
        return barrierView != null && barrierView.getVisibility() == View.VISIBLE;
    }

    /**
     * The UI refresh runs on the UI thread once the restore finishes. Always returns false.
     */
    public final boolean restoreSessionAndRefresh() {
        final EditViewActivity that = this;
        SessionRestoreUtil.restoreSession(() -> that.refreshOnUiThread());
        return false;

    }

    public final void loadUseTemplate() {
        // Runs only when focus is ignored or no redirect happened.
        if (ignoreFocus || !goSomewhereIfWrong2()) {
            StatusManager.getInstance().setCurrentView("editView");
            addDisposable(DownloadUseUtils.observeUseTemplate(this)
                    .L(nw.a_2.c())
                    .U(new qw.e_2<AtomicReference<DownloadUseUtils.UseTemplate>>() {
                        @Override
                        public void accept(AtomicReference<DownloadUseUtils.UseTemplate> useItem) {
                            // Back is pressed only for a valid template outside a transition, with
                            // both toolbars present; the refresh waits for the menu toolbar to be
                            // ready, and the callback removes itself so it fires once.
                            if (BaseFragment.isValidTemplate(useItem.get())
                                    && !isTransitioning(EditViewActivity.this)
                                    && getTopToolBar(EditViewActivity.this) != null
                                    && getMenuToolbar(EditViewActivity.this) != null) {
                                setAdjusting(EditViewActivity.this, true);
                                handleBackPress();

                                getMenuToolbar(EditViewActivity.this).addReadyCallback(new BaseFragment.ReadyCallback() {
                                    @Override
                                    public void onReady() {
                                        getMenuToolbar(EditViewActivity.this).removeReadyCallback(this);
                                        triggerRefresh(EditViewActivity.this);
                                    }
                                });
                            }
                            YMKSavingPageEvent.onEditViewEntered();

                            // The live-camera state is refreshed only when back is not locked and
                            // a preview controller exists.
                            if (!isBackLocked && getPreviewController(EditViewActivity.this) != null) {
                                refreshLcState(EditViewActivity.this);
                            }
                            if (StatusManager.getInstance().isFromLiveCamera()) {
                                bottomToolbarManager.update(LiveMakeupCtrl.getLiveMakeupState());
                                PremiumFeatureFreeTrialUtils.refreshTrialState();
                            }

                            findViewById(R.id.viewerLayout).setVisibility(View.VISIBLE);
                            refreshLfState(EditViewActivity.this);
                            getBaseState(EditViewActivity.this).update(getFaceDataHelper(EditViewActivity.this));
                            StageTimer.getInstance().stop();
                        }
                    }, ErrorHandler.DEFAULT));
        }
    }

    public final void saveAiHairstyleResult(String savedImagePath,
                                       boolean isAuto,
                                       AbstractMakeupState.AiHairStyleSetting aiHairStyleSetting,
                                       boolean blockHairdryer,
                                       @Nullable String resourceId) {
        Log.g("EditViewActivity", "saveAiHairstyleResultToGlobalHistory, path: " + savedImagePath);
        if (hasBeautyAgentTarget()) {
            AIHairStyleHelper.Companion.saveToGlobalHistoryThen(this, savedImagePath, isAuto, aiHairStyleSetting, blockHairdryer, resourceId, new Runnable() {
                @Override
                public void run() {
                    applyAndExportImage();
                }
            });
        } else {
            AIHairStyleHelper.Companion.saveToGlobalHistory(this, savedImagePath, isAuto, aiHairStyleSetting, blockHairdryer, resourceId);
        }
    }

    public final void showFreeTrialDialog() {
        final PromotePremiumFeatureDialog featureDialog = PromotePremiumDialogFactory.create(this, PreferenceHelper.getFreeTrialDialogType());
        featureDialog.setCallback(new PromotePremiumFeatureDialog.Callback() {
            @Override
            public void onNoThanks() {
                Log.g("EditViewActivity", "click no, thanks");
            }

            @Override
            public void onStartTrial() {
                Log.g("EditViewActivity", "click start free trial");
            }
        });
        featureDialog.show();
        // The shown flag is stored right after show(), whichever button the user then picks.
        PreferenceHelper.setFreeTrialDialogShown(true);
    }

    /**
     * Returns a cancelled future when there is no feature panel or the activity is not alive. The
     * panel's state is applied even in the second case.
     */
    public ListenableFuture<BeautifierTaskInfo> createBeautifierTaskFuture(final MakeupState blendEffectState, final boolean isBeautifyImage) {
        final EditingSessionPanel panel = this.getFeaturePanel();
        if (panel == null) {
            return Futures.immediateCancelledFuture();
        }
        panel.setMakeupState(blendEffectState);
        panel.applyState();

        if (ConditionalGuards.isActivityAlive(this)) {
            final BeautifierTaskInfo.BeautifierTaskInfoBuilder builder = BeautifierTaskInfo.builder().enableBlend().enableFaceDetection().enableMakeup();
            // Beautify and reshape are added on top of blend, face detection and makeup only for
            // full beautify requests.
            if (isBeautifyImage) {
                builder.enableBeautify().enableReshape();
            }
            final BeautifierTaskInfo task = builder.build();
            // The request receives a copy of the state, so later edits to the passed state do not
            // reach the task.
            return this.getBeautifierTask(new Stylist.StylistRequest.StylistRequestBuilder(new MakeupState(blendEffectState), task).build());
        }
        return Futures.immediateCancelledFuture();
    }

    public void resetToolbarState() {
        menuToolbar.resetState();
    }

    public final List<String> getFreeTrialFeaturesFromIntent() {
        final List<String> args = new ArrayList<>();
        final Intent intent = this.getIntent();
        // Only the AI retake launch source adds a feature; otherwise the list is empty.
        if (intent != null && ("TYPE_AI_RETAKE".equalsIgnoreCase(intent.getStringExtra("LAUNCH_PHOTO_EDIT_FROM_AI_FEATURE")))) {
            args.add(PremiumFeatureFreeTrialUtils.FreeTrialFeature.AI_RETAKE.getId());
        }
        return args;
    }

    public final boolean hasSkuTypeExtra() {
        final Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            // A missing or empty SkuType extra counts as absent.
            return !TextUtils.isEmpty(intent.getExtras().getString("SkuType", ""));
        }
        return false;
    }

    public final boolean isFeaturePanelShown() {
        return this.panelState != null && panelState.isShowing();
    }
}
