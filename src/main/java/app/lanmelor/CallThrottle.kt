package app.lanmelor

import android.os.SystemClock
import com.pf.common.utility.ViewThrottler2

/** Drops a call that comes sooner than the interval after the last call it let through. */
class CallThrottle(private val intervalMs: Long = ViewThrottler2.DEFAULT_THROTTLE_MS) {
    private var lastCallMs = 0L

    /** True when the call comes too soon and is to be dropped; otherwise the call is counted. */
    @Synchronized
    fun shouldSkip(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastCallMs != 0L && now - lastCallMs < intervalMs) {
            return true
        }
        lastCallMs = now
        return false
    }
}
