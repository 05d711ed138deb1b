/*
 * Registers and removes listeners that are handed the trim-memory level as an Int.
 */
package app.lifecycle

import androidx.core.util.Consumer

interface TrimMemoryListenerHost {

    fun addOnTrimMemoryListener(listener: Consumer<Int>)

    fun removeOnTrimMemoryListener(listener: Consumer<Int>)
}
