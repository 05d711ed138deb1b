package com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu;

import android.view.animation.Interpolator;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import eu.davidea.flexibleadapter.common.FlexibleItemAnimator;

/**
 * The makeup menu's item animator: FlexibleItemAnimator with the given interpolator, which also
 * tells one listener each time all running animations have finished (the menu waits for a group
 * to finish expanding before it picks the group's first sub item). A new cell fades in and a removed one fades out,
 * each telling the animator when it ends (FlexibleItemAnimator leaves both to its subclass), so a removed cell leaves
 * the menu.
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
    protected boolean preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f);
        return true;
    }

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder holder, int index) {
        ViewCompat.animate(holder.itemView).alpha(1f).setDuration(getAddDuration()).setInterpolator(mInterpolator)
                .setListener(new DefaultAddVpaListener(holder)).start();
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, int index) {
        ViewCompat.animate(holder.itemView).alpha(0f).setDuration(getRemoveDuration()).setInterpolator(mInterpolator)
                .setListener(new DefaultRemoveVpaListener(holder)).start();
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
