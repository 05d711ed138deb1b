/*
 * Each setVisible call first cancels any running fade on each view, so the latest call decides the
 * end state.
 */
package com.pf.common.utility;

import android.view.View;

/**
 * Shows or hides a group of views together, fading them (alpha) unless told not to animate; a hidden
 * view ends INVISIBLE.
 */
public final class ViewFader {
    private static final long DURATION_MS = 200L;

    private final View[] views;
    private boolean animated = true;

    private ViewFader(View[] views) {
        this.views = views;
    }

    public static ViewFader of(View... views) {
        return new ViewFader(views);
    }

    public ViewFader setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public void setVisible(boolean visible) {
        for (final View view : views) {
            view.animate().cancel();
            if (!animated) {
                // A cancelled fade can leave alpha partway, so it is reset here.
                view.setAlpha(1f);
                view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            } else if (visible) {
                if (view.getVisibility() != View.VISIBLE) {
                    // Only a hidden view starts from transparent; one caught mid-fade-out fades
                    // back up from its current alpha.
                    view.setAlpha(0f);
                }
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(DURATION_MS);
            } else {
                view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(() -> {
                    view.setVisibility(View.INVISIBLE);
                    // Alpha returns to 1 once invisible, so a later unanimated show, or a plain
                    // setVisibility, shows the view opaque.
                    view.setAlpha(1f);
                });
            }
        }
    }
}
