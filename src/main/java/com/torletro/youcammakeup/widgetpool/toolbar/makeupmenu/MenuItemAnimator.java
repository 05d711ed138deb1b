package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.view.animation.Interpolator;

import androidx.annotation.Nullable;

import eu.davidea.flexibleadapter.common.FlexibleItemAnimator;

/**
 * The makeup menu's item animator: FlexibleItemAnimator with the given interpolator, which also
 * tells one listener each time all running animations have finished (the menu waits for a group
 * to finish expanding before it picks the group's first sub item).
 */
public class MenuItemAnimator extends FlexibleItemAnimator {
    @Nullable
    private Runnable animationsFinishedListener;
    private boolean waiting;

    public MenuItemAnimator(Interpolator interpolator) {
        setInterpolator(interpolator);
    }

    /** The listener runs after the animations that are running (or next start) have all finished; null removes it. */
    public void setOnAnimationsFinishedListener(@Nullable Runnable listener) {
        animationsFinishedListener = listener;
    }

    @Override
    public void onAnimationFinished(androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder) {
        super.onAnimationFinished(viewHolder);
        if (animationsFinishedListener != null && !waiting) {
            waiting = true;
            // isRunning(listener) calls back at once when nothing runs, else once everything has finished.
            isRunning(this::notifyAnimationsFinished);
        }
    }

    private void notifyAnimationsFinished() {
        waiting = false;
        final Runnable listener = animationsFinishedListener;
        if (listener != null) {
            listener.run();
        }
    }
}
