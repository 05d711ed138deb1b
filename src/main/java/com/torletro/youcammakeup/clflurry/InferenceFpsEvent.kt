/*
 * Reports inference frame rate along with device details. The builder fills in manufacturer, model
 * and SDK level when it is created, and setFps adds the fps value. send() builds the event, which
 * copies those entries into the base map while holding the map's lock.
 */
package com.torletro.youcammakeup.clflurry

import android.os.Build
import java.util.Collections
import java.util.HashMap

class InferenceFpsEvent private constructor(builder: FpsBuilder) : FlurryBaseEvent(EVENT_NAME, EVENT_VERSION) {
    class FpsBuilder {
        /**
         * A synchronized map, so setFps calls from different threads are serialized.
         */
        internal val params: MutableMap<String, String> = Collections.synchronizedMap(HashMap())
        fun setFps(fps: Float) = apply { params["fps"] = fps.toString() }
        fun send() = InferenceFpsEvent(this).send()
        init {
            params["manufacturer"] = Build.MANUFACTURER
            params["model"] = Build.MODEL
            params["android_sdk"] = Build.VERSION.SDK_INT.toString()
        }
    }

    companion object {
        private const val EVENT_NAME = "YMK_Edit_Inference_FPS"
        private const val EVENT_VERSION = "1"
    }

    init {
        val params = newBaseMap()
        // putAll iterates the source map, and a synchronizedMap requires manual locking while it
        // is iterated.
        synchronized(builder.params) { params.putAll(builder.params) }
        finalizeParams(params)
    }
}
