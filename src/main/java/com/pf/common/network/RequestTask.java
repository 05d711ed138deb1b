/*
 * Runs one HTTP GET or POST as a network task and converts the response body into a typed Result.
 * A RequestTaskBuilder collects the request provider, converter, priority, method, headers,
 * optional lifecycle activity and response listener, and build or submit freezes them into a task.
 * compute gets an HttpRequest from the provider and hands it to executeWithRetry, which tries it
 * under growing timeouts. sendRequest dispatches to doGet or doPost, which open the connection,
 * read the body as UTF-8 and record start, connect and end through HttpRequestLog and NetTask. A
 * successful body then goes to responseCache and finally to the ResponseConverter.
 */
package com.pf.common.network;

import android.app.Activity;
import android.net.TrafficStats;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.pf.common.io.IO;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.HttpRequest;
import com.pf.common.utility.HttpRequestLog;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetTask;

import io.reactivex.annotations.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import com.google.common.base.Charsets;
import validation.Preconditions2;

public final class RequestTask<Result> extends NetworkTask<Result> {
    private static final String TAG = "RequestTask";

    /**
     * Millisecond timeouts for the early attempts of executeWithRetry, used for both connect and
     * read. With these two values a request gets up to three tries: 3000, 6000 and finally 21000.
     */
    public static final List<Integer> RETRY_TIMEOUTS = ImmutableList.of(3000, 6000);

    @NonNull
    public final HandlerProvider requestProvider;

    /**
     * Extra headers added to every connection after the fixed ones, and also passed to
     * NetworkTask.listener with each status or error report.
     */
    public final List<Pair<String, String >> headers;

    /**
     * Picks doGet or doPost in sendRequest, and its name is sent as the HTTP verb.
     */
    public final RequestMethod requestMethod;

    @NonNull
    public final ResponseConverter<Result> responseConverter;

    @NonNull
    public final ResponseListener responseCache;

    /**
     * Mutable setup for a RequestTask. Only the provider and the converter are required; the
     * defaults are HIGH priority, POST, no headers, no activity and ResponseListener.NO_OP.
     */
    public static final class RequestTaskBuilder<Result> {

        @NonNull
        public final HandlerProvider urlUtils;

        @NonNull
        public final ResponseConverter<Result> responseConverter;

        @NonNull
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.HIGH;

        @NonNull
        public RequestMethod requestMethod = RequestMethod.POST;

        /**
         * Callers add headers to this builder directly. They are copied into the task's immutable
         * list when the task is constructed, so headers added later do not reach a task that was
         * already built.
         */
        public final ImmutableList.Builder<Pair<String, String>> headers = ImmutableList.builder();

        @Nullable
        public Activity activity;

        @NonNull
        public ResponseListener responseCache = ResponseListener.NO_OP;

        public RequestTaskBuilder(@NonNull HandlerProvider urlUtils,
                                         @NonNull ResponseConverter<Result> responseConverter) {
            this.urlUtils = Preconditions2.checkNotNull(urlUtils, "urlUtils can't be null");
            this.responseConverter = Preconditions2.checkNotNull(responseConverter, "responseConverter can't be null");
        }

        /**
         * Ties the built task to the lifecycle of the given activity.
         *
         * @param activity lifecycle activity
         * @return an builder object
         */
        public RequestTaskBuilder<Result> setLifecycleActivity(@NonNull Activity activity){
            this.activity = Preconditions2.checkNotNull(activity, "lifecycleActivity can't be null");
            return this;
        }

        public RequestTaskBuilder<Result> setResponseCache(@NonNull ResponseListener responseListener) {
            this.responseCache = Preconditions2.checkNotNull(responseListener);
            return this;
        }

        public RequestTaskBuilder<Result> setPriority(@NonNull NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public RequestTaskBuilder<Result> setRequestMethod(@NonNull RequestMethod requestMethod) {
            this.requestMethod = Preconditions2.checkNotNull(requestMethod, "requestMethod can't be null");
            return this;
        }

        /**
         * submit current request task
         *
         * @param executor     executor
         * @param callExecutor callback executor
         * @return request result
         */
        public Single<Result> submit(@NonNull NetworkTaskManager executor, @Nullable Scheduler callExecutor) {
            final RequestTask<Result> networkTask = new RequestTask<>(this);
            if (activity != null) {
                NetworkLifecycleFragment.attachTask(networkTask, activity);
            }
            // Construction and lifecycle attachment match build; the manager then runs the task
            // and returns its converted result as a Single, with callExecutor passed along.
            return executor.submitAndMap(networkTask, callExecutor);
        }

        /** submit under the name other callers use. */
        public Single<Result> toSingle(@NonNull NetworkTaskManager executor, @Nullable Scheduler callExecutor) {
            return submit(executor, callExecutor);
        }

        /**
         * Returns the task without submitting it, so the caller must schedule it; attachment to
         * the lifecycle still happens here if an activity was set.
         */
        public RequestTask<Result> build() {
            final RequestTask<Result> networkTask = new RequestTask<>(this);
            if (activity != null) {
                NetworkLifecycleFragment.attachTask(networkTask, activity);
            }
            return networkTask;
        }
    }

    public RequestTask(RequestTaskBuilder<Result> builder) {
        super(builder.priority);
        this.requestProvider = builder.urlUtils;
        this.responseConverter = builder.responseConverter;
        this.requestMethod = builder.requestMethod;
        this.headers = builder.headers.build();
        this.responseCache = builder.responseCache;
    }

    /**
     * Connects to postUrl, which doPost passes as the base URL without query parameters, and
     * writes the encoded parameters as the body. The connection is returned with its request
     * already sent. On any failure the partly built connection is disconnected and the error is
     * rethrown as a runtime exception.
     */
    private HttpURLConnection openUrlEncodedConnection(HttpRequest request, String postUrl, int timeout) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(postUrl);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            // This sets a process-wide system property, not an option of this one connection.
            System.setProperty("http.maxConnections", "10");
            // Caching Requests
            urlConnection.setUseCaches(true);

            // If checkAbort throws, the catch below disconnects the connection before anything has
            // been written.
            checkAbort();

            urlConnection.setRequestMethod(requestMethod.name);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // addRequestProperty adds a value to the header; a custom header with the same name as
            // User-Agent or Content-Type gets an extra value and does not replace the one set
            // above.
            for (Pair<String , String > header : headers) {
                urlConnection.addRequestProperty(header.first, header.second);
            }

            // Send data
            urlConnection.setDoOutput(true);
            // writeBody opens the output stream, so setDoOutput(true) must come first.
            writeBody(urlConnection, request);
            return urlConnection;
        } catch (Throwable e) {
            disconnectQuietly(urlConnection);
            throw ExceptionUtils.toRuntime(e);
        }
    }

    /**
     * Unlike the POST helpers, this only configures the connection; nothing is sent until doGet
     * calls getResponseCode. Query parameters are already part of getUrl.
     */
    private HttpURLConnection openGetConnection(String getUrl, int timeout) {
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(getUrl);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            checkAbort();

            urlConnection.setRequestMethod(requestMethod.name);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            urlConnection.setUseCaches(true);

            for (Pair<String , String > header : headers) {
                urlConnection.addRequestProperty(header.first, header.second);
            }

            // Timeouts are set after the headers here, which still works because they only need to
            // be in place before the connection is made.
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            return urlConnection;
        } catch (Throwable e){
            disconnectQuietly(urlConnection);
            throw ExceptionUtils.toRuntime(e);
        }
    }

    /**
     * Uses the full URL with parameters rather than the base URL, and the HttpRequest writes the
     * parts of the multipart body itself.
     */
    private HttpURLConnection openMultipartConnection(HttpRequest request, int timeout) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(request.buildUrlWithParams());
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);

            System.setProperty("http.maxConnections", "10");
            // Caching Requests
            urlConnection.setUseCaches(true);

            checkAbort();

            urlConnection.setRequestMethod(requestMethod.name);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The boundary depends on the current millisecond: a clock value of 1000 gives
            // "====3e8====". The same string must go to both the Content-Type header and
            // writeMultipartBody.
            String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            for (Pair<String , String > header : headers) {
                urlConnection.addRequestProperty(header.first, header.second);
            }

            // Send data
            urlConnection.setDoOutput(true);
            writeMultipartBody(urlConnection, request, boundary);
            return urlConnection;

        } catch (Throwable e){
            disconnectQuietly(urlConnection);
            throw ExceptionUtils.toRuntime(e);
        }
    }

    /**
     * Multipart is chosen only when the request's method string is "multipart/form-data" and the
     * request has file parts. A multipart request without files gets a URL-encoded body sent to
     * postUrl.
     */
    private HttpURLConnection openConnection2(HttpRequest request, String postUrl, int timeout) {
        if (request.getMethod().equals("multipart/form-data") && request.hasFileParts()) {
            return openMultipartConnection(request, timeout);
        } else {
            return openUrlEncodedConnection(request, postUrl, timeout);
        }
    }

    /**
     * Accepts null and swallows errors from disconnect, so it can run on error and finally paths
     * without hiding the original exception.
     */
    private static void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Reads the whole body as UTF-8 line by line and joins the lines with no separator, so "a\nb"
     * comes back as "ab". checkAbort runs before each line is appended, and the readers are closed
     * whether the read succeeds or fails.
     */
    private String readResponse(HttpURLConnection urlConnection) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            // Get Response
            inputStream = urlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder postResponse = new StringBuilder();
            String line = bufferedReader.readLine();
            while (line != null) {
                checkAbort();
                postResponse.append(line);
                line = bufferedReader.readLine();
            }

            return postResponse.toString();
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(e);
        } finally {
            IO.closeQuietly(bufferedReader, inputStreamReader, inputStream);
        }
    }

    /**
     * Only GET and POST are handled; any other method reaches the AssertionError.
     */
    private HttpResponse<String> sendRequest(HttpRequest request, int timeout) {

        final HttpResponse<String> response;
        switch (requestMethod) {
            case GET:
                response = doGet(request, timeout);
                break;

            case POST:
                response = doPost(request, timeout);
                break;

            default:
                throw new AssertionError();
        }

        // This line is reached only after doGet or doPost returned, so the response listener sees
        // successful bodies and never sees failed attempts.
        responseCache.onResponse(request.buildUrlWithParams(), response.getBody());
        return response;
    }

    @NonNull
    private HttpResponse<String> doGet(HttpRequest httpRequest, int timeout) {
        if (httpRequest == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        final String urlString = httpRequest.buildUrlWithParams();
        if (urlString == null) {
            throw new NullPointerException("Bad get url");
        }

        final HttpResponse<String> response;
        HttpURLConnection urlConnection = null;

        int logId = HttpRequestLog.nextId();
        HttpRequestLog.Builder logBuilder = new HttpRequestLog.Builder(logId);
        // The decoded URL is used only for the log entry; the request itself uses urlString
        // unchanged.
        NetTask.cacheResponse(logId, logBuilder
                .setUri(Uri.parse(URLDecoder.decode(urlString)))
                .setPriority(0)
                .setCategory(this.requestMethod.name)
                .recordStart());
        if (NetworkTaskManager.isEnabled()) {
            Log.debug(TAG, "request url #" + logId + "::" + urlString);
        }

        try {
            urlConnection = openGetConnection(urlString, timeout);

            // getResponseCode is the call that connects and sends the GET.
            final int responseCode = urlConnection.getResponseCode();

            if (NetworkTaskManager.isEnabled()) {
                Log.debug(TAG, "response code #" + logId + "::" + responseCode);
            }

            NetTask.cacheResponse(logId, logBuilder
                    .setResponseCode(responseCode)
                    .setLabel(urlConnection.getHeaderField("X-Android-Response-Source"))
                    .recordConnected());

            if (responseCode < 400 || responseCode >= 600) {
                final String postResponse = readResponse(urlConnection);
                logBuilder.setContentLength(postResponse.length());

                checkAbort();

                if (NetworkTaskManager.isEnabled()) {
                    Log.debug(TAG, "GET URL:" + httpRequest.buildUrlWithParams() + ", response = " + postResponse);
                }

                response = new HttpResponse<>(responseCode, postResponse, urlConnection);
            } else {
                throw new IllegalStateException(urlConnection.getResponseMessage() + ", url=" + urlString + ", responseCode=" + responseCode);
            }
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(e);
        } finally {
            // recordEnd runs on both success and failure, and the connection is released after the
            // body has already been read into memory.
            NetTask.cacheResponse(logId, logBuilder.recordEnd());
            disconnectQuietly(urlConnection);
        }

        return response;
    }

    @NonNull
    private HttpResponse<String> doPost(HttpRequest httpRequest, int timeout) {
        checkAbort();
        final HttpResponse<String> response;
        HttpURLConnection urlConnection = null;

        int logId = HttpRequestLog.nextId();
        HttpRequestLog.Builder logBuilder = new HttpRequestLog.Builder(logId);

        if (httpRequest == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        final String postUrl = httpRequest.getBaseUrl();
        if (postUrl == null) {
            throw new NullPointerException("Bad post url");
        }
        NetTask.cacheResponse(logId, logBuilder
                .setUri(Uri.parse(httpRequest.buildUrlWithParams()))
                .setPriority(0)
                .setCategory(this.requestMethod.name)
                .recordStart());

        // Stays 0 if the failure comes before a status is read, for example a connect timeout, so
        // errorCode 0 marks a failure that happened before any response status.
        int responseCode = 0;
        try {
            urlConnection = openConnection2(httpRequest, postUrl, timeout);

            // The body was already written while the connection was opened, so this call only
            // reads the server's status.
            responseCode = urlConnection.getResponseCode();
            NetTask.cacheResponse(logId, logBuilder
                    .setResponseCode(responseCode)
                    .setLabel(urlConnection.getHeaderField("X-Android-Response-Source"))
                    .recordConnected());
            if (NetworkTaskManager.isEnabled()) {
                Log.debug(TAG, "POST URL:" + httpRequest.buildUrlWithParams());
            }

            final String postResponse = readResponse(urlConnection);
            logBuilder.setContentLength(postResponse.length());

            checkAbort();

            if (NetworkTaskManager.isEnabled()) {
                Log.debug(TAG, "POST URL:" + httpRequest.buildUrlWithParams() + ", response = " + postResponse);
            }

            response = new HttpResponse<>(responseCode, postResponse, urlConnection);
        } catch (AbortByPausedException e) {
            throw ExceptionUtils.toRuntime(e);
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(new RequestTaskException(responseCode, postUrl, e));
        } finally {
            NetTask.cacheResponse(logId, logBuilder.recordEnd());
            disconnectQuietly(urlConnection);
        }

        return response;
    }

    /**
     * Sends the URL-encoded parameter string as UTF-8 bytes and closes the stream, which completes
     * the request body before the response is read.
     */
    private void writeBody(HttpURLConnection urlConnection, HttpRequest httpRequest) {
        final String requestString = httpRequest.encodeParams();

        OutputStream outputStream = null;
        DataOutputStream wr = null;

        try {
            outputStream = urlConnection.getOutputStream();
            // Send the request
            wr = new DataOutputStream(outputStream);
            wr.write(requestString.getBytes(Charsets.UTF_8));
            wr.flush();
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(e);
        } finally {
            IO.closeQuietly(wr, outputStream);
        }
    }

    /**
     * HttpRequest writes the parts using the boundary already announced in Content-Type; the
     * streams are closed afterwards, even on failure.
     */
    private void writeMultipartBody(HttpURLConnection urlConnection, HttpRequest request, String boundary) {
        OutputStream outputStream = null;
        DataOutputStream wr = null;

        try {
            outputStream = urlConnection.getOutputStream();
            wr = new DataOutputStream(outputStream);

            request.writeMultipartBody(wr, boundary);
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(e);
        } finally {
            IO.closeQuietly(wr, outputStream);
        }
    }

    @Override
    public Result compute() {
        try {
            return responseConverter.convert(executeWithRetry(requestProvider.get()));
        } catch (Throwable e) {
            throw ExceptionUtils.toRuntime(e);
        }
    }

    /**
     * Calls the provider again rather than returning a stored request.
     */
    public HttpRequest getRequest() {
        return requestProvider.get();
    }

    /**
     * Tries the request once per RETRY_TIMEOUTS value and then once more at 21000 ms, returning
     * the first body it gets. AbortByPausedException stops the loop at once with no further tries.
     * After a success, NetworkTask.listener.onStatus receives the status code, a new HttpRequest
     * built from the request, the method and the headers. Anything the listener throws is only
     * logged and never fails the request.
     */
    public final String executeWithRetry(@NonNull HttpRequest request) {
        Preconditions2.checkNotNull(request);
        // Short timeouts are retried silently; the last, longest attempt reports its failure.
        for (int timeout : RETRY_TIMEOUTS) {
            try {
                // Tags this thread's socket traffic with the current bucket for TrafficStats. The
                // finally block clears the tag so it does not carry over to the thread's next job.
                TrafficStats.setThreadStatsTag(NetworkTaskManager.currentThreadBucket());
                HttpResponse<String> response = sendRequest(request, timeout);
                try {
                    NetworkTask.listener.onStatus(response.getCode(), new HttpRequest(request), requestMethod, headers);
                } catch (Throwable t) {
                    Log.errorWithThrowable(TAG, "onNetworkErrorListener", t);
                }
                return response.getBody();
            } catch (AbortByPausedException e) {
                throw ExceptionUtils.toRuntime(e);
            } catch (Throwable e) {
                Log.debugWithThrowable(TAG, "retry " + request.buildUrlWithParams() + " with error", e);
            } finally {
                TrafficStats.clearThreadStatsTag();
            }
        }

        try {
            TrafficStats.setThreadStatsTag(NetworkTaskManager.currentThreadBucket());
            // Final attempt with the longest timeout: if the 3000 ms and 6000 ms attempts both
            // fail, this third try gets 21000 ms for connect and read.
            HttpResponse<String> response = sendRequest(request, 21000);
            try {
                NetworkTask.listener.onStatus(response.getCode(), new HttpRequest(request), requestMethod, headers);
            } catch (Throwable t) {
                Log.errorWithThrowable(TAG, "onNetworkErrorListener", t);
            }
            return response.getBody();
        } catch (AbortByPausedException e) {
            throw ExceptionUtils.toRuntime(e);
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "URL:" + request.buildUrlWithParams() + ", failed with exception", e);
            try {
                // Only this last failure is reported to NetworkTask.listener.onError, once per
                // call, before the error is rethrown.
                NetworkTask.listener.onError(e, new HttpRequest(request), requestMethod, headers);
            } catch (Throwable t) {
                Log.errorWithThrowable(TAG, "onNetworkErrorListener", t);
            }
            throw ExceptionUtils.toRuntime(e);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * Failure raised by doPost: errorCode is the HTTP status read before the failure, or 0, the
     * message is the POST base URL, and the cause is the original error.
     */
    public static class RequestTaskException extends RuntimeException {
        public final int errorCode;

        public RequestTaskException(int errorCode, String message, Throwable error) {
            super(message, error);
            this.errorCode = errorCode;
        }

        /**
         * For example, a read failure after status 500 gives "errorCode:500, message:" followed by
         * the URL; the cause is not included.
         */
        @Override
        public String toString() {
            return "errorCode:" + errorCode + ", message:" + getMessage();
        }
    }
}
