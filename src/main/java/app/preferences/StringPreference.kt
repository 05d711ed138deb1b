/*
 * A nullable String property delegate over a lazily opened SharedPreferences with a fixed key.
 * Reads fall back to defaultValue whenever nothing is stored.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class StringPreference(private val preferences: Lazy<SharedPreferences>, private val name: String, private val defaultValue: String) : ReadWriteProperty<Any, String?> {
    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>) =
        preferences.value.getString(name, defaultValue) ?: defaultValue

    /**
     * Writing null removes the key, so the next read returns defaultValue rather than null.
     */
    override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
        preferences.value.edit {
            putString(name, value)
        }
    }
}
