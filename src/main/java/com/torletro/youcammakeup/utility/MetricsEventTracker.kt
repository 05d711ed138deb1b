package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.flutter.PigeonMetricsUtilsApi
import metrics.MetricsEvent

/**
 * Tracks metrics events triggered from the Flutter side via the
 * MetricsUtilsCallbackApi Pigeon channel.
 *
 * Only [startMetrics] is gated by [enabled]; the other callbacks act only on
 * events that were started.
 */
class MetricsEventTracker : PigeonMetricsUtilsApi.MetricsUtilsCallbackApi {

    /**
     * Events are keyed by name. Starting the same name again replaces the earlier event without
     * stopping it.
     */
    val events: MutableMap<String, MetricsEvent> = mutableMapOf()
    /**
     * The flag is read on first use and then fixed for this tracker's lifetime.
     */
    private val enabled: Boolean by lazy { Globals.getInstance().isMetricsEnabled() }

    override fun startMetrics(name: String, detail: Map<String, String>?) {
        // When disabled, nothing is stored, so later stop and removeAttribute calls find no event
        // and do nothing.
        if (!enabled) return
        events[name] = MetricsEvent(name, detail = detail)
    }

    override fun stopMetrics(
        name: String,
        attributes: Map<String, String>,
        detail: Map<String, String>?
    ) {
        // The event is removed before it is stopped, so each start is stopped at most once.
        // Unknown names are ignored.
        events.remove(name)?.stop(attributes, detail)
    }

    override fun removeAttribute(name: String, key: String) {
        events[name]?.removeAttribute(key)
    }
}
