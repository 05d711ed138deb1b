package com.torletro.youcammakeup.utility.ad;

/**
 * Holds AdLoader.ServerCallback, another name of {@link AdConfig.ServerCallback} (EditViewActivity implements it).
 */
public final class AdLoader {

    private AdLoader() {
    }

    public interface ServerCallback extends AdConfig.ServerCallback {
    }
}
