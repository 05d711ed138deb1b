/*
 * Builds and sends the credit popup analytics event. Callers chain the builder's optional setters
 * and call send(), which constructs the event; its init copies each non-null field into a plain
 * map, then calls finalizeParams. style_guid goes out only for AI sources. group is added only
 * when promote_type is the credit-page type. The version travels as a "ver" param, because the
 * base constructor receives only the event name.
 */
package com.torletro.youcammakeup.clflurry

import android.text.TextUtils
import com.torletro.youcammakeup.utility.AbTestManager

internal class CreditPopupPage(input: CreditPopupBuilder) : FlurryBaseEvent(EVENT_NAME) {
    class CreditPopupBuilder {
        var promoteType: String? = null
            private set
        var source: String? = null
            private set
        var purchaseSuccess: Boolean? = null
            private set
        var purchaseId: String? = null
            private set
        var styleGuid: String? = null
            private set

        fun setPromoteType(promoteType: String?) = apply {
            this.promoteType = promoteType
        }

        fun setPurchaseId(purchaseId: String) = apply {
            this.purchaseId = purchaseId
        }

        fun setPurchaseSuccess(purchaseSuccess: Boolean) = apply {
            this.purchaseSuccess = purchaseSuccess
        }

        fun setSource(source: String) = apply {
            this.source = source
        }

        fun setStyleGuid(styleGuid: String?) = apply {
            this.styleGuid = styleGuid
        }

        fun send() {
            CreditPopupPage(this).send()
        }
    }

    companion object {
        private const val EVENT_NAME = "YMK_Credit_Popup_Page"
        private const val EVENT_VERSION = "7"
    }

    init {
        val params: MutableMap<String, String> = HashMap()
        input.promoteType?.let {
            params["promote_type"] = it
        }
        input.source?.let {
            params["source"] = it
        }
        // An unset flag adds no entry; true is sent as "yes" and false as "no".
        input.purchaseSuccess?.let {
            params["purchase_success"] = if (it) "yes" else "no"
        }
        input.purchaseId?.let {
            params["purchase_id"] = it
        }
        input.styleGuid?.let {
            // A null source becomes "", which matches no AI prefix, so the guid is dropped. For
            // example, source "ai_group_x" keeps it and "store" drops it.
            if (isAiSource(input.source ?: "")) {
                params["style_guid"] = it
            }
        }
        // The comparison ignores case and reuses the purchase page's constant, so "CREDIT_PAGE"
        // matches. A null promoteType never matches.
        if (CreditPurchasePage.Companion.AB_CREDIT_PAGE.equals(input.promoteType, ignoreCase = true)) {
            val group = AbTestManager.buildAbTestParams()
            // An empty A/B result adds no group entry.
            if (!TextUtils.isEmpty(group)) {
                params["group"] = group
            }
        }
        // Written last, so "ver" replaces any earlier entry with the same key.
        params["ver"] = EVENT_VERSION
        finalizeParams(params)
    }
}
