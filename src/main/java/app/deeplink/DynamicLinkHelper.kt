/*
 * Resolves a Firebase Dynamic Link from an incoming intent and passes the deep-link Uri to a
 * caller-supplied callback. A null intent does nothing. The callback runs later, from the task's
 * success listener, and only when the resolved data holds a link. When no link is found or
 * resolution fails, the result is only logged and the callback is not called.
 */
package app.deeplink

import android.content.Intent
import android.net.Uri
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.pf.common.utility.Log

class DynamicLinkHelper {
    companion object DynamicLinkHandler {
        @JvmStatic
        fun handleDynamicLink(intent: Intent?, callback: DynamicLinkCallback) {
            intent?.let {
                FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(it)
                    .addOnSuccessListener { data: PendingDynamicLinkData? ->
                        val link = data?.link
                        if (link != null) {
                            Log.debug("FirebaseDynamicLink", "[handleFireBaseDynamicLinks] Link:$link")
                            callback.onLinkReceived(link)
                        } else {
                            Log.debug("FirebaseDynamicLink", "[handleFireBaseDynamicLinks] No link.")
                        }
                    }
                    .addOnFailureListener { e ->
                        Log.warnWithThrowable("FirebaseDynamicLink", "getDynamicLink:onFailure", e)
                    }
            }
        }
    }

    interface DynamicLinkCallback {
        fun onLinkReceived(uri: Uri)
    }
}
