/*
 * Callback given each request URL with its raw response text; NO_OP ignores both.
 */
package com.pf.common.network;

public interface ResponseListener {
    ResponseListener NO_OP = new ResponseListener() {
        @Override
        public void onResponse(final String url, final String response) {
        }
    };

    void onResponse(String url, String response);
}
