/*
 * Formats an amount as money in the device's default locale, using the given ISO 4217 currency.
 */
package com.renvivel.utils

import java.text.NumberFormat
import java.util.Currency

object CurrencyFormatter {

    fun formatCurrency(amount: Double, currencyCode: String): String {
        val format = NumberFormat.getCurrencyInstance()
        // An unknown currency code makes Currency.getInstance throw IllegalArgumentException.
        format.currency = Currency.getInstance(currencyCode)
        return format.format(amount)
    }
}
