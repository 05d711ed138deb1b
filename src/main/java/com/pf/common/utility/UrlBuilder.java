package com.pf.common.utility;

/**
 * Builds a URL from a base URL (its own query kept) and added query parameters; the request
 * framework takes it as the HttpRequest it is.
 */
public class UrlBuilder extends HttpRequest {

    public UrlBuilder(String url) {
        super(url);
    }

    public UrlBuilder appendQueryParameter(String name, String value) {
        addParam(name, value);
        return this;
    }

    /** The URL with its query, parameters encoded. */
    public String build() {
        return getUrl();
    }
}
