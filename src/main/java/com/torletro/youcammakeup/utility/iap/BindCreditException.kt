/*
 * A plain Exception with a message, as its own type to catch.
 */
package com.torletro.youcammakeup.utility.iap

class BindCreditException(message: String) : Exception(message)
