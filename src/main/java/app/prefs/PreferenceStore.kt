/*
 * Gives subclasses typed get and put access to one SharedPreferences instance, choosing the
 * accessor from the runtime type of the default or the value.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences

abstract class PreferenceStore {

    abstract val preferences: SharedPreferences

    fun <T> getPreference(key: String, defaultValue: T): T {
        // Supported types are Long, Int, Boolean, Float and String; any other type, including a
        // null default, throws IllegalStateException.
        val value = when (defaultValue) {
            is Long -> preferences.getLong(key, defaultValue)
            is Int -> preferences.getInt(key, defaultValue)
            is Boolean -> preferences.getBoolean(key, defaultValue)
            is Float -> preferences.getFloat(key, defaultValue)
            is String -> preferences.getString(key, defaultValue)
            else -> throw IllegalStateException("SharedPreferences can't get this type")
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @SuppressLint("CommitPrefEdits")
    fun <T> putPreference(key: String, value: T) {
        // Each branch opens its own editor, and the shared apply() persists that single key
        // asynchronously; unsupported types throw before anything is written.
        when (value) {
            is Long -> preferences.edit().putLong(key, value)
            is Int -> preferences.edit().putInt(key, value)
            is Boolean -> preferences.edit().putBoolean(key, value)
            is Float -> preferences.edit().putFloat(key, value)
            is String -> preferences.edit().putString(key, value)
            else -> throw IllegalStateException("SharedPreferences can't put this type")
        }.apply()
    }
}
