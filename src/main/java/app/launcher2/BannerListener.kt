package app.launcher2

/**
 * Listener for banner changes.
 */
interface BannerListener {
    /**
     * Callback invoked with the next banner.
     * @param nextBannerId The ID of the next banner, or null.
     */
    fun onNextBanner(nextBannerId: String?)
}
