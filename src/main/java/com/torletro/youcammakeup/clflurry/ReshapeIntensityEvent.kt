/*
 * Builds the YMK_Reshape_Intensity event with one entry per feature, keyed by prefixName, copied
 * under the synchronized map's lock.
 */
package com.torletro.youcammakeup.clflurry

import com.pf.ymk.model.YMKFeatures
import java.util.Collections
import java.util.HashMap

/*
YMK_Reshape_Intensity
 */
class ReshapeIntensityEvent(builder: Builder) : FlurryBaseEvent("YMK_Reshape_Intensity", "1") {

    init {
        val params: MutableMap<String, String> = newBaseMap()
        synchronized(builder.params) { params.putAll(builder.params) }
        finalizeParams(params)
    }

    class Builder {
        val params: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

        fun send() {
            ReshapeIntensityEvent(this).send()
        }

        fun addFeatureIntensity(feature: YMKFeatures.EventFeature, intensity: Int): Builder {
            // A repeated feature overwrites its earlier entry: 30 then 50 sends only 50.
            params.put(feature.prefixName, intensity.toString())
            return this
        }
    }
}
