package app.windowlayout

import android.content.Context
import androidx.window.layout.WindowLayoutInfo
import androidx.core.util.Consumer
import java.util.concurrent.Executor

/**
 * Delivers window layout changes to a callback on the given executor.
 * unregisterLayoutChangeCallback takes the same callback instance that was registered.
 */
interface WindowBackend {
    fun registerLayoutChangeCallback(
        context: Context,
        executor: Executor,
        callback: Consumer<WindowLayoutInfo>
    )

    fun unregisterLayoutChangeCallback(callback: Consumer<WindowLayoutInfo>)
}
