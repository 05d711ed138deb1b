/*
 * Pairs each mail type with a string; only emailSignIn's value differs from its constant name.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class MailType(val value: String) {
    emailSignIn("aEmailSignIn"),
    setContactEmail("setContactEmail"),
    deleteUser("deleteUser"),
    forgetPassword("forgetPassword");
}
