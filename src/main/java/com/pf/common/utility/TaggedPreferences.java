package com.pf.common.utility;

import androidx.annotation.NonNull;

/** A preferences file named by a tag, with direct put methods (see Preferences). */
public class TaggedPreferences extends Preferences {

    public TaggedPreferences(@NonNull String tag) {
        super(tag);
    }

    public void putBoolean(String key, boolean value) {
        edit().putBoolean(key, value).apply();
    }
}
