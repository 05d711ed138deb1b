/*
 * Pairs each account type with a fixed string; @Keep keeps constants from shrinker renaming.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class AccType(val value: String) {
    email("aEmail"),
    google("aFGoogle"),
    bcEmail("aBcEmail");
}
