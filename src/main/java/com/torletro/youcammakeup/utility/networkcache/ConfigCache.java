package com.torletro.youcammakeup.utility.networkcache;

import app.network.response.ConfigResponse;

/**
 * Cache handler of the config request: it keeps nothing, so each request reaches the server and
 * hands its answer on.
 */
public class ConfigCache extends PassthroughCache<ConfigResponse> {
}
