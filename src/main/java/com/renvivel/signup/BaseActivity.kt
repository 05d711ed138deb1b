/*
 * Activity base class that, when the edge-to-edge switch is on, turns on edge-to-edge drawing in
 * onCreate and attaches the insets listener to the content view set through any of the three
 * setContentView overloads. With the switch off, each overload only defers to AppCompatActivity.
 * Start and stop also push signed-in and signed-out to the shared auth-state notifier.
 */
package com.renvivel.signup

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.renvivel.utils.AuthStateNotifier
import w.utility.EdgeToEdgeView

open class BaseActivity : AppCompatActivity(), EdgeToEdgeView {
    /** Whether a screen keeps the default insets handling; screens that handle insets themselves turn it off. Nothing else reads it. */
    @JvmField
    var defaultBehaviorEnabled: Boolean = true

    override fun setContentView(layoutResID: Int) {
        if(EdgeToEdgeView.isEdgeToEdgeEnabled()) {
            // Inflating here with no parent yields the root View, which the resource-id overload
            // of the superclass would not hand back for the listener.
            val view = layoutInflater.inflate(layoutResID, null)
            super.setContentView(view)

            registerOnApplyInsetsListener(view)
        } else {
            super.setContentView(layoutResID)
        }
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)

        if(EdgeToEdgeView.isEdgeToEdgeEnabled()) {
            registerOnApplyInsetsListener(view)
        }
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)

        if(EdgeToEdgeView.isEdgeToEdgeEnabled()) {
            registerOnApplyInsetsListener(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(EdgeToEdgeView.isEdgeToEdgeEnabled()) {
            // enableEdgeToEdge runs only after super.onCreate, and applyEdgeToEdge is then given
            // the same window.
            enableEdgeToEdge()

            applyEdgeToEdge(window)
        }
    }

    override fun onStart() {
        super.onStart()
        // Every start signals signed-in and every stop signals signed-out before the superclass
        // stops, so the notifier follows whether this activity is started.
        AuthStateNotifier.notifySignedIn()
    }

    override fun onStop() {
        AuthStateNotifier.notifySignedOut()
        super.onStop()
    }
}
