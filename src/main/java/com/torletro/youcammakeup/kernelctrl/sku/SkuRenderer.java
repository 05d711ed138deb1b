package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Turns an applied SKU (its guid and level) into the key of the collage template drawn for it
 * (SaveMyLookCollageShareDialog picks that template among the SKU's templates). PanelKernel is the
 * one renderer.
 */
public interface SkuRenderer {
    /** The template key for the SKU at the level, or "" when none is kept for it. */
    String render(String skuGuid, int skuLevel);
}
