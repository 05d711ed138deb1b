/*
 * Drives the camera screen's switch between a state with the panel entered and one with it left,
 * using one 200 ms animation per switch. enter and leave set the state, end any running animator
 * and start a new one whose update listener maps a progress value onto the panel's Y position, the
 * media buttons' offset and scale, the duration panel's offset and a cross-fade between two view
 * groups. The progress runs from 1 down to 0 on enter and from 0 up to 1 on leave.
 * runningAnimator, pendingLayerTypes and state are shared between these calls and the animator
 * callbacks.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimscamera.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youperfect.utility.CommonUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.ViewGroupHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The left group holds the bottom bar containers and the "before" children of the shot, record and
 * pause buttons; the right group holds their "after" children. The left group fades in as progress
 * reaches 1 and the right group fades out.
 */
public final class PanelAnimationUnit {
    private static final float MEDIA_BUTTON_OFFSET = ColorResolver.getDimension(R.dimen.t15dp);
    private static final float DURATION_PANEL_OFFSET = ColorResolver.getDimension(R.dimen.t_8dp);
    private static final float PANEL_TOP_OFFSET = ColorResolver.getDimension(R.dimen.t118dp);
    private final View panelView;
    private final View mediaButtonContainer;
    private final View mediaButtons;
    private final View durationPanel;
    private final View bottomContainer;
    private final boolean seekBarHidden;
    private final boolean skipBottomContainer;
    private final boolean isPanelLocked;
    private final boolean usesSimpleLayout;
    private final ViewGroupHelper bottomBarHelper;
    private final ViewGroupHelper leftViews;
    private final ViewGroupHelper rightViews;
    private final AlphaSetter alphaSetter = new AlphaSetter();
    /**
     * Holds the animator for the switch in progress, or null when idle; it is cleared on a normal
     * end and by cancelAnimation.
     */
    private ValueAnimator runningAnimator;
    /**
     * Non-null only between capturing layer types and a normal animation end, so a later animation
     * reuses the first capture.
     */
    private Map<View, Integer> pendingLayerTypes;
    /**
     * Starts as LEFT, so a leave call before any enter returns at once.
     */
    private State state = State.LEFT;

    public PanelAnimationUnit(final Activity activity, final View panelView) {
        this.panelView = panelView;
        this.skipBottomContainer = CameraCtrl.shouldSkipBottomContainer(activity.getIntent());
        this.isPanelLocked = CameraCtrl.isPanelLocked(activity.getIntent());
        this.seekBarHidden = CameraCtrl.isSeekBarHidden(activity.getIntent());
        this.usesSimpleLayout = CameraCtrl.usesSimpleLayout(activity.getIntent());

        // The hidden seek bar is shown again once an animation reaches progress 0, in
        // applyProgress.
        if (seekBarHidden) {
            panelView.findViewById(R.id.seekBarContainer).setVisibility(View.GONE);
        }

        this.mediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
        this.mediaButtons = activity.findViewById(R.id.cameraMediaButtons);
        this.bottomContainer = activity.findViewById(R.id.bottomContainer);
        this.durationPanel = activity.findViewById(R.id.videoRecordingDurationPanel);

        this.bottomBarHelper = ViewGroupHelper.fromActivity(activity, R.id.cameraBottomBarContainer, R.id.liveCameraCategoryContainer);

        final View shotBtn = mediaButtons.findViewById(R.id.cameraShotButton);
        final ViewGroupHelper shotBtnBefore = ViewGroupHelper.fromView(shotBtn, R.id.before);
        final ViewGroupHelper shotBtnAfter = ViewGroupHelper.fromView(shotBtn, R.id.after);

        final View recBtn = mediaButtons.findViewById(R.id.videoRecBtn);
        final ViewGroupHelper recBtnBefore = ViewGroupHelper.fromView(recBtn, R.id.before);
        final ViewGroupHelper recBtnAfter = ViewGroupHelper.fromView(recBtn, R.id.after);

        final View pause = mediaButtons.findViewById(R.id.videoRecPauseBtn);
        final ViewGroupHelper pauseBefore = ViewGroupHelper.fromView(pause, R.id.before, R.id.recordingProgressView);
        final ViewGroupHelper pauseAfter = ViewGroupHelper.fromView(pause, R.id.after);

        // The bottom bar helper is part of leftViews, so it fades with the other left views and is
        // also toggled on its own at progress 0.
        leftViews = ViewGroupHelper.wrap(Iterables.concat(bottomBarHelper, shotBtnBefore, recBtnBefore, pauseBefore));
        rightViews = ViewGroupHelper.wrap(Iterables.concat(shotBtnAfter, recBtnAfter, pauseAfter));
    }

    public void setPanelY(final float y) {
        panelView.setY(y);
    }

    /**
     * State is set before animating, so a repeated enter is ignored even while the first one still
     * runs. hideBottomContainer is unboxed and must not be null.
     */
    public void enter(final float panelHeight, final Runnable onFinished, Boolean hideBottomContainer) {
        if (state == State.ENTERED) {
            return;
        }
        state = State.ENTERED;

        cancelAnimation();

        updatePivots();

        runningAnimator = createAnimator(
                panelHeight,
                new AccelerateDecelerateInterpolator() {
                    // ValueAnimator stores the interpolated value as its animated fraction, so
                    // reversing the input makes progress fall from 1 to 0.
                    @Override
                    public float getInterpolation(final float input) {
                        return super.getInterpolation(1.0f - input);
                    }
                },
                null != onFinished ? onFinished : Runnables.doNothing()
        );

        // Unlike leave, enter hides the bottom container at once rather than after the animation.
        if (hideBottomContainer && null != bottomContainer) {
            bottomContainer.setVisibility(View.GONE);
        }

        runningAnimator.start();
    }

    /**
     * Mirrors enter with the plain interpolator, so progress rises from 0 to 1. The bottom
     * container is changed only when the animation ends normally.
     */
    public void leave(final float panelHeight, final Runnable onFinished, Boolean hideBottomContainer) {
        if (state == State.LEFT) {
            return;
        }
        state = State.LEFT;

        cancelAnimation();

        updatePivots();

        // The lambda is called only from the normal end listener, so a leave cancelled by enter
        // never runs onFinished or touches the bottom container.
        final Runnable onAnimationFinished = () -> finishLeave(onFinished, hideBottomContainer);

        runningAnimator = createAnimator(
                panelHeight,
                new AccelerateDecelerateInterpolator(),
                onAnimationFinished
        );
        runningAnimator.start();
    }

    private void finishLeave(Runnable onFinished, Boolean hideBottomContainer) {
        if (null != onFinished) {
            onFinished.run();
        }
        // A skipped or locked panel keeps its bottom container as it is, but onFinished still runs
        // first.
        if ((null != bottomContainer) && (!skipBottomContainer) && (!isPanelLocked)) {
            if (hideBottomContainer) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    private void cancelAnimation() {
        if (null != runningAnimator) {
            // Listeners are removed first, so end() jumps to the final frame through the update
            // listener without running the end callbacks. Those callbacks restore layers, clear
            // pendingLayerTypes and run finishRunnable, and the removal also drops any offset
            // deferred by setMediaOffset.
            runningAnimator.removeAllListeners();
            // set runningAnimator to end
            runningAnimator.end();
            runningAnimator = null;
        }
    }

    /**
     * Pivots are read from the current layout on each switch, so sizes that changed since the last
     * switch are used. The buttons scale about their horizontal centre.
     */
    private void updatePivots() {
        mediaButtonContainer.setPivotY(mediaButtons.getBottom());
        mediaButtons.setPivotX(mediaButtons.getWidth() * 0.5f);

    }

    // region Animation
    private ValueAnimator createAnimator(final float panelHeight, final TimeInterpolator interpolator, final Runnable finishRunnable) {
        // The animator always runs over the range 0 to 1. Direction comes only from the
        // interpolator.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f)
                .setDuration(200);

        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> onAnimatorUpdate(panelHeight, animation));

        // remember the layer types so they can be restored when the animation ends
        // Layer types are captured when no earlier capture is pending. If an animation is cancelled, its
        // hardware layers stay until a later animation ends and restores the types first captured.
        final ViewGroupHelper views = ViewGroupHelper.wrap(Iterables.concat(leftViews, rightViews));
        if (null == pendingLayerTypes) {
            pendingLayerTypes = new HashMap<>();
            for (final View v : views) {
                pendingLayerTypes.put(v, v.getLayerType());
            }
        }
        // The local copy keeps this animation's end listener tied to the map even after the field
        // is set to null.
        final Map<View, Integer> layerTypes = pendingLayerTypes;

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animator) {
                views.applyActions(new ViewGroupHelper.ViewAction() {
                    @Override
                    public void perform(final View v) {
                        enableHardwareLayer(v);
                    }

                    void enableHardwareLayer(final View v) {
                        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }

                });
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                views.applyActions(new ViewGroupHelper.ViewAction() {
                    @Override
                    public void perform(final View v) {
                        restoreLayer(layerTypes, v);
                    }

                    void restoreLayer(final Map<View, Integer> layerTypes, final View v) {
                        v.setLayerType(com.pf.common.checks.NonNullChecks.checkNotNull(layerTypes.get(v)), null);
                    }

                });
                // Runs after the layers are restored and before finishRunnable, so a callback that
                // starts a new animation captures fresh layer types.
                pendingLayerTypes = null;
                runningAnimator = null;
                finishRunnable.run();
            }

        });

        return animator;
    }

    private void onAnimatorUpdate(final float panelHeight, final ValueAnimator animator) {
        final float progress = animator.getAnimatedFraction();
        applyProgress(panelHeight, progress);
    }

    /**
     * Progress 0 is the entered end and 1 is the left end.
     */
    private void applyProgress(final float panelHeight, final float progress) {
        // The simple layout moves only the panel, stopping PANEL_TOP_OFFSET short of panelHeight
        // at progress 1.
        if (usesSimpleLayout) {
            panelView.setY((panelHeight - PANEL_TOP_OFFSET) * progress);
            return;
        }

        // At progress 0 the panel sits at Y 0 and the media buttons move up by panelHeight minus
        // MEDIA_BUTTON_OFFSET. At progress 1 the panel sits at panelHeight and the button offset
        // is 0.
        panelView.setY(panelHeight * progress);
        mediaButtonContainer.setTranslationY((panelHeight - MEDIA_BUTTON_OFFSET) * (progress - 1));
        // The scale goes from 0.67 at progress 0 to about 1.0 at progress 1, for example 0.835 at
        // progress 0.5.
        mediaButtons.setScaleX(0.67f + 0.32999998f * progress);
        mediaButtons.setScaleY(0.67f + 0.32999998f * progress);
        durationPanel.setTranslationX(DURATION_PANEL_OFFSET * (1 - progress));

        // During a consultation the left views stay fully opaque and the bottom bar stays visible
        // whatever the progress.
        if (VideoConsultationUtility.isInConsultation()) {
            AlphaSetter alphaSetter = new AlphaSetter();
            alphaSetter.setAlpha(1.0f);
            leftViews.applyActions(alphaSetter);
            bottomBarHelper.setVisibility(View.VISIBLE);
        } else {
            this.alphaSetter.setAlpha(progress);
            this.leftViews.applyActions(this.alphaSetter);
        }

        // The shared setter is reset before each group, so the right views always get the inverse
        // alpha, for example 0.3 when progress is 0.7.
        this.alphaSetter.setAlpha(1 - progress);
        rightViews.applyActions(this.alphaSetter);

        // Progress 0 is reached at the end of enter and at the first frame of leave, so state
        // decides the result: INVISIBLE after enter and VISIBLE as leave begins.
        if (0 == progress) {
            if (!VideoConsultationUtility.isInConsultation()) {
                bottomBarHelper.setVisibility(State.ENTERED == state ? View.INVISIBLE : View.VISIBLE);
            }
            if (seekBarHidden) {
                panelView.findViewById(R.id.seekBarContainer).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Offsets the media button container by the given amount while the panel is entered and the
     * seek bar is shown.
     */
    public void setMediaOffset(float off) {
        if (usesSimpleLayout) {
            return;
        }
        if ((State.ENTERED == state) && (!seekBarHidden)) {
            // The offset is deferred to the end of a running animation, because the update
            // listener would otherwise overwrite the translation. The value works out to
            // MEDIA_BUTTON_OFFSET minus off, so an off equal to MEDIA_BUTTON_OFFSET gives 0.
            if ((null != runningAnimator) && runningAnimator.isRunning()) {
                runningAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        super.onAnimationEnd(animation);
                        mediaButtonContainer.setTranslationY(-((off - MEDIA_BUTTON_OFFSET)));
                    }

                });
            } else {
                mediaButtonContainer.setTranslationY(-((off - MEDIA_BUTTON_OFFSET)));
            }
        }
    }
    // endregion

    private enum State {
        ENTERED,
        LEFT,
    }

    /**
     * A single mutable action that is reused across groups. Set the alpha before each applyActions
     * call.
     */
    private static final class AlphaSetter implements ViewGroupHelper.ViewAction {
        private float alpha;

        public void setAlpha(final float alpha) {
            this.alpha = alpha;
        }

        @Override
        public void perform(final View v) {
            v.setAlpha(alpha);
        }

    }

}
