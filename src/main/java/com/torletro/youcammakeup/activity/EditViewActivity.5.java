package com.torletro.youcammakeup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.regrouping.tutorial.TutorialPanel;
import com.torletro.youcammakeup.unit.PresetActionsController;
import com.torletro.youcammakeup.utility.PremiumFeatureFreeTrialUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.AbTestManager;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.widgetpool.background.BackgroundMaskView;
import com.torletro.youcammakeup.widgetpool.concealerview.ConcealerView;
import com.torletro.youcammakeup.widgetpool.dialogs.FaceSwitcherDialog;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.lanvaria.magicads.LocalAds;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.BackgroundConfig;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import app.state.BeautifierCommitHelper;
import torvinor.EyeEditCallback;
import torvinor.EyePointListener;
import device.DeviceCheck;
import edit.BottomToolbarManager;
import editor.EditorPanel;
import futures.FutureConverter;
import reactive.Completion;
import reactive.Emitter;
import reactive.Job;
import app.removal.RemovalPanel;

import ui.VisibilityStateHost;

import w.BarrierView;
import w.TintableImageView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, VisibilityStateHost {
    public interface ResultCallback {
        void onResult(String type);
    }

    public interface ActionListener {
        void onPointerDown();

        void onHide();
    }

    public interface SimpleCallback {
        void onDone();
    }

    @Nullable
    public WinBackPriceData winBackPriceData = null;

    /**
     * Entries may be cleared by the garbage collector, so readers must expect a null get().
     */
    public final Collection<WeakReference<Dialog>> openDialogs = new ArrayList<>();

    public EyeEditCallback regroupingConfig;
    public EyePointListener toolbarCallbacks;
    public BottomToolbarManager bottomToolbarManager;

    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();

    /**
     * Records which beauty modes have been used. Modes with no entry were never marked.
     */
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);

    public TintableImageView compareImageView;

    public View manualBtn;

    public View beautyAgentOverlay;
    public View beautyAgentConfirmButton;
    public View beautyAgentCancelButton;

    public View detailBtn;

    public View bottomView;

    public View undoBtn;

    public View redoBtn;

    public View resetBtn;

    public ImageView saveLookButton;

    public ImageView shopLookButton;

    public ImageView defaultLookButton;

    public TopToolBar topToolBar;
    public FaceSwitcherDialog faceSwitcherDialog;

    public BarrierView barrierView;

    public ToolBarViewHolder panelState;

    public MakeupMenuBottomToolbar menuToolbar;

    public MakeupLooksBottomToolbar makeupLooksToolbar;

    public FineTuneToolBar fineTuneToolBar;

    public PresetArcMenu presetArcMenu;

    public PresetActionsController controller;

    public TutorialPanel tutorialPanel;

    //watermark
    public WatermarkToolbar watermarkToolbar;

    // Concealer & related views
    public ConcealerView concealerView;
    public BackgroundMaskView backgroundMaskView;

    public boolean isPaused2;
    public FPSampleController fpSampleController;

    // Observables
    public io.reactivex.subjects.b_2<Object> eventSubject;

    public AdController adController;
    public String deepLinkType = "";

    public final List<ResultCallback> listenerList = new ArrayList<>();

    public boolean isRefreshPending;
    public ActionListener callbackListener;

    public int lastRequest;
    public EditorPanel pendingPanel;

    public final View.OnClickListener backClickListener = new FavoriteClickListener(this);

    public final View.OnClickListener clickListener;

    public final View.OnClickListener redoClickListener;

    public final Collection<ListenableFuture<?>> pendingFutures;

    public void initViews() {
        compareImageView = (TintableImageView) findViewById(R.id.EditViewCompareBtn);
        manualBtn = findViewById(R.id.EditViewManualBtn);
        detailBtn = findViewById(R.id.EditViewDetailBtn);
        undoBtn = findViewById(R.id.EditViewUndoBtn);
        redoBtn = findViewById(R.id.EditViewRedoBtn);
        resetBtn = findViewById(R.id.EditViewResetBtn);
        saveLookButton = findViewById(R.id.saveCustomLookButton);
        defaultLookButton = findViewById(R.id.defaultLookPromotionButton);

        if (compareImageView != null) {
            compareImageView.setOnTouchListener(touchListener);
            compareImageView.setVisibility(View.GONE);
        }
        View comparePillTouchBtn = findViewById(R.id.EditViewComparePillTouchBtn);
        if (comparePillTouchBtn != null) {
            comparePillTouchBtn.setOnTouchListener(touchListener);
        }
        if (manualBtn != null) {
            LocalAds.bind(manualBtn, getThrottler().throttle(retryClickListener));
        }
        if (detailBtn != null) {
            // Detail starts disabled until something enables it again.
            setDetailEnabled(false);
            detailBtn.setOnClickListener(getThrottler().throttle(saveClickListener));
        }
        if (saveLookButton != null) {
            saveLookButton.setOnClickListener(getThrottler().throttle(backClickListener));
        }
        // undoBtn and redoBtn are not null-checked, so the layout must contain both of them.
        undoBtn.setOnClickListener(getThrottler().throttle(clickListener));
        redoBtn.setOnClickListener(getThrottler().throttle(redoClickListener));

        // Resets the makeup mode to UNDEFINED and notifies listeners before the panels below are
        // inflated.
        StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, true);

        ViewStub editLooksPanelStub = (ViewStub) findViewById(R.id.edit_looks_panel_stub);
        if (editLooksPanelStub != null) {
            editLooksPanelStub.inflate();
        }

        topToolBar = (TopToolBar) getSupportFragmentManager().findFragmentById(R.id.topToolBar);
        MakeupMenuBottomToolbar bottomView = AbTestManager.createBottomToolbar();
        getSupportFragmentManager().beginTransaction()
                .p(R.id.makeupMenuBottomToolbar, bottomView)
                .h();
        menuToolbar = bottomView;
        makeupLooksToolbar = (MakeupLooksBottomToolbar) getSupportFragmentManager().findFragmentById(R.id.makeupLooksBottomToolbar);
        barrierView = (BarrierView) findViewById(R.id.barrierView);

        // This sets the field, which is the container view, not the local fragment of the same
        // name above.
        this.bottomView = findViewById(R.id.makeupMenuBottomToolbar);
        beautyAgentOverlay = findViewById(R.id.beautyAgentBottomOverlay);
        beautyAgentConfirmButton = findViewById(R.id.beautyAgentBottomConfirmButton);
        beautyAgentCancelButton = findViewById(R.id.beautyAgentBottomCancelButton);
        if (beautyAgentConfirmButton != null) {
            beautyAgentConfirmButton.setOnClickListener(getThrottler().throttle(this::onBeautyAgentConfirmClick));
        }
        if (beautyAgentCancelButton != null) {
            beautyAgentCancelButton.setOnClickListener(getThrottler().throttle(this::onBeautyAgentCancelClick));
        }
        refreshToolbarVisibility();

        ParamConfig config = new ParamConfig.ParamConfigBuilder().setFirst(View.VISIBLE).setFifth(View.VISIBLE).setThird(View.VISIBLE).setFourth(View.GONE).setSecond(View.VISIBLE).build();

        applyVisibilityState(config);

        panelState = new ToolBarViewHolder(topToolBar, makeupLooksToolbar);
        // The top and looks toolbars start hidden. updateSubscription(true) slides them in.
        ToolBarViewHolder.hideToolBar(panelState);

        fineTuneToolBar = (FineTuneToolBar) getSupportFragmentManager().findFragmentById(R.id.fineTuneToolBar);
        if (fineTuneToolBar != null) {
            // The fine-tune toolbar starts invisible but still keeps its place in the layout.
            fineTuneToolBar.setPanelVisibility(View.INVISIBLE);
            fineTuneToolBar.setActivity(this);
        }

        fpSampleController = findViewById(R.id.fpsamplecontroler);

        //watermark
        watermarkToolbar = (WatermarkToolbar) getSupportFragmentManager().findFragmentById(R.id.watermarkToolbar);
        // Restores the saved watermark selection before the watermark fragment is used.
        WatermarkToolbar.WatermarkResources.setSelectedIndex(WatermarkToolbar.WatermarkResources.loadSelectedIndex());
        getSupportFragmentManager().beginTransaction().n(watermarkToolbar).h();

        presetArcMenu = (PresetArcMenu) findViewById(R.id.presetMenu);
        controller = new PresetActionsController(findViewById(R.id.presetActionsContainer));

        attachColorPickerListener();

        concealerView = (ConcealerView) findViewById(R.id.concealerView);
        backgroundMaskView = (BackgroundMaskView) findViewById(R.id.backgroundMaskView);

        if (compareImageView != null) {
            compareImageView.setContentDescription(getString(R.string.edit_compare_btn_text));
        }
        if (manualBtn != null) {
            manualBtn.setContentDescription(getString(R.string.edit_manual_btn_text));
        }
        if (detailBtn != null) {
            detailBtn.setContentDescription(getString(R.string.edit_detail_btn_text));
        }
        if (undoBtn != null) {
            undoBtn.setContentDescription(getString(R.string.edit_undo_btn_text));
        }
        if (redoBtn != null) {
            redoBtn.setContentDescription(getString(R.string.edit_redo_btn_text));
        }
        if (resetBtn != null) {
            resetBtn.setContentDescription(getString(R.string.edit_reset_btn_text));
        }
        if (saveLookButton != null) {
            saveLookButton.setContentDescription(getString(R.string.edit_save_custom_look_btn_text));
        }
        if (shopLookButton != null) {
            shopLookButton.setContentDescription(getString(R.string.edit_shop_look_btn_text));
        }
        if (defaultLookButton != null) {
            defaultLookButton.setContentDescription(getString(R.string.edit_default_look_btn_text));
        }
    }

    public final Completion observeBeautifierTask(BeautifierTaskInfo info) {
        // The future's result is delivered on the main thread.
        return FutureConverter.from(applyBeautifierTask(info), CallingThread.MAIN).toCompletion();
    }

    public final void updateSubscription(boolean isEnabled) {
        if (isEnabled) {
            this.refreshToolbarState();
            ToolBarViewHolder holder = this.panelState;
            if (holder != null) {
                ToolBarViewHolder.showSlideIn(holder, true);
            }
        } else {
            Emitter emitter = this.eventSubject;
            if (emitter != null) {
                // The event is emitted before complete. After completion the subject delivers
                // nothing further.
                emitter.emit(this);
                this.eventSubject.complete();
            }
        }
    }

    public final void releaseLiveMakeup() {
        if (LiveMakeupCtrl.getInstance() != null) {
            // The listener is detached before the release, so the manager holds no link to the
            // released controller.
            bottomToolbarManager.setListener(null);
            LiveMakeupCtrl.release();
        }
    }

    public void setPanelListener(ActionListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Show or hide current makeup menu
     * @param isShow {@code true} if show; {@code false} if hide.
     */
    public void setMakeupMenuVisible(boolean isShow) {
        // GONE, not INVISIBLE, so a hidden menu gives up its layout space.
        menuToolbar.setMenuVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFaceVisible(boolean faceVisible) {
        // Face visibility changes are ignored while paused.
        if (this.isPaused2) {
            return;
        }
        // Touch is enabled only while no face is visible.
        setTouchEnabled(!faceVisible);
    }

    public void addPendingFuture(ListenableFuture<?> future) {
        pendingFutures.add(future);
    }

    public final BeautyMode parseBeautyMode(String deepLinkType) {
        // The literal "removal" is checked before the localized resource strings. Anything else
        // falls through to valueOfDeepLinkType. A null argument throws NullPointerException.
        if (deepLinkType.equals("removal")) {
            return BeautyMode.OBJECT_REMOVAL;
        }
        if (deepLinkType.equals(getString(R.string.hair_dye_multicolor))) {
            return BeautyMode.HAIR_DYE;
        }
        if (deepLinkType.equals(getString(R.string.a_gen_ai_hairstyle))) {
            return BeautyMode.WIG;
        }
        return BeautyMode.valueOfDeepLinkType(deepLinkType);
    }

    public final GLPanZoomView getPanZoomView() {
        return bottomToolbarManager.getPanZoomView();
    }

    public final void runWhenReady(Runnable runnable, boolean allowProceed) {
        // When allowProceed is false, the runnable is dropped and never run.
        if (allowProceed) {
            checkPeltaRelMaskAndRun(runnable);
        }
    }

    public final void refreshHistoryButtons(boolean canUndo, boolean canRedo, boolean canReset) {
        if (StatusManager.getSharedInstance().getCurrentBeautyMode() == BeautyMode.WIG) {
            // A worn wig also allows a reset
            Stylist.WigInfo wigInfo = Stylist.getInstance().getWigInfo();
            // A wig that is already worn counts as something to reset, even when the history has
            // nothing to reset.
            boolean hasWig = wigInfo != null ? wigInfo.hasWig() : false;
            if (isFineTuneToolBarShown()) {
                setFineTuneToolBarState(canUndo, canRedo);
            } else {
                updateButtonsEnabled(canUndo, canUndo, canRedo, canReset || hasWig);
            }
        } else if (isFineTuneToolBarShown()) {
            setFineTuneToolBarState(canUndo, canRedo);
        } else {
            updateButtonsEnabled(canUndo, canUndo, canRedo, canReset);
        }
    }

    public final void releaseTutorialPanel() {
        TutorialPanel panel = tutorialPanel;
        if (panel != null) {
            // The callback is cleared before the reference is dropped, so the panel keeps no link
            // back to this activity's callbacks.
            panel.setCallback(null);
            tutorialPanel = null;
        }
    }

    @UiThread
    public void showConcealer(@NonNull Bitmap bitmap, @NonNull LightingColorFilter filter) {
        concealerView.setColorFilter(filter);
        concealerView.setConcealerBitmap(bitmap);
        concealerView.setVisibility(View.VISIBLE);
        // The view is made visible but fully transparent. It takes part in layout, yet shows
        // nothing until its alpha is raised.
        concealerView.setAlpha(0.0f);
    }

    public void addResultListener(ResultCallback callBack) {
        // A callback is added once. Duplicates, as judged by equals, are ignored.
        if (!listenerList.contains(callBack)) {
            listenerList.add(callBack);
        }
    }

    public final void saveEditedImage() {
        YMKSavingPageEvent.setSaving(true);
        BeautifierCommitHelper.instance.detectPeltaRelMask(new PeltaRelDetectCallback(this), bottomToolbarManager.getPanZoomView());
    }

    public final Job buildSaveCompletable() {
        return Job.fromAction(this::performSave);
    }

    public void markBeautyModeUsed(BeautyMode beautyMode) {
        // Lip wrinkle is tracked under lip plumper
        if (beautyMode == BeautyMode.LIP_PLUMPER || beautyMode == BeautyMode.LIP_WRINKLE) {
            beautyModeEnabled.put(BeautyMode.LIP_PLUMPER, true);
        } else {
            beautyModeEnabled.put(beautyMode, true);
        }
    }

    public void showRegroupingPanel(BeautyMode mode, ItemSubType type) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Low-end devices skip the panel animations.
        if (!DeviceCheck.isLowEndDevice()) {
            transaction.setCustomAnimations(R.animator.panel_fade_in, R.animator.panel_fade_out);
        }
        RegroupingReshapePanel panel = new RegroupingReshapePanel(mode, type);
        panel.setConfig(isRegroupingEnabled() ? regroupingConfig : null);
        // The tag must match the one getRegroupingPanel looks up, or that method returns null.
        transaction.q(R.id.animationRoomLayout, panel, "RegroupingReshapePanel");
        transaction.i();
        fadeOutFaq();
        // Posted to the decor view so the toolbar refresh runs on a later pass of the UI loop,
        // after the current work, which includes the panel transaction above, has finished.
        getWindow().getDecorView().post(this::refreshToolbarVisibility);
    }

    public final int handleBackAction() {
        return super.addRunnableToGate(this::saveCurrentPosition);
    }

    public void disableBackAction() {
        // Only the first call while back is enabled adds a gate runnable and records its id in
        // lastRequest. Later calls keep the earlier id.
        if (!isBackDisabled()) {
            lastRequest = handleBackAction();
            Log.debug("EditViewActivity", "disableBackAction: " + lastRequest);
        }
    }

    @Nullable
    public RegroupingReshapePanel getRegroupingPanel(){
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RegroupingReshapePanel");
        // Assumes any fragment with this tag is a RegroupingReshapePanel.
        return fragment != null ? (RegroupingReshapePanel)fragment : null ;
    }

    public boolean isPendingRestore() {
        return this.isRefreshPending;
    }

    public final void handleIntent(Intent intent) {
        handleNewIntent(intent);
    }

    public final void onPanelVisibleChanged(Boolean visible) {
        setPanelVisible(visible);
    }

    public void removePendingFuture(ListenableFuture<?> future) {
        pendingFutures.remove(future);
    }

    public void removeCustomBackground(AbstractMakeupState.BackgroundState backgroundState) {
        // A null state or one with no items is ignored. This guarantees that get(0) below has an
        // element.
        if (backgroundState == null || CollectionUtils.isCollectionEmpty(backgroundState.getBackground().getItems())) {
            return;
        }
        // Only the custom-image background has a file path saved. For example, a root folder "bg"
        // with file "a.png" gives "bg/a.png" when the separator is "/".
        if (backgroundState.getBackground().guid.equals("Background_custom_image")) {
            // Assumes the first item of a custom background is a StickerItem. Any other type
            // throws ClassCastException.
            BackgroundConfig.StickerItem item = (BackgroundConfig.StickerItem) backgroundState.getBackground().getItems().get(0);
            String customBg = item.fileName;
            String file = IO.appendSeparator(backgroundState.getBackground().rootFolder) + customBg;
            PreferenceHelper.setCustomBackgroundPath(file);
        }
    }

    public final void showTutorialPanel() {
        if (isRegroupingEnabled()) {
            // Forcing the tutorial shows it no matter what. Otherwise it is shown only when it is
            // not disabled and is still pending.
            boolean showTutorial = TestConfigHelper.getInstance().isForceShowTutorial()
                    || !TestConfigHelper.getInstance().isTutorialDisabled() && PreferenceHelper.isRegroupingTutorialPending();
            tutorialPanel = new TutorialPanel(showTutorial);
            tutorialPanel.setCallback(toolbarCallbacks);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(R.id.regroupingTutorialContainer, tutorialPanel);
            transaction.h();
            // The tutorial is marked shown even when showTutorial is false, so the pending flag is
            // cleared either way.
            PreferenceHelper.setRegroupingTutorialShown();
            disableBackAction();
        }
    }

    public void addDialog(Dialog dialog) {
        // Dialogs are held weakly so this list does not keep them alive after they are dismissed.
        openDialogs.add(new WeakReference<>(dialog));
    }

    public void notifyActivityCallbacks() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                @SuppressWarnings("unchecked")
                ArrayList<SimpleCallback> listenerClone = ((ArrayList<SimpleCallback>) getActivityCallbacks(EditViewActivity.this).clone());
                for (SimpleCallback listener : listenerClone) {
                    listener.onDone();
                }
            }
        });
    }

    public boolean checkFreeTrial(MakeupState dc, BeautyMode mode) {
        return PremiumFeatureFreeTrialUtils.isInFreeTrial(dc, mode, isBeautyModeEnabled(mode));
    }

    public final void onNewIntentPermissionsGranted(Intent intent) {
        Log.debug("EditViewActivity", "[onNewIntent] onRequiredPermissionsGranted call continue load image");
        // The edit view is set up before the intent is handled, because handling loads the image
        // into it.
        initEditView(null);
        handleNewIntent(intent);
    }

    public final void updateViewerInfo() {
        backgroundMaskView.setViewerInfo(getPanZoomView().getViewerInfo());
    }

    public void removeActivityCallback(SimpleCallback finishCallback) {
        // Locks on the activity so the contains/remove pair runs as one step with respect to other
        // code that locks on this object.
        synchronized (this) {
            if (!listeners.contains(finishCallback)) {
                return;
            }
            listeners.remove(finishCallback);
        }
    }

    public final void setDetailEnabled(boolean enable) {
        if (detailBtn != null) {
            detailBtn.setEnabled(enable);
        }
    }

    public boolean showRemovalPanel() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Low-end devices open the removal panel without the slide animation.
        if (!DeviceCheck.isLowEndDevice()) {
            transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom);
        }
        transaction.q(R.id.animationRoomLayout, new RemovalPanel(), "RemovalPanel");
        transaction.i();
        fadeOutFaq();
        // Always returns true.
        return true;
    }
}
