/*
 * Lazily builds one NetworkTaskManager, wired to a YMKInitDomainHandler, when
 * getNetworkTaskManager is first called.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.NetworkTaskManager;

/**
 * Holds the shared NetworkTaskManager used by this package.
 */
public final class NetworkTaskManagerProvider {

    public static NetworkTaskManager getNetworkTaskManager() {
        return NetworkTaskManagerHolder.INSTANCE;
    }

    public static final class NetworkTaskManagerHolder {
        /**
         * Class initialization runs this once, so every caller shares the same manager.
         */
        public static final NetworkTaskManager INSTANCE = new NetworkTaskManager(new YMKInitDomainHandler());
    }
}
