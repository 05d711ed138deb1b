package com.torletro.clgpuimage;

/**
 * A quarter-turn of the image that a filter draws, in clockwise degrees.
 */
public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int asInt() {
        return ordinal() * 90;
    }

    /**
     * Any multiple of 90, negative or past 360, maps to its turn; other angles are refused.
     */
    public static Rotation fromInt(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        if (normalized % 90 != 0) {
            throw new IllegalArgumentException(degrees + " is not a multiple of 90 degrees");
        }
        return values()[normalized / 90];
    }
}
