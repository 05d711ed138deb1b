/*
 * Builds and sends the credit purchase page event. The builder requires an operation when it is
 * created; the other fields are optional and chained. In init, every non-null field is written
 * over newBaseMap() before finalizeParams. The version goes to the base constructor rather than
 * into a param. The companion holds the promote-type names, which the popup event also checks, and
 * maps IAP page types onto them.
 */
package com.torletro.youcammakeup.clflurry

import android.text.TextUtils
import com.torletro.youcammakeup.utility.AbTestManager
import com.renvivel.event.CreditPurchasePageEvent

internal class CreditPurchasePage(input: CreditPurchaseBuilder) : FlurryBaseEvent(EVENT_NAME, EVENT_VERSION) {
    /**
     * The operation is always sent, as its toString() value under "operation".
     */
    class CreditPurchaseBuilder(val operation: CreditPurchasePageEvent.Operation) {
        var promoteType: String? = null
            private set
        var source: String? = null
            private set
        var purchaseId: String? = null
            private set
        var styleGuid: String? = null
            private set

        fun setPromoteType(promoteType: String?) = apply {
            this.promoteType = promoteType
        }

        fun setSource(source: String?) = apply {
            this.source = source
        }

        fun setPurchaseId(purchaseId: String?) = apply {
            this.purchaseId = purchaseId
        }

        fun setStyleGuid(styleGuid: String?) = apply {
            this.styleGuid = styleGuid
        }

        fun send() {
            CreditPurchasePage(this).send()
        }
    }

    companion object {
        private const val EVENT_NAME = "YMK_Credit_Purchase_Page"
        private const val EVENT_VERSION = "7"
        const val AB_CREDIT_PAGE = "credit_page"
        const val AB_CREDIT_SALE = "credit_sale"

        @JvmStatic
        fun getIapPageName(iapType: YMKIapPageEvent.YMKIapType): String? = when (iapType) {
            YMKIapPageEvent.YMKIapType.CreditPage -> AB_CREDIT_PAGE
            YMKIapPageEvent.YMKIapType.CreditSale -> AB_CREDIT_SALE
            else -> null
        }
    }

    init {
        val params = newBaseMap()
        params["operation"] = input.operation.toString()
        input.promoteType?.let {
            params["promote_type"] = it
        }
        input.source?.let {
            params["source"] = it
        }
        input.purchaseId?.let {
            params["purchase_id"] = it
        }
        input.styleGuid?.let {
            // A guid paired with a null or non-AI source is silently omitted.
            if (isAiSource(input.source ?: "")) {
                params["style_guid"] = it
            }
        }
        // Only credit_page promotions carry the A/B group. A credit_sale promote type gets none,
        // even though it is defined alongside.
        if (AB_CREDIT_PAGE.equals(input.promoteType, ignoreCase = true)) {
            val group = AbTestManager.buildAbTestParams()
            if (!TextUtils.isEmpty(group)) {
                params["group"] = group
            }
        }
        finalizeParams(params)
    }
}
