package com.pf.common.utility;

import android.view.View;

/**
 * Fades a group of views in or out together: shown views become visible and clickable, hidden
 * ones end INVISIBLE (they keep their place in the layout).
 */
public final class VisibilityAnimator {
    private static final long DURATION_MS = 200;

    private final View[] views;

    private VisibilityAnimator(View[] views) {
        this.views = views;
    }

    public static VisibilityAnimator of(View[] views) {
        return new VisibilityAnimator(views);
    }

    public VisibilityAnimator setClickable(boolean clickable) {
        for (View view : views) {
            if (view != null) {
                view.setClickable(clickable);
            }
        }
        return this;
    }

    public void animateVisibility(boolean visible) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            if (visible) {
                view.setClickable(true);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(DURATION_MS).start();
            } else {
                view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction(() -> view.setVisibility(View.INVISIBLE)).start();
            }
        }
    }
}
