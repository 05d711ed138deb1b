package com.torletro.youcammakeup.activity

/**
 * Timing check that decides whether the delayed fallback can now be shown.
 */
object FallbackDelayChecker {
    /**
     * Returns true if the fallback display delay has elapsed.
     */
    fun isFallbackDelayElapsed(currentTimeMs: Long, fallbackRequestedAtMs: Long, fallbackDisplayDelayMs: Long): Boolean {
        // The check is inclusive, so a zero delay passes at once. Example: requested at 1000 with
        // a delay of 500, the check is true from 1500 on.
        return currentTimeMs - fallbackRequestedAtMs >= fallbackDisplayDelayMs
    }
}
