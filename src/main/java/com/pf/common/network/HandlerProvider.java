/*
 * Declares one source of HttpRequest objects through get.
 */
package com.pf.common.network;

import com.pf.common.utility.HttpRequest;

public interface HandlerProvider {
    HttpRequest get();
}
