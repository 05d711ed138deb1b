// SkuPanel's seek bar controller (setSeekBarUnits / updateSeekBar).
package com.torletro.youcammakeup.unit.sku;

import android.view.View;

import androidx.annotation.Nullable;

import com.pf.ymk.model.ItemSubType;
import com.torletro.youcammakeup.unit.SeekBarUnit;

/** The SKU panel's primary and secondary intensity bars: shown together at the selected SKU's intensities, or hidden together. */
final class SeekBarController {
    private final SeekBarUnit primary;
    private final SeekBarUnit secondary;

    SeekBarController(SeekBarUnit primary, SeekBarUnit secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /** Shows both bars at the given intensities; the panel's sub type changes nothing here. */
    void show(@Nullable ItemSubType subType, int primaryIntensity, int secondaryIntensity) {
        primary.setProgress(primaryIntensity);
        secondary.setProgress(secondaryIntensity);
        setVisible(true);
    }

    void setVisible(boolean visible) {
        final int visibility = visible ? View.VISIBLE : View.GONE;
        primary.setVisibility(visibility);
        secondary.setVisibility(visibility);
    }
}
