/*
 * Drives a draggable camera panel whose top fragment is a PipFragment. It switches that panel
 * between picture-in-picture and full screen, pauses and resumes it, and feeds look or SKU
 * deep-link URIs into the activity's intent. The constructor finds the panel view, resets the
 * margins and restores the panel's position. Callers then get a CameraPanelTransition from
 * beginTransition and call execute, which attaches the panel once, then shows or hides the camera.
 * Margins live in a static RectF shared by every instance, so updatePipMargins on one control
 * changes what every other instance and getPipBottomMargin see.
 */
package com.torletro.youcammakeup.widgetpool.panel.pip;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;

import com.renvivel.signup.BaseActivity;
import com.torletro.beautycircle.controller.fragment.PanelBottomFragment;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;
import com.torletro.youcammakeup.CameraLauncher;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;

import java.lang.ref.WeakReference;

public class CameraPanelUIControl {

    /**
     * Static, so one set of margins serves all instances. Values are integer pixels from
     * updatePipMargins, and bottom already includes the default t42dp offset.
     */
    private static final RectF pipMargins = new RectF(0,0,0,0);

    /**
     * Held weakly so this control does not keep the activity alive; findView, setupPanel and
     * handleMakeupIntent return early once it has been cleared.
     */
    private final WeakReference<BaseActivity> activityRef;
    private final GestureDetector gestureDetector;

    private boolean panelAttached;
    private PipFragment pipFragment;
    private DraggableLivePanel draggablePanel;
    private CameraPanelTransition.TransitionListener transitionListener;
    /**
     * Raised by each CameraPanelTransition.execute and lowered in the delayed show callback.
     */
    private volatile int busyCount;

    /**
     * The last look or SKU URI applied to the activity intent; Uri.EMPTY means none yet. A
     * transition returning from PIP without its own URI replays it.
     */
    private Uri pendingUri = Uri.EMPTY;

    private void lock() {
        busyCount += 1;
    }

    private void unlock() {
        busyCount -= 1;
    }

    public DraggableLivePanel getDraggablePanel() {
        return draggablePanel;
    }

    public CameraPanelUIControl(final BaseActivity act, final GestureDetector gestureDetector) {
        this.activityRef = new WeakReference<>(act);
        this.gestureDetector = gestureDetector;
        // Must run before restorePanel, which reads draggablePanel. If the view is missing,
        // restorePanel just returns false, and attachPanel later throws from setupPanel.
        draggablePanel = (DraggableLivePanel) findView(R.id.draggable_panel_container);
        // Resets the shared margins to left, top and right 0, with bottom equal to the default
        // t42dp value.
        updatePipMargins("0,0,0,0");
        restorePanel();
    }

    /**
     * Load Panel view and other data
     */
    boolean attachPanel() {
        // Only the first call builds the panel. The true return then tells execute to wait 100 ms
        // before touching the camera.
        if (panelAttached) {
            return false;
        }
        createPipFragment(new Bundle());
        setupPanel(draggablePanel, R.layout.bc_draggable_camera_panel, pipFragment, new PanelBottomFragment());
        // Flushes the fragment transactions so pipFragment is added before resumeCamera or
        // pauseCamera check isAdded.
        activityRef.get().getSupportFragmentManager().executePendingTransactions();
        panelAttached = true;
        return true;
    }

    private View findView(int resId) {
        BaseActivity activity = activityRef.get();
        return activity == null ? null : activity.findViewById(resId);
    }

    private void createPipFragment(Bundle bundle) {
        pipFragment = new PipFragment();
        pipFragment.setArguments(bundle);
    }

    private void setupPanel(DraggableLivePanel panel, int panelLayout, Fragment topFragment, Fragment bottomFragment) {
        if (panel == null) {
            // A null panel means the layout has no draggable_panel_container, so this fails loudly
            // instead of leaving a half-built panel.
            throw new RuntimeException("CANNOT find DraggableLivePanel!");
        }
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        panel.setLayoutId(panelLayout);
        panel.setFragmentManager(activity.getSupportFragmentManager());
        panel.setTopFragment(topFragment);
        // The top view starts as tall as the whole display in pixels.
        panel.setTopViewHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
        panel.setBottomFragment(bottomFragment);
        panel.setGestureDetector(gestureDetector);

        //Remove the live view from the panel
        View liveView = panel.findViewById(R.id.draggable_live_view);
        // Any live view in the layout is removed before initializeView runs.
        if (liveView != null) {
            panel.removeView(liveView);
        }

        //Init panel
        panel.initializeView();
        panel.setTopFragmentResize(true);
        panel.setEnableScalingAnimation(false);
        // Float margins are cast to int here, so fractional parts are dropped.
        panel.setTopFragmentMarginBottom((int) pipMargins.bottom);
        panel.setTopFragmentMarginRight((int) pipMargins.right);
    }

    private void applyMode(boolean pip, boolean anim) {
        // The listener hears about the new mode before the fragment layout changes.
        if (transitionListener != null) {
            transitionListener.onTransition(pip);
        }
        if (pip) {
            // In PIP the panel's vertical scale ratio sizes the fragment, and a panel dragged off
            // its rest spot is snapped back. Full screen uses a ratio of 1.
            float scaleRatio = getDraggablePanel().getYScaleRatio();
            Log.debug("CameraPanelUIControl", " enter Pip, scaleRatio:" + scaleRatio);
            pipFragment.updateLayout(false, scaleRatio, anim);
            if (getDraggablePanel().isDisplacedHorizontally() || getDraggablePanel().isDisplacedVertically()) {
                getDraggablePanel().resetPosition();
            }
        } else {
            Log.debug("CameraPanelUIControl", " enter full screen");
            pipFragment.updateLayout(true, 1, anim);
        }
    }

    public void pauseCamera() {
        Log.debug("CameraPanelUIControl", " onPauseCamera");
        BaseActivity activity = activityRef.get();
        // Does nothing without an added fragment or when AccessChecker fails for the
        // possibly-cleared activity.
        if (pipFragment == null || !pipFragment.isAdded() || !AccessChecker.check(activity).pass()) {
            return;
        }

        pipFragment.onPause();
        // commitNowAllowingStateLoss applies the hide synchronously, even after state has been
        // saved, so the dragged view disappears in the same step.
        activity.getSupportFragmentManager().beginTransaction().hide(pipFragment).commitNowAllowingStateLoss();
        getDraggablePanel().getDraggedView().setVisibility(View.GONE);
    }

    public void resumeCamera() {
        Log.debug("CameraPanelUIControl", " onResumeCamera");
        BaseActivity activity = activityRef.get();
        if (pipFragment == null || !pipFragment.isAdded() || !AccessChecker.check(activity).pass()) {
            return;
        }

        // Mirrors pauseCamera: the fragment resumes first, then it and the dragged view are shown.
        pipFragment.onResumeCamera();
        activity.getSupportFragmentManager().beginTransaction().show(pipFragment).commitNowAllowingStateLoss();
        getDraggablePanel().getDraggedView().setVisibility(View.VISIBLE);
    }

    public CameraPanelTransition beginTransition() {
        return new CameraPanelTransition(this);
    }

    private void handleMakeupIntent(Uri uri) {
        Log.debug("CameraPanelUIControl", " handleMakeupCamIntent: " + uri);
        BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }

        // The last path segment doubles as the SKU type. For example, .../Lipstick?SkuGuid=a goes
        // to applySkuIntent with skuType "Lipstick", while .../Look?Guid=b goes to
        // applyGuidIntent.
        String skuType = uri.getLastPathSegment();
        if (CameraPanelUIControl.isLookUri(uri)) {
            applyGuidIntent(activity.getIntent(), uri);
        } else {
            applySkuIntent(activity.getIntent(), uri, skuType);
        }
    }

    public static boolean isLookUri(Uri uri) {
        // Case-insensitive. It is true when the last segment is "Look", the Type query is "Look",
        // the last segment matches a_trymakeupcamlooks, or the host matches
        // host_trymakeupcamlooks.
        return "Look".equalsIgnoreCase(uri.getLastPathSegment()) || "Look".equalsIgnoreCase(uri.getQueryParameter("Type")) ||
                Globals.getInstance().getResources().getString(R.string.a_trymakeupcamlooks).equalsIgnoreCase(uri.getLastPathSegment())
                || Globals.getInstance().getResources().getString(R.string.host_trymakeupcamlooks).equalsIgnoreCase(uri.getHost());
    }

    private void applyGuidIntent(Intent oldIntent, Uri uri) {
        String guid = uri.getQueryParameter("Guid");
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceId = uri.getQueryParameter("SourceId");

        // Drops SKU extras only when a SkuGuid is present, so a look intent carries no stale SKU
        // selection.
        if (oldIntent.hasExtra("SkuGuid")) {
            oldIntent.removeExtra("SkuType");
            oldIntent.removeExtra("SkuGuid");
            oldIntent.removeExtra("SkuItemGuid");
            oldIntent.removeExtra("SkuSubitemGuid");
            oldIntent.removeExtra("PatternGuid");
            oldIntent.removeExtra("PaletteGuid");
            oldIntent.removeExtra("SourceType");
            oldIntent.removeExtra("SourceId");
        }
        // Copies the old extras into a fresh intent. Guid is always set, even when null, while
        // SourceType and SourceId go through putOptionalExtra.
        Intent intent = new Intent().putExtras(oldIntent);
        intent.putExtra("Guid", guid);
        CameraLauncher.putOptionalExtra(intent, "SourceType", sourceType);
        CameraLauncher.putOptionalExtra(intent, "SourceId", sourceId);
        // Recorded before the fragment reacts so a later return from PIP can replay it.
        // pipFragment must exist, so attachPanel must already have run.
        pendingUri = uri;
        activityRef.get().setIntent(intent);
        pipFragment.handleNewIntent();
    }

    private void applySkuIntent(Intent oldIntent, Uri uri, String skuType) {
        // An empty SKU type leaves the intent and pendingUri untouched.
        if (TextUtils.isEmpty(skuType)) {
            return;
        }

        String skuGuid = uri.getQueryParameter("SkuGuid");
        String skuItemGuid = uri.getQueryParameter("SkuItemGuid");
        String skuSubItemGuid = uri.getQueryParameter("SkuSubitemGuid");
        String patternGuid = uri.getQueryParameter("PatternGuid");
        String paletteGuid = uri.getQueryParameter("PaletteGuid");
        String sourceType = uri.getQueryParameter("SourceType");
        String sourceId = uri.getQueryParameter("SourceId");

        // The mirror of applyGuidIntent: look extras are cleared only when a Guid is present.
        if (oldIntent.hasExtra("Guid")) {
            oldIntent.removeExtra("Guid");
            oldIntent.removeExtra("SourceType");
            oldIntent.removeExtra("SourceId");
        }
        Intent intent = new Intent().putExtras(oldIntent);
        // These three extras are always put, even when their query values are null; the rest are
        // optional.
        intent.putExtra("SkuType", skuType)
                .putExtra("SkuGuid", skuGuid)
                .putExtra("SkuItemGuid", skuItemGuid);
        CameraLauncher.putOptionalExtra(intent, "SkuSubitemGuid", skuSubItemGuid);
        CameraLauncher.putOptionalExtra(intent, "PatternGuid", patternGuid);
        CameraLauncher.putOptionalExtra(intent, "PaletteGuid", paletteGuid);
        CameraLauncher.putOptionalExtra(intent, "SourceType", sourceType);
        CameraLauncher.putOptionalExtra(intent, "SourceId", sourceId);
        pendingUri = uri;
        activityRef.get().setIntent(intent);
        pipFragment.handleNewIntent();
    }

    public void setTransitionListener(CameraPanelTransition.TransitionListener listener) {
        transitionListener = listener;
    }

    public void setListener(CameraPanelTransition.TransitionListener listener) {
        setTransitionListener(listener);
    }

    /**
     * Expects "left,top,right,bottom" as integers. For example, "0,0,16,20" with a default of D
     * gives right 16 and bottom 20+D. An empty string or a wrong count returns false and leaves
     * the margins as they were.
     */
    public boolean updatePipMargins(String margins) {
        if (TextUtils.isEmpty(margins)) {
            return false;
        }
        String[] marginAttr = margins.split(",");
        if (marginAttr.length != 4) {
            return false;
        }

        int defaultPipMarginBottom = (int) Globals.getInstance().getResources().getDimension(R.dimen.t42dp);
        try {
            pipMargins.left= Integer.parseInt(marginAttr[0]);
            pipMargins.top = Integer.parseInt(marginAttr[1]);
            pipMargins.right = Integer.parseInt(marginAttr[2]);
            pipMargins.bottom = Integer.parseInt(marginAttr[3]) + defaultPipMarginBottom;
            Log.debug("CameraPanelUIControl", "PIP Margin" + " - left: " + pipMargins.left + " ,top: " + pipMargins.top + " ,right: " + pipMargins.right
                    + " ,bottom: " + pipMargins.bottom + " ,default Margin Bottom: " + defaultPipMarginBottom);
            return true;
        } catch (java.lang.NumberFormatException ignore) {
            Log.debug("CameraPanelUIControl", "fail to update PIP Margin: Invalid margin value");
            // Some fields may already be overwritten before the bad value, so all four are reset
            // together.
            pipMargins.left = 0;
            pipMargins.top = 0;
            pipMargins.right = 0;
            pipMargins.bottom = defaultPipMarginBottom;
            return false;
        }
    }

    public boolean restorePanel() {
        DraggableLivePanel panel = getDraggablePanel();
        if (panel != null && panel.isViewReady()) {
            panel.setTopFragmentMarginRight((int) pipMargins.right);
            panel.setTopFragmentMarginBottom((int) pipMargins.bottom);
            // Reduces to "displaced or settling". Either case snaps the panel back and reports
            // true, and it needs a ready view.
            if (panel.isDisplaced() || !panel.isDisplaced() && panel.isSettling()) {
                panel.resetPosition();
                return true;
            }
        }
        return false;
    }

    public static int getPipBottomMargin() {
        // Falls back to the default dimension whenever the shared bottom margin is 0.
        return (int) (pipMargins.bottom == 0 ? Globals.getInstance().getResources().getDimension(R.dimen.t42dp) : pipMargins.bottom);
    }

    /**
     * Utility class to do the show/hide of the camera panel
     */
    public static class CameraPanelTransition {

        public interface TransitionListener {
            void onTransition(boolean isPip);
        }

        /**
         * NO_CHANGE leaves the current layout alone after showing.
         */
        enum PipMode {
            NO_CHANGE,
            FULL_SCREEN,
            PIP,
        }

        private final CameraPanelUIControl owner;
        private boolean show;
        private Uri intentUri;
        private PipMode mode;
        private boolean animate;
        private boolean pauseAfter;

        private CameraPanelTransition(CameraPanelUIControl owner) {
            this.owner = owner;
            reset();
        }

        /**
         * Only show and mode are reset; animate, pauseAfter and intentUri keep their field
         * defaults.
         */
        private void reset() {
            this.show = false;
            this.mode = PipMode.NO_CHANGE;
        }

        /**
         * When true, the camera is paused again at the end of the delayed show callback.
         */
        public CameraPanelTransition setPauseAfter(boolean pauseAfter) {
            this.pauseAfter = pauseAfter;
            return this;
        }

        public CameraPanelTransition animate(boolean animate) {
            this.animate = animate;
            return this;
        }

        public void execute() {
            // Flow: attach if needed, then either pause at once (hide) or resume and, after 500
            // ms, apply the mode and URI.
            boolean attached = owner.attachPanel();
            final Runnable command = new Runnable() {
                public void run() {
                    if (show) {
                        Log.debug("CameraPanelUIControl", " showCamera");
                        owner.resumeCamera();
                        // Taken when the command runs and read 500 ms later to decide whether
                        // pendingUri should be replayed.
                        final boolean returningFromPip = mode == PipMode.PIP;
                        Globals.postDelayed(new Runnable() {
                            public void run() {
                                // Balances the lock taken at the end of execute.
                                owner.unlock();
                                switch (mode) {
                                    case PIP:
                                        owner.applyMode(true, animate);
                                        // Alpha is restored only when a mode is applied; NO_CHANGE
                                        // leaves it as is.
                                        owner.getDraggablePanel().setAlpha(1f);
                                        break;
                                    case FULL_SCREEN:
                                        owner.applyMode(false, animate);
                                        owner.getDraggablePanel().setAlpha(1f);
                                        break;
                                    default:
                                        break;
                                }
                                // An explicit intentUri wins. Otherwise pendingUri is replayed
                                // only for PIP, and only when it is non-null and not the Uri.EMPTY
                                // instance; this is a reference comparison.
                                if (intentUri != null) {
                                    owner.handleMakeupIntent(intentUri);
                                } else if (returningFromPip && owner.pendingUri != null && owner.pendingUri != Uri.EMPTY) {
                                    owner.handleMakeupIntent(owner.pendingUri);
                                }
                                if (pauseAfter) {
                                    owner.pauseCamera();
                                }
                            }
                        }, 500);
                    } else {
                        Log.debug("CameraPanelUIControl", " hideCamera");
                        owner.pauseCamera();
                    }
                }
            };

            // A freshly attached panel gets 100 ms before the command runs; an existing one runs
            // it right away.
            if (attached) {
                Globals.postDelayed(command, 100);
            } else {
                command.run();
            }

            // Runs after the command was posted or run, so on the synchronous path the count rises
            // after the hide or resume has already happened.
            owner.lock();
        }
    }
}
