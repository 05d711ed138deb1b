package window.backend

import android.content.Context
import androidx.annotation.GuardedBy
import androidx.core.util.Consumer
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.layout.WindowLayoutInfo
import app.windowlayout.WindowBackend
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Keeps one MulticastConsumer per Context and fans its updates out to every callback registered
 * for that context.
 */
class ExtensionWindowBackendApi2(val component: WindowLayoutComponent) : WindowBackend {

  /**
   * Register a consumer. If it is the first listener for the [Context] then also register to
   * [WindowLayoutComponent].
   * @param context [Context] in which the consumer is added.
   * @param executor [Executor] passed along by the caller.
   * @param callback [Consumer] that collects [WindowLayoutInfo] values.
   */
  override fun registerLayoutChangeCallback(
    context: Context,
    executor: Executor,
    callback: Consumer<WindowLayoutInfo>
  ) {
    // Both maps change together under the lock, so a callback is never mapped to a context without
    // a consumer.
    globalLock.withLock {
      val contextListeners = contextToListeners[context]
      if (contextListeners != null) {
        // the windowInfoListener for the context is already created and registered. So,
        // register the new callback to the existing windowInfoListener callbacks
        contextListeners.addListener(callback)
        listenerToContext[callback] = context
      } else {
        // The windowInfoListener for the context is need to be created and registered. So,
        // add a new callback to windowInfoListener and new windowInfoListener to [WindowLayoutComponent].
        val windowInfoListener = MulticastConsumer(context)
        contextToListeners[context] = windowInfoListener
        listenerToContext[callback] = context
        windowInfoListener.addListener(callback)
        // One component registration per context; later callbacks for the same context only join
        // this consumer.
        component.addWindowLayoutInfoListener(context, windowInfoListener)
      }
    }
  }

  /**
   * Unregister a consumer. If it is the last listener for the [Context] then also unregister from
   * [WindowLayoutComponent].
   * @param callback [Consumer] to remove.
   */
  override fun unregisterLayoutChangeCallback(callback: Consumer<WindowLayoutInfo>) {
    globalLock.withLock {
      // Unknown or already removed callbacks return quietly, so unregistering twice is harmless.
      val context = listenerToContext[callback] ?: return
      val contextListeners = contextToListeners[context] ?: return
      contextListeners.removeListener(callback)
      listenerToContext.remove(callback)
      // Only the last callback for a context removes the consumer and its component registration,
      // so the context can register afresh later.
      if (contextListeners.isEmpty()) {
        contextToListeners.remove(context)
        component.removeWindowLayoutInfoListener(contextListeners)
      }
    }
  }

  // Lock used to maintain thread safety on [contextToListeners] and [listenerToContext]
  val globalLock = ReentrantLock()

  // Map of [Context] to their [MulticastConsumer], which listen to
  // WindowLayoutInfo changes and translate the value.
  @GuardedBy("globalLock")
  val contextToListeners = mutableMapOf<Context, MulticastConsumer>()

  // Map of listeners to the [Context] they are registered for.
  @GuardedBy("globalLock")
  val listenerToContext = mutableMapOf<Consumer<WindowLayoutInfo>, Context>()
}
