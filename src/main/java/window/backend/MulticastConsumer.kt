package window.backend

import android.content.Context
import androidx.annotation.GuardedBy
import androidx.core.util.Consumer
import androidx.window.layout.WindowLayoutInfo
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import androidx.window.extensions.layout.WindowLayoutInfo as ExtensionWindowLayoutInfo

/**
 * Receives window layout changes for one [Context], translates them and forwards the result
 * to every registered listener.
 */
class MulticastConsumer(val context: Context):
    Consumer<ExtensionWindowLayoutInfo>, androidx.window.extensions.core.util.function.Consumer<ExtensionWindowLayoutInfo> {
    @GuardedBy("globalLock")
    var lastKnownValue: WindowLayoutInfo? = null
    @GuardedBy("globalLock")
    val registeredListeners = mutableSetOf<Consumer<WindowLayoutInfo>>()

    val globalLock = ReentrantLock()
    /**
     * Adds a listener interested in receiving updates to the [WindowLayoutInfo]
     * @param listener a [Consumer] to accept values from, that shouldn't be `null`.
     */
    fun addListener(listener: Consumer<WindowLayoutInfo>) {
        globalLock.withLock {
            // A late listener gets the last translated layout at once instead of waiting for the
            // next change; lastKnownValue stays null until the first accept.
            lastKnownValue?.let {
                listener.accept(it)
            }
            // A set, so adding the same listener twice still gives one delivery per update.
            registeredListeners.add(listener)
        }
    }

    /**
     * Removes a listener that was previously added. It is ignored if the listener wasn't
     * previously added.
     * @param listener a [Consumer] that should be removed, that shouldn't be `null`.
     */
    fun removeListener(listener: Consumer<WindowLayoutInfo>) {
        globalLock.withLock {
            registeredListeners.remove((listener))
        }
    }

    fun isEmpty(): Boolean {
        return registeredListeners.isEmpty()
    }

    /**
    Serves both consumer interfaces: translates the value and hands it to all listeners.
     */
    override fun accept(value: ExtensionWindowLayoutInfo) {
        // Listeners run while the lock is held, so a slow listener also delays addListener and
        // removeListener on other threads.
        globalLock.withLock {
            // Translate values to be sent over to the library
            val newInfo = WindowLayoutInfoAdapter.translate(context, value)
            // Keep track of the newest layout for new listeners that may join in the future.
            lastKnownValue = newInfo
            for (listener in registeredListeners) {
                listener.accept(newInfo)
            }
        }
    }
}
