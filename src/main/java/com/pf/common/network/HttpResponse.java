/*
 * Holds the status code, the body and the HttpURLConnection of one HTTP exchange; header lookups
 * such as getEtag read directly from that connection.
 */
package com.pf.common.network;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

import validation.Preconditions2;

public final class HttpResponse<R> {

    public final int code;
    public final R body;
    public final HttpURLConnection connection;

    public HttpResponse(int code, R body, HttpURLConnection connection) {
        this.code = code;
        this.body = body;
        this.connection = connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public String getEtag() {
        return getHeader("ETag");
    }

    /**
     * Null keys are rejected; a header missing from the response yields null from getHeaderField.
     */
    public String getHeader(@NonNull String key) {
        Preconditions2.checkNotNull(key);
        return connection.getHeaderField(key);
    }

    public R getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }
}
