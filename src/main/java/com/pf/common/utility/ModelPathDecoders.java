/*
 * Exposes one SharedPreferences through ForwardingPreferences, whose delegate() returns it; the
 * constructors only choose where it comes from.
 */
package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

import app.context.PfCommon;

public class ModelPathDecoders extends ForwardingPreferences {
    public final SharedPreferences preferences;

    @Deprecated
    public ModelPathDecoders(Context context, String name) {
        this(name);
    }

    /**
     * A name alone means app preferences with flags 0; the deprecated two-argument form ignores
     * its context and ends up here.
     */
    public ModelPathDecoders(String name) {
        preferences = AsyncSharedPreferences.getAppPreferences(name, 0);
    }

    /**
     * Flags route through the PfCommon context to AsyncSharedPreferences.getPreferences.
     */
    public ModelPathDecoders(String name, int flags) {
        this(PfCommon.getContext(), name, flags);
    }

    public ModelPathDecoders(Context context, String name, int flags) {
        preferences = AsyncSharedPreferences.getPreferences(context, name, flags);
    }

    public ModelPathDecoders(DatabaseSharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final SharedPreferences delegate() {
        return preferences;
    }
}
