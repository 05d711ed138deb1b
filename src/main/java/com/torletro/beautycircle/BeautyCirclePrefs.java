package com.torletro.beautycircle;

import android.content.SharedPreferences;

/** The Beauty Circle preferences under the name the network cache reads them by. */
public final class BeautyCirclePrefs {
    private BeautyCirclePrefs() {
    }

    public static SharedPreferences getPreferences() {
        return BeautyCirclePreferences.get();
    }
}
