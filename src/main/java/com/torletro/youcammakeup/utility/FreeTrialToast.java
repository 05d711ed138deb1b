package com.torletro.youcammakeup.utility;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The free-trial notice shown over a panel, as {@link FreeTrialToastHelper} builds it.
 */
public final class FreeTrialToast {

    private FreeTrialToast() {
    }

    /** Adds the notice to the fragment's view; null when the fragment is gone. */
    @Nullable
    public static ViewGroup attach(@Nullable Fragment fragment, View parentView) {
        return FreeTrialToastHelper.addFakeToastToFragment(fragment, parentView);
    }

    /** The notice's text for the free tries left. */
    public static String formatRemaining(int remainingTimes) {
        return FreeTrialToastHelper.getTryoutToastText(remainingTimes);
    }
}
