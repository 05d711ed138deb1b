/*
 * A message-only Exception, distinct so callers can catch it separately.
 */
package com.torletro.youcammakeup.utility.iap

class IapQueryWithError(message: String) : Exception(message)
