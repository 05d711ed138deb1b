/*
 * Builds an app-operation analytics event, adds "ver" set to "2", and finalizes and sends it
 * during construction.
 */
package app.iap

import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI

class AppOperationEvent(eventParams: Map<String, String>): FlurryBaseEvent(eventName) {
    companion object {
        val eventName by lazy { if (YMKNetworkAPI.isTestServer()) "YMK_Test_App_Operation" else "YMK_App_Operation" }
    }

    init {
        val params = eventParams.toMutableMap().apply { put("ver", "2") }
        finalizeParams(params)
        send()
    }
}
