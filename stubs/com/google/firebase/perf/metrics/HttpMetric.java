// Stand-in for Firebase Performance's HttpMetric: not served by a registry. Keeps the request's figures here; nothing is uploaded.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

/**
 * Unlike Firebase Performance, which uploads the metric on stop, this stub only keeps its values;
 * stop records a duration once, and only after start.
 */
public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private int httpResponseCode;
    private long requestPayloadSize;
    private long responsePayloadSize;
    private String responseContentType;
    private long startMillis = -1;
    private long durationMillis = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public void start() {
        startMillis = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startMillis >= 0 && durationMillis < 0) {
            durationMillis = SystemClock.elapsedRealtime() - startMillis;
        }
    }

    public void setHttpResponseCode(int code) {
        httpResponseCode = code;
    }

    public void setRequestPayloadSize(long bytes) {
        requestPayloadSize = bytes;
    }

    public void setResponsePayloadSize(long bytes) {
        responsePayloadSize = bytes;
    }

    public void setResponseContentType(String contentType) {
        responseContentType = contentType;
    }
}
