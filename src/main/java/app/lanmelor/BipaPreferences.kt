/*
 * Lazy singleton: the Holder object initialises on the first access of prefs, creating the
 * "PREF_KEY_BIPA" store once.
 */
package app.lanmelor

import com.pf.common.utility.ModelPathDecoders as Preferences

class BipaPreferences private constructor(tagName: String) : Preferences(tagName) {
    private object Holder {
        val prefs = BipaPreferences("PREF_KEY_BIPA")
    }

    companion object {
        @JvmStatic
        val prefs: Preferences
            get() = Holder.prefs
    }
}
