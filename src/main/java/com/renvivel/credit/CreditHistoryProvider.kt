/*
 * Declares one source for the credit detail history, which may be null.
 */
package com.renvivel.credit

import com.renvivel.cloudconfig.CreditDetailHistoryModel

interface CreditHistoryProvider {
    fun getCreditDetailHistory(): CreditDetailHistoryModel?
}
