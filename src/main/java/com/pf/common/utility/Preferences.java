package com.pf.common.utility;

import androidx.annotation.NonNull;

/**
 * The app's preferences file of a name, or a database-backed store, with the helpers of
 * ForwardingPreferences (put-if-changed, clearAll ...); the store is ModelPathDecoders'.
 */
public class Preferences extends ModelPathDecoders {

    public Preferences(@NonNull String name) {
        super(name);
    }

    public Preferences(@NonNull DatabaseSharedPreferences preferences) {
        super(preferences);
    }
}
