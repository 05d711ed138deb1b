package com.pf.common.utility;

import androidx.annotation.NonNull;

/** The preferences of the content channels (see Preferences). */
public class ChannelPreferences extends Preferences {

    public ChannelPreferences(@NonNull DatabaseSharedPreferences preferences) {
        super(preferences);
    }
}
