/*
 * Opens one makeup feature on the launcher fragment when a home card is clicked: a non-null
 * BeautyMode is passed to launchBeautyMode, and a null one opens the retouch picker instead.
 */
package com.torletro.youcammakeup.activity;

import android.view.View;

import com.pf.ymk.model.BeautyMode;

public final class HomeMakeupEssentialsClickListener implements View.OnClickListener {
    private final LauncherFragment2 fragment;
    /**
     * May be null; null selects the retouch picker path in onClick.
     */
    private final BeautyMode beautyMode;

    public HomeMakeupEssentialsClickListener(LauncherFragment2 fragment, BeautyMode beautyMode) {
        this.fragment = fragment;
        this.beautyMode = beautyMode;
    }

    @Override   // android.view.View$OnClickListener
    public void onClick(View view) {
        LauncherFragment2 fragment = this.fragment;
        if(fragment != null) {
            BeautyMode mode = this.beautyMode;
            if (mode != null) {
                fragment.launchBeautyMode(mode);
            } else {
                fragment.openHomeRetouchPicker();
            }
        }
    }
}
