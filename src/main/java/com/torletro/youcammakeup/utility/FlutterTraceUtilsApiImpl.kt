/*
 * Serves trace calls that arrive from Flutter over the Pigeon TraceUtilsApi, keyed by string
 * names. start puts a TraceWrapper into timers, stop ends it and removes it, and the attribute and
 * metric calls in between do nothing for names that are absent. HTTP metrics are kept in
 * httpMetrics by metricId and are created only when isHttpMetricEnabled holds. stopHttpMetric
 * copies any non-null response details before stopping the metric. Events are passed to
 * EventHelper2 through CommonUtils.buildObservableAlt.
 */
package com.torletro.youcammakeup.utility

import analytics.EventHelper2
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.flutter.PigeonTraceUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import com.pf.common.utility.TraceWrapper
import com.google.firebase.perf.metrics.HttpMetric
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance

internal class FlutterTraceUtilsApiImpl : PigeonTraceUtils.TraceUtilsApi {
    companion object {
        @JvmStatic
        fun sendEvent(name: String, params: Map<String, Any>) {
            EventHelper2.sendTypedEvent(name, params)
        }
    }

    private val timers = mutableMapOf<String, TraceWrapper>()
    private val httpMetrics = mutableMapOf<String, HttpMetric>()

    override fun start(name: String) {
        Log.info(LOG_TAG, "start: $name")
        // Starting a name that already exists overwrites its entry; the earlier wrapper is not
        // stopped here.
        timers[name] = TraceWrapper(name)
    }

    override fun stop(name: String) {
        Log.info(LOG_TAG, "stop: $name")
        // Because of ?., stopping an unknown name only logs.
        timers[name]?.stopWithReason()
        timers.remove(name)
    }

    override fun setMetric(name: String, metricName: String, metricValue: Long) {
        setMetricValue(name, metricName, metricValue)
    }

    override fun incrementMetric(name: String, metricName: String, v: Long) {
        // Despite the helper's name, this adds v to the metric through incrementMetric; it stores
        // no attribute.
        putLongAttribute(name, metricName, v)
    }

    override fun startHttpMetric(metricId: String, url: String, httpMethod: String) {
        // Everything from the first '?' on is dropped, so 'api/items?id=1' is logged and recorded
        // as 'api/items'.
        val urlWithoutQuery = url.substringBefore('?')

        Log.info(LOG_TAG, "startHttpMetric: $metricId, url:$urlWithoutQuery")

        // When metrics are disabled nothing is stored, which is why stopHttpMetric warns about
        // unknown ids only when they are enabled.
        if (!isHttpMetricEnabled()) {
            return
        }
        // Exceptions from Firebase are logged and swallowed, so the Flutter caller never receives
        // them.
        try {
            // Replace if the previous metric is still running
            httpMetrics.remove(metricId)?.stop()

            val metric = Firebase.performance.newHttpMetric(urlWithoutQuery, httpMethod)
            metric.start()

            httpMetrics[metricId] = metric
        } catch (e: Exception) {
            Log.warn(LOG_TAG, "startHttpMetric failed: $metricId, $e")
        }
    }

    override fun stopHttpMetric(
        metricId: String, httpResponseCode: Long?, requestPayloadSize: Long?,
        responsePayloadSize: Long?, responseContentType: String?
    ) {
        Log.info(LOG_TAG, "stopHttpMetric: $metricId")
        // Removing before use means a second stop for the same id finds nothing and returns early.
        val metric = httpMetrics.remove(metricId)
        if (metric == null) {
            if (isHttpMetricEnabled()) {
                Log.warn(LOG_TAG, "stopHttpMetric: unknown metricId=$metricId")
            }
            return
        }
        try {
            // The response code is narrowed with toInt, and each null argument leaves that field
            // unset.
            httpResponseCode?.let { o -> metric.setHttpResponseCode(o.toInt()) }
            requestPayloadSize?.let { o -> metric.setRequestPayloadSize(o) }
            responsePayloadSize?.let { o -> metric.setResponsePayloadSize(o) }
            responseContentType?.let { o -> metric.setResponseContentType(o) }
        } catch (e: Exception) {
            Log.warn(LOG_TAG, "stopHttpMetric setter failed: $metricId, $e")
        } finally {
            // The metric is stopped even when one of the setters throws.
            metric.stop()
        }
    }

    override fun log(message: String) {
        Log.debug(LOG_TAG, message)
    }

    override fun logError(name: String, reason: String, stackTrace: MutableList<PigeonTraceUtils.StackFrame>) {
        Log.error(LOG_TAG, "$name: $reason, stackTrace: $stackTrace")
    }

    override fun sentEvent(name: String, params: MutableMap<String, Any>) {
        Log.verbose(LOG_TAG, "sendFirebaseEvent, name: $name, params: $params")
        // The send runs as a lambda handed to buildObservableAlt, not directly on this call.
        CommonUtils.buildObservableAlt({ sendEvent(name, params) })
    }

    override fun putAttribute(name: String, key: String, value: String) {
        timers[name]?.putAttribute(key, value)
    }

    override fun getAttributes(name: String): Map<String, String> {
        // Unknown names yield an empty map, never null.
        return timers[name]?.getAttributes() ?: emptyMap()
    }

    override fun removeAttribute(name: String, key: String) {
        timers[name]?.removeAttribute(key)
    }

    fun setMetricValue(name: String, metricName: String, metricValue: Long) {
        Log.info(LOG_TAG, "setMetric: $name")
        timers[name]?.putMetric(metricName, metricValue)
    }

    fun putLongAttribute(name: String, key: String, v: Long) {
        timers[name]?.incrementMetric(key, v)
    }

    fun isHttpMetricEnabled(): Boolean {
        // Both the network-level tracing switch and the global metrics setting must allow it.
        return !YMKNetworkAPI.isPerformanceTracingDisabled() && Globals.getInstance().isMetricsEnabled()
    }
}

/**
 * File-level tag used by every log call in the class.
 */
private const val LOG_TAG = "FlutterTraceUtilsApi"
