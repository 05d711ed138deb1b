/*
 * Same constant names as TargetType, but each carries its own name as its value.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class PurchaseType(val value: String) {
    subs("subs"),
    inapp("inapp");
}
