package com.pf.common.utility;

import android.view.View;

import androidx.annotation.IdRes;

/** View lookups. */
public final class ViewHelper {
    private ViewHelper() {
    }

    /** The view with the id under the root; throws when there is none, since callers use it at once. */
    public static <T extends View> T find(View root, @IdRes int id) {
        T view = root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + id + " under " + root);
        }
        return view;
    }
}
