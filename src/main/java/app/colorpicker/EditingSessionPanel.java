/*
 * An abstract base for the makeup editing panels that the edit activity hosts. It holds the
 * panel's makeup state and starts beautifier tasks. It turns each task's result into a saved
 * global image state. It also switches the panel's views between the normal controls and the
 * no-face panel. A task request goes from beautifierTaskAsync through applyCallback to
 * applyBeautifierInfo, applyTask and applyGlobalTask; the last saves the look and restore
 * settings, asks the activity to save image state, then refreshes the toolbar and compare button.
 * onActivityCreated wires views and Rx subscriptions, onResume runs the purchase check and
 * resolves the template, and onDestroy disposes the subscriptions. State is shared with the static
 * status manager and the Stylist singleton, which several methods here read and write.
 */
package app.colorpicker;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.clflurry.NoFaceDetectedPanelEvent;
import com.torletro.youcammakeup.clflurry.YMKApplyBaseEvent;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.FaceChangeController;
import com.torletro.youcammakeup.kernelctrl.FineTunePageController;
import com.torletro.youcammakeup.kernelctrl.ImageStateController;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.Stylist.BeautifierTaskFactory;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifySetting;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadMakeupHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.template.MakeupItemId;
import com.torletro.youcammakeup.template.SkuTemplateUtils;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.ColorDistanceUnit;
import com.torletro.youcammakeup.unit.ProductItemInfoUnit;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.AbTestManager;
import app.preferences.AppSettings;
import com.torletro.youcammakeup.utility.DownloadUseUtils;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.SessionRestoreUtil;
import com.torletro.youcammakeup.utility.iap.CheckPurchaseTask;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.KeyValue;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import face.data.FaceData;

import app.multilayer.DisposableHost;
import app.state.BeautifierCommitHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pf.common.rx.ErrorHandler;

import app.session.PushMessageTracker;

import base.BaseFragment;

import visibility.ViewVisibilityHelper;

import futures.FutureChain;
import futures.FutureUtils;
import futures.TaskCallback;

import w.TintableImageView;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.SingleSource;

/**
 * Subclasses must supply getBeautyMode and may override the hooks that do nothing here
 * (createPanelHandler, onRefreshPanel, getStateInfo, the SKU listener getters). As a
 * DisposableHost it routes add into the same subscriptions set that subscribe fills.
 */
@UiThread
public abstract class EditingSessionPanel extends EditViewActivity.BaseEditFragment implements ImageStateController.ImageStateListener, SkuUnit.StepListener, DeviceSource, DisposableHost {

    private static final String TAG = "EditingSessionPanel";
    /**
     * Zero means no UI-test start time has been recorded; displayUiTestingApplyTime refuses to
     * report while uiTestStartTime still equals it, and clearUiTestingTime puts it back.
     */
    private static final long UI_TEST_DEFAULT_START_TIME = 0;
    /**
     * Looked up at the end of onActivityCreated and may stay null if the layout lacks the view.
     * setupItemsByFaceCount makes it clickable when there is no face and non-clickable when a face
     * is found.
     */
    public View paletteTouchView;
    /**
     * Stays null until initCompareButton runs; updateCompareButton and setCompareButtonColor do
     * nothing while it is null.
     */
    public TintableImageView compareButton;

    /**
     * Created on first use by showBottomPanelWithSku and recycled in onDestroy; every other user
     * checks it for null first.
     */
    public ProductItemInfoUnit bottomPanel;
    /**
     * Set by resumeCompletable on resume, then read by afterResume, getSkuPanelEntry,
     * loadSkuTemplate and restoreSkuState. It stays null when the mode has no general setting,
     * because the resume path then skips resumeCompletable.
     */
    public MakeupItemId currentTemplate;
    /**
     * Starts true and resumeCompletable clears it after the first resolve. That first resume uses
     * resolveTemplateForPanel, which subclasses may override, and later resumes use the base
     * resolveTemplate.
     */
    public boolean resumeNeeded = true;
    /**
     * Once afterResume sets it, every later resumeCompletable only refreshes the panel and
     * completes; resetApplyRunning clears it so the next resume resolves the template and runs
     * createPanelHandler again.
     */
    public boolean applyRunning;
    /**
     * The panel's working state. setDataEditState replaces it and also publishes the same instance
     * to the status manager.
     */
    public MakeupState dataEditState;
    /**
     * release clears it so it can be reused, while onDestroy disposes it; after disposal RxJava
     * disposes anything added at once.
     */
    public final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Written only by updateFaceState and updateFaceList and read through hasNoFace; changing it
     * does not relayout anything until setupItemsByFaceCount runs.
     */
    public boolean noFace = false;
    public boolean hideBrandIcon;
    /**
     * Built in the constructor from the session's data edit center and set to null by
     * prepareSession.
     */
    public MakeupState sessionState;

    /**
     * The status manager must already hold the current image id when the panel is constructed,
     * since both state fields are built from that image's session. The session is created if it
     * does not exist yet.
     */
    public EditingSessionPanel() {
        final SessionState sessionState = getSessionState();
        this.sessionState = new MakeupState(sessionState.getDataEditCenter());
        setDataEditState(sessionState.getDataEditCenter());
    }

    /**
     * The default handler attached by beautifierTaskAsync. A successful result goes through
     * applyBeautifierInfo to be saved as a global image state, onComplete makes this panel's mode
     * the Stylist's current beauty mode, and a failure is only logged.
     */
    public final FutureCallback<BeautifierTaskInfo> applyCallback = new TaskCallback<BeautifierTaskInfo>() {
        @Override
        public void onComplete() {
            applyBeautyMode();
        }

        @Override
        public void onSuccess(BeautifierTaskInfo result) {
            applyBeautifierInfo(result);
        }

        @Override
        public void onFailure(Throwable t) {
            Log.error(TAG, "DEFAULT_APPLY_STYLE_HANDLER", t);
        }
    };

    public long uiTestStartTime = UI_TEST_DEFAULT_START_TIME;

    /**
     * Maps each toggle view to the visibility it had before the no-face layout hid it.
     * backupViewVisibility fills it and restoreViewVisibility replays and empties it.
     */
    public final HashMap<View, Integer> visibilityBackup = new HashMap<>();

    /**
     * Starts empty and is replaced by an immutable list on the first getToggleViews call that
     * finds at least one view. If neither view exists, the list stays empty and the lookup repeats
     * on every call.
     */
    public List<View> toggleViews = new ArrayList<>();

    @Deprecated
    public static void applyToolbarConfig(final @Nullable EditViewActivity activity) {
        // A null activity, for example after the panel was detached, is ignored.
        if (activity == null) {
            return;
        }
        final BaseFragment.Flags flag = new BaseFragment.Flags();
        flag.first = true;
        flag.second = true;
        flag.third = false;
        flag.fourth = true;
        // Applies the visibilities GONE, VISIBLE, VISIBLE, GONE, GONE in the builder's first to
        // fifth slots; initCompareButton applies the same five values.
        activity.applyVisibilityState(new ParamConfig.ParamConfigBuilder()
                .setFirst(View.GONE)
                .setSecond(View.VISIBLE)
                .setThird(View.VISIBLE)
                .setFourth(View.GONE)
                .setFifth(View.GONE)
                .build());
    }

    /**
     * The error consumer of the onResume chain; resume failures are logged and not rethrown.
     */
    public static void logResumeError(@NonNull final Throwable error) {
        Log.error(TAG, "onResume()", error);
    }

    public static ImageBufferWrapper currentImageBuffer() {
        // Fetches the current image's buffer from the view engine with the arguments 1.0 and null.
        // applyFaceTaskAsync runs this on the activity's executor instead of the UI thread.
        return ViewEngine.getInstance().getImageBuffer(BeautifierCommitHelper.statusManager.getImageId(), 1.0, null);
    }

    @Deprecated
    @UiThread
    public static void resetEditing(final @Nullable EditViewActivity activity) {
        // With a null activity, only the session refresh is skipped; the Stylist, cache, legacy
        // flag and face session resets still run.
        if (activity != null) {
            activity.refreshSessionState();
        }

        Stylist.getInstance().reset();
        Stylist.getInstance().resetPreviewSetting();
        Stylist.releaseCache();
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);
        VenusHelper.resetFaceSession();
        // Restores the toolbar visibilities last, after the kernel-side resets.
        applyToolbarConfig(activity);

    }

    private void initPanZoomViewer() {
        if (getEditViewActivity() == null) {
            return;
        }
        final GLPanZoomView glPanZoomViewer = getEditViewActivity().findViewById(R.id.glPanZoomViewer);
        // Zoom is reset before the curView buffer is reloaded, and forceReload makes the viewer
        // load it even if it considers the buffer loaded already.
        glPanZoomViewer.resetZoom();
        final ImageLoader.LoadOptions option = new ImageLoader.LoadOptions();
        option.forceReload = true;
        glPanZoomViewer.loadBuffer(ImageLoader.BufferName.curView, option);
    }

    /**
     * Starts the face session of the given type, then marks the Stylist as a global session that
     * is reset, prepared and started, and installs the given makeup state last.
     */
    private static void startGlobalSession(final MakeupState makeupState, final FaceDataUnit.SessionType sessionType) {
        VenusHelper.startFaceSession(sessionType);
        final Stylist stylist = Stylist.getInstance();
        Stylist.setGlobalSession(Boolean.TRUE);
        stylist.resetSession();
        stylist.setSessionPrepared(true);
        stylist.setSessionStarted(true);
        Stylist.setMakeupState(makeupState);
    }

    private void setToolBarVisible(int visibility) {
        final EditViewActivity activity = getEditActivity();
        final View detailsBtn = activity.findViewById(R.id.EditViewDetailBtn);
        if (detailsBtn != null) {
            // A non-VISIBLE value is pushed straight to the detail button, but VISIBLE is left to
            // refreshToolbarState to decide, so showing the toolbar does not force the detail
            // button on.
            if (visibility != View.VISIBLE) {
                activity.setDetailButtonVisibility(visibility);
            } else {
                activity.refreshToolbarState();
            }
        }

        final View topBar = activity.findViewById(R.id.topToolBar);
        if (topBar != null) {
            topBar.setVisibility(visibility);
        }

        // Beauty buttons show only when the toolbar is shown and shouldShowEditButtons holds, that
        // is, a face exists and the mode supports edit buttons.
        activity.setBeautyButtonsVisible(visibility == View.VISIBLE && shouldShowEditButtons());
    }

    private MakeupItemId resolveTemplate() {
        // A template carried by the activity wins; only when it gives none is one derived from the
        // session, beauty mode and sub type. The result can still be null.
        MakeupItemId template = MakeupItemId.fromActivity(getEditViewActivity());

        if (template == null) {
            template = MakeupItemId.fromSessionAndSubType(getSessionState(), getBeautyMode(), getItemSubType());
        }
        return template;
    }

    private static boolean hasTemplate(final SessionState state) {
        // A non-null look id in the data edit center counts as a look being applied.
        return state.getDataEditCenter().getLookId() != null;
    }

    private void handleStateChange(final ImageStateChangedEvent event) {
        // Effect sub-panels always reset the current beauty mode to UNDEFINED on a state change;
        // other panels do so only when the image itself changed.
        if (this instanceof BaseEffectSubPanel || event.isImageChanged()) {
            Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        }
    }

    private boolean isBackgroundMode() {
        // True for background-mode panels and face-shape modes. The result is passed as the added
        // flag to applyGlobalTask and so to saveImageStateInternal.
        return getBeautyMode().getMakeupMode() == MakeupMode.BACKGROUND || BeautifierCommitHelper.statusManager.isFaceShapeMode(getBeautyMode());
    }
    public static void showNoFaceDetectedEvent() {
        new NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.SHOW).send();
    }

    public interface CloseListener {
        /**
         * A listener whose close does nothing, for callers that need a CloseListener but have
         * nothing to undo.
         */
        CloseListener NO_OP = CloseListener::noOp;

        static void noOp() {}

        void close();
    }

    /**
     * Adjusts the top and bottom padding of {@code viewportPadding} so that its content lines up with the
     * top and bottom edges of {@code glPanZoomViewer}.
     * @param viewportReference The reference for the top/bottom edge of the padding.
     * @param viewportPadding The padding that be changed to adjust the top/bottom edge.
     */
    public static void adjustPaddingToView(final View viewportReference, final View glPanZoomViewer, final ViewGroup viewportPadding) {
        final Rect accessoryViewRect = new Rect();
        // Both rects are in screen coordinates, so their edges can be compared directly even
        // though the views sit in different parents.
        viewportReference.getGlobalVisibleRect(accessoryViewRect);
        final Rect glPanZoomViewerRect = new Rect();
        glPanZoomViewer.getGlobalVisibleRect(glPanZoomViewerRect);
        com.pf.common.utility.Log.info(TAG, "accessoryViewRect: " + accessoryViewRect);
        com.pf.common.utility.Log.info(TAG, "glPanZoomViewerRect: " + glPanZoomViewerRect);

        // When both edges already line up, the existing padding is left untouched.
        if (accessoryViewRect.top == glPanZoomViewerRect.top &&
            accessoryViewRect.bottom == glPanZoomViewerRect.bottom) {
            return;
        }
        // The difference between accessoryViewRect and glPanZoomViewerRect.
        final int topOffset = glPanZoomViewerRect.top - accessoryViewRect.top;
        // Example: a reference spanning top 100 to bottom 900 and a viewer spanning 150 to 850
        // give topOffset 50 and bottomOffset 50. Left and right padding are kept, and any earlier
        // top and bottom padding is replaced, not added to. An offset is negative when the viewer
        // reaches past the reference, and it is passed on as is.
        final int bottomOffset = accessoryViewRect.bottom - glPanZoomViewerRect.bottom;
        com.pf.common.utility.Log.info(TAG, "topOffset: " + topOffset);
        com.pf.common.utility.Log.info(TAG, "bottomOffset: " + bottomOffset);
        viewportPadding.setPadding(viewportPadding.getPaddingLeft(),
                topOffset,
                viewportPadding.getPaddingRight(),
                bottomOffset);
    }

    public void postAdjustPaddingToView(final View viewportReference, final View glPanZoomViewer, final ViewGroup viewportPadding) {
        // Posted to the padding view's message queue so the global rects are read after the layout
        // pass that is pending, not before the views have their final size.
        viewportPadding.post(() -> adjustPaddingToView(viewportReference, glPanZoomViewer, viewportPadding));
    }

    /** Called when the panel should refresh the data shown for the current section. */
    public void onRefreshPanel() {
    }

    /**
     * Runs the subclass's refresh hook. resumeCompletable calls it when an apply has already run,
     * and download progress events call it too.
     */
    private void refreshPanel() {
        onRefreshPanel();
    }

    public static BeautifierTaskInfo keepInfo(final BeautifierTaskInfo sourceInfo, final ImageStateInfo stateInfo) {
        // Returns the task info and ignores the state info, so applyAndMap yields the
        // BeautifierTaskInfo rather than the saved ImageStateInfo.
        return sourceInfo;
    }

    public abstract BeautyMode getBeautyMode();

    /**
     * This and the following static accessors take the panel explicitly; resumeCompletable and
     * afterResume read and write the panel's fields through them.
     */
    public static boolean isApplyRunning(EditingSessionPanel _this) {
        return _this.applyRunning;
    }

    public static ImageStateInfo markStatusChanged(ImageStateInfo info1) {
        // The last step of applyTask: it sets the status manager's legacy flag and passes the
        // state info through unchanged.
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);
        return info1;
    }

    public static boolean setApplyRunning(EditingSessionPanel _this, boolean value) {
        _this.applyRunning = value;
        return value;
    }

    public static void refreshFromPanel(EditingSessionPanel _this) {
        _this.refreshPanel();
    }

    public static boolean getResumeNeeded(EditingSessionPanel _this) {
        return _this.resumeNeeded;
    }

    public static boolean setResumeNeeded(EditingSessionPanel _this, boolean value) {
        _this.resumeNeeded = value;
        return value;
    }

    public static MakeupItemId getCurrentTemplate(EditingSessionPanel _this) {
        return _this.currentTemplate;
    }

    public static MakeupItemId setCurrentTemplate(EditingSessionPanel _this, MakeupItemId template) {
        _this.currentTemplate = template;
        return template;
    }

    public static MakeupItemId resolveTemplateOf(EditingSessionPanel _this) {
        return _this.resolveTemplate();
    }

    public static void resetEditingSession(EditViewActivity activity) {
        resetEditing(activity);
    }

    public static void toggleVisibility(final View target, final View ignored) {
        // VISIBLE becomes GONE and any other value, INVISIBLE included, becomes VISIBLE; the
        // second argument is not used.
        target.setVisibility(target.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void cancelPanel() {
        if (bottomPanel != null) {
            bottomPanel.clearTexts();
        }
    }

    public ItemSubType getItemSubType() {
        // Panels with sub types override this. It feeds resolveTemplate and
        // saveSessionRestoreState.
        return ItemSubType.NONE;
    }

    /**
     * Save current look into the status manager
     */
    private void saveCurrentLook() {
        // The state is rebuilt from the panel's current state before it is pushed to the status
        // manager.
        final MakeupState makeupState = new MakeupState(getDataEditState());
        makeupState.setPreviewMode(isPreviewEnabled());
        // Enabled is only ever kept or turned on here: an enabled state stays enabled, and a
        // disabled one is enabled when this beauty mode should be saved to the look.
        makeupState.setEnabled(makeupState.isEnabled() || getBeautyMode().shouldBeSavedToLook());
        // The style id is cleared so that the saved look is not tied to a named style.
        makeupState.setStyleId(null);
        BeautifierCommitHelper.statusManager.setDataEditCenter(makeupState);
    }

    /**
     * The same toggle for the panels whose SKU list is a SkuItems.
     */
    public void onSectionToggled(final SkuItems skuItems, int section) {
        // The SkuUnit overload never reads the unit, so passing null gives both kinds of panel the
        // same behaviour.
        onSectionToggled((SkuUnit) null, section);
    }

    @Override
    public void onSectionToggled(final SkuUnit skuUnit, int section) {
        // Section 0 hides the editing buttons and toolbar and calls showBottomPanel, whose body
        // calls hideAll on the bottom panel. Any other section shows them and makes the bottom
        // panel visible if part of it is hidden.
        final int visibility = section == 0 ? View.INVISIBLE : View.VISIBLE;
        ViewGroupHelper.of(getView(), R.id
                .editingButtonArea).setVisibility(visibility);
        setToolBarVisible(visibility);
        if (visibility == View.INVISIBLE) {
            showBottomPanel();
        } else {
            showOrHideBottomPanel();
        }
    }

    public void onPanelClosed() {
        // do nothing
    }

    /**
     * Only a fine-tune page closed with the CLOSE source counts as the panel closing; other
     * sources are ignored.
     */
    public final void onFineTuneClosed(final FineTunePageController.Source source) {
        if (source == FineTunePageController.Source.CLOSE) {
            onPanelClosed();
        }
    }

    @NonNull
    public final ListenableFuture<BeautifierTaskInfo> chainBeautifierTask(final BeautifierTaskFactory request) {
        // Calls the base class's beautifierTaskAsync, not this class's override, so applyCallback
        // is not attached. The result is applied through applyAndMap instead, and this callback
        // sets the beauty mode on completion.
        return FutureChain.of(super.beautifierTaskAsync(request))
                .flatMap(this::applyAndMap)
                .addCallback(new TaskCallback<BeautifierTaskInfo>() {
                    @Override
                    public void onComplete() {
                        applyBeautyMode();
                    }
                    @Override
                    public void onFailure(Throwable t) {
                        Log.error(TAG, "defaultBeautifierTaskComplete error", t);
                    }
                });
    }

    public final ListenableFuture applyAndMap(final BeautifierTaskInfo sourceInfo) {
        // Applies with persist true and the background-mode flag, then maps the saved state back
        // to the original task info through keepInfo.
        return FutureChain.of(applyTask(sourceInfo, null, true, isBackgroundMode()))
                .then(info -> keepInfo(sourceInfo, info));
    }

    @CallSuper
    @Override
    public void onImageStateChanged(final ImageStateChangedEvent event) {
        // Overrides must call this, since it refreshes the panel's state from the new session
        // state before the beauty mode reset and the compare button update.
        setDataEditState(event.getSessionState().getDataEditCenter());
        handleStateChange(event);

        updateCompareButton();
        // Only turns the applied flag on; a state without a look id does not turn it off.
        if (hasTemplate(event.getSessionState())) {
            getEditActivity().setLookApplied(true);
        }
    }

    public final ListenableFuture<BeautifierTaskInfo> startBeautifierTask(final BeautifierTaskFactory request, final FutureCallback<BeautifierTaskInfo> callback) {
        // The caller's callback is attached to the base class's task future, and that same future
        // is returned.
        return FutureUtils.addCallback(super.beautifierTaskAsync(request), callback);
    }

    @Deprecated
    public void onPanelResumed() {
    }

    @Deprecated
    public void onViewDestroyed() {
    }

    @Deprecated
    public final long getCurrentSessionId() {
        return BeautifierCommitHelper.statusManager.getImageId();
    }

    @Deprecated
    public final SessionState getSessionState() {
        // Creates the session for the current image if the status manager has none yet.
        return BeautifierCommitHelper.statusManager.getOrCreateSession(getCurrentSessionId()).getCurrentState();
    }

    public final MakeupState getDataEditState() {
        return dataEditState;
    }

    public void onHidden() {
    }

    public void onDataStateChanged(final MakeupState makeupState) {
        // The beauty mode is reset before the new state is installed, as in handleStateChange.
        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        setDataEditState(makeupState);
    }

    public final void onFaceSourceChanged(final FaceChangeController.Source source) {
        // Only the switch-face button produces a FACE_CHANGED notification; other face sources are
        // ignored.
        if (source == FaceChangeController.Source.SWITCH_FACE_BUTTON) {
            notifyImageStateChanged(ImageStateChangedEvent.ActionDirection.FACE_CHANGED);
        }
    }

    public void finishActivityEdit() {
        getEditActivity().refreshToolbarState();
    }

    public MakeupItemId resolveTemplateForPanel() {
        return resolveTemplate();
    }

    public void showBottomPanel() {
        if (bottomPanel != null) {
            bottomPanel.hideAll();
        }
    }

    public void backupViewVisibility() {
        // Records the current visibility of each toggle view, replacing any value stored earlier
        // for the same view.
        for (View view : getToggleViews()) {
            visibilityBackup.put(view, view.getVisibility());
        }
    }

    public final List<View> getToggleViews() {
        if (toggleViews.isEmpty()) {
            List<View> views = new ArrayList<>();
            View manualButton = findViewByResId(R.id.editingManualButton);
            if (manualButton != null) {
                views.add(manualButton);
            }
            View freeTrialToastView = findViewByResId(R.id.freeTrialFakeToastContainer);
            if (freeTrialToastView != null) {
                views.add(freeTrialToastView);
            }
            toggleViews = ImmutableList.copyOf(views);
        }
        return toggleViews;
    }

    public void restoreViewVisibility() {
        for (View view : getToggleViews()) {
            // A view with no recorded value keeps its present visibility, and the map is cleared
            // so a later restore does nothing until the next backup.
            Integer value = visibilityBackup.get(view);
            if (value != null) {
                view.setVisibility(value);
            }
        }
        visibilityBackup.clear();
    }

    public void hideBottomPanel() {
        if (bottomPanel != null) {
            bottomPanel.hideTextInfo();
        }
    }

    public final void saveSessionRestoreState() {
        // The mode and sub type are read first, but both early returns below skip saving.
        BeautyMode beautyMode = getBeautyMode();
        ItemSubType itemSubType = getItemSubType();
        // We don't need to save Color, Accessory features.
        if (beautyMode == BeautyMode.COLOR_EFFECT || beautyMode.getMakeupMode() == MakeupMode.ACCESSORY) {
            return;
        }
        // When the activity reports the beauty feature as available, no restore settings are
        // saved.
        if (getEditActivity().isBeautyFeatureAvailable()) {
            return;
        }
        SessionRestoreUtil.saveSessionSettings(beautyMode, itemSubType);
    }

    public void hideToggleViews() {
        for (View view : getToggleViews()) {
            view.setVisibility(View.GONE);
        }
    }

    public void initColorPickerStub() {
        // Only the old picker's stub inflates, and only when the new picker is off. Since
        // onActivityCreated calls initNewColorPicker first, at most one of the two stubs is
        // inflated.
        if (AppSettings.FeatureFlags.isColorPickerEnabled() && !AppSettings.FeatureFlags.isNewColorPickerEnabled()) {
            ViewStub stub = findViewByResId(R.id.editingColorPickerButtonStub);
            // Making a ViewStub visible inflates its layout in place of the stub.
            stub.setVisibility(View.VISIBLE);
        }
    }

    public void initNewColorPicker() {
        if (AppSettings.FeatureFlags.isNewColorPickerEnabled()) {
            ViewStub stub = findViewByResId(R.id.editingNewColorPickerButtonContainerStub);
            stub.setVisibility(View.VISIBLE);
            View closeButton = findViewByResId(R.id.editingNewColorPickerCloseButton);
            closeButton.setOnClickListener(this::onColorPickerClose);

            // Each view that ViewGroupHelper.of yields for the editing button area is shrunk to
            // zero width and height instead of being hidden with a visibility value.
            for (View button : ViewGroupHelper.of(getView(), R.id.editingButtonArea)) {
                ViewGroup.LayoutParams params = button.getLayoutParams();
                params.height = 0;
                params.width = 0;
                button.setLayoutParams(params);
            }
        }
    }

    public final void onColorPickerClose(final View ignored) {
        ColorPickerUnit.confirmLeave(getEditActivity());
    }

    public final void applyEditEvent(final BeautifySetting beautifySetting, final boolean lazyCurView) {
        getEditActivity().loadCurrentView(beautifySetting, lazyCurView);
    }

    /**
     * The download progress value is not read; any event simply refreshes the panel.
     */
    public final void onColorPanelEvent(@NonNull final KeyValue.FileValue fileValue) {
        refreshPanel();
    }

    public final void initNoFacePanel() {
        View noFacePanel = findViewByResId(R.id.noFaceFoundPanel);
        if (noFacePanel != null) {
            // Sends the no-face panel-shown event each time ViewVisibilityHelper reports the panel
            // as shown for this fragment.
            ViewVisibilityHelper.onShown(noFacePanel, this, EditingSessionPanel::showNoFaceDetectedEvent);
        }
    }

    public void initToolBar() {
        // Each save-enabled value from the toolbar goes to onToolBarEvent, and errors go to the
        // default handler.
        subscribe(TopToolBar.observeSaveEnabled().subscribe(this::onToolBarEvent, ErrorHandler.DEFAULT));
    }

    public final void initTapToAddFace() {
        final View tapToAddFace = findViewByResId(R.id.tapToAddFace);
        if (tapToAddFace != null) {
            tapToAddFace.setOnClickListener(this::onAddFaceClick);
        }
    }

    public boolean shouldAutoFocus() {
        // onResume starts the activity's autofocus only when this returns true; panels can
        // override it.
        return true;
    }

    public void initCompareButton() {
        final ParamConfig flag = new ParamConfig.ParamConfigBuilder()
                .setFirst(View.GONE)
                .setSecond(View.VISIBLE)
                .setThird(View.VISIBLE)
                .setFourth(View.GONE)
                .setFifth(View.GONE)
                .build();
        getEditActivity().applyVisibilityState(flag);
        compareButton = findViewByResId(R.id.editingCompareButton);
        // The compare button uses the activity's shared touch listener rather than one of its own.
        compareButton.setOnTouchListener(getEditActivity().touchListener);
        updateCompareButton();
        // The manual button's click is wrapped by the throttler, so quick repeated taps do not
        // open the manual several times.
        findViewByResId(R.id.editingManualButton).setOnClickListener(getClickGuard().wrap(this::onManualClick));
        // Any edit pending in the activity is applied only after the compare and manual buttons
        // are wired.
        getEditActivity().applyPendingEdit();
    }

    public void updateCompareButton() {
        if (compareButton != null) {
            compareButton.setVisibility(View.VISIBLE);
            final long imageId = BeautifierCommitHelper.statusManager.getImageId();
            // During fine-tune the local session is used, and it may be null; otherwise the global
            // session, created if needed. The button stays visible in both cases.
            final SessionManager result = BeautifierCommitHelper.statusManager.needsFineTuneSession() ? BeautifierCommitHelper.statusManager.getLocalSession(imageId) : BeautifierCommitHelper.statusManager.getOrCreateSession(imageId);
            // A button with no session or nothing to undo is disabled, for example on a fresh
            // image with no edit history.
            boolean enableCompare = (result != null && result.canUndo());
            compareButton.setEnabled(enableCompare);
        }
    }

    public void setCompareButtonColor(@ColorInt int color) {
        final TintableImageView button = compareButton;
        if (button != null) {
            button.setColorFilter(ColorStateList.valueOf(color));
        }
    }

    public boolean isPreviewEnabled() {
        return false;
    }

    public final boolean shouldShowEditButtons() {
        // Edit buttons need both a face and an edit-button-capable beauty mode.
        return !hasNoFace() && AbstractMakeupState.isEditButtonSupported(getBeautyMode());
    }

    public final void setNoFaceVisibility(final int visibility) {
        final View noFacePanel = findViewByResId(R.id.noFaceFoundPanel);
        if (noFacePanel != null) {
            noFacePanel.setVisibility(visibility);
        }
    }

    public void setupItemsByFaceCount() {
        // Does nothing once the fragment is no longer alive, since both branches touch its views.
        if (!ConditionalGuards.isFragmentAlive(this)) {
            return;
        }

        if (hasNoFace()) {
            Log.info(TAG, "setupItemsByFaceCount, no face");
            setNoFaceVisibility(View.VISIBLE);
            getEditActivity().handleNoFace();
            // The backup runs before the activity and the panel hide views, so that
            // restoreViewVisibility later returns the toggle views to what they were before the
            // no-face layout.
            backupViewVisibility();
            getEditActivity().hideAllViews();
            hideToggleViews();
            if (paletteTouchView != null) {
                paletteTouchView.setClickable(true);
            }
        } else {
            Log.info(TAG, "setupItemsByFaceCount, has face");
            setNoFaceVisibility(View.GONE);
            // The activity restores its own views first, then the panel replays its backup of the
            // toggle views.
            getEditActivity().restoreViewVisibilities();
            restoreViewVisibility();
            if (paletteTouchView != null) {
                paletteTouchView.setClickable(false);
            }
        }
    }

    public boolean isHideBrandIcon() {
        return hideBrandIcon;
    }

    public void updateFaceState() {
        // Only refreshes the flag; setupItemsByFaceCount must run afterwards for the views to
        // follow.
        noFace = FaceDataUnit.hasNoFaces();
    }

    public boolean isResumeNeeded() {
        return !resumeNeeded;
    }

    public void updateFaceList(@NonNull List<FaceData> faceDataList) {
        // An empty face list means no face; any non-empty list, of any size, counts as having a
        // face.
        noFace = faceDataList.isEmpty();
    }

    public boolean hasNoFace() {
        return noFace;
    }

    public final void resetApplyRunning() {
        applyRunning = false;
    }

    /** Whether the panel holds edits not yet applied; a panel with such a state says so. */
    public boolean hasUnsavedChanges() {
        return false;
    }

    public boolean isFromWebStore() {
        // True only when the activity was opened with the web-store extra and the download
        // template targets a different beauty mode; onResume then skips all of its resume work.
        if (getEditActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
            final DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(getEditActivity());
            if (template != null && template.beautyMode != getBeautyMode()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The legacy flag is set before any of the panel's views or listeners are set up.
        BeautifierCommitHelper.statusManager.setLegacyEnabled(true);

        initNoFacePanel();
        getTopToolBar().attachPanel(this);
        initCompareButton();
        initNewColorPicker();
        initColorPickerStub();

        initToolBar();
        // Registers for image state callbacks; onDestroyView removes this listener again.
        getKernelController().addListener(this);

        onPanelResumed();

        Stylist.setCurrentBeautyMode(BeautyMode.UNDEFINED);
        YMKApplyBaseEvent.endTryout();

        // The three streams below are observed on the main thread, since their handlers touch
        // views, and all are held in subscriptions until release or onDestroy.
        subscribe(getEditActivity().getSourceObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFaceSourceChanged, ErrorHandler.DEFAULT));

        subscribe(DownloadMakeupHelper.observeProgress()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onColorPanelEvent, ErrorHandler.DEFAULT));

        subscribe(getEditActivity().getFineTuneSource()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFineTuneClosed, ErrorHandler.DEFAULT));

        @Nullable Bundle bundle = getArguments();
        // Missing arguments or a missing key both leave the brand icon shown.
        hideBrandIcon = (bundle != null) && bundle.getBoolean("HIDE_BRAND_ICON");

        final TopToolBar toolbar = getTopToolBar();
        if (toolbar != null) {
            toolbar.setEventFeature(getBeautyMode().getEventFeature());
        }

        initTapToAddFace();

        // Looked up last, after the no-face and tap-to-add-face views have been set up.
        paletteTouchView = findViewByResId(R.id.paletteTouchInterceptView);
    }

    @Override
    public void onDestroy() {
        if (bottomPanel != null) {
            // The bottom panel is recycled before the subscriptions are disposed and the base
            // class is destroyed.
            bottomPanel.recycle();
        }
        subscriptions.dispose();
        super.onDestroy();
    }

    public final void onToolBarEvent(final Boolean applyVisibility) {
        // Runs for each save-enabled value from the toolbar stream. The save view follows the
        // given value, and the beauty buttons are re-evaluated against the face and mode.
        getEditActivity().setBeautyButtonsVisible(!hasNoFace() && shouldShowEditButtons());
        getEditActivity().setSaveViewEnabled(applyVisibility);
    }

    @Override
    public void onDestroyView() {
        // Undoes the kernel listener registration from onActivityCreated, then lets subclasses
        // release their listeners.
        getKernelController().removeListener(this);
        onViewDestroyed();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A web-store entry for another mode skips autofocus, the loading dialog and the resume
        // chain.
        if (isFromWebStore()) {
            return;
        }

        if (shouldAutoFocus())
            getEditActivity().startAutoFocus();

        // The loading dialog is released in doFinally, so it closes whether the chain completes or
        // fails, provided the activity is still alive.
        final BusySession session = getDefaultLoading();

        final Completable createPanelHandler = Single.fromCallable(this::hasGeneralSetting)
                .flatMap(hasSetting -> {
                    // A mode with no general setting completes at once, without the purchase check
                    // or resumeCompletable, so no template is resolved.
                    if (!hasSetting) {
                        return Single.just(Boolean.TRUE);
                    } else {
                        // With a general setting, the purchase check runs first and
                        // resumeCompletable only after it completes, back on the main thread.
                        return CheckPurchaseTask.INSTANCE.getTask()
                                .observeOn(AndroidSchedulers.mainThread())
                                .andThen(resumeCompletable())
                                .toSingleDefault(Boolean.TRUE);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .toCompletable()
                .doFinally(() -> releaseSession(session))
                .compose(RxHangUpCompletable.hangUp(ConditionalGuards.fragmentCondition(this)));

        // On completion finishSavingPage resumes the SKU listener and sends pending saving-page
        // events; errors only go to logResumeError.
        subscribe(createPanelHandler
                .subscribe(
                        this::finishSavingPage,
                        EditingSessionPanel::logResumeError));
    }

    private Completable resumeCompletable() {
        // Early return
        if (isApplyRunning(this)) {
            refreshFromPanel(this);
            return Completable.complete();
        }

        // resumeNow is read before resumeNeeded is cleared. Example: the first resume gives
        // resumeNow true and uses resolveTemplateForPanel, and a later resume after
        // resetApplyRunning gives false and uses resolveTemplate.
        final boolean resumeNow = getResumeNeeded(this);
        setCurrentTemplate(this, getResumeNeeded(this) ? resolveTemplateForPanel() : resolveTemplateOf(this));
        setResumeNeeded(this, false);

        // The subclass's handler receives the template, which may be null; afterResume runs on the
        // main thread once it completes.
        return createPanelHandler(getCurrentTemplate(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> afterResume(resumeNow));
    }

    private void afterResume(final boolean resumeNow) {
        // Marks the apply as done, so later resumes take the early return in resumeCompletable.
        setApplyRunning(this, true);

        // Only a resume other than the first, with a template whose guid is not empty, marks the
        // activity's dialog as dismissed.
        if (!resumeNow && getCurrentTemplate(this) != null) {
            EditViewActivity activity = getEditActivity();
            if (ConditionalGuards.isActivityAlive(activity) && !TextUtils.isEmpty(getCurrentTemplate(this).getGuid())) {
                activity.markDialogDismissed();
            }
        }
        if (!getEditActivity().isBeautyFeatureAvailable()) {
            DownloadUseUtils.clearUseTemplate(getEditViewActivity());
            DownloadUseUtils.setTemplateApplied(true);
        }

        // reset from web store flag when only resume page
        if (getEditActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
            // The web-store extra is removed so that isFromWebStore returns false on the next
            // resume.
            getEditActivity().getIntent().removeExtra("is_from_web_store");
        }
        SkuTemplateUtils.setNeedsRefresh(true);
    }

    public Completable createPanelHandler(final MakeupItemId templateItemId) {
        // Subclasses override this to load the given template; the default completes at once.
        return Completable.complete();
    }

    public final void finishSavingPage() {
        getSkuPanelState().onResume();
        // Pending saving-page events are sent off the UI thread.
        Globals.runOnBackground(YMKSavingPageEvent::sendPending);
    }

    /** The loading session a work step shows: showLoadingDialog keeps it, dismissLoadingDialog (the step's undo) closes it. */
    private BusySession loadingDialog;

    public void showLoadingDialog(BusySession session) {
        // The previous session is closed first, so at most one loading session is kept at a time.
        dismissLoadingDialog();
        loadingDialog = session;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    public final void releaseSession(final BusySession session) {
        // When the activity is no longer alive, the session is not closed here.
        if (ConditionalGuards.isActivityAlive(getEditActivity())) {
            session.close();
        }
    }

    @Override
    public void onPause() {
        getSkuPanelState().onPause();
        super.onPause();
    }

    @Override
    public void onPrepareEditing() {
        super.onPrepareEditing();
        getEditActivity().refreshToolbarState();
        // Zero is View.VISIBLE.
        getTopToolBar().updateVisibility(0);
        // The pan-zoom viewer is reset and reloaded before the activity is refreshed.
        initPanZoomViewer();
        refreshActivity();
    }

    public final <V extends View> V findViewByResId(@IdRes final int resId) {
        // requireView throws an IllegalStateException when the fragment has no view. A missing id
        // yields null, and the generic return type means a wrong view type only fails as a
        // ClassCastException where the result is assigned.
        return requireView()
                .findViewById(resId);
    }

    // The names this panel and its subclasses call for the members above and the host's.
    public final <V extends View> V findView(@IdRes final int resId) {
        return findViewByResId(resId);
    }

    public final View findViewById(@IdRes final int resId) {
        return findViewByResId(resId);
    }

    public final EditViewActivity getEditViewActivity() {
        return getEditActivity();
    }

    /** The panel's editable state (the name the feature and strength panels call). */
    public final MakeupState edit() {
        return getDataEditState();
    }

    /** Starts the task with the default apply handler (the feature panels' name). */
    public final ListenableFuture<BeautifierTaskInfo> startBeautifierTaskDefault(final BeautifierTaskFactory request) {
        // Goes through this class's beautifierTaskAsync, so applyCallback is attached.
        return beautifierTaskAsync(request);
    }

    public final BusySession showBusyIndicator() {
        return getDefaultLoading();
    }

    public final BusySession showBusyIndicatorDelayed(long delayMillis, @StringRes int messageId) {
        return getLoadingDialogWithDelay(delayMillis, messageId);
    }

    public final BusySession showBusyDelayed(long delayMillis, @StringRes int messageId) {
        return showBusyIndicatorDelayed(delayMillis, messageId);
    }

    public final ViewThrottler2 getClickGuard() {
        return getThrottler();
    }

    public final long getSessionId() {
        return getCurrentSessionId();
    }

    @Override
    @NonNull
    public final ListenableFuture<BeautifierTaskInfo> beautifierTaskAsync(final BeautifierTaskFactory request) {
        // Every task started through this name gets applyCallback. chainBeautifierTask reaches the
        // base method directly to avoid it.
        return startBeautifierTask(request, applyCallback);
    }

    public void setupUiTestingStartTime() {
        if (AbTestManager.isLauncherShown()) {
            // Recorded only while the launcher AB test is shown; otherwise the start time keeps
            // its previous value.
            uiTestStartTime = System.currentTimeMillis();
            Log.verbose(TAG, "setupUiTestingInfoStartTime, " + uiTestStartTime);
        }
    }

    public void displayUiTestingApplyTime() {
        if (AbTestManager.isLauncherShown()) {
            if (uiTestStartTime == UI_TEST_DEFAULT_START_TIME) {
                Log.warn(TAG, "getAndDisplayUiTestingInfoApplyingTime, doesn't set start time yet. The apply time is not available.");
                return;
            }

            // Example: a start time of 1000 and a current time of 1350 give an apply time of 350
            // ms. The text view is updated through runOnUiThreadSafe.
            final long applyTime = System.currentTimeMillis() - uiTestStartTime;
            Log.verbose(TAG, "getAndDisplayUiTestingInfoApplyingTime, " + applyTime);
            runOnUiThreadSafe(() -> setApplyTimeText(applyTime));
        }
    }

    public final void setApplyTimeText(final long applyTime) {
        final TextView uiTestingInfoPanelApplyTime = findViewByResId(R.id.uiTestingInfoPanelApplyTime);
        //Update apply time
        if (uiTestingInfoPanelApplyTime != null) {
            // The apply time is written as a plain number of milliseconds.
            uiTestingInfoPanelApplyTime.setText(String.valueOf(applyTime));
        }
    }

    public void notifyImageStateChanged(final ImageStateChangedEvent.ActionDirection direction) {
        final long imageId = getCurrentSessionId();
        // As in updateCompareButton, the local session may be null during fine-tune; nothing is
        // notified then.
        final SessionManager result = BeautifierCommitHelper.statusManager.needsFineTuneSession() ? BeautifierCommitHelper.statusManager.getLocalSession(imageId) : BeautifierCommitHelper.statusManager.getOrCreateSession(imageId);
        if (result == null) {
            return;
        }
        // The event carries the session's current and previous states together with the given
        // direction, and is handled by this panel's own onImageStateChanged.
        onImageStateChanged(new ImageStateChangedEvent(imageId, result.getCurrentState(), result.getPreviousState(), direction));
    }

    public void setDataEditState(final MakeupState state) {
        // The given state is wrapped in a new MakeupState, and that same new instance goes to the
        // status manager. The panel's field and the manager's data edit center therefore refer to
        // one object.
        this.dataEditState = new MakeupState(state);
        BeautifierCommitHelper.statusManager.setDataEditCenter(this.dataEditState);
    }

    /** Hands the panel's data edit state to the stylist, whose task then applies it. */
    public void applyState() {
        Stylist.setMakeupState(getDataEditState());
    }

    /** Drops the panel's running work (its subscriptions) when the editor tears the open panel down. */
    public void release() {
        subscriptions.clear();
    }

    public void subscribe(Disposable subscription) {
        // Held until release clears or onDestroy disposes the set.
        this.subscriptions.add(subscription);
    }

    @Override
    public void add(Disposable disposable) {
        subscribe(disposable);
    }

    public void updateSkuTemplate(final String itemId, @Nullable final SkuMetadata.Label label) {
        // A null label becomes empty text, which is how SkuItems panels, which have no label, show
        // their product info.
        final String text = label != null ? label.getText() : "";
        showBottomPanelWithSku(itemId, text);
    }

    public void updateFromPanel(@NonNull final SkuUnit skuUnit) {
        // Reads the unit's current SKU guid and its selected palette's label.
        // updateFromPanelSecondary below does the same for a secondary unit.
        updateSkuTemplate(skuUnit.getCurrentSkuLocked().getGuid(), skuUnit.getSelectedPalette().getLabel());
    }

    /**
     * The same refresh for the panels whose SKU list is a SkuItems: the selected series' product
     * info (a SkuItems palette has no label).
     */
    public void refreshSkuPanel(@NonNull final SkuItems skuItems) {
        updateSkuTemplate(skuItems.getSkuGuid(), null);
    }

    public void updateFromPanelSecondary(@NonNull final SkuUnit skuUnit) {
        updateSkuTemplate(skuUnit.getCurrentSkuLocked().getGuid(), skuUnit.getSelectedPalette().getLabel());
    }

    public void showBottomPanelWithSku(final String key, final String text) {
        if (bottomPanel == null) {
            // Built lazily against the panel's view, so it needs the view to exist; requireView
            // throws otherwise.
            bottomPanel = new ProductItemInfoUnit(getBeautyMode(), requireView());
        }
        showOrHideBottomPanel();
        // The panel is made visible before the new item is loaded into it.
        bottomPanel.load(key, text);
    }

    public void showOrHideBottomPanel() {
        // Shows the panel when either the item info or the text info is hidden; when both are
        // visible, or there is no panel, nothing changes.
        if (bottomPanel != null && (!bottomPanel.isItemInfoVisible() || !bottomPanel.isTextInfoVisible())) {
            bottomPanel.show();
        }
    }

    public final void onManualClick(final View ignored) {
        final EditViewActivity activity = getEditActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            // The manual is only opened while the activity is alive, and it receives a closer that
            // restores this panel.
            activity.showManual(createCloser());
        }
    }

    public final CloseListener createCloser() {
        // These steps run when the closer is created, not when it closes: the panel's listeners
        // are released and its view is hidden while the manual is open.
        onViewDestroyed();
        requireView().setVisibility(View.GONE);

        return new CloseListener() {
            @Override
            public void close() {
                // If the activity or fragment is gone by the time the manual closes, the panel is
                // left as it is.
                if (!ConditionalGuards.allOf(ConditionalGuards.activityCondition(getEditViewActivity()), ConditionalGuards.fragmentCondition(EditingSessionPanel.this)).check()) {
                    return;
                }

                // Notifies an APPLY change first so the panel reloads state, then registers its
                // listeners again and shows the panel and top toolbar.
                notifyImageStateChanged(ImageStateChangedEvent.ActionDirection.APPLY);
                onPanelResumed();
                requireView().setVisibility(View.VISIBLE);
                getTopToolBar().updateVisibility(View.VISIBLE);
            }
        };
    }

    @Override
    public String toString() {
        // Shows this panel's beauty mode next to the status manager's makeup mode.
        return "EditingSessionPanel [myBeautyMode=" +
                getBeautyMode() +
                ", SMBeautyMode=" +
                BeautifierCommitHelper.statusManager.getMakeupMode() +
                "]";
    }

    /**
     * The SKU panel's listener that a panel hands out: the panel names its SKU unit and sends its
     * feature page view when the user starts adjusting, as the live camera's
     * CameraBasePanel.SkuPanelListener does.
     */
    public abstract class SkuPanelListener implements SkuPanel.SkuListener {
        public abstract SkuUnit getSkuUnit();

        /** The panel's page view event; by default the tab's enter hook sends it. */
        public void sendPageViewEvent() {
            onEnter();
        }

        /** Hooks of the listeners that follow a tab of the panel: entered (selected) and left. */
        public void onEnter() {
        }

        public void onLeave() {
        }

        @Override
        public void onTabSelected() {
            onEnter();
        }

        @Override
        public void onUserAdjust() {
            sendPageViewEvent();
        }
    }

    public SkuPanel.SkuListener getSkuPanelState() {
        // The listener that finishSavingPage, onPause and prepareSession notify; panels with SKU
        // lists override it.
        return SkuPanel.SkuListener.DEFAULT;
    }

    /** What the panel's SKU menu tells of item changes (none by default). */
    public SkuPanel.SkuEventListener getSkuListener() {
        return SkuPanel.SkuEventListener.NONE;
    }

    /** What the panel's SKU panel reports purchase, sample and info clicks to. */
    public SkuPanel.EventListener getSkuEventListener() {
        return SkuPanel.EventListener.DEFAULT_LISTENER;
    }

    public final SingleSource getSkuPanelEntry(final SkuUnit skuUnit, final Boolean itemExists) {
        // Applies currentTemplate to the unit, which may be null when the template was never
        // resolved; the itemExists argument is not read.
        return skuUnit.applyTemplate(currentTemplate);
    }

    /**
     * Checks that the current template's item exists for this beauty mode, then applies it to the
     * given unit.
     */
    public final Single<Boolean> loadSkuTemplate(final SkuUnit skuUnit) {
        // The existence check is a completable, so the flag passed on is always true when it
        // succeeds; a failed check ends the Single with its error before anything is applied.
        return SkuTemplateUtils.checkItemExistsForMode(getEditViewActivity(), currentTemplate, getBeautyMode())
                .toSingleDefault(true)
                .flatMap(itemExists -> getSkuPanelEntry(skuUnit, itemExists));
    }

    /**
     * The same for the panels whose SKU list is a SkuItems: checks the current template's item,
     * then restores the items' selection from the session. True when the session gave nothing to
     * select, so the panel builds its pick afresh; false when the session's pick was restored, which
     * the panels show without applying it again (their REENTER_PANEL and RESTORE modes).
     */
    public final Single<Boolean> restoreSkuState(final SkuItems skuItems) {
        return SkuTemplateUtils.checkItemExistsForMode(getEditViewActivity(), currentTemplate, getBeautyMode())
                .andThen(skuItems.restoreState(getSessionState()))
                .toSingle(() -> skuItems.getSelectedPattern() == SkuItems.SkuItem.NONE && skuItems.getSelectedPalette() == SkuItems.SkuColorItem.NONE);
    }

    public final void onAddFaceClick(final View ignored) {
        // The tracking call and the event are sent before the add-face screen opens.
        PushMessageTracker.track("feature_requires_face");
        new NoFaceDetectedPanelEvent(NoFaceDetectedPanelEvent.Operation.ADD_A_FACE).send();
        getEditActivity().openAddFace();
    }

    /**
     * Hides the edit barrier that the panel's item actions put over the editor; a panel with an
     * edit mode of its own also leaves it.
     */
    public void dismissPanel() {
        final EditViewActivity activity = getEditActivity();
        // A null activity leaves the barrier as it is.
        if (activity != null) {
            activity.hideBarrier();
        }
    }

    public final void applyBeautyMode() {
        // Makes this panel's mode the Stylist's current beauty mode. Task callbacks call it once a
        // task finishes.
        Stylist.setCurrentBeautyMode(getBeautyMode());
    }

    public final void applyFaceTaskAsync(final BeautifierTaskInfo taskInfo) {
        final EditViewActivity activity = getEditActivity();
        if (ConditionalGuards.isActivityAlive(activity)) {
            final ListenableFuture<ImageBufferWrapper> f;
            // With a look applied, the pan-zoom view's current buffer is used. Without one, the
            // buffer is fetched on the activity's executor, off the UI thread.
            if (getDataEditState().getLookId() != null) {
                f = getPanZoomView().getCurrentBuffer();
            } else {
                ListenableFutureTask<ImageBufferWrapper> task = ListenableFutureTask.create(EditingSessionPanel::currentImageBuffer);
                activity.executor.execute(task);
                f = task;
            }

            // Applies with no color group; nothing runs when the activity is no longer alive.
            applyFutureBuffer(taskInfo, null, f);
        }
    }

    @Deprecated
    public abstract static class LegacyEditingSessionPanel extends EditingSessionPanel implements BeautifierEditCenter.TaskInfoListener {
        @Deprecated
        public BusySession pendingSession;
        @Deprecated
        public BeautifierTaskInfo pendingInfo;

        @Deprecated
        public final void onBeautifierTaskStart(final BusySession session, @Nullable final BeautifierTaskInfo taskInfo) {
            // While a task is pending, the new session is closed at once and logged, and the
            // earlier task stays pending.
            if (pendingSession != null) {
                session.close();
                Log.wtf(TAG + "#LegacyV50", "onBeautifierTaskStart : BUG! The previous tasks has not been done yet!", new IllegalStateException());
                return;
            }

            pendingSession = session;
            pendingInfo = taskInfo;
            Log.debug("BusyDebug", "", new NotAnError("onBeautifierTaskStart"));
        }

        @Override
        @Deprecated
        public void onTaskCompleted(final BeautifierTaskInfo taskInfo) {
            // Incomplete tasks are ignored. A completed task is accepted when no info is pending,
            // or when it is the very instance that is pending, compared by reference.
            if (!taskInfo.isCompleted()) {
                return;
            }
            // Example: startPendingTask passes null info, so whichever task completes first
            // finishes it.
            if (pendingInfo == null || taskInfo == pendingInfo) {
                pendingInfo = null;
                applyBeautifierInfo(taskInfo);
                // The result is applied before the pending session is closed.
                finishPendingTask();
            }
        }

        @Override
        public void onPanelResumed() {
            // Added on each resume and removed by onViewDestroyed, including when createCloser
            // hides the panel.
            BeautifierCommitHelper.taskManager.addTaskInfoListener(this);
        }

        @Override
        public void onViewDestroyed() {
            BeautifierCommitHelper.taskManager.removeTaskInfoListener(this);
        }

        @Deprecated
        public final void startPendingTask(final BusySession session) {
            onBeautifierTaskStart(session, null);
        }

        @Deprecated
        public final void finishPendingTask() {
            // The beauty mode is set even when no session is pending.
            applyBeautyMode();

            if (pendingSession != null) {
                pendingSession.close();
                pendingSession = null;
            }
        }
    }

    public ListenableFuture<BeautifierTaskInfo> startBeautifierTaskAsync(final BeautifierTaskFactory request) {
        // Bridges the callback to a future: onSuccess sets it and onFailure sets the exception, so
        // it completes only through those two calls.
        final SettableFuture<BeautifierTaskInfo> future = SettableFuture.create();
        startBeautifierWithCallback(request, new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                future.set(result);
            }

            @Override
            public void onFailure(Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    public final void startBeautifierWithCallback(final BeautifierTaskFactory request,
                                             final FutureCallback<BeautifierTaskInfo> callback) {
        // A loading dialog with zero delay, closed when the task completes. The caller's callback
        // is attached separately.
        final BusySession session = getLoadingDialog(0);

        FutureUtils.addCallback(startBeautifierTask(request, callback), new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                session.close();
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    public final ListenableFuture<ImageStateInfo> applyFutureBuffer(final BeautifierTaskInfo info, final ColorDistanceUnit.ColorGroup colorGroup, final ListenableFuture<ImageBufferWrapper> future) {
        return applyGlobalTask(info, colorGroup, future, isBackgroundMode());
    }

    public final ListenableFuture<ImageStateInfo> applyGlobalTask(final BeautifierTaskInfo taskInfo, final ColorDistanceUnit.ColorGroup colorGroup, final ListenableFuture<ImageBufferWrapper> future, final boolean added) {
        // Both checks below return a cancelled future, one when the activity or fragment is gone
        // and one when the task info is not valid; nothing is saved in either case.
        final ConditionalGuards.Condition condition = ConditionalGuards.allOf(ConditionalGuards.activityCondition(getEditViewActivity()), ConditionalGuards.fragmentCondition(this));
        if (!condition.check()) {
            return Futures.immediateCancelledFuture();
        }

        if (!taskInfo.isValid()) {
            return Futures.immediateCancelledFuture();
        }

        // The look and restore settings are saved before the image state save starts, so they are
        // written even if that save later fails.
        saveCurrentLook();
        saveSessionRestoreState();

        final TaskCallback<ImageStateInfo> callback = new TaskCallback<ImageStateInfo>() {
            @Override
            public void onSuccess(@Nullable ImageStateInfo info) {
                finishActivityEdit();
                updateCompareButton();
            }

            @Override
            public void onFailure(Throwable t) {
                Log.error("SaveGlobalHistory", "save global history failed", t);
            }
        };
        final ImageStateInfo.Builder builder = ImageStateInfo.builder().setType(ImageStateInfo.Type.GLOBAL);
        if (taskInfo.isResetHistory()) {
            // A task that asks for a history reset clears the history as part of this global state
            // save.
            builder.clearHistory();
        }

        // The callback only runs while the activity and fragment are still alive, and on the main
        // thread; success refreshes the toolbar and compare button.
        return FutureUtils.addCallback(getEditActivity().saveImageStateInternal(
                false, added, builder, colorGroup, taskInfo.useContentHistogram(),
                future, taskInfo.getRemoveType(), taskInfo), ConditionalGuards.guardFutureCallback(condition, callback), CallingThread.MAIN);
    }

    public final Boolean hasGeneralSetting() {
        // Boxed so that onResume can return it from Single.fromCallable.
        return getBeautyMode().hasGeneralSetting();
    }

    public void onTaskFinished() {
    }

    public final ListenableFuture<ImageStateInfo> applyWithColorGroup(final BeautifierTaskInfo info, final ColorDistanceUnit.ColorGroup colorGroup) {
        // Keeps persist true; applyBeautifierInfo reaches applyTask through this, and
        // applyWithFlag below sets persist explicitly.
        return applyWithFlag(info, colorGroup, true);
    }

    public final ListenableFuture<ImageStateInfo> applyBeautifierInfo(final BeautifierTaskInfo taskInfo) {
        return applyWithColorGroup(taskInfo, null);
    }

    public final ListenableFuture<ImageStateInfo> applyWithFlag(final BeautifierTaskInfo info, final ColorDistanceUnit.ColorGroup colorGroup, final boolean persist) {
        return applyTask(info, colorGroup, persist, isBackgroundMode());
    }

    @Nullable
    public ImageStateInfo getStateInfo() {
        return null;
    }

    public final ListenableFuture<ImageStateInfo> applyTask(final BeautifierTaskInfo info, final ColorDistanceUnit.ColorGroup colorGroup, final boolean persist, final boolean added) {
        final EditViewActivity activity = getEditActivity();

        // A gone activity or fragment gives a cancelled future before any view is loaded.
        if (!ConditionalGuards.allOf(ConditionalGuards.activityCondition(activity), ConditionalGuards.fragmentCondition(this)).check()) {
            return Futures.immediateCancelledFuture();
        }
        // loadCurrentView supplies the buffer future that applyGlobalTask saves; the chain ends
        // with markStatusChanged on the saved state.
        return FutureChain.of(applyGlobalTask(info, colorGroup, persist ? activity.loadCurrentView(info.getBeautifySetting(), false) : activity.loadCurrentView(info.getBeautifySetting(), false), added))
                .then(EditingSessionPanel::markStatusChanged);
    }

    @Override
    @CallSuper
    public ListenableFuture<BeautifierTaskInfo> prepareSession() {
        // The global session is started with the panel's current state before anything else.
        startGlobalSession(getDataEditState(), FaceDataUnit.SessionType.GLOBAL);

        // The constructor's copy of the session state is dropped here.
        sessionState = null;

        final BusySession loadingSession = getDefaultLoading();

        // On success the SKU listener is told the session is ready, editing is reset and the
        // subclass hook runs; onComplete closes the loading dialog.
        final FutureCallback<BeautifierTaskInfo> applyGlobalSession = new TaskCallback<BeautifierTaskInfo>() {
            @Override
            public void onComplete() {
                loadingSession.close();
            }

            @Override
            public void onSuccess(BeautifierTaskInfo result) {
                getSkuPanelState().onSessionPrepared();
                EditingSessionPanel.resetEditing(getEditActivity());
                onTaskFinished();
            }
        }.asFutureCallback();

        final ImageStateInfo info = getStateInfo();
        if (info != null) {
            // Submits a GLOBAL task for the subclass's state, with the callback on the main
            // thread.
            return FutureUtils.addCallback(BeautifierCommitHelper.submitTask(info, BeautifierTaskInfo.builder().stateType(ImageStateInfo.Type.GLOBAL).build()), applyGlobalSession, CallingThread.MAIN);
        }

        // With no state info, the success path runs at once with a null result, and an immediate
        // null future is returned.
        applyGlobalSession.onSuccess(null);
        return Futures.immediateFuture(null);
    }

    public void initUiTestingPanel() {
        // Everything here is skipped unless the launcher AB test is shown, and also when the info
        // panel is missing from the layout.
        if (AbTestManager.isLauncherShown()) {
            final View uiTestingInfoPanel = findViewByResId(R.id.uiTestingInfoPanel);
            if (uiTestingInfoPanel == null) {
                return;
            }
            Log.verbose(TAG, "initUiTestingInfoPanel");

            uiTestingInfoPanel.setVisibility(View.VISIBLE);

            // Show toggle button
            final View infoPanelToggleButton = findViewByResId(R.id.uiTestingInfoPanelToggleButton);
            if (infoPanelToggleButton != null) {
                infoPanelToggleButton.setVisibility(View.VISIBLE);
                // Add the button listener
                infoPanelToggleButton.setOnClickListener(view -> toggleVisibility(uiTestingInfoPanel, view));
            }

            final View uiTestingInfoPanelClearButton = findViewByResId(R.id.uiTestingInfoPanelClearButton);
            final TextView uiTestingInfoPanelApplyTime = findViewByResId(R.id.uiTestingInfoPanelApplyTime);
            // The clear action is wired only when both the button and the time text exist.
            if (uiTestingInfoPanelClearButton != null && uiTestingInfoPanelApplyTime != null) {
                // Clear apply time
                uiTestingInfoPanelClearButton.setOnClickListener(view -> clearUiTestingTime(uiTestingInfoPanelApplyTime, view));
            }
        }
    }
    public final void clearUiTestingTime(final TextView uiTestingInfoPanelApplyTime, final View view) {
        uiTestingInfoPanelApplyTime.setText("");
        // The start time goes back to zero, so displayUiTestingApplyTime only warns until
        // setupUiTestingStartTime runs again.
        uiTestStartTime = UI_TEST_DEFAULT_START_TIME;
    }

    public abstract class SkuPanelController extends SkuPanel.Controller {
        @Override
        public void refreshUnits() {
            // The primary unit is always refreshed, and the secondary only when a subclass
            // provides one; releaseUnits does nothing.
            getPrimaryUnit().refreshView();
            if (getSecondaryUnit() != null) {
                getSecondaryUnit().refreshView();
            }
        }

        @Override
        public void releaseUnits() {}

        public SkuUnit getSecondaryUnit() {
            return null;
        }

        public abstract SkuUnit getPrimaryUnit();
    }
}
