package metrics

import com.pf.common.utility.TraceWrapper

/**
 * A metrics event started from the Flutter side: a performance trace named after the event that
 * carries the event's attributes. Stopping it adds the closing attributes and ends the trace.
 */
class MetricsEvent(name: String, detail: Map<String, String>? = null) {

    private val trace = TraceWrapper(name)

    init {
        detail?.forEach { (key, value) -> trace.putAttribute(key, value) }
    }

    fun stop(attributes: Map<String, String>, detail: Map<String, String>?) {
        attributes.forEach { (key, value) -> trace.putAttribute(key, value) }
        detail?.forEach { (key, value) -> trace.putAttribute(key, value) }
        trace.stopWithReason()
    }

    fun removeAttribute(key: String) {
        trace.removeAttribute(key)
    }
}
