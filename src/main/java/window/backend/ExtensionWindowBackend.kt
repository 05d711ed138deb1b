/*
 * Chooses a WindowBackend from the vendor API level of the window extensions. Level 2 or higher
 * gets ExtensionWindowBackendApi2, exactly 1 gets ExtensionWindowBackendApi1 with the
 * ConsumerAdapter, and anything else falls back to ExtensionWindowBackendApi0.
 */
package window.backend

import androidx.window.core.ConsumerAdapter
import androidx.window.core.ExtensionsUtil
import androidx.window.extensions.layout.WindowLayoutComponent
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi1
import app.windowlayout.WindowBackend

/**
 * Picks the [WindowBackend] that fits the available window extensions version.
 */
interface ExtensionWindowBackend : WindowBackend {
    companion object {
        fun newInstance(
            component: WindowLayoutComponent,
            adapter: ConsumerAdapter
        ) : WindowBackend {
            val version = ExtensionsUtil.safeVendorApiLevel;
            // Branches are checked top to bottom, so level 5 takes the first one; the adapter is
            // passed on only at level 1.
            return when {
                version >= 2 -> {
                    ExtensionWindowBackendApi2(component)
                }
                version == 1 -> {
                    ExtensionWindowBackendApi1(component, adapter)
                }
                else -> {
                    ExtensionWindowBackendApi0()
                }
            }
        }
    }
}
