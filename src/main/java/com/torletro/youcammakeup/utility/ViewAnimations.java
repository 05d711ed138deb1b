/*
 * Flashes a view: fades it in, keeps it shown, then fades it out and hides it. flashViewWithDelay
 * starts a 100 ms fade-in after a 500 ms offset. When that ends, its listener starts a 500 ms
 * fade-out that waits for the given delay and sets the view INVISIBLE at the end. flashView uses a
 * 2000 ms delay.
 */
package com.torletro.youcammakeup.utility;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class ViewAnimations {
    public static void flashView(final View view) {
        if (view == null) {
            return;
        }

        flashViewWithDelay(view, 2000);
    }

    public static void flashViewWithDelay(final View view, final long delay) {
        if (view == null) {
            return;
        }

        // Stops any animation still on the view before the new flash starts.
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Started from the fade-in's end. Example: with a 2000 ms delay, the fade-in ends
                // at 600 ms and the fade-out runs from 2600 to 3100 ms.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
                alphaAnimation.setStartOffset(delay);
                alphaAnimation.setDuration(500);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // INVISIBLE hides the view but keeps its layout space.
                        view.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // AnimationSet(false) lets each child keep its own interpolator.
                AnimationSet set = new AnimationSet(false);
                set.addAnimation(alphaAnimation);
                view.startAnimation(set);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        AnimationSet set = new AnimationSet(false);
        set.addAnimation(alphaAnimation);
        view.startAnimation(set);
    }

}
