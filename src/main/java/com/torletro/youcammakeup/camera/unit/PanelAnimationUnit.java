/*
 * Animates the camera panel, the media buttons, the bottom bar and the recording-duration panel
 * together, using one 200 ms ValueAnimator. enter() and leave() change the state, cancel any
 * running animator, set pivots and start a new animator built by createAnimator. The animator's
 * update listener passes each fraction to applyProgress, which places every view. enter() reverses
 * the interpolator so the fraction runs from 1 to 0, while leave() runs it from 0 to 1. During the
 * animation the views use hardware layers; at the end their layer types are restored and the end
 * action runs.
 */
package com.torletro.youcammakeup.camera.unit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.camera.CameraCtrl;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Runnables;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;

import app.ui.DeviceCheck;
import validation.Preconditions2;

import java.util.HashMap;
import java.util.Map;

public final class PanelAnimationUnit {
    /**
     * Both offsets are read from dimension resources when the class loads. DEFAULT_OFFSET is
     * subtracted from the caller's offset to get the media-button translation, and SMALL_OFFSET is
     * the duration panel's sideways shift at fraction 0.
     */
    public static final float DEFAULT_OFFSET = ResourceUtils.sumDimensions(R.dimen.t15dp);
    public static final float SMALL_OFFSET = ResourceUtils.sumDimensions(R.dimen.t_8dp);

    public final View panelView;
    public final View mediaButtonContainer;
    public final View bottomContainer;
    public final View mediaButtons;
    public final View durationPanel;
    public final ViewGroupHelper bottomBarGroup;
    /**
     * applyProgress sets enteredViews to alpha equal to the fraction, so they are opaque at 1 and
     * transparent at 0; leftViews get the opposite alpha.
     */
    public final ViewGroupHelper enteredViews;
    public final ViewGroupHelper leftViews;

    public enum State {ENTERED, LEFT, ;}

    /**
     * The state starts as LEFT, so a first leave() does nothing and a first enter() animates. The
     * state is set before the animator starts, so the start and end listeners see the new value.
     */
    public State state = State.LEFT;
    public final AlphaSetter alphaSetter = new AlphaSetter();
    public ValueAnimator animator;
    private Map<View, Integer> pendingLayerTypes;

    /**
     * skipAnimation turns applyProgress and updateTranslation into no-ops, but the animator, the
     * layer switching and the end action still run.
     */
    public final boolean skipAnimation;
    public final boolean hideSeekBar;

    public PanelAnimationUnit(Activity activity, View panelView) {
        this.panelView = panelView;
        this.hideSeekBar = CameraCtrl.isHairCamMode(activity.getIntent());
        this.skipAnimation = CameraCtrl.isHairCamTab(activity.getIntent());
        if (hideSeekBar) {
            final View seekBarParent = panelView.findViewById(R.id.seekBarContainer);
            seekBarParent.setVisibility(View.GONE);
        }

        mediaButtonContainer = activity.findViewById(R.id.cameraMediaButtonContainer);
        mediaButtons = activity.findViewById(R.id.cameraMediaButtons);
        bottomContainer = activity.findViewById(R.id.bottomContainer);
        durationPanel = activity.findViewById(R.id.videoRecordingDurationPanel);
        bottomBarGroup = ViewGroupHelper.fromActivity(activity, R.id.cameraBottomBarContainer, R.id.liveCameraCategoryContainer);
        final View cameraShotButton = mediaButtons.findViewById(R.id.cameraShotButton);
        final ViewGroupHelper cameraShotButtonBefore = ViewGroupHelper.fromView(cameraShotButton, R.id.before);
        final ViewGroupHelper cameraShotButtonAfter = ViewGroupHelper.fromView(cameraShotButton, R.id.after);

        final View videoRecBtn = mediaButtons.findViewById(R.id.videoRecBtn);
        final ViewGroupHelper videoRecBtnBefore = ViewGroupHelper.fromView(videoRecBtn, R.id.before);
        final ViewGroupHelper videoRecBtnAfter = ViewGroupHelper.fromView(videoRecBtn, R.id.after);

        final View videoRecPauseBtn = mediaButtons.findViewById(R.id.videoRecPauseBtn);
        final ViewGroupHelper videoRecPauseBtnBefore = ViewGroupHelper.fromView(videoRecPauseBtn, R.id.before, R.id.recordingProgressView);
        final ViewGroupHelper videoRecPauseBtnAfter = ViewGroupHelper.fromView(videoRecPauseBtn, R.id.after);

        enteredViews = ViewGroupHelper.fromViews(Iterables.concat(
                bottomBarGroup,
                cameraShotButtonBefore,
                videoRecBtnBefore,
                videoRecPauseBtnBefore
        ));
        leftViews = ViewGroupHelper.fromViews(Iterables.concat(
                cameraShotButtonAfter,
                videoRecBtnAfter,
                videoRecPauseBtnAfter
        ));
    }

    public void setPanelY(float y) {
        panelView.setY(y);
    }

    /**
     * hideBottom is unboxed, so it must not be null; when true, the bottom container is hidden at
     * once, before the animation. A null action becomes a no-op because createAnimator always runs
     * its end runnable.
     */
    public void enter(final float offset, @Nullable Runnable action, Boolean hideBottom) {
        if (state == State.ENTERED) {
            return;
        }
        state = State.ENTERED;

        cancelAnimator();
        setPivots();
        // Feeding 1 - input reverses the curve, so the fraction falls to 0: the panel ends at Y 0,
        // the buttons at scale 0.67 and enteredViews transparent.
        animator = createAnimator(offset, new AccelerateDecelerateInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return super.getInterpolation(1.0f - input);
            }
        }, action == null ? Runnables.doNothing() : action);
        if (hideBottom && bottomContainer != null) {
            bottomContainer.setVisibility(View.GONE);
        }
        DeviceCheck.requireNonNull(animator).start();
    }

    public void leave(final float offset, @Nullable Runnable action, Boolean hideBottom) {
        if (state == State.LEFT) {
            return;
        }
        state = State.LEFT;

        cancelAnimator();
        setPivots();

        // Unlike enter(), the bottom container is set only after the animation and the action, and
        // it is made visible again when hideBottom is false.
        Runnable actionAfterAnimation = () -> runEndAction(action, hideBottom);
        animator = createAnimator(offset, new AccelerateDecelerateInterpolator() {
            @Override
            public float getInterpolation(float input) {
                Log.debug("PanelAnimationUnit", "doLeave(): input = " + input);
                return super.getInterpolation(input);
            }
        }, actionAfterAnimation);
        DeviceCheck.requireNonNull(animator).start();
    }

    public final void runEndAction(@Nullable Runnable action, Boolean hideBottom) {
        if (action != null) {
            action.run();
        }

        if (bottomContainer != null) {
            if (hideBottom) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final ValueAnimator createAnimator(final float offset, TimeInterpolator interpolator, final Runnable end) {
        final ValueAnimator animator =
                ValueAnimator.ofFloat(0f, 1f)
                        .setDuration(200);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyProgress(offset, animation.getAnimatedFraction());
            }
        });
        // Remember the original layer types so they can be restored once the animation is over.
        // A cancelled animation restores none, so its capture stays pending for the next one.
        final ViewGroupHelper allViews = ViewGroupHelper.fromViews(Iterables.concat(enteredViews, leftViews));
        // Reusing a pending capture matters because a cancelled animation leaves the views on
        // hardware layers; capturing again would record LAYER_TYPE_HARDWARE as the type to
        // restore.
        if (pendingLayerTypes == null) {
            pendingLayerTypes = new HashMap<>();
            for (View view : allViews) {
                pendingLayerTypes.put(view, view.getLayerType());
            }
        }
        final Map<View, Integer> layerTypes = pendingLayerTypes;
        animator.addListener(new AnimatorListenerAdapter() {

            private void restoreLayerType(Map<View, Integer> types, View view) {
                // Every view has an entry because the map and allViews are both built from the
                // same enteredViews and leftViews.
                view.setLayerType(Preconditions2.checkNotNull(types.get(view)), null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                allViews.applyToAll(view -> restoreLayerType(layerTypes, view));
                pendingLayerTypes = null;
                PanelAnimationUnit.this.animator = null;
                end.run();
                // After enter() the bottom bar is made invisible only once it has faded out; after
                // leave() it is made visible at the start so it can fade in.
                if (state == State.ENTERED && !skipAnimation) {
                    updateSeekBarVisibility();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                allViews.applyToAll(new ViewGroupHelper.ViewAction() {
                    @Override
                    public void apply(View view) {
                        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    }
                });
                if (state == State.LEFT && !skipAnimation) {
                    updateSeekBarVisibility();
                }
            }
        });
        return animator;
    }

    /**
     * Keeps the media buttons at the entered translation for a new offset. For example, offset =
     * DEFAULT_OFFSET + 40 gives translationY -40, the same value applyProgress reaches at fraction
     * 0.
     */
    public void updateTranslation(final float offset) {
        if (skipAnimation) {
            return;
        }
        if (state == State.ENTERED && !hideSeekBar) {
            // While the animator runs, its update listener would overwrite the value, so it is
            // applied at the end instead; cancelAnimator removes this listener, so a cancelled
            // animation drops it.
            if (animator != null && animator.isRunning()) {

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mediaButtonContainer.setTranslationY(-(offset - DEFAULT_OFFSET));
                    }
                });
                return;
            }
            mediaButtonContainer.setTranslationY(-(offset - DEFAULT_OFFSET));
        }
    }

    public final void updateSeekBarVisibility() {
        bottomBarGroup.setVisibility(state == State.ENTERED ? View.INVISIBLE : View.VISIBLE);
        if (hideSeekBar) {
            final View seekBarParent = panelView.findViewById(R.id.seekBarContainer);
            seekBarParent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This reads the current layout sizes, so it runs before each animation.
     */
    public final void setPivots() {
        mediaButtonContainer.setPivotY(mediaButtons.getBottom());
        mediaButtons.setPivotX(0.5f * mediaButtons.getWidth());
    }

    /**
     * removeAllListeners drops only the start and end listeners, so end() snaps the old animation
     * to its final frame without running its end action or restoring layer types; the captured
     * types stay pending.
     */
    public final void cancelAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.end();
            animator = null;
        }
    }

    /**
     * Example for leave() at fraction 0.5 with offset = DEFAULT_OFFSET + 40: panel Y = offset *
     * 0.5, media translationY = 40 * (0.5 - 1) = -20, scale = 0.835, duration shift = SMALL_OFFSET
     * * 0.5, and both groups get alpha 0.5.
     */
    public final void applyProgress(final float offset, @FloatRange final float input) {
        if (skipAnimation) {
            return;
        }
        panelView.setY(offset * input);

        mediaButtonContainer.setTranslationY(0f + (offset - DEFAULT_OFFSET) * (input - 1));
        final float scale = 0.67f + 0.33f * input;
        mediaButtons.setScaleX(scale);
        mediaButtons.setScaleY(scale);

        durationPanel.setTranslationX(SMALL_OFFSET * (1 - input));

        alphaSetter.setAlpha(input);
        enteredViews.applyToAll(alphaSetter);
        alphaSetter.setAlpha(1f - input);
        leftViews.applyToAll(alphaSetter);
    }

    public static final class AlphaSetter implements ViewGroupHelper.ViewAction {
        public float alpha;

        @Override
        public void apply(View view) {
            view.setAlpha(alpha);
        }

        public void setAlpha(float alpha) {
            this.alpha = alpha;
        }
    }
}
