package com.torletro.youcammakeup.utility;

import android.animation.TimeInterpolator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list's item animator: an item that changes (such as a pack that gets selected) turns a full
 * circle with the given interpolator, on top of the default animations. Work can wait for the
 * running animations with {@link #addAnimationListener}.
 */
public class RotatingItemAnimator extends DefaultItemAnimator {

    private static final float FULL_TURN = 360f;

    private final TimeInterpolator interpolator;

    public RotatingItemAnimator(@NonNull TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        boolean pending = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        newHolder.itemView.setRotation(0f);
        newHolder.itemView.animate()
                .rotation(FULL_TURN)
                .setDuration(getChangeDuration())
                .setInterpolator(interpolator)
                .withEndAction(() -> newHolder.itemView.setRotation(0f))
                .start();
        return pending;
    }

    /** Runs the listener once the running animations end, or at once when none runs. */
    public void addAnimationListener(@NonNull RecyclerView.ItemAnimator.ItemAnimatorFinishedListener listener) {
        isRunning(listener);
    }
}
