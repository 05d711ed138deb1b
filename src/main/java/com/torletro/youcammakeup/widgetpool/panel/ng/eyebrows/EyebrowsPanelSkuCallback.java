/*
 * Reacts to an item deletion by moving the pattern selection to position 1 and applying that
 * pattern, but only when the deleted item was applied.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.unit.sku.ItemActionUnit;
import com.torletro.youcammakeup.unit.sku.SkuPanel;

public class EyebrowsPanelSkuCallback extends ItemActionUnit {

    @NonNull
    private final EyebrowsPanel panel;

    public EyebrowsPanelSkuCallback(@NonNull EyebrowsPanel panel, SkuPanel skuPanel) {
        super(skuPanel);

        this.panel = panel;
    }

    @Override
    public void onItemDeleted(boolean isApplied, String guid) {
        if (isApplied) {
            // In the non-3D list, position 1 is the first pattern after the default row at
            // position 0.
            panel.patternAdapter.setSelectedPosition(1);
            panel.applyPatternHolderAsync(panel.patternAdapter.getCurrentItem().getPattern(), false);
        }
    }
}
