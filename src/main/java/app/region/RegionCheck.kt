package app.region

/**
 * Region rules that depend on the user's country.
 */
object RegionCheck {
    /**
     * True for mainland China ("CN"); Hong Kong and Macau have codes of their own.
     */
    @JvmStatic
    fun isMainland(countryCode: String?): Boolean = "CN".equals(countryCode, ignoreCase = true)
}
