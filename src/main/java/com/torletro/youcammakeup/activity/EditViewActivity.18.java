package com.torletro.youcammakeup.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;

import app.multilayer.ImageBufferCallback;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.clflurry.YMKSavingPageEvent;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ImageStateController;
import com.torletro.youcammakeup.kernelctrl.ImageStateNotifier;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel.FPSampleController;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.regrouping.tutorial.TutorialPanel;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.face.EyebrowFaceHelper;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.torletro.youcammakeup.utility.ParamConfig;
import com.torletro.youcammakeup.utility.ViewAnimationUtils;
import com.torletro.youcammakeup.utility.ad.AdConfig;
import com.torletro.youcammakeup.utility.ad.AdController;
import com.torletro.youcammakeup.utility.iap.WinBackPriceData;
import com.torletro.youcammakeup.widgetpool.minerix.MinerixEventDebugView;
import com.torletro.youcammakeup.widgetpool.preset.PresetArcMenu;
import com.torletro.youcammakeup.widgetpool.toolbar.FineTuneToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupLooksBottomToolbar;
import com.torletro.youcammakeup.widgetpool.toolbar.TopToolBar;
import com.torletro.youcammakeup.widgetpool.toolbar.WatermarkToolbar;
import com.torletro.youperfect.database.more.types.CategoryType;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

import device.DeviceCheck;
import editing.EditHelper;
import effect.EffectiveStateInfo;
import face.FaceData;
import feature.FeatureHost;
import fragment.PanelLifecycle;
import fragment.TransactionWrapper;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import lw.u_2;

import makeup.ReshapeIntensityUnit;

import app.colorpicker.EditingSessionPanel;

import task.UndoTask;

import toolbar.BottomToolbarManager;

import w.BarrierView;

@UiThread
public class EditViewActivity extends BaseFragmentActivity implements StatusManager.FaceVisibleListener, StatusManager.NullPathListener, StatusManager.MakeupModeListener, StatusManager.StateChangedListener, StatusManager.ContentListener, AdConfig.ServerCallback, FeatureHost {

    public TopToolBar topToolBar;
    public FineTuneToolBar fineTuneToolBar;
    public MakeupLooksBottomToolbar makeupLooksToolbar;

    public boolean hasUseTemplate;
    public boolean keepSubject;
    public boolean isPendingExit;
    public boolean fineTuneFlag;
    public boolean ignoreFocus;
    public boolean isSaving = false;
    public boolean isReadyToSave;
    public boolean faceChangePending;
    public boolean isRestoreFlagSet;

    public final BeautyAgentResources busyIndicatorHolder;

    public static final class BeautyAgentResources {
        public final BusySession.Holder colorUnit  = new BusySession.Holder();
        public final BusySession.Holder brushUnit  = new BusySession.Holder();
        public final BusySession.Holder eyeUnit    = new BusySession.Holder();
        public final BusySession.Holder lipUnit    = new BusySession.Holder();
        public final BusySession.Holder blushUnit  = new BusySession.Holder();
        public final BusySession.Holder browUnit   = new BusySession.Holder();
    }

    public class ToolBarViewHolder {
        @NonNull
        public final View toolBarView;
        @NonNull
        public final View fragmentView;
        @NonNull
        public final View bottomBarView;

        public ToolBarViewHolder(final Fragment toolBar, final Fragment fragment) {
            toolBarView = getFragmentView(toolBar);
            fragmentView= getFragmentView(fragment);
            // The bottom bar is looked up in the activity layout rather than taken from a
            // fragment, so it exists only once the content view with this id is set.
            bottomBarView = EditViewActivity.this.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.editViewBottomBarRegion);
        }

        public static void slideIn(ToolBarViewHolder holder, boolean showBottomToolBar) {
            holder.showToolBarSlideIn(showBottomToolBar);
        }

        public static void hide(ToolBarViewHolder holder) {
            holder.hideViews();
        }

        public static View getBottomBarView(ToolBarViewHolder holder) {
            return holder.bottomBarView;
        }

        @NonNull
        public final View getFragmentView(@Nullable Fragment fragment) {
            // Never returns null: with no fragment, or a fragment whose view is not yet created or
            // already destroyed, a detached placeholder View is returned so the final view fields
            // stay non-null and visibility calls on them do nothing harmful.
            return (fragment != null && fragment.getView() != null) ? fragment.getView() : new View(EditViewActivity.this);
        }

        public final void showToolBarSlideIn(final boolean showBottomToolBar) {
            Log.debugWithThrowable("EditViewActivity_#141656", "ToolBarViewHolder#showToolBarSlideIn shouldEnterPanel = " + showBottomToolBar, new NotAnError());
            // Only views that are not yet visible are animated, so calling this again while the
            // bars are shown does not replay the slide.
            if (toolBarView.getVisibility() != View.VISIBLE) {
                final Animation slideInTop = ViewAnimationUtils.getSlideAnimation(ViewAnimationUtils.SlideDirection.DOWN_IN);
                startSlideAnimation(toolBarView, slideInTop, null);
            }

            if (bottomBarView.getVisibility() != View.VISIBLE) {
                Animation slideUp = ViewAnimationUtils.getSlideAnimation(ViewAnimationUtils.SlideDirection.UP_IN);
                ViewAnimationUtils.AnimationListenerAdapter listener = null;
                // The enter-panel step runs only after the bottom bar has finished sliding up;
                // without a bottom toolbar the plain listener from startSlideAnimation is used,
                // and the loading state is never cleared on this branch.
                if (showBottomToolBar) {
                    listener = (new ViewAnimationUtils.AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animation animation) {
                            if (getMenuToolbar(EditViewActivity.this) != null && !EditViewActivity.this.isBeautyFeatureAvailable()) {
                                getMenuToolbar(EditViewActivity.this).enterPanel();
                            } else {
                                getUnitHolder(EditViewActivity.this).lipUnit.close();
                                getUnitHolder(EditViewActivity.this).eyeUnit.close();
                            }

                            // The view may already be running a newer animation; it is cleared
                            // only when it still holds the one that just ended, so a later slide
                            // is not cut short.
                            if (getBottomBarView(ToolBarViewHolder.this).getAnimation() == animation) {
                                getBottomBarView(ToolBarViewHolder.this).clearAnimation();
                            }

                            setLoading(EditViewActivity.this, false);
                        }
                    });
                }
                startSlideAnimation(bottomBarView, slideUp, listener);
            } else {
                getUnitHolder(EditViewActivity.this).lipUnit.close();
                getUnitHolder(EditViewActivity.this).eyeUnit.close();
                setLoading(EditViewActivity.this, false);
            }
        }

        public final void startSlideAnimation(final View view, final Animation animation, final ViewAnimationUtils.AnimationListenerAdapter listener) {
            // The view is made visible before the animation starts so the slide is drawn; any
            // running animation is cleared first so its listener does not fire against the new
            // one.
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            if (listener == null) {
                animation.setAnimationListener(new ViewAnimationUtils.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animation endedAnimation) {
                        // Same check as above: only the animation that ended is cleared, never a
                        // replacement started meanwhile.
                        if (view.getAnimation() == endedAnimation) {
                            view.clearAnimation();
                        }
                    }
                });
            }
            else {
                animation.setAnimationListener(listener);
            }
            // The animation is passed through DeviceCheck.adjustAnimation before starting, so what
            // runs may differ from the animation passed in.
            view.startAnimation(DeviceCheck.adjustAnimation(animation));
        }

        public boolean isPanelVisible() {
            return fragmentView.getVisibility() == View.VISIBLE;
        }

        public final void hideViews() {
            // INVISIBLE rather than GONE keeps the bars' layout space, and leaves them non-VISIBLE
            // so the next showToolBarSlideIn animates them back in.
            toolBarView.setVisibility(View.INVISIBLE);
            bottomBarView.setVisibility(View.INVISIBLE);
        }
    }

    public static class AnimationStickerDownloadExtra implements Serializable {
        private final ArrayList<String> stickerInfo;

        public AnimationStickerDownloadExtra(final ArrayList<String> guids) {
            stickerInfo = guids;
        }

        public ArrayList<String> getStickerInfo() {
            return stickerInfo;
        }

        @NonNull
        @Override
        public String toString() {
            return "stickerInfo: " + stickerInfo;
        }
    }

    public static class EditDownloadedExtra implements Serializable {
        private static final long serialVersionUID = 1L;
        public long tid;
        public CategoryType categoryType;
        public String guid;

        public EditDownloadedExtra(long tid, CategoryType categoryType, String guid) {
            this.tid = tid;
            this.categoryType = categoryType;
            this.guid = guid;
        }

        @NonNull
        @Override
        public String toString() {
            return "tid: " + tid +  ", category: " + categoryType + ", guid: " + guid;
        }
    }

    public class PanelTransaction extends TransactionWrapper {
        public EditingSessionPanel panel = null;

        public PanelTransaction() {
            super(EditViewActivity.this.getSupportFragmentManager().beginTransaction());
        }

        /**
         * The panel must not be null: getPanelClassName dereferences it while building the replace
         * step, so a null panel throws here.
         */
        public PanelTransaction(final EditingSessionPanel panel) {
            super(EditViewActivity.this.getSupportFragmentManager().beginTransaction());
            this.panel = panel;
            Log.debug("EditViewActivity_#141656", "PanelTransaction<init>::mPanel=" + this.panel);
            setCustomAnimations(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.animator.panel_fade_in,
                    com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.animator.panel_fade_out);
            // The panel's class name is used as the fragment tag, so each panel class has at most
            // one tagged instance in the container after the replace.
            replace(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.featurePanelContainer, this.panel,
                    getPanelClassName());
        }

        public PanelTransaction withArguments(final Bundle bundle) {
            // Arguments are set only on a panel given to the constructor; with the no-argument
            // constructor this is a no-op.
            if (panel != null) {
                panel.setArguments(bundle);
            }
            return this;
        }

        private String getPanelClassName() {
            return panel.getClass().getName();
        }
    }

    public class UndoAction extends ImageStateNotifier {
        /**
         * Undo and redo are disabled before the task starts so a second click cannot queue another
         * undo; every exit path of executeUndo turns them back on.
         */
        public final void undoButtonClick() {
            Log.debug("EditViewActivity", "EditViewActivity onUndoBtnClick start");

            StatusManager.getInstance().setUndoRedoEnabled(false);
            SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getCurrentImageId());
            executeUndo(sessionManager);
        }

        public final void executeUndo(final SessionManager sessionManager) {
            // With nothing to undo, the buttons are re-enabled here, since no task will run to do
            // it.
            if (!sessionManager.canUndo()) {
                StatusManager.getInstance().setUndoRedoEnabled(true);
                return;
            }

            final BusySession busySession = EditViewActivity.this.showBusyIndicator();
            new UndoTask(sessionManager, new ImageBufferCallback<ImageStateChangedEvent, Void, Void>() {

                @Override
                public void onComplete(final ImageStateChangedEvent event) {
                    Log.debug("EditViewActivity", "EditViewActivity UndoTask complete start");

                    final SessionState firstState  = event.getFirstState();
                    final SessionState secondState = event.getSecondState();
                    if (firstState != null && secondState != null) {
                        final ImageBufferWrapper firstBuffer  = firstState.getImageBuffer();
                        final ImageBufferWrapper secondBuffer = secondState.getImageBuffer();
                        if (firstBuffer != null && secondBuffer != null) {
                            // A change in image size between the two states means the bottom
                            // toolbar layout must be refreshed.
                            if (firstBuffer.getWidth() != secondBuffer.getWidth() || firstBuffer.getHeight() != secondBuffer.getHeight()) {
                                EditViewActivity.this.bottomToolbarManager.refresh();
                            }
                        }
                    }

                    // A change of selected face or of face data makes cached face buffers and data
                    // stale, so they are released and the engine reloaded before state is
                    // reapplied below.
                    if (event.getSecondState().getImageStateInfo().faceIndex != event.getFirstState().getImageStateInfo().faceIndex
                            || event.getSecondState().getImageStateInfo().isFaceDataChanged()) {
                        BeautifierManager.getInstance().releaseBuffersAsync();
                        FaceDataUnit.clearCache();
                        resetFaceData();
                        UndoAction.invokeReloadVenus(UndoAction.this);
                    }

                    EyebrowFaceHelper.applyEyebrowUpdate(event.getFirstState().getImageStateInfo());
                    EditViewActivity.this.refreshSessionState();

                    ImageStateInfo imageStateInfo = sessionManager.getCurrentInfo();
                    if (imageStateInfo != null) {
                        final EffectiveStateInfo info = imageStateInfo.getEffectiveStateInfo();
                        if (info != null) {
                            // The enabled state is applied before the view refresh so the redraw
                            // reflects the restored state.
                            Stylist.getInstance().applyEnabledState(info.getEnabled(), false);
                        }
                    }
                    final GLImageView glImageView = EditViewActivity.this.getPanZoomView();
                    if (glImageView != null) {
                        glImageView.requestRefresh();
                    }

                    if (imageStateInfo != null) {
                        final EffectiveStateInfo info = imageStateInfo.getEffectiveStateInfo();
                        if (info != null && info.getEditSettings() != null) {
                            BeautifierEditCenter.getInstance().setEditSettings(info.getEditSettings());
                        }
                        else {
                            // With no effective info or no edit settings, the edit center's
                            // settings are cleared so values from the undone state do not linger.
                            BeautifierEditCenter.getInstance().setEditSettings(null);
                        }

                        final FaceData faceData = FaceDataUnit.getFaceData();
                        BeautifierEditCenter.getInstance().setFaceInfo(imageStateInfo.getFaceInfo());
                        // Face data from FaceDataUnit is read here after a possible reset above,
                        // so it reflects the state being restored.
                        BeautifierEditCenter.getInstance().setFaceData(faceData.getOriginalRoughFaceRect(), faceData.getAlignmentData(), faceData.getLeftEyebrowPoints(), faceData.getRightEyebrowPoints(), faceData.getAttributes().getValues());

                        final MakeupState state;
                        // A state with no effective info falls back to an empty MakeupState, so
                        // premium and watermark checks always get a non-null state.
                        if (imageStateInfo.getEffectiveStateInfo() == null) {
                            state = new MakeupState();
                        }
                        else {
                            state = imageStateInfo.getEffectiveStateInfo().getEffectSetting();
                        }

                        StatusManager.getInstance().setMakeupState(state);
                        EditViewActivity.this.checkPremiumAccess(state);
                        WatermarkToolbar.WatermarkResources.checkNeedsRefresh(state);
                    }
                    // Listeners are notified only when a beauty mode or a makeup mode is set; with
                    // both UNDEFINED no panel is active to react.
                    if (!(StatusManager.getInstance().getBeautyMode() == BeautyMode.UNDEFINED && StatusManager.getInstance().getMakeupMode() == MakeupMode.UNDEFINED)) {
                        UndoAction.this.notifyStateChanged(event);
                    }

                    Stylist.getInstance().reloadState();

                    // The session manager is looked up again for the current image rather than
                    // reusing the captured one, so VenusHelper gets the manager for whichever
                    // image is current when the task completes.
                    SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getCurrentImageId());
                    VenusHelper.getInstance().setSessionManager(sessionManager);
                    busySession.close();

                    // The fifth parameter is 4 when no faces are found and 0 otherwise.
                    ParamConfig config = new ParamConfig.ParamConfigBuilder().setFifth((FaceDataUnit.hasNoFaces() ? 4 : 0)).build();
                    EditViewActivity.this.applyVisibilityState(config);

                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    EditViewActivity.this.refreshToolbarState();

                    if (event.getSecondState().getImageStateInfo().isFaceDataChanged()) {
                        // Reshape intensity goes back to its default after a face-data change, and
                        // only after the rest of the state has been restored.
                        ReshapeIntensityUnit.resetDefault();
                    }

                    Log.debug("EditViewActivity", "EditViewActivity UndoTask complete end");
                }

                @Override
                public void onError(final Void input) {
                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    busySession.close();
                }

                @Override
                public void onCancel(final Void input) {
                    StatusManager.getInstance().setUndoRedoEnabled(true);
                    busySession.close();
                }
            }).executeOnExecutor(sessionManager.getExecutor());
        }

        public final void restoreCurrentSession() {
            StatusManager.getInstance().setUndoRedoEnabled(false);
            final SessionManager sessionManager = StatusManager.getInstance().getSessionManager(StatusManager.getInstance().getCurrentImageId());
            runRedoTask(sessionManager);
        }
    }

    public interface LifecycleCallbacks {
        void onPresetApplied();
        void onPresetFavorited();
        void onPresetRemoved();
    }

    public interface ActionListener {
        void onPointerDown();
        void onHide();
    }

    public interface ResultCallback {
        void onResult(String error);
    }

    public static final class RenderStateTask implements Runnable {
        public final SessionState state;

        public RenderStateTask(@NonNull final SessionState state) {
            this.state = state;
        }

        @Override
        public void run() {
            final ImageBufferWrapper imageBuffer = state.getImageBuffer();
            // A state without an image buffer is skipped and leaves the view engine's buffer for
            // that image as it was.
            if (imageBuffer != null) {
                ViewEngine.getInstance().putImageBuffer(state.getImageStateInfo().imageId, imageBuffer);
            }
        }
    }

    public interface ImageStateListener {
        void onImageStateChanged(ImageStateInfo imageStateInfo, boolean shouldRefreshComparisonView);
    }

    public static final class BoolPairState implements EditMarker {
        public final boolean first;
        public final boolean flagB;

        public BoolPairState(final boolean x, final boolean y) {
            this.first = x;
            this.flagB = y;
        }

        public static boolean getFirst(final BoolPairState state) {
            return state.first;
        }

        public static boolean getSecond(final BoolPairState state) {
            return state.flagB;
        }
    }

    public interface SimpleCallback {
        void onDone();
    }

    public interface ActivityMarkerListener {

    }

    public interface EditMarker {

    }

    @UiThread
    public static abstract class BaseEditFragment extends Fragment implements ViewThrottler2.ThrottlerHolder, PanelLifecycle { // *all the methods in this class must run on Main Thread*
        @NonNull
        public ListenableFuture<BeautifierTaskInfo> beautifierTaskAsync(final Stylist.BeautifierTaskFactory factory) {
            final EditViewActivity activity = getEditActivity();
            // When the fragment or activity fails its guard, a cancelled future is returned
            // instead of starting beautifier work on a detached screen.
            return ConditionalGuards.fragmentCondition(this).passes() && ConditionalGuards.activityCondition(activity).passes() ? activity.applyStyle(factory) : Futures.immediateCancelledFuture();
        }

        public u_2<BeautifierTaskInfo> beautifierTaskCall(final Stylist.BeautifierTaskFactory factory) {
            final EditViewActivity activity = getEditActivity();
            // Same guard as beautifierTaskAsync, but failure is reported as an
            // IllegalStateException in the result.
            return ConditionalGuards.fragmentCondition(this).passes() && ConditionalGuards.activityCondition(activity).passes() ? activity.getBeautifierTaskFuture(factory)
                : u_2.v(new IllegalStateException("activity/fragment doesn't pass hang up."));
        }

        public final EditViewActivity getEditActivity() {
            // Returns null while the fragment is not attached; callers that do not check, such as
            // getExecutor and getThrottler, will throw then.
            return (EditViewActivity) getActivity();
        }

        @NonNull
        public ThreadPoolExecutor getExecutor() {
            return getEditActivity().executor;
        }

        public final ImageStateController getKernelController() {
            return getEditActivity().getSessionHelper();
        }

        public final GLPanZoomView getPanZoomView() {
            return getEditActivity().getPanZoomView();
        }

        @Deprecated
        public final TopToolBar getTopToolBar() {
            return EditViewActivity.getTopToolBar(getEditActivity());
        }

        public void refreshActivity() {
            final EditViewActivity activity = getEditActivity();
            if (activity != null) {
                activity.hideBarrier();
            }
        }

        public boolean isAttachedAlive() {
            // True only while added and not being removed, so a fragment on its way out counts as
            // not alive.
            return isAdded() && !isRemoving();
        }

        public final boolean isActivityActive() {
            final EditViewActivity activity = getEditActivity();
            return activity != null && activity.isActivityActive();
        }

        public final void runOnUiThreadSafe(final Runnable runnable) {
            final Activity activity = getActivity();
            // Skips the runnable when detached instead of throwing; it is silently dropped.
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(runnable);
        }

        public void handleBarrierTouch(final View touchee, final BarrierView.OnBarrierTouchListener proxy) {
            final EditViewActivity activity = getEditActivity();
            if (activity != null) {
                activity.showBarrier(touchee, proxy);
            }
        }

        public BusySession getDefaultLoading() {
            return getLoadingDialog(0);
        }

        public BusySession getLoadingDialog(@StringRes final int messageId) {
            // Default delay is 1500 ms, so a task finishing sooner never shows the dialog.
            return getLoadingDialogWithDelay(1500L, messageId);
        }

        public BusySession getLoadingDialogWithDelay(final long delayMillis, @StringRes final int messageId) {
            final BaseFragmentActivity activity = getEditActivity();
            // Without an activity an empty session is returned, so callers can always close the
            // result.
            return activity != null ? activity.showDelayedBusyIndicator(delayMillis, messageId) : BusySession.EMPTY;
        }

        @Override
        public ViewThrottler2 getThrottler() {
            return getEditActivity().getThrottler();
        }

        @Override
        public void onActivityCreated(final Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // Every method here casts the host to EditViewActivity; this fails early with a clear
            // error instead of a ClassCastException later.
            if (!(getActivity() instanceof EditViewActivity)) {
                throw new AssertionError("EditViewActivity.BaseFragment must reside in EditViewActivity.");
            }
        }

        @CallSuper
        @Override
        public void onPanelExit() {
            YMKSavingPageEvent.reset();
            getEditActivity().hideFaqLobby();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    public PresetArcMenu presetArcMenu;

    public ToolBarViewHolder panelState;

    public final ArrayList<SimpleCallback> listeners = new ArrayList<>();

    @Nullable
    public WinBackPriceData winBackPriceData = null;

    /**
     * Starts as a no-op runnable rather than null, so it can be run without a null check.
     */
    public Runnable pendingAction = Runnables.doNothing();

    /**
     * EnumMap keeps keys in BeautyMode order and rejects null keys.
     */
    public final Map<BeautyMode, Boolean> beautyModeEnabled = new EnumMap<>(BeautyMode.class);

    public boolean
          isAdjusting
        , isBusy
        , isPaused
        , isPresetMenuShown
        , isBackLocked
        ;

    public boolean hasPendingDownload;

    public boolean hasResumed = false;

    public ThreadPoolExecutor executor;

    public FPSampleController fpSampleController;
    public TextView collectionText;
    public TutorialPanel tutorialPanel;
    public ImageView bottomImage;
    public BarrierView barrierView;
    public BottomToolbarManager bottomToolbarManager;
    public MinerixEventDebugView minerixDebugView;
    public AdController adController;

    public boolean destroyed;

    public EditHelper editHelper;
}
