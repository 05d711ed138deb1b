package com.google.android.gms.common.util;

import com.google.android.gms.common.annotation.KeepForSdk;

/**
 * Represents a predicate (boolean-valued function) of one argument.
 * This is a functional interface whose functional method is {@link Predicate#apply(Object)}.
 *
 * @param <T> the type of the input to the predicate
 */
@KeepForSdk
public interface Predicate<T> {
  /**
   * Single abstract method, so a lambda can implement it.
   */
  @KeepForSdk
  boolean apply(T t);
}
