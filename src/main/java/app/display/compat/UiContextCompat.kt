/*
 * Finds the Activity or InputMethodService behind a Context by unwrapping ContextWrapper layers
 * until one of them matches.
 */
package app.display.compat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.inputmethodservice.InputMethodService

object UiContextCompat {
    fun getUiContext(context: Context): Context {
        var baseContext = context
        while (baseContext is ContextWrapper) {
            if (baseContext is Activity) {
                return baseContext
            }
            if (baseContext is InputMethodService) {
                return baseContext
            }
            // A null base context ends the walk and returns the current wrapper, even though it is
            // neither type. A context that is not a wrapper throws.
            baseContext = baseContext.baseContext ?: return baseContext
        }
        throw IllegalArgumentException("Context $context is not a UiContext")
    }
}
