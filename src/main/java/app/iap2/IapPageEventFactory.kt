/*
 * Reads the current IAP page type and source from YMKIapPageEvent's companion and returns a new
 * TraceWrapper named after the page group, with CreditPage and CreditSale sharing one event name.
 */
package app.iap2

import com.torletro.youcammakeup.clflurry.YMKIapPageEvent
import com.pf.common.utility.TraceWrapper

/**
 * 根據 YMKIapPageEvent 目前的頁面類型與來源建立對應的 uxi event 追蹤 entry。
 * 僅 Subscribe / CreditPage / CreditSale 三個頁面需要建立追蹤，
 * 其他頁面回傳 null。
 */
object IapPageEventFactory {
    /**
     * Factory — 建立 IAP 頁面事件追蹤。
     */
    @JvmStatic
    fun createEvent(): TraceWrapper? {
        val source = YMKIapPageEvent.Companion
        val eventName = when (source.type()) {
            YMKIapPageEvent.YMKIapType.Subscribe ->
                "uxi_iap_subscribe_page"
            YMKIapPageEvent.YMKIapType.CreditPage,
            YMKIapPageEvent.YMKIapType.CreditSale ->
                "uxi_iap_credit_page"
            else -> return null
        }
        val trace = TraceWrapper(eventName)
        val sourceName = source.sourceName()
        // An empty source name is recorded as "others", so the event_source attribute is not left
        // empty.
        trace.putAttribute(
            "event_source",
            if (sourceName.isEmpty()) "others" else sourceName
        )
        return trace
    }
}
