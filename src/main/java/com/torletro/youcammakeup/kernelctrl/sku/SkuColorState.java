package com.torletro.youcammakeup.kernelctrl.sku;

/**
 * Whether a makeup layer's colours may be changed with the colour picker: FIXED when its SKU fixes
 * them (FaceContourPanel then turns the picker's apply off), EDITABLE otherwise.
 */
public enum SkuColorState {
    EDITABLE,
    FIXED
}
