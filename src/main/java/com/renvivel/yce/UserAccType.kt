/*
 * Four account kinds whose string values equal their constant names, kept by @Keep.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class UserAccType(val value: String) {
    fGoogle("fGoogle"),
    fFacebook("fFacebook"),
    fApple("fApple"),
    email("email");
}
