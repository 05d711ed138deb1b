/*
 * Adapts a View.OnClickListener to Runnable, so that run() calls onClick with a null view, or does
 * nothing when it was built with a null listener.
 */
package com.torletro.youcammakeup.regrouping;

import android.view.View;

public final class HomeOpenRetouchRunnable implements Runnable {
    private final View.OnClickListener listener;

    public HomeOpenRetouchRunnable(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        View.OnClickListener onClickListener = this.listener;
        if (onClickListener != null) {
            onClickListener.onClick(null);
        }
    }
}
