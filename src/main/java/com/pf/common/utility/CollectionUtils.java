/*
 * Null-tolerant helpers for collections, maps and arrays: emptiness tests treat null as empty, the
 * add helpers skip null input, and the nullTo methods swap null for an empty collection.
 */
package com.pf.common.utility;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import validation.Preconditions2;

public final class CollectionUtils {
    public static <E> boolean addNonNull(@NonNull Collection<? super E> c, @Nullable E e) {
        Preconditions2.checkNotNull(c, "c == null");
        // A null e gives false without touching c; otherwise the result is c.add's, so adding a
        // duplicate to a Set also gives false.
        return e != null && c.add(e);
    }

    public static <E> boolean addAllNonNull(@NonNull Collection<? super E> c, @Nullable Collection<? extends E> items) {
        Preconditions2.checkNotNull(c, "c == null");
        // A null items gives false; otherwise the result is true only when addAll changed c.
        return items != null && c.addAll(items);
    }

    public static boolean isCollectionEmpty(@Nullable Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** The same as isCollectionEmpty (null or no element); callers also name it so. */
    public static boolean isNullOrEmpty(@Nullable Collection<?> c) {
        return isCollectionEmpty(c);
    }

    public static boolean isMapEmpty(@Nullable Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static <T> boolean isArrayEmpty(@Nullable T[] a) {
        return a == null || a.length <= 0;
    }

    public static <E> List<E> nullToEmptyList(List<E> l) {
        // The empty list returned for null is immutable, so callers must not add to it; a non-null
        // list is returned as is.
        return l == null ? Collections.emptyList() : l;
    }

    public static <K, V> Map<K, V> nullToEmptyMap(Map<K, V> m) {
        return m == null ? Collections.emptyMap() : m;
    }
}
