/*
 * A message-only Exception whose type lets callers single out this case.
 */
package com.torletro.youcammakeup.utility.iap

class IapPurchaseException(message: String) : Exception(message)
