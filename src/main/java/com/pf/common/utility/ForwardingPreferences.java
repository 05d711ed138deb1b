/*
 * Wraps the SharedPreferences returned by delegate(). Every getter null-checks the key and reads
 * through. The put...IfChanged writers read the current value first and call apply() only when the
 * key is absent or the value differs. The plain put names, the increments and the encrypted-string
 * writers all end in these writers. edit() skips the comparison, since it hands out the delegate's
 * own editor. Bulk removal and clearing use a blocking commit() instead of apply().
 */
package com.pf.common.utility;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.collect.ForwardingObject;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import validation.Preconditions2;

/**
 * SharedPreferences that forwards to {@link #delegate()} and only writes values that changed.
 */
public abstract class ForwardingPreferences extends ForwardingObject implements SharedPreferences {

    /**
     * Returns the key unchanged so getters can wrap their argument inline; Preconditions2 rejects
     * a null key with the message shown.
     */
    public static String checkKey(String key) {
        return Preconditions2.checkNotNull(key, "key can't be null");
    }

    /**
     * Supplies the backing store; it is called again for every read, edit and listener call rather
     * than held in a field here.
     */
    public abstract SharedPreferences delegate();

    /**
     * Reads with the given default and stores one more: an absent key with default 5 stores 6. At
     * Integer.MAX_VALUE the ++ wraps to Integer.MIN_VALUE.
     */
    public final void incrementInt(String key, int default_value) {
        int count = getInt(key, default_value);
        putIntIfChanged(key, ++count);
    }

    public final void incrementLong(String key, long default_value) {
        long l = getLong(key, default_value);
        putLongIfChanged(key, ++l);
    }

    /**
     * An absent key is written even when value is false, so contains() then turns true; a present
     * key equal to value skips the apply.
     */
    public final void putBooleanIfChanged(@NonNull String key, boolean value) {

        checkKey(key);

        // Empty branch: an absent key falls through to the write below, and only the else-if can
        // return early; the other IfChanged writers share this shape.
        if (!contains(key)) {

        } else if (getBoolean(key, false) == value) {

            return;
        }

        edit().putBoolean(key, value).apply();
    }

    public final void putFloatIfChanged(@NonNull String key, float value) {

        checkKey(key);

        // Compared with ==, so a stored NaN never matches and is rewritten on each call, while
        // 0.0f and -0.0f count as equal and a sign change is not stored.
        if (!contains(key)) {

        } else if (getFloat(key, 0.0f) == value) {

            return;
        }

        edit().putFloat(key, value).apply();
    }

    public final void putIntIfChanged(@NonNull String key, int value) {

        checkKey(key);

        if (!contains(key)) {

        } else if (getInt(key, 0) == value) {
            return;
        }

        edit().putInt(key, value).apply();
    }

    public final void putLongIfChanged(@NonNull String key, long value) {

        checkKey(key);

        if (!contains(key)) {

        } else if (getLong(key, 0L) == value) {

            return;
        }

        edit().putLong(key, value).apply();
    }

    public final String getEncryptedString(@NonNull String key) {

        return getEncryptedStringWithKey(key, "SECRET_KEY_PLACEHOLDER");
    }

    public final void putEncryptedString(@NonNull String key, @Nullable String value) {

        putEncryptedStringWithKey(key, value, "SECRET_KEY_PLACEHOLDER");
    }

    /**
     * Null when the key is absent; otherwise the stored text goes through XorUtils.decrypt with
     * secretKey. A non-string value under the key makes getString throw ClassCastException.
     */
    public final String getEncryptedStringWithKey(@NonNull String key, @NonNull String secretKey) {

        String s = getString(key, null);

        if (s != null) {

            return XorUtils.decrypt(s, secretKey);
        }

        return null;
    }

    /**
     * A null value skips encryption and reaches putStringIfChanged as null, which Android's Editor
     * treats as removing the key. The change check compares encrypted text against what is stored.
     */
    public final void putEncryptedStringWithKey(@NonNull String key, @Nullable String value, @NonNull String secretKey) {

        String s = value;
        if (s != null) {

            s = XorUtils.encrypt(s, secretKey);
        }
        putStringIfChanged(key, s);
    }

    /**
     * Skips the write when both values are null or the strings are equal; s.equals(value) already
     * copes with a null new value.
     */
    public final void putStringIfChanged(@NonNull String key, @Nullable String value) {
        checkKey(key);

        if (!contains(key)) {
        } else {

            String s = getString(key, null);
            if (s == null && value == null) {
                return;
            }
            if (s != null && s.equals(value)) {
                return;
            }
        }

        edit().putString(key, value).apply();
    }

    /**
     * Set.equals ignores order, so replacing {b,a} with {a,b} writes nothing.
     */
    public final void putStringSetIfChanged(@NonNull String key, @Nullable Set<String> value) {

        checkKey(key);

        if (!contains(key)) {
        } else {

            Set<String> set = getStringSet(key, null);
            if (set == null && value == null) {
                return;
            }
            if (set != null && set.equals(value)) {
                return;
            }
        }

        edit().putStringSet(key, value).apply();
    }

    /** Callers write the plain put names; they hand on to the writes that skip unchanged values. */
    public void putBoolean(@NonNull String key, boolean value) {
        putBooleanIfChanged(key, value);
    }

    public void putFloat(@NonNull String key, float value) {
        putFloatIfChanged(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        putIntIfChanged(key, value);
    }

    public void putLong(@NonNull String key, long value) {
        putLongIfChanged(key, value);
    }

    public void putString(@NonNull String key, @Nullable String value) {
        putStringIfChanged(key, value);
    }

    public final void removeKey(String key) {

        edit().remove(key).apply();
    }

    /**
     * Queues every removal on one editor and commits once, blocking until the write finishes;
     * returns commit()'s success flag, and an empty iterable still commits.
     */
    @WorkerThread
    public final boolean removeKeys(Iterable<String> keys) {

        SharedPreferences.Editor editor = edit();

        for (String key : keys) editor.remove(key);

        boolean result = editor.commit();

        return result;
    }

    @Override // android.content.SharedPreferences
    public final boolean contains(String key) {

        return delegate().contains(key);
    }

    /* @see android.content.SharedPreferences#edit() */
    @Override
    public final Editor edit() {

        // Puts made through this editor skip the change check done by the IfChanged writers.
        return delegate().edit();
    }

    /* @see android.content.SharedPreferences#getAll() */
    @Override
    public final Map<String, ?> getAll() {

        return delegate().getAll();
    }

    /* @see android.content.SharedPreferences#getBoolean(String, boolean) */
    @Override
    public final boolean getBoolean(@NonNull String key, boolean defValue) {

        return delegate().getBoolean(checkKey(key), defValue);
    }

    /* @see android.content.SharedPreferences#getFloat(String, float) */
    @Override
    public final float getFloat(@NonNull String key, float defValue) {

        return delegate().getFloat(checkKey(key), defValue);
    }

    /* @see android.content.SharedPreferences#getInt(String, int) */
    @Override
    public final int getInt(@NonNull String key, int defValue) {

        return delegate().getInt(checkKey(key), defValue);
    }

    /* @see android.content.SharedPreferences#getLong(String, long) */
    @Override
    public final long getLong(@NonNull String key, long defValue) {

        return delegate().getLong(checkKey(key), defValue);
    }

    @Override
    public final String getString(@NonNull String key, @Nullable String defValue) {

        return delegate().getString(checkKey(key), defValue);
    }

    @Override
    @Nullable
    public final Set<String> getStringSet(@NonNull String key, @Nullable Set<String> defValues) {
        // A non-null result, whether stored or defValues, comes back as an unmodifiable view, so
        // callers cannot alter the set the delegate handed out.
        Set<String> set = delegate().getStringSet(checkKey(key), defValues);
        if (set != null) {
            return Collections.unmodifiableSet(set);
        }
        return null;
    }

    /* @see android.content.SharedPreferences#registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener) */
    @Override
    public final void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {

        delegate().registerOnSharedPreferenceChangeListener(listener);
    }

    // clears all entries with a blocking commit and returns whether it succeeded
    @WorkerThread
    public final boolean clearAll() {

        return edit().clear().commit();
    }

    /* @see android.content.SharedPreferences#unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener) */
    @Override
    public final void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        delegate().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public final void migrateKey(@NonNull String oldKey, @NonNull String newKey) {

        migrateKeyWithKey(oldKey, newKey, "SECRET_KEY_PLACEHOLDER");
    }

    /**
     * Runs only when oldKey exists and newKey does not, so repeat calls change nothing. The old
     * string is stored encrypted under newKey before oldKey is removed; if getString yields null,
     * only the removal happens. Both steps use apply().
     */
    public final void migrateKeyWithKey(@NonNull String oldKey, @NonNull String newKey, @NonNull String secretKey) {
        if (contains(oldKey) && !contains(newKey)) {
            String s = getString(oldKey, null);
            if (s != null) {
                putEncryptedStringWithKey(newKey, s, secretKey);
            }
            removeKey(oldKey);
        }
    }

    public static abstract class PreferencesImpl extends ForwardingPreferences {

    }


}
