package com.pf.common.utility

import android.os.SystemClock
import analytics.EventHelper2
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace

/**
 * Wraps a [Trace] and logs every operation on it.
 */
class TraceWrapper(private val traceName: String) {

    private val startTimeMs: Long
    private val trace: Trace?
    private var lastLapTimeMs: Long
    private var stopped = false

    init {

        // With tracing disabled there is no trace and every operation below only logs; stop still
        // guards against repeated stops.
        trace = if (!YMKNetworkAPI.isPerformanceTracingDisabled()) {
            Firebase.performance
                .newTrace(traceName)
        } else {
            null
        }

        // Taken before the trace starts, so times from this wrapper can run slightly longer than
        // the trace's own duration.
        this.startTimeMs = SystemClock.elapsedRealtime()
        this.lastLapTimeMs = startTimeMs

        log("init")

        trace?.start()
    }

    fun elapsedSince(sinceMs: Long): Long {
        // doc: elapsedRealtime() and elapsedRealtimeNanos() return the time since the system was booted, and include deep sleep. This clock is guaranteed to be monotonic, and continues to tick even when the CPU is in power saving modes,
        val nowMs: Long = SystemClock.elapsedRealtime()
        // Both values come from elapsedRealtime, so the difference never goes negative and
        // includes deep sleep.
        val elapsedMs = nowMs - sinceMs
        return elapsedMs
    }

    /**
     * Returns a map of all the custom Key-Value pairs of the Trace, or an empty map without a trace.
     */
    fun getAttributes(): Map<String,String> {
        log("getAttributes")
        return trace?.getAttributes() ?: emptyMap()
    }

    /**
     * Increments a custom counter metric by the given incrementBy amount.
     *
     * @param metricName name of the custom counter metric to be incremented.
     * @param incrementBy amount by which the custom counter metric will be incremented or
     * decremented.
     */
    fun incrementMetric(metricName: String, incrementBy: Long) {
        log("metric:$metricName, incrementBy:$incrementBy")
        trace?.incrementMetric(metricName, incrementBy)
    }

    private fun log(message: String) {
        com.pf.common.utility.Log.debug(
            "TraceWrapper",
            "[${identityString()}][$traceName] $message"
        )
    }

    /**
     * Adds a custom attribute of the trace.
     *
     * @param attributeName name of the attribute.
     * @param value value of the attribute.
     */
    fun putAttribute(attributeName: String, value: String) {
        log("attribute:$attributeName, value:$value")
        trace?.putAttribute(attributeName, value)
    }

    /**
     * Sets a metric of the trace to the given value.
     */
    fun putMetric(metricName: String, value: Long) {
        log("metric:$metricName, value:$value")
        trace?.putMetric(metricName, value)
    }

    fun recordLapMetric(forMetric: String) {
        // Measures from the last markLap, or from construction if markLap was never called; this
        // does not reset the lap mark.
        putMetric(forMetric, elapsedSince(lastLapTimeMs))
    }

    fun recordTotalMetric(forMetric: String) {
        putMetric(forMetric, elapsedSince(startTimeMs))
    }

    fun removeAttribute(attributeName: String) {
        log("removeAttribute:$attributeName")

        trace?.removeAttribute(attributeName)
    }

    /**
     * 只會發生在recordLapMetric時，也就是兩者都是用同一份mark
     */
    fun markLap() {
        lastLapTimeMs =  SystemClock.elapsedRealtime()
    }

    /**
     * Stops the trace; with [isRecordTime] the elapsed time is also sent as an event.
     */
    fun stopWithReason(reason: String = "normal", isRecordTime: Boolean = false) {
        // Makes stopping idempotent; a second call sends no event and does not restart the trace.
        if (stopped) {
            return
        }

        log("stop:$reason")
        trace?.putAttribute("stop_reason", reason)

        if (isRecordTime) {
            // The key carries the reason unless it is "normal", e.g. reason "timeout" gives
            // "timems_timeout" and "timems_timeout_str".
            val keyWithStopReason = "timems" + if (reason == "normal") "" else "_$reason"

            val elapsedTimeMs = elapsedSince(startTimeMs)
            // Unlike stop, this sends the event even when tracing is disabled, using the Long
            // elapsed time and the "_process_time" suffix.
            EventHelper2.sendTypedEvent((traceName + "_process_time"),
                mapOf(
                    keyWithStopReason to elapsedTimeMs,
                    (keyWithStopReason + "_str") to elapsedTimeMs.toString()
                )
            )
        }

        trace?.stop()

        stopped = true
    }

    private fun identityString(): String {
        return "0x${Integer.toHexString(System.identityHashCode(this))}"
    }

    /**
     * Stops the trace. Without [reason] the stop reason already set on the trace is used,
     * or "unknown". When there is a trace, the elapsed time is always sent as an event.
     */
    fun stop(reason: String?) {
        if (stopped) {
            return
        }

        trace?.let { traceNotNull ->
            val stopReasonNotNull = if (reason != null) {
                traceNotNull.putAttribute("stop_reason", reason)
                reason
            } else {
                // A reason put earlier through putAttribute wins over "unknown", which is also
                // written back so the trace carries it.
                traceNotNull.getAttribute("stop_reason") ?: run {
                    traceNotNull.putAttribute("stop_reason", "unknown")
                    "unknown"
                }
            }

            log("stop:$stopReasonNotNull")

            val keyWithStopReason = "timems" + if (stopReasonNotNull == "normal") "" else "_$stopReasonNotNull"

            // Converted to Int; values over about 24 days would overflow, and this event uses the
            // "_event" suffix.
            val elapsedTimeMs = elapsedSince(startTimeMs).toInt()
            EventHelper2.sendTypedEvent((traceName + "_event"),
                mapOf(
                    keyWithStopReason to elapsedTimeMs,
                    (keyWithStopReason + "_str") to elapsedTimeMs.toString()
                )
            )
        } // else do nothing

        // Stopped after the event is sent; with no trace, only the stopped flag changes and no
        // event is sent.
        trace?.stop()

        stopped = true
    }

    companion object
}
