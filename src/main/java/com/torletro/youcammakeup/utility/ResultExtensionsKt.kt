/*
 * True only for a DataResult.SuccessResult whose data is non-null.
 */
package com.torletro.youcammakeup.utility

val DataResult<*>.isSucceeded
  get() = this is DataResult.SuccessResult && data != null
