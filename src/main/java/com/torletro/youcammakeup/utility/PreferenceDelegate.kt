/*
 * ReadWriteProperty delegate mapping a property onto one SharedPreferences key. The value's
 * runtime type picks the typed getter or putter, and only Long, String, Int, Boolean and Float are
 * accepted.
 */
package com.torletro.youcammakeup.utility

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(
    private val prefs: SharedPreferences,
    private val name: String,
    private val defaultValue: T
) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return readPreference(name, defaultValue)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        writePreference(name, value)
    }

    private fun readPreference(name: String, default: T): T {
        // The branch is chosen from defaultValue's runtime type, so a null default falls to else
        // and throws on every read.
        val res:Any? = when (default) {
            is Long -> prefs.getLong(name, default)
            is String -> prefs.getString(name, default)
            is Int -> prefs.getInt(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            is Float -> prefs.getFloat(name, default)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }
        // Unchecked cast, which is sound only because the getter matches the default's type.
        return res as T
    }

    private fun writePreference(name: String, value: T) {
        val editor = prefs.edit()
        // A null or unsupported value throws before apply. apply commits to memory at once and
        // writes to disk asynchronously.
        when (value) {
            is Long -> editor.putLong(name, value)
            is String -> editor.putString(name, value)
            is Int -> editor.putInt(name, value)
            is Boolean -> editor.putBoolean(name, value)
            is Float -> editor.putFloat(name, value)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }.apply()
    }
}
