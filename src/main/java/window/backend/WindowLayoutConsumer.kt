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
class WindowLayoutConsumer(val context: Context):
    Consumer<ExtensionWindowLayoutInfo>, androidx.window.extensions.core.util.function.Consumer<ExtensionWindowLayoutInfo> {
    @GuardedBy("lock")
    var latestLayout: WindowLayoutInfo? = null
    @GuardedBy("lock")
    val listeners = mutableSetOf<Consumer<WindowLayoutInfo>>()

    val lock = ReentrantLock()
    /**
     * Adds a listener interested in receiving updates to the [WindowLayoutInfo]
     * @param listener a [Consumer] to accept values from, that shouldn't be `null`.
     */
    fun addListener(listener: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            // A late listener gets the last translated layout at once instead of waiting for the
            // next change; latestLayout stays null until the first accept.
            latestLayout?.let {
                listener.accept(it)
            }
            // A set, so adding the same listener twice still gives one delivery per update.
            listeners.add(listener)
        }
    }

    /**
     * Removes a listener that was previously added. It is ignored if the listener wasn't
     * previously added.
     * @param listener a [Consumer] that should be removed, that shouldn't be `null`.
     */
    fun removeListener(listener: Consumer<WindowLayoutInfo>) {
        lock.withLock {
            listeners.remove((listener))
        }
    }

    fun hasNoListeners(): Boolean {
        return listeners.isEmpty()
    }

    /**
    Serves both consumer interfaces: translates the value and hands it to all listeners.
     */
    override fun accept(value: ExtensionWindowLayoutInfo) {
        // Listeners run while the lock is held, so a slow listener also delays addListener and
        // removeListener on other threads.
        lock.withLock {
            // Translate values to be sent over to the library
            val newInfo = WindowLayoutInfoAdapter.translate(context, value)
            // Keep track of the newest layout for new listeners that may join in the future.
            latestLayout = newInfo
            for (listener in listeners) {
                listener.accept(newInfo)
            }
        }
    }
}
