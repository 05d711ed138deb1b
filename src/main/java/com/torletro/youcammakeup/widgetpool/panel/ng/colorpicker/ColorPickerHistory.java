package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

/**
 * The colour picker's record of the palette items whose colours were picked by hand, under the
 * name the panels use. The record is {@link ColorSelectionCache}: getInstance() hands it out, so
 * addItem/removeItem are its members.
 */
public final class ColorPickerHistory {
    private ColorPickerHistory() {
    }

    public static ColorSelectionCache getInstance() {
        return ColorSelectionCache.getInstance();
    }
}
