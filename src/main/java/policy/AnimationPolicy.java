package policy;

import android.animation.ValueAnimator;

/** Whether the panels play their animations: not when the system's animator scale is off. */
public final class AnimationPolicy {

    private AnimationPolicy() {
    }

    public static boolean isDisabled() {
        return !ValueAnimator.areAnimatorsEnabled();
    }
}
