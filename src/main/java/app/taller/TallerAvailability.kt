package app.taller

/**
 * Whether the taller panel's premium lock applies (the panel sets the global lock on apply while it
 * does); the same stored purchase state as TallerIapHelper.
 */
object TallerAvailability {
    @JvmStatic
    fun isEnabled(): Boolean = TallerIapHelper.isLocked()
}
