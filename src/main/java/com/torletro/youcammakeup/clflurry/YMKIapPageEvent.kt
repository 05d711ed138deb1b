package com.torletro.youcammakeup.clflurry

/**
 * The in-app purchase page that is open now (subscription or credit page) and where it was
 * opened from; the IAP web page reads it to decide which page-view event it sends.
 */
class YMKIapPageEvent private constructor() {
    enum class YMKIapType { None, Subscribe, CreditPage, CreditSale }

    class PageEventSource(val iapType: YMKIapType, val sourceName: String) {
        var guid: String? = null
    }

    companion object {
        /** No IAP page is open until one is recorded here. */
        @JvmField
        var source = PageEventSource(YMKIapType.None, "")

        fun type(): YMKIapType = source.iapType

        fun sourceName(): String = source.sourceName

        /** The style or item guid the open page was reached for. */
        @JvmStatic
        fun setGuid(guid: String?) {
            source.guid = guid
        }
    }
}
