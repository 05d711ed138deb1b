package com.torletro.beautycircle;

/** The Beauty Circle preferences under the name the live camera writes them by. */
public final class CirclePreferences {
    private CirclePreferences() {
    }

    public static BeautyCirclePreferences getInstance() {
        return BeautyCirclePreferences.get();
    }
}
