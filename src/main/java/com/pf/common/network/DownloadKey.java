/*
 * Defines keys for download tasks: one constant key that equals only itself, and StringKey, which
 * compares by its string so that two keys built from the same text find the same hash-map entry.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import static validation.Preconditions2.checkNotNull;

/**
 * Has no constants, so the enum only serves as a holder for the key types inside it.
 */
public enum DownloadKey {
    ;

    // Matches only itself; must not be stored in DownloadUnitHolder
    public static final DownloadTask.TaskKey nullKey = new DownloadTask.TaskKey() {
        public final Object identity = new Object();
        @Override
        public boolean equals(final Object another) {
            return another == this;
        }

        @Override
        public int hashCode() {
            // Hashes a private object that is never shared, which fits equality by reference
            // alone.
            return identity.hashCode();
        }
    };

    public static class StringKey extends DownloadTask.TaskKey {
        public final String key;

        public StringKey(@NonNull String key) {
            this.key = checkNotNull(key);
        }

        public static DownloadTask.TaskKey of(String key) {
            return new StringKey(key);
        }

        public String getKey() {
            return key;
        }

        @Override
        public boolean equals(final Object another) {
            // Only another StringKey can match, so a different TaskKey type holding the same text
            // stays distinct.
            return another instanceof StringKey && key.equals(((StringKey) another).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @NonNull
        @Override
        public String toString() {
            return "key=" + key;
        }
    }




}
