package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.unit.sku.SkuItems;

import java.util.List;

/**
 * Writes the eye shadow panel's current selection into its edit state: the palette name and
 * colours of the SKU items, or the colours being edited.
 */
final class StateSyncUnit {

    private final EyeShadowPanel panel;

    StateSyncUnit(EyeShadowPanel panel) {
        this.panel = panel;
    }

    /** The SKU items' palette and its colours go into the edit state. */
    void syncFrom(SkuItems skuItems) {
        SkuItems.SkuColorItem palette = skuItems.getSelectedPalette();
        panel.savePaletteName(palette);
        panel.saveColors(palette.getColors());
    }

    void syncColors(List<YMKPrimitiveData.MakeupColor> colors) {
        panel.saveColors(colors);
    }
}
