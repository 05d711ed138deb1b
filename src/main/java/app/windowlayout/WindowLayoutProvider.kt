package app.windowlayout

import android.content.Context
import androidx.window.layout.WindowLayoutInfo
import androidx.core.util.Consumer
import java.util.concurrent.Executor

/**
 * Delivers window layout changes to a callback on the given executor. unregisterCallback takes the
 * same callback instance that was registered.
 */
interface WindowLayoutProvider {
    fun registerCallback(context: Context, executor: Executor, callback: Consumer<WindowLayoutInfo>)

    fun unregisterCallback(callback: Consumer<WindowLayoutInfo>)
}
