/*
 * A plain Exception with a message, distinct so callers can catch it.
 */
package com.torletro.youcammakeup.utility.iap

class BindSubscriptionException(message: String) : Exception(message)
