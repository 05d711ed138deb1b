package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import app.context.PfCommon;

/**
 * A preferences file with the helpers of ForwardingPreferences (put-if-changed, clearAll ...):
 * the app's private shared preferences of the given name, or preferences handed in.
 */
public class Preferences extends ForwardingPreferences {
    private final SharedPreferences delegate;

    public Preferences(@NonNull String name) {
        this(PfCommon.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public Preferences(@NonNull SharedPreferences delegate) {
        this.delegate = delegate;
    }

    @Override
    public SharedPreferences delegate() {
        return delegate;
    }
}
