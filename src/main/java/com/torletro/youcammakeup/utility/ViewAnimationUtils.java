/*
 * Static factories for view animations: property Animators for a fade-and-pop and a wobble, and
 * legacy view Animations for fades, slides and resource-loaded effects. Most factories pass their
 * result through DeviceCheck.instantAnimation or instantAnimator before returning it; the wobble
 * path does not. applyScale is the shared helper that adds matching scaleX and scaleY animators
 * beside a builder's main animator. centerPivot keeps a view's pivot centred through a layout
 * listener registered at most once per view, tracked in a weak set.
 */
package com.torletro.youcammakeup.utility;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.AnimRes;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.torletro.youcammakeup.Globals;

import app.ui.DeviceCheck;

public final class ViewAnimationUtils {
    /**
     * Three evenly spaced scale keyframes: with a 400 ms duration the view is at 1.3 at 0 ms, 1.5
     * at 200 ms and 1.0 at 400 ms.
     */
    public static final float[] POP_SCALES = new float[]{1.3f, 1.5f, 1.0f};
    public static final float[] FADE_ALPHAS = new float[]{0, 1.0f};
    /**
     * Backed by a WeakHashMap, so views are matched by identity and an entry disappears once its
     * view is garbage collected.
     */
    private static final Set<View> PIVOT_VIEWS = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    public static Animator createFadeScaleAnimator(final View view, final long duration) {
        final ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, "alpha", FADE_ALPHAS);

        // A duration set on the AnimatorSet overrides the durations of all its child animators, so
        // alpha and both scales share it.
        final AnimatorSet animatorSet = new AnimatorSet().setDuration(duration);
        final AnimatorSet.Builder builder = animatorSet.play(alphaAnim);
        applyScale(builder, view, POP_SCALES);

        return DeviceCheck.instantAnimator(animatorSet);
    }
    /**
     * A null view is ignored; clearAnimation cancels any running animation before the resource
     * animation starts.
     */
    public static void startAnimationRes(View view, @AnimRes int animRes) {
        if (view != null) {
            view.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(Globals.getInstance(), animRes);
            anim = DeviceCheck.instantAnimation(anim);
            view.startAnimation(anim);
        }
    }

    public static void showWithFadeIn(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();
        view.startAnimation(createFadeIn(duration));
    }

    public static void hideWithFadeOut(View view, long duration) {
        // INVISIBLE takes effect before the fade starts and keeps the view's layout space.
        view.setVisibility(View.INVISIBLE);
        view.clearAnimation();
        view.startAnimation(createFadeOut(duration));
    }

    /**
     * Registers a layout listener once per view for this view's lifetime; later calls reuse it.
     */
    public static Animator centerPivot(View view) {
        // Keeps the pivot at the view's center after every layout pass
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float pivotX = view.getWidth() * 0.5f;
                float pivotY = view.getHeight() * 0.5f;
                view.setPivotX(pivotX);
                view.setPivotY(pivotY);
            }
        };
        // Runs once right away so the pivot is correct before the next layout pass; for a 200 by
        // 80 view the pivot becomes (100, 40).
        listener.onGlobalLayout();
        // add returns false for a view already in the set, so only the first call's listener stays
        // registered; later listeners run only the one immediate time.
        if (PIVOT_VIEWS.add(view)) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        }

        // Returns the wobble unstarted; the caller has to start it.
        return ViewAnimationUtils.ViewWobbler.play(new ViewAnimationUtils.ViewWobbler(view));
    }

    public static Animation createFadeIn(final long duration) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(duration);
        return DeviceCheck.instantAnimation(anim);
    }
    public static Animation createFadeOut(final long duration) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(duration);
        return DeviceCheck.instantAnimation(anim);
    }

    public static void applyScale(AnimatorSet.Builder builder, View view, float... scale) {
        ObjectAnimator animScX = ObjectAnimator.ofFloat(view, "scaleX", scale);
        ObjectAnimator animScY = ObjectAnimator.ofFloat(view, "scaleY", scale);
        builder.with(animScX).with(animScY);
    }

    /**
     * Builds a shake: rotations to -9, 0, 9, 0, -9, 0, 9 degrees at scale 1.1, then back to 0
     * degrees at scale 1.0, 900 ms in all, followed by a 3400 ms alpha and scale step, 4300 ms
     * total.
     */
    public static class ViewWobbler {
        public final View view;
        public ViewWobbler(View view) {
            this.view = view;
        }

        public static Animator play(ViewAnimationUtils.ViewWobbler wobbler) {
            return wobbler.createWobble();
        }

        public final Animator createWobble() {
            AnimatorSet animatorset = new AnimatorSet();

            Animator animator = createRotation(150L, -9.0f, 1.1f);
            Animator animator1 = createRotation(100L, 0.0f, 1.1f);
            Animator animator2 = createRotation(100L, 9.0f, 1.1f);
            Animator animator3 = createRotation(100L, 0.0f, 1.1f);
            Animator animator4 = createRotation(100L, -9.0f, 1.1f);
            Animator animator5 = createRotation(100L, 0.0f, 1.1f);
            Animator animator6 = createRotation(100L, 9.0f, 1.1f);
            Animator animator7 = createRotation(150L, 0.0f, 1.0f);

            Animator animatorAlpha = createAlphaAnimator(3400L);

            animatorset.playSequentially(new Animator[] {
                animator, animator1, animator2, animator3, animator4, animator5, animator6
                , animator7
                , animatorAlpha
            });

            // The set's interpolator is applied to every child, so each step moves at constant
            // speed.
            animatorset.setInterpolator(new LinearInterpolator());
            return animatorset;
        }

        public final Animator createAlphaAnimator(long durationMs) {
            // A single value makes the animator run from the property's current value to 1, so
            // this step acts as a pause when alpha and scale are already 1.
            float[] values = new float[] {1.0f};
            AnimatorSet animSet = new AnimatorSet();
            AnimatorSet.Builder builder = animSet.play(ObjectAnimator.ofFloat(view, "alpha", values));
            applyScale(builder, view, 1f);

            animSet.setDuration(durationMs);
            return animSet;
        }

        public final Animator createRotation(long durationMs, float rotation, float scale) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[] {
                rotation
            });
            AnimatorSet animatorset = new AnimatorSet();
            AnimatorSet.Builder builder = animatorset.play(objectAnimator);
            applyScale(builder, view, scale);
            animatorset.setDuration(durationMs);
            return animatorset;
        }
    }

    public static Animation fadeInAnimation() {
        return createFadeIn(200);
    }

    public static Animation fadeOutAnimation() {
        return createFadeOut(200L);
    }

    public static Animation createSlideAnimation(final SlideDirection direction) {
        return SlideDirection.build(direction);
    }

    /**
     * Start and repeat callbacks are empty, so a subclass only has to implement onAnimationEnd.
     */
    public abstract static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Each TranslateAnimation moves by multiples of the view's own size: UP_IN starts one height
     * below and ends in place, DOWN_IN starts one height above, UP_OUT ends one height above and
     * DOWN_OUT ends one height below, so a 120 px tall view enters with UP_IN from 120 px down.
     */
    public enum SlideDirection {
        UP_IN() {
            @Override
            public Animation create() {
                return new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF,
                        1f, Animation.RELATIVE_TO_SELF, 0
                );
            }
        },
        DOWN_IN() {
            @Override
            public Animation create() {
                return new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF,
                        -1f, Animation.RELATIVE_TO_SELF, 0
                );
            }
        },
        UP_OUT() {
            @Override
            public Animation create() {
                return new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, -1f
                );
            }
        },
        DOWN_OUT() {
            @Override
            public Animation create() {
                return new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, 1f
                );
            }
        }
        ;

        public static SlideDirection[] all() {
            // Returns a new array on each call, in declaration order.
            return new SlideDirection[] {UP_IN, DOWN_IN, UP_OUT, DOWN_OUT};
        }

        /**
         * Applied by build only; an animation from create() called directly has no duration set
         * here.
         */
        private static final long durationMs = 300;

        public abstract Animation create();

        public static Animation build(SlideDirection direction) {
            Animation anim = direction.create();
            // Always 300 ms, whatever the direction, before DeviceCheck may alter it.
            anim.setDuration(durationMs);
            return DeviceCheck.instantAnimation(anim);
        }
    }
}
