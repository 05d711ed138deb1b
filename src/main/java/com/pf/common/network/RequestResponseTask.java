/*
 * Runs one HTTP GET or POST as a network task whose result is a converted HttpResponse. compute
 * takes a request from the provider and hands it to execute, which calls fetch once per timeout
 * attempt. fetch dispatches on the method to doGet or doPost; these open a connection through one
 * of the open*Connection methods, read the body as UTF-8 text, record progress in an
 * HttpRequestLog entry and always disconnect. The raw body goes to the response listener and then
 * through the converter. The nested Builder gathers the provider, converter, method, headers,
 * priority, listener and optional activity, then submits a new task to a manager.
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

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import com.google.common.base.Charsets;
import validation.Preconditions2;

public final class RequestResponseTask<T> extends NetworkTask<HttpResponse<T>> {
    /**
     * Per-attempt timeouts for a GET, used in order before the final 21000 ms attempt. With these
     * two entries, a GET gets up to three attempts: 3000 ms, then 6000 ms, then 21000 ms.
     */
    public static final List<Integer> RETRY_TIMEOUTS_MS = ImmutableList.of(3000, 6000);

    public final HandlerProvider requestProvider;
    public final RequestMethod method;
    public final ResponseConverter<T> responseConverter;
    public final ResponseListener responseListener;
    /**
     * Extra headers in insertion order, added after the default User-Agent and Content-Type.
     * addRequestProperty appends rather than overwrites, so a repeated name, or one that matches a
     * default, is sent with several values.
     */
    public final List<Pair<String, String>> headers;

    /**
     * Fields are read through the Builder's static getters. The header list is frozen here with
     * build(), so headers added to the builder afterwards do not reach this task.
     */
    public RequestResponseTask(Builder<T> builder) {
        super(Builder.getPriority(builder));
        requestProvider = Builder.getRequestProvider(builder);
        responseConverter = Builder.getResponseConverter(builder);
        method = Builder.getMethod(builder);
        headers = Builder.getHeaders(builder).build();
        responseListener = Builder.getListener(builder);
    }

    /**
     * Swallows anything disconnect throws, so cleanup in catch and finally blocks cannot replace
     * the exception that is already propagating.
     */
    public static void disconnectQuietly(final HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * Form POST to the given url. The URL-encoded params are written before the method returns, so
     * the caller only has to ask for the status. On any failure the connection is disconnected and
     * the error is rethrown wrapped.
     */
    public final HttpURLConnection openFormConnection(final HttpRequest request, final String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(true);
            // This is a process-wide system property, not a per-connection setting, and it is set
            // again on every call.
            System.setProperty("http.maxConnections", "10");
            // Runs before the method, headers and body are set, and inside the try, so a throw
            // from checkAbort disconnects the connection with nothing written.
            checkAbort();
            conn.setRequestMethod(method.name);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            for (final Pair<String, String> pair : headers) {
                conn.addRequestProperty(pair.first, pair.second);
            }
            conn.setDoOutput(true);
            writeBody(conn, request);
            return conn;
        } catch (Throwable t) {
            disconnectQuietly(conn);
            throw ExceptionUtils.wrap(t);
        }
    }

    /**
     * The GET connection has no body and no Content-Type. The timeouts can be set after the
     * headers because nothing is sent until the caller asks for the response code.
     */
    public final HttpURLConnection openGetConnection(final String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            checkAbort();
            conn.setRequestMethod(method.name);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setUseCaches(true);

            for (final Pair<String, String> pair : headers) {
                conn.addRequestProperty(pair.first, pair.second);
            }

            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            return conn;
        } catch (Throwable t) {
            disconnectQuietly(conn);
            throw ExceptionUtils.wrap(t);
        }
    }

    /**
     * JSON POST. It targets buildUrlWithParams rather than the base url used by the form path, and
     * the request writes its own JSON body.
     */
    public final HttpURLConnection openJsonConnection(final HttpRequest request, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(request.buildUrlWithParams()).openConnection());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(true);
            checkAbort();
            conn.setRequestMethod(method.name);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("Content-Type", "application/json; utf-8");

            for (final Pair<String, String> pair : headers) {
                conn.addRequestProperty(pair.first, pair.second);
            }

            conn.setDoOutput(true);
            writeJsonBody(conn, request);
            return conn;
        } catch (Throwable t) {
            disconnectQuietly(conn);
            throw ExceptionUtils.wrap(t);
        }
    }

    public final HttpURLConnection openMultipartConnection(final HttpRequest request, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(request.buildUrlWithParams()).openConnection());
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(true);
            System.setProperty("http.maxConnections", "10");
            checkAbort();
            conn.setRequestMethod(method.name);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            // The boundary is the current time in hex between "====" markers, so a millisecond
            // value of 255 gives "====ff====". The same string goes to writeMultipartBody, so the
            // header and the body delimiters match.
            String boundary = "====" + Long.toHexString(System.currentTimeMillis()) + "====";
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=\"" + boundary + "\"");
            for (final Pair<String, String> pair : headers) {
                conn.addRequestProperty(pair.first, pair.second);
            }

            conn.setDoOutput(true);
            writeMultipartBody(conn, request, boundary);
            return conn;
        } catch (Throwable t) {
            disconnectQuietly(conn);
            throw ExceptionUtils.wrap(t);
        }
    }

    /**
     * Multipart is used only when the request's method string is "multipart/form-data" and it has
     * file parts. JSON is used only for "application/json" with a JSON body. Everything else,
     * including multipart with no files, is sent as a URL-encoded form to the given url.
     */
    public final HttpURLConnection openPostConnection(
            final HttpRequest request, final String url, int timeout) {
        if (request.getMethod().equals("multipart/form-data") && request.hasFileParts()) {
            return openMultipartConnection(request, timeout);
        } else if (request.getMethod().equals("application/json") && request.hasJsonBody()) {
            return openJsonConnection(request, timeout);
        } else {
            return openFormConnection(request, url, timeout);
        }
    }

    /**
     * Reads line by line, so line terminators are dropped: a body of "a\nb" comes back as "ab".
     * For a 4xx or 5xx status getInputStream throws, so error responses surface here as exceptions
     * rather than text.
     */
    public final String readResponse(final HttpURLConnection conn) {
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            in = conn.getInputStream();
            inputStreamReader = new InputStreamReader(in, Charsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            String line;
            StringBuilder responseSb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // Checked between lines, so a long body can be stopped partway through.
                checkAbort();
                responseSb.append(line);
            }
            return responseSb.toString();
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            // Closes the readers from outermost to innermost; failures during close are ignored.
            IO.closeQuietly(reader, inputStreamReader, in);
        }
    }

    /**
     * A GET is tried once per RETRY_TIMEOUTS_MS entry; every request then gets an attempt with 21000 ms.
     * AbortByPausedException is never retried. Only the last failure reaches the error listener
     * and the caller.
     */
    public final HttpResponse<T> execute(@NonNull final HttpRequest request) {
        Preconditions2.checkNotNull(request);

        // Retry with the short timeouts first, then make one last attempt with a long timeout.
        // A POST is not idempotent, so it skips the short tries and is sent only once.
        for (int t : RETRY_TIMEOUTS_MS) {
            // The check sits inside the loop, so for a POST the loop exits on its first pass
            // before any fetch.
            if (method == RequestMethod.POST) {
                break;
            }
            try {
                // Tags this thread's socket traffic with the current bucket. The finally clears
                // the tag after every attempt, so it does not carry over to later work on the same
                // thread.
                TrafficStats.setThreadStatsTag(NetworkTaskManager.currentThreadBucket());
                final HttpResponse<T> response = fetch(request, t);

                try {
                    // Status is reported only for a response that fetch returned. A listener that
                    // throws is logged, and the good response is still returned rather than
                    // retried.
                    NetworkTask.listener.onStatus(response.getCode(), new HttpRequest(request), method, headers);
                } catch (Throwable ex) {
                    Log.errorWithThrowable("RequestResponseTask", "onNetworkErrorListener", ex);
                }

                return response;
            } catch (AbortByPausedException ex) {
                throw ExceptionUtils.wrap(ex);
            } catch (Throwable ex) {
                // Any other failure, including a converter error or an HTTP 4xx or 5xx on GET, is
                // logged at debug level, and the loop moves on to the next timeout.
                Log.debugWithThrowable("RequestResponseTask", "retry " + request.buildUrlWithParams() + " with error", ex);
            } finally {
                TrafficStats.clearThreadStatsTag();
            }
        }

        try {
            TrafficStats.setThreadStatsTag(NetworkTaskManager.currentThreadBucket());
            // Final attempt, made for every method, with the long timeout.
            final HttpResponse<T> response = fetch(request, 21000);

            try {
                NetworkTask.listener.onStatus(response.getCode(), new HttpRequest(request), method, headers);
            } catch (Throwable ex) {
                Log.errorWithThrowable("RequestResponseTask", "onNetworkErrorListener", ex);
            }

            return response;
        } catch (AbortByPausedException ex) {
            throw ExceptionUtils.wrap(ex);
        } catch (Throwable ex) {
            Log.errorWithThrowable("RequestResponseTask", "URL:" + request.buildUrlWithParams() + ", failed with exception", ex);

            // An onError that throws is only logged; the original exception is still rethrown to
            // the caller.
            try {
                NetworkTask.listener.onError(ex, new HttpRequest(request), method, headers);
            } catch (Throwable t) {
                Log.errorWithThrowable("RequestResponseTask", "onNetworkErrorListener", t);
            }

            throw ExceptionUtils.wrap(ex);
        } finally {
            TrafficStats.clearThreadStatsTag();
        }
    }

    /**
     * The response listener gets the raw body before conversion. If convert throws, that counts as
     * a failed attempt, which execute retries for a GET.
     */
    public final HttpResponse<T> fetch(final HttpRequest request, int timeout) {
        final HttpResponse<String> response;

        switch (method) {
            case GET:
                response = doGet(request, timeout);
                break;
            case POST:
                response = doPost(request, timeout);
                break;
            default:
                // A RequestMethod other than GET or POST ends here. The AssertionError is caught
                // in execute like any failure, so a GET task is still retried.
                throw new AssertionError();
        }

        responseListener.onResponse(request.buildUrlWithParams(), response.getBody());
        // The status code and connection are taken from the raw response. doGet and doPost have
        // already disconnected that connection in their finally blocks.
        return new HttpResponse<>(response.getCode(), responseConverter.convert(response.getBody()), response.getConnection());
    }

    /**
     * Builds one log entry: start before connecting, connected after the status is known, and end
     * in the finally block even on failure. A status from 400 to 599 throws before the body is
     * read, so for a GET an error body never reaches the listener or the converter.
     */
    public final HttpResponse<String> doGet(final HttpRequest request, int timeout) {
        if (request == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }
        final String url = request.buildUrlWithParams();
        if (url == null) {
            throw new NullPointerException("Bad get url");
        }
        HttpURLConnection conn = null;

        final int id = HttpRequestLog.nextId();
        final HttpRequestLog.Builder cp = new HttpRequestLog.Builder(id);
        // The URL is decoded only for the log entry; the connection uses the undecoded url.
        NetTask.cacheResponse(id, cp.setUri(Uri.parse(URLDecoder.decode(url))).setPriority(0).setCategory(method.name).recordStart());

        if (NetworkTaskManager.isEnabled()) {
            Log.debug("RequestResponseTask", "request url #" + id + "::" + url);
        }

        try {
            conn = openGetConnection(url, timeout);
            final int responseCode = conn.getResponseCode();

            if (NetworkTaskManager.isEnabled()) {
                Log.debug("RequestResponseTask", "response code #" + id + "::" + responseCode);
            }

            NetTask.cacheResponse(id, cp.setResponseCode(responseCode).setLabel(conn.getHeaderField("X-Android-Response-Source")).recordConnected());

            // For example, 404 and 503 count as errors, while 302 or 399 pass through and their
            // body is read.
            final boolean isErrorCode = responseCode >= 400 && responseCode < 600;

            if (isErrorCode) {
                throw new IllegalStateException(conn.getResponseMessage() + ", url=" + url + ", responseCode=" + responseCode);
            }

            final String response = readResponse(conn);
            cp.setContentLength(response.length());
            checkAbort();

            if (NetworkTaskManager.isEnabled()) {
                Log.debug("RequestResponseTask", "GET URL:" + request.buildUrlWithParams() + ", response = " + response);
            }

            return new HttpResponse<>(responseCode, response, conn);
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            NetTask.cacheResponse(id, cp.recordEnd());
            disconnectQuietly(conn);
        }
    }

    /**
     * 
     * Does an HTTP post request
     * 
     * @param request
     *            the HttpRequest object containing all the post data
     * @return the returned contents of the post
     */
    public final HttpResponse<String> doPost(final HttpRequest request, int timeout) {
        // Runs before the log id is taken, so an aborted task records no entry.
        checkAbort();
        final int id = HttpRequestLog.nextId();
        final HttpRequestLog.Builder cp = new HttpRequestLog.Builder(id);

        if (request == null) {
            throw new NullPointerException("Input HttpRequest is null");
        }

        // The base url is used only by the form path. The JSON and multipart paths and the log
        // entry use buildUrlWithParams.
        final String url = request.getBaseUrl();

        if (url == null) {
            throw new NullPointerException("Bad post url");
        }

        HttpURLConnection conn = null;
        NetTask.cacheResponse(id, cp.setUri(Uri.parse(request.buildUrlWithParams()))
                .setPriority(0)
                .setCategory(method.name)
                .recordStart());

        try {
            conn = openPostConnection(request, url, timeout);
            // Unlike doGet, this does no explicit status range check. An HTTP error shows up only
            // when readResponse fails on the input stream.
            final int responseCode = conn.getResponseCode();
            NetTask.cacheResponse(id, cp.setResponseCode(responseCode)
                    .setLabel(conn.getHeaderField("X-Android-Response-Source"))
                    .recordConnected());

            if (NetworkTaskManager.isEnabled()) {
                Log.debug("RequestResponseTask", "POST URL:" + request.buildUrlWithParams());
            }

            String response = readResponse(conn);
            cp.setContentLength(response.length());
            checkAbort();

            if (NetworkTaskManager.isEnabled()) {
                Log.debug("RequestResponseTask", "POST URL:" + request.buildUrlWithParams() + ", response = " + response);
            }

            return new HttpResponse<>(responseCode, response, conn);
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            NetTask.cacheResponse(id, cp.recordEnd());
            disconnectQuietly(conn);
        }
    }

    @Override
    public HttpResponse<T> compute() {
        try {
            return execute(requestProvider.get());
        } catch (Throwable ex) {
            throw ExceptionUtils.wrap(ex);
        }
    }

    /**
     * The encoded params are written as UTF-8 bytes. Closing the streams in finally completes the
     * body before the status is requested.
     */
    public final void writeBody(final HttpURLConnection conn, final HttpRequest request) {
        final String body = request.encodeParams();
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            dos.write(body.getBytes(Charsets.UTF_8));
            dos.flush();
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            IO.closeQuietly(dos, os);
        }
    }

    public final void writeJsonBody(final HttpURLConnection conn, final HttpRequest request) {
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            request.writeJsonBody(dos);
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            IO.closeQuietly(dos, os);
        }
    }

    public final void writeMultipartBody(final HttpURLConnection conn, final HttpRequest request, String boundary) {
        OutputStream os = null;
        DataOutputStream dos = null;
        try {
            os = conn.getOutputStream();
            dos = new DataOutputStream(os);
            // Which writer runs depends only on request.isCached(); both receive the same boundary
            // that was put in the Content-Type header.
            if (request.isCached()) {
                request.writeMultipart(new PrintWriter(dos), dos, boundary);
            } else {
                request.writeMultipartBody(dos, boundary);
            }
        } catch (Throwable t) {
            throw ExceptionUtils.wrap(t);
        } finally {
            IO.closeQuietly(dos, os);
        }
    }

    /**
     * Defaults are HIGH priority (not the NORMAL used by BaseTaskBuilder), GET, no extra headers
     * and a no-op listener. The provider and converter are required at construction.
     */
    public static final class Builder<T> {
        public NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.HIGH;
        public final HandlerProvider requestProvider;
        public final ResponseConverter<T> responseConverter;
        public RequestMethod method = RequestMethod.GET;
        public final ImmutableList.Builder<Pair<String, String>> headers = ImmutableList.builder();
        public Activity lifecycleActivity;
        public ResponseListener listener = ResponseListener.NO_OP;

        public Builder(@NonNull final HandlerProvider requestProvider, @NonNull final ResponseConverter<T> responseConverter) {
            this.requestProvider = Preconditions2.checkNotNull(requestProvider, "requestProvider can't be null");
            this.responseConverter = Preconditions2.checkNotNull(responseConverter, "responseConverter can't be null");
        }

        /**
         * The static raw-type getters are how the task constructor reads the builder's fields.
         */
        public static NetworkTaskManager.TaskPriority getPriority(Builder builder) {
            return builder.priority;
        }

        public static HandlerProvider getRequestProvider(Builder builder) {
            return builder.requestProvider;
        }

        public static ResponseConverter getResponseConverter(Builder builder) {
            return builder.responseConverter;
        }

        public static RequestMethod getMethod(Builder builder) {
            return builder.method;
        }

        public static ImmutableList.Builder getHeaders(Builder builder) {
            return builder.headers;
        }

        public static ResponseListener getListener(Builder builder) {
            return builder.listener;
        }

        public Builder<T> addHeader(@NonNull final String name, @NonNull final String value) {
            // Null names or values are rejected when the header is added, not later when the
            // connection is opened.
            this.headers.add(new Pair<>(Preconditions2.checkNotNull(name), Preconditions2.checkNotNull(value)));
            return this;
        }

        public Builder<T> withLifecycleActivity(@NonNull final Activity activity) {
            lifecycleActivity = Preconditions2.checkNotNull(activity, "lifecycleActivity can't be null");
            return this;
        }

        public Builder<T> withListener(@NonNull final ResponseListener listener) {
            this.listener = Preconditions2.checkNotNull(listener);
            return this;
        }

        public Builder<T> withPriority(@NonNull final NetworkTaskManager.TaskPriority priority) {
            this.priority = Preconditions2.checkNotNull(priority, "priority can't be null");
            return this;
        }

        public Builder<T> withMethod(@NonNull final RequestMethod method) {
            this.method = Preconditions2.checkNotNull(method, "requestMethod can't be null");
            return this;
        }

        /**
         * Each call creates a new task, so calling enqueue twice submits two tasks with the same
         * settings. The task is attached to the activity's lifecycle only if one was set.
         * manager.submitSingle is called right away, and results are delivered on the given
         * scheduler.
         */
        public Single<HttpResponse<T>> enqueue(@NonNull final NetworkTaskManager manager, @NonNull final Scheduler executorAdapter) {
            final RequestResponseTask<T> task = new RequestResponseTask<>(this);

            if (lifecycleActivity != null) {
                NetworkLifecycleFragment.attachTask(task, lifecycleActivity);
            }

            return manager.submitSingle(task).observeOn(executorAdapter);
        }
    }
}
