package com.torletro.beautycircle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.NamedPreferences;

/** The Beauty Circle preferences file ("BeautyCircle"), shared by the camera and the Beauty Circle screens. */
public final class BeautyCirclePreferences extends NamedPreferences {
    private static final String NAME = "BeautyCircle";

    private static final class Holder {
        static final BeautyCirclePreferences INSTANCE = new BeautyCirclePreferences();
    }

    private BeautyCirclePreferences() {
        super(NAME);
    }

    public static BeautyCirclePreferences get() {
        return Holder.INSTANCE;
    }

    public void putString(@NonNull String key, @Nullable String value) {
        edit().putString(key, value).apply();
    }
}
