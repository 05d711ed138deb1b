package com.torletro.youperfect.setting;

/**
 * The photo editor's stored photo quality (PreferenceHelper keeps it under PHOTO_QUALITY_YCP as
 * the constant's name). Only DEFAULT is told by its callers.
 */
public enum PhotoQuality {
    DEFAULT;

    /** The constant of the given name; any other text throws IllegalArgumentException. */
    public static PhotoQuality fromString(String name) {
        return valueOf(name);
    }
}
