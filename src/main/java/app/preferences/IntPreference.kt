/*
 * A property delegate that reads and writes one Int under the fixed key name. The
 * SharedPreferences is opened lazily on first access, and a missing key reads as defaultValue.
 */
package app.preferences

import android.content.SharedPreferences
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class IntPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val name: String,
    private val defaultValue: Int
) : ReadWriteProperty<Any, Int> {

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) =
        putValue(thisRef, property, value)

    @WorkerThread
    override fun getValue(thisRef: Any, property: KProperty<*>) =
        preferences.value.getInt(name, defaultValue)

    /**
     * Writes through core-ktx edit, which applies asynchronously. thisRef and property are
     * ignored.
     */
    fun putValue(thisRef: Any, property: KProperty<*>, value: Int) = preferences.value.edit {
        putInt(name, value)
    }
}
