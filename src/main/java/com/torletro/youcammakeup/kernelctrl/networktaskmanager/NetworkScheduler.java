package com.torletro.youcammakeup.kernelctrl.networktaskmanager;

import com.pf.common.network.NetworkTaskManager;

/**
 * The network task manager that the app's requests run on: the one
 * {@link NetworkTaskManagerProvider} holds, under each name its callers use.
 */
public final class NetworkScheduler {

    private NetworkScheduler() {
    }

    public static NetworkTaskManager get() {
        return NetworkTaskManagerProvider.getNetworkTaskManager();
    }

    public static NetworkTaskManager a() {
        return get();
    }

    public static NetworkTaskManager getDefault() {
        return get();
    }

    public static NetworkTaskManager instance() {
        return get();
    }

    public static NetworkTaskManager create() {
        return get();
    }
}
