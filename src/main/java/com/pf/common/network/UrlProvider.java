package com.pf.common.network;

import com.pf.common.utility.UrlBuilder;

/**
 * Supplies the request of a call as the URL builder it is made with, on each call.
 */
public interface UrlProvider extends HandlerProvider {
    @Override
    UrlBuilder get();
}
