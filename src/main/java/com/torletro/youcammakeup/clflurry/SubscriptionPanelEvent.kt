/*
 * Builds and sends a subscription panel event. Callers fill a Builder's params map, and build()
 * adds the show operation and any A/B test group. The event's init then merges those entries into
 * its base map and finalizes them.
 */
package com.torletro.youcammakeup.clflurry

import android.text.TextUtils
import com.torletro.youcammakeup.utility.AbTestManager
import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerSingleLayerPanel

class SubscriptionPanelEvent(builder: Builder) : FlurryBaseEvent("YMK_Subscription_Panel", "39") {
    init {
        val params = newBaseMap()
        params.putAll(builder.params)
        finalizeParams(params)
    }

    class Builder {
        val
        params: MutableMap<String, String> = HashMap()

        fun withPage(page :String?) : Builder {
            page?.let { params["page"] = it }
            // Only the body tuner page adds premium_feature, and a null page adds nothing.
            if(TextUtils.equals(page, "photoedit_body_tuner_panel")) {
                params["premium_feature"] = BodyTunerSingleLayerPanel.featureName
            }
            return this
        }

        fun build() : SubscriptionPanelEvent {
            params["operation"] = "show"

            val abTest = AbTestManager.buildAbTestParams()

            // An empty A/B string leaves the group key out.
            if(!TextUtils.isEmpty(abTest)) {
                params["group"] = abTest
            }

            return SubscriptionPanelEvent(this)
        }

        /**
         * Every build() reads the same params map, so repeated show() calls send events built from
         * the same entries.
         */
        fun show() {
            build().send()
        }
    }

    companion object Factory
}
