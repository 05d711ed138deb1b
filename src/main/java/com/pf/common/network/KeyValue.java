/*
 * Immutable pair of a key and a value, both required at construction. Two subtypes are keyed by
 * DownloadTask.TaskKey: ProgressValue holds a Double fraction and FileValue holds the downloaded
 * File.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import java.io.File;
import validation.Preconditions2;

public class KeyValue<K, V> {
    public final K key;

    public final V value;

    /**
     * Both arguments go through Preconditions2.checkNotNull before they are stored.
     */
    public KeyValue(@NonNull K key, @NonNull V value) {
        this.key = Preconditions2.checkNotNull(key);
        this.value = Preconditions2.checkNotNull(value);
    }

    public final K getKey() {
        return key;
    }

    public final V getValue() {
        return value;
    }

    public static class ProgressValue extends KeyValue<DownloadTask.TaskKey, Double> {
        public ProgressValue(@NonNull DownloadTask.TaskKey key, @NonNull Double value) {
            super(key, value);
        }

        /**
         * Unboxes the stored Double into a primitive double.
         */
        public double getDoubleValue() {
            return getValue();
        }
    }

    public static class FileValue extends KeyValue<DownloadTask.TaskKey, File> {
        public FileValue(@NonNull DownloadTask.TaskKey key, @NonNull File value) {
            super(key, value);
        }

        /**
         * Returns the stored value under a file-specific name.
         */
        public File getFile() {
            return getValue();
        }
    }
}
