package com.torletro.youcammakeup.unit;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * The controller of the editor's preset actions row; EditViewActivity creates it on the
 * R.id.presetActionsContainer view. No other member is called on it.
 */
public class PresetActionsController {

    @Nullable
    public final View container;

    public PresetActionsController(@Nullable View container) {
        this.container = container;
    }
}
