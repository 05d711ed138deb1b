package com.torletro.youcammakeup.clflurry

/**
 * Subscription page event (load / page view). Source, promote type and ad unit item id are set
 * before the event is made and carry over to later events, as SubscribePopupEvent's do.
 */
class YMKSubscriptionPageEvent(operation: Operation, duration: String?) : FlurryBaseEvent(EVENT_NAME, EVENT_VERSION) {
    enum class Operation { load, pageview }

    /** How the page was entered; an empty type means no known entry. */
    class Entry {
        var type: String = ""
    }

    init {
        val params = newBaseMap()
        params["operation"] = operation.name
        // The duration key is sent only with a page view that measured one.
        if (duration != null) {
            params["duration"] = duration
        }
        source?.let { params["source"] = it }
        promoteType?.let { params["promote_type"] = it }
        adUnitItemId?.let { params["banner_id"] = it }
        if (entry.type.isNotEmpty()) {
            params["entry_type"] = entry.type
        }
        finalizeParams(params)
    }

    companion object {
        private const val EVENT_NAME = "YMK_Subscription_Page"
        private const val EVENT_VERSION = "67"
        private var source: String? = null
        private var promoteType: String? = null
        private var adUnitItemId: String? = null

        @JvmField
        val entry = Entry()

        // Not @JvmStatic: a static setSource(String) would clash with FlurryBaseEvent's own static setSource.
        fun setSource(source: String?) {
            this.source = source
        }

        @JvmStatic
        fun setPromoteType(promoteType: String?) {
            this.promoteType = promoteType
        }

        @JvmStatic
        fun setAdUnitItemId(adUnitItemId: String?) {
            this.adUnitItemId = adUnitItemId
        }

        /** The premium features a source's page asks for, comma-joined: no list per source is kept, so none (""). */
        @JvmStatic
        fun getPremiumFeatures(source: String?): String = ""
    }
}
