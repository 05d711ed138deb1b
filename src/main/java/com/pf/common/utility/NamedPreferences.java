package com.pf.common.utility;

import androidx.annotation.NonNull;

/** The app's preferences file of a name, or a database-backed store (see Preferences). */
public class NamedPreferences extends Preferences {

    public NamedPreferences(@NonNull String name) {
        super(name);
    }

    public NamedPreferences(@NonNull DatabaseSharedPreferences preferences) {
        super(preferences);
    }
}
