package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

/**
 * The part of the hair an ombre hair-dye colour covers, as the templates write it in their
 * coloring_section attribute.
 */
public enum ColoringSection {
    TOP("top"),
    BOTTOM("bottom");

    private final String value;

    ColoringSection(String value) {
        this.value = value;
    }

    /** The value in the template. */
    public String getValue() {
        return value;
    }

    public String getKey() {
        return value;
    }
}
