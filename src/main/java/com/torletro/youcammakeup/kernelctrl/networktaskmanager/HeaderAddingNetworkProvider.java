package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.HandlerProvider;
import com.pf.common.utility.HttpRequest;

/**
 * Wrapper around HandlerProviders that adds headers from this codebase to each request.
 */
public final class HeaderAddingNetworkProvider implements HandlerProvider {
    /**
     * Produces the base request; this wrapper only adds headers after it.
     */
    public final HandlerProvider delegate;
    public final ChannelUnit.ChannelId settings;

    public HeaderAddingNetworkProvider(HandlerProvider delegate) {
        this.delegate = delegate;
        // Without an explicit channel, the default channel id is used for every request.
        this.settings = ChannelUnit.getDefaultChannelId();
    }

    public HeaderAddingNetworkProvider(HandlerProvider delegate, ChannelUnit.ChannelId channelId) {
        this.delegate = delegate;
        this.settings = channelId;
    }

    @Override
    public HttpRequest get() {
        // Headers are added on every call, so each request from the delegate gets them.
        HttpRequest req = delegate.get();

        // The channel adds its platform, product, version and version type to the request
        settings.addRequestHeaders(req);

        return req;
    }
}
