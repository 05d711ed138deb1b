/*
 * Lists six user kinds whose string value equals each constant's own name, kept by @Keep.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class AuthUserType(val value: String) {
    aReceipt("aReceipt"),
    aOrder("aOrder"),
    aRedeem("aRedeem"),
    eternal("eternal"),
    order("order"),
    guest("guest");
}
