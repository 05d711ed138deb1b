/*
 * Animator listener for the end of the panel slide-in. It reaches the fragment through the
 * SlideInAction and its LayoutChangeListener, and calls onPanelReady only while that listener's
 * guard condition is active.
 */
package live.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimationEndListener extends AnimatorListenerAdapter {
    public final SlideInAction slideAction;

    public AnimationEndListener(SlideInAction action) {
        this.slideAction = action;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (this.slideAction.layoutListener.hangUpHandle.isActive()) {
            this.slideAction.layoutListener.fragment.onPanelReady();
        }

    }
}
