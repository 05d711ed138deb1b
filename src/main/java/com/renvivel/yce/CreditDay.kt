/*
 * Lists five period constants, today through year, carrying no string value; @Keep preserves their
 * names.
 */
package com.renvivel.yce

import androidx.annotation.Keep

@Keep
enum class CreditDay {
    today,
    yesterday,
    last7Days,

    month,

    year;
}
