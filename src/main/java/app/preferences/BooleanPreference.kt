/*
 * A property delegate that reads and writes one boolean under the fixed key name. The
 * SharedPreferences is opened lazily on first get or set, and reads return defaultValue when the
 * key is absent.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class BooleanPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: Boolean
) : ReadWriteProperty<Any, Boolean> {

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
        putValue(thisRef, property, value)

    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>) =
        preferences.value.getBoolean(name, defaultValue)

    /**
     * Writes through core-ktx edit, which applies asynchronously. thisRef and property are unused.
     */
    fun putValue(thisRef: Any, property: KProperty<*>, value: Boolean) = preferences.value.edit {
        putBoolean(name, value)
    }
}
