package com.pf.common.utility;

import android.view.View;

/**
 * Shows or hides a group of views at once: views given as they are, or looked up by id under a
 * root view (ids that find no view are skipped). The grouping is ViewGroupHelper's.
 */
public final class ViewGroupSwitch {
    private final ViewGroupHelper views;

    private ViewGroupSwitch(ViewGroupHelper views) {
        this.views = views;
    }

    public static ViewGroupSwitch of(View... views) {
        return new ViewGroupSwitch(ViewGroupHelper.of(views));
    }

    public static ViewGroupSwitch of(View root, int... ids) {
        Object[] elements = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            elements[i] = ids[i];
        }
        return new ViewGroupSwitch(ViewGroupHelper.fromView(root, elements));
    }

    /** Sets View.VISIBLE, INVISIBLE or GONE on every view of the group. */
    public ViewGroupSwitch setVisibility(int visibility) {
        views.setVisibility(visibility);
        return this;
    }
}
