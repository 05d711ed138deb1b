package com.torletro.youcammakeup.utility.ad;

/**
 * Holds AdServer.ServerCallback, another name of {@link AdConfig.ServerCallback} (EditViewActivity implements it).
 */
public final class AdServer {

    private AdServer() {
    }

    public interface ServerCallback extends AdConfig.ServerCallback {
    }
}
