package window.backend

import android.content.Context
import androidx.annotation.GuardedBy
import androidx.core.util.Consumer
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.layout.WindowLayoutInfo
import app.windowlayout.WindowLayoutProvider
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Keeps one WindowLayoutConsumer per Context and fans its updates out to every callback registered
 * for that context.
 */
class ExtensionWindowBackendApi2(val component: WindowLayoutComponent) : WindowLayoutProvider {

  /**
   * Register a consumer. If it is the first listener for the [Context] then also register to
   * [WindowLayoutComponent].
   * @param context [Context] in which the consumer is added.
   * @param executor [Executor] passed along by the caller.
   * @param callback [Consumer] that collects [WindowLayoutInfo] values.
   */
  override fun registerCallback(
    context: Context,
    executor: Executor,
    callback: Consumer<WindowLayoutInfo>
  ) {
    // Both maps change together under the lock, so a callback is never mapped to a context without
    // a consumer.
    lock.withLock {
      val contextListeners = listenersByContext[context]
      if (contextListeners != null) {
        // the windowInfoListener for the context is already created and registered. So,
        // register the new callback to the existing windowInfoListener callbacks
        contextListeners.addListener(callback)
        contextsByCallback[callback] = context
      } else {
        // The windowInfoListener for the context is need to be created and registered. So,
        // add a new callback to windowInfoListener and new windowInfoListener to [WindowLayoutComponent].
        val windowInfoListener = WindowLayoutConsumer(context)
        listenersByContext[context] = windowInfoListener
        contextsByCallback[callback] = context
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
  override fun unregisterCallback(callback: Consumer<WindowLayoutInfo>) {
    lock.withLock {
      // Unknown or already removed callbacks return quietly, so unregistering twice is harmless.
      val context = contextsByCallback[callback] ?: return
      val contextListeners = listenersByContext[context] ?: return
      contextListeners.removeListener(callback)
      contextsByCallback.remove(callback)
      // Only the last callback for a context removes the consumer and its component registration,
      // so the context can register afresh later.
      if (contextListeners.hasNoListeners()) {
        listenersByContext.remove(context)
        component.removeWindowLayoutInfoListener(contextListeners)
      }
    }
  }

  // Lock used to maintain thread safety on [listenersByContext] and [contextsByCallback]
  val lock = ReentrantLock()

  // Map of [Context] to their [WindowLayoutConsumer], which listen to
  // WindowLayoutInfo changes and translate the value.
  @GuardedBy("lock")
  val listenersByContext = mutableMapOf<Context, WindowLayoutConsumer>()

  // Map of listeners to the [Context] they are registered for.
  @GuardedBy("lock")
  val contextsByCallback = mutableMapOf<Consumer<WindowLayoutInfo>, Context>()
}
