/*
 * Holds an optional account type and account id, both null by default.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep
import com.renvivel.yce.UserAccType

@Keep
data class AccountInfo(val accType: UserAccType? = null, val accId: String? = null)
