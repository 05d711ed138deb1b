package com.pf.common.database;

import androidx.annotation.Nullable;

import com.pf.common.utility.DatabaseSharedPreferences;

/** A database-backed key-value store shared by the app (see DatabaseSharedPreferences). */
public final class KeyValueStore {
    private static final KeyValueStore INSTANCE = new KeyValueStore();

    private KeyValueStore() {
    }

    private static DatabaseSharedPreferences store() {
        return DatabaseSharedPreferences.getInstance("KeyValueStore");
    }

    public static KeyValueStore getInstance() {
        return INSTANCE;
    }

    public static KeyValueStore c() {
        return INSTANCE;
    }

    /** The text stored under the key, or null. */
    @Nullable
    public String getString(String key) {
        return store().getString(key, null);
    }

    public void putString(String key, @Nullable String value) {
        store().edit().putString(key, value).apply();
    }

    /** The flag stored under the key; false when none is. */
    public boolean f(String key) {
        return store().getBoolean(key, false);
    }

    public void a(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }
}
