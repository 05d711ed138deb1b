package com.pf.common.utility;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/** The app's preferences file of a name, or preferences handed in (see Preferences). */
public class NamedPreferences extends Preferences {

    public NamedPreferences(@NonNull String name) {
        super(name);
    }

    public NamedPreferences(@NonNull SharedPreferences delegate) {
        super(delegate);
    }
}
