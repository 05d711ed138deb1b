/*
 * Names four account states; @Keep keeps the enum through code shrinking.
 */
package com.renvivel.yce.model

import androidx.annotation.Keep

@Keep
enum class AccountType { YceAccount, VerifiedBcAccount, UnverifiedBcAccount, NoAccount }
