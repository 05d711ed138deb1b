/*
 * Reads and writes a private SharedPreferences file holding a has-custom flag, an optional
 * thumbnail path, the last mode string and one level per item subtype. saveCustom writes the flag,
 * the thumbnail and the levels in a single editor and commits them with apply(). getSavedLevel
 * parses a level back from its stored string.
 */
package app.dradezo

import android.content.Context
import android.content.SharedPreferences
import com.torletro.youcammakeup.Globals
import com.pf.ymk.model.ItemSubType

/**
 * Saved custom valsavel levels, kept per item subtype in private preferences.
 */
object ValsavelCustomPrefs {
    fun getPrefs(): SharedPreferences = Globals.getAppContext()
        .getSharedPreferences("valsavel_custom_prefs", Context.MODE_PRIVATE)

    fun hasCustom(): Boolean = getPrefs().getBoolean("has_custom", false)

    /**
     * Levels are stored as strings keyed by the subtype's enum name, so renaming an enum constant
     * leaves its old value unreachable. A missing key yields "-1", which parses to -1.
     */
    fun getSavedLevel(subType: ItemSubType): Int =
        getPrefs().getString(subType.name, "-1")?.toInt() ?: -1

    // Saves only when at least one setting is above zero.
    fun saveCustom(settings: Map<ItemSubType, Int>, thumbnailPath: String?) {
        // An empty map also returns here, since none on no values is true. {A: 0, B: 3} is saved,
        // while {A: 0} is not.
        if (settings.values.none { it > 0 }) return
        val editor = getPrefs().edit()
        editor.putBoolean("has_custom", true)
        // A null or empty path leaves any earlier stored thumbnail path in place.
        if (!thumbnailPath.isNullOrEmpty()) editor.putString("custom_thumbnail_path", thumbnailPath)
        settings.forEach { (k, v) -> editor.putString(k.name, v.toString()) }
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    fun getCustomThumbnailPath(): String? =
        getPrefs().getString("custom_thumbnail_path", null)

    fun getLastMode(): String = getPrefs().getString("last_mode", "") ?: ""

    fun setLastMode(mode: String) =
        getPrefs().edit().putString("last_mode", mode).apply()
}
