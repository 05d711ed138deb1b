/*
 * Runs HTTP GET and POST requests as PromisedTask steps over HttpURLConnection, with an optional
 * stored-response cache, a watchdog timeout and a log of recent requests. HttpTask.process first
 * asks readFromCache. On a miss it opens the connection and lets the subclass write a body. It
 * follows 301, 302 and 303 redirects by calling itself again, then reads the body or error stream
 * as UTF-8 text. A shared handler thread runs timeoutTask after writeTimeoutMs; it and
 * setInputStream lock on aborted, so a stream that arrives after the abort is refused and one
 * already open gets closed. runGetWithRetry and runPostWithRetry build one task per attempt with
 * scaled timeouts and staggered delays and combine them with PromisedTask.allOf.
 */
package com.pf.common.utility;

import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.renvivel.model.Cache;
import com.pf.common.database.CacheDatabases;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.common.base.Charsets;

public class NetTask {

    public abstract static class HttpTask extends PromisedTask<HttpRequest, Float, HttpResponse> {
        /**
         * Set only by timeoutTask. It is also the lock that timeoutTask and setInputStream share,
         * so the abort and the creation of inputReader never interleave.
         */
        public final AtomicBoolean aborted = new AtomicBoolean(false);
        public final String method;
        // Aborts the running request once the overall timeout has elapsed.
        public final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Holding the lock means setInputStream either ran before this point, leaving a
                // reader that is closed here to unblock a read in progress, or runs afterwards and
                // sees aborted and throws TIMEOUT.
                synchronized (aborted) {
                    aborted.set(true);
                    if (inputReader != null) {
                        try {
                            inputReader.close();
                        } catch (IOException e) {
                        } catch (IllegalStateException e) {
                            // Only IllegalStateException is logged; an IOException from closing is
                            // ignored because the request is being abandoned anyway.
                            Log.debug("HttpTask", "[Method]" + method + ", [Url]" + buildUrl(request) + ", [Exception]" + e);
                        }
                    }
                    reportError(new TaskError().setErrorCode(ErrorCode.TIMEOUT.getCode()).setMessage("timeout"));
                    handleCancel();
                }
            }
        };
        /**
         * Collects every stream the task opens, both the request output stream and the response
         * input stream, so that closeResources can close them all at the end of process.
         */
        public Closer closer = Closer.create();
        /**
         * Assigned only through setInputStream. The field is read from the timeout thread, so it
         * is only touched under the aborted lock there.
         */
        public InputStreamReader inputReader;
        public TimeoutConfig config = TimeoutConfig.DEFAULT;
        /**
         * The attempt index given by the retry builders, 0 for the first attempt. process also
         * records it as the log entry's priority.
         */
        public int requestId;
        public static HandlerThread timeoutThread;
        public static Handler timeoutHandler;

        static {
            // A single handler thread serves the timeouts of every HttpTask in the process, so
            // each timeout is a posted Runnable, not a thread per request.
            Log.debug("HttpTask", "static init mHandlerThread for Timeout");
            timeoutThread = new HandlerThread("HttpTaskHandlerThread");
            timeoutThread.start();
            timeoutHandler = new Handler(timeoutThread.getLooper());
        }

        public HttpRequest request;
        public HttpRequestLog.Builder responseBuilder;
        /**
         * Once set from a Location header it stays set on this task, so the recursive process call
         * and any later call on the same task use it instead of buildUrl.
         */
        public String redirectUrl;
        /**
         * Set by readFromCache when a multipart request finds no usable cache entry; onResult then
         * stores a 200 body.
         */
        public boolean cacheMissed;

        public HttpTask(String method) {
            this.method = method;
        }

        // Re-fetches a cached request in the background and updates the cache with the result.
        public static void refreshCache(final HttpRequest request, boolean isGet) {
            // The copy is marked secure, which silences the debug logging in failWithReason,
            // failWithException and process. It is marked non-multipart so readFromCache skips the
            // cache and goes to the network, not back here. It has no listeners and is not
            // chunked.
            final HttpRequest clone = new HttpRequest(request);
            clone.setSecure(true);
            clone.setMultipart(false);
            clone.setListener(null);
            clone.setChunked(false);
            clone.setErrorListener(null);
            // Each refresh is a single attempt with the default 30000 ms timeouts, since runGet
            // and runPost use NoRetry.
            PromisedTask<HttpRequest, Float, HttpResponse> task = isGet ? NetTask.runGet() : NetTask.runPost();
            task.execute(clone)
                    .then(new PromisedTask<HttpResponse, Void, Void>() {
                        @Override
                        public Void process(HttpResponse httpResponse) {
                            int responseCode = httpResponse.responseCode;
                            // A 200 replaces the cached body. Any 4xx, for example a 404, evicts
                            // the entry. Other codes, such as a 503, leave the cached data in
                            // place.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                CacheDatabases.getCache().putCache(clone, httpResponse.body);
                            } else if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST
                                    && responseCode < HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                CacheDatabases.getCache().remove(clone);
                            }
                            clone.getBody();
                            return null;
                        }
                    });
        }

        public HttpTask setConfig(TimeoutConfig config) {
            this.config = config;
            return this;
        }

        public HttpTask setRequestId(int id) {
            requestId = id;
            return this;
        }

        /**
         * failWithReason always throws, so a cancelled task ends here with a TaskError carrying
         * code -5.
         */
        public void checkCancelled() throws TaskError {
            if (isCancelled()) {
                failWithReason(ErrorCode.CONNECT_CANCELLED, ErrorCode.CONNECT_CANCELLED.getMessage());
            }
        }

        @Override
        public final HttpResponse process(HttpRequest request) throws TaskError {
            HttpURLConnection conn = null;

            // failWithReason always throws; the return only satisfies the compiler.
            if (request == null) {
                failWithReason(ErrorCode.BAD_REQUEST, ErrorCode.BAD_REQUEST.getMessage());
                return null;
            }

            this.request = request;
            // A cache hit returns a synthetic 200 response straight away, with no log entry and no
            // timeout posted.
            HttpResponse response = readFromCache(request);
            if (response != null) {
                return response;
            }
            response = new HttpResponse();
            String spec = redirectUrl;
            if (spec == null) {
                spec = buildUrl(request);
            }
            // Each call, including each redirect hop, gets a fresh log id. The log entry is stored
            // under that id at the start, again on connect, and once more in the finally block.
            int id = HttpRequestLog.nextId();
            responseBuilder = new HttpRequestLog.Builder(id);
            cacheResponse(id, responseBuilder
                    .setUri(Uri.parse(spec))
                    .setPriority(requestId)
                    .setCategory(method)
                    .recordStart());
            // writeTimeoutMs acts as a deadline for the whole request, on top of the per-socket
            // connect and read timeouts. A value of zero or below disables the watchdog.
            if (config.writeTimeoutMs > 0) {
                timeoutHandler.postDelayed(timeoutTask, config.writeTimeoutMs);
            }
            response.uri = Uri.parse(spec);
            // This check runs before the try, so the pending timeout is removed here by hand;
            // otherwise it would fire later on a task that has already failed.
            if (TextUtils.isEmpty(spec)) {
                timeoutHandler.removeCallbacks(timeoutTask);
                failWithReason(ErrorCode.BAD_REQUEST, ErrorCode.BAD_REQUEST.getMessage());
            }
            try {
                try {
                    URL url = new URL(spec);
                    // Firebase Performance Monitoring wraps the connection so that it records the
                    // request. The cast assumes the spec is an http or https URL.
                    conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    conn.setConnectTimeout(config.connectTimeoutMs);
                    conn.setReadTimeout(config.readTimeoutMs);
                    conn.setRequestMethod(method);
                    // Allows the platform HTTP response cache to answer; the response source
                    // header recorded below reflects that.
                    conn.setUseCaches(true);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                    // Attributes this thread's socket traffic to the tag until the finally block
                    // clears it.
                    TrafficStats.setThreadStatsTag(0xf001);
                    Map<String, String> headers = request.getHeaders();
                    if (headers != null) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            conn.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    // The cancellation check sits before the body is written and the request is
                    // sent, so a task cancelled during setup opens no exchange.
                    checkCancelled();
                    if (isSlowNetworkSimulated()) {
                        SystemClock.sleep(simulateSlowNetwork());
                    }
                    // The base class writes nothing, so a GET sends no body. PostTask overrides
                    // this to send form or multipart data.
                    writeRequestBody(conn, request);
                    response.responseCode = conn.getResponseCode();
                    if (response.responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || response.responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || response.responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                        redirectUrl = conn.getHeaderField("Location");
                        // The recursive call returns the redirected response directly. This call's
                        // finally block still runs afterwards, disconnecting the first connection
                        // and removing the timeout.
                        return process(request);
                    }
                    onConnected(conn);
                    cacheResponse(id, responseBuilder.setResponseCode(response.responseCode)
                            .setLabel(conn.getHeaderField("X-Android-Response-Source")).recordConnected());
                    response.message = conn.getResponseMessage();
                    // A second cancellation point before the possibly large body is read.
                    checkCancelled();
                    try {
                        setInputStream(conn.getInputStream());
                        response.body = CharStreams.toString(inputReader);
                        responseBuilder.setContentLength(response.body.length());
                    } catch (TaskError e) {
                        throw e;
                    } catch (IOException e) {
                        // HttpURLConnection throws on getInputStream for error statuses such as
                        // 404. The error body is then read from getErrorStream, and if none exists
                        // the original IOException propagates.
                        InputStream errorStream = conn.getErrorStream();
                        if (errorStream == null) {
                            throw e;
                        }
                        setInputStream(errorStream);
                        response.body = CharStreams.toString(inputReader);
                        Log.debug("HttpTask", "[WebRequest] get error String, URL:" + request.buildUrlWithParams());
                    }
                    if (!request.isSecure()) {
                        Log.debug("HttpTask", String.format("Request Done: %s", request.getBaseUrl()));
                    }
                } catch (SocketTimeoutException e) {
                    // A SocketTimeoutException rethrown from the inner block also lands here,
                    // since this catch is tried before the general IOException catch.
                    response.message = e.getClass().getSimpleName();
                    failWithException(ErrorCode.TIMEOUT, e);
                } catch (IOException e) {
                    // Thread.interrupted also clears the interrupt flag. An interrupted thread
                    // reports CONNECT_CANCELLED (-5), and any other I/O failure reports
                    // BAD_REQUEST (-2).
                    if (Thread.interrupted()) {
                        failWithException(ErrorCode.CONNECT_CANCELLED, e);
                    } else {
                        failWithException(ErrorCode.BAD_REQUEST, e);
                    }
                }
            } finally {
                TrafficStats.clearThreadStatsTag();
                if (conn != null) {
                    conn.disconnect();
                }
                timeoutHandler.removeCallbacks(timeoutTask);
                responseBuilder.recordEnd();
                // When the watchdog fired, the log entry gets code -6 whatever status was
                // recorded, and the response keeps connectTime 0.
                if (aborted.get()) {
                    responseBuilder.setResponseCode(ErrorCode.TIMEOUT.getCode());
                } else {
                    response.connectTime = responseBuilder.connectTime;
                }
                cacheResponse(id, responseBuilder);
                // Closing here rather than on each path means both the request stream and the
                // response stream are released on success, on failure and on abort.
                closeResources();
            }
            return response;
        }

        public void onConnected(HttpURLConnection connection) {

        }

        public void writeRequestBody(HttpURLConnection conn, HttpRequest request) throws IOException {

        }

        /**
         * Only requests marked multipart use the stored cache.
         */
        public HttpResponse readFromCache(HttpRequest request) {

            if (request.isMultipart()) {
                Cache cache = CacheDatabases.getCache().getCache(request);
                // On a hit with non-empty data, the cached text is served at once. Non-chunked
                // requests also get a background refresh by the same HTTP method, so the next read
                // sees newer data.
                if (cache != null && !TextUtils.isEmpty(cache.data)) {
                    request.getListener();
                    if (request.isChunked()) {
                        request.getErrorListener();
                    } else {
                        refreshCache(request, method.equals("GET"));
                    }
                    return new HttpResponse(HttpURLConnection.HTTP_OK, cache.data);
                } else {
                    // this.request has already been set by process, so this removes the same
                    // request's stale or empty entry before the network fetch.
                    CacheDatabases.getCache().remove(this.request);
                    cacheMissed = true;
                }
            }
            return null;
        }

        public abstract String buildUrl(HttpRequest request);

        /**
         * Always throws. A null reason becomes "Unknown reason", and the error code is copied into
         * the current log entry when one exists.
         */
        public void failWithReason(ErrorCode error, String reason) throws TaskError {
            if (reason == null) {
                reason = "Unknown reason";
            }
            if (responseBuilder != null) {
                responseBuilder.setResponseCode(error.getCode());
            }
            if (request != null && !request.isSecure()) {
                Log.debug("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)", request.getBaseUrl(), error.getMessage(), reason));
            }
            throw new TaskError().setErrorCode(error.getCode()).setMessage(reason);
        }

        /**
         * Always throws, wrapping e. The message is taken from e.getMessage(), which may be null.
         */
        public void failWithException(ErrorCode error, Throwable e) throws TaskError {
            if (responseBuilder != null) {
                responseBuilder.setResponseCode(error.getCode());
            }
            if (request != null && !request.isSecure()) {
                Log.debug("HttpTask", String.format("Request fail: %s, code (%s), reason (%s)", request.getBaseUrl(), error.getMessage(), e.getMessage()));
            }
            throw new TaskError(e).setErrorCode(error.getCode()).setMessage(e.getMessage());
        }

        @Override
        public synchronized void onResult(HttpResponse httpResponse) {
            // Only cache misses of multipart requests are written here, so results served from the
            // cache are not written back again.
            if (cacheMissed && httpResponse.responseCode == HttpURLConnection.HTTP_OK) {
                CacheDatabases.getCache().putCache(request, httpResponse.body);
            }
            super.onResult(httpResponse);
        }

        /**
         * Throws TIMEOUT when the watchdog has already aborted. Otherwise it registers the stream
         * with closer and wraps it as UTF-8 text.
         */
        public final void setInputStream(InputStream stream) throws TaskError {
            synchronized (aborted) {
                if (aborted.get()) {
                    throw new TaskError().setErrorCode(ErrorCode.TIMEOUT.getCode());
                } else {
                    inputReader = new InputStreamReader(closer.register(stream), Charsets.UTF_8);
                }
            }
        }

        /**
         * Guava's Closer closes the registered streams in reverse order of registration. A close
         * failure is ignored because the response has already been read or abandoned.
         */
        public final void closeResources() {
            try {
                closer.close();
            } catch (IOException e) {
            }
        }

    }

    public static class GetTask extends HttpTask {
        public GetTask() {
            super("GET");
        }

        @Override
        public String buildUrl(HttpRequest request) {
            // A GET carries its parameters in the URL, so the full URL comes from
            // buildUrlWithParams.
            return request == null ? null : request.buildUrlWithParams();
        }
    }

    public static class PostTask extends HttpTask {
        public PostTask() {
            super("POST");
        }

        @Override
        public String buildUrl(HttpRequest request) {
            // A POST uses the bare base URL; its parameters go into the body written by
            // writeRequestBody.
            return request == null ? null : request.getBaseUrl();
        }

        @Override
        public void writeRequestBody(HttpURLConnection conn, HttpRequest request) throws IOException {
            // The request is sent as multipart/form-data when getMethod() is not the form content
            // type and the request has a body. Otherwise the encoded parameters are sent as a
            // form.
            if (!"application/x-www-form-urlencoded".equals(request.getMethod()) && request.hasBody()) {
                // The boundary is the current time in hex between four equals signs; for example,
                // 255 ms would give "====ff====".
                String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
                conn.setDoOutput(true);
                DataOutputStream os = closer.register(new DataOutputStream(conn.getOutputStream()));
                request.writeMultipart(new PrintWriter(os), os, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoOutput(true);
                DataOutputStream os = closer.register(new DataOutputStream(conn.getOutputStream()));
                // DataOutputStream.writeBytes writes only the low byte of each char, so the
                // encoded parameter string is sent one byte per character.
                os.writeBytes(request.encodeParams());
                os.flush();
            }
        }
    }

    public static enum RetryOption {
        /**
         * NoRetry makes one attempt with unchanged timeouts. DefaultRetry makes three attempts,
         * started 3000 ms apart, each with twice the previous connect and read timeouts.
         */
        NoRetry(1, 0, 1f),
        DefaultRetry(3, 3000, 2f);

        private final int retryIntervalMs;
        private final float retryTimeoutMultiple;
        private final int maxCount;

        private RetryOption(int maxCount, int interval, float retryTimeoutMultiple) {
            this.maxCount = maxCount;
            this.retryIntervalMs = interval;
            this.retryTimeoutMultiple = retryTimeoutMultiple;
        }

        public static int getMaxCount(RetryOption option) {
            return option.maxCount;
        }

        public static float getRetryTimeoutMultiple(RetryOption option) {
            return option.retryTimeoutMultiple;
        }

        public static int getRetryIntervalMs(RetryOption option) {
            return option.retryIntervalMs;
        }
    }

    public static class TimeoutConfig {
        /**
         * All three timeouts are 30000 ms, set by the builder's resetTimeouts.
         */
        public static final TimeoutConfig DEFAULT = new TimeoutConfigBuilder().build();
        public static final TimeoutConfig SLOW_NETWORK = new TimeoutConfigBuilder()
                .setConnectTimeout(3000)
                .setReadTimeout(3000)
                .setWriteTimeout(15000)
                .build();

        public int connectTimeoutMs;
        public int readTimeoutMs;
        /**
         * Used by process as the overall watchdog deadline; zero or below turns the watchdog off.
         */
        public int writeTimeoutMs;

        public TimeoutConfig(TimeoutConfigBuilder builder) {
            connectTimeoutMs = TimeoutConfigBuilder.getConnectTimeout(builder);
            readTimeoutMs = TimeoutConfigBuilder.getReadTimeout(builder);
            writeTimeoutMs = TimeoutConfigBuilder.getWriteTimeout(builder);
        }

        /**
         * The retry builders change the fields of this copy, which leaves shared instances such as
         * DEFAULT untouched.
         */
        public TimeoutConfig(TimeoutConfig config) {
            connectTimeoutMs = config.connectTimeoutMs;
            readTimeoutMs = config.readTimeoutMs;
            writeTimeoutMs = config.writeTimeoutMs;
        }

        public static class TimeoutConfigBuilder {
            public int connectTimeoutMs;
            public int readTimeoutMs;
            public int writeTimeoutMs;

            public TimeoutConfigBuilder() {
                // resetTimeouts is final, so the constructor cannot run an overridden version on a
                // partly built subclass.
                resetTimeouts();
            }

            public static int getConnectTimeout(TimeoutConfigBuilder builder) {
                return builder.connectTimeoutMs;
            }

            public static int getReadTimeout(TimeoutConfigBuilder builder) {
                return builder.readTimeoutMs;
            }

            public static int getWriteTimeout(TimeoutConfigBuilder builder) {
                return builder.writeTimeoutMs;
            }

            public TimeoutConfig build() {
                return new TimeoutConfig(this);
            }

            public TimeoutConfigBuilder setConnectTimeout(int timeout) {
                this.connectTimeoutMs = timeout;
                return this;
            }

            public final TimeoutConfigBuilder resetTimeouts() {
                this.connectTimeoutMs = 30000;
                this.readTimeoutMs = 30000;
                this.writeTimeoutMs = 30000;
                return this;
            }

            public TimeoutConfigBuilder setWriteTimeout(int timeout) {
                this.writeTimeoutMs = timeout;
                return this;
            }

            public TimeoutConfigBuilder setReadTimeout(int readTimeout) {
                this.readTimeoutMs = readTimeout;
                return this;
            }
        }

    }

    public static class ErrorCode {
        /**
         * The codes are negative, which keeps them apart from HTTP status codes when both are
         * stored as the log's response code.
         */
        public static final ErrorCode CONNECT_FAIL = create(-1, "E_CONNECT_FAIL");
        public static final ErrorCode BAD_REQUEST = create(-2, "E_BAD_REQUEST");
        public static final ErrorCode NOT_INITIALIZED = create(-3, "E_NOT_INITIALIZED");
        public static final ErrorCode EMPTY_RESPONSE = create(-4, "E_EMPTY_RESPONSE");
        public static final ErrorCode CONNECT_CANCELLED = create(-5, "E_CONNECT_CANCELLED");
        public static final ErrorCode TIMEOUT = create(-6, "E_TIMEOUT");
        public static final ErrorCode ILLEGAL_PARAMETER = create(-7, "E_ILLEGAL_PARAMETER");

        public final int code;
        public final String message;

        public static ErrorCode create(int c, String msg) {
            return new ErrorCode(c, msg);
        }

        public ErrorCode(int c, String msg) {
            code = c;
            message = msg;
        }

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }

    public static class HttpResponse {
        /**
         * Stays 0 on a fresh response until the server answers; cache hits use 200.
         */
        public int responseCode;
        public String message;
        public String body;
        /**
         * Copied from the log builder only when the watchdog did not abort the request.
         */
        public long connectTime;
        public Uri uri;

        public HttpResponse() {

        }

        public HttpResponse(int responseCode, String body) {
            this.responseCode = responseCode;
            this.body = body;
        }
    }

    public static class ResponseBodyTask extends PromisedTask<HttpResponse, Void, String> {
        public String process(HttpResponse response) {
            // A null response yields a null body, not an exception.
            return (response != null) ? response.body : null;
        }
    }

    /**
     * Both bounds must be non-zero to enable the simulated delay, and slowMaxMs must exceed
     * slowMinMs, because nextInt needs a positive bound.
     */
    public static int slowMinMs = 0;
    public static int slowMaxMs = 0;

    public static final SecureRandom random = SecureRandomProvider.getSecureRandom();

    public static HttpTask newGetTask(TimeoutConfig config) {
        return new GetTask().setConfig(config);
    }

    public static PromisedTask<HttpRequest, Float, HttpResponse> runGet() {
        return runGetWithRetry(TimeoutConfig.DEFAULT, RetryOption.NoRetry);
    }

    /**
     * Attempt i scales the connect and read timeouts by the multiple raised to the power i, while
     * the write deadline is copied as it stands. For DefaultRetry with DEFAULT, that gives 30000,
     * 60000 and 120000 ms, with delays of 0, 3000 and 6000 ms and request ids 0, 1 and 2.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> runGetWithRetry(TimeoutConfig config, RetryOption retryOption) {
        List<PromisedTask<HttpRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int i = 0; i < RetryOption.getMaxCount(retryOption); i++) {
            TimeoutConfig configCopy = new TimeoutConfig(config);
            double times = Math.pow((double) RetryOption.getRetryTimeoutMultiple(retryOption), i);
            configCopy.connectTimeoutMs = (int) (config.connectTimeoutMs * times);
            configCopy.readTimeoutMs = (int) (config.readTimeoutMs * times);
            PromisedTask task = newGetTask(configCopy).setRequestId(i).setDelay((long) i * RetryOption.getRetryIntervalMs(retryOption));
            tasks.add(task);
        }
        return PromisedTask.allOf(tasks);
    }

    public static HttpTask newPostTask(TimeoutConfig config) {
        return new PostTask().setConfig(config);
    }

    public static PromisedTask<HttpRequest, Float, HttpResponse> runPost() {
        return runPostWithRetry(TimeoutConfig.DEFAULT, RetryOption.NoRetry);
    }

    /**
     * Builds POST attempts exactly as runGetWithRetry builds GET attempts.
     */
    public static PromisedTask<HttpRequest, Float, HttpResponse> runPostWithRetry(TimeoutConfig config, RetryOption retryOption) {
        List<PromisedTask<HttpRequest, Float, HttpResponse>> tasks = new ArrayList<>();
        for (int i = 0; i < RetryOption.getMaxCount(retryOption); i++) {
            TimeoutConfig configCopy = new TimeoutConfig(config);
            double times = Math.pow((double) RetryOption.getRetryTimeoutMultiple(retryOption), i);
            configCopy.connectTimeoutMs = (int) (config.connectTimeoutMs * times);
            configCopy.readTimeoutMs = (int) (config.readTimeoutMs * times);
            PromisedTask task = newPostTask(configCopy).setRequestId(i).setDelay((long) i * RetryOption.getRetryIntervalMs(retryOption));
            tasks.add(task);
        }
        return PromisedTask.allOf(tasks);
    }

    public static Map<Integer, HttpRequestLog> responseCache;

    // Access-ordered map that drops the least recently used entry once maxSize is exceeded.
    public static <K, V> Map<K, V> createLruMap(final int maxSize) {
        // The initial capacity is 1.5 times maxSize (150 for 100) and the map runs in access
        // order, so reads also refresh an entry. The synchronized wrapper lets request threads
        // write to it concurrently.
        return Collections.synchronizedMap(
                new LinkedHashMap<K, V>((maxSize * 3 / 2), 0.7f, true) {
                    @Override
                    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                        // Runs after each insertion, so the map never holds more than maxSize
                        // entries.
                        return size() > maxSize;
                    }
                });
    }

    public static Map<Integer, HttpRequestLog> getResponseCache() {
        if (responseCache == null) {
            initCache(100);
        }
        return responseCache;
    }

    public static int simulateSlowNetwork() {
        // The delay falls in [slowMinMs, slowMaxMs); with 500 and 1500, it is nextInt(1000) plus
        // 500, that is 500 to 1499 ms.
        int slow = random.nextInt(slowMaxMs - slowMinMs) + slowMinMs;
        Log.debug("NetTask", "simulate slow network [" + slowMinMs + ", " + slowMaxMs + "] : " + slow);
        return slow;
    }

    public static void initCache(int size) {
        responseCache = createLruMap(size);
    }

    public static boolean isSlowNetworkSimulated() {
        return slowMinMs != 0 && slowMaxMs != 0;
    }

    /**
     * Each call stores a fresh snapshot built from the builder under the same id, replacing the
     * earlier snapshot. The log is created lazily with room for 100 entries.
     */
    public static void cacheResponse(int id, HttpRequestLog.Builder builder) {
        if (responseCache == null) {
            initCache(100);
        }
        responseCache.put(id, builder.build());
    }

}
