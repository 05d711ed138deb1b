package viewanim

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Makes a click on the view play a short press (shrink and back) and then run the action, while the fragment is still
 * added.
 */
fun applyClickAnimation(view: View, fragment: Fragment, action: () -> Unit) {
    view.setOnClickListener { v ->
        v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100L).withEndAction {
            v.animate().scaleX(1f).scaleY(1f).setDuration(100L).withEndAction {
                if (fragment.isAdded) {
                    action()
                }
            }.start()
        }.start()
    }
}
