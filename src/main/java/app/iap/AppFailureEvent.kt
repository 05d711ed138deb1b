package app.iap

import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI

class AppFailureEvent(eventParams: Map<String, String>): FlurryBaseEvent(eventName) {
    companion object {
        /**
         * Chosen once on first use, so a later change to YMKNetworkAPI.isTestServer() does not switch the
         * event name.
         */
        val eventName by lazy {
            if (YMKNetworkAPI.isTestServer()) "YMK_Test_App_Failure"
            else "YMK_App_Failure"
        }
    }

    init {
        // Copies the caller's map and always overwrites any "ver" it held; the event is sent at
        // construction.
        val params = eventParams.toMutableMap().apply { put("ver", "2") }
        finalizeParams(params)
        send()
    }
}
