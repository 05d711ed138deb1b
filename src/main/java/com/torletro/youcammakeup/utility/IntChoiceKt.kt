package com.torletro.youcammakeup.utility

import android.view.View
import kotlin.jvm.JvmOverloads

/**
 * Returns [t] when the receiver is true, else [f].
 */
@JvmOverloads
inline fun Boolean.select(t: Int = View.VISIBLE, f: Int = View.INVISIBLE): Int {
    // With the defaults, true gives VISIBLE and false gives INVISIBLE, not GONE.
    return if (this) t else f
}
