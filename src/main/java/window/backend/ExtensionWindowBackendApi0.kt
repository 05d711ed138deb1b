package window.backend

import android.content.Context
import androidx.core.util.Consumer
import androidx.window.layout.WindowLayoutInfo
import app.windowlayout.WindowBackend
import java.util.concurrent.Executor

// A WindowBackend that reports an empty layout, used when no window extensions are available
class ExtensionWindowBackendApi0: WindowBackend {
    override fun registerLayoutChangeCallback(
        context: Context,
        executor: Executor,
        callback: Consumer<WindowLayoutInfo>
    ) {
        // Delivered once, through the caller's executor, so the callback runs where the caller
        // expects.
        executor.execute {
            callback.accept(WindowLayoutInfo(displayFeatures = listOf()))
        }
    }

    /**
     * Nothing was kept for the callback, so there is nothing to release.
     */
    override fun unregisterLayoutChangeCallback(callback: Consumer<WindowLayoutInfo>) {
        // NOP
    }
}
