package com.torletro.youcammakeup.unit;

import androidx.annotation.NonNull;

/**
 * Colour families of the SKU series list: an item shows its family's colour, and a session state
 * keeps the family of the palette applied. Families are compared by identity.
 */
public final class ColorDistanceUnit {
    private ColorDistanceUnit() {
    }

    /** A colour family: its name and the colour ("#RRGGBB") that stands for it. */
    public static final class ColorGroup {
        private final String name;
        private final String hexColor;

        public ColorGroup(@NonNull String name, @NonNull String hexColor) {
            this.name = name;
            this.hexColor = hexColor;
        }

        public String getName() {
            return name;
        }

        public String getHexColor() {
            return hexColor;
        }

        @Override
        public String toString() {
            return name + "(" + hexColor + ")";
        }
    }
}
