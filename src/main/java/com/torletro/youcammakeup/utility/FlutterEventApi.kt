/*
 * Receives analytics events and ID requests from the Flutter side through the Pigeon event
 * interface. Events are normalized into a plain String-keyed map before being sent through
 * AIHelper.sendEvent. The remaining callbacks only log, apart from the ID request, which returns
 * the device ID.
 */
package com.torletro.youcammakeup.utility

import app.context.PfCommon
import com.torletro.youcammakeup.clflurry.FlurryBaseEvent
import com.torletro.youcammakeup.flutter.PigeonEventUtils
import com.pf.common.utility.Log
import device.DeviceIdProvider

class FlutterEventApi : PigeonEventUtils.EventUtilsSetup {

    override fun recordEvent(event: PigeonEventUtils.EventData) {
        val eventId = event.name
        val params = event.parameters
        // An event without a name or a parameter map is dropped without being sent.
        if (eventId != null && params != null) {
            // The version is written into the caller's own map before the copy, so it is included
            // in the event that is sent.
            FlurryBaseEvent.getVersionForEvent(eventId)?.let { version ->
                params["ver"] = version
            }
            val flutterParams = HashMap<String, Any>()
            // Only String keys with non-null values survive; for example {"a":1, 5:"x", "b":null}
            // becomes {"a":1}.
            for (key in params.keys) {
                if (key is String) {
                    params[key]?.let {
                        flutterParams[key] = it
                    }
                }
            }
            AIHelper.sendEvent(eventId, flutterParams)
        }
    }

    override fun setInitialId(initialId: String) {
        Log.info("FlutterEventUtilsApi", "setInitialId")
    }

    override fun getUMAUniqueID(): String {
        return DeviceIdProvider.getID(PfCommon.getContext())
    }

    override fun initServerUrl(serverDomain: String) {
        Log.info("FlutterEventUtilsApi", "setInitialId")
    }

    override fun setInitialSource(initialSource: String) {
        Log.info("FlutterEventUtilsApi", "setInitialId")
    }

    companion object
}
