package com.pf.common.utility;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/** The preferences of the content channels (see Preferences). */
public class ChannelPreferences extends Preferences {

    public ChannelPreferences(@NonNull SharedPreferences delegate) {
        super(delegate);
    }
}
