/*
 * Base for the removal activity's editing panels, holding the makeup state the panel edits and
 * driving how an edit is applied and saved. The constructor builds that state from the image's
 * current session and registers it with the shared status manager. onActivityCreated then wires
 * the host buttons, color picker stubs, undo/redo listener and main-thread subscriptions, and
 * onResume may wait for a purchase check and load a template effect before the panel counts as
 * shown. Apply calls go through applyStyleIfReady or applyBeautifierInternal: an image buffer is
 * loaded and a GLOBAL image state is saved through the activity, but only while both activity and
 * fragment are alive. Subclasses supply the beauty mode and event feature and override the empty
 * hooks.
 */
package com.torletro.youcammakeup.skincare.emulationremoval;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKPageViewFeatureRoomEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.ImageStateController;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.KeyValue;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.common.utility.ViewThrottler2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;

import app.multilayer.DisposableHost;

import app.colorpicker.BaseEffectSubPanel;
import app.colorpicker.DeviceSource;
import app.beautify.FeaturePanel;

import app.state.BeautifierCommitHelper;

import w.TintableImageView;

import com.pf.common.rx.ErrorHandler;

import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;

import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Function;

import base.BaseFragment;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Base panel for editing features hosted by EmulationRemovalActivity.
 */
@UiThread
public abstract class EditingSessionPanel extends EmulationBaseFragment implements ImageStateController.ImageStateListener, SkuUnit.StepListener, DeviceSource, DisposableHost {

    /**
     * Refreshes undo/redo when an activity is given, then tears down the stylist: effects, then
     * session, then resources. It re-enables legacy mode, resets the venus helper and restores the
     * default buttons. With a null activity the undo/redo refresh and button step are skipped
     * (showDefaultButtons returns early), but the stylist teardown still runs. runDefaultApply
     * calls this on success.
     */
    @Deprecated
    @UiThread
    public static void resetAllSessions(EmulationRemovalActivity activity) {
        if (activity != null) {
            activity.updateUndoRedoState();
        }

        Stylist.getInstance().clearEffects();
        Stylist.getInstance().clearSession();
        Stylist.releaseResources();
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);
        VenusHelper.reset();
        showDefaultButtons(activity);
    }

    /**
     * Drives template lookup, checkGeneralSetting, isBackgroundMode, resetBeautyMode and the
     * web-store check, so it must return a stable value for the panel's life.
     */
    public abstract BeautyMode getBeautyMode();

    /** The host's makeup mode changed: the panel hears the beauty mode now shown. */
    @Override
    public void onModeChanged(MakeupMode makeupMode) {
        // The makeupMode argument is not passed on; the shared status manager's current beauty
        // mode is read instead.
        onBeautyModeChanged(StatusManager.getSharedInstance().getBeautyMode());
    }

    /**
     * Empty hook; onModeChanged is its only caller here.
     */
    public void onBeautyModeChanged(BeautyMode beautyMode) {
    }

    /** The removal panels' name of {@link #getBeautyMode()}. */
    public final BeautyMode myBeautyMode() {
        return getBeautyMode();
    }
    /**
     * Combined with getBeautyMode in getCurrentTemplate when a template has to be derived from
     * session state.
     */
    public ItemSubType getItemSubType() { return ItemSubType.NONE; }
    @Override
    public String toString() {
        // Prints both the panel's mode and the status manager's mode, which makes a mismatch
        // between them visible in logs.
        return "EditingSessionPanel [myBeautyMode=" + getBeautyMode() + ", SMBeautyMode=" + BeautifierCommitHelper.statusManager.getBeautyMode() + "]";
    }

    /**
     * Set in onActivityCreated from the HIDE_BRAND_ICON argument; stays false when the fragment
     * has no arguments.
     */
    public boolean hideBrandIcon;
    /**
     * saveSessionForLook copies this into the saved state via setHideCompare.
     */
    public boolean shouldHideCompare() { return false; }

    /**
     * True only when all three hold: the intent carries is_from_web_store, a use template exists,
     * and that template's beauty mode differs from this panel's. For example, with the extra set
     * and a template for another mode, onResume returns before any setup. finishSetup removes the
     * extra, so later resumes see false.
     */
    public boolean isFromWebStore() {
        if (getEmulationActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
            final DownloadUseUtils.UseTemplate useTemplate = DownloadUseUtils.getUseTemplate(getEmulationActivity());
            if (useTemplate != null) {
                if (useTemplate.beautyMode != getBeautyMode()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaced by setSessionData on construction, on every image state change and in
     * resetSessionData. Each time, the same new object is also handed to the status manager as its
     * data edit center.
     */
    public MakeupState dataEditSession;
    /**
     * Built in the constructor from the session's makeup state and set to null by runDefaultApply.
     */
    public MakeupState pendingSession;

    /**
     * Set by finishSetup. Once true, prepareTemplate skips loading a template and just calls
     * onApplyRequested.
     */
    public boolean webStoreHandled;
    /**
     * The first prepareTemplate run uses getDefaultTemplate, then clears this so later runs use
     * getCurrentTemplate.
     */
    public boolean useDefaultTemplate = true;
    /**
     * Set by prepareTemplate to the template whose effect is loaded.
     */
    public MakeupItemId skuTemplate;
    /**
     * Every addSubscription call lands here and all are disposed together in onDestroy. onResume
     * adds a new subscription on each resume.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Null until setupBottomButtons runs, so setCompareTint and updateCompareButton both check for
     * null.
     */
    public TintableImageView compareButton;
    /**
     * Null-checked at every use; recycled in onDestroy and shown or hidden when a section is
     * toggled.
     */
    public ProductItemInfoUnit openDialogs;

    /**
     * Falls back to getDefaultSessionState, which creates a session, when reading the existing
     * local session gives null.
     */
    public EditingSessionPanel() {
        SessionState sessionState = getSessionState();
        if (sessionState == null) {
            sessionState = getDefaultSessionState();
        }

        // Two separate MakeupState objects are built from this one: pendingSession here, and
        // dataEditSession inside setSessionData.
        final MakeupState data = sessionState.getMakeupState();
        pendingSession = new MakeupState(data);
        setSessionData(sessionState.getMakeupState());
    }

    /**
     * Runs only when the new color picker flag is on. Every view carrying the editingButtonArea id
     * is shrunk to 0 by 0 rather than removed. onSectionToggled can then still find them and flip
     * their visibility while they take no space.
     */
    private void setupNewColorPicker() {
        if (AppSettings.FeatureFlags.isNewColorPickerEnabled()) {
            // Making a ViewStub visible inflates it, so the close button looked up on the next
            // line can only be found after this call.
            final ViewStub stub = findEditView(R.id.editingNewColorPickerButtonContainerStub);
            stub.setVisibility(View.VISIBLE);
            findEditView(R.id.editingNewColorPickerCloseButton).setOnClickListener(v -> onColorPickerCloseClicked(v));

            // Collapse the old editing buttons.
            for (final View button : ViewGroupHelper.findAll(getView(), R.id.editingButtonArea)) {
                final ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
                layoutParams.height = 0;
                layoutParams.width = 0;
                button.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Leaving is routed through ColorPickerUnit.confirmLeave rather than closing directly.
     */
    public final void onColorPickerCloseClicked(View v) {
        ColorPickerUnit.confirmLeave(getEmulationActivity());
    }

    /**
     * Sets the host's button slots with the second and third visible and the rest gone, the same
     * setup showDefaultButtons applies. It needs the panel's view, because findEditView goes
     * through requireView.
     */
    private void setupBottomButtons() {
        final ParamConfig paramConfig =
                new ParamConfig.ParamConfigBuilder()
                        .setFirst(View.GONE)
                        .setSecond(View.VISIBLE)
                        .setThird(View.VISIBLE)
                        .setFourth(View.GONE)
                        .setFifth(View.GONE)
                        .build();
        getEmulationActivity().applyButtonVisibility(paramConfig);

        // The compare button takes the activity's touch listener, so pressing it is handled by the
        // activity rather than the panel.
        compareButton = findEditView(R.id.editingCompareButton);
        compareButton.setOnTouchListener(getEmulationActivity().compareTouchListener);
        updateCompareButton();

        // The click is wrapped in the activity's throttler even though the next line hides the
        // button.
        findEditView(R.id.editingManualButton).setOnClickListener(getClickGuard().wrap(this::onManualButtonClicked));
        findEditView(R.id.editingManualButton).setVisibility(View.GONE);
        getEmulationActivity().applyCompareTint();
    }

    /**
     * Acts only while the activity is alive. createCloseCallback hides this panel's root view at
     * once, and the callback restores it when the activity calls close.
     */
    public final void onManualButtonClicked(View v) {
        final EmulationRemovalActivity activity = getEmulationActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            activity.applyFeaturePanelCallback(createCloseCallback());
        }
    }

    // The names the removal panels look their views up by.
    public final View findView(@IdRes int resId) {
        return findEditView(resId);
    }

    public final <V extends View> V findViewById(@IdRes int resId) {
        return findEditView(resId);
    }

    /**
     * findView and findViewById both end here. requireView throws IllegalStateException before the
     * fragment has a view or after it is destroyed, so these lookups only work between
     * onCreateView and onDestroyView.
     */
    public final <V extends View> V findEditView(@IdRes int resId) {
        return requireView().findViewById(resId);
    }

    /**
     * Does nothing until setupBottomButtons has assigned the compare button.
     */
    public void setCompareTint(@ColorInt int tint) {
        if (compareButton != null) {
            compareButton.setColorFilter(ColorStateList.valueOf(tint));
        }
    }

    /**
     * The button is always set GONE here. Its enabled state still follows canUndo on the current
     * session and is false when there is no session.
     */
    public void updateCompareButton() {
        if (compareButton != null) {
            compareButton.setVisibility(View.GONE);
            final SessionManager sessionManager = StatusManager.getSharedInstance().getCurrentSession();
            compareButton.setEnabled(sessionManager != null && sessionManager.canUndo());
        }
    }

    /**
     * The session id is the status manager's image id.
     */
    @Deprecated
    public final long getCurrentSessionId() {
        return BeautifierCommitHelper.statusManager.getImageId();
    }

    /**
     * Reads only an existing local session and does not create one. Compare
     * getDefaultSessionState, which uses getOrCreateSession.
     */
    public final SessionState getSessionState() {
        final long sessionId = getCurrentSessionId();
        return BeautifierCommitHelper.statusManager.getLocalSession(sessionId).getCurrentState();
    }

    /**
     * Creates the session for the current image id if it is missing.
     */
    @Deprecated
    public final SessionState getDefaultSessionState() {
        final long sessionId = getCurrentSessionId();
        return BeautifierCommitHelper.statusManager.getOrCreateSession(sessionId).getCurrentState();
    }

    /** Wraps the panel's click listeners in the activity's click throttler. */
    public final ViewThrottler2 getClickGuard() {
        // Every call returns the activity's throttler, so all panels share one click guard.
        return getEmulationActivity().getThrottler();
    }

    /** The panel's editable state (the name the removal panels call). */
    public final MakeupState edit() {
        return getDataEditSession();
    }

    public final MakeupState getDataEditSession() {
        return dataEditSession;
    }

    /**
     * The status manager's data edit center and dataEditSession are the same object after this.
     * Edits made through edit() are therefore visible to the status manager until the next call
     * replaces both.
     */
    private void setSessionData(MakeupState dataEditCenter) {
        dataEditSession = new MakeupState(dataEditCenter);
        BeautifierCommitHelper.statusManager.setDataEditCenter(dataEditSession);
    }

    /**
     * Sub-effect panels always clear the stylist's current mode. Other panels clear it only when
     * the event is a reset.
     */
    public final void resetOnEvent(ImageStateChangedEvent event) {
        if (this instanceof BaseEffectSubPanel) {
            Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        } else if (event.isReset()) {
            Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        }
    }

    /**
     * Puts the stylist back on this panel's mode. Every apply future in this class runs this when
     * it completes.
     */
    public final void resetBeautyMode() {
        Stylist.setCurrentBeautyMode(getBeautyMode());
    }

    /** Hands a panel's makeup state to the stylist for the panel's mode (the slider's step before tracking). */
    public static final class MakeupApplier {
        /**
         * The mode is set first, then the state.
         */
        public void applyState(MakeupState state, BeautyMode mode) {
            Stylist.setCurrentBeautyMode(mode);
            Stylist.setMakeupState(state);
        }
    }

    /**
     * Each panel owns one applier, returned by getMakeupApplier.
     */
    private final MakeupApplier makeupApplier = new MakeupApplier();

    public final MakeupApplier getMakeupApplier() {
        return makeupApplier;
    }

    /**
     * Clears the stylist's mode before swapping in the new state, as onImageStateChanged does
     * through resetOnEvent for reset events.
     */
    public void resetSessionData(final MakeupState data) {
        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        setSessionData(data);
    }

    /**
     * onImageStateChanged uses this to tell the activity to skip its reset when the incoming state
     * carries a stylist task.
     */
    public static boolean hasStylistTask(SessionState state) {
        return state.getMakeupState().getStylistTask() != null;
    }

    /**
     * Starts a face session of the given type, enables applying, resets the stylist, marks it
     * ready and global, and only after the reset sets the makeup state.
     */
    public static void applySessionToStylist(MakeupState session, FaceDataUnit.SessionType type) {
        VenusHelper.startFaceSession(type);
        final Stylist stylist = Stylist.getInstance();
        Stylist.setApplyEnabled(Boolean.TRUE);
        stylist.reset();
        stylist.setReady(true);
        stylist.setGlobalMode(true);
        Stylist.setMakeupState(session);
    }

    /**
     * Returns when the activity is null. It applies the same slot visibility as
     * setupBottomButtons: second and third visible, first, fourth and fifth gone.
     */
    @Deprecated
    public static void showDefaultButtons(final EmulationRemovalActivity emulationRemovalActivity) {
        if (emulationRemovalActivity == null) {
            return;
        }

        final BaseFragment.ButtonFlags buttonFlags = new BaseFragment.ButtonFlags();
        buttonFlags.first = true;
        buttonFlags.second = true;
        buttonFlags.third = false;
        buttonFlags.fourth = true;

        final ParamConfig paramConfig =
                new ParamConfig.ParamConfigBuilder()
                        .setFirst(View.GONE)
                        .setSecond(View.VISIBLE)
                        .setThird(View.VISIBLE)
                        .setFourth(View.GONE)
                        .setFifth(View.GONE)
                        .build();
        emulationRemovalActivity.applyButtonVisibility(paramConfig);
    }

    /**
     * Default null makes runDefaultApply skip submitting a task and call its success path
     * directly.
     */
    @Nullable
    public ImageStateInfo createInitialState() {
        return null;
    }

    /**
     * Default completes at once. prepareTemplate subscribes to this for the chosen template, and
     * finishSetup runs on its completion.
     */
    public Completable getEffectForTemplate(MakeupItemId itemId) {
        return Completable.complete();
    }

    @Override
    public ListenableFuture<BeautifierTaskInfo> prepareSession() {
        return runDefaultApply();
    }

    @Override
    @CallSuper
    public ListenableFuture<BeautifierTaskInfo> runDefaultApply() {
        applySessionToStylist(getDataEditSession(), FaceDataUnit.SessionType.GLOBAL);
        pendingSession = null;
        final BusySession session = createBusyIndicator();
        final FutureCallback<BeautifierTaskInfo> callback = new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                getSkuPanelState().onApplied();
                resetAllSessions(getEmulationActivity());
                onApplyCompleted();
            }

            @Override
            public void onComplete() {
                session.close();
            }
        }.asCallback();
        final ImageStateInfo state = createInitialState();

        if (state != null) {
            final BeautifierTaskInfo task = BeautifierTaskInfo.builder().withDefaults().build();
            final ListenableFuture<BeautifierTaskInfo> future = BeautifierCommitHelper.submitTask(state, task);
            return FutureUtils.addCallback(future, callback, CallingThread.MAIN);
        } else {
            callback.onSuccess(null);
            return Futures.immediateFuture(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);

        getTopToolBarCompat().setPanel(this);
        setupBottomButtons();
        setupNewColorPicker();
        showColorPickerStub();

        getUndoRedo()
            .addListener(this);

        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);

        YMKApplyBaseEvent.clearPending();

        // Any file event, whatever its value, leads through onNetworkResult and onApplyRequested
        // to onPostApply.
        Observable<KeyValue.FileValue> fileObservable = DownloadMakeupHelper.fileEvents().observeOn(AndroidSchedulers.mainThread());
        addSubscription(fileObservable.subscribe((data) -> onNetworkResult(data), ErrorHandler.DEFAULT));
        addSubscription(getEmulationActivity().getFineTuneSource().observeOn(AndroidSchedulers.mainThread()).subscribe((data) -> onSourceSelected(data), ErrorHandler.DEFAULT));
        final Bundle bundle = getArguments();
        hideBrandIcon = bundle != null && bundle.getBoolean("HIDE_BRAND_ICON");
        final TopToolBar toolBar = getTopToolBarCompat();
        if (toolBar != null) {
            toolBar.setEventFeature(getEventFeature());
        }
    }

    /**
     * Only the CLOSE source reaches onSessionClosed; other sources are ignored.
     */
    public final void onSourceSelected(FineTunePageController.Source source) {
        if (source == FineTunePageController.Source.CLOSE) {
            onSessionClosed();
        }
    }

    public void onSessionClosed() {}

    /**
     * Function executed when apply process is completed.
     */
    public void onApplyCompleted() {}

    /**
     * The file value itself is not read.
     */
    public final void onNetworkResult(KeyValue.FileValue value) {
        onApplyRequested();
    }

    public final void onApplyRequested() {
        onPostApply();
    }

    /**
     * Subscriptions are disposed before super.onDestroy, so no handler from this panel runs after
     * the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (openDialogs != null) {
            openDialogs.recycle();
        }
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Paired with the addListener in onActivityCreated.
        getUndoRedo()
            .removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pending SKU checks are cancelled before the fragment pauses.
        getSkuPanelState().cancelChecks();
        super.onPause();
    }

    /**
     * Web-store launches for another mode skip setup entirely. Otherwise a busy indicator is
     * shown, and the chain runs onPanelDone on success or logs the error. The busy session is
     * closed when the chain finishes, if the activity is still alive, and the chain is hung up
     * once the fragment condition fails. For example, on the first resume the default template is
     * loaded and finishSetup sets webStoreHandled. On a later resume, prepareTemplate just calls
     * onApplyRequested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFromWebStore()) {
            return;
        }

        final BusySession session = createBusyIndicator();

        addSubscription(Single.fromCallable(this::checkGeneralSetting).flatMap(new Function<Boolean, Single<Boolean>>() {
            @Override
            public Single<Boolean> apply(Boolean needsSetup) {
                // Modes without a general setting finish with true at once, with no purchase check
                // and no template.
                if (!needsSetup) {
                    return Single.just(true);
                }
                // Java evaluates prepareTemplate() when apply runs, so the template choice and
                // flag changes happen before the purchase check finishes. Only the returned
                // Completable is subscribed after it.
                return CheckPurchaseTask.INSTANCE.getTask()
                        .observeOn(AndroidSchedulers.mainThread())
                        .andThen(prepareTemplate())
                        .toSingleDefault(true);
            }

            public Completable prepareTemplate() {
                if (webStoreHandled) {
                    onApplyRequested();
                    return Completable.complete();
                } else {
                    // Example: on the first pass useDefaultTemplate is true, so getDefaultTemplate
                    // is used (by default the current template) and the flag is cleared for later
                    // passes.
                    skuTemplate = useDefaultTemplate ? getDefaultTemplate() : getCurrentTemplate();
                    useDefaultTemplate = false;

                    return getEffectForTemplate(skuTemplate)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnComplete(this::finishSetup);
                }
            }

            // Marks the web-store flow handled and applied and clears its stored use template.
            // Removing the intent extra makes isFromWebStore return false on later resumes.
            public final void finishSetup() {
                webStoreHandled = true;
                DownloadUseUtils.setApplied(true);
                DownloadUseUtils.clear(getEmulationActivity());
                if (getEmulationActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
                    getEmulationActivity().getIntent().removeExtra("is_from_web_store");
                }

                SkuTemplateUtils.setInitialized(true);
            }
        })
                .subscribeOn(AndroidSchedulers.mainThread())
                .toCompletable()
                .doFinally(() -> closeIfAttached(session))
                .compose(RxHangUpCompletable.hangUp(ConditionalGuards.fragmentCondition(this)))
                .subscribe(() -> onPanelDone(), (error) -> logResumeError(error))
        );
    }

    /**
     * The busy session is closed only while the activity is alive; otherwise it is left as is.
     */
    public final void closeIfAttached(BusySession session) {
        if (ConditionalGuards.isActivityAlive(getEmulationActivity())) {
            session.close();
        }
    }

    /**
     * The SKU listener hears onShown before onPanelShown runs. The saving-page event reset goes to
     * a background thread.
     */
    public final void onPanelDone() {
        getSkuPanelState().onShown();
        onPanelShown();
        Globals.runOnBackground(YMKSavingPageEvent::reset);
    }

    public static void logResumeError(Throwable error) {
        Log.errorWithThrowable("EditingSessionPanel", "onResume()", error);
    }

    /**
     * Customize startup sequence by overriding this event handler.
     */
    public void onPostApply() { }

    /**
     * Boxed because Single.fromCallable needs an object result.
     */
    public final Boolean checkGeneralSetting() {
        return getBeautyMode().hasGeneralSetting();
    }

    /**
     * Same as getCurrentTemplate unless a subclass overrides it. Only the first prepareTemplate
     * pass calls it.
     */
    public MakeupItemId getDefaultTemplate() {
        return getCurrentTemplate();
    }

    // Template of the host activity, or one derived from the session state when the activity has none.
    public final MakeupItemId getCurrentTemplate() {
        final MakeupItemId itemId = MakeupItemId.fromActivity(getEmulationActivity());

        // Example: the activity gives no item id, so the session for the current image is read or
        // created and combined with the panel's mode and getItemSubType (NONE by default).
        if (itemId == null) {
            final SessionState sessionState = getDefaultSessionState();
            return MakeupItemId.fromSessionAndSubType(sessionState, getBeautyMode(), getItemSubType());
        } else {
            return itemId;
        }
    }

    /**
     * Handles an image state change and takes over the session state carried by the event.
     * @param event The image state change event.
     */
    @CallSuper
    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        // Takes over the event's makeup state as the new dataEditSession, adjusts the stylist
        // mode, and refreshes the compare button. A state carrying a stylist task makes the
        // activity skip its next reset.
        setSessionData(event.getSessionState().getMakeupState());
        resetOnEvent(event);
        updateCompareButton();

        if (hasStylistTask(event.getSessionState())) {
            getEmulationActivity().setSkipReset(true);
        }
    }

    @Override
    public void onSectionToggled(SkuUnit unit, int step) {
        // Step 0 makes the button areas and toolbar INVISIBLE, so they keep their layout space,
        // and hides the info dialogs. Any other step, for example 2, makes them VISIBLE and shows
        // the dialogs.
        boolean isShowing = step != 0;
        if (isShowing) {
            final int toolbarVisible = View.VISIBLE;
            final int buttonVisible = View.VISIBLE;
            ViewGroupHelper.findAll(getView(), R.id.editingButtonArea).setVisibility(buttonVisible);
            setToolBarVisibility(toolbarVisible);
            releaseFineTune();
        } else {
            final int toolbarVisible = View.INVISIBLE;
            final int buttonInvisible = View.INVISIBLE;
            ViewGroupHelper.findAll(getView(), R.id.editingButtonArea).setVisibility(buttonInvisible);
            setToolBarVisibility(toolbarVisible);
            showFineTune();
        }
    }

    public void releaseFineTune() {
        if (openDialogs != null) {
            // show is called when either the item info or the text info is not visible. With both
            // visible, nothing happens.
            if (!openDialogs.isItemInfoVisible() || !openDialogs.isTextInfoVisible()) {
                openDialogs.show();
            }
        }
    }

    /**
     * For VISIBLE, the activity's updateDetailButton decides the detail button's state instead of
     * it being forced visible. Any other value is applied to it directly. Each view is touched
     * only if the activity has it.
     */
    public final void setToolBarVisibility(int toolbarVisible) {
        final EmulationRemovalActivity activity = getEmulationActivity();
        if (activity.findViewById(R.id.EditViewDetailBtn) != null) {
            if (toolbarVisible != View.VISIBLE) {
                activity.setDetailVisibility(toolbarVisible);
            } else {
                activity.updateDetailButton();
            }
        }

        View view = activity.findViewById(R.id.topToolBar);
        if (view != null) {
            view.setVisibility(toolbarVisible);
        }
    }

    /**
     * Hides every open info dialog; does nothing when there are none.
     */
    public void showFineTune() {
        if (openDialogs != null) {
            openDialogs.hideAll();
        }
    }

    /**
     * The event goes only to this panel's own onImageStateChanged, so dataEditSession is rebuilt
     * from the session's current state. createCloseCallback uses this with APPLY.
     */
    private void broadcastImageStateChange(ImageStateChangedEvent.ActionDirection direction) {
        final long imageId = BeautifierCommitHelper.statusManager.getImageId();
        final SessionManager local;
        // In fine-tune mode only an existing local session is read, and without one nothing is
        // notified; otherwise a session for the image is created if it is missing.
        if (BeautifierCommitHelper.statusManager.needsFineTuneSession()) {
            local = BeautifierCommitHelper.statusManager.getLocalSession(imageId);
        } else {
            local = BeautifierCommitHelper.statusManager.getOrCreateSession(imageId);
        }
        if (local == null) {
            return;
        }
        onImageStateChanged(new ImageStateChangedEvent(imageId, local.getCurrentState(), local.getPreviousState(), direction));
    }

    /**
     * Empty hook for subclasses.
     */
    public void onEditFinished() {
    }

    /**
     * Sends a page-view event with the status manager's face count and this panel's event feature.
     */
    public final void logPageView() {
        final StatusManager statusManager = StatusManager.getSharedInstance();
        final int faceCount = statusManager.getFaceCount();

        YMKPageViewFeatureRoomEvent.builder()
                .setFaceCount(faceCount)
                .setFeature(getEventFeature())
                .build()
                .send();
    }

    /**
     * Passed down as clearPreviousState when the image state is saved.
     */
    public final boolean isBackgroundMode() {
        return getBeautyMode().getMakeupMode() == MakeupMode.BACKGROUND;
    }

    @Override
    public void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }

    @NonNull
    public final ListenableFuture<BeautifierTaskInfo> defaultBeautifierComplete(Stylist.BeautifierTaskFactory factory) {
        return FutureChain.from(super.applyStyleIfReady(factory))
                .transformAsync(this::applyBeautifierTask)
                .addCallback(new TaskCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onComplete() {
                        resetBeautyMode();
                    }

                    @Override
                    public void onFailure(Throwable th) {
                        Log.errorWithThrowable("EditingSessionPanel", "defaultBeautifierTaskComplete error", th);
                    }
                });
    }

    /**
     * Saves with no color group and as the base for the next edit. The resulting image state is
     * dropped in favour of the task info.
     */
    public final ListenableFuture<BeautifierTaskInfo> applyBeautifierTask(final BeautifierTaskInfo taskInfo) {

        return FutureChain.from(applyBeautifierInternal(taskInfo, null, true, isBackgroundMode()))
                .transform((info) -> selectBeautifierInfo(taskInfo, info));
    }

    public static BeautifierTaskInfo selectBeautifierInfo(final BeautifierTaskInfo taskInfo, final ImageStateInfo info) {
        // The image state argument is not read; the task info passes through unchanged.
        return taskInfo;

    }

    public final ListenableFuture<BeautifierTaskInfo> wrapBeautifierFuture(Stylist.BeautifierTaskFactory factory, FutureCallback<BeautifierTaskInfo> callback) {
        // Uses the superclass apply, so callers of this method avoid the override's recursion.
        final ListenableFuture<BeautifierTaskInfo> future = super.applyStyleIfReady(factory);
        return FutureUtils.addCallback(future , callback);
    }

    @NonNull
    @Override
    public final ListenableFuture<BeautifierTaskInfo> applyStyleIfReady(Stylist.BeautifierTaskFactory factory) {
        return wrapBeautifierFuture(factory, applyStyleCallback);
    }

    /**
     * The future returned by applyBeautifierInfo is not awaited here. resetBeautyMode runs on
     * completion whether the save has finished or not.
     */
    public final FutureCallback<BeautifierTaskInfo> applyStyleCallback = new TaskCallback<BeautifierTaskInfo>() {
        @Override
        public void onComplete() {
            EditingSessionPanel.this.resetBeautyMode();
        }

        @Override
        public void onSuccess(BeautifierTaskInfo result) {
            EditingSessionPanel.this.applyBeautifierInfo(result);
        }

        @Override
        public void onFailure(Throwable th) {
            Log.errorWithThrowable("EditingSessionPanel", "DEFAULT_APPLY_STYLE_HANDLER", th);
        }
    };

    public final ListenableFuture<ImageStateInfo> applyBeautifierInfo(BeautifierTaskInfo beautifierTaskInfo) {
        // Defaults the colour group to null.
        return applyWithGroup(beautifierTaskInfo, null);
    }

    public final ListenableFuture<ImageStateInfo> applyWithGroup(BeautifierTaskInfo beautifierTaskInfo, ColorDistanceUnit.ColorGroup group) {
        // Defaults to saving as the base for the next edit.
        return applyBeautifierWithColor(beautifierTaskInfo, group, true);
    }

    public final ListenableFuture<ImageStateInfo> applyBeautifierWithColor(BeautifierTaskInfo beautifierTaskInfo, ColorDistanceUnit.ColorGroup group, boolean isBaseForNext) {
        // Background mode comes from the panel's beauty mode, not from the caller.
        return applyBeautifierInternal(beautifierTaskInfo, group, isBaseForNext, isBackgroundMode());
    }

    // Refresh the toolbar state after a save.
    public void refreshAfterSave() {
        // Called from the save callback in buildImageStateFuture after a successful save.
        getEmulationActivity().updateDetailButton();
    }

    public final ListenableFuture<ImageStateInfo> applyBeautifierInternal(final BeautifierTaskInfo beautifierTaskInfo, ColorDistanceUnit.ColorGroup group, final boolean isBasedForNext, final boolean isBackgroundMode) {
        // Returns a cancelled future unless both the activity and this fragment are still alive.
        // With isBasedForNext the image is loaded for history; otherwise it is reloaded. The saved
        // state then passes through resetAndPassState, which re-enables legacy mode.
        final EmulationRemovalActivity emulationRemovalActivity = getEmulationActivity();

        final ConditionalGuards.Condition condition = ConditionalGuards.allOf(
                ConditionalGuards.activityCondition(emulationRemovalActivity),
                ConditionalGuards.fragmentCondition(this)
        );

        if (condition.isSatisfied()) {

            ListenableFuture<ImageBufferWrapper> imageBuffer =
                    isBasedForNext
                    ? emulationRemovalActivity.loadImageForHistory(beautifierTaskInfo.getBeautifySetting(), false)
                    : emulationRemovalActivity.reloadImage(beautifierTaskInfo.getBeautifySetting(), false);

            return FutureChain.from(buildImageStateFuture(beautifierTaskInfo, group, imageBuffer, isBackgroundMode))
                    .transform((imageStateInfo) -> resetAndPassState(imageStateInfo));

        } else {
            return Futures.immediateCancelledFuture();
        }
    }

    public static ImageStateInfo resetAndPassState(ImageStateInfo imageStateInfo) {
        // Re-enables legacy mode on the status manager and returns the state unchanged.
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);
        return imageStateInfo;
    }

    public final ListenableFuture<ImageStateInfo> buildImageStateFuture(final BeautifierTaskInfo beautifierTaskInfo, final ColorDistanceUnit.ColorGroup group, ListenableFuture<ImageBufferWrapper> image, final boolean clearPreviousState) {
        // Returns a cancelled future unless the activity and fragment are alive and the task asks
        // to save output. Before saving, saveSessionForLook installs a prepared state as the data
        // edit center.
        final ConditionalGuards.Condition condition = ConditionalGuards.allOf(ConditionalGuards.activityCondition(getEmulationActivity()), ConditionalGuards.fragmentCondition(this));
        if (condition.isSatisfied() && beautifierTaskInfo.isSaveOutput()) {

            saveSessionForLook();

            final TaskCallback<ImageStateInfo> callback = new TaskCallback<ImageStateInfo>() {
                @Override
                public void onSuccess(ImageStateInfo result) {
                    refreshAfterSave();
                    updateCompareButton();
                }

                @Override
                public void onFailure(Throwable th) {
                    Log.errorWithThrowable("SaveGlobalHistory", "save global history failed", th);
                }
            };

            // Saved states from this path are always of GLOBAL type.
            final ImageStateInfo.Builder builder = ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL);

            if (beautifierTaskInfo.hasExtraState()) {
                builder.withExtraState();
            }

            // The activity receives the image future itself, not a loaded buffer. The callback
            // runs on the main thread and only while the same alive condition still holds.
            return FutureUtils.addCallback(getEmulationActivity().saveStateInfo(false, clearPreviousState, builder, group, beautifierTaskInfo.useContentHistogram(), image, beautifierTaskInfo.getRemoveType(), beautifierTaskInfo), ConditionalGuards.guardFutureCallback(condition, callback), CallingThread.MAIN);
        } else {
            return Futures.immediateCancelledFuture();
        }
    }

    public final void saveSessionForLook() {
        // Builds a separate state from dataEditSession, so the flags set below do not touch the
        // panel's own state.
        final MakeupState dataEditCenter = new MakeupState(getDataEditSession());

        dataEditCenter.setHideCompare(shouldHideCompare());

        // Example: a disabled state in a mode that shouldBeSavedToLook is saved as enabled. A
        // disabled state in any other mode stays disabled.
        final boolean isEnabled = dataEditCenter.isEnabled() || getBeautyMode().shouldBeSavedToLook();
        dataEditCenter.setEnabled(isEnabled);
        dataEditCenter.setStyleId(null);

        // After this the status manager holds the prepared state, no longer the panel's
        // dataEditSession.
        BeautifierCommitHelper.statusManager.setDataEditCenter(dataEditCenter);
    }

    @Override
    public void onPanelShown() {
        super.onPanelShown();
        getEmulationActivity().updateDetailButton();
        getTopToolBarCompat().setButtonsVisibility(View.VISIBLE);
        resetPanZoomView();
        hideInfo();
    }

    public final void resetPanZoomView() {
        // Returns when the activity is gone. The viewer is cast to GLPanZoomView, so that view id
        // must hold one.
        if (getEmulationActivity() == null) {
            return;
        }
        final GLImageView panZoomView = (GLPanZoomView) getEmulationActivity().findViewById(R.id.glPanZoomViewer);
        panZoomView.resetZoom();
        final ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        // forceReload is set so the curView buffer is reloaded rather than kept.
        options.forceReload = true;
        panZoomView.reloadBuffer(ImageLoader.BufferName.curView, options);
    }

    /**
     * Used for the page-view event and handed to the top toolbar in onActivityCreated.
     */
    public abstract YMKFeatures.EventFeature getEventFeature();

    /**
     * EMPTY by default, so runDefaultApply, onPause and onPanelDone can call it without a null
     * check.
     */
    public SkuPanel.SkuListener getSkuPanelState() {
        return SkuPanel.SkuListener.EMPTY;
    }

    /**
     * Shown only when the old picker is on and the new one is off, so the two color picker setups
     * never both run.
     */
    private void showColorPickerStub() {
        if (AppSettings.FeatureFlags.isColorPickerEnabled() && !AppSettings.FeatureFlags.isNewColorPickerEnabled()) {
            final ViewStub colorPickerButtonStub = findEditView(R.id.editingColorPickerButtonStub);
            colorPickerButtonStub.setVisibility(View.VISIBLE);
        }
    }

    public interface CloseCallback extends FeaturePanel.CloseListener {
    }

    /** Told when the fine-tune tool bar the panel's manual button opens has started. */
    public interface OnFineTuneListener {
        /**
         * Called when the fine-tune tool bar has started.
         */
        void onFineTuneStarted();
    }

    public final CloseCallback createCloseCallback() {
        // The root view is hidden as soon as the callback is created. If close later finds the
        // activity or fragment gone, it stays hidden.
        requireView().setVisibility(View.GONE);

        return new CloseCallback() {
            @Override
            public void close() {

                final ConditionalGuards.Condition condition = ConditionalGuards.allOf(ConditionalGuards.activityCondition(getEmulationActivity()), ConditionalGuards.fragmentCondition(EditingSessionPanel.this));

                if (!condition.isSatisfied()) {
                    return;
                }

                // The session state is re-broadcast to this panel before its view and toolbar
                // buttons are shown again.
                broadcastImageStateChange(ImageStateChangedEvent.ActionDirection.APPLY);
                requireView().setVisibility(View.VISIBLE);
                getTopToolBarCompat().setButtonsVisibility(View.VISIBLE);

            }
        };
    }

}
