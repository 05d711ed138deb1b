package com.pf.common.utility;

import androidx.annotation.NonNull;

/** The ETags of cached server responses, by request key (see Preferences). */
public class ETagPreferences extends Preferences {

    public ETagPreferences(@NonNull DatabaseSharedPreferences preferences) {
        super(preferences);
    }
}
