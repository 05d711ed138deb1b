/*
 * Lets listeners be registered for and removed from configuration-change callbacks, each receiving
 * a Configuration.
 */
package app.lifecycle

import android.content.res.Configuration
import androidx.core.util.Consumer

interface ConfigurationListenerHost {

    fun addOnConfigurationChangedListener(listener: Consumer<Configuration>)

    fun removeOnConfigurationChangedListener(listener: Consumer<Configuration>)
}
