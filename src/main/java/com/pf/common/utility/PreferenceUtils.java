/*
 * Copies the SharedPreferences entries whose keys pass a predicate into another preferences file.
 * KEY_EXTRACTOR lets the key predicate filter whole entries. PreferenceWriter puts each surviving
 * entry into the target's editor by its value type, and a single commit saves them.
 */
package com.pf.common.utility;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;

import java.util.Map;
import java.util.Set;

public class PreferenceUtils extends ModelPathDecoders {
    public static final Function<Map.Entry<String, ?>, String> KEY_EXTRACTOR = new Function<Map.Entry<String, ?>, String>() {
        @Override
        public String apply(Map.Entry<String, ?> entry) {
            return entry.getKey();
        }
    };

    /**
     * commit writes synchronously rather than through apply, hence the worker-thread annotation
     * and the suppressed lint check.
     */
    @SuppressLint("ApplySharedPref")
    @WorkerThread
    public static void copyMatchingPreferences(SharedPreferences source, SharedPreferences target, Predicate<String> match) {
        SharedPreferences.Editor editor = target.edit();

        // FluentIterable is lazy, so toSet() is what drives the writer over every match; commit
        // runs only when at least one key matched.
        if (!FluentIterable.from(source.getAll().entrySet()).filter(Predicates.compose(match, KEY_EXTRACTOR)).transform(new PreferenceWriter(editor)).toSet().isEmpty()) {
            editor.commit();
        }
    }

    public static final class PreferenceWriter implements Function<Map.Entry<String, ?>, Map.Entry<String, ?>> {
        public final SharedPreferences.Editor editor;

        public PreferenceWriter(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public static void writeValue(SharedPreferences.Editor editor, String key, Object value) {
            // A value of any type not listed, or null, is skipped without error; a Set is assumed
            // to hold Strings.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                editor.putStringSet(key, (Set) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            }
        }

        @Override
        public Map.Entry<String, ?> apply(Map.Entry<String, ?> entry) {
            writeValue(editor, entry.getKey(), entry.getValue());
            return entry;
        }
    }

    protected PreferenceUtils() {
        // The cast fixes the null argument's static type as String when choosing
        // ModelPathDecoders' constructor.
        super((String) null);
    }
}
