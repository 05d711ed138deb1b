/*
 * Builds the YMK_Session_Subscriber event from purchase state read when send runs: subscriber
 * status, order and product ids, and free-trial expiry go into the Builder's map with the
 * operation, and the event copies that map over the base parameters.
 */
package com.torletro.youcammakeup.clflurry

import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper

class SessionSubscriberEvent(builder: Builder) : FlurryBaseEvent("YMK_Session_Subscriber", "2") {

    init {
        newBaseMap().also { params ->
            params += builder.params

            finalizeParams(params)
        }
    }

    class Builder(private val operation: String) {
        val params: MutableMap<String, String> = HashMap()

        fun send() {
            params["operation"] = operation

            val isSubscriber: Boolean = IAPInfo.getInstance().hasPurchased()
            params["subscriber"] = yesNo(isSubscriber)

            // The order and product ids are added only when non-null and non-empty, so blank ids
            // are omitted.
            IAPPrefHelper.getPurchaseOrderId()?.takeIf { it.isNotEmpty() }?.let {
                params["order_id"] = it
            }

            IAPPrefHelper.getPurchaseSubscribedId()?.takeIf { it.isNotEmpty() }?.let {
                params["product_id"] = it
            }

            val isFreeTrialExpired: Boolean = IAPPrefHelper.isFreeTrialExpired()
            params["after_free_trial"] = yesNo(isFreeTrialExpired)

            SessionSubscriberEvent(this).send()
        }
    }
}
