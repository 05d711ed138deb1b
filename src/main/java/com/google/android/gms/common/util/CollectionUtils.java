package com.google.android.gms.common.util;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;

import com.google.android.gms.common.annotation.KeepForSdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Simplified construction of collections.
 */
@KeepForSdk
public final class CollectionUtils {
  private CollectionUtils() {}

  /**
   * Sizes up to the threshold get a compact ArraySet, larger ones a HashSet. With z false the
   * threshold is 256 and load factor 1.0: createSet(3, false) gives ArraySet(3), createSet(300,
   * false) gives HashSet(300, 1.0f).
   */
  private static <T> Set<T> createSet(int i, boolean z) {
    int i2 = 256;
    float f = 1.0f;
    if (z) {
      f = 0.75f;
      i2 = 128;
    }
    return i <= i2 ? new ArraySet(i) : new HashSet(i, f);
  }

  /**
   * Duplicate arguments collapse, so the set may hold fewer than three elements.
   */
  @Deprecated
  @KeepForSdk
  public static <T> Set<T> setOf(T t, T t2, T t3) {
    Set createSet = createSet(3, false);
    createSet.add(t);
    createSet.add(t2);
    createSet.add(t3);
    return Collections.unmodifiableSet(createSet);
  }

  /**
   * Null array throws; every returned set is unmodifiable, including the empty and singleton
   * cases.
   */
  @Deprecated
  @KeepForSdk
  public static <T> Set<T> setOf(T... tArr) {
    switch (tArr.length) {
      case 0:
        return Collections.emptySet();
      case 1:
        return Collections.singleton(tArr[0]);
      case 2:
        T t = tArr[0];
        T t2 = tArr[1];
        Set createSet = createSet(2, false);
        createSet.add(t);
        createSet.add(t2);
        return Collections.unmodifiableSet(createSet);
      case 3:
        return setOf(tArr[0], tArr[1], tArr[2]);
      case 4:
        T t3 = tArr[0];
        T t4 = tArr[1];
        T t5 = tArr[2];
        T t6 = tArr[3];
        Set createSet2 = createSet(4, false);
        createSet2.add(t3);
        createSet2.add(t4);
        createSet2.add(t5);
        createSet2.add(t6);
        return Collections.unmodifiableSet(createSet2);
      default:
        Set createSet3 = createSet(tArr.length, false);
        Collections.addAll(createSet3, tArr);
        return Collections.unmodifiableSet(createSet3);
    }
  }

  /**
   * z is ignored here; the threshold is always 256.
   */
  private static <K, V> Map<K, V> createMap(int i, boolean z) {
    return i <= 256 ? new ArrayMap(i) : new HashMap(i, 1.0f);
  }

  /**
   * A repeated key keeps the value put last.
   */
  @KeepForSdk
  public static <K, V> Map<K, V> mapOf(K k, V v, K k2, V v2, K k3, V v3) {
    Map createMap = createMap(3, false);
    createMap.put(k, v);
    createMap.put(k2, v2);
    createMap.put(k3, v3);
    return Collections.unmodifiableMap(createMap);
  }

  /**
   * Arrays of different lengths throw; for duplicate keys the later index wins.
   */
  @KeepForSdk
  public static <K, V> Map<K, V> mapOfKeyValueArrays(K[] kArr, V[] vArr) {
    if (kArr.length != vArr.length) {
      int length = kArr.length;
      int length2 = vArr.length;
      throw new IllegalArgumentException(new StringBuilder(66).append("Key and values array lengths not equal: ").append(length).append(" != ").append(length2).toString());
    }
    switch (kArr.length) {
      case 0:
        return Collections.emptyMap();
      case 1:
        return Collections.singletonMap(kArr[0], vArr[0]);
      default:
        Map createMap = createMap(kArr.length, false);
        for (int i = 0; i < kArr.length; i++) {
          createMap.put(kArr[i], vArr[i]);
        }
        return Collections.unmodifiableMap(createMap);
    }
  }
}
