package com.pf.common.utility;

import android.app.Activity;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Looks up views of a screen. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The screen's views with the given ids, in that order; ids the screen lacks are left out. */
    @NonNull
    public static List<View> findViews(@NonNull Activity activity, @IdRes int... ids) {
        List<View> views = new ArrayList<>(ids.length);
        for (int id : ids) {
            View view = activity.findViewById(id);
            if (view != null) {
                views.add(view);
            }
        }
        return views;
    }
}
